/*
 * Drives a dock cell through a drag and drop. A long press lifts the cell, shows the trash and
 * narrows the dock. Each move then either tests the trash or, inside the dock cell area, reorders
 * or exchanges dock cells. Release settles the cell into the dock, back onto its page, into an
 * exchange with a floated-up cell, or into uninstall. onTouchEvent routes to handleLongPress and
 * the two inner listeners, and startDragIcon, updateDragIcon and endDragIcon drive the same path
 * for external drags. Shared state is Cell.cellLongPressAnimationTimeLine, the DockView's selected
 * cell, collided-up cell and collision indexes, and this object's timelines; handleLongPress must
 * run first because it saves the cell location and dock cell area that later steps read.
 */
package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.StartActivity;
import com.mitara.launcher.actions.UninstallApp;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.animations.TrashAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.CollisionData;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the per-cell drag state for one cell in the dock; the two listener fields reach back into
 * it through the enclosing instance, so they always act on the current mCell.
 */
public class CellStatusForDock {

    private static final LOG log = LOG.getInstance(CellStatusForDock.class);
    /**
     * The dragged cell; startDragIcon can rebind it, after which all listeners and animations act
     * on the new cell.
     */
    private Cell mCell;
    private Vector3f mIconBeginPosition;

    /**
     * Both listeners are created eagerly and never replaced in the shown code, so the null checks
     * in onTouchEvent and endDragIcon pass.
     */
    private TouchListenerForDockCell touchListener = new TouchListenerForDockCell();
    private SingleTapListenerForDockCell singleTapListener = new SingleTapListenerForDockCell();

    // about collision check
    private boolean isCollidedUp = false;
    /**
     * True from the start of handleOnUp until the up timeline completes (or the embedded-uninstall
     * early return); forceInvokeUp reads it to avoid starting a second release.
     */
    private boolean onUpRunning = false;
    /**
     * Set on a cell whose dock icon was shrunk; handleOnUp reads it on the collided-up cell to
     * restore scale 1 before that cell returns to a page in single page mode.
     */
    private boolean narrowed = false;
    /**
     * Non-null only while a release animation built by handleOnUp is pending; onUp refuses to
     * start another release while it is set, and the completion listener clears it.
     */
    private AnimationTimeLine dockCellUpAnimation = null;
    private float mNeedMoveX = 0;
    private float mNeedMoveY = 0;

    public boolean getNarrowed() {
        return narrowed;
    }

    public void setNarrowed(boolean narrowed) {
        this.narrowed = narrowed;
    }

    public void setCollidedUpStatus(boolean up) {
        this.isCollidedUp = up;
    }

    public CellStatusForDock(Cell mCell) {
        this.mCell = mCell;
    }

    public TouchListenerForDockCell getTouchListener() {
        return touchListener;
    }

    public SingleTapListenerForDockCell getSingleTapListener() {
        return singleTapListener;
    }

    /**
     * Returns true only for the move and up types when a touch listener exists, so the long press
     * and tap cases report the event as not consumed.
     */
    public boolean onTouchEvent(TouchEvent e) {
        switch (e.getType()) {
            // The debug log names this type a long press; flag 2 is raised before handleLongPress,
            // which lowers it again on every path that rejects the press.
            case 4:
            {
                if (LOG.ENABLE_DEBUG) {
                    log.info("CellStatusForDock TouchEvent.GESTURE_LONG_PRESSED mSomethingIsFloat set true");
                }
                StatusManager.getInstance().setLauncherStatus(2, true);
                handleLongPress();
                break;
            }
            // A tap launches the app through the single tap listener.
            case 6:
            {
                if (singleTapListener != null) {
                    singleTapListener.onClick(e);
                }
                break;
            }
            // Both this type and type 13 are treated as moves and feed the same onMove handler.
            case 2:
            {
                if (touchListener != null) {
                    touchListener.onMove(e);
                    return true;
                }
                break;
            }
            // Release is routed to onUp, which only proceeds when the dock has a selected cell;
            // translateCellToDock relies on this route by sending a synthetic event of this type.
            case 12:
            {
                if (touchListener != null) {
                    touchListener.onUp(e);
                    return true;
                }
                break;
            }
            case 13:
            {
                if (touchListener != null) {
                    touchListener.onMove(e);
                    return true;
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Lifts the cell off the dock. Returns false without changing the scene in edit mode or while
     * a previous long press timeline still exists; otherwise it builds
     * Cell.cellLongPressAnimationTimeLine, places and shows the trash, relayouts and narrows the
     * dock, and computes the dock cell area that moveOnDock and cellCollideMoveLogic need later.
     */
    private boolean handleLongPress() {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "DockCell handleLongPress begin !!!");
        }
        MainView mainView = MainView.getInstance();
        PageView pageView = mainView.getPageView();
        // Edit mode rejects the drag and undoes the status flag that onTouchEvent set just before
        // calling here.
        if (mainView.isEditMode()) {
            pageView.setSelectedCell(null);
            StatusManager.getInstance().setLauncherStatus(2, false);
            return false;
        } else {
            DockView dockView = mainView.getDockView();
            mainView.lockHardKey();

            // The static long press timeline doubles as a guard: a second long press is rejected
            // until handleOnUp clears it, and input batch mode is turned on only here and off
            // again in handleOnUp.
            if (Cell.cellLongPressAnimationTimeLine == null) {
                Cell.cellLongPressAnimationTimeLine = new AnimationTimeLine();
                World.getInstance().getInputManager().setBatchMode(true);
            } else {
                pageView.setSelectedCell(null);
                StatusManager.getInstance().setLauncherStatus(2, false);
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "handleLongPress() return by cellLongPressAnimationTimeLine is not null !");
                }
                return false;
            }
            // Any cell left floated up from an earlier drag is forgotten so the new drag starts
            // with no exchange target.
            dockView.setCollidedUpCell(null);
            if (!pageView.doNotCreateEmptyPage()) {
                pageView.createEmptyScreen();
            }
            // FLOAT_STATUS stays true until handleOnUp clears it.
            mCell.FLOAT_STATUS = true;

            mCell.setInteractionState(1);
            pageView.setSelectedCell(null);

            dockView.setSelectedCell(mCell);

            Vector3f v = mCell.getLocation();
            // A copy of the starting location is saved because the collision animations move cells
            // back to oldLocation; storing the live vector could let it change as the cell moves.
            mCell.getSaveData().oldLocation = new Vector3f(v);

            // The trash position depends on the mode and dock size; needReSetTrash falls back to
            // the DockView default position when neither special case below applies.
            int cellCount = dockView.getDockCellCount();
            boolean needReSetTrash = true;
            int index = mCell.getCellIndex();

            // in single page mode, dragging the first or last dock cell places the trash beside the remaining cells
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE && index != -1 && cellCount >= 2
                    && (index == 0 || index == (cellCount - 1))) {
                // Dragging the last cell sets right, which puts the trash's left-top x at the dock
                // area's left edge; dragging the first cell puts it at the right edge.
                boolean right = false;
                if (index == (cellCount - 1)) {
                    right = true;
                }
                LayoutProperty prop = Constants.mode(Constants.sPageMode);
                int dockAreaWidth = 0;
                if (cellCount == 4) {
                    // Integer division; with window_width 1080 and four cells the area is 1080 / 4
                    // * 3 = 810, while other counts use window_width / (n + 1) * n, e.g. 1080 / 3
                    // * 2 = 720 for two cells.
                    dockAreaWidth = Constants.window_width / 4 * 3;
                } else if (cellCount == 0) {
                    dockAreaWidth = 0;
                } else {
                    dockAreaWidth = Constants.window_width / (cellCount + 1) * cellCount;
                }
                int leftTopPointX = 0;
                if (right) {
                    // With 1080 and 720 the left edge is (1080 - 720) / 2 = 180 and the right edge
                    // is 180 + 720 = 900.
                    leftTopPointX = (Constants.window_width - dockAreaWidth) / 2;
                } else {
                    leftTopPointX = (Constants.window_width - dockAreaWidth) / 2 + dockAreaWidth;
                }
                // The trash's left-top y sits half a trash height plus one unit below the top of
                // the dock height.
                float leftTopPointY = prop.dock_height + prop.trash_height / 2.0f + 1.0f;
                Vector3f trashLoc = new Vector3f();
                // The left-top point is turned into the centered coordinate system the scene nodes
                // use, measured against the single page dock height.
                GeomUtil.convertLeftTopPointToMidPointCoordinate(leftTopPointX, leftTopPointY, Constants.window_width,
                        Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height, trashLoc);
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "handleLongPress() trash translate to ==> " + trashLoc);
                }
                dockView.getTrashView().setTranslate(trashLoc.x, trashLoc.y, trashLoc.z);
                dockView.updateGeometricState();
                needReSetTrash = false;
            }

            ArrayList<Cell> list = dockView.getAllCellsOnDock();
            // In multi page mode with an empty or one-cell dock the trash keeps its y and z but is
            // centered horizontally at x = 0.
            if ((list.size() == 0 || list.size() == 1) && (Constants.sPageMode == Constants.MULTI_PAGE_MODE)) {
                TrashView tv = dockView.getTrashView();
                Vector3f loc = tv.getLocation();
                tv.setTranslate(0, loc.y, loc.z);
                dockView.updateGeometricState();
                needReSetTrash = false;
            }
            if (needReSetTrash) {
                Vector3f trashLoc = dockView.getTrashLocationByMode(Constants.sPageMode, false);
                dockView.getTrashView().setTranslate(trashLoc.x, trashLoc.y, trashLoc.z);
                dockView.updateGeometricState();
            }

            TrashView trashView = dockView.getTrashView();
            // The trash appear animation receives only the shared timeline; the dragged cell is
            // appended afterwards so the dock relayout and narrow animations receive both the
            // timeline and the cell.
            ArrayList<Object> args = new ArrayList<Object>();
            args.add(Cell.cellLongPressAnimationTimeLine);
            trashView.handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_APPEAR,
                    0.2f, args);
            args.add(mCell);

            dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_LONG_PRESSED,
                    0.2f, args);

            dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.CELL_NARROWED,
                    0.2f, args);
            if (Constants.SHOW_APP_NAME && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                mCell.enableShowAppName(false);
            }
            // All animations above are added to the shared timeline before it starts, so they play
            // together.
            mCell.longPressCommonInvoke();
            Cell.cellLongPressAnimationTimeLine.start();

            // A new drag starts with no cell pending uninstall.
            dockView.getTrashView().setWaitingUninstallCell(null);
            // The dock cell area computed here must be non-null before moveOnDock runs, and
            // calculateCellsLocation refreshes cellsLoc so its length matches the dock count
            // checked in cellCollideMoveLogic.
            dockView.dockCellAreaRect = dockView.getDockCellArea(Constants.sPageMode, true, mCell);
            dockView.calculateCellsLocation(dockView.getDockCellCount(), dockView.dockCellAreaRect);
        }
        return true;
    }

    /**
     * Drops the cell into place without a real touch by feeding a synthetic release through
     * onTouchEvent; nothing happens unless the dock has a selected cell.
     */
    public void translateCellToDock() {
        if (LOG.ENABLE_DEBUG) {
            log.info("translateCellToDock begin !");
        }
        ItemInfo info = mCell.getItemInfo();
        if (LOG.ENABLE_DEBUG) {
            log.info("pid [" + info.pageIndex + "], cid [" + info.cellIndex + "]");
        }
        TouchEvent event = new TouchEvent();
        event.set(12);
        onTouchEvent(event);
        if (LOG.ENABLE_DEBUG) {
            log.info("translateCellToDock done !");
        }
    }

    /**
     * Jumps the release animation to its end, which also runs its completion listener work if the
     * timeline invokes it on force finish.
     */
    public void forceFinishCellUpAnim() {
        if (dockCellUpAnimation != null) {
            dockCellUpAnimation.forceFinish();
        }
    }

    /**
     * Performs a release now and finishes it at once, unless a release is already running.
     */
    public void forceInvokeUp() {
        if (onUpRunning) {
            if (LOG.ENABLE_DEBUG) {
                log.info("### up first.");
            }
        } else {
            handleOnUp();
            forceFinishCellUpAnim();
        }
    }

    /**
     * Settles the dragged cell after release. It first stops every running drag animation and
     * resets collision indexes, then resolves the trash (uninstall or bounce back), then picks one
     * of three outcomes: exchange with the floated-up cell, go to the dock, or return to the page
     * it came from. All outcome animations go into dockCellUpAnimation, whose completion listener
     * restores status and input; a cell marked for uninstall has the timeline finished at once and
     * the system uninstall posted to the UI thread.
     */
    private void handleOnUp() {
        MainView mainView = MainView.getInstance();
        DockView dockView = mainView.getDockView();
        PageView pageView = mainView.getPageView();

        pageView.forceUpdateGeometricState();

        // Input stays locked for the whole release; the completion listener unlocks both hard keys
        // and touch.
        mainView.lockHardKey();
        mainView.lockTouchEvent();
        pageView.disableAllPageForceRender();
        // Clearing both collision indexes makes the next drag treat its first collision as a
        // change.
        dockView.resetPreCollideUpIndex();
        dockView.resetPreCollideMoveIndex();
        if (mCell.getCellBackgroundAnimation() != null) {
            mCell.getCellBackgroundAnimation().forceFinish();
        }
        mCell.setLayerStatus(0);
        onUpRunning = true;
        // Ends the long press sequence and clears the static guard so a later long press is
        // accepted.
        if (Cell.cellLongPressAnimationTimeLine != null) {
            Cell.cellLongPressAnimationTimeLine.forceFinish();
            Cell.cellLongPressAnimationTimeLine = null;
        }

        if (StatusManager.getInstance().getLauncherStatus(32) &&
                StatusManager.getInstance().getLauncherStatus(16)) {
            MainView.getInstance().getFloatPageNode().forceFinishFloatPageAnimation();
        }
        mainView.getPageView().getAnimationController().clearAllAnimationEventInQueue();
        // Turns off the batch mode that handleLongPress turned on.
        World.getInstance().getInputManager().setBatchMode(false);
        mCell.setShowLongPressAppName(false);

        if (!StatusManager.getInstance().getLauncherStatus(32)) {
            mainView.showStatusBar();
        }

        mCell.updateGeometricState();
        mCell.FLOAT_STATUS = false;

        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "CellStatusForDock, onUp, name ==> " + mCell.getName());
        }

        // Any reorder animation from cellCollideMoveLogic is finished so cells reach their target
        // slots before the release layout is computed.
        if (cellMoveTimeLine != null) {
            cellMoveTimeLine.forceFinish();
        }

        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "mCell.getName() ===> " + mCell.getName());
        }
        boolean needBackToParentView = false;
        boolean cellWillBeUninstall = false;
        // When the trash holds a pending cell it must be this cell; a mismatch throws.
        if (dockView.getTrashView().isAnyCellInTrashArea()) {
            Cell trashConfirmCell = dockView.getTrashView().getWaitingUninstallAppInfo();
            if (mCell.getItemInfo().id == trashConfirmCell.getItemInfo().id) {
                UninstallApp uninstall = new UninstallApp();
                // Removable items either defer to pending package tasks (the cell goes back to its
                // page) or are uninstalled; non-removable items show a toast and go back.
                if (Utils.isRemovable(trashConfirmCell.getItemInfo())) {
                    // has unfinished task, let call uninstall later
                    if (DatabaseHandler.PackageTask.taskCount() > 0) {
                        needBackToParentView = true;
                        if (LOG.ENABLE_DEBUG) {
                            log.info("handle unfinished task first");
                        }
                    } else {
                        // The float status flag is cleared before the uninstall decision because
                        // the embedded branch returns without reaching the completion listener
                        // that would clear it.
                        StatusManager.getInstance().setLauncherStatus(2, false);
                        ItemInfo info = trashConfirmCell.getItemInfo();
                        boolean uninstallByTrash = false;
                        // The weather package, items not marked installed and shortcuts are
                        // removed inside the launcher. The cell leaves the dock and the method
                        // returns before any up animation is built.
                        if ("com.mitara.weather".equals(info.packageName)) {
                            uninstallByTrash = true;
                        } else if (!info.installed || info.itemType == ItemInfo.ITEM_TYPE_SHORTCUT) {
                            uninstallByTrash = true;
                        }
                        // The embedded branch removes the cell through UninstallApp, drops it from
                        // the dock list and returns early, so no up timeline, relayout or unlock
                        // from the listener runs for it.
                        if (uninstallByTrash) {
                            log.error("DEBUG", "uninstall embedded app by trash");
                            StatusManager.getInstance().setLauncherStatus(64, true);
                            uninstall.uninstallAppOrShortcut(mCell, 0.2f);
                            StatusManager.getInstance().setLauncherStatus(64, true);
                            Cell.cellLongPressAnimationTimeLine = null;
                            dockView.removeDockCell(mCell);
                            onUpRunning = false;
                            return;
                        } else {
                            // System apps are marked here and uninstalled after the up timeline is
                            // started; the trash float and collide-up animations are finished so
                            // they don't compete with it.
                            cellWillBeUninstall = true;
                            if (dockView.getTrashView().getAnimation().trashFloatUpAnim != null) {
                                dockView.getTrashView().getAnimation().trashFloatUpAnim.forceFinish();
                            }
                            if (cellCollideUpAnim != null) {
                                cellCollideUpAnim.forceFinish();
                            }
                        }
                    }
                } else {
                    needBackToParentView = true;
                    trashConfirmCell.showToastForCannotRemoveSystemApp();
                    dockView.getTrashView().setWaitingUninstallCell(null);
                }
                // remove from dock when the cell has to go back to its page
                if (needBackToParentView && mCell.getPreParent() != null) {
                    // A cell bounced out of the trash that came from a page is removed from the
                    // dock list, which steers the outcome below to the return-to-page branch.
                    dockView.removeDockCell(mCell);
                }
            } else {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "there are some bugs happened ! throw exception !!!, current id ["
                            + mCell.getItemInfo().id + "], target id [" + trashConfirmCell.getItemInfo().id + "]");
                }
                // Reached only when the trash's pending cell has a different id from the dragged
                // cell.
                throw new IllegalArgumentException("TrashView().getWaitingUninstallPageCell() is null !!!");
            }
        }

        if (LOG.ENABLE_DEBUG) {
            log.info("CellStatusForDock onUp begin !");
        }
        // A fresh timeline collects every release animation; the null check in onUp relies on this
        // field being set until completion.
        dockCellUpAnimation = new AnimationTimeLine();

        mainView.lockTouchEvent();
        mainView.lockHardKey();

        // The list starts with only the timeline; the dragged cell is appended only in the
        // go-to-dock branch, so the dock and trash animations below see it only in that case.
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(dockCellUpAnimation);

        mCell.hideLongPressAppName(dockCellUpAnimation, 0.3f);

        // Exchange case: the floated-up dock cell takes the dragged cell's slot on its source page
        // and the dragged cell takes its place in the dock list.
        Cell collidedUpCell = dockView.getCollidedUpCell();
        if (collidedUpCell != null) {
            // In single page mode a narrowed collided cell is restored to scale 1 before it
            // animates back to the page.
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                if (collidedUpCell.getCellDockStatus().getNarrowed()) {
                    collidedUpCell.setScale(1, 1, 1);
                }
                collidedUpCell.updateGeometricState();
            }

            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "collidedUpCell ==> " + collidedUpCell.getName());
            }

            // An exchange needs a source page; a dock-to-dock drag has no page parent and throws
            // here.
            SceneNode target = mCell.getPreParent();
            if (target != null) {
                Page page = (Page)target;
                int rowIndex = mCell.getRowIndex();
                int colIndex = mCell.getColIndex();
                // The row and column and the background image for that slot come from the dragged
                // cell, so the returning cell looks like the original occupant.
                collidedUpCell.setRowCol(rowIndex, colIndex);
                String backgroundImage = Page.getBackgroundImageName(rowIndex, colIndex);
                collidedUpCell.setBackgroundImageName(backgroundImage);
                collidedUpCell.getBackgroundRect().setImageName(backgroundImage);
                collidedUpCell.setNeedDisplay();
                collidedUpCell.setLastConvertProgress(1);
                AnimationTimeLine tempAnim = collidedUpCell.cellUpReturnToPage(page, 0.3f);
                dockCellUpAnimation.setAnimation(0, tempAnim);
                collidedUpCell.getCellDockStatus().setNarrowed(false);
                dockView.removeDockCell(collidedUpCell);
                // Adding the dragged cell here makes the contains check below pick the dock
                // outcome.
                dockView.addDockCellToList(mCell);
            } else {
                throw new RuntimeException("ERROR,cell back to target is not NULL!!!!!!!!!!!");
            }
        }

        // judge cell is on dock or not
        boolean cellGoToDock = false;
        // No page parent means the cell started on the dock, so it always goes back to the dock.
        if (mCell.getPreParent() == null) {
            cellGoToDock = true;
        } else if (dockView.getAllCellsOnDock().contains(mCell)) {
            cellGoToDock = true;
        } else {
            // Otherwise the cell came from a page and is not listed: it joins the dock only if the
            // single page dock capacity is not reached and the trash did not send it back, or if a
            // collided-up cell is still present.
            int dockCellCount = dockView.getAllCellsOnDock().size();
            // if cell not on dock, it's parent is page, if list is not full, cell go to dock without exchange
            if (dockCellCount < Constants.mode(Constants.SINGLE_PAGE_MODE).dock_app_count) {
                if (!needBackToParentView) {
                    cellGoToDock = true;
                }
            } else if (dockView.getCollidedUpCell() != null) {
                cellGoToDock = true;
            }
        }

        if (cellGoToDock) {
            // A page cell moving into the dock without an exchange leaves a hole on its page,
            // which is filled with an empty cell unless the page animation controller pulls cells
            // into it.
            if (collidedUpCell == null) {
                if (mCell.getPreParent() != null) {
                    int rowIndex = mCell.getRowIndex();
                    int colIndex = mCell.getColIndex();
                    if (!pageView.getAnimationController().cellPullWhenCellIntoDockFromPage()) {
                        Page page = null;
                        if (mCell.getPreParent() != null) {
                            page = (Page)mCell.getPreParent();
                            if (page != null) {
                                // The empty cell is created at the dragged cell's former row and
                                // column and the page re-sorts its children to include it.
                                page.createEmptyCell(rowIndex, colIndex, true, null);
                                page.reSortChildren();
                                if (Constants.sPageMode != Constants.MULTI_PAGE_MODE ||
                                        ThemeManager.mNeedResetBackgroundInMultiPageMode) {
                                    // The background reset waits 0.1 s, or 0.4 s if a page
                                    // animation is still playing; the Gaussian theme resets
                                    // without animation.
                                    float delay = 0.1f;
                                    if (pageView.getAnimationController().hasAnimationPlaying()) {
                                        delay = 0.4f;
                                    }
                                    if (!Constants.sIsGaussianTheme) {
                                        dockCellUpAnimation.setAnimation(delay, pageView.resetAllPageBackground());
                                    } else {
                                        pageView.resetAllPageBackgroundNoAnimation();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Vector3f to = null;
            // The cell is added to the list and the indexes are renumbered before the target
            // location is looked up, so its index points at its final slot in cellsLocation.
            dockView.addDockCellToList(mCell);
            dockView.updateDockCellIndex();
            Vector3f[] cellsLocation = dockView.getCellLocation(false, Constants.sPageMode);
            if ((cellsLocation.length > 0) && (mCell.getCellIndex() < (cellsLocation.length))) {
                to = cellsLocation[mCell.getCellIndex()];
            }

            // Tweens from the current drag position to the slot location over 0.3 s.
            SceneNodeTweenAnimation moveAnim = new SceneNodeTweenAnimation(mCell);
            moveAnim.setDuration(0.3f);
            moveAnim.setEasingInOutType(14);
            Vector3f from = mCell.getLocation();
            moveAnim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
            dockCellUpAnimation.setAnimation(0, moveAnim);
            // pageIndex -2 marks the item as living in the dock for the database refresh done on
            // completion.
            mCell.getItemInfo().pageIndex = -2;

            // cell display mode not same in dock and page, must be reset
            BoundingRect br = dockView.getDockCellBoundingRect();
            // The bounding volume is replaced by the dock cell rect because dock and page cells
            // use different display bounds.
            mCell.setLocalBoundingVolume(br.getMinPoint().x, br.getMinPoint().y, br.getMaxPoint().x, br.getMaxPoint().y);
            mCell.updateGeometricState();
            // The dragged cell is appended only here, so the dock relayout and broaden animations
            // below receive it only when the cell goes to the dock.
            args.add(mCell);

            // accord to page mode, initial cell animation
            CellConvertAnimation.ConvertAnimSlotToDock(dockCellUpAnimation, mCell, 0.3f);

            // if no exchange, need clean page view
            if (collidedUpCell == null) {
                // Without an exchange an empty screen may be left over from the drag and is
                // removed as part of the same timeline.
                AnimationTimeLine tempAnim = pageView.cleanEmptyScreen(0.3f);
                if (tempAnim != null) {
                    dockCellUpAnimation.setAnimation(0, tempAnim);
                }
            } else {
                // In an exchange with the Gaussian theme, post-effect drawing is turned off for
                // the dragged cell.
                if (Constants.sIsGaussianTheme) {
                    mCell.setDrawWithPostEffect(false);
                }
            }
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "onUp, cell go to dock, dock cell size ==> " + dockView.getAllCellsOnDock().size());
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "onUp, cell back to page");
            }
            // Return-to-page branch: the cell animates back to its original row and column on its
            // page.
            mCell.updateGeometricState();
            SceneNode target = mCell.getPreParent();
            if (target != null) {
                Page page = (Page)target;
                int rowIndex = mCell.getRowIndex();
                int colIndex = mCell.getColIndex();
                mCell.setRowCol(rowIndex, colIndex);
                AnimationTimeLine tempAnim = mCell.cellUpReturnToPage(page, 0.3f);
                // Restoring the page index moves the item's stored location back to that page.
                mCell.getItemInfo().pageIndex = page.pageIndex;
                dockCellUpAnimation.setAnimation(0, tempAnim);
                // cell display mode not same in dock and page, must be reset
                BoundingRect br = mCell.getPageCellForegroundBoundingRect();
                mCell.setLocalBoundingVolume(br.getMinPoint().x, br.getMinPoint().y, br.getMaxPoint().x, br.getMaxPoint().y);
                mCell.updateGeometricState();
                // if cell go back page, need set event listener to response
                mCell.reSetPageCellListener();
            } else {
                throw new RuntimeException("ERROR,cell back to target is not NULL!!!!!!!!!!!");
            }
        }

        // The dock relayout, broaden, trash reduce and trash fall animations are added to the same
        // timeline, so they finish together with the cell's own move.
        dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, 0.3f, args);
        dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.CELL_BROADED, 0.3f, args);
        dockView.getTrashView().handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_REDUCE, 0.3f, args);
        dockView.getTrashView().handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_FALL, 0.3f, args);
        // The completion listener undoes what the long press and release set up: clears the static
        // guard, clears page holes, lowers flag 2, clears onUpRunning and dockCellUpAnimation,
        // refreshes the database, deselects on both views and unlocks input.
        dockCellUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                Cell.cellLongPressAnimationTimeLine = null;
                // collidedUpCell is read from the enclosing method, so the page cleanup runs only
                // for releases without an exchange.
                if (collidedUpCell == null) {
                    // clean empty cell and page
                    MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                }

                mCell.updateGeometricState();
                mCell.setLockStatus();

                if (LOG.ENABLE_DEBUG) {
                    log.info("Cell onTouchEvent mSomethingIsFloat set false");
                }
                StatusManager.getInstance().setLauncherStatus(2, false);
                onUpRunning = false;
                // The database refresh happens after pageIndex and cell indexes are final.
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                MainView.getInstance().getPageView().setSelectedCell(null);
                MainView.getInstance().getDockView().setSelectedCell(null);
                dockCellUpAnimation = null;
                if (LOG.ENABLE_DEBUG) {
                    log.info("#### cell up on dock,printCellLayer.");
                }
                mCell.printCellLayer(mCell);
                if (Constants.sIsGaussianTheme) {
                    mCell.setDrawWithPostEffect(false);
                    MainView.getInstance().setUsePostEffect(false);
                }
                mCell.restoreFromPending();

                MainView.getInstance().unLockHardKey();
                MainView.getInstance().unLockTouchEvent();
            }
        });

        // The timeline is started before the uninstall check so the finish below can jump every
        // added animation to its end.
        dockCellUpAnimation.start();
        if (cellWillBeUninstall) {
            Cell cell = dockView.getTrashView().getWaitingUninstallAppInfo();
            if (cell != null) {
                dockView.getTrashView().setWaitingUninstallCell(null);
            }
            // Finishing the timeline at once leaves the layout settled before the system uninstall
            // UI appears.
            dockCellUpAnimation.forceFinish();
            MainView.getInstance().getPageView().setSelectedCell(null);
            MainView.getInstance().getDockView().setSelectedCell(null);
            ItemInfo info = mCell.getItemInfo();
            // The package name is read before posting, so the runnable doesn't depend on the
            // cell's later state.
            final String pkgName = info.packageName;
            Launcher.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.uninstallAppBySys(Launcher.getInstance(), pkgName);
                }
            });
        }
    }

    /**
     * Rebinds this state to another cell and runs the long press path with flag 2 raised,
     * returning false when the drag is rejected.
     */
    public boolean startDragIcon(Cell cell) {
        mCell = cell;
        StatusManager.getInstance().setLauncherStatus(2, true);
        return handleLongPress();
    }

    public void initDragIcon() {
    }

    /**
     * Positions the dragged cell under a screen point from an external drag. Screen coordinates
     * are turned into a centered system with y pointing up, then into the parent's local space,
     * after which the cell is moved and the dock collision logic runs.
     */
    public void updateDragIcon(float changeX, float changeY, float x, float y) {
        if (mCell.getParent() != null) {
            // The drag point offset keeps the finger at the same spot on the icon; on a 1080x1920
            // screen, x 540 and y 960 with zero drag offsets give (0, 0).
            float curX = x - mCell.mDragPointX - Constants.screen_width / 2;
            float curY = Constants.screen_height / 2 - (mCell.mDragPointY + y);
            // curY is clamped to the screen's half height in both directions so the cell never
            // leaves the visible height.
            if (curY > Constants.screen_height / 2) {
                curY = Constants.screen_height / 2;
            } else if (curY < -Constants.screen_height / 2) {
                curY = -Constants.screen_height / 2;
            }

            // The inverse of the parent's world transform maps the centered screen point into the
            // parent's local coordinates, which setTranslate uses.
            Transform t = mCell.getParent().getWorldTransform();
            Transform tinv = t.inverse();
            // The temporary vectors come from a shared pool and must be released after use, which
            // happens once the translation is set.
            TempVars tempVars = TempVars.get();
            Vector3f resultL = tempVars.vect1;
            Vector3f inputL = tempVars.vect2;
            inputL.set(curX, curY, 0);
            resultL = tinv.transformVector(inputL, resultL);

            float z = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
            // z is derived so the cell appears at 1.05 times its normal scale from the current
            // camera distance.
            float tZ = MainView.getInstance().getPageView().createZFromScale(1, 0, z, 1 + 0.05f);
            mCell.setTranslate(resultL.x, resultL.y, tZ);
            tempVars.release();

            mCell.updateGeometricState();
            mCell.forceFinishCellLongPressAnimation();
            if (mCell.isAway()) {
                mCell.hideLongPressAppName(null, 0.1f);
            }
            // moveOnDock reads the new location to test the trash and the dock cell area.
            moveOnDock(x, y);
        }
    }

    /**
     * Ends an external drag by running the normal release through onUp with an empty event.
     */
    public void endDragIcon() {
        if (touchListener != null) {
            touchListener.onUp(new TouchEvent());
        }
    }

    /**
     * Drops a floated-up cell back to its saved oldLocation over 0.2 s and clears both its up flag
     * and the dock's collided-up cell, so a later collision can float another cell.
     */
    public void getCellCollideDownAnim(AnimationTimeLine animationTimeLine, Cell current) {
        if (LOG.ENABLE_DEBUG) {
            log.info("getCellCollideDownAnim !");
        }
        current.getCellDockStatus().isCollidedUp = false;
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "getCellCollideDownAnim, setCollidedUpCell is null");
        }
        MainView.getInstance().getDockView().setCollidedUpCell(null);
        Vector3f from = current.getLocation();
        // A copy is used so the tween's target stays fixed even if oldLocation is reassigned.
        Vector3f to = new Vector3f(current.getSaveData().oldLocation);
        SceneNodeTweenAnimation moveAnim = new SceneNodeTweenAnimation(current);
        moveAnim.setDuration(0.2f);
        moveAnim.setEasingInOutType(14);
        moveAnim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
        animationTimeLine.setAnimation(0, moveAnim);
    }

    /**
     * Builds a 0.1 s tween back to the cell's saved oldLocation; returns null for a null cell.
     */
    private SceneNodeTweenAnimation dockCellBackAnim(Cell back) {
        SceneNodeTweenAnimation moveAnim = null;
        if (back == null) {
            return moveAnim;
        } else {
            moveAnim = new SceneNodeTweenAnimation(back);
            moveAnim.setDuration(0.1f);
            moveAnim.setEasingInOutType(14);
            Vector3f from = back.getLocation();
            Vector3f to = back.getSaveData().oldLocation;
            moveAnim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
        }
        return moveAnim;
    }

    /**
     * Floats a dock cell up by a quarter of the cell height above its saved location and records
     * it as the dock's collided-up cell, the exchange target handleOnUp reads.
     */
    private void getCellCollideUpAnim(AnimationTimeLine animationTimeLine, Cell upCell) {
        if (upCell != null) {
            // Floating an already floated cell throws, so callers must drop the previous cell
            // first.
            if (upCell.getCellDockStatus().isCollidedUp) {
                throw new IllegalArgumentException("cell already float up !");
            }
            DockView dockView = MainView.getInstance().getDockView();
            dockView.setCollidedUpCell(upCell);
            upCell.setCollidedUpStatus(true);
            // With cell_height 200 the cell rises 50 units above oldLocation.y.
            float floatUpDistance = Constants.mode(Constants.sPageMode).cell_height / 4.0f;
            Vector3f from = upCell.getLocation();
            Vector3f target = upCell.getSaveData().oldLocation;
            Vector3f to = new Vector3f(target.x, target.y + floatUpDistance, target.z);
            SceneNodeTweenAnimation moveAnim = new SceneNodeTweenAnimation(upCell);
            moveAnim.setDuration(0.2f);
            moveAnim.setEasingInOutType(14);
            moveAnim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
            animationTimeLine.setAnimation(0, moveAnim);
        }
    }

    /**
     * Relayouts the dock when the dragged cell enters or leaves the dock cell area. Any previous
     * relayout is finished first, and the field stays non-null until this one completes, which
     * moveOnDock uses to skip reorder logic meanwhile.
     */
    private void cellAreaRelayoutAnimStart(Cell createCell) {
        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "cellAreaRelayoutAnimStart !");
        }

        if (relayoutCellAreaCellsTimeLine != null) {
            relayoutCellAreaCellsTimeLine.forceFinish();
        }
        relayoutCellAreaCellsTimeLine = new AnimationTimeLine();
        relayoutCellAreaCellsTimeLine.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onComplete() {
                relayoutCellAreaCellsTimeLine = null;
            }

        });

        DockView dockView = MainView.getInstance().getDockView();

        // The dragged cell is removed from the dock list unless it is the cell entering, compared
        // by item id.
        if (createCell != null) {
            if (createCell.getItemInfo().id != mCell.getItemInfo().id) {
                dockView.removeDockCell(mCell);
            }
        } else {
            dockView.removeDockCell(mCell);
        }

        // The relayout animation receives the timeline and the entering cell, which is null when
        // the cell leaves.
        List<Object> args = new ArrayList<Object>();
        args.add(relayoutCellAreaCellsTimeLine);
        args.add(createCell);
        dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA,
                0.1f, args);
        relayoutCellAreaCellsTimeLine.start();
    }

    /**
     * Floats up the dock cell at pointToAreaIndex as an exchange target when the dragged cell
     * hovers over a full dock. Work is done only when the index differs from the last one stored
     * in the dock; the previous collide timeline is killed, any floated cell falls back, and the
     * new target rises.
     */
    private void cellCollideUpLogic(int pointToAreaIndex) {
        if (LOG.ENABLE_DEBUG) {
            log.info("cellCollideUpLogic to index " + pointToAreaIndex);
        }
        DockView dockView = MainView.getInstance().getDockView();
        Cell cellTrySwitch = dockView.getCellByIndex(pointToAreaIndex);
        boolean changed = false;
        // -1 means no collision has been recorded since the last reset, so the first index always
        // counts as a change.
        int preCollideUpIndex = dockView.getPreCollideUpIndex();
        if (preCollideUpIndex == -1) {
            if (LOG.ENABLE_DEBUG) {
                log.info("A140", "collideIndexChanged, preCollideUpIndex [" + preCollideUpIndex
                        + "], index [" + pointToAreaIndex + "]");
            }
            dockView.setPreCollideUpIndex(pointToAreaIndex);
            changed = true;
        } else if (preCollideUpIndex != pointToAreaIndex) {
            if (LOG.ENABLE_DEBUG) {
                log.info("A140", "collideIndexChanged, preCollideUpIndex [" + preCollideUpIndex
                        + "], index [" + pointToAreaIndex + "]");
            }
            dockView.setPreCollideUpIndex(pointToAreaIndex);
            changed = true;
        }
        if (changed) {
            boolean forceFinish = false;
            // forceFinish records that a running float was cut short, which may leave other cells
            // stranded between positions.
            if (cellCollideUpAnim != null) {
                cellCollideUpAnim.kill();
                forceFinish = true;
            }

            // preUpIndex is the item cellIndex of the floated cell; a floated cell with index -1
            // throws.
            int preUpIndex = -1;
            if (dockView.getCollidedUpCell() != null) {
                preUpIndex = dockView.getCollidedUpCell().getItemInfo().cellIndex;
                if (preUpIndex == -1) {
                    throw new IllegalArgumentException("cellCollideUpLogic error, collided cell index is -1");
                }
            }
            // nothing is up
            if (preUpIndex == -1) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("A140", "nothing is up, make collided up");
                }
                // Nothing is floated: only the target rises. The listener clears the field on kill
                // or completion so the next change builds a new timeline.
                cellCollideUpAnim = new AnimationTimeLine();
                cellCollideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onKill() {
                        cellCollideUpAnim = null;
                    }

                    @Override
                    public void onComplete() {
                        cellCollideUpAnim = null;
                    }
                });
                getCellCollideUpAnim(cellCollideUpAnim, cellTrySwitch);
            } else if (preUpIndex != pointToAreaIndex) {
                // pre float up cell is not this cell
                cellCollideUpAnim = new AnimationTimeLine();
                cellCollideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onKill() {
                        cellCollideUpAnim = null;
                    }

                    @Override
                    public void onComplete() {
                        cellCollideUpAnim = null;
                    }
                });
                // The previously floated cell falls back in the same timeline as the new target
                // rises.
                Cell fallDownCell = dockView.getCollidedUpCell();
                if (fallDownCell != null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("A140", "make cell fall down !");
                    }
                    getCellCollideDownAnim(cellCollideUpAnim, fallDownCell);
                }

                // let other collide down
                if (forceFinish) {
                    // After a cut-short float, every other cell whose y differs from its saved y
                    // is sent back, except the new target and the falling cell.
                    List<Cell> cellList = dockView.getAllCellsOnDock();
                    for (Cell cell : cellList) {
                        if ((!cell.equals(cellTrySwitch)) && (!cell.equals(fallDownCell))) {
                            if (cell.getLocation().y != cell.getSaveData().oldLocation.y) {
                                cellCollideUpAnim.setAnimation(0,
                                        dockCellBackAnim(cell));
                            }
                        }
                    }
                }
                // When preUpIndex equals pointToAreaIndex neither branch builds a timeline, so the
                // start below runs only when a timeline is held.
                getCellCollideUpAnim(cellCollideUpAnim, cellTrySwitch);
            }
            if (cellCollideUpAnim != null) {
                cellCollideUpAnim.start();
            }
        }
    }

    /**
     * Reorder timeline built by cellCollideMoveLogic; handleOnUp and moveOnDock force it to finish
     * before laying cells out.
     */
    private AnimationTimeLine cellMoveTimeLine = null;
    /**
     * Non-null while an enter or exit relayout runs; public so other code can test it.
     */
    public AnimationTimeLine relayoutCellAreaCellsTimeLine = null;
    /**
     * Float-up or fall-down timeline for collision exchanges.
     */
    private AnimationTimeLine cellCollideUpAnim = null;

    public AnimationTimeLine getCellMoveTimeLine() {
        return cellMoveTimeLine;
    }

    /**
     * Slides the other dock cells so the slot at pointToAreaIndex is left free for the dragged
     * cell. Runs only when the index changed since the last call. The other cells keep their
     * relative order by item cellIndex and are packed around the free slot using the locations in
     * dockView.cellsLoc.
     */
    private void cellCollideMoveLogic(int pointToAreaIndex) {
        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "cellCollideMoveLogic begin ! pointToAreaIndex=" + pointToAreaIndex);
        }

        DockView dockView = MainView.getInstance().getDockView();

        // cellsLoc must hold one location per dock cell; handleLongPress refreshes it, and a
        // mismatch throws.
        if (dockView.cellsLoc.length != dockView.getDockCellCount()) {
            throw new IllegalArgumentException("cellsLoc.length [" + dockView.cellsLoc.length + "], dockCellCount ["
                    + dockView.getDockCellCount() + "]");
        }

        boolean changed = false;
        int preCollideMoveIndex = dockView.getPreCollideMoveIndex();
        if (preCollideMoveIndex == -1) {
            dockView.setPreCollideMoveIndex(pointToAreaIndex);
            changed = true;
        }
        else if (preCollideMoveIndex != pointToAreaIndex) {
            dockView.setPreCollideMoveIndex(pointToAreaIndex);
            changed = true;
        }

        if (changed) {
            if (LOG.ENABLE_DEBUG) {
                log.info("A140", "cellCollideMoveLogic changed=true");
            }
            // A new target index replaces the running reorder instead of queueing behind it.
            if (cellMoveTimeLine != null) {
                cellMoveTimeLine.kill();
            }
            cellMoveTimeLine = new AnimationTimeLine();
            cellMoveTimeLine.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onKill() {
                    cellMoveTimeLine = null;
                }

                @Override
                public void onComplete() {
                    cellMoveTimeLine = null;
                }
            });

            Vector3f[] locs = dockView.cellsLoc;
            List<Cell> cellList = dockView.getAllCellsOnDock();

            int dockCellCount = cellList.size();
            // One slot per dock cell other than the dragged cell, so the dragged cell is expected
            // to be in the dock list.
            int[] cellIndex = new int[dockCellCount - 1];
            List<Cell> copyList = new ArrayList<Cell>(cellList);
            long id = mCell.getItemInfo().id;
            HashMap<Integer, Cell> cellIndexMap = new HashMap<Integer, Cell>();

            if (copyList.size() > 0) {
                int tempCount = 0;
                while (copyList.size() > 0) {
                    // Cells are collected by their stored cellIndex; two cells sharing an index
                    // are dumped to the log and throw, since the map would lose one of them.
                    Cell findCell = copyList.remove(0);
                    if (findCell.getItemInfo().id != id) {
                        cellIndex[tempCount++] = findCell.getItemInfo().cellIndex;
                        if (cellIndexMap.containsKey(cellIndex[tempCount - 1])) {
                            for (Cell temp : cellList) {
                                log.error("dump dock cell index ==> " + temp.getItemInfo().cellIndex);
                            }
                            throw new IllegalArgumentException("duplicate cell index !");
                        } else {
                            cellIndexMap.put(cellIndex[tempCount - 1], findCell);
                        }
                    }
                }
            }
            // Sorting gives the other cells in their current dock order.
            Arrays.sort(cellIndex);

            // Example: four cells with indexes 0 to 3 and the dragged cell at 1 give others [0, 2,
            // 3]; pointToAreaIndex 1 gives rightCount 2, so cells 2 and 3 go to locs[2] and
            // locs[3].
            int rightMax = dockCellCount - 1;
            int rightCount = rightMax - pointToAreaIndex;
            for (int i = 0; i < rightCount; ++i) {
                Cell cell = cellIndexMap.get(cellIndex[pointToAreaIndex + i]);
                Vector3f loc = locs[pointToAreaIndex + i + 1];
                cellMoveTimeLine.setAnimation(0, cellCollideMoveAnim(cell, loc));
            }
            // The left loop then puts cell 0 at locs[0], leaving locs[1] free; when
            // pointToAreaIndex is 0, rightCount equals rightMax and there is nothing to the left.
            if (rightCount != rightMax) {
                for (int i = 0; i < pointToAreaIndex; ++i) {
                    Cell cell = cellIndexMap.get(cellIndex[i]);
                    Vector3f loc = locs[i];
                    cellMoveTimeLine.setAnimation(0, cellCollideMoveAnim(cell, loc));
                }
            }

            if (cellMoveTimeLine != null) {
                cellMoveTimeLine.start();
            }
        }
    }

    /**
     * Builds a 0.2 s tween from the cell's current location to the given slot location.
     */
    private SceneNodeTweenAnimation cellCollideMoveAnim(Cell cell, Vector3f to) {
        SceneNodeTweenAnimation moveAnim = new SceneNodeTweenAnimation(cell);
        moveAnim.setDuration(0.2f);
        moveAnim.setEasingInOutType(14);
        Vector3f from = cell.getLocation();
        moveAnim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
        return moveAnim;
    }

    /**
     * Tests a touch point with the trash view's own transformed hit test.
     */
    private boolean fingerInTrash(float x, float y) {
        DockView dockView = MainView.getInstance().getDockView();
        TrashView trashView = dockView.getTrashView();
        return trashView.isTransformedTouchPointInView(x, y);
    }

    /**
     * Tests whether the cell's world center, rather than the finger, lies inside the trash's world
     * bounds.
     */
    private boolean cellCenterInTrash() {
        DockView dockView = MainView.getInstance().getDockView();
        TrashView trashView = dockView.getTrashView();
        BoundingVolume bv = trashView.getWorldBoundingVolume();
        Vector3f pointer = new Vector3f();
        mCell.getWorldTranslate(pointer);
        return bv.isPointInBoundingVolume(pointer);
    }

    // move the Cell by hand, so will cause Cell collied up or move left/right on the Dock
    public void moveOnDock(float x, float y) {
        // Reacts to the dragged cell's new location. Outside the dock cell area it finishes
        // reorders, drops a floated cell, removes the dragged cell from the dock list and checks
        // the trash. Inside it leaves the trash, then creates a seat when the dock has room, or
        // maps the cell's x to a slot index and runs either the float-up exchange or the reorder
        // logic.
        DockView dockView = MainView.getInstance().getDockView();
        // The area is set by handleLongPress; moving before it throws.
        if (dockView.dockCellAreaRect == null) {
            throw new IllegalArgumentException("Oooops ! dockCellAreaRect is null");
        }
        Vector3f pointer = mCell.getLocation();
        // Only x is tested, with y and z passed as 0, so the area works as a horizontal band.
        boolean isInDockCellArea = dockView.dockCellAreaRect.isPointInBoundingVolume(pointer.x, 0, 0);
        List<Cell> dockCells = dockView.getAllCellsOnDock();
        boolean inDockList = false;
        if (dockCells.contains(mCell)) {
            inDockList = true;
        }

        TrashView trashView = dockView.getTrashView();
        // Leaving the area: the reorder is finished at once and any floated cell falls back in a
        // fresh timeline.
        if (!isInDockCellArea) {
            // not in dock cell area
            if (cellMoveTimeLine != null) {
                cellMoveTimeLine.forceFinish();
            }

            Cell fallDownCell = dockView.getCollidedUpCell();
            if (fallDownCell != null) {
                if (cellCollideUpAnim != null) {
                    cellCollideUpAnim.forceFinish();
                }
                cellCollideUpAnim = new AnimationTimeLine();
                getCellCollideDownAnim(cellCollideUpAnim, fallDownCell);
                cellCollideUpAnim.start();
            }

            // let other down
            dockView.resetPreCollideUpIndex();

            // If the cell still holds a dock seat, it is removed and the remaining cells close the
            // gap.
            if (inDockList) {
                cellAreaRelayoutAnimStart(null);
            }

            // again check trash collision
            if (cellCenterInTrash()) {
                // Entering the trash marks this cell as pending uninstall; leaving it clears the
                // pending cell, which handleOnUp reads.
                MainView.getInstance().getPageView().changeScreen(0);
                CollisionData collideData = new CollisionData(mCell, trashView);
                trashView.enterTrash(collideData);

                if (trashView.getWaitingUninstallAppInfo() == null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "setWaitingUninstallCell ... ");
                    }

                    if (trashView.getWaitingUninstallAppInfo() == null) {
                        trashView.setWaitingUninstallCell(mCell);
                    } else if (!trashView.getWaitingUninstallAppInfo().equals(mCell)) {
                        trashView.setWaitingUninstallCell(mCell);
                    }
                }
            }
            else {
                // Outside the trash the pending cell is cleared, so a release out here never
                // uninstalls.
                CollisionData collideData = new CollisionData(mCell, trashView);
                trashView.exitTrash(collideData);
                trashView.setWaitingUninstallCell(null);
            }
        } else {
            // in dock cell area
            CollisionData collideData = new CollisionData(mCell, trashView);
            // Inside the dock area the trash is always left and the pending cell cleared.
            trashView.exitTrash(collideData);
            trashView.setWaitingUninstallCell(null);

            // Capacity comes from the single page layout whatever the current mode.
            int max = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_app_count;
            int cellCount = dockView.getDockCellCount();
            boolean needAnim = false;
            // A cell already seated in a one-cell dock has nowhere to move, so the method returns.
            if (inDockList) {
                // move inner dock
                if (cellCount == 1) {
                    // nothing change when only 1 item in dock
                    return;
                }

                needAnim = true;
            } else {
                // not inner dock
                if (cellCount < max) {
                    // create seat
                    dockView.addDockCellToList(mCell);
                    // A page cell entering a dock with room takes a seat at once; with only itself
                    // in the dock there is nothing to relayout.
                    int tempCount = dockView.getDockCellCount();
                    if (tempCount == 1) {
                        // nothing change when only 1 item in dock
                        return;
                    }
                    // The relayout keeps the entering cell and rearranges the others around it.
                    cellAreaRelayoutAnimStart(mCell);
                } else {
                    // A full dock that the cell is not in leads to the float-up exchange below.
                    needAnim = true;
                }
            }
            if (needAnim) {
                MainView.getInstance().getPageView().changeScreen(0);

                // While an enter or exit relayout runs, slot positions are still changing, so
                // collision logic is skipped for this move.
                if (relayoutCellAreaCellsTimeLine != null) {
                    log.error("relayoutCellAreaCellsTimeLine is running, return !");
                    return;
                }

                int dockCellCount = dockView.getDockCellCount();
                // A count above capacity means the dragged cell holds an extra seat; it is removed
                // so the dock holds at most max cells.
                if (dockCellCount > max) {
                    dockView.removeDockCell(mCell);
                    dockCellCount = dockView.getDockCellCount();
                }

                float maxX = dockView.dockCellAreaRect.getMaxPoint().x;
                float minX = dockView.dockCellAreaRect.getMinPoint().x;
                float maxmin = maxX - minX;
                // The band is split into equal intervals, one per dock cell.
                float interval = maxmin / dockCellCount;
                float cellPositionX = pointer.x;

                // The cell's x is clamped into the band so the index lands in range.
                if (cellPositionX > maxX) {
                    cellPositionX = maxX;
                }
                if (cellPositionX < minX) {
                    cellPositionX = minX;
                }
                // Example: minX -300, maxX 300 and four cells give interval 150; x 10 gives (310 /
                // 150) = 2, and x 300 gives 4, which the next check clamps to 3.
                int pointToAreaIndex = (int)((cellPositionX - minX) / interval);

                if (pointToAreaIndex > dockCellCount - 1) {
                    pointToAreaIndex = dockCellCount - 1;
                }
                if (pointToAreaIndex < 0) {
                    pointToAreaIndex = 0;
                }
                List<Cell> cellList = dockView.getAllCellsOnDock();
                // A full dock without the dragged cell means an exchange, so the target cell
                // floats up; otherwise the other cells slide to free a slot.
                if ((dockCellCount == max) && (!cellList.contains(mCell))) {
                    cellCollideUpLogic(pointToAreaIndex);
                } else {
                    cellCollideMoveLogic(pointToAreaIndex);
                }
            }
        }
    }

    /**
     * Launches the dock cell's app on a tap.
     */
    class SingleTapListenerForDockCell implements SceneNode.SingleTapListener {
        @Override
        public void onClick(TouchEvent e) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "onClick begin");
            }
            ItemInfo info = mCell.getItemInfo();
            if (info != null) {
                // Taps are ignored in multi page edit mode.
                if (Constants.sPageMode == Constants.MULTI_PAGE_MODE && MainView.getInstance().isEditMode()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "in MULTI_PAGE_MODE, setting button is done, so return !");
                    }
                    return;
                }
                // A cell whose APP_CAN_EXEC is false logs an error and does not launch.
                if (!mCell.APP_CAN_EXEC) {
                    log.error("DEBUG", "can't execute app by APP_CAN_EXEC is false !");
                    return;
                }
                StartActivity startActivity = new StartActivity(mCell);
                startActivity.launch();
            }
        }
    }

    /**
     * Moves the dragged cell with the finger and tracks the trash; the release path hands off to
     * handleOnUp.
     */
    public class TouchListenerForDockCell implements SceneNode.TouchListener {
        @Override
        public void onMove(TouchEvent e) {
            // Deltas are divided by the parent's scale so the cell follows the finger in
            // parent-local units; a parent scale of 0.5 turns a 10 unit delta into 20.
            float deltax = e.getDeltaX();
            float deltay = e.getDeltaY();
            if (mCell.getParent() != null) {
                Vector3f scale = mCell.getParent().getScale();
                Vector3f v = mCell.getLocation();
                mCell.setTranslate(v.x + deltax / scale.x, v.y + deltay / scale.y, v.z);
                mCell.updateGeometricState();
                mCell.forceFinishCellLongPressAnimation();
                if (mCell.isAway()) {
                    mCell.hideLongPressAppName(null, 0.1f);
                }
                DockView dockView = MainView.getInstance().getDockView();
                TrashView trashView = dockView.getTrashView();
                if (trashView != null) {
                    // The trash test uses the finger's world position, not the cell center used by
                    // moveOnDock.
                    float x = e.getWorldCoordinateX();
                    float y = e.getWorldCoordinateY();
                    if (trashView.getWorldBoundingVolume().isPointInBoundingVolume(new Vector3f(x, y, 0))) {
                        log.info("######## into trash");
                        CollisionData collideData = new CollisionData(mCell, trashView);
                        trashView.enterTrash(collideData);

                        // Entering sets this cell as pending uninstall if none is pending; leaving
                        // clears it.
                        if (trashView.getWaitingUninstallAppInfo() == null) {
                            if (LOG.ENABLE_DEBUG) {
                                log.info("DEBUG", "setWaitingUninstallCell ... ");
                            }

                            if (trashView.getWaitingUninstallAppInfo() == null) {
                                trashView.setWaitingUninstallCell(mCell);
                            } else if (!trashView.getWaitingUninstallAppInfo().equals(mCell)) {
                                trashView.setWaitingUninstallCell(mCell);
                            }
                        }
                    }
                    else {
                        CollisionData collideData = new CollisionData(mCell, trashView);
                        trashView.exitTrash(collideData);
                        trashView.setWaitingUninstallCell(null);
                    }
                }
            }
        }


        /**
         * Press-down needs no handling because the drag starts from the long press.
         */
        @Override
        public void onDown(TouchEvent e) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "onDown begin");
            }
            return;
        }

        /**
         * Release runs only when the dock has a selected cell and no release animation is pending,
         * so duplicate up events are ignored.
         */
        @Override
        public void onUp(TouchEvent event) {
            if (MainView.getInstance().getDockView().getSelectedCell() != null) {
                // The unlock animation check only logs and does not stop the release.
                if (MainView.getInstance().getPageView().getAnimationController().isUnlockAnimationInit()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("## Poweroff first!!!!");
                    }
                }
                if (dockCellUpAnimation != null) {
                    log.error("dockCellUpAnimation is not null, return !");
                    return;
                }
                if (LOG.ENABLE_DEBUG) {
                    log.info("on up info, time [" + event.getTime() + "], X [" + event.getX() + "], Y [" + event.getY() + "]");
                }
                if (LOG.ENABLE_DEBUG) {
                    log.info("cell onUp pkg [" + mCell.getItemInfo().packageName + "], appName [" + mCell.getItemInfo().title + "]");
                }
                // handleOnUp reads the cell's last position and the trash and collision state left
                // by the moves.
                handleOnUp();
            }
        }
    }

}
