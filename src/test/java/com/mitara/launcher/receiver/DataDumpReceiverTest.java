package com.mitara.launcher.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.view.MainView;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The debug dump broadcast (adb shell am broadcast -a launcher.dumpsurfaceview ...) acts only with its code. */
@RunWith(RobolectricTestRunner.class)
public class DataDumpReceiverTest {

    private static void dump(String code, String mode, int value) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("launcher.dumpsurfaceview")
                .putExtra("code", code).putExtra("mode", mode).putExtra("value", value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dumpModesTakeEffectOnlyWithTheDumpCode() {
        ActivityController<Launcher> launcher = LauncherHost.start();
        MainView mainView = MainView.getInstance();
        boolean debug = LOG.ENABLE_DEBUG;

        // A wrong code, or none: nothing changes, the log stays as it was.
        dump("WRONG", "fps", 0);
        dump(null, "fps", 0);
        assertTrue(mainView.DUMP_FPS);
        assertTrue(LOG.ENABLE_DEBUG == debug);
        // The code opens the log and sets the frame-timing dump off and on.
        dump("OREO", "fps", 0);
        assertFalse(mainView.DUMP_FPS);
        assertTrue(LOG.ENABLE_DEBUG);
        dump("OREO", "FPS", 1);
        assertTrue(mainView.DUMP_FPS);
        // An unknown mode only opens the log.
        dump("OREO", "memory-map", 0);
        assertTrue(mainView.DUMP_FPS);
        // "all" runs the database, screen, memory and layer dumps: the screen dump's end reaches the log.
        dump("OREO", "all", 0);
        LauncherHost.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> "UI dump done !".equals(l.msg)), 2000);

        LauncherHost.stop(launcher);
    }
}
