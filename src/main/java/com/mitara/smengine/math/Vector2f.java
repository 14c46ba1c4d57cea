/*
 * Holds a mutable x, y pair with in-place add, subtract and divide, a dot product and
 * normalization, each returning this so calls chain; subtract is the only method that allocates a
 * new vector.
 */
package com.mitara.smengine.math;

/**
 * A 2-component float vector. Methods ending in Local change this vector and return it.
 */
public class Vector2f {

    public float x;
    public float y;

    public Vector2f() {
    }

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2f set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Vector2f addLocal(Vector2f v) {
        return set(x + v.x, y + v.y);
    }

    public Vector2f subtract(Vector2f v) {
        return new Vector2f(x - v.x, y - v.y);
    }

    public Vector2f subtractLocal(Vector2f v) {
        return set(x - v.x, y - v.y);
    }

    /**
     * Division by zero follows float rules and gives infinities or NaN rather than throwing.
     */
    public Vector2f divideLocal(float s) {
        return set(x / s, y / s);
    }

    public float dot(Vector2f v) {
        return x * v.x + y * v.y;
    }

    public float lengthSquared() {
        return x * x + y * y;
    }

    /** A zero vector stays unchanged. */
    public Vector2f normalizeLocal() {
        // len is the squared length, so a unit vector (squared length 1) skips the inverse square
        // root; (3, 4) gives 25 and is scaled by FastMath.invSqrt(25).
        float len = lengthSquared();
        if (len != 1f && len != 0f) {
            float inv = FastMath.invSqrt(len);
            set(x * inv, y * inv);
        }
        return this;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
