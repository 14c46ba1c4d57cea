package com.mitara.launcher.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.LauncherSettings;
import host.Finger;
import host.LauncherHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockAnimationTest {

    @Test
    public void unlockingTheDeviceOnHomePlaysTheUnlockAnimationThroughTheFrames() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.start();
        Finger.frames(2000);
        AnimationController animations = MainView.getInstance().getPageView().getAnimationController();
        StatusManager status = StatusManager.getInstance();
        assertFalse(animations.isUnLockAnimationRunning());

        // the settings screen's switch (off on a fresh device) turned on, as it saves it
        LauncherSettings.updateAndNotice("launcher_unlock_animation_enabled", true, RuntimeEnvironment.getApplication());
        Finger.frames(100);
        // the device's task list: the launcher is in front when the keyguard goes away
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), Launcher.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(List.of(task));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));

        // the cells fly in: the animation's timeline runs (status 131072) through the frames to its end
        Finger.framesUntil(() -> status.getLauncherStatus(131072), 10000);
        assertTrue(animations.isUnLockAnimationRunning());
        Finger.framesUntil(() -> !animations.isUnLockAnimationRunning(), 20000);
        assertFalse(status.getLauncherStatus(131072));
        assertFalse(animations.isUnlockAnimationInit());
    }
}
