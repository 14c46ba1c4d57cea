package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.view.View;
import com.mitara.home.R;
import com.mitara.home.net.ImprovedIconTest;
import com.mitara.home.settings.view.AppIconsSettingsActivity;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/** An icon picked before improved icons are fetched (its own process: one start per class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImprovedIconListTest.ImprovedIconsOff.class)
public class IconPickFetchTest {

    /** The improved icon fetched for an app keeps the icon the user picked for it, so the icon list shows it when opened again. */
    @Test
    public void theFetchedImprovedIconKeepsThePickedIcon() throws Exception {
        StandInServer server = ImprovedIconTest.mailIconServedOn(ConnectivityManager.TYPE_WIFI);
        LauncherHost.start();
        AppIconsSettingsActivity screen = Robolectric.buildActivity(AppIconsSettingsActivity.class).setup().get();
        LauncherHost.runUntil(() -> AppIconsSettingsActivityTest.row(screen, "Mail") != null, 5000);
        View row = (View) AppIconsSettingsActivityTest.row(screen, "Mail").getParent().getParent();
        screen.applyIconPackDrawableChoice((RedirectIconInfo) row.findViewById(R.id.official_icon_layout).getTag(),
                "com.mitara.home/app_icon_calendar");

        SettingItemSwitch improved = (SettingItemSwitch) AppIconsSettingsActivityTest.row(screen, "优先使用改进版图标").getParent();
        improved.getSwitch().setChecked(true);
        LauncherHost.runUntil(() -> RedirectIconDB.getRedirectIconInfo("com.example.mail",
                "com.example.mail.MailActivity").md5 != null, 20000);
        // Back on the screen later, the row still shows the pick.
        AppIconsSettingsActivity again = Robolectric.buildActivity(AppIconsSettingsActivity.class).setup().get();
        LauncherHost.runUntil(() -> AppIconsSettingsActivityTest.row(again, "Mail") != null, 5000);
        assertEquals("自定义", ImprovedIconListTest.source(again, "Mail"));
        server.stop();
    }
}
