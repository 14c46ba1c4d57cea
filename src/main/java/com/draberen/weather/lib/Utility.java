package com.draberen.weather.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class Utility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Digits only (no sign, no point); null or empty is not numeric. */
    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    /** China weather ids are numeric; other sources use other keys. */
    public static boolean isChinaWeather(String locationKey) {
        return isNumeric(locationKey);
    }

    public static String fristCharToUpdderCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /** Latin letters, spaces and the few signs of city names only. */
    public static boolean isAllEngChars(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[a-zA-Z '\\-.]+");
    }

    /** CJK ideographs only. */
    public static boolean isAllCNChars(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /** 0 for text that is no number. */
    public static float parseFloat(String str) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float TempC2TempF(float tempC) {
        return tempC * 9f / 5f + 32f;
    }

    public static int TempF2TempC(int tempF) {
        return Math.round((tempF - 32) * 5f / 9f);
    }
}
