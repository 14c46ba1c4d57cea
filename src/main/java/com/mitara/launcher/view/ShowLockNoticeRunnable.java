/*
 * Cancels any lock notice toast still on screen, then shows a new short toast with the lock notice
 * text and stores it in the field shared with TitleView.
 */
package com.mitara.launcher.view;

import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;

final class ShowLockNoticeRunnable implements Runnable {
    public ShowLockNoticeRunnable() {
    }

    @Override
    public void run() {
        if (TitleView.lockPageToast != null) {
            TitleView.lockPageToast.cancel();
        }
        TitleView.lockPageToast = Toast.makeText(Launcher.getInstance(),
                Launcher.getInstance().getString(R.string.lock_notice), Toast.LENGTH_SHORT);
        TitleView.lockPageToast.show();
    }
}
