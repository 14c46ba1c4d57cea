/*
 * Builds and drives the launcher's home scene on the scene engine. loadPage creates the page view,
 * status bar, wallpaper background, dock, post-effect rect and screen corners once Constants and
 * model data are ready, and createCamera and getScrollCamera set up the projections that frame
 * them. Input comes in through dispatchTouchEvent and dispatchKeyEvent, which check lock flags and
 * launcher status bits before passing events on, while onTouchEvent routes engine touch events to
 * a selected cell, a folder or float page, the page view or the dock. update advances the World
 * once per frame with a capped, scaled time step. State is shared through a static instance,
 * StatusManager bits, mStatusFlag and fields such as mFirstDownTouchView, mFloatPageNode and
 * mFolderPageView, and wallpaper changes, the click shadow fade and message clearing are deferred
 * through engine Events.
 */
package com.mitara.launcher.view;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.WindowManager;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenCallback;

import com.mitara.home.Launcher;
import com.mitara.launcher.AssetManager;
import com.mitara.launcher.DebugInfoManager;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.LauncherTracker;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.PageViewAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.CameraManager;
import com.mitara.smengine.CurveNode;
import com.mitara.smengine.Event;
import com.mitara.smengine.Image;
import com.mitara.smengine.InputManager;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneManager;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TKeyEvent;
import com.mitara.smengine.TMotionEvent;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.GaussianBlurEffectMaterial;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TexturePreColorMaterial;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.StringUtil;
import com.mitara.smengine.util.TempVars;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Only implements the engine's touch, frame and notification callback interfaces and registers
 * with none of them itself, so the owner must hook an instance up before onTouchEvent,
 * frameBeforeRender, frameAfterRender or handleNotification can run.
 */
public class MainView implements InputManager.TouchListener, World.FrameListener, NotificationManager.Observer {

    /**
     * Notification names shared with other views; within this class MyTimerTask posts
     * TIME_CHANGE_NOTIFY and handleNotification reacts to COVER_PAGE_CLICKED.
     */
    public static final String TOUCH_VIEW_CHANGE_NOTIFY = "touchViewSwitch";
    public static final String TIME_CHANGE_NOTIFY = "timeChangeNotify";
    public static final String SETTING_BUTTON_STATUS = "settingButtonStatus";
    public static final String CELL_EXIT_PAGE_NOTIFY = "cellExitPage";
    public static final String CHANGE_SCREEN_NOTIFY = "changeScreen";
    public static final String CANCEL_CHANGE_SCREEN_NOTIFY = "cancelChangeScreen";
    public static final String RELAYOUT_BY_UNINSTALL = "relayoutByUninstall";
    public static final String CELL_UP_ON_PAGE_PAGE_CELL = "cellUpOnPagePageCell";
    public static final String TITLE_VIEW_UP = "titleViewUp";
    public static final String TITLE_VIEW_LONG_PRESS = "titleViewLongPress";
    public static final String CELL_COLLIDE_ENTER = "cellCollideEnter";
    public static final String CELL_COLLIDE_EXIT = "cellCollideExit";
    public static final String COVER_PAGE_CLICKED = "CoverPageClicked";
    public static final String MULTI_SELECT_CELL_UP = "multiSelectCellUp";

    public static final int REMOVE_FROM_PAGE = 2;
    public static final int BACK_TO_PAGE = 1;
    public static final float TOUCH_SWEEP_SIZE = 0.3f;
    public static final String TARGET_THEME_PREF = "target/--/";
    private static volatile int UI_ACTION_COUNT = 0;

    /**
     * Bits of mStatusFlag: STATUS_CANDRAW (bit 0) decides in update whether the World runs a
     * frame, and STATUS_INITFINISH (bit 1) is set by setPageInitFinish once loadPage has built the
     * scene.
     */
    protected static final int STATUS_CANDRAW    = 1;
    protected static final int STATUS_INITFINISH = 1 << 1;

    private static final  LOG log = LOG.getInstance(MainView.class);
    /**
     * Process-wide instance returned by getInstance, set only through setInstance, which also
     * resets StatusManager; getPageCellById and preparePowerOff read it instead of this.
     */
    private static MainView gMainView;

    /**
     * One-shot debug switches: the frame callbacks test them and frameAfterRender clears every one
     * except DUMP_FPS after each frame, so a request triggers at most one dump; volatile makes a
     * write from any thread visible to the frame callbacks.
     */
    public volatile boolean DUMP_DB_FRAME_AFTER;
    public volatile boolean DUMP_DB_FRAME_BEFORE;
    public volatile boolean DUMP_LAYER_FRAME_AFTER;
    public volatile boolean DUMP_LAYER_FRAME_BEFORE;
    public volatile boolean DUMP_SCENE_FRAME_AFTER;
    public volatile boolean DUMP_SCENE_FRAME_BEFORE;
    public volatile boolean DUMP_UI_FRAME_AFTER;
    public volatile boolean DUMP_UI_FRAME_BEFORE;
    public volatile boolean DUMP_FPS = true;

    /**
     * Fade-out timeline for the click shadow; non-null only while a fade runs, which stops
     * hideCellClickShadow from starting a second one and lets showCellClickShadow and
     * forceHideCellClickShadow finish it early.
     */
    private AnimationTimeLine mHideCellClickShadowRectAnim;
    private RectNode mBackgroundGaussianUnlockRect;
    private RectNode mPostEffectRect;
    private RectNode mOShapeRect;
    private CurveNode mTestCurveNode;
    private TitleView mTitleView;
    private Camera mMainCamera;
    private Camera mScrollCamera;
    /**
     * Frame counter for drawMsPF's sampling window of SAMPLE_PERIOD_FRAMES frames; mMsPerFrame
     * holds the last window's average in milliseconds.
     */
    private int mFrames;
    private int mMsPerFrame;
    /**
     * Uptime of the previous update call; 0 means no frame has run yet, so the first delta comes
     * out as 0.
     */
    private long mStartTime;
    private long mStartTimeForFps;

    public boolean getIsLoadingConfig() {
        return isLoadingConfig;
    }

    /**
     * While this is true, handleKey and dispatchKeyEvent drop every key event that reaches that
     * check.
     */
    public void setLoadingConfigStatus(boolean flag) {
        this.isLoadingConfig = flag;
    }

    /**
     * Acts only on COVER_PAGE_CLICKED, and only when both switch-node animations are finished and
     * no float page is showing. The first data item must be a Page; an empty data list, a null
     * page or a page with status 0 is ignored.
     */
    @Override
    public void handleNotification(String notificationName, Notification notification) {
        if(notificationName.equals(COVER_PAGE_CLICKED)) {
            if(mPageView.mSwitchPageNode.isSwitchPageAnimationFinish()
                    && mPageView.mSwitchPageNode.isPageBackToCenterAnimationFinish()
                    && mFloatPageNode == null) {
                ArrayList<Object> data = notification.getData();
                if(data.size() > 0) {
                    Page floatPage = (Page) data.get(0);
                    if(floatPage != null && floatPage.getPageStatus() != 0) {
                        showFloatPageNode(floatPage);
                    }
                }
            }
        }
    }

    @Override
    public void onRemove(String notificationName) {
    }

    public boolean isVerifyPasswordRunning() {
        return isVerifyPasswordRunning;
    }

    /**
     * Calls Launcher.verifyThread with the GL environment before storing the flag, so callers must
     * be on the GL thread.
     */
    public void setVerifyPasswordRunningStatus(boolean isVerifyPasswordRunning) {
        Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
        this.isVerifyPasswordRunning = isVerifyPasswordRunning;
    }

    private class PageTitleEditRunnable implements Runnable {

        private String mText;
        private Page page;
        public void setPage(Page p) {
            this.page = p;
        }

        public void setText(String t) {
            this.mText = t;
        }

        @Override
        public void run() {
        }
    }

    /**
     * mPageView is created only by loadPage, so this reports whether loadPage has built the scene.
     */
    public boolean isViewAvailable() {
        return mPageView != null;
    }

    public static MainView getInstance() {
        return gMainView;
    }

    /**
     * Replacing the instance also resets StatusManager, so launcher status bits from a previous
     * MainView do not carry over.
     */
    public static void setInstance(MainView mv) {
        gMainView = mv;
        StatusManager.getInstance().reset();
    }

    /**
     * Casts the Activity passed to the constructor, so this throws ClassCastException if the view
     * was built with any other Activity type.
     */
    public Launcher getLauncherActivity() {
        return (Launcher) mContext;
    }

    public LauncherApplication getLauncherApplication() {
        return LauncherApplication.getInstance();
    }
    /**
     * Float page overlay attached to the page view by showFloatPageNode; null when none is shown,
     * which handleNotification requires before it shows a new one.
     */
    private FloatPageNode mFloatPageNode;


    public FloatPageNode getFloatPageNode() {
        return mFloatPageNode;
    }
    public boolean isVerifyPassword() {
        return mHasVerifyPassword;
    }
    public void setHasVerifyPassword(boolean s) {
        this.mHasVerifyPassword = s;
    }
    /**
     * Hides the dock's dot view on pause; onResume only re-enables drawing and does not make the
     * dots visible again.
     */
    public void onPause() {
        if (mDockView != null && mDockView.getDotView() != null) {
            mDockView.getDotView().setVisibility(false);
        }
    }

    /**
     * Sets STATUS_CANDRAW so that update runs World frames again, then requests a redraw.
     */
    public void onResume() {
        setEnableDraw(true);
        World.getInstance().updateGLView();
    }
    /**
     * Touches only the STATUS_CANDRAW bit and keeps STATUS_INITFINISH; e.g. status 0b10 becomes
     * 0b11 on enable and stays 0b10 on disable.
     */
    private void setEnableDraw(boolean en) {
        int status = mStatusFlag;
        if (en) {
            status |= STATUS_CANDRAW;
        } else {
            status &= ~STATUS_CANDRAW;
        }
        mStatusFlag = status;
    }

    private boolean getEnableDrawStatus() {
        return (mStatusFlag & STATUS_CANDRAW) == STATUS_CANDRAW ? true : false;
    }

    /**
     * Same bit handling as setEnableDraw but for STATUS_INITFINISH; loadPage sets it after pages,
     * dock and post-effect node exist, and getPageInitFinishStatus reads it.
     */
    public void setPageInitFinish(boolean en) {
        int status = mStatusFlag;
        if (en) {
            status |= STATUS_INITFINISH;
        } else {
            status &= ~STATUS_INITFINISH;
        }
        mStatusFlag = status;
    }
    /**
     * Cleared by outside callers to keep onTouchEvent from entering hover mode; it is checked
     * there together with the status flags and the pointer id.
     */
    private boolean mCanInToHoverMode = true;
    public void setCanInToHoverMode(boolean can) {
        mCanInToHoverMode = can;
    }

    public boolean canIntoHoverMode() {
        return mCanInToHoverMode;
    }
    public void setEnableStatusbarMessage(boolean enable) {
    }

    /**
     * Window attributes are changed on the Activity's UI thread through runOnUiThread, so the
     * FLAG_FULLSCREEN change applies later, not when this returns.
     */
    public void hideStatusBarWithoutAnim() {
        class Run implements Runnable {

            @Override
            public void run() {
                WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mContext.getWindow().setAttributes(attrs);
            }

        }
        mContext.runOnUiThread(new Run());
    }

    /**
     * Same fullscreen change as hideStatusBarWithoutAnim, preceded by
     * Launcher.restoreAnimationScale(0).
     */
    public void hideStatusBar() {
        Launcher.getInstance().restoreAnimationScale(0);

        class Run implements Runnable {

            @Override
            public void run() {
                WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mContext.getWindow().setAttributes(attrs);
            }

        }
        mContext.runOnUiThread(new Run());
    }

    /**
     * Clears FLAG_FULLSCREEN on the UI thread after the same restoreAnimationScale(0) call,
     * reversing hideStatusBar.
     */
    public void showStatusBar() {
        Launcher.getInstance().restoreAnimationScale(0);

        class Run implements Runnable {

            @Override
            public void run() {
                WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
                attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mContext.getWindow().setAttributes(attrs);
            }

        }
        mContext.runOnUiThread(new Run());
    }

    /**
     * Returns the open folder's view instead of the main page view only while a folder exists and
     * launcher status 16777216 is set; onOpenFolder and onCloseFolder set and clear both together.
     */
    public PageView getPageView() {
        return mFolderPageView != null && StatusManager.getInstance().getLauncherStatus(
                16777216) ? mFolderPageView : mPageView;
    }

    public DockView getDockView() {
        return mDockView;
    }

    /**
     * Negative ids return null at once, and for other ids mPageView must exist. The dock lookup
     * goes through the static instance rather than this object, so it searches the dock of
     * whichever MainView setInstance registered.
     */
    public Cell getPageCellById(long id) {
        Cell cell = null;
        if(id>=0) {
            cell = mPageView.getPageCellById(id);
            if(cell == null) {
                cell = MainView.getInstance().getDockView().getDockCellById(id);
            }
        }
        return cell;
    }

    /**
     * Reads the bit set by setPageInitFinish; true only after loadPage has finished building.
     */
    public boolean getPageInitFinishStatus() {
        return (mStatusFlag & STATUS_INITFINISH) == STATUS_INITFINISH ? true : false;
    }

    /**
     * The first call only stamps the window start; every 12th call then sets mMsPerFrame to the
     * window's elapsed time divided by 12 and restarts the window, e.g. 12 frames across 240 ms
     * give 20 ms per frame.
     */
    private void drawMsPF()
    {
        long now = SystemClock.uptimeMillis();
        if (mStartTimeForFps == 0) {
            mStartTimeForFps = now;
        }
        mFrames++;
        if (mFrames == SAMPLE_PERIOD_FRAMES) {
            mFrames = 0;
            long delta = now - mStartTimeForFps;
            mStartTimeForFps = now;

            mMsPerFrame = (int)(delta * SAMPLE_FACTOR); // Average

        }
    }

    /**
     * The camera is rebuilt only when the size changes, and the -1 initial sizes make the first
     * call always build one. It is registered as mainCamera and made current on every call, even
     * when reused.
     */
    public void createCamera(int width, int height) {
        if(mMainCameraW != width || mMainCameraH != height) {
            mMainCameraW = width;
            mMainCameraH = height;
            mMainCamera = new Camera(width, height);
            float z = Constants.mainCameraZ;
            float n = Constants.mainCameraNear;
            float f = Constants.mainCameraFar;

            // half of the vertical field of view, in degrees
            float theta = 57.295776f * FastMath.atan2(height /2.0f, z);
            // The field of view is twice the half-angle so the z = 0 plane spans exactly height
            // units; e.g. height 1920 and camera z 960 give atan2(960, 960) = 45 degrees and a 90
            // degree view.
            mMainCamera.setFrustumPerspective(theta * 2.0f, (float) mMainCamera.getWidth() / mMainCamera.getHeight(), n, f);
            mMainCamera.setLocation(new Vector3f(0,0,z));
            mMainCamera.lookAt(new Vector3f(0,0,0), Vector3f.UNIT_Y);
        }
        CameraManager cm = World.getInstance().getCameraManager();
        cm.setCamera("mainCamera", mMainCamera);
        cm.setCurrentCamera(mMainCamera);
    }

    /**
     * Sizes of the cached cameras; -1 forces creation on the first request.
     */
    private int mMainCameraW = -1;
    private int mMainCameraH = -1;
    private int mScrollCameraW = -1;
    private int mScrollCameraH = -1;

    /**
     * Returns the cached scroll camera when width and height match the last request; otherwise
     * builds a camera over the single-page-mode page centre with an asymmetric frustum.
     */
    public Camera getScrollCamera(int width, int height) {
        if(mScrollCamera!=null && mScrollCameraW == width && mScrollCameraH == height) {
            return mScrollCamera;
        }
        mScrollCameraW = width;
        mScrollCameraH = height;
        mScrollCamera = new Camera(width, height);

        float z = Constants.mainCameraZ;
        // The near distance is the camera z minus half the width, which puts the near plane at
        // world z = width / 2; e.g. width 1080 puts it 540 units in front of z = 0.
        float n = Constants.mainCameraZ - mScrollCameraW*0.5f;
        float f = Constants.mainCameraFar;


        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float pageHeight = lp.page_height;
        // Top and bottom are measured at z = 0 from the page centre, up past the top margin and
        // status bar and down past the bottom margin and dock, then scaled by n / z onto the near
        // plane by similar triangles.
        float t = pageHeight*0.5f + Constants.status_bar_height + lp.page_view_margin_top;
        t = n*t/z;
        float b = pageHeight*0.5f + lp.dock_height + lp.page_view_margin_bottom;
        b = -n*b/z;

        // Half the view width at z = 0 is width / 2, scaled onto the near plane the same way,
        // giving a symmetric left and right.
        float k = n*0.5f*width/z;
        float l = -k;
        float r = k;

        mScrollCamera.setFrustum(n, f, l, r, t, b);

        // Camera and look-at target are raised to the page centre's y, converted from top-left
        // window coordinates to the centred ones the scene uses, so the frustum offsets above are
        // relative to that centre.
        Vector2f p = new Vector2f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(0,
                pageHeight*0.5f + Constants.status_bar_height + lp.page_view_margin_top, Constants.window_width, Constants.window_height, p);
        float py = p.getY();

        mScrollCamera.setLocation(new Vector3f(0,py,z));
        mScrollCamera.lookAt(new Vector3f(0,py,0), Vector3f.UNIT_Y);
        return mScrollCamera;
    }
    public Activity getContext() {
        return mContext;
    }

    /**
     * Scales update's time step; the default 20 with update's 0.06 factor multiplies real
     * milliseconds by 1.2.
     */
    private float mFrameDeltaTime = 20.0f;

    public void setFrameDeltaTime(float t) {
        mFrameDeltaTime = t;
    }
    public float getFrameDeltaTime() {
        return mFrameDeltaTime;
    }

    /**
     * The step passed to World.runOneFrame is the real gap since the last call, capped at 100 ms
     * and multiplied by mFrameDeltaTime * 0.06; e.g. a 16 ms gap with the default 20 gives 16 * 20
     * * 0.06 = 19.2. With drawing disabled no frame runs and only a GL view update is requested.
     */
    public void update() {
        if(getEnableDrawStatus() == true) {
            long now = SystemClock.uptimeMillis();
            if (mStartTime == 0) {
                mStartTime = now;
            }
            float delta = now - mStartTime;
            mStartTime = now;
            // Caps long gaps between frames so animations advance by at most 100 ms of real time
            // per frame.
            if(!(delta <= 100)) {
                delta = 100;
            }
            delta = delta * mFrameDeltaTime * 0.06f;

            World.getInstance().runOneFrame(delta);
        } else {
            World.getInstance().updateGLView();
        }
    }
    /**
     * The page mode goes into Constants.sPageMode first; later layout lookups such as createDock
     * and the getMaxPageCount call in createPages read it.
     */
    public void create(int mode, int width, int height) {
        Constants.sPageMode = mode;
        if(LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "MainView create : mode is " +
                    Constants.getModeName(mode) + ", w " + width + ", h " + height);
        }
        createCamera(width, height);
    }

    /**
     * Builds the FloatPageNode against getPageView(), which is the folder view while a folder is
     * open, but always attaches it to the main page view and flags float-page mode there.
     */
    private void showFloatPageNode(Page floatPage) {
        int pageIndex = getPageView().getPageIndex(floatPage);
        if(LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "###showFloatPageNode###page index = " + pageIndex + ", page = " + floatPage + ", pre-floating page = " + mFloatPageNode);
        }

        mFloatPageNode = new FloatPageNode("Float_Page_Node", floatPage, getPageView());
        mFloatPageNode.initFloatPageNode();
        mPageView.addChild(mFloatPageNode);

        mPageView.mIsInFloatPageMode = true;
        Utils.sendInvisiblePageIntent();
    }

    /**
     * With no float page shown the removal is skipped, but sendInvisiblePageIntent is still
     * called.
     */
    public void hideFloatPageNode() {
        if(mFloatPageNode != null) {
            mFloatPageNode.removeFromParent();
            mFloatPageNode = null;
        }
        Utils.sendInvisiblePageIntent();
    }

    /**
     * Cell whose click shadow is showing; set by showCellClickShadow and cleared by the fade's
     * onComplete, and both hideCellClickShadow variants need it non-null.
     */
    private Cell mClickCell;

    /**
     * Places a shadow rect at the clicked cell's world x and y, sized from the cell or, for dock
     * items, from the mode's cell width and dock height, sets launcher status 8192 and runs finish
     * synchronously. A null cell only sets the shared rect's render queue and leaves status and
     * finish alone; finish must be non-null whenever cell is.
     */
    public void showCellClickShadow(Cell cell, boolean showShadowRect, Runnable finish) {
        // Any running fade is force finished first; its onComplete nulls mClickCell and detaches
        // the shared rect, which is why the new cell is stored only after this.
        if(mHideCellClickShadowRectAnim != null) {
            mHideCellClickShadowRectAnim.forceFinish();
        }

        mClickCell = cell;

        // The rect is created once and reused for every click; the polygon offset of -1 and -2
        // pulls its depth toward the camera so it wins depth ties with geometry at the same depth.
        if(mCellClickShadowRect == null) {
            mCellClickShadowRect = RectNode.createSimpleTextureRect("cell_click_shadow", 1, 1, 0, true);
            mCellClickShadowRect.setLayer(225);
            mCellClickShadowRect.getRenderState().setIsPolygonOffset(true);
            mCellClickShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mCellClickShadowRect.getRenderState().setIsEnableBlend(true);
            mCellClickShadowRect.getRenderState().setIsEnableDepthTest(true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mCellClickShadowRect.setMaterial(m);
        }

        // Render queue 3 is used with the gaussian theme while a float page is shown, queue 1
        // otherwise.
        if(Constants.sIsGaussianTheme && MainView.getInstance().getFloatPageNode() != null) {
            mCellClickShadowRect.setRenderQueue(3);
        } else {
            mCellClickShadowRect.setRenderQueue(1);
        }
        // Before the shadow shows, the cell's unpressed animation is disabled, dock dot animations
        // are killed and the dots hidden, and page slide and sink animations are force finished.
        if(cell != null) {
            cell.disableUnpressedAnimation();
            mDockView.getDotView().forceKillAllDotAnimation();
            mDockView.getDotView().setVisibility(false);
            mPageView.forceFinishSlideAndSinkAnimation();
            StatusManager.getInstance().setLauncherStatus(8192, true);

            mCellClickShadowRect.setVisibility(true);
            // When showShadowRect is false the rect is still attached and positioned, only not
            // drawn; the fade makes it visible again.
            if(!showShadowRect) {
                mCellClickShadowRect.setVisibility(false);
            }
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            rootNode.addChild(mCellClickShadowRect);

            Vector3f cellSize = new Vector3f();
            cell.getSize(cellSize);
            float destBackw = cellSize.x;
            float destBackh = cellSize.y;
            // Dock items size the shadow from the current mode's cell_width and dock_height
            // instead of the cell's own size; both branches use the same image and scale to half
            // the target width and height.
            if (cell.getItemInfo().isDockItem()) {
                LayoutProperty lp = Constants.mode(Constants.sPageMode);
                destBackw = lp.cell_width;
                destBackh = lp.dock_height;
                mCellClickShadowRect.setImageName(ResourceValue.path("openapp_shadow.png", true));
                mCellClickShadowRect.setScale(destBackw / 2, destBackh / 2, 0);

                Vector3f pos = new Vector3f();
                cell.getWorldTranslate(pos);
                mCellClickShadowRect.setTranslate(pos.x, pos.y, 0);
            } else {
                mCellClickShadowRect.setImageName(ResourceValue.path("openapp_shadow.png", true));
                mCellClickShadowRect.setScale(destBackw / 2, destBackh / 2, 0);
                Vector3f pos = new Vector3f();
                cell.getWorldTranslate(pos);
                mCellClickShadowRect.setTranslate(pos.x, pos.y, 0);
            }
            mCellClickShadowRect.updateGeometricState();

            mCellClickShadowRect.setColor(1, 1, 1, 1);
            finish.run();
        }
    }

    /**
     * Schedules the fade through an engine Event with a 0.2 s delay and 0.2 s duration; nothing is
     * sent when no click shadow is showing.
     */
    public void hideCellClickShadow() {
        if (mClickCell != null) {
            Event e = new Event(100) {

                @Override
                public void run() {
                    hideCellClickShadow(0.2f, 0.2f, false);
                }
            };

            e.setName("hideCell");
            e.send(0f);
        }
    }
    /**
     * Starts a fade only when a cell is clicked and no fade is running, so repeated calls are
     * ignored. On completion it clears mClickCell, the timeline and status 8192, detaches the rect
     * and deletes the dock shadow texture. With force, forceFinish is called right after start.
     */
    private void hideCellClickShadow(float delay, float time, boolean force) {
        if(mClickCell != null && mHideCellClickShadowRectAnim == null)  {
            mHideCellClickShadowRectAnim = new AnimationTimeLine();
            // The clicked cell's own up animation is added to the same timeline with the same
            // duration, so cell and shadow finish together.
            mClickCell.setUpInOtherAnimation(mHideCellClickShadowRectAnim, time);
            mCellClickShadowRect.setVisibility(true);
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mCellClickShadowRect);
            anim.setDuration(time);
            anim.setEasingInOutType(14);
            // Tweens the rect's four values from 1,1,1,1 to 1,1,1,0, so only the last component
            // reaches zero, matching the setColor(1, 1, 1, 1) made when the shadow was shown.
            anim.setFromTo(3, 1, 1, 1, 1, 1, 1, 1, 0);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    mClickCell = null;
                    mHideCellClickShadowRectAnim = null;
                    mCellClickShadowRect.removeFromParent();
                    StatusManager.getInstance().setLauncherStatus(8192, false);
                    TextureManager tm = World.getInstance().getTextureManager();
                    tm.deleteTexture("t_theme_dock_openapp_shadow");
                }
            });
            mHideCellClickShadowRectAnim.setAnimation(0, anim);
            mHideCellClickShadowRectAnim.setDelay(delay);
            mHideCellClickShadowRectAnim.start();
            if(force) {
                mHideCellClickShadowRectAnim.forceFinish();
            }
        }
    }

    /**
     * Finishes a running fade, or else starts a 0.1 s fade with no delay and forces it to finish;
     * with no clicked cell the second path does nothing.
     */
    public void forceHideCellClickShadow() {
        if (mHideCellClickShadowRectAnim != null) {
            mHideCellClickShadowRectAnim.forceFinish();
        } else {
            hideCellClickShadow(0.0f, 0.1f, true);
        }
    }



    /**
     * Builds the dock once, spanning the full window width over the bottom dockHeight of the
     * window, and publishes its world transform in Constants.DOCK_VIEW_TRANSFORM.
     */
    private void createDock() {
        if(mDockView == null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            float dockHeight = prop.dock_height;
            float dockWidth = Constants.window_width;
            mDockView = new DockView(DOCK_VIEW_NAME);
            mDockView.getRenderState().setIsEnableBlend(true);
            mDockView.getRenderState().setIsPolygonOffset(true);
            mDockView.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mDockView.create();
            // x is 0 because the dock is as wide as the window; (x, y) is the dock's top-left
            // corner in top-left window coordinates.
            float x = (Constants.window_width - dockWidth)/2;
            float y = Constants.window_height - dockHeight;
            Vector2f newP = new Vector2f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(
                    x,
                    y,
                    Constants.window_width,
                    Constants.window_height,
                    newP);
            // The converted point is the top-left corner in centred coordinates, so half the width
            // is added and half the height subtracted to put the origin at the dock centre; e.g. a
            // corner converted to (-540, -660) with a 1080 by 300 dock gives (0, -810).
            mDockView.setTranslate(newP.x + dockWidth/2, newP.y - dockHeight/2, 0);
            // Local bounds run from -dockWidth/2 to dockWidth/2 in x and from -dockHeight to
            // dockHeight/2 in y around the dock origin.
            mDockView.setLocalBoundingVolume(-dockWidth/2, -dockHeight, dockWidth/2, dockHeight/2);
            addSceneNode(mDockView);
            mDockView.updateGeometricState();
            // Read after updateGeometricState so the stored transform already includes the
            // translation set above.
            Constants.DOCK_VIEW_TRANSFORM = mDockView.getWorldTransform();
        }
    }

    /**
     * Puts a new StatusBar at the centre of the top strip, window_width wide and status_bar_height
     * tall, on the scene root.
     */
    private void createStatusBar() {
        mStatusBar = new StatusBar("StatusBar");
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        rootNode.addChild(mStatusBar);

        float height = Constants.status_bar_height;
        float width = Constants.window_width;
        float screenH = Constants.window_height;
        // The scratch vector from TempVars is released after use, pairing get with release.
        TempVars tmpVar = TempVars.get();
        Vector3f v= tmpVar.vect1;
        float x = width/2;
        float y = height/2;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, width, screenH, v);
        mStatusBar.setTranslate(v.x, v.y, 0);
        mStatusBar.updateGeometricState();
        tmpVar.release();
    }

    public StatusBar getStatusBar() {
        return mStatusBar;
    }

    /**
     * Both getString variants return null instead of throwing when no Activity is held.
     */
    public String getString(int string_id) {
        String str = null;
        if(mContext != null) {
            str = mContext.getString(string_id);
        }
        return str;
    }

    public String getString(int string_id, int num) {
        String str = null;
        if(mContext != null) {
            str = mContext.getString(string_id, num);
        }
        return str;
    }

    /**
     * @param page
     *            Page which object should not be null
     */
    public void showEditPageTitleNameDialog(final Page page) {
        // Does nothing when no Activity is held; otherwise the dialog opens on the UI thread,
        // after this returns.
        if (mContext != null) {
            if (LOG.ENABLE_DEBUG)
                log.info("show edit page title name dialog begin");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Launcher.getInstance().showEditPageTitleDialog(page);
                }
            });
        }
    }

    private RectNode mBackground;
    public RectNode getBackground() {
        return mBackground;
    }

    /**
     * Creates the wallpaper rect once, bgZ behind the z = 0 plane and enlarged so it still covers
     * the screen as seen from the main camera.
     */
    private void createBg() {
        if(mBackground == null) {
            {
                float w = Constants.screen_width;
                float h = Constants.screen_height;
                float bgz = Constants.bgZ;
                float maincameraz = Constants.mainCameraZ;
                // Scaling by (bgZ + cameraZ) / cameraZ keeps its projected size at full screen
                // despite the extra distance; e.g. camera z 1000, bgZ 500 and width 1080 give
                // 1620.
                w =(bgz+maincameraz)*w/maincameraz;
                h =(bgz+maincameraz)*h/maincameraz;
                mBackground = RectNode.createSimpleTextureRect("background", w , h, -bgz, true);
                Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
                // With the gaussian theme the lock screen wallpaper bitmap is uploaded directly
                // under the background.png path and the material gets the theme's blend mask;
                // otherwise the image is loaded by name with a plain modulating material.
                if(Constants.sIsGaussianTheme) {
                    m = MaterialDef.createMaterial("TexturePreColorMaterial");
                    mBackground.setTextureName(0, ResourceValue.path("background.png"));
                    setBackgroundMaskColor(m);

                    Bitmap bmap = Utils.getLockscreenWallpaper(null);
                    String path = ResourceValue.path("background.png");
                    TextureManager tm = World.getInstance().getTextureManager();
                    Texture texture = new Texture(bmap);
                    tm.setTexture(path, texture);
                    // Bound right away, so the texture exists before loadPage renders the blurred
                    // copy from background.png.
                    texture.setCanRecycle(true);
                    texture.bind();
                } else {
                    mBackground.setImageName(ResourceValue.path("background.png"));
                }

                mBackground.setMaterial(m);
                mBackground.setColor(1, 1, 1, 1);
                SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
                rootNode.addChild(mBackground);
                mBackground.updateGeometricState();
                mBackground.setLayer(0);
                mBackground.setRenderQueue(1);
                mBackground.getRenderState().setIsUseVBO(true);
            }
        }
    }

    /**
     * Pending wallpaper and post-effect events; changeWallpaper removes both before queuing new
     * ones, so rapid calls leave only the latest change pending.
     */
    private Event mChangeWallpaperEvent;
    private Event mChangePostEffectEvent;
    /**
     * In a queued event, re-reads the wallpaper, uploads it as the background texture, renders a
     * new blurred copy with post effect switched off for that render, and when the wallpaper's
     * brightness no longer matches the current dark or light suffix, reapplies the theme to text,
     * pages, dock and status bar. If the background was never created the event does nothing.
     */
    public void changeWallpaper() {
        if (mChangeWallpaperEvent != null) {
            World.getInstance().getEventManager().removeEvent(mChangeWallpaperEvent);
        }
        if(mChangePostEffectEvent != null) {
            World.getInstance().getEventManager().removeEvent(mChangePostEffectEvent);
        }
        mChangeWallpaperEvent = null;
        mChangePostEffectEvent = null;
        mChangeWallpaperEvent = new Event(100) {

            @Override
            public void run() {
                if(mBackground != null) {
                    Bitmap ori = Utils.getLockscreenWallpaperByUri(LauncherApplication.getInstance(), Constants.sWallpaperUri);
                    // The current scheme counts as dark unless the resource suffix contains
                    // _light; with no wallpaper bitmap the image is taken to match it, so no
                    // switch happens.
                    boolean nowDark = !Constants.sGaussianResSuffix.contains("_light");
                    boolean isDarkImage = nowDark;
                    if(ori != null) {
                        isDarkImage = Utils.isDarkImage(ori);
                    }
                    // Only a mismatch, such as a dark wallpaper under a _light suffix, triggers
                    // Constants.initByTheme and the dark or light reapplication.
                    boolean needChangeDarkLight = isDarkImage != nowDark;
                    if(needChangeDarkLight) {
                        Constants.initByTheme(LauncherApplication.getInstance());
                        TextView.applyGaussianDarkLight();
                    }

                    // The old texture at the same path is deleted before the new one is stored and
                    // bound.
                    Bitmap bmap = Utils.getLockscreenWallpaper(null, ori);
                    TextureManager tm = World.getInstance().getTextureManager();
                    String path = ResourceValue.path("background.png");
                    tm.deleteTexture(path);
                    Texture texture = new Texture(bmap);
                    tm.setTexture(path, texture);
                    texture.bind();
                    // When an unlock animation texture exists it is rebuilt from the new bitmap,
                    // which is then handed to loadGaussianAnimBackTexture and not recycled here;
                    // otherwise the bitmap is recycled at once.
                    if(tm.getTexture("t_blur_anim_background") != null) {
                        tm.deleteTexture("t_blur_anim_background");
                        mChangeThemeHandler.loadGaussianAnimBackTexture(bmap);
                    } else {
                        bmap.recycle();
                    }
                    Camera currentCamera = World.getInstance().getCameraManager().getCurrentCamera();
                    // Post effect is switched off during the forced blur draw and switched back on
                    // only by mChangePostEffectEvent, queued afterwards.
                    final boolean isUsePostEffect = World.getInstance().getRenderManager().isUsePostEffect();
                    if(isUsePostEffect) {
                        World.getInstance().getRenderManager().setUsePostEffect(false);
                    }
                    // The forced draw runs the blur material once into t_blur_background; the
                    // off-screen rect is cleared after the texture id is logged.
                    RectNode gaussianRect = generateBackgroundGaussianTexture();
                    gaussianRect.setSceneNodeForceRender(true);
                    gaussianRect.draw(currentCamera);
                    gaussianRect.setSceneNodeForceRender(false);
                    World.getInstance().updateGLView();

                    Texture ga = tm.getTexture("t_blur_background");
                    if(ga != null) {
                        LOG.e("changeWallpaper TEXTURE_ID_BLUR_BACKGROUND texture id:" + ga.getTexID());
                    } else {
                        LOG.e("changeWallpaper TEXTURE_ID_BLUR_BACKGROUND texture null");
                    }

                    gaussianRect.clear(true);


                    // A background still on another material is switched to
                    // TexturePreColorMaterial, because setBackgroundMaskColor casts to that type.
                    if(!(mBackground.getMaterial() instanceof TexturePreColorMaterial)) {
                        Material m = MaterialDef.createMaterial("TexturePreColorMaterial");
                        mBackground.setTextureName(0, ResourceValue.path("background.png"));
                        mBackground.setMaterial(m);
                    }
                    setBackgroundMaskColor(mBackground.getMaterial());
                    if(needChangeDarkLight) {
                        for (Page page : getPageView().getAllPages()) {
                            page.applyGaussianDarkLight();
                        }

                        DockView dock = getDockView();
                        if (dock != null) {
                            dock.applyGaussianDarkLight();
                        }
                    }

                    // Always created, but restores post effect only when it was on before;
                    // isUsePostEffect is final so the inner event sees the value read above.
                    mChangePostEffectEvent = new Event(100) {
                        @Override
                        public void run() {
                            if(isUsePostEffect) {
                                World.getInstance().getRenderManager().setUsePostEffect(true);
                            }
                        }
                    };
                    if(mChangePostEffectEvent != null) {
                        mChangePostEffectEvent.send(0);
                        // The status bar colour is set through Launcher's handler, using the
                        // _light variant for a wallpaper that is not dark; isDarkImage is copied
                        // to a final local for the Runnable.
                        if(needChangeDarkLight) {
                            final boolean isDark = isDarkImage;
                            Launcher.getInstance().mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(isDark) {
                                        Utils.setStatusBarColor(ThemeManager.getCurrentTheme(LauncherApplication.getInstance()));
                                    } else {
                                        Utils.setStatusBarColor(ThemeManager.getCurrentTheme(LauncherApplication.getInstance()), "_light");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };

        if (mChangeWallpaperEvent != null) {
            mChangeWallpaperEvent.send(0);
        }
    }

    /**
     * Deletes every mesh whose name contains multigaussian_.
     */
    public void clearExtraMesh() {
        World.getInstance().getMeshManager().clearMeshContainsName("multigaussian_");
    }

    /**
     * Keeps only the first non-null mesh; later calls, null or not, leave it unchanged.
     */
    private Mesh mCellBackgroundBackupMesh = null;
    public void setCellBackMesh(Mesh mesh) {
        if(mCellBackgroundBackupMesh == null && mesh != null) {
            mCellBackgroundBackupMesh = mesh;
        }
    }
    public Mesh getCellBackMesh() {
        return mCellBackgroundBackupMesh;
    }

    /**
     * Both visibility toggles do nothing before createBg has run.
     */
    public void hideBackground() {
        if(mBackground != null) {
            mBackground.setVisibility(false);
        }
    }
    public void showBackground() {
        if(mBackground != null) {
            mBackground.setVisibility(true);
        }
    }
    private boolean mHasVerifyPassword = false;
    private ChangeThemeHandler mChangeThemeHandler;

    /**
     * Page modes 4 and 5 allow 20 pages and every other mode 36; createPages uses it to cut the
     * startup list and to mark a new empty page read-only.
     */
    public static int getMaxPageCount(int sPageMode) {
        final int maxMulitPageNum = 20;
        final int maxSinglePageNum = 36;
        int ret;
        switch(sPageMode) {
            case 4:
            case 5:
                ret = maxMulitPageNum;
                break;
            default :
                ret = maxSinglePageNum;
                break;
        }
        return ret;
    }

    /**
     * World positions of page 0's cells, captured at the end of createPages; in the shown code the
     * multi-page list is only read for its size and getter, never filled.
     */
    private ArrayList<Vector3f> mAllCellsWorldTranslateSinglePageMode = new ArrayList<Vector3f>();
    private ArrayList<Vector3f> mAllCellsWorldTranslateMultiPageMode = new ArrayList<Vector3f>();
    /**
     * Lays out the startup pages from LauncherModel.pageInfoListWhenStartUp: page view bounds from
     * single-page geometry, one Page per info with its status driving locking, visibility and
     * placement, an empty page when none is visible, and a snapshot of cell positions. The startup
     * list is cleared at the end, so a later call finds no infos.
     */
    public void createPages() {
        if(LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "MainView createPages begin !");
        }
        SceneManager sm = World.getInstance().getSceneManager();
        SceneNode root = sm.getRootNode();

        // Geometry always comes from SINGLE_PAGE_MODE, whatever Constants.sPageMode is.
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float pageViewWidth = prop.page_width;
        float pageViewHeight = prop.page_height;
        Vector2f p = new Vector2f();
        float leftBottomX = prop.page_view_margin_left;
        // The page area's bottom-left and top-right corners are computed in top-left window
        // coordinates and converted to centred ones; only their y values set the bounds, while x
        // spans the whole window width.
        float leftBottomY = Constants.status_bar_height + prop.page_view_margin_top + (pageViewHeight);
        float rightTopX = prop.page_view_margin_left + pageViewWidth;
        float rightTopY = Constants.status_bar_height + prop.page_view_margin_top;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(leftBottomX, leftBottomY, Constants.window_width, Constants.window_height, p);
        leftBottomX = p.x;
        leftBottomY = p.y;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(rightTopX, rightTopY, Constants.window_width, Constants.window_height, p);
        rightTopX = p.x;
        rightTopY = p.y;
        mPageView.setBoundingRect(new Vector2f(-Constants.window_width / 2, leftBottomY),
                new Vector2f(Constants.window_width / 2, rightTopY));

        root.addChild(mPageView);

        // (x, y) starts at the centre of the first page slot and moves one slot right per visible
        // page below.
        float x = prop.page_view_margin_left + 0.5f * pageViewWidth;
        float y = prop.page_view_margin_top + Constants.status_bar_height + 0.5f * pageViewHeight;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, Constants.window_width, Constants.window_height, p);
        x = p.x;
        y = p.y;
        mPageView.updateGeometricState();

        //create pages
        List<PageInfo> infos;
        List<PageInfo> overPageCountLimitedList = null;
        // Infos past the mode's limit are split off; e.g. 40 infos with a limit of 36 build pages
        // for the first 36, while the last 4 only get their status-2 apps locked. subList views
        // are backed by the startup list, so both must be used before it is cleared.
        int pageTotalCount = LauncherModel.pageInfoListWhenStartUp.size();
        final int maxCount = getMaxPageCount(Constants.sPageMode);
        if(pageTotalCount > maxCount) {
            infos = LauncherModel.pageInfoListWhenStartUp.subList(0, maxCount);
            overPageCountLimitedList = LauncherModel.pageInfoListWhenStartUp.subList(maxCount, pageTotalCount);
        } else {
            infos = LauncherModel.pageInfoListWhenStartUp;
        }

        //****create page for the normal pages****//
        ArrayList<Page> pageList = new ArrayList<Page>();
        List<String> pageObjectNameList = new ArrayList<String>();
        List<String> lockPackageList = new ArrayList<String>();
        PageInfo wpinfo = new PageInfo();
        wpinfo.pageIndex = infos.size();
        wpinfo.pageType = 1;
        int count = 0;
        List<Page> invisiblePages = new ArrayList<Page>();
        // Pages are created in info order; negative page indexes are skipped with an error log.
        for(int i=0; i<infos.size(); i++) {
            PageInfo info = infos.get(i);
            int pageIndex = info.pageIndex;
            if(LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "load page id [" + info.pageIndex + "], index [" + pageIndex
                        + "], title [" + info.getPageName() + "], status [" + Page.getStatusName(info.status) + "]");
            }
            if(pageIndex < 0){
                log.error("DEBUG", "pageIndex < 0 return !");
                continue;
            }

            //create normal page
            Page page = mPageView.createPage(pageIndex, info.getPageName(), info);
            page.setPageStatus(info.status);

            ArrayList<String> pkgNames = page.getAppsPackageNameList();
            int status = info.status;
            // Packages of status-2 pages are collected and locked together after the loop.
            if (status == 2) {
                lockPackageList.addAll(pkgNames);
            }

            //init the first 2 visible pages
            if(2 > count && status == 0) {
                // Only these pages get content now; other status-0 pages and all other statuses
                // stay hidden here.
                page.initPageContent();
                page.setVisibility(true);
                ++count;
            } else {
                page.setVisibility(false);
            }

            // Get invisible pages
            if (status == 1) {
                invisiblePages.add(page);
            }

            // add it to global pagelist
            pageList.add(page);
            pageObjectNameList.add(page.toString());
        }
        Launcher activity = Launcher.getInstance();

        // All status-1 pages are reported in one call, even when the list is empty.
        Utils.sendInvisiblePageIntent(invisiblePages, activity);

        if (lockPackageList.size() > 0) {
            activity.setPackageLockStatus(true, lockPackageList);
        }

        //****handle the pages over count limited****//
        //to lock its apps and so on
        if(overPageCountLimitedList != null) {
            // Pages beyond the limit get no Page object; for status 2 their apps are looked up in
            // LauncherModel by page index only to lock the packages.
            int size = overPageCountLimitedList.size();
            if(size>0) {
                List<String> pkgs = new ArrayList<String>();
                for(int i=0; i<size; i++) {
                    PageInfo pageInfo = overPageCountLimitedList.get(i);
                    if(pageInfo.status == 2) {
                        ArrayList<ItemInfo> apps = LauncherModel.getAppInfos(pageInfo.pageIndex);
                        if(apps!=null && apps.size()>0) {
                            for(ItemInfo info : apps) {
                                pkgs.add(info.packageName);
                            }
                        }
                    }
                }
                //set package lock status
                if(pkgs.size()>0) {
                    activity.setPackageLockStatus(true, pkgs);
                }
            }
        }

        // Clearing also empties both subList views taken above, which is why it comes after their
        // last use.
        LauncherModel.pageInfoListWhenStartUp.clear();

        //****add normal page to the PageView****//
        //and the invisible page to the invisibleList
        //put page to correct position
        ArrayList<Page> invisiblePageList = new ArrayList<Page>();
        // Status-0 pages are placed in a row and added to the page view; any other status parks
        // the page at x = INVISIBLE_PAGE_INIT_POSITION and sends it to the invisible list.
        for(int i=0; i<pageList.size(); i++) {
            Page page = pageList.get(i);

            if (page.getPageStatus() == 0) {
                page.setTranslate(x, y, 0);
                // Each slot is margin_left + page_width + margin_right wide; e.g. margins of 30
                // and a width of 1020 step x by 1080.
                x += prop.page_view_margin_left;
                x += prop.page_width;
                x += prop.page_view_margin_right;
                mPageView.addPage(page);
                page.forceUpdateWorldTransforms();
                page.updateWorldBoundingVolume();
            } else {
                //move this page and its added widget off side window
                invisiblePageList.add(page);
                page.setTranslate(INVISIBLE_PAGE_INIT_POSITION, 0, 0);
                page.forceUpdateWorldTransforms();
            }
        }

        if(LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "mPageList size         ==> " + mPageView.getVisiblePageCount());
        }
        if(LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "invisiblePageList size ==> " + invisiblePageList.size());
        }

        // The name map is built from the toString of every created page, visible or not.
        mPageView.createPageNameMap(pageObjectNameList);
        mPageView.addToInvisiblePageList(invisiblePageList);


        // With no visible page an empty page is added; it is read-only once the page count has
        // reached the mode's maximum, and only a writable page takes the next index.
        if(mPageView.getPageList().size()==0) {
            //last page
            boolean isReadOnly = false;
            if(mPageView.getPageCount() >= getMaxPageCount(Constants.sPageMode)) {
                isReadOnly = true;
            }
            int newIndex = mPageView.getPageCount();
            Page page = mPageView.createEmptyPage(isReadOnly);
            page.initPageContent();
            page.setVisibility(true);
            if(!isReadOnly) {
                page.pageIndex = newIndex;
            }
            //如果mPageParentForTranslate节点的坐标不是（0，0）的话
            //需要将目标世界坐标系的值转换到父坐标系中
            Transform tinv = mPageView.getPageParentForTranslate().getWorldTransform().inverse();
            Vector3f result = new Vector3f();
            Vector3f targetLoc = new Vector3f(x, y, 0);
            result = tinv.transformVector(targetLoc, result);

            page.setTranslate(result.x, result.y, 0);
        }

        if(LOG.ENABLE_DEBUG) {
            log.error("A140", "########## "+mPageView.getPageCount());
        }


        mPageView.updateGeometricState();
        //save all cells world translate
        {
            // Only page 0's cells are recorded, and the list is cleared first so repeated calls do
            // not accumulate entries.
            ArrayList<Cell> allcells = mPageView.getPageByIndex(0).getAllPageCell();

            mAllCellsWorldTranslateSinglePageMode.clear();
            if(LOG.ENABLE_DEBUG) {
                log.info("### update cellworldTranslateSinglePageMode data, cell size = " + allcells.size());
            }

            for(int i=0; i<allcells.size(); i++) {
                Cell c = allcells.get(i);
                Vector3f worldPos = new Vector3f();
                c.getWorldTranslate(worldPos);
                mAllCellsWorldTranslateSinglePageMode.add(worldPos);
            }
        }
    }

    public ArrayList<Vector3f> getAllCellsWorldTranslateSinglePageMode() {
        return mAllCellsWorldTranslateSinglePageMode;
    }
    public ArrayList<Vector3f> getAllCellsWorldTranslateMultiPageMode() {
        return mAllCellsWorldTranslateMultiPageMode;
    }

    /**
     * Loading is allowed only after Constants has finished initialising.
     */
    private boolean isMainViewCreateOK() {
        return Constants.CONSTANTS_INIT_DONE;
    }

    /**
     * Checks StringUtil.floatToStringWithFactorLength with assert, which checks nothing unless the
     * VM runs with assertions enabled; 0.345 at 2 digits is expected to give 0.34, so digits are
     * truncated rather than rounded.
     */
    private void testUtil() {
        Float f = new Float(0.1);
        String str = StringUtil.floatToStringWithFactorLength(f, 2);
        assert str.equals("0.1");
        str = StringUtil.floatToStringWithFactorLength(new Float(123.3), 1);
        assert str.equals("123.3");
        Float f1 = new Float(0.345);
        str = StringUtil.floatToStringWithFactorLength(f1, 2);
        assert str.equals("0.34");
    }

    private void addSceneNode(SceneNode sn) {
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        rootNode.addChild(sn);
    }

    /**
     * Test shape: an O-shaped textured rect with the given sizes at layer 6, its inner rect
     * hidden, attached to the root.
     */
    private void testOShape() {
        mOShapeRect = RectNode.createOShapeSimpleTextureRect("oshape", 238, 304, 400, 500, 5, true);
        mOShapeRect.setRenderQueue(1, true);
        mOShapeRect.setLayer(6);
        mOShapeRect.setShowInnerRect(false);
        mOShapeRect.setImageName(ResourceValue.path("back1.png"));
        addSceneNode(mOShapeRect);
    }

    /**
     * Two four-point segments from (0, 0) to (1, 1); the second starts at (0.2825, 0.274), where
     * the first ends, and the control points on both sides of it lie on one line of slope about
     * 2.37, so the join has no kink.
     */
    private ArrayList<ArrayList<Vector3f>> createBezierSeg() {
        ArrayList<Vector3f> seg1 = new ArrayList<Vector3f>();
        seg1.add(new Vector3f(0.0f, 0.0f, 0.0f));
        seg1.add(new Vector3f(0.1648f, 0.0f, 0.0f));
        seg1.add(new Vector3f(0.1848f, 0.0425f, 0.0f));
        seg1.add(new Vector3f(0.2825f, 0.274f, 0.0f));
        ArrayList<Vector3f> seg2 = new ArrayList<Vector3f>();
        seg2.add(new Vector3f(0.2825f, 0.274f, 0.0f));
        seg2.add(new Vector3f(0.3949f, 0.5401f, 0.0f));
        seg2.add(new Vector3f(0.5956f, 1.0f, 0.0f));
        seg2.add(new Vector3f(1.0f, 1.0f, 0.0f));
        ArrayList<ArrayList<Vector3f>> segments = new ArrayList<ArrayList<Vector3f>>();
        segments.add(seg1);
        segments.add(seg2);
        return segments;
    }

    /**
     * Draws that curve in a unit square scaled to 400 by 300 and turned a quarter turn (pi / 2)
     * about z, with depth test off.
     */
    private void testCurveNode() {
        mTestCurveNode = new CurveNode("curveNode");
        new Vector3f(0.1667f, 0.7f, 0.0f);
        new Vector3f(0.5711f, 0.9589f, 0.0f);
        ArrayList<ArrayList<Vector3f>> segments = createBezierSeg();
        mTestCurveNode.createBezier(1000, segments, new Vector4f(1.0f, 0.0f, 0.0f, 1.0f));
        float width = 400.0f;
        float height = 300.0f;
        mTestCurveNode.setScale(width, height, 1.0f);
        mTestCurveNode.setRotation(1.5707964f, new Vector3f(0.0f, 0.0f, 1.0f));
        mTestCurveNode.setRenderQueue(1);
        mTestCurveNode.getRenderState().setIsEnableDepthTest(false);
        addSceneNode(mTestCurveNode);
        mTestCurveNode.updateGeometricState();
    }

    /**
     * These status bar text helpers forward to mStatusBar and need createStatusBar to have run.
     */
    public void showStatusBarText(AnimationTimeLine timeline, float duration, int selectedAppCount) {
        mStatusBar.showStatusBarText(timeline, duration, selectedAppCount);
    }

    public void hideStatusBarText(AnimationTimeLine timeline, float duration) {
        mStatusBar.hideStatusBarText(timeline, duration);
    }

    public void updateStatusBarText(int selectedAppCount) {
        mStatusBar.updateStatusBarText(selectedAppCount);
    }

    public void updateStatusBarTextToLongPressText() {
        mStatusBar.changeToLongPressText();
    }

    /**
     * Appends a MainView element with the view's flags and counts plus the page and dock views'
     * own XML, then a separate rootView element with the whole scene tree; both views must exist.
     */
    public void writeXML(Element parent, Document document) {
        Element element = document.createElement("MainView");
        element.setAttribute("longPressAndPointerMove", "" + longPressAndPointerMove);
        element.setAttribute("mHasVerifyPassword", "" + mHasVerifyPassword);
        element.setAttribute("mFrameDeltaTime", "" + mFrameDeltaTime);
        element.setAttribute("mAllCellsWorldTranslateSinglePageModeCount",
                "" + mAllCellsWorldTranslateSinglePageMode.size());
        element.setAttribute("mAllCellsWorldTranslateMultiPageModeCount",
                "" + mAllCellsWorldTranslateMultiPageMode.size());
        element.setAttribute("isVerifyPasswordRunning", "" + isVerifyPasswordRunning);
        element.setAttribute("mCellClickShadowRect", "" + mCellClickShadowRect);
        element.setAttribute("mIsHardKeyLocked", "" + mIsHardKeyLocked);
        element.setAttribute("mIsTouchLocked", "" + mIsTouchLocked);
        element.setAttribute("mCanInToHoverMode", "" + mCanInToHoverMode);
        element.setAttribute("mIsBatchMode", "" + mIsBatchMode);
        element.setAttribute("isLoadingConfig", "" + isLoadingConfig);
        element.setAttribute("mStatusFlag", "" + mStatusFlag);
        mPageView.writeXML(element, document);
        mDockView.writeXML(element, document);
        parent.appendChild(element);
        Element rootView = document.createElement("rootView");
        SceneNode root = World.getInstance().getSceneManager().getRootNode();
        root.writeXML(rootView, document);
        parent.appendChild(rootView);
    }

    public RectNode getPostEffectRect() {
        return mPostEffectRect;
    }

    /**
     * The rect samples the texture named by Constants.sCurrentRenderTarget and starts detached;
     * setUsePostEffect attaches it to the post-effect root.
     */
    private void createPostEffectNode() {
        mPostEffectRect = RectNode.createSimpleTextureRect(Constants.sCurrentRenderTarget, Constants.screen_width,
                Constants.screen_height, 0, false);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mPostEffectRect.setMaterial(m);
        mPostEffectRect.setRenderQueue(3);
        mPostEffectRect.setLayer(0);
        mPostEffectRect.getRenderState().setIsPolygonOffset(true);
        mPostEffectRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mPostEffectRect.getRenderState().setIsEnableBlend(false);
        mPostEffectRect.getRenderState().setIsEnableDepthTest(true);
        mPostEffectRect.setImageName(Constants.sCurrentRenderTarget);
    }

    /**
     * Attaching happens only when the rect has no parent and removal only when it has one, so
     * repeated calls change nothing. Corners switch render queue to match, and the render manager
     * flag is set last.
     */
    public void setUsePostEffect(boolean use) {
        if(use) {
            if(mPostEffectRect != null && mPostEffectRect.getParent() == null) {
                SceneNode rootNode = World.getInstance().getSceneManager().getPostEffectRootNode();
                rootNode.addChild(mPostEffectRect);
                rootNode.updateGeometricState();
            }
        } else if(mPostEffectRect != null && mPostEffectRect.getParent() != null) {
            mPostEffectRect.removeFromParent();
        }
        setScreenCornerUsePostEffect(use);
        World.getInstance().getRenderManager().setUsePostEffect(use);
    }

    /**
     * Test helper: a fixed 1080 by 1920 gaussian blur rect with blur size 20 on the post-effect
     * root, with post effect turned on. It stores into mTestRect, the same field createTestRect
     * uses.
     */
    public void createBlurRect() {
        mTestRect = RectNode.createSimpleTextureRect("testBlur", 1080, 1920, 0, false);
        mTestRect.setRenderQueue(3);
        int blurSize = 20;
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(new Integer(blurSize));
        GaussianBlurEffectMaterial m = (GaussianBlurEffectMaterial) MaterialDef.createMaterial("GaussianBlurEffectMaterial",
                blurSize, params);
        m.setSize(1080, 1920);
        mTestRect.setMaterial(m);
        mTestRect.setLayer(1);
        mTestRect.getRenderState().setIsEnableDepthTest(true);
        mTestRect.getRenderState().setIsEnableBlend(false);
        SceneNode root = World.getInstance().getSceneManager().getPostEffectRootNode();
        root.addChild(mTestRect);
        root.updateGeometricState();
        World.getInstance().getRenderManager().setUsePostEffect(true);
    }

    /**
     * Normal density with mean 0 and sigma 1.5, exp(-x^2 / 4.5) / (1.5 * sqrt(2 pi)); e.g. x = 0
     * gives about 0.266.
     */
    private float getNormalDistribute(float x) {
        float u = 0.0f;
        float t = 1.5f;
        float m = t * FastMath.sqrt(6.283185f);
        float k = -(x - u) * (x - u) / (2.0f * t * t);
        float result = FastMath.exp(k) / m;
        return result;
    }

    /**
     * Two-dimensional normal density exp(-(x^2 + y^2) / (2 t^2)) / (2 pi t^2); e.g. x = y = 0 with
     * t = 1.5 gives 1 / 14.137, about 0.0707.
     */
    private float getNormalDistribute(float x, float y, float t) {
        float m = -(x * x + y * y) / (2.0f * t * t);
        float result = FastMath.exp(m) / (6.2831855f * t * t);
        return result;
    }

    /**
     * Logs the 3 by 3 kernel of that density for t = 1.5, row by row over y from -1 to 1.
     */
    private void printD() {
        for(int i = -1; i <= 1; i++) {
            for(int j = -1; j <= 1; j++) {
                float m = getNormalDistribute(j, i, 1.5f);
                log.info("DEBUG", "x = " + j + " , y = " + i + " , result = " + m);
            }
        }
    }

    /**
     * Decodes background.png from assets, blurs it with radius 20 and saves the result as
     * blurtest.png; an IOException is rethrown as an unchecked exception.
     */
    private void testBlurImage() {
        String path = ResourceValue.path("background.png");
        Bitmap bmap;
        try {
            InputStream is = AssetManager.open(path);
            bmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            throw new RuntimeException("load image error");
        }
        Bitmap newImage = Utils.blurBitmap(getContext(), bmap, 20.0f);
        Image.saveBitmap("blurtest.png", newImage);
    }

    /**
     * Builds the whole scene once. It returns early until Constants are initialised, while
     * Launcher is missing or still initialising data, and after a first successful call, since
     * mPageView is then non-null.
     */
    public void loadPage() {
        if(!isMainViewCreateOK()) {
            return;
        }
        if(Launcher.getInstance() == null) {
            log.error("DEBUG", "loadPage return by Launcher is null");
            return;
        }
        if(Launcher.getInstance().DATA_INIT_RUNNING || mPageView != null) {
            return;
        }
        mPageView = new PageView("PageView");
        createStatusBar();
        createBg();
        if(LOG.ENABLE_DEBUG) {
            log.info("unlock all package !");
        }
        // Every package in the item map is unlocked before pages are built, and createPages then
        // relocks those on status-2 pages; the contains check keeps the list free of duplicates.
        List<String> pkgs = new ArrayList<String>();
        HashMap<Long, ItemInfo> itemMap = LauncherModel.getItemMap();
        List<Long> ids = new ArrayList<Long>(itemMap.keySet());
        for(Long id : ids) {
            ItemInfo info = itemMap.get(id);
            if(info != null && info.packageName != null && !pkgs.contains(info.packageName)) {
                pkgs.add(info.packageName);
            }
        }
        Launcher.getInstance().setPackageLockStatus(false, pkgs);
        // Creation order is status bar, background, pages, dock, post-effect rect;
        // setPageInitFinish comes after all of them, so getPageInitFinishStatus turns true only
        // once they exist.
        createPages();
        createDock();
        createPostEffectNode();
        setPageInitFinish(true);
        // DragLayer scrolls this page view and uses this dock; onOpenFolder and onCloseFolder
        // later swap the scroll page.
        DragLayer.getInstance().setScrollPage(mPageView);
        DragLayer.getInstance().setDockPage(mDockView);
        mPageView.forceUpdateGeometricState();
        CameraManager cm = World.getInstance().getCameraManager();
        Camera currentCamera = cm.getCurrentCamera();
        // The blur is rendered immediately with a forced draw, and the rect is cleared only in a
        // later queued event, after the texture id is logged.
        if(Constants.sIsGaussianTheme) {
            final RectNode gaussianRect = generateBackgroundGaussianTexture();
            gaussianRect.setSceneNodeForceRender(true);
            gaussianRect.draw(currentCamera);
            gaussianRect.setSceneNodeForceRender(false);
            World.getInstance().updateGLView();
            new Event(100) {
                @Override
                public void run() {
                    Texture ga = World.getInstance().getTextureManager().getTexture("t_blur_background");
                    if(ga != null) {
                        LOG.e("loadPage TEXTURE_ID_BLUR_BACKGROUND texture id:" + ga.getTexID());
                    } else {
                        LOG.e("loadPage TEXTURE_ID_BLUR_BACKGROUND texture null");
                    }
                    gaussianRect.clear(true);
                }
            }.send(0);
        }
        // render every page once so their content is ready
        ArrayList<Page> allpage = mPageView.getPageList();
        for(int i=0; i<allpage.size(); i++) {
            Page p = allpage.get(i);
            p.setSceneNodeForceRender(true);
            p.draw(currentCamera);
            p.setSceneNodeForceRender(false);
        }
        ArrayList<Page> allInvisiblePages = mPageView.getAllInvisiblePageList();
        for(int i=0; i<allInvisiblePages.size(); i++) {
            Page p = allInvisiblePages.get(i);
            p.setSceneNodeForceRender(true);
            p.draw(currentCamera);
            p.setSceneNodeForceRender(false);
        }
        // Corners are attached after everything else on the root.
        generateScreenCorner();
        LauncherTracker.getInstance().flushAllStatusWhenAppStart();
    }

    /**
     * Returns an unattached rect whose material blurs background.png into the render target
     * t_blur_background; the caller draws it once and clears it. Any old texture of that name is
     * deleted first so a new target is made.
     */
    public RectNode generateBackgroundGaussianTexture() {
        RectNode gaussianRect = RectNode.createSimpleTextureRect("gaussianback", Constants.screen_width,
                Constants.screen_height, 0, false);
        ArrayList<Object> params = new ArrayList<Object>();
        int blurSize = 20;
        params.add(new Integer(blurSize));
        World.getInstance().getTextureManager().deleteTexture("t_blur_background");
        GaussianBlurEffectMaterial material = (GaussianBlurEffectMaterial) MaterialDef.createMaterial("GaussianBlurEffectMaterial",
                blurSize, params);
        material.setRenderTargetName(1, "t_blur_background");
        material.setTargetTexture(ResourceValue.path("background.png"));
        // The blur runs at one sixth of screen size (0.5 / 3) in each direction; e.g. 1080 by 1920
        // blurs at 180 by 320.
        material.setSize((int) (Constants.screen_width * 0.5f / 3.0f), (int) (Constants.screen_height * 0.5f / 3.0f));
        gaussianRect.setMaterial(material);
        gaussianRect.setRenderQueue(1);
        // keep it off screen
        gaussianRect.setTranslateX(9999.0f);
        gaussianRect.updateGeometricState();
        return gaussianRect;
    }

    /**
     * Dumps the scene before rendering when DUMP_SCENE_FRAME_BEFORE is set.
     */
    @Override
    public void frameBeforeRender(float deltaT) {
        if(DUMP_SCENE_FRAME_BEFORE) {
            dumpAllScene();
        }
        if(DUMP_DB_FRAME_BEFORE) {
        }
        if(DUMP_LAYER_FRAME_BEFORE) {
        }
        if(DUMP_UI_FRAME_BEFORE) {
        }
    }

    /**
     * After rendering, updates the ms-per-frame sample when DUMP_FPS is on and dumps the scene if
     * asked, then clears all eight before and after flags so each request lasts one frame.
     */
    @Override
    public void frameAfterRender(float deltaT) {
        if(DUMP_FPS) {
            drawMsPF();
            float msPerFrame = mMsPerFrame;
            if(mFrames == 0) {
                float t = 1000.0f / msPerFrame;
                int fps = (int) t;
            }
        }
        if(DUMP_SCENE_FRAME_AFTER) {
            dumpAllScene();
        }
        DUMP_SCENE_FRAME_BEFORE = false;
        DUMP_DB_FRAME_BEFORE = false;
        DUMP_UI_FRAME_BEFORE = false;
        DUMP_LAYER_FRAME_BEFORE = false;
        DUMP_SCENE_FRAME_AFTER = false;
        DUMP_DB_FRAME_AFTER = false;
        DUMP_UI_FRAME_AFTER = false;
        DUMP_LAYER_FRAME_AFTER = false;
    }

    /**
     * Looks in the page view, then the dock, skipping either if not yet created, and takes any id,
     * including negative ones.
     */
    public Cell getCellById(long id) {
        Cell cell = null;
        if(mPageView != null) {
            cell = mPageView.getPageCellById(id);
        }
        if(cell == null && mDockView != null) {
            cell = mDockView.getDockCellById(id);
        }
        return cell;
    }

    /**
     * Payload pairing the node a touch enters with the one it leaves; the two-argument constructor
     * takes the entered node first.
     */
    public static class TouchViewSwitchData{
        public SceneNode enterNode;
        public SceneNode exitNode;
        public TouchViewSwitchData() {}
        public TouchViewSwitchData(SceneNode enter, SceneNode exit) {
            exitNode = exit;
            enterNode = enter;
        }
    }
    /**
     * Does no work in the timer task itself but sends an engine Event that reads the current time
     * and posts TIME_CHANGE_NOTIFY with hour (0-23), minute and second as Integers in that order,
     * then requests a redraw.
     */
    private static class MyTimerTask extends TimerTask
    {
        @Override
        public void run() {
            Event e  = new Event(100) {
                @Override
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    long millSecond = System.currentTimeMillis();
                    calendar.setTimeInMillis(millSecond);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int seconds = calendar.get(Calendar.SECOND);
                    @SuppressWarnings("unused")
                    int tempAMOrPm = calendar.get(Calendar.AM_PM);
                    Notification n = new Notification();
                    n.addData(new Integer(hour));
                    n.addData(new Integer(minute));
                    n.addData(new Integer(seconds));

                    NotificationManager.getCurrentNotificationManager().postNotification(TIME_CHANGE_NOTIFY, n);
                    World.getInstance().updateGLView();
                }
            };
            e.send(0);
        }
    }

    private boolean longPressAndPointerMove = false;
    private boolean isVerifyPasswordRunning = false;
    private SceneNode mCurrentTouchView;
    /**
     * View that took the first touch of the current gesture in onTouchEvent; later events of the
     * gesture go to it, and it is cleared when the gesture ends.
     */
    private SceneNode mFirstDownTouchView;
    private PageView mPageView = null;
    private FolderPageView mFolderPageView;
    private DockView mDockView;
    private StatusBar mStatusBar;
    private float mTouchSize = 0.0f;
    /**
     * Set by lockHardKey; handleKey and dispatchKeyEvent drop key events while it is true.
     */
    private boolean mIsHardKeyLocked = false;
    /**
     * Set by requestLockTouch; onTouchEvent drops event types other than 12 and 3 while it is
     * true, and dispatchTouchEvent rejects new downs until the lock's deadline.
     */
    private boolean mIsTouchLocked = false;
    public boolean mIsBatchMode = true;
    private boolean isLoadingConfig = false;
    private NotificationManager mNotificationManager;
    /**
     * Holds the STATUS_CANDRAW and STATUS_INITFINISH bits.
     */
    private int mStatusFlag = 0;
    private Activity mContext;
    public RectNode mCellClickShadowRect;
    public final String DOCK_VIEW_NAME = "dock-view";

    /**
     * Creates the theme change handler and registers it as ChangeThemeHandler's instance, so a
     * second MainView replaces it; setInstance is not called here.
     */
    public MainView(Activity context) {
        if(LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "MainView init !");
        }
        mContext = context;
        mChangeThemeHandler = new ChangeThemeHandler();
        ChangeThemeHandler.setInstance(mChangeThemeHandler);
    }

    /**
     * The lock deadline is mTouchLockRequestedTime + mTouchLockTimeOut in uptime milliseconds;
     * both 0 means no deadline.
     */
    private long mTouchLockRequestedTime = 0;
    private long mTouchLockTimeOut = 0;
    private boolean mOnPlayFlagDismissAnimation = false;
    public void lockTouchEventForOneSecond() {
        requestLockTouch(true, 1000);
    }
    public void unLockTouchEvent() {
        if(LOG.ENABLE_DEBUG) {
            log.info("A140", " touch key unlock");
        }
        requestLockTouch(false, 0);
    }

    /**
     * Both lock methods go through requestLockTouch, this one with a 30 s timeout.
     */
    public void lockTouchEvent() {
        if(LOG.ENABLE_DEBUG) {
            log.info("A140", " touch key lock");
        }
        requestLockTouch(true, 30*1000);
    }

    /**
     * Locking keeps whichever deadline is later: a 30 s lock taken at 1000 ends at 31000, and a 1
     * s request at 5000, ending 6000, leaves it as is. Unlocking clears the deadline, and
     * mIsTouchLocked follows the argument either way.
     */
    public void requestLockTouch(boolean l, long timeOut) {
        if(l) {
            long now = SystemClock.uptimeMillis();
            if(mTouchLockRequestedTime + mTouchLockTimeOut < now + timeOut) { // get bigger timeout
                mTouchLockRequestedTime = now;
                mTouchLockTimeOut = timeOut;
            }
        } else {
            mTouchLockRequestedTime = 0;
            mTouchLockTimeOut = 0;
        }
        mIsTouchLocked = l;
    }

    /**
     * No timeout here: the key lock stays until unLockHardKey.
     */
    public void lockHardKey() {
        if(LOG.ENABLE_DEBUG) {
            log.info("A140", " hard key lock");
        }
        mIsHardKeyLocked = true;
    }
    public void unLockHardKey() {
        if(LOG.ENABLE_DEBUG) {
            log.info("A140", " hard key unlock");
        }
        mIsHardKeyLocked = false;
    }

    private RectNode mTestRect;
    /**
     * Debug rect created once without depth test; each call with a bitmap and position replaces
     * its texture with the decoded bytes and sets size and place, while null arguments only create
     * the rect.
     */
    public void createTestRect(byte[] bitmap, Vector3f position, float w, float h) {
        if(mTestRect == null) {
            mTestRect = RectNode.createSimpleTextureRect("testRect", 1, 1, 0, true);
            mTestRect.setRenderQueue(1);
            mTestRect.getRenderState().setIsPolygonOffset(true);
            mTestRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mTestRect.getRenderState().setIsEnableBlend(true);
            mTestRect.getRenderState().setIsEnableDepthTest(false);

            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            rootNode.addChild(mTestRect);
        }
        if(bitmap != null && position != null) {
            TextureManager tm = World.getInstance().getTextureManager();
            Texture texture = tm.getTexture("testRect");
            if(texture != null) {
                tm.deleteTexture("testRect");
            }
            Bitmap bt = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
            Texture texture2 = new Texture(bt);
            tm.setTexture("testRect", texture2);
            mTestRect.setImageName("testRect");

            mTestRect.setScale(w, h, 0);
            mTestRect.setTranslate(position.x, position.y, position.z);
            mTestRect.updateGeometricState();
        }
    }

    /**
     * Edit mode means the dock's setting button is down; false while the dock or its button does
     * not exist.
     */
    public boolean isEditMode() {
        boolean isEdit = false;
        if(getDockView()!=null && getDockView().getSettingButton()!=null) {
            isEdit = getDockView().getSettingButton().buttonAlreadyDown;
        }
        return isEdit;
    }

    /**
     * Adds an unlock transition for the wallpaper to the caller's timeline: the real background is
     * hidden and three temporary rects at -bgZ take its place, a gray base that brightens, an
     * enlarged scaling layer of t_blur_anim_background, and a cover of t_blur_background that
     * fades in late. On completion the background returns and the rects and animation texture are
     * deleted.
     */
    public void getBackgroundUnlockAnim(AnimationTimeLine timeline,  float duration, float delay) {
        mBackground.setVisibility(false);
        Bitmap bt = Utils.getLockscreenWallpaper(null);
        mChangeThemeHandler.loadGaussianAnimBackTexture(bt);

        float bgz = Constants.bgZ;
        float maincameraz = Constants.mainCameraZ;
        float factor = 1.0f;

        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        Material mc = MaterialDef.createMaterial("TextureModularColorMaterial");

        // The scaling layer is 200 units larger than the screen in each direction before the same
        // depth compensation as createBg.
        float scaleW = Constants.screen_width+200;
        float scaleH = Constants.screen_height+200;
        scaleW =(bgz+maincameraz)*scaleW/maincameraz;
        scaleH =(bgz+maincameraz)*scaleH/maincameraz;
        final RectNode backgroundScale = RectNode.createSimpleTextureRect("backgroundscale", scaleW , scaleH, -Constants.bgZ, true);
        backgroundScale.setImageName("t_blur_anim_background");
        backgroundScale.setMaterial(mc);
        rootNode.addChild(backgroundScale);
        backgroundScale.updateGeometricState();

        backgroundScale.getRenderState().setIsPolygonOffset(true);
        backgroundScale.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        backgroundScale.getRenderState().setIsEnableBlend(true);
        backgroundScale.getRenderState().setBlendMode(2);
        backgroundScale.getRenderState().setIsEnableDepthTest(true);
        backgroundScale.setLayer(1);
        backgroundScale.setRenderQueue(1);
        backgroundScale.getRenderState().setIsUseVBO(true);

        float coverW = Constants.screen_width;
        float coverH = Constants.screen_height;
        coverW =(bgz+maincameraz)*coverW/maincameraz;
        coverH =(bgz+maincameraz)*coverH/maincameraz;
        final RectNode backgroundCover = RectNode.createSimpleTextureRect("backgroundcover", coverW , coverH, -Constants.bgZ, true);
        Material mc2 = MaterialDef.createMaterial("TextureModularColorMaterial");
        backgroundCover.setImageName("t_blur_background");
        backgroundCover.setMaterial(mc2);
        backgroundCover.setColor(0, 0, 0, 0);
        rootNode.addChild(backgroundCover);
        // The cover starts hidden and fully transparent and becomes visible only when its colour
        // tween starts.
        backgroundCover.setVisibility(false);
        backgroundCover.getRenderState().setIsPolygonOffset(true);
        backgroundCover.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        backgroundCover.getRenderState().setIsEnableBlend(true);
        backgroundCover.getRenderState().setBlendMode(2);
        backgroundCover.getRenderState().setIsEnableDepthTest(true);
        backgroundCover.setLayer(2);
        backgroundCover.setRenderQueue(1);
        backgroundCover.getRenderState().setIsUseVBO(true);

        // Base layer showing the blurred background tinted 0.2 gray with blending off; its tween
        // is added to the caller's timeline at 0, not to timel, so the delay does not apply to it.
        final RectNode backgroundForGaussianThemeUnlock = RectNode.createSimpleTextureRect("backgroundForGaussianThemeUnlock", coverW , coverH, -Constants.bgZ, true);
        Material mForUnlockGaussianbackground = MaterialDef.createMaterial("TextureModularColorMaterial");
        backgroundForGaussianThemeUnlock.setImageName("t_blur_background");
        backgroundForGaussianThemeUnlock.setMaterial(mForUnlockGaussianbackground);
        backgroundForGaussianThemeUnlock.setColor(0.2f, 0.2f, 0.2f, 1.0f);
        rootNode.addChild(backgroundForGaussianThemeUnlock);
        backgroundForGaussianThemeUnlock.setVisibility(true);
        backgroundForGaussianThemeUnlock.getRenderState().setIsPolygonOffset(true);
        backgroundForGaussianThemeUnlock.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        backgroundForGaussianThemeUnlock.getRenderState().setIsEnableBlend(false);
        backgroundForGaussianThemeUnlock.getRenderState().setBlendMode(2);
        backgroundForGaussianThemeUnlock.getRenderState().setIsEnableDepthTest(true);
        backgroundForGaussianThemeUnlock.setLayer(0);
        backgroundForGaussianThemeUnlock.setRenderQueue(1);
        backgroundForGaussianThemeUnlock.getRenderState().setIsUseVBO(true);

        AnimationTimeLine timel = new AnimationTimeLine();
        // Both layers are set to 0.8 of their half-size, and the scale tweens run from 1 to 1 /
        // 0.8 = 1.25.
        float sss = 0.8f;
        Vector4f fromC = new Vector4f(0.05f, 0.05f, 0.05f, 0.05f);
        Vector4f toC = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
        Vector3f fromS = new Vector3f(1.0f, 1.0f, 1.0f);
        Vector3f toS = new Vector3f(1 / sss, 1 / sss, 1);

        backgroundScale.setColor(0.3f, 0.3f, 0.3f, 0.3f);
        backgroundScale.setVisibility(true);
        backgroundScale.setScale(sss * scaleW * factor / 2, sss * scaleH * factor / 2, 1);
        backgroundCover.setScale(sss * coverW * factor / 2, sss * coverH * factor / 2, 1);
        backgroundScale.updateGeometricState();
        backgroundCover.updateGeometricState();

        int qu = 14;
        // With duration 1: the scaling layer brightens over 0 to 0.6, both layers scale over 0 to
        // 1 and the cover fades in over 0.6 to 1.2, all counted from timel's start at delay, while
        // the base brightens over 0 to 0.8 of the caller's timeline.
        SceneNodeTweenAnimation colorAnim = new SceneNodeTweenAnimation(backgroundScale);
        colorAnim.setDuration(0.6f*duration);
        colorAnim.setEasingInOutType(qu);
        colorAnim.setFromTo(3, 0.3f, 0.3f, 0.3f, 0.3f, toC.x, toC.y, toC.z, toC.w);
        timel.setAnimation(0, colorAnim);

        SceneNodeTweenAnimation scaleAnim = new SceneNodeTweenAnimation(backgroundScale);
        scaleAnim.setDuration(duration);
        scaleAnim.setEasingInOutType(qu);
        scaleAnim.setFromTo(1, fromS.x, fromS.y, fromS.z, toS.x, toS.y, toS.z);
        timel.setAnimation(0, scaleAnim);

        SceneNodeTweenAnimation scaleAnimCover = new SceneNodeTweenAnimation(backgroundCover);
        scaleAnimCover.setDuration(duration);
        scaleAnimCover.setEasingInOutType(14);
        scaleAnimCover.setFromTo(1, fromS.x, fromS.y, fromS.z, toS.x, toS.y, toS.z);
        timel.setAnimation(0, scaleAnimCover);

        SceneNodeTweenAnimation colorAnimBG = new SceneNodeTweenAnimation(backgroundForGaussianThemeUnlock);
        colorAnimBG.setFromTo(3, 0.2f, 0.2f,
                0.2f, 1.0f, toC.x, toC.y, toC.z, toC.w);
        colorAnimBG.setDuration(0.8f*duration);
        timeline.setAnimation(0, colorAnimBG);

        SceneNodeTweenAnimation colorAnimCover = new SceneNodeTweenAnimation(backgroundCover);
        colorAnimCover.setFromTo(3, fromC.x, fromC.y, fromC.z, fromC.w,
                toC.x , toC.y , toC.z , toC.w );
        colorAnimCover.setDuration(0.6f*duration);
        colorAnimCover.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart(){
                backgroundCover.setVisibility(true);
            }
        });
        timel.setAnimation(0.6f*duration, colorAnimCover);

        // onStart shows the scaling layer; onComplete restores mBackground, detaches and clears
        // all three rects and deletes the animation texture.
        timel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart(){
                backgroundScale.setVisibility(true);
            }
            @Override
            public void onComplete() {
                mBackground.setVisibility(true);
                backgroundScale.setVisibility(false);
                backgroundScale.removeFromParent();
                backgroundScale.clear(true);

                backgroundCover.setVisibility(false);
                backgroundCover.removeFromParent();
                backgroundCover.clear(true);

                backgroundForGaussianThemeUnlock.setVisibility(false);
                backgroundForGaussianThemeUnlock.removeFromParent();
                backgroundForGaussianThemeUnlock.clear(true);

                World.getInstance().getTextureManager().deleteTexture("t_blur_anim_background");
            }
        });
        timeline.setAnimation(delay, timel);
    }

    /**
     * Releases the stored unlock rect if set and drops the reference, so repeated calls do
     * nothing.
     */
    public void removeBackgroundUnlockRect() {
        if (null != mBackgroundGaussianUnlockRect) {
            mBackgroundGaussianUnlockRect.removeFromParent();
            mBackgroundGaussianUnlockRect.clear(true);
            mBackgroundGaussianUnlockRect = null;
        }
    }

    /**
     * Key handling reached from onTouchEvent: ignored while config loads, hard keys are locked,
     * the page view is missing or any page, dock or folder cell is selected. Otherwise menu and
     * back act only on type 14, which the code treats as key down.
     */
    private void handleKey(TouchEvent event, float deltaT) {
        if(isLoadingConfig) {
         // do nothing now!
            return;
        }
        if(mIsHardKeyLocked) {
            if(LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "handleKey Hard Key is locked !");
            }
            return;
        }
        if(mPageView==null) {
            if(LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "handleKey mPageView is null !");
            }
            return;
        }

        if(mPageView.getSelectedCell() != null ||
                mDockView.getSelectedCell() != null ||
                (mFolderPageView != null && mFolderPageView.getSelectedCell() != null)
                ) {
            if(LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "handleKey getSelectedCell is not null !");
            }
            return;
        }
        boolean onKeyDown = false;
        if(event.getType() == 14) {
            onKeyDown = true;
        }
        // key codes: 82 is menu, 4 is back
        if((event.getKeyCode() == 82
                || event.getKeyCode() == 4) && onKeyDown) {
            // In multi page mode with status 32 set and 16 clear, menu or back goes to the float
            // page and nothing else runs.
            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE
                    && StatusManager.getInstance().getLauncherStatus(32)
                    && !StatusManager.getInstance().getLauncherStatus(16)) {
                mFloatPageNode.handleTap();
                return;
            }
        }

        // Menu taps the setting button in multi page edit mode and otherwise switches page mode in
        // any mode; back closes an open folder first and otherwise acts only in multi page mode.
        if(event.getKeyCode() == 82 && onKeyDown) {
            if(LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "handle MENU KEY DOWN");
            }
            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE && isEditMode()) {
                mDockView.getSettingButton().handleTap(false);
            } else {
                mPageView.switchPageMode(null);
            }
        } else if(event.getKeyCode() == 4 && onKeyDown) {
            if(LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "handle BACK KEY UP");
            }
            if(mFolderPageView != null) {
                onCloseFolder();
            } else {
                if(Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                    if(isEditMode()) {
                        mDockView.getSettingButton().handleTap(false);
                    } else {
                        mPageView.switchPageMode(null);
                    }
                }
            }
        }
    }

    /**
     * Refreshes flags on every page one by one, skipping null pages, plus the dock;
     * updateFlagVisibility below leaves the per-page walk to the page view.
     */
    public void updateFlagVisibilityForAllPage() {
        PageView pageView = getPageView();

        if (pageView != null) {
            ArrayList<Page> pages = pageView.getAllPages();
            for (Page page : pages) {
                if (page != null) {
                    page.updateFlagVisibility();
                }
            }
        }

        DockView dock = getDockView();
        if (dock != null) {
            dock.updateFlagVisibility();
        }
    }

    public void updateFlagVisibility() {
        PageView pageView = getPageView();
        if (pageView != null) {
           pageView.updateFlagVisibility();
        }

        DockView dock = getDockView();
        if (dock != null) {
            dock.updateFlagVisibility();
        }
    }

    /**
     * Plays a parallel flag dismiss animation for the page in the window and the dock, one at a
     * time: the flag is set before building and cleared on COMPLETE after messages are cleared, or
     * at once when nothing was added. The tracker event is logged even when nothing animates.
     */
    public void playCellFlagDismissAnimation() {
        if (!Constants.ENABLE_SWEEP_MESSAGE_FLAG || !Constants.SHOW_MESSAGE_FLAG || mOnPlayFlagDismissAnimation) {
            return;
        }

        LauncherTracker.getInstance().onEventClearBadge();

        mOnPlayFlagDismissAnimation = true;
        // The timeline is opened with beginParallel and closed with end only when page or dock
        // added tweens to it.
        Timeline timeline = Timeline.createParallel().beginParallel();

        Page page = getPageView().getCurrentPageInWindowForSinglePageMode();
        if (page != null) {
            page.playCellFlagDismissAnimation(timeline);
        }

        DockView dock = getDockView();
        if (dock != null) {
            dock.playCellFlagDismissAnimation(timeline);
        }

        if (timeline.getChildren() != null && timeline.getChildren().size() > 0) {
            timeline.end();
            timeline.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    switch (type) {
                        case TweenCallback.COMPLETE:
                            clearMessageAndNewlyInstall();
                            mOnPlayFlagDismissAnimation = false;
                            break;
                        default:
                            break;
                    }
                }
            });
            World.getInstance().getAnimationManager().startTimeLine(timeline);
        } else {
            mOnPlayFlagDismissAnimation = false;
        }
    }

    /**
     * If a dismiss is running, force finishes every engine animation, not just this one, then
     * clears messages at once unless particle config debugging is on, where only the flag is
     * reset.
     */
    public void forceFinishDismissAnimation() {
        new Event(100) {
            @Override
            public void run() {
                if(mOnPlayFlagDismissAnimation){
                    // Finish timeline
                    World.getInstance().getAnimationManager().forceFinishAllAnimation();

                    if(!DebugInfoManager.isParitcleConfigDebugEnable) {
                        clearMessageAndNewlyInstall(0);
                    } else {
                        mOnPlayFlagDismissAnimation = false;
                    }
                }
            }
        }.send(0);
    }

    /**
     * A zero delay clears immediately; otherwise a delayed event clears only if the flag is still
     * set, so it does nothing when a COMPLETE callback already cleared and reset it.
     */
    private void clearMessageAndNewlyInstall(float delay) {
        if (0 == delay) {
            clearMessageAndNewlyInstall();
            // When force finish singlePage dismiss animation
            mOnPlayFlagDismissAnimation = false;
        } else {
            Event clearMessageEvent = new Event(100) {
                @Override
                public void run() {
                    if (mOnPlayFlagDismissAnimation) {
                        clearMessageAndNewlyInstall();
                        mOnPlayFlagDismissAnimation = false;
                    }
                }
            };
            World.getInstance().getEventManager().sendEvent(clearMessageEvent, delay);
        }
    }

    /**
     * Collects item infos from non-empty cells on the page in the window and from every dock cell,
     * then in one database batch sets messagesNumber to 0 for each, and newlyInstalled to 0 where
     * LauncherModel marks the item newly installed, and clears messages for their packages. With
     * no infos nothing is written.
     */
    private void clearMessageAndNewlyInstall() {
        ArrayList<ItemInfo> itemList = new ArrayList<>();

        Page page = getPageView().getCurrentPageInWindowForSinglePageMode();
        if (page != null) {
            ArrayList<Cell> list = page.getAllNonEmptyCellList();
            for (int i = 0; i < list.size(); i++) {
                ItemInfo info = list.get(i).getItemInfo();
                if (info != null) {
                    itemList.add(info);
                }
            }
        }

        DockView dock = getDockView();
        if (dock != null) {
            ArrayList<Cell> list = dock.getAllCellsOnDock();
            for (int i = 0; i < list.size(); i++) {
                ItemInfo info = list.get(i).getItemInfo();
                if (info != null) {
                    itemList.add(info);
                }
            }
        }

        if (!itemList.isEmpty()) {
            ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
            List<String> packageList = new ArrayList<String>();
            for (ItemInfo info : itemList) {
                packageList.add(info.packageName);
                ContentValues values = new ContentValues();
                values.put("_id", Long.valueOf(info.id));
                values.put("messagesNumber", Integer.valueOf(0));

                // LauncherModel must return an info for every collected id; a null here throws.
                ItemInfo tempInfo = LauncherModel.getItemInfo(info.id);
                if (tempInfo.isNewlyInstalled) {
                    values.put("newlyInstalled", Integer.valueOf(0));
                }

                cvList.add(values);
            }

            if (!cvList.isEmpty()) {
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ITEM_TABLE, cvList);
            }

            // packageList may repeat a package when several cells share it; it is passed on as is.
            if (!packageList.isEmpty()) {
                Utils.clearMessageByPackageName(mContext, packageList);
            }
        }
    }

    /**
     * Hover mode is the long-press-and-move state that onTouchEvent enters on a second pointer and
     * leaves on event type 12.
     */
    public boolean isInHoverMode() {
        return longPressAndPointerMove;
    }

    /**
     * drawMsPF averages over 12 frames by multiplying the window's elapsed time by 1/12.
     */
    private static final float SAMPLE_FACTOR = 1/12.0f;
    private static final int SAMPLE_PERIOD_FRAMES = 12;

    /**
     * States of the first pointer, used by changeSweepTouchState.
     */
    private static final int INVALID_STATE = 0;
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int SWEEP = 3;
    private static final int MOVE = 4;

    /**
     * x where createPages parks pages that are not status 0, outside the row of visible pages.
     */
    private static final float INVISIBLE_PAGE_INIT_POSITION = -1080f;

    private int mCurrentPointer0State = UP;

    /**
     * State machine for a large single-finger touch that returns true when the event belongs to a
     * sweep. A size above sweep_threshold / 100 moves the pointer to SWEEP, and a type 3 in SWEEP,
     * or in DOWN with a large size, plays the flag dismiss animation. Events with several pointers
     * or not from pointer 0 reset to UP and return false.
     */
    private boolean changeSweepTouchState(TouchEvent event) {
        // Once sweeping, every event except types 3 and 12 returns true before any other check.
        if(mCurrentPointer0State==SWEEP&&(event.getType()!=3&&event.getType()!=12)) {
            return true;
        }
        // e.g. a sweep_threshold of 30 gives a size threshold of 0.3.
        float SWEEP_THRESHOLD = Constants.sweep_threshold/100.0f;
        if(event.getPointerNum()<=1&&event.getPointerId()==0) {
            // Type 1 is expected only in UP; in DOWN, SWEEP or MOVE it throws, and in
            // INVALID_STATE the state is left unchanged.
            if(event.getType()==1) {
                switch (mCurrentPointer0State) {
                    case UP:
                        if(event.getSize() > SWEEP_THRESHOLD) {
                            mCurrentPointer0State = SWEEP;
                            return true;
                        } else {
                            mCurrentPointer0State = DOWN;
                        }
                        break;
                    case DOWN:
                    case SWEEP:
                    case MOVE:
                        throw new RuntimeException("current state error DOWN : "+mCurrentPointer0State);
                    default:
                        break;
                }
            } else if(event.getType()==3) {
                // Type 3 always leaves the state at UP; it returns true from DOWN or SWEEP and
                // false from INVALID_STATE or MOVE.
                switch (mCurrentPointer0State) {
                    case INVALID_STATE:
                        mCurrentPointer0State = UP;
                        break;
                    case DOWN:
                        if(event.getSize() > SWEEP_THRESHOLD) {
                            if(LOG.ENABLE_DEBUG) {
                                log.info("sweep flag");
                            }
                            playCellFlagDismissAnimation();
                        }
                        mCurrentPointer0State = UP;
                        return true;
                    case SWEEP:
                        if(LOG.ENABLE_DEBUG) {
                            log.info("sweep flag");
                        }
                        playCellFlagDismissAnimation();
                        mCurrentPointer0State = UP;
                        return true;
                    case MOVE:
                        mCurrentPointer0State = UP;
                        break;
                    default:
                        break;
                }
            } else if(event.getType()==2) {
                // Type 2 moves DOWN to SWEEP or MOVE by size; nothing moves MOVE back to SWEEP.
                switch (mCurrentPointer0State) {
                    case DOWN:
                        if(event.getSize() > SWEEP_THRESHOLD) {
                            mCurrentPointer0State = SWEEP;
                            return true;
                        } else {
                            mCurrentPointer0State = MOVE;
                        }
                        break;
                    case SWEEP:
                        return true;
                    default:
                        break;
                }
            } else {
                // Any other event type from pointer 0 resets to UP and returns false.
                mCurrentPointer0State = UP;
            }
        } else {
            mCurrentPointer0State = UP;
            return false;
        }

        return false;
    }


    /**
     * Scratch vectors reused for every touch event so none is allocated per event; onTouchEvent
     * zeroes them first.
     */
    private Vector3f mTmpVec31 = new Vector3f();
    private Vector3f mTmpVec32 = new Vector3f();
    /**
     * Key types go to handleKey, and other types are dropped while touch is locked, except 12 and
     * 3. Coordinates are converted to the centred system and stored on the event, which then goes,
     * in priority order, to palm handling, the float page, hover-mode handling, the page view for
     * pointer 1, multi-select or page-switch mode, a selected page cell, a selected dock cell, or
     * the view that took the first touch.
     */
    @Override
    public void onTouchEvent(TouchEvent event, float deltaT) {
        mTmpVec31.set(0, 0, 0);
        mTmpVec32.set(0, 0, 0);
        float x = event.getX();
        float y = event.getY();
        // A redraw is requested for every event, including ones dropped below.
        World.getInstance().updateGLView();
        // The notification manager is fetched on the first event and kept.
        if(mNotificationManager == null) {
            mNotificationManager = NotificationManager.getCurrentNotificationManager();
        }

        int eventType = event.getType();
        // 14 and 15 are key events
        if(eventType == 14 || eventType == 15){
            handleKey(event, deltaT);
            return;
        } else {
            if((eventType!=12&&eventType!=3)&&mIsTouchLocked) {
                if(LOG.ENABLE_DEBUG) {
                    log.error("mIsTouchLocked is true");
                }
                return;
            }
        }
        Vector3f newP = mTmpVec31;
        GeomUtil.convertLeftBottomPointToMidPointCoordinate(
                x,
                y,
                Constants.window_width,
                Constants.window_height,
                newP);
        event.setWorldCoordinate(newP.x, newP.y);

        // The second pointer's coordinates are converted only for events with several pointers.
        if (event.getPointerNum() > 1) {
            Vector3f newP2 = mTmpVec32;
            GeomUtil.convertLeftBottomPointToMidPointCoordinate(
                    event.getX1(),
                    event.getY1(),
                    Constants.window_width,
                    Constants.window_height,
                    newP2);
            event.setWorldCoordinate1(newP2.x, newP2.y);
        }
        // Nothing is routed until loadPage has created both the page view and the dock.
        if(mPageView != null && mDockView != null) {
            if (event.getType() == 16) { // palm touch
                if(LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "## start sweep : "+Constants.ENABLE_SWEEP_MESSAGE_FLAG+" , "+Constants.SHOW_MESSAGE_FLAG);
                }
                // A palm touch clears flags only in single page mode with both the sweep and the
                // message flags on.
                if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE
                        && Constants.ENABLE_SWEEP_MESSAGE_FLAG
                        && Constants.SHOW_MESSAGE_FLAG) {
                    playCellFlagDismissAnimation();
                }
            } else {
                if (event.getType() == 2) {
                }

                // Start in hover mode
                if (event.getType() == 11 && !StatusManager.getInstance().getLauncherStatus(32)
                        && !StatusManager.getInstance().getLauncherStatus(16)
                        && canIntoHoverMode() && event.getPointerId()==1) {
                    // Check if is in hover mode
                    if(mPageView.getSelectedCell() == null && mDockView.getSelectedCell() == null
                            && !mPageView.mIsInMultiSelectMode && !mPageView.mIsInPageSwitchMode) {
                        // Type 11 from pointer 1 with nothing selected and neither multi-select
                        // nor page switch active is dropped here.
                        return;
                    }
                    // Finish all force animation in long press
                    if(mPageView.getSelectedCell() != null) {
                        mPageView.getSelectedCell().forceFinishCellLongPressAnimation();
                    }
                    if(mDockView.getSelectedCell() != null) {
                        mDockView.getSelectedCell().forceFinishCellLongPressAnimation();
                    }
                    // Entering hover mode comes after the long-press animations are force
                    // finished, and the selected page cell is then reparented to the page view.
                    longPressAndPointerMove = true;
                    if (mPageView.getSelectedCell() != null) {
                        mPageView.getSelectedCell().changeAncestor(mPageView);
                    }
                }
                // While status 32 is set and 16 clear, every event goes to the float page ahead of
                // all branches below, so mFloatPageNode must exist then.
                if(StatusManager.getInstance().getLauncherStatus(32) &&
                        !StatusManager.getInstance().getLauncherStatus(16)) {
                    mFloatPageNode.onTouchEvent(event);
                } else if(longPressAndPointerMove){
                    // Type 12 ends hover mode: pointer 0 goes to the selected page or dock cell or
                    // else the page view, any other pointer to the page view, and the first-touch
                    // view is forgotten.
                    if (event.getType() == 12) {
                        int pointId = event.getPointerId();
                        if (pointId == 0) {
                            if (mPageView.getSelectedCell() != null) {
                                mPageView.getSelectedCell().onTouchEvent(event);
                            } else if (mDockView.getSelectedCell() != null) {
                                mDockView.getSelectedCell().onTouchEvent(event);
                            } else {
                                mPageView.dispatchTouchEvent(event);
                            }
                        } else {
                            mPageView.onTouchEvent(event);
                        }
                        longPressAndPointerMove = false;
                        mFirstDownTouchView = null;
                    } else {
                        // While hovering, pointer 0 drags the selected cell: a page cell that gets
                        // 0 from the dock collision while on a page is converted back to a page
                        // cell after queued page animations are cleared, and a dock cell over the
                        // page view becomes a page cell or else collides with the dock.
                        int pointId = event.getPointerId();
                        int pointId1 = event.getPointerId1();
                        if (pointId == 0) {
                            if(LOG.ENABLE_DEBUG) {
                                log.info("pointId = 0");
                            }
                            if (mPageView.getSelectedCell() != null) {
                                Cell selectPageCell = mPageView.getSelectedCell();
                                if (selectPageCell.isPageCellEnableCollided()) {
                                    int dockResult = mDockView.collideWith(selectPageCell);
                                    if (dockResult == 0 && selectPageCell.isCellOnPage()
                                            && selectPageCell != null) {
                                        mPageView.getAnimationController().clearAllAnimationEventInQueue();
                                        selectPageCell.convertToPageCell(false);
                                    }
                                }
                                selectPageCell.onTouchEvent(event);
                            } else if (mDockView.getSelectedCell() != null) {
                                Cell selectedDockCell = mDockView.getSelectedCell();
                                if (mPageView.isCollidedWith(selectedDockCell)) {
                                    selectedDockCell.convertToPageCell(true);
                                } else if(mDockView.isCollidedWith(selectedDockCell)){
                                    mDockView.collideWith(selectedDockCell);
                                }
                                selectedDockCell.onTouchEvent(event);
                            } else {
                                mPageView.dispatchTouchEvent(event);
                            }

                        }
                        // A type 13 from pointer 1 reparents the selected page cell to the page
                        // view and passes the event to it.
                        if (pointId1 == 1 && event.getType() == 13) {
                            if (mPageView.getSelectedCell() != null) {
                                mPageView.getSelectedCell().changeAncestor(mPageView);
                            }
                            mPageView.onTouchEvent(event);
                        }

                    }
                } else if (event.getPointerId() == 1) { // second pointer touch event
                    mPageView.onTouchEvent(event);
                } else if (mPageView.mIsInMultiSelectMode || mPageView.mIsInPageSwitchMode) {
                    // A type 1 in these modes pins the gesture to the page view.
                    if (event.getType() == 1) {
                        mFirstDownTouchView = mPageView;
                    }
                    mPageView.dispatchTouchEvent(event);
                } else if(mPageView.getSelectedCell()!=null&&!longPressAndPointerMove) {
                    mFirstDownTouchView = null;
                    Cell selectPageCell = mPageView.getSelectedCell();
                    // Outside hover mode a dragged page cell also collides with the page view
                    // before the dock check; the dock cell path matches the hover-mode one.
                    if(selectPageCell.isPageCellEnableCollided()) {
                        mPageView.collideWith(selectPageCell);
                        int dockResult = mDockView.collideWith(selectPageCell);
                        if(dockResult == 0 && selectPageCell.isCellOnPage() && selectPageCell != null) {
                            mPageView.getAnimationController().clearAllAnimationEventInQueue();
                            selectPageCell.convertToPageCell(false);
                        }
                    }
                    selectPageCell.onTouchEvent(event);
                } else if(mDockView.getSelectedCell()!=null&&!longPressAndPointerMove){
                    mFirstDownTouchView = null;
                    Cell selectedDockCell = mDockView.getSelectedCell();
                    if(mPageView.isCollidedWith(selectedDockCell)){
                        selectedDockCell.convertToPageCell(true);
                    } else if(mDockView.isCollidedWith(selectedDockCell)){
                        mDockView.collideWith(selectedDockCell);
                    }
                    selectedDockCell.onTouchEvent(event);
                } else {
                    // route the event to the view that received the first down event
                    if (event.getType() != 12 && event.getType() != 3
                            && event.getType() != 5 && event.getType() != 6) {
                        // The first event of a gesture picks its target by hit test, page view
                        // first, then dock; a point in neither leaves the pin unset and the event
                        // unhandled.
                        if(mFirstDownTouchView ==null) {
                            if(LOG.ENABLE_DEBUG) {
                                LOG.i("mFirstDownTouchView == null");
                            }
                            if(mPageView.isPointInBoundingVolume(newP)) {
                                mFirstDownTouchView = mPageView;
                                mPageView.dispatchTouchEvent(event);
                            } else if(mDockView.isPointInBoundingVolume(newP)) {
                                mFirstDownTouchView = mDockView;
                                mDockView.dispatchTouchEvent(event);
                            }
                        } else if(mFirstDownTouchView != mPageView && !mPageView.mIsInMultiSelectMode
                                && !mPageView.mIsInPageSwitchMode) {
                            // A gesture pinned to any view other than the page view or dock is
                            // dropped and the pin cleared.
                            if(mFirstDownTouchView == mDockView) {
                                mDockView.dispatchTouchEvent(event);
                            } else {
                                mFirstDownTouchView = null;
                            }
                        } else {
                            // Type 1 in this branch pins the gesture to the page view again.
                            if (event.getType() == 1) {
                                mFirstDownTouchView = mPageView;
                            }
                            mPageView.dispatchTouchEvent(event);
                        }

                    } else {
                        // Types 12, 3, 5 and 6 go to the pinned view, or to the page view in page
                        // switch mode or when pinned there; the pin is cleared unless
                        // event.mUpType is 1.
                        if (mFirstDownTouchView != mPageView && !mPageView.mIsInPageSwitchMode) {
                            if (mFirstDownTouchView == mDockView) {
                                mDockView.dispatchTouchEvent(event);
                            }
                        } else {
                            mPageView.dispatchTouchEvent(event);
                        }
                        if (event.mUpType != 1) {
                            mFirstDownTouchView = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search for the first cell whose active icon has the package, dock cells first, then
     * direct children of every page; null for a null name or no match.
     */
    public ActiveIconView getActiveIconView(String packageName) {
        if(packageName == null) {
            return null;
        }
        {
            if(mDockView != null) {
                List<Cell> cells = mDockView.getAllCellsOnDock();
                if(cells != null) {
                    for(Cell pc : cells) {
                        if(pc != null) {
                            ActiveIconView irv = pc.getActiveIconView();
                            if(irv != null && packageName.equals(irv.getPackageName())) {
                                return irv;
                            }
                        }
                    }
                }
            }
        }

        if(mPageView != null) {
            ArrayList<Page> pageList = mPageView.getAllPages();
            for(int i=0; i<pageList.size(); i++) {
                Page p = pageList.get(i);
                if(p != null) {
                    // Only direct children of each page are examined, and only those
                    // Cell.sIsInstanceFromCell accepts.
                    for(int j=0; j<p.getChildCount(); j++) {
                        SceneNode c = p.getChildAt(j);
                        if(c != null && Cell.sIsInstanceFromCell(c)) {
                            Cell pc = (Cell)c;
                            ActiveIconView irv = pc.getActiveIconView();
                            if(irv != null && packageName.equals(irv.getPackageName())) {
                                return irv;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 关机之前处理切换Page模式动画
     */
    public void preparePowerOff(){
        // Settles the launcher: finishes the page mode switch, slide, sink and controller
        // animations, forces the selected page and dock cells through their up handling and
        // animation, and resets a float page without animation when status 32 is set and 16 clear.
        if(LOG.ENABLE_DEBUG) {
            log.error("### preparePowerOff.");
        }
        // Most lookups go through the static instance, but the slide and sink finish uses this
        // object's mPageView.
        MainView mainView = getInstance();
        if (mainView != null) {
            PageView pv = mainView.getPageView();
            if (pv != null) {
                PageViewAnimation pageViewAnimation = pv.getPageViewAnimation();
                if (pageViewAnimation != null) {
                    pageViewAnimation.forceFinishSwitchModeAnimation();
                }
            }

        }

        if(mainView.getPageView() != null) {
            if (mPageView != null)  {
                mPageView.forceFinishSlideAndSinkAnimation();
                mPageView.getAnimationController().allAnimationForceFinish();
            }

            // getPageView() returns the folder view while a folder is open, so the selected cell
            // then comes from that view.
            Cell pageSelected = mainView.getPageView().getSelectedCell();
            if(pageSelected != null){
                if(LOG.ENABLE_DEBUG) log.info("#### prepare poweroff 1");
                pageSelected.getCellPageStatus().forceInvokeUp();
                pageSelected.getCellPageStatus().forceFinishCellUpAnim();
            }
            Cell dockSelected = mainView.getDockView().getSelectedCell();
            if(dockSelected != null){
                dockSelected.getCellDockStatus().forceInvokeUp();
                dockSelected.getCellDockStatus().forceFinishCellUpAnim();
            }

        }
        if( StatusManager.getInstance().getLauncherStatus(32) &&
                !StatusManager.getInstance().getLauncherStatus(16)) {
            getFloatPageNode().resetPageNoAnimation();
        }
    }

    /**
     * Returns to single page mode before a theme change, in this order: reset a float page, finish
     * the click shadow when status 8192 is set, finish the unlock animation, then in multi page
     * mode leave edit mode, switch page mode with package tasks paused and finish the switch
     * animation; last, hide the click shadow and run preparePowerOff.
     */
    public void setModeToSingleForChangeTheme() {
        if(StatusManager.getInstance().getLauncherStatus(32)
                && !StatusManager.getInstance().getLauncherStatus(16)) {
            getFloatPageNode().resetPageNoAnimation();
        }
        if(StatusManager.getInstance().getLauncherStatus(8192)) {
            forceHideCellClickShadow();
        }
        getPageView().getAnimationController().forceFinishUnlockAnimation();
        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            if (isEditMode()) {
                getDockView().getSettingButton().handleTap(true);
            }

            // Package tasks stay paused only around the trash animation finish and the
            // switchPageMode call and are resumed right after.
            DatabaseHandler.PackageTask.setTaskPauseStatus(true);
            if (StatusManager.getInstance().getLauncherStatus(65536)) {
                getDockView().getTrashView().forceFinishTrashAnim();
            }

            getPageView().switchPageMode(null, 1);

            DatabaseHandler.PackageTask.setTaskPauseStatus(false);
            getPageView().getPageViewAnimation().forceFinishSwitchModeAnimation();
        }

        if (mCellClickShadowRect != null) {
            mCellClickShadowRect.setVisibility(false);
        }
        preparePowerOff();
    }

    /**
     * Debug dump that logs only with LOG.ENABLE_DEBUG: launcher status, each visible and invisible
     * page's name, indexes, visibility and world position, then the DragLayer tree.
     */
    public void dumpAllScene() {
        if(LOG.ENABLE_DEBUG) {
            log.info("### current statusManager.status = "+StatusManager.getInstance().getLauncherStatus());
        }
        ArrayList<Page> pageinpagelist = mPageView.getPageList();
        Vector3f pos = new Vector3f();
        for(int i=0; i<pageinpagelist.size(); i++) {
            Page p = pageinpagelist.get(i);
            p.getWorldTranslate(pos);
            if(LOG.ENABLE_DEBUG) {
                log.info("### p in pagelist name = "+p.getName()+" ##index = "+i+" ##Page.pageIndex = "+p.pageIndex);
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("-----------------------");
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### p.visible = "+p.isVisible());
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### sceneNode.pos.x = "+pos.x+" pos.y = "+pos.y+" pos.z = "+pos.z);
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("-----------------------");
            }
        }

        ArrayList<Page> pageinInvisiblelist = mPageView.getInvisiblePageList();
        for(int i=0; i<pageinInvisiblelist.size(); i++) {
            Page p = pageinInvisiblelist.get(i);
            p.getWorldTranslate(pos);
            if(LOG.ENABLE_DEBUG) {
                log.info("### p in InvisiblePagelist name = "+p.getName()+" index = "+i+" Page.pageIndex = "+p.pageIndex);
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("-----------------------");
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### p.visible = "+p.isVisible());
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### sceneNode.pos.x = "+pos.x+" pos.y = "+pos.y+" pos.z = "+pos.z);
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("-----------------------");
            }
        }
        dumpAllSceneNode(DragLayer.getInstance());
    }
    /**
     * Logs every child's name, visibility and world position before recursing into the children in
     * order, so each level is printed before its subtrees and recursion goes as deep as the tree.
     */
    private void dumpAllSceneNode(SceneNode parent) {
        int children = parent.getChildCount();
        if(LOG.ENABLE_DEBUG) {
            log.info("### parent name = "+parent.getName());
        }
        Vector3f pos = new Vector3f();
        for(int i=0; i<children; i++) {
            SceneNode c = parent.getChildAt(i);
            c.getWorldTranslate(pos);
            if(LOG.ENABLE_DEBUG) {
                log.info("-----------------------");
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### child name = "+parent.getName()+"  child ."+i+" getName() ="+c.getName());
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### c.visible = "+c.isVisible());
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("#### sceneNode.pos.x = "+pos.x+" pos.y = "+pos.y+" pos.z = "+pos.z);
            }
            if(LOG.ENABLE_DEBUG) {
                log.info("-----------------------");
            }
        }

        for(int i=0; i<children; i++) {
            SceneNode c = parent.getChildAt(i);
            dumpAllSceneNode(c);
        }
    }
    /**
     * True from an accepted down until an up or cancel; dispatchTouchEvent forwards non-down
     * events only while it is true.
     */
    private boolean mGotTouch = false;
    /**
     * Drops queued engine touch events and, if a gesture is open, sends DragLayer a TMotionEvent
     * obtained with 3, 0, 0 and marks the gesture closed, so the next down is accepted.
     */
    public void forceCancelMotionEvent() {
        World.getInstance().getInputManager().removeTouchEventQueue();
        if(mGotTouch == true) {
            TMotionEvent tMotionEvent = TMotionEvent.obtain(3, 0, 0);
            DragLayer.getInstance().dispatchTouchEvent(tMotionEvent);
            mGotTouch = false;
        }
    }

    /**
     * Sits in front of DragLayer: a down opens a gesture only if StatusManager allows it and no
     * timed touch lock is still running, and later events pass only while the gesture is open. A
     * second down during an open gesture cancels it and is not forwarded. Returns false for
     * anything not forwarded or when the views are missing.
     */
    public boolean dispatchTouchEvent(TMotionEvent ev) {
        boolean result = false;
        // actions: 0 down, 1 up, 3 cancel
        if(ev.getAction() == 0 || mGotTouch) {
            if(mDockView != null && mPageView != null) {
                if(ev.getAction() == 0){
                    if(mGotTouch) {
                        if(LOG.ENABLE_DEBUG) {
                            log.error("DEBUG", "### cancel previous uncompleted touch event###");
                        }
                        forceCancelMotionEvent();
                        return result;
                    } else {
                        if(!StatusManager.getInstance().canHandleTouchDown()) {
                            mGotTouch = false;
                            if(LOG.ENABLE_DEBUG) {
                                log.error("DEBUG", "###got touch down failed due to status is wrong###");
                            }
                            StatusManager.getInstance().dumpStatus();
                            return result;
                        }
                        // A lock whose deadline has passed no longer blocks downs here, even
                        // though mIsTouchLocked stays true until unlocked.
                        if(mIsTouchLocked && (mTouchLockRequestedTime+mTouchLockTimeOut) > SystemClock.uptimeMillis()) {
                            mGotTouch = false;
                            return result;
                        }

                        mGotTouch = true;
                        if(LOG.ENABLE_DEBUG) {
                            log.info("DEBUG", "###got touch down success ###");
                        }
                    }
                } else if(ev.getAction() == 1 || ev.getAction() == 3) {
                    // The up or cancel itself is still forwarded after the gesture is closed.
                    mGotTouch = false;
                    if(LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "###got touch up or cancel success ###");
                    }
                }
                result = DragLayer.getInstance().dispatchTouchEvent(ev);
            }
        }
        return result;
    }
    /**
     * Whether the next menu or back down is the first since that key's release, for
     * dispatchKeyEvent's repeat filter.
     */
    private boolean mFirstMenuDown = true;
    private boolean mFirstBackDown = true;
    /**
     * Always returns true, consuming every key. When VOICE_ASSIT_BY_MENU is 0, releases only reset
     * the repeat flags and stop there, and a further menu or back down before the release is
     * dropped, so holding a key acts once. After the lock, loading and selection checks, menu and
     * back act only while the activity is resumed.
     */
    public boolean dispatchKeyEvent(TKeyEvent event) {
        // actions: 0 down, 1 up; key codes: 82 menu, 4 back
        if (Constants.VOICE_ASSIT_BY_MENU == 0) {
            if (event.getAction() == 1) {
                if (event.getKeyCode() == 82) {
                    mFirstMenuDown = true;
                    return true;
                } else if (event.getKeyCode() == 4){
                    mFirstBackDown = true;
                }
                return true;
            } else if (event.getAction() == 0) {
                if (event.getKeyCode() == 82) {
                    if (!mFirstMenuDown){
                        return true;
                    }
                    mFirstMenuDown = false;
                } else if (event.getKeyCode() == 4){
                    if (!mFirstBackDown) {
                        return true;
                    }
                    mFirstBackDown = false;
                }
            }
        }
        // Launcher status 256 blocks keys the same way the hard key lock does.
        if(mIsHardKeyLocked || StatusManager.getInstance().getLauncherStatus(256)) {
            if(LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "Hard Key is locked !");
            }
            return true;
        }
        if(isLoadingConfig) {
            // do nothing now!
            return true;
        }
        if(mIsHardKeyLocked) {
            if(LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "Hard Key is locked !");
            }
            return true;
        }

        if(mPageView == null || mPageView.getSelectedCell() != null
                || mDockView.getSelectedCell() != null) {
            return true;
        }
        // With VOICE_ASSIT_BY_MENU at 0, releases never get this far, so any other action
        // triggers; otherwise only action 1 triggers, e.g. a menu press acts on release.
        boolean enable = false;
        if(Constants.VOICE_ASSIT_BY_MENU == 0) {
            enable = true;
        } else {
            enable = (event.getAction() == 1 && Constants.VOICE_ASSIT_BY_MENU != 0);
        }

        if(event.getKeyCode() == 82 && enable && getLauncherActivity().isResumed) {
            handleMenuKey();
        } else if(event.getKeyCode() == 4 && enable && getLauncherActivity().isResumed) {
            handleBackKey();
        }
        return true;
    }

    /**
     * In multi page mode a float page takes the tap first; otherwise in edit mode, menu clears a
     * non-empty multi-selection or, with nothing selected, taps the setting button.
     */
    private void handleMenuKey() {
        if(LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "handle MENU KEY DOWN");
        }
        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE
                && StatusManager.getInstance().getLauncherStatus(32)
                && !StatusManager.getInstance().getLauncherStatus(16)) {
            mFloatPageNode.handleTap();
            return;
        } else if(Constants.sPageMode == Constants.MULTI_PAGE_MODE && isEditMode()) {
            if (mPageView.mMultiSelectNode.mSelectedCellList.size() > 0) {
                // The loop ends only if each clearCellSelected call removes that cell from
                // mSelectedCellList.
                while (mPageView.mMultiSelectNode.mSelectedCellList.size() > 0) {
                    Cell c = mPageView.mMultiSelectNode.mSelectedCellList.get(0);
                    c.clearCellSelected();
                }
            } else {
                mDockView.getSettingButton().handleTap(false);
            }
        }
    }

    /**
     * Back closes a folder first; otherwise only multi page mode reacts, sending it to a float
     * page, out of edit mode or through a page mode switch, in that order.
     */
    private void handleBackKey() {
        if(LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "handle BACK KEY UP");
        }
        if(mFolderPageView != null) {
            onCloseFolder();
        } else {
            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE && StatusManager.getInstance().getLauncherStatus(32)
                    && !StatusManager.getInstance().getLauncherStatus(16)) {
                mFloatPageNode.handleTap();
                return;
            }
            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                if(isEditMode()) {
                    mDockView.getSettingButton().handleTap(false);
                } else {
                    mPageView.switchPageMode(null);
                }
            }
        }
    }

    /**
     * Returned by reference, so callers see later setScreenXYForFastUp calls and their writes
     * change the stored value.
     */
    private Vector2f mScreenXYForFastUp = new Vector2f();
    public void setScreenXYForFastUp(float x, float y) {
        mScreenXYForFastUp.set(x, y);
    }
    public Vector2f getScreenXYForFastUp() {
        return mScreenXYForFastUp;
    }

    /**
     * Every page in the list other than a WidgetPage must be a PageWithRenderTarget, or the cast
     * throws ClassCastException.
     */
    public void enableBatchPageLightEffect(float lightDirInWorldSpaceX,  float lightDirInWorldSpaceY, float lightDirInWorldSpaceZ) {
        ArrayList<Page> allpages  = getPageView().getPageList();
        for(int i=0; i<allpages.size(); i++) {
            Page p = allpages.get(i);
            if(p instanceof WidgetPage) {
                continue;
            }
            ( (PageWithRenderTarget)p).enableLightEffect(lightDirInWorldSpaceX, lightDirInWorldSpaceY,lightDirInWorldSpaceZ);
        }
    }
    public void disableBatchPageLightEffect() {
        ArrayList<Page> allpages  = getPageView().getPageList();
        for(int i=0; i<allpages.size(); i++) {
            Page p = allpages.get(i);
            if(p instanceof WidgetPage) {
                continue;
            }
            ( (PageWithRenderTarget)p).disableLightEffect();
        }
    }


    private RectNode mLeftTopCorner;
    private RectNode mLeftBottomCorner;
    private RectNode mRightTopCorner;
    private RectNode mRightBottomCorner;
    /**
     * Puts one rectangle.png rect at each screen corner, inset by delta = 2 from the edges, at
     * layer 259 with blending. Three are turned half a turn about x, y or the (1, 1, 0) axis so
     * one image serves all four corners, and face culling is off on those so their turned backs
     * still draw.
     */
    private void generateScreenCorner() {
        float delta = 2f;

        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        mLeftTopCorner = RectNode.createSimpleTextureRect("screen_leftTop_corner" ,Constants.screen_corner_width, Constants.screen_corner_height, 0, true);
        mLeftTopCorner.setLayer(259);
        mLeftTopCorner.getRenderState().setIsPolygonOffset(true);
        mLeftTopCorner.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mLeftTopCorner.getRenderState().setIsEnableBlend(true);
        mLeftTopCorner.getRenderState().setIsEnableDepthTest(true);
        mLeftTopCorner.setDepthTestFunc(7);
        mLeftTopCorner.setRenderQueue(1);
        Material mlt = MaterialDef.createMaterial("TextureModularColorMaterial");
        mLeftTopCorner.setMaterial(mlt);
        mLeftTopCorner.setImageName(ResourceValue.path("rectangle.png"));
        mLeftTopCorner.setTranslate(-Constants.screen_width / 2 + delta, Constants.screen_height / 2 - delta, 0);
        rootNode.addChild(mLeftTopCorner);

        mLeftBottomCorner = RectNode.createSimpleTextureRect("screen_leftBottom_corner",Constants.screen_corner_width, Constants.screen_corner_height, 0, true);
        mLeftBottomCorner.setLayer(259);
        mLeftBottomCorner.getRenderState().setIsPolygonOffset(true);
        mLeftBottomCorner.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mLeftBottomCorner.getRenderState().setIsEnableBlend(true);
        mLeftBottomCorner.getRenderState().setIsEnableDepthTest(true);
        mLeftBottomCorner.setDepthTestFunc(7);
        mLeftBottomCorner.setRenderQueue(1);
        Material mlb = MaterialDef.createMaterial("TextureModularColorMaterial");
        mLeftBottomCorner.setMaterial(mlb);
        mLeftBottomCorner.setImageName(ResourceValue.path("rectangle.png"));
        mLeftBottomCorner.setTranslate(-Constants.screen_width / 2 + delta, -Constants.screen_height / 2 + delta, 0);
        mLeftBottomCorner.setRotation(3.1415927f, new Vector3f(1,0,0));
        mLeftBottomCorner.getRenderState().setIsCullFaceEnable(false);
        rootNode.addChild(mLeftBottomCorner);

        mRightTopCorner = RectNode.createSimpleTextureRect("screen_rightTop_corner",Constants.screen_corner_width, Constants.screen_corner_height, 0, true);
        mRightTopCorner.setLayer(259);
        mRightTopCorner.getRenderState().setIsPolygonOffset(true);
        mRightTopCorner.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mRightTopCorner.getRenderState().setIsEnableBlend(true);
        mRightTopCorner.getRenderState().setIsEnableDepthTest(true);
        mRightTopCorner.setDepthTestFunc(7);
        mRightTopCorner.setRenderQueue(1);
        Material mrt = MaterialDef.createMaterial("TextureModularColorMaterial");
        mRightTopCorner.setMaterial(mrt);
        mRightTopCorner.setImageName(ResourceValue.path("rectangle.png"));
        mRightTopCorner.setRotation(3.1415927f, new Vector3f(0,1,0));
        mRightTopCorner.setTranslate(Constants.screen_width / 2 - delta, Constants.screen_height / 2 - delta, 0);
        mRightTopCorner.getRenderState().setIsCullFaceEnable(false);
        rootNode.addChild(mRightTopCorner);

        mRightBottomCorner = RectNode.createSimpleTextureRect("screen_rightBottom_corner",Constants.screen_corner_width, Constants.screen_corner_height, 0, true);
        mRightBottomCorner.setLayer(259);
        mRightBottomCorner.getRenderState().setIsPolygonOffset(true);
        mRightBottomCorner.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mRightBottomCorner.getRenderState().setIsEnableBlend(true);
        mRightBottomCorner.getRenderState().setIsEnableDepthTest(true);
        mRightBottomCorner.setDepthTestFunc(7);
        mRightBottomCorner.setRenderQueue(1);
        Material mrb = MaterialDef.createMaterial("TextureModularColorMaterial");
        mRightBottomCorner.setMaterial(mrb);
        mRightBottomCorner.setImageName(ResourceValue.path("rectangle.png"));
        mRightBottomCorner.setRotation(3.1415927f, new Vector3f(1,1,0));
        mRightBottomCorner.setTranslate(Constants.screen_width / 2 - delta, -Constants.screen_height / 2 + delta, 0);
        mRightBottomCorner.getRenderState().setIsCullFaceEnable(false);
        rootNode.addChild(mRightBottomCorner);
        rootNode.updateGeometricState();
    }

    /**
     * Corners move to render queue 3 with post effect and back to 1 without; nothing happens until
     * generateScreenCorner has created all four.
     */
    private void setScreenCornerUsePostEffect(boolean use) {
        if(mLeftTopCorner != null && mLeftBottomCorner !=null && mRightTopCorner != null && mRightBottomCorner!=null) {
            if(use) {
                mLeftTopCorner.setRenderQueue(3);
                mLeftBottomCorner.setRenderQueue(3);

                mRightTopCorner.setRenderQueue(3);
                mRightBottomCorner.setRenderQueue(3);
            } else {
                mLeftTopCorner.setRenderQueue(1);
                mLeftBottomCorner.setRenderQueue(1);

                mRightTopCorner.setRenderQueue(1);
                mRightBottomCorner.setRenderQueue(1);
            }
        }
    }

    /**
     * Queued event that refreshes the foreground overlay of the calendar and weather active icon
     * cells, when present, found through getActiveIconCell.
     */
    public void updateEasterDay() {
        new Event(100) {
            @Override
            public void run() {
                Cell cv = getActiveIconCell(CalendarView.PACKAGE_NAME);
                if(cv != null) {
                    cv.updateForegroundOverlapRectTextureEaster();
                }
                Cell wv = getActiveIconCell(WeatherView.PACKAGE_NAME);
                if(wv != null) {
                    wv.updateForegroundOverlapRectTextureEaster();
                }
            }
        }.send(0);
    }

    /**
     * Same search as getActiveIconView but returns the owning Cell.
     */
    public Cell getActiveIconCell(String packageName) {
        if(packageName == null) {
            return null;
        }
        {
            if(mDockView != null) {
                List<Cell> cells = mDockView.getAllCellsOnDock();
                if(cells != null) {
                    for(Cell pc : cells) {
                        if(pc != null) {
                            ActiveIconView irv = pc.getActiveIconView();
                            if(irv != null && packageName.equals(irv.getPackageName())) {
                                return pc;
                            }
                        }
                    }
                }
            }
        }

        if(mPageView != null) {
            ArrayList<Page> pageList = mPageView.getAllPages();
            for(int i=0; i<pageList.size(); i++) {
                Page p = pageList.get(i);
                if(p != null) {
                    for(int j=0; j<p.getChildCount(); j++) {
                        SceneNode c = p.getChildAt(j);
                        if(c != null && Cell.sIsInstanceFromCell(c)) {
                            Cell pc = (Cell)c;
                            ActiveIconView irv = pc.getActiveIconView();
                            if(irv != null && packageName.equals(irv.getPackageName())) {
                                return pc;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Only one folder can be open, and opening a second throws. The folder becomes DragLayer's
     * scroll page, is attached to the root and sets status 16777216, which makes getPageView
     * return it.
     */
    public void onOpenFolder(FolderPageView view) {
        if (mFolderPageView != null) {
            throw new RuntimeException("Folder exist, can not open another one!!");
        }
        mFolderPageView = view;
        DragLayer.getInstance().setScrollPage(mFolderPageView);
        SceneNode root = World.getInstance().getSceneManager().getRootNode();
        root.addChild(mFolderPageView);
        mFolderPageView.updateGeometricState();
        StatusManager.getInstance().setLauncherStatus(16777216, true);
    }

    public FolderPageView getFolderPageView() {
        return mFolderPageView;
    }

    /**
     * Tears down the folder view if one is open and then, in every case, points the page scroller
     * back at mPageView and its controller, makes it DragLayer's scroll page and clears status
     * 16777216; mPageView must exist.
     */
    public void onCloseFolder() {
        if (mFolderPageView != null) {
            mFolderPageView.setVisibility(false);
            mFolderPageView.onClose();
            mFolderPageView.removeFromParent();
            mFolderPageView.clear(true);
        }
        mFolderPageView = null;
        // Change pageScroller's delegate to pageView
        mPageView.setObserver(mPageView, mPageView.getAnimationController());
        DragLayer.getInstance().setScrollPage(mPageView);
        mPageView.updateGeometricState();

        StatusManager.getInstance().setLauncherStatus(16777216, false);
    }

    /**
     * m must be a TexturePreColorMaterial or the cast throws. One theme id gets a black blend with
     * alpha Constants.sGaussianBackGray, and every other theme gets the MIST_BACK_MASK colour.
     */
    public void setBackgroundMaskColor(Material m) {
        if("smartisan_theme_aero".equals(ThemeManager.getCurrentTheme(mContext).mId)) {
            ((TexturePreColorMaterial)m).setBlendColor(0.0f, 0.0f, 0.0f, Constants.sGaussianBackGray);
        } else {
            ((TexturePreColorMaterial)m).setBlendColor(Constants.MIST_BACK_MASK.x, Constants.MIST_BACK_MASK.y, Constants.MIST_BACK_MASK.z, Constants.MIST_BACK_MASK.w);
        }
    }

    /**
     * Lets the activity run back handling directly, bypassing dispatchKeyEvent's lock, loading,
     * selection and resume checks.
     */
    public void handleBackKeyFromActivity() {
        handleBackKey();
    }

}
