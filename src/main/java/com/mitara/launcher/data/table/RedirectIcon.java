/*
 * Describes the redirect icon table: an owner id, package and component names, a
 * use_improved_app_icon flag kept as text, a last update time, an md5, an icon blob and three
 * spare text columns. createSQL combines the order from getColumns with the types from columnProps
 * through generateCreateSQL. updateTo is empty.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class RedirectIcon extends Table {
    public static final String NAME = "redirect_icons";
    /**
     * Although declared first, this column is placed fifth, after componentName, because the
     * column order comes from getColumns.
     */
    public static final String USE_IMPROVED_APP_ICON = "use_improved_app_icon";
    public static final String _ID = "_id";
    public static final String OWNER_ID = "owner_id";
    public static final String PACKAGE_NAME = "packageName";
    public static final String COMPONENT_NAME = "componentName";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String MD5 = "md5";
    public static final String ICON = "icon";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";

    /**
     * Type for each column name. The flag and the update time are both stored as TEXT.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(OWNER_ID, "INTEGER");
        columnProps.put(PACKAGE_NAME, "TEXT");
        columnProps.put(COMPONENT_NAME, "TEXT");
        columnProps.put(USE_IMPROVED_APP_ICON, "TEXT");
        columnProps.put(LAST_UPDATE_TIME, "TEXT");
        columnProps.put(MD5, "TEXT");
        columnProps.put(ICON, "BLOB");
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
        // Eleven columns in the order used for the CREATE statement.
        return new String[] { _ID, OWNER_ID, PACKAGE_NAME, COMPONENT_NAME, USE_IMPROVED_APP_ICON, LAST_UPDATE_TIME, MD5, ICON, DATA1, DATA2, DATA3 };
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if (null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * No migration for any old version.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {

    }

}
