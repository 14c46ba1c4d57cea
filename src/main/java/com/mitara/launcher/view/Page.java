/*
 * Models one launcher page as a scene node: a grid of Cell children laid out row-major at
 * Constants.pageCellCenterPoints, plus an optional title and several overlays (eye cover, drop
 * covers, no-space text, long-press shadow and Gaussian-blur rects). The constructor stores
 * pending ItemInfo objects, creates or reuses the shared cell camera and builds one Cell per grid
 * slot from those items, then drops the pending list; initPageContent later adds the cover and
 * title. The page status (VISIBLE, INVISIBLE or LOCKED) drives the eye-cover slide animation,
 * touch and click handling, the lock state of the cells' packages and a database row written
 * through DatabaseUpdater. The layer status set through setLayerStatus is pushed into every
 * overlay that exists and mapped onto each Cell. Several lookups assume the children are kept in
 * grid order by reSortChildren.
 */
package com.mitara.launcher.view;

import android.content.ContentValues;

import aurelienribon.tweenengine.Timeline;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.PageAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.FolderInfo;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TMotionEvent;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Page extends BaseNode {
    private static final LOG log = LOG.getInstance(Page.class);
    public final static String CELL_CAMERA_NAME = "cellCamera";
    /**
     * Extra distance added to the page height when the eye cover slides, so the cover travels 2
     * units beyond a full page height in each direction.
     */
    private final static float GAP_DELTA = 2.0f;
    protected BatchBackground mBatchBackground;
    static boolean create = false;
    protected BatchShadow mBatchShadowRect;
    /**
     * When true, isEmpty reports false whatever the cells hold.
     */
    public boolean readOnlyPage = false;
    /**
     * Set at the end of initPageContent and cleared by releasePageContent; isEmpty consults
     * mItemInfoList only while this is false.
     */
    protected boolean mIsPageContentInited = false;
    /**
     * Camera registered under CELL_CAMERA_NAME; createCellCamera fills it and createCellsInList
     * hands it to each initial cell.
     */
    protected Camera mCellCamera;
    protected Vector3f mLightPos = null;
    /**
     * Holds one of VISIBLE, INVISIBLE or LOCKED. setPageStatusWithAnim reads the old value before
     * replacing it, to choose which cover animation to play.
     */
    private int mPageStatus = 0;
    public int id = -1;
    /**
     * Written into the database row by setPageStatusWithAnim and copied into each occupied cell's
     * ItemInfo by updatePageIndexInCell.
     */
    public int pageIndex = INVALID_PAGE_INDEX;
    /**
     * Pending item data indexed row-major by getIndex; createCellsInList and afterCreatePage empty
     * it once the cells exist.
     */
    protected ArrayList<ItemInfo> mItemInfoList = new ArrayList<ItemInfo>();
    /**
     * Depth given to every cell this page creates.
     */
    protected float mZ;
    /**
     * Set to the single-page layout by the constructor; getIndex, createCell and the grid loops
     * size the grid from it.
     */
    protected LayoutProperty mLayoutProp;
    private boolean mDrawWithBatch = false;
    private RectNode mEyePageCoverImage;
    private RectNode mMultiSelectedPageCanDropCoverRect;
    private RectNode mMultiSelectedPageCanNotDropCoverRect;
    private TextView mCurrentPageNoSpaceRect;
    private RectNode mLongPressPageShadowRect;
    /**
     * Location of the eye cover captured when it is created; initPageContent offsets it to place
     * the cover directly in its shown position.
     */
    private Vector3f mEyeCoverPos;
    private static final float GAUSSIAN_PAGE_COLOR_DARK = 0.2f;
    /**
     * Colour value that every channel of a cell rect is dimmed to while the page is hidden under
     * the Gaussian theme.
     */
    private static final float GAUSSIAN_PAGE_COLOR_LIGHT = 0.1f;
    private static final float GAUSSIAN_EYE_LOCK_COVER_COLOR = 0.0f;
    /**
     * Cell centres last computed by pageCellAdjustScaleForSpacing.
     */
    private Vector3f[] mPointsForFloatPageMode;

    /**
     * Maps a status code to the name of its constant; any value other than the three constants
     * gives "unknown status".
     */
    public static String getStatusName(int pageStatus) {
        String result = null;
        if (pageStatus == VISIBLE) {
            result = "VISIBLE";
        } else if (pageStatus == INVISIBLE) {
            result = "INVISIBLE";
        } else if (pageStatus == LOCKED) {
            result = "LOCKED";
        } else {
            result = "unknown status";
        }
        return result;
    }

    public boolean isVisiblePage() {
        return mPageStatus == VISIBLE;
    }

    /**
     * Copies this page's pageIndex into the ItemInfo of each occupied cell and leaves empty cells
     * untouched. It has to run again whenever pageIndex is reassigned, or the stored items keep
     * the old index.
     */
    public void updatePageIndexInCell() {
        ArrayList<Cell> cellList = getAllNonEmptyCellList();
        if (cellList.size() == 0) {
            return;
        }
        for (int i = 0; i < cellList.size(); i++) {
            Cell cell = cellList.get(i);
            cell.getItemInfo().pageIndex = pageIndex;
        }
    }

    /**
     * Returns the title in its stored form: null, an empty string and a single space all become
     * "". This reverses the placeholder set by getTitleForRect, so a title shown as " " is saved
     * empty.
     */
    public String getTitleForDB() {
        String name = mTitleName;
        if (name == null) {
            name = "";
        }
        if (name.length() == 0) {
            name = "";
        }
        if (name.equals(" ")) {
            name = "";
        }
        return name;
    }

    /**
     * Normalises the field itself, replacing null or "" with a single space, so after this call
     * mTitleName is never null or empty; getTitleForDB turns the space back into "" when saving.
     */
    public String getTitleForRect() {
        if (mTitleName == null) {
            mTitleName = " ";
        }
        if (mTitleName.length() == 0) {
            mTitleName = " ";
        }
        //the title rect never gets an empty string
        return mTitleName;
    }

    public static String getDefaultPageName() {
        return "";
    }

    public void setTitleName(String s) {
        mTitleName = s;
    }

    /**
     * Snapshot for storage holding the stored-form title, the current index and the status; the
     * page's cells are not included.
     */
    public PageInfo toPageInfo() {
        PageInfo pageInfo = new PageInfo();
        pageInfo.pageIndex = pageIndex;
        pageInfo.setPageName(getTitleForDB());
        pageInfo.status = mPageStatus;
        return pageInfo;
    }

    public SceneNode getBatchShadow() {
        return null;
    }

    public SceneNode getBatchBackground() {
        return null;
    }

    /**
     * Nesting counter for setBatchShadowLayer: each non-reset call raises it and each reset call
     * lowers it.
     */
    private int mSetBatchShadowLayerCount = 0;

    /**
     * Counted override of the batch shadow layer. While the counter is above zero the shadow takes
     * the requested layer; once resets bring it to zero or below, the shadow returns to
     * PAGE_BATCH_RENDER_OUTER_SHADOW for the current layer status. For example two overrides
     * followed by one reset keep the override layer, and the second reset restores the default.
     * The counter changes even when mBatchShadowRect is null.
     */
    public void setBatchShadowLayer(int layer, boolean reset) {
        if (reset) {
            mSetBatchShadowLayerCount--;
        } else {
            mSetBatchShadowLayerCount++;
        }
        if (mBatchShadowRect != null) {
            if (mSetBatchShadowLayerCount > 0) {
                mBatchShadowRect.setLayer(layer);
            } else {
                LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
                mBatchShadowRect.setLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW);
            }
        }
    }

    /**
     * Chooses between the requested layer and the default background layer using
     * mSetBatchShadowLayerCount, the counter kept by setBatchShadowLayer. This method does not
     * change the counter, so the choice follows the latest setBatchShadowLayer call.
     * mBatchBackground must be non-null here.
     */
    public void setBatchBackgroundLayer(int layer, boolean reset) {
        if (mSetBatchShadowLayerCount > 0) {
            mBatchBackground.setLayer(layer);
        } else {
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mBatchBackground.setLayer(pageLayer.PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER);
        }
    }

    private int mSetGaussianRectLayerCount = 0;

    public void setGaussianRectLayer(int layer, boolean invoke) {
        if (invoke) {
            mSetGaussianRectLayerCount--;
        } else {
            mSetGaussianRectLayerCount++;
        }
    }

    public void setDrawWithBatch(boolean b) {
        mDrawWithBatch = b;
    }

    public boolean isDrawWithBatch() {
        return mDrawWithBatch;
    }

    /**
     * Finds the occupied cell whose ItemInfo id equals id by a linear scan, and the first match in
     * child order wins. A negative id, or a page with no occupied cells, gives null.
     */
    public Cell getPageCellById(long id) {
        Cell result = null;
        if (id < 0) {
            return result;
        }
        ArrayList<Cell> cells = getAllNonEmptyCellList();
        if (cells == null || cells.size() == 0) {
            return result;
        }
        for (int i = 0; i < cells.size(); i++) {
            Cell pc = cells.get(i);
            if (pc != null && pc.getItemInfo() != null && pc.getItemInfo().id == id) {
                result = pc;
                break;
            }
        }
        return result;
    }

    /**
     * Collects the distinct package names of cells whose item id is non-negative, in first-seen
     * child order. Null or blank names are logged and skipped, and the result is an empty list
     * rather than null when there are no cells.
     */
    public ArrayList<String> getAppsPackageNameList() {
        ArrayList<String> packageNames = new ArrayList<String>();
        ArrayList<Cell> cells = getAllPageCell();
        if (cells == null || cells.size() == 0) {
            return packageNames;
        }
        for (Cell cell : cells) {
            if (cell != null && cell.getItemInfo() != null && cell.getItemInfo().id >= 0) {
                final String pkgName = cell.getItemInfo().packageName;
                if (pkgName == null || pkgName.trim().length() == 0) {
                    log.error("DEBUG","setCellItemInfoLockStatus cell package name is empty ! by id ["+ cell.getItemInfo().id + "]");
                    continue;
                }
                // Keeps only the first occurrence of each package, so two cells of the same
                // package produce one entry.
                if (!packageNames.contains(pkgName)) {
                    packageNames.add(pkgName);
                }
            }
        }

        return packageNames;
    }

    /**
     * Sends the package of every occupied cell, duplicates included, to
     * Launcher.setPackageLockStatus together with the lock flag; a page with no occupied cells
     * makes no call.
     */
    public void setCellItemInfoLockStatus(boolean b) {
        ArrayList<Cell> cells = getAllNonEmptyCellList();
        final int size = cells.size();
        List<String> pkgs = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            Cell cell = cells.get(i);
            String pkgName = cell.getItemInfo().packageName;
            pkgs.add(pkgName);
        }
        if (size > 0) {
            Launcher.getInstance().setPackageLockStatus(b, pkgs);
        }
    }

    public PageAnimation getAnimation() {
        return animation;
    }

    private PageAnimation animation;

    //counts the cells that hold an item
    public int pageCellCount() {
        int sum = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (Cell.sIsInstanceFromCell(getChildAt(i))) {
                Cell pc = (Cell) getChildAt(i);
                if (!pc.isItemInfoNull()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * Decides emptiness in this order: a read-only page is not empty, and any occupied cell makes
     * the page non-empty. With no occupied cells, the pending mItemInfoList decides, but only
     * while content is not initialised; an initialised page with no occupied cells is empty.
     */
    public boolean isEmpty() {
        boolean result = true;
        if (readOnlyPage) {
            result = false;
        } else if (pageCellCount() != 0) {
            result = false;
        } else if (!mIsPageContentInited) {
            if ((mItemInfoList == null) || (mItemInfoList.size() == 0)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean isPageHidden() {
        return mPageStatus == INVISIBLE;
    }

    public boolean isPageLock() {
        return mPageStatus == LOCKED;
    }

    /**
     * Replaces the pending list with the elements of ccList in order; null or empty input leaves
     * it empty. Only the list is copied: the ItemInfo objects are shared with the caller.
     */
    public void setItemInfo(ArrayList<ItemInfo> ccList) {
        mItemInfoList.clear();
        if (ccList != null && ccList.size() > 0) {
            for (int i = 0; i < ccList.size(); i++) {
                ItemInfo cc = ccList.get(i);
                mItemInfoList.add(cc);
            }
        }
    }

    public void setZ(float z) {
        mZ = z;
    }

    /**
     * A title still attached to this page is left to the base clear; a title whose parent is some
     * other node is cleared here directly.
     */
    public void clear(boolean cleanHardwareResource) {
        super.clear(cleanHardwareResource);
        if (mTitleAreaNode != null && mTitleAreaNode.getParent() != this) {
            mTitleAreaNode.clear(cleanHardwareResource);
        }
    }

    /**
     * createPage is an empty hook in this class for subclasses to fill; afterCreatePage then drops
     * any pending item data.
     */
    public void create() {
        createPage();
        afterCreatePage();
    }

    protected void afterCreatePage() {
        mItemInfoList.clear();
    }

    /**
     * Linear search over the cell children for the given grid position; null if no cell has it.
     */
    public Cell getPageCellAt(int rowIndex, int colIndex) {
        ArrayList<Cell> allCell = getAllPageCell();
        for (int i = 0; i < allCell.size(); i++) {
            Cell cell = allCell.get(i);
            if (cell.getRowIndex() == rowIndex && cell.getColIndex() == colIndex) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Returns the first empty cell in child order. This is the lowest grid index only while the
     * children are sorted by reSortChildren.
     */
    public Cell getFirstEmptyCell() {
        for (int j = 0; j < getChildCount(); j++) {
            SceneNode sn = getChildAt(j);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell cell = (Cell) sn;
                if (cell.isEmptyCell()) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Walks the cells in child order and returns the last occupied cell before the first empty
     * one. For example, with cells ordered occupied, occupied, empty, occupied it returns the
     * second cell, not the fourth. With no cells it returns null, and with no empty cell it
     * returns the last cell.
     */
    public Cell getLastNonEmptyCell() {
        Cell lastNonEmptyCell = null;
        for (int j = 0; j < getChildCount(); j++) {
            SceneNode sn = getChildAt(j);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell) sn;
                if (pc.isEmptyCell()) {
                    return lastNonEmptyCell;
                } else {
                    lastNonEmptyCell = pc;
                }
            }
        }
        return lastNonEmptyCell;
    }

    /**
     * Must run on the GL thread, which verifyThread checks. It locks the page with a database
     * write and with hard keys locked during the animation, locks the packages of the occupied
     * cells and shows the lock state on the title. A title view must exist.
     */
    public void lockPageByEvent() {
        Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
        setPageStatus(LOCKED, true, true, false);
        setCellItemInfoLockStatus(true);
        getTitleView().setLockState(true);
    }

    /**
     * Reverse of lockPageByEvent, with the same thread and title requirements.
     */
    public void unLockPageByEvent() {
        Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
        setPageStatus(VISIBLE, true, true, false);
        setCellItemInfoLockStatus(false);
        getTitleView().setLockState(false);
    }

    /**
     * Returns a new list of all Cell children, empty or not, in child order; other children such
     * as the title or the covers are skipped.
     */
    public ArrayList<Cell> getAllPageCell() {
        ArrayList<Cell> list = new ArrayList<Cell>();
        for (int j = 0; j < getChildCount(); j++) {
            SceneNode sn = getChildAt(j);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell) sn;
                list.add(pc);
            }
        }
        return list;
    }

    /**
     * Same walk as getAllPageCell, keeping only the cells that report isEmptyCell.
     */
    public ArrayList<Cell> getAllEmptyCell() {
        ArrayList<Cell> list = new ArrayList<Cell>();
        for (int j = 0; j < getChildCount(); j++) {
            SceneNode sn = getChildAt(j);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell) sn;
                if (pc.isEmptyCell()) {
                    list.add((Cell) sn);
                }
            }
        }
        return list;
    }

    /**
     * The page's own bounds are always refreshed. Children are refreshed only when isInWindow
     * finds the page within the screen by the estimate factor, 0.8 normally and 1.1 in page mode
     * 3. Children of an off-screen page keep their previous bounds until it comes back.
     */
    public void updateWorldBoundingVolume() {
        updateSelfWorldBoundingVolume();
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        //this is only an estimate value, used to skip pages out of the window
        float value = 0.8f;
        if (Constants.sPageMode == 3) {
            value = 1.1f;
        }
        boolean currentInWindow = isInWindow(lp.page_width, Constants.screen_width, value);
        if (currentInWindow) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = (SceneNode) getChildAt(i);
                sn.updateWorldBoundingVolume();
            }
        }
    }

    /**
     * Same window test as updateWorldBoundingVolume, applied to world transforms, so the cells of
     * off-screen pages are not updated.
     */
    public void updateWorldTransforms() {
        updateSelfWorldTranform();
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        //this is only an estimate value, used to skip pages out of the window
        float value = 0.8f;
        if (Constants.sPageMode == 3) {
            value = 1.1f;
        }
        boolean currentInWindow = isInWindow(lp.page_width, Constants.screen_width, value);
        if (currentInWindow) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode node = (SceneNode) getChildAt(i);
                node.updateWorldTransforms();
            }
        }
    }

    /**
     * Cells that show an active icon view get the animated edit-mode cover and lose the static
     * one; the other cells get the static cover.
     */
    public void setShowCellIntoPageEditModeCover() {
        ArrayList<Cell> allpc = getAllPageCell();
        for (Cell pc : allpc) {
            if (pc.getActiveIconView() != null) {
                pc.setShowCellIntoPageEditModeAnimationCover(true);
                pc.setShowCellIntoPageEditModeCover(false);
            } else {
                pc.setShowCellIntoPageEditModeCover(true);
            }
        }
    }

    /**
     * Without animation the node is removed from the page directly. With animation it is
     * re-parented to the scene root at the same on-screen position and scale, shrunk and faded
     * over 0.2 s, then removed from the root when done. pc must be a Cell in that branch because
     * it is cast.
     */
    public void removePageCell(SceneNode pc, boolean needAnimation) {
        MainView.getInstance().getPageView().getAnimationController();
        if (needAnimation) {
            if (LOG.ENABLE_DEBUG) {
                log.info("devtag", "animation remove page cell!!!!!!!!!!!!!");
            }
            final AnimationTimeLine removeTimeLine = new AnimationTimeLine();
            final Cell removed = (Cell) pc;
            // World scale and position are read before re-parenting. Applying the inverse of the
            // root's world transform to them gives the local values that keep the cell where it
            // was once it becomes a root child.
            Vector3f worldScale = removed.getWorldTransform().getScale();
            Vector3f worldPos = new Vector3f();
            removed.getWorldTranslate(worldPos);
            Transform t = World.getInstance().getSceneManager().getRootNode().getWorldTransform();
            Transform tinv = t.inverse();
            Vector3f result = new Vector3f();
            result = tinv.transformVector(worldPos, result);
            removed.setTranslate(result.x, result.y, result.z);
            removed.updateGeometricState();
            result = tinv.transformVector(worldScale, result);
            removed.setScale(result.x, result.y, result.z);
            removed.updateGeometricState();
            World.getInstance().getSceneManager().getRootNode().addChild(pc);
            ((Cell) pc).setRenderBgToRenderTarget(false);
            // Background drawing into the render target was just turned off for the animation, and
            // onComplete turns it back on. The scale tween runs from the current scale to 40% of
            // it in x and y, while z goes to 1.
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(pc);
            Vector3f currentScale = pc.getScale().clone();
            anim.setDuration(0.2f);
            anim.setEasingInOutType(15);
            anim.setFromTo(1,
                currentScale.x, currentScale.y, currentScale.z,
                currentScale.x * 0.4f, currentScale.y * 0.4f, 1.0f);
            anim.setPreserveNodeScale(false);
            removeTimeLine.setAnimation(0.0f, anim);
            // A second tween on the background rect fades its colour from the node's current
            // colour to all zeros over the same 0.2 s, so both tweens end together.
            SceneNodeTweenAnimation animAlpha = new SceneNodeTweenAnimation(((Cell) pc).getBackgroundRect());
            ((Cell) pc).getBackgroundRect().setIsEnableBlend(true);
            animAlpha.setDuration(0.2f);
            Vector4f currentColor = new Vector4f();
            pc.getColor(currentColor);
            animAlpha.setEasingInOutType(15);
            animAlpha.setFromTo(3,
                currentColor.x, currentColor.y, currentColor.z, currentColor.w,
                0f, 0f, 0f, 0f);
            removeTimeLine.setAnimation(0.0f, animAlpha);
            // onComplete restores render-target background drawing and blending, then removes the
            // cell from the root.
            removeTimeLine.setAnimationListener(new Animation.AnimationListener() {
                public void onBegin() {
                    super.onBegin();
                }
                public void onComplete() {
                    super.onComplete();
                    removed.setRenderBgToRenderTarget(true);
                    removed.getBackgroundRect().setIsEnableBlend(true);
                    World.getInstance().getSceneManager().getRootNode().removeChild(removed);
                }
            });
            removeTimeLine.start();
        } else {
            super.removeChild(pc);
        }
    }

    /**
     * Builds an empty cell the same way as createEmptyCell. When needAnimation is set, it adds the
     * scale and fade tweens to the caller's timeline at delayDuration instead of starting a
     * timeline of its own, so the caller must start that timeline. The timeline's listener is set
     * here to forward start and completion to whenCreateCellAnimation.
     */
    protected Cell createEmptyCellReturnTimeLine(int rowindex, int colindex, boolean needAnimation,
            float delayDuration, final Animation.AnimationListener whenCreateCellAnimation, AnimationTimeLine timeline) {
        final Cell pc = createCell(rowindex, colindex, null, mLayoutProp);
        pc.setDrawBatch(mDrawWithBatch);
        int index = getIndex(rowindex, colindex);
        // Position comes from the precomputed centre for the row-major index; z is the page's mZ.
        Vector3f v = Constants.pageCellCenterPoints[index];
        pc.setTranslate(v.x, v.y, mZ);
        // In multi-page mode the cell is scaled so that, inside a page drawn at single-page size,
        // it matches the multi-page cell size. For example, a single page width of 1000, a multi
        // page width of 500 and a multi cell width of 150 give scalex 2 and a cell width of 300;
        // with a single cell width of 300 the final x scale is 1.
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            LayoutProperty lp  = Constants.mode(Constants.sPageMode);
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
            pc.setScale(scalex, scaley, 1.0f);
        }
        addChild(pc);
        pc.updateGeometricState();
        // The edit-mode cover is shown immediately when exactly one of two conditions holds: the
        // view is in edit mode, or the settings button is animating.
        if ((MainView.getInstance().isEditMode() && !MainView.getInstance().getDockView().getSettingButton().animationIsRunning())
                || (!MainView.getInstance().isEditMode() && MainView.getInstance().getDockView().getSettingButton().animationIsRunning())) {
            pc.showCellIntoPageEditModeAnimationCover(null, 0.0f);
        }
        if (needAnimation) {
            pc.setRenderBgToRenderTarget(false);
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(pc);
            final Vector3f currentScale = pc.getScale().clone();
            anim.setDuration(0.2f);
            anim.setEasingInOutType(14);
            anim.setPreserveNodeScale(false);
            // Grows from 40% of the current scale back to the full scale.
            anim.setFromTo(1,
                currentScale.x * 0.4f, currentScale.y * 0.4f, 1.0f,
                currentScale.x, currentScale.y, currentScale.z);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onBegin() {
                    super.onBegin();
                    pc.setVisibility(true);
                }
                public void onEnd() {
                    super.onEnd();
                }
            });
            timeline.setAnimation(delayDuration, anim);
            SceneNodeTweenAnimation animAlpha = new SceneNodeTweenAnimation(pc.getBackgroundRect());
            pc.getBackgroundRect().setIsEnableBlend(true);
            Vector4f currentColor = new Vector4f();
            pc.getColor(currentColor);
            animAlpha.setDuration(0.2f);
            animAlpha.setEasingInOutType(14);
            // Fades the background from transparent black to the node's colour, with alpha forced
            // to 1.
            animAlpha.setFromTo(3,
                0.0f, 0.0f, 0.0f, 0.0f,
                currentColor.x, currentColor.y, currentColor.z, 1.0f);
            timeline.setAnimation(delayDuration, animAlpha);
            timeline.setAnimationListener(new Animation.AnimationListener() {
                public void onStart() {
                    if (whenCreateCellAnimation != null) {
                        whenCreateCellAnimation.onStart();
                    }
                }
                // Turns render-target background drawing back on once the tweens end, then
                // forwards completion to the caller's listener.
                public void onComplete() {
                    pc.setRenderBgToRenderTarget(true);
                    pc.getBackgroundRect().setIsEnableBlend(true);
                    if (whenCreateCellAnimation != null) {
                        whenCreateCellAnimation.onComplete();
                    }
                }
            });
        }
        return pc;
    }

    /**
     * Creates an empty cell with no animation and adds it to this page. The cell is bound to the
     * given render target and target name, to the shared cell camera, and to its origin row and
     * column.
     */
    public Cell createEmptyCellWithoutParent(int row, int col, RenderTarget rt, String rtName) {
        Cell cell = createCell(row, col, null, mLayoutProp);
        cell.setDrawBatch(mDrawWithBatch);
        int index = getIndex(row, col);
        Vector3f v = Constants.pageCellCenterPoints[index];
        cell.setTranslate(v.x, v.y, mZ);
        cell.setNeedDisplay();
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            LayoutProperty lp  = Constants.mode(Constants.sPageMode);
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
            cell.setScale(scalex, scaley, 1.0f);
        }
        addChild(cell);
        cell.updateGeometricState();
        if ((MainView.getInstance().isEditMode() && !MainView.getInstance().getDockView().getSettingButton().animationIsRunning())
                || (!MainView.getInstance().isEditMode() && MainView.getInstance().getDockView().getSettingButton().animationIsRunning())) {
            cell.showCellIntoPageEditModeAnimationCover(null, 0.0f);
        }
        cell.setRenderTarget(rt);
        cell.setRenderTargetName(rtName);
        // The camera is looked up by name; createCellCamera registers it under this name.
        cell.setCamera(World.getInstance().getCameraManager().getCamera(Page.CELL_CAMERA_NAME));
        cell.setOriginRowIndex(row);
        cell.setOriginColIndex(col);
        cell.setNeedDisplay();
        return cell;
    }

    /**
     * Creates an empty cell at the grid position and adds it to the page. With needAnimation it
     * starts its own 0.1 s timeline that grows the cell from 40% to full scale and fades its
     * background in. whenCreateCellAnimation may be null.
     */
    public Cell createEmptyCell(int rowindex, int colindex, boolean needAnimation, final Animation.AnimationListener whenCreateCellAnimation) {
        final Cell pc = createCell(rowindex, colindex, null, mLayoutProp);
        pc.setDrawBatch(mDrawWithBatch);
        int index = getIndex(rowindex, colindex);
        Vector3f v = Constants.pageCellCenterPoints[index];
        pc.setTranslate(v.x, v.y, mZ);
        pc.setNeedDisplay();
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            LayoutProperty lp  = Constants.mode(Constants.sPageMode);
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
            pc.setScale(scalex, scaley, 1.0f);
        }
        addChild(pc);
        pc.updateGeometricState();
        if ((MainView.getInstance().isEditMode() && !MainView.getInstance().getDockView().getSettingButton().animationIsRunning())
                || (!MainView.getInstance().isEditMode() && MainView.getInstance().getDockView().getSettingButton().animationIsRunning())) {
            pc.showCellIntoPageEditModeAnimationCover(null, 0.0f);
        }
        if (needAnimation) {
            pc.setRenderBgToRenderTarget(false);
            // The target scale is saved before the cell is collapsed to zero and hidden. The cell
            // stays invisible until the scale tween begins, when onBegin shows it.
            final Vector3f currentScale = pc.getScale().clone();
            pc.setScale(0.0f, 0.0f, 1.0f);
            pc.updateGeometricState();
            pc.setVisibility(false);
            AnimationTimeLine timeline = new AnimationTimeLine();
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(pc);
            anim.setDuration(0.1f);
            anim.setEasingInOutType(15);
            anim.setPreserveNodeScale(false);
            anim.setFromTo(1,
                currentScale.x * 0.4f, currentScale.y * 0.4f, 1.0f,
                currentScale.x, currentScale.y, currentScale.z);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onBegin() {
                    super.onBegin();
                    pc.setVisibility(true);
                }

                public void onEnd() {
                    super.onEnd();
                }
            });
            timeline.setAnimation(0.0f, anim);
            SceneNodeTweenAnimation animAlpha = new SceneNodeTweenAnimation(pc.getBackgroundRect());
            pc.getBackgroundRect().setIsEnableBlend(true);
            Vector4f currentColor = new Vector4f();
            pc.getColor(currentColor);
            // A cell added to a hidden page in multi-page mode under the Gaussian theme fades in
            // to the dimmed 0.1 colour used by the rest of that page, instead of to the node's
            // colour.
            if (Constants.sIsGaussianTheme && Constants.sPageMode == Constants.MULTI_PAGE_MODE
                && getPageStatus() == Page.INVISIBLE) {
                currentColor.set(GAUSSIAN_PAGE_COLOR_LIGHT,
                    GAUSSIAN_PAGE_COLOR_LIGHT, GAUSSIAN_PAGE_COLOR_LIGHT,
                    GAUSSIAN_PAGE_COLOR_LIGHT);
            }
            animAlpha.setDuration(0.1f);
            animAlpha.setEasingInOutType(15);
            animAlpha.setFromTo(3,
                0.0f, 0.0f, 0.0f, 0.0f,
                currentColor.x, currentColor.y, currentColor.z, currentColor.w);
            timeline.setAnimation(0.0f, animAlpha);
            timeline.setAnimationListener(new Animation.AnimationListener() {
                public void onStart() {
                    if (whenCreateCellAnimation != null) {
                        whenCreateCellAnimation.onStart();
                    }
                }

                // Blending on the background is switched off again after the fade;
                // createEmptyCellReturnTimeLine leaves it on.
                public void onComplete() {
                    pc.getBackgroundRect().setIsEnableBlend(false);
                    pc.setRenderBgToRenderTarget(true);
                    if (whenCreateCellAnimation != null) {
                        whenCreateCellAnimation.onComplete();
                    }
                }
            });
            timeline.start();
        }
        return pc;
    }

    /**
     * Cells are collected first and removed afterwards, because removing while iterating by child
     * index would shift the later children and skip some of them.
     */
    public void removeAllEmptyCell() {
        ArrayList<Cell> removeList = new ArrayList<Cell>();
        for (int j = 0; j < getChildCount(); j++) {
            SceneNode sn = getChildAt(j);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell)sn;
                if (pc.isEmptyCell()) {
                    removeList.add(pc);
                }
            }
        }
        for (int i = 0; i < removeList.size(); i++) {
            removePageCell(removeList.get(i), false);
        }
    }

    /**
     * Cells whose isEmptyCell is false, in child order.
     */
    public ArrayList<Cell> getAllNonEmptyCellList() {
        ArrayList<Cell> list = new ArrayList<Cell>();
        ArrayList<Cell> allpc = getAllPageCell();
        for (int i = 0; i < allpc.size(); i++) {
            Cell pc = allpc.get(i);
            if (!pc.isEmptyCell()) {
                list.add(pc);
            }
        }
        return list;
    }

    /**
     * Returns false and changes nothing when the page has no occupied cell. Otherwise it drops
     * every empty cell and creates new empty cells for the indices from the occupied count up to
     * rows times columns minus one, then sorts. For example, with 9 slots and occupied cells at 0,
     * 1 and 2, empties are created for 3 to 8. The grid is filled without overlap only when the
     * occupied cells hold the lowest indices.
     */
    public boolean autoGenerateAllEmpty() {
        ArrayList<Cell> allNonEmptyPcList = getAllNonEmptyCellList();
        if (allNonEmptyPcList.isEmpty()) {
            return false;
        }
        removeAllEmptyCell();
        int start = allNonEmptyPcList.size();
        for (int i = start; i < mLayoutProp.page_cell_row_num * mLayoutProp.page_cell_col_num; i++) {
            Vector2f newIndex = createRowAndColIndexFromIndex(i);
            createEmptyCell((int)newIndex.x, (int)newIndex.y, false, null);
        }
        reSortChildren();
        return true;
    }

    public ArrayList<Integer> getAllNonEmptyCellIndex() {
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        ArrayList<Cell> celllist = getAllNonEmptyCellList();
        for (Cell pc : celllist) {
            int index = getIndex(pc.getRowIndex(), pc.getColIndex());
            indexList.add(index);
        }
        return indexList;
    }

    /**
     * Moves a cell to the grid slot of index: the row and column come from
     * createRowAndColIndexFromIndex, and the position, including z, from pageCellCenterPoints.
     * Children are not re-sorted here.
     */
    public void changeCellIndexAndLocation(Cell pc, int index) {
        Vector2f newIndex = createRowAndColIndexFromIndex(index);
        pc.setRowCol((int)newIndex.x, (int)newIndex.y);
        Vector3f pos = Constants.pageCellCenterPoints[index];
        pc.setTranslate(pos.x, pos.y, pos.z);
        pc.updateGeometricState();
    }

    /**
     * Row-major indices of every cell, empty or not, in child order.
     */
    public ArrayList<Integer> getAllCellIndex() {
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        ArrayList<Cell> celllist = getAllPageCell();
        for (Cell pc : celllist) {
            int index = getIndex(pc.getRowIndex(), pc.getColIndex());
            indexList.add(index);
        }
        return indexList;
    }

    /**
     * Row-major indices of the empty cells only.
     */
    public ArrayList<Integer> getAllEmptyCellIndex() {
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        ArrayList<Cell> celllist = getAllEmptyCell();
        for (Cell pc : celllist) {
            int index = getIndex(pc.getRowIndex(), pc.getColIndex());
            indexList.add(index);
        }
        return indexList;
    }

    /**
     * Exchanges only the row and column fields; positions and child order are left as they were.
     */
    private void swapTwoCell(Cell pc1, Cell pc2) {
        int pc1Row = pc1.getRowIndex();
        int pc1Col = pc1.getColIndex();
        pc1.setRowCol(pc2.getRowIndex(), pc2.getColIndex());
        pc2.setRowCol(pc1Row, pc1Col);
    }

    //moves insertPc to the first index not taken by a non-empty cell; false if the page is full
    public boolean computeInsertCellIndexUseFirstUnoccupied(Cell insertPc, boolean needUpdatePos) {
        boolean result = true;

        // Only occupied cells count as taken, so the index of an empty cell can be chosen. For
        // example, with occupied indices 0, 1 and 3 the cell gets index 2. When all slots are
        // occupied the cell keeps its old row and column and false is returned.
        ArrayList<Integer> indexList = getAllNonEmptyCellIndex();
        boolean hasUnoccupiedPos = true;
        for (int i = 0; i < mLayoutProp.page_cell_row_num * mLayoutProp.page_cell_col_num; i++) {
            if (indexList.indexOf(i) != -1) {
                continue;
            }
            Vector2f newIndex = createRowAndColIndexFromIndex(i);
            insertPc.setRowCol((int)newIndex.x, (int)newIndex.y);
            // When needUpdatePos is false only the row and column change, and the cell stays at
            // its old location.
            if (needUpdatePos) {
                Vector3f pos = Constants.pageCellCenterPoints[i];
                insertPc.setTranslate(pos.x, pos.y, pos.z);
                insertPc.updateGeometricState();
            }
            hasUnoccupiedPos = false;
            break;
        }
        if (hasUnoccupiedPos) {
            result = false;
        }
        return result;
    }

    /**
     * Here any existing cell, empty or not, marks its index as taken, so only slots with no cell
     * at all get a new empty cell. New cells take the displayNow visibility and, under batch
     * drawing, are hidden from the batch shadow and target passes; the children are sorted
     * afterwards.
     */
    public void createEmptyCellAtUnoccupied(boolean displayNow) {
        ArrayList<Integer> indexList = getAllCellIndex();
        for (int i = 0; i < mLayoutProp.page_cell_row_num
                           * mLayoutProp.page_cell_col_num; i++) {
            if (indexList.indexOf(i) == -1) {
                Vector2f newIndex = createRowAndColIndexFromIndex(i);
                Cell pc = createEmptyCell((int)newIndex.x, (int)newIndex.y, false, null);
                pc.setVisibility(displayNow);
                if (isDrawWithBatch()) {
                    pc.setVisibilityForBatchDrawShadow(false);
                    pc.setVisibilityForBatchDrawTarget(false);
                }
            }
        }
        reSortChildren();
    }

    //cellindex 由0开始每行递增
    public static Vector2f createRowAndColIndexFromIndex(int cellIndex) {
        // Derives the row as floor(cellIndex / page_cell_row_num) and the column as cellIndex %
        // page_cell_col_num, using the layout of the current page mode. For example, with 3 rows
        // and 3 columns index 5 gives row 1, column 2. Negative indices throw.
        if (cellIndex < 0) {
            throw new RuntimeException("### error,cellindex < 0");
        }
        Vector2f result = new Vector2f();
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        float floor = ((float)cellIndex) / ((float)prop.page_cell_row_num);
        int newRowIndex = (int)Math.floor(floor);
        int newColIndex = cellIndex % prop.page_cell_col_num;
        result.set(newRowIndex, newColIndex);
        return result;
    }

    /**
     * Sorts the children with SortByIndex so that cells come first in row-major order;
     * getFirstEmptyCell, getLastNonEmptyCell and pageCellAdjustScaleForSpacing rely on this order.
     */
    public void reSortChildren() {
        super.reSortChildren(new SortByIndex());
    }

    /**
     * Orders cells by row * page_cell_col_num + column, ascending, and places cells before any
     * other child. For example, with 3 columns a cell at (1, 0) has index 3 and sorts before a
     * cell at (1, 2) with index 5. Equal indices give -1 and two non-cell children give 1, so
     * compare never returns 0.
     */
    class SortByIndex implements Comparator {

        public int compare(Object obj1, Object obj2) {
            int i = 1;
            if (Cell.sIsInstanceFromCell(obj1) && Cell.sIsInstanceFromCell(obj2)) {
                Cell pc1 = (Cell)obj1;
                int index1 = pc1.getRowIndex() * mLayoutProp.page_cell_col_num + pc1.getColIndex();
                Cell pc2 = (Cell)obj2;
                int index2 = pc2.getRowIndex() * mLayoutProp.page_cell_col_num + pc2.getColIndex();
                i = index1 <= index2 ? -1 : 1;
            } else {
                if (Cell.sIsInstanceFromCell(obj1)) {
                    i = -1;
                } else {
                    i = 1;
                }
            }
            return i;
        }
    }

    /**
     * Turns a centre-origin location into window coordinates and scissors the rect to one
     * cell-sized box around it. For example, with a 1080 by 1920 window, a 300 by 300 cell and loc
     * (0, 0), the box starts at (390, 810).
     */
    private void setScissor(RectNode rect, Vector3f loc) {
        float mWindowWidth = Constants.window_width;
        float mWindowHeight = Constants.window_height;
        float x = loc.x + mWindowWidth / 2 - mLayoutProp.cell_width / 2;
        float y = loc.y + mWindowHeight / 2 - mLayoutProp.cell_height / 2;
        RenderState rs = rect.getRenderState();
        rs.setScissor((int)(x), (int)(y), (int)mLayoutProp.cell_width, (int)mLayoutProp.cell_height);
        rs.setIsScissor(true);
    }

    /**
     * Starts an independent 5 s tween for each child whose name contains "shadow", growing its
     * scale from 1.0 to 1.2; the tweens are not kept or stopped here.
     */
    public void startShadowAnimation() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            SceneNode sn = getChildAt(i);
            int index = sn.getName().indexOf("shadow");
            if (index >= 0) {
                SceneNodeTweenAnimation ssna = new SceneNodeTweenAnimation(sn);
                ssna.setDuration(5f);
                ssna.setFromTo(1, 1.0f, 1.0f, 1.0f, 1.2f, 1.2f, 1.2f);
                ssna.start();
            }
        }
    }

    public boolean cull(Camera camera) {
        return cullWithCameraRect(camera);
    }

    /**
     * Returns a locked or hidden page to VISIBLE without a database write or hard-key locking, and
     * resets the matching title icon. The status is VISIBLE after the first branch runs, so at
     * most one branch acts.
     */
    public void clearPageStatusBySort(boolean noAnim) {
        if (mPageStatus == LOCKED) {
            this.setPageStatus(Page.VISIBLE, false, false, noAnim);
            getTitleView().setLockState(false);
        }
        if (mPageStatus == INVISIBLE) {
            this.setPageStatus(Page.VISIBLE, false, false, noAnim);
            getTitleView().setEyeState(false);
        }
    }

    public TitleView getTitleView() {
        return mTitleAreaNode;
    }

    /**
     * Title node; null until createAndShowPageTitle runs, and null again after removePageTitle or
     * releasePageContent.
     */
    private TitleView mTitleAreaNode;
    private String mTitleName;
    private String mGaussianLockMeshName;
    private String mGaussianEyeMeshName;

    /**
     * The first call builds the title at the multi-page title size; later calls refresh the title
     * and place it. The title is laid out in multi-page units and the page in single-page units,
     * so offsets are multiplied by scale = single page width / multi page width.
     */
    public void createAndShowPageTitle(boolean show) {
        if (mTitleAreaNode == null) {
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            createPageTitle(prop.page_title_width, prop.page_title_height, show);
        } else {
            updateTitle();
            mTitleAreaNode.setVisibility(true);
            mTitleAreaNode.onUpdateModulateColor(new Vector4f(1, 1, 1, 1.0f));
            LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            LayoutProperty multiProp = Constants.mode(Constants.MULTI_PAGE_MODE);
            float scale = lp.page_width / multiProp.page_width;
            // When shown, the title sits above the page's top edge, at half its height plus the
            // spacing beyond it. When hidden, it is pulled half its height inside the top edge.
            // For example, a page height of 1600, scale 2, title height 40 and spacing 10 give y =
            // 860 when shown and 760 when hidden.
            if (show) {
                mTitleAreaNode.setTranslate(0, lp.page_height / 2.0f
                        + multiProp.page_title_height * scale / 2
                        + multiProp.title_page_spacing * scale, 0);
            } else {
                mTitleAreaNode.setTranslate(0, lp.page_height / 2.0f - multiProp.page_title_height
                                        * scale / 2, 0);
            }
            updateGeometricState();
        }
    }

    /**
     * Detaches the title and releases its resources; with no title it only leaves the field null.
     */
    public void removePageTitle() {
        if (mTitleAreaNode != null) {
            removeChild(mTitleAreaNode);
            mTitleAreaNode.clear(true);
        }
        mTitleAreaNode = null;
    }

    /**
     * Creates the title with the default string, attaches it to the page and scales it by single
     * page width / multi page width. The icon and text are shown only when the page is not empty,
     * and in edit mode the title is set to mode 2.
     */
    private void createPageTitle(float title_w, float title_h, boolean showTitle) {
        String defaultTitle = MainView.getInstance().getString(ResIds.string.page_default_title);
        mTitleAreaNode = new TitleView("TitleView", defaultTitle, title_w, title_h, 0, this);
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        LayoutProperty multiProp = Constants.mode(Constants.MULTI_PAGE_MODE);
        mTitleAreaNode.create();
        float scale = lp.page_width / multiProp.page_width;
        if (showTitle) {
            mTitleAreaNode.setTranslate(0, lp.page_height / 2.0f
                                              + title_h * scale / 2
                                              + multiProp.title_page_spacing * scale, 0);
        } else {
            mTitleAreaNode.setTranslate(0, lp.page_height / 2.0f
                                            - title_h * scale / 2,
                    0);
        }
        mTitleAreaNode.setScale(scale, scale, 1.0f);
        addChild(mTitleAreaNode);
        if (isEmpty()) {
            mTitleAreaNode.setDisplayIconAndText(false);
        } else {
            mTitleAreaNode.setDisplayIconAndText(true);
        }
        mTitleAreaNode.updateGeometricState();
        if (MainView.getInstance().isEditMode()) {
            mTitleAreaNode.setMode(2);
        }
    }

    public void setTitleEmpty() {
        if (mTitleAreaNode != null) {
            mTitleAreaNode.setText("");
            mTitleAreaNode.setDisplayIconAndText(false);
        }
    }

    /**
     * Stores the name and copies it into the title text when a title exists.
     */
    public void updatePageTitleName(String name) {
        setTitleName(name);
        if (mTitleAreaNode != null) {
            mTitleAreaNode.setText(mTitleName);
        }
    }

    /**
     * An empty page has its title reset: setting "" and then reading getTitleForRect stores and
     * displays a single space, and the icon and text are hidden. The title view, when present,
     * refreshes its Gaussian mesh name and redraws.
     */
    public void updateTitle() {
        boolean showTitleInfo = true;
        if (isEmpty()) {
            setTitleName("");
            updatePageTitleName(getTitleForRect());
            showTitleInfo = false;
        }
        if (getTitleView() != null) {
            getTitleView().updateGaussianMeshName();
            getTitleView().setDisplayIconAndText(showTitleInfo);
            getTitleView().setNeedDisplay();
        }
    }

    /**
     * An empty page cannot stay hidden or locked, so either state is reverted to VISIBLE with a
     * database write and the title icon is reset. Unlocking also clears the lock on the page's
     * packages, which on an empty page sends nothing.
     */
    public void updateCover() {
        if (isEmpty()) {
            if (INVISIBLE == getPageStatus()) {
                setPageStatus(VISIBLE, true, true, false);
                if (getTitleView() != null) {
                    getTitleView().setEyeState(false);
                }
            }
            if (LOCKED == getPageStatus()) {
                setPageStatus(VISIBLE, true, true, false);
                setCellItemInfoLockStatus(false);
                if (getTitleView() != null) {
                    getTitleView().setLockState(false);
                }
            }
        }
    }

    public RectNode getPageCover() {
        return getPageCover(getPageStatus());
    }

    /**
     * Only the hidden state has a cover; every other status gives null.
     */
    public RectNode getPageCover(int status) {
        if (status == INVISIBLE) {
            return mEyePageCoverImage;
        }
        return null;
    }

    /**
     * Creates the eye cover once: a textured rect one unit wider than the page and one page height
     * tall. It is placed one page height above the centre, so it starts outside the page until the
     * show animation slides it down. Polygon offset and the depth test let it draw over the page
     * at the same depth, and its layer follows the current layer status.
     */
    public void createPageCoverForEye() {
        if (mEyePageCoverImage == null) {
            LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
            mEyePageCoverImage = RectNode.createSimpleTextureRect(
                    ResourceValue.path("eye_cover.png", true),
                    1.0f + prop.page_width,
                    prop.page_height,
                    0,
                    true
                    );
            addChild(mEyePageCoverImage);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mEyePageCoverImage.setImageName(ResourceValue.path("eye_cover.png", true));
            mEyePageCoverImage.setMaterial(m);
            mEyePageCoverImage.setColor(Constants.sEyeCoverPageColor,
                Constants.sEyeCoverPageColor, Constants.sEyeCoverPageColor,
                Constants.sEyeCoverPageColor);
            mEyePageCoverImage.setRenderQueue(1);
            mEyePageCoverImage.setImageName(ResourceValue.path("eye_cover.png", true));
            mEyePageCoverImage.getRenderState().setIsPolygonOffset(true);
            mEyePageCoverImage.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mEyePageCoverImage.getRenderState().setIsEnableBlend(true);
            mEyePageCoverImage.getRenderState().setBlendMode(2);
            mEyePageCoverImage.getRenderState().setIsEnableDepthTest(true);
            mEyePageCoverImage.setTranslate(0, prop.page_height, 0);
            updateGeometricState();
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mEyePageCoverImage.setLayer(pageLayer.PAGE_COVER_EYE_LAYER);
            mEyeCoverPos = mEyePageCoverImage.getLocation();
        }
    }

    /**
     * Marks the page visible without any animation or database write.
     */
    public void noneCoverToShow() {
        mPageStatus = VISIBLE;
    }

    /**
     * Creates the cover and marks the page hidden only when no cover exists yet; with an existing
     * cover neither happens.
     */
    public void showPageCoverForEye() {
        if (mEyePageCoverImage == null) {
            createPageCoverForEye();
            mEyePageCoverImage.updateGeometricState();
            mPageStatus = INVISIBLE;
        }
    }

    protected void createPage() {
    }

    public void doLayout() {
    }

    /**
     * Returns the pending item for the grid slot, or null past the end of the list. After
     * createCellsInList clears the list, this is null for every slot.
     */
    public ItemInfo getItemInfo(int i, int j) {
        if (getIndex(i, j) >= mItemInfoList.size()) {
            return null;
        }
        return mItemInfoList.get(getIndex(i, j));
    }

    /**
     * The bounding volume spans the single-page size, centred on the origin.
     */
    protected void createPageBoundingRect() {
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float width = prop.page_width;
        float height = prop.page_height;
        setLocalBoundingVolume(-width / 2, - height / 2, width / 2, height / 2);
    }

    /**
     * Status values stored in mPageStatus and written to the database by setPageStatusWithAnim.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;
    public static final int LOCKED = 2;
    public static final int INVALID_PAGE_INDEX = -1;
    public static final int NORMAL_PAGE = 0;
    public static final int WIDGET_PAGE = 1;

    /**
     * Order matters here. The layout and the item list must be set before createCellsInList reads
     * them, and the cell camera must exist before the cells are built so each cell receives it.
     */
    public Page(String name, ArrayList<ItemInfo> ccList, String titleName) {
        super(name);
        mTitleName = titleName;
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        setItemInfo(ccList);
        animation = new PageAnimation(this);
        initListener();
        setLayerStatus(0);
        setZ(0);

        createCellCamera();
        createCellsInList();
    }

    //clicking a hidden or locked page unhides, unlocks or floats it
    private void initListener() {
        setOnClickListener(new SceneNode.OnClickListener() {
            public void onClick(SceneNode v) {
                // While the status flag read here is set, clicks are ignored and logged.
                boolean preview = StatusManager.getInstance().getLauncherStatus(524288);
                if (preview) {
                    log.error("onClick return by preview true");
                    return;
                }
                // In edit mode a hidden page is shown at once. A locked page is unlocked if the
                // password was already verified, and otherwise the title asks for it. Outside edit
                // mode, pageToFloat handles both states.
                if (MainView.getInstance().isEditMode()) {
                    if (isPageHidden()) {
                        setPageStatus(Page.VISIBLE, true, true, false);
                        getTitleView().setEyeState(false);
                    } else if (isPageLock()) {
                        if (MainView.getInstance().isVerifyPassword()) {
                            setPageStatus(Page.VISIBLE, true, true, false);
                            getTitleView().setLockState(false);
                            setCellItemInfoLockStatus(false);
                        } else {
                            getTitleView().verifyPassword();
                        }
                    }
                } else {
                    if (isPageHidden() || isPageLock()) {
                        pageToFloat();
                    }
                }
            }
        });
    }

    /**
     * For action 0, a touch inside the title is never intercepted, and a hidden or locked page
     * intercepts the touch so its cells do not receive it. Every other action passes through.
     */
    public boolean onInterceptTouchEvent(TMotionEvent ev) {
        if (ev.getAction() == 0) {
            //touches on the title are left to the title
            if (getTitleView() != null && getTitleView().isTransformedTouchPointInView(ev.getX(), ev.getY())) {
                return false;
            }
            if (isPageHidden() || isPageLock()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A point inside the title counts as inside the page even when it lies outside the page's own
     * bounds.
     */
    public boolean isTransformedTouchPointInView(float x, float y) {
        boolean res = super.isTransformedTouchPointInView(x, y);
        if (!res && getTitleView() != null) {
            res = getTitleView().isTransformedTouchPointInView(x, y);
        }
        return res;
    }
    /**
     * Row-major index using the single-page column count; for example, with 3 columns row 2,
     * column 1 gives 7.
     */
    public int getIndex(int i, int j) {
        return mLayoutProp.page_cell_col_num * i + j;
    }

    /**
     * Static form of getIndex that reads the single-page layout directly.
     */
    public static int getCellIndex(int i, int j) {
        return Constants.mode(Constants.SINGLE_PAGE_MODE).page_cell_col_num * i + j;
    }

    /**
     * Previous index, wrapping from 0 to the last slot; for example, with a 3 by 3 grid, 0 gives 8
     * and 4 gives 3.
     */
    public static int getBeforeOfIndex(int index) {
        int result = index - 1;
        if (result < 0) {
            result = getCellIndex(Constants.mode(Constants.SINGLE_PAGE_MODE).page_cell_row_num - 1,
                    Constants.mode(Constants.SINGLE_PAGE_MODE).page_cell_col_num - 1);
        }
        return result;
    }

    /**
     * Next index, wrapping from the last slot to 0; with a 3 by 3 grid, 8 gives 0.
     */
    public static int getAfterOfIndex(int index) {
        int result = index + 1;
        int max = getCellIndex(Constants.mode(Constants.SINGLE_PAGE_MODE).page_cell_row_num - 1,
                Constants.mode(Constants.SINGLE_PAGE_MODE).page_cell_col_num - 1);
        if (result > max) {
            result = 0;
        }
        return result;
    }

    /**
     * Adds each cell's name and flag show animation to al; the timeline is not started here.
     */
    public void showAppTextAndFlag(AnimationTimeLine al, float appNametime, float flagTime) {
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode sn = getChildAt(i);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell) sn;
                pc.showAppNameAndFlagAnimation(al, appNametime, flagTime);
            }
        }
    }

    public void hideAppTextAndFlag(AnimationTimeLine al, float appNametime, float flagTime) {
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode sn = getChildAt(i);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell) sn;
                pc.hideAppNameAndFlagAnimation(al, appNametime, flagTime);
            }
        }
    }

    // this wont use animation, just set show app name rect and alpha
    public void enableShowAppName(boolean en) {
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode sn = getChildAt(i);
            if (Cell.sIsInstanceFromCell(sn)) {
                Cell pc = (Cell) sn;
                pc.enableShowAppName(en);
            }
        }
    }

    /**
     * Reuses a camera already registered under CELL_CAMERA_NAME, so all pages share one camera;
     * the first page to run this builds it.
     */
    protected void createCellCamera() {
        if (mCellCamera == null) {
        //a camera focusing on a single cell, shared by all cells
            Camera c = World.getInstance().getCameraManager().getCamera(Page.CELL_CAMERA_NAME);
            if (c == null) {
                // Builds a perspective camera the size of one cell, 20 units from the origin. The
                // half-angle is atan2(half cell height, 20), converted to degrees by 57.295776,
                // and the field of view is twice that, so a cell-high object at the origin fills
                // the view. For example, a 300-high cell gives atan2(150, 20) of about 82.4
                // degrees and a 164.8 degree field; near and far are 1 and 50.
                c = new Camera((int)mLayoutProp.cell_width, (int)mLayoutProp.cell_height);
                float distance = 20;
                float theta  = 57.295776f * FastMath.atan2(mLayoutProp.cell_height / 2, distance);
                c.setFrustumPerspective(2 * theta, (float) c.getWidth() / (float) c.getHeight(), 1, 50);
                c.setLocation(new Vector3f(0f, 0, distance));
                c.lookAt(new Vector3f(0, 0, 0), Vector3f.UNIT_Y);
                World.getInstance().getCameraManager().setCamera(Page.CELL_CAMERA_NAME, c);
            }
            mCellCamera = c;
        }
    }

    /**
     * Names the cell after its item id, or "cell_empty" followed by the row and column for an
     * empty cell, for example "cell_empty12" for row 1, column 2. The cell always receives the
     * page's mLayoutProp.
     */
    protected Cell createCell(int i, int j, ItemInfo cc, LayoutProperty prop) {
        String cellName = "";
        if (cc == null) {
            cellName = "cell_empty" + i + j;
        } else {
            cellName = "cell " + cc.id;
        }
        return new Cell(cellName, true, i, j, mZ, cc, mLayoutProp);
    }

    /**
     * Picks one of 9 background images in page style 1 and one of 16 otherwise, cycling by
     * row-major index in the current mode. For example, with 3 columns the cell at (1, 2) has
     * index 5, and style 1 gives back6.png.
     */
    public static String getBackgroundImageName(int i, int j) {
        String s;
        if (Constants.sPageStyle == 1) {
            int index = (Constants.mode(Constants.sPageMode).page_cell_col_num * i + j) % 9 + 1;
            s = ResourceValue.path("back", true) + index + ".png";
        } else {
            int index = (Constants.mode(Constants.sPageMode).page_cell_col_num * i + j) % 16 + 1;
            s = ResourceValue.path("back", true) + index + ".png";
        }
        return s;
    }

    protected void setPageMesh() {
    }

    /**
     * A hidden page, or a locked page whose password is already verified, posts a CoverPageClicked
     * notification carrying this page. A locked page without verification only asks for the
     * password, and a visible page does nothing.
     */
    public void pageToFloat() {
        boolean passwordAlreadyVerify = MainView.getInstance().isVerifyPassword();
        if (isPageHidden() || (isPageLock() && passwordAlreadyVerify)) {
            Notification n = new Notification();
            n.addData(this);
            NotificationManager.getCurrentNotificationManager().postNotification("CoverPageClicked", n);
            if (LOG.ENABLE_DEBUG) {
                log.info("devtag", "this page is Hidden or Lock@@@@@@@@@@@@@@@");
            }
        } else if (isPageLock()) {
            getTitleView().justVerifyPassword();
        }
    }

    /**
     * Returns the first child, in child order, that is a Cell and whose bounds contain the event's
     * world point; non-cell children covering the point are passed over.
     */
    public Cell getCellByTouchPoint(TouchEvent event) {
        Cell cell = null;
        float worldx = event.getWorldCoordinateX();
        float worldy = event.getWorldCoordinateY();
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode sn = getChildAt(i);
            if (!sn.isPointInBoundingVolume(worldx, worldy, 0)) {
                continue;
            }
            if (Cell.sIsInstanceFromCell(sn)) {
                cell = (Cell) sn;
                break;
            }
        }
        return cell;
    }

    /**
     * Hit-tests at the selected cell's world position and skips the selected cell itself, which
     * finds the cell lying under it. Returns null when nothing is selected or when no other cell
     * contains that point.
     */
    public Cell getCellUnderCurrentSelectedCell() {
        Cell selected = MainView.getInstance().getPageView().getSelectedCell();
        Cell cell = null;
        if (selected != null) {
            Vector3f pos = new Vector3f();
            selected.getWorldTranslate(pos);
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                if (sn == selected) {
                    continue;
                }
                if (!sn.isPointInBoundingVolume(pos.x, pos.y, 0)) {
                    continue;
                }
                if (Cell.sIsInstanceFromCell(sn)) {
                    cell = (Cell) sn;
                    break;
                }
            }
        }
        return cell;
    }

    /**
     * Same search using an explicit world point instead of the selected cell's position; a
     * selected cell is still required.
     */
    public Cell getCellUnderCurrentSelectedCell(float worldx, float worldy) {
        Cell selected = MainView.getInstance().getPageView().getSelectedCell();
        Cell cell = null;
        if (selected != null) {
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                if (sn == selected) {
                    continue;
                }
                if (!sn.isPointInBoundingVolume(worldx, worldy, 0)) {
                    continue;
                }
                if (Cell.sIsInstanceFromCell(sn)) {
                    cell = (Cell) sn;
                    break;
                }
            }
        }
        return cell;
    }

    /**
     * Dispatches event types 4 and 6 to the first child whose bounds contain the world point, and
     * consumes the event. Other types, and touches that hit no child, return false.
     */
    public boolean onTouchEvent(TouchEvent event) {
        switch (event.getType()) {
        case 4: {
            float worldx = event.getWorldCoordinateX();
            float worldy = event.getWorldCoordinateY();
            //dispatch to the child under the touch point
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                if (sn.isPointInBoundingVolume(new Vector3f(worldx, worldy, 0))) {
                    if (Cell.sIsInstanceFromCell(sn) && (isPageHidden() || isPageLock())) {
                        return true; //cells of a hidden or locked page do not react
                    }
                    sn.onTouchEvent(event);
                    return true;
                }
            }
            break;
        }
        case 6:
        {
            float worldx = event.getWorldCoordinateX();
            float worldy = event.getWorldCoordinateY();
            //dispatch to the child under the touch point
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                if (sn.isPointInBoundingVolume(worldx, worldy, 0)) {
                    // For type 6 in any mode other than single-page, a touch on a cell of a hidden
                    // or locked page is handled like a click on the page and does not reach the
                    // cell. Outside edit mode pageToFloat runs; in edit mode the page is shown or
                    // unlocked, or the password is requested.
                    if (Cell.sIsInstanceFromCell(sn) && Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
                        if (!isVisiblePage()) {
                            if (!MainView.getInstance().isEditMode()) {
                                pageToFloat();
                                return true;
                            } else if (isPageHidden()) {
                                setPageStatus(Page.VISIBLE, true, true, false);
                                getTitleView().setEyeState(false);
                                return true;
                            } else if (isPageLock()) {
                                if (MainView.getInstance().isVerifyPassword()) {
                                    setPageStatus(Page.VISIBLE, true, true, false);
                                    getTitleView().setLockState(false);
                                    setCellItemInfoLockStatus(false);
                                    return true;
                                } else {
                                    getTitleView().verifyPassword();
                                    return true;
                                }
                            }
                        }
                    }
                    sn.onTouchEvent(event);
                    return true;
                }
            }
            break;
        }
        default:
            break;
        }
        return false;
    }

    /**
     * Timeline of the current cover slide, null when no slide is running. In the code shown,
     * mTimeLineForLock is only read by writeXML.
     */
    private AnimationTimeLine mTimeLineForEye;
    private AnimationTimeLine mTimeLineForLock;

    /**
     * The direction comes from mPageStatus at call time: VISIBLE slides the cover down over the
     * page, and any other status slides it back up, so callers must invoke this before changing
     * the status. A running cover timeline is finished first, so two slides do not overlap.
     */
    private AnimationTimeLine updatePageCoverFromEyeIcon(boolean handleLockKey, boolean noAnim) {
        if (mEyePageCoverImage == null) {
            createPageCoverForEye();
        }
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        final boolean handleLockHardKey = handleLockKey;
        if (mPageStatus == Page.VISIBLE) {//show cover
            float time = 0.3f;
            if (mTimeLineForEye != null) {
                mTimeLineForEye.forceFinish();
                mTimeLineForEye = null;
            }
            mTimeLineForEye = new AnimationTimeLine();
            SceneNodeTweenAnimation trans_anim = new SceneNodeTweenAnimation(mEyePageCoverImage);
            trans_anim.setDuration(time);
            trans_anim.setEasingInOutType(14);
            Vector3f from = mEyePageCoverImage.getLocation();
            // The cover moves down by the page height plus GAP_DELTA. Starting from its creation
            // position at y = page height, it ends at y = -2, slightly below the centre.
            Vector3f to = new Vector3f(from.x, from.y - prop.page_height - GAP_DELTA, from.z);
            // Under the Gaussian theme every cell is dimmed to 0.1 over the same 0.3 s.
            // Backgrounds start from 1.0; foreground and overlap rects start from 0.45 in edit
            // mode and from 1.0 otherwise.
            if (Constants.sIsGaussianTheme) {
                final float toc = GAUSSIAN_PAGE_COLOR_LIGHT;
                for (final Cell cell : getAllPageCell()) {
                if (cell != null) {
                    float fromc = 1.0f;
                    if (cell.getBackgroundRect() != null) {
                        SceneNodeTweenAnimation cellAnim = new SceneNodeTweenAnimation(cell.getBackgroundRect());
                        cellAnim.setDuration(time);
                        cellAnim.setEasingInOutType(14);
                        cellAnim.setFromTo(3,
                            fromc, fromc, fromc, fromc, toc, toc, toc, toc);
                        // Background tweens request a redraw of the cell and the page on every
                        // frame; the foreground tweens request one only on completion.
                        cellAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAfterUpdateOneFrame(SceneNode sn) {
                                cell.setNeedDisplay();
                                Page.this.setNeedDisplay();
                            }
                        });
                        mTimeLineForEye.setAnimation(0.0f, cellAnim);
                    }
                    fromc = 0.45f;
                    if (!MainView.getInstance().isEditMode()) {
                        fromc = 1.0f;
                    }
                    if (cell.getForegroundRect() != null) {
                        SceneNodeTweenAnimation cellAnim = new SceneNodeTweenAnimation(cell.getForegroundRect());
                        cellAnim.setDuration(time);
                        cellAnim.setEasingInOutType(14);
                        cellAnim.setFromTo(3,
                            fromc, fromc, fromc, fromc, toc, toc, toc, toc);
                        cellAnim.setAnimationListener(new Animation.AnimationListener() {
                            public void onComplete() {
                                cell.setNeedDisplay();
                                Page.this.setNeedDisplay();
                            }
                        });
                        mTimeLineForEye.setAnimation(0.0f, cellAnim);
                    }
                    if (cell.getForegroundOverlapRect() != null) {
                        SceneNodeTweenAnimation cellAnim = new SceneNodeTweenAnimation(cell.getForegroundOverlapRect());
                        cellAnim.setDuration(time);
                        cellAnim.setEasingInOutType(14);
                        cellAnim.setFromTo(3,
                            fromc, fromc, fromc, fromc, toc, toc, toc, toc);
                        cellAnim.setAnimationListener(new Animation.AnimationListener() {
                            public void onComplete() {
                                cell.setNeedDisplay();
                                Page.this.setNeedDisplay();
                            }
                        });
                        mTimeLineForEye.setAnimation(0.0f, cellAnim);
                    }
                }
                }
            }
            //clip the cover at the page edge

            final Material m = MaterialDef.createMaterial("SimpleTextureClipPlaneMaterial", 2, null);
            // A new clip-plane material is built for each slide and given the plane (0, -1, 0,
            // half page height) and the half page height. The cover colour is set again after the
            // material swap.
            mEyePageCoverImage.setMaterial(m);
            mEyePageCoverImage.setColor(Constants.sEyeCoverPageColor,
                   Constants.sEyeCoverPageColor, Constants.sEyeCoverPageColor,
                   Constants.sEyeCoverPageColor);
            m.setParam(17, new Vector4f(0, -1, 0, prop.page_height / 2));
            m.setParam(19, prop.page_height / 2);
            trans_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
            mTimeLineForEye.setAnimation(0, trans_anim);
            // With handleLockKey the hard keys stay locked from the start of the slide to its
            // completion; the cover is made visible when the slide begins.
            mTimeLineForEye.setAnimationListener(new Animation.AnimationListener() {
                public void onBegin() {
                    if (handleLockHardKey) {
                        MainView.getInstance().lockHardKey();
                    }
                    mEyePageCoverImage.setVisibility(true);
                }
                public void onComplete() {
                    if (handleLockHardKey) {
                        MainView.getInstance().unLockHardKey();
                    }
                    mTimeLineForEye = null;
                }
            });
            mTimeLineForEye.start();
            // With noAnim the timeline is started and immediately forced to its end, and the field
            // is cleared, so the method returns null.
            if (noAnim) {
                mTimeLineForEye.forceFinish();
                mTimeLineForEye = null;
            }
        } else {//hide cover, times are the same as above
            // Reverse slide: the cover moves up by the page height plus GAP_DELTA, using the same
            // clip material, and is hidden only when the slide completes.
            float time = 0.3f;
            if (mTimeLineForEye != null) {
                mTimeLineForEye.forceFinish();
                mTimeLineForEye = null;
            }
            mTimeLineForEye = new AnimationTimeLine();
            SceneNodeTweenAnimation trans_anim = new SceneNodeTweenAnimation(mEyePageCoverImage);
            trans_anim.setDuration(time);
            trans_anim.setEasingInOutType(14);
            Vector3f from = mEyePageCoverImage.getLocation();
            Material m = MaterialDef.createMaterial("SimpleTextureClipPlaneMaterial", 2, null);
            mEyePageCoverImage.setMaterial(m);
            mEyePageCoverImage.setColor(Constants.sEyeCoverPageColor,
                    Constants.sEyeCoverPageColor, Constants.sEyeCoverPageColor,
                    Constants.sEyeCoverPageColor);
            m.setParam(17, new Vector4f(0, -1, 0, prop.page_height / 2));
            m.setParam(19, prop.page_height / 2);
            //here also animate cells
            trans_anim.setFromTo(0, from.x, from.y, from.z, from.x, from.y
                + prop.page_height + GAP_DELTA, from.z);
            mTimeLineForEye.setAnimation(0, trans_anim);
            // Cells brighten from 0.1 back to 1.0 for backgrounds, and to 0.45 in edit mode or 1.0
            // otherwise for foregrounds. Background and foreground tweens take half the time, 0.15
            // s, while overlap rects take the full 0.3 s.
            if (Constants.sIsGaussianTheme) {
                final float fromc = GAUSSIAN_PAGE_COLOR_LIGHT;
                for (final Cell cell : getAllPageCell()) {
                    if (cell != null) {
                        float toc = 1.0f;
                        if (cell.getBackgroundRect() != null) {
                            SceneNodeTweenAnimation cellAnim = new SceneNodeTweenAnimation(cell.getBackgroundRect());
                            cellAnim.setDuration(time / 2);
                            cellAnim.setEasingInOutType(14);
                            cellAnim.setFromTo(3,
                                fromc, fromc, fromc, fromc, toc, toc, toc, toc);
                            cellAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAfterUpdateOneFrame(SceneNode sn) {
                                    cell.setNeedDisplay();
                                    Page.this.setNeedDisplay();
                                }
                            });
                            mTimeLineForEye.setAnimation(0.0f, cellAnim);
                        }
                        toc = 0.45f;
                        if (!MainView.getInstance().isEditMode()) {
                            toc = 1.0f;
                        }
                        if (cell.getForegroundRect() != null) {
                            SceneNodeTweenAnimation cellAnim = new SceneNodeTweenAnimation(cell.getForegroundRect());
                            cellAnim.setDuration(time / 2);
                            cellAnim.setEasingInOutType(14);
                            cellAnim.setFromTo(3,
                                fromc, fromc, fromc, fromc, toc, toc, toc, toc);
                            cellAnim.setAnimationListener(new Animation.AnimationListener() {
                                public void onComplete() {
                                    cell.setNeedDisplay();
                                    Page.this.setNeedDisplay();
                                }
                            });
                            mTimeLineForEye.setAnimation(0.0f, cellAnim);
                        }
                        if (cell.getForegroundOverlapRect() != null) {
                            SceneNodeTweenAnimation cellAnim = new SceneNodeTweenAnimation(cell.getForegroundOverlapRect());
                            cellAnim.setDuration(time);
                            cellAnim.setEasingInOutType(14);
                            cellAnim.setFromTo(3,
                                fromc, fromc, fromc, fromc, toc, toc, toc, toc);
                            cellAnim.setAnimationListener(new Animation.AnimationListener() {
                                public void onComplete() {
                                    cell.setNeedDisplay();
                                    Page.this.setNeedDisplay();
                                }
                            });
                            mTimeLineForEye.setAnimation(0.0f, cellAnim);
                        }
                    }
                }
            }
            mTimeLineForEye.setAnimationListener(new Animation.AnimationListener() {
                public void onBegin() {
                    if (handleLockHardKey) {
                        MainView.getInstance().lockHardKey();
                    }
                }
                public void onComplete() {
                    if (handleLockHardKey) {
                        MainView.getInstance().unLockHardKey();
                    }
                    mEyePageCoverImage.setVisibility(false);
                    mTimeLineForEye = null;
                }
            });
            mTimeLineForEye.start();
            if (noAnim) {
                mTimeLineForEye.forceFinish();
                mTimeLineForEye = null;
            }
        }
        return mTimeLineForEye;
    }

    public int getPageStatus() {
        return mPageStatus;
    }

    /**
     * Sets the status field only: no cover animation and no database write.
     */
    public void setPageStatus(int status) {
        mPageStatus = status;
    }

    public void setPageStatus(int status, boolean updateDB, boolean handleLockHardKey, boolean noAnim) {
        setPageStatusWithAnim(status, updateDB, handleLockHardKey, noAnim);
    }

    /**
     * Changes the status with the cover animation. VISIBLE to INVISIBLE clears cell selection and
     * slides the cover down; any change out of INVISIBLE slides it up; a change from LOCKED plays
     * nothing. Returns the running timeline, or null when noAnim is set or nothing animated.
     */
    public AnimationTimeLine setPageStatusWithAnim(int status, boolean updateDB, boolean handleLockHardKey,
            boolean noAnim) {
        AnimationTimeLine anim = null;
        // The switch reads the old status before it is overwritten below, and the cover animation
        // relies on that old value too.
        switch (mPageStatus) {
        case Page.VISIBLE:
            if (Page.INVISIBLE == status) {
                clearCellSelected();
                anim = updatePageCoverFromEyeIcon(handleLockHardKey, noAnim);
                if (noAnim && anim != null) {
                    anim.forceFinish();
                }
            }
            break;
        case Page.INVISIBLE:
            anim = updatePageCoverFromEyeIcon(handleLockHardKey, noAnim);
            if (noAnim && anim != null) {
                anim.forceFinish();
            }
            break;
        default:
            break;
        }
        // A status on either side being INVISIBLE marks an eye change; for example LOCKED to
        // INVISIBLE counts, while LOCKED to VISIBLE does not.
        boolean eyeStatusChanged = false;
        if (mPageStatus == Page.INVISIBLE || status == Page.INVISIBLE) {
            eyeStatusChanged = true;
        }
        mPageStatus = status;
        // The database row carries only pageIndex and status; the invisible-page intent is sent
        // only when the eye state changes.
        if (updateDB) {
            if (eyeStatusChanged) {
                Utils.sendInvisiblePageIntent();
            }
            List<ContentValues> data = new ArrayList<ContentValues>();
            ContentValues values = new ContentValues();
            values.put("pageIndex", pageIndex);
            values.put("status", status);
            data.add(values);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "update page [" + pageIndex + "] status to [" + status + "]");
            }
            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_PAGE, data);
        }
        if (noAnim) {
            anim = null;
        }
        return anim;
    }

    /**
     * Force-finishes each cell's background alpha reset animation.
     */
    public void forceFinishAllPageResetBackgroundAnimation() {
        ArrayList<Cell> allpc = getAllPageCell();
        for (int i = 0; i < allpc.size(); i++) {
            Cell c = allpc.get(i);
            c.forceFinishResetBackgroundAlphaAnimation();
        }
    }

    /**
     * When cull reports true for the main camera, the backgrounds are reset at once and null is
     * returned. Otherwise each cell that is not pushed down adds its reset timeline at time 0 to a
     * new combined timeline, and pushed-down cells reset at once; the caller must start the
     * returned timeline.
     */
    public AnimationTimeLine reSetBackgroundImage() {
        AnimationTimeLine line = null;
        ArrayList<Cell> allpc = getAllPageCell();
        if (cull(World.getInstance().getCameraManager().getMainCamera())) {
            for (Cell pc : allpc) {
                pc.reSetBackgroundNoAnimation();
            }
        } else {
            line = new AnimationTimeLine();
            if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                getTitleView();
            }
            line.setAnimationListener(new Animation.AnimationListener() {
                public void onComplete() {
                    if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                        getTitleView();
                    }
                }});
            for (Cell pc : allpc) {
                if (!pc.isCellIsPushDown()) {
                    AnimationTimeLine pcResetBackgroundTimeline = pc.reSetBackground();
                    if (pcResetBackgroundTimeline != null) {
                        line.setAnimation(0.0f, pcResetBackgroundTimeline);
                    }
                } else {
                    pc.reSetBackgroundNoAnimation();
                }
            }
        }
        return line;
    }

    public void reSetBackgroundImageNoAnimation() {
        ArrayList<Cell> allpc = getAllPageCell();
        for (Cell pc : allpc) {
            pc.reSetBackgroundNoAnimation();
        }
    }

    /**
     * Adds each cell's flag-dismiss animation to the given tween-engine timeline.
     */
    public void playCellFlagDismissAnimation(Timeline timeline) {
        ArrayList<Cell> cells = getAllPageCell();
        for (Cell cell : cells) {
            if (cell != null) {
                cell.playCellFlagDismissAnimation(timeline);
            }
        }
    }

    /**
     * Turns on batch drawing and re-tints the eye cover. For render-target pages it initialises
     * the content and switches their static Gaussian use. It disables VBOs under the Gaussian
     * theme and passes the theme on to the title and every cell.
     */
    public void applyTheme() {
        setDrawWithBatch(true);
        if (Constants.sIsGaussianTheme) {
        }
        if (mEyePageCoverImage != null) {
            mEyePageCoverImage.setColor(Constants.sEyeCoverPageColor,
                        Constants.sEyeCoverPageColor, Constants.sEyeCoverPageColor,
                        Constants.sEyeCoverPageColor);
        }
        if (this instanceof PageWithRenderTarget) {
            initPageContent();
            ((PageWithRenderTarget)this).setUseStaticGaussian(Constants.sIsGaussianTheme);
        }
        getRenderState().setIsUseVBO(!Constants.sIsGaussianTheme);
        if (mTitleAreaNode != null) {
            mTitleAreaNode.applyTheme();
        }
        ArrayList<Cell> cells = getAllPageCell();
        for (Cell cell : cells) {
            if (cell != null) {
                cell.applyTheme();
            }
        }
    }

    public void applyGaussianDarkLight() {
        if (mTitleAreaNode != null) {
            mTitleAreaNode.applyGaussianDarkLight();
        }
        ArrayList<Cell> cells = getAllPageCell();
        for (Cell cell : cells) {
            if (cell != null) {
                cell.applyGaussianDarkLight();
            }
        }
    }

    public void refreshAppName() {
        ArrayList<Cell> cells = getAllPageCell();
        for (Cell cell : cells) {
            if (cell != null) {
                cell.refreshAppName();
            }
        }
    }

    public void updateFlagVisibility() {
        ArrayList<Cell> cells = getAllPageCell();
        for (Cell cell : cells) {
            if (cell != null) {
                cell.updateFlagVisibility();
            }
        }
    }

    /**
     * True only when the number of empty cells equals the full grid, 9 in style 1 and 16 in style
     * 2; any other style throws.
     */
    public boolean allPageCellAreEmpty() {
        boolean result = true;
        ArrayList<Cell> cells = getAllEmptyCell();
        if (Constants.sPageStyle == 1) {
            if (cells.size() != 9) {
                result = false;
            }
        } else if (Constants.sPageStyle == 2) {
            if (cells.size() != 16) {
                result = false;
            }
        } else {
            throw new RuntimeException("### Unknown page style!!!!!!!!!");
        }
        return result;
    }

    /**
     * Creates the red can-not-drop overlay once. It is sized from the page plus title and enlarged
     * by the ratio of image size to content size, so that the image's content area matches the
     * page. It is centred across page and title by the size.z offset. For example, content 900
     * wide in a 1000-wide image enlarges the width by about 1.11.
     */
    public void showCanNotDropCover() {
        if (mMultiSelectedPageCanNotDropCoverRect == null) {
            Vector3f size = calculatePageSizeAndPos(true);
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            size.x *= prop.page_green_cover_image_width / prop.page_green_cover_image_content_width;
            size.y *= prop.page_green_cover_image_height / prop.page_green_cover_image_content_height;
            String name = getName() + "_CanNotDropCell";
            RectNode rect = RectNode.createSimpleTextureRect(name, size.x, size.y, 0f, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(1, 1, 1, 1);
            rs.setIsEnableBlend(true);
            rs.setBlendMode(2);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rect.setImageName(ResourceValue.path("red_overlay.png", true));
            rect.setRenderQueue(1);
            mMultiSelectedPageCanNotDropCoverRect = rect;
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mMultiSelectedPageCanNotDropCoverRect.setLayer(pageLayer.PAGE_IN_MULTI_SELECT_NODE_CAN_NOT_DROP_COVER_LAYER);
            addChild(mMultiSelectedPageCanNotDropCoverRect);
            mMultiSelectedPageCanNotDropCoverRect.setTranslate(0, size.z, 0);
            mMultiSelectedPageCanNotDropCoverRect.updateGeometricState();
            updateGeometricState();
        }
    }

    /**
     * Green can-drop counterpart of showCanNotDropCover with its own layer; each overlay is
     * created once and removed by hideAllCover.
     */
    public void showCanDropCover() {
        if (mMultiSelectedPageCanDropCoverRect == null) {
            Vector3f size = calculatePageSizeAndPos(true);
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            size.x *= prop.page_green_cover_image_width / prop.page_green_cover_image_content_width;
            size.y *= prop.page_green_cover_image_height / prop.page_green_cover_image_content_height;
            String name = getName() + "_CanDropCell";
            RectNode rect = RectNode.createSimpleTextureRect(name, size.x, size.y, 0f, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setColor(1, 1, 1, 1);
            rs.setIsEnableBlend(true);
            rs.setBlendMode(2);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rect.setImageName(ResourceValue.path("green_overlay.png", true));
            rect.setRenderQueue(1);
            mMultiSelectedPageCanDropCoverRect = rect;
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mMultiSelectedPageCanDropCoverRect.setLayer(pageLayer.PAGE_IN_MULTI_SELECT_NODE_CAN_DROP_COVER_LAYER);
            addChild(mMultiSelectedPageCanDropCoverRect);
            mMultiSelectedPageCanDropCoverRect.setTranslate(0, size.z, 0);
            mMultiSelectedPageCanDropCoverRect.updateGeometricState();
            updateGeometricState();
        }
    }

    /**
     * In x and y it returns the page size, plus the title height when withinTitle is set and a
     * title exists, divided by the page scale to give local units. In z it returns half the local
     * title height, the upward shift that centres a rect over page and title. For example, size
     * (500, 800), scale 0.5 and a title 40 high give (1000, 1680, 40).
     */
    private Vector3f calculatePageSizeAndPos(boolean withinTitle) {
        Vector3f size = new Vector3f();
        Vector3f pageSize = new Vector3f();
        getSize(pageSize);
        Vector3f pageScale = getScale();
        Vector3f titleSize = new Vector3f();
        if (withinTitle && mTitleAreaNode != null) {
            mTitleAreaNode.getSize(titleSize);
        }
        size.x = pageSize.x / pageScale.x;
        size.y = (pageSize.y + titleSize.y) / pageScale.y;
        size.z = (titleSize.y / pageScale.y) / 2;
        return size;
    }

    /**
     * Compares the free slots, meaning the page view's current cell count minus this page's
     * occupied cells, with cellCount. For example, 16 slots with 13 occupied allow dropping 3
     * cells but not 4.
     */
    public boolean canDropAllCell(int cellCount) {
        int pageCellCount = MainView.getInstance().getPageView().getCurrentPageCellCount();
        ArrayList<Cell> currentCellList = getAllNonEmptyCellList();
        int currentFreeCount = pageCellCount - currentCellList.size();
        return currentFreeCount >= cellCount;
    }

    /**
     * Removes and releases both drop overlays and the no-space text. The fields are nulled, so the
     * next show call creates fresh nodes.
     */
    public void hideAllCover() {
        if (mMultiSelectedPageCanDropCoverRect != null) {
            mMultiSelectedPageCanDropCoverRect.removeFromParent();
            mMultiSelectedPageCanDropCoverRect.clear(true);
        }
        if (mMultiSelectedPageCanNotDropCoverRect != null) {
            mMultiSelectedPageCanNotDropCoverRect.removeFromParent();
            mMultiSelectedPageCanNotDropCoverRect.clear(true);
        }
        mMultiSelectedPageCanDropCoverRect = null;
        mMultiSelectedPageCanNotDropCoverRect = null;
        hidePageNoSpaceText();
        updateGeometricState();
    }

    /**
     * Creates the no-space text once, at single-page size. Its offset is -1 by default, or half
     * the title height plus spacing in multi-page mode, divided by the page's y scale so the
     * distance stays the same after the page is scaled. Page mode 3 also scales the text by the
     * ratio of the mode 2 to mode 3 page sizes. For example, an offset of 25 on a page scaled by
     * 0.5 becomes 50.
     */
    public void showPageNoSpaceText() {
        if (mCurrentPageNoSpaceRect == null) {
            String s = MainView.getInstance().getString(ResIds.string.insufficient_space);
            int cellWidth = (int)Constants.mode(Constants.SINGLE_PAGE_MODE).page_width;
            int cellHeight = (int)Constants.mode(Constants.SINGLE_PAGE_MODE).page_height;
            mCurrentPageNoSpaceRect = new TextView("Multi-SelectMode-NoSpace",
                    s,
                    0f,
                    TextView.sEnoughSpacePaint,
                    cellWidth,
                    cellHeight);
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            float deltaY = -1;
            if (Constants.MULTI_PAGE_MODE == Constants.sPageMode) {
                deltaY = (prop.page_title_height + prop.title_page_spacing) * 0.5f;
            }
            float scaleY = getScale().y;
            deltaY /= scaleY;
            if (Constants.sPageMode == 3) {
                LayoutProperty prop36 = Constants.mode(2);
                LayoutProperty prop81 = Constants.mode(3);
                float width36 = prop36.page_width;
                float height36 = prop36.page_height;
                float width81 = prop81.page_width;
                float height81 = prop81.page_height;
                mCurrentPageNoSpaceRect.setScale(width36 / width81, height36 / height81, 1.0f);
            }
            mCurrentPageNoSpaceRect.setTranslate(0, deltaY, 0);
            mCurrentPageNoSpaceRect.updateGeometricState();//for add
            addChild(mCurrentPageNoSpaceRect);
            mCurrentPageNoSpaceRect.updateGeometricState();//for position
            mCurrentPageNoSpaceRect.getTextView().setRenderQueue(1, true);
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mCurrentPageNoSpaceRect.getTextView().setLayer(pageLayer.PAGE_IN_MULTI_SELECT_NODE_NO_SPACE_TEXT_LAYER);
        }
    }

    public void hidePageNoSpaceText() {
        if (mCurrentPageNoSpaceRect != null) {
            mCurrentPageNoSpaceRect.removeFromParent();
            mCurrentPageNoSpaceRect.clear(true);
            mCurrentPageNoSpaceRect = null;
        }
    }

    /**
     * Finds the cell at a row-major index computed with the single-page column count; null when no
     * cell has that index.
     */
    public Cell getCell(int index) {
        Cell cell = null;
        ArrayList<Cell> allcell = getAllPageCell();
        for (int i = 0; i < allcell.size(); i++) {
            cell = allcell.get(i);
            if (getCellIndex(cell.getRowIndex(), cell.getColIndex()) == index) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Amount subtracted from the shadow's vertical offset under the Gaussian theme.
     */
    private static final float GAUSSIAN_PAGE_SHADOW_Z = 5;
    /**
     * Removes the long-press shadow at once and, under the Gaussian theme, the blur rects as well.
     */
    public void hidePageShadow() {
        if (mLongPressPageShadowRect != null) {
            mLongPressPageShadowRect.removeFromParent();
            mLongPressPageShadowRect.clear(true);
        }
        mLongPressPageShadowRect = null;
        if (Constants.sIsGaussianTheme) {
            hideLongPressGaussianRect();
        }
    }

    /**
     * Releases the blur rect and the alpha rect. The alpha rect's per-page mesh is also removed
     * from the mesh manager and its name cleared, so a later show builds a new one; the shared
     * blur mesh stays registered.
     */
    public void hideLongPressGaussianRect() {
        if (mLongPressGaussianRect != null) {
            mLongPressGaussianRect.removeFromParent();
            mLongPressGaussianRect.clear(true);
        }
        mLongPressGaussianRect = null;
        if (mLongPressAlphaRect != null) {
            mLongPressAlphaRect.removeFromParent();
            mLongPressAlphaRect.clear(true);
            World.getInstance().getMeshManager().removeMesh(mLongPressAlphaRect.getMesh());
            mLongPressAlphaRect = null;
            mLongAlphaMeshName = null;
        }
    }

    /**
     * Adds to the timeline a fade of the shadow's alpha from 1 to 0. Under the Gaussian theme,
     * with an alpha rect present, that rect is made visible and faded from 0 to 1, and its
     * completion removes the blur rects. The shadow node stays attached until hidePageShadow()
     * runs, and this expects mLongPressPageShadowRect to exist.
     */
    public void hidePageShadow(AnimationTimeLine timeLine, float duration, float delay) {
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mLongPressPageShadowRect);
        anim.setDuration(duration);
        anim.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        anim.setEasingInOutType(14);
        timeLine.setAnimation(delay, anim);
        if (Constants.sIsGaussianTheme && mLongPressAlphaRect != null) {
            mLongPressAlphaRect.setVisibility(true);
            SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mLongPressAlphaRect);
            guassianAlpha.setDuration(duration);
            guassianAlpha.setEasingInOutType(14);
            guassianAlpha.setFromTo(3,
                    0, 0, 0, 0, 1, 1, 1, 1);
            timeLine.setAnimation(delay, guassianAlpha);
            guassianAlpha.setAnimationListener(new Animation.AnimationListener() {
                public void onComplete() {
                    hideLongPressGaussianRect();
                }
            });
        }
    }

    public RectNode getShadowRect() {
        return mLongPressPageShadowRect;
    }

    /**
     * Shows the shadow without animation. Under the Gaussian theme the blur rect is added without
     * a timeline, so it takes layer 2 and no alpha rect is made.
     */
    public void showPageShadow() {
        createPageShadow();
        if (Constants.sIsGaussianTheme) {
            showLongPressGaussianRect(null, 0, 0);
        }
    }

    /**
     * Builds the shadow once. Width and height grow by the ratio of image size to content size.
     * The vertical offset starts from half the title height; under the Gaussian theme it is scaled
     * by top padding / bottom padding and reduced by 5. Otherwise it is scaled by (top padding +
     * half content height) / (bottom padding + half content height); for example, top 20, bottom
     * 40 and content height 200 give 120 / 140, about 0.86.
     */
    private void createPageShadow() {
        if (mLongPressPageShadowRect == null) {
            Vector3f size = calculatePageSizeAndPos(true);
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            float contentw = prop.page_up_shadow_image_width
                    - prop.page_up_shadow_image_paddingleft
                    - prop.page_up_shadow_image_paddingright;
            float contenth = prop.page_up_shadow_image_height
                    - prop.page_up_shadow_image_padingtop
                    - prop.page_up_shadow_image_paddingbottom;
            size.x *= prop.page_up_shadow_image_width / contentw;
            size.y *= prop.page_up_shadow_image_height / contenth;
            if (Constants.sIsGaussianTheme) {
                size.z *= prop.page_up_shadow_image_padingtop / prop.page_up_shadow_image_paddingbottom;
                size.z -= GAUSSIAN_PAGE_SHADOW_Z;
            } else {
                size.z *= (prop.page_up_shadow_image_padingtop + contenth / 2)
                        / (prop.page_up_shadow_image_paddingbottom + contenth / 2);
            }
            String name = getName() + "_PageShadow";
            RectNode rect = RectNode.createSimpleTextureRect(name, size.x, size.y, 0f, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            rect.setMaterial(m);
            RenderState rs = rect.getRenderState();
            rect.setTranslate(0, size.z, 0);
            rect.setColor(1, 1, 1, 1);
            rs.setIsEnableBlend(true);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            rect.setImageName(ResourceValue.path("folder_shadow.png", true));
            if (Constants.sIsGaussianTheme) {
                rect.setRenderQueue(3);
            } else {
                rect.setRenderQueue(1);
            }
            mLongPressPageShadowRect = rect;
            addChild(mLongPressPageShadowRect);
            mLongPressPageShadowRect.updateGeometricState();
            updateGeometricState();
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mLongPressPageShadowRect.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_OUTER_SHADOW_LAYER);
        }
    }

    //when used in showing, timeline != null
    //when used in hiding, timeline == null, just a gaussian mask
    private RectNode mLongPressGaussianRect;
    private RectNode mLongPressAlphaRect;
    /**
     * Builds the blur rect once: a Gaussian blur material with blur size 15, working at the
     * multi-page page size divided by 4.5 and masked by page_mask.png, on a mesh shared across
     * pages under one name. With a timeline it also builds an alpha rect with a per-page mesh and
     * adds a fade from 1 to 0 that hides the rect at the end. Without a timeline only the blur
     * rect exists, on layer 2. Screen UVs are computed last, after the transforms are updated.
     */
    public void showLongPressGaussianRect(AnimationTimeLine timeline, float duration, float delay) {
        if (mLongPressGaussianRect == null) {
            String name = getName() + "_longPressGaussian";
            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            Vector3f size = calculatePageSizeAndPos(true);
            mLongPressGaussianRect = RectNode.createSimpleTextureRect(name, size.x, size.y, 0f, true);
            mLongPressGaussianRect.setRenderQueue(3);
            mLongPressGaussianRect.getRenderState().setIsEnableBlend(true);
            mLongPressGaussianRect.getRenderState().setBlendMode(2);
            mLongPressGaussianRect.getRenderState().setIsPolygonOffset(true);
            mLongPressGaussianRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mLongPressGaussianRect.getRenderState().setIsEnableDepthTest(true);
            mLongPressGaussianRect.setColor(1, 1, 1, 1);
            mLongPressGaussianRect.setTextureName(1, ResourceValue.path("page_mask.png", true));
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(1);
            if (timeline == null) {
                mLongPressGaussianRect.setLayer(2);
            } else {
                mLongPressGaussianRect.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_LAYER);
            }
            mLongPressGaussianRect.setTranslate(0, size.z, 0);
            int blurSize = 15;
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(new Integer(blurSize));
            GaussianBlurEffectMaterial m = (GaussianBlurEffectMaterial)MaterialDef.createMaterial("GaussianBlurEffectMaterial", blurSize, params);
            Material ml = MaterialDef.createMaterial("TextureMaskModularMaterial");
            m.setLastMaterial(ml);
            // For example, a 1000 by 1600 page is blurred at 222 by 355.
            m.setSize((int)(prop.page_width / 4.5f),
                          (int)(prop.page_height / 4.5f));
            mLongPressGaussianRect.setMaterial(m);
            String meshName = "pageBackMask_long.press.blur";
            Mesh mesh = World.getInstance().getMeshManager().getMesh(meshName);
            // The shared mesh gets a full-quad texture coordinate set in slot 3 once; later pages
            // reuse the registered mesh as it is.
            if (mesh == null) {
                mesh = mLongPressGaussianRect.getMesh().clone();
                mesh.setTexVertexArray(3, new float[] {
                        0, 0, 1, 0, 1, 1, 0, 1
                    });
                World.getInstance().getMeshManager().addMesh(meshName, mesh);
            }
            mLongPressGaussianRect.setMesh(mesh);
            addChild(mLongPressGaussianRect);
            mLongPressGaussianRect.updateGeometricState();
            if (timeline != null) {
                mLongPressAlphaRect = RectNode.createSimpleTextureRect(getName() + "_longGaussianAlpha", size.x, size.y, 0f, true);
                Material mt = MaterialDef.createMaterial("TextureMaskModularMaterial");
                mLongPressAlphaRect.setMaterial(mt);
                mLongPressAlphaRect.getRenderState().setIsPolygonOffset(true);
                mLongPressAlphaRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
                mLongPressAlphaRect.setRenderQueue(3);
                mLongPressAlphaRect.getRenderState().setIsEnableBlend(true);
                mLongPressAlphaRect.getRenderState().setBlendMode(2);
                mLongPressAlphaRect.getRenderState().setIsEnableDepthTest(true);
                mLongPressAlphaRect.getRenderState().setIsUseVBO(false);
                mLongPressAlphaRect.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_ALPHA_LAYER);
                mLongPressAlphaRect.setTextureName(0, "t_blur_background");
                mLongPressAlphaRect.setTextureName(1, ResourceValue.path("page_mask.png", true));
                mLongPressAlphaRect.setTranslate(0, size.z, 0);
                addChild(mLongPressAlphaRect);
                mLongPressAlphaRect.updateGeometricState();
                if (mLongAlphaMeshName == null) {
                    // The per-page mesh name is built from pageIndex and kept until
                    // hideLongPressGaussianRect clears it, so a later index change keeps the old
                    // name.
                    mLongAlphaMeshName = "pageAlphaMask_" + pageIndex + "long.press.blur";
                }
                Mesh gmesh = World.getInstance().getMeshManager().getMesh(mLongAlphaMeshName);
                if (gmesh == null) {
                    gmesh = mLongPressAlphaRect.getMesh().clone();
                    gmesh.setTexVertexArray(3, new float[] {
                            0, 0, 1, 0, 1, 1, 0, 1
                    });
                    World.getInstance().getMeshManager().addMesh(mLongAlphaMeshName, gmesh);
                }
                mLongPressAlphaRect.setMesh(gmesh);
                SceneNodeTweenAnimation guassianAlpha = new SceneNodeTweenAnimation(mLongPressAlphaRect);
                guassianAlpha.setDuration(duration);
                guassianAlpha.setEasingInOutType(14);
                guassianAlpha.setFromTo(3,
                        1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f);
                guassianAlpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mLongPressAlphaRect.setVisibility(false);
                    }
                });
                timeline.setAnimation(delay, guassianAlpha);
            }

            updateGeometricState();
            updateGaussianUV();
        }
    }
    /**
     * Returns a tween on the alpha rect, which the caller must start or add to a timeline. With
     * show false, a new alpha rect is built one layer above the batch shadow, the cells' display
     * rects are set to blend, and the tween fades the rect from 1 to 0 over du. With show true it
     * fades from 0 to 1 and, on completion, removes the rect and its mesh and turns cell blending
     * off; this expects the alpha rect from an earlier call.
     */
    public SceneNodeTweenAnimation getGaussianBackAnimForIconSort(boolean show, float du) {
    	ArrayList<Cell> cells = getAllPageCell();
    	if (!show) {
    		if (mLongPressAlphaRect != null) {
                mLongPressAlphaRect.clear(true);
                mLongPressAlphaRect.removeFromParent();
                mLongPressAlphaRect = null;
    		}

            Vector3f size = calculatePageSizeAndPos(true);
            mLongPressAlphaRect = RectNode.createSimpleTextureRect(getName() + "_longGaussianAlpha", size.x, size.y, 0f, true);
            Material mt = MaterialDef.createMaterial("TextureMaskModularMaterial");
            mLongPressAlphaRect.setMaterial(mt);
            mLongPressAlphaRect.getRenderState().setIsPolygonOffset(true);
            mLongPressAlphaRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mLongPressAlphaRect.setRenderQueue(1);
            mLongPressAlphaRect.getRenderState().setIsEnableBlend(true);
            mLongPressAlphaRect.getRenderState().setBlendMode(2);
            mLongPressAlphaRect.getRenderState().setIsEnableDepthTest(true);
            mLongPressAlphaRect.getRenderState().setIsUseVBO(false);
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mLongPressAlphaRect.setLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW + 1);
            mLongPressAlphaRect.setTextureName(0, "t_blur_background");
            mLongPressAlphaRect.setTextureName(1, ResourceValue.path("page_mask.png", true));
            mLongPressAlphaRect.setTranslate(0, size.z, 0);
            addChild(mLongPressAlphaRect);
            mLongPressAlphaRect.updateGeometricState();
            if (mLongAlphaMeshName == null) {
                mLongAlphaMeshName = "pageAlphaMask_" + pageIndex + "long.press.blur";
            }
            Mesh gmesh = World.getInstance().getMeshManager().getMesh(mLongAlphaMeshName);
            if (gmesh == null) {
                gmesh = mLongPressAlphaRect.getMesh().clone();
                gmesh.setTexVertexArray(3, new float[] {
                        0, 0, 1, 0, 1, 1, 0, 1
                });
                World.getInstance().getMeshManager().addMesh(mLongAlphaMeshName, gmesh);
            }
            mLongPressAlphaRect.setMesh(gmesh);
            for (Cell cell : cells) {
            	cell.getDisplayRect().setIsEnableBlend(true);
            	cell.getDisplayRect().getRenderState().setBlendMode(2);
            }
    	}
    	float fromC = 1.0f;
    	float toC = 0f;
    	if (show) {
    		fromC = 0f;
    		toC = 1f;
    	}
    	SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mLongPressAlphaRect);
    	anim.setFromTo(3, fromC,fromC, fromC, fromC,
    			toC, toC, toC, toC);
    	anim.setDuration(du);
    	anim.setAnimationListener(new Animation.AnimationListener() {
    		@Override
			public void onComplete() {
    			if (show) {
    				if (mLongPressAlphaRect != null) {
    					mLongPressAlphaRect.removeFromParent();
    					mLongPressAlphaRect.clear(true);
    					World.getInstance().getMeshManager().removeMesh(mLongPressAlphaRect.getMesh());
    					mLongPressAlphaRect = null;
    					mLongAlphaMeshName = null;
    					for (Cell cell : cells) {
    						cell.getDisplayRect().setIsEnableBlend(false);
                        }
    				}
    			}
    		}
    	});
    	return anim;
    }

    /**
     * Animated show: creates the shadow if needed and adds a fade of its alpha from 0 to 1 at
     * delay. Under the Gaussian theme the blur and alpha rects are added to the same timeline.
     */
    public void showPageShadow(AnimationTimeLine timeline, float duration, float delay) {
        createPageShadow();
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mLongPressPageShadowRect);
        anim.setDuration(duration);
        anim.setFromTo(3, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        anim.setEasingInOutType(14);
        timeline.setAnimation(delay, anim);
        if (Constants.sIsGaussianTheme) {
            showLongPressGaussianRect(timeline, duration, delay);
        }
    }

    public Vector3f[] getPointsForFloatPageMode() {//get the center pos of cell in float mode
        return mPointsForFloatPageMode;
    }

    //scales and moves all cells so that they keep the cell spacing of the scaled page
    public void pageCellAdjustScaleForSpacing(float pageScaleX, float pageScaleY) {
        // The target cell size is the scaled page size, less the spacings between cells, divided
        // by the cell count. The cell scale is then divided back by the page scale, because the
        // cells are children of the page. For example, a page width of 1000 at scale 0.5, 3 cells
        // per row and spacing 20 give (500 - 40) / 3 = 153.3; with a cell width of 300 the cell
        // scale is 153.3 / 0.5 / 300, about 1.02.
        LayoutProperty propSingle = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float cellWidthSingle = propSingle.cell_width;
        float cellHeightSingle = propSingle.cell_height;
        float pageWidthSingle = propSingle.page_width;
        float pageHeightSingle = propSingle.page_height;
        float pageWidthCurrent = pageWidthSingle * pageScaleX;
        float pageHeightCurrent = pageHeightSingle * pageScaleY;
        float cellWidthCurrent = cellWidthSingle;
        float cellHeightCurrent = cellHeightSingle;
        float h = propSingle.cell_spacing_h;
        float v = propSingle.cell_spacing_v;
        float cellWidthTarget = (pageWidthCurrent - (propSingle.page_cell_row_num - 1) * h) / propSingle.page_cell_row_num;
        float cellHeightTarget = (pageHeightCurrent - (propSingle.page_cell_col_num - 1) * v) / propSingle.page_cell_col_num;
        float cellScaleX = (cellWidthTarget / pageScaleX) / cellWidthCurrent;
        float cellScaleY = (cellHeightTarget / pageScaleY) / cellHeightCurrent;
        // Updates the shared centre points in Constants for the new page scale and caches them.
        // Cell i of the child list takes point i, so the children must be in grid order.
        Constants.pageCellAdjustScaleForSpacing(pageScaleX, pageScaleY);
        if (Constants.sPageStyle == 1) {
            Constants.updatePageCellCenterPoints(6);
        } else if (Constants.sPageStyle == 2) {
            Constants.updatePageCellCenterPoints(7);
        }
        mPointsForFloatPageMode = Constants.pageCellCenterPoints;
        ArrayList<Cell> allpc = getAllPageCell();
        for (int i = 0; i < allpc.size(); i++) {
            Cell pc = allpc.get(i);
            pc.setScale(cellScaleX, cellScaleY, 1.0f);
            pc.setTranslate(mPointsForFloatPageMode[i].x,
                            mPointsForFloatPageMode[i].y,
                            mPointsForFloatPageMode[i].z);
            pc.updateGeometricState();
        }
    }

    /**
     * Clears selection on the occupied cells only.
     */
    public void clearCellSelected() {
        ArrayList<Cell> allpcs = getAllNonEmptyCellList();
        for (int i = 0; i < allpcs.size(); i++) {
            Cell pc = allpcs.get(i);
            pc.clearCellSelected();
        }
    }

    /**
     * Resets the collision listener held by each cell's page status.
     */
    public void resetCollisionListenerForPageCell() {
        ArrayList<Cell> allpcs = getAllPageCell();
        for (int i = 0; i < allpcs.size(); i++) {
            Cell pc = allpcs.get(i);
            pc.getCellPageStatus().resetCollisionListenerForPageCell();
        }
    }

    public void adjustIconForMode(int targetMode) {
        ArrayList<Cell> allpcs = getAllPageCell();
        for (int i = 0; i < allpcs.size(); i++) {
            Cell pc = allpcs.get(i);
            pc.adjustIconForMode(targetMode);
        }
    }

    /**
     * Writes a debug XML element of this page's fields, with the overlay nodes given by name or by
     * their string form. The base class then adds its own content before the element is attached
     * to parent.
     */
    public void writeXML(Element parent, Document document) {
        Element element = document.createElement("Page");
        element.setAttribute("readOnlyPage", "" + readOnlyPage);
        element.setAttribute("mPageStatus", "" + mPageStatus);
        element.setAttribute("id", "" + id);
        element.setAttribute("pagIndex", "" + pageIndex);
        element.setAttribute("mCellCamera", "" + mCellCamera);
        element.setAttribute("mZ", "" + mZ);
        element.setAttribute("mItemInfoListSize", "" + mItemInfoList.size());
        element.setAttribute("mDrawWithBatch", "" + mDrawWithBatch);
        element.setAttribute("mTitleAreaNode", "" + mTitleAreaNode);
        element.setAttribute("mTitleName", mTitleName);
        element.setAttribute("mTimeLineForEye", "" + mTimeLineForEye);
        element.setAttribute("mTileLineForLock", "" + mTimeLineForLock);
        element.setAttribute("mLongPressPageShadowRect", "" + (mLongPressPageShadowRect != null ? mLongPressPageShadowRect.getName() : "null"));
        element.setAttribute("mEyePageCoverImage", "" + (mEyePageCoverImage != null ? mEyePageCoverImage.getName() : "null"));
        element.setAttribute("animation", "" + animation);
        element.setAttribute("mCurrentPageNoSpaceRect", "" + (mCurrentPageNoSpaceRect != null ? mCurrentPageNoSpaceRect.getName() : "null"));
        element.setAttribute("mMultiSelectedPageCanDropCoverRect", "" + mMultiSelectedPageCanDropCoverRect);
        element.setAttribute("mMultiSelectedPageCanNotDropCoverRect", "" + mMultiSelectedPageCanNotDropCoverRect);
        element.setAttribute("mBachShadowRect", "" + mBatchShadowRect);
        super.writeXML(element, document);
        parent.appendChild(element);
    }

    /**
     * Registered names of the shared first-pass blur mesh and of the per-page alpha mesh.
     */
    private String mLongGaussianMeshName = "pageGaussianMask_long.press.blur";
    private String mLongAlphaMeshName;
    /**
     * Scratch vectors and UV array reused by every updateGaussianUV call instead of being
     * allocated each time.
     */
    private Vector3f mGaussianPos = new Vector3f();
    private Vector3f mGaussianSize = new Vector3f();
    private float[] mGaussianUV = new float[8];
    /**
     * Recomputes screen-space UVs so the blur and alpha rects sample the screen region they cover.
     * It reads the current world position, so it must run again after the page moves. The blur
     * material's first-pass mesh is replaced by a registered clone whose slot 0 UVs are set the
     * first time and updated in place afterwards. The alpha rect is updated only while attached
     * and visible, using the false flag of Utils.getUVOnScreen, and its mesh is refreshed after an
     * in-place update.
     */
    public void updateGaussianUV() {
        if (mLongPressGaussianRect != null
            && mLongPressGaussianRect.getParent() != null) {
            GaussianBlurEffectMaterial m = (GaussianBlurEffectMaterial)mLongPressGaussianRect.getMaterial();
            Mesh newMesh = World.getInstance().getMeshManager().getMesh(mLongGaussianMeshName);
            if (newMesh == null) {
                Mesh mesh = m.getFirstPassMesh();
                newMesh = mesh.clone();
                World.getInstance().getMeshManager().addMesh(mLongGaussianMeshName, newMesh);
            }
            mLongPressGaussianRect.getWorldTranslate(mGaussianPos);
            mLongPressGaussianRect.getSize(mGaussianSize);
            Utils.getUVOnScreen(mGaussianPos.x, mGaussianPos.y, mGaussianPos.z,
                true, mGaussianSize.x, mGaussianSize.y, mGaussianUV);
            if (newMesh.getTexVertexArray(0) == null) {
                newMesh.setTexVertexArray(0, mGaussianUV);
            } else {
                newMesh.updateTexVertexFloatBuffer(0, mGaussianUV);
            }
            m.setFirstPassMesh(newMesh);
        }
        if (mLongPressAlphaRect != null && mLongPressAlphaRect.getParent() != null
                && mLongPressAlphaRect.isVisible()) {
            Mesh newMesh = World.getInstance().getMeshManager().getMesh(mLongAlphaMeshName);
            if (newMesh == null) {
                newMesh = mLongPressAlphaRect.getMesh().clone();
                World.getInstance().getMeshManager().addMesh(mLongAlphaMeshName, newMesh);
                mLongPressAlphaRect.setMesh(newMesh);
            }
            mLongPressAlphaRect.getWorldTranslate(mGaussianPos);
            mLongPressAlphaRect.getSize(mGaussianSize);
            Utils.getUVOnScreen(mGaussianPos.x, mGaussianPos.y, mGaussianPos.z,
                false, mGaussianSize.x, mGaussianSize.y, mGaussianUV);
            if (newMesh.getTexVertexArray(0) == null) {
                newMesh.setTexVertexArray(0, mGaussianUV);
            } else {
                newMesh.updateTexVertexFloatBuffer(0, mGaussianUV);
                mLongPressAlphaRect.updateMesh(newMesh);
            }
        }
    }

    /**
     * Layer status and batch change offset last applied through updateLayer.
     */
    private int mLayerStatus = 0;
    private int mLayerChanged = 0;
    public int getLayStatus() {
        return mLayerStatus;
    }

    /**
     * Re-applies the layers when the status differs or a non-zero change offset is still in
     * effect, and resets the offset to 0; calling with the same status while the offset is 0 does
     * nothing.
     */
    public void setLayerStatus(int status) {
        if (mLayerStatus != status || mLayerChanged != 0) {
            mLayerChanged = 0;
            mLayerStatus = status;
            updateLayer(mLayerChanged);
        }
    }
    //change是batch layer的一些小的默认变化值
    public void setLayerStatus(int status, int change) {
        // Applies status and offset together, skipping the work when both are already current.
        if (mLayerStatus != status || mLayerChanged != change) {
            mLayerChanged = change;
            mLayerStatus = status;
            updateLayer(mLayerChanged);
        }
    }

    public void updateMeshWhenPageIndexChange() {

    }
    /**
     * Sets each overlay that exists to its layer for the current status plus change. Each cell
     * gets a mapped status: page 3 becomes cell 2, 2 becomes 1, 1 becomes 5 and 0 stays 0, while
     * any other status leaves the cells alone. The blur rect ignores change and uses layer 2 while
     * a float page node exists.
     */
    public void updateLayer(int change) {
        super.updateLayer(change);
        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
        if (mBatchShadowRect != null) {
            mBatchShadowRect.setLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW + change);
        }
        if (mLongPressGaussianRect != null) {
            if (MainView.getInstance().getFloatPageNode() != null) {
                mLongPressGaussianRect
                        .setLayer(2);
            } else {
                mLongPressGaussianRect
                        .setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_LAYER);
            }
        }
        if (mBatchBackground != null) {
            mBatchBackground.setLayer(pageLayer.PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER + change);
        }
        if (mTitleAreaNode != null) {
            mTitleAreaNode.updateLayer(change);
        }
        if (mLongPressPageShadowRect != null) {
            mLongPressPageShadowRect.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_OUTER_SHADOW_LAYER + change);
        }
        if (mCurrentPageNoSpaceRect != null) {
            mCurrentPageNoSpaceRect.getTextView().setLayer(pageLayer.PAGE_IN_MULTI_SELECT_NODE_NO_SPACE_TEXT_LAYER + change);
        }
        if (mMultiSelectedPageCanDropCoverRect != null) {
            mMultiSelectedPageCanDropCoverRect.setLayer(pageLayer.PAGE_IN_MULTI_SELECT_NODE_CAN_DROP_COVER_LAYER + change);
        }
        if (mMultiSelectedPageCanNotDropCoverRect != null) {
            mMultiSelectedPageCanNotDropCoverRect.setLayer(pageLayer.PAGE_IN_MULTI_SELECT_NODE_CAN_NOT_DROP_COVER_LAYER + change);
        }
        if (mEyePageCoverImage != null) {
            mEyePageCoverImage.setLayer(pageLayer.PAGE_COVER_EYE_LAYER + change);
        }
        if (mLayerStatus == 3) {
            ArrayList<Cell> allCell = getAllPageCell();
            for (Cell cell : allCell) {
                cell.setLayerStatus(2, change);
            }
        } else if (mLayerStatus == 2) {
            ArrayList<Cell> allCell = getAllPageCell();
            for (Cell cell : allCell) {
                cell.setLayerStatus(1, change);
            }
        } else if (mLayerStatus == 1) {
            ArrayList<Cell> allCell = getAllPageCell();
            for (Cell cell : allCell) {
                cell.setLayerStatus(5, change);
            }
        } else if (mLayerStatus == 0) {
            ArrayList<Cell> allCell = getAllPageCell();
            for (Cell cell : allCell) {
                cell.setLayerStatus(0, change);
            }
        }
    }
    /**
     * Passes the force-render flag to every cell as well as to the page itself.
     */
    @Override
    public void setSceneNodeForceRender(boolean set) {
        super.setSceneNodeForceRender(set);
        ArrayList<Cell> allcells = getAllPageCell();
        for (int i = 0; i < allcells.size(); i++) {
            Cell c = allcells.get(i);
            c.setSceneNodeForceRender(set);
        }
    }

    public RectNode getLongPressGaussianRect() {
        return mLongPressGaussianRect;
    }

    public void showOrHideGaussianBatchBackground(boolean showOrHide) {

    }

    public boolean isPageContentInited() {
        return mIsPageContentInited;
    }

    public void initPageContent() { //creates the page content: cells, cover and title
        // Runs once until releasePageContent. mIsPageContentInited is set only after every step,
        // so an exception part way through leaves it false.
        if (!mIsPageContentInited) {
            create();
            // A hidden page gets its cover placed directly at the shown position, page height plus
            // GAP_DELTA below its creation point, and under the Gaussian theme its cells are
            // dimmed to 0.1 without animation. A locked page is left as it is, and any other
            // status is set to VISIBLE.
            if (mPageStatus == Page.INVISIBLE) {
                showPageCoverForEye();
                //move the cover down over the page
                LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
                Vector3f to = new Vector3f(mEyeCoverPos.x, mEyeCoverPos.y - prop.page_height - GAP_DELTA, mEyeCoverPos.z);
                mEyePageCoverImage.setTranslate(to.x, to.y, to.z);
                mEyePageCoverImage.setVisibility(true);
                if (Constants.sIsGaussianTheme) {
                    final float toc = GAUSSIAN_PAGE_COLOR_LIGHT;
                    ArrayList<Cell> cells = getAllPageCell();
                    for (Cell cell : cells) {
                        if (cell != null) {
                            if (cell.getBackgroundRect() != null) {
                                cell.getBackgroundRect().setColor(toc, toc, toc, toc);
                            }
                            if (cell.getForegroundRect() != null) {
                                cell.getForegroundRect().setColor(toc, toc, toc, toc);
                            }
                            if (cell.getForegroundOverlapRect() != null) {
                                cell.getForegroundOverlapRect().setColor(toc, toc, toc, toc);
                            }
                        }
                    }
                    mEyePageCoverImage.setColor(Constants.sEyeCoverPageColor,
                        Constants.sEyeCoverPageColor, Constants.sEyeCoverPageColor,
                        Constants.sEyeCoverPageColor);
                }
            } else if (mPageStatus != Page.LOCKED) {
                noneCoverToShow();
            }
            if (Constants.MULTI_PAGE_MODE == Constants.sPageMode) {
                createAndShowPageTitle(true);
            }
            doLayout();
            initSpecialsForPage();
            if (Constants.SCROLL_ANIMATION_TYPE == 6) {
                setLayerStatus(0);
            }
            mIsPageContentInited = true;
        }
    }

    protected void initSpecialsForPage() {

    }

    /**
     * Only the title is released; cells and covers stay. The flag is cleared, so the next
     * initPageContent runs all its steps again.
     */
    public void releasePageContent() {
        if (mIsPageContentInited) {
            if (mTitleAreaNode != null) {
                mTitleAreaNode.removeFromParent();
                mTitleAreaNode.clear(true);
                mTitleAreaNode = null;
            }
            mIsPageContentInited = false;
        }
    }

    /**
     * Builds one cell per grid slot in row-major order from the pending items, placing each at its
     * precomputed centre at depth mZ with the shared cell camera, then empties the pending list.
     */
    protected void createCellsInList() {
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;
        for (int i = 0; i < rowNum; i++) {
            for (int j = 0; j < colNum; j++) {
                int index = getIndex(i, j);
                Cell pc = createCell(i, j, getItemInfo(i, j), mLayoutProp);
                Vector3f v = Constants.pageCellCenterPoints[index];
                pc.setTranslate(v.x, v.y, mZ);
                addChild(pc);
                pc.setCamera(mCellCamera);
                pc.updateGeometricState();
            }
        }
        mItemInfoList.clear();
    }

    /**
     * Builds a FolderCell whose folder holds 16 clones of the first pending item, with ids 1001 to
     * 1016, page indices n / 9 and cell indices n % 9; mItemInfoList must not be empty.
     */
    protected FolderCell testcreateFolder(int i, int j, ItemInfo cc, LayoutProperty prop) {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.id = 1000L;
        folderInfo.title = "aaaaa";
        folderInfo.packageName = "com.draberen.folder";
        folderInfo.componentName = "com.draberen.folder.folder";
        folderInfo.pageIndex = 0;
        folderInfo.cellIndex = 0;
        folderInfo.messagesNumber = 0;
        folderInfo.isNewlyInstalled = false;
        folderInfo.contents = new ArrayList<ItemInfo>();
        int count = 16;
        int startId = 1001;
        String title = "folderCell_";
        for (int n = 0; n < count; n++) {
            ItemInfo in = mItemInfoList.get(0).clone();
            in.id = startId + n;
            in.pageIndex = (n / 9);
            in.cellIndex = (n % 9);
            in.title = title + n;
            folderInfo.contents.add(in);
        }
        String cellName = "";
        if (cc == null) {
            cellName = "cell_empty" + i + j;
        } else {
            cellName = "cell " + cc.id;
        }
        return new FolderCell(cellName, false, i, j, mZ, folderInfo, mLayoutProp);
    }
    protected void updateCellContent() {

    }

    /**
     * Scissors the page and its batch background and batch shadow to one box: 80% of the page
     * width, centred horizontally, full page height, raised by the dock height. Both batch nodes
     * must exist. For example, a 1000 by 1600 page with a dock height of 200 gives the box (100,
     * 200, 800, 1600).
     */
    public void setScissorForFolder() {
        RenderState rs = getRenderState();
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        getLocation();
        float x = 0f + prop.page_width / 2;
        float y = prop.page_height / 2 + 0f + prop.dock_height;
        Vector4f sci = new Vector4f((int)(x - (prop.page_width / 2) * 0.8f),
                (int)(y - prop.page_height / 2),
                (int)(prop.page_width * 0.8f), (int)(prop.page_height));
        rs.setScissor((int) sci.x, (int) sci.y, (int)sci.z, (int)sci.w);
        rs.setIsScissor(true);
        mBatchBackground.getRenderState().setScissor((int) sci.x, (int) sci.y, (int)sci.z, (int)sci.w);
        mBatchBackground.getRenderState().setIsScissor(true);
        mBatchShadowRect.getRenderState().setScissor((int) sci.x, (int) sci.y, (int)sci.z, (int)sci.w);
        mBatchShadowRect.getRenderState().setIsScissor(true);
    }
}
