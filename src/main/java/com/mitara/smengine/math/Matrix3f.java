package com.mitara.smengine.math;

/**
 * The type of the rotation ParticleMesh.updateParticleData takes; it reads nothing from it.
 */
public class Matrix3f {
}
