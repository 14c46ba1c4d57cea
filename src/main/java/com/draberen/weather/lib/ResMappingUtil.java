/*
 * Normalizes weather display input: trims administrative suffixes from place names and maps
 * weather icon names to two-digit codes. Both methods are lookups over static tables and return
 * their input unchanged when nothing matches.
 */
package com.draberen.weather.lib;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ResMappingUtil {
    /** Administrative suffixes dropped from place names (longest first). */
    private static final String[] SUFFIXES = {"特别行政区", "自治区", "自治州", "自治县", "地区", "新区",
            "省", "市", "区", "县", "盟", "旗"};

    /** wunderground icon names → weather codes, two digits as in weather_text_NN (00 sunny, 01 cloudy, 02 overcast, 03 shower, ...). */
    private static final Map<String, String> GROUND_CODES = new HashMap<String, String>();

    static {
        GROUND_CODES.put("clear", "00");
        GROUND_CODES.put("sunny", "00");
        GROUND_CODES.put("mostlysunny", "01");
        GROUND_CODES.put("partlysunny", "01");
        GROUND_CODES.put("partlycloudy", "01");
        GROUND_CODES.put("mostlycloudy", "01");
        GROUND_CODES.put("cloudy", "02");
        GROUND_CODES.put("chancerain", "03");
        GROUND_CODES.put("tstorms", "04");
        GROUND_CODES.put("chancetstorms", "04");
        GROUND_CODES.put("sleet", "06");
        GROUND_CODES.put("chancesleet", "06");
        GROUND_CODES.put("rain", "07");
        GROUND_CODES.put("flurries", "13");
        GROUND_CODES.put("chanceflurries", "13");
        GROUND_CODES.put("chancesnow", "13");
        GROUND_CODES.put("snow", "14");
        GROUND_CODES.put("fog", "18");
        GROUND_CODES.put("hazy", "53");
    }

    public static String getCitySimpleName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        for (String suffix : SUFFIXES) {
            // The first matching suffix wins, so longer ones listed first are cut whole: "自治区"
            // goes entirely, not just "区". Example: "北京市" becomes "北京". The length check keeps a
            // name that is only a suffix, so "市" stays "市".
            if (name.length() > suffix.length() && name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }

    /** Night icons ("nt_...") map like day ones; an unknown name is returned as it is. */
    public static String getGroundWeatherCode(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return icon;
        }
        // Lowercasing lets "Cloudy" match "cloudy"; an unmatched icon still comes back in its own
        // case.
        String key = icon.toLowerCase();
        if (key.startsWith("nt_")) {
            // Example: "nt_rain" becomes "rain", which maps to "07".
            key = key.substring(3);
        }
        String code = GROUND_CODES.get(key);
        return code == null ? icon : code;
    }
}
