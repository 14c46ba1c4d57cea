/*
 * Carries a group of selected launcher cells while the user drags them between pages. On release
 * it either drops them onto the page under the node, when that page has room, or sends them back
 * to their own pages. It also builds the finish and cancel sequences of a multi-cell uninstall. A
 * drag begins with startDragIcon, which records the touched cell and calls handleLongPress; that
 * call reparents every selected cell onto this node, orders them, and starts the gather animation
 * and a floating count label. updateDragIcon moves the node, tracks the page under it and shows
 * can-drop or no-space covers, and endDragIcon or a touch-up runs MyTouchListener.onUp, which
 * fills one combined timeline through orig_multiSelectUp. The completion listeners reset the
 * shared fields (mCurrentPage, mPrePage, mSelectedCellList), clear launcher status 2 and, for a
 * drop or a finished uninstall, release the touch and hard-key locks.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Observes the settingButtonStatus notification so that a settings action can discard the current
 * selection.
 */
public class MultiSelectNode extends SceneNode implements NotificationManager.Observer {
    private static final LOG log = LOG.getInstance(MultiSelectNode.class);
    /**
     * World position of the cell that started the drag. startDragIcon sets it and handleLongPress
     * reads it, so a long-press event reaching onTouchEvent relies on an earlier startDragIcon
     * call.
     */
    private Vector3f mTouchedWorldPos;
    PageView mPageView;
    /**
     * Cells currently selected. handleLongPress reparents them onto this node, sorts them by page
     * and slot, and moves the long-press cell to index 0, which the layering and Gaussian logic
     * treat as the front cell.
     */
    ArrayList<Cell> mSelectedCellList = new ArrayList<Cell>();
    /**
     * Distinct pages the selected cells came from, rebuilt on each lift. A drop target is taken
     * out of it before the source pages fade.
     */
    ArrayList<Page> mSelectedCellPageList = new ArrayList<Page>();;
    /**
     * Page under the node. It is recomputed from the node's world position on move, screen change
     * and release, and it is null over the dock or when no page is found.
     */
    private Page mCurrentPage;
    /**
     * Last page whose drop covers were shown, kept so those covers can be hidden when the node
     * leaves it.
     */
    private Page mPrePage;
    /**
     * Set only by orig_multiSelectUp when the target page had room. The completion listeners clear
     * the selection only in that case, so cells that went back home stay selected.
     */
    private boolean mCanDrop = false;
    /**
     * True when the dock view reports a collision with this node; coverShow then hides the covers
     * and drops the target page.
     */
    private boolean mCollideWithDock = false;

    private static final int LONG_PRESSED_CELL_LAYER_DELTA = 4;
    /**
     * Layer step between stacked cells. Cell i (i > 0) gets a layer change of -(i + 1) * mDelta,
     * so with 8 the second cell sits at -16 and the third at -24.
     */
    private int mDelta = 8;
    /**
     * True only when a single cell was lifted under the Gaussian theme and is drawn through the
     * post effect. Spread-out and back-to-page completion read it to switch that post effect off
     * instead of resetting per-cell Gaussian backgrounds.
     */
    private boolean mNeedResetGaussianStatus = false;

    /**
     * Floating label showing how many apps are selected. It is null whenever no label is on
     * screen, which is the condition showLongPressAppName needs to build a new one.
     */
    private RectNode mLongPressTextRect;
    private SceneNodeTweenAnimation mHideLongPressTextRectAnim;
    private String mLongPressName;
    /**
     * Distance in the node's local coordinates from the lift point; once the node has moved this
     * far, the label is hidden during a drag.
     */
    private static final float LONG_PRESS_APPNAME_HIDE_DISTANCE = 100;
    /**
     * Local position of the node at lift time, used as the reference point for isAway.
     */
    private Vector3f mInitLocation;
    /**
     * Point near the dock computed at lift time: a quarter window width in from one side, chosen
     * by hand habit, at the dock's vertical centre.
     */
    private Vector3f trashAreaVerifyLoc;

    /**
     * Timeline holding the lift or return animations. Any running one is force-finished before a
     * new one replaces it, and the concentrate and back-to-page completions set it back to null.
     */
    private AnimationTimeLine mTimeLine;

    /**
     * Registers for settingButtonStatus and installs the touch and tap listeners that onTouchEvent
     * dispatches to.
     */
    public MultiSelectNode(String name) {
        super(name);
        getNotificationManager().addObserver("settingButtonStatus", this);
        setTouchListener(new MyTouchListener());
        setSingleTapListener(new MySingleTapListener());
    }

    /**
     * Reports whether a spread-out animation object is still held. The field is set when a drop
     * starts spreading cells and nulled in that animation's completion, which is where a
     * successful drop empties the list.
     */
    public boolean multiSelectedCellListWillBeClear () {
        return mMultiSelectSpreadOutAnimation != null;
    }

    public ArrayList<Cell> getAllSelectedCellList() {
        return mSelectedCellList;
    }

    public void setPageView (PageView pv) {
        mPageView = pv;
    }

    /**
     * Appends without a duplicate check and returns the new count, so adding the same cell twice
     * counts it twice.
     */
    public int addCellToSelectedList(Cell pc) {
        mSelectedCellList.add(pc);
        return mSelectedCellList.size();
    }

    /**
     * Full means the selection size equals the cell count of the page view's current page, e.g. 16
     * selected out of 16 slots.
     */
    public boolean multiSelectListFull() {
        return mSelectedCellList.size() == mPageView.getCurrentPageCellCount();
    }

    public int getCurrentSelectedCellCount() {
        return mSelectedCellList.size();
    }

    /**
     * Removes the first equal entry, if there is one, and returns the remaining count.
     */
    public int removeCellFromSelectedList(Cell pc) {
        mSelectedCellList.remove(pc);
        return mSelectedCellList.size();
    }

    private NotificationManager mNotificationManager;
    /**
     * Looks up the current notification manager once and caches it; the constructor is the first
     * caller.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManager.getCurrentNotificationManager();
        }
        return mNotificationManager;
    }

    /**
     * Hides the covers on the last page that showed them; does nothing before any page has shown
     * covers.
     */
    private void hideCover() {
        if (mPrePage != null) {
            mPrePage.hideAllCover();
        }
    }

    /**
     * Cell that started the drag. It is put back at the front of the list after sorting and again
     * when the spread-out and back-to-page animations complete.
     */
    private Cell mLongPressCell;
    public void setLongPressCell (Cell pc) {
        mLongPressCell = pc;
    }

    @Override
    public void handleNotification(String notificationName,
            Notification notification) {
        // Clears every selected cell's multi-select state and cover, taking the active-icon cover
        // path when the cell has an active icon view, then empties the list so that no cell stays
        // selected.
        if (notificationName.equals("settingButtonStatus")) {
            for (Cell pc : mSelectedCellList) {
                pc.cleanCellAnimationStatus(Cell.CELL_IN_MULTI_SELECT);
                if (pc.getActiveIconView() != null) {
                    pc.hideMultiSelectCoverForActiveIcon();
                    pc.hideMultiSelectCover();
                    pc.setShowCellIntoPageEditModeAnimationCover(true);
                } else {
                    pc.setShowCellIntoPageEditModeCover(false);
                    pc.setShowMultiSelectCover(false);
                }
                pc.setDisplayUpdate();
            }
            mSelectedCellList.clear();
        }
    }

    @Override
    public void onRemove(String notificationName) {
    }

    /**
     * Updates the drop covers for the page under the node. Moving to another page first hides the
     * old page's covers. A page that can take all selected cells shows the can-drop cover;
     * otherwise it shows the no-space text and the can-not-drop cover. A dock collision overrides
     * all of this.
     */
    private void coverShow() {
        if (mCurrentPage != null) {
            if (mCurrentPage != mPrePage) {
                if (mPrePage != null) {
                    hideCover();
                }
                mPrePage = mCurrentPage;
            }
            boolean result = mCurrentPage.canDropAllCell(mSelectedCellList.size());
            if (result) {
                mCurrentPage.showCanDropCover();
            } else {
                mCurrentPage.showPageNoSpaceText();
                mCurrentPage.showCanNotDropCover();
            }
        } else {
            // With no page under the node, the last page that showed covers becomes the target
            // again, so a release between pages still aims at it.
            mCurrentPage = mPrePage;
        }
        // Checked after the page covers so that touching the dock hides them and clears the
        // target, which sends the cells back on release.
        mCollideWithDock = MainView.getInstance().getDockView().isCollidedWith(this);
        if (mCollideWithDock) {
            hideCover();
            mCurrentPage = null;
        }
    }

    /**
     * Lifts the selection. It locks hard keys, sets launcher status 2, and makes sure an empty
     * page exists unless the page view forbids it. It turns on batch input mode, which onUp turns
     * off again. The node is placed at the touched world point, converted into page-view local
     * space through the inverse world transform, and that local point is saved for isAway.
     */
    private void handleLongPress() {
        MainView.getInstance().lockHardKey();
        StatusManager.getInstance().setLauncherStatus(2, true);
        if (!MainView.getInstance().getPageView().doNotCreateEmptyPage()) {
            MainView.getInstance().getPageView().createEmptyScreen();
        }
        World.getInstance().getInputManager().setBatchMode(true);
        Vector3f worldPos = mTouchedWorldPos;
        MainView.getInstance().updateStatusBarTextToLongPressText();

        mSelectedCellPageList.clear();
        Transform t = mPageView.getWorldTransform();
        Transform tinv = t.inverse();
        Vector3f result = new Vector3f();
        result = tinv.transformVector(worldPos, result);
        setTranslate(result.x, result.y, result.z);
        mInitLocation = result.clone();
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "multiselectNode result .x = " + result.x
                    + "result.y =" + result.y);
        }

        // Refreshes the node's world transform for its new translation before any cell is moved
        // under it.
        updateGeometricState();
        int i;
        // Reparenting comes before sorting. The comparator reads getPreParent, the same page that
        // multiSelectedCellsBackToOriPage later sends each cell back to.
        for (i = 0; i < mSelectedCellList.size(); i++) {
            Cell pc = mSelectedCellList.get(i);
            pc.changeAncestor(this);
        }
        Collections.sort(mSelectedCellList, new SortByPageIndex());

        // Puts the long-press cell first so it gets layer change 0, sits on top and carries the
        // Gaussian icon.
        if (mLongPressCell != null) {
            mSelectedCellList.remove(mLongPressCell);
            mSelectedCellList.add(0, mLongPressCell);
        }
        for (i = 0; i < mSelectedCellList.size(); i++) {
            Cell pc = mSelectedCellList.get(i);
            pc.setNeedDisplay();
            pc.setShowOuterShadow(true);
            pc.showOuterShadow();
            pc.setRenderBgToRenderTarget(false); // prepare for later gauss background
            // Layer example: index 0 keeps 0, index 1 gets -16 and index 2 gets -24 with mDelta at
            // 8.
            int layerChange = (i == 0 ? 0 : (i + 1) * -mDelta);
            pc.setLayerStatus(5, layerChange);
            // Collects each distinct source page once. These pages later refill their empty slots
            // and fade in selectedCellsParentPageDoFadeInFadeOut.
            Page pg = (Page) pc.getPreParent();
            if (!mSelectedCellPageList.contains(pg)) {
                mSelectedCellPageList.add(pg);
            }
            // Under the Gaussian theme, the front cell uses the Gaussian background and shows its
            // blurred icon only when another cell lies behind it, and for that the second cell's
            // Gaussian icon is generated. Cells behind it use the Gaussian background without the
            // icon rect.
            if (Constants.sIsGaussianTheme) {
                if (i == 0) {
                    if (1 < mSelectedCellList.size()) {
                        mSelectedCellList.get(1).generateGaussianIcon();
                        pc.setUseBackgroundUVGaussian(true, 0, i);
                        pc.showGaussianIconRect(true);
                        pc.getGaussianIconAnim(mTimeLine, 0.1f, 0.2f,
                                true);
                        mNeedResetGaussianStatus = false;
                    }
                } else {
                    pc.setUseBackgroundUVGaussian(true, 0, i);
                    pc.showGaussianIconRect(false);
                }
            }
        }
        // A lone lifted cell has nothing behind it, so it is drawn through the screen post effect
        // instead, and the flag records that this must be undone later.
        if (Constants.sIsGaussianTheme && 1 == mSelectedCellList.size()) {
            mSelectedCellList.get(0).setDrawWithPostEffect(true);
            MainView.getInstance().setUsePostEffect(true);
            mNeedResetGaussianStatus = true;
        }

        // Ends any previous lift or return timeline at once before the field is reused.
        if (mTimeLine != null) {
            mTimeLine.forceFinish();
        }
        mTimeLine = new AnimationTimeLine();

        // concentrate
        showLongPressAppName(mTimeLine, 0.2f);
        MultiSelectConcentrateAnimation(mTimeLine);

        // dock area
        DockView dockView = MainView.getInstance().getDockView();
        ArrayList<AnimationTimeLine> params = new ArrayList<AnimationTimeLine>();
        params.add (mTimeLine);
        mTimeLine.start();

        // Shows the covers for the starting page right away, before any move.
        coverShow();
        Vector3f dockLoc = new Vector3f();
        dockView.getWorldTranslate(dockLoc);
        // With a 1080-wide window the trash quarter is 270 wide. The point then lies at x = -270
        // from the centre for right-hand habit and at x = 270 otherwise.
        float trashAreaWidth = Constants.window_width / 4;
        float windowWidth = Constants.window_width;
        trashAreaVerifyLoc = new Vector3f();
        trashAreaVerifyLoc.y = dockLoc.y
                + Constants.mode(Constants.MULTI_PAGE_MODE).dock_height / 2.0f;
        if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
            trashAreaVerifyLoc.x = -windowWidth / 2.0f + trashAreaWidth;
        } else {
            trashAreaVerifyLoc.x = windowWidth / 2.0f - trashAreaWidth;
        }
    }

    private static final float multiDeleteAreaWidth = 50;
    /**
     * Maps the raw touch x to an edge: -1 within 50 of the left edge, 1 within 50 of the right
     * edge, otherwise 0. On a 1080-wide screen x = 20 gives -1 and x = 1060 gives 1; each move
     * passes the result to changeScreen.
     */
    private int whichSide(float x) {
        return x < multiDeleteAreaWidth ? -1 : (x > Constants.screen_width - 50 ? 1 : 0);
    }

    private MultiSelectConcentrateAnimation mMultiSelectConcentrateAnimation;
    private MultiSelectSpreadOutAnimation mMultiSelectSpreadOutAnimation;
    private MultiSelectFadeinFadeoutAnimation mMultiSelectFadeinFadeoutAnimation;
    private MultiSelectAllCellBackToPageAnimation mMultiSelectAllCellBackToPageAnimation;

    /**
     * Builds a fresh mTimeLine for sending the given cells home. It first force-finishes a playing
     * back-to-page animation and any current mTimeLine. It then adds a cover-rect fade and, where
     * present, a Gaussian icon fade for each cell, and attaches the back-to-page animation. The
     * timeline is returned unstarted for the caller to add to a larger one.
     */
    private AnimationTimeLine multiSelectAllCellBackToPage(List<Cell> allCellsNeedBackTo,
            Animation.AnimationListener listener) {
        if (mMultiSelectAllCellBackToPageAnimation != null && mMultiSelectAllCellBackToPageAnimation.mIsPlaying) {
            mMultiSelectAllCellBackToPageAnimation.getTimeLine().forceFinish();
        }
        if (mTimeLine != null) {
            mTimeLine.forceFinish();
        }
        mTimeLine = new AnimationTimeLine();
        for (int i = 0; i < allCellsNeedBackTo.size(); i++) {
            Cell c = allCellsNeedBackTo.get(i);
            c.showMultiSelectCoverRectAnimation(mTimeLine, 0.3f, 0.1f);
            c.setVisibilityForBatchDrawShadow(true);
            if (c.getGaussianIconRect() != null) {
                c.getGaussianIconAnim(mTimeLine, 0.3f, 0.0f, false);
            }
        }
        mMultiSelectAllCellBackToPageAnimation = new MultiSelectAllCellBackToPageAnimation(mPageView, mTimeLine, allCellsNeedBackTo, listener);
        return mTimeLine;
    }

    /**
     * Returns null while a spread-out animation is still playing, so a second drop cannot start
     * another. Otherwise it spreads the selected cells into mCurrentPage, which must be non-null;
     * orig_multiSelectUp calls this only after finding room on that page.
     */
    private AnimationTimeLine multiSelectSpreadOutAnimation() {
        if (mMultiSelectSpreadOutAnimation != null && mMultiSelectSpreadOutAnimation.mIsPlaying) {
        } else {
            mMultiSelectSpreadOutAnimation = new MultiSelectSpreadOutAnimation(mPageView,
                    mCurrentPage.getAllPageCell(), mSelectedCellList, new Animation.AnimationListener() {

                        // Before the cells spread out, their shadows are dropped and their
                        // backgrounds blended, the Gaussian background and alpha rects are hidden,
                        // and the target page blends with mode 2 for the transition.
                        @Override
                        public void onBegin() {
                            if (mSelectedCellList != null) {
                                for (Cell pc : mSelectedCellList) {
                                    if (pc != null) {
                                        pc.setShowOuterShadow(false);
                                        pc.hideOuterShadow();
                                        pc.setVisibilityForBatchDrawShadow(true);
                                        pc.getBackgroundRect().setIsEnableBlend(true);
                                        if (Constants.sIsGaussianTheme && pc.getBackgroundGaussianRect() != null) {
                                            pc.getBackgroundGaussianRect().setVisibility(false);
                                            if (pc.getBackgroundAlphaRect() != null) {
                                                pc.getBackgroundAlphaRect().setVisibility(false);
                                            }
                                        }
                                    }
                                }
                            }
                            mCurrentPage.setIsEnableBlend(true);
                            mCurrentPage.getRenderState().setBlendMode(2);
                        }

                        // Restores each cell to normal rendering on its new page. It sets layer 0,
                        // hides covers by the path matching the cell's active icon, and draws the
                        // opaque background to the render target again. Per-cell Gaussian state is
                        // undone unless the single-cell post effect was used, in which case only
                        // that effect is switched off.
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            mMultiSelectSpreadOutAnimation.mIsPlaying = false;
                            mCurrentPage.setIsEnableBlend(false);
                            // Reapplies long-press-first order before the loop below.
                            if (mLongPressCell != null) {
                                mSelectedCellList.remove(mLongPressCell);
                                mSelectedCellList.add(0, mLongPressCell);
                            }
                            for (int i = 0; i < mSelectedCellList.size(); i++) {
                                Cell pc = mSelectedCellList.get(i);
                                ((Page)pc.getParent()).setSceneNodeForceRender(false);
                                pc.hideMultiSelectSpreadOutCover();
                                pc.setLayerStatus(0);
                                if (pc.getActiveIconView() == null) {
                                    pc.hideMultiSelectCover();
                                } else {
                                    pc.hideMultiSelectCoverForActiveIcon();
                                    pc.setShowMultiSelectCoverForActiveIcon(false);
                                }
                                pc.getBackgroundRect().setIsEnableBlend(false);
                                pc.setRenderBgToRenderTarget(true);
                                pc.setNeedDisplay();
                                if (Constants.sIsGaussianTheme) {
                                    if (!mNeedResetGaussianStatus) {
                                        pc.setUseBackgroundUVGaussian(false);
                                        pc.showGaussianIconRect(false);
                                        // Cells that landed on a hidden page have their background
                                        // and foreground dimmed to 0.1.
                                        if (((Page)(Page) pc.getParent()).isPageHidden()) {
                                           pc.getBackgroundRect().setColor(0.1f, 0.1f, 0.1f, 0.1f);
                                           pc.getForegroundRect().setColor(0.1f, 0.1f, 0.1f, 0.1f);
                                        }
                                    } else if (mNeedResetGaussianStatus) {
                                        pc.setDrawWithPostEffect(false);
                                    }
                                    pc.setNeedDisplay();
                                }
                            }
                            if (Constants.sIsGaussianTheme && mNeedResetGaussianStatus) {
                                MainView.getInstance().setUsePostEffect(false);
                            }
                            // Only a completed drop empties the selection.
                            if (mCanDrop) {
                                mSelectedCellList.clear();
                            }
                            mNeedResetGaussianStatus = false;
                            // Clearing the field makes multiSelectedCellListWillBeClear report
                            // false again.
                            mMultiSelectSpreadOutAnimation = null;
                            MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                            MainView.getInstance().getPageView().updatePageTitleAndCover();
                        }
                    });
            return mMultiSelectSpreadOutAnimation.getTimeLine();
        }
        return null;
    }

    /**
     * Always builds a new fade animation over the given cells and the source page list; any
     * earlier one is replaced.
     */
    private AnimationTimeLine MultiSelectFadeinFadeoutAnimation(ArrayList<Cell> list) {
        if (mMultiSelectFadeinFadeoutAnimation != null) {
        }
        mMultiSelectFadeinFadeoutAnimation = new MultiSelectFadeinFadeoutAnimation(mPageView, list,
                mSelectedCellPageList, null);
        return mMultiSelectFadeinFadeoutAnimation.getTimeLine();
    }

    /**
     * Does nothing while a concentrate animation is playing. Otherwise each selected cell's cover
     * rect fades out on the given timeline and the cells gather under the node, and completion
     * sets mTimeLine to null.
     */
    private void MultiSelectConcentrateAnimation(AnimationTimeLine timeLine) {
        if (mMultiSelectConcentrateAnimation != null && mMultiSelectConcentrateAnimation.mIsPlaying) {
        } else {
            for (int i = 0; i < mSelectedCellList.size(); i++) {
                mSelectedCellList.get(i).hideMultiSelectCoverRectAnimation(timeLine, 0.3f, 0.0f);
            }
            mMultiSelectConcentrateAnimation = new MultiSelectConcentrateAnimation(mPageView,
                    timeLine, mSelectedCellList, new Animation.AnimationListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            mMultiSelectConcentrateAnimation.mIsPlaying = false;
                            mTimeLine = null;
                        }
                    });
        }
    }

    /**
     * Only the release does work; the down and move handlers are empty.
     */
    public class MyTouchListener implements SceneNode.TouchListener {
        @Override
        public void onDown(TouchEvent event) {
        }

        @Override
        public void onUp(TouchEvent event) {
            MainView.getInstance().getPageView().forceUpdateGeometricState();
            if (mMultiSelectConcentrateAnimation.mIsPlaying) {
                mMultiSelectConcentrateAnimation.getTimeLine().forceFinish();
            }
            mPageView.getAnimationController().clearAllAnimationEventInQueue();
            MainView.getInstance().lockTouchEvent();
            Collections.sort(mSelectedCellList, new SortByPageIndex());
            World.getInstance().getInputManager().setBatchMode(false);
            hideCover();
            // One timeline collects the label fade-out and all drop or return animations, and it
            // is started once at the end of this method.
            mAllInOne = new AnimationTimeLine();
            mAllInOne.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    mAllInOne = null;

                }
            });
            hideLongPressAppName(mAllInOne, 0.3f);

            Notification n1 = new Notification();
            // Posts multiSelectCellUp before the target page is computed.
            getNotificationManager().postNotification("multiSelectCellUp", n1);

            // update mCurrentPage
            Vector3f nodeLoc = new Vector3f();
            getWorldTranslate(nodeLoc);
            float worldX = nodeLoc.x;
            float worldY = nodeLoc.y;
            // The target page comes from the node's world position at release, not from the touch
            // point.
            mCurrentPage = mPageView.getPageByTouchPointInWorldCoordinate(worldX, worldY, true);

            boolean setAllCellBack = true;
            List<Cell> systemAppCells = new ArrayList<Cell>();
            List<Cell> commonAppCells = new ArrayList<Cell>();

            // Cells without item info go into neither group. Removable items count as common apps
            // and the rest as system apps.
            for (Cell cell : mSelectedCellList) {
                ItemInfo item = cell.getItemInfo();
                if (item == null) {
                    // Do nothing
                } else if (Utils.isRemovable(item)) {
                    commonAppCells.add(cell);
                } else {
                    systemAppCells.add(cell);
                }
            }

            Vector3f loc = new Vector3f();
            getWorldTranslate(loc);
            TrashView trashView = MainView.getInstance().getDockView().getTrashView();

            setAllCellBack = true;
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","commonAppCells size " + commonAppCells.size());
            }
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG","systemAppCells size " + systemAppCells.size());
            }
            // When the selection holds system apps only and the node is over the trash view, a
            // toast says they cannot be removed; in both branches the cells then take the normal
            // drop path.
            if (systemAppCells.size() > 0 && commonAppCells.size() == 0) {
                if (trashView.getWorldBoundingVolume().isPointInBoundingVolume(loc)) {
                    systemAppCells.get(0).showToastForCannotRemoveSystemApp();
                    setAllCellBack = true;
                } else {
                    setAllCellBack = true;
                }
            }

            // With setAllCellBack set, orig_multiSelectUp decides between dropping and returning,
            // filling mAllInOne.
            if (setAllCellBack){
                orig_multiSelectUp(mAllInOne);
            } else if (systemAppCells.size() > 0) {
                AnimationTimeLine result = handleCollideWithTrash(systemAppCells);
                mAllInOne.setAnimation(0, result);
            }

            mAllInOne.start();

        }

        @Override
        public void onMove(TouchEvent event) {
        }
    }

    public class MySingleTapListener implements SceneNode.SingleTapListener {
        @Override
        public void onClick(TouchEvent event) {
        }
    }

    /**
     * Returns 1 when the first cell's source page index is higher, or when the pages match and its
     * slot index is equal or higher, and -1 otherwise. For example, page 0 slot 5 against page 1
     * slot 2 gives -1. Any non-Cell argument gives 0.
     */
    class SortByPageIndex implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            int ret = -1;
            if (Cell.sIsInstanceFromCell(obj1) && Cell.sIsInstanceFromCell(obj2)) {
                Cell pc1 = (Cell) obj1;
                Page p1 = (Page) pc1.getPreParent();
                int p1index = mPageView.getPageIndex(p1);
                int index1 = Page.getCellIndex(pc1.getRowIndex(), pc1.getColIndex());
                Cell pc2 = (Cell) obj2;
                Page p2 = (Page) pc2.getPreParent();
                int p2index = mPageView.getPageIndex(p2);
                int index2 = Page.getCellIndex(pc2.getRowIndex(), pc2.getColIndex());
                if (p1index >= p2index) {
                    if (p1index > p2index) {
                        ret = 1;
                    } else if (index1 >= index2) {
                        ret = 1;
                    }
                }
            } else {
                ret = 0;
            }
            return ret;
        }
    }
    private boolean mOnDragIcon = false;
    private Vector3f mIconBeginPosition;
    private float mNeedMoveX = 0;
    private float mNeedMoveY = 0;
    /**
     * Starts a drag from cell. It records the cell's world position and keeps it as the long-press
     * cell only if it is already multi-selected. It removes the cell's pressed rect, takes its
     * parent as the current page and lifts the selection through handleLongPress. Always returns
     * true.
     */
    public boolean startDragIcon(Cell cell) {
        mOnDragIcon = true;
        mTouchedWorldPos = new Vector3f();
        cell.getWorldTranslate(mTouchedWorldPos);
        if (cell.getCellHasAnimationStatus(Cell.CELL_IN_MULTI_SELECT)) {
            mLongPressCell = cell;
        } else {
            mLongPressCell = null;
        }
        cell.removeDownRect();
        mCurrentPage = (Page) cell.getParent();
        handleLongPress();
        return true;
    }

    /**
     * Snapshots the node's start location, but only while a drag is active.
     */
    public void initDragIcon () {
        if (mOnDragIcon) {
            mIconBeginPosition = getLocation().clone();
        }
    }

    /**
     * Moves the node by the finger delta divided by the parent scale, subtracting changeY for the
     * vertical axis. It then recomputes the target page and covers and asks the page view to
     * change screens near an edge. Nothing happens unless a drag started through startDragIcon.
     */
    public void updateDragIcon (float changeX, float changeY, float x, float y) {
        if (mOnDragIcon) {
            mNeedMoveX += changeX;
            mNeedMoveY -= changeY;
            Vector3f pos = new Vector3f();
            getWorldTranslate(pos);
            float curY = pos.getY();
            // Keeps the node's world y within half the screen height. With height 1920, curY 900
            // and changeY -100 would reach 1000, so changeY becomes -60 and the node stops at 960.
            if (curY - changeY > Constants.screen_height/2) {
                changeY = curY - Constants.screen_height/2;
            } else if (curY - changeY < -Constants.screen_height/2) {
                changeY = curY + Constants.screen_height/2;
            }
            Vector3f scale = getParent().getScale();
            Vector3f v = getLocation();
            setTranslate(v.x + changeX / scale.x,v.y - changeY / scale.y,v.z);

            updateGeometricState();
            // Hides the label once the node is 100 or more from where it was lifted.
            if (isAway()) {
                hideLongPressAppName (null, 0.1f);
            }
            Vector3f nodeLoc = new Vector3f();
            getWorldTranslate(nodeLoc);
            float worldX = nodeLoc.x;
            float worldY = nodeLoc.y;
            mCurrentPage = mPageView.getPageByTouchPointInWorldCoordinate(worldX, worldY, true);
            if (mCurrentPage != null) {
                coverShow();
            } else {
                hideCover();
            }
            // Uses the raw touch x, not the node position, to request a screen change at the
            // edges.
            int result = whichSide(x);
            mPageView.changeScreen(result);
        }
    }

    /**
     * Finishes a drag through the same release path as a touch-up. A second call does nothing
     * because the flag is cleared first.
     */
    public void endDragIcon () {
        if (mOnDragIcon) {
            mOnDragIcon = false;
            if (mTouchListener != null) {
                mTouchListener.onUp(null);
            }
        }
    }
    /**
     * Straight-line distance from the lift point; for example, a move of (60, 80) is exactly 100
     * and counts as away. Needs mInitLocation from handleLongPress.
     */
    private boolean isAway () {
        Vector3f currPos = getLocation();
        float dx = currPos.x - mInitLocation.x;
        float dy = currPos.y - mInitLocation.y;
        return FastMath.sqrt(dx * dx + dy * dy) >= LONG_PRESS_APPNAME_HIDE_DISTANCE;
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        boolean res = false;
        if (!isUserInteractionEnable()) {
            return false;
        }
        if (event.getPointerId() != 0) {
            return false;
        }
        if (event.getPointerNum() != 1) {
            return false;
        }
        switch (event.getType()) {
        case 2:
            if (mTouchListener != null) {
                mTouchListener.onMove(event);
                res = true;
            }
            break;
        case 4:
            // long press event on cell
            handleLongPress();
            break;
        case 6:
            if (mSingleTapListener != null) {
                mSingleTapListener.onClick(event);
            }
            break;
        case 12:
            if (mTouchListener != null) {
                mTouchListener.onUp(event);
                res = true;
            }
            break;
        case 13:
            if (mTouchListener != null) {
                mTouchListener.onMove(event);
                res = true;
            }
            break;
        default:
            break;
        }
        return res;
    }

    /**
     * Builds the count label once per lift. It picks the singular or plural string and formats the
     * count into it. It reuses a texture cached under that text or renders a new bitmap for it.
     * The label is offset by cell_height times a mode factor, so mode 3 with a cell height of 200
     * gives 150, and it fades from alpha 0 to 1 on the given timeline.
     */
    private void showLongPressAppName(AnimationTimeLine timeLine, float duration) {
        if (mLongPressTextRect == null) {

            if (mSelectedCellList.size() == 1) {
                mLongPressName = MainView.getInstance().getString(
                        ResIds.string.has_selected_1_app_float);
            } else {
                mLongPressName = MainView.getInstance()
                        .getString(ResIds.string.has_selected_app_float);
            }
            mLongPressName = String.format(mLongPressName, mSelectedCellList.size());
            Texture texture = World.getInstance().getTextureManager().getTexture(mLongPressName);
            if (texture == null) {
                Bitmap bt = Utils.getFloatTitleBitmap(MainView.getInstance().getContext(),
                        mLongPressName);
                texture = new Texture(bt);
                TextureManager tm = World.getInstance().getTextureManager();
                texture.setCanRecycle(true);

                tm.setTexture(mLongPressName, texture);
            }

            int rectWidth = (int) texture.getWidth();
            int rectHeight = (int) texture.getHeight();

            mLongPressTextRect = RectNode.createSimpleTextureRectWithoutMaterial(
                    "App_long_press_text_rect", rectWidth, rectHeight, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mLongPressTextRect.setMaterial(m);

            RenderState rs = mLongPressTextRect.getRenderState();
            mLongPressTextRect.setColor(1, 1, 1, 1);
            mLongPressTextRect.setLayer(250);

            // A negative polygon offset moves the label's depth toward the viewer, so it passes
            // depth tests against coplanar cell geometry.
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            rs.setIsEnableBlend(true);
            rs.setIsEnableDepthTest(true);
            mLongPressTextRect.setImageName(mLongPressName);
            if (mSelectedCellList.size() == 1) {
                mLongPressTextRect.setRenderQueue(3);
            } else {
                mLongPressTextRect.setRenderQueue(1);
            }

            LayoutProperty lp = Constants.mode(Constants.sPageMode);
            float para = 0.5f;
            if (Constants.sPageMode == 3) {
                para = 0.75f;
            } else if (Constants.sPageMode == 2
                    || Constants.sPageMode == 5) {
                para = 0.65f;
            }
            mLongPressTextRect.setTranslate(0, lp.cell_height * para, 0);

            // Starts fully transparent so the fade-in below begins from nothing.
            mLongPressTextRect.setColor(1, 1, 1, 0.0f);
            addChild(mLongPressTextRect);
            updateGeometricState();

            SceneNodeTweenAnimation showLongPressTextRectAnim = new SceneNodeTweenAnimation(
                    mLongPressTextRect);
            showLongPressTextRectAnim.setDuration(duration);
            showLongPressTextRectAnim.setEasingInOutType(14);
            showLongPressTextRectAnim.setFromTo(3,
                    1.0f, 1.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 1.0f, 1.0f);
            timeLine.setAnimation(0.0f, showLongPressTextRectAnim);
        }
    }

    /**
     * Fades the label from its current alpha to 0, so a hide during the fade-in does not jump, and
     * repeated calls while dragging restart the fade from where it is. A still-running hide is
     * killed first. On completion the label node and its cached texture are released and the field
     * is nulled. Without a timeline the animation starts on its own.
     */
    private void hideLongPressAppName(AnimationTimeLine timeLine, float duration) {
        if (mLongPressTextRect != null) {
            if (mHideLongPressTextRectAnim != null && !mHideLongPressTextRectAnim.isFinished()) {
                mHideLongPressTextRectAnim.kill();
            }
            mHideLongPressTextRectAnim = new SceneNodeTweenAnimation(mLongPressTextRect);
            mHideLongPressTextRectAnim.setDuration(duration);
            mHideLongPressTextRectAnim
                    .setEasingInOutType(14);
            // Borrows a temporary vector from the shared pool and releases it right after reading
            // the alpha.
            TempVars tmpVars = TempVars.get();
            Vector4f color = tmpVars.vect41f;
            mLongPressTextRect.getColor(color);
            float currentAlpha = color.w;
            tmpVars.release();

            mHideLongPressTextRectAnim.setFromTo(3,
                    1.0f, 1.0f, 1.0f, currentAlpha,
                    1.0f, 1.0f, 1.0f, 0.0f);
            mHideLongPressTextRectAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    mHideLongPressTextRectAnim = null;
                    mLongPressTextRect.removeFromParent();
                    mLongPressTextRect.clear(true);
                    mLongPressTextRect = null;
                    World.getInstance().getTextureManager().deleteTexture(mLongPressName);
                    updateGeometricState();
                }
            });
            if (timeLine == null) {
                mHideLongPressTextRectAnim.start();
            } else {
                timeLine.setAnimation(0.0f, mHideLongPressTextRectAnim);
            }
        }
    }

    /**
     * After the page view changes screens, the node's world position maps to a different page. The
     * label is hidden, and the target page and its covers are recomputed.
     */
    public void notifyScreenChange () {
        this.updateGeometricState();
        hideLongPressAppName(null, 0.1f);
        Vector3f nodeLoc = new Vector3f();
        getWorldTranslate(nodeLoc);
        float worldX = nodeLoc.x;
        float worldY = nodeLoc.y;
        mCurrentPage = mPageView.getPageByTouchPointInWorldCoordinate(worldX, worldY, true);
        if (mCurrentPage != null) {
            coverShow();
        } else {
            hideCover();
        }
    }

    private AnimationTimeLine mAllInOne = null;

    /**
     * Builds the finish sequence for a confirmed uninstall and returns it unstarted. The source
     * pages fade, the node drops 400 units over 0.3 s, and the screen either cleans up in place or
     * scrolls.
     */
    public AnimationTimeLine uninstallOKAllPageDoFinish() {

        // A previous combined timeline is finished at once before this one replaces it.
        if (mAllInOne != null) {
            mAllInOne.forceFinish();
        }
        mAllInOne = new AnimationTimeLine();

        selectedCellsParentPageDoFadeInFadeOut(mAllInOne);

        SceneNodeTweenAnimation nodeFallDown = new SceneNodeTweenAnimation(this);
        nodeFallDown.setDuration(0.3f);
        nodeFallDown.setEasingInOutType(14);
        Vector3f from = getLocation();
        Vector3f to = new Vector3f(from.x, from.y - MULTI_UNINSTALL_FINISH_ANIMATION_TRANSLATE,
                from.z);
        nodeFallDown.setFromTo(0,from.x, from.y, from.z, to.x, to.y, to.z);
        mAllInOne.setAnimation(0.0f, nodeFallDown);

        float screenScrollDuration = 0.3f;
        int currentScreenIndex = mPageView.getScreenIndex();
        int targetScreenIndex = currentScreenIndex;
        int screenCount = mPageView.getScreenCount();
        // With no scroll running and a non-empty current screen, empty screens are removed at
        // once. Otherwise the target is the previous screen, or, from the last screen, the last
        // non-empty one. For example, with five screens, sitting on index 4 while screens 3 and 4
        // are empty, the view scrolls to 2.
        if (!mPageView.scrollAnimationIsRunning()
                && !mPageView.isScreenEmpty(currentScreenIndex)) {
            mPageView.cleanEmptyScreenNoAnimation();
        } else {
            targetScreenIndex--;
            if ((currentScreenIndex == screenCount - 1)) {
                // last empty screen will disappear.
                for (int i = screenCount - 1; i >= 0; i--) {
                    if (!mPageView.isScreenEmpty(i)) {
                        targetScreenIndex = i;
                        break;
                    }
                }
            }
            MainView.getInstance().getPageView()
                    .sinkPageAndShowDotView(screenCount, currentScreenIndex);

            AnimationTimeLine screenScroll = mPageView.scrollTo(targetScreenIndex,
                    screenScrollDuration, false, new Animation.AnimationListener() {
                        @Override
                        public void onComplete() {
                            mPageView.cleanEmptyScreenNoAnimation();
                        }
                    });
            mAllInOne.setAnimation(0.0f, screenScroll);
        }

        MainView.getInstance().updateStatusBarText(0);

        mAllInOne.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                // Only cells still parented to this node are removed from the model and destroyed;
                // cells sent home earlier are skipped. After that the whole selection is cleared,
                // pages and the database are refreshed, and the status and input locks set at lift
                // time are released.
                for (int i = 0; i < mSelectedCellList.size(); i++) {
                    Cell cell = mSelectedCellList.get(i);
                    if (cell.getParent() == MultiSelectNode.this) {
                        ItemInfo item = cell.getItemInfo();
                        if (item != null) {
                            LauncherModel.removeItemInfo(item.id);
                        }
                        cell.clear(true);
                        cell.removeFromParent();
                    }
                }

                mSelectedCellList.clear();

                mNeedResetGaussianStatus = false;
                mPageView.disableAllPageForceRender();
                MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                MainView.getInstance().getPageView().updatePageTitleAndCover();
                MainView.getInstance().getPageView().resetPageFreeTextureIndexList();
                MainView.getInstance().getPageView().updatePageIndex();
                MainView.getInstance().getPageView().createPageObjectNameList();

                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                StatusManager.getInstance().setLauncherStatus(2, false);

                mCurrentPage = null;
                mPrePage = null;
                MainView.getInstance().unLockTouchEvent ();
                MainView.getInstance().unLockHardKey();
            }
        });
        return mAllInOne;
    }

    /**
     * Sends the given cells home with page movement and adds that to the caller's timeline at time
     * zero; the caller starts it. Throws for a null or empty list. Its completion resets page
     * state and launcher status but does not touch the touch or hard-key locks.
     */
    public void uninstallCancelSendSomeCellsReturnToItOwnPage(List<Cell> cells,
            AnimationTimeLine timeLine) {
        if (cells == null || cells.size() == 0) {
            throw new RuntimeException(
                    "### multiSelectUninstall cancel, but para cells is null, or size = 0");
        }

        AnimationTimeLine backAnim = new AnimationTimeLine();
        multiSelectedCellsBackToOriPage(cells, backAnim, true);
        backAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                mNeedResetGaussianStatus = false;
                mPageView.disableAllPageForceRender();
                MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                MainView.getInstance().getPageView().updatePageTitleAndCover();
                MainView.getInstance().getPageView().resetPageFreeTextureIndexList();
                MainView.getInstance().getPageView().updatePageIndex();
                MainView.getInstance().getPageView().createPageObjectNameList();

                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                StatusManager.getInstance().setLauncherStatus(2, false);

                mCurrentPage = null;
                mPrePage = null;
            }
        });
        timeLine.setAnimation(0f, backAnim);
    }

    /**
     * For each source page, empty cells fill the unoccupied slots and the remaining cells lose
     * their multi-select mark. All cells of the page, occupied first and then empty, then fade
     * together on allInOne.
     */
    private void selectedCellsParentPageDoFadeInFadeOut(AnimationTimeLine allInOne) {
        for (int i = 0; i < mSelectedCellPageList.size(); i++) {
            Page pg = mSelectedCellPageList.get(i);
            pg.createEmptyCellAtUnoccupied(false);
            ArrayList<Cell> nonemptylist = pg.getAllNonEmptyCellList();
            for (int j = 0; j < nonemptylist.size(); j++) {
                Cell c = nonemptylist.get(j);
                if (c.getCellHasAnimationStatus(Cell.CELL_IN_MULTI_SELECT)) {
                    c.clearCellSelected();
                }
            }
            ArrayList<Cell> emptylist = pg.getAllEmptyCell();

            ArrayList<Cell> result = new ArrayList<Cell>();
            result.addAll(nonemptylist);
            result.addAll(emptylist);
            AnimationTimeLine resultTimeline = MultiSelectFadeinFadeoutAnimation(result);
            if (resultTimeline != null) {
                allInOne.setAnimation(0f, resultTimeline);
            }
        }
    }

    /**
     * Reparents each cell to its source page and marks that page for forced rendering. It shows
     * the multi-select cover and re-marks the cell as multi-selected, so cells sent home stay in
     * the selection. The return animation goes into allInOne. When needHandlePageMove is set, a
     * scroll follows to the long-press cell's page, or else to the first selected cell's page.
     */
    private void multiSelectedCellsBackToOriPage(List<Cell> needBackTo,
            AnimationTimeLine allInOne, boolean needHandlePageMove) {
        for (int i = 0; i < needBackTo.size(); i++) {
            Cell pc = needBackTo.get(i);
            pc.changeAncestor(pc.getPreParent());
            pc.clearCellAnimationStatus();
            ((Page)pc.getParent()).setSceneNodeForceRender(true);
            if (pc.getActiveIconView() != null) {
                pc.showMultiSelectCoverForActiveIcon(1.0f, 1.0f, 1.0f, 0f);
                pc.setShowMultiSelectCoverForActiveIcon(true);
            } else {
                pc.setShowMultiSelectCover(true);
            }
            pc.setNeedDisplay();
            pc.setCellAnimationStatus(Cell.CELL_IN_MULTI_SELECT);
            ((Page) pc.getPreParent()).reSortChildren();
        }
        // The status bar shows the size of the whole selection, not just the cells being sent
        // back.
        MainView.getInstance().updateStatusBarText(mSelectedCellList.size());

        // cells play the back-to-page animation
        AnimationTimeLine result = multiSelectAllCellBackToPage(needBackTo, new Animation.AnimationListener() {
            @Override
            public void onStart() {
                for (Cell pc : mMultiSelectAllCellBackToPageAnimation.mAnimationCellList) {
                    pc.setShowOuterShadow(false);
                    pc.hideOuterShadow();
                    pc.setNeedDisplay();
                }
            };

            @Override
            public void onComplete() {
                super.onComplete();
                mMultiSelectAllCellBackToPageAnimation.mIsPlaying = false;

                // Puts the long-press cell first again when it is among the returning cells.
                if (mLongPressCell != null && mMultiSelectAllCellBackToPageAnimation.mAnimationCellList.contains(mLongPressCell)) {
                    mMultiSelectAllCellBackToPageAnimation.mAnimationCellList.remove(mLongPressCell);
                    mMultiSelectAllCellBackToPageAnimation.mAnimationCellList.add(0, mLongPressCell);
                }
                for (int i = 0; i < mMultiSelectAllCellBackToPageAnimation.mAnimationCellList.size(); i++) {
                    Cell pc = mMultiSelectAllCellBackToPageAnimation.mAnimationCellList.get(i);
                    pc.setLayerStatus(0);
                    pc.setRenderBgToRenderTarget(true);
                    pc.setNeedDisplay();
                    if (Constants.sIsGaussianTheme) {
                        if (!mNeedResetGaussianStatus) {
                            pc.setUseBackgroundUVGaussian(false);
                            pc.showGaussianIconRect(false);
                        }
                    }
                }
                // Undoes the single-cell post effect on the front cell when it was used.
                if (Constants.sIsGaussianTheme && mNeedResetGaussianStatus) {
                    mSelectedCellList.get(0).setDrawWithPostEffect(false);
                    MainView.getInstance().setUsePostEffect(false);
                }
                mTimeLine = null;
            }
        });

        if (result != null) {
            allInOne.setAnimation(0f, result);
        }
        // page move to target and update dot view, title and cover
        if (needHandlePageMove) {
            float screenScrollDuration = 0.3f;
            Page targetPage;
            if (mLongPressCell != null && needBackTo.contains(mLongPressCell)) {
                targetPage = (Page) mLongPressCell.getParent();
            } else {
                targetPage = (Page) mSelectedCellList.get(0).getParent();
            }
            int targetScreenIndex = mPageView.getScreenIndex(targetPage);
            int currentScreenIndex = mPageView.getScreenIndex();
            int screenCount = mPageView.getScreenCount();
            // No scroll is needed when already on the target screen and idle; empty screens are
            // dropped at once.
            if ((currentScreenIndex == targetScreenIndex)
                    && !mPageView.scrollAnimationIsRunning()) {
                mPageView.cleanEmptyScreenNoAnimation();
            } else {
                MainView.getInstance().getPageView()
                        .sinkPageAndShowDotView(screenCount, currentScreenIndex);
                AnimationTimeLine screenScroll = mPageView.scrollTo(targetScreenIndex,
                        screenScrollDuration, false, new Animation.AnimationListener() {
                            @Override
                            public void onComplete() {
                                mPageView.cleanEmptyScreenNoAnimation();
                            }
                        });
                allInOne.setAnimation(0f, screenScroll);
            }
        }
    }

    private boolean isCollideWithTrash() {
        boolean collide = false;
        return collide;
    }

    /**
     * Returns a timeline that sends only the given cells home, without moving pages.
     */
    private AnimationTimeLine handleCollideWithTrash(List<Cell> allSystemApps) {
        AnimationTimeLine myOwnTimeline = new AnimationTimeLine();
        multiSelectedCellsBackToOriPage(allSystemApps, myOwnTimeline, false);
        return myOwnTimeline;
    }


    private static final float MULTI_UNINSTALL_FINISH_ANIMATION_TRANSLATE = 400;

    /**
     * Returns null, not an empty list, when every selected cell is removable.
     */
    private ArrayList<Cell> getAllSystemAppFromSelectedList() {
        ArrayList<Cell> thereAreSystemApps = null;
        for (int i = 0; i < mSelectedCellList.size(); i++) {
            Cell c = mSelectedCellList.get(i);
            if (!Utils.isRemovable(c.getItemInfo())) {
                if (thereAreSystemApps == null) {
                    thereAreSystemApps = new ArrayList<Cell>();
                }
                thereAreSystemApps.add(c);
            }
        }
        return thereAreSystemApps;
    }

    /**
     * Decides between drop and return on release. The target can take the cells only if it is a
     * non-widget page whose free slots, page cell count minus occupied cells, cover the whole
     * selection. For example, 16 slots with 13 occupied take 3 cells but not 4.
     */
    private void orig_multiSelectUp(AnimationTimeLine allInOne) {
        boolean hasEmpty = false;
        int pageCellCount = mPageView.getCurrentPageCellCount();
        if (mCurrentPage == null) {
            // Do Nothing
        } else if (mCurrentPage instanceof WidgetPage) {
            // widget pages take no dropped cells
        } else {
            ArrayList<Cell> currentCellList = mCurrentPage.getAllNonEmptyCellList ();
            int currentFreeCount = pageCellCount - currentCellList.size ();
            if (currentFreeCount >= mSelectedCellList.size()) {
                hasEmpty = true;
            } else {
                hasEmpty = false;
            }
        }
        // Reset first so that a previous drop does not carry over into this release's completion.
        mCanDrop = false;
        if (hasEmpty) {
            mCanDrop = true;
            // remove empty cells, then add selected cells into the drop target page
            mCurrentPage.removeAllEmptyCell();
            // The target page leaves the source list so it does not join the source-page fade.
            mSelectedCellPageList.remove(mCurrentPage);
            for (int i = 0; i < mSelectedCellList.size(); i++) {
                Cell pc = mSelectedCellList.get(i);
                // Each cell takes the first free slot and is reparented and resorted in turn, so
                // later cells see the earlier ones as occupied.
                mCurrentPage.computeInsertCellIndexUseFirstUnoccupied(pc, false);
                pc.changeAncestor (mCurrentPage);
                mCurrentPage.reSortChildren();
                pc.clearCellAnimationStatus();
                ((Page)pc.getPreParent()).reSortChildren();
            }
            // set item locker status on drop target page
            if (mCurrentPage.isPageLock()) {
                mCurrentPage.setCellItemInfoLockStatus(true);

                if (MainView.getInstance().isVerifyPassword()) {
                    Launcher.getInstance().sessionUnlockAllPackage(); // 解锁这些用户解锁的应用
                }
            }
            mCurrentPage.autoGenerateAllEmpty();
            // Under the Gaussian theme, empty cells on a hidden page are dimmed to 0.1, matching
            // the cells dimmed when the spread-out completes.
            if (Constants.sIsGaussianTheme && mCurrentPage.isPageHidden()) {
                ArrayList<Cell> allEmptyCells = mCurrentPage.getAllEmptyCell();
                for (int i = 0; i < allEmptyCells.size(); i++) {
                    Cell c = allEmptyCells.get(i);
                    c.getBackgroundRect().setColor(0.1f,
                            0.1f,
                            0.1f,
                            0.1f);
                }
            }
            // set new cover on cell
            mCurrentPage.setShowCellIntoPageEditModeCover();
            // selected cells' parent page & empty cells doFadeinFadeout
            selectedCellsParentPageDoFadeInFadeOut(allInOne);
            for (int i = 0; i < mSelectedCellList.size(); i++) {
                Cell pc = mSelectedCellList.get(i);
                if (pc.getGaussianIconRect() != null) {
                    pc.getGaussianIconAnim(allInOne,
                            0.3f, 0.0f, false);
                }
            }
            // cells spreadout animation
            AnimationTimeLine result = multiSelectSpreadOutAnimation();
            if (result != null) {
                allInOne.setAnimation(0f, result);
            }
            // page move to target and update dot view, title and cover
            float screenScrollDuration = 0.3f;
            int currentScreenIndex = mPageView.getScreenIndex();
            int targetScreenIndex = mPageView.getScreenIndex(mCurrentPage);
            int screenCount = mPageView.getScreenCount();
            if ((currentScreenIndex == targetScreenIndex)
                    && !mPageView.scrollAnimationIsRunning()) {
                mPageView.cleanEmptyScreenNoAnimation();
            } else {
                MainView.getInstance().getPageView()
                        .sinkPageAndShowDotView(screenCount, currentScreenIndex);

                AnimationTimeLine screenScroll = mPageView.scrollTo(targetScreenIndex,
                        screenScrollDuration, false, new Animation.AnimationListener() {
                            @Override
                            public void onComplete() {
                                mPageView.cleanEmptyScreenNoAnimation();
                            }
                        });
                allInOne.setAnimation(0f, screenScroll);
            }
            MainView.getInstance().updateStatusBarText(0);

        } else {
            // cells play the back animation, then move page
            multiSelectedCellsBackToOriPage(mSelectedCellList, allInOne, true);
        }
        // Runs when everything on allInOne has finished. It clears the selection only after a drop
        // and refreshes pages and the database. It then clears launcher status 2 and the target
        // pages, and unlocks the touch and hard-key input locked during lift and release.
        allInOne.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                if (mCanDrop) {
                    mSelectedCellList.clear();
                }

                mNeedResetGaussianStatus = false;
                mPageView.disableAllPageForceRender();
                MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                MainView.getInstance().getPageView().updatePageTitleAndCover();
                MainView.getInstance().getPageView().resetPageFreeTextureIndexList();
                MainView.getInstance().getPageView().updatePageIndex();
                MainView.getInstance().getPageView().createPageObjectNameList();

                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                StatusManager.getInstance().setLauncherStatus(2, false);
                mCurrentPage = null;
                mPrePage = null;
                MainView.getInstance().unLockTouchEvent ();
                MainView.getInstance().unLockHardKey();
            }
        });
    }

}
