/*
 * Starts the launcher, sends the weather service's call to the launcher's call provider, and waits
 * until the weather icon shows the new Celsius temperature. The shown value is read by reflection
 * from the view's private mTempers array, and the shared WEATHER_DATA intent must hold the same
 * temp string.
 */
package com.mitara.launcher.provider;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.WeatherView;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeatherCallTest {

    /**
     * Returns the first entry of the weather view's private mTempers, the value the test waits to
     * become 31.
     */
    private static int shownTemperature() {
        WeatherView view = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
        int[] tempers = ReflectionHelpers.getField(view, "mTempers");
        return tempers[0];
    }

    @Test
    public void theWeatherServiceCallUpdatesTheWeatherIcon() {
        // MainView and its weather icon must exist before the call, since shownTemperature looks
        // them up.
        LauncherHost.start();

        Bundle weather = new Bundle();
        weather.putString("weatherCode", "1");
        weather.putString("temp", "31");
        weather.putString("fahrenheitTemp", "88");
        weather.putString("_1sunRiseAndSet", "06:00|18:00");
        RuntimeEnvironment.getApplication().getContentResolver().call(
                Uri.parse("content://com.mitara.launcher.call_method/launcher_call"), "weather_data_changed", null, weather);
        // The view does not change at once, so the test polls with a limit of 10000 until it shows
        // 31, the value sent as "temp".
        LauncherHost.runUntil(() -> shownTemperature() == 31, 10000);
        assertEquals("31", WeatherView.WEATHER_DATA.getStringExtra("temp"));
    }
}
