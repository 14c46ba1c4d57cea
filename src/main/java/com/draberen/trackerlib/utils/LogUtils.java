/*
 * Debug logging under one fixed tag; a null message is logged as "null".
 */
package com.draberen.trackerlib.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Tracker";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
