package com.mitara.smengine.math;

/**
 * Translation, rotation and scale of a node, applied to a point as scale first, then rotation,
 * then translation. The skew angles (radians) shear x along y (skewX) and y along x (skewY); only
 * scaleRotateMatrix applies them.
 */
public class Transform implements Cloneable {

    private final Vector3f mTranslation = new Vector3f();
    private final Vector3f mScale = new Vector3f(1, 1, 1);
    private final Quaternion mRotation = new Quaternion();
    private float mSkewX;
    private float mSkewY;

    public Transform() {
    }

    /** The live translation. */
    public Vector3f getTranslation() {
        return mTranslation;
    }

    /** The live scale. */
    public Vector3f getScale() {
        return mScale;
    }

    /** The live rotation. */
    public Quaternion getRotation() {
        return mRotation;
    }

    public void setTranslation(float x, float y, float z) {
        mTranslation.set(x, y, z);
    }

    public void setTranslationX(float x) {
        mTranslation.x = x;
    }

    public void setTranslationY(float y) {
        mTranslation.y = y;
    }

    public void setTranslationZ(float z) {
        mTranslation.z = z;
    }

    public void setScale(float x, float y, float z) {
        mScale.set(x, y, z);
    }

    public void setRotation(float x, float y, float z, float w) {
        mRotation.set(x, y, z, w);
    }

    public void setSkewX(float angle) {
        mSkewX = angle;
    }

    public void setSkewY(float angle) {
        mSkewY = angle;
    }

    public boolean hasRotation() {
        return mRotation.x != 0 || mRotation.y != 0 || mRotation.z != 0;
    }

    /** Packs translation into data[0..2], scale into data[3..5] and rotation x, y, z, w into data[6..9]. */
    public void getData(float[] data) {
        data[0] = mTranslation.x;
        data[1] = mTranslation.y;
        data[2] = mTranslation.z;
        data[3] = mScale.x;
        data[4] = mScale.y;
        data[5] = mScale.z;
        data[6] = mRotation.x;
        data[7] = mRotation.y;
        data[8] = mRotation.z;
        data[9] = mRotation.w;
    }

    /** in through this transform, in store (which may be in; a new vector if null). */
    public Vector3f transformVector(Vector3f in, Vector3f store) {
        if (store == null) {
            store = new Vector3f();
        }
        store.set(in.x * mScale.x, in.y * mScale.y, in.z * mScale.z);
        mRotation.mult(store, store);
        return store.addLocal(mTranslation);
    }

    /**
     * Makes this the transform of "this, then parent": the result maps a point as this transform
     * followed by parent. Returns this.
     */
    public Transform combineWithParent(Transform parent) {
        mScale.set(mScale.x * parent.mScale.x, mScale.y * parent.mScale.y, mScale.z * parent.mScale.z);
        mRotation.set(parent.mRotation.mult(mRotation));
        parent.transformVector(mTranslation, mTranslation);
        return this;
    }

    /**
     * A new transform undoing this one: inverse rotation, reciprocal scale and the translation
     * mapped back. Exact when the scale is uniform or there is no rotation.
     */
    public Transform inverse() {
        Transform t = new Transform();
        t.mRotation.set(mRotation.inverse());
        t.mScale.set(1f / mScale.x, 1f / mScale.y, 1f / mScale.z);
        t.mRotation.mult(mTranslation, t.mTranslation);
        t.mTranslation.set(-t.mTranslation.x * t.mScale.x, -t.mTranslation.y * t.mScale.y,
                -t.mTranslation.z * t.mScale.z);
        return t;
    }

    /** Writes rotation * skew * scale (no translation) into store. */
    public void scaleRotateMatrix(Matrix4f store) {
        Vector3f c0 = mRotation.getRotationColumn(0);
        Vector3f c1 = mRotation.getRotationColumn(1);
        Vector3f c2 = mRotation.getRotationColumn(2);
        float kx = FastMath.tan(mSkewX);
        float ky = FastMath.tan(mSkewY);
        // columns of rotation * skew: (c0 + ky * c1), (kx * c0 + c1), c2; then each scaled
        store.loadIdentity();
        store.m00 = (c0.x + ky * c1.x) * mScale.x;
        store.m10 = (c0.y + ky * c1.y) * mScale.x;
        store.m20 = (c0.z + ky * c1.z) * mScale.x;
        store.m01 = (kx * c0.x + c1.x) * mScale.y;
        store.m11 = (kx * c0.y + c1.y) * mScale.y;
        store.m21 = (kx * c0.z + c1.z) * mScale.y;
        store.m02 = c2.x * mScale.z;
        store.m12 = c2.y * mScale.z;
        store.m22 = c2.z * mScale.z;
    }

    @Override
    public Transform clone() {
        Transform t = new Transform();
        t.mTranslation.set(mTranslation);
        t.mScale.set(mScale);
        t.mRotation.set(mRotation);
        t.mSkewX = mSkewX;
        t.mSkewY = mSkewY;
        return t;
    }

    @Override
    public String toString() {
        return "Transform[ " + mTranslation + "\n" + mRotation + "\n" + mScale
                + "\nskew " + mSkewX + ", " + mSkewY + " ]";
    }
}
