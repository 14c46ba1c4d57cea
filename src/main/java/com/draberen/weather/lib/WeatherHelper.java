/*
 * Loads the stored weather for the current location on a background thread and hands it to a
 * WeatherListener, then, if the network is up and at least 30 minutes have passed since the last
 * recorded update, asks for a single location fix. The fix arrives in LocationListener, which
 * starts LocationTask. That task resolves the fix to a city, stores the city as the current
 * location, fetches weather for its key, saves it, and passes it to the same listener. The
 * last-update time lives in the "pref_update_service" preferences: localWeatherUpdateSuccess
 * writes it, and isUpdateValid reads it both here and in startService.
 */
package com.draberen.weather.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * A helper to make everyone who want to update weather could take effect in easier way.
 *
 */
public class WeatherHelper {

    public static final String TAG = "WeatherHelper";

    /**
     * Action to trigger forecast update
     *
     */
    public static final String ACTION_UPDATE_LOCATION = "update_location";

    /**
     * Update interval, the time gap between two consecutive updates.
     *
     */
    public static final long UPDATE_TRIGGER_MILLIES = 30 * 60 * 1000L;

    /**
     * Name of the preferences file and the key under which the last update time is stored, in
     * milliseconds since the epoch. While the key is absent it reads as 0, so the first interval
     * check passes whenever the network is available.
     */
    public static final String PREF_UPDATE_SERVICE = "pref_update_service";
    public static final String PREF_KEY_LAST_UPDATE = "last_update";
    public static final int MESSAGE_STOP_SELF = 25;

    public final String TABLE_NAME = "weather_provider";

    private Context mContext;

    public WeatherHelper(Context context) {
        mContext = context;
    }

    /**
     * Built lazily on the first request and reused afterwards. Each request replaces its listener,
     * so a fix that is still pending is delivered to the WeatherListener from the most recent
     * request.
     */
    protected LocationWrapper mLocationWrapper;

    /**
     * Starts one location request whose result reaches LocationListener.onAMapLocationChanged.
     * Nothing here waits for it, and a failed request produces no callback.
     */
    private void reuqestLocation(WeatherListener l) {
        if (mLocationWrapper == null) {
            mLocationWrapper = LocationDirector.build(mContext);
        }
        mLocationWrapper.setLocationListener(new LocationListener(l));
        DebugLog.log(TAG, "WeatherHelper request update with LocationWrapper");
        mLocationWrapper.requestOnce();
    }

    /**
     * Loads the stored weather of the current location and delivers it to the listener,
     * then requests a location update if the update interval has passed.
     */
    public void requestCurrentWeather(WeatherListener l) {
        new QueryTask(l).execute();
    }

    /**
     * Reads the weather cached in the database for the stored current location and delivers it. It
     * does not contact the network itself; a refresh only starts from onPostExecute.
     */
    public class QueryTask extends AsyncTask<Void, Void, Weather> {

        private WeatherListener mWeatherListener;

        public QueryTask(WeatherListener l) {
            mWeatherListener = l;
        }

        /**
         * Runs off the main thread. It returns null when no current location is stored, when that
         * location has an empty key, or when no weather row matches the key.
         */
        @Override
        protected Weather doInBackground(Void... params) {
            DebugLog.log(TAG, "query start");
            Weather weather = null;
            LocationDBHelper locationDBHelper = LocationDBHelper.getInstance(getContext());
            SmartisanLocation mCurLocation = locationDBHelper.queryCurrentLocation();
            if (mCurLocation != null && !TextUtils.isEmpty(mCurLocation.locationKey)) {
                WeatherProviderDBHelper dbHelper = new WeatherProviderDBHelper(getContext());
                DebugLog.log(TAG, "locationKey " + mCurLocation.locationKey);
                weather = dbHelper.queryWeatherByLocationKey(mCurLocation.locationKey);
            }
            DebugLog.log(TAG, "query end");
            return weather;
        }

        @Override
        protected void onPostExecute(Weather result) {
            super.onPostExecute(result);
            // The listener is called even when the result is null, so callers must accept null
            // here.
            if (mWeatherListener != null) {
                mWeatherListener.onLoaded(result);
            }
            // The interval check runs after the cached result is delivered. When it passes, the
            // same listener can receive a second onLoaded call later, carrying freshly fetched
            // weather.
            boolean needUpdate = isUpdateValid(getContext());
            if (needUpdate) {
                reuqestLocation(mWeatherListener);
            }

        }
    }

    /**
     * Turns a location fix into fresh weather: it stores the resolved city as the current
     * location, then downloads and saves that location's weather, all on a background thread.
     */
    public class LocationTask extends AsyncTask<Void, Void, Weather> {

        private AMapLocation mLocation;
        private WeatherListener mWeatherListener;

        public LocationTask(AMapLocation location, WeatherListener l) {
            mLocation = location;
            mWeatherListener = l;
        }

        @Override
        protected Weather doInBackground(Void... params) {
            // Order matters: updateWeathers reads back the current location that updateLocation
            // has just stored. If the fix could not be resolved to a city, the previously stored
            // location is used instead.
            updateLocation(mLocation);
            return updateWeathers();
        }

        @Override
        protected void onPostExecute(Weather result) {
            super.onPostExecute(result);
            if (mWeatherListener != null) {
                mWeatherListener.onLoaded(result);
            }
        }
    }

    /**
     * Only onAMapLocationChanged does any work. A failed request or a provider change is ignored,
     * so the WeatherListener then gets no second callback.
     */
    private class LocationListener implements RequestLocationListener {

        private WeatherListener mWeatherListener;

        public LocationListener(WeatherListener l) {
            mWeatherListener = l;
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onAMapLocationChanged(AMapLocation location) {
            DebugLog.log(TAG, "update_location success, got location:" + location);
            new LocationTask(location, mWeatherListener).execute();
        }

        @Override
        public void onRequestFailed(int errorCode) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Prefers a name lookup from the geocoded province, city and district, and falls back to a
     * lookup by coordinates when geocoding throws, returns null, or the names match no city. When
     * neither lookup finds a city, nothing is written and the earlier current location stays in
     * place.
     */
    private void updateLocation(AMapLocation location) {
        DebugLog.log(TAG, "updateLocation:" + location);
        if (location != null) {
            CityDatabaseHelper mCityHelper = CityDatabaseHelper.getInstance(getContext());
            String[] result = null;
            // An exception from the name processing is logged and treated the same as having no
            // geocoded result.
            try {
                result = getGeocoderResult(getContext(), location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SinaCity city = null;
            if (result != null) {
                city = processGeoResult(mCityHelper, result);
                if (city == null) {
                    city = mCityHelper.getCityByLocation(location);
                }
            } else {
                city = mCityHelper.getCityByLocation(location);
            }
            DebugLog.log(TAG, "ctiy result:" + city);
            if (city != null) {
                SmartisanLocation loc = new SmartisanLocation(city);
                LocationDBHelper locationDBHelper = LocationDBHelper.
                        getInstance(getContext());
                locationDBHelper.updateCurrentLocation(loc);
            }
        }
    }

    /**
     * Normalizes the fix's administrative names into a four-element array for a lookup by name.
     * Each name that ends with one of the region-type resource strings loses exactly its last
     * character. The method returns null when the admin area or the locality is empty.
     */
    private String[] getGeocoderResult(Context context, AMapLocation location) {
         DebugLog.log(TAG, "getGeocoderResult");
         String[] result = null;
         if (location != null) {
             DebugLog.log(TAG,"geo decode result,admin:"+ location.getProvince()
                     + ",locality:" + location.getCity() +
                      ",subLocal" + location.getDistrict());
             // When the fix has no province, the city name is used as the admin area.
             String adminArea = location.getProvince() == null ? location.getCity() : location.getProvince();
             adminArea = ResMappingUtil.getCitySimpleName(adminArea);
             String locality = ResMappingUtil.getCitySimpleName(location.getCity());
             String subLocality = ResMappingUtil.getCitySimpleName(location.getDistrict());
             DebugLog.log(TAG,adminArea + "|" + locality + "|" + subLocality); // 上海市|上海|嘉定区

             // Without both an admin area and a locality the result stays null, which makes
             // updateLocation look the city up by coordinates.
             if ((!TextUtils.isEmpty(adminArea)) && (!TextUtils.isEmpty(locality))) {
                 String region_1 = context.getResources().getString(R.string.region_type_1);
                 String region_2 = context.getResources().getString(R.string.region_type_2);
                 String region_3 = context.getResources().getString(R.string.region_type_3);
                 String region_4 = context.getResources().getString(R.string.region_type_4);
                 result = new String[4];
                 if (adminArea.trim().endsWith(region_1) || adminArea.trim().endsWith(region_2)) {
                     // The suffix test uses the trimmed string, but the cut is made on the
                     // untrimmed one and always removes one character.
                     adminArea = adminArea.substring(0, adminArea.length() - 1);
                 } else {
                     DebugLog.log(TAG,"adminArea:" + adminArea);
                 }
                 if (locality.trim().endsWith(region_2)) {
                     locality = locality.substring(0, locality.length() - 1);
                 } else {
                     DebugLog.log(TAG,"locality:" + locality);
                 }
                 if (subLocality.trim().endsWith(region_4) || subLocality.trim().endsWith(region_3) ||
                         subLocality.trim().endsWith(region_2)) {
                     subLocality = subLocality.substring(0, subLocality.length() - 1);
                 } else {
                     DebugLog.log(TAG,"subLocality:" + subLocality);
                 }
                 DebugLog.log(TAG,adminArea + "|" + locality + "|" + subLocality); // 上海|上海|嘉定
                 result[0] = adminArea;
                 result[1] = locality;
                 result[2] = subLocality;
                 // The last two slots both hold the sub-locality; all four values are passed as
                 // separate arguments to getCitysByCNAddressName.
                 result[3] = subLocality;
             }
         }

         return result;
     }

    private SinaCity processGeoResult(CityDatabaseHelper cityHelper, String[] result) {
        return cityHelper.getCitysByCNAddressName(result[0], result[1], result[2], result[3]);
    }

    /**
     * Fetches weather for the stored current location through BusinessUtil and saves it with
     * addOrUpdate. It returns null without fetching when no current location with a key is stored.
     * It runs on LocationTask's background thread.
     */
    private Weather updateWeathers() {
        DebugLog.log(TAG, "updateWeathers");
        Weather weather = null;
        LocationDBHelper locationDBHelper = LocationDBHelper.getInstance(getContext());
        SmartisanLocation mCurLocation = locationDBHelper.queryCurrentLocation();
        if (mCurLocation != null && (!TextUtils.isEmpty(mCurLocation.locationKey))) {
            weather = BusinessUtil.getWeatherData(getContext(), mCurLocation.locationKey);
            WeatherProviderDBHelper weatherDBHelper = new WeatherProviderDBHelper(getContext());
            weatherDBHelper.addOrUpdate(weather);
        }
        return weather;
    }

    public static void localWeatherUpdateSuccess(Context context) {
        final Uri uriCurrent = Uri.parse(WeatherProvider.CONTENT_URI + "/" + WeatherProvider.CURRENT_WEATHER_PATH);
        context.getContentResolver().notifyChange(uriCurrent, null);
        Intent intent = new Intent("com.draberen.weather.data.update");
        context.sendBroadcast(intent);
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                PREF_UPDATE_SERVICE, Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        mSharedPreferences.edit().putLong(PREF_KEY_LAST_UPDATE, time).commit();
        DebugLog.log(TAG, "localWeatherUpdateSuccess, time:" + time);
    }

    /**
     * Synchronized on the class, so concurrent callers run the interval check one at a time.
     * NewUpdateService is started with the update-location action only when the check passes.
     */
    public static synchronized void startService(Context context) {
        DebugLog.log(TAG, "startService");
        boolean updateValid = isUpdateValid(context);
        if (updateValid) {
            Intent i = new Intent(ACTION_UPDATE_LOCATION);
            i.setClass(context, NewUpdateService.class);
            context.startService(i);
        }
    }

    /**
     * Returns true only when the network is available and at least UPDATE_TRIGGER_MILLIES have
     * passed since the stored last update. For example, an update 10 minutes ago gives 600000 <
     * 1800000, which is false. With no stored value, now minus 0 passes. When offline, it is false
     * whatever the time.
     */
    private static boolean isUpdateValid(Context context) {
        boolean updateValid = false;
        boolean networkAvailable = Utility.isNetworkAvailable(context);
        if (networkAvailable) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(
                    PREF_UPDATE_SERVICE, Context.MODE_PRIVATE);
            long time = System.currentTimeMillis();
            long lastUpdate = mSharedPreferences.getLong(PREF_KEY_LAST_UPDATE, 0);
            if (time - lastUpdate >= UPDATE_TRIGGER_MILLIES) {
                // runnable
                updateValid = true;
            } else {
                // not runnable.
                updateValid = false;
            }
        }
        DebugLog.log(TAG, "isUpdateValid:" + updateValid);
        return updateValid;
    }

    /**
     * Receives weather results on the main thread. The result may be null, and one
     * requestCurrentWeather call can produce one or two calls.
     */
    public interface WeatherListener {
        public void onLoaded(Weather result);
    }
}
