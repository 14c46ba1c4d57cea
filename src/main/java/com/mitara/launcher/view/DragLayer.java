/*
 * Acts as the root scene node that decides who owns each touch stream on the launcher home screen:
 * page scrolling, dragging one icon, dragging a whole page, dragging a multi-selected group, or a
 * zoom or sweep gesture. dispatchTouchEvent records each pointer's start and previous position and
 * which pointers count (those that did not go down on the dock), then onInterceptTouchEvent picks
 * a handler, and onTouchEvent forwards each later event to that handler's event method. Drags are
 * started from outside through startDragIcon, startDragPage or startDragMutiIcon, which set
 * mCurrentEventHandler and a status bit; the matching init runs on the handler's next event, and
 * the end methods clear the bit. A second finger during a drag starts a page scroll that runs
 * alongside the drag and is driven by the other fingers' movement.
 */
package com.mitara.launcher.view;

import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.ChangeThemeByFourFingerSlide;
import com.mitara.launcher.animations.PageScrollAnimation;
import com.mitara.launcher.animations.PageScrollAnimationList;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.smengine.Animation;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.CollisionData;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.TMotionEvent;
import com.mitara.smengine.TVelocityAndGestureTracker;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class DragLayer extends SceneNode {
    private static final LOG log = LOG.getInstance(DragLayer.class);
    /**
     * Holds the single instance that getInstance creates on first use.
     */
    public static DragLayer mDragLayer;
    /**
     * Bit flags OR-ed into mStatus; each is also a value of mCurrentEventHandler, so one flag both
     * marks an activity as running and names the event method onTouchEvent calls.
     */
    public static final int STATUS_ON_DRAG_ICON = 1;
    public static final int STATUS_ON_PAGE_SCROLL = 1 << 1;
    public static final int STATUS_ON_DRAG_PAGE = 1 << 2;
    public static final int STATUS_ON_DRAG_MUTI_ICON = 1 << 3;
    public static final int STATUS_ON_GESTURE = 1 << 4;

    /**
     * Span of y over which a dragged cell blends between its page and dock forms in
     * getConvertProgress; half of it lies on each side of the blend midpoint.
     */
    public static final int CELL_CONVERT_SPAN = 300;

    /**
     * Bitmask of the STATUS_ON_* flags now active; several can be set together, such as
     * STATUS_ON_DRAG_ICON with STATUS_ON_PAGE_SCROLL while a second finger scrolls during a drag.
     * Reset to 0 on every primary down.
     */
    public int mStatus = 0;
    /**
     * The one STATUS_ON_* value whose event method gets events in onTouchEvent, or -1 for none. It
     * also steers scroll calls: only when it equals STATUS_ON_PAGE_SCROLL in single-page mode do
     * they go to the PageScrollAnimation rather than the PageView, so it must not change between
     * startScroll and endScroll.
     */
    private int mCurrentEventHandler = -1;
    private PageScrollAnimation mPageScrollAnimation;
    /**
     * Cached from the installed PageScrollAnimation; tells canTriggerScroll whether a vertical
     * scroll may start in single-page mode.
     */
    private boolean mCanDownUpScroll = false;
    /**
     * Axis of the current single-page scroll, chosen in canTriggerScroll; true means x moves and x
     * velocity drive it. Multi-page mode always scrolls on x whatever this holds.
     */
    private boolean mScrollLeftRight = true;
    private TVelocityAndGestureTracker mTVelocityAndGestureTracker;

    private DockView mDockPage;
    private PageView mScrollPageView;

    /**
     * Indexed by pointer id, not by pointer index, with one slot for each bit of the int pointer
     * id masks.
     */
    private float[] mStartX = new float[Integer.SIZE];
    /**
     * Like mStartX, written only when a pointer goes down, so these give total travel since
     * touch-down, while mPreX and mPreY give travel per event.
     */
    private float[] mStartY = new float[Integer.SIZE];

    /**
     * True when the primary down landed inside the dock; such a stream never starts a page scroll,
     * and its pointer stays out of mEffectivePointerIdBits.
     */
    private boolean mClickDownOnDock = false;
    /**
     * Same dock test for the latest secondary pointer down; reset on each one, so it reflects only
     * the newest finger.
     */
    private boolean mClickPointDownOnDock = false;

    /**
     * Position of each pointer id as of the previous event. dispatchTouchEvent writes these after
     * super.dispatchTouchEvent returns, so while handlers run they still hold last event's values
     * and x - mPreX[id] is the move for this event.
     */
    private float[] mPreX = new float[Integer.SIZE];
    private float[] mPreY = new float[Integer.SIZE];
    private SwitchPageNode mDragPageNode;
    private Page mDragPage;
    private CellStatusForPage mCellStatusForPage;
    private CellStatusForDock mCellStatusForDock;

    private Cell mDragCell;

    /**
     * Id of the pointer at index 0 when the current drag was initialised; lifting that pointer
     * ends the drag. Shared by icon, page and multi-icon drags.
     */
    private int mDragIconPointID;
    /**
     * World y of the dock bounding rect's max point, captured in startDragIcon and used as the
     * reference line in getConvertProgress.
     */
    private float mDockTop;

    /**
     * End index returned by the last endScroll that ran.
     */
    private float mPageEndScrollIndex;
    /**
     * Index returned by startScroll; canSweep rounds it and compares it with the live index so a
     * sweep fires only if the scroll stayed on the same page.
     */
    private float mPageStartScrollIndex;

    /**
     * One bit per pointer id (1 << id) for pointers that did not go down on the dock; only these
     * feed the multi-finger move math. The count rises with each id added and falls on pointer up
     * only when that id's bit was set.
     */
    private int mEffectivePointerIdBits;
    private int mEffectivePointerCount;

    /**
     * Set when a scroll or drag starts and consumed by the first event its handler sees, which
     * then runs the matching init; the init therefore happens on the handler's next event, not
     * inside the start call.
     */
    private boolean mNeedInitScroll = false;
    private boolean mNeedInitDragIcon = false;
    private boolean mNeedInitDragPage = false;
    private boolean mNeedInitMutiDragIcon = false;

    private MultiSelectNode mDragIconNode;
    private Cell mMutiDragCell;

    /**
     * Creates the layer named "root" on the first call and returns that same layer afterwards.
     */
    public static DragLayer getInstance() {
        if (mDragLayer == null) {
            mDragLayer = new DragLayer("root");
        }
        return mDragLayer;
    }

    public TVelocityAndGestureTracker getVelocityTracker() {
        return mTVelocityAndGestureTracker;
    }

    /**
     * Private so instances come only from getInstance. Builds the tracker that dispatchTouchEvent
     * feeds with every event and hooks its gesture callbacks to page-mode switches, a sweep
     * reaction and the four-finger theme slide.
     */
    private DragLayer(String name) {
        super(name);
        this.mTVelocityAndGestureTracker = new TVelocityAndGestureTracker();
        this.mTVelocityAndGestureTracker.setGestureListener(new TVelocityAndGestureTracker.GestureListener() {
            // Pinch-out acts only in single-page mode, where it records an event through
            // LauncherAgent and asks the page view to switch mode; the result is what
            // switchPageMode returns, and false in any other mode.
            @Override
            public boolean onZoomOut() {
                boolean result = false;
                if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    LauncherAgent.event("A260007");
                    result = mScrollPageView.switchPageMode(null);
                }
                return result;
            }

            // Mirror of onZoomOut: pinch-in switches mode only from multi-page mode, and records
            // no event.
            @Override
            public boolean onZoomIn() {
                boolean result = false;
                if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                    result = mScrollPageView.switchPageMode(null);
                }
                return result;
            }

            // Plays the cell flag dismiss animation only in single-page mode; the touch lock
            // through MainView is requested in every mode.
            @Override
            public void onSweep() {
                if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    MainView.getInstance().playCellFlagDismissAnimation();
                }
                MainView.getInstance().requestLockTouch(true, 280);
            }

            // Runs the theme change only when the switch in Constants allows it; otherwise it just
            // logs.
            @Override
            public void onFourFingerHorizontallySlide(boolean isSlideToRight) {
                if (Constants.ENABLE_FOUR_FINGER_HORIZONTALLY_SLIDE) {
                    ChangeThemeByFourFingerSlide.fingerSlide(isSlideToRight);
                } else {
                    log.error("DEBUG", "ENABLE_FOUR_FINGER_HORIZONTALLY_SLIDE is false");
                }
            }
        });
    }

    /**
     * Every caller in this class passes one flag; the bit is OR-ed in or masked out, and a request
     * that already matches the current state changes nothing.
     */
    public void setStatus(int status, boolean value) {
        if (value == ((mStatus & status) != 0)) {
            return;
        } else {
            if (value) {
                mStatus |= status;
            } else {
                mStatus &= (~status);
            }
        }
    }

    /**
     * True only when all bits of status are set; for a single flag, whether that activity is
     * running.
     */
    public boolean getStatus(int status) {
        return (mStatus & status) == status;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Must be set before touches arrive: the scroll, drag and gesture paths call mScrollPageView
     * with no null check.
     */
    public void setScrollPage(PageView pageView) {
        mScrollPageView = pageView;
    }

    /**
     * Created on first use from the type in Constants and cached until clear drops it or
     * switchScrollAnimation replaces it; creating it also refreshes mCanDownUpScroll and resets
     * the axis to left-right.
     */
    public PageScrollAnimation getPageScrollAnimation() {
        if (mPageScrollAnimation == null) {
            mPageScrollAnimation = PageScrollAnimationList
                    .getScrollAnimation(Constants.SCROLL_ANIMATION_TYPE);
            mCanDownUpScroll = mPageScrollAnimation.canDownUpScroll();
            mScrollLeftRight = true;
        }
        return mPageScrollAnimation;
    }

    /**
     * Goes through getPageScrollAnimation so the cached flag is filled before it is read.
     */
    private boolean canDownUpScroll() {
        if (mPageScrollAnimation == null) {
            mPageScrollAnimation = getPageScrollAnimation();
        }
        return mCanDownUpScroll;
    }

    /**
     * Stops and releases the animation being replaced before installing the new one, which must be
     * non-null because its canDownUpScroll is read at once; the axis goes back to left-right.
     */
    public void switchScrollAnimation(PageScrollAnimation pageScrollAnimation) {
        if (mPageScrollAnimation != null) {
            mPageScrollAnimation.forceEndScroll();
            mPageScrollAnimation.onRelease();
        }
        mPageScrollAnimation = pageScrollAnimation;
        mCanDownUpScroll = mPageScrollAnimation.canDownUpScroll();
        mScrollLeftRight = true;
    }

    /**
     * Must be set before touches arrive: dispatchTouchEvent hit-tests every down against mDockPage
     * with no null check.
     */
    public void setDockPage(DockView dockPage) {
        mDockPage = dockPage;
    }

    /**
     * Start position recorded for pointer id 0 at its last down; canSweep reads the same slot.
     */
    public float getDownStartX() {
        return mStartX[0];
    }

    public float getDownStartY() {
        return mStartY[0];
    }

    // actions: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up
    @Override
    public boolean onInterceptTouchEvent(TMotionEvent event) {
        // Decides whether this layer takes the stream from its children. A primary down off the
        // dock is taken at once if launcher status 1 is set (logged as the page still scrolling).
        // A secondary down during a drag starts a combined scroll, or, if the new finger is on the
        // dock, is still intercepted so the drag keeps its events. Moves and pointer ups are
        // intercepted during any drag and otherwise may become a gesture or scroll; up and cancel
        // end any open drag or scroll without throwing.
        boolean result = false;
        if (event.getAction() == 0
                || event.getAction() == 5) {

            if (event.getAction() == 0) {
                // single
                if (!mClickDownOnDock) {
                    // The layer then scrolls from the very first event; mNeedInitScroll makes
                    // onPageScrollEvent run the init on the first event it receives.
                    if (StatusManager.getInstance().getLauncherStatus(1)) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG",
                                    "############################page is scroll while finger down, so begin scroll");
                        }
                        mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                        startScroll(event);
                        return true;
                    }
                }
            } else if (event.getAction() == 5) {
                // muti
                if (!mClickPointDownOnDock) {
                    // Only drag handlers react here; a scroll handler, gesture handler or none
                    // falls through to the gesture test below.
                    switch (mCurrentEventHandler) {
                        case STATUS_ON_DRAG_ICON:
                            onDragIconAndStartScroll(event);
                            return true;
                        case STATUS_ON_DRAG_PAGE:
                            onDragPageAndstartScroll(event);
                            return true;
                        case STATUS_ON_DRAG_MUTI_ICON:
                            onDragMutiIconAndStartScroll(event);
                            return true;
                    }
                } else if (getStatus(STATUS_ON_DRAG_ICON) || getStatus(STATUS_ON_DRAG_PAGE) || getStatus(STATUS_ON_DRAG_MUTI_ICON)) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG","############################on drag somthing, so intercept touchEvent at point down");
                    }
                    return true;
                }
            }
            // Reached for any down or pointer down not consumed above; if the tracker sees a
            // possible zoom or sweep, the gesture handler takes over and the tracker's gesture
            // mode is switched on.
            if (mTVelocityAndGestureTracker.mightZoom() || mTVelocityAndGestureTracker.mightSweep(event)) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################MightSweep or zoom at down, so intercept touchEvent");
                }
                mCurrentEventHandler = STATUS_ON_GESTURE;
                setStatus(STATUS_ON_GESTURE, true);
                mTVelocityAndGestureTracker.enableGesture();
                result = true;
            }
        } else if (event.getAction() == 2
                || event.getAction() == 6) {
            if (getStatus(STATUS_ON_DRAG_ICON) || getStatus(STATUS_ON_DRAG_PAGE)
                    || getStatus(STATUS_ON_DRAG_MUTI_ICON)) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################on drag somthing, so intercept touchEvent at move");
                }
                result = true;
            } else {
                // With launcher status 32 set, which the log ties to a floating page, moves are
                // left to the children.
                if (StatusManager.getInstance().getLauncherStatus(32)) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG","############################page is on floating, so does not intercept touchEvent");
                    }
                } else {
                    if (mTVelocityAndGestureTracker.mightZoom() || mTVelocityAndGestureTracker.mightSweep(event)) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","############################Might Sweep or zoom at finger move, so intercept touchEvent");
                        }
                        mCurrentEventHandler = STATUS_ON_GESTURE;
                        setStatus(STATUS_ON_GESTURE, true);
                        mTVelocityAndGestureTracker.enableGesture();
                        result = true;
                    } else {
                        // No gesture: intercept only if travel since down is large enough to begin
                        // a page scroll, which canTriggerScroll starts itself.
                        result = canTriggerScroll(event);
                    }
                }
            }
        } else if (event.getAction() == 3
                || event.getAction() == 1) {
            if (getStatus(STATUS_ON_DRAG_ICON)
                    || getStatus(STATUS_ON_DRAG_PAGE) || getStatus(STATUS_ON_DRAG_MUTI_ICON)
                    || getStatus(STATUS_ON_PAGE_SCROLL)) {
                // throwErr is false because ending a drag or scroll on up or cancel is the normal
                // path; the throwing form is for a new down that finds state left over.
                forceEndDragOrScroll(event, false);
            } else {
                if (!StatusManager.getInstance().getLauncherStatus(32)) {
                    // Only a real up, not a cancel, can still turn into a zoom or sweep at the
                    // last moment.
                    if (event.getAction() == 1) {
                        if (mTVelocityAndGestureTracker.mightZoom()
                                || mTVelocityAndGestureTracker.mightSweep(event)) {
                            if (LOG.ENABLE_DEBUG) {
                                log.error("DEBUG","############################Might Sweep or zoom at finger up, so intercept touchEvent");
                            }
                            mCurrentEventHandler = STATUS_ON_GESTURE;
                            setStatus(STATUS_ON_GESTURE, true);
                            mTVelocityAndGestureTracker.enableGesture();
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the pointer at index 0 and its total travel from mStartX and mStartY. The threshold is
     * 1.5 times mTouchSlop, so a slop of 16 gives 24. Where only horizontal scroll is allowed, x
     * travel must also exceed 0.8 of y travel: dx 30, dy 35 passes (30 > 28), dx 30, dy 40 fails
     * (30 < 32). Returns true only when a scroll was started, so a stream that began on the dock
     * is never intercepted here.
     */
    private boolean canTriggerScroll(TMotionEvent event) {
        int id = event.getPointerId(0);
        float x = event.getX();
        float y = event.getY();
        float changeX = Math.abs(x - mStartX[id]);
        float changeY = Math.abs(y - mStartY[id]);
        boolean result = true;

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            result = changeX > mTouchSlop * 1.5f && changeX > changeY * 0.8f;
            if (!mClickDownOnDock && result) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "############################change x > 24 , so intercept touchEvent I");
                }
                mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                startScroll(event);
                return result;
            }
        } else {
            // Single-page with an animation that can scroll vertically: either axis past the
            // threshold starts a scroll, the axis is the one with larger travel (a tie goes
            // vertical), and it is pushed into the animation before startScroll.
            if (canDownUpScroll()) {
                result = changeY > mTouchSlop * 1.5f || changeX > mTouchSlop * 1.5f;
                if (!mClickDownOnDock && result) {
                    if (changeX > changeY)
                        mScrollLeftRight = true;
                    else
                        mScrollLeftRight = false;

                    if (mScrollLeftRight) {
                        getPageScrollAnimation().setScrollLeftAndRight();
                    } else {
                        getPageScrollAnimation().setScrollDownAndUp();
                    }

                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "############################change x > 24 , so intercept touchEvent II");
                    }
                    mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                    startScroll(event);
                    return result;
                }
            } else {
                result = changeX > mTouchSlop * 1.5f && changeX > changeY * 0.8f;
                if (!mClickDownOnDock && result) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "############################change x > 24 , so intercept touchEvent III");
                    }
                    mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                    startScroll(event);
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Bookkeeping runs before children see the event and previous positions are stored after,
     * which is what lets handlers compute per-event moves. The tracker gets each event first, so
     * velocities read in handlers include it. Launcher status 256 stays set from down until up or
     * cancel.
     */
    @Override
    public boolean dispatchTouchEvent(TMotionEvent event) {
        mTVelocityAndGestureTracker.addMovement(event);
        // Tracking pointers count
        if (event.getAction() == 0) {
            StatusManager.getInstance().setLauncherStatus(256, true);
            // A scroll or drag still active at a new down means an earlier stream never finished;
            // it is ended and a RuntimeException thrown. This runs before mCurrentEventHandler is
            // reset because endScroll picks its target from that field.
            forceEndDragOrScroll(event, true); // throw a exception when the state is not correct
            mClickDownOnDock = false;
            mEffectivePointerIdBits = 0;
            mEffectivePointerCount = 0;
            mCurrentEventHandler = -1;
            mStatus = 0;
            // State is reset first, then the new start and dock test are recorded, so a stream
            // starting on the dock has an empty effective set and a count of 0.
            int index = event.getActionIndex();
            int id = event.getPointerId(index);
            mStartX[id] = event.getX(index);
            mStartY[id] = event.getY(index);
            if (mDockPage.isTransformedTouchPointInView(event.getX(index), event.getY(index))) {
                mClickDownOnDock = true;
            } else {
                int idBits = (1 << event.getPointerId(index));
                mEffectivePointerIdBits |= idBits;
                mEffectivePointerCount++;
            }
        } else if (event.getAction() == 5) {
            final int index = event.getActionIndex();
            int id = event.getPointerId(index);
            mStartX[id] = event.getX(index);
            mStartY[id] = event.getY(index);
            // A secondary finger on the dock gets a start position but never joins the effective
            // set, so it cannot drive scroll moves.
            mClickPointDownOnDock = false;
            if (mDockPage.isTransformedTouchPointInView(event.getX(index), event.getY(index))) {
                mClickPointDownOnDock = true;
            } else {
                int idBits = (1 << event.getPointerId(index));
                mEffectivePointerIdBits |= idBits;
                mEffectivePointerCount++;
            }
        } else if (event.getAction() == 6) {
            final int pointIndex = event.getActionIndex();
            int idBits = (1 << event.getPointerId(pointIndex));
            // Only tracked ids are removed, so lifting a dock finger leaves the count alone;
            // handlers run after this and already see the lowered count.
            if ((mEffectivePointerIdBits & idBits) != 0) {
                mEffectivePointerIdBits &= ~idBits;
                mEffectivePointerCount--;
            }
        }

        // Handle Sweep
        canSweep(event);

        // canSweep ran above, before children get the up, so if it reset mCurrentEventHandler, any
        // onTouchEvent call for this up finds no handler.
        boolean result = super.dispatchTouchEvent(event);

        // Stores every pointer's position by id, tracked or not, as the base for the next event's
        // moves.
        int pointCount = event.getPointerCount();
        for (int i = 0; i < pointCount; i++) {
            int pointId = event.getPointerId(i);
            mPreX[pointId] = event.getX(i);
            mPreY[pointId] = event.getY(i);
        }
        if (event.getAction() == 1 ||
                event.getAction() == 3) {
            StatusManager.getInstance().setLauncherStatus(256, false);
        }
        return result;
    }

    /**
     * Takes a sweep over from a page scroll only on the final up, when the tracker accepts it,
     * when pointer id 0's changeY (start y minus y) exceeds its horizontal travel, and when the
     * rounded start and live indices match. Start 2.0 and live 2.3 both round to 2 and qualify;
     * live 2.6 rounds to 3 and does not. The scroll then ends back on the current page and the
     * sweep fires when that animation completes.
     */
    private void canSweep(TMotionEvent event) {
        if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL
                && event.getAction() == 1
                && mTVelocityAndGestureTracker.canSweep(event)) {
            float x = event.getX();
            float y = event.getY();
            float changeY = mStartY[0] - y;
            float changeX = Math.abs(x - mStartX[0]);
            int startScrollIndex = Math.round(mPageStartScrollIndex);
            int endScrollIndex = Math.round(getPageScrollIndex());
            // changeY is signed, so only travel toward smaller y can beat the never-negative
            // changeX.
            if (changeY > changeX && (startScrollIndex == endScrollIndex)) {
                endScroll(true, 0, new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","############################ onSweep II ");
                        }
                        mTVelocityAndGestureTracker.sweep();
                    }
                });
                // Cleared after endScroll, which still needs the old handler to reach the same
                // target startScroll used; with -1 the up is not routed to onPageScrollEvent.
                mCurrentEventHandler = -1;
            }
        }
    }

    /**
     * Ends whatever scroll or drags are still marked, in the order scroll, icon, page, multi-icon.
     * With throwErr true it throws right after ending the first one found, so later ones stay
     * marked; called with false, it ends them all.
     */
    private void forceEndDragOrScroll(TMotionEvent event, boolean throwErr) {

        // end scroll if need
        if (onPageScroll()) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","#########endScrollPage while intercept touchEvent failed, isError = " + throwErr);
            }
            endScroll(true, 0);
            if (throwErr) {
                throw new RuntimeException("###status error ");
            }
        }

        // end dragIcon if need
        if (onDragIcon()) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","#########endDragIcon while intercept touchEvent failed, isError = " + throwErr);
            }
            endDragIcon(event.getX(), event.getY());
            if (throwErr) {
                throw new RuntimeException("### status error ");
            }

        }

        // end dragPage if need
        if (onDragPage()) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","##########endDragPage while intercept touchEvent failed, isError = " + throwErr);
            }
            endDragPage();
            if (throwErr) {
                throw new RuntimeException("### status error ");
            }
        }

        // end dragMutiIcon if need
        if (onDragMutiIcon()) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","##########endDragMutiIcon while intercept touchEvent failed, isError = " + throwErr);
            }
            endDragMutiIcon();
            if (throwErr) {
                throw new RuntimeException("### status error ");
            }
        }

    }

    /**
     * Always consumes the event; with no handler (-1) it is swallowed without action.
     */
    @Override
    public boolean onTouchEvent(TMotionEvent event) {
        switch (mCurrentEventHandler) {
            case STATUS_ON_PAGE_SCROLL:
                onPageScrollEvent(event);
                break;
            case STATUS_ON_DRAG_ICON:
                onDragIconEvent(event);
                break;
            case STATUS_ON_DRAG_PAGE:
                onDragPageEvent(event);
                break;
            case STATUS_ON_DRAG_MUTI_ICON:
                onDragMutiIconEvent(event);
                break;
            case STATUS_ON_GESTURE:
                onGesture(event);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean onPageScroll() {
        return getStatus(STATUS_ON_PAGE_SCROLL);
    }

    private boolean onDragIcon() {
        return getStatus(STATUS_ON_DRAG_ICON);
    }

    private boolean onDragMutiIcon() {
        return getStatus(STATUS_ON_DRAG_MUTI_ICON);
    }

    private boolean onDragPage() {
        return getStatus(STATUS_ON_DRAG_PAGE);
    }

    /**
     * Merges this event's x moves of tracked pointers into one scroll move: if all are negative
     * the most negative wins, if all are positive the largest wins, and mixed signs add the two
     * extremes. Moves 5 and 8 give 8, -5 and -8 give -8, -3 and 7 give 4. The max starts at
     * Float.MIN_NORMAL, a tiny positive value, so a lone move of -4 falls in the mixed case and
     * gives about -4, and with no tracked pointer the result is MIN_NORMAL, in effect zero.
     */
    private float caculateMaxOrMinMoveX(TMotionEvent event) {
        float maxChangeX = Float.MIN_NORMAL;
        float minChangeX = Float.MAX_VALUE;
        int pointCount = event.getPointerCount();

        for (int i = 0; i < pointCount; i++) {
            int pointId = event.getPointerId(i);
            int idBits = 1 << pointId;
            if ((mEffectivePointerIdBits & idBits) == 0) { // skip pointers that are not tracked
                continue;
            }
            float x = event.getX(i);

            float changeX = x - mPreX[pointId];

            if (maxChangeX < changeX) {
                maxChangeX = changeX;
            }
            if (minChangeX > changeX) {
                minChangeX = changeX;
            }
        }

        // all moving forward keeps the largest move
        if (maxChangeX < 0 && minChangeX < 0) {
            maxChangeX = minChangeX;
        } else if (!(maxChangeX > 0 && minChangeX > 0)) {
            maxChangeX = maxChangeX + minChangeX;
        }
        return maxChangeX;
    }

    /**
     * Same merge as the x version, applied to y moves for vertical single-page scrolls.
     */
    private float caculateMaxOrMinMoveY(TMotionEvent event) {
        float maxChangeY = Float.MIN_NORMAL;
        float minChangeY = Float.MAX_VALUE;
        int pointCount = event.getPointerCount();

        for (int i = 0; i < pointCount; i++) {
            int pointId = event.getPointerId(i);
            int idBits = 1 << pointId;
            if ((mEffectivePointerIdBits & idBits) == 0) { // skip pointers that are not tracked
                continue;
            }
            float y = event.getY(i);
            float changeY = y - mPreY[pointId];

            if (maxChangeY < changeY) {
                maxChangeY = changeY;
            }
            if (minChangeY > changeY) {
                minChangeY = changeY;
            }
        }

        // all moving forward keeps the largest move
        if (maxChangeY < 0 && minChangeY < 0) {
            maxChangeY = minChangeY;
        } else if (!(maxChangeY > 0 && minChangeY > 0)) {
            maxChangeY = maxChangeY + minChangeY;
        }
        return maxChangeY;
    }

    /********************** Scroll *********************/

    public boolean onPageScrollEvent(TMotionEvent event) {

        // Drives a page scroll that owns the stream. A secondary down needs no work here because
        // the new finger joins the move math on the next move.
        if (event.getAction() == 0) {
            if (mNeedInitScroll) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "############################begin scroll page at onPageScrollEvent():ACTION_DOWN");
                }
                initScroll();
                mNeedInitScroll = false;
            }
        } 
        else if (event.getAction() == 5) {
        }
        else if(event.getAction() == 2
                || event.getAction() == 6) {
            if (mNeedInitScroll) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG","############################begin scroll page at onPageScrollEvent():ACTION_MOVE");
                }
                initScroll();
                mNeedInitScroll = false;
            }

            // The axis follows mScrollLeftRight in single-page mode; multi-page scrolls are always
            // horizontal.
            if (onPageScroll()) {
                float changeE = 0;
                if (mScrollLeftRight || Constants.sPageMode == Constants.MULTI_PAGE_MODE) { // is left-right scroll
                    changeE = caculateMaxOrMinMoveX(event);
                } else {
                    changeE = caculateMaxOrMinMoveY(event);
                }
                updateScroll(changeE);

                // The lifted pointer's bit was already cleared in dispatchTouchEvent, so its last
                // move is not counted. When the last tracked finger lifts while only dock fingers
                // remain, the scroll flings with that finger's own velocity instead of waiting for
                // the final up.
                if (event.getAction() == 6 && mEffectivePointerCount == 0) {
                    final int pointIndex = event.getActionIndex();
                    int id = event.getPointerId(pointIndex);

                    float yVelocity, xVelocity;
                    if (mScrollLeftRight || Constants.sPageMode == Constants.MULTI_PAGE_MODE) { // is left-right scroll
                        xVelocity = mTVelocityAndGestureTracker.getXVelocity(id);
                        endScroll(false, xVelocity);
                    } else {
                        yVelocity = mTVelocityAndGestureTracker.getYVelocity(id);
                        endScroll(false, yVelocity);
                    }
                }
            }
        } 
        else if(event.getAction() == 1) {
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG","############################end scroll page at onPageScrollEvent():ACTION_UP");
                }

                // The final up flings with the tracker's velocity for the stream on the active
                // axis.
                if (mScrollLeftRight || Constants.sPageMode == Constants.MULTI_PAGE_MODE) { // is left-right scroll
                    endScroll(false, mTVelocityAndGestureTracker.getXVelocity());
                } else {
                    endScroll(false, mTVelocityAndGestureTracker.getYVelocity());
                }
            }
        } 
        else if(event.getAction() == 3){
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG","############################end scroll page at onPageScrollEvent():ACTION_CANCEL");
                }
                // A cancel always snaps back to the current page with no velocity, on either axis.
                if (mScrollLeftRight || Constants.sPageMode == Constants.MULTI_PAGE_MODE) { // is left-right scroll
                    endScroll(true, 0);
                } else {
                    endScroll(true, 0);
                }
            }
        }
        return true;
    }

    /**
     * The live index comes from the same object startScroll used, which depends on
     * mCurrentEventHandler and the page mode at call time.
     */
    private float getPageScrollIndex() {
        if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL
                && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            return getPageScrollAnimation().getScrollIndex();
        }
        return mScrollPageView.getScrollIndex();
    }

    /**
     * Sets the status and the lazy-init flag, then starts the scroll on the PageScrollAnimation
     * only for a plain page scroll in single-page mode; scrolls started during a drag, and all
     * multi-page scrolls, go through the PageView. The start index is kept for canSweep.
     */
    private float startScroll(TMotionEvent event) {
        setStatus(STATUS_ON_PAGE_SCROLL, true);
        mNeedInitScroll = true;

        if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL
                && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            mPageStartScrollIndex = getPageScrollAnimation().startScroll();
        } else {
            mPageStartScrollIndex = mScrollPageView.startScroll();
        }
        return mPageStartScrollIndex;
    }

    private void initScroll() {
        if (onPageScroll()) {

        }
    }

    /**
     * Ignored once the scroll status is cleared, so moves arriving after endScroll do not move the
     * page.
     */
    private void updateScroll(float changeE) {
        if (onPageScroll()) {
            if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL
                    && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                getPageScrollAnimation().updateScroll(changeE);
            } else {
                mScrollPageView.updateScroll(changeE);
            }
        }
    }

    /**
     * Clears the status before ending, so a second call, such as from forceEndDragOrScroll after a
     * handler already ended the scroll, returns 0 and does nothing. backToCurrent asks the target
     * to settle on the current page, initVelocity feeds a fling, and the listener, which may be
     * null, is passed on to the target's endScroll.
     */
    private float endScroll(boolean backToCurrent, float initVelocity, Animation.AnimationListener al) {
        if (onPageScroll()) {
            setStatus(STATUS_ON_PAGE_SCROLL, false);
            if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL
                    && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                mPageEndScrollIndex = getPageScrollAnimation().endScroll(backToCurrent, initVelocity,
                        0.3f, al);
            } else {
                mPageEndScrollIndex = mScrollPageView.endScroll(backToCurrent, initVelocity, 0.3f, al);
            }
            return mPageEndScrollIndex;
        }
        else {
            return 0;
        }
    }

    private float endScroll(boolean backToCurrent, float initVelocity) {
        return endScroll(backToCurrent, initVelocity, null);
    }

    /*********************** Drag Icon *****************************/
    private float caculateMaxOrMinMoveX(TMotionEvent event, boolean isDragIcon) {
        // Used while a drag shares the stream with a scroll: with isDragIcon true the pointer at
        // index 0, whose move the drag reads, is skipped so only the other tracked fingers move
        // the page. Index 0 moving 20 and index 1 moving -10 gives about -10, not 10. Callers pass
        // the drag's status, so once the drag ends every tracked finger counts.
        float maxChangeX = Float.MIN_NORMAL;
        float minChangeX = Float.MAX_VALUE;
        int pointCount = event.getPointerCount();
        for (int i = 0; i < pointCount; i++) {
            float changeX = 0;
            int pointId = event.getPointerId(i);
            int idBits = 1 << pointId;
            if ((mEffectivePointerIdBits & idBits) == 0) { // skip pointers that are not tracked
                continue;
            }
            float x = event.getX(i);
            if (!isDragIcon || i != 0) {
                changeX = x - mPreX[pointId];

                if (maxChangeX < changeX) {
                    maxChangeX = changeX;
                }
                if (minChangeX > changeX) {
                    minChangeX = changeX;
                }
            }
        }

        // all moving forward keeps the largest move
        if (maxChangeX < 0 && minChangeX < 0) {
            maxChangeX = minChangeX;
        } else if (!(maxChangeX > 0 && minChangeX > 0)) {
            maxChangeX = maxChangeX + minChangeX;
        }
        return maxChangeX;
    }

    /**
     * Second-finger entry for an icon drag, from onInterceptTouchEvent and onDragIconEvent. It
     * runs any pending drag init with the index-0 pointer as the drag finger, then starts a scroll
     * unless one runs, the drag has ended, or launcher status 32 or 16 is set. A cell still under
     * a Page is moved under the page view before scrolling, and queued page animations are
     * dropped.
     */
    private void onDragIconAndStartScroll(TMotionEvent event) {
        if (mNeedInitDragIcon) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG" ,"############################begin drag icon at onDragIconEvent():ACTION_POINTER_DOWN");
            }
            mDragIconPointID = event.getPointerId(0);
            initDragIcon();
            mNeedInitDragIcon = false;
        }
        if (!onPageScroll() && onDragIcon()
                && (!StatusManager.getInstance().getLauncherStatus(32)
                        && !StatusManager.getInstance().getLauncherStatus(16))) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","############################begin scroll page at onDragIconEvent():ACTION_POINTER_DOWN");
            }
            if (mDragCell.getParent() instanceof Page) {
                mDragCell.forceFinishCellLongPressAnimation();
                mDragCell.changeAncestor(mScrollPageView);
            }
            MainView.getInstance().getPageView().getAnimationController().clearAllAnimationEventInQueue();
            startScroll(event);
        }
    }

    /**
     * Drives an icon drag: the drag follows the pointer at index 0 and any scroll follows the
     * other tracked fingers.
     */
    public boolean onDragIconEvent(TMotionEvent event) {
        if (event.getAction() == 0) {
            if (mNeedInitDragIcon) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################begin drag icon at onDragIconEvent():ACTION_DOWN");
                }
                mDragIconPointID = event.getPointerId(0);
                initDragIcon();
                mNeedInitDragIcon = false;
            }
        } else if (event.getAction() == 5) {
            final int pointIndex = event.getActionIndex();
            int pointId = event.getPointerId(pointIndex);
            int idBits = 1 << pointId;
            // Only a finger not on the dock can start the combined scroll.
            if ((mEffectivePointerIdBits & idBits) != 0) {
                onDragIconAndStartScroll(event);
            }
        } else if (event.getAction() == 2
                || event.getAction() == 6) {
            if (mNeedInitDragIcon) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################begin drag icon at onDragIconEvent():ACTION_MOVE");
                }
                mDragIconPointID = event.getPointerId(0);
                initDragIcon();
                mNeedInitDragIcon = false;
            }
            if (onDragIcon()) {
                int index = 0;
                int id = event.getPointerId(index);
                float changeX = event.getX() - mPreX[id];
                float changeY = event.getY() - mPreY[id];
                // The drag gets index 0's move since the last event plus its current position.
                updateDragIcon(changeX, changeY, event.getX(), event.getY());
            }
            if (onPageScroll()) {
                float changeE = caculateMaxOrMinMoveX(event, onDragIcon());
                updateScroll(changeE);
            }
            // Lifting the drag finger snaps any scroll back and drops the icon where that finger
            // was. Lifting another finger while both still run ends the scroll with that finger's
            // velocity when it was one of two pointers, or when only one tracked finger remains.
            if (event.getAction() == 6) {
                final int pointIndex = event.getActionIndex();
                if (event.getPointerId(pointIndex) == mDragIconPointID) {
                    if (onDragIcon()) {
                        if (onPageScroll()) {
                            if (LOG.ENABLE_DEBUG) {
                                log.error("DEBUG","############################end scroll page at onDragIconEvent():ACTION_POINTER_UP A");
                            }
                            endScroll(true, 0);
                        }
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","############################end drag icon at onDragIconEvent():ACTION_POINTER_UP");
                        }
                        endDragIcon(event.getX(pointIndex), event.getY(pointIndex));
                    }
                }

                if (onPageScroll() && onDragIcon()) {
                    if (event.getPointerCount() == 2
                            || mEffectivePointerCount == 1) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","############################end scroll page at onDragIconEvent():ACTION_POINTER_UP B");
                        }

                        int pointId = event.getPointerId(event.getActionIndex());
                        float xVelocity = mTVelocityAndGestureTracker.getXVelocity(pointId);
                        endScroll(false, xVelocity);
                    }
                }
            }
        } else if (event.getAction() == 1) {
            // Up ends the drag first, snapping any scroll back to the current page; the later
            // check can then only find a scroll that outlived the drag, which flings with the
            // stream velocity.
            if (onDragIcon()) {
                if (onPageScroll()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG","############################end scroll page at onDragIconEvent():ACTION_UP A");
                    }
                    endScroll(true, 0);
                }
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################end drag icon at onDragIconEvent():ACTION_UP");
                }
                endDragIcon(event.getX(), event.getY());
            }

            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################end scroll page at onDragIconEvent():ACTION_UP B");
                }
                float xVelocity = mTVelocityAndGestureTracker.getXVelocity();
                endScroll(false, xVelocity);
            }
        } else if (event.getAction() == 3) {
            // Cancel ends both the drag and any scroll with no velocity.
            if (onDragIcon()) {
                if (onPageScroll()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG","############################end scroll page at onDragIconEvent():ACTION_CANCEL A");
                    }
                    endScroll(true, 0);
                }
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################end drag icon at onDragIconEvent():ACTION_CANCEL");
                }
                endDragIcon(event.getX(), event.getY());
            }
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","############################end scroll page at onDragIconEvent():ACTION_CANCEL B");
                }

                endScroll(true, 0);
            }
        }
        return true;
    }

    /**
     * Called when a long press picks up a cell. It notes the dock top, sets the cell's last
     * convert progress to 1 when its parent is the dock and 0 otherwise, marks it selected on the
     * page view or dock, and hands the start to the page or dock cell-status object. Whether the
     * page view has a selected cell picks that object here and in init, update and end. Only when
     * that start succeeds does this layer take the stream as an icon drag.
     */
    public boolean startDragIcon(Cell cell) {

        if (cell.getItemInfo() != null) {
            if(LOG.ENABLE_DEBUG){
                log.error("DEBUG","############long press and startDragIcon =" + cell.getItemInfo().packageName+ "; cell = " + cell);
            }
            if(cell.getItemInfo().packageName == null){
                ItemInfo item = cell.getItemInfo();
                log.error("Oooops, startDragIcon lose packageName! " + item.toSimpleInfo());
            }
        }

        BoundingRect dockWorldBoundingRect = (BoundingRect) MainView.getInstance().getDockView().getWorldBoundingVolume();
        mDockTop = dockWorldBoundingRect.getMaxPoint().getY();

        mDragCell = cell;
        if(mDragCell.getParent() instanceof DockView){
            mDragCell.setLastConvertProgress(1);
        }
        else{
            mDragCell.setLastConvertProgress(0);
        }
        mCellStatusForPage = null;
        mCellStatusForDock = null;

        boolean result = false;
        if(cell.isCellOnPage()){
            mScrollPageView.setSelectedCell(mDragCell);
        }else{
            mDockPage.setSelectedCell(mDragCell);
            requestDisallowInterceptTouchEvent(false);
        }

        mCellStatusForPage = cell.getCellPageStatus();
        mCellStatusForDock = cell.getCellDockStatus();

        if (mScrollPageView.getSelectedCell() != null) {
            result = mCellStatusForPage.startDragIcon(mDragCell);
        } else {
            result = mCellStatusForDock.startDragIcon(mDragCell);
        }

        if (result) {
            mNeedInitDragIcon = true;
            mCurrentEventHandler = STATUS_ON_DRAG_ICON;
            setStatus(STATUS_ON_DRAG_ICON, true);
        }
        return result;
    }

    /**
     * Forces the cell's long-press animation to finish before the chosen cell-status object runs
     * its drag init.
     */
    private void initDragIcon() {
        if (onDragIcon()) {
            mDragCell.forceFinishCellLongPressAnimation();
            if (mScrollPageView.getSelectedCell() != null) {
                mCellStatusForPage.initDragIcon();
            } else {
                mCellStatusForDock.initDragIcon();
            }
        }
    }

    /**
     * Maps a world y to a blend from 1 to 0 around y = mDockTop - 85, where yOnDock is 0: inside
     * the open band of plus or minus 150 it falls linearly as 0.5 - yOnDock / 300, at or above 150
     * it is 0, at or below -150 it is 1. y = mDockTop - 85 gives 0.5, y = mDockTop - 10 gives
     * yOnDock 75 and 0.25, y = mDockTop + 65 gives 0.
     */
    public float getConvertProgress(float y)
    {
        float yOnDock = y - mDockTop + 85.0f;
        float progress = 1.0f;
        if(yOnDock < CELL_CONVERT_SPAN * 0.5f && yOnDock > -CELL_CONVERT_SPAN * 0.5f)
        {
            progress = 0.5f - (yOnDock /CELL_CONVERT_SPAN);
        }
        else if(yOnDock >= CELL_CONVERT_SPAN * 0.5f)
        {
            progress = 0;
        }
        return progress;
    }

    /**
     * Runs for each move of an icon drag: sets the cell's convert blend from its world y, resolves
     * collisions in one of three modes (float page open, page scrolling, still), then forwards the
     * move to the chosen cell-status object. The float-page exit path returns early and skips that
     * forward for this event.
     */
    public void updateDragIcon(float changeX, float changeY, float x, float y) {
        if (onDragIcon()) {
            Vector3f pos = new Vector3f();
            mDragCell.getWorldTranslate(pos);
            float yOnDock = pos.getY();
            float progress = getConvertProgress(yOnDock);
            CellConvertAnimation.setConvertProgress(mDragCell, progress);

            // Float page open (status 32) with status 16 clear: collisions are checked against the
            // current float page.
            if(StatusManager.getInstance().getLauncherStatus(32)
                    && ! StatusManager.getInstance().getLauncherStatus(16)) {
                Vector3f nodeLoc = new Vector3f();
                mDragCell.getWorldTranslate(nodeLoc);
                BoundingVolume volume = MainView.getInstance().getFloatPageNode().getCurrentFloatPage().getWorldBoundingVolume();
                // Leaving the float page's bounds finishes its animations, moves the cell out,
                // undoes the float page's scale on x and y by dividing by its target scale (1.2 /
                // 1.2 gives 1.0) while z stays as is, and resets the float page.
                if (!volume.isPointInBoundingVolume(nodeLoc)) {
                    MainView.getInstance().getPageView().getAnimationController().clearAllAnimationEventInQueue();
                    MainView.getInstance().getPageView().getAnimationController().allAnimationForceFinish();
                    MainView.getInstance().getPageView().getAnimationController().cellExitFromFloatPage(mDragCell);
                    mDragCell.setRenderBgToRenderTarget(false);
                    mDragCell.hideLongPressAppName(null, 0.1f);
                    Vector3f oriScale = mDragCell.getScale();
                    Vector3f targetScale = MainView.getInstance().getFloatPageNode().getTargetScale();
                    mDragCell.setScale(oriScale.x / targetScale.x, oriScale.y / targetScale.y, oriScale.z);
                    mDragCell.updateGeometricState();
                    MainView.getInstance().getFloatPageNode().resetPage();
                    return;
                }

                MainView.getInstance().getFloatPageNode().getCurrentFloatPage().collideWith(mDragCell);

            } else if (onPageScroll()) {
                if (mScrollPageView.getSelectedCell() != null) {
                    if (mDragCell.isPageCellEnableCollided()) {
                        int result  = mDockPage.collideWith(mDragCell);
                        if(result == 0 && mDragCell.isCellOnPage()) {
                            mScrollPageView.getAnimationController().clearAllAnimationEventInQueue();
                            mDragCell.convertToPageCell(false);
                        }
                    }
                } else {
                    // A dock-selected cell that hits the page view turns into a page cell;
                    // otherwise it keeps colliding with the dock.
                    if (mScrollPageView.isCollidedWith(mDragCell)) {
                        mDragCell.convertToPageCell(true);
                    } else {
                        if (mDockPage.isCollidedWith(mDragCell)) {
                            mDockPage.collideWith(mDragCell);
                        }
                    }
                }
            } else {

                // Not scrolling: same as above, except a page cell also collides with the page
                // before the dock.
                if (mScrollPageView.getSelectedCell() != null) {
                    if (mDragCell.isPageCellEnableCollided()) {
                        mScrollPageView.collideWith(mDragCell);
                        int result  = mDockPage.collideWith(mDragCell);

                        if(result == 0 && mDragCell.isCellOnPage()) {
                            mScrollPageView.getAnimationController().clearAllAnimationEventInQueue();
                            mDragCell.convertToPageCell(false);
                        }
                    }
                } else {
                    if (mScrollPageView.isCollidedWith(mDragCell)) {
                        mDragCell.convertToPageCell(true);
                    } else {
                        if (mDockPage.isCollidedWith(mDragCell)) {
                            mDockPage.collideWith(mDragCell);
                        }
                    }
                }
            }

            // The same selected-cell test as in startDragIcon picks which status object gets the
            // move.
            if (mScrollPageView.getSelectedCell() != null) {
                mCellStatusForPage.updateDragIcon(changeX, changeY, x, y);
            } else {
                mCellStatusForDock.updateDragIcon(changeX, changeY, x, y);
            }
        }
    }

    /**
     * Clears the drag status first, so a repeat call does nothing; then, for a page-selected drag,
     * resolves the trash at the drop point before the cell-status object finishes the drop. Inside
     * the trash the cell is converted, removed from the dock, its dock status moved to the point
     * and the trash entered, and it becomes the waiting uninstall cell if none is set; elsewhere
     * the trash is exited and the waiting cell cleared.
     */
    private void endDragIcon(float x, float y) {
        if (onDragIcon()) {
            setStatus(STATUS_ON_DRAG_ICON, false);
            if (mScrollPageView.getSelectedCell() != null) {
                // 进入trashview
                DockView dockView = MainView.getInstance().getDockView();
                TrashView trashView = dockView.getTrashView();
                if (null != trashView) {
                    if (trashView.isTransformedTouchPointInView(x, y)) {
                        // 进入trash并且触发删除ui
                        mDragCell.convertToPageCell(false);
                        dockView.removeDockCell(mDragCell);
                        mDragCell.getCellDockStatus().moveOnDock(x, y);
                        CollisionData collisionData = new CollisionData(mDragCell, trashView);
                        trashView.enterTrash(collisionData);
                        if (trashView.getWaitingUninstallAppInfo() == null) {
                            // 关联待删除的icon
                            if (LOG.ENABLE_DEBUG) {
                                log.info("DEBUG", "setWaitingUninstallCell ... ");
                            }
                            if (trashView.getWaitingUninstallAppInfo() == null) {
                                trashView.setWaitingUninstallCell(mDragCell);
                            } else if (! trashView.getWaitingUninstallAppInfo().equals(mDragCell)) {
                                trashView.setWaitingUninstallCell(mDragCell);
                            }
                        }
                    } else {
                        // 退出trash
                        CollisionData collisionData = new CollisionData(mDragCell, trashView);
                        trashView.exitTrash(collisionData);
                        trashView.setWaitingUninstallCell(null);
                    }
                }
            }
            // The page status object gets the drop point; the dock one ends without it.
            if (mScrollPageView.getSelectedCell() != null) {
                mCellStatusForPage.endDragIcon(x, y);
            } else {
                mCellStatusForDock.endDragIcon();
            }
        }
    }

    /*********************** Drag Page ****************************/

    private void onDragPageAndstartScroll(TMotionEvent event) {
        // Second-finger entry for a page drag: runs any pending init with the index-0 pointer as
        // the drag finger, then starts a scroll if none runs. Unlike the icon case it checks
        // neither that the drag is still active nor the float page status.
        if (mNeedInitDragPage) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################begin drag page onDragPageEvent():ACTION_POINTER_DOWN");
            }
            mDragIconPointID = event.getPointerId(0);
            initDragPage();
            mNeedInitDragPage = false;
        }
        if (!onPageScroll()) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","############################begin scroll page at onDragPageEvent():ACTION_POINTER_DOWN");
            }
            startScroll(event);
        }
    }

    /**
     * Same shape as onDragIconEvent for a dragged page: index 0 moves the page, other tracked
     * fingers scroll. Up and cancel always call endDragPage, which does nothing once the drag
     * ended; up flings any scroll with the stream velocity, while cancel ends it back on the
     * current page yet still passes that velocity.
     */
    public boolean onDragPageEvent(TMotionEvent event) {
        if (event.getAction() == 0) {
            if (mNeedInitDragPage) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################begin drag page onDragPageEvent():ACTION_DOWN");
                }
                mDragIconPointID = event.getPointerId(0);
                initDragPage();
                mNeedInitDragPage = false;
            }
        } else if (event.getAction() == 5) {
            final int pointIndex = event.getActionIndex();
            int pointId = event.getPointerId(pointIndex);
            int mask = 1 << pointId;
            if ((mEffectivePointerIdBits & mask) != 0) {
                onDragPageAndstartScroll(event);
            }
        } else if (event.getAction() == 2
                || event.getAction() == 6) {
            if (mNeedInitDragPage) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################begin drag page onDragPageEvent():ACTION_MOVE");
                }
                mDragIconPointID = event.getPointerId(0);
                initDragPage();
                mNeedInitDragPage = false;
            }
            if (onDragPage()) {

                int index = 0;
                int id = event.getPointerId(index);
                float changeX = event.getX() - mPreX[id];
                float changeY = event.getY() - mPreY[id];
                updateDragPage(changeX, changeY, event.getX(), event.getY());
            }
            if (onPageScroll()) {
                float changeE = caculateMaxOrMinMoveX(event, onDragPage());
                updateScroll(changeE);
            }
            // Lifting the drag finger ends only the page drag; since the drag bit is then gone,
            // the block below leaves a running scroll alone and it continues with the remaining
            // fingers.
            if (event.getAction() == 6) {
                if (event.getPointerId(event.getActionIndex()) == mDragIconPointID) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG","###########################end drag page onDragPageEvent():ACTION_POINTER_UP");
                    }
                    endDragPage();
                }
                if (onPageScroll() && onDragPage()) {
                    if (event.getPointerCount() == 2
                            || mEffectivePointerCount == 1) {
                        int pointId = event.getPointerId(event.getActionIndex());
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","###########################end scroll page onDragPageEvent():ACTION_POINTER_UP");
                        }
                        endScroll(false, mTVelocityAndGestureTracker.getXVelocity(pointId));
                    }
                }
            }
        } else if (event.getAction() == 1) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################end drag page onDragPageEvent():ACTION_POINTER_UP");
            }
            endDragPage();
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################end scroll page onDragPageEvent():ACTION_UP");
                }
                endScroll(false, mTVelocityAndGestureTracker.getXVelocity());
            }
        } else if (event.getAction() == 3) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################end drag page onDragPageEvent():ACTION_CANCEL");
            }
            endDragPage();
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################end scroll page onDragPageEvent():ACTION_CANCEL");
                }
                endScroll(true, mTVelocityAndGestureTracker.getXVelocity());
            }
        }
        return true;
    }

    /**
     * Uses the page view's switch-page node as the drag target, starts the drag there at the
     * touch-down point and claims the stream; it always returns true.
     */
    public boolean startDragPage(Page page, float touchDownX, float touchDownY) {

        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG","############################long press and startDragPage page index ="
                    + mScrollPageView.getPageIndex(page));
        }
        mDragPageNode = mScrollPageView.mSwitchPageNode;
        mDragPage = page;
        mNeedInitDragPage = true;
        mDragPageNode.startDragPage(mDragPage, touchDownX, touchDownY);
        mCurrentEventHandler = STATUS_ON_DRAG_PAGE;
        setStatus(STATUS_ON_DRAG_PAGE, true);
        return true;
    }

    private void initDragPage() {
        if (onDragPage()) {
            mDragPageNode.forceFinishPageLongPressAnimation();
            mDragPageNode.initDragPage();
        }
    }

    private void updateDragPage(float changeX, float changeY, float x, float y) {
        if (onDragPage()) {
            mDragPageNode.updateDragPage(changeX, changeY, x, y);
        }
    }

    /**
     * Clears the bit before telling the node, so repeated calls from up, cancel and
     * forceEndDragOrScroll end the node's drag once.
     */
    private void endDragPage() {
        if (onDragPage()) {
            setStatus(STATUS_ON_DRAG_PAGE, false);
            mDragPageNode.endDragPage();
        }
    }

    /******************** Drag Muti Icon **************/
    private void onDragMutiIconAndStartScroll(TMotionEvent event) {
        // Second-finger entry for a multi-icon drag, same as for a page drag; onDragMutiIconEvent
        // calls it on every pointer down without checking that the new finger is tracked.
        if (mNeedInitMutiDragIcon) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################begin drag muti icon onDragMutiIconEvent():ACTION_POINTER_DOWN");
            }
            mDragIconPointID = event.getPointerId(0);
            initDragMutiIcon();
            mNeedInitMutiDragIcon = false;
        }
        if (!onPageScroll()) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################begin scroll page onDragMutiIconEvent():ACTION_POINTER_DOWN");
            }
            startScroll(event);
        }
    }

    /**
     * Same shape as onDragPageEvent for the multi-select group, except that lifting the drag
     * finger snaps a running scroll back before ending the drag, and on up the scroll is flung
     * before the drag ends.
     */
    public boolean onDragMutiIconEvent(TMotionEvent event) {
        if (event.getAction() == 0) {
            if (mNeedInitMutiDragIcon) {
                mDragIconPointID = event.getPointerId(0);
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################begin drag muti icon onDragMutiIconEvent():ACTION_DOWN");
                }
                initDragMutiIcon();
                mNeedInitMutiDragIcon = false;
            }
        } else if (event.getAction() == 5) {
            onDragMutiIconAndStartScroll(event);
        } else if (event.getAction() == 2
                || event.getAction() == 6) {
            if (mNeedInitMutiDragIcon) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################begin drag muti icon onDragMutiIconEvent():ACTION_MOVE");
                }
                mDragIconPointID = event.getPointerId(0);
                initDragMutiIcon();
                mNeedInitMutiDragIcon = false;
            }
            if (onDragMutiIcon()) {
                int index = 0;
                int id = event.getPointerId(index);
                float changeX = event.getX() - mPreX[id];
                float changeY = event.getY() - mPreY[id];
                updateMutiDragIcon(changeX, changeY, event.getX(), event.getY());
            }

            if (onPageScroll()) {
                float changeE = caculateMaxOrMinMoveX(event, onDragMutiIcon());
                updateScroll(changeE);
            }
            if (event.getAction() == 6) {
                if (event.getPointerId(event.getActionIndex()) == mDragIconPointID) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG","###########################end drag muti icon onDragMutiIconEvent():ACTION_POINTER_UP");
                    }
                    if (onPageScroll()) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","###########################end scroll page onDragMutiIconEvent():ACTION_POINTER_UP");
                        }
                        endScroll(true, 0);
                    }
                    endDragMutiIcon();
                }
                if (onPageScroll() && onDragMutiIcon()) {
                    if (event.getPointerCount() == 2
                            || mEffectivePointerCount == 1) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG","###########################end scroll page onDragMutiIconEvent():ACTION_POINTER_UP");
                        }
                        int pointId = event.getPointerId(event.getActionIndex());
                        endScroll(false, mTVelocityAndGestureTracker.getXVelocity(pointId));
                    }
                }
            }
        } else if (event.getAction() == 1) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################end drag muti icon onDragMutiIconEvent():ACTION_UP");
            }
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################end scroll page onDragMutiIconEvent():ACTION_UP");
                }
                endScroll(false, mTVelocityAndGestureTracker.getXVelocity());
            }
            endDragMutiIcon();
        } else if (event.getAction() == 3) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","###########################end drag muti icon onDragMutiIconEvent():ACTION_CANCEL");
            }
            if (onPageScroll()) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG","###########################end scroll page onDragMutiIconEvent():ACTION_CANCEL");
                }
                endScroll(true, mTVelocityAndGestureTracker.getXVelocity());
            }
            endDragMutiIcon();
        }
        return true;
    }

    /**
     * The drag target is the page view's multi-select node, started from the given cell; always
     * claims the stream and returns true.
     */
    public boolean startDragMutiIcon(Cell cell) {
        mNeedInitMutiDragIcon = true;
        mMutiDragCell = cell;
        mDragIconNode = mScrollPageView.mMultiSelectNode;
        mDragIconNode.startDragIcon(mMutiDragCell);
        mCurrentEventHandler = STATUS_ON_DRAG_MUTI_ICON;
        setStatus(STATUS_ON_DRAG_MUTI_ICON, true);
        return true;
    }

    private void initDragMutiIcon() {
        if (onDragMutiIcon()) {
            mDragIconNode.initDragIcon();
        }
    }

    private void updateMutiDragIcon(float changeX, float changeY, float x, float y) {
        if (onDragMutiIcon()) {
            mDragIconNode.updateDragIcon(changeX, changeY, x, y);
        }
    }

    /**
     * Clears the bit before telling the node, so repeated end calls reach the node once.
     */
    private void endDragMutiIcon() {
        if (onDragMutiIcon()) {
            setStatus(STATUS_ON_DRAG_MUTI_ICON, false);
            mDragIconNode.endDragIcon();
        }
    }

    /**
     * While launcher status 32 is set only the float page node is offered for touches, with forced
     * dispatch switched on for it; otherwise the inherited list is used.
     */
    @Override
    public ArrayList<SceneNode> getAllViewCanBeTouched() {
        ArrayList<SceneNode> viewList;
        if (StatusManager.getInstance().getLauncherStatus(32)) {
            viewList = new ArrayList<SceneNode>();
            MainView.getInstance().getFloatPageNode().setForceDispatchTouchToView(true);
            viewList.add(MainView.getInstance().getFloatPageNode());
        } else {
            viewList = super.getAllViewCanBeTouched();
        }

        return viewList;
    }

    /********************** zoom or sweep *********************/
    /***
     * sweep and zoom
     */
    public boolean onGesture(TMotionEvent event){

        // Events routed to the gesture handler are consumed here with no work; zoom and sweep
        // reactions come through the tracker listener set up in the constructor.
        return true;
    }

    /**
     * Forces any scroll to end, then drops the animation so the next getPageScrollAnimation builds
     * a fresh one from Constants.
     */
    @Override
    public void clear(boolean cleanHardwareResource) {
        super.clear(cleanHardwareResource);
        if (mPageScrollAnimation != null) {
            mPageScrollAnimation.forceEndScroll();
            mPageScrollAnimation = null;
        }
    }

    /**
     * Only an animation already created is told; one created later is built after the change.
     */
    public void onThemeChanged() {
        if(mPageScrollAnimation != null) {
            mPageScrollAnimation.onThemeChanged();
        }
    }
}
