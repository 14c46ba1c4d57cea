/*
 * Sets the contract for per-locale city lookups: a text search and a hot-city list, each read as a
 * cursor from the given database.
 */
package com.draberen.weather.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface LocalCityDBHelper {
    Cursor getSearchResultCursor(String text, SQLiteDatabase db);
    
    Cursor getHotCities(SQLiteDatabase db);
}
