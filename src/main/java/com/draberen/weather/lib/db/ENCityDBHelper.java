/*
 * Serves English-locale city lookups from city_en, joined with city_base coordinates. The union
 * query text is built once in the constructor and reused by every search. Both queries return open
 * cursors whose rows carry isAdd, a count of matching location rows.
 */
package com.draberen.weather.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ENCityDBHelper implements LocalCityDBHelper {
    private final String tableName = "city_en";
    private final String baseTableName = "city_base";
    
    private String unionTable = null;
    
    public ENCityDBHelper() {
        unionTable = CityDatabaseHelper.getUnionSearchText(tableName, baseTableName);
    }

    // search sql for en version, search at parent, child(name) or province
    @Override
    public Cursor getSearchResultCursor(String text, SQLiteDatabase database) {
        // Parent and child names match as prefixes ("Ber" becomes "Ber%"), while province must
        // match the whole text. The escape clause binds only to the province LIKE.
        Cursor cursor = null;
        String sql = "select *,"
                + "(select count(0) from location where city_id = locationKey) isAdd from ("
                + unionTable + ") where "
                + "city_parent"
                + " like ? or "
                + "city_child"
                + " like ?or "
                + "province"
                + " like ? escape '/'";
        cursor = database.rawQuery(sql,
                new String[] { text + "%", text + "%", text });
        return cursor;
    }

    @Override
    public Cursor getHotCities(SQLiteDatabase db) {
        Cursor cursor = null;
        // Returns null when the database is closed. The inner joins drop any hot city whose id has
        // no city_en or city_base row.
        if (db.isOpen()) {
            String sql = "select b.*, c.latitude, c.longitude, (select count(0) from location where b.city_id = locationKey) isAdd"
                    + " from hot_city a, city_en b, city_base c where a.city_id = b.city_id and a.city_id = c.city_id";
            cursor = db.rawQuery(sql, null);
        }
        return cursor;
    }
}
