package com.mitara.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.bean.Weather;
import com.draberen.weather.lib.db.LocationDBHelper;
import com.draberen.weather.lib.db.WeatherProviderDBHelper;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.WeatherView;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeatherForceSyncTest {

    private static int shownTemperature() {
        WeatherView view = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
        int[] tempers = ReflectionHelpers.getField(view, "mTempers");
        return tempers[0];
    }

    @Test
    public void theLauncherFetchesTheCurrentWeatherForItsIconWhenItIsReady() {
        // The weather lib holds the current location and its weather.
        Context app = RuntimeEnvironment.getApplication();
        SmartisanLocation here = new SmartisanLocation();
        here.locationKey = "101010100";
        here.sortOrder = 1;
        here.locationName = "Here";
        assertTrue(LocationDBHelper.getInstance(app).updateCurrentLocation(here));
        Weather weather = new Weather();
        weather.locationKey = "101010100";
        weather.pubdate = "2026-12-17";
        weather.weatherCode = "1";
        weather.temp = "17";
        weather.fahrenheitTemp = "63";
        assertTrue(new WeatherProviderDBHelper(app).addOrUpdate(weather));

        LauncherHost.start();
        LauncherHost.runUntil(() -> shownTemperature() == 17, 10000);
        assertEquals("17", Utils.getWeatherDataFromCache(app).getStringExtra("temp"));
    }
}
