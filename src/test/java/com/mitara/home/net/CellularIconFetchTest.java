package com.mitara.home.net;

import android.net.ConnectivityManager;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/** The launcher's start after the user allowed downloads over mobile data (its own process: one start per class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CellularIconFetchTest.CellularAllowed.class)
public class CellularIconFetchTest {

    /** The launcher's process, starting with "cellular downloads" on in launcher.db. */
    public static class CellularAllowed extends LauncherApplication {
        @Override
        public void onCreate() {
            DatabaseProvider.init(this);
            LauncherSettings.getInstance().init(this);
            LauncherSettings.updateSetting("enable_cellular", true);
            super.onCreate();
        }
    }

    /** On mobile data, without Wi-Fi, the launcher's start fetches the apps' improved icons. */
    @Test
    public void theStartFetchesTheImprovedIconsOverMobileData() throws Exception {
        StandInServer server = ImprovedIconTest.mailIconServedOn(ConnectivityManager.TYPE_MOBILE);

        LauncherHost.start();
        LauncherHost.runUntil(() -> RedirectIconDB.getRedirectIconInfo("com.example.mail",
                "com.example.mail.MailActivity") != null, 20000);
        server.stop();
    }
}
