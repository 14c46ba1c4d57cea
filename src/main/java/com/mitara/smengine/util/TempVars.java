package com.mitara.smengine.util;

import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.util.ArrayList;

/**
 * Scratch objects reused instead of allocating in per-frame code. Each thread has its own stack:
 * get() hands out the next free set and release() gives back the most recent one, so nested
 * get()/release() pairs are released in reverse order. The values are whatever the last user
 * left in them.
 */
public final class TempVars {

    private static final ThreadLocal<ArrayList<TempVars>> sStack = new ThreadLocal<ArrayList<TempVars>>() {
        @Override
        protected ArrayList<TempVars> initialValue() {
            return new ArrayList<TempVars>();
        }
    };

    private static final ThreadLocal<int[]> sUsed = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    public final Vector3f vect1 = new Vector3f();
    public final Vector3f vect2 = new Vector3f();
    public final Vector3f vect3 = new Vector3f();
    public final Vector3f vect4 = new Vector3f();
    public final Vector3f vect5 = new Vector3f();
    public final Vector3f vect6 = new Vector3f();
    public final Vector3f vect7 = new Vector3f();
    public final Vector3f vect8 = new Vector3f();
    public final Vector2f vect2d = new Vector2f();
    public final Vector2f vect2d2 = new Vector2f();
    public final Vector4f vect41f = new Vector4f();
    public final Vector4f vect42f = new Vector4f();
    public final Matrix4f tempMat4 = new Matrix4f();
    public final float[] fDdU = new float[3];

    private TempVars() {
    }

    public static TempVars get() {
        ArrayList<TempVars> stack = sStack.get();
        int[] used = sUsed.get();
        if (used[0] == stack.size()) {
            stack.add(new TempVars());
        }
        return stack.get(used[0]++);
    }

    public void release() {
        sUsed.get()[0]--;
    }
}
