/*
 * Adapts a progress dialog to the update-check callbacks: checkContinue shows it, and
 * checkComplete dismisses it only while it is showing; both do nothing when the dialog is null.
 */
package com.draberen.updater;

import android.app.ProgressDialog;

public class UpdaterLoadingUI implements UpdateUI {
    private ProgressDialog mDialog;

    public UpdaterLoadingUI(ProgressDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void checkComplete() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void checkContinue() {
        if (mDialog != null) {
            mDialog.show();
        }
    }
}
