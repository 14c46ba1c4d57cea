/*
 * Base class for the engine's animations: it holds the shared settings (duration, ease code,
 * repeat count and delay, start delay, target values, user data, listener) and maps integer ease
 * codes to Tween Engine equations. Subclasses implement start and supply either a Tween or a
 * Timeline through createTween or createTimeline, which AnimationTimeLine relies on when it
 * composes children. Tween events reach the listener through MyTweenCallBack, and by default every
 * listener method asks World to refresh the GL view. The state flags are read by AnimationManager
 * to decide which animations get onFrame calls and which are dropped.
 */
package com.mitara.smengine;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Circ;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Expo;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Overshoot;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Quart;
import aurelienribon.tweenengine.equations.Quint;
import aurelienribon.tweenengine.equations.Sine;

public abstract class Animation {
    /**
     * Ease codes run from 1 to 30 and are the only values toTweenEaseType accepts; each IN, OUT
     * and IN_OUT triple picks the matching equation family.
     */
    public static final int QUAD_IN = 1;
    public static final int QUAD_OUT = 2;
    public static final int QUAD_IN_OUT = 3;

    public static final int BACK_IN = 4;
    public static final int BACK_OUT = 5;
    public static final int BACK_IN_OUT = 6;

    public static final int BOUNCE_IN = 7;
    public static final int BOUNCE_OUT = 8;
    public static final int BOUNCE_IN_OUT = 9;

    public static final int CIRC_IN = 10;
    public static final int CIRC_OUT = 11;
    public static final int CIRC_IN_OUT = 12;

    public static final int CUBIC_IN = 13;
    public static final int CUBIC_OUT = 14;
    public static final int CUBIC_IN_OUT = 15;

    public static final int EXPO_IN = 16;
    public static final int EXPO_OUT = 17;
    public static final int EXPO_IN_OUT = 18;

    public static final int LINEAR = 19;

    public static final int QUART_IN = 20;
    public static final int QUART_OUT = 21;
    public static final int QUART_IN_OUT = 22;

    public static final int QUINT_IN = 23;
    public static final int QUINT_OUT = 24;
    public static final int QUINT_IN_OUT = 25;

    public static final int SINE_IN = 26;
    public static final int SINE_OUT = 27;
    public static final int SINE_IN_OUT = 28;

    public static final int BEZIER_IN_OUT = 29;

    public static final int OVERSHOOT_IN_OUT = 30;

    /**
     * Sentinel held in mTargetValueType until setTargetValueType is called, and restored by reset.
     */
    public static final int INVALID_TARGET_VALUE_TYPE = -1;

    /**
     * Size of the default target-value array; setTargetValue may replace it with an array of any
     * length.
     */
    private static final int TARGET_VALUE_NUM = 4;
    private static final String TAG = "ANIMATION";
    /**
     * Passed by AnimationTimeLine.forceFinish as one large update step to its Timeline.
     */
    protected final float FORCE_FINISH = 1000f;
    private String mName;

    protected float mDuration;

    protected float mTargetValue[] = new float[TARGET_VALUE_NUM];

    protected int mEaseInOutType = QUAD_IN_OUT;

    protected int mRepeatCount;
    protected float mRepeatDelay;

    protected float mDelay;

    protected int mTargetValueType = INVALID_TARGET_VALUE_TYPE;

    /**
     * Defaults are not started, finished and paused; AnimationManager.updateAnim drops an
     * animation whose isFinished is true and calls onFrame only when isPaused is false, so a
     * frame-driven subclass must clear both flags to be updated.
     */
    protected boolean mIsStarted = false;
    protected boolean mIsFinished = true;
    protected boolean mIsPaused = true;
    protected AnimationListener mAnimListener;

    /**
     * Boxed so null can mean no user data; AnimationTimeLine copies it onto the Timeline it
     * builds.
     */
    protected Byte mUserData;

    /**
     * Only stored here; subclasses decide what the target is used for.
     */
    protected Object mAccessorTarget;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Restores the same defaults as the field initialisers, except that mName and mAccessorTarget
     * are kept; the loop zeroes whichever array is held, so an array given to setTargetValue is
     * zeroed in place.
     */
    public void reset() {
        mUserData = null;
        mDuration = 0;
        mEaseInOutType = QUAD_IN_OUT;
        mRepeatCount = 0;
        mRepeatDelay = 0;
        mDelay = 0;

        mTargetValueType = INVALID_TARGET_VALUE_TYPE;
        mIsStarted = false;
        mIsFinished = true;
        mIsPaused = true;
        mAnimListener = null;

        for (int i = 0; i < mTargetValue.length; ++i) {
            mTargetValue[i] = 0;
        }
    }

    /**
     * Translates an ease code into a Tween Engine equation; all codes but BEZIER_IN_OUT return
     * shared equation constants.
     */
    protected TweenEquation toTweenEaseType(int type) {
        TweenEquation tt = null;
        switch (type) {
        case QUAD_IN:
            tt = Quad.IN;
            break;
        case QUAD_OUT:
            tt = Quad.OUT;
            break;
        case QUAD_IN_OUT:
            tt = Quad.INOUT;
            break;

        case BACK_IN:
            tt = Back.IN;
            break;
        case BACK_OUT:
            tt = Back.OUT;
            break;
        case BACK_IN_OUT:
            tt = Back.INOUT;
            break;

        case BOUNCE_IN:
            tt = Bounce.IN;
            break;
        case BOUNCE_OUT:
            tt = Bounce.OUT;
            break;
        case BOUNCE_IN_OUT:
            tt = Bounce.INOUT;
            break;

        case CIRC_IN:
            tt = Circ.IN;
            break;
        case CIRC_OUT:
            tt = Circ.OUT;
            break;
        case CIRC_IN_OUT:
            tt = Circ.INOUT;
            break;

        case CUBIC_IN:
            tt = Cubic.IN;
            break;
        case CUBIC_OUT:
            tt = Cubic.OUT;
            break;
        case CUBIC_IN_OUT:
            tt = Cubic.INOUT;
            break;

        case EXPO_IN:
            tt = Expo.IN;
            break;
        case EXPO_OUT:
            tt = Expo.OUT;
            break;
        case EXPO_IN_OUT:
            tt = Expo.INOUT;
            break;

        // Linear animation do not have in and out.
        case LINEAR:
            tt = Linear.INOUT;
            break;

        case QUART_IN:
            tt = Quart.IN;
            break;
        case QUART_OUT:
            tt = Quart.OUT;
            break;
        case QUART_IN_OUT:
            tt = Quart.INOUT;
            break;
        case QUINT_IN:
            tt = Quint.IN;
            break;
        case QUINT_OUT:
            tt = Quint.OUT;
            break;
        case QUINT_IN_OUT:
            tt = Quint.INOUT;
            break;

        case SINE_IN:
            tt = Sine.IN;
            break;
        case SINE_OUT:
            tt = Sine.OUT;
            break;
        case SINE_IN_OUT:
            tt = Sine.INOUT;
            break;
        case BEZIER_IN_OUT:
            // A fresh instance with no segments; its compute cannot give a result until setSegment
            // is called on it.
            tt = new BezierEquation();
            break;
        case OVERSHOOT_IN_OUT:
            tt = Overshoot.INOUT;
            break;
        // Any code outside 1 to 30, such as 0 or INVALID_TARGET_VALUE_TYPE, ends here.
        default:
            throw new RuntimeException("unknown ease type");
        }

        return tt;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public void setEasingInOutType(int easeInOut) {
        mEaseInOutType = easeInOut;
    }

    public void setRepeatCount(int count) {
        mRepeatCount = count;
    }

    /**
     * AnimationTimeLine.start passes this to Timeline.repeat together with mRepeatCount, and only
     * when the count is above zero.
     */
    public void setRepeartDelay(float d) {
        mRepeatDelay = d;
    }

    public void setDelay(float delay) {
        mDelay = delay;
    }

    /**
     * Subclasses build their tween or timeline and hand it to the AnimationManager here.
     */
    public abstract void start();

    public void kill() {

    }

    /**
     * The base class reports no easing; subclasses that own one return it.
     */
    public TweenEquation getEasing() {
        return null;
    }

    public void setAccessorTarget(Object target) {
        mAccessorTarget = target;
    }

    public void setTargetValueType(int type) {
        mTargetValueType = type;
    }

    /**
     * The caller's array is kept by reference, so its later changes are seen here and reset zeroes
     * it.
     */
    public void setTargetValue(float[] values) {
        mTargetValue = values;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * AnimationTimeLine.createTimeline requires exactly one of createTween and createTimeline to
     * return non-null for each child and throws otherwise, so a subclass must override one of them
     * to be usable as a child.
     */
    protected Tween createTween() {
        return null;
    }

    protected Timeline createTimeline() {
        return null;
    }

    public Tween getCurrentTween() {
        return null;
    }

    public Timeline getCurrentTimeline() {
        return null;
    }

    /**
     * Binds the listener back to this animation so the listener can reach it through mCurrentAnim;
     * passing null clears only this side.
     */
    public void setAnimationListener(AnimationListener listener) {
        mAnimListener = listener;
        if (mAnimListener != null) {
            mAnimListener.setCurrentAnimation(this);
        }
    }

    /**
     * Called by AnimationManager.updateAnim once per update with the manager's delta already
     * divided by 1000, and only while this animation is neither finished nor paused.
     */
    public void onFrame(float deltaT) {
    }

    public void forceFinish() {
    }

    public static final class AnimationException extends RuntimeException {
        public AnimationException(String message) {
            super(message);
        }
    };

    /**
     * Each default callback only requests a GL view refresh; an override that does not call super
     * loses that refresh.
     */
    public static class AnimationListener {
        protected Animation mCurrentAnim;

        public void setCurrentAnimation(Animation anim) {
            mCurrentAnim = anim;
        }

        public void onStart() {
            World.getInstance().updateGLView();
        }

        public void onBegin() {
            World.getInstance().updateGLView();
        }

        public void onComplete() {
            World.getInstance().updateGLView();
        }

        public void onEnd() {
            World.getInstance().updateGLView();
        }

        public void onBackBegin() {
            World.getInstance().updateGLView();
        }

        public void onBackEnd() {
            World.getInstance().updateGLView();
        }

        public void onBackStart() {
            World.getInstance().updateGLView();
        }

        public void onBackComplete() {
            World.getInstance().updateGLView();
        }

        public void onKill() {
            World.getInstance().updateGLView();
        }

        public void onBeforeUpdateOneFrame(SceneNode sn) {
            World.getInstance().updateGLView();
        }

        public void onBeforeUpdateOneFrameWithData(SceneNode sn, int type, float[] dataValue) {
            World.getInstance().updateGLView();
        }

        public void onAfterUpdateOneFrame(SceneNode sn) {
            World.getInstance().updateGLView();
        }

        public void onAfterUpdateOneFrameWithData(SceneNode sn, int type, float[] dataValue) {
            World.getInstance().updateGLView();
        }

    }

    /**
     * Inner class, so it reads mAnimListener when each event arrives and sees a listener set after
     * the tween started; a null listener makes every event a no-op.
     */
    public final class MyTweenCallBack implements TweenCallback {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            if (mAnimListener != null) {
                switch (type) {
                case TweenCallback.BEGIN:
                    mAnimListener.onBegin();
                    break;

                case TweenCallback.START:
                    mAnimListener.onStart();
                    break;

                case TweenCallback.END:
                    mAnimListener.onEnd();
                    break;

                case TweenCallback.COMPLETE:
                    mAnimListener.onComplete();
                    break;

                case TweenCallback.BACK_BEGIN:
                    mAnimListener.onBackBegin();
                    break;

                case TweenCallback.BACK_START:
                    mAnimListener.onBackStart();
                    break;

                case TweenCallback.BACK_END:
                    mAnimListener.onBackEnd();
                    break;

                case TweenCallback.BACK_COMPLETE:
                    mAnimListener.onBackComplete();
                    break;
                // Any other event type is ignored; onKill and the frame callbacks are not routed
                // through here.
                default:
                    break;
                }
            }

        }

    }

}
