package com.mitara.launcher.view;
import android.graphics.Bitmap;
import android.graphics.Paint;
import com.mitara.launcher.DebugInfoManager;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Animation;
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
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.TempVars;

/**
 * One grid slot in a launcher page or dock, holding the icon layers, name, flags and covers as
 * child nodes. Which layers exist is gated by the bits in mRenderFlags, read through the isShow*
 * methods below.
 */
public class Cell  extends BaseNode {
    private static final LOG log = LOG.getInstance(Cell.class);

    /**
     * Both indexes stay -1 until the cell is placed in a grid.
     */
    protected int mRowIndex = -1;
    protected int mColIndex = -1;

    // bit flags: 1 background, 2 foreground, 4 foreground shadow, 8 inner shadow
    protected int mRenderFlags = 15;
    /**
     * Selects which LayerManager.CellLayer supplies the draw layers for the name and the
     * long-press name.
     */
    protected int mLayerStatus = 0;
    protected LayoutProperty mLayoutProp;
    protected float mZ;
    protected ItemInfo mItemInfo;
    protected boolean mUseCellRenderTarget;
    protected RenderTarget mRenderTarget;
    protected boolean mIsDrawBatch = false;// draw optimizer
    protected int mOriginColIndex;
    protected int mOriginRowIndex;
    protected Paint mAppNamePaint;

    /**
     * Returns the node size divided by the parent's scale. For example, a size of 100 under a
     * parent scaled 0.5 gives 200. A parent that is neither a DockView nor a Page is replaced by
     * page 0, so that page must exist.
     */
    public Vector2f calculateCellSize() {
        Vector2f size = new Vector2f();
        Vector3f cellSize = new Vector3f();
        getSize(cellSize);
        SceneNode parent = getParent();
        if (!(parent instanceof DockView)) {
            if (parent instanceof Page) {
            }else{
                // fall back to the first page when the parent is neither a dock nor a page
                parent = MainView.getInstance().getPageView().getPageByIndex(0);
            }
        }
        Vector3f cellScale = parent.getScale().clone();
        size.x = cellSize.x / cellScale.x;
        size.y = cellSize.y / cellScale.y;
        return size;
    }

    /**
     * Builds the long-press title only once; later calls do nothing until hideLongPressAppName has
     * finished and nulled the rect. It needs mItemInfo.
     */
    public void showLongPressAppName() {
        if (mLongPressTextRect == null && mItemInfo != null) {
            String appName = mItemInfo.title;
            // the texture is keyed by title and item id
            TextureManager tm = World.getInstance().getTextureManager();
            // Any texture cached under this key is dropped first, so the lookup below normally
            // rebuilds it from the current title. The else branch only runs if the manager still
            // returns one.
            tm.deleteTexture(appName + mItemInfo.id);

            Texture texture = World.getInstance().getTextureManager().getTexture(appName+mItemInfo.id);
            int width = 0;
            int height = 0;
            if (texture == null) {
                Bitmap bt = Utils.getFloatTitleBitmap(MainView.getInstance().getContext(), appName);
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "bt .width =" + bt.getWidth());
                }
                texture = new Texture(bt);
                tm.setTexture(appName+mItemInfo.id, texture);
                texture.setCanRecycle(true);
                width = bt.getWidth();
                height = bt.getHeight();
            } else {
                width = (int) texture.getWidth();
                height = (int) texture.getHeight();
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "texutre not null");
                }
            }
            mLongPressTextRect = RectNode.createSimpleTextureRectWithoutMaterial(
                    "App_long_press_text_rect", width, height, 0, true);

            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mLongPressTextRect.setMaterial(m);
            RenderState rs = mLongPressTextRect.getRenderState();
            mLongPressTextRect.setColor(1f, 1f, 1f, 1f);
            // A negative polygon offset pulls the text toward the camera, so it wins the depth
            // test against layers at the same depth.
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableBlend(true);
            rs.setIsEnableDepthTest(true);
            mLongPressTextRect.setImageName(appName+mItemInfo.id);
            mLongPressTextRect.setRenderQueue(1);
            LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            // Vertical offset as a fraction of the single-page cell height. With cell_height 200
            // and the default 0.5, the text sits 100 above centre. Modes 3, 2 and 5 raise it to
            // 0.75 or 0.65.
            float para = 0.5f;
            if (Constants.sPageMode == 3) {
                para = 0.75f;
            }else if (Constants.sPageMode == 2
                    || Constants.sPageMode == 5) {
                para = 0.65f;
            }
            float cellHeight = lp.cell_height;
            mLongPressTextRect.setTranslate(0, cellHeight * para, 0);
            mLongPressTextRect.updateGeometricState();
            addChild(mLongPressTextRect);

            LayoutProperty p_single = Constants
                    .mode(Constants.SINGLE_PAGE_MODE);
            LayoutProperty p_multi  = Constants
                    .mode(Constants.MULTI_PAGE_MODE);
            float widths = p_single.cell_width;
            float widthm = p_multi.cell_width;
            float heights = p_single.cell_height;
            float heightm = p_multi.cell_height;

            // Enlarges the text by the single/multi cell ratio so it keeps its size on shrunken
            // pages. For example, widths of 240 and 120 give 2. Single-page mode uses 1. With
            // launcher status 32, the float page's target scale is divided out as well.
            float xscale = widths / widthm;
            float yscale = heights / heightm;
            Vector3f textScale = mLongPressTextRect.getScale();
            if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                xscale = 1.0f;
                yscale = 1.0f;
            }
            else if(StatusManager.getInstance().getLauncherStatus(32)){
                xscale /= MainView.getInstance().getFloatPageNode().getTargetScale().x;
                yscale /= MainView.getInstance().getFloatPageNode().getTargetScale().y;
            }

            mLongPressTextRect.setScale(textScale.x * xscale, textScale.y * yscale, 1.0f);
            // The rect is left fully transparent. The hide fade later starts from whatever alpha
            // it has reached.
            mLongPressTextRect.setColor(1, 1, 1, 0);
            updateGeometricState();
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mLongPressTextRect.setLayer(cellLayer.CELL_LONG_PRESS_APP_NAME_LAYER);
        }
    } // end showLongPressAppName

    /**
     * Does nothing until createAppNameRect has built mAppNameRect. Adding only when it is not
     * already a child avoids attaching it twice. Icon and flag positions are recomputed after
     * every toggle.
     */
    public void enableShowAppName(boolean en) {
        if (mAppNameRect != null) {
            if (en) {
                if (mAppNameRect.getParent() != this) {
                    addChild(mAppNameRect);
                    layoutAppNameRect();
                }
                setShowAppName(true);
            }else{
                setShowAppName(false);
                mAppNameRect.removeFromParent();
            }

            adjustIconForMode(Constants.sPageMode);

            layoutMessageFlagRect();
            layoutNewFlagRect();

            updateGeometricState();
        }
    } // end enableShowAppName

    /**
     * Debug only. It shows the last digit of the cell's linear index. For example, row 2, col 3
     * with 4 columns gives 11, which maps to "calendar/1.png".
     */
    private void updateTestIndexNode() {
        if (DebugInfoManager.isPageCellIndexDebugEnable) {
            LayoutProperty lp = Constants.mode(Constants.sPageMode);
            if (mIndexNode == null) {
                mIndexNode = RectNode.createSimpleTextureRect(getName()+"_Index", 64, 64,
                                                              mZ, true);
            }
            int index = (mRowIndex * lp.page_cell_col_num + mColIndex);
            index = index % 10;
            String imageName = "calendar/" + index + ".png";
            mIndexNode.setImageName(imageName);
            mIndexNode.setRenderQueue(1);
            mIndexNode.setIsEnableBlend(true);
            mIndexNode.getRenderState().setIsPolygonOffset(true);
            mIndexNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);

            // With a render target, the digit is drawn into this cell's viewport of that target
            // instead of as a child. When batching, the viewport is picked by the origin indexes.
            if (mRenderTarget != null) {
                ViewPort vp;
                if (mIsDrawBatch) {//draw optimizer
                    vp= mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                } else {
                    vp= mRenderTarget.getViewPort(mRowIndex, mColIndex);
                }
                mIndexNode.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                mIndexNode.setRenderQueue(0);
                mIndexNode.setRenderTarget(mRenderTarget);
            } else {
                addChild(mIndexNode);
            }
            mIndexNode.updateGeometricState();
        }
    }

    /**
     * A null or empty title is replaced by a single space. The maximum name length always comes
     * from the single-page layout, whatever mode is current.
     */
    public void createAppNameRect() {
        if (mItemInfo != null) {
            String appName = mItemInfo.title;
            if (appName == null || appName.length() == 0) {
                appName = " ";
            }
            int max_length = (int) Constants.mode(Constants.SINGLE_PAGE_MODE).max_app_name_length;
            // Falls back to the shared TextView.sAppPaint when no per-cell paint is set.
            Paint p = mAppNamePaint;
            if (p == null) {
                p = TextView.sAppPaint;
            }
            mAppNameRect = new TextView(appName + "_mAppNameRect", appName, 0, p, max_length,
                                          (int)mLayoutProp.cell_height/2);
            MaterialDef.createMaterial("TextureModularColorMaterial");
            layoutAppNameRect();
            addChild(mAppNameRect);
            mAppNameRect.updateGeometricState();
            mAppNameRect.getTextView().setRenderQueue(1, true);
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mAppNameRect.getTextView().setLayer(cellLayer.CELL_APP_NAME_LAYER);
        }

        // Runs even when mItemInfo is null and no name rect exists.
        if (Constants.SHOW_APP_NAME) {
            setShowAppName(true);
        }
    } // end createAppNameRect

    public TextView getAppNameRect() {
        return mAppNameRect;
    }

    protected RectNode mBackgroundRect;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mForegroundShadowRect;
    protected TextView mAppNameRect;
    private SceneNode mStencilNode;
    protected ActiveIconView mActiveIconView;

    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mDisplayRect;
    protected DownloadView mDownloadView;
    protected RectNode mGaussianIconRect;
    protected RectNode mBackgroundOverlayCover;

    protected RectNode mIndexNode;
    protected RectNode mDisplayOutterShadowRect;
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mLongPressTextRect;

    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    protected RectNode mCellIntoPageEditModeAnimationCover;

    protected RectNode mDownStateRect;
    protected RectNode mFlagNewRect;
    protected RectNode mFlagMessageRect;

    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;
    protected RectNode mCellSpreadOutAnimationCover;
    protected RectNode mResetBackgroundRect;
    private RectNode mMagnifyGlassRect;

    protected RectNode mBackgroundGaussianRect;
    protected RectNode mBackgroundAlphaRect;

    protected FlagDismissAnimation mFlagNewAnim;

    @Override
    public void clear(boolean resetResource) {
        super.clear(resetResource);

        // The render target is deleted only when this cell owns it. A target the cell does not own
        // is left alone.
        if (mUseCellRenderTarget) {
            if (mRenderTarget!=null) {
                mRenderTarget.delete(resetResource);
            }
        }

        // Every child that exists is cleared with the same resetResource flag; null ones are
        // skipped.
        if (mBackgroundRect != null) {
            mBackgroundRect.clear(resetResource);
        }
        if (mForegroundRect != null) {
            mForegroundRect.clear(resetResource);
        }

        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.clear(resetResource);
        }

        if (mForegroundShadowRect != null) {
            mForegroundShadowRect.clear(resetResource);
        }
        if (mCellIntoPageEditModeCover != null) {
            mCellIntoPageEditModeCover.clear(resetResource);
        }
        if (mIndexNode != null) {
            mIndexNode.clear(resetResource);
        }

        if(mFlagNewRect != null){
            mFlagNewRect.clear(resetResource);
        }

        if(mFlagMessageRect != null){
            mFlagMessageRect.clear(resetResource);
        }

        if (mAppNameRect != null) {
            mAppNameRect.clear(resetResource);
        }
        if (mDisplayRect != null) {
            mDisplayRect.clear(resetResource);
        }
        if (mGaussianIconRect != null) {
            mGaussianIconRect.clear(resetResource);
        }
        if (mBackgroundOverlayCover != null) {
            mBackgroundOverlayCover.clear(resetResource);
        }
        if (mDisplayOutterShadowRect != null) {
            mDisplayOutterShadowRect.clear(resetResource);
        }

        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.clear(resetResource);
        }

        if (mLongPressTextRect != null) {
            mLongPressTextRect.clear(resetResource);
        }
        if (mActiveIconView !=null) {
            mActiveIconView.clear(resetResource);
        }
        if (mMultiSelectedCoverRectForActiveIcon != null) {
            mMultiSelectedCoverRectForActiveIcon.clear(resetResource);
        }
        if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
            mMultiSelectedCoverBackgroundRectForActiveIcon.clear(resetResource);
        }
        if (mCellIntoPageEditModeAnimationCover != null) {
            mCellIntoPageEditModeAnimationCover.clear(resetResource);
        }
        if (mDownStateRect != null) {
            mDownStateRect.clear(resetResource);
        }
        if (mMultiSelectedCoverRect != null) {
            mMultiSelectedCoverRect.clear(resetResource);
        }
        if (mCellSpreadOutAnimationCover != null) {
            mCellSpreadOutAnimationCover.clear(resetResource);
        }
        if (mResetBackgroundRect != null) {
            mResetBackgroundRect.clear(resetResource);
        }
        if(mMagnifyGlassRect != null){
            mMagnifyGlassRect.clear(resetResource);
        }
        if (mStencilNode != null) {
            mStencilNode.clear(resetResource);
        }
        if(mBackgroundGaussianRect != null){
            mBackgroundGaussianRect.clear(resetResource);
        }
        if(mBackgroundAlphaRect != null){
            mBackgroundAlphaRect.clear(resetResource);
        }
        if (mDownloadView != null) {
            mDownloadView.clear(resetResource);
        }
    }

    private SceneNodeTweenAnimation mHideLongPressTextRectAnim;
    /**
     * Fades out the long-press title, then destroys it. With a null timeLine the fade starts at
     * once; otherwise it is scheduled at time 0 on that timeline.
     */
    public void hideLongPressAppName(AnimationTimeLine timeLine, float duration) {
        if (mLongPressTextRect != null) {
            // An unfinished earlier fade is killed so that two animations never drive the same
            // rect.
            if(mHideLongPressTextRectAnim!=null && !mHideLongPressTextRectAnim.isFinished()) {
                mHideLongPressTextRectAnim.kill();
            }
            mHideLongPressTextRectAnim = new SceneNodeTweenAnimation(mLongPressTextRect);
            mHideLongPressTextRectAnim.setDuration(duration);
            mHideLongPressTextRectAnim.setEasingInOutType(14);
            // The fade starts from the current alpha, so hiding during a partial fade-in does not
            // jump.
            TempVars tmpVars = TempVars.get();
            Vector4f color = tmpVars.vect41f;
            mLongPressTextRect.getColor(color);
            float currentAlpha = color.w;
            tmpVars.release();
            // fade the color alpha from its current value to 0
            mHideLongPressTextRectAnim.setFromTo(3, 1, 1, 1, currentAlpha,
                    1,1,1,0);
            mHideLongPressTextRectAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    // Nulling the rect lets the next showLongPressAppName build a fresh one. The
                    // texture is deleted by name text plus item id.
                    mHideLongPressTextRectAnim = null;
                    mLongPressTextRect.removeFromParent();
                    mLongPressTextRect.clear(true);
                    mLongPressTextRect = null;
                    World.getInstance().getTextureManager().deleteTexture(mAppNameRect.getText()+mItemInfo.id);
                    updateGeometricState();
                }
            });
            if (timeLine == null) {
                mHideLongPressTextRectAnim.start();
            } else {
                timeLine.setAnimation(0, mHideLongPressTextRectAnim);
            }
        }
    }

    /**
     * Returns -1 when x is near the left edge, 1 near the right screen edge, and 0 otherwise. The
     * edge band is a quarter of the cell width in single-page mode and 60 otherwise. With a 1080
     * screen and a band of 60, x < 60 gives -1 and x > 1020 gives 1.
     */
    public int whichSide(float x) {
        float max;
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            max = mLayoutProp.cell_width / 4f;
        } else {
            max = 60f;
        }
        return x < max ? -1 : x > Constants.screen_width - max ? 1 : 0;
    }

    public void updateShadow(float deltax, float deltay, float deltaz) {
        if (mDisplayOutterShadowRect != null) {
            Vector3f t = mDisplayOutterShadowRect.getLocation();
            // The whole move is dropped, not clamped, if either x or y would end beyond 20 from
            // the origin. z is never limited.
            float ax = FastMath.abs(t.x + deltax);
            float ay = FastMath.abs(t.y + deltay);
            if (ax > 20 || ay > 20) {
                // ignore moves that would push the shadow too far
                return;
            }
            mDisplayOutterShadowRect.setTranslate(t.x + deltax, t.y + deltay, t.z + deltaz);
            mDisplayOutterShadowRect.updateGeometricState();
        }
    }

    /**
     * After this, updateShadow is a no-op because the rect is null.
     */
    public void hideOuterShadow() {
        if (mDisplayOutterShadowRect != null) {
            mDisplayOutterShadowRect.removeFromParent();
            mDisplayOutterShadowRect.clear(true);
            mDisplayOutterShadowRect = null;
        }
    }

    /**
     * Higher bits: 0x10 outer shadow, 0x20 app name, 0x40 long-press name, 0x80 multi-select
     * cover, 0x100 edit-mode cover, 0x200 edit-mode animation cover, 0x400 multi-select cover for
     * the active icon, 0x800 message flag. The default of 15 leaves all of these off.
     */
    public boolean isShowBackground() {
        return (mRenderFlags & 1) != 0;
    }

    public boolean isShowForeground() {
        return (mRenderFlags & 2) != 0;
    }

    public boolean isShowForegroundShadow() {
        return (mRenderFlags & 4) != 0;
    }

    public boolean isShowInnerShadow() {
        return (mRenderFlags & 8) != 0;
    }

    public boolean isShowOuterShadow() {
        return (mRenderFlags & 0x10) != 0;
    }

    public boolean isShowAppName() {
        return (mRenderFlags & 0x20) != 0;
    }

    public boolean isShowMessageFlag() {
        return (mRenderFlags & 0x800) != 0;
    }

    public boolean isShowLongPressAppName() {
        return (mRenderFlags & 0x40) != 0;
    }

    public boolean isShowMultiSelectCover() {
        return (mRenderFlags & 0x80) != 0;
    }

    public boolean isShowCellIntoPageEditModeCover() {
        return (mRenderFlags & 0x100) != 0;
    }

    protected boolean isShowCellIntoPageEditModeAnimationCover() {
        return (mRenderFlags & 0x200) != 0;
    }

    public boolean isShowMultiSelectCoverForActiveIcon() {
        return (mRenderFlags & 0x400) != 0;
    }

    /**
     * calculate message flag position
     */
    private float getFlagMessageRectX() {
        // Needs mFlagMessageRect to be non-null, which only layoutMessageFlagRect ensures. With
        // offset 80, scale x 1 and width 40, the result is 80 - 1 + 20 = 99.
        float startX = mLayoutProp.flag_message_offset_x;
        startX -= mFlagMessageRect.getScale().x;
        startX += mLayoutProp.flag_message_width / 2.0f;
        return startX;
    }

    private float getFlagMessageRectY() {
        float startY = mLayoutProp.flag_message_offset_y;
        // Moves with the icon, which is shifted by the same offset when names are shown.
        if (Constants.SHOW_APP_NAME) {
            startY += Constants.icon_view_off_set_y;
        }
        return startY;
    }

    protected void createBoundingRect() {
        // The bounds cover the full cell when the background is drawn, else only the
        // icon-with-shadow square, centred on the node origin.
        if (isShowBackground()) {
            float width = mLayoutProp.cell_width;
            float height = mLayoutProp.cell_height;
            setLocalBoundingVolume(-width / 2.0f, -height / 2.0f, width / 2.0f, height / 2.0f);
            updateWorldBoundingVolume();
        } else {
            float width = mLayoutProp.icon_size_with_shadow;
            float height = mLayoutProp.icon_size_with_shadow;
            setLocalBoundingVolume(-width / 2.0f, -height / 2.0f, width / 2.0f, height / 2.0f);
            updateWorldBoundingVolume();
        }
    }

    public void doLayout() {
        //re-layout the flag animation
        layoutNewFlagRect();

        // recalculate the position of flag message
        layoutMessageFlagRect();

        layoutMagnifyGlassRect();
    }

    public void layoutAppNameRect() {
        if (mAppNameRect != null) {
            float nameStartY = mLayoutProp.name_off_set_y;
            mAppNameRect.setTranslate(0, nameStartY, 0);
            mAppNameRect.updateGeometricState();
        }
    }

    public void layoutIcon() {
        // Only non-empty cells are laid out, and mForegroundRect must exist for them.
        if (!isEmptyCell()) {
            mForegroundRect.setTranslate(0, 0, 0);
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.setTranslate(0, 0, 0);
            }
            if(mActiveIconView!=null){
                mActiveIconView.setTranslate(0, 0, 0);
            }
            if (mDownloadView != null) {
                mDownloadView.setTranslate(mLayoutProp.download_offsetx, mLayoutProp.download_offsety, 0);
            }

            // Read after the reset above, so x and z come out as 0.
            Vector3f pos = mForegroundRect.getLocation();
            float y = 0;
            if (Constants.MULTI_PAGE_MODE == Constants.sPageMode) {
                // icons sit a little lower in multi page mode
                y = -15;
            }
            // The icon is offset only when app names are shown. For example, in multi-page mode
            // with an offset of 20, y = 20 - 15 = 5.
            float iconY = Constants.icon_view_off_set_y;
            if (!Constants.SHOW_APP_NAME) {
                iconY = 0;
            }
            mForegroundRect.setTranslate(pos.x, iconY + y, pos.z);
            mForegroundRect.updateWorldTransforms();
            // The overlap, active-icon and download layers follow getIconDeltay instead of the
            // foreground icon's offset.
            float fy = getIconDeltay();
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.setTranslate(pos.x,  fy + y, pos.z);
                mForegroundOverlapRect.updateWorldTransforms();
            }
            if (mActiveIconView != null) {
                mActiveIconView.setTranslate(pos.x , fy + y, pos.z);
                mActiveIconView.updateWorldTransforms();
            }
            if (mDownloadView != null) {
                mDownloadView.setTranslate(mLayoutProp.download_offsetx, mLayoutProp.download_offsety + fy, 0);
                mDownloadView.updateWorldTransforms();
            }
            updateGeometricState();
        }
    }

    /**
     * Always uses the single-page layout. Subtracting half the cell size turns offsets measured
     * from the cell's corner into centre-origin coordinates. For example, an offset_x of 150, a
     * width of 40 and a cell width of 240 give 150 + 20 - 120 = 50. mFlagNewAnim must exist
     * whenever mFlagNewRect does.
     */
    public void layoutNewFlagRect() {
        if(mFlagNewRect != null) {
            LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);

            float y = lp.flag_new_offset_y;
            if(Constants.SHOW_APP_NAME){
                y += Constants.icon_view_off_set_y;
            }

            mFlagNewRect.setTranslate(lp.flag_new_offset_x + lp.flag_new_width/2.0f - lp.cell_width/2.0f,
                    lp.flag_new_height/4.0f + y- lp.cell_height/2.0f,0);
            mFlagNewRect.updateGeometricState();
            mFlagNewAnim.setTranslate(lp.flag_new_offset_x + lp.flag_new_width/2.0f - lp.cell_width/2.0f,
                    lp.flag_new_height/4.0f + y- lp.cell_height/2.0f,0);
            mFlagNewAnim.updateGeometricState();
        }
    }

    public void layoutMessageFlagRect() {
        // Skipped unless the message flag bit (0x800) is set.
        if(mFlagMessageRect != null && isShowMessageFlag()) {
            float x = getFlagMessageRectX();
            float y = getFlagMessageRectY();
            mFlagMessageRect.setTranslate(x, y, 0);
            mFlagMessageRect.updateGeometricState();
        }
    }
}
