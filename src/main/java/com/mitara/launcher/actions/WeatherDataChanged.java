/*
 * Forwards weather-data broadcasts to the weather view on the home screen. handleWeatherDataChange
 * replaces any previously created engine event with a new one whose run calls changeWeather. That
 * method copies four bundle values into a "com.mitara.weather.data.update" intent. While the
 * Launcher is missing or not yet accepting receivers, the intent is appended to
 * ApplicationProxy.intentBuffer instead of being delivered.
 */
package com.mitara.launcher.actions;

import android.content.Intent;
import android.os.Bundle;

import com.mitara.home.Launcher;
import com.mitara.launcher.ApplicationProxy;
import com.mitara.launcher.LOG;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.WeatherView;
import com.mitara.smengine.Event;
import com.mitara.smengine.World;

public class WeatherDataChanged {
    private static final LOG log = LOG.getInstance(WeatherDataChanged.class);
    /**
     * Most recent event created by handleWeatherDataChange; kept so the next call can remove it
     * from the event manager first.
     */
    private static Event sWeatherEvent;

    public static void handleWeatherDataChange(final String action, final Bundle bundle) {
        // Returns without scheduling if the launcher, the main view or its page view is not ready,
        // so such updates are dropped rather than buffered.
        if (Launcher.getInstance() == null || MainView.getInstance() == null || MainView.getInstance().getPageView() == null) {
            return;
        }
        if (sWeatherEvent != null) {
            World.getInstance().getEventManager().removeEvent(sWeatherEvent);
            sWeatherEvent = null;
        }
        sWeatherEvent = new Event(100) {
            @Override
            public void run() {
                changeWeather(action, bundle);
            }
        };
        sWeatherEvent.send(0.0f);
    }
    
    public static void changeWeather(String action, Bundle bundle) {
        if (bundle == null) {
            log.error("WeatherDataChanged return by bundle is null");
        } else {
            boolean needCache = false;
            if (Launcher.getInstance() != null) {
                // ENABLE_RECEIVER being false means the launcher is still initialising its data,
                // so the update is buffered.
                if (!Launcher.getInstance().ENABLE_RECEIVER) {
                    needCache = true;
                    log.error("Launcher startup, data init running !");
                }
            } else {
                needCache = true;
                log.error("Launcher activity is null !");
            }

            // Missing keys give null strings, which are copied into the intent as null extras.
            String weatherCode =  bundle.getString("weatherCode");
            String temp = bundle.getString("temp");
            String fahrenheitTemp = bundle.getString("fahrenheitTemp");
            String sunRiseAndSet = bundle.getString("_1sunRiseAndSet");

            Intent intent = new Intent("com.mitara.weather.data.update");
            intent.putExtra("weatherCode", weatherCode);
            intent.putExtra("temp", temp);
            intent.putExtra("fahrenheitTemp", fahrenheitTemp);
            intent.putExtra("_1sunRiseAndSet", sunRiseAndSet);

            if (needCache) {
                log.error("WeatherDataChanged cache intent : " + intent);
                ApplicationProxy.intentBuffer.add(intent);
            } else {
                // changeWeather is public and may run without the readiness check in
                // handleWeatherDataChange, so it checks again here.
                if (Launcher.getInstance() == null || MainView.getInstance() == null) {
                    return;
                }
                // If no weather view is active, the update is discarded.
                WeatherView wv = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
                if (wv != null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("WeatherView", "update weather action");
                    }
                    wv.handleWeatherData(intent);
                }
            }
        }
    }
}
