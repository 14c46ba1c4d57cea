/*
 * Stores a mutable x, y, z triple used as points, directions and scales, with arithmetic that
 * either writes back into this vector or builds a fresh one. ZERO and UNIT_Y are shared instances
 * with public fields, so a Local call or field write on them changes them for every user. equals
 * compares components with == and hashCode folds -0 into 0 so that equal vectors hash alike.
 */
package com.mitara.smengine.math;

/**
 * A 3-component float vector. Methods ending in Local change this vector and return it; the
 * others return a new vector.
 */
public class Vector3f implements Cloneable {

    public static final Vector3f ZERO = new Vector3f(0, 0, 0);
    public static final Vector3f UNIT_Y = new Vector3f(0, 1, 0);

    public float x;
    public float y;
    public float z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies v's components at construction; later changes to v do not reach this vector.
     */
    public Vector3f(Vector3f v) {
        set(v);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3f set(Vector3f v) {
        return set(v.x, v.y, v.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public Vector3f add(Vector3f v) {
        return new Vector3f(x + v.x, y + v.y, z + v.z);
    }

    public Vector3f addLocal(Vector3f v) {
        return set(x + v.x, y + v.y, z + v.z);
    }

    public Vector3f subtract(Vector3f v) {
        return new Vector3f(x - v.x, y - v.y, z - v.z);
    }

    public Vector3f subtractLocal(Vector3f v) {
        return set(x - v.x, y - v.y, z - v.z);
    }

    public Vector3f mult(float s) {
        return new Vector3f(x * s, y * s, z * s);
    }

    public Vector3f mult(Vector3f v) {
        return new Vector3f(x * v.x, y * v.y, z * v.z);
    }

    public Vector3f multLocal(float s) {
        return set(x * s, y * s, z * s);
    }

    public Vector3f divideLocal(float s) {
        return set(x / s, y / s, z / s);
    }

    public float dot(Vector3f v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * All old components are read as arguments before set overwrites them, so the result is this x
     * v; (1, 0, 0) x (0, 1, 0) gives (0, 0, 1), and passing this itself gives zero.
     */
    public Vector3f crossLocal(Vector3f v) {
        return set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float length() {
        return FastMath.sqrt(dot(this));
    }

    /**
     * Allocates a temporary difference vector on every call.
     */
    public float distance(Vector3f v) {
        return subtract(v).length();
    }

    /** A zero vector stays unchanged. */
    public Vector3f normalizeLocal() {
        // dot(this) is the squared length, so a vector already of unit length is left as it is and
        // only other non-zero lengths are rescaled.
        float len = dot(this);
        if (len != 1f && len != 0f) {
            multLocal(FastMath.invSqrt(len));
        }
        return this;
    }

    public Vector3f zero() {
        return set(0, 0, 0);
    }

    /** Writes x, y, z into floats (a new array if null) and returns it. */
    public float[] toArray(float[] floats) {
        if (floats == null) {
            floats = new float[3];
        }
        floats[0] = x;
        floats[1] = y;
        floats[2] = z;
        return floats;
    }

    @Override
    public Vector3f clone() {
        return new Vector3f(this);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; because of ==, NaN
        // components never compare equal while 0 and -0 do.
        if (!(o instanceof Vector3f)) {
            return false;
        }
        Vector3f v = (Vector3f) o;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        // + 0f turns -0 into 0, which equals treats alike
        return 31 * (31 * Float.floatToIntBits(x + 0f) + Float.floatToIntBits(y + 0f)) + Float.floatToIntBits(z + 0f);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
