package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.mitara.launcher.LauncherModel;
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
    public void anInstalledAppComesOntoTheHomeScreenAndARemovedOneLeavesIt() {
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

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        waitForDatabaseThread();
        assertTrue(rows().isEmpty());

        // The cell leaves with an animation: frames are run one at a time, 16 ms apart.
        for (int frame = 0; frame < 600 && LauncherHost.describeHome().contains(PKG); frame++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(LauncherHost.describeHome(), LauncherHost.describeHome().contains(PKG));
        assertNull(LauncherModel.getItemInfo(rows.get(0).id));
    }
}
