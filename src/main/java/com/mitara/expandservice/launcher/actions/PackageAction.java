/*
 * Records a category for the package named in a broadcast intent. When no predefined category
 * exists, it stores a placeholder and queues a background sync request instead. The Action entry
 * point returns null; the work is done in the static handleIntent.
 */
package com.mitara.expandservice.launcher.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.expandservice.launcher.service.LauncherService;
import com.mitara.launcher.LOG;

import java.util.ArrayList;
import java.util.List;

public class PackageAction implements Action {
    private final static LOG log = LOG.getInstance(PackageAction.class);

    @Override
    public Bundle call(Context context, String method, Bundle arg) {
        return null;
    }

    public static void handleIntent(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // For a data URI such as package:com.example.app, the scheme-specific part is
        // com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (packageName == null) {
            return;
        }
        String category = CategoryDB.getCategoryFromPredefinedData(packageName);
        // The row below is written in both cases, so an unknown package is stored under "-1000"
        // while the sync task for it is queued.
        if (category == null) {
            // Unknown package: store a placeholder category and ask the service to sync it
            category = "-1000";
            List<String> pkgs = new ArrayList<String>();
            pkgs.add(packageName);
            LauncherService.send(context, LauncherService.Task.SYNC_APP_CATEGORY_BY_PACKAGE, pkgs);
        }

        ContentValues cv = new ContentValues();
        cv.put("pkg", packageName);
        cv.put("category_id", category);
        // A zero sync time is written for known and placeholder categories alike.
        cv.put("sync_time", 0);
        CategoryDB.updateAppCategory(cv);
    }
}
