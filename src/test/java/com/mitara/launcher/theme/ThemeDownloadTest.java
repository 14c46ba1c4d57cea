/*
 * Tests a theme download that another app runs and reports through ThemeDownloadTriggerProvider's
 * call methods setDownloadId, setProgress and downloadSuccess. The test checks the theme screen's
 * button states and the progress value. It also checks the stored download_record row and the
 * installer intent started by Apply. openItem builds the theme screen for a theme not yet
 * installed and is shared with the other download tests. call packs the package name plus each
 * method's own extras into the Bundle passed to the provider.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import com.mitara.home.R;
import com.mitara.launcher.provider.ThemeDownloadTriggerProvider;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    @Test
    public void aThemeDownloadedByTheStoreShowsItsProgressAndIsHandedToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost.start();
        Theme orange = ThemeManager.getThemeById(ThemeManager.THEME_ID_ORANGE);
        ThemeItemActivity item = openItem(orange);
        View download = item.findViewById(R.id.btn_download);
        View status = item.findViewById(R.id.status_icon_view);
        View apply = item.findViewById(R.id.btn_ok);
        // A theme that is not installed starts with Download shown and Apply hidden.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.GONE, apply.getVisibility());

        // the store app downloads the theme package and reports to the launcher's provider
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request;
        long id;
        do { // a device's download ids start at 1, Robolectric's at 0
            request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/orange.apk"));
            id = dm.enqueue(request);
        } while (id <= 0);
        // Copied into a local that is never reassigned, because the lambda below cannot capture
        // the loop variable id.
        long downloadId = id;
        call("setDownloadId", orange.mPackage, b -> b.putLong("downloadId", downloadId));
        // The progress is sent as a double (40.0) and shown as the whole number 40.
        call("setProgress", orange.mPackage, b -> b.putDouble("progress", 40.0));
        LauncherHost.runUntil(() -> status.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(40, (int) ReflectionHelpers.getField(status, "mProgress"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT dl_id FROM download_record WHERE task_name = ?", new String[] {orange.mId})) {
            assertTrue(c.moveToFirst());
            assertEquals(downloadId, c.getLong(0));
        }

        // finished: "Install" hands the downloaded package to the package installer
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        call("downloadSuccess", orange.mPackage, b -> { });
        LauncherHost.runUntil(() -> apply.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, status.getVisibility());
        // Unlike the button test, the installer starts only here, on the Apply click after the
        // provider's success call.
        apply.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(dm.getUriForDownloadedFile(downloadId), install.getData());
    }

    /** The screen of a theme not installed, as the theme chooser opens it. */
    static ThemeItemActivity openItem(Theme theme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeItemActivity.class)
                .putExtra("extra_theme_package", theme.mPackage)
                .putExtra("extra_component_id", theme.mId)
                .putExtra("extra_theme_name", theme.mName)
                .putExtra("extra_theme_installed", false);
        ThemeItemActivity item = Robolectric.buildActivity(ThemeItemActivity.class, intent).setup().get();
        LauncherHost.runUntil(() -> true, 100);
        return item;
    }

    /**
     * Each call carries the package under pkg. more adds the method's own extras, and an empty
     * consumer adds none.
     */
    private static void call(String method, String pkg, java.util.function.Consumer<Bundle> more) {
        Bundle extras = new Bundle();
        extras.putString("pkg", pkg);
        more.accept(extras);
        RuntimeEnvironment.getApplication().getContentResolver()
                .call(ThemeDownloadTriggerProvider.CONTENT_URI, method, null, extras);
    }
}
