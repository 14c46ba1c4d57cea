/*
 * Starts the launcher with improved icons turned off in the settings store, while a StandInServer
 * serves Mail's improved icon on a Wi-Fi connection. The icon list first labels Mail as unmatched.
 * Turning the improved icons switch on must start a fetch, and when the fetch ends the open
 * screen's Mail row must switch to the improved icon source. The pick-then-fetch test shares the
 * application class and the source helper.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.net.ImprovedIconTest;
import com.mitara.home.settings.view.AppIconsSettingsActivity;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.InterfaceDefine;
import com.mitara.launcher.data.LauncherSettings;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/** Improved icons turned on in the icon settings (its own process: one start per class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImprovedIconListTest.ImprovedIconsOff.class)
public class ImprovedIconListTest {

    /** The launcher's process, starting with improved icons off in launcher.db. */
    public static class ImprovedIconsOff extends LauncherApplication {
        @Override
        public void onCreate() {
            DatabaseProvider.init(this);
            LauncherSettings.getInstance().init(this);
            // Written before super.onCreate so the launcher starts with improved icons off.
            LauncherSettings.updateSetting(InterfaceDefine.ENABLE_SYNC_APP_ICON, false);
            super.onCreate();
        }
    }

    /**
     * Returns the author name text beside the row with this title. The tests compare it with
     * labels such as unmatched, improved, or custom.
     */
    static String source(AppIconsSettingsActivity screen, String title) {
        android.view.View row = (android.view.View) AppIconsSettingsActivityTest.row(screen, title).getParent();
        return ((TextView) row.findViewById(R.id.icon_author_name)).getText().toString();
    }

    /** Once the fetch the switch started has ended, the open screen's row shows the app's improved icon. */
    @Test
    public void theOpenListShowsTheImprovedIconWhenTheFetchEnds() throws Exception {
        // The server is set up before the launcher starts, so the fetch that the switch triggers
        // finds Mail's icon available.
        StandInServer server = ImprovedIconTest.mailIconServedOn(ConnectivityManager.TYPE_WIFI);
        LauncherHost.start();

        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent())
                .setup().get();
        AppIconsSettingsActivity screen = FromHome.open(main, R.id.item_id_icons, AppIconsSettingsActivity.class);
        LauncherHost.runUntil(() -> AppIconsSettingsActivityTest.row(screen, "Mail") != null, 5000);
        assertEquals("未匹配", source(screen, "Mail"));

        SettingItemSwitch improved = (SettingItemSwitch) AppIconsSettingsActivityTest.row(screen, "优先使用改进版图标").getParent();
        improved.getSwitch().setChecked(true);
        // Allows up to 20 seconds because the row changes only after the fetch has run over the
        // network and finished.
        LauncherHost.runUntil(() -> "改进版图标".equals(source(screen, "Mail")), 20000);
        server.stop();
    }
}
