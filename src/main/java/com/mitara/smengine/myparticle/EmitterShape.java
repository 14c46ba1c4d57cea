package com.mitara.smengine.myparticle;

import com.mitara.smengine.math.Vector3f;

/**
 * <code>EmitterShape</code> provides a mechanism to emit particles from a gieven shape
 */
public interface EmitterShape
{
    /**
     * generates a random point on the shape
     *
     * @param store the resulting point
     */
    void getRandomPoint(Vector3f store);

    /**
     * generates a random point & normal on the shape
     *
     * @param store the resulting point
     * @param normal the resulting normal
     */
    void getRandomPointAndNormal(Vector3f store, Vector3f normal);

    /**
     * creates a deep clone of the shape
     *
     * @return the cloned <code>EmitterShape</code>
     */
    EmitterShape deepClone();

}
