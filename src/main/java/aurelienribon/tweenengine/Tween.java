/*
 * Tweens are pooled and animate a target's float values through an accessor. Tween.to finds the
 * accessor and pops a tween from the pool, and target() stores the end values. When the delay
 * ends, initializeOverride reads the start values once. updateOverride blends start and end along
 * the easing, and endOverride writes the end values. free() resets the tween and pushes it back
 * for to() to reuse.
 */
package aurelienribon.tweenengine;

import aurelienribon.tweenengine.equations.Quad;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Moves values of one target object, read and written through the TweenAccessor registered for
 * its class (or a superclass), from where they are when the delay ends to the values given to
 * target(), along the easing curve (Quad.INOUT unless set). Every iteration starts again from those
 * start values and ends exactly on the target values.
 */
public final class Tween extends BaseTween<Tween> {

    /**
     * Keyed by exact class; to() walks up the superclasses to find an entry, and interfaces are
     * not searched.
     */
    private static final HashMap<Class<?>, TweenAccessor<?>> sAccessors = new HashMap<Class<?>, TweenAccessor<?>>();
    /**
     * Tweens are taken from and returned to the end of this list, so the last one freed is the
     * next one handed out.
     */
    private static final ArrayList<Tween> sPool = new ArrayList<Tween>();

    private Object mTarget;
    private TweenAccessor<Object> mAccessor;
    private int mType;
    private TweenEquation mEquation;
    /**
     * All three arrays start with 16 slots, grow in target() when more values are given, and keep
     * their size across reset and reuse.
     */
    private float[] mStartValues = new float[16];
    private float[] mTargetValues = new float[16];
    private float[] mBuffer = new float[16];
    private int mTargetCount;
    /**
     * The number of values actually blended: the smaller of what the accessor reports and how many
     * targets were given.
     */
    private int mValueCount;

    private Tween() {
        reset();
    }

    public static void registerAccessor(Class<?> someClass, TweenAccessor<?> defaultAccessor) {
        sAccessors.put(someClass, defaultAccessor);
    }

    @SuppressWarnings("unchecked")
    public static <T> TweenAccessor<T> getRegisteredAccessor(Class<T> someClass) {
        // Looks up the exact class only, unlike to(), so a subclass without its own entry gets
        // null.
        return (TweenAccessor<T>) sAccessors.get(someClass);
    }

    /** A tween of target's values of kind tweenType lasting duration seconds. */
    @SuppressWarnings("unchecked")
    public static Tween to(Object target, int tweenType, float duration) {
        TweenAccessor<?> accessor = null;
        for (Class<?> c = target.getClass(); c != null && accessor == null; c = c.getSuperclass()) {
            accessor = sAccessors.get(c);
        }
        if (accessor == null) {
            throw new RuntimeException("No TweenAccessor was found for the target " + target.getClass());
        }
        Tween tween = sPool.isEmpty() ? new Tween() : sPool.remove(sPool.size() - 1);
        tween.mTarget = target;
        tween.mAccessor = (TweenAccessor<Object>) accessor;
        tween.mType = tweenType;
        tween.mDuration = duration;
        return tween;
    }

    @Override
    protected void reset() {
        super.reset();
        mTarget = null;
        mAccessor = null;
        mType = -1;
        mEquation = Quad.INOUT;
        mTargetCount = 0;
        mValueCount = 0;
    }

    public Tween ease(TweenEquation equation) {
        mEquation = equation;
        return this;
    }

    public TweenEquation getEasing() {
        return mEquation;
    }

    public Tween target(float... targetValues) {
        if (targetValues.length > mTargetValues.length) {
            mTargetValues = new float[targetValues.length];
            mStartValues = new float[targetValues.length];
            mBuffer = new float[targetValues.length];
        }
        System.arraycopy(targetValues, 0, mTargetValues, 0, targetValues.length);
        mTargetCount = targetValues.length;
        return this;
    }

    @Override
    protected void initializeOverride() {
        // Example: the accessor reports 3 values and target(10, 20) gave 2, so only the first 2
        // are blended.
        mValueCount = Math.min(mAccessor.getValues(mTarget, mType, mStartValues), mTargetCount);
    }

    @Override
    protected void repeatOverride() {
    }

    @Override
    protected void updateOverride(float time) {
        // Example with Quad.INOUT, start 0, target 100, duration 2 and time 0.5: the fraction 0.25
        // eases to 0.125, giving 12.5. BaseTween calls this only while time is below the duration,
        // so a zero duration never divides here.
        float t = mEquation.compute(time / mDuration);
        for (int i = 0; i < mValueCount; i++) {
            mBuffer[i] = mStartValues[i] + t * (mTargetValues[i] - mStartValues[i]);
        }
        mAccessor.setValues(mTarget, mType, mBuffer);
    }

    @Override
    protected void endOverride() {
        // Runs when the iteration's time is used up, which may jump past the last frame; copying
        // the targets sets the final values directly instead of easing a time near the end.
        System.arraycopy(mTargetValues, 0, mBuffer, 0, mValueCount);
        mAccessor.setValues(mTarget, mType, mBuffer);
    }

    @Override
    void free() {
        super.free();
        reset();
        sPool.add(this);
    }
}
