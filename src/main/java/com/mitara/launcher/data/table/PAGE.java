/*
 * Describes the page table: a page index, a status, a containment value, a page title and three
 * spare text columns. The column list depends on the version given to the constructor, and
 * createSQL passes it with columnProps to generateCreateSQL. updateTo performs no migration.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class PAGE extends Table {
    public static final String NAME = "table_pageinfos";

    public static final String _ID = "_id";

    public static final String PAGE_INDEX = "pageIndex";

    public static final String STATUS = "status";

    public static final String CONTAINMENT = "containment";
    
    public static final String PAGE_TITLE = "pageTitle";

    public static final String DATA1 = "data1";

    public static final String DATA2 = "data2";

    public static final String DATA3 = "data3";

    private static final Map<String, String> columnProps = new HashMap<String, String>();
    static {
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(PAGE_INDEX, "INTEGER");
        columnProps.put(STATUS, "INTEGER");
        columnProps.put(CONTAINMENT, "INTEGER");
        columnProps.put(PAGE_TITLE, "TEXT");
        columnProps.put(DATA1, "TEXT");
        columnProps.put(DATA2, "TEXT");
        columnProps.put(DATA3, "TEXT");
    }

    /**
     * Set to 3 by the no-argument constructor, or to the given value. It decides in getColumns
     * whether any columns are returned.
     */
    private int version = 0;

    public PAGE() {
        version = 3;
    }

    public PAGE(int ver) {
        version = ver;
    }

    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        // Versions up to 3, including the default, return the eight columns. Any larger version
        // returns null, which makes createSQL return null as well, so PAGE(4).createSQL() yields
        // null.
        if (version <= 3) {
            return new String[] { _ID, PAGE_INDEX, STATUS, CONTAINMENT, PAGE_TITLE, DATA1, DATA2, DATA3 };
        } 
        return null;
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if (null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    /**
     * Upgrades leave this table unchanged.
     */
    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {
    }

}
