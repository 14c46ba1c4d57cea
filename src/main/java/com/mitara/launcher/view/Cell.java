/*
 * Models one launcher icon tile as a scene node that owns child quads: background, icon, an
 * overlap icon for calendar or weather items, badges, app name, covers, shadows, and a display
 * quad that samples a render target. With mRenderBackgroundToRenderTarget set, draw() repaints the
 * parts into a render-target viewport only when display is flagged, then shows the cached result
 * through mDisplayRect; otherwise it draws them to the main buffer. usePageCellStatus picks
 * whether the page or the dock status object receives touches, taps and collisions. mRenderFlags
 * gates optional parts and mLayerStatus selects LayerManager layers. create() must run before most
 * other calls.
 */
package com.mitara.launcher.view;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;
import aurelienribon.tweenengine.Timeline;
import com.mitara.home.Launcher;
import com.mitara.launcher.AssetManager;
import com.mitara.launcher.DebugInfoManager;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Event;
import com.mitara.smengine.Mesh;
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
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.GaussianBlurEffectMaterial;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TextureBlendModularColorMaterial;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;
import com.mitara.smengine.util.TempVars;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The first constructor builds a dock-style cell and calls create() itself. The second builds a
 * page cell at a grid slot and leaves create() to the caller. Every quad and cover below is a
 * separate RectNode that draw() visits by hand, so attaching or detaching one from the node tree
 * decides whether the engine or this class draws it.
 */
public class Cell extends BaseNode {
    protected CellAnimation cellAnimation;
    /**
     * The two status objects own the touch, single-tap and collision listeners. onTouchEvent and
     * the click listener send events to one of them depending on usePageCellStatus, so swapping a
     * cell between page and dock must change that flag and the installed listeners together.
     */
    protected CellStatusForDock dockCellStatus;
    protected CellStatusForPage pageCellStatus;
    private static final LOG log = LOG.getInstance(Cell.class);

    /**
     * A null item or an item whose id is -1 makes the cell count as empty (see isEmptyCell). Many
     * paths then skip the icon, name and flag work, and layoutIcon dereferences mForegroundRect
     * only for non-empty cells.
     */
    protected ItemInfo mItemInfo;
    /**
     * When true, createRenderTarget gives this cell a private render target exactly one cell in
     * size, and mDisplayRect shows its whole texture. When false, the cell draws into a borrowed
     * target through a row/column viewport, and the display quad samples just that sub-rectangle.
     */
    protected boolean mUseCellRenderTarget;

    /**
     * -1 marks a cell not yet placed on a grid, as the dock constructor leaves it. setRowCol
     * copies the current values into the mPreView pair before overwriting them, so the preview
     * fields always hold the previous slot.
     */
    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected int mPreViewRowIndex = -1;
    protected int mPreViewColIndex = -1;
    /**
     * The origin indices pick the viewport inside a shared render target when the cell is drawn in
     * batch mode (mIsDrawBatch). changeAncestor hands them out from a PageWithRenderTarget's free
     * list, so they can differ from mRowIndex and mColIndex.
     */
    protected int mOriginColIndex  = -1;
    protected int mOriginRowIndex  = -1;
    /**
     * Selects the branch of draw(). When true, the cached target is repainted only when needed and
     * shown through mDisplayRect. When false, every part is drawn directly each frame.
     * setRenderBgToRenderTarget also re-parents the quads so the two modes stay consistent.
     */
    protected boolean mRenderBackgroundToRenderTarget = true;
    /**
     * Read by createRenderTarget. It switches the render target's mipmap generation and the
     * sampler state chosen for its texture (state 3 with mipmaps, 1 without).
     */
    protected boolean mUseMipmap = false;
    /**
     * When true, setForegroundProperty leaves the foreground quad's image untouched instead of
     * reassigning mForegroundImageName.
     */
    protected boolean mForegroundImgToOnlyShadow = false;
    /**
     * Set by setDrawWithPostEffect and its variant. While true, draw() recomputes screen-space UVs
     * and draws the blurred background quads, and the display quad is forced into render queue 3.
     */
    protected boolean mIsDrawWithPostEffect = false;

    public AnimationTimeLine mBackgroundConvertAnimTimeLine;

    /**
     * Built in convertToPageCell to collect the dock relayout and collide-down tweens for a cell
     * leaving the dock. It is force-finished before any replacement so two relayouts never
     * overlap.
     */
    protected AnimationTimeLine cellBackgroundAnimation;
    /**
     * Holds the timeline from cellUpOnPageView until its completion listener nulls it.
     * forceFinishCellOnUpAnimationTimeLine can jump it to the end.
     */
    protected AnimationTimeLine mCellOnUpAnimationTimeLine;
    /**
     * The cross-fade from reSetBackground. A new call force-finishes the previous fade first, and
     * the fade's own completion listener clears the field.
     */
    protected AnimationTimeLine mCellResetBackgroundAlphaAnimationTimeLine;
    /**
     * Shared by every cell. cellLongPressAnimation appends each cell's long-press timeline to it,
     * so it must be assigned before any long press; its null default would throw there.
     */
    public static AnimationTimeLine cellLongPressAnimationTimeLine = null;
    /**
     * Camera used for drawing the parts into the render target. The setCamera override stores here
     * only, so the base node's camera is not changed.
     */
    protected Camera mCellCamera;
    /**
     * The page under the dragged cell as found by coverShow, and the previous one. coverHide
     * clears the drop covers on both, and coverShow hides the old page's covers when the cell
     * moves to another page.
     */
    protected Page mCurrentStayPage;
    protected Page mPreStayPage;
    /**
     * The Page the cell sat in before changeAncestor moved it elsewhere, or the page recorded at
     * long press. The base class reads it through getPreParent.
     */
    protected Page mPreParent;

    /**
     * Non-null only between getCubeCellAnimation and removeChangeThemeNode. While set, draw()
     * draws just the three theme copies in mThemesCell instead of this cell's own parts.
     */
    protected SceneNode mRotateParent;
    /**
     * Shadow quad made by getSkewNodeAnimation and removed in removeChangeThemeNode.
     */
    protected SceneNode mSkewNode;
    /**
     * Stencil disc made only for the search app. draw() renders it before the magnify glass so the
     * glass shows only inside the disc.
     */
    private SceneNode mStencilNode;
    /**
     * Debug digit quad, built only when DebugInfoManager.isPageCellIndexDebugEnable is set.
     */
    protected RectNode mIndexNode;
    /**
     * Sizes for every quad come from this layout (cell_width, icon_size_with_shadow and so on).
     * Some methods read Constants.mode(...) directly instead, so sizes can differ when this layout
     * is not the current mode's.
     */
    protected LayoutProperty mLayoutProp;

    /**
     * Either this cell's own target from createRenderTarget or one assigned by setRenderTarget or
     * changeRenderTarget. Viewport lookups throughout the class use it with row/col or origin
     * indices.
     */
    protected RenderTarget mRenderTarget;
    /**
     * Texture name of the render target. mDisplayRect samples it, and removeChangeThemeNode
     * deletes it for theme copies.
     */
    protected String mRenderTargetTextureName;
    /**
     * Background tile. It is drawn either into the render target (queue 0, no blending) or to
     * screen (queue 1), as setBackgroundProperty decides. Its image name follows
     * mBackgroundImageName.
     */
    protected RectNode mBackgroundRect;
    /**
     * The background texture name. The first constructor sets it to the theme's first back image,
     * reSetBackground swaps it per grid position, and theme change prefixes it with "target/--/"
     * for the incoming theme.
     */
    protected String mBackgroundImageName;
    /**
     * Overlay image faded in by showBackgroundOverlay. It is drawn only on the main-buffer path of
     * draw().
     */
    protected RectNode mBackgroundOverlayCover;
    /**
     * Carries the old background image on top during the reSetBackground cross-fade. It stays out
     * of the tree except while that fade runs.
     */
    protected RectNode mResetBackgroundRect;
    /**
     * The app icon quad. It is null when the icon texture could not be loaded, and many later
     * calls dereference it without a check.
     */
    protected RectNode mForegroundRect;
    /**
     * Second icon quad, present only for calendar or weather items. It shows the texture composed
     * by mActiveIconView and is kept in step with mForegroundRect for blend mode, layer, color and
     * position.
     */
    protected RectNode mForegroundOverlapRect;
    /**
     * Quad that samples the render target (whole texture or a per-slot UV rectangle) so the cached
     * cell content reaches the screen. It is a child only in render-target mode.
     */
    protected RectNode mDisplayRect;
    /**
     * Dark overlay created lazily on press when the background is visible. setUpInOtherAnimation
     * fades it out and removeDownRect disposes it.
     */
    protected RectNode mDownStateRect;
    /**
     * Full-cell quad showing the shared "t_blur_icon" texture made by generateGaussianIcon. draw()
     * uses it during multi-selection in the Gaussian theme.
     */
    protected RectNode mGaussianIconRect;
    /**
     * Selected-cover quad and its backing, rebuilt by showMultiSelectCover for ordinary icons.
     */
    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    /**
     * Selected-cover pair for calendar or weather icons. It is built once at create() from the
     * single-page cell size; the background half exists only outside the Gaussian theme.
     */
    protected RectNode mMultiSelectedCoverBackgroundRect;
    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;
    /**
     * Shadow quad. No code here creates it, so every use checks it for null.
     */
    protected RectNode mForegroundShadowRect;
    /**
     * Inner shadow quad. Several methods create it (from a texture, from a color material, or
     * plain) and updateUnlockAnimationOneFrame feeds its shader ranges.
     */
    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mDisplayOutterShadowRect;
    /**
     * The edit-mode cover drawn into the render target for ordinary icons, and the animated cover
     * that fades in or out on top. Neither is built in the Gaussian theme.
     */
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    /**
     * Both exist only while the post effect is on. They are made by showBackgroundAnimRect(true),
     * which throws if either already exists, and removed by showBackgroundAnimRect(false).
     */
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;
    /**
     * Unselected cover attached by showMultiSelectSpreadOutCover. draw() draws it only when it has
     * a parent and the theme is not Gaussian.
     */
    protected RectNode mCellSpreadOutAnimationCover;
    /**
     * Badge quads for a newly installed app and for an unread-message count. Each pairs with a
     * FlagDismissAnimation that plays when the badge is dismissed.
     */
    protected RectNode mFlagNewRect;
    protected RectNode mFlagMessageRect;
    protected FlagDismissAnimation mFlagNewAnim;
    protected FlagDismissAnimation mFlagMessageAnim;
    /**
     * Floating title shown above a lifted cell. Its texture is keyed by title plus item id, and it
     * is removed and cleared when hideLongPressAppName's fade completes.
     */
    protected RectNode mLongPressTextRect;
    /**
     * The running fade-out of the long-press title. A new hide kills an unfinished one first, so
     * only one fade touches the quad at a time.
     */
    private SceneNodeTweenAnimation mHideLongPressTextRectAnim;
    /**
     * Label under the icon. It is rebuilt by refreshAppName, and drawn by drawText only in
     * single-page mode or while a name fade is active.
     */
    protected TextView mAppNameRect;
    /**
     * Present only for items that need a download. setDownloadState tears it down once the state
     * reaches COMPLETE.
     */
    protected DownloadView mDownloadView;
    /**
     * Calendar or weather view that composes the dynamic icon texture for mForegroundOverlapRect.
     */
    protected ActiveIconView mActiveIconView;
    /**
     * Screen-space UV and size buffers that exist only while post effect is on.
     * setDrawWithPostEffect allocates or nulls them, and updateBackgroundUV fills them each frame.
     */
    protected float[] mBackUV;
    protected float[] mBackPointPos;
    protected Vector3f mBackPos;
    protected Vector3f mBackSize;

    /**
     * Lens quad for the search app. It samples the current screen render target through
     * mMagnifyUV, which updateMagnifyGlassUV rewrites each frame.
     */
    private RectNode mMagnifyGlassRect;
    private Vector3f mMagnifyPos;
    private float[] mMagnifyUV;
    /**
     * When true, draw() updates and draws the stencil and lens for the search app.
     */
    private boolean mIsShowMagnifyGlass = false;

    /**
     * When true, the badges and app name are moved into the render target and drawn there with the
     * origin viewport. The on-screen drawFlag and drawText calls are then skipped. Theme copies
     * set it.
     */
    protected boolean mDrawNewFlagAndTextToRenderTarget = false;
    /**
     * Depth passed when creating the display, cover and shadow quads.
     */
    protected float mZ;

    /**
     * Filled lazily by getNotificationManager from the engine's current manager.
     */
    protected NotificationManager mNotificationManager;
    /**
     * Set at the end of create() so repeated create() calls do nothing.
     */
    protected boolean mIsCellContentInited = false;
    // background, foreground, foreground shadow and inner shadow
    protected int mRenderFlags = (Cell.SHOW_BACKGROUND | Cell.SHOW_FOREGROUND
            | Cell.SHOW_FOREGROUND_SHADOW | Cell.SHOW_INNER_SHADOW);
    /**
     * When true, every property setter takes its viewport from the origin row and column instead
     * of the live grid indices. changeAncestor copies it from the target page's batch setting.
     */
    protected boolean mIsDrawBatch = false;
    /**
     * Default value 2 is applied to both icon quads by setForegroundProperty and
     * setForegroundOverlapProperty each time they run, so a later setForegroundRectBlendMode call
     * persists across re-layouts.
     */
    protected int mForegroundRectBlendMode = 2;
    /**
     * Visibility flags the owning page reads when drawing cells in batch. They are cleared while a
     * cell moves so the batch skips it, and reset to true by resetPageCellRenderToTarget.
     */
    protected boolean mVisibilityForBatchDrawShadow = true;
    protected boolean mVisibilityForBatchDrawTarget = true;

    /**
     * The setShow... methods below write these bits with literal masks of equal value (for example
     * setShowAppName uses 0x20, which is SHOW_APP_NAME), and the isShow... readers test the same
     * literals.
     */
    public static final int SHOW_BACKGROUND = 0x0001;
    public static final int SHOW_FOREGROUND = 0x0002;
    public static final int SHOW_FOREGROUND_SHADOW = 0x0004;
    public static final int SHOW_INNER_SHADOW = 0x0008;
    public static final int SHOW_OUTER_SHADOW = 0x0010;
    /**
     * The bits are not in value order: app name is 0x20 and long-press name is 0x40. Only the
     * masks matter.
     */
    public static final int SHOW_LONG_PRESS_APP_NAME = 0x0040;
    public static final int SHOW_APP_NAME = 0x0020;
    public static final int SHOW_MULTI_SELECT_COVER = 0x0080;
    public static final int SHOW_CELL_INTO_PAGE_EDIT_MODE_COVER = 0x0100;
    public static final int SHOW_CELL_INTO_PAGE_EDIT_MODE_ANIMATION_COVER = 0x0200;
    public static final int SHOW_MULTI_SELECT_COVER_FOR_ACTIVE_ICON = 0x0400;
    public static final int SHOW_MESSAGE_FLAG = 0x0800;

    /**
     * Cell status bits are public static but not final. setCellAnimationStatus ORs one in,
     * cleanCellAnimationStatus masks one out, and clearCellAnimationStatus resets the whole word
     * to CELL_NO_STATUS.
     */
    public static int CELL_NO_STATUS = 0;
    public static int CELL_PRESSED = 0x1;
    public static int CELL_EXIT_PAGE = 0x4;
    public static int CELL_IN_MULTI_SELECT = 0x8;
    public static int CELL_INTO_OTHER_PAGE = 0x10;
    public static int CELL_EXIT_PAGE_FINISH = 0x20;
    public static int CELL_INTO_UP = 0x200;
    /**
     * Last state passed to setDownloadState. pendingDownloadCycleAnim and restoreFromPending
     * compare against it to decide whether to switch to or from PENDING.
     */
    protected DownloadView.DownloadState mDownloadState;
    /**
     * Texture name for the icon. createForegroundRect derives it from the item,
     * updateForegroundRect uses id plus "_fore", and theme change may prefix it.
     */
    protected String mForegroundImageName;
    /**
     * The three theme-change copies: index 0 shows the old theme, 1 the new, 2 the next face.
     * Allocated per getCubeCellAnimation call.
     */
    protected Cell[] mThemesCell = null;
    private static final int ANIM_THEMES = 3;

    /**
     * Marks a theme copy. Such cells do not rebuild the composed overlap texture and reuse the
     * live cell's instead.
     */
    protected boolean mIsThemeAnimCell = false;
    protected boolean mEnableCollided = true;
    /**
     * Bitmask of the CELL_ constants above. getCellHasAnimationStatus needs every bit of its mask
     * set.
     */
    protected int mCellStatus = Cell.CELL_NO_STATUS;

    /**
     * APP_CAN_EXEC is cleared by cellUpOnPageView and restored when its timeline completes.
     */
    public boolean FLOAT_STATUS = false;
    public boolean APP_CAN_EXEC = true;

    /**
     * When false, onTouchEvent drops events apart from a debug log. cellUpOnPageView clears it for
     * the duration of its animation.
     */
    protected boolean mCellCanHandleTouchEvent = true;
    protected boolean mCellAlwaysFirstEnterCollide = false;

    /**
     * Holder for a position the status objects can stash. The cell only hands it out.
     */
    public final class SaveData {
        public Vector3f oldLocation;
    }

    protected SaveData mSaveData = new SaveData();
    /**
     * True for page behaviour, false for dock behaviour. It decides which status object handles
     * touches and clicks and is flipped together with the listeners.
     */
    protected boolean usePageCellStatus = false;
    /**
     * World position captured by saveInitPos at long press. isAway measures against it.
     */
    protected Vector3f mCurrentPos = new Vector3f();

    /**
     * Per-slot UV rectangle, kept alongside the display quad's UVs.
     */
    protected RenderTarget.UV mUV;

    /**
     * Mesh-manager keys for cloned meshes whose texture coordinates updateBackgroundUV rewrites
     * each frame. They are null while the matching feature is off.
     */
    protected String mGaussianRectName;
    protected String mGaussianAlphaName;
    protected String mMultiGaussianName;

    /**
     * Flag that other code sets and reads through the two accessors below.
     */
    protected boolean mIsInAnimationProgress = false;

    /**
     * Edge ranges passed to the inner shadow shader. updateUnlockAnimationOneFrame recomputes the
     * size vectors from neighbour depths and resets the alpha ranges to (1,0,0,1).
     */
    protected Vector4f mInnerShadowSize_h = new Vector4f(0, 0, 1, 1);
    protected Vector4f mInnerShadowSize_v = new Vector4f(0, 0, 1, 1);
    protected Vector4f mInnerShadowAlphaRange_h = new Vector4f(1, 0, 0, 1);
    protected Vector4f mInnerShadowAlphaRange_v = new Vector4f(1, 0, 0, 1);
    /**
     * Flag that other code sets and reads through setCellIsPushDown and isCellIsPushDown.
     */
    protected boolean mCellIsPushDown = false;
    protected boolean mVisibilityForBatchBackground = true;
    /**
     * Delayed event that darkens the press overlay or icon. It is kept so setUpInOtherAnimation
     * can cancel it when the finger lifts before it fires.
     */
    private Event mDownDelayEvent;
    /**
     * Buffers for the multi-select background UV pass in updateBackgroundUV. They are allocated
     * once and reused every frame.
     */
    protected float [] mMultiBackUV = new float [8];
    protected Vector3f mMultiBackPos = new Vector3f();
    protected Vector3f mMultiBackSize = new Vector3f();
    /**
     * Stored and returned for external callers. It starts at negative infinity, which no real
     * progress value equals.
     */
    private float mLastConvetProgress = Float.NEGATIVE_INFINITY;
    /**
     * Last color set through setColor while no theme change animates. New badges copy it so they
     * match a faded cell.
     */
    private Vector4f mCurrentColor = new Vector4f(1, 1, 1, 1);
    /**
     * Pairs press and release: setDown runs only when this is false and sets it, and setUp runs
     * only when it is true and clears it. That way a press effect fires once per press.
     */
    private boolean isPressBackgroundShowed = false;
    /**
     * Active name fade. The show and hide name methods throw if it is still set, so they must not
     * overlap.
     */
    protected SceneNodeTweenAnimation mAppNameAnim;

    /**
     * Index into LayerManager's cell layer sets. mLayerChanged is the extra offset last applied by
     * setLayerStatus(status, change).
     */
    protected int mLayerStatus = 0;
    private int mLayerChanged = 0;

    /**
     * Public durations in seconds and scales for cell animations elsewhere in the launcher.
     */
    public static final float CELL_UP_BACKGROUND_SCALE_ANIMATION_DURATION = 0.1F;
    public static final float CELL_UP_TRANSLATE_ANIMATION_DURATION = 0.3F;
    public static final float LONG_PRESS_CELL_UP_SCALE = 1.05F;
    public static final float CELL_RESET_BACKGROUND_ANIMATION_DURATION = 0.3F;
    private static final float ICON_TRANS_FOR_MODE = 15.0F;
    /**
     * isAway compares the straight-line drag distance against this value.
     */
    private static final float LONG_PRESS_APPNAME_HIDE_DISTANCE = 100.0F;
    /**
     * Timeline reused by setUp for the release effect, and force-finished by the next setDown if
     * still running.
     */
    private AnimationTimeLine mDownPressedAnimationTimeLine;
    private AnimationTimeLine mUpPressedAnimationTimeLine;

    private static int mTestClickCount = 0;
    private static long mTestClickTime = 0L;

    /**
     * Paint for the app name label. createAppNameRect falls back to TextView.sAppPaint when this
     * is null.
     */
    protected Paint mAppNamePaint;

    /**
     * True while an edit-mode dim tween runs in the Gaussian theme. updateBackgroundUV skips its
     * two-texture UV update during that time.
     */
    protected boolean mIsEditModeAnim = false;

    /**
     * Dock-style constructor. It starts without grid indices (-1), uses the shared "cellCamera",
     * builds all content at once, and installs dock listeners with no collision listener.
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

        // The override below stores the camera in mCellCamera, which draw() uses for render-target
        // passes.
        setCamera(World.getInstance().getCameraManager()
                .getCamera("cellCamera"));
        setLayoutProperty(lp);
        // The first of the numbered back images for the current theme. reSetBackground later
        // replaces it per slot for page cells.
        String dockCellInverseBg = ResourceValue.path("back", true) + "1.png";
        setBackgroundImageName(dockCellInverseBg);

        // The flag is cleared before create() so property setters configure the quads for the main
        // buffer. The following setRenderBgToRenderTarget(false) then attaches foreground, shadow
        // and background as children and removes the display quad.
        mRenderBackgroundToRenderTarget = false;
        mAppNamePaint = appNamePaint;
        create();
        setRenderBgToRenderTarget(false);

        // Hiding the background also recomputes the bounding rect. With icon_size_with_shadow 120
        // the hit area becomes -60..60 on both axes instead of the full cell.
        setShowBackground(false);

        float lp_icon_width = lp.icon_size_with_shadow;
        float lp_icon_height = lp.icon_size_with_shadow;

        setLocalBoundingVolume(-lp_icon_width / 2.f,
                -lp_icon_height / 2.f,
                lp_icon_width / 2.f,
                lp_icon_height / 2.f);
        setLayerStatus(0);
        updateGeometricState();
        // The status objects are created after create(), so listeners are installed only once the
        // cell content exists.
        dockCellStatus = new CellStatusForDock(this);
        pageCellStatus = new CellStatusForPage(this);
        setTouchListener(dockCellStatus.getTouchListener());
        setSingleTapListener(dockCellStatus.getSingleTapListener());
        setCollideListener(null);
        initListener();
    }

    /**
     * Page-cell constructor. It records the grid slot as both current and origin index, installs
     * page listeners including collisions, and does not call create(); callers must do that before
     * drawing or laying out.
     */
    public Cell(String tag, boolean useCellRenderTarget, int rowIndex,
            int colIndex, float z, ItemInfo cellContent, LayoutProperty lp) {
        super(tag);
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

    /**
     * Plain flag setter read back by isInAnimationProgress; nothing in this class reacts to it.
     */
    public void setIsInAnimationProgress(boolean status) {
        mIsInAnimationProgress = status;
    }

    public boolean isInAnimationProgress() {
        return mIsInAnimationProgress;
    }
    public void setLayoutProperty(LayoutProperty lp){
        mLayoutProp = lp ;
    }

    /**
     * True once page listeners are installed, false while the cell behaves as a dock cell.
     */
    public boolean isCellOnPage() {
        return usePageCellStatus;
    }

    /**
     * Must be set before the next redraw: draw() checks it inside the render-target pass to decide
     * where badges and the app name are drawn.
     */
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
     * Stores the mode and applies it at once to whichever icon quads exist. setForegroundProperty
     * and setForegroundOverlapProperty reapply the stored value on each later call.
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
     * Captures the current world translation as the reference point for isAway.
     */
    public void saveInitPos() {
        getWorldTranslate(mCurrentPos);
    }

    // true once the cell has moved far enough from the saved position
    public boolean isAway() {
        Vector3f currpos = new Vector3f();
        getWorldTranslate(currpos);
        final float delx = currpos.x - mCurrentPos.x;
        final float dely = currpos.y - mCurrentPos.y;
        final float dist = delx * delx + dely * dely;
        return FastMath.sqrt(dist) >= LONG_PRESS_APPNAME_HIDE_DISTANCE;
    }

    /**
     * Looks the manager up on first use and caches it.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManager
                    .getCurrentNotificationManager();
        }
        return mNotificationManager;
    }

    /**
     * Jumps an active long-press lift straight to its end state, which also runs its completion
     * listener that sets the drag point.
     */
    public void forceFinishCellLongPressAnimation() {
        if (null != mCellLongpressAnimationTimeLine) {
            mCellLongpressAnimationTimeLine.forceFinish();
        }
    }

    protected AnimationTimeLine mCellLongpressAnimationTimeLine;

    /**
     * Toast must be shown on the main thread, so the call is posted with runOnUiThread. The
     * launcher is fetched again inside the runnable.
     */
    public void showToastForCannotRemoveSystemApp()
    {
        Launcher.getInstance().runOnUiThread(new Runnable(){

            @Override
            public void run() {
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
     * Forwards to the dock status object even when the cell is on a page.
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

    public SaveData getSaveData() {
        return mSaveData;
    }

    public void setCellAlwaysFirstEnterCollide(boolean b){
        mCellAlwaysFirstEnterCollide = b;
    }

    public boolean isCellAlwaysFirstEnterCollide(){
        return mCellAlwaysFirstEnterCollide;
    }


    /**
     * Builds three copies of this cell on a rotating parent that turns like a cube face to show
     * the new theme, and returns the timeline without starting it. removeChangeThemeNode must run
     * afterwards to swap textures and dispose of the copies.
     */
    public AnimationTimeLine getCubeCellAnimation(float duration) {
        mThemesCell = new Cell[3];
        float fromRotate;
        Vector3f fromTran;
        float toRotate;
        Vector3f toTran;
        float nRotate;
        Vector3f scaleRotatePivotCurrent;
        float adjustAngle;
        float adjustNext;
        Vector3f scaleRotatePivotNext; // original pos
        boolean needAdjust = true;
        // Base draw layer for the old-theme copy: four times the grid size, shifted per slot.
        // Example for a 4x4 grid with a left swipe at row 1, column 2: 64 + 1 - (1*4 + (4-2)*3) =
        // 55.
        int startLayer = mLayoutProp.page_cell_col_num * mLayoutProp.page_cell_row_num * 4;
        boolean changeFromLeft = ChangeThemeHandler.RequireChangeFrom.FOUR_FINGER_LEFT
                    == ChangeThemeHandler.getInstance().getRequireChangeFrom();
        // A left swipe places the new face at +90 degrees and the next face at 180, then rotates
        // the parent to -90. The right-swipe branch mirrors every sign.
        if (changeFromLeft) {
            fromRotate = 90.0f;
            fromTran = new Vector3f(mLayoutProp.cell_width / 2, 0, -mLayoutProp.cell_width / 2);
            toRotate = 180.0f;
            toTran = new Vector3f(0, 0, -mLayoutProp.cell_width);
            nRotate = -90.0f;
            adjustAngle = -10.0f; // back to pos
            scaleRotatePivotCurrent = new Vector3f(mLayoutProp.cell_width / 2, 0, 0); // change to icon cocenter
            adjustNext = 1.0f;
            scaleRotatePivotNext = new Vector3f(-mLayoutProp.cell_width / 2, 0, 0); // original pos
            startLayer += 1 -
                    (getRowIndex() * mLayoutProp.page_cell_col_num + (mLayoutProp.page_cell_col_num - getColIndex()) * 3);
            // With col_num 4, columns 0 and 1 (below 4/2) skip the small counter-rotation of the
            // old copy on a left swipe.
            if (mColIndex < mLayoutProp.page_cell_col_num / 2) {
                needAdjust = false;
            }
        } else {
            nRotate = 90.0f; // next cell prapare
            fromRotate = -90.0f;
            fromTran = new Vector3f(-mLayoutProp.cell_width / 2, 0, -mLayoutProp.cell_width / 2);
            toRotate = -180.0f;
            toTran = new Vector3f(0, 0, -mLayoutProp.cell_width);
            adjustAngle = 10.0f; // back to pos
            scaleRotatePivotCurrent = new Vector3f(-mLayoutProp.cell_width / 2, 0, 0); // change to icon cocenter
            adjustNext = -1.0f;
            scaleRotatePivotNext = new Vector3f(mLayoutProp.cell_width / 2, 0, 0); // original pos
            startLayer += 1 - (getRowIndex() * mLayoutProp.page_cell_col_num + getColIndex() * 3);
            // The right-swipe test is strict: with col_num 4 only column 3 skips the
            // counter-rotation, while column 2 still gets it.
            if (mColIndex > mLayoutProp.page_cell_col_num / 2) {
                needAdjust = false;
            }
        }
        final int Themes = 3; // the number of themes. 0:old 1:new 2:next(old)
        // Whether the outgoing theme was Gaussian is read from the status bar's material type,
        // since the global flag may already describe the incoming theme.
        boolean isNewGaussianTheme = Constants.sIsGaussianTheme;
        boolean isOldGaussianTheme = MainView.getInstance()
                    .getStatusBar().getStatusBar().getMaterial()
                    instanceof TwoTextureDifferentTexCoordMaterial;
        float oldColor = Constants.sIconBlendColor;
        // create() of each copy reads the global Gaussian flag and icon blend color. The loop sets
        // the old theme's values for copy 0 and the new theme's values for copies 1 and 2, then
        // restores them after the loop.
        for (int i = 0; i < Themes; i++) {
            // When both themes are Gaussian, the second assignment wins, so copy 0 is built with
            // the flag true.
            if (i == 0) {
                if (isNewGaussianTheme) {
                    Constants.sIsGaussianTheme = false;
                }
                if (isOldGaussianTheme) {
                    Constants.sIsGaussianTheme = true;
                }
            } else {
                Constants.sIconBlendColor =
                        Constants.getIconBlendColor(Launcher.getInstance(),
                                                    ChangeThemeHandler.getInstance().
                                                    getThemeToChange());
                if (isNewGaussianTheme) {
                    Constants.sIsGaussianTheme = true;
                }
                if (isOldGaussianTheme) {
                    Constants.sIsGaussianTheme = false;
                }
            }
            // The page constructor with a private render target, so each copy caches its own face.
            // Copies share this cell's item, layout and grid slot.
            mThemesCell[i] = new Cell("themeCell" + i,
                    true, // use renderTarget
                    mRowIndex, mColIndex, mZ, mItemInfo, mLayoutProp);
            mThemesCell[i].mIsThemeAnimCell = true;
            mThemesCell[i].setDrawNewFlagAndTextToRenderTarget(true);
            mThemesCell[i].setCamera(mCellCamera);
            // Texture.sTextFlag is a global prefix read while the copy creates its text textures.
            // It is set to "target/--/" only for copy 1 and cleared for the others, so it must be
            // set before create() below.
            if (1 == i) {
                mThemesCell[i].setAppNamePaint(com.mitara.launcher.view.TextView.sAppPaintTemp);
                Texture.sTextFlag = "target/--/";
            } else {
                Texture.sTextFlag = "";
            }
            mThemesCell[i].create();
            mThemesCell[i].updateGeometricState();
            mThemesCell[i].setAllDisplayRectEnableDepthTest(true);
            mThemesCell[i].setAllDisplayRectPost(true);
            // Copy 0 is raised by startLayer, copy 1 by 10 and copy 2 by 8, which puts the new
            // face above the next face as the comment on the copy 1 branch says.
            if (i == 0) {
                mThemesCell[i].increaseCellContentLayer(startLayer);
                // installed items skip the foreground overlap setup below
                if (mItemInfo == null || mItemInfo.installed) {
                    // An installed item skips the download-state copy and the overlap setup at the
                    // loop end. A null item skips them too.
                    continue;
                }
                mThemesCell[i].setDownloadState(mThemesCell[i].mDownloadView.getDownloadState());
            } else if (1 == i) {// this should on top of 2
                mThemesCell[i].increaseCellContentLayer(10);
                mThemesCell[i].setVisibility(false); // will visibile later in animation
                if (mItemInfo == null || mItemInfo.installed) {
                    continue;
                }
                mThemesCell[i].setDownloadState(mThemesCell[i].mDownloadView.getDownloadState());
            } else if (2 == i) {
                mThemesCell[i].increaseCellContentLayer(8);
                mThemesCell[i].setVisibility(false);
                // The next-face copy never shows a download badge.
                if (mItemInfo != null && !mItemInfo.installed) {
                    mThemesCell[i].mDownloadView.setVisibility(false);
                }
            }

            // Each copy's overlap quad shows this cell's already composed calendar or weather
            // texture, and the copy's own active view is hidden so it does not draw twice.
            if (mThemesCell[i].mForegroundOverlapRect != null && mActiveIconView != null) {
                String tname = mActiveIconView.getComposeTextureName();
                mThemesCell[i].mForegroundOverlapRect.setImageName(tname);
                if (mThemesCell[i].mActiveIconView != null) {
                    mThemesCell[i].mActiveIconView.setVisibility(false);
                }
            }
        }
        // Restoring the blend color here keeps the global state unchanged for code that runs after
        // the copies exist.
        Constants.sIconBlendColor = oldColor;
        mThemesCell[0].setBackgroundImageName(mBackgroundImageName);
        // Copies 1 and 2 use the "target/--/" variant of the background, i.e. the texture prepared
        // for the incoming theme.
        mThemesCell[1].setBackgroundImageName("target/--/" + mBackgroundImageName);
        boolean needChange = ChangeThemeHandler.getInstance().getThemeToChange().useIconLightShadow;
        boolean isUsingAppInfoLightShadowString = needChange;
        boolean isLightTheme = (Constants.ICON_TYPE == Constants.IconType.Light);
        // The icon texture is swapped for the prefixed one only when the incoming theme's
        // light-shadow setting differs from the current icon type.
        if (isUsingAppInfoLightShadowString != isLightTheme) {
            mThemesCell[1].setForegroundImageName("target/--/" + mForegroundImageName);
        }

        // 0.017453292 is pi/180, converting degrees to radians. With cell_width 160 on a left
        // swipe, the new face sits at (80, 0, -80) turned 90 degrees about Y: the neighbouring
        // side of a cube whose centre is 80 units behind the cell.
        SceneNode rotateNodeT = new SceneNode("themeNode1");
        rotateNodeT.addChild(mThemesCell[1]);
        rotateNodeT.setRotation(0.017453292f * fromRotate, new Vector3f(0, 1, 0));
        rotateNodeT.setTranslate(fromTran.x, fromTran.y, fromTran.z);

        String name = "rotateParent_" + mRowIndex + "_" + mColIndex;
        mRotateParent = new SceneNode(name);
        // The next face sits on the opposite side of the cube: turned 180 degrees and pushed a
        // full cell width back.
        if (mThemesCell[2] != null) {
           mThemesCell[2].setBackgroundImageName("target/--/" + mBackgroundImageName);
           mThemesCell[2].setContentVisibility(false);
           mThemesCell[2].mBackgroundRect.setVisibility(true);
           mThemesCell[2].mDisplayRect.setVisibility(true);
           SceneNode rotateNodeN = new SceneNode("themeNode2");
           rotateNodeN.addChild(mThemesCell[2]);
           rotateNodeN.setRotation(0.017453292f * toRotate, new Vector3f(0, 1, 0));
           rotateNodeN.setTranslate(toTran.x, toTran.y, toTran.z);
           mRotateParent.addChild(rotateNodeN);
        }
        mRotateParent.addChild(rotateNodeT);
        mRotateParent.addChild(mThemesCell[0]);

        // Pivots the parent about the cube centre, half a cell width behind the front face, so the
        // faces rotate around their common centre.
        mRotateParent.setScaleRotatePivot(0, 0, -mLayoutProp.cell_width / 2); // rotae cocentr
        addChild(mRotateParent);

        // The parent disables depth test and renders post. Its bounding volume is frozen so
        // culling does not drop the rotated faces.
        mRotateParent.getRenderState().setIsEnableDepthTest(false);
        mRotateParent.getRenderState().setIsPostRender(true);
        mRotateParent.setIsUpdateBoundingVolume(false);
        updateGeometricState();
        AnimationTimeLine timeLine = new AnimationTimeLine();
        // Main rotation over the whole duration, from 0 to nRotate degrees converted to radians;
        // -90 degrees for a left swipe.
        SceneNodeTweenAnimation animR = new SceneNodeTweenAnimation(mRotateParent);
        animR.setDuration(1.0f * duration);
        animR.setEasingInOutType(30);
        animR.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
        animR.setFromTo(
                2, new Float(0.0f).floatValue(),
                new Float(0.017453292f * nRotate).floatValue());
        animR.setName(name + "_tween");
        timeLine.setAnimation(0.0f, animR);
        timeLine.setName(name);

        // adjust the original one
        if (needAdjust) {
            mThemesCell[0].setScaleRotatePivot(scaleRotatePivotCurrent.x,
                    scaleRotatePivotCurrent.y, scaleRotatePivotCurrent.z);
            mThemesCell[0].updateGeometricState();
            SceneNodeTweenAnimation animO = new SceneNodeTweenAnimation(mThemesCell[0]);
            animO.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
            animO.setDuration(0.3f);
            animO.setEasingInOutType(15);
            animO.setFromTo(
                    2, new Float(0.0f).floatValue(),
                    new Float(0.017453292f * adjustAngle).floatValue());
            timeLine.setAnimation(0.6f, animO);
        }

        // The next face starts at 90 percent of the duration and lasts 10 percent. With duration
        // 1.0 it runs from 0.9 to 1.0 s and turns 1 degree.
        mThemesCell[2].setScaleRotatePivot(scaleRotatePivotNext.x,
                scaleRotatePivotNext.y, scaleRotatePivotNext.z);
        mThemesCell[2].updateGeometricState();
        SceneNodeTweenAnimation animNext = new SceneNodeTweenAnimation(mThemesCell[2]);
        animNext.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
        animNext.setDuration(0.1f * duration * 1.0f);
        animNext.setEasingInOutType(15);
        animNext.setFromTo(
                2, new Float(0.0f).floatValue(),
                new Float(0.017453292f * adjustNext).floatValue());
        timeLine.setAnimation(0.9f * duration * 1.0f, animNext);

        // Leaves the global Gaussian flag at the incoming theme's value.
        if (isNewGaussianTheme) {
            Constants.sIsGaussianTheme = true;
        } else {
            Constants.sIsGaussianTheme = false;
        }
        // Gaussian themes need blending on the display quads of the copies that show that theme.
        if (Constants.sIsGaussianTheme) {
            mThemesCell[1].mDisplayRect.setIsEnableBlend(true);
            mThemesCell[1].mDisplayRect.getRenderState().setBlendMode(2);
            mThemesCell[2].mDisplayRect.setIsEnableBlend(true);
            mThemesCell[2].mDisplayRect.getRenderState().setBlendMode(2);
        }
        if (isOldGaussianTheme) {
            mThemesCell[0].mDisplayRect.setIsEnableBlend(true);
            mThemesCell[0].mDisplayRect.getRenderState().setBlendMode(2);
        }
        World.getInstance().updateGLView();
        // The live cell's parts hide when the rotation starts and the new and next copies appear.
        // On completion the old and next copies hide, leaving the new face visible.
        animR.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                setContentVisibility(false); // anim is begin so hide for animation icon
                mThemesCell[1].setVisibility(true); // show the new theme cell
                mThemesCell[2].setVisibility(true); // show the next cell
            }

            @Override
            public void onComplete() {
                mThemesCell[0].setVisibility(false); // hide the old cell
                mThemesCell[2].setVisibility(false);
            }
        });
        return timeLine;
    }

    /**
     * Only valid while mThemesCell is populated, i.e. between getCubeCellAnimation and
     * removeChangeThemeNode.
     */
    public void disableCubeOriginCellBlend() {
        mThemesCell[0].mDisplayRect.setIsEnableBlend(false);
    }

    /**
     * Builds a skewed shadow quad under the cell and a timeline that slides, squashes and skews it
     * across the cell during a theme change. The node stays until removeChangeThemeNode removes
     * it.
     */
    public AnimationTimeLine getSkewNodeAnimation() {
        float edgeLeft = -66;
        float edgeRight = 66;
        float edgeTop = 14;
        float edgeBottom = -68;

        Mesh mesh = new Mesh("skewMesh");
        float[] skewVertices = {
                edgeLeft, edgeTop, 0.0f, // edge top
                edgeLeft, edgeBottom, 0.0f, // edge bottom
                edgeRight, edgeBottom, 0.0f,
                edgeRight, edgeTop, 0.0f
            };

        short[] skewIndex = {
                0, 1, 2,
                0, 2, 3
            };
        float[] texcooridByte = {
                0f, 1f,
                0f, 0f,
                1f, 0f,
                1f, 1f
            };
        // The texture coordinates map the image upright: v is 1 at the top edge (y 14) and 0 at
        // the bottom edge (y -68).
        mesh.create(skewVertices, texcooridByte, skewIndex, null, true);

        mSkewNode = new SceneNode("skewMeshNode");

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mSkewNode.setMesh(mesh);
        mSkewNode.setMaterial(m);
        mSkewNode.setImageName(ResourceValue.path("skew_shadow.png"));

        mSkewNode.getRenderState().setIsEnableBlend(true);
        mSkewNode.getRenderState().setIsEnableDepthTest(false);
        // Polygon offset (-1, -2) is used on nearly every quad in this class so overlays win depth
        // ties against the surface below them.
        mSkewNode.getRenderState().setIsPolygonOffset(true);
        mSkewNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mSkewNode.getRenderState().setIsPostRender(true);

        // from top to bottom, from left to right
        int layerCount = mLayoutProp.page_cell_col_num * mLayoutProp.page_cell_row_num * 2;
        // Example on a 4x4 grid: layerCount 32, and row 1, column 2 gets 32 - (4 + 2) = 26, so
        // earlier slots draw on higher layers.
        int layer = layerCount - (getRowIndex() * mLayoutProp.page_cell_col_num + getColIndex());
        mSkewNode.setLayer(layer);
        mSkewNode.setRenderQueue(1);
        addChild(mSkewNode);

        float timeBase = 1f;
        float[] du = new float[3];
        du[0] = 0.10f * timeBase;
        du[1] = 0.08f * timeBase;
        du[2] = 0.06f * timeBase;

        // The shadow sits just below the cell and rises 3 units per row above the bottom. Example:
        // cell_height 200, 4 rows, row 1 gives -100 + 9 = -91.
        float t = -mLayoutProp.cell_height / 2 + (mLayoutProp.page_cell_row_num - getRowIndex()) * 3;
        Vector3f[] trans = new Vector3f[4];
        trans[0] = new Vector3f(-60, t, 0);
        trans[1] = new Vector3f(0, t, 0);
        trans[2] = new Vector3f(37, t, 0);
        trans[3] = new Vector3f(40, t, 0);

        Vector3f[] scale = new Vector3f[4];
        scale[0] = new Vector3f(1, 0.5f, 1);
        scale[1] = new Vector3f(1, 1.0f, 1);
        scale[2] = new Vector3f(1, 0.78f, 1);
        scale[3] = new Vector3f(1, 0.48f, 1);

        Vector2f[] skew = new Vector2f[4];
        skew[0] = new Vector2f(57, 0);
        skew[1] = new Vector2f(0, 0);
        skew[2] = new Vector2f(-36, 0);
        skew[3] = new Vector2f(-64, 0);

        int start = 0;
        mSkewNode.setTranslate(trans[start].x, trans[start].y, trans[start].z);
        mSkewNode.setScale(scale[start].x, scale[start].y, scale[start].z);
        mSkewNode.setSkewX(skew[start].x);
        mSkewNode.updateGeometricState();
        mSkewNode.setVisibility(true);

        AnimationTimeLine timeLine = new AnimationTimeLine();
        // The alpha fade-in takes the first 0.02 s, and the movement chain starts after it.
        float begin = 0.02f;
        float origAlpha = 0.6f;
        float shadowAlpha = 0;
        SceneNodeTweenAnimation animAlpha1 = new SceneNodeTweenAnimation(mSkewNode);
        animAlpha1.setDuration(begin);
        animAlpha1.setFromTo(
                3, 1f, 1, 1, shadowAlpha,
                1, 1, 1, origAlpha);
        timeLine.setAnimation(0, animAlpha1);

        // The loop runs for i = 0 and 1, so the tweens move keyframe 0 to 1 and then 1 to 2. Each
        // step starts where the previous one ended because begin advances by its duration.
        for (int i = start; i < (du.length - 1); ++i) {
            int from = i;
            int to = i + 1;
            SceneNodeTweenAnimation trans1 = new SceneNodeTweenAnimation(mSkewNode);
            trans1.setDuration(du[i]);
            trans1.setEasingInOutType(19);
            trans1.setFromTo(
                    0,
                    trans[from].x, trans[from].y, trans[from].z,
                    trans[to].x, trans[to].y, trans[to].z);

            SceneNodeTweenAnimation scale1 = new SceneNodeTweenAnimation(mSkewNode);
            scale1.setPreserveNodeScale(false);
            scale1.setDuration(du[i]);
            scale1.setEasingInOutType(19);
            scale1.setFromTo(
                    1,
                    scale[from].x, scale[from].y, scale[from].z,
                    scale[to].x, scale[to].y, scale[to].z);

            SceneNodeTweenAnimation skew1 = new SceneNodeTweenAnimation(mSkewNode);
            skew1.setDuration(du[i]);
            skew1.setEasingInOutType(19);
            skew1.setFromTo(
                    8,
                    skew[from].x, skew[from].y, skew[to].x, skew[to].y);

            timeLine.setAnimation(begin, trans1);
            timeLine.setAnimation(begin, scale1);
            timeLine.setAnimation(begin, skew1);
            begin += du[i];
        }

        // With the durations above, the fade-out starts at 0.02 + 0.10 + 0.08 = 0.20 s and the
        // timeline ends at 0.21 s.
        float end = 0.01f;
        SceneNodeTweenAnimation animAlpha2 = new SceneNodeTweenAnimation(mSkewNode);
        animAlpha2.setDuration(end);
        animAlpha2.setFromTo(
                3, 1f, 1, 1, origAlpha,
                1, 1, 1, shadowAlpha);
        timeLine.setAnimation(begin, animAlpha2);


        timeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                if (mSkewNode != null) {
                    mSkewNode.setVisibility(true);
                }
            }
        });
        return timeLine;
    }

    /**
     * Makes the incoming theme's textures permanent under their normal names, then disposes of the
     * cube parts. It runs after the theme animation and from applyTheme.
     */
    public void removeChangeThemeNode() {
        setContentVisibility(true);
        TextureManager tm = World.getInstance().getTextureManager();
        if (mItemInfo != null) {
            String appName = mItemInfo.title;
            // The prefix flag is set around this call the same way it was set while theme copy 1
            // created its text textures.
            Texture.sTextFlag = "target/--/";
            tm.deleteTexture(Texture.createTextTextureName(appName));
            Texture.sTextFlag = "";

            String normalTex = mItemInfo.id + "_fore";
            String tarTex = "target/--/" + normalTex;
            // If a prefixed icon exists, the old texture under the normal name is deleted, the
            // prefixed entry is removed without deleting the texture, and the same texture is
            // registered under the normal name.
            Texture iconTexture = tm.getTexture(tarTex);
            if (iconTexture != null) {
                tm.deleteTexture(normalTex);
                tm.removeTexture(tarTex);
                tm.setTexture(normalTex, iconTexture);
            }
        }

        // The background gets the same swap without the existence check. Re-setting the name makes
        // the quads pick up the new texture.
        tm.deleteTexture(mBackgroundImageName);
        Texture texturenew = tm.getTexture("target/--/" + mBackgroundImageName);
        tm.setTexture(mBackgroundImageName, texturenew);
        tm.removeTexture("target/--/" + mBackgroundImageName);
        setBackgroundImageName(mBackgroundImageName);

        World.getInstance().updateGLView();

        if (mSkewNode != null) {
            mSkewNode.removeFromParent();
            mSkewNode.clear(true);
            mSkewNode = null;
        }

        // Each copy drops its private render target and that target's texture as well as its
        // nodes. Otherwise every theme change would leave three cell-sized targets behind.
        if (mThemesCell != null) {
            for (int i = 0; i < 3; i++) {
                if (mThemesCell[i] != null) {
                    if (mThemesCell[i].getParent() != null) {
                        mThemesCell[i].removeFromParent();
                    }
                    mThemesCell[i].clear(true);
                    mThemesCell[i].getRenderTarget().delete(true);
                    tm.deleteTexture(mThemesCell[i].mRenderTargetTextureName);
                    mThemesCell[i].removeAllChildren();
                    mThemesCell[i] = null;
                }
            }
        }
        if (mRotateParent != null) {
            mRotateParent.removeFromParent();
            mRotateParent.clear(true);
            mRotateParent.removeAllChildren();
            mRotateParent = null;
        }

        mThemesCell = null;
    }

    /**
     * Returns null when no animation is wanted. Callers must handle a null timeline.
     */
    public AnimationTimeLine getCellChangeThemeAnimation(boolean withAnim, float duration) {
        AnimationTimeLine anim = null;

        if (withAnim) {
            anim = getCubeCellAnimation(duration);
        }

        return anim;
    }

    /**
     * Installs the click and long-click handlers, both reading launcher state through singletons
     * at event time.
     */
    private void initListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(SceneNode v) {
                // While launcher status bit 524288 is set, clicks are ignored with an error log.
                boolean preview = StatusManager.getInstance().getLauncherStatus(524288);
                if (preview) {
                    log.error("onClick return by preview true");
                    return;
                }
                // Routes the tap to whichever status object currently owns the cell.
                if (isCellOnPage()) {
                    pageCellStatus.getSingleTapListener().onClick(null);
                } else {
                    dockCellStatus.getSingleTapListener().onClick(null);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(SceneNode view) {
                boolean res = false;
                // An empty slot is not long-pressable outside edit mode, and returning false
                // leaves the event unconsumed.
                if (isEmptyCell() && !MainView.getInstance().isEditMode()) {
                    return false;
                }
                // Returning true consumes the long press without starting a drag while status 2 is
                // set or a page animation plays.
                if (StatusManager.getInstance().getLauncherStatus(2) ||
                        MainView.getInstance().getPageView().getAnimationController().hasAnimationPlaying()) {
                    return true;
                }
                // The same consume-and-ignore applies while status 512 or 65536 is set.
                if (StatusManager.getInstance().getLauncherStatus(512) ||
                    StatusManager.getInstance().getLauncherStatus(65536)) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("########## longclickcancel,because ON_ALL_CELL_RESET_BACKGROUND_ANIMATION");
                    }
                    return true;
                }
                // Outside edit mode the long press starts a single-icon drag. On success,
                // disableUnpressedAnimation makes the next release skip setUp's restore tween.
                if (!MainView.getInstance().isEditMode()) {
                    // Drag cell
                    res = DragLayer.getInstance().startDragIcon(Cell.this);
                    if (res) {
                        disableUnpressedAnimation();
                    }
                } else {
                    // Start drag a multi-select icon
                    if (MainView.getInstance().getPageView().mMultiSelectNode.getCurrentSelectedCellCount() != 0) {
                        if (getCellHasAnimationStatus(CELL_IN_MULTI_SELECT) || isEmptyCell()) {
                            // We make long click of cell that is inMultiSelect be drag mutiIcon
                            res = DragLayer.getInstance().startDragMutiIcon(Cell.this);
                        }
                    }
                }
                return res;
            }
        });
    }	

    public CellAnimation getCellAnimation() {
        return cellAnimation;
    }

    public CellStatusForDock getCellDockStatus() {
        return dockCellStatus;
    }

    public CellStatusForPage getCellPageStatus() {
        return pageCellStatus;
    }

    /**
     * Uses the current page mode's icon size, not this cell's layout. With icon_size_with_shadow
     * 120 the rect spans -60..60.
     */
    public BoundingRect getPageCellForegroundBoundingRect(){
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        float width = prop.icon_size_with_shadow;
        float height = prop.icon_size_with_shadow;
        return new BoundingRect(new Vector2f(-width / 2, -height / 2),
                new Vector2f(width / 2, height / 2));
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    /**
     * Returns -1 for a cell without an item; otherwise the index stored on the item.
     */
    public int getCellIndex() {
        int index = -1;
        if (mItemInfo != null) {
            index = mItemInfo.cellIndex;
        }
        return index;
    }

    /**
     * Does nothing for a cell without an item.
     */
    public void setCellIndex(int index) {
        if (mItemInfo != null) {
            mItemInfo.cellIndex = index;
        }
    }

    /**
     * Sends a lifted or dock cell back to a page slot. It switches the cell to page behaviour,
     * scrolls to the target screen if needed, refreshes page backgrounds and appends the move. The
     * returned timeline must be started by the caller.
     */
    public AnimationTimeLine cellUpReturnToPage(final Page targetPage, float time) {
        if (Constants.sIsGaussianTheme) {
            // draw with post effect first .
            if (mBackgroundGaussianRect == null && mBackgroundAlphaRect == null) {
                setDrawWithPostEffect(true);
            }
        }
        AnimationTimeLine timeLine = new AnimationTimeLine();
        // Listeners are switched and the cell leaves the dock before any animation, so touches
        // during the move go to the page status object.
        usePageCellStatus = true;
        setCollidedUpStatus(false);
        setTouchListener(pageCellStatus.getTouchListener());
        setSingleTapListener(pageCellStatus.getSingleTapListener());
        setCollideListener(pageCellStatus.getCollisionListener());
        MainView.getInstance().getDockView().removeDockCell(this);
        clearCellAnimationStatus();

        int screenCount = MainView.getInstance().getPageView().getScreenCount();
        int currentScreenIndex = MainView.getInstance().getPageView().getScreenIndex();
        int targetScreenIndex = MainView.getInstance().getPageView().getScreenIndex(targetPage);
        // If the cell returns to the visible screen and no scroll is running, empty screens are
        // cleaned at once. Otherwise the view scrolls there in 0.3 s and cleans on completion.
        if (currentScreenIndex == targetScreenIndex && !MainView.getInstance().getPageView().scrollAnimationIsRunning()) {
            MainView.getInstance().getPageView().cleanEmptyScreenNoAnimation();
        } else {
            MainView.getInstance().getPageView().sinkPageAndShowDotView(screenCount, currentScreenIndex);
            if (LOG.ENABLE_DEBUG){
                log.info("### targetScreenIndex = " + targetScreenIndex);
            }
            float screenScrollDuration= 0.3f;
            // Scrolling Duration set to  0.3s.
            AnimationTimeLine screenScroll = MainView.getInstance().getPageView().scrollTo(targetScreenIndex,screenScrollDuration, false, new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    MainView.getInstance().getPageView().cleanEmptyScreenNoAnimation();
                }
            });
            timeLine.setAnimation(0.0f, screenScroll);
        }
        // The cell is pulled out of batch drawing while it travels so the page batch does not draw
        // it at its old slot.
        setVisibilityForBatchDrawShadow(false);
        setVisibilityForBatchDrawTarget(false);
        changeAncestor(MainView.getInstance().getPageView());

        // Backgrounds are refreshed unless the launcher is in multi-page mode without a pending
        // reset. In the plain theme the target page's reset animation is appended and other shown
        // pages update without animation.
        if (Constants.sPageMode != Constants.MULTI_PAGE_MODE || ThemeManager.mNeedResetBackgroundInMultiPageMode) {
            if (!Constants.sIsGaussianTheme) {
                float delay = 0;
                AnimationTimeLine targetPageResetBackgroundTimeLine = targetPage.reSetBackgroundImage();
                if (targetPageResetBackgroundTimeLine != null) {
                    timeLine.setAnimation(delay, targetPageResetBackgroundTimeLine);
                }

                // reset backgroundImage not animation
                if (PageView.sIsInstanceFromPageView(getParent())) {
                    // The cell's own background resets without animation only while its parent is
                    // the page view.
                    reSetBackgroundNoAnimation();
                }
                ArrayList<Page> shownPageList = MainView.getInstance().getPageView().getPageList();
                for (int i=0; i< shownPageList.size(); i++) {
                    Page p = shownPageList.get(i);
                    if (p != getParent()) {
                        p.reSetBackgroundImageNoAnimation();
                    }
                }
            } else {
                MainView.getInstance().getPageView().resetAllPageBackgroundNoAnimation();
                // reset backgroundImage not animation
                if (PageView.sIsInstanceFromPageView(getParent())) {
                    reSetBackgroundNoAnimation();
                }
            }
        }

        // The lift-down animation raises the layer status to 5 at its start. At its end it drops
        // the post effect in the Gaussian theme and re-centres the icon parts.
        timeLine.setAnimation(0, cellUpOnPageView(targetPage, time, false, new Animation.AnimationListener(){
            @Override
            public void onBegin() {
                super.onBegin();
                Cell.this.setLayerStatus(5);
            }
            @Override
            public void onComplete() {
                if (Constants.sIsGaussianTheme) {
                    Cell.this.setDrawWithPostEffect(false);
                }
                Cell.this.layoutIcon();
            }
        }));

        return timeLine;
    }

    /**
     * Switches to page behaviour without animation and marks the cell visible to batch drawing
     * again.
     */
    public void reSetPageCellListener() {
        usePageCellStatus = true;
        setCollidedUpStatus(false);
        setTouchListener(pageCellStatus.getTouchListener());
        setSingleTapListener(pageCellStatus.getSingleTapListener());
        setCollideListener(pageCellStatus.getCollisionListener());
        MainView.getInstance().getDockView().removeDockCell(this);
        clearCellAnimationStatus();

        resetPageCell();
    }

    public float getLastConvertProgress() {
        return mLastConvetProgress ;
    }

    public void setLastConvertProgress(float convetProgress) {
        mLastConvetProgress = convetProgress;
    }	

    /**
     * convert cell status between page and dock view
     */
    public void convertToPageCell(boolean toPage) {
        MainView mainView = MainView.getInstance();
        DockView dockView = mainView.getDockView();
        PageView pageView = mainView.getPageView();
        if(toPage) {
            if(LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "convertCellStatus, add to page view");
            }
            if (cellBackgroundAnimation != null) {
                cellBackgroundAnimation.forceFinish();
                cellBackgroundAnimation = null;
            }

            // A still-running dock move is killed so it cannot drag the cell back after the
            // reparent.
            AnimationTimeLine cellMoveTimeLine = getCellDockStatus().getCellMoveTimeLine();
            if (cellMoveTimeLine != null){
                cellMoveTimeLine.kill();
            }

            pageView.getAnimationController().clearAllAnimationEventInQueue();
            // keep scale for drag
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                Vector3f cellScale = getScale().clone();
                Vector3f parentScale = getParent().getScale().clone();
                Vector3f result = cellScale.mult(parentScale);
                setScale(result.x, result.y, result.z);

                updateGeometricState();
            } else {
                // In multi-page mode the scale becomes the cell-size ratio between modes. Example:
                // multi cell_width 80 over single 160 gives 0.5.
                LayoutProperty MultiPageLP= Constants.mode(Constants.MULTI_PAGE_MODE);
                LayoutProperty SinglePageLP =  Constants.mode(Constants.SINGLE_PAGE_MODE);

                float scalex = MultiPageLP.cell_width / SinglePageLP.cell_width;
                float scaley = MultiPageLP.cell_height / SinglePageLP.cell_height;
                setScale(scalex, scaley, 1.0f);
            }
            changeAncestor(MainView.getInstance().getPageView());
            setInteractionState(1);
            pageView.updateGeometricState();
            pageView.setSelectedCell(this);
            dockView.setSelectedCell(null);
            setTouchListener(pageCellStatus.getTouchListener());
            setSingleTapListener(pageCellStatus.getSingleTapListener());
            setCollideListener(pageCellStatus.getCollisionListener());
            boolean existInDock = dockView.isExistOnDock(this);
            dockView.removeDockCell(this);
            usePageCellStatus =true;
            // A fresh timeline collects the dock relayout (only if the cell was on the dock) and
            // the collide-down of any raised dock cell, then starts at once.
            cellBackgroundAnimation = new AnimationTimeLine();
            // batch draw should turn off before layout
            setVisibilityForBatchDrawShadow(false);
            setVisibilityForBatchDrawTarget(false);
            dockView.resetPreCollideUpIndex();
            dockView.resetPreCollideMoveIndex();
            if (existInDock) {
                dockView.updateDockCellIndex();
                List<Object> params = new ArrayList<Object>();
                params.add(cellBackgroundAnimation);
                params.add(null);
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA, 0.1f, params);
            }
            Cell collideUpCell = dockView.getCollidedUpCell();
            if (collideUpCell != null) {
                collideUpCell.getCellDockStatus().getCellCollideDownAnim(cellBackgroundAnimation, collideUpCell);
            }
            cellBackgroundAnimation.start();
            pageView.getAnimationController().cellInToPage(this);
        } else {
            if(LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "convertCellStatus, add to dock view");
            }
            if (cellBackgroundAnimation != null){
                cellBackgroundAnimation.forceFinish();
                cellBackgroundAnimation = null;
            }
            // Page covers are hidden before the cell changes parent.
            coverHide(); // hide prevent cell ui lost position when drag to dock.
            pageView.getAnimationController().cellInToDock(this);
            changeAncestor(dockView);
            dockView.updateGeometricState();
            setTouchListener(dockCellStatus.getTouchListener());
            setSingleTapListener(dockCellStatus.getSingleTapListener());
            setCollideListener(null);
            pageView.setSelectedCell(null);
            dockView.setSelectedCell(this);
            usePageCellStatus = false;
            updateGeometricState();
        }
    }

    /**
     * Returns a zero vector when the background quad has not been created.
     */
    public Vector2f getBackgroundSize() {
        return mBackgroundRect == null ? new Vector2f() :
                new Vector2f(mBackgroundRect.getWidth(), mBackgroundRect.getHeight());
    }

    /**
     * Shows or hides all content parts together. The download view re-applies its current state
     * instead of taking the visibility argument.
     */
    private void setContentVisibility(boolean visible) {
        if (mDisplayRect != null) {
            mDisplayRect.setVisibility(visible);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.setVisibility(visible);
        }
        if (mForegroundRect != null) {
            mForegroundRect.setVisibility(visible);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.setVisibility(visible);
        }
        if (mDownloadView != null) {
            mDownloadView.setDownloadState(mDownloadView.getDownloadState());
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().setVisibility(visible);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setVisibility(visible);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.setVisibility(visible);
        }
    }

    /**
     * Adds the same offset to each content part's current layer, so calling it twice adds twice.
     * Theme copies use it to stack faces.
     */
    public void increaseCellContentLayer(int increase){
        if (mDisplayRect != null) {
            mDisplayRect.setLayer(mDisplayRect.getLayer() + increase);
        }
        if (mForegroundRect != null) {
            mForegroundRect.setLayer(mForegroundRect.getLayer() + increase);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.setLayer(mForegroundOverlapRect.getLayer() + increase);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().setLayer(mAppNameRect.getTextView().getLayer() + increase);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setLayer(mFlagMessageRect.getLayer() + increase);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.setLayer(mFlagNewRect.getLayer() + increase);
        }
        if (mDownloadView != null) {
            mDownloadView.setLayer(mDownloadView.getLayer() + increase);
        }
    }

    public void setDrawBatch(boolean b) {
        mIsDrawBatch = b;
    }

    public ActiveIconView getActiveIconView() {
        return mActiveIconView;
    }

    /**
     * Besides reparenting, this keeps the slot bookkeeping of pages that share a render target.
     * The old page gets the cell's origin slot back, and the new page hands out a free one that
     * becomes the new origin index.
     */
    @Override
    public boolean changeAncestor(SceneNode ancestor) {
        boolean result;
        if (ancestor == getParent()) {
            result = false;
        } else {
            SceneNode p = getParent();
            if (p instanceof Page) {
                mPreParent = (Page) getParent();
                if (p instanceof PageWithRenderTarget) {
                    int oriRow = getOriginRowIndex();
                    int oriCol = getOriginColIndex();
                    Vector2f newIndex = new Vector2f();
                    // The slot is packed as x = row, y = column, the same packing read back below.
                    newIndex.set(oriRow, oriCol);
                    ((PageWithRenderTarget)p).addNewFreeIndex(newIndex);
                }
            }
            // Any slot freed above is returned before the base reparent, and any new slot is taken
            // after it.
            result = super.changeAncestor(ancestor);
            if (ancestor instanceof PageWithRenderTarget) {
                PageWithRenderTarget targetPage = (PageWithRenderTarget) ancestor;
                // next we need to consider the position.
                // first judge whether we need to use current free index
                // reset the current position
                boolean drawBatch = targetPage.isDrawWithBatch();
                setDrawBatch(drawBatch);
                Vector2f freeIndex = targetPage.useCurrentFreeIndex();
                setOriginRowIndex((int)freeIndex.x);
                setOriginColIndex((int)freeIndex.y);

                // The cell must repaint because its viewport in the new shared target differs.
                setNeedDisplay();
                changeRenderTarget(targetPage.getPageRenderTargetForPageWithRT());
            }
            if (ancestor instanceof Page) {
                // The item's page index follows the new parent only when the reparent happened and
                // the cell holds a real item.
                if (result) {
                    if(!isEmptyCell()) {
                        int pageIndex = ((Page) getParent()).pageIndex;
                        if(LOG.ENABLE_DEBUG) {
                            log.info("changeAncestor set cell page index to [" + pageIndex + "]");
                        }
                        mItemInfo.pageIndex = pageIndex ;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public SceneNode getPreParent() {
        return mPreParent;
    }

    public void setPreParent(Page page) {
        mPreParent = page;
    }

    public boolean isItemInfoNull() {
        return mItemInfo == null;
    }

    /**
     * ORs bits in; callers may pass several at once.
     */
    public void setCellAnimationStatus(int status) {
        mCellStatus |= status;
    }

    public void clearCellAnimationStatus() {
        mCellStatus = CELL_NO_STATUS;
    }

    public void cleanCellAnimationStatus(int cleanStatus) {
        mCellStatus &= ~cleanStatus;
    }

    /**
     * Requires every bit in the mask. Example: status 0x9 (PRESSED | IN_MULTI_SELECT) passes mask
     * 0x9 but fails mask 0x11.
     */
    public boolean getCellHasAnimationStatus(int mask) {
        return (mCellStatus & mask) == mask;
    }

    /**
     * The hit area depends on whether the background shows, so the bounding rect is recomputed on
     * each call.
     */
    public void setShowBackground(boolean b) {
        if (b) {
            mRenderFlags |= 0x1;
        } else {
            mRenderFlags &= ~0x1;
        }
        createBoundingRect();
    }

    public void setShowForeground(boolean b) {
        if (b) {
            mRenderFlags |= 0x2;
        } else {
            mRenderFlags &= ~0x2;
        }
    }

    public void setShowForegroundShadow(boolean b) {
        if (b) {
            mRenderFlags |= 0x4;
        } else {
            mRenderFlags &= ~0x4;
        }
    }

    public void setShowInnerShadow(boolean b) {
        if (b) {
            mRenderFlags |= 0x8;
        } else {
            mRenderFlags &= ~0x8;
        }
    }

    public void setShowOuterShadow(boolean b) {
        if (b) {
            mRenderFlags |= 0x10;
        } else {
            mRenderFlags &= ~0x10;
        }
    }

    public void setShowAppName(boolean b) {
        if (b) {
            mRenderFlags |= 0x20;
        } else {
            mRenderFlags &= ~0x20;
        }
    }

    public void setShowMessageFlag(boolean b) {
        if (b) {
            mRenderFlags |= 0x800;
        } else {
            mRenderFlags &= ~0x800;
        }
    }

    public void setShowLongPressAppName(boolean b) {
        if (b) {
            mRenderFlags |= 0x40;
        } else {
            mRenderFlags &= ~0x40;
        }
    }

    public void setShowMultiSelectCover(boolean b) {
        if (b) {
            mRenderFlags |= 0x80;
        } else {
            mRenderFlags &= ~0x80;
        }
    }

    /**
     * The edit-mode cover is painted into the render target, so the cell is marked for a redraw.
     */
    public void setShowCellIntoPageEditModeCover(boolean b) {
        if (b) {
            mRenderFlags |= 0x100;
        } else {
            mRenderFlags &= ~0x100;
        }
        setNeedDisplay();
    }

    public void setShowCellIntoPageEditModeAnimationCover(boolean b) {
        if (b) {
            mRenderFlags |= 0x200;
        } else {
            mRenderFlags &= ~0x200;
        }
    }

    public void setShowMultiSelectCoverForActiveIcon(boolean b) {
        if (b) {
            mRenderFlags |= 0x400;
        } else {
            mRenderFlags &= ~0x400;
        }
    }

    // When true, we render icon to background render target, other wise to main buffer(like normal sceneNodes).

    public void setRenderBgToRenderTarget(boolean b) {
        // The two batch flags follow the render-target flag here, and the bounding rect is
        // recomputed before the quads are re-parented for the chosen mode.
        mRenderBackgroundToRenderTarget = b;
        setVisibilityForBatchDrawTarget(b);
        createBoundingRect();
        setVisibilityForBatchDrawShadow(b);
        if (b) {
            prepareRenderToRenderTargetData();
        } else {
            prepareRenderToMainBufferData();
        }
    }

    public boolean isRenderBackgroundToRenderTarget() {
        return mRenderBackgroundToRenderTarget;
    }

    // for use , we assume that just turn on an off at the same time.
    // turn on ( True, True )
    // turn off ( False, False)
    public void setRenderBgToRenderTargetAndBatchDraw(boolean useRenderTarget, boolean useBatchDraw) {
        // Unlike the single-argument form, the shadow batch flag follows useBatchDraw instead of
        // useRenderTarget.
        mRenderBackgroundToRenderTarget = useRenderTarget;
        setVisibilityForBatchDrawTarget(useRenderTarget);
        setVisibilityForBatchDrawShadow(useBatchDraw);
        createBoundingRect();
        if (useRenderTarget) {
            prepareRenderToRenderTargetData();
        } else {
            prepareRenderToMainBufferData();
        }
    }

    /**
     * Switches to render-target mode. Foreground, overlap, download and background quads leave the
     * node tree, because draw() paints them into the target by hand, and the display quad becomes
     * the visible child.
     */
    public void prepareRenderToRenderTargetData() {
        if (mForegroundRect != null) {
            mForegroundRect.removeFromParent();
            mForegroundRect.updateGeometricState();
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.removeFromParent();
            mForegroundOverlapRect.updateGeometricState();
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().removeFromParent();
            mDownloadView.getStaticRect().updateGeometricState();
        }
        // Positions are reset here while the icon quads are detached, so the next render-target
        // paint uses the standard layout.
        layoutIcon();

        if (mForegroundShadowRect != null) {
            mForegroundShadowRect.removeFromParent();
            // This should reset ,if we use ShadowRect for animation.
            mForegroundShadowRect.setTranslate(0.0f, 0.0f, 0.0f);
            mForegroundShadowRect.updateGeometricState();
        }

        if (mBackgroundRect != null) {
            // Translations are zeroed because an animation may have moved these quads, and in the
            // target they must sit at the slot centre.
            mBackgroundRect.removeFromParent();
            // This should reset ,if we use backgroundRect for animation.
            mBackgroundRect.setTranslate(0.0f, 0.0f, 0.0f);
            mBackgroundRect.updateGeometricState();
        }

        if (mDisplayRect != null) {
            addChild(mDisplayRect);
            mDisplayRect.updateGeometricState();
        }

        updateGeometricState();

    }

    private void testPageScrollAnim() {
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    public int getPreViewRowIndex() {
        return mPreViewRowIndex;
    }

    public int getColIndex() {
        return mColIndex;
    }

    public int getOriginRowIndex() {
        return mOriginRowIndex;
    }

    public int getOriginColIndex() {
        return mOriginColIndex;
    }

    /**
     * Moves the cell to a new slot while keeping the previous indices in the preview fields, and
     * keeps the item's cell index, and page index when the parent is a Page, in step. Empty cells
     * update only the indices.
     */
    public void setRowCol(int rowIndex, int colIndex) {
        mPreViewRowIndex = mRowIndex;
        mPreViewColIndex = mColIndex;
        mRowIndex = rowIndex;
        mColIndex = colIndex;
        if (!isEmptyCell()) {
            int index = Page.getCellIndex(mRowIndex, mColIndex);
            mItemInfo.cellIndex = index;
            if (getParent() instanceof Page) {
                Page p = (Page) getParent();
                int pageIndex = p.pageIndex;
                mItemInfo.pageIndex = pageIndex;
            }
            if (LOG.ENABLE_DEBUG) {
                LOG.i("DEBUG",
                        "cell[" + mItemInfo.id() + "]change index, p ["
                                + mItemInfo.pageIndex + "] c ["
                                + mItemInfo.cellIndex + "]");
            }
        }

    }

    public int getPreviewColIndex() {
        return mPreViewColIndex;
    }

    /**
     * A null item also counts as empty.
     */
    public boolean isEmptyCell() {
        return (mItemInfo == null ? true : (mItemInfo.id == -1L));
    }

    /**
     * Does not forward to the base class. The stored camera is used only for render-target
     * drawing.
     */
    @Override
    public void setCamera(Camera c) {
        mCellCamera = c;
    }

    public Camera getCellCamera() {
        return mCellCamera;
    }

    public void setBackgroundImageName(String name) {
        mBackgroundImageName = name;
    }

    public String getBackgroundImageName() {
        return mBackgroundImageName;
    }

    /**
     * Switches to main-buffer mode. Each detached quad gets its screen properties and is
     * reattached; parts that already have a parent are skipped, so calling it twice adds nothing
     * twice. The display quad is removed.
     */
    public void prepareRenderToMainBufferData() {
        if (mForegroundRect != null && mForegroundRect.getParent() == null) {
            setForegroundProperty(false);
            addChild(mForegroundRect);
            mForegroundRect.setTransformUpdate();
            mForegroundRect.updateGeometricState();
            // The overlap quad is reattached only inside the foreground branch, so it follows the
            // foreground's state.
            if (mForegroundOverlapRect != null) {
                setForegroundOverlapProperty(false);
                addChild(mForegroundOverlapRect);
                mForegroundOverlapRect.setTransformUpdate();
                mForegroundOverlapRect.updateGeometricState();
            }
        }
        if (mDownloadView != null && mDownloadView.getStaticRect().getParent() == null) {
            setDownloadStaticRectProperty(false);
            addChild(mDownloadView.getStaticRect());
            mDownloadView.getStaticRect().setTransformUpdate();
            mDownloadView.getStaticRect().updateGeometricState();
        }
        if (mForegroundShadowRect != null && mForegroundShadowRect.getParent() == null) {
            setForegroundShadowProperty(false);
            addChild(mForegroundShadowRect);
            mForegroundShadowRect.setTransformUpdate();
            mForegroundShadowRect.updateGeometricState();
        }
        if (mBackgroundRect != null && mBackgroundRect.getParent() == null) {
            setBackgroundProperty(false);
            addChild(mBackgroundRect);
            mBackgroundRect.setTransformUpdate();
            mBackgroundRect.updateGeometricState();
        }
        if(mDisplayRect != null) {
            mDisplayRect.removeFromParent();
        }
        updateGeometricState();
    }

    private void setRowIndex(int rowindex) {
        mPreViewRowIndex = mRowIndex;
        mRowIndex = rowindex;
    }

    private void setColIndex(int colindex) {
        mPreViewColIndex = mColIndex;
        mColIndex = colindex;
    }

    public void setOriginRowIndex(int rowIndex) {
        mOriginRowIndex = rowIndex;
    }

    public void setOriginColIndex(int colIndex) {
        mOriginColIndex = colIndex;
    }

    /**
     * Makes the cell visible to page batch drawing again.
     */
    public void resetPageCellRenderToTarget() {
        setVisibilityForBatchDrawShadow(true);
        setVisibilityForBatchDrawTarget(true);
    }

    public void resetPageCell() {
        resetPageCellRenderToTarget();
    }

    /**
     * Rescales the cell from this cell's layout to the current page mode. Example with equal page
     * widths: current cell_width 80 against this layout's 160 gives x scale 0.5.
     */
    public void resetCellScale() {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        float currentPageWidth = lp.page_width;
        float currentPageHeight = lp.page_height;
        float pageWidth = mLayoutProp.page_width;
        float pageHeight = mLayoutProp.page_height;
        float scalex = pageWidth / currentPageWidth;
        float scaley = pageHeight / currentPageHeight;
        float cellWidth = lp.cell_width * scalex;
        float cellHeight = lp.cell_height * scaley;
        float singleCellWidth = mLayoutProp.cell_width;
        float singleCellHeight = mLayoutProp.cell_height;
        scalex = cellWidth / singleCellWidth;
        scaley = cellHeight / singleCellHeight;
        setScale(scalex, scaley, 1);
        updateGeometricState();
    }

    /**
     * Press feedback, run once per press. With a visible background, a dark overlay is added and
     * darkened shortly after; otherwise the icon and name are first reset to white and then dimmed
     * to 229/255. Either way the icon shrinks by 1 percent.
     */
    private void setDown() {
        if (!isPressBackgroundShowed) {
            isPressBackgroundShowed = true;
            // A release tween still running from the previous press is finished first, so it
            // cannot undo the new press colors.
            if (mUpPressedAnimationTimeLine != null
                    && !mUpPressedAnimationTimeLine.isFinished()) {
                mUpPressedAnimationTimeLine.forceFinish();
            }
            if (isShowBackground()) {
                if (mDownStateRect == null) {
                    mDownStateRect = RectNode.createSimpleTextureRect(getName()
                            + "_mDownStateRect", mLayoutProp.cell_width,
                            mLayoutProp.cell_height, mZ, false);
                    Material m = MaterialDef
                            .createMaterial("GlobalColorMaterial");
                    mDownStateRect.setMaterial(m);
                    mDownStateRect.setColor(0, 0, 0, 0);
                    mDownStateRect.getRenderState().setIsEnableBlend(true);
                    mDownStateRect.getRenderState().setIsEnableDepthTest(true);
                    mDownStateRect.getRenderState().setIsPolygonOffset(true);
                    mDownStateRect.getRenderState().setPolygonOffsetFactorUnits(
                            -1f, -2f);
                    mDownStateRect.setRenderQueue(1);
                    // Layer index for the overlay is looked up in the set for the current layer
                    // status.
                    LayerManager.CellLayer cellLayer = LayerManager.getInstance()
                            .getCellLayer(mLayerStatus);
                    mDownStateRect.setLayer(cellLayer.CELL_DOWN_SHADOW);
                }
                mDownStateRect.removeFromParent();
                addChild(mDownStateRect);
                mDownStateRect.updateGeometricState();

                // The darkening waits for the delayed event, so a very short tap that is released
                // first can cancel it in setUpInOtherAnimation before it changes anything.
                mDownDelayEvent = new Event(100) {
                    @Override
                    public void run() {
                        if (mDownStateRect != null) {
                            mDownStateRect.setColor(0, 0, 0, 0.1f);
                        }
                    }
                };
                mDownDelayEvent.send(0.05f);
            } else {
                if (mForegroundRect != null) {
                    mForegroundRect.setColor(1, 1, 1, 1);
                }
                if (mForegroundOverlapRect != null) {
                    mForegroundOverlapRect.setColor(1, 1, 1, 1);
                }
                if(mAppNameRect != null) {
                    mAppNameRect.getTextView().setColor(1, 1, 1, 1);
                }
                mDownDelayEvent = new Event(100) {
                    @Override
                    public void run() {
                        float colorUnit = 229/255f;
                        if (mForegroundRect != null) {
                            mForegroundRect.setColor(colorUnit, colorUnit, colorUnit, 1);
                        }
                        if (mForegroundOverlapRect != null) {
                            mForegroundOverlapRect.setColor(colorUnit, colorUnit, colorUnit, 1);
                        }
                        if(mAppNameRect != null) {
                            mAppNameRect.getTextView().setColor(colorUnit, colorUnit, colorUnit, 1);
                        }
                    }
                };
                mDownDelayEvent.send(0.05f);
            }
            // setIconScale multiplies the current scale, so repeated presses without a reset would
            // compound; setUpInOtherAnimation resets the scale.
            setIconScale(0.99f, false);
        }
    }

    /**
     * Detaches and disposes of the press overlay; the next setDown builds a new one.
     */
    public void removeDownRect() {
        if(mDownStateRect != null) {
            mDownStateRect.removeFromParent();
            mDownStateRect.clear(true);
            mDownStateRect = null;
        }
    }

    /**
     * Clears the pressed marker so the next setUp skips its restore tween, used when a drag takes
     * over the press.
     */
    public void disableUnpressedAnimation() {
        isPressBackgroundShowed = false;
    }

    /**
     * The release timeline is reused, emptied and refilled with the restore tweens, then started
     * on its own.
     */
    private void setUp() {
        if (isPressBackgroundShowed) {
            isPressBackgroundShowed = false;
            if (mUpPressedAnimationTimeLine == null) {
                mUpPressedAnimationTimeLine = new AnimationTimeLine();
            }
            mUpPressedAnimationTimeLine.clearAllAnmiation();
            setUpInOtherAnimation(mUpPressedAnimationTimeLine, 0.1f);
            mUpPressedAnimationTimeLine.start();
        }
    }

    /**
     * Adds the release tweens to a timeline supplied by the caller, so the long-press lift can
     * include them. The pending darkening event is cancelled first, and the icon scale is reset at
     * once.
     */
    public void setUpInOtherAnimation(AnimationTimeLine animationTimeLine, float time) {
        if (mDownDelayEvent != null) {
            World.getInstance().getEventManager().removeEvent(mDownDelayEvent);
            mDownDelayEvent = null;
        }
        if (isShowBackground()) {
            if (mDownStateRect != null) {
                // With a background, the overlay's alpha tweens from its current value to 0 and
                // the overlay is disposed when done.
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(
                        mDownStateRect);
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                Vector4f color = new Vector4f();
                mDownStateRect.getColor(color);
                anim.setFromTo(3, 0, 0, 0,
                        color.w, 0, 0, 0, 0);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        removeDownRect();
                    }
                });
                animationTimeLine.setAnimation(0, anim);
            }
        } else {
            // Without a background, foreground, overlap and name tween from their current color to
            // opaque white. The app-name branch reads its start color from the name node but
            // tweens the text view.
            Vector4f color = new Vector4f();
            if (mForegroundRect != null) {
                mForegroundRect.getColor(color);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mForegroundRect);
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                anim.setFromTo(3,
                        color.x, color.y, color.z, 1, 1, 1, 1, 1);
                animationTimeLine.setAnimation(0, anim);
            }
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.getColor(color);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mForegroundOverlapRect);
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                anim.setFromTo(3,
                        color.x, color.y, color.z, 1, 1, 1, 1, 1);
                animationTimeLine.setAnimation(0, anim);
            }
            if (mAppNameRect != null) {
                mAppNameRect.getColor(color);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mAppNameRect.getTextView());
                anim.setDuration(time);
                anim.setEasingInOutType(14);
                anim.setFromTo(3,
                        color.x, color.y, color.z, 1, 1, 1, 1, 1);
                animationTimeLine.setAnimation(0, anim);
            }
        }
        setIconScale(-1.0f, true);
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        if (isUserInteractionEnable()) {
            if (!cellCanHandleTouchEvent()) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "now cellCanHandleTouchEvent!!!!!!!!!!!");
                }
            } else if (event.getSize() > Constants.tap_threshold_percent
                    && event.getType() == 6) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "event size > tap_threshold");
                }
            } else {
                int actionType = event.getType();
                // Type 4 sets launcher status 2, which the long-click handler checks to decline
                // new drags.
                if (actionType == 4) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("Cell onTouchEvent mSomethingIsFloat set true");
                    }
                    StatusManager.getInstance().setLauncherStatus(
                            2, true);
                }
                if (usePageCellStatus) {
                    // An empty page slot receives only type-6 events, except in multi-page mode
                    // where it gets all of them. Empty dock slots get none.
                    if (isEmptyCell()) {
                        if (actionType == 6
                                || Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                            pageCellStatus.onTouchEvent(event);
                        }
                    } else {
                        pageCellStatus.onTouchEvent(event);
                    }
                } else {
                    if (!isEmptyCell()) {
                        dockCellStatus.onTouchEvent(event);
                    }

                }

            }
        }
        return false;
    }

    /**
     * Animates the cell down into its page slot and, on completion, reparents it to targetPage,
     * restores render-target mode, scale, colors and layer status. Touch and app launch are
     * blocked until then. The returned timeline is also kept in mCellOnUpAnimationTimeLine.
     */
    public AnimationTimeLine cellUpOnPageView(final Page targetPage, float time, boolean hideOuterShadow, final Animation.AnimationListener al) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "########### cellUpOnPageView################");
        }
        APP_CAN_EXEC = false;
        MainView.getInstance().getPageView().getAnimationController().setHasAnimationPlaying(true);
        setCellCanHandleTouchEvent(false);

        // Index into the precomputed slot-centre tables, built from the current grid indices.
        // setRowCol with unchanged values copies them into the preview fields and resyncs the
        // item's cell and page index.
        final int index = mRowIndex * mLayoutProp.page_cell_row_num + mColIndex;
        setRowCol(mRowIndex, mColIndex);

        mCellOnUpAnimationTimeLine = new AnimationTimeLine();
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(this);
        anim.setDuration(time);
        anim.setEasingInOutType(14);

        Vector3f from, to;

        // Inside the page view the target is a world position from MainView's tables. In
        // multi-page mode the index is offset by the target page's position within its group (page
        // index modulo page factor) times the cells per page.
        if (PageView.sIsInstanceFromPageView(this.getParent())) {
            from = getLocation();
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                to = MainView.getInstance().getAllCellsWorldTranslateSinglePageMode().get(index);
            } else {
                int pageindex = MainView.getInstance().getPageView().getPageIndex(targetPage);
                int para = pageindex % MainView.getInstance().getPageView().getPageFactor();
                int fullindex = MainView.getInstance().getPageView().getCurrentPageCellCount() * para + index;
                to = MainView.getInstance().getAllCellsWorldTranslateMultiPageMode().get(fullindex);
            }
        } else {
            // Outside the page view the target is the slot centre from
            // Constants.pageCellCenterPoints.
            from = getLocation();
            to = Constants.pageCellCenterPoints[index];
        }
        CellConvertAnimation.ConvertAnimSlotToPage(mCellOnUpAnimationTimeLine, this, time);
        anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            // The scale is reset before the move in single-page mode, so the cell travels at full
            // size.
            this.setScale(1f, 1f, 1f);
            this.updateGeometricState();
        }

        // In multi-page mode a target page that is not visible makes the cell fade as it travels.
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE && !targetPage.isVisiblePage()){
            transparentCellForCellReturnToInvisiblePageInMultiPageMode(mCellOnUpAnimationTimeLine, time, targetPage.isPageLock());
        }
        mCellOnUpAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onBegin() {
                super.onBegin();
                if (al != null) {
                    al.onBegin();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (al != null) {
                    al.onComplete();
                }
                if (LOG.ENABLE_DEBUG) {
                    log.info("#### cell up on page,printCellLayer.");
                }
                printCellLayer(Cell.this);
                mBackgroundRect.getRenderState().setIsEnableBlend(false);
                setShowLongPressAppName(false);
                setRenderBgToRenderTarget(true);
                layoutIcon();

                changeAncestor(targetPage);
                Vector3f to = Constants.pageCellCenterPoints[index];
                // The translation is replaced by the slot centre in the new parent's space, since
                // the tween worked in the page view's space.
                Cell.this.setTranslate(to.x, to.y, to.z);
                // Multi-page cells take the mode's slot scale unless launcher status 32 is set.
                if (!StatusManager.getInstance().getLauncherStatus(32)
                        && Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                    Vector2f targetScale = Constants.pageCellSizeScale[Constants.sPageMode];
                    Cell.this.setScale(targetScale.x, targetScale.y, 1f);
                }

                if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    Cell.this.setScale(1f, 1f, 1f);
                }
                Cell.this.updateGeometricState();

                if (targetPage.isPageLock()) {
                    setLockStatus();
                }
                targetPage.reSortChildren();
                // Colors go back to opaque, or to 0.1 for a hidden page in the Gaussian multi-page
                // case, undoing any fade from the transparent helper.
                mForegroundRect.setColor(1, 1, 1, 1);
                mBackgroundRect.setColor(1, 1, 1, 1);
                if (mActiveIconView != null) {
                    mForegroundOverlapRect.setColor(1, 1, 1, 1);
                }
                if (Constants.sIsGaussianTheme && Constants.sPageMode == Constants.MULTI_PAGE_MODE && targetPage.isPageHidden()) {
                    mForegroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    mBackgroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mActiveIconView != null) {
                        mForegroundOverlapRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                }
                if (!Constants.sIsGaussianTheme) {
                    mBackgroundRect.setIsEnableBlend(false);
                }
                MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                Cell.this.clearCellAnimationStatus();
                MainView.getInstance().getPageView().setSelectedCell(null);

                APP_CAN_EXEC = true;
                setCellCanHandleTouchEvent(true);
                MainView.getInstance().setCanInToHoverMode(true);
                MainView.getInstance().getPageView().getAnimationController().setHasAnimationPlaying(false);
                mCellOnUpAnimationTimeLine = null;
                // Layer status follows the page: page status 3 maps to cell status 2 and 0 to 0;
                // other values leave it at 5 from the lift.
                Page page = (Page) Cell.this.getParent();
                if (page.getLayStatus() == 3) {
                    Cell.this.setLayerStatus(2);
                } else if (page.getLayStatus() == 0) {
                    Cell.this.setLayerStatus(0);
                }
            }
        });
        mCellOnUpAnimationTimeLine.setAnimation(0, anim);

        // In the Gaussian theme, a float-page target fades the blurred background out, a visible
        // target fades the alpha quad in and hides it after, and otherwise both blurred quads are
        // hidden at once.
        if (Constants.sIsGaussianTheme) {
            if (MainView.getInstance().getFloatPageNode() != null
                    && MainView.getInstance().getFloatPageNode().getCurrentFloatPage() == this.getParent()) {
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mBackgroundGaussianRect);
                guassianAlpha.setDuration(time);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3, 1, 1, 1, 1, 0, 0, 0, 0);
                mCellOnUpAnimationTimeLine.setAnimation(0, guassianAlpha);
            } else if (targetPage.isVisiblePage()) {
                mBackgroundAlphaRect.setVisibility(true);
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mBackgroundAlphaRect);
                guassianAlpha.setDuration(time);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3, 0, 0, 0, 0, 1, 1, 1, 1);
                guassianAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mBackgroundAlphaRect.setVisibility(false);
                    }
                });
                mCellOnUpAnimationTimeLine.setAnimation(0, guassianAlpha);
            } else {
                mBackgroundAlphaRect.setVisibility(false);
                mBackgroundGaussianRect.setVisibility(false);
            }
        }
        setInteractionState(0);
        MainView.getInstance().getDockView().getTrashView().setWaitingUninstallCell(null);
        return mCellOnUpAnimationTimeLine;
    }

    /**
     * Configures the overlap quad for whichever mode the cell is in. In render-target mode it
     * draws in queue 0 into the slot's viewport, chosen by origin indices when batching. Otherwise
     * it draws in queue 1 to screen with depth test. Blend mode, mipmap and sampler state are
     * applied in both modes.
     */
    protected void setForegroundOverlapProperty(boolean change2Full) {
        if (mForegroundOverlapRect != null) {
            if (mRenderBackgroundToRenderTarget) {
                RenderState rs = mForegroundOverlapRect.getRenderState();
                rs.setIsClear(false);
                rs.setIsEnableBlend(true);

                rs.setIsPolygonOffset(true);
                rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);

                if (null != mRenderTarget) {
                    ViewPort vp ;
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

            mForegroundOverlapRect.getRenderState().setBlendMode(mForegroundRectBlendMode);
            Material m = mForegroundOverlapRect.getMaterial();
            m.setIsUseMipmap(0, true);
            m.setTextureState(0, new Texture.State(5, 1, 1, 1));
        }
    }

    /**
     * Routes the active icon view into this cell's render-target viewport when the view draws to a
     * target. mRenderTarget must be set by then.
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

    /**
     * Like the overlap variant but for the main icon quad; mForegroundRect must exist. The image
     * is reassigned each call unless mForegroundImgToOnlyShadow is set, and VBO use is enabled for
     * the render-target path.
     */
    protected void setForegroundProperty(boolean change2Full) {
        if (mRenderBackgroundToRenderTarget) {
            RenderState rs = mForegroundRect.getRenderState();
            rs.setIsClear(false);
            rs.setIsEnableBlend(true);

            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            rs.setIsUseVBO(true);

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
     * Rebuilds the composed calendar or weather texture and marks the cell for redraw. It returns
     * early for theme copies, cells without an item or package, other packages, and cells without
     * an overlap quad.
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
        // The old texture is deleted before the new one is registered under the same name, so the
        // quads keep their image name and pick up the new pixels.
        tm.deleteTexture(imageName);
        Texture t = new Texture(bmap);
        t.setIsUseMipmap(true);
        tm.setTexture(imageName, t);
        t.setCanRecycle(true);
        setNeedDisplay();
    }

    /**
     * Deletes the icon texture and, for calendar or weather cells, the composed texture and the
     * view's own textures. The quads keep their names, so this belongs to teardown.
     */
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
     * Only calendar and weather items get an overlap quad. It is icon_size_origin square, shows
     * the composed bitmap, and sits at the icon offset from getIconDeltay. Any existing overlap
     * quad is detached and replaced.
     */
    private void createForegroundOverlapRect() {
        if ((mItemInfo != null) && (mItemInfo.packageName != null)) {
            String packageName = mItemInfo.packageName;
            if (CalendarView.PACKAGE_NAME.equals(packageName)
                    || WeatherView.PACKAGE_NAME.equals(packageName)) {
                if (null == mActiveIconView) {
                    createActiveIconView();
                }
                Bitmap bmap = mActiveIconView.createComposedBitmap();
                if (null != bmap) {
                    final float size = mLayoutProp.icon_size_origin;
                    String imageName = mActiveIconView.getComposeTextureName();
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
                    // Theme copies reuse the live cell's composed texture and skip registering
                    // their own.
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

                    setForegroundOverlapProperty(true);
                    LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
                    mForegroundOverlapRect.setLayer(cellLayer.CELL_FOREGROUND_OVERLAY_LAYER);
                }
            }
            // This runs for every item with a package name, so all icons are re-placed for the
            // current page mode.
            adjustIconForMode(Constants.sPageMode);
        }
    }

    /**
     * Appends a 0-to-1 or 1-to-0 color fade of the blurred icon quad at startTime. A null timeline
     * makes this a no-op, and mGaussianIconRect must exist.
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

    /**
     * Showing always builds a new quad that samples "t_blur_icon", made by generateGaussianIcon.
     * Hiding disposes of the quad and deletes that shared texture.
     */
    public void showGaussianIconRect(boolean show) {
        if (show) {
            mGaussianIconRect = RectNode.createSimpleTextureRect(getName() + "_fore", mLayoutProp.cell_width,
                    mLayoutProp.cell_height, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mGaussianIconRect.setMaterial(m);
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
     * Loads the item's icon into a texture and builds the icon quad, then the overlap quad. If no
     * texture loads, mForegroundRect stays null and the overlap is not created.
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

            setForegroundProperty(true);
            createForegroundOverlapRect();

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mForegroundRect.setLayer(cellLayer.CELL_FOREGROUND_LAYER);
        }
    }

    /**
     * Theme copies call this so their parts depth-sort in the cube. Depth function 2 is set for
     * the display quad; polygon offset stays on only for the background.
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
     * Turns the post-effect flag and blurred background quads on or off and sets the post layer.
     * Unlike setDrawWithPostEffect it neither allocates the UV buffers nor moves parts to queue 3.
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
     * Only the search app has a magnify glass; other items return at once. Showing allocates the
     * lens buffers and switches to main-buffer drawing, and the queue change follows.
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
     * Enables or disables drawing the cell through the post-effect pass. It allocates or frees the
     * screen-UV buffers, builds or removes the blurred background quads, and moves every part
     * between queue 3 and its normal queue. Calls with true must alternate with false, since
     * creation throws if the quads already exist.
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
            // Render-target mode is dropped because blurred quads need the parts drawn in screen
            // space.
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
                // Dock items hide the alpha quad and shrink the blurred quad to zero scale.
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
     * Convenience form that works only under a Page, taking its page index and this cell's grid
     * index.
     */
    public void setUseBackgroundUVGaussian(boolean use) {
        if (getParent() != null && getParent() instanceof Page) {
            setUseBackgroundUVGaussian(use, ((Page)getParent()).pageIndex, Page.getCellIndex(mRowIndex, mColIndex));
        }
    }

    /**
     * use true gives the background a two-texture material that mixes its image with
     * "t_blur_background", with VBO off because updateBackgroundUV rewrites its coordinates each
     * frame. false restores the one-texture material and the shared cell mesh.
     */
    public void setUseBackgroundUVGaussian(boolean use, int pageIndex, int cellIndex) {
        if (use) {
            mBackgroundRect.getRenderState().setIsUseVBO(false);
            Material m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            mBackgroundRect.setMaterial(m);
            mBackgroundRect.setTextureName(0, mBackgroundImageName);
            mBackgroundRect.setTextureName(1, "t_blur_background");
            mBackgroundRect.setIsEnableBlend(false);

            // The mesh-manager key includes page and cell index so each cell's cloned mesh is
            // distinct.
            mMultiGaussianName = "multigaussian_" + pageIndex +"-" + cellIndex + "long.press.blur";
        } else {
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundRect.setMaterial(m);
            mBackgroundRect.setImageName(mBackgroundImageName);

            mBackgroundRect.setTextureName(1, null);
            mBackgroundRect.updateMesh(MainView.getInstance().getCellBackMesh());
            mBackgroundRect.getRenderState().setIsUseVBO(true);
            setBackgroundProperty(true);
            mMultiGaussianName = null;
        }
    }

    public void setPostEffectQueue(boolean b) {
        setPostEffectQueue(b, 0);
    }


    // Render queue 3 is the post-effect queue, 1 the normal one.
    public void setPostEffectQueue(boolean needPostEffect, int post_layer_name) {
        // Parts with their own property setter are restored by calling it when leaving the post
        // effect, which also puts them back on their render target, instead of just being set to
        // queue 1.
        if (mDisplayRect != null) {
            if (needPostEffect) {
                mDisplayRect.setRenderQueue(3);
            } else {
                mDisplayRect.setRenderQueue(1);
            }
            mDisplayRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mBackgroundGaussianRect != null) {
            mBackgroundGaussianRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundAlphaRect != null) {
            mBackgroundAlphaRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mBackgroundRect != null) {
            if (needPostEffect) {
                mBackgroundRect.setRenderQueue(3);
            } else {
                setBackgroundProperty(true);
            }
            mBackgroundRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mBackgroundOverlayCover != null) {
            if (needPostEffect) {
                mBackgroundOverlayCover.setRenderQueue(3);
            } else {
                mBackgroundOverlayCover.setRenderQueue(1);
            }
        }

        if (mDisplayOutterShadowRect != null) {
            if (needPostEffect) {
                mDisplayOutterShadowRect.setRenderQueue(3);
            } else {
                mDisplayOutterShadowRect.setRenderQueue(1);
            }
            mDisplayOutterShadowRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mForegroundRect != null) {
            if (needPostEffect) {
                mForegroundRect.setRenderQueue(3);
            } else {
                setForegroundProperty(false);
            }
            mForegroundRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mForegroundOverlapRect != null) {
            if (needPostEffect) {
                mForegroundOverlapRect.setRenderQueue(3);
            } else {
                setForegroundOverlapProperty(false);
            }
            mForegroundOverlapRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mDownloadView != null) {
            if (needPostEffect) {
                mDownloadView.getStaticRect().setRenderQueue(3);
            } else {
                setDownloadStaticRectProperty(false);
            }
            mDownloadView.getStaticRect().getRenderState().setPostLayer(post_layer_name);
        }

        if (mFlagMessageRect != null) {
            if (needPostEffect) {
                mFlagMessageRect.setRenderQueue(3);
            } else {
                setFlagMessageProperty();
            }
            mFlagMessageRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mFlagNewRect != null) {
            if (needPostEffect) {
                mFlagNewRect.setRenderQueue(3);
            } else {
                setFlagNewProperty();
            }
            mFlagNewRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mAppNameRect != null) {
            if (needPostEffect) {
                mAppNameRect.setRenderQueue(3);
            } else {
                mAppNameRect.setRenderQueue(1);
            }
            mAppNameRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mLongPressTextRect != null) {
            if (needPostEffect) {
                mLongPressTextRect.setRenderQueue(3);
            } else {
                mLongPressTextRect.setRenderQueue(1);
            }
            mLongPressTextRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mActiveIconView != null && mCellIntoPageEditModeAnimationCover != null) {
            if (needPostEffect) {
                mCellIntoPageEditModeAnimationCover.setRenderQueue(3);
            } else {
                mCellIntoPageEditModeAnimationCover.setRenderQueue(1);
            }
        }
        if (mActiveIconView != null) {
            if (needPostEffect) {
                mActiveIconView.setRenderQueue(3);
            } else {
                mActiveIconView.setRenderQueue(1);
            }
            mActiveIconView.setPostLayer(post_layer_name);
        }
        if (mMultiSelectedCoverRect != null && mMultiSelectedCoverRect != null) {
            if (needPostEffect) {
                mMultiSelectedCoverRect.setRenderQueue(3);
            } else {
                mMultiSelectedCoverRect.setRenderQueue(1);
            }
        }

        if (mMultiSelectedCoverBackgroundRect != null && mMultiSelectedCoverBackgroundRect != null) {
            if (needPostEffect) {
                mMultiSelectedCoverBackgroundRect.setRenderQueue(3);
            } else {
                mMultiSelectedCoverBackgroundRect.setRenderQueue(1);
            }
        }

        setNeedDisplay();
        updateGeometricState();
    }

    /**
     * Sets only the post layer index on every existing part, leaving queues untouched.
     */
    public void setPostLayer(int post_layer_name) {
        if (mDisplayRect != null) {
            mDisplayRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundGaussianRect != null) {
            mBackgroundGaussianRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundAlphaRect != null) {
            mBackgroundAlphaRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mDisplayOutterShadowRect != null) {
            mDisplayOutterShadowRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mForegroundRect != null) {
            mForegroundRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().getRenderState().setPostLayer(post_layer_name);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mLongPressTextRect != null) {
            mLongPressTextRect.getRenderState().setPostLayer(post_layer_name);
        }
    }

    /**
     * Marks every content part for post rendering; theme copies use it while in the cube.
     */
    public void setAllDisplayRectPost(boolean bPost) {
        if (mDisplayRect != null) {
            mDisplayRect.getRenderState().setIsPostRender(bPost);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.getRenderState().setIsPostRender(bPost);
        }
        if (mForegroundRect != null) {
            mForegroundRect.getRenderState().setIsPostRender(bPost);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.getRenderState().setIsPostRender(bPost);
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().getRenderState().setIsPostRender(bPost);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().getRenderState().setIsPostRender(bPost);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.getRenderState().setIsPostRender(bPost);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.getRenderState().setIsPostRender(bPost);
        }
    }

    public RectNode getForegroundRect() {
        return mForegroundRect;
    }

    public RectNode getForegroundOverlapRect() {
        return mForegroundOverlapRect;
    }

    /**
     * Only logs when the package name is missing; the item is stored regardless.
     */
    public void setItemInfo(ItemInfo info) {
        mItemInfo = info;
        if (mItemInfo != null && mItemInfo.packageName == null) {
            log.error("DEBUG", "Ooops, field packageName is null when 'setItemInfo'");
        }
    }

    public void clearCell() {}

    /**
     * Reloads the icon texture under id plus "_fore". With bCreateForegroundRect true it also
     * builds new icon and overlap quads; otherwise it re-applies properties to the existing quad,
     * which must then exist.
     */
    public void updateForegroundRect(boolean bCreateForegroundRect) {
        if (mItemInfo != null) {
            mForegroundImageName = mItemInfo.id + "_fore";
            final String imageName = mForegroundImageName;
            Utils.loadIconToTexture(mItemInfo, imageName, true);

            if (bCreateForegroundRect) {
                mForegroundRect = RectNode.createSimpleTextureRect(getName() + "_fore", mLayoutProp.icon_size_with_shadow,
                   mLayoutProp.icon_size_with_shadow, 0.0f, true);

                TextureBlendModularColorMaterial m = (TextureBlendModularColorMaterial) MaterialDef.createMaterial("TextureBlendModularColorMaterial");
                m.setBlendColor(Constants.sIconBlendColor, Constants.sIconBlendColor, Constants.sIconBlendColor, 1.0f);

                mForegroundRect.setMaterial(m);

                mForegroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
                mForegroundRect.setLayer(cellLayer.CELL_FOREGROUND_LAYER);
            }

            setForegroundProperty(true);
            if (bCreateForegroundRect) {
                createForegroundOverlapRect();
            }

            if (LOG.ENABLE_DEBUG) {
                log.info("cell id [" + mItemInfo.id + "], name [" + mItemInfo.title + "], isNew [" + mItemInfo.isNewlyInstalled + "]");
            }


            // Newly installed apps also get their badge and download state refreshed.
            if (mItemInfo.isNewlyInstalled) {
                createFlagNewRect();
                initDownloadState();
            }

            // In the Gaussian theme the icon is dimmed to 0.45 in edit mode, or to 0.1 on a hidden
            // page.
            if (Constants.sIsGaussianTheme) {
                if (mForegroundRect != null) {
                    if (MainView.getInstance().isEditMode()) {
                        mForegroundRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    } else if (getParent() instanceof com.mitara.launcher.view.Page
                            && ((com.mitara.launcher.view.Page) this.getParent()).isPageHidden()) {
                        mForegroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                }
                if (mForegroundOverlapRect != null) {
                    if (MainView.getInstance().isEditMode()) {
                        mForegroundOverlapRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    } else if (getParent() instanceof com.mitara.launcher.view.Page
                            && ((com.mitara.launcher.view.Page) this.getParent()).isPageHidden()) {
                        mForegroundOverlapRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                }
            }
        }
    }

    // Flag type 0 is the message flag, 1 the new-app flag.
    public RectNode getFlagRect(int type) {
        RectNode result = null;
        switch (type) {
            case 0:
                result = mFlagMessageRect;
                break;

            case 1:
                result = mFlagNewRect;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Creates the "new app" badge only once, only for a newly installed item, and only when no
     * messages are pending, since the message badge takes precedence.
     */
    public void createFlagNewRect() {
        if (mItemInfo == null) {
            log.error("createFlagNewRect failed by mItemInfo is null");
            return;
        }

        if (mFlagNewRect == null && mItemInfo.isNewlyInstalled && mItemInfo.messagesNumber <= 0) {
            final LayoutProperty lp = Constants.mode(Constants.sPageMode);
            final float W = lp.flag_new_width;
            final float H = lp.flag_new_height;
            mFlagNewRect = RectNode.createSimpleTextureRect(getName() + "_flagnew", W, H, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mFlagNewRect.setMaterial(m);

            // The badge is attached only in single-page mode; in other modes it exists but stays
            // hidden.
            if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode) {
                addChild(mFlagNewRect);
            } else {
                mFlagNewRect.setVisibility(false);
            }

            setFlagNewProperty();

            // The badge is placed relative to the cell's top-left. Example: offset_x 10, badge
            // width 40, cell_width 160 gives 10 + 20 - 80 = -50.
            mFlagNewRect.setTranslate(lp.flag_new_offset_x + lp.flag_new_width / 2 - lp.cell_width / 2,
                                            lp.flag_new_offset_y + lp.flag_new_height / 4 - lp.cell_height / 2, 0);

            // The badge copies the cell's last color so it matches a cell that is mid-fade.
            mFlagNewRect.setColor(mCurrentColor.x, mCurrentColor.y, mCurrentColor.z, mCurrentColor.w);

            mFlagNewRect.updateGeometricState();
            mFlagNewAnim = new FlagDismissAnimation(1, "flaganim", this, W, H);

            doLayout();

            // Update the object view.
            World.getInstance().updateGLView();

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            int LAYER = cellLayer.FLAG_MESSAGE_RECT_LAYER;
            mFlagNewRect.setLayer(LAYER);
            LAYER = cellLayer.FLAG_NEW_ANIMATION;
            mFlagNewAnim.setLayer(LAYER);

            // Enable mipmap for the flag texture
            mFlagNewRect.getMaterial().setIsUseMipmap(0, true);
            mFlagNewRect.getMaterial().setTextureState(0, new Texture.State(5, 1, 1, 1));
        }
    }

    /**
     * Type 0 clears the message badge and writes the database; type 1 clears the new-app badge.
     * Other values do nothing.
     */
    public void clearFlag(int type) {
        switch (type) {
            case 0:
                clearFlagMessage(true);
                break;

            case 1:
                clearFlagNew();
                break;

            default:
                break;
        }
    }

    /**
     * Only item type 0 writes newlyInstalled = 0 to the database and then removes the badge. Other
     * item types return with the badge kept. A cell without an item just removes the badge.
     */
    public void clearFlagNew() {
        if (mItemInfo != null) {
            switch (mItemInfo.itemType) {
                case 0:
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "isNewlyInstalled set false by clearFlagNew, name [" + mItemInfo.title + "], pkg [" + mItemInfo.packageName + "], cmp [" + mItemInfo.componentName + "]");
                    }
                    mItemInfo.isNewlyInstalled = false;

                    ContentValues values = new ContentValues();
                    values.put("_id", mItemInfo.id);
                    values.put("newlyInstalled", 0);

                    ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
                    dataList.add(values);
                    DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ITEM, dataList);
                    break;

                default:
                    return;
            }
        }

        clearFlagNewRect();
    }

    /**
     * Detaches the badge and its dismiss animation and drops both references.
     */
    public void clearFlagNewRect() {
        if (mFlagNewRect != null) {
            mFlagNewRect.removeFromParent();
        }
        mFlagNewRect = null;

        if (mFlagNewAnim != null) {
            mFlagNewAnim.removeFromParent();
        }
        mFlagNewAnim = null;
    }

    /**
     * With updatedb true the item's count is zeroed and written to the database. The badge quad
     * and its animation are removed and disposed in either case.
     */
    public void clearFlagMessage(boolean updatedb) {
        if (mItemInfo != null && updatedb) {
            mItemInfo.messagesNumber = 0;

            ContentValues values = new ContentValues();
            values.put("_id", mItemInfo.id);
            values.put("messagesNumber", 0);

            ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
            dataList.add(values);

            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "clearFlagMessage --> EVENT_UPDATE_ITEM");
            }

            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ITEM, dataList);
        }

        if (mFlagMessageRect != null) {
            mFlagMessageRect.removeFromParent();
            mFlagMessageRect.clear(true);
        }
        mFlagMessageRect = null;

        if (mFlagMessageAnim != null) {
            mFlagMessageAnim.removeFromParent();
            mFlagMessageAnim.clear(true);
        }
        mFlagMessageAnim = null;
    }

    /**
     * Badges always draw to screen in queue 1, never into the render target.
     */
    private void setFlagNewProperty() {
        if (mFlagNewRect != null) {
            mFlagNewRect.setRenderQueue(1);
            mFlagNewRect.setImageName(ResourceValue.path("newapp.png", true));
            mFlagNewRect.getRenderState().setIsPolygonOffset(true);
            mFlagNewRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mFlagNewRect.getRenderState().setIsEnableBlend(true);
            mFlagNewRect.getRenderState().setIsEnableDepthTest(true);
            mFlagNewRect.getRenderState().setBlendMode(2);
            mFlagNewRect.setRenderTarget(null);
            mFlagNewRect.setViewPort(null);
        }
    }

    /**
     * The image name embeds the current count, matching the per-number textures registered by
     * updateFlagMessageNumber.
     */
    private void setFlagMessageProperty() {
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setRenderQueue(1);
            mFlagMessageRect.setImageName("flag_message" + mItemInfo.messagesNumber);
            mFlagMessageRect.getRenderState().setIsPolygonOffset(true);
            mFlagMessageRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mFlagMessageRect.getRenderState().setIsEnableBlend(true);
            mFlagMessageRect.getRenderState().setIsEnableDepthTest(true);
            mFlagMessageRect.getRenderState().setBlendMode(2);
            mFlagMessageRect.setRenderTarget(null);
            mFlagMessageRect.setViewPort(null);
        }
    }

    /**
     * Pushes the lock state of the cell's package to the launcher. A cell with an item must have a
     * parent, otherwise this throws.
     */
    public void setLockStatus() {
        if (null != mItemInfo) {
            String pkg = mItemInfo.packageName;

            if (getParent() == null) {
                throw new IllegalArgumentException("set cell lock status, but cell don't have parent !");
            }

            boolean lock = false;
            if (getParent() instanceof Page) {
                Page page = (Page) getParent();
                boolean targetPageIsFloatAndLock = false;
                FloatPageNode node = MainView.getInstance().getFloatPageNode();
                if (null != node) {
                    Page floatPage = node.getCurrentFloatPage();
                    // Page state 2 means locked.
                    if (floatPage != null && floatPage == page && node.getPageOriState() == 2) {
                        targetPageIsFloatAndLock = true;
                    }
                }

                // The package counts as locked if the parent is the current float page with
                // original state 2, or the page's own status is 2.
                if (targetPageIsFloatAndLock) {
                    lock = true;
                } else {
                    if (page.getPageStatus() == 2) {
                        lock = true;
                    }
                }
            }
            Launcher.getInstance().setPackageLockStatus(lock, pkg);
            // While a password verification session is active, the package is also unlocked for
            // that session.
            if (MainView.getInstance().isVerifyPassword()) {
                Launcher.getInstance().sessionUnlockPackage(pkg);
            }
        }
    }

    /**
     * Updates the unread badge to a new count. It does nothing while the badge's dismiss animation
     * plays, so a count arriving mid-dismissal is dropped.
     */
    public void updateFlagMessageNumber(final int number) {
        if (mFlagMessageAnim == null || !mFlagMessageAnim.isOnPlaying()) {
            if (Constants.SHOW_MESSAGE_FLAG) {
                setShowMessageFlag(true);
            } else {
                setShowMessageFlag(false);
            }
            if (mItemInfo != null) {
                mItemInfo.messagesNumber = number;
            }
            // A count of zero or less clears the badge and writes 0 to the database. A positive
            // count rebuilds the badge without a database write.
            if (number <= 0) {
                clearFlagMessage(true);
            } else {
                clearFlagMessage(false);
                createFlagMessageRect();
                // One texture per count is shared by all cells and created on first use from
                // Utils.getMessageBitmap.
                Texture texture = World.getInstance().getTextureManager().getTexture("flag_message" + number);
                if (texture == null) {
                    Bitmap bt = Utils.getMessageBitmap(MainView.getInstance().getContext(), number);
                    texture  = new Texture(bt);
                    TextureManager tm = World.getInstance().getTextureManager();
                    texture.setCanRecycle(true);
                    tm.setTexture("flag_message" + number, texture);
                    texture.setIsUseMipmap(true);
                    texture.setTextureState(5, 1, 1, 1);
                    texture.bind();
                }
                setFlagMessageProperty();
                // The scale is half the texture size, the same half-extent convention setIconScale
                // uses for icons, so the badge shows at the bitmap's pixel size.
                mFlagMessageRect.setScale(texture.getWidth() / 2.0f, texture.getHeight() / 2.0f, 1.0f);
                float x = getFlagMessageRectX();
                float y = getFlagMessageRectY();
                mFlagMessageRect.setTranslate(x, y, 0);
                createFlagMessageAnim(number);
            }
            doLayout();
            // Update the object view.
            World.getInstance().updateGLView();
         }
    }

    /**
     * Counts above 999 share the size entry for 1000. Example: 1500 looks up the entry for key
     * 1000.
     */
    private void createFlagMessageAnim(int number) {
        number = number > 999 ? 1000 : number;
        int[] wh = Utils.sMsgNumUvMap.get(new Integer(number));
        if (LOG.ENABLE_DEBUG) {
            log.info("@@@@ flag size = " + wh[0] + ", " + wh[1] + "@@@@");
        }
        mFlagMessageAnim = new FlagDismissAnimation(0, "flaganim", this, wh[0], wh[1]);
        float nameStartX = getFlagMessageRectX();
        float nameStartY = getFlagMessageRectY();
        mFlagMessageAnim.setTranslate(nameStartX, nameStartY, 0);
        mFlagMessageAnim.updateGeometricState();
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        int LAYER = cellLayer.FLAG_MESSAGE_ANIMATION_LAYER;
        mFlagMessageAnim.setLayer(LAYER);
    }


	/**
	 * The quad starts 1 by 1 and gets its real scale from updateFlagMessageNumber. mItemInfo must
	 * be non-null here.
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

		// During the unlock animation the badge takes the cell's current color so it fades with
		// it.
		if (MainView.getInstance() != null && MainView.getInstance().getPageView() != null &&
				MainView.getInstance().getPageView().getAnimationController().isUnLockAnimationRunning()) {
			mFlagMessageRect.setColor(mCurrentColor.x, mCurrentColor.y, mCurrentColor.z, mCurrentColor.w);
		} else {
			mFlagMessageRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		mFlagMessageRect.updateGeometricState();

		setFlagMessageProperty();
		LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
		mFlagMessageRect.setLayer(cellLayer.FLAG_MESSAGE_RECT_LAYER);
	}

	/**
	 * Configures the shadow quad for the current mode. mForegroundShadowRect must be non-null.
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
	 * Routes the app name into the slot's viewport; mRenderTarget must be set.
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

	/**
	 * Both cover quads must exist. In render-target mode they get viewports and queue 0, but their
	 * render target is not set here.
	 */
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

	/**
	 * In render-target mode the cover blends with mode 8 into the slot's viewport; otherwise it
	 * draws to screen in queue 1.
	 */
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
	 * In render-target mode the background is drawn opaque into the slot, with blending off and
	 * queue 0, so it fully replaces the slot's old pixels. On screen it blends only in the
	 * Gaussian theme.
	 */
	protected void setBackgroundProperty(boolean resetLayer) {
		mBackgroundRect.setImageName(mBackgroundImageName);
		mBackgroundRect.getRenderState().setIsPolygonOffset(true);
		mBackgroundRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
		if(mRenderBackgroundToRenderTarget) {
			RenderState rs = mBackgroundRect.getRenderState();
			rs.setClearColor(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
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
	 * The background quad's mesh is published to MainView as the shared cell mesh.
	 * setUseBackgroundUVGaussian(false) restores that mesh.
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
	 * show true builds the blurred and alpha background quads, one and two layers below the
	 * background; show false disposes of them. Calling show true while either exists throws, so
	 * calls must pair.
	 */
	private void showBackgroundAnimRect(boolean show) {
		if (show) {
			if (mBackgroundGaussianRect != null || mBackgroundAlphaRect != null) {
				throw new RuntimeException("mBackgroundGaussianRect or mBackgroundAlphaRect is not null!");
			}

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
			// The alpha quad shows the shared "t_blur_background" texture, whose UVs
			// updateBackgroundUV recomputes from the cell's screen position.
			mBackgroundAlphaRect.setImageName("t_blur_background");
			addChild(mBackgroundAlphaRect);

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
	 * Built once; it stays detached until a background cross-fade needs it.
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
	 * Shows the old image on top at full alpha for the reSetBackground fade, then attaches the
	 * quad.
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
	 * Detaches the quad after the fade and turns its blending off.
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
	 * Converts a centred world position to window coordinates with the origin at the corner.
	 * Example: window 720 x 1280, position (0, 0), cell 160 x 200 gives the scissor box at (280,
	 * 540), size 160 x 200.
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
	 * Sizes the overlay from the single-page layout, 2 units larger in the Gaussian single-page
	 * case. It starts fully transparent, is built once and stays attached until removed.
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
	 * Appends a fade of the overlay from transparent to white at time 0 of the given timeline,
	 * building the overlay if needed.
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

    public void removeBackgroundOverlay() {
        if (mBackgroundOverlayCover != null) {
            mBackgroundOverlayCover.removeFromParent();
            mBackgroundOverlayCover.clear(true);
            mBackgroundOverlayCover = null;
        }
    }

    public RectNode getBackgroundOverlayRect() {
        return mBackgroundOverlayCover;
    }

    // Fades the cell out (fully when locked, partially otherwise) when it returns to an invisible page.
    private void transparentCellForCellReturnToInvisiblePageInMultiPageMode(AnimationTimeLine timeline,
            float duration, boolean isLock) {
        // Locked pages fade the cell to 0. Other invisible pages fade the background to 0.2 and
        // the icon to 0.2 with alpha 0.1.
        AnimationTimeLine transparentTimeline = new AnimationTimeLine();
        SceneNodeTweenAnimation backgroundTransparent = new SceneNodeTweenAnimation(mBackgroundRect);
        backgroundTransparent.setDuration(duration);
        backgroundTransparent.setEasingInOutType(14);
        if (isLock) {
            backgroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            backgroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.2f);
        }
        backgroundTransparent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onBegin() {
                mBackgroundRect.getRenderState().setIsEnableBlend(true);
            }
        });
        transparentTimeline.setAnimation(0.0f, backgroundTransparent);

        SceneNodeTweenAnimation foregroundTransparent = new SceneNodeTweenAnimation(mForegroundRect);
        foregroundTransparent.setDuration(duration);
        foregroundTransparent.setEasingInOutType(14);
        if (isLock) {
            foregroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            foregroundTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.1f);
        }
        transparentTimeline.setAnimation(0.0f, foregroundTransparent);

        // For calendar or weather cells the plain icon is hidden while the overlap fades and shown
        // again when that fade completes.
        if (mActiveIconView != null) {
            mForegroundOverlapRect.setIsEnableBlend(true);
            SceneNodeTweenAnimation foregroundOverLapTransparent = new SceneNodeTweenAnimation(mForegroundOverlapRect);
            foregroundOverLapTransparent.setDuration(duration);
            foregroundOverLapTransparent.setEasingInOutType(14);
            if (isLock) {
                foregroundOverLapTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                foregroundOverLapTransparent.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.1f);
            }
            foregroundOverLapTransparent.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    mForegroundRect.setVisibility(true);
                }
            });
            transparentTimeline.setAnimation(0.0f, foregroundOverLapTransparent);
            mForegroundRect.setVisibility(false);
        }
        timeline.setAnimation(0.0f, transparentTimeline);
    }

    /**
     * Builds the textured outer shadow once; later calls keep the existing one.
     */
    public void showOuterShadow(String outerShadowName) {
        if (mDisplayOutterShadowRect == null) {
            createOuterShadow(outerShadowName);
        }
    }

    /**
     * The two cover quads are created together, so the background half is disposed whenever the
     * front half exists.
     */
    public void hideMultiSelectCover() {
        if (mMultiSelectedCoverRect != null) {
            mMultiSelectedCoverRect.clear(true);
            mMultiSelectedCoverRect = null;

            mMultiSelectedCoverBackgroundRect.clear(true);
            mMultiSelectedCoverBackgroundRect = null;
            setShowMultiSelectCover(false);
        }
    }

    /**
     * Only detaches the active-icon covers; they are kept for reuse by the next selection.
     */
    public void hideMultiSelectCoverForActiveIcon(){
        if(mMultiSelectedCoverRectForActiveIcon !=null) {
            mMultiSelectedCoverRectForActiveIcon.removeFromParent();
        }
        if(mMultiSelectedCoverBackgroundRectForActiveIcon!=null){
            mMultiSelectedCoverBackgroundRectForActiveIcon.removeFromParent();
        }
        updateGeometricState();
    }

    /**
     * Rebuilds the selection cover pair. With needRenderToTarget they go into the slot's viewport
     * (by grid index, not origin index); otherwise they become children drawn in queue 1.
     */
    public void showMultiSelectCover(boolean needRenderToTarget) {
        if (mMultiSelectedCoverRect != null) {
            mMultiSelectedCoverRect.clear(true);
            mMultiSelectedCoverRect = null;
        }

        if (mMultiSelectedCoverBackgroundRect != null) {
            mMultiSelectedCoverBackgroundRect.clear(true);
            mMultiSelectedCoverBackgroundRect = null;
        }

        String coverImageName = ResourceValue.path("brick_selected.png", true);
        String name = getName() + "_MultiSelectCover";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                mLayoutProp.cell_width, mLayoutProp.cell_height, mZ, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsEnableBlend(true);// 设置需要blend.
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsEnableDepthTest(true);
        rect.setImageName(coverImageName);
        mMultiSelectedCoverRect = rect;

        if (needRenderToTarget) {
            if (mRenderTarget != null) {
                ViewPort vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                mMultiSelectedCoverRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            }

            mMultiSelectedCoverRect.setRenderQueue(0);
            mMultiSelectedCoverRect.setRenderTarget(mRenderTarget);
        } else {
            mMultiSelectedCoverRect.setViewPort(null);
            mMultiSelectedCoverRect.setRenderQueue(1);
            mMultiSelectedCoverRect.setRenderTarget(null);
            addChild(mMultiSelectedCoverRect);
            updateGeometricState();
        }

        String coverBackgroundImageName = ResourceValue.path("brick_selected_bg.png", true);
        String bgname = getName() + "_MultiSelectCover_BG";
        RectNode bgrect = RectNode.createSimpleTextureRectWithoutMaterial(bgname,
                mLayoutProp.cell_width, mLayoutProp.cell_height, mZ, true);
        Material bgm = MaterialDef.createMaterial("TextureModularColorMaterial");
        bgrect.setMaterial(bgm);
        RenderState bgrs = bgrect.getRenderState();
        bgrect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        bgrs.setIsEnableBlend(true);// 设置需要blend.
        bgrs.setIsPolygonOffset(true);
        bgrs.setPolygonOffsetFactorUnits(-1, -2);
        bgrs.setIsEnableDepthTest(true);
        bgrect.setImageName(coverBackgroundImageName);
        mMultiSelectedCoverBackgroundRect = bgrect;
        if (needRenderToTarget) {
            if (mRenderTarget != null) {
                ViewPort vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                mMultiSelectedCoverBackgroundRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            }
            mMultiSelectedCoverBackgroundRect.setRenderQueue(0);
            mMultiSelectedCoverBackgroundRect.setRenderTarget(mRenderTarget);
        } else {
            mMultiSelectedCoverBackgroundRect.setViewPort(null);
            mMultiSelectedCoverBackgroundRect.setRenderQueue(1);
            mMultiSelectedCoverBackgroundRect.setRenderTarget(null);
            addChild(mMultiSelectedCoverBackgroundRect);
            updateGeometricState();
        }

        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mMultiSelectedCoverRect.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER);
        mMultiSelectedCoverBackgroundRect
                .setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER);
    }

    /**
     * The background half is added only outside the Gaussian theme, matching
     * createMultiSelectCoverForActiveIcon, which builds it only then.
     */
    public void showMultiSelectCoverForActiveIcon(float r , float g  , float b, float a){
        mMultiSelectedCoverRectForActiveIcon.setColor(r,g,b,a);
        addChild(mMultiSelectedCoverRectForActiveIcon);
        if(!Constants.sIsGaussianTheme) {
            mMultiSelectedCoverBackgroundRectForActiveIcon.setColor(r,g,b,a);
            addChild(mMultiSelectedCoverBackgroundRectForActiveIcon);
        }
        updateGeometricState();
    }

    /**
     * Builds the unselected edit-mode cover, 2 units smaller than the cell, into the render target
     * when one exists. Nothing is built in the Gaussian theme, and the cover starts hidden.
     */
    private void createCellIntoPageEditModeCover() {
        if (!Constants.sIsGaussianTheme) {
            if (mCellIntoPageEditModeCover != null) {
                mCellIntoPageEditModeCover.clear(true);
                mCellIntoPageEditModeCover = null;
            }

            String coverImageName = ResourceValue.path("brick_unselect.png", true);
            String name = getName() + "_CellIntoPageEditModeCover";
            RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                    mLayoutProp.cell_width - 2, mLayoutProp.cell_height - 2, mZ, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            rs.setIsEnableBlend(true);// 设置需要blend.
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rs.setBlendMode(2);
            rect.setImageName(coverImageName);

            if (mRenderTarget != null) {
                ViewPort vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                rect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                rect.setRenderQueue(0);
                rect.setRenderTarget(mRenderTarget);
            } else {
                rect.setRenderQueue(1);
            }

            mCellIntoPageEditModeCover = rect;

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mCellIntoPageEditModeCover.setLayer(cellLayer
                    .CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_NORMAL_COVER_LAYER);

            setNeedDisplay();
            setShowCellIntoPageEditModeCover(false);
        }
    }

    /**
     * Same cover image as the edit-mode cover but drawn to screen so it can fade, also absent in
     * the Gaussian theme.
     */
    private void createCellIntoPageEditModeAnimationCover() {
        if (!Constants.sIsGaussianTheme) {
            if (mCellIntoPageEditModeAnimationCover != null) {
                mCellIntoPageEditModeAnimationCover.clear(true);
                mCellIntoPageEditModeAnimationCover = null;
            }
            String coverImageName = ResourceValue.path("brick_unselect.png", true);
            String name = getName() + "_CellIntoPageEditModeCoverAnim";
            RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                    mLayoutProp.cell_width - 2, mLayoutProp.cell_height - 2, mZ, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            rs.setIsEnableBlend(true);// 设置需要blend.
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rect.setImageName(coverImageName);
            rect.setRenderQueue(1);

            rect.getRenderState().setConstantBlendColor(new Vector4f(0.0f, 0.0f, 0.0f, 0f));
            rect.getRenderState().setBlendMode(2);
            rect.updateGeometricState();

            mCellIntoPageEditModeAnimationCover = rect;

            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mCellIntoPageEditModeAnimationCover
                    .setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER);

            setShowCellIntoPageEditModeAnimationCover(false);
        }
    }

    public RectNode getCellIntoPageEditModeAnimationCover() {
        return mCellIntoPageEditModeAnimationCover;
    }

    /**
     * Fades in only the app name, with no badge work.
     */
    public void justShowAppAndFlagNameAnimation(final AnimationTimeLine al, float time, float delay) {
        showAppNameAndFlagAnimation(al, true, time, delay, false, 0.0f, 0.0f, false, 0.0f, 0.0f);
    }

    /**
     * Fades in name and both badges with no delays; the badge fades share flagTime.
     */
    public void showAppNameAndFlagAnimation(final AnimationTimeLine al,
            float appNametime, float flagTime) {
        showAppNameAndFlagAnimation(al,true,appNametime,0,true,flagTime,0f,
                true,flagTime,0f);
    }

    /**
     * Appends fade-ins for the parts selected by the affect flags. Empty cells and a null timeline
     * do nothing. An unfinished name fade makes this throw, so name fades must not overlap.
     */
    public void showAppNameAndFlagAnimation(final AnimationTimeLine al, boolean affectAppName,
            float appNameTime, final float appNameDelay, boolean affectNewFlag,
            float newFlagTime, final float newFlagDelay,
            boolean affectMessageFlag, float messageFlagTime, final float messageFlagDelay) {

        //If the cell is empty then return.
        if(isEmptyCell())
            return;

        if (al == null) {
            return;
        }

        // A download badge reappears and leaves the pending state only when the parent page's
        // status is 0, or when the parent is not a Page.
        if (affectNewFlag && mItemInfo != null && mItemInfo.isNeedDowload
                && mDownloadView != null) {
            boolean show = true;
            if (getParent() instanceof Page) {
                show = (((Page) getParent()).getPageStatus() == 0);
            }
            if(show) {
                mDownloadView.setVisibility(true);
                restoreFromPending();
            }
        }


        if (mAppNameAnim != null) {
            throw new RuntimeException("???? Why mAppnameAnim != null???");
        }
        if (mAppNameRect != null && Constants.SHOW_APP_NAME && affectAppName) {
            SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mAppNameRect.getTextView());
            passAlpha.setEasingInOutType(14);
            passAlpha.setDuration(appNameTime);
            float co = 1.0f;
            // In the Gaussian theme on a page with status 1 the fade ends at 0, so the parts stay
            // invisible there.
            if (Constants.sIsGaussianTheme && getParent() instanceof Page
                    && 1 == ((Page) getParent()).getPageStatus()) {
                co = 0.0f;
            }
            passAlpha.setFromTo(3, 0, 0,
                    0, 0, co, co, co, co);
            passAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onBegin() {
                    // The name is attached and laid out only when the fade starts, so it does not
                    // appear before its delay.
                    Cell.this.addChild(mAppNameRect);
                    layoutAppNameRect();
                    Cell.this.updateGeometricState();
                    Cell.this.setShowAppName(true);
                }
                @Override
                public void onComplete() {
                    mAppNameAnim = null;
                }
            });
            mAppNameAnim = passAlpha;
            al.setAnimation(appNameDelay, mAppNameAnim);
        }

        if (mFlagNewRect != null && affectNewFlag) {
            final SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagNewRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(newFlagTime);
            float co = 1.0f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page
                    && 1 == ((Page) getParent()).getPageStatus()) {
                co = 0.0f;
            }
            flagAlphaAlpha.setFromTo(3, 0, 0,
                    0, 0, co, co, co, co);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onStart() {
                    // If the badge was cleared before the delayed fade started, the fade is killed
                    // instead of attaching a null quad.
                    if (mFlagNewRect == null && flagAlphaAlpha != null
                            && !flagAlphaAlpha.isFinished()) {
                        flagAlphaAlpha.kill();
                    } else {
                        mFlagNewRect.setVisibility(true);
                        Cell.this.addChild(mFlagNewRect);
                        Cell.this.updateGeometricState();
                    }
                }

                @Override
                public void onComplete() {
                    // The badge is re-attached on completion if something detached it during the
                    // fade.
                    if (mFlagNewRect != null) {
                        mFlagNewRect.setVisibility(true);
                        if (mFlagNewRect.getParent() == null) {
                            if (LOG.ENABLE_DEBUG) {
                                log.info("??? why does flag rect no parent????????????????");
                            }

                            Cell.this.addChild(mFlagNewRect);
                        }
                        Cell.this.updateGeometricState();
                    }
                }
            });

            al.setAnimation(newFlagDelay, flagAlphaAlpha);
        }

        if (mFlagMessageRect != null && isShowMessageFlag() && affectMessageFlag) {
            final SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagMessageRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(messageFlagTime);

            float co = 1.0f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page
                    && 1 == ((Page) getParent()).getPageStatus()) {
                co = 0.0f;
            }
            flagAlphaAlpha.setFromTo(3, 0, 0,
                    0, 0, co, co, co, co);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onStart() {
                    if (mFlagMessageRect == null && flagAlphaAlpha != null
                            && !flagAlphaAlpha.isFinished()) {
                        flagAlphaAlpha.kill();
                    } else {
                        mFlagMessageRect.setVisibility(true);
                        Cell.this.addChild(mFlagMessageRect);
                        Cell.this.updateGeometricState();
                    }
                }

                @Override
                public void onComplete() {
                    if (mFlagMessageRect != null) {
                        mFlagMessageRect.setVisibility(true);
                        if (mFlagMessageRect.getParent() == null) {
                            Cell.this.addChild(mFlagMessageRect);
                        }
                        Cell.this.updateGeometricState();
                    }
                }
            });
            al.setAnimation(messageFlagDelay, flagAlphaAlpha);
        }
    }

    /**
     * Fades out only the app name.
     */
    public void justHideAppNameAnimation(final AnimationTimeLine al, float time, float delay) {
        hideAppNameAndFlagAnimation(al, true, time, delay, false, 0.0f, 0.0f, false, 0.0f, 0.0f);
    }

    public void hideAppNameAndFlagAnimation(final AnimationTimeLine al,
            float appNameTime, float flagTime) {
        hideAppNameAndFlagAnimation(al, true, appNameTime, 0, true, flagTime, 0f,
                true, flagTime, 0f);
    }


    /**
     * Mirror of the show method: fades selected parts out and detaches them when done. The
     * download badge is paused and hidden at once. The same rule about overlapping name fades
     * applies.
     */
    public void hideAppNameAndFlagAnimation(AnimationTimeLine al, boolean affectAppName, float appNameTime, float appNameDelay, boolean affectNewFlag, float newFlagTime, float newFlagDelay, boolean affectMessageFlag, float messageFlagTime, float messageFlagDelay) {
        if (isEmptyCell()) {
            return;
        }
        if (al == null) {
            return;
        }
        if (affectNewFlag && mItemInfo != null && mItemInfo.isNeedDowload) {
            if (mDownloadView != null) {
                pendingDownloadCycleAnim();
                mDownloadView.setVisibility(false);
            }
        }

        if (mAppNameAnim != null) {
           throw new RuntimeException("???? Why mAppnameAnim != null???");
        }

        if (mAppNameRect != null && Constants.SHOW_APP_NAME && affectAppName) {
            SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mAppNameRect.getTextView());
            passAlpha.setEasingInOutType(14);
            passAlpha.setDuration(appNameTime);
            float co = 1f;
            // The start value matches what the show path left, so Gaussian pages with status 1
            // fade from 0.
            if (Constants.sIsGaussianTheme && getParent() instanceof Page) {
               if (1 == ((Page)(this.getParent())).getPageStatus()) co = 0f;
            }
            passAlpha.setFromTo(3, co, co, co, co, 0.0f, 0.0f, 0.0f, 0.0f);
            passAlpha.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onBegin() {
                }

                @Override
                public void onComplete() {
                    Cell.this.setShowAppName(false);
                    Cell.this.mAppNameRect.removeFromParent();
                    Cell.this.updateGeometricState();
                    // After the fade the text color is put back to its resting value, so the next
                    // show fades from a known start.
                    float co = 1f;
                    if (Constants.sIsGaussianTheme && Cell.this.getParent() instanceof Page) {
                       if (1 == ((Page)(Cell.this.getParent())).getPageStatus()) co = 0f;
                    }
                    Cell.this.mAppNameRect.getTextView().setColor(co, co, co, co);
                    mAppNameAnim = null;
                }
            });
            mAppNameAnim = passAlpha;
            al.setAnimation(appNameDelay, passAlpha);
        }
        if (mFlagNewRect != null && affectNewFlag) {
            SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagNewRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(newFlagTime);

            float co = 1f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page) {
               if (1 == ((Page)(this.getParent())).getPageStatus()) co = 0f;
            }
            flagAlphaAlpha.setFromTo(3, co, co, co, co, 0.0f, 0.0f, 0.0f, 0.0f);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onComplete() {
                    if (Cell.this.mFlagNewRect != null) {
                        Cell.this.mFlagNewRect.setVisibility(false);
                        Cell.this.mFlagNewRect.removeFromParent();
                        Cell.this.updateGeometricState();
                    }
                }
            });
            al.setAnimation(newFlagDelay, flagAlphaAlpha);
        }
        if (mFlagMessageRect != null && isShowMessageFlag() && affectMessageFlag) {
            SceneNodeTweenAnimation flagAlphaAlpha = new SceneNodeTweenAnimation(mFlagMessageRect);
            flagAlphaAlpha.setEasingInOutType(14);
            flagAlphaAlpha.setDuration(messageFlagTime);
            float co = 1f;
            if (Constants.sIsGaussianTheme && getParent() instanceof Page) {
               if (1 == ((Page)(this.getParent())).getPageStatus()) co = 0f;
            }
            flagAlphaAlpha.setFromTo(3, co, co, co, co, 0.0f, 0.0f, 0.0f, 0.0f);
            flagAlphaAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    if (Cell.this.mFlagMessageRect != null) {
                        Cell.this.mFlagMessageRect.setVisibility(false);
                        Cell.this.mFlagMessageRect.removeFromParent();
                        Cell.this.updateGeometricState();
                    }
                }
            });
            al.setAnimation(messageFlagDelay, flagAlphaAlpha);
        }
    }

    /**
     * Enters the edit-mode look. In the Gaussian theme the icon dims to 0.45 over a blurred
     * background; otherwise the unselected cover fades in. With a null timeline the end state
     * applies at once. The parent must be a Page.
     */
    public void showCellIntoPageEditModeAnimationCover(AnimationTimeLine timeLine, float duration) {
        setShowCellIntoPageEditModeAnimationCover(true);

        if (Constants.sIsGaussianTheme) {
            RectNode node = mForegroundRect;
            if (mForegroundOverlapRect != null) {
                node = mForegroundOverlapRect;
            }
            if (node != null && 1 != ((Page)(this.getParent())).getPageStatus() ) {
                if (timeLine != null) {
                    // The dim tween needs screen-space drawing and the two-texture blurred
                    // background. Both are undone when it completes.
                    setRenderBgToRenderTarget(false);
                    setVisibilityForBatchDrawShadow(true);

                    setUseBackgroundUVGaussian(true);
                    updateBackgroundUV();
                    SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(node);
                    passAlpha.setEasingInOutType(14);
                    passAlpha.setDuration(duration);
                    passAlpha.setFromTo(3, 1f, 1f, 1f, 1f, 0.45f, 0.45f, 0.45f, 0.45f);
                    passAlpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onStart() {
                           mIsEditModeAnim = true;
                        }
                        @Override
                        public void onComplete() {
                            setRenderBgToRenderTarget(true);
                            setUseBackgroundUVGaussian(false);
                            setShowCellIntoPageEditModeAnimationCover(false);
                            setShowCellIntoPageEditModeCover(true);
                            setNeedDisplay();
                            mIsEditModeAnim = false;
                        }
                    });

                    timeLine.setAnimation(0.0f, passAlpha);
                } else {
                    setShowCellIntoPageEditModeAnimationCover(false);
                    setShowCellIntoPageEditModeCover(true);
                    node.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    this.setNeedDisplay();
                }
            } else {
                setShowCellIntoPageEditModeAnimationCover(false);
                setShowCellIntoPageEditModeCover(true);
                this.setNeedDisplay();
            }
        } else {
            addChild(mCellIntoPageEditModeAnimationCover);
            updateGeometricState();
            if (timeLine != null) {
                SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mCellIntoPageEditModeAnimationCover);
                passAlpha.setEasingInOutType(14);
                passAlpha.setDuration(duration);
                passAlpha.setFromTo(3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
                passAlpha.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onComplete() {
                        // Calendar and weather cells keep the animated cover as their permanent
                        // cover; other cells swap it for the static one drawn into the render
                        // target.
                        if (mActiveIconView == null) {
                            setShowCellIntoPageEditModeAnimationCover(false);
                            mCellIntoPageEditModeAnimationCover.removeFromParent();
                            updateGeometricState();
                            setShowCellIntoPageEditModeCover(true);
                        }
                    }
                });
                timeLine.setAnimation(0f, passAlpha);
            } else {
                if (mActiveIconView != null) {
                    mCellIntoPageEditModeAnimationCover.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                } else {
                    setShowCellIntoPageEditModeAnimationCover(false);
                    mCellIntoPageEditModeAnimationCover.removeFromParent();
                    updateGeometricState();
                    setShowCellIntoPageEditModeCover(true);
                }
            }
        }
     }

    /**
     * Disposes of the static edit-mode cover. applyTheme rebuilds it when needed.
     */
    public void hideCellIntoPageEditModeCover() {
        if (mCellIntoPageEditModeCover != null) {
            setShowCellIntoPageEditModeCover(false);
            mCellIntoPageEditModeCover.clear(true);
            mCellIntoPageEditModeCover = null;
            setNeedDisplay();
        }
    }

    /**
     * Leaves the edit-mode look: selection covers are dropped first, then the icon brightens back
     * or the cover fades out, with an immediate variant when timeLine is null.
     */
    public void hideCellIntoPageEditModeAnimationCover(AnimationTimeLine timeLine, float duration) {
        setShowCellIntoPageEditModeAnimationCover(true);
        updateGeometricState();
        setShowMultiSelectCoverForActiveIcon(false);
        setShowMultiSelectCover(false);
        setShowCellIntoPageEditModeCover(false);
        hideMultiSelectCoverForActiveIcon();
        hideMultiSelectCover();

        if (Constants.sIsGaussianTheme) {
            RectNode node = mForegroundRect;
            if (mForegroundOverlapRect != null) {
                node = mForegroundOverlapRect;
            }
            // Pages with status 1 skip the tween and leave the static cover shown.
            if (node != null && 1 != ((Page)(this.getParent())).getPageStatus() ) {
                if (timeLine != null) {
                    setRenderBgToRenderTarget(false);
                    setVisibilityForBatchDrawShadow(true);

                    setUseBackgroundUVGaussian(true);
                    updateBackgroundUV();
                    SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(node);
                    passAlpha.setEasingInOutType(14);
                    passAlpha.setDuration(duration);
                    passAlpha.setFromTo(3, 0.45f, 0.45f, 0.45f, 0.45f, 1f, 1f, 1f, 1f);
                    passAlpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onStart() {
                           mIsEditModeAnim = true;
                        }
                        @Override
                        public void onComplete() {
                            setUseBackgroundUVGaussian(false);
                            setNeedDisplay();
                            setRenderBgToRenderTarget(true);
                            mIsEditModeAnim = false;
                        }
                    });

                    timeLine.setAnimation(0.0f, passAlpha);
                } else {
                    node.setColor(1f, 1f, 1f, 1f);
                    setShowCellIntoPageEditModeAnimationCover(false);
                    updateGeometricState();
                    this.setNeedDisplay();
                }
            } else {
                setShowCellIntoPageEditModeAnimationCover(false);
                setShowCellIntoPageEditModeCover(true);
                this.setNeedDisplay();
            }
        } else {
            addChild(mCellIntoPageEditModeAnimationCover);
            updateGeometricState();
            if (timeLine != null) {
                SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(mCellIntoPageEditModeAnimationCover);
                // The exit fade uses easing type 13, while the entry fade uses 14.
                passAlpha.setEasingInOutType(13);
                passAlpha.setDuration(duration);
                passAlpha.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                passAlpha.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onComplete() {
                        mCellIntoPageEditModeAnimationCover.removeFromParent();
                        setShowCellIntoPageEditModeAnimationCover(false);
                        updateGeometricState();
                    }
                });
                timeLine.setAnimation(0.0f, passAlpha);
            } else {
                mCellIntoPageEditModeAnimationCover.removeFromParent();
                setShowCellIntoPageEditModeAnimationCover(false);
                updateGeometricState();
            }
        }
        setNeedDisplay();
    }

    /**
     * Marks the cell selected, shows the matching cover, restores full icon color in the Gaussian
     * theme, and returns the new selection count from the multi-select node.
     */
    public int setCellSelected() {
        int count;
        setCellAnimationStatus(CELL_IN_MULTI_SELECT);
        if (getActiveIconView() != null) {
            setShowCellIntoPageEditModeAnimationCover(false);
            showMultiSelectCoverForActiveIcon(1.0f, 1.0f, 1.0f, 1f);
            setShowMultiSelectCoverForActiveIcon(true);
        } else {
            setShowCellIntoPageEditModeCover(false);
            showMultiSelectCover(false);
            setShowMultiSelectCover(true);
            setNeedDisplay();
        }

        if (Constants.sIsGaussianTheme) {
            if (mForegroundOverlapRect != null) {
                mForegroundOverlapRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
            mForegroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            setNeedDisplay();
        }
        count = MainView.getInstance().getPageView().mMultiSelectNode.addCellToSelectedList(this);
        MainView.getInstance().updateStatusBarText(count);
        return count;
    }

    /**
     * Returns -1 and changes nothing if the cell was not selected; otherwise it returns the count
     * after removal.
     */
    public int clearCellSelected() {
        int count = -1;
        if (getCellHasAnimationStatus(CELL_IN_MULTI_SELECT)) {
            cleanCellAnimationStatus(CELL_IN_MULTI_SELECT);
            if (getActiveIconView() != null) {
                setShowCellIntoPageEditModeAnimationCover(true);
                setShowMultiSelectCoverForActiveIcon(false);
                hideMultiSelectCoverForActiveIcon();
            } else {
                setShowCellIntoPageEditModeCover(true);
                hideMultiSelectCover();
                setShowMultiSelectCover(false);
                setNeedDisplay();
            }

            if (Constants.sIsGaussianTheme) {
                if (mForegroundOverlapRect != null) {
                    mForegroundOverlapRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                }
                mForegroundRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                setNeedDisplay();
            }
            count = MainView.getInstance().getPageView().mMultiSelectNode.removeCellFromSelectedList(this);
            MainView.getInstance().updateStatusBarText(count);
        }
        return count;
    }

    /**
     * Builds the textured outer shadow at cell size and attaches it; showOuterShadow(String)
     * guards against building a second one.
     */
    private void createOuterShadow(String shadowMapName) {
        String name = getName() + "_OuterShadow";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                mLayoutProp.cell_width,
                mLayoutProp.cell_height,
                mZ,
                true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsEnableBlend(true);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsEnableDepthTest(true);
        rect.setImageName(shadowMapName);
        rect.setRenderQueue(1);
        rect.getRenderState().setIsPolygonOffset(true);
        rect.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
        addChild(rect);
        rect.updateGeometricState();
        mDisplayOutterShadowRect = rect;
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mDisplayOutterShadowRect.setLayer(cellLayer.CELL_SELECTED_OUTER_SHADOW_LAYER);
    }

    public void showInnerShadow(String shadowName) {
        if (mDisplayInnerShadowRect == null) {
            createInnerShadow(shadowName);
        }
    }

    /**
     * Same as the outer shadow but on the inner-shadow layer and with face culling off.
     */
    private void createInnerShadow(String shadowMapName) {
        String name = getName() + "_innerShadow";
        RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                mLayoutProp.cell_width,
                mLayoutProp.cell_height,
                mZ,
                true);

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        RenderState rs = rect.getRenderState();
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsEnableBlend(true);
        rs.setIsEnableDepthTest(true);
        rs.setIsCullFaceEnable(false);
        rect.setImageName(shadowMapName);
        rect.setRenderQueue(1);
        addChild(rect);
        rect.updateGeometricState();
        mDisplayInnerShadowRect = rect;
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mDisplayInnerShadowRect.setLayer(cellLayer.CELL_INNER_SHADOW_LAYER);
    }

    /**
     * Builds the inner shadow with InnerShadowColorMaterial and a flat color.
     * updateUnlockAnimationOneFrame then feeds it edge ranges.
     */
    public void showUnlockShadow(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect == null) {
            String name = getName() + "_innerShadow";
            RectNode rect = RectNode.createSimpleTextureRectWithoutMaterial(name,
                    mLayoutProp.cell_width,
                    mLayoutProp.cell_height,
                    mZ,
                    true);

            Material m = MaterialDef.createMaterial("InnerShadowColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(r, g, b, a);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            rs.setIsEnableBlend(true);
            rs.setIsEnableDepthTest(true);
            rs.setIsCullFaceEnable(false);
            rect.setRenderQueue(1);
            addChild(rect);
            rect.updateGeometricState();
            mDisplayInnerShadowRect = rect;
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayInnerShadowRect.setLayer(cellLayer.CELL_INNER_SHADOW_LAYER);
        }
    }

    public void hideUnlockShadow() {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.removeFromParent();
            mDisplayInnerShadowRect.clear(true);
            mDisplayInnerShadowRect = null;
        }
    }

    /**
     * The four overrides forward to the inner-shadow quad when it exists and do nothing otherwise.
     */
    @Override
    public void setInnerShadowSize_H(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowSize_H(r, g, b, a);
        }
    }

    @Override
    public void setInnerShadowSize_V(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowSize_V(r, g, b, a);
        }
    }

    @Override
    public void setInnerShadowAlphaRange_H(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowAlphaRange_H(r, g, b, a);
        }
    }

    @Override
    public void setInnerShadowAlphaRange_V(float r, float g, float b, float a) {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.setInnerShadowAlphaRange_V(r, g, b, a);
        }
    }

    /**
     * The untextured variant, placed on the long-press name layer and offset by mZ.
     */
    public void showInnerShadow() {
        if (mDisplayInnerShadowRect == null) {
            mDisplayInnerShadowRect = RectNode.createSimpleTextureRect(getName() + "_displayInnershadow",
                    mLayoutProp.cell_width,
                    mLayoutProp.cell_height,
                    0,
                    true);
            RenderState rs = mDisplayInnerShadowRect.getRenderState();
            rs.setIsEnableBlend(true);
            mDisplayInnerShadowRect.setTranslate(0, 0, mZ);
            addChild(mDisplayInnerShadowRect);
            mDisplayInnerShadowRect.updateGeometricState();
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayInnerShadowRect.setLayer(cellLayer.CELL_LONG_PRESS_APP_NAME_LAYER);
        }
    }

    public void hideInnerShadow() {
        if (mDisplayInnerShadowRect != null) {
            mDisplayInnerShadowRect.removeFromParent();
            mDisplayInnerShadowRect.clear(true);
            mDisplayInnerShadowRect = null;
        }
    }

    /**
     * The lift shadow. Its image contains padding around the content area, so the quad is enlarged
     * by image size over content size. Example: cell 160 wide, image 200, content 160 gives 200.
     */
    public void showOuterShadow() {
        if (mDisplayOutterShadowRect == null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            Vector2f size = calculateCellSize();

            // scale the cell size up to the full shadow image from its content area
            size.x *= prop.cell_up_shadow_image_width / prop.cell_up_shadow_image_content_width;
            size.y *= prop.cell_up_shadow_image_height / prop.cell_up_shadow_image_content_height;

            mDisplayOutterShadowRect = RectNode.createSimpleTextureRect(getName() + "_displayshadow",
                                                                         size.x,
                                                                         size.y,
                                                                         0,
                                                                         true);
            RenderState rs = mDisplayOutterShadowRect.getRenderState();
            rs.setIsEnableBlend(true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mDisplayOutterShadowRect.setMaterial(m);
            mDisplayOutterShadowRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            mDisplayOutterShadowRect.setImageName(ResourceValue.path("brick_up_shadow.png", true));
            mDisplayOutterShadowRect.setTranslate(0, 0, mZ);
            addChild(mDisplayOutterShadowRect);

            mDisplayOutterShadowRect.updateGeometricState();
            mDisplayOutterShadowRect.getRenderState().setIsPolygonOffset(true);
            mDisplayOutterShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
            mDisplayOutterShadowRect.getRenderState().setIsEnableDepthTest(true);
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mDisplayOutterShadowRect.setLayer(cellLayer.CELL_SELECTED_OUTER_SHADOW_LAYER);
        }
    }


    /**
     * Divides the cell's size by its parent's scale to undo page or dock scaling. Example: size 80
     * under a parent scaled 0.5 gives 160. Parents other than a dock or page fall back to the
     * first page's scale.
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
     * Builds the floating title once per lift, keyed by title plus item id. The delete just before
     * the lookup makes the bitmap be re-rendered each time.
     */
    public void showLongPressAppName() {
        if (mLongPressTextRect == null && mItemInfo != null) {
            String appName = mItemInfo.title;
            // the texture is keyed by title and item id
            TextureManager tm = World.getInstance().getTextureManager();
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
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableBlend(true);
            rs.setIsEnableDepthTest(true);
            mLongPressTextRect.setImageName(appName+mItemInfo.id);
            mLongPressTextRect.setRenderQueue(1);
            LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            // The title's height above the cell centre depends on the page mode: 0.75 of the cell
            // height in mode 3, 0.65 in modes 2 and 5, otherwise 0.5; 100 units for a 200-high
            // cell.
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

            // The title is scaled to cancel the smaller multi-page parent so it reads at
            // single-page size. Example: 160 over 80 gives 2. It is divided further by the float
            // page's scale while status 32 is set.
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
            // Starts fully transparent; the long-press timeline fades it in.
            mLongPressTextRect.setColor(1, 1, 1, 0);
            updateGeometricState();
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            mLongPressTextRect.setLayer(cellLayer.CELL_LONG_PRESS_APP_NAME_LAYER);
        }
    } // end showLongPressAppName

    /**
     * Attaches or detaches the app name, then re-places icon and badges, since their vertical
     * offsets depend on whether names show.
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
     * Debug only. The digit is the slot index modulo 10, e.g. row 2, column 3 on a 4-column grid
     * gives 11, shown as 1.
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
     * Builds the name label with an empty title replaced by a single space, the cell's paint or
     * the shared default, and a height of half the cell. It is attached under the icon.
     */
    public void createAppNameRect() {
        if (mItemInfo != null) {
            String appName = mItemInfo.title;
            if (appName == null || appName.length() == 0) {
                appName = " ";
            }
            int max_length = (int) Constants.mode(Constants.SINGLE_PAGE_MODE).max_app_name_length;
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

        if (Constants.SHOW_APP_NAME) {
            setShowAppName(true);
        }
    } // end createAppNameRect

    public TextView getAppNameRect() {
        return mAppNameRect;
    }

    @Override
    public void clear(boolean resetResource) {
        super.clear(resetResource);

        if (mUseCellRenderTarget) {
            if (mRenderTarget!=null) {
                mRenderTarget.delete(resetResource);
            }
        }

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

    /**
     * Fades the floating title from its current alpha to 0 and then disposes of it and its
     * texture. A null timeline starts the fade at once; otherwise the fade is appended to the
     * caller's timeline.
     */
    public void hideLongPressAppName(AnimationTimeLine timeLine, float duration) {
        if (mLongPressTextRect != null) {
            if(mHideLongPressTextRectAnim!=null && !mHideLongPressTextRectAnim.isFinished()) {
                mHideLongPressTextRectAnim.kill();
            }
            mHideLongPressTextRectAnim = new SceneNodeTweenAnimation(mLongPressTextRect);
            mHideLongPressTextRectAnim.setDuration(duration);
            mHideLongPressTextRectAnim.setEasingInOutType(14);
            // Temporary vectors come from a pool and must be released once the value is copied
            // out.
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
     * Returns -1 near the left screen edge, 1 near the right edge, 0 elsewhere. Example:
     * single-page cell_width 160 gives a 40-unit margin, so on a 720-wide screen x 30 gives -1 and
     * x 700 gives 1.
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

    /**
     * Moves the lift shadow by the deltas unless either offset would exceed 20 units, in which
     * case the whole move is skipped.
     */
    public void updateShadow(float deltax, float deltay, float deltaz) {
        if (mDisplayOutterShadowRect != null) {
            Vector3f t = mDisplayOutterShadowRect.getLocation();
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

    public void hideOuterShadow() {
        if (mDisplayOutterShadowRect != null) {
            mDisplayOutterShadowRect.removeFromParent();
            mDisplayOutterShadowRect.clear(true);
            mDisplayOutterShadowRect = null;
        }
    }

    /**
     * The readers test the same literal masks the setters write.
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
        float startX = mLayoutProp.flag_message_offset_x;
        startX -= mFlagMessageRect.getScale().x;
        startX += mLayoutProp.flag_message_width / 2.0f;
        return startX;
    }

    /**
     * The badge drops by the icon offset when app names are shown.
     */
    private float getFlagMessageRectY() {
        float startY = mLayoutProp.flag_message_offset_y;
        if (Constants.SHOW_APP_NAME) {
            startY += Constants.icon_view_off_set_y;
        }
        return startY;
    }

    /**
     * The hit area is the full cell when the background shows and only the icon square otherwise.
     */
    protected void createBoundingRect() {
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

    /**
     * Re-places the badges and magnify parts; call it after any of them is created or resized.
     */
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

    /**
     * Resets icon quads to their standard offsets for the current mode: icons drop 15 units in
     * multi-page mode, and overlay, active view and download badge use getIconDeltay. The cell
     * must hold an item.
     */
    public void layoutIcon() {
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

            Vector3f pos = mForegroundRect.getLocation();
            float y = 0;
            if (Constants.MULTI_PAGE_MODE == Constants.sPageMode) {
                // icons sit a little lower in multi page mode
                y = -15;
            }
            float iconY = Constants.icon_view_off_set_y;
            if (!Constants.SHOW_APP_NAME) {
                iconY = 0;
            }
            mForegroundRect.setTranslate(pos.x, iconY + y, pos.z);
            mForegroundRect.updateWorldTransforms();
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
     * Positions use the single-page layout regardless of mode, because the parent scale handles
     * other modes. mFlagNewAnim must exist whenever the badge does.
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

    /**
     * Skipped while message badges are switched off.
     */
    public void layoutMessageFlagRect() {
        if(mFlagMessageRect != null && isShowMessageFlag()) {
            float x = getFlagMessageRectX();
            float y = getFlagMessageRectY();
            mFlagMessageRect.setTranslate(x, y, 0);
            mFlagMessageRect.updateGeometricState();
        }
    }

    /**
     * Stencil and lens move together to the mode's lens offset, so the lens stays inside its mask.
     */
    public void layoutMagnifyGlassRect() {
        if (mStencilNode != null && mMagnifyGlassRect != null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            mStencilNode.setTranslate(prop.magnify_x_offset,  prop.magnify_y_offset, 0);
            mMagnifyGlassRect.setTranslate(prop.magnify_x_offset,  prop.magnify_y_offset, 0);
        }
    }

    /**
     * The composed icon has no shadow margin, so it is shifted by half the margin around the full
     * icon. Example: shadow size 120 and icon 96 give a margin of 12, shifted 6, plus the icon
     * offset when names are shown (16 with an offset of 10).
     */
    private float getIconDeltay() {
        LayoutProperty prop = Constants.mode(1);
        float iconSize = prop.icon_size_origin;
        float iconShadow = prop.icon_size_with_shadow;
        float deltax = (iconShadow - iconSize) / 2.0f;
        float deltay = deltax / 2.0f;
        prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float ratio = 1.0f;
        // The ratio stays 1 when SINGLE_PAGE_MODE equals 1; otherwise it rescales the shift from
        // mode 1's sizes to single-page sizes.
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
     * Calendar items get a hidden CalendarView whose content is composed into the overlap texture.
     * Weather items get a WeatherView, attached when it is not drawn into a render target and
     * positioned at the icon offset. Other packages get nothing.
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
     * Only items flagged as needing a download get the view; it is offset by the icon shift.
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
     * Builds all parts once. The order matters: the render target exists before the background's
     * viewport is set and before the display quad samples it, the active icon view before the
     * overlap quad, and badges before doLayout places them.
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
            // Badges, name and the initial message count are built only for real items.
            if (!isEmptyCell()) {
                createFlagNewRect();
                createAppNameRect();
                // if have message number need show it at first time.
                int number = mItemInfo.messagesNumber;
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
            // The download state is applied after layout so the badge starts in the right state.
            initDownloadState();
            setNeedDisplay();
            mIsCellContentInited = true;
        }
    }

    /**
     * Installed items go straight to COMPLETE, which removes the badge. Because the local
     * downloading flag is false, an uninstalled item gets NEED_DOWNLOAD.
     */
    private void initDownloadState() {
        if (mItemInfo == null) {
            return;
        }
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
     * Builds the active-icon selection covers sized to the single-page cell and drawn to screen.
     * The background half is built only outside the Gaussian theme.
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
        
        rs.setIsPolygonOffset( true);
        rs.setPolygonOffsetFactorUnits( -1f, -2f);
        
        rs.setIsEnableDepthTest(true);

        rect.setImageName(coverImageName);
        mMultiSelectedCoverRectForActiveIcon = rect;
        mMultiSelectedCoverRectForActiveIcon.setRenderQueue(1);
        mMultiSelectedCoverRectForActiveIcon.setRenderTarget(null);
        mMultiSelectedCoverRectForActiveIcon.setViewPort(null);
        
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mMultiSelectedCoverRectForActiveIcon.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER);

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

    /**
     * Returns null when the slot's background image is unchanged. Otherwise it returns a 0.3 s
     * cross-fade in which the old image, on the reset quad, fades out over the new one. The caller
     * starts the timeline.
     */
    public AnimationTimeLine reSetBackground() {

        AnimationTimeLine line = null;

        final String oldImageName = new String( mBackgroundImageName);
        final String newBackgroundImageName = Page.getBackgroundImageName( getRowIndex(), getColIndex());

        if (!oldImageName.equals(newBackgroundImageName)) {

            if (LOG.ENABLE_DEBUG) {
                log.info("### cell newImageName = " + newBackgroundImageName);
            }

            if (mCellResetBackgroundAlphaAnimationTimeLine != null) {
                mCellResetBackgroundAlphaAnimationTimeLine.forceFinish();
                mCellResetBackgroundAlphaAnimationTimeLine = null;
            }

            mCellResetBackgroundAlphaAnimationTimeLine = new AnimationTimeLine();
            SceneNodeTweenAnimation backgroundAlphaAnimation = new SceneNodeTweenAnimation( mResetBackgroundRect);
            backgroundAlphaAnimation.setDuration( 0.3f);
            backgroundAlphaAnimation.setEasingInOutType( 14);
            backgroundAlphaAnimation.setFromTo( 3, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
            mCellResetBackgroundAlphaAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onStart() {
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
                    mCellResetBackgroundAlphaAnimationTimeLine = null;
                    clearResetBackgroundRectProperty();
                    PageView pageView = MainView.getInstance().getPageView();
                    if ( pageView.getSelectedCell() != Cell.this ) {
                        // Afterwards the cell goes back to render-target mode, except when
                        // selected or at layer status 1 or 3.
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

    /**
     * Sets the slot's background immediately, with no fade.
     */
    public void reSetBackgroundNoAnimation() {

        setBackgroundImageName(Page.getBackgroundImageName(getRowIndex(), getColIndex()));
        mBackgroundRect.setImageName(mBackgroundImageName);
        
        setNeedDisplay();
    }

	/**
	 * Hides drop covers and the no-space text on both the current and previous page.
	 */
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

	/**
	 * Finds the page under the dragged cell and shows whether it can take the cell. Only hidden or
	 * locked pages show a cover: green if all cells can drop or the cell already lives there,
	 * otherwise a no-space message.
	 */
	public void coverShow() {
		Vector3f nodeLoc = new Vector3f();
		getWorldTranslate(nodeLoc);
		float worldX = nodeLoc.x;
		float worldY = nodeLoc.y;
		mCurrentStayPage = MainView.getInstance().getPageView().getPageByTouchPointInWorldCoordinate(worldX, worldY, true);
		
		// With statuses 32 and 16 both set, the float page itself is not a drop target.
		if (StatusManager.getInstance().getLauncherStatus(32)&&
				StatusManager.getInstance().getLauncherStatus(16)&&
				mCurrentStayPage == MainView.getInstance().getFloatPageNode().getCurrentFloatPage()){
			mCurrentStayPage = null;
		}
		
		if (mCurrentStayPage != null) {
			if (mCurrentStayPage != mPreStayPage) {
				if (mPreStayPage != null) {
					mPreStayPage.hideAllCover();
				}
				mPreStayPage = mCurrentStayPage;
			}
			
			boolean result = mCurrentStayPage.canDropAllCell(1);
			if (mCurrentStayPage.isPageHidden() || mCurrentStayPage.isPageLock()) {
				if (result || getParent() == mCurrentStayPage) {
					mCurrentStayPage.showCanDropCover();
				} else {
					mCurrentStayPage.showPageNoSpaceText();
					mCurrentStayPage.showCanNotDropCover();
				}
			}
		}else{
			// Over no page, the previous page stays current so coverHide can still clear it.
			mCurrentStayPage = mPreStayPage;
		}
	}

    /**
     * Only the shadow quad follows immediately; other parts pick the target up the next time their
     * property setter runs.
     */
    public void changeRenderTarget(RenderTarget targetRender) {
        mRenderTarget = targetRender;
        if (mForegroundShadowRect != null) {
            mForegroundShadowRect.setRenderTarget(targetRender);
        }
    }

    /**
     * A cell with a private target keeps its own texture name.
     */
    public void setRenderTargetName(String name) {
        if (!mUseCellRenderTarget) {
            mRenderTargetTextureName = name;
        }
    }

    /**
     * Makes a private target sized to one cell under a unique name and registers its texture so
     * the display quad can sample it. It does nothing for cells that borrow a shared target.
     */
    protected void createRenderTarget() {
        if (mUseCellRenderTarget) {
            long uid = World.uid();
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

    /**
     * Three cases: a private target shows the whole texture; a shared target shows only this
     * slot's UV rectangle; otherwise a quad is still made with whatever texture name is set.
     */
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
            RenderTarget.UV uv = mRenderTarget.getUV(mRowIndex, mColIndex);
            // The UVs go in quad order: bottom-left, bottom-right, top-right, top-left, taken from
            // the slot's u and v ranges.
            float[] texArray = new float[] { uv.u[0], uv.v[0], uv.u[1], uv.v[0], uv.u[1], uv.v[1], uv.u[0], uv.v[1] };
            mDisplayRect.setDiffuseUV(texArray);
            rs.setIsEnableBlend(false);
        }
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

    /**
     * Refreshes the icon pixels from the model. It builds the icon quad if missing, or pushes the
     * model's bitmap into the existing texture.
     */
    public void update() {
        Bitmap bmap = null;
        if (mItemInfo != null) {
            bmap = LauncherModel.getBitmap(mItemInfo.id);
        }
        if (mForegroundRect == null) {
            createForegroundRect();
        } else if (bmap != null) {
            TextureManager tm = World.getInstance().getTextureManager();
            Texture t = tm.getTexture(mForegroundImageName);
            t.setBitmap(bmap);
        }
        setNeedDisplay();
    }

    /**
     * Prepares a lift: shrinks the icon, records the start position, shows the shadow and a
     * floating title where needed, draws to screen above other cells, marks the cell pressed, sets
     * up blur or magnify effects, and starts the lift tween.
     */
    public void longPressCommonInvoke() {

        setIconScale(0.99f, false);
        saveInitPos();

        MainView.getInstance();
        showOuterShadow();
        setShowOuterShadow(usePageCellStatus);
        setRenderBgToRenderTarget(false);
        // The floating title is needed in other modes, and in single-page mode only when names are
        // hidden.
        if (Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
            setShowLongPressAppName(true);
            showLongPressAppName();
        } else if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE && !Constants.SHOW_APP_NAME){
            setShowLongPressAppName(true);
            showLongPressAppName();
        } else {
            setShowLongPressAppName(false);
        }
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
                // On the float page the blur uses post layer 1. The blurred background briefly
                // takes layer 0 and returns to 1 through a one-shot event.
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
                      
            if( Constants.sPageMode == Constants.SINGLE_PAGE_MODE 
                    && getPreParent() != null ){
                // In single-page mode the blurred quad is scaled to half the cell size times the
                // layout factors. Example: 160 x 200 gives 80 x 100 before the factors.
                LayoutProperty single = Constants.mode( Constants.SINGLE_PAGE_MODE);
                float currentXScale = ((float) single.cell_width)/2f;
                float currentYScale = ((float) single.cell_height)/2f;
                mBackgroundGaussianRect.setScale((currentXScale)*single.select_cell_gaussian_background_sale_x_factor,
                        (currentYScale)*single.select_cell_gaussian_background_sale_y_factor,1);
                mBackgroundGaussianRect.updateGeometricState();
            }
        } else {
            if (SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)){
                MainView.getInstance().setUsePostEffect(true);
                setShowMagnifyGlass(true);
            }
        }

        cellLongPressAnimation();

    }

    /**
     * Lifts the cell toward the camera over 0.2 s, fades in the shadow and title, and adds the
     * press-release tweens. The result goes into the shared static timeline, which must exist. The
     * shadow quad must already exist.
     */
    private void cellLongPressAnimation() {
        mCellLongpressAnimationTimeLine = null;
        mCellLongpressAnimationTimeLine = new AnimationTimeLine();

        SceneNodeTweenAnimation cellup = new SceneNodeTweenAnimation(this);
        cellup.setDuration(0.2f);
        cellup.setEasingInOutType(14);

        Vector3f cameraLoc = World.getInstance().getCameraManager().getMainCamera().getLocation();

        Vector3f from = new Vector3f();
        this.getWorldTranslate(from);
        Vector3f localF = this.getLocation();
        float cameraz = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
        float f = MainView.getInstance().getPageView().createZFromScale(1f, 0, cameraz, 1.05f);

        // The lift keeps the cell on the same line of sight: x and y shrink by (camera z - f) /
        // camera z. Example: camera z 1000, f 50 gives 0.95, so a cell at (100, 200, 0) moves to
        // (95, 190, 50).
        float resultx = (cameraLoc.z - f) / cameraLoc.z;
        float resulty = (cameraLoc.z - f) / cameraLoc.z;

        Vector3f to = new Vector3f(from.x * resultx, from.y * resulty, from.z + f);

        // The world target is turned into the parent's local space because the tween sets local
        // translation.
        Transform tinv = this.getParent().getWorldTransform().inverse();
        Vector3f result = new Vector3f();
        tinv.transformVector(to, result);

        cellup.setFromTo(0, localF.x, localF.y, localF.z, result.x, result.y, result.z);

        mCellLongpressAnimationTimeLine.setAnimation(0, cellup);


        SceneNodeTweenAnimation outshadow = new SceneNodeTweenAnimation(mDisplayOutterShadowRect);
        outshadow.setDuration(0.2f);
        outshadow.setEasingInOutType(14);
        outshadow.setFromTo(3, 1, 1, 1, 0, 1, 1, 1, 1);
        mCellLongpressAnimationTimeLine.setAnimation(0, outshadow);

        if (mLongPressTextRect != null) {
            SceneNodeTweenAnimation longPressTextRectAnim = new SceneNodeTweenAnimation(mLongPressTextRect);
            longPressTextRectAnim.setDuration(0.2f);
            longPressTextRectAnim.setEasingInOutType(14);
            longPressTextRectAnim.setFromTo(3, 1, 1, 1, 0, 1, 1, 1, 1);
            mCellLongpressAnimationTimeLine.setAnimation(0, longPressTextRectAnim);
        }

        setUpInOtherAnimation(mCellLongpressAnimationTimeLine, 0.2f);

        // The touch point is captured now and used when the lift ends, so later touch updates do
        // not move the drag anchor.
        final float touchX = mTouchX;
        final float touchY = mTouchY;

        mCellLongpressAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onComplete() {
                super.onComplete();

                Cell.this.setIconScale(-1, true);
                mCellLongpressAnimationTimeLine = null;

                // Set the drag point when the animation completes
                float dragPointX = touchX - Constants.screen_width / 2;
                float dragPointY = Constants.screen_height / 2 - touchY;
                Vector3f objLocation = new Vector3f();
                Cell.this.getWorldTranslate(objLocation);
                dragPointX -= objLocation.x;
                dragPointY -= objLocation.y;
                Cell.this.setDragPoint(dragPointX, dragPointY);
            }
        });
        cellLongPressAnimationTimeLine.setAnimation(0, mCellLongpressAnimationTimeLine);

        // The blurred alpha quad fades out with the lift, or hides at once on the float page.
        if(Constants.sIsGaussianTheme){
            if(MainView.getInstance().getFloatPageNode() != null &&
                    MainView.getInstance().getFloatPageNode().getCurrentFloatPage() == this.getParent()){
                mBackgroundAlphaRect.setVisibility(false);
            } else {
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mBackgroundAlphaRect);
                guassianAlpha.setDuration(0.2f);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3,1,1,1,1,0,0,0,0);
                mCellLongpressAnimationTimeLine.setAnimation(0,guassianAlpha);
                guassianAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mBackgroundAlphaRect.setVisibility(false);
                    }
                });
            }
        }
    }

    @Override
    public void updateWorldBoundingVolume() {
        updateSelfWorldBoundingVolume();
        if (Constants.sPageMode != Constants.MULTI_PAGE_MODE || DragLayer.getInstance().getStatus() != 2 || StatusManager.getInstance().getLauncherStatus(32768)) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                sn.updateWorldBoundingVolume();
            }
        }
    }

    @Override
    public void updateWorldTransforms() {
        updateSelfWorldTranform();
        // The same children rule as the bounding volume override above.
        if (Constants.sPageMode != Constants.MULTI_PAGE_MODE || DragLayer.getInstance().getStatus() != 2 || StatusManager.getInstance().getLauncherStatus(32768)) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                sn.updateWorldTransforms();
            }
        }
    }

    /**
     * Draws badges in single-page mode, or in any mode while the page view animation runs. The
     * new-app badge draws only with no messages pending, and the message badge only with a
     * positive count.
     */
    protected void drawFlag(Camera c) {
        // Draw the flag
        if (mItemInfo != null) {
            if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode || ((MainView.getInstance().getPageView().getPageViewAnimation() != null) && MainView.getInstance().getPageView().getPageViewAnimation().isAnimationRunning())) {
                if (isShowMessageFlag() && isNewlyInstalledApp() && mItemInfo.messagesNumber <= 0) {
                    if (mFlagNewRect != null && mFlagNewRect.isVisible()) {
                        mFlagNewRect.draw(c);
                    }
                    
                    if (mFlagNewAnim != null && mFlagNewRect.isVisible()) {
                        mFlagNewAnim.draw(c);
                    }
                }
                
                if (isShowMessageFlag() && mItemInfo.messagesNumber > 0) {
                    if (mFlagMessageRect != null && mFlagMessageRect.isVisible()) {
                        mFlagMessageRect.draw(c);
                    }
                    
                    if (mFlagMessageAnim != null && mFlagMessageRect.isVisible()) {
                        mFlagMessageAnim.draw(c);
                    }
                }
            }
        }
    }

    /**
     * The name draws only while attached to this cell and shown, in single-page mode or during a
     * name fade.
     */
    protected void drawText(Camera c) {
        // Draw the app name
        if (mAppNameRect != null && mAppNameRect.getParent() == this && isShowAppName()
                && (Constants.sPageMode == Constants.SINGLE_PAGE_MODE || mAppNameAnim != null)) {
            mAppNameRect.draw(c);
        }
    }

    /**
     * Per-frame drawing. Theme copies take over while the cube exists; otherwise content is either
     * repainted into the render target when needed or drawn straight to screen, followed by
     * shadows, badges, names, covers and effects common to both modes.
     */
    @Override
    public void draw(Camera c) {
        // Hidden cells, cells with a hidden parent, and cells outside the camera's view are
        // skipped entirely.
        if (!isVisible() || (getParent() != null && !getParent().isVisible())
                || cullWithCameraRect(c))
            return;
        if (mRotateParent != null) {
            for (int i = 0; i < 3; i++) {
                if (mThemesCell[i] != null) {
                    mThemesCell[i].draw(c);
                }
            }
        } else {
            if (mRenderBackgroundToRenderTarget) {
                // The target is repainted only when the cell is marked for display. Each part's
                // property setter runs first so its viewport matches the current slot, which can
                // change between repaints.
                if (isNeedDisplay()) {
                    drawSpecialsForCell(true);

                    if (isShowBackground()) {
                        setBackgroundProperty(false);
                        mBackgroundRect.draw(mCellCamera);
                    }
                    if (mForegroundRect != null && isShowForeground()) {
                        setForegroundProperty(false);
                        mForegroundRect.draw(mCellCamera);
                        if (mForegroundOverlapRect != null) {
                            setForegroundOverlapProperty(false);
                            mForegroundOverlapRect.draw(mCellCamera);
                        }
                    }
                    if (mForegroundShadowRect != null && isShowForegroundShadow()) {
                        setForegroundShadowProperty(false);
                        mForegroundShadowRect.draw(mCellCamera);
                    }
                    if (mItemInfo != null && mItemInfo.isNeedDowload &&
                            mDownloadView != null && mDownloadView.isVisible() &&
                            mDownloadView.getStaticRect().isVisible()) {
                        setDownloadStaticRectProperty(false);
                        mDownloadView.getStaticRect().draw(mCellCamera);
                    }
                    if (mCellIntoPageEditModeCover != null && isShowCellIntoPageEditModeCover() && mActiveIconView == null) {
                        setCellIntoPageEditModeProperty();
                        mCellIntoPageEditModeCover.draw(mCellCamera);
                    }

                    if (DebugInfoManager.isPageCellIndexDebugEnable && mIndexNode != null) {
                        updateTestIndexNode();
                        mIndexNode.draw(mCellCamera);
                    }

                    // Badges and name are moved into the target here each time so they are cached
                    // with the icon, using the origin viewport.
                    if (mDrawNewFlagAndTextToRenderTarget) {
                        ViewPort vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                        if (mFlagNewRect != null) {
                            mFlagNewRect.removeFromParent();
                            mFlagNewRect.updateGeometricState();
                            mFlagNewRect.setRenderQueue(0);
                            mFlagNewRect.setRenderTarget(mRenderTarget);
                            mFlagNewRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                        }
                        if (mFlagMessageRect != null) {
                            mFlagMessageRect.removeFromParent();
                            mFlagMessageRect.updateGeometricState();
                            mFlagMessageRect.setRenderQueue(0);
                            mFlagMessageRect.setRenderTarget(mRenderTarget);
                            mFlagMessageRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                        }
                        if (mAppNameRect != null) {
                            mAppNameRect.removeFromParent();
                            mAppNameRect.updateGeometricState();
                            mAppNameRect.setRenderQueue(0);
                            mAppNameRect.setRenderTarget(mRenderTarget);
                            mAppNameRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                        }

                        drawFlag(mCellCamera);

                        if (mAppNameRect != null && mAppNameRect.getParent() == null && isShowAppName()
                                && (Constants.sPageMode == Constants.SINGLE_PAGE_MODE || mAppNameAnim != null)) {
                            mAppNameRect.draw(mCellCamera);
                        }
                    }
                    // After the repaint, mipmap generation is turned off and the display flag
                    // cleared, so later frames reuse the cached pixels.
                    if (mRenderTarget != null) mRenderTarget.setGenMipmap(false);
                    disableDisplayUpdate();
                }

                // The cached pixels are shown every frame unless the page draws its cells in one
                // batch.
                if (mDisplayRect != null && !mIsDrawBatch) {
                    mDisplayRect.setRenderQueue(1);
                    mDisplayRect.getRenderState().setIsClear(false);

                    if (getInteractionState() == 1) {
                        mDisplayRect.getRenderState().setIsPolygonOffset(true);
                        mDisplayRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    } else {
                        mDisplayRect.getRenderState().setIsPolygonOffset(true);
                        mDisplayRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    }
                    // Post-rendered display quads drop polygon offset; normal ones get depth
                    // testing.
                    if(!mDisplayRect.getRenderState().isPostRender()){
                        mDisplayRect.getRenderState().setIsEnableDepthTest(true);
                    }else{
                        mDisplayRect.getRenderState().setIsPolygonOffset(false);
                    }
                    if (mIsDrawWithPostEffect){
                        mDisplayRect.setRenderQueue(3);
                    }
                    mDisplayRect.draw(c);
                }
            } else {
                // The screen path redraws every part every frame in this order: blurred icon,
                // background, overlay, icon and overlap, download badge, shadow.
                drawSpecialsForCell(false);
                if( Constants.sIsGaussianTheme && mItemInfo != null &&
                        MainView.getInstance().getPageView().mMultiSelectNode != null &&
                        MainView.getInstance().getPageView().mMultiSelectNode.getCurrentSelectedCellCount()>0){
                    updateBackgroundUV();
                    if( mGaussianIconRect != null)
                        mGaussianIconRect.draw(c);
                }
                if (mBackgroundRect != null && isShowBackground()) {
                    if (mBackgroundRect.getMaterial() instanceof TwoTextureDifferentTexCoordMaterial) {
                        updateBackgroundUV();
                    }
                    mBackgroundRect.draw(c);
                }
                if (mBackgroundOverlayCover != null) {
                    mBackgroundOverlayCover.draw(c);
                }
                if (mForegroundRect != null && isShowForeground()) {
                    mForegroundRect.draw(c);
                    if (mForegroundOverlapRect != null) {
                        mForegroundOverlapRect.draw(c);
                    }
                }
                if (mItemInfo != null && mItemInfo.isNeedDowload &&
                        mDownloadView != null && mDownloadView.isVisible() &&
                        mDownloadView.getStaticRect().isVisible()) {
                    mDownloadView.getStaticRect().draw(c);
                }

                if (mForegroundShadowRect != null && isShowForegroundShadow()) {
                    mForegroundShadowRect.draw(c);
                }
            }

            // Everything from here on draws in both modes, on top of the cell content.
            if (mDisplayOutterShadowRect != null && isShowOuterShadow()) {
                mDisplayOutterShadowRect.setRenderQueue(1);
                if(getInteractionState() == 1){
                }
                mDisplayOutterShadowRect.getRenderState().setIsEnableBlend(true);

                mDisplayOutterShadowRect.draw(c);
            }

            if (mDisplayInnerShadowRect != null && isShowInnerShadow()) {
                mDisplayInnerShadowRect.setRenderQueue(1);
                if(getInteractionState() == 1){
                    mDisplayInnerShadowRect.getRenderState().setIsPolygonOffset(true);
                    mDisplayInnerShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    mDisplayInnerShadowRect.getRenderState().setIsEnableDepthTest(true);
                }else{
                    mDisplayInnerShadowRect.getRenderState().setIsPolygonOffset(true);
                    mDisplayInnerShadowRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                    mDisplayInnerShadowRect.getRenderState().setIsEnableDepthTest(true);
                }
                mDisplayInnerShadowRect.getRenderState().setIsEnableBlend(true);
                mDisplayInnerShadowRect.getRenderState().setIsEnableDepthTest(true);

                mDisplayInnerShadowRect.draw(c);
            }

            if (!mDrawNewFlagAndTextToRenderTarget) {
                drawFlag(c);
            }
            // Draw long press app name text
            if (mLongPressTextRect != null && isShowLongPressAppName()) {
                mLongPressTextRect.draw(c);
            }

            if (!mDrawNewFlagAndTextToRenderTarget) {
                drawText(c);
            }

            if (mActiveIconView != null && mActiveIconView.isVisible() && !mActiveIconView.isDrawToRenderTarget()) {
                mActiveIconView.draw(c);
            }

            if (mItemInfo != null && mItemInfo.isNeedDowload &&
                    mDownloadView != null && mDownloadView.isVisible() &&
                    mDownloadView.getProgressRect().isVisible()) {
                mDownloadView.draw(c);
            }

            if (mMultiSelectedCoverRectForActiveIcon != null && isShowMultiSelectCoverForActiveIcon()) {
                mMultiSelectedCoverRectForActiveIcon.draw(c);
                if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
                    mMultiSelectedCoverBackgroundRectForActiveIcon.draw(c);
                }
            }
            if (mCellIntoPageEditModeAnimationCover != null && isShowCellIntoPageEditModeAnimationCover()) {
                mCellIntoPageEditModeAnimationCover.draw(c);
            }
            if (mDownStateRect != null) {
                mDownStateRect.draw(c);
            }
            if (mMultiSelectedCoverRect != null && isShowMultiSelectCover() && mActiveIconView == null) {
                mMultiSelectedCoverRect.draw(c);
                mMultiSelectedCoverBackgroundRect.draw(c);
            }
            if (!Constants.sIsGaussianTheme && mCellSpreadOutAnimationCover != null && mCellSpreadOutAnimationCover.getParent() != null ) {
                if(LOG.ENABLE_DEBUG){
                    log.info("### draw mCellSpreadOutAnimationCover");
                }
                mCellSpreadOutAnimationCover.draw(c);
            }
            if(mResetBackgroundRect != null && mResetBackgroundRect.getParent() != null){
                mResetBackgroundRect.draw(c);
            }
            // The stencil disc is drawn first to mark the lens area, then the lens is drawn where
            // the mask allows.
            if(mItemInfo != null && mIsShowMagnifyGlass && SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)){
                if(mMagnifyGlassRect != null) {
                    updateMagnifyGlassUV();
                    if (mMagnifyGlassRect.isVisible()) {
                        mStencilNode.draw(c);
                        mMagnifyGlassRect.draw(c);
                    }
                }
            }
            // The blurred background and alpha quads draw last. Their UVs are recomputed each
            // frame from the cell's screen position.
            if (mItemInfo != null && mIsDrawWithPostEffect) {
                updateBackgroundUV();
                if (mBackgroundGaussianRect != null) {
                    mBackgroundGaussianRect.draw(c);
                }
                if (mBackgroundAlphaRect != null && mBackgroundAlphaRect.isVisible()) {
                    mBackgroundAlphaRect.draw(c);
                }
            }
        }
    }

    public void setPageCellEnableCollided(boolean enable) {
        mEnableCollided = enable;
    }

    public boolean isPageCellEnableCollided() {
        return mEnableCollided;
    }

    public void handleAnimation(CellAnimation.CELL_ANIMATION animation, float timeAdvance) {
        handleAnimation(animation, timeAdvance, null);
    }

    public void handleAnimation(CellAnimation.CELL_ANIMATION animation, float timeAdvance, ArrayList<Object> params) {
        cellAnimation.handleAnimation(animation, timeAdvance, params);
    }

    public boolean isNewlyInstalledApp() {
        return mItemInfo != null ? mItemInfo.isNewlyInstalled : false;
    }

    /**
     * Plays the dismiss animation on whichever badge is showing; new-app only when no messages are
     * pending. The badge switches to a texture-coordinate-limited material with blend mode 5 so
     * the animation can wipe it.
     */
    public void playCellFlagDismissAnimation(Timeline timeline) {
        if (mItemInfo != null) {
            if (isShowMessageFlag() && mItemInfo.messagesNumber > 0) {
                if (mFlagMessageAnim != null && mFlagMessageRect != null) {
                    mFlagMessageAnim.removeFromParent();
                    addChild(mFlagMessageAnim);
                    Material m = MaterialDef.createMaterial("TextureTexCoordLimitMaterial");
                    mFlagMessageRect.setMaterial(m);
                    mFlagMessageRect.getRenderState().setBlendMode(5);
                    mFlagMessageAnim.setRenderQueue(1);
                    mFlagMessageAnim.updateGeometricState();
                    mFlagMessageAnim.play(timeline);
                }
            }

            if (isNewlyInstalledApp() && mItemInfo.messagesNumber <= 0) {
                if (mFlagNewAnim != null && mFlagNewRect != null) {
                    mFlagNewAnim.removeFromParent();
                    addChild(mFlagNewAnim);
                    Material m = MaterialDef.createMaterial("TextureTexCoordLimitMaterial");
                    mFlagNewRect.setMaterial(m);
                    mFlagNewRect.getRenderState().setBlendMode(5);
                    mFlagNewAnim.setRenderQueue(1);
                    mFlagNewAnim.updateGeometricState();
                    mFlagNewAnim.play(timeline);
                }
            }
        }
    }

    /**
     * Reapplies theme-dependent parts: builds or drops edit-mode and selection covers, resets or
     * dims colors, updates the icon blend color, makes pending theme textures permanent, and
     * rebuilds the name.
     */
    public void applyTheme() {
        if (!Constants.sIsGaussianTheme) {
            if (mCellIntoPageEditModeCover == null) {
                createCellIntoPageEditModeCover();
            }
            if (mCellIntoPageEditModeAnimationCover == null) {
                createCellIntoPageEditModeAnimationCover();
            }
            if (mMultiSelectedCoverBackgroundRectForActiveIcon == null) {
                createMultiSelectCoverForActiveIcon();
            }

            if (mBackgroundRect != null)
                mBackgroundRect.setColor(1, 1, 1, 1);
            if (mForegroundRect != null)
                mForegroundRect.setColor(1, 1, 1, 1);
            if (mForegroundOverlapRect != null)
                mForegroundOverlapRect.setColor(1,1, 1, 1);
        } else {
            if (mCellIntoPageEditModeCover != null) {
                mCellIntoPageEditModeCover.clear(true);
                mCellIntoPageEditModeCover = null;
                setShowCellIntoPageEditModeCover(false);
            }
            if (mCellIntoPageEditModeAnimationCover != null) {
                mCellIntoPageEditModeAnimationCover.clear(true);
                mCellIntoPageEditModeAnimationCover = null;
                setShowCellIntoPageEditModeAnimationCover(false);
            }
            if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
                mMultiSelectedCoverBackgroundRectForActiveIcon.clear(true);
                mMultiSelectedCoverBackgroundRectForActiveIcon = null;
                setShowMultiSelectCoverForActiveIcon(false);
            }

            // In the Gaussian theme, cells on a page with status 1 are dimmed to 0.1.
            if ((getParent() instanceof Page || getParent() instanceof PageWithRenderTarget)) {
                if (1 == ((Page) getParent()).getPageStatus()) {
                    if (mBackgroundRect != null)
                        mBackgroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mForegroundRect != null)
                        mForegroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mForegroundOverlapRect != null)
                        mForegroundOverlapRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                }

            }

        }

        // The icon quads carry a TextureBlendModularColorMaterial, so the new global blend color
        // is pushed into them.
        if(mForegroundRect != null && mForegroundRect.getMaterial() != null){
            TextureBlendModularColorMaterial m = (TextureBlendModularColorMaterial) mForegroundRect.getMaterial();
            m.setBlendColor(Constants.sIconBlendColor,Constants.sIconBlendColor,Constants.sIconBlendColor,1);

            if(mForegroundOverlapRect != null && mForegroundOverlapRect.getMaterial() != null){
            TextureBlendModularColorMaterial mf = (TextureBlendModularColorMaterial) mForegroundOverlapRect.getMaterial();
            mf.setBlendColor(Constants.sIconBlendColor,Constants.sIconBlendColor,Constants.sIconBlendColor,1);
            }
        }

        removeChangeThemeNode();
        refreshAppName();
        setNeedDisplay();
    }

    /**
     * Only the name and redraw are needed for a light or dark variant.
     */
    public void applyGaussianDarkLight(){
        refreshAppName();
        setNeedDisplay();
    }

    /**
     * Rebuilds the label so it picks up the current paint and title.
     */
    public void refreshAppName() {
        if(mAppNameRect != null) {
            mAppNameRect.removeFromParent();
            mAppNameRect.clear(true);
            createAppNameRect();
        }
    }

    /**
     * Follows Constants.SHOW_MESSAGE_FLAG: showing re-attaches and brightens a message badge in
     * single-page mode, and hiding detaches it in all modes.
     */
    public void updateFlagVisibility() {
        if (Constants.SHOW_MESSAGE_FLAG) {
            setShowMessageFlag(true);
            if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode) {
                if (mFlagMessageRect != null && mItemInfo != null && mItemInfo.messagesNumber > 0) {
                    if (mFlagMessageRect.getParent() == null) {
                        addChild(mFlagMessageRect);
                    }
                    if(!mFlagMessageRect.isVisible()){
                        mFlagMessageRect.setVisibility(true);
                    }
                    mFlagMessageRect.setColor(1, 1, 1, 1);
                    updateGeometricState();
                }
            }
        } else {
            setShowMessageFlag(false);
            if (mFlagMessageRect != null && mItemInfo != null && mItemInfo.messagesNumber > 0) {
                mFlagMessageRect.removeFromParent();
                mFlagMessageRect.setVisibility(false);
                updateGeometricState();
            }
        }
        World.getInstance().updateGLView();
    }

    /**
     * Composes the cell as it looks on screen into a bitmap: the background image cropped or
     * scaled to the cell, the icon at its on-screen offset, and the title in modes 1 and 4 when
     * titles are on. It returns the bytes, or null when the background asset cannot be opened.
     * mItemInfo, icon data and both quads must exist.
     */
    public byte[] drawCell(Context context){
        String path = "";
        if(mItemInfo.isDockItem()){
            path = ResourceValue.path("dock_back.png", true);
        }else{
            int index = getCellIndex() + 1;
            path = ResourceValue.path("back",true) + index + ".png";
        }
        InputStream is = null;

        try {
            is = AssetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if( is == null){
            return null;
        }

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);

        LayoutProperty prop =  Constants.mode(Constants.sPageMode);
        Bitmap back = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int backw = back.getWidth();
        int backh = back.getHeight();

        // The background quad is attached only long enough to read its world transform. Its scale
        // is a half extent, so scale 80 means a 160-pixel width.
        if(mBackgroundRect.getParent() == null){
            this.addChild(mBackgroundRect);
            mBackgroundRect.updateWorldTransforms();
            mBackgroundRect.updateGeometricState();
        }

        Vector3f posBack = new Vector3f();
        mBackgroundRect.getWorldTranslate(posBack);
        Vector3f size = mBackgroundRect.getWorldTransform().getScale().clone();


        int destBackw = (int)(size.x*2);
        int destBackh = (int)(size.y*2);

        if(mBackgroundRect.getParent() != null){
            mBackgroundRect.removeFromParent();
            mBackgroundRect.updateWorldTransforms();
        }

        Bitmap bitmap;
        Canvas canvas;

        // Dock cells crop a strip of dock height from the background at the cell's screen x. If
        // the strip would run past the image edge, the rightmost columns are used. Example:
        // 720-wide image, 160-wide strip at x 600 crops from 560.
        if(mItemInfo.isDockItem()){
            //from back.png create a dock.png
            //the height should be different
            destBackh = (int)prop.dock_height;
            bitmap = Bitmap.createBitmap(destBackw, destBackh, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            int bh;
            if(destBackh < back.getHeight()){
                bh = destBackh;
            }else{
                bh = back.getHeight();
            }

            float x = posBack.x + Constants.screen_width/2;
            Bitmap bk;
            if((x > back.getWidth()) || (destBackw + x > back.getWidth())){
                //y always be ZERO
                bk = Bitmap.createBitmap(back, back.getWidth() - destBackw, 0, destBackw, bh);
            }else{
                bk = Bitmap.createBitmap(back, (int)x, 0, destBackw, bh);
            }
            canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight() ), new Rect(0, 0, destBackw, destBackh) ,p);
            bk.recycle();
        }else{
            bitmap = Bitmap.createBitmap(destBackw, destBackh, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(back, new Rect(0, 0, backw, backh), new Rect(0,0,destBackw,destBackh), p);
        }

        byte[] data = mItemInfo.iconData;
        String title = mItemInfo.title;

        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        if(mForegroundRect.getParent() == null){
            this.addChild(mForegroundRect);
            mForegroundRect.updateWorldTransforms();
        }

        Vector3f posIcon = new Vector3f();
        mForegroundRect.getWorldTranslate(posIcon);
        Vector3f sizeIcon = mForegroundRect.getWorldTransform().getScale().clone();

        int destIconw = (int)sizeIcon.x * 2;
        int destIconh = (int)sizeIcon.y * 2;

        if(mForegroundRect.getParent() != null){
            mForegroundRect.removeFromParent();
            mForegroundRect.updateWorldTransforms();
            mForegroundRect.updateGeometricState();
        }


        int iconw = icon.getWidth();
        int iconh = icon.getHeight();
        int ix = (int)((destBackw - destIconw)/2.0f);
        int iy ;

        // Bitmap rows run downward while world y runs upward. Non-dock icons are centred and then
        // shifted by the vertical gap between icon and background centres. Example: height 200,
        // icon 120, icon 10 above gives 40 - 10 = 30.
        if(mItemInfo.isDockItem()){
            //y is from bottom to up. ARGB is from up to bottom.
            iy = (int)(destBackh - (posIcon.y + Constants.screen_height/2) - (destIconh)/2) ;
        }else{
            iy = Math.round((destBackh - destIconh)/2.0f - (posIcon.y - posBack.y));
        }

        canvas.drawBitmap(icon, new Rect(0, 0, iconw, iconh), new Rect(ix, iy, ix + destIconw, iy + destIconh),p);

        if((1 == Constants.sPageMode || 4 == Constants.sPageMode) && !LauncherPreferences.isHideAppTitle() && title != null  && mAppNameRect != null){
            //handle the title
            Vector3f pos = new Vector3f();
            mAppNameRect.getWorldTranslate(pos);
            float tx;
            float ty;

            if(mItemInfo.isDockItem()){
                tx = pos.x;
                ty = destBackh - pos.y - mAppNameRect.getHeight() - posBack.y;
            }else{
                tx = pos.x - posBack.x - mAppNameRect.getWidth()/2.0f + destBackw/2.0f;
                ty = Math.round(posBack.y + destBackh/2.0f - pos.y - mAppNameRect.getHeight()/2.0f);
            }

            int ascent = (int)Math.ceil(-(com.mitara.launcher.view.TextView.sAppPaint.ascent()));
            int descent = (int)Math.ceil(com.mitara.launcher.view.TextView.sAppPaint.descent());
            int measuredTextWidth = (int)Math.ceil(com.mitara.launcher.view.TextView.sAppPaint.measureText(title));
            int textHeight = ascent + descent;
            // The title is limited to the cell width and ellipsized at the end, then drawn into
            // the label's on-screen rectangle.
            int textWidth = Math.min((int)prop.cell_width, measuredTextWidth);
            String newText = TextUtils.ellipsize(title, new TextPaint(com.mitara.launcher.view.TextView.sAppPaint), textWidth, TextUtils.TruncateAt.END).toString();
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            float descenta = com.mitara.launcher.view.TextView.sAppPaint.descent();

            Bitmap bmap = Bitmap.createBitmap(textWidth, textHeight, config);
            Canvas canvasa = new Canvas(bmap);
            canvasa.drawText(newText, 0, textHeight - descenta, com.mitara.launcher.view.TextView.sAppPaint);
            canvas.drawBitmap(bmap, new Rect(0, 0, bmap.getWidth(), bmap.getHeight()), new Rect((int)tx, (int)ty, (int)tx + (int)mAppNameRect.getWidth(), (int)ty + (int)mAppNameRect.getHeight()), p);

            bmap.recycle();
        }
        byte[] bd = Utils.Bitmap2Bytes(bitmap);

        back.recycle();
        bitmap.recycle();
        icon.recycle();

        return bd;
    }

    public void setAppNamePaint(Paint paint) {
        mAppNamePaint = paint;
    }

    /**
     * During a theme change only the base node color changes. Otherwise the color is recorded and
     * pushed to parts; in render-target mode background and icon stay untinted because their
     * cached image reaches the screen through the tinted display quad.
     */
    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        if (!ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
            mCurrentColor.set(r,g,b,a);
            if (mDisplayRect != null && mRenderBackgroundToRenderTarget) {
                mDisplayRect.setColor(r, g, b, a);
            }
            if ( mAppNameRect != null) {
                mAppNameRect.getTextView().setColor(r,g,b,a);
            }
            if ( mFlagMessageRect!= null) {
                mFlagMessageRect.setColor(r, g, b, a);
            }
            if (mFlagNewRect != null) {
                mFlagNewRect.setColor(r, g, b, a);
            }
            if (mActiveIconView!=null) {
                mActiveIconView.setColor(r,g,b,a);
            }
            if (!mRenderBackgroundToRenderTarget){
                if (mBackgroundRect != null) {
                    mBackgroundRect.setColor(r, g, b, a);
                }
                if (mForegroundRect != null) {
                    mForegroundRect.setColor(r, g, b, a);
                }
                if (mForegroundOverlapRect != null){
                    mForegroundOverlapRect.setColor(r,g,b,a);
                }
                if (mDownloadView != null){
                    mDownloadView.getStaticRect().setColor(r, g, b, a);
                }
            }
        }
    }

    /**
     * Computes inner-shadow edges from how far each neighbour sits in front. The depth difference
     * over three cell widths gives the shadow depth. Example: cell 160 gives 480; a left neighbour
     * 48 in front gives 0.1, so the horizontal range becomes (0, 0.1, ...).
     */
    public void updateUnlockAnimationOneFrame() {
        if (mDisplayInnerShadowRect != null) {
            float myZ = getLocation().z;
            float innerShadowWidth = mLayoutProp.cell_width * 3;
            //set h
            Cell leftBrother = getLeftBrother();
            float leftInnerShadowStart = 0;
            if (leftBrother != null) {
                float leftBrotherLocationZ = leftBrother.getLocation().z;
                if (leftBrotherLocationZ <= myZ) {
                    mInnerShadowSize_h.x = 0;
                    mInnerShadowSize_h.y = leftInnerShadowStart;
                } else {
                    float para = ((leftBrotherLocationZ -  myZ) / innerShadowWidth);
                    mInnerShadowSize_h.x = leftInnerShadowStart;
                    mInnerShadowSize_h.y = leftInnerShadowStart + para;
                }
            } else {
                mInnerShadowSize_h.x = 0;
                mInnerShadowSize_h.y = 0;
            }
            float rightInnerShadowStart = 1;
            Cell rightBrother = getRightBrother();
            if (rightBrother != null) {
                float rightBrotherLocationZ = rightBrother.getLocation().z;
                if (rightBrotherLocationZ <= myZ) {
                    mInnerShadowSize_h.z = rightInnerShadowStart;
                    mInnerShadowSize_h.w = rightInnerShadowStart;
                } else {
                    // The right edge shrinks from 1. Example: a neighbour 96 in front gives 1 -
                    // 0.2 = 0.8.
                    float para = ((rightBrotherLocationZ - myZ) / innerShadowWidth);
                    mInnerShadowSize_h.z = rightInnerShadowStart - para;
                    mInnerShadowSize_h.w = rightInnerShadowStart;
                }
            } else {
                mInnerShadowSize_h.z = 1;
                mInnerShadowSize_h.w = 1;
            }

            //set v
            float upInnerShadowStart = 0;
            Cell upBrother = getUpBrother();
            if (upBrother != null) {
                float upBrotherLocationZ = upBrother.getLocation().z;
                if (upBrotherLocationZ <= myZ) {
                    mInnerShadowSize_v.x = 0;
                    mInnerShadowSize_v.y = upInnerShadowStart;
                } else {
                    float para = ((upBrotherLocationZ - myZ) / innerShadowWidth);
                    mInnerShadowSize_v.x = upInnerShadowStart;
                    mInnerShadowSize_v.y = upInnerShadowStart + para;
                }
            } else {
                mInnerShadowSize_v.x = 0;
                mInnerShadowSize_v.y = 0;
            }

            float downInnerShadowStart = 1;
            Cell downBrother = getDownBrother();
            if (downBrother != null) {
                float downBrotherLocationZ = downBrother.getLocation().z;
                if (downBrotherLocationZ <= myZ) {
                    mInnerShadowSize_v.z = downInnerShadowStart;
                    mInnerShadowSize_v.w = downInnerShadowStart;
                } else {
                    float para = ((downBrotherLocationZ - myZ) / innerShadowWidth);
                    mInnerShadowSize_v.z = downInnerShadowStart - para;
                    mInnerShadowSize_v.w = downInnerShadowStart;
                }
            } else {
                mInnerShadowSize_v.z = 1;
                mInnerShadowSize_v.w = 1;
            }

            mInnerShadowAlphaRange_h.set(1, 0, 0, 1);
            mInnerShadowAlphaRange_v.set(1, 0, 0, 1);

            setInnerShadowSize_H(mInnerShadowSize_h.x, mInnerShadowSize_h.y, mInnerShadowSize_h.z, mInnerShadowSize_h.w);
            setInnerShadowSize_V(mInnerShadowSize_v.x, mInnerShadowSize_v.y, mInnerShadowSize_v.z, mInnerShadowSize_v.w);

            setInnerShadowAlphaRange_H(mInnerShadowAlphaRange_h.x, mInnerShadowAlphaRange_h.y, mInnerShadowAlphaRange_h.z, mInnerShadowAlphaRange_h.w);
            setInnerShadowAlphaRange_V(mInnerShadowAlphaRange_v.x, mInnerShadowAlphaRange_v.y, mInnerShadowAlphaRange_v.z, mInnerShadowAlphaRange_v.w);
        }
    }

    /**
     * Neighbour lookups use the parent's grid order. The left neighbour is index - 1 unless index
     * is a multiple of page_cell_row_num; with 4 that excludes 0, 4, 8 and so on. The parent is
     * cast to Page.
     */
    private Cell getLeftBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        if (index % mLayoutProp.page_cell_row_num != 0) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index - 1);
            }
        }
        return brother;
    }

    /**
     * The right neighbour is index + 1 unless index + 1 is a multiple of page_cell_row_num.
     */
    private Cell getRightBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        if ((index + 1) % mLayoutProp.page_cell_row_num != 0) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index + 1);
            }
        }
        return brother;
    }

    /**
     * The row is index divided by page_cell_col_num; row 0 has no upper neighbour.
     */
    private Cell getUpBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        int dIndex = (int) Math.floor((float) index / mLayoutProp.page_cell_col_num);
        if (dIndex != 0) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index - mLayoutProp.page_cell_col_num);
            }
        }
        return brother;
    }

    /**
     * No lower neighbour when the computed row equals page_cell_col_num - 1.
     */
    private Cell getDownBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        int dIndex = (int) Math.floor((float) index / mLayoutProp.page_cell_col_num);
        if (dIndex != mLayoutProp.page_cell_col_num - 1) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index + mLayoutProp.page_cell_col_num);
            }
        }
        return brother;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (isEmptyCell()) {
            super.setPressed(pressed);
        } else {
            if (!isPressed() && pressed) {
                if (getItemInfo() == null || !MainView.getInstance().isEditMode() || !getItemInfo().isDockItem()) {
                    setDown();
                }
            } else if (isPressed() && !pressed) {
                if (getItemInfo() == null || !MainView.getInstance().isEditMode() || !getItemInfo().isDockItem()) {
                    setUp();
                }
            }
            super.setPressed(pressed);
        }
    }

    /**
     * Like layoutIcon but for a given mode, and it also marks the cell for redraw; multi-page mode
     * drops icons 15 units.
     */
    public void adjustIconForMode(int targetMode) {
        if(isEmptyCell()) return;
        Vector3f pos;
        pos = mForegroundRect.getLocation();
        float newLocY = 0f;
        if(Constants.MULTI_PAGE_MODE == targetMode){
            newLocY = -15.0f;
        }

        float iconY = Constants.icon_view_off_set_y;


        if(!Constants.SHOW_APP_NAME){
            iconY = 0;
        }

        mForegroundRect.setTranslate(pos.x, iconY + newLocY, pos.z);
        mForegroundRect.updateWorldTransforms();
        float fy = getIconDeltay();
        if(mForegroundOverlapRect != null){
            mForegroundOverlapRect.setTranslate(pos.x, fy + newLocY, pos.z);
            mForegroundOverlapRect.updateWorldTransforms();
        }
        if (mActiveIconView!=null) {
            mActiveIconView.setTranslate(pos.x, fy + newLocY, pos.z);
            mActiveIconView.updateWorldTransforms();
        }
        if(mDownloadView != null){
            mDownloadView.setTranslate(mLayoutProp.download_offsetx, mLayoutProp.download_offsety+fy, 0);
            mDownloadView.updateWorldTransforms();
        }
        updateGeometricState();
        setNeedDisplay();
    }


    /**
     * Search app only. Builds a disc of 360 one-degree triangles, 9 floats each for 3240 in total,
     * cached in the mesh manager by cell name. The node then writes it into the stencil buffer.
     */
    private void createStencilNode() {
        if(mItemInfo == null || !SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName) ){
            return;
        }
        Mesh mesh = World.getInstance().getMeshManager().getMesh(this.getName() + "_glassstencil");
        if (mesh == null) {
            float radius = mLayoutProp.magnify_stencil_radius;
            mesh = new Mesh();

            // one triangle (center, edge point, next edge point) per degree
            float[] pos = new float[360 * 9];
            short[] indices = new short[360 * 3];
            int index = 0;
            float angle = 0f;
            for (int i = 0; i < 360; i++) {
                float x1 = FastMath.cos(0.0174532925f * angle) * radius;
                float y1 = FastMath.sin(0.0174532925f * angle) * radius;
    
                float x2 = FastMath.cos(0.0174532925f * (angle + 1f)) * radius;
                float y2 = FastMath.sin(0.0174532925f * (angle + 1f)) * radius;
                
                pos[index++] = 0;
                pos[index++] = 0;
                pos[index++] = 0;
    
                pos[index++] = x1;
                pos[index++] = y1;
                pos[index++] = 0;
    
                pos[index++] = x2;
                pos[index++] = y2;
                pos[index++] = 0;
    
                int vertex = i * 3;
                indices[vertex] = (short) vertex;
                indices[vertex + 1] = (short) (vertex + 1);
                indices[vertex + 2] = (short) (vertex + 2);
    
                angle++;
            }
            if(index != 3240){
                throw new RuntimeException("create dots error");
            }
            mesh.create(pos, null, indices, null, false);
            World.getInstance().getMeshManager().addMesh(this.getName() + "_glassstencil", mesh);
        }

        mStencilNode = new SceneNode(this.getName() + "_glassstencilNode");
        mStencilNode.setMesh(mesh);
        Material material = MaterialDef.createMaterial("GlobalColorMaterial");
        mStencilNode.setMaterial(material);
        mStencilNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        mStencilNode.setRenderQueue(3);
        RenderState state = mStencilNode.getRenderState();
        state.setIsEnableBlend(false);
        state.setIsEnableDepthTest(true);
        state.setIsStencilTestEnable(true);
        state.setStencilTestFunc(0, 1, 1);
        state.setStencilOp(2, 2, 2);

        mStencilNode.setNeedDisplay();
        mStencilNode.setLayer(1);

        this.addChild(mStencilNode);
    }

    /**
     * Search app only. The lens samples the current screen render target and draws only where the
     * stencil disc was written, with depth test off so it shows over the cell.
     */
    private void createMagnifyGlassNode() {
        if (mItemInfo == null || !SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)) {
            return;
        }

        if (mMagnifyGlassRect == null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            final float W = prop.magnify_uv_radius;
            final float H = prop.magnify_uv_radius;
            mMagnifyGlassRect = RectNode.createSimpleTextureRect(this.getName() + "_magnify", W, H, 0, false);
            Material magnifyMtl = MaterialDef.createMaterial("TextureModularColorMaterial");
            mMagnifyGlassRect.setMaterial(magnifyMtl);
            mMagnifyGlassRect.setRenderQueue(3);
            mMagnifyGlassRect.setImageName(Constants.sCurrentRenderTarget);
            mMagnifyGlassRect.getRenderState().setIsPolygonOffset(true);
            mMagnifyGlassRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mMagnifyGlassRect.getRenderState().setIsEnableBlend(true);
            mMagnifyGlassRect.getRenderState().setIsEnableDepthTest(true);
            mMagnifyGlassRect.getRenderState().setBlendMode(2);

            mMagnifyGlassRect.updateGeometricState();
            this.addChild(mMagnifyGlassRect);
            World.getInstance().updateGLView();
            LayerManager.getInstance().getCellLayer(mLayerStatus);
            mMagnifyGlassRect.setLayer(2);
        }

        RenderState state = mMagnifyGlassRect.getRenderState();
        state.setIsEnableBlend(true);
        state.setIsEnableDepthTest(false);
        state.setIsPolygonOffset(true);
        state.setPolygonOffsetFactorUnits(-1, -2);
        state.setIsStencilTestEnable(true);
        state.setStencilTestFunc(1, 1, 1);
        state.setStencilOp(0, 0, 0);
        state.setIsClearStencilBuffer(false);
    }

    /**
     * Recomputes screen-space texture coordinates so blurred backgrounds line up with what lies
     * behind the cell. Cloned meshes are cached under per-cell names: the first frame registers a
     * clone, later frames update its buffer.
     */
    private void updateBackgroundUV() {
        if (mBackgroundRect != null) {
            if (mIsDrawWithPostEffect) {
                // update background mesh second pass
                getWorldTranslate(mBackPos);
                mBackgroundRect.getSize(mBackSize);
                if (mBackgroundGaussianRect != null) {
                    Utils.getUVOnScreen(mBackgroundRect, mBackPointPos, mBackUV);
                    GaussianBlurEffectMaterial postEffectMaterial = (GaussianBlurEffectMaterial) mBackgroundGaussianRect
                            .getMaterial();
                    Mesh newMesh = World.getInstance().getMeshManager().getMesh(mGaussianRectName);
                    if (newMesh == null) {
                        Mesh mesh = postEffectMaterial.getFirstPassMesh();
                        newMesh = mesh.clone();
                        World.getInstance().getMeshManager().addMesh(mGaussianRectName, newMesh);
                        newMesh.setTexVertexArray(0, mBackUV);
                    } else {
                        newMesh.updateTexVertexFloatBuffer(0, mBackUV);
                    }
                    postEffectMaterial.setFirstPassMesh(newMesh);
                }
                // update background alpha mesh second pass
                if (mBackgroundAlphaRect != null && mBackgroundAlphaRect.isVisible()) {
                    Utils.getUVOnScreen(mBackPos.x, mBackPos.y, mBackPos.z, false, mBackSize.x, mBackSize.y, mBackUV);

                    Mesh newMesh = World.getInstance().getMeshManager().getMesh(mGaussianAlphaName);
                    if (newMesh == null) {
                        Mesh mesh = mBackgroundAlphaRect.getMesh();
                        newMesh = mesh.clone();
                        World.getInstance().getMeshManager().addMesh(mGaussianAlphaName, newMesh);
                        newMesh.setTexVertexArray(0, mBackUV);
                    } else {
                        newMesh.updateTexVertexFloatBuffer(0, mBackUV);
                    }
                    mBackgroundAlphaRect.updateMesh(newMesh);
                }
            } else {
                // Outside the post effect only the two-texture material needs UVs, written to
                // texture channel 3. Dock items and edit-mode tweens skip this.
                Material material = mBackgroundRect.getMaterial();
                if (material instanceof TwoTextureDifferentTexCoordMaterial && !mIsEditModeAnim) {
                    final boolean isDock = mItemInfo != null && mItemInfo.isDockItem();
                    if (!isDock) {
                        if (material instanceof TwoTextureDifferentTexCoordMaterial) {
                            getWorldTranslate(mMultiBackPos);
                            mBackgroundRect.getSize(mMultiBackSize);
                            Utils.getUVOnScreen(mMultiBackPos.x, mMultiBackPos.y, mMultiBackPos.z, false, mMultiBackSize.x,
                                    mMultiBackSize.y, mMultiBackUV);

                            Mesh newMesh = World.getInstance().getMeshManager().getMesh(mMultiGaussianName);
                            if (newMesh == null) {
                                Mesh mesh = mBackgroundRect.getMesh();
                                newMesh = mesh.clone();
                                World.getInstance().getMeshManager().addMesh(mMultiGaussianName, newMesh);
                                mBackgroundRect.setMesh(newMesh);
                            }
                            if (newMesh.getTexVertexArray(3) == null) {
                                newMesh.setTexVertexArray(3, mMultiBackUV);
                            } else {
                                newMesh.updateTexVertexFloatBuffer(3, mMultiBackUV);
                            }
                            mBackgroundRect.updateMesh(newMesh);
                        }
                    }
                }
            }
        }
    }

    /**
     * Projects the lens position onto the screen plane and sets its UVs around that point.
     * Example: camera z 1000 and lens at (100, -500, 50) gives x about 105.3. The lens hides when
     * it sits less than 60 units above the dock.
     */
    private void updateMagnifyGlassUV() {
        mMagnifyGlassRect.getWorldTranslate(mMagnifyPos);
        float z = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
        // project the glass position onto the screen plane
        float x = mMagnifyPos.x * z / (z - mMagnifyPos.z);
        float y = mMagnifyPos.y * z / (z - mMagnifyPos.z);
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        if (y > -Constants.screen_height / 2 + prop.dock_height + 60.0f) {
            mMagnifyGlassRect.setVisibility(false);
        } else {
            mMagnifyGlassRect.setVisibility(true);
            float xx = (x + Constants.screen_width / 2.0f);
            float yy = (y + Constants.screen_height / 2.0f);
            // The sampled square uses the lens radius divided by 1.2, so the lens magnifies.
            // Example: radius 120 gives a 50-unit half size before dividing by the screen size.
            float radius = prop.magnify_uv_radius / 2.0f / 1.2f;
            float x0 = (xx - radius) / Constants.screen_width;
            float y0 = (yy - radius) / Constants.screen_height;
            float x1 = (xx + radius) / Constants.screen_width;
            float y1 = (yy + radius) / Constants.screen_height;
            mMagnifyUV[0] = x0;
            mMagnifyUV[1] = y0;

            mMagnifyUV[2] = x1;
            mMagnifyUV[3] = y0;

            mMagnifyUV[4] = x1;
            mMagnifyUV[5] = y1;

            mMagnifyUV[6] = x0;
            mMagnifyUV[7] = y1;
            mMagnifyGlassRect.setDiffuseUV(mMagnifyUV);
        }
    }

    /**
     * Returns the label node's name, which createAppNameRect builds as title plus "_mAppNameRect";
     * null when there is no label.
     */
    public String getAppName() {
        if (mAppNameRect != null) {
            return mAppNameRect.getName();
        } else {
            return null;
        }
    }

    @Override
    public void writeXML(Element parent, Document document) {
        Element element = document.createElement("Cell");
        element.setAttribute("mRowIndex", ("" + mRowIndex));
        element.setAttribute("mColIndex", ("" + mColIndex));

        element.setAttribute("mPreViewRowIndex", ("" + mPreViewRowIndex));
        element.setAttribute("mPreViewColIndex", ("" + mPreViewColIndex));
        element.setAttribute("mItemInfoID", ("" + (mItemInfo != null ? mItemInfo.id : -1L)));
        element.setAttribute("mItemInfoText", ("" + (mItemInfo != null ? mItemInfo.title : "*null*")));
        element.setAttribute("mZ", ("" + mZ));

        element.setAttribute("mBackgroundRect", ("" + mBackgroundRect));
        element.setAttribute("mResetBackgroundRect", ("" + mResetBackgroundRect));
        element.setAttribute("mForegroundRect", ("" + mForegroundRect));
        element.setAttribute("mForegroundOverlapRect", ("" + mForegroundOverlapRect));
        element.setAttribute("mFlagNewRect", ("" + mFlagNewRect));
        element.setAttribute("mFlagNewAnim", ("" + mFlagNewAnim));
        element.setAttribute("mFlagMessageRect", ("" + mFlagMessageRect));
        element.setAttribute("mFlagMessageAnim", ("" + mFlagMessageAnim));
        element.setAttribute("mDisplayRect", ("" + mDisplayRect));
        element.setAttribute("mDisplayOutterShadowRect", ("" + mDisplayOutterShadowRect));
        element.setAttribute("mDisplayInnerShadowRect", ("" + mDisplayInnerShadowRect));
        element.setAttribute("mDownStateRect", ("" + mDownStateRect));

        element.setAttribute("mRenderTargetTextureName", ("" + mRenderTargetTextureName));
        element.setAttribute("mCellCamera", ("" + mCellCamera));
        element.setAttribute("mRenderTarget",
                ("" + (mRenderTarget != null ? mRenderTarget.getName() : "null")));
        element.setAttribute("mBackgroundImageName", (mBackgroundImageName != null ? mBackgroundImageName : "null"));
        element.setAttribute("mForegroundImageName", (mForegroundImageName != null ? mForegroundImageName : "null"));
        element.setAttribute("mUseCellRenderTarget", ("" + mUseCellRenderTarget));
        element.setAttribute("mRenderBackgroundToRenderTarget", ("" + mRenderBackgroundToRenderTarget));
        element.setAttribute("mUseMipmap", ("" + mUseMipmap));
        element.setAttribute("mAppNameRect", ("" + mAppNameRect));
        element.setAttribute("mLongPressTextRect", ("" + mLongPressTextRect));

        element.setAttribute("mMultiSelectedCoverRect", ("" + mMultiSelectedCoverRect));
        element.setAttribute("mMultiSelectedCoverBackgroundRect", ("" + mMultiSelectedCoverBackgroundRect));

        element.setAttribute("mMultiSelectedCoverRectForActiveIcon", ("" + mMultiSelectedCoverRectForActiveIcon));
        element.setAttribute("mMultiSelectedCoverBackgroundRectForActiveIcon", ("" + mMultiSelectedCoverBackgroundRectForActiveIcon));

        element.setAttribute("mActiveIconView", ("" + mActiveIconView));

        element.setAttribute("mCellIntoPageEditModeCover", ("" + mCellIntoPageEditModeCover));
        element.setAttribute("mCellIntoPageEditModeAnimationCover", ("" + mCellIntoPageEditModeAnimationCover));
        element.setAttribute("mBackgroundOverlayCover", ("" + mBackgroundOverlayCover));

        element.setAttribute("mAppNameAnim", ("" + mAppNameAnim));
        element.setAttribute("mRenderFlags", ("" + mRenderFlags));
        element.setAttribute("mIsDrawBatch", ("" + mIsDrawBatch));
        element.setAttribute("mOriginRowIndex", ("" + mOriginRowIndex));
        element.setAttribute("mOriginColIndex", ("" + mOriginColIndex));
        element.setAttribute("mForegroundRectBlendMode", ("" + mForegroundRectBlendMode));
        element.setAttribute("mVisibilityForBatchDrawShadow", ("" + mVisibilityForBatchDrawShadow));
        element.setAttribute("mVisibilityForBatchDrawTarget", ("" + mVisibilityForBatchDrawTarget));

        element.setAttribute("mEnableCollided", ("" + mEnableCollided));

        element.setAttribute("mCellStatus", ("" + mCellStatus));

        element.setAttribute("mPreParent", ("" + (mPreParent != null ? mPreParent.getName() : "null")));

        element.setAttribute("cellLongPressAnimationTimeLine", ("" + cellLongPressAnimationTimeLine));

        element.setAttribute("mCurrentStayPage", ("" + (mCurrentStayPage != null ? mCurrentStayPage.getName() : "null")));
        element.setAttribute("mPreStayPage", ("" + (mPreStayPage != null ? mPreStayPage.getName() : "null")));

        element.setAttribute("mCellCanHandleTouchEvent", ("" + mCellCanHandleTouchEvent));
        element.setAttribute("mCellAlwaysFirstEnterCollide", ("" + mCellAlwaysFirstEnterCollide));
        element.setAttribute("cellBackgroundAnimation", ("" + cellBackgroundAnimation));
        element.setAttribute("mCellLongpressAnimationTimeLine", ("" + mCellLongpressAnimationTimeLine));
        element.setAttribute("mCellOnUpAnimationTimeLine", ("" + mCellOnUpAnimationTimeLine));
        element.setAttribute("mCellResetBackgroundAlphaAnimationTimeLine", ("" + mCellResetBackgroundAlphaAnimationTimeLine));
        element.setAttribute("cellAnimation", ("" + cellAnimation));
        element.setAttribute("usePageCellStatus", ("" + usePageCellStatus));
        element.setAttribute("mCurrentPos", ("" + (mCurrentPos != null ? mCurrentPos.toString() : "null")));

        element.setAttribute("mIsInAnimationProgress", ("" + mIsInAnimationProgress));

        super.writeXML(element, document);
        parent.appendChild(element);
    }

    /**
     * Fades the visible selection cover pair's alpha to 0 after delay. Calendar and weather cells
     * use their own pair, whose background half may not exist.
     */
    public void hideMultiSelectCoverRectAnimation(AnimationTimeLine timeline, float animDur, float delay) {
        removeDownRect();

        SceneNodeTweenAnimation anim = null;
        if(mActiveIconView == null){
            anim = new SceneNodeTweenAnimation(mMultiSelectedCoverRect);
        }else{
            anim = new SceneNodeTweenAnimation(mMultiSelectedCoverRectForActiveIcon);
        }
        anim.setDuration(animDur);
        anim.setEasingInOutType(14);
        // fade alpha from 1 to 0
        anim.setFromTo(3, 1, 1, 1, 1, 1, 1, 1, 0);
        timeline.setAnimation(delay, anim);

        SceneNodeTweenAnimation anim1 = null;
        if(mActiveIconView == null){
            anim1 = new SceneNodeTweenAnimation(mMultiSelectedCoverBackgroundRect);
        }else if(mMultiSelectedCoverBackgroundRectForActiveIcon != null){
            anim1 = new SceneNodeTweenAnimation(mMultiSelectedCoverBackgroundRectForActiveIcon);
        }
        if(anim1 != null){
            anim1.setDuration(animDur);
            anim1.setEasingInOutType(14);
            anim1.setFromTo(3, 1, 1, 1, 1, 1, 1, 1, 0);
            timeline.setAnimation(delay, anim1);
        }
    }

    /**
     * Fades the selection covers' alpha from 0 to 1, choosing the pair the same way as the hide
     * method.
     */
    public void showMultiSelectCoverRectAnimation(AnimationTimeLine timeline, float duration, float delay) {
        SceneNodeTweenAnimation animForRect;
        if (mActiveIconView == null) {
            animForRect = new SceneNodeTweenAnimation(mMultiSelectedCoverRect);
        } else {
            animForRect = new SceneNodeTweenAnimation(mMultiSelectedCoverRectForActiveIcon);
        }
        animForRect.setDuration(duration);
        animForRect.setEasingInOutType(14);
        animForRect.setFromTo(3, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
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

    /**
     * Only attaches the cover; draw() shows it outside the Gaussian theme.
     */
    public void showMultiSelectSpreadOutCover() {
        if (mCellSpreadOutAnimationCover != null) {
            addChild(mCellSpreadOutAnimationCover);
        }
    }

    /**
     * Built detached at create(); show and hide attach and detach it.
     */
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
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsEnableDepthTest(true);
        rect.setImageName(coverImageName);
        rect.setRenderQueue(1);
        rect.getRenderState().setBlendMode(2);
        mCellSpreadOutAnimationCover = rect;
        updateGeometricState();
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mCellSpreadOutAnimationCover.setLayer(cellLayer.CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER);
    }

    public void hideMultiSelectSpreadOutCover() {
        if (mCellSpreadOutAnimationCover != null) {
            mCellSpreadOutAnimationCover.removeFromParent();
        }
    }

    /**
     * Debug walk that logs each node's layer, recursing depth-first through the children.
     */
    public void printCellLayer(SceneNode parent){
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

    /**
     * Re-applies layers when the status changes or an earlier call left a nonzero offset, which
     * this form resets to 0.
     */
    public void setLayerStatus(int status) {
        if (mLayerStatus != status || mLayerChanged != 0) {
            mLayerChanged = 0;
            mLayerStatus = status;
            updateLayer(0);
        }
    }

    /**
     * Re-applies when either the status or the offset differs from the last call.
     */
    public void setLayerStatus(int status, int change) {
        if (mLayerStatus != status || mLayerChanged != change) {
            mLayerChanged = change;
            mLayerStatus = status;
            updateLayer(change);
        }
    }

    @Override
    public void updateLayer(int change) {
        super.updateLayer(change);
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
            mBackgroundGaussianRect.setLayer(cellLayer.CELL_BG_LAYER - 2 + change);
        }
        if (mBackgroundAlphaRect != null) {
            mBackgroundAlphaRect.setLayer(cellLayer.CELL_BG_LAYER - 1 + change);
        }
    }

    /**
     * Renders the item's icon centred on a cell-sized canvas, raised by twice the multi-select
     * distance, box-blurs it and registers it as "t_blur_icon". Example: cell 160 x 200, icon 96,
     * distance 5 gives the top-left at (32, 42). Errors while drawing are printed, not rethrown.
     */
    public void generateGaussianIcon() {
        if (mItemInfo == null || mItemInfo.iconData == null) throw new RuntimeException("No data to generate gaussian icon");
        //generate the blur icon
        try {
            Drawable iconDr = Utils.iconDataToDrawable(mItemInfo.iconData);
            Bitmap icon =((BitmapDrawable) iconDr).getBitmap();
            Bitmap blurIcon = Bitmap.createBitmap((int)mLayoutProp.cell_width, (int)mLayoutProp.cell_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blurIcon);
            Rect src = new Rect(0,0,icon.getWidth(),icon.getHeight());
            RectF dest = new RectF((mLayoutProp.cell_width- icon.getWidth())/2f,
                    (mLayoutProp.cell_height- icon.getHeight())/2f - mLayoutProp.multi_select_distance*2f,
                    mLayoutProp.cell_width- (mLayoutProp.cell_width- icon.getWidth())/2f,
                    mLayoutProp.cell_height- (mLayoutProp.cell_height- icon.getHeight())/2f - mLayoutProp.multi_select_distance*2f);
            canvas.drawBitmap(icon, src, dest, null);
            blurIcon = Utils.BoxBlurFilter(blurIcon, 32, 3);
            Texture texture = new Texture(blurIcon);
            texture.setCanRecycle(true);
            texture.bind();
            World.getInstance().getTextureManager().setTexture("t_blur_icon",texture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the drag anchor back to screen x. Example: screen 720, cell world x 40, drag point
     * 0 gives 400.
     */
    public float getTouchX(){
        Vector3f pos = new Vector3f();
        this.getWorldTranslate(pos);
        float worldX = pos.x;
        float touchX = Constants.screen_width/2 + worldX + mDragPointX;
        return touchX;
    }

    /**
     * The y version flips the axis back to top-down screen rows.
     */
    public float getTouchY(){
        Vector3f pos = new Vector3f();
        this.getWorldTranslate(pos);
        float worldY = pos.y;
        float touchY = Constants.screen_height/2 - worldY - mDragPointY;
        return touchY;
    }

    public String getForegroundImageName() {
        return mForegroundImageName;
    }

    public void setForegroundImageName(String name) {
        mForegroundImageName = name;
    }

    /**
     * Makes the origin slot equal the current slot, for batch viewports.
     */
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

    /**
     * false moves name and badges back to screen drawing and lays them out again; true only sets
     * the flag so the next repaint pulls them into the target. A non-empty cell must have a name
     * label.
     */
    public void setAllRectToRenderTarget(boolean set) {
        if (set) {
            setDrawNewFlagAndTextToRenderTarget(true);
        } else {
            setDrawNewFlagAndTextToRenderTarget(false);
            if (!isEmptyCell()) {
                if (Constants.SHOW_APP_NAME) {
                    addChild(mAppNameRect);
                }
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

    /**
     * Same rebuild as updateForegroundOverlapRectTexture, with its conditions combined into one
     * test.
     */
    public void updateForegroundOverlapRectTextureEaster() {
        if (!mIsThemeAnimCell && mItemInfo != null) {
            String packageName = mItemInfo.packageName;
            if (packageName != null
                    && (CalendarView.PACKAGE_NAME.equals(packageName) || WeatherView.PACKAGE_NAME.equals(packageName))
                    && mForegroundOverlapRect != null) {
                Bitmap bmap = mActiveIconView.createComposedBitmap();
                String imageName = mActiveIconView.getComposeTextureName();
                TextureManager tm = World.getInstance().getTextureManager();
                tm.deleteTexture(imageName);
                Texture t = new Texture(bmap);
                t.setIsUseMipmap(true);
                tm.setTexture(imageName, t);
                t.setCanRecycle(true);
                setNeedDisplay();
            }
        }
    }

    /**
     * Hook for subclasses, called at the start of each draw path with the mode in use.
     */
    protected void drawSpecialsForCell(boolean renderBackgroundToRenderTarget) {}

    /**
     * True for Cell instances, which include FolderCell if it extends Cell.
     */
    public static boolean sIsInstanceFromCell(Object sn) {
        return sn instanceof Cell || sn instanceof FolderCell;
    }

    /**
     * Configures the download badge's static quad for render-target or screen drawing, like the
     * other property setters.
     */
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
                    if (mIsDrawBatch) {
                        vp = mRenderTarget.getViewPort(mOriginRowIndex, mOriginColIndex);
                    } else {
                        vp = mRenderTarget.getViewPort(mRowIndex, mColIndex);
                    }
                    mDownloadView.getStaticRect().setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
                }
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

    /**
     * Applies a download state. COMPLETE tears down the view and drops it. The state is recorded
     * even when there is no view.
     */
    public void setDownloadState(DownloadView.DownloadState state) {
        if (mItemInfo != null && mItemInfo.isNeedDowload && mDownloadView != null) {
            LOG.e("DEBUG", "setDownloadState, pkg:" + mItemInfo.packageName + ", state:" + state);
            mDownloadView.setDownloadState(state);
            if (DownloadView.DownloadState.COMPLETE == state) {
                mDownloadView.setVisibility(false);
                mDownloadView.removeFromParent();
                mDownloadView.clear(true);
                mDownloadView = null;
            }
            setNeedDisplay();
        }
        mDownloadState = state;
        World.getInstance().updateGLView();
    }

    /**
     * Pauses the badge only from NEED_DOWNLOAD or INSTALLING, and only while it is visible.
     */
    public void pendingDownloadCycleAnim() {
        if (mItemInfo != null && mItemInfo.isNeedDowload && mDownloadView != null && mDownloadView.isVisible()
                && (DownloadView.DownloadState.NEED_DOWNLOAD == mDownloadState
                || DownloadView.DownloadState.INSTALLING == mDownloadState)) {
            setDownloadState(DownloadView.DownloadState.PENDING);
        }
    }

    /**
     * Returns from PENDING only to the state recorded before the pause, if that was NEED_DOWNLOAD
     * or INSTALLING.
     */
    public void restoreFromPending() {
        if (mItemInfo != null && mItemInfo.isNeedDowload && mDownloadView != null && mDownloadView.isVisible()
                && DownloadView.DownloadState.PENDING == mDownloadState
                && (DownloadView.DownloadState.NEED_DOWNLOAD == mDownloadView.getPrevDownloadState()
                || DownloadView.DownloadState.INSTALLING == mDownloadView.getPrevDownloadState())) {
            setDownloadState(mDownloadView.getPrevDownloadState());
        }
    }

    /**
     * With reset, icon scales go back to half the single-page sizes (120 gives 60). Otherwise the
     * current scale is multiplied by factor, so two calls with 0.99 give 0.9801.
     */
    private void setIconScale(float factor, boolean reset) {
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
}
