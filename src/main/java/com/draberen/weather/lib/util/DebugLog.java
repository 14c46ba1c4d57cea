/*
 * Debug-level logging under the caller's tag; a null message is logged as "null".
 */
package com.draberen.weather.lib.util;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }
}
