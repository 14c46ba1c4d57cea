/*
 * Reads and writes download tracking rows in the download_record table, building where clauses as
 * literal SQL strings and mapping result rows to DLRecord through toDLRecord. addRecord keys rows
 * by task name. The lookup methods return a record only when exactly one row matches, and
 * deletions run inside a DatabaseProvider.TransactionTask on the writable database.
 */
package com.mitara.launcher.data.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordDB extends TableOperator {

    private static final LOG log = LOG.getInstance(DownloadRecordDB.class);

    /**
     * Upserts by task name. An existing row gets only new dl_id and dl_status values, and the
     * method returns -1. A new row gets every field plus the current time as dl_time, and the
     * method returns the value from insert.
     */
    public static long addRecord(DLRecord record) {
        long id = -1L;
        String task_name = record.taskName;
        // quotes are doubled so the task name stays a literal inside the clause
        String whereClause = "task_name=" + "\'" + String.valueOf(task_name).replace("'", "''") + "\'";
        boolean exist = checkExist("download_record", whereClause);
        if (exist) {
            // update old
            ContentValues values = new ContentValues();
            values.put("dl_id", record.dl_id);
            values.put("dl_status", record.dl_status);
            update("download_record", values, whereClause);
        } else {
            // insert new
            ContentValues values = new ContentValues();
            values.put("type", record.type);
            values.put("dl_id", record.dl_id);
            values.put("dl_time", System.currentTimeMillis());
            values.put("task_name", record.taskName);
            values.put("dl_url", record.dl_url);
            values.put("md5", record.md5);
            values.put("file", record.file);
            values.put("dl_status", record.dl_status);
            id = insert("download_record", values);
        }
        return id;
    }

    /**
     * Applies the given where clause to download_record and returns the matching rows as records,
     * skipping rows that toDLRecord could not read; the list is empty, not null, when nothing
     * matches or the query fails.
     */
    public static List<DLRecord> list(String whereClause) {
        List<DLRecord> list  = new ArrayList<DLRecord>();
        Cursor cursor = query("download_record",
                whereClause, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        DLRecord record = DLRecord.toDLRecord(cursor);
                        if (record != null) {
                            list.add(record);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    public static DLRecord getRecordByDL_ID(long dl_id) {
        DLRecord r = null;
        // Non-positive ids are never looked up, and any match count other than exactly one, such
        // as two rows with the same dl_id, yields null.
        if (dl_id > 0) {
            String whereClause = "dl_id" + "=" + dl_id;
            List<DLRecord> list = list(whereClause);
            if (list != null && list.size() == 1) {
                r = list.get(0);
            }
        }
        return r;
    }

    public static DLRecord getRecordByTaskName(String taskName) {
        DLRecord r = null;
        if (taskName != null) {
            String whereClause = "task_name" + "=" + "\'" + taskName.replace("'", "''") + "\'";
            List<DLRecord> list = list(whereClause);
            if (list != null && list.size() == 1) {
                r = list.get(0);
            }
        }
        return r;
    }

    public static void removeRecordById(int id) {
        String whereClause = BaseColumns._ID + "=" + id;
        removeRecord(whereClause);
    }

    public static void removeRecordByDL_ID(long dl_id) {
        String whereClause = "dl_id" + "=" + dl_id;
        removeRecord(whereClause);
    }

    /**
     * The where clause is passed with no bound arguments, so callers must supply a complete
     * condition such as dl_id=42.
     */
    public static void removeRecord(final String whereClause) {
        DatabaseProvider db =  DatabaseProvider.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        new DatabaseProvider.TransactionTask(database) {
            public void run() {
                this.db.delete("download_record", whereClause, null);
            }
        }.execute();
    }

}
