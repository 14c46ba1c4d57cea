package com.mitara.smengine;

import android.app.Activity;
import android.opengl.GLES20;
import android.util.Log;

/**
 * The activity that owns the GL surface, and the GL error check used after GL calls.
 */
public class GLContext {
    private static final String TAG = "GLContext";
    private static Activity sContext;

    public static void setContext(Activity context) {
        sContext = context;
    }

    /** Logs every pending GL error, naming the operation that preceded it. */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }
}
