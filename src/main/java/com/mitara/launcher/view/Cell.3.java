package com.mitara.launcher.view;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import java.util.ArrayList;
import java.util.List;

public class Cell extends BaseNode {

    private static final LOG log = LOG.getInstance(Cell.class);

    public static int CELL_NO_STATUS = 0;
    public static int CELL_IN_MULTI_SELECT = 1 << 3;

    protected AnimationTimeLine cellBackgroundAnimation;
    protected ActiveIconView mActiveIconView;
    protected TextView mAppNameRect;
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;
    protected RectNode mBackgroundRect;
    protected RectNode mDisplayRect;
    protected DownloadView mDownloadView;
    protected RectNode mFlagMessageRect;
    protected RectNode mFlagNewRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundShadowRect;
    protected Page mPreParent;
    /**
     * 15 is 0x1|0x2|0x4|0x8, so background, foreground, foreground shadow and inner shadow start
     * on. All other render flags start off.
     */
    protected int mRenderFlags = 15;
    protected boolean usePageCellStatus = false;
    protected ItemInfo mItemInfo;
    protected CellAnimation cellAnimation;
    protected CellStatusForDock dockCellStatus;
    protected CellStatusForPage pageCellStatus;

    private void initListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(SceneNode v) {
                // While this launcher status is set, taps are ignored.
                boolean preview = StatusManager.getInstance().getLauncherStatus(524288);
                if (preview) {
                    log.error("onClick return by preview true");
                    return;
                }
                // Taps go to the page or the dock listener, depending on where the cell currently
                // sits.
                if (isCellOnPage()) {
                    pageCellStatus.getSingleTapListener().onClick(null);
                } else {
                    dockCellStatus.getSingleTapListener().onClick(null);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(SceneNode view) {
                boolean res = false;
                // Returning false leaves the long click unconsumed for an empty cell outside edit
                // mode.
                if (isEmptyCell() && !MainView.getInstance().isEditMode()) {
                    return false;
                }
                // The true results below consume the long click without starting any drag.
                if (StatusManager.getInstance().getLauncherStatus(2) ||
                        MainView.getInstance().getPageView().getAnimationController().hasAnimationPlaying()) {
                    return true;
                }
                if (StatusManager.getInstance().getLauncherStatus(512) ||
                    StatusManager.getInstance().getLauncherStatus(65536)) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("########## longclickcancel,because ON_ALL_CELL_RESET_BACKGROUND_ANIMATION");
                    }
                    return true;
                }
                if (!MainView.getInstance().isEditMode()) {
                    // Drag cell
                    res = DragLayer.getInstance().startDragIcon(Cell.this);
                    // The unpressed animation is disabled only when the drag really started.
                    if (res) {
                        disableUnpressedAnimation();
                    }
                } else {
                    // Start drag a multi-select icon
                    if (MainView.getInstance().getPageView().mMultiSelectNode.getCurrentSelectedCellCount() != 0) {
                        if (getCellHasAnimationStatus(CELL_IN_MULTI_SELECT) || isEmptyCell()) {
                            // We make long click of cell that is inMultiSelect be drag mutiIcon
                            res = DragLayer.getInstance().startDragMutiIcon(Cell.this);
                        }
                    }
                }
                return res;
            }
        });
    }	
	
    public CellAnimation getCellAnimation() {
        return cellAnimation;
    }

    public CellStatusForDock getCellDockStatus() {
        return dockCellStatus;
    }
    public CellStatusForPage getCellPageStatus() {
        return pageCellStatus;
    }

    /**
     * The rect is centered on the cell origin. For example, a size of 120 gives corners at (-60,
     * -60) and (60, 60).
     */
    public BoundingRect getPageCellForegroundBoundingRect(){
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        float width = prop.icon_size_with_shadow;
        float height = prop.icon_size_with_shadow;
        return new BoundingRect(new Vector2f(-width / 2, -height / 2),
                new Vector2f(width / 2, height / 2));
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    /**
     * Returns -1 when there is no item info.
     */
    public int getCellIndex() {
        int index = -1;
        if (mItemInfo != null) {
            index = mItemInfo.cellIndex;
        }
        return index;
    }

    /**
     * Does nothing when there is no item info.
     */
    public void setCellIndex(int index) {
        if (mItemInfo != null) {
            mItemInfo.cellIndex = index;
        }
    }

    public AnimationTimeLine cellUpReturnToPage(final Page targetPage, float time) {
        // With the Gaussian theme, post-effect drawing is switched on only when neither Gaussian
        // nor alpha background rect exists. onComplete below switches it off again.
        if (Constants.sIsGaussianTheme) {
            // draw with post effect first .
            if (mBackgroundGaussianRect == null && mBackgroundAlphaRect == null) {
                setDrawWithPostEffect(true);
            }
        }
        AnimationTimeLine timeLine = new AnimationTimeLine();
        // This listener swap matches reSetPageCellListener, which does the same without animation.
        usePageCellStatus = true;
        setCollidedUpStatus(false);
        setTouchListener(pageCellStatus.getTouchListener());
        setSingleTapListener(pageCellStatus.getSingleTapListener());
        setCollideListener(pageCellStatus.getCollisionListener());
        MainView.getInstance().getDockView().removeDockCell(this);
        clearCellAnimationStatus();

        int screenCount = MainView.getInstance().getPageView().getScreenCount();
        int currentScreenIndex = MainView.getInstance().getPageView().getScreenIndex();
        int targetScreenIndex = MainView.getInstance().getPageView().getScreenIndex(targetPage);
        // If the target page is already on screen and nothing is scrolling, empty screens are
        // cleaned at once. Otherwise the clean waits until the 0.3 s scroll completes.
        if (currentScreenIndex == targetScreenIndex && !MainView.getInstance().getPageView().scrollAnimationIsRunning()) {
            MainView.getInstance().getPageView().cleanEmptyScreenNoAnimation();
        } else {
            MainView.getInstance().getPageView().sinkPageAndShowDotView(screenCount, currentScreenIndex);
            if (LOG.ENABLE_DEBUG){
                log.info("### targetScreenIndex = " + targetScreenIndex);
            }
            float screenScrollDuration= 0.3f;
            // Scrolling Duration set to  0.3s.
            AnimationTimeLine screenScroll = MainView.getInstance().getPageView().scrollTo(targetScreenIndex,screenScrollDuration, false, new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    MainView.getInstance().getPageView().cleanEmptyScreenNoAnimation();
                }
            });
            // The scroll and the cell-up animation are both placed at time 0, so they run
            // together.
            timeLine.setAnimation(0.0f, screenScroll);
        }
        setVisibilityForBatchDrawShadow(false);
        setVisibilityForBatchDrawTarget(false);
        changeAncestor(MainView.getInstance().getPageView());

        // In multi page mode, backgrounds are reset only when the theme asks for it.
        if (Constants.sPageMode != Constants.MULTI_PAGE_MODE || ThemeManager.mNeedResetBackgroundInMultiPageMode) {
            if (!Constants.sIsGaussianTheme) {
                float delay = 0;
                // Only the target page animates its background; the other listed pages are reset
                // without animation.
                AnimationTimeLine targetPageResetBackgroundTimeLine = targetPage.reSetBackgroundImage();
                if (targetPageResetBackgroundTimeLine != null) {
                    timeLine.setAnimation(delay, targetPageResetBackgroundTimeLine);
                }

                // reset backgroundImage not animation
                if (PageView.sIsInstanceFromPageView(getParent())) {
                    reSetBackgroundNoAnimation();
                }
                ArrayList<Page> shownPageList = MainView.getInstance().getPageView().getPageList();
                for (int i=0; i< shownPageList.size(); i++) {
                    Page p = shownPageList.get(i);
                    if (p != getParent()) {
                        p.reSetBackgroundImageNoAnimation();
                    }
                }
            } else {
                MainView.getInstance().getPageView().resetAllPageBackgroundNoAnimation();
                // reset backgroundImage not animation
                if (PageView.sIsInstanceFromPageView(getParent())) {
                    reSetBackgroundNoAnimation();
                }
            }
        }

        timeLine.setAnimation(0, cellUpOnPageView(targetPage, time, false, new Animation.AnimationListener(){
            @Override
            public void onBegin() {
                super.onBegin();
                Cell.this.setLayerStatus(5);
            }
            @Override
            public void onComplete() {
                if (Constants.sIsGaussianTheme) {
                    Cell.this.setDrawWithPostEffect(false);
                }
                Cell.this.layoutIcon();
            }
        }));

        return timeLine;
    }

    /**
     * Switches the cell back to page listeners and leaves the dock, with no animation.
     */
    public void reSetPageCellListener() {
        usePageCellStatus = true;
        setCollidedUpStatus(false);
        setTouchListener(pageCellStatus.getTouchListener());
        setSingleTapListener(pageCellStatus.getSingleTapListener());
        setCollideListener(pageCellStatus.getCollisionListener());
        MainView.getInstance().getDockView().removeDockCell(this);
        clearCellAnimationStatus();

        resetPageCell();
    }

    /**
     * Negative infinity marks that no progress has been recorded yet; any real progress compares
     * greater.
     */
    private float mLastConvetProgress = Float.NEGATIVE_INFINITY;
    public float getLastConvertProgress() {
        return mLastConvetProgress ;
    }
    public void setLastConvertProgress(float convetProgress) {
        mLastConvetProgress = convetProgress;
    }	
	
    /**
     * convert cell status between page and dock view
     */
    public void convertToPageCell(boolean toPage) {
        MainView mainView = MainView.getInstance();
        DockView dockView = mainView.getDockView();
        PageView pageView = mainView.getPageView();
        if(toPage) {
            if(LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "convertCellStatus, add to page view");
            }
            // Any unfinished background timeline is forced to its end first, so two of them never
            // run on the same cell.
            if (cellBackgroundAnimation != null) {
                cellBackgroundAnimation.forceFinish();
                cellBackgroundAnimation = null;
            }

            AnimationTimeLine cellMoveTimeLine = getCellDockStatus().getCellMoveTimeLine();
            if (cellMoveTimeLine != null){
                cellMoveTimeLine.kill();
            }

            pageView.getAnimationController().clearAllAnimationEventInQueue();
            // keep scale for drag
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                Vector3f cellScale = getScale().clone();
                Vector3f parentScale = getParent().getScale().clone();
                Vector3f result = cellScale.mult(parentScale);
                setScale(result.x, result.y, result.z);

                updateGeometricState();
            } else {
                LayoutProperty MultiPageLP= Constants.mode(Constants.MULTI_PAGE_MODE);
                LayoutProperty SinglePageLP =  Constants.mode(Constants.SINGLE_PAGE_MODE);

                // Multi page mode uses the ratio of the two layouts' cell sizes. For example, a
                // cell 100 wide in multi page mode and 200 wide in single page mode gives a scale
                // of 0.5.
                float scalex = MultiPageLP.cell_width / SinglePageLP.cell_width;
                float scaley = MultiPageLP.cell_height / SinglePageLP.cell_height;
                setScale(scalex, scaley, 1.0f);
            }
            changeAncestor(MainView.getInstance().getPageView());
            setInteractionState(1);
            pageView.updateGeometricState();
            pageView.setSelectedCell(this);
            dockView.setSelectedCell(null);
            setTouchListener(pageCellStatus.getTouchListener());
            setSingleTapListener(pageCellStatus.getSingleTapListener());
            setCollideListener(pageCellStatus.getCollisionListener());
            // Checked before removeDockCell, which would make the answer false.
            boolean existInDock = dockView.isExistOnDock(this);
            dockView.removeDockCell(this);
            usePageCellStatus =true;
            // The dock relayout and the collide-down animation both add to this one timeline,
            // which is started once below.
            cellBackgroundAnimation = new AnimationTimeLine();
            // batch draw should turn off before layout
            setVisibilityForBatchDrawShadow(false);
            setVisibilityForBatchDrawTarget(false);
            dockView.resetPreCollideUpIndex();
            dockView.resetPreCollideMoveIndex();
            if (existInDock) {
                dockView.updateDockCellIndex();
                List<Object> params = new ArrayList<Object>();
                params.add(cellBackgroundAnimation);
                params.add(null);
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA, 0.1f, params);
            }
            Cell collideUpCell = dockView.getCollidedUpCell();
            if (collideUpCell != null) {
                collideUpCell.getCellDockStatus().getCellCollideDownAnim(cellBackgroundAnimation, collideUpCell);
            }
            cellBackgroundAnimation.start();
            pageView.getAnimationController().cellInToPage(this);
        } else {
            if(LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "convertCellStatus, add to dock view");
            }
            if (cellBackgroundAnimation != null){
                cellBackgroundAnimation.forceFinish();
                cellBackgroundAnimation = null;
            }
            coverHide(); // hide prevent cell ui lost position when drag to dock.
            pageView.getAnimationController().cellInToDock(this);
            changeAncestor(dockView);
            dockView.updateGeometricState();
            setTouchListener(dockCellStatus.getTouchListener());
            setSingleTapListener(dockCellStatus.getSingleTapListener());
            // Cells in the dock get no collide listener; only the page status supplies one.
            setCollideListener(null);
            pageView.setSelectedCell(null);
            dockView.setSelectedCell(this);
            usePageCellStatus = false;
            updateGeometricState();
        }
    }

    /**
     * Returns a default-constructed vector when there is no background rect.
     */
    public Vector2f getBackgroundSize() {
        return mBackgroundRect == null ? new Vector2f() :
                new Vector2f(mBackgroundRect.getWidth(), mBackgroundRect.getHeight());
    }

    private void setContentVisibility(boolean visible) {
        if (mDisplayRect != null) {
            mDisplayRect.setVisibility(visible);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.setVisibility(visible);
        }
        if (mForegroundRect != null) {
            mForegroundRect.setVisibility(visible);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.setVisibility(visible);
        }
        // The download view re-applies its own state instead of taking the visible flag.
        if (mDownloadView != null) {
            mDownloadView.setDownloadState(mDownloadView.getDownloadState());
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().setVisibility(visible);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setVisibility(visible);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.setVisibility(visible);
        }
    }

    /**
     * The background rect is not shifted. A negative increase lowers the other content layers.
     */
    public void increaseCellContentLayer(int increase){
        if (mDisplayRect != null) {
            mDisplayRect.setLayer(mDisplayRect.getLayer() + increase);
        }
        if (mForegroundRect != null) {
            mForegroundRect.setLayer(mForegroundRect.getLayer() + increase);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.setLayer(mForegroundOverlapRect.getLayer() + increase);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().setLayer(mAppNameRect.getTextView().getLayer() + increase);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setLayer(mFlagMessageRect.getLayer() + increase);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.setLayer(mFlagNewRect.getLayer() + increase);
        }
        if (mDownloadView != null) {
            mDownloadView.setLayer(mDownloadView.getLayer() + increase);
        }
    }

    protected boolean mIsDrawBatch = false;

    public void setDrawBatch(boolean b) {
        mIsDrawBatch = b;
    }
    public ActiveIconView getActiveIconView() {
        return mActiveIconView;
    }

    /**
     * Returns false and changes nothing when the node already has this parent. The old parent is
     * read before super.changeAncestor, because afterwards getParent() returns the new one.
     */
    @Override
    public boolean changeAncestor(SceneNode ancestor) {
        boolean result;
        if (ancestor == getParent()) {
            result = false;
        } else {
            SceneNode p = getParent();
            if (p instanceof Page) {
                mPreParent = (Page) getParent();
                // Leaving a page with a render target gives this cell's origin slot back to that
                // page's free list. The Vector2f holds the row in x and the column in y.
                if (p instanceof PageWithRenderTarget) {
                    int oriRow = getOriginRowIndex();
                    int oriCol = getOriginColIndex();
                    Vector2f newIndex = new Vector2f();
                    newIndex.set(oriRow, oriCol);
                    ((PageWithRenderTarget)p).addNewFreeIndex(newIndex);
                }
            }
            result = super.changeAncestor(ancestor);
            if (ancestor instanceof PageWithRenderTarget) {
                PageWithRenderTarget targetPage = (PageWithRenderTarget) ancestor;
                // next we need to consider the position.
                // first judge whether we need to use current free index
                // reset the current position
                boolean drawBatch = targetPage.isDrawWithBatch();
                setDrawBatch(drawBatch);
                // Entering such a page takes a slot from its free list. This mirrors the release
                // above, so each move frees one slot and uses one.
                Vector2f freeIndex = targetPage.useCurrentFreeIndex();
                setOriginRowIndex((int)freeIndex.x);
                setOriginColIndex((int)freeIndex.y);

                setNeedDisplay();
                changeRenderTarget(targetPage.getPageRenderTargetForPageWithRT());
            }
            if (ancestor instanceof Page) {
                if (result) {
                    if(!isEmptyCell()) {
                        // getParent() is now the new page, so the item records the page it moved
                        // to. This runs only when the move succeeded and the cell is not empty,
                        // which is when mItemInfo is dereferenced.
                        int pageIndex = ((Page) getParent()).pageIndex;
                        if(LOG.ENABLE_DEBUG) {
                            log.info("changeAncestor set cell page index to [" + pageIndex + "]");
                        }
                        mItemInfo.pageIndex = pageIndex ;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public SceneNode getPreParent() {
        return mPreParent;
    }

    public void setPreParent(Page page) {
        mPreParent = page;
    }

    public boolean isItemInfoNull() {
        return mItemInfo == null;
    }

    protected int mCellStatus = CELL_NO_STATUS;
    /**
     * Statuses accumulate by OR. Use cleanCellAnimationStatus to drop single bits, or
     * clearCellAnimationStatus to drop all of them.
     */
    public void setCellAnimationStatus(int status) {
        mCellStatus |= status;
    }
    public void clearCellAnimationStatus() {
        mCellStatus = CELL_NO_STATUS;
    }
    public void cleanCellAnimationStatus(int cleanStatus) {
        mCellStatus &= ~cleanStatus;
    }
    /**
     * True only if every bit of mask is set. A mask of 0 is always true.
     */
    public boolean getCellHasAnimationStatus(int mask) {
        return (mCellStatus & mask) == mask;
    }

    public void setShowBackground(boolean b) {
        if (b) {
            mRenderFlags |= 0x1;
        } else {
            mRenderFlags &= ~0x1;
        }
        // Of the render-flag setters, only the background one recomputes the bounding rect.
        createBoundingRect();
    }

    public void setShowForeground(boolean b) {
        if (b) {
            mRenderFlags |= 0x2;
        } else {
            mRenderFlags &= ~0x2;
        }
    }

    public void setShowForegroundShadow(boolean b) {
        if (b) {
            mRenderFlags |= 0x4;
        } else {
            mRenderFlags &= ~0x4;
        }
    }

    public void setShowInnerShadow(boolean b) {
        if (b) {
            mRenderFlags |= 0x8;
        } else {
            mRenderFlags &= ~0x8;
        }
    }

    public void setShowOuterShadow(boolean b) {
        if (b) {
            mRenderFlags |= 0x10;
        } else {
            mRenderFlags &= ~0x10;
        }
    }

    public void setShowAppName(boolean b) {
        if (b) {
            mRenderFlags |= 0x20;
        } else {
            mRenderFlags &= ~0x20;
        }
    }

    public void setShowMessageFlag(boolean b) {
        if (b) {
            mRenderFlags |= 0x800;
        } else {
            mRenderFlags &= ~0x800;
        }
    }

    public void setShowLongPressAppName(boolean b) {
        if (b) {
            mRenderFlags |= 0x40;
        } else {
            mRenderFlags &= ~0x40;
        }
    }

    public void setShowMultiSelectCover(boolean b) {
        if (b) {
            mRenderFlags |= 0x80;
        } else {
            mRenderFlags &= ~0x80;
        }
    }

    public void setShowCellIntoPageEditModeCover(boolean b) {
        if (b) {
            mRenderFlags |= 0x100;
        } else {
            mRenderFlags &= ~0x100;
        }
        // Of the render-flag setters, only this cover flag requests a redraw itself.
        setNeedDisplay();
    }

    public void setShowCellIntoPageEditModeAnimationCover(boolean b) {
        if (b) {
            mRenderFlags |= 0x200;
        } else {
            mRenderFlags &= ~0x200;
        }
    }
    public void setShowMultiSelectCoverForActiveIcon(boolean b) {
        if (b) {
            mRenderFlags |= 0x400;
        } else {
            mRenderFlags &= ~0x400;
        }
    }

    protected boolean mRenderBackgroundToRenderTarget = true;
    // When true, we render icon to background render target, other wise to main buffer(like normal sceneNodes).

    public void setRenderBgToRenderTarget(boolean b) {
        mRenderBackgroundToRenderTarget = b;
        // Visibility is updated before createBoundingRect, so the new bounds see the new state.
        setVisibilityForBatchDrawTarget(b);
        createBoundingRect();
        setVisibilityForBatchDrawShadow(b);
        if (b) {
            prepareRenderToRenderTargetData();
        } else {
            prepareRenderToMainBufferData();
        }
    }

    public boolean isRenderBackgroundToRenderTarget() {
        return mRenderBackgroundToRenderTarget;
    }

    // for use , we assume that just turn on an off at the same time.
    // turn on ( True, True )
    // turn off ( False, False)
    public void setRenderBgToRenderTargetAndBatchDraw(boolean useRenderTarget, boolean useBatchDraw) {
        mRenderBackgroundToRenderTarget = useRenderTarget;
        setVisibilityForBatchDrawTarget(useRenderTarget);
        setVisibilityForBatchDrawShadow(useBatchDraw);
        createBoundingRect();
        if (useRenderTarget) {
            prepareRenderToRenderTargetData();
        } else {
            prepareRenderToMainBufferData();
        }
    }

    public void prepareRenderToRenderTargetData() {
        // The foreground, overlap and download static rects are detached before layoutIcon runs.
        if (mForegroundRect != null) {
            mForegroundRect.removeFromParent();
            mForegroundRect.updateGeometricState();
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.removeFromParent();
            mForegroundOverlapRect.updateGeometricState();
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().removeFromParent();
            mDownloadView.getStaticRect().updateGeometricState();
        }
        layoutIcon();

        if (mForegroundShadowRect != null) {
            mForegroundShadowRect.removeFromParent();
            // This should reset ,if we use ShadowRect for animation.
            mForegroundShadowRect.setTranslate(0.0f, 0.0f, 0.0f);
            mForegroundShadowRect.updateGeometricState();
        }

        if (mBackgroundRect != null) {
            mBackgroundRect.removeFromParent();
            // This should reset ,if we use backgroundRect for animation.
            mBackgroundRect.setTranslate(0.0f, 0.0f, 0.0f);
            mBackgroundRect.updateGeometricState();
        }

        // Only the display rect stays attached as a child; the detached rects are not drawn from
        // this node.
        if (mDisplayRect != null) {
            addChild(mDisplayRect);
            mDisplayRect.updateGeometricState();
        }

        updateGeometricState();

    }

    private void testPageScrollAnim() {
    }
}
