package com.mitara.launcher;

import android.util.Log;

/**
 * The launcher's log, over android.util.Log. Each class keeps one instance tagged with its simple name;
 * the static methods log under a given or the default tag. Debug output is guarded by ENABLE_DEBUG and
 * info output can be silenced with DISABLE_INFO_LOG; openLog() (a debug broadcast) turns both on.
 */
public class LOG {
    private static final String DEFAULT_TAG = "Launcher";

    public static boolean ENABLE_DEBUG = false;
    public static boolean DISABLE_INFO_LOG = false;

    private final String mTag;

    private LOG(String tag) {
        mTag = tag;
    }

    public static LOG getInstance(Class<?> clazz) {
        return new LOG(clazz.getSimpleName());
    }

    public static void openLog() {
        ENABLE_DEBUG = true;
        DISABLE_INFO_LOG = false;
    }

    public void info(String msg) {
        i(mTag, msg);
    }

    public void info(String tag, String msg) {
        i(tag, msg);
    }

    public void error(String msg) {
        e(mTag, msg);
    }

    public void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (!DISABLE_INFO_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
