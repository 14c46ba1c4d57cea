/*
 * Covers the icon settings screen with a Mail app and an icon pack app installed and the launcher
 * started. Rows are found by exact title text through a recursive search of the icons list. The
 * title's parent serves as the row for summaries and clicks. The test works through the screen in
 * order: icon pack pick, app filter, apply to launcher, the improved icons switch, and icon size.
 * The icon size step starts the home activity and finishes the screen. The other icon tests in
 * this package reuse row.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.settings.icons.IconPackManager;
import com.mitara.home.settings.view.AppIconsSettingsActivity;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppIconsSettingsActivityTest {

    /** The summary beside the header row with this title. */
    private static String summary(AppIconsSettingsActivity screen, String title) {
        // The title's parent is the row, and its current_engine view holds the summary. A title
        // with no row gives a null pointer here.
        android.view.View row = (android.view.View) row(screen, title).getParent();
        return ((TextView) row.findViewById(R.id.current_engine)).getText().toString();
    }

    /**
     * Searches only inside the icons list view and returns null when no text matches.
     */
    static android.view.View row(AppIconsSettingsActivity screen, String title) {
        return find(screen.findViewById(R.id.icons_list_view), title);
    }

    /**
     * Searches depth first, checking the view before its children in index order, and returns the
     * first TextView whose text equals the title. contentEquals compares against any CharSequence,
     * including styled text.
     */
    private static android.view.View find(android.view.View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the same parent view that summary reads its text from.
     */
    private static void click(AppIconsSettingsActivity screen, String title) {
        ((android.view.View) row(screen, title).getParent()).performClick();
    }

    @Test
    public void theIconRowsListTheAppsAndTheirChoicesAreKept() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ComponentName pack = new ComponentName("com.example.icons", "com.example.icons.Apply");
        LauncherHost.installApp(pack.getPackageName(), pack.getClassName(), "Round Icons", false);
        // Gives the pack's activity the themes action filter, so that a package manager query for
        // that action returns it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        LauncherHost.start();

        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent())
                .setup().get();
        AppIconsSettingsActivity screen = FromHome.open(main, R.id.item_id_icons, AppIconsSettingsActivity.class);
        LauncherHost.runUntil(() -> row(screen, "Mail") != null, 5000);

        // Icon pack: the installed pack is offered; the pick is kept and named.
        click(screen, "图标包");
        AlertDialog packs = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The pack is expected at index 1, after one entry that always comes first in this list.
        assertEquals("Round Icons", packs.getListView().getAdapter().getItem(1).toString());
        shadowOf(packs).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.icons", IconPackManager.getSelectedIconPackPackage(screen));
        LauncherHost.runUntil(() -> "Round Icons".equals(summary(screen, "图标包")), 2000);

        // Filter: shortcuts only.
        click(screen, "筛选应用");
        // Item 5 of the filter list is expected to be the shortcuts filter, as the summary check
        // below confirms.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("快捷方式", summary(screen, "筛选应用"));
        LauncherHost.runUntil(() -> row(screen, "Mail") == null, 2000);

        // Apply to launcher: the progress stays until the launcher has redrawn its icons.
        click(screen, "应用图标包到桌面");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog must stay until the launcher has redrawn, which may take many looper
        // turns. After that, no refresh may be left pending.
        LauncherHost.runUntil(() -> !progress.isShowing(), 10000);
        assertFalse(IconPackManager.isLauncherRefreshPending(screen));

        // Improved icons off: stored and followed by the launcher.
        SettingItemSwitch improved = (SettingItemSwitch) row(screen, "优先使用改进版图标").getParent();
        improved.getSwitch().setChecked(false);
        assertFalse(LauncherSettings.readSetting("enable_sync_app_icon", true));
        // Both the stored setting and the in-memory constant must follow the switch at once, with
        // no looper idle in between.
        assertFalse(Constants.ENABLE_SYNC_APP_ICON);

        // Icon size: stored, and the home screen restarted to draw it.
        click(screen, screen.getString(R.string.icon_size_settings));
        AlertDialog size = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The slider's far end is the largest size the screen offers, 150 %.
        ((SeekBar) size.findViewById(R.id.icon_size_seekbar)).setProgress(Integer.MAX_VALUE);
        size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, LauncherSettings.readSetting("launcher_icon_size", 0));
        // The size is applied by starting the home activity and finishing this screen.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }
}
