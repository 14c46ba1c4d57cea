/*
 * Checks the tracker's upload path end to end. LauncherHost.start schedules a repeating half-day
 * alarm, and firing it against a 500 answer leaves the events stored with their upload time
 * counted. A connectivity broadcast then sends the same events again. The com.mitara.realtrack
 * preferences hold both the upload URL and the queued events as JSON, so the test reads that file
 * as well as the server's requests.
 */
package com.mitara.home.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.draberen.trackerlib.task.UploadTask;
import com.mitara.home.Launcher;

import host.LauncherHost;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerUploadTest {

    /** The application's new-user and launch events go to the upload server when the tracker alarm fires; a failed upload keeps them for the next connection. */
    @Test
    public void alarmUploadsTheRecordedEventsAndKeepsThemWhenTheServerFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        SharedPreferences tracker = app.getSharedPreferences("com.mitara.realtrack", Context.MODE_PRIVATE);
        tracker.edit().putString(UploadTask.KEY_UPLOAD_URL, server.url("/track")).commit();
        ActivityController<Launcher> launcher = LauncherHost.start();
        // The next scheduled alarm is taken as the tracker's, and its interval must be
        // INTERVAL_HALF_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());

        server.serve("/track", 500, "busy");
        // Sending the alarm's PendingIntent runs the upload now instead of after the interval.
        alarm.operation.send();
        // After the refused attempt the stored events must hold upload_time 1; the test waits for
        // that write.
        LauncherHost.runUntil(() -> tracker.getString("events", "").contains("\"upload_time\":1"), 10000);
        // nextRequest(0) returns the request the refused upload made; its body is compared with
        // the retry below.
        StandInServer.Request refused = server.nextRequest(0);
        assertNotNull(refused);

        // The stored events go again when the network comes back.
        server.serve("/track", 200, "");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An empty JSON array shows the stored events were removed after the 200 answer.
        LauncherHost.runUntil(() -> "[]".equals(tracker.getString("events", "")), 10000);
        StandInServer.Request upload = server.nextRequest(0);
        assertEquals("POST", upload.method);
        JSONArray events = new JSONArray(upload.body);
        // The retry must send the same body as the refused attempt, so the stored events are
        // resent unchanged.
        assertEquals(refused.body, upload.body);
        // The array holds A0001 first, then A0000.
        assertEquals("A0001", events.getJSONObject(0).getString("event_id"));
        assertEquals("A0000", events.getJSONObject(1).getString("event_id"));
        server.stop();
        // Stopping the launcher ends the session LauncherHost.start opened above.
        LauncherHost.stop(launcher);
    }
}
