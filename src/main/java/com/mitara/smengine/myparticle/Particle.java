/*
 * Mutable state of one particle. Position, velocity and color are final vectors that are changed
 * in place, and the scalar fields are reassigned directly.
 */
package com.mitara.smengine.myparticle;

import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

public class Particle
{
    public final Vector3f velocity = new Vector3f();
    public final Vector3f position = new Vector3f();
    public final Vector4f color = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
    public int imageIndex = 0;
    public float life;
    public float size;
    public float angle;
    public float rotateSpeed;
    public float startlife;
}
