/*
 * Keeps the user's locations in the location table of weather_db and converts rows to and from
 * SmartisanLocation objects. Row _id 1 is the current-location slot used by the *CurrentLocation
 * methods. Other rows are saved cities ordered by sort_order, which addLocation shifts to insert a
 * city after a given one. Every public instance method is synchronized, so calls through the
 * singleton run one at a time. creatContentValuesFromLocation decides which fields a write
 * carries, and creatLocationFromCursor turns query rows back into objects.
 */
package com.draberen.weather.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.util.DebugLog;

public class LocationDBHelper {

    /**
     * This is its own DatabaseHelper, built with new rather than taken from
     * DatabaseHelper.getInstance.
     */
    private DatabaseHelper mDBHelper;

    public SQLiteDatabase locationDB;

    private String TABLE_NAME = "location";

    private static LocationDBHelper instance;

    /**
     * The class lock guards the first creation; after destory clears the field, the next call
     * builds a fresh helper.
     */
    public static LocationDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationDBHelper.class) {
                if (instance == null) {
                    instance = new LocationDBHelper(context);
                }
            }
        }
        return instance;
    }

    private LocationDBHelper(Context context) {
        mDBHelper = new DatabaseHelper(context);
    }

    /**
     * Only drops the reference; no database or cursor is closed here.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    private void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * update current location
     * 
     * @param location
     * @return true if the row was updated
     */
    public synchronized boolean updateCurrentLocation(SmartisanLocation location) {
        boolean res = false;
        if (location != null) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = creatContentValuesFromLocation(location);
            // Values are empty when the key is empty and the sort order is 0; then nothing is
            // written and false is returned.
            if (values.size() > 0) {
                // Always targets row _id 1, the current-location slot, whatever location.id holds;
                // if that row is missing, the count is 0 and the result is false.
                int count = db.update(TABLE_NAME, values, "_id"
                        + " = ?", new String[] { "1" });
                if (count > 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
            closeDB(db);
        }
        return res;
    }

    /**
     * delete the weather of the current location
     * 
     * @return true if any row was deleted
     */
    public synchronized boolean deleteCurrentLocationWeather() {
        // The subquery takes the key from row 1; if that key is NULL, the comparison matches
        // nothing and the method returns false.
        String whereClause="locationKey = "
                +"(select locationKey from location where "
                +"_id = 1)";
        return mDBHelper.getWritableDatabase().delete(DatabaseHelper.WEATHER_TABLE_NAME, whereClause, null) > 0;
    }
    
    /**
     * delete the current location 
     * 
     * @return true if the row was updated
     */
    public synchronized boolean deleteCurrentLocation() {
        boolean res = false;
        ContentValues values = new ContentValues();
        // Row 1 is kept but given an empty key, so updateCurrentLocation can refill the slot and
        // the <>'' filter in queryFirstLocation skips it.
        values.put("locationKey", "");
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = db.update(TABLE_NAME, values, "_id"
                + " = ?", new String[] { "1" });
        if (count > 0) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * update location
     * 
     * @param location
     * @return true if the row was updated
     */
    public synchronized boolean updateLocation(SmartisanLocation location) {
        boolean res = false;
        if (location != null) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = creatContentValuesFromLocation(location);
            if (values.size() > 0) {
                // Only the key and sort order can be written, so an empty key or a sortOrder of 0
                // leaves that column as it was.
                int count = db.update(TABLE_NAME, values, "_id"
                        + " = ?", new String[] { location.id + "" });
                if (count > 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
            closeDB(db);
        }
        return res;
    }

    /**
     * query locaiton where location id is 1
     * 
     * @return the location, or null if there is none
     */
    public synchronized SmartisanLocation queryCurrentLocation() {
        SmartisanLocation location = null;

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "_id"
                + " = ? ", new String[] { "1" }, null, null, null);
        // Row 1 is returned even while its key is empty or NULL, so callers must test locationKey.
        // City names stay unset because the location table has no city_child or city_parent
        // column.
        if (cursor != null && cursor.moveToFirst()) {
            location = creatLocationFromCursor(cursor);
        }
        closeCursor(cursor);
        closeDB(db);

        return location;
    }

    /**
     * query first location with sort_order
     * 
     * @return SmartisanLocation
     */
    public synchronized SmartisanLocation queryFirstLocation() {
        SmartisanLocation location = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // NULL and empty keys both fail <>'', so an empty slot is skipped. The orderBy text
        // carries "limit 1", so the result is the row with the lowest sort_order.
        Cursor cursor = db.query(TABLE_NAME, null, "locationKey"
                + " <>'' ", null, null, null, "sort_order"
                + " limit 1");
        if (cursor != null && cursor.moveToFirst()) {
            location = creatLocationFromCursor(cursor);
        }
        closeCursor(cursor);
        closeDB(db);
        return location;
    }

    /**
     * query by location key
     * 
     * @param locationKey
     * @return SmartisanLocation
     */
    public synchronized SmartisanLocation queryByKey(String locationKey) {
        SmartisanLocation location = null;
        // An empty or null key returns null without querying; if several rows share the key, the
        // first row the cursor yields is used.
        if (!TextUtils.isEmpty(locationKey)) {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "locationKey"
                    + " = ? ", new String[] { locationKey }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                location = creatLocationFromCursor(cursor);
            }
            closeCursor(cursor);
            closeDB(db);

        }
        return location;
    }

    /**
     * add a location
     * 
     * @param location
     * @param oldLocaiton
     * @return true, 成功，false 失败
     */
    public synchronized boolean addLocation(SmartisanLocation location,
            SmartisanLocation oldLocaiton) {
        boolean res = false;
        if (location != null && oldLocaiton != null) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                // Opens a gap after oldLocaiton: with orders 1, 2, 3 and oldLocaiton at 2, row 3
                // moves to 4 and the new row takes 3. The shift and the insert commit together.
                db.execSQL("update " + TABLE_NAME + " set sort_order"
                        + " = (sort_order + 1) where "
                        + "sort_order > "
                        + oldLocaiton.sortOrder);
                // location is changed in place, and the change stays even if the transaction rolls
                // back.
                location.sortOrder = oldLocaiton.sortOrder + 1;
                ContentValues values = creatContentValuesFromLocation(location);
                if (values.size() > 0) {
                    db.insert(TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
                // Set once the transaction is marked successful. An empty values set inserts
                // nothing, and insert returns -1 instead of throwing, so neither case turns the
                // result false.
                res = true;

            } catch (SQLException e) {
                DebugLog.log("Excepition", "addLocation", e);
            } finally {
                db.endTransaction();
            }
        }
        return res;
    }

    /**
     * delete location
     * 
     * @param location
     * @return true if the row was deleted
     */
    public synchronized boolean delLocation(SmartisanLocation location) {
        boolean res = false;
        if (location != null) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String buildWhere = "_id = ?";
            String[] whereValue = { location.id + "" };
            // Remaining sort_order values are not renumbered, so gaps can appear, but ordering by
            // sort_order still holds.
            int count = db.delete(TABLE_NAME, buildWhere, whereValue);
            closeDB(db);
            if (count > 0) {
                res = true;
            }
        }
        return res;
    }

    private SmartisanLocation creatLocationFromCursor(Cursor cursor) {
        SmartisanLocation location = null;
        if (cursor != null) {
            location = new SmartisanLocation();
            // getColumnIndex returns -1 for a missing column. The three location columns are read
            // without a check, while city_child and city_parent are read only when a query
            // supplies them.
            location.id = cursor.getInt(cursor.getColumnIndex("_id"));
            location.locationKey = cursor.getString(cursor
                    .getColumnIndex("locationKey"));
            location.sortOrder = cursor.getInt(cursor
                    .getColumnIndex("sort_order"));
            if (cursor.getColumnIndex("city_child") != -1) {
                location.locationName = cursor.getString(cursor
                        .getColumnIndex("city_child"));
            }
            if (cursor.getColumnIndex("city_parent") != -1) {
                location.locationParentName = cursor.getString(cursor
                        .getColumnIndex("city_parent"));
            }
        }
        return location;
    }

    private ContentValues creatContentValuesFromLocation(SmartisanLocation location) {
        ContentValues values = null;
        if (location == null) {
            values = null;
        } else {
            values = new ContentValues();
            // Only a non-empty key and a non-zero sort order are added, so writes built here can
            // never clear a key or set sort_order to 0.
            if (!TextUtils.isEmpty(location.locationKey)) {
                values.put("locationKey", location.locationKey);
            }
            if (location.sortOrder != 0) {
                values.put("sort_order", location.sortOrder);
            }
        }
        return values;
    }

    public synchronized int getCityCount() {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Counts every row, including the _id 1 slot even when its key is empty: the slot plus two
        // added cities gives 3.
        cursor = db.query(TABLE_NAME, new String[] { "count(0)" }, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

}
