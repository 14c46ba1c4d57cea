/*
 * Checks under Robolectric that a swipe turns the home screen to page 1 and back under each page
 * animation setting from 0 to 6, with the dock's page dot moving away and then returning. It also
 * checks that a home intent delivered while the launcher is the front task returns to page 0. The
 * setting is saved before each swipe, so the animation under test is the one in force when that
 * swipe runs.
 */
package com.mitara.launcher.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.PageView;
import host.Finger;
import host.LauncherHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwipePagesTest {

    @Test
    public void swipesTurnPagesWithEachAnimationAndHomeGoesBackToTheFirst() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.mitara.weather", "com.mitara.weather.WeatherActivity", "Weather", true);
        LauncherHost.installApp("com.draberen.contacts", "com.draberen.contacts.ContactsActivity", "Contacts", true);
        ActivityController<Launcher> launcher = LauncherHost.start();
        // Three seconds of frames let the startup layout settle before the page view and firstDot,
        // the page-0 dot position, are read.
        Finger.frames(3000);
        PageView pages = MainView.getInstance().getPageView();
        float firstDot = MainView.getInstance().getDockView().getDotView().getMovedDotLocation().x;

        for (int anim = 0; anim <= 6; anim++) {
            // as the page-flip settings screen saves it
            LauncherSettings.updateAndNotice("launcher_page_animation", anim, RuntimeEnvironment.getApplication());
            Finger.frames(100);
            // A right-to-left drag at y 800, from x 900 to x 200, moves forward one page, and the
            // reverse drag below moves back to page 0.
            new Finger().swipe(new float[] {900, 800}, new float[] {200, 800});
            assertEquals("animation " + anim, 1, pages.getScreenIndex());
            // The comparison has a 1 pixel tolerance, so on page 1 the dot must be more than 1
            // pixel away from its page-0 position.
            assertNotEquals("animation " + anim, firstDot, MainView.getInstance().getDockView().getDotView().getMovedDotLocation().x, 1f);
            new Finger().swipe(new float[] {200, 800}, new float[] {900, 800});
            assertEquals("animation " + anim, 0, pages.getScreenIndex());
            assertEquals("animation " + anim, firstDot, MainView.getInstance().getDockView().getDotView().getMovedDotLocation().x, 1f);
        }

        // the home key, pressed while on home, goes back to the first page
        new Finger().swipe(new float[] {900, 800}, new float[] {200, 800});
        assertEquals(1, pages.getScreenIndex());
        // These frames let the flip to page 1 finish before the home intent arrives.
        Finger.frames(600);
        // the device's task list: the launcher is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), Launcher.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(List.of(task));
        // newIntent delivers the main/home intent as a home key press would, and 1.5 s of frames
        // then let the return to page 0 finish.
        launcher.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Finger.frames(1500);
        assertEquals(0, pages.getScreenIndex());
    }
}
