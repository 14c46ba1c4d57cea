package com.mitara.launcher.view;
import android.graphics.Paint;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Event;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

/**
 * Scene node for one launcher icon. The first constructor builds a dock cell with no grid slot.
 * The second builds a page cell at a given row and column.
 */
public class Cell extends BaseNode {
    protected CellAnimation cellAnimation;
    protected CellStatusForDock dockCellStatus;
    protected CellStatusForPage pageCellStatus;
    private static final LOG log = LOG.getInstance(Cell.class);

    protected ItemInfo mItemInfo;
    protected boolean mUseCellRenderTarget;

    /**
     * Row and column indexes are -1 while the cell has no grid slot. The dock constructor always
     * leaves all six at -1.
     */
    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected int mPreViewRowIndex = -1;
    protected int mPreViewColIndex = -1;
    protected int mOriginColIndex  = -1;
    protected int mOriginRowIndex  = -1;
    protected boolean mRenderBackgroundToRenderTarget = true;
    protected boolean mUseMipmap = false;
    protected boolean mForegroundImgToOnlyShadow = false;
    protected boolean mIsDrawWithPostEffect = false;

    public AnimationTimeLine mBackgroundConvertAnimTimeLine;

    protected AnimationTimeLine cellBackgroundAnimation;
    protected AnimationTimeLine mCellOnUpAnimationTimeLine;
    protected AnimationTimeLine mCellResetBackgroundAlphaAnimationTimeLine;
    /**
     * Static, so a single timeline is shared by every cell rather than held per cell.
     */
    public static AnimationTimeLine cellLongPressAnimationTimeLine = null;
    protected Camera mCellCamera;
    protected Page mCurrentStayPage;
    protected Page mPreStayPage;
    protected Page mPreParent;

    protected SceneNode mRotateParent;
    protected SceneNode mSkewNode;
    private SceneNode mStencilNode;
    protected RectNode mIndexNode;
    protected LayoutProperty mLayoutProp;

    protected RenderTarget mRenderTarget;
    protected String mRenderTargetTextureName;
    protected RectNode mBackgroundRect;
    protected String mBackgroundImageName;
    protected RectNode mBackgroundOverlayCover;
    protected RectNode mResetBackgroundRect;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mDisplayRect;
    protected RectNode mDownStateRect;
    protected RectNode mGaussianIconRect;
    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    protected RectNode mMultiSelectedCoverBackgroundRect;
    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;
    protected RectNode mForegroundShadowRect;
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mDisplayOutterShadowRect;
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;
    protected RectNode mCellSpreadOutAnimationCover;
    protected RectNode mFlagNewRect;
    protected RectNode mFlagMessageRect;
    protected FlagDismissAnimation mFlagNewAnim;
    protected FlagDismissAnimation mFlagMessageAnim;
    protected RectNode mLongPressTextRect;
    private SceneNodeTweenAnimation mHideLongPressTextRectAnim;
    protected TextView mAppNameRect;
    protected DownloadView mDownloadView;
    protected ActiveIconView mActiveIconView;
    protected float[] mBackUV;
    protected float[] mBackPointPos;
    protected Vector3f mBackPos;
    protected Vector3f mBackSize;

    private RectNode mMagnifyGlassRect;
    private Vector3f mMagnifyPos;
    private float[] mMagnifyUV;
    private boolean mIsShowMagnifyGlass = false;

    protected boolean mDrawNewFlagAndTextToRenderTarget = false;
    protected float mZ;

    protected NotificationManager mNotificationManager;
    protected boolean mIsCellContentInited = false;
    // background, foreground, foreground shadow and inner shadow
    protected int mRenderFlags = (Cell.SHOW_BACKGROUND | Cell.SHOW_FOREGROUND
            | Cell.SHOW_FOREGROUND_SHADOW | Cell.SHOW_INNER_SHADOW);
    protected boolean mIsDrawBatch = false;
    protected int mForegroundRectBlendMode = 2;
    protected boolean mVisibilityForBatchDrawShadow = true;
    protected boolean mVisibilityForBatchDrawTarget = true;

    /**
     * Each SHOW_ flag is a distinct bit, so they can be OR-ed together into mRenderFlags.
     * SHOW_APP_NAME is 0x0020 and SHOW_LONG_PRESS_APP_NAME is 0x0040, even though they are listed
     * in the other order.
     */
    public static final int SHOW_BACKGROUND = 0x0001;
    public static final int SHOW_FOREGROUND = 0x0002;
    public static final int SHOW_FOREGROUND_SHADOW = 0x0004;
    public static final int SHOW_INNER_SHADOW = 0x0008;
    public static final int SHOW_OUTER_SHADOW = 0x0010;
    public static final int SHOW_LONG_PRESS_APP_NAME = 0x0040;
    public static final int SHOW_APP_NAME = 0x0020;
    public static final int SHOW_MULTI_SELECT_COVER = 0x0080;
    public static final int SHOW_CELL_INTO_PAGE_EDIT_MODE_COVER = 0x0100;
    public static final int SHOW_CELL_INTO_PAGE_EDIT_MODE_ANIMATION_COVER = 0x0200;
    public static final int SHOW_MULTI_SELECT_COVER_FOR_ACTIVE_ICON = 0x0400;
    public static final int SHOW_MESSAGE_FLAG = 0x0800;

    /**
     * Status values are bits combined in mCellStatus. CELL_NO_STATUS is 0, meaning no bit is set.
     */
    public static int CELL_NO_STATUS = 0;
    public static int CELL_PRESSED = 0x1;
    public static int CELL_EXIT_PAGE = 0x4;
    public static int CELL_IN_MULTI_SELECT = 0x8;
    public static int CELL_INTO_OTHER_PAGE = 0x10;
    public static int CELL_EXIT_PAGE_FINISH = 0x20;
    public static int CELL_INTO_UP = 0x200;
    protected DownloadView.DownloadState mDownloadState;
    protected String mForegroundImageName;
    protected Cell[] mThemesCell = null;
    private static final int ANIM_THEMES = 3;

    protected boolean mIsThemeAnimCell = false;
    protected boolean mEnableCollided = true;
    protected int mCellStatus = Cell.CELL_NO_STATUS;

    public boolean FLOAT_STATUS = false;
    public boolean APP_CAN_EXEC = true;

    protected boolean mCellCanHandleTouchEvent = true;
    protected boolean mCellAlwaysFirstEnterCollide = false;

    public final class SaveData {
        public Vector3f oldLocation;
    }

    protected SaveData mSaveData = new SaveData();
    protected boolean usePageCellStatus = false;
    protected Vector3f mCurrentPos = new Vector3f();

    protected RenderTarget.UV mUV;

    protected String mGaussianRectName;
    protected String mGaussianAlphaName;
    protected String mMultiGaussianName;

    protected boolean mIsInAnimationProgress = false;

    protected Vector4f mInnerShadowSize_h = new Vector4f(0, 0, 1, 1);
    protected Vector4f mInnerShadowSize_v = new Vector4f(0, 0, 1, 1);
    protected Vector4f mInnerShadowAlphaRange_h = new Vector4f(1, 0, 0, 1);
    protected Vector4f mInnerShadowAlphaRange_v = new Vector4f(1, 0, 0, 1);
    protected boolean mCellIsPushDown = false;
    protected boolean mVisibilityForBatchBackground = true;
    private Event mDownDelayEvent;
    protected float [] mMultiBackUV = new float [8];
    protected Vector3f mMultiBackPos = new Vector3f();
    protected Vector3f mMultiBackSize = new Vector3f();
    private float mLastConvetProgress = Float.NEGATIVE_INFINITY;
    private Vector4f mCurrentColor = new Vector4f(1, 1, 1, 1);
    private boolean isPressBackgroundShowed = false;
    protected SceneNodeTweenAnimation mAppNameAnim;

    protected int mLayerStatus = 0;
    private int mLayerChanged = 0;

    public static final float CELL_UP_BACKGROUND_SCALE_ANIMATION_DURATION = 0.1F;
    public static final float CELL_UP_TRANSLATE_ANIMATION_DURATION = 0.3F;
    public static final float LONG_PRESS_CELL_UP_SCALE = 1.05F;
    public static final float CELL_RESET_BACKGROUND_ANIMATION_DURATION = 0.3F;
    private static final float ICON_TRANS_FOR_MODE = 15.0F;
    private static final float LONG_PRESS_APPNAME_HIDE_DISTANCE = 100.0F;
    private AnimationTimeLine mDownPressedAnimationTimeLine;
    private AnimationTimeLine mUpPressedAnimationTimeLine;

    private static int mTestClickCount = 0;
    private static long mTestClickTime = 0L;

    protected Paint mAppNamePaint;

    protected boolean mIsEditModeAnim = false;

    /**
     * Dock cell constructor. It uses the dock touch and tap listeners and has no collide listener.
     */
    public Cell(String tag, ItemInfo cellContent, LayoutProperty lp,
            final Paint appNamePaint) {
        super(tag);
        usePageCellStatus = false;
        mRowIndex = -1;
        mPreViewRowIndex = mRowIndex;
        mColIndex = -1;
        mPreViewColIndex = mColIndex;
        mOriginColIndex = -1;
        mOriginRowIndex = -1;
        mItemInfo = cellContent;
        mUseCellRenderTarget = false;
        mZ = 0;
        mLayoutProp = lp;
        cellAnimation = new CellAnimation(this, mItemInfo);
        if (cellContent != null && cellContent.id == -1) {

        }

        setCamera(World.getInstance().getCameraManager()
                .getCamera("cellCamera"));
        setLayoutProperty(lp);
        // The background image name and mAppNamePaint are both set before create() runs, so they
        // are already in place when it does.
        String dockCellInverseBg = ResourceValue.path("back", true) + "1.png";
        setBackgroundImageName(dockCellInverseBg);

        mRenderBackgroundToRenderTarget = false;
        mAppNamePaint = appNamePaint;
        create();
        setRenderBgToRenderTarget(false);

        setShowBackground(false);

        // Both sides use icon_size_with_shadow, so the bounds are square. For a size of 120 the
        // box runs from -60 to 60 on each axis, centred on the node.
        float lp_icon_width = lp.icon_size_with_shadow;
        float lp_icon_height = lp.icon_size_with_shadow;

        setLocalBoundingVolume(-lp_icon_width / 2.f,
                -lp_icon_height / 2.f,
                lp_icon_width / 2.f,
                lp_icon_height / 2.f);
        setLayerStatus(0);
        // Recomputes geometric state once the new local bounds are set.
        updateGeometricState();
        // Both status objects are built. The listeners installed below come from dockCellStatus
        // only.
        dockCellStatus = new CellStatusForDock(this);
        pageCellStatus = new CellStatusForPage(this);
        setTouchListener(dockCellStatus.getTouchListener());
        setSingleTapListener(dockCellStatus.getSingleTapListener());
        setCollideListener(null);
        initListener();
    }

    /**
     * Page cell constructor. The origin indexes record the starting slot, and the preview indexes
     * start equal to the current slot. Unlike the dock constructor, it does not call create(), set
     * a camera or set bounds.
     */
    public Cell(String tag, boolean useCellRenderTarget, int rowIndex,
            int colIndex, float z, ItemInfo cellContent, LayoutProperty lp) {
        super(tag);
        // isCellOnPage() reports this flag, which tells page cells from dock cells.
        usePageCellStatus =true;
        mRowIndex = rowIndex;
        mPreViewRowIndex = mRowIndex;
        mColIndex = colIndex;
        mPreViewColIndex = mColIndex;
        mOriginColIndex = colIndex;
        mOriginRowIndex = rowIndex;
        mItemInfo = cellContent;
        mUseCellRenderTarget = useCellRenderTarget;
        mZ = z;
        mLayoutProp = lp;
        cellAnimation = new CellAnimation(this, mItemInfo);
        dockCellStatus = new CellStatusForDock(this);
        pageCellStatus = new CellStatusForPage(this);
        setTouchListener(pageCellStatus.getTouchListener());
        setSingleTapListener(pageCellStatus.getSingleTapListener());
        setCollideListener(pageCellStatus.getCollisionListener());
        setLayerStatus(0);
        initListener();

    }

    public void setIsInAnimationProgress(boolean status) {
        mIsInAnimationProgress = status;
    }

    public boolean isInAnimationProgress() {
        return mIsInAnimationProgress;
    }
    public void setLayoutProperty(LayoutProperty lp){
        mLayoutProp = lp ;
    }

    public boolean isCellOnPage() {
        return usePageCellStatus;
    }

    public void setDrawNewFlagAndTextToRenderTarget(boolean b) {
        mDrawNewFlagAndTextToRenderTarget = b;
    }

    public void setVisibilityForBatchDrawShadow(boolean b) {
        mVisibilityForBatchDrawShadow = b;
    }
    public boolean isVisibilityForBatchDrawShadow() {
        return mVisibilityForBatchDrawShadow;
    }
    public void setVisibilityForBatchDrawTarget(boolean b) {
        mVisibilityForBatchDrawTarget = b;
    }
    public boolean isVisibilityForBatchDrawTarget() {
        return mVisibilityForBatchDrawTarget;
    }

    public boolean cellCanHandleTouchEvent() {
        return mCellCanHandleTouchEvent;
    }

    public void setCellCanHandleTouchEvent(boolean b) {
        mCellCanHandleTouchEvent = b;
    }

    /**
     * The mode is stored even when both rects are still null, so getForegroundRectBlendMode()
     * returns it either way.
     */
    public void setForegroundRectBlendMode(int blendMode) {
        mForegroundRectBlendMode = blendMode;
        if (this.mForegroundRect != null)
            this.mForegroundRect.getRenderState()
                    .setBlendMode(mForegroundRectBlendMode);
        if (this.mForegroundOverlapRect != null)
            this.mForegroundOverlapRect.getRenderState()
                    .setBlendMode(mForegroundRectBlendMode);
    }

    public int getForegroundRectBlendMode() {
        return mForegroundRectBlendMode;
    }


    /**
     * Records the current world position as the reference point for isAway().
     */
    public void saveInitPos() {
        getWorldTranslate(mCurrentPos);
    }

    // true once the cell has moved far enough from the saved position
    public boolean isAway() {
        // Measures only the x and y world distance from the position saved by saveInitPos(); z is
        // ignored. A move of 60 in x and 80 in y gives a distance of 100, which meets the
        // threshold and counts as away.
        Vector3f currpos = new Vector3f();
        getWorldTranslate(currpos);
        final float delx = currpos.x - mCurrentPos.x;
        final float dely = currpos.y - mCurrentPos.y;
        final float dist = delx * delx + dely * dely;
        return FastMath.sqrt(dist) >= LONG_PRESS_APPNAME_HIDE_DISTANCE;
    }

    /**
     * Fetched lazily on first use and then cached, so later calls return the same manager.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManager
                    .getCurrentNotificationManager();
        }
        return mNotificationManager;
    }

    /**
     * Does nothing when no long-press timeline has been set.
     */
    public void forceFinishCellLongPressAnimation() {
        if (null != mCellLongpressAnimationTimeLine) {
            mCellLongpressAnimationTimeLine.forceFinish();
        }
    }

    protected AnimationTimeLine mCellLongpressAnimationTimeLine;

    /**
     * The toast is posted to the UI thread because an Android Toast has to be created and shown on
     * a Looper thread.
     */
    public void showToastForCannotRemoveSystemApp()
    {
        Launcher.getInstance().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // The Launcher instance is read again inside the runnable, and the toast is
                // skipped if it is null by the time the runnable runs.
                Launcher launcher = Launcher.getInstance();
                if(launcher != null) {
                    Toast toast = Toast.makeText(launcher, ResIds.string.uninstall_system_app_text, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    public RectNode getBackgroundRect() {
        return mBackgroundRect;
    }

    /**
     * Always forwards to the dock status object, whether or not this cell is on a page.
     */
    public void setCollidedUpStatus(boolean b) {
        dockCellStatus.setCollidedUpStatus(b);
    }

    public AnimationTimeLine getCellBackgroundAnimation() {
        return cellBackgroundAnimation;
    }

    public void forceFinishCellOnUpAnimationTimeLine() {
        if (null != mCellOnUpAnimationTimeLine) {
            mCellOnUpAnimationTimeLine.forceFinish();
        }
    }

    /**
     * Returns the cell's own SaveData instance rather than a copy, so changes made by the caller
     * are seen by the cell. oldLocation stays null until something assigns it.
     */
    public SaveData getSaveData() {
        return mSaveData;
    }

    public void setCellAlwaysFirstEnterCollide(boolean b){
        mCellAlwaysFirstEnterCollide = b;
    }

    public boolean isCellAlwaysFirstEnterCollide(){
        return mCellAlwaysFirstEnterCollide;
    }

}
