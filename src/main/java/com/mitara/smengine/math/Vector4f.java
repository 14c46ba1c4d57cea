/*
 * Holds four mutable floats with chaining setters and a zero reset; it has no arithmetic, equals
 * or hashCode, so two instances compare by identity.
 */
package com.mitara.smengine.math;

/**
 * A 4-component float vector (positions with w, colours as r g b a).
 */
public class Vector4f {

    public float x;
    public float y;
    public float z;
    public float w;

    public Vector4f() {
    }

    public Vector4f(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Vector4f(Vector4f v) {
        set(v);
    }

    public Vector4f set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Vector4f set(Vector4f v) {
        return set(v.x, v.y, v.z, v.w);
    }

    public Vector4f zero() {
        return set(0, 0, 0, 0);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
