package com.mitara.expandservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.expandservice.launcher.actions.PackageAction;
import com.mitara.expandservice.launcher.actions.QueryAppCategoryAction;
import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.expandservice.launcher.service.LauncherService;
import com.mitara.launcher.data.DatabaseProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppCategoryTest {

    /** Waits until the category worker has run everything queued so far (tasks queue tasks). */
    private static void drainWorker() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            LauncherService.handler.post(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void startFillsCategoriesPackagesAreStoredAndGroupedByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Category sync of unknown packages goes to this machine (it knows none of them).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cid/", exchange -> {
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            app.getSharedPreferences(LauncherService.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(LauncherService.KEY_CATEGORY_SYNC_URI,
                            "http://127.0.0.1:" + server.getAddress().getPort() + "/cid/").commit();
            // As at start (LauncherApplication.initService): INIT_CATEGORY_DATA while nothing is
            // predefined; it reads the assets into names, installed apps and predefined rows.
            DatabaseProvider.init(app);
            drainWorker();
            if (CategoryDB.isEmpty("predefined_category")) {
                LauncherService.send(app, LauncherService.Task.INIT_CATEGORY_DATA);
            }
            drainWorker();
            assertFalse(CategoryDB.isEmpty("predefined_category"));

            PackageAction.handleIntent(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.sina.weibo")), app);
            PackageAction.handleIntent(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.parse("package:com.example.nothing")), app);
            drainWorker();
            assertEquals("35", CategoryDB.mapAllAppCategory().get("com.sina.weibo"));
            assertEquals("-1000", CategoryDB.mapAllAppCategory().get("com.example.nothing"));
            // A game sub-category (as the server may answer) is listed under its parent's name.
            ContentValues cv = new ContentValues();
            cv.put("pkg", "com.example.shooter");
            cv.put("category_id", "28");
            cv.put("sync_time", 1);
            CategoryDB.updateAppCategory(cv);

            Bundle b = new QueryAppCategoryAction().call(app, "query_app_category", null);
            assertEquals("Other", b.getString("category_other"));
            assertEquals(Arrays.asList("Games", "Social"), b.getStringArrayList("display_order"));
            assertEquals(Arrays.asList("com.example.shooter"), b.getStringArrayList("Games"));
            assertEquals(Arrays.asList("com.sina.weibo"), b.getStringArrayList("Social"));
        } finally {
            server.stop(0);
        }
    }
}
