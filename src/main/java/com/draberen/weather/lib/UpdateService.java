/*
 * Refreshes the current location's weather at most once per hour, on the IntentService worker
 * thread. checkUpdate or setUpdateAlarm send an action intent. ACTION_SET_ALARM schedules an alarm
 * at the last update time plus the interval, and the alarm fires ACTION_UPDATE_LOCATION. That
 * action requests network location updates, which come back as ACTION_UPDATE_DATA intents carrying
 * a Location. From the Location, a city is resolved through the geocoder and the city database,
 * stored as the current location, and its weather is fetched and saved. The "last_update"
 * preference is the shared state: it is written only after a successful weather save, and it gates
 * each step.
 */
package com.draberen.weather.lib;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.SinaCity;
import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.bean.Weather;
import com.draberen.weather.lib.db.CityDatabaseHelper;
import com.draberen.weather.lib.db.LocationDBHelper;
import com.draberen.weather.lib.db.WeatherProviderDBHelper;
import com.draberen.weather.lib.util.BusinessUtil;
import com.draberen.weather.lib.util.DebugLog;

import java.io.IOException;
import java.util.List;

/**
 * UpdateService 用于定位 和 从定位得到的信息中取得对应的天气数据
 */
public class UpdateService extends IntentService {

    public static final String TAG = "UpdateService";

    /**
     * Action strings that onHandleIntent dispatches on; each one is also put on the intents this
     * class builds for itself.
     */
    public static final String ACTION_SET_ALARM = "set_alarm";
    public static final String ACTION_CANCEL_ALARM = "cancel_alarm";
    public static final String ACTION_UPDATE_LOCATION = "update_location";
    public static final String ACTION_UPDATE_DATA = "update_data";

    /**
     * Private preference file and key holding the time of the last successful weather save, in
     * epoch milliseconds; only localWeatherUpdateSuccess writes it.
     */
    public static final String PREF_UPDATE_SERVICE = "pref_update_service";
    public static final String PREF_KEY_LAST_UPDATE = "last_update";

    /**
     * One hour in milliseconds, used both as the alarm delay and as the minimum gap that
     * isUpdateValid requires.
     */
    public static final long UPDATE_TRIGGER_MILLIES = 3600000L;
    /**
     * Cached so that setAlarm and cancelAlarm pass the same PendingIntent, which
     * AlarmManager.cancel needs in order to match the alarm.
     */
    private static PendingIntent sPendingIntent;

    public UpdateService(String name) {
        super(name);
    }

    /**
     * No-argument constructor, which the system needs to create the service.
     */
    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        DebugLog.log(TAG, "onHandleIntent, action:" + action);
        if (ACTION_SET_ALARM.equals(action)) {
            setAlarm();
        } else if (ACTION_CANCEL_ALARM.equals(action)) {
            // Cancelling the alarm also drops any outstanding location request, so no
            // ACTION_UPDATE_DATA arrives afterwards.
            cancelAlarm();
            cancelLocate();
        } else if (ACTION_UPDATE_LOCATION.equals(action)) {
            reuqestLocation();
        } else if (ACTION_UPDATE_DATA.equals(action)) {
            Bundle bundle = intent.getExtras();
            // A delivered fix comes under LocationManager.KEY_LOCATION_CHANGED; any delivery
            // without that extra is only logged.
            if (bundle != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
                Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
                DebugLog.log(TAG, "update_location success, got location:" + location);
                updateWeatherData(location);
            } else {
                DebugLog.log(TAG, "update_location failed");
            }
            // Removing the request after the first delivery makes the zero-interval request in
            // reuqestLocation act as a one-shot fix.
            cancelLocate();
        }
    }

    private PendingIntent getPendingIntent() {
        if (sPendingIntent == null) {
            Intent intent = new Intent(ACTION_UPDATE_LOCATION);
            intent.setClass(this, UpdateService.class);
            sPendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return sPendingIntent;
    }

    private void setAlarm() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_UPDATE_SERVICE, Context.MODE_PRIVATE);
        // With no stored value the default is 0, so the wake time is 3600000, far in the past, and
        // the alarm fires at once. With a last update of 1000000 the wake time is 4600000.
        long wakeupTime = sharedPreferences.getLong(PREF_KEY_LAST_UPDATE, 0) + UPDATE_TRIGGER_MILLIES;
        DebugLog.log(TAG, "setAlarm, wakeupTime:" + wakeupTime);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a due alarm fires when the device next wakes.
        am.set(AlarmManager.RTC, wakeupTime, getPendingIntent());
    }

    private void cancelAlarm() {
        DebugLog.log(TAG, "cancelAlarm");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent());
    }

    /**
     * Rebuilds the same action, target class and request code 0 that reuqestLocation uses, so
     * removeUpdates refers to that same location request.
     */
    private void cancelLocate() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Intent intent = new Intent(ACTION_UPDATE_DATA);
        intent.setClass(this, UpdateService.class);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        lm.removeUpdates(pending);
    }

    private void reuqestLocation() {
        // The gate is checked again here because an alarm can fire after another path has already
        // refreshed the data.
        if (isUpdateValid(this)) {
            Intent intent = new Intent(ACTION_UPDATE_DATA);
            intent.setClass(this, UpdateService.class);
            PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            String provider = null;
            // Only the network provider is used. If it is disabled, nothing is requested and no
            // new alarm is set here.
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { // NETWORK 定位
                provider = LocationManager.NETWORK_PROVIDER;
            }
            DebugLog.log(TAG, "reuqestLocation, provider:" + provider);
            if (provider != null) {
                // minTime and minDistance of 0 ask for the first fix as soon as possible;
                // cancelLocate then ends the request.
                lm.requestLocationUpdates(provider, 0, 0, pending);
            }
        }
    }

    private void updateWeatherData(Location location) {
        DebugLog.log(TAG, "updateWeatherData:" + location);
        // Checked once more, because the data may have been refreshed between the location request
        // and this delivery.
        if (isUpdateValid(this)) {
            // updateLocation must store the current location before updateWeathers reads it back;
            // if no city matches, the previously stored location is used instead.
            updateLocation(location); // 定位到数据
            updateWeathers(); // 更新天气
            // This broadcast goes out even when updateWeathers found no location to fetch.
            sendBroadcast(new Intent("com.draberen.weather.update"));
        }
    }


    /** 定位相关
     * 先通过geocoder获取地址信息并在cities库中查找对应城市, 找不到时按经纬度查找, 然后保存为当前定位
     * */
    private void updateLocation(Location location) {
        DebugLog.log(TAG, "updateLocation:" + location);
        if (location != null) {
            CityDatabaseHelper mCityHelper = CityDatabaseHelper.getInstance(getApplicationContext());
            String[] cityText = null;
            try {
                // Any geocoder failure is caught, leaving cityText null so that the lookup falls
                // back to coordinates.
                cityText = getGeocoderResult(this, location);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SinaCity city = null;
            if (cityText != null) {
                city = processGeoResult(mCityHelper, cityText);
                // If the address names match no city in the database, the lookup falls back to
                // coordinates too.
                if (city == null) {
                    city = mCityHelper.getCityByLocation(location);
                }
            } else {
                city = mCityHelper.getCityByLocation(location);
            }

            DebugLog.log("fbb", "ctiy result:" + city);
            // With no matched city, the stored current location is left unchanged.
            if (city != null) {
                SmartisanLocation newCurrentLocation = new SmartisanLocation(city);
                LocationDBHelper helper = LocationDBHelper.getInstance(getApplicationContext());
                helper.updateCurrentLocation(newCurrentLocation);
            }
        }
    }

    private void updateWeathers() {
        DebugLog.log(TAG, "updateWeathers");
        LocationDBHelper helper = LocationDBHelper.getInstance(getApplicationContext());
        SmartisanLocation location = helper.queryCurrentLocation();
        // Skipped when no current location is stored or its key is empty, so the timestamp stays
        // old and the next check tries again.
        if (location != null && !TextUtils.isEmpty(location.locationKey)) {
            WeatherProviderDBHelper weatherDBHelper = new WeatherProviderDBHelper(this);
            Weather weather = BusinessUtil.getWeatherData(this, location.locationKey); // 取得数据
            weatherDBHelper.addOrUpdate(weather); // 放入数据库中
            // The timestamp is recorded only after the weather has been written to the database.
            localWeatherUpdateSuccess(this);
        }
    }

    /**
     * A null context does nothing; otherwise the alarm is set or cancelled on the worker thread.
     */
    public static void setUpdateAlarm(Context context, boolean enable) {
        DebugLog.log(TAG, "setUpdateAlarm enable:" + enable);
        if (context != null) {
            Intent intent = new Intent(context, UpdateService.class);
            if (enable) {
                intent.setAction(ACTION_SET_ALARM);
            } else {
                intent.setAction(ACTION_CANCEL_ALARM);
            }
            context.startService(intent);
        }
    }

    /**
     * True only when the network is available and at least one interval has passed. With
     * lastupdate 0, any current time of 3600000 or more passes; with lastupdate one millisecond
     * less than an interval before current, the check fails.
     */
    private static boolean isUpdateValid(Context context) {
        boolean result = false;
        if (Utility.isNetworkAvailable(context)) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(PREF_UPDATE_SERVICE, Context.MODE_PRIVATE);
            long current = System.currentTimeMillis();
            long lastupdate = mSharedPreferences.getLong(PREF_KEY_LAST_UPDATE, 0);
            if ((current - lastupdate) >= UPDATE_TRIGGER_MILLIES) {
                result = true;
            } else {
                result = false;
            }
        }
        DebugLog.log(TAG, "isUpdateValid:" + result);
        return result;
    }

    /**
     * Synchronized on the class. When an update is due, location starts now; otherwise an alarm is
     * set for when it becomes due, and that alarm starts location later.
     */
    public static synchronized void checkUpdate(Context context) {
        DebugLog.log(TAG, "checkUpdate");
        boolean isUpdateValid = isUpdateValid(context);
        if (isUpdateValid) {
            Intent intent = new Intent(ACTION_UPDATE_LOCATION);
            intent.setClass(context, UpdateService.class);
            context.startService(intent);
        } else {
            setUpdateAlarm(context, true);
        }
    }

    public static void localWeatherUpdateSuccess(Context context) {
        // Content observers of the current-weather URI are told about the change, then listeners
        // get the data-update broadcast.
        Uri uriCurrent = Uri.parse("content://com.draberen.provider.weather/weather/current");
        context.getContentResolver().notifyChange(uriCurrent, null);
        context.sendBroadcast(new Intent("com.draberen.weather.data.update"));
        SharedPreferences mSharedPreferences = context.getSharedPreferences(PREF_UPDATE_SERVICE, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // commit writes synchronously, so the new time is visible to the next isUpdateValid call.
        mSharedPreferences.edit().putLong(PREF_KEY_LAST_UPDATE, currentTime).commit();
        DebugLog.log(TAG, "localWeatherUpdateSuccess, time:" + currentTime);
    }

    /** 定位相关
     * 定位信息sqlite, cities中根据定位信息找相同*/
    private SinaCity processGeoResult(CityDatabaseHelper cityHelper, String[] cityText) {
        SinaCity city = null;
        // The array order is admin area, trimmed locality, trimmed sub-locality and raw
        // sub-locality, matching what getGeocoderResult builds.
        city = cityHelper.getCitysByCNAddressName(cityText[0], cityText[1], cityText[2], cityText[3]);
        return city;
    }

    /** 定位相关
     * geocoder定位信息中获得4个相关的地址信息*/
    private String[] getGeocoderResult(Context context, Location location) {
        DebugLog.log(TAG, "getGeocoderResult");
        String[] result = null;
        Geocoder geocoder = new Geocoder(context);

        List<Address> addressList = null;
        try {
            // Up to three addresses are asked for, but only the first is used; an IOException
            // leaves the list null and the method returns null.
            addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 3);
        } catch (IOException e) {
            DebugLog.log(TAG, "Geocoder error", e);
        }
        if (addressList != null && addressList.size() > 0) {
            Address address = addressList.get(0);
            DebugLog.log(TAG, "geo decode result," + "admin:" + address.getAdminArea() + ",locality:"
                    + address.getLocality() + ",subLocal" + address.getSubLocality());

            // ResMappingUtil shortens each name before the suffix trimming below.
            String adminArea = ResMappingUtil.getCitySimpleName(address.getAdminArea());
            String locality = ResMappingUtil.getCitySimpleName(address.getLocality());
            String subLocality = ResMappingUtil.getCitySimpleName(address.getSubLocality());

            DebugLog.log(TAG, adminArea + "|" + locality + "|" + subLocality);
            // Both the admin area and the locality are required; otherwise the method returns null
            // and the caller looks up the city by coordinates.
            if (!TextUtils.isEmpty(adminArea) && !TextUtils.isEmpty(locality)) {
                String regionType1 = context.getResources().getString(R.string.region_type_1);
                String regionType2 = context.getResources().getString(R.string.region_type_2);
                String regionType3 = context.getResources().getString(R.string.region_type_3);
                String regionType4 = context.getResources().getString(R.string.region_type_4);
                result = new String[4];
                // A match removes exactly one trailing character, so a name "ABx" ending with a
                // suffix "x" becomes "AB".
                if (adminArea.trim().endsWith(regionType1) || adminArea.trim().endsWith(regionType2)) {
                    adminArea = adminArea.substring(0, adminArea.length() - 1);
                } else {
                    DebugLog.log(TAG, "adminArea:" + adminArea);
                }

                // The locality is trimmed only for the region_type_2 suffix.
                if (locality.trim().endsWith(regionType2)) {
                    locality = locality.substring(0, locality.length() - 1);
                } else {
                    DebugLog.log(TAG, "locality:" + locality);
                }

                // The sub-locality accepts three suffixes, and any one of them trims its last
                // character.
                if (subLocality.trim().endsWith(regionType4) || subLocality.trim().endsWith(regionType3) || subLocality.trim().endsWith(regionType2)) {
                    subLocality = subLocality.substring(0, subLocality.length() - 1);
                } else {
                    DebugLog.log(TAG, "subLocality:" + subLocality);
                }
                DebugLog.log(TAG, adminArea + "|" + locality + "|" + subLocality);
                result[0] = adminArea;
                result[1] = locality;
                result[2] = subLocality;
                // Slot 3 keeps the raw geocoder sub-locality, not shortened or trimmed, as a
                // further key for the city lookup.
                result[3] = address.getSubLocality();
            }
        }
        return result;
    }
}
