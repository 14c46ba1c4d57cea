/*
 * Tests the theme screen's own Download button end to end. The click makes the launcher fetch
 * download information from the URL template kept in settings preferences. It stores a
 * download_record row and enqueues a DownloadManager request for the returned file. Progress
 * reaches the screen through content change notifications on the download's URI. DOWNLOAD_COMPLETE
 * then starts the package installer and shows Apply. startWithDownloadServer is shared with
 * ThemeDownloadResumeTest. It sets the preference, starts the launcher, registers the server
 * response and takes download id 0, so the launcher's first request is always id 1.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import com.mitara.home.R;
import com.mitara.launcher.data.Utils;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadButtonTest {

    /** The theme screen's own Download button: server info, DownloadManager, progress, then the installer. */
    @Test
    public void downloadButtonFetchesTheThemeShowsItsProgressAndHandsItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        Theme orange = startWithDownloadServer(server);
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        ThemeItemActivity item = ThemeDownloadTest.openItem(orange);
        View download = item.findViewById(R.id.btn_download);
        View status = item.findViewById(R.id.status_icon_view);
        View apply = item.findViewById(R.id.btn_ok);

        download.performClick();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The fetch and insert happen off the test's call, so this polls for the record for up to
        // 10 seconds.
        LauncherHost.runUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM download_record WHERE task_name = ?",
                new String[] {orange.mId}) > 0, 10000);
        try (Cursor c = db.rawQuery("SELECT dl_id, type, md5 FROM download_record WHERE task_name = ?", new String[] {orange.mId})) {
            assertTrue(c.moveToFirst());
            // Id 1, because the helper's own request took id 0.
            assertEquals(1, c.getLong(0));
            // The same 2 appears in the request path, where the template's %1$d formats it. The
            // md5 is the value the server's body returned.
            assertEquals(2, c.getInt(1));
            assertEquals("0a1b", c.getString(2));
        }
        // The template "/download/%1$d/%2$s" is filled with 2 and the theme's package name.
        assertEquals("/download/2/" + orange.mPackage, server.nextRequest(0).path);
        DownloadManager.Request request = shadowOf(dm).getRequest(1);
        // The request's URI is the url field from the server's JSON body.
        assertEquals(server.url("/orange.apk"), shadowOf(request).getUri().toString());

        // the download provider runs the download and tells its watchers (it keeps "" for the description the
        // launcher doesn't give, which Robolectric's download cursor can't answer as null)
        request.setDescription("");
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(2000);
        shadowOf(request).setBytesSoFar(700);
        // Notifying on this download's URI (id 1) lets the launcher re-read the request's state.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/1"), null);
        // The progress is bytes so far over total as a whole percent: 700 / 2000 = 35.
        LauncherHost.runUntil(() -> status.getVisibility() == View.VISIBLE
                && (int) ReflectionHelpers.getField(status, "mProgress") == 35, 2000);
        // While progress is shown, the Download button is hidden.
        assertEquals(View.GONE, download.getVisibility());

        // finished: the system's DOWNLOAD_COMPLETE hands the file to the package installer
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(request).setBytesSoFar(2000);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/1"), null);
        // The broadcast is limited to the app's own package and carries the id as a long, matching
        // EXTRA_DOWNLOAD_ID's type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        LauncherHost.runUntil(() -> apply.getVisibility() == View.VISIBLE, 2000);
        // Here the installer starts on the broadcast itself, without any click on Apply.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK MIME type makes the ACTION_VIEW intent go to the package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data must be DownloadManager's own URI for download 1, not a file path.
        assertEquals(dm.getUriForDownloadedFile(1), install.getData());
        server.stop();
    }

    /** Starts the launcher with server giving the orange theme's download information (its file: /orange.apk). */
    static Theme startWithDownloadServer(StandInServer server) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the template is in place before the launcher starts and
        // reads it.
        app.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Utils.KEY_APP_DOWNLOAD_INFO_URL, server.url("/download/%1$d/%2$s")).commit();
        LauncherHost.start();
        Theme orange = ThemeManager.getThemeById(ThemeManager.THEME_ID_ORANGE);
        server.serve("/download/2/" + orange.mPackage, 200,
                "{\"body\":{\"md5\":\"0a1b\",\"url\":\"" + server.url("/orange.apk") + "\"}}");
        // a device's download ids start at 1, Robolectric's at 0
        DownloadManager.Request other = new DownloadManager.Request(Uri.parse(server.url("/other.apk")));
        // This request takes Robolectric's id 0, so the launcher's next enqueue gets 1, which both
        // download tests assume.
        app.getSystemService(DownloadManager.class).enqueue(other);
        return orange;
    }
}
