package com.mitara.launcher.view;

import aurelienribon.tweenengine.Timeline;
import com.mitara.launcher.DebugInfoManager;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;
import java.util.ArrayList;

public class Cell extends BaseNode { 
    private static final LOG log = LOG.getInstance(Cell.class);

    public static AnimationTimeLine cellLongPressAnimationTimeLine = null;
    protected RenderTarget mRenderTarget;
    protected boolean mRenderBackgroundToRenderTarget = true;
    protected boolean mIsDrawWithPostEffect = false;
    protected boolean mDrawNewFlagAndTextToRenderTarget = false;
    protected CellAnimation cellAnimation;
    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverBackgroundRect;
    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;
    protected TextView mAppNameRect;
    protected RectNode mDownStateRect;
    protected RectNode mDisplayRect;
    protected RectNode mDisplayOutterShadowRect;
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mBackgroundRect;
    protected RectNode mBackgroundGaussianRect;
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mResetBackgroundRect;
    protected RectNode mBackgroundOverlayCover;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mForegroundShadowRect;
    protected RectNode mGaussianIconRect;
    protected RectNode mLongPressTextRect;
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mIndexNode;
    protected RectNode mCellSpreadOutAnimationCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected RectNode mFlagMessageRect;
    protected SceneNode mRotateParent;
    protected RectNode mFlagNewRect;
    protected FlagDismissAnimation mFlagMessageAnim;
    protected FlagDismissAnimation mFlagNewAnim;
    protected SceneNodeTweenAnimation mAppNameAnim;
    protected boolean mIsDrawBatch = false;
    protected Cell[] mThemesCell = null;
    protected ActiveIconView mActiveIconView;
    protected DownloadView mDownloadView;

    protected Camera mCellCamera;
    protected boolean mEnableCollided = true;

    protected int mOriginColIndex;
    protected int mOriginRowIndex;
    private boolean mIsShowMagnifyGlass = false;
    private RectNode mMagnifyGlassRect;
    private SceneNode mStencilNode;

    protected ItemInfo mItemInfo;

    protected AnimationTimeLine mCellLongpressAnimationTimeLine;

    /**
     * Builds the long-press "lift" timeline for this cell and attaches it to the shared static
     * cellLongPressAnimationTimeLine, which must be non-null before this runs because it starts as
     * null.
     */
    private void cellLongPressAnimation() {
        mCellLongpressAnimationTimeLine = null;
        mCellLongpressAnimationTimeLine = new AnimationTimeLine();

        SceneNodeTweenAnimation cellup = new SceneNodeTweenAnimation(this);
        cellup.setDuration(0.2f);
        cellup.setEasingInOutType(14);

        Vector3f cameraLoc = World.getInstance().getCameraManager().getMainCamera().getLocation();

        Vector3f from = new Vector3f();
        this.getWorldTranslate(from);
        Vector3f localF = this.getLocation();
        float cameraz = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
        // f is the z distance the cell is moved toward the camera. The main camera supplies the
        // x/y scale below, and the current camera supplies the z used here.
        float f = MainView.getInstance().getPageView().createZFromScale(1f, 0, cameraz, 1.05f);

        // Shrinks x and y by the same ratio the cell moves forward, so the lifted cell stays under
        // the same screen point. For example, with a camera z of 1000 and f of 50, the factor is
        // 0.95, so a cell at world x = 100 moves to x = 95.
        float resultx = (cameraLoc.z - f) / cameraLoc.z;
        float resulty = (cameraLoc.z - f) / cameraLoc.z;

        Vector3f to = new Vector3f(from.x * resultx, from.y * resulty, from.z + f);

        // The target is worked out in world space, but the tween runs from getLocation() in the
        // parent's space. It is therefore mapped back through the parent's inverse world
        // transform.
        Transform tinv = this.getParent().getWorldTransform().inverse();
        Vector3f result = new Vector3f();
        tinv.transformVector(to, result);

        cellup.setFromTo(0, localF.x, localF.y, localF.z, result.x, result.y, result.z);

        // The lift, the shadow and the long-press text tweens are all added with the same first
        // argument, 0, and a 0.2s duration, so they run together.
        mCellLongpressAnimationTimeLine.setAnimation(0, cellup);


        SceneNodeTweenAnimation outshadow = new SceneNodeTweenAnimation(mDisplayOutterShadowRect);
        outshadow.setDuration(0.2f);
        outshadow.setEasingInOutType(14);
        outshadow.setFromTo(3, 1, 1, 1, 0, 1, 1, 1, 1);
        mCellLongpressAnimationTimeLine.setAnimation(0, outshadow);

        if (mLongPressTextRect != null) {
            SceneNodeTweenAnimation longPressTextRectAnim = new SceneNodeTweenAnimation(mLongPressTextRect);
            longPressTextRectAnim.setDuration(0.2f);
            longPressTextRectAnim.setEasingInOutType(14);
            longPressTextRectAnim.setFromTo(3, 1, 1, 1, 0, 1, 1, 1, 1);
            mCellLongpressAnimationTimeLine.setAnimation(0, longPressTextRectAnim);
        }

        setUpInOtherAnimation(mCellLongpressAnimationTimeLine, 0.2f);

        // The touch position is captured now, so the drag point uses where the press happened
        // rather than where the finger is when the animation finishes.
        final float touchX = mTouchX;
        final float touchY = mTouchY;

        mCellLongpressAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onComplete() {
                super.onComplete();

                Cell.this.setIconScale(-1, true);
                // Cleared so a later long press builds a fresh timeline.
                mCellLongpressAnimationTimeLine = null;

                // Set the drag point when the animation completes
                float dragPointX = touchX - Constants.screen_width / 2;
                float dragPointY = Constants.screen_height / 2 - touchY;
                Vector3f objLocation = new Vector3f();
                Cell.this.getWorldTranslate(objLocation);
                dragPointX -= objLocation.x;
                dragPointY -= objLocation.y;
                Cell.this.setDragPoint(dragPointX, dragPointY);
            }
        });
        // The per-cell timeline is nested inside the shared one, so it plays with every other cell
        // lifted in the same gesture.
        cellLongPressAnimationTimeLine.setAnimation(0, mCellLongpressAnimationTimeLine);

        if(Constants.sIsGaussianTheme){
            // A cell on the current float page hides its alpha background at once. Any other cell
            // fades it out and hides it when the fade completes.
            if(MainView.getInstance().getFloatPageNode() != null &&
                    MainView.getInstance().getFloatPageNode().getCurrentFloatPage() == this.getParent()){
                mBackgroundAlphaRect.setVisibility(false);
            } else {
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mBackgroundAlphaRect);
                guassianAlpha.setDuration(0.2f);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3,1,1,1,1,0,0,0,0);
                mCellLongpressAnimationTimeLine.setAnimation(0,guassianAlpha);
                guassianAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mBackgroundAlphaRect.setVisibility(false);
                    }
                });
            }
        }
    }

    @Override
    public void updateWorldBoundingVolume() {
        updateSelfWorldBoundingVolume();
        // Children are skipped only in multi-page mode while the drag layer status is 2 and
        // launcher status 32768 is not set. updateWorldTransforms uses the same condition, and the
        // two must stay in step so child bounds never lag behind child transforms.
        if (Constants.sPageMode != Constants.MULTI_PAGE_MODE || DragLayer.getInstance().getStatus() != 2 || StatusManager.getInstance().getLauncherStatus(32768)) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                sn.updateWorldBoundingVolume();
            }
        }
    }

    @Override
    public void updateWorldTransforms() {
        updateSelfWorldTranform();
        if (Constants.sPageMode != Constants.MULTI_PAGE_MODE || DragLayer.getInstance().getStatus() != 2 || StatusManager.getInstance().getLauncherStatus(32768)) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                sn.updateWorldTransforms();
            }
        }
    }

    protected void drawFlag(Camera c) {
        // Draw the flag
        if (mItemInfo != null) {
            // Flags are drawn only in single-page mode, or while the page view animation is
            // running.
            if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode || ((MainView.getInstance().getPageView().getPageViewAnimation() != null) && MainView.getInstance().getPageView().getPageViewAnimation().isAnimationRunning())) {
                // The "new" flag shows only when there are no messages. A positive message count
                // always takes precedence.
                if (isShowMessageFlag() && isNewlyInstalledApp() && mItemInfo.messagesNumber <= 0) {
                    if (mFlagNewRect != null && mFlagNewRect.isVisible()) {
                        mFlagNewRect.draw(c);
                    }
                    
                    // Whenever mFlagNewAnim is set, mFlagNewRect must be non-null too, because its
                    // visibility is read here without a null check. The same applies to
                    // mFlagMessageAnim and mFlagMessageRect.
                    if (mFlagNewAnim != null && mFlagNewRect.isVisible()) {
                        mFlagNewAnim.draw(c);
                    }
                }
                
                if (isShowMessageFlag() && mItemInfo.messagesNumber > 0) {
                    if (mFlagMessageRect != null && mFlagMessageRect.isVisible()) {
                        mFlagMessageRect.draw(c);
                    }
                    
                    if (mFlagMessageAnim != null && mFlagMessageRect.isVisible()) {
                        mFlagMessageAnim.draw(c);
                    }
                }
            }
        }
    }

    protected void drawText(Camera c) {
        // Draw the app name
        if (mAppNameRect != null && mAppNameRect.getParent() == this && isShowAppName()
                && (Constants.sPageMode == Constants.SINGLE_PAGE_MODE || mAppNameAnim != null)) {
            mAppNameRect.draw(c);
        }
    }

    @Override
    public void draw(Camera c) {
        if (!isVisible() || (getParent() != null && !getParent().isVisible())
                || cullWithCameraRect(c))
            return;
        // A rotating cell draws only its three theme cells, so mThemesCell must hold at least
        // three entries whenever mRotateParent is set.
        if (mRotateParent != null) {
            for (int i = 0; i < 3; i++) {
                if (mThemesCell[i] != null) {
                    mThemesCell[i].draw(c);
                }
            }
        } else {
            if (mRenderBackgroundToRenderTarget) {
                // Layers are baked into the render target through mCellCamera only when a display
                // update is pending. disableDisplayUpdate() at the end stops them being redrawn
                // every frame.
                if (isNeedDisplay()) {
                    drawSpecialsForCell(true);

                    if (isShowBackground()) {
                        setBackgroundProperty(false);
                        mBackgroundRect.draw(mCellCamera);
                    }
                    if (mForegroundRect != null && isShowForeground()) {
                        setForegroundProperty(false);
                        mForegroundRect.draw(mCellCamera);
                        if (mForegroundOverlapRect != null) {
                            setForegroundOverlapProperty(false);
                            mForegroundOverlapRect.draw(mCellCamera);
                        }
                    }
                    if (mForegroundShadowRect != null && isShowForegroundShadow()) {
                        setForegroundShadowProperty(false);
                        mForegroundShadowRect.draw(mCellCamera);
                    }
                    if (mItemInfo != null && mItemInfo.isNeedDowload &&
                            mDownloadView != null && mDownloadView.isVisible() &&
                            mDownloadView.getStaticRect().isVisible()) {
                        setDownloadStaticRectProperty(false);
                        mDownloadView.getStaticRect().draw(mCellCamera);
                    }
                    if (mCellIntoPageEditModeCover != null && isShowCellIntoPageEditModeCover() && mActiveIconView == null) {
                        setCellIntoPageEditModeProperty();
                        mCellIntoPageEditModeCover.draw(mCellCamera);
                    }

                    if (DebugInfoManager.isPageCellIndexDebugEnable && mIndexNode != null) {
                        updateTestIndexNode();
                        mIndexNode.draw(mCellCamera);
                    }

                    // The flags and the app name are detached from the scene and pointed at this
                    // cell's viewport in the render target, so they become part of the baked
                    // image. For that reason they are skipped in the direct pass below.
                    if (mDrawNewFlagAndTextToRenderTarget) {
                        ViewPort vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                        if (mFlagNewRect != null) {
                            mFlagNewRect.removeFromParent();
                            mFlagNewRect.updateGeometricState();
                            mFlagNewRect.setRenderQueue(0);
                            mFlagNewRect.setRenderTarget(mRenderTarget);
                            mFlagNewRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                        }
                        if (mFlagMessageRect != null) {
                            mFlagMessageRect.removeFromParent();
                            mFlagMessageRect.updateGeometricState();
                            mFlagMessageRect.setRenderQueue(0);
                            mFlagMessageRect.setRenderTarget(mRenderTarget);
                            mFlagMessageRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                        }
                        if (mAppNameRect != null) {
                            mAppNameRect.removeFromParent();
                            mAppNameRect.updateGeometricState();
                            mAppNameRect.setRenderQueue(0);
                            mAppNameRect.setRenderTarget(mRenderTarget);
                            mAppNameRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                        }

                        // This runs after the nodes are redirected, so drawFlag renders into the
                        // target through mCellCamera.
                        drawFlag(mCellCamera);

                        if (mAppNameRect != null && mAppNameRect.getParent() == null && isShowAppName()
                                && (Constants.sPageMode == Constants.SINGLE_PAGE_MODE || mAppNameAnim != null)) {
                            mAppNameRect.draw(mCellCamera);
                        }
                    }
                    if (mRenderTarget != null) mRenderTarget.setGenMipmap(false);
                    disableDisplayUpdate();
                }

                // The baked image is shown through mDisplayRect, which is drawn on queue 1, or on
                // queue 3 with a post effect. A polygon offset of (-1, -2) pulls it slightly
                // toward the camera to avoid depth fighting.
                if (mDisplayRect != null && !mIsDrawBatch) {
                    mDisplayRect.setRenderQueue(1);
                    mDisplayRect.getRenderState().setIsClear(false);

                    if (getInteractionState() == 1) {
                        mDisplayRect.getRenderState().setIsPolygonOffset(true);
                        mDisplayRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    } else {
                        mDisplayRect.getRenderState().setIsPolygonOffset(true);
                        mDisplayRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    }
                    // A post-rendered display rect keeps its existing depth-test setting and drops
                    // the polygon offset. Any other display rect turns depth testing on.
                    if(!mDisplayRect.getRenderState().isPostRender()){
                        mDisplayRect.getRenderState().setIsEnableDepthTest(true);
                    }else{
                        mDisplayRect.getRenderState().setIsPolygonOffset(false);
                    }
                    if (mIsDrawWithPostEffect){
                        mDisplayRect.setRenderQueue(3);
                    }
                    mDisplayRect.draw(c);
                }
            } else {
                // Without a render target, every layer is drawn straight to the scene camera in
                // the same order as the baked path.
                drawSpecialsForCell(false);
                // The Gaussian icon layer is drawn only while at least one cell is multi-selected.
                if( Constants.sIsGaussianTheme && mItemInfo != null &&
                        MainView.getInstance().getPageView().mMultiSelectNode != null &&
                        MainView.getInstance().getPageView().mMultiSelectNode.getCurrentSelectedCellCount()>0){
                    updateBackgroundUV();
                    if( mGaussianIconRect != null)
                        mGaussianIconRect.draw(c);
                }
                if (mBackgroundRect != null && isShowBackground()) {
                    // Background UVs are refreshed only for the two-texture material, which
                    // samples the background at separate coordinates.
                    if (mBackgroundRect.getMaterial() instanceof TwoTextureDifferentTexCoordMaterial) {
                        updateBackgroundUV();
                    }
                    mBackgroundRect.draw(c);
                }
                if (mBackgroundOverlayCover != null) {
                    mBackgroundOverlayCover.draw(c);
                }
                if (mForegroundRect != null && isShowForeground()) {
                    mForegroundRect.draw(c);
                    if (mForegroundOverlapRect != null) {
                        mForegroundOverlapRect.draw(c);
                    }
                }
                if (mItemInfo != null && mItemInfo.isNeedDowload &&
                        mDownloadView != null && mDownloadView.isVisible() &&
                        mDownloadView.getStaticRect().isVisible()) {
                    mDownloadView.getStaticRect().draw(c);
                }

                if (mForegroundShadowRect != null && isShowForegroundShadow()) {
                    mForegroundShadowRect.draw(c);
                }
            }

            if (mDisplayOutterShadowRect != null && isShowOuterShadow()) {
                mDisplayOutterShadowRect.setRenderQueue(1);
                if(getInteractionState() == 1){
                }
                mDisplayOutterShadowRect.getRenderState().setIsEnableBlend(true);

                mDisplayOutterShadowRect.draw(c);
            }

            if (mDisplayInnerShadowRect != null && isShowInnerShadow()) {
                mDisplayInnerShadowRect.setRenderQueue(1);
                if(getInteractionState() == 1){
                    mDisplayInnerShadowRect.getRenderState().setIsPolygonOffset(true);
                    mDisplayInnerShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    mDisplayInnerShadowRect.getRenderState().setIsEnableDepthTest(true);
                }else{
                    mDisplayInnerShadowRect.getRenderState().setIsPolygonOffset(true);
                    mDisplayInnerShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    mDisplayInnerShadowRect.getRenderState().setIsEnableDepthTest(true);
                }
                mDisplayInnerShadowRect.getRenderState().setIsEnableBlend(true);
                mDisplayInnerShadowRect.getRenderState().setIsEnableDepthTest(true);

                mDisplayInnerShadowRect.draw(c);
            }

            // This is skipped when the flags were already baked into the render target, so they
            // are not drawn twice.
            if (!mDrawNewFlagAndTextToRenderTarget) {
                drawFlag(c);
            }
            // Draw long press app name text
            if (mLongPressTextRect != null && isShowLongPressAppName()) {
                mLongPressTextRect.draw(c);
            }

            if (!mDrawNewFlagAndTextToRenderTarget) {
                drawText(c);
            }

            if (mActiveIconView != null && mActiveIconView.isVisible() && !mActiveIconView.isDrawToRenderTarget()) {
                mActiveIconView.draw(c);
            }

            if (mItemInfo != null && mItemInfo.isNeedDowload &&
                    mDownloadView != null && mDownloadView.isVisible() &&
                    mDownloadView.getProgressRect().isVisible()) {
                mDownloadView.draw(c);
            }

            if (mMultiSelectedCoverRectForActiveIcon != null && isShowMultiSelectCoverForActiveIcon()) {
                mMultiSelectedCoverRectForActiveIcon.draw(c);
                if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
                    mMultiSelectedCoverBackgroundRectForActiveIcon.draw(c);
                }
            }
            if (mCellIntoPageEditModeAnimationCover != null && isShowCellIntoPageEditModeAnimationCover()) {
                mCellIntoPageEditModeAnimationCover.draw(c);
            }
            if (mDownStateRect != null) {
                mDownStateRect.draw(c);
            }
            if (mMultiSelectedCoverRect != null && isShowMultiSelectCover() && mActiveIconView == null) {
                mMultiSelectedCoverRect.draw(c);
                mMultiSelectedCoverBackgroundRect.draw(c);
            }
            if (!Constants.sIsGaussianTheme && mCellSpreadOutAnimationCover != null && mCellSpreadOutAnimationCover.getParent() != null ) {
                if(LOG.ENABLE_DEBUG){
                    log.info("### draw mCellSpreadOutAnimationCover");
                }
                mCellSpreadOutAnimationCover.draw(c);
            }
            if(mResetBackgroundRect != null && mResetBackgroundRect.getParent() != null){
                mResetBackgroundRect.draw(c);
            }
            // The magnifying glass is shown only on the search app's cell. The stencil node is
            // drawn first so the glass is masked by it.
            if(mItemInfo != null && mIsShowMagnifyGlass && SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)){
                if(mMagnifyGlassRect != null) {
                    updateMagnifyGlassUV();
                    if (mMagnifyGlassRect.isVisible()) {
                        mStencilNode.draw(c);
                        mMagnifyGlassRect.draw(c);
                    }
                }
            }
            // The Gaussian background and its alpha layer are drawn last, over everything else,
            // when the cell is drawn with a post effect.
            if (mItemInfo != null && mIsDrawWithPostEffect) {
                updateBackgroundUV();
                if (mBackgroundGaussianRect != null) {
                    mBackgroundGaussianRect.draw(c);
                }
                if (mBackgroundAlphaRect != null && mBackgroundAlphaRect.isVisible()) {
                    mBackgroundAlphaRect.draw(c);
                }
            }
        }
    }
    
    public void setPageCellEnableCollided(boolean enable) {
        mEnableCollided = enable;
    }

    public boolean isPageCellEnableCollided() {
        return mEnableCollided;
    }

    public void handleAnimation(CellAnimation.CELL_ANIMATION animation, float timeAdvance) {
        handleAnimation(animation, timeAdvance, null);
    }

    public void handleAnimation(CellAnimation.CELL_ANIMATION animation, float timeAdvance, ArrayList<Object> params) {
        cellAnimation.handleAnimation(animation, timeAdvance, params);
    }

    public boolean isNewlyInstalledApp() {
        // Returns false when the cell has no item info.
        return mItemInfo != null ? mItemInfo.isNewlyInstalled : false;
    }

    /**
     * Plays the flag-dismiss animations on the given timeline, using the same precedence as
     * drawFlag: the message flag when messages are present, otherwise the "new" flag.
     */
    public void playCellFlagDismissAnimation(Timeline timeline) {
        if (mItemInfo != null) {
            if (isShowMessageFlag() && mItemInfo.messagesNumber > 0) {
                if (mFlagMessageAnim != null && mFlagMessageRect != null) {
                    // The animation node is detached before being added, so repeated calls
                    // re-parent it under this cell instead of adding it twice.
                    mFlagMessageAnim.removeFromParent();
                    addChild(mFlagMessageAnim);
                    // The flag rect gets a fresh texture-coordinate-limit material with blend mode
                    // 5 before the dismiss animation plays.
                    Material m = MaterialDef.createMaterial("TextureTexCoordLimitMaterial");
                    mFlagMessageRect.setMaterial(m);
                    mFlagMessageRect.getRenderState().setBlendMode(5);
                    mFlagMessageAnim.setRenderQueue(1);
                    mFlagMessageAnim.updateGeometricState();
                    mFlagMessageAnim.play(timeline);
                }
            }

            if (isNewlyInstalledApp() && mItemInfo.messagesNumber <= 0) {
                if (mFlagNewAnim != null && mFlagNewRect != null) {
                    mFlagNewAnim.removeFromParent();
                    addChild(mFlagNewAnim);
                    Material m = MaterialDef.createMaterial("TextureTexCoordLimitMaterial");
                    mFlagNewRect.setMaterial(m);
                    mFlagNewRect.getRenderState().setBlendMode(5);
                    mFlagNewAnim.setRenderQueue(1);
                    mFlagNewAnim.updateGeometricState();
                    mFlagNewAnim.play(timeline);
                }
            }
        }
    }
}
