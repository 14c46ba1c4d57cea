/*
 * Keeps one grid page of Cell children in the scene graph, addressed by a row-major index (col_num
 * * row + col). It creates, finds, reorders and removes those cells, and it builds the extra nodes
 * drawn over a page: the title view, eye and lock covers, drop covers, the long-press shadow and
 * the blur overlays. The status moves between VISIBLE, INVISIBLE and LOCKED through
 * setPageStatusWithAnim, which reads the old status to choose the cover motion before it stores
 * the new one, and can hand the change to al.a. create() must follow construction, because it
 * builds the cell camera, runs the subclass hooks and prepares the drop covers that the show and
 * hide calls later expect. Layers for attached nodes come from LayerManager using mLayerStatus
 * plus an offset, and updateLayer passes them on to the title and cells.
 */
package com.mitara.launcher;

import android.content.ContentValues;

import aurelienribon.tweenengine.Timeline;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.ar;
import com.mitara.launcher.animations.ah;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.al;
import com.mitara.launcher.data.am;
import com.mitara.launcher.data.ao;
import com.mitara.launcher.data.aq;
import com.mitara.launcher.data.at;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.data.bg;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.ai;
import com.mitara.smengine.aj;
import com.mitara.smengine.aw;
import com.mitara.smengine.b.a;
import com.mitara.smengine.b.g;
import com.mitara.smengine.bu;
import com.mitara.smengine.c.h;
import com.mitara.smengine.c_2;
import com.mitara.smengine.cf;
import com.mitara.smengine.cr;
import com.mitara.smengine.ct;
import com.mitara.smengine.f;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Page extends BaseNode {
    private static final LauncherLog log = LauncherLog.a(Page.class);
    private static final float GAUSSIAN_EYE_LOCK_COVER_COLOR = 0.0f;
    private static final float GAUSSIAN_PAGE_COLOR_DARK = 0.2f;
    private static final float GAUSSIAN_PAGE_COLOR_LIGHT = 0.1f;
    /**
     * Extra distance added to one page height when the eye and lock covers are moved. For example,
     * an eye cover parked at y = 600 on a 600-high page is sent to y = -2, and later moved back up
     * by 602.
     */
    private static final float GAP_DELTA = 2.0f;
    public static final int INVALID_PAGE_INDEX = -1;
    public static final String CELL_CAMERA_NAME = "cellCamera";
    /**
     * The three values kept in mPageStatus and sent with the page update; getStatusName turns them
     * back into text for logs.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;
    public static final int LOCKED = 2;

    /**
     * Not assigned in this class; updateLayer puts it at LayerSet.f plus the offset only when it
     * is non-null.
     */
    protected BatchShadow mBatchShadowRect;
    /**
     * Blur overlay made during a long press or when leaving icon sort; hideLongPressGaussianRect
     * removes it and resets mLongAlphaMeshName, so the per-page mesh name is rebuilt from
     * pageIndex the next time.
     */
    RectNode mLongPressAlphaRect;
    String mLongAlphaMeshName;
    /**
     * While set, isEmpty returns false, so the title stays shown and updateCover never forces the
     * page back to VISIBLE.
     */
    public boolean readOnlyPage = false;
    private int mPageStatus;
    /**
     * pageIndex, not id, is what goes into the page-update ContentValues, toPageInfo, cell item
     * infos and the per-page mesh names.
     */
    public int id = Page.INVALID_PAGE_INDEX;
    public int pageIndex = Page.INVALID_PAGE_INDEX;
    /**
     * Holds the cell configs passed to the constructor, indexed like the grid; afterCreatePage
     * empties it once create() has built the page.
     */
    protected ArrayList<ao> mItemInfoList = new ArrayList<ao>();
    private ArrayList<RectNode> mShadowRectList = new ArrayList<RectNode>();
    protected Camera mCellCamera;
    /**
     * Z value given to every cell this page creates and stored in each new Cell.
     */
    protected float mZ;
    private String mTitleName;
    /**
     * Copied into each new cell through setDrawBatch; createEmptyCellAtUnoccupied also hides batch
     * shadow and target drawing for new empties while it is set.
     */
    private boolean mDrawWithBatch = false;
    private ah animation;
    private String mGaussianEyeMeshName;
    private String mGaussianLockMeshName;
    private RectNode mLongPressGaussianRect;
    private String mLongGaussianMeshName = "pageGaussianMask_long.press.blur";
    private RectNode mLongPressPageShadowRect;
    RectNode mEyePageCoverImage;
    RectNode mLockPageCoverImage;
    protected BatchBackground mBatchBackground;
    private TitleView mTitleAreaNode;
    private TextView mCurrentPageNoSpaceRect;
    private RectNode mMultiSelectedPageCanDropCoverRect;
    private RectNode mMultiSelectedPageCanNotDropCoverRect;
    /**
     * Filled by pageCellAdjustScaleForSpacing with the b_2.x position table after it is rebuilt;
     * null until then.
     */
    private g[] mPointsForFloatPageMode;
    /**
     * Scratch values reused by updateGaussianUV for the world position, size and eight UV floats
     * of whichever rect it is handling, so each call allocates nothing; each section overwrites
     * what the one before wrote.
     */
    private g mGaussianPos = new g();
    private g mGaussianSize = new g();
    private float[] mGaussianUV = new float[8];
    /**
     * Balance of enable and disable calls to setBatchShadowLayer; while above zero the caller's
     * layer wins over the LayerSet default.
     */
    private int mSetBatchShadowLayerCount = 0;
    private int mSetGaussianRectLayerCount = 0;
    /**
     * mLayerStatus is the key given to LayerManager.c().b(); mLayerChanged is the last offset
     * applied, and setLayerStatus compares both to skip repeat updateLayer passes.
     */
    private int mLayerStatus = 0;
    private int mLayerChanged = 0;
    protected LayoutProperty mLayoutProp;
    /**
     * The last f object built for each cover; the next status change calls g() on it and replaces
     * it, and it is set to null when the change ran synchronously.
     */
    f mTimeLineForEye;
    f mTimeLineForLock;

    public Page(String name, ArrayList<ao> cellList, String titleName) {
        super(name);
        mPageStatus = Page.VISIBLE;
        mTitleName = titleName;
        // Layout for the current page style; grid size, cell size and page size used by index math
        // and cell scaling all come from here.
        mLayoutProp = b_2.h(b_2.aB);
        setItemInfo(cellList);
        animation = new ah(this);
        initListener();
        // Both layer fields still hold 0 at this point, so the guard in setLayerStatus skips
        // updateLayer here.
        setLayerStatus(0);
    }

    public static String getStatusName(int status) {
        if (status == Page.VISIBLE) return "VISIBLE";
        if (status == Page.INVISIBLE) return "INVISIBLE";
        if (status == Page.LOCKED) return "LOCKED";
        return "unknown status";
    }

    public boolean isVisiblePage() {
        return mPageStatus == Page.VISIBLE;
    }

    /**
     * Writes pageIndex into field c of every non-empty cell's item info, so the infos follow the
     * page after its index changes; empty cells are left alone.
     */
    public void updatePageIndexInCell() {
        ArrayList<Cell> allNonEmptyCellList = getAllNonEmptyCellList();
        if (allNonEmptyCellList.size() == 0) {
            return;
        }
        for (int i = 0; i < allNonEmptyCellList.size(); i++) {
            allNonEmptyCellList.get(i).getItemInfo().c = pageIndex;
        }
    }

    /**
     * Turns the stored title into the form kept for the page record: null, empty and a single
     * space all become "", and any other text is kept as is.
     */
    public String getTitleForDB() {
        String name = mTitleName == null ? "" : mTitleName;
        if (name.length() == 0) {
            name = "";
        }
        if (name.equals(" ")) {
            name = "";
        }
        return name;
    }

    /**
     * Opposite of getTitleForDB: a null or empty title is replaced by " " and stored back into
     * mTitleName, so calling this changes the field.
     */
    public String getTitleForRect() {
        if (mTitleName == null) {
            mTitleName = " ";
        }
        if (mTitleName.length() == 0) {
            mTitleName = " ";
        }
        return mTitleName;
    }

    public static String getDefaultPageName() {
        return "";
    }

    public void setTitleName(String name) {
        mTitleName = name;
    }

    /**
     * Packs index, title (through getTitleForDB, so a blank title is "") and the current status
     * into an aq record.
     */
    public aq toPageInfo() {
        aq info = new aq();
        info.b = pageIndex;
        info.a(getTitleForDB());
        info.c = mPageStatus;
        return info;
    }

    public SceneNode getBatchShadow() {
        return null;
    }

    public SceneNode getBatchBackground() {
        return null;
    }

    /**
     * Works as a counter of nested requests. For example, two enables then one disable leave the
     * count at 1, so the given layer still applies; only when the count reaches 0 or below does
     * the shadow go back to LayerSet.f for the current layer status.
     */
    public void setBatchShadowLayer(int layer,boolean disable){
        if(disable){
            mSetBatchShadowLayerCount--;
        }else{
            mSetBatchShadowLayerCount++;
        }
        if(mSetBatchShadowLayerCount>0){
            mBatchShadowRect.setLayer(layer);
        }else{
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mBatchShadowRect.setLayer(mLayerSet.f);
        }
    }

    /**
     * Reads the same counter that setBatchShadowLayer keeps but never changes it, so the
     * background follows whatever shadow override is active; its disable flag is not read.
     */
    public void setBatchBackgroundLayer(int layer,boolean disable){
        if(mSetBatchShadowLayerCount>0){
            mBatchBackground.setLayer(layer);
        }else{
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mBatchBackground.setLayer(mLayerSet.h);
        }
    }
    /**
     * Only adjusts the counter; no layer is set on any node here.
     */
    public void setGaussianRectLayer(int layer,boolean disable){
        if(disable){
            mSetGaussianRectLayerCount--;
        }else{
            mSetGaussianRectLayerCount++;
        }
    }

    public void setDrawWithBatch(boolean drawWithBatch) {
        mDrawWithBatch = drawWithBatch;
    }

    public boolean isDrawWithBatch() {
        return mDrawWithBatch;
    }

    /**
     * Negative ids return null at once. Otherwise the non-empty cells are scanned in child order,
     * cells without item info are skipped, and the first whose item-info id equals the argument is
     * returned.
     */
    public Cell getPageCellById(long id) {
        Cell pageCell = null;
        if (id >= 0) {
            ArrayList<Cell> cellList = getAllNonEmptyCellList();
            if (cellList == null || cellList.size() == 0) return pageCell;
            for (int i = 0; i < cellList.size(); i++) {
                pageCell = cellList.get(i);
                if (pageCell == null || pageCell.getItemInfo() == null) continue;
                long pageCellId = pageCell.getItemInfo().a;
                if (pageCellId == id) {
                    return pageCell;
                }
            }
            pageCell = null;
        }
        return pageCell;
    }

    /**
     * Collects package names from every cell that has item info with a non-negative id. Blank
     * names are logged and skipped, and duplicates are dropped, so the list keeps the order in
     * which each name first appears.
     */
    public ArrayList<String> getAppsPackageNameList() {
        ArrayList<String> pkgNameList = new ArrayList<String>();
        ArrayList<Cell> cellList = getAllPageCell();
        if (cellList == null || cellList.size() == 0) return pkgNameList;
        for (Cell cell : cellList) {
            if (cell == null || cell.getItemInfo() == null || cell.getItemInfo().a < 0) continue;
            String pkg = cell.getItemInfo().a();
            if (pkg == null || pkg.trim().length() == 0) {
                log.d("DEBUG", "setCellItemInfoLockStatus cell package name is empty ! by id [" + cell.getItemInfo().a + "]");
                continue;
            }
            if (!pkgNameList.contains(pkg)) {
                pkgNameList.add(pkg);
            }
        }
        return pkgNameList;
    }

    /**
     * Gathers the package name of each non-empty cell (duplicates and nulls included) and passes
     * them with the flag to Launcher.a(); nothing is sent when the page has no non-empty cells.
     */
    public void setCellItemInfoLockStatus(boolean status) {
        ArrayList<Cell> allNonEmptyCellList = getAllNonEmptyCellList();
        int size = allNonEmptyCellList.size();
        List<String> pkgNameList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            pkgNameList.add(allNonEmptyCellList.get(i).getItemInfo().a());
        }
        if (size > 0) {
            Launcher.a().a(status, pkgNameList);
        }
    }

    public ah getAnimation() {
        return animation;
    }

    /**
     * Counts only Cell children whose item info is set, so the title, covers and empty cells do
     * not count.
     */
    public int pageCellCount(){
        int ccount =0;
        SceneNode sn;
        for(int i=0;i<getChildCount();i++){
            sn = getChildAt(i);
            if( sn instanceof Cell&& (!((Cell)sn).isItemInfoNull())){
                ( ccount)++;
            }
        }
        return ccount;
    }
    /**
     * A read-only page is never empty, whatever its cells hold.
     */
    public boolean isEmpty() {
        if (readOnlyPage) return false;
        return pageCellCount() == 0;
    }

    public boolean isPageHidden() {
        return mPageStatus == Page.INVISIBLE;
    }

    public boolean isPageLock() {
        return mPageStatus == Page.LOCKED;
    }

    /**
     * Copies references from the given list in order; a null or empty list leaves mItemInfoList
     * cleared.
     */
    public void setItemInfo(ArrayList<ao> iteminfos) {
        mItemInfoList.clear();
        if (iteminfos == null || iteminfos.size() <= 0) {
            return;
        }
        for (int i = 0; i < iteminfos.size(); i++) {
            ao itemInfo = iteminfos.get(i);
            mItemInfoList.add(itemInfo);
        }
    }

    public void setZ(float z) {
        this.mZ = z;
    }

    /**
     * After the base clear, a title view that has been detached from this page is cleared on its
     * own, because the recursive clear only reaches current children.
     */
    @Override
    public void clear(boolean isRecursively) {
        super.clear(isRecursively);
        if (mTitleAreaNode != null) {
            if (mTitleAreaNode.getParent() != this) {
                mTitleAreaNode.clear(isRecursively);
            }
        }
    }

    /**
     * Order matters: the camera must exist before createPage builds cells, afterCreatePage drops
     * the configs once they are used, and the two drop covers are made last but not attached until
     * showCanDropCover or showCanNotDropCover.
     */
    public void create() {
        createCellCamera();
        createPage();
        afterCreatePage();
        createPageCanDropCover();
        createPageCanNotDropCover();
    }

    /**
     * Subclasses calling this through create() rely on mItemInfoList being empty afterwards;
     * getItemInfo then returns null for every non-negative index.
     */
    protected void afterCreatePage() {
        mItemInfoList.clear();
    }

    /**
     * Linear scan of the cell children; returns null when no cell has that row and column.
     */
    public Cell getPageCellAt(int cellRow, int cellCol) {
        ArrayList<Cell> cellList = getAllPageCell();
        Cell pageCell = null;
        for (int i = 0; i < cellList.size(); i++) {
            pageCell = cellList.get(i);
            if (pageCell.getRowIndex() == cellRow && pageCell.getColIndex() == cellCol) {
                return pageCell;
            }
        }
        return null;
    }

    /**
     * Returns the first empty cell in child order, which is grid order only after reSortChildren.
     */
    public Cell getFirstEmptyCell() {
        SceneNode node;
        Cell cell = null;
        for (int i = 0; i < getChildCount(); i++) {
            node = getChildAt(i);
            if (node instanceof Cell) {
                cell = (Cell) node;
                if (cell.isEmptyCell()) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Walks cells in child order and returns the one just before the first empty cell. For
     * example, with children [A, B, empty, C] it returns B; it returns null if the first cell is
     * empty, and the last cell if none is empty.
     */
    public Cell getLastNonEmptyCell() {
        Cell cell = null;
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode node = getChildAt(i);
            if (node instanceof Cell) {
                Cell current = (Cell) node;
                // the cell before the first empty one
                if (current.isEmptyCell()) {
                    return cell;
                }
                cell = current;
            }
        }
        return cell;
    }

    /**
     * Order of steps: Launcher.a().a(ar.GL), then status LOCKED with a page update and icon
     * toggle, then the cells' packages are marked locked, then the title shows the lock state. The
     * title view must exist, or the last call fails.
     */
    public void lockPageByEvent() {
        Launcher.a().a(ar.GL);
        setPageStatus(Page.LOCKED, true, true, false);
        setCellItemInfoLockStatus(true);
        getTitleView().setLockState(true);

    }

    /**
     * Mirror of lockPageByEvent, going back to VISIBLE and releasing the package lock.
     */
    public void unLockPageByEvent() {
        Launcher.a().a(ar.GL);
        setPageStatus(Page.VISIBLE, true, true, false);
        setCellItemInfoLockStatus(false);
        getTitleView().setLockState(false);
    }

    /**
     * Builds a new list on each call, keeping only Cell children, so callers may change it without
     * touching the page.
     */
    public ArrayList<Cell> getAllPageCell() {
        ArrayList<Cell> allCellList = new ArrayList<Cell>();
        SceneNode node;
        for (int i = 0; i < getChildCount(); i++) {
            node = getChildAt(i);
            if (node instanceof Cell) {
                allCellList.add((Cell) node);
            }
        }
        return allCellList;
    }

    public ArrayList<Cell> getAllEmptyCell() {
        ArrayList<Cell> allEmptyCellList = new ArrayList<Cell>();
        SceneNode node;
        for (int i = 0; i < getChildCount(); i++) {
            node = getChildAt(i);
            if (node instanceof Cell) {
                Cell cell = (Cell) node;
                if (cell.isEmptyCell()) {
                    allEmptyCellList.add(cell);
                }
            }

        }
        return allEmptyCellList;
    }

    /**
     * The page always updates its own bounds. Children are updated only when isInWindow accepts
     * the page width with factor 1.1 (when b_2.aj is 3) or 0.8, so cells of pages outside that
     * window keep their old bounds.
     */
    @Override
    public void updateWorldBoundingVolume() {
        this.updateSelfWorldBoundingVolume();
        LayoutProperty pageProp = b_2.h(b_2.aj);
        float boundXFactor;
        if (b_2.aj == 3) {
            boundXFactor = 1.1f;
        } else {
            boundXFactor = 0.8f;
        }

        if (isInWindow(pageProp.page_width, b_2.J, boundXFactor)) {
            SceneNode sn;
            for (int i = 0; i < getChildCount(); i++) {
                sn = getChildAt(i);
                sn.updateWorldBoundingVolume();
            }
        }
    }

    /**
     * Same window test as updateWorldBoundingVolume, applied to transforms; a page moved back into
     * view updates its children again on the next call.
     */
    @Override
    public void updateWorldTransforms() {
        this.updateSelfWorldTranform();
        LayoutProperty pageProp = b_2.h(b_2.aj);
        float boundXFactor;
        if (b_2.aj == 3) {
            boundXFactor = 1.1f;
        } else {
            boundXFactor = 0.8f;
        }

        if (isInWindow(pageProp.page_width, b_2.J, boundXFactor)) {
            SceneNode sn;
            for (int i = 0; i < getChildCount(); i++) {
                sn = getChildAt(i);
                sn.updateWorldTransforms();
            }
        }
    }

    /**
     * Cells that have an active icon view get the animation cover and lose the static one; all
     * other cells get the static cover.
     */
    public void setShowCellIntoPageEditModeCover() {
        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            if (cell.getActiveIconView() != null) {
                cell.setShowCellIntoPageEditModeAnimationCover(true);
                cell.setShowCellIntoPageEditModeCover(false);
            } else {
                cell.setShowCellIntoPageEditModeCover(true);
            }
        }
    }

    /**
     * With isNeedAnim the cell is moved under ct.n().j().a(), played out through tl, and handed to
     * RemovePageCellEnd; without it, the cell is removed from this page at once.
     */
    public void removePageCell(final SceneNode cellNode, boolean isNeedAnim) {
        AppContext.c().m().getAnimationController();
        if (isNeedAnim) {
            if (LauncherLog.b) {
                log.c("cgh", "animation remove page cell!!!!!!!!!!!!!");
            }
            f tl = new f();
            Cell cell = (Cell) cellNode;
            g worldScale = cell.getWorldTransform().d();
            g worldPos = new g();
            cell.getWorldTranslate(worldPos);
            // The cell's world position and scale are changed into the new parent's local space
            // before addChild, so it keeps its screen place and size after the move.
            com.mitara.smengine.b.e parentTransform = ct.n().j().a().getWorldTransform().g();
            g localPos = parentTransform.a(worldPos, new g());
            cell.setTranslate(localPos.i, localPos.j, localPos.k);
            cell.updateGeometricState();
            g localScale = parentTransform.a(worldScale, localPos);
            cell.setScale(localScale.i, localScale.j, localScale.k);
            cell.updateGeometricState();
            ct.n().j().a().addChild(cellNode);
            cell.setRenderBgToRenderTarget(false);
            bu cellAnimTween = new bu(cellNode);
            g srcScale = cellNode.getScale().e();
            cellAnimTween.b(0.2f);
            cellAnimTween.a(15);
            // The values given run from the cell's source scale to 0.4 of it in i and j, with the
            // last value 1.0.
            cellAnimTween.a(1, srcScale.i, srcScale.j, srcScale.k, srcScale.i * 0.4f, srcScale.j * 0.4f, 1.0f);
            cellAnimTween.a(false);
            tl.a(0.0f, cellAnimTween);
            bu itemAnimTween = new bu(cell.getBackgroundRect());
            cell.getBackgroundRect().setIsEnableBlend(true);
            itemAnimTween.b(0.2f);
            com.mitara.smengine.b.h color = new com.mitara.smengine.b.h();
            cellNode.getColor(color);
            itemAnimTween.a(15);
            // The values given run from the cell's own colour to all zeros, applied to the
            // background rect with blending turned on.
            itemAnimTween.a(3, color.j, color.k, color.l, color.m, 0f, 0f, 0f, 0f);
            tl.a(0.0f, itemAnimTween);
            tl.a(new RemovePageCellEnd(this, cell));
            tl.j();
        } else {
            // Removes through the base class directly, with no callback.
            super.removeChild(cellNode);
        }
    }

    /**
     * Creates and adds an empty cell but does not call tl.j(); the caller owns tl and its start.
     * Both bu objects are placed at startTime, and CreateEmptyCellReturnTimeLineListener receives
     * the delegate and the cell.
     */
    protected Cell createEmptyCellReturnTimeLine(int row, int col, boolean withAnim, float startTime, c_2 delegate, f tl) {
        final Cell cell = createCell(row, col, null, mLayoutProp);
        cell.setDrawBatch(mDrawWithBatch);
        int index = getIndex(row, col);
        // b_2.x holds one position per grid index; an index past its end throws.
        g point = b_2.x[index];
        cell.setTranslate(point.i, point.j, mZ);

        // When b_2.aj equals b_2.aC, the cell is scaled to match that layout's cell size at this
        // page's size. For example, page 600 wide, that layout's page 300 wide and cell 80 wide
        // gives 600 / 300 * 80 = 160; with a cell_width of 160 here, sx = 1.
        if (b_2.aj == b_2.aC) {
            LayoutProperty floatProp = b_2.h(b_2.aj);
            float floatWidth = floatProp.page_width;
            float floatHeight = floatProp.page_height;

            float currentWidth = mLayoutProp.page_width;
            float currentHeight = mLayoutProp.page_height;

            float realRowWidth = currentWidth / floatWidth * floatProp.cell_width;
            float realColHeight = currentHeight / floatHeight * floatProp.cell_height;
            float sx = realRowWidth / mLayoutProp.cell_width;
            float sy = realColHeight / mLayoutProp.cell_height;
            cell.setScale(sx, sy, 1.0f);
        }

        addChild(cell);
        cell.updateGeometricState();

        // The edit-mode cover is shown when exactly one of these holds: AppContext.c().L() is
        // true, or the settings button's animation is running.
        if ((AppContext.c().L() && (!AppContext.c().n().getSettingButton().animationIsRunning()))
                || (!AppContext.c().L() && (AppContext.c().n().getSettingButton().animationIsRunning()))) {
            cell.showCellIntoPageEditModeAnimationCover(null, 0f);
        }

        if (withAnim) {
            cell.setRenderBgToRenderTarget(false);
            final bu cellAnimTween = new bu(cell);
            g srcScale = cell.getScale().e();
            cellAnimTween.b(0.2f);
            cellAnimTween.a(14);
            cellAnimTween.a(false);
            // The values run from 0.4 of the source scale in i and j up to the full source scale,
            // the reverse of removePageCell.
            cellAnimTween.a(1, 0.4f * srcScale.i, 0.4f * srcScale.j, 1.0f, srcScale.i, srcScale.j, srcScale.k);
            cellAnimTween.a(new ReturnTimeLineCellScaleEnd(this, cell));
            tl.a(startTime, cellAnimTween);
            bu itemAnimTween = new bu(cell.getBackgroundRect());
            cell.getBackgroundRect().setIsEnableBlend(true);
            com.mitara.smengine.b.h color = new com.mitara.smengine.b.h();
            cell.getColor(color);
            itemAnimTween.b(0.2f);
            itemAnimTween.a(14);
            // The background values run from all zeros to the cell's colour with the last value
            // forced to 1.0.
            itemAnimTween.a(3, 0f, 0f, 0f, 0f, color.j, color.k, color.l, 1.0f);
            tl.a(startTime, itemAnimTween);
            tl.a(new CreateEmptyCellReturnTimeLineListener(this, delegate, cell));
        }

        return cell;
    }

    /**
     * Builds an empty cell the same way as createEmptyCell but with no animation, then records the
     * render target, its name and the origin row and column.
     */
    public Cell createEmptyCellWithoutParent(final int row, final int col, aw target,
                                             final String renderTargetName) {
        final Cell cell = createCell(row, col, null, mLayoutProp);
        cell.setDrawBatch(mDrawWithBatch);
        int index = getIndex(row, col);
        g point = b_2.x[index];
        cell.setTranslate(point.i, point.j, mZ);
        cell.setNeedDisplay();

        if (b_2.aj == b_2.aC) {
            LayoutProperty floatProp = b_2.h(b_2.aj);
            float floatWidth = floatProp.page_width;
            float floatHeight = floatProp.page_height;

            float currentWidth = mLayoutProp.page_width;
            float currentHeight = mLayoutProp.page_height;

            float realRowWidth = currentWidth / floatWidth * floatProp.cell_width;
            float realColHeight = currentHeight / floatHeight * floatProp.cell_height;
            float sx = realRowWidth / mLayoutProp.cell_width;
            float sy = realColHeight / mLayoutProp.cell_height;
            cell.setScale(sx, sy, 1.0f);
        }

        addChild(cell);
        cell.updateGeometricState();
        if ((AppContext.c().L() && (!AppContext.c().n().getSettingButton().animationIsRunning()))
                || (!AppContext.c().L() && (AppContext.c().n().getSettingButton().animationIsRunning()))) {
            cell.showCellIntoPageEditModeAnimationCover(null, 0f);
        }
        cell.setRenderTarget(target);
        cell.setRenderTargetName(renderTargetName);
        cell.setOriginRowIndex(row);
        cell.setOriginColIndex(col);
        cell.setNeedDisplay();
        return cell;
    }

    /**
     * Creates an empty cell at (row, col). With withAnim it also builds its own f object, started
     * here with tl.j(), and CreateEmptyCellEnd receives the delegate.
     */
    public Cell createEmptyCell(int row, int col, boolean withAnim, c_2 delegate) {
        final Cell cell = createCell(row, col, null, mLayoutProp);
        cell.setDrawBatch(mDrawWithBatch);
        int index = getIndex(row, col);
        g point = b_2.x[index];
        cell.setTranslate(point.i, point.j, mZ);
        cell.setNeedDisplay();

        if (b_2.aj == b_2.aC) {
            LayoutProperty floatProp = b_2.h(b_2.aj);
            float floatWidth = floatProp.page_width;
            float floatHeight = floatProp.page_height;

            float currentWidth = mLayoutProp.page_width;
            float currentHeight = mLayoutProp.page_height;

            float realRowWidth = currentWidth / floatWidth * floatProp.cell_width;
            float realColHeight = currentHeight / floatHeight * floatProp.cell_height;
            float sx = realRowWidth / mLayoutProp.cell_width;
            float sy = realColHeight / mLayoutProp.cell_height;
            cell.setScale(sx, sy, 1.0f);
        }

        addChild(cell);
        cell.updateGeometricState();
        if ((AppContext.c().L() && (!AppContext.c().n().getSettingButton().animationIsRunning()))
                || (!AppContext.c().L() && (AppContext.c().n().getSettingButton().animationIsRunning()))) {
            cell.showCellIntoPageEditModeAnimationCover(null, 0f);
        }

        if (withAnim) {
            cell.setRenderBgToRenderTarget(false);
            g srcScale = cell.getScale().e();
            // The cell gets zero scale and is hidden before the values are applied, so it does not
            // show at full size before the first update.
            cell.setScale(0.0f, 0.0f, 1.0f);
            cell.updateGeometricState();
            cell.setVisibility(false);
            final f tl = new f();
            final bu cellAnimTween = new bu(cell);
            cellAnimTween.b(0.1f);
            cellAnimTween.a(15);
            cellAnimTween.a(false);
            cellAnimTween.a(1, 0.4f * srcScale.i, 0.4f * srcScale.j, 1.0f, srcScale.i, srcScale.j, srcScale.k);
            cellAnimTween.a(new CreateEmptyCellScaleEnd(this, cell));
            tl.a(0.0f, cellAnimTween);
            bu itemAnimTween = new bu(cell.getBackgroundRect());
            cell.getBackgroundRect().setIsEnableBlend(true);
            com.mitara.smengine.b.h color = new com.mitara.smengine.b.h();
            cell.getColor(color);
            // When b_2.ak is set, b_2.aj equals b_2.aC and the page is INVISIBLE, the target
            // colour is lowered to 0.1 in all four parts.
            if (b_2.ak && (b_2.aj == b_2.aC)
                    && (getPageStatus() == Page.INVISIBLE)) {
                color.a(0.1f, 0.1f, 0.1f, 0.1f);
            }
            itemAnimTween.b(0.1f);
            itemAnimTween.a(15);
            itemAnimTween.a(3, 0f, 0f, 0f, 0f, color.j, color.k, color.l, color.m);
            tl.a(0.0f, itemAnimTween);
            tl.a(new CreateEmptyCellEnd(this, delegate, cell));
            tl.j();
        }

        return cell;
    }

    /**
     * Empty cells are gathered first and removed in a second loop, because removing children
     * inside the first loop would shift getChildAt indexes and skip cells.
     */
    public void removeAllEmptyCell() {
        ArrayList<Cell> childCellList = new ArrayList<Cell>();
        SceneNode node;
        for (int i = 0; i < getChildCount(); i++) {
            node = getChildAt(i);
            if (node instanceof Cell) {
                Cell cell = (Cell) node;
                if (cell.isEmptyCell()) {
                    childCellList.add(cell);
                }
            }
        }

        for (int i = 0; i < childCellList.size(); i++) {
            removePageCell(childCellList.get(i),false);
        }
    }

    public ArrayList<Cell> getAllNonEmptyCellList() {
        ArrayList<Cell> allNonEmptyCellList = new ArrayList<Cell>();
        ArrayList<Cell> allCellList = getAllPageCell();
        Cell cell = null;
        for (int i = 0; i < allCellList.size(); i++) {
            cell = allCellList.get(i);
            if (!cell.isEmptyCell()) {
                allNonEmptyCellList.add(cell);
            }
        }
        return allNonEmptyCellList;
    }

    /**
     * Returns false and changes nothing when no cell has content. Otherwise all empty cells are
     * removed and new ones are made for indexes from the non-empty count up to rows * cols - 1.
     * For example, a 3 x 3 page with 4 filled cells gets empties at indexes 4 to 8, which matches
     * the grid only when the filled cells already sit at 0 to 3.
     */
    public boolean autoGenerateAllEmpty() {
        ArrayList<Cell> nonEmptyCellList = getAllNonEmptyCellList();
        if (nonEmptyCellList.isEmpty()) {
            return false;
        } else {
            removeAllEmptyCell();
            for (int i = nonEmptyCellList.size(); i < (mLayoutProp.page_cell_row_num * mLayoutProp.page_cell_col_num); i++) {
                com.mitara.smengine.b.f rowColIndex = Page.createRowAndColIndexFromIndex(i);
                createEmptyCell((int) rowColIndex.c, (int) rowColIndex.d, false, null);
            }
            reSortChildren();
            return true;
        }
    }

    public ArrayList<Integer> getAllNonEmptyCellIndex() {
        ArrayList<Integer> allNonEmptyCellIndexList = new ArrayList<Integer>();
        ArrayList<Cell> allNonEmptyCellList = getAllNonEmptyCellList();
        for (Cell cell : allNonEmptyCellList) {
            int index = getIndex(cell.getRowIndex(), cell.getColIndex());
            allNonEmptyCellIndexList.add(index);
        }

        return allNonEmptyCellIndexList;
    }

    /**
     * Sets row and column from the index and moves the cell to b_2.x[index], taking z from that
     * table rather than mZ.
     */
    public void changeCellIndexAndLocation(Cell cell, int index) {
        com.mitara.smengine.b.f rowColIndex = Page.createRowAndColIndexFromIndex(index);
        cell.setRowCol((int) rowColIndex.c, (int) rowColIndex.d);
        g point = b_2.x[index];
        cell.setTranslate(point.i, point.j, point.k);
        cell.updateGeometricState();
    }

    public ArrayList<Integer> getAllCellIndex() {
        ArrayList<Integer> allCellIndexList = new ArrayList<Integer>();
        ArrayList<Cell> allCellList = getAllPageCell();
        for (Cell cell : allCellList) {
            int index = getIndex(cell.getRowIndex(), cell.getColIndex());
            allCellIndexList.add(index);
        }

        return allCellIndexList;
    }

    public ArrayList<Integer> getAllEmptyCellIndex() {
        ArrayList<Integer> allEmptyCellIndexList = new ArrayList<Integer>();
        ArrayList<Cell> allEmptyCellList = getAllEmptyCell();
        for (Cell cell : allEmptyCellList) {
            int index = getIndex(cell.getRowIndex(), cell.getColIndex());
            allEmptyCellIndexList.add(index);
        }

        return allEmptyCellIndexList;
    }

    /**
     * Saves src's row and column before overwriting them, so dest can take the old values.
     */
    private void swapTwoCell(Cell src, Cell dest) {
        int srcRow = src.getRowIndex();
        int srcCol = src.getColIndex();

        src.setRowCol(dest.getRowIndex(), dest.getColIndex());
        dest.setRowCol(srcRow, srcCol);
    }

    /**
     * Scans indexes 0 to rows * cols - 1 for the first one not used by a non-empty cell. For
     * example, filled {0, 1, 3} gives index 2. Returns false when every index is filled; empty
     * cells do not block an index.
     */
    public boolean computeInsertCellIndexUseFirstUnoccupied(Cell movingCell, boolean needReLocateMovingCell) {
        ArrayList<Integer> allNonEmptyCellIndexList = getAllNonEmptyCellIndex();
        boolean flag = false;
        for (int i = 0; i < (mLayoutProp.page_cell_row_num * mLayoutProp.page_cell_col_num); i++) {
            int index = allNonEmptyCellIndexList.indexOf(i);
            if (index != -1) {
                continue;
            }

            //first unoccupied cell
            com.mitara.smengine.b.f rowColIndex = Page.createRowAndColIndexFromIndex(i);
            movingCell.setRowCol((int) rowColIndex.c, (int) rowColIndex.d);
            if (needReLocateMovingCell) {
                g point = b_2.x[i];
                movingCell.setTranslate(point.i, point.j, point.k);
                movingCell.updateGeometricState();
            }
            flag = true;
            break;
        }

        return flag;
    }

    /**
     * Unlike computeInsertCellIndexUseFirstUnoccupied, any cell, empty or not, marks its index as
     * taken; only indexes with no cell at all get a new empty cell, and children are sorted
     * afterwards.
     */
    public void createEmptyCellAtUnoccupied(boolean isVisible) {
        ArrayList<Integer> allCellIndexList = getAllCellIndex();
        int cellIndex;
        for (int i = 0; i < (mLayoutProp.page_cell_row_num * mLayoutProp.page_cell_col_num); i++) {
            cellIndex = allCellIndexList.indexOf(i);
            if (cellIndex == -1) {
                com.mitara.smengine.b.f rowColIndex = Page.createRowAndColIndexFromIndex(i);
                Cell emptyCell = createEmptyCell((int) rowColIndex.c, (int) rowColIndex.d, false, null);
                emptyCell.setVisibility(isVisible);
                if (isDrawWithBatch()) {
                    emptyCell.setVisibilityForBatchDrawShadow(false);
                    emptyCell.setVisibilityForBatchDrawTarget(false);
                }
            }
        }

        reSortChildren();
    }


    /**
     * Splits a grid index with the layout of b_2.aj: row = floor(index / page_cell_row_num), col =
     * index % page_cell_col_num. For example, index 5 with 3 rows and 3 columns gives row 1, col
     * 2. Negative input throws.
     */
    public static com.mitara.smengine.b.f createRowAndColIndexFromIndex(int index) {
        if (index < 0) {
            throw new RuntimeException("### error,cellindex < 0");
        }

        com.mitara.smengine.b.f rowColIndex = new com.mitara.smengine.b.f();
        LayoutProperty prop = b_2.h(b_2.aj);
        float rowIndex = (float) Math.floor(index / (float) prop.page_cell_row_num);
        float colIndex = index % prop.page_cell_col_num;
        rowColIndex.a((int) rowIndex, (int) colIndex);

        return rowColIndex;
    }

    /**
     * Sorts children with CellIndexComparator, which the scans by child order (first empty, last
     * non-empty, float-mode placement) rely on.
     */
    public void reSortChildren() {
        super.reSortChildren(new CellIndexComparator(this));
    }

    /**
     * Turns a position measured from the screen centre into the bottom-left corner of a cell-sized
     * box. For example, with b_2.L = 1080, i = 0 and cell_width 200, x = 540 - 100 = 440.
     */
    private void setScissor(RectNode rect, g position) {
        float width = b_2.L;
        float height = b_2.M;
        float x = width / 2.0f + position.i - mLayoutProp.cell_width / 2.0f;
        float y = height / 2.0f + position.j - mLayoutProp.cell_height / 2.0f;
        com.mitara.smengine.at state = rect.getRenderState();
        state.a((int) x, (int) y, (int) mLayoutProp.cell_width, (int) mLayoutProp.cell_height);
        state.d(true);
    }

    /**
     * Picks children whose names contain "shadow" and gives each its own bu with values from 1.0
     * to 1.2; each is started on its own with a().
     */
    public void startShadowAnimation() {
        int childCount = getChildCount();
        SceneNode sn;
        for (int i = 0; i < childCount; i++) {
            sn = getChildAt(i);
            if (sn.getName().indexOf("shadow") >= 0) {
                bu tween = new bu(sn);
                tween.b(5.0f);
                tween.a(1, 1.0f, 1.0f, 1.0f, 1.2f, 1.2f, 1.2f);
                tween.a();
            }
        }
    }

    @Override
    public boolean cull(Camera camera) {
        return cullWithCameraRect(camera);
    }

    /**
     * Returns the page to VISIBLE without a page update or icon toggle. The lock check runs first;
     * after it the status is VISIBLE, so the second branch runs only for a page that started
     * INVISIBLE.
     */
    public void clearPageStatusBySort(boolean syncAnim) {
        if (mPageStatus == Page.LOCKED) {
            setPageStatus(Page.VISIBLE, false, false, syncAnim);
            getTitleView().setLockState(false);
        }
        if (mPageStatus == Page.INVISIBLE) {
            setPageStatus(Page.VISIBLE, false, false, syncAnim);
            getTitleView().setEyeState(false);
        }
    }

    public TitleView getTitleView() {
        return mTitleAreaNode;
    }

    /**
     * Creates the title the first time. Later calls refresh and show it, place it by the height
     * ratio between layouts and update the page. For example, page heights 800 and 400 give rate
     * 2; with title 40 and spacing 10, y = 400 + 40 + 20 = 460 with spacing, or 400 - 40 = 360
     * without.
     */
    public void createAndShowPageTitle(boolean withSpacing) {
        if (mTitleAreaNode == null) {
            LayoutProperty floatProp = b_2.h(b_2.aC);
            createPageTitle(floatProp.page_title_width, floatProp.page_title_height, withSpacing);
        } else {
            updateTitle();
            mTitleAreaNode.setVisibility(true);
            mTitleAreaNode.onUpdateModulateColor(new com.mitara.smengine.b.h(1.0f, 1.0f, 1.0f, 1.0f));
            LayoutProperty currentProp = b_2.h(b_2.aB);
            LayoutProperty floatProp = b_2.h(b_2.aC);
            float rate = currentProp.page_height / floatProp.page_height;
            if (withSpacing) {
                mTitleAreaNode.setTranslate(0f,
                        currentProp.page_height / 2.0f + floatProp.page_title_height * rate / 2.0f
                        + floatProp.title_page_spacing * rate, 0f);
            } else {
                mTitleAreaNode.setTranslate(0f,
                        currentProp.page_height / 2.0f - floatProp.page_title_height * rate / 2.0f, 0f);
            }
            updateGeometricState();
        }
    }

    /**
     * Removing, clearing and nulling the field means the next createAndShowPageTitle builds a
     * fresh TitleView.
     */
    public void removePageTitle() {
        if (mTitleAreaNode != null) {
            removeChild(mTitleAreaNode);
            mTitleAreaNode.clear(true);
        }
        mTitleAreaNode = null;
    }

    /**
     * Starts with the default title string. The title is scaled by the width and height ratios of
     * the b_2.aB and b_2.aC layouts, shows its icon and text only when the page is not empty, and
     * gets mode 2 when AppContext.c().L() is true.
     */
    private void createPageTitle(float width, float height, boolean withSpacing) {
        String title = AppContext.c().a(R.string.page_default_title);
        mTitleAreaNode = new TitleView("TitleView", title, width, height, 0.0f, this);
        LayoutProperty currentProp = b_2.h(b_2.aB);
        LayoutProperty floatProp = b_2.h(b_2.aC);
        mTitleAreaNode.create();
        float scaleX = currentProp.page_width / floatProp.page_width;
        float scaleY = currentProp.page_height / floatProp.page_height;
        if (withSpacing) {
            mTitleAreaNode.setTranslate(0f,
                    currentProp.page_height / 2.0f + height * scaleY / 2.0f + floatProp.title_page_spacing * scaleY, 0f);
        } else {
            mTitleAreaNode.setTranslate(0f, currentProp.page_height / 2.0f - height * scaleY / 2.0f, 0f);
        }
        mTitleAreaNode.setScale(scaleX, scaleY, 1.0f);
        addChild(mTitleAreaNode);
        if (isEmpty()) {
            mTitleAreaNode.setDisplayIconAndText(false);
        } else {
            mTitleAreaNode.setDisplayIconAndText(true);
        }
        mTitleAreaNode.updateGeometricState();
        if (AppContext.c().L()) {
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
     * Updates the field even without a title view, so a view created later through updateTitle
     * picks up the name.
     */
    public void updatePageTitleName(String name) {
        setTitleName(name);
        if (mTitleAreaNode != null) {
            mTitleAreaNode.setText(mTitleName);
        }
    }

    /**
     * An empty page has its title reset: the name is cleared, then getTitleForRect turns it into "
     * " before it reaches the view, and the icon and text are hidden.
     */
    public void updateTitle() {
        boolean display;
        if (isEmpty()) {
            setTitleName("");
            updatePageTitleName(getTitleForRect());
            display = false;
        } else {
            display = true;
        }
        if (getTitleView() != null) {
            getTitleView().setDisplayIconAndText(display);
            getTitleView().setNeedDisplay();
        }
    }

    /**
     * An empty page cannot stay hidden or locked: either state goes back to VISIBLE with a page
     * update, and a locked page also releases its packages. The lock check runs after the first
     * one changes the status, so a page is handled by only one of the two branches.
     */
    public void updateCover() {
        if (isEmpty()) {
            if (Page.INVISIBLE == getPageStatus()) {
                setPageStatus(Page.VISIBLE, true, true, false);
                if (getTitleView() != null) {
                    getTitleView().setEyeState(false);
                }
            }
            if (Page.LOCKED == getPageStatus()) {
                setPageStatus(Page.VISIBLE, true, true, false);
                setCellItemInfoLockStatus(false);
                if (getTitleView() != null) {
                    getTitleView().setLockState(false);
                }
            }
        }
    }

    /**
     * Returns the cover for the current status, or null when VISIBLE; the cover may itself still
     * be null if it was never created.
     */
    public RectNode getPageCover() {
        if (getPageStatus() == Page.INVISIBLE) return mEyePageCoverImage;
        if (getPageStatus() == Page.LOCKED) return mLockPageCoverImage;
        return null;
    }

    public RectNode getPageCover(int status) {
        if (status == Page.INVISIBLE) return mEyePageCoverImage;
        if (status == Page.LOCKED) return mLockPageCoverImage;
        return null;
    }

    /**
     * Built once and kept. It is one unit wider than the page and parked at y = page_height, at
     * LayerSet.q for the current layer status.
     */
    public void createPageCoverForEye() {
        if (mEyePageCoverImage == null) {
            LayoutProperty prop = b_2.h(b_2.aB);
            mEyePageCoverImage = RectNode.createSimpleTextureRect(ImageUtils.a("eye_cover.png", true),
                    1.0f + prop.page_width, prop.page_height, 0.0f, true);
            addChild(mEyePageCoverImage);
            com.mitara.smengine.c.f material = h.a("TextureModularColorMaterial");
            mEyePageCoverImage.setImageName(ImageUtils.a("eye_cover.png", true));
            mEyePageCoverImage.setMaterial(material);
            mEyePageCoverImage.setColor(b_2.n, b_2.n, b_2.n, b_2.n);
            mEyePageCoverImage.setRenderQueue(1);
            mEyePageCoverImage.setImageName(ImageUtils.a("eye_cover.png", true));
            mEyePageCoverImage.getRenderState().h(true);
            mEyePageCoverImage.getRenderState().a(-1.0f, -2.0f);
            mEyePageCoverImage.getRenderState().j(true);
            mEyePageCoverImage.getRenderState().b(2);
            mEyePageCoverImage.getRenderState().k(true);
            // parked above the page until the cover slides down
            mEyePageCoverImage.setTranslate(0f, prop.page_height, 0f);
            updateGeometricState();
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mEyePageCoverImage.setLayer(mLayerSet.q);
        }
    }

    /**
     * Sets VISIBLE directly, with no cover motion and no page update.
     */
    public void noneCoverToShow() {
        mPageStatus = Page.VISIBLE;
    }

    /**
     * Only the first call creates the cover and sets INVISIBLE; once the cover exists, further
     * calls leave the status unchanged.
     */
    public void showPageCoverForEye() {
        if (mEyePageCoverImage == null) {
            createPageCoverForEye();
            mEyePageCoverImage.updateGeometricState();
            mPageStatus = Page.INVISIBLE;
        }
    }

    /**
     * The lock cover is page_width wide and page_height + cell_spacing_v high, parked at y =
     * height + 2 * spacing. When b_2.ak is set it gets a two-texture material with
     * "t_blur_background" as texture 1.
     */
    public void createPageCoverForLock() {
        if (mLockPageCoverImage == null) {
            LayoutProperty prop = b_2.h(b_2.aB);
            float height = prop.page_height;
            float spacingV = prop.cell_spacing_v;
            mLockPageCoverImage = RectNode.createSimpleTextureRect(ImageUtils.a("lock_cover.png", true),
                    prop.page_width, height + spacingV, 0.0f, true);
            addChild(mLockPageCoverImage);
            if (b_2.ak) {
                com.mitara.smengine.c.f material = h.a("TwoTexDifferentTexColorMaterial");
                mLockPageCoverImage.setMaterial(material);
                mLockPageCoverImage.setTextureName(0, ImageUtils.a("lock_cover.png", true));
                mLockPageCoverImage.setTextureName(1, "t_blur_background");
                mLockPageCoverImage.getRenderState().c(false);
            } else {
                mLockPageCoverImage.setImageName(ImageUtils.a("lock_cover.png", true));
            }
            mLockPageCoverImage.setRenderQueue(1);
            mLockPageCoverImage.getRenderState().h(true);
            mLockPageCoverImage.getRenderState().a(-1.0f, -2.0f);
            mLockPageCoverImage.getRenderState().j(true);
            mLockPageCoverImage.getRenderState().b(2);
            mLockPageCoverImage.getRenderState().k(true);
            mLockPageCoverImage.setTranslate(0f, height + spacingV * 2.0f, 0f);
            updateGeometricState();
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mLockPageCoverImage.setLayer(mLayerSet.r);
        }
    }

    /**
     * Like showPageCoverForEye: only the call that creates the cover sets the status to LOCKED.
     */
    public void showPageCoverForLock() {
        if (mLockPageCoverImage == null) {
            createPageCoverForLock();
            mLockPageCoverImage.updateGeometricState();
            mPageStatus = Page.LOCKED;
            if (b_2.ak) {
            }
        }
    }

    protected void createPage() {

    }

    public void doLayout() {
    }

    /**
     * Reads a config by grid index; returns null past the end of the list, which after create() is
     * every non-negative index.
     */
    public ao getItemInfo(int rowIndex, int colIndex) {
        int index = this.getIndex(rowIndex, colIndex);
        if (index >= mItemInfoList.size()) return null;
        ao iteminfo = mItemInfoList.get(index);
        return iteminfo;
    }

    /**
     * Local bounds centred on the node. For example, a 600 x 800 page gives (-300, -400, 300,
     * 400).
     */
    protected void createPageBoundingRect() {
        LayoutProperty prop = b_2.h(b_2.aB);
        float width = prop.page_width;
        float height = prop.page_height;

        float left = -width / 2;
        float top = -height / 2;
        float right = width / 2;
        float bottom = height / 2;

        this.setLocalBoundingVolume(left, top, right, bottom);
    }

    private void initListener() {
        this.setOnClickListener(new PageClickListener(this));
    }

    /**
     * For event code 0, a touch on the title is never intercepted; any other touch on a hidden or
     * locked page is, so its cells do not receive it.
     */
    @Override
    public boolean onInterceptTouchEvent(cf event) {
        boolean intercept = false;

        if (event.c() == 0) {
            if (getTitleView() != null) {
                float touchX = event.e();
                float touchY = event.f();

                if (getTitleView().isTransformedTouchPointInView(touchX, touchY)) {
                    return intercept;
                }
            }

            if (isPageHidden() || isPageLock()) {
                intercept = true;
            }
        }

        return intercept;
    }

    /**
     * The title counts as part of the page for hit tests even though it can sit above the page
     * rect.
     */
    @Override
    public boolean isTransformedTouchPointInView(float x, float y) {
        boolean inRect = super.isTransformedTouchPointInView(x, y);
        if (!inRect && getTitleView() != null) {
            inRect = getTitleView().isTransformedTouchPointInView(x, y);
        }

        return inRect;
    }

    /**
     * Row-major index using this page's layout. For example, 4 columns, row 2, col 1 gives 9.
     */
    public int getIndex(int rowIndex, int colIndex) {
        int index = mLayoutProp.page_cell_col_num * rowIndex + colIndex;
        return index;
    }

    /**
     * Same formula, but with the current b_2.aB layout, so it needs no Page instance.
     */
    public static int getCellIndex(int rowIndex, int colIndex) {
        int index = b_2.h(b_2.aB).page_cell_col_num * rowIndex + colIndex;
        return index;
    }

    /**
     * Wraps below zero to the last index. For example, on a 3 x 3 grid, index 0 gives
     * getCellIndex(2, 2) = 8.
     */
    public static int getBeforeOfIndex(int index) {
        int newIndex = index - 1;
        if (newIndex < 0) {
            newIndex = Page.getCellIndex(b_2.h(b_2.aB).page_cell_row_num - 1, b_2.h(b_2.aB).page_cell_col_num - 1);
        }

        return newIndex;
    }

    /**
     * Wraps past the last index to 0. For example, on a 3 x 3 grid, 8 becomes 0.
     */
    public static int getAfterOfIndex(int index) {
        int newIndex = index + 1;
        if (newIndex > Page.getCellIndex(b_2.h(b_2.aB).page_cell_row_num - 1, b_2.h(b_2.aB).page_cell_col_num - 1)) {
            newIndex = 0;
        }
        return newIndex;
    }

    /**
     * Passes tl, start and d to every cell so each adds its part of the effect to the caller's f
     * object.
     */
    public void showAppTextAndFlag(f tl, float start, float d) {
        SceneNode sn;
        for (int i = 0; i < getChildCount(); i++) {
            sn = getChildAt(i);
            if (sn instanceof Cell) {
                Cell cell = (Cell) sn;
                cell.showAppNameAndFlagAnimation(tl, start, d);
            }
        }
    }

    public void hideAppTextAndFlag(f tl, float start, float d) {
        SceneNode sn;
        for (int i = 0; i < getChildCount(); i++) {
            sn = getChildAt(i);
            if (sn instanceof Cell) {
                Cell cell = (Cell) sn;
                cell.hideAppNameAndFlagAnimation(tl, start, d);
            }
        }
    }

    public void enableShowAppName(boolean enable) {
        SceneNode sn;
        for (int i = 0; i < getChildCount(); i++) {
            sn = getChildAt(i);
            if (sn instanceof Cell) {
                Cell cell = (Cell) sn;
                cell.enableShowAppName(enable);
            }
        }
    }

    /**
     * When LayerManager.c().a() is true, the camera sits at distance 20 and its field of view is
     * twice the value from a.a(cellHeight / 2, 20), scaled by 57.295776 (180/π) to turn radians
     * into degrees. Otherwise near, far and z come from b_2.P, b_2.Q and b_2.O.
     */
    protected void createCellCamera() {
        float cellWidth = mLayoutProp.cell_width;
        float cellHeight = mLayoutProp.cell_height;
        Camera camera = new Camera((int) cellWidth, (int) cellHeight);
        if (LayerManager.c().a()) {
            float camDistance = 20.0f;
            float halfFov = a.a(cellHeight / 2, camDistance);
            float fov = 57.295776f * halfFov * 2;
            float aspect = camera.k() / (float) camera.l();
            camera.a(fov, aspect, 1.0f, 50f);
            camera.d(new g(0, 0, camDistance));
        } else {
            float camZ = b_2.O;
            float camFar = b_2.Q;
            float camNear = b_2.P;
            camera.b(camFar);
            camera.a(camNear);
            camera.e();
            camera.d(new g(0, 0, camZ));
            camera.e();
        }

        camera.a(new g(0, 0, 0), g.d);
        mCellCamera = camera;
        // Registered under "cellCamera", so creating a second page registers again under the same
        // name.
        ct.n().i().a(Page.CELL_CAMERA_NAME, camera);

    }

    /**
     * Empty cells are named "cell_empty" followed by the row and column, so row 1, col 2 gives
     * "cell_empty12". Cells with a config are named "cell " plus config id a.
     */
    protected Cell createCell(int rowIndex, int colIndex, ao cellConfig, LayoutProperty prop) {
        String cellName = "cell_empty" + rowIndex + colIndex;
        if (cellConfig != null) {
            cellName = "cell " + cellConfig.a;
        }

        Cell cell = new Cell(cellName, true, rowIndex, colIndex, mZ, cellConfig, mLayoutProp);
        return cell;
    }

    /**
     * Picks an image by grid position, cycling through 9 images when b_2.ai is 1 and 16 otherwise.
     * For example, with 3 columns, row 1, col 2 gives (3 + 2) % 9 + 1 = 6, so the name ends in
     * "6.png".
     */
    public static String getBackgroundImageName(int rowIndex, int colIndex) {
        String prefix = ImageUtils.a("back", true);
        String suffix = ".png";
        int score = 0;
        String idx = "";
        if (b_2.ai == 1) {
            score = 9;
        } else {
            score = 16;
        }

        score = (b_2.h(b_2.aj).page_cell_col_num * rowIndex + colIndex) % score + 1;
        idx = Integer.toString(score);
        String imageName = prefix + idx + suffix;

        return imageName;
    }

    protected void setPageMesh() {

    }

    /**
     * AppContext.c().g() is called on every entry, before the status is checked. A hidden page, or
     * a locked page for which it returned true, posts "CoverPageClicked" with this page to aj.a().
     */
    public void pageToFloat() {
        boolean success = AppContext.c().g();
        if (isPageHidden() || (isPageLock() && success)) {
            ai event = new ai();
            event.a(this);
            aj.a().a("CoverPageClicked", event);
            if (LauncherLog.b) {
                log.c("cgh", "this page is Hidden or Lock@@@@@@@@@@@@@@@");
            }
        } else if (isPageLock()) {
        }

    }

    /**
     * Returns the first child in child order whose bounds contain the point and that is a Cell;
     * hits on other nodes are passed over.
     */
    public Cell getCellByTouchPoint(cr touchEvent) {
        float touchX = touchEvent.c();
        float touchY = touchEvent.d();
        SceneNode sn;
        Cell cell = null;
        for (int i = 0; i < getChildCount(); i++) {
            sn = getChildAt(i);
            if (sn.isPointInBoundingVolume(touchX, touchY, 0.0f)) {
                if (sn instanceof Cell) {
                    cell = (Cell) sn;
                    return cell;
                }
            }
        }

        return null;
    }

    /**
     * Tests the selected cell's world position against the other children, skipping the selected
     * cell itself, and returns the first Cell hit.
     */
    public Cell getCellUnderCurrentSelectedCell() {
        Cell selectedCell = AppContext.c().m().getSelectedCell();
        if (selectedCell != null) {
            g selectedCellPos = new g();
            selectedCell.getWorldTranslate(selectedCellPos);

            SceneNode sn;
            for (int i = 0; i < getChildCount(); i++) {
                sn = getChildAt(i);
                if (sn == selectedCell) {
                    continue;
                }
                if (sn.isPointInBoundingVolume(selectedCellPos.i, selectedCellPos.j, 0.0f)) {
                    if (sn instanceof Cell) {
                        return (Cell) sn;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same scan, but the two arguments are used directly as the test point.
     */
    public Cell getCellUnderCurrentSelectedCell(float selectedCellW, float selectedCellH) {
        Cell selectedCell = AppContext.c().m().getSelectedCell();
        if (selectedCell != null) {

            SceneNode sn;
            for (int i = 0; i < getChildCount(); i++) {
                sn = getChildAt(i);
                if (sn == selectedCell) {
                    continue;
                }
                if (sn.isPointInBoundingVolume(selectedCellW, selectedCellH, 0.0f)) {
                    if (sn instanceof Cell) {
                        return (Cell) sn;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(cr touchEvent) {
        boolean handled = false;
        float touchX = 0;
        float touchY = 0;

        switch (touchEvent.g()) {
            // For code 4, the first child whose bounds hold the point gets the event, except that
            // cells of a hidden or locked page swallow it. Either way the page returns true; a
            // miss falls through to false.
            case 4: {
                touchX = touchEvent.c();
                touchY = touchEvent.d();
                for (int i = 0; i < getChildCount(); i++) {
                    SceneNode sn = getChildAt(i);
                    g point = new g(touchX, touchY, 0.0f);
                    if (sn.isPointInBoundingVolume(point)) {
                        // covered pages swallow touches on their cells
                        if (sn instanceof Cell && (isPageHidden() || isPageLock())) {
                            return true;
                        }
                        sn.onTouchEvent(touchEvent);
                        return true;
                    }
                }

                break;
            }
            // For code 6, a cell hit on a non-visible page when b_2.aj differs from b_2.aB either
            // calls pageToFloat (when AppContext.c().L() is false), shows a hidden page, or
            // unlocks a locked page only if AppContext.c().g() returns true. The touch counts as
            // handled even when unlocking fails.
            case 6: {
                touchX = touchEvent.c();
                touchY = touchEvent.d();
                for (int i = 0; i < getChildCount(); i++) {
                    SceneNode sn = getChildAt(i);
                    if (sn.isPointInBoundingVolume(touchX, touchY, 0.0f)) {
                        if (sn instanceof Cell && b_2.aj != b_2.aB && !isVisiblePage()) {
                            if ((!AppContext.c().L())) {
                                pageToFloat();
                                return true;
                            }
                            if (isPageHidden()) {
                                setPageStatus(Page.VISIBLE, true, true, false);
                                getTitleView().setEyeState(false);
                                return true;
                            }
                            if (isPageLock()) {
                                boolean success = AppContext.c().g();
                                if (success) {
                                    setPageStatus(Page.VISIBLE, true, true, false);
                                    getTitleView().setLockState(false);
                                }
                                return true;
                            }
                        }
                        sn.onTouchEvent(touchEvent);
                        return true;
                    }
                }
                break;
            }
            default:
                break;
        }

        return handled;
    }

    /**
     * Which branch runs depends on mPageStatus, which still holds the old status because
     * setPageStatusWithAnim stores the new one only after this returns. VISIBLE moves the cover
     * down by height + GAP_DELTA; any other status moves it back up.
     */
    private f updatePageCoverFromEyeIcon(boolean toggleIcon, boolean isSync) {
        if (mEyePageCoverImage == null) {
            createPageCoverForEye();
        }
        LayoutProperty prop = b_2.h(b_2.aB);
        float height = prop.page_height;
        if (mPageStatus == Page.VISIBLE) {
            // The previous eye f object gets g() and is dropped before a new one is built, so only
            // one is tracked at a time.
            if (mTimeLineForEye != null) {
                mTimeLineForEye.g();
                mTimeLineForEye = null;
            }

            f tl = new f();
            mTimeLineForEye = tl;
            bu tween = new bu(mEyePageCoverImage);
            tween.b(0.3f);
            tween.a(14);
            g location = mEyePageCoverImage.getLocation();
            g newLocation = new g(location.i, location.j - height - GAP_DELTA, location.k);

            // With b_2.ak, each cell's background, foreground and overlap rects get bu objects
            // ending at 0.1. The overlap rect is skipped when at.b is true for the item's field k.
            if (b_2.ak) {
                ArrayList<Cell> cellList = getAllPageCell();
                for (Cell cell : cellList) {
                    if (cell != null) {
                        if (cell.getBackgroundRect() != null) {
                            bu backGroundTween = new bu(cell.getBackgroundRect());
                            backGroundTween.b(0.3f);
                            backGroundTween.a(14);
                            backGroundTween.a(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.1f, 0.1f, 0.1f, 0.1f);
                            backGroundTween.a(new EyeCellBackgroundEnd(this, cell));
                            tl.a(0f, backGroundTween);
                        }
                        // Foreground and overlap start from 0.45 when AppContext.c().L() is true,
                        // and from 1.0 otherwise.
                        float targetAlpha = 0.45f;
                        if (!AppContext.c().L()) {
                            targetAlpha = 1.f;
                        }
                        if (cell.getForegroundRect() != null) {
                            bu cellForeTween = new bu(cell.getForegroundRect());
                            cellForeTween.b(0.3f);
                            cellForeTween.a(14);
                            cellForeTween.a(3, targetAlpha, targetAlpha, targetAlpha, targetAlpha,
                                    0.1f, 0.1f, 0.1f, 0.1f);
                            cellForeTween.a(new EyeCellForegroundEnd(this, cell));
                            tl.a(0f, cellForeTween);
                        }

                        if (cell.getForegroundOverlapRect() != null
                                && !at.b(cell.mItemInfo.k)) {
                            bu cellOverlapTween = new bu(cell.getForegroundOverlapRect());
                            cellOverlapTween.b(0.3f);
                            cellOverlapTween.a(14);
                            cellOverlapTween.a(3, targetAlpha, targetAlpha, targetAlpha, targetAlpha,
                                    0.1f, 0.1f, 0.1f, 0.1f);
                            cellOverlapTween.a(new EyeCellOverlapEnd(this, cell));
                            tl.a(0f, cellOverlapTween);
                        }
                    }
                }
            }

            // The clip-plane material gets plane values (0, -1, 0, height / 2) and height / 2. For
            // example, a 600 page gives 300 for both.
            com.mitara.smengine.c.f material = h.a("SimpleTextureClipPlaneMaterial", 2, null);
            mEyePageCoverImage.setMaterial(material);
            mEyePageCoverImage.setColor(b_2.n,b_2.n,b_2.n,b_2.n);
            material.a(17,
                      new com.mitara.smengine.b.h(0f, -1f, 0f, height / 2f));
            material.a(19, Float.valueOf(height / 2));

            tween.a(0, location.i, location.j, location.k, newLocation.i, newLocation.j, newLocation.k);
            tl.a(0.0f, tween);
            tl.a(new EyeCoverHideEnd(this, toggleIcon));
            tl.j();
            // In sync mode, g() is called at once and the field is cleared, so the method returns
            // null.
            if (isSync) {
                tl.g();
                mTimeLineForEye = null;
            }

        } else {
            if (mTimeLineForEye != null) {
                mTimeLineForEye.g();
                mTimeLineForEye = null;
            }

            f tl = new f();
            mTimeLineForEye = tl;

            bu tween = new bu(mEyePageCoverImage);
            tween.b(0.3f);
            tween.a(14);
            g location = mEyePageCoverImage.getLocation();
            com.mitara.smengine.c.f material = h.a("SimpleTextureClipPlaneMaterial", 2, null);
            mEyePageCoverImage.setMaterial(material);
            mEyePageCoverImage.setColor(b_2.n,b_2.n,b_2.n,b_2.n);
            material.a(17,
                      new com.mitara.smengine.b.h(0f, -1f, 0f, height / 2f));
            material.a(19, Float.valueOf(height / 2));

            // The reverse move lifts the cover by height + GAP_DELTA; with b_2.ak the background
            // and foreground values run back up from 0.1, using half the time (0.15).
            tween.a(0, location.i, location.j, location.k, location.i, location.j + height + GAP_DELTA, location.k);
            tl.a(0.0f, tween);

            if (b_2.ak) {
                ArrayList<Cell> cellList = getAllPageCell();
                for (Cell cell : cellList) {
                    if (cell != null) {
                        if (cell.getBackgroundRect() != null) {
                            bu backgroundTween = new bu(cell.getBackgroundRect());
                            backgroundTween.b(0.3f / 2);
                            backgroundTween.a(14);
                            backgroundTween.a(3, 0.1f, 0.1f, 0.1f, 0.1f, 1.f, 1.f, 1.f, 1.f);
                            backgroundTween.a(new EyeCellBackgroundShowEnd(this, cell));
                            tl.a(0f, backgroundTween);
                        }

                        float targetAlpha = 0.45f;
                        if (!AppContext.c().L()) {
                            targetAlpha = 1.f;
                        }
                        if (cell.getForegroundRect() != null) {
                            bu foregroundTween = new bu(cell.getForegroundRect());
                            foregroundTween.b(0.3f / 2);
                            foregroundTween.a(14);
                            foregroundTween.a(3, 0.1f, 0.1f, 0.1f, 0.1f,
                                    targetAlpha, targetAlpha, targetAlpha, targetAlpha);
                            foregroundTween.a(new EyeCellForegroundShowEnd(this, cell));
                            tl.a(0f, foregroundTween);
                        }

                        if (cell.getForegroundOverlapRect() != null
                                && !at.b(cell.mItemInfo.k)) {
                            bu cellOverlapTween = new bu(cell.getForegroundOverlapRect());
                            cellOverlapTween.b(0.3f);
                            cellOverlapTween.a(14);
                            cellOverlapTween.a(3, 0.1f, 0.1f, 0.1f, 0.1f,
                                    targetAlpha, targetAlpha, targetAlpha, targetAlpha);
                            cellOverlapTween.a(new EyeCellOverlapShowEnd(this, cell));
                            tl.a(0f, cellOverlapTween);
                        }
                    }
                }
            }

            tl.a(new EyeCoverShowEnd(this, toggleIcon));
            tl.j();
            if (isSync) {
                tl.g();
                mTimeLineForEye = null;
            }
        }
		// Null in sync mode; otherwise the f object now in progress.
		return mTimeLineForEye;
    }

    /**
     * Same pattern as the eye method for the lock cover: the old status picks down or up by height
     * + GAP_DELTA, with a two-texture clip-plane material when b_2.ak is set. No per-cell values
     * are changed here.
     */
    private f updatePageCoverFromLockIcon(boolean toggleIcon, boolean isSync) {
        if (LauncherLog.b) {
            log.c("DEBUG", "updatePageCoverFromLockIcon begin");
        }
        if (mLockPageCoverImage == null) {
            createPageCoverForLock();
        }
        LayoutProperty prop = b_2.h(b_2.aB);
        float height = prop.page_height;
        if (mPageStatus == Page.VISIBLE) {
            if (mTimeLineForLock != null) {
                mTimeLineForLock.g();
                mTimeLineForLock = null;
            }
            f tl = new f();
            mTimeLineForLock = tl;
            bu tween = new bu(mLockPageCoverImage);
            tween.b(0.3f);
            tween.a(14);
            g location = mLockPageCoverImage.getLocation();
            com.mitara.smengine.c.f material = h.a("SimpleTextureClipPlaneMaterial", 2, null);
            if (b_2.ak)
                material = h.a("TwoTextureDiffCoordModularColorClipPlaneMaterial", 2, null);
            mLockPageCoverImage.setMaterial(material);
            material.a(17,
                    new com.mitara.smengine.b.h(0f, -1f, 0f, height / 2f));
            material.a(19, Float.valueOf(height / 2));

            tween.a(0, location.i, location.j, location.k, location.i, location.j - height - GAP_DELTA, location.k);
            tl.a(0.0f, tween);
            tl.a(new LockCoverHideEnd(this, toggleIcon));
            tl.j();
            if (isSync) {
                tl.g();
                mTimeLineForLock = null;
            }
        } else {
            if (mTimeLineForLock != null) {
                mTimeLineForLock.g();
                mTimeLineForLock = null;
            }

            f tl = new f();
            mTimeLineForLock = tl;
            bu tween = new bu(mLockPageCoverImage);
            tween.b(0.3f);
            tween.a(14);
            g location = mLockPageCoverImage.getLocation();
            com.mitara.smengine.c.f material = h.a("SimpleTextureClipPlaneMaterial", 2, null);
            if (b_2.ak)
                material = h.a("TwoTextureDiffCoordModularColorClipPlaneMaterial", 2, null);
            mLockPageCoverImage.setMaterial(material);
            material.a(17,
                    new com.mitara.smengine.b.h(0f, -1f, 0f, height / 2f));
            material.a(19, Float.valueOf(height / 2));

            tween.a(0, location.i, location.j, location.k, location.i, height + location.j + GAP_DELTA, location.k);
            tl.a(0.0f, tween);
            tl.a(new LockCoverShowEnd(this, toggleIcon));
            tl.j();
            if (isSync) {
                tl.g();
                mTimeLineForLock = null;
            }
        }

        return mTimeLineForLock;
    }

    public int getPageStatus() {
        return mPageStatus;
    }

    /**
     * Wrapper that drops the returned f object.
     */
    public void setPageStatus(int status, boolean writeDB, boolean toggleIcon, boolean syncAnim) {
        setPageStatusWithAnim(status,writeDB,toggleIcon,syncAnim);
    }
    /**
     * The switch uses the old status: from VISIBLE only a move to INVISIBLE or LOCKED clears cell
     * selection and moves a cover; from INVISIBLE or LOCKED the matching cover moves whatever the
     * target. For example, going from LOCKED to INVISIBLE moves only the lock cover up.
     */
    public f setPageStatusWithAnim(int status, boolean writeDB, boolean toggleIcon, boolean syncAnim) {
        f tl = null;

        switch (mPageStatus){
            case Page.VISIBLE:
                if (Page.INVISIBLE == status) {
                    clearCellSelected();
                    tl = updatePageCoverFromEyeIcon(toggleIcon, syncAnim);
                    if (syncAnim && tl != null) {
                        tl.g();
                    }
                } else if (Page.LOCKED == status) {
                    clearCellSelected();
                    tl = updatePageCoverFromLockIcon(toggleIcon, syncAnim);
                    if (syncAnim && tl != null) {
                        tl.g();
                    }
                }
                break;
            case Page.INVISIBLE:
                tl = updatePageCoverFromEyeIcon(toggleIcon, syncAnim);
                if (syncAnim && tl != null) {
                    tl.g();
                }
                break;
            case Page.LOCKED:
                tl = updatePageCoverFromLockIcon(toggleIcon, syncAnim);
                if (syncAnim && tl != null) {
                    tl.g();
                }
                break;
        }

        // Stored only after the cover methods, which read the old value to choose a direction.
        mPageStatus = status;

        // Sends a single ContentValues with pageIndex and the new status to al.a under
        // am.EVENT_UPDATE_PAGE.
        if (writeDB) {
            List<ContentValues> list = new ArrayList<ContentValues>();

            ContentValues values = new ContentValues();
            values.put("pageIndex", pageIndex);
            values.put("status", status);
            list.add(values);
            if (LauncherLog.b) {
                log.c("DEBUG", "update page [" + pageIndex + "] status to [" + status + "]");
            }

            al.a(am.EVENT_UPDATE_PAGE, list);
        }

        // In sync mode the caller always gets null, even if a cover method returned an object.
        if (syncAnim && tl != null) {
            tl = null;
        }
        return tl;
    }

    public void forceFinishAllPageResetBackgroundAnimation() {
        ArrayList<Cell> cellList = getAllPageCell();
        for (int i = 0; i < cellList.size(); i++) {
            Cell cell = cellList.get(i);
            cell.forceFinishResetBackgroundAlphaAnimation();
        }
    }

    /**
     * If the page is culled by camera ct.n().i().b(), every cell resets without motion and null is
     * returned. Otherwise pushed-down cells reset at once and every other cell's f object is added
     * at time 0 after ResetBackgroundStartListener is set.
     */
    public f reSetBackgroundImage() {
        f tl = null;
        ArrayList<Cell> cellList = getAllPageCell();
        boolean isCulled = this.cull(ct.n().i().b());
        if (isCulled) {
            for (Cell cell : cellList) {
                cell.reSetBackgroundNoAnimation();
            }
            return null;
        }

        tl = new f();
        if (b_2.aj == b_2.aC && getTitleView() != null) {
        }

        tl.a(new ResetBackgroundStartListener(this));

        for (Cell cell : cellList) {
            if (cell.isCellIsPushDown()) {
                cell.reSetBackgroundNoAnimation();
            } else {
                final f tempTl = cell.reSetBackground();
                if (tempTl != null) {
                    tl.a(0.0f, tempTl);
                }
            }
        }

        return tl;
    }

    public void reSetBackgroundImageNoAnimation() {
        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            cell.reSetBackgroundNoAnimation();
        }
    }

    /**
     * Hands the caller's Timeline to each non-null cell.
     */
    public void playCellFlagDismissAnimation(Timeline tl) {
        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            if (cell != null) {
                cell.playCellFlagDismissAnimation(tl);
            }
        }
    }

    /**
     * Turns on batch drawing. The lock cover's material is switched by b_2.ak: the two-texture
     * blur version when set, or back to TextureModularColorMaterial when the cover currently uses
     * a c.ad material. The eye cover colour, the page render state, the title and the cells then
     * follow.
     */
    public void applyTheme() {
        setDrawWithBatch(true);
        if (b_2.ak) {
            if (mLockPageCoverImage != null) {
                com.mitara.smengine.c.f material = h.a("TwoTexDifferentTexColorMaterial");
                mLockPageCoverImage.setMaterial(material);
                mLockPageCoverImage.setTextureName(0, ImageUtils.a("lock_cover.png", true));
                mLockPageCoverImage.setTextureName(1, "t_blur_background");
                mLockPageCoverImage.getRenderState().c(false);
            }
        } else {
            if (mLockPageCoverImage != null &&
                    mLockPageCoverImage.getMaterial() instanceof com.mitara.smengine.c.ad) {
                com.mitara.smengine.c.f material = h.a("TextureModularColorMaterial");
                mLockPageCoverImage.setMaterial(material);
                mLockPageCoverImage.setTextureName(1, null);
                mLockPageCoverImage.getMesh().a(3, null);
                mLockPageCoverImage.getRenderState().c(true);
            }
        }

        if (mEyePageCoverImage != null) {
            mEyePageCoverImage.setColor(b_2.n, b_2.n, b_2.n, b_2.n);
        }

        if (this instanceof PageWithRenderTarget) {
            ((PageWithRenderTarget) this).setUseStaticGaussian(b_2.ak);
        }
        getRenderState().c(!b_2.ak);

        if (mTitleAreaNode != null) {
            mTitleAreaNode.applyTheme();
        }
        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            if (cell != null) {
                cell.applyTheme();
            }
        }
    }

    public void applyGaussianDarkLight() {
        if (mTitleAreaNode != null) {
            mTitleAreaNode.applyGaussianDarkLight();
        }

        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            if (cell != null) {
                cell.applyGaussianDarkLight();
            }
        }
    }

    public void refreshAppName() {
        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            if (cell != null) {
                cell.refreshAppName();
            }
        }
    }

    public void updateFlagVisibility() {
        ArrayList<Cell> cellList = getAllPageCell();
        for (Cell cell : cellList) {
            if (cell != null) {
                cell.updateFlagVisibility();
            }
        }
    }

    /**
     * Compares the empty-cell count with 9 when b_2.ai is 1 and 16 when it is 2; any other value
     * throws.
     */
    public boolean allPageCellAreEmpty() {
        boolean ret = false;
        ArrayList<Cell> allEmptyCellList = getAllEmptyCell();
        if (b_2.ai == 1) {
            ret = (allEmptyCellList.size() == 9);
        } else if (b_2.ai == 2) {
            ret = (allEmptyCellList.size() == 16);
        } else {
            throw new RuntimeException("### Unknown page style!!!!!!!!!");
        }

        return ret;
    }

    /**
     * Sizes the red image so that its area inside the padding covers the page plus the scaled
     * title and spacing, then keeps it detached at LayerSet.t until showCanNotDropCover adds it.
     */
    private void createPageCanNotDropCover() {
        if (mMultiSelectedPageCanNotDropCoverRect == null) {
            String nodeName = getName() + "_CanNotDropCell";
            int pageStyle = b_2.aC;
            LayoutProperty prop = b_2.h(pageStyle);
            float imageHeight = prop.page_red_cover_image_height;
            float imageWidth = prop.page_red_cover_image_width;
            float paddingTop = prop.page_red_cover_image_paddingtop;
            float paddingBottom = prop.page_red_cover_image_paddingbottom;
            float paddingLeft = prop.page_red_cover_image_paddingleft;
            float paddingRight = prop.page_red_cover_image_paddingright;

            float imagePaddedWidth = imageWidth - paddingLeft - paddingRight;
            float imagePaddedHeight = imageHeight - paddingTop - paddingBottom;

            LayoutProperty currentProp = b_2.h(b_2.aB);
            float rate = currentProp.page_height / prop.page_height;
            float scaledRegionHeight = prop.page_title_height * rate;
            float scaledRegionSpacing = prop.title_page_spacing * rate;
            float regionWidth = currentProp.page_width;
            float regionHeight = currentProp.page_height + scaledRegionHeight + scaledRegionSpacing;
            // For example, an image 100 wide with 10 padding on each side has 80 inside; a region
            // 400 wide then needs a rect 100 * 400 / 80 = 500 wide.
            float rectWidth = imageWidth * regionWidth / imagePaddedWidth;
            float rectHeight = imageHeight * regionHeight / imagePaddedHeight;
            // Moves the rect up by half the title band, plus half the top-bottom padding
            // difference scaled to the region, so the padded interior lines up with page and title
            // together.
            float needSpace = (scaledRegionHeight + scaledRegionSpacing) / 2.0f
                              + regionHeight / imagePaddedHeight * (paddingTop - paddingBottom) / 2.0F;
            RectNode rect = RectNode.createSimpleTextureRect(nodeName, rectWidth, rectHeight, 0.0f, true);
            com.mitara.smengine.c.f material = h.a("TextureModularColorMaterial");
            rect.setMaterial(material);
            com.mitara.smengine.at state = rect.getRenderState();
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            state.j(true);
            state.b(2);
            state.h(true);
            state.a(-1f, -2f);
            state.k(true);

            rect.setImageName(ImageUtils.a("red_overlay.png", true));
            rect.setRenderQueue(1);

            rect.setTranslate(0f, needSpace, 0f);

            mMultiSelectedPageCanNotDropCoverRect = rect;
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mMultiSelectedPageCanNotDropCoverRect.setLayer(mLayerSet.t);
        }

    }

    /**
     * Same sizing and placement as the red cover, using the green image and its padding, kept at
     * LayerSet.s.
     */
    private void createPageCanDropCover() {
        if (mMultiSelectedPageCanDropCoverRect == null) {
            String nodeName = getName() + "_CanDropCell";
            int pageStyle = b_2.aC;
            LayoutProperty prop = b_2.h(pageStyle);
            float imageHeight = prop.page_green_cover_image_height;
            float imageWidth = prop.page_green_cover_image_width;
            float paddingTop = prop.page_green_cover_image_paddingtop;
            float paddingBottom = prop.page_green_cover_image_paddingbottom;
            float paddingLeft = prop.page_green_cover_image_paddingleft;
            float paddingRight = prop.page_green_cover_image_paddingright;

            float imagePaddedWidth = imageWidth - paddingLeft - paddingRight;
            float imagePaddedHeight = imageHeight - paddingTop - paddingBottom;

            LayoutProperty currentProp = b_2.h(b_2.aB);
            float rate = currentProp.page_height / prop.page_height;
            float scaledRegionHeight = prop.page_title_height * rate;
            float scaledRegionSpacing = prop.title_page_spacing * rate;
            float regionWidth = currentProp.page_width;
            float regionHeight = currentProp.page_height + scaledRegionHeight + scaledRegionSpacing;
            float rectWidth = imageWidth * regionWidth / imagePaddedWidth;
            float rectHeight = imageHeight * regionHeight / imagePaddedHeight;
            float needSpace = (scaledRegionHeight + scaledRegionSpacing) / 2.0f
                              + regionHeight / imagePaddedHeight * (paddingTop - paddingBottom) / 2.0F;
            RectNode rect = RectNode.createSimpleTextureRect(nodeName, rectWidth, rectHeight, 0.0f, true);
            com.mitara.smengine.c.f material = h.a("TextureModularColorMaterial");
            rect.setMaterial(material);
            com.mitara.smengine.at state = rect.getRenderState();
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            state.j(true);
            state.b(2);
            state.h(true);
            state.a(-1f, -2f);
            state.k(true);

            rect.setImageName(ImageUtils.a("green_overlay.png", true));
            rect.setRenderQueue(1);

            rect.setTranslate(0f, needSpace, 0f);

            mMultiSelectedPageCanDropCoverRect = rect;
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mMultiSelectedPageCanDropCoverRect.setLayer(mLayerSet.s);
        }

    }

    public void showCanDropCover() {
        setupDropCover(mMultiSelectedPageCanDropCoverRect);
    }

    /**
     * Expects create() to have built the cover; a null cover passed here fails in addChild.
     */
    private void setupDropCover(RectNode cover) {
        addChild(cover);
        updateGeometricState();
        cover.updateGeometricState();
    }

    /**
     * Free space is the cell count reported by AppContext.c().m() for the current page minus this
     * page's non-empty cells. For example, 9 - 6 = 3, so size 3 fits and size 4 does not.
     */
    public boolean canDropAllCell(int size) {
        int pageSize = AppContext.c().m().getCurrentPageCellCount();
        ArrayList<Cell> cellList = getAllNonEmptyCellList();
        int nonEmptyCellSize = cellList.size();
        int emptyCellSize = pageSize - nonEmptyCellSize;
        return emptyCellSize >= size;
    }

    public void showCanNotDropCover() {
        setupDropCover(mMultiSelectedPageCanNotDropCoverRect);
    }

    /**
     * Both drop covers must exist, which create() ensures; the no-space text is also removed and
     * cleared.
     */
    public void hideAllCover() {
        mMultiSelectedPageCanDropCoverRect.removeFromParent();
        mMultiSelectedPageCanNotDropCoverRect.removeFromParent();
        hidePageNoSpaceText();
        this.updateGeometricState();
    }

    /**
     * Built once; later calls do nothing until hidePageNoSpaceText clears it.
     */
    public void showPageNoSpaceText() {
        if (mCurrentPageNoSpaceRect == null) {
            String text = AppContext.c().a(R.string.insufficient_space);
            int width = (int) b_2.h(b_2.aB).page_width;
            int height = (int) b_2.h(b_2.aB).page_height;
            TextView skRect = new TextView("Multi-SelectMode-NoSpace", text,
                                                     0, TextView.sEnoughSpacePaint, width, height);
            LayoutProperty prop = b_2.h(b_2.aC);
            float page_title_height = prop.page_title_height;
            float title_page_spacing = prop.title_page_spacing;
            int pageStyle = b_2.aC;
            // When b_2.aj equals b_2.aC the text is raised by half the title height plus spacing;
            // otherwise y is -1.
            float ypos = (pageStyle == b_2.aj ? (page_title_height + title_page_spacing) * 0.5f : -1f);

            // Divided by the page's own y scale so the offset stays the same on screen once the
            // page scale is applied.
            ypos /= getScale().j;

            if (b_2.aj == 3) {
                LayoutProperty floatProp = b_2.h(2);
                LayoutProperty nowProp = b_2.h(3);
                float scalex = floatProp.page_width / nowProp.page_width;
                float scaley = floatProp.page_height / prop.page_height;
                skRect.setScale(scalex, scaley, 1.0f);
            }

            skRect.setTranslate(0, ypos, 0);
            skRect.updateGeometricState();

            addChild(skRect);
            skRect.updateGeometricState();

            skRect.getTextView().setRenderQueue(1, true);

            mCurrentPageNoSpaceRect = skRect;
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mCurrentPageNoSpaceRect.getTextView().setLayer(mLayerSet.u);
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
     * Uses the static getCellIndex, so the index is read with the b_2.aB layout; null when no cell
     * matches.
     */
    public Cell getCell(int index) {
        ArrayList<Cell> cellList = getAllPageCell();
        int cellIndex = -1;
        Cell cell = null;
        for (int i = 0; i < cellList.size(); i++) {
            cell = cellList.get(i);
            cellIndex = getCellIndex(cell.getRowIndex(), cell.getColIndex());

            if (cellIndex == index) {
                return cell;
            }
        }

        return null;
    }

    /**
     * Removes and clears the shadow; with b_2.ak the blur and alpha rects go too.
     */
    public void hidePageShadow() {
        if (mLongPressPageShadowRect != null) {
            mLongPressPageShadowRect.removeFromParent();
            mLongPressPageShadowRect.clear(true);
        }
        mLongPressPageShadowRect = null;

        if (b_2.ak) {
            hideLongPressGaussianRect();
        }
    }

    /**
     * Besides removing the alpha rect, its mesh is passed to ct.n().d().a() and the mesh name is
     * cleared, so the next alpha rect is keyed by pageIndex again.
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
            ct.n().d().a(mLongPressAlphaRect.getMesh());
            mLongPressAlphaRect = null;
            mLongAlphaMeshName = null;
        }
    }

    /**
     * Needs a shadow made by showPageShadow first. The shadow values end with the last one at 0.
     * With b_2.ak, the alpha rect is made visible with values rising from 0 to 1, and a lock cover
     * that is shown and attached (status not INVISIBLE) rises from 0 to 1.
     */
    public void hidePageShadow(f tl, float duration, float startTime) {
        bu tween = new bu(mLongPressPageShadowRect);
        tween.b(duration);
        tween.a(3, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        tween.a(14);
        tl.a(startTime, tween);

        if (b_2.ak) {
            //hide gaussian
            if (mLongPressAlphaRect != null) {
                mLongPressAlphaRect.setVisibility(true);
                bu alphaTween = new bu(mLongPressAlphaRect);
                alphaTween.b(duration);
                alphaTween.a(14);
                alphaTween.a(3, 0.f, 0.f, 0.f, 0.f, 1.f, 1.f, 1.f, 1.f);
                tl.a(startTime, alphaTween);
                alphaTween.a(new HidePageShadowAlphaEnd(this));
            }

            //restore lock cover
            if (1 != getPageStatus() && mLockPageCoverImage != null && mLockPageCoverImage.isVisible()
                    && mLockPageCoverImage.getParent() != null) {
                bu alphaTween = new bu(mLockPageCoverImage);
                alphaTween.b(duration);
                alphaTween.a(14);
                alphaTween.a(3, 0.f, 0.f, 0.f, 0.f, 1.f, 1.f, 1.f, 1.f);
                alphaTween.a(new HidePageShadowLockEnd(this));
                tl.a(startTime, alphaTween);
            }

        }
    }

    public RectNode getShadowRect() {
        return mLongPressPageShadowRect;
    }

    /**
     * Sizes the shadow image so its padded interior covers a height measured from the title view's
     * location down to the page bottom, and offsets the rect by half the padding differences.
     * Needs a title view. With b_2.ak, the blur rect is then built without timing.
     */
    public void showPageShadow() {
        if (mLongPressPageShadowRect == null) {
            String nodeName = getName() + "_PageShadow";
            float imageHeight;
            final float shadowHeight;
            int currentStyle = b_2.aC;
            LayoutProperty prop = b_2.h(currentStyle);
            imageHeight = prop.page_up_shadow_image_height;
            float imageWidth = prop.page_up_shadow_image_width;
            float paddingTop = prop.page_up_shadow_image_padingtop;
            float paddingBottom = prop.page_up_shadow_image_paddingbottom;
            float paddingRight = prop.page_up_shadow_image_paddingright;
            float paddingLeft = prop.page_up_shadow_image_paddingleft;

            LayoutProperty currentProp = b_2.h(b_2.aB);
            float rate = currentProp.page_height / prop.page_height;
            float scaledTitleHeight = prop.page_title_height * rate;
            float top = getTitleView().getLocation().g() - (currentProp.page_height + scaledTitleHeight) / 2.0f;
            shadowHeight = currentProp.page_height + scaledTitleHeight + top;
            float regionWidth = currentProp.page_width;
            float regionHeight = shadowHeight;
            float rectHeight = regionHeight / (imageHeight - paddingTop - paddingBottom);
            float rectWidth = regionWidth / (imageWidth - paddingRight - paddingLeft);
            RectNode rect = RectNode.createSimpleTextureRect(nodeName,
                                           rectWidth * imageWidth,
                                           rectHeight * imageHeight,
                                           0.0f, true);
            com.mitara.smengine.c.f material = h.a("TextureModularColorMaterial");
            rect.setMaterial(material);
            com.mitara.smengine.at state = rect.getRenderState();
            rect.setTranslate((paddingRight - paddingLeft) * rectWidth / 2.0f,
                               (scaledTitleHeight + top) / 2.0f
                              + (paddingTop - paddingBottom) * rectHeight / 2.0F
                              , 0f);
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            state.j(true);
            state.h(true);
            state.a(-1f, -2f);
            state.k(true);
            rect.setImageName(ImageUtils.a("folder_shadow.png", true));
            if (b_2.ak)
                rect.setRenderQueue(3);
            else
                rect.setRenderQueue(1);

            mLongPressPageShadowRect = rect;
            addChild(mLongPressPageShadowRect);
            updateGeometricState();
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mLongPressPageShadowRect.setLayer(mLayerSet.e);

            if (b_2.ak) {
                showLongPressGaussianRect(null, 0.0f, 0);
            }
        }
    }

    /**
     * Built once. The blur rect covers page plus title from the b_2.aC layout, is raised by title,
     * spacing and page_up_gaussian_top (tripled when b_2.aC is 3), and its scale is divided by the
     * page scale to cancel it. A null tl puts it on layer 2; otherwise on LayerSet(1).d.
     */
    public void showLongPressGaussianRect(f tl, float duration, float startTime) {
        if (mLongPressGaussianRect == null) {
            String nodeName = getName() + "_longPressGaussian";
            int cs = b_2.aC;
            LayoutProperty prop = b_2.h(cs);
            float gHeight = prop.page_height + prop.page_title_height;
            float gWidth = prop.page_width;
            float gTop = prop.page_up_gaussian_top;

            RectNode rect = RectNode.createSimpleTextureRect(nodeName, gWidth, gHeight, 0.0f, true);
            rect.setRenderQueue(3);

            ArrayList<Object> o = new ArrayList<Object>();
            o.add(new Integer(15));
            com.mitara.smengine.c.c material = (com.mitara.smengine.c.c) h.a("GaussianBlurEffectMaterial", 15, o);
            material.a(h.a("TextureMaskModularMaterial"));
            material.a((int) (prop.page_width / 4.5f), (int) (prop.page_height / 4.5f));
            rect.setMaterial(material);
            com.mitara.smengine.at state = rect.getRenderState();
            float y = prop.page_title_height + prop.title_page_spacing + gTop;
            if (3 == b_2.aC) {
                // for page shadow show up better
                y *= 3;
            }
            rect.setTranslate(0f, y, 0f);

            state.j(true);
            state.b(2);
            state.h(true);
            state.a(-1f, -2f);
            state.k(true);
            mLongPressGaussianRect = rect;
            mLongPressGaussianRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            mLongPressGaussianRect.setTextureName(1, ImageUtils.a("page_mask.png", true));
            g parentScale = this.getScale().e();
            ad mesh;
            g scale = mLongPressGaussianRect.getScale();
            mLongPressGaussianRect.setScale(scale.i / parentScale.i,
                                            scale.j / parentScale.j, 1.0f);
            addChild(mLongPressGaussianRect);
            mLongPressGaussianRect.updateGeometricState();
            LayerSet mLayerSet = LayerManager.c().b(1);
            if (tl == null) {
                mLongPressGaussianRect.setLayer(2);
            } else {
                mLongPressGaussianRect.setLayer(mLayerSet.d);
            }
            // The mesh is looked up by name first, so every page reuses one stored copy with its
            // texture coordinates flipped.
            mesh = ct.n().d().b("pageBackMask_long.press.blur");
            if (mesh == null) {
                mesh = mLongPressGaussianRect.getMesh().a();
                mesh.a(3, new float[]{0, 0, 1, 0, 1, 1, 0, 1}); //flip y
                ct.n().d().a("pageBackMask_long.press.blur", mesh);
            }
            mLongPressGaussianRect.setMesh(mesh);

            // Only with a tl does the alpha rect get built and its values run from 1 to 0. A
            // shown, attached lock cover drops from 1 to 0 with it, and every cell's colour is set
            // to zero right away.
            if (tl != null) {
                mLongPressAlphaRect = RectNode.createSimpleTextureRect(getName() + "_longGaussianAlpha", gWidth, gHeight, 0.0f, true);
                com.mitara.smengine.c.f rmaterial = h.a("TextureMaskModularMaterial");
                mLongPressAlphaRect.setMaterial(rmaterial);
                mLongPressAlphaRect.getRenderState().h(true);
                mLongPressAlphaRect.getRenderState().a(-1.0f, -2.0f);
                mLongPressAlphaRect.setRenderQueue(3);
                mLongPressAlphaRect.getRenderState().j(true);
                mLongPressAlphaRect.getRenderState().b(2);
                mLongPressAlphaRect.getRenderState().k(true);
                mLongPressAlphaRect.getRenderState().c(false);

                mLongPressAlphaRect.setLayer(mLayerSet.c);

                mLongPressAlphaRect.setTextureName(0, "t_blur_background");
                mLongPressAlphaRect.setTextureName(1, ImageUtils.a("page_mask.png", true));

                mLongPressAlphaRect.setTranslate(0f, y, 0f);
                g emsgScale = mLongPressAlphaRect.getScale();
                mLongPressAlphaRect.setScale(emsgScale.i / parentScale.i,
                                             emsgScale.j / parentScale.j, 1.0f);

                addChild(mLongPressAlphaRect);
                mLongPressAlphaRect.updateGeometricState();

                if (mLongAlphaMeshName == null) {
                    mLongAlphaMeshName = "pageAlphaMask_"+pageIndex+"long.press.blur";
                }

                ad aMesh;
                aMesh = ct.n().d().b("pageBackMask_long.press.blur");
                if (aMesh == null) {
                    aMesh = mLongPressAlphaRect.getMesh().a();
                    aMesh.a(3, new float[]{0, 0, 1, 0, 1, 1, 0, 1}); //flip y
                    ct.n().d().a("pageBackMask_long.press.blur", aMesh);
                }

                mLongPressAlphaRect.setMesh(aMesh);
                bu alphaTween2 = new bu(mLongPressAlphaRect);
                alphaTween2.b(duration);
                alphaTween2.a(14);
                alphaTween2.a(3, 1.f, 1.f, 1.f, 1.f, 0.f, 0.f, 0.f, 0.f);
                alphaTween2.a(new LongPressAlphaEnd(this));
                tl.a(startTime, alphaTween2);

                {
                    //hide lock cover
                    if (1 != getPageStatus() && mLockPageCoverImage != null && mLockPageCoverImage.isVisible()
                            && mLockPageCoverImage.getParent() != null) {
                        bu alphaTween = new bu(mLockPageCoverImage);
                        alphaTween.b(duration);
                        alphaTween.a(14);
                        alphaTween.a(3, 1.f, 1.f, 1.f, 1.f, 0.f, 0.f, 0.f, 0.f);
                        tl.a(startTime, alphaTween);
                        ArrayList<Cell> cellList = getAllPageCell();
                        if (cellList != null) {
                            for (Cell cell : cellList) {
                                if (cell != null) {
                                    cell.setColor(0, 0, 0, 0);
                                }
                            }
                        }
                    }
                }

            }
            // UVs are refreshed after the geometry update, so they use the new world position.
            updateGeometricState();
            updateGaussianUV();
        }
    }

    /**
     * When leaving edit, any old alpha rect is replaced by one keyed to this page's mesh name, at
     * LayerSet.f + 1, and blending is turned on for each cell's display rect. Only the alpha
     * rect's bu, with values from 1 to 0 (or 0 to 1 when entering edit), is returned, with
     * GaussianBackAnimEnd attached.
     */
    public bu getGaussianBackAnimForIconSort(boolean isOnEdit,float dur) {
        float fromAlpha = isOnEdit?0.f:1.f;
        float toAlpha =  isOnEdit?1.f:0.f;

        ArrayList<Cell> cellList = getAllPageCell();
        if(!isOnEdit){
            if (mLongPressAlphaRect != null) {
                mLongPressAlphaRect.clear(true);
                mLongPressAlphaRect.removeFromParent();
                mLongPressAlphaRect = null;
            }

            int cs = b_2.aC;
            LayoutProperty prop = b_2.h(cs);
            float gHeight = prop.page_height + prop.page_title_height;
            float gWidth = prop.page_width;
            float gTop = prop.page_up_gaussian_top;

            float y = prop.page_title_height + prop.title_page_spacing + gTop;
            if (3 == b_2.aC) {
                // for page shadow show up better
                y *= 3;
            }
            g parentScale = this.getScale().e();
            mLongPressAlphaRect = RectNode.createSimpleTextureRect(getName() + "_longGaussianAlpha", gWidth, gHeight, 0.0f, true);
            com.mitara.smengine.c.f rmaterial = h.a("TextureMaskModularMaterial");
            mLongPressAlphaRect.setMaterial(rmaterial);
            mLongPressAlphaRect.getRenderState().h(true);
            mLongPressAlphaRect.getRenderState().a(-1.0f, -2.0f);
            mLongPressAlphaRect.setRenderQueue(1);
            mLongPressAlphaRect.getRenderState().j(true);
            mLongPressAlphaRect.getRenderState().b(2);
            mLongPressAlphaRect.getRenderState().k(true);
            mLongPressAlphaRect.getRenderState().c(false);

            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mLongPressAlphaRect.setLayer(mLayerSet.f+1);

            mLongPressAlphaRect.setTextureName(0, "t_blur_background");
            mLongPressAlphaRect.setTextureName(1, ImageUtils.a("page_mask.png", true));

            mLongPressAlphaRect.setTranslate(0f, y, 0f);
            g emsgScale = mLongPressAlphaRect.getScale();
            mLongPressAlphaRect.setScale(emsgScale.i / parentScale.i,
                                         emsgScale.j / parentScale.j, 1.0f);

            this.addChild(mLongPressAlphaRect);
            mLongPressAlphaRect.updateGeometricState();

            if (mLongAlphaMeshName == null) {
                mLongAlphaMeshName = "pageAlphaMask_"+pageIndex+"long.press.blur";
            }
            ad aMesh = ct.n().d().b(mLongAlphaMeshName);

            if (aMesh == null) {
                aMesh = mLongPressAlphaRect.getMesh().a();
                aMesh.a(3, new float[]{0, 0, 1, 0, 1, 1, 0, 1}); //flip y
                ct.n().d().a(mLongAlphaMeshName, aMesh);
            }

            mLongPressAlphaRect.setMesh(aMesh);
            for(Cell c:cellList){
                c.getDisplayRect().setIsEnableBlend(true);
                c.getDisplayRect().getRenderState().b(2);
            }
        }
        bu pageTween = new bu(mTitleAreaNode.getBackShadow());
        pageTween.a(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, toAlpha, toAlpha, toAlpha, toAlpha);
        pageTween.b(dur);

        bu pageMaskBackTween = new bu(mLongPressAlphaRect);
        pageMaskBackTween.a(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, toAlpha, toAlpha, toAlpha, toAlpha);
        pageMaskBackTween.b(dur);

        pageMaskBackTween.a(new GaussianBackAnimEnd(this,isOnEdit,cellList));

        return pageMaskBackTween;
    }

    /**
     * Same layout as showPageShadow() but with the title spacing added to the region height. The
     * shadow is added with its last value rising from 0 to 1 inside the caller's tl, and with
     * b_2.ak the blur rect is built in that same tl.
     */
    public void showPageShadow(f tl, float duration, float startTime) {
        if (mLongPressPageShadowRect == null) {
            String nodeName = getName() + "_PageShadow";
            float imageHeight;
            int currentStyle = b_2.aC;
            LayoutProperty prop = b_2.h(currentStyle);
            imageHeight = prop.page_up_shadow_image_height;
            float imageWidth = prop.page_up_shadow_image_width;
            float paddingTop = prop.page_up_shadow_image_padingtop;
            float paddingBottom = prop.page_up_shadow_image_paddingbottom;
            float paddingRight = prop.page_up_shadow_image_paddingright;
            float paddingLeft = prop.page_up_shadow_image_paddingleft;

            LayoutProperty currentProp = b_2.h(b_2.aB);
            float rate = currentProp.page_height / prop.page_height;
            float scaledTitleHeight = prop.page_title_height * rate;
            float scaledTitleSpacing = prop.title_page_spacing * rate;
            float regionWidth = currentProp.page_width;
            float regionHeight = currentProp.page_height + scaledTitleHeight + scaledTitleSpacing;
            float rectHeight = regionHeight / (imageHeight - paddingTop - paddingBottom);
            float rectWidth = regionWidth / (imageWidth - paddingRight - paddingLeft);
            RectNode rect = RectNode.createSimpleTextureRect(nodeName,
                                                   rectWidth * imageWidth,
                                                   rectHeight * imageHeight,
                                                   0.0f, true);
            com.mitara.smengine.c.f material = h.a("TextureModularColorMaterial");
            rect.setMaterial(material);
            com.mitara.smengine.at state = rect.getRenderState();
            rect.setTranslate((paddingRight - paddingLeft) * rectWidth / 2.0f,
                               (scaledTitleHeight + scaledTitleSpacing) / 2.0f
                              + (paddingTop - paddingBottom) * rectHeight / 2.0F
                              , 0f);
            rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            state.j(true);
            state.h(true);
            state.a(-1f, -2f);
            state.k(true);
            rect.setImageName(ImageUtils.a("folder_shadow.png", true));
            if (b_2.ak)
                rect.setRenderQueue(3);
            else
                rect.setRenderQueue(1);

            mLongPressPageShadowRect = rect;
            addChild(mLongPressPageShadowRect);
            updateGeometricState();
            LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
            mLongPressPageShadowRect.setLayer(mLayerSet.e);

            bu tween = new bu(mLongPressPageShadowRect);
            tween.b(duration);
            tween.a(3, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            tween.a(14);
            tl.a(startTime, tween);

            if (b_2.ak) {
                showLongPressGaussianRect(tl, duration, startTime);
            }
        }
    }

    public g[] getPointsForFloatPageMode() {
        return mPointsForFloatPageMode;
    }

    /**
     * Rebuilds the b_2.x table for the given scale, using b_2.e(6) or b_2.e(7) when b_2.ai is 1 or
     * 2. Each cell is then scaled and moved to the entry matching its child position, so children
     * must be sorted and no more numerous than the table.
     */
    public void pageCellAdjustScaleForSpacing(float scaleX, float scaleY) {
        LayoutProperty prop = b_2.h(b_2.aB);
        float cellWidth = prop.cell_width;
        float cellHeight = prop.cell_height;
        float pageWidth = prop.page_width;
        float pageHeight = prop.page_height;
        float cellSpacingH = prop.cell_spacing_h;
        float cellSpacingV = prop.cell_spacing_v;
        // Space left for cells after the gaps, split evenly. For example, width 600 * 0.5 with 2
        // gaps of 10 over 3 gives (300 - 20) / 3 ≈ 93.3; dividing by scaleX and cell_width gives
        // each cell's local scale.
        float x = (pageWidth * scaleX - cellSpacingH * (prop.page_cell_row_num - 1)) / prop.page_cell_row_num;
        float y = (pageHeight * scaleY - cellSpacingV * (prop.page_cell_col_num - 1)) / prop.page_cell_col_num;

        float sx = (x / scaleX) / cellWidth;
        float sy = (y / scaleY) / cellHeight;
        b_2.a(scaleX, scaleY);
        if (b_2.ai == 1) {
            //scale nine cell
            b_2.e(6);
        } else if (b_2.ai == 2) {
            //scale sixteen cell
            b_2.e(7);
        }
        mPointsForFloatPageMode = b_2.x;
        ArrayList<Cell> cellList = getAllPageCell();
        for (int i = 0; i < cellList.size(); i++) {
            Cell pageCell = cellList.get(i);
            pageCell.setScale(sx, sy, 1.0f);
            pageCell.setTranslate(mPointsForFloatPageMode[i].i, mPointsForFloatPageMode[i].j, mPointsForFloatPageMode[i].k);
            pageCell.updateGeometricState();
        }
    }

    public void clearCellSelected() {
        ArrayList<Cell> nonEmptyCellList = getAllNonEmptyCellList();
        for (int i = 0; i < nonEmptyCellList.size(); i++) {
            nonEmptyCellList.get(i).clearCellSelected();
        }
    }

    public void resetCollisionListenerForPageCell(){
        ArrayList<Cell> pageCellList = getAllPageCell();
        for (int i = 0; i < pageCellList.size(); i++) {
            Cell pageCell = pageCellList.get(i);
            pageCell.getCellPageStatus().f();
        }
    }

    public void adjustIconForMode(int mode) {
        ArrayList<Cell> pageCellList = getAllPageCell();
        for (int i = 0; i < pageCellList.size(); i++) {
            Cell pageCell = pageCellList.get(i);
            pageCell.adjustIconForMode(mode);
        }

    }

    /**
     * Writes a debug snapshot of the page state as a Page element; object fields are written
     * through their toString, and some covers by name only.
     */
    @Override
    public void writeXML(Element parent, Document doc) {
        Element page = doc.createElement("Page");
        page.setAttribute("readOnlyPage", "" + readOnlyPage);
        page.setAttribute("mPageStatus", "" + mPageStatus);
        page.setAttribute("id", "" + id);
        page.setAttribute("pagIndex", "" + pageIndex);
        page.setAttribute("mCellCamera", "" + mCellCamera);
        page.setAttribute("mZ", "" + mZ);
        page.setAttribute("mItemInfoListSize", "" + mItemInfoList.size());
        page.setAttribute("mDrawWithBatch", "" + mDrawWithBatch);
        page.setAttribute("mTitleAreaNode", "" + mTitleAreaNode);
        page.setAttribute("mTitleName", mTitleName);
        page.setAttribute("mTimeLineForEye", "" + mTimeLineForEye);
        page.setAttribute("mTileLineForLock", "" + mTimeLineForLock);
        page.setAttribute("mLongPressPageShadowRect", "" + (mLongPressPageShadowRect != null ? mLongPressPageShadowRect.getName() : "null"));
        page.setAttribute("mEyePageCoverImage", "" + (mEyePageCoverImage != null ? mEyePageCoverImage.getName() : "null"));
        page.setAttribute("mLockPageCoverImage", "" + (mLockPageCoverImage != null ? mLockPageCoverImage.getName() : "null"));
        page.setAttribute("animation", "" + animation);
        page.setAttribute("mCurrentPageNoSpaceRect", "" + (mCurrentPageNoSpaceRect != null ? mCurrentPageNoSpaceRect.getName() : "null"));
        page.setAttribute("mMultiSelectedPageCanDropCoverRect", "" + mMultiSelectedPageCanDropCoverRect);
        page.setAttribute("mMultiSelectedPageCanNotDropCoverRect", "" + mMultiSelectedPageCanNotDropCoverRect);
        page.setAttribute("mBachShadowRect", "" + mBatchShadowRect);
        super.writeXML(page, doc);
        parent.appendChild(page);
    }


    /**
     * For each overlay that is attached, uses its world position and size to fill mGaussianUV
     * through bg.a and stores the eight floats in a named mesh. The first write uses a(), later
     * ones b(). Blur and alpha rects use slot 0, the lock cover slot 3, and the lock cover is
     * handled only when the status is not INVISIBLE.
     */
    public void updateGaussianUV() {
        if (mLongPressGaussianRect != null && mLongPressGaussianRect.getParent() != null) {
            com.mitara.smengine.c.c material = (com.mitara.smengine.c.c) mLongPressGaussianRect.getMaterial();

            ad mesh = ct.n().d().b(mLongGaussianMeshName);
            if (mesh == null) {
                mesh = material.l().a();
                ct.n().d().a(mLongGaussianMeshName, mesh);
            }
            mLongPressGaussianRect.getWorldTranslate(mGaussianPos);
            mLongPressGaussianRect.getSize(mGaussianSize);
            bg.a(mGaussianPos.i, mGaussianPos.j, mGaussianPos.k,
                                             true, mGaussianSize.i, mGaussianSize.j,
                                             mGaussianUV);


            if (mesh.a(0) == null) {
                mesh.a(0, mGaussianUV);
            } else {
                mesh.b(0, mGaussianUV);
            }
            material.a(mesh);
        }

        if (mLongPressAlphaRect != null && mLongPressAlphaRect.getParent() != null && mLongPressAlphaRect.isVisible()) {
            ad mesh = ct.n().d().b(mLongAlphaMeshName);
            if (mesh == null) {
                mesh = mLongPressAlphaRect.getMesh().a();
                ct.n().d().a(mLongAlphaMeshName, mesh);
                mLongPressAlphaRect.setMesh(mesh);
            }

            mLongPressAlphaRect.getWorldTranslate(mGaussianPos);
            mLongPressAlphaRect.getSize(mGaussianSize);

            bg.a(mGaussianPos.i, mGaussianPos.j, mGaussianPos.k,
                                             false, mGaussianSize.i, mGaussianSize.j,
                                             mGaussianUV);

            if (mesh.a(0) == null) {
                mesh.a(0, mGaussianUV);
            } else {

                mesh.b(0, mGaussianUV);
                mLongPressAlphaRect.updateMesh(mesh);
            }

        }

        if (1 != getPageStatus() && mLockPageCoverImage != null && mLockPageCoverImage.isVisible()
                && mLockPageCoverImage.getParent() != null) {
            if (mGaussianLockMeshName == null) {
                mGaussianLockMeshName = "pageLockcover_"+pageIndex+"long.press.blur";
            }
            ad mesh = ct.n().d().b(mGaussianLockMeshName);
            if (mesh == null) {
                mesh = mLockPageCoverImage.getMesh().a();
                ct.n().d().a(mGaussianLockMeshName, mesh);
                mLockPageCoverImage.setMesh(mesh);
            }

            mLockPageCoverImage.getWorldTranslate(mGaussianPos);
            mLockPageCoverImage.getSize(mGaussianSize);

            bg.a(mGaussianPos.i, mGaussianPos.j, mGaussianPos.k,
                                             false, mGaussianSize.i, mGaussianSize.j,
                                             mGaussianUV);

            if (mesh.a(3) == null) {
                mesh.a(3, mGaussianUV);
            } else {
                mesh.b(3, mGaussianUV);
                mLockPageCoverImage.updateMesh(mesh);
            }

        }
    }

    public int getLayStatus(){
        return mLayerStatus;
    }

    /**
     * Runs updateLayer(0) when the status changes or an earlier call left a non-zero offset, so
     * the offset is cleared even if the status stays the same.
     */
    public void setLayerStatus(int layerStatus){
        if(mLayerStatus!=layerStatus || mLayerChanged!=0){
            mLayerChanged = 0;
            mLayerStatus = layerStatus;
            updateLayer(0);
        }
    }


    /**
     * Skips the work only when both the status and the offset match the last call.
     */
    public void setLayerStatus(int layerStatus,int added){
        if(mLayerStatus!=layerStatus ||mLayerChanged !=added ){
            mLayerChanged = added;
            mLayerStatus = layerStatus;
            updateLayer(added);
        }
    }

    @Override
    public void updateLayer(int added){
        super.updateLayer(added);
        LayerSet mLayerSet = LayerManager.c().b(getLayStatus());
        if(mBatchShadowRect!=null) mBatchShadowRect.setLayer(mLayerSet.f+added);
        if(mLongPressGaussianRect!=null){
            if(AppContext.c().f()!=null){
                mLongPressGaussianRect.setLayer(2);
            }else{
                mLongPressGaussianRect.setLayer(mLayerSet.d);
            }
        }
        if(mBatchBackground!=null) mBatchBackground.setLayer(mLayerSet.h+added);
        if (mTitleAreaNode != null) {
            mTitleAreaNode.updateLayer(added);
        }
        if (mLongPressPageShadowRect != null) {
            mLongPressPageShadowRect.setLayer(mLayerSet.e+added);
        }
        if (mCurrentPageNoSpaceRect != null) {
            mCurrentPageNoSpaceRect.getTextView().setLayer(mLayerSet.u+added);
        }
        if (mMultiSelectedPageCanDropCoverRect != null) {
            mMultiSelectedPageCanDropCoverRect.setLayer(mLayerSet.s+added);
        }

        if (mMultiSelectedPageCanNotDropCoverRect != null) {
            mMultiSelectedPageCanNotDropCoverRect.setLayer(mLayerSet.t+added);
        }

        if (mLockPageCoverImage != null) {
            mLockPageCoverImage.setLayer(mLayerSet.r+added);
        }

        if (mEyePageCoverImage != null) {
            mEyePageCoverImage.setLayer(mLayerSet.q+added);
        }

        // Maps page layer status to cell layer status, keeping the offset: 3 to 2, 2 to 1, 1 to 5,
        // 0 to 0; other values leave the cells unchanged.
        if(mLayerStatus == 3){
            ArrayList<Cell> cells = getAllPageCell();
            for(Cell c:cells){
                c.setLayerStatus(2, added);
            }
        }else if(mLayerStatus == 2){
            ArrayList<Cell> cells = getAllPageCell();
            for(Cell c:cells){
                c.setLayerStatus(1, added);
            }
        }else if(mLayerStatus == 1){
            ArrayList<Cell> cells = getAllPageCell();
            for(Cell c:cells){
                c.setLayerStatus(5, added);
            }
        }else if(mLayerStatus == 0){
            ArrayList<Cell> cells = getAllPageCell();
            for(Cell c:cells){
                c.setLayerStatus(0, added);
            }
        }

    }

    public void updateMeshWhenPageIndexChange(){

    }

    public void showOrHideGaussianBatchBackground(boolean show){
    }

    /**
     * Passes the flag to every cell as well as the page itself.
     */
    @Override
    public void setSceneNodeForceRender(boolean isForceRender){
        super.setSceneNodeForceRender(isForceRender);
        ArrayList<Cell> cells = getAllPageCell();
        for(int i=0;i<cells.size();i++){
            cells.get(i).setSceneNodeForceRender(isForceRender);
        }
    }

    public RectNode getLongPressGaussianRect(){
        return mLongPressGaussianRect;
    }
}
