/*
 * Wraps a single modal progress dialog with a loading spinner that cannot be cancelled by back or
 * by touching outside.
 */
package com.mitara.launcher.widget;

import android.app.Activity;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;

public class LoadingUI {
    private static final LOG log = LOG.getInstance(LoadingUI.class);

    private SmartisanProgressDialog mDialog;

    public void create(Activity activity, String message) {
        // A second create while a dialog exists keeps the old one and ignores the new activity and
        // message.
        if (mDialog == null) {
            mDialog = new SmartisanProgressDialog(activity);
            mDialog.setMessage(message);
            mDialog.setIndeterminateDrawableResource(ResIds.drawable.loading_progress);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Needs create first: mDialog is null before it and again after dismiss.
     */
    public void show(){
        mDialog.show();
    }

    public boolean dismiss() {
        boolean hasDismissed = false;
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so the next create builds a fresh dialog.
            mDialog = null;
            hasDismissed = true;
        }
        return hasDismissed;
    }

    /**
     * Only a showing dialog is dismissed; the result is always false.
     */
    public boolean destroy() {
        if (mDialog != null && mDialog.isShowing()) {
            dismiss();
        }
        return false;
    }
}
