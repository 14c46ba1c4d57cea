/*
 * Bridges the launcher and an external app store over ContentProvider.call, in both directions.
 * Incoming calls carry a method name and a Bundle keyed by the EXTRAS_ constants. handleCall
 * unpacks them, and each private handler forwards to ThemeDownloadDelegate only when ThemeManager
 * knows a theme for the package, so events for ordinary apps are ignored. ThemeDownloadDelegate
 * records download ids in DownloadRecordDB and pushes status codes and progress into ThemeManager,
 * while the static request methods go the other way and call the store's provider at
 * APP_STORE_AUTHORITIES. A download must report setDownloadId before setProgress, because progress
 * is stored only while the theme is in status 103.
 */
package com.mitara.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;

public class AppStoreDelegate extends ContentProvider {

    private static final LOG log = LOG.getInstance(AppStoreDelegate.class);

    /**
     * Authority this provider answers to; getType accepts it only with an appstore path.
     */
    public static final String AUTHORITY = "com.mitara.appstore.delegate";

    private static final int ALL_ROWS = 1;
    private static final int SINGLE_ROW = 2;

    /**
     * Maps appstore URIs to ALL_ROWS or SINGLE_ROW for getType; it is built once in the static
     * block below.
     */
    private static final UriMatcher matcher;

    /**
     * Full content URI of the app store's own provider, which every outgoing request method
     * targets; it is a different authority from AUTHORITY.
     */
    public static final String APP_STORE_AUTHORITIES = "content://com.mitara.appstore.download";

    /** key for set the method type */
    public static final String METHOD_SET_DOWNLOAD_ID = "setDownloadId";
    /**
     * Method names the store sends into call; a name must match a branch in handleCall exactly, or
     * the call does nothing.
     */
    public static final String METHOD_SET_PROGRESS = "setProgress";
    public static final String METHOD_DOWNLOAD_SUCCESS = "downloadSuccess";
    public static final String METHOD_DOWNLOAD_FAILED = "downloadFailed";
    public static final String METHOD_INSTALL_SUCCESS = "installedSuccess";
    public static final String METHOD_INSTALL_FAILED= "installFailed";
    /** key which specify the pkg value */
    public static final String EXTRAS_PKG = "pkg";
    /**
     * Bundle keys read by handleCall; name and icon are only logged, while download id and
     * progress feed the theme handlers.
     */
    public static final String EXTRAS_NAME = "name";
    public static final String EXTRAS_ICON = "icon";
    public static final String EXTRAS_DOWNLOAD_ID = "downloadId";
    public static final String EXTRAS_PROGRESS = "progress";
    public static final String EXTRAS_STATUS = "status";

    //appstore request 
    public static final String METHOD_REMOVE_DOWNLOAD = "removeDownload";
    /**
     * Error code read for the failure methods; the theme handlers log it but write the same
     * failure status whatever its value.
     */
    public static final String EXTRAS_ERROR_CODE = "errorCode";


    /**
     * Values the store returns under the result key of a removeDownload call;
     * requestRemoveDownload treats only REMOVE_SUCCESS as true.
     */
    public static final int REMOVE_SUCCESS = 1;
    /** pending for installed now*/
    public static final int REMOVE_FAILED_BY_INSTALLING = 2;
    /** no task exists */
    public static final int REMOVE_FAILED_BY_NOT_EXIST = 3;
    /** unknown */
    public static final int REMOVE_FAILED_BY_UNKNOWN = 4;

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "appstore", ALL_ROWS);
        // The # wildcard matches one numeric path segment, so appstore/7 is SINGLE_ROW, while
        // appstore/abc matches nothing.
        matcher.addURI(AUTHORITY, "appstore/#", SINGLE_ROW);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * No table sits behind this provider: query and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch(matcher.match(uri)) {
            case ALL_ROWS:
                return "vnd.android.cursor.dir/vnd.appstore.delegate";
            case SINGLE_ROW:
                return "vnd.android.cursor.item/vnd.appstore.delegate";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri,String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A null method skips dispatch. Any exception from a handler, including a
        // NullPointerException when extras is null, is caught and printed, so the caller still
        // gets a reply.
        if (method != null) {
            try {
                handleCall(method, extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The base ContentProvider.call returns null, so callers never get a result bundle from
        // this provider.
        return super.call(method, arg, extras);
    }

    private void handleCall(String method, Bundle extras) {
        if (method != null) { // data set method
            if (method.equals(METHOD_SET_DOWNLOAD_ID)) {
                // Bundle.getLong returns 0 for a missing key, and
                // ThemeDownloadDelegate.setDownloadId rejects 0 as an illegal id.
                long downloadId = extras.getLong(AppStoreDelegate.EXTRAS_DOWNLOAD_ID);
                String pkg = extras.getString(AppStoreDelegate.EXTRAS_PKG);
                String name = extras.getString(AppStoreDelegate.EXTRAS_NAME);
                String iconPath = extras.getString(AppStoreDelegate.EXTRAS_ICON);
                log.error("METHOD_SET_DOWNLOAD_ID [" + downloadId + "][" + pkg + "][" + name + "][" + iconPath + "]");
                setDownloadId(pkg, downloadId);
            } else if (method.equals(METHOD_SET_PROGRESS)) {
                long downloadId = extras.getLong(AppStoreDelegate.EXTRAS_DOWNLOAD_ID);
                String pkg = extras.getString(AppStoreDelegate.EXTRAS_PKG);
                String name = extras.getString(AppStoreDelegate.EXTRAS_NAME);
                int status= extras.getInt(AppStoreDelegate.EXTRAS_STATUS);
                // Progress arrives as a double and is truncated toward zero, so 42.9 becomes 42; a
                // missing key reads as 0.0 and becomes 0.
                int progress = (int) extras.getDouble(AppStoreDelegate.EXTRAS_PROGRESS);
                log.error("METHOD_SET_PROGRESS [" + downloadId + "][" + pkg + "][" + name + "]["+ status +"][" + progress + "]");
                setProgress(pkg, progress, status);
            } else if (method.equals(METHOD_DOWNLOAD_SUCCESS)) {
                String pkg = extras.getString(AppStoreDelegate.EXTRAS_PKG);
                downloadSuccess(pkg);
            } else if (method.equals(METHOD_DOWNLOAD_FAILED)) {
                String pkg = extras.getString(AppStoreDelegate.EXTRAS_PKG);
                int errorCode = extras.getInt(AppStoreDelegate.EXTRAS_ERROR_CODE);
                downloadFailed(pkg, errorCode);
            } else if (method.equals(METHOD_INSTALL_SUCCESS)) {
                String pkg = extras.getString(AppStoreDelegate.EXTRAS_PKG);
                installedSuccess(pkg);
            } else if (method.equals(METHOD_INSTALL_FAILED)) {
                String pkg = extras.getString(AppStoreDelegate.EXTRAS_PKG);
                int errorCode = extras.getInt(AppStoreDelegate.EXTRAS_ERROR_CODE);
                installFailed(pkg, errorCode);
            } else if (method.equals(METHOD_REMOVE_DOWNLOAD)) {
                //removing a download task is not supported
            }
        }
    }

    /**
     * Each handler below checks isThemePackage, so packages without a matching theme are dropped
     * without a log; ThemeDownloadDelegate then looks the theme up again before changing it.
     */
    private void setDownloadId(String pkg, long downloadId) {
        if (ThemeDownloadDelegate.isThemePackage(pkg)) {
            ThemeDownloadDelegate.setDownloadId(pkg, downloadId);
        }
    }

    private void setProgress(String pkg, int progress, int status) {
        log.error("DEBUG", "METHOD_SET_PROGRESS pkg [" + pkg + "], progress [" + progress + "]");
        if (ThemeDownloadDelegate.isThemePackage(pkg)) {
            ThemeDownloadDelegate.setProgress(pkg, progress);
        }
    }

    private void downloadSuccess(String pkg) {
        if (ThemeDownloadDelegate.isThemePackage(pkg)) {
            ThemeDownloadDelegate.downloadSuccess(pkg);
        }
    }

    private void downloadFailed(String pkg, int errorCode) {
        if (ThemeDownloadDelegate.isThemePackage(pkg)) {
            ThemeDownloadDelegate.downloadFailed(pkg, errorCode);
        }
    }

    private void installedSuccess(String pkg) {
        if (ThemeDownloadDelegate.isThemePackage(pkg)) {
            ThemeDownloadDelegate.installedSuccess(pkg);
        }
    }

    private void installFailed(String pkg, int errorCode) {
        if (ThemeDownloadDelegate.isThemePackage(pkg)) {
            ThemeDownloadDelegate.installFailed(pkg, errorCode);
        }
    }

    // AppStore Method Start


    public static boolean requestDownload(Context context, String pkg, int NetWorkType) {
        Bundle extras = new Bundle();
        extras.putString(EXTRAS_PKG, pkg);
        extras.putInt("allowedNetworkTypes", NetWorkType);

        try {
            Uri uri = Uri.parse(APP_STORE_AUTHORITIES);
            context.getContentResolver().call(uri,
                    "download", null, extras);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks the store to fetch icons for the packages in pkgs, sent under the pkgArr key; failures
     * are printed and not reported to the caller.
     */
    public static void requestFetchIcon(Context context, String[] pkgs) {

        Bundle extras = new Bundle();
        extras.putStringArray("pkgArr", pkgs);

        try {
            Uri uri = Uri.parse(APP_STORE_AUTHORITIES);
            context.getContentResolver().call(uri,
                    "fetchIcon", null, extras);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the store replies with result equal to REMOVE_SUCCESS. A null reply,
     * a missing result key (read as 0), any REMOVE_FAILED code or an exception all give false.
     */
    public static boolean requestRemoveDownload(Context context, String pkg) {
        Bundle extras = new Bundle();
        extras.putString(EXTRAS_PKG, pkg);
        Bundle bundle = null;
        try {
            Uri uri = Uri.parse(APP_STORE_AUTHORITIES);
            bundle = context.getContentResolver().call(uri,
                    "removeDownload", null, extras);
            if (bundle != null) {
                int result = bundle.getInt("result");
                log.error("requestRemoveDownload result [" + result + "]");
                return (result == REMOVE_SUCCESS);
            }
    
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Applies store callbacks to themes. Each method looks up the Theme by package and writes a
     * status code and progress through ThemeManager.updateThemeStatus, or logs and returns when no
     * theme is found.
     */
    private static class ThemeDownloadDelegate {

        public static boolean isThemePackage(String pkg) {
            return ThemeManager.getThemeByPackageName(pkg) != null;
        }

        public static void setDownloadId(String pkg, long downloadId) {
            // Ids of zero or below are rejected before any lookup, which also covers a missing
            // downloadId key read as 0.
            if (downloadId <= 0) {
                log.error("DEBUG", "setDownloadId failed by illegal download id [" + downloadId + "]");
                return;
            }

            log.error("DEBUG", "setDownloadId [" + pkg + "], [" + downloadId + "]");

            Theme theme = ThemeManager.getThemeByPackageName(pkg);
            if (theme == null) {
                log.error("DEBUG", "setDownloadId failed by find theme return null [" + pkg + "]");
                return;
            }

            String id = theme.mId;

            // The record ties the store's download id to the theme id, not the package name, so
            // later DownloadRecordDB lookups go through the theme id.
            DLRecord dlRecord = new DLRecord();
            dlRecord.dl_id = downloadId;
            dlRecord.taskName = id;
            DownloadRecordDB.addRecord(dlRecord);

            // 103: downloading
            ThemeManager.updateThemeStatus(id, 103, 0);
        }

        public static void setProgress(String pkg, int progress) {
            Theme theme = ThemeManager.getThemeByPackageName(pkg);
            if (theme == null) {
                log.error("DEBUG", "setProgress failed by find theme return null [" + pkg + "]");
                return;
            }

            // Progress is applied only while the status is 103, which setDownloadId sets; progress
            // reported for a theme in any other status is logged and discarded.
            if (theme.status == 103) {
                theme.progress = progress;
                ThemeManager.updateThemeStatus(theme.mId, 103,
                    progress);
            } else {
                log.error("setProgress return by status [" + theme.status + "] is not DOWNLOADING");
            }
        }

        public static void downloadSuccess(String pkg) {
            if (pkg != null) {
                Theme theme = ThemeManager.getThemeByPackageName(pkg);
                if (theme == null) {
                    log.error("DEBUG", "downloadSuccess return by find theme return null [" + pkg + "]");
                    return;
                }

                // Download success writes status 105, and like the other final states it passes -1
                // as progress instead of a percentage.
                ThemeManager.updateThemeStatus(theme.mId, 105,
                    -1);
            }
        }

        public static void downloadFailed(String pkg, int errorId) {
            log.error("DEBUG", "downloadFailed [" + pkg + "], [" + errorId + "]");
            if (pkg != null) {
                Theme theme = ThemeManager.getThemeByPackageName(pkg);
                if (theme == null) {
                    log.error("DEBUG", "downloadFailed return by find theme return null [" + pkg + "]");
                    return;
                }

                // Download failure and install failure both write status 101, so ThemeManager gets
                // the same value for either; the error id is only logged.
                ThemeManager.updateThemeStatus(theme.mId, 101,
                    -1);
            }
        }

        public static void installedSuccess(String pkg) {
            if (pkg != null) {
                Theme theme = ThemeManager.getThemeByPackageName(pkg);
                if (theme == null) {
                    log.error("DEBUG", "installdSuccess return by find theme return null [" + pkg + "]");
                    return;
                }

                // Install success writes status 102 with progress -1.
                ThemeManager.updateThemeStatus(theme.mId, 102,
                    -1);
            }
        }

        public static void installFailed(String pkg, int errorId) {
            log.error("DEBUG", "installFailed [" + pkg + "], [" + errorId + "]");
            if (pkg != null) {
                Theme theme = ThemeManager.getThemeByPackageName(pkg);
                if (theme == null) {
                    log.error("DEBUG", "installFailed return by find theme return null [" + pkg + "]");
                    return;
                }

                ThemeManager.updateThemeStatus(theme.mId, 101,
                    -1);
            }
        }
    }
    // AppStore Method End
}
