/*
 * Tests that the launcher replaces an app's icon with one from the icon service.
 * mailIconServedOn() installs the mail app, fakes a connected network of the given type and points
 * the settings' icon, package-icon and release URLs at a local test server. That server serves a
 * blue PNG for the app, and the other network tests reuse this setup. The test starts the launcher
 * while the icon service fails and waits for the sync timestamp. It then turns icon sync on again
 * with the service answering and checks the stored redirect icon and the item's icon data.
 */
package com.mitara.home.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitara.home.Launcher;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.data.InterfaceDefine;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import host.LauncherHost;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImprovedIconTest {

    /**
     * Mail installed and the device connected by networkType (ConnectivityManager.TYPE_*), with the launcher's icon
     * and release servers at a stand-in whose icon service answers Mail's icon with bluePng().
     */
    public static StandInServer mailIconServedOn(int networkType) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is both registered for its type and made the active one, so the launcher
        // sees that type connected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(networkType, network);
        shadowOf(cm).setActiveNetworkInfo(network);
        StandInServer server = new StandInServer();
        // Committed before returning, so a launcher started afterwards finds the test server's
        // URLs.
        app.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(NetworkHandler.KEY_ICON_SERVER_URL, server.url("/icons/"))
                .putString(NetworkHandler.KEY_PACKAGE_ICON_URL, server.url("/app/icon"))
                .putString(Utils.KEY_UPDATE_RELEASE_URL, server.url("/releases/latest")).commit();
        serveMailIcon(server, bluePng());
        return server;
    }

    /** Has the icon service answer Mail's icon with png. */
    private static void serveMailIcon(StandInServer server, byte[] png) {
        // The lookup's logo field points back at the same server, so one server answers both the
        // lookup and the image download.
        server.serve("/app/icon", 200, "{\"body\":{\"app_icon\":{\"com.example.mail\":[{\"logo\":\""
                + server.url("/logo/mail.png") + "\"}]}}}");
        server.serve("/logo/mail.png", 200, png);
    }

    /** An 8x8 blue PNG. */
    private static byte[] bluePng() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The launcher replaces an app's icon with the one the icon service gives; while the service fails, the app keeps its own. */
    @Test
    public void improvedIconsComeFromTheIconServerOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png = bluePng();
        // The digest is formatted as 32 lower-case hex digits with leading zeros kept, the form
        // the stored md5 is compared with.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(png)));
        StandInServer server = mailIconServedOn(ConnectivityManager.TYPE_WIFI);
        // Re-serving the route after mailIconServedOn makes the start's fetch hit an error.
        server.serve("/app/icon", 500, "error");

        // The start's fetch finds the icon service failing: the apps keep their own icons.
        ActivityController<Launcher> launcher = LauncherHost.start();
        // A non-zero last_icon_sync_time shows that the start's fetch ran, even though it failed.
        LauncherHost.runUntil(() -> LauncherSettings.readSetting("last_icon_sync_time", 0L) != 0L, 20000);
        assertNull(RedirectIconDB.getRedirectIconInfo("com.example.mail", "com.example.mail.MailActivity"));
        // mail is the item object whose iconData is polled at the end, and ownIcon keeps its
        // original array for the comparison.
        ItemInfo mail = LauncherModel.getItemInfo(ItemDB.listItem("packageName='com.example.mail'").get(0).id);
        byte[] ownIcon = mail.iconData;

        // Improved icons turned on again, with the service answering: the app's icon is replaced.
        serveMailIcon(server, png);
        // The new value goes out through updateAndNotice with the app context, and the wait below
        // relies on it starting another fetch.
        LauncherSettings.updateAndNotice(InterfaceDefine.ENABLE_SYNC_APP_ICON, true, app);
        LauncherHost.runUntil(() -> RedirectIconDB.getRedirectIconInfo("com.example.mail",
                "com.example.mail.MailActivity") != null, 20000);
        RedirectIconInfo improved = RedirectIconDB.getRedirectIconInfo("com.example.mail", "com.example.mail.MailActivity");
        // The redirect row carries the md5 and full length of the downloaded bytes and the owning
        // item's id.
        assertEquals(md5, improved.md5);
        assertTrue(improved.useImprovedAppIcon);
        assertEquals(png.length, improved.iconData.length);
        assertEquals(mail.id, improved.ownerId);
        // The item's own icon bytes change later than the redirect row appears, so the test waits
        // instead of asserting at once.
        LauncherHost.runUntil(() -> !Arrays.equals(ownIcon, mail.iconData), 10000);
        server.stop();
        LauncherHost.stop(launcher);
    }
}
