/*
 * Holds one row of the download_record table as public fields and builds it from a cursor.
 * DownloadRecordDB.list calls toDLRecord on each row, and addRecord reads the fields when
 * inserting.
 */
package com.mitara.launcher.data.dlRecord;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.mitara.launcher.LOG;

public class DLRecord{
    private static final LOG log = LOG.getInstance(DLRecord.class);

    /**
     * Row id from the BaseColumns _ID column; stays -1 until filled from a cursor.
     */
    public int id;
    public int type;
    public long dl_id;
    public int dl_status;
    public long dl_time;
    public String taskName;
    public String dl_url;
    public String md5;
    public String file;

    /**
     * Every field starts at -1 or null, so a field not yet filled from a row reads as one of those
     * values.
     */
    public DLRecord() {
        id = -1;
        type = -1;
        dl_id = -1;
        dl_status = -1;
        dl_time = -1;
        taskName = null;
        dl_url = null;
        md5 = null;
        file = null;
    }

    /**
     * Reads the row the cursor currently points at and does not move it, so the caller must
     * position it first, as list does with moveToFirst and moveToNext. Any exception while reading
     * gives null instead of a half-filled record, and list skips such rows.
     */
    public static DLRecord toDLRecord(Cursor c) {
        DLRecord record;
        int columnIndexId;
        int columnIndexType;
        int columnIndexDlId;
        int columnIndexDlStatus;
        int columnIndexDlTime;
        int columnIndexTaskName;
        int columnIndexDlUrl;
        int columnIndexMd5;
        int columnIndexFile;

        try {
            record = new DLRecord();
            columnIndexId = c.getColumnIndex(BaseColumns._ID);
            columnIndexType = c.getColumnIndex("type");
            columnIndexDlId = c.getColumnIndex("dl_id");
            columnIndexDlStatus = c.getColumnIndex("dl_status");
            columnIndexDlTime = c.getColumnIndex("dl_time");
            columnIndexTaskName = c.getColumnIndex("task_name");
            columnIndexDlUrl = c.getColumnIndex("dl_url");
            columnIndexMd5 = c.getColumnIndex("md5");
            columnIndexFile = c.getColumnIndex("file");

            record.id = c.getInt(columnIndexId);
            record.type = c.getInt(columnIndexType);
            record.dl_id = c.getLong(columnIndexDlId);
            record.dl_status = c.getInt(columnIndexDlStatus);
            record.dl_time = c.getLong(columnIndexDlTime);
            record.taskName = c.getString(columnIndexTaskName);
            record.md5 = c.getString(columnIndexMd5);
            record.dl_url = c.getString(columnIndexDlUrl);
            record.file = c.getString(columnIndexFile);
        } catch (Exception e) {
            e.printStackTrace();
            record = null;
        }

        return record;
    }

    /**
     * Writes the fields, each on its own line, to the error log under the DEBUG tag.
     */
    public void debug(){
        log.error("DEBUG", "##### DLRecord DEBUG #####");
        log.error("DEBUG", "id        ["+id        +"]");
        log.error("DEBUG", "type      ["+type      +"]");
        log.error("DEBUG", "dl_id     ["+dl_id     +"]");
        log.error("DEBUG", "dl_status ["+dl_status +"]");
        log.error("DEBUG", "dl_time   ["+dl_time   +"]");
        log.error("DEBUG", "taskName  ["+taskName  +"]");
        log.error("DEBUG", "dl_url    ["+dl_url    +"]");
        log.error("DEBUG", "file      ["+file      +"]");
    }
}
