/*
 * AsyncTask that fetches weather data on a background thread. Back on the main thread, it passes
 * the result to a Utils.WeatherLoadedListener and then calls Utils.showWeatherInfoToast.
 */
package com.mitara.launcher.data;

import android.content.Context;
import android.os.AsyncTask;

import com.a.a.SmartisanWeatherSource;
import com.draberen.weather.lib.bean.Weather;

final class WeatherForceSyncTask extends AsyncTask<Void, Void, Weather> {
    /**
     * Used both by the background fetch and by the main-thread callbacks.
     */
    private final Context mContext;

    WeatherForceSyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Weather doInBackground(Void... params) {
        return SmartisanWeatherSource.getWeatherData(mContext, "");
    }

    @Override
    protected void onPostExecute(final Weather weather) {
        super.onPostExecute(weather);
        new Utils.WeatherLoadedListener(mContext).onLoaded(weather);
        Utils.showWeatherInfoToast();
    }
}
