/*
 * Static Android helpers that classify the current connection as none, Wi-Fi or mobile, read an
 * integer channel id from the app's manifest meta-data, and open a store details page for a
 * package. getNetworkType feeds isWifiNetwork, and getAppChannelID feeds isGooglePlayChannel. The
 * methods keep no state between calls.
 */
package com.draberen.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class SmartisanAppUtils {

    private static final String APP_CHANNEL_KEY = "AppChannel";

    private static final int GOOGLE_PLAY_CHANNEL_ID = 101;

    /**
     * Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports 1. If no
     * ConnectivityManager is available, the result stays 0.
     */
    public static int getNetworkType(Context inContext) {
        int networkType = 0;// 0: no network; 1: wifi network; 2: mobile network.
        ConnectivityManager manager = (ConnectivityManager) inContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                networkType = 1; // wifi network
            } else {
                networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.isConnected()) {
                    networkType = 2; // mobile network
                } else {
                    networkType = 0; // no network
                }
            }
        }
        return networkType;
    }

    public static boolean isWifiNetwork(Context context) {
        return 1 == getNetworkType(context);
    }

    /**
     * Returns -1 when the package lookup fails. Throws RuntimeException when the manifest
     * meta-data has no AppChannel entry.
     */
    public static final int getAppChannelID(Context context) {
        int value = -1;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            applicationInfo = packageManager.getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData.containsKey(APP_CHANNEL_KEY)) {
                value = applicationInfo.metaData.getInt(APP_CHANNEL_KEY);
            } else {
                throw new RuntimeException(
                        "channel key "
                                + APP_CHANNEL_KEY
                                + " does not match, plz check your manifest ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True only when the manifest channel equals 101. A missing key throws from getAppChannelID
     * instead of returning false.
     */
    public static boolean isGooglePlayChannel(Context context) {
        return (GOOGLE_PLAY_CHANNEL_ID == getAppChannelID(context)) ? true : false;
    }

    /**
     * Tries the market: URI first. If no activity handles it, it falls back to the https store web
     * page. An exception from that fallback reaches the caller.
     */
    public static void launchDetailsForPackage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName)));
        }
    }

}
