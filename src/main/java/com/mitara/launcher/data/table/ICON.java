/*
 * Describes the icon table: an owner id, colour info text, dark and light icon blobs, and three
 * spare text columns. createSQL builds the CREATE statement from getColumns and columnProps
 * through Table.generateCreateSQL, and updateTo performs no migration.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class ICON extends Table {
    public static final String NAME = "table_icons";
    public static final String _ID = "_id";
    public static final String OWNER_ID = "owner";
    public static final String COLOR_INFO = "color_info";
    public static final String DARK_ICON = "dark_icon";
    public static final String LIGHT_ICON = "light_icon";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";

    /**
     * Type clause for each column name, looked up while generating the CREATE statement.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(OWNER_ID, "INTEGER");
        columnProps.put(COLOR_INFO, "TEXT");
        columnProps.put(DARK_ICON, "BLOB");
        columnProps.put(LIGHT_ICON, "BLOB");
        columnProps.put(DATA1, "TEXT");
        columnProps.put(DATA2, "TEXT");
        columnProps.put(DATA3, "TEXT");
    }

    /**
     * Set to 3 by the no-argument constructor or to the given value. getColumns here does not
     * depend on it, so ICON() and ICON(5) produce the same CREATE statement.
     */
    private int version = 0;
    public ICON() {
        version = 3;
    }
    public ICON(int ver){
        version = ver;
    }

    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        return new String[] { _ID, OWNER_ID, COLOR_INFO, DARK_ICON, LIGHT_ICON, DATA1, DATA2, DATA3 };
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if (null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * Upgrades leave this table as it is.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {
    }

}
