/*
 * Builds a page's title bar as a scene node that draws its background, shadow, text and icons
 * off-screen into a render target through its own camera, then shows that target on one textured
 * rect drawn by the main camera. The six-argument constructor sizes the title and create() then
 * builds the camera, the target and the child rects in dependency order, so create() relies on
 * fields only that constructor sets. draw() repeats the off-screen pass only while the
 * display-update flag is set, so each change to a batched child must be followed by setNeedDisplay
 * or setDisplayUpdate. Presses tint the touched icon or the whole title, and taps act by mode: in
 * complex mode they edit the title or switch page, and in edit mode they toggle the page's hidden
 * status with an eye animation. Each child's layer comes from the table entry picked by the page's
 * lay status, and updateLayer adds an offset to those layers.
 */
package com.mitara.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.b.a;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TitleView extends SceneNode {
    static final dm log = dm.a(TitleView.class);

    private static final String mCameraName = "TitleViewCamera";
    private static final String DEFAULT_RENDER_TARGET_NAME = "DefaultTitleRenderTarget";
    /**
     * Applied to the red, green and blue channels of a pressed icon in setDown, with alpha kept at
     * 1, so a pressed icon darkens rather than fading.
     */
    private static final float ICON_PRESSED_ALPHA = 0.8f;

    /**
     * Each flag is a distinct power of two, so several corners and edges can be OR-ed into one int
     * and tested with a bitwise AND.
     */
    public static final int LEFT_TOP_CORNER = 1;
    public static final int LEFT_BOTTOM_CORNER = 1 << 1;
    public static final int RIGHT_TOP_CORNER = 1 << 2;
    public static final int RIGHT_BOTTOM_CORNER = 1 << 3;
    public static final int TOP = 1 << 4;
    public static final int LEFT = 1 << 5;
    public static final int BOTTOM = 1 << 6;
    public static final int RIGHT = 1 << 7;

    /**
     * The mode decides which icons draw() renders into the target and which icon setDown and
     * onTouchEvent test for hits: the edit icon in complex mode, the eye icon in edit mode.
     */
    public static final int MODE_COMPLEX = 1;
    public static final int MODE_EDIT = MODE_COMPLEX << 1;

    public static int TRANSLUCENT_SIZE = 10;

    private static Toast hidePageToast = null;
    private static Toast lockPageToast = null;

    /**
     * Drawn into mRenderTarget, so its image only reaches the screen through mRenderRect.
     */
    RectNode mBackgroundRect;
    private RectNode mGaussianRect;
    /**
     * Sized mWidth by mHeight, which includes the shadow padding, unlike the background, which
     * uses the plain title size.
     */
    private RectNode mBackShadowRect;
    /**
     * The only child drawn into the scene every frame. Its texture is the render target, so color
     * changes to it tint everything baked into that target.
     */
    private RectNode mRenderRect;
    private TextView mTextRect;

    RectNode mEditIconRect;
    RectNode mEyeIconRect;
    RectNode mLockIconRect;

    /**
     * Off-screen target of mCameraW by mHeight pixels. Batched children set it as their render
     * target and take its viewport.
     */
    private com.mitara.smengine.aw mRenderTarget;
    private Camera mRenderTargetCamera;
    /**
     * Cache key of the target's texture. It is removed from the cache both before a new texture is
     * added and again in clear().
     */
    private String mRenderTargetTextureName;
    /**
     * Key of the cloned mesh in the mesh cache. It is built from the page's index, so
     * updateGaussianMeshName must run when the page moves.
     */
    private String mGaussianMeshName;
    /**
     * Picks the first filter argument given to the render-target texture: 3 with mipmaps, 1
     * without.
     */
    private boolean mUseMipmap;

    private LayoutProperty mLayoutProperty;

    private float mWidth;            // title width
    private float mHeight;           // title height
    private float mZ;                // z coordinate of whole title
    /**
     * Integer width of the off-screen camera and target, adjusted to the same parity as
     * page_title_width in the constructor.
     */
    private int mCameraW;         // rendertarget camera width

    /**
     * Set when an eye or lock frame animation starts. While it is true, edit-mode taps return at
     * once.
     */
    boolean mIsAnimating = false;

    private boolean mIsDisplayIcon = true;

    /**
     * When true, the text is drawn into the render target. When false, it becomes a direct child
     * drawn with the main camera.
     */
    private boolean mIsDrawTextWithBatch = true;
    /**
     * The same choice as for the text, but for the back shadow rect.
     */
    private boolean mIsDrawShadowWithBatch = true;
    /**
     * Drawing of mGaussianRect in draw() needs this to be true. setUseStaticGaussian flips it
     * together with the post-effect queue.
     */
    private boolean mIsUseStaticGaussian = true;

    /**
     * Receives eight texture coordinates from the call in updateUV, which are then written into
     * the cached gaussian mesh.
     */
    private float[] mUV = new float[8];
    /**
     * Scratch vector reused by updateUV on each draw, so no vector is allocated per frame.
     */
    private com.mitara.smengine.b.g mPos = new com.mitara.smengine.b.g();

    int mMode = MODE_COMPLEX;
    /**
     * Records what the current press touched: 0 none, 1 edit icon, 2 eye icon, 4 whole title.
     * setUp reads it to restore the right color and then resets it to 0.
     */
    private int mHasDown = 0;

    /**
     * When false, draw() skips the text and every icon in both passes. Background, shadow and
     * gaussian still draw.
     */
    public void setDisplayIconAndText(boolean isDisplay) {
        mIsDisplayIcon = isDisplay;
    }
    private static void showHidePageToast() {

    }

    private static void showLockPageToast() {
    }

    Page mPage;
    /**
     * Sets only the page and mesh name. mLayoutProperty, sizes and listeners stay unset, and
     * create() reads all of them.
     */
    public TitleView(String name, Page page) {
        super(name);
        mPage = page;
        mGaussianMeshName = "title" + dv.c().m().getPageIndex(mPage) + "long.press.blur";
    }

    public TitleView(String name, String title, float width, float height, float z, Page page) {
        super(name);

        // Layout values are taken for the layout index b_2.aC, which createTitleNode and
        // switchTitleMode also use as the full-size layout.
        mLayoutProperty = b_2.h(b_2.aC);

        float shadowImageWidth = mLayoutProperty.page_title_shadow_width;
        float shadowImageHeight = mLayoutProperty.page_title_shadow_height;
        float shadowPaddingTop = mLayoutProperty.page_title_shadow_paddingtop;
        float shadowPaddingBottom = mLayoutProperty.page_title_shadow_paddingbottom;
        float shadowPaddingLeft = mLayoutProperty.page_title_shadow_paddingleft;
        float shadowPaddingRight = mLayoutProperty.page_title_shadow_paddingright;

        // Grows the requested size so that the shadow image's inner area matches it. Example:
        // shadow image 100 wide with 10 padding on each side and width 80 gives mWidth = 100 * 80
        // / 80 = 100.
        mWidth = shadowImageWidth * width / (shadowImageWidth - shadowPaddingLeft - shadowPaddingRight);
        mHeight = shadowImageHeight * height / (shadowImageHeight - shadowPaddingTop - shadowPaddingBottom);

        int titleWidth = (int) mLayoutProperty.page_title_width;
        // Truncates the float width. Example: page_title_width 300 (even) and mWidth 301.7 give
        // mCameraW 301, which is odd, so the check below raises it to 302.
        mCameraW = (int) mWidth;

        // keep the camera width's parity equal to the title width's
        if( (titleWidth % 2 == 0 && mCameraW % 2 != 0) || (titleWidth % 2 == 1 && mCameraW % 2 != 1)) {
            mCameraW++;
        }

        mZ = z;
        mPage = page;
        mGaussianMeshName = "title" + dv.c().m().getPageIndex(mPage) + "long.press.blur";
        // The listener objects receive this view, so taps and long presses reach it through them.
        initListener();
    }

    private void initListener() {
        setOnClickListener(new hy(this));
        setOnLongClickListener(new hz(this));
    }

    /**
     * Only statuses 0 and 1 toggle; any other status and any empty page leave the page untouched.
     * Going to 1 plays the eye frames forward, and going to 0 plays them backward. The
     * four-argument setPageStatus call runs before the animation starts.
     */
    final void clickOnEditModeHideIconLogic() {
        if (dm.b) {
            log.e("clickOnEditModeHideIconLogic begin !");
        }

        if (!mPage.isEmpty()) {
            if(mPage.getPageStatus() == 0) {
                mPage.setPageStatus(1, true, true, false);
                setEyeState(true);
            } else if(1 == mPage.getPageStatus()) {
                mPage.setPageStatus(0, true, true, false);
                setEyeState(false);
            }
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
        this.mZ = z;
    }

    public void setSize(float w, float h) {
        this.mWidth = w;
        this.mHeight = h;
    }

    public void setText(String text) {
        // This has to run before createTitleNode, which reads the new name back through
        // getTitleForRect.
        mPage.setTitleName(text);

        if (mTextRect != null) {
            // Evicts the old text's texture by its cache key before the node is dropped, so the
            // rebuilt text is rendered afresh.
            String key = com.mitara.smengine.cm.b(mTextRect.getText());
            com.mitara.smengine.ct.n().a().b(key);
            mTextRect.removeFromParent();
        }

        mTextRect = null;

        createTitleNode();
        // A rebuilt text node has no parent. In unbatched mode it must be attached here, or the
        // scene would not place it.
        if (!mIsDrawTextWithBatch) {
            addChild(mTextRect);
        }
        layoutText();

        // Requests a new off-screen pass, since batched text lives only in the render target.
        setDisplayUpdate();
    }

    public void hideEditIcon() {
        // Needs create() to have run, because mEditIconRect is null before then.
        mEditIconRect.setVisibility(false);
        setNeedDisplay();
    }

    public void showEditIcon() {
        mEditIconRect.setVisibility(true);
        setNeedDisplay();
    }

    public void hideTitleText() {
        // Toggles the inner text view rather than the wrapper, which is the object that carries
        // the render queue and layer.
        mTextRect.getTextView().setVisibility(false);
        setNeedDisplay();
    }

    public void showTitleText() {
        mTextRect.getTextView().setVisibility(true);
        setNeedDisplay();
    }

    public void updateEyeIcon(String imageName) {
        com.mitara.smengine.at renderState = mEyeIconRect.getRenderState();
        com.mitara.smengine.b.g localPoint = mEyeIconRect.getLocation();
        // Moves from center-based local coordinates to corner-based target pixels by adding half
        // the title size. Example: icon x -130 and mWidth 300 give x = 20, and an eye icon 40 wide
        // then starts at pixel 0.
        float x = localPoint.i + mWidth / 2.0f;
        float y = localPoint.j + mHeight / 2.0f;

        renderState.a((int) (x - mLayoutProperty.eye_icon_width / 2f), (int) (y - mLayoutProperty.eye_icon_height / 2f),
                (int) mLayoutProperty.eye_icon_width, (int) mLayoutProperty.eye_icon_height);
        renderState.d(true);

        // The image is swapped only after the render-state rectangle is set. setDisplayUpdate then
        // rebakes the target.
        mEyeIconRect.setImageName(imageName);

        setDisplayUpdate();
    }

    public void updateLockIcon(String imageName) {
    }

    public void create() {
        // Order matters: the camera and target must exist before the shadow, background, text and
        // icon nodes, which bind to mRenderTarget and its viewport. The render rect comes after
        // them because it shows the target's texture, and doLayout attaches and positions
        // everything last.
        createBoundingRect();
        createRenderTargetCamera();
        createRenderTarget();

        createBackShadowNode();
        createBackgroundNode();
        // The gaussian rect is built only when the blur flag b_2.ak is set. applyTheme can add or
        // remove it later.
        if (b_2.ak) {
            createGaussianNode();
        }
        createTitleNode();

        createEditIconNode();
        createEyeIconNode();
        createLockIconNode();

        createRenderRect();

        doLayout();
        setNeedDisplay();
    }

    private void createRenderTargetCamera() {
        // The camera matches the target's pixel size, so one world unit maps to one target pixel.
        mRenderTargetCamera = new Camera(mCameraW, (int) mHeight);
        if (dq.c().a()) {
            // The vertical field of view comes from half the title height and the same distance of
            // 20 used for the camera's z, turned into degrees and doubled. The aspect ratio is the
            // camera's width over its height.
            float x = (int) mHeight / 2f;
            float y = 20;
            // radians to degrees
            float fovy = a.a(x, y) * 57.295776f * 2;
            mRenderTargetCamera.a(fovy, (float) mRenderTargetCamera.k() / (float) mRenderTargetCamera.l(), 1f, 50f);
            mRenderTargetCamera.d(new com.mitara.smengine.b.g(0.0f, 0.0f, 20f));
        } else {
            // In this branch, the camera's z, right extent and field of view come from global
            // layout values instead.
            float z = b_2.O;
            float rightX = b_2.Q;
            float fovy = b_2.P;

            mRenderTargetCamera.b(rightX);
            mRenderTargetCamera.a(fovy);
            mRenderTargetCamera.d(new com.mitara.smengine.b.g(0.0f, 0.0f, z));
            mRenderTargetCamera.e();
        }
        mRenderTargetCamera.a(new com.mitara.smengine.b.g(0.0f, 0.0f, 0.0f), com.mitara.smengine.b.g.d);

        // Registered under the shared name mCameraName, so all title views register their cameras
        // with the same key.
        com.mitara.smengine.ct.n().i().a(mCameraName, mRenderTargetCamera);
    }

    private void createRenderTarget() {
        // The texture name carries the prefix from ct.q() and a fixed suffix. Any texture already
        // cached under it is removed before the new one is added.
        mRenderTargetTextureName = com.mitara.smengine.ct.q() + "_TitleViewRenderTarget";
        com.mitara.smengine.cp cache = com.mitara.smengine.ct.n().a();

        cache.b(mRenderTargetTextureName);
        com.mitara.smengine.aw renderTarget = new com.mitara.smengine.aw(mRenderTargetTextureName, mCameraW, (int) mHeight);
        renderTarget.b(mUseMipmap);

        com.mitara.smengine.cm texture = new com.mitara.smengine.cm(renderTarget);

        if (mUseMipmap) {
            texture.a(3, 1, 1, 1);
        } else {
            texture.a(1, 1, 1, 1);
        }

        cache.a(mRenderTargetTextureName, texture);

        mRenderTarget = renderTarget;
    }

    private void inputPassword() {
        ComponentName component = new ComponentName(
                "com.android.settings",
                "com.android.settings.ChooseLockPasswordFake");

        Intent it = new Intent();
        it.setComponent(component);
        it.putExtra("from_mitara_launcher", true);
        it.putExtra("launcher_applications_lock", true);
        Bundle opts = Launcher.a().a(R.anim.bottom_in, R.anim.wallpaper_close_exit);
        Launcher.a().startActivityForResult(it, 20, opts);
        Launcher.a().overridePendingTransition(R.anim.bottom_in, 0);
    }

    private void createBoundingRect() {
        float w = mLayoutProperty.page_title_width;
        float h = mLayoutProperty.page_title_height;

        // The bounds are centered on the origin, so the icon and text offsets in doLayout are
        // measured from the title's center.
        setLocalBoundingVolume(-w / 2f, -h / 2f, w / 2f, h / 2f);
        updateWorldBoundingVolume();
    }

    private void createBackShadowNode() {
        mBackShadowRect = RectNode.createSimpleTextureRect(getName() + "_bgshadow", mWidth, mHeight, 0f ,true);

        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
        mBackShadowRect.setMaterial(material);

        mBackShadowRect.getRenderState().h(true);
        mBackShadowRect.getRenderState().a(-1.0f, -2.0f);
        mBackShadowRect.getRenderState().k(true);
        mBackShadowRect.getRenderState().c(true);

        mBackShadowRect.setImageName(gz.a("title_shadow.png", true));

        // Batched: render queue 0 and drawn into the target's viewport. Unbatched: queue 1, no
        // target or viewport, and doLayout or setDrawTitleShadowWithBatch adds it as a child.
        if (mIsDrawShadowWithBatch) {
            mBackShadowRect.getRenderState().j(false);
            mBackShadowRect.setRenderQueue(0);
            mBackShadowRect.setRenderTarget(mRenderTarget);
            com.mitara.smengine.cs v = mRenderTarget.b(0,0);
            mBackShadowRect.setViewPort(v.a(), v.b(), v.c(), v.d());
        } else {
            mBackShadowRect.getRenderState().j(true);
            mBackShadowRect.setRenderQueue(1);
            mBackShadowRect.setRenderTarget(null);
            mBackShadowRect.setViewPort(null);
        }

        // Layer entries are chosen by the page's lay status. This rect uses slot j, and
        // updateLayer later adds its offset to that same slot.
        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        mBackShadowRect.setLayer(lc.j);
        mBackShadowRect.updateGeometricState();
        mBackShadowRect.getRenderState().b(2);
    }

    private void createBackgroundNode() {
        // Unlike the shadow, the background is always batched into the target and uses slot m for
        // its layer.
        mBackgroundRect = RectNode.createSimpleTextureRect(getName() + "_bg", mLayoutProperty.page_title_width, mLayoutProperty.page_title_height, 0f, true);
        mBackgroundRect.setRenderQueue(0);
        mBackgroundRect.setRenderTarget(mRenderTarget);
        mBackgroundRect.getRenderState().h(true);
        mBackgroundRect.getRenderState().a(-1.0f, -2.0f);
        mBackgroundRect.getRenderState().j(true);
        mBackgroundRect.getRenderState().b(2);
        mBackgroundRect.getRenderState().k(true);
        mBackgroundRect.getRenderState().c(true);

        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
        mBackgroundRect.setMaterial(material);

        mBackgroundRect.setImageName(gz.a("title.png", true));
        com.mitara.smengine.cs v = mRenderTarget.b(0, 0);
        mBackgroundRect.setViewPort(v.a(), v.b(), v.c(), v.d());
        mBackgroundRect.updateGeometricState();

        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        mBackgroundRect.setLayer(lc.m);
    }

    /**
     *  Create the gaussian mask rect and add it to the title node.
     */
    private void createGaussianNode() {
        //create once
        if (mGaussianRect != null) {
            return;
        }

        // Drawn in the scene on queue 1 with no render target. Its mask image sits on texture unit
        // 1, and updateUV rewrites its mesh each frame.
        mGaussianRect = RectNode.createSimpleTextureRect(getName() + "_gaussian", mLayoutProperty.page_title_width, mLayoutProperty.page_title_height, 0.0f,true);

        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureMaskModularMaterial");
        mGaussianRect.setMaterial(material);

        mGaussianRect.setRenderQueue(1);
        mGaussianRect.getRenderState().h(true);
        mGaussianRect.getRenderState().a(-1.0f, -2.0f);
        mGaussianRect.getRenderState().j(true);
        mGaussianRect.getRenderState().b(2);
        mGaussianRect.getRenderState().k(true);
        mGaussianRect.getRenderState().c(false);

        mGaussianRect.setImageName("t_blur_background");
        mGaussianRect.setTextureName(1, gz.a("title_mask.png", true));

        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        mGaussianRect.setLayer(lc.i);

        // Added as a child so it follows the title's transform. The render rect and icons are
        // instead placed by doLayout.
        addChild(mGaussianRect);
        mGaussianRect.updateGeometricState();
    }

    private void setDown() {
        // Ignores repeat presses until setUp clears mHasDown.
        if (mHasDown != 0) {
            return;
        } 

        if (!mPage.isEmpty()) {
            com.mitara.smengine.e.d pickHelper = com.mitara.smengine.e.d.a();
            com.mitara.smengine.b.g local = pickHelper.a;
            // Converts the touch point to local coordinates using b_2.L and b_2.M, writing into
            // the helper's shared vector. Every exit from this branch calls pickHelper.b().
            com.mitara.smengine.e.a.a(mTouchX, mTouchY, b_2.L, b_2.M, local);
            if (MODE_COMPLEX == mMode) {
                com.mitara.smengine.k tmp = getRectIconBV(mEditIconRect);
                if (tmp.a(local)) {
                    pickHelper.b();
                    mEditIconRect.setColor(ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA, 1f);
                    setNeedDisplay();
                    mHasDown = 1;
                    return;
                }
            } else if (MODE_EDIT == mMode) {
                boolean hit = false;

                com.mitara.smengine.k tmp = getRectIconBV(mEyeIconRect);
                hit = tmp.a(local);
                // An eye hit counts as a press only for page status 0 or 1. With any other status,
                // the hit is caught below and returns with nothing tinted and mHasDown still 0.
                if((1 == mPage.getPageStatus() || mPage.getPageStatus() == 0) && hit) {
                    pickHelper.b();
                    mEyeIconRect.setColor(ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA, ICON_PRESSED_ALPHA, 1f);
                    setNeedDisplay();
                    mHasDown = 2;
                    return;
                }
                if (2 != mPage.getPageStatus() && mPage.getPageStatus() == 0) {
                }

                if (hit) {
                    pickHelper.b();
                    return;
                }
            }
            pickHelper.b();
        }

        // Reached for empty pages and for touches that miss the icons. The whole title is tinted
        // to about 0.9 grey through the render rect.
        mHasDown = 4;
        mRenderRect.setColor(0.8980392f, 0.8980392f, 0.8980392f, 1f);
        setNeedDisplay();
        return;
    }

    public void setUp() {
        // Without a recorded press there is nothing to restore.
        if (mHasDown == 0) {
            return;
        } else if (mHasDown == 1 && mEditIconRect != null) {
            // The icon returns to the theme color b_2.aP, the same color the icons are given when
            // created.
            mEditIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
        } else if (mHasDown == 2 && mEyeIconRect != null) {
            mEyeIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
        } else if (mHasDown == 3 && mLockIconRect != null) {
            mLockIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
        } else if (mHasDown == 4 && mRenderRect != null) {
            mRenderRect.setColor(1f, 1f, 1f, 1f);
        }

        mRenderRect.setColor(1f, 1f, 1f, 1f);
        setNeedDisplay();
        // Clearing this lets the next setPressed(true) go through setDown again.
        mHasDown = 0;
    }

    private void createRenderRect() {
        // Detaches and drops any earlier render rect, so calling this again does not leave a stale
        // child.
        if (mRenderRect != null) {
            mRenderRect.removeFromParent();
            mRenderRect = null;
        }

        // Uses the camera's size rather than the title's, so the target's texture maps one to one
        // onto the rect.
        mRenderRect = RectNode.createSimpleTextureRect(getName() + "_render", mCameraW, (int) mHeight, 0.0f, false);

        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
        mRenderRect.setMaterial(material);

        mRenderRect.setRenderQueue(1);
        mRenderRect.getRenderState().h(true);
        mRenderRect.getRenderState().a(-1.0f, -2.0f);
        mRenderRect.getRenderState().j(true);
        mRenderRect.getRenderState().b(2);
        mRenderRect.getRenderState().k(true);
        mRenderRect.getRenderState().c(3);
        mRenderRect.getRenderState().c(true);

        // Shows the render target's texture through its cache name. The rect is not attached here;
        // doLayout adds it as a child.
        mRenderRect.setImageName(mRenderTargetTextureName);
        mRenderRect.updateGeometricState();

        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        mRenderRect.setLayer(lc.k);

    }

    final com.mitara.smengine.k getRectIconBV(RectNode rect) {

        // Transforms the icon's local bounding volume by its world transform combined with this
        // node's. This returns a new volume on each call, which onTouchEvent and setDown test
        // touch points against.
        com.mitara.smengine.k bv = rect.getLocalBoundingVolume();

        com.mitara.smengine.b.e worldRotate = rect.getWorldTransform().h();
        worldRotate.a(getWorldTransform());

        com.mitara.smengine.j worldBV = new com.mitara.smengine.j();
        bv.a(worldRotate, worldBV);

        return worldBV;
    }

    @Override
    public void clear(boolean garbage) {
        // Besides the child cleanup, this releases the render target and evicts its texture from
        // the cache.
        super.clear(garbage);
        if (mRenderTarget != null)
            mRenderTarget.c(true);
        com.mitara.smengine.ct.n().a().b(mRenderTargetTextureName);
    }

    @Override
    public boolean onTouchEvent(com.mitara.smengine.cr event) {
        // Each path returns true, so the event is consumed whether or not anything acted on it.
        int action = event.g();

        switch (action) {
        case 4: {
            if(dm.b) {
                log.d("TitleView GESTURE_LONG_PRESSED mSomethingIsFloat set true" );
            }
            // As the log text says, this runs on long press. It sets flag 2 in hl before posting
            // the long-press event.
            hl.b().a(2, true);

            handleLongPress();
            dv.a();
            break;
        }
        case 6: {
            // Action 6 is handled as a tap at the event's position, tested against the icon
            // volumes.
            float x = event.c();
            float y = event.d();
            com.mitara.smengine.b.g pos = new com.mitara.smengine.b.g(x, y, 0f);

            if (MODE_COMPLEX == mMode) {
                com.mitara.smengine.k tmp = getRectIconBV(mEditIconRect);
                // An edit-icon hit opens title editing only for non-empty pages. Any other tap in
                // complex mode works on the page itself.
                if (tmp.a(pos)) {
                    if (!mPage.isEmpty()) {
                        onEditTitle();
                    }
                } else {
                    if (dm.b) {
                        log.c("DEBUG", "click page title !");
                    }
                    if (dm.b) {
                        log.c("DEBUG", "Constants.ClickAction.SWITCH_PAGE begin !");
                    }
                    if (mPage != null && !mPage.isEmpty()) {
                        // A page that is not visible is floated; a visible page switches page mode
                        // instead.
                        if (!mPage.isVisiblePage()) {
                            mPage.pageToFloat();
                        } else {
                            dv.c().m().switchPageMode(mPage);
                        }
                    } else {
                        if (dm.b) {
                            log.c("DEBUG", "current page is null or empty !");
                        }
                    }
                }
            } else if(MODE_EDIT == mMode) {
                // Blocks a second toggle while the eye frames are still playing.
                if (mIsAnimating) {
                    return true;
                }
                com.mitara.smengine.k tmp = getRectIconBV(mEyeIconRect);
                if (tmp.a(pos)) {
                    clickOnEditModeHideIconLogic();
                }
            }
            break;
        }
        default:
            break;
        }

        return true;
    }

    private void createTitleNode() {
        // The cached texture for the title string is evicted first, so stale text is not reused.
        String key = com.mitara.smengine.cm.b(mPage.getTitleForRect());
        Object buffer = com.mitara.smengine.ct.n().a().a(key);

        if (buffer != null) {
            com.mitara.smengine.ct.n().a().b(key);
        }

        float length = b_2.h(b_2.aC).max_title_name_length;
        float height = mHeight;
        // The text box is max_title_name_length wide and mHeight tall, and it is drawn with the
        // shared page-title paint.
        mTextRect = new TextView("title-name", mPage.getTitleForRect(), 0.0f, TextView.sPageTitlePaint,
                (int) length, (int) height);

        if (mIsDrawTextWithBatch) {
            mTextRect.setRenderTarget(mRenderTarget);
            com.mitara.smengine.cs v = mRenderTarget.h();
            mTextRect.setViewPort(v.a(), v.b(), v.c(), v.d());
        } else {
            mTextRect.getTextView().setRenderTarget(null);
            mTextRect.getTextView().setViewPort(null);
            mTextRect.getTextView().setRenderQueue(1);
        }

    
        // Text is scaled to 0.65 only when the layout index b_2.aC is 3. layoutText uses this
        // scale when centering the text.
        if (3 == b_2.aC) {
            mTextRect.setScale(0.65f, 0.65f, 1.0f);
        } 

        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        // Uses slot n, the same slot as the edit icon.
        mTextRect.getTextView().setLayer(lc.n);
    }

    private void createEditIconNode() {
        // The icon is batched into the render target and tinted with the theme color b_2.aP.
        mEditIconRect = RectNode.createSimpleTextureRect(getName() + "_editIcon", mLayoutProperty.edit_icon_width, mLayoutProperty.edit_icon_height, 0f, true);

        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
        mEditIconRect.setMaterial(material);

        mEditIconRect.setImageName(gz.a("edit_icon.png", true));
        mEditIconRect.setRenderQueue(0);
        mEditIconRect.getRenderState().h(true);
        mEditIconRect.getRenderState().a(-1.0f, -2.0f);
        mEditIconRect.getRenderState().j(true);
        mEditIconRect.getRenderState().b(2);
        mEditIconRect.getRenderState().k(true);
        mEditIconRect.getRenderState().c(true);
        mEditIconRect.setRenderTarget(mRenderTarget);
        com.mitara.smengine.cs v = mRenderTarget.b(0, 0);
        mEditIconRect.setViewPort(v.a(), v.b(), v.c(), v.d());

        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        mEditIconRect.setLayer(lc.n);
        mEditIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);

    }

    @Override
    public void onUpdateModulateColor(com.mitara.smengine.b.h color) {
        // Only the render rect and gaussian take the modulate color directly. Every other child is
        // baked into the render target texture that the render rect shows.
        if (mRenderRect != null) {
            mRenderRect.setColor(color.j, color.k, color.l, color.m);
            mRenderRect.getRenderState().j(true);
        }
        if (mGaussianRect != null) {
            mGaussianRect.setColor(color.j, color.k, color.l, color.m);
            mGaussianRect.getRenderState().j(true);
        }
    }

    private void createEyeIconNode() {
        mEyeIconRect = RectNode.createSimpleTextureRect(getName() + "_editIcon", mLayoutProperty.eye_icon_width, mLayoutProperty.eye_icon_height, 0f, true);
        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
        mEyeIconRect.setMaterial(material);

        // The starting frame matches the page state: status 1 shows the last eye frame (16), and
        // any other status shows the first frame.
        String name = (1 == mPage.getPageStatus()) ? "eye-anim/eye_icon_0016.png" : "eye-anim/eye_icon_0001.png";
        mEyeIconRect.setImageName(gz.a(name, true));
        mEyeIconRect.setRenderQueue(0);
        mEyeIconRect.getRenderState().h(true);
        mEyeIconRect.getRenderState().a(-1.0f, -2.0f);
        mEyeIconRect.getRenderState().j(true);
        mEyeIconRect.getRenderState().k(true);
        mEyeIconRect.getRenderState().b(2);
        mEyeIconRect.getRenderState().c(true);
        mEyeIconRect.setRenderTarget(mRenderTarget);
        com.mitara.smengine.cs v = mRenderTarget.b(0, 0);
        mEyeIconRect.setViewPort(v.a(), v.b(), v.c(), v.d());


        // For status 2, the icon is dimmed to alpha 0.2. If the theme's red is not 1, the theme's
        // RGB is kept; otherwise it becomes grey 0.2.
        if (2 == mPage.getPageStatus()) {
            if (1.0f != b_2.aP.j) {
                mEyeIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, 0.2f);
            } else {
                mEyeIconRect.setColor(0.2f, 0.2f, 0.2f, 0.2f);
            }
        } else {
            mEyeIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
        }

        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        mEyeIconRect.setLayer(lc.o);
    }

    private void createLockIconNode() {
    }

    private void doLayout() {
        // The render rect is attached first. Unbatched text and shadow join it here, since they
        // are drawn in the scene rather than the target.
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

        float titleWidth = mLayoutProperty.page_title_width;
        float offsetX;

        if (mEditIconRect != null) {
            mEditIconRect.setLocalBoundingVolume(-1f, -1f, 1f, 1f);
            // The edit icon sits flush against the right edge. Example: title 300 and icon 40 give
            // 150 - 20 = 130.
            offsetX = titleWidth / 2f  - mLayoutProperty.edit_icon_width / 2f;
            mEditIconRect.setTranslate(offsetX, 0f, 0f);
            mEditIconRect.updateGeometricState();
        }

        if (mEyeIconRect != null) {
            mEyeIconRect.setLocalBoundingVolume(-1f, -1f, 1f, 1f);
            // The eye icon mirrors the edit icon at the left edge. With the same numbers, its
            // offset is -130.
            offsetX = -titleWidth / 2f  + mLayoutProperty.eye_icon_width / 2f;
            mEyeIconRect.setTranslate(offsetX, 0f, 0f);
            mEyeIconRect.updateGeometricState();
        }

        if (mLockIconRect != null) {
            mLockIconRect.setLocalBoundingVolume(-1f, -1f, 1f, 1f);
            offsetX = titleWidth / 2f  - mLayoutProperty.lock_icon_width / 2f;
            mLockIconRect.setTranslate(offsetX, 0f, 0f);
            mLockIconRect.updateGeometricState();
        }
    }

    private void layoutText() {
        if (mTextRect != null) {
            float titleWidth = mLayoutProperty.page_title_width;
            com.mitara.smengine.b.g scale = mTextRect.getScale();
            float width = mTextRect.getWidth();

            // Left-aligns the scaled text after the padding. Example: title 300, text width 200,
            // scale 0.65, padding 10 give -150 + 65 + 10 = -75, so the text's left edge sits at
            // -140.
            float offsetX = -titleWidth / 2f  + scale.i * width / 2f + mLayoutProperty.page_title_name_padding;
            mTextRect.setTranslate(offsetX, 0f, 0f);
            mTextRect.updateGeometricState();
        }
    }

    @Override
    public void draw(Camera camera) {
        // Nothing is drawn when the node is hidden or culled, and the display-update flag then
        // stays set until a later visible frame.
        if (!isVisible() || cullWithCameraRect(camera)) {
            return;
        }

        // The off-screen pass runs only while the display-update flag is set, and
        // disableDisplayUpdate clears it at the end.
        if (isNeedDisplay()) {
            mRenderTarget.f();
            // When blur is on, the shadow is left out of the target.
            if (mIsDrawShadowWithBatch && mBackShadowRect != null && !b_2.ak) {
                mBackShadowRect.draw(mRenderTargetCamera);
            }
            if (mBackgroundRect != null) {
                mBackgroundRect.draw(mRenderTargetCamera);
            }

            if (MODE_COMPLEX == mMode) {
                if (mIsDrawTextWithBatch && mTextRect != null && mIsDisplayIcon) {
                    mTextRect.draw(mRenderTargetCamera);
                }
                if(mEditIconRect != null && mIsDisplayIcon) {
                    mEditIconRect.draw(mRenderTargetCamera);
                }
            } else if (MODE_EDIT == mMode) {
                if(mEyeIconRect != null && mIsDisplayIcon) {
                    mEyeIconRect.draw(mRenderTargetCamera);
                }
                if(mLockIconRect != null && mIsDisplayIcon) {
                    mLockIconRect.draw(mRenderTargetCamera);
                }
            }

            disableDisplayUpdate();
        }

        // The render rect and unbatched children are drawn with the main camera on every visible
        // frame, whether or not the target was rebaked.
        mRenderRect.draw(camera);
        if (!mIsDrawTextWithBatch && mTextRect != null && mIsDisplayIcon) {
            mTextRect.draw(camera);
        }
        if (!mIsDrawShadowWithBatch && mBackShadowRect != null && !b_2.ak) {
            mBackShadowRect.draw(camera);
        }
        // Gaussian texture coordinates follow the rect's world position, so they are recomputed
        // before every draw.
        if (b_2.ak && mIsUseStaticGaussian && mGaussianRect != null) {
            updateUV();
            mGaussianRect.draw(camera);
        }
    }

    public void setMode(int mode) {
        // A mode change alters which icons are baked, so the target must be redrawn.
        mMode = mode;
        setDisplayUpdate();
    }

    public void switchTitleMode(com.mitara.launcher.animations.aj toMode, com.mitara.smengine.f sequence, float total) {
        // Any value other than the two handled enum cases leaves MODE_EDIT as the result.
        int mode = MODE_EDIT;
        if (com.mitara.launcher.animations.aj.TITLE_SHOW_EYE_AND_LOCK == toMode) {
            mode = MODE_EDIT;
        } else if (com.mitara.launcher.animations.aj.TITLE_SHOW_NAME == toMode) {
            mode = MODE_COMPLEX;
        }

        boolean hasAnimation = (sequence == null) ? false : true;

        // Without a sequence, the mode is switched at once. With one, the render rect moves out
        // over the first half of total and back over the second, and the listener given targetMode
        // runs at the end of the first half.
        if (hasAnimation) {
            int targetMode = (MODE_EDIT == mode) ? MODE_EDIT : MODE_COMPLEX;

            LayoutProperty maxProperty = b_2.h(b_2.aC);
            LayoutProperty nowProperty = b_2.h(b_2.aB);
            float scale = nowProperty.page_width / maxProperty.page_width;

            com.mitara.smengine.b.g translate = mRenderRect.getLocation();
            float titleY = mHeight - (mHeight - maxProperty.page_title_height) / 2.0f;
            float switcherPadding = scale * maxProperty.title_page_spacing;
            float titleToPage = titleY + switcherPadding;

            com.mitara.smengine.b.g worldPage = new com.mitara.smengine.b.g();
            this.getParent().getWorldTranslate(worldPage);

            com.mitara.smengine.b.g worldTitle = new com.mitara.smengine.b.g();
            this.mRenderRect.getWorldTranslate(worldTitle);

            // Adds half the page height to the page's world y and half of mHeight to the title's
            // world y, and compares the two.
            worldPage.j = worldPage.j + maxProperty.page_height / 2.0f;
            worldTitle.j = worldTitle.j + mHeight / 2.0f;

            // The shadow margin is also subtracted. Example: page y 0 and page_height 800 give
            // 400; title y 420 and mHeight 60 give 450; page_title_height 40 gives a margin of 10;
            // offset = 450 - 400 - 10 = 40, so the rect moves 40 down in y.
            float offset = worldTitle.j - worldPage.j - (mHeight - maxProperty.page_title_height) / 2.0f;

            com.mitara.smengine.b.g destTranslate = new com.mitara.smengine.b.g(translate.i, translate.j - offset, translate.k);

            com.mitara.smengine.bu t = new com.mitara.smengine.bu(mRenderRect);

            t.c(true);
            t.b(total / 2f);
            t.a(15);

            t.a(0, translate.i, translate.j, translate.k, destTranslate.i, destTranslate.j, destTranslate.k);
            t.a(new ia(this, targetMode));

            sequence.a(0.0f, t);

            // With blur on, the gaussian rect follows the same path at the same times so it stays
            // aligned with the title.
            if (b_2.ak) {
                com.mitara.smengine.bu g = new com.mitara.smengine.bu(mGaussianRect);

                g.c(true);
                g.b(total / 2f);
                g.a(15);

                g.a(0, translate.i, translate.j, translate.k, destTranslate.i, destTranslate.j, destTranslate.k);
                g.a(new ib(this));

                sequence.a(0.0f, g);
            }

            com.mitara.smengine.bu t1 = new com.mitara.smengine.bu(mRenderRect);

            t1.c(true);
            t1.b(total / 2f);
            t1.a(15);

            // The second half swaps start and end so the rect returns to its starting location at
            // time total/2.
            t1.a(0, destTranslate.i, destTranslate.j, destTranslate.k, translate.i, translate.j, translate.k);
            t1.a(new ic(this));
            sequence.a(total / 2f, t1);

            if (b_2.ak) {
                com.mitara.smengine.bu g1 = new com.mitara.smengine.bu(mGaussianRect);

                g1.c(true);
                g1.b(total / 2f);
                g1.a(15);

                g1.a(0, destTranslate.i, destTranslate.j, destTranslate.k, translate.i, translate.j, translate.k);
                g1.a(new id(this));

                sequence.a(total / 2f, g1);
            }
        } else {
            setMode(mode);
        }
    }

    final void onEditTitle() {
        dv.c().a(mPage);
    }

    private void handleLongPress() {
        // The event carries the page and is posted under the name titleViewLongPress for listeners
        // of that name.
        com.mitara.smengine.ai e = new com.mitara.smengine.ai();
        e.a(mPage);

        com.mitara.smengine.aj.a().a("titleViewLongPress", e);
    }

    public void setEyeState(boolean hideToDisplay) {
        // Set before the animation starts, so taps are blocked from this point. The listener
        // attached below receives this view.
        mIsAnimating = true;
        if_ animation = new if_(this, mEyeIconRect);
        String folder = gz.a("eye-anim", true);
        ArrayList<String> array = new ArrayList<String>();
        if (hideToDisplay) {
            // Frame names are padded to four digits. Example: i = 9 gives eye_icon_0009.png and i
            // = 10 gives eye_icon_0010.png. Sixteen frames play forward when true and backward
            // when false.
            for (int i = 1; i <= 16; ++i) {
                if (i < 10) {
                    array.add("eye_icon_000" + i + ".png");
                } else {
                    array.add("eye_icon_00" + i + ".png");
                }
            }
        } else {
            for (int i = 16; i > 0; --i) {
                if (i < 10) {
                    array.add("eye_icon_000" + i + ".png");
                } else {
                    array.add("eye_icon_00" + i + ".png");
                }
            }
        }

        animation.b(folder);
        animation.a(array);
        animation.a();
        animation.a(new ie(this));
        animation.j();
    }

    public void setLockState(boolean hideToDisplay) {
        mIsAnimating = true;
        // Same frame scheme as setEyeState, but with the lock-anim folder and lock_icon names.
        if_ animation = new if_(this, mLockIconRect);
        String folder = gz.a("lock-anim", true);
        ArrayList<String> array = new ArrayList<String>();
        if (hideToDisplay) {
            for (int i = 1; i <= 16; ++i) {
                if (i < 10) {
                    array.add("lock_icon_000" + i + ".png");
                } else {
                    array.add("lock_icon_00" + i + ".png");
                }
            }
        } else {
            for (int i = 16; i > 0; --i) {
                if (i < 10) {
                    array.add("lock_icon_000" + i + ".png");
                } else {
                    array.add("lock_icon_00" + i + ".png");
                }
            }
        }

        animation.b(folder);
        animation.a(array);
        animation.a();
        animation.a(new hx(this));
        animation.j();

        float _duration = 0.3f;
        // This refers to b_2.aP itself rather than a copy. The end color is grey 0.2, or the
        // theme's RGB with alpha 0.2 when the theme's red is not 1.
        com.mitara.smengine.b.h startcolor = b_2.aP;
        com.mitara.smengine.b.h endcolor = new com.mitara.smengine.b.h(0.2f, 0.2f, 0.2f, 0.2f);
        if (1.0f != b_2.aP.j) {
            endcolor.a(b_2.aP.j, b_2.aP.k, b_2.aP.l, 0.2f);
        }

        // This color tween runs on the eye icon for 0.3, from theme to dimmed when true and from
        // dimmed to theme when false.
        com.mitara.smengine.bu t = new com.mitara.smengine.bu(mEyeIconRect);
        t.b(_duration);
        t.a(14);

        if (hideToDisplay) {
            t.a(3, startcolor.j, startcolor.k, startcolor.l, startcolor.m, 
                    endcolor.j, endcolor.k, endcolor.l, endcolor.m);

        } else {
            t.a(3, endcolor.j, endcolor.k, endcolor.l, endcolor.m, 
                    startcolor.j, startcolor.k, startcolor.l, startcolor.m);
        }
        t.a();
    }

    public void applyTheme() {
        // Rebuilds the text so its texture uses the current theme's paint, then re-centers it.
        if (mTextRect != null) {
            mTextRect.removeFromParent();
            mTextRect.clear(true);
            mTextRect = null;

            createTitleNode();
        }

        layoutText();

        // Creates the gaussian rect or tears it down to match the current blur flag. Creation is
        // skipped if the rect already exists.
        if (b_2.ak) {
            createGaussianNode();
        } else {
            if (mGaussianRect != null) {
                mGaussianRect.removeFromParent();
                mGaussianRect.clear(true);
            }
            mGaussianRect = null;
        }

        // Icons are recolored for the new theme before the redraw request.
        setIconColorDarkLight();

        setNeedDisplay();
    }

    public void applyGaussianDarkLight() {
        // Same rebuild as applyTheme, but the gaussian rect is left as it is.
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

    private void setIconColorDarkLight() {
        if (mEditIconRect != null) {
            mEditIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
        }
        if (mEyeIconRect != null) {
            // The eye icon is dimmed for page status 2 and the lock icon for status 1. Otherwise
            // both take the theme color.
            if (2 == mPage.getPageStatus()) {
                if (1.0f != b_2.aP.j) {
                    mEyeIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, 0.2f);
                } else {
                    mEyeIconRect.setColor(0.2f, 0.2f, 0.2f, 0.2f);
                }
            } else {
                mEyeIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
            }
        }
        if (mLockIconRect != null) {
            if (1 == mPage.getPageStatus()) {
                if (1.0f != b_2.aP.j) {
                    mLockIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, 0.2f);
                } else {
                    mLockIconRect.setColor(0.2f, 0.2f, 0.2f, 0.2f);
                }
            } else {
                mLockIconRect.setColor(b_2.aP.j, b_2.aP.k, b_2.aP.l, b_2.aP.m);
            }
        }
    }

    public void setDrawTitleTextWithBatch(final boolean withBatch) {
        mIsDrawTextWithBatch = withBatch;
        if (mTextRect != null) {
            // Batched: the text is detached from the scene and given queue 0 and the target's
            // viewport. Unbatched: it is cleared of target and viewport, moved to queue 1 and
            // added as a child.
            if (withBatch) {
                mTextRect.removeFromParent();
                mTextRect.getTextView().setRenderQueue(0);
                mTextRect.setRenderTarget(mRenderTarget);
                com.mitara.smengine.cs v = mRenderTarget.h();
                mTextRect.setViewPort(v.a(), v.b(), v.c(), v.d());
            } else {
                mTextRect.getTextView().setRenderTarget(null);
                mTextRect.getTextView().setViewPort(null);
                mTextRect.getTextView().setRenderQueue(1);

                addChild(mTextRect);
                mTextRect.updateGeometricState();
            }
            // Re-centering and redrawing are needed because the text changes coordinate space
            // between target and scene.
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

    public void setDrawTitleShadowWithBatch(final boolean withBatch) {
        mIsDrawShadowWithBatch = withBatch;
        if (mBackShadowRect != null) {
            // Mirrors the shadow setup in createBackShadowNode. Batched uses queue 0 and the
            // target; unbatched uses queue 1 and becomes a child.
            if (withBatch) {
                mBackShadowRect.removeFromParent();
                mBackShadowRect.getRenderState().j(false);
                mBackShadowRect.setRenderQueue(0);
                mBackShadowRect.setRenderTarget(mRenderTarget);
                com.mitara.smengine.cs v = mRenderTarget.b(0, 0);
                mBackShadowRect.setViewPort(v.a(), v.b(), v.c(), v.d());
            } else {
                addChild(mBackShadowRect);
                mBackShadowRect.getRenderState().j(true);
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

    @Override
    public void setPressed(boolean p) {
        // Presses are ignored while hl flag 32 or 16 is set. super.setPressed runs last, so
        // isPressed still gives the previous state when edges are detected.
        if (!hl.b().a(32) && !hl.b().a(16)) {
            if (!isPressed() && p) {
                setDown();
            } else if (isPressed() && !p) {
                setUp();
            }
        }
        super.setPressed(p);
    }

    @Override
    public void writeXML(Element element, Document document) {
        // Attributes are written by string concatenation, so each object appears as its string
        // form, or null when unset. Child elements are added only for rects that exist.
        Element node = document.createElement("TitleView");
        node.setAttribute("mRenderRect", "" + mRenderRect);
        node.setAttribute("mBackShadowRect", "" + mBackShadowRect);
        node.setAttribute("mBackgroundRect", "" + mBackgroundRect);
        node.setAttribute("mTextRect", "" + mTextRect);
        node.setAttribute("mEditIconRect","" + mEditIconRect);
        node.setAttribute("mEyeIconRect","" + mEyeIconRect);
        node.setAttribute("mLockIconRect","" + mLockIconRect);
        node.setAttribute("mRenderTarget","" + mRenderTarget);
        node.setAttribute("mRenderTargetTextureName","" + mRenderTargetTextureName);
        node.setAttribute("mWidth","" + mWidth);
        node.setAttribute("mHeight","" + mHeight);
        node.setAttribute("mIsAnimating","" + mIsAnimating);
        node.setAttribute("mIsDisplayIcon","" + mIsDisplayIcon);
        node.setAttribute("mIsDrawTextWithBatch", "" + mIsDrawTextWithBatch);
        node.setAttribute("mIsDrawShadowWithBatch", "" + mIsDrawShadowWithBatch);

        super.writeXML(node, document);

        if (mRenderRect != null) {
            Element renderRect = document.createElement("mRenderRect");
            mRenderRect.writeXML(renderRect, document);
            node.appendChild(renderRect);
        }
        if (mBackgroundRect != null) {
            Element backgroundRect = document.createElement("mBackgroundRect");
            mBackgroundRect.writeXML(backgroundRect, document);
            node.appendChild(backgroundRect);
        }
        if (mBackShadowRect != null) {
            Element backShadowRect = document.createElement("mBackShadowRect");
            mBackShadowRect.writeXML(backShadowRect, document);
            node.appendChild(backShadowRect);
        }
        if (mTextRect != null) {
            Element textRect = document.createElement("mTextRect");
            mTextRect.writeXML(textRect, document);
            node.appendChild(textRect);
        }
        if (mEditIconRect != null) {
            Element editIconRect = document.createElement("mEditIconRect");
            mEditIconRect.writeXML(editIconRect, document);
            node.appendChild(editIconRect);
        }
        if (mEyeIconRect != null) {
            Element eyeIconRect = document.createElement("mEyeIconRect");
            mEyeIconRect.writeXML(eyeIconRect, document);
            node.appendChild(eyeIconRect);
        }
        if (mLockIconRect != null) {
            Element lockIconRect = document.createElement("mLockIconRect");
            mLockIconRect.writeXML(lockIconRect, document);
            node.appendChild(lockIconRect);
        }

        element.appendChild(node);
    }

    @Override
    public void updateLayer(final int layer) {
        // Each child gets its lay-status base layer plus the offset. Text and edit icon share slot
        // n, while the other children use their own slots.
        super.updateLayer(layer);
        int index = mPage.getLayStatus();
        dt lc = dq.c().b(index);
        if (mBackShadowRect != null) {
            mBackShadowRect.setLayer(lc.j + layer);
        }
        if (mGaussianRect != null) {
            mGaussianRect.setLayer(lc.i + layer);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.setLayer(lc.m + layer);
        }
        if (mRenderRect != null) {
            mRenderRect.setLayer(lc.k + layer);
        }

        if (mTextRect != null) {
            mTextRect.getTextView().setLayer(lc.n + layer);
        }
        if (mEditIconRect != null) {
            mEditIconRect.setLayer(lc.n + layer);
        }
        if (mEyeIconRect != null) {
            mEyeIconRect.setLayer(lc.o + layer);
        }
        if (mLockIconRect != null) {
            mLockIconRect.setLayer(lc.p + layer);
        }
    }

    public void updateGaussianMeshName() {
        // Must run when the page's index changes, or updateUV would keep reusing the mesh cached
        // under the old name.
        mGaussianMeshName = "title" + dv.c().m().getPageIndex(mPage) + "long.press.blur";
    }

    public void updateUV() {
        // Requires mGaussianRect; draw() calls this only when that rect exists. The world position
        // and size give the eight coordinates in mUV.
        mGaussianRect.getWorldTranslate(mPos);
        com.mitara.launcher.data.bg.a(mPos.i, mPos.j, mPos.k, false, mGaussianRect.getWidth(), mGaussianRect.getHeight(), mUV);

        com.mitara.smengine.ad mesh = com.mitara.smengine.ct.n().d().b(mGaussianMeshName);
        // The first call clones the rect's mesh, caches it under mGaussianMeshName and sets
        // full-quad coordinates. Later calls rebind the cached mesh and write mUV into it.
        if (mesh == null) {
            mesh = mGaussianRect.getMesh().a();
            com.mitara.smengine.ct.n().d().a(mGaussianMeshName, mesh);
            mGaussianRect.setMesh(mesh);
            mesh.a(3, new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f });
        } else {
            mGaussianRect.updateMesh(mesh);
            mesh.b(0, mUV);
        }
    }


    public void setUseStaticGaussian(final boolean use) {
        mIsUseStaticGaussian = use;
        // Static blur uses the normal queue; non-static blur switches to the post-effect queue.
        setDrawWithPostEffect(!use);

        // When dv.c().f() is null, the shadow moves between batched and unbatched and its layer
        // switches between slot j and slot a. Otherwise only its visibility changes. In both cases
        // the back shadow rect must exist.
        if (dv.c().f() == null) {
            setDrawTitleShadowWithBatch(use);
            int index = mPage.getLayStatus();
            dt lc = dq.c().b(index);
            if (use) {
                mBackShadowRect.setLayer(lc.j);
            } else {
                mBackShadowRect.setLayer(lc.a);
            }
        } else {
            mBackShadowRect.setVisibility(use);
        }

    }

    /**
     * mGaussianRect may be absent when the blur flag is off. Unbatched text is moved to the same
     * queue as the title so they draw together.
     */
    public void setDrawWithPostEffect(final boolean drawBlend) {
        // Nothing changes before createRenderRect has run. The render rect goes to queue 3 when
        // drawBlend is true and to queue 1 otherwise.
        if(mRenderRect != null) {
            if (drawBlend) {
                mRenderRect.setRenderQueue(3);
                if (mGaussianRect != null) mGaussianRect.setVisibility(false);
                if (mTextRect != null && !mIsDrawTextWithBatch) {
                    mTextRect.setRenderQueue(3);
                }
            } else {
                mRenderRect.setRenderQueue(1);
                if (mGaussianRect != null) mGaussianRect.setVisibility(true);
                if (mTextRect != null && !mIsDrawTextWithBatch) {
                    mTextRect.setRenderQueue(1);
                }
            }
        }
    }
}
