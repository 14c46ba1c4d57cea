/*
 * Checks how the launcher handles a push message broadcast. A body with ota_info sets
 * HandlePushedMsg.updateInfo and leaves needShowDialog false. A later body without ota_info clears
 * updateInfo back to null. Both outcomes are read from static fields after polling, since the
 * broadcast is handled asynchronously.
 */
package com.mitara.launcher.actions;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushedMessageTest {

    @Test
    public void aPushedUpdateNoticeIsReadAndOneWithoutItsUpdateInfoDropped() {
        LauncherHost.start();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.draberen.push.MESSAGE_RECEIVE")
                .putExtra("data", "{\"body\":{\"title\":\"New system\",\"content\":\"Fixes\","
                        + "\"ota_info\":{\"utc\":\"1700000000\",\"model\":\"m1\",\"name\":\"phone\"}}}"));
        LauncherHost.runUntil(() -> HandlePushedMsg.updateInfo != null, 10000);
        // The title is read from updateInfo by reflection, so this test depends on that field's
        // name.
        String title = ReflectionHelpers.getField(HandlePushedMsg.updateInfo, "title");
        org.junit.Assert.assertEquals("New system", title);
        assertFalse(HandlePushedMsg.needShowDialog);

        // A notice without its update information is dropped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.draberen.push.MESSAGE_RECEIVE")
                .putExtra("data", "{\"body\":{\"title\":\"x\"}}"));
        LauncherHost.runUntil(() -> HandlePushedMsg.updateInfo == null, 10000);
    }
}
