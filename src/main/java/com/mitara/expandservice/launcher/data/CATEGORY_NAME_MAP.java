/*
 * Declares the category_id_names_map table, with one row per category or subcategory holding its
 * names as a JSON string. It gives Table its name, ordered columns and a column-to-type map for
 * generateCreateSQL, and updateTo adds no upgrade steps.
 */
package com.mitara.expandservice.launcher.data;

import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.data.table.Table;

import java.util.HashMap;
import java.util.Map;

public class CATEGORY_NAME_MAP extends Table {

  public static final String NAME = "category_id_names_map";

  private static final Map<String, String> columnProps = new HashMap<String, String>();

  public static final String ID = "_id";

  public static final String CATEGORY_ID = "category_id";
  
  /**
   * NULL for a top-level category; updateCategoryName matches such rows with IS NULL rather than
   * an equality test.
   */
  public static final String SUB_CATEGORY_ID = "sub_category_id";

  /**
   * JSON object of language code to display name, parsed back into a map by CategoryInfo.setNames.
   */
  public static final String CATEGORY_NAMES = "category_names";

  static {
    columnProps.put(ID, "INTEGER PRIMARY KEY");
    columnProps.put(CATEGORY_ID, "TEXT");
    columnProps.put(SUB_CATEGORY_ID, "TEXT");
    columnProps.put(CATEGORY_NAMES, "TEXT");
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
    return new String[] { ID, CATEGORY_ID, SUB_CATEGORY_ID, CATEGORY_NAMES };
  }
}
