/*
 * Holds one row of the download record table as public fields and builds it from a cursor
 * positioned on that row; DownloadRecordDB calls toDLRecord while iterating its query results.
 * Fields start at -1 or null so that a record built in memory shows which values were never set.
 */
package com.mitara.launcher.data.handler;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.mitara.launcher.LOG;

public class DLRecord extends TableOperator {

    private static final LOG log = LOG.getInstance(DLRecord.class);
    public int id = -1; // _id
    public int type = -1; // type

    public long dl_id = -1;
    public int dl_status = -1;
    public long dl_time = -1;
    public String taskName = null;
    public String dl_url = null;
    public String md5 = null;
    public String file = null;

    /**
     * Reads only the cursor's current row and does not move the cursor. Column indexes are looked
     * up by name, and if any read throws, the whole record is discarded and null is returned,
     * which DownloadRecordDB.list treats as a row to skip.
     */
    public static DLRecord toDLRecord(Cursor cursor) {
        DLRecord record = null;
        try {
            record = new DLRecord();
            int id_index = cursor.getColumnIndex(BaseColumns._ID);
            int type_index = cursor.getColumnIndex("type");
            int dl_id_index = cursor.getColumnIndex("dl_id");
            int dl_status_index = cursor.getColumnIndex("dl_status");
            int dl_time_index = cursor.getColumnIndex("dl_time");
            int task_name_index = cursor.getColumnIndex("task_name");
            int dl_url_index = cursor.getColumnIndex("dl_url");
            int md5_index = cursor.getColumnIndex("md5");
            int file_index = cursor.getColumnIndex("file");

            record.id = cursor.getInt(id_index);
            record.type = cursor.getInt(type_index);
            record.dl_id = cursor.getLong(dl_id_index);
            record.dl_status = cursor.getInt(dl_status_index);
            record.dl_time = cursor.getLong(dl_time_index);
            record.taskName = cursor.getString(task_name_index);
            record.md5 = cursor.getString(md5_index);
            record.dl_url = cursor.getString(dl_url_index);
            record.file = cursor.getString(file_index);

        } catch (Exception e) {
           e.printStackTrace();
           record = null;
        }
        return record;
    }

    /**
     * Writes every field except md5 to the log at error level under the DEBUG tag.
     */
    public void debug() {
        log.error("DEBUG", "##### DLRecord DEBUG #####");
        log.error("DEBUG", "id        [" + id + "]");
        log.error("DEBUG", "type      [" + type + "]");
        log.error("DEBUG", "dl_id     [" + dl_id + "]");
        log.error("DEBUG", "dl_status [" + dl_status + "]");
        log.error("DEBUG", "dl_time   [" + dl_time + "]");
        log.error("DEBUG", "taskName  [" + taskName + "]");
        log.error("DEBUG", "dl_url    [" + dl_url + "]");
        log.error("DEBUG", "file      [" + file + "]");
    }
}
