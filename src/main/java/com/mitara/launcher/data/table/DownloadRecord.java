/*
 * Describes the download record table: the id, a type, the download id, status and time, a task
 * name, the URL, an md5 text and a file path. getColumns fixes the column order, columnProps gives
 * each column's type, and createSQL combines them through Table.generateCreateSQL. updateTo does
 * nothing.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DownloadRecord extends Table {
    public static final String NAME = "download_record";
    public static final String _ID = "_id";
    public static final String TYPE = "type";
    public static final String DL_ID = "dl_id";
    public static final String DL_STATUS = "dl_status";
    public static final String DL_TIME = "dl_time";
    public static final String TASK_NAME = "task_name";
    public static final String DL_URL = "dl_url";
    public static final String MD5 = "md5";
    public static final String FILE = "file";
    
    /**
     * Under SQLite's type-affinity rules, the "LONG" type name matches none of the integer, text,
     * blob or real patterns and so gets NUMERIC affinity. Whole numbers stored in dl_id and
     * dl_time are therefore still kept as integers.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(TYPE, "INTEGER");
        columnProps.put(DL_ID, "LONG");
        columnProps.put(DL_STATUS, "INTEGER");
        columnProps.put(DL_TIME, "LONG");
        columnProps.put(TASK_NAME, "TEXT");
        columnProps.put(DL_URL, "TEXT");
        columnProps.put(MD5, "TEXT");
        columnProps.put(FILE, "TEXT");
    }
    
    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        // This order is the column order handed to generateCreateSQL.
        return new String[]{_ID, TYPE, DL_ID, DL_STATUS,
                DL_TIME, TASK_NAME, DL_URL, MD5, FILE};
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if(null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * No upgrade steps are defined for any old version.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {
        
    }

}
