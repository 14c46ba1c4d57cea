package com.mitara.launcher.view;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

public class Cell extends BaseNode{
    private static final LOG log = LOG.getInstance(Cell.class);
    protected ActiveIconView mActiveIconView;
    protected TextView mAppNameRect;
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;
    protected RectNode mBackgroundOverlayCover;
    protected RectNode mBackgroundRect;
    protected boolean mCellIsPushDown = false;
    protected int mColIndex = -1;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellSpreadOutAnimationCover;
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mDisplayOutterShadowRect;
    protected RectNode mDisplayRect;
    protected RectNode mDownStateRect;
    protected DownloadView.DownloadState mDownloadState;
    protected DownloadView mDownloadView;
    protected RectNode mFlagMessageRect;
    protected RectNode mFlagNewRect;
    protected String mForegroundImageName;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundShadowRect;
    protected RectNode mLongPressTextRect;
    protected RectNode mMultiSelectedCoverBackgroundRect;
    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;
    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    protected RectNode mResetBackgroundRect;
    protected int mRowIndex = -1;

    protected RenderTarget mRenderTarget;
    protected boolean mRenderBackgroundToRenderTarget = true;
    protected boolean mIsCellContentInited = false;
    protected boolean mIsDrawBatch = false;
    protected boolean mIsThemeAnimCell = false;
    protected boolean mVisibilityForBatchBackground = true;
    protected int mLayerStatus = 0;
    private int mLayerChanged = 0;
    protected int mOriginColIndex;
    protected int mOriginRowIndex;
    protected ItemInfo mItemInfo;
    protected float mZ;
    protected LayoutProperty mLayoutProp;

    public void showMultiSelectCoverRectAnimation(AnimationTimeLine timeline, float duration, float delay) {
        SceneNodeTweenAnimation animForRect;
        // Cells with an active icon animate their own cover rects. The background cover for those
        // may be null and is then skipped.
        if (mActiveIconView == null) {
            animForRect = new SceneNodeTweenAnimation(mMultiSelectedCoverRect);
        } else {
            animForRect = new SceneNodeTweenAnimation(mMultiSelectedCoverRectForActiveIcon);
        }
        animForRect.setDuration(duration);
        animForRect.setEasingInOutType(14);
        animForRect.setFromTo(3, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        // Both animations use the same duration, easing and delay, so the cover and its background
        // move together.
        timeline.setAnimation(delay, animForRect);
        SceneNodeTweenAnimation animForBackground = null;
        if (mActiveIconView == null) {
            animForBackground = new SceneNodeTweenAnimation(mMultiSelectedCoverBackgroundRect);
        } else if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
            animForBackground = new SceneNodeTweenAnimation(mMultiSelectedCoverBackgroundRectForActiveIcon);
        }
        if (animForBackground != null) {
            animForBackground.setDuration(duration);
            animForBackground.setEasingInOutType(14);
            animForBackground.setFromTo(3, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            timeline.setAnimation(delay, animForBackground);
        }
    }

    public void setCellIsPushDown(boolean set){
        mCellIsPushDown = set;
    }

    public boolean isCellIsPushDown(){
        return mCellIsPushDown;
    }

    public SceneNode getCellSpreadOutRect() {
        return mCellSpreadOutAnimationCover;
    }

    public void showMultiSelectSpreadOutCover() {
        if (mCellSpreadOutAnimationCover != null) {
            addChild(mCellSpreadOutAnimationCover);
        }
    }

    private void createSpreadOutAnimationCover() {
        String coverImageName = ResourceValue.path("brick_unselect.png", true);
        String name = getName() + "_MultiSelectSpreadOutCover";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name, mLayoutProp.cell_width,
                mLayoutProp.cell_height, mZ, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsEnableBlend(true);
        // A negative polygon offset pulls the cover towards the viewer, so it wins the depth test
        // against coplanar cell geometry at the same z.
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsEnableDepthTest(true);
        rect.setImageName(coverImageName);
        rect.setRenderQueue(1);
        rect.getRenderState().setBlendMode(2);
        // The cover is only built here. showMultiSelectSpreadOutCover attaches it.
        mCellSpreadOutAnimationCover = rect;
        updateGeometricState();
        // The layer comes from the status at creation time. After that, updateLayer keeps it in
        // step.
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mCellSpreadOutAnimationCover.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER);
    }

    public void hideMultiSelectSpreadOutCover() {
        if (mCellSpreadOutAnimationCover != null) {
            // Only detached, so a later show can reuse the same node.
            mCellSpreadOutAnimationCover.removeFromParent();
        }
    }

    public void printCellLayer(SceneNode parent){
        // Depth-first walk over the subtree. It still recurses when debug logging is off and then
        // logs nothing.
        if(parent.getChildCount() == 0){
            if (LOG.ENABLE_DEBUG) {
                log.info("---parent has no child-----");
            }
            return;
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("---------------------");
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("### parent name = "+parent.getName()+", parent layer = "+parent.getLayer());
        }
        int childrenCount = parent.getChildCount();
        for(int i=0;i<childrenCount;i++){
            SceneNode c = parent.getChildAt(i);
            if (LOG.ENABLE_DEBUG) {
                log.info("### child index = "+i+", child name = "+c.getName()+", child layer = "+c.getLayer());
            }
            printCellLayer(c);
        }
    }

    public int getLayStatus() {
        return mLayerStatus;
    }

    public void setLayerStatus(int status) {
        // This overload always sets the offset back to 0. It re-applies layers when the status
        // changes or when a nonzero offset from the two-argument overload is still active.
        if (mLayerStatus != status || mLayerChanged != 0) {
            mLayerChanged = 0;
            mLayerStatus = status;
            updateLayer(0);
        }
    }

    public void setLayerStatus(int status, int change) {
        // Nothing happens when both the status and the offset already match, so a repeated call
        // costs nothing.
        if (mLayerStatus != status || mLayerChanged != change) {
            mLayerChanged = change;
            mLayerStatus = status;
            updateLayer(change);
        }
    }

    @Override
    public void updateLayer(int change) {
        super.updateLayer(change);
        // Every layer below is the status-specific base plus the same offset, so the children keep
        // their relative order whatever the offset is.
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        setLayer(cellLayer.CELL_BASE_LAYER + change);
        // the long press text:
        if (mLongPressTextRect != null) {
            mLongPressTextRect.setLayer(cellLayer.CELL_LONG_PRESS_APP_NAME_LAYER+change);
        }
        if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
            mMultiSelectedCoverBackgroundRectForActiveIcon.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER+change);
        }
        if (mMultiSelectedCoverRectForActiveIcon != null) {
            mMultiSelectedCoverRectForActiveIcon.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER+change);
        }
        if (mMultiSelectedCoverBackgroundRect != null) {
            mMultiSelectedCoverBackgroundRect.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER+change);
        }
        if (mMultiSelectedCoverRect != null) {
            mMultiSelectedCoverRect.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER+change);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().setLayer(cellLayer.CELL_APP_NAME_LAYER + change);
        }
        if (mBackgroundOverlayCover != null) {
            mBackgroundOverlayCover.setLayer(cellLayer.CELL_BG_OVERLAY_LAYER+change);
        }
        if (mCellIntoPageEditModeAnimationCover != null){
            mCellIntoPageEditModeAnimationCover.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER + change);
        }
        if (mForegroundRect != null) {
            mForegroundRect.setLayer(cellLayer.CELL_FOREGROUND_LAYER+change);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.setLayer(cellLayer.CELL_FOREGROUND_OVERLAY_LAYER+change);
        }
        if (mDownloadView != null) {
            mDownloadView.setLayer(cellLayer.DOWNLOAD_VIEW_BASE_LAYER+change);
        }
        if (mForegroundShadowRect != null) {
            mForegroundShadowRect.setLayer(cellLayer.CELL_FOREGROUND_SHADOW_LAYER+change);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.setLayer(cellLayer.CELL_BG_LAYER+change);
        }
        if (mDisplayRect != null) {
            mDisplayRect.setLayer(cellLayer.CELL_DISPLAY_RECT_LAYER+change);
        }
        if (mFlagNewRect != null) {
            // The new flag and the message flag share one layer.
            mFlagNewRect.setLayer(cellLayer.FLAG_MESSAGE_RECT_LAYER+change);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setLayer(cellLayer.FLAG_MESSAGE_RECT_LAYER+change);
        }
        if (mDownStateRect != null) {
            mDownStateRect.setLayer(cellLayer.CELL_DOWN_SHADOW+change);
        }
        if (mActiveIconView != null) {
            mActiveIconView.setLayer(cellLayer.ACTIVE_ICON_BASE_LAYER + change);
        }
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setLayer(cellLayer.CELL_INNER_SHADOW_LAYER+change);
        }
        if (mDisplayOutterShadowRect != null) {
            mDisplayOutterShadowRect.setLayer(cellLayer.CELL_SELECTED_OUTER_SHADOW_LAYER+change);
        }
        //when into the editMode
        if (mCellIntoPageEditModeCover != null){
            mCellIntoPageEditModeCover.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_NORMAL_COVER_LAYER+change);
        }
        if (mResetBackgroundRect != null) {
            mResetBackgroundRect.setLayer(cellLayer.CELL_RESET_BG_LAYER+change);
        }
        if (mCellSpreadOutAnimationCover != null){
            mCellSpreadOutAnimationCover.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER+ change);
        }
        if (mBackgroundGaussianRect != null) {
            // The Gaussian and alpha rects sit one and two layers under the background, with the
            // Gaussian rect lowest.
            mBackgroundGaussianRect.setLayer(cellLayer.CELL_BG_LAYER - 2 + change);
        }
        if (mBackgroundAlphaRect != null) {
            mBackgroundAlphaRect.setLayer(cellLayer.CELL_BG_LAYER - 1 + change);
        }
    }

    public void generateGaussianIcon() {
        // Missing item or icon data throws before the try, so this reaches the caller; failures
        // inside the try are only printed and leave any earlier "t_blur_icon" texture in place.
        if (mItemInfo == null || mItemInfo.iconData == null) throw new RuntimeException("No data to generate gaussian icon");
        //generate the blur icon
        try {
            Drawable iconDr = Utils.iconDataToDrawable(mItemInfo.iconData);
            Bitmap icon =((BitmapDrawable) iconDr).getBitmap();
            // The cell size is truncated to int for the bitmap, while the destination rect below
            // keeps the float size.
            Bitmap blurIcon = Bitmap.createBitmap((int)mLayoutProp.cell_width, (int)mLayoutProp.cell_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blurIcon);
            Rect src = new Rect(0,0,icon.getWidth(),icon.getHeight());
            // The icon is centred in a cell-sized bitmap and then raised by twice
            // multi_select_distance. For example, a 200x200 cell, a 120x120 icon and a distance of
            // 5 give a destination of (40, 30) to (160, 150).
            RectF dest = new RectF((mLayoutProp.cell_width- icon.getWidth())/2f,
                    (mLayoutProp.cell_height- icon.getHeight())/2f - mLayoutProp.multi_select_distance*2f,
                    mLayoutProp.cell_width- (mLayoutProp.cell_width- icon.getWidth())/2f,
                    mLayoutProp.cell_height- (mLayoutProp.cell_height- icon.getHeight())/2f - mLayoutProp.multi_select_distance*2f);
            canvas.drawBitmap(icon, src, dest, null);
            blurIcon = Utils.BoxBlurFilter(blurIcon, 32, 3);
            Texture texture = new Texture(blurIcon);
            texture.setCanRecycle(true);
            texture.bind();
            // Every call stores under the same name, so the newest blurred icon replaces the one
            // from any other cell.
            World.getInstance().getTextureManager().setTexture("t_blur_icon",texture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getTouchX(){
        Vector3f pos = new Vector3f();
        this.getWorldTranslate(pos);
        float worldX = pos.x;
        // World x is measured from the screen centre. For example, a 1080-wide screen, world x of
        // -100 and a drag point x of 20 give 540 - 100 + 20 = 460.
        float touchX = Constants.screen_width/2 + worldX + mDragPointX;
        return touchX;
    }

    public float getTouchY(){
        Vector3f pos = new Vector3f();
        this.getWorldTranslate(pos);
        float worldY = pos.y;
        // World y points up and screen y points down, so both terms are subtracted. For example, a
        // 1920-high screen, world y of 200 and a drag point y of 30 give 960 - 200 - 30 = 730.
        float touchY = Constants.screen_height/2 - worldY - mDragPointY;
        return touchY;
    }

    public String getForegroundImageName() {
        return mForegroundImageName;
    }

    public void setForegroundImageName(String name) {
        mForegroundImageName = name;
    }

    public void resetOriIndexToIndex() {
        mOriginRowIndex = mRowIndex;
        mOriginColIndex = mColIndex;
    }

    public void setVisibilityForBatchBackground(boolean set) {
        mVisibilityForBatchBackground = set;
    }

    public boolean isVisibilityForBatchBackground() {
        return mVisibilityForBatchBackground;
    }

    public void setAllRectToRenderTarget(boolean set) {
        if (set) {
            setDrawNewFlagAndTextToRenderTarget(true);
        } else {
            setDrawNewFlagAndTextToRenderTarget(false);
            // Empty cells get no name or flags back. For other cells mAppNameRect must be
            // non-null, because it is configured even when SHOW_APP_NAME keeps it detached.
            if (!isEmptyCell()) {
                if (Constants.SHOW_APP_NAME) {
                    addChild(mAppNameRect);
                }
                // Clearing the viewport and render target and using queue 1 moves these rects from
                // the offscreen target back to direct drawing, so they need to be laid out again.
                mAppNameRect.setViewPort(null);
                mAppNameRect.setRenderQueue(1);
                mAppNameRect.setRenderTarget(null);
                layoutAppNameRect();
                if (mFlagNewRect != null) {
                    if (Constants.SHOW_MESSAGE_FLAG) {
                        addChild(mFlagNewRect);
                    }
                    mFlagNewRect.setViewPort(null);
                    mFlagNewRect.setRenderQueue(1);
                    mFlagNewRect.setRenderTarget(null);
                    layoutNewFlagRect();
                }
                if (mFlagMessageRect != null) {
                    if (Constants.SHOW_MESSAGE_FLAG) {
                        addChild(mFlagMessageRect);
                    }
                    mFlagMessageRect.setViewPort(null);
                    mFlagMessageRect.setRenderQueue(1);
                    mFlagMessageRect.setRenderTarget(null);
                    layoutMessageFlagRect();
                }
            }
        }
        setNeedDisplay();
    }

    public boolean isCellContentInited() {
        return mIsCellContentInited;
    }

    public void updateForegroundOverlapRectTextureEaster() {
        if (!mIsThemeAnimCell && mItemInfo != null) {
            String packageName = mItemInfo.packageName;
            if (packageName != null
                    && (CalendarView.PACKAGE_NAME.equals(packageName) || WeatherView.PACKAGE_NAME.equals(packageName))
                    && mForegroundOverlapRect != null) {
                // Only calendar and weather cells get here, and for them mActiveIconView is
                // dereferenced without a null check.
                Bitmap bmap = mActiveIconView.createComposedBitmap();
                String imageName = mActiveIconView.getComposeTextureName();
                TextureManager tm = World.getInstance().getTextureManager();
                // The old texture is deleted under the same name before the new one is registered,
                // so the replaced composed bitmap is freed.
                tm.deleteTexture(imageName);
                Texture t = new Texture(bmap);
                t.setIsUseMipmap(true);
                tm.setTexture(imageName, t);
                t.setCanRecycle(true);
                setNeedDisplay();
            }
        }
    }

    protected void drawSpecialsForCell(boolean renderBackgroundToRenderTarget) {}

    public static boolean sIsInstanceFromCell(Object sn) {
        // True for either type, so callers can test with a single check.
        return sn instanceof Cell || sn instanceof FolderCell;
    }

    protected void setDownloadStaticRectProperty(boolean resetLayer) {
        if (mDownloadView != null) {
            if (mRenderBackgroundToRenderTarget) {
                RenderState rs = mDownloadView.getStaticRect().getRenderState();
                rs.setIsClear(false);
                rs.setIsEnableBlend(true);
                rs.setIsPolygonOffset(true);
                rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
                if (mRenderTarget != null) {
                    ViewPort vp;
                    // In batch drawing the viewport is picked by the origin row and column, which
                    // resetOriIndexToIndex copies from the current indices. Otherwise the current
                    // indices are used.
                    if (mIsDrawBatch) {
                        vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                    } else {
                        vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                    }
                    mDownloadView.getStaticRect().setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                }
                // Queue 0 when drawing into the render target, queue 1 when drawing directly. This
                // matches the rects in setAllRectToRenderTarget.
                mDownloadView.getStaticRect().setRenderQueue(0);
                mDownloadView.getStaticRect().setRenderTarget(mRenderTarget);
            } else {
                mDownloadView.getStaticRect().setRenderQueue(1);
                mDownloadView.getStaticRect().getRenderState().setIsPolygonOffset(true);
                mDownloadView.getStaticRect().getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
                mDownloadView.getStaticRect().getRenderState().setIsEnableBlend(true);
                mDownloadView.getStaticRect().getRenderState().setIsEnableDepthTest(true);
                mDownloadView.getStaticRect().setRenderTarget(null);
                mDownloadView.getStaticRect().setViewPort(null);
            }
            mDownloadView.getStaticRect().getRenderState().setBlendMode(2);
        }
    }

    public void setDownloadState(DownloadView.DownloadState state) {
        if (mItemInfo != null && mItemInfo.isNeedDowload && mDownloadView != null) {
            LOG.e("DEBUG", "setDownloadState, pkg:" + mItemInfo.packageName + ", state:" + state);
            mDownloadView.setDownloadState(state);
            // After COMPLETE the view is torn down and set to null, so later calls skip this
            // branch but still record the state.
            if (DownloadView.DownloadState.COMPLETE == state) {
                mDownloadView.setVisibility(false);
                mDownloadView.removeFromParent();
                mDownloadView.clear(true);
                mDownloadView = null;
            }
            setNeedDisplay();
        }
        // The state is stored and the GL view refreshed even when the guard above fails.
        mDownloadState = state;
        World.getInstance().updateGLView();
    }

    public void pendingDownloadCycleAnim() {
        // Only NEED_DOWNLOAD and INSTALLING can move to PENDING. restoreFromPending returns only
        // to one of those two states.
        if (mItemInfo != null && mItemInfo.isNeedDowload && mDownloadView != null && mDownloadView.isVisible()
                && (DownloadView.DownloadState.NEED_DOWNLOAD == mDownloadState
                || DownloadView.DownloadState.INSTALLING == mDownloadState)) {
            setDownloadState(DownloadView.DownloadState.PENDING);
        }
    }

    public void restoreFromPending() {
        if (mItemInfo != null && mItemInfo.isNeedDowload && mDownloadView != null && mDownloadView.isVisible()
                && DownloadView.DownloadState.PENDING == mDownloadState
                && (DownloadView.DownloadState.NEED_DOWNLOAD == mDownloadView.getPrevDownloadState()
                || DownloadView.DownloadState.INSTALLING == mDownloadView.getPrevDownloadState())) {
            // The earlier state is taken from the view, so this needs mDownloadView to still
            // exist.
            setDownloadState(mDownloadView.getPrevDownloadState());
        }
    }

    private void setIconScale(float factor, boolean reset) {
        // Reset sets both rects to half of the single-page icon sizes, whatever mode is current.
        if (reset) {
            LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
            if (mForegroundRect != null) {
                mForegroundRect.setScale(prop.icon_size_with_shadow / 2.0f, prop.icon_size_with_shadow / 2.0f, 1.0f);
                mForegroundRect.updateGeometricState();
            }
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.setScale(prop.icon_size_origin / 2.0f, prop.icon_size_origin / 2.0f, 1.0f);
                mForegroundOverlapRect.updateGeometricState();
            }
        } else {
            if (mForegroundRect != null) {
                Vector3f scale = mForegroundRect.getScale();
                // Scaling multiplies the current value, so calls compound: 1.1 applied twice gives
                // 1.21. Depth scale stays at 1.
                mForegroundRect.setScale(scale.x * factor, scale.y * factor, 1.0f);
                mForegroundRect.updateGeometricState();
            }
            if (mForegroundOverlapRect != null) {
                Vector3f scale = mForegroundOverlapRect.getScale();
                mForegroundOverlapRect.setScale(scale.x * factor, scale.y * factor, 1.0f);
                mForegroundOverlapRect.updateGeometricState();
            }
        }
        updateGeometricState();
        setNeedDisplay();
    }

    public final class SaveData {
        public Vector3f oldLocation;
    }
}
