/*
 * Builds and drives the dock strip of a scene-graph launcher: a textured background, a row of app
 * cells, a page-dot view, a setting button, a trash view and three sort buttons, each added as a
 * child of this SceneNode. The constructor loads the dock items from dn.a(-2) and makes their
 * cells, and create() must run afterwards to build the other children and lay the cells out; many
 * methods use mBackgroundNode, mSettingView, mTrashView or sortButtons and depend on that order.
 * Most position methods share one width rule: four cells take three quarters of b_2.L, and n other
 * cells take b_2.L/(n+1)*n, anchored to the left or right edge by b_2.ar or by which end cell is
 * pressed. Touches are split between the setting button, the listeners set in the constructor, and
 * a horizontal-fling detector that switches page mode or slides the dock. A theme change builds
 * three temporary DockView copies on rotated nodes, animates them, and removeChangeThemeNode later
 * swaps the textures and tears the copies down.
 */
package com.mitara.launcher;

import android.graphics.Paint;
import android.view.MotionEvent;

import aurelienribon.tweenengine.Timeline;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.data.d_2;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.b.g;
import com.mitara.smengine.c.h;
import com.mitara.smengine.e.a;
import com.mitara.smengine.j;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DockView extends SceneNode {

    static final dm log = dm.a(DockView.class);

    /**
     * Raw list of the Cell objects on the dock. List order is insertion order, while each cell's
     * getCellIndex() holds its slot, so the two orders can differ after cells move.
     */
    ArrayList mDockCells = new ArrayList();

    RectNode mBackgroundNode;

    DotView mDotView;

    private boolean mHasDoneSliding;
    private float mStartX;
    private float mStartY;

    RectNode mBackGaussianNode;

    /**
     * Temporary copies used only during the theme-change animation: index 0 is built before b_2.aN
     * is replaced, 1 and 2 after it, and they hang under mRotateParent.
     */
    DockView[] mNodes = new DockView[3];

    /**
     * Root of the rotating theme-change copies; non-null only between
     * getCellChangeThemeAnimation(true, ...) and removeChangeThemeNode.
     */
    private SceneNode mRotateParent;

    private SettingButton mSettingView;

    private TrashView mTrashView;

    public RectNode mApplyColorSortButton;
    public RectNode mApplyInstallTimeSortButton;
    public RectNode mApplyUsageFrequencySortButton;
    /**
     * Filled by createSortApplyButtons in the order usage-frequency, color, install-time; null
     * until create() runs.
     */
    public RectNode[] sortButtons = null;
    public RectNode[] sortBubbles = null;
    /**
     * Collision state kept for the collide listener; -1 in the two index fields below means no
     * previous index.
     */
    private Cell collidedUpCell = null;
    private Cell mSelectedCell;
    /**
     * Reused buffers for updateUV so each draw does not allocate a new position or UV array.
     */
    private g mBackPos = new g();
    private float[] mBackUV = new float[8];
    /**
     * Mesh cache key; it includes the node name, so each DockView copy ("origin", "target",
     * "next") gets its own cached mesh.
     */
    private String mBackMeshName;
    private com.mitara.smengine.bk sortButtonListener = new co(this);

    private int preCollideUpIndex = -1;
    private int preCollideMoveIndex = -1;

    /**
     * Computes only an x offset, with y and z at 0. The button width is divided by the ratio of aC
     * to aB cell widths. Example: b_2.L 1080 and a scaled width of 120 give x = -600 when b_2.ar
     * is RIGHT, otherwise +600.
     */
    public g getSettingButtonHiddenLocation() {
        LayoutProperty prop = b_2.h(b_2.aC);
        LayoutProperty propDock = b_2.h(b_2.aB);
        float scale = prop.cell_width / propDock.cell_width;
        float settingButtonWidth = b_2.h(b_2.aB).setting_button / scale;
        float x = 0.0f;
        if (b_2.ar == d_2.RIGHT) {
            x = -(settingButtonWidth + b_2.L) / 2.0f;
        } else {
            x = (settingButtonWidth + b_2.L) / 2.0f;
        }
        return new g(x, 0, 0);
    }

    public g getSettingButtonShowLocation() {
        return getSettingButtonShowLocation(mDockCells.size());
    }

    /**
     * Derives the left bound from the dock width rule and passes it through a.a with the aB dock
     * height. Example: b_2.L 1080 and 2 apps give width 1080/3*2 = 720, so dockMinX is
     * (1080-720)/2 = 180 for RIGHT, otherwise 720 + 180 = 900. Zero apps leave the width at 0.
     */
    public g getSettingButtonShowLocation(int dockAppCount) {
        int dockshowAppNum = dockAppCount;
        int dockBoundingRectWidth = 0;
        // Four apps are capped at three quarters of b_2.L instead of 1080/5*4; this is integer
        // arithmetic, so 1080/4*3 = 810.
        if (dockshowAppNum == 4) {
            dockBoundingRectWidth = b_2.L / 4 * 3;
        } else if (dockshowAppNum != 0) {
            dockBoundingRectWidth = b_2.L / (dockshowAppNum + 1) * dockshowAppNum;
        }

        int dockMinX = b_2.ar == d_2.RIGHT ? (b_2.L - dockBoundingRectWidth) / 2
                : dockBoundingRectWidth + (b_2.L - dockBoundingRectWidth) / 2;
        int dockMaxX = b_2.L;
        float dockMaxY = b_2.h(b_2.aB).dock_height;
        float dockSettingDisplayY = b_2.h(b_2.aC).dock_height * 0.5f;

        g dockDisplayMin = new g();
        a.a(dockMinX, dockSettingDisplayY, dockMaxX, dockMaxY, dockDisplayMin);
        // The z of the a.a result is dropped and forced to 0.
        return new g(dockDisplayMin.i, dockDisplayMin.j, 0);
    }

    public Cell getSelectedCell() {
        return mSelectedCell;
    }

    public Cell getCollidedUpCell() {
        return collidedUpCell;
    }

    public void setCollidedUpCell(Cell collidedUpCell) {
        this.collidedUpCell = collidedUpCell;
    }

    public int getPreCollideUpIndex() {
        return preCollideUpIndex;
    }

    public void setPreCollideUpIndex(int preCollideUpIndex) {
        this.preCollideUpIndex = preCollideUpIndex;
    }

    /**
     * Resets to the -1 sentinel; the log line is written only when dm.b is set.
     */
    public void resetPreCollideUpIndex() {
        if(dm.b){
            log.c("A140", "resetPreCollideUpIndex !@!");
        }
        this.preCollideUpIndex = -1;
    }

    public int getPreCollideMoveIndex() {
        return preCollideMoveIndex;
    }

    public void setPreCollideMoveIndex(int preCollideMoveIndex) {
        this.preCollideMoveIndex = preCollideMoveIndex;
    }

    public void resetPreCollideMoveIndex() {
        this.preCollideMoveIndex = -1;
    }

    public void setSelectedCell(Cell selectedCell) {
        mSelectedCell = selectedCell;
    }

    /**
     * Matches the item's field a against the given id with a linear scan. When no dock cell
     * matches, falls back to the cell held by the trash view, if any, so a cell that is waiting to
     * be uninstalled can still be found.
     */
    public Cell getDockCellById(long index) {
        Cell res = null;

        if (mDockCells.size() > 0) {
            for (int i = 0; i < mDockCells.size(); i++) {
                if (((Cell) mDockCells.get(i)).getItemInfo().a == index) {
                    res = (Cell) mDockCells.get(i);
                    break;
                }
            }
        }
        if (res == null && mTrashView != null && mTrashView.getWaitingUninstallAppInfo() != null) {
            res = mTrashView.getWaitingUninstallAppInfo();
        }

        return res;
    }

    public void enableShowAppName(boolean flag) {
        if (mDockCells != null && mDockCells.size() > 0) {
            for (Cell cell : (ArrayList<Cell>) mDockCells) {
                if (cell != null) {
                    cell.enableShowAppName(flag);
                }
            }
        }
    }

    /**
     * Reassigns cell indexes by ascending x location, so index 0 is the leftmost cell. Locations
     * are used as HashMap keys: when two cells share an x value, only the later one stays in the
     * map, it receives both indexes (the last one wins), and the other cell keeps its old index.
     */
    public void updateDockCellIndex() {
        int size = mDockCells.size();
        if (size == 0) {
            return;
        }
        // With a single cell no sorting is needed; it always takes index 0.
        if (size == 1) {
            Cell first = (Cell) mDockCells.get(0);
            first.setCellIndex(0);
            return;
        }
        HashMap<Float, Cell> map = new HashMap<Float, Cell>();
        float[] locations = new float[size];
        for (int i = 0; i < size; i++) {
            map.put(((Cell) mDockCells.get(i)).getLocation().i, (Cell) mDockCells.get(i));
            locations[i] = ((Cell) mDockCells.get(i)).getLocation().i;
        }
        Arrays.sort(locations);
        for (int i = 0; i < locations.length; i++) {
            map.get(locations[i]).setCellIndex(i);
        }
    }

    /**
     * Returns null for an empty list or an index outside 0..size-1. Otherwise it does a linear
     * search on getCellIndex(), not on list position, and returns null if no cell holds that
     * index.
     */
    public Cell getCellByIndex(int index) {
        Cell result = null;

        if (mDockCells == null || mDockCells.size() == 0) {
            return result;
        }

        if (index >= mDockCells.size() || index < 0) {
            return result;
        }

        for (Cell cell : (ArrayList<Cell>) mDockCells) {
            if (cell != null && cell.getCellIndex() == index) {
                return cell;
            }
        }
        return result;
    }

    /**
     * Adds only when the cell is absent, so duplicates are never stored; the return value is false
     * on both paths.
     */
    public boolean addDockCellToList(Cell cell) {
        if (!mDockCells.contains(cell)) {
            mDockCells.add(cell);
        }
        return false;
    }

    /**
     * Throws for null instead of returning false.
     */
    public boolean isExistOnDock(Cell cell) {
        if (cell == null) {
            throw new NullPointerException("isExistOnDock cell is null");
        }

        return mDockCells.contains(cell);
    }

    /**
     * Cells are created here, before create(), so mDockCells is filled while the background,
     * setting button and trash view do not exist yet. Callers must still call create() before
     * touch or layout methods that use those children.
     */
    public DockView(String name) {
        super(name);

        initAppOnDock(null);

        setLongPressListener(new cs(this));

        setTouchListener(new cu(this));

        setSingleTapListener(new ct(this));

        setCollideListener(new cr(this));

        enableShowAppName(b_2.as);

        animation = new com.mitara.launcher.animations.g(this);

        // Produces a per-instance key such as "dock_origintwo.texture.cell" for the background
        // mesh cache used in updateUV.
        mBackMeshName = "dock_" + name + "two.texture.cell";
    }

    /**
     * Same as the other constructor, except that the Paint is handed on to every Cell built in
     * initAppOnDock; the theme copies use this with TextView.sAppPaintTemp.
     */
    public DockView(String name, Paint paint) {
        super(name);

        initAppOnDock(paint);

        setLongPressListener(new cs(this));

        setTouchListener(new cu(this));

        setSingleTapListener(new ct(this));

        setCollideListener(new cr(this));

        enableShowAppName(b_2.as);

        animation = new com.mitara.launcher.animations.g(this);

        mBackMeshName = "dock_" + name + "two.texture.cell";
    }

    /**
     * Removes only the list entry; the cell node is not detached from this scene node here, and
     * null or absent cells are ignored.
     */
    public void removeDockCell(Cell cell) {
        if (cell == null || !mDockCells.contains(cell)) {
            return;
        }

        mDockCells.remove(cell);
    }

    public SettingButton getSettingButton() {
        return mSettingView;
    }

    /**
     * Build order matters: the background is added first and layered from the current layer
     * status, then the setting button, dot view, trash view and sort buttons, and doDockLayout
     * runs last so cells are placed with everything else present.
     */
    public void create() {

        if (dm.b) {
            log.c("DEBUG", "dockView init !");
        }

        LayoutProperty prop = b_2.h(b_2.aB);

        mBackgroundNode = RectNode.createSimpleTextureRect("dock", b_2.L, prop.dock_height, 0, true);
        com.mitara.smengine.c.f colorMat = h.a("TextureModularColorMaterial");
        // When b_2.ak is set, the background uses a two-texture material with "t_blur_background"
        // in unit 1; otherwise it uses a single modulated-color texture.
        if (b_2.ak) {
            colorMat = h.a("TwoTexDifferentTexcoordMaterial");
        }
        mBackgroundNode.setMaterial(colorMat);
        if (b_2.ak) {
            mBackgroundNode.setTextureName(0, gz.a("dock_back.png", true));
            mBackgroundNode.setTextureName(1, "t_blur_background");
            mBackgroundNode.getRenderState().c(false);
        } else {
            mBackgroundNode.setImageName(gz.a("dock_back.png", true));
        }
        mBackgroundNode.setIsEnableBlend(true);
        mBackgroundNode.getRenderState().h(true);
        mBackgroundNode.getRenderState().a(-1, -2);
        mBackgroundNode.setRenderQueue(1);
        addChild(mBackgroundNode);
        ds info = dq.c().c(getLayStatus());
        mBackgroundNode.setLayer(info.a);

        createSettingButton();

        int screenCount = dv.c().m().getScreenCount();
        // A screen count of 0 is raised to 1 so the dot view is always created with at least one
        // dot.
        if (screenCount == 0) {
            screenCount = 1;
        }

        mDotView = new DotView("DotView", b_2.L, prop.dock_height, prop.dot_width, prop.dot_height);
        mDotView.create(screenCount, 0);
        addChild(mDotView);
        mDotView.updateDotViewLocation();
        updateGeometricState();

        // The dot view is positioned and its geometry updated before it is hidden, so its location
        // is ready when it is shown later.
        mDotView.setVisibility(false);
        createTrashView();
        createSortApplyButtons();
        doDockLayout();
    }

    /**
     * Each button takes a layer one step above the background's info.a, in creation order. All
     * three start at the shared hidden location and invisible, and all share sortButtonListener
     * for clicks.
     */
    private void createSortApplyButtons() {
        // The returned property is not used; only the call is made.
        b_2.h(b_2.aB);
        ds info = dq.c().c(getLayStatus());
        mApplyColorSortButton = generateButton("color_sort", "sort_by_color_icon.png", 288, 288);
        mApplyColorSortButton.setLayer(info.a + 1);
        mApplyColorSortButton.updateGeometricState();

        mApplyInstallTimeSortButton = generateButton("install_time_sort", "sort_by_install_time_icon.png", 288, 288);
        mApplyInstallTimeSortButton.setLayer(info.a + 2);
        mApplyInstallTimeSortButton.updateGeometricState();

        mApplyUsageFrequencySortButton = generateButton("usage_frequency", "sort_by_usage_frequency_icon.png", 288,
                288);
        mApplyUsageFrequencySortButton.setLayer(info.a + 3);
        mApplyUsageFrequencySortButton.updateGeometricState();

        sortButtons = new RectNode[3];
        sortButtons[0] = mApplyUsageFrequencySortButton;
        sortButtons[1] = mApplyColorSortButton;
        sortButtons[2] = mApplyInstallTimeSortButton;

        int len = sortButtons.length;
        g gHidePos = getSortButtonHideLoc();
        for (int i = 0; i < len; i++) {
            RectNode n = sortButtons[i];
            n.setTranslate(gHidePos.i, gHidePos.j, gHidePos.k);
            n.updateGeometricState();
        }
        setSortButtonVisibleStatus(false);
    }

    public void setSortButtonVisibleStatus(boolean flag) {
        if (sortButtons != null) {
            for (RectNode n : sortButtons) {
                if (n != null) {
                    n.setVisibility(flag);
                }
            }
        }
    }

    /**
     * The local bounding volume is set to -1..1 on both axes after the texture and render state
     * are applied, then geometry is updated before the click listener is attached.
     */
    private RectNode generateButton(String name, String image, float width, float height) {
        RectNode n = RectNode.createSimpleTextureRect(name, width, height, 0, true);
        n.setMaterial(h.a("TextureModularColorMaterial"));
        addChild(n);
        n.setRenderQueue(1);
        n.setIsEnableBlend(true);
        n.getRenderState().b(2);
        n.setImageName(gz.a(image));
        n.getRenderState().h(true);
        n.getRenderState().a(-1, -2);
        n.getRenderState().c(true);
        n.setLocalBoundingVolume(-1, -1, 1, 1);
        n.updateGeometricState();
        n.setOnClickListener(sortButtonListener);
        return n;
    }

    /**
     * Any previous button is destroyed first, so calling this again never leaves two setting
     * buttons as children. The new button starts at the hidden location.
     */
    public void createSettingButton() {
        destroySettingButton();

        mSettingView = new SettingButton("settingview");
        mSettingView.create();
        addChild(mSettingView);

        g trashLoc = getSettingButtonHiddenLocation();

        mSettingView.setTranslate(trashLoc.i, trashLoc.j, trashLoc.k);
        mSettingView.updateGeometricState();
    }

    /**
     * Detaches, clears and nulls the button; dispatchTouchEvent dereferences mSettingView, so it
     * must be recreated before more touches arrive.
     */
    public void destroySettingButton() {
        if (mSettingView != null) {
            mSettingView.removeFromParent();
            mSettingView.clear(true);
            mSettingView = null;
        }
    }

    public TrashView getTrashView() {
        return mTrashView;
    }

    /**
     * Returns the live list itself, so callers that change it change the dock's state directly.
     */
    public ArrayList getAllCellsOnDock() {
        return mDockCells;
    }

    /**
     * Uses the same width rule as the setting button for x. The y bound depends on visibility:
     * shown means dock_height - trash_display_height + trash_height/2, hidden means dock_height +
     * trash_height/2 + 40. Example: dock_height 200 and trash_height 100 give 290 when hidden.
     */
    public g getTrashLocationByMode(int mode, boolean visible) {
        if (dm.b) {
            log.c("DEBUG", "getTrashLocationByMode ==> " + b_2.b(mode) + ", visible = " + visible);
        }

        LayoutProperty prop = b_2.h(mode);

        int dockBoundingRectWidth = 0;
        if (mDockCells.size() == 4) {
            dockBoundingRectWidth = b_2.L / 4 * 3;
        } else if (mDockCells.size() == 0) {
            dockBoundingRectWidth = 0;
        } else {
            dockBoundingRectWidth = b_2.L / (mDockCells.size() + 1) * mDockCells.size();
        }
        int dockMinX = b_2.ar == d_2.RIGHT ? (b_2.L - dockBoundingRectWidth) / 2
                : dockBoundingRectWidth + (b_2.L - dockBoundingRectWidth) / 2;
        float dockMaxX = b_2.L;
        float dockMinY;

        float dockMaxY = b_2.h(b_2.aB).dock_height;

        if (visible) {
            dockMinY = prop.dock_height - prop.trash_display_height + prop.trash_height / 2.0f;
        } else {
            dockMinY = prop.dock_height + prop.trash_height / 2.0f + 40.0f;
        }
        g dockDisplayMin = new g();
        a.a(dockMinX, dockMinY, dockMaxX, dockMaxY, dockDisplayMin);

        if (dm.b) {
            log.c("DEBUG", "getTrashLocationByMode trash size w [" + prop.trash_width + "], h [" + prop.trash_height
                    + "] loc ==> " + dockDisplayMin);
        }
        return dockDisplayMin;
    }

    /**
     * Builds the trash only once; it starts at the hidden location for the current b_2.aj mode.
     */
    private void createTrashView() {
        if (mTrashView == null) {
            mTrashView = new TrashView("trash.png_Node");
            mTrashView.trashInit();
            addChild(mTrashView);

            g trashLoc = getTrashLocationByMode(b_2.aj, false);

            mTrashView.setTranslate(trashLoc.i, trashLoc.j, trashLoc.k);

            if (dm.b) {
                log.c("DEBUG", "doDockLayout() trash loc " + trashLoc);
            }
            updateGeometricState();
        }
    }

    public DotView getDotView() {
        return mDotView;
    }

    /**
     * Tracks whether the previous touch event fell inside the setting button, so entering and
     * leaving can be marked on the event.
     */
    private boolean mSettingButtonTouchIn = false;

    /**
     * When the point is inside the setting button, the event goes only to the button and true is
     * returned. The first event inside is marked with b(1), and the mark is reset to 0 after
     * forwarding. When the point leaves, one more event marked b(2) goes to the button, then the
     * event reaches this dock's onTouchEvent and false is returned. mSettingView must not be null.
     */
    @Override
    public boolean dispatchTouchEvent(com.mitara.smengine.cr event) {
        float x = event.c();
        float y = event.d();
        boolean ret = false;
        if (mSettingView.isPointInBoundingVolume(x, y, 0.0f)) {
            ret = true;
            if (!mSettingButtonTouchIn) {
                event.b(1);
                mSettingButtonTouchIn = true;
            }
            mSettingView.onTouchEvent(event);
            event.b(0);
        } else {
            if (mSettingButtonTouchIn) {
                event.b(2);
                mSettingView.onTouchEvent(event);
                event.b(0);
                mSettingButtonTouchIn = false;
            }
            onTouchEvent(event);
            ret = false;
        }
        return ret;
    }

    /**
     * Throws IllegalArgumentException when there are more items than the aB dock_app_count. Null
     * entries are skipped, but the index comes from the list position, so a null in the middle
     * leaves a gap in cell indexes. Every cell gets the same local bounding rectangle for the
     * current mode.
     */
    private void initAppOnDock(Paint paint) {
        ArrayList dockAppOnDock = dn.a(-2);
        LayoutProperty prop = b_2.h(b_2.aj);
        int appNum = dockAppOnDock.size();
        int dockAppCount = b_2.h(b_2.aB).dock_app_count;
        if (appNum > dockAppCount) {
            throw new IllegalArgumentException("dock cell count [" + appNum + "] over dock cell limited [" + dockAppCount
                    + "]");
        }
        for (int i = 0; i < dockAppOnDock.size(); i++) {
            com.mitara.launcher.data.ao item = (com.mitara.launcher.data.ao) dockAppOnDock.get(i);

            if (item != null) {
                Cell cell = new Cell(item.a() + "_fore", item, prop, paint);
                cell.setShowBackground(false);
                addChild(cell);
                cell.setCellIndex(i);
                j cellBound = getDockCellBoundingRect();
                cell.setLocalBoundingVolume(cellBound.b().c, cellBound.b().d, cellBound.a().c, cellBound.a().d);
                mDockCells.add(cell);
            }
        }
        updateGeometricState();
    }

    /**
     * Cells may drop their pressed effect only while dv.c().L() is false.
     */
    final boolean canChangeCellEffect() {
        return !dv.c().L();
    }

    public j getDockCellBoundingRect() {
        return getDockCellBoundingRect(b_2.aj);
    }

    /**
     * Builds a rectangle centered on x with a width of icon_size_with_shadow. It reaches from
     * -dock_height minus one icon size (aB mode) or two icon sizes (other modes) up to
     * dock_height/2. Example: icon 100 and dock 200 give x -50..50, with y -300..100 in aB mode or
     * -400..100 otherwise.
     */
    public j getDockCellBoundingRect(int mode) {
        LayoutProperty prop = b_2.h(mode);
        float iconSize = prop.icon_size_with_shadow;
        float dockHeight = prop.dock_height;
        float left = -iconSize / 2.0f;
        float right = iconSize / 2.0f;
        float bottom = -dockHeight;
        float top = dockHeight / 2.0f;

        if (mode == b_2.aB) {
            return new j(new com.mitara.smengine.b.f(left, bottom - iconSize),
                    new com.mitara.smengine.b.f(right, top));
        } else {
            return new j(new com.mitara.smengine.b.f(left, bottom
                    - 2.0f * iconSize), new com.mitara.smengine.b.f(right, top));
        }
    }

    /**
     * Recomputes the bounding volume for every cell in the current mode; the geometric update is
     * skipped when the dock is empty.
     */
    public void resetDockCellBoundingRect() {
        if (mDockCells.size() > 0) {
            Iterator iterator = mDockCells.iterator();
            while (iterator.hasNext()) {
                Cell next = (Cell) iterator.next();
                j cellBound = getDockCellBoundingRect();
                next.setLocalBoundingVolume(cellBound.b().c, cellBound.b().d, cellBound.a().c, cellBound.a().d);
            }
            updateGeometricState();
        }
    }

    /**
     * Spreads the cells evenly between the page margins in list order, not cell-index order.
     * Example: b_2.L 1080 and margins of 40 on each side with 4 cells give a slot of 250 and
     * centers at 165, 415, 665 and 915 before a.a.
     */
    public void doDockLayout() {
        int itemNum = mDockCells.size();

        if (itemNum == 0) {
            return;
        }

        LayoutProperty prop = b_2.h(b_2.aj);
        LayoutProperty propDock = b_2.h(b_2.aB);
        float lowerItemScreenWidth = (b_2.L - prop.page_view_margin_left - prop.page_view_margin_right)
                / itemNum;
        for (int i = 0; i < itemNum; i++) {
            float cellX = prop.page_view_margin_left + lowerItemScreenWidth / 2.0f + (lowerItemScreenWidth * i);
            float cellY = prop.dock_height / 2.0f;

            g dockDisplayMin = new g();
            a.a(cellX, cellY, b_2.L, propDock.dock_height, dockDisplayMin);
            Cell cell = (Cell) mDockCells.get(i);
            cell.setTranslate(dockDisplayMin.i, dockDisplayMin.j, dockDisplayMin.k);
        }
        updateGeometricState();
    }

    /**
     * Routes event codes to the listeners set in the constructor and returns true only when a
     * listener took the event. Code 6 reaches the single-tap listener only while event.b() is at
     * most b_2.I. Codes 7 to 9 first clear the pressed cell when canChangeCellEffect allows it.
     */
    @Override
    public boolean onTouchEvent(com.mitara.smengine.cr event) {
        int action = event.g();
        switch (action) {
            case 1:
                if (mTouchListener != null) {
                    mTouchListener.c(event);
                    return true;
                }
                break;
            case 2:
                if (mTouchListener != null) {
                    mTouchListener.b(event);
                    return true;
                }
                break;
            case 3:
                if (mTouchListener != null) {
                    mTouchListener.a(event);
                    return true;
                }
                break;
            case 4:
                if (mLongPressListener != null) {
                    mLongPressListener.a(event);
                    return true;
                }
                break;
            case 6:
                if (event.b() <= b_2.I && mSingleTapListener != null) {
                    mSingleTapListener.a(event);
                    return true;
                }
                break;
            case 7:
                if (mCurrentDownCell != null && canChangeCellEffect()) {
                    mCurrentDownCell = null;
                }
                if (mScaleListener != null) {
                    mScaleListener.a(event);
                    return true;
                }
                break;
            case 8:
                if (mCurrentDownCell != null && canChangeCellEffect()) {
                    mCurrentDownCell = null;
                }
                if (mScaleListener != null) {
                    mScaleListener.b(event);
                    return true;
                }
                break;
            case 9:
                if (mCurrentDownCell != null && canChangeCellEffect()) {
                    mCurrentDownCell = null;
                }
                if (mScaleListener != null) {
                    mScaleListener.c(event);
                    return true;
                }
                break;
            case 12:
                if (mTouchListener != null) {
                    mTouchListener.a(event);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Pressed cell tracked by the touch handling; cleared by the scale-gesture codes in
     * onTouchEvent.
     */
    Cell mCurrentDownCell = null;

    /**
     * Returns the first cell in list order whose world bounding volume holds the point at z 0, or
     * null when no cell does.
     */
    public Cell getDockCellByTouchPoint(float x, float y) {
        g worldTouchPoint = new g(x, y, 0.0f);

        for (int i = 0; i < mDockCells.size(); i++) {
            Cell cell = (Cell) mDockCells.get(i);

            if (cell.getWorldBoundingVolume().a(worldTouchPoint)) {
                return cell;
            }
        }
        return null;
    }

    public int getDockCellCount() {
        return mDockCells.size();
    }

    /**
     * Filled by calculateCellsLocation; null after a call with zero cells or a null rect.
     */
    public g[] cellsLoc = null;
    public j dockCellAreaRect = null;

    /**
     * Splits the rect's width evenly into cellCount slots and keeps each slot's center x. The y
     * comes from a.a using half the current mode's dock height, with the aB height as the
     * conversion height when the mode is aC. Example: x from 0 to 900 with 3 cells gives centers
     * 150, 450 and 750.
     */
    public void calculateCellsLocation(int cellCount, j rect) {
        cellsLoc = null;
        if (cellCount == 0) {
            return;
        }
        if (rect == null) {
            return;
        }
        float minX = rect.b().c;
        float maxX = rect.a().c;
        float bottom = 0;

        float cellW = (maxX - minX) / cellCount;
        float height = b_2.h(b_2.aj).dock_height;
        bottom = height / 2;
        float pressedLoc_Y = bottom;
        LayoutProperty propDock = b_2.h(b_2.aB);
        if (b_2.aj == b_2.aC) {
            height = propDock.dock_height;
        }
        g dockDisplayMin = new g();
        a.a(0.0f, pressedLoc_Y, b_2.L, height, dockDisplayMin);
        float cellY = dockDisplayMin.j;
        cellsLoc = new g[cellCount];
        for (int i = 0; i < cellCount; i++) {
            float cellCenterX = minX + cellW * i + cellW / 2;
            cellsLoc[i] = new g(cellCenterX, cellY, 0);
            if (dm.b) {
                log.d("calculate loc [" + i + "], " + cellsLoc[i]);
            }
        }
    }

    /**
     * The width follows the shared rule in reverse or aC mode, and otherwise spans the page
     * margins. In aB mode a pressed first cell anchors the area at the left (startX 0) and a
     * pressed last cell at the right (b_2.L - width). With one cell both checks match, and the
     * later one, LEFT, wins. Without a pressed end cell, b_2.ar decides.
     */
    public j getDockCellArea(int mode, boolean reverse, Cell pressedCell) {
        float startX;
        float width = 0;
        LayoutProperty prop = b_2.h(mode);
        if (reverse || mode == b_2.aC) {
            if (mDockCells.size() == 4) {
                width = b_2.L / 4 * 3;
            } else if (mDockCells.size() == 0) {
                width = 0;
            } else {
                width = b_2.L / (mDockCells.size() + 1) * mDockCells.size();
            }
        } else {
            width = b_2.L - prop.page_view_margin_left - prop.page_view_margin_right;
        }
        if (mode == b_2.aB) {
            d_2 lastDockPos = null;
            if (pressedCell != null) {
                if (dm.b) {
                    log.d("longPressedDockCell is not null");
                }
                int idx = pressedCell.getItemInfo().d;
                if (idx == 0) {
                    lastDockPos = d_2.RIGHT;
                }
                if (idx == mDockCells.size() - 1) {
                    lastDockPos = d_2.LEFT;
                }
            }

            if (lastDockPos != null) {
                if (lastDockPos == d_2.LEFT) {
                    startX = b_2.L - width;
                } else {
                    startX = 0;
                }
            } else {
                startX = b_2.ar == d_2.RIGHT ? b_2.L - width : 0;
            }
        } else {
            if (b_2.ar == d_2.RIGHT) {
                startX = b_2.L - width;
            } else {
                startX = 0;
            }
        }
        float height = prop.dock_height;
        if (mode == b_2.aC) {
            height = b_2.h(b_2.aB).dock_height;
        }
        float endX = startX + width;

        g dockDisplayMin = new g();
        g dockDisplayMax = new g();
        // The min corner is converted at y = height and the max corner at y = 0, so the rect's min
        // and max hold the two opposite vertical edges.
        a.a(startX, height, b_2.L, height, dockDisplayMin);
        a.a(endX, 0, b_2.L, height, dockDisplayMax);

        j rect = new j(new com.mitara.smengine.b.f(dockDisplayMin.i, dockDisplayMin.j),
                new com.mitara.smengine.b.f(dockDisplayMax.i, dockDisplayMax.j));

        if (dm.b) {
            log.c("A140", "getDockCellArea rect min [" + rect.b() + "], max [" + rect.a() + "]");
        }

        return rect;
    }

    /**
     * The trash view must exist: its APPEAR status chooses whether the narrowed trash-open layout
     * is used.
     */
    public g[] getCellLocation(int cellSize) {
        boolean openTrash = getTrashView().getStatus(ik.APPEAR);
        return getCellLocation(openTrash, cellSize);
    }

    public g[] getCellLocation(boolean openTrash, int cellSize) {
        return getCellLocation(openTrash, cellSize, false);
    }

    /**
     * Places the buttons half a cell width outside the left or right edge, depending on b_2.ar, so
     * they slide in from the side the dock is anchored to.
     */
    public g getSortButtonHideLoc() {
        LayoutProperty dockProp = b_2.h(b_2.aB);
        LayoutProperty changeprop = b_2.h(b_2.aC);

        float width = dockProp.cell_width;

        float left = 0;

        if (b_2.ar == d_2.RIGHT) {
            left = b_2.L + width / 2;
        } else {
            left = -width / 2;
        }

        float height = dockProp.dock_height;

        float bottom = changeprop.dock_height / 2.0f;

        g dockDisplayMin = new g();
        a.a(left, bottom, b_2.L, height, dockDisplayMin);

        return dockDisplayMin;
    }

    /**
     * Splits three quarters of b_2.L into one slot per button. This is integer division before the
     * float, so 1080 gives 810, slots of 270 and centers 135, 405 and 675, each moved right by 270
     * when b_2.ar is RIGHT. Requires sortButtons to be built.
     */
    public g[] getSortButtonShowLoc() {
        int size = sortButtons.length;
        LayoutProperty dockProp = b_2.h(b_2.aB);
        LayoutProperty changeprop = b_2.h(b_2.aC);

        float width = b_2.L / 4 * 3;

        float left = 0;
        if (b_2.ar == d_2.RIGHT) {
            left = b_2.L - width;
        }

        float height = dockProp.dock_height;

        float bottom = changeprop.dock_height / 2.0f;

        float unitWidth = width / size;
        g[] novalue = new g[size];
        for (int i = 0; i < size; i++) {
            g dockDisplayMin = new g();
            a.a(left + i * unitWidth + unitWidth / 2, bottom, b_2.L, height, dockDisplayMin);
            novalue[i] = dockDisplayMin;
        }
        return novalue;
    }

    public g[] getCellLocation(boolean openTrash, int cellSize, boolean openFolder) {
        return getCellLocation(mDockCells.size(), openTrash, cellSize, openFolder);
    }

    /**
     * Uses the trash view's current location so the static layout can tell which side the trash is
     * on while a folder is open.
     */
    public g[] getCellLocation(int dockCount, boolean openTrash, int toMode, boolean openFolder) {
        g trashLoc = mTrashView.getLocation();
        return getDockCellLocation(dockCount, openTrash, toMode, openFolder, trashLoc, b_2.ar);
    }

    /**
     * Returns null when dockCount is 0 or less. Modes 2 and 3 count as dot modes using mode 1's
     * dock height, and mode 5 uses mode 4's. Without the trash open and outside a dot mode, cells
     * span the page margins; otherwise they use the shared width rule anchored by the trash or
     * lastDockPos. Example: width 1080 and 3 cells give a width of 810 and slots of 270.
     */
    public static g[] getDockCellLocation(int dockCount, boolean openTrash, int toMode, boolean openFolder, g trashLoc,
                                          d_2 lastDockPos) {
        if (dockCount <= 0) {
            return null;
        }
        LayoutProperty prop = b_2.h(toMode);
        float screenWidth = b_2.L;
        boolean targetDotMode = false;
        int dotTargetMode = -1;
        if (toMode == 2 || toMode == 3) {
            targetDotMode = true;
            dotTargetMode = 1;
        }
        if (toMode == 5) {
            dotTargetMode = 4;
            targetDotMode = true;
        }

        float dockBoundingRectWidth;
        if (!openTrash && !targetDotMode) {
            dockBoundingRectWidth = screenWidth - prop.page_view_margin_left - prop.page_view_margin_right;
        } else if (dockCount == 4) {
            dockBoundingRectWidth = screenWidth / 4.0f * 3.0f;
        } else if (dockCount == 0) {
            dockBoundingRectWidth = 0.0f;
        } else {
            dockBoundingRectWidth = screenWidth / (dockCount + 1) * dockCount;
        }
        float startX = 0;
        float itemScreenWidth = dockBoundingRectWidth / dockCount;

        if (!openTrash && !targetDotMode) {
            startX = startX + prop.page_view_margin_left;
        } else if (openFolder) {
            if (!(trashLoc.i > 0)) {
                startX = screenWidth - dockBoundingRectWidth;
            }
        } else if (lastDockPos == d_2.RIGHT) {
            startX = screenWidth - dockBoundingRectWidth;
        }
        // The item y stays half the target mode's dock height; only the height passed to a.a
        // changes for dot modes.
        float height = prop.dock_height;
        float itemScreenHeight = height / 2.0f;
        if (targetDotMode) {
            height = b_2.h(dotTargetMode).dock_height;
        }

        g[] locationWithContainer = new g[dockCount];

        for (int i = 0; i < dockCount; i++) {
            float newX = itemScreenWidth / 2.0f + startX + (itemScreenWidth * i);
            float newY = itemScreenHeight;
            g dockDisplayMin = new g();
            a.a(newX, newY, screenWidth, height, dockDisplayMin);
            locationWithContainer[i] = dockDisplayMin;
        }
        return locationWithContainer;
    }

    /**
     * Positions each cell by its item info field d, not by list position, so d must lie within
     * 0..count-1. The setting button is then hidden in aB mode and shown in any other mode.
     */
    public void relayoutDockByHandHabitChanged() {
        g[] loc = getCellLocation(false, b_2.aj);
        List<Cell> dockCells = getAllCellsOnDock();
        for (int i = 0; loc != null && i < loc.length; i++) {
            Cell dockCell = dockCells.get(i);
            g p = loc[dockCell.getItemInfo().d];
            dockCell.setTranslate(p.i, p.j, p.k);
        }
        g settingLoc = null;
        if (b_2.aj == b_2.aB) {
            settingLoc = getSettingButtonHiddenLocation();
        } else {
            settingLoc = getSettingButtonShowLocation();
        }
        mSettingView.setTranslate(settingLoc.i, settingLoc.j, settingLoc.k);
        updateGeometricState();
    }

    /**
     * Unlike getDockCellArea, a RIGHT anchor here keeps startX at page_view_margin_left rather
     * than 0, and only LEFT moves the row to b_2.L - width. With one cell, upIndex 0 is also the
     * last index, so LEFT wins.
     */
    public g[] getCellLocationWhenDockCellUp(int upIndex) {
        int dockCount = mDockCells.size();
        if (dockCount == 0) {
            return new g[0];
        }
        d_2 lastDockPos = b_2.ar;
        if (upIndex == 0) {
            lastDockPos = d_2.RIGHT;
        }
        if (upIndex == mDockCells.size() - 1) {
            lastDockPos = d_2.LEFT;
        }
        LayoutProperty prop = b_2.h(b_2.aB);
        int dockBoundingRectWidth = 0;
        if (mDockCells.size() == 4) {
            dockBoundingRectWidth = b_2.L / 4 * 3;
        } else if (mDockCells.size() == 0) {
            dockBoundingRectWidth = 0;
        } else {
            dockBoundingRectWidth = b_2.L / (mDockCells.size() + 1) * mDockCells.size();
        }
        float screenWidth = b_2.L;
        float startX = prop.page_view_margin_left;
        float itemScreenWidth = dockBoundingRectWidth / dockCount;
        startX = lastDockPos == d_2.LEFT ? (screenWidth - dockBoundingRectWidth) : startX;
        float itemScreenHeight = prop.dock_height;
        itemScreenHeight = itemScreenHeight / 2.0f;
        float height = prop.dock_height;

        g[] locationWithContainer = new g[dockCount];

        for (int i = 0; i < dockCount; i++) {
            float newX = startX + itemScreenWidth / 2.0f + (itemScreenWidth * i);
            float newY = itemScreenHeight;
            g dockDisplayMin = new g();
            a.a(newX, newY, screenWidth, height, dockDisplayMin);
            locationWithContainer[i] = dockDisplayMin;
        }
        return locationWithContainer;
    }

    /**
     * Does nothing for an empty dock. Otherwise it hands the animation and a false flag to the
     * animation helper as a two-item argument list under DOCK_CELL_RELAYOUT.
     */
    public void reLayoutCellByMode(com.mitara.smengine.f mAnim, float moveX) {
        int dockCount = mDockCells.size();
        if (dockCount == 0) {
            return;
        }
        List<Object> args = new ArrayList<Object>();
        args.add(mAnim);
        args.add(new Boolean(false));
        handleAnimation(com.mitara.launcher.animations.q.DOCK_CELL_RELAYOUT, moveX, args);
    }

    public void playCellFlagDismissAnimation(Timeline anim) {
        Iterator iterator = mDockCells.iterator();
        while (iterator.hasNext()) {
            Cell next = (Cell) iterator.next();
            if (next != null) {
                next.playCellFlagDismissAnimation(anim);
            }
        }
    }

    public void updateFlagVisibility() {
        Iterator iterator = mDockCells.iterator();
        while (iterator.hasNext()) {
            Cell next = (Cell) iterator.next();
            if (next != null) {
                next.updateFlagVisibility();
            }
        }
    }

    /**
     * Both overloads delegate to the helper created in the constructor; this one passes a null
     * argument list.
     */
    public void handleAnimation(com.mitara.launcher.animations.q type, float moveX) {
        handleAnimation(type, moveX, null);
    }

    public void handleAnimation(com.mitara.launcher.animations.q type, float moveX, List l) {
        animation.a(type, moveX, l);
    }

    private com.mitara.launcher.animations.g animation;

    /**
     * Returns null unless applyGaussian is set. Builds three DockView copies with b_2.ak forced
     * off, so their backgrounds are made without the two-texture material. The copies are "origin"
     * in place, "target" turned -90 degrees about x, and "next" turned -180 degrees. The parent is
     * rotated from 0 to +90 degrees, bringing "target" into view, before cp(this) finishes. b_2.ak
     * and b_2.aN are restored before returning.
     */
    public com.mitara.smengine.f getCellChangeThemeAnimation(boolean applyGaussian, float time) {
        com.mitara.smengine.f mAnim = null;
        if (applyGaussian) {
            mAnim = new com.mitara.smengine.f();
            // cm.a is a global texture-name prefix. It stays empty while "origin" is built,
            // becomes "target/--/" for "target" and "next", and is reset to empty afterwards, so
            // only the last two pick up the prefixed textures.
            com.mitara.smengine.cm.a = "";

            float containerHeight = b_2.h(b_2.aj).dock_height / 2.0f;
            boolean prevUserGaussian = b_2.ak;
            boolean material = mBackgroundNode.getMaterial() instanceof com.mitara.smengine.c.ae;
            float prevThemeValue = b_2.aN;
            if (material) {
                // A background using the ae material is switched back to the plain texture first,
                // so this dock and the origin copy do not depend on the blurred UV channel during
                // the rotation.
                setUseStaticGaussian(false);
            }
            b_2.ak = false;

            mNodes[0] = new DockView("origin");
            mNodes[0].create();
            if (mNodes[0].mTrashView != null) {
                mNodes[0].mTrashView.setVisibility(false);
            }
            if (mNodes[0].mSettingView != null) {
                mNodes[0].mSettingView.setVisibility(false);
            }

            if (material) {
                b_2.ak = false;
            }
            b_2.aN = b_2.a(Launcher.a(), com.mitara.launcher.theme.a.a().l());

            com.mitara.smengine.cm.a = "target/--/";
            mNodes[1] = new DockView("target", TextView.sAppPaintTemp);
            mNodes[1].create();
            mNodes[1].changeLayerForTheme(-45);
            mNodes[1].mBackgroundNode.setImageName("target/--/" + gz.a("dock_back.png", true));
            if (mNodes[1].mTrashView != null) {
                mNodes[1].mTrashView.setVisibility(false);
            }
            if (mNodes[1].mSettingView != null) {
                mNodes[1].mSettingView.setVisibility(false);
            }
            if (mNodes[1].getDockCellCount() > 0) {
                for (int i = 0; i < mNodes[1].getDockCellCount(); ++i) {
                    Cell cellTarget = mNodes[1].getCellByIndex(i);
                    if (cellTarget != null) {
                        // A cell's foreground switches to the prefixed texture only when the
                        // texture store already holds it; otherwise the current image stays.
                        String textureName = "target/--/" + cellTarget.getItemInfo().a + "_fore";
                        if (com.mitara.smengine.ct.n().a().a(textureName) != null) {
                            cellTarget.getForegroundRect().setImageName(textureName);
                        }
                    }
                }
            }
            SceneNode rotate1 = new SceneNode("rotate90");
            rotate1.addChild(mNodes[1]);
            // 0.017453292 is pi/180, so this turns -90 degrees into radians; the translation then
            // raises and pushes back the node by half the dock height so it forms the next face
            // around the pivot.
            rotate1.setRotation(-90.0f * 0.017453292f, new g(1, 0, 0));
            rotate1.setTranslate(0, containerHeight, -containerHeight);
            mNodes[2] = new DockView("next", TextView.sAppPaintTemp);
            mNodes[2].create();
            if (mNodes[2].getDockCellCount() > 0) {
                for (int i = 0; i < mNodes[2].getDockCellCount(); ++i) {
                    Cell cellNext = mNodes[2].getCellByIndex(i);
                    if (cellNext != null) {
                        cellNext.setVisibility(false);
                    }
                }
            }
            mNodes[2].changeLayerForTheme(-45);
            mNodes[2].mBackgroundNode.setImageName("target/--/" + gz.a("dock_back.png", true));
            if (mNodes[2].mTrashView != null) {
                mNodes[2].mTrashView.setVisibility(false);
            }
            if (mNodes[2].mSettingView != null) {
                mNodes[2].mSettingView.setVisibility(false);
            }

            // For each source cell that is downloading and passes the item checks, the matching
            // cells in the copies, matched by item field k, get PAUSE state. The last copy,
            // "next", gets COMPLETE. Their active icon views are hidden in every copy.
            for (Cell srcCell : (ArrayList<Cell>) mDockCells) {
                if (srcCell != null && srcCell.mItemInfo != null
                        && com.mitara.launcher.data.at.b(srcCell.mItemInfo.k)
                        && !srcCell.mItemInfo.f && da.DOWNLOADING == srcCell.mDowloadState) {
                    int len = mNodes.length;
                    for (int i = 0; i < len; ++i) {
                        DockView node = mNodes[i];
                        da state = da.PAUSE;
                        if (len - 1 == i) {
                            state = da.COMPLETE;
                        }
                        int count = node.getDockCellCount();
                        for (int index = 0; index < count; ++index) {
                            Cell dstCell = node.getCellByIndex(index);
                            if (dstCell != null && dstCell.mItemInfo != null
                                    && srcCell.mItemInfo.k.equals(dstCell.mItemInfo.k)) {
                                dstCell.setDownloadState(state);
                                if (dstCell.mActiveIconView != null) {
                                    dstCell.mActiveIconView.setVisibility(false);
                                }
                            }
                        }
                    }
                }
            }

            // Depth is turned off and post rendering on for all three copies, so they draw over
            // the scene without depth testing during the rotation.
            for (int i = 0; i < mNodes.length; ++i) {
                DockView node = mNodes[i];
                if (node != null) {
                    node.setEnableDepth(false);
                    node.setPostRender(true);
                }
            }

            com.mitara.smengine.cm.a = "";

            SceneNode rotate2 = new SceneNode("rotate180");
            rotate2.addChild(mNodes[2]);
            rotate2.setRotation(-180.0f * 0.017453292f, new g(1, 0, 0));
            rotate2.setTranslate(0, 0, -b_2.h(b_2.aj).dock_height);
            mRotateParent = new SceneNode("rotateParent");
            mRotateParent.addChild(rotate1);
            mRotateParent.addChild(rotate2);
            mRotateParent.addChild(mNodes[0]);

            // The pivot sits half a dock height behind the plane, matching the offsets of the two
            // rotated faces so the three nodes turn like a prism.
            mRotateParent.setScaleRotatePivot(0, 0, -containerHeight);
            addChild(mRotateParent);

            updateGeometricState();

            com.mitara.smengine.bu rotateAnimation = new com.mitara.smengine.bu(mRotateParent);
            rotateAnimation.b(time);
            rotateAnimation.a(new g(1, 0, 0));
            // Property 2 is rotation, and it runs from 0 to +90 degrees in radians; the two copies
            // that turn are hidden right after, so only "origin" is visible when the rotation
            // starts.
            rotateAnimation.a(30);
            // property 2: rotation
            rotateAnimation.a(2, new Float(0).floatValue(), new Float(-(-90.0f * 0.017453292f))
                    .floatValue());
            mAnim.a(0.0f, rotateAnimation);
            mNodes[1].setVisibility(false);
            mNodes[2].setVisibility(false);
            // b_2.ak is restored only if it was set before; it was already forced off, so a false
            // value stays false.
            if (prevUserGaussian) {
                b_2.ak = true;
            }

            if (b_2.ak) {
                mNodes[1].mBackgroundNode.getRenderState().j(true);
                mNodes[1].mBackgroundNode.getRenderState().b(2);
            }

            if (material) {
                mNodes[0].mBackgroundNode.setIsEnableDepthTest(true);
                mNodes[0].mBackgroundNode.setLayer(2);
                mNodes[0].mBackgroundNode.getRenderState().j(true);
                mNodes[0].mBackgroundNode.getRenderState().b(2);
            }
            b_2.aN = prevThemeValue;

            mAnim.a(new cp(this));
        }
        return mAnim;
    }

    /**
     * When fade is false, a blurred background node is created one layer below the dock background
     * and faded from 1 to 0. When fade is true, no node is created and the existing one fades from
     * 0 to 1, so a call with false must come first. The local mBackMeshName and mBackUV shadow the
     * fields of the same name.
     */
    public com.mitara.smengine.bu getGaussianBackAnimForIconSort(boolean fade, float time) {
        if (!fade) {
            LayoutProperty prop = b_2.h(b_2.aB);
            mBackGaussianNode = RectNode.createSimpleTextureRect("dockgaussian", b_2.L, prop.dock_height, 0, true);
            com.mitara.smengine.c.f colorMaterial = h.a("TextureModularColorMaterial");
            mBackGaussianNode.setMaterial(colorMaterial);
            mBackGaussianNode.setImageName("t_blur_background");
            mBackGaussianNode.setIsEnableBlend(true);
            mBackGaussianNode.getRenderState().h(true);
            mBackGaussianNode.getRenderState().a(-1, -2);
            mBackGaussianNode.setRenderQueue(1);
            addChild(mBackGaussianNode);
            updateGeometricState();
            ds info = dq.c().c(getLayStatus());
            mBackGaussianNode.setLayer(info.a - 1);

            String mBackMeshName = "dockgaussian" + "_two.texture.cell";

            g gaussianBackPos = new g();
            getWorldTranslate(gaussianBackPos);

            float[] mBackUV = new float[8];
            com.mitara.launcher.data.bg.a(gaussianBackPos.i, gaussianBackPos.j, gaussianBackPos.k, false,
                    b_2.L, prop.dock_height, mBackUV);
            // The UV mesh is shared by name through the engine's mesh store. The first call copies
            // the node's mesh and registers it, and later calls reuse it, writing channel 0 with
            // a.a or updating it with b.
            com.mitara.smengine.ad mesh = com.mitara.smengine.ct.n().d().b(mBackMeshName);

            if (mesh == null) {
                mesh = mBackGaussianNode.getMesh().a();
                mBackGaussianNode.setMesh(mesh);
                com.mitara.smengine.ct.n().d().a(mBackMeshName, mesh);
            }

            if (mesh.a(0) == null) {
                mesh.a(0, mBackUV);
            } else {
                mesh.b(0, mBackUV);
            }
        }
        com.mitara.smengine.bu alphaAnim = new com.mitara.smengine.bu(mBackGaussianNode);
        float startAlpha = 1.0f;
        float endAlpha = 0.0f;
        if (fade) {
            startAlpha = 0.0f;
            endAlpha = 1.0f;
        }
        // property 3: full color
        alphaAnim.a(3, startAlpha, startAlpha, startAlpha, startAlpha, endAlpha,
                endAlpha, endAlpha, endAlpha);
        alphaAnim.b(time);
        // cq receives the fade flag, so the completion handler can tell which direction just
        // finished.
        alphaAnim.a(new cq(this, fade));
        return alphaAnim;
    }

    /**
     * Applies depth testing to every cell's display rects and to the background's render state;
     * used on the theme copies.
     */
    private void setEnableDepth(boolean enable) {
        if (mDockCells != null) {
            for (int i = 0; i < mDockCells.size(); ++i) {
                Cell cell = (Cell) mDockCells.get(i);
                cell.setAllDisplayRectEnableDepthTest(enable);
            }
        }
        if (mBackgroundNode != null) {
            mBackgroundNode.getRenderState().k(enable);
        }
    }

    private void setPostRender(boolean post) {
        if (mDockCells != null) {
            for (int i = 0; i < mDockCells.size(); ++i) {
                Cell cell = (Cell) mDockCells.get(i);
                cell.setAllDisplayRectPost(post);
            }
        }
        if (mBackgroundNode != null) {
            mBackgroundNode.getRenderState().b(post);
        }
    }

    /**
     * Restores the background material from b_2.ak, removes the rotating copies, then renames
     * textures. The "target/--/" unit is fetched first, the plain name is removed, the fetched
     * unit is registered under the plain name, and the prefixed name is removed. Reversing this
     * order would drop the unit before it is moved.
     */
    public void removeChangeThemeNode() {
        if (mBackgroundNode != null) {
            if (b_2.ak) {
                com.mitara.smengine.c.f colorMat = h.a("TwoTexDifferentTexcoordMaterial");
                mBackgroundNode.setMaterial(colorMat);
                mBackgroundNode.setTextureName(0, gz.a("dock_back.png", true));
                mBackgroundNode.setTextureName(1, "t_blur_background");
                mBackgroundNode.getRenderState().c(false);
                updateUV();
            } else {
                if (mBackgroundNode.getMaterial() instanceof com.mitara.smengine.c.ae) {
                    // Clears UV channel 3 before leaving the ae material so a stale blurred
                    // mapping is not kept on the mesh.
                    mBackgroundNode.getMesh().a(3, null);
                    com.mitara.smengine.c.f colorMat = h.a("TextureModularColorMaterial");
                    mBackgroundNode.setMaterial(colorMat);
                    mBackgroundNode.setColor(1, 1, 1, 1);
                    mBackgroundNode.setTextureName(1, null);
                    mBackgroundNode.getRenderState().c(true);
                }
            }
        }
        if (mRotateParent != null) {
            mRotateParent.removeFromParent();
            mRotateParent.clear(true);
            mRotateParent = null;
        }

        com.mitara.smengine.cp ts = com.mitara.smengine.ct.n().a();
        com.mitara.smengine.cm textureUnit = ts.a("target/--/" + gz.a("dock_back.png", true));
        ts.b(gz.a("dock_back.png", true));
        ts.a(gz.a("dock_back.png", true), textureUnit);
        ts.c("target/--/" + gz.a("dock_back.png", true));
        mBackgroundNode.setImageName(gz.a("dock_back.png", true));
        com.mitara.smengine.ct.n().p();
    }

    /**
     * Makes the background and cells visible again and applies the theme to each child, then calls
     * removeChangeThemeNode last so the textures are swapped once every child has the new theme.
     */
    public void applyTheme() {
        if (mBackgroundNode != null) {
            mBackgroundNode.setVisibility(true);
        }
        for (Cell cell : (ArrayList<Cell>) mDockCells) {
            if (cell != null) {
                cell.applyTheme();
                cell.setVisibility(true);
            }
        }
        if (mDotView != null) {
            mDotView.applyTheme();
        }
        if (mSettingView != null) {
            mSettingView.applyTheme();
        }
        removeChangeThemeNode();
    }

    public void applyGaussianDarkLight() {
        for (Cell cell : (ArrayList<Cell>) mDockCells) {
            if (cell != null) {
                cell.applyGaussianDarkLight();
            }
        }
    }

    /**
     * Reapplies the theme to cells only, without touching the background, dot view, setting button
     * or theme nodes.
     */
    public void refreshAppName() {
        for (Cell cell : (ArrayList<Cell>) mDockCells) {
            if (cell != null) {
                cell.applyTheme();
            }
        }
    }

    /**
     * Colors the background, each cell and each cell's foreground rect; mBackgroundNode must
     * already be built by create().
     */
    @Override
    public void setColor(float r, float g, float b, float a) {
        mBackgroundNode.setColor(r, g, b, a);
        for (int i = 0; i < mDockCells.size(); ++i) {
            Cell cell = (Cell) mDockCells.get(i);
            cell.setColor(r, g, b, a);
            cell.getForegroundRect().setColor(r, g, b, a);
        }
    }

    /**
     * Adds an offset to the background layer and to every cell's content layer; the theme copies
     * pass -45 so they sort behind the live dock.
     */
    public void changeLayerForTheme(int more) {
        mBackgroundNode.setLayer(mBackgroundNode.getLayer() + more);
        for (int i = 0; i < mDockCells.size(); ++i) {
            Cell cell = (Cell) mDockCells.get(i);
            if (cell != null) {
                cell.increaseCellContentLayer(more);
            }
        }
    }

    public void adjustIconForMode(int mode) {
        for (int i = 0; i < mDockCells.size(); ++i) {
            Cell cell = (Cell) mDockCells.get(i);
            if (cell != null) {
                cell.adjustIconForMode(mode);
            }
        }
    }

    private int mLayerStatus = 0;

    public int getLayStatus() {
        return mLayerStatus;
    }

    /**
     * Calls updateLayer only when the status actually changes.
     */
    public void setLayerStatus(int layer) {
        if (mLayerStatus != layer) {
            mLayerStatus = layer;
            updateLayer();
        }
    }

    /**
     * Layers the background from the dq entry for the current status. Status 1 puts every cell
     * into layer status 4, and any other value puts them into 0; the setting button and dot view
     * then relayer themselves.
     */
    @Override
    public void updateLayer() {
        super.updateLayer();
        ds info = dq.c().c(getLayStatus());
        if (mBackgroundNode != null) {
            mBackgroundNode.setLayer(info.a);
        }
        if (mLayerStatus == 1) {
            for (int i = 0; i < mDockCells.size(); ++i) {
                Cell cell = (Cell) mDockCells.get(i);
                if (cell != null) {
                    cell.setLayerStatus(4);
                }
            }
        } else {
            for (int i = 0; i < mDockCells.size(); ++i) {
                Cell cell = (Cell) mDockCells.get(i);
                if (cell != null) {
                    cell.setLayerStatus(0);
                }
            }
        }

        if (mSettingView != null) {
            mSettingView.updateLayer();
        }
        if (mDotView != null) {
            mDotView.updateLayer();
        }
    }

    /**
     * Only runs for the ae material. The UV position comes from the nearest DockView ancestor: for
     * the theme copies under mRotateParent, that is the live dock two or three levels up, so the
     * copies sample the blur at the live dock's position. Otherwise it uses this node. getParent()
     * must not be null here.
     */
    public void updateUV() {
        com.mitara.smengine.ct.n().p();
        // update uv
        if (mBackgroundNode.getMaterial() instanceof com.mitara.smengine.c.ae) {
            SceneNode backgroupNode = getParent().getParent();
            if (backgroupNode instanceof DockView) {
                backgroupNode.getWorldTranslate(mBackPos);
            } else {
                if (backgroupNode != null && backgroupNode.getParent() instanceof DockView) {
                    backgroupNode.getParent().getWorldTranslate(mBackPos);
                } else {
                    getWorldTranslate(mBackPos);
                }
            }

            // The mesh is cached per mBackMeshName and UVs go in channel 3: a.a when the channel
            // is empty, b to update it.
            com.mitara.smengine.ad mesh = com.mitara.smengine.ct.n().d().b(mBackMeshName);
            if (mesh == null) {
                mesh = mBackgroundNode.getMesh().a();
                com.mitara.smengine.ct.n().d().a(mBackMeshName, mesh);
                mBackgroundNode.setMesh(mesh);
            }

            com.mitara.launcher.data.bg.a(mBackPos.i, mBackPos.j, mBackPos.k, false,
                    mBackgroundNode.getWidth(), mBackgroundNode.getHeight(), mBackUV);

            if (mesh.a(3) == null) {
                mesh.a(3, mBackUV);
            } else {
                mesh.b(3, mBackUV);
            }
        }
    }

    /**
     * True selects the two-texture blurred material with blending off and refreshes the UVs. False
     * goes back to the single texture, clears texture unit 1 and UV channel 3, and turns blending
     * on.
     */
    public void setUseStaticGaussian(boolean useStatic) {
        if (useStatic) {
            com.mitara.smengine.c.f colorMat = h.a("TwoTexDifferentTexcoordMaterial");
            mBackgroundNode.setMaterial(colorMat);
            mBackgroundNode.setTextureName(0, gz.a("dock_back.png", true));
            mBackgroundNode.setTextureName(1, "t_blur_background");
            mBackgroundNode.getRenderState().c(false);
            mBackgroundNode.setIsEnableBlend(false);
            updateUV();
        } else {
            com.mitara.smengine.c.f colorMat = h.a("TextureModularColorMaterial");
            mBackgroundNode.setMaterial(colorMat);
            mBackgroundNode.setImageName(gz.a("dock_back.png", true));
            mBackgroundNode.setTextureName(1, null);
            mBackgroundNode.getMesh().a(3, null);
            mBackgroundNode.getRenderState().c(true);
            mBackgroundNode.setIsEnableBlend(true);
            mBackgroundNode.getRenderState().b(2);
        }
    }

    /**
     * Computes the blur UVs lazily on the first draw where b_2.ak is set and the mesh returns no
     * data from f(), since the world position may not be known when create() runs.
     */
    @Override
    public void draw(Camera camera) {
        super.draw(camera);
        if (b_2.ak && mBackgroundNode.getMesh().f() == null) {
            updateUV();
        }
    }

    /**
     * On ACTION_DOWN, records the start point and resets the slide flag for the new gesture.
     * Touches closer to b_2.K than dock_ignore_touch_height are intercepted and ignored. A move is
     * intercepted once dx exceeds five touch slops and 0.8 of dy. Example: a slop of 8 needs dx
     * over 40, and dx 50 with dy 60 qualifies since 50 > 48.
     */
    @Override
    public boolean onInterceptTouchEvent(com.mitara.smengine.cf ev) {
        final int action = ev.c();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mHasDoneSliding = false;
                mStartX = ev.e();
                mStartY = ev.f();
                if ((b_2.K - ev.f()) < b_2.h(b_2.aB).dock_ignore_touch_height) {
                    // do nothing.
                    if (dm.b) {
                        log.c("A140",
                                "nothing to do, ev.getY() = " + ev.f() + ", dock_ignore_touch_height = "
                                        + b_2.h(b_2.aB).dock_ignore_touch_height);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.e();
                float moveY = ev.f();
                final float moveDx = Math.abs(moveX - mStartX);
                final float moveDy = Math.abs(moveY - mStartY);
                final boolean shouldInterceptTouch = moveDx > mTouchSlop * 5 && moveDx > moveDy * 0.8f;
                if (shouldInterceptTouch) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Acts at most once per gesture and only when horizontal movement is larger than vertical. A
     * velocity of 600 or more in one direction, with that direction flipped by b_2.aE, either
     * switches page mode or plays a slide animation depending on b_2.aj. The two mode checks in
     * each branch are separate ifs, not else-if. It always returns true, so the gesture stays with
     * the dock.
     */
    @Override
    public boolean onTouchEvent(com.mitara.smengine.cf ev) {
        if (!mHasDoneSliding) {
            float moveX = ev.e();
            float moveY = ev.f();

            final float moveDx = Math.abs(moveX - mStartX);
            final float moveDy = Math.abs(moveY - mStartY);

            if (moveDx > moveDy) {
                float xVel = DragLayer.getInstance().getVelocityTracker().b();
                if ((xVel > 600 && b_2.aE == 0)
                        || (xVel < -600 && b_2.aE != 0)) {
                    if (b_2.aj == b_2.aC && !hl.b().a(65536)) {
                        dv.c().m().switchPageMode(null);
                        mHasDoneSliding = true;
                    }
                    if (b_2.aj == b_2.aB) {
                        dv.c().m().slidingDockRightAnimation();
                        mHasDoneSliding = true;
                    }
                } else if ((xVel < -600 && b_2.aE == 0)
                        || (xVel > 600 && b_2.aE != 0)) {
                    if (b_2.aj == b_2.aB) {
                        dv.c().m().switchPageMode(null);
                        mHasDoneSliding = true;
                    }
                    if (b_2.aj == b_2.aC && !hl.b().a(65536)) {
                        dv.c().m().slidingDockLeftAnimation();
                        mHasDoneSliding = true;
                    }
                }
            }
        }
        return true;
    }

    public SceneNode getBackgroundNode() {
        return mBackgroundNode;
    }
}
