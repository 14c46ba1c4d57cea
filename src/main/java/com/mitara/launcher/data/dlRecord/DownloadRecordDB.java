/*
 * Reads and writes the download_record table through DatabaseProvider. Writes run as
 * DatabaseProvider.TransactionTask subclasses: the run body uses the task's db, and execute()
 * hands back a result object. Reads go through query and list, and list turns each row into a
 * DLRecord. The getters narrow list down to one record by dl_id or by task name.
 */
package com.mitara.launcher.data.dlRecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.mitara.launcher.data.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordDB {
    /**
     * Inserts the record's fields and returns the row id from SQLiteDatabase.insert, which is -1
     * when the insert fails. dl_time is set to the current time rather than taken from the record,
     * and id and dl_status are not written.
     */
    public static long addRecord(final DLRecord record) {

        DatabaseProvider.TransactionTask.Result result = new DatabaseProvider.TransactionTask.Result();
        long id = new DatabaseProvider.TransactionTask(DatabaseProvider.getInstance().getWritableDatabase(), result) {
            @Override
            public void run() {
                ContentValues cv;

                cv = new ContentValues();

                // type
                cv.put("type", record.type);

                // dl_id
                cv.put("dl_id", record.dl_id);

                // dl_time
                cv.put("dl_time", System.currentTimeMillis());

                // taskName
                cv.put("task_name", record.taskName);

                // md5
                cv.put("md5", record.md5);

                // dl_url
                cv.put("dl_url", record.dl_url);

                // file
                cv.put("file", record.file);

                long ret = db.insert("download_record", null, cv);
                this.result.l = ret;
            }
        }.execute().l;

        return id;
    }

    public static void updateRecord(final ContentValues cv) {
    }

    public static void removeRecordById(int id) {
        String where = BaseColumns._ID + "=" + id;
        removeRecord(where);
    }

    public static void removeRecordByDL_ID(long dl_id) {
        String where = "dl_id" + "=" + dl_id;
        removeRecord(where);
    }

    /**
     * whereCause goes to delete as raw SQL, so callers must escape any text in it. A null clause
     * deletes every row.
     */
    public static void removeRecord(final String whereCause) {
        new DatabaseProvider.TransactionTask(DatabaseProvider.getInstance().getWritableDatabase()) {
            @Override
            public void run() {
                db.delete("download_record", whereCause, null);
            }
        }.execute();
    }

    private static Cursor query(String where, String[] columns) {
        Cursor cursor;

        DatabaseProvider dp = DatabaseProvider.getInstance();
        cursor = dp.query("download_record", columns, where, null, null);

        return cursor;
    }

    /**
     * Always returns a list, which is empty when nothing matches or the query fails. The cursor is
     * closed whenever one was opened.
     */
    public static List<DLRecord> list(String whereCause) {
        List<DLRecord> records;
        Cursor c;

        records = new ArrayList<DLRecord>();
        c = query(whereCause, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        DLRecord record = DLRecord.toDLRecord(c);
                        if(record != null){
                            records.add(record);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return records;
    }

    /**
     * Returns a record only when exactly one row has this dl_id. Zero matches, two or more
     * matches, or a dl_id of 0 or below all give null.
     */
    public static DLRecord getRecordByDL_ID(long dl_id){
        DLRecord record = null;
        if(dl_id > 0){
            String whereCause = "dl_id" + "=" + dl_id;
            List<DLRecord> records = DownloadRecordDB.list(whereCause);
            if(records != null && records.size() == 1){
                record = records.get(0);
            }
        }
        return record;
    }

    public static DLRecord getRecordByTaskName(String taskName) {
        DLRecord record = null;

        if(taskName != null && taskName.trim().length() != 0){
            // sqlEscapeString quotes the name and doubles its quotes, so it's becomes 'it''s' in
            // the clause. A null or blank name skips the query and returns null.
            String whereCause = "task_name" + "=" + DatabaseUtils.sqlEscapeString(taskName);
            List<DLRecord> records = DownloadRecordDB.list(whereCause);
            if(records != null && records.size() == 1){
                record = records.get(0);
            }
        }

        return record;
    }
}
