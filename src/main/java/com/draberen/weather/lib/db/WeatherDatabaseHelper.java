/*
 * Stores one weather_data row per city, holding current conditions and a five-day forecast, in
 * weatherdb.db3 under the app's files directory. openDb builds the inner SQLiteOpenHelper and
 * keeps its writable database in m_weatherdb, which every insert, delete, update and query uses.
 * openDb must therefore run first and closeDb last. Rows are passed as positional string arrays
 * whose order must match the table's columns after _id.
 */
package com.draberen.weather.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDatabaseHelper {
    /**
     * Null until openDb runs. It is public, so other code can use the same handle directly.
     */
    public SQLiteDatabase m_weatherdb;

    private WeatherDBOpenHelper m_dbopenhelper;
    private Context m_context;
    private String m_dbpath;

    public WeatherDatabaseHelper(Context ctx) {
        m_context = ctx;
        // Passing an absolute path as the name makes SQLiteOpenHelper open the file here instead
        // of in the default databases directory.
        m_dbpath = m_context.getFilesDir().toString() + "/weatherdb.db3";
    }

    public void openDb() {
        m_dbopenhelper = new WeatherDBOpenHelper(m_context, m_dbpath);
        m_weatherdb = m_dbopenhelper.getWritableDatabase();
    }

    public void closeDb() {
        if (m_weatherdb != null)
            m_weatherdb.close();
    }

    /**
     * wdata needs at least 35 entries in column order: citycode, location, published_data, the
     * current fields through pm10, then for each of five days a date, low, high and two weather
     * codes. The leading null lets SQLite assign _id.
     */
    public void insertData(String wdata[]) {
        String sql_insert = "insert into weather_data values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        m_weatherdb.execSQL(sql_insert, new String[] { wdata[0], wdata[1],
                wdata[2], wdata[3], wdata[4], wdata[5], wdata[6], wdata[7],
                wdata[8], wdata[9], wdata[10], wdata[11], wdata[12], wdata[13],
                wdata[14], wdata[15], wdata[16], wdata[17], wdata[18],
                wdata[19], wdata[20], wdata[21], wdata[22], wdata[23],
                wdata[24], wdata[25], wdata[26], wdata[27], wdata[28],
                wdata[29], wdata[30], wdata[31], wdata[32], wdata[33],
                wdata[34] });
    }

    /**
     * Matches on location, not on citycode, so every row with that location name is removed.
     */
    public void deleteData(String cityname) {
        String sql_insert = "delete from weather_data where location = ?";
        m_weatherdb.execSQL(sql_insert, new String[] { cityname });
    }
    
    /**
     * Uses the same 35-entry layout as insertData. wdata[0] is bound a second time as the citycode
     * to find, and with no wildcards LIKE must match the whole code, ignoring ASCII case.
     */
    public void updateData(String wdata[]) {
        String sql_update = "update weather_data set citycode=?,location=?,published_data=?,weathercode=?,weathercode2=?,humity=?,winds=?,temp=?,pm25=?,pm10=?,_1stdate=?,_1stlowtemp=?,_1sthightemp=?,_1stweathercode=?,"
                          + "_1stweathercode2=?,_2nddate=?,_2ndlowtemp=?,_2ndhightemp=?,_2ndweathercode=?,_2ndweathercode2=?,_3rddate=?,_3rdlowtemp=?,_3rdhightemp=?,_3rdweathercode=?,"
                          + "_3rdweathercode2=?,_4thdate=?,_4thlowtemp=?,_4thhightemp=?,_4thweathercode=?,_4thweathercode2=?,_5thdate=?,_5thlowtemp=?,_5thhightemp=?,_5thweathercode=?,"
                          + "_5thweathercode2=?  where citycode like ?";
        m_weatherdb.execSQL(sql_update, new String[] { wdata[0], wdata[1],
                wdata[2], wdata[3], wdata[4], wdata[5], wdata[6], wdata[7],
                wdata[8], wdata[9], wdata[10], wdata[11], wdata[12], wdata[13],
                wdata[14], wdata[15], wdata[16], wdata[17], wdata[18],
                wdata[19], wdata[20], wdata[21], wdata[22], wdata[23],
                wdata[24], wdata[25], wdata[26], wdata[27], wdata[28],
                wdata[29], wdata[30], wdata[31], wdata[32], wdata[33],
                wdata[34], wdata[0] });
    }

    /**
     * The caller must close the returned cursor. As in updateData, the code is compared with LIKE.
     */
    public Cursor queryCity(String citycode) {
        Cursor cursor = m_weatherdb
                .rawQuery("select * from weather_data where citycode like ?",
                        new String[] { citycode });
        return cursor;
    }
    
    public Cursor queryWeatherData() {
        Cursor cursor = m_weatherdb.rawQuery("select * from weather_data", null);
        return cursor;
    }

    /**
     * A non-static inner class, so onCreate can assign the outer m_weatherdb.
     */
    class WeatherDBOpenHelper extends SQLiteOpenHelper {

        public WeatherDBOpenHelper(Context context, String name) {
            // Uses the default cursor factory and the VERSION constant below.
            super(context, name, null, VERSION);
        }

        /**
         * Raising this value makes onUpgrade run on any existing database file.
         */
        public static final int VERSION = 2;
        public WeatherDBOpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String weatherdata = "create table weather_data(_id integer primary key autoincrement,citycode varchar(20),location varchar(20),published_data varchar(30),"
                            + "weathercode varchar(10),weathercode2 varchar(10),humity varchar(10),winds varchar(10),temp varchar(10),pm25 varchar(10),pm10 varchar(10),"
                            + "_1stdate varchar(20),_1stlowtemp varchar(10),_1sthightemp varchar(10),_1stweathercode varchar(10),_1stweathercode2 varchar(10),"
                            + "_2nddate varchar(20),_2ndlowtemp varchar(10),_2ndhightemp varchar(10),_2ndweathercode varchar(10),_2ndweathercode2 varchar(10),"
                            + "_3rddate varchar(20),_3rdlowtemp varchar(10),_3rdhightemp varchar(10),_3rdweathercode varchar(10),_3rdweathercode2 varchar(10),"
                            + "_4thdate varchar(20),_4thlowtemp varchar(10),_4thhightemp varchar(10),_4thweathercode varchar(10),_4thweathercode2 varchar(10),"
                            + "_5thdate varchar(20),_5thlowtemp varchar(10),_5thhightemp varchar(10),_5thweathercode varchar(10),_5thweathercode2 varchar(10))";
            db.execSQL(weatherdata);
            m_weatherdb = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            System.out.println("---upgrade database called---Version"
                    + oldVersion + "--->Version" + newVersion);
            // On any version increase every stored row is discarded, and onCreate then rebuilds an
            // empty table.
            db.execSQL("DROP TABLE weather_data");
            onCreate(db);
        }

    }

}
