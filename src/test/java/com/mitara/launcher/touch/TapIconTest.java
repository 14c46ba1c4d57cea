/*
 * Taps home screen icons in turn and checks the Intent each one starts. The built-in settings and
 * search icons open named activity classes, the installed apps open their own components, and the
 * contacts package opens a dial action. The tap helper finds the icon's cell and swipes to the
 * next page when the point lies past the window's width. It then taps, reads the next started
 * activity, and pauses and resumes the launcher so that the next tap starts from the home screen
 * again.
 */
package com.mitara.launcher.touch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.Constants;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TapIconTest {
    private ActivityController<Launcher> launcher;

    @Test
    public void tappingIconsStartsTheirScreens() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.mitara.weather", "com.mitara.weather.WeatherActivity", "Weather", true);
        LauncherHost.installApp("com.draberen.contacts", "com.draberen.contacts.ContactsActivity", "Contacts", false);
        launcher = LauncherHost.start();
        Finger.frames(3000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Emptying the started-activity queue here means each later getNextStartedActivity returns
        // only the intent from the tap just made.
        while (app.getNextStartedActivity() != null) {
            // what the start left (the permission request)
        }

        assertEquals("com.mitara.home.settings.view.SettingMainActivity", tap(app, "com.mitara.home.settings").getComponent().getClassName());
        assertEquals("com.mitara.quicksearchbox.SearchMainActivity", tap(app, "com.mitara.quicksearchbox").getComponent().getClassName());
        assertEquals("com.example.mail/.MailActivity", tap(app, "com.example.mail").getComponent().flattenToShortString());
        assertEquals("com.mitara.weather/.WeatherActivity", tap(app, "com.mitara.weather").getComponent().flattenToShortString());
        assertEquals(Intent.ACTION_DIAL, tap(app, "com.draberen.contacts").getAction());
    }

    /** Taps the app's icon, then comes back to the launcher as from the started screen; returns the started Intent. */
    private Intent tap(ShadowApplication app, String pkg) {
        float[] point = Finger.screenPoint(Finger.cell(pkg));
        // A screen x beyond the window width means the cell lies on a page to the right, so after
        // one forward swipe its point is measured again.
        if (point[0] > Constants.window_width) {
            // on the next page
            new Finger().swipe(new float[] {900, 800}, new float[] {200, 800});
            point = Finger.screenPoint(Finger.cell(pkg));
        }
        new Finger().tap(point);
        Finger.frames(600);
        Intent started = app.getNextStartedActivity();
        launcher.pause().resume();
        Finger.frames(600);
        return started;
    }
}
