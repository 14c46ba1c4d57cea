package com.mitara.launcher.view;

import android.graphics.Bitmap;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TextureBlendModularColorMaterial;

public class Cell extends BaseNode {
    protected LayoutProperty mLayoutProp;
    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected boolean mRenderBackgroundToRenderTarget = true;
    protected boolean mForegroundImgToOnlyShadow = false;

    protected RectNode mDisplayOutterShadowRect;
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mDisplayRect;

    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mFlagMessageRect;
    protected RectNode mFlagNewRect;
    protected RectNode mBackgroundRect;

    protected RectNode mGaussianIconRect;

    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;

    protected TextView mAppNameRect;
    protected RenderTarget mRenderTarget;
    protected ItemInfo mItemInfo;
    protected DownloadView mDownloadView;
    protected String mForegroundImageName;
    protected int mLayerStatus = 0;

    protected boolean mIsDrawWithPostEffect = false;
    private float[] mMagnifyUV;
    private Vector3f mMagnifyPos;

    private boolean mIsShowMagnifyGlass = false;

    protected String mBackgroundImageName;
    protected String mMultiGaussianName;

    protected boolean mIsDrawBatch = false;
    protected int mForegroundRectBlendMode = 2;
    protected int mOriginRowIndex;
    protected int mOriginColIndex;
    protected boolean mIsThemeAnimCell = false;

    protected ActiveIconView mActiveIconView;

    protected float[] mBackUV;
    protected float[] mBackPointPos;
    protected Vector3f mBackPos;
    protected Vector3f mBackSize;

    /**
     * Does nothing when there is no overlap rect, which only calendar and weather cells get.
     */
    protected void setForegroundOverlapProperty(boolean change2Full) {
        if (mForegroundOverlapRect != null) {
            if (mRenderBackgroundToRenderTarget) {
                RenderState rs = mForegroundOverlapRect.getRenderState();
                rs.setIsClear(false);
                rs.setIsEnableBlend(true);

                // A negative polygon offset pulls the overlay's depth toward the viewer, so it is
                // not hidden by the coplanar icon behind it.
                rs.setIsPolygonOffset(true);
                rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);

                if (null != mRenderTarget) {
                    ViewPort vp ;
                    // In batch drawing the viewport is looked up by the cell's original row and
                    // column, so a moved cell keeps drawing into the render-target slot it was
                    // first given.
                    if (true == mIsDrawBatch) {
                        vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                    } else {
                        vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                    }

                    mForegroundOverlapRect.setViewPort(vp.x(), vp.y(),
                            vp.w(), vp.h());
                }
                mForegroundOverlapRect.setRenderQueue(0);
                mForegroundOverlapRect.setRenderTarget(mRenderTarget);
            } else {
                mForegroundOverlapRect.setRenderQueue(1);

                mForegroundOverlapRect.getRenderState().setIsPolygonOffset(true);
                mForegroundOverlapRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
                mForegroundOverlapRect.getRenderState().setIsEnableBlend(true);
                mForegroundOverlapRect.getRenderState().setIsEnableDepthTest(true);

                mForegroundOverlapRect.setRenderTarget(null);
                mForegroundOverlapRect.setViewPort(null);
            }

            // Blend mode and mipmapping apply in both branches, so they are set after the if/else.
            mForegroundOverlapRect.getRenderState().setBlendMode(mForegroundRectBlendMode);
            Material m = mForegroundOverlapRect.getMaterial();
            m.setIsUseMipmap(0, true);
            m.setTextureState(0, new Texture.State(5, 1, 1, 1));
        }
    }

    /**
     * Only acts when a foreground rect exists and the active icon view draws into the render
     * target. It then gets the same viewport and queue 0 as the foreground rect.
     */
    protected void setActiveIconViewProperty(ActiveIconView aiv) {
        if (mForegroundRect != null) {
            if (aiv.isDrawToRenderTarget()) {
                ViewPort vp ;
                if (true == mIsDrawBatch) {
                    vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                } else {
                    vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                }
                aiv.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());

                aiv.setRenderQueue(0, true);
                aiv.setRenderTarget(mRenderTarget);
            }
        }
    }

    protected void setForegroundProperty(boolean change2Full) {
        if (mRenderBackgroundToRenderTarget) {
            RenderState rs = mForegroundRect.getRenderState();
            rs.setIsClear(false);
            rs.setIsEnableBlend(true);

            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            rs.setIsUseVBO(true);

            // When the foreground only carries a shadow, the image name it already has is kept
            // instead of the icon texture.
            if (!mForegroundImgToOnlyShadow) {
                mForegroundRect.setImageName(mForegroundImageName);
            }

            if (null != mRenderTarget) {
                ViewPort vp ;
                if (true == mIsDrawBatch) {
                    vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                } else {
                    vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                }
                mForegroundRect.setViewPort(vp.x(), vp.y(),
                        vp.w(), vp.h());
            }
            mForegroundRect.setRenderQueue(0);
            mForegroundRect.setRenderTarget(mRenderTarget);
        } else {
            if (!mForegroundImgToOnlyShadow) {
                mForegroundRect.setImageName(mForegroundImageName);
            }
            mForegroundRect.setRenderQueue(1);

            mForegroundRect.getRenderState().setIsPolygonOffset(true);
            mForegroundRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mForegroundRect.getRenderState().setIsEnableBlend(true);
            mForegroundRect.getRenderState().setIsEnableDepthTest(true);


            mForegroundRect.setRenderTarget(null);
            mForegroundRect.setViewPort(null);
        }

        // Blend mode and the texture state of unit 0 are applied whichever branch ran above.
        mForegroundRect.getRenderState().setBlendMode(mForegroundRectBlendMode);
        Material m = mForegroundRect.getMaterial();
        m.setIsUseMipmap(0, true);
        m.setTextureState(0, new Texture.State(4, 1, 1, 1));
    }

    public RectNode getDisplayOuterShadow() {
        return mDisplayOutterShadowRect;
    }

    public RectNode getDisplayInnerShadow() {
        return mDisplayInnerShadowRect;
    }

    public RectNode getDisplayRect() {
        return mDisplayRect;
    }

    /**
     * Rebuilds the composed texture for calendar and weather cells only. Theme animation cells,
     * cells without an item or package name, and cells without an overlap rect return unchanged.
     */
    public void updateForegroundOverlapRectTexture() {
        if (mIsThemeAnimCell) {
            return;
        }

        if (null == mItemInfo) {
            return;
        }

        String packageName = mItemInfo.packageName;
        if (null == packageName) {
            return;
        }

        if (!(CalendarView.PACKAGE_NAME.equals(packageName)
                || WeatherView.PACKAGE_NAME.equals(packageName))) {
            return;
        }

        if (null == mForegroundOverlapRect) {
            return;
        }

        Bitmap bmap = mActiveIconView.createComposedBitmap();

        String imageName = mActiveIconView.getComposeTextureName();

        TextureManager tm = World.getInstance().getTextureManager();
        // The old texture under this name is deleted before the new one is stored under the same
        // name.
        tm.deleteTexture(imageName);
        Texture t = new Texture(bmap);
        t.setIsUseMipmap(true);
        tm.setTexture(imageName, t);
        t.setCanRecycle(true);
        setNeedDisplay();
    }

    public void deleteTextureForCell() {
        // delete foreground texture
        if (mForegroundImageName != null ) {
            World.getInstance().getTextureManager().deleteTexture(mForegroundImageName);
        }

        // delete the active icon's composed texture and its own textures
        if (null != mActiveIconView) {
            String activeTextureName = mActiveIconView.getComposeTextureName();
            World.getInstance().getTextureManager().deleteTexture(activeTextureName);
            mActiveIconView.deleteTextureForCell();
        }
    }

    /**
     * Only calendar and weather items get an overlap rect. adjustIconForMode still runs for every
     * item that has a package name.
     */
    private void createForegroundOverlapRect() {
        if ((mItemInfo != null) && (mItemInfo.packageName != null)) {
            String packageName = mItemInfo.packageName;
            if (CalendarView.PACKAGE_NAME.equals(packageName)
                    || WeatherView.PACKAGE_NAME.equals(packageName)) {
                if (null == mActiveIconView) {
                    createActiveIconView();
                }
                // A null composed bitmap leaves the previous overlap rect, if any, in place.
                Bitmap bmap = mActiveIconView.createComposedBitmap();
                if (null != bmap) {
                    final float size = mLayoutProp.icon_size_origin;
                    String imageName = mActiveIconView.getComposeTextureName();
                    // An older overlap rect is detached before it is replaced, so it does not stay
                    // in the scene.
                    if (null != mForegroundOverlapRect) {
                        mForegroundOverlapRect.removeFromParent();
                    }
                    mForegroundOverlapRect = RectNode.createSimpleTextureRect(getName() + "_fore", size, size, 0,
                                                                            true);
                    TextureBlendModularColorMaterial m = (TextureBlendModularColorMaterial)
                            MaterialDef.createMaterial("TextureBlendModularColorMaterial");
                    m.setBlendColor(Constants.sIconBlendColor, Constants.sIconBlendColor, Constants.sIconBlendColor, 1.0f);
                    mForegroundOverlapRect.setMaterial(m);
                    mForegroundOverlapRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    // Theme animation cells do not upload the composed bitmap, but the overlap
                    // rect still refers to the texture name.
                    if (false == mIsThemeAnimCell) {
                        TextureManager tm = World.getInstance().getTextureManager();
                        tm.deleteTexture(imageName);
                        Texture t = new Texture(bmap);
                        t.setIsUseMipmap(true);
                        tm.setTexture(imageName, t);
                        t.setCanRecycle(true);
                    }
                    mForegroundOverlapRect.setImageName(imageName);

                    float y = getIconDeltay();

                    mForegroundOverlapRect.setTranslate(0.0f, y, 0.0f);
                    mForegroundOverlapRect.updateGeometricState();

                    // Properties are applied after the translate, so the render-target viewport
                    // setup sees the final geometry.
                    setForegroundOverlapProperty(true);
                    LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
                    mForegroundOverlapRect.setLayer(cellLayer.CELL_FOREGROUND_OVERLAY_LAYER);
                }
            }
            adjustIconForMode(Constants.sPageMode);
        }
    }

    /**
     * A null timeline adds nothing. Hiding fades all four color components from 1 to 0, and
     * showing fades them from 0 to 1.
     */
    public void getGaussianIconAnim(AnimationTimeLine timeline, float duration, float startTime, boolean show) {
        if (timeline != null) {
            SceneNodeTweenAnimation alphaAnim = new SceneNodeTweenAnimation(mGaussianIconRect);
            alphaAnim.setDuration(duration);
            alphaAnim.setEasingInOutType(14);

            Vector4f from, to;
            if (show) {
                from = new Vector4f(0, 0, 0, 0);
                to = new Vector4f(1, 1, 1, 1);
            } else {
                from = new Vector4f(1, 1, 1, 1);
                to = new Vector4f(0, 0, 0, 0);
            }
            // animate the rect color (type 3) from transparent to opaque or back
            alphaAnim.setFromTo(3, from.x, from.y, from.z, from.w,
                    to.x, to.y, to.z, to.w);
            timeline.setAnimation(startTime, alphaAnim);
        }
    }

    public RectNode getGaussianIconRect() {
        return mGaussianIconRect;
    }

    public void showGaussianIconRect(boolean show) {
        if (show) {
            // Every call with true builds a new rect the size of the whole cell.
            mGaussianIconRect = RectNode.createSimpleTextureRect(getName() + "_fore", mLayoutProp.cell_width,
                    mLayoutProp.cell_height, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mGaussianIconRect.setMaterial(m);
            // It starts fully transparent and becomes visible only through getGaussianIconAnim.
            mGaussianIconRect.setColor(0, 0, 0, 0);

            mGaussianIconRect.setImageName("t_blur_icon");

            final int queue = 1;
            mGaussianIconRect.setRenderQueue(queue);

            mGaussianIconRect.getRenderState().setIsPolygonOffset(true);
            mGaussianIconRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mGaussianIconRect.getRenderState().setIsEnableBlend(true);
            mGaussianIconRect.getRenderState().setIsEnableDepthTest(true);


            mGaussianIconRect.setRenderTarget(null);
            mGaussianIconRect.setViewPort(null);
            mGaussianIconRect.getRenderState().setBlendMode(2);

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mGaussianIconRect.setLayer(cellLayer.CELL_BG_OVERLAY_LAYER);
            addChild(mGaussianIconRect);
        } else if (mGaussianIconRect != null) {
            mGaussianIconRect.removeFromParent();
            mGaussianIconRect.clear(true);
            mGaussianIconRect = null;
            World.getInstance().getTextureManager().deleteTexture("t_blur_icon");
        }
    }

    /**
     * If there is no item or the icon fails to load, neither the foreground rect nor the overlap
     * rect is created. The foreground image name is still set whenever an item exists.
     */
    protected void createForegroundRect() {
        Texture t = null;
        if (mItemInfo != null) {
            mForegroundImageName = mItemInfo.generateIconTextureName();

            t = Utils.loadIconToTexture(mItemInfo, mForegroundImageName, false);
        }

        if (t != null) {
            mForegroundRect = RectNode.createSimpleTextureRect(getName() + "_fore", mLayoutProp.icon_size_with_shadow,
                    mLayoutProp.icon_size_with_shadow, 0, true);
            TextureBlendModularColorMaterial m = (TextureBlendModularColorMaterial)
                    MaterialDef.createMaterial("TextureBlendModularColorMaterial");
            m.setBlendColor(Constants.sIconBlendColor, Constants.sIconBlendColor, Constants.sIconBlendColor, 1.0f);
            mForegroundRect.setMaterial(m);
            mForegroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            // Foreground properties are set before the overlap rect is created, and the overlap
            // rect takes its viewport from the same render target.
            setForegroundProperty(true);
            createForegroundOverlapRect();

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mForegroundRect.setLayer(cellLayer.CELL_FOREGROUND_LAYER);
        }
    }

    /**
     * The background rect keeps polygon offset on, while every other rect turns it off, so the
     * background stays behind them in depth.
     */
    public void setAllDisplayRectEnableDepthTest(boolean b) {
        if (mDisplayRect != null) {
            mDisplayRect.getRenderState().setIsEnableDepthTest(b);
            mDisplayRect.getRenderState().setDepthTestFunc(2);
            mDisplayRect.getRenderState().setIsPolygonOffset(false);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.getRenderState().setIsEnableDepthTest(b);
            mBackgroundRect.getRenderState().setIsPolygonOffset(true);
        }
        if (mForegroundRect != null) {
            mForegroundRect.getRenderState().setIsEnableDepthTest(b);
            mForegroundRect.getRenderState().setIsPolygonOffset(false);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.getRenderState().setIsEnableDepthTest(b);
            mForegroundOverlapRect.getRenderState().setIsPolygonOffset(false);
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().getRenderState().setIsEnableDepthTest(b);
            mDownloadView.getStaticRect().getRenderState().setIsPolygonOffset(false);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().getRenderState().setIsEnableDepthTest(b);
            mAppNameRect.getRenderState().setIsPolygonOffset(false);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.getRenderState().setIsEnableDepthTest(b);
            mFlagMessageRect.getRenderState().setIsPolygonOffset(false);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.getRenderState().setIsEnableDepthTest(b);
            mFlagNewRect.getRenderState().setIsPolygonOffset(false);
        }
    }

    /**
     * Turning the post effect on clears mRenderBackgroundToRenderTarget, and turning it off leaves
     * it false. The render queue is left alone; only the post layer changes.
     */
    public void setDrawWithPostEffectWithoutChangeQueue(boolean b, int pickIndex) {
        Constants.mode(Constants.sPageMode);
        if (mItemInfo == null) {
            return;
        }

        mIsDrawWithPostEffect = b;
        if (mIsDrawWithPostEffect && SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)) {
            layoutMagnifyGlassRect();
        }

        if (b) {
            mRenderBackgroundToRenderTarget = false;
        }

        if (mBackgroundRect != null) {
            if (b) {
                showBackgroundAnimRect(true);
                mBackgroundRect.setIsEnableBlend(true);
            } else {
                showBackgroundAnimRect(false);
            }
        }
        setPostLayer(pickIndex);

        setNeedDisplay();
        World.getInstance().updateGLView();
    }

    /**
     * Applies only to the search app's cell. The magnifier position and UV buffers exist only
     * while the glass is shown.
     */
    public void setShowMagnifyGlass(boolean b) {
        if (mItemInfo == null) {
            return;
        }

        if (!SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)) {
            return;
        }

        mIsShowMagnifyGlass = b;
        if (mIsShowMagnifyGlass) {
            layoutMagnifyGlassRect();
            mMagnifyPos = new Vector3f();
            mMagnifyUV = new float[8];

            mRenderBackgroundToRenderTarget = false;
        } else {
            mMagnifyPos = null;
            mMagnifyUV = null;
        }

        setPostEffectQueue(b);

        setNeedDisplay();
        World.getInstance().updateGLView();
    }

    public void setDrawWithPostEffect(boolean b) {
        setDrawWithPostEffect(b, 0);
    }
    /**
     * A null item makes this a no-op. Turning the effect on allocates the scratch buffers for the
     * back and magnifier, and turning it off drops them.
     */
    public void setDrawWithPostEffect(boolean b, int postLayer) {
        if (mItemInfo == null) {
            return;
        }

        mIsDrawWithPostEffect = b;
        if (mIsDrawWithPostEffect && SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)) {
            layoutMagnifyGlassRect();
            mMagnifyPos = new Vector3f();
            mMagnifyUV = new float[8];
        }

        if (b) {
            mRenderBackgroundToRenderTarget = false;
            mBackUV = new float[8];
            mBackPointPos = new float[6];

            mBackPos = new Vector3f();
            mBackSize = new Vector3f();
        } else {
            mMagnifyPos = null;
            mBackUV = null;
            mBackPointPos = null;

            mMagnifyUV = null;

            mBackPos = null;
            mBackSize = null;
        }

        if (mBackgroundRect != null) {
            if (b) {
                showBackgroundAnimRect(true);
                mBackgroundRect.setIsEnableBlend(true);
                // Dock items hide the alpha rect and collapse the gaussian rect to zero scale
                // instead of showing them.
                if (null != mItemInfo && mItemInfo.isDockItem()) {
                    mBackgroundAlphaRect.setVisibility(false);
                    mBackgroundGaussianRect.setScale(0, 0, 1);
                }
            } else {
                showBackgroundAnimRect(false);
            }
        }
        setPostEffectQueue(b, postLayer);

        setNeedDisplay();
        World.getInstance().updateGLView();
    }

    /**
     * Only works while the parent is a Page. The cell index comes from the current row and column.
     */
    public void setUseBackgroundUVGaussian(boolean use) {
        if (getParent() != null && getParent() instanceof Page) {
            setUseBackgroundUVGaussian(use, ((Page)getParent()).pageIndex, Page.getCellIndex(mRowIndex, mColIndex));
        }
    }
    public void setUseBackgroundUVGaussian(boolean use, int pageIndex, int cellIndex) {
        if (use) {
            // Uses a two-texture material: unit 0 is the cell's own background and unit 1 is the
            // shared "t_blur_background".
            mBackgroundRect.getRenderState().setIsUseVBO(false);
            Material m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            mBackgroundRect.setMaterial(m);
            mBackgroundRect.setTextureName(0, mBackgroundImageName);
            mBackgroundRect.setTextureName(1, "t_blur_background");
            mBackgroundRect.setIsEnableBlend(false);

            // For example, page 2 and cell 5 give "multigaussian_2-5long.press.blur".
            mMultiGaussianName = "multigaussian_" + pageIndex +"-" + cellIndex + "long.press.blur";
        } else {
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundRect.setMaterial(m);
            mBackgroundRect.setImageName(mBackgroundImageName);

            // Clears unit 1 and restores the shared cell mesh, so the background can go back to
            // using VBOs and the normal properties.
            mBackgroundRect.setTextureName(1, null);
            mBackgroundRect.updateMesh(MainView.getInstance().getCellBackMesh());
            mBackgroundRect.getRenderState().setIsUseVBO(true);
            setBackgroundProperty(true);
            mMultiGaussianName = null;
        }
    }

    /**
     * Defaults to post layer 0.
     */
    public void setPostEffectQueue(boolean b) {
        setPostEffectQueue(b, 0);
    }
}
