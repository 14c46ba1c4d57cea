/*
 * Describes the backup table's schema: its name, its column names and an SQL type for each column.
 * createSQL passes the column order from getColumns and the types from columnProps to
 * Table.generateCreateSQL. updateTo is empty, so database upgrades leave this table unchanged.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class BACKUP extends Table {
    public static final String NAME = "table_backup";
    public static final String _ID = "_id";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String DATA = "data";//BLOB
    public static final String DATA1 = "data1";//TEXT
    public static final String DATA2 = "data2";//TEXT
    public static final String DATA3 = "data3";//TEXT
    
    /**
     * Maps each column name to its type clause. Column order comes from getColumns, so the
     * HashMap's ordering does not matter.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(TIME, "TEXT");
        columnProps.put(TYPE, "TEXT");
        columnProps.put(DATA, "BLOB");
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
        return new String[]{_ID, TIME, TYPE, DATA, DATA1, DATA2, DATA3};
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if(null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * No upgrade steps for this table at any old version.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {
        
    }

}
