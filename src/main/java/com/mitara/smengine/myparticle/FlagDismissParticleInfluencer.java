/*
 * Gives each newly emitted particle its start velocity: ParticleEmitter calls influenceParticle
 * while emitting, and the result is the configured initial velocity with each component scaled by
 * its own random draw. The emitter shape argument is not used.
 */
package com.mitara.smengine.myparticle;

import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;

/**
 * Starts each particle with the initial velocity, every component scaled by a random factor in
 * [1 - variation, 1 + variation].
 */
public class FlagDismissParticleInfluencer implements ParticleInfluencer {
    private Vector3f mInitialVelocity = new Vector3f();
    private float mVelocityVariation;

    public FlagDismissParticleInfluencer() {
    }

    @Override
    public void setVelocityVariation(float f) {
        mVelocityVariation = f;
    }

    @Override
    public float getVelocityVariation() {
        return mVelocityVariation;
    }

    @Override
    public void setInitialVelocity(Vector3f initialVelocity) {
        // Copies the components, so the caller may reuse its vector afterwards.
        mInitialVelocity.set(initialVelocity);
    }

    @Override
    public Vector3f getInitialVelocity() {
        // Returns the live vector: changing it changes the velocity of particles emitted later.
        return mInitialVelocity;
    }

    @Override
    public void influenceParticle(Particle particle, EmitterShape emittershape) {
        float v = mVelocityVariation;
        // Three separate draws, so with variation 0.5 an initial velocity (0, 4, 0) gives y
        // anywhere from 2 to 6, while x and z stay 0 because zero scales to zero.
        particle.velocity.set(mInitialVelocity.x * FastMath.nextRandomFloat(1 - v, 1 + v),
                mInitialVelocity.y * FastMath.nextRandomFloat(1 - v, 1 + v),
                mInitialVelocity.z * FastMath.nextRandomFloat(1 - v, 1 + v));
    }

    @Override
    public ParticleInfluencer clone() {
        // The copy gets its own velocity vector, so changing one influencer's initial velocity
        // leaves the other unchanged.
        FlagDismissParticleInfluencer copy = new FlagDismissParticleInfluencer();
        copy.mInitialVelocity.set(mInitialVelocity);
        copy.mVelocityVariation = mVelocityVariation;
        return copy;
    }
}
