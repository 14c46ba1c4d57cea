/*
 * Declares the contract each bounding volume fulfils: transforming by a Matrix4f or Transform,
 * either into a new volume or a supplied result, plus intersection, size and point-containment
 * queries.
 */
package com.mitara.smengine;

import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;

public abstract class BoundingVolume {
    protected SceneNode mParent;

    public void setParent(SceneNode parent) { mParent = parent; };
    /**
     * Default equality is reference identity; BoundingRect overrides it with a coordinate
     * comparison.
     */
    public boolean equals(BoundingVolume bv) { return this == bv; }

    public abstract BoundingVolume transform(Matrix4f tm);
    public abstract void transform(Matrix4f tm, BoundingVolume result);
    public abstract BoundingVolume transform(Transform transform);
    public abstract void transform(Transform transform, BoundingVolume result);
    public abstract boolean isIntersect(BoundingVolume bv);
    public abstract void getSize(Vector3f size);
    public abstract boolean isPointInBoundingVolume(Vector3f point);
    public abstract boolean isPointInBoundingVolume(float x, float y, float z);
}
