/*
 * Stores and reads launcher layout snapshots in table_backup, keeping one row per backup type.
 * backup calls packData inside a DatabaseProvider transaction task. packData gathers the item and
 * page tables into one JSON object, which backup writes as bytes: it updates the row when
 * checkExist finds the type and inserts one otherwise. getBackupRecord reads a row back into a
 * Record, and rollBack parses that Record's bytes and passes the item table data to ItemDB.unpack.
 */
package com.mitara.launcher.data.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.handler.PageDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupDB {
    private static final LOG log = LOG.getInstance(BackupDB.class);

    public static final String BACKUP_FOR_SORT = "backup_for_sort";

    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String DATA = "data";

    /**
     * JSON key for the snapshot format number; packData always writes 2.
     */
    public static final String VERSION = "version";

    public static final String TABLES = "tables";
    public static final String TABLE = "table";

    public static final String VIEW_MODE = "view_mode";

    public static final String DATA_AREA = "data_area";
    public static final String TABLE_DATA = "table_data";
    public static final String COLUMNS = "columns";
    public static final String COLUMN = "column";

    /**
     * In-memory copy of one table_backup row. data holds the JSON bytes written by backup, and
     * data1 holds the view mode from the data1 column, read back as a string.
     */
    public static class Record {
        public long time;
        public String backUpType;
        public byte[] data;
        public String data1;
    }

    /**
     * Builds {time, version, view_mode, tables: [table_iteminfos, table_pageinfos], data_area:
     * {table name: packed table}}. rollBack looks up each name from the tables array in data_area,
     * so the two must stay in step. Returns null instead of throwing when either pack call yields
     * null or building the JSON fails.
     */
    private static JSONObject packData(long time, int viewMode){
        JSONObject data = new JSONObject();
        try {
            JSONArray tables;
            JSONObject dataArea;
            JSONObject iteminfos;
            JSONObject pageinfos;

            // time
            data.put(TIME, time);

            // version
            data.put(VERSION, 2);

            // view mode
            data.put(VIEW_MODE, viewMode);

            // Tables
            tables = new JSONArray();
            tables.put("table_iteminfos");
            tables.put("table_pageinfos");
            data.put(TABLES, tables);

            // Data Area
            dataArea = new JSONObject();

            // iteminfos
            iteminfos = ItemDB.pack();
            // A null pack is turned into an exception so that the catch below discards the whole
            // snapshot rather than keeping one with a table missing.
            if (iteminfos == null) {
                throw new IllegalArgumentException("backup failed for item table");
            }
            dataArea.put("table_iteminfos", iteminfos);

            // pageinfos
            pageinfos = PageDB.pack();
            if (pageinfos == null) {
                throw new IllegalArgumentException("backup failed for page table");
            }
            dataArea.put("table_pageinfos", pageinfos);

            // put all data area
            data.put(DATA_AREA, dataArea);
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns false for a null or blank type and when packData fails; otherwise returns true after
     * writing. Calling backup("auto", 1) twice leaves a single row for type auto, holding the
     * later snapshot and time.
     */
    public static boolean backup(final String backupType,final int viewMode){
        if (backupType == null || backupType.trim().length() == 0) {
            log.error("DEBUG","backup error by backupType is null");
            return false;
        }
        boolean result;
        result =  new DatabaseProvider.TransactionTask(DatabaseProvider.getInstance().getWritableDatabase()){
            @Override
            public void run() {
                long time;
                JSONObject data;
                String dataString;
                String whereCase;
                boolean exist;
                ContentValues cv;

                // The same timestamp goes into both the JSON and the time column.
                time = System.currentTimeMillis();

                data = packData(time,viewMode);
                if(null == data) {
                    this.result.b = false;
                    log.error("DEBUG",backupType+" error by packData return null");
                } else {
                    //check is exist
                    whereCase = TYPE+"="+DatabaseUtils.sqlEscapeString(backupType);
                    // checkExist returns -1 when its query fails; -1 > 0 is false, so that case
                    // falls through to insert.
                    exist = checkExist(whereCase)>0;

                    dataString = data.toString();
                    // getBytes uses the platform default charset, the same one new String uses in
                    // rollBack.
                    byte[] bytes = dataString.getBytes();
                    cv = new ContentValues();
                    cv.put(TIME, time);
                    cv.put(TYPE,backupType);
                    cv.put(DATA, bytes);
                    // The view mode is also written to the data1 column, which getBackupRecord
                    // returns as Record.data1 without parsing the JSON.
                    cv.put("data1", viewMode);

                    if(exist){
                        db.update("table_backup", cv, TYPE + "=" + DatabaseUtils.sqlEscapeString(backupType), null);
                    } else {
                        db.insert("table_backup", null, cv);
                    }

                    this.result.b = true;
                }
            }
        }.execute().b;

        return result;
    }

    /**
     * Reads only the first row matching type and returns null when no row matches. String.valueOf
     * turns a null type into the text null before it is escaped.
     */
    public static Record getBackupRecord(String type){
        String whereCase;
        Cursor c;
        int columnIndexTime;
        int columnIndexType;
        int columnIndexData;
        int columnIndexData1;
        long time;
        byte[] data;
        Record record = null;
        whereCase=TYPE+"="+DatabaseUtils.sqlEscapeString(String.valueOf(type));

        DatabaseProvider dp = DatabaseProvider.getInstance();
        SQLiteDatabase db = dp.getReadableDatabase();
        c = db.query("table_backup", null, whereCase, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    columnIndexTime = c.getColumnIndex(TIME);
                    columnIndexType = c.getColumnIndex(TYPE);
                    columnIndexData = c.getColumnIndex(DATA);
                    columnIndexData1 = c.getColumnIndex("data1");
                    time = -1L;
                    try {
                        // The time column is read as a string and parsed; if parsing fails, time
                        // stays -1.
                        time = Long.parseLong(c.getString(columnIndexTime));
                    } catch (Exception e) {
                    }
                    data = c.getBlob(columnIndexData);
                    String data1 = c.getString(columnIndexData1);
                    record = new Record();
                    record.time = time;
                    record.data = data;
                    record.data1 = data1;
                    record.backUpType = c.getString(columnIndexType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return record;
    }

    /**
     * Parses record.data as JSON, walks the tables array and looks up each name in data_area. Only
     * table_iteminfos data is passed to ItemDB.unpack. A null record does nothing, and a parse
     * error or a listed table missing from data_area is printed and ends the loop.
     */
    public void rollBack(Record record) {
        if(record != null) {
            String recordString = new String(record.data);
            JSONObject data = null;
            try {
                data = new JSONObject(recordString);
                JSONArray tables;
                JSONObject dataArea;

                // Tables
                tables = data.getJSONArray(TABLES);
                // Data Area
                dataArea = data.getJSONObject(DATA_AREA);

                int length = tables.length();
                for(int i = 0; i < length; i++){
                    String tableName = tables.getString(i);
                    JSONObject tableData = dataArea.getJSONObject(tableName);
                    if(tableName.equals("table_iteminfos")){
                        //unpack iteminfos
                        ItemDB.unpack(tableData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //查看指定backupType是否已经备份过
    public static int checkExist(String whereCase){

        Cursor c = null;
        // size stays -1 when the query throws or returns no cursor, which keeps failure apart from
        // zero matches. The where clause is raw SQL, so callers escape values as backup does.
        int size = -1;

        DatabaseProvider dp = DatabaseProvider.getInstance();
        SQLiteDatabase db = dp.getReadableDatabase();
        try {
            c = db.query("table_backup", new String[]{BaseColumns._ID}, whereCase, null, null, null, null);
            if(c!=null){
                size = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return size;
    }
}
