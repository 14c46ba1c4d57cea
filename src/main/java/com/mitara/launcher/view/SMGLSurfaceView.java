package com.mitara.launcher.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.mitara.launcher.LOG;

/**
 * The GL surface of the launcher_view layout (id glview). Launcher sets it up and hands it to
 * the engine's World and InputManager.
 */
public class SMGLSurfaceView extends GLSurfaceView {
    private static final LOG log = LOG.getInstance(SMGLSurfaceView.class);

    public SMGLSurfaceView(Context context) {
        super(context);
    }

    public SMGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Debug dump (DataDumpReceiver, action launcher.dumpsurfaceview): logs the surface state, then
     * dumps the scene on the GL thread.
     */
    public void dumpSurfaceView() {
        log.info("surface " + getWidth() + "x" + getHeight() + " visibility = " + getVisibility()
                + " renderMode = " + getRenderMode() + " focused = " + hasFocus());
        queueEvent(new Runnable() {
            @Override
            public void run() {
                MainView.getInstance().dumpAllScene();
            }
        });
    }
}
