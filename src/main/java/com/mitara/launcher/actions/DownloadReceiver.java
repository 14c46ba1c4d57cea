/*
 * Processes download-complete intents for downloads that have a DLRecord and either reports a
 * failure or starts installation. In-progress downloads are ignored and paused ones are resumed if
 * possible. Other non-successful statuses clear the record and, for embedded apps, show a failure
 * toast and reset the cells. Successful downloads that are not of record type 2, or that have no
 * content URI, must pass an APK check first. Results for type 2 records are broadcast through
 * noticeTheme, and handleInstall opens the system package installer for the DownloadManager
 * content URI; DownloadEmbeddedApp also calls handleInstall for downloads that already finished.
 */
package com.mitara.launcher.actions;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.apps.EmbeddedApp;
import com.mitara.home.net.DownloadSupervisor;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.DownloadView;

import java.io.File;

public class DownloadReceiver {
    private static final LOG log = LOG.getInstance(DownloadReceiver.class);

    private static final String theme_file_name_prefix = "smartisan_theme";
    public static void onDownloadComplete(Intent intent) {
        // A missing extra yields -1, and any id of zero or below is rejected before the database
        // lookup.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId <= 0) {
            log.error("DEBUG", "illegal download id [" + downloadId + "]");
            return;
        }
        // Only downloads recorded in DownloadRecordDB are handled, so completion intents for other
        // downloads end here.
        DLRecord record = DownloadRecordDB.getRecordByDL_ID(downloadId);
        if (record == null) {
            // no need to handle
            return;
        }
        log.error("DEBUG", "onDownloadComplete ==> " + downloadId);
        int status = DownloadSupervisor.queryDownloadStatus(downloadId);
        // A paused download whose resume fails drops out of the switch and is handled below as a
        // failure, the same as FAILED or an unknown status.
        switch (status) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                // ignore download info Intent, wait for complete
                return;
            case DownloadManager.STATUS_PAUSED:
                // try to resume download task
                if (DownloadSupervisor.resumeDownload(downloadId)) {
                    return;
                }
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            log.error("DEBUG", "onDownloadComplete status ==> " + status);
            DownloadSupervisor.cleanDownloadRecord(downloadId);
            String named = record.taskName;
            // Only apps listed for download get a toast and a cell reset; for any other task name
            // the record is cleared without user feedback.
            boolean isDownloadApp = SystemPreInstallApps.isNeedDownloadApp(named);
            if (isDownloadApp) {
                EmbeddedApp app = SystemPreInstallApps.getEmbeddedApp(named);
                String appName = app.name(LauncherApplication.getInstance());
                // The record is already cleaned before this check, so with no Launcher instance
                // the failure is only logged.
                if (Launcher.getInstance() == null) {
                    return;
                }
                String msg = Launcher.getInstance().getString(R.string.download_embedded_app_failed);
                msg = String.format(msg, appName);
                Toast toast = Toast.makeText(Launcher.getInstance(), msg, Toast.LENGTH_SHORT);
                toast.show();
                Utils.updateDownloadCellsState(named, DownloadView.DownloadState.NEED_DOWNLOAD);
            }
            return;
        } 
        int type = record.type;
        // The URI is fetched before the check so a type 2 record with a content URI skips the APK
        // test. Example: type 2 with a URI goes straight to the theme branch, type 2 with a null
        // URI is APK-checked, and any other type is always checked.
        Uri downloadFileUri = getDownloadFileUri(downloadId);
        // type 2 is a theme download
        if (type != 2 || downloadFileUri == null) {
            File file = getDownloadFile(downloadId);
            if (!checkIsApk(file)) {
                log.error("DEBUG", "download failed ==> " + record.taskName);
                if (file != null) {
                    log.error("DEBUG", "download failed ==> " + file.getAbsolutePath());
                }
                String msg = "";
                String appName = "";
                msg = LauncherApplication.getInstance().getString(R.string.download_embedded_app_failed);
                String pkg = record.taskName;
                boolean isDownloadApp = SystemPreInstallApps.isNeedDownloadApp(pkg);
                if (isDownloadApp) {
                    EmbeddedApp app = SystemPreInstallApps.getEmbeddedApp(pkg);
                    appName = app.name(LauncherApplication.getInstance());
                    Utils.updateDownloadCellsState(pkg, DownloadView.DownloadState.NEED_DOWNLOAD);
                }
                // When the task is not a download app, appName stays empty and the formatted
                // message can keep stray spaces, which trim removes at the ends.
                msg = String.format(msg, appName).trim();
                Toast toast = Toast.makeText(LauncherApplication.getInstance(), msg, Toast.LENGTH_SHORT);
                toast.show();
                DownloadSupervisor.cleanDownloadRecord(downloadId);
                String themeId = record.taskName;
            	// This failure broadcast is sent whenever the APK check fails, whatever the record
            	// type.
            	noticeTheme("com.mitara.home.THEME_DOWNLOAD_FAILED", themeId);
                return;
            }
        }
        // The theme is looked up by the record's task name and its status updated before the
        // finish broadcast; the file then goes to handleInstall like an app.
        if (type == 2) {
        	String themeId = record.taskName;
        	Theme theme = ThemeManager.getThemeById(themeId);
        	theme.status = 107;
        	noticeTheme("com.mitara.home.THEME_DOWNLOAD_FINISH", themeId);
            handleInstall(downloadId);
        } else {
            // Cells drop back to NEED_DOWNLOAD before the installer opens, so the cell no longer
            // shows a running download.
            String pkg = record.taskName;
            Utils.updateDownloadCellsState(pkg, DownloadView.DownloadState.NEED_DOWNLOAD);
            handleInstall(downloadId);
        }
    }

    /**
     * Broadcasts the given action with the theme id as "extra_component_id" and a fixed package:
     * data URI.
     */
    public static void noticeTheme(String action, String themeId) {
        Intent finishIntent = new Intent(action);
        finishIntent.putExtra("extra_component_id", themeId);
        finishIntent.setData(Uri.parse("package:com.mitara.launcher.theme"));
        LauncherApplication.getInstance().sendBroadcast(finishIntent);
    }

    /**
     * Returns true only for an existing regular file whose name ends in ".apk" (any case) and that
     * PackageManager can parse into a PackageInfo. Any exception while parsing yields false.
     */
    private static boolean checkIsApk(File file) {
        if (file != null && file.exists() && file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
            try {
                LauncherApplication contxt = LauncherApplication.getInstance();
                PackageManager pm = contxt.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * DownloadManager.getUriForDownloadedFile returns null when the download is not successful or
     * not found, which callers use as the "nothing to install" signal.
     */
    public static Uri getDownloadFileUri(long downloadId) {
        DownloadManager dm = DownloadSupervisor.getDownloadManager();
        Uri uri = dm.getUriForDownloadedFile(downloadId);
        return uri;
    }

    /**
     * Resolves the local file path through DownloadSupervisor's status query and returns the File
     * only if it exists, otherwise null.
     */
    public static File getDownloadFile(long downloadId) {
        DownloadSupervisor.DownloadStatus dlStatus = DownloadSupervisor.queryDownloadStatus(LauncherApplication.getInstance(), downloadId);
        String path = dlStatus.local_filename;
        if (path != null) {
            File file = new File(path);
            if (file.exists())
                return file;
        }
        return null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from the application
     * context. FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI. With no URI
     * the record is cleared instead.
     */
    public static void handleInstall(long downloadId) {
        Uri uri = getDownloadFileUri(downloadId);
        if (uri != null) {
            Intent install_intent = new Intent(Intent.ACTION_VIEW);
            install_intent.setDataAndType(uri, "application/vnd.android.package-archive");
            install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            LauncherApplication.getInstance().startActivity(install_intent);
        } else {
            DownloadSupervisor.cleanDownloadRecord(downloadId);
        }
    }

    /**
     * getDownloadFile already returns null for a missing file, so this is true exactly when the
     * download has an existing local file.
     */
    public static boolean downloadFileExist(long downloadId) {
        File file = getDownloadFile(downloadId);
        return file != null ? file.exists() : false;
    }
}
