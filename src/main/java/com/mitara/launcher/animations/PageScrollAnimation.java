/*
 * Drives horizontal page scrolling for a launcher page view by turning finger deltas, end-of-drag
 * snaps and Home-key presses into a scroll progress value, where 0 is the first page group and
 * each whole step is one group further. startScroll captures the layout and starts a session,
 * updateScroll maps drag deltas with a rubber-band pull past either edge, and endScroll or
 * forceEndScroll snaps to a whole page. Snap animations run through the tween engine, whose
 * ProgressAccessor writes values back into this object and triggers visible-page updates.
 * Subclasses supply the per-page visual effect through onStartScroll, updateVisiblePageStatus,
 * onEndScroll and the onAnimationChanged hooks, while -1000 in mScrollProcress marks that no
 * session is active.
 */
package com.mitara.launcher.animations;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Cubic;

import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.view.DotView;
import com.mitara.launcher.view.DragLayer;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageView;
import com.mitara.smengine.Animation;
import com.mitara.smengine.World;
import com.mitara.smengine.shadow.ShadowManager;

import java.util.ArrayList;

public abstract class PageScrollAnimation {

    /**
     * Tween type that animates the two-value mAnimProgress pair, whose first value becomes the
     * scroll progress.
     */
    public static final int TWEEN_TYPE_DEFAULT = 0;

    /**
     * Types A to E each animate one slot of mAnimProgressTL, at index type minus one, and are used
     * by the parallel timeline overloads.
     */
    public static final int TWEEN_TYPE_A = 1;
    public static final int TWEEN_TYPE_B = 2;
    public static final int TWEEN_TYPE_C = 3;
    public static final int TWEEN_TYPE_D = 4;
    public static final int TWEEN_TYPE_E = 5;

    protected PageView mPageView;
    protected Page mEmptyPage;
    protected Page mPrePage;
    protected Page mCurrentPage;
    protected Page mNextPage;
    protected ArrayList<Page> mMustBeDisplayedPages;

    /**
     * At most one tween and one timeline are tracked, so killAnimation can stop them before a new
     * drag begins.
     */
    protected Tween mTween;
    protected Timeline mTimeLine;
    /**
     * Start values for a TWEEN_TYPE_DEFAULT tween, which the accessor reads in getValues;
     * playAnimation fills them before starting the tween.
     */
    protected float[] mAnimProgress = new float[2];

    protected float[] mAnimProgressTL = new float[5];
    /**
     * Scratch arrays reused by the scalar playAnimation overloads; those overloads fill only the
     * first two slots.
     */
    protected float[] mFromProgress = new float[5];
    protected float[] mToProgressTL = new float[5];

    protected int mPageGroupNum;
    protected float mPageGroupSpanX;

    /**
     * -1000 is the "no scroll session" marker: startScroll initialises only when it sees this
     * value, and endScroll puts it back.
     */
    protected float mScrollProcress = -1000.0f;
    /**
     * Index of the page whose neighbours are loaded; -1000 forces the next updateVisiblePage to
     * reload.
     */
    protected int mCurrentPageIndex = -1000;

    protected float mMaxTranX;
    protected float mMinTranX;
    protected float mCurTranX;
    protected float mScrollX;

    /**
     * Vertical offset given to each visible page so the page centre sits at the window's vertical
     * centre.
     */
    protected float mPageY;

    protected float mPageWidth;
    protected float mPageHeight;
    /**
     * Highest valid whole progress, the number of page groups minus one.
     */
    protected int mMaxTranXProcress;

    private boolean mScrollLeftRight = true;
    private boolean mCanDownUpScroll = false;
    private boolean mShowShadow = false;
    protected boolean mEnable = true;

    /**
     * Duration in seconds of the snap animation played by playEndScrollAnimation.
     */
    private float mEndScrollAnimTime = 0.3f;

    /**
     * Notified once by endScroll when the session finishes; startScroll and forceEndScroll drop
     * it.
     */
    private Animation.AnimationListener mEndScrollAnimationListener;

    /**
     * The accessor is registered per class in the tween engine, so only the first instance
     * registers it and later instances reuse that registration.
     */
    public PageScrollAnimation() {
        TweenAccessor<PageScrollAnimation> t = Tween.getRegisteredAccessor(PageScrollAnimation.class);
        if (t == null) {
            Tween.registerAccessor(PageScrollAnimation.class, new ProgressAccessor());
        }
        mMustBeDisplayedPages = new ArrayList<Page>();
    }

    public void setCanDownUpScroll() {
        mCanDownUpScroll = true;
    }

    public boolean canDownUpScroll() {
        return mCanDownUpScroll;
    }

    public void setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
    }

    public void setEndScrollAnimTime(float s) {
        mEndScrollAnimTime = s;
    }

    public float getEndScrollAnimTime() {
        return mEndScrollAnimTime;
    }

    public void setScrollLeftAndRight() {
        mScrollLeftRight = true;
    }

    public void setScrollDownAndUp() {
        mScrollLeftRight = false;
    }

    public boolean isScrollLeftRight() {
        return mScrollLeftRight;
    }

    public boolean isScrollDownUp() {
        return !mScrollLeftRight;
    }

    public void killAnimation() {
        if (mTween != null) {
            mTween.kill();
            mTween = null;
        }
        if (mTimeLine != null) {
            mTimeLine.kill();
            mTimeLine = null;
        }
    }

    /**
     * Same as playAnimation below, but the start and end hooks are skipped; only finish runs on
     * completion.
     */
    public void playAnimationWithoutCallBack(float fromScrollProcress,
            float toScrollProcress, TweenEquation animType, float time, Runnable finish) {
        for (int i = 0; i < 2; i++) {
            mFromProgress[i] = fromScrollProcress;
            mToProgressTL[i] = toScrollProcress;
        }
        playAnimation(mFromProgress, mToProgressTL, animType, time, false, finish);
    }

    public void playAnimation(float fromScrollProcress,
            float toScrollProcress, TweenEquation animType, float time, Runnable finish) {
        for (int i = 0; i < 2; i++) {
            mFromProgress[i] = fromScrollProcress;
            mToProgressTL[i] = toScrollProcress;
        }
        playAnimation(mFromProgress, mToProgressTL, animType, time, true, finish);
    }

    /**
     * Only the first two entries of each array are used. When callBack is true, START calls
     * onAnimationStart and COMPLETE calls onAnimationEnd before finish runs.
     */
    public void playAnimation(float[] fromScrollProcress,
            float[] toScrollProcress, TweenEquation animType, float time,
            final boolean callBack, final Runnable finish) {
        // The engine reads the start values through the accessor's getValues, so they must be in
        // mAnimProgress before the tween starts.
        for (int i = 0; i < 2; i++) {
            mAnimProgress[i] = fromScrollProcress[i];
        }
        mTween = Tween.to(this, TWEEN_TYPE_DEFAULT, time)
                .target(toScrollProcress[0], toScrollProcress[1]).ease(animType)
                .setCallbackTriggers(TweenCallback.ANY)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        switch (type) {
                            case TweenCallback.COMPLETE:
                                if (callBack) {
                                    onAnimationEnd();
                                }
                                mTween = null;
                                if (finish != null) {
                                    finish.run();
                                }
                                break;
                            case TweenCallback.START:
                                if (callBack) {
                                    onAnimationStart();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        // mTween is cleared on COMPLETE, so a later killAnimation does not kill a finished tween.
        World.getInstance().getAnimationManager().start(mTween);
    }

    /**
     * Runs five parallel tweens of types A to E from the same start to the same end, each with its
     * own easing; animType needs at least five entries. Each step goes to onAnimationChanged(int,
     * float), which does nothing here unless a subclass overrides it.
     */
    public void playTimeLineAnimation(float fromScrollProcress, float toScrollProcress,
            TweenEquation[] animType, float time, final Runnable finish) {
        mTimeLine = Timeline.createParallel().setCallbackTriggers(TweenCallback.ANY);
        // Each slot is seeded before its tween is pushed so getValues reports the right start
        // value.
        for (int i = 0; i < 5; i++) {
            mAnimProgressTL[i] = fromScrollProcress;
            Tween t = Tween.to(this, i + 1, time).target(toScrollProcress).ease(animType[i]);
            mTimeLine.push(t);
        }
        mTimeLine.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                switch (type) {
                    case TweenCallback.COMPLETE:
                        onAnimationEnd();
                        mTimeLine = null;
                        if (finish != null) {
                            finish.run();
                        }
                        break;
                    case TweenCallback.START:
                        onAnimationStart();
                        break;
                    default:
                        break;
                }
            }
        });
        World.getInstance().getAnimationManager().startTimeLine(mTimeLine);
    }

    /**
     * Like the overload above, but each of the five channels has its own start, end and duration.
     */
    public void playTimeLineAnimation(float[] fromScrollProcress, float[] toScrollProcress,
            TweenEquation[] animType, float[] time, final Runnable finish) {
        mTimeLine = Timeline.createParallel().setCallbackTriggers(TweenCallback.ANY);
        for (int i = 0; i < 5; i++) {
            mAnimProgressTL[i] = fromScrollProcress[i];
            Tween t = Tween.to(this, i + 1, time[i]).target(toScrollProcress[i]).ease(animType[i]);
            mTimeLine.push(t);
        }
        mTimeLine.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                switch (type) {
                    case TweenCallback.COMPLETE:
                        onAnimationEnd();
                        mTimeLine = null;
                        if (finish != null) {
                            finish.run();
                        }
                        break;
                    case TweenCallback.START:
                        onAnimationStart();
                        break;
                    default:
                        break;
                }
            }
        });
        World.getInstance().getAnimationManager().startTimeLine(mTimeLine);
    }

    /**
     * Starts or resumes a drag session and returns the current progress. A drag that begins while
     * a snap tween is running resumes from that tween's position instead of jumping back.
     */
    public float startScroll() {
        killAnimation();
        // First drag of a session: capture the layout and derive progress from the page parent's
        // current x translation.
        if (mScrollProcress == -1000.0f) {
            mPageView = MainView.getInstance().getPageView();
            calculateScrollStatus();
            LayoutProperty pp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            mPageWidth = pp.page_width;
            mPageHeight = pp.page_height;

            // Screen y of the page centre, from the top margin, the status bar and half the page
            // height.
            float pageTopAfterTranslateOnScreen = pp.page_view_margin_top
                    + Constants.status_bar_height + mPageHeight * 0.5f;
            mPageY = -pageTopAfterTranslateOnScreen + Constants.window_height / 2;
            mMaxTranXProcress = mPageGroupNum - 1;
            mCurrentPageIndex = -1000;
            // With mMaxTranX at 0, progress is -x / span; for example, x = -1440 with a span of
            // 720 gives progress 2.
            mScrollProcress = mMaxTranX - mCurTranX / mPageGroupSpanX;
            onStartScroll();
            // The shared parent translation is reset to zero once the progress has been captured,
            // which leaves positioning to the page-level updates that follow.
            mPageView.getPageParentForTranslate().setTranslate(0.0f, 0.0f, 0.0f);
            mPageView.getPageParentForTranslate().updateGeometricState();

            updateVisiblePage(false);
            updateVisiblePageStatus();
        } else {
            mCurTranX = mScrollX = -mScrollProcress * mPageGroupSpanX;
        }
        // The dot index is clamped because progress can lie past either edge after a rubber-band
        // pull, for example -0.05 becomes 0.
        int index;
        if (mScrollProcress < 0) {
            index = 0;
        } else if (mScrollProcress > mMaxTranXProcress) {
            index = mMaxTranXProcress;
        } else {
            index = Math.round(mScrollProcress);
        }
        // Status flag 1 stays on for the whole session; endScroll clears it.
        StatusManager.getInstance().setLauncherStatus(1, true);
        if (mShowShadow) {
            ShadowManager.getInstance().enableShadow(true);
        } else {
            ShadowManager.getInstance().enableShadow(false);
        }
        MainView.getInstance().getDockView().getDotView().updateDotView(mPageGroupNum, index);
        MainView.getInstance().getDockView().getDotView()
                .startAnimation(DotView.DOT_ANIMATION.DOT_APPEAR, index);
        MainView.getInstance().getDockView().getDotView()
                .startAnimation(DotView.DOT_ANIMATION.DOT_SINK, index);
        mEndScrollAnimationListener = null;
        return mScrollProcress;
    }

    /**
     * Shows the pages at round(progress) and on either side of it, and hands them to the page view
     * for content loading. Unless force is set, the work is skipped while progress stays within 1
     * of the last loaded index; progress itself is still passed on every call.
     */
    public void updateVisiblePage(boolean force) {
        mPageView.updateScrollAnimationProgress(mScrollProcress);
        // For example, with index 2 loaded, progress 2.9 skips the reload but 3.0 reloads around
        // page 3.
        if (mCurrentPageIndex != -1000
                && (Math.abs(mScrollProcress - (float) mCurrentPageIndex) < 1.0f) && !force) {
            return;
        }
        // The old trio is hidden before the new one is picked so that no page outside the new
        // window stays visible.
        mMustBeDisplayedPages.clear();
        mCurrentPageIndex = Math.round(mScrollProcress);
        int preIndex = mCurrentPageIndex - 1;
        int curIndex = mCurrentPageIndex;
        int nexIndex = mCurrentPageIndex + 1;
        if (mPrePage != null) {
            mPrePage.setVisibility(false);
        }
        if (mCurrentPage != null) {
            mCurrentPage.setVisibility(false);
        }
        if (mNextPage != null) {
            mNextPage.setVisibility(false);
        }

        mPrePage = getPage(preIndex);
        if (mPrePage != null) {
            mPrePage.setVisibility(true);
            mPrePage.setTranslate(0.0f, mPageY, 0.0f);
            mMustBeDisplayedPages.add(mPrePage);
        }

        mCurrentPage = getPage(curIndex);
        if (mCurrentPage != null) {
            mCurrentPage.setVisibility(true);
            mCurrentPage.setTranslate(0.0f, mPageY, 0.0f);
            mMustBeDisplayedPages.add(mCurrentPage);
        }

        mNextPage = getPage(nexIndex);
        if (mNextPage != null) {
            mNextPage.setVisibility(true);
            mNextPage.setTranslate(0.0f, mPageY, 0.0f);
            mMustBeDisplayedPages.add(mNextPage);
        }
        mPageView.loadContentForPages(mMustBeDisplayedPages);
    }

    /**
     * Maps an index to a page or null. When an empty page is set, index -1 and index max + 1
     * return it, so a blank neighbour shows past either edge; without one, out-of-range indices
     * return null.
     */
    protected Page getPage(int index) {
        Page page = null;
        if (mEmptyPage != null) {
            if (index >= -1 && index <= mMaxTranXProcress + 1) {
                if (index == -1 || index == (mMaxTranXProcress + 1)) {
                    page = mEmptyPage;
                } else {
                    page = mPageView.getPageList().get(index);
                }
            }
        } else if (index >= 0 && index <= mMaxTranXProcress) {
            page = mPageView.getPageList().get(index);
        }
        return page;
    }

    /**
     * Adds a finger delta in pixels. Inside [mMinTranX, mMaxTranX] the pages follow the finger one
     * to one; past an edge the overshoot is damped through SCROLL_PARA_TABLE and capped at one
     * span.
     */
    public void updateScroll(float deltaX) {
        float deltaScrollX, curValue, value;
        int intValue, spanX;
        float fractValue;
        calculateScrollParameters();
        mScrollX += deltaX;
        // The table holds one entry per span / 20 pixels of raw overshoot; with a span of 720 each
        // entry covers 36 pixels.
        spanX = (int) (mPageGroupSpanX / 20);
        if (mScrollX < mMinTranX) {
            intValue = (int) ((mMinTranX - mScrollX) / spanX);
            fractValue = (((mMinTranX - mScrollX) / spanX) - intValue);
            // Linear interpolation between neighbouring table entries. With a span of 720, a raw
            // overshoot of 54 gives intValue 1 and fraction 0.5, so the displacement is 0.5 × 36 +
            // 0.5 × 62.7 ≈ 49.4.
            if (intValue < 1000) {
                value = intValue == 0 ? 0 : SCROLL_PARA_TABLE[intValue - 1];
                curValue = SCROLL_PARA_TABLE[intValue];
                deltaScrollX = (1 - fractValue) * value + curValue * fractValue;
                mCurTranX = mMinTranX - deltaScrollX;
            } else {
                // Past the last table entry, the displacement keeps growing at the slope of the
                // final table step.
                deltaScrollX = SCROLL_PARA_TABLE[999] - SCROLL_PARA_TABLE[998];
                deltaScrollX *= (intValue + fractValue - 999);
                deltaScrollX += SCROLL_PARA_TABLE[999];
                mCurTranX = mMinTranX - deltaScrollX;
            }
            // The visible overshoot never goes beyond one full span past the edge.
            if (mCurTranX < mMinTranX - mPageGroupSpanX) {
                mCurTranX = mMinTranX - mPageGroupSpanX;
            }
        } else if (mScrollX > mMaxTranX) {
            intValue = (int) ((mScrollX - mMaxTranX) / spanX);
            fractValue = (((mScrollX - mMaxTranX) / spanX) - intValue);
            if (intValue < 1000) {
                value = intValue == 0 ? 0 : SCROLL_PARA_TABLE[intValue - 1];
                curValue = SCROLL_PARA_TABLE[intValue];
                deltaScrollX = (1 - fractValue) * value + curValue * fractValue;
                mCurTranX = mMaxTranX + deltaScrollX;
            } else {
                deltaScrollX = SCROLL_PARA_TABLE[999] - SCROLL_PARA_TABLE[998];
                deltaScrollX *= (intValue + fractValue - 999);
                deltaScrollX += SCROLL_PARA_TABLE[999];
                mCurTranX = mMaxTranX + deltaScrollX;
            }
            if (mCurTranX > mMaxTranX + mPageGroupSpanX) {
                mCurTranX = mMaxTranX + mPageGroupSpanX;
            }
        } else {
            mCurTranX = mScrollX;
        }
        // Progress comes from the damped position, so a pull past the first page gives a small
        // negative value.
        mScrollProcress = mMaxTranX - mCurTranX / mPageGroupSpanX;
        updateVisiblePage(false);
        updateVisiblePageStatus();
        MainView.getInstance().getDockView().getDotView().translateMovedNode(mCurTranX);
    }

    /**
     * Uses mCurTranX, which only drags update; while a snap tween runs this keeps the last drag
     * position rather than the animated progress.
     */
    public float getScrollIndex() {
        return (mMaxTranX - mCurTranX) / mPageGroupSpanX;
    }

    /**
     * Picks the target page and animates to it. A fling above 1200 in either direction rounds
     * toward that side; otherwise progress is rounded to the nearest page. A cancelled action is
     * never treated as a fling.
     */
    public float endScroll(boolean actionCancel, float velocity, float scrollTime,
            Animation.AnimationListener al) {
        mEndScrollAnimationListener = al;
        boolean left = false;
        boolean right = false;
        final float MIN_SNAP_VELOCITY = 1200;
        if (!actionCancel) {
            // Positive velocity rounds down and negative rounds up: at progress 2.3, a positive
            // fling targets 2, a negative fling targets 3, and a slow release targets 2.
            if (velocity > MIN_SNAP_VELOCITY) {
                right = true;
            } else if (velocity < -MIN_SNAP_VELOCITY) {
                left = true;
            }
        }
        int needMoveToPage;
        if (left) {
            needMoveToPage = (int) (mScrollProcress + 1);
        } else if (right) {
            needMoveToPage = (int) mScrollProcress;
        } else {
            needMoveToPage = Math.round(mScrollProcress);
        }
        // The target is clamped so a rubber-band overshoot snaps back to the first or last group.
        if (needMoveToPage < 0) {
            needMoveToPage = 0;
        } else if (needMoveToPage > (mPageGroupNum - 1)) {
            needMoveToPage = mPageGroupNum - 1;
        }
        playEndScrollAnimation(mScrollProcress, needMoveToPage);
        MainView.getInstance().getDockView().getDotView()
                .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, needMoveToPage);
        return needMoveToPage;
    }

    /**
     * When already on the target, no tween is created and the start and end hooks run
     * synchronously, which still completes the session and the listener.
     */
    public void playEndScrollAnimation(float from, float to) {
        if (from == to) {
            onAnimationStart();
            onAnimationEnd();
        } else {
            playAnimation(from, to, Cubic.OUT, mEndScrollAnimTime, null);
        }
    }

    /**
     * Stops any animation and, if a session is active, jumps progress to the nearest valid page
     * and finishes the session at once through the start and end hooks, without notifying the end
     * listener.
     */
    public void forceEndScroll() {
        killAnimation();
        mEndScrollAnimationListener = null;
        if (mScrollProcress != -1000.0f) {
            if (mScrollProcress < 0) {
                mScrollProcress = 0;
            } else if (mScrollProcress > mMaxTranXProcress) {
                mScrollProcress = mMaxTranXProcress;
            } else {
                mScrollProcress = Math.round(mScrollProcress);
            }
            MainView.getInstance().getDockView().getDotView()
                    .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, (int) mScrollProcress);
            onAnimationStart();
            onAnimationEnd();
        }
    }

    /**
     * Home key: from any page other than the first, animates back to page 0 over 0.36 s; on page 0
     * it plays a short bounce. Hard keys stay locked and status flag 128 stays set until the
     * animation completes.
     */
    public void pressedHomeKey() {
        startScroll();
        if (mScrollProcress != 0) {
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            playAnimation(mScrollProcress, 0f, Cubic.OUT, 0.36f, new Runnable() {
                @Override
                public void run() {
                    MainView.getInstance().unLockHardKey();
                    StatusManager.getInstance().setLauncherStatus(128, false);
                }
            });
            MainView.getInstance().getDockView().getDotView()
                    .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        } else {
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            // The bounce first moves 40 pixels to the right of the first page, which with a span
            // of 720 is progress about -0.056, over 0.1 s, then eases back to 0 over 0.3 s.
            float to = -40 / mPageGroupSpanX;
            mAnimProgress[0] = 0.0f;
            mTimeLine = Timeline.createSequence().setCallbackTriggers(TweenCallback.ANY);
            Tween t = Tween.to(this, 0, 0.1f).target(to).ease(Cubic.OUT);
            mTimeLine.push(t);
            t = Tween.to(this, 0, 0.3f).target(0f).ease(Cubic.OUT);
            mTimeLine.push(t);
            mTimeLine.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    switch (type) {
                        case TweenCallback.COMPLETE:
                            onAnimationEnd();
                            MainView.getInstance().unLockHardKey();
                            StatusManager.getInstance().setLauncherStatus(128, false);
                            break;
                        case TweenCallback.START:
                            onAnimationStart();
                            break;
                        default:
                            break;
                    }
                }
            });
            World.getInstance().getAnimationManager().startTimeLine(mTimeLine);
            MainView.getInstance().getDockView().getDotView()
                    .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        }
    }

    /**
     * Reads the group count, span and current x translation from the page view. x runs from 0 at
     * the first group down to -(groups - 1) × span at the last.
     */
    protected void calculateScrollStatus() {
        int pageNumInOnePageGroup = mPageView.getGroupNum();
        // Integer division: 6 pages with 2 per group give 3 groups, and with a span of 720
        // mMinTranX is -1440.
        mPageGroupNum = mPageView.getPageList().size() / pageNumInOnePageGroup;
        mPageGroupSpanX = mPageView.getSpan();
        mCurTranX = mPageView.getPageParentForTranslate().getLocation().getX();
        mScrollX = mCurTranX;
        mMaxTranX = 0;
        mMinTranX = mMaxTranX - mPageGroupSpanX * (mPageGroupNum - 1);
    }

    /**
     * Shared by all instances and built once, from the span in use on the first call to
     * updateScroll.
     */
    protected static float[] SCROLL_PARA_TABLE;

    /**
     * Builds 1000 cumulative damped displacements. Each span / 20 step of raw overshoot adds less
     * movement the further out the pages already are.
     */
    private void calculateScrollParameters() {
        float deltaX, deltaScrollX;
        if (SCROLL_PARA_TABLE == null) {
            SCROLL_PARA_TABLE = new float[1000];
            deltaX = (int) (mPageGroupSpanX / 20);
            deltaScrollX = 0f;
            for (int i = 0; i < 1000; i++) {
                // The damping factor is 400 raised to the current displacement over the span. The
                // first step adds 36 at span 720, and the second adds 36 / 400^0.05 ≈ 26.7, making
                // entry 1 about 62.7.
                float changedValue = (float) Math.pow(400, deltaScrollX / mPageGroupSpanX);
                float newDeltaX = deltaX / changedValue;
                deltaScrollX += newDeltaX;
                SCROLL_PARA_TABLE[i] = deltaScrollX;
            }
        }
    }

    /**
     * Target of types A to E: stores the channel value and forwards it to the per-channel hook.
     */
    private void setProgress(int tweenType, float progress) {
        mAnimProgressTL[tweenType - 1] = progress;
        this.onAnimationChanged(tweenType, progress);
    }

    /**
     * Target of TWEEN_TYPE_DEFAULT: copies both values and forwards them, which moves the scroll
     * progress.
     */
    private void setProgress(float[] progress) {
        for (int i = 0; i < 2; i++) {
            mAnimProgress[i] = progress[i];
        }
        this.onAnimationChanged(mAnimProgress);
    }

    public abstract void onStartScroll();

    public void onAnimationStart() {

    }

    public abstract void onEndScroll();

    /**
     * Order matters: the subclass cleans up first while the progress is still valid, then
     * endScroll resets the shared state and sentinels, and only then is -1 passed to the page
     * view.
     */
    public void onAnimationEnd() {
        onEndScroll();
        endScroll();
        mPageView.updateScrollAnimationProgress(-1.0f);
    }

    /**
     * Restores page translations around the page at the final whole progress, clears the page
     * references and returns every marker to its idle value.
     */
    public void endScroll() {
        int targetPageIndex = Math.round(mScrollProcress);
        // Relies on progress having been snapped to a whole in-range value, as the snap paths do
        // before they get here.
        Page targetPage = mPageView.getPageList().get(targetPageIndex);
        mPageView.resetPagesTranslate(targetPage);
        mPrePage = null;
        mCurrentPage = null;
        mNextPage = null;
        mScrollProcress = -1000.0f;
        mCurrentPageIndex = -1000;
        StatusManager.getInstance().setLauncherStatus(1, false);
        ShadowManager.getInstance().enableShadow(false);
        // The listener is cleared after it is called, so it fires at most once per session.
        if (mEndScrollAnimationListener != null) {
            mEndScrollAnimationListener.onComplete();
            mEndScrollAnimationListener = null;
        }
    }

    public void onAnimationChanged(int tweenType, float progress) {

    }

    /**
     * Only the first value drives the scroll; a default tween animates both values together.
     */
    public void onAnimationChanged(float[] progress) {
        mScrollProcress = progress[0];
        updateVisiblePage(false);
        updateVisiblePageStatus();
    }

    public abstract void updateVisiblePageStatus();

    /**
     * Builds a page with no items and an index equal to the current page count, attaches it to the
     * drag layer and updates its geometry so it can be drawn straight away.
     */
    public Page createEmptyPage(boolean isReadOnly) {
        ArrayList<ItemInfo> appInfos = new ArrayList<ItemInfo>();
        int index = mPageView.getPageCount();
        PageInfo pageInfo = new PageInfo();
        Page page = mPageView.createPage(appInfos, index, "", pageInfo);
        page.readOnlyPage = isReadOnly;
        DragLayer.getInstance().addChild(page);
        page.updateGeometricState();
        return page;
    }

    /**
     * Detaches the page, releases its mesh from the mesh manager and clears its contents.
     */
    public void removeEmptyPage(Page page) {
        page.removePageTitle();
        page.removeFromParent();
        World.getInstance().getMeshManager().removeMesh(page.getMesh());
        page.clear(true);
    }

    public void onRelease() {
    }

    public void onThemeChanged() {
    }

    /**
     * Bridges the tween engine and this class: TWEEN_TYPE_DEFAULT moves two values, A to E move
     * one slot each, and any other type reads and writes nothing.
     */
    class ProgressAccessor implements TweenAccessor<PageScrollAnimation> {
        /**
         * Returns how many values the engine should interpolate: 2 for the default type, otherwise
         * 1.
         */
        public int getValues(PageScrollAnimation target, int tweenType, float[] returnValues) {
            int returnValuesSize = 1;
            switch (tweenType) {
                case TWEEN_TYPE_DEFAULT:
                    for (int i = 0; i < 2; i++) {
                        returnValues[i] = target.mAnimProgress[i];
                    }
                    returnValuesSize = 2;
                    break;
                case TWEEN_TYPE_A:
                case TWEEN_TYPE_B:
                case TWEEN_TYPE_C:
                case TWEEN_TYPE_D:
                case TWEEN_TYPE_E:
                    returnValues[0] = target.mAnimProgressTL[tweenType - 1];
                    returnValuesSize = 1;
                    break;
                default:
                    break;
            }
            return returnValuesSize;
        }

        /**
         * Values from the engine are routed through setProgress so that each step reaches the
         * subclass hooks.
         */
        public void setValues(PageScrollAnimation target, int tweenType, float[] newValues) {
            switch (tweenType) {
                case TWEEN_TYPE_DEFAULT:
                    target.setProgress(newValues);
                    break;
                case TWEEN_TYPE_A:
                case TWEEN_TYPE_B:
                case TWEEN_TYPE_C:
                case TWEEN_TYPE_D:
                case TWEEN_TYPE_E:
                    target.setProgress(tweenType, newValues[0]);
                    break;
                default:
                    break;
            }
        }
    }
}
