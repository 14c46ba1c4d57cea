/*
 * Runs the drag of a group of selected launcher cells as one scene node. startDragIcon or a type-4
 * touch calls handleLongPress, which moves the cells under this node, orders them, starts the
 * gather animation and the count label. updateDragIcon then moves the node, tracks which page lies
 * under it and updates that page's drop cover. Later calls play the return, spread-out or fade
 * animations, and a "settingButtonStatus" notification resets and clears the selection.
 * mSelectedCellList, mCurrentPage, mPrePage and mTimeLine are shared by most methods.
 */
package com.mitara.launcher;

import android.graphics.Bitmap;

import com.mitara.home.R;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.data.bg;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ai;
import com.mitara.smengine.aj;
import com.mitara.smengine.ak;
import com.mitara.smengine.at;
import com.mitara.smengine.bu;
import com.mitara.smengine.cm;
import com.mitara.smengine.cp;
import com.mitara.smengine.cr;
import com.mitara.smengine.ct;
import com.mitara.smengine.f;
import com.mitara.smengine.b.a;
import com.mitara.smengine.b.g;
import com.mitara.smengine.b.h;
import com.mitara.smengine.e.d;

import java.util.ArrayList;
import java.util.Collections;

public class MultiSelectNode extends SceneNode implements ak {
    static final dm log = dm.a(MultiSelectNode.class);

    private static final int LONG_PRESSED_CELL_LAYER_DELTA = 4;

    private static final float LONG_PRESS_APPNAME_HIDE_DISTANCE = 100f;

    /**
     * Raw list of Cell objects; duplicates are not checked, and after handleLongPress the
     * long-pressed cell is at index 0.
     */
    ArrayList mSelectedCellList = new ArrayList();
    /**
     * Distinct pages the selected cells came from, rebuilt by each handleLongPress and passed to
     * the fade animation.
     */
    ArrayList mSelectedCellPageList = new ArrayList();
    PageView mPageView;
    Page mCurrentPage;
    /**
     * Page whose covers were last shown, so they can be hidden when the node moves to another
     * page.
     */
    Page mPrePage;
    String mLongPressName;
    RectNode mLongPressTextRect;
    bu mHideLongPressTextRectAnim;
    Cell mLongPressCell;
    private g mTouchedWorldPos;
    boolean mCanDrop = false;
    private boolean mCollideWithDock = false;
    private int mDelta = 8;
    private boolean mOnDragIcon = false;
    et mMultiSelectConcentrateAnimation;
    eq mMultiSelectAllCellBackToPageAnimation;
    fm mMultiSelectSpreadOutAnimation;
    private ew mMultiSelectFadeinFadeoutAnimation;
    private g mInitLocation;
    /**
     * Shared by handleLongPress and multiSelectAllCellBackToPage; each calls g() on the old value
     * before replacing it.
     */
    f mTimeLine;
    private aj mNotificationManager;
    private float mNeedMoveX = 0.0f;
    private float mNeedMoveY = 0.0f;
    private g mIconBeginPosition;

    public MultiSelectNode(String name) {
        super(name);
        // Subscribes to the same key that handleNotification matches.
        getNotificationManager().a("settingButtonStatus",this);

        setTouchListener(new fh(this));

        setSingleTapListener(new fg(this));
    }

    public boolean multiSelectedCellListWillBeClear() {
        return mMultiSelectSpreadOutAnimation != null;
    }

    public ArrayList getAllSelectedCellList() {
        return mSelectedCellList;
    }

    public void setPageView(PageView pageView) {
        mPageView = pageView;
    }

    /**
     * Returns the new size; adding the same cell twice counts it twice.
     */
    public int addCellToSelectedList(Cell cell) {
        mSelectedCellList.add(cell);
        int size = mSelectedCellList.size();
        return size;
    }

    public boolean multiSelectListFull() {
        // True only when the selection count equals the current page's cell count, not when it
        // merely exceeds it.
        return mSelectedCellList.size() == mPageView.getCurrentPageCellCount();
    }

    public int getCurrentSelectedCellCount() {
        return mSelectedCellList.size();
    }

    /**
     * Removes the first matching entry and returns the remaining count.
     */
    public int removeCellFromSelectedList(Cell cell) {
        mSelectedCellList.remove(cell);
        return mSelectedCellList.size();
    }

    final aj getNotificationManager() {
        // Created lazily from aj.a() on first use and reused after that.
        if (mNotificationManager == null) {
            mNotificationManager = aj.a();
        }
        return mNotificationManager;
    }

    final void hideCover() {
        if (mPrePage != null) {
            mPrePage.hideAllCover();
        }
    }

    public void setLongPressCell (Cell cell) {
        mLongPressCell = cell;
    }

    @Override
    public void handleNotification(String key, ai notifyInfo) {
        // Resets each selected cell's cover state and then empties the list. Cells with an active
        // icon view get the edit-mode animation cover; the rest have both covers turned off.
        if (key.equals("settingButtonStatus")) {
            Cell cell = null;
            for (int i = 0; i < mSelectedCellList.size(); i++) {
                cell = (Cell) mSelectedCellList.get(i);
                cell.cleanCellAnimationStatus(Cell.CELL_IN_MULTI_SELECT);
                if (cell.getActiveIconView() != null) {
                    cell.hideMultiSelectCoverForActiveIcon();
                    cell.hideMultiSelectCover();
                    cell.setShowCellIntoPageEditModeAnimationCover(true);
                } else {
                    cell.setShowCellIntoPageEditModeCover(false);
                    cell.setShowMultiSelectCover(false);
                }
                cell.setDisplayUpdate();
            }
            mSelectedCellList.clear();
        }
    }


    public void onRemove(String key) {
    }

    private void coverShow() {
        // A null mCurrentPage restores mPrePage without showing any cover on this call.
        if (mCurrentPage != null) {
            if(mCurrentPage != mPrePage) {
                if(mPrePage != null) {
                    hideCover();
                }
                mPrePage = mCurrentPage;
            }
            // The page decides from the number of selected cells whether all of them fit, and
            // shows the can-drop or no-space cover to match.
            if (mCurrentPage.canDropAllCell(mSelectedCellList.size())) {
                mCurrentPage.showCanDropCover();;
            } else {
                mCurrentPage.showPageNoSpaceText();
                mCurrentPage.showCanNotDropCover();
            }
        } else {
            mCurrentPage = mPrePage;
        }
        // While colliding, page covers are hidden and mCurrentPage is cleared, so no page counts
        // as the drop target.
        mCollideWithDock = dv.c().n().isCollidedWith(this);
        if (mCollideWithDock) {
            hideCover();
            mCurrentPage = null;
        }
    }

    private void handleLongPress() {
        dv.c().J();

        hl.b().a(2, true);

        if(!dv.c().m().doNotCreateEmptyPage()) {
            dv.c().m().createEmptyScreen();
        }
        ct.n().l().a(true);
        // mTouchedWorldPos must have been set before this runs; startDragIcon sets it.
        g touchedPos = mTouchedWorldPos;
        dv.c().C();
        mSelectedCellPageList.clear();
        // Maps the touched world position through mPageView's world transform and places this node
        // there; the value from result.e() becomes mInitLocation, which isAway measures from.
        g result = mPageView.getWorldTransform().g().a(touchedPos, new g());
        setTranslate(result.i, result.j, result.k);
        mInitLocation = result.e();
        if (dm.b) {
            log.c("DEBUG", "multiselectNode result .x = " + result.i + "result.y =" + result.j);
        }
        updateGeometricState();

        // Moves every selected cell under this node so they follow it during the drag.
        for (int i = 0; i < mSelectedCellList.size(); i++) {
            ((Cell)mSelectedCellList.get(i)).changeAncestor(this);
        }
        // After the fl sort, the long-pressed cell, if any, is moved to the front so it takes
        // index 0 in the loop below.
        Collections.sort(mSelectedCellList, new fl(this));
        if (mLongPressCell != null) {
            mSelectedCellList.remove(mLongPressCell);
            mSelectedCellList.add(0, mLongPressCell);
        }
        for (int i = 0; i < mSelectedCellList.size(); i++) {
            Cell cell = (Cell) mSelectedCellList.get(i);
            cell.setNeedDisplay();
            cell.setShowOuterShadow(true);
            cell.showOuterShadow();
            cell.setRenderBgToRenderTarget(false);
            // Index 0 gets layer offset 0; every other cell gets (i + 1) * -8, so index 1 is -16
            // and index 2 is -24.
            cell.setLayerStatus(5, (i == 0) ? 0 : (i + 1) * -8);
            Page parent = (Page) cell.getPreParent();
            if (!mSelectedCellPageList.contains(parent)) {
                mSelectedCellPageList.add(parent);
            }
            // With b_2.ak set, the front cell shows its rect over a background taken from the
            // second cell's generated icon. A lone cell instead draws with post effect, and the
            // others only use the background UV.
            if (b_2.ak) {
                if (i == 0) {
                    if (i + 1 < mSelectedCellList.size()) {
                        Cell secondCell = (Cell) mSelectedCellList.get(i + 1);
                        secondCell.generateGaussianIcon();
                        cell.setUseBackgroundUVGaussian(true, 0, i);
                        cell.showGaussianIconRect(true);
                        cell.getGaussianIconAnim(mTimeLine, 0.1f, 0.2f, true);
                    } else if (1 == mSelectedCellList.size()) {
                        cell.setDrawWithPostEffect(true);
                    }
                } else {
                    cell.setUseBackgroundUVGaussian(true, 0, i);
                    cell.showGaussianIconRect(false);
                }
            }
        }
        if (b_2.ak && 1 == mSelectedCellList.size()) {
            dv.c().g(true);
        }
        // Discards the previous timeline, then queues the label and gather animations on a new one
        // before calling j().
        if (mTimeLine != null) {
            mTimeLine.g();
        }
        mTimeLine = new f();
        showLongPressAppName(mTimeLine, 0.2f);
        MultiSelectConcentrateAnimation(mTimeLine);
        mTimeLine.j();

        // Runs last, after the node has reached its new position.
        coverShow();
    }

    // -1 near the left edge, 1 near the right edge, 0 otherwise
    private int whichSide(float touch_x) {
        // The bands are 50 units wide at each edge; e.g. with b_2.J at 1000, x = 960 returns 1 and
        // x = 30 returns -1.
        if (touch_x < 50f) {
            return -1;
        } else if (touch_x > b_2.J - 50) {
            return 1;
        }
        return 0;
    }

    final f multiSelectAllCellBackToPage() {
        // Returns null without changes while an earlier return animation has its b flag set.
        if (mMultiSelectAllCellBackToPageAnimation != null
                && mMultiSelectAllCellBackToPageAnimation.b) {
            return null;
        }
        if (mTimeLine != null) {
            mTimeLine.g();
        }
        mTimeLine = new f();
        Cell cell = null;
        for (int i = 0; i < mSelectedCellList.size(); i++) {
            cell = (Cell) mSelectedCellList.get(i);
            // Each cell's cover and gaussian animations are queued on the new timeline, which is
            // returned to the caller along with the eq animation built on it.
            cell.showMultiSelectCoverRectAnimation(mTimeLine, 0.3f, 0.1f);
            cell.setVisibilityForBatchDrawShadow(true);
            if (cell.getGaussianIconRect() != null) {
                cell.getGaussianIconAnim(mTimeLine, 0.3f, 0.0f, false);
            }
        }
        mMultiSelectAllCellBackToPageAnimation = new eq(mPageView, mTimeLine,
                mSelectedCellList, new fc(this));

        return mTimeLine;
    }

    final f multiSelectSpreadOutAnimation() {
        // Returns null while an earlier spread-out is running. mCurrentPage must not be null,
        // because its cells are passed to the animation.
        if (mMultiSelectSpreadOutAnimation != null
                && mMultiSelectSpreadOutAnimation.b) {
            return null;
        }
        mMultiSelectSpreadOutAnimation = new fm(mPageView,
                mCurrentPage.getAllPageCell(), mSelectedCellList,
                new fd(this));
        return mMultiSelectSpreadOutAnimation.a();
    }

    final f MultiSelectFadeinFadeoutAnimation(ArrayList cells) {
        if (mMultiSelectFadeinFadeoutAnimation != null) {
        }
        // Uses the pages gathered by the last handleLongPress and passes no callback.
        mMultiSelectFadeinFadeoutAnimation = new ew(mPageView, cells,
                mSelectedCellPageList, null);
        return mMultiSelectFadeinFadeoutAnimation.a();
    }

    private void MultiSelectConcentrateAnimation(f timeLine) {
        // Skips when an earlier gather animation has its a flag set, so two never overlap.
        if (mMultiSelectConcentrateAnimation != null
                && mMultiSelectConcentrateAnimation.a) {
            return;
        }
        for (int i = 0; i < mSelectedCellList.size(); i++) {
            ((Cell)mSelectedCellList.get(i)).hideMultiSelectCoverRectAnimation(timeLine, 0.3f,
                    0.0f);
        }
        mMultiSelectConcentrateAnimation = new et(mPageView,
                timeLine, mSelectedCellList, new fe(this));
    }

    @Override
    public boolean onTouchEvent(cr event) {
        if (isUserInteractionEnable()) {
           // Only events with l() == 0 and a() == 1 are handled. Types 2, 12 and 13 go to
           // mTouchListener and return true only if a listener exists. Type 4 starts the long
           // press and type 6 goes to the single-tap listener, and both of those still return
           // false.
           if (event.l() == 0) {
                switch (event.a()) {
                    case 1:
                        switch (event.g()) {
                            case 2:
                                if (mTouchListener != null) {
                                    mTouchListener.b(event);
                                    return true;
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
                                    mTouchListener.a((cr)event);
                                    return true;
                                }
                                break;
                            case 13:
                                if (mTouchListener != null) {
                                    mTouchListener.b((cr)event);
                                    return true;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        return false;
    }


    private void showLongPressAppName(f timeLine, float delay) {
        // The label is built only once, while mLongPressTextRect is null.
        if (mLongPressTextRect == null) {
            if (mSelectedCellList.size() == 1) {
                mLongPressName = dv.c().a(R.string.has_selected_1_app_float);
            } else {
                mLongPressName = dv.c().a(R.string.has_selected_app_float);
            }
            // The count fills the chosen format string, singular for one cell and plural
            // otherwise.
            mLongPressName = String.format(mLongPressName, mSelectedCellList.size());
            // Looks up the text texture by the label string and, if none is cached, renders a
            // bitmap and caches it under that string.
            cm textTexture = ct.n().a().a(mLongPressName);
            if (textTexture == null) {
                Bitmap bmp = bg.c(dv.c().p(),mLongPressName);
                textTexture = new cm(bmp);
                cp textureCache = ct.n().a();
                textTexture.c(true);
                textureCache.a(mLongPressName, textTexture);
            }
            mLongPressTextRect = RectNode.createSimpleTextureRectWithoutMaterial("App_long_press_text_rect",
                    (int) textTexture.b(),
                    (int) textTexture.c(), 0, true);
            com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
            mLongPressTextRect.setMaterial(material);
            at state = mLongPressTextRect.getRenderState();
            mLongPressTextRect.setColor(1f, 1f, 1f, 1f);
            mLongPressTextRect.setLayer(250);
            state.h(true);
            state.a(-1, -2);
            state.j(true);
            state.k(true);
            mLongPressTextRect.setImageName(mLongPressName);
            // A single selected cell puts the label in render queue 3, otherwise in queue 1.
            if (mSelectedCellList.size() == 1) {
                mLongPressTextRect.setRenderQueue(3);
            } else {
                mLongPressTextRect.setRenderQueue(1);
            }
            LayoutProperty spec = b_2.h(b_2.aj);
            float offset = 0.5f;
            // Vertical offset as a fraction of cell height, chosen by b_2.aj: 0.75 for 3, 0.65 for
            // 2 or 5, else 0.5. With a cell height of 200 and b_2.aj at 3 the label sits at 150.
            if (b_2.aj == 3) {
                offset = 0.75f;
            } else if (b_2.aj == 2 || b_2.aj == 5) {
                offset = 0.65f;
            }
            mLongPressTextRect.setTranslate(0, offset * spec.cell_height, 0f);
            // Alpha starts at 0; the animation below begins from 0f in the slot where the hide
            // animation puts the current alpha.
            mLongPressTextRect.setColor(1f, 1f, 1f, 0.0F);
            addChild(mLongPressTextRect);
            updateGeometricState();
            bu anim = new bu(mLongPressTextRect);
            anim.b(delay);
            anim.a(14);
            anim.a(3, 1, 1, 1, 0f, 1f, 1f, 1f, 1f);
            timeLine.a(0, anim);
        }
    }

    final void hideLongPressAppName(f timeLine, float delay) {
        if (mLongPressTextRect != null) {
            // A hide animation still in progress is stopped before a new one replaces it.
            if (mHideLongPressTextRectAnim != null && !mHideLongPressTextRectAnim.c()) {
                mHideLongPressTextRectAnim.b();
            }

            mHideLongPressTextRectAnim = new bu(mLongPressTextRect);
            mHideLongPressTextRectAnim.b(delay);
            mHideLongPressTextRectAnim.a(14);

            // Reads the label's current alpha through engine.k, so the hide starts from the alpha
            // the show animation had reached.
            d engine = d.a();
            h color = engine.k;
            mLongPressTextRect.getColor(color);
            float alpha = color.m;
            engine.b();
            mHideLongPressTextRectAnim.a(3, 1, 1, 1, alpha, 1f, 1f, 1f, 0f);

            mHideLongPressTextRectAnim.a(new ff(this));

            // With no timeline the animation starts at once; otherwise it is queued at index 0 of
            // timeLine.
            if (timeLine == null) {
                mHideLongPressTextRectAnim.a();
            } else {
                timeLine.a(0, mHideLongPressTextRectAnim);
            }
        }
    }

    public void notifyScreenChange() {
        updateGeometricState();
        // Hides the label and finds the page under the node's current world position, then shows
        // its cover or hides the old one.
        hideLongPressAppName(null, 0.1F);
        g curTouchPosInWorldTransform = new g();
        getWorldTranslate(curTouchPosInWorldTransform);

        float cur_x = curTouchPosInWorldTransform.i;
        float cur_y = curTouchPosInWorldTransform.j;

        mCurrentPage = mPageView.getPageByTouchPointInWorldCoordinate(
                cur_x, cur_y, true);
        if (mCurrentPage != null) {
            coverShow();
        } else {
            hideCover();
        }
    }

    public boolean startDragIcon(Cell cell) {
        mOnDragIcon = true;
        mTouchedWorldPos = new g();
        cell.getWorldTranslate(mTouchedWorldPos);
        // The cell is kept as the front cell only if it is already in multi-select; otherwise
        // ordering comes only from the sort.
        if (cell.getCellHasAnimationStatus(Cell.CELL_IN_MULTI_SELECT)) {
            mLongPressCell = cell;
        } else {
            mLongPressCell = null;
        }
        cell.removeDownRect();
        // handleLongPress needs this page and the world position above, so both are set before it
        // runs.
        mCurrentPage = (Page) cell.getParent();
        handleLongPress();
        return true;
    }

    public void initDragIcon() {
        if (mOnDragIcon) {
            // Records the starting location only while a drag is active.
            mIconBeginPosition = getLocation().e();
        }
    }

    public void updateDragIcon(float deltaX, float deltaY, float x, float y) {
        if (mOnDragIcon) {
            // Both running totals are built from the deltas before any clamping.
            mNeedMoveX += deltaX;
            mNeedMoveY -= deltaY;
            {
                g worldTranslate = new g();
                getWorldTranslate(worldTranslate);
                float cur_y = worldTranslate.g();
                // Clamps so the new y stays between -b_2.K/2 and b_2.K/2. With K = 1920, cur_y =
                // 900 and deltaY = -100, the target 1000 exceeds 960, so deltaY becomes -60 and
                // the node stops at 960.
                if (cur_y - deltaY > b_2.K / 2) {
                    deltaY = cur_y - b_2.K / 2;
                } else if (cur_y - deltaY < -b_2.K / 2) {
                    deltaY = cur_y + b_2.K / 2;
                }
            }
            {
                // Dividing by the parent's scale turns the finger delta into local units; deltaX =
                // 30 with scale 1.5 moves the node 20.
                g scale = getParent().getScale();
                g trans = getLocation();
                setTranslate(trans.i + deltaX / scale.i, trans.j - deltaY
                        / scale.j, trans.k);
            }

            {
                updateGeometricState();
                // isAway reads mInitLocation, which only handleLongPress sets, so this must come
                // after a long press.
                if (isAway()) {
                    hideLongPressAppName(null, 0.1f);
                }
                g worldTranslate = new g();
                getWorldTranslate(worldTranslate);

                float cur_x = worldTranslate.i;
                float cur_y = worldTranslate.j;

                mCurrentPage = mPageView
                        .getPageByTouchPointInWorldCoordinate(cur_x,
                                cur_y, true);
                if (mCurrentPage != null) {
                    coverShow();
                } else {
                    hideCover();
                }
            }

            {
                // Called on every move, with side 0 when the touch is not near an edge.
                int side = whichSide(x);
                mPageView.changeScreen(side);
            }
        }
    }

    public void endDragIcon() {
        if (mOnDragIcon) {
            mOnDragIcon = false;
            // Calls the touch listener's a method with null instead of an event.
            if (mTouchListener != null) {
                mTouchListener.a(null);
            }
        }
    }
    private boolean isAway() {
        g transform = getLocation();
        float dX = transform.i - mInitLocation.i;
        float dY = transform.j - mInitLocation.j;
        // The squared offset (dX = 60, dY = 80 gives 10000) goes through a.e, and the result is
        // compared with LONG_PRESS_APPNAME_HIDE_DISTANCE; 100 or more counts as away.
        float distance = a.e(dX * dX + dY * dY);

        if (distance >= LONG_PRESS_APPNAME_HIDE_DISTANCE) {
            return true;
        }

        return false;
    }
}
