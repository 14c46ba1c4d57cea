/*
 * Tracks power, battery and network state from system broadcasts and decides when the launcher may
 * download icons and request an icon sync. Each broadcast starts from the current static flags,
 * changes only the ones its action concerns, and writes back the ones that differ. When any flag
 * changes, updateStatus recomputes Constants.ENABLE_DOWNLOAD_ICON and the receiver may call
 * tryToFetch. tryToFetch asks DatabaseUpdater for an icon fetch only when the network and battery
 * checks pass and, unless told otherwise, when at least seven whole days have passed since the
 * stored last_icon_sync_time.
 */
package com.mitara.home.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.widget.Toast;

import com.mitara.home.R;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.LauncherSettings;

public class StatusReceiver extends BroadcastReceiver {
    private static final LOG log = LOG.getInstance(StatusReceiver.class);
    /**
     * Shared state read by the static helpers below; volatile so a write made while handling a
     * broadcast is seen by other threads that read these flags.
     */
    public static volatile boolean powConnected = false;
    public static volatile boolean batteryLow = false;
    public static volatile boolean networkConnected = false;
    /**
     * Compared with the raw EXTRA_LEVEL value: 40 counts as low, 41 does not.
     */
    private static final int BATTERY_LOW_LEVEL = 40;//40% or less counts as low
    private static final int SYNC_ICON_WAIT_DAY = 7;//7 days

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Local copies start from the stored flags, so an action that touches only one of them
        // leaves the others unchanged in the comparisons below.
        boolean statusChange = false;
        boolean sBatteryLow = batteryLow;
        // Starts false but is compared only inside the connectivity branch, so battery and power
        // actions never change networkConnected.
        boolean sNetConnected = false;
        boolean sPlugIn = powConnected;
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            // A missing level extra reads as 0, which counts as low.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level > BATTERY_LOW_LEVEL) {
                sBatteryLow = false;
            } else {
                sBatteryLow = true;
            }
            // Zero means the device runs on battery, so it falls to the default case and clears
            // the plugged flag.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                case BatteryManager.BATTERY_PLUGGED_USB:
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    sPlugIn = true;
                    break;
                default:
                    sPlugIn = false;
                    break;
            }
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            sBatteryLow = true;
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            sPlugIn = true;
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            sPlugIn = false;
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            sBatteryLow = false;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean mobileConnected = NetStatusUtil.isNetworkConnected();
            // When cellular downloads are allowed, any connection counts; otherwise only Wi-Fi
            // counts as connected.
            if (NetStatusUtil.isEnableCellularDownload()) {
                sNetConnected = mobileConnected;
            } else {
                sNetConnected = NetStatusUtil.isWifiConnected();
            }

            // The error toast depends on general connectivity, not on the Wi-Fi-only rule above.
            if (!mobileConnected) {
                String msg = context.getResources().getString(R.string.network_error_message);
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
            // Runs on every connectivity broadcast, whether or not the network is now up.
            NetStatusUtil.resumeAllDownloadingAppDownload();

            if (networkConnected != sNetConnected) {
                networkConnected = sNetConnected;
                log.error("DEBUG", "CONNECTIVITY_ACTION => " + sNetConnected);
                statusChange = true;
            }
        }

        if (batteryLow != sBatteryLow) {
            batteryLow = sBatteryLow;
            statusChange = true;
        }

        if (powConnected != sPlugIn) {
            powConnected = sPlugIn;
            statusChange = true;
        }

        // updateStatus may already call tryToFetch(false) when downloads switch on; the call below
        // adds the seven-day check.
        if (statusChange) {
            updateStatus();
            boolean needTry = false;
            needTry = isBatteryStatusOk() && networkConnected;
            log.error("DEBUG", "needTry [" + needTry + "]");
            if (needTry) {
                if (Constants.ENABLE_SYNC_APP_ICON) {
                    tryToFetch();
                } else {
                    log.error("DEBUG", "tryToFetch, but ENABLE_SYNC_APP_ICON is false nothing to do");
                }
            }
        }
    }

    /**
     * Sets ENABLE_DOWNLOAD_ICON to network-connected AND battery-ok. Only a change of that value
     * is logged, and only a switch to true, with icon sync enabled, starts a fetch that skips the
     * seven-day check.
     */
    public static void updateStatus() {
        boolean enable = false;
        enable = networkConnected && isBatteryStatusOk();
        if (!enable) {
            log.error("DEBUG", "networkConnected [" + networkConnected + "], isBatteryStatusOk [" + isBatteryStatusOk() + "]");
        }
        if (Constants.ENABLE_DOWNLOAD_ICON != enable) {
            Constants.ENABLE_DOWNLOAD_ICON = enable;
            log.error("DEBUG", "updateStatus ENABLE_DOWNLOAD_ICON = "
                + Constants.ENABLE_DOWNLOAD_ICON);
            if (enable && Constants.ENABLE_SYNC_APP_ICON) {
                tryToFetch(false);
            }
        }
    }

    /**
     * Checks the network flag, which may mean any connection, and the battery rule, not strictly
     * Wi-Fi and a plugged charger. When both pass it also sets ENABLE_DOWNLOAD_ICON to true; it
     * never sets it to false.
     */
    private static boolean bothWifiAndPluggedOk() {
        boolean result = false;
        if (networkConnected && isBatteryStatusOk()) {
            result = true;
            Constants.ENABLE_DOWNLOAD_ICON = true;
        }
        return result;
    }

    /**
     * Refreshes only networkConnected, using the same cellular-or-Wi-Fi rule as the receiver;
     * ENABLE_DOWNLOAD_ICON is recomputed only by updateStatus.
     */
    public static void updateNetStatus() {
        if (NetStatusUtil.isEnableCellularDownload()) {
            networkConnected = NetStatusUtil.isNetworkConnected();
        } else {
            networkConnected = NetStatusUtil.isWifiConnected();
        }
        log.error("DEBUG", "updateNetStatus networkConnected = " + networkConnected);
    }

    /**
     * Charging overrides a low battery. Example: plugged in with a low battery gives true,
     * unplugged with a low battery gives false.
     */
    public static boolean isBatteryStatusOk() {
        return powConnected || !batteryLow;
    }

    private boolean isPlugged(int status) {
        boolean result = false;
        switch (status) {
            case BatteryManager.BATTERY_PLUGGED_AC:
            case BatteryManager.BATTERY_PLUGGED_USB:
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    public static void tryToFetch() {
        tryToFetch(true);
    }

    /**
     * With verifyUpdateTime false, the fetch depends only on the network and battery checks.
     */
    public static void tryToFetch(boolean verifyUpdateTime) {
        log.error("DEBUG", "tryToFetch begin");
        if (!bothWifiAndPluggedOk()) {
            log.error("DEBUG", "tryToFetch bothWifiAndPluggedOk false, mPowerConnected [" + isBatteryStatusOk() + "], mWifiStatus [" + networkConnected + "]");
            return;
        } else if (verifyUpdateTime && !verifyLastUpdateTime()) {
            log.error("DEBUG", "tryToFetch return by time is too close");
            return;
        }
        log.error("DEBUG", "NetworkStatusReceiver tryToFetch");
        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REQUEST_FETCH_ICON);
    }

    /**
     * A stored value of 0 means there is no recorded sync, so the fetch is allowed. Otherwise the
     * elapsed days are truncated: 6.9 days gives 6 and blocks, while 7.0 days gives 7 and allows.
     * If the clock moved back, the elapsed days go negative and also block.
     */
    private static boolean verifyLastUpdateTime() {
        long last_update_time = LauncherSettings.readSetting("last_icon_sync_time", 0L);
        long current_time = System.currentTimeMillis();
        if (last_update_time != 0) {
            int day = (int) ((current_time - last_update_time) / 1000 / 3600 / 24);
            log.error("DEBUG", "verifyLastUpdateTime calculate day == " + day);
            if (day < SYNC_ICON_WAIT_DAY) {
                return false;
            }
        }
        return true;
    }
}
