/*
 * Exercises the launcher's app-category data through the worker behind LauncherService.handler.
 * Category init loads predefined rows, and package-added intents trigger a lookup at a category
 * sync server played by a local test server. The query_app_category provider call then groups
 * packages under category names. drainWorker() lets each step finish before the next, so the order
 * is database init, category init, package events, then the provider call. The second test reads
 * the same call under Chinese locales.
 */
package com.mitara.expandservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.expandservice.launcher.actions.PackageAction;
import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.expandservice.launcher.service.LauncherService;
import com.mitara.launcher.data.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.StandInServer;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppCategoryTest {

    /** Waits until the category worker has run everything queued so far (tasks queue tasks). */
    private static void drainWorker() throws Exception {
        // Two rounds are needed because a task run in the first round may queue another, and a
        // single marker could run before that follow-up task.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            LauncherService.handler.post(done::countDown);
            // Fails the test if the worker does not reach the marker within 10 s.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void startFillsCategoriesPackagesAreStoredAndGroupedByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Category sync goes to the category stand-in on this machine, on Wi-Fi: it knows one
        // package and answers an error for another.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fake Wi-Fi is both registered for its type and made the active network, so the
        // connectivity service reports it connected whichever way it is asked.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        StandInServer server = new StandInServer();
        // The reader package gets a body with id "38". The package named "nothing" gets a 500.
        server.serve("/cid/com.example.reader", 200, "{\"body\":{\"id\":\"38\"}}");
        server.serve("/cid/com.example.nothing", 500, "error");
        try {
            // The sync base ends in /cid/, matching the /cid/<package> routes served above. It is
            // committed before any worker task runs.
            app.getSharedPreferences(LauncherService.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(LauncherService.KEY_CATEGORY_SYNC_URI, server.url("/cid/")).commit();
            // As at start (LauncherApplication.initService): INIT_CATEGORY_DATA while nothing is
            // predefined; it reads the assets into names, installed apps and predefined rows.
            DatabaseProvider.init(app);
            // The first drain lets the database init's queued work finish, so the predefined check
            // below sees its result.
            drainWorker();
            // The init task is sent only when nothing is predefined yet, mirroring the start.
            if (CategoryDB.isEmpty("predefined_category")) {
                LauncherService.send(app, LauncherService.Task.INIT_CATEGORY_DATA);
            }
            drainWorker();
            assertFalse(CategoryDB.isEmpty("predefined_category"));

            // The test server has no route for this package, yet the test expects "35" for it
            // below.
            PackageAction.handleIntent(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.sina.weibo")), app);
            PackageAction.handleIntent(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.example.nothing")), app);
            PackageAction.handleIntent(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.example.reader")), app);
            drainWorker();
            assertEquals("38", CategoryDB.mapAllAppCategory().get("com.example.reader"));
            assertEquals("35", CategoryDB.mapAllAppCategory().get("com.sina.weibo"));
            // The package whose lookup got a 500 is still stored, with "-1000", rather than left
            // out.
            assertEquals("-1000", CategoryDB.mapAllAppCategory().get("com.example.nothing"));
            // A game sub-category (as the server may answer) is listed under its parent's name.
            ContentValues cv = new ContentValues();
            // Written straight to the table, with no server involved, so the grouping sees a
            // sub-category id as a server answer could give.
            cv.put("pkg", "com.example.shooter");
            cv.put("category_id", "28");
            cv.put("sync_time", 1);
            CategoryDB.updateAppCategory(cv);

            // As the sort by category asks for them.
            Bundle b = app.getContentResolver().call(Uri.parse("content://com.mitara.launcher.call_method"),
                    "query_app_category", null, null);
            // category_other names the group for packages outside the listed categories.
            assertEquals("Other", b.getString("category_other"));
            // Games comes before Social and Reading, so the order is the provider's and not
            // alphabetical.
            assertEquals(Arrays.asList("Games", "Social", "Reading"), b.getStringArrayList("display_order"));
            assertEquals(Arrays.asList("com.example.reader"), b.getStringArrayList("Reading"));
            // The shooter package appears under the parent's key, not under a key of its own.
            assertEquals(Arrays.asList("com.example.shooter"), b.getStringArrayList("Games"));
            assertEquals(Arrays.asList("com.sina.weibo"), b.getStringArrayList("Social"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    /** In zh-CN the categories are named in simplified Chinese, in zh-TW in traditional Chinese. */
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void categoriesAreNamedInTheDeviceLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same init sequence as the first test, but with no sync server or fake network set.
        DatabaseProvider.init(app);
        drainWorker();
        LauncherService.send(app, LauncherService.Task.INIT_CATEGORY_DATA);
        drainWorker();
        ContentValues cv = new ContentValues();
        cv.put("pkg", "com.example.reader");
        cv.put("category_id", "38");
        cv.put("sync_time", 1);
        // Gives the reader package a category row directly, so the provider call has something to
        // group.
        CategoryDB.updateAppCategory(cv);
        Uri uri = Uri.parse("content://com.mitara.launcher.call_method");

        Bundle b = app.getContentResolver().call(uri, "query_app_category", null, null);
        assertEquals(Arrays.asList("新闻阅读"), b.getStringArrayList("display_order"));
        assertEquals("其他", b.getString("category_other"));
        // After the qualifier switch, the next call returns the same category under its
        // traditional-Chinese key, so the names are read per call and not kept from the first one.
        RuntimeEnvironment.setQualifiers("+zh-rTW");
        b = app.getContentResolver().call(uri, "query_app_category", null, null);
        assertEquals(Arrays.asList("com.example.reader"), b.getStringArrayList("新聞閱讀"));
    }
}
