/*
 * Static native bridge for vector and quaternion math; the class loads the "neonop" library when
 * it is initialized, and every method is implemented there.
 */
package com.mitara.smengine.math;

public class NeonOp {

    static {
        System.loadLibrary("neonop");
    }

    /**
     * quatMultVectorX, Y and Z each return one component, so a full result takes three calls with
     * the same seven arguments.
     */
    public static native float quatMultVectorX(float x, float y, float z,
                                               float qx, float qy, float qz, float qw);

    public static native float quatMultVectorY(float x, float y, float z,
                                               float qx, float qy, float qz, float qw);

    public static native float quatMultVectorZ(float x, float y, float z,
                                               float qx, float qy, float qz, float qw);

    public static native float vector3MulVector3AddScalor(float x, float y, float z, float sx, float sy,  float sz, float sw);

    /**
     * Writes its output into the caller's result array rather than returning a value, so the
     * caller supplies and reuses that array; mulVector4f works the same way.
     */
    public static native void addVector4f(float lhs_x, float lhs_y, float lhs_z, float lhs_w, float rhs_x, float rhs_y, float rhs_z, float rhs_w, float[] result);

    public static native void mulVector4f(float lhs_x, float lhs_y, float lhs_z, float lhs_w, float rhs_x, float rhs_y, float rhs_z, float rhs_w, float[] result);
}
