/*
 * Declares the app_category table, which records a category id and last sync time per package. It
 * gives Table its name, an ordered column list and a column-to-SQL-type map that createSQL passes
 * to generateCreateSQL. updateTo is empty, so upgrades add no steps for this table.
 */
package com.mitara.expandservice.launcher.data;

import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.data.table.Table;

import java.util.HashMap;
import java.util.Map;

public class APP_CATEGORY extends Table {

  public static final String NAME = "app_category";

  private static final Map<String, String> columnProps = new HashMap<String, String>();

  public static final String ID = "_id";

  public static final String PACKAGE_NAME = "pkg";

  public static final String CATEGORY_ID = "category_id";

  public static final String SYNC_TIME = "sync_time";

  static {
    columnProps.put(ID, "INTEGER PRIMARY KEY");
    columnProps.put(PACKAGE_NAME, "TEXT");
    columnProps.put(CATEGORY_ID, "TEXT");
    // A LONG declared type gets numeric affinity in SQLite, so sync times read back intact through
    // getLong.
    columnProps.put(SYNC_TIME, "LONG");
  }

  @Override
  public String tableName() {
    return NAME;
  }

  @Override
  public String createSQL() {
    String[] colNames = getColumns();
    if (colNames == null) return null;
    
    return generateCreateSQL(NAME, colNames, columnProps);
  }

  @Override
  public void updateTo(int version, SQLiteDatabase db) {
  }
  
  @Override
  public String[] getColumns() {
    return new String[] { ID, PACKAGE_NAME, CATEGORY_ID, SYNC_TIME };
  }
}
