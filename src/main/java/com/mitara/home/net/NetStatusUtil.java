/*
 * Owns the single DownloadObserver registration on the downloads content URI and answers network
 * and download-record questions for the launcher's embedded apps. Register and unregister are
 * guarded by the static field, so DownloadSupervisor and DownloadObserver can call them repeatedly
 * without stacking observers. The per-app helpers use each embedded app's package name as the task
 * name when looking up download records. The network checks read ConnectivityManager's mobile and
 * Wi-Fi NetworkInfo, and cellular downloading is gated by a fixed constant.
 */
package com.mitara.home.net;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.mitara.home.apps.EmbeddedApp;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.handler.DLRecord;

import java.util.ArrayList;
import java.util.List;

public class NetStatusUtil {

    /**
     * Each entry's package name doubles as the task name of its download record.
     */
    private static EmbeddedApp[] mAppList = SystemPreInstallApps.EMBEDDED_APPS;
    private static DownloadObserver mDownloadObserver;
    /**
     * Registered with descendants enabled, so changes to individual download rows below this URI
     * also reach onChange.
     */
    private static final Uri DOWNLOAD_CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * A second call while an observer is registered does nothing.
     */
    public static void registerDownloadObserver() {
        if (mDownloadObserver ==  null) {
            mDownloadObserver = new DownloadObserver(null);
            LauncherApplication.getInstance().getContentResolver()
                .registerContentObserver(DOWNLOAD_CONTENT_URI, true,
                                         mDownloadObserver);
        }
    }

    /**
     * Clearing the field lets a later register create and attach a fresh observer.
     */
    public static void unregisterDownloadObserver() {
        if (mDownloadObserver != null) {
            LauncherApplication.getInstance().getContentResolver().unregisterContentObserver(mDownloadObserver);
            mDownloadObserver = null;
        }
    }

    /**
     * Nothing is resumed unless the cellular flag is on and some network is connected; even then,
     * only downloads currently paused are resumed, one id at a time.
     */
    public static void resumeAllDownloadingAppDownload() {
        if (isEnableCellularDownload()) {
            if (isNetworkConnected()) {
                List<Long> appdIdList = retriveDownloadingAppDownloadId();
                for (Long id : appdIdList) {
                    if (DownloadSupervisor.queryDownloadStatus(id) == DownloadManager.STATUS_PAUSED) {
                        DownloadSupervisor.resumeDownload(new long[] { id });
                    }
                }
            }
        }
    }

    /**
     * The records built here carry only dl_id and taskName; apps with no record, or with an id
     * that is not positive, are left out.
     */
    public static List<DLRecord> returnAllDownloadRecord() {
        List<DLRecord> recordList = new ArrayList<DLRecord>();
        for (EmbeddedApp app : mAppList) {
            String pkgName = app.pkg();
            if (isInDownloadManagerApp(pkgName)) {
                long downloadId = returnAppDownloadingId(pkgName);
                if (downloadId > 0) {
                    DLRecord tmp = new DLRecord();
                    tmp.dl_id = downloadId;
                    tmp.taskName = pkgName;
                    recordList.add(tmp);
                }
            }

        }
        return recordList;
    }

    /**
     * Every embedded app with a positive recorded id is included, whatever its current
     * DownloadManager status.
     */
    public static List<Long> retriveDownloadingAppDownloadId() {
        List<Long> appDownloadIdArray = new ArrayList<>();
        for (EmbeddedApp app : mAppList) {
            String pkgName = app.pkg();
            long downloadId = returnAppDownloadingId(pkgName);
            if (downloadId > 0) {
                appDownloadIdArray.add(downloadId);
            }
        }

        return appDownloadIdArray;
    }

    private static long returnAppDownloadingId(String taskName) {
        DLRecord downloadRecord = DownloadSupervisor.getRecordByTaskName(taskName);
        long downloadId = -1;
        if (downloadRecord != null) {
            downloadId = downloadRecord.dl_id;
        }
        return downloadId;
    }

    private static boolean isInDownloadManagerApp(String taskName) {
        DLRecord downloadRecord = DownloadSupervisor.getRecordByTaskName(taskName);
        return downloadRecord != null;
    }

    @Deprecated
    public static List<String> returnAppInDownloadManager() {
        final List<String> downloadingList = new ArrayList<String>();
        for (EmbeddedApp app : mAppList) {
            String pkgName = app.pkg();
            if (isInDownloadManagerApp(pkgName)) {
                downloadingList.add(pkgName);
            }
        }
        return downloadingList;
    }

    /**
     * Wi-Fi alone is enough; without it, cellular counts only when the flag allows it. For
     * example, with Wi-Fi off, mobile connected and the flag off, this returns false.
     */
    public static boolean isEnableDownload() {
        boolean netStatus = false;
        final boolean isWifiOk = isWifiConnected();
        final boolean isCellularOk = isCellularConnected();
        final boolean isEnableCellularDownload = isEnableCellularDownload();
        if (!isWifiOk) {
            if (isCellularOk && isEnableCellularDownload) {
                netStatus = true;
            }
        } else {
            // WIFI Ok
            netStatus = true;
        }
        return netStatus;
    }

    public static boolean isEnableCellularDownload() {
        return Constants.ENABLE_CELLULAR;
    }

    public static boolean isNetworkConnected() {
        return isCellularConnected() || isWifiConnected();
    }

    /**
     * Returns false when there is no application instance or no mobile NetworkInfo for this
     * device.
     */
    public static boolean isCellularConnected() {
        boolean connected = false;
        if (LauncherApplication.getInstance() != null) {
            NetworkInfo info = ((ConnectivityManager) LauncherApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                connected = info.isConnected();
            }
        }
        return connected;
    }

    public static boolean isWifiConnected() {
        boolean connected = false;
        if (LauncherApplication.getInstance() != null) {
            NetworkInfo info = ((ConnectivityManager) LauncherApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                connected = info.isConnected();
            }
        }
        return connected;
    }

}
