/*
 * Builds and upgrades the app's single SQLite database, weather_db. On first creation, onCreate
 * makes the location, weather, city and hot_city tables and seeds the city tables from
 * string-array resources whose items are SQL value tuples. Rows from older standalone location and
 * weather database files are copied in, and those files are then deleted. onUpgrade runs chained
 * steps, chosen by the stored version, that patch or reload the city data. A lazily built
 * singleton shares one helper and keeps the Context of its first caller, which every table builder
 * uses for resources and file paths.
 */
package com.draberen.weather.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draberen.weather.lib.R;
import com.draberen.weather.lib.util.DebugLog;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "weather_db";
    /**
     * Passed to SQLiteOpenHelper; when it is above the version stored in the file, onUpgrade runs
     * with the stored value, so raising it needs a matching case in the switch below.
     */
    public static final int VERSION = 5;
    public static final int HOT_CITY_VERSION = 3;
    // 单表的版本号
    public static final int SINGLE_DB_VERSION = 2;
    public static final int CHAD_VERSION = 4;
    public static final int CHAD_IMPROVE_VERSION = 5;
    
    /**
     * Set only by the one-argument constructor; every table builder and upgrade step reads
     * resource arrays or database paths through it.
     */
    private Context mContext;
    private static volatile DatabaseHelper instance;

    /**
     * The unlocked check skips the lock once the helper exists; the re-check under the class lock
     * keeps two racing first calls from building two helpers, and the volatile field makes the
     * finished object visible to other threads.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public static final String WEATHER_TABLE_NAME = "weather_provider";

    public static final String LOCATION_TABLE_NAME = "location";

    /**
     * city_base holds coordinates, and the three per-language tables share one column layout and
     * link to it through city_id, as the joins in ENCityDBHelper do.
     */
    public static final String CITY_TABLE_NAME = "city_base";
    public static final String CITY_TABLE_NAME_CN = "city_cn";
    public static final String CITY_TABLE_NAME_EN = "city_en";
    public static final String CITY_TABLE_NAME_TW = "city_tw";

    public static final String HOT_CITY_TABLE_NAME = "hot_city";

    public DatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Runs only when the file has no schema yet; SQLiteOpenHelper already wraps it in a
     * transaction, so the begin/end pairs in the builders are nested inside that one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.log("DatabaseHelper", "onCreate");
        createLocationTable(db);
        createWeatherTable(db);
        createCityTable(db);
        createHotCityTable(db);
    }


    /**
     * Creates city_base and the three per-language tables, filling each from its own string array.
     * Each item is appended verbatim after "values ", so it must be a complete parenthesized tuple
     * that matches the column list, _id included. Each table is filled in its own transaction.
     */
    private void createCityTable(SQLiteDatabase db) {

        // create table
        String sql_create = "create table IF NOT EXISTS " + CITY_TABLE_NAME
                + " ('_id' integer PRIMARY KEY ,'"
                + "city_id' varchar(20),'"
                + "longitude' double,'"
                + "latitude' double)";
        db.execSQL(sql_create);

        String sqlInsertBase = "insert into " + CITY_TABLE_NAME + "("
                + "_id, "
                + "city_id, "
                + "longitude, "
                + "latitude"
                + ") values ";
        // insert
        String[] cityValues = mContext.getResources().getStringArray(R.array.city_base);
        try {
            db.beginTransaction(); // 手动设置开始事务
            for (int i = 0; i < cityValues.length; i++) {
                db.execSQL(sqlInsertBase + cityValues[i]);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            // The exception is only printed. The batch was not marked successful, so its inserts
            // roll back, and under SQLiteDatabase's nesting rule the enclosing onCreate
            // transaction is rolled back as well when it ends.
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }

        // userChinese

        sql_create = "CREATE TABLE IF NOT EXISTS " + CITY_TABLE_NAME_CN + "("
                + "_id"
                + " integer primary key autoincrement,"
                + "city_id varchar(20)," // 城市id
                + "city_child varchar(20)," // 城市名
                + "city_parent varchar(20)," // 上级行政区
                + "province varchar(20)," // 省份名称
                + "country varchar(20)," // 国家
                + "city_name_ab varchar(20)," // 城市拼音
                + "other_data varchar(20))";
        db.execSQL(sql_create);

        String[] CNCitys = mContext.getResources().getStringArray(R.array.city_cn);
        
        sqlInsertBase = "insert into " + CITY_TABLE_NAME_CN + "("
                + "_id, "
                + "city_id, "
                + "city_child, "
                + "city_parent, "
                + "province, "
                + "country, "
                + "city_name_ab, "
                + "other_data) values ";
        // insert
        try {
            db.beginTransaction(); // 手动设置开始事务
            for (int i = 0; i < CNCitys.length; i++) {
                db.execSQL(sqlInsertBase + CNCitys[i]);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }

        // userEnglish
        sql_create = "CREATE TABLE IF NOT EXISTS " + CITY_TABLE_NAME_EN + "("
                + "_id"
                + " integer primary key autoincrement,"
                + "city_id varchar(20)," // 城市id
                + "city_child varchar(20)," // 城市名
                + "city_parent varchar(20)," // 上级行政区
                + "province varchar(20)," // 省份名称
                + "country varchar(20)," // 国家
                + "city_name_ab varchar(20)," // 城市拼音
                + "other_data varchar(20))";
        db.execSQL(sql_create);

        cityValues = mContext.getResources().getStringArray(R.array.city_en);
        sqlInsertBase = "insert into " + CITY_TABLE_NAME_EN + "("
                + "_id, "
                + "city_id, "
                + "city_child, "
                + "city_parent, "
                + "province, "
                + "country, "
                + "city_name_ab, "
                + "other_data) values ";
        // insert
        try {
            db.beginTransaction(); // 手动设置开始事务
            for (int i = 0; i < cityValues.length; i++) {
                db.execSQL(sqlInsertBase + cityValues[i]);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }

        // userTaiWan
        sql_create = "CREATE TABLE IF NOT EXISTS " + CITY_TABLE_NAME_TW + "("
                + "_id"
                + " integer primary key autoincrement,"
                + "city_id varchar(20)," // 城市id
                + "city_child varchar(20)," // 城市名
                + "city_parent varchar(20)," // 上级行政区
                + "province varchar(20)," // 省份名称
                + "country varchar(20)," // 国家
                + "city_name_ab varchar(20)," // 城市拼音
                + "other_data varchar(20))";
        db.execSQL(sql_create);

        sqlInsertBase = "insert into " + CITY_TABLE_NAME_TW + "("
                + "_id, "
                + "city_id, "
                + "city_child, "
                + "city_parent, "
                + "province, "
                + "country, "
                + "city_name_ab, "
                + "other_data) values ";
        // insert
        cityValues = mContext.getResources().getStringArray(R.array.city_tw);

        try {
            db.beginTransaction(); // 手动设置开始事务
            for (int i = 0; i < cityValues.length; i++) {
                db.execSQL(sqlInsertBase + cityValues[i]);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }

    }

    /**
     * Row _id 1 is the current-location slot that LocationDBHelper addresses with _id = 1. Without
     * an old file, or when nothing is copied from it, a row with only sort_order 1 fills that
     * slot. After migration, the first copied
     * row takes _id 1 because _id itself is not copied.
     */
    private void createLocationTable(SQLiteDatabase db) {
        // A plain create without IF NOT EXISTS, which works because this method is reached only
        // from onCreate, on a database that has no tables yet.
        db.execSQL("create table " + LOCATION_TABLE_NAME + "("
                + "_id"
                + " integer primary key autoincrement,"
                + "locationKey varchar(20),"
                + "sort_order integer)");
        // migrate from the old standalone location database, if present
        File dbFile = mContext.getDatabasePath(LOCATION_TABLE_NAME);
        if (dbFile.exists()) {
            // The absolute path opens the old file where it is; the exists() check above keeps
            // openOrCreateDatabase from making a new empty file.
            SQLiteDatabase oldDB = mContext.openOrCreateDatabase(dbFile.getAbsolutePath(), Context.MODE_PRIVATE, null);
            // Rows are copied only from a version-4 file; a file with any other version is still
            // closed and deleted below, so its rows are dropped.
            if (oldDB != null && oldDB.getVersion() == 4) {
                Cursor oldCursor = oldDB.rawQuery("select * from " + LOCATION_TABLE_NAME, null);
                while(oldCursor.moveToNext()) {
                    // Columns are read by position, so the old table must be laid out as _id,
                    // locationKey, sort_order. _id is left out, so autoincrement numbers the
                    // copies from 1 in cursor order.
                    db.execSQL("insert into " + LOCATION_TABLE_NAME + "("
                            + "locationKey, "
                            + "sort_order) values (?,?)", new Object[]{oldCursor.getString(1), oldCursor.getInt(2)}
                    );
                }
                oldCursor.close();
            }
            oldDB.close();
            dbFile.delete();
            if (DatabaseUtils.queryNumEntries(db, LOCATION_TABLE_NAME) == 0) {
                db.execSQL("insert into " + LOCATION_TABLE_NAME + "(sort_order"
                        + ") " + "values(1)");
            }
        } else {
            db.execSQL("insert into " + LOCATION_TABLE_NAME + "(sort_order"
                    + ") " + "values(1)");
        }

    }

    /**
     * Creates one wide row per weather record: 11 current-condition columns, seven columns for
     * each of five forecast days, then last_update, compC and compF. It then copies rows from an
     * old standalone weather file if one exists.
     */
    private void createWeatherTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        sb.append("create table IF NOT EXISTS " + WEATHER_TABLE_NAME
                + "(_id integer primary key autoincrement,"
                + "locationkey varchar(20),"
                + "pubdate varchar(30),"
                + "weatherCode varchar(20),"
                + "temp varchar(10),"
                + "fahrenheitTemp varchar(10),"
                + "realFeelTemp varchar(10),"
                + "realFeelFahrenheitTemp"
                + " varchar(10)," + "relativeHumidity"
                + " varchar(10)," + "AQI"
                + " integer," + "windDirection"
                + " varchar(10)," + "windSpeed"
                + " varchar(10),");

        // 预报天气
        int forecastCount = 5;
        // Day i+1 gets seven columns with an _N prefix; for i = 0 these are _1date,
        // _1forecastCode, _1lowtemp, _1hightemp, _1lowFahrenheitTemp, _1sunRiseAndSet and
        // _1highFahrenheitTemp. Each day ends with a comma so last_update can follow directly.
        for (int i = 0; i < forecastCount; i++) {
            sb.append("_" + (i + 1) + "date"
                    + " varchar(20),");
            sb.append("_" + (i + 1) + "forecastCode"
                    + " varchar(20),");
            sb.append("_" + (i + 1) + "lowtemp"
                    + " varchar(10),");
            sb.append("_" + (i + 1) + "hightemp"
                    + " varchar(10)," + "_" + (i + 1)
                    + "lowFahrenheitTemp"
                    + " varchar(10),");
            sb.append("_" + (i + 1)
                    + "sunRiseAndSet"
                    + " varchar(20),");
            sb.append("_" + (i + 1)
                    + "highFahrenheitTemp"
                    + " varchar(10)");
            sb.append(",");
        }

        sb.append("last_update integer,");
        sb.append("compC integer,");
        sb.append("compF integer");

        sb.append(");");

        String sql = sb.toString();
        db.execSQL(sql);
        
        // migrate from the old standalone weather database, if present
        File dbFile = mContext.getDatabasePath(WEATHER_TABLE_NAME);
        // getDatabasePath resolves weather_provider in the app's database directory, a file
        // separate from weather_db.
        if (dbFile.exists()) {
            SQLiteDatabase oldDB = mContext.openOrCreateDatabase(dbFile.getAbsolutePath(), Context.MODE_PRIVATE, null);
            // Rows are copied only from a version-5 file; the file is deleted afterward whatever
            // its version.
            if (oldDB != null && oldDB.getVersion() == 5) {
                Cursor oldCursor = oldDB.rawQuery("select * from " + WEATHER_TABLE_NAME, null);
                // Lists the same columns in the same order as the create statement, minus _id.
                // locationKey here matches locationkey there because SQLite column names ignore
                // case.
                StringBuilder insertSql = new StringBuilder("insert into " + WEATHER_TABLE_NAME
                        + "(locationKey, "
                        + "pubdate, "
                        + "weatherCode, "
                        + "temp, "
                        + "fahrenheitTemp, "
                        + "realFeelTemp, "
                        + "realFeelFahrenheitTemp, "
                        + "relativeHumidity, "
                        + "AQI, "
                        + "windDirection, "
                        + "windSpeed, ");
                // 预报天气
                for (int i = 0; i < forecastCount; i++) {
                    insertSql.append("_" + (i + 1) + "date"
                            + ",");
                    insertSql.append("_" + (i + 1) + "forecastCode"
                            + ",");
                    insertSql.append("_" + (i + 1) + "lowtemp"
                            + ",");
                    insertSql.append("_" + (i + 1) + "hightemp"
                            + ",");
                    insertSql.append("_" + (i + 1) + "lowFahrenheitTemp"
                            + ",");
                    insertSql.append("_" + (i + 1)
                            + "sunRiseAndSet"
                            + ",");
                    insertSql.append("_" + (i + 1)
                            + "highFahrenheitTemp"
                            + ",");
                }

                insertSql.append("last_update,");
                insertSql.append("compC,");
                insertSql.append("compF");

                insertSql.append(") values (");
                // one placeholder per column: 11 base + 5 * 7 forecast + 3 trailing
                for (int i = 0; i < 49; i++) {
                    insertSql.append("?");
                    // The 49th placeholder (i == 48) closes the parenthesis instead of adding a
                    // comma, which gives 48 commas in all.
                    if (i == 48) {
                        insertSql.append(")");
                    } else {
                        insertSql.append(",");
                    }
                }
                while (oldCursor.moveToNext()) {
                    Object[] bindArgs = new Object[49];
                    // column 0 is _id; AQI, last_update, compC and compF are integers
                    for (int i = 1; i <= 49; i++) {
                        // Old cursor index i fills bindArgs[i - 1], so AQI at index 9 goes to slot
                        // 8, the ninth column in the insert list. This pairing holds only if the
                        // old table has the same column order as the new one.
                        if (i == 9 || i == 48 || i == 47 || i == 49) {
                            bindArgs[i - 1] = oldCursor.getInt(i);
                        } else {
                            bindArgs[i - 1] =oldCursor.getString(i);
                        }

                    }
                    db.execSQL(insertSql.toString(), bindArgs);
                }
                oldCursor.close();
            }
            oldDB.close();
            dbFile.delete();
        }
    }

    /**
     * Creates hot_city and adds one row per hot_cities item, stored as city_id through
     * ContentValues instead of being spliced into SQL. The CREATE has no IF NOT EXISTS, so it
     * fails if hot_city already exists.
     */
    private void createHotCityTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE hot_city (_id INTEGER primary key autoincrement, city_id TEXT);";
        db.execSQL(sql);
        String[] hot_cities = mContext.getResources().getStringArray(R.array.hot_cities);
        db.beginTransaction();
        // One ContentValues object is reused; each put replaces the previous city_id, so every
        // insert carries only the current item.
        ContentValues value = new ContentValues();
        try {
            for (int i = 0; i < hot_cities.length; i++) {
                String city = hot_cities[i];
                value.put("city_id", city);
                // SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing,
                // so such a row is skipped and the rest still commit.
                db.insert("hot_city", null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        DebugLog.log("DatabaseHelper", "onUpgrade, from:" + oldVersion + ", newVersion:" + newVersion);
        // Cases 1 to 4 fall through without break. From 1, the steps are the city_tw country fix,
        // hot_city creation, updateFromHotCity and updateErrorChad; from 2 to 4, only the later of
        // these. A new step runs only for the cases that fall through to it.
        switch (oldVersion){
            // In city_tw, rows whose country equals the third argument get both city_parent and
            // country set to the first two values.
            case 1:
                db.execSQL("update "
                        + DatabaseHelper.CITY_TABLE_NAME_TW + " set "
                        + "city_parent = ?, "
                        + "country = ? where " 
                        + "country = ? ", 
                        new String[]{"韓國", "韓國", "韩国"}
                );
            case 2:
                // Reached only from versions 1 and 2. Because the CREATE would fail on a database
                // that already has hot_city, this step must stay after only those cases.
                createHotCityTable(db);
            case 3:
                updateFromHotCity(db);
            case 4: // update error chad
                updateErrorChad(db);
                break;
            // Version 5 and any stored version outside 1 to 5 match no upgrade step and leave the
            // data untouched.
            case 5:
                // 如果版本是最新的，不需要增加新的版本
                break;

        }
    }
    
    /**
     * Adds one city with the fixed _id 3227 to city_base, city_cn and city_tw, corrects the
     * coordinates of one city_base row, and reloads city_en from its resource array. If _id 3227
     * is already taken, its insert fails and the whole batch rolls back.
     */
    private void updateFromHotCity(SQLiteDatabase db) {
        String baseInsertSql = "insert into " + CITY_TABLE_NAME + "("
                + "_id, "
                + "city_id, "
                + "longitude, "
                + "latitude"
                + ") values ('3227', 'C300', '15.0445060000', '12.1047970000');";

        String cnInsertSql = "insert into " + CITY_TABLE_NAME_CN + "("
                + "_id, "
                + "city_id, "
                + "city_child, "
                + "city_parent, "
                + "province, "
                + "country, "
                + "city_name_ab, "
                + "other_data) " + "values "
                + "('3227', 'C300', '恩贾梅纳', '乍得', '恩贾梅纳', '乍得', 'zd.ejmn', 'zhade.enjiameina');";

        String twInsertSql = "insert into " + CITY_TABLE_NAME_TW + "("
                + "_id, "
                + "city_id, "
                + "city_child, "
                + "city_parent, "
                + "province, "
                + "country, "
                + "city_name_ab, "
                + "other_data) " + "values "
                + "('3227', 'C300', '恩賈梅納', '恩賈梅納', '恩贾梅纳', '查德', NULL, NULL);";

        String deleteEnSql = "delete from " + CITY_TABLE_NAME_EN + ";";
        String enInsertBaseSql = "insert into " + CITY_TABLE_NAME_EN + "("
                + "_id, "
                + "city_id, "
                + "city_child, "
                + "city_parent, "
                + "province, "
                + "country, "
                + "city_name_ab, "
                + "other_data) values ";

        String baseUpdateSql = "update " + CITY_TABLE_NAME 
                + " set longitude" 
                + " = '-71.242796',latitude" 
                + " = '46.8032826' where city_id"
                + " = 'CAXX0385'";

        // delete old city data
        db.execSQL(deleteEnSql);
        // insert
        String[] enCityValues = mContext.getResources().getStringArray(R.array.city_en);

        // city_en was emptied just before this, because the resource tuples carry their own _id
        // values and would clash with the existing rows.
        try {
            db.beginTransaction(); // 手动设置开始事务
            // Every switch path that reaches this method then runs updateErrorChad, which replaces
            // all of city_base with the resource array, so that array decides the final contents
            // of city_base.
            db.execSQL(baseInsertSql);
            db.execSQL(cnInsertSql);
            db.execSQL(twInsertSql);
            db.execSQL(baseUpdateSql);
            for (int i = 0; i < enCityValues.length; i++) {
                db.execSQL(enInsertBaseSql + enCityValues[i]);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
    }
    
    /**
     * Empties city_base and refills it from the city_base array in the same way createCityTable
     * seeds it. After any upgrade from versions 1 to 4, city_base therefore matches the current
     * resource.
     */
    private void updateErrorChad(SQLiteDatabase db){
        String deleteSql = "delete from " + CITY_TABLE_NAME + ";";
        db.execSQL(deleteSql);
        
        String sqlInsertBase = "insert into " + CITY_TABLE_NAME + "("
                + "_id, "
                + "city_id, "
                + "longitude, "
                + "latitude" 
                + ") values ";
        // insert
        String[] cityValues = mContext.getResources().getStringArray(R.array.city_base);
        try {
            db.beginTransaction(); // 手动设置开始事务
            for (int i = 0; i < cityValues.length; i++) {
                db.execSQL(sqlInsertBase + cityValues[i]);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

}
