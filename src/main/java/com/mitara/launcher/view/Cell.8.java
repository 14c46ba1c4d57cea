package com.mitara.launcher.view;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

public class Cell extends BaseNode {
    private static final LOG log = LOG.getInstance(Cell.class);

    protected float mZ;
    protected ItemInfo mItemInfo;

    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected int mLayerStatus = 0;

    protected RenderTarget mRenderTarget;
    protected RectNode mForegroundRect;
    protected RectNode mBackgroundRect;
    protected RectNode mDisplayOutterShadowRect;

    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverBackgroundRect;

    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;

    protected RectNode mForegroundOverlapRect;
    protected RectNode mBackgroundOverlayCover;
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;

    protected TextView mAppNameRect;

    protected RectNode mFlagNewRect;
    protected RectNode mFlagMessageRect;
    protected LayoutProperty mLayoutProp;
    protected DownloadView mDownloadView;
    protected ActiveIconView mActiveIconView;

    protected SceneNodeTweenAnimation mAppNameAnim;

    /**
     * The overlay is detached before it is cleared, and the field is nulled so a second call does
     * nothing.
     */
    public void removeBackgroundOverlay() {
        if (mBackgroundOverlayCover != null) {
            mBackgroundOverlayCover.removeFromParent();
            mBackgroundOverlayCover.clear(true);
            mBackgroundOverlayCover = null;
        }
    }

    public RectNode getBackgroundOverlayRect() {
        return mBackgroundOverlayCover;
    }

    // Fades the cell out (fully when locked, partially otherwise) when it returns to an invisible page.
    private void transparentCellForCellReturnToInvisiblePageInMultiPageMode(AnimationTimeLine timeline,
            float duration, boolean isLock) {
        AnimationTimeLine transparentTimeline = new AnimationTimeLine();
        SceneNodeTweenAnimation backgroundTransparent = new SceneNodeTweenAnimation(mBackgroundRect);
        backgroundTransparent.setDuration(duration);
        backgroundTransparent.setEasingInOutType(14);
        if (isLock) {
            backgroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            // When unlocked the fade is partial and ends at 0.2 on all four values. The foreground
            // and overlap rects below end at 0.1 in the last value instead. When locked, all of
            // them end at 0.
            backgroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.2f);
        }
        backgroundTransparent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onBegin() {
                // Blending is switched on only when the fade begins. Without it, the falling alpha
                // would have no visible effect.
                mBackgroundRect.getRenderState().setIsEnableBlend(true);
            }
        });
        // Every fade is placed at offset 0 of its own timeline so they run together. That timeline
        // is then placed at offset 0 of the caller's timeline.
        transparentTimeline.setAnimation(0.0f, backgroundTransparent);

        SceneNodeTweenAnimation foregroundTransparent = new SceneNodeTweenAnimation(mForegroundRect);
        foregroundTransparent.setDuration(duration);
        foregroundTransparent.setEasingInOutType(14);
        if (isLock) {
            foregroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            foregroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.1f);
        }
        transparentTimeline.setAnimation(0.0f, foregroundTransparent);

        if (mActiveIconView != null) {
            mForegroundOverlapRect.setIsEnableBlend(true);
            SceneNodeTweenAnimation foregroundOverLapTransparent = new SceneNodeTweenAnimation(mForegroundOverlapRect);
            foregroundOverLapTransparent.setDuration(duration);
            foregroundOverLapTransparent.setEasingInOutType(14);
            if (isLock) {
                foregroundOverLapTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                foregroundOverLapTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.1f);
            }
            foregroundOverLapTransparent.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    mForegroundRect.setVisibility(true);
                }
            });
            transparentTimeline.setAnimation(0.0f, foregroundOverLapTransparent);
            // The foreground is hidden for as long as the overlap rect fades, and the overlap
            // animation's onComplete makes it visible again. This branch needs
            // mForegroundOverlapRect to be non-null whenever mActiveIconView is set.
            mForegroundRect.setVisibility(false);
        }
        timeline.setAnimation(0.0f, transparentTimeline);
    }

    /**
     * The shadow is created only once. A different name passed later is ignored while a shadow
     * exists.
     */
    public void showOuterShadow(String outerShadowName) {
        if (mDisplayOutterShadowRect == null) {
            createOuterShadow(outerShadowName);
        }
    }

    public void hideMultiSelectCover() {
        if (mMultiSelectedCoverRect != null) {
            mMultiSelectedCoverRect.clear(true);
            mMultiSelectedCoverRect = null;

            // This relies on the background cover existing whenever the front cover does, because
            // showMultiSelectCover always creates the two together.
            mMultiSelectedCoverBackgroundRect.clear(true);
            mMultiSelectedCoverBackgroundRect = null;
            setShowMultiSelectCover(false);
        }
    }

    /**
     * Both rects are only detached and their fields are kept, so showMultiSelectCoverForActiveIcon
     * can attach them again.
     */
    public void hideMultiSelectCoverForActiveIcon(){
        if(mMultiSelectedCoverRectForActiveIcon !=null) {
            mMultiSelectedCoverRectForActiveIcon.removeFromParent();
        }
        if(mMultiSelectedCoverBackgroundRectForActiveIcon!=null){
            mMultiSelectedCoverBackgroundRectForActiveIcon.removeFromParent();
        }
        updateGeometricState();
    }
    /**
     * Any existing covers are discarded first, so repeated calls rebuild the pair instead of
     * stacking them.
     */
    public void showMultiSelectCover(boolean needRenderToTarget) {
        if (mMultiSelectedCoverRect != null) {
            mMultiSelectedCoverRect.clear(true);
            mMultiSelectedCoverRect = null;
        }

        if (mMultiSelectedCoverBackgroundRect != null) {
            mMultiSelectedCoverBackgroundRect.clear(true);
            mMultiSelectedCoverBackgroundRect = null;
        }

        String coverImageName = ResourceValue.path("brick_selected.png", true);
        String name = getName() + "_MultiSelectCover";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                mLayoutProp.cell_width, mLayoutProp.cell_height, mZ, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsEnableBlend(true);// 设置需要blend.
        rs.setIsPolygonOffset(true);
        // The negative polygon offset pulls the cover toward the viewer, so it passes the depth
        // test over the cell drawn at the same mZ.
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsEnableDepthTest(true);
        rect.setImageName(coverImageName);
        mMultiSelectedCoverRect = rect;

        // When true, the cover is drawn into mRenderTarget at this cell's (row, col) viewport with
        // queue 0 and is not added as a child. If mRenderTarget is null, no viewport is set and
        // the target stays null. When false, the cover becomes a child of the cell on queue 1.
        if (needRenderToTarget) {
            if (mRenderTarget != null) {
                ViewPort vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                mMultiSelectedCoverRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            }

            mMultiSelectedCoverRect.setRenderQueue(0);
            mMultiSelectedCoverRect.setRenderTarget(mRenderTarget);
        } else {
            mMultiSelectedCoverRect.setViewPort(null);
            mMultiSelectedCoverRect.setRenderQueue(1);
            mMultiSelectedCoverRect.setRenderTarget(null);
            addChild(mMultiSelectedCoverRect);
            updateGeometricState();
        }

        String coverBackgroundImageName = ResourceValue.path("brick_selected_bg.png", true);
        String bgname = getName() + "_MultiSelectCover_BG";
        RectNode bgrect = RectNode.createSimpleTextureRectWithoutMaterial(bgname,
                mLayoutProp.cell_width, mLayoutProp.cell_height, mZ, true);
        Material bgm = MaterialDef.createMaterial("TextureModularColorMaterial");
        bgrect.setMaterial(bgm);
        RenderState bgrs = bgrect.getRenderState();
        bgrect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        bgrs.setIsEnableBlend(true);// 设置需要blend.
        bgrs.setIsPolygonOffset(true);
        bgrs.setPolygonOffsetFactorUnits(-1, -2);
        bgrs.setIsEnableDepthTest(true);
        bgrect.setImageName(coverBackgroundImageName);
        mMultiSelectedCoverBackgroundRect = bgrect;
        if (needRenderToTarget) {
            if (mRenderTarget != null) {
                ViewPort vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                mMultiSelectedCoverBackgroundRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            }
            mMultiSelectedCoverBackgroundRect.setRenderQueue(0);
            mMultiSelectedCoverBackgroundRect.setRenderTarget(mRenderTarget);
        } else {
            mMultiSelectedCoverBackgroundRect.setViewPort(null);
            mMultiSelectedCoverBackgroundRect.setRenderQueue(1);
            mMultiSelectedCoverBackgroundRect.setRenderTarget(null);
            addChild(mMultiSelectedCoverBackgroundRect);
            updateGeometricState();
        }

        // Layers are assigned only after both covers exist and depend on mLayerStatus. A cover
        // created under one status keeps that layer until it is rebuilt.
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mMultiSelectedCoverRect.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER);
        mMultiSelectedCoverBackgroundRect
                .setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER);
    }

    /**
     * Both rects must already exist, because neither is null-checked. The background rect is
     * tinted and attached only outside the Gaussian theme.
     */
    public void showMultiSelectCoverForActiveIcon(float r , float g  , float b, float a){
        mMultiSelectedCoverRectForActiveIcon.setColor(r,g,b,a);
        addChild(mMultiSelectedCoverRectForActiveIcon);
        if(!Constants.sIsGaussianTheme) {
            mMultiSelectedCoverBackgroundRectForActiveIcon.setColor(r,g,b,a);
            addChild(mMultiSelectedCoverBackgroundRectForActiveIcon);
        }
        updateGeometricState();
    }
    /**
     * 1 << 5 is 32.
     */
    public static final int SHOW_APP_NAME = 1 << 5;

    /**
     * This does nothing under the Gaussian theme. The cover is 2 units smaller than the cell in
     * each dimension, for example a 100x100 cell gets a 98x98 cover. It is created hidden and is
     * not added as a child here.
     */
    private void createCellIntoPageEditModeCover() {
        if (!Constants.sIsGaussianTheme) {
            if (mCellIntoPageEditModeCover != null) {
                mCellIntoPageEditModeCover.clear(true);
                mCellIntoPageEditModeCover = null;
            }

            String coverImageName = ResourceValue.path("brick_unselect.png", true);
            String name = getName() + "_CellIntoPageEditModeCover";
            RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                    mLayoutProp.cell_width - 2, mLayoutProp.cell_height - 2, mZ, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            rs.setIsEnableBlend(true);// 设置需要blend.
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rs.setBlendMode(2);
            rect.setImageName(coverImageName);

            if (mRenderTarget != null) {
                ViewPort vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                rect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                rect.setRenderQueue(0);
                rect.setRenderTarget(mRenderTarget);
            } else {
                rect.setRenderQueue(1);
            }

            mCellIntoPageEditModeCover = rect;

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mCellIntoPageEditModeCover.setLayer(cellLayer
                    .CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_NORMAL_COVER_LAYER);

            setNeedDisplay();
            setShowCellIntoPageEditModeCover(false);
        }
    }

    /**
     * This always uses render queue 1 with no render target, unlike the non-animated cover. It
     * starts with a zero constant blend colour under blend mode 2 and is created hidden.
     */
    private void createCellIntoPageEditModeAnimationCover() {
        if (!Constants.sIsGaussianTheme) {
            if (mCellIntoPageEditModeAnimationCover != null) {
                mCellIntoPageEditModeAnimationCover.clear(true);
                mCellIntoPageEditModeAnimationCover = null;
            }
            String coverImageName = ResourceValue.path("brick_unselect.png", true);
            String name = getName() + "_CellIntoPageEditModeCoverAnim";
            RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                    mLayoutProp.cell_width - 2, mLayoutProp.cell_height - 2, mZ, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            rs.setIsEnableBlend(true);// 设置需要blend.
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rect.setImageName(coverImageName);
            rect.setRenderQueue(1);

            rect.getRenderState().setConstantBlendColor(new Vector4f(0.0f, 0.0f, 0.0f, 0f));
            rect.getRenderState().setBlendMode(2);
            rect.updateGeometricState();

            mCellIntoPageEditModeAnimationCover = rect;

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mCellIntoPageEditModeAnimationCover
                    .setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER);

            setShowCellIntoPageEditModeAnimationCover(false);
        }
    }

    public RectNode getCellIntoPageEditModeAnimationCover() {
        return mCellIntoPageEditModeAnimationCover;
    }

    /**
     * This affects only the app name, with the given duration and delay; both flags are left
     * untouched.
     */
    public void justShowAppAndFlagNameAnimation(final AnimationTimeLine al, float time, float delay) {
        showAppNameAndFlagAnimation(al, true, time, delay, false, 0.0f, 0.0f, false, 0.0f, 0.0f);
    }

    /**
     * This affects the name and both flags with no delays, and both flags share flagTime.
     */
    public void showAppNameAndFlagAnimation(final AnimationTimeLine al,
            float appNametime, float flagTime) {
        showAppNameAndFlagAnimation(al,true,appNametime,0,true,flagTime,0f,
                true,flagTime,0f);
    }

    public void showAppNameAndFlagAnimation(final AnimationTimeLine al, boolean affectAppName,
            float appNameTime, final float appNameDelay, boolean affectNewFlag,
            float newFlagTime, final float newFlagDelay,
            boolean affectMessageFlag, float messageFlagTime, final float messageFlagDelay) {

        //If the cell is empty then return.
        if(isEmptyCell())
            return;

        if (al == null) {
            return;
        }

        if (affectNewFlag && mItemInfo != null && mItemInfo.isNeedDowload
                && mDownloadView != null) {
            boolean show = true;
            // The download view is shown only when the parent is not a Page, or is a Page with
            // status 0.
            if (getParent() instanceof Page) {
                show = (((Page) getParent()).getPageStatus() == 0);
            }
            if(show) {
                mDownloadView.setVisibility(true);
                restoreFromPending();
            }
        }


        if (mAppNameAnim != null) {
            // Calling this again before the previous app-name fade has completed throws, because
            // mAppNameAnim is cleared only in that animation's onComplete.
            throw new RuntimeException("???? Why mAppnameAnim != null???");
        }
        if (mAppNameRect != null && Constants.SHOW_APP_NAME && affectAppName) {
            SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mAppNameRect.getTextView());
            passAlpha.setEasingInOutType(14);
            passAlpha.setDuration(appNameTime);
            float co = 1.0f;
            // Under the Gaussian theme on a page with status 1, the fade target is 0, so the name
            // is scheduled but ends invisible.
            if (Constants.sIsGaussianTheme && getParent() instanceof Page
                    && 1 == ((Page) getParent()).getPageStatus()) {
                co = 0.0f;
            }
            passAlpha.setFromTo(3, 0, 0,
                    0, 0, co, co, co, co);
            passAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onBegin() {
                    // The name rect is attached only when the fade begins, not when it is
                    // scheduled, so it stays detached while its delay runs.
                    Cell.this.addChild(mAppNameRect);
                    layoutAppNameRect();
                    Cell.this.updateGeometricState();
                    Cell.this.setShowAppName(true);
                }
                @Override
                public void onComplete() {
                    mAppNameAnim = null;
                }
            });
            mAppNameAnim = passAlpha;
            al.setAnimation(appNameDelay, mAppNameAnim);
        }

        if (mFlagNewRect != null && affectNewFlag) {
            final SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagNewRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(newFlagTime);
            float co = 1.0f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page
                    && 1 == ((Page) getParent()).getPageStatus()) {
                co = 0.0f;
            }
            flagAlphaAlpha.setFromTo(3, 0, 0,
                    0, 0, co, co, co, co);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onStart() {
                    // If the flag was removed before the fade started, the animation is killed
                    // instead of re-adding a null rect.
                    if (mFlagNewRect == null && flagAlphaAlpha != null
                            && !flagAlphaAlpha.isFinished()) {
                        flagAlphaAlpha.kill();
                    } else {
                        mFlagNewRect.setVisibility(true);
                        Cell.this.addChild(mFlagNewRect);
                        Cell.this.updateGeometricState();
                    }
                }

                @Override
                public void onComplete() {
                    if (mFlagNewRect != null) {
                        mFlagNewRect.setVisibility(true);
                        // The flag may have been detached between start and completion, so it is
                        // attached again here.
                        if (mFlagNewRect.getParent() == null) {
                            if (LOG.ENABLE_DEBUG) {
                                log.info("??? why does flag rect no parent????????????????");
                            }

                            Cell.this.addChild(mFlagNewRect);
                        }
                        Cell.this.updateGeometricState();
                    }
                }
            });

            al.setAnimation(newFlagDelay, flagAlphaAlpha);
        }

        // The message flag also requires isShowMessageFlag(), which the new-flag branch does not
        // check.
        if (mFlagMessageRect != null && isShowMessageFlag() && affectMessageFlag) {
            final SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagMessageRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(messageFlagTime);

            float co = 1.0f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page
                    && 1 == ((Page) getParent()).getPageStatus()) {
                co = 0.0f;
            }
            flagAlphaAlpha.setFromTo(3, 0, 0,
                    0, 0, co, co, co, co);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onStart() {
                    if (mFlagMessageRect == null && flagAlphaAlpha != null
                            && !flagAlphaAlpha.isFinished()) {
                        flagAlphaAlpha.kill();
                    } else {
                        mFlagMessageRect.setVisibility(true);
                        Cell.this.addChild(mFlagMessageRect);
                        Cell.this.updateGeometricState();
                    }
                }

                @Override
                public void onComplete() {
                    if (mFlagMessageRect != null) {
                        mFlagMessageRect.setVisibility(true);
                        if (mFlagMessageRect.getParent() == null) {
                            Cell.this.addChild(mFlagMessageRect);
                        }
                        Cell.this.updateGeometricState();
                    }
                }
            });
            al.setAnimation(messageFlagDelay, flagAlphaAlpha);
        }
    }

    /**
     * This hides only the app name; both flags are left untouched.
     */
    public void justHideAppNameAnimation(final AnimationTimeLine al, float time, float delay) {
        hideAppNameAndFlagAnimation(al, true, time, delay, false, 0.0f, 0.0f, false, 0.0f, 0.0f);
    }

    /**
     * This hides the name and both flags with no delays, and both flags share flagTime.
     */
    public void hideAppNameAndFlagAnimation(final AnimationTimeLine al,
            float appNameTime, float flagTime) {
        hideAppNameAndFlagAnimation(al, true, appNameTime, 0, true, flagTime, 0f,
                true, flagTime, 0f);
    }
}
