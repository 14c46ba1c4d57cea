/*
 * Checks the additional features screen. Each of ten switch rows must be visible and, when
 * flipped, must write its new state under its own LauncherSettings key. Row and key are paired by
 * index. Then the label size row opens a dialog: slider position 8 previews "130%", and OK stores
 * 130 and shows "130%" back on the row.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.settings.view.AdditionalFeaturesActivity;
import com.mitara.launcher.data.LauncherSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdditionalFeaturesActivityTest {

    @Test
    public void eachSwitchStoresItsOwnKeyAndTheLabelSizeDialogStoresThePercent() {
        AdditionalFeaturesActivity screen = Robolectric.buildActivity(AdditionalFeaturesActivity.class).setup().get();
        // Row ids and keys are matched by position, so both arrays must keep the same order and
        // length.
        int[] rows = {R.id.item_id_hide_navigation_bar, R.id.item_id_transparent_theme_grid_lines,
            R.id.item_id_dock_slide_reverse, R.id.item_id_hide_dock_label, R.id.item_id_unlock_animation_compat,
            R.id.item_id_swipe_up_search, R.id.item_id_search_default_t9_keyboard, R.id.item_id_search_usage_sort,
            R.id.item_id_search_recent_apps, R.id.item_id_search_contacts};
        String[] keys = {"launcher_hide_navigation_bar", "transparent_theme_grid_lines_enabled",
            "dock_slide_reverse_enabled", "launcher_hide_dock_label", "unlock_animation_compat_mode",
            "swipe_up_search_enabled", "search_default_t9_keyboard", "search_usage_sort_enabled",
            "search_recent_apps_enabled", "search_contacts_enabled"};
        for (int i = 0; i < rows.length; i++) {
            SettingItemSwitch row = screen.findViewById(rows[i]);
            assertTrue(keys[i], row.isShown());
            boolean was = row.getSwitch().isChecked();
            row.getSwitch().setChecked(!was);
            // Passing the old value as the default means a missing key also fails. Only a stored
            // !was passes.
            assertEquals(keys[i], !was, LauncherSettings.readSetting(keys[i], was));
        }

        screen.findViewById(R.id.item_id_icon_label_size).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.icon_label_size_seekbar)).setProgress(8);
        assertEquals("130%", ((TextView) dialog.findViewById(R.id.icon_label_size_preview)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button's click left queued on the main looper, before the
        // stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The percent is stored as the integer 130. The default of 0 makes a missing key fail.
        assertEquals(130, LauncherSettings.readSetting("launcher_icon_label_size", 0));
        assertEquals("130%", ((TextView) screen.findViewById(R.id.item_id_icon_label_size)
                .findViewById(R.id.current_engine)).getText().toString());
    }
}
