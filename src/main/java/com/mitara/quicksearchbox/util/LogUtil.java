/*
 * Writes error messages to the Android log under one tag, logging null as "null".
 */
package com.mitara.quicksearchbox.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "QuickSearchBox";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
