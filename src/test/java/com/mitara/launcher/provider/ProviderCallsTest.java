package com.mitara.launcher.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The call() contracts other apps use, each through the app's ContentResolver as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderCallsTest {

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Bundle pkg(String pkg) {
        Bundle extras = new Bundle();
        extras.putString("pkg", pkg);
        return extras;
    }

    @Test
    public void themeStoreCallsRecordTheDownloadAndMoveTheThemeStatus() {
        Uri trigger = Uri.parse("content://" + ThemeDownloadTriggerProvider.AUTHORITY);
        Theme mist = ThemeManager.getThemeByPackageName("com.mitara.launcher.theme.mist");
        Bundle extras = pkg(mist.mPackage);
        extras.putLong("downloadId", 41);
        resolver().call(trigger, "setDownloadId", null, extras);
        DLRecord record = DownloadRecordDB.getRecordByDL_ID(41);
        assertEquals(mist.mId, record.taskName);
        assertEquals(103, mist.status);
        extras = pkg(mist.mPackage);
        extras.putDouble("progress", 37.5);
        resolver().call(trigger, "setProgress", null, extras);
        assertEquals(37, mist.progress);
        // A package that is no theme and a method it doesn't know change nothing.
        extras = pkg("com.example.mail");
        extras.putLong("downloadId", 44);
        assertNull(resolver().call(trigger, "setDownloadId", null, extras));
        assertNull(DownloadRecordDB.getRecordByDL_ID(44));
        assertNull(resolver().call(trigger, "pauseDownload", null, pkg(mist.mPackage)));
        assertEquals(103, mist.status);

        // The app store's delegate acts the same for theme packages only.
        Uri store = Uri.parse("content://" + AppStoreDelegate.AUTHORITY);
        Theme red = ThemeManager.getThemeByPackageName("com.mitara.launcher.theme.red");
        extras = pkg(red.mPackage);
        extras.putLong("downloadId", 42);
        resolver().call(store, "setDownloadId", null, extras);
        assertEquals(red.mId, DownloadRecordDB.getRecordByDL_ID(42).taskName);
        resolver().call(store, "downloadFailed", null, pkg(red.mPackage));
        assertEquals(101, red.status);
        extras = pkg("com.example.mail");
        extras.putLong("downloadId", 43);
        resolver().call(store, "setDownloadId", null, extras);
        assertNull(DownloadRecordDB.getRecordByDL_ID(43));
        assertNull(resolver().call(store, "removeDownload", null, pkg(red.mPackage)));
    }

    @Test
    public void badgeProviderTakesACountAndRefusesANegativeOne() {
        Uri badge = Uri.parse("content://com.android.badge/badge");
        Bundle count = new Bundle();
        count.putInt("app_badge_count", 3);
        assertSame(count, resolver().call(badge, "setAppBadgeCount", null, count));
        Bundle negative = new Bundle();
        negative.putInt("app_badge_count", -1);
        assertNull(resolver().call(badge, "setAppBadgeCount", null, negative));
        assertNull(resolver().call(badge, "clearBadge", null, count));
    }

    @Test
    public void launcherCallProviderAnswersAppCategoriesFromTheDatabase() {
        // The names and categories CategoryDB reads through DatabaseProvider (launcher.db).
        CategoryDB.updateCategoryName("35", null, "{\"en\":\"Social\",\"zh\":\"SNS\"}");
        ContentValues app = new ContentValues();
        app.put("pkg", "com.example.chat");
        app.put("category_id", "35");
        CategoryDB.updateAppCategory(app);

        Uri call = Uri.parse(LauncherCallProvider.LAUNCHER_AUTHORITY);
        Bundle categories = resolver().call(call, "query_app_category", null, null);
        ArrayList<String> social = categories.getStringArrayList("Social");
        assertNotNull(categories.toString(), social);
        assertTrue(social.contains("com.example.chat"));
        assertTrue(categories.getStringArrayList("display_order").contains("Social"));
        assertNotNull(categories.getString("category_other"));
        // Weather data with no home screen running, and an unknown method: no answer.
        assertNull(resolver().call(call, "weather_data_changed", null, new Bundle()));
        assertNull(resolver().call(call, "query_weather", null, null));
    }
}
