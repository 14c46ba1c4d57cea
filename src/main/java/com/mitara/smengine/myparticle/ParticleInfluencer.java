/*
 * Contract for setting up a new particle from an emitter shape, with a configurable initial
 * velocity and velocity variation, plus cloning.
 */
package com.mitara.smengine.myparticle;

import com.mitara.smengine.math.Vector3f;

public interface ParticleInfluencer extends Cloneable
{
    public void  setVelocityVariation(float f);

    public float getVelocityVariation();

    void setInitialVelocity(Vector3f initialVelocity);

    Vector3f getInitialVelocity();

    public void influenceParticle(Particle particle, EmitterShape emittershape);

    public ParticleInfluencer clone();

}
