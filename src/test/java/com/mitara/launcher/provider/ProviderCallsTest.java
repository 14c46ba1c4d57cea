/*
 * Drives two content providers through the application's ContentResolver.call. Each call passes a
 * Bundle with the package under "pkg" and, for setDownloadId, a long "downloadId". After each call
 * the test reads the download table and the Theme object from ThemeManager. A theme package gets a
 * record whose taskName is the theme id and its status becomes DOWNLOADING. A failed download sets
 * the status to NOT_EXIST. A package that is not a theme leaves no record.
 */
package com.mitara.launcher.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call() contracts other apps use, each through the app's ContentResolver as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderCallsTest {

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Every call here names its package under the key "pkg"; setDownloadId calls add the id on
     * top.
     */
    private static Bundle pkg(String pkg) {
        Bundle extras = new Bundle();
        extras.putString("pkg", pkg);
        return extras;
    }

    @Test
    public void themeStoreCallsRecordTheDownloadAndMoveTheThemeStatus() {
        // The theme store's call for a package that is no theme changes nothing.
        Uri trigger = Uri.parse("content://" + ThemeDownloadTriggerProvider.AUTHORITY);
        Bundle extras = pkg("com.example.mail");
        extras.putLong("downloadId", 44);
        // The call returns null and the lookup by id 44 also finds nothing.
        assertNull(resolver().call(trigger, "setDownloadId", null, extras));
        assertNull(DownloadRecordDB.getRecordByDL_ID(44));

        // The app store's delegate acts the same for theme packages only.
        Uri store = Uri.parse("content://" + AppStoreDelegate.AUTHORITY);
        // The same Theme object is checked after each call, so the provider's status changes must
        // land on this instance.
        Theme red = ThemeManager.getThemeByPackageName("com.mitara.launcher.theme.red");
        extras = pkg(red.mPackage);
        extras.putLong("downloadId", 42);
        resolver().call(store, "setDownloadId", null, extras);
        // The record for id 42 stores the theme's id, not its package, as taskName.
        assertEquals(red.mId, DownloadRecordDB.getRecordByDL_ID(42).taskName);
        assertEquals(Theme.DOWNLOADING, red.status);
        // downloadFailed needs only the package; the status goes from DOWNLOADING back to
        // NOT_EXIST.
        resolver().call(store, "downloadFailed", null, pkg(red.mPackage));
        assertEquals(Theme.NOT_EXIST, red.status);
        extras = pkg("com.example.mail");
        extras.putLong("downloadId", 43);
        resolver().call(store, "setDownloadId", null, extras);
        assertNull(DownloadRecordDB.getRecordByDL_ID(43));
    }
}
