/*
 * Tracks the lift, drag, drop and tap handling for one launcher cell on the home pages.
 * onTouchEvent sends engine events to the nested listeners: type 4 lifts the cell through
 * handleLongPress, types 13 and 2 go to onMove, type 12 goes to onUp, and type 6 goes to the tap
 * listener. handleLongPress and handleOnUP bracket a drag. The first starts the shared long-press
 * timeline, turns on batch input and locks hard keys. The second usually builds
 * pageCellUpAnimation, whose onComplete clears status flag 2, refreshes the database and unlocks
 * touch and hard keys. startDragIcon, updateDragIcon and endDragIcon run the same sequence from
 * outside coordinates, sharing onUpRunning and pageCellUpAnimation with the collision listener.
 */
package com.mitara.launcher.view;

import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.StartActivity;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.animations.TrashAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.CollisionData;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;

public class CellStatusForPage {
    private static final LOG log = LOG.getInstance(CellStatusForPage.class);
    /**
     * The cell whose state this object drives; startDragIcon replaces it, so every later call,
     * listener and animation callback acts on the new target.
     */
    private Cell mCell;
    /**
     * Cell and page index of the last collision that posted "cellCollideEnter"; -1 means none yet,
     * and resetCollisionListenerForPageCell restores -1 so the next collision always posts.
     */
    private int mPreCellIndex = -1;
    private int mPrePageIndex = -1;
    private Vector3f mIconBeginPosition;
    /**
     * Kept so a new multi-select notice cancels the previous one instead of stacking toasts.
     */
    private Toast mMutiselect_first_notice_toast;
    public CellStatusForPage(Cell cell) {
        mCell = cell;
    }
    /**
     * The listeners are inner-class instances, so they read and write this object's mCell,
     * onUpRunning and collision indices directly.
     */
    protected TouchListenerForPageCell touchListener = new TouchListenerForPageCell();
    protected SingleTapListenerForPageCell singleTapListener = new SingleTapListenerForPageCell();
    protected CollisionListenerForPageCell collisionListener = new CollisionListenerForPageCell();
    /**
     * Filled lazily by getNotificationManager on the first posted collision.
     */
    private NotificationManager mNotificationManager;
    private float MAX_RE_COLLIDE_DISTANCE = 50;
    /**
     * Non-null from the animated branch of handleOnUP until its onComplete; while set,
     * handleLongPress refuses to start a new lift.
     */
    private AnimationTimeLine pageCellUpAnimation = null;
    /**
     * Set true by onUp and endDragIcon just before handleOnUP, and cleared in onComplete or at
     * once in the branch with no up timeline; forceInvokeUp skips while true, and collisions are
     * forwarded to forceHandleMyAnimation while true.
     */
    private boolean onUpRunning = false;
    private float mNeedMoveX = 0;
    private float mNeedMoveY = 0;
    boolean isDraw = false;

    /**
     * Finishes the up timeline immediately if one exists; does nothing when no up is animating.
     */
    public void forceFinishCellUpAnim() {
        if(pageCellUpAnimation != null) {
            pageCellUpAnimation.forceFinish();
        }
    }

    public boolean cellIsUpAnimation() {
        return onUpRunning;
    }

    public TouchListenerForPageCell getTouchListener() {
        return touchListener;
    }

    public SingleTapListenerForPageCell getSingleTapListener() {
        return singleTapListener;
    }

    public CollisionListenerForPageCell getCollisionListener() {
        return collisionListener;
    }

    /**
     * Forgets the last collided cell and page so the next collision is treated as new.
     */
    public void resetCollisionListenerForPageCell() {
        mPrePageIndex = -1;
        mPreCellIndex = -1;
    }

    /**
     * Runs the up handling and then force-finishes the timeline it built; unlike onUp and
     * endDragIcon it does not set onUpRunning first.
     */
    public void forceInvokeUp() {
        if (!onUpRunning) {
            handleOnUP();
            forceFinishCellUpAnim();
        }
    }

    /**
     * handle cell up event
     */
    private void handleOnUP() {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "CellStatusForPage onUp ! cell name ==> " + mCell.getName());
        }
        if (pageCellUpAnimation != null) {
            log.error("page cell up error !!! pageCellUpAnimation is not null !");
        }
        MainView mainView = MainView.getInstance();
        DockView dockView = mainView.getDockView();
        PageView pageView = mainView.getPageView();
        // Refreshes the page view's geometric state before the branch below reads the cell's
        // parent and starts animations.
        pageView.forceUpdateGeometricState();

        pageView.disableAllPageForceRender();
        // When the cell's parent is the page view itself and no previous parent is recorded, no up
        // timeline is built: onUpRunning is cleared at once and the cell goes through
        // getCellDockStatus instead.
        if (PageView.sIsInstanceFromPageView(mCell.getParent()) && mCell.getPreParent() == null) {
            onUpRunning = false;
            mCell.convertToPageCell(false);
            mCell.getCellDockStatus().translateCellToDock();
        } else {
            // Resets the dock's remembered up and move collision indices so the next drag starts
            // without stale targets.
            dockView.resetPreCollideUpIndex();
            dockView.resetPreCollideMoveIndex();

            mCell.FLOAT_STATUS = false;
            // Finishes and drops the shared long-press timeline so it cannot keep animating under
            // the up animation and so handleLongPress can create a new one.
            if(Cell.cellLongPressAnimationTimeLine != null) {
                Cell.cellLongPressAnimationTimeLine.forceFinish();
                Cell.cellLongPressAnimationTimeLine = null;
            }
            // With status flags 32 and 16 both set, any float page animation is finished before
            // the cell drops.
            if(StatusManager.getInstance().getLauncherStatus(32)
                    && StatusManager.getInstance().getLauncherStatus(16)) {
                mainView.getFloatPageNode().forceFinishFloatPageAnimation();
            }
            // Drops queued page animation events so none run after the up animation.
            pageView.getAnimationController().clearAllAnimationEventInQueue();
            mCell.coverHide();
            // Ends the batch input mode that handleLongPress turned on.
            World.getInstance().getInputManager().setBatchMode(false);
            pageCellUpAnimation = new AnimationTimeLine();
            mCell.hideLongPressAppName(pageCellUpAnimation, 0.3f);
            // Every animation below adds itself to the one timeline passed in params, so they all
            // run together for 0.3 and complete through a single listener.
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(pageCellUpAnimation);
            dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, 0.3f, params);
            dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.CELL_BROADED, 0.3f, params);
            dockView.getTrashView().handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_FALL,
                    0.3f, params);
            pageCellUpAnimation.setAnimation(0, pageView.getAnimationController().cellUpOnPage());
            pageCellUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onComplete() {
                    // Post-effect teardown differs by theme: outside the Gaussian theme the main
                    // view effect is turned off only for the search app cell, while in it the cell
                    // always stops drawing with the effect.
                    if(Constants.sIsGaussianTheme) {
                        if (MainView.getInstance().getFloatPageNode() != null
                                && (MainView.getInstance().getFloatPageNode().getCurrentFloatPage() == mCell.getParent())) {
                            mCell.setDrawWithPostEffect(false);
                            if(SystemPreInstallApps.SEARCH.pkg.equals(mCell.getItemInfo().packageName)){
                                mCell.setShowMagnifyGlass(false);
                            }
                            // When the cell sits on the current float page, the post layer count
                            // is zeroed instead of turning off the main view's post effect.
                            Constants.sPostLayerCount = 0;
                        } else {
                            mCell.setDrawWithPostEffect(false);
                            if(SystemPreInstallApps.SEARCH.pkg.equals(mCell.getItemInfo().packageName)){
                                mCell.setShowMagnifyGlass(false);
                            }
                            MainView.getInstance().setUsePostEffect(false);
                        }
                    } else {
                        if(SystemPreInstallApps.SEARCH.pkg.equals(mCell.getItemInfo().packageName)){
                            mCell.setShowMagnifyGlass(false);
                            MainView.getInstance().setUsePostEffect(false);
                        }
                    }

                    mCell.restoreFromPending();
                    Cell.cellLongPressAnimationTimeLine = null;
                    mCell.setLockStatus();
                    dockView.setSelectedCell(null);
                    if (mCell.getCellBackgroundAnimation() != null) {
                        mCell.getCellBackgroundAnimation().forceFinish();
                    }

                    // With package tasks pending, flag 32 set and flag 16 unset, the float page is
                    // reset without animation.
                    if(DatabaseHandler.PackageTask.taskCount() > 0
                            && StatusManager.getInstance().getLauncherStatus(32)
                            && !StatusManager.getInstance().getLauncherStatus(16)) {
                        mainView.getFloatPageNode().resetPageNoAnimation();
                    }
                    // Clears flag 2, which the long-press path set after a successful lift; until
                    // this runs, handleLongPress does nothing.
                    StatusManager.getInstance().setLauncherStatus(2, false);
                    DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
                    // The timeline reference and onUpRunning are cleared before unlocking, so
                    // input that arrives right after the unlocks sees no up in progress.
                    pageCellUpAnimation = null;
                    onUpRunning = false;
                    // Releases the hard-key lock taken in handleLongPress and the touch lock taken
                    // just after start below.
                    mainView.unLockHardKey();
                    mainView.unLockTouchEvent();
                }
            });
            pageCellUpAnimation.start();
            // Touch stays locked from here until onComplete, so no new gesture can start during
            // the drop.
            mainView.lockTouchEvent();
            // The status bar is shown again only when flag 32 is unset.
            if (!StatusManager.getInstance().getLauncherStatus(32)) {
                mainView.showStatusBar();
            }
        }
    }

    /**
     * Returns true only when it actually lifts the cell; it returns false when flag 2 is already
     * set, or when a long-press or up timeline exists, in which case the page's selected cell is
     * cleared. Hard keys are locked whenever flag 2 is unset, even on the refusing branch.
     */
    private boolean handleLongPress() {
        boolean ret = false;
        if (LOG.ENABLE_DEBUG) {
            log.info("page cell handle longpress");
        }

        if (!StatusManager.getInstance().getLauncherStatus(2)) {
            MainView mainView = MainView.getInstance();
            DockView dockView = mainView.getDockView();
            PageView pageView = mainView.getPageView();
            TrashView trashView = dockView.getTrashView();
            mainView.lockHardKey();

            if (Cell.cellLongPressAnimationTimeLine == null && pageCellUpAnimation == null) {
                Cell.cellLongPressAnimationTimeLine = new AnimationTimeLine();
                // The start position is saved, and oldLocation gets a new copy of the location
                // vector, so later moves of the cell do not change the stored value.
                mCell.saveInitPos();
                mCell.showBackgroundOverlay(Cell.cellLongPressAnimationTimeLine,
                        0.2f);
                World.getInstance().getInputManager().setBatchMode(true);
                // An empty screen is added as a drop target unless the page view says not to.
                if(!pageView.doNotCreateEmptyPage()) {
                    pageView.createEmptyScreen();
                }
                dockView.setCollidedUpCell(null);
                mCell.FLOAT_STATUS = true;
                mCell.setInteractionState(1);
                Vector3f v = mCell.getLocation();
                mCell.getSaveData().oldLocation = new Vector3f(v);

                mCell.longPressCommonInvoke();

                // Trash and dock animations share the long-press timeline via params and run for
                // 0.2 alongside the background overlay.
                dockView.getTrashView().updateTrashByMode(Constants.sPageMode);
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(Cell.cellLongPressAnimationTimeLine);
                trashView.handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_APPEAR,
                        0.2f, params);
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_LONG_PRESSED,
                        0.2f, params);
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.CELL_NARROWED,
                        0.2f, params);
                Cell.cellLongPressAnimationTimeLine.start();
                dockView.getTrashView().setWaitingUninstallCell(null);
                // The dock area is recomputed and its cells are laid out for one extra slot,
                // capped at the mode's dock_app_count. For example, 3 cells with a maximum of 4
                // lay out 4 slots, 4 cells with a maximum of 4 stay at 4, and 5 cells with a
                // maximum of 4 are cut to 4.
                dockView.dockCellAreaRect = dockView.getDockCellArea(Constants.sPageMode, true, null);
                int cellCount = dockView.getDockCellCount();
                int maxCellCount = Constants.mode(Constants.sPageMode).dock_app_count;
                if(cellCount<maxCellCount) {
                    cellCount++;
                } else {
                    cellCount = maxCellCount;
                }
                dockView.calculateCellsLocation(cellCount, dockView.dockCellAreaRect);
                ret = true;
            } else {
                pageView.setSelectedCell(null);
                log.error("DEBUG", "handleLongPress() return by cellLongPressAnimationTimeLine is not null !");
            }
        }

        return ret;
    }

    /**
     * Returns true only when types 12, 13 or 2 reach the touch listener; long press and tap return
     * false. Empty cells only react to type 6 in MULTI_PAGE_MODE, and they always return false.
     */
    public boolean onTouchEvent(TouchEvent evt){
        boolean ret = false;
        if(mCell.isEmptyCell()) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "Constants.sPageMode ["
                                + Constants.sPageMode + "], Constants.MULTI_PAGE_MODE ["
                                + Constants.MULTI_PAGE_MODE + "]");
            }
            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE && evt.getType() == 6) {
                if (singleTapListener != null) {
                    singleTapListener.onClick(evt);
                }
            }
            return ret;
        }
        switch(evt.getType()) {
        case 12:
            if (touchListener != null) {
                touchListener.onUp(evt);
                ret = true;
            }
            break;
        case 13:
            if (touchListener != null) {
                touchListener.onMove(evt);
                ret = true;
            }
            break;
        case 2:
            if (touchListener != null) {
                touchListener.onMove(evt);
                ret = true;
            }
            break;
        case 4:
            // Flag 2 is set only after a lift that succeeded, which also blocks further long
            // presses until the drop completes.
            if (handleLongPress()) {
                StatusManager.getInstance().setLauncherStatus(2, true);
            }
            break;
        case 6:
            if (singleTapListener != null) {
                singleTapListener.onClick(evt);
            }
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Posts a "cellCollideEnter" notification, carrying the collision data, whenever the dragged
     * cell enters a different cell or page.
     */
    class CollisionListenerForPageCell implements SceneNode.CollideListener {
        public int onCollideEnter(CollisionData cd) {
            // While page animations play, nothing is posted; if an up is already running, the
            // collision is handed to forceHandleMyAnimation so it resolves with the drop.
            if(MainView.getInstance().getPageView().getAnimationController().hasAnimationPlaying()) {
                if(onUpRunning) {// fast touch case. user quick up the dragging Icon.
                    MainView.getInstance().getPageView().getAnimationController().forceHandleMyAnimation(cd);
                }
                return 0;
            }

            Cell collided = (Cell)cd.getCollidedNode();
            Cell selected = MainView.getInstance().getPageView().getSelectedCell();

            // A collision needs a selected cell to compare against; without one this throws
            // instead of returning.
            if(selected == null) {
                throw new RuntimeException("### selected cell is null,collided is wrong");
            }

            // The selected cell's own page status, not this object's, decides whether it is
            // mid-drop.
            if(selected.getCellPageStatus().cellIsUpAnimation()) {
                MainView.getInstance().getPageView().getAnimationController().forceHandleMyAnimation(cd);
                return 0;
            }

            // A nonzero side result means the touch is at a screen edge; such collisions are
            // ignored, since updateDragIcon passes the same whichSide result to changeScreen.
            int result = mCell.whichSide(selected.getTouchX());
            if(result != 0) {
                //do not calculate left and right
                return 0;
            }

            // The collided cell's grid index comes from its row and column, and its page index
            // from its parent page.
            int collidedCellIndex = Page.getCellIndex(collided.getRowIndex(), collided.getColIndex());
            Page collidedPage = (Page)collided.getParent();

            int collidedPageIndex = MainView.getInstance().getPageView().getPageIndex(collidedPage);

            // Notifications are de-duplicated: the first enter always posts, and later ones post
            // only when the cell or page index changes. For example, staying over cell 5 on page 1
            // posts once, and then moving to cell 6 posts again.
            if (cd.isFirstEnter()) {
                Notification n = new Notification();
                n.addData(cd);
                getNotificationManager().postNotification("cellCollideEnter", n);
                mPreCellIndex = collidedCellIndex;
                mPrePageIndex = collidedPageIndex;
            } else {
                if (collidedCellIndex != mPreCellIndex || collidedPageIndex != mPrePageIndex) {
                    Notification n = new Notification();
                    n.addData(cd);
                    getNotificationManager().postNotification("cellCollideEnter", n);
                    mPreCellIndex = collidedCellIndex;
                    mPrePageIndex = collidedPageIndex;
                }
            }
            return 0;
        }

        public int onCollideExit(CollisionData cd) {
            return 0;
        }
    }

    /**
     * Fetches the current manager on first use and reuses it afterwards.
     */
    private NotificationManager getNotificationManager(){
        if(mNotificationManager == null){
            mNotificationManager = NotificationManager.getCurrentNotificationManager();
        }
        return mNotificationManager;
    }

    /**
     * onDown and onMove do nothing here; the dragged position is set through updateDragIcon
     * instead.
     */
    public class TouchListenerForPageCell implements SceneNode.TouchListener {
        public void onDown(TouchEvent evt) {
        }

        public void onMove(TouchEvent evt) {
        }
        private ArrayList<ArrayList<Vector2f>> createBezierSeg() {
            ArrayList<Vector2f> seg1 = new ArrayList<Vector2f>();
            seg1.add(new Vector2f(0, 0));
            seg1.add(new Vector2f(0.1648f, 0f));
            seg1.add(new Vector2f(0.1848f, 0.0425f));
            seg1.add(new Vector2f(0.2825f, 0.2740f));
            ArrayList<Vector2f> seg2 = new ArrayList<Vector2f>();
            seg2.add(new Vector2f(0.2825f, 0.2740f));
            seg2.add(new Vector2f(0.3949f, 0.5401f));
            seg2.add(new Vector2f(0.5956f, 1.0f));
            seg2.add(new Vector2f(1.0f, 1.0f));
            ArrayList<ArrayList<Vector2f>> segments = new ArrayList<ArrayList<Vector2f>>();
            segments.add(seg1);
            segments.add(seg2);
            return segments;
        }

        /**
         * Acts only while the page view has a selected cell; the unlock-animation check only logs
         * and does not stop the drop.
         */
        public void onUp(TouchEvent evt) {

            if (MainView.getInstance().getPageView().getSelectedCell() != null) {
                if (MainView.getInstance().getPageView().getAnimationController().isUnlockAnimationInit()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("## Poweroff first!!!!");
                    }
                }

                // Set before handleOnUP so that collisions during the drop are forwarded rather
                // than posted; the no-timeline branch clears it again at once.
                onUpRunning = true;
                handleOnUP();
            }
        }
    }

    public class SingleTapListenerForPageCell implements SceneNode.SingleTapListener {
        /**
         * In edit mode a tap toggles multi-select on non-empty cells; otherwise it opens the app
         * or switches page according to the click action.
         */
        public void onClick(TouchEvent evt) {
            Constants.ClickAction action = null;

            ItemInfo info = mCell.getItemInfo();
            if (MainView.getInstance().isEditMode()) {
                if(!mCell.isEmptyCell()){
                    if (!mCell.getCellHasAnimationStatus(Cell.CELL_IN_MULTI_SELECT)
                            && !MainView.getInstance().getPageView().mMultiSelectNode.multiSelectListFull()) {
                        // A toast is shown only when this selection makes the count exactly 1; it
                        // runs on the UI thread and cancels any earlier notice.
                        int count = mCell.setCellSelected();
                        if (count == 1) {
                            Launcher.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMutiselect_first_notice_toast != null)
                                        mMutiselect_first_notice_toast.cancel();

                                    mMutiselect_first_notice_toast = Toast.makeText(Launcher.getInstance(), ResIds.string.mutiselect_first_notice,
                                            Toast.LENGTH_SHORT);

                                    mMutiselect_first_notice_toast.show();

                                }

                            });
                        }
                    } else if(mCell.getCellHasAnimationStatus(Cell.CELL_IN_MULTI_SELECT)){
                        mCell.clearCellSelected();
                    } else if(MainView.getInstance().getPageView().mMultiSelectNode.multiSelectListFull()){
                        // When the list is full, the limit shown is 9 for page style 1 and 16 for
                        // page style 2; other styles show no message.
                        if(Constants.sPageStyle == 1) {
                            Launcher.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(MainView.getInstance().getLauncherApplication(),
                                            MainView.getInstance().getLauncherApplication().getString(ResIds.string.at_most, 9),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else if (Constants.sPageStyle == 2) {
                            Launcher.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(MainView.getInstance().getLauncherApplication(),
                                            MainView.getInstance().getLauncherApplication().getString(ResIds.string.at_most, 16),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            } else {
                // Empty cells in MULTI_PAGE_MODE always get SWITCH_PAGE, whatever the mode's
                // configured action.
                action = Constants.getClickAction(Constants.sPageMode);
                if (Constants.sPageMode == Constants.MULTI_PAGE_MODE && mCell.isEmptyCell()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "set action to Constants.ClickAction.SWITCH_PAGE");
                    }
                    action = Constants.ClickAction.SWITCH_PAGE;
                }
                // Actions other than OPEN_APP are handled only when flag 32 is unset or flag 16 is
                // set. Otherwise control falls to the launch branch: for example, SWITCH_PAGE with
                // 32 set and 16 unset launches the cell's app when item info exists.
                if (action != Constants.ClickAction.OPEN_APP
                        && (!StatusManager.getInstance().getLauncherStatus(32)
                                || StatusManager.getInstance().getLauncherStatus(16))) {
                    if (action == Constants.ClickAction.SWITCH_PAGE) {
                        if (LOG.ENABLE_DEBUG) {
                            log.info("DEBUG", "Constants.ClickAction.SWITCH_PAGE");
                        }
                        Page page = (Page)mCell.getParent();
                        // Switching is skipped for an empty page.
                        if (!page.isEmpty()) {
                            MainView.getInstance().getPageView().switchPageMode(page);
                        }
                    } else {
                        log.error("DEBUG", "unknown click action, name ==> " + Constants.getActionName(action));
                    }
                } else if (info != null) {
                    // Launching also needs APP_CAN_EXEC; when it is false the tap is only logged.
                    if (!mCell.APP_CAN_EXEC) {
                        log.error("DEBUG", "can't execute app by APP_CAN_EXEC is false !");
                    } else {
                        StartActivity startActivity = new StartActivity(mCell);
                        startActivity.launch();
                    }
                }
            }
        }
    }

    /**
     * Retargets this object to targetCell and then takes the same long-press path as a type 4
     * event, returning whether the lift started.
     */
    public boolean startDragIcon(Cell targetCell) {
        mCell = targetCell;
        boolean ret = true;

        if (handleLongPress()) {
            StatusManager.getInstance().setLauncherStatus(2, true);
        } else {
            ret = false;
        }

        return ret;
    }

    public void initDragIcon() {

    }

    /**
     * Converts screen coordinates, with the origin at the top left and y pointing down, into
     * centred y-up coordinates offset by the drag point. For example, on a 1080 by 1920 screen,
     * touching 540,960 with a zero drag point gives 0,0. Only y is clamped, to plus or minus half
     * the screen height.
     */
    public void updateDragIcon(float changeX, float changeY, float x, float y) {
        float dstX = x - mCell.mDragPointX - (Constants.screen_width / 2);
        float dstY = Constants.screen_height / 2 - (y + mCell.mDragPointY);
        if(dstY > Constants.screen_height / 2) {
            dstY = Constants.screen_height / 2;
        } else if(dstY < -Constants.screen_height / 2) {
            dstY = -Constants.screen_height / 2;
        }

        // The centred point is mapped into the parent's local space with the inverse world
        // transform; the temporary vectors are released once the translation is set.
        Transform t = mCell.getParent().getWorldTransform();
        Transform tinv = t.inverse();
        TempVars tempVars = TempVars.get();
        Vector3f resultL = tempVars.vect1;
        Vector3f inputL = tempVars.vect2;

        inputL.set(dstX, dstY, 0);
        resultL = tinv.transformVector(inputL, resultL);

        float cameraZ = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
        // The z used is the one the page view derives for scale 1.05 at the current camera z, and
        // it is applied with the local x and y.
        float upZ = MainView.getInstance().getPageView().createZFromScale(1, 0, cameraZ, 1.05f);
        mCell.setTranslate(resultL.x, resultL.y, upZ);

        tempVars.release();
        mCell.updateGeometricState();

        // The long-press app name is hidden once the cell counts as away.
        if(mCell.isAway()) {
            mCell.hideLongPressAppName(null, 0.1f);
        }
        // The cover is shown when flag 32 is unset, or when flags 32 and 16 are both set.
        if((!StatusManager.getInstance().getLauncherStatus(32))
               || (StatusManager.getInstance().getLauncherStatus(32)
                       && StatusManager.getInstance().getLauncherStatus(16))) {
            mCell.coverShow();
        }

        // The edge side under the finger is passed on so the page view can change screen while
        // dragging.
        int result = mCell.whichSide(x);
        MainView.getInstance().getPageView().changeScreen(result);
    }

    /**
     * Works like onUp, but it first stores the release point so the fast up can use it.
     */
    public void endDragIcon(float x, float y) {
        if (MainView.getInstance().getPageView().getSelectedCell() != null) {
            if (MainView.getInstance().getPageView().getAnimationController().isUnlockAnimationInit()) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("## Poweroff first!!!!");
                }
            }

            onUpRunning = true;
            MainView.getInstance().setScreenXYForFastUp(x, y);
            handleOnUP();// make up fast
        }
    }
}
