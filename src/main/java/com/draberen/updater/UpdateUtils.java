/*
 * Helpers for an update flow: reading the installed version and the app id meta-data, comparing a
 * remote version code, checking whether a DownloadManager task is still active, and showing short
 * toasts. Each call asks the system services again and no state is shared.
 */
package com.draberen.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.Toast;

public class UpdateUtils {
    /** Manifest meta-data holding the maker's id of this app (event ids are "A" + id + four digits). */
    private static final String META_APP_ID = "SmartisanAppId";

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives null, which isNeedUpdate treats as no update and
            // getVersionName passes on as null.
            return null;
        }
    }

    /** True when the remote version code is above the installed one. */
    public static boolean isNeedUpdate(Context context, int remoteCode) {
        PackageInfo info = getPackageInfo(context);
        // Example: installed code 12 with remote 13 gives true; remote 12 gives false.
        return info != null && remoteCode > info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getSmartisanAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.containsKey(META_APP_ID)) {
                // String.valueOf covers meta-data the manifest stores as a number: an Integer 1007
                // becomes "1007".
                return String.valueOf(ai.metaData.get(META_APP_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing key or package yields an empty string.
        return "";
    }

    /** Whether the DownloadManager task is still pending, running or paused; -1 means none. */
    public static boolean isDownloadProcessing(Context context, long downloadId) {
        if (downloadId == -1) {
            return false;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        try {
            c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            // No row for the id, such as a removed download, gives false.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Successful and failed downloads both count as not processing.
                return status == DownloadManager.STATUS_PENDING
                        || status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED;
            }
        } catch (Exception e) {
            // A query error is logged and treated as not processing.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
