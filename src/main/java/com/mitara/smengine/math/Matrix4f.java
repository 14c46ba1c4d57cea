/*
 * Matrices are filled through the private set helper, combined with mult or multLocal, built as
 * camera and projection matrices by fromFrame and fromFrustum, and flattened for GL by
 * fillFloatArray. The sixteen public fields are the only state, and callers may read or write them
 * directly. Every product is computed in full before any field is written, which lets a result
 * overwrite one of its own operands.
 */
package com.mitara.smengine.math;

/**
 * A 4x4 float matrix stored by rows: mRC is row R, column C. Vectors are columns, so mult(v)
 * computes M * v and a.mult(b, store) computes a * b.
 */
public class Matrix4f {

    /**
     * Row 3 holds the projective part: it is 0, 0, 0, 1 for affine transforms and 0, 0, -1, 0
     * after a perspective fromFrustum.
     */
    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    /**
     * Starts as the identity, not as all zeros.
     */
    public Matrix4f() {
        loadIdentity();
    }

    /** Values given row by row. */
    public Matrix4f(float m00, float m01, float m02, float m03,
                    float m10, float m11, float m12, float m13,
                    float m20, float m21, float m22, float m23,
                    float m30, float m31, float m32, float m33) {
        set(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
    }

    public Matrix4f(Matrix4f mat) {
        set(mat);
    }

    /**
     * Returns this so the public operations can finish with return set(...) and be chained.
     */
    private Matrix4f set(float m00, float m01, float m02, float m03,
                         float m10, float m11, float m12, float m13,
                         float m20, float m21, float m22, float m23,
                         float m30, float m31, float m32, float m33) {
        this.m00 = m00; this.m01 = m01; this.m02 = m02; this.m03 = m03;
        this.m10 = m10; this.m11 = m11; this.m12 = m12; this.m13 = m13;
        this.m20 = m20; this.m21 = m21; this.m22 = m22; this.m23 = m23;
        this.m30 = m30; this.m31 = m31; this.m32 = m32; this.m33 = m33;
        return this;
    }

    public Matrix4f set(Matrix4f m) {
        return set(m.m00, m.m01, m.m02, m.m03, m.m10, m.m11, m.m12, m.m13,
                m.m20, m.m21, m.m22, m.m23, m.m30, m.m31, m.m32, m.m33);
    }

    /** Copies m into this matrix; a null m makes it the identity. */
    public void copy(Matrix4f m) {
        // A null source is treated as no transform at all.
        if (m == null) {
            loadIdentity();
        } else {
            set(m);
        }
    }

    public void loadIdentity() {
        set(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
    }

    /**
     * Writes the 16 values into f from offset; columnMajor true gives the order glUniformMatrix4fv
     * expects with transpose false.
     */
    public void fillFloatArray(float[] f, int offset, boolean columnMajor) {
        // Column-major puts each column in four consecutive slots, so the translation m03, m13,
        // m23 lands at offset + 12 to offset + 14.
        if (columnMajor) {
            f[offset] = m00; f[offset + 1] = m10; f[offset + 2] = m20; f[offset + 3] = m30;
            f[offset + 4] = m01; f[offset + 5] = m11; f[offset + 6] = m21; f[offset + 7] = m31;
            f[offset + 8] = m02; f[offset + 9] = m12; f[offset + 10] = m22; f[offset + 11] = m32;
            f[offset + 12] = m03; f[offset + 13] = m13; f[offset + 14] = m23; f[offset + 15] = m33;
        } else {
            f[offset] = m00; f[offset + 1] = m01; f[offset + 2] = m02; f[offset + 3] = m03;
            f[offset + 4] = m10; f[offset + 5] = m11; f[offset + 6] = m12; f[offset + 7] = m13;
            f[offset + 8] = m20; f[offset + 9] = m21; f[offset + 10] = m22; f[offset + 11] = m23;
            f[offset + 12] = m30; f[offset + 13] = m31; f[offset + 14] = m32; f[offset + 15] = m33;
        }
    }

    /**
     * f needs at least 16 entries.
     */
    public void fillFloatArray(float[] f, boolean columnMajor) {
        fillFloatArray(f, 0, columnMajor);
    }

    /**
     * View matrix of a camera at location looking along direction (unit vectors); the right axis
     * is direction x up, and left is implied by the other two.
     */
    public void fromFrame(Vector3f location, Vector3f direction, Vector3f up, Vector3f left) {
        // s is direction x up (the right axis), and u = s x direction is an up axis made exactly
        // perpendicular to both. Example: location (0, 0, 5), direction (0, 0, -1), up (0, 1, 0)
        // give s = (1, 0, 0), u = (0, 1, 0), third row (0, 0, 1, -5), so the origin maps to z =
        // -5, five units in front of the camera.
        float sx = direction.y * up.z - direction.z * up.y;
        float sy = direction.z * up.x - direction.x * up.z;
        float sz = direction.x * up.y - direction.y * up.x;
        float ux = sy * direction.z - sz * direction.y;
        float uy = sz * direction.x - sx * direction.z;
        float uz = sx * direction.y - sy * direction.x;
        set(sx, sy, sz, -(sx * location.x + sy * location.y + sz * location.z),
            ux, uy, uz, -(ux * location.x + uy * location.y + uz * location.z),
            -direction.x, -direction.y, -direction.z, direction.dot(location),
            0, 0, 0, 1);
    }

    /** Orthographic (parallel) or perspective projection of the given frustum. */
    public void fromFrustum(float near, float far, float left, float right, float top, float bottom,
                            boolean parallel) {
        // Starting from the identity leaves every entry not written below in place, such as m33 =
        // 1 in the parallel case.
        loadIdentity();
        if (parallel) {
            // Maps left..right to -1..1: with left -2 and right 2, m00 is 0.5 and m03 is 0, so x =
            // 2 becomes 1. Equal bounds divide by zero and yield infinite or NaN entries rather
            // than an exception.
            m00 = 2.0f / (right - left);
            m11 = 2.0f / (top - bottom);
            m22 = -2.0f / (far - near);
            m03 = -(right + left) / (right - left);
            m13 = -(top + bottom) / (top - bottom);
            m23 = -(far + near) / (far - near);
        } else {
            // m32 = -1 and m33 = 0 put -z into w for the later divide. With near 1 and far 3, m22
            // = -2 and m23 = -3: z = -1 gives -1 / 1 = -1 and z = -3 gives 3 / 3 = 1.
            m00 = 2.0f * near / (right - left);
            m11 = 2.0f * near / (top - bottom);
            m02 = (right + left) / (right - left);
            m12 = (top + bottom) / (top - bottom);
            m22 = -(far + near) / (far - near);
            m23 = -2.0f * far * near / (far - near);
            m32 = -1;
            m33 = 0;
        }
    }

    /**
     * Overwrites only the diagonal and leaves any rotation or translation in place, so on a
     * non-identity matrix it does not compose a scale.
     */
    public void setScale(float x, float y, float z) {
        m00 = x;
        m11 = y;
        m22 = z;
    }

    /**
     * Overwrites the last column, leaving the other entries as they are.
     */
    public void setTranslation(float x, float y, float z) {
        m03 = x;
        m13 = y;
        m23 = z;
    }

    /** store = this * in; store may be this or in. Returns store (a new matrix if null). */
    public Matrix4f mult(Matrix4f in, Matrix4f store) {
        if (store == null) {
            store = new Matrix4f();
        }
        // All sixteen sums are evaluated as arguments before set writes any field, which is why
        // store may be this or in.
        return store.set(
            m00 * in.m00 + m01 * in.m10 + m02 * in.m20 + m03 * in.m30,
            m00 * in.m01 + m01 * in.m11 + m02 * in.m21 + m03 * in.m31,
            m00 * in.m02 + m01 * in.m12 + m02 * in.m22 + m03 * in.m32,
            m00 * in.m03 + m01 * in.m13 + m02 * in.m23 + m03 * in.m33,
            m10 * in.m00 + m11 * in.m10 + m12 * in.m20 + m13 * in.m30,
            m10 * in.m01 + m11 * in.m11 + m12 * in.m21 + m13 * in.m31,
            m10 * in.m02 + m11 * in.m12 + m12 * in.m22 + m13 * in.m32,
            m10 * in.m03 + m11 * in.m13 + m12 * in.m23 + m13 * in.m33,
            m20 * in.m00 + m21 * in.m10 + m22 * in.m20 + m23 * in.m30,
            m20 * in.m01 + m21 * in.m11 + m22 * in.m21 + m23 * in.m31,
            m20 * in.m02 + m21 * in.m12 + m22 * in.m22 + m23 * in.m32,
            m20 * in.m03 + m21 * in.m13 + m22 * in.m23 + m23 * in.m33,
            m30 * in.m00 + m31 * in.m10 + m32 * in.m20 + m33 * in.m30,
            m30 * in.m01 + m31 * in.m11 + m32 * in.m21 + m33 * in.m31,
            m30 * in.m02 + m31 * in.m12 + m32 * in.m22 + m33 * in.m32,
            m30 * in.m03 + m31 * in.m13 + m32 * in.m23 + m33 * in.m33);
    }

    /** this = this * in. */
    public Matrix4f multLocal(Matrix4f in) {
        // in is the right operand, so in acts on a point first and this after it.
        return mult(in, this);
    }

    /** The point v (w = 1) through this matrix, without the w divide. */
    public Vector3f mult(Vector3f v, Vector3f store) {
        if (store == null) {
            store = new Vector3f();
        }
        // Copying v to locals first lets store be v itself.
        float vx = v.x, vy = v.y, vz = v.z;
        return store.set(m00 * vx + m01 * vy + m02 * vz + m03,
                         m10 * vx + m11 * vy + m12 * vz + m13,
                         m20 * vx + m21 * vy + m22 * vz + m23);
    }

    public Vector3f mult(Vector3f v) {
        return mult(v, null);
    }

    public Vector4f mult(Vector4f v, Vector4f store) {
        if (store == null) {
            store = new Vector4f();
        }
        // Copied first for the same reason, so store may be v.
        float vx = v.x, vy = v.y, vz = v.z, vw = v.w;
        return store.set(m00 * vx + m01 * vy + m02 * vz + m03 * vw,
                         m10 * vx + m11 * vy + m12 * vz + m13 * vw,
                         m20 * vx + m21 * vy + m22 * vz + m23 * vw,
                         m30 * vx + m31 * vy + m32 * vz + m33 * vw);
    }

    public Vector4f mult(Vector4f v) {
        return mult(v, null);
    }

    /** Like mult(v, store) and returns the w the point gets, for the caller's projective divide. */
    public float multProj(Vector3f v, Vector3f store) {
        // w is computed before mult because store may be v and would be overwritten.
        float w = m30 * v.x + m31 * v.y + m32 * v.z + m33;
        mult(v, store);
        return w;
    }

    /** Inverts this matrix in place; a singular matrix becomes all zeros. */
    public Matrix4f invertLocal() {
        // fA are the 2x2 minors of rows 0 and 1 and fB those of rows 2 and 3; det is their Laplace
        // expansion, and the inverse is the adjugate built from the same minors times 1 / det.
        float fA0 = m00 * m11 - m01 * m10;
        float fA1 = m00 * m12 - m02 * m10;
        float fA2 = m00 * m13 - m03 * m10;
        float fA3 = m01 * m12 - m02 * m11;
        float fA4 = m01 * m13 - m03 * m11;
        float fA5 = m02 * m13 - m03 * m12;
        float fB0 = m20 * m31 - m21 * m30;
        float fB1 = m20 * m32 - m22 * m30;
        float fB2 = m20 * m33 - m23 * m30;
        float fB3 = m21 * m32 - m22 * m31;
        float fB4 = m21 * m33 - m23 * m31;
        float fB5 = m22 * m33 - m23 * m32;
        float det = fA0 * fB5 - fA1 * fB4 + fA2 * fB3 + fA3 * fB2 - fA4 * fB1 + fA5 * fB0;
        // Only an exact zero determinant is caught; a nearly singular matrix yields very large
        // entries.
        if (det == 0f) {
            return set(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        float inv = 1f / det;
        return set(
            (+m11 * fB5 - m12 * fB4 + m13 * fB3) * inv,
            (-m01 * fB5 + m02 * fB4 - m03 * fB3) * inv,
            (+m31 * fA5 - m32 * fA4 + m33 * fA3) * inv,
            (-m21 * fA5 + m22 * fA4 - m23 * fA3) * inv,
            (-m10 * fB5 + m12 * fB2 - m13 * fB1) * inv,
            (+m00 * fB5 - m02 * fB2 + m03 * fB1) * inv,
            (-m30 * fA5 + m32 * fA2 - m33 * fA1) * inv,
            (+m20 * fA5 - m22 * fA2 + m23 * fA1) * inv,
            (+m10 * fB4 - m11 * fB2 + m13 * fB0) * inv,
            (-m00 * fB4 + m01 * fB2 - m03 * fB0) * inv,
            (+m30 * fA4 - m31 * fA2 + m33 * fA0) * inv,
            (-m20 * fA4 + m21 * fA2 - m23 * fA0) * inv,
            (-m10 * fB3 + m11 * fB1 - m12 * fB0) * inv,
            (+m00 * fB3 - m01 * fB1 + m02 * fB0) * inv,
            (-m30 * fA3 + m31 * fA1 - m32 * fA0) * inv,
            (+m20 * fA3 - m21 * fA1 + m22 * fA0) * inv);
    }

    /**
     * Prints row by row, one row per line.
     */
    @Override
    public String toString() {
        return "Matrix4f\n[\n"
                + " " + m00 + "  " + m01 + "  " + m02 + "  " + m03 + " \n"
                + " " + m10 + "  " + m11 + "  " + m12 + "  " + m13 + " \n"
                + " " + m20 + "  " + m21 + "  " + m22 + "  " + m23 + " \n"
                + " " + m30 + "  " + m31 + "  " + m32 + "  " + m33 + " \n]";
    }
}
