/*
 * Checks that the calendar icon redraws its date face when the day changes, first on a date-change
 * broadcast and then when its midnight alarm fires. Switching the default time zone shifts the
 * local date without touching the clock. face() reads the composed texture and shownDay() reads
 * the view's stored day, and each step waits until the texture object has been replaced and the
 * stored day matches Calendar.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import com.mitara.smengine.Texture;
import com.mitara.smengine.World;
import host.LauncherHost;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalendarIconTest {

    private static Texture face() {
        return World.getInstance().getTextureManager().getTexture("calendarView_compose");
    }

    private static int shownDay() {
        CalendarView view = (CalendarView) MainView.getInstance().getActiveIconView(CalendarView.PACKAGE_NAME);
        return ReflectionHelpers.getField(view, "mPrevioursDay");
    }

    @Test
    public void theCalendarIconTurnsOverAtTheDateChangeAndAtItsAlarm() {
        // The device moves from the day before (UTC-12) to the day after (UTC+14): the date changes.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        // In these zone names the sign is inverted, so Etc/GMT+12 is UTC-12 and Etc/GMT-14 below
        // is UTC+14. Since UTC+14 is 26 hours ahead, the day of month read after the switch always
        // differs.
        int firstDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        LauncherHost.installApp(CalendarView.PACKAGE_NAME, "com.android.calendar.AllInOneActivity", "Calendar", true);
        LauncherHost.start();
        assertEquals(firstDay, shownDay());

        Texture before = face();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        int nextDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // This is an identity comparison: the face counts as redrawn only once a new Texture
        // object is registered under the same name.
        LauncherHost.runUntil(() -> face() != before && shownDay() == nextDay, 10000);

        // The launcher keeps an alarm for the next midnight; when it goes off the icon shows the day again.
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the scheduled alarm whose PendingIntent carries the calendar-date update action,
        // and if several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if ("smartisan.intent.action.update_calendar_date".equals(
                    shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        Texture turned = face();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            // Fires the alarm's PendingIntent directly after moving back to UTC-12, so the icon
            // must return to the first day; a cancelled intent fails the test.
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        LauncherHost.runUntil(() -> face() != turned && shownDay() == firstDay, 10000);
        assertNotSame(turned, face());
    }
}
