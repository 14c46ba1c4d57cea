package com.draberen.trackerlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.draberen.trackerlib.Agent;

import org.json.JSONObject;

/**
 * Device and app details sent with every event, and the ids of the two built-in events.
 */
public class CommonUtil {
    /** Manifest meta-data: the maker's id of this app (event ids are "A" + id + four digits). */
    private static final String META_APP_ID = "SmartisanAppId";
    private static final String META_CHANNEL = "AppChannel";
    private static final String LAUNCH_EVENT = "0000";
    private static final String NEW_START_EVENT = "0001";

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.containsKey(key)) {
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLaunchEventId(Context context) {
        return "A" + getMetaData(context, META_APP_ID) + LAUNCH_EVENT;
    }

    public static String getNewStartEventId(Context context) {
        return "A" + getMetaData(context, META_APP_ID) + NEW_START_EVENT;
    }

    /** The launch event carries no data of its own. */
    public static String getLaunchEvent() {
        return null;
    }

    public static String getChannel(Context context) {
        return getMetaData(context, META_CHANNEL);
    }

    /** A JSON object naming the device (Android id of the tracking app's context). */
    public static String getDeviceId() {
        JSONObject json = new JSONObject();
        try {
            Context context = Agent.getInstance().getContext();
            json.put("android_id", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSoftwareInfo() {
        return Build.DISPLAY;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
