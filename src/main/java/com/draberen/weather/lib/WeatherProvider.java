/*
 * Read-only content provider that serves weather rows from the "weather_provider" table. A URI
 * with one segment after "weather" is matched as ITEM_CURRENT: "current" returns the row for the
 * stored location and also calls NewUpdateService.startService, while "tempType" returns a one-row
 * in-memory cursor. A URI with two segments after "weather" is matched as ITEM_LOCATION and
 * selects rows whose location name matches the last segment. Insert, update and delete change
 * nothing.
 */
package com.draberen.weather.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.db.LocationDBHelper;
import com.draberen.weather.lib.db.WeatherProviderDBHelper;
import com.draberen.weather.lib.util.DebugLog;

/**
 * A simple content provider which provide the weather of current location for both public and
 * smartisan app who want to update weather info.
 *
 */
public class WeatherProvider extends ContentProvider {

    /**
     * Column compared with LIKE in ITEM_LOCATION queries.
     */
    public static final String LOCATION = "englishLocationName";

    public static final int ITEM_LOCATION = 3;
    public static final int ITEM_CURRENT = 4;
    public static final String AUTHORITY = "com.draberen.provider.weather";

    public static final String ID = "_id";
    public static final String CURRENT_WEATHER_URI = "/weather/current";
    public static final String CURRENT_WEATHER_PATH = "current";
    public static final String COLUMN_NAME_TEMP_TYPE = "tempType";
    public static final String CURRENT_TEMP_TYPE_PATH = "tempType";

    public final String TABLE_NAME = "weather_provider";

    /**
     * Base URI; WeatherHelper appends "/current" to it when it notifies observers of new data.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.draberen.provider.weather/weather");
    public static final UriMatcher uriMatcher;

    private Context mContext;
    public WeatherProviderDBHelper databasehelper;
    private SharedPreferences mPreferences;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, ("weather" + "/*"), ITEM_CURRENT);
        uriMatcher.addURI(AUTHORITY, ("weather" + "/*/*"), ITEM_LOCATION);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        mPreferences = mContext.getSharedPreferences("weather_preference", 0);
        databasehelper = new WeatherProviderDBHelper(mContext);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns an empty MIME type for every URI.
        return "";
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return super.call(method, arg, extras);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, while update and delete return -1.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The writable database is opened even though this method only reads.
        SQLiteDatabase db = databasehelper.getWritableDatabase();
        final String query_selection;
        Cursor c = null;
        DebugLog.log("WeatherProvider", "onQuery:" + uri);
        switch (uriMatcher.match(uri)) {
            case ITEM_LOCATION:
                // Path segments are "weather", any value, then the location name at index 2.
                // Because it is bound to a LIKE, a name containing % or _ acts as a pattern.
                String locationName = uri.getPathSegments().get(2);
                // A selection supplied by the caller is ANDed in parentheses after the location
                // test. Its arguments follow the location name, so the first ? binds to the name.
                query_selection = LOCATION + " like ?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                c = db.query(TABLE_NAME, projection, query_selection,
                        prependArg(locationName, selectionArgs), null, null, sortOrder);
                if (null != c) {
                    if (c.getCount() <= 0) {
                    }
                }
                break;
            case ITEM_CURRENT:
                String path = uri.getPathSegments().get(1);
                // localeOnly defaults to true. True selects the stored current location; false
                // selects the first stored location.
                boolean islocaleOnly = uri.getBooleanQueryParameter("localeOnly", true);
                DebugLog.log("WeatherProvider", "getQueryParameter:islocaleOnly = "
                        + islocaleOnly);
                if (CURRENT_WEATHER_PATH.equalsIgnoreCase(path)) {
                    LocationDBHelper locationDBHelper = LocationDBHelper.getInstance(getContext()
                            .getApplicationContext());
                    SmartisanLocation mCurLocation = null;
                    if(islocaleOnly){
                        mCurLocation = locationDBHelper.queryCurrentLocation();
                    }else{
                        mCurLocation = locationDBHelper.queryFirstLocation();
                    }
                    // When no location with a key is found, c stays null and the query returns
                    // null.
                    if (mCurLocation != null && (!TextUtils.isEmpty(mCurLocation.locationKey))) {
                        query_selection = "locationkey = ?" + (
                                !TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                        c = db.query(TABLE_NAME, projection, query_selection,
                                prependArg(mCurLocation.locationKey, selectionArgs), null,
                                null, sortOrder);
                    }
                    // Called for every current-weather query, whether or not a row was found.
                    NewUpdateService.startService(getContext());
                } else if (CURRENT_TEMP_TYPE_PATH.equalsIgnoreCase(path)) {
                    // The temperature type is always reported as 1.
                    int currentType = 1;
                    String[] columnNames = {COLUMN_NAME_TEMP_TYPE};
                    MatrixCursor matrixCursor = new MatrixCursor(columnNames);
                    Integer[] columnValues = {currentType};
                    matrixCursor.addRow(columnValues);
                    c = matrixCursor;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return c;
    }

    /**
     * Puts first ahead of args for binding. For example, first "k" with args ["1","2"] gives
     * ["k","1","2"], and null or empty args give ["k"].
     */
    private static String[] prependArg(String first, String[] args) {
        if (args == null || args.length == 0) {
            return new String[] {first};
        }
        String[] result = new String[args.length + 1];
        result[0] = first;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }
}
