/*
 * Checks that ShortcutLaunchActivity, given a package and a shortcut id in its extras, starts that
 * shortcut's intent as a new task and finishes during onCreate. The shortcut is registered through
 * the shadowed LauncherApps with host permission granted, and the started intent is read from the
 * application shadow.
 */
package com.mitara.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import host.LauncherHost;
import launcherapps.ShadowDeviceLauncherApps;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceLauncherApps.class)
public class ShortcutLaunchActivityTest {

    @Test
    public void startsTheNamedShortcutAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com"));
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(app.createPackageContext("com.example.mail", 0),
                "compose").setShortLabel("Compose").setIntent(compose).build());

        Intent intent = new Intent(app, ShortcutLaunchActivity.class)
                .putExtra(ShortcutLaunchActivity.EXTRA_PACKAGE, "com.example.mail")
                .putExtra(ShortcutLaunchActivity.EXTRA_ID, "compose");
        ActivityController<ShortcutLaunchActivity> controller =
                Robolectric.buildActivity(ShortcutLaunchActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        // filterEquals compares action, data, type, class and categories but ignores extras and
        // flags, so the flag is checked on its own below; the intent's text is the failure
        // message.
        assertTrue(String.valueOf(started), compose.filterEquals(started));
        // Masking keeps the check true whatever other flags are set alongside
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
