/*
 * Handles a tap on an embedded app entry by deciding whether its download is in progress, can be
 * resumed, can be installed, or must start over. It finds the EmbeddedApp for the item's package,
 * reads any DLRecord through DownloadSupervisor, and asks the platform DownloadManager for that
 * download's status. Depending on the status it shows a toast, resumes the download, hands the
 * file to DownloadReceiver.handleInstall, or clears the record. A new download goes through a
 * confirm dialog whose OK button posts a GET_APP_DL_INFO task to NetworkHandler; without usable
 * network a notice dialog appears instead. The two static dialog fields are shared state that
 * block overlapping dialogs, and cell state updates are queued through an Event.
 */
package com.mitara.launcher.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.apps.EmbeddedApp;
import com.mitara.home.net.DownloadSupervisor;
import com.mitara.home.net.NetStatusUtil;
import com.mitara.home.net.NetworkHandler;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DownloadView;
import com.mitara.smengine.Event;

import java.util.ArrayList;
import java.util.List;

public class DownloadEmbeddedApp {

    private static final LOG log = LOG.getInstance(DownloadEmbeddedApp.class);

    /**
     * Non-null only while the confirm dialog is open; every button, cancel and dismiss listener
     * sets it back to null, and showConfirmDialog returns early while it is set, so a second tap
     * cannot stack another confirm dialog.
     */
    public static AlertDialog mConfirmDialog = null;
    /**
     * Same guard for the network notice dialog; while it is set, showConfirmDialog refuses to
     * open, and showNetworkIsClosedDialog dismisses it instead of building a new one.
     */
    private static Dialog mNetworkIsCloseNoticeDialog = null;

    /**
     * Entry point for a tap on an embedded app cell. It returns silently (after logging) for a
     * null item or a package that SystemPreInstallApps does not know. The confirm dialog is
     * reached only when no usable download id exists or when the status switch sets needDownload.
     */
    public static void handle(ItemInfo itemInfo, Activity activity) {
        if (itemInfo == null) {
            log.error("DEBUG", "DownloadEmbeddedApp handle return by itemInfo is null");
            return;
        }
        String pkg = itemInfo.packageName;
        EmbeddedApp app = SystemPreInstallApps.getEmbeddedApp(pkg);
        if (app == null) {
            log.error("DEBUG", "no embedded app is matched. app [" + itemInfo.id() + "]");
            return;
        }
        boolean needDownload = false;
        DLRecord record = DownloadSupervisor.getRecordByTaskName(app.taskName());
        // The -1 sentinel keeps the status switch from running when there is no record; only
        // positive ids are treated as real DownloadManager downloads.
        long downloadId = -1;
        if (record != null) {
            downloadId = record.dl_id;
        }
        if (downloadId > 0) {
            DownloadView.DownloadState dlViewStatus = null;
            // The status is one of the DownloadManager STATUS_* constants; anything else falls to
            // the default branch and is treated like a failure.
            int status = DownloadSupervisor.queryDownloadStatus(downloadId);
            log.error("DEBUG", "downloadId ==> " + downloadId + ", status " + status);
            switch (status) {
                // While running or pending, the method only shows a toast. needDownload stays
                // false and dlViewStatus stays null, so no cell state changes and the method
                // returns at the needDownload check.
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PENDING:
                    log.error("DEBUG", "downloading for " + app.appId());
                    LauncherApplication ctx = LauncherApplication.getInstance();
                    String appName = app.name(ctx);
                    String msg = Launcher.getInstance().getString(R.string.download_embedded_app_downlading);
                    msg = String.format(msg, appName);
                    Toast toast = Toast.makeText(Launcher.getInstance(), msg, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case DownloadManager.STATUS_PAUSED:
                    // A successful resume leaves dlViewStatus null and needDownload false, so the
                    // method ends without touching the cells. If the resume fails, the record is
                    // dropped so a fresh download can be requested.
                    if (DownloadSupervisor.resumeDownload(downloadId)) {
                        // do not download again
                    } else {
                        log.error("DEBUG", "download status STATUS_PAUSED, resumed failed, downloadId [" + downloadId + "]");
                        DownloadSupervisor.cleanDownloadRecord(downloadId);
                        needDownload = true;
                        dlViewStatus = DownloadView.DownloadState.NEED_DOWNLOAD;
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // If the finished file is still on disk, the installer is launched and no new
                    // download starts. If the file is gone, the stale record is removed and the
                    // app is downloaded again. In both cases the cells go back to NEED_DOWNLOAD.
                    if (DownloadReceiver.downloadFileExist(downloadId)) {
                        // do not download again
                        DownloadReceiver.handleInstall(downloadId);
                    } else {
                        DownloadSupervisor.cleanDownloadRecord(downloadId);
                        needDownload = true;
                    }
                    dlViewStatus = DownloadView.DownloadState.NEED_DOWNLOAD;
                    break;
                case DownloadManager.STATUS_FAILED:
                    DownloadSupervisor.cleanDownloadRecord(downloadId);
                    needDownload = true;
                    dlViewStatus = DownloadView.DownloadState.NEED_DOWNLOAD;
                    break;
                // An unrecognised status is handled like STATUS_FAILED: the record is cleared and
                // a new download is offered.
                default:
                    log.error("DEBUG", "unknown download status [" + status + "]");
                    DownloadSupervisor.cleanDownloadRecord(downloadId);
                    dlViewStatus = DownloadView.DownloadState.NEED_DOWNLOAD;
                    needDownload = true;
                    break;
            }
            // A null state is ignored inside setCellDownloadStateByPkgName, so the running,
            // pending and resumed cases leave the cells untouched.
            setCellDownloadStateByPkgName(pkg, dlViewStatus);
            if (!needDownload) {
                log.error("DEBUG", "needDownload false");
                return;
            }
        }
        // Reached when there is no record, when the record id is not positive, or when a branch
        // above set needDownload.
        showConfirmDialog(app, activity);
    }

    /**
     * Updates every cell showing the package to the given download state. The update is wrapped in
     * an Event and sent rather than applied inline. A null state skips everything.
     */
    public static void setCellDownloadStateByPkgName(final String pkgName, final DownloadView.DownloadState cellViewState) {
        // set cells download state
        if (cellViewState != null) {
            new Event(100) {
                @Override
                public void run() {
                    List<Cell> cells = Utils.getCellsByPkg(pkgName);
                    if (cells != null) {
                        for (Cell cell : cells) {
                            if (cell != null) {
                                cell.setDownloadState(cellViewState);
                            }
                        }
                        // Empties the list returned by Utils.getCellsByPkg once each non-null cell
                        // has been updated.
                        cells.clear();
                    }
                }
            }.send(0.0F);
        }
    }

    /**
     * Acts as a toggle. If the notice is already showing, this call only dismisses it, and the
     * dismiss listener then clears the field, so the next call builds and shows a fresh dialog.
     */
    private static void showNetworkIsClosedDialog(Activity activity) {
        if (mNetworkIsCloseNoticeDialog != null) {
            log.error("A140", "mNetworkIsCloseNoticeDialog is not null");
            mNetworkIsCloseNoticeDialog.dismiss();
        } else {
            ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault);
            mNetworkIsCloseNoticeDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.net_is_not_available)
                    .setMessage(R.string.can_not_download_theme_by_net)
                    .setPositiveButton(R.string.download_with_cellular_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mNetworkIsCloseNoticeDialog = null;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mNetworkIsCloseNoticeDialog = null;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mNetworkIsCloseNoticeDialog = null;
                        }
                    })
                    .create();
            mNetworkIsCloseNoticeDialog.show();
        }
    }

    /**
     * Opens nothing while either dialog is already up, which keeps one confirm-or-notice flow at a
     * time.
     */
    private static void showConfirmDialog(final EmbeddedApp app, Activity activity) {
        if (mNetworkIsCloseNoticeDialog != null) {
            log.error("DEBUG", "mNetworkIsCloseNoticeDialog is not null, so return");
            return;
        }
        if (mConfirmDialog != null) {
            log.error("DEBUG", "mConfirmDialog is not null, so return");
            return;
        }
        // Wi-Fi alone is enough. Without Wi-Fi, both a connection and the cellular-download
        // setting are required. Example: Wi-Fi off, mobile data on, cellular download disabled
        // gives false, so the notice dialog shows instead of the confirm.
        boolean netStatus = false;
        boolean isWifiOk = NetStatusUtil.isWifiConnected();
        if(!isWifiOk){
            netStatus = NetStatusUtil.isNetworkConnected() && NetStatusUtil.isEnableCellularDownload();
        }else{
            netStatus = true;
        }
        if (!netStatus) {
            log.error("DEBUG", "MSG_REQUEST_DOWNLOAD_THEME return by ENABLE_CELLULAR [" + Constants.ENABLE_CELLULAR + "], netStatus [" + netStatus + "]");
            showNetworkIsClosedDialog(activity);
        } else {
            final EmbeddedApp downloadApp = app;
            Launcher context = Launcher.getInstance();
            String showMsg = context.getString(R.string.confirm_download_app_msg);
            String appName = app.name(context);
            showMsg = String.format(showMsg, appName);
            ContextThemeWrapper context2 = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light);
            mConfirmDialog = new AlertDialog.Builder(context2)
                    .setMessage(showMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task carries the EmbeddedApp as its only parameter. Download
                            // info is fetched by NetworkHandler, not here, and the field is
                            // cleared so the dialog can be shown again later.
                            List params = new ArrayList<Object>();
                            params.add(downloadApp);
                            NetworkHandler.Task task = new NetworkHandler.Task();
                            task.act = NetworkHandler.Action.GET_APP_DL_INFO;
                            task.params = params;
                            NetworkHandler.postTask(task);
                            mConfirmDialog = null;
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mConfirmDialog = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mConfirmDialog = null;
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mConfirmDialog = null;
                        }
                    })
                    .create();
            mConfirmDialog.show();
        }
    }

    /**
     * Returns true only when the package maps to an embedded app, its record holds a positive id,
     * and DownloadManager reports STATUS_RUNNING or STATUS_PENDING. An unknown package, a missing
     * record or any other status gives false.
     */
    public static boolean isAppDowloading(String pkg) {
        boolean isDownloading = false;
        EmbeddedApp app = SystemPreInstallApps.getEmbeddedApp(pkg);
        if (app == null) {
            log.error("DEBUG", "no embedded app is matched. app [" + pkg + "]");
            return false;
        }
        DLRecord record = DownloadSupervisor.getRecordByTaskName(app.taskName());
        long downloadId = -1;
        if (record != null) {
            downloadId = record.dl_id;
        }
        if (downloadId > 0) {
            int status = DownloadSupervisor.queryDownloadStatus(downloadId);
            if (DownloadManager.STATUS_RUNNING == status || DownloadManager.STATUS_PENDING == status) {
                isDownloading = true;
            }
        }
        return isDownloading;
    }
}
