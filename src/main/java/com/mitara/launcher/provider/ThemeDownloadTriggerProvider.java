/*
 * Receives theme download and install events through ContentProvider.call and turns them into
 * theme status changes. call maps each method name to a public handler and reads fixed Bundle
 * keys. Each handler finds the Theme by package through ThemeManager and records a status and
 * progress with ThemeManager.updateThemeStatus, and setDownloadId also stores a DLRecord linking
 * the download id to the theme id. updateDownloadProgress is the sending side: it calls
 * setProgress on this same authority. Progress is kept only after setDownloadId has put the theme
 * into status 103.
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

public class ThemeDownloadTriggerProvider extends ContentProvider {

    private static final LOG log = LOG.getInstance(ThemeDownloadTriggerProvider.class);

    public static final String AUTHORITY = "com.mitara.theme.download";

    private static final int ALL_ROWS = 1;
    private static final int SINGLE_ROW = 2;

    private static final UriMatcher matcher;

    /**
     * Bare authority URI used by updateDownloadProgress. call does not consult the matcher, so no
     * path is needed, though getType would reject this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.theme.download");

    /** key for set the method type */
    public static final String METHOD_SET_DOWNLOAD_ID = "setDownloadId";
    public static final String METHOD_SET_PROGRESS = "setProgress";
    public static final String METHOD_DOWNLOAD_SUCCESS = "downloadSuccess";
    public static final String METHOD_DOWNLOAD_FAILED = "downloadFailed";
    /**
     * This provider expects installdSuccess, which differs from the installedSuccess string
     * AppStoreDelegate matches, so a sender must use the constant of the provider it targets.
     */
    public static final String METHOD_INSTALL_SUCCESS = "installdSuccess";
    public static final String METHOD_INSTALL_FAILED= "installFailed";

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "theme", ALL_ROWS);
        matcher.addURI(AUTHORITY, "theme/#", SINGLE_ROW);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch(matcher.match(uri)) {
            case ALL_ROWS:
                return "vnd.android.cursor.dir/vnd.theme.download";
            case SINGLE_ROW:
                return "vnd.android.cursor.item/vnd.theme.download";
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
        // Each branch has its own try block. A NullPointerException from null extras, or a failing
        // ThemeManager call, is printed, and the method still returns the base result, null.
        log.error("DEBUG", "ThemeDownloadTriggerProvider call method [" + method + "]");
        if (method != null) { // data set method
            if (method.equals(METHOD_SET_DOWNLOAD_ID)) {
                try {
                    String pkg = extras.getString("pkg");
                    // A missing downloadId reads as 0 and is then rejected by setDownloadId.
                    long downloadId = extras.getLong("downloadId");
                    setDownloadId(pkg, downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equals(METHOD_SET_PROGRESS)) {
                try {
                    String pkg = extras.getString("pkg");
                    // The double is truncated toward zero, so 99.6 becomes 99.
                    int progress = (int) extras.getDouble("progress");
                    log.error("DEBUG", "METHOD_SET_PROGRESS pkg [" + pkg + "], progress [" + progress + "]");
                    setProgress(pkg, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equals(METHOD_DOWNLOAD_SUCCESS)) {
                try {
                    String pkg = extras.getString("pkg");
                    downloadSuccess(pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equals(METHOD_DOWNLOAD_FAILED)) {
                try {
                    String pkg = extras.getString("pkg");
                    int errorCode = extras.getInt("errorCode");
                    downloadFailed(pkg, errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equals(METHOD_INSTALL_SUCCESS)) {
                try {
                    String pkg = extras.getString("pkg");
                    installedSuccess(pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equals(METHOD_INSTALL_FAILED)) {
                try {
                    String pkg = extras.getString("pkg");
                    int errorCode = extras.getInt("errorCode");
                    installFailed(pkg, errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.call(method, arg, extras);
    }

    public void setDownloadId(String pkg, long downloadId) {
        // Zero and negative ids are refused before any lookup or database write.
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
        // The record is stored under the theme id rather than the package, and the theme then
        // moves to status 103 with progress 0.
        DLRecord dlRecord = new DLRecord();
        dlRecord.dl_id = downloadId;
        dlRecord.taskName = id;
        DownloadRecordDB.addRecord(dlRecord);

        // 103: downloading
        ThemeManager.updateThemeStatus(id, 103, 0);
    }

    public void setProgress(String pkg, int progress) {
        Theme theme = ThemeManager.getThemeByPackageName(pkg);
        if (theme == null) {
            log.error("DEBUG", "setProgress failed by find theme return null [" + pkg + "]");
            return;
        }

        // Progress is applied only while the status is 103. Events that arrive before
        // setDownloadId, or after a success or failure has changed the status, are logged and
        // dropped.
        if (theme.status == 103) {
            // The Theme object's progress field is set directly, as well as being passed to
            // updateThemeStatus.
            theme.progress = progress;
            ThemeManager.updateThemeStatus(theme.mId, 103,
                progress);
        } else {
            log.error("setProgress return by status [" + theme.status + "] is not DOWNLOADING");
        }
    }

    public void downloadSuccess(String pkg) {
        // A null package is ignored here, whereas setDownloadId and setProgress pass null straight
        // to getThemeByPackageName.
        if (pkg != null) {
            Theme theme = ThemeManager.getThemeByPackageName(pkg);
            if (theme == null) {
                log.error("DEBUG", "downloadSuccess return by find theme return null [" + pkg + "]");
                return;
            }

            // Download success writes status 105 with progress -1.
            ThemeManager.updateThemeStatus(theme.mId, 105,
                -1);
        }
    }

    public void downloadFailed(String pkg, int errorId) {
        log.error("DEBUG", "downloadFailed [" + pkg + "], [" + errorId + "]");
        if (pkg != null) {
            Theme theme = ThemeManager.getThemeByPackageName(pkg);
            if (theme == null) {
                log.error("DEBUG", "downloadFailed return by find theme return null [" + pkg + "]");
                return;
            }

            // Download failure and installFailed both write status 101, and the error id appears
            // only in the log.
            ThemeManager.updateThemeStatus(theme.mId, 101,
                -1);
        }
    }

    public void installedSuccess(String pkg) {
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

    public void installFailed(String pkg, int errorId) {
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


    /**
     * Posts a progress value for pkg to this provider's own call, which ends in setProgress.
     * Unlike the handlers, this method does not catch exceptions from the resolver call, so they
     * reach the caller.
     */
    public static void updateDownloadProgress(Context context, String pkg, double progress) {
        Bundle extras = new Bundle();
        extras.putString("pkg", pkg);
        extras.putDouble("progress", progress);
        context.getContentResolver().call(CONTENT_URI,
            ThemeDownloadTriggerProvider.METHOD_SET_PROGRESS, null, extras);
    }
}
