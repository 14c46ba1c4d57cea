/*
 * Routes each touch sequence that reaches the root scene node to one of five modes: page scroll,
 * single-icon drag, page drag, multi-icon drag, or a gesture that is only intercepted. Active
 * modes are bit flags in mStatus, and the mode that receives events is the number in
 * mCurrentEventHandler. dispatchTouchEvent feeds every event to the shared velocity-and-gesture
 * tracker, resets state on ACTION_DOWN, keeps a bit set of effective pointers that did not land on
 * the dock, checks for a sweep, and saves each pointer's position after the base dispatch.
 * onInterceptTouchEvent decides when a mode starts, onTouchEvent forwards to that mode's handler,
 * and the drag modes are entered from outside through the start* methods. setDockPage must be
 * called before touches arrive, and setScrollPage before scrolls or drags.
 */
package com.mitara.launcher;

import com.mitara.launcher.animations.PageScrollAnimationList;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.c_2;

import java.util.ArrayList;

/**
 * Instances come only from getInstance, since the constructor is private.
 */
public class DragLayer extends SceneNode {

    /**
     * Width of the vertical band in getConvertProgress over which the result runs from 1 down to
     * 0, centred where y - mDockTop + 85 is 0.
     */
    public static final int CELL_CONVERT_SPAN = 300;

    /**
     * Filled lazily by getInstance; being public and static, it exposes the same node to other
     * code.
     */
    public static DragLayer mDragLayer = null;

    /**
     * Creates the node named "root" on the first call and returns that same node on every later
     * call.
     */
    public static DragLayer getInstance() {
        if(mDragLayer == null) {
            mDragLayer = new DragLayer("root");
        }
        return mDragLayer;
    }

    static final dm log = dm.a(DragLayer.class);

    private DragLayer(String name) {
        super(name);

        // Registers a db built around this layer with the tracker before any event is fed to it.
        mTVelocityAndGestureTracker.a(new db(this));

    }

    /**
     * Bit flags combined in mStatus; each value alone also serves as a mode number in
     * mCurrentEventHandler, where -1 means no mode.
     */
    public static final int STATUS_ON_DRAG_ICON = 1;
    public static final int STATUS_ON_PAGE_SCROLL = 2;
    public static final int STATUS_ON_DRAG_PAGE = 4;
    public static final int STATUS_ON_DRAG_MUTI_ICON = 8;
    public static final int STATUS_ON_GESTURE = 16;

    // touch event actions
    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_MOVE = 2;
    private static final int ACTION_CANCEL = 3;
    /**
     * Compared against the action code from ev.c(); for these two, dispatchTouchEvent takes the
     * pointer at ev.d() as the one that changed.
     */
    private static final int ACTION_POINTER_DOWN = 5;
    private static final int ACTION_POINTER_UP = 6;

    /**
     * Several modes can be on at once, e.g. STATUS_ON_DRAG_ICON | STATUS_ON_PAGE_SCROLL = 3 while
     * extra fingers scroll pages during an icon drag; reset to 0 on each ACTION_DOWN.
     */
    public int mStatus = 0;

    private MultiSelectNode mDragIconNode;
    private SwitchPageNode mDragPageNode;
    private Page mDragPage;
    private Cell mMutiDragCell;
    /**
     * Taken from the dock's world bounding volume when an icon drag starts; getConvertProgress
     * measures against it.
     */
    private float mDockTop;
    /**
     * Mode that onTouchEvent forwards to: one STATUS_ON_* value, or -1 before a mode is chosen in
     * the current sequence.
     */
    private int mCurrentEventHandler = -1;
    /**
     * Copied from the scroll animation's a() whenever that animation is built or swapped; when
     * true, canTriggerScroll lets vertical travel start a scroll.
     */
    private boolean mCanDownUpScroll = false;
    /**
     * Picks the axis for scroll deltas and velocities in onPageScrollEvent; reset to true on every
     * animation change and set by canTriggerScroll from the larger travel.
     */
    private boolean mScrollLeftRight = true;
    private com.mitara.launcher.animations.ak mPageScrollAnimation;
    /**
     * Shared by all modes: fed every event in dispatchTouchEvent and asked for per-pointer or
     * overall velocities when a scroll ends.
     */
    com.mitara.smengine.cg mTVelocityAndGestureTracker = new com.mitara.smengine.cg();

    public com.mitara.smengine.cg getVelocityTracker() {
        return mTVelocityAndGestureTracker;
    }

    /**
     * Changes only the given bit and leaves the rest; e.g. mStatus 3 with
     * setStatus(STATUS_ON_DRAG_ICON, false) gives 2. The comparison skips the write when the bit
     * already has the wanted value.
     */
    public void setStatus(int bit, boolean b) {
        boolean needResetFlag = b != ((this.mStatus & bit) != 0);
        if(needResetFlag) {
            if (b) {
                this.mStatus |= bit;
            } else {
                this.mStatus &= (~bit);
            }
        }
    }

    /**
     * True only when every bit of the mask is set, so getStatus(3) is false when mStatus is 1.
     */
    public boolean getStatus(int bit) {
        return ((this.mStatus & bit) == bit);
    }

    public int getStatus() {
        return mStatus;
    }

    PageView mScrollPageView;
    /**
     * Receives scroll calls whenever the scroll animation is not used, and its selected cell
     * decides page versus dock handling during an icon drag.
     */
    public void setScrollPage(PageView pageView) {
        this.mScrollPageView = pageView;
    }

    /**
     * Built on first use from PageScrollAnimationList with b_2.aD, caching its a() as
     * mCanDownUpScroll; clear() drops it so the next call rebuilds it.
     */
    public com.mitara.launcher.animations.ak getPageScrollAnimation() {
        if (mPageScrollAnimation == null) {
            mPageScrollAnimation = PageScrollAnimationList.a(b_2.aD);
            mCanDownUpScroll = mPageScrollAnimation.a();
            mScrollLeftRight = true;
        }
        return mPageScrollAnimation;
    }

    /**
     * Forces the animation to exist first, because mCanDownUpScroll is only set when it is built.
     */
    private boolean canDownUpScroll() {
        if (mPageScrollAnimation == null) {
            mPageScrollAnimation = getPageScrollAnimation();
        }
        return mCanDownUpScroll;
    }

    /**
     * Calls q() on the replaced animation before the swap; the argument must be non-null, since
     * its a() is read at once.
     */
    public void switchScrollAnimation(com.mitara.launcher.animations.ak pageScrollAnimation) {
        if (this.mPageScrollAnimation != null) {
            this.mPageScrollAnimation.q();
        }
        this.mPageScrollAnimation = pageScrollAnimation;
        mCanDownUpScroll = mPageScrollAnimation.a();
        mScrollLeftRight = true;
    }

    private DockView mDockPage;
    public void setDockPage(DockView dock) {
        this.mDockPage = dock;
    }

    /**
     * Both read slot 0, the down position of pointer id 0, not of whichever pointer is first in
     * the current event.
     */
    public float getDownStartX() {
        return mStartX[0];
    }

    public float getDownStartY() {
        return mStartY[0];
    }

    /**
     * Indexed by pointer id, with one slot for each bit of an int pointer id set.
     */
    private float[] mStartX = new float[Integer.SIZE];
    /**
     * Written on ACTION_DOWN and ACTION_POINTER_DOWN for the pointer that went down;
     * canTriggerScroll and canSweep measure travel from these.
     */
    private float[] mStartY = new float[Integer.SIZE];
    /**
     * Set when the first pointer of a sequence lands inside mDockPage; that pointer stays out of
     * the effective set and blocks scroll starts in onInterceptTouchEvent and canTriggerScroll.
     */
    private boolean mClickDownOnDock = false;
    /**
     * Same test for the latest ACTION_POINTER_DOWN; when true, onInterceptTouchEvent does not join
     * that finger to a drag with a scroll.
     */
    private boolean mClickPointDownOnDock = false;

    /**
     * Scroll index when the current scroll began; canSweep compares it, rounded, with the live
     * index.
     */
    private float mPageStartScrollIndex;
    private float mPageEndScrollIndex;

    /**
     * Count and bit set of pointers that did not land on the dock, bit n standing for pointer id
     * n. The count drops on ACTION_POINTER_UP before the handlers run, so a handler that sees 0
     * knows the last effective finger just lifted.
     */
    private int mEffectivePointerCount;
    private int mEffectivePointerIdBits;

    /**
     * Once true, onInterceptTouchEvent claims nothing and canSweep stops checking until the next
     * ACTION_DOWN.
     */
    private boolean mOnSweep;
    /**
     * Pointer id at index 0 when a drag mode does its setup; lifting that pointer ends the drag.
     */
    private int mDragIconPointID;
    /**
     * Set once the rounded scroll index leaves the start page, which stops canSweep from turning
     * the scroll into a sweep.
     */
    private boolean mScrolledMoreThanOnePage;

    private Cell mDragCell;
    /**
     * Status helpers taken from the dragged cell; which one is used is decided by whether
     * mScrollPageView has a selected cell.
     */
    private bw mCellStatusForDock;
    private cf mCellStatusForPage;
    /**
     * Set by the start* methods so setup runs on the first event the matching handler receives,
     * whatever its action.
     */
    private boolean mNeedInitDragIcon;
    private boolean mNeedInitDragPage;
    private boolean mNeedInitMutiDragIcon;

    /**
     * Single-bit shorthands used by all the handlers below.
     */
    private boolean onPageScroll() {
        return getStatus(STATUS_ON_PAGE_SCROLL) ? true : false;
    }

    private boolean onDragIcon() {
        return getStatus(STATUS_ON_DRAG_ICON) ? true : false;
    }

    private boolean onDragMutiIcon() {
        return getStatus(STATUS_ON_DRAG_MUTI_ICON) ? true : false;
    }

    private boolean onDragPage() {
        return getStatus(STATUS_ON_DRAG_PAGE) ? true : false;
    }

    /**
     * Merges the horizontal moves of all effective pointers since the previous event into one
     * delta. When every move is positive the largest wins, e.g. 5 and 3 give 5; when signs differ
     * the largest and smallest are added, e.g. 4 and -6 give -2.
     */
    private float caculateMaxOrMinMoveX(com.mitara.smengine.cf event) {
        int N = event.h();
        float result = 0;
        // maxmove starts at Float.MIN_NORMAL, a tiny positive value, so with no effective pointer
        // the result is about 0, and leftward moves such as -4 and -6 reach the last branch and
        // give about -6.
        float maxmove = Float.MIN_NORMAL;
        float minmove = Float.MAX_VALUE;
        for (int i = 0; i < N; i++) {
            final int pointerId = event.c(i);
            // Pointers that landed on the dock are skipped; ids must be below 32 for the shift and
            // the 32-slot arrays.
            if (((1 << pointerId) & mEffectivePointerIdBits) != 0) {
                float preX = mPreX[pointerId];
                float currentX = event.d(i);
                float move = currentX - preX;
                if (maxmove < move) {
                    maxmove = move;
                }
                if (minmove > move) {
                    minmove = move;
                }
            }
        }
        if (maxmove > 0 && minmove > 0) {
            result = maxmove;
        } else if (maxmove < 0 && minmove < 0) {
            result = minmove;
        } else {
            result = maxmove + minmove;
        }
        return result;
    }

    /**
     * Vertical counterpart of the method above, reading mPreY; used when a scroll runs on the
     * vertical axis.
     */
    private float caculateMaxOrMinMoveY(com.mitara.smengine.cf event) {
        int N = event.h();
        float result = 0;
        float maxmove = Float.MIN_NORMAL;
        float minmove = Float.MAX_VALUE;
        for (int i = 0; i < N; i++) {
            final int pointerId = event.c(i);
            if (((1 << pointerId) & mEffectivePointerIdBits) != 0) {
                float preY = mPreY[pointerId];
                float currentY = event.e(i);
                float move = currentY - preY;
                if (maxmove < move) {
                    maxmove = move;
                }
                if (minmove > move) {
                    minmove = move;
                }
            }
        }
        if (maxmove > 0 && minmove > 0) {
            result = maxmove;
        } else if (maxmove < 0 && minmove < 0) {
            result = minmove;
        } else {
            result = maxmove + minmove;
        }
        return result;
    }

    /**
     * Page-scroll mode: feeds the merged delta on each move, flings with the lifting pointer's
     * velocity when the last effective finger leaves, flings with the overall velocity on
     * ACTION_UP, and ends with force and zero velocity on ACTION_CANCEL. Always returns true.
     */
    public boolean onPageScrollEvent(com.mitara.smengine.cf event) {
        if (event.c() == ACTION_DOWN ||
                event.c() == ACTION_POINTER_DOWN) {
            // initScroll runs once per scroll, on whichever of down or move comes first, since
            // startScroll arms mNeedInitScroll.
            if (event.c() == ACTION_DOWN && mNeedInitScroll) {
                if (dm.b) {
                    log.d("DEBUG", "############################begin scroll page at onPageScrollEvent():ACTION_DOWN");
                }
                initScroll();
                mNeedInitScroll = false;
            }
        } else if (event.c() == ACTION_MOVE ||
                event.c() == ACTION_POINTER_UP) {
            if (mNeedInitScroll) {
                if (dm.b) {
                    log.d("DEBUG", "############################begin scroll page at onPageScrollEvent():ACTION_MOVE");
                }
                initScroll();
                mNeedInitScroll = false;
            }
            if (onPageScroll()) {
                // The X delta is used whenever left-right scrolling was chosen or b_2.aj equals
                // b_2.aC; otherwise the Y delta drives the scroll.
                if (mScrollLeftRight || b_2.aj == b_2.aC) {
                    updateScroll(caculateMaxOrMinMoveX(event));
                } else {
                    updateScroll(caculateMaxOrMinMoveY(event));
                }
                if (event.c() == ACTION_POINTER_UP) {
                    // dispatchTouchEvent has already removed the lifting pointer, so 0 means it
                    // was the last effective one, and its id picks the velocity.
                    if (mEffectivePointerCount == 0) {
                        int velocityPointId = event.c(event.d());
                        if (mScrollLeftRight || b_2.aj == b_2.aC) {
                            endScroll(false, mTVelocityAndGestureTracker.a(velocityPointId));
                        } else {
                            endScroll(false, mTVelocityAndGestureTracker.b(velocityPointId));
                        }
                    }
                }
            }
        } else {
            // Uses the tracker's b() for the horizontal case and c() otherwise, matching the a()
            // or b() choice for a single pointer above.
            if (event.c() == ACTION_UP) {
                if (onPageScroll()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################end scroll page at onPageScrollEvent():ACTION_UP");
                    }
                    if (mScrollLeftRight || b_2.aj == b_2.aC) {
                        endScroll(false, mTVelocityAndGestureTracker.b());
                    } else {
                        endScroll(false, mTVelocityAndGestureTracker.c());
                    }
                }
            } else if (event.c() == ACTION_CANCEL) {
                if (onPageScroll()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################end scroll page at onPageScrollEvent():ACTION_CANCEL");
                    }
                    if (mScrollLeftRight || b_2.aj == b_2.aC) {
                        endScroll(true, 0);
                    } else {
                        endScroll(true, 0);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads the scroll animation only when page-scroll mode owns the events and b_2.aj equals
     * b_2.aB; in every other case, including scrolls started from a drag, the PageView answers.
     */
    private float getPageScrollIndex() {
        float index;
        if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL &&
                b_2.aj == b_2.aB) {
            index = getPageScrollAnimation().k();
        } else {
            index = mScrollPageView.getScrollIndex();
        }
        return index;
    }

    /**
     * Sets the scroll bit and arms mNeedInitScroll before asking the same target as
     * getPageScrollIndex for the start index that canSweep later compares against.
     */
    private float startScroll(com.mitara.smengine.cf event) {
        setStatus(STATUS_ON_PAGE_SCROLL, true);
        mNeedInitScroll = true;
        if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL && b_2.aj == b_2.aB) {
            mPageStartScrollIndex = getPageScrollAnimation().g();
        } else {
            mPageStartScrollIndex = mScrollPageView.startScroll();
        }
        return mPageStartScrollIndex;
    }

    private void initScroll() {
        if (!onPageScroll()) {
        }
    }

    /**
     * Does nothing unless a scroll is active, so moves that arrive after endScroll have no effect.
     */
    private void updateScroll(float x) {
        if (onPageScroll()) {
            if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL && b_2.aj == b_2.aB) {
                getPageScrollAnimation().b(x);
            } else {
                mScrollPageView.updateScroll(x);
            }
        }
    }

    /**
     * Clears the scroll bit before handing off, so a second call, or one with no scroll active,
     * does nothing and returns 0. Otherwise the end index from the animation or PageView is stored
     * and returned; forceEnd with velocity 0 is how cancels and drag ends stop a scroll.
     */
    private float endScroll(boolean forceEnd, float velocity, c_2 callback) {
        if (onPageScroll()) {
            setStatus(STATUS_ON_PAGE_SCROLL, false);
            if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL && b_2.aj == b_2.aB) {
                mPageEndScrollIndex = getPageScrollAnimation().a(forceEnd, velocity, 0.3f, callback);
            } else {
                mPageEndScrollIndex = mScrollPageView.endScroll(forceEnd, velocity, 0.3f, callback);
            }
            return mPageEndScrollIndex;
        }
        return 0;
    }

    /**
     * Same, without a completion callback.
     */
    private float endScroll(boolean forceEnd, float velocity) {
        return endScroll(forceEnd, velocity, null);
    }

    /**
     * Variant for scrolls that run beside a drag: with jumpZeroPoint true the pointer at index 0,
     * which moves the dragged item, is left out. E.g. a drag finger moving 10 and a second finger
     * moving -8 give MIN_NORMAL + -8, about -8.
     */
    private float caculateMaxOrMinMoveX(com.mitara.smengine.cf event, boolean jumpZeroPoint) {
        int N = event.h();
        float result = 0;
        float maxmove = Float.MIN_NORMAL;
        float minmove = Float.MAX_VALUE;
        for (int i = 0; i < N; i++) {
            final int pointerId = event.c(i);
            if (((1 << pointerId) & mEffectivePointerIdBits) != 0) {
                float currentX = event.d(i);
                // Reads as !jumpZeroPoint || i != 0.
                if (!jumpZeroPoint || jumpZeroPoint && i != 0) {
                    float preX = mPreX[pointerId];
                    float move = currentX - preX;
                    if (maxmove < move) {
                        maxmove = move;
                    }
                    if (minmove > move) {
                        minmove = move;
                    }
                }
            }

        }
        if (maxmove > 0 && minmove > 0) {
            result = maxmove;
        } else if (maxmove < 0 && minmove < 0) {
            result = minmove;
        } else {
            result = maxmove + minmove;
        }
        return result;
    }

    /**
     * For an extra effective finger during an icon drag: finishes any pending drag setup, then
     * starts a scroll only if none is running, the icon drag is still on, and hl.b() reports
     * neither flag 32 nor 16.
     */
    private void onDragIconAndStartScroll(com.mitara.smengine.cf event) {
        if (mNeedInitDragIcon) {
            if (dm.b) {
                log.d("DEBUG", "############################begin drag icon at onDragIconEvent():ACTION_POINTER_DOWN");
            }
            mDragIconPointID = event.c(0);
            initDragIcon();
            mNeedInitDragIcon = false;
        }

        if (!onPageScroll() && onDragIcon() && !hl.b().a(32) &&
                !hl.b().a(16)) {
            if (dm.b) {
                log.d("DEBUG", "############################begin scroll page at onDragIconEvent():ACTION_POINTER_DOWN");
            }
            // A cell whose parent is a Page has its long-press animation finished and is moved
            // under mScrollPageView before the scroll starts.
            if (mDragCell.getParent() instanceof Page) {
                mDragCell.forceFinishCellLongPressAnimation();
                mDragCell.changeAncestor(mScrollPageView);
            }
            dv.c().m().getAnimationController().f();
            startScroll(event);
        }
    }

    /**
     * Icon-drag mode. The index-0 pointer moves the icon by its delta from mPreX and mPreY, and
     * effective fingers added during the drag scroll the pages. Lifting the drag pointer
     * force-ends any scroll and drops the icon at that pointer; lifting another finger flings the
     * scroll; ACTION_UP and ACTION_CANCEL end both.
     */
    public boolean onDragIconEvent(com.mitara.smengine.cf event) {
        if (event.c() == ACTION_DOWN ||
                event.c() == ACTION_POINTER_DOWN) {
            if (event.c() == ACTION_DOWN && mNeedInitDragIcon) {
                if (dm.b) {
                    log.d("DEBUG", "############################begin drag icon at onDragIconEvent():ACTION_DOWN");
                }
                mDragIconPointID = event.c(0);
                initDragIcon();
                mNeedInitDragIcon = false;
            }
            if (event.c() == ACTION_POINTER_DOWN) {
                final int actionIndex = event.d();
                final int point_id = event
                        .c(actionIndex);
                final int point_id_bit = 1 << point_id;
                // A finger that landed on the dock does not start a scroll here.
                if ((point_id_bit & mEffectivePointerIdBits) != 0) {
                    onDragIconAndStartScroll(event);
                }
            }
        } else if (event.c() == ACTION_MOVE ||
                event.c() == ACTION_POINTER_UP) {
            if (mNeedInitDragIcon) {
                if (dm.b) {
                    log.d("DEBUG", "############################begin drag icon at onDragIconEvent():ACTION_MOVE");
                }
                mDragIconPointID = event.c(0);
                initDragIcon();
                mNeedInitDragIcon = false;
            }
            if (onDragIcon()) {
                int p_id = event.c(0);
                float moveIconX = event.e() - mPreX[p_id];
                float moveIconY = event.f() - mPreY[p_id];
                updateDragIcon(moveIconX, moveIconY, event.e(), event.f());
            }
            if (onPageScroll()) {
                // Passing onDragIcon() keeps the drag pointer's own motion out of the scroll
                // delta.
                updateScroll(caculateMaxOrMinMoveX(event, onDragIcon()));
            }
            // The scroll is force-ended before endDragIcon, so the scroll bit is already clear
            // when the icon is dropped.
            if (event.c() == ACTION_POINTER_UP) {
                int upActionIndex = event.d();
                if (event
                        .c(upActionIndex) == mDragIconPointID) {
                    if (onDragIcon()) {
                        if (onPageScroll()) {
                            if (dm.b) {
                                log.d("DEBUG", "############################end scroll page at onDragIconEvent():ACTION_POINTER_UP A");
                            }
                            endScroll(true, 0);
                        }
                        if (dm.b) {
                            log.d("DEBUG", "############################end drag icon at onDragIconEvent():ACTION_POINTER_UP");
                        }
                        endDragIcon(event
                                .d(upActionIndex), event
                                .e(upActionIndex));
                    }
                }
                // Reached with both bits set only when a different finger lifted, since dropping
                // the icon clears the drag bit. Two pointers in the event or one effective pointer
                // left ends the scroll with the lifting pointer's velocity.
                if (onPageScroll() && onDragIcon()) {
                    if (event.h() == 2 || mEffectivePointerCount == 1) {
                        if (dm.b) {
                            log.d("DEBUG", "############################end scroll page at onDragIconEvent():ACTION_POINTER_UP B");
                        }
                        int velocityPointId = event.c(event.d());
                        endScroll(false, mTVelocityAndGestureTracker.a(velocityPointId));
                    }
                }
            }
        } else if (event.c() == ACTION_UP) {
            // With a drag active the scroll is force-ended first, so the block after it flings
            // only a scroll that had no drag.
            if (onDragIcon()) {
                if (onPageScroll()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################end scroll page at onDragIconEvent():ACTION_UP A");
                    }
                    endScroll(true, 0);
                }
                if (dm.b) {
                    log.d("DEBUG", "############################end drag icon at onDragIconEvent():ACTION_UP");
                }
                endDragIcon(event.e(), event.f());
            }
            if (onPageScroll()) {
                if (dm.b) {
                    log.d("DEBUG", "############################end scroll page at onDragIconEvent():ACTION_UP B");
                }
                endScroll(false, mTVelocityAndGestureTracker.b());
            }
        } else if (event.c() == ACTION_CANCEL) {
            if (onDragIcon()) {
                if (onPageScroll()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################end scroll page at onDragIconEvent():ACTION_CANCEL A");
                    }
                    endScroll(true, 0);
                }
                if (dm.b) {
                    log.d("DEBUG", "############################end drag icon at onDragIconEvent():ACTION_CANCEL");
                }
                endDragIcon(event.e(), event.f());
            }
            if (onPageScroll()) {
                if (dm.b) {
                    log.d("DEBUG", "############################end scroll page at onDragIconEvent():ACTION_CANCEL B");
                }
                endScroll(true, 0);
            }
        }
        return true;
    }

    /**
     * Starts a single-icon drag on a cell and returns whether that cell's status helper allowed
     * it; on false the mode is left unchanged. Records the dock top for getConvertProgress and a
     * starting convert progress of 1 for a cell under the DockView and 0 otherwise.
     */
    public boolean startDragIcon(Cell cell) {
        if(cell.getItemInfo() != null) {
            if (dm.b) {
                log.d("DEBUG", "############long press and startDragIcon =" + cell.getItemInfo().a() + "; cell = " + cell);
            }
        }
        mDockTop = ((com.mitara.smengine.j) dv.c().n().getWorldBoundingVolume())
                    .a().e();
        mDragCell = cell;
        if (mDragCell.getParent() instanceof DockView) {
            mDragCell.setLastConvertProgress(1.0f);
        } else {
            mDragCell.setLastConvertProgress(0.0f);
        }
        mCellStatusForPage = null;
        mCellStatusForDock = null;
        // Selecting on the page view or the dock decides which helper every later drag call uses,
        // through mScrollPageView.getSelectedCell().
        if (cell.isCellOnPage()) {
            mScrollPageView.setSelectedCell(mDragCell);
        } else {
            mDockPage.setSelectedCell(mDragCell);
            this.requestDisallowInterceptTouchEvent(false);
        }
        mCellStatusForPage = cell.getCellPageStatus();
        mCellStatusForDock = cell.getCellDockStatus();
        boolean canDrag = false;
        if (mScrollPageView.getSelectedCell() != null) {
            canDrag = mCellStatusForPage.a(mDragCell);
        } else {
            canDrag = mCellStatusForDock.a(mDragCell);
        }
        // Setup is deferred to the first event onDragIconEvent receives.
        if (canDrag) {
            mNeedInitDragIcon = true;
            mCurrentEventHandler = STATUS_ON_DRAG_ICON;
            setStatus(STATUS_ON_DRAG_ICON, true);
        }
        return canDrag;
    }

    /**
     * Deferred setup: ends the long-press animation, then prepares the page helper with h() or the
     * dock helper with g().
     */
    private void initDragIcon() {
        if (onDragIcon()) {
            mDragCell.forceFinishCellLongPressAnimation();
            if (mScrollPageView.getSelectedCell() != null) {
                mCellStatusForPage.h();
            } else {
                mCellStatusForDock.g();
            }
        }
    }

    /**
     * Maps a vertical position to a progress across a CELL_CONVERT_SPAN band. With d = y -
     * mDockTop + 85, d = 0 gives 0.5, d = 60 gives 0.5 - 60/300 = 0.3, d of 150 or more gives 0,
     * and d of -150 or less gives 1.
     */
    public float getConvertProgress(float y) {
        float d = y - mDockTop + 85f;
        if (d < CELL_CONVERT_SPAN / 2f && d > -CELL_CONVERT_SPAN / 2f) {
            return 0.5f - d / CELL_CONVERT_SPAN;
        } else if (d >= CELL_CONVERT_SPAN / 2f) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Moves the dragged cell by the pointer delta (x, y) and updates its page-or-dock state. The
     * cell's world Y sets the convert progress, then one of three paths runs collisions: when
     * hl.b() reports 32 but not 16, while scrolling, or while still. The delta goes to the chosen
     * status helper last, unless the first path returns early.
     */
    public void updateDragIcon(float x, float y, float eventX, float eventY) {
        if (onDragIcon()) {
            com.mitara.smengine.b.g dragCellPos = new com.mitara.smengine.b.g();
            mDragCell.getWorldTranslate(dragCellPos);
            float convertProgress = getConvertProgress(dragCellPos.g());
            bp.a(mDragCell, convertProgress);
            // If the cell leaves the bounds of the current float page from dv.c().f(), animations
            // are stopped, the cell's scale is divided by the target scale and the page is reset;
            // the early return skips the helper update below.
            if (hl.b().a(32) &&
                    !hl.b().a(16)) {
                com.mitara.smengine.b.g newPos = new com.mitara.smengine.b.g();
                mDragCell.getWorldTranslate(newPos);
                // the cell has left the current float page
                if (!dv.c().f().getCurrentFloatPage().getWorldBoundingVolume().a(newPos)) {
                    dv.c().m().getAnimationController().f();
                    dv.c().m().getAnimationController().d();
                    dv.c().m().getAnimationController().c(mDragCell);
                    mDragCell.setRenderBgToRenderTarget(false);
                    mDragCell.hideLongPressAppName(null, 0.1f);
                    com.mitara.smengine.b.g scale = mDragCell.getScale();
                    com.mitara.smengine.b.g targetScale = dv.c().f().getTargetScale();
                    // Divides X and Y by the target scale, e.g. 0.8 over 0.8 gives 1.0; Z is kept.
                    mDragCell.setScale(scale.i / targetScale.i, scale.j / targetScale.j, scale.k); // set scale for cell
                    mDragCell.updateGeometricState();

                    dv.c().f().resetPage();
                    return;
                }
                dv.c().f().getCurrentFloatPage().collideWith(mDragCell);
            } else if (onPageScroll()) {
                if (mScrollPageView.getSelectedCell() != null) {
                    boolean isEnableCollided = mDragCell.isPageCellEnableCollided();
                    if (isEnableCollided) {
                        boolean collided = (mDockPage.collideWith(mDragCell) != 0);
                        if (!collided) {
                            if (mDragCell.isCellOnPage()) {
                                mScrollPageView.getAnimationController().f();
                                mDragCell.convertToPageCell(false);
                            }
                        }
                    }
                } else {
                    if (mScrollPageView.isCollidedWith(mDragCell)) {
                        mDragCell.convertToPageCell(true);
                    } else if (mDockPage.isCollidedWith(mDragCell)) {
                        mDockPage.collideWith(mDragCell);
                    }
                }
            } else {
                // Not scrolling: as above, except that a page-selected cell also collides with the
                // page view before the dock.
                if (mScrollPageView.getSelectedCell() != null) {
                    boolean isEnableCollided = mDragCell.isPageCellEnableCollided();
                    if (isEnableCollided) {
                        mScrollPageView.collideWith(mDragCell);
                        boolean collided = (mDockPage.collideWith(mDragCell) != 0);
                        if (!collided) {
                            if (mDragCell.isCellOnPage()) {
                                mScrollPageView.getAnimationController().f();
                                mDragCell.convertToPageCell(false);
                            }
                        }
                    }
                } else {
                    if (mScrollPageView.isCollidedWith(mDragCell)) {
                        mDragCell.convertToPageCell(true);
                    } else if (mDockPage.isCollidedWith(mDragCell)) {
                        mDockPage.collideWith(mDragCell);
                    }
                }
            }
        }

        if (onDragIcon()) {
            if (mScrollPageView.getSelectedCell() != null) {
                mCellStatusForPage.a(x, y, eventX, eventY);
            } else {
                mCellStatusForDock.a(x, y, eventX, eventY);
            }
        }
    }

    /**
     * Drops the dragged icon at (x, y), clearing the drag bit first so repeated calls do nothing.
     * For a page-selected cell with a trash view, a drop inside the trash removes it from the dock
     * and hands it to the trash, and any other drop leaves the trash and clears the waiting cell.
     * The matching status helper finishes the drop.
     */
    private void endDragIcon(float x, float y) {
        if (onDragIcon()) {
            setStatus(STATUS_ON_DRAG_ICON, false);
            if (mScrollPageView.getSelectedCell() != null) {
                DockView mDockView = dv.c().n();
                TrashView mTrashView = mDockView.getTrashView();
                if(mTrashView != null) {
                    if(mTrashView.isTransformedTouchPointInView(x, y)) {
                        mDragCell.convertToPageCell(false);
                        mDockView.removeDockCell(mDragCell);
                        mDragCell.getCellDockStatus().a(x, y);
                        mTrashView.enterTrash(new com.mitara.smengine.m(mDragCell, mTrashView));
                        if(mTrashView.getWaitingUninstallAppInfo() == null) {
                            if (dm.b) {
                                log.c("DEBUG", "setWaitingUninstallCell ... ");
                            }
                            if(mTrashView.getWaitingUninstallAppInfo() == null) {
                                mTrashView.setWaitingUninstallCell(mDragCell);
                            } else {
                                if (!mTrashView.getWaitingUninstallAppInfo().equals(mDragCell)) {
                                    mTrashView.setWaitingUninstallCell(mDragCell);
                                }
                            }
                        }
                    } else {
                        mTrashView.exitTrash(new com.mitara.smengine.m(mDragCell, mTrashView));
                        mTrashView.setWaitingUninstallCell(null);
                    }
                }

            }
            if (mScrollPageView.getSelectedCell() != null) {
                mCellStatusForPage.a(x, y);
            } else {
                mCellStatusForDock.h();
            }

        }
    }

    /**
     * Ends active modes in the order scroll, icon, page, multi-icon. With shouldThrowException
     * true, the first active mode found is ended and a RuntimeException follows, so later modes
     * stay set; dispatchTouchEvent passes true on ACTION_DOWN.
     */
    private void forceEndDragOrScroll(com.mitara.smengine.cf ev, boolean shouldThrowException) {
        if(onPageScroll()) {
            if (dm.b) {
                log.d("DEBUG", "#########endScrollPage while intercept touchEvent failed, isError = "+ shouldThrowException);
            }
            endScroll(true, 0);
            if (shouldThrowException) {
                throw new RuntimeException("###status error ");
            }
        }
        if(onDragIcon()) {
            if (dm.b) {
                log.d("DEBUG", "#########endDragIcon while intercept touchEvent failed, isError = "+ shouldThrowException);
            }
            endDragIcon(ev.e(), ev.f());
            if (shouldThrowException) {
                throw new RuntimeException("### status error ");
            }
        }
        if (onDragPage()) {
            if (dm.b) {
                log.d("DEBUG", "##########endDragPage while intercept touchEvent failed, isError = "+ shouldThrowException);
            }
            endDragPage();
            if (shouldThrowException) {
                throw new RuntimeException("### status error ");
            }
        }
        if (onDragMutiIcon()) {
            if (dm.b) {
                log.d("DEBUG", "##########endDragMutiIcon while intercept touchEvent failed, isError = "+ shouldThrowException);
            }
            endDragMutiIcon();
            if (shouldThrowException) {
                throw new RuntimeException("### status error ");
            }
        }
    }

    /**
     * Decides whether this layer takes the touch sequence, and never does while mOnSweep is set.
     * Downs may start a scroll, join a finger to a drag or claim a gesture; moves are claimed
     * while dragging or else checked by canTriggerScroll; up and cancel end any running mode and
     * leave the event unclaimed.
     */
    @Override
    public boolean onInterceptTouchEvent(com.mitara.smengine.cf ev) {
        boolean handled = false;
        if (!mOnSweep) {
            final int action = ev.c();
            if (action == ACTION_DOWN || action == ACTION_POINTER_DOWN) {
                // A first finger off the dock starts a scroll at once when hl.b() reports flag 1.
                if(action == ACTION_DOWN && !mClickDownOnDock && hl.b().a(1)) {
                    if (dm.b) {
                        log.d("DEBUG", "############################page is scroll while finger down, so begin scroll");
                    }
                    mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                    startScroll(ev);
                    handled = true;
                } else if(action == ACTION_POINTER_DOWN && !mClickPointDownOnDock) {
                    switch (mCurrentEventHandler) {
                        case STATUS_ON_DRAG_ICON:
                            onDragIconAndStartScroll(ev);
                            handled = true;
                            break;
                        case STATUS_ON_DRAG_PAGE:
                            onDragPageAndstartScroll(ev);
                            handled = true;
                            break;
                        case STATUS_ON_DRAG_MUTI_ICON:
                            onDragMutiIconAndStartScroll(ev);
                            handled = true;
                            break;
                    }
                } else if (getStatus(STATUS_ON_DRAG_ICON) || getStatus(STATUS_ON_DRAG_PAGE) || getStatus(STATUS_ON_DRAG_MUTI_ICON)) {
                    if (dm.b) {
                        log.d("DEBUG", "############################on drag somthing, so intercept touchEvent at point down");
                    }
                    handled = true;
                }
                // Any down not claimed above becomes a gesture when the tracker's d() is true, and
                // e() is called on the tracker.
                if(!handled && mTVelocityAndGestureTracker.d()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################MightSweep or zoom at down, so intercept touchEvent");
                    }
                    mCurrentEventHandler = STATUS_ON_GESTURE;
                    setStatus(STATUS_ON_GESTURE, true);
                    handled = true;
                    mTVelocityAndGestureTracker.e();
                }

            } else if (action == ACTION_MOVE || action == ACTION_POINTER_UP) {
                if (getStatus(STATUS_ON_DRAG_ICON) || getStatus(STATUS_ON_DRAG_PAGE) || getStatus(STATUS_ON_DRAG_MUTI_ICON)) {
                    if (dm.b) {
                        log.d("DEBUG", "############################on drag somthing, so intercept touchEvent at move");
                    }
                    handled = true;
                } else if(hl.b().a(32)) {
                    if (dm.b) {
                        log.d("DEBUG", "############################page is on floating, so does not intercept touchEvent");
                    }
                    handled = false;
                } else if(mTVelocityAndGestureTracker.d()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################Might Sweep or zoom at finger move, so intercept touchEvent");
                    }
                    mCurrentEventHandler = STATUS_ON_GESTURE;
                    setStatus(STATUS_ON_GESTURE, true);
                    handled = true;
                    mTVelocityAndGestureTracker.e();
                } else {
                    handled = canTriggerScroll(ev);
                }
            } else if (action == ACTION_UP || action == ACTION_CANCEL) {
                // Running modes are ended here without throwing, and handled stays false.
                if(getStatus(STATUS_ON_DRAG_ICON) || getStatus(STATUS_ON_DRAG_PAGE) || getStatus(STATUS_ON_DRAG_MUTI_ICON) || getStatus(STATUS_ON_PAGE_SCROLL)) {
                    forceEndDragOrScroll(ev, false);
                    handled = false;
                } else if(hl.b().a(32)) {
                    handled = false;
                } else if(action == ACTION_UP && mTVelocityAndGestureTracker.d()) {
                    if (dm.b) {
                        log.d("DEBUG", "############################Might Sweep or zoom at finger up, so intercept touchEvent");
                    }
                    mCurrentEventHandler = STATUS_ON_GESTURE;
                    setStatus(STATUS_ON_GESTURE, true);
                    handled = true;
                    mTVelocityAndGestureTracker.e();
                }
            }
        }
        return handled;
    }

    /**
     * Starts a page scroll once the first pointer has moved far enough from its down position,
     * unless that sequence began on the dock. The horizontal rule needs hMove above 1.5 ×
     * mTouchSlop and above 0.8 × vMove; with mTouchSlop 16, hMove 30 and vMove 20 pass (30 > 24,
     * 30 > 16), but hMove 30 with vMove 40 fails (30 < 32).
     */
    private boolean canTriggerScroll(com.mitara.smengine.cf event) {
        boolean handled = false;
        int pointerId = event.c(0);
        float moveX = event.e();
        float moveY = event.f();
        float hMove = Math.abs(moveX - mStartX[pointerId]);
        float vMove = Math.abs(moveY - mStartY[pointerId]);
        if (b_2.aj == b_2.aC) {
            boolean trigger = (hMove > mTouchSlop * 1.5f) && (hMove > 0.8f * vMove);
            if (!mClickDownOnDock && trigger) {
                if (dm.b) {
                    log.d("DEBUG", "############################change x > 24 , so intercept touchEvent I");
                }
                mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                startScroll(event);
                handled = true;
            }
        } else {
            // When the animation cannot scroll vertically, the same horizontal rule applies.
            if (!canDownUpScroll()) {
                boolean trigger = (hMove > mTouchSlop * 1.5f) && (hMove > 0.8f * vMove);
                if (!mClickDownOnDock && trigger) {
                    if (dm.b) {
                        log.d("DEBUG", "############################change x > 24 , so intercept touchEvent III");
                    }
                    mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                    startScroll(event);
                    handled = true;
                }
            } else {
                // With vertical scrolling allowed, either axis past the slop triggers, and the
                // larger travel picks the axis; ties go vertical.
                boolean trigger = ((hMove > mTouchSlop * 1.5f) || (vMove > mTouchSlop * 1.5f));
                if (!mClickDownOnDock && trigger) {
                    if (hMove > vMove) {
                        mScrollLeftRight = true;
                    } else {
                        mScrollLeftRight = false;
                    }
                    if (mScrollLeftRight) {
                        // c() or d() is called on the animation to match the chosen axis before
                        // startScroll.
                        getPageScrollAnimation().c();
                    } else {
                        getPageScrollAnimation().d();
                    }
                    if (dm.b) {
                        log.d("DEBUG", "############################change x > 24 , so intercept touchEvent II");
                    }
                    mCurrentEventHandler = STATUS_ON_PAGE_SCROLL;
                    startScroll(event);
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Sends each event to the handler of the mode chosen for this sequence; with mode -1 the event
     * is consumed and ignored. Always returns true.
     */
    @Override
    public boolean onTouchEvent(com.mitara.smengine.cf ev) {
        switch (mCurrentEventHandler) {
            case STATUS_ON_DRAG_ICON:
                onDragIconEvent(ev);
                break;
            case STATUS_ON_PAGE_SCROLL:
                onPageScrollEvent(ev);
                break;
            case STATUS_ON_DRAG_PAGE:
                onDragPageEvent(ev);
                break;
            case STATUS_ON_DRAG_MUTI_ICON:
                onDragMutiIconEvent(ev);
                break;
            case STATUS_ON_GESTURE:
                onGesture(ev);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Indexed by pointer id, with one slot for each bit of an int pointer id set. Each holds the
     * position from the previous event.
     */
    private float[] mPreX = new float[Integer.SIZE];
    /**
     * Updated at the end of dispatchTouchEvent, after the base dispatch, so the handlers read the
     * position from the event before.
     */
    private float[] mPreY = new float[Integer.SIZE];

    /**
     * Order per event: tracker, pointer bookkeeping, sweep check, base dispatch, position history.
     */
    @Override
    public boolean dispatchTouchEvent(com.mitara.smengine.cf ev) {
        mTVelocityAndGestureTracker.a(ev);
        // ACTION_DOWN starts a fresh sequence: hl flag 256 is raised until the matching up or
        // cancel, leftover modes throw through forceEndDragOrScroll, and every per-sequence field
        // is reset before the first pointer is recorded.
        if(ev.c() == ACTION_DOWN) {
            hl.b().a(256, true);
            // reset view status and touch state.
            forceEndDragOrScroll(ev, true);
            mClickDownOnDock = false;
            mEffectivePointerIdBits = 0;
            mEffectivePointerCount = 0;
            mCurrentEventHandler = -1;
            mScrolledMoreThanOnePage = false;
            mOnSweep = false;
            mStatus = 0;

            final int actionIndex = ev.d();
            final int point_id = ev.c(actionIndex);
                mStartX[point_id] = ev.d(actionIndex);
                mStartY[point_id] = ev.e(actionIndex);
            // Only a pointer that lands outside the dock joins the effective set; e.g. pointer id
            // 2 sets bit 4.
            if(this.mDockPage.isTransformedTouchPointInView(ev.d(actionIndex), ev.e(actionIndex))) {
                mClickDownOnDock = true;
            } else {
                mEffectivePointerIdBits |= (1 << ev.c(actionIndex));
                mEffectivePointerCount += 1;
            }
        } else if(ev.c() == ACTION_POINTER_DOWN) {
            final int actionIndex = ev.d();
            final int point_id = ev.c(actionIndex);

            mStartX[point_id] = ev.d(actionIndex);
            mStartY[point_id] = ev.e(actionIndex);
            mClickPointDownOnDock = false;
            // Overwritten on each ACTION_POINTER_DOWN, so it reflects only the latest extra
            // finger.
            if (this.mDockPage.isTransformedTouchPointInView(ev.d(actionIndex), ev.e(actionIndex))) {
                mClickPointDownOnDock = true;
            } else {
                mEffectivePointerIdBits |= (1 << ev.c(actionIndex));
                mEffectivePointerCount += 1;
            }
        } else if(ev.c() == ACTION_POINTER_UP) {
            final int actionIndex = ev.d();
            final int point_id_bit = 1 << ev.c(actionIndex);
            // Only pointers in the set are removed, so a finger that landed on the dock never
            // lowers the count.
            if ((point_id_bit & mEffectivePointerIdBits) != 0) {
                mEffectivePointerIdBits &= (~point_id_bit);
                mEffectivePointerCount -= 1;
            }
        }
        // Runs before the base dispatch, so mOnSweep and any scroll it force-ends are already
        // updated when that dispatch runs.
        canSweep(ev);
        boolean handled = super.dispatchTouchEvent(ev);
        int N = ev.h();
        for (int i = 0; i < N; i++) {
            final int point_id = ev.c(i);
            mPreX[point_id] = ev.d(i);
            mPreY[point_id] = ev.e(i);
        }
        // reset view status and touch state.
        if(ev.c() == ACTION_UP || ev.c() == ACTION_CANCEL) {
            // Paired with the flag raised on ACTION_DOWN.
            hl.b().a(256, false);
        }
        return handled;
    }

    /**
     * Runs only until a sweep is found or the scroll passes its start page. When the tracker's
     * d(ev) is true with no mode or no scroll running, the sweep just starts. During a page scroll
     * it takes over only if the finger moved up more than sideways and the rounded index is still
     * the start page: the scroll is force-ended with a dc callback and the mode reset to -1.
     */
    private void canSweep(com.mitara.smengine.cf ev) {
         if (!mOnSweep && !mScrolledMoreThanOnePage) {
            if(mCurrentEventHandler  == -1 || ((mCurrentEventHandler  == STATUS_ON_PAGE_SCROLL))) {
                if (mTVelocityAndGestureTracker.d(ev)) {
                    if(mCurrentEventHandler  == -1 || !onPageScroll()) {
                        if (dm.b) {
                            log.d("DEBUG", "############################ onSweep I ");
                        }
                        mOnSweep = true;
                        mTVelocityAndGestureTracker.a();
                    } else {
                        if (mCurrentEventHandler == STATUS_ON_PAGE_SCROLL) {
                            float moveX = ev.e();
                            float moveY = ev.f();
                            // Positive when the current Y is below pointer 0's down Y in value;
                            // compared with the absolute horizontal travel.
                            float moveYPositive = mStartY[0] - moveY;
                            float moveXPositive = Math.abs(moveX - mStartX[0]);
                            // Rounding counts a partial scroll as the start page: start 2.0 and
                            // live 2.4 both round to 2, while 2.6 rounds to 3 and marks the scroll
                            // as past one page.
                            int endScrollIndex = Math.round(mPageStartScrollIndex);
                            int scrollIndex = Math.round(getPageScrollIndex());
                            if (scrollIndex != endScrollIndex) {
                                mScrolledMoreThanOnePage = true;
                            }
                            if (moveYPositive > moveXPositive && endScrollIndex == scrollIndex) {
                                endScroll(true, 0, new dc(this));
                                mCurrentEventHandler = -1;
                                mOnSweep = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Armed by startScroll and cleared by onPageScrollEvent, so initScroll runs once per scroll.
     */
    private boolean mNeedInitScroll = false;

    /**
     * For an extra finger during a page drag: finishes pending setup, then starts a scroll if none
     * is running; unlike the icon case, no hl flags are checked.
     */
    private void onDragPageAndstartScroll(com.mitara.smengine.cf event) {
        if (mNeedInitDragPage) {
            if (dm.b) {
                log.d("DEBUG", "###########################begin drag page onDragPageEvent():ACTION_POINTER_DOWN");
            }
            mDragIconPointID = event.c(0);
            initDragPage();
            mNeedInitDragPage = false;
        }
        if (!onPageScroll()) {
            if (dm.b) {
                log.d("DEBUG", "############################begin scroll page at onDragPageEvent():ACTION_POINTER_DOWN");
            }
            startScroll(event);
        }
    }

    /**
     * Page-drag mode, shaped like onDragIconEvent, but lifting the drag pointer ends only the page
     * drag and leaves any scroll running. ACTION_UP flings the scroll with the tracker's b(), and
     * ACTION_CANCEL ends it with force while passing b() as the velocity.
     */
    public boolean onDragPageEvent(com.mitara.smengine.cf event) {
        if (event.c() == ACTION_DOWN ||
                event.c() == ACTION_POINTER_DOWN) {
            if (event.c() == ACTION_DOWN && mNeedInitDragPage) {
                if (dm.b) {
                    log.d("DEBUG", "###########################begin drag page onDragPageEvent():ACTION_DOWN");
                }
                mDragIconPointID = event.c(0);
                initDragPage();
                mNeedInitDragPage = false;
            }
            if (event.c() == ACTION_POINTER_DOWN) {
                final int actionIndex = event.d();
                final int point_id = event
                        .c(actionIndex);
                final int point_id_bit = 1 << point_id;
                if ((point_id_bit & mEffectivePointerIdBits) != 0) {
                    onDragPageAndstartScroll(event);
                }
            }
        } else if (event.c() == ACTION_MOVE ||
                event.c() == ACTION_POINTER_UP) {
            if (mNeedInitDragPage) {
                if (dm.b) {
                    log.d("DEBUG", "###########################begin drag page onDragPageEvent():ACTION_MOVE");
                }
                mDragIconPointID = event.c(0);
                initDragPage();
                mNeedInitDragPage = false;
            }
            if (onDragPage()) {
                int p_id = event
                        .c(0);
                float moveIconX = event.e() - mPreX[p_id];
                float moveIconY = event.f() - mPreY[p_id];
                updateDragPage(moveIconX, moveIconY, event.e(), event.f());
            }
            if (onPageScroll()) {
                updateScroll(caculateMaxOrMinMoveX(event, onDragPage()));
            }
            if (event.c() == ACTION_POINTER_UP) {
                int upActionIndex = event.d();
                if (event
                        .c(upActionIndex) == mDragIconPointID) {
                    if (dm.b) {
                        log.d("DEBUG", "###########################end drag page onDragPageEvent():ACTION_POINTER_UP");
                    }
                    endDragPage();
                }
                // Reached with both bits set only when another finger lifted, since endDragPage
                // clears the drag bit.
                if (onPageScroll() && onDragPage()) {
                    if (event.h() == 2 || mEffectivePointerCount == 1) {
                        int velocityPointId = event.c(event.d());
                        if (dm.b) {
                            log.d("DEBUG", "###########################end scroll page onDragPageEvent():ACTION_POINTER_UP");
                        }
                        endScroll(false, mTVelocityAndGestureTracker.a(velocityPointId));
                    }
                }
            }
        } else if (event.c() == ACTION_UP) {
            if (dm.b) {
                log.d("DEBUG", "###########################end drag page onDragPageEvent():ACTION_POINTER_UP");
            }
            endDragPage();
            if (onPageScroll()) {
                if (dm.b) {
                    log.d("DEBUG", "###########################end scroll page onDragPageEvent():ACTION_UP");
                }
                endScroll(false, mTVelocityAndGestureTracker.b());
            }
        } else if (event.c() == ACTION_CANCEL) {
            if (dm.b) {
                log.d("DEBUG", "###########################end drag page onDragPageEvent():ACTION_CANCEL");
            }
            endDragPage();
            if (onPageScroll()) {
                if (dm.b) {
                    log.d("DEBUG", "###########################end scroll page onDragPageEvent():ACTION_CANCEL");
                }
                endScroll(true, mTVelocityAndGestureTracker.b());
            }
        }
        return true;
    }

    /**
     * Starts dragging a page at (posX, posY) through the PageView's switch-page node and always
     * returns true; setup waits for the first event onDragPageEvent receives.
     */
    public boolean startDragPage(Page dragPage, float posX, float posY) {
        if (dm.b) {
            log.d("DEBUG", "############################long press and startDragPage page index =" + mScrollPageView.getPageIndex(dragPage));
        }
        mDragPageNode = mScrollPageView.mSwitchPageNode;
        this.mDragPage = dragPage;
        mNeedInitDragPage = true;
        mDragPageNode.startDragPage(mDragPage, posX, posY);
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

    private void updateDragPage(float x, float y, float eventX, float eventY) {
        if (onDragPage()) {
            mDragPageNode.updateDragPage(x, y, eventX, eventY);
        }
    }

    /**
     * Clears the bit before calling the node, so the several end paths (pointer up, up, cancel,
     * forceEndDragOrScroll) reach the node only once.
     */
    private void endDragPage() {
        if (onDragPage()) {
            setStatus(STATUS_ON_DRAG_PAGE, false);
            mDragPageNode.endDragPage();
        }
    }

    /**
     * Same as the page-drag helper, for multi-icon mode.
     */
    private void onDragMutiIconAndStartScroll(com.mitara.smengine.cf event) {
        if (mNeedInitMutiDragIcon) {
            if (dm.b) {
                log.d("DEBUG", "###########################begin drag muti icon onDragMutiIconEvent():ACTION_POINTER_DOWN");
            }
            mDragIconPointID = event.c(0);
            initDragMutiIcon();
            mNeedInitMutiDragIcon = false;
        }

        if (!onPageScroll()) {
            if (dm.b) {
                log.d("DEBUG", "###########################begin scroll page onDragMutiIconEvent():ACTION_POINTER_DOWN");
            }
            startScroll(event);
        }
    }

    /**
     * Multi-icon mode. Unlike the icon and page handlers, ACTION_POINTER_DOWN calls the helper
     * without checking the effective set. Lifting the drag pointer force-ends the scroll and the
     * drag, lifting another finger flings, ACTION_UP flings before ending the drag, and
     * ACTION_CANCEL ends the scroll with force.
     */
    public boolean onDragMutiIconEvent(com.mitara.smengine.cf event) {
        if (event.c() == ACTION_DOWN ||
                event.c() == ACTION_POINTER_DOWN) {
            if (event.c() == ACTION_DOWN && mNeedInitMutiDragIcon) {
                mDragIconPointID = event.c(0);
                if (dm.b) {
                    log.d("DEBUG", "###########################begin drag muti icon onDragMutiIconEvent():ACTION_DOWN");
                }
                initDragMutiIcon();
                mNeedInitMutiDragIcon = false;
            }
            if (event.c() == ACTION_POINTER_DOWN) {
                onDragMutiIconAndStartScroll(event);
            }
        } else if (event.c() == ACTION_MOVE ||
                event.c() == ACTION_POINTER_UP) {
            if (mNeedInitMutiDragIcon) {
                if (dm.b) {
                    log.d("DEBUG", "###########################begin drag muti icon onDragMutiIconEvent():ACTION_MOVE");
                }
                mDragIconPointID = event.c(0);
                initDragMutiIcon();
                mNeedInitMutiDragIcon = false;
            }
            if (onDragMutiIcon()) {
                int p_id = event
                        .c(0);
                float moveIconX = event.e() - mPreX[p_id];
                float moveIconY = event.f() - mPreY[p_id];
                updateMutiDragIcon(moveIconX, moveIconY, event.e(), event.f());
            }
            if (onPageScroll()) {
                updateScroll(caculateMaxOrMinMoveX(event, onDragMutiIcon()));
            }
            if (event.c() == ACTION_POINTER_UP) {
                int upActionIndex = event.d();
                if (event.c(upActionIndex) == mDragIconPointID) {
                    if (dm.b) {
                        log.d("DEBUG", "###########################end drag muti icon onDragMutiIconEvent():ACTION_POINTER_UP");
                    }
                    if (onPageScroll()) {
                        if (dm.b) {
                            log.d("DEBUG", "###########################end scroll page onDragMutiIconEvent():ACTION_POINTER_UP");
                        }
                        endScroll(true, 0);
                    }
                    endDragMutiIcon();
                }
                if (onPageScroll() && onDragMutiIcon()) {
                    if (event.h() == 2 || mEffectivePointerCount == 1) {
                        int velocityPointId = event.c(event.d());
                        if (dm.b) {
                            log.d("DEBUG", "###########################end scroll page onDragMutiIconEvent():ACTION_POINTER_UP");
                        }
                        endScroll(false, mTVelocityAndGestureTracker.a(velocityPointId));
                    }
                }
            }

        } else if (event.c() == ACTION_UP) {
            if (dm.b) {
                log.d("DEBUG", "###########################end drag muti icon onDragMutiIconEvent():ACTION_UP");
            }
            if (onPageScroll()) {
                if (dm.b) {
                    log.d("DEBUG", "###########################end scroll page onDragMutiIconEvent():ACTION_UP");
                }
                endScroll(false, mTVelocityAndGestureTracker.b());
            }
            endDragMutiIcon();
        } else if (event.c() == ACTION_CANCEL) {
            if (dm.b) {
                log.d("DEBUG", "###########################end drag muti icon onDragMutiIconEvent():ACTION_CANCEL");
            }
            if (onPageScroll()) {
                if (dm.b) {
                    log.d("DEBUG", "###########################end scroll page onDragMutiIconEvent():ACTION_CANCEL");
                }
                endScroll(true, mTVelocityAndGestureTracker.b());
            }
            endDragMutiIcon();
        }
        return true;
    }

    /**
     * Starts a multi-icon drag from a cell through the PageView's multi-select node; always
     * returns true and defers setup to the first event onDragMutiIconEvent receives.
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

    private void updateMutiDragIcon(float x, float y, float eventX, float eventY) {
        if (onDragMutiIcon()) {
            mDragIconNode.updateDragIcon(x, y, eventX, eventY);
        }
    }

    /**
     * Bit cleared before the node call, so repeated ends do nothing.
     */
    private void endDragMutiIcon() {
        if (onDragMutiIcon()) {
            setStatus(STATUS_ON_DRAG_MUTI_ICON, false);
            mDragIconNode.endDragIcon();
        }
    }

    /**
     * While hl.b() reports 32, only dv.c().f() is offered for touches, with forced dispatch turned
     * on; otherwise the base list is returned.
     */
    @Override
    public ArrayList getAllViewCanBeTouched() {
        ArrayList canBeTouchedList;
        if (hl.b().a(32)) {
            canBeTouchedList = new ArrayList();
            dv.c().f().setForceDispatchTouchToView(true);
            canBeTouchedList.add(dv.c().f());
        } else {
            canBeTouchedList = super.getAllViewCanBeTouched();
        }
        return canBeTouchedList;
    }

    public boolean onGesture(com.mitara.smengine.cf ev) {
        // not do anything, intercept only.
        return true;
    }

    /**
     * Drops the scroll animation so the next getPageScrollAnimation builds a new one from b_2.aD
     * and recomputes mCanDownUpScroll.
     */
    @Override
    public void clear(boolean isClear){
        super.clear(isClear);
        mPageScrollAnimation = null;
    }

    /**
     * Calls r() on the animation only if one has been built.
     */
    public void onThemeChanged() {
        if (mPageScrollAnimation != null) {
            mPageScrollAnimation.r();
        }
    }
}
