/*
 * Plays several child animations together as one parallel Tween Engine Timeline, each child
 * delayed by its own start time. Children are added with setAnimation before start; start builds
 * the timeline, applies any repeat, and hands it to the AnimationManager. As the timeline's free
 * observer it drops its reference when the timeline is freed, so isFinished reports true and
 * getUserData reports -1 once the timeline is gone or before one exists.
 */
package com.mitara.smengine;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationTimeLine extends Animation implements BaseTween.ObjectFreeObserver {
    private ArrayList<AnimData> mAnimDataList;
    private Timeline mTimeline;

    public AnimationTimeLine() {
        super();
        mAnimDataList = new ArrayList<AnimData>();
    }

    public void clearAllAnmiation() {
        mAnimDataList.clear();
        mTimeline = null;
    }

    /**
     * The start time is stored and also set as the child's delay; createTimeline sets it again,
     * overriding any delay given to the child later.
     */
    public void setAnimation(float startTime, Animation anim) {
        AnimData animData = new AnimData();
        animData.startTime = startTime;
        animData.anim = anim;
        anim.setDelay(startTime);
        mAnimDataList.add(animData);
    }

    @Override
    public void objectFree(Object obj) {
        // Only the timeline this instance built is forgotten; frees of other objects are ignored.
        if (mTimeline == obj) {
            mTimeline = null;
        }
    }
    @Override
    protected Timeline createTimeline() {
        // The timeline's own delay is this animation's mDelay, added before each child's start
        // time.
        mTimeline = Timeline.createParallel();
        mTimeline.delay(mDelay);
        for (int i = 0; i < mAnimDataList.size(); ++i) {
            AnimData ad = mAnimDataList.get(i);
            ad.anim.setDelay(ad.startTime);

            Tween tween = ad.anim.createTween();
            Timeline tl = ad.anim.createTimeline();

            // Each child must yield exactly one tween or one timeline; both null or both present
            // is rejected.
            if (tween == null && tl == null) {
                throw new RuntimeException("tween and tl all null");
            }
            if (tween != null && tl != null) {
                throw new RuntimeException("tween and tl all not null");
            }

            if (tween != null) {
                mTimeline.push(tween);
            } else if (tl != null) {
                mTimeline.push(tl);
            }
        }

        // With ANY as trigger every timeline event goes to MyTweenCallBack, which routes it to the
        // listener.
        mTimeline.setCallback(new MyTweenCallBack());
        mTimeline.setCallbackTriggers(TweenCallback.ANY);
        mTimeline.setObjectFreeObserver(this);
        mTimeline.setName(getName());
        mTimeline.setUserData(mUserData);
        return mTimeline;
    }

    @Override
    public void start() {
        Timeline timeLine = createTimeline();
        // A repeat count of zero or less leaves the timeline playing once, and mRepeatDelay is
        // then unused.
        if (mRepeatCount > 0) {
            timeLine.repeat(mRepeatCount, mRepeatDelay);
        }
        AnimationManager manager = World.getInstance().getAnimationManager();
        manager.startTimeLine(timeLine);
    }

    @Override
    public boolean isFinished() {

        // No timeline counts as finished, which covers never started, killed, force-finished and
        // freed.
        return (mTimeline != null) ? mTimeline.isFinished() : true;
    }

    @Override
    public void kill() {
        if (mTimeline != null) {
            mTimeline.kill();
            if (mAnimListener != null) {
                mAnimListener.onKill();
            }
        }
        mTimeline = null;
    }

    @Override
    public void forceFinish() {
        if (mTimeline != null) {
            // the deltaT is too large, then animation will be finished, so all we need to do is
            // simply contract an animation that can finished
            mTimeline.update(FORCE_FINISH);
            mTimeline = null;
        }
    }

    /**
     * Negative values are refused because getUserData returns -1 to mean none; for example
     * setUserData((byte) -1) throws.
     */
    public void setUserData(byte data) {
        if (-1 >= data) {
            throw new RuntimeException("Invalid user data, must >= 0");
        }
        mUserData = new Byte(data);
    }

    /**
     * Reads the value from the live timeline, so before start, or after kill or forceFinish, it
     * returns -1 even when setUserData was called.
     */
    public byte getUserData() {
        if (mTimeline != null && mTimeline.getUserData() != null) {
            return ((Byte) mTimeline.getUserData()).byteValue();
        } else {
            return -1;
        }
    }

    @Override
    public Timeline getCurrentTimeline() {
        return mTimeline;
    }

    @Override
    public void reset() {
        // first reset children animation
        Iterator<AnimData> it = mAnimDataList.iterator();
        // Each child is reset and detached before the list is cleared, so a reused instance starts
        // with no children and no timeline.
        while (it.hasNext()) {
            AnimData animData = it.next();
            if (animData != null && animData.anim != null) {
                animData.anim.reset();
                animData.anim = null;
            }
        }

        mAnimDataList.clear();
        mTimeline = null;
    }

    private static final  class AnimData {
        public Animation anim;
        public float startTime;
    }
}
