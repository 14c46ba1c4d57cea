package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.view.WeatherView;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the system and other apps send the launcher's receiver, and the weather app's provider call. */
@RunWith(RobolectricTestRunner.class)
public class LauncherReceiverTest {

    private static int iconRows(long owner) {
        Cursor c = DatabaseProvider.getInstance().query("table_icons", null, "owner=?",
                new String[] {String.valueOf(owner)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String weatherTemp() {
        return WeatherView.WEATHER_DATA == null ? null : WeatherView.WEATHER_DATA.getStringExtra("temp");
    }

    @Test
    public void broadcastsAndTheWeatherCallReachTheRunningLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost.installApp("com.mitara.weather", "com.mitara.weather.CityWeather", "Weather", true);
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> launcher = LauncherHost.start();

        // The tracker's upload alarm, set at start, fires: the start's events are handed to the upload store.
        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        Intent upload = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("smartisan.alarm.upload.tracker", upload.getAction());
        assertEquals("", app.getSharedPreferences("com.mitara.realtrack", 0).getString("events", ""));
        app.sendBroadcast(upload);
        LauncherHost.runUntil(() -> app.getSharedPreferences("com.mitara.realtrack", 0)
                .getString("events", "").contains("event_id"), 5000);

        // update_icon: the app's icon is made again from its activity and stored.
        long mail = Utils.getCellByPackageAndComponentName("com.example.mail", "com.example.mail.MailActivity")
                .getItemInfo().id;
        DatabaseProvider.getInstance().getWritableDatabase().delete("table_icons", "owner=?",
                new String[] {String.valueOf(mail)});
        app.sendBroadcast(new Intent("com.mitara.launcher.update_icon").putExtra("extra_packagename",
                "[{\"package\":\"com.example.mail\",\"component\":\"com.example.mail.MailActivity\",\"use\":false}]"));
        LauncherHost.runUntil(() -> iconRows(mail) == 1, 5000);
        // SORT_ICON asks nothing of the launcher, and a bad update_icon list changes nothing.
        String home = LauncherHost.describeHome();
        app.sendBroadcast(new Intent("com.mitara.launcher.SORT_ICON"));
        app.sendBroadcast(new Intent("com.mitara.launcher.update_icon").putExtra("extra_packagename", "not a list"));
        LauncherHost.runUntil(() -> true, 0);
        assertEquals(home, LauncherHost.describeHome());

        // DOWNLOAD_COMPLETE of a download the launcher recorded, which the download manager no longer has:
        // the record goes; one without an id is ignored.
        DLRecord record = new DLRecord();
        record.dl_id = 501;
        record.taskName = "com.example.game";
        DownloadRecordDB.addRecord(record);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertNotNull(DownloadRecordDB.getRecordByDL_ID(501));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 501L));
        LauncherHost.runUntil(() -> DownloadRecordDB.getRecordByDL_ID(501) == null, 5000);

        // The weather app's call, then its broadcast, reach the weather icon on the home screen.
        Bundle weather = new Bundle();
        weather.putString("weatherCode", "1");
        weather.putString("temp", "21");
        weather.putString("fahrenheitTemp", "70");
        assertNull(app.getContentResolver().call(Uri.parse("content://com.mitara.launcher.call_method"),
                "weather_data_changed", null, weather));
        LauncherHost.runUntil(() -> "21".equals(weatherTemp()), 5000);
        app.sendBroadcast(new Intent("com.mitara.weather.data.update").putExtra("weatherCode", "1")
                .putExtra("temp", "25").putExtra("fahrenheitTemp", "77"));
        LauncherHost.runUntil(() -> "25".equals(weatherTemp()), 5000);
        assertTrue(WeatherView.WEATHER_DATA.getStringExtra("fahrenheitTemp").equals("77"));

        LauncherHost.stop(launcher);
    }
}
