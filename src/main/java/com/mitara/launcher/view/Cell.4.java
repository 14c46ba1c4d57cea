package com.mitara.launcher.view;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Event;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

public class Cell extends BaseNode {
    private static final LOG log = LOG.getInstance(Cell.class);
    protected ItemInfo mItemInfo;
    protected ActiveIconView mActiveIconView;
    protected DownloadView mDownloadView;
    protected TextView mAppNameRect;

    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mForegroundShadowRect;
    protected RectNode mBackgroundRect;

    protected RectNode mDisplayRect;
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;

    protected CellStatusForDock dockCellStatus;

    protected CellStatusForPage pageCellStatus;

    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected int mPreViewRowIndex = -1;
    protected int mPreViewColIndex = -1;

    public boolean APP_CAN_EXEC = true;

    protected RectNode mDownStateRect;

    protected float mZ;
    protected Camera mCellCamera;
    protected String mBackgroundImageName;
    protected LayoutProperty mLayoutProp;

    protected int mOriginRowIndex;
    protected int mOriginColIndex;

    protected AnimationTimeLine mCellOnUpAnimationTimeLine;

    protected boolean usePageCellStatus = false;

    private AnimationTimeLine mUpPressedAnimationTimeLine;
    private Event mDownDelayEvent;
    private boolean isPressBackgroundShowed = false;

    protected int mLayerStatus = 0;

    public int getRowIndex() {
        return mRowIndex;
    }

    public int getPreViewRowIndex() {
        return mPreViewRowIndex;
    }

    public int getColIndex() {
        return mColIndex;
    }

    public int getOriginRowIndex() {
        return mOriginRowIndex;
    }

    public int getOriginColIndex() {
        return mOriginColIndex;
    }

    /**
     * The old row and column move into the preview indices before being overwritten. Empty cells
     * only update the indices and never touch ItemInfo.
     */
    public void setRowCol(int rowIndex, int colIndex) {
        mPreViewRowIndex = mRowIndex;
        mPreViewColIndex = mColIndex;
        mRowIndex = rowIndex;
        mColIndex = colIndex;
        if (!isEmptyCell()) {
            int index = Page.getCellIndex(mRowIndex, mColIndex);
            mItemInfo.cellIndex = index;
            if (getParent() instanceof Page) {
                Page p = (Page) getParent();
                int pageIndex = p.pageIndex;
                mItemInfo.pageIndex = pageIndex;
            }
            if (LOG.ENABLE_DEBUG) {
                LOG.i("DEBUG",
                        "cell[" + mItemInfo.id() + "]change index, p ["
                                + mItemInfo.pageIndex + "] c ["
                                + mItemInfo.cellIndex + "]");
            }
        }

    }

    public int getPreviewColIndex() {
        return mPreViewColIndex;
    }

    /**
     * A null ItemInfo and an id of -1 both count as empty.
     */
    public boolean isEmptyCell() {
        return (mItemInfo == null ? true : (mItemInfo.id == -1L));
    }

    @Override
    public void setCamera(Camera c) {
        mCellCamera = c;
    }

    public Camera getCellCamera() {
        return mCellCamera;
    }

    public void setBackgroundImageName(String name) {
        mBackgroundImageName = name;
    }

    public String getBackgroundImageName() {
        return mBackgroundImageName;
    }

    public void prepareRenderToMainBufferData() {
        // Each node is attached only if it is detached, so repeated calls never add a child twice.
        // The overlap rect is attached only together with a detached foreground rect.
        if (mForegroundRect != null && mForegroundRect.getParent() == null) {
            setForegroundProperty(false);
            addChild(mForegroundRect);
            mForegroundRect.setTransformUpdate();
            mForegroundRect.updateGeometricState();
            if (mForegroundOverlapRect != null) {
                setForegroundOverlapProperty(false);
                addChild(mForegroundOverlapRect);
                mForegroundOverlapRect.setTransformUpdate();
                mForegroundOverlapRect.updateGeometricState();
            }
        }
        if (mDownloadView != null && mDownloadView.getStaticRect().getParent() == null) {
            setDownloadStaticRectProperty(false);
            addChild(mDownloadView.getStaticRect());
            mDownloadView.getStaticRect().setTransformUpdate();
            mDownloadView.getStaticRect().updateGeometricState();
        }
        if (mForegroundShadowRect != null && mForegroundShadowRect.getParent() == null) {
            setForegroundShadowProperty(false);
            addChild(mForegroundShadowRect);
            mForegroundShadowRect.setTransformUpdate();
            mForegroundShadowRect.updateGeometricState();
        }
        if (mBackgroundRect != null && mBackgroundRect.getParent() == null) {
            setBackgroundProperty(false);
            addChild(mBackgroundRect);
            mBackgroundRect.setTransformUpdate();
            mBackgroundRect.updateGeometricState();
        }
        // The display rect is always detached here, even when the other nodes were already
        // attached.
        if(mDisplayRect != null) {
            mDisplayRect.removeFromParent();
        }
        updateGeometricState();
    }

    private void setRowIndex(int rowindex) {
        mPreViewRowIndex = mRowIndex;
        mRowIndex = rowindex;
    }

    private void setColIndex(int colindex) {
        mPreViewColIndex = mColIndex;
        mColIndex = colindex;
    }

    public void setOriginRowIndex(int rowIndex) {
        mOriginRowIndex = rowIndex;
    }

    public void setOriginColIndex(int colIndex) {
        mOriginColIndex = colIndex;
    }

    public void resetPageCellRenderToTarget() {
        setVisibilityForBatchDrawShadow(true);
        setVisibilityForBatchDrawTarget(true);
    }

    public void resetPageCell() {
        resetPageCellRenderToTarget();
    }

    /**
     * Rescales this cell from its own layout to the current mode's layout. For example, current
     * page_width 1000 and cell_width 200, own page_width 500 and cell_width 100 give scalex 0.5,
     * cellWidth 100 and a final scale of 1.0. A zero width or height gives an infinite or NaN
     * float scale, not an exception.
     */
    public void resetCellScale() {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        float currentPageWidth = lp.page_width;
        float currentPageHeight = lp.page_height;
        float pageWidth = mLayoutProp.page_width;
        float pageHeight = mLayoutProp.page_height;
        float scalex = pageWidth / currentPageWidth;
        float scaley = pageHeight / currentPageHeight;
        float cellWidth = lp.cell_width * scalex;
        float cellHeight = lp.cell_height * scaley;
        float singleCellWidth = mLayoutProp.cell_width;
        float singleCellHeight = mLayoutProp.cell_height;
        scalex = cellWidth / singleCellWidth;
        scaley = cellHeight / singleCellHeight;
        setScale(scalex, scaley, 1);
        updateGeometricState();
    }

    private void setDown() {
        // Runs once per press. Repeated down events are ignored until setUp or
        // disableUnpressedAnimation clears the flag.
        if (!isPressBackgroundShowed) {
            isPressBackgroundShowed = true;
            // Ends any release animation still running, so it cannot go on tweening colors over
            // the new press state.
            if (mUpPressedAnimationTimeLine != null
                    && !mUpPressedAnimationTimeLine.isFinished()) {
                mUpPressedAnimationTimeLine.forceFinish();
            }
            if (isShowBackground()) {
                if (mDownStateRect == null) {
                    // Created lazily and fully transparent. The delayed event raises its alpha to
                    // 0.1 only if the press lasts.
                    mDownStateRect = RectNode.createSimpleTextureRect(getName()
                            + "_mDownStateRect", mLayoutProp.cell_width,
                            mLayoutProp.cell_height, mZ, false);
                    Material m = MaterialDef
                            .createMaterial("GlobalColorMaterial");
                    mDownStateRect.setMaterial(m);
                    mDownStateRect.setColor(0, 0, 0, 0);
                    mDownStateRect.getRenderState().setIsEnableBlend(true);
                    mDownStateRect.getRenderState().setIsEnableDepthTest(true);
                    // A negative polygon offset pulls the rect toward the camera, so at the same
                    // depth mZ it passes the depth test over the cell face.
                    mDownStateRect.getRenderState().setIsPolygonOffset(true);
                    mDownStateRect.getRenderState().setPolygonOffsetFactorUnits(
                            -1f, -2f);
                    mDownStateRect.setRenderQueue(1);
                    LayerManager.CellLayer cellLayer = LayerManager.getInstance()
                            .getCellLayer(mLayerStatus);
                    mDownStateRect.setLayer(cellLayer.CELL_DOWN_SHADOW);
                }
                // Detached before being added, so the rect is never attached twice.
                mDownStateRect.removeFromParent();
                addChild(mDownStateRect);
                mDownStateRect.updateGeometricState();

                mDownDelayEvent = new Event(100) {
                    @Override
                    public void run() {
                        if (mDownStateRect != null) {
                            mDownStateRect.setColor(0, 0, 0, 0.1f);
                        }
                    }
                };
                mDownDelayEvent.send(0.05f);
            } else {
                if (mForegroundRect != null) {
                    mForegroundRect.setColor(1, 1, 1, 1);
                }
                if (mForegroundOverlapRect != null) {
                    mForegroundOverlapRect.setColor(1, 1, 1, 1);
                }
                if(mAppNameRect != null) {
                    mAppNameRect.getTextView().setColor(1, 1, 1, 1);
                }
                mDownDelayEvent = new Event(100) {
                    @Override
                    public void run() {
                        // 229/255 is about 0.898, a light gray tint applied once the press has
                        // lasted 0.05 s.
                        float colorUnit = 229/255f;
                        if (mForegroundRect != null) {
                            mForegroundRect.setColor(colorUnit, colorUnit, colorUnit, 1);
                        }
                        if (mForegroundOverlapRect != null) {
                            mForegroundOverlapRect.setColor(colorUnit, colorUnit, colorUnit, 1);
                        }
                        if(mAppNameRect != null) {
                            mAppNameRect.getTextView().setColor(colorUnit, colorUnit, colorUnit, 1);
                        }
                    }
                };
                mDownDelayEvent.send(0.05f);
            }
            setIconScale(0.99f, false);
        }
    }

    public void removeDownRect() {
        if(mDownStateRect != null) {
            mDownStateRect.removeFromParent();
            // Nulled after clearing so that setDown recreates it instead of reusing a cleared
            // node.
            mDownStateRect.clear(true);
            mDownStateRect = null;
        }
    }

    /**
     * With the flag cleared, the next setUp does nothing, so no release animation plays.
     */
    public void disableUnpressedAnimation() {
        isPressBackgroundShowed = false;
    }

    private void setUp() {
        if (isPressBackgroundShowed) {
            isPressBackgroundShowed = false;
            if (mUpPressedAnimationTimeLine == null) {
                mUpPressedAnimationTimeLine = new AnimationTimeLine();
            }
            // The timeline is reused, so old tweens are cleared before new ones are added.
            mUpPressedAnimationTimeLine.clearAllAnmiation();
            setUpInOtherAnimation(mUpPressedAnimationTimeLine, 0.1f);
            mUpPressedAnimationTimeLine.start();
        }
    }

    public void setUpInOtherAnimation(AnimationTimeLine animationTimeLine, float time) {
        // Cancels the delayed press tint first. A tap released within 0.05 s never darkens, and
        // the tint cannot land after the release animation has started.
        if (mDownDelayEvent != null) {
            World.getInstance().getEventManager().removeEvent(mDownDelayEvent);
            mDownDelayEvent = null;
        }
        if (isShowBackground()) {
            if (mDownStateRect != null) {
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(
                        mDownStateRect);
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                Vector4f color = new Vector4f();
                mDownStateRect.getColor(color);
                anim.setFromTo(3, 0, 0, 0,
                        color.z, 0, 0, 0, 0);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        removeDownRect();
                    }
                });
                // All tweens go into slot 0 of the timeline, so they run together.
                animationTimeLine.setAnimation(0, anim);
            }
        } else {
            Vector4f color = new Vector4f();
            if (mForegroundRect != null) {
                mForegroundRect.getColor(color);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mForegroundRect);
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                anim.setFromTo(3,
                        color.x, color.y, color.z, 1, 1, 1, 1, 1);
                animationTimeLine.setAnimation(0, anim);
            }
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.getColor(color);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mForegroundOverlapRect);
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                anim.setFromTo(3,
                        color.x, color.y, color.z, 1, 1, 1, 1, 1);
                animationTimeLine.setAnimation(0, anim);
            }
            if (mAppNameRect != null) {
                mAppNameRect.getColor(color);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mAppNameRect.getTextView());
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                anim.setFromTo(3,
                        color.x, color.y, color.z, 1, 1, 1, 1, 1);
                animationTimeLine.setAnimation(0, anim);
            }
        }
        setIconScale(-1.0f, true);
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        if (isUserInteractionEnable()) {
            if (!cellCanHandleTouchEvent()) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "now cellCanHandleTouchEvent!!!!!!!!!!!");
                }
            } else if (event.getSize() > Constants.tap_threshold_percent
                    && event.getType() == 6) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "event size > tap_threshold");
                }
            } else {
                int actionType = event.getType();
                if (actionType == 4) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("Cell onTouchEvent mSomethingIsFloat set true");
                    }
                    StatusManager.getInstance().setLauncherStatus(
                            2, true);
                }
                if (usePageCellStatus) {
                    // On page cells, an empty cell passes on only type 6 events unless in
                    // multi-page mode. Empty dock cells get nothing.
                    if (isEmptyCell()) {
                        if (actionType == 6
                                || Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                            pageCellStatus.onTouchEvent(event);
                        }
                    } else {
                        pageCellStatus.onTouchEvent(event);
                    }
                } else {
                    if (!isEmptyCell()) {
                        dockCellStatus.onTouchEvent(event);
                    }

                }

            }
        }
        return false;
    }

    public AnimationTimeLine cellUpOnPageView(final Page targetPage, float time, boolean hideOuterShadow, final Animation.AnimationListener al) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "########### cellUpOnPageView################");
        }
        // Cleared for the whole flight and only set back to true in onComplete, together with
        // touch handling and the playing flag.
        APP_CAN_EXEC = false;
        MainView.getInstance().getPageView().getAnimationController().setHasAnimationPlaying(true);
        setCellCanHandleTouchEvent(false);

        // Flattened slot index computed as row times page_cell_row_num plus column, e.g. row 2,
        // page_cell_row_num 4, column 1 gives 9. The same index picks the target position here and
        // again in onComplete, so both must agree.
        final int index = mRowIndex * mLayoutProp.page_cell_row_num + mColIndex;
        // Called with the unchanged row and column, so the preview indices become equal to the
        // current ones, and ItemInfo gets the cell index and, if the current parent is a Page,
        // that page's index. The parent is still the old one here, because changeAncestor only
        // runs when the animation completes.
        setRowCol(mRowIndex, mColIndex);

        mCellOnUpAnimationTimeLine = new AnimationTimeLine();
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(this);
        anim.setDuration(time);
        anim.setEasingInOutType(14);

        Vector3f from, to;

        if (PageView.sIsInstanceFromPageView(this.getParent())) {
            from = getLocation();
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                to = MainView.getInstance().getAllCellsWorldTranslateSinglePageMode().get(index);
            } else {
                int pageindex = MainView.getInstance().getPageView().getPageIndex(targetPage);
                int para = pageindex % MainView.getInstance().getPageView().getPageFactor();
                // Multi-page slots are laid out page after page, e.g. 16 cells per page, page
                // factor 4 and page index 6 give 16 * 2 + index.
                int fullindex = MainView.getInstance().getPageView().getCurrentPageCellCount() * para + index;
                to = MainView.getInstance().getAllCellsWorldTranslateMultiPageMode().get(fullindex);
            }
        } else {
            from = getLocation();
            to = Constants.pageCellCenterPoints[index];
        }
        CellConvertAnimation.ConvertAnimSlotToPage(mCellOnUpAnimationTimeLine, this, time);
        anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            this.setScale(1f, 1f, 1f);
            this.updateGeometricState();
        }

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE && !targetPage.isVisiblePage()){
            transparentCellForCellReturnToInvisiblePageInMultiPageMode(mCellOnUpAnimationTimeLine, time, targetPage.isPageLock());
        }
        mCellOnUpAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onBegin() {
                super.onBegin();
                if (al != null) {
                    al.onBegin();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (al != null) {
                    al.onComplete();
                }
                if (LOG.ENABLE_DEBUG) {
                    log.info("#### cell up on page,printCellLayer.");
                }
                printCellLayer(Cell.this);
                mBackgroundRect.getRenderState().setIsEnableBlend(false);
                setShowLongPressAppName(false);
                setRenderBgToRenderTarget(true);
                layoutIcon();

                // The tween above ends at a world position, so after reparenting the translation
                // is reset to the page-local center point for the same index.
                changeAncestor(targetPage);
                Vector3f to = Constants.pageCellCenterPoints[index];
                Cell.this.setTranslate(to.x, to.y, to.z);
                // A multi-page cell takes the per-mode size scale unless launcher status 32 is
                // set. Single-page cells always end at scale 1.
                if (!StatusManager.getInstance().getLauncherStatus(32)
                        && Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                    Vector2f targetScale = Constants.pageCellSizeScale[Constants.sPageMode];
                    Cell.this.setScale(targetScale.x, targetScale.y, 1f);
                }

                if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    Cell.this.setScale(1f, 1f, 1f);
                }
                Cell.this.updateGeometricState();

                if (targetPage.isPageLock()) {
                    setLockStatus();
                }
                targetPage.reSortChildren();
                mForegroundRect.setColor(1, 1, 1, 1);
                mBackgroundRect.setColor(1, 1, 1, 1);
                if (mActiveIconView != null) {
                    // Guarded by mActiveIconView rather than by the rect itself, so
                    // mForegroundOverlapRect must be non-null whenever mActiveIconView is.
                    mForegroundOverlapRect.setColor(1, 1, 1, 1);
                }
                // Colors were just reset to white; a hidden page under the Gaussian theme
                // overrides them with a 0.1 tint.
                if (Constants.sIsGaussianTheme && Constants.sPageMode == Constants.MULTI_PAGE_MODE && targetPage.isPageHidden()) {
                    mForegroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    mBackgroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mActiveIconView != null) {
                        mForegroundOverlapRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                }
                if (!Constants.sIsGaussianTheme) {
                    mBackgroundRect.setIsEnableBlend(false);
                }
                MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                Cell.this.clearCellAnimationStatus();
                MainView.getInstance().getPageView().setSelectedCell(null);

                APP_CAN_EXEC = true;
                setCellCanHandleTouchEvent(true);
                MainView.getInstance().setCanInToHoverMode(true);
                MainView.getInstance().getPageView().getAnimationController().setHasAnimationPlaying(false);
                mCellOnUpAnimationTimeLine = null;
                // The cast needs changeAncestor to have made targetPage the parent.
                Page page = (Page) Cell.this.getParent();
                // Only page lay statuses 3 and 0 change the cell's layer status. Any other value
                // leaves it as it was.
                if (page.getLayStatus() == 3) {
                    Cell.this.setLayerStatus(2);
                } else if (page.getLayStatus() == 0) {
                    Cell.this.setLayerStatus(0);
                }
            }
        });
        mCellOnUpAnimationTimeLine.setAnimation(0, anim);

        // Only one branch runs: a cell leaving the current float page fades its Gaussian rect out,
        // a cell going to a visible page fades the alpha rect in and hides it afterwards, and
        // otherwise both rects are hidden at once.
        if (Constants.sIsGaussianTheme) {
            if (MainView.getInstance().getFloatPageNode() != null
                    && MainView.getInstance().getFloatPageNode().getCurrentFloatPage() == this.getParent()) {
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mBackgroundGaussianRect);
                guassianAlpha.setDuration(time);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3, 1, 1, 1, 1, 0, 0, 0, 0);
                mCellOnUpAnimationTimeLine.setAnimation(0, guassianAlpha);
            } else if (targetPage.isVisiblePage()) {
                mBackgroundAlphaRect.setVisibility(true);
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mBackgroundAlphaRect);
                guassianAlpha.setDuration(time);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3, 0, 0, 0, 0, 1, 1, 1, 1);
                guassianAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mBackgroundAlphaRect.setVisibility(false);
                    }
                });
                mCellOnUpAnimationTimeLine.setAnimation(0, guassianAlpha);
            } else {
                mBackgroundAlphaRect.setVisibility(false);
                mBackgroundGaussianRect.setVisibility(false);
            }
        }
        // These two run right away, before the animation plays, unlike the rest of the cleanup in
        // onComplete.
        setInteractionState(0);
        MainView.getInstance().getDockView().getTrashView().setWaitingUninstallCell(null);
        // The timeline is built but not started here; the caller has to start it. Touch handling
        // and APP_CAN_EXEC stay disabled until its onComplete runs.
        return mCellOnUpAnimationTimeLine;
    }

}
