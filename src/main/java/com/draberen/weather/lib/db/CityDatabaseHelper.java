/*
 * Process-wide access point for the city database. On first construction it reads the locale,
 * choosing which name table (city_cn, city_tw or city_en) and which LocalCityDBHelper to use. Each
 * public query method is synchronized; it opens a database from the shared DatabaseHelper, runs
 * its SQL, builds SinaCity records through creatCityFromCursor, then closes the cursor and
 * database. Location and address lookups find a city_id first, then call getCityByCityId to load
 * the full row joined with coordinates.
 */
package com.draberen.weather.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.FloatMath;

import com.draberen.weather.lib.Utility;
import com.draberen.weather.lib.bean.SinaCity;
import com.draberen.weather.lib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * CityDatabaseHelper
 */
public class CityDatabaseHelper {
    private Context mContext;
    private DatabaseHelper mDBHelper;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile CityDatabaseHelper instance;
	private LocalCityDBHelper mLocalHelper;

    private final String TABLE_NAME_BASE = "city_base";
    private final String TABLE_NAME_CN = "city_cn";
    private final String TABLE_NAME_EN = "city_en";
    private final String TABLE_NAME_TW = "city_tw";
    /**
     * Locale table used by the id lookups; set together with mLocalHelper in initLocalHelper.
     */
    private String currentTableName;
    private CityDatabaseHelper(Context context) {
        mContext = context;
        mDBHelper = DatabaseHelper.getInstance(mContext);
        initLocalHelper();
    }

    /**
     * The first context passed is the one kept; contexts passed on later calls are ignored.
     */
    public static CityDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CityDatabaseHelper.class) {
                if (instance == null){
                    instance = new CityDatabaseHelper(context);
                }
            }
        }
        return instance;

    }

    public void initLocalHelper() {
	// Language and country are read from the current configuration locale, so a later call after a
	// locale change can switch tables.
	String language = mContext.getResources().getConfiguration().locale.getLanguage();
	String country = mContext.getResources().getConfiguration().locale.getCountry();
	if(!TextUtils.isEmpty(language)) {
	    // Any Chinese locale other than CN, such as HK or no country, falls to the traditional
	    // table, while every non-Chinese language uses English. An empty language changes neither
	    // field.
	    if (language.endsWith("zh")) {
		if("CN".equalsIgnoreCase(country)) {
		    currentTableName = TABLE_NAME_CN;
		    mLocalHelper = new CNCityDBHelper();
		} else if ("TW".equalsIgnoreCase(country)){
		    currentTableName = TABLE_NAME_TW;
		    mLocalHelper = new TWCityDBHelper();
		} else {
		    currentTableName = TABLE_NAME_TW;
		    mLocalHelper = new TWCityDBHelper();
		}
	    } else {
		currentTableName = TABLE_NAME_EN;
		mLocalHelper = new ENCityDBHelper();
	    }
	}
    }

    private SQLiteDatabase openDb(boolean isWriteableDB) {
        return isWriteableDB ? mDBHelper.getWritableDatabase() : mDBHelper.getReadableDatabase();
    }

    private void closeDb(SQLiteDatabase db) {
        if(db != null) {
            db.close();
        }
    }

    private void closeCursor(Cursor cursor) {
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the row the cursor is already positioned on; it does not move the cursor, so callers
     * must position it first.
     */
    public static SinaCity creatCityFromCursor(Cursor cursor) {
        SinaCity city = null;
        if (cursor != null && cursor.getCount() > 0) {
            city = new SinaCity();
            city.cityId = cursor.getString(cursor
                    .getColumnIndex("city_id"));
            city.cityChild = cursor.getString(cursor
                    .getColumnIndex("city_child"));
            city.cityParent = cursor.getString(cursor
                    .getColumnIndex("city_parent"));
            city.province = cursor.getString(cursor
                    .getColumnIndex("province"));
            city.country = cursor.getString(cursor
                    .getColumnIndex("country"));
            city.cityNameAB = cursor.getString(cursor
                    .getColumnIndex("city_name_ab"));
            city.otherData = cursor.getString(cursor
                    .getColumnIndex("other_data"));

            // Coordinates are stored as decimal text, so a latitude of 39.9 becomes "39.9".
            city.latitude = ""
                    + cursor.getDouble(cursor
                            .getColumnIndex("latitude"));
            city.longitude = ""
                    + cursor.getDouble(cursor
                            .getColumnIndex("longitude"));
            // isAdd exists only in the helper queries, so a plain table row leaves it false.
            int index = cursor.getColumnIndex("isAdd");
            if (index != -1) {
                city.isAdd = cursor.getInt(index) > 0;
            }
        }
        return city;
    }

    /**
     * Finds the nearest city: first a coarse box of ±0.5 degrees around the fix, then exact
     * distances to pick one row. For latitude 39.9 the box covers 39.4 to 40.4. Returns null for a
     * null location or an empty box.
     */
    public synchronized SinaCity getCityByLocation(Location location) {
        SinaCity city = null;
        if (location == null) {
            return city;
        }
        SQLiteDatabase db = openDb(false);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Cursor cursor = db
                .rawQuery(
                        "select * from " + TABLE_NAME_BASE + " where latitude"
                        + " > ? - 0.5 and latitude < ? + 0.5 and longitude > ? - 0.5" + " and" +  " " + "longitude < ? + 0.5",
                        new String[] { String.valueOf(latitude),
                                String.valueOf(latitude),
                                String.valueOf(longitude),
                                String.valueOf(longitude) });
        if (cursor != null && cursor.getCount() > 0) {

            // The box query returns only city_base columns, so the chosen id is reloaded through
            // getCityByCityId to get names from the locale table.
            int mIndexofCursor = getCursorPostionOfCurrentCity(latitude, longitude, cursor);
            cursor.moveToPosition(mIndexofCursor);
            String cityId = cursor.getString(cursor
                    .getColumnIndex("city_id"));
            city = getCityByCityId(cityId);
        }
        closeCursor(cursor);
        closeDb(db);

        return city;
    }

    /**
     * Returns the cursor position of the row closest to (lat, lon), leaving the cursor moved past
     * the last row.
     */
    private int getCursorPostionOfCurrentCity(double lat, double lon,
            Cursor cursor) {
        double[] distance = new double[cursor.getCount()];
        int i = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            double latitude = cursor.getDouble(cursor
                    .getColumnIndex("latitude"));
            double longitude = cursor.getDouble(cursor
                    .getColumnIndex("longitude"));
            double dist = getDistance(lat, lon, latitude, longitude);
            distance[i] = dist;
            i = i + 1;
            cursor.moveToNext();
        }
        int mIndexofCursor = 0;
        if (distance.length > 0) {
            double closeDistance = distance[0];
            for (int j = 0; j < distance.length; j++) {
                // Strict comparison keeps the earliest row on ties, and position 0 is returned
                // when the first row is already closest.
                if (distance[j] < closeDistance) {
                    closeDistance = distance[j];
                    mIndexofCursor = j;
                }
            }
        }
        return mIndexofCursor;
    }

    /**
     * Spherical law of cosines: the three terms expand cos(a1)cos(b1)cos(a2-b2) + sin(a1)sin(b1)
     * for degrees converted to radians.
     */
    private double getDistance(double latA, double lonA, double latitude,
            double longitude) {
        // degrees per radian
        double pk = 57.29583;
        double a1 = latitude / pk;
        double a2 = longitude / pk;
        double b1 = latA / pk;
        double b2 = lonA / pk;
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1)
                * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1)
                * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        // Rounding can push the sum just above 1 for nearly identical points; clamping keeps acos
        // from returning NaN.
        double tt = Math.acos(Math.min(1.0, t1 + t2 + t3));
        // Radius in kilometres; one degree of latitude apart gives 0.01745 rad × 6380 ≈ 111 km.
        return 6380 * tt;
    }

    public synchronized SinaCity getCityByCityId(String cityId) {

        // An empty id returns null before any database is opened.
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        SinaCity city = null;
        SQLiteDatabase db = openDb(false);
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select * from (" + getUnionSearchText(currentTableName, TABLE_NAME_BASE)
                            + ") where city_id"
                            + " = ?",
                            new String[] { cityId });

            if (cursor != null && cursor.moveToFirst()) {
                city = creatCityFromCursor(cursor);
            }
        } catch (Exception e) {
            // Query errors are logged and turn into a null result; the finally block still closes
            // the cursor and database.
            DebugLog.log("CityDatabaseHelper", "getCityByCityId error", e);
        } finally {
            closeCursor(cursor);
            closeDb(db);
        }
        return city;
    }

    /**
     * Loads only id, child and parent names for many ids in one query. Ids without a row are
     * simply missing from the result, and order follows the cursor rather than the set.
     */
    public synchronized List<SinaCity> getCityByCityId(Set<String> cityIds) {
    	List<SinaCity> cities;
		// A null or empty set returns an immutable empty list, so callers must not add to it.
		if (cityIds == null || cityIds.size() == 0) {
			return  Collections.emptyList();
		}
		StringBuilder sb = new StringBuilder();
		String[] args = new String[cityIds.size()];
		int argIndex = 0;
		sb.append("(");
    	// One placeholder per id; three ids give "(?,?,?)" once the trailing comma is removed.
    	for(String cityId: cityIds) {
    		sb.append("?").append(",");
    		args[argIndex++] = String.valueOf(cityId);
    	}
    	sb.deleteCharAt(sb.length() - 1);
    	sb.append(")");

    	SQLiteDatabase db = openDb(false);
    	String sql = "select city_id,"
    	    + "city_child,"
    		+ "city_parent"
    		+ " from (" + getUnionSearchText(currentTableName, TABLE_NAME_BASE)
    		+ ") where city_id in "+ sb.toString();
    	Cursor cursor = db.rawQuery(sql, args);
    	if (cursor != null) {
    		cities = new ArrayList<SinaCity>(cursor.getCount());
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SinaCity city = new SinaCity(cursor.getString(0), cursor.getString(1), cursor.getString(2));
    			cities.add(city);
    			cursor.moveToNext();
    		}
    		cursor.close();
    	} else {
    		cities = Collections.emptyList();
    	}
    	closeCursor(cursor);
    	closeDb(db);
    	return cities;
    }

    /**
     * Runs the locale helper's search and capitalises the first letter of each name. Returns null,
     * not an empty list, for an empty name or when nothing matches.
     */
    public synchronized ArrayList<SinaCity> searchCitys(String cityName) {
        ArrayList<SinaCity> citys = null;
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        SQLiteDatabase db = openDb(false);
        Cursor cursor = mLocalHelper.getSearchResultCursor(cityName, db);
        if (cursor != null && cursor.getCount() > 0) {
            citys = new ArrayList<SinaCity>();
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop visits every row.
            while (cursor.moveToNext()) {
	        SinaCity city = creatCityFromCursor(cursor);
		city.cityChild = Utility.fristCharToUpdderCase(city.cityChild);
		city.cityParent = Utility.fristCharToUpdderCase(city.cityParent);
                citys.add(city);
            }
        }
        closeCursor(cursor);
        closeDb(db);
        return citys;
    }

    /**
     * Builds a join of a name table with the coordinates table; ("city_cn", "city_base") gives
     * "select city_cn.*, city_base.longitude, city_base.latitude from city_cn,city_base where
     * city_cn.city_id = city_base.city_id".
     */
    public static String getUnionSearchText(String tableOne, String tableTwo) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(tableOne).append(".").append("*").append(", ");
        sb.append(tableTwo).append(".").append("longitude").append(", ");
        sb.append(tableTwo).append(".").append("latitude");
        sb.append(" from ");
        sb.append(tableOne).append("," ).append(tableTwo);
        sb.append(" where " + tableOne).append(".").append("city_id")
                .append(" = ").append(tableTwo).append(".").
                append("city_id");

        return sb.toString();
    }

    /**
     * Tries up to three increasingly loose matches against city_cn, whatever the locale, and stops
     * at the first that returns rows. The first matches child against district or infEnShort under
     * province city2 and parent city. The second uses city as the child name too. The last uses
     * city2 as both province and parent.
     */
    public synchronized SinaCity getCitysByCNAddressName(String city2,
            String city, String district, String infEnShort) {
        SQLiteDatabase db = openDb(false);
        SinaCity city1=null;
        Cursor cursor = db
                .rawQuery(
                        "select * from " + TABLE_NAME_CN + " where (province = ? and city_parent = ? and city_child = ?) or (province = ? and city_parent = ? and city_child = ?)",
                        new String[] { String.valueOf(city2),
                                String.valueOf(city), String.valueOf(district),
                                String.valueOf(city2), String.valueOf(city),
                                String.valueOf(infEnShort) });
        if (cursor == null || cursor.getCount() == 0) {
            closeCursor(cursor);

            cursor = db
                    .rawQuery(
                            "select * from " + TABLE_NAME_CN + " where (province = ? and city_parent = ? and city_child = ?) or (province = ? and city_parent = ? and city_child = ?)",
                            new String[] { String.valueOf(city2),
                                    String.valueOf(city), String.valueOf(city) });
        }
        if (cursor == null || cursor.getCount() == 0) {
            closeCursor(cursor);
            cursor = db
                    .rawQuery(

                            "select * from " + TABLE_NAME_CN + " where (province = ? and city_parent = ? and city_child = ?) ",

                            new String[] { String.valueOf(city2),
                                    String.valueOf(city2),
                                    String.valueOf(district) });
        }

        // Only the first matching row is used; its id reloads the full record with coordinates and
        // locale names.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            String cityId = cursor.getString(cursor
                    .getColumnIndex("city_id"));
            city1 = getCityByCityId(cityId);
        }
        closeCursor(cursor);
        closeDb(db);
        return city1;

    }

    /**
     * 获取当前语言环境对应的表格
     */
    public String getCurrentTableName() {
        return currentTableName;
    }

    /**
     * Same row handling as searchCitys, but the rows come from the locale helper's hot-city list;
     * null when it has no rows.
     */
    public synchronized ArrayList<SinaCity> getHotCities() {
        ArrayList<SinaCity> citys = null;
        SQLiteDatabase db = openDb(false);
	Cursor cursor = mLocalHelper.getHotCities(db);
        if (cursor != null && cursor.getCount() > 0) {
            citys = new ArrayList<SinaCity>();
            while (cursor.moveToNext()) {
	        SinaCity city = creatCityFromCursor(cursor);
		city.cityChild = Utility.fristCharToUpdderCase(city.cityChild);
		city.cityParent = Utility.fristCharToUpdderCase(city.cityParent);
                citys.add(city);
            }
        }
        closeCursor(cursor);
        closeDb(db);
        return citys;
    }
}
