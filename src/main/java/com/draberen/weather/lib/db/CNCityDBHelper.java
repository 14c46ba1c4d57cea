/*
 * Builds the city search and hot-city queries for the simplified Chinese table. Searches go either
 * to a join with the English table when the keyword is Latin letters, or to a city_cn/city_base
 * union when it is Chinese characters. Every query adds an isAdd column counting matching rows in
 * the location table, which creatCityFromCursor turns into a boolean.
 */
package com.draberen.weather.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberen.weather.lib.Utility;

/**
 * 简体中文城市数据的查询
 */
public class CNCityDBHelper implements LocalCityDBHelper {
    private final String tableName = "city_cn";
    private final String baseTableName = "city_base";
    /**
     * Prepared once in the constructor from getUnionSearchText, joining city_cn to city_base on
     * city_id to add coordinates.
     */
    private String unionTable;

    public CNCityDBHelper() {
    unionTable = CityDatabaseHelper
            .getUnionSearchText(tableName, baseTableName);
    }

    @Override
    public Cursor getSearchResultCursor(String keyword, SQLiteDatabase db) {
    Cursor cursor = null;
    // The two checks run in turn, so a keyword passing both ends with the Chinese query; one
    // passing neither returns null.
    if (Utility.isAllEngChars(keyword)) {
        cursor = queryCitybyEng(keyword, db);
    }
    if (Utility.isAllCNChars(keyword)) {
        cursor = queryCitybyChinese(keyword, db);
    }
    return cursor;
    }

    public Cursor queryCitybyEng(String key, SQLiteDatabase db) {
    Cursor cursor = null;
    String tmpTable = "city_en";
    if (db.isOpen()) {
        // Joins city_cn, city_base and city_en on city_id so that Latin keywords can match
        // abbreviations and other_data in the Chinese table or English names in city_en.
        String query = "select a.*, b.longitude, b.latitude, (select count(0) from location where a.city_id = locationKey) isAdd from "
                + "city_cn"
                + " a,"
                + "city_base"
                + " b,"
                + tmpTable
                + " c"
                + " where (a.city_id = b.city_id and a.city_id = c.city_id) and (a.city_name_ab like ? or a.city_name_ab like ? or a.other_data like ? or a.other_data like ? "
                + " or c.city_child like ? "
                + "or c.city_parent like ? escape '/')";

        cursor = db
                .rawQuery(
                        query,
                        new String[] { "%." + key + "%", key + "%.%",
                                "%." + key + "%", key + "%.%", key + "%",
                                key + "%" });
    }
    return cursor;
    }

    /**
     * Returns null without querying when the database is not open.
     */
    public Cursor queryCitybyChinese(String key, SQLiteDatabase db) {
    Cursor cursor = null;
    if (db.isOpen()) {
        String query = "select *,(select count(0) from location where city_id = locationKey) isAdd from ("
                + unionTable
                + ") where city_parent like ? "
                + "or city_child like ?"
                + "or province like ? escape '/'";
        // Parent and child names match anywhere ("%key%"), while province has no wildcards and so
        // matches only the whole keyword.
        cursor = db.rawQuery(query, new String[] { "%" + key + "%",
                "%" + key + "%", key });
    }

    return cursor;
    }

    @Override
    public Cursor getHotCities(SQLiteDatabase db) {
    Cursor cursor = null;
    if (db.isOpen()) {
        String query = "select b.*, c.latitude, c.longitude, (select count(0) from "
                + "location"
                + " where b."
                + "city_id"
                + " = locationKey) isAdd from hot_city"
                + " a, "
                + "city_cn"
                + " b, "
                + "city_base"
                + " c"
                + " where "
                + "a.city_id = b.city_id and a.city_id = c.city_id";

        cursor = db.rawQuery(query, null);
    }
    return cursor;
    }
}
