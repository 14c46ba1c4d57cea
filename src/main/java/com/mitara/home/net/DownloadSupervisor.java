/*
 * Wraps the system DownloadManager together with a local download_record table, keeping one local
 * record per task name next to its DownloadManager id. requestDownload registers the shared
 * observer, skips enqueueing when the task already has a record with a positive id, and otherwise
 * enqueues into the public Downloads folder and stores a PENDING record. Status comes in two forms
 * from the same kind of query: a bare int (-1 when unknown) and a DownloadStatus snapshot (null
 * when unknown). cleanDownloadRecord removes a download from both stores and deletes its file.
 * resumeDownload calls DownloadManager's resumeDownload through reflection and re-registers the
 * observer on success.
 */
package com.mitara.home.net;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.actions.DownloadReceiver;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

public class DownloadSupervisor {

    private static final LOG log = LOG.getInstance(DownloadSupervisor.class);

    /**
     * 101 is also the fallback theme status that DownloadObserver.convertStatusToTheme returns.
     */
    public final static int STATUS_NOT_INSTALL = 101;
    public final static int STATUS_LOSE_FILE = 102;

    /**
     * Stored in DLRecord.type; DownloadObserver mirrors status and pushes progress only for
     * THEME_APK_DL records.
     */
    public final static int EMBEDDED_APK_DL = 1;
    public final static int THEME_APK_DL = 2;

    public static DownloadManager getDownloadManager() {
        DownloadManager downloadManager = (DownloadManager) LauncherApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager;
    }

    /**
     * Returns the new DownloadManager id, or -1 when the task already has a record with a positive
     * id or when enqueueing fails. downloadType goes to setAllowedNetworkTypes, so it is a bitmask
     * of DownloadManager.Request NETWORK_* flags. The observer is registered before the duplicate
     * check, even when nothing gets enqueued.
     */
    public static long requestDownload(int type, String taskName, String fileName,
                                       String downloadUrl, int downloadType, String md5) {
        // adding content observer while request download
        NetStatusUtil.registerDownloadObserver();

        long downloadId = -1;
        DLRecord dlRecord = getRecordByTaskName(taskName);
        // An existing record with a positive id stops the request, and -1 is returned instead of
        // that id; a record whose id is zero or less does not block a new enqueue.
        if ((dlRecord != null) && (dlRecord.dl_id > 0)) {
            log.error("DEBUG", "requestDownload return by download id is " + dlRecord.dl_id);
        } else {
            final DownloadManager downloadManager = getDownloadManager();
            try {
                log.error("DEBUG", "requestDownload with url ==> " + downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setAllowedNetworkTypes(downloadType);
                request.setTitle(fileName);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                downloadId = downloadManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A record is written only after a successful enqueue. It starts as PENDING so that
            // getUnSuccessDL and the observer pick it up.
            if (downloadId > 0) {
                DLRecord record = new DLRecord();
                record.type = type;
                record.dl_id = downloadId;
                record.taskName = taskName;
                record.dl_url = downloadUrl;
                record.file = fileName;
                record.dl_status = DownloadManager.STATUS_PENDING;
                if (md5 != null) {
                    record.md5 = md5;
                }
                DownloadRecordDB.addRecord(record);
            }
        }
        return downloadId;
    }

    public static DLRecord getRecordByTaskName(String taskName) {
        final DLRecord record = DownloadRecordDB.getRecordByTaskName(taskName);
        return record;
    }


    /**
     * Returns a DownloadManager STATUS_* code. It returns -1 when the id is not positive, when no
     * row matches, or when the query throws, so -1 never equals any of the constants tested below.
     */
    public static int queryDownloadStatus(long downloadId) {
        int status = -1;
        if (downloadId > 0) {
            final DownloadManager downloadManager = getDownloadManager();
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    status = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return status;
    }

    /**
     * DownloadManager is queried before anything is removed. When it still has the row, the file
     * DownloadReceiver resolves is deleted and the id is removed there.
     */
    public static void cleanDownloadRecord(long downloadId) {
        final DownloadManager downloadManager = getDownloadManager();
        // clean DownloadManager download record
        DownloadStatus status = queryDownloadStatus(LauncherApplication.getInstance(), downloadId);
        if (status != null) {
            File file = null;
            file = DownloadReceiver.getDownloadFile(downloadId);
            if (file != null && file.exists()) {
                file.delete();
            }
            downloadManager.remove(downloadId);
        }
        // clean download record
        final DLRecord record = DownloadRecordDB.getRecordByDL_ID(downloadId);
        if (record != null) {
            // Without a DownloadManager row, removal is still attempted, and the file is looked up
            // by the record's stored name in the public Downloads folder; any error is swallowed
            // so the local row is still deleted.
            if (status == null) {
                try {
                    downloadManager.remove(downloadId);
                    String file = record.file;
                    if (!TextUtils.isEmpty(file)) {
                        final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File toDeleteFile = new File(externalStoragePublicDirectory, file);
                        if (toDeleteFile.exists()) {
                            toDeleteFile.delete();
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            DownloadRecordDB.removeRecordByDL_ID(downloadId);
        }
    }

    /**
     * Same lookup as the int form, but it returns a full snapshot, or null when the context is
     * null, the id is not positive, no row matches, or the query throws.
     */
    public static DownloadStatus queryDownloadStatus(Context context, long downloadId) {
        DownloadStatus status = null;
        if (downloadId > 0 && context != null) {
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final DownloadManager.Query query = new DownloadManager.Query();
            Cursor cursor = null;
            try {
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    status = DownloadStatus.getStatus(downloadId, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    
                }
            }
        }
        return status;
    }

    /**
     * Each of these helpers issues its own query, so two calls in a row may see different states.
     */
    public static boolean isDownloadStatusPending(long downloadId) {
        int status = queryDownloadStatus(downloadId);
        return (status == DownloadManager.STATUS_PENDING);
    }

    public static boolean isDownloadStatusRunning(long downloadId) {
        return queryDownloadStatus(downloadId) == DownloadManager.STATUS_RUNNING;
    }

    public static boolean isDownloadStatusFailed(long downloadId) {
        return queryDownloadStatus(downloadId) == DownloadManager.STATUS_FAILED;
    }

    public static boolean isDownloadStatusPaused(long downloadId) {
        return queryDownloadStatus(downloadId) == DownloadManager.STATUS_PAUSED;
    }

    public static boolean isDownloadStatusSuccessful(long downloadId) {
        return queryDownloadStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL;
    }
    

    /**
     * Builds dl_status!=8, so pending, running, paused and failed records are all listed; only the
     * stored status is checked, not DownloadManager.
     */
    public static List<DLRecord> getUnSuccessDL() {
        String where = "dl_status!=" + DownloadManager.STATUS_SUCCESSFUL;
        return DownloadRecordDB.list(where);
    }

    /**
     * helper function to resume downloads through DownloadManager.resumeDownload(long[]) by reflection
     */
    public static boolean resumeDownload(long[] id) {
         boolean result = true;
         final DownloadManager dm = DownloadSupervisor.getDownloadManager();
         try {
             Class claz = dm.getClass();
             // getMethod finds only public methods; any lookup or invoke failure is caught and
             // reported as false.
             Method method = claz.getMethod("resumeDownload", long[].class);
             method.invoke(dm, new Object[] {id});
             // The observer is registered only after the invoke returns normally.
             NetStatusUtil.registerDownloadObserver();
         } catch (Exception e) {
             e.printStackTrace();
             result = false;
         }
        return result;
    }

    /**
     * helper function to resume a download through DownloadManager.resumeDownload(Long) by reflection,
     * falling back to resumeDownload(long[])
     */
    public static boolean resumeDownload(long id) {
        boolean result = true;
        final DownloadManager dm = DownloadSupervisor.getDownloadManager();
        try {
            Class clz = dm.getClass();
            // This looks up a boxed Long parameter. When that lookup or the call fails, the result
            // of the long[] overload becomes the result.
            Method method = clz.getMethod("resumeDownload", Long.class);
            method.invoke(dm, id);
            NetStatusUtil.registerDownloadObserver();
        } catch (Exception e) {
            if (LOG.ENABLE_DEBUG) {
                log.error("cannot find method resumeDownload()");
            }
            result = DownloadSupervisor.resumeDownload(new long[]{id});
        }
        return result;
    }

    /**
     * Snapshot of one DownloadManager row copied at construction; it does not refresh when the
     * download advances.
     */
    public static class DownloadStatus {
        /*
         * { -1: invalid status, 1: STATUS_PENDING 2: STATUS_RUNNING 4: STATUS_PAUSED 8:
         * STATUS_SUCCESS 16: STATUS_FAILED }
         */
        public long downloadId;
        public String title;
        public String description;
        public String uri;
        public String local_uri;
        public String local_filename;
        public int status = -1;
        public int reason;
        public long total_size;
        public long bytes_so_far;

        /**
         * The cursor must already be on a row. The local filename column is guarded by an index
         * check and a catch, so a missing or unreadable column leaves it null instead of failing
         * the snapshot.
         */
        private DownloadStatus(Cursor cursor) {
            title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
            uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            total_size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            try {
                int id = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                if (id >= 0) {
                    local_filename = cursor.getString(id);
                }
            } catch (Exception e) {
                // ignore
            }
            status = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            bytes_so_far = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        }

        /**
         * The constructor does not read an id column, so the id is set here from the queried
         * value.
         */
        public static DownloadStatus getStatus(long downloadId, Cursor cursor) {
            final DownloadStatus downloadStatus = new DownloadStatus(cursor);
            downloadStatus.downloadId = downloadId;
            return downloadStatus;
        }

        /**
         * Gives a half-up rounded percentage clamped to 0..100, for example 1536 of 4096 bytes is
         * 37.5, which becomes 38. It is 0 while the total size is zero or negative or nothing has
         * arrived yet.
         */
        public int downloadProgress() {
            double currentProportion = 0.0;
            if (total_size > 0) {
                if (bytes_so_far > 0) {
                    currentProportion = (double) (bytes_so_far) / total_size * 100;
                    currentProportion = new BigDecimal(currentProportion).setScale(0,
                            BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (currentProportion < 0.0) {
                        currentProportion = 0.0;
                    } else if (currentProportion > 100.0) {
                        currentProportion = 100.0;
                    }
                }
            }
            return (int) currentProportion;
        }

        /**
         * Writes every field at error level, only when debug logging is enabled.
         */
        public void debug() {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "##### DownloadStatus DEBUG #####");
                log.error("DEBUG", "downloadId     [" + downloadId + "]");
                log.error("DEBUG", "title          [" + title + "]");
                log.error("DEBUG", "description    [" + description + "]");
                log.error("DEBUG", "uri            [" + uri + "]");
                log.error("DEBUG", "total_size     [" + total_size + "]");
                log.error("DEBUG", "local_uri      [" + local_uri + "]");
                log.error("DEBUG", "local_filename [" + local_filename + "]");
                log.error("DEBUG", "status         [" + status + "]");
                log.error("DEBUG", "reason         [" + reason + "]");
                log.error("DEBUG", "bytes_so_far   [" + bytes_so_far + "]");
            }
        }
    }
}
