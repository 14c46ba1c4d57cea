/*
 * Lets the user drag one page out of a PageView and drop it at another position, with this node as
 * the temporary parent of the dragged page. startDragPage records every visible page and its
 * location in parallel lists, calls changeAncestor(this) on the page and plays a lift animation.
 * updateDragPage moves this node with each drag step, hit-tests the dragged page against the pages
 * in the window and schedules an hr event with a 0.3 delay when it sits over another page.
 * SwitchPageAnimation reorders mAllPage and hands the pages between the two positions to an hp
 * animation, and pageBackToCenterAnimation returns the page to the saved location of the slot it
 * now holds. The mSwitchAnimationPlaying and mPageBackToCenterAnimationPlaying flags block new
 * switches while either animation runs.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.e.a;

import java.util.ArrayList;
import java.util.Iterator;

public class SwitchPageNode extends SceneNode {
    /**
     * Margin for forceCollideWith's clamp of the last screen i value into [DELTA, b_2.L - DELTA]:
     * 5 becomes 20.
     */
    private static final float DELTA = 20.0f;
    /**
     * How far the dragged page is lifted toward the eye. With an eye k of 600, positions shrink by
     * (600 - 60) / 600 = 0.9 and the matching scale factor is 600 / 540, about 1.11.
     */
    private static final int LONG_PRESS_PAGE_UP_DISTANCE = 60;
    /**
     * Duration of the move back to the saved slot and of the shadow hide in
     * pageBackToCenterAnimation.
     */
    private static final float LONG_PRESS_PAGE_UP_ANIMATION_DURATION = 0.4f;
    /**
     * Duration of the lift (move or scale) in pageLongPressAnimation and of the scale back in
     * pageBackToCenterAnimation.
     */
    private static final float LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION = 0.2f;
    static final dm log = dm.a(SwitchPageNode.class);

    /**
     * Page under the dragged page found by the latest hit test, or null when none was hit.
     */
    private Page mCurrentCollidedPage;
    /**
     * Last page a switch was scheduled or started for; updateDragPage skips rescheduling while the
     * hit stays on this page.
     */
    Page mPreCollidedPage;
    Page mCurrentLongPressedPage;
    /**
     * Page snapshot filled by saveLocation, in view order. SwitchPageAnimation reorders it, but
     * mAllPageLocation keeps the original order, so each index in it stays tied to a slot
     * position.
     */
    ArrayList mSelectedCellPageList;
    private ArrayList mAllPageLocation;
    private ArrayList mAllPageWorldLocation;
    ArrayList mAllPage;
    /**
     * Pages between the dragged and collided slots, in the order generateDataList walks them, with
     * their indices in mAnimationPageIndexList.
     */
    ArrayList mAnimationPageList;
    private ArrayList mAnimationPageLocationList;
    ArrayList mAnimationPageIndexList;
    com.mitara.smengine.f mPageUpAnimationTimeLine;
    com.mitara.smengine.f mPageLongpressAnimationTimeLine;
    PageView mPageView;
    hp mSwitchPageAnimation;
    boolean mSwitchAnimationPlaying;
    boolean mPageBackToCenterAnimationPlaying;
    /**
     * 0 when the collided page lies after the dragged one in mAllPage, 1 otherwise; passed to hp.
     */
    int mToward;
    /**
     * Reused hit-test point: the dragged page's world i and j, with 0 for k.
     */
    private com.mitara.smengine.b.g mDraggedPagePos;
    private com.mitara.smengine.b.g mPageBeginPosition;
    private com.mitara.smengine.o mSwitchPageAnimationEvent;

    private com.mitara.smengine.aj mNotificationManager;
    /**
     * True between startDragPage and endDragPage; updateDragPage does nothing while it is false.
     */
    private boolean mOnDragPage;
    /**
     * Sums of the drag deltas since initDragPage; the j sum subtracts dy, so it has the opposite
     * sign to the screen delta.
     */
    private float mNeedMoveX;
    private float mNeedMoveY;
    /**
     * Last screen coordinates from updateDragPage. startDragPage resets them to 0, so a
     * forceCollideWith before any update clamps the i value to DELTA.
     */
    private float mPreX;
    private float mPreY;

    Page mDragPage;

    public SwitchPageNode(String label) {
        super(label);
        mSelectedCellPageList = new ArrayList();
        mAllPageLocation = new ArrayList();
        mAllPageWorldLocation = new ArrayList();
        mAllPage = new ArrayList();
        mAnimationPageList = new ArrayList();
        mAnimationPageLocationList = new ArrayList();
        mAnimationPageIndexList = new ArrayList();
        mSwitchAnimationPlaying = false;
        mPageBackToCenterAnimationPlaying = false;
        mDraggedPagePos = new com.mitara.smengine.b.g();
        mSwitchPageAnimationEvent = null;
        mOnDragPage = false;
        mNeedMoveX = 0.0f;
        mNeedMoveY = 0.0f;

        // onTouchEvent forwards events only to these two listeners, apart from the empty
        // handleLongPress.
        this.setTouchListener(new hw(this));
        this.setSingleTapListener(new hv(this));
    }

    public boolean isSwitchPageAnimationFinish() {
        return !mSwitchAnimationPlaying;
    }

    public boolean isPageBackToCenterAnimationFinish() {
        return !mPageBackToCenterAnimationPlaying;
    }

    /**
     * Calls g() on the timeline built by the latest pageBackToCenterAnimation, if there was one.
     */
    public void forceFinishBackToCenterAnimation() {
        if (mPageUpAnimationTimeLine != null) {
            mPageUpAnimationTimeLine.g();
        }
    }

    /**
     * Event scheduled by updateDragPage and removed again by cleanAllPostEvent.
     */
    private com.mitara.smengine.o createSwitchPageAnimationEvent() {
        return new hr(this, 100);
    }

    public void setPageView(PageView pageView) {
        mPageView = pageView;
    }

    public void setCurrentLongPressedPage(Page currentLongPressedPage) {
        this.mCurrentLongPressedPage = currentLongPressedPage;
    }

    public Page getCurrentLongPressedPage() {
        return this.mCurrentLongPressedPage;
    }

    /**
     * Created lazily on first use, then the same instance is returned.
     */
    final com.mitara.smengine.aj getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = com.mitara.smengine.aj.a();
        }
        return mNotificationManager;
    }

    /**
     * Does nothing while mSwitchPageAnimation is set; no shown line clears it back to null. Both
     * mCurrentCollidedPage and mCurrentLongPressedPage must be in mAllPage, since an index of -1
     * makes the list lookups throw.
     */
    final void SwitchPageAnimation() {
        if (mSwitchPageAnimation == null) {
            // Must run before the reorder below, because it derives the animated pages from the
            // old indices.
            generateDataList();
            int collideIndex = mAllPage.indexOf(mCurrentCollidedPage);
            int dragIndex = mAllPage.indexOf(mCurrentLongPressedPage);

            // Keeps the location of the dragged page's original slot for the hp animation.
            com.mitara.smengine.b.g dragPageOriginalPos = new com.mitara.smengine.b.g();
            com.mitara.smengine.b.g physicalLocation = (com.mitara.smengine.b.g)mAllPageLocation.get(dragIndex);
            dragPageOriginalPos.a(physicalLocation.i, physicalLocation.j, physicalLocation.k);

            // Moves the dragged page to the collided index. Dragging B over D in [A,B,C,D] gives
            // [A,C,D,B]; dragging D over A gives [D,A,B,C].
            mAllPage.remove(mCurrentLongPressedPage);
            mAllPage.add(collideIndex, mCurrentLongPressedPage);
            mPageView.updatePageList(mAllPage);
            mSwitchAnimationPlaying = true;

            // hs is the completion object passed to hp.
            mSwitchPageAnimation = new hp(mPageView, mAnimationPageList, mAnimationPageIndexList, dragPageOriginalPos, mToward, new hs(this));

        }
    }

    /**
     * Runs the same hit test as updateDragPage at the last drag position, but starts the switch at
     * once instead of scheduling a delayed event.
     */
    final void forceCollideWith() {
        ArrayList inWindowPageList = mPageView.getAllPagesInWindow();
        log.d("### page in window size = " + inWindowPageList.size());
        float screenX = mPreX;
        float screenY = mPreY;

        if (screenX < DELTA) {
            screenX = DELTA;
        }
        if (screenX > b_2.L - DELTA) {
            screenX = b_2.L - DELTA;
        }
        log.d("### screenX = " + screenX + " screenY = " + screenY);
        com.mitara.smengine.b.g screenLocation = new com.mitara.smengine.b.g();
        a.a(screenX, screenY, b_2.L, b_2.M, screenLocation);

        com.mitara.smengine.b.g worldLocation = new com.mitara.smengine.b.g();
        mCurrentLongPressedPage.getWorldTranslate(worldLocation);
        mDraggedPagePos.a(worldLocation.i, worldLocation.j, 0.0f);
        mCurrentCollidedPage = null;

        // A hit on the dragged page itself is recorded but the scan continues, so any other hit
        // page wins. The result is the dragged page only when nothing else is hit.
        for (int i = 0; i < inWindowPageList.size(); i++) {
            Page page = (Page) inWindowPageList.get(i);
            com.mitara.smengine.k bv = page.getWorldBoundingVolume();
            com.mitara.smengine.k labelBoundingVolume = page.getTitleView().getWorldBoundingVolume();
            if (bv.a(mDraggedPagePos) || labelBoundingVolume.a(mDraggedPagePos)) {
                mCurrentCollidedPage = page;
                if (mCurrentCollidedPage != mCurrentLongPressedPage) {
                    break;
                }
            }
        }

        if (mCurrentCollidedPage == null) {
        if (dm.b) {
            log.c("DEBUG", "mCurrentCollidedPage == null");
        }
            cleanAllPostEvent();
        } else {
            if (mCurrentCollidedPage != mCurrentLongPressedPage) {
                if (!mSwitchAnimationPlaying) {
                    mPreCollidedPage = mCurrentCollidedPage;
                    SwitchPageAnimation();
                }
            }
        }
    }

    /**
     * Passes the pending event, which may already be null, to a() on the same ct.n().e() object
     * that updateDragPage scheduled it with, then drops the reference.
     */
    final void cleanAllPostEvent() {
        com.mitara.smengine.ct.n().e().a(mSwitchPageAnimationEvent);
        mSwitchPageAnimationEvent = null;
    }

    /**
     * Fills the animation lists from the current mAllPage indices; SwitchPageAnimation calls it
     * before reordering.
     */
    private void generateDataList() {
        mAnimationPageList.clear();
        mAnimationPageIndexList.clear();
        int collideIndex = mAllPage.indexOf(mCurrentCollidedPage);
        int dragIndex = mAllPage.indexOf(mCurrentLongPressedPage);
        // Forward case: the pages after the dragged one up to and including the collided one. For
        // drag index 1 and collide index 3 these are indices 2 and 3.
        if (collideIndex > dragIndex) {
            mToward = 0;
            for (int i = dragIndex + 1; i <= collideIndex; i++) {
                Page page = (Page) mAllPage.get(i);
                mAnimationPageList.add(page);
                mAnimationPageIndexList.add(mAllPage.indexOf(page));
            }
        } else {
            // Backward case: walks down from just before the dragged page to the collided page.
            // For drag index 3 and collide index 0 this gives 2, 1, 0. A null collided page gives
            // index -1, lands here and throws.
            mToward = 1;
            if (mCurrentCollidedPage != null) {
                for (int i = dragIndex - 1; i >= collideIndex; i--) {
                    Page page = (Page) mAllPage.get(i);
                    mAnimationPageList.add(page);
                    mAnimationPageIndexList.add(mAllPage.indexOf(page));
                }
            } else {
                throw new RuntimeException(" ### generateDataList, mcurrentCollidePage == null");
            }
        }
    }

    /**
     * Sends the dragged page back into the layout at the location saved for the index it now has
     * in mAllPage. After a switch, that is the original position of the slot it moved into.
     */
    public void pageBackToCenterAnimation() {
    	dv.c().I();

        int index = mAllPage.indexOf(mCurrentLongPressedPage);
        com.mitara.smengine.b.g movePos = (com.mitara.smengine.b.g) mAllPageLocation.get(index);

        mPageUpAnimationTimeLine = new com.mitara.smengine.f();
        com.mitara.smengine.bu moveAnimation = new com.mitara.smengine.bu(mCurrentLongPressedPage);
        moveAnimation.b(LONG_PRESS_PAGE_UP_ANIMATION_DURATION);
        // 14 is passed to both animations here as in the lift code.
        moveAnimation.a(14);

        // Set before the timeline starts. No shown line clears it, so it depends on code reached
        // through the ht callback.
        mPageBackToCenterAnimationPlaying = true;
        com.mitara.smengine.b.g location = mCurrentLongPressedPage.getLocation();
        moveAnimation.a(0, location.i, location.j, location.k, movePos.i, movePos.j, movePos.k);
        mCurrentLongPressedPage.hidePageShadow(mPageUpAnimationTimeLine, LONG_PRESS_PAGE_UP_ANIMATION_DURATION, 0);
        mPageUpAnimationTimeLine.a(0.0f, moveAnimation);

      // This branch reverses the scale-up from the else branch of pageLongPressAnimation. The
      // scale goes from scaleX times NormalScreenScale back to scaleX, e.g. with widths 400 and
      // 500 from 0.8 × 1.11 ≈ 0.89 to 0.8.
      if (!dq.c().a()) {
          com.mitara.smengine.b.g eyepos = com.mitara.smengine.ct.n().i().b().a();

          float NormalScreenScale = eyepos.k / (eyepos.k - LONG_PRESS_PAGE_UP_DISTANCE);
          LayoutProperty longPressPageLayout  = b_2.h(b_2.aB);
          LayoutProperty normalPageLayout = b_2.h(b_2.aC);
          // Ratio of the normal page size to the long-press page size, per axis.
          float scaleX = normalPageLayout.page_width / longPressPageLayout.page_width;
          float scaleY = normalPageLayout.page_height / longPressPageLayout.page_height;
          com.mitara.smengine.bu scaleAnimation = new com.mitara.smengine.bu(mCurrentLongPressedPage);
          scaleAnimation.b(LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION);
          scaleAnimation.a(14);
          scaleAnimation.a(false);
          scaleAnimation.a(1, scaleX * NormalScreenScale,  scaleY * NormalScreenScale, 1.0f, scaleX, scaleY, 1.0f);
          mPageUpAnimationTimeLine.a(0.0f, scaleAnimation);
      }

        mPageUpAnimationTimeLine.a(new ht(this));
        // The move, shadow and optional scale all share this timeline, and it starts only after
        // all are added.
        mPageUpAnimationTimeLine.j();
    }

    /**
     * Rebuilds the three parallel lists from the visible pages so that index i refers to the same
     * page in each. startDragPage calls it before the page is detached.
     */
    private void saveLocation() {
        int pageSize = mPageView.getVisiblePageCount();
        mAllPage.clear();
        mAllPageLocation.clear();
        mAllPageWorldLocation.clear();
        for (int i = 0; i < pageSize; i++) {
            Page page = mPageView.getPageByIndex(i);
            mAllPage.add(page);
            mAllPageLocation.add(page.getLocation().e());
            com.mitara.smengine.b.g temp = new com.mitara.smengine.b.g();
            page.getWorldTranslate(temp);
            mAllPageWorldLocation.add(temp);
        }
    }

    private void handleLongPress() {
    }

    /**
     * -1 within 50 of the left edge, 1 within 50 of b_2.J, else 0; if b_2.J were 720, 680 gives 1
     * and 40 gives -1.
     */
    private int whichSide(float screenX) {
        if (screenX < 50.0f) {
            return -1;
        }
        if (screenX > b_2.J - 50) {
            return 1;
        }
        return 0;
    }

    public void pageLongPressAnimation(float screenX, float screenY) {
        // Calls g() on any earlier lift timeline before replacing it.
        if (mPageLongpressAnimationTimeLine != null) {
            mPageLongpressAnimationTimeLine.g();
        }
        mPageLongpressAnimationTimeLine = new com.mitara.smengine.f();

        com.mitara.smengine.b.g eyepos = com.mitara.smengine.ct.n().i().b().a();

      // Moves this node toward the eye. i and j shrink by (k - 60) / k and k grows by 60, so with
      // an eye k of 600 a world point (100, 50, 0) becomes (90, 45, 60). The target is then mapped
      // into parent space with the inverse parent world transform.
      if (dq.c().a()) {
          com.mitara.smengine.bu moveAnimation = new com.mitara.smengine.bu(this);
          moveAnimation.b(LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION);
          moveAnimation.a(14);

          com.mitara.smengine.b.g pageWorldTranslate = new com.mitara.smengine.b.g();
          getWorldTranslate(pageWorldTranslate);
          com.mitara.smengine.b.g location = getLocation();
          float targetWorldX = (eyepos.k - LONG_PRESS_PAGE_UP_DISTANCE) / eyepos.k * pageWorldTranslate.i;
          float targetWorldY = (eyepos.k - LONG_PRESS_PAGE_UP_DISTANCE) / eyepos.k * pageWorldTranslate.j;
          float targetWorldZ = pageWorldTranslate.k + LONG_PRESS_PAGE_UP_DISTANCE;
          com.mitara.smengine.b.g targetWorldPosition = new com.mitara.smengine.b.g(targetWorldX, targetWorldY, targetWorldZ);
          com.mitara.smengine.b.e inverseParentTransform = this.getParent().getWorldTransform().g();
          com.mitara.smengine.b.g targetPosition = new com.mitara.smengine.b.g();
          inverseParentTransform.a(targetWorldPosition, targetPosition);
          moveAnimation.a(0, location.i, location.j, location.k, targetPosition.i, targetPosition.j, targetPosition.k);
          mPageLongpressAnimationTimeLine.a(0.0f, moveAnimation);
        } else {
          LayoutProperty longPressPageLayout  = b_2.h(b_2.aB);
          LayoutProperty normalPageLayout = b_2.h(b_2.aC);
          float scaleX = normalPageLayout.page_width / longPressPageLayout.page_width;
          float scaleY = normalPageLayout.page_height / longPressPageLayout.page_height;
          com.mitara.smengine.bu scaleAnimation = new com.mitara.smengine.bu(mCurrentLongPressedPage);
          scaleAnimation.b(LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION);
          scaleAnimation.a(14);
          scaleAnimation.a(false);
          float NormalScreenScale = eyepos.k / (eyepos.k - LONG_PRESS_PAGE_UP_DISTANCE);
          scaleAnimation.a(1, scaleX,  scaleY, 1.0f, scaleX * NormalScreenScale, scaleY * NormalScreenScale, 1.0f);
          mPageLongpressAnimationTimeLine.a(0.0f, scaleAnimation);
        }

        // Builds but does not start the timeline; startDragPage adds the shadow and calls j()
        // itself.
        mPageLongpressAnimationTimeLine.a(new hu(this, screenX, screenY));
    }

    public void forceFinishPageLongPressAnimation() {
        if (mPageLongpressAnimationTimeLine != null) {
            mPageLongpressAnimationTimeLine.g();
        }
    }

    /**
     * Ignores the event unless user interaction is enabled, event.l() is 0 and event.a() is 1. It
     * returns true only when a case reached mTouchListener.
     */
    @Override
    public boolean onTouchEvent(com.mitara.smengine.cr event) {
        boolean handled = false;
        if (!isUserInteractionEnable() || event.l() != 0 || event.a() != 1) {
            return handled;
        }

        switch (event.g()) {

            case 2:
                if (mTouchListener != null) {
                    mTouchListener.b(event);
                    handled = true;
                }
                break;

            case 4:
                handleLongPress();
                break;

            case 6:
                if (mSingleTapListener != null) {
                    mSingleTapListener.a(event);
                }
                break;

            case 12:
                if (mTouchListener != null) {
                    mTouchListener.a(event);
                    handled = true;
                }
                break;

            case 13:
                if (mTouchListener != null) {
                    mTouchListener.b(event);
                    handled = true;
                }
                break;

            default:
                break;
        }
        return handled;
    }

    /**
     * False only when moving -1 from the first screen or 1 from the last. With 5 screens, --size
     * makes the last index 4.
     */
    private boolean canChangeScreen(int direction) {
        int index = mPageView.getScreenIndex();
        int size = mPageView.getScreenCount();
        if (index == 0 && direction == -1) {
            return false;
        } else if (index == --size && direction == 1) {
            return false;
        }
        return true;
    }

    /**
     * Records the dragged page, snapshots the layout, places this node at the page's position in
     * PageView space, starts the lift and then takes over the page. Always returns true.
     */
    public boolean startDragPage(Page draggingPage, float downX, float downY) {
        mPreX = 0;
        mPreY = 0;
        mOnDragPage = true;
        mDragPage = draggingPage;
        mCurrentLongPressedPage = mDragPage;

        hl.b().a(2, true);

        dv.c().J();
        dv.c().k();
    com.mitara.smengine.ct.n().l().a(true);
    // Taken while the page is still in the PageView so that every slot location is recorded.
    saveLocation();
        com.mitara.smengine.b.g pageWorldTranslate = new com.mitara.smengine.b.g();
        mDragPage.getWorldTranslate(pageWorldTranslate);

        // Maps the page's world position through the inverse of the PageView world transform and
        // places this node there.
        com.mitara.smengine.b.g pagePositionAfterRemoved =  mPageView.getWorldTransform().g().a(pageWorldTranslate, new com.mitara.smengine.b.g());
        setTranslate(pagePositionAfterRemoved.i, pagePositionAfterRemoved.j, pagePositionAfterRemoved.k);
        // Refreshes world transforms so pageLongPressAnimation reads this node's new world
        // position.
        updateGeometricState();

        pageLongPressAnimation(downX, downY);
        // The shadow is added to the lift timeline created just above, so it runs alongside the
        // lift.
        mCurrentLongPressedPage.showPageShadow(mPageLongpressAnimationTimeLine, LONG_PRESS_PAGE_LONGPRESS_ANIMATION_DURATION, 0);
        mDragPage.setLayerStatus(1);
        if (b_2.ak) {
            setUseGaussianEffect(true);
        }

        mDragPage.changeAncestor(this);

        // Starts the lift only after the layer, effect and ancestor changes are done.
        mPageLongpressAnimationTimeLine.j();
        return true;
    }

    /**
     * Toggles the blur path for the long-pressed page. True moves the page, its batch shadow and
     * its cover to render queue 3 and puts the shadow on layer b; false moves them back to queue 1
     * with the shadow on layer f.
     */
    final void setUseGaussianEffect(boolean use) {
        dv.c().g(use);

        // The static blur flags are always set opposite to use. The cast requires the long-pressed
        // page to be a PageWithRenderTarget.
        mCurrentLongPressedPage.getTitleView().setUseStaticGaussian(!use);
        ((PageWithRenderTarget)mCurrentLongPressedPage).setUseStaticGaussian(!use);
        Iterator i = mCurrentLongPressedPage.getAllPageCell().iterator();
        while (i.hasNext()) {
            Cell cell = (Cell) i.next();
            cell.setPostEffectQueue(use);
        }
        dt layer = dq.c().b(1);
        if (use) {
            mCurrentLongPressedPage.setRenderQueue(3);
            mCurrentLongPressedPage.getBatchShadow().setRenderQueue(3);
            mCurrentLongPressedPage.getRenderState().j(true);
            mCurrentLongPressedPage.getBatchShadow().setLayer(layer.b);
            mCurrentLongPressedPage.getRenderState().b(2);
            RectNode pageCover = mCurrentLongPressedPage.getPageCover();
            if (pageCover != null) {
                pageCover.setRenderQueue(3);
            }
        } else {
            mCurrentLongPressedPage.setRenderQueue(1);
            mCurrentLongPressedPage.getBatchShadow().setLayer(layer.f);
            mCurrentLongPressedPage.getBatchShadow().setRenderQueue(1);
            mCurrentLongPressedPage.getRenderState().j(false);
            RectNode pageCover = mCurrentLongPressedPage.getPageCover();
            if (pageCover != null) {
                pageCover.setRenderQueue(1);
            }
        }
    }

    /**
     * Resets the accumulated deltas and records this node's location as the drag start.
     */
    public void initDragPage() {
        mNeedMoveX = 0.0f;
        mNeedMoveY = 0.0f;
        mPageBeginPosition = this.getLocation().e();
    }

    /**
     * Moves this node by one drag step, keeps it vertically within bounds and then decides whether
     * to change screen or schedule a page switch.
     */
    public void updateDragPage(float dx, float dy, float screenX, float screenY) {
        if (!mOnDragPage) {
            return;
        }

        mPreX = screenX;
        mPreY = screenY;

        // The j sum subtracts dy, the same sign flip used when dy is applied to this node's j
        // below.
        mNeedMoveX += dx;
        mNeedMoveY -= dy;

        int whichSide = 0;

        // Lifted case: the page sits 60 closer to the eye, so screen deltas are shrunk by (k - 60)
        // / k before use.
        if (dq.c().a()) {
            com.mitara.smengine.b.g pageWorldTranslate = new com.mitara.smengine.b.g();
            getWorldTranslate(pageWorldTranslate);
            com.mitara.smengine.b.g eyepos = com.mitara.smengine.ct.n().i().a().a();
            float zoom = (eyepos.k - LONG_PRESS_PAGE_UP_DISTANCE) / eyepos.k;
            float tmp = b_2.K * zoom;
            LayoutProperty normalScreenPageLayout  = b_2.h(b_2.aj);
            // keep the dragged page vertically within the visible area
            float GLIGHT_SPANCE = (tmp + normalScreenPageLayout.page_height) / 2;
            dx *= zoom;
            dy *= zoom;
            // If the new j would pass the bound, dy is reduced so j lands on it. With a bound of
            // 500, j at 480 and dy at -40, the result 520 would pass, so dy becomes -20 and j ends
            // at 500.
            if (pageWorldTranslate.j - dy > GLIGHT_SPANCE) {
                dy = pageWorldTranslate.j - GLIGHT_SPANCE;
            } else if (pageWorldTranslate.j - dy < -GLIGHT_SPANCE) {
                dy = pageWorldTranslate.j + GLIGHT_SPANCE;
            }
            // Divides by the parent scale to turn the world delta into a local one.
            com.mitara.smengine.b.g parentScale = this.getParent().getScale();
            com.mitara.smengine.b.g location = this.getLocation();
            this.setTranslate(location.i + dx / parentScale.i, location.j - dy / parentScale.j, location.k);
        } else {
        // Scaled case: no lift, so deltas are used as they are, and the bound grows by the eye
        // ratio applied to the page height.
        com.mitara.smengine.b.g pageWorldTranslate = new com.mitara.smengine.b.g();
        getWorldTranslate(pageWorldTranslate);
        com.mitara.smengine.b.g eyepos = com.mitara.smengine.ct.n().i().a().a();
        float zoom = eyepos.k / (eyepos.k - LONG_PRESS_PAGE_UP_DISTANCE);
        LayoutProperty normalScreenPageLayout  = b_2.h(b_2.aj);
        float GLIGHT_SPANCE = (b_2.K + normalScreenPageLayout.page_height * zoom) /2;
        if (pageWorldTranslate.j - dy > GLIGHT_SPANCE) {
            dy = pageWorldTranslate.j - GLIGHT_SPANCE;
        } else if (pageWorldTranslate.j - dy < -GLIGHT_SPANCE) {
            dy = pageWorldTranslate.j + GLIGHT_SPANCE;
        }
        com.mitara.smengine.b.g location = this.getLocation();
        this.setTranslate(location.i + dx, location.j - dy, location.k);
      }
        // Refreshes world transforms before the hit test reads the page's new world position.
        updateGeometricState();

        whichSide = whichSide(screenX);

        // Screen changes are only requested while no switch or return animation runs. changeScreen
        // receives 0 as well when the drag is away from both edges.
        if (!mSwitchAnimationPlaying && !mPageBackToCenterAnimationPlaying) {
            if (whichSide != 0) {
                cleanAllPostEvent();
            } else  {
                // When l() on the animation controller is true, the guard is cleared so the same
                // page can trigger a switch again.
                if (mPageView.getAnimationController().l()) {
                    mPreCollidedPage = null;
                }
            }
            dv.c().m().changeScreen(whichSide);
        }

        // At an edge no hit test is made, and the guard is cleared for when the drag comes back.
        if (whichSide != 0) {
            mPreCollidedPage = null;
            return;
        }

        ArrayList pages = mPageView.getAllPagesInWindow();
    com.mitara.smengine.b.g pageWorldTranslate = new com.mitara.smengine.b.g();
    mCurrentLongPressedPage.getWorldTranslate(pageWorldTranslate);
        // Hit test on i and j only; k is fixed at 0.
        mDraggedPagePos.a(pageWorldTranslate.i, pageWorldTranslate.j, 0.0f);
        mCurrentCollidedPage = null;
        for (int i = 0; i < pages.size(); i++) {
            Page page = (Page) pages.get(i);
            com.mitara.smengine.k bv = page.getWorldBoundingVolume();
            com.mitara.smengine.k labelBoundingVolume = page.getTitleView().getWorldBoundingVolume();
            if (bv.a(mDraggedPagePos) || labelBoundingVolume.a(mDraggedPagePos)) {
                mCurrentCollidedPage = page;
                if (mCurrentCollidedPage != mCurrentLongPressedPage) {
                    break;
                }
            }
        }

        if (mCurrentCollidedPage == null) {
        if (dm.b) {
            log.c("DEBUG", "mCurrentCollidedPage == null");
        }
            cleanAllPostEvent();
            return;
        }
        if (mCurrentCollidedPage != mCurrentLongPressedPage) {
            // Still over the page that already has a switch scheduled or running, so the event
            // keeps its timing.
            if (mPreCollidedPage == mCurrentCollidedPage) {
                if (dm.b) {
                    log.d("### mPreCollidedPage == mCurrentCollidedPage ....");
                }
            } else {
                // A new target cancels the pending event. When the hit is the dragged page itself,
                // this branch is not reached and a pending event stays.
                cleanAllPostEvent();
                // A new event is scheduled only when no animation runs and a(1) on hl.b() is
                // false.
                if (!mSwitchAnimationPlaying && !mPageBackToCenterAnimationPlaying && !hl.b().a(1)) {
                    mPreCollidedPage = mCurrentCollidedPage;
                    mSwitchPageAnimationEvent = createSwitchPageAnimationEvent();
                    // The switch fires only if the page stays over the target for 0.3; any change
                    // of target cancels it first.
                    com.mitara.smengine.ct.n().e().a(mSwitchPageAnimationEvent, 0.3f);
                }
            }
        }
    }

    /**
     * Does nothing after the first call until the next startDragPage.
     */
    public void endDragPage() {
        if (!mOnDragPage) {
            return;
        }
        mOnDragPage = false;
        // Passes null to a() on the touch listener, the same method that receives event code 12.
        if (mTouchListener != null) {
            mTouchListener.a(null);
        }
    }
}
