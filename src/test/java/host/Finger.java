package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.Cell;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector3f;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A finger on the launcher's GL view, as the device gives it: MotionEvents with the device's uptime as down and event
 * times, dispatched to the SMGLSurfaceView (whose touch listener is the engine's InputManager), with frames run in
 * between. The engine's frames, its Events (long press) and its animations take their time from SystemClock.uptimeMillis,
 * which under the paused looper moves only when the test moves it: frames(ms) moves it one 16 ms frame at a time.
 */
public final class Finger {
    private static final long FRAME_MS = 16;

    private long downTime;

    /** The launcher's GL view (layout id glview), the view InputManager listens to. */
    public static View glView() {
        Launcher launcher = Launcher.getInstance();
        return launcher.findViewById(launcher.getResources().getIdentifier("glview", "id", launcher.getPackageName()));
    }

    /**
     * Runs frames for ms of device time; the launcher's worker threads run meanwhile. A frame that has work left asks
     * for the next one at once, so each 16 ms step runs only a few of the main looper's due tasks (idle() would not end).
     */
    public static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += FRAME_MS) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
            for (int i = 0; i < 8 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs frames until the condition holds (e.g. a worker thread's database write), at most timeoutMs of real time. */
    public static void framesUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the launcher did not get there in " + timeoutMs + " ms");
            }
            frames(FRAME_MS);
        }
    }

    /** The first cell of a package on the pages or the dock, or null. */
    public static Cell cell(String pkg) {
        List<Cell> cells = HomeRows.cells(pkg);
        return cells.isEmpty() ? null : cells.get(0);
    }

    /** The screen point (top-left origin, pixels) of a scene node's world position, as the engine's hit test sees it. */
    public static float[] screenPoint(SceneNode node) {
        Vector3f world = new Vector3f();
        node.getWorldTranslate(world);
        return new float[] {world.x + Constants.window_width / 2f, Constants.window_height / 2f - world.y};
    }

    public void down(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, x, y);
    }

    public void move(float x, float y) {
        send(MotionEvent.ACTION_MOVE, x, y);
    }

    public void up(float x, float y) {
        send(MotionEvent.ACTION_UP, x, y);
    }

    private void send(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        glView().dispatchTouchEvent(event);
        event.recycle();
        frames(FRAME_MS);
    }

    /** A tap: down and up 50 ms apart, then a few frames. */
    public void tap(float[] point) {
        down(point[0], point[1]);
        frames(50);
        up(point[0], point[1]);
        frames(200);
    }

    /** Puts the finger down and holds it still past the long-press timeout. */
    public void longPress(float[] point) {
        down(point[0], point[1]);
        frames(ViewConfiguration.getLongPressTimeout() + 300);
    }

    /** Moves the held finger to a point in steps, one frame each, and holds it there for holdMs. */
    public void moveTo(float[] from, float[] to, int steps, long holdMs) {
        for (int i = 1; i <= steps; i++) {
            move(from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps);
        }
        frames(holdMs);
    }

    /** Long-presses at from, drags to to and lifts there. */
    public void drag(float[] from, float[] to) {
        longPress(from);
        moveTo(from, to, 10, 300);
        up(to[0], to[1]);
        frames(800);
    }

    /** A quick swipe from one point to another (a page scroll or fling). */
    public void swipe(float[] from, float[] to) {
        down(from[0], from[1]);
        for (int i = 1; i <= 5; i++) {
            move(from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
        }
        up(to[0], to[1]);
        frames(1500);
    }
}
