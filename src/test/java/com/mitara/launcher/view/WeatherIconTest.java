package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.a.a.SmartisanWeatherSource;
import com.draberen.weather.lib.NewUpdateService;
import com.draberen.weather.lib.bean.Weather;
import com.draberen.weather.lib.util.BusinessUtil;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.Utils;

import java.io.IOException;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherIconTest {

    private static final String WEATHER = "{\"code\":0,\"data\":{\"l\":{\"temp_c\":21,\"temp_f\":70,\"relative_humidity\":\"80\",\"icon\":\"clear\","
            + "\"local_epoch\":\"1797480000\"},\"f\":[{\"epoch\":\"1797480000\",\"low\":{\"celsius\":\"12\","
            + "\"fahrenheit\":\"54\"},\"high\":{\"celsius\":\"23\",\"fahrenheit\":\"73\"},\"icon\":\"clear\"}]}}";

    /** A stand-in weather server that the weather lib's setting points at, with the network location on. */
    static StandInServer weatherServer(Application app) throws IOException {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StandInServer server = new StandInServer();
        app.getSharedPreferences(BusinessUtil.PREFS_SERVER, Context.MODE_PRIVATE).edit()
                .putString(BusinessUtil.KEY_SERVER_URL, server.url("/")).commit();
        return server;
    }

    /** The host runs the weather update service the launcher's sync asks for, at a fix at latitude, longitude. */
    static void runWeatherUpdate(Application app, Intent request, double latitude, double longitude) {
        Robolectric.buildService(NewUpdateService.class, request).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The current location's weather from the weather server reaches the launcher's weather icon; a server error shows none. */
    @Test
    public void weatherIconShowsTheServersWeatherForTheCurrentLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = weatherServer(app);
        server.serve("/other.php", 500, "error");

        // The weather sync (as the launcher's) finds no weather and asks for the update service.
        assertNull(SmartisanWeatherSource.getWeatherData(app, ""));
        Intent request = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (NewUpdateService.ACTION_UPDATE_LOCATION.equals(started.getAction())) {
                request = started;
            }
        }
        runWeatherUpdate(app, request, 39.91, 116.39);
        LauncherHost.runUntil(() -> app.getSharedPreferences(NewUpdateService.PREF_UPDATE_SERVICE, 0)
                .getLong(NewUpdateService.PREF_KEY_LAST_UPDATE, 0) != 0, 10000);
        StandInServer.Request asked = server.nextRequest(0);
        assertEquals("/other.php", asked.path);
        assertTrue(asked.query, asked.query.startsWith("latitude=39.91&longitude=116.39&key="));
        Weather none = SmartisanWeatherSource.getWeatherData(app, "");
        assertTrue(none == null || none.isEmpty());

        server.serve("/other.php", 200, WEATHER);
        long firstUpdate = app.getSharedPreferences(NewUpdateService.PREF_UPDATE_SERVICE, 0)
                .getLong(NewUpdateService.PREF_KEY_LAST_UPDATE, 0);
        runWeatherUpdate(app, request, 39.91, 116.39);
        // reads the weather once the update has stored it
        LauncherHost.runUntil(() -> app.getSharedPreferences(NewUpdateService.PREF_UPDATE_SERVICE, 0)
                .getLong(NewUpdateService.PREF_KEY_LAST_UPDATE, 0) != firstUpdate, 10000);
        assertEquals("21", SmartisanWeatherSource.getWeatherData(app, "").temp);
        // a humidity given without its percent sign is kept
        assertEquals("80", SmartisanWeatherSource.getWeatherData(app, "").relativeHumidity);

        // The launcher's start syncs the weather into its weather icon.
        ActivityController<Launcher> launcher = LauncherHost.start();
        LauncherHost.runUntil(() -> WeatherView.WEATHER_DATA != null, 10000);
        assertEquals("21", WeatherView.WEATHER_DATA.getStringExtra("temp"));
        assertEquals("70", WeatherView.WEATHER_DATA.getStringExtra("fahrenheitTemp"));
        assertEquals("21", Utils.getWeatherDataFromCache(app).getStringExtra("temp"));
        // the text the weather toast gives for it
        assertEquals(app.getString(com.mitara.home.R.string.weather_text_00),
                Weather.getWeatherDesc(app, Utils.getWeatherDataFromCache(app).getStringExtra("weatherCode")));
        server.stop();
        LauncherHost.stop(launcher);
    }
}
