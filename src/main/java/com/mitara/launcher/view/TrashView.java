/*
 * Shows the dock's trash target, tracks whether a dragged cell is over it, and runs the removal
 * sequence once a package has been uninstalled. trashInit builds the icon and shadow rects once
 * and sizes the collision box. The inner collision listener forwards enter and exit events to
 * enterTrash and exitTrash, which update the in-area flags and play float-up or reduce animations
 * through TrashAnimation. handleUninstallFinish gathers the page and dock cells of the removed
 * items and drops the waiting cell into the trash. It then chains uninstallAnimationTimeLine and
 * relayoutByUninstallTimeLine; isTrashAnimRunning reports true while either of them is non-null.
 */
package com.mitara.launcher.view;

import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.UninstallApp;
import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.animations.TrashAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.CollisionData;
import com.mitara.smengine.Notification;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene node whose two children, the icon and its shadow, are created by trashInit; the node
 * itself carries the collision volume and the mode-dependent scale.
 */
public class TrashView extends SceneNode {
    /**
     * Passed as the last datum of a relayoutByUninstall notification when the relayout follows a
     * cell that fell into the trash.
     */
    public static final int APP_UNINSTALL_FROM_TRASH = 1;
    /**
     * Used as the first datum of every relayoutByUninstall notification sent here, and as the last
     * datum when the cells were removed without the trash animation.
     */
    public static final int APP_UNINSTALL_FROM_ADB = 2;
    private static final LOG log = LOG.getInstance(TrashView.class);
    /**
     * True between a collide-enter and a collide-exit, unless touchUpAndObjectInTrashArea froze
     * the state first.
     */
    private boolean objectInTrashArea = false;
    /**
     * Once true, enterTrash and exitTrash leave objectInTrashArea untouched and return 1;
     * revertCollideStatus resets it.
     */
    private boolean touchUpAndObjectInTrashArea = false;
    private boolean trashAlreadyFloatUp = false;
    private boolean trashAlreadyAppear = false;
    /**
     * Guards trashInit so the rects and the animation are created once.
     */
    private boolean initFlag = false;
    private TrashViewCollisionListener mTrashCollisionListener = new TrashViewCollisionListener();
    private RectNode trashNode;
    private RectNode trashShadowNode;
    private TrashAnimation animation;
    /**
     * The cell dropped on the trash and waiting for its uninstall; handleUninstallFinish animates
     * it away and clears it.
     */
    private Cell waitingUninstallApp;
    private MultiSelectNode waitingUninstallApps;
    /**
     * Non-null from the start of handleUninstallFinish until its listener ends.
     */
    private AnimationTimeLine uninstallAnimationTimeLine = null;
    /**
     * Created in the uninstall listener and set back to null in its own listener.
     */
    private AnimationTimeLine relayoutByUninstallTimeLine = null;

    /**
     * Keys for getStatus and setStatus; each value maps to exactly one boolean field.
     */
    public enum STATUS {
        FLOAT_UP, APPEAR , OBJECT_IN_TRASH , TOUCH_UP_AND_OBJECT_IN_TRASH
    }

    public TrashView(String name) {
        super(name);
    }

    public TrashViewCollisionListener getCollisionListener() {
        return mTrashCollisionListener;
    }

    public TrashAnimation getAnimation() {
        return animation;
    }

    public boolean isAnyCellInTrashArea() {
        return objectInTrashArea ;
    }

    public Cell getWaitingUninstallAppInfo() {
        return waitingUninstallApp;
    }

    public void setWaitingUninstallCell(Cell waitingUninstallApp) {
        this.waitingUninstallApp = waitingUninstallApp;
    }

    public MultiSelectNode getWaitingUninstallApps() {
        return waitingUninstallApps;
    }

    public void setWaitingUninstallApps(MultiSelectNode waitingUninstallApps) {
        this.waitingUninstallApps = waitingUninstallApps;
    }

    /**
     * Clears only the two collision flags; the appear and float-up flags keep their values.
     */
    public void revertCollideStatus() {
        objectInTrashArea = false;
        touchUpAndObjectInTrashArea = false;
    }

    /**
     * Returns the flag for the given key; a null key fails every comparison and throws as well.
     */
    public boolean getStatus(TrashView.STATUS trashViewStatus) {
        boolean returnValue = false;
        if(trashViewStatus == STATUS.APPEAR){
            returnValue = trashAlreadyAppear;
        }
        else if(trashViewStatus == STATUS.FLOAT_UP){
            returnValue = trashAlreadyFloatUp;
        }
        else if(trashViewStatus == STATUS.OBJECT_IN_TRASH){
            returnValue = objectInTrashArea;
        }
        else if(trashViewStatus == STATUS.TOUCH_UP_AND_OBJECT_IN_TRASH){
            returnValue = touchUpAndObjectInTrashArea;
        }
        else{
            throw new IllegalArgumentException("unknown trash status !!!");
        }
        return returnValue;
    }

    /**
     * Unlike getStatus, an unknown or null key is silently ignored here.
     */
    public void setStatus(TrashView.STATUS trashViewStatus , boolean status){
        if(trashViewStatus == STATUS.APPEAR){
             trashAlreadyAppear = status;
        }
        else if(trashViewStatus == STATUS.FLOAT_UP){
             trashAlreadyFloatUp = status;
        }
        else if(trashViewStatus == STATUS.OBJECT_IN_TRASH){
             objectInTrashArea = status;
        }
        else if(trashViewStatus == STATUS.TOUCH_UP_AND_OBJECT_IN_TRASH){
             touchUpAndObjectInTrashArea = status;
        }
    }


    /**
     * Must run before enterTrash, exitTrash or updateTrashByMode, which use animation and
     * trashNode built here.
     */
    public void trashInit(){
        if(initFlag){
            return ;
        }
        initFlag = true;

        // Image sizes come from the layout of the current page mode; updateTrashByMode later
        // rescales for other modes.
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        float trash_width = prop.trash_width ;
        float trash_height = prop.trash_height ;
        trashNode = RectNode.createSimpleTextureRect(ResourceValue.path("trash.png"), trash_width, trash_height, 0.0f, true);
        addChild(trashNode);
        trashNode.getRenderState().setIsEnableBlend(true);
        trashNode.getRenderState().setIsEnableDepthTest(true);
        // Negative polygon-offset factor and units pull the rect's depth toward the viewer, so it
        // wins depth tests against coplanar geometry.
        trashNode.getRenderState().setIsPolygonOffset(true);
        trashNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        trashNode.setRenderQueue(1);
        trashNode.getRenderState().setBlendMode(2);
        trashNode.setImageName(ResourceValue.path("trash.png"));
        trashNode.updateGeometricState();
        // The layer indices depend on the dock's current lay status, so icon and shadow land on
        // that status's trash layers.
        int layStatus =  MainView.getInstance().getDockView().getLayStatus();
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layStatus);
        trashNode.setLayer(dockLayer.TRASH_LAYER);
        trashShadowNode = RectNode.createSimpleTextureRect(ResourceValue.path("trash_shadow.png") , trash_width, trash_height, 0.0f, true);
        addChild(trashShadowNode);
        trashShadowNode.getRenderState().setIsEnableBlend(true);
        trashShadowNode.getRenderState().setIsEnableDepthTest(true);
        trashShadowNode.getRenderState().setIsPolygonOffset(true);
        trashShadowNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        trashShadowNode.setRenderQueue(1);
        trashShadowNode.getRenderState().setBlendMode(2);
        trashShadowNode.setImageName(ResourceValue.path("trash_shadow.png"));
        trashShadowNode.updateGeometricState();
        // The shadow gets its own layer, below which the falling cell is later placed one layer
        // higher.
        trashShadowNode.setLayer(dockLayer.TRASH_SHADOW_LAYER);
        animation = new TrashAnimation(this);

        // set the bounding vol for collision and touch
        this.setLocalBoundingVolume(-prop.trash_react_width / 2, -prop.trash_react_height / 2,
                prop.trash_react_width / 2, prop.trash_react_height / 2);

        applyTheme();
    }

    /**
     * Returns 0 when the entry is accepted and 1 when a touch-up has already frozen the state; the
     * float-up plays only if the trash is not already up and no trash animation is running.
     */
    public int enterTrash(CollisionData collideData){
        int collideHandle = 1;
        if(touchUpAndObjectInTrashArea){
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "touchUpAndObjectInTrashArea true");
            }
        }
        else {
            objectInTrashArea = true;
            if(!trashAlreadyFloatUp && !(animation.isAnimationRunning())){
                handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_FLOAT_UP, 0.3f);
            }
            collideHandle = 0;
        }
        return collideHandle;
    }

    /**
     * Mirrors enterTrash: after a touch-up it returns 1 and keeps objectInTrashArea, otherwise it
     * clears the flag and returns 0.
     */
    public int exitTrash(CollisionData collideData){
        int collideHandle = 0;
        if(touchUpAndObjectInTrashArea){
            collideHandle = 1;
        }
        else {
            objectInTrashArea = false;
            if(trashAlreadyFloatUp && !(animation.isAnimationRunning()) ){
                // The reduce animation receives a fresh timeline through params, and that timeline
                // is started right here.
                ArrayList<Object> params = new ArrayList<Object>();
                AnimationTimeLine timeLine = new AnimationTimeLine();
                params.add(timeLine);
                handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_REDUCE, 0.3f, params);
                timeLine.start();
            }
        }
        return collideHandle;
    }

    /**
     * Tests against the world bounds of the dock's trash view, fetched through MainView rather
     * than through this node.
     */
    public boolean pointInTrash(Vector3f pos) {
        DockView dock = MainView.getInstance().getDockView();
        TrashView trash = dock.getTrashView();
        BoundingVolume bv = trash.getWorldBoundingVolume();
        return bv.isPointInBoundingVolume(pos);
    }

    /**
     * Moves the node to the dock's trash position for the mode and resets the react-size bounding
     * volume.
     */
    public void updateTrashByMode(int mode) {
        Vector3f trashLoc = MainView.getInstance().getDockView().getTrashLocationByMode(mode, false);
        this.setTranslate(trashLoc.x, trashLoc.y, trashLoc.z);
        float trash_react_width = Constants.mode(mode).trash_react_width;
        float trash_react_height = Constants.mode(mode).trash_react_height;
        this.setLocalBoundingVolume(-trash_react_width / 2, -trash_react_height / 2,
                trash_react_width / 2, trash_react_height / 2);

        float real_w = trashNode.getWidth();
        float real_h = trashNode.getHeight();
        // Scale is the wanted size over the rect's own size; for example a mode width of 120 over
        // a rect width of 96 gives 1.25.
        float scale_w = Constants.mode(mode).trash_width * 1.0f / real_w * 1.0f;
        float scale_h = Constants.mode(mode).trash_height * 1.0f / real_h * 1.0f;
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "trash scale value scale_w [" + scale_w + "], scale_h [" + scale_h + "]");
        }
        // The scale goes on this node, so both children and the bounding volume scale with it.
        this.setScale(scale_w, scale_h, 1.0f);

        this.updateGeometricState();
    }

    /**
     * The listeners set the fields back to null, so this stays true until both completion paths
     * have run.
     */
    public boolean isTrashAnimRunning() {
        return uninstallAnimationTimeLine != null || relayoutByUninstallTimeLine != null;
    }

    /**
     * Only forces the timelines to finish; the fields are cleared by their completion listeners,
     * not here.
     */
    public void forceFinishTrashAnim() {
        if (uninstallAnimationTimeLine != null) {
            uninstallAnimationTimeLine.forceFinish();
        }
        if (relayoutByUninstallTimeLine != null) {
            relayoutByUninstallTimeLine.forceFinish();
        }
    }

    /**
     * Removes the cells of an uninstalled package with animation. finishCallback runs once the
     * chain ends, or at once when the arguments are empty.
     */
    public void handleUninstallFinish(final String pkgName, final List<ItemInfo> removeItemList, final Runnable finishCallback) {

        boolean isIllegalArgs = false;

        if (removeItemList == null || removeItemList.size() == 0) {
            log.error("handleUninstallFinish nothing to do by removeItemList is empty !");
            isIllegalArgs = true;
        }

        if (pkgName == null || pkgName.length() == 0) {
            log.error("handleUninstallFinish nothing to do by pkgName is empty !");
            isIllegalArgs = true;
        }

        // The callback still runs on bad input, so a caller waiting on it keeps going.
        if (isIllegalArgs) {
            if (finishCallback != null) {
                finishCallback.run();
            }
            return;
        }

        // force finish a still running uninstall animation
        if (uninstallAnimationTimeLine != null) {
            if (LOG.ENABLE_DEBUG) {
                log.error("A140", "force finish uninstallAnimationTimeLine");
            }
            // The relayout timeline is only force-finished here when an uninstall timeline was
            // still running too.
            uninstallAnimationTimeLine.forceFinish();
            if (relayoutByUninstallTimeLine != null) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("A140", "force finish relayoutByUninstallTimeLine");
                }
                relayoutByUninstallTimeLine.forceFinish();
            }
        }

        // The new timeline collects every animation below and is started at the end of this
        // method.
        uninstallAnimationTimeLine = new AnimationTimeLine();

        String appOnTrash = "";
        String appOnTrashPackageName = "";
        // The id and package of the cell on the trash decide below which item falls into it.
        if (waitingUninstallApp != null) {
            appOnTrash = waitingUninstallApp.getItemInfo().id();
            appOnTrashPackageName = waitingUninstallApp.getItemInfo().packageName;
            if (LOG.ENABLE_DEBUG) {
                log.info("trash is not empty, appOnTrashPackageName = " + appOnTrashPackageName);
            }
        }

        // A cell on the trash from another package is sent back without animation and forgotten,
        // so only a matching cell falls in.
        if (!pkgName.equals(appOnTrashPackageName) && !appOnTrashPackageName.equals("")) {
            if (LOG.ENABLE_DEBUG) {
                log.info("some app is on trash, need this app back to parent view ~");
            }

            UninstallApp.sendWaitingUninstallAppBackNoAnim();
            waitingUninstallApp = null;
        }

        // The dialog belongs to the UI toolkit, so it is dismissed on the UI thread.
        Launcher.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (UninstallApp.mUninstallDialog != null) {
                    UninstallApp.mUninstallDialog.dismiss();
                }
            }
        });

        List<ItemInfo> itemList = new ArrayList<ItemInfo>();

        // Moves the trash item to the front. removeItemList is the caller's list and loses that
        // item; break ends the loop right after the removal. Example: [A, B, C] with B on the
        // trash gives itemList [B, A, C] and removeItemList [A, C].
        if (removeItemList.size() > 1) {
            for (ItemInfo item : removeItemList) {
                if (item.id().equals(appOnTrash)) {
                    itemList.add(item);
                    removeItemList.remove(item);
                    break;
                }
            }
        }

        // With a single item nothing was moved above, so that item is added here.
        if (removeItemList.size() > 0) {
            itemList.addAll(removeItemList);
        }

        final MainView mainView = MainView.getInstance();
        final PageView pageView = mainView.getPageView();
        final DockView dockView = mainView.getDockView();

        final List<Cell> removedCells = new ArrayList<Cell>();
        boolean needRemoveEmptyPage = true;
        ItemInfo onTrashItem = null;
        // Pulls the trash item back out of itemList so the page and dock lookup below skips it;
        // the break again follows the removal at once.
        for (ItemInfo item : itemList) {

            String strId = item.id();

            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", item.toSimpleInfo());
            }

            if (strId.equals(appOnTrash)) {
                onTrashItem = item;
                itemList.remove(item);
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "remove item from waiting uninstall list " + item.toSimpleInfo());
                }
                break;
            }

        }

        // The falling animation gets the uninstall timeline and the remaining items through
        // params.
        if (onTrashItem != null) {
            if (LOG.ENABLE_DEBUG) {
                log.info("######## uninstall by trash !");
            }
            Page parent= null;
            // Dock items have no page parent; for a page cell a failed cast is caught and leaves
            // parent null.
            if (waitingUninstallApp != null && !waitingUninstallApp.getItemInfo().isDockItem()) {
                try {
                    parent = (Page) waitingUninstallApp.getPreParent();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(uninstallAnimationTimeLine);
            params.add(removeItemList);
            int layStatus =  MainView.getInstance().getDockView().getLayStatus();
            LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layStatus);
            // One layer above the shadow, so the falling cell draws over it.
            waitingUninstallApp.getForegroundRect().setLayer(dockLayer.TRASH_SHADOW_LAYER + 1);

            Vector3f loc = waitingUninstallApp.getLocation();
            Vector3f trashViewLoc = getLocation();
            // Keeps x and y and takes the trash's depth before the fall animation starts.
            waitingUninstallApp.setTranslate(loc.x, loc.y, trashViewLoc.z);
            waitingUninstallApp.updateGeometricState();
            waitingUninstallApp.handleAnimation(CellAnimation.CELL_ANIMATION.FALL_INTO_TRASH, 0.3f, params);

            // The page the cell came from gets an empty title if nothing is left on it.
            if (parent != null && parent.isEmpty()) {
                parent.setTitleEmpty();
            }
        }

        // Items with a negative id are skipped; otherwise the page is searched first and then the
        // dock, and ids found on neither are only logged.
        final List<Cell> cellsOnPage = new ArrayList<Cell>();
        final List<Cell> cellsOnDock = new ArrayList<Cell>();
        for (ItemInfo item : itemList) {
            long id = item.id;
            if (id >= 0) {
                Cell cell = pageView.getPageCellById(id);
                if (cell != null) {
                    cellsOnPage.add(cell);
                    continue;
                }

                Cell cellDock = dockView.getDockCellById(id);
                if (cellDock != null) {
                    cellsOnDock.add(cellDock);
                    continue;
                }

                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "onRemoveItems can't find page cell by id [" + id + "], package name [" + item.packageName + "]");
                }
            }
        }

        // The page view relayouts inside the uninstall timeline; both integers are
        // APP_UNINSTALL_FROM_ADB because these cells did not fall into the trash.
        if (cellsOnPage.size() > 0) {
        	Notification n = new Notification();
        	n.addData(new Integer(APP_UNINSTALL_FROM_ADB));
        	n.addData(uninstallAnimationTimeLine);
        	n.addData(cellsOnPage);
        	n.addData(new Integer(APP_UNINSTALL_FROM_ADB));
        	pageView.getNotificationManager().postNotification("relayoutByUninstall", n);
        }

        // Page cells stay attached until the relayout ends and are cleared later from
        // removedCells. Any page cell also turns off the empty-screen cleanup below.
        for (Cell cell : cellsOnPage) {
            Page currentPage = (Page) cell.getParent();
            needRemoveEmptyPage = false;
            if (currentPage != null) {
                if (currentPage.isEmpty()) {
                    // 32: page has a floating cell, 16: page is doing a floating animation
                    if (!StatusManager.getInstance().getLauncherStatus(32) && !StatusManager.getInstance().getLauncherStatus(16)) {
                        currentPage.setPageStatus(0, false, false ,false);
                        currentPage.setTitleEmpty();
                    } else {
                        if (StatusManager.getInstance().getLauncherStatus(32)) {
                            log.error("A140", "remove empty page failed by ON_PAGE_HAS_FLOAT");
                        }
                        if (StatusManager.getInstance().getLauncherStatus(16)) {
                            log.error("A140", "remove empty page failed by ON_PAGE_DOING_FLOATING_ANIM");
                        }
                    }
                }
            } else {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "TrashView, handleUninstall currentPage is null !");
                }
            }
            removedCells.add(cell);
        }

        // Dock cells are removed and cleared at once, unlike page cells.
        for (Cell cell : cellsOnDock) {
            if (cell != null) {
                dockView.removeDockCell(cell);
                cell.removeFromParent();
                cell.deleteTextureForCell();
                cell.clear(true);
            }
        }

        // The dock relayout joins the uninstall timeline.
        if (cellsOnDock.size() > 0) {
            dockView.reLayoutCellByMode(uninstallAnimationTimeLine, 0.3f);
        }

        // Runs only when no page cell was removed; the returned animation, if any, starts at time
        // 0 of the uninstall timeline.
        if (needRemoveEmptyPage) {
            AnimationTimeLine removePageAnim = pageView.cleanEmptyScreen(0.3f);
            if (removePageAnim != null) {
                uninstallAnimationTimeLine.setAnimation(0.0f, removePageAnim);
            }
        }

        // addAnimationListener
        uninstallAnimationTimeLine.setAnimationListener(new Animation.AnimationListener() {

            // Two paths: with a cell on the trash a second relayout timeline follows, and without
            // one the cleanup happens right away.
            @Override
            public void onComplete() {
                if (waitingUninstallApp != null) {
                    MainView mainView = MainView.getInstance();
                    PageView pageView = mainView.getPageView();
                    DockView dockView = mainView.getDockView();
                    // Any earlier relayout is finished before the field is replaced.
                    if (relayoutByUninstallTimeLine != null) {
                        relayoutByUninstallTimeLine.forceFinish();
                    }
                    relayoutByUninstallTimeLine = new AnimationTimeLine();

                    ItemInfo info = waitingUninstallApp.getItemInfo();
                    if (info != null) {
                        if (!info.isDockItem()) {
                            // The last datum, APP_UNINSTALL_FROM_TRASH, marks this relayout as
                            // caused by the trash; cellsOnPage is sent again.
                            Notification n = new Notification();
                            n.addData(new Integer(APP_UNINSTALL_FROM_ADB));
                            n.addData(relayoutByUninstallTimeLine);
                            n.addData(cellsOnPage);
                            n.addData(new Integer(APP_UNINSTALL_FROM_TRASH));
                            pageView.getNotificationManager().postNotification("relayoutByUninstall", n);
                        } else {
                            // A dock item is taken out of the dock's cells and the dock relayouts
                            // into the new timeline.
                            dockView.removeDockCell(waitingUninstallApp);
                            dockView.reLayoutCellByMode(relayoutByUninstallTimeLine, 0.3f);
                        }
                        waitingUninstallApp.removeFromParent();
                        waitingUninstallApp.deleteTextureForCell();
                        waitingUninstallApp.clear(true);
                        if (LOG.ENABLE_DEBUG) {
                            log.info("A140", "waitingUninstallApp clear !!!");
                        }
                    }

                    // Dock relayout, cell broadening, and trash reduce and fall all join the
                    // relayout timeline through the same params.
                    ArrayList<Object> params = new ArrayList<Object>();
                    params.add(relayoutByUninstallTimeLine);

                    dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, 0.3f, params);
                    dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.CELL_BROADED, 0.3f, params);
                    dockView.getTrashView().handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_REDUCE, 0.3f, params);
                    dockView.getTrashView().handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_FALL, 0.3f, params);

                    // Toasts have to be shown on the UI thread.
                    Launcher.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainView.getInstance().getLauncherApplication(), ResIds.string.uninstal_user_app_success,
                                            Toast.LENGTH_SHORT).show();
                        }

                    });

                    // set animation listener for clean cell and check that
                    // empty page should be removed.
                    relayoutByUninstallTimeLine.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onComplete() {
                            // Page cells are cleared only now, after the relayout animations that
                            // moved around them have ended.
                            if (removedCells.size() > 0) {
                                for (Cell cell : removedCells) {
                                    cell.removeFromParent();
                                    cell.deleteTextureForCell();
                                    cell.clear(true);
                                }

                            }

                            // Clearing both fields here makes isTrashAnimRunning false once the
                            // outer listener has cleared uninstallAnimationTimeLine.
                            waitingUninstallApp = null;
                            relayoutByUninstallTimeLine = null;
                            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);

                            if (finishCallback != null) {
                                finishCallback.run();
                            }
                            MainView.getInstance().setUsePostEffect(false);
                            // Clears status flag 65536, set before the uninstall timeline started,
                            // and flag 64.
                            StatusManager.getInstance().setLauncherStatus(65536, false);
                            StatusManager.getInstance().setLauncherStatus(64, false);
                            MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                        }

                    });
                    relayoutByUninstallTimeLine.start();
                } else {
                    // No cell was on the trash, so there is no second timeline: flag 65536 is
                    // cleared and the cleanup runs at once.
                    StatusManager.getInstance().setLauncherStatus(65536, false);
                    if (removedCells.size() > 0) {
                        for (Cell cell : removedCells) {
                            cell.removeFromParent();
                            cell.deleteTextureForCell();
                            cell.clear(true);
                        }

                    }
                    DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                    if (finishCallback != null) {
                        finishCallback.run();
                    }
                    MainView.getInstance().getPageView().cleanPageViewWhenCellOnUpNoDelay();
                }

                // Cleared after either branch; in the first one the relayout timeline may still be
                // running.
                uninstallAnimationTimeLine = null;
            }

        });
        // Flag 65536 stays set until one of the completion paths clears it.
        StatusManager.getInstance().setLauncherStatus(65536, true);
        uninstallAnimationTimeLine.start();
    }

    /**
     * Plays the animation without extra parameters.
     */
    public void handleAnimation(TrashAnimation.TRASH_ANIMATION animType, float time){
         handleAnimation(animType , time , null);
    }

    /**
     * All trash animations go through the TrashAnimation built in trashInit, so calling this
     * earlier would find no animation.
     */
    public void handleAnimation(TrashAnimation.TRASH_ANIMATION animType, float time, ArrayList<Object> params){
        animation.handleAnimation(animType , time, params);
    }

    public void applyTheme() {
        setRenderQueue(1);
    }

    /**
     * Sets the queue on the children only, which are the icon and the shadow; this node's own
     * queue is left alone.
     */
    @Override
    public void setRenderQueue(int queueID){
        for(int i = 0 ; i < getChildCount() ; i++){
            SceneNode child = getChildAt(i);
            if(child != null ){
                child.setRenderQueue(queueID);
            }
        }
    }

    /**
     * Gives the collision system the enter and exit results computed by enterTrash and exitTrash.
     */
    private class TrashViewCollisionListener implements CollideListener{

        @Override
        public int onCollideExit(CollisionData collideData) {
            return exitTrash(collideData);
        }

        @Override
        public int onCollideEnter(CollisionData collideData) {
            return enterTrash(collideData);
        }

    }
}
