package com.mitara.smengine.math;

/**
 * A rotation as a unit quaternion (x, y, z, w). Vectors are rotated as q * v * q^-1; the columns
 * of its rotation matrix are the rotated x, y and z axes.
 */
public class Quaternion {

    public float x;
    public float y;
    public float z;
    public float w = 1;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Quaternion set(Quaternion q) {
        return set(q.x, q.y, q.z, q.w);
    }

    /** Rotation by angle (radians) about axis; the axis need not be unit length. */
    public Quaternion fromAngleAxis(float angle, Vector3f axis) {
        float len = FastMath.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        if (len == 0f) {
            return set(0, 0, 0, 1);
        }
        float s = FastMath.sin(angle * 0.5f) / len;
        return set(axis.x * s, axis.y * s, axis.z * s, FastMath.cos(angle * 0.5f));
    }

    /** The rotation whose matrix has the three given axes as its columns. */
    public Quaternion fromAxes(Vector3f xAxis, Vector3f yAxis, Vector3f zAxis) {
        float m00 = xAxis.x, m10 = xAxis.y, m20 = xAxis.z;
        float m01 = yAxis.x, m11 = yAxis.y, m21 = yAxis.z;
        float m02 = zAxis.x, m12 = zAxis.y, m22 = zAxis.z;
        float t = m00 + m11 + m22;
        if (t >= 0) {
            float s = FastMath.sqrt(t + 1);
            float h = 0.5f / s;
            return set((m21 - m12) * h, (m02 - m20) * h, (m10 - m01) * h, 0.5f * s);
        } else if (m00 > m11 && m00 > m22) {
            float s = FastMath.sqrt(1 + m00 - m11 - m22);
            float h = 0.5f / s;
            return set(0.5f * s, (m10 + m01) * h, (m02 + m20) * h, (m21 - m12) * h);
        } else if (m11 > m22) {
            float s = FastMath.sqrt(1 + m11 - m00 - m22);
            float h = 0.5f / s;
            return set((m10 + m01) * h, 0.5f * s, (m21 + m12) * h, (m02 - m20) * h);
        } else {
            float s = FastMath.sqrt(1 + m22 - m00 - m11);
            float h = 0.5f / s;
            return set((m02 + m20) * h, (m21 + m12) * h, 0.5f * s, (m10 - m01) * h);
        }
    }

    /** Column i (0 = x axis, 1 = y, 2 = z) of the rotation matrix, in store (new if null). */
    public Vector3f getRotationColumn(int i, Vector3f store) {
        if (store == null) {
            store = new Vector3f();
        }
        float n = x * x + y * y + z * z + w * w;
        float s = n > 0 ? 2f / n : 0;
        switch (i) {
            case 0:
                return store.set(1 - s * (y * y + z * z), s * (x * y + z * w), s * (x * z - y * w));
            case 1:
                return store.set(s * (x * y - z * w), 1 - s * (x * x + z * z), s * (y * z + x * w));
            case 2:
                return store.set(s * (x * z + y * w), s * (y * z - x * w), 1 - s * (x * x + y * y));
            default:
                throw new IllegalArgumentException("Invalid column index. " + i);
        }
    }

    public Vector3f getRotationColumn(int i) {
        return getRotationColumn(i, null);
    }

    /** Orients the z axis along direction with the y axis as close to up as possible. */
    public void lookAt(Vector3f direction, Vector3f up) {
        Vector3f zAxis = new Vector3f(direction).normalizeLocal();
        Vector3f xAxis = new Vector3f(up).crossLocal(direction).normalizeLocal();
        Vector3f yAxis = new Vector3f(direction).crossLocal(xAxis).normalizeLocal();
        fromAxes(xAxis, yAxis, zAxis);
    }

    public Quaternion normalizeLocal() {
        float n = FastMath.invSqrt(x * x + y * y + z * z + w * w);
        return set(x * n, y * n, z * n, w * n);
    }

    /** this * q: rotating by the result rotates by q first, then by this. */
    public Quaternion mult(Quaternion q) {
        return new Quaternion(
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /** v rotated by this quaternion, in store (which may be v). */
    public Vector3f mult(Vector3f v, Vector3f store) {
        float vx = v.x, vy = v.y, vz = v.z;
        // t = 2 * (q.xyz x v); v' = v + w * t + q.xyz x t
        float tx = 2 * (y * vz - z * vy);
        float ty = 2 * (z * vx - x * vz);
        float tz = 2 * (x * vy - y * vx);
        return store.set(vx + w * tx + (y * tz - z * ty),
                         vy + w * ty + (z * tx - x * tz),
                         vz + w * tz + (x * ty - y * tx));
    }

    /** The opposite rotation (the conjugate, for a unit quaternion). */
    public Quaternion inverse() {
        float n = x * x + y * y + z * z + w * w;
        float inv = n > 0 ? 1f / n : 0;
        return new Quaternion(-x * inv, -y * inv, -z * inv, w * inv);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
