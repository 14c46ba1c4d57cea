package com.mitara.launcher.view;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

/**
 * A launcher cell node. It owns overlay rects for the app name, flags, edit-mode covers and
 * shadows, and each overlay's layer comes from LayerManager for the current mLayerStatus.
 */
public class Cell extends BaseNode {
    /**
     * Bit flags: SHOW_APP_NAME is 32 and CELL_IN_MULTI_SELECT is 8, so the two never overlap.
     */
    public static final int SHOW_APP_NAME               = 1 << 5;
    public static int CELL_IN_MULTI_SELECT              = 1 << 3;
    protected SceneNodeTweenAnimation mAppNameAnim;
    protected ItemInfo mItemInfo;
    protected LayoutProperty mLayoutProp;
    protected DownloadView mDownloadView;
    protected ActiveIconView mActiveIconView;
    protected TextView mAppNameRect;
    protected RectNode mFlagMessageRect;
    protected RectNode mFlagNewRect;
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mDisplayOutterShadowRect;
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mForegroundRect;
    protected float mZ;
    /**
     * True only while a Gaussian-theme edit-mode tween is between its start and completion
     * callbacks.
     */
    protected boolean mIsEditModeAnim = false;
    protected int mLayerStatus = 0;

    public void hideAppNameAndFlagAnimation(AnimationTimeLine al, boolean affectAppName, float appNameTime, float appNameDelay, boolean affectNewFlag, float newFlagTime, float newFlagDelay, boolean affectMessageFlag, float messageFlagTime, float messageFlagDelay) {
        // Empty cells have nothing to fade. A null timeline also returns without changing
        // anything, unlike the edit-mode methods, which fall back to an instant change.
        if (isEmptyCell()) {
            return;
        }
        if (al == null) {
            return;
        }
        // Hiding the new flag also hides a pending download indicator, and its cycle animation is
        // paused first.
        if (affectNewFlag && mItemInfo != null && mItemInfo.isNeedDowload) {
            if (mDownloadView != null) {
                pendingDownloadCycleAnim();
                mDownloadView.setVisibility(false);
            }
        }

        if (mAppNameAnim != null) {
           // Only one app-name fade may be pending per cell. mAppNameAnim is cleared only in that
           // fade's onComplete, so calling this again before the first fade finishes throws.
           throw new RuntimeException("???? Why mAppnameAnim != null???");
        }

        if (mAppNameRect != null && Constants.SHOW_APP_NAME && affectAppName) {
            SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mAppNameRect.getTextView());
            passAlpha.setEasingInOutType(14);
            passAlpha.setDuration(appNameTime);
            float co = 1f;
            // In the Gaussian theme, on a page with status 1, the start colour is 0. The tween
            // then runs from 0 to 0, so only the completion work is visible.
            if (Constants.sIsGaussianTheme && getParent() instanceof Page) {
               if (1 == ((Page)(this.getParent())).getPageStatus()) co = 0f;
            }
            passAlpha.setFromTo(3, co, co, co, co, 0.0f, 0.0f, 0.0f, 0.0f);
            passAlpha.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onBegin() {
                }

                @Override
                public void onComplete() {
                    Cell.this.setShowAppName(false);
                    // The text node leaves the tree, so whatever shows the name again has to
                    // re-attach it.
                    Cell.this.mAppNameRect.removeFromParent();
                    Cell.this.updateGeometricState();
                    float co = 1f;
                    if (Constants.sIsGaussianTheme && Cell.this.getParent() instanceof Page) {
                       if (1 == ((Page)(Cell.this.getParent())).getPageStatus()) co = 0f;
                    }
                    // The text is reset to the fade's start colour after it is detached, so a
                    // later re-add does not show it at alpha 0.
                    Cell.this.mAppNameRect.getTextView().setColor(co, co, co, co);
                    mAppNameAnim = null;
                }
            });
            mAppNameAnim = passAlpha;
            al.setAnimation(appNameDelay, passAlpha);
        }
        if (mFlagNewRect != null && affectNewFlag) {
            SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagNewRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(newFlagTime);

            float co = 1f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page) {
               if (1 == ((Page)(this.getParent())).getPageStatus()) co = 0f;
            }
            flagAlphaAlpha.setFromTo(3, co, co, co, co, 0.0f, 0.0f, 0.0f, 0.0f);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onComplete() {
                    // The field is rechecked because it can be reset before a delayed fade
                    // completes.
                    if (Cell.this.mFlagNewRect != null) {
                        Cell.this.mFlagNewRect.setVisibility(false);
                        Cell.this.mFlagNewRect.removeFromParent();
                        Cell.this.updateGeometricState();
                    }
                }
            });
            al.setAnimation(newFlagDelay, flagAlphaAlpha);
        }
        if (mFlagMessageRect != null && isShowMessageFlag() && affectMessageFlag) {
            SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagMessageRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(messageFlagTime);
            float co = 1f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page) {
               if (1 == ((Page)(this.getParent())).getPageStatus()) co = 0f;
            }
            flagAlphaAlpha.setFromTo(3, co, co, co, co, 0.0f, 0.0f, 0.0f, 0.0f);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    if (Cell.this.mFlagMessageRect != null) {
                        Cell.this.mFlagMessageRect.setVisibility(false);
                        Cell.this.mFlagMessageRect.removeFromParent();
                        Cell.this.updateGeometricState();
                    }
                }
            });
            al.setAnimation(messageFlagDelay, flagAlphaAlpha);
        }
    }

    public void showCellIntoPageEditModeAnimationCover(AnimationTimeLine timeLine, float duration) {
        setShowCellIntoPageEditModeAnimationCover(true);

        if (Constants.sIsGaussianTheme) {
            // The overlap rect, when present, takes precedence over the base foreground rect as
            // the node being dimmed.
            RectNode node = mForegroundRect;
            if (mForegroundOverlapRect != null) {
                node = mForegroundOverlapRect;
            }
            // The parent is cast to Page without a check, so in the Gaussian theme this cell must
            // sit directly in a Page. Dimming is skipped when there is no foreground node or the
            // page status is 1.
            if (node != null && 1 != ((Page)(this.getParent())).getPageStatus() ) {
                if (timeLine != null) {
                    // Background rendering to the render target is turned off for the tween's
                    // duration and turned back on in onComplete.
                    setRenderBgToRenderTarget(false);
                    setVisibilityForBatchDrawShadow(true);

                    setUseBackgroundUVGaussian(true);
                    updateBackgroundUV();
                    SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(node);
                    passAlpha.setEasingInOutType(14);
                    passAlpha.setDuration(duration);
                    // Full brightness dims to 0.45. setCellSelected restores 1.0 and
                    // clearCellSelected sets 0.45 again, so these three values must stay in step.
                    passAlpha.setFromTo(3, 1f, 1f, 1f, 1f, 0.45f, 0.45f, 0.45f, 0.45f);
                    passAlpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onStart() {
                           mIsEditModeAnim = true;
                        }
                        @Override
                        public void onComplete() {
                            setRenderBgToRenderTarget(true);
                            setUseBackgroundUVGaussian(false);
                            setShowCellIntoPageEditModeAnimationCover(false);
                            setShowCellIntoPageEditModeCover(true);
                            setNeedDisplay();
                            mIsEditModeAnim = false;
                        }
                    });

                    timeLine.setAnimation(0.0f, passAlpha);
                } else {
                    // Without a timeline, the end state of the tween is applied immediately.
                    setShowCellIntoPageEditModeAnimationCover(false);
                    setShowCellIntoPageEditModeCover(true);
                    node.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    this.setNeedDisplay();
                }
            } else {
                setShowCellIntoPageEditModeAnimationCover(false);
                setShowCellIntoPageEditModeCover(true);
                this.setNeedDisplay();
            }
        } else {
            // The cover is attached before it is tweened from transparent to opaque. The geometric
            // state must be updated after attaching.
            addChild(mCellIntoPageEditModeAnimationCover);
            updateGeometricState();
            if (timeLine != null) {
                SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mCellIntoPageEditModeAnimationCover);
                passAlpha.setEasingInOutType(14);
                passAlpha.setDuration(duration);
                passAlpha.setFromTo(3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
                passAlpha.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onComplete() {
                        // With an active icon, the animation cover stays attached at full colour
                        // instead of being swapped for the static cover.
                        if (mActiveIconView == null) {
                            setShowCellIntoPageEditModeAnimationCover(false);
                            mCellIntoPageEditModeAnimationCover.removeFromParent();
                            updateGeometricState();
                            setShowCellIntoPageEditModeCover(true);
                        }
                    }
                });
                timeLine.setAnimation(0f, passAlpha);
            } else {
                if (mActiveIconView != null) {
                    mCellIntoPageEditModeAnimationCover.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                } else {
                    setShowCellIntoPageEditModeAnimationCover(false);
                    mCellIntoPageEditModeAnimationCover.removeFromParent();
                    updateGeometricState();
                    setShowCellIntoPageEditModeCover(true);
                }
            }
        }
     }

    public void hideCellIntoPageEditModeCover() {
        // The cover is cleared and its field nulled, so repeated calls are no-ops.
        if (mCellIntoPageEditModeCover != null) {
            setShowCellIntoPageEditModeCover(false);
            mCellIntoPageEditModeCover.clear(true);
            mCellIntoPageEditModeCover = null;
            setNeedDisplay();
        }
    }

    /**
     * Any multi-select covers and the static edit-mode cover are removed first, whichever branch
     * runs below.
     */
    public void hideCellIntoPageEditModeAnimationCover(AnimationTimeLine timeLine, float duration) {
        setShowCellIntoPageEditModeAnimationCover(true);
        updateGeometricState();
        setShowMultiSelectCoverForActiveIcon(false);
        setShowMultiSelectCover(false);
        setShowCellIntoPageEditModeCover(false);
        hideMultiSelectCoverForActiveIcon();
        hideMultiSelectCover();

        if (Constants.sIsGaussianTheme) {
            RectNode node = mForegroundRect;
            if (mForegroundOverlapRect != null) {
                node = mForegroundOverlapRect;
            }
            if (node != null && 1 != ((Page)(this.getParent())).getPageStatus() ) {
                if (timeLine != null) {
                    setRenderBgToRenderTarget(false);
                    setVisibilityForBatchDrawShadow(true);

                    setUseBackgroundUVGaussian(true);
                    updateBackgroundUV();
                    SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(node);
                    passAlpha.setEasingInOutType(14);
                    passAlpha.setDuration(duration);
                    // This reverses the 0.45 dim from showCellIntoPageEditModeAnimationCover.
                    passAlpha.setFromTo(3, 0.45f, 0.45f, 0.45f, 0.45f, 1f, 1f, 1f, 1f);
                    passAlpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onStart() {
                           mIsEditModeAnim = true;
                        }
                        @Override
                        public void onComplete() {
                            setUseBackgroundUVGaussian(false);
                            setNeedDisplay();
                            setRenderBgToRenderTarget(true);
                            mIsEditModeAnim = false;
                        }
                    });

                    timeLine.setAnimation(0.0f, passAlpha);
                } else {
                    node.setColor(1f, 1f, 1f, 1f);
                    setShowCellIntoPageEditModeAnimationCover(false);
                    updateGeometricState();
                    this.setNeedDisplay();
                }
            } else {
                setShowCellIntoPageEditModeAnimationCover(false);
                setShowCellIntoPageEditModeCover(true);
                this.setNeedDisplay();
            }
        } else {
            // The cover is re-attached so it can fade from opaque to transparent, and it is
            // detached again when the fade completes or at once when there is no timeline.
            addChild(mCellIntoPageEditModeAnimationCover);
            updateGeometricState();
            if (timeLine != null) {
                SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mCellIntoPageEditModeAnimationCover);
                passAlpha.setEasingInOutType(13);
                passAlpha.setDuration(duration);
                passAlpha.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                passAlpha.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onComplete() {
                        mCellIntoPageEditModeAnimationCover.removeFromParent();
                        setShowCellIntoPageEditModeAnimationCover(false);
                        updateGeometricState();
                    }
                });
                timeLine.setAnimation(0.0f, passAlpha);
            } else {
                mCellIntoPageEditModeAnimationCover.removeFromParent();
                setShowCellIntoPageEditModeAnimationCover(false);
                updateGeometricState();
            }
        }
        setNeedDisplay();
    }

    public int setCellSelected() {
        int count;
        // Sets the multi-select bit that clearCellSelected tests. Cells with an active icon use
        // their own multi-select cover.
        setCellAnimationStatus(CELL_IN_MULTI_SELECT);
        if (getActiveIconView() != null) {
            setShowCellIntoPageEditModeAnimationCover(false);
            showMultiSelectCoverForActiveIcon(1.0f, 1.0f, 1.0f, 1f);
            setShowMultiSelectCoverForActiveIcon(true);
        } else {
            setShowCellIntoPageEditModeCover(false);
            showMultiSelectCover(false);
            setShowMultiSelectCover(true);
            setNeedDisplay();
        }

        // mForegroundRect must be non-null here in the Gaussian theme. The selected cell is shown
        // undimmed.
        if (Constants.sIsGaussianTheme) {
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
            mForegroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            setNeedDisplay();
        }
        // The count returned by the page's selection list is also shown in the status bar.
        count = MainView.getInstance().getPageView().mMultiSelectNode.addCellToSelectedList(this);
        MainView.getInstance().updateStatusBarText(count);
        return count;
    }

    public int clearCellSelected() {
        // Returns -1 if the cell was not selected. In that case the selection list and the status
        // bar are left untouched.
        int count = -1;
        if (getCellHasAnimationStatus(CELL_IN_MULTI_SELECT)) {
            cleanCellAnimationStatus(CELL_IN_MULTI_SELECT);
            if (getActiveIconView() != null) {
                setShowCellIntoPageEditModeAnimationCover(true);
                setShowMultiSelectCoverForActiveIcon(false);
                hideMultiSelectCoverForActiveIcon();
            } else {
                setShowCellIntoPageEditModeCover(true);
                hideMultiSelectCover();
                setShowMultiSelectCover(false);
                setNeedDisplay();
            }

            if (Constants.sIsGaussianTheme) {
                if (mForegroundOverlapRect != null) {
                    mForegroundOverlapRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                }
                mForegroundRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                setNeedDisplay();
            }
            count = MainView.getInstance().getPageView().mMultiSelectNode.removeCellFromSelectedList(this);
            MainView.getInstance().updateStatusBarText(count);
        }
        return count;
    }

    private void createOuterShadow(String shadowMapName) {
        String name = getName() + "_OuterShadow";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                mLayoutProp.cell_width,
                mLayoutProp.cell_height,
                mZ,
                true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsEnableBlend(true);
        rs.setIsPolygonOffset(true);
        // A negative polygon offset pulls the shadow towards the viewer in the depth test, so it
        // does not z-fight with cell content drawn at the same mZ.
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsEnableDepthTest(true);
        rect.setImageName(shadowMapName);
        rect.setRenderQueue(1);
        rect.getRenderState().setIsPolygonOffset(true);
        rect.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
        addChild(rect);
        rect.updateGeometricState();
        mDisplayOutterShadowRect = rect;
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mDisplayOutterShadowRect.setLayer(cellLayer.CELL_SELECTED_OUTER_SHADOW_LAYER);
    }

    /**
     * Creates the shadow only once. Later calls keep the existing rect, even if they pass a
     * different image name.
     */
    public void showInnerShadow(String shadowName) {
        if (mDisplayInnerShadowRect == null) {
            createInnerShadow(shadowName);
        }
    }

    private void createInnerShadow(String shadowMapName) {
        String name = getName() + "_innerShadow";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                mLayoutProp.cell_width,
                mLayoutProp.cell_height,
                mZ,
                true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsEnableBlend(true);
        rs.setIsEnableDepthTest(true);
        rs.setIsCullFaceEnable(false);
        rect.setImageName(shadowMapName);
        rect.setRenderQueue(1);
        addChild(rect);
        rect.updateGeometricState();
        mDisplayInnerShadowRect = rect;
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mDisplayInnerShadowRect.setLayer(cellLayer.CELL_INNER_SHADOW_LAYER);
    }

    public void showUnlockShadow(float r, float g, float b, float a) {
        // This shares mDisplayInnerShadowRect with the inner shadow. If either kind exists, the
        // call does nothing, including not applying the new colour.
        if (mDisplayInnerShadowRect == null) {
            String name = getName() + "_innerShadow";
            RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                    mLayoutProp.cell_width,
                    mLayoutProp.cell_height,
                    mZ,
                    true);

            // This material takes its look from the colour and the inner-shadow parameters, so no
            // image is set.
            Material m = MaterialDef.createMaterial("InnerShadowColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(r, g, b, a);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            rs.setIsEnableBlend(true);
            rs.setIsEnableDepthTest(true);
            rs.setIsCullFaceEnable(false);
            rect.setRenderQueue(1);
            addChild(rect);
            rect.updateGeometricState();
            mDisplayInnerShadowRect = rect;
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayInnerShadowRect.setLayer(cellLayer.CELL_INNER_SHADOW_LAYER);
        }
    }

    /**
     * This releases whichever shadow occupies mDisplayInnerShadowRect, exactly like
     * hideInnerShadow.
     */
    public void hideUnlockShadow() {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.removeFromParent();
            mDisplayInnerShadowRect.clear(true);
            mDisplayInnerShadowRect = null;
        }
    }

    @Override
    public void setInnerShadowSize_H(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowSize_H(r, g, b, a);
        }
    }

    @Override
    public void setInnerShadowSize_V(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowSize_V(r, g, b, a);
        }
    }

    @Override
    public void setInnerShadowAlphaRange_H(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowAlphaRange_H(r, g, b, a);
        }
    }

    @Override
    public void setInnerShadowAlphaRange_V(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowAlphaRange_V(r, g, b, a);
        }
    }

    public void showInnerShadow() {
        if (mDisplayInnerShadowRect == null) {
            // The rect is built at z 0 and then moved to mZ. Its layer is the long-press app-name
            // layer, not the inner-shadow layer.
            mDisplayInnerShadowRect = RectNode.createSimpleTextureRect(getName() + "_displayInnershadow",
                    mLayoutProp.cell_width,
                    mLayoutProp.cell_height,
                    0,
                    true);
            RenderState rs = mDisplayInnerShadowRect.getRenderState();
            rs.setIsEnableBlend(true);
            mDisplayInnerShadowRect.setTranslate(0, 0, mZ);
            addChild(mDisplayInnerShadowRect);
            mDisplayInnerShadowRect.updateGeometricState();
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayInnerShadowRect.setLayer(cellLayer.CELL_LONG_PRESS_APP_NAME_LAYER);
        }
    }
    public void hideInnerShadow() {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.removeFromParent();
            mDisplayInnerShadowRect.clear(true);
            mDisplayInnerShadowRect = null;
        }
    }

    public void showOuterShadow() {
        if (mDisplayOutterShadowRect == null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            // The size comes from the current page mode's layout, not from mLayoutProp.
            Vector2f size = calculateCellSize();

            // scale the cell size up to the full shadow image from its content area
            size.x *= prop.cell_up_shadow_image_width / prop.cell_up_shadow_image_content_width;
            size.y *= prop.cell_up_shadow_image_height / prop.cell_up_shadow_image_content_height;

            mDisplayOutterShadowRect = RectNode.createSimpleTextureRect(getName() + "_displayshadow",
                                                                         size.x,
                                                                         size.y,
                                                                         0,
                                                                         true);
            RenderState rs = mDisplayOutterShadowRect.getRenderState();
            rs.setIsEnableBlend(true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mDisplayOutterShadowRect.setMaterial(m);
            mDisplayOutterShadowRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            mDisplayOutterShadowRect.setImageName(ResourceValue.path("brick_up_shadow.png", true));
            mDisplayOutterShadowRect.setTranslate(0, 0, mZ);
            addChild(mDisplayOutterShadowRect);

            mDisplayOutterShadowRect.updateGeometricState();
            // Polygon offset and depth test are set after attaching, which is still before the
            // rect is drawn.
            mDisplayOutterShadowRect.getRenderState().setIsPolygonOffset(true);
            mDisplayOutterShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
            mDisplayOutterShadowRect.getRenderState().setIsEnableDepthTest(true);
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayOutterShadowRect.setLayer(cellLayer.CELL_SELECTED_OUTER_SHADOW_LAYER);
        }
    }

}
