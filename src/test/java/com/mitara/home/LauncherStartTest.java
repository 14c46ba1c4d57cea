/*
 * Installs three apps on the host, two with the last flag true and one with it false, then starts
 * the launcher and reads a text description of the home screen. It expects apps written as "Label
 * [package]" on the pages. The phone app and the launcher's settings entry must appear in the
 * section after "dock:".
 */
package com.mitara.home;

import static org.junit.Assert.assertTrue;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void firstStartShowsTheDeviceAppsOnPagesAndThePredefinedDock() {
        LauncherHost.installApp("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "Phone", true);
        LauncherHost.installApp("com.android.camera2", "com.android.camera.CameraLauncher", "Camera", true);
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);

        ActivityController<Launcher> first = LauncherHost.start();
        String home = LauncherHost.describeHome();
        // The whole description is the assertion message, so a failure shows the full layout.
        assertTrue(home, home.contains("Mail [com.example.mail]"));
        assertTrue(home, home.contains("Camera [com.android.camera2]"));
        // Cutting at "dock:" keeps only the dock part, so the phone app has to be docked and not
        // merely on a page.
        String dock = home.substring(home.indexOf("dock:"));
        assertTrue(home, dock.contains("Phone [com.android.contacts]"));
        assertTrue(home, dock.contains("[com.mitara.home.settings]"));

        LauncherHost.stop(first);
    }
}
