/*
 * Cancels any eyelock notice toast still on screen, then shows a new short toast with the eyelock
 * notice text and stores it in the field shared with TitleView.
 */
package com.mitara.launcher.view;

import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;

final class ShowEyelockNoticeRunnable implements Runnable {
    public ShowEyelockNoticeRunnable() {
    }

    @Override
    public void run() {
        if (TitleView.hidePageToast != null) {
            TitleView.hidePageToast.cancel();
        }
        TitleView.hidePageToast = Toast.makeText(Launcher.getInstance(), Launcher
                        .getInstance().getString(R.string.eyelock_notice), Toast.LENGTH_SHORT);
        TitleView.hidePageToast.show();
    }
}
