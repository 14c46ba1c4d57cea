/*
 * Lifts a page out of its page view into a floating, enlarged overlay, animates it to a target
 * spot, and later puts it back. The constructor only stores the page and view; initFloatPageNode
 * must be called next. It records the page's original location, status and title translate,
 * computes the target scale and translate, tightens cell spacing, creates a dimming cover and
 * starts the opening timeline. While a timeline runs, mAnimationIsPlaying makes onTouchEvent
 * swallow touches. resetPage plays the reverse animation, and resetPageNoAnimation restores
 * translate, scale, status, cell layout, cover and render queues at once. Both ways back divide
 * the page's current scale by targetScale, undoing the multiplication made on the way out.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;

import java.util.ArrayList;

public class FloatPageNode extends SceneNode {
    /**
     * Shared by all instances; its d and c calls below run only when dm.b is true.
     */
    static final dm log = dm.a(FloatPageNode.class);
    /**
     * The page being floated, set once by the constructor and used by every method here.
     */
    Page mCurrentFloatPage;
    /**
     * A per-axis factor, not an absolute scale: the opening animation multiplies the page's scale
     * by it, and the back animation and the instant reset divide by it.
     */
    private com.mitara.smengine.b.g targetScale;
    /**
     * Starts as (0, float_page_translate_y, 0) and is then replaced by that point mapped through
     * the page parent's world transform; the opening animation moves the page to it.
     */
    private com.mitara.smengine.b.g targetTranslate;
    private LayoutProperty mLayoutProp;
    private RectNode mPageBackgroundRect;
    private RectNode mCoverBackgroundRect;
    Cell mSelectedPageCell;
    /**
     * Copy of the page location taken in init, before any animation moves it; the back animation
     * and the instant reset return the page here.
     */
    private com.mitara.smengine.b.g mPageOriLoc;
    /**
     * Page status at init time; it must be nonzero, and it decides which status and eye or lock
     * state the instant reset restores.
     */
    int mPageOriState;

    private com.mitara.smengine.b.g mTextOriScaleFor_9_3x3;
    private com.mitara.smengine.b.g mTitleViewOriTranslate_9_3x3;
    private com.mitara.smengine.b.g mTitleViewOriScaleFor_9_3x3;
    /**
     * Title translate saved before init shifts the title; revertPageCellAdjustScaleForSpacing puts
     * it back, so init must run first.
     */
    private com.mitara.smengine.b.g mTitleTranslateOri;

    /**
     * Null until the first animation starts; each animation finishes the previous timeline before
     * replacing it.
     */
    com.mitara.smengine.f timeLine = null;
    /**
     * Set true when an animation starts; while it is true every touch is consumed and nothing is
     * dispatched. resetPageNoAnimation sets it back to false.
     */
    boolean mAnimationIsPlaying = false;
    boolean mHasIncreaseLayer = false;
    PageView mPageView;

    /**
     * Batched title drawing is switched off and the layer status set to 3 here;
     * resetPageNoAnimation turns batching back on and sets layer status 0.
     */
    public FloatPageNode(String name, Page currentFloatPage, PageView pageView) {
        super(name);
        mCurrentFloatPage = currentFloatPage;
        mCurrentFloatPage.getTitleView().setDrawTitleTextWithBatch(false);

        mCurrentFloatPage.setLayerStatus(3);
        mPageView = pageView;
    }

    public void initFloatPageNode(){
        LayoutProperty prop = b_2.h(b_2.aC);
        // The stored value is halved, then 0.1 is taken off: a stored 2.4 gives 1.2 - 0.1 = 1.1.
        float scale_x = prop.float_page_x_scale_need_div_2/2 - 0.1f;
        float scale_y = prop.float_page_y_scale_need_div_2/2 - 0.1f;
        // When b_2.aj is 3, the factor is scaled by the size ratio of layout 2 to layout 3: widths
        // 600 and 800 turn 1.1 into 1.1 * 0.75 = 0.825.
        if (b_2.aj == 3) {
            LayoutProperty prop_9 = b_2.h(2);
            LayoutProperty prop_12 = b_2.h(3);
            float width9 = prop_9.page_width;
            float width12 = prop_12.page_width;
            float height9 = prop_9.page_height;
            float height12 = prop_12.page_height;
            scale_x *= width9/width12;
            scale_y *= height9/height12;
        }
        final com.mitara.smengine.b.g curScale = mCurrentFloatPage.getScale();
        // Spacing is fitted to the scale the page will have after opening, which is its current
        // scale times the target factor; revertPageCellAdjustScaleForSpacing undoes this.
        mCurrentFloatPage.pageCellAdjustScaleForSpacing(curScale.i*scale_x, curScale.j*scale_y);

        mTitleTranslateOri = mCurrentFloatPage.getTitleView().getLocation().e();
        // delta_y is how much the title spacing grows under scale_y. Spacing 20 and scale_y 1.1
        // give delta 2, so a title at y 100 moves to 98 and then to 100 after the +2.
        float delta_y = (prop.title_page_spacing*scale_y) - prop.title_page_spacing;
        float move_y = mTitleTranslateOri.j - delta_y;
        mCurrentFloatPage.getTitleView().setTranslate(mTitleTranslateOri.i, move_y+2.0f, mTitleTranslateOri.k);

        mCurrentFloatPage.updateGeometricState();
        float offset = prop.float_page_translate_y;

        targetScale = new com.mitara.smengine.b.g(scale_x, scale_y, 1.0f);
        targetTranslate = new com.mitara.smengine.b.g(0, offset, 0.0f);

        setSingleTapListener(new dj(this));
        setTouchListener(new dk(this));

        // Both values must be captured before pageMoveToCenterAnimation moves the page, since the
        // ways back rely on them.
        mPageOriLoc = mCurrentFloatPage.getLocation().e();
        mPageOriState = mCurrentFloatPage.getPageStatus();

        com.mitara.smengine.b.g v = new com.mitara.smengine.b.g();
        mPageView.getPageParentForTranslate().getWorldTransform().g().a(targetTranslate, v);
        targetTranslate = v;

        // Precondition: the page must not be in status 0 when floated.
        if (mPageOriState == 0) {
            throw new RuntimeException("######### page is VISIBLE!!!!!");
        }

        ArrayList allPageCell = mCurrentFloatPage.getAllPageCell();
        for (int i = 0; i < allPageCell.size(); i++) {
            Cell cell = (Cell) allPageCell.get(i);
        }

        mCurrentFloatPage.showPageShadow();
        if (b_2.ak) {
            setUseGaussianEffect(true);
        }

        // The cover must exist before the animation starts, so that its fade-in track is added to
        // the same timeline.
        createScreenCoverBackgroundRect();
        pageMoveToCenterAnimation();

        initListener();
    }

    /**
     * With true, the page, its batch shadow and its page cover go to render queue 3 and the shadow
     * is hidden; with false, they return to queue 1 and the shadow is shown. The static-gaussian
     * flags are always set to the opposite of value.
     */
    final void setUseGaussianEffect(boolean value) {
        mCurrentFloatPage.getTitleView().setUseStaticGaussian(!value);
        ((PageWithRenderTarget) mCurrentFloatPage).setUseStaticGaussian(!value);

        Cell selectedCell = dv.c().m().getSelectedCell();
        // If a cell is selected, its post layer and b_2.ao are reset to 0; otherwise value is
        // handed to dv.c().g.
        if(selectedCell != null) {
            selectedCell.setPostLayer(0);
            b_2.ao = 0;
        } else {
            dv.c().g(value);
        }

        if(value) { //将页面放置在后层,需要处理的renderobject:page,shadow,renderbg
            mCurrentFloatPage.setRenderQueue(3);
            mCurrentFloatPage.getBatchShadow().setRenderQueue(3);
            mCurrentFloatPage.getBatchShadow().setVisibility(false);
            mCurrentFloatPage.getRenderState().j(true);
            mCurrentFloatPage.getRenderState().b(2);

            RectNode renderRect = mCurrentFloatPage.getPageCover(mPageOriState);
            if(renderRect != null) {
                renderRect.setRenderQueue(3);
            }
        } else {
            mCurrentFloatPage.setRenderQueue(1);
            mCurrentFloatPage.getBatchShadow().setRenderQueue(1);
            mCurrentFloatPage.getBatchShadow().setVisibility(true);
            mCurrentFloatPage.getRenderState().j(false);

            RectNode renderRect = mCurrentFloatPage.getPageCover(mPageOriState);
            if(renderRect != null) {
                renderRect.setRenderQueue(1);
            }
        }
    }
    public int getPageOriState(){
        return mPageOriState;
    }
    final void revertPageCellAdjustScaleForSpacing() {
        // Must run before b_2.x is read, so that the translate table is filled for the current
        // b_2.aj.
        b_2.e(b_2.aj);
        final com.mitara.smengine.b.g[] cellTranslateList = b_2.x;
        ArrayList allPageCell = mCurrentFloatPage.getAllPageCell();
        for (int i = 0; i < allPageCell.size(); i++) {
            Cell cell = (Cell) allPageCell.get(i);
            cell.resetCellScale();
            // Each cell's row and column pick its table entry; the cell scale is reset and the
            // cell moved there.
            int index = Page.getCellIndex(cell.getRowIndex(), cell.getColIndex());
            cell.setTranslate(cellTranslateList[index].i, cellTranslateList[index].j, cellTranslateList[index].k);
            cell.updateGeometricState();
        }
        mCurrentFloatPage.getTitleView().setTranslate(mTitleTranslateOri.i, mTitleTranslateOri.j, mTitleTranslateOri.k);
        mCurrentFloatPage.updateGeometricState();
    }

    public Page getCurrentFloatPage() {
        return mCurrentFloatPage;
    }

    public com.mitara.smengine.b.g getTargetScale() {
        return targetScale;
    }

    /**
     * Calls g() on the current timeline if there is one; both animations call this first so that
     * two timelines never drive the page together.
     */
    public void forceFinishFloatPageAnimation() {
        if (timeLine != null) {
            timeLine.g();
        }
    }

    /**
     * @brief 文件夹开打动画
     */
    private void pageMoveToCenterAnimation() {
        forceFinishFloatPageAnimation();
        dv.c().k();

        timeLine = new com.mitara.smengine.f();
        mAnimationIsPlaying = true;

        mPageView.getAnimationController().a(true);

        // translate动画
        com.mitara.smengine.bu translateAnim = new com.mitara.smengine.bu(mCurrentFloatPage);
        translateAnim.a(15);
        translateAnim.b(0.5f);
        // Track 0 moves the page from its original location to targetTranslate; every track here
        // and in the back animation uses the same 15 and 0.5 settings.
        translateAnim.a(0, mPageOriLoc.i, mPageOriLoc.j, mPageOriLoc.k, targetTranslate.i, targetTranslate.j, targetTranslate.k);
        timeLine.a(0.0f, translateAnim);

        // scale动画
        com.mitara.smengine.bu scaleAnim = new com.mitara.smengine.bu(mCurrentFloatPage);
        scaleAnim.a(15);
        scaleAnim.b(0.5f);
        scaleAnim.a(false);
        final com.mitara.smengine.b.g startScale = mCurrentFloatPage.getScale();
        // Track 1 multiplies x and y by the target factor and keeps z at 1: a start scale of 1.0
        // with a target of 1.1 ends at 1.1.
        scaleAnim.a(1, startScale.i, startScale.j, 1.0f, startScale.i*targetScale.i, startScale.j*targetScale.j, 1.0f);
        timeLine.a(0.0f, scaleAnim);

        // 覆盖背景动画
        if(mCoverBackgroundRect != null) {
            com.mitara.smengine.bu coverAnim = new com.mitara.smengine.bu(mCoverBackgroundRect);
            coverAnim.a(15);
            coverAnim.b(0.5f);
            // Fades the cover's alpha from 0, the color set when it was created, to 0.7 with white
            // RGB.
            coverAnim.a(3, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.7f);
            timeLine.a(0.0f, coverAnim);
        }

        // Flag 16 stays set while either animation is playing; resetPage returns early while it is
        // set.
        hl.b().a(16, true);

        // The dg callback receives this node and runs when the timeline completes.
        timeLine.a(new dg(this));
        timeLine.j();
    }

    /**
     * @brief 页面返回动画
     */
    private void pageBackAnimation() {
        forceFinishFloatPageAnimation();
        if (dm.b) {
            log.d("#### float page back animation");
        }

        // No selected cell means background mode; only then is dv.c().l() called.
        final boolean isInBgMode = (mPageView.getSelectedCell() == null);
        if(isInBgMode) {
            dv.c().l();
        }

        if(hl.b().a(16384)) {
            dv.c().t();
        }
        dv.c().J();
        dv.c().I();

        timeLine = new com.mitara.smengine.f();
        mPageView.getAnimationController().a(true);
        mAnimationIsPlaying = true;

        com.mitara.smengine.bu translateAnim = new com.mitara.smengine.bu(mCurrentFloatPage);
        translateAnim.a(15);
        translateAnim.b(0.5f);
        // Starts from the current location rather than targetTranslate, so an interrupted opening
        // reverses from where the page stopped.
        final com.mitara.smengine.b.g currentLoc = mCurrentFloatPage.getLocation().e();
        translateAnim.a(0, currentLoc.i, currentLoc.j, currentLoc.k, mPageOriLoc.i, mPageOriLoc.j, mPageOriLoc.k);
        timeLine.a(0.0f, translateAnim);

        com.mitara.smengine.bu scaleAnim = new com.mitara.smengine.bu(mCurrentFloatPage);
        scaleAnim.a(15);
        scaleAnim.b(0.5f);
        scaleAnim.a(false);
        final com.mitara.smengine.b.g currentScale = mCurrentFloatPage.getScale();
        // Divides by the target factor: 1.1 / 1.1 gives 1.0. The original scale comes back only if
        // the page is at start times target.
        scaleAnim.a(1, currentScale.i, currentScale.j, 1.0f, currentScale.i/targetScale.i, currentScale.j/targetScale.j, 1.0f);
        timeLine.a(0.0f, scaleAnim);

        // 覆盖背景动画
        if(mCoverBackgroundRect != null) {
            com.mitara.smengine.bu coverAnim = new com.mitara.smengine.bu(mCoverBackgroundRect);
            coverAnim.a(15);
            coverAnim.b(0.5f);
            // Fades the cover's alpha from 0.7 back to 0, mirroring the opening fade.
            coverAnim.a(3, 1.0f, 1.0f, 1.0f, 0.7f, 1.0f, 1.0f, 1.0f, 0.0f);
            timeLine.a(0.0f, coverAnim);
        }

        hl.b().a(16, true);

        timeLine.a(new dh(this));
        timeLine.j();
    }

    /**
     * @brief 页面直接返回，没有动画
     */
    public void resetPageNoAnimation(){
        mPageView.getAnimationController().d();

        dv.c().t();
        if (timeLine != null) {
            timeLine.g();
        }

        mCurrentFloatPage.setTranslate(mPageOriLoc.i, mPageOriLoc.j, mPageOriLoc.k);
        final com.mitara.smengine.b.g currentScale = mCurrentFloatPage.getScale();
        // Same division as the back animation, applied at once instead of animated.
        float scale_x = currentScale.i/targetScale.i;
        float scale_y = currentScale.j/targetScale.j;
        mCurrentFloatPage.setScale(scale_x, scale_y, 1.0f);
        mCurrentFloatPage.updateGeometricState();

        // When b_2.aC is 3, the title render rect shrinks by 0.2 on x and y, so 1.2 becomes 1.0.
        if (b_2.aC == 3) {
            com.mitara.smengine.b.g v = mCurrentFloatPage.getTitleView().getRenderRect().getScale();
            mCurrentFloatPage.getTitleView().getRenderRect().setScale(v.i-0.2f, v.j-0.2f, 1.0f);
        }
        mAnimationIsPlaying = false;
        mPageView.getAnimationController().a(false);

        int cellCount = mCurrentFloatPage.getAllNonEmptyCellList().size();
        // An empty page always goes to status 0. Otherwise status 1 or 2 is restored with the eye
        // or lock state; any other original status leaves the status unchanged.
        if (cellCount == 0) {
            if (mPageOriState == 1) {
                mCurrentFloatPage.setPageStatus(0, false, true, true);
            } else if (mPageOriState == 2) {
                mCurrentFloatPage.setPageStatus(0, false, true, true);
            }
        } else {
            if (mPageOriState == 1) {
                mCurrentFloatPage.setPageStatus(1, false, true, true);
                mCurrentFloatPage.getTitleView().setEyeState(true);
            } else if (mPageOriState == 2) {
                mCurrentFloatPage.setPageStatus(2, false, true, true);
                mCurrentFloatPage.getTitleView().setLockState(true);
            }
        }

        // Each hide method nulls its field after removal, so a second reset does not remove
        // anything again.
        mCurrentFloatPage.hidePageShadow();
        hideCoverBackground();
        hidePageBackground();

        revertPageCellAdjustScaleForSpacing();//重置cell scale属性
        mCurrentFloatPage.getAllPageCell();

        // Undoes the layer status 3 set in the constructor.
        mCurrentFloatPage.setLayerStatus(0);
        mHasIncreaseLayer = false;

        // The page view's selected cell is finished and redrawn; mSelectedPageCell is cleared
        // below.
        if (mPageView.getSelectedCell() != null) {
            dv.c().m().getSelectedCell().forceFinishCellOnUpAnimationTimeLine();
            mPageView.getSelectedCell().setRenderBgToRenderTarget(true);
            if (dm.b) {
                log.c("DEBUG", "resetFloatPageNoAnimation,current select cell is not NULL");
            }
            mPageView.getSelectedCell().setNeedDisplay();
        }

        mCurrentFloatPage.getTitleView().showEditIcon();
        mPageView.mIsInFloatPageMode = false;
        dv.c().r();
        if (dm.b) {
            log.d("## page back NO animation finish, set floatPageNode = null.");
        }
        mSelectedPageCell = null;

        dv.c().l();
        // Restores the batched title drawing switched off in the constructor.
        mCurrentFloatPage.getTitleView().setDrawTitleTextWithBatch(true);
        // Runs only under b_2.ak, matching the branch in initFloatPageNode that switched the
        // effect on.
        if(b_2.ak) {
            setUseGaussianEffect(false);
        }
        // Clearing flag 32 makes later resetPage calls return early.
        hl.b().a(32, false);
    }


    /**
     * @brief 页面返回动画
     */
    public void resetPage() {
        if (dm.b) {
            log.d("#### resetPage");
        }
        // Returns early when dv.c().f() is null, when flag 16 shows an animation is running, or
        // when flag 32 is clear.
        if (dv.c().f() == null) {
            return;
        }
        if (hl.b().a(16) || !hl.b().a(32)) {
            if (dm.b) {
                log.d("#### resetPage but page not float");
            }
            return ;
        }

        mSelectedPageCell = null;
        mPageView.getAnimationController().f();
        mPageView.getAnimationController().d();

        pageBackAnimation(); //page back animation is playing

        // The mode flag is cleared at once, while the back animation is still playing.
        mPageView.mIsInFloatPageMode = false;
    }

    /**
     * Requires a started animation: unlike forceFinishFloatPageAnimation, it does not check
     * timeLine for null.
     */
    public void pageBackAnimationForceFinish() {
        timeLine.g();
    }
    /**
     * The cell under the touch point becomes the selected cell, and the event is forwarded to the
     * page view's selected cell; returns false when no cell is hit.
     */
    private boolean handleLongPressed(com.mitara.smengine.cr event) {
        boolean result = false;
        mSelectedPageCell = mCurrentFloatPage.getCellByTouchPoint(event);
        if (mSelectedPageCell != null) {
            dv.c().m().setSelectedCell(mSelectedPageCell);
            result = mPageView.getSelectedCell().onTouchEvent(event);
        }
        return result;
    }
    @Override
    public boolean onTouchEvent(com.mitara.smengine.cr event) {
        // touches are consumed while the animation is playing
        if (mAnimationIsPlaying == true) {
            return true;
        }

        boolean result = false;
        // Only events whose l() is 0 and a() is 1 are handled. Kinds 2 and 13 go to the touch
        // listener's b, 12 goes to its a, 6 is a single tap and 4 a long press; kinds 4 and 6
        // still return false.
        if ((event.l() == 0) && (event.a() == 1)) {
            switch (event.g()) {
            case 2:
                if (mTouchListener != null) {
                    mTouchListener.b(event);
                    result = true;
                }
                break;
            case 4:
                handleLongPressed(event);
                break;
            case 6:
                if (mSingleTapListener != null) {
                    mSingleTapListener.a(event);
                }
                break;
            case 12:
                if (mTouchListener != null) {
                    mTouchListener.a(event);
                    result = true;
                }
                break;
            case 13:
                if (mTouchListener != null) {
                    mTouchListener.b(event);
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    private void initListener() {
        setOnClickListener(new di(this));
    }

    @Override
    public ArrayList getAllViewCanBeTouched() {
        ArrayList<SceneNode> list = new ArrayList<SceneNode>();
        list.add(mCurrentFloatPage);
        return list;
    }

    /**
     * @brief 创建page的背景矩形
     */
    private void createPageBgRenderRect() {
        mLayoutProp = b_2.h(b_2.aB);
        final String child_page_bg_texture_path = "floatPage/gray16x16.png".toString();

        final String name = getName()+ "_FloatPageBG";

        final com.mitara.smengine.b.g currentScale = mCurrentFloatPage.getScale().e();
        currentScale.i(targetScale);
        final RectNode renderRect = RectNode.createSimpleTextureRectWithoutMaterial(name, mLayoutProp.page_width,
                mLayoutProp.page_height, 0.0f, true);
        renderRect.setMaterial(com.mitara.smengine.c.h.a("TextureModularColorMaterial"));

        final com.mitara.smengine.at state = renderRect.getRenderState();
        renderRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        state.j(false);
        state.h(true);
        state.a(-1.0f, -2.0f);
        state.k(true);
        renderRect.setImageName(gz.a(child_page_bg_texture_path));
        renderRect.setRenderQueue(1);
        mCurrentFloatPage.addChild(renderRect);
        renderRect.updateGeometricState();
        mPageBackgroundRect = renderRect;
    }

    private void createScreenCoverBackgroundRect() {
        mLayoutProp = b_2.h(b_2.aB);
        final String page_bg_texture_path = "floatPage/dark80_16x16.png".toString();

        final String name = getName()+ "_FloatCoverBG";

        // Sized b_2.L by b_2.M and added to this node instead of the page, so it is not scaled
        // with the page.
        final RectNode renderRect = RectNode.createSimpleTextureRectWithoutMaterial(name, b_2.L, b_2.M, 0.0f, true);
        renderRect.setMaterial(com.mitara.smengine.c.h.a("TextureModularColorMaterial"));

        final com.mitara.smengine.at state = renderRect.getRenderState();
        // Starts fully transparent so that the fade-in begins invisible.
        renderRect.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        state.j(true);
        state.h(true);
        state.a(-1.0f, -2.0f);
        state.k(true);
        renderRect.setImageName(gz.a(page_bg_texture_path));
        // With b_2.ak the cover joins render queue 3 with layer 1, matching the page's queue under
        // the gaussian effect; otherwise queue 1 with layer 85.
        if (b_2.ak) {
            renderRect.setRenderQueue(3);
            renderRect.setLayer(1);
        } else {
            renderRect.setRenderQueue(1);
            renderRect.setLayer(85);
        }
        addChild(renderRect);
        renderRect.updateGeometricState();
        mCoverBackgroundRect = renderRect;
    }

    /**
     * Removes the rectangle and nulls the field; calling it again does nothing.
     */
    void hidePageBackground() {
        if (mPageBackgroundRect != null) {
            mPageBackgroundRect.removeFromParent();
            mPageBackgroundRect = null;
        }
    }

    /**
     * Same as hidePageBackground, for the cover rectangle that the animations fade.
     */
    void hideCoverBackground() {
        if (mCoverBackgroundRect != null) {
            mCoverBackgroundRect.removeFromParent();
            mCoverBackgroundRect = null;
        }
    }
}
