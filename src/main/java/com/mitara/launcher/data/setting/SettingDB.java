/*
 * Stores launcher settings as key/value text rows in the SETTING table, always reaching the
 * database through the shared DatabaseProvider singleton. The typed setters turn ints, longs and
 * booleans into text and pass them to setString, which updates the rows already holding the key or
 * inserts a new row. The typed readers query the value column by key and fall back to the caller's
 * default when nothing usable is found. isLauncherSettingExist reports whether the table has any
 * rows and rebuilds the table if the query fails. initLauncherSetting replaces the whole table
 * inside a transaction task.
 */
package com.mitara.launcher.data.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DBHelper;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.table.SETTING;

import java.util.List;

public class SettingDB {
    private static final LOG log = LOG.getInstance(SettingDB.class);

    /**
     * Returns true only when a plain query over the settings table yields at least one row. If the
     * query throws, for example because the table cannot be read, the error is logged and a
     * TransactionTask on the writable database runs the table's createSQL statement. Its result
     * sets i to -1, and count takes the i of what execute() returns. A failure inside that task is
     * only printed.
     */
    public static boolean isLauncherSettingExist(){
        // Starting at -1 makes any path that never reaches getCount end in false.
        int count = -1;
        DatabaseProvider provider = DatabaseProvider.getInstance();
        try{
            String sql = SETTING.NAME;
            Cursor cursor = provider.getReadableDB().query(sql, null, null, null, null, null, null);
            if(null != cursor){
                count = cursor.getCount();
                cursor.close();
            }
        }catch(Exception e){
            log.error(e.getMessage());
            try {
                final SQLiteDatabase db = provider.getWritableDatabase();
                count = new DatabaseProvider.TransactionTask(db){
                    @Override
                    public void run() {
                        String sql = DBHelper.dropTableSql(SETTING.NAME);
                        SETTING table = new SETTING();
                        sql = table.createSQL();
                        db.execSQL(sql);
                        result.i = -1;
                    }
                }.execute().i;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            
        }
        // An empty table (0) and the failure path (-1) both give false.
        return count > 0 ? true : false;
    }
    
    /**
     * Replaces every setting row with the given values in one TransactionTask on the writable
     * database. It deletes all rows first, then inserts each ContentValues in list order, logging
     * each one. A null or empty list returns before the delete, so the existing settings survive.
     */
    public static void initLauncherSetting(final List<ContentValues> values){
    	if (null == values || values.size() == 0) {
			return;
		}
        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();
        new DatabaseProvider.TransactionTask(db){
            @Override
            public void run() {
                db.delete(SETTING.NAME, null, null);
                for(ContentValues v : values){
                    log.error("A140", "insert data ==> "+v);
                    db.insert(SETTING.NAME, null, v);
                }
            }
        }.execute();
    }
    
    /**
     * Logs every key/value pair of the settings table under the "A140" tag, bracketed by begin and
     * end lines. Any exception while reading is swallowed, so the end line is still logged.
     */
    private static void dumpSettingTable() {
        log.error("A140", "dumpSettingTable begin !");
        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getReadableDB();
        try {
            String sql = SETTING.NAME;
            Cursor cursor = db.query(sql, null, null, null, null, null, null);
            if (null != cursor) {
                int indexKey = cursor.getColumnIndex(SETTING.SETTING_KEY);
                int indexValue = cursor.getColumnIndex(SETTING.SETTING_VALUE);
                if(cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(indexKey);
                        String value = cursor.getString(indexValue);
                        log.error("A140", key + " ==> " + value);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch(Exception e) {
        }
        log.error("A140", "dumpSettingTable end !");
    }

    /**
     * Finds the rows whose key column equals key and returns the first value that parses as an
     * int. Rows whose text does not parse are skipped with a printed stack trace. For example,
     * rows "abc" then "12" give 12. With no matching or parseable row, def comes back unchanged.
     * String.valueOf turns a null key into the text "null".
     */
    public static int readInt(String key, int def){
        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getReadableDB();
        String where = SETTING.SETTING_KEY + "=?";
        String[] whereArgs = new String[]{String.valueOf(key)};
        String sql = SETTING.NAME;
        String cols[] = new String[]{SETTING.SETTING_VALUE};
        Cursor cursor = db.query(sql, cols, where, whereArgs, null, null, null);
        if (null != cursor) {
            try{
                if(cursor.moveToFirst()){
                    // take the first row whose value parses as an int
                    do {
                        String str = cursor.getString(cursor.getColumnIndex(SETTING.SETTING_VALUE));
                        try
                        {
                            def = Integer.parseInt(str);
                            break;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finally{
                // The cursor is closed even when reading a row throws.
                cursor.close();
            }
        }
        return def;
    }

    /**
     * Stores the decimal text, for example 42 becomes "42", which readInt parses back.
     */
    public static void setInt(String key, int value){
        String v = value+"";
        setString(key, v );
    }


    /**
     * Returns the value of the first row whose key matches, or def when no row matches. Because
     * setString never writes null, a value written as blank comes back as "" rather than def.
     */
    public static String readString(String key, String def) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getReadableDB();
        String where = SETTING.SETTING_KEY +"=?";
        String[] whereArgs = new String[]{String.valueOf(key)};
        String sql = SETTING.NAME;
        String cols[] = new String[]{SETTING.SETTING_VALUE};
        Cursor cursor = db.query(sql, cols, where, whereArgs, null, null, null);
        if (null != cursor) {
            try{
                if(cursor.moveToFirst()){
                    def = cursor.getString(cursor.getColumnIndex(SETTING.SETTING_VALUE));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finally{
                cursor.close();
            }
        }
        return def;
    }
    /**
     * Null or blank keys are ignored. The key is not trimmed, so " a" and "a" are different
     * settings. The method checks for an existing row with a query and then either updates or
     * inserts.
     */
    public static void setString(String key, String value){
        if(null == key || key.trim().length()==0) return;
        // A null or all-space value is stored as "". Any other value is kept exactly, including
        // surrounding spaces.
        String str = "";
        if(null != value && value.trim().length()>0){
            str = value;
        }

        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();
        String where = SETTING.SETTING_KEY +"=?";
        String[] whereArgs = new String[]{key};
        boolean update = false;
        String sql = SETTING.NAME;
        String cols[] = new String[]{SETTING.SETTING_VALUE};
        Cursor cursor = db.query(sql, cols, where, whereArgs, null, null, null);
        if (null != cursor) {
            try{
                // An update happens when at least one row has the key, and it changes every such
                // row. With no row, a new row is inserted.
                if(cursor.moveToFirst()){
                    update = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finally{
                cursor.close();
            }
        }

        if(update){
            ContentValues cv = new ContentValues();
            cv.put(SETTING.SETTING_VALUE, str);
            db.update(SETTING.NAME, cv, where, whereArgs);
        }else{
            ContentValues cv = new ContentValues();
            cv.put(SETTING.SETTING_KEY, key);
            cv.put(SETTING.SETTING_VALUE, str);
            db.insert(SETTING.NAME,null, cv);
        }


    }

    /**
     * A missing key or an empty value returns def. Otherwise the result is true only when the text
     * equals "true" ignoring case, so "TRUE" gives true and "1" or "yes" give false.
     */
    public static boolean readBool(String name, boolean def){
        boolean bool = def;
        String str = readString(name,"");
        if(null != str && !"".equals(str)){
            bool = str.toLowerCase().equals("true");
        }
        return bool;
    }
    /**
     * Writes "true" or "false", the two texts readBool tells apart.
     */
    public static void setBool(String key, boolean value){
        String v = "false";
        if(value){
            v = "true";
        }
        setString(key, v);
    }

    /**
     * A missing key reads as "", which fails to parse and leaves def. Surrounding spaces are
     * trimmed before parsing. Text outside the long range, such as "99999999999999999999", also
     * falls back to def, as does a null value, because the exception from trim is caught.
     */
    public static long readLong(String name, long def){
        long res = def;
        String str = readString(name,"");
        try{
            res = Long.parseLong(str.trim());
        }catch(Exception e){
        }
        return res;
    }
    /**
     * Stores the decimal text of value for readLong to parse.
     */
    public static void setLong(String key, long value){
        String v = value+"";
        setString(key, v );
    }
}
