/*
 * Drives every animation in the engine from one update call: Tween Engine objects started through
 * start or startTimeLine are advanced by the owned TweenManager, while Animation objects
 * registered through start(Animation) get onFrame calls. update converts its delta, asks World to
 * refresh the GL view while anything is active, advances the tweens first and then the registered
 * animations. Finished animations are removed from the list after each pass.
 */
package com.mitara.smengine;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.mitara.launcher.LOG;

import java.util.ArrayList;
import java.util.List;

public class AnimationManager {
    private TweenManager mTweenManager;
    private ArrayList<Animation> mAnimationList;
    private ArrayList<Animation> mRemovedAnimList;

    public AnimationManager() {
        mTweenManager = new TweenManager();
        mAnimationList = new ArrayList<Animation>();
        mRemovedAnimList = new ArrayList<Animation>();
    }

    /**
     * update(1000) becomes a delta of 1.0 after division, applied in one step to every tween and
     * registered animation.
     */
    public void forceFinishAllAnimation() {
        if (LOG.ENABLE_DEBUG) {
            LOG.i("#### All tween animation force finish!!!!!!!!!!!!!!!!!!");
        }
        update(1000);
    }

    public void update(float deltaT) {
        // The incoming delta is divided by 1000, so an update(16) advances tweens and onFrame by
        // 0.016.
        float delta = deltaT / 1000;
        List<BaseTween<?>> objects = mTweenManager.getObjects();
        // Checked before the step, so a frame is still requested for tweens that finish during it.
        if (objects.size() > 0) {
            World.getInstance().updateGLView();
        }
        mTweenManager.update(delta);

        if (mAnimationList.size() > 0) {
            World.getInstance().updateGLView();
        }

        updateAnim(delta);
    }

    public void start(Tween anim) {
        anim.start(mTweenManager);
    }

    public void startTimeLine(Timeline timeLine) {
        timeLine.start(mTweenManager);
    }


    private boolean isContain(Animation anim) {
        for (int i = 0; i < mAnimationList.size(); ++i) {
            Animation tmpAnim = mAnimationList.get(i);
            if (tmpAnim == anim) {
                return true;
            }
        }
        return false;
    }

    /**
     * Membership is by identity, so starting the same instance twice leaves a single entry.
     */
    public void start(Animation anim) {
        if (!isContain(anim)) {
            mAnimationList.add(anim);
        }
    }

    public void remove(Animation anim) {
        mAnimationList.remove(anim);
    }

    /**
     * Finished animations are gathered first and removed in a second pass, so the index loop does
     * not skip the entry that would shift into a removed slot.
     */
    private void updateAnim(float deltaT) {
        mRemovedAnimList.clear();
        for (int i = 0; i < mAnimationList.size(); i++) {
            Animation anim = mAnimationList.get(i);
            if (anim.isFinished()) {
                mRemovedAnimList.add(anim);
            } else {
                if (!anim.isPaused()) {
                    anim.onFrame(deltaT);
                }
            }
        }

        for (int i = 0; i < mRemovedAnimList.size(); ++i) {
            Animation removed = mRemovedAnimList.get(i);
            mAnimationList.remove(removed);
        }
    }
}
