/*
 * Handles cross-process ContentProvider.call requests for the launcher and routes them by method
 * name. Weather data changes go to WeatherDataChanged, and app category queries go to a new
 * QueryAppCategoryAction whose Bundle becomes the reply. The provider keeps no data, so its table
 * operations do nothing.
 */
package com.mitara.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.expandservice.launcher.actions.QueryAppCategoryAction;
import com.mitara.launcher.LOG;
import com.mitara.launcher.actions.WeatherDataChanged;

public class LauncherCallProvider extends ContentProvider {

    private static final LOG log = LOG.getInstance(LauncherCallProvider.class);

    /**
     * getType recognizes this authority only with the launcher_call path, optionally followed by a
     * numeric id.
     */
    public static final String AUTHORITY = "com.mitara.launcher.call_method";

    public static final String PROVIDER_TYPE_NAME = "launcher_call";

    private static final int ALL_ROWS = 1;
    private static final int SINGLE_ROW = 2;

    private static final UriMatcher matcher;

    public static final String LAUNCHER_AUTHORITY = "content://" + AUTHORITY;

    /** key for set the method type */
    public static final String METHOD_WEATHER_DATA_CHANGED = "weather_data_changed";
    public static final String METHOD_QUERY_APP_CATEGORY = "query_app_category";

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, PROVIDER_TYPE_NAME, ALL_ROWS);
        matcher.addURI(AUTHORITY, PROVIDER_TYPE_NAME + "/#", SINGLE_ROW);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch(matcher.match(uri)) {
            case ALL_ROWS:
                return "vnd.android.cursor.dir/vnd.smartisan.launcher.call";
            case SINGLE_ROW:
                return "vnd.android.cursor.item/vnd.smartisan.launcher.call";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri,String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (method != null) {
            log.error("LauncherCallProvider handle method [" + method + "]");
            // Weather updates are handled for their side effect and then fall through to the base
            // call, which returns null.
            if (method.equals(METHOD_WEATHER_DATA_CHANGED)) {
                WeatherDataChanged.handleWeatherDataChange(arg, extras);
            }
            // A new action is created for each request, and its returned Bundle goes back to the
            // caller; exceptions from it are not caught here.
            if (METHOD_QUERY_APP_CATEGORY.equals(method)) {
                QueryAppCategoryAction appCategoryAction = new QueryAppCategoryAction();
                return appCategoryAction.call(context, arg, extras);
            }
        }

        // Unknown or null method names reach the base ContentProvider.call, which returns null.
        return super.call(method, arg, extras);
    }
}
