/*
 * Describes the key/value table that SettingDB reads and writes: an id, key and value text
 * columns, and three spare text columns. The key column has no uniqueness clause in columnProps,
 * so several rows may share a key; SettingDB's readers then use the first matching row. createSQL
 * builds the statement through generateCreateSQL.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class SETTING extends Table {
    public static final String NAME = "table_settings";
    public static final String _ID = "_id";
    public static final String SETTING_KEY = "key";
    public static final String SETTING_VALUE = "value";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";
    
    /**
     * Type clause per column. Every column except _id is plain TEXT.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(SETTING_KEY, "TEXT");
        columnProps.put(SETTING_VALUE, "TEXT");
        columnProps.put(DATA1, "TEXT");
        columnProps.put(DATA2, "TEXT");
        columnProps.put(DATA3, "TEXT");
    }
    
    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        return new String[]{_ID, SETTING_KEY, SETTING_VALUE, DATA1, DATA2, DATA3};
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if(null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * Upgrades leave the settings table as it is.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {
        
    }

}
