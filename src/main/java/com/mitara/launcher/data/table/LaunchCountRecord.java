/*
 * Describes the launch count table, holding one package name and an integer count per row besides
 * the id. createSQL builds its CREATE statement from getColumns and columnProps through
 * generateCreateSQL, and updateTo performs no migration.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class LaunchCountRecord extends Table {
    public static final String NAME = "launch_count_record";
    public static final String _ID = "_id";
    public static final String PACKAGE_NAME = "pkg";
    public static final String LAUNCH_COUNT = "count";

    /**
     * Type clause per column, used while generating the CREATE statement.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(PACKAGE_NAME, "TEXT");
        columnProps.put(LAUNCH_COUNT, "INTEGER");
    }

    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        return new String[]{_ID, PACKAGE_NAME, LAUNCH_COUNT};
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if(null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * No upgrade steps for any old version.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {

    }

}
