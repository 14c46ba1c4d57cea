/*
 * Runs the launcher's GL surface: each frame clears the buffers and lets MainView update the
 * scene, while the surface callbacks set up the World engine and size or reload MainView.
 * setMainView must be called before any callback runs, because all three callbacks use mMainView.
 * On context creation the World's hardware-resource data is reset and MainView is registered for
 * frames and touches. The GL thread id and EGL context are then passed to Launcher and the theme
 * texture loader.
 */
package com.mitara.launcher.view;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.smengine.GLContext;
import com.mitara.smengine.World;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class SMRenderer implements GLSurfaceView.Renderer {

    private static final LOG log = LOG.getInstance(SMRenderer.class);

    private Activity mContext;
    /**
     * Starts at -1 so the first onSurfaceChanged always creates MainView; later calls rebuild it
     * only when the size really changes.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    private MainView mMainView;

    public SMRenderer(Activity context) {
        mContext = context;
        GLContext.setContext(mContext);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        mMainView.update();
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "onSurfaceChanged : " + mMainView.getPageInitFinishStatus() + ", size = " + width + " , " + height);
        }
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mMainView.create(Constants.sPageMode, width, height);
        }
        // Until MainView reports page init finished, each surface change resets the World's
        // hardware-resource data first and then reloads pages.
        if (!mMainView.getPageInitFinishStatus()) {
            World.getInstance().cleanDataStructureAboutHardwareResource();
            mMainView.loadPage();
        }
        // Drawing is turned off while the surface is wider than it is tall, for example 1920x1080,
        // and back on for portrait sizes.
        if (width > height) {
            World.getInstance().setCanDraw(false);
        } else {
            World.getInstance().setCanDraw(true);
        }
        World.getInstance().updateGLView();
    }

    public void setMainView(MainView mainView) {
        mMainView = mainView;
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "onSurfaceCreated");
        }
        String vender= GLES20.glGetString(GLES20.GL_VENDOR);
        String render = GLES20.glGetString(GLES20.GL_RENDERER);

        // Only the renderer string feeds the config; the other queried strings are used just for
        // debug logging.
        Constants.updateGLConfig(render);

        String version= GLES20.glGetString(GLES20.GL_VERSION);
        String shadingL= GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION);
        String extent = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        if (LOG.ENABLE_DEBUG) {
            log.error("vender = " + vender);
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("render = " + render);
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("version = " + version);
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("shadingL = " + shadingL);
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("extent = " + extent);
        }
        // GL objects made in an earlier context don't carry over to a newly created one, so the
        // World's records of them are reset here.
        World.getInstance().cleanDataStructureAboutHardwareResource();
        World.getInstance().setFrameListener(mMainView);
        World.getInstance().getInputManager().setTouchListener(mMainView);
        World.getInstance().getAnimationManager();
        World.getInstance().updateGLView();

        Launcher.getInstance().setGlThreadId(android.os.Process.myTid());
        log.error("DEBUG", "GL_THREAD_ID [" + Launcher.getInstance().getGlThreadId() + "]");

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext mCurrentContext = egl.eglGetCurrentContext();
        // Captured here on the GL thread, where eglGetCurrentContext returns this renderer's
        // context.
        ChangeThemeHandler.getInstance().setTextureLoaderContext(mCurrentContext);
    }
}
