/*
 * Draws a page's title bar as a scene node. The shadow, background, title text and edit or eye
 * icon are rendered off-screen into a private render target, and a single on-screen rect textured
 * with that target is drawn every frame; the off-screen pass runs again only after the node is
 * marked for display. Touches are hit-tested against the icons' transformed boxes. In complex mode
 * the edit icon opens the rename dialog and a touch elsewhere switches or floats the page. In edit
 * mode the eye icon toggles the page status with a frame animation, and mHasDown links press
 * tinting in setDown to its undo in setUp. create() must follow the six-argument constructor, and
 * theme, batching and layer changes re-route or rebuild the child nodes.
 */
package com.mitara.launcher.view;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.FingerPrintAction;
import com.mitara.launcher.animations.PageAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.Camera;
import com.mitara.smengine.FrameAnimation;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TitleView extends SceneNode {
    private static final LOG log = LOG.getInstance(TitleView.class);

    private static final String DEFAULT_RENDER_TARGET_NAME = "DefaultTitleRenderTarget";

    /**
     * Each edge and corner constant is a distinct single bit (TOP is bit 4, LEFT bit 5, BOTTOM bit
     * 6, RIGHT bit 7), so several can be combined with bitwise OR and tested with AND.
     */
    public static final int LEFT_TOP_CORNER = 0x1 << 0;
    public static final int LEFT_BOTTOM_CORNER = 0x1 << 1;
    public static final int RIGHT_TOP_CORNER = 0x1 << 2;
    public static final int RIGHT_BOTTOM_CORNER = 0x1 << 3;
    public static final int TOP = 0x1 << 4;
    public static final int BOTTOM = 0x1 << 6;
    public static final int LEFT = 0x1 << 5;
    public static final int RIGHT = 0x1 << 7;

    public static int TRANSLUCENT_SIZE = 10;
    /**
     * Shared with ShowEyelockNoticeRunnable and ShowLockNoticeRunnable, which cancel the toast
     * held here before making a new one, so quick repeats replace the visible notice instead of
     * queueing behind it.
     */
    static Toast hidePageToast = null;
    static Toast lockPageToast = null;

    /**
     * The only on-screen quad for the batched parts. It is textured with mRenderTargetTextureName,
     * so whatever draw() renders into mRenderTarget appears through it, and press tint and fade
     * colors are applied to it.
     */
    private RectNode mRenderRect;
    private RectNode mBackShadowRect;
    private RectNode mBackgroundRect;
    private RectNode mGaussianRect;
    private TextView mTextRect;
    private RectNode mEditIconRect;
    private RectNode mEyeIconRect;
    private RectNode mLockIconRect;

    /**
     * The camera, render target and texture name together make up the off-screen pass; the texture
     * name is unique per instance and is deleted again in clear().
     */
    private Camera mRenderTargetCamera;
    private RenderTarget mRenderTarget;
    private String mRenderTargetTextureName;

    /**
     * Size of the off-screen target and its camera, taken from the layout's title shadow size
     * rather than from the constructor arguments.
     */
    private float mWidth;
    private float mHeight;
    private float mZ;

    private Page mPage;

    private static final float ICON_PRESSED_ALPHA = 0.8f;
    private static final String mCameraName = "TitleViewCamera";
    private String mGaussianMeshName;
    /**
     * True from setEyeState until the eye frame animation calls onEnd; edit-mode taps are ignored
     * meanwhile, so the status cannot flip again mid-animation.
     */
    private boolean mIsAnimating = false;
    /**
     * When false, draw() skips the text and icons and leaves only the shadow and background in the
     * off-screen image.
     */
    private boolean mIsDisplayIcon = true;
    private boolean mUseMipmap;
    /**
     * A batched part is drawn into the render target; when false, that part is a scene child drawn
     * directly with the scene camera (see setDrawTitleTextWithBatch and
     * setDrawTitleShadowWithBatch).
     */
    private boolean mIsDrawTextWithBatch = true;
    private boolean mIsDrawShadowWithBatch = true;

    private boolean mIsUseStaticGaussian = true;
    /**
     * Four u,v pairs (one per corner) that updateUV recomputes each frame. mPos is scratch for the
     * Gaussian rect's world position and is reused so no vector is allocated per frame.
     */
    private float[] mUV = new float[8];
    private Vector3f mPos = new Vector3f();
    private int mMode = MODE_COMPLEX;

    public static final int MODE_COMPLEX = 1;
    public static final int MODE_EDIT = 2;

    /**
     * Multi-page layout sizes. Only the six-argument constructor sets this, and create(), layout
     * and hit boxes all read it.
     */
    private LayoutProperty mLayoutProperty;

    /**
     * Only sets the flag. draw() reads it during the next off-screen pass, which runs only after
     * setNeedDisplay or setDisplayUpdate.
     */
    public void setDisplayIconAndText(boolean display) {
        mIsDisplayIcon = display;
    }

    public TitleView(String name, String title, float width, float height,
            float z, Page page) {
        super(name);
        mLayoutProperty = Constants.mode(Constants.MULTI_PAGE_MODE);
        mWidth = mLayoutProperty.page_title_shadow_width;
        mHeight = mLayoutProperty.page_title_shadow_height;
        mZ = z;
        mPage = page;
        // The page index is part of the mesh name, so all titles at the same index share one
        // Gaussian mesh in the mesh manager; updateGaussianMeshName rebuilds the name after the
        // index changes.
        mGaussianMeshName = "title"
        + MainView.getInstance().getPageView().getPageIndex(mPage) + "long.press.blur";
        // Only this constructor installs the click and long-click listeners.
        initListener();
    }

    /**
     * Sets only the page and the mesh name; layout property, size and listeners stay unset.
     */
    public TitleView(String name, Page page) {
        super(name);
        mPage = page;
        mGaussianMeshName = "title"
        + MainView.getInstance().getPageView().getPageIndex(mPage) + "long.press.blur";
    }

    private static void showHidePageToast() {
    }

    private static void showLockPageToast() {
    }

    private void initListener() {
        setOnClickListener(new SceneNode.OnClickListener() {
            @Override
            public void onClick(SceneNode v) {
                // When launcher status flag 524288 is set, the click is ignored completely.
                boolean status = StatusManager.getInstance().getLauncherStatus(524288);
                if (status) {
                    log.error("onClick return by preview true");
                    return;
                }
                // Clears any press tint first, so the tint is gone even on the paths below that
                // return early.
                setUp();
                // With status 32 set and 16 clear, a tap only resets the floating page node, and
                // no icon hit test is done.
                if (StatusManager.getInstance().getLauncherStatus(32)
                        && !StatusManager.getInstance().getLauncherStatus(16)) {
                    MainView.getInstance().getFloatPageNode().resetPage();
                } else {
                    // Borrowed scratch vector from the TempVars pool; each return path below
                    // releases it so the pool slot is not kept.
                    final TempVars tempVars = TempVars.get();
                    Vector3f pos = tempVars.vect1;
                    // Converts the view's touch point, using the window size, into the same
                    // coordinate space as the icon boxes from getRectIconBV.
                    GeomUtil.convertLeftTopPointToMidPointCoordinate(
                            v.mTouchX, v.mTouchY, Constants.window_width,
                            Constants.window_height, pos);
                    if (MODE_COMPLEX == mMode) {
                        BoundingVolume bv = getRectIconBV(mEditIconRect);
                        // A hit on the edit icon does nothing for an empty page and opens the
                        // rename dialog otherwise.
                        if (bv.isPointInBoundingVolume(pos)) {
                            if (mPage.isEmpty()) {
                                tempVars.release();
                                return;
                            }
                            onEditTitle();
                        } else {
                            if (mPage == null || mPage.isEmpty()) {
                                if (LOG.ENABLE_DEBUG) {
                                    log.info("DEBUG", "current page is null or empty !");
                                }
                                tempVars.release();
                                return;
                            }
                            // A page that is not currently visible is floated; a visible one
                            // switches the page view's mode.
                            if (!mPage.isVisiblePage()) {
                                mPage.pageToFloat();
                            } else {
                                MainView.getInstance().getPageView().switchPageMode(mPage);
                            }
                        }
                    } else if (MODE_EDIT == mMode) {
                        if (mIsAnimating) {
                            tempVars.release();
                            return;
                        }
                        // In edit mode only the eye icon reacts; a tap elsewhere on the title does
                        // nothing.
                        BoundingVolume bv = getRectIconBV(mEyeIconRect);
                        if (bv.isPointInBoundingVolume(pos)) {
                            clickOnEditModeHideIconLogic();
                        }
                    }
                    tempVars.release();
                }
            }
        });

        // Returns false, so the event is not consumed, when flag 524288 is set, when either flag
        // 32 or 16 is set, and when the press lands on the active icon so that the icon's click
        // still fires. Otherwise it clears the tint, sets status flag 2, starts dragging the page
        // and returns true.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(SceneNode v) {
                boolean status = StatusManager.getInstance().getLauncherStatus(524288);
                if (status) {
                    log.error("onClick return by preview true");
                    return false;
                }
                if (StatusManager.getInstance().getLauncherStatus(32)
                        || StatusManager.getInstance().getLauncherStatus(16)) {
                    return false;
                } else {
                    // An empty page skips the icon test, so a long press anywhere on it starts a
                    // drag.
                    if (!mPage.isEmpty()) {
                        final TempVars tempVars = TempVars.get();
                        Vector3f pos = tempVars.vect1;
                        GeomUtil.convertLeftTopPointToMidPointCoordinate(
                                mTouchX, mTouchY,
                                Constants.window_width,
                                Constants.window_height, pos);
                        if (MODE_COMPLEX == mMode) {
                            BoundingVolume bv = getRectIconBV(mEditIconRect);
                            if (bv.isPointInBoundingVolume(pos)) {
                                tempVars.release();
                                return false;
                            }
                        } else if (MODE_EDIT == mMode) {
                            BoundingVolume bv = getRectIconBV(mEyeIconRect);
                            if (bv.isPointInBoundingVolume(pos)) {
                                tempVars.release();
                                return false;
                            }
                        }
                        tempVars.release();
                    }
                    // The tint is cleared before the drag begins; status flag 2 is the same one
                    // onTouchEvent sets for a long press.
                    setUp();
                    StatusManager.getInstance().setLauncherStatus(2, true);

                    DragLayer.getInstance().startDragPage(mPage,
                            mTouchX, mTouchY);
                }
                return true;
            }
        });
    }

    /**
     * Toggles page status between 0 and 1 and plays the eye animation forward to 1 or backward to
     * 0; empty pages and any other status value are left unchanged. Example: status 0 leads to
     * setPageStatus(1, ...) and then setEyeState(true), which runs frames 0001 to 0016.
     */
    private void clickOnEditModeHideIconLogic() {
        if (LOG.ENABLE_DEBUG) {
            log.error("clickOnEditModeHideIconLogic begin !");
        }
        if (mPage.isEmpty()) return;
        if (mPage.getPageStatus() == 0) {
            mPage.setPageStatus(1, true, true, false);
            setEyeState(true);
        } else if (1 == mPage.getPageStatus()) {
            mPage.setPageStatus(0, true, true, false);
            setEyeState(false);
        }
    }

    private void clickOnEditModeLockIconLogic() {
    }

    public RectNode getBackground() {
        return mBackgroundRect;
    }

    public RectNode getBackShadow() {
        return mBackShadowRect;
    }

    public TextView getTitleText() {
        return mTextRect;
    }

    public void setZ(float z) {
        mZ = z;
    }

    /**
     * Only stores the values; the render target, camera and rects that create() already built keep
     * their old size.
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The page title is updated first because createTitleNode reads mPage.getTitleForRect(). The
     * old string's cached texture is deleted by its derived name, so no texture is kept for text
     * that is no longer shown.
     */
    public void setText(String text) {
        mPage.setTitleName(text);
        if (mTextRect != null) {
            String oldText = mTextRect.getText();
            String texName = Texture.createTextTextureName(oldText);
            World.getInstance().getTextureManager().deleteTexture(texName);
            mTextRect.removeFromParent();
        }
        mTextRect = null;
        // createTitleNode routes the new text into the render target when batched, so only the
        // unbatched case needs it added back as a child.
        createTitleNode();
        if (!mIsDrawTextWithBatch) {
            addChild(mTextRect);
        }
        layoutText();
        setDisplayUpdate();
    }

    /**
     * The edit icon reaches the screen through the render target, so a visibility change needs
     * setNeedDisplay to rerun the off-screen pass.
     */
    public void hideEditIcon() {
        mEditIconRect.setVisibility(false);
        setNeedDisplay();
    }

    public void showEditIcon() {
        mEditIconRect.setVisibility(true);
        setNeedDisplay();
    }

    /**
     * The visibility is set on the inner text view, which is the node drawn in both routes.
     */
    public void hideTitleText() {
        mTextRect.getTextView().setVisibility(false);
        setNeedDisplay();
    }

    public void showTitleText() {
        mTextRect.getTextView().setVisibility(true);
        setNeedDisplay();
    }

    /**
     * IconAnimation calls this for every frame. The scissor limits redrawing to the eye icon's
     * square in render-target pixels: the icon's location is center-origin, so adding half the
     * target size gives pixel coordinates. Example: location x -80 and mWidth 220 give center 30,
     * and an icon width of 40 gives a scissor starting at x 10 and 40 wide.
     */
    public void updateEyeIcon(String imageName) {
        RenderState rs = mEyeIconRect.getRenderState();

        Vector3f pos = mEyeIconRect.getLocation();
        float FINAL_EYE_ICON_X = pos.x + mWidth / 2.0f;
        float FINAL_EYE_ICON_Y = pos.y + mHeight / 2.0f;
        rs.setScissor((int)(FINAL_EYE_ICON_X - mLayoutProperty.eye_icon_width / 2.0f),
                (int)(FINAL_EYE_ICON_Y - mLayoutProperty.eye_icon_height / 2.0f),
                (int)mLayoutProperty.eye_icon_width, (int)mLayoutProperty.eye_icon_height);
        rs.setIsScissor(true);
        // Changing the image and then calling setDisplayUpdate makes the next draw() render the
        // new frame into the target.
        mEyeIconRect.setImageName(imageName);
        setDisplayUpdate();
    }

    public void updateLockIcon(String imageName) {
    }

    /**
     * Order matters. The bounding box and camera come first. The render target must exist before
     * the shadow, background, text and icon nodes read its viewport. The render rect needs the
     * target's texture name, and doLayout runs last because it attaches and positions the finished
     * nodes.
     */
    public void create() {
        createBoundingRect();
        createRenderTargetCamera();
        createRenderTarget();
        createBackShadowNode();
        createBackgroundNode();
        // The Gaussian rect exists only in the Gaussian theme; applyTheme adds or removes it later
        // when the theme changes.
        if (Constants.sIsGaussianTheme) {
            createGaussianNode();
        }
        createTitleNode();
        createEditIconNode();
        createEyeIconNode();
        createRenderRect();
        doLayout();
        setNeedDisplay();
    }

    /**
     * The camera is sized to the render target and aimed at the origin with +Y up, so title parts
     * centered at the origin fill the target.
     */
    private void createRenderTargetCamera() {
        Camera c = new Camera((int) mWidth, (int) mHeight);

        if (LayerManager.getInstance().openPolygonOffset()) {
            // The vertical field of view is chosen so that a plane at z=0, seen from distance 20,
            // exactly fills the target height. Example: height 100 gives atan2(50, 20) ≈ 1.190 rad
            // ≈ 68.2°, so the full angle is about 136.4°, and near 1 and far 50 enclose the plane.
            float distance = 20;
            // half field of view in degrees
            float theta = 57.295776f * FastMath.atan2(((int) mHeight) / 2.0f, distance);
            c.setFrustumPerspective(theta * 2, (float) c.getWidth() / c.getHeight(), 1, 50);
            c.setLocation(new Vector3f(0, 0, distance));

        } else {
            // Otherwise the camera reuses the main camera's distance and clip planes, so the
            // off-screen render matches the scene's projection.
            float distance = Constants.mainCameraZ;
            float near = Constants.mainCameraNear;
            float far = Constants.mainCameraFar;
            c.setFrustumNear(near);
            c.setFrustumFar(far);
            c.setLocation(new Vector3f(0, 0, distance));
        }
        c.lookAt(new Vector3f(0,0,0), Vector3f.UNIT_Y);

        mRenderTargetCamera = c;
        // Every title view registers its camera under the same fixed name.
        World.getInstance().getCameraManager().setCamera(mCameraName, c);
    }

    private void createRenderTarget() {
        // World.uid() makes the texture name unique per title. Any texture already registered
        // under that name is deleted first, and the new texture wraps the render target so nodes
        // can reference it by name.
        long uid = World.uid();
        mRenderTargetTextureName = uid + "_" + "TitleViewRenderTarget";
        TextureManager tm = World.getInstance().getTextureManager();
        tm.deleteTexture(mRenderTargetTextureName);
        RenderTarget rt = new RenderTarget(mRenderTargetTextureName, (int) mWidth, (int) mHeight);
        rt.setUseMipmap(mUseMipmap);
        Texture tex = new Texture(rt);
        // The texture state depends on whether the render target builds mipmaps.
        if (mUseMipmap) {
            tex.setTextureState(3, 1, 1, 1);
        } else {
            tex.setTextureState(1, 1, 1, 1);
        }
        tm.setTexture(mRenderTargetTextureName, tex);
        mRenderTarget = rt;
    }

    private void inputPassword() {
        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.ChooseLockPasswordFake");
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.putExtra("from_mitara_launcher", true);
        intent.putExtra("launcher_applications_lock", true);
        Bundle bd = Launcher.getInstance().createActivityOptions(R.anim.wallpaper_close_enter,
                R.anim.wallpaper_close_exit);
        Launcher.getInstance().startActivityForResult(intent,
                20, bd);
    }

    public void justVerifyPassword() {
    }

    /**
     * MainView's running flag drops a second request while one is open. The page to confirm is
     * stored on the page view before the fingerprint UI opens with request code 21.
     */
    public void verifyPassword() {
        MainView mainView = MainView.getInstance();
        if (mainView.isVerifyPasswordRunning()) {
            log.error("don't show password activity by isVerifyPasswordRunning is true");
            return;
        } else {
            mainView.setVerifyPasswordRunningStatus(true);
        }
        mainView.getPageView().setConfirmPasswordPage(mPage);
        int requestCode = 21;
        FingerPrintAction.showFingerPrintVerifyUI(Launcher.getInstance(), requestCode);
    }

    /**
     * Hit box for the whole title, centered on the node; for example, title width 200 and height
     * 40 give (-100,-20) to (100,20).
     */
    private void createBoundingRect() {
        float width = mLayoutProperty.page_title_width;
        float height = mLayoutProperty.page_title_height;
        setLocalBoundingVolume(-width / 2.0f, -height / 2.0f, width / 2.0f, height / 2.0f);
        updateWorldBoundingVolume();
    }

    /**
     * The batched shadow (the default) is rendered into the target with blending off at queue 0.
     * Unbatched, it becomes a scene child drawn with blending at queue 1.
     * setDrawTitleShadowWithBatch switches between these same two setups.
     */
    private void createBackShadowNode() {
        mBackShadowRect = RectNode.createSimpleTextureRect(getName() + "_bgshadow",
                (int)mWidth, (int)mHeight,
                0.0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mBackShadowRect.setMaterial(m);
        mBackShadowRect.getRenderState().setIsPolygonOffset(true);
        mBackShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackShadowRect.getRenderState().setIsEnableDepthTest(true);
        mBackShadowRect.getRenderState().setIsUseVBO(true);
        mBackShadowRect.setImageName(ResourceValue.path("title_shadow.png", true));

        if (mIsDrawShadowWithBatch) {
            mBackShadowRect.getRenderState().setIsEnableBlend(false);
            mBackShadowRect.setRenderQueue(0);
            mBackShadowRect.setRenderTarget(mRenderTarget);
            ViewPort vp = mRenderTarget.getViewPort(0, 0);
            mBackShadowRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        } else {
            mBackShadowRect.getRenderState().setIsEnableBlend(true);
            mBackShadowRect.setRenderQueue(1);
            mBackShadowRect.setRenderTarget(null);
            mBackShadowRect.setViewPort(null);
        }
        // Each part's layer is looked up from the page's layer status; updateLayer later
        // re-applies the same values plus an offset.
        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        mBackShadowRect.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER);
        mBackShadowRect.updateGeometricState();
        mBackShadowRect.getRenderState().setBlendMode(2);
    }

    /**
     * The background is always drawn into the render target, whatever the batching flags say.
     */
    private void createBackgroundNode() {
        mBackgroundRect = RectNode.createSimpleTextureRect(getName() + "_bg",
                mLayoutProperty.page_title_width, mLayoutProperty.page_title_height,
                0.0f, true);
        mBackgroundRect.setRenderQueue(0);
        mBackgroundRect.setRenderTarget(mRenderTarget);
        mBackgroundRect.getRenderState().setIsPolygonOffset(true);
        mBackgroundRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackgroundRect.getRenderState().setIsEnableBlend(true);
        mBackgroundRect.getRenderState().setBlendMode(2);
        mBackgroundRect.getRenderState().setIsEnableDepthTest(true);

        mBackgroundRect.getRenderState().setIsUseVBO(true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mBackgroundRect.setMaterial(m);
        mBackgroundRect.setImageName(ResourceValue.path("title.png", true));
        ViewPort vp = mRenderTarget.getViewPort(0, 0);
        mBackgroundRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        mBackgroundRect.updateGeometricState();

        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        mBackgroundRect.setLayer(pageLayer.TITLE_VIEW_BG_LAYER);
    }

    /**
     * Built once; later calls do nothing while mGaussianRect exists. Unit 0 shows the
     * t_blur_background image and unit 1 a mask, and the rect is a direct child drawn at queue 1
     * rather than into the target.
     */
    private void createGaussianNode() {
        if (mGaussianRect == null) {
            mGaussianRect = RectNode.createSimpleTextureRect(getName() + "_gaussian",
                    mLayoutProperty.page_title_width, mLayoutProperty.page_title_height,
                     0.0f, true);
            Material m = MaterialDef.createMaterial("TextureMaskModularMaterial");
            mGaussianRect.setMaterial(m);
            mGaussianRect.setRenderQueue(1);
            mGaussianRect.getRenderState().setIsPolygonOffset(true);
            mGaussianRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mGaussianRect.getRenderState().setIsEnableBlend(true);
            mGaussianRect.getRenderState().setBlendMode(2);
            mGaussianRect.getRenderState().setIsEnableDepthTest(true);
            mGaussianRect.getRenderState().setIsUseVBO(false);

            mGaussianRect.setImageName("t_blur_background");
            mGaussianRect.setTextureName(1, ResourceValue.path("title_mask.png", true));
            int layerStatus = mPage.getLayStatus();
            LayerManager.PageLayer pageLayer = LayerManager.getInstance()
                .getPageLayer(layerStatus);
            mGaussianRect.setLayer(pageLayer.TITLE_GAUSSIAN_LAYER);

            addChild(mGaussianRect);

            // Meshes are shared by name. The first title with this page index clones its rect's
            // mesh, registers it and seeds texture coordinate set 3 with full-quad coordinates;
            // later titles reuse the registered mesh.
            Mesh newMesh = World.getInstance().getMeshManager().getMesh(mGaussianMeshName);
            if (newMesh == null) {
                newMesh = mGaussianRect.getMesh().clone();
                World.getInstance().getMeshManager().addMesh(
                        mGaussianMeshName, newMesh);
                mGaussianRect.setMesh(newMesh);
                newMesh.setTexVertexArray(3, new float[] { 0.0f, 0.0f, 1.0f,
                        0.0f, 1.0f, 1.0f, 0.0f, 1.0f });
            } else {
                mGaussianRect.setMesh(newMesh);
            }
            mGaussianRect.updateGeometricState();
        }
    }

    // pressed part: 1 edit icon, 2 eye icon, 3 lock icon, 4 whole title
    private int mHasDown = 0;
    /**
     * Runs only when nothing is pressed yet (mHasDown == 0). A touch on the active icon tints that
     * icon to 0.8 grey and records which one it was. Otherwise the whole composite rect is tinted
     * about 0.898 grey and mHasDown becomes 4. An empty page always tints the whole title.
     */
    private void setDown() {
        if (mHasDown == 0) {
            if (!mPage.isEmpty()) {
                final TempVars tempVars = TempVars.get();
                Vector3f pos = tempVars.vect1;
                GeomUtil.convertLeftTopPointToMidPointCoordinate(mTouchX,
                        mTouchY, Constants.window_width,
                        Constants.window_height, pos);
                if (MODE_COMPLEX == mMode) {
                    BoundingVolume bv = getRectIconBV(mEditIconRect);
                    if (bv.isPointInBoundingVolume(pos)) {
                        tempVars.release();
                        mEditIconRect.setColor(ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA,
                                ICON_PRESSED_ALPHA, 1);
                        setNeedDisplay();
                        mHasDown = 1;
                        return;
                    }
                } else if (MODE_EDIT == mMode) {
                    // In edit mode the eye icon takes the press only while the page status is 0 or
                    // 1.
                    BoundingVolume bv = getRectIconBV(mEyeIconRect);
                    boolean inEye = bv.isPointInBoundingVolume(pos);
                    boolean inLock = false;
                    if (((1 == mPage.getPageStatus()
                                || mPage.getPageStatus() == 0) && inEye)) {
                        tempVars.release();
                        mEyeIconRect.setColor(ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA,
                                ICON_PRESSED_ALPHA, 1);
                        setNeedDisplay();
                        mHasDown = 2;
                        return;
                    }

                    if (((2 == mPage.getPageStatus()
                                || mPage.getPageStatus() == 0)
                                && inLock)) {
                        tempVars.release();
                        mLockIconRect.setColor(ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA,
                                ICON_PRESSED_ALPHA, 1);
                        setNeedDisplay();
                        mHasDown = 3;
                        return;
                    }

                    // A touch on an icon that cannot take the press leaves everything untinted and
                    // mHasDown at 0.
                    if (inEye || inLock) {
                        tempVars.release();
                        return;
                    }
                }
                tempVars.release();
            }
            mHasDown = 4;
            mRenderRect.setColor(0.8980392f,
                    0.8980392f,
                    0.8980392f, 1);
            setNeedDisplay();
        }
    }

    /**
     * Undoes the tint that setDown recorded: icons return to the theme color sResColorForLight,
     * and the composite rect is reset to opaque white in every case. Resetting mHasDown to 0 lets
     * the next setDown run.
     */
    public void setUp() {
        if (mHasDown != 0) {
            if (1 == mHasDown) {
                if (mEditIconRect != null) {
                    mEditIconRect.setColor(Constants.sResColorForLight.x,
                        Constants.sResColorForLight.y,
                        Constants.sResColorForLight.z,
                        Constants.sResColorForLight.w);
                }
            }else if (2 == mHasDown) {
                if (mEyeIconRect != null) {
                    mEyeIconRect.setColor(Constants.sResColorForLight.x,
                        Constants.sResColorForLight.y,
                        Constants.sResColorForLight.z,
                        Constants.sResColorForLight.w);
                }
            } else if (3 == mHasDown) {
                if (mLockIconRect != null) {
                    mLockIconRect.setColor(Constants.sResColorForLight.x,
                        Constants.sResColorForLight.y,
                        Constants.sResColorForLight.z,
                        Constants.sResColorForLight.w);
                }
            } else if (4 == mHasDown) {
                if (mRenderRect != null) {
                    mRenderRect.setColor(1.0f,
                            1.0f,
                            1.0f,
                            1.0f);
                }
            }
            mRenderRect.setColor(1.0f,
                    1.0f,
                    1.0f,
                    1.0f);
            setNeedDisplay();
            mHasDown = 0;
        }
    }

    /**
     * Any earlier rect is detached first. The new rect has the shadow size, the same size as the
     * render target, so the off-screen image maps one to one onto it, and it is textured by name
     * with that target.
     */
    private void createRenderRect() {
        if (mRenderRect != null) {
            mRenderRect.removeFromParent();
            mRenderRect = null;
        }
        mRenderRect = RectNode.createSimpleTextureRect(getName() + "_render",
                mLayoutProperty.page_title_shadow_width,
                mLayoutProperty.page_title_shadow_height,
                0.0f, false);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mRenderRect.setMaterial(m);
        mRenderRect.setRenderQueue(1);
        mRenderRect.getRenderState().setIsPolygonOffset(true);
        mRenderRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mRenderRect.getRenderState().setIsEnableBlend(true);
        mRenderRect.getRenderState().setBlendMode(2);
        mRenderRect.getRenderState().setIsEnableDepthTest(true);
        mRenderRect.getRenderState().setDepthTestFunc(3);

        mRenderRect.getRenderState().setIsUseVBO(true);
        mRenderRect.setImageName(mRenderTargetTextureName);
        mRenderRect.updateGeometricState();
        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        mRenderRect.setLayer(pageLayer.TITLE_VIEW_RENDER_RECT_LAYER);
    }

    /**
     * The icons are not children of this node, so each icon's world transform is cloned, which
     * leaves the icon's own transform unchanged, and combined with this title's world transform.
     * The icon's local box is then transformed into a new BoundingRect in the same space as the
     * touch point.
     */
    private BoundingVolume getRectIconBV(RectNode rect) {
        BoundingVolume br = rect.getLocalBoundingVolume();
        Transform tm = rect.getWorldTransform().clone();
        tm.combineWithParent(this.getWorldTransform());
        BoundingRect newbr = new BoundingRect();
        br.transform(tm, newbr);
        return newbr;
    }

    /**
     * Releases the off-screen target and its texture after the base class has cleared the node.
     */
    @Override
    public void clear(boolean recurse) {
        super.clear(recurse);
        if (mRenderTarget != null) {
            mRenderTarget.delete(true);
        }
        World.getInstance().getTextureManager().deleteTexture(mRenderTargetTextureName);
    }

    /**
     * Event type 4 starts a long press: it sets status flag 2 and posts a titleViewLongPress
     * notification that carries the page. Type 6 repeats the click logic with the event's world
     * coordinates, so no conversion or TempVars is needed. Every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(TouchEvent event) {
        switch (event.getType()) {
        case 4:
            if (LOG.ENABLE_DEBUG) {
                log.info("TitleView GESTURE_LONG_PRESSED mSomethingIsFloat set true");
            }
            StatusManager.getInstance().setLauncherStatus(
                    2, true);
            handleLongPress();
            break;
        case 6:
            float world_x = event.getWorldCoordinateX();
            float world_y = event.getWorldCoordinateY();

            Vector3f pos = new Vector3f(world_x, world_y , 0);
            if (MODE_COMPLEX == mMode) {
                BoundingVolume bv = getRectIconBV(mEditIconRect);
                if (bv.isPointInBoundingVolume(pos)) {
                    if (!mPage.isEmpty()) onEditTitle();
                } else {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "click page title !");
                    }
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "Constants.ClickAction.SWITCH_PAGE begin !");
                    }
                    if (mPage == null || mPage.isEmpty()) {
                        if (LOG.ENABLE_DEBUG) {
                            log.info("DEBUG", "current page is null or empty !");
                        }
                        return true;
                    }
                    if (!mPage.isVisiblePage()) {
                        mPage.pageToFloat();
                    } else {
                        MainView.getInstance().getPageView().switchPageMode(mPage);
                    }
                }
            } else if (MODE_EDIT == mMode) {
                if (mIsAnimating) {
                    return true;
                }
                BoundingVolume bv = getRectIconBV(mEyeIconRect);
                if (bv.isPointInBoundingVolume(pos)) {
                    clickOnEditModeHideIconLogic();
                }
            }
            break;
        }
        return true;
    }

    /**
     * Any cached texture for the current title string is deleted first, so the TextView renders
     * fresh text instead of reusing an old texture under that name. Width is capped by the
     * layout's maximum title length and height by mHeight.
     */
    private void createTitleNode() {
        String textName = Texture.createTextTextureName(mPage.getTitleForRect());
        Texture texture = World.getInstance().getTextureManager().getTexture(textName);
        if (texture != null) {
            World.getInstance().getTextureManager().deleteTexture(textName);
        }
        float maxWidth = Constants.mode(Constants.MULTI_PAGE_MODE).max_title_name_length;
        float maxHeight = mHeight;
        mTextRect = new TextView("title-name", mPage.getTitleForRect(),
                0.0f, TextView.sPageTitlePaint, (int)maxWidth, (int)maxHeight);

        // Batched text is rendered into the target. Unbatched text has no target or viewport and
        // uses queue 1; the caller must add it as a child.
        if (mIsDrawTextWithBatch) {
            mTextRect.setRenderTarget(mRenderTarget);
            ViewPort vp = mRenderTarget.getViewPort();
            mTextRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        } else {
            mTextRect.getTextView().setRenderTarget(null);
            mTextRect.getTextView().setViewPort(null);
            mTextRect.getTextView().setRenderQueue(1);
        }

        // Layout mode 3 shrinks the text to 65%, and layoutText uses the scaled width when it
        // places the text.
        if (3 == Constants.MULTI_PAGE_MODE) {
            mTextRect.setScale(0.65f, 0.65f, 1f);
        }

        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        // The text uses the edit icon's layer value, and updateLayer applies the same value.
        mTextRect.getTextView().setLayer(pageLayer.TITLE_VIEW_EDIT_ICON_LAYER);
    }

    /**
     * The edit icon is rendered into the target and starts in the theme color, the same color that
     * setUp and setIconColorDarkLight restore.
     */
    private void createEditIconNode() {
        mEditIconRect = RectNode.createSimpleTextureRect(getName() + "_editIcon",
                mLayoutProperty.edit_icon_width, mLayoutProperty.edit_icon_height,
                0.0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mEditIconRect.setMaterial(m);
        mEditIconRect.setImageName(ResourceValue.path("edit_icon.png", true));
        mEditIconRect.setRenderQueue(0);
        mEditIconRect.getRenderState().setIsPolygonOffset(true);
        mEditIconRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mEditIconRect.getRenderState().setIsEnableBlend(true);
        mEditIconRect.getRenderState().setBlendMode(2);
        mEditIconRect.getRenderState().setIsEnableDepthTest(true);
        mEditIconRect.getRenderState().setIsUseVBO(true);

        mEditIconRect.setRenderTarget(mRenderTarget);
        ViewPort vp = mRenderTarget.getViewPort(0, 0);
        mEditIconRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        mEditIconRect.setLayer(pageLayer.TITLE_VIEW_EDIT_ICON_LAYER);
        mEditIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                    Constants.sResColorForLight.z, Constants.sResColorForLight.w);
    }

    /**
     * Scene fades and tints go only to the composite rect and the Gaussian rect, because
     * everything else reaches the screen through the render target texture; blending is forced on
     * so that alpha below 1 shows.
     */
    @Override
    public void onUpdateModulateColor(Vector4f color) {
        if (mRenderRect != null) {
            mRenderRect.setColor(color.x, color.y, color.z, color.w);
            mRenderRect.getRenderState().setIsEnableBlend(true);
        }
        if (mGaussianRect != null) {
            mGaussianRect.setColor(color.x, color.y, color.z, color.w);
            mGaussianRect.getRenderState().setIsEnableBlend(true);
        }
    }

    /**
     * The starting frame matches the page status: status 1 shows the last frame of the eye
     * animation (0016) and other values show the first (0001). Status 2 dims the icon to alpha
     * 0.2, or to grey 0.2 when the theme color's red is exactly 1.0.
     */
    private void createEyeIconNode() {
        mEyeIconRect = RectNode.createSimpleTextureRect(getName() + "_editIcon",
                mLayoutProperty.eye_icon_width, mLayoutProperty.eye_icon_height,
                0.0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mEyeIconRect.setMaterial(m);
        String texture = "eye-anim/eye_icon_0001.png";
        if (1 == mPage.getPageStatus()) {
            texture = "eye-anim/eye_icon_0016.png";
        }
        mEyeIconRect.setImageName(ResourceValue.path(texture, true));
        mEyeIconRect.setRenderQueue(0);
        mEyeIconRect.getRenderState().setIsPolygonOffset(true);
        mEyeIconRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mEyeIconRect.getRenderState().setIsEnableBlend(true);
        mEyeIconRect.getRenderState().setIsEnableDepthTest(true);
        mEyeIconRect.getRenderState().setBlendMode(2);
        mEyeIconRect.getRenderState().setIsUseVBO(true);

        mEyeIconRect.setRenderTarget(mRenderTarget);
        ViewPort vp = mRenderTarget.getViewPort(0, 0);
        mEyeIconRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        if (2 == mPage.getPageStatus()) {
            if (1.0f != Constants.sResColorForLight.x) {
                mEyeIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                        Constants.sResColorForLight.z, 0.2f);
            } else {
                mEyeIconRect.setColor(0.2f, 0.2f, 0.2f, 0.2f);
            }
        } else {
            mEyeIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                    Constants.sResColorForLight.z, Constants.sResColorForLight.w);
        }
        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        mEyeIconRect.setLayer(pageLayer.TITLE_VIEW_EYE_ICON_LAYER);
    }

    /**
     * The render rect is always attached, while text and shadow are attached only when they are
     * not batched. The edit icon is right-aligned and the eye icon left-aligned inside the title
     * width. Example: title width 200 and icon width 40 give x = 80 for the edit icon and x = -80
     * for the eye icon, both at y 0.
     */
    private void doLayout() {
        addChild(mRenderRect);
        if (!mIsDrawTextWithBatch) {
            addChild(mTextRect);
            mTextRect.updateGeometricState();
        }
        if (!mIsDrawShadowWithBatch) {
            addChild(mBackShadowRect);
            mBackShadowRect.updateGeometricState();
        }
        layoutText();
        float titleBackWith = mLayoutProperty.page_title_width;
        if (mEditIconRect != null) {
            mEditIconRect.setLocalBoundingVolume(-1, -1, 1, 1);
            float x = titleBackWith / 2.0f - mLayoutProperty.edit_icon_width / 2.0f;
            float y = 0;
            mEditIconRect.setTranslate(x, y, 0);
            mEditIconRect.updateGeometricState();
        }

        if (mEyeIconRect != null) {
            mEyeIconRect.setLocalBoundingVolume(-1, -1, 1, 1);
            float x = -titleBackWith / 2.0f + mLayoutProperty.eye_icon_width / 2.0f;
            float y = 0;
            mEyeIconRect.setTranslate(x, y, 0);
            mEyeIconRect.updateGeometricState();
        }
        if (mLockIconRect != null) {
            mLockIconRect.setLocalBoundingVolume(-1, -1, 1, 1);
            float x = titleBackWith / 2.0f - mLayoutProperty.lock_icon_width / 2.0f;
            float y = 0;
            mLockIconRect.setTranslate(x, y, 0);
            mLockIconRect.updateGeometricState();
        }
    }

    /**
     * Left-aligns the text after a padding. The scaled width is used because the translate is the
     * text's center. Example: title width 200, text width 100 at scale 0.65 and padding 10 give x
     * = -100 + 32.5 + 10 = -57.5, which puts the left edge at -90.
     */
    private void layoutText() {
        if (mTextRect != null) {
            float titleBackWith = mLayoutProperty.page_title_width;
            Vector3f scale = mTextRect.getScale();
            float textWidth = mTextRect.getWidth();
            float realWidth = textWidth * scale.x;
            float titleStartX = -titleBackWith / 2.0f + realWidth / 2.0f
                    + mLayoutProperty.page_title_name_padding;
            mTextRect.setTranslate(titleStartX, 0, 0);
            mTextRect.updateGeometricState();
        }
    }

    /**
     * Draws in two passes. When the node is marked for display, the target is cleared and the
     * shadow, background and the current mode's text or icons are rendered into it with the
     * private camera; the flag is then cleared so later frames reuse the texture. Each visible,
     * unculled frame then draws the composite rect, plus any unbatched text or shadow, with the
     * scene camera.
     */
    @Override
    public void draw(Camera camera) {
        if (!isVisible())
            return;
        if (!cullWithCameraRect(camera)) {
            if (isNeedDisplay()) {
                mRenderTarget.clearRenderTarget();
                if (mIsDrawShadowWithBatch) {
                    // No shadow is drawn in the Gaussian theme, in either route.
                    if (mBackShadowRect != null && !Constants.sIsGaussianTheme) {
                        mBackShadowRect.draw(mRenderTargetCamera);
                    }
                }
                if (mBackgroundRect != null) {
                    mBackgroundRect.draw(mRenderTargetCamera);
                }
                if (MODE_COMPLEX == mMode) {
                    if ((mIsDrawTextWithBatch && mTextRect != null) && mIsDisplayIcon) {
                        mTextRect.draw(mRenderTargetCamera);
                    }
                    if (mEditIconRect != null && mIsDisplayIcon) {
                        mEditIconRect.draw(mRenderTargetCamera);
                    }
                } else if (MODE_EDIT == mMode) {
                    if (mEyeIconRect != null && mIsDisplayIcon) {
                        mEyeIconRect.draw(mRenderTargetCamera);
                    }

                    if (mLockIconRect != null && mIsDisplayIcon) {
                        mLockIconRect.draw(mRenderTargetCamera);
                    }
                }
                // Until the next setNeedDisplay, frames reuse the existing off-screen image.
                disableDisplayUpdate();
            }
            mRenderRect.draw(camera);
            if (!mIsDrawTextWithBatch && mTextRect != null && mIsDisplayIcon) {
                mTextRect.draw(camera);
            }

            //draw with blend
            if (!mIsDrawShadowWithBatch) {
                if (mBackShadowRect != null && !Constants.sIsGaussianTheme) {
                    mBackShadowRect.draw(camera);
                }
            }

            // The Gaussian UVs are recomputed each frame because they follow the rect's current
            // screen position.
            if (Constants.sIsGaussianTheme) {
                if (mIsUseStaticGaussian && mGaussianRect != null) {
                    updateUV();
                    mGaussianRect.draw(camera);
                }
            }
        }
    }

    /**
     * A mode change needs a redraw because the mode decides which parts go into the off-screen
     * image.
     */
    public void setMode(int mode) {
        mMode = mode;
        setDisplayUpdate();
    }

    /**
     * Only TITLE_SHOW_NAME gives complex mode; any other animation gives edit mode. With a
     * timeline, the composite rect (and the Gaussian rect) slides down over the first half and
     * back over the second, and the mode switches at the turning point, so the change happens
     * while the title is lowered. Without a timeline the mode changes at once.
     */
    public void switchTitleMode(PageAnimation.PAGE_ANIMATION anim,
            AnimationTimeLine anim_time_line, float time) {
        final int toM = PageAnimation.PAGE_ANIMATION.TITLE_SHOW_NAME == anim
                && PageAnimation.PAGE_ANIMATION.TITLE_SHOW_EYE_AND_LOCK != anim ? MODE_COMPLEX
                : MODE_EDIT;
        boolean with_anim = (anim_time_line != null);
        if (with_anim) {
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            LayoutProperty propSingle = Constants.mode(Constants.SINGLE_PAGE_MODE);
            float scale = propSingle.page_width / prop.page_width;
            Vector3f from = mRenderRect.getLocation();
            float y = mHeight - (mHeight - prop.page_title_height) / 2 + prop.title_page_spacing
                    * scale;
            Vector3f pageL = new Vector3f();
            getParent().getWorldTranslate(pageL);
            Vector3f rectL = new Vector3f();
            mRenderRect.getWorldTranslate(rectL);
            // pageL and rectL become the top edges of the page and the title. Example: page center
            // 0 and page height 400 give 200; rect center 230 and mHeight 60 give 260; h = 60.
            // With a title height of 40 the margin is 10, so dis = 50 and the rect drops 50 units.
            pageL.y = pageL.y + prop.page_height / 2.0f;
            rectL.y = rectL.y + mHeight / 2.0f;
            float h = rectL.y - pageL.y;
            float dis = h - (mHeight - prop.page_title_height) / 2;
            Vector3f to = new Vector3f(from.x, from.y - dis, from.z);
            {
                SceneNodeTweenAnimation down_anim = new SceneNodeTweenAnimation(mRenderRect);
                down_anim.setUpdateSceneNode(true);
                down_anim.setDuration(time / 2);
                down_anim.setEasingInOutType(15);
                down_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
                down_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        setMode(toM);
                    }
                });
                anim_time_line.setAnimation(0, down_anim);
            }

            // The Gaussian rect reuses the render rect's from and to values so the two move
            // together, and UV updates on a PageWithRenderTarget are paused while it moves.
            if (Constants.sIsGaussianTheme) {
                SceneNodeTweenAnimation down_anim = new SceneNodeTweenAnimation(mGaussianRect);
                down_anim.setUpdateSceneNode(true);
                down_anim.setDuration(time / 2);
                down_anim.setEasingInOutType(15);
                down_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
                down_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onStart() {
                        if (mPage != null && mPage instanceof PageWithRenderTarget) {
                            ((PageWithRenderTarget)mPage).setNeedUpdateUV(false);
                        }
                    }
                });
                anim_time_line.setAnimation(0, down_anim);
            }

            {
                SceneNodeTweenAnimation up_anim = new SceneNodeTweenAnimation(mRenderRect);
                up_anim.setUpdateSceneNode(true);
                up_anim.setDuration(time / 2);
                up_anim.setEasingInOutType(15);
                up_anim.setFromTo(0, to.x, to.y, to.z, from.x, from.y, from.z);
                // When the rise ends, blending on the background is turned off and the target is
                // redrawn.
                up_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mBackgroundRect.getRenderState().setIsEnableBlend(false);
                        setNeedDisplay();
                    }
                });
                // The rise starts at time / 2, right when the drop ends.
                anim_time_line.setAnimation(time / 2, up_anim);
            }

            if (Constants.sIsGaussianTheme) {
                SceneNodeTweenAnimation up_anim = new SceneNodeTweenAnimation(mGaussianRect);
                up_anim.setUpdateSceneNode(true);
                up_anim.setDuration(time / 2);
                up_anim.setEasingInOutType(15);
                up_anim.setFromTo(0, to.x, to.y, to.z, from.x, from.y, from.z);
                up_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        if (mPage != null && mPage instanceof PageWithRenderTarget) {
                            ((PageWithRenderTarget)mPage).setNeedUpdateUV(true);
                        }
                    }
                });
                anim_time_line.setAnimation(time / 2, up_anim);
            }
        } else {
            setMode(toM);
        }
    }

    private void onEditTitle() {
        MainView.getInstance().showEditPageTitleNameDialog(mPage);
    }

    private void handleLongPress() {
        Notification n = new Notification();
        n.addData(mPage);
        NotificationManager.getCurrentNotificationManager().postNotification(
                "titleViewLongPress", n);
    }

    /**
     * Shows one image for each onFrame call and sends it to updateEyeIcon or updateLockIcon,
     * depending on which node it animates. Once the index passes the last frame, it marks itself
     * finished and calls onEnd. A node without a mesh still advances the index but shows no new
     * image.
     */
    class IconAnimation extends FrameAnimation {
        IconAnimation(SceneNode sn) {
            super(sn, 0);
        }

        @Override
        public void onFrame(float deltaT) {
            if (mIsStarted) {
                if (mFrameIndex >= mFrameNum) {
                    mIsFinished = true;
                    if (null != mAnimListener) {
                        mAnimListener.onEnd();
                    }
                } else {
                    String name = mFrameImageList.get(mFrameIndex);
                    SceneNode node = mNodes.get(0);
                    Mesh mesh = node.getMesh();
                    if (mesh != null) {
                        if (node == mEyeIconRect) {
                            updateEyeIcon(mFolderName + "/" + name);
                        } else if (node == mLockIconRect) {
                            updateLockIcon(mFolderName + "/" + name);
                        }
                    }
                    mFrameIndex++;
                }
            }
        }
    }

    public void setEyeState(boolean close) {
        setEyeState(close, false);
    }

    /**
     * Builds 16 frame names: closing plays eye_icon_0001 to 0016 and opening plays them in
     * reverse, so the final frame matches what createEyeIconNode picks for status 1 or 0. Numbers
     * below 10 get an extra 0, so index 5 gives eye_icon_0005.png. mIsAnimating stays true until
     * the listener's onEnd runs.
     */
    public void setEyeState(boolean close, boolean noAnim) {
        mIsAnimating = true;
        IconAnimation eye_anim = new IconAnimation(mEyeIconRect);
        String base_path = ResourceValue.path("eye-anim",
                true);
        String prefix = "eye_icon_00";
        String suffix = ".png";
        ArrayList<String> list = new ArrayList<String>();
        if (close) {
            for (int index = 1;index <= 16;index++) {
                if (index < 10) {
                    list.add(prefix + "0" + index + suffix);
                } else {
                    list.add(prefix + index + suffix);
                }
            }
        } else {
            for (int index = 16;index > 0; --index) {
                if (index < 10) {
                    list.add(prefix + "0" + index + suffix);
                } else {
                    list.add(prefix + index + suffix);
                }
            }
        }
        eye_anim.setFolderPath(base_path);
        eye_anim.setFrameImageList(list);
        // Frame textures are created before start(), so each onFrame only swaps the image name.
        eye_anim.createTexture();
        eye_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onEnd() {
                mIsAnimating = false;
            }
        });
        eye_anim.start();
    }

    public void setLockState(boolean lock) {
    }

    /**
     * Rebuilds the text node so it is rendered again with the current title paint and lays it out
     * again. It then adds or removes the Gaussian rect to match the theme, recolors the icons, and
     * calls setNeedDisplay to rerun the off-screen pass.
     */
    public void applyTheme() {
        if (mTextRect != null) {
            mTextRect.removeFromParent();
            mTextRect.clear(true);
            mTextRect = null;
            createTitleNode();
        }
        layoutText();
        if (Constants.sIsGaussianTheme) {
            createGaussianNode();
        } else {
            if (mGaussianRect != null) {
                mGaussianRect.removeFromParent();
                mGaussianRect.clear(true);
            }
            mGaussianRect = null;
        }
        setIconColorDarkLight();
        setNeedDisplay();
    }

    /**
     * Like applyTheme, but the Gaussian rect is kept as it is.
     */
    public void applyGaussianDarkLight() {
        if (mTextRect != null) {
            mTextRect.removeFromParent();
            mTextRect.clear(true);
            mTextRect = null;
            createTitleNode();
        }
        layoutText();
        setIconColorDarkLight();
        setNeedDisplay();
    }

    /**
     * Uses the same color rules as createEyeIconNode; the lock icon dims for status 1 instead of
     * 2.
     */
    private void setIconColorDarkLight() {
        if (mEditIconRect != null) {
            mEditIconRect.setColor(Constants.sResColorForLight.x,
                    Constants.sResColorForLight.y,
                    Constants.sResColorForLight.z,
                    Constants.sResColorForLight.w);
        }

        if (mEyeIconRect != null) {
            if (2 == mPage.getPageStatus()) {
                if (1.0f != Constants.sResColorForLight.x) {
                    mEyeIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                            Constants.sResColorForLight.z, 0.2f);
                } else {
                    mEyeIconRect.setColor(0.2f, 0.2f, 0.2f, 0.2f);
                }
            } else {
                mEyeIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                        Constants.sResColorForLight.z, Constants.sResColorForLight.w);
            }
        }
        if (mLockIconRect != null) {
            if (1 == mPage.getPageStatus()) {
                if (1.0f != Constants.sResColorForLight.x) {
                    mLockIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                            Constants.sResColorForLight.z, 0.2f);
                } else {
                    mLockIconRect.setColor(0.2f, 0.2f, 0.2f, 0.2f);
                }
            } else {
                mLockIconRect.setColor(Constants.sResColorForLight.x, Constants.sResColorForLight.y,
                        Constants.sResColorForLight.z, Constants.sResColorForLight.w);
            }
        }
    }

    /**
     * Moves an existing text node between the two routes. Batched, it is detached and rendered
     * into the target at queue 0. Unbatched, its target and viewport are cleared, it uses queue 1
     * and it is attached as a child. With no text node, only the flag changes.
     */
    public void setDrawTitleTextWithBatch(boolean drawWithBatch) {
        mIsDrawTextWithBatch = drawWithBatch;
        if (mTextRect != null) {
            if (drawWithBatch) {
                mTextRect.removeFromParent();
                mTextRect.getTextView().setRenderQueue(0);
                mTextRect.setRenderTarget(mRenderTarget);
                ViewPort vp = mRenderTarget.getViewPort();
                mTextRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            } else {
                mTextRect.getTextView().setRenderTarget(null);
                mTextRect.getTextView().setViewPort(null);
                mTextRect.getTextView().setRenderQueue(1);
                addChild(mTextRect);
                mTextRect.updateGeometricState();
            }
            layoutText();
            updateGeometricState();
            setNeedDisplay();
        }
    }

    public SceneNode getRenderRect() {
        return mRenderRect;
    }

    public RectNode getGaussianRect() {
        return mGaussianRect;
    }

    /**
     * Moves the shadow between the two routes in the same way. Blending is off inside the target
     * and on when the shadow is drawn directly over the scene.
     */
    public void setDrawTitleShadowWithBatch(boolean drawWithBatch) {
        mIsDrawShadowWithBatch = drawWithBatch;
        if (mBackShadowRect != null) {
            if (drawWithBatch) {
                mBackShadowRect.removeFromParent();
                mBackShadowRect.getRenderState().setIsEnableBlend(false);
                mBackShadowRect.setRenderQueue(0);
                mBackShadowRect.setRenderTarget(mRenderTarget);
                ViewPort vp = mRenderTarget.getViewPort(0, 0);
                mBackShadowRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());

            } else {
                addChild(mBackShadowRect);
                mBackShadowRect.getRenderState().setIsEnableBlend(true);
                mBackShadowRect.setRenderQueue(1);
                mBackShadowRect.setRenderTarget(null);
                mBackShadowRect.setViewPort(null);
                mBackShadowRect.updateGeometricState();

            }
            mBackShadowRect.updateGeometricState();
            updateGeometricState();
            setNeedDisplay();
        }
    }

    /**
     * Press transitions drive setDown and setUp only when neither status flag 32 nor 16 is set.
     * The base class is updated afterwards either way, so isPressed() still returns the old value
     * during the checks above.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (!StatusManager.getInstance().getLauncherStatus(32)
                && !StatusManager.getInstance().getLauncherStatus(16)) {
            if (!isPressed() && pressed) {
                setDown();
            } else if (isPressed() && !pressed) {
                setUp();
            }
        }
        super.setPressed(pressed);
    }

    /**
     * Writes a debug dump. References and flags go in as string attributes, then the base node's
     * data, then one child element for each part that exists; null parts are skipped, and the
     * element is appended to parent last.
     */
    @Override
    public void writeXML(Element parent, Document document) {
        Element element = document.createElement("TitleView");
        element.setAttribute("mRenderRect", "" + mRenderRect);
        element.setAttribute("mBackShadowRect", "" + mBackShadowRect);
        element.setAttribute("mBackgroundRect", "" + mBackgroundRect);
        element.setAttribute("mTextRect", "" + mTextRect);
        element.setAttribute("mEditIconRect", "" + mEditIconRect);
        element.setAttribute("mEyeIconRect", "" + mEyeIconRect);
        element.setAttribute("mLockIconRect", "" + mLockIconRect);
        element.setAttribute("mRenderTarget", "" + mRenderTarget);
        element.setAttribute("mRenderTargetTextureName", "" + mRenderTargetTextureName);
        element.setAttribute("mWidth", "" + mWidth);
        element.setAttribute("mHeight", "" + mHeight);
        element.setAttribute("mIsAnimating", "" + mIsAnimating);
        element.setAttribute("mIsDisplayIcon", "" + mIsDisplayIcon);
        element.setAttribute("mIsDrawTextWithBatch", "" + mIsDrawTextWithBatch);
        element.setAttribute("mIsDrawShadowWithBatch", "" + mIsDrawShadowWithBatch);

        super.writeXML(element, document);
        if (mRenderRect != null) {
            Element rect = document.createElement("mRenderRect");
            mRenderRect.writeXML(rect, document);
            element.appendChild(rect);
        }

        if (mBackgroundRect != null) {
            Element rect = document.createElement("mBackgroundRect");
            mBackgroundRect.writeXML(rect, document);
            element.appendChild(rect);
        }

        if (mBackShadowRect != null) {
            Element rect = document.createElement("mBackShadowRect");
            mBackShadowRect.writeXML(rect, document);
            element.appendChild(rect);
        }

        if (mTextRect != null) {
            Element rect = document.createElement("mTextRect");
            mTextRect.writeXML(rect, document);
            element.appendChild(rect);
        }

        if (mEditIconRect != null) {
            Element rect = document.createElement("mEditIconRect");
            mEditIconRect.writeXML(rect, document);
            element.appendChild(rect);
        }

        if (mEyeIconRect != null) {
            Element rect = document.createElement("mEyeIconRect");
            mEyeIconRect.writeXML(rect, document);
            element.appendChild(rect);
        }

        if (mLockIconRect != null) {
            Element rect = document.createElement("mLockIconRect");
            mLockIconRect.writeXML(rect, document);
            element.appendChild(rect);
        }
        parent.appendChild(element);
    }

    /**
     * Each part gets its base layer from the page's layer table plus the same change offset, so
     * the parts keep their order relative to each other.
     */
    @Override
    public void updateLayer(int change) {
        super.updateLayer(change);
        int layerStatus = mPage.getLayStatus();
        LayerManager.PageLayer pageLayer = LayerManager.getInstance()
            .getPageLayer(layerStatus);
        if (mBackShadowRect != null) {
            mBackShadowRect.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER + change);
        }
        if (mGaussianRect != null) {
            mGaussianRect.setLayer(pageLayer.TITLE_GAUSSIAN_LAYER + change);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.setLayer(pageLayer.TITLE_VIEW_BG_LAYER + change);
        }
        if (mRenderRect != null) {
            mRenderRect.setLayer(pageLayer.TITLE_VIEW_RENDER_RECT_LAYER + change);
        }
        if (mTextRect != null) {
            mTextRect.getTextView().setLayer(pageLayer.TITLE_VIEW_EDIT_ICON_LAYER + change);
        }
        if (mEditIconRect != null) {
            mEditIconRect.setLayer(pageLayer.TITLE_VIEW_EDIT_ICON_LAYER + change);
        }
        if (mEyeIconRect != null) {
            mEyeIconRect.setLayer(pageLayer.TITLE_VIEW_EYE_ICON_LAYER + change);
        }
        if (mLockIconRect != null) {
            mLockIconRect.setLayer(pageLayer.TITLE_VIEW_LOCK_ICON_LAYER + change);
        }
    }

    public void updateGaussianMeshName() {
        mGaussianMeshName = "title"
                + MainView.getInstance().getPageView().getPageIndex(mPage) + "long.press.blur";
    }

    /**
     * Computes screen-space UVs for the blur from the rect's world position and size into mUV. If
     * the rect's current mesh has no texture coordinate set 3 yet, the shared mesh is swapped in
     * and seeded. Otherwise the shared mesh is updated and mUV is written into set 0. The mesh is
     * looked up by the page-index name, or created, on each call.
     */
    public void updateUV() {
        mGaussianRect.getWorldTranslate(mPos);
        Utils.getUVOnScreen(mPos.x, mPos.y, mPos.z, false,
                mGaussianRect.getWidth(), mGaussianRect.getHeight(), mUV);
        Mesh newMesh = World.getInstance().getMeshManager().getMesh(mGaussianMeshName);
        if (newMesh == null) {
            newMesh = mGaussianRect.getMesh().clone();
            World.getInstance().getMeshManager().addMesh(
                    mGaussianMeshName, newMesh);
        }
        if (mGaussianRect.getMesh().getTexVertexArray(3) == null) {
            mGaussianRect.setMesh(newMesh);
            newMesh.setTexVertexArray(3, new float[] { 0.0f, 0.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 0.0f, 1.0f });
        } else {
            mGaussianRect.updateMesh(newMesh);
            newMesh.updateTexVertexFloatBuffer(0, mUV);
        }
    }

    /**
     * Static blur keeps the Gaussian rect visible at queue 1; otherwise drawing moves to
     * post-effect queue 3. Without a floating page node, the shadow's batching follows the flag
     * and the shadow moves between the normal layer and the switch-mode Gaussian shadow layer.
     * With one, the shadow is only shown or hidden.
     */
    public void setUseStaticGaussian(boolean use) {
        mIsUseStaticGaussian = use;
        setDrawWithPostEffect(!use);

        if (MainView.getInstance().getFloatPageNode() == null) {
            setDrawTitleShadowWithBatch(use);
            LayerManager.PageLayer pageLayer = LayerManager.getInstance()
                    .getPageLayer(mPage.getLayStatus());
            if (use)
                mBackShadowRect.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER);
            else
                mBackShadowRect.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_TITLE_SHADOW_LAYER);
        } else {
            mBackShadowRect.setVisibility(use);
        }
    }

    /**
     * Does nothing until the composite rect exists. Unbatched text moves to the same queue as the
     * rect so the two are drawn together.
     */
    public void setDrawWithPostEffect(boolean b) {
        if (mRenderRect != null) {
            if (b) {
                mRenderRect.setRenderQueue(3);
                mGaussianRect.setVisibility(false);
                if (mTextRect != null && !mIsDrawTextWithBatch) {
                    mTextRect.setRenderQueue(3);
                }
            } else {
                mRenderRect.setRenderQueue(1);
                mGaussianRect.setVisibility(true);
                if (mTextRect != null && !mIsDrawTextWithBatch) {
                    mTextRect.setRenderQueue(1);
                }
            }
        }
    }
}
