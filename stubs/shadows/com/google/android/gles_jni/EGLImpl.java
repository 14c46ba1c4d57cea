/* Stand-in for the device's EGL (the framework's native EGL), on the test class path. */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL, in place of the framework's EGLImpl on the test class path. Robolectric never takes
 * javax.microedition.khronos.egl into its sandbox, so EGLContext.getEGL() builds the framework's EGLImpl outside it,
 * whose native side does not exist here. This one answers for the GL thread of gldevice.ShadowGLDeviceSurfaceView:
 * it has one current context and display; a second context or a pbuffer surface can't be made on this device, so
 * those calls answer EGL_NO_CONTEXT / EGL_NO_SURFACE and eglGetError() EGL_BAD_ALLOC.
 */
public class EGLImpl implements EGL10 {
    private static final EGLContext CURRENT_CONTEXT = new EGLContextImpl(1);
    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };

    public EGLImpl() {
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = 0;
        }
        return false;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return false;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return CURRENT_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Override
    public int eglGetError() {
        return EGL_BAD_ALLOC;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return false;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return null;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
