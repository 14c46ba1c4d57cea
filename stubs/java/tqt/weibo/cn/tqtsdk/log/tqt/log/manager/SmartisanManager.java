/*
 * Stand-in for the weather stats SDK's SmartisanManager (not served): counts the stat events in
 * memory per channel (Sina, Tqt); send* logs a channel's counts and clears them, as there is no
 * stats server here.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SmartisanManager {
    private static final String TAG = "SmartisanManager";
    private static SmartisanManager sManager;
    private final Map<String, Integer> mSina = new HashMap<String, Integer>();
    private final Map<String, Integer> mTqt = new HashMap<String, Integer>();
    private Bundle mConfig = new Bundle();

    private SmartisanManager() {
    }

    public static synchronized SmartisanManager getManager(Context context) {
        if (sManager == null) {
            sManager = new SmartisanManager();
        }
        return sManager;
    }

    private static synchronized void count(Map<String, Integer> stats, String key, int n) {
        Integer old = stats.get(key);
        stats.put(key, (old == null ? 0 : old) + n);
    }

    private static void countAll(Map<String, Integer> stats, Bundle data) {
        if (data != null) {
            for (String key : data.keySet()) {
                Object v = data.get(key);
                count(stats, key, v instanceof Integer ? (Integer) v : 1);
            }
        }
    }

    private static synchronized void send(String channel, Map<String, Integer> stats) {
        Log.d(TAG, channel + " stats " + stats);
        stats.clear();
    }

    public void init(Bundle extras) {
        mConfig = extras == null ? new Bundle() : new Bundle(extras);
    }

    public void initTqtStat() {
        count(mTqt, "init", 1);
    }

    public void initSinaStat() {
        count(mSina, "init", 1);
    }

    public void usingWeatherNotiKpStat() {
        if (mConfig.getBoolean("INIT_BOOLEAN_WEATHER_NOTIFICATION_ACTIVATE")) {
            count(mTqt, "weather_notification", 1);
        }
    }

    public void someSinaStat(Bundle data) {
        countAll(mSina, data);
    }

    public void someTqtStat(Bundle data) {
        countAll(mTqt, data);
    }

    public void enterMainKpStat() {
        count(mTqt, "enter_main", 1);
    }

    public void autoRefreshKpStat() {
        if (mConfig.getBoolean("INIT_BOOLEAN_AUTO_UPDATE_ACTIVATE")) {
            count(mTqt, "auto_refresh", 1);
        }
    }

    public void userRefreshKpStat() {
        count(mTqt, "user_refresh", 1);
    }

    public void sendSinaStat() {
        send("sina", mSina);
    }

    public void sendTqtStat() {
        send("tqt", mTqt);
    }

    public void exitSinaStat() {
        count(mSina, "exit", 1);
    }
}
