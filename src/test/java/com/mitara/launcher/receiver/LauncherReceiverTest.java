package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;

import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.handler.ItemDB;

import host.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherReceiverTest {
    private static final String PKG = "com.example.notes";

    private static List<ItemInfo> rows() {
        return ItemDB.listItem(false, null, "packageName=?", new String[] { PKG }, null);
    }

    /** Waits until the "DatabaseHandler" thread has handled what was posted to it. */
    private static void waitForDatabaseThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "DatabaseHandler".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    @Test
    public void anInstalledAppComesOntoTheHomeScreenAndARemovedOneLosesItsRow() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost.start();
        LauncherReceiver receiver = new LauncherReceiver();

        LauncherHost.installApp(PKG, PKG + ".Main", "Notes", false);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        LauncherHost.runUntil(() -> LauncherHost.describeHome().contains("Notes [" + PKG + "]"), 10000);

        List<ItemInfo> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(PKG + ".Main", rows.get(0).componentName);
        assertTrue(rows.get(0).isNewlyInstalled);

        // Only the database side of the removal: its cell leaves the screen with an animation
        // that runs on the frame clock.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        waitForDatabaseThread();

        assertTrue(rows().isEmpty());
    }
}
