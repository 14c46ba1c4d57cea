/*
 * Declares the predefined_category table, a seeded package-to-category mapping filled by
 * initPredefinedCategoryData and read by getCategoryFromPredefinedData. It gives Table its name,
 * ordered columns and a column-to-type map for generateCreateSQL; updateTo is empty, so upgrades
 * add no steps.
 */
package com.mitara.expandservice.launcher.data;

import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.data.table.Table;

import java.util.HashMap;
import java.util.Map;

public class PREDEFINED_CATEGORY extends Table {
  public static final String NAME = "predefined_category";

  private static final Map<String, String> columnProps = new HashMap<String, String>();

  public static final String ID = "_id";

  public static final String CATEGORY_ID = "category_id";
  
  /**
   * No uniqueness is declared, so a lookup takes the first matching row.
   */
  public static final String APP_PKG = "pkg";

  static {
    columnProps.put(ID, "INTEGER PRIMARY KEY");
    columnProps.put(CATEGORY_ID, "TEXT");
    columnProps.put(APP_PKG, "TEXT");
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
    return new String[] { ID, CATEGORY_ID, APP_PKG };
  }
}
