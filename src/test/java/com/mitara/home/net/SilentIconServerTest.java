/*
 * Checks that an icon fetch still completes when the logo host accepts the connection and never
 * replies. A loopback socket that never calls accept() serves as that host. The sync timestamp
 * must still be set, and no redirect icon may be stored.
 */
package com.mitara.home.net;

import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;

import host.LauncherHost;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SilentIconServerTest {

    /** An icon server that takes the connection and never answers holds up the icon fetch only for a while. */
    @Test
    public void aSilentIconServerDoesNotStopTheFetch() throws Exception {
        StandInServer server = ImprovedIconTest.mailIconServedOn(ConnectivityManager.TYPE_WIFI);
        // Port 0 takes any free loopback port. With a backlog of 50 the system completes the
        // connection without accept(), so the client waits for a reply that never comes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The logo URL points at the silent socket instead of the test server's PNG route.
            server.serve("/app/icon", 200, "{\"body\":{\"app_icon\":{\"com.example.mail\":[{\"logo\":\"http://127.0.0.1:"
                    + silent.getLocalPort() + "/logo/mail.png\"}]}}}");
            ActivityController<Launcher> launcher = LauncherHost.start();
            // The fetch has to give up on the silent host within this 20 s wait for the timestamp
            // to appear.
            LauncherHost.runUntil(() -> LauncherSettings.readSetting("last_icon_sync_time", 0L) != 0L, 20000);
            assertNull(RedirectIconDB.getRedirectIconInfo("com.example.mail", "com.example.mail.MailActivity"));
            LauncherHost.stop(launcher);
        }
        // The server is stopped after the socket's try block has closed it.
        server.stop();
    }
}
