/*
 * Loads theme shadow textures on a background thread through a private EGL context.
 * setTextureContext must run first: it stores the context to share with and builds an OpenGL ES 2
 * context and a 1x1 pbuffer surface, and mHasEGLContext ends true only if both were created.
 * loadThemeShadowTexture then starts a thread that binds that context, has ChangeThemeHandler load
 * the textures, and unbinds. When binding is impossible, the thread calls
 * setNeedLoadShadowInMainGL instead. Only one loading thread is tracked, and starting a new load
 * interrupts an unfinished one.
 */
package com.mitara.launcher.theme;

import com.mitara.launcher.LOG;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ThemeTextureLoader {
    private static final LOG log = LOG.getInstance(ThemeTextureLoader.class);

    private static final String TAG = "ThemeTextureLoader";

    /**
     * The context whose objects the loader's context shares. It is null until setTextureContext
     * runs, and the new context then shares with nothing.
     */
    private EGLContext mTextureContext = null;

    private boolean mHasEGLContext;
    private EGL10 mEgl = null;
    private EGLContext mELGContext = null;
    private EGLDisplay mEGLDisplay = null;
    private EGLSurface mEGLPBSurface = null;

    private Thread mThread ;
    /**
     * EGL10 has no name for this attribute, so its EGL value is declared here; EGLCONTEXT_CONFIG
     * pairs it with 2 to request an OpenGL ES 2 context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /**
     * Asks for one config with pbuffer support and 8 bits per RGBA channel.
     */
    private static final int[] SURFACE_CONFIG = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_NONE };

    /**
     * A 1x1 pbuffer that exists only so the context can be made current, not to be drawn to.
     */
    private static final int[] PBUFFER_CONFIG = { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1,
            EGL10.EGL_NONE };

    private static final int[] EGLCONTEXT_CONFIG = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

    public ThemeTextureLoader() {
    }

    /**
     * Returns false without calling EGL when setup failed or never ran, which sends the loader
     * down the fallback path.
     */
    private boolean eglMakeCurrent() {
        if (!mHasEGLContext) {
            return false;
        }
        if (!mEgl.eglMakeCurrent(mEGLDisplay, mEGLPBSurface, mEGLPBSurface, mELGContext)) {
            LOG.e(TAG, "bind failed ECODE:" + mEgl.eglGetError());
            return false;
        }
        return true;
    }

    public void loadThemeShadowTexture() {
        if (LOG.ENABLE_DEBUG) {
            log.error("loadThemeShadowTexture");
        }
        clear();
        mThread = new Thread() {

            @Override
            public void run() {
                if (LOG.ENABLE_DEBUG) {
                    log.error("loadThemeShadowTexture start");
                }
                if (eglMakeCurrent()) {
                    ChangeThemeHandler.getInstance().loadThemeShadowTexture(false);
                    // Releasing the context from this thread leaves it free to be bound again,
                    // since an EGL context can be current in only one thread at a time.
                    mEgl.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                } else {
                    ChangeThemeHandler.getInstance().setNeedLoadShadowInMainGL();
                }
                if (LOG.ENABLE_DEBUG) {
                    log.error("loadThemeShadowTexture complete");
                }
            }
        };
        mThread.setName("loadThemeShadowTexture");
        mThread.start();
    }

    /**
     * interrupt only sets the thread's flag and does not stop a running call by itself, so the old
     * load may still finish. mThread is cleared only when the old thread was still alive.
     */
    public void clear() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Destroys any previous surface and context first, so repeated setTextureContext calls replace
     * them instead of keeping both.
     */
    private void createEGLContext() {
        if (mEgl != null) {
            if (mEGLPBSurface != null && mEGLPBSurface != EGL10.EGL_NO_SURFACE) {
                mEgl.eglDestroySurface(mEGLDisplay, mEGLPBSurface);
            }
            if (mELGContext != null && mELGContext != EGL10.EGL_NO_CONTEXT) {
                mEgl.eglDestroyContext(mEGLDisplay, mELGContext);
            }
        }
        mEgl = null;
        mEgl = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] versionres = new int[2];
        EGLConfig[] eglCfgs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        mEgl.eglInitialize(mEGLDisplay, versionres);
        mEgl.eglChooseConfig(mEGLDisplay, SURFACE_CONFIG, eglCfgs, 1, numConfigs);
        EGLConfig eglCfg = eglCfgs[0];
        // Sharing with mTextureContext makes textures loaded through this context visible to that
        // one.
        mELGContext = mEgl.eglCreateContext(mEGLDisplay, eglCfg, mTextureContext,
                EGLCONTEXT_CONFIG);

        mHasEGLContext = true;
        if (mELGContext == EGL10.EGL_NO_CONTEXT) {
            LOG.e(TAG, "no CONTEXT");
            mHasEGLContext = false;
        }
        // The surface is created even when the context failed, and either failure leaves
        // mHasEGLContext false.
        mEGLPBSurface = mEgl.eglCreatePbufferSurface(mEGLDisplay, eglCfg, PBUFFER_CONFIG);
        if (mEGLPBSurface == EGL10.EGL_NO_SURFACE) {
            int ec = mEgl.eglGetError();
            if (ec == EGL10.EGL_BAD_DISPLAY) {
                LOG.e(TAG, "EGL_BAD_DISPLAY");
            }
            if (ec == EGL10.EGL_BAD_DISPLAY) {
                LOG.e(TAG, "EGL_BAD_DISPLAY");
            }
            if (ec == EGL10.EGL_NOT_INITIALIZED) {
                LOG.e(TAG, "EGL_NOT_INITIALIZED");
            }
            if (ec == EGL10.EGL_BAD_CONFIG) {
                LOG.e(TAG, "EGL_BAD_CONFIG");
            }
            if (ec == EGL10.EGL_BAD_ATTRIBUTE) {
                LOG.e(TAG, "EGL_BAD_ATTRIBUTE");
            }
            if (ec == EGL10.EGL_BAD_ALLOC) {
                LOG.e(TAG, "EGL_BAD_ALLOC");
            }
            if (ec == EGL10.EGL_BAD_MATCH) {
                LOG.e(TAG, "EGL_BAD_MATCH");
            }
            mHasEGLContext = false;
        }
    }

    /**
     * Call before loadThemeShadowTexture; each call rebuilds the private context against the new
     * share context.
     */
    public void setTextureContext(EGLContext context) {
        this.mTextureContext = context;
        createEGLContext();
    }

    public boolean hasEGLContext() {
        return mHasEGLContext;
    }
}
