/*
 * Checks choosing an installed theme from the settings chooser, starting from the black theme with
 * a dark status bar. The test finds the red theme's row in the chooser list and clicks it. It
 * reuses the intent the chooser starts to build the theme screen, applies the theme, and brings
 * the launcher back with the home intent. It then checks the cube animation, the light status bar
 * flag, the light icon type and the row kept in launcher.db. It also checks that a replacing
 * package update and a fresh startup both keep the choice. ThemeManager and ChangeThemeHandler are
 * shared singletons, so every step sees the state the previous one left behind.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.launcher.data.Constants;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import themepkg.ThemePackage;

@RunWith(RobolectricTestRunner.class)
public class ThemeChooseTest {

    @Test
    public void choosingAnInstalledThemeInTheChooserAppliesItWithTheCubeAnimationAndKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the wallpaper test, no package-added broadcast is sent here, yet the chooser
        // still marks this theme as installed.
        ThemePackage.install("com.mitara.launcher.theme.red", "Red", true);
        ActivityController<Launcher> launcher = LauncherHost.start();
        View decor = launcher.get().getWindow().getDecorView();
        assertEquals(ThemeManager.THEME_ID_BLACK, ThemeManager.getCurrentTheme(app).mId);
        // The AND keeps only the light-status-bar bit. Zero means dark status bar icons under the
        // black theme.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // settings -> chooser: the red row (installed) opens the theme's screen
        launcher.pause().stop();
        com.mitara.home.settings.ThemeChooserActivity chooser =
                Robolectric.buildActivity(com.mitara.home.settings.ThemeChooserActivity.class).setup().get();
        ListView list = chooser.mList;
        int row = -1;
        // Rows whose item is not a Theme are skipped. If several rows match, the last one wins,
        // and if none does, row stays -1.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Theme && ((Theme) item).mId.equals(ThemeManager.THEME_ID_RED)) {
                row = i;
            }
        }
        // performItemClick needs a row view, so the adapter builds one. The position is passed as
        // the id as well.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The chooser starts the theme screen for a result, so its intent is read from the
        // chooser's for-result queue and then used to build the real ThemeItemActivity.
        Intent itemIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertTrue(itemIntent.getBooleanExtra("extra_theme_installed", false));
        assertEquals("Red", itemIntent.getStringExtra("extra_theme_name"));

        // "Apply" -> the setting is kept and home is brought back, where the cells turn with the cube animation
        ThemeItemActivity item = Robolectric.buildActivity(ThemeItemActivity.class, itemIntent).setup().get();
        View apply = item.findViewById(R.id.btn_ok);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        LauncherHost.runUntil(item::isFinishing, 5000);
        // The Apply click finishes the theme screen and starts a home intent, which is checked and
        // then delivered to the launcher.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        launcher.restart().newIntent(home).resume();
        ChangeThemeHandler handler = ChangeThemeHandler.getInstance();
        LauncherHost.runUntil(() -> handler.mThemeCubeAnim != null, 10000);
        LauncherHost.runUntil(() -> !handler.isChangeThemeAnimating(), 20000);
        // The light status bar flag may be set after the animation ends, so it is polled rather
        // than asserted.
        LauncherHost.runUntil(() -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0, 5000);

        assertEquals(ThemeManager.THEME_ID_RED, ThemeManager.getCurrentTheme(app).mId);
        assertEquals(Constants.IconType.Light, Constants.ICON_TYPE);
        // an update of the theme's package (removed and added again, replacing) keeps it
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:com.mitara.launcher.theme.red"))
                    .putExtra(Intent.EXTRA_REPLACING, true));
        }
        // Runs the receivers of both broadcasts before the stored setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The choice is read straight from launcher.db's settings table under the key
        // launcher_theme.
        try (Cursor c = db.rawQuery("SELECT value FROM table_settings WHERE key = ?", new String[] {"launcher_theme"})) {
            assertTrue(c.moveToFirst());
            assertEquals(ThemeManager.THEME_ID_RED, c.getString(0));
        }
        // the next start reads that setting
        ThemeManager.setInitialTheme(ThemeManager.getDefaultTheme(app));
        ThemeManager.initThemeWhenStartup(app);
        assertEquals(ThemeManager.THEME_ID_RED, ThemeManager.getCurrentTheme(app).mId);
        // The previous theme is the default that was just set, not red.
        assertNotEquals(ThemeManager.THEME_ID_RED, ThemeManager.getPreviousTheme().mId);
    }
}
