/*
 * Checks that a paused theme download is resumed in two ways. The first is tapping the status icon
 * on a newly opened theme screen. The second is a DOWNLOAD_COMPLETE broadcast for the paused id.
 * The download is started through the shared server helper and the Download button. The test then
 * drives the DownloadManager shadow into the paused state twice and reads the theme's numeric
 * status through ThemeManager. It also confirms that resuming never adds a second download_record
 * row.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.mitara.home.R;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadResumeTest {

    /** A paused theme download runs again on the theme screen's tap, and on the system's DOWNLOAD_COMPLETE for it. */
    @Test
    public void aPausedThemeDownloadIsResumedByTheScreensButtonAndByDownloadComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        Theme orange = ThemeDownloadButtonTest.startWithDownloadServer(server);
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        ThemeDownloadTest.openItem(orange).findViewById(R.id.btn_download).performClick();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Counting by dl_id 1 first detects the record's creation, and later shows that resuming
        // added no duplicate.
        String records = "SELECT count(*) FROM download_record WHERE dl_id = 1";
        LauncherHost.runUntil(() -> DatabaseUtils.longForQuery(db, records, null) > 0, 10000);
        DownloadManager.Request request = shadowOf(dm).getRequest(1);

        // the download provider pauses the download and tells its watchers
        request.setDescription("");
        shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/1"), null);
        // The pause only reaches the theme after the change notification is handled, so the status
        // is polled. Each check does a fresh lookup through getThemeById.
        LauncherHost.runUntil(() -> ThemeManager.getThemeById(orange.mId).status == 104, 2000);

        // A new screen is opened, so the status icon is built from the paused state.
        ThemeDownloadTest.openItem(orange).findViewById(R.id.status_icon_view).performClick();
        // The request is already running when performClick returns, so the resume on tap happens
        // on that call.
        assertEquals(DownloadManager.STATUS_RUNNING, shadowOf(request).getStatus());
        assertEquals(103, ThemeManager.getThemeById(orange.mId).status);

        // paused again: the system's DOWNLOAD_COMPLETE for it resumes it, and its record stays
        shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
        // This broadcast arrives while the request is still paused. It must resume the download
        // instead of starting the installer.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        LauncherHost.runUntil(() -> shadowOf(request).getStatus() == DownloadManager.STATUS_RUNNING, 2000);
        // Exactly one row: neither resume inserted a new record.
        assertEquals(1, DatabaseUtils.longForQuery(db, records, null));
        db.close();
        server.stop();
    }
}
