/*
 * Describes the schema of the themes table: column names, their SQL types keyed by column name,
 * and a version number that decides which columns exist. getColumns returns the nine-column list
 * only for versions up to 3. createSQL passes that list and the shared type map to
 * generateCreateSQL from the parent Table. Any version above 3 gives null columns and so a null
 * create statement.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class THEME extends Table{
    public static final String NAME = "table_themes";

    public static final String _ID = "_id";
    public static final String THEME_ID = "theme_id";    
    public static final String RESOURCE_NAME = "resource_name";    
    public static final String DISPLAY_NAME = "display_name";    
    public static final String MD5 = "md5";
    public static final String DOWNLOAD_URL = "url";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";

    /**
     * One name-to-type map shared by every instance; generateCreateSQL looks up each column's SQL
     * type here, so a new column needs an entry here as well as in getColumns.
     */
    private static final Map<String, String> columnProps;
    static
    {
        columnProps = new HashMap<String,String>();
        columnProps.put(_ID, "INTEGER PRIMARY KEY");
        columnProps.put(THEME_ID, "TEXT");
        columnProps.put(RESOURCE_NAME, "TEXT");
        columnProps.put(DISPLAY_NAME, "TEXT");
        columnProps.put(MD5, "TEXT");
        columnProps.put(DOWNLOAD_URL, "TEXT");
        columnProps.put(DATA1, "TEXT");
        columnProps.put(DATA2, "TEXT");
        columnProps.put(DATA3, "TEXT");
    }
    /**
     * Schema version for this instance; the no-argument constructor uses 3.
     */
    private int version = 0;
    public THEME() {
        this.version = 3;
    }

    public THEME(int version) {
        this.version = version;
    }
    
    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {        
        String[] column = null;
        // Every version at or below 3, including 0 and negative values, gets the same nine columns
        // in this fixed order, with _id first.
        if(this.version <= 3){
            column = new String[9];
            column[0] = _ID;   column[1] = THEME_ID;
            column[2] = RESOURCE_NAME;  column[3] = DISPLAY_NAME;
            column[4] = MD5; column[5] =  DOWNLOAD_URL;
            column[6] = DATA1 ; column[7] = DATA2 ; column[8] = DATA3;
        }
        else	
            column=null;
        
        return column;
    }    

    @Override
    public String createSQL() {
        String[] column = this.getColumns();
        // Null columns (version above 3) mean no create statement, and callers receive null
        // instead of SQL.
        if(column == null)
        	return null;
        return generateCreateSQL(NAME, column, columnProps);
    }
    @Override
    public void updateTo(int version, SQLiteDatabase db) {
    }
}
