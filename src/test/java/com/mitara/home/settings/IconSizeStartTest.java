/*
 * Checks that an icon size stored before the launcher starts sets the size of the home icons. The
 * application class writes 80 to launcher_icon_size before the normal startup runs. The test then
 * compares a Mail cell's foreground width with 80 % of the full size resource.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;

import com.mitara.home.R;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.LauncherSettings;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher's next start after the icon size dialog stored 80 % (its own process: one start per class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = IconSizeStartTest.StoredAt80.class)
public class IconSizeStartTest {

    /** The launcher's process, starting with launcher.db as the dialog left it. */
    public static class StoredAt80 extends LauncherApplication {
        @Override
        public void onCreate() {
            // Initialises the database and settings first, so updateSetting has a store to write
            // into before super.onCreate runs.
            DatabaseProvider.init(this);
            LauncherSettings.getInstance().init(this);
            LauncherSettings.updateSetting("launcher_icon_size", 80);
            super.onCreate();
        }
    }

    @Test
    public void theStoredIconSizeSizesTheHomeIcons() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.start();
        float full = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.icon_size_with_shadow_9);
        // For example, a full size of 100 requires a width of 80, give or take 0.01.
        assertEquals(0.8f * full, HomeRows.cells("com.example.mail").get(0).getForegroundRect().getWidth(), 0.01f);
    }
}
