/*
 * Lifts a hidden or locked page out of the page grid, shrinks it and moves it to a fixed on-screen
 * spot over a dark cover that fades in, then animates it back when dismissed. initFloatPageNode
 * must be called after construction: it saves the page's location, status and title position,
 * computes targetScale and targetTranslate, builds the cover and starts the forward animation.
 * Single taps outside a cell, clicks on the node and handleTap all go through resetPage, which
 * animates back only once the forward animation has set launcher status 32. resetPageNoAnimation
 * restores the same state at once, and both paths divide by targetScale to undo the forward
 * multiply.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

/**
 * Scene node that owns one floating Page and talks to its PageView; the cover rect is a child of
 * this node, while the page background rect becomes a child of the page itself.
 */
public class FloatPageNode extends SceneNode{
    private static final LOG log = LOG.getInstance(FloatPageNode.class);
    /**
     * Page location saved before the forward animation; the back animation and
     * resetPageNoAnimation move the page back here.
     */
    private Vector3f mPageOriLoc;
    /**
     * Page status at init time; init throws on 0, and on the way back 1 restores the eye state
     * while 2 restores the lock state.
     */
    private int mPageOriState;
    private LayoutProperty mLayoutProp;
    private Vector3f mTitleViewOriScaleFor_9_3x3 = null;
    private Vector3f mTitleViewOriTranslate_9_3x3 = null;
    private Vector3f mTextOriScaleFor_9_3x3 = null;
    /**
     * Starts as a world-space point and is then mapped into the page parent's local space, so the
     * tween can use it directly as the page location.
     */
    private Vector3f targetTranslate = null;
    /**
     * Per-axis factor multiplied onto the page scale going forward and divided out coming back,
     * with z fixed at 1 so depth is unchanged.
     */
    private Vector3f targetScale = null ;
    private Cell mSelectedPageCell;
    /**
     * Title location before init moved it; revertPageCellAdjustScaleForSpacing puts the title back
     * here.
     */
    private Vector3f mTitleTranslateOri;
    private Page mCurrentFloatPage = null;
    private PageView mPageView = null;
    private RectNode mPageBackgroundRect = null;
    private RectNode mCoverBackgroundRect = null;
    /**
     * Turns off batched title text and sets layer status 3; the back animation and
     * resetPageNoAnimation set these back to true and 0.
     */
    public FloatPageNode(String name, Page floatPage, PageView pw) {
        super(name);
        mCurrentFloatPage = floatPage;
        mCurrentFloatPage.getTitleView().setDrawTitleTextWithBatch(false);
        mCurrentFloatPage.setLayerStatus(3);
        mPageView = pw;
    }
    /**
     * Order matters: the original location and status are saved before any tween, targetTranslate
     * is converted before pageMoveToCenterAnimation reads it, and the cover exists before the
     * animation so its fade is included.
     */
    public void initFloatPageNode(){

        LayoutProperty propMulti = Constants.mode(Constants.MULTI_PAGE_MODE);

        // Example: if float_page_x_scale_need_div_2 is 1.6, the factor is 1.6 / 2 - 0.1 = 0.7.
        float scaleConvertX = propMulti.float_page_x_scale_need_div_2 / 2 - 0.1f;
        float scaleConvertY = propMulti.float_page_y_scale_need_div_2 / 2 - 0.1f;
        // In page mode 3, the factor is scaled again by the ratio of mode 2 to mode 3 page size;
        // widths of 600 and 900 turn 0.7 into about 0.467.
        if (Constants.sPageMode == 3) {
            LayoutProperty prop36 = Constants.mode(2);
            LayoutProperty prop81 = Constants.mode(3);
            float width36 = prop36.page_width;
            float width81 = prop81.page_width;
            float height36 = prop36.page_height;
            float height81 = prop81.page_height;
            //按36格与81格页面尺寸之比换算缩放
            scaleConvertX *= (width36 / width81);
            scaleConvertY *= (height36 / height81);
        }

        Vector3f pageScale = mCurrentFloatPage.getScale();

        // Cell spacing is adjusted for the page's full resulting scale (its current scale times
        // the factor); revertPageCellAdjustScaleForSpacing undoes this.
        mCurrentFloatPage.pageCellAdjustScaleForSpacing(pageScale.x * scaleConvertX, pageScale.y * scaleConvertY);
        mTitleTranslateOri = mCurrentFloatPage.getTitleView().getLocation().clone();
        float titleSpacing = propMulti.title_page_spacing * scaleConvertY;
        // Shifts the title y by spacing * (1 - factor); with a spacing of 40 and a factor of 0.7,
        // the scaled spacing is 28 and y grows by 12.
        float newTitleY = mTitleTranslateOri.y - (titleSpacing - propMulti.title_page_spacing);
        mCurrentFloatPage.getTitleView().setTranslate(mTitleTranslateOri.x, newTitleY, mTitleTranslateOri.z); // 调整标题位置

        mCurrentFloatPage.updateGeometricState();

        float translatey = propMulti.float_page_translate_y;

        targetScale = new Vector3f(scaleConvertX, scaleConvertY, 1.0f);
        targetTranslate = new Vector3f(0, translatey, 0.0f);

        setSingleTapListener(new MySingleTapListener());
        setTouchListener(new MyTouchListener());

        // Copied before any animation moves the page, so the stored origin stays fixed.
        mPageOriLoc = mCurrentFloatPage.getLocation().clone();

        mPageOriState = mCurrentFloatPage.getPageStatus();

        Vector3f posInParent = new Vector3f();
        // The inverse of the page parent's world transform turns the fixed screen target into
        // coordinates the page's own translate can use.
        Transform tinv = mPageView.getPageParentForTranslate().getWorldTransform().inverse();
        tinv.transformVector(targetTranslate, posInParent);
        targetTranslate = posInParent;
        
        // A page in status 0 must not float, so init aborts with an exception.
        if (mPageOriState == 0) {
            throw new RuntimeException("######### page is VISIBLE!!!!!");
        } else {
            ArrayList<Cell> allpc = mCurrentFloatPage.getAllPageCell();
            for (int i = 0; i < allpc.size(); i++) {
                Cell cell = allpc.get(i);
            }
        }

        // The page shadow stays visible while floating; the back paths call hidePageShadow.
        mCurrentFloatPage.showPageShadow();

        if (Constants.sIsGaussianTheme) {
            setUseGaussianEffect(true);
        }

        createScreenCoverBackgroundRect();
        pageMoveToCenterAnimation();
        initListener();
    }

    /**
     * When use is true, the page, its batch shadow and its cover move to render queue 3 with
     * blending mode 2, and the batch shadow is hidden. When false, queue 1 is restored, the shadow
     * shows and blending is off. Static gaussian on the title and page is always set opposite to
     * use.
     */
    private void setUseGaussianEffect(boolean use) {

        mCurrentFloatPage.getTitleView().setUseStaticGaussian(!use);
        ((PageWithRenderTarget) mCurrentFloatPage).setUseStaticGaussian(!use);

        // With a cell selected, only that cell's post layer and the global post-layer count are
        // zeroed; the main view's post effect is toggled only when no cell is selected.
        Cell select = MainView.getInstance().getPageView().getSelectedCell();
        if (select != null) {
            select.setPostLayer(0);
            Constants.sPostLayerCount = 0;
        } else {
            MainView.getInstance().setUsePostEffect(use);
        }


        if (use) {
            mCurrentFloatPage.setRenderQueue(3);
            mCurrentFloatPage.getBatchShadow().setRenderQueue(3);
            mCurrentFloatPage.getBatchShadow().setVisibility(false);
            mCurrentFloatPage.getRenderState().setIsEnableBlend(true);
            mCurrentFloatPage.getRenderState().setBlendMode(2);
            RectNode cover = mCurrentFloatPage.getPageCover(mPageOriState);
            if (cover != null) {
                cover.setRenderQueue(3);
            }
        } else {
            mCurrentFloatPage.setRenderQueue(1);
            mCurrentFloatPage.getBatchShadow().setRenderQueue(1);
            mCurrentFloatPage.getBatchShadow().setVisibility(true);
            mCurrentFloatPage.getRenderState().setIsEnableBlend(false);
            RectNode cover = mCurrentFloatPage.getPageCover(mPageOriState);
            if (cover != null) {
                cover.setRenderQueue(1);
            }
        }
    }

    public int getPageOriState() {
        return mPageOriState;
    }

    /**
     * Recomputes cell center points for the current page mode, resets each cell's scale and places
     * it at the center point indexed by its row and column, then restores the saved title
     * location.
     */
    private void revertPageCellAdjustScaleForSpacing() {
        Constants.updatePageCellCenterPoints(Constants.sPageMode);
        Vector3f[] points = Constants.pageCellCenterPoints;
        ArrayList<Cell> allpc = mCurrentFloatPage.getAllPageCell();
        for (int i = 0; i < allpc.size(); i++) {
            Cell pc = allpc.get(i);
            pc.resetCellScale();
            int index = Page.getCellIndex(pc.getRowIndex(), pc.getColIndex());
            pc.setTranslate(points[index].x, points[index].y, points[index].z);
            pc.updateGeometricState();
        }
        mCurrentFloatPage.getTitleView().setTranslate(mTitleTranslateOri.x, mTitleTranslateOri.y, mTitleTranslateOri.z); // 调整标题位置
        mCurrentFloatPage.updateGeometricState();
    }

    public Vector3f getTargetScale() {
        return targetScale;
    }

    public Page getCurrentFloatPage() {
        return mCurrentFloatPage;
    }

    /**
     * Does nothing when timeLine is null, which is its state after either animation's onComplete.
     */
    public void forceFinishFloatPageAnimation() {
        if (timeLine != null) {
            timeLine.forceFinish();
        }
    }

    /**
     * Forward animation: three tweens all start at time 0 and last 0.5 s with easing type 15. They
     * move the location (channel 0), change the scale (channel 1) and raise the cover alpha
     * (channel 3). Status 16 stays set while playing; completion clears it and sets 32, which
     * resetPage requires.
     */
    private void pageMoveToCenterAnimation(){
        forceFinishFloatPageAnimation();
        MainView.getInstance();

        // Replaces any timeline finished just above; mAnimationIsPlaying makes onTouchEvent
        // swallow input until completion.
        timeLine = new AnimationTimeLine();
        mAnimationIsPlaying = true;
        mPageView.getAnimationController().setHasAnimationPlaying(mAnimationIsPlaying);

        float dur = 0.5f;
        int easeType = 15;

        SceneNodeTweenAnimation pageMove = new SceneNodeTweenAnimation(mCurrentFloatPage);
        pageMove.setEasingInOutType(easeType);
        pageMove.setDuration(dur);

        pageMove.setFromTo(0, mPageOriLoc.x, mPageOriLoc.y, mPageOriLoc.z,
                               targetTranslate.x, targetTranslate.y, targetTranslate.z);
        timeLine.setAnimation(0.0f, pageMove);

        SceneNodeTweenAnimation pageScale = new SceneNodeTweenAnimation(mCurrentFloatPage);
        pageScale.setEasingInOutType(easeType);
        pageScale.setDuration(dur);
        pageScale.setPreserveNodeScale(false);

        Vector3f currScale = mCurrentFloatPage.getScale();
        // Scales from the current value to current times target; for example, 1.0 to 0.7 on x with
        // a 0.7 factor.
        pageScale.setFromTo(1, currScale.x, currScale.y, 1.0f,
                                                           currScale.x * targetScale.x, currScale.y * targetScale.y, 1.0f);
        timeLine.setAnimation(0, pageScale);

        if (mCoverBackgroundRect != null) {
            
            SceneNodeTweenAnimation backgroundColor = new SceneNodeTweenAnimation(mCoverBackgroundRect);
            backgroundColor.setEasingInOutType(easeType);
            backgroundColor.setDuration(dur);
            // The cover alpha goes from 0 to 0.7 while its color stays white, so the dark texture
            // fades in.
            backgroundColor.setFromTo(3, 1f, 1f, 1f, 0f,
                                                                     1f, 1f, 1f, 0.7f);
            timeLine.setAnimation(0, backgroundColor);
        }

        StatusManager.getInstance().setLauncherStatus(16, true);
        timeLine.setAnimationListener(new Animation.AnimationListener() {
            public void onBegin() {
                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();
                // In multi-page mode 3, the title render rect grows by 0.2 on each axis; the back
                // animation and resetPageNoAnimation take the same 0.2 off.
                if (Constants.MULTI_PAGE_MODE == 3) {
                    Vector3f titleScale = mCurrentFloatPage.getTitleView().getRenderRect().getScale();
                    mCurrentFloatPage.getTitleView().getRenderRect().setScale(titleScale.x + 0.2f, titleScale.y + 0.2f, 1.0f);
                }
            }

            public void onComplete() {
                mAnimationIsPlaying = false;
                mPageView.getAnimationController().setHasAnimationPlaying(mAnimationIsPlaying);
                
                // While floating, a hidden (1) or locked (2) page is shown as status 0 with its
                // eye or lock indicator cleared; the back paths restore both.
                if (mPageOriState == 1) {
                    mCurrentFloatPage.setPageStatus(0, false, false, false);
                    mCurrentFloatPage.getTitleView().setEyeState(false);
                } else if ((mPageOriState == 2)) {
                    mCurrentFloatPage.setPageStatus(0, false, false, false);
                    mCurrentFloatPage.getTitleView().setLockState(false);
                }
                mCurrentFloatPage.getTitleView().hideEditIcon();
                timeLine = null;
                MainView.getInstance().unLockHardKey();
                MainView.getInstance().unLockTouchEvent();
                StatusManager.getInstance().setLauncherStatus(16, false);
                StatusManager.getInstance().setLauncherStatus(32, true);


            }
        });

        timeLine.start();

    }

    /**
     * Reverse of the forward animation: it runs from the current location and scale to mPageOriLoc
     * and scale / targetScale, and the cover fades from 0.7 to 0. Input is locked before the
     * timeline starts, not in onBegin.
     */
    private void pageBackAnimation(){

    	  forceFinishFloatPageAnimation();

        if (LOG.ENABLE_DEBUG) log.info("#### float page back animation");
        // The status bar is shown here only if no cell is selected.
        if (mPageView.getSelectedCell() == null) MainView.getInstance().showStatusBar();

        // While launcher status 8192 is set, the cell click shadow is force-hidden before the page
        // moves back.
        if (StatusManager.getInstance().getLauncherStatus(8192)) {
            MainView.getInstance().forceHideCellClickShadow();
        }

        final float backDuration = 0.5f;
        final int easeType = 15;

        MainView.getInstance().lockHardKey();
        MainView.getInstance().lockTouchEvent();

        timeLine = new AnimationTimeLine();

        mPageView.getAnimationController().setHasAnimationPlaying(true);
        mAnimationIsPlaying = true;

        SceneNodeTweenAnimation pageMove = new SceneNodeTweenAnimation(mCurrentFloatPage);
        pageMove.setEasingInOutType(easeType);
        pageMove.setDuration(backDuration);

        Vector3f curr = mCurrentFloatPage.getLocation().clone();
        pageMove.setFromTo(0, curr.x, curr.y, curr.z,
                                                    mPageOriLoc.x, mPageOriLoc.y, mPageOriLoc.z);
        timeLine.setAnimation(0, pageMove);

        SceneNodeTweenAnimation pageScale = new SceneNodeTweenAnimation(mCurrentFloatPage);
        pageScale.setEasingInOutType(easeType);
        pageScale.setDuration(backDuration);
        pageScale.setPreserveNodeScale(false);

        Vector3f currScale = mCurrentFloatPage.getScale();
        pageScale.setFromTo(1, currScale.x, currScale.y, 1.0f,
                                                           currScale.x / targetScale.x, currScale.y / targetScale.y, 1.0f);
        timeLine.setAnimation(0, pageScale);

        if (mCoverBackgroundRect != null) {
            
            SceneNodeTweenAnimation backgroundColor = new SceneNodeTweenAnimation(mCoverBackgroundRect);
            backgroundColor.setEasingInOutType(easeType);
            backgroundColor.setDuration(backDuration);
            backgroundColor.setFromTo(3, 1f, 1f, 1f, 0.7f,
                                                                     1f, 1f, 1f, 0f);
            timeLine.setAnimation(0, backgroundColor);
        }

        StatusManager.getInstance().setLauncherStatus(16, true);

        timeLine.setAnimationListener(new Animation.AnimationListener() {

            public void onBegin() {
                if (LOG.ENABLE_DEBUG) log.info("#### float page back animation on begin");
                if (Constants.MULTI_PAGE_MODE == 3) {
                    Vector3f titleScale = mCurrentFloatPage.getTitleView().getRenderRect().getScale();
                    mCurrentFloatPage.getTitleView().getRenderRect().setScale(titleScale.x - 0.2f, titleScale.y - 0.2f, 1.0f);
                }
            }

            public void onComplete() {
                if (LOG.ENABLE_DEBUG) log.info("#### float page back animation on complete");
                revertPageCellAdjustScaleForSpacing();

                mAnimationIsPlaying = false;
                mPageView.getAnimationController().setHasAnimationPlaying(mAnimationIsPlaying);
                mCurrentFloatPage.hidePageShadow();
                // A page left with no non-empty cells returns as status 0 with an empty title,
                // whatever its original state; otherwise its original status and indicator come
                // back.
                int cellCount = mCurrentFloatPage.getAllNonEmptyCellList().size();
                if (cellCount == 0) {
                    mCurrentFloatPage.setPageStatus(0, false, false, false);
                } else if (mPageOriState == 1) {
                    mCurrentFloatPage.setPageStatus(1, false, false, false);
                    mCurrentFloatPage.getTitleView().setEyeState(true);
                } else if (mPageOriState == 2) {
                    mCurrentFloatPage.setPageStatus(2, false, false, false);
                    mCurrentFloatPage.getTitleView().setLockState(true);
                }

                mCurrentFloatPage.getTitleView().showEditIcon();

                // Layer status goes back to 0, undoing the constructor's 3.
                mCurrentFloatPage.setLayerStatus(0);
                mHasIncreaseLayer = false;
                if (cellCount == 0) {
                    mCurrentFloatPage.setTitleEmpty();
                }

                // Cleanup happens before hideFloatPageNode, so the rects and effects are gone
                // before MainView drops the node.
                hideCoverBackground();
                hidePageBackground();
                if (Constants.sIsGaussianTheme) {
                    setUseGaussianEffect(false);
                }

                MainView.getInstance().hideFloatPageNode();
                if (LOG.ENABLE_DEBUG) log.info("## page back animation finish, set floatPageNode = null.");

                mCurrentFloatPage.getTitleView().setDrawTitleTextWithBatch(true);
                // Clearing 32 and 16 stops resetPage from starting a second back animation.
                StatusManager.getInstance().setLauncherStatus(32, false);
                StatusManager.getInstance().setLauncherStatus(16, false);
                MainView.getInstance().unLockHardKey();
                MainView.getInstance().unLockTouchEvent();
    
                
                   timeLine = null;
            }
        });

        timeLine.start();

    }

    /**
     * Goes through the same guards as a tap on empty space.
     */
    public void handleTap() {
        resetPage();
    }

    /**
     * A tap on a cell goes to that cell; a tap on empty space dismisses the page.
     */
    public class MySingleTapListener implements SingleTapListener {
        public void onClick(TouchEvent event) {
            mSelectedPageCell = mCurrentFloatPage.getCellByTouchPoint(event);
            if (mSelectedPageCell != null) {
                mSelectedPageCell.onTouchEvent(event);
                mSelectedPageCell = null; 
            } else {
                resetPage();
            }
        }
    };

    /**
     * Builds an opaque gray rect sized to a single-page-mode page and attaches it to the page, so
     * it moves and scales with it. The negative polygon offset pulls its depth toward the viewer,
     * so it wins over coplanar geometry in the depth test.
     */
    private void createPageBgRenderRect(){
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);

        String name = this.getName() + "_FloatPageBG";
        Vector3f pageScale = mCurrentFloatPage.getScale().clone();
        pageScale.mult(targetScale);

        float width = mLayoutProp.page_width;
        float height = mLayoutProp.page_height;

        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(
                            name, width, height, 0, true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");

        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();

        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        rs.setIsEnableBlend(false);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsEnableDepthTest(true);

        rect.setImageName(ResourceValue.path("floatPage/gray16x16.png"));
        rect.setRenderQueue(1);

        mCurrentFloatPage.addChild(rect);
        rect.updateGeometricState();

        mPageBackgroundRect = rect;
    }

    /**
     * Builds a window-sized rect with a dark texture and alpha 0, so it stays invisible until the
     * forward tween raises its alpha. It uses queue 3 and layer 1 in the gaussian theme, and queue
     * 1 and layer 85 otherwise.
     */
    private void createScreenCoverBackgroundRect(){
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);

        String name = this.getName() + "_FloatCoverBG";

        int width = Constants.window_width;
        int height = Constants.window_height;

        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(
                            name, width, height, 0, true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");

        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();

        rect.setColor(1.0f, 1.0f, 1.0f, 0f);

        rs.setIsEnableBlend(true);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsEnableDepthTest(true);

        rect.setImageName(ResourceValue.path("floatPage/dark80_16x16.png"));
        if (Constants.sIsGaussianTheme) {
            rect.setRenderQueue(3);
             rect.setLayer(1);
        }else{
            rect.setRenderQueue(1);
            rect.setLayer(85);
        }
        this.addChild(rect);
        rect.updateGeometricState();

        mCoverBackgroundRect = rect;
    }

    /**
     * Clears the reference after removal, so repeated calls do nothing.
     */
    void hidePageBackground() {
        if (mPageBackgroundRect != null) {
            mPageBackgroundRect.removeFromParent();
            mPageBackgroundRect = null;
        }
    }

    /**
     * Same pattern as hidePageBackground, so both back paths may call it freely.
     */
    void hideCoverBackground() {
        if (mCoverBackgroundRect != null) {
            mCoverBackgroundRect.removeFromParent();
            mCoverBackgroundRect = null;
        }
    }

    /**
     * Instant version of the back path: it finishes all controller animations and any running
     * timeline, snaps location and scale back, and restores status, title, layers and gaussian
     * state. It also refreshes a selected cell, clears mIsInFloatPageMode and shows the status
     * bar. Only status 32 is cleared here.
     */
    public void resetPageNoAnimation() {
        mPageView.getAnimationController().allAnimationForceFinish();
        MainView.getInstance().forceHideCellClickShadow();
        if (timeLine != null) timeLine.forceFinish();

        mCurrentFloatPage.setTranslate(mPageOriLoc.x, mPageOriLoc.y, mPageOriLoc.z);

        Vector3f currentScale = mCurrentFloatPage.getScale();
        // Same inverse as the back tween: a current x scale of 0.7 with a factor of 0.7 gives 1.0.
        float targetScaleX = currentScale.x / targetScale.x;
        float targetScaleY = currentScale.y / targetScale.y;
        mCurrentFloatPage.setScale(targetScaleX, targetScaleY, 1.0f);

        mCurrentFloatPage.updateGeometricState();

        // Takes off the 0.2 added to the title render rect by the forward onBegin.
        if (Constants.MULTI_PAGE_MODE == 3) {
            Vector3f titleScale = mCurrentFloatPage.getTitleView().getRenderRect().getScale();
            mCurrentFloatPage.getTitleView().getRenderRect().setScale(titleScale.x - 0.2f, titleScale.y - 0.2f, 1.0f);
        }

        mAnimationIsPlaying = false;
        mPageView.getAnimationController().setHasAnimationPlaying(mAnimationIsPlaying);
        int cellCount = mCurrentFloatPage.getAllNonEmptyCellList().size();
        // Because init rejects state 0, an empty page always falls to status 0 here.
        if (cellCount == 0) {
            if (mPageOriState == 1) {
                mCurrentFloatPage.setPageStatus(0, false, true, true);
            } else if (mPageOriState == 2) {
                mCurrentFloatPage.setPageStatus(0, false, true, true);
            }
        } else if (mPageOriState == 1) {
            mCurrentFloatPage.setPageStatus(1,  false, true, true);
            if (mCurrentFloatPage.getTitleView() != null) {
                mCurrentFloatPage.getTitleView().setEyeState(true);
            }
        } else if (mPageOriState == 2) {
            mCurrentFloatPage.setPageStatus(2, false, true, true);

            if (mCurrentFloatPage.getTitleView() != null) {
                mCurrentFloatPage.getTitleView().setLockState(true);
            }
        }
        mCurrentFloatPage.hidePageShadow();
        hideCoverBackground();
        hidePageBackground();
        revertPageCellAdjustScaleForSpacing();
        mCurrentFloatPage.getAllPageCell();
        mCurrentFloatPage.setLayerStatus(0);
        mHasIncreaseLayer = false;
        // A selected cell has its on-up animation finished and its background sent back to the
        // render target before it is marked for redraw.
        if (mPageView.getSelectedCell() != null) {
            MainView.getInstance().getPageView().getSelectedCell().forceFinishCellOnUpAnimationTimeLine();
            mPageView.getSelectedCell().setRenderBgToRenderTarget(true);
            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "resetFloatPageNoAnimation,current select cell is not NULL");
            mPageView.getSelectedCell().setNeedDisplay();
        }
        mCurrentFloatPage.getTitleView().showEditIcon();
        mPageView.mIsInFloatPageMode = false;
        MainView.getInstance().hideFloatPageNode();
        if (LOG.ENABLE_DEBUG) log.info("## page back NO animation finish, set floatPageNode = null.");
        mSelectedPageCell = null;
        MainView.getInstance().showStatusBar();
        mCurrentFloatPage.getTitleView().setDrawTitleTextWithBatch(true);

        if (Constants.sIsGaussianTheme) {
            setUseGaussianEffect(false);
        }

        StatusManager.getInstance().setLauncherStatus(32, false);
    }

    /**
     * Dismisses only when MainView still holds a float page node, status 16 is clear (no animation
     * running) and status 32 is set (forward animation done). Otherwise it logs and does nothing.
     * Pending controller animations are cleared and finished before the back animation starts, and
     * float page mode is cleared at once, not on completion.
     */
    public void resetPage() {
        if (LOG.ENABLE_DEBUG) log.info("#### resetPage");

        if (MainView.getInstance().getFloatPageNode() != null) {
            if (!StatusManager.getInstance().getLauncherStatus(16)
                && StatusManager.getInstance().getLauncherStatus(32)) {
                mSelectedPageCell = null;
                mPageView.getAnimationController().clearAllAnimationEventInQueue();
                mPageView.getAnimationController().allAnimationForceFinish();
                pageBackAnimation();
                mPageView.mIsInFloatPageMode = false;
            } else {
                if (LOG.ENABLE_DEBUG) log.info("#### resetPage but page not float");
            }
        }
    }

    /**
     * Unlike forceFinishFloatPageAnimation, this has no null check on timeLine.
     */
    public void pageBackAnimationForceFinish() {
        timeLine.forceFinish();
    }

    /**
     * A long press on a cell makes it the PageView's selected cell and passes it the event; it
     * returns the cell's result, or false when no cell is hit.
     */
    private boolean handleLongPressed(TouchEvent event) {
        mSelectedPageCell = mCurrentFloatPage.getCellByTouchPoint(event);
        boolean onTouchEvent = false;
        if (mSelectedPageCell != null) {
            MainView.getInstance().getPageView().setSelectedCell(mSelectedPageCell);
            onTouchEvent = mPageView.getSelectedCell().onTouchEvent(event);
        }
        return onTouchEvent;
    }

    /**
     * Only single-touch events from pointer 0 are handled. Types 2 and 13 go to onMove, 12 to
     * onUp, 4 to the long-press handler and 6 to the single-tap listener. Only the listener paths
     * for move and up report the event as consumed.
     */
    @Override
    public boolean onTouchEvent(TouchEvent event) {
        // 动画播放期间吞掉所有触摸事件
        if (mAnimationIsPlaying)
            return true;
        if (event.getPointerId() != 0 || event.getPointerNum() != 1) {
            return false;
        }
        switch (event.getType()) {
            case 2:
                if (mTouchListener != null) {
                    mTouchListener.onMove(event);
                    return true;
                }
                break;
            case 4:
                handleLongPressed(event);
                break;
            case 6:
                if (mSingleTapListener != null) {
                    mSingleTapListener.onClick(event);
                }
                break;
            case 12:
                if (mTouchListener != null) {
                    mTouchListener.onUp(event);
                    return true;
                }
                break;
            case 13:
                if (mTouchListener != null) {
                    mTouchListener.onMove(event);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A click on the node itself also dismisses the page through resetPage's guards.
     */
    private void initListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(SceneNode v) {
                resetPage();
            }
        });
    }

    /**
     * Only the floating page takes part in hit testing for this node.
     */
    @Override
    public ArrayList<SceneNode> getAllViewCanBeTouched() {
        ArrayList<SceneNode> allViews = new ArrayList<SceneNode>();
        allViews.add(mCurrentFloatPage);
        return allViews;
    }

    /**
     * Down and move are ignored. Up clears any cell picked by a tap or long press and, if the
     * PageView has a selected cell, finishes any running animation before passing the event to
     * that cell.
     */
    public class MyTouchListener implements TouchListener {
        public void onDown(TouchEvent e) {
        }

        public void onMove(TouchEvent e) {
        }

        public void onUp(TouchEvent ev) {
            mSelectedPageCell = null;
            if (mPageView.getSelectedCell() != null) {
                if (mAnimationIsPlaying) {
                    timeLine.forceFinish();
                }
                mPageView.getSelectedCell().onTouchEvent(ev);
            }

        }
    }

    /**
     * Holds whichever animation is running; both onComplete handlers set it back to null.
     */
    private AnimationTimeLine timeLine = null;
    /**
     * Set by both animations and cleared when they complete or by resetPageNoAnimation; while
     * true, onTouchEvent swallows every event.
     */
    private boolean mAnimationIsPlaying = false;
    private boolean mHasIncreaseLayer = false;
}
