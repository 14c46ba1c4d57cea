/*
 * Runs the animated switch from one launcher theme to another on the single-page home screen. A
 * caller records a request with requireChangeThemeAnim, then setChangeThemeAnimStart arms a 6000
 * ms timeout and starts loading shadow frames. changeTheme prepares the new theme's textures,
 * icons, camera, six shadow strips and a cube timeline that turns each cell, the dock and the
 * status bar. The animation starts only once the theme-texture, icon and shadow readiness flags
 * are all set, either at the end of createThemeCubeAnim or later from setLoadThemeShadowComplete.
 * When the cube timeline completes, applyTheme makes the new theme permanent, input is unlocked
 * and every readiness flag is reset.
 */
package com.mitara.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.DragLayer;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.launcher.view.TextView;
import com.mitara.launcher.view.UnlockAnimationXML;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.CameraManager;
import com.mitara.smengine.Event;
import com.mitara.smengine.FrameAnimation;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.MeshManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A single shared handler: other code reaches it through getInstance, which returns null until
 * setInstance has been called.
 */
public class ChangeThemeHandler {
    private static final LOG log = LOG.getInstance(ChangeThemeHandler.class);
    /**
     * Indexes into the two-slot Gaussian arrays: slot 0 holds the nodes that fade in the new
     * theme's blurred background, slot 1 the nodes that fade out the old one.
     */
    public static final int BACK_SHOW = 0;
    public static final int BACK_HIDE = 1;
    /**
     * Source of a theme-change request. SETTING gets a screenshot cover that slides away.
     * FOUR_FINGER_LEFT mirrors the order of cell delays and turns the shadow strips half a turn
     * about Y. The other values get a plain black cover.
     */
    public enum RequireChangeFrom {
        SETTING, PHONE_BACK_COLOR, FOUR_FINGER_LEFT, FOUR_FINGER_RIGHT
    }

    /**
     * Set by requireChangeThemeAnim and cleared by setChangeThemeAnimStart, so one request starts
     * at most one animation. The synchronized accessors read both flags under the instance lock.
     */
    private volatile boolean mRequireChangeThemeAnim = false;
    private volatile boolean mIsChangeThemeAnimating = false;
    /**
     * The next four flags gate the start. createThemeCubeAnim starts the animation when texture,
     * icon data and shadow are ready. setLoadThemeShadowComplete starts it when texture and icon
     * textures are ready, so whichever side finishes last does the start.
     */
    private boolean mIsThemeTextureReady = false;
    private boolean mIsShadowTextureReady = false;
    private boolean mIsThemeIconDataReady = false;
    private boolean mIsIconTextureDataReady = false;
    /**
     * True when the new theme needs icons rebuilt. createThemeCubeAnim then rebuilds icon textures
     * before it builds the timeline.
     */
    private boolean mIsReloadIcon = false;
    /**
     * When true, loadThemeShadowTexture registers the decoded frames inline instead of deferring
     * them through an Event.
     */
    private boolean mNeedLoadShadowInMainGL = false;
    /**
     * Set by handlePauseOnChangeTheme and checked at each stage that starts animations, so
     * anything started after a pause is forced to finish at once. The cube completion event clears
     * it.
     */
    public boolean mIsForceFinishThemeAnim = false;
    private RequireChangeFrom mRequireChangeFrom = RequireChangeFrom.FOUR_FINGER_RIGHT;
    private Theme mChangeFromTheme = null;
    /**
     * Target theme, set by changeTheme and cleared at the end of applyTheme.
     */
    private Theme mChangeToTheme = null;
    private RectNode[] mBackgroundGaussianScale = new RectNode[2];
    private RectNode[] mBackgroundGaussianCover = new RectNode[2];
    public AnimationTimeLine mThemeCubeAnim;
    public AnimationTimeLine mGaussianBackAnimShow;
    public AnimationTimeLine mGaussianBackAnimHide;

    /**
     * Full-screen rect drawn above the scene (layer 199, no depth test) that hides the page while
     * the change is prepared.
     */
    public RectNode mThemeCover = null;
    public AnimationTimeLine mThemeCoverAnim;

    /**
     * Six horizontal strips stacked from the top: status bar, four cell rows and dock. Each strip
     * shows its own band of one shared frame image.
     */
    private RectNode[] mThemeShadow = new RectNode[6];
    public ShadowAnimation mThemeShadowAnim;

    private static final String THEME_SHADOW_PREFIX = "theme";
    private static ChangeThemeHandler sChangeThemeHandler;

    public static ChangeThemeHandler getInstance() {
        return sChangeThemeHandler;
    }

    public static void setInstance(ChangeThemeHandler cth) {
        sChangeThemeHandler = cth;
    }

    /**
     * Only records the request. Nothing starts until the caller checks shouldDoChangeThemeAnim and
     * calls setChangeThemeAnimStart.
     */
    public synchronized void requireChangeThemeAnim(RequireChangeFrom from) {
        mRequireChangeThemeAnim = true;
        mRequireChangeFrom = from;
    }

    public synchronized boolean isRequireChangeThemeAnim() {
        return mRequireChangeThemeAnim;
    }

    public synchronized boolean isChangeThemeAnimating() {
        return mIsChangeThemeAnimating;
    }

    /**
     * A request made while an animation is already running waits, because this stays false until
     * setChangeThemeAnimComplete clears the running flag.
     */
    public synchronized boolean shouldDoChangeThemeAnim() {
        return mRequireChangeThemeAnim && !mIsChangeThemeAnimating;
    }

    /**
     * Removes any pending timeout before posting a new one, so only one 6000 ms fallback is armed
     * per change. The in-main-GL flag is cleared so that the loader, not the inline path, delivers
     * the shadow frames.
     */
    public synchronized void setChangeThemeAnimStart() {
        StatusManager.getInstance().setLauncherStatus(8, true);
        mNeedLoadShadowInMainGL = false;
        Launcher.getInstance().getMyHandler().removeCallbacks(mTimeoutRunnable);
        Launcher.getInstance().getMyHandler().postDelayed(mTimeoutRunnable, 6000);
        mThemeTextureLoader.loadThemeShadowTexture();
        mIsChangeThemeAnimating = true;
        mRequireChangeThemeAnim = false;
    }

    /**
     * Counterpart of setChangeThemeAnimStart: clears the launcher status, cancels the timeout,
     * drops both animation flags and turns status-bar messages back on.
     */
    private synchronized void setChangeThemeAnimComplete() {
        StatusManager.getInstance().setLauncherStatus(8, false);
        Launcher.getInstance().getMyHandler().removeCallbacks(mTimeoutRunnable);
        mIsChangeThemeAnimating = false;
        mRequireChangeThemeAnim = false;
        LauncherApplication.getInstance().getProxy().setEnableStatusbarMessage(true);
    }

    public synchronized RequireChangeFrom getRequireChangeFrom() {
        return mRequireChangeFrom;
    }

    /**
     * Finishes a change without animating: it hides the dialog, removes the cover, deletes the
     * shadow frame textures and marks the change complete. changeTheme takes this path when the
     * screen is not in single-page mode or has no current page.
     */
    public void forceCompleteChangeTheme() {
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().showDialog(false, null);
        }
        clearThemeCover();
        loadThemeShadowTexture(true);
        if (MainView.getInstance() != null) {
            MainView.getInstance().setEnableStatusbarMessage(true);
        }
        setChangeThemeAnimComplete();
        DragLayer.getInstance().onThemeChanged();
    }

    /**
     * Registers the screenshot as the cover texture and builds the cover animation inside an
     * Event. Hard keys and touch are locked here and stay locked until the cube completion event
     * unlocks them.
     */
    public void prepareChangeThemeCover(final Bitmap screenshot) {
        Launcher.getInstance().restoreAnimationScale(1);
        Launcher.getInstance().disableAnimationScale(0);
        MainView.getInstance().setEnableStatusbarMessage(false);
        MainView.getInstance().hideStatusBarWithoutAnim();
        // set theme cover texture
        new Event(100) {

            @Override
            public void run() {
                if (screenshot != null) {
                    int width = screenshot.getWidth();
                    int height = screenshot.getHeight();
                    // Copies the screenshot into a fresh ARGB_8888 bitmap and recycles the
                    // original. For a 1080x1920 screenshot the array holds 2,073,600 ints, about
                    // 8.3 MB.
                    int[] pixels = new int[width * height];
                    screenshot.getPixels(pixels, 0, width, 0, 0, width, height);
                    Bitmap screen = Bitmap.createBitmap(pixels, 0, width, width, height,
                            Bitmap.Config.ARGB_8888);
                    screenshot.recycle();
                    // set texture
                    TextureManager tm = World.getInstance().getTextureManager();
                    // The previous screenshot texture is deleted before the new one is registered
                    // under the same name, so a stale cover image is not kept.
                    tm.deleteTexture("t_theme_screenshot_loading");
                    final Texture texture = new Texture(screen);
                    tm.setTexture("t_theme_screenshot_loading", texture);
                    texture.setCanRecycle(true);
                    texture.bind();
                }
                // When launcher status 32 is set and status 16 is not, the float page is reset
                // without animation before the cover goes up.
                if (StatusManager.getInstance().getLauncherStatus(32) &&
                        !StatusManager.getInstance().getLauncherStatus(16)) {
                    MainView.getInstance().getFloatPageNode().resetPageNoAnimation();
                }
                // changeTheme animates only in single-page mode, so multi-page mode is switched to
                // single-page and that switch animation is forced to finish at once.
                if (Constants.MULTI_PAGE_MODE == Constants.sPageMode) {
                    MainView.getInstance().getPageView().switchPageMode(null, 1);
                    MainView.getInstance().getPageView().getPageViewAnimation().forceFinishSwitchModeAnimation();
                }

                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();
                // Only builds the cover timeline. startChangeThemeAnim starts it later.
                createThemeCoverAnim();
            }
        }.send(0);

        World.getInstance().updateGLView();
    }

    /**
     * Nulling the timeline first makes startChangeThemeAnim skip the cover and start the cube
     * directly. This method can be called repeatedly; the screenshot texture is deleted even when
     * no cover exists.
     */
    public void clearThemeCover() {
        mThemeCoverAnim = null;
        if (mThemeCover != null) {
            mThemeCover.setVisibility(false);
            mThemeCover.removeFromParent();
            mThemeCover.clear(true);
            mThemeCover = null;
        }
        World.getInstance().getTextureManager().deleteTexture("t_theme_screenshot_loading");
    }

    /**
     * Marks the change for forced finishing, hides the cover and shadows at once, and queues a
     * forced finish of all running animations. Later stages also see the flag and finish at once.
     */
    public void handlePauseOnChangeTheme() {
        mIsForceFinishThemeAnim = true;
        Launcher.getInstance().showDialog(false, null);
        if (mThemeCover != null) {
            mThemeCover.setVisibility(false);
        }

        for (RectNode shadow : mThemeShadow) {
            if (shadow != null) {
                shadow.setVisibility(false);
            }
        }

        new Event(100) {
            @Override
            public void run() {
                World.getInstance().getAnimationManager().forceFinishAllAnimation();
                World.getInstance().updateGLView();
            }
        }.send(0);

        World.getInstance().updateGLView();
    }

    /**
     * The old theme is treated as Gaussian when the status bar uses the two-texture material; its
     * batch background is hidden before anything else changes.
     */
    public void changeTheme(Theme theme) {
        if (LOG.ENABLE_DEBUG) {
            log.error("changeTheme");
        }
        boolean isOldThemeGaussian = (MainView.getInstance().getStatusBar().getStatusBar().getMaterial() instanceof TwoTextureDifferentTexCoordMaterial);
        if (isOldThemeGaussian) {
            MainView.getInstance().getPageView().showOrHideGaussianBatchBackground(false);
        }

        if (Constants.SINGLE_PAGE_MODE != Constants.sPageMode) {
            forceCompleteChangeTheme();
        } else {
            Page page = MainView.getInstance().getPageView()
                    .getCurrentPageInWindowForSinglePageMode();
            if (page == null) {
                forceCompleteChangeTheme();
            } else {
                // Readiness flags are cleared so that no stage sees leftovers from a previous
                // change.
                mIsThemeTextureReady = false;
                mIsShadowTextureReady = false;
                mIsThemeIconDataReady = false;
                mIsIconTextureDataReady = false;
                mIsReloadIcon = false;

                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();

                mChangeToTheme = theme;
                prepareToChangeTheme();

                // The shadow animation must exist before createThemeCubeAnim, which adds an alpha
                // tween on every shadow node and may start mThemeShadowAnim right away.
                createThemeShadowAnim();
                createThemeCubeAnim();

                // Frame delta is raised to 25 during the change; the cube completion listener sets
                // it back to 20.
                MainView.getInstance().setFrameDeltaTime(25);
                DragLayer.getInstance().onThemeChanged();
            }
        }
    }

    /**
     * Loads everything the animation needs from the new theme while the old theme is still
     * applied, and marks theme textures ready at the end.
     */
    private void prepareToChangeTheme() {
        if (LOG.ENABLE_DEBUG) {
            log.error("prepareToChangeTheme");
        }

        Theme theme = mChangeToTheme;

        // A substring test on the literal list: the Gaussian flag is set whenever the theme id
        // occurs anywhere inside that string.
        if ("smartisan_theme_aero,smartisan_theme_mist".contains(theme.getId())) {
            Constants.sIsGaussianTheme = true;
        } else {
            Constants.sIsGaussianTheme = false;
        }
        // ICON_TYPE is switched to the new theme's type only while the icon reload is queued and
        // textures are loaded, then restored at the end of this method; applyTheme sets it
        // permanently.
        Constants.IconType currentIconType = Constants.ICON_TYPE;

        boolean useLightIcon = theme.useIconLightShadow;
        // When the icon type does not change, no reload is queued and icon data counts as ready at
        // once. Otherwise icon data stays not ready until setReloadIcon is called.
        if (useLightIcon != (Constants.ICON_TYPE == Constants.IconType.Light)) {
            if (useLightIcon) {
                Constants.ICON_TYPE = Constants.IconType.Light;
            } else {
                Constants.ICON_TYPE = Constants.IconType.Dark;
            }
          Map<Long, ItemInfo> itemMap = LauncherModel.getItemMap();
          Map<Long, String> activeAppPkgs = new HashMap<Long, String>();
          // The loop walks a copy of the ids rather than the map's live key view, and keeps only
          // items whose package is an active-icon app.
          List<Long> ids = new ArrayList<Long>(itemMap.keySet());

          for (Long id: ids) {
            ItemInfo item = LauncherModel.getItemInfo(id);
            if (item != null
                && SystemPreInstallApps.isActiveIconApp(item.packageName)) {
                    activeAppPkgs.put(id, item.packageName);
                }
          }

          ArrayList<Object> params = new ArrayList<Object>();
          params.add(activeAppPkgs);
          // The id-to-package map is the single parameter of the reload-icons database action.
          DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_RELOAD_ICONS, null, params);
        } else {
            mIsThemeIconDataReady = true;
            mIsReloadIcon = false;
        }
        if (MainView.getInstance().mCellClickShadowRect != null) {
            MainView.getInstance().mCellClickShadowRect.setVisibility(false);
        }

        loadUnlockAnimationForThemeChange(theme);
        createCameraForChangeTheme();
        loadTextureForThemeChange(theme, true);

        // Set by setNeedLoadShadowInMainGL before this runs: shadow frames are decoded and
        // registered inline here and counted as ready, instead of waiting for the loader.
        if (mNeedLoadShadowInMainGL) {
            loadThemeShadowTexture(false);
            mIsShadowTextureReady = true;
            mNeedLoadShadowInMainGL = false;
        }
        TextView.createTempPaintForTheme(theme);

        // Set only after the unlock effect, camera, textures and text paint are all prepared.
        mIsThemeTextureReady = true;
        Constants.ICON_TYPE = currentIconType;
    }

    /**
     * Marks icon data ready and asks createThemeCubeAnim to rebuild icon textures before it builds
     * the timeline.
     */
    public void setReloadIcon() {
        mIsThemeIconDataReady = true;
        mIsReloadIcon = true;
    }

    /**
     * Replaces the main camera with a perspective camera whose distance fits the full camera
     * height in the theme fov: distance = (height / 2) / tan(fov / 2). With a fov of 60 and a
     * height of 1920 that gives 960 / 0.5774 ≈ 1662.8. The cube completion event recreates the
     * normal camera.
     */
    private void createCameraForChangeTheme() {
        Camera currentMainCamera = World.getInstance().getCameraManager().getMainCamera(); // base off current camera
        float fov = Constants.theme_camera_fov;
        float tan = FastMath.tan(0.017453292f * fov / 2);
        float distance = (currentMainCamera.getHeight() / 2) / tan;
        float width = currentMainCamera.getWidth();
        float height = currentMainCamera.getHeight();
        float near = 50;
        float far = 131500;
        float k = 0.5f;
        // Half extents of the near plane: with k = 0.5, near = 50, width 1080 and distance 1662.8,
        // right = 25 * 1080 / 1662.8 ≈ 16.24 and top = 25 * 1920 / 1662.8 ≈ 28.87, which keeps the
        // same fov at the near plane.
        float left = -k * near * width / distance;
        float right = k * near * width / distance;
        float top = k * near * height / distance;
        float bottom = -k * near * height / distance;

        Camera newC = new Camera((int) width, (int) height);
        newC.setFrustum(near, far, left, right, top, bottom);
        new Vector2f();
        float x = 0;
        float y = 0;
        // The camera sits on the +Z axis at that distance and looks at the origin with Y up.
        newC.setLocation(new Vector3f(0f, 0f, distance));
        newC.lookAt(new Vector3f(x, y, 0), Vector3f.UNIT_Y);
        CameraManager cm = World.getInstance().getCameraManager();
        cm.setCamera("mainCamera", newC);
        cm.setCurrentCamera(newC);
    }

    /**
     * Rebuilds each icon texture from the item's stored icon data. Icons on the current page and
     * on the dock go under the "target/--/" prefix without deleting first; icons on other pages
     * replace their unprefixed texture. Items whose data gives no bitmap are skipped.
     */
    private void loadIconForThemeChange() {
        String texPre;
        TextureManager tm = World.getInstance().getTextureManager();
        // clean tex
        ArrayList<Page> pageList = MainView.getInstance().getPageView().getAllPages();
        for (Page page : pageList) {
            Page current = MainView.getInstance().getPageView()
                    .getCurrentPageInWindowForSinglePageMode();
            texPre = "";
            if (page == current) {
                texPre += "target/--/";
            }
            ArrayList<Cell> cells = page.getAllPageCell();
            for (Cell cell : cells) {
                if (!cell.isEmptyCell()) {
                    ItemInfo info = cell.getItemInfo();
                    String texName = texPre + info.id + "_fore";
                    if ("".equals(texPre)) {
                        tm.deleteTexture(texName);
                    }
                    Bitmap bmap = Utils.iconDataToBitmap(info.iconData);
                    if (bmap != null) {
                        Texture t = new Texture(bmap);
                        t.setIsUseMipmap(true);
                        t.setCanRecycle(true);
                        t.bind();
                        tm.setTexture(texName, t);
                    }
                }
            }

        }
        DockView dock = MainView.getInstance().getDockView();
        if (dock != null) {
            ArrayList<Cell> cells = dock.getAllCellsOnDock();
            texPre = "target/--/";
            for (Cell cell : cells) {
                if (!cell.isEmptyCell()) {
                    ItemInfo info = cell.getItemInfo();
                    String texName = texPre + info.id + "_fore";
                    Bitmap bmap = Utils.iconDataToBitmap(info.iconData);
                    if (bmap != null) {
                        Texture t = new Texture(bmap);
                        t.setIsUseMipmap(true);
                        t.setCanRecycle(true);
                        t.bind();
                        tm.setTexture(texName, t);
                    }
                }
            }
        }
    }

    /**
     * Builds the cube timeline: staggered cell turns, dock and status bar turns, shadow fades and
     * the optional Gaussian fade-in. It returns without doing anything until theme textures and
     * icon data are both ready, and it is public, so it can be called again once they are.
     */
    public void createThemeCubeAnim() {
        if (LOG.ENABLE_DEBUG) {
            log.error("createThemeCubeAnim");
        }

        final Theme theme = mChangeToTheme;
        if (!mIsThemeTextureReady || !mIsThemeIconDataReady) {
            return;
        }
        if (mIsReloadIcon) {
            loadIconForThemeChange();
        }

        // Times in seconds. Page style 2 shortens the dock delay to 0.08 s and halves the per-cell
        // delay to 0.04 s.
        float cellRotateTime = 1.8000001f;
        float cellDelay = 0.080000006f;
        float dockStabTime = 1.8000001f;
        float dockStabDelay = 0.42880002f;
        float shadowAlphaTime = 0.5f;
        if (2 == Constants.sPageStyle) {
            dockStabDelay = 0.080000006f;
            cellDelay = 0.040000003f;
        }
        float gaussianBackTime = 1.2800001f;
        // The Gaussian fade-in starts when the dock turn ends: 1.8 + 0.4288 = 2.2288 s, or 1.88 s
        // with page style 2.
        float gaussianBackDelay = dockStabTime + dockStabDelay;
        Page page = MainView.getInstance().getPageView()
                .getCurrentPageInWindowForSinglePageMode();
        // Three cases. A Gaussian new theme gets a blurred fade-in, plus a fade-out when the old
        // theme was Gaussian too. A Gaussian old theme with a plain new one gets only the
        // fade-out. Two plain themes get a zoomed background and the new background texture.
        if (Constants.sIsGaussianTheme) {
            Bitmap bt = loadBackgroundForNewTheme(theme);
            // loadGaussianAnimBackTexture recycles the bitmap it is given, so bt must not be used
            // after this call.
            loadGaussianAnimBackTexture(bt);
            MainView.getInstance().getBackground().setVisibility(false);
            mGaussianBackAnimShow = getGaussianBackgroundAnim(true, gaussianBackTime,
                    0, theme);

            boolean isOldThemeGaussian = ThemeManager.isGaussianTheme(ThemeManager
                    .getPreviousTheme());
            if (isOldThemeGaussian) {
                mGaussianBackAnimHide = getGaussianBackgroundAnim(false, gaussianBackTime,
                        0, theme);
            }
        } else {
            // if oldTheme is GaussianTheme, hide backgroundBatch
            boolean isOldThemeGaussian = ThemeManager.isGaussianTheme(ThemeManager
                    .getPreviousTheme());
            if (isOldThemeGaussian) {
                Bitmap bt = Utils.getLockscreenWallpaper(null);
                loadGaussianAnimBackTexture(bt);
                mGaussianBackAnimHide = getGaussianBackgroundAnim(false, gaussianBackTime,
                        0, theme);
                MainView.getInstance().getBackground().setVisibility(false);
                // With a render-target page, static Gaussian drawing is turned off and blending
                // turned on, so the fade-out behind the page shows through.
                if (page instanceof PageWithRenderTarget) {
                    ((PageWithRenderTarget)page).setUseStaticGaussian(false);
                    page.getRenderState().setIsEnableBlend(true);
                }
            } else {
                adjustBackgroundForChangeTheme(true);
                Bitmap bt = loadBackgroundForNewTheme(theme);
                // The call already registered the background texture, so the returned bitmap is no
                // longer needed.
                bt.recycle();
            }
        }
        // Batch drawing is turned off so that each cell's own animation is drawn; applyTheme turns
        // it back on.
        page.setDrawWithBatch(false);

        mThemeCubeAnim = new AnimationTimeLine();
        ArrayList<Cell> pcArray = null;
        pcArray = page.getAllPageCell();
        LayoutProperty property = Constants.mode(Constants.sPageMode);
        for (int i = 0; i < pcArray.size(); i++) {
            Cell pc = pcArray.get(i);
            AnimationTimeLine cellTimeline = pc.getCellChangeThemeAnimation(true, cellRotateTime);
            if (cellTimeline != null) {
                int delayIndex = i;
                // For a left swipe the delay order is mirrored within each row. With 4 columns, i
                // = 7 (row 1, column 3) gets 1 * 4 + 0 = 4, so the rightmost cell of the row
                // starts first, at 4 * 0.08 = 0.32 s.
                if (RequireChangeFrom.FOUR_FINGER_LEFT == mRequireChangeFrom) {
                    int column = i % property.page_cell_col_num;
                    int row = i / property.page_cell_col_num;
                    delayIndex = row * property.page_cell_col_num
                            + (property.page_cell_col_num - column - 1);
                }
                mThemeCubeAnim.setAnimation(delayIndex * cellDelay, cellTimeline);
            }
        }

        // Dock and status bar turn together, each starting at dockStabDelay.
        AnimationTimeLine dockAnim = MainView.getInstance().getDockView()
                .getCellChangeThemeAnimation(true, dockStabTime);
        mThemeCubeAnim.setAnimation(dockStabDelay, dockAnim);

        AnimationTimeLine statusbarAnim = MainView.getInstance().getStatusBar()
                .getChangeThemeAnim(true, dockStabTime);
        mThemeCubeAnim.setAnimation(dockStabDelay, statusbarAnim);

        // Each shadow strip fades from alpha 1 to 0 over 0.5 s, starting when the cell turn ends
        // at 1.8 s. Tween type 3 is the colour channel used throughout this class.
        for (RectNode shadow : mThemeShadow) {
            SceneNodeTweenAnimation shadowAlphaAnim = new SceneNodeTweenAnimation(shadow);
            shadowAlphaAnim.setDuration(shadowAlphaTime);
            shadowAlphaAnim.setFromTo(3, 1f, 1, 1, 1, 0f, 0f, 0f, 0f);
            mThemeCubeAnim.setAnimation(cellRotateTime, shadowAlphaAnim);
        }
        if (Constants.sIsGaussianTheme && mGaussianBackAnimShow != null) {
            mThemeCubeAnim.setAnimation(gaussianBackDelay, mGaussianBackAnimShow);
        }
        // On completion: status-bar messages and animation scale come back, and an Event restores
        // the normal camera and background, applies the theme, unlocks input, resets every flag
        // and marks the change complete. Outside that Event the shadow textures and nodes and the
        // cover are removed.
        mThemeCubeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                MainView.getInstance().setEnableStatusbarMessage(true);
                Launcher.getInstance().restoreAnimationScale(1);
                new Event(100) {

                    @Override
                    public void run() {
                        MainView.getInstance()
                                .createCamera(Constants.screen_width, Constants.screen_height);
                        adjustBackgroundForChangeTheme(false);
                        applyTheme(theme);

                        mGaussianBackAnimShow = null;
                        mGaussianBackAnimHide = null;
                        mThemeCubeAnim = null;
                        MainView.getInstance().unLockHardKey();
                        MainView.getInstance().unLockTouchEvent();
                        mIsForceFinishThemeAnim = false;
                        mIsThemeTextureReady = false;
                        mIsShadowTextureReady = false;
                        mIsThemeIconDataReady = false;
                        mIsIconTextureDataReady = false;
                        mNeedLoadShadowInMainGL = false;
                        mIsReloadIcon = false;
                        setChangeThemeAnimComplete();
                    }

                }.send(0);

                MainView.getInstance().showStatusBar();
                loadThemeShadowTexture(true);
                for (RectNode shadow : mThemeShadow) {
                    shadow.removeFromParent();
                    shadow.clear(true);
                }
                mThemeShadowAnim = null;
                clearThemeCover();
                MainView.getInstance().setFrameDeltaTime(20);
                if (mIsForceFinishThemeAnim) {
                    World.getInstance().getAnimationManager().forceFinishAllAnimation();
                    World.getInstance().updateGLView();
                }
            }
        });
        // If a pause arrived while the timeline was being built, the cover and strips are hidden
        // before anything starts.
        if (mIsForceFinishThemeAnim) {
            if (mThemeCover != null) {
                mThemeCover.setVisibility(false);
            }
            for (RectNode shadow : mThemeShadow) {
                shadow.setVisibility(false);
            }
        }

        // The animation starts here only if the shadow frames are already in. Otherwise
        // setLoadThemeShadowComplete starts it, because it sees this flag set.
        mIsIconTextureDataReady = true;
        if (mIsThemeTextureReady && mIsThemeIconDataReady && mIsShadowTextureReady) {
            if (LOG.ENABLE_DEBUG) {
                log.error("createThemeCubeAnim startChangeThemeAnim");
            }
            startChangeThemeAnim();
        }
    }

    /**
     * zoom = true scales the background for the theme camera by u = (bgZ + distance) / distance.
     * With distance 1662.8 and a bgZ of 500, u ≈ 1.3007, so the half width for a 1080 screen
     * becomes about 702.4. zoom = false uses the same ratio with mainCameraZ for the normal
     * camera.
     */
    private void adjustBackgroundForChangeTheme(boolean zoom) {
        // adjust background
        if (zoom) {
            Camera currentMainCamera = World.getInstance().getCameraManager().getMainCamera(); // base off current camera
            float fov = Constants.theme_camera_fov;
            float tan = FastMath.tan(0.017453292f * fov / 2);
            float distance = (currentMainCamera.getHeight() / 2) / tan;
            float u = (Constants.bgZ + distance) / distance;
            MainView.getInstance().getBackground().setScale(Constants.screen_width / 2 * u,
                    Constants.screen_height / 2 * u, 1);
            MainView.getInstance().getBackground().setIsEnableDepthTest(true);
        } else {
            float bgWidth = Constants.screen_width;
            float bgHeight = Constants.screen_height;
            float bgZ = Constants.bgZ;
            float cameraZ = Constants.mainCameraZ;
            float bgWidthNew = bgWidth * (bgZ + cameraZ) / cameraZ;
            float bgHeightNew = bgHeight * (bgZ + cameraZ) / cameraZ;
            MainView.getInstance().getBackground().setScale(bgWidthNew / 2, bgHeightNew / 2, 1);
            MainView.getInstance().getBackground().setIsEnableDepthTest(true);
        }
        MainView.getInstance().getBackground().updateGeometricState();
    }

    /**
     * When a cover timeline exists, starting it is enough: its completion listener later starts
     * either the Gaussian fade-out or the cube and shadow timelines. Without a cover, the strips
     * are shown and both timelines start here.
     */
    private void startChangeThemeAnim() {
        Launcher.getInstance().showDialog(false, null);
        if (mThemeCoverAnim != null) {
            mThemeCoverAnim.start();
        } else {
            for (RectNode node : mThemeShadow) {
                node.setVisibility(true);
            }
            mThemeCubeAnim.start();
            mThemeShadowAnim.start();
            if (mIsForceFinishThemeAnim) {
                World.getInstance().getAnimationManager().forceFinishAllAnimation();
                World.getInstance().updateGLView();
            }
        }
        // A pause that arrived before the start is honoured at once: nodes are hidden and every
        // animation is forced to its end.
        if (mIsForceFinishThemeAnim) {
            if (mThemeCover != null) {
                mThemeCover.setVisibility(false);
            }
            for (RectNode shadow : mThemeShadow) {
                shadow.setVisibility(false);
            }
            World.getInstance().getAnimationManager().forceFinishAllAnimation();
            World.getInstance().updateGLView();
        }
    }

    /**
     * Returns the new theme's background bitmap and registers it as the "background.png" texture.
     * For a Gaussian theme the bitmap is the theme's lockscreen wallpaper, and registration is
     * skipped when the previous theme was also Gaussian. Otherwise it is decoded from the theme's
     * assets. Callers recycle the result or hand it to loadGaussianAnimBackTexture.
     */
    private Bitmap loadBackgroundForNewTheme(Theme theme) {
        final TextureManager tm = World.getInstance().getTextureManager();
        String backPath = ResourceValue.path("background.png");
        Bitmap bt = null;
        // Collects a trail of the steps taken; it becomes the message of the RuntimeException when
        // no bitmap was obtained.
        StringBuilder logbulder = new StringBuilder("lbt,");
        logbulder.append(theme.getPackage() + ",");
        if (Constants.sIsGaussianTheme) {
            bt = Utils.getLockscreenWallpaper(theme);
            // if old theme is gaussian, we dont need load background
            if (ThemeManager.isGaussianTheme(ThemeManager.getPreviousTheme())) {
                return bt;
            }
            logbulder.append("1bt = " + bt + ",");
            tm.deleteTexture(backPath);
            final Texture t = new Texture(bt);
            tm.setTexture(backPath, t);
            t.bind();
            // In an Event, the generated Gaussian rect is drawn once with forced rendering to
            // produce the blurred background texture. A second Event 0.1 s later logs that
            // texture's id and clears the rect.
            new Event(100) {

                @Override
                public void run() {
                    log.error("loadBackgroundForNewTheme back texture id:" + t.getTexID());
                    CameraManager cm = World.getInstance().getCameraManager();
                    Camera currentCamera = cm.getCurrentCamera();
                    final RectNode gaussianRect = MainView.getInstance().generateBackgroundGaussianTexture();

                    gaussianRect.setSceneNodeForceRender(true);
                    gaussianRect.draw(currentCamera);
                    gaussianRect.setSceneNodeForceRender(false);
                    World.getInstance().updateGLView();

                    new Event(100) {

                        @Override
                        public void run() {
                            Texture ga = tm.getTexture("t_blur_background");
                            if (ga != null) {
                                log.error("loadBackgroundForNewTheme TEXTURE_ID_BLUR_BACKGROUND texture id:"
                                        + ga.getTexID());
                            } else {
                                log.error("loadBackgroundForNewTheme TEXTURE_ID_BLUR_BACKGROUND texture null");
                            }
                            gaussianRect.clear(true);
                        }
                    }.send(0.1f);
                }
            }.send(0);
        } else {
            logbulder.append("2pa=" + theme.mPath + backPath + ",");
            try {
                InputStream in = theme.mResources.getAssets().open(theme.mPath + backPath);
                bt = BitmapFactory.decodeStream(in);
                in.close();
                logbulder.append("in = " + in + ",");
                logbulder.append("dec bt = " + bt + ",");
            } catch (IOException e) {
                e.printStackTrace();
                logbulder.append("ioe");
            }
            tm.deleteTexture(backPath);
            final Texture t = new Texture(bt);
            tm.setTexture(backPath, t);
            t.bind();
        }
        if (bt == null)
            throw new RuntimeException(logbulder.toString());
        return bt;
    }

    /**
     * Builds the small blurred texture used by the fade animations. The canvas is 1/15 of the
     * bitmap grown by 200 px: 1080x1920 becomes 1280x2120, then 85x141, with the image drawn inset
     * by 100/15 ≈ 6.67 px on each side, from 6.67 to 78.33 and from 6.67 to 134.33. It box-blurs
     * the result, registers it as "t_blur_anim_background", and recycles both bitmaps, including
     * the caller's.
     */
    public void loadGaussianAnimBackTexture(Bitmap bt) {
        TextureManager tm = World.getInstance().getTextureManager();
        final int w = bt.getWidth() + 200;
        final int h = bt.getHeight() + 200;
        int gaussianW = w / 15;
        int gaussianH = h / 15;
        Bitmap gaussianBack = Bitmap.createBitmap(gaussianW, gaussianH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gaussianBack);

        canvas.drawBitmap(bt, new Rect(0, 0, bt.getWidth(), bt.getHeight()), new RectF(
                100f / 15f, 100f / 15f, gaussianW - 100f / 15f, gaussianH - 100f / 15f), null);
        Bitmap blurBt = Utils.BoxBlurFilter(gaussianBack, 4, 2);
        Texture texture = new Texture(blurBt); // consume Memory
        texture.setCanRecycle(true);
        tm.setTexture("t_blur_anim_background", texture);
        texture.bind();
        gaussianBack.recycle();
        bt.recycle();
    }

    /**
     * Builds one blurred-background fade at depth -bgZ, sized screen * u so it fills the theme
     * camera's view. It uses two rects: a scale rect with the small blurred texture, 200 px wider
     * and taller to match its padding, and a cover rect with the full blurred background. show
     * fades both in while they grow; hide fades both out while they shrink.
     */
    private AnimationTimeLine getGaussianBackgroundAnim(final boolean show, float duration, float delay, final Theme theme) {
        Camera currentMainCamera = World.getInstance().getCameraManager().getMainCamera(); // base off current camera
        float fov = Constants.theme_camera_fov;
        float tan = FastMath.tan(0.017453292f * fov / 2);
        float distance = (currentMainCamera.getHeight() / 2) / tan;
        float u = (Constants.bgZ + distance) / distance;
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        Material mc = MaterialDef.createMaterial("TextureModularColorMaterial");
        final int index = show ? BACK_SHOW : BACK_HIDE;
        // Any scale rect left in this slot from an earlier change is removed before it is
        // recreated.
        if (mBackgroundGaussianScale[index] != null) {
            mBackgroundGaussianScale[index].removeFromParent();
            mBackgroundGaussianScale[index].clear(true);
            mBackgroundGaussianScale[index] = null;
        }
        mBackgroundGaussianScale[index] = RectNode.createSimpleTextureRect("backgroundscale",
                Constants.screen_width * u, Constants.screen_height * u, -Constants.bgZ, true);
        mBackgroundGaussianScale[index].setImageName("t_blur_anim_background");
        mBackgroundGaussianScale[index].setMaterial(mc);
        rootNode.addChild(mBackgroundGaussianScale[index]);
        mBackgroundGaussianScale[index].getRenderState().setIsPolygonOffset(true);
        mBackgroundGaussianScale[index].getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackgroundGaussianScale[index].getRenderState().setIsEnableBlend(true);
        mBackgroundGaussianScale[index]
                .getRenderState().setBlendMode(2);
        mBackgroundGaussianScale[index].getRenderState().setIsEnableDepthTest(true);
        mBackgroundGaussianScale[index].setLayer(0);
        mBackgroundGaussianScale[index].setRenderQueue(1);
        mBackgroundGaussianScale[index].getRenderState().setIsUseVBO(true);

        mBackgroundGaussianCover[index] = RectNode.createSimpleTextureRect("backgroundcover",
                Constants.screen_width * u, Constants.screen_height * u, -Constants.bgZ, true);
        mBackgroundGaussianCover[index].setImageName("t_blur_background");
        Material mc1 = MaterialDef.createMaterial("TextureModularColorMaterial");
        mBackgroundGaussianCover[index].setMaterial(mc1);
        // A show cover starts transparent and hidden and becomes visible when its colour tween
        // starts. A hide cover starts fully opaque and visible.
        if (show) {
            mBackgroundGaussianCover[index].setColor(0, 0, 0, 0);
            mBackgroundGaussianCover[index].setVisibility(false);
        } else {
            mBackgroundGaussianCover[index].setColor(1, 1, 1, 1);
            mBackgroundGaussianCover[index].setVisibility(true);
        }
        rootNode.addChild(mBackgroundGaussianCover[index]);
        mBackgroundGaussianCover[index].updateGeometricState();
        mBackgroundGaussianCover[index].getRenderState().setIsPolygonOffset(true);
        mBackgroundGaussianCover[index].getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackgroundGaussianCover[index].getRenderState().setIsEnableBlend(true);
        mBackgroundGaussianCover[index]
                .getRenderState().setBlendMode(2);
        mBackgroundGaussianCover[index].getRenderState().setIsEnableDepthTest(true);
        mBackgroundGaussianCover[index].setLayer(1);
        mBackgroundGaussianCover[index].setRenderQueue(1);
        mBackgroundGaussianCover[index].getRenderState().setIsUseVBO(true);

        AnimationTimeLine timeline = new AnimationTimeLine();
        Vector4f fromC, toC;
        Vector3f fromS, toS;
        // show starts both rects at 0.9 of full size and tweens scale from 1 to 1/0.9 ≈ 1.111.
        // hide starts at full size and tweens scale from 1 to 0.9.
        float scaleF = 0.9f;
        if (show) {
            fromC = new Vector4f(0, 0, 0, 0);
            toC = new Vector4f(1, 1, 1, 1);
            fromS = new Vector3f(1, 1, 1);
            toS = new Vector3f(1f / scaleF, 1f / scaleF, 1);

            mBackgroundGaussianScale[index].setColor(0, 0, 0, 0);
            mBackgroundGaussianScale[index].setVisibility(false);
            mBackgroundGaussianScale[index].setScale((Constants.screen_width + 200f) * scaleF * u / 2,
                    (Constants.screen_height + 200f) * scaleF * u / 2, 1);
            mBackgroundGaussianCover[index].setScale(Constants.screen_width * scaleF * u / 2,
                    Constants.screen_height * scaleF * u / 2, 1);
            mBackgroundGaussianScale[index].updateGeometricState();
            mBackgroundGaussianCover[index].updateGeometricState();
        } else {
            toC = new Vector4f(0, 0, 0, 0);
            fromC = new Vector4f(1, 1, 1, 1);
            toS = new Vector3f(scaleF, scaleF, 1);
            fromS = new Vector3f(1, 1, 1);

            // set visiable before anim start
            mBackgroundGaussianScale[index].setColor(1, 1, 1, 1);
            mBackgroundGaussianScale[index].setScale(
                    (Constants.screen_width + 200f) * u / 2, (Constants.screen_height + 200f) * u / 2, 1);
            mBackgroundGaussianCover[index].setScale(Constants.screen_width * u / 2,
                    Constants.screen_height * u / 2, 1);
            mBackgroundGaussianScale[index].updateGeometricState();
            mBackgroundGaussianCover[index].updateGeometricState();
        }

        int qu = show ? 14 : 13;
        // The scale rect fades to 0.9 rather than 1 when showing; easing types 14 and 13 differ
        // for show and hide.
        Vector4f toCs = show ? new Vector4f(0.9f, 0.9f, 0.9f, 0.9f) : new Vector4f(0, 0, 0, 0);

        SceneNodeTweenAnimation colorAnim = new SceneNodeTweenAnimation(
                mBackgroundGaussianScale[index]);
        colorAnim.setDuration(duration * 0.5f);
        colorAnim.setEasingInOutType(qu);
        colorAnim.setFromTo(3, fromC.x, fromC.y, fromC.z, fromC.w,
                toCs.x, toCs.y, toCs.z, toCs.w);
        timeline.setAnimation(delay, colorAnim);

        SceneNodeTweenAnimation scaleAnim = new SceneNodeTweenAnimation(
                mBackgroundGaussianScale[index]);
        scaleAnim.setDuration(duration);
        scaleAnim.setEasingInOutType(qu);
        scaleAnim.setFromTo(1, fromS.x, fromS.y, fromS.z, toS.x,
                toS.y, toS.z);
        timeline.setAnimation(delay, scaleAnim);

        if (show) {
            SceneNodeTweenAnimation scaleAnimCover = new SceneNodeTweenAnimation(
                    mBackgroundGaussianCover[index]);
            scaleAnimCover.setDuration(duration);
            scaleAnimCover.setEasingInOutType(qu);
            scaleAnimCover.setFromTo(1, fromS.x, fromS.y, fromS.z,
                    toS.x, toS.y, toS.z);
            timeline.setAnimation(delay, scaleAnimCover);

            SceneNodeTweenAnimation colorAnimCover = new SceneNodeTweenAnimation(
                    mBackgroundGaussianCover[index]);
            colorAnimCover.setDuration(duration * 0.4f);
            colorAnimCover.setEasingInOutType(2);
            colorAnimCover.setFromTo(3, fromC.x, fromC.y, fromC.z,
                    fromC.w, toC.x, toC.y, toC.z, toC.w);
            colorAnimCover.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onStart() {
                    mBackgroundGaussianCover[index].setVisibility(true);
                }
            });
            // The show cover's fade starts half-way. With the 1.28 s duration it runs from 0.64 s
            // for 0.512 s, ending at 1.152 s, before the scale tweens end.
            timeline.setAnimation(duration * 0.5f, colorAnimCover);
        } else {
            SceneNodeTweenAnimation scaleAnimCover = new SceneNodeTweenAnimation(
                    mBackgroundGaussianCover[index]);
            scaleAnimCover.setDuration(duration);
            scaleAnimCover.setEasingInOutType(qu);
            scaleAnimCover.setFromTo(1, fromS.x, fromS.y, fromS.z,
                    toS.x, toS.y, toS.z);
            timeline.setAnimation(delay, scaleAnimCover);

            SceneNodeTweenAnimation colorAnimCover = new SceneNodeTweenAnimation(
                    mBackgroundGaussianCover[index]);
            colorAnimCover.setDuration(duration * 0.5f);
            colorAnimCover.setEasingInOutType(2);
            colorAnimCover.setFromTo(3, fromC.x, fromC.y, fromC.z,
                    fromC.w, toC.x, toC.y, toC.z, toC.w);
            // For hide, the cover fade starts at once and runs for half the duration.
            timeline.setAnimation(0, colorAnimCover);
        }

        final Page page = MainView.getInstance().getPageView()
                .getCurrentPageInWindowForSinglePageMode();

        // On completion the scale rect is removed. The small blurred texture is deleted except
        // after a hide into a Gaussian theme, where the show timeline still draws it.
        timeline.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onComplete() {
                mBackgroundGaussianScale[index].removeFromParent();
                mBackgroundGaussianScale[index].clear(true);
                mBackgroundGaussianScale[index] = null;

                if (!(Constants.sIsGaussianTheme && !show)) {
                    World.getInstance().getTextureManager().deleteTexture(
                            "t_blur_anim_background");
                }

                // When the fade-out ends, the new background is loaded, cube-origin blending is
                // disabled on every cell, and the cube and shadow timelines start. In this case
                // the fade-out, not the cover, starts the cube.
                if (!show) {
                    Bitmap bt = loadBackgroundForNewTheme(theme);
                    bt.recycle();
                    ArrayList<Cell> pcArray = null;
                    pcArray = page.getAllPageCell();
                    for (int i = 0; i < pcArray.size(); i++) {
                        Cell pc = pcArray.get(i);
                        pc.disableCubeOriginCellBlend();
                    }

                    for (RectNode shadow : mThemeShadow) {
                        shadow.setVisibility(true);
                    }
                    mThemeCubeAnim.start();
                    mThemeShadowAnim.start();
                }
            }

            @Override
            public void onStart() {
                // When the fade-in starts, the scale rect appears, page blending is turned off and
                // the shadow strips are hidden.
                if (show) {
                    mBackgroundGaussianScale[index].setVisibility(true);
                    page.setIsEnableBlend(false);
                    for (RectNode shadow : mThemeShadow) {
                        shadow.setVisibility(false);
                    }
                }
            }
        });

        return timeline;
    }

    /**
     * Loads or deletes the shadow frame textures. Names are "theme_00" plus a two-digit index, so
     * index 5 gives theme_0005.png and index 12 gives theme_0012.png: 62 frames, or 63 with page
     * style 2. Decoding is skipped once shadows are ready, and a frame that fails to open is
     * skipped.
     */
    public void loadThemeShadowTexture(boolean delete) {
        String prefix = "theme_00";
        String suffix = ".png";
        int count = 62;
        if (2 == Constants.sPageStyle) {
            count = 63;
        }
        String subFile = null;
        final HashMap<String, Texture> texs = new HashMap<String, Texture>();
        final TextureManager tm = World.getInstance().getTextureManager();
        for (int index = 0; index < count; index++) {
            if (index < 10) {
                subFile = new StringBuilder().append("theme-anim").append(File.separator)
                        .append(prefix).append("0").append(index).append(suffix).toString();
            } else {
                subFile = new StringBuilder().append("theme-anim").append(File.separator)
                        .append(prefix).append(index).append(suffix).toString();
            }
            final String name = ResourceValue.path(subFile, true);
            if (delete) {
                tm.deleteTexture(name);
            } else {
                if (!mIsShadowTextureReady) {
                    try {
                        InputStream is = MainView.getInstance().getContext()
                                .getAssets().open(name);
                        Bitmap bt = BitmapFactory.decodeStream(is);
                        is.close();
                        final Texture texture = new Texture(bt);
                        texture.setCanRecycle(true);
                        texture.bind();
                        texs.put(name, texture);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Decoded frames are registered only under names not already in the texture manager. The
        // deferred Event path then calls setLoadThemeShadowComplete; the inline path leaves
        // marking readiness to its caller.
        if (!delete && texs.size() > 0) {
            if (!mNeedLoadShadowInMainGL) {
                new Event(100) {

                    @Override
                    public void run() {
                        if (!mIsShadowTextureReady) {
                            Iterator iter = texs.entrySet().iterator();
                            String na;
                            while (iter.hasNext()) {
                                Map.Entry netry = (Map.Entry) iter.next();
                                na = (String) netry.getKey();
                                Texture tem = tm.getTexture(na);
                                if (tem == null) {
                                    Texture currT = (Texture) netry.getValue();
                                    if (currT != null) {
                                        tm.setTexture(na, currT);
                                    }
                                }
                            }
                            texs.clear();
                            setLoadThemeShadowComplete();
                        }
                    }
                }.send(0);
            } else {
                if (!mIsShadowTextureReady) {
                    Iterator<Map.Entry<String, Texture>> iter = texs.entrySet().iterator();
                    String na;
                    while (iter.hasNext()) {
                        Map.Entry<String, Texture> netry = iter.next();
                        na = netry.getKey();
                        if (tm.getTexture(na) == null) {
                            Texture currT = netry.getValue();
                            if (currT != null) {
                                tm.setTexture(na, currT);
                            }
                        }
                    }
                    texs.clear();
                }
            }
        }
    }

    /**
     * Posted to the launcher handler when shadows finish; it queues startChangeThemeAnim as an
     * Event.
     */
    private Runnable mShadowTextureRunnable = new Runnable() {
        @Override
        public void run() {
            new Event(100) {
                @Override
                public void run() {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("mShadowTextureRunnable startChangeThemeAnim");
                    }
                    startChangeThemeAnim();
                }
            }.send(0);
        }
    };

    /**
     * Acts only on its first call for a change. The start is posted only when theme textures and
     * icon textures are also ready; otherwise createThemeCubeAnim starts the animation once it
     * sees shadows ready.
     */
    public void setLoadThemeShadowComplete() {
        if (!mIsShadowTextureReady) {
            mIsShadowTextureReady = true;
            if (mIsThemeTextureReady && mIsIconTextureDataReady) {
                // drop a pending start before posting a new one
                Launcher.getInstance().getMyHandler().removeCallbacks(mShadowTextureRunnable);
                Launcher.getInstance().getMyHandler().post(mShadowTextureRunnable);
            }
        }
    }

    /**
     * Makes the next prepareToChangeTheme load shadow frames inline.
     */
    public void setNeedLoadShadowInMainGL() {
        mNeedLoadShadowInMainGL = true;
    }

    /**
     * Recreates the cover. For SETTING it is a textured rect with the screenshot, UVs covering the
     * whole texture. For other sources it is an opaque black rect that starts hidden. An earlier
     * cover is detached first.
     */
    private void createThemeCover() {
        float themeCoverSourceWidth = 1;
        float themeCoverSourceHeight = 1;
        if (mThemeCover != null) {
            mThemeCover.removeFromParent();
            mThemeCover = null;
        }
        switch (mRequireChangeFrom) {
            case SETTING:
                mThemeCover = RectNode.createSimpleTextureRect("themeCover", Constants.screen_width,
                        Constants.screen_height, 0, true);
                mThemeCover.setUV(new float[] { 0, 0,
                        themeCoverSourceWidth, 0,
                        themeCoverSourceWidth, themeCoverSourceHeight,
                        0, themeCoverSourceHeight });
                mThemeCover.setImageName("t_theme_screenshot_loading");
                break;
            default:
                mThemeCover = RectNode.createColorRect("themeCover", Constants.screen_width,
                        Constants.screen_height, 0,
                        new Vector4f(0, 0, 0, 1), new Vector4f(0, 0, 0, 1), new Vector4f(0, 0, 0, 1),
                        new Vector4f(0, 0, 0, 1));
                mThemeCover.setVisibility(false);
                break;
        }
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        rootNode.addChild(mThemeCover);
        mThemeCover.setLayer(199);
        mThemeCover.getRenderState().setIsEnableDepthTest(false);
        mThemeCover.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mThemeCover.getRenderState().setIsEnableBlend(true);
        mThemeCover.getRenderState().setIsPostRender(true);
        mThemeCover.setRenderQueue(1);
        mThemeCover.updateGeometricState();
    }

    /**
     * For SETTING the timeline holds one 0.4 s translate tween (type 0) that moves the cover from
     * y 0 to -screen_height. For other sources it holds no tweens, only the completion listener.
     */
    private void createThemeCoverAnim() {
        createThemeCover();
        mThemeCoverAnim = new AnimationTimeLine();
        switch (mRequireChangeFrom) {
            case SETTING:
                SceneNodeTweenAnimation upToDown = new SceneNodeTweenAnimation(mThemeCover);
                upToDown.setDuration(0.4f);
                upToDown.setFromTo(0, 0, 0, 0, 0,
                        -Constants.screen_height,
                        0);
                mThemeCoverAnim.setAnimation(0, upToDown);
                break;
            default:
                break;
        }

        mThemeCoverAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onComplete() {
                mThemeCover.setVisibility(false);
                boolean isOldThemeGaussian = ThemeManager.isGaussianTheme(ThemeManager
                        .getPreviousTheme());
                // The fade-out of an old Gaussian background runs first when one was built; its
                // own completion then starts the cube and shadow timelines. Otherwise they start
                // here.
                if (mGaussianBackAnimHide != null && isOldThemeGaussian) {
                    mGaussianBackAnimHide.start();
                } else {
                    for (RectNode node : mThemeShadow) {
                        node.setVisibility(true);
                    }
                    mThemeCubeAnim.start();
                    mThemeShadowAnim.start();
                }

                if (mIsForceFinishThemeAnim) {
                    World.getInstance().getAnimationManager().forceFinishAllAnimation();
                    World.getInstance().updateGLView();
                }
            }
        });
    }

    /**
     * Stacks the six strips downward from the top edge: each centre is screen_height / 2 - (own
     * height / 2 + heights above). With a screen height of 1920, a status-bar height of 72 and
     * cell height 300, strip 0 is centred at 924 and strip 1 at 960 - (150 + 72) = 738.
     */
    private void createThemeShadowAnim() {
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float width = Constants.window_width;

        float[] height = new float[mThemeShadow.length];
        height[0] = Constants.status_bar_height;
        height[1] = prop.cell_height;
        height[2] = prop.cell_height;
        height[3] = prop.cell_height;
        height[4] = prop.cell_height;
        height[5] = prop.dock_height;
        // With page style 1 there is no fourth cell row: strip 4 gets zero height, and its node is
        // made 1 unit tall and scaled to zero so it draws nothing.
        if (1 == Constants.sPageStyle) {
            height[4] = 0;
        }
        float posTop = Constants.screen_height / 2f;
        float upH = 0;
        for (int i = 0; i < mThemeShadow.length; i++) {
            float hi = 1;
            if (4 == i
                    && 1 == Constants.sPageStyle) {
                mThemeShadow[i] = RectNode.createSimpleTextureRect(THEME_SHADOW_PREFIX + i, width,
                        hi, 0, true);
                mThemeShadow[i].setScale(0, 0, 0);
            } else {
                mThemeShadow[i] = RectNode.createSimpleTextureRect(THEME_SHADOW_PREFIX + i, width,
                        height[i], 0, true);
            }
            mThemeShadow[i].setTranslate(0, posTop - (height[i] / 2f + upH), 0);
            upH += height[i];
        }

        updateThemeShadowUV();
        for (int i = 0; i < mThemeShadow.length; i++) {
            mThemeShadow[i].setVisibility(false);
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            rootNode.addChild(mThemeShadow[i]);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mThemeShadow[i].setMaterial(m);
            mThemeShadow[i].setColor(1, 1, 1, 1);
            mThemeShadow[i].setLayer(199); // high order
            mThemeShadow[i].getRenderState().setIsEnableDepthTest(false);
            mThemeShadow[i].getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mThemeShadow[i].getRenderState().setIsEnableBlend(true);
            mThemeShadow[i].getRenderState().setIsPostRender(true);
            mThemeShadow[i].getRenderState().setBlendMode(2);
            mThemeShadow[i].setRenderQueue(1);
            // For a left swipe each strip is turned by pi about Y to mirror the frame image, and
            // face culling is turned off so the turned face is still drawn.
            if (RequireChangeFrom.FOUR_FINGER_LEFT == mRequireChangeFrom) {
                mThemeShadow[i].getRenderState().setIsCullFaceEnable(false);
                mThemeShadow[i].setRotation(3.1415927f, new Vector3f(0, 1, 0));
            }
            mThemeShadow[i].updateGeometricState();
        }

        mThemeShadowAnim = new ShadowAnimation(mThemeShadow);
        // Frame names repeat the naming of loadThemeShadowTexture, here relative to the theme-anim
        // folder.
        String base_path = ResourceValue.path("theme-anim", true);
        String prefix = "theme_00";
        String suffix = ".png";
        int count = 62;
        if (2 == Constants.sPageStyle) {
            count = 63;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int index = 0; index < count; index++) {
            if (index < 10) {
                list.add(new StringBuilder().append(prefix).append("0").append(index)
                        .append(suffix).toString());
            } else {
                list.add(new StringBuilder().append(prefix).append(index).append(suffix)
                        .toString());
            }
        }
        mThemeShadowAnim.setFolderPath(base_path);
        mThemeShadowAnim.setFrameImageList(list);
    }

    /**
     * Splits the frame image into six vertical bands, using a 1920-high reference layout whose
     * heights add up to 1920 for both page styles. The cumulative v runs from the bottom: uvh[5] =
     * 377/1920 ≈ 0.196, uvh[4] = 743/1920 ≈ 0.387, up to uvh[0] = 1. Strip i samples v from
     * uvh[i+1] to uvh[i], and the bottom strip starts at 0.
     */
    private void updateThemeShadowUV() {
        float screenHeight = 1920;
        float[] height = new float[mThemeShadow.length];
        height[0] = 79;
        height[1] = 366;
        height[2] = 366;
        height[3] = 366;
        height[4] = 366;
        height[5] = 377;
        if (1 == Constants.sPageStyle) {
            height[0] = 79;
            height[1] = 460;
            height[2] = 460;
            height[3] = 460;
            height[4] = 0;
            height[4] = 0;
            height[5] = 461;
        }
        MeshManager manager = World.getInstance().getMeshManager();
        float[] uvh = new float[mThemeShadow.length];
        float downH = 0;
        for (int i = 0; i < height.length; i++) {
            int index = height.length - i - 1;
            uvh[index] = (height[index] + downH) / screenHeight;
            downH += height[index];
        }

        Mesh meshStatus;
        for (int i = 0; i < uvh.length; i++) {
            // Meshes are cached by strip name in the mesh manager. UVs are written only when a
            // mesh is first created; an existing mesh under that name is reused unchanged.
            meshStatus = manager.getMesh(THEME_SHADOW_PREFIX + i);
            if (meshStatus == null) {
                meshStatus = mThemeShadow[i].getMesh().clone();
                meshStatus.setName(THEME_SHADOW_PREFIX + i);
                manager.addMesh(THEME_SHADOW_PREFIX + i, meshStatus);
                float[] uvStatus = new float[8];
                float uv0 = 0, uv1;
                uv1 = uvh[i];
                if ((uvh.length - 1) != i) {
                    uv0 = uvh[i + 1];
                }
                uvStatus[0] = 0;
                uvStatus[1] = uv0;
                uvStatus[2] = 1;
                uvStatus[3] = uv0;
                uvStatus[4] = 1;
                uvStatus[5] = uv1;
                uvStatus[6] = 0;
                uvStatus[7] = uv1;
                meshStatus.setTexVertexArray(0, uvStatus);
            }
            mThemeShadow[i].setMesh(meshStatus);
        }
    }

    /**
     * Makes the new theme permanent. The theme path and asset manager are set before
     * Constants.initByTheme and the texture reload because both read from the new theme. It then
     * applies the theme to text, pages, dock and background, removes the Gaussian cover rects,
     * clears the loader and re-initialises the current screen.
     */
    private void applyTheme(Theme theme) {
        mGaussianBackAnimShow = null;
        mGaussianBackAnimHide = null;
        MainView.getInstance().getBackground().setColor(1, 1, 1, 1);
        MainView.getInstance().getBackground().setVisibility(true);

        Constants.THEME_PATH = theme.mPath;
        World.getInstance().setAssetManager(theme.mResources.getAssets());
        Constants.initByTheme(LauncherApplication.getInstance());

        boolean useLightIcon = theme.useIconLightShadow;
        // Unlike prepareToChangeTheme, this sets the new icon type and keeps it.
        if (useLightIcon != (Constants.ICON_TYPE == Constants.IconType.Light)) {
            if (useLightIcon) {
                Constants.ICON_TYPE = Constants.IconType.Light;
            } else {
                Constants.ICON_TYPE = Constants.IconType.Dark;
            }
        }
        TextView.applyTheme();
        loadTextureForThemeChange(theme, false);
        Page pagec = MainView.getInstance().getPageView()
                .getCurrentPageInWindowForSinglePageMode();
        // Undoes the unbatched, blended drawing set up for the animation.
        pagec.setDrawWithBatch(true);
        pagec.getRenderState().setIsEnableBlend(false);

        ArrayList<Page> pageList = MainView.getInstance().getPageView().getAllPages();
        for (Page page : pageList) {
            page.applyTheme();
        }

        DockView dock = MainView.getInstance().getDockView();
        if (dock != null) {
            dock.applyTheme();
        }
        // main background
        RectNode background = MainView.getInstance().getBackground();
        // A Gaussian theme gets the pre-colour material with a background mask and the Gaussian
        // batch background. A plain theme gets the modular-colour material, clears texture slot 1
        // and deletes the blurred background texture.
        if (Constants.sIsGaussianTheme) {
            Material m = MaterialDef.createMaterial("TexturePreColorMaterial");
            background.setTextureName(0, ResourceValue.path("background.png"));
            MainView.getInstance().setBackgroundMaskColor(m);
            background.setMaterial(m);
            MainView.getInstance().getStatusBar().applyTheme();
            MainView.getInstance().getPageView().showOrHideGaussianBatchBackground(true);

        } else {
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            background.setMaterial(m);
            background.setTextureName(0, ResourceValue.path("background.png"));
            background.setTextureName(1, null);
            World.getInstance().getTextureManager().deleteTexture("t_blur_background");
        }
        for (int i = 0; i < mBackgroundGaussianCover.length; i++) {
            if (mBackgroundGaussianCover[i] != null) {
                mBackgroundGaussianCover[i].removeFromParent();
                mBackgroundGaussianCover[i].clear(true);
                mBackgroundGaussianCover[i] = null;
            }
        }
        mThemeTextureLoader.clear();
        mChangeToTheme = null;
        int screen = MainView.getInstance().getPageView().getScreenIndex();
        MainView.getInstance().getPageView().initOrReleaseScreen(screen, true);
    }

    public Theme getThemeToChange() {
        return mChangeToTheme;
    }

    /**
     * isAnimNeed = true loads the textures the animation draws, one background per cell row and
     * column plus dock back and status bar, under the "target/--/" prefix, skipping any already
     * present. isAnimNeed = false reloads the new theme's images in place under their usual names.
     */
    private void loadTextureForThemeChange(Theme theme, boolean isAnimNeed) {
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        TextureManager tm = World.getInstance().getTextureManager();

        Texture texture;
        if (isAnimNeed) {
            int col = prop.page_cell_col_num;
            int row = prop.page_cell_row_num;
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    String path;
                    String name = Page.getBackgroundImageName(i, j);
                    path = theme.mPath + name;
                    texture = World.getInstance().getTextureManager()
                            .getTexture("target/--/" + name);
                    if (texture == null) {
                        try {
                            InputStream is = theme.mResources.getAssets().open(path);
                            Bitmap bt = BitmapFactory.decodeStream(is);
                            is.close();
                            texture = new Texture(bt);
                            texture.setCanRecycle(true);
                            texture.bind();
                            tm.setTexture("target/--/" + name, texture);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            String path;
            String name;

            name = ResourceValue.path("dock_back.png", true);
            path = theme.mPath + name;
            if (tm.getTexture("target/--/" + name) == null) {
                try {
                    InputStream is = theme.mResources.getAssets().open(path);
                    Bitmap bt = BitmapFactory.decodeStream(is);
                    is.close();
                    texture = new Texture(bt);
                    texture.setCanRecycle(true);
                    texture.bind();
                    tm.setTexture("target/--/" + name, texture);
                } catch (IOException e) {
                    log.error("load " + path + " error");
                }
            }

            name = ResourceValue.path("status_bar.png");
            path = theme.mPath + name;
            if (tm.getTexture("target/--/" + name) == null) {
                try {
                    InputStream is = theme.mResources.getAssets().open(path);
                    Bitmap bt = BitmapFactory.decodeStream(is);
                    is.close();
                    texture = new Texture(bt);
                    texture.setCanRecycle(true);
                    texture.bind();
                    tm.setTexture("target/--/" + name, texture);
                } catch (IOException e) {
                    log.error("load " + path + " error");
                }
            }
        } else {
            String path = null;
            try {
                // Only textures already registered under a name are replaced, so theme images that
                // nothing has loaded are not decoded.
                String pathSetting = "Textures/" + ResourceValue.getResolution() + "/setting_button";
                String[] sets = theme.mResources.getAssets().list(theme.mPath + pathSetting);
                for (int i = 0; i < sets.length; i++) {
                    String tpath = pathSetting + "/" + sets[i];
                    if (tm.getTexture(tpath) != null) {
                        InputStream is = theme.mResources.getAssets().open(theme.mPath + pathSetting + "/" + sets[i]);
                        Bitmap bt= BitmapFactory.decodeStream(is);
                        is.close();
                        Texture t = new Texture(bt);
                        t.setCanRecycle(true);
                        t.bind();
                        tm.deleteTexture(pathSetting + "/" + sets[i]);
                        tm.setTexture(pathSetting + "/" + sets[i], t);
                    }
                }
                pathSetting = "Textures/" + ResourceValue.getResolution();
                sets = theme.mResources.getAssets().list(theme.mPath + pathSetting);
                for (int i = 0; i < sets.length; i++) {
                    // Top-level status_bar.png and background.png are left out of this loop;
                    // applyTheme handles the background separately.
                    if (sets[i].endsWith(".png")
                            && !sets[i].endsWith("status_bar.png")
                            && !sets[i].endsWith("background.png")) {
                        String tpath = pathSetting + "/" + sets[i];
                        if (tm.getTexture(tpath) != null) {
                            InputStream is = theme.mResources.getAssets().open(theme.mPath + pathSetting + "/" + sets[i]);
                            Bitmap bt = BitmapFactory.decodeStream(is);
                            is.close();
                            // delete the old texture first
                            tm.deleteTexture(pathSetting + "/" + sets[i]);
                            Texture t = new Texture(bt);
                            t.setCanRecycle(true);
                            t.bind();
                            tm.setTexture(pathSetting + "/" + sets[i], t);
                        }
                    }
                }
                pathSetting = "Textures/" + ResourceValue.getResolution() + "/" + ResourceValue.getMode();
                sets = theme.mResources.getAssets().list(theme.mPath + pathSetting);
                String pf;
                for (int i = 0; i < sets.length; i++) {
                    // Files named back followed by one or two digits, and dock_back.png, are
                    // skipped. Any entry not ending in .png is treated as a folder, and its png
                    // files are reloaded one level down.
                    if (sets[i].matches("^back([0-9]|[0-9]{2}).png")
                            || sets[i].endsWith("dock_back.png")) {
                        continue;
                    }

                    pf = pathSetting + "/" + sets[i];
                    if (!sets[i].endsWith(".png")) {
                        // it's folder,load all png files
                        String[] setSubs = theme.mResources.getAssets().list(theme.mPath + pf);
                        for (String file : setSubs) {
                            if (file.endsWith(".png")) {
                                String tpath = pf + "/" + file;
                                if (tm.getTexture(tpath) != null) {
                                    InputStream is = theme.mResources.getAssets().open(theme.mPath + tpath);
                                    Bitmap bt = BitmapFactory.decodeStream(is);
                                    is.close();
                                    tm.deleteTexture(tpath);
                                    Texture t = new Texture(bt);
                                    t.setCanRecycle(true);
                                    t.bind();
                                    tm.setTexture(tpath, t);
                                }
                            }
                        }
                    } else {
                        // load the file directly
                        String tpath = pf;
                        if (tm.getTexture(tpath) != null) {
                            InputStream is = theme.mResources.getAssets().open(theme.mPath + tpath);
                            Bitmap bt = BitmapFactory.decodeStream(is);
                            is.close();
                            tm.deleteTexture(tpath);
                            Texture t = new Texture(bt);
                            t.setCanRecycle(true);
                            t.bind();
                            tm.setTexture(tpath, t);
                        }
                    }
                }

            } catch (IOException e) {
                log.error("load " + path + " error");
            }
        }
    }

    /**
     * Force-finishes any running unlock animation before switching to the new theme's unlock9.xml
     * and unlock16.xml effects.
     */
    private void loadUnlockAnimationForThemeChange(Theme theme) {
        MainView.getInstance().getPageView().getAnimationController().forceFinishUnlockAnimation();
        UnlockAnimationXML unlock9 = new UnlockAnimationXML(theme,
                "unlock9.xml");
        UnlockAnimationXML unlock16 = new UnlockAnimationXML(theme,
                "unlock16.xml");
        MainView.getInstance().getPageView().getAnimationController().changeUnlockAnimationEffect(unlock9, unlock16);
    }

    /**
     * Flips all six strips through the shadow frames. The run lasts FRAME * 0.025 * COUNT: 62 *
     * 0.025 * 1.538 ≈ 2.384 s, or 63 * 0.025 * 1.45 ≈ 2.284 s with page style 2.
     */
    public class ShadowAnimation extends FrameAnimation {
        float COUNT = 1.538f;
        final float FRAME_TIME = 0.025f;
        float mAnimTime;
        float mTotalTime;
        int FRAME = 62;
        float mFrameTime;

        ShadowAnimation(SceneNode[] nodes) {
            super(nodes, 0);
            if (2 == Constants.sPageStyle) {
                FRAME = 63;
                COUNT = 1.450f;
            }

            mTotalTime = FRAME * FRAME_TIME * COUNT;
            mFrameTime = mTotalTime / FRAME;
        }

        @Override
        public void onFrame(float deltaT) {
            if (mIsFinished || !mIsStarted) {
                return;
            }

            // Finishes and notifies onEnd once the frame index reaches the last of mFrameNum
            // frames.
            if (!(mFrameIndex < mFrameNum - 1)) {
                mIsFinished = true;
                if (mAnimListener != null) {
                    mAnimListener.onEnd();
                }
                return;
            }

            // The image for the current index is set before the index moves, so each tick shows
            // the frame chosen on the tick before.
            String name = mFrameImageList.get(mFrameIndex);
            for (SceneNode node : mNodes) {
                Mesh mesh = node.getMesh();
                if (mesh == null) {
                    continue;
                }
                node.setImageName(ResourceValue.path("theme-anim" + File.separator + name, true));
            }
            mAnimTime += deltaT;
            // Maps elapsed time to a frame: after 1.0 s with 62 frames, 1.0 * 61 / 2.384 ≈ 25.6,
            // so frame 25. The index is clamped to the last frame.
            int index = (int) (mAnimTime * (FRAME - 1) / mTotalTime);
            if (index > FRAME - 1) {
                index = FRAME - 1;
            }
            mFrameIndex = index;
        }
    }

    /**
     * Created in the constructor; setTextureLoaderContext gives it its EGL context.
     */
    ThemeTextureLoader mThemeTextureLoader;
    final float TIMES = 1.0f;
    /**
     * Posted 6000 ms after setChangeThemeAnimStart. If shadow frames have still not arrived, the
     * loader is cleared, the frames are loaded inline and readiness is signalled, so the animation
     * can still start; without it the start would wait on shadows.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            new Event(100) {
                @Override
                public void run() {
                    if (mIsChangeThemeAnimating && !mIsShadowTextureReady) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG", "mTimeoutRunnable");
                        }
                        mThemeTextureLoader.clear();
                        mNeedLoadShadowInMainGL = true;
                        loadThemeShadowTexture(false);
                        mNeedLoadShadowInMainGL = false;
                        setLoadThemeShadowComplete();
                    }
                }
            }.send(0);
        }
    };

    public ChangeThemeHandler() {
        mThemeTextureLoader = new ThemeTextureLoader();
    }

    public void setTextureLoaderContext(EGLContext textureContext) {
        mThemeTextureLoader.setTextureContext(textureContext);
    }
}
