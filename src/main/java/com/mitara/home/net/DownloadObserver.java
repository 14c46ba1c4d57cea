/*
 * Reacts to any change under the system downloads content URI by re-checking each local download
 * record whose stored status is not successful. For each record it asks DownloadManager for a
 * fresh snapshot. Records DownloadManager no longer knows are deleted from the local table. The
 * others get their stored status rewritten, their launcher cell icon state set, and, for theme
 * downloads, the theme's status and progress updated. After a download finishes or fails, it
 * checks whether any tracked download is still active and, if none is, unregisters itself through
 * NetStatusUtil, which owns the single registered instance.
 */
package com.mitara.home.net;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.os.Handler;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.actions.DownloadEmbeddedApp;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.provider.ThemeDownloadTriggerProvider;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.DownloadView;

import java.util.List;

public class DownloadObserver extends ContentObserver {

    /**
     * The handler only decides where onChange is delivered; NetStatusUtil passes null.
     */
    public DownloadObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        ChangeCellIconViewStatus();
    }


    /**
     * The record list is read once, before the loop, so status writes made during the loop do not
     * change which records this pass visits.
     */
    private void ChangeCellIconViewStatus() {
        List<DLRecord> appInDownloadList = DownloadSupervisor.getUnSuccessDL();
        for (DLRecord record : appInDownloadList) {
            DownloadSupervisor.DownloadStatus downloadStatus = null;
            downloadStatus = DownloadSupervisor.queryDownloadStatus(LauncherApplication.getInstance(),
                                                                    record.dl_id);
            // Null means the id was not positive, DownloadManager returned no row, or the query
            // threw; in each case the stale local row is dropped and its icon is left as is.
            if (downloadStatus == null) {
                DownloadRecordDB.removeRecordById(record.id);
                continue;
            }
            if (LOG.ENABLE_DEBUG) {
                LOG.getInstance(getClass()).info("observer ", " id = " + record.dl_id + " taskName = "
                        + record.taskName + " status = " + record.dl_status);
            }
            handleAppIconStatus(downloadStatus, record);
        }

    }

    private void setViewIconState(String pkgName, DownloadView.DownloadState dowloadState) {
        DownloadEmbeddedApp.setCellDownloadStateByPkgName(pkgName, dowloadState);
    }

    private void handleAppIconStatus(DownloadSupervisor.DownloadStatus downloadStatus, DLRecord record) {
        int status = downloadStatus.status;
        // The status is written to the table before the branches below, so a record that just
        // turned successful is already excluded when hasDownloadingRecord re-reads the
        // unsuccessful list.
        record.dl_status = status;
        updateDLRecoreStatus(record.id, status);
        if (record.type == DownloadSupervisor.THEME_APK_DL) {
            updateThemeStatus(record.taskName, convertStatusToTheme(status));
        }
        int reason = downloadStatus.reason;
        // Paused, successful and failed all reset the icon to NEED_DOWNLOAD; pending and unknown
        // codes change nothing.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:

                setViewIconState(record.taskName, DownloadView.DownloadState.NEED_DOWNLOAD);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:

                setViewIconState(record.taskName, DownloadView.DownloadState.NEED_DOWNLOAD);
                if (!hasDownloadingRecord()) {
                    NetStatusUtil.unregisterDownloadObserver();
                }
                break;
            case DownloadManager.STATUS_FAILED:

                setViewIconState(record.taskName, DownloadView.DownloadState.NEED_DOWNLOAD);
                if (!hasDownloadingRecord()) {
                    NetStatusUtil.unregisterDownloadObserver();
                }
                break;
            case DownloadManager.STATUS_RUNNING:
                // The icon switches to DOWNLOADING only while DownloadManager reports no reason
                // code; progress is still pushed for theme downloads either way.
                if (reason == 0) {
                    setViewIconState(record.taskName, DownloadView.DownloadState.DOWNLOADING);
                }
                if (record.type == DownloadSupervisor.THEME_APK_DL) {
                    sendProgressIntent(record.taskName, downloadStatus);
                }
                break;
            default:
                break;
        }

    }


    /**
     * The where clause matches the local row id (record.id), not the DownloadManager id, and only
     * the dl_status column is changed.
     */
    private void updateDLRecoreStatus(long id, int status) {
        ContentValues cv = new ContentValues(1);
        cv.put("dl_status", status);
        String where = "_id=" + id;
        DownloadRecordDB.update("download_record", cv, where);
    }

    /**
     * Returns true at the first unsuccessful record whose live status is neither successful nor
     * failed. That includes pending, running, paused and -1 (no DownloadManager row), so a
     * vanished download keeps the observer registered.
     */
    private boolean hasDownloadingRecord() {
        final List<DLRecord> dlRecords = DownloadSupervisor.getUnSuccessDL();
        for (DLRecord dr : dlRecords) {
            final int downloadStatus = DownloadSupervisor.queryDownloadStatus(dr.dl_id);
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL
                || downloadStatus == DownloadManager.STATUS_FAILED) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }


    /**
     * For theme downloads the task name is the theme id; progress is a whole percentage from 0 to
     * 100.
     */
    private void sendProgressIntent(String themeId, DownloadSupervisor.DownloadStatus downloadStatus) {
        final Theme theme = ThemeManager.getThemeById(themeId);
        if (theme != null) {
            ThemeDownloadTriggerProvider.updateDownloadProgress(LauncherApplication.getInstance(),
                    ThemeManager.getThemeById(themeId).getPackage(), downloadStatus.downloadProgress());
        }
    }

    /**
     * Only the in-memory Theme object is changed; an unknown theme id is ignored.
     */
    private void updateThemeStatus(final String themeId, final int status) {
        final Theme t = ThemeManager.getThemeById(themeId);
        if (t != null) {
            t.status = status;
        }
    }

    // Maps a DownloadManager status to the theme status codes (101, 103, 104, 105)
    private int convertStatusToTheme(int DownLoadManagerStatus) {
        // Any other code, such as -1, keeps 101, the same value as
        // DownloadSupervisor.STATUS_NOT_INSTALL; for example, STATUS_PAUSED gives 104.
        int ret = 101;
        switch (DownLoadManagerStatus) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                ret = 103;
                break;
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_FAILED:
                ret = 104;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                ret = 105;
                break;
            default:
                break;
        }
        return ret;
    }

}
