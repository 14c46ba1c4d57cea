/*
 * Keeps a queue of particle emitters with no duplicates, created on the first add. On each update
 * call it updates every enabled emitter, and it asks the World to refresh its GL view only when at
 * least one emitter was updated.
 */
package com.mitara.smengine.myparticle;

import com.mitara.smengine.World;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ParticleManager 
{
    private static final String TAG = "ParticleManager";

    @SuppressWarnings("unchecked")
    private ConcurrentLinkedQueue<ParticleEmitter> mList = null;
    
    public boolean addParticleEmitter( ParticleEmitter obj ) {
        if( obj == null ) {
            throw new AssertionError();
        }
        if ( mList == null ) {
            mList = new ConcurrentLinkedQueue<ParticleEmitter>();
        }
        // An emitter that is already present makes this return false and leaves the queue
        // unchanged.
        return mList.contains(obj) ? false : mList.add(obj);
    }

    public boolean removeParticleEmitter( ParticleEmitter obj ) {
        boolean res = false;
        if ( mList != null ) {
            res = mList.remove(obj);
            // Destroy runs even when the emitter was not in the queue and remove returned false.
            obj.destroy();
        }
        return res;
    }

    public void updateAllParticleEmitter(float tpf) {
        boolean needUpdateCount = false;
        if ( mList != null ) {
            for( ParticleEmitter emit : mList ) {
                if ( emit != null && emit.isEnabled() ) {
                    emit.update(tpf);
                    needUpdateCount = true;
                }
            }
            // The view refresh happens at most once per call, however many emitters were updated.
            if( needUpdateCount ) {
                World.getInstance().updateGLView();
            }
        }
    }

    /**
     * Emitters are destroyed but stay in the queue.
     */
    public void destroy() {
        if ( mList != null ) {
            for( ParticleEmitter emit : mList ) {
                emit.destroy();
            }
        }
    }
}
