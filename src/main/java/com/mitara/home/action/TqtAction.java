/*
 * Drives an external SDK manager through static methods: init configures it and loads the last
 * upload time, callSdk records a fixed set of events, sendDataIfNeeded uploads at most once a day
 * over Wi-Fi, and exit closes one session. The upload time is kept in the static
 * TQT_LAST_SYNC_TIME and in launcher preferences under TQT_SYNC_TIME. Call init before
 * sendDataIfNeeded. Otherwise the field is still 0, and the first check restarts the interval and
 * overwrites the stored time. Every SDK call is wrapped in a try block that prints the exception
 * instead of throwing it.
 */
package com.mitara.home.action;

import android.content.Context;
import android.os.Bundle;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.Utils;

import tqt.weibo.cn.tqtsdk.log.tqt.log.manager.SmartisanManager;

public class TqtAction {

    /**
     * This is a compile-time constant. When it is true, every public method returns before it
     * touches the SDK or preferences.
     */
    private static final boolean DISABLE_TQT = false;

    private static final LOG log = LOG.getInstance(TqtAction.class);

    /**
     * 24 h x 60 min x 60 s x 1000 ms.
     */
    public static final long ONE_DAY_IN_MILLIS = 86400000L;
    public static final String TQT_SYNC_TIME = "TQT_SYNC_TIME";
    /**
     * Epoch milliseconds of the last upload, or 0 while unknown; init and sendDataIfNeeded both
     * read and write it.
     */
    public static long TQT_LAST_SYNC_TIME = 0;

    public static void init(Context context) {
        if (DISABLE_TQT) {
            return;
        }
        // One try block covers all the SDK calls, so if init throws, the three stat calls after it
        // are skipped. The sync time is still loaded by the separate block below.
        try {
            Bundle extras = new Bundle();
            extras.putBoolean("INIT_BOOLEAN_WEATHER_NOTIFICATION_ACTIVATE", true);
            extras.putBoolean("INIT_BOOLEAN_AUTO_UPDATE_ACTIVATE", true);
            extras.putString("INIT_STRING_LOCATE_CITYCOD", null);
            SmartisanManager.getManager(context).init(extras);
            SmartisanManager.getManager(context).initTqtStat();
            SmartisanManager.getManager(context).initSinaStat();
            SmartisanManager.getManager(context).usingWeatherNotiKpStat();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing key gives "0". A non-numeric stored value makes parseLong throw, and the
            // catch resets the field to 0.
            String timeStr = LauncherPreferences.getString(context, TQT_SYNC_TIME, "0");
            TQT_LAST_SYNC_TIME = Long.parseLong(timeStr);
        } catch (Exception e) {
            TQT_LAST_SYNC_TIME = 0;
            e.printStackTrace();
        }
    }

    public static void callSdk(Context context) {
        if (DISABLE_TQT) {
            return;
        }
        try {
            Bundle dataBundle = new Bundle();
            // The same bundle, with both refresh flags set to 1, goes to both stat methods.
            dataBundle.putInt("SINA_INT_REFRESH_MANUALLY", 1);
            dataBundle.putInt("TQT_INT_REFRESH_MANUALLY", 1);
            SmartisanManager.getManager(context).someSinaStat(dataBundle);
            SmartisanManager.getManager(context).someTqtStat(dataBundle);
            SmartisanManager.getManager(context).enterMainKpStat();
            SmartisanManager.getManager(context).autoRefreshKpStat();
            SmartisanManager.getManager(context).userRefreshKpStat();
            SmartisanManager.getManager(context).usingWeatherNotiKpStat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendDataIfNeeded(Context context) {
        if (DISABLE_TQT) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // While no sync time is known, nothing is uploaded; the first call starts the interval.
        if (TQT_LAST_SYNC_TIME != 0) {
            // Example: last upload at 1,000,000 and now at 87,400,000 gives exactly 86,400,000,
            // which passes because the test is >=.
            if (currentTimeMillis - TQT_LAST_SYNC_TIME >= ONE_DAY_IN_MILLIS) {
                // Without Wi-Fi the time is left unchanged, so the next call tries again.
                if (Utils.isWifiConnected()) {
                    try {
                        SmartisanManager.getManager(context.getApplicationContext()).sendSinaStat();
                        SmartisanManager.getManager(context.getApplicationContext()).sendTqtStat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The time advances even if the send calls threw, so a failed upload waits
                    // another full day.
                    TQT_LAST_SYNC_TIME = currentTimeMillis;
                    try {
                        // Stored as a decimal string, the format init parses back after a restart.
                        LauncherPreferences.putString(context, TQT_SYNC_TIME, "" + currentTimeMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Start the daily interval from now, so the first upload follows a day later.
            TQT_LAST_SYNC_TIME = currentTimeMillis;
            try {
                LauncherPreferences.putString(context, TQT_SYNC_TIME, "" + currentTimeMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void exit(Context context) {
        if (DISABLE_TQT) {
            return;
        }
        try {
            SmartisanManager.getManager(context.getApplicationContext()).exitSinaStat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
