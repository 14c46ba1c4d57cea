package com.mitara.launcher.view;
import android.graphics.Bitmap;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Event;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

public class Cell extends BaseNode {

    private static final LOG log = LOG.getInstance(Cell.class);
    public final static int SHOW_APP_NAME = 0x20;

    public static int CELL_PRESSED = 1;

    protected ItemInfo mItemInfo;

    protected RectNode mForegroundRect; // icon
    protected RectNode mBackgroundRect; // background like brick
    protected RectNode mBackgroundGaussianRect; // gaussian background
    protected DownloadView mDownloadView;
    protected RectNode mDisplayRect;
	protected ActiveIconView mActiveIconView;

    protected int mRowIndex = -1;
    protected int mColIndex = -1;

    protected boolean mUseMipmap = false;
    protected float mZ;
    protected RenderTarget mRenderTarget;
    protected boolean mUseCellRenderTarget;
    protected String mRenderTargetTextureName;

    protected boolean mIsCellContentInited = false;
    protected boolean usePageCellStatus = false;
    protected int mLayerStatus = 0;

    protected String mForegroundImageName;
    protected Page mCurrentStayPage;
    protected Page mPreStayPage;

    protected RectNode mMultiSelectedCoverRectForActiveIcon;

    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;

    protected LayoutProperty mLayoutProp;

    private SceneNode mStencilNode;
    private RectNode mMagnifyGlassRect;

    /**
     * The stencil and the glass get the same offset so they stay aligned. The offsets come from
     * the current page mode.
     */
    public void layoutMagnifyGlassRect() {
        if (mStencilNode != null && mMagnifyGlassRect != null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            mStencilNode.setTranslate(prop.magnify_x_offset,  prop.magnify_y_offset, 0);
            mMagnifyGlassRect.setTranslate(prop.magnify_x_offset,  prop.magnify_y_offset, 0);
        }
    }

    /**
     * Vertical offset of the icon inside the cell. For example, icon_size_origin 100 and
     * icon_size_with_shadow 120 give deltax 10 and deltay 5. If single-page mode's shadow size is
     * 180, the ratio is 1.5 and deltay is 7.5. icon_view_off_set_y is added only while app names
     * are shown.
     */
    private float getIconDeltay() {
        LayoutProperty prop = Constants.mode(1);
        float iconSize = prop.icon_size_origin;
        float iconShadow = prop.icon_size_with_shadow;
        float deltax = (iconShadow - iconSize) / 2.0f;
        float deltay = deltax / 2.0f;
        prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float ratio = 1.0f;
        if (Constants.SINGLE_PAGE_MODE != 1) {
            ratio = prop.icon_size_with_shadow / iconShadow;
        }
        deltay *= ratio;

        float iconY = Constants.icon_view_off_set_y;
        if (!Constants.SHOW_APP_NAME) {
            iconY = 0;
        }

        return deltay + iconY;
    }

    /**
     * Only the calendar and weather packages get a live icon view. Without an item or package name
     * nothing is created and no layer is set.
     */
    private void createActiveIconView() {
        if (mItemInfo == null || mItemInfo.packageName == null) {
            return;
        }
        String packageName = mItemInfo.packageName;
		float deltay = getIconDeltay();
		if (packageName.equals(CalendarView.PACKAGE_NAME)) {
			CalendarView cv = new CalendarView("calendarView", this);
			cv.create();
			addChild(cv);
			cv.setTranslate(0, deltay, 0);
			cv.updateGeometricState();
			cv.setVisibility(false);
			mActiveIconView = cv;
		} else if (packageName.equals(WeatherView.PACKAGE_NAME)){
			WeatherView wv = new WeatherView("weatherView", this);
			wv.setIsDrawToRenderTarget(false);
			wv.create();
			wv.setTranslate(0, deltay, 0);
			// The weather view becomes a child only when it does not draw to a render target.
			if (!wv.isDrawToRenderTarget())
			addChild(wv);
			wv.updateGeometricState();
			mActiveIconView = wv;
            float y = getIconDeltay();
            mActiveIconView.setTranslate(0, y, 0);
            setActiveIconViewProperty(mActiveIconView);
		}
		if(mActiveIconView != null){
			LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
			mActiveIconView.setLayer(cellLayer.ACTIVE_ICON_BASE_LAYER);
		}
    }

    /**
     * mLayoutProp must be non-null for items that need a download.
     */
    private void createDownloadView() {
        if (mItemInfo != null && mItemInfo.isNeedDowload) {
            mDownloadView = new DownloadView("dv" + mItemInfo.packageName, mItemInfo.packageName, this);
            mDownloadView.create();
            addChild(mDownloadView);
            float deltay = getIconDeltay();
            mDownloadView.setTranslate(mLayoutProp.download_offsetx, mLayoutProp.download_offsety + deltay, 0);
            mDownloadView.updateGeometricState();
        }
		if(mDownloadView != null){
			LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
			mDownloadView.setLayer(cellLayer.DOWNLOAD_VIEW_BASE_LAYER);
		}
    }

    /**
     * Runs once, because the flag is set only at the end and later calls return at once.
     * createRenderTarget must come before createDisplayRect, which reads the texture name it sets.
     * The display rect is added as the last child.
     */
    public void create() {
        if (!mIsCellContentInited) {
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            setMaterial(m);
            setColor(1f, 1f, 1f, 1f);
            createBoundingRect();
            createRenderTarget();
            createBackgroundRect();
			
			createActiveIconView();
			
			createDownloadView();			
			createForegroundRect();
            createMultiSelectCoverForActiveIcon();
            if (!isEmptyCell()) {
                createFlagNewRect();
                createAppNameRect();
                // if have message number need show it at first time.
                int number = mItemInfo.messagesNumber;
                // A zero or negative count leaves the message flag untouched.
                if (number > 0) {
                    updateFlagMessageNumber(number);
                }
            }

            if ( Constants.SHOW_MESSAGE_FLAG) {
                setShowMessageFlag( true);
            } else {
                setShowMessageFlag( false);
            }
            createDisplayRect();
            updateTestIndexNode();
            createResetBackgroundRect();
			createCellIntoPageEditModeCover();
			createCellIntoPageEditModeAnimationCover();
            createSpreadOutAnimationCover();
			createStencilNode();
            createMagnifyGlassNode();
			doLayout();
            if (mDisplayRect != null) {
                addChild(mDisplayRect);
            }
            initDownloadState();
            setNeedDisplay();
            mIsCellContentInited = true;
        }
    }

    private void initDownloadState() {
        if (mItemInfo == null) {
            return;
        }
        // Items that need no download keep the download view's default state. An installed item
        // shows COMPLETE.
        if (mItemInfo.isNeedDowload) {
            if (mItemInfo.installed) {
                setDownloadState(DownloadView.DownloadState.COMPLETE);
            } else {
                boolean downloading = false;
                log.error("DEBUG", "pkg:" + mItemInfo.packageName + ", downloading:" + downloading);
                if (downloading) {
                    setDownloadState(DownloadView.DownloadState.DOWNLOADING);
                } else {
                    setDownloadState(DownloadView.DownloadState.NEED_DOWNLOAD);
                }
            }
        }
    }

    /**
     * Old covers are cleared first, so calling this again replaces them instead of stacking them.
     * Covers are sized from single-page mode, not from mLayoutProp.
     */
    private void createMultiSelectCoverForActiveIcon() {
        if(mMultiSelectedCoverRectForActiveIcon != null){
            mMultiSelectedCoverRectForActiveIcon.clear( true);
            mMultiSelectedCoverRectForActiveIcon = null;
        }
        
        if( mMultiSelectedCoverBackgroundRectForActiveIcon != null){
            mMultiSelectedCoverBackgroundRectForActiveIcon.clear( true);
            mMultiSelectedCoverBackgroundRectForActiveIcon = null;
        }

        float width = Constants.mode(Constants.SINGLE_PAGE_MODE).cell_width;
        float height = Constants.mode(Constants.SINGLE_PAGE_MODE).cell_height;
        
        String coverImageName = ResourceValue.path( "brick_selected.png", true);
        String name = getName() + "_MultiSelectCover";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name, width, height, mZ, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        
        RenderState rs = rect.getRenderState();
        rect.setColor(1f, 1f, 1f, 1f);
        rs.setIsEnableBlend(true);
        
        // A negative polygon offset makes the cover win the depth test against rects drawn at the
        // same mZ.
        rs.setIsPolygonOffset( true);
        rs.setPolygonOffsetFactorUnits( -1f, -2f);
        
        rs.setIsEnableDepthTest(true);

        rect.setImageName(coverImageName);
        mMultiSelectedCoverRectForActiveIcon = rect;
        mMultiSelectedCoverRectForActiveIcon.setRenderQueue(1);
        // A null target draws the cover directly, not into the cell's render target.
        mMultiSelectedCoverRectForActiveIcon.setRenderTarget(null);
        mMultiSelectedCoverRectForActiveIcon.setViewPort(null);
        
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mMultiSelectedCoverRectForActiveIcon.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER);

        // Under the Gaussian theme the background cover is not created and stays null.
        if (!Constants.sIsGaussianTheme) {

            String coverBackgroundImageName = ResourceValue.path( "brick_selected_bg.png", true);
            String bgname = getName() + "_MultiSelectCover_BG";
            RectNode bgrect = RectNode.createSimpleTextureRectWithoutMaterial(bgname, width, height, mZ, true);
            Material bgm = MaterialDef.createMaterial("TextureModularColorMaterial");
            bgrect.setMaterial(bgm);
            
            RenderState bgrs = bgrect.getRenderState();
            bgrect.setColor(1f, 1f, 1f, 1f);
            bgrs.setIsEnableBlend(true);
            
            bgrs.setIsPolygonOffset( true);
            bgrs.setPolygonOffsetFactorUnits( -1f, -2f);
            
            bgrs.setIsEnableDepthTest(true);

            bgrect.setImageName(coverBackgroundImageName);
            mMultiSelectedCoverBackgroundRectForActiveIcon = bgrect;
            mMultiSelectedCoverBackgroundRectForActiveIcon.setRenderQueue(1);
            
            mMultiSelectedCoverBackgroundRectForActiveIcon.setRenderTarget(null);
            mMultiSelectedCoverBackgroundRectForActiveIcon.setViewPort(null);
            mMultiSelectedCoverBackgroundRectForActiveIcon.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER);

        }

        updateGeometricState();
    }

    protected String mBackgroundImageName;

    protected AnimationTimeLine mCellResetBackgroundAlphaAnimationTimeLine;

    protected RectNode mResetBackgroundRect;

    protected RectNode mForegroundShadowRect;

    public AnimationTimeLine reSetBackground() {

        AnimationTimeLine line = null;

        // The old name is captured before anything changes, so onStart can put it on the reset
        // rect after the real background has switched. mBackgroundImageName must be set before
        // this runs. Returns null when the name is unchanged; the timeline is built but not
        // started, so the caller starts it.
        final String oldImageName = new String( mBackgroundImageName);
        final String newBackgroundImageName = Page.getBackgroundImageName( getRowIndex(), getColIndex());

        if (!oldImageName.equals(newBackgroundImageName)) {

            if (LOG.ENABLE_DEBUG) {
                log.info("### cell newImageName = " + newBackgroundImageName);
            }

            // A running fade is finished before being replaced, so two timelines never drive the
            // same reset rect.
            if (mCellResetBackgroundAlphaAnimationTimeLine != null) {
                mCellResetBackgroundAlphaAnimationTimeLine.forceFinish();
                mCellResetBackgroundAlphaAnimationTimeLine = null;
            }

            mCellResetBackgroundAlphaAnimationTimeLine = new AnimationTimeLine();
            SceneNodeTweenAnimation backgroundAlphaAnimation = new SceneNodeTweenAnimation( mResetBackgroundRect);
            backgroundAlphaAnimation.setDuration( 0.3f);
            backgroundAlphaAnimation.setEasingInOutType( 14);
            // The from and to values differ only in the last component, which goes from 1 to 0,
            // the fade the timeline field is named for.
            backgroundAlphaAnimation.setFromTo( 3, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
            mCellResetBackgroundAlphaAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onStart() {
                    // The real background takes the new image at once. The reset rect shows the
                    // old image on top and fades out over 0.3 s to reveal it.
                    setBackgroundImageName(newBackgroundImageName); // new back is real background
                    mBackgroundRect.setImageName(newBackgroundImageName);
                    setNeedDisplay();
                    PageView pageView = MainView.getInstance().getPageView();
                    if ( pageView.getSelectedCell() != Cell.this ){
                        setRenderBgToRenderTargetAndBatchDraw(
                                false,
                                true
                                );
                    }
                    setResetBackgroundRectProperty( oldImageName);
                }

                @Override
                public void onComplete() {
                    // Cleared first, so forceFinishResetBackgroundAlphaAnimation is a no-op once
                    // the fade is over.
                    mCellResetBackgroundAlphaAnimationTimeLine = null;
                    clearResetBackgroundRectProperty();
                    PageView pageView = MainView.getInstance().getPageView();
                    if ( pageView.getSelectedCell() != Cell.this ) {
                        // The background goes back into the render target only for a cell that is
                        // not selected and whose layer status is not 1 or 3.
                        if (mLayerStatus != 1 && mLayerStatus != 3) {
                            setRenderBgToRenderTarget( true);
                        }
                    }
                    if (LOG.ENABLE_DEBUG) {
                        log.info("### onComplete cell newImageName = " + mBackgroundImageName);
                    }
                }
            });

            mCellResetBackgroundAlphaAnimationTimeLine.setAnimation( 0.0f, backgroundAlphaAnimation);
            line = mCellResetBackgroundAlphaAnimationTimeLine;
        }
        
        return line;
    }
	
	public void forceFinishResetBackgroundAlphaAnimation(){
		if(mCellResetBackgroundAlphaAnimationTimeLine != null){
			mCellResetBackgroundAlphaAnimationTimeLine.forceFinish();
		}
	}

    public void reSetBackgroundNoAnimation() {

        setBackgroundImageName(Page.getBackgroundImageName(getRowIndex(), getColIndex()));
        mBackgroundRect.setImageName(mBackgroundImageName);
        
        setNeedDisplay();
    }
    
	public void coverHide() {
		if (mCurrentStayPage != null) {
			mCurrentStayPage.hideAllCover();
			mCurrentStayPage.hidePageNoSpaceText();
		}
		if (mPreStayPage != null) {
			mPreStayPage.hideAllCover();
			mPreStayPage.hidePageNoSpaceText();
		}
	}

	public void coverShow() {
		Vector3f nodeLoc = new Vector3f();
		getWorldTranslate(nodeLoc);
		float worldX = nodeLoc.x;
		float worldY = nodeLoc.y;
		// The page under the cell's world position. While launcher statuses 32 and 16 are both
		// set, the current float page counts as no page.
		mCurrentStayPage = MainView.getInstance().getPageView().getPageByTouchPointInWorldCoordinate(worldX, worldY, true);
		
		if (StatusManager.getInstance().getLauncherStatus(32)&&
				StatusManager.getInstance().getLauncherStatus(16)&&
				mCurrentStayPage == MainView.getInstance().getFloatPageNode().getCurrentFloatPage()){
			mCurrentStayPage = null;
		}
		
		if (mCurrentStayPage != null) {
			// On moving to another page, the previous page's covers are hidden before it is
			// replaced.
			if (mCurrentStayPage != mPreStayPage) {
				if (mPreStayPage != null) {
					mPreStayPage.hideAllCover();
				}
				mPreStayPage = mCurrentStayPage;
			}
			
			boolean result = mCurrentStayPage.canDropAllCell(1);
			// Covers appear only on hidden or locked pages. A cell already parented to that page
			// always gets the can-drop cover, since it already holds a slot there.
			if (mCurrentStayPage.isPageHidden() || mCurrentStayPage.isPageLock()) {
				if (result || getParent() == mCurrentStayPage) {
					mCurrentStayPage.showCanDropCover();
				} else {
					mCurrentStayPage.showPageNoSpaceText();
					mCurrentStayPage.showCanNotDropCover();
				}
			}
		}else{
			// With no page under the cell, the last page is kept, so coverHide still clears its
			// covers.
			mCurrentStayPage = mPreStayPage;
		}
	}

    public void changeRenderTarget(RenderTarget targetRender) {
        mRenderTarget = targetRender;
        if (mForegroundShadowRect != null) {
            mForegroundShadowRect.setRenderTarget(targetRender);
        }
    }

    /**
     * Ignored when the cell owns a render target, because createRenderTarget already set the
     * texture name.
     */
    public void setRenderTargetName(String name) {
        if (!mUseCellRenderTarget) {
            mRenderTargetTextureName = name;
        }
    }

    protected void createRenderTarget() {
        if (mUseCellRenderTarget) {
            long uid = World.uid();
            // The uid keeps texture and target names unique when several cells share a node name.
            // Cell width and height are truncated to int for the target size.
            mRenderTargetTextureName = getName() + uid + "_renderTargetTexture";

            RenderTarget rt = new RenderTarget(getName() + uid + "_renderTarget", (int) mLayoutProp.cell_width,
                    (int) mLayoutProp.cell_height);
            rt.setUseMipmap(mUseMipmap);

            Texture tex = new Texture(rt);
            if (mUseMipmap) {
                tex.setTextureState(3, 1, 1, 1);
            } else {
                tex.setTextureState(1, 1, 1, 1);
            }
            TextureManager tm = World.getInstance().getTextureManager();
            tm.setTexture(mRenderTargetTextureName, tex);

            mRenderTarget = rt;
        }
    }

    private void createDisplayRect() {
        if (mUseCellRenderTarget) {
            mDisplayRect = RectNode.createSimpleTextureRect(getName() + "_displayrect", mLayoutProp.cell_width,
                    mLayoutProp.cell_height, mZ, false);
            mDisplayRect.setImageName(mRenderTargetTextureName);
            RenderState rs = mDisplayRect.getRenderState();
            rs.setIsEnableBlend(false);
        } else if (mRenderTarget != null) {
            mDisplayRect = RectNode.createSimpleTextureRect(getName() + "_displayrect", mLayoutProp.cell_width,
                    mLayoutProp.cell_height, mZ, false);
            mDisplayRect.setImageName(mRenderTargetTextureName);
            RenderState rs = mDisplayRect.getRenderState();
            // With a shared render target, the UVs pick this cell's region by row and column, so
            // both indices must be set before create(). The array lists the corners in the order
            // (u0,v0), (u1,v0), (u1,v1), (u0,v1).
            RenderTarget.UV uv = mRenderTarget.getUV(mRowIndex, mColIndex);
            float[] texArray = new float[] { uv.u[0], uv.v[0], uv.u[1], uv.v[0], uv.u[1], uv.v[1], uv.u[0], uv.v[1] };
            mDisplayRect.setDiffuseUV(texArray);
            rs.setIsEnableBlend(false);
        }
        // When there is neither a target of its own nor a shared one, the rect uses whatever name
        // setRenderTargetName stored.
        if (mDisplayRect == null) {
            mDisplayRect = RectNode.createSimpleTextureRect(getName() + "_displayrect", mLayoutProp.cell_width,
                    mLayoutProp.cell_height, mZ, false);
            mDisplayRect.setImageName(mRenderTargetTextureName);
        }
        if (mDisplayRect != null) {
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mDisplayRect.setMaterial(m);
            mDisplayRect.setColor(1f, 1f, 1f, 1f);
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayRect.setLayer(cellLayer.CELL_DISPLAY_RECT_LAYER);
        }
    }

    public void update() {
        Bitmap bmap = null;
        if (mItemInfo != null) {
            bmap = LauncherModel.getBitmap(mItemInfo.id);
        }
        // A missing foreground rect is rebuilt. Otherwise the existing texture gets the new bitmap
        // only when the model has one.
        if (mForegroundRect == null) {
            createForegroundRect();
        } else if (bmap != null) {
            TextureManager tm = World.getInstance().getTextureManager();
            Texture t = tm.getTexture(mForegroundImageName);
            t.setBitmap(bmap);
        }
        setNeedDisplay();
    }

    public void longPressCommonInvoke() {

        setIconScale(0.99f, false);
        saveInitPos();

        MainView.getInstance();
        showOuterShadow();
        setShowOuterShadow(usePageCellStatus);
        setRenderBgToRenderTarget(false);
        // The app name is shown on long press in every mode except single-page mode with names
        // already visible.
        if (Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
            setShowLongPressAppName(true);
            showLongPressAppName();
        } else if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE && !Constants.SHOW_APP_NAME){
            setShowLongPressAppName(true);
            showLongPressAppName();
        } else {
            setShowLongPressAppName(false);
        }
        // mItemInfo must be non-null from here on, because its package name is read without a
        // check.
        setLayerStatus(5);
        if (getParent() instanceof Page) {
            setPreParent((Page) getParent());
        } else {
            setPreParent(null);
        }
        setCellAnimationStatus(CELL_PRESSED);
        
        if (Constants.sIsGaussianTheme) {
            MainView.getInstance().setUsePostEffect(true);
            if (MainView.getInstance().getFloatPageNode() != null
                    && MainView.getInstance().getFloatPageNode().getCurrentFloatPage() == getParent()) {
                // For a cell on the current float page, the Gaussian background is drawn on post
                // layer 0 for this event only, then put back on layer 1.
                setDrawWithPostEffect( true, 1);
                Constants.sPostLayerCount = 1;
                if (!SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName) && mBackgroundGaussianRect != null) {
                    mBackgroundGaussianRect.getRenderState().setPostLayer(0);
                    // move the gaussian background back to post layer 1 on the next event
                    new Event(100){
                        @Override
                        public void run(){
                            mBackgroundGaussianRect.getRenderState().setPostLayer(1);
                        }
                    }.send(0f);
                }
            } else {
                setDrawWithPostEffect( true);
            }
            
            if (SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)) {
                setShowMagnifyGlass(true);
            }
                      
            // mBackgroundGaussianRect is not null-checked here. The scale is half the cell size
            // times the factor: a cell_width of 200 gives 100 times
            // select_cell_gaussian_background_sale_x_factor.
            if( Constants.sPageMode == Constants.SINGLE_PAGE_MODE 
                    && getPreParent() != null ){
                LayoutProperty single = Constants.mode( Constants.SINGLE_PAGE_MODE);
                float currentXScale = ((float) single.cell_width)/2f;
                float currentYScale = ((float) single.cell_height)/2f;
                mBackgroundGaussianRect.setScale((currentXScale)*single.select_cell_gaussian_background_sale_x_factor,
                        (currentYScale)*single.select_cell_gaussian_background_sale_y_factor,1);
                mBackgroundGaussianRect.updateGeometricState();
            }
        } else {
            // Without the Gaussian theme, post effects are switched on only for the search app, to
            // draw its magnify glass.
            if (SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)){
                MainView.getInstance().setUsePostEffect(true);
                setShowMagnifyGlass(true);
            }
        }

        cellLongPressAnimation();

    }

}
