package com.mitara.launcher.data;

import static org.junit.Assert.assertEquals;

import com.mitara.launcher.LauncherApplication;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher's next start after left-hand mode was stored in its settings (its own process: one start per class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandHabitStartTest.StoredLeftHand.class)
public class HandHabitStartTest {

    /** The launcher's process, starting with launcher.db holding left-hand mode. */
    public static class StoredLeftHand extends LauncherApplication {
        @Override
        public void onCreate() {
            DatabaseProvider.init(this);
            LauncherSettings.getInstance().init(this);
            LauncherSettings.updateSetting("one_hand_mode", 0);
            super.onCreate();
        }
    }

    @Test
    public void theStoredLeftHandModeIsKeptAtTheNextStart() {
        LauncherHost.start();
        assertEquals(Constants.HandHabit.LEFT, Constants.sHandHabit);
    }
}
