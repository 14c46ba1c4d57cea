/*
 * Stores and reads app categories on the shared database from DatabaseProvider: a category id per
 * package in app_category, multilingual category and subcategory names in category_id_names_map,
 * and a seeded package lookup in predefined_category. Names arrive as one JSON document, which
 * parseCategoryNames flattens into CategoryInfo rows; updateCategoryNames upserts them, and
 * listCategoryName reads them back with the resource language so getName can pick a label. Writes
 * through insert and update each run in their own TransactionTask, while reads go through query,
 * which returns null instead of throwing on SQL errors. Most methods print and swallow exceptions,
 * returning empty lists, false, null or zero.
 */
package com.mitara.expandservice.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitara.home.R;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryDB {

  private static final LOG log = LOG.getInstance(CategoryDB.class);
  
  /**
   * Key inside a category's JSON object that holds its subcategories rather than a language name;
   * parseCategoryNames splits on it.
   */
  private static final String SUB_CATEGORY_ARR = "son_category";
  
  /**
   * Runs run() inside one SQLite transaction on db and reports the outcome through a Result that
   * subclasses write into.
   */
  public abstract static class TransactionTask {

    protected SQLiteDatabase db;

    public TransactionTask(SQLiteDatabase _db) {
      db = _db;
    }
    
    /**
     * Mutable slot for a task's return value: i for row counts, l for row ids, b as a spare flag.
     */
    public static class Result {
      
      /** Update count */
      public int i;
      
      /** Insert row id */
      public long l;
      
      public boolean b;
      
      public void copyTo(Result result) {
        result.i = i;
        result.l = l;
        result.b = b;
      }
    }
    
    /**
     * Starting values for result and the fallback on failure; stays null with the single-argument
     * constructor.
     */
    public Result defaultResult;
    
    public Result result;

    public TransactionTask(SQLiteDatabase _db, Result result) {
      db = _db;
      defaultResult = result;
    }

    /**
     * The method executed in transaction environment (DON'T CONFUSED WITH
     * Thread)
     */
    public abstract void run();

    /**
     * Execute this task in transaction
     * 
     * @return the last result
     */
    public Result execute() {
      boolean hasException = false;
      db.beginTransaction();
      try {
        // A new Result for each execution, seeded from defaultResult, so a reused task never sees
        // values from its previous run.
        result = new Result();
        if(defaultResult != null) {
          defaultResult.copyTo(result);
        }
        run();
        // Marked successful only after run() returns normally; if run() throws, endTransaction
        // rolls every write back.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        hasException = true;
        e.printStackTrace();
      } finally {
        try {
          db.endTransaction();
        } catch (Exception e) {
          hasException = true;
          result = new Result();
          e.printStackTrace();
        }
      }
      // On any failure the caller gets defaultResult itself, not a copy, or a zeroed Result; for
      // example, a failed insert task built without defaults returns l = 0.
      if(hasException) {
        if(defaultResult != null) {
          result = defaultResult;
        } else {
          result = new Result();
        }
      }
      return result;
    }
  }
  
  /**
   * One category or subcategory with its names in several languages; subCategoryId is null for a
   * top-level category.
   */
  public static class CategoryInfo {

    /**
     * supported language
     */
    public final static String ZH = "zh", TW = "tw", EN = "en", JA = "ja", KO = "ko", RU = "ru";
    
    /**
     * the sub category id
     */
    public String subCategoryId;
    
    /**
     * the parent category id
     */
    public String categoryId;
    
    /**
     * this category's names, there are several language specified
     */
    public String namesString;
    
    /**
     * Language code to display name, filled by setNames; it stays null with the two-argument
     * constructor until setNames runs, so getName needs one of those first.
     */
    public Map<String, String> names;
    
    /**
     * Preferred language code for getName; null means English.
     */
    public String language;

    public CategoryInfo(String _categoryId, String _subCategoryId) {
      categoryId = _categoryId;
      subCategoryId = _subCategoryId;
    }
    
    public CategoryInfo(String _categoryId, String _subCategoryId, String namesStr, String lang){
      categoryId = _categoryId;
      subCategoryId = _subCategoryId;
      language = lang;
      namesString = namesStr;
      setNames(namesString);
    }

    /**
     * set names by a JSON string
     * 
     * @param str
     */
    public void setNames(String str) {
      // Builds a local map and assigns it at the end, so malformed JSON still leaves names set,
      // holding only the pairs read before the error.
      Map<String, String> map = new HashMap<String, String>();
      try {
        JSONObject json = new JSONObject(str);
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
          String key = iter.next();
          String name = json.getString(key);
          if (key == null || name == null) continue;
          map.put(key, name);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      names = map;
    }
    
    /**
     * get actually category's name by specific language
     * @return
     */
    public String getName() {
      // Falls back one step when the exact language is missing: tw and en try zh, and every other
      // language tries en. Example: ja with names {en: Games} gives Games, while en with only {ja:
      // ...} gives null.
      String lang = language;
      if(lang == null) {
        lang = EN;
      }
      String name = names.get(lang);
      if(name == null) {
        if(lang.equals(TW)) {
          name = names.get(ZH);
        } else if(lang.equals(EN)) {
          name = names.get(ZH);
        } else {
          name = names.get(EN);
        }
      }
      return name;
    }
  }
  
  /**
   * check whether table is empty
   * @param tableName
   * @return
   */
  public static boolean isEmpty(String tableName) {
    boolean isEmpty = true;
    Cursor cursor = null;
    try {
      // Queries all rows and counts them; a null cursor from a failed query also counts as empty.
      cursor = query(getDBHelper(), tableName, null, null, null, null);
      if (cursor != null) {
        int count = cursor.getCount();
        if(count > 0) {
          isEmpty = false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try{
        if(cursor != null) cursor.close();
      }catch(Exception e){}
    }
    return isEmpty;
  }
  
  /**
   * True only when the where clause matches at least one row; a failed query leaves count at -1
   * and yields false. where is raw SQL, so callers escape quotes themselves.
   */
  public static boolean checkExist(String tableName, String where) {
    Cursor cursor = null;
    int count = -1;
    try {
      cursor = query(getDBHelper(), tableName, null, where, null, null);
      if (cursor != null) {
        count = cursor.getCount();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return (count > 0);
  }
  
  /**
   * Flattens JSON shaped like {catId: {lang: name, son_category: {subId: {lang: name}}}} into one
   * CategoryInfo per category, followed by its subcategories. Example:
   * {"5":{"en":"Tools","son_category":{"51":{"en":"Clock"}}}} gives (5, null, {"en":"Tools"}) and
   * then (5, 51, {"en":"Clock"}). Only namesString is filled; names stays null.
   */
  public static List<CategoryInfo> parseCategoryNames(byte[] data) {
    List<CategoryInfo> list = new ArrayList<CategoryInfo>();
    try {
      JSONObject categoryObj = new JSONObject(new String(data));
      Iterator<String> categoryIterator = categoryObj.keys();
      while(categoryIterator.hasNext()) {
        String categoryId = categoryIterator.next();
        if(categoryId == null) continue;
        JSONObject categoryNames = categoryObj.getJSONObject(categoryId);
        if(categoryNames == null) continue;
        JSONObject subCategoryObj = null;
        // Collects every key except son_category, so a category's stored names exclude the
        // subcategory block.
        JSONObject namesObj = new JSONObject();
        Iterator<String> namesIterator = categoryNames.keys();
        while(namesIterator.hasNext()) {
          String language = namesIterator.next();
          if(language == null) continue;
          if(language.equals(SUB_CATEGORY_ARR)) {
            subCategoryObj = categoryNames.getJSONObject(SUB_CATEGORY_ARR);
          } else {
            String name = categoryNames.getString(language);
            namesObj.put(language, name);
          }
        }
        CategoryInfo categoryInfo = new CategoryInfo(categoryId, null);
        categoryInfo.namesString = namesObj.toString();
        list.add(categoryInfo);
        if(subCategoryObj != null) {
          Iterator<String> subCategoryIterator = subCategoryObj.keys();
          while(subCategoryIterator.hasNext()) {
            String subCategoryId = subCategoryIterator.next();
            JSONObject subCategoryNames = subCategoryObj.getJSONObject(subCategoryId);
            CategoryInfo sonCategoryInfo = new CategoryInfo(categoryId, subCategoryId);
            sonCategoryInfo.namesString = subCategoryNames.toString();
            list.add(sonCategoryInfo);
          }
        }
      }
    } catch (Exception e) {
      // Any malformed entry discards everything parsed so far, so callers get an empty list rather
      // than a partial one.
      list.clear();
      e.printStackTrace();
    }
    
    return list;
  }
  
  /**
   * List the  category item
   * @param whereCase
   * @return
   */
  public static List<AppCategoryInfo> listAppCategory(String whereCase) {
    List<AppCategoryInfo> list = new ArrayList<AppCategoryInfo>();
    Cursor cursor = null;
    try {
      // whereCase is raw SQL; a null cursor throws on the next line and is caught, returning an
      // empty list.
      cursor = query(getDBHelper(), APP_CATEGORY.NAME, null, whereCase, null, null);
      int cidIndex = cursor.getColumnIndex(APP_CATEGORY.CATEGORY_ID);
      int pkgIndex = cursor.getColumnIndex(APP_CATEGORY.PACKAGE_NAME);
      int syncTimeIndex = cursor.getColumnIndex(APP_CATEGORY.SYNC_TIME);
      if(cursor.moveToFirst()) {
        do {
          String cid = cursor.getString(cidIndex);
          String pkg = cursor.getString(pkgIndex);
          long syncTime = cursor.getLong(syncTimeIndex);
          AppCategoryInfo info = new AppCategoryInfo();
          info.categoryId = cid;
          info.packageName = pkg;
          info.lastSyncTime = syncTime;
          list.add(info);
        } while (cursor.moveToNext());
      }
    } catch(Exception e) {
      e.printStackTrace();
    } finally {
      if(cursor != null) {
        cursor.close();
      }
    }
    
    return list;
  }
  
  /**
   * List the category names item
   * @return
   */
  public static List<CategoryInfo> listCategoryName(Context context) {
    // The language code comes from a string resource, so it follows the resource selection for the
    // device locale.
    String category_language = context.getResources().getString(R.string.category_language);
    List<CategoryInfo> list = new ArrayList<CategoryInfo>();
    // Runs outside the try, but query catches SQL errors itself; a null cursor then fails inside
    // the try and gives an empty list.
    Cursor cursor = query(getDBHelper(), CATEGORY_NAME_MAP.NAME, null, null, null, null);
    try {
      int cidIndex = cursor.getColumnIndex(CATEGORY_NAME_MAP.CATEGORY_ID);
      int subCidIndex = cursor.getColumnIndex(CATEGORY_NAME_MAP.SUB_CATEGORY_ID);
      int namesIndex = cursor.getColumnIndex(CATEGORY_NAME_MAP.CATEGORY_NAMES);
      if(cursor.moveToFirst()) {
        do {
          String cid = cursor.getString(cidIndex);
          String subCid = cursor.getString(subCidIndex);
          String names = cursor.getString(namesIndex);
          CategoryInfo info = new CategoryInfo(cid, subCid, names, category_language);
          list.add(info);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if(cursor != null) cursor.close();
    }
    
    return list;
  }
  
  /**
   * update category names
   * @param categoryList
   * @return
   */
  public static boolean updateCategoryNames(List<CategoryInfo> categoryList) {
    // Each entry is upserted on its own, so a failure on one does not stop the rest.
    if(categoryList == null || categoryList.size() == 0) return false;
    for(CategoryInfo category : categoryList) {
      if(category == null) continue;
      updateCategoryName(category.categoryId, category.subCategoryId, category.namesString);
    }
    return false;
  }
  
  /**
   * update a category name
   * @param categoryId Required
   * @param subCategoryId Optional
   * @param namesJsonString Required
   * @return
   */
  public static boolean updateCategoryName(String categoryId, String subCategoryId, String namesJsonString) {
    // Blank category ids or names are refused before the database is touched.
    if(categoryId == null || categoryId.trim().length() == 0) return false;
    if(namesJsonString == null || namesJsonString.trim().length() == 0) return false;
    boolean sucess = false;
    // check exists
    String where = CATEGORY_NAME_MAP.CATEGORY_ID + "='" + categoryId.replace("'", "''") + "'";
    if(subCategoryId != null) {
      where += " AND " + CATEGORY_NAME_MAP.SUB_CATEGORY_ID + "='" + subCategoryId.replace("'", "''") + "'";
    } else {
      where += " AND " + CATEGORY_NAME_MAP.SUB_CATEGORY_ID + " IS NULL";
    }
    boolean tmp = false;
    try {
      // If the check fails, tmp stays false and the row is inserted.
      tmp = checkExist(CATEGORY_NAME_MAP.NAME, where);
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    try {
      ContentValues values = new ContentValues();
      values.put(CATEGORY_NAME_MAP.CATEGORY_ID, categoryId);
      values.put(CATEGORY_NAME_MAP.CATEGORY_NAMES, namesJsonString);
      // With no subcategory the column is left out, so an inserted row stores NULL and matches the
      // IS NULL lookup above.
      if(subCategoryId != null) {
        values.put(CATEGORY_NAME_MAP.SUB_CATEGORY_ID, subCategoryId);
      }
      DatabaseProvider provider = DatabaseProvider.getInstance();
      // Writes directly, without a TransactionTask, so the update or insert below commits on its
      // own.
      SQLiteDatabase db = provider.getWritableDatabase();
      
      if(tmp) {
        int count = db.update(CATEGORY_NAME_MAP.NAME, values, where, null);
        if(count > 0) {
          sucess = true;
        }
      } else {
        long id = db.insert(CATEGORY_NAME_MAP.NAME, null, values);
        // SQLiteDatabase.insert returns -1 on error, so only a positive row id counts as success.
        if(id > 0) {
          sucess = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sucess;
  }
  
  private static SQLiteOpenHelper getDBHelper() {
    return DatabaseProvider.getInstance().getHelper();
  }
  
  /**
   * Maps package name to category id for every app_category row; if a package has several rows,
   * the last one read wins.
   */
  public static Map<String, String> mapAllAppCategory() {
    Map<String, String> map = new HashMap<String, String>();
    Cursor cursor = query(getDBHelper(), APP_CATEGORY.NAME, null, null, null, null);
    try {
      int pkgIndex = cursor.getColumnIndex(APP_CATEGORY.PACKAGE_NAME);
      int cidIndex = cursor.getColumnIndex(APP_CATEGORY.CATEGORY_ID);
      if(cursor.moveToFirst()) {
        do {
          String pkg = cursor.getString(pkgIndex);
          String cid = cursor.getString(cidIndex);
          map.put(pkg, cid);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if(cursor != null) cursor.close();
    }
    return map;
  }
  
  /**
   * init the predefined category data
   */
  public static void initPredefinedCategoryData(List<ContentValues> dataList) {
    // Each insert runs in its own transaction, so rows written before a failure stay; a null list
    // is caught and inserts nothing.
    try {
      for(ContentValues value : dataList) {
        insert(getDBHelper(), PREDEFINED_CATEGORY.NAME, value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * get predefined category by pkg name
   * @param pkgName
   * @return null if none found 
   */
  public static String getCategoryFromPredefinedData(String pkgName) {
    if(pkgName == null) return null;
    String where = PREDEFINED_CATEGORY.APP_PKG + "='" + pkgName.replace("'", "''") + "'";
    String cid = null;
    Cursor cursor = query(getDBHelper(), PREDEFINED_CATEGORY.NAME, null, where, null, null);
    try {
      int cidIndex = cursor.getColumnIndex(PREDEFINED_CATEGORY.CATEGORY_ID);
      // Only the first matching row is used; no match leaves cid null.
      if(cursor.moveToFirst()) {
        cid = cursor.getString(cidIndex);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if(cursor != null) cursor.close();
    }
    return cid;
  }
  
  /**
   * update or insert a category item
   * @param value
   */
  public static void updateAppCategory(ContentValues value) {
    if(value == null) return;
    String pkg = value.getAsString(APP_CATEGORY.PACKAGE_NAME);
    // String.valueOf turns a missing package into the text null, which is then matched as a
    // literal package name.
    String where = APP_CATEGORY.PACKAGE_NAME + "='" + String.valueOf(pkg).replace("'", "''") + "'";
    // The existence check and the write are separate database calls, not one atomic upsert.
    if(checkExist(APP_CATEGORY.NAME, where)) {
      update(getDBHelper(), APP_CATEGORY.NAME, value, where);
    } else {
      insert(getDBHelper(), APP_CATEGORY.NAME, value);
    }
  }
  
  /**
   * Returns the new row id. db.insert gives -1 on a constraint error, while any exception makes
   * execute return a fresh Result, so the caller sees 0.
   */
  public static long insert(SQLiteOpenHelper helper, final String name, final ContentValues value) {
    final SQLiteDatabase db = helper.getWritableDatabase();
    long rowId = new TransactionTask(db) {

      @Override
      public void run() {
        this.result.l = -1;
        this.result.l = this.db.insert(name, null, value);
      }
      
    }.execute().l;
    return rowId;
  }
  
  /**
   * Returns the number of rows changed by where, which is raw SQL; an exception makes execute
   * return a fresh Result, giving 0.
   */
  public static int update(SQLiteOpenHelper helper, final String name, final ContentValues value, final String where) {
    final SQLiteDatabase db = helper.getWritableDatabase();
    int count = new TransactionTask(db){

      @Override
      public void run() {
        this.result.i = -1;
        this.result.i = this.db.update(name, value, where, null);
      }
      
    }.execute().i;
    return count;
  }
  
  /**
   * Execute a query on the specific table
   * 
   * @param tableName
   *          the target table name
   * @param columns
   *          the query columns
   * @param selection
   *          the query where case,can include the "?"
   * @param selectionArgs
   *          the values map to the "?" if selection has
   * @param sortBy
   *          sort by column name
   * @return the valid cursor or null
   */
  public static Cursor query(SQLiteOpenHelper helper, String tableName, String[] columns,
      String selection, String[] selectionArgs, String sortBy) {
    Cursor cursor = null;
    // Outside the try, so a failure opening the database propagates; only query errors are caught
    // and turned into a null cursor.
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      cursor = db.query(tableName, columns, selection, selectionArgs, null,
          null, sortBy);
    } catch (SQLiteException sqlEx) {
      sqlEx.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    return cursor;
  }
}
