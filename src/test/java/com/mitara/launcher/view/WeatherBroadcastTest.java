/*
 * Sends two weather update broadcasts with different codes and temperatures. It checks that the
 * home screen's weather icon takes each temperature and that its icon name changes between them.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeatherBroadcastTest {

    /** The temperature and icon the weather icon shows (the group on display). */
    static String shown() {
        // Reads the view's private arrays by reflection and joins entry 0 of each as temperature,
        // a space, then the icon name.
        WeatherView view = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
        int[] tempers = ReflectionHelpers.getField(view, "mTempers");
        String[] names = ReflectionHelpers.getField(view, "mWeatherIconNames");
        return tempers[0] + " " + names[0];
    }

    private static void broadcast(String code, String celsius, String fahrenheit) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mitara.weather.data.update")
                .putExtra("weatherCode", code).putExtra("temp", celsius).putExtra("fahrenheitTemp", fahrenheit)
                .putExtra("_1sunRiseAndSet", "06:00|18:00"));
    }

    @Test
    public void theWeatherIconShowsWhatTheWeatherBroadcastBrings() {
        LauncherHost.start();

        broadcast("1", "23", "73");
        // The trailing space matches the whole temperature, not the prefix of a longer one.
        LauncherHost.runUntil(() -> shown().startsWith("23 "), 10000);
        String first = shown();

        broadcast("7", "-4", "25");
        LauncherHost.runUntil(() -> shown().startsWith("-4 "), 10000);
        // Compares only the icon names, the part after the space.
        assertNotEquals(first.split(" ")[1], shown().split(" ")[1]);
    }
}
