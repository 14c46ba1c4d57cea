package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.InterfaceDefine;
import com.mitara.launcher.data.SysConfig;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PalmSweepBadgesTest {

    /**
     * A message count arrives (broadcast com.mitara.launcher.new_message); a palm sweep in the single-page mode clears it in
     * launcher.db after the badges' dismiss animation. Entered where DragLayer's onSweep listener goes:
     * MainView.playCellFlagDismissAnimation.
     */
    @Test
    public void aPalmSweepOnThePageClearsItsMessageCounts() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        // the optional "badges cleared by a palm sweep" switch (off by default), set as the settings screen sets it
        SysConfig.updateAndNotice(InterfaceDefine.LAUNCHER_BADGE_SWIPE_CLEAN, true, RuntimeEnvironment.getApplication());
        HomeSteps.until(() -> Constants.ENABLE_SWEEP_MESSAGE_FLAG, 2000);
        String count = "SELECT messagesNumber FROM table_iteminfos WHERE packageName = 'com.example.mail'";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(InterfaceDefine.ACTION_NEW_MESSAGE)
                .putExtra(InterfaceDefine.EXTRA_PACKAGENAME, "com.example.mail")
                .putExtra(InterfaceDefine.EXTRA_MESSAGE_COUNT, 3));
        HomeSteps.until(() -> "3\n".equals(HomeSteps.rows(count))
                && Finger.cell("com.example.mail").getItemInfo().messagesNumber == 3, 3000);

        MainView.getInstance().playCellFlagDismissAnimation();
        HomeSteps.until(() -> "0\n".equals(HomeSteps.rows(count)), 5000);
        for (Page page : MainView.getInstance().getPageView().getAllPages()) {
            for (Cell cell : page.getAllNonEmptyCellList()) {
                assertEquals(0, cell.getItemInfo().messagesNumber);
            }
        }

        LauncherHost.stop(controller);
    }
}
