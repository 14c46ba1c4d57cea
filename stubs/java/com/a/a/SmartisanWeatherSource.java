/*
 * Stand-in for the prebuilt weather SDK class com.a.a.SmartisanWeatherSource (obfuscated, not
 * served): the weather of a place as the weather lib's provider holds it. An empty id means the
 * current location, i.e. content://com.draberen.provider.weather/weather/current, the row mapped
 * by WeatherProviderDBHelper.creatWeatherFromCursor; null when there is no row. Other ids are
 * looked up by location key.
 */
package com.a.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.Weather;
import com.draberen.weather.lib.db.WeatherProviderDBHelper;

public class SmartisanWeatherSource {
    private static final Uri CURRENT = Uri.parse("content://com.draberen.provider.weather/weather/current");

    public static Weather getWeatherData(Context context, String cityId) {
        if (!TextUtils.isEmpty(cityId)) {
            return new WeatherProviderDBHelper(context).queryWeatherByLocationKey(cityId);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CURRENT, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return WeatherProviderDBHelper.creatWeatherFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
