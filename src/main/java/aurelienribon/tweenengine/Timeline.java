package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its children (tweens and timelines) all at once (parallel) or one after the other
 * (sequence). push adds a child to the timeline being built; beginParallel opens a nested parallel
 * timeline that takes the following pushes until end(). The children's delays count from the
 * start of each iteration; the timeline's duration is the longest child (parallel) or the sum of
 * the children (sequence). Freeing a timeline frees its children.
 */
public final class Timeline extends BaseTween<Timeline> {

    private static final ArrayList<Timeline> sPool = new ArrayList<Timeline>();

    private final ArrayList<BaseTween<?>> mChildren = new ArrayList<BaseTween<?>>();
    private boolean mIsSequence;
    private boolean mIsBuilt;
    private Timeline mParent;
    private Timeline mCurrent;

    private Timeline() {
        reset();
    }

    private static Timeline create(boolean sequence) {
        Timeline timeline = sPool.isEmpty() ? new Timeline() : sPool.remove(sPool.size() - 1);
        timeline.mIsSequence = sequence;
        return timeline;
    }

    public static Timeline createParallel() {
        return create(false);
    }

    public static Timeline createSequence() {
        return create(true);
    }

    @Override
    protected void reset() {
        super.reset();
        mChildren.clear();
        mIsSequence = false;
        mIsBuilt = false;
        mParent = null;
        mCurrent = this;
    }

    public Timeline push(Tween tween) {
        mCurrent.mChildren.add(tween);
        return this;
    }

    public Timeline push(Timeline timeline) {
        timeline.mParent = mCurrent;
        mCurrent.mChildren.add(timeline);
        return this;
    }

    public Timeline beginParallel() {
        Timeline timeline = create(false);
        push(timeline);
        mCurrent = timeline;
        return this;
    }

    public Timeline end() {
        if (mCurrent == this) {
            throw new RuntimeException("Nothing to end...");
        }
        mCurrent = mCurrent.mParent;
        return this;
    }

    /** The children of the timeline being built. */
    public List<BaseTween<?>> getChildren() {
        return mCurrent.mChildren;
    }

    @Override
    void build() {
        if (mIsBuilt) {
            return;
        }
        mDuration = 0;
        for (int i = 0; i < mChildren.size(); i++) {
            BaseTween<?> child = mChildren.get(i);
            child.build();
            if (mIsSequence) {
                float before = mDuration;
                mDuration += child.getFullDuration();
                child.mDelay += before;
            } else {
                mDuration = Math.max(mDuration, child.getFullDuration());
            }
        }
        mIsBuilt = true;
    }

    @Override
    void startNow() {
        super.startNow();
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).startNow();
        }
    }

    @Override
    protected void initializeOverride() {
    }

    @Override
    protected void repeatOverride() {
        for (int i = 0; i < mChildren.size(); i++) {
            BaseTween<?> child = mChildren.get(i);
            child.rewind();
            if (child instanceof Timeline) {
                ((Timeline) child).repeatOverride();
            }
        }
    }

    @Override
    protected void updateOverride(float time) {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).seek(time);
        }
    }

    @Override
    protected void endOverride() {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).seek(Float.POSITIVE_INFINITY);
        }
    }

    @Override
    void free() {
        for (int i = mChildren.size() - 1; i >= 0; i--) {
            mChildren.get(i).free();
        }
        super.free();
        reset();
        sPool.add(this);
    }
}
