package com.mitara.smengine.util;

import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;

/**
 * Conversions between screen pixels and the scene's centred coordinates, where (0, 0) is the
 * middle of a w x h area and y grows upwards.
 */
public final class GeomUtil {

    private GeomUtil() {
    }

    /** Screen point with the origin at the top left, y down: (x - w/2, h/2 - y, 0). */
    public static void convertLeftTopPointToMidPointCoordinate(float x, float y, float w, float h, Vector3f out) {
        out.set(x - w / 2f, h / 2f - y, 0f);
    }

    public static void convertLeftTopPointToMidPointCoordinate(float x, float y, float w, float h, Vector2f out) {
        out.set(x - w / 2f, h / 2f - y);
    }

    /** Point with the origin at the bottom left, y up: (x - w/2, y - h/2, 0). */
    public static void convertLeftBottomPointToMidPointCoordinate(float x, float y, float w, float h, Vector3f out) {
        out.set(x - w / 2f, y - h / 2f, 0f);
    }

    /** True when the upper 3x3 part of m is not diagonal (a rotation, or a skew). */
    public static boolean isMatrixHasRotate(Matrix4f m) {
        return m.m01 != 0 || m.m02 != 0 || m.m10 != 0 || m.m12 != 0 || m.m20 != 0 || m.m21 != 0;
    }
}
