package com.mitara.launcher.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Progress dialog of the loading screen (LoadingUI): an indeterminate spinner drawn from a
 * drawable resource, with a message.
 */
public class SmartisanProgressDialog extends ProgressDialog {

    public SmartisanProgressDialog(Activity activity) {
        super(activity);
        setIndeterminate(true);
    }

    public void setIndeterminateDrawableResource(int resId) {
        setIndeterminateDrawable(getContext().getDrawable(resId));
    }
}
