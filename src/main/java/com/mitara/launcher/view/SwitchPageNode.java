/*
 * Drives page reordering by drag: a long-pressed page is reparented under this node, lifted toward
 * the camera, moved with the finger and then dropped into a new place in the page order.
 * startDragPage snapshots the visible pages and their slot locations. updateDragPage then moves
 * the node and hit-tests the dragged page against the pages in the window, scheduling a delayed
 * switch when it hovers over another page. endDragPage or a touch-up runs onUp, which does a final
 * switch and flies the page back into its slot. A switch moves the dragged page to the hovered
 * page's index in the shared page list while the saved slot locations stay fixed, and two playing
 * flags gate whether a new switch or screen change may start.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.Event;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;

public class SwitchPageNode extends SceneNode {
    private static final LOG log = LOG.getInstance(SwitchPageNode.class);

    /**
     * Page under the dragged page's centre, as found by the latest hit test; null when nothing was
     * hit.
     */
    private Page mCurrentCollidedPage;

    ArrayList<Page> mSelectedCellPageList = new ArrayList<Page>();

    /**
     * Local location of each visible page, captured in saveLocation. Entry i is the location of
     * slot i and is never reordered, so after a switch it gives where the page now at index i must
     * go.
     */
    private ArrayList<Vector3f> mAllPageLocation = new ArrayList<Vector3f>();
    private ArrayList<Vector3f> mAllPageWorldLocation = new ArrayList<Vector3f>();
    /**
     * Visible pages in display order; SwitchPageAnimation moves the dragged page within it and
     * hands the new order to the page view.
     */
    private ArrayList<Page> mAllPage = new ArrayList<Page>();


    /**
     * mAnimationPageList and mAnimationPageIndexList are rebuilt together by generateDataList and
     * stay index-aligned: entry i is a page the switch animation moves, paired with its index in
     * mAllPage before the reorder.
     */
    private ArrayList<Page> mAnimationPageList = new ArrayList<Page>();
    private ArrayList<Vector3f> mAnimationPageLocationList = new ArrayList<Vector3f>();
    private ArrayList<Integer> mAnimationPageIndexList = new ArrayList<Integer>();

    /**
     * Non-null while a switch animation exists; SwitchPageAnimation does nothing until onComplete
     * clears it, so switches never overlap.
     */
    private SwitchPageAnimation mSwitchPageAnimation;

    private boolean mSwitchAnimationPlaying = false;

    private boolean mPageBackToCenterAnimationPlaying = false;

    /**
     * Reused scratch point: the dragged page's world x and y with z forced to 0, tested against
     * each page's bounding volume.
     */
    private Vector3f mDraggedPagePos = new Vector3f();

    /**
     * Pending delayed switch event, kept so that cleanAllPostEvent can cancel it when the hovered
     * page changes or the drag ends.
     */
    private Event mSwitchPageAnimationEvent = null;

    PageView mPageView;

    private Page mCurrentLongPressedPage;

    private Page mDragPage;
    /**
     * True from startDragPage until endDragPage; updateDragPage ignores moves and endDragPage does
     * nothing while it is false.
     */
    private boolean mOnDragPage = false;

    private static final float LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION = 0.2f;
    private static final float LONG_PRESS_PAGE_UP_ANIMATION_DURATION = 0.4f;

    /**
     * Distance the page is lifted toward the camera on long press, also used as this node's z
     * while dragging.
     */
    private static final int LONG_PRESS_PAGE_UP_DISTANCE = 60;

    private AnimationTimeLine mPageLongpressAnimationTimeLine;
    private AnimationTimeLine mPageUpAnimationTimeLine;

    private NotificationManager mNotificationManager;

    /**
     * Last page a switch was scheduled or started for; while the dragged page stays over it, no
     * new event is sent. It is reset to null after a switch completes, at the screen edges and on
     * a change-screen notification, so the same page can trigger again.
     */
    private Page mPreCollidedPage;

    private static final float DELTA = 20f;

    /**
     * Last finger position passed to updateDragPage, read by forceCollideWith on touch-up; reset
     * to 0 when a drag starts.
     */
    private float mPreX;
    private float mPreY;

    /**
     * Direction of the current switch, set by generateDataList: 0 when the hovered page comes
     * after the dragged one in mAllPage, 1 when it comes before.
     */
    private int mToward;
    public boolean isSwitchPageAnimationFinish() {
        return !mSwitchAnimationPlaying;
    }

    public boolean isPageBackToCenterAnimationFinish() {
        return !mPageBackToCenterAnimationPlaying;
    }

    /**
     * Does nothing when no fly-back timeline exists, since its onComplete sets the field back to
     * null.
     */
    public void forceFinishBackToCenterAnimation() {
        if (mPageUpAnimationTimeLine != null) {
        	mPageUpAnimationTimeLine.forceFinish();
        }
    }

    /**
     * Builds the delayed event that updateDragPage sends; when it fires it runs
     * SwitchPageAnimation, which reads mCurrentCollidedPage as it is at that moment.
     */
    private Event createSwitchPageAnimationEvent() {
        Event event = new Event(100) {
            @Override
            public void run() {
                SwitchPageAnimation();
            }
        };
        return event;
    }

    /**
     * Installs the listeners that onTouchEvent forwards to; only the touch listener's onUp does
     * any work.
     */
    public SwitchPageNode(String name) {
        super(name);
        setTouchListener(new MyTouchListener());
        setSingleTapListener(new MySingleTapListener());
    }

    public void setPageView(PageView pageView) {
        mPageView = pageView;
    }

    public void setCurrentLongPressedPage(Page p) {
        mCurrentLongPressedPage = p;
    }

    public Page getCurrentLongPressedPage() {
        return mCurrentLongPressedPage;
    }

    /**
     * Only onUp acts, finishing the drag; onDown and onMove are empty, and dragging is driven
     * through updateDragPage instead.
     */
    public class MyTouchListener implements SceneNode.TouchListener {

        @Override
        public void onDown(TouchEvent event) {
        }

        @Override
        public void onMove(TouchEvent event) {
        }

        @Override
        public void onUp(TouchEvent event) {
            if (LOG.ENABLE_DEBUG) {
                log.info("#### switchPageNode onUP");
            }
            // Brings the page view's transforms up to date before forceCollideWith reads world
            // translations and bounding volumes.
            MainView.getInstance().getPageView().forceUpdateGeometricState();
            if(!MainView.getInstance().isEditMode()) {
                MainView.getInstance().showStatusBar();
            }
            mPageView.getAnimationController().clearAllAnimationEventInQueue();
            // Leaves the batch input mode that startDragPage switched on.
            World.getInstance().getInputManager().setBatchMode(false);
            // Final hit test at release, which may start an immediate switch and reorder mAllPage;
            // it must come before pageBackToCenterAnimation so the page flies to the slot of its
            // new index.
            forceCollideWith();
            Notification notification = new Notification();
            getNotificationManager().postNotification("titleViewUp", notification);

            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "@@@@@@@@@@@@@@@@@@@@ TitleView UP!!!!!!!!!");
            }
            // Returns the page from this node to the parent it had before startDragPage reparented
            // it.
            mCurrentLongPressedPage.changeAncestor(mCurrentLongPressedPage.getPreParent());
            pageBackToCenterAnimation();
            // Publishes the final order to the page view, then cancels any switch event still
            // pending so it cannot fire after release.
            mPageView.updatePageList(mAllPage);
            cleanAllPostEvent();
            if (LOG.ENABLE_DEBUG) {
                log.error("SwitchPageNode onUp mSomethingIsFloat set false");
            }
        }
    }

    public class MySingleTapListener implements SingleTapListener {

        @Override
        public void onClick(TouchEvent event) {
        }
    }

    /**
     * Looked up lazily on first use and cached for later notifications.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManager.getCurrentNotificationManager();
        }
        return mNotificationManager;
    }


    /**
     * Performs one switch, only when no switch animation object exists. It collects the pages
     * between the dragged and hovered page, copies the dragged page's slot location, then moves
     * the dragged page to the hovered index. Example: order A,B,C,D,E with B dragged onto E:
     * generateDataList picks C,D,E with indices 2,3,4 and mToward 0; removing B gives A,C,D,E, and
     * inserting at 4 gives A,C,D,E,B.
     */
    private void SwitchPageAnimation() {
        if (mSwitchPageAnimation == null) {
            generateDataList();

            // Both indices are taken before the reorder; collidedPageIndex works as the insertion
            // point in either direction: E dragged onto B turns A,B,C,D,E into A,E,B,C,D.
            int collidedPageIndex = mAllPage.indexOf(mCurrentCollidedPage);
            int pageIndex = mAllPage.indexOf(mCurrentLongPressedPage);

            // A separate copy of the dragged page's saved slot location, passed to the animation
            // as its pressed location.
            Vector3f pressedLoc = new Vector3f();
            Vector3f loc = mAllPageLocation.get(pageIndex);
            pressedLoc.set(loc.x, loc.y, loc.z);

            mAllPage.remove(mCurrentLongPressedPage);
            mAllPage.add(collidedPageIndex, mCurrentLongPressedPage);
            mPageView.updatePageList(mAllPage);

            mSwitchAnimationPlaying = true;
            // The animation gets the in-between pages, their pre-reorder indices, that slot
            // location and the direction.
            mSwitchPageAnimation = new SwitchPageAnimation(mPageView, mAnimationPageList, mAnimationPageIndexList, pressedLoc, mToward, new Animation.AnimationListener() {
                @Override
                public void onBegin() {

                    // Marks with layer status 2 each moving page whose old index is a multiple of
                    // the column count when moving forward, or one less than a multiple when
                    // moving backward. Example with 2 columns moving forward over indices 2,3,4:
                    // pages 2 and 4 are marked.
                    for (int i = 0; i < mAnimationPageList.size(); i ++ ) {
                        Page page = mAnimationPageList.get(i);
                        int index = mAnimationPageIndexList.get(i);
                        int pageColCount = -1;
                        // The column count comes from the multi-page mode: 2 for modes 2 and 5, 3
                        // for mode 3. Other modes keep -1, and any int % -1 is 0 in Java, so every
                        // moving page matches.
                        if(Constants.MULTI_PAGE_MODE == 2 || Constants.MULTI_PAGE_MODE == 5) {
                            pageColCount = 2;
                        } else if(Constants.MULTI_PAGE_MODE == 3) {
                            pageColCount = 3;
                        }
                        if(mToward == 0){
                            if(index % pageColCount == 0) {
                                page.setLayerStatus(2);
                            }
                        } else {
                            if((index + 1) % pageColCount == 0) {
                                page.setLayerStatus(2);
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // Puts layer status 0 back on exactly the pages onBegin marked, using the same
                    // test. It then clears the playing flags and the animation object so the next
                    // switch may start; clearing mPreCollidedPage lets the page just switched with
                    // trigger again.
                    int pageColCount = -1;
                    if(Constants.MULTI_PAGE_MODE == 2 || Constants.MULTI_PAGE_MODE == 5) {
                        pageColCount = 2;
                    } else if(Constants.MULTI_PAGE_MODE == 3) {
                        pageColCount = 3;
                    }
                    for (int i = 0; i < mAnimationPageList.size(); i ++ ) {
                        Page page = mAnimationPageList.get(i);
                        int index = mAnimationPageIndexList.get(i);
                        if(mToward == 0){
                            if(index % pageColCount == 0) {
                                page.setLayerStatus(0);
                            }
                        } else {
                            if((index+1) % pageColCount == 0) {
                                page.setLayerStatus(0);
                            }
                        }
                    }
                    mSwitchPageAnimation.mIsPlaying = false;
                    mSwitchAnimationPlaying = false;
                    mPageView.getAnimationController().setHasAnimationPlaying(false);
                    mSwitchPageAnimation = null;
                    mPreCollidedPage = null;

                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "############################ change screen finish");
                    }

                }
            });
        }
    }

    // call when touch up
    // check if need to switch page
    private void forceCollideWith() {
        ArrayList<Page> all_display_page = mPageView.getAllPagesInWindow();
        log.info("### page in window size = " + all_display_page.size());

        float screenX = mPreX;
        float screenY = mPreY;

        if (screenX < DELTA) {
            screenX = DELTA;
        }

        if (screenX > Constants.window_width - DELTA) {
            screenX = Constants.window_width - DELTA;
        }

        log.info("### screenX = " + screenX + " screenY = " + screenY);
        Vector3f fingerPos = new Vector3f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(screenX, screenY, Constants.window_width,
                Constants.window_height, fingerPos);

        // Same hit test as updateDragPage but run once at release: the dragged page's world x,y is
        // tested against each page in the window and its title view.
        Vector3f pos = new Vector3f();
        mCurrentLongPressedPage.getWorldTranslate(pos);
        mDraggedPagePos.set(pos.x, pos.y, 0.f);
        mCurrentCollidedPage = null;
        BoundingVolume bv = null;
        // A hit on another page ends the scan; a hit on the dragged page itself is kept but
        // scanning goes on, so another page underneath wins.
        for (int i = 0; i < all_display_page.size(); i++) {
            Page pg = all_display_page.get(i);
            bv = pg.getWorldBoundingVolume();
            BoundingVolume titleBV = null;
            if (pg.getTitleView() != null) {
                titleBV = pg.getTitleView().getWorldBoundingVolume();
            }
            // Unlike in updateDragPage, bv is used without a null check, so each page in the
            // window needs a world bounding volume here.
            if ((bv.isPointInBoundingVolume(mDraggedPagePos) || (titleBV != null && titleBV.isPointInBoundingVolume(mDraggedPagePos)))) {
                mCurrentCollidedPage = pg;
                if (mCurrentCollidedPage != mCurrentLongPressedPage) {
                    break;
                }
            }
        }

        if (mCurrentCollidedPage == null) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "mCurrentCollidedPage == null");
            }
            cleanAllPostEvent();
            return;
        }
        // No delay on release: the switch runs at once unless one is already playing, with
        // mPreCollidedPage set first as in updateDragPage.
        if (mCurrentCollidedPage != mCurrentLongPressedPage) {
            if ( mSwitchAnimationPlaying == false ) {
                mPreCollidedPage = mCurrentCollidedPage;
                SwitchPageAnimation();
            }

        }

    }

    /**
     * Cancels the pending delayed switch and forgets it, so a later hover schedules a fresh one.
     */
    private void cleanAllPostEvent() {
        World.getInstance().getEventManager().removeEvent(mSwitchPageAnimationEvent);
        mSwitchPageAnimationEvent = null;
    }

    /**
     * Fills the animation lists with the pages from just past the dragged page up to and including
     * the hovered page, walking away from the dragged page. Example: dragged at 4 and hovered at 1
     * gives pages 3,2,1 and mToward 1; dragged at 1 and hovered at 4 gives 2,3,4 and mToward 0.
     */
    private void generateDataList() {

        mAnimationPageList.clear();
        mAnimationPageIndexList.clear();
        int collidedIndex = mAllPage.indexOf(mCurrentCollidedPage);
        int currentLongPressedPageIndex = mAllPage.indexOf(mCurrentLongPressedPage);
        if(collidedIndex > currentLongPressedPageIndex) {
            mToward = 0;
            for (int i = currentLongPressedPageIndex + 1; i <= collidedIndex; i++) {
                Page page = mAllPage.get(i);
                mAnimationPageList.add(page);
                // For a page listed once, indexOf(page) equals i, since the list has not been
                // reordered yet.
                mAnimationPageIndexList.add(mAllPage.indexOf(page));
            }
        } else {
            mToward = 1;
            // A null hovered page has index -1 and lands in this branch; the check throws before
            // the loop would read index -1.
            if(mCurrentCollidedPage == null) {
                throw new RuntimeException(" ### generateDataList, mcurrentCollidePage == null");
            }
            for (int i = currentLongPressedPageIndex - 1; i >= collidedIndex; i--) {
                Page page = mAllPage.get(i);
                mAnimationPageList.add(page);
                mAnimationPageIndexList.add(mAllPage.indexOf(page));
            }
        }
    }

    /**
     * Flies the dragged page from where it is now to the saved slot location of its current index
     * in mAllPage, over 0.4 with the page shadow hidden on the same timeline. Touch input stays
     * locked until the tween completes. Example: after B moved to index 4, it flies to the
     * location saved for index 4, the slot E held when the drag began.
     */
    public void pageBackToCenterAnimation() {
        // lock touch event
        MainView.getInstance().lockTouchEvent();
        int index = mAllPage.indexOf(mCurrentLongPressedPage);
        Vector3f newLoc = mAllPageLocation.get(index);

        mPageUpAnimationTimeLine = new AnimationTimeLine();
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mCurrentLongPressedPage);
        anim.setDuration(LONG_PRESS_PAGE_UP_ANIMATION_DURATION);
        anim.setEasingInOutType(14);

        mPageBackToCenterAnimationPlaying = true;
        // Read after onUp moved the page back under its previous parent, the same parent it had
        // when saveLocation read the slot locations.
        Vector3f loc = mCurrentLongPressedPage.getLocation();
        anim.setFromTo(0, loc.x, loc.y, loc.z, newLoc.x, newLoc.y, newLoc.z);


        mCurrentLongPressedPage.hidePageShadow(mPageUpAnimationTimeLine, LONG_PRESS_PAGE_UP_ANIMATION_DURATION, 0);
        mPageUpAnimationTimeLine.setAnimation(0, anim);
        mPageUpAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onBegin() {
                super.onBegin();
                if (LOG.ENABLE_DEBUG) {
                    log.info("#### switchPageNode pageBackToCenterAnimation on begin");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();

                // setUseGaussianEffect reads mCurrentLongPressedPage, so it must run before that
                // field is cleared below.
                if (Constants.sIsGaussianTheme) {
                    setUseGaussianEffect(false);
                }

                mCurrentLongPressedPage.hidePageShadow();
                mCurrentLongPressedPage.getTitleView().setDrawTitleShadowWithBatch(true);

                // Clearing the page ends this drag; onUp and both hit tests dereference it, so
                // they need a new startDragPage first.
                mCurrentLongPressedPage = null;

                mPreCollidedPage = null;
                MainView.getInstance().unLockHardKey();
                mPageBackToCenterAnimationPlaying = false;

                mPageUpAnimationTimeLine = null;
                MainView.getInstance().getPageView().updatePageIndex();
                MainView.getInstance().getPageView().createPageObjectNameList();
                // Persists the new order and resets launcher status 2, which startDragPage set.
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                StatusManager.getInstance().setLauncherStatus(2, false);
                if (LOG.ENABLE_DEBUG) {
                    log.info("#### switchPageNode pageBackToCenterAnimation on complete");
                }
                MainView.getInstance().unLockTouchEvent();
                // Uses mDragPage because mCurrentLongPressedPage was cleared above; undoes the
                // layer status 1 given in startDragPage.
                mDragPage.setLayerStatus(0);
            }
        });

        mPageUpAnimationTimeLine.start();
    }

    /**
     * Snapshots the visible pages in order with a clone of each local location, so later moves of
     * the pages leave the slot coordinates unchanged; world translations go into a parallel list.
     */
    private void saveLocation() {
        int pageCount = mPageView.getVisiblePageCount();
        mAllPage.clear();
        mAllPageLocation.clear();
        mAllPageWorldLocation.clear();
        for (int i=0; i<pageCount; i++) {
            Page pg = mPageView.getPageByIndex(i);
            mAllPage.add(pg);
            mAllPageLocation.add(pg.getLocation().clone());
            Vector3f pos = new Vector3f();
            pg.getWorldTranslate(pos);
            mAllPageWorldLocation.add(pos);
        }
    }

    private void handleLongPress() {
    }

    private int whichSide(float x) {
        // -1 within 50 pixels of the left edge, 1 within 50 of the right edge, otherwise 0.
        // Example with width 1080: x 30 gives -1, 1040 gives 1, 500 gives 0.
        return (x < 50) ? -1 : (x > Constants.screen_width - 50) ? 1 : 0;
    }


    /**
     * Builds, but does not start, a 0.2 tween that lifts this node 60 units toward the camera; any
     * earlier lift timeline is force-finished first. When the tween completes, the drag point
     * becomes the finger's offset from the node's world origin, in centre-origin coordinates with
     * y up, which updateDragPage uses to keep the grab point under the finger.
     */
    public void pageLongPressAnimation(float touchX, float touchY) {

        if (mPageLongpressAnimationTimeLine != null) {
        	mPageLongpressAnimationTimeLine.forceFinish();
        }
        mPageLongpressAnimationTimeLine = new AnimationTimeLine();
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(this);
        anim.setDuration(LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION);
        anim.setEasingInOutType(14);


        Vector3f cameraLoc = World.getInstance().getCameraManager().getMainCamera().getLocation();

        Vector3f from = new Vector3f();
        this.getWorldTranslate(from);

        Vector3f localPos = getLocation();

        // Scales x and y by (camZ - 60) / camZ while raising z by 60. For a point at z 0 seen by a
        // perspective camera on the z axis, this keeps its projected position: camZ 600 gives 0.9,
        // so x 100 becomes 90 at z 60, and 90 / 540 equals 100 / 600.
        float resultx = (cameraLoc.z - LONG_PRESS_PAGE_UP_DISTANCE) / cameraLoc.z;
        float resulty = (cameraLoc.z - LONG_PRESS_PAGE_UP_DISTANCE) / cameraLoc.z;


        Vector3f to = new Vector3f(from.x * resultx, from.y * resulty, from.z + LONG_PRESS_PAGE_UP_DISTANCE);
        // The target is a world point; the parent's inverse world transform turns it into the
        // local translation the tween needs.
        Transform tinv = getParent().getWorldTransform().inverse();
        Vector3f result = new Vector3f();
        tinv.transformVector(to, result);
        anim.setFromTo(0, localPos.x, localPos.y, localPos.z, result.x, result.y, result.z);
        mPageLongpressAnimationTimeLine.setAnimation(0, anim);
        mPageLongpressAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                mPageLongpressAnimationTimeLine = null;
                // Example on a 1080 by 1920 screen: a touch at (600, 900) maps to (60, 60) from
                // the centre, and a node at world (40, 20) gives a drag point of (20, 40).
                float dragPointX = touchX - Constants.screen_width / 2;
                float dragPointY = Constants.screen_height / 2 - touchY;
                Vector3f objLocation = new Vector3f();
                SwitchPageNode.this.getWorldTranslate(objLocation);
                dragPointX -= objLocation.x;
                dragPointY -= objLocation.y;
                setDragPoint(dragPointX, dragPointY);
            }
        });
    }

    /**
     * force Finishing animation
     */

    public void forceFinishPageLongPressAnimation() {
        if (mPageLongpressAnimationTimeLine != null) {
        	mPageLongpressAnimationTimeLine.forceFinish();
        }
    }

    /**
     * Handles only a single pointer with id 0, and only while user interaction is enabled. Only
     * the up and move types report the event as consumed; a tap is forwarded without consuming it,
     * and a long press reaches handleLongPress, which is empty.
     */
    @Override
    public boolean onTouchEvent(TouchEvent evt) {
        if (!isUserInteractionEnable()) return false;
        if (evt.getPointerId() != 0 || evt.getPointerNum() != 1) {
            return false;
        }
        boolean consumed = false;

        int type = evt.getType();

        switch (type) {
            case 12:
                if (mTouchListener != null) {
                    mTouchListener.onUp(evt);
                    consumed = true;
                }
                break;

            case 2:
            case 13:
                if (mTouchListener != null) {
                    mTouchListener.onMove(evt);
                    consumed = true;
                }
                break;

            case 6:
                if (mSingleTapListener != null) {
                    mSingleTapListener.onClick(evt);
                }
                break;
            case 4:
                handleLongPress();
                break;
            default:
                break;
        }
        return consumed;
    }



    // -1 is backward, 1 is forward
    private boolean canChangeScreen(int toward) {
        // Example: with 3 screens, index 2 with toward 1 and index 0 with toward -1 return false,
        // while index 1 returns true either way.
        int currentScreenIndex = mPageView.getScreenIndex();
        int screenCount = mPageView.getScreenCount();
        // the first page, the user wants to change to the backward screen.
        if (currentScreenIndex == 0 && toward == -1 ) {
            return false;
        }
        // the last page, the user wants to change to the forward screen.
        if (currentScreenIndex == screenCount - 1 && toward == 1) {
            return false;
        }
        return true;
    }

    /**
     * Starts dragging page: it records the page, sets launcher status 2, locks hard keys, switches
     * input to batch mode and snapshots the slots. It then places this node at the page's current
     * position before reparenting the page under it. Always returns true.
     */
    public boolean startDragPage(Page page, float x, float y) {
        boolean r = true;
        mPreX = 0;
        mPreY = 0;
        mOnDragPage = true;
        mDragPage = page;
        mCurrentLongPressedPage = mDragPage;
        StatusManager.getInstance().setLauncherStatus(2, true);
        // lock the hard key.
        MainView.getInstance().lockHardKey();
        //switch to batch mode
        World.getInstance().getInputManager().setBatchMode(true);
        // The snapshot must be taken before the page is reparented and lifted, so that each slot
        // location is the resting one.
        saveLocation();
        Vector3f worldPos = new Vector3f();
        mDragPage.getWorldTranslate(worldPos);
        // The page's world position is turned into the page view's frame and used as this node's
        // translation, so the node starts where the page rested.
        Transform transform = mPageView.getWorldTransform();
        Transform tinv = transform.inverse();
        Vector3f result = new Vector3f();
        result = tinv.transformVector(worldPos, result);

        setTranslate(result.x, result.y, result.z);
        updateGeometricState();
        // Builds the lift timeline; it is started only at the end, after the shadow animation is
        // added to it and the page is reparented.
        pageLongPressAnimation(x, y);

        // Reads the timeline that pageLongPressAnimation just created, so this call must follow
        // it.
        mCurrentLongPressedPage.showPageShadow(mPageLongpressAnimationTimeLine, LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION, 0);

        mDragPage.setLayerStatus(1);
        // we need use gaussian blur
        if (Constants.sIsGaussianTheme) {
            setUseGaussianEffect(true);
        }

        mDragPage.changeAncestor(this);
        mPageLongpressAnimationTimeLine.start();
        return r;
    }

    /**
     * Switches the dragged page between a post-effect setup and the normal one. When on, it
     * enables the global post effect, turns static gaussian off on the page and its title, and
     * moves page, shadow and cover to render queue 3 with blending. When off, it restores queue 1,
     * the outer-shadow layer and no blending. The page must be a PageWithRenderTarget, or the cast
     * throws ClassCastException.
     */
    private void setUseGaussianEffect(boolean use) {
        MainView.getInstance().setUsePostEffect(use); // set post effect
        mCurrentLongPressedPage.getTitleView().setUseStaticGaussian(!use); // change title effect
        ((PageWithRenderTarget) mCurrentLongPressedPage).setUseStaticGaussian(!use);

        // change cell info
        for (Cell cell : mCurrentLongPressedPage.getAllPageCell()) {
            cell.setPostEffectQueue(use); // change cell post effect
        }

        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(1);
        if (use) {
            mCurrentLongPressedPage.setRenderQueue(3);
            mCurrentLongPressedPage.getBatchShadow().setRenderQueue(3); // change shadow render queue
            mCurrentLongPressedPage.getRenderState().setIsEnableBlend(true); // props
            mCurrentLongPressedPage.getBatchShadow().setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_BATCH_SHADOW_LAYER); // layer
            mCurrentLongPressedPage.getRenderState().setBlendMode(2); // set blend

            RectNode cover = mCurrentLongPressedPage.getPageCover(); // set page cover
            if (cover != null) {
                cover.setRenderQueue(3);
            }
        } else { // not use
            mCurrentLongPressedPage.setRenderQueue(1);
            mCurrentLongPressedPage.getBatchShadow().setLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW);
            mCurrentLongPressedPage.getBatchShadow().setRenderQueue(1);
            mCurrentLongPressedPage.getRenderState().setIsEnableBlend(false);

            RectNode cover = mCurrentLongPressedPage.getPageCover();
            if (cover != null) {
                cover.setRenderQueue(1);
            }
        }
    }

    public void initDragPage() {

    }

    /**
     * Called for each move while dragging. It places this node so the drag point stays under the
     * finger, clamped vertically to the screen, and asks the page view to change screen when the
     * finger is within 50 pixels of a side edge. Otherwise it hit-tests the dragged page and
     * schedules a switch after 0.3 when the page hovers over a new one.
     */
    public void updateDragPage(float preX, float preY, float lastX, float lastY) {
        if (mOnDragPage) {
            mPreX = lastX;
            mPreY = lastY;
            // Example on 1080 by 1920 with drag point (20, 40): finger (600, 900) gives (40, 20),
            // which keeps the finger 20 right of and 40 above the node origin.
            float curX = lastX - mDragPointX - Constants.screen_width / 2;
            float curY = Constants.screen_height / 2 - (mDragPointY + lastY);
            // Keeps the node's y within half the screen height above or below the centre.
            if (curY > Constants.screen_height / 2) {
                curY = Constants.screen_height / 2;
            } else if (curY < -Constants.screen_height / 2) {
                curY = -Constants.screen_height / 2;
            }

            Transform transform = getParent().getWorldTransform();
            Transform tinv = transform.inverse();
            // The borrowed TempVars vectors are read before release and must not be used after it.
            TempVars tempVars = TempVars.get();
            Vector3f resultL = tempVars.vect1;
            Vector3f inputL = tempVars.vect2;
            inputL.set(curX, curY, 0f);
            resultL = tinv.transformVector(inputL, resultL);
            // z is set to the lift distance rather than taken from the finger, so the page stays
            // raised while it moves.
            setTranslate(resultL.x, resultL.y, LONG_PRESS_PAGE_UP_DISTANCE);
            tempVars.release();
            updateGeometricState();
            int side = whichSide(lastX);
            // Screen changes and edge handling are skipped while either animation plays. At an
            // edge the pending switch is cancelled; in the middle, a change-screen notification
            // clears mPreCollidedPage so the page under the finger on the new screen can trigger a
            // switch.
            if (!mSwitchAnimationPlaying && !mPageBackToCenterAnimationPlaying) {
                if (side != 0) {
                    cleanAllPostEvent();
                } else {
                    if(mPageView.getAnimationController().isReceivedChangeScreenNotify()) {
                        // the user want dragging back screen.
                        mPreCollidedPage = null;
                    }
                }
                // Called with side 0 as well as at the edges.
                MainView.getInstance().getPageView().changeScreen(side);
            }
            if (side == 0) {
                ArrayList<Page> all_display_page = mPageView.getAllPagesInWindow();

                Vector3f pos = new Vector3f();
                mCurrentLongPressedPage.getWorldTranslate(pos);
                mDraggedPagePos.set(pos.x, pos.y, 0.f);
                mCurrentCollidedPage = null;
                for (int i = 0; i < all_display_page.size(); i++) {
                    Page pg = all_display_page.get(i);
                    BoundingVolume bv = pg.getWorldBoundingVolume();
                    BoundingVolume titleBV = null;
                    if (pg.getTitleView() != null) {
                        titleBV = pg.getTitleView().getWorldBoundingVolume();
                    }
                    // Here bv is null-checked; otherwise this is the same search as in
                    // forceCollideWith, preferring a page other than the dragged one.
                    if ((bv != null && bv.isPointInBoundingVolume(mDraggedPagePos)) || (titleBV != null && titleBV.isPointInBoundingVolume(mDraggedPagePos))) {
                        mCurrentCollidedPage = pg;
                        if (mCurrentCollidedPage != mCurrentLongPressedPage) {
                            break;
                        }
                    }
                }
                if (mCurrentCollidedPage == null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "mCurrentCollidedPage == null");
                    }
                    cleanAllPostEvent();
                    return;
                }

                if (mCurrentCollidedPage != mCurrentLongPressedPage) {
                    // A new event is sent only when the hovered page changes, so staying over one
                    // page schedules at most one switch. The animation flags and launcher status 1
                    // block scheduling, and mPreCollidedPage is updated only when an event is
                    // actually sent.
                    if (mPreCollidedPage != mCurrentCollidedPage) {
                        cleanAllPostEvent();
                        if (!mSwitchAnimationPlaying && !mPageBackToCenterAnimationPlaying
                                && !StatusManager.getInstance().getLauncherStatus(1)) {
                            mPreCollidedPage = mCurrentCollidedPage;
                            mSwitchPageAnimationEvent = createSwitchPageAnimationEvent();
                            // Fires after 0.3 unless a hover change, an edge, a miss or the
                            // release cancels it first.
                            World.getInstance().getEventManager().sendEvent(mSwitchPageAnimationEvent, 0.3f);
                        }
                    } else {

                        if (LOG.ENABLE_DEBUG) {
                            log.info("### mPreCollidedPage == mCurrentCollidedPage ....");
                        }
                    }

                }
            } else {
                // At an edge no hit test runs and the last hovered page is forgotten.
                mPreCollidedPage = null;
            }
        }
    }

    /**
     * Finishes a drag once: the flag is cleared first so a second call does nothing, then onUp
     * runs with a null event, which it never reads.
     */
    public void endDragPage() {
        if (mOnDragPage) {
            mOnDragPage = false;
            if (mTouchListener != null) {
                mTouchListener.onUp(null);
            }
        }
    }

}
