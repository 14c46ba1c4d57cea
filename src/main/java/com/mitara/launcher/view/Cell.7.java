package com.mitara.launcher.view;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.GaussianBlurEffectMaterial;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import java.util.ArrayList;

/**
 * Scene node for one grid cell. mRenderBackgroundToRenderTarget picks between two paths: drawing
 * into this cell's viewport of the shared render target at queue 0, or drawing straight to the
 * screen at queue 1 with no target and no viewport.
 */
public class Cell extends BaseNode {
    private static final LOG log = LOG.getInstance(Cell.class);
    protected RenderTarget mRenderTarget;

	protected LayoutProperty mLayoutProp;
	protected RectNode mFlagMessageRect;
	protected RectNode mBackgroundRect;
	protected RectNode mResetBackgroundRect;
	protected RectNode mBackgroundGaussianRect;
	protected RectNode mBackgroundAlphaRect;
	protected RectNode mCellIntoPageEditModeCover;
	protected TextView mAppNameRect;
	protected RectNode mMultiSelectedCoverRect;
	protected RectNode mMultiSelectedCoverBackgroundRect;
	protected RectNode mMultiSelectedCoverRectForActiveIcon;
	protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;
	protected RectNode mForegroundShadowRect;
	protected RectNode mBackgroundOverlayCover;
	/**
	 * Row and column stay -1 until the cell is placed. Viewport lookups that use them before then
	 * go to whatever getViewPort returns for (-1, -1).
	 */
	protected int mRowIndex = -1;
	protected int mColIndex = -1;
	/**
	 * These are used instead of the current row and column when mIsDrawBatch is set, so a batched
	 * cell keeps drawing into its original slot.
	 */
	protected int mOriginRowIndex;
	protected int mOriginColIndex;
	protected String mBackgroundImageName;

	protected boolean mRenderBackgroundToRenderTarget = true;
	protected boolean mIsDrawBatch = false;

	private Vector4f mCurrentColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
	protected int mLayerStatus = 0;

	protected ItemInfo mItemInfo;

	protected String mGaussianRectName;
	protected String mGaussianAlphaName;

	/**
	 * Needs mItemInfo to be set, because the log line dereferences it. The rect joins the scene
	 * only in single page mode; otherwise it is created but hidden.
	 */
	private void createFlagMessageRect() {
		mFlagMessageRect = RectNode.createSimpleTextureRect(getName() + "_flagmessage", 1, 1, 0, true);

		Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
		mFlagMessageRect.setMaterial(m);
		if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode) {
			addChild(mFlagMessageRect);
		} else {
			mFlagMessageRect.setVisibility(false);
		}
		log.error("createFlagMessageRect color: " + mItemInfo.packageName + ", num:" + mItemInfo.messagesNumber);

		// During the unlock animation, the flag starts with the cell's current color so it matches
		// the fade. Otherwise it is opaque white.
		if (MainView.getInstance() != null && MainView.getInstance().getPageView() != null &&
				MainView.getInstance().getPageView().getAnimationController().isUnLockAnimationRunning()) {
			mFlagMessageRect.setColor(mCurrentColor.x, mCurrentColor.y, mCurrentColor.z, mCurrentColor.w);
		} else {
			mFlagMessageRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		mFlagMessageRect.updateGeometricState();

		setFlagMessageProperty();
		// The layer is read from mLayerStatus at creation. Changing mLayerStatus later does not
		// move rects that already exist.
		LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
		mFlagMessageRect.setLayer(cellLayer.FLAG_MESSAGE_RECT_LAYER);
	}

	/**
	 * If mRenderTarget is null on the target path, the viewport is left unchanged and the render
	 * target is set to null.
	 */
	protected void setForegroundShadowProperty(boolean resetLayer) {
		if (mRenderBackgroundToRenderTarget) {
			mForegroundShadowRect.setIsEnableBlend(true);
			if(mRenderTarget != null) {
				ViewPort vp;
				if(mIsDrawBatch) {
					vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
				} else {
					vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
				}
				mForegroundShadowRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
			}

			mForegroundShadowRect.setRenderQueue(0);
			mForegroundShadowRect.setRenderTarget(mRenderTarget);
			// A negative polygon offset pulls this quad toward the viewer, so it passes the depth
			// test over coplanar cell quads. The same -1, -2 offset is used on every cell rect.
			mForegroundShadowRect.getRenderState().setIsPolygonOffset(true);
			mForegroundShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		} else {
			mForegroundShadowRect.setIsEnableBlend(true);
			mForegroundShadowRect.setRenderQueue(1);
			mForegroundShadowRect.getRenderState().setIsEnableBlend(true);
			mForegroundShadowRect.getRenderState().setIsEnableDepthTest(true);
			mForegroundShadowRect.setRenderTarget(null);
			mForegroundShadowRect.setViewPort(null);
			mForegroundShadowRect.getRenderState().setIsPolygonOffset(true);
			mForegroundShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		}
	}

	/**
	 * Unlike the other setters, this one has no null check, so mRenderTarget must be set before it
	 * is called.
	 */
	protected void setAppNameProperty() {
		ViewPort vp;
		if(mIsDrawBatch) {
			vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
		} else {
			vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
		}
		mAppNameRect.setRenderTarget(mRenderTarget, vp);
	}

	private void setMultiSelectCoverRectProperty(){
		if (mRenderBackgroundToRenderTarget) {
			if(mRenderTarget != null) {
				ViewPort vp;
				if(mIsDrawBatch) {
					vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
				} else {
					vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
				}
				mMultiSelectedCoverRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
				mMultiSelectedCoverBackgroundRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
			}
			mMultiSelectedCoverRect.setRenderQueue(0);
			mMultiSelectedCoverBackgroundRect.setRenderQueue(0);
		} else {
			mMultiSelectedCoverRect.setIsEnableBlend(true);
			mMultiSelectedCoverRect.setRenderQueue(1);
			mMultiSelectedCoverRect.getRenderState().setIsEnableBlend(true);
			mMultiSelectedCoverRect.getRenderState().setIsEnableDepthTest(true);
			mMultiSelectedCoverRect.setRenderTarget(null);
			mMultiSelectedCoverRect.setViewPort(null);
			mMultiSelectedCoverRect.getRenderState().setIsPolygonOffset(true);
			mMultiSelectedCoverRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);

			mMultiSelectedCoverBackgroundRect.setIsEnableBlend(true);
			mMultiSelectedCoverBackgroundRect.setRenderQueue(1);
			mMultiSelectedCoverBackgroundRect.getRenderState().setIsEnableBlend(true);
			mMultiSelectedCoverBackgroundRect.getRenderState().setIsEnableDepthTest(true);
			mMultiSelectedCoverBackgroundRect.setRenderTarget(null);
			mMultiSelectedCoverBackgroundRect.setViewPort(null);
			mMultiSelectedCoverBackgroundRect.getRenderState().setIsPolygonOffset(true);
			mMultiSelectedCoverBackgroundRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		}
	}

	/**
	 * Covers for the active icon always take the direct path, whatever
	 * mRenderBackgroundToRenderTarget says.
	 */
	private void setMultiSelectCoverRectPropertyForActiveIcon(){
		mMultiSelectedCoverRectForActiveIcon.setIsEnableBlend(true);
		mMultiSelectedCoverRectForActiveIcon.setRenderQueue(1);
		mMultiSelectedCoverRectForActiveIcon.getRenderState().setIsEnableBlend(true);
		mMultiSelectedCoverRectForActiveIcon.getRenderState().setIsEnableDepthTest(true);
		mMultiSelectedCoverRectForActiveIcon.setRenderTarget(null);
		mMultiSelectedCoverRectForActiveIcon.setViewPort(null);
		mMultiSelectedCoverRectForActiveIcon.getRenderState().setIsPolygonOffset(true);
		mMultiSelectedCoverRectForActiveIcon.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);

		mMultiSelectedCoverBackgroundRectForActiveIcon.setIsEnableBlend(true);
		mMultiSelectedCoverBackgroundRectForActiveIcon.setRenderQueue(1);
		mMultiSelectedCoverBackgroundRectForActiveIcon.getRenderState().setIsEnableBlend(true);
		mMultiSelectedCoverBackgroundRectForActiveIcon.getRenderState().setIsEnableDepthTest(true);
		mMultiSelectedCoverBackgroundRectForActiveIcon.setRenderTarget(null);
		mMultiSelectedCoverBackgroundRectForActiveIcon.setViewPort(null);
		mMultiSelectedCoverBackgroundRectForActiveIcon.getRenderState().setIsPolygonOffset(true);
		mMultiSelectedCoverBackgroundRectForActiveIcon.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
	}

	protected void setCellIntoPageEditModeProperty() {
		if (mRenderBackgroundToRenderTarget) {
			if(mRenderTarget != null) {
				ViewPort vp;
				if(mIsDrawBatch) {
					vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
				} else {
					vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
				}
				mCellIntoPageEditModeCover.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
			}

			mCellIntoPageEditModeCover.setRenderTarget(mRenderTarget);
			mCellIntoPageEditModeCover.setRenderQueue(0);
			mCellIntoPageEditModeCover.getRenderState().setIsEnableBlend(true);
			mCellIntoPageEditModeCover.getRenderState().setIsEnableDepthTest(true);
			mCellIntoPageEditModeCover.getRenderState().setIsPolygonOffset(true);
			mCellIntoPageEditModeCover.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
			mCellIntoPageEditModeCover.getRenderState().setBlendMode(8);
		} else {
			mCellIntoPageEditModeCover.setIsEnableBlend(true);
			mCellIntoPageEditModeCover.setRenderQueue(1);
			mCellIntoPageEditModeCover.getRenderState().setIsEnableBlend(true);
			mCellIntoPageEditModeCover.getRenderState().setIsEnableDepthTest(true);
			mCellIntoPageEditModeCover.setRenderTarget(null);
			mCellIntoPageEditModeCover.setViewPort(null);
			mCellIntoPageEditModeCover.getRenderState().setIsPolygonOffset(true);
			mCellIntoPageEditModeCover.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		}
	}

	/**
	 * The image name and polygon offset are applied on both paths. Only queue, target, viewport
	 * and blending differ.
	 */
	protected void setBackgroundProperty(boolean resetLayer) {
		mBackgroundRect.setImageName(mBackgroundImageName);
		mBackgroundRect.getRenderState().setIsPolygonOffset(true);
		mBackgroundRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		if(mRenderBackgroundToRenderTarget) {
			RenderState rs = mBackgroundRect.getRenderState();
			rs.setClearColor(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
			// Clearing is off, so drawing this rect does not wipe the target before it draws into
			// its viewport.
			rs.setIsClear(false);
			if(mRenderTarget != null) {
				ViewPort vp;
				if(mIsDrawBatch) {
					vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
				} else {
					vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
				}
				mBackgroundRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
			}
			// On the target path the background is written opaque. Blending is used only on the
			// direct path, and only with the Gaussian theme.
			mBackgroundRect.getRenderState().setIsEnableBlend(false);
			mBackgroundRect.setRenderQueue(0);
			mBackgroundRect.setRenderTarget(mRenderTarget);
		} else {
			mBackgroundRect.setRenderQueue(1);
			mBackgroundRect.setRenderTarget(null);
			if (Constants.sIsGaussianTheme) {
				mBackgroundRect.getRenderState().setIsEnableBlend(true);
				mBackgroundRect.getRenderState().setBlendMode(2);
			} else {
				mBackgroundRect.getRenderState().setIsEnableBlend(false);
			}
			mBackgroundRect.getRenderState().setIsEnableDepthTest(true);
			mBackgroundRect.setViewPort(null);
		}
	}

	/**
	 * Needs mLayoutProp and a live MainView, because the mesh is registered there after creation.
	 */
	private void createBackgroundRect() {
		mBackgroundRect = RectNode.createSimpleTextureRect(getName() + "_bg",
				mLayoutProp.cell_width, mLayoutProp.cell_height, 0, true);
		Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
		mBackgroundRect.setMaterial(m);
		mBackgroundRect.getRenderState().setBlendMode(2);
		setBackgroundProperty(true);
		m.setIsUseMipmap(0, true);
		m.setTextureState(0, new Texture.State(4, 1, 1, 1));
		LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
		mBackgroundRect.setLayer(cellLayer.CELL_BG_LAYER);
		MainView.getInstance().setCellBackMesh(mBackgroundRect.getMesh());
	}

	/**
	 * Showing twice without hiding first throws. Hiding is safe to repeat, and it also clears both
	 * blur names.
	 */
	private void showBackgroundAnimRect(boolean show) {
		if (show) {
			if (mBackgroundGaussianRect != null || mBackgroundAlphaRect != null) {
				throw new RuntimeException("mBackgroundGaussianRect or mBackgroundAlphaRect is not null!");
			}

			// Blur sizing comes from the current page mode's layout, while the rect geometry comes
			// from mLayoutProp.
			LayoutProperty prop = Constants.mode(Constants.sPageMode);
			mBackgroundGaussianRect = RectNode.createSimpleTextureRect(getName() + "_bggaussian",
					mLayoutProp.cell_width, mLayoutProp.cell_height, 0, true);

			int blurSize = (int) prop.blur_radius;
			int sizeX = (int) prop.blur_width;
			// keep the cell's aspect ratio for the blur buffer
			int sizeY = (int) (prop.blur_width * prop.cell_height / prop.cell_width);
			ArrayList<Object> params = new ArrayList<>();
			params.add(new Integer(blurSize));
			GaussianBlurEffectMaterial m = (GaussianBlurEffectMaterial) MaterialDef.createMaterial("GaussianBlurEffectMaterial", blurSize, params);
			m.setSize(sizeX, sizeY);
			Material mc = MaterialDef.createMaterial("TextureModularColorMaterial");
			m.setLastMaterial(mc);

			mBackgroundGaussianRect.setMaterial(m);
			mBackgroundGaussianRect.getRenderState().setIsPolygonOffset(true);
			mBackgroundGaussianRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
			mBackgroundGaussianRect.setRenderQueue(3);
			mBackgroundGaussianRect.getRenderState().setIsEnableBlend(true);
			mBackgroundGaussianRect.getRenderState().setBlendMode(2);
			mBackgroundGaussianRect.getRenderState().setIsEnableDepthTest(true);
			mBackgroundGaussianRect.getRenderState().setIsUseVBO(false);

			LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
			// The blur sits two layers below the cell background and the alpha rect one layer
			// below, so the order is blur, then alpha, then background.
			mBackgroundGaussianRect.setLayer(cellLayer.CELL_BG_LAYER - 2);
			addChild(mBackgroundGaussianRect);

			mBackgroundAlphaRect = RectNode.createSimpleTextureRect(getName() + "_bgalpha",
					mLayoutProp.cell_width, mLayoutProp.cell_height, 0, true);
			Material mt = MaterialDef.createMaterial("TextureModularColorMaterial");

			mBackgroundAlphaRect.setMaterial(mt);
			mBackgroundAlphaRect.getRenderState().setIsPolygonOffset(true);
			mBackgroundAlphaRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
			mBackgroundAlphaRect.setRenderQueue(3);
			mBackgroundAlphaRect.getRenderState().setIsEnableBlend(true);
			mBackgroundAlphaRect.getRenderState().setIsUseVBO(false);
			mBackgroundAlphaRect.getRenderState().setBlendMode(2);
			mBackgroundAlphaRect.getRenderState().setIsEnableDepthTest(true);
			mBackgroundAlphaRect.setLayer(cellLayer.CELL_BG_LAYER - 1);
			mBackgroundAlphaRect.setImageName("t_blur_background");
			addChild(mBackgroundAlphaRect);

			// This name depends on the post layer the blur rect holds at this moment.
			mGaussianRectName = "cell_" + mBackgroundGaussianRect.getRenderState().getPostLayer() + "long.press.blur";
			mGaussianAlphaName = "cell_alpha_long.press.blur";
		} else {
			if (mBackgroundGaussianRect != null) {
				mBackgroundGaussianRect.removeFromParent();
				mBackgroundGaussianRect.clear(true);
				mBackgroundGaussianRect = null;
			}
			if (mBackgroundAlphaRect != null) {
				mBackgroundAlphaRect.removeFromParent();
				mBackgroundAlphaRect.clear(true);
				mBackgroundAlphaRect = null;
			}
			mGaussianRectName = null;
			mGaussianAlphaName = null;
		}
	}

	public RectNode getBackgroundGaussianRect() {
		return mBackgroundGaussianRect;
	}

	public RectNode getBackgroundAlphaRect() {
		return mBackgroundAlphaRect;
	}

	/**
	 * Created once and reused. The image name here is the one current on first creation; later
	 * images come from setResetBackgroundRectProperty.
	 */
	private void createResetBackgroundRect() {
		if(mResetBackgroundRect == null) {
			mResetBackgroundRect = RectNode.createSimpleTextureRect(getName() + "_reset_bg",
					mLayoutProp.cell_width, mLayoutProp.cell_height, 0, true);
			Material m_reset = MaterialDef.createMaterial("TextureModularColorMaterial");
			mResetBackgroundRect.setMaterial(m_reset);
			mResetBackgroundRect.setRenderQueue(1);
			mResetBackgroundRect.setImageName(mBackgroundImageName);
			mResetBackgroundRect.setRenderTarget(null);
			mResetBackgroundRect.getRenderState().setIsEnableBlend(false);
			mResetBackgroundRect.getRenderState().setIsEnableDepthTest(true);
			mResetBackgroundRect.setViewPort(null);
			mResetBackgroundRect.getRenderState().setIsPolygonOffset(true);
			mResetBackgroundRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		}
	}

	/**
	 * Requires createResetBackgroundRect to have run first. This attaches the rect as a child,
	 * opaque white, with blending enabled.
	 */
	private void setResetBackgroundRectProperty(String oldString) {
			mResetBackgroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			mResetBackgroundRect.setIsEnableBlend(true);
			mResetBackgroundRect.setImageName(oldString);
			LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
			mResetBackgroundRect.setLayer(cellLayer.CELL_RESET_BG_LAYER);
			addChild(mResetBackgroundRect);
			updateGeometricState();
	}

	/**
	 * Detaches the rect but keeps it, so the next setResetBackgroundRectProperty can attach it
	 * again.
	 */
	private void clearResetBackgroundRectProperty() {
		mResetBackgroundRect.setIsEnableBlend(false);
		LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
		mResetBackgroundRect.setLayer(cellLayer.CELL_RESET_BG_LAYER);
		mResetBackgroundRect.removeFromParent();
		updateGeometricState();
	}

	@Override
	public void setRenderTarget(RenderTarget rt) {
		mRenderTarget = rt;
	}

	@Override
	public RenderTarget getRenderTarget() {
		return mRenderTarget;
	}

	/**
	 * Converts a center-origin cell location into window coordinates measured from the lower-left
	 * corner. For example, a 1080 by 1920 window, a 200 by 300 cell and loc (0, 0) give a scissor
	 * at (440, 810), 200 by 300.
	 */
	private void setScissor(RectNode rect, Vector3f loc) {
		float mWindowWidth = Constants.window_width;
		float mWindowHeight = Constants.window_height;
		float x = loc.x + mWindowWidth / 2 - mLayoutProp.cell_width / 2;
		float y = loc.y + mWindowHeight / 2 - mLayoutProp.cell_height / 2;
		RenderState rs = rect.getRenderState();
		rs.setScissor((int)x, (int)y, (int)mLayoutProp.cell_width, (int)mLayoutProp.cell_height);
		rs.setIsScissor(true);
	}

	/**
	 * Created only once. The size always comes from the single page layout, and the Gaussian theme
	 * in single page mode adds 2 to each side.
	 */
	public void createBackgroundOverlay() {
		if (mBackgroundOverlayCover == null) {
			LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
			float width = lp.cell_up_overlay_image_width;
			float height = lp.cell_up_overlay_image_height;
			if (Constants.sIsGaussianTheme && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
				width += 2f;
				height += 2f;
			}
			mBackgroundOverlayCover = RectNode.createSimpleTextureRectWithoutMaterial("App_BackgroundOverlayCover",
					width, height, 0, true);
			Material m = MaterialDef.createMaterial("TextureModularColorMaterial");

			mBackgroundOverlayCover.setMaterial(m);
			RenderState rs = mBackgroundOverlayCover.getRenderState();
			// The overlay starts as transparent black, so it stays invisible until
			// showBackgroundOverlay animates it.
			mBackgroundOverlayCover.setColor(0.0f, 0.0f, 0.0f, 0.0f);
			rs.setIsPolygonOffset(true);
			rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
			rs.setIsEnableBlend(true);
			rs.setIsEnableDepthTest(true);
			rs.setBlendMode(2);
			mBackgroundOverlayCover.setImageName(ResourceValue.path("brick_up_overlay.png", true));
			mBackgroundOverlayCover.setRenderQueue(1);
			mBackgroundOverlayCover.updateGeometricState();
			addChild(mBackgroundOverlayCover);
			LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
			mBackgroundOverlayCover.setLayer(cellLayer.CELL_BG_OVERLAY_LAYER);
			updateGeometricState();
		}
	}

	/**
	 * Creates the overlay if needed, then schedules its fade at the start of the given timeline
	 * over animTime.
	 */
	public void showBackgroundOverlay(AnimationTimeLine animationTimeLine, float animTime) {
		createBackgroundOverlay();
		SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mBackgroundOverlayCover);
		anim.setDuration(animTime);
		anim.setEasingInOutType(14);
		// fade the overlay color from fully transparent to opaque white
		anim.setFromTo(3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		animationTimeLine.setAnimation(0.0f, anim);
	}
}
