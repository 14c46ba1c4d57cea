/*
 * Searches for cities in city_tw, joined with city_base and city_en, and lists hot cities. Every
 * method returns a raw cursor that the caller must close. getSearchResultCursor chooses the
 * English or the non-English query from the characters in the text. Each query also adds an isAdd
 * column that counts the rows in location whose locationKey equals the city id, so 0 means there
 * is no such row.
 */
package com.draberen.weather.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberen.weather.lib.Utility;

public class TWCityDBHelper implements LocalCityDBHelper {
    private final String tableName = "city_tw";
    private final String baseTableName = "city_base";
    /**
     * Built once per instance by CityDatabaseHelper from the two table names, then embedded as a
     * subquery in the non-English search.
     */
    private String unionTable = CityDatabaseHelper.getUnionSearchText(tableName, baseTableName);
    @Override
    public Cursor getSearchResultCursor(String text, SQLiteDatabase db) {
        Cursor cursor;
        // Text that Utility.isAllEngChars accepts goes to the join that also searches the city_en
        // names.
        if (Utility.isAllEngChars(text)) {
            cursor = queryCitybyEng(text, db);
        } else {
            cursor = queryCitybyChinese(text, db);
        }
        return cursor;
    }
    
    private Cursor queryCitybyChinese(String text, SQLiteDatabase db) {
        final String SQL_QUERY_CHINESE = "select *,"
                + "(select count(0) from location where city_id = locationKey) isAdd from ("
                + unionTable + ") where city_parent like ? "
                + "or city_child like ?"
                + "or province like ? escape '/'";
        // Parent and child names match anywhere in the value. Province gets no wildcards, so LIKE
        // must match the whole value, ignoring ASCII case.
        Cursor cursor = db
                .rawQuery(
                        SQL_QUERY_CHINESE,
                        new String[] {"%" + text + "%", "%" + text + "%", text});
        return cursor;
    }
    
    /**
     * Returns null when db is closed. Example: "tai" binds "%tai%" against the city_tw names but
     * "tai%" against the city_en names, so an English name must start with the text.
     */
    public Cursor queryCitybyEng (String text, SQLiteDatabase db) {
        Cursor cursor = null;
        if (db.isOpen()) {
            final String SQL_QUERY_ENGLISH = "select a.*, b.longitude, b.latitude, "
                    + "(select count(0) from location where a.city_id = locationKey) isAdd from "
                    + "city_tw"
                    + " a,"
                    + baseTableName + " b,"
                    + "city_en"
                    + " c where (a.city_id = b.city_id and a.city_id = c.city_id) and (a.city_child like ? "
                    + "or a.city_parent like ? "
                    + " or c.city_child like ? or c.city_parent like ? escape '/')";
            cursor = db
                    .rawQuery(
                            SQL_QUERY_ENGLISH,
                            new String[] { "%" + text + "%","%" + text + "%",
                                    text + "%", text + "%" });
        }
        return cursor;
    }

    /**
     * Returns null when db is closed. Otherwise it gives one row for each hot_city id that also
     * exists in both city_tw and city_base.
     */
    @Override
    public Cursor getHotCities(SQLiteDatabase db) {
        Cursor cursor = null;
        if (db.isOpen()) {
            String HOT_CITY_QUERY = "select b.*, c.latitude, c.longitude, "
                    + "(select count(0) from location where b.city_id = locationKey) isAdd "
                    + "from hot_city a, city_tw b, city_base c "
                    + "where a.city_id = b.city_id and a.city_id = c.city_id";
            cursor = db.rawQuery(HOT_CITY_QUERY, null);
        }
        return cursor;
    }

}
