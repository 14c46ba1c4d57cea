/*
 * Describes the sync configuration table, holding a configuration name, an md5 text and a data
 * blob. createSQL passes getColumns and columnProps to generateCreateSQL, and updateTo performs no
 * migration.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class SyncConfiguration extends Table {
    public static final String NAME = "sync_configuration";
    public static final String _ID = "_id";
    public static final String CONFIG_NAME = "name";
    public static final String MD5 = "md5";
    public static final String DATA = "data";
    
    /**
     * Types _id as well, but getColumns leaves _id out. The list handed to generateCreateSQL
     * therefore holds only name, md5 and data.
     */
    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(CONFIG_NAME, "TEXT");
        columnProps.put(MD5, "TEXT");
        columnProps.put(DATA, "BLOB");
    }
    
    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        return new String[]{CONFIG_NAME, MD5, DATA};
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
