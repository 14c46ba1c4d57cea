package com.mitara.smengine.math;

/**
 * A 3x3 rotation matrix stored by rows (mRC is row R, column C); the particle emitter hands its
 * inverse world rotation to ParticleMesh.updateParticleData in it.
 */
public class Matrix3f {

    public float m00 = 1, m01, m02;
    public float m10, m11 = 1, m12;
    public float m20, m21, m22 = 1;
}
