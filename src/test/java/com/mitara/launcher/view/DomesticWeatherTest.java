package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.a.a.SmartisanWeatherSource;
import com.draberen.weather.lib.NewUpdateService;
import com.draberen.weather.lib.bean.Weather;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DomesticWeatherTest {

    /** The domestic API's answer as its parser reads it: code 0, the current weather under data.l (l1 in Celsius). */
    private static final String WEATHER = "{\"code\":0,\"data\":{\"l\":{\"l1\":\"17\",\"l5\":\"01\"}}}";

    /** A fix near a city with a numeric id gets its weather from the domestic API into the current location's row. */
    @Test
    public void aFixNearADomesticCityStoresTheDomesticServersWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = WeatherIconTest.weatherServer(app);
        server.serve("/zh.php", 200, WEATHER);

        NewUpdateService.startService(app);
        WeatherIconTest.runWeatherUpdate(app, shadowOf(app).getNextStartedService(), 31.23, 121.47);
        LauncherHost.runUntil(() -> app.getSharedPreferences(NewUpdateService.PREF_UPDATE_SERVICE, 0)
                .getLong(NewUpdateService.PREF_KEY_LAST_UPDATE, 0) != 0, 10000);
        Weather weather = SmartisanWeatherSource.getWeatherData(app, "");
        assertEquals("1002", weather.locationKey);
        assertEquals("17", weather.temp);
        assertEquals("62", weather.fahrenheitTemp);
        StandInServer.Request asked = server.nextRequest(0);
        assertEquals("/zh.php", asked.path);
        assertTrue(asked.query, asked.query.startsWith("city_id=1002&key="));
        server.stop();
    }
}
