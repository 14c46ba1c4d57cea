/*
 * Checks when the first-run settings screen saves its choices. Improved icons start on and are
 * switched off, and the 16-grid preview is tapped. A plain pause and stop leaves the stored values
 * at their defaults. Pressing the title's OK button and then stopping stores both choices. The
 * grid choice is read back from LauncherSettings, from a second multi_block_mode key, and from the
 * launcher's SharedPreferences.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitara.home.R;
import com.mitara.home.settings.view.QuickSettingActivity;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.LauncherSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingActivityTest {

    @Test
    public void closingTheFirstRunScreenStoresTheGridAndIconChoices() {
        ActivityController<QuickSettingActivity> controller = Robolectric.buildActivity(QuickSettingActivity.class).setup();
        QuickSettingActivity screen = controller.get();
        SettingItemSwitch improved = screen.findViewById(R.id.switch_item_use_improved_app_icon);
        assertTrue(improved.getSwitch().isChecked());
        improved.getSwitch().setChecked(false);
        PreviewSettingItemView grids16 = screen.findViewById(R.id.smartisan_launcher_16_grids);
        grids16.performClick();

        // Home (a stop without closing the screen) saves nothing
        controller.pause().stop();
        assertTrue(LauncherSettings.readSetting("enable_sync_app_icon", true));
        // With 9 as the default, this passes both when 9 is stored and when nothing is stored.
        assertEquals(9, LauncherSettings.readSetting("launcher_mode", 9));

        // OK closes the screen, and its stop saves the choices
        controller.restart().resume();
        ((Title) screen.findViewById(R.id.view_title)).getOkButton().performClick();
        controller.pause().stop();
        assertFalse(LauncherSettings.readSetting("enable_sync_app_icon", true));
        assertFalse(Constants.ENABLE_SYNC_APP_ICON);
        // the unlock animation stays as stored ("false", off on a fresh device)
        assertFalse(Constants.ENABLE_UNLOCK_ANIMATION);
        assertEquals(16, LauncherSettings.readSetting("launcher_mode", 0));
        // The 16-grid choice also stores 64 under a second key. The test checks that value but not
        // how it is worked out.
        assertEquals(64, LauncherSettings.readSetting("multi_block_mode", 0));
        // The mode is kept in two stores, and both must hold 16.
        assertEquals(16, RuntimeEnvironment.getApplication().getSharedPreferences(LauncherPreferences.PREFS_NAME, 0)
                .getInt("launcher_mode", 0));
    }
}
