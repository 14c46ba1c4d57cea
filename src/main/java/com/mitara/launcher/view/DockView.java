package com.mitara.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import aurelienribon.tweenengine.Timeline;

import com.mitara.home.Launcher;
import com.mitara.home.tracker.LauncherAgent;
import com.mitara.home.tracker.TrackerConstants;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.sort.HandleIconSort;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.Camera;
import com.mitara.smengine.CollisionData;
import com.mitara.smengine.Event;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TMotionEvent;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DockView extends SceneNode {
    private static final LOG log = LOG.getInstance(DockView.class);
    /**
     * Full-width background rect created in create(). Its material switches between a
     * single-texture variant and a two-texture blurred variant depending on the Gaussian theme
     * flag. setColor, changeLayerForTheme and updateUV dereference it without a check, so they
     * need create() to have run first.
     */
    private RectNode mBackgroundNode;
    /**
     * Cells currently on the dock, in insertion order. List order drives doDockLayout and hit
     * testing, while each cell's own index drives getCellByIndex. The two orders can differ until
     * updateDockCellIndex reassigns indices from the cells' x positions.
     */
    private ArrayList<Cell> mDockCells = new ArrayList<Cell> ();
    private DockViewAnimation animation;
    private DotView mDotView;
    private TrashView mTrashView;
    private SettingButton mSettingView;
    private Cell mSelectedCell;
    /**
     * Set once a fling has triggered a dock action, so onTouchEvent acts at most once per gesture.
     * It is cleared again on each ACTION_DOWN seen by onInterceptTouchEvent.
     */
    private boolean mHasDoneSliding;
    /**
     * Holds the three clone docks built by getCellChangeThemeAnimation: index 0 keeps the current
     * look, 1 carries the incoming theme with its cells, and 2 carries only the incoming
     * background.
     */
    private DockView[] mNodes = new DockView[3];

    public RectNode mSortConfirmButton;
    public RectNode mSortCancelButton;
    public RectNode mSortBubble;

    private Cell collidedUpCell = null;

    /**
     * Blurred backdrop used only around icon sorting. getGaussianBackAnimForIconSort(false)
     * creates it and the completion of the show animation removes it again.
     */
    private RectNode mBackGaussianNode;
    /**
     * Scratch buffers that updateUV reuses for the dock's world position and its eight screen
     * texture coordinates, so no allocation happens per draw.
     */
    private Vector3f mBackPos = new Vector3f();
    private float[] mBackUV = new float[8];
    /**
     * Mesh key built from the node name, so the real dock and each theme clone ("origin",
     * "target", "next") register separate meshes for their screen-space coordinates.
     */
    private String mBackMeshName;

    /**
     * Identifies the two sort-mode buttons whose positions getDockComponentLoc computes.
     */
    public enum Component {
        SORT_CONFIRM_BUTTON,SORT_CANCEL_BUTTON,
    }

    /**
     * Shared by the confirm and cancel buttons and tells them apart by identity. Any other node
     * falls through both branches, leaves preClick false and so also skips the status-bar refresh
     * at the end.
     */
    private OnClickListener sortConfirmListener = new OnClickListener (){
        @Override
        public void onClick(SceneNode v) {
            if (v == null) {
                return;
            }
            final HandleIconSort sortAction = HandleIconSort.getInstance();
            boolean preClick = false;
            if (v == mSortConfirmButton) {
                // The sort type is read back from the status bar, where handleSortButtonClick
                // stored it when the sort began.
                int sortType = MainView.getInstance().getStatusBar().mSortType;
                trackSortAction(true, sortType);
                preClick = true;
                log.error("onClick mSortConfirmButton");
                // Clears the same launcher status flag that handleSortButtonClick set to true when
                // sorting began.
                StatusManager.getInstance().setLauncherStatus(524288, false);
                // Confirm stores action type 101 and cancel stores 100, which keeps them apart
                // from the sort types 1 to 4 that the same field holds while a sort is pending.
                sortAction.actionType = 101;
                float aniTime = 0.3f;
                List<Object> list = new ArrayList<Object>();
                final AnimationTimeLine timeLine = new AnimationTimeLine();
                list.add(timeLine);
                // Hard keys and touch stay locked while the confirm animation runs. The completion
                // listener below clears the sort state and unlocks both.
                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();
                handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.ICON_SORT_CONFIRM_ANIM, aniTime, list);
                // The listener is attached before start() is called, so the completion callback is
                // in place before the timeline can run.
                timeLine.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        if (HandleIconSort.getInstance() != null) {
                            HandleIconSort.getInstance().clear();
                        }
                        MainView.getInstance().unLockHardKey();
                        MainView.getInstance().unLockTouchEvent();
                    }
                });
                timeLine.start();
                // The database refresh is requested as soon as the animation starts, not when it
                // completes.
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
            } else if (v == mSortCancelButton) {
                int sortType = MainView.getInstance().getStatusBar().mSortType;
                trackSortAction(false, sortType);
                preClick = true;
                log.error("onClick mSortCancelButton");
                StatusManager.getInstance().setLauncherStatus(524288, false);
                sortAction.actionType = 100;
                // Cancel restores from the page-data backup that handleSortButtonClick captured.
                // Without a backup there is nothing to restore, so the method throws before
                // locking input or calling beginSortIcon.
                if (sortAction.bakData == null) {
                    throw new IllegalArgumentException("mSortCancelButton error, bakData is null");
                }
                // Input is locked before beginSortIcon runs; unlike the confirm branch, no unlock
                // is registered in this branch.
                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();
                sortAction.beginSortIcon();
            }

            // Both buttons end the same way: the sort prompt text on the status bar is hidden at
            // once, and the normal status-bar text is shown on a separate timeline with a 0.45
            // duration.
            if (preClick) {
                MainView mainView = MainView.getInstance();
                AnimationTimeLine stimeLine = new AnimationTimeLine();
                mainView.getStatusBar().hideTextOnStatusBar(null, 0);
                mainView.showStatusBarText(stimeLine, 0.45f, 0);
                stimeLine.start();
            }
        }
    };

    /**
     * The four sort buttons, ordered usage frequency, color, install time, category. This order
     * must match the index chain in createLongClickEvent and the text table in initSortBubble,
     * since all three are indexed by the same position.
     */
    public RectNode[] sortButtons = null;
    public RectNode mApplyUsageFrequencySortButton;
    public RectNode mApplyColorSortButton;
    public RectNode mApplyInstallTimeSortButton;
    public RectNode mApplyCategorySortButton;

    public RectNode[] sortBubbles = null;

    public BoundingRect dockCellAreaRect = null;

    /**
     * Cells are loaded from the model and the listeners are attached, but nothing else exists yet.
     * create() builds the background, buttons, trash and dots, and then lays the cells out.
     */
    public DockView(String name) {
        super(name);
        initAppOnDock(null);
        setLongPressListener(new MyLongPressListener());
        setTouchListener(new MyTouchListener());
        setSingleTapListener(new MySingleTapListener());
        setCollideListener(new DockCollideListener());
        enableShowAppName(Constants.SHOW_APP_NAME);
        animation = new DockViewAnimation(this);
        mBackMeshName = "dock_" + name + "two.texture.cell";
    }

    /**
     * Same as the one-argument constructor, but passes the paint on to every cell's text. The
     * theme clones use this form with the app-text paint.
     */
    public DockView(String name, Paint textPaintTemp) {
        super(name);
        initAppOnDock(textPaintTemp);
        setLongPressListener(new MyLongPressListener());
        setTouchListener(new MyTouchListener());
        setSingleTapListener(new MySingleTapListener());
        setCollideListener(new DockCollideListener());
        enableShowAppName(Constants.SHOW_APP_NAME);
        animation = new DockViewAnimation(this);
        mBackMeshName = "dock_" + name + "two.texture.cell";
    }

    public void setSelectedCell(Cell cell) {
        this.mSelectedCell = cell;
    }

    public Cell getSelectedCell() {
        return mSelectedCell;
    }

    public Cell getCollidedUpCell() {
        return collidedUpCell;
    }

    public void setCollidedUpCell(Cell cell) {
        collidedUpCell = cell;
    }

    /**
     * Places the button's centre just beyond a screen edge: half the window plus half the button
     * width from the middle, on the left for RIGHT habit and on the right otherwise. The width is
     * the single-page size divided by the multi/single cell-width ratio. For example, a 1080
     * window, a 120 button and a ratio of 1 give x = -600 or 600.
     */
    public Vector3f getSettingButtonHiddenLocation() {
        LayoutProperty multiPageLP = Constants.mode(Constants.MULTI_PAGE_MODE);
        LayoutProperty singlePageLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float scalex = multiPageLP.cell_width/singlePageLP.cell_width;
        float setting_width = Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button / scalex;
        float x;
        if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
            x = -(Constants.window_width + setting_width) / 2;
        } else {
            x = (Constants.window_width + setting_width) / 2;
        }
        return new Vector3f(x, 0, 0);
    }

    public Vector3f getSettingButtonShowLocation() {
        int cellCount = mDockCells.size();
        return getSettingButtonShowLocation(cellCount);
    }

    /**
     * Puts the button in the space beside the cell area, using the same width rule as
     * getTrashLocationByMode. For a 1080 window and 3 cells, xWidth = 1080 / 4 * 3 = 810, and the
     * leftover 270 gives a left-top x of 135 for RIGHT habit or 810 + 135 = 945 otherwise. Four
     * cells also get three quarters rather than 4/5, and zero cells put the button at 540 for
     * either habit.
     */
    public Vector3f getSettingButtonShowLocation(int cellCount) {
        int xWidth;
        if (cellCount == 4) {
            xWidth = Constants.window_width / 4 * 3;
        } else {
            if (cellCount == 0) {
                xWidth = 0;
            } else {
                xWidth = Constants.window_width / (cellCount + 1) * cellCount;
            }
        }
        int w;
        if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
            w = (Constants.window_width - xWidth) / 2;
        } else {
            w = xWidth + (Constants.window_width - xWidth) / 2;
        }
        // The button is vertically centred on the multi-page dock height but converted against the
        // single-page dock height, which is the reference area for all dock children.
        float h = Constants.mode(Constants.MULTI_PAGE_MODE).dock_height * 0.5f;
        Vector3f setingShowLocation = new Vector3f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(w, h, Constants.window_width,
                Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height, setingShowLocation);
        return new Vector3f(setingShowLocation.x, setingShowLocation.y, 0);
    }

    /**
     * Linear search by item id over the dock cells. If nothing matches, it falls back to the cell
     * the trash view holds while waiting for uninstall, and returns null when neither source has
     * it.
     */
    public Cell getDockCellById(long id) {
        Cell foundCell = null;
        if (mDockCells.size() > 0) {
            for (int i = 0;i < mDockCells.size();i++) {
                if (mDockCells.get(i).getItemInfo().id == id) {
                    foundCell = mDockCells.get(i);
                    break;
                }
            }
        }
        if (foundCell == null && mTrashView != null && mTrashView.getWaitingUninstallAppInfo() != null) {
            foundCell = mTrashView.getWaitingUninstallAppInfo();
        }
        return foundCell;
    }

    /**
     * Applies the flag to every non-null cell already in the list; cells created afterwards get it
     * only from their own construction.
     */
    public void enableShowAppName(boolean enable) {
        if (mDockCells != null && mDockCells.size() > 0) {
            for (Cell cell : mDockCells) {
                if (cell != null) {
                    cell.enableShowAppName(enable);
                }
            }
        }
    }

    /**
     * Renumbers cells from left to right by sorted x coordinate, not by list order. For cells at x
     * = 200, -100 and 50, the sorted order is -100, 50, 200, so the cells receive indices 2, 0 and
     * 1 in list order.
     */
    public void updateDockCellIndex() {
        int dockCellCount = mDockCells.size();

        if (dockCellCount == 0) {
            return;
        } else if (dockCellCount == 1) {
            mDockCells.get(0).setCellIndex(0);
        } else {
            // The map from x to cell turns the sorted x values back into cells.
            HashMap<Float, Cell> cellMap = new HashMap<Float, Cell>();
            float[] xIndexes = new float[dockCellCount];
            for (int i = 0;i < dockCellCount;i++) {
                cellMap.put(mDockCells.get(i).getLocation().x, mDockCells.get(i));
                xIndexes[i] = mDockCells.get(i).getLocation().x;
            }

            Arrays.sort(xIndexes);

            for (int i = 0;i < xIndexes.length;i++) {
                cellMap.get(xIndexes[i]).setCellIndex(i);
            }
        }
    }

    /**
     * Rejects indices outside 0..size-1, then scans for the cell whose assigned index equals the
     * argument. It returns null when no cell carries that index.
     */
    public Cell getCellByIndex(int index) {
        Cell ret = null;
        if (mDockCells != null && mDockCells.size() != 0 && index < mDockCells.size() && index >= 0) {
            for (Cell cell : mDockCells) {
                if (cell != null && cell.getCellIndex() == index) {
                    ret = cell;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Adds the cell only when the list does not already contain it, so repeated calls add it once.
     */
    public boolean addDockCellToList(Cell cell) {
        if (!mDockCells.contains(cell)) {
            mDockCells.add(cell);
        }
        return false;
    }

    /**
     * A null cell raises an exception rather than returning false.
     */
    public boolean isExistOnDock(Cell cell) {
        if (cell == null) {
            throw new NullPointerException("isExistOnDock cell is null");
        }
        return mDockCells.contains(cell);
    }

    public void removeDockCell(Cell cell) {
        if (cell != null && mDockCells.contains(cell)) {
            mDockCells.remove(cell);
        }
    }

    public SettingButton getSettingButton() {
        return mSettingView;
    }

    /**
     * Builds every dock part except the cells, in a fixed order. The background comes first, then
     * the setting button, dots, trash and sort buttons, and finally doDockLayout places the cells
     * loaded by the constructor.
     */
    public void create() {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "dockView init !");
        }
        // the dock content is laid out with the single page mode properties
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // The background spans the full window width and the single-page dock height. It is drawn
        // with blending and a (-1, -2) polygon offset to separate it in depth from coplanar
        // geometry.
        mBackgroundNode = RectNode.createSimpleTextureRect(
                "dock", Constants.window_width, prop.dock_height, 0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        // In a Gaussian theme the two-texture material combines the dock image with the shared
        // blur texture. VBOs are turned off on that path, and updateUV later supplies the
        // screen-space coordinates for the blur.
        if (Constants.sIsGaussianTheme) {
            m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
        }
        mBackgroundNode.setMaterial(m);
        if (Constants.sIsGaussianTheme) {
            mBackgroundNode.setTextureName(0, ResourceValue.path("dock_back.png", true));
            mBackgroundNode.setTextureName(1, "t_blur_background");
            mBackgroundNode.getRenderState().setIsUseVBO(false);
        } else {
            mBackgroundNode.setImageName(ResourceValue.path("dock_back.png", true));
        }
        mBackgroundNode.setIsEnableBlend(true);
        mBackgroundNode.getRenderState().setIsPolygonOffset(true);
        mBackgroundNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackgroundNode.setRenderQueue(1);
        addChild(mBackgroundNode);

        // Layers come from the LayerManager entry for the current layer status, which is why
        // updateLayer reapplies them whenever that status changes.
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(getLayStatus());
        mBackgroundNode.setLayer(dockLayer.DOCK_BACKGROUND_LAYER);
        createSettingButton();

        // One dot per page, with at least one dot even when the page view reports no screens.
        int dotNum = MainView.getInstance().getPageView().getScreenCount();
        if (dotNum == 0) {
            dotNum = 1;
        }

        mDotView = new DotView("DotView", Constants.window_width, prop.dock_height, prop.dot_width,
                prop.dot_height);
        mDotView.create(dotNum, 0);
        addChild(mDotView);
        mDotView.updateDotViewLocation();

        updateGeometricState();

        // The dot view is created and positioned, then hidden through an event sent with zero
        // delay, so the hiding happens on the event queue rather than inline.
        new Event (100) {
            @Override
            public void run() {
                mDotView.setVisibility(false);
            }
        }.send(0);

        // The trash position depends on the cell count loaded in the constructor, and the cells
        // themselves are placed last.
        createTrashView();
        createSortButtons();
        doDockLayout();
    }

    /**
     * Pending long-press event for a sort button; the event sets this back to null when it fires.
     */
    Event mLongClick;
    /**
     * Becomes false once a long press has fired during the current touch, so the following
     * ACTION_UP hides the bubble instead of applying a sort.
     */
    private boolean mCanDoUp = true;

    /**
     * Builds the delayed long-press action for a sort button. The button's position in sortButtons
     * order (usage 0, color 1, install 2, category 3) selects which bubble SHOW_BUBBLE_FOR_SORT
     * shows. Any other node shows nothing but still marks the press as consumed.
     */
    private Event createLongClickEvent(SceneNode view) {
        final SceneNode itemView = view;
        Event e = new Event(100) {
            @Override
            public void run() {
                log.error("##### do long click");
                if (itemView != null) {
                    int index = -1;
                    if (itemView == mApplyUsageFrequencySortButton) {
                        index = 0;
                    } else if (itemView == mApplyColorSortButton) {
                        index = 1;
                    } else if (itemView == mApplyInstallTimeSortButton) {
                        index = 2;
                    } else if (itemView == mApplyCategorySortButton) {
                        index = 3;
                    }
                    if (index > -1) {
                        DockViewAnimation.DOCK_VIEW_ANIMATION animType = DockViewAnimation.DOCK_VIEW_ANIMATION.SHOW_BUBBLE_FOR_SORT;
                        float animTime = 0.18f;
                        List<Object> params = new ArrayList<Object>();
                        params.add(index);
                        handleAnimation(animType, animTime, params);
                    }
                }
                mCanDoUp = false;
                mLongClick = null;
            }
        };
        return e;
    }

    /**
     * Cancels the queued long-press event, if any, through the world's event manager.
     */
    private void removeLongClick() {
        if (mLongClick != null) {
            World.getInstance().getEventManager().removeEvent(mLongClick);
        }
    }

    /**
     * Schedules the long press after the platform long-press timeout, converted from milliseconds
     * to seconds for send. With a 500 ms timeout, for example, the event fires after 0.5.
     */
    private void sendLongClick(SceneNode view) {
        float longClickTimeout_ms = ViewConfiguration.getLongPressTimeout();
        mLongClick = createLongClickEvent(view);
        mLongClick.send(longClickTimeout_ms / 1000);
    }

    /**
     * Maps the pressed button to a sort type (color 1, install time 2, usage 3, category 4) and
     * starts that sort; any other node gives -1 and nothing happens. Pressing the color button
     * stores 1 in the status bar's mSortType, which the completion listener later reads to pick
     * the color confirmation title.
     */
    private void handleSortButtonClick(SceneNode view) {
        int sortType = -1;
        if (view == mApplyColorSortButton) {
            sortType = 1;
        } else if (view == mApplyInstallTimeSortButton) {
            sortType = 2;
        } else if (view == mApplyUsageFrequencySortButton) {
            sortType = 3;
        } else if (view == mApplyCategorySortButton) {
            sortType = 4;
        }
        log.error("DEBUG", "sort type == " + sortType);
        if (sortType > 0) {
            // Any earlier sort state is cleared before a new sort instance is created.
            if (HandleIconSort.getInstance() != null) {
                HandleIconSort.getInstance().clear();
            }
            MainView mainView = MainView.getInstance();
            PageView pageView = mainView.getPageView();
            final AnimationTimeLine timeLine = new AnimationTimeLine();
            // The current status-bar text fades out first, and the sort prompt is shown only when
            // that finishes. The prompt reads mSortType at completion time rather than capturing
            // it here.
            mainView.hideStatusBarText(timeLine, 0.45f);
            mainView.getStatusBar().mSortType = sortType;
            timeLine.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    MainView mv = MainView.getInstance();
                    if (mv != null) {
                        int sortType = mv.getStatusBar().mSortType;
                        int resId = -1;
                        switch (sortType) {
                        case 1:
                            resId = ResIds.string.confirm_sort_by_color_dialog_title_1;
                            break;
                        case 2:
                            resId = ResIds.string.confirm_sort_by_install_dialog_title_1;
                            break;
                        case 3:
                            resId = ResIds.string.confirm_sort_by_usage_dialog_title_1;
                            break;
                        case 4:
                            resId = ResIds.string.confirm_sort_by_category_dialog_title_1;
                            break;
                        default:
                            break;
                        }
                        String text = null;
                        // A sort type outside 1..4 leaves resId at -1 and passes null text to the
                        // status bar.
                        if (resId > 0) {
                            text = Launcher.getInstance().getString(resId);
                        }
                        AnimationTimeLine showTextTimeLine = new AnimationTimeLine();
                        MainView.getInstance().getStatusBar().showTextOnStatusBar(showTextTimeLine, 0.45f, text);
                        showTextTimeLine.start();
                    }
                }
            });
            timeLine.start();
            // The page data is cloned before handleSort rearranges icons, which gives the cancel
            // button something to restore. The launcher status flag set here is cleared again by
            // confirm or cancel.
            HandleIconSort sortAction = HandleIconSort.createInstance(sortType);
            sortAction.actionType = sortType;
            sortAction.bakData = pageView.clonePageViewData();
            StatusManager.getInstance().setLauncherStatus(524288, true);
            sortAction.handleSort();
        }
    }

    /**
     * Gesture handling for the four sort buttons. Down arms a long-press timer; up either applies
     * the sort or, after a long press, hides the bubble; cancel only hides the bubble. Every
     * event, including one with a null node, is reported as consumed.
     */
    private OnTouchListener sortButtonListener = new OnTouchListener () {
        @Override
        public boolean onTouch(SceneNode v, TMotionEvent event) {
            SceneNode view = null;
            if (v == null) {
                return true;
            }
            view = v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                log.error("### action down");
                removeLongClick();
                sendLongClick(view);
                // Reset after arming, so each new press starts as a potential click.
                mCanDoUp = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                log.error("### action move");
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                log.error("### action up");
                removeLongClick();
                // A long press already fired during this touch, so the release only hides the
                // bubble and applies no sort.
                if (!mCanDoUp) {
                    if (mSortBubble != null) {
                        DockViewAnimation.DOCK_VIEW_ANIMATION animType
                            = DockViewAnimation.DOCK_VIEW_ANIMATION.HIDE_BUBBLE_FOR_SORT;
                        float animTime = 0.18f;
                        handleAnimation(animType, animTime, null);
                    }
                    return true;
                }
                handleSortButtonClick(view);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                log.error("### action cancel");
                removeLongClick();
                if (mSortBubble != null) {
                    DockViewAnimation.DOCK_VIEW_ANIMATION animType = DockViewAnimation.DOCK_VIEW_ANIMATION.HIDE_BUBBLE_FOR_SORT;
                    float animTime = 0.18f;
                    handleAnimation(animType, animTime, null);
                }
            }
            return true;
        }
    };

    /**
     * Detaches the bubble, clears it with its children and deletes its shared texture, so the next
     * bubble is built from a fresh bitmap.
     */
    public void clearSortBubble() {
        if (mSortBubble != null) {
            String texName = "sort_bubble_texture";
            TextureManager tm = World.getInstance().getTextureManager();
            mSortBubble.removeFromParent();
            mSortBubble.clear(true);
            tm.deleteTexture(texName);
        }
    }

    /**
     * Builds a text bubble above the sort button at position. The position must be 0 to 3 because
     * it indexes both sortButtons and the matching text table. The texture is deleted before the
     * lookup, so the bitmap is rendered from the current string each time.
     */
    public void initSortBubble(int position) {
        clearSortBubble();
        String texName = "sort_bubble_texture";
        int[] textTable = {
                ResIds.string.sort_by_usage_frequency,
                ResIds.string.sort_by_color,
                ResIds.string.sort_by_install_time,
                ResIds.string.sort_by_category,
        };
        LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(getLayStatus());
        RectNode button = sortButtons[position];
        int textResId = textTable[position];
        String displayText = LauncherApplication.getInstance().getString(textResId);
        String textureName = texName;
        TextureManager tm = World.getInstance().getTextureManager();
        tm.deleteTexture(textureName);
        Texture texture = World.getInstance().getTextureManager().getTexture(textureName);
        int w;
        int h;
        // When the lookup misses, the bitmap's size becomes the rect size and the new texture is
        // marked recyclable.
        if (texture == null) {
            Bitmap bt = Utils.getSortIconBubbleBitmap(
                    LauncherApplication.getInstance(), displayText);
            texture = new Texture(bt);
            tm.setTexture(textureName, texture);
            texture.setCanRecycle(true);
            w = bt.getWidth();
            h = bt.getHeight();
        } else {
            w = (int) texture.getWidth();
            h = (int) texture.getHeight();
        }
        RectNode bubbleRect = RectNode.createSimpleTextureRectWithoutMaterial(
                textureName + "_rect", w, h, 0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        bubbleRect.setMaterial(m);
        RenderState rs = bubbleRect.getRenderState();
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsEnableBlend(true);
        rs.setIsEnableDepthTest(true);
        bubbleRect.setImageName(textureName);
        bubbleRect.setRenderQueue(1);
        bubbleRect.getRenderState().setBlendMode(2);
        // Starts with every colour channel, alpha included, at zero.
        bubbleRect.setColor(0, 0, 0, 0);
        Vector3f loc = button.getLocation();
        // The bubble's centre sits one setting-button size above the button and is then pulled
        // down by a fixed amount in page modes 2, 3 and 5; other modes keep the full offset. For
        // example, a button at y = 100 with setting_button 150 in mode 2 gives 100 + 150 - 35 =
        // 215.
        float y = loc.y + prop.setting_button;
        switch (Constants.MULTI_PAGE_MODE) {
        case 2:
            y -= 35f;
            break;
        case 3:
            y -= 20f;
            break;
        case 5:
            y -= 20f;
            break;
        }
        bubbleRect.setTranslate(loc.x, y, 0);
        bubbleRect.setLayer(dockLayer.TRASH_SHADOW_LAYER + 50);
        bubbleRect.updateGeometricState();
        addChild(bubbleRect);
        mSortBubble = bubbleRect;
    }

    /**
     * Returns the centred position of the sort confirm or cancel button, or null for a null
     * component. Confirm sits icon_sort_confirm_padding in from the right edge and cancel the same
     * distance in from the left, so a 1080 window with padding 100 gives left-top x values of 980
     * and 100. The y is the dock's bottom edge when sortStatus is false and half the multi-page
     * dock height when it is true.
     */
    public Vector3f getDockComponentLoc(Component cmp, boolean sortStatus) {
        Vector3f loc = null;
        if (cmp != null) {
            float windowWidth = Constants.window_width;
            float dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
            int piece = (int) windowWidth / 4;
            float leftTopX = piece;
            float leftTopY = dockHeight;

            switch (cmp) {
            case SORT_CONFIRM_BUTTON:
                leftTopX = windowWidth - Constants.icon_sort_confirm_padding;
                if (sortStatus) {
                    leftTopY = Constants.mode(Constants.MULTI_PAGE_MODE).dock_height / 2;
                }
                break;
            case SORT_CANCEL_BUTTON:
                leftTopX = Constants.icon_sort_confirm_padding;
                if (sortStatus) {
                    leftTopY = Constants.mode(Constants.MULTI_PAGE_MODE).dock_height / 2;
                }
                break;
            default:
                return loc;
            }
            loc = new Vector3f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(
                leftTopX, leftTopY, windowWidth, dockHeight, loc);
        }
        return loc;
    }

    /**
     * Creates the four 288-pixel sort buttons stacked at the hidden location and invisible, then
     * the confirm and cancel buttons at their non-sorting positions, also invisible. Each button
     * gets its own layer above the dock background, except that the category and confirm buttons
     * share offset 4.
     */
    private void createSortButtons() {
        Constants.mode(Constants.SINGLE_PAGE_MODE);
        float width = 288;
        float height = 288;
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(getLayStatus());

        mApplyColorSortButton = generateButton("sort_by_color_icon.png", width, height,
                sortButtonListener);
        mApplyColorSortButton.setLayer(dockLayer.DOCK_BACKGROUND_LAYER + 1);
        mApplyColorSortButton.updateGeometricState();

        mApplyInstallTimeSortButton = generateButton("sort_by_install_time_icon.png", width, height,
                sortButtonListener);
        mApplyInstallTimeSortButton.setLayer(dockLayer.DOCK_BACKGROUND_LAYER + 2);
        mApplyInstallTimeSortButton.updateGeometricState();

        mApplyUsageFrequencySortButton = generateButton("sort_by_usage_frequency_icon.png", width, height,
                sortButtonListener);
        mApplyUsageFrequencySortButton.setLayer(dockLayer.DOCK_BACKGROUND_LAYER + 3);
        mApplyUsageFrequencySortButton.updateGeometricState();

        mApplyCategorySortButton = generateButton("sort_by_category_icon.png", width, height,
                sortButtonListener);
        mApplyCategorySortButton.setLayer(dockLayer.DOCK_BACKGROUND_LAYER + 4);
        mApplyCategorySortButton.updateGeometricState();
        sortButtons = new RectNode[] {
                mApplyUsageFrequencySortButton,
                mApplyColorSortButton,
                mApplyInstallTimeSortButton,
                mApplyCategorySortButton,
        };
        Vector3f loc = getSortButtonHideLoc();
        for (int i = 0, size = sortButtons.length;i < size;i++) {
            RectNode node = sortButtons[i];
            node.setTranslate(loc.x, loc.y, loc.z);
            node.updateGeometricState();
        }
        setSortButtonVisibleStatus(false);

        mSortConfirmButton = generateButton("sort_confirm.png", width, height,
                sortConfirmListener);
        mSortConfirmButton.setLayer(dockLayer.DOCK_BACKGROUND_LAYER + 4);
        Vector3f rightLoc = getDockComponentLoc(Component.SORT_CONFIRM_BUTTON, false);
        log.error("rightLoc ==> " + rightLoc);
        mSortConfirmButton.setTranslate(rightLoc.x, rightLoc.y, rightLoc.z);
        mSortConfirmButton.updateGeometricState();
        mSortConfirmButton.setVisibility(false);

        mSortCancelButton = generateButton("sort_cancel.png", width, height,
                sortConfirmListener);
        mSortCancelButton.setLayer(dockLayer.DOCK_BACKGROUND_LAYER + 5);
        Vector3f leftLoc = getDockComponentLoc(Component.SORT_CANCEL_BUTTON, false);
        log.error("leftLoc ==> " + leftLoc);
        mSortCancelButton.setTranslate(leftLoc.x, leftLoc.y, leftLoc.z);
        mSortCancelButton.updateGeometricState();
        mSortCancelButton.setVisibility(false);
    }

    /**
     * Parks the sort buttons half a single-page cell width beyond a screen edge: left of it
     * normally, right of it for RIGHT habit. With cell_width 200 and a 1080 window, the left-top x
     * is -100 or 1180.
     */
    public Vector3f getSortButtonHideLoc() {
        LayoutProperty sProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        LayoutProperty mProp = Constants.mode(Constants.MULTI_PAGE_MODE);

        float delta = sProp.cell_width;
        float x = -(delta / 2);
        if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
            x = Constants.window_width + delta/2;
        }

        float dockHeight = sProp.dock_height;
        float h = mProp.dock_height / 2f;
        Vector3f loc = new Vector3f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(
                x, h, Constants.window_width, dockHeight, loc);
        return loc;
    }

    /**
     * Spreads the sort buttons evenly over three quarters of the window, flush left or, for RIGHT
     * habit, flush right. For a 1080 window the area is 810 and the step 202.5, giving left-top x
     * = 101.25, 303.75, 506.25 and 708.75, each shifted by 270 for RIGHT habit. It reads
     * sortButtons, so create() must have run first.
     */
    public Vector3f[] getSortButtonShowLoc() {
        int count = sortButtons.length;
        LayoutProperty sProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        LayoutProperty mProp = Constants.mode(Constants.MULTI_PAGE_MODE);

        float cellAreaWidth = Constants.window_width * 0.75f;
        float w = 0;
        if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
            w = Constants.window_width - cellAreaWidth;
        }

        float dockHeight = sProp.dock_height;
        float delta = cellAreaWidth / count;
        float h = mProp.dock_height/2f;
        Vector3f[] locs = new Vector3f[count];
        for (int i = 0;i < count;i++) {
            Vector3f loc = new Vector3f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(
                    w + delta/2 + i * delta, h,
                    Constants.window_width, dockHeight, loc);
            locs[i] = loc;
        }
        return locs;
    }


    public void setSortButtonVisibleStatus(boolean visible) {
        if (sortButtons != null) {
            for (RectNode n : sortButtons) {
                if (n != null) {
                    n.setVisibility(visible);
                }
            }
        }
    }

    /**
     * Creates a textured, blended button as a child of the dock with a (-1,-1)-(1,1) local
     * bounding volume and attaches the touch listener when one is given.
     */
    private RectNode generateButton(String resName, float width, float height,
                                    final OnTouchListener listener) {
        RectNode targetNode = RectNode.createSimpleTextureRect(resName, width, height, 0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        targetNode.setMaterial(m);
        addChild(targetNode);
        targetNode.setRenderQueue(1);
        targetNode.setIsEnableBlend(true);
        targetNode.getRenderState().setBlendMode(2);
        targetNode.setImageName(ResourceValue.path(resName));
        targetNode.getRenderState().setIsPolygonOffset(true);
        targetNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        targetNode.getRenderState().setIsUseVBO(true);
        targetNode.setLocalBoundingVolume(-1, -1, 1, 1);
        targetNode.updateGeometricState();
        if (listener != null) {
            targetNode.setOnTouchListener(listener);
        }
        return targetNode;
    }


    /**
     * Click-listener variant of the button factory with identical render setup; confirm and cancel
     * use it.
     */
    private RectNode generateButton(String resName, float width, float height,
            final OnClickListener listener) {
        RectNode targetNode = RectNode.createSimpleTextureRect(resName, width, height, 0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        targetNode.setMaterial(m);
        addChild(targetNode);
        targetNode.setRenderQueue(1);
        targetNode.setIsEnableBlend(true);
        targetNode.getRenderState().setBlendMode(2);
        targetNode.setImageName(ResourceValue.path(resName));
        targetNode.getRenderState().setIsPolygonOffset(true);
        targetNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        targetNode.getRenderState().setIsUseVBO(true);
        targetNode.setLocalBoundingVolume(-1, -1, 1, 1);
        targetNode.updateGeometricState();
        if (listener != null) {
            targetNode.setOnClickListener(listener);
        }
        return targetNode;
    }

    /**
     * Destroys any previous button first so that repeated calls leave only one setting button,
     * then parks the new one at the hidden location.
     */
    public void createSettingButton() {
        destroySettingButton();
        mSettingView = new SettingButton("settingview");
        mSettingView.create();
        addChild(mSettingView);
        Vector3f setting_def_loc = getSettingButtonHiddenLocation();
        mSettingView.setTranslate(setting_def_loc.x, setting_def_loc.y, setting_def_loc.z);
        mSettingView.updateGeometricState();
    }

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
     * Returns the live list, not a copy, so callers that add or remove entries change the dock
     * directly.
     */
    public ArrayList<Cell> getAllCellsOnDock() {
        return mDockCells;
    }

    /**
     * Places the trash in the slot beside the cell area, using the same width rule as the setting
     * button, so both share an x. With 3 cells in a 1080 window and LEFT habit, x is 945 in both
     * branches; only the height differs.
     */
    public Vector3f getTrashLocationByMode(int mode, boolean isShowTrashOrSetting) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "getTrashLocationByMode ==> "
                    + Constants.getModeName(mode) + ", visible = " + isShowTrashOrSetting);
        }
        LayoutProperty prop = Constants.mode(mode);
        int xWidth; // dockCellAreaWidth
        if (isShowTrashOrSetting) {
            if (mDockCells.size() == 4) {
                xWidth = Constants.window_width / 4 * 3;
            } else {
                if (mDockCells.size() == 0) {
                    xWidth = 0;
                } else {
                    xWidth = Constants.window_width / (mDockCells.size() + 1)
                            * mDockCells.size();
                }
            }
            int w;
            if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                w = (Constants.window_width - xWidth) / 2;
            } else {
                w = xWidth + (Constants.window_width - xWidth) / 2;
            }
            // When shown, the trash reaches trash_display_height into the dock: its centre is at
            // dock_height - trash_display_height + trash_height / 2.
            float h = prop.dock_height - prop.trash_display_height + prop.trash_height / 2f;
            Vector3f loc = new Vector3f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(w, h, Constants.window_width,
                    Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height, loc);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "getTrashLocationByMode trash size" + " w [" + prop.trash_width
                        + "], h [" + prop.trash_height + "] loc ==> " + loc);
            }
            return loc;
        } else {
            float w;
            if (mDockCells.size() == 4) {
                xWidth = Constants.window_width / 4 * 3;
            } else {
                if (mDockCells.size() == 0) {
                    xWidth = 0;
                } else {
                    xWidth = Constants.window_width / (mDockCells.size() + 1)
                            * mDockCells.size();
                }
            }

            if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                w = (Constants.window_width - xWidth) / 2;
            } else {
                w = xWidth + (Constants.window_width - xWidth) / 2;
            }
            // When hidden, the centre is half a trash height below the dock's bottom edge, so the
            // trash's top edge rests on that edge.
            float h = prop.dock_height + prop.trash_height / 2f;

            Vector3f loc = new Vector3f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(w, h, Constants.window_width,
                    Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height, loc);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "getTrashLocationByMode trash size" + " w [" + prop.trash_width
                        + "], h [" + prop.trash_height + "] loc ==> " + loc);
            }
            return loc;
        }
    }

    /**
     * Creates the trash only once, at its hidden position for the current page mode.
     */
    private void createTrashView() {
        if (mTrashView == null) {
            mTrashView = new TrashView("trash.png_Node");
            mTrashView.trashInit();
            addChild(mTrashView);
            Vector3f trash_loc = getTrashLocationByMode(Constants.sPageMode, false);
            mTrashView.setTranslate(trash_loc.x, trash_loc.y, trash_loc.z);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "doDockLayout() trash loc " + trash_loc);
            }
            updateGeometricState();
        }
    }

    /**
     * -1 means no collision index is recorded; the reset methods restore that value.
     */
    private int preCollideUpIndex = -1;

    public int getPreCollideUpIndex() {
        return preCollideUpIndex;
    }

    public void setPreCollideUpIndex(int preCollideUpIndex) {
        this.preCollideUpIndex = preCollideUpIndex;
    }

    public void resetPreCollideUpIndex() {
        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "resetPreCollideUpIndex !@!");
        }
        preCollideUpIndex = -1;
    }

    private int preCollideMoveIndex = -1;

    public int getPreCollideMoveIndex() {
        return preCollideMoveIndex;
    }

    public void setPreCollideMoveIndex(int preCollideMoveIndex) {
        this.preCollideMoveIndex = preCollideMoveIndex;
    }

    public void resetPreCollideMoveIndex() {
        this.preCollideMoveIndex = -1;
    }

    public DotView getDotView() {
        return mDotView;
    }

    /**
     * Tracks whether the current touch is over the setting button, so entering and leaving are
     * each flagged once.
     */
    private boolean mSettingButtonTouchIn = false;

    /**
     * Gives the setting button every event whose point lies inside it. The first such event is
     * marked with in/out state 1, the first event outside it with state 2, and the state is reset
     * to 0 after each delivery. Other events go to this node's onTouchEvent. It returns true only
     * when the setting button received the event, and it needs create() to have built
     * mSettingView.
     */
    @Override
    public boolean dispatchTouchEvent(TouchEvent event) {
        float worldX = event.getWorldCoordinateX(), worldY = event.getWorldCoordinateY();
        if (mSettingView.isPointInBoundingVolume(worldX, worldY, 0.0f)) {
            if (!mSettingButtonTouchIn) {
                event.setTouchMoveInOutState(1);
                mSettingButtonTouchIn = true;
            }
            mSettingView.onTouchEvent(event);
            event.setTouchMoveInOutState(0);
            return true;
        } else {
            if (mSettingButtonTouchIn) {
                event.setTouchMoveInOutState(2);
                mSettingView.onTouchEvent(event);
                event.setTouchMoveInOutState(0);
                mSettingButtonTouchIn = false;
            }
            onTouchEvent(event);
        }
        return false;
    }

    /**
     * Creates a cell for each item returned by getAppInfos(-2), sized for the current page mode,
     * and throws when there are more items than the single-page dock_app_count. Each cell's index
     * is its list position, so a skipped null item leaves a gap in the indices. Cells get a hit
     * box here but no position until doDockLayout.
     */
    private void initAppOnDock(Paint textPaintTemp) {
        ArrayList<ItemInfo> appList = LauncherModel.getAppInfos(-2);
        LayoutProperty prop = Constants.mode(Constants.sPageMode);

        int appSize = appList.size();
        int dockCellCount = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_app_count;
        if (appSize > dockCellCount) {
            throw new IllegalArgumentException("dock cell count [" + appSize + "] over dock cell limited [" + dockCellCount + "]");
        } else {
            for (int i = 0;i < appList.size();i++) {
                ItemInfo info = appList.get(i);
                if (info != null) {
                    Cell cell = new Cell(info.packageName + "_fore", info, prop, textPaintTemp);
                    cell.setShowBackground(false);
                    addChild(cell);
                    cell.setCellIndex(i);
                    BoundingRect boundingRect = getDockCellBoundingRect();
                    cell.setLocalBoundingVolume(boundingRect.getMinPoint().x, boundingRect.getMinPoint().y,
                            boundingRect.getMaxPoint().x, boundingRect.getMaxPoint().y);
                    mDockCells.add(cell);
                }
            }
        }
        updateGeometricState();
    }

    /**
     * Pressed-cell tracking is only updated outside edit mode.
     */
    private boolean canChangeCellEffect() {
        return !MainView.getInstance().isEditMode();
    }

    public BoundingRect getDockCellBoundingRect() {
        return getDockCellBoundingRect(Constants.sPageMode);
    }

    /**
     * Hit box in the cell's local coordinates: icon-wide, reaching up to dockHeight / 2 and down
     * to -(dockHeight + icon), or -(dockHeight + 2 * icon) outside single-page mode. For single
     * mode with icon 180 and dock 300 this gives x -90..90 and y -480..150.
     */
    public BoundingRect getDockCellBoundingRect(int mode) {
        LayoutProperty prop = Constants.mode(mode);
        float width = prop.icon_size_with_shadow;
        float height = width;
        float dockHeight = prop.dock_height;
        return mode == Constants.SINGLE_PAGE_MODE ? 
                new BoundingRect(new Vector2f(-width / 2, -dockHeight - height),
                        new Vector2f( width / 2, dockHeight / 2)) :
                new BoundingRect(new Vector2f(-width / 2, -dockHeight - height * 2),
                        new Vector2f( width / 2, dockHeight / 2));
    }

    /**
     * Hit boxes are otherwise only set when cells are created, so this is what brings them in line
     * after sPageMode changes.
     */
    public void resetDockCellBoundingRect() {
        if (mDockCells.size() > 0) {
            for (Cell pc : mDockCells) {
                BoundingRect br = getDockCellBoundingRect();
                pc.setLocalBoundingVolume(br.getMinPoint().x, br.getMinPoint().y,
                        br.getMaxPoint().x, br.getMaxPoint().y);
            }
            updateGeometricState();
        }
    }

    // lays the dock cells out evenly in list order
    public void doDockLayout() {
        // Example: a 1080 window with 40-pixel margins and 4 cells gives full_width 1000 and delta
        // 250, so the centres sit at left-top x = 165, 415, 665 and 915. Unlike
        // getDockCellLocation, this layout ignores the trash and the hand habit.
        int cellCount = mDockCells.size();
        if (cellCount == 0) { // avoid division by zero
            return;
        }
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        float dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        float full_width = Constants.window_width - prop.page_view_margin_left - prop.page_view_margin_right;
        float delta = full_width / cellCount;
        for (int i = 0;i < cellCount; i++) {
            float x = prop.page_view_margin_left + delta / 2 + i * delta;
            // The height comes from the current mode, but the reference area is always the
            // single-page dock height.
            float y = prop.dock_height / 2;
            Vector3f loc = new Vector3f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, Constants.window_width, dockHeight, loc);
            Cell cell = mDockCells.get(i);
            cell.setTranslate(loc.x, loc.y, loc.z);
        }
        updateGeometricState();
    }

    /**
     * Dispatches engine touch types to this node's listeners: 1 down, 2 move, 3 and 12 up, 4 long
     * press, 6 tap, 7 to 9 scale begin, move and end. It returns true only when a listener for
     * that type exists.
     */
    @Override
    public boolean onTouchEvent(TouchEvent event) {
        switch (event.getType()) {
            case 1:
                if (mTouchListener != null) {
                    mTouchListener.onDown(event);
                    return true;
                }
                break;
            case 2:
                if (mTouchListener != null) {
                    mTouchListener.onMove(event);
                    return true;
                }
                break;
            case 3:
                if (mTouchListener != null) {
                    mTouchListener.onUp(event);
                    return true;
                }
                break;
            case 12:
                if (mTouchListener != null) {
                    mTouchListener.onUp(event);
                    return true;
                }
                break;
            case 4:
                if (mLongPressListener != null) {
                    mLongPressListener.onLongPressed(event);
                    return true;
                }
                break;
            case 6:
                // A tap counts only when the event size is within tap_threshold_percent; larger
                // ones fall through and return false.
                if (event.getSize() <= Constants.tap_threshold_percent) { //clicked
                    if (mSingleTapListener != null) {
                        mSingleTapListener.onClick(event);
                        return true;
                    }
                }
                break;
            case 7:
                // Scale gestures drop any pressed cell before reaching the scale listener.
                if ((mCurrentDownCell != null) && (canChangeCellEffect())) {
                    mCurrentDownCell = null;
                }
                if (mScaleListener != null) {
                    mScaleListener.onScaleBegin(event);
                    return true;
                }
                break;
            case 8:
                if ((mCurrentDownCell != null) && (canChangeCellEffect())) {
                    mCurrentDownCell = null;
                }
                if (mScaleListener != null) {
                    mScaleListener.onScaleMove(event);
                    return true;
                }
                break;
            case 9:
                if ((mCurrentDownCell != null) && (canChangeCellEffect())) {
                    mCurrentDownCell = null;
                }
                if (mScaleListener != null) {
                    mScaleListener.onScaleEnd(event);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Set on a down over a cell. It is cleared by any up, by a move to another cell or off the
     * cells, and by a long press, tap or scale event; every change is skipped in edit mode.
     */
    private Cell mCurrentDownCell = null; // record the selected cell when touch down

    /**
     * Tracks only the pressed cell and forwards nothing to the cells themselves.
     */
    public final class MyTouchListener implements TouchListener {

        @Override
        public void onDown(TouchEvent event) {
            if (LOG.ENABLE_DEBUG) {
                LOG.i("luwei", "onDown");
            }
            Cell cell = getDockCellByTouchPoint(event.getWorldCoordinateX(), 
                    event.getWorldCoordinateY());
            if (cell == null) {
                return;
            }
            
            if (canChangeCellEffect()) {
                mCurrentDownCell = cell;
            }
        }

        @Override
        public void onUp(TouchEvent event) {
            Cell cell = getDockCellByTouchPoint(event.getWorldCoordinateX(), 
                    event.getWorldCoordinateY());
            // Both branches clear the pressed cell, so any up ends the press whether or not it
            // lands on a cell.
            if (mCurrentDownCell != null && cell != null) {
                if (canChangeCellEffect()) {
                    mCurrentDownCell = null;
                }
            } else if (mCurrentDownCell != null && cell == null) {
                if (canChangeCellEffect()) {
                    mCurrentDownCell = null;
                }
            }

            if (LOG.ENABLE_DEBUG) {
                LOG.i("luwei", "## dockview touch up ##");
            }
        }

        @Override
        public void onMove(TouchEvent event) {
            Cell cell = getDockCellByTouchPoint(event.getWorldCoordinateX(), 
                    event.getWorldCoordinateY());
            // Moving within the same cell keeps the press; moving to another cell or off all cells
            // ends it.
            if (mCurrentDownCell != null && cell != null) {
                if (mCurrentDownCell != cell) {
                    if (canChangeCellEffect()) {
                        mCurrentDownCell = null;
                    }
                }
            } else if (mCurrentDownCell != null && cell == null) {
                if (canChangeCellEffect()) {
                    mCurrentDownCell = null;
                }
            }
        }
    }

    /**
     * Forwards a long press to the cell under the finger. A missed press only logs.
     */
    public final class MyLongPressListener implements LongPressListener {
        @Override
        public void onLongPressed(TouchEvent event) {
            float worldx = event.getWorldCoordinateX(), worldy = event.getWorldCoordinateY();
            Cell cell = DockView.this.getDockCellByTouchPoint(worldx, worldy);
            if (cell != null) {
                if ((mCurrentDownCell != null) && (canChangeCellEffect())) {
                    mCurrentDownCell = null;
                }
                // A fresh type-4 event with zero coordinates, so the cell receives the gesture
                // type but not the touch position.
                TouchEvent subEvent = new TouchEvent(4, 0, 0, 0, 0);
                cell.onTouchEvent(subEvent);
            }  else {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "Nothing is selected by long press !!!");
                }
            }
        }
    }

    /**
     * Taps follow the same pattern, forwarding a fresh type-6 event to the hit cell.
     */
    public final class MySingleTapListener implements SingleTapListener {
        @Override
        public void onClick(TouchEvent event) {
            float worldx = event.getWorldCoordinateX(), worldy = event.getWorldCoordinateY();
            Cell cell = DockView.this.getDockCellByTouchPoint(worldx, worldy);
            if (cell != null) {
                if ((mCurrentDownCell != null) && (canChangeCellEffect())) {
                    mCurrentDownCell = null;
                }
                TouchEvent subEvent = new TouchEvent(6, 0, 0, 0, 0);
                cell.onTouchEvent(subEvent);
            }
        }
    }

    /**
     * Collisions with the dock itself are ignored; both callbacks only return 0.
     */
    private class DockCollideListener implements CollideListener {
        @Override
        public int onCollideEnter(CollisionData collideData) {
            return 0;
        }

        @Override
        public int onCollideExit(CollisionData collideData) {
            return 0;
        }

    }

    /**
     * Returns the first cell, in list order, whose world bounding volume contains the point at z
     * 0, or null if none does. Results depend on the hit boxes set by initAppOnDock or
     * resetDockCellBoundingRect.
     */
    public Cell getDockCellByTouchPoint(float x, float y) {
        Cell c = null;
        Vector3f worldP = new Vector3f(x, y, 0);
        for (int i = 0; i < mDockCells.size(); i++) {
            Cell cell = mDockCells.get(i);
            BoundingVolume bv = cell.getWorldBoundingVolume();
            if (bv.isPointInBoundingVolume(worldP)) {
                c = cell;
                break;
            }
        }
        return c;
    }

    public int getDockCellCount() {
        return mDockCells.size();
    }

    /**
     * Last result of calculateCellsLocation; it is null when that call had no cells or no rect.
     */
    public Vector3f[] cellsLoc = null;

    /**
     * Spaces cellCount centres evenly across rect's x range, using rect coordinates directly for x
     * and a converted dock mid-height for y. For example, a rect spanning -540..270 with 3 cells
     * gives delta 270 and x = -405, -135 and 135.
     */
    public void calculateCellsLocation(int cellCount, BoundingRect rect) {
        cellsLoc = null; // reset for recompute
        if (cellCount == 0 || rect == null) {
            return;
        }
        float minX = rect.getMinPoint().x;
        float maxX = rect.getMaxPoint().x;
        float cellAreaWidth = maxX - minX;
        float delta = cellAreaWidth / cellCount;
        float dockHeight = Constants.mode(Constants.sPageMode).dock_height;
        float h = dockHeight / 2f;
        // In multi-page mode, h still comes from that mode's dock height, but the reference height
        // switches to the single-page dock.
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        }
        Vector3f loc = new Vector3f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(0, h, Constants.window_width, dockHeight, loc);
        float y = loc.y;
        cellsLoc = new Vector3f[cellCount];
        for (int i = 0; i < cellCount; i++) {
            cellsLoc[i] = new Vector3f(minX + delta / 2 + i * delta, y, 0);
            if (LOG.ENABLE_DEBUG) {
                log.info("calculate loc [" + i + "], " + cellsLoc[i]);
            }
        }

    }

    /**
     * Returns the cell area as a rect in centred coordinates. Its width follows the three-quarter
     * or count/(count+1) rule when the trash is shown or in multi-page mode, and is the window
     * minus margins otherwise.
     */
    public BoundingRect getDockCellArea(int mode, boolean showtrash, Cell longPressedDockCell) {
        LayoutProperty prop = Constants.mode(mode);
        float cellAreaWidth;
        if (showtrash || mode == Constants.MULTI_PAGE_MODE) {
            if (mDockCells.size() == 4) {
                cellAreaWidth = Constants.window_width / 4 * 3;
            } else {
                if (mDockCells.size() == 0) {
                    cellAreaWidth = 0;
                } else {
                    cellAreaWidth = Constants.window_width / (mDockCells.size() + 1)
                            * mDockCells.size();
                }
            }
        } else {
            cellAreaWidth = Constants.window_width -
                    prop.page_view_margin_left - prop.page_view_margin_right;
        }
        float w = 0;
        if (mode == Constants.SINGLE_PAGE_MODE) {
            Constants.HandHabit currentHabit = null;
            // In single-page mode, a long-pressed first cell keeps the area at the left edge and a
            // long-pressed last cell pushes it to the right edge; with a single cell both apply
            // and the right edge wins. Without such a cell, RIGHT habit pushes the area right. The
            // item's cellIndex is used, not the cell's own index.
            if (longPressedDockCell != null) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("longPressedDockCell is not null");
                }
                int index = longPressedDockCell.getItemInfo().cellIndex;
                if (index == 0) {
                    currentHabit = Constants.HandHabit.RIGHT;
                }
                if (index == mDockCells.size()-1) {
                    currentHabit = Constants.HandHabit.LEFT;
                }
            }
            if (currentHabit != null) {
                if (currentHabit == Constants.HandHabit.LEFT) {
                    w = Constants.window_width - cellAreaWidth;
                }
            } else {
                if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                    w = Constants.window_width - cellAreaWidth;
                }
            }
        } else {
            if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                w = Constants.window_width - cellAreaWidth;
            }
        }
        float dockHeight = prop.dock_height;
        if (mode == Constants.MULTI_PAGE_MODE) {
            dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        }
        float minX = w;
        float maxX = w + cellAreaWidth;
        Vector3f minLoc = new Vector3f();
        Vector3f maxLoc = new Vector3f();
        // The min corner is converted from left-top (minX, dockHeight), the bottom of the area,
        // and the max corner from (maxX, 0), the top.
        GeomUtil.convertLeftTopPointToMidPointCoordinate(
                minX, dockHeight, Constants.window_width, dockHeight, minLoc);
        GeomUtil.convertLeftTopPointToMidPointCoordinate(
                maxX, 0, Constants.window_width, dockHeight, maxLoc);
        BoundingRect rect = new BoundingRect(
                new Vector2f(minLoc.x, minLoc.y),
                new Vector2f(maxLoc.x, maxLoc.y));
        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "getDockCellArea rect min [" + rect.getMinPoint() + "],"
                    + " max [" + rect.getMaxPoint() + "]");
        }
        return rect;
    }

    /**
     * Chooses the layout from whether the trash currently has status APPEAR.
     */
    public Vector3f[] getCellLocation(int currentMode) {
        boolean trashAppear = getTrashView().getStatus(TrashView.STATUS.APPEAR);
        return getCellLocation(trashAppear, currentMode);
    }

    public Vector3f[] getCellLocation(boolean trashAppear, int displayMode) {
        return getCellLocation(trashAppear, displayMode, false);
    }

    public Vector3f[] getCellLocation(boolean trashAppear, int displayMode,
            boolean useTrashInTimeLocation) {
        int cellCount = mDockCells.size();
        return getCellLocation(cellCount, trashAppear, displayMode, useTrashInTimeLocation);
    }

    /**
     * Instance wrapper around the static layout that feeds in the live trash location and the
     * global hand habit; mTrashView must already exist.
     */
    public Vector3f[] getCellLocation(int cellCount, 
            boolean trashAppear, int displayMode, boolean useTrashInTimeLocation) {
        return getDockCellLocation(cellCount, trashAppear, displayMode,
                useTrashInTimeLocation, mTrashView.getLocation(), Constants.sHandHabit);
    }

    /**
     * Computes the centre of each cell slot from left to right. Display modes 2 and 3 count as
     * multi-page with mode 1 as their reference height, and mode 5 with mode 4. Other modes lay
     * out within the margins unless the trash is shown. Zero cells give an empty array.
     */
    public static Vector3f[] getDockCellLocation(int cellCount,
            boolean trashAppear, int displayMode, boolean useTrashInTimeLocation,
            Vector3f trashViewLoc, Constants.HandHabit leftOrRight) {
        Vector3f[] locs = new Vector3f[0];
        if (cellCount > 0) {
            LayoutProperty prop = 
                    Constants.mode(displayMode);
            float windowWidth = Constants.window_width;
            boolean isMultiMode = false;
            int singleMode = -1;
            if (displayMode == 2
                    || displayMode == 3) {
                isMultiMode = true;
                singleMode = 1;
            }

            if (displayMode == 5) {
                isMultiMode = true;
                singleMode = 4;
            }
            int count = cellCount;
            float cellAreaWidth;
            // Example: 3 cells in a 1080 window with the trash shown give cellAreaWidth 1080 / 4 *
            // 3 = 810 and delta 270. With LEFT habit the left-top x values are 135, 405 and 675,
            // leaving 945 for the trash, which matches getTrashLocationByMode.
            if (trashAppear || isMultiMode) {
                if (count == 4) {
                    cellAreaWidth = windowWidth / 4 * 3;
                } else {
                    if (count == 0) {
                        cellAreaWidth = 0;
                    } else {
                        cellAreaWidth = windowWidth / (count + 1) * count;
                    }
                }
            } else {
                cellAreaWidth = windowWidth - 
                        prop.page_view_margin_left - prop.page_view_margin_right;
            }

            float w = 0;
            float delta = cellAreaWidth / count;

            if (trashAppear || isMultiMode) {
                // With useTrashInTimeLocation, the side follows where the trash is now: a trash
                // right of centre keeps the cells at the left edge, otherwise they move to the
                // right edge.
                if (useTrashInTimeLocation) {
                    boolean left = trashViewLoc.x > 0;
                    if (!left) {
                        w = windowWidth - cellAreaWidth;
                    }
                } else {
                    if (leftOrRight == Constants.HandHabit.RIGHT) {
                        w = windowWidth - cellAreaWidth;
                    }
                }
            } else {
                w += prop.page_view_margin_left;
            }

            float dockHeight = prop.dock_height;
            float h = dockHeight / 2f;

            // h stays taken from the display mode while the reference height switches to the
            // paired single-page mode.
            if (isMultiMode) {
                dockHeight = Constants.mode(singleMode).dock_height;
            }
            locs = new Vector3f[count];
            for (int i = 0; i < count; i++) {
                Vector3f loc = new Vector3f();
                GeomUtil.convertLeftTopPointToMidPointCoordinate(w + delta / 2 + i * delta, h,
                        windowWidth, dockHeight, loc);
                locs[i] = loc;
            }
        }
        return locs;
    }

    /**
     * Moves every cell, the setting button and the trash to their places for the current hand
     * habit, without animation. The setting button is hidden in single-page mode and shown
     * otherwise, and the trash goes to its hidden spot.
     */
    public void relayoutDockByHandHabitChanged() {
        Vector3f[] locArr = getCellLocation(false, Constants.sPageMode);
        List<Cell> cells = getAllCellsOnDock();
        for (int i = 0; i < locArr.length; i++) {
            Cell cell = cells.get(i);
            int index = cell.getItemInfo().cellIndex;
            // Each cell takes the slot named by its item's cellIndex, so those indices must cover
            // 0..count-1 exactly once.
            Vector3f loc = locArr[index];
            cell.setTranslate(loc.x, loc.y, loc.z);
        }
        Vector3f settingLoc = null;
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            settingLoc = getSettingButtonHiddenLocation();
        } else {
            settingLoc = getSettingButtonShowLocation();
        }
        mSettingView.setTranslate(settingLoc.x, settingLoc.y, settingLoc.z);
        Vector3f to = MainView.getInstance().getDockView().getTrashLocationByMode(Constants.sPageMode, false);
        mTrashView.setTranslate(to.x, to.y, to.z);
        updateGeometricState();
    }

    /**
     * Slot centres keyed to the active cell: index 0 keeps the area at the left margin, the last
     * index pushes it flush right, and otherwise only a global LEFT habit pushes it right; a
     * global RIGHT habit stays at the left margin.
     */
    public Vector3f[] getCellLocationWhenDockCellUp(int activeCellIndex) {
        int count = mDockCells.size();
        if (count == 0) {
            return new Vector3f[0];
        }
        Constants.HandHabit currentHabit = Constants.sHandHabit;
        
        // With one cell, both checks match and the later LEFT assignment wins.
        if (activeCellIndex == 0) {
            currentHabit = Constants.HandHabit.RIGHT;
        }
        if (activeCellIndex == mDockCells.size() - 1) {
            currentHabit = Constants.HandHabit.LEFT;
        }
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        int cellAreaWidth;
        if (mDockCells.size() == 4) {
            cellAreaWidth = Constants.window_width / 4 * 3;
        } else {
            if (mDockCells.size() == 0) {
                cellAreaWidth = 0;
            } else {
                cellAreaWidth = Constants.window_width / (mDockCells.size() + 1)
                        * mDockCells.size();
            }
        }
        float w = prop.page_view_margin_left;
        // Both operands are ints, so delta is truncated: 4 cells in a 1080 window give 810 / 4 =
        // 202, not 202.5.
        float delta = cellAreaWidth / count;

        if (currentHabit == Constants.HandHabit.LEFT) {
            w = Constants.window_width - cellAreaWidth;
        }

        float dockHeight = prop.dock_height;
        float h = dockHeight / 2f;

        Vector3f[] locs = new Vector3f[count];
        for (int i = 0; i < count; i++) {
            Vector3f loc = new Vector3f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(w + delta / 2 + i * delta, h,
                    Constants.window_width, dockHeight, loc);
            locs[i] = loc;
        }
        return locs;
    }

    /**
     * Runs the relayout animation on the given timeline, passing false as the flag in its
     * parameter list. Nothing is queued when the dock is empty.
     */
    public void reLayoutCellByMode(AnimationTimeLine timeLine, float time) {
        if (mDockCells.size() != 0) {
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(timeLine);
            params.add(new Boolean(false));
            handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.DOCK_CELL_RELAYOUT, time, params);
        }
    }

    public void playCellFlagDismissAnimation(Timeline timeline) {
        for (Cell cell : mDockCells) {
            if (cell != null) {
                cell.playCellFlagDismissAnimation(timeline);
            }
        }
    }

    public void updateFlagVisibility() {
        for (Cell pc : mDockCells) {
            if (pc != null) {
                pc.updateFlagVisibility();
            }
        }
    }

    public void handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION animType, float aniTime) {
        handleAnimation(animType, aniTime, null);
    }

    /**
     * All dock animations are delegated to the DockViewAnimation built in the constructor. The
     * list carries parameters specific to each animation type, such as a timeline or a bubble
     * index.
     */
    public void handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION animType, float aniTime, List<Object> list) {
        animation.handleAnimation(animType, aniTime, list);
    }

    /**
     * Builds the theme-change flip: three clone docks form faces around a pivot half a dock height
     * behind the dock, and the returned timeline rotates their parent by 90 degrees about the x
     * axis. When withAnim is false it builds nothing and returns null.
     */
    public AnimationTimeLine getCellChangeThemeAnimation(boolean withAnim, float duration) {
        AnimationTimeLine line = null;
        if (withAnim) {
            line = new AnimationTimeLine();
            // Texture.sTextFlag is a global prefix read while nodes are created. It is blank for
            // the origin clone, "target/--/" for the target and next clones, and blank again once
            // they exist.
            Texture.sTextFlag = "";

            float halfdockHeight = Constants.mode(Constants.sPageMode).dock_height / 2f;
            boolean isNewGaussianTheme = Constants.sIsGaussianTheme;
            boolean isOldThemeGaussian = mBackgroundNode.getMaterial() instanceof TwoTextureDifferentTexCoordMaterial;
            float iconBlendColor = Constants.sIconBlendColor;
            // The Gaussian flag is switched off while the clones are built, so they use the plain
            // material. It is set back to true only when the new theme is Gaussian.
            if (isOldThemeGaussian) {
                setUseStaticGaussian(false);
            }
            if (isNewGaussianTheme) {
                Constants.sIsGaussianTheme = false;
            }
            mNodes[0] = new DockView("origin");
            mNodes[0].create();
            if (mNodes[0].mTrashView != null) {
                mNodes[0].mTrashView.setVisibility(false);
            }
            if (mNodes[0].mSettingView != null) {
                mNodes[0].mSettingView.setVisibility(false);
            }
            if (isOldThemeGaussian) {
                Constants.sIsGaussianTheme = false;
            }
            // The icon blend colour is temporarily set to the incoming theme's, so the target and
            // next clones are tinted for it; the saved value is restored before the method
            // returns.
            Constants.sIconBlendColor = Constants.getIconBlendColor(Launcher.getInstance(),
                    ChangeThemeHandler.getInstance().getThemeToChange());
            Texture.sTextFlag = "target/--/";
            mNodes[1] = new DockView("target", TextView.sAppPaintTemp);
            mNodes[1].create();
            // New-theme clones are moved 45 layers down, and their background uses the prefixed
            // texture.
            mNodes[1].changeLayerForTheme(-45);
            mNodes[1].mBackgroundNode.setImageName("target/--/" + ResourceValue.path("dock_back.png", true));
            if (mNodes[1].mTrashView != null) {
                mNodes[1].mTrashView.setVisibility(false);
            }
            if (mNodes[1].mSettingView != null) {
                mNodes[1].mSettingView.setVisibility(false);
            }

            // Target cells switch to the prefixed foreground texture only when it is already
            // loaded; otherwise they keep the texture chosen at creation.
            if (mNodes[1].getDockCellCount() > 0) {
                for (int i = 0; i < mNodes[1].getDockCellCount(); i++) {
                    Cell cell = mNodes[1].getCellByIndex(i);
                    if (cell != null) {
                        String tex = "target/--/" + cell.getItemInfo().id + "_fore";
                        TextureManager tm = World.getInstance().getTextureManager();
                        if (tm.getTexture(tex) != null) {
                            cell.getForegroundRect().setImageName(tex);
                        }
                    }
                }
            }

            // The target face is turned -90 degrees about x (degrees times pi/180) and moved half
            // a dock up and half a dock back, which puts it at right angles to the origin face.
            SceneNode rotate90Node = new SceneNode("rotate90");
            rotate90Node.addChild(mNodes[1]);
            rotate90Node.setRotation(-90 * 0.017453292F, new Vector3f(1, 0, 0));
            rotate90Node.setTranslate(0, halfdockHeight, -halfdockHeight);

            // The next clone is built while the target prefix is still set, and its cells are
            // hidden, leaving only the new background.
            mNodes[2] = new DockView("next", TextView.sAppPaintTemp);
            mNodes[2].create();

            if (mNodes[2].getDockCellCount() > 0) {
                for (int i = 0; i < mNodes[2].getDockCellCount(); i++) {
                    Cell cell = mNodes[2].getCellByIndex(i);
                    if (cell != null) {
                        cell.setVisibility(false);
                    }
                }
            }
            mNodes[2].changeLayerForTheme(-45);
            mNodes[2].mBackgroundNode.setImageName("target/--/" + ResourceValue.path("dock_back.png", true));
            if (mNodes[2].mTrashView != null) {
                mNodes[2].mTrashView.setVisibility(false);
            }
            if (mNodes[2].mSettingView != null) {
                mNodes[2].mSettingView.setVisibility(false);
            }
            {
                // For each cell that is downloading in the real dock, the matching cells in all
                // three clones get a fixed download state and have their active icon hidden; the
                // clones other than the last one show PAUSE.
                for (Cell cell : mDockCells) {
                    if (cell != null && cell.mItemInfo != null && 
                            cell.mItemInfo.isNeedDowload && !cell.mItemInfo.installed
                            && DownloadView.DownloadState.DOWNLOADING == cell.mDownloadState) {
                        for (int j = 0;j < mNodes.length;j++) {
                            DockView nodes = mNodes[j];
                            DownloadView.DownloadState state = DownloadView.DownloadState.PAUSE;
                            if (mNodes.length-1 == j) { // last one is complete
                                state = DownloadView.DownloadState.COMPLETE;
                            }
                            for (int i = 0;i < nodes.getDockCellCount();i++) {
                                Cell ce = nodes.getCellByIndex(i);
                                if (ce != null && ce.mItemInfo != null &&
                                        cell.mItemInfo.packageName.equals(ce.mItemInfo.packageName)) {
                                    ce.setDownloadState(state);
                                    if (ce.mActiveIconView != null) {
                                        ce.mActiveIconView.setVisibility(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Clones are drawn without depth testing and in the post-render pass.
            for (int i = 0; i < mNodes.length; i++) {
                DockView node = mNodes[i];
                if (node != null) {
                    node.setEnableDepth(false);
                    node.setPostRender(true);
                }
            }
            Texture.sTextFlag = "";

            // The next face is flipped 180 degrees and pushed back a full dock height, so it sits
            // opposite the origin face.
            SceneNode rotate180Node = new SceneNode("rotate180");
            rotate180Node.addChild(mNodes[2]);
            rotate180Node.setRotation(-180 * 0.017453292F, new Vector3f(1, 0, 0));
            rotate180Node.setTranslate(0, 0, -Constants.mode(Constants.sPageMode).dock_height);

            mRotateParent = new SceneNode("rotateParent");
            mRotateParent.addChild(rotate90Node);
            mRotateParent.addChild(rotate180Node);
            mRotateParent.addChild(mNodes[0]);
            // Rotation pivots half a dock height behind the dock, the common centre of the three
            // faces.
            mRotateParent.setScaleRotatePivot(0, 0, -halfdockHeight);
            addChild(mRotateParent);
            updateGeometricState();

            SceneNodeTweenAnimation animR = new SceneNodeTweenAnimation(mRotateParent);
            animR.setDuration(duration);
            animR.setRotateAxis(new Vector3f(1, 0, 0));
            animR.setEasingInOutType(30);
            // Rotates the parent from 0 to 90 degrees, given in radians.
            animR.setFromTo(2, 0f, 90 * 0.017453292F);
            line.setAnimation(0, animR);
            // The incoming faces start hidden and are shown by onStart.
            mNodes[1].setVisibility(false);
            mNodes[2].setVisibility(false);
            if (isNewGaussianTheme) {
                Constants.sIsGaussianTheme = true;
            }
            if (Constants.sIsGaussianTheme) {
                mNodes[1].mBackgroundNode.getRenderState().setIsEnableBlend(true);
                mNodes[1].mBackgroundNode.getRenderState().setBlendMode(2);
            }
            // If the old theme was Gaussian, the origin background gets depth testing, layer 2 and
            // blending with mode 2.
            if (isOldThemeGaussian) {
                mNodes[0].mBackgroundNode.setIsEnableDepthTest(true);
                mNodes[0].mBackgroundNode.setLayer(2);
                mNodes[0].mBackgroundNode.getRenderState().setIsEnableBlend(true);
                mNodes[0].mBackgroundNode.getRenderState().setBlendMode(2);
            }

            Constants.sIconBlendColor = iconBlendColor;
            // onStart hides the real dock's cells, background and dots so that only the clones are
            // seen, and onComplete leaves just the target face. applyTheme later shows the real
            // dock again, and removeChangeThemeNode deletes the clone tree.
            line.setAnimationListener(new Animation.AnimationListener () {
                @Override
                public void onStart() {
                    if (mDockCells != null) {
                        for (int i = 0; i < mDockCells.size(); i++) {
                            mDockCells.get(i).setVisibility(false);
                        }
                    }
                    if (mBackgroundNode != null) {
                        mBackgroundNode.setVisibility(false);
                    }
                    if (mDotView != null) {
                        mDotView.setVisibility(false);
                    }

                    mNodes[1].setVisibility(true);
                    mNodes[2].setVisibility(true);
                }

                @Override
                public void onComplete() {
                    mNodes[0].setVisibility(false);
                    mNodes[2].setVisibility(false);
                }
            });
        }

        return line;
    }

    /**
     * Returns a colour fade for a blurred backdrop behind the dock. A false argument creates that
     * node one layer below the dock background, aligns its texture to the dock's screen position
     * and fades it from 1 to 0. A true argument fades it from 0 to 1 and removes it when done, and
     * it needs an earlier false call to have created the node.
     */
    public SceneNodeTweenAnimation getGaussianBackAnimForIconSort(boolean show, float du) {
        final boolean newShow = show;
        if (!show) {
            LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
            mBackGaussianNode = RectNode.createSimpleTextureRect(
                    "dockgaussian", Constants.window_width, prop.dock_height, 0f, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackGaussianNode.setMaterial(m);
            mBackGaussianNode.setImageName("t_blur_background");
            mBackGaussianNode.setIsEnableBlend(true);
            mBackGaussianNode.getRenderState().setIsPolygonOffset(true);
            mBackGaussianNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mBackGaussianNode.setRenderQueue(1);
            addChild(mBackGaussianNode);
            updateGeometricState();

            LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(getLayStatus());
            mBackGaussianNode.setLayer(dockLayer.DOCK_BACKGROUND_LAYER - 1);

            boolean flip = false;
            
            Vector3f pos = new Vector3f();
            getWorldTranslate(pos);
            float[] uvStatus = new float[8];
            Utils.getUVOnScreen(pos.x, pos.y, pos.z, flip, Constants.window_width, prop.dock_height, uvStatus);

            // The coordinate mesh is shared under a fixed name: it is cloned once from the node's
            // own mesh and registered, and later calls rewrite slot 0 of the registered mesh.
            Mesh newMesh = World.getInstance().getMeshManager().getMesh("dockgaussian_two.texture.cell");
            if (newMesh == null) {
                newMesh = mBackGaussianNode.getMesh().clone();
                mBackGaussianNode.setMesh(newMesh);
                World.getInstance().getMeshManager().addMesh("dockgaussian_two.texture.cell", newMesh);
            }
            if (newMesh.getTexVertexArray(0) == null) {
                newMesh.setTexVertexArray(0, uvStatus);
            } else {
                newMesh.updateTexVertexFloatBuffer(0, uvStatus);
            }
        }
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mBackGaussianNode);
        float fromC = 1f;
        float toC = 0f;
        if (show) {
            fromC = 0f;
            toC = 1f;
        }
        anim.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
        anim.setDuration(du);
        anim.setAnimationListener(new Animation.AnimationListener () {

            @Override
            public void onComplete() {
                // Only the show direction disposes of the node and its mesh; clearing the field
                // lets a later false call build a new node.
                if (newShow) {
                    if (mBackGaussianNode != null) {
                        mBackGaussianNode.removeFromParent();
                        mBackGaussianNode.clear(true);
                        World.getInstance().getMeshManager().removeMesh(mBackGaussianNode.getMesh());
                        mBackGaussianNode = null;
                    }
                }
            }

        });
        return anim;
    }

    /**
     * Switches depth testing for every cell's display rects and for the background; it is applied
     * to the theme clones.
     */
    private void setEnableDepth(boolean set) {
        if (mDockCells != null) {
            for (int i = 0; i < mDockCells.size(); i++) {
                mDockCells.get(i).setAllDisplayRectEnableDepthTest(set);
            }
        }
        if (mBackgroundNode != null) {
            mBackgroundNode.getRenderState().setIsEnableDepthTest(set);
        }
    }

    private void setPostRender(boolean set) {
        if (mDockCells != null) {
            for (int i = 0; i < mDockCells.size(); i++) {
                mDockCells.get(i).setAllDisplayRectPost(set);
            }
        }
        if (mBackgroundNode != null) {
            mBackgroundNode.getRenderState().setIsPostRender(set);
        }
    }

    private SceneNode mRotateParent;

    /**
     * Restores the real background after a theme change and deletes the clone tree. The material
     * follows the current Gaussian flag, and the background texture is replaced by the one loaded
     * under the "target/--/" prefix.
     */
    public void removeChangeThemeNode() {
        if (mBackgroundNode != null) {
            if (Constants.sIsGaussianTheme) {
                Material m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
                mBackgroundNode.setMaterial(m);
                mBackgroundNode.setTextureName(0, ResourceValue.path("dock_back.png", true));
                mBackgroundNode.setTextureName(1, "t_blur_background");
                mBackgroundNode.getRenderState().setIsUseVBO(false);
                updateUV();
            } else {
                if (mBackgroundNode.getMaterial() instanceof TwoTextureDifferentTexCoordMaterial) {
                    mBackgroundNode.getMesh().setTexVertexArray(3, null);
                    Material  m = MaterialDef.createMaterial("TextureModularColorMaterial");
                    mBackgroundNode.setMaterial(m);
                    mBackgroundNode.setColor(1, 1, 1, 1);
                    mBackgroundNode.setTextureName(1, null);
                    mBackgroundNode.getRenderState().setIsUseVBO(true);
                }
            }
        }

        if (mRotateParent != null) {
            mRotateParent.removeFromParent();
            mRotateParent.clear(true);
            mRotateParent = null;
        }

        // Order matters: the prefixed texture is fetched before the plain one is deleted, then
        // stored under the plain name, and only after that is the prefixed entry removed.
        TextureManager tm = World.getInstance().getTextureManager();
        Texture texturenew = tm.getTexture("target/--/" + ResourceValue.path("dock_back.png", true));
        tm.deleteTexture(ResourceValue.path("dock_back.png", true));
        tm.setTexture(ResourceValue.path("dock_back.png", true), texturenew);
        tm.removeTexture("target/--/" + ResourceValue.path("dock_back.png", true));

        mBackgroundNode.setImageName(ResourceValue.path("dock_back.png", true));

        World.getInstance().updateGLView();
    }


    /**
     * Shows the background and cells that the flip animation hid, re-themes cells, dots, setting
     * button and trash, and then runs removeChangeThemeNode.
     */
    public void applyTheme() {
        if (mBackgroundNode != null) {
            mBackgroundNode.setVisibility(true);
        }
        for (Cell cell : mDockCells) {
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
        if (mTrashView != null) {
            mTrashView.applyTheme();
        }
        removeChangeThemeNode();
    }

    public void applyGaussianDarkLight() {
        for (Cell cell : mDockCells) {
            if (cell != null) {
                cell.applyGaussianDarkLight();
            }
        }
    }

    /**
     * Refreshes names by re-running each cell's applyTheme.
     */
    public void refreshAppName() {
        for (Cell cell : mDockCells) {
            if (cell != null) {
                cell.applyTheme();
            }
        }
    }

    /**
     * Tints the background, each cell and each cell's foreground rect with the same colour,
     * without calling the SceneNode implementation.
     */
    @Override
    public void setColor(float r, float g, float b, float a) {
        mBackgroundNode.setColor(r, g, b, a);
        for (int i = 0;i < mDockCells.size();i++) {
            Cell pc = mDockCells.get(i);
            pc.setColor(r, g, b, a);
            pc.getForegroundRect().setColor(r, g, b, a);
        }
    }

    /**
     * Shifts the background and every cell's content by deltaLayer; the theme flip passes -45 for
     * its new-theme clones.
     */
    public void changeLayerForTheme(int deltaLayer) {
        mBackgroundNode.setLayer(mBackgroundNode.getLayer() + deltaLayer);
        for (int i = 0; i < mDockCells.size(); i++) {
            Cell pc = mDockCells.get(i);
            if (pc != null) {
                pc.increaseCellContentLayer(deltaLayer);
            }
        }
    }

    public void adjustIconForMode(int newMode) {
        for (int i = 0; i < mDockCells.size(); i++) {
            Cell pc = mDockCells.get(i);
            if (pc != null) {
                pc.adjustIconForMode(newMode);
            }
        }
    }

    /**
     * Layer status of the dock: updateLayer gives cells layer status 4 when this is 1, and 0 for
     * any other value.
     */
    private int mLayerStatus = 0;

    public int getLayStatus() {
        return mLayerStatus;
    }

    /**
     * Re-layering runs only when the status actually changes.
     */
    public void setLayerStatus(int status) {
        if (mLayerStatus != status) {
            mLayerStatus = status;
            updateLayer();
        }
    }

    @Override
    public void updateLayer() {
        super.updateLayer();
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(getLayStatus());
        if (mBackgroundNode != null) {
            mBackgroundNode.setLayer(dockLayer.DOCK_BACKGROUND_LAYER);
        }
        if (mLayerStatus == 1) {
            for (int i = 0; i < mDockCells.size(); i++) {
                Cell cell = mDockCells.get(i);
                if (cell != null) {
                    cell.setLayerStatus(4);
                }
            }
        } else {
            for (int i = 0; i < mDockCells.size(); i++) {
                Cell cell = mDockCells.get(i);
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

    public void updateUV() {
        // Computes screen-space coordinates for the blur texture, and only for the two-texture
        // material; a GL view update is requested first.
        Material m = mBackgroundNode.getMaterial();
        if (m != null && (m instanceof TwoTextureDifferentTexCoordMaterial)) {
            World.getInstance().updateGLView();

            boolean flip = false;
            SceneNode node = this;
            // the theme change clones sit two or three levels below the real dock view
            SceneNode p = getParent().getParent();
            if (p != null) {
                if (p instanceof DockView) {
                    node = p;
                } else {
                    p = p.getParent();
                    if (p != null && p instanceof DockView) {
                        node = p;
                    }
                }
            }
            
            // The mesh is cloned once per mBackMeshName, so each dock and clone keeps its own
            // coordinates in texture slot 3. They are filled on first use and updated in place
            // afterwards.
            node.getWorldTranslate(mBackPos);
            Mesh newMesh = World.getInstance().getMeshManager().getMesh(mBackMeshName);
            if (newMesh == null) {
                newMesh = mBackgroundNode.getMesh().clone();
                World.getInstance().getMeshManager().addMesh(mBackMeshName, newMesh);
                mBackgroundNode.setMesh(newMesh);
            }
            Utils.getUVOnScreen(mBackPos.x, mBackPos.y, mBackPos.z, 
                    flip, mBackgroundNode.getWidth(), mBackgroundNode.getHeight(), mBackUV);
            if (newMesh.getTexVertexArray(3) == null) {
                newMesh.setTexVertexArray(3, mBackUV);
            } else {
                newMesh.updateTexVertexFloatBuffer(3, mBackUV);
            }
        }
    }

    // when use is true, the background is drawn with the blur texture
    public void setUseStaticGaussian(boolean use) {
        Material m;
        // true disables blending and fills the blur coordinates through updateUV. false goes back
        // to the single-texture material, clears slot 1 and the slot-3 coordinates, and re-enables
        // blending with mode 2.
        if (use) {
            m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            mBackgroundNode.setMaterial(m);
            mBackgroundNode.setTextureName(0, ResourceValue.path("dock_back.png", true));
            mBackgroundNode.setTextureName(1, "t_blur_background");
            mBackgroundNode.getRenderState().setIsUseVBO(false);
            mBackgroundNode.setIsEnableBlend(false);
            updateUV();
        } else {
            m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundNode.setMaterial(m);
            mBackgroundNode.setImageName(ResourceValue.path("dock_back.png", true));
            mBackgroundNode.setTextureName(1, null);
            mBackgroundNode.getMesh().setTexVertexArray(3, null);
            mBackgroundNode.getRenderState().setIsUseVBO(true);
            mBackgroundNode.setIsEnableBlend(true);
            mBackgroundNode.getRenderState().setBlendMode(2);
        }
    }

    /**
     * After the normal draw, fills in the blur coordinates lazily while the mesh's shadow
     * coordinate array is still null.
     */
    @Override
    public void draw(Camera camera) {
        super.draw(camera);
        if (Constants.sIsGaussianTheme) {
            Material m = mBackgroundNode.getMaterial();
            if (m != null && m instanceof TwoTextureDifferentTexCoordMaterial) {
                if (mBackgroundNode.getMesh().getShadowTexVertexArray() == null) {
                    updateUV();
                }
            }
        }
    }

    /**
     * Where the current gesture started, recorded on ACTION_DOWN.
     */
    private float mStartX, mStartY;

    @Override
    public boolean onInterceptTouchEvent(TMotionEvent ev) {
        // return true to intercept the event
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture may trigger one slide action again.
            mHasDoneSliding = false;
            mStartX = ev.getX();
            mStartY = ev.getY();

            // A down within dock_ignore_touch_height of the bottom screen edge is intercepted. For
            // example, screen_height 1920, an ignore height of 60 and y 1880 give 40 < 60.
            if ((Constants.screen_height - ev.getY()) <
                    Constants.mode(Constants.SINGLE_PAGE_MODE).dock_ignore_touch_height) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("A140", "nothing to do, ev.getY() = "
                            + ev.getY() + ", dock_ignore_touch_height = "
                            + Constants.mode(Constants.SINGLE_PAGE_MODE).dock_ignore_touch_height);
                }
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            final float x = ev.getX();
            final float y = ev.getY();
            final float changeX = Math.abs(x - mStartX);
            final float changeY = Math.abs(y - mStartY);
            // A horizontal drag is taken over once it exceeds five touch slops and dominates the
            // vertical movement. With mTouchSlop 8, a move of 50 across and 40 down qualifies,
            // because 50 > 40 and 50 > 32.
            final boolean xMoved = changeX > (mTouchSlop*5) && changeX > changeY*0.8f;
            if(xMoved) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at most one slide action per gesture. A mainly horizontal move whose x velocity is
     * beyond plus or minus 600 either calls switchPageMode or plays a dock slide animation,
     * depending on direction, SLIDE_DOCK_ACTION_TYPE and the current page mode. Status flag 32768
     * blocks the multi-page actions, and the event is always reported as consumed.
     */
    @Override
    public boolean onTouchEvent(TMotionEvent ev) {
        if (!mHasDoneSliding) {
            final float x = ev.getX();
            final float y = ev.getY();
            final float changeX = Math.abs(x - mStartX);
            final float changeY = Math.abs(y - mStartY);

            if (changeX > changeY) {
                float velocity = DragLayer.getInstance().getVelocityTracker().getXVelocity();
                // With action type 0, a positive velocity calls switchPageMode in multi-page mode
                // or slides right in single-page mode; a non-zero type reverses which sign does
                // this.
                if ((velocity > 600f &&
                        Constants.SLIDE_DOCK_ACTION_TYPE == 0) ||
                        (velocity < -600f &&
                                Constants.SLIDE_DOCK_ACTION_TYPE != 0)) {
                    if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                        if (!StatusManager.getInstance().getLauncherStatus(32768)) {
                            MainView.getInstance().getPageView().switchPageMode(null);
                            mHasDoneSliding = true;
                        }
                    }

                    if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                        MainView.getInstance().getPageView().slidingDockRightAnimation();
                        mHasDoneSliding = true;
                    }

                } else if ((velocity < -600f &&
                        Constants.SLIDE_DOCK_ACTION_TYPE == 0) ||
                        (velocity > 600f &&
                                Constants.SLIDE_DOCK_ACTION_TYPE != 0)) {
                    if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                        MainView.getInstance().getPageView().switchPageMode(null);
                        mHasDoneSliding = true;
                        //record dock switch mode action
                        LauncherAgent.event("A260006");
                    }

                    if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                        if (!StatusManager.getInstance().getLauncherStatus(32768)) {
                            MainView.getInstance().getPageView().slidingDockLeftAnimation();
                            mHasDoneSliding = true;
                        }
                    }
                }
            }
        }
        return true;
    }

    public SceneNode getBackgroundNode() {
        return mBackgroundNode;
    }

    /**
     * Logs confirm and cancel as separate events, carrying the sort type converted to the
     * tracker's code.
     */
    private void trackSortAction(boolean confirm, int sortType) {
        TrackerConstants.EventData eventData = new TrackerConstants.EventData();
        eventData.put("type", convertSortTypeToEventType(sortType));
        LauncherAgent.event(confirm ? "A260004"
                                    : "A260005"
                            , eventData);
    }

    /**
     * Tracker codes differ from the sort type numbers: 1 becomes "2", 2 becomes "1", 3 stays "3",
     * 4 becomes "0", and anything else becomes "error".
     */
    private static String convertSortTypeToEventType(int sortType) {
        String eventType;
        switch(sortType) {
        case 1 :
            eventType = "2";
            break;
        case 4 :
            eventType = "0";
            break;
        case 2 :
            eventType = "1";
            break;
        case 3 :
            eventType = "3";
            break;
        default :
            eventType = "error";
            break;
        }
        return eventType;
    }
}
