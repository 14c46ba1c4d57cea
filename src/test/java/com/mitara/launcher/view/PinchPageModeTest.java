/*
 * Drives two-finger pinches on the GL view to switch the page mode: narrowing the fingers opens
 * the multi-page mode and widening them returns to the single-page mode. pinch sets the gesture's
 * down time, then sends a first finger down, a second finger down, ten moves and both lifts
 * through send. send builds each MotionEvent from that shared down time.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinchPageModeTest {
    /**
     * Down time shared by every event of one gesture; pinch sets it before the first event.
     */
    private long downTime;

    /** Two fingers on the GL view, each frame a MotionEvent through InputManager to DragLayer's gesture tracker. */
    private void send(int action, float[] a, float[] b, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // Only the first pointers entries are read, so b may be null for one-finger events.
        float[][] at = {a, b};
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1;
            coords[i].size = 0.1f;
        }
        // After the coordinates come no meta or button state, unit x and y precision, device 0, no
        // edge flags, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        Finger.glView().dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch has returned.
        event.recycle();
        Finger.frames(16);
    }

    /** Two fingers from 'from' apart to 'to' apart (pixels, centred on the screen), then lifted. */
    private void pinch(float from, float to) {
        float cx = Constants.window_width / 2f;
        float cy = Constants.window_height / 2f;
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, new float[] {cx, cy - from / 2}, null, 1);
        // The pointer index in the action's upper bits marks the second finger, index 1, as the
        // one going down; its lift below is marked the same way.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {cx, cy - from / 2}, new float[] {cx, cy + from / 2}, 2);
        float[] a = null;
        float[] b = null;
        for (int i = 1; i <= 10; i++) {
            // The gap changes linearly over ten steps: for pinch(900, 200), step 1 gives 830 and
            // step 10 gives 200, with one finger above and one below the screen's centre.
            float gap = from + (to - from) * i / 10;
            a = new float[] {cx, cy - gap / 2};
            b = new float[] {cx, cy + gap / 2};
            send(MotionEvent.ACTION_MOVE, a, b, 2);
        }
        // The last move's positions are reused for both lifts, so the fingers do not move while
        // lifting.
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b, 2);
        send(MotionEvent.ACTION_UP, a, null, 1);
        Finger.frames(200);
    }

    /** Pinching in opens the multi-page mode (PageView.switchPageMode, Constants.sPageMode); spreading closes it. */
    @Test
    public void pinchInOpensTheOverviewAndSpreadingClosesIt() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        assertEquals(Constants.SINGLE_PAGE_MODE, Constants.sPageMode);

        pinch(900, 200);
        HomeSteps.until(() -> Constants.sPageMode == Constants.MULTI_PAGE_MODE
                && StatusManager.getInstance().canSWitchPage(), 5000);
        Finger.frames(500);

        pinch(200, 900);
        HomeSteps.until(() -> Constants.sPageMode == Constants.SINGLE_PAGE_MODE
                && StatusManager.getInstance().canSWitchPage(), 5000);

        LauncherHost.stop(controller);
    }
}
