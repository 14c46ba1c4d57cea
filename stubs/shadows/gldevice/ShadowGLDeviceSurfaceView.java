/* Stand-in for the device's GL thread behind GLSurfaceView, for the tests and the start. */
package gldevice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the device's GL thread (a Robolectric shadow of GLSurfaceView, registered for the whole run in
 * robolectric.properties). Under Robolectric the real GL thread waits for a surface that never comes, so the renderer
 * would never be called. Here the renderer runs on the main looper, as the GL thread would run it: setRenderer posts
 * onSurfaceCreated and onSurfaceChanged (the view's size, or the display's while the view has none) and one frame;
 * requestRender posts onDrawFrame (requests before it runs are merged, none while paused or after the view left its window; one made while a frame draws,
 * as an animation does, is served at the next vsync, 16 ms of device time later); queueEvent posts the work.
 * GLES20 calls are answered by Robolectric's ShadowGLES20; EGL by the stand-in com.google.android.gles_jni.EGLImpl.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLDeviceSurfaceView extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView view;

    private final Handler glThread = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused;
    private boolean frameRequested;
    private boolean drawing;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glThread.post(() -> {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
            int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        });
        requestRender();
    }

    @Implementation
    protected void requestRender() {
        if (renderer == null || paused || frameRequested) {
            return;
        }
        frameRequested = true;
        Runnable frame = () -> {
            frameRequested = false;
            if (!paused) {
                drawing = true;
                renderer.onDrawFrame(null);
                drawing = false;
            }
        };
        if (drawing) {
            glThread.postDelayed(frame, 16);
        } else {
            glThread.post(frame);
        }
    }

    @Implementation
    protected void queueEvent(Runnable work) {
        glThread.post(work);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
        requestRender();
    }

    /** Taken off its window (the activity destroyed), the view's GL thread ends: no frame runs after. */
    @Implementation
    protected void onDetachedFromWindow() {
        paused = true;
    }
}
