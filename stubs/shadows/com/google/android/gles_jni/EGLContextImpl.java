/* Stand-in for the device's EGL context (the framework's native EGL), on the test class path. */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the framework's EGL context handle on the test class path, beside the EGLImpl stand-in: the
 * framework's one builds a GLImpl, whose native side does not exist here. EGL10's EGL_NO_CONTEXT is one of these.
 */
public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long ctx) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
