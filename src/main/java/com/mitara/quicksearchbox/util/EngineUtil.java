package com.mitara.quicksearchbox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mitara.home.R;

import java.util.Locale;

/**
 * The web search engine chosen in settings, kept in the preferences file "quicksearchbox" (key
 * "search_engine"): 1101 Baidu, 1102 Google, 1103 Bing, 1104 Shenma.
 */
public class EngineUtil {
    public static final int ENGINE_BAIDU = 1101;
    public static final int ENGINE_GOOGLE = 1102;
    public static final int ENGINE_BING = 1103;
    public static final int ENGINE_SM = 1104;
    private static final String PREFS = "quicksearchbox";
    private static final String KEY_ENGINE = "search_engine";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Chinese systems start with Baidu, others with Google. */
    private static int defaultEngine() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), "zh") ? ENGINE_BAIDU : ENGINE_GOOGLE;
    }

    /** Stores the default engine when none is chosen yet. */
    public static void initEngineSetting(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_ENGINE)) {
            sp.edit().putInt(KEY_ENGINE, defaultEngine()).apply();
        }
    }

    public static int getCurrentEngine(Context context) {
        return prefs(context).getInt(KEY_ENGINE, defaultEngine());
    }

    public static void setSearchEngine(Context context, int engine) {
        prefs(context).edit().putInt(KEY_ENGINE, engine).apply();
    }

    public static CharSequence getCurrentEngineText(Context context) {
        switch (getCurrentEngine(context)) {
            case ENGINE_BAIDU:
                return context.getText(R.string.search_engine_baidu);
            case ENGINE_GOOGLE:
                return context.getText(R.string.search_engine_google);
            case ENGINE_BING:
                return context.getText(R.string.search_engine_bing);
            case ENGINE_SM:
                return context.getText(R.string.search_engine_sm);
            default:
                return "";
        }
    }

    /** 1 Baidu, 2 Google, 3 Bing, 4 Shenma (the engine code less 1100). */
    public static int getCurrentEngineTrackType(Context context) {
        return getCurrentEngine(context) - 1100;
    }
}
