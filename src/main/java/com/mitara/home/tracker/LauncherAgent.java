/*
 * Static wrapper around the tracker library's agent, which the launcher uses for launch, new-user
 * and event reports. init must run first. It reads an integer channel id from the application's
 * manifest meta-data into HomeConfig and derives the market-support flag and the embedded app list
 * from it. It then creates and initialises the shared agent that every other method calls.
 * setAlarmToUploadTracker schedules a repeating broadcast to LauncherReceiver. reportNewUser keeps
 * a flag in a private preferences file so that the new-user report is skipped once the flag is
 * set.
 */
package com.mitara.home.tracker;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draberen.trackerlib.Agent;
import com.mitara.home.HomeConfig;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.receiver.LauncherReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LauncherAgent {

    /**
     * Set only by init. flush and both event overloads call into it directly, so they throw if
     * init has not run; onLaunch and reportNewUser catch such a failure and print it.
     */
    private static Agent mTrackerAgent;
    private static final String APP_CHANNEL_KEY = "AppChannel";
    private static final String TRACK_PREF_FILE_NAME = "tracker";
    public static final String KEY_FIRST_LAUNCH_REPORTED = "first_launch_reported";

    public static void init(Application app) {
        String pkgName = app.getPackageName();
        PackageManager pm = app.getPackageManager();
        // Failures here, including a missing package, are caught and printed, and init still goes
        // on to set up the agent with HomeConfig left as it was.
        try {
            ApplicationInfo app_info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (app_info != null && app_info.metaData != null) {
                // When the meta-data bundle exists but lacks the channel key, the exception thrown
                // below lands in the catch below and is only printed.
                if (app_info.metaData.containsKey(APP_CHANNEL_KEY)) {
                    HomeConfig.CHANNEL_ID = app_info.metaData.getInt(APP_CHANNEL_KEY);
                    Log.e("DEBUG", "CHANNEL_ID [" + HomeConfig.CHANNEL_ID + "]");
                    // Both derived settings depend on CHANNEL_ID, so they are set right after it.
                    HomeConfig.ENABLE_SMARTISAN_MARKET = HomeConfig.ChannelRules.supportSmartisanMarket(HomeConfig.CHANNEL_ID);
                    SystemPreInstallApps.setEmbeddedAppByChannelId(HomeConfig.CHANNEL_ID);
                } else {
                    throw new RuntimeException("channel key " + APP_CHANNEL_KEY + " does not match, plz check your manifest ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTrackerAgent = Agent.getInstance();
        mTrackerAgent.init(app);

    }

    public static void onLaunch() {
        try {
            mTrackerAgent.onLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        mTrackerAgent.flush();
    }

    public static void event(String eventid) {
        mTrackerAgent.onEvent(eventid);
    }

    public static void event(String eventid, TrackerConstants.EventData eventData) {
        // The payload is the JSON string built by EventData.toString, which is null if
        // serialisation failed.
        mTrackerAgent.onEvent(eventid, eventData.toString());
    }

    /**
     * Cancelling with a PendingIntent built from the same intent and request code 0 removes any
     * earlier schedule, so repeated calls leave a single alarm.
     */
    public static void setAlarmToUploadTracker(Context context) {
        Intent uploadIntent = new Intent(context, LauncherReceiver.class);
        uploadIntent.setAction("smartisan.alarm.upload.tracker");

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, uploadIntent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        // Trigger time is midnight at the start of today in the device time zone, already past
        // when this runs, so AlarmManager delivers the first broadcast right away and then about
        // every twelve hours.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (LOG.ENABLE_DEBUG) {
            LOG.e("DEBUG", "setAlarmToUploadTracker calendar: " + calendar.getTimeInMillis() + "; string:" + GetStringFromLong(calendar.getTimeInMillis()));
        }

        //Every 12 hours
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, sender);
    }

    /**
     * Formats epoch milliseconds as local time in "yyyy-MM-dd HH:mm:ss"; a new formatter per call
     * avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    public static String GetStringFromLong(long createTime){
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(createTime);
        return fmt.format(dt);
    }
    /**
     * The flag is committed as true even when onNewUser throws, so later calls skip the report
     * whether or not it succeeded; commit writes it synchronously.
     */
    public static void reportNewUser(Context context) {
        boolean reported = false;
        SharedPreferences prefs = context.getSharedPreferences(TRACK_PREF_FILE_NAME, Context.MODE_PRIVATE);
        reported = prefs.getBoolean(KEY_FIRST_LAUNCH_REPORTED, false);
        if (!reported) {
            try {
                mTrackerAgent.onNewUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.edit().putBoolean(KEY_FIRST_LAUNCH_REPORTED, true).commit();
        }
    }
}
