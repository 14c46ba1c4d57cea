/*
 * Drives the launcher's GL view with hardware keys. The home screen is first switched to the
 * multi-page mode, and the dock's setting button is tapped into the edit mode. A menu key press
 * must then end the edit mode while keeping the multi-page mode, and a back key press must return
 * to the single-page mode. Each step waits for the mode flags and for the page switch or setting
 * animation to settle before the next key is sent.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuBackKeysTest {

    /**
     * Dispatches a down event and then an up event for one key code, the pair a physical press
     * produces.
     */
    private static void press(View glView, int keyCode) {
        glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Keys on the GL view (InputManager's key listener -> MainView.dispatchKeyEvent): in the multi-page mode's edit mode menu
     * leaves the edit mode, then back leaves the multi-page mode.
     */
    @Test
    public void menuLeavesTheEditModeAndBackTheMultiPageMode() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        View glView = Finger.glView();
        MainView mainView = MainView.getInstance();
        mainView.getPageView().switchPageMode(null);
        HomeSteps.until(() -> Constants.sPageMode == Constants.MULTI_PAGE_MODE
                && StatusManager.getInstance().canSWitchPage(), 5000);
        SettingButton settings = mainView.getDockView().getSettingButton();
        settings.handleTap(false);
        HomeSteps.until(() -> mainView.isEditMode() && !settings.animationIsRunning(), 5000);

        press(glView, KeyEvent.KEYCODE_MENU);
        HomeSteps.until(() -> !mainView.isEditMode() && !settings.animationIsRunning(), 5000);
        // The menu key leaves only the edit mode; the page mode is still the multi-page one.
        assertEquals(Constants.MULTI_PAGE_MODE, Constants.sPageMode);

        press(glView, KeyEvent.KEYCODE_BACK);
        HomeSteps.until(() -> Constants.sPageMode == Constants.SINGLE_PAGE_MODE
                && StatusManager.getInstance().canSWitchPage(), 5000);

        LauncherHost.stop(controller);
    }
}
