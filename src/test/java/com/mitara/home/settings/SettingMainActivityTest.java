/*
 * Drives the settings screen in Robolectric, opened after LauncherHost.start with the intent
 * FromHome.tapSettingsCell builds, and checks one choice after another on the same activity
 * instance. Each listed row must be shown. The hide-label switch must reach both SettingDB and
 * Constants.SHOW_APP_NAME. The feedback row must start FeedbackActivity, and a stored new-version
 * flag must badge the upgrade row after a pause and resume. Confirming the 16-grid row must
 * rewrite the mode settings and close the screen, which is why that step comes last.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.draberen.feedbackhelper.FeedbackActivity;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.setting.SettingDB;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    @Test
    public void itsRowsShowAndItsChoicesReachTheStoreAndTheHomeScreen() throws Exception {
        LauncherHost.start();
        ActivityController<SettingMainActivity> controller =
                Robolectric.buildActivity(SettingMainActivity.class, FromHome.tapSettingsCell()).setup();
        SettingMainActivity main = controller.get();
        // Fourteen row ids, each checked below with its resource entry name as the assertion
        // message, so a failure names the row that was not shown.
        int[] rows = {R.id.item_id_themes, R.id.item_id_icons, R.id.item_page_flip_anims, R.id.smartisan_launcher_9_grids,
            R.id.smartisan_launcher_16_grids, R.id.multi_block_fast_launch_app, R.id.item_id_hide_lable,
            R.id.item_id_enable_cellular, R.id.setting_defaultsearchengine, R.id.setting_about_us, R.id.setting_share,
            R.id.more_check_upgradation, R.id.setting_feedback, R.id.setting_user_experience};
        for (int row : rows) {
            assertTrue(main.getResources().getResourceEntryName(row), FromHome.shown(main.findViewById(row)));
        }

        // The hide-label switch: stored, then the home screen's icons follow it.
        SettingItemSwitch hideLabel = main.findViewById(R.id.item_id_hide_lable);
        // The new value is the opposite of the current one, so the switch really changes state
        // whatever it starts as, and its change listener fires.
        boolean hide = !hideLabel.getSwitch().isChecked();
        hideLabel.getSwitch().setChecked(hide);
        // The store keeps the flag as text, so a true choice is read back as "true".
        assertEquals(String.valueOf(hide), SettingDB.readString("launcher_hide_lable", null));
        // The home screen picks the change up separately, so the test waits, with a 5000 limit,
        // until SHOW_APP_NAME is the inverse of the chosen hide value.
        LauncherHost.runUntil(() -> Constants.SHOW_APP_NAME == !hide, 5000);

        // Feedback opens its screen.
        main.findViewById(R.id.setting_feedback).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(main.getPackageName(), feedback.getStringExtra("package_name"));

        // A newer release found by the update check: the row wears the badge.
        main.getSharedPreferences("launcher_settings", 0).edit().putBoolean("has_new_version", true).commit();
        // Pausing and resuming makes the screen read the flag again; the badge is the right-hand
        // compound drawable, index 2 of left, top, right, bottom.
        controller.pause().resume();
        assertNotNull(((TextView) main.findViewById(R.id.more_check_upgradation_text)).getCompoundDrawables()[2]);

        // 16 grids, confirmed: the new mode is stored for the next start, the old one kept as base mode.
        main.findViewById(R.id.smartisan_launcher_16_grids).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive button posted before the stored values
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, LauncherSettings.readSetting("launcher_mode", 0));
        assertEquals(64, LauncherSettings.readSetting("multi_block_mode", 0));
        // The preference file still holds 9, the mode the screen started in, kept as the base
        // mode.
        assertEquals(9, RuntimeEnvironment.getApplication().getSharedPreferences(LauncherPreferences.PREFS_NAME, 0)
                .getInt("launcher_mode", 0));
        // Confirming the new mode finishes the settings screen.
        assertTrue(main.isFinishing());
    }
}
