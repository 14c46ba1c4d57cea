package gldevice;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's EGL (a Robolectric shadow of the framework's EGLImpl, registered for the whole run in
 * robolectric.properties), which has no native side under Robolectric. The GL thread of
 * {@link ShadowGLDeviceSurfaceView} has one current context and display; a second context or a pbuffer surface
 * can't be made on this device, so those calls answer EGL_NO_CONTEXT / EGL_NO_SURFACE with EGL_BAD_ALLOC.
 */
@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowGLDeviceEGL {
    private static final long CURRENT_CONTEXT = 1;
    private static final long DISPLAY = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long _eglGetCurrentContext() {
        return CURRENT_CONTEXT;
    }

    @Implementation
    protected long _eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Implementation
    protected long _eglGetCurrentDisplay() {
        return DISPLAY;
    }

    @Implementation
    protected long _eglGetCurrentSurface(int readdraw) {
        return 0;
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int size, int[] numConfig) {
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = 0;
        }
        return false;
    }

    @Implementation
    protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return 0;
    }

    @Implementation
    protected long _eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return 0;
    }

    @Implementation
    protected int eglGetError() {
        return EGL10.EGL_BAD_ALLOC;
    }

    @Implementation
    protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return false;
    }

    @Implementation
    protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Implementation
    protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }
}
