package com.mitara.launcher.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushedMessageTest {

    @Test
    public void aPushedUpdateNoticeIsReadButNoDialogShows() {
        ActivityController<com.mitara.home.Launcher> launcher = LauncherHost.start();
        android.app.Dialog loading = ShadowAlertDialog.getLatestDialog();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.draberen.push.MESSAGE_RECEIVE")
                .putExtra("data", "{\"body\":{\"title\":\"New system\",\"content\":\"Fixes\","
                        + "\"ota_info\":{\"utc\":\"1700000000\",\"model\":\"m1\",\"name\":\"phone\"}}}"));
        LauncherHost.runUntil(() -> HandlePushedMsg.updateInfo != null, 10000);
        assertNotNull(HandlePushedMsg.updateInfo);
        String title = ReflectionHelpers.getField(HandlePushedMsg.updateInfo, "title");
        org.junit.Assert.assertEquals("New system", title);
        assertFalse(HandlePushedMsg.needShowDialog);

        // Coming back to the home screen shows no update dialog.
        launcher.pause().resume();
        LauncherHost.runUntil(() -> true, 1000);
        assertSame(loading, ShadowAlertDialog.getLatestDialog());

        // A notice without its update information is dropped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.draberen.push.MESSAGE_RECEIVE")
                .putExtra("data", "{\"body\":{\"title\":\"x\"}}"));
        LauncherHost.runUntil(() -> HandlePushedMsg.updateInfo == null, 10000);
    }
}
