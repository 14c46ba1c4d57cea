package com.mitara.smengine.myparticle;

import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Matrix3f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.MaterialDef;

/**
 * A node that emits particles from its shape, in its own coordinates, and draws them as one
 * ParticleMesh with the vertex-colour texture material. While enabled, the ParticleManager calls
 * update(seconds) every frame: new particles are taken from the fixed pool at particlesPerSec,
 * the influencer gives each its start velocity, gravity pulls against it (velocity -= gravity *
 * time), and colour and size go from the start to the end values over a life between low and
 * high life. A particle whose life is over, or not yet emitted, is fully transparent.
 */
public class ParticleEmitter extends SceneNode {

    private final Particle[] mParticles;
    private final ParticleMesh mParticleMesh;
    private final Matrix3f mInverseRotation = new Matrix3f();
    private EmitterShape mShape;
    private ParticleInfluencer mInfluencer;
    private final Vector4f mStartColor = new Vector4f(1, 1, 1, 1);
    private final Vector4f mEndColor = new Vector4f(1, 1, 1, 0);
    private float mStartSize = 1f;
    private float mEndSize = 1f;
    private float mLowLife = 1f;
    private float mHighLife = 1f;
    private final Vector3f mGravity = new Vector3f();
    private int mImagesX = 1;
    private int mImagesY = 1;
    private int mParticlesPerSec;
    private boolean mRandomAngle;
    private boolean mEnabled = true;
    private float mTimeDifference;

    public ParticleEmitter(String name, int meshType, int numParticles) {
        super(name);
        mParticles = new Particle[numParticles];
        for (int i = 0; i < numParticles; i++) {
            mParticles[i] = new Particle();
        }
        mParticleMesh = new ParticleMesh(meshType);
        mParticleMesh.initParticleData(this, numParticles);
        // emitters of different cells share names, so the mesh key is made unique
        World.getInstance().getMeshManager().addMesh("mesh.particle." + name + "_" + World.uid(), mParticleMesh);
        setMesh(mParticleMesh);
        setMaterial(MaterialDef.createMaterial(MaterialDef.COLOR_TEXTURE_MATERIAL));
    }

    public Particle[] getParticles() {
        return mParticles;
    }

    public void setShape(EmitterShape shape) {
        mShape = shape;
    }

    public EmitterShape getShape() {
        return mShape;
    }

    public void setParticleInfluencer(ParticleInfluencer influencer) {
        mInfluencer = influencer;
    }

    public ParticleInfluencer getParticleInfluencer() {
        return mInfluencer;
    }

    public void setStartColor(Vector4f color) {
        mStartColor.set(color);
    }

    public void setEndColor(Vector4f color) {
        mEndColor.set(color);
    }

    public void setStartSize(float size) {
        mStartSize = size;
    }

    public void setEndSize(float size) {
        mEndSize = size;
    }

    public void setLowLife(float life) {
        mLowLife = life;
    }

    public void setHighLife(float life) {
        mHighLife = life;
    }

    public void setGravity(float x, float y, float z) {
        mGravity.set(x, y, z);
    }

    public void setImagesX(int imagesX) {
        mImagesX = imagesX;
        mParticleMesh.setImagesXY(mImagesX, mImagesY);
    }

    public void setImagesY(int imagesY) {
        mImagesY = imagesY;
        mParticleMesh.setImagesXY(mImagesX, mImagesY);
    }

    public void setParticlesPerSec(int particlesPerSec) {
        mParticlesPerSec = particlesPerSec;
    }

    public void setRandomAngle(boolean randomAngle) {
        mRandomAngle = randomAngle;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Starts the pool over: every particle is made dead and the emission clock restarts. With
     * emitNow, the whole pool is emitted at once instead of at particlesPerSec.
     */
    public void emitAllParticles(boolean emitNow) {
        killAllParticles();
        mTimeDifference = 0;
        if (emitNow) {
            for (int i = 0; i < mParticles.length; i++) {
                emitParticle(mParticles[i]);
            }
        }
    }

    /** Stops the emitter and kills its particles. */
    public void destroy() {
        mEnabled = false;
        killAllParticles();
    }

    private void killAllParticles() {
        for (int i = 0; i < mParticles.length; i++) {
            mParticles[i].life = 0;
            mParticles[i].color.set(0, 0, 0, 0);
        }
    }

    private void emitParticle(Particle p) {
        mShape.getRandomPoint(p.position);
        mInfluencer.influenceParticle(p, mShape);
        p.startlife = p.life = mLowLife + (mHighLife - mLowLife) * FastMath.nextRandomFloat(0f, 1f);
        p.color.set(mStartColor);
        p.size = mStartSize;
        p.imageIndex = 0;
        p.angle = mRandomAngle ? FastMath.nextRandomFloat(0f, 2f * (float) Math.PI) : 0f;
        p.rotateSpeed = 0f;
    }

    @Override
    public void update(float tpf) {
        if (!mEnabled) {
            return;
        }
        // move the live particles
        for (int i = 0; i < mParticles.length; i++) {
            Particle p = mParticles[i];
            if (p.life <= 0) {
                continue;
            }
            p.life -= tpf;
            if (p.life <= 0) {
                p.life = 0;
                p.color.set(0, 0, 0, 0);
                continue;
            }
            p.velocity.x -= mGravity.x * tpf;
            p.velocity.y -= mGravity.y * tpf;
            p.velocity.z -= mGravity.z * tpf;
            p.position.x += p.velocity.x * tpf;
            p.position.y += p.velocity.y * tpf;
            p.position.z += p.velocity.z * tpf;
            float b = (p.startlife - p.life) / p.startlife;
            p.color.set(mStartColor.x + (mEndColor.x - mStartColor.x) * b,
                    mStartColor.y + (mEndColor.y - mStartColor.y) * b,
                    mStartColor.z + (mEndColor.z - mStartColor.z) * b,
                    mStartColor.w + (mEndColor.w - mStartColor.w) * b);
            p.size = mStartSize + (mEndSize - mStartSize) * b;
            p.angle += p.rotateSpeed * tpf;
        }
        // emit new ones from the dead
        if (mParticlesPerSec > 0) {
            mTimeDifference += tpf;
            float interval = 1f / mParticlesPerSec;
            for (int i = 0; i < mParticles.length && mTimeDifference >= interval; i++) {
                if (mParticles[i].life <= 0) {
                    emitParticle(mParticles[i]);
                    mTimeDifference -= interval;
                }
            }
            // no dead particle left: the time is not saved up for later
            if (mTimeDifference >= interval) {
                mTimeDifference = 0;
            }
        } else {
            mTimeDifference = 0;
        }
        mParticleMesh.updateParticleData(mParticles,
                World.getInstance().getCameraManager().getCurrentCamera(), mInverseRotation);
        mParticleMesh.updateVertexBufferObject();
    }
}
