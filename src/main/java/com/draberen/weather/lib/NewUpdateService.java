/*
 * Runs one background refresh of the current city and its weather, then stops itself. The static
 * startService starts it with ACTION_UPDATE_LOCATION only when the network is up and at least 30
 * minutes have passed since the time saved in the pref_update_service preferences. A start command
 * asks for a single location fix, and the listener hands the fix to LocationTask. Off the main
 * thread, LocationTask resolves the fix to a city, stores it as the current location, fetches and
 * stores that city's weather, and broadcasts. After a request failure, an unknown action or the
 * task's end, a delayed Handler message stops the service.
 */
package com.draberen.weather.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.draberen.weather.lib.bean.SinaCity;
import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.bean.Weather;
import com.draberen.weather.lib.db.CityDatabaseHelper;
import com.draberen.weather.lib.db.LocationDBHelper;
import com.draberen.weather.lib.db.WeatherProviderDBHelper;
import com.draberen.weather.lib.location.LocationDirector;
import com.draberen.weather.lib.location.LocationWrapper;
import com.draberen.weather.lib.location.RequestLocationListener;
import com.draberen.weather.lib.util.BusinessUtil;
import com.draberen.weather.lib.util.DebugLog;

public class NewUpdateService extends Service {
    public static final String TAG = "NewUpdateService";
    public static final String PREF_UPDATE_SERVICE = "pref_update_service";
    public static final String PREF_KEY_LAST_UPDATE = "last_update";
    public static final String ACTION_UPDATE_LOCATION = "update_location";
    /**
     * Only the delay matters: mHandler stops the service for any message without reading what.
     */
    public static final int MESSAGE_STOP_SELF = 25;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the minimum gap isUpdateValid demands between refreshes.
     */
    public static final long UPDATE_TRIGGER_MILLIES = 30 * 60 * 1000;
    private LocationWrapper mLocationWrapper;

    /**
     * Built with the no-argument constructor while the service is constructed, so messages are
     * handled on the main thread's looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewUpdateService.this.stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log(TAG, "onStartCommand:" + intent.getAction());
        if (ACTION_UPDATE_LOCATION.equals(intent.getAction())) {
            reuqestLocation();
        } else {
            // Any other action has no work, so the service only schedules its own stop two seconds
            // later.
            mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_SELF, 2000);
        }
        // If the process is killed, the system does not restart the service; the next startService
        // call begins a fresh request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DebugLog.log(TAG, "onDestroy");
        if (mLocationWrapper != null) {
            mLocationWrapper.destroy();
        }
        super.onDestroy();
    }

    private void reuqestLocation() {
        if (mLocationWrapper == null) {
            mLocationWrapper = LocationDirector.build(this);
            mLocationWrapper.setLocationListener(mLocationListener);
        }
        DebugLog.log(TAG, "UpdateService request update with LocationWrapper");
        mLocationWrapper.requestOnce();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private RequestLocationListener mLocationListener = new RequestLocationListener() {

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onAMapLocationChanged(AMapLocation location) {
            DebugLog.log(TAG, "update_location success, got location:" + location);
            // Geocoding, database and network work run on LocationTask's background thread; the
            // other callbacks here do nothing.
            new LocationTask(location).execute();
        }

        @Override
        public void onRequestFailed(int code) {
            // A failed request stores nothing and just schedules the stop.
            mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_SELF, 2000);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    public class LocationTask extends AsyncTask<Void, Void, Void> {
        private AMapLocation mLocation;

        public LocationTask(AMapLocation location) {
            mLocation = location;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Order matters: updateWeathers reads the current location back from LocationDBHelper,
            // so it must run after updateLocation stores the new city.
            updateLocation(mLocation);
            updateWeathers();
            // Sent even when no city was resolved or the weather step was skipped, so it does not
            // prove new data exists.
            sendBroadcast(new Intent(Constants.ACTION_SMARTISAN_WEATHER_UPDATE));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_SELF, 2000);
        }

    }

    /**
     * Resolves the fix to a SinaCity in two tries, name lookup and then lookup by the fix itself,
     * and saves it as the current location; a null fix changes nothing.
     */
    private void updateLocation(AMapLocation location) {
        DebugLog.log(TAG, "updateLocation:" + location);
        if (location != null) {
            CityDatabaseHelper mCityHelper = CityDatabaseHelper.getInstance(this
                    .getApplicationContext());
            String[] cityText = null;
            // Any exception is printed and swallowed, leaving cityText null so the lookup by
            // location below is used.
            try {
                cityText = getGeocoderResult(this, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SinaCity city;
            if (cityText != null) {
                city = processGeoResult(mCityHelper, cityText);
                if(city == null){
                    city = mCityHelper.getCityByLocation(location);
                }
            } else {
                city = mCityHelper.getCityByLocation(location);
            }
            DebugLog.log("fbb", "ctiy result:" + city);
            // With no city found, the stored current location is left as it was.
            if (city != null) {
                SmartisanLocation newCurrentLocation = new SmartisanLocation(city);
                LocationDBHelper helper = LocationDBHelper.getInstance(this
                        .getApplicationContext());
                helper.updateCurrentLocation(newCurrentLocation);
            }

        }
    }

    /**
     * Turns the fix's province, city and district into four names for the city database; returns
     * null for a null fix or when the simplified province or city name is empty.
     */
    private String[] getGeocoderResult(Context context, AMapLocation location) {
        DebugLog.log(TAG, "getGeocoderResult");
        String[] result = null;
        if(location!=null){
            DebugLog.log(TAG, "geo decode result,admin:" + location.getProvince() + ",locality:"
                    + location.getCity() +",subLocal" + location.getDistrict());
            // A null province falls back to the city name, so adminArea and locality can be the
            // same string.
            String adminArea = ResMappingUtil.getCitySimpleName(location.getProvince()==null ? location.getCity() : location.getProvince());
            String locality = ResMappingUtil.getCitySimpleName(location.getCity());
            String subLocality = ResMappingUtil.getCitySimpleName(location.getDistrict());
            DebugLog.log(TAG, adminArea + "|" + locality + "|" + subLocality);
            if(TextUtils.isEmpty(adminArea) || TextUtils.isEmpty(locality)){
                return result;
            }
            
            String regionType1 = context.getResources().getString(R.string.region_type_1);
            String regionType2 = context.getResources().getString(R.string.region_type_2);
            String regionType3 = context.getResources().getString(R.string.region_type_3);
            String regionType4 = context.getResources().getString(R.string.region_type_4);
            result = new String[4];
            
            // strip the trailing region-type character from each name
            if (adminArea.trim().endsWith(regionType1)|| adminArea.trim().endsWith(regionType2)) {
                // Exactly one final character is cut; province names accept region types 1 or 2,
                // city names only type 2, district names types 4, 3 or 2, and other endings are
                // only logged.
                adminArea = adminArea.substring(0, adminArea.length() - 1);
            } else {
                DebugLog.log(TAG, "adminArea:" + adminArea);
            }
            if (locality.trim().endsWith(regionType2)) {
                locality = locality.substring(0, locality.length() - 1);
            } else {
                DebugLog.log(TAG, "locality:" + locality);
            }

            if (subLocality.trim().endsWith(regionType4)|| subLocality.trim().endsWith(regionType3) || subLocality.trim().endsWith(regionType2)) {
                subLocality = subLocality.substring(0, subLocality.length() - 1);
            } else {
                DebugLog.log(TAG, "subLocality:" + subLocality);
            }
            DebugLog.log(TAG, adminArea + "|" + locality + "|" + subLocality);
            result[0] = adminArea;
            result[1] = locality;
            result[2] = subLocality;
            // The district name fills both the third and fourth arguments of
            // getCitysByCNAddressName.
            result[3] = subLocality;
        }
        return result;
    }

    private SinaCity processGeoResult(CityDatabaseHelper cityHelper, String[] cityText) {
        return cityHelper.getCitysByCNAddressName(cityText[0], cityText[1], cityText[2],
                cityText[3]);
    }

    private void updateWeathers() {
        DebugLog.log(TAG, "updateWeathers");
        LocationDBHelper helper = LocationDBHelper.getInstance(this.getApplicationContext());
        SmartisanLocation location = helper.queryCurrentLocation();
        // With no stored current location or an empty locationKey, no weather is fetched and the
        // saved time is not advanced.
        if (location != null && !TextUtils.isEmpty(location.locationKey)) {
            WeatherProviderDBHelper weatherDBHelper = new WeatherProviderDBHelper(this);
            Weather weather = BusinessUtil.getWeatherData(this, location.locationKey);
            weatherDBHelper.addOrUpdate(weather);
            localWeatherUpdateSuccess(this);
        }
    }
    
    /**
     * Callable without a service instance: notifies observers of the weather/current content URI,
     * broadcasts the data-update action, and saves the current time, which isUpdateValid measures
     * from.
     */
    public static void localWeatherUpdateSuccess(Context context) {
        final String AUTHORITY = "com.draberen.provider.weather";
        Uri uriCurrent = Uri.parse("content://" + AUTHORITY + "/weather/current");
        context.getContentResolver().notifyChange(uriCurrent, null);
        context.sendBroadcast(new Intent(Constants.ACTION_SMARTISAN_WEATHER_DATA_UPDATE));
        SharedPreferences mSharedPreferences = context.getSharedPreferences(PREF_UPDATE_SERVICE, 0);
        long currentTime = System.currentTimeMillis();
        mSharedPreferences.edit().putLong(PREF_KEY_LAST_UPDATE, currentTime).commit();
        DebugLog.log(TAG, "localWeatherUpdateSuccess, time:" + currentTime);
    }
    
    /**
     * Calls are serialized on the class lock, but the saved time changes only after a weather
     * update succeeds, so calls before then still pass the check.
     */
    public static synchronized void startService(Context context){
        DebugLog.log(TAG, "startService");
        boolean isUpdateValid = isUpdateValid(context);
        if (isUpdateValid) {
            Intent intent = new Intent(ACTION_UPDATE_LOCATION);
            intent.setClass(context, NewUpdateService.class);
            context.startService(intent);
        }
    }
    
    /**
     * Example: with no saved time, lastupdate defaults to 0 and the gap is huge, so true; a last
     * update 10 minutes ago gives 600,000 < 1,800,000, so false. No network always gives false.
     */
    private static boolean isUpdateValid(Context context) {
        boolean result = false;
        if (Utility.isNetworkAvailable(context)) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(PREF_UPDATE_SERVICE, 0);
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
}
