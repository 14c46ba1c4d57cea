/*
 * Each function widens its float to double, calls java.lang.Math and narrows the result back to
 * float, so results match Math up to float rounding; one shared Random serves every random draw.
 */
package com.mitara.smengine.math;

import java.util.Random;

/**
 * Float versions of the java.lang.Math functions the engine uses.
 */
public final class FastMath {

    private static final Random RANDOM = new Random();

    private FastMath() {
    }

    public static float abs(float v) {
        return Math.abs(v);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public static float cos(float v) {
        return (float) Math.cos(v);
    }

    public static float sin(float v) {
        return (float) Math.sin(v);
    }

    public static float tan(float v) {
        return (float) Math.tan(v);
    }

    public static float exp(float v) {
        return (float) Math.exp(v);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    /**
     * Zero gives positive infinity and a negative input gives NaN, as plain double division and
     * square root do.
     */
    public static float invSqrt(float v) {
        return (float) (1.0 / Math.sqrt(v));
    }

    /** A random float in [min, max). */
    public static float nextRandomFloat(float min, float max) {
        // nextFloat lies in [0, 1), so with min 2 and max 5 a draw of 0.5 gives 3.5 and 5 itself
        // is never returned.
        return min + (max - min) * RANDOM.nextFloat();
    }
}
