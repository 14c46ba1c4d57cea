package aurelienribon.tweenengine;

/**
 * What tweens and timelines share: a delay, a duration played once plus repeatCount more times
 * with repeatDelay between the iterations, callbacks, and the play state. Times are seconds.
 * When its manager drops a finished or killed object, free() tells its ObjectFreeObserver and
 * returns the object to its pool, where Tween.to or Timeline.create* may hand it out again.
 */
public abstract class BaseTween<T> {

    /** Told when the object is freed, so holders can drop their reference before it is reused. */
    public interface ObjectFreeObserver {
        void objectFree(Object obj);
    }

    // settings
    protected float mDelay;
    protected float mDuration;
    private int mRepeatCount;
    private float mRepeatDelay;
    private TweenCallback mCallback;
    private int mCallbackTriggers;
    private Object mUserData;
    private ObjectFreeObserver mFreeObserver;
    private String mName;

    // play state
    private boolean mIsStarted;
    private boolean mIsInitialized;
    private boolean mIsFinished;
    private boolean mIsKilled;
    private boolean mIsPaused;
    private boolean mInIteration;
    private int mStep;
    private float mCurrentTime;

    protected void reset() {
        mDelay = 0;
        mDuration = 0;
        mRepeatCount = 0;
        mRepeatDelay = 0;
        mCallback = null;
        mCallbackTriggers = TweenCallback.COMPLETE;
        mUserData = null;
        mFreeObserver = null;
        mName = null;
        mIsStarted = false;
        mIsKilled = false;
        mIsPaused = false;
        mIsInitialized = false;
        rewind();
    }

    /** Back to the start of the first iteration (a timeline repeats); start values are kept. */
    void rewind() {
        mIsFinished = false;
        mInIteration = false;
        mStep = 0;
        mCurrentTime = 0;
    }

    @SuppressWarnings("unchecked")
    public T delay(float delay) {
        mDelay += delay;
        return (T) this;
    }

    /** Plays the iteration count more times, waiting delay seconds before each repeat. */
    @SuppressWarnings("unchecked")
    public T repeat(int count, float delay) {
        mRepeatCount = count;
        mRepeatDelay = delay;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCallback(TweenCallback callback) {
        mCallback = callback;
        return (T) this;
    }

    /** A combination of the TweenCallback event bits. */
    @SuppressWarnings("unchecked")
    public T setCallbackTriggers(int flags) {
        mCallbackTriggers = flags;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUserData(Object data) {
        mUserData = data;
        return (T) this;
    }

    public Object getUserData() {
        return mUserData;
    }

    public void setObjectFreeObserver(ObjectFreeObserver observer) {
        mFreeObserver = observer;
    }

    /** A label for debugging. */
    public void setName(String name) {
        mName = name;
    }

    /** Adds this object to manager and starts it. */
    @SuppressWarnings("unchecked")
    public T start(TweenManager manager) {
        manager.add(this);
        return (T) this;
    }

    void startNow() {
        build();
        mIsStarted = true;
    }

    /** Works out the duration (timelines); called before the object starts. */
    void build() {
    }

    float getFullDuration() {
        return mDelay + mDuration + mRepeatCount * (mDuration + mRepeatDelay);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /** True once the last iteration has ended, or after kill. */
    public boolean isFinished() {
        return mIsFinished || mIsKilled;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /** Stops the object where it is; its manager drops and frees it on its next update. */
    public void kill() {
        mIsKilled = true;
    }

    /** Moves a started, running object on by delta seconds. */
    public void update(float delta) {
        if (!mIsStarted || mIsPaused || mIsKilled) {
            return;
        }
        seek(mCurrentTime + delta);
    }

    /** Plays from the current time to time (seconds since start), sending the events passed. */
    void seek(float time) {
        if (mIsFinished || mIsKilled) {
            return;
        }
        mCurrentTime = time;
        if (!mIsInitialized) {
            if (time < mDelay) {
                return;
            }
            initializeOverride();
            mIsInitialized = true;
            callCallback(TweenCallback.BEGIN);
        }
        while (!mIsFinished && !mIsKilled) {
            float iterationStart = mDelay + mStep * (mDuration + mRepeatDelay);
            if (!mInIteration) {
                if (time < iterationStart) {
                    return;
                }
                if (mStep > 0) {
                    repeatOverride();
                }
                mInIteration = true;
                callCallback(TweenCallback.START);
            }
            if (time < iterationStart + mDuration) {
                updateOverride(time - iterationStart);
                return;
            }
            endOverride();
            mInIteration = false;
            callCallback(TweenCallback.END);
            mStep++;
            if (mStep > mRepeatCount) {
                mIsFinished = true;
                callCallback(TweenCallback.COMPLETE);
            }
        }
    }

    /** The delay is over: read what the object needs to start. */
    protected abstract void initializeOverride();

    /** A repeat iteration starts. */
    protected abstract void repeatOverride();

    /** time seconds into the current iteration (0 <= time < duration). */
    protected abstract void updateOverride(float time);

    /** The current iteration ends. */
    protected abstract void endOverride();

    private void callCallback(int type) {
        if (mCallback != null && (mCallbackTriggers & type) != 0) {
            mCallback.onEvent(type, this);
        }
    }

    /** Tells the observer, then returns the object to its pool. */
    void free() {
        if (mFreeObserver != null) {
            mFreeObserver.objectFree(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mName + "]";
    }
}
