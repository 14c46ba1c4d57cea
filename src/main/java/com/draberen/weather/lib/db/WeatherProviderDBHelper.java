/*
 * Converts Weather objects to and from rows of the weather_provider table in the database shared
 * through DatabaseHelper.getInstance. creatValueFromWeather flattens a Weather and up to five
 * forecasts into column values, and creatWeatherFromCursor rebuilds a Weather from a row.
 * addOrUpdate holds the static lock while it checks for an existing row and then inserts or
 * updates. Most methods fetch a database from the shared helper and close it before returning.
 */
package com.draberen.weather.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.Forecast;
import com.draberen.weather.lib.bean.Weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WeatherProviderDBHelper {

    private Context mContext;
    private DatabaseHelper mDBHelper;
    private String TABLE_NAME = "weather_provider";
    /**
     * Static, so every instance in the process serialises on the same monitor.
     */
    public static Object lock = new Object();
    /**
     * Equals 24 × 60 × 60 × 1000, one day in milliseconds.
     */
    public static final int QUERY_HISTORY_GAP = 86400000;
    /**
     * Equals 3 × 60 × 60 × 1000, three hours in milliseconds.
     */
    public static final int DEFAULT_HISTORY_SECTION = 10800000;

    public WeatherProviderDBHelper(Context context) {
        mContext = context;
        mDBHelper = DatabaseHelper.getInstance(mContext);
    }
    
    /**
     * Returns false for a null weather or an empty key. Otherwise it returns whether the insert or
     * update changed a row.
     */
    public boolean addOrUpdate(Weather weather) {
        if (weather == null || TextUtils.isEmpty(weather.locationKey)) {
            return false;
        }
        boolean success = false;
        synchronized (lock) {
            // The lookup and the write happen under one lock, so two callers cannot both insert
            // the same key. Java monitors are reentrant, so addWeather can take the same lock
            // again.
            Weather localWeather = queryWeatherByLocationKey(weather.locationKey);
            if (localWeather == null) {
                success = addWeather(weather);
            } else {
                success = updateWeather(weather);
            }
        }
        return success;
    }

    public boolean addWeather(Weather weather) {
        if (weather == null || TextUtils.isEmpty(weather.locationKey)) {
            return false;
        }

        boolean success = false;
        synchronized (lock) {
            // Re-checked here so a direct call cannot insert a duplicate key; when a row already
            // exists, the method returns false.
            Weather localWeather = queryWeatherByLocationKey(weather.locationKey);
            if (localWeather == null) {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                ContentValues values = creatValueFromWeather(weather);
                if (values == null) {
                    return false;
                }

                long row = db.insert(TABLE_NAME, null, values);
                // Closed right after the insert, so no database handle stays open past this call.
                db.close();

                if (row > 0) {
                    success = true;
                }
            }
            return success;
        }
    }

    /**
     * No wildcards are added, so LIKE must match the whole name, ignoring ASCII case. Only the
     * first matching row is returned, or null when none matches.
     */
    public Weather queryWeatherByEnglishLocation(String location) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_NAME + " where englishLocationName like ?",
                new String[]{location});
        Weather weather = null;
        if (cursor.moveToFirst()) { 
            weather = creatWeatherFromCursor(cursor);
        }

        cursor.close();
        db.close();
        return weather;
    }

    /**
     * A null or empty key gives null. This matches with =, so case matters here, as it does in
     * updateWeather.
     */
    public Weather queryWeatherByLocationKey(String locationKey) {
        Weather weather = null;
        if (locationKey == null || TextUtils.isEmpty(locationKey)) {
            return null;
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_NAME + " where locationkey = ?",
                new String[]{locationKey});
        if (cursor.moveToFirst()) {
            weather = creatWeatherFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return weather;
    }

    public List<Weather> queryWeatherByLocationKey(Set<String> keyset) {
        // A null or empty set returns an immutable empty list, so callers must not add to the
        // result.
        List<Weather> results = Collections.emptyList();
        if (keyset == null || keyset.size() <= 0) {
            return results;
        }

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        Iterator<String> iter = keyset.iterator();
        String key;
        while(iter.hasNext()) {
            key = iter.next();
            // quotes are doubled so each key stays a single SQL string literal
            sb.append("'").append(String.valueOf(key).replace("'", "''")).append("'").append(",");
        }
        // Drops the trailing comma. Example: keys a and b'c become ('a','b''c').
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        String selectQuery = "select * from " + TABLE_NAME + " where locationkey in" + sb.toString();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            // Rows come back in database order, not set order, and keys with no row are simply
            // absent.
            results = new ArrayList<Weather>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Weather weather = creatWeatherFromCursor(cursor);
                results.add(weather);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return results;
    }
    
    // 查询所有数据库中的Weather对象
    public ArrayList<Weather> queryAllWeathers() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Stays null when the table is empty, so callers get null instead of an empty list.
        ArrayList<Weather> weathers = null;
        Weather weather = null;
        while (cursor.moveToNext()) {
            weather = creatWeatherFromCursor(cursor);
            if (weathers == null) {
                weathers = new ArrayList<Weather>();
            }
            weathers.add(weather);
        }
        cursor.close();
        db.close();
        return weathers;
    }

    /**
     * Not guarded by lock. Only the row whose key equals the given key exactly is updated.
     * Returns true when at least one row changed.
     */
    public boolean updateWeather(Weather weather) {
        if (weather == null) {
            return false;
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        boolean success = false;
        ContentValues values = creatValueFromWeather(weather);
        if (values == null) {
            return false;
        }
        String selection = "locationkey = ?";
        // values also contains locationkey, so the update rewrites it with the same key it matched
        // on.
        String selectionArgs[] = {weather.locationKey};
        long result = db.update(TABLE_NAME, values, selection, selectionArgs);
        db.close();

        if (result > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Returns null only for a null weather, and callers treat that as a failure.
     */
    private ContentValues creatValueFromWeather(Weather weather) {
        if (weather == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("locationkey", weather.locationKey);
        values.put("pubdate", weather.pubdate);
        values.put("weatherCode", weather.weatherCode);
        values.put("temp", weather.temp);
        values.put("fahrenheitTemp", weather.fahrenheitTemp);
        values.put("realFeelTemp", weather.realFeelTemp);
        values.put("realFeelFahrenheitTemp", weather.realFeelFahrenheitTemp);
        values.put("relativeHumidity", weather.relativeHumidity);
        values.put("windDirection", weather.windDirection);
        values.put("windSpeed", weather.windSpeed);
        values.put("AQI", weather.AQI);
        values.put("compC", weather.compC);
        values.put("compF", weather.compF);
        // Writes at most five forecasts. Example: with three forecasts only the _1 to _3 columns
        // are put, so an insert leaves _4 and _5 at their defaults and an update keeps their old
        // values. Forecasts past the fifth are dropped.
        if (weather.forecasts != null) {
            int count = 5;
            if (weather.forecasts.size() <= 5) {
                count = weather.forecasts.size();
            }
            for (int i = 0; i < count; i++) {
                values.put("_" + (i + 1) + "date", weather.forecasts.get(i).date);
                values.put("_" + (i + 1) + "forecastCode",
                        weather.forecasts.get(i).forecastCode);
                values.put("_" + (i + 1) + "lowtemp",
                        weather.forecasts.get(i).lowTemp);
                values.put("_" + (i + 1) + "hightemp",
                        weather.forecasts.get(i).highTemp);
                values.put("_" + (i + 1) + "lowFahrenheitTemp",
                        weather.forecasts.get(i).lowFahrenheitTemp);
                values.put("_" + (i + 1) + "highFahrenheitTemp",
                        weather.forecasts.get(i).highFahrenheitTemp);
                values.put("_" + (i + 1) + "sunRiseAndSet",
                        weather.forecasts.get(i).sunRiseAndSet);
            }
        }
        values.put("last_update", weather.lastUpdate);

        return values;
    }

    /**
     * Static, so any cursor over this table can be turned into a Weather. The cursor must already
     * be positioned on a row.
     */
    public static Weather creatWeatherFromCursor(Cursor cursor) {
        Weather weather = new Weather();
        weather.locationKey = cursor.getString(cursor.getColumnIndex("locationkey"));
        weather.pubdate = cursor.getString(cursor.getColumnIndex("pubdate"));
        weather.weatherCode = cursor.getString(cursor.getColumnIndex("weatherCode"));
        weather.temp = cursor.getString(cursor.getColumnIndex("temp"));
        weather.fahrenheitTemp = cursor.getString(cursor.getColumnIndex("fahrenheitTemp"));
        weather.realFeelTemp = cursor.getString(cursor.getColumnIndex("realFeelTemp"));
        weather.realFeelFahrenheitTemp = cursor.getString(cursor.getColumnIndex("realFeelFahrenheitTemp"));
        weather.relativeHumidity = cursor.getString(cursor.getColumnIndex("relativeHumidity"));
        weather.windDirection = cursor.getString(cursor.getColumnIndex("windDirection"));
        weather.windSpeed = cursor.getString(cursor.getColumnIndex("windSpeed"));
        weather.AQI = cursor.getInt(cursor.getColumnIndex("AQI"));
        weather.forecasts = new ArrayList<Forecast>();
        // Always builds five Forecast objects whatever was stored, and a forecast column that
        // holds NULL comes back as a null string.
        for (int i = 0; i < 5; i++) {
            Forecast forecast = new Forecast();
            forecast.date = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "date"));
            forecast.forecastCode = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "forecastCode"));
            forecast.lowTemp = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "lowtemp"));
            forecast.highTemp = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "hightemp"));
            forecast.lowFahrenheitTemp = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "lowFahrenheitTemp"));
            forecast.highFahrenheitTemp = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "highFahrenheitTemp"));
            forecast.sunRiseAndSet = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "sunRiseAndSet"));
            weather.forecasts.add(forecast);
        }
        // lastUpdate is read as a long and compC and compF as ints, matching how
        // creatValueFromWeather stores them.
        weather.lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
        weather.compC = cursor.getInt(cursor.getColumnIndex("compC"));
        weather.compF = cursor.getInt(cursor.getColumnIndex("compF"));
        return weather;
    }
    
    /**
     * Hands out the shared helper's writable database, so the caller decides when to close it.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDBHelper.getWritableDatabase();
    }
}
