/*
 * Performs a four-finger swipe to the right on the GL view and expects the launcher to switch from
 * black to the next installed theme, red, with the cube animation. The test builds multi-pointer
 * MotionEvents by hand. The fingers go down one by one on four app cells, move together in six
 * steps of 100 px, and lift in reverse order. Each event is followed by frames of device time
 * through Finger.frames. The test then waits for ChangeThemeHandler to report FOUR_FINGER_RIGHT
 * and for the animation to end. Finally it checks the current and saved theme and the light status
 * bar.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import host.Finger;
import host.LauncherHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import themepkg.ThemePackage;

@RunWith(RobolectricTestRunner.class)
public class FourFingerSlideTest {

    @Test
    public void fourFingersSlidingRightSwitchToTheNextInstalledThemeWithTheCubeAnimation() {
        Application app = RuntimeEnvironment.getApplication();
        ThemePackage.install("com.mitara.launcher.theme.red", "Red", true);
        // Four apps give the page at least four non-empty cells for the four fingers.
        for (int i = 0; i < 4; i++) {
            LauncherHost.installApp("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i, false);
        }
        LauncherHost.start();
        assertEquals(ThemeManager.THEME_ID_BLACK, ThemeManager.getCurrentTheme(app).mId);

        // four fingers down on four apps of the page, all slide 600 px to the right, then lift
        List<Cell> cells = MainView.getInstance().getPageView().getCurrentPageInWindowForSinglePageMode()
                .getAllNonEmptyCellList();
        // Screen positions per finger, indexed by pointer id; send reads only the first
        // pointerCount entries.
        float[] xs = new float[4];
        float[] ys = new float[4];
        for (int i = 0; i < 4; i++) {
            float[] point = Finger.screenPoint(cells.get(i));
            xs[i] = point[0];
            ys[i] = point[1];
        }
        View glView = Finger.glView();
        // One downTime is shared by every event of the gesture, as MotionEvent expects within a
        // single touch sequence.
        long downTime = SystemClock.uptimeMillis();
        for (int n = 1; n <= 4; n++) {
            // Finger 1 uses ACTION_DOWN and fingers 2 to 4 use ACTION_POINTER_DOWN; each event
            // carries n pointers, e.g. the third finger's event has 3 pointers and pointer index
            // 2.
            send(glView, downTime, n == 1 ? MotionEvent.ACTION_DOWN : pointerAction(MotionEvent.ACTION_POINTER_DOWN, n), n, xs, ys);
        }
        // Six moves of 100 px make 600 px; every move carries all four pointers.
        for (int step = 0; step < 6; step++) {
            for (int i = 0; i < 4; i++) {
                xs[i] += 100;
            }
            send(glView, downTime, MotionEvent.ACTION_MOVE, 4, xs, ys);
        }
        // Fingers lift from 4 down to 2, so the lifting finger is always the last pointer of its
        // event, index n - 1.
        for (int n = 4; n >= 2; n--) {
            send(glView, downTime, pointerAction(MotionEvent.ACTION_POINTER_UP, n), n, xs, ys);
        }
        // The last finger ends the gesture with ACTION_UP and a single pointer.
        send(glView, downTime, MotionEvent.ACTION_UP, 1, xs, ys);

        ChangeThemeHandler handler = ChangeThemeHandler.getInstance();
        LauncherHost.runUntil(() -> handler.mThemeCubeAnim != null, 10000);
        assertEquals(ChangeThemeHandler.RequireChangeFrom.FOUR_FINGER_RIGHT, handler.getRequireChangeFrom());
        LauncherHost.runUntil(() -> !handler.isChangeThemeAnimating(), 20000);
        assertEquals(ThemeManager.THEME_ID_RED, ThemeManager.getCurrentTheme(app).mId);
        assertEquals(ThemeManager.THEME_ID_RED, LauncherSettings.readSetting("launcher_theme", null));
        View decor = Launcher.getInstance().getWindow().getDecorView();
        LauncherHost.runUntil(() -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0, 5000);
    }

    /** The action of the n-th finger (index n - 1) going down or up. */
    private static int pointerAction(int action, int n) {
        // The pointer index goes into the action's index bits, e.g. ACTION_POINTER_DOWN (5) for n
        // = 3 becomes 5 | (2 << 8) = 517.
        return action | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** One MotionEvent with the first pointerCount fingers (ids 0..3), then two frames of device time. */
    private static void send(View view, long downTime, int action, int pointerCount, float[] xs, float[] ys) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids equal array positions, so pointer id i stays at index i while the lower fingers
            // remain down.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = ys[i];
            coords[i].pressure = 1;
            coords[i].size = 0.1f;
        }
        // After coords: metaState 0, buttonState 0, xPrecision 1, yPrecision 1, deviceId 0,
        // edgeFlags 0, source 0, flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointerCount, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to the pool after dispatch; it must not be used after this.
        event.recycle();
        Finger.frames(32);
    }
}
