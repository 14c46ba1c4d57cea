package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector2f;
import java.time.Duration;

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

    /** Runs frames for ms of device time; the launcher's worker threads run meanwhile. */
    public static void frames(long ms) {
        for (long t = 0; t < ms; t += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen point (top-left origin, pixels) at the centre of a scene node, as the engine's hit test sees it. */
    public static float[] screenPoint(SceneNode node) {
        BoundingRect rect = (BoundingRect) node.getWorldBoundingVolume();
        Vector2f min = rect.getMinPoint();
        Vector2f max = rect.getMaxPoint();
        return new float[] {(min.x + max.x) / 2f + Constants.window_width / 2f,
                Constants.window_height / 2f - (min.y + max.y) / 2f};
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
