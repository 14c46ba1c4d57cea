/*
 * Builds scene-node tween animations for the launcher dock and queues them on animation timelines:
 * narrowing and restoring dock cells, dimming and brightening their foreground layers, relaying
 * cells out, raising and lowering the dock between page modes, and moving the setting, sort,
 * confirm and cancel buttons. handleAnimation is the one entry point: it takes an enum value, a
 * duration and a params list, and dispatches to a private handler. Most handlers expect the
 * caller's AnimationTimeLine as params[0] and only add tweens to it without starting it; the two
 * sort-bubble handlers instead own, start and clear the sortBubbleTimeLine field. Compound
 * handlers build a fresh params list and re-enter handleAnimation, so several effects land on one
 * timeline at offset 0. Most handlers read the global page mode and hand habit from Constants and
 * refresh the dock's cell indices before using them to index location arrays.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.SettingButton;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single DockView and turns each animation request into tweens on that view's cells and
 * buttons; besides the bubble timeline, the only instance state is the two color vectors used for
 * dimming.
 */
public class DockViewAnimation extends IAnimation {
    private static final LOG log = LOG.getInstance(DockViewAnimation.class);

    /**
     * Request kinds accepted by handleAnimation; each value handled in the switch below maps to
     * exactly one private run method.
     */
    public enum DOCK_VIEW_ANIMATION {
        RELAYOUT_BY_UP,
        RELAYOUT_BY_LONG_PRESSED,
        REVERT_DOCK_VIEW_SIZE,
        REDUCE_DOCK_VIEW_SIZE,

        APP_TO_DARK,
        APP_TO_BRIGHTNESS,
        CELL_NARROWED,
        CELL_BROADED,
        DOCK_CELL_RELAYOUT,

        DOCK_FALL,
        DOCK_UP,

        SETTING_BTN_SCALE_DISAPPEAR,
        SETTING_BTN_SCALE_APPEAR,
        SETTING_BTN_MOVE_DISAPPEAR,
        SETTING_BTN_MOVE_APPEAR,

        SHOW_SORT_BUTTON,
        HIDE_SORT_BUTTON,
        SHOW_BUBBLE_FOR_SORT,
        HIDE_BUBBLE_FOR_SORT,
        SHOW_SORT_CONFIRM_BUTTONS,
        HIDE_SORT_CONFIRM_BUTTONS,
        SWITCH_SORT_BUTTON_STATUS,
        SWITCH_SORT_CONFIRM_BUTTON_STATUS,
        ICON_SORT_CONFIRM_ANIM,
        RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA,
    }

    public enum STATUS {
        ALREADY_DARK,
        DOCK_VIEW_ZOOM,
    }

    private DockView mView;
    /**
     * Opaque white color: the start of the dimming tween and the end of the brightening tween in
     * runAppToDark and runAppToBrightness.
     */
    private Vector4f brightness_color = new Vector4f(1f, 1f, 1f, 1f);
    /**
     * Same white with alpha 0.2: the end of the dimming tween and the start of the brightening
     * tween, so a dark and a bright pass meet at the same values.
     */
    private Vector4f dark_color = new Vector4f(1f, 1f, 1f, 0.2f);
    /**
     * Timeline for the sort bubble; set when a bubble show or hide begins and reset to null in
     * that timeline's onComplete, so a new show or hide first force-finishes any bubble animation
     * still running.
     */
    private AnimationTimeLine sortBubbleTimeLine = null;

    /**
     * The dock view is stored once here; every handler reads its cells, buttons and layout
     * locations from it when the handler runs.
     */
    public DockViewAnimation(DockView dv) {
        mView = dv;
    }

    /**
     * Dispatches one animation request to its handler; params is passed through unchanged, so its
     * layout (timeline first, then per-handler extras such as a cell, a Boolean or a delay) is
     * defined by each handler. Values with no case fall to default and do nothing.
     */
    public void handleAnimation(DOCK_VIEW_ANIMATION animation, float time,
            List<Object> params) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "handleAnimation [" + animation.name() + "]");
        }
        switch (animation) {
        case CELL_NARROWED: {
            runCellNarrowed(time, params);
            break;
        }
        case CELL_BROADED: {
            runCellBroaded(time, params);
            break;
        }
        case APP_TO_DARK: {
            runAppToDark(time, params);
            break;
        }
        case APP_TO_BRIGHTNESS: {
            runAppToBrightness(time, params);
            break;
        }
        case DOCK_FALL: {
            runDockFall(time, params);
            break;
        }
        case DOCK_UP: {
            runDockUp(time, params);
            break;
        }
        case SETTING_BTN_SCALE_DISAPPEAR: {
            runSettingBtnScaleDisappear(time, params);
            break;
        }
        case SETTING_BTN_SCALE_APPEAR: {
            runSettingBtnScaleAppear(time, params);
            break;
        }
        case SETTING_BTN_MOVE_DISAPPEAR: {
            runSettingBtnMoveDisappear(time, params);
            break;
        }
        case SETTING_BTN_MOVE_APPEAR: {
            runSettingBtnMoveAppear(time, params);
            break;
        }
        case RELAYOUT_BY_LONG_PRESSED: {
            runRelayoutByLongPress(time, params);
            break;
        }
        case RELAYOUT_BY_UP: {
            runRelayoutByUp(time, params);
            break;
        }
        case REDUCE_DOCK_VIEW_SIZE: {
            runReduceDockViewSize(time, params);
            break;
        }
        case REVERT_DOCK_VIEW_SIZE: {
            runRevertDockViewSize(time, params);
            break;
        }
        case DOCK_CELL_RELAYOUT: {
            // A dock relayout is skipped entirely when the dock holds no cells, so
            // runDockCellRelayout never asks for locations of an empty dock.
            if (mView.getDockCellCount() != 0) {
                runDockCellRelayout(time, params);
            }
            break;
        }
        case RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA: {
            runRelayoutByEnterOrExitCellArea(time, params);
            break;
        }
        case SHOW_SORT_BUTTON: {
            runShowSortButton(time, params);
            break;
        }
        case HIDE_SORT_BUTTON: {
            runHideSortButton(time, params);
            break;
        }
        case SHOW_BUBBLE_FOR_SORT: {
            runShowBubbleForSort(time, params);
            break;
        }
        case HIDE_BUBBLE_FOR_SORT: {
            runHideBubbleForSort(time, params);
            break;
        }
        case SWITCH_SORT_BUTTON_STATUS: {
            runSwitchSortButtonStatus(time, params);
            break;
        }
        case SWITCH_SORT_CONFIRM_BUTTON_STATUS: {
            runSwitchSortConfirmButtonStatus(time, params);
            break;
        }
        case ICON_SORT_CONFIRM_ANIM: {
            runIconSortConfirmAnim(time, params);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Shrinks every dock cell to 80% in single page mode, optionally leaving out params[1], and in
     * other modes returns without doing anything. params[0] must be a timeline: a missing, null or
     * wrongly typed first element ends in IllegalArgumentException, because the cast failure is
     * swallowed and the null check below throws. The scale tweens go into a nested timeline added
     * at offset 0, while the app-name hide tweens go straight onto the outer timeline.
     */
    private void runCellNarrowed(float time, List params) {
        if (Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
            return;
        }

        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "CELL_NARROWED begin !");
        }

        AnimationTimeLine timeLine = null;
        try {
            // Any exception here (empty list, wrong type) is swallowed and leaves timeLine null,
            // which the next check turns into an IllegalArgumentException.
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        if (timeLine == null) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "CELL_NARROWED timeLine is null");
            }
            throw new IllegalArgumentException("CELL_NARROWED lose time line !");
        }

        // params[1] is optional; a missing or non-Cell element leaves cellOnDock null, and then no
        // cell is excluded.
        Cell cellOnDock = null;
        try {
            if (params.size() > 1) {
                cellOnDock = (Cell) params.get(1);
            }
        } catch (Exception e) {
        }

        List<Cell> dockCells = mView.getAllCellsOnDock();
        int count = dockCells.size();
        if (count > 0) {
            // Layout sizes come from the current page mode, which the guard above has fixed to
            // single page mode.
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            float width = prop.icon_size_with_shadow;
            // The hit region reaches 1.25 dock heights down; with dock_height 100 this is 125, so
            // the volume spans y from -125 to 62.5.
            float dockHeight = prop.dock_height * 1.25f;

            Vector3f from = new Vector3f(1.0f, 1.0f, 1.0f);
            Vector3f to = new Vector3f(0.8f, 0.8f, 1.0f);

            AnimationTimeLine cellNarrowedTimeLine = new AnimationTimeLine();
            for (int i = 0; i < count; i++) {
                final Cell cell = dockCells.get(i);
                // The excluded cell keeps its size and bounding volume; equals is used, so the
                // match is by whatever Cell.equals compares.
                if (cellOnDock != null && cellOnDock.equals(cell)) {
                    continue;
                }
                // The bounding volume is replaced before the shrink starts, so it already has its
                // enlarged size while the cell animates; runCellBroaded restores it only after
                // growing back.
                cell.setLocalBoundingVolume(-width / 2.0f, -dockHeight, width / 2.0f, dockHeight / 2.0f);
                cell.updateGeometricState();
                // This flag is what runCellBroaded reads to decide which cells to restore; cells
                // skipped above are never flagged.
                cell.getCellDockStatus().setNarrowed(true);
                // Scale tween from (1,1,1) to (0.8,0.8,1) over the given duration; z stays 1 so
                // only width and height shrink.
                SceneNodeTweenAnimation anim = anim(cell, 1, time, 14, from, to);
                cellNarrowedTimeLine.setAnimation(0f, anim);
                // App names are hidden only when the global flag is on; those tweens run on the
                // outer timeline at the offsets passed to the cell.
                if (Constants.SHOW_APP_NAME) {
                    cell.justHideAppNameAnimation(timeLine, 0.1f, 0.0f);
                }
            }
            // The nested timeline is added once, after every cell tween is on it, so all the
            // shrinking starts together at offset 0.
            timeLine.setAnimation(0f, cellNarrowedTimeLine);
        }
    }

    /**
     * Undoes runCellBroaded's counterpart runCellNarrowed in single page mode: only cells whose
     * narrowed flag is set are scaled from 0.8 back to 1, and in other modes nothing happens.
     * params[0] must be a timeline or IllegalArgumentException is thrown. Unlike the narrowing,
     * each tween is added directly to the outer timeline.
     */
    private void runCellBroaded(float time, List params) {
        if (Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
            return;
        }

        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "CELL_BROADED begin !");
        }

        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        if (timeLine == null) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "CELL_BROADED timeLine is null");
            }
            throw new IllegalArgumentException("CELL_BROADED lose time line !");
        }

        ArrayList<Cell> dockCells = mView.getAllCellsOnDock();
        int count = dockCells.size();
        Vector3f from = new Vector3f(0.8f, 0.8f, 1.0f);
        Vector3f to = new Vector3f(1.0f, 1.0f, 1.0f);

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final Cell cell = dockCells.get(i);
                // Only cells narrowed earlier are touched; the flag is cleared before the tween is
                // queued, so a second call while the tween runs schedules nothing for that cell.
                if (cell.getCellDockStatus().getNarrowed()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "getNarrowed true !!!");
                    }
                    cell.getCellDockStatus().setNarrowed(false);
                    // The start scale 0.8 matches the end scale used in runCellNarrowed, so the
                    // cell resumes from the size it was shrunk to.
                    SceneNodeTweenAnimation anim = anim(cell, 1, time, 14, from, to);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onComplete() {
                            // The single-page bounding rect is re-applied only once the cell is
                            // full size again, replacing the enlarged volume set during narrowing.
                            BoundingRect br = mView
                                    .getDockCellBoundingRect(Constants.SINGLE_PAGE_MODE);
                            cell.setLocalBoundingVolume(br.getMinPoint().x, br.getMinPoint().y, br
                                    .getMaxPoint().x, br.getMaxPoint().y);
                            cell.updateGeometricState();
                        }
                    });
                    timeLine.setAnimation(0f, anim);
                    if (Constants.SHOW_APP_NAME) {
                        // App name and flag reappear only when names are shown globally, queued on
                        // the same timeline as the growth.
                        cell.justShowAppAndFlagNameAnimation(timeLine, 0.1f, 0.1f);
                    }
                }
            }
        }
    }

    /**
     * Moves the whole dock from its current location down by the difference between the
     * single-page and multi-page dock heights. An empty or wrongly typed params list prints the
     * exception and returns silently; a null first element throws IllegalArgumentException.
     */
    private void runDockFall(float time, List params) {
        AnimationTimeLine timeLine;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("DOCK_FALL lose time line !");
        }

        float dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        float dockHeightReduced = Constants.mode(Constants.MULTI_PAGE_MODE).dock_height;
        // Example: single-page dock height 200 and multi-page 150 give delta 50, so the dock's y
        // goes from loc.y to loc.y - 50 while x and z stay the same.
        float delta = dockHeight - dockHeightReduced;

        Vector3f loc = mView.getLocation();
        Vector3f to = new Vector3f(loc.x, loc.y - delta, loc.z);
        SceneNodeTweenAnimation back_ground_anim = anim(mView, 0, time, 14, loc,
                to);
        back_ground_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onBeforeUpdateOneFrame(SceneNode sn) {
                // Called before each frame so the dock's UV mapping follows its changing position
                // throughout the slide.
                mView.updateUV();
            }

            @Override
            public void onComplete() {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "DOCK_FALL onComplete begin");
                }
                // The trash view switches to its multi-page layout only after the slide ends, and
                // the dock's geometry is refreshed so the new trash state takes effect.
                mView.getTrashView().updateTrashByMode(Constants.MULTI_PAGE_MODE);
                mView.updateGeometricState();
            }

        });
        timeLine.setAnimation(0f, back_ground_anim);
    }

    /**
     * Moves the dock back to its single-page resting height; the target y is absolute, derived
     * from the window size, not an offset from the current position, so repeated calls end at the
     * same place. Params are handled as in runDockFall.
     */
    private void runDockUp(float time, List params) {
        AnimationTimeLine timeLine;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("DOCK_UP lose time line !");
        }

        float dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        // Target in top-left coordinates: the dock's centre sits half a single-page dock height
        // above the window bottom; window height 1920 and dock height 200 give 1820.
        float dockY = (Constants.window_height - dockHeight / 2.0f);
        float dockX = 0.0f;
        Vector2f v = new Vector2f();
        // GeomUtil converts that top-left point into the mid-point coordinate system the scene
        // uses; only the converted y is kept, and x and z come from the dock's current location.
        GeomUtil.convertLeftTopPointToMidPointCoordinate(dockX, dockY,
                Constants.window_width, Constants.window_height, v);
        dockY = v.y;

        Vector3f loc = mView.getLocation();
        Vector3f to = new Vector3f(loc.x, dockY, loc.z);
        SceneNodeTweenAnimation anim = anim(mView, 0, time, 14, loc, to);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onBeforeUpdateOneFrame(SceneNode sn) {
                // As in DOCK_FALL, UVs are refreshed before every frame of the move.
                mView.updateUV();
            }
        });
        timeLine.setAnimation(0f, anim);
    }

    /**
     * Shrinks the setting button from scale 1 to 0.0001 in x and y with z kept at 1, building the
     * tween directly instead of through anim. An empty or wrongly typed params list prints the
     * exception and returns.
     */
    private void runSettingBtnScaleDisappear(float time, List params) {
        AnimationTimeLine timeLine;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        SettingButton settingButton = mView.getSettingButton();
        SceneNodeTweenAnimation scale_anim = new SceneNodeTweenAnimation(settingButton);
        scale_anim.setDuration(time);
        scale_anim.setEasingInOutType(14);

        float scale = 0.0001f;
        float showScale = 1.0f;
        scale_anim.setFromTo(1,
                showScale, showScale, 1.0f,
                scale, scale, 1.0f);
        timeLine.setAnimation(0f, scale_anim);
    }

    /**
     * Scales the setting button up from 0.0001 to its multi-page size ratio; in multi page mode it
     * first places the button, without animation, at its show location. params[0] must be a
     * timeline: wrong type returns silently, null throws IllegalArgumentException.
     */
    private void runSettingBtnScaleAppear(float time, List params) {
        AnimationTimeLine timeLine;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("SETTING_BTN_SCALE_APPEAR lose time line !");
        }

        SettingButton settingButton = mView.getSettingButton();

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            Vector3f to;
            // When the button is not down, the plain show location is used and x is set to 0 when
            // the dock has no cells; otherwise the location is asked for with the number of sort
            // buttons.
            if (!settingButton.buttonAlreadyDown) {
                to = mView.getSettingButtonShowLocation();
                if (mView.getAllCellsOnDock().size() == 0) {
                    to.x = 0;
                }
            } else {
                to = mView.getSettingButtonShowLocation(mView.sortButtons.length);
            }
            settingButton.setTranslate(to.x, to.y, to.z);
        }

        float scale = 0.0001f;
        float multiPageModeSize = Constants.mode(Constants.MULTI_PAGE_MODE).setting_button;
        float singlePageModeSize = Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        // Example: multi-page setting_button 60 and single-page 80 give a final scale of 0.75.
        float showScale = multiPageModeSize / singlePageModeSize;
        Vector3f from = new Vector3f(scale, scale, 1.0f);
        Vector3f to = new Vector3f(showScale, showScale, 1.0f);
        SceneNodeTweenAnimation scale_anim = anim(settingButton, 1, time,
                14, from, to);
        timeLine.setAnimation(0f, scale_anim);
    }

    /**
     * Slides the setting button from its current location to its hidden location and, at the same
     * time, rescales it from the setting-button size ratio to the inverse of the cell size ratio.
     * A missing first element prints the exception, and the null check then throws
     * IllegalArgumentException.
     */
    private void runSettingBtnMoveDisappear(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("SETTING_BTN_MOVE_DISAPPEAR lose time line !");
        }

        SettingButton settingButton = mView.getSettingButton();
        Vector3f from = settingButton.getLocation();
        Vector3f to = mView.getSettingButtonHiddenLocation();

        SceneNodeTweenAnimation setting_move_anim = anim(settingButton, 0, time,
                14, from, to);
        timeLine.setAnimation(0f, setting_move_anim);

        LayoutProperty multiPageLP = Constants.mode(Constants.MULTI_PAGE_MODE);
        LayoutProperty singlePageLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Cell size ratios between the modes, per axis; e.g. cell widths 90 and 120 give scalex
        // 0.75.
        float scalex = multiPageLP.cell_width / singlePageLP.cell_width;
        float scaley = multiPageLP.cell_height / singlePageLP.cell_height;

        float multiPageModeSize = Constants.mode(Constants.MULTI_PAGE_MODE).setting_button;
        float singlePageModeSize = Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        float scale = multiPageModeSize / singlePageModeSize;

        Vector3f scaleFrom = new Vector3f(scale, scale, 1.0f);
        // The end scale is the reciprocal of the cell ratio; with scalex 0.75 the button ends at x
        // scale about 1.333. runSettingBtnMoveAppear starts from exactly these values.
        Vector3f scaleTo = new Vector3f(1 / scalex, 1 / scaley, 1.0f);
        SceneNodeTweenAnimation cell_scale_anim = anim(settingButton, 1, time,
                14, scaleFrom,
                scaleTo);
        timeLine.setAnimation(0f, cell_scale_anim);
    }

    /**
     * Mirror of runSettingBtnMoveDisappear: slides the setting button from where it is to its show
     * location and rescales it from the inverse cell ratio to the setting-button size ratio. The
     * two therefore hand over at the same scale, and a disappear followed by an appear leaves the
     * button where runSettingBtnScaleAppear would have sized it.
     */
    private void runSettingBtnMoveAppear(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("SETTING_BTN_MOVE_APPEAR lose time line !");
        }

        SettingButton settingButton = mView.getSettingButton();
        Vector3f from = settingButton.getLocation();
        Vector3f to = mView.getSettingButtonShowLocation();

        SceneNodeTweenAnimation setting_move_anim = anim(settingButton, 0, time,
                14, from, to);
        timeLine.setAnimation(0f, setting_move_anim);

        LayoutProperty multiPageLP = Constants.mode(Constants.MULTI_PAGE_MODE);
        LayoutProperty singlePageLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float scalex = multiPageLP.cell_width / singlePageLP.cell_width;
        float scaley = multiPageLP.cell_height / singlePageLP.cell_height;

        float multiPageModeSize = Constants.mode(Constants.MULTI_PAGE_MODE).setting_button;
        float singlePageModeSize = Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        float showScale = multiPageModeSize / singlePageModeSize;

        Vector3f scaleFrom = new Vector3f(1 / scalex, 1 / scaley, 1.0f);
        Vector3f scaleTo = new Vector3f(showScale, showScale, 1.0f);
        SceneNodeTweenAnimation cell_scale_anim = anim(settingButton, 1, time,
                14, scaleFrom,
                scaleTo);
        timeLine.setAnimation(0f, cell_scale_anim);
    }

    /**
     * Slides every dock cell except the held one (params[1]) to the layout used while a cell is
     * lifted, and records each target as the cell's saved oldLocation. A null or empty params list
     * is logged and ignored; a first element that is not a timeline throws
     * IllegalArgumentException. In multi page mode the setting button is also shrunk away on the
     * outer timeline, and the cell moves are added last as one nested timeline.
     */
    private void runRelayoutByLongPress(float time, List params) {

        if (params == null || params.size() == 0) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "RELAYOUT_BY_LONG_PRESSED break by params is null");
            }
            return;
        }

        AnimationTimeLine timeLine = null;
        Cell handler = null;
        if (params != null && params.size() > 0) {
            try {
                timeLine = (AnimationTimeLine) params.get(0);
            } catch (Exception e) {
            }

            if (params.size() > 1) {
                Object obj = params.get(1);
                // The held cell is accepted only if Cell.sIsInstanceFromCell approves the object;
                // anything else is treated as no held cell, and then every dock cell is moved.
                if (obj != null && Cell.sIsInstanceFromCell(obj)) {
                    handler = (Cell) obj;
                }
            }
        }

        if (timeLine == null) {
            log.error("DEBUG", "RELAYOUT_BY_LONG_PRESSED timeLine is null !");
            throw new IllegalArgumentException("RELAYOUT_BY_LONG_PRESSED lose time line !");
        }

        Vector3f[] locArr = null;
        if (handler != null && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            // 抬起的是两端的cell
            int index = handler.getCellIndex();
            if (index == 0 || index == mView.getDockCellCount() - 1) {
                // For a cell lifted at either end, the dock supplies a layout specific to that
                // index; any other case, including multi page mode, falls back to getCellLocation
                // with the first argument true.
                locArr = mView.getCellLocationWhenDockCellUp(index);
            }
        }
        if (locArr == null) {
            locArr = mView.getCellLocation(true, Constants.sPageMode);
        }

        // Indices are refreshed after the locations are fetched and before they are used, so
        // locArr is indexed by each cell's new index.
        mView.updateDockCellIndex();

        AnimationTimeLine longPressTimeLine = new AnimationTimeLine();

        int count = mView.getDockCellCount();
        for (int i = 0; i < count; i++) {
            Cell cell = mView.getAllCellsOnDock().get(i);
            // Cells are matched to the held cell by item id, not by reference; every non-held cell
            // gets a translate tween to its new slot.
            if (handler == null || cell.getItemInfo().id != handler.getItemInfo().id) {
                Vector3f from = cell.getLocation();
                Vector3f to = locArr[cell.getCellIndex()];
                // The target is stored as oldLocation so later code can move the cell back to this
                // slot.
                cell.getSaveData().oldLocation = to;
                SceneNodeTweenAnimation translate_anim = anim(cell, 0, time,
                        14, from, to);
                longPressTimeLine.setAnimation(0, translate_anim);
            }
            if (handler != null && cell.getItemInfo().id == handler.getItemInfo().id) {
                // The held cell is not animated; only its slot location is recorded, so it can be
                // dropped back into that slot.
                handler.getSaveData().oldLocation = locArr[cell.getCellIndex()];
            }
        }

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(timeLine);
            // The setting button shrink goes onto the caller's timeline, not the nested one, and
            // starts together with the cell moves at offset 0.
            handleAnimation(DOCK_VIEW_ANIMATION.SETTING_BTN_SCALE_DISAPPEAR, time, list);
        }

        timeLine.setAnimation(0f, longPressTimeLine);
    }

    /**
     * Moves every dock cell except the released one to the normal layout from getCellLocation with
     * false, after refreshing indices. The released cell, matched by item id, only gets its slot
     * stored as oldLocation. Null or empty params are logged and ignored; a missing timeline
     * throws. In multi page mode the setting button scale-in is queued on the nested relayout
     * timeline, so it starts with the cell moves.
     */
    private void runRelayoutByUp(float time, List params) {

        if (params == null || params.size() == 0) {
            log.error("DEBUG", "RELAYOUT_BY_UP break by params is null !");
            return;
        }

        AnimationTimeLine timeLine = null;
        Cell handler = null;
        if (params != null && params.size() > 0) {
            try {
                timeLine = (AnimationTimeLine) params.get(0);
            } catch (Exception e) {
            }

            if (params.size() > 1) {
                Object obj = params.get(1);
                if (obj != null && Cell.sIsInstanceFromCell(obj)) {
                    handler = (Cell) obj;
                }
            }
        }

        if (timeLine == null) {
            log.error("DEBUG", "RELAYOUT_BY_UP timeLine is null !");
            throw new IllegalArgumentException("RELAYOUT_BY_UP lose time line !");
        }

        AnimationTimeLine relayoutTimeLine = new AnimationTimeLine();

        // Locations are fetched before indices are refreshed and then indexed by the refreshed
        // index of each cell.
        Vector3f[] locs = mView.getCellLocation(false, Constants.sPageMode);

        mView.updateDockCellIndex();

        int count = mView.getDockCellCount();
        for (int i = 0; i < count; i++) {
            Cell cell = mView.getAllCellsOnDock().get(i);
            if (handler != null && handler.getItemInfo().id == cell.getItemInfo().id) {
                if (handler != null && handler.getItemInfo().id == cell.getItemInfo().id) {
                    handler.getSaveData().oldLocation = locs[cell.getCellIndex()];
                }
                continue;
            }
            Vector3f from = cell.getLocation();
            Vector3f to = locs[cell.getCellIndex()];
            SceneNodeTweenAnimation translate_anim = anim(cell, 0, time,
                    14, from, to);
            relayoutTimeLine.setAnimation(0f, translate_anim);
        }

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(relayoutTimeLine);
            handleAnimation(DOCK_VIEW_ANIMATION.SETTING_BTN_SCALE_APPEAR, time, list);
        }

        timeLine.setAnimation(0f, relayoutTimeLine);
    }

    /**
     * Shrinks the dock into multi-page layout on one timeline: lowers the dock, brings the setting
     * button in, and moves and scales each cell to its multi-page slot and size. Sort, confirm and
     * cancel buttons are not animated; they are given their multi-page scale immediately. Params
     * are handled as in runDockFall.
     */
    private void runReduceDockViewSize(float time, List params) {
        AnimationTimeLine timeLine;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("REDUCE_DOCK_VIEW_SIZE lose time line !");
        }

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(timeLine);
        // Both sub-animations receive the same list holding the caller's timeline, so their tweens
        // share offset 0 with the cell tweens below.
        handleAnimation(DOCK_VIEW_ANIMATION.DOCK_FALL, time, list);
        handleAnimation(DOCK_VIEW_ANIMATION.SETTING_BTN_MOVE_APPEAR, time, list);

        int cell_count = mView.getDockCellCount();
        LayoutProperty multiPageLP = Constants.mode(Constants.MULTI_PAGE_MODE);
        LayoutProperty singlePageLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float scalex = multiPageLP.cell_width / singlePageLP.cell_width;
        float scaley = multiPageLP.cell_height / singlePageLP.cell_height;

        Vector3f scaleFrom = new Vector3f(1.0f, 1.0f, 1.0f);
        // Cells scale from full size to the cell ratio; e.g. widths 90/120 and heights 100/125
        // give (0.75, 0.8, 1).
        Vector3f scaleTo = new Vector3f(scalex, scaley, 1.0f);

        if (cell_count > 0) {
            // Target slots are taken explicitly for multi page mode, independent of the current
            // global mode.
            Vector3f[] cellLocs = mView.getCellLocation(false, Constants.MULTI_PAGE_MODE);
            mView.updateDockCellIndex();
            for (int i = 0; i < cell_count; i++) {
                Cell cell = mView.getAllCellsOnDock().get(i);

                Vector3f from = cell.getLocation();
                Vector3f to = cellLocs[cell.getCellIndex()];
                SceneNodeTweenAnimation cell_move_anim = anim(cell, 0, time,
                        14, from, to);
                timeLine.setAnimation(0f, cell_move_anim);

                SceneNodeTweenAnimation cell_scale_anim = anim(cell, 1, time,
                        14, scaleFrom,
                        scaleTo);
                timeLine.setAnimation(0f, cell_scale_anim);
            }
        }

        LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
        // These buttons are scaled to half the multi-page setting_button size at once; with
        // setting_button 60 each button's x and y scale becomes 30 and z scale 0.
        float scale = prop.setting_button / 2f;

        for (RectNode node : mView.sortButtons) {
            node.setScale(scale, scale, 0);
            node.updateGeometricState();
        }
        mView.mSortConfirmButton.setScale(scale, scale, 0);
        mView.mSortConfirmButton.updateGeometricState();

        mView.mSortCancelButton.setScale(scale, scale, 0);
        mView.mSortCancelButton.updateGeometricState();
    }

    /**
     * Restores the single-page dock on one timeline: the trash view is switched back immediately,
     * then the dock rises, the setting button leaves, and cells move and scale from the cell ratio
     * back to 1 at their single-page slots. Sort, confirm and cancel buttons are rescaled without
     * animation. Params are handled as in runDockFall.
     */
    private void runRevertDockViewSize(float time, List params) {
        AnimationTimeLine timeLine;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("REVERT_DOCK_VIEW_SIZE lose time line !");
        }

        // Unlike DOCK_FALL, which switches the trash in its onComplete, the trash is switched to
        // single-page layout before any tween is queued.
        mView.getTrashView().updateTrashByMode(Constants.SINGLE_PAGE_MODE);
        mView.updateGeometricState();

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(timeLine);
        handleAnimation(DOCK_VIEW_ANIMATION.DOCK_UP, time, list);
        handleAnimation(DOCK_VIEW_ANIMATION.SETTING_BTN_MOVE_DISAPPEAR, time, list);

        LayoutProperty multiPageLP = Constants.mode(Constants.MULTI_PAGE_MODE);
        LayoutProperty singlePageLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float scalex = multiPageLP.cell_width / singlePageLP.cell_width;
        float scaley = multiPageLP.cell_height / singlePageLP.cell_height;

        // The start scale equals the end scale used in runReduceDockViewSize, so cells grow from
        // the size they were shrunk to.
        Vector3f scaleFrom = new Vector3f(scalex, scaley, 1.0f);
        Vector3f scaleTo = new Vector3f(1.0f, 1.0f, 1.0f);

        int cell_count = mView.getDockCellCount();
        if (cell_count > 0) {
            Vector3f[] cellLocs = mView.getCellLocation(false, Constants.SINGLE_PAGE_MODE);
            mView.updateDockCellIndex();
            for (int i = 0; i < cell_count; i++) {
                Cell cell = mView.getAllCellsOnDock().get(i);

                Vector3f from = cell.getLocation();
                Vector3f to = cellLocs[cell.getCellIndex()];
                SceneNodeTweenAnimation cell_move_anim = anim(cell, 0, time,
                        14, from, to);
                timeLine.setAnimation(0f, cell_move_anim);

                SceneNodeTweenAnimation cell_scale_anim = anim(cell, 1, time,
                        14, scaleFrom,
                        scaleTo);
                timeLine.setAnimation(0f, cell_scale_anim);

            }
        }


        LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
        // Here the buttons get the full setting_button value, not half as in
        // runReduceDockViewSize; with setting_button 60 the scale is 60.
        float scale = prop.setting_button;

        for (RectNode node : mView.sortButtons) {
            node.setScale(scale, scale, 0);
            node.updateGeometricState();
        }
        mView.mSortConfirmButton.setScale(scale, scale, 0);
        mView.mSortConfirmButton.updateGeometricState();

        mView.mSortCancelButton.setScale(scale, scale, 0);
        mView.mSortCancelButton.updateGeometricState();
    }

    /**
     * Dims every dock cell by tweening its foreground color from opaque white to alpha 0.2 after
     * setting blend mode 5. A cell with an overlap rect also hides its foreground rect and dims
     * the overlap rect over a fixed 0.3 s instead of the given time. An empty or wrongly typed
     * params list returns silently; a null first element throws.
     */
    private void runAppToDark(float time, List params) {
        AnimationTimeLine time_line;
        try {
            time_line = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            return;
        }
        if (time_line == null) {
            throw new IllegalArgumentException("APP_TO_DARK lose time line !");
        }

        int count = mView.getAllCellsOnDock().size();
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "APP_TO_DARK begin, dock cell count = " + count);
        }
        for (int i = 0; i < count; ++i) {
            Cell cell = mView.getAllCellsOnDock().get(i);
            if (cell.getForegroundRect() != null) {
                cell.setForegroundRectBlendMode(5);
                SceneNodeTweenAnimation anim = anim(cell.getForegroundRect(), 3, time,
                        14,
                        brightness_color, dark_color);
                time_line.setAnimation(0, anim);
            }
            if (cell.getForegroundOverlapRect() != null) {
                if (cell.getForegroundRect() != null) {
                    // With an overlap rect present, the foreground rect is hidden at once, even
                    // though its own dimming tween was just queued; runAppToBrightness makes it
                    // visible again when that tween completes.
                    cell.getForegroundRect().setVisibility(false);
                }
                cell.setForegroundRectBlendMode(5);
                SceneNodeTweenAnimation anim = anim(cell.getForegroundOverlapRect(), 3, 0.3f,
                        14, brightness_color, dark_color);
                time_line.setAnimation(0, anim);
            }
        }
    }

    /**
     * Reverses runAppToDark: each foreground and overlap rect tweens from alpha 0.2 back to opaque
     * white over the given time. When each tween completes, blend mode 2 is restored, and the
     * foreground rect is made visible again. Params are handled as in runAppToDark.
     */
    private void runAppToBrightness(float time, List params) {
        AnimationTimeLine time_line;
        try {
            time_line = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
            return;
        }
        if (time_line == null) {
            throw new IllegalArgumentException("APP_TO_BRIGHTNESS lose time line !");
        }

        int count = mView.getAllCellsOnDock().size();
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "APP_TO_BRIGHTNESS begin, dock cell count = " + count);
        }
        for (int i = 0; i < count; ++i) {
            final Cell cell = (Cell) mView.getAllCellsOnDock().get(i);
            if (cell.getForegroundRect() != null) {
                cell.setForegroundRectBlendMode(5);

                SceneNodeTweenAnimation anim = anim(cell.getForegroundRect(), 3, time,
                        13, dark_color, brightness_color);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        // Visibility is restored only on completion, so a foreground rect hidden
                        // by runAppToDark stays hidden while its color comes back.
                        cell.getForegroundRect().setVisibility(true);
                        cell.setForegroundRectBlendMode(2);
                    }
                });

                time_line.setAnimation(0, anim);
            }
            if (cell.getForegroundOverlapRect() != null) {
                cell.setForegroundRectBlendMode(5);
                SceneNodeTweenAnimation anim = anim(cell.getForegroundOverlapRect(), 3, time,
                        13, dark_color, brightness_color);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        cell.setForegroundRectBlendMode(2);
                    }
                });
                time_line.setAnimation(0, anim);
            }
        }
    }

    /**
     * Moves every dock cell to slot i of the current mode's layout, and in multi page mode slides
     * the setting button to its show location; all tweens go into one nested timeline. params[1]
     * is an optional Boolean passed as the first getCellLocation argument; when it is missing or
     * wrongly typed the exception is printed and false is used.
     */
    private void runDockCellRelayout(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("DOCK_CELL_RELAYOUT lose time line !");
        }

        boolean trashAppear = false;
        try {
            trashAppear = (Boolean) params.get(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Indices are refreshed before locations are read, so getCellByIndex(i) and locs[i] refer
        // to the same slot.
        mView.updateDockCellIndex();

        AnimationTimeLine relayoutTimeLine = new AnimationTimeLine();
        Vector3f[] locs = mView.getCellLocation(trashAppear, Constants.sPageMode);
        int count = mView.getDockCellCount();
        for (int i = 0; i < count; ++i) {
            Cell cell = mView.getCellByIndex(i);

            Vector3f from = cell.getLocation();
            Vector3f to = locs[i];
            SceneNodeTweenAnimation anim = anim(cell, 0, time,
                    15, from, to);
            if (LOG.ENABLE_DEBUG) {
                log.info("cell [" + cell.getItemInfo().id() + "], move to x ["
                        + to.x + "], y [" + to.y + "]");
            }
            relayoutTimeLine.setAnimation(0f, anim);
        }

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            SettingButton button = mView.getSettingButton();

            Vector3f from = button.getLocation();
            Vector3f to = mView.getSettingButtonShowLocation();
            SceneNodeTweenAnimation anim = anim(button, 0, time,
                    15, from, to);
            relayoutTimeLine.setAnimation(0f, anim);
            log.error("DEBUG", "DOCK_CELL_RELAYOUT  setting move from ["
                    + button.getLocation() + "], to [" + to + "]");
        }

        timeLine.setAnimation(0f, relayoutTimeLine);
    }

    /**
     * Shifts dock cells to the layout from the three-argument getCellLocation while a dragged cell
     * enters or leaves the dock area; the dragged cell (params[1], optional) is skipped by item
     * id. A missing timeline throws; with zero or one cell on the dock the call is logged and does
     * nothing.
     */
    private void runRelayoutByEnterOrExitCellArea(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        Cell collider = null;
        try {
            collider = (Cell) params.get(1);
        } catch (Exception e) {
        }

        if (timeLine == null) {
            throw new IllegalArgumentException("RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA lose time line !");
        }

        int cellCount = mView.getDockCellCount();
        if (cellCount == 0 || cellCount == 1) {
            log.error("RELAYOUT_BY_ENTER_OR_EXIT_CELL_AREA nothing to do by cellCount is 0 or 1");
            return;
        }

        AnimationTimeLine cellMoveTimeLine = new AnimationTimeLine();
        mView.updateDockCellIndex();

        ArrayList<Cell> cells = mView.getAllCellsOnDock();
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "cells size ===> " + cells.size());
        }
        Vector3f[] locs = mView.getCellLocation(true, Constants.sPageMode, true);
        // -1 is used when there is no collider, so no cell is skipped unless an item id equals -1.
        long handCellId = -1;
        if (collider != null) {
            handCellId = collider.getItemInfo().id;
        }
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            long id = cell.getItemInfo().id;
            if (handCellId == id) {
                continue;
            }
            Vector3f from = cell.getLocation();
            Vector3f to = locs[cell.getCellIndex()];
            SceneNodeTweenAnimation anim = anim(cell, 0, time, 14, from, to);
            cellMoveTimeLine.setAnimation(0f, anim);
            if (LOG.ENABLE_DEBUG) {
                log.error("A140", "i=" + i + ", index=" + cell.getCellIndex() + ", to " + to);
            }
        }
        timeLine.setAnimation(0f, cellMoveTimeLine);
    }

    /**
     * Enters sort mode: dock cells slide to the sort hide location one after another and fade out,
     * then the sort buttons fly out from the setting button's position and fade in, while the
     * setting button moves to its sort-mode location. Cell delays are index × 0.04 s, reversed for
     * right-handed use; e.g. with 4 cells, index 1 waits 0.04 s (left) or 0.08 s (right). Sort
     * buttons start only after every cell's delay slot.
     */
    private void runShowSortButton(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        mView.updateDockCellIndex();

        float dockIconTime = 0.25f;
        float sortIconTime = 0.25f;
        float delayTime = 0.04f;

        // The setting button's sort-mode target depends on how many sort buttons exist, and is
        // read before any cell or button is touched.
        final Vector3f settingTargetLoc = mView.getSettingButtonShowLocation(mView.sortButtons.length);
        final Vector3f hideLoc = mView.getSortButtonHideLoc();

        Vector4f dark = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
        Vector4f brightness = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
        List<Cell> cells = mView.getAllCellsOnDock();
        int count = cells.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final Cell cell = cells.get(i);
                // The stagger uses the item info's cellIndex field, read after the index refresh
                // above.
                int index = cell.getItemInfo().cellIndex;
                float delay = index * delayTime;
                if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                    delay = (count - index - 1) * delayTime;
                }

                Vector3f from = cell.getLocation();
                Vector3f to = hideLoc;
                // The current location is saved so runHideSortButton can slide the cell back to
                // it.
                cell.getSaveData().oldLocation = from;
                SceneNodeTweenAnimation moveAnim = anim(cell, 0, dockIconTime,
                        2, from, to);
                moveAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        // Cells are hidden only once they reach the hide location, so the slide
                        // itself stays visible.
                        cell.setVisibility(false);
                    }
                });
                timeLine.setAnimation(delay, moveAnim);

                RectNode foregroundRect = cell.getForegroundRect();
                RectNode overlayRect = cell.getForegroundOverlapRect();

                if (foregroundRect != null) {
                    cell.setForegroundRectBlendMode(2);
                    SceneNodeTweenAnimation anim = anim(foregroundRect, 3, time,
                            14,
                            brightness, dark);
                    timeLine.setAnimation(delay, anim);
                }
                if (overlayRect != null) {
                    if (foregroundRect != null) {
                        foregroundRect.setVisibility(false);
                    }
                    cell.setForegroundRectBlendMode(2);
                    SceneNodeTweenAnimation anim = anim(overlayRect, 3, time,
                            14,
                            brightness, dark);
                    timeLine.setAnimation(delay, anim);
                }
            }
        }

        RectNode[] nodes = mView.sortButtons;
        Vector3f showLocs[] = mView.getSortButtonShowLoc();
        // A clone is taken so every sort button starts from the setting button's position as it is
        // now, even though the setting button is moved on the same timeline.
        Vector3f settingLoc = mView.getSettingButton().getLocation().clone();
        int length = nodes.length;
        for (int i = 0; i < length; i++) {
            float delay;
            if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                delay = length - i - 1;
            } else {
                delay = i;
            }
            delay = delay * delayTime;
            // Sort buttons wait for all cells: with 4 cells and 3 buttons, left-hand button 0
            // starts at 0.16 s and button 2 at 0.24 s.
            delay += count * delayTime;

            RectNode node = nodes[i];
            Vector3f from = settingLoc;
            Vector3f to = showLocs[i];
            SceneNodeTweenAnimation moveAnim = anim(node, 0, sortIconTime,
                    2, from, to);
            timeLine.setAnimation(delay, moveAnim);

            SceneNodeTweenAnimation alphaAnim = anim(node, 3, sortIconTime,
                    2, dark, brightness);
            timeLine.setAnimation(delay, alphaAnim);
        }

        SettingButton settingButton = mView.getSettingButton();
        Vector3f from = settingButton.getLocation();
        Vector3f to = settingTargetLoc;

        // The setting button move starts at 0 and lasts the given time, independent of the
        // staggered delays.
        SceneNodeTweenAnimation setting_move_anim = anim(settingButton, 0, time,
                2, from, to);
        timeLine.setAnimation(0f, setting_move_anim);
    }

    /**
     * Leaves sort mode, reversing runShowSortButton: sort buttons slide back to the setting
     * button's show location and fade out first, then cells are made visible, slide back to their
     * saved oldLocation and fade in, and finally the setting button returns to its show location.
     * It relies on oldLocation saved by runShowSortButton.
     */
    private void runHideSortButton(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        Vector4f dark = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
        Vector4f brightness = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
        float dockIconTime = 0.25f;
        float sortIconTime = 0.25f;
        float delayTime = 0.04f;

        List<Cell> cells = mView.getAllCellsOnDock();
        int count = cells.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final Cell cell = cells.get(i);

                int index = cell.getItemInfo().cellIndex;
                // The cell order is reversed from runShowSortButton: for left-hand use the last
                // cell comes back first.
                float delay = count - index - 1;
                if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                    delay = index;
                }
                delay = delay * delayTime;

                // Cells hidden at the end of the show animation become visible before their return
                // tween, so the whole slide back is seen.
                cell.setVisibility(true);
                // Cells wait for every sort button slot; with 3 buttons the first cell starts at
                // 0.12 s.
                delay += mView.sortButtons.length * delayTime;
                Vector3f from = cell.getLocation();
                Vector3f to = cell.getSaveData().oldLocation;
                SceneNodeTweenAnimation transAnim = anim(cell, 0, dockIconTime,
                        2, from, to);
                timeLine.setAnimation(delay, transAnim);

                final RectNode foregroundRect = cell.getForegroundRect();
                final RectNode overlayRect = cell.getForegroundOverlapRect();
                if (foregroundRect != null) {
                    cell.setForegroundRectBlendMode(2);
                    SceneNodeTweenAnimation alphaAnim = anim(foregroundRect, 3, time,
                            2, dark, brightness);
                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onComplete() {
                            cell.getForegroundRect().setVisibility(true);
                            cell.setForegroundRectBlendMode(2);
                        }
                    });
                    timeLine.setAnimation(delay, alphaAnim);
                }
                if (overlayRect != null) {
                    cell.setForegroundRectBlendMode(2);
                    SceneNodeTweenAnimation alphaAnim = anim(overlayRect, 3, time,
                            2, dark, brightness);
                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onComplete() {
                            cell.setForegroundRectBlendMode(2);
                        }
                    });
                    timeLine.setAnimation(delay, alphaAnim);
                }
            }
        }

        RectNode[] nodes = mView.sortButtons;
        Vector3f showLocs[] = mView.getSortButtonShowLoc();
        Vector3f settingLoc = mView.getSettingButtonShowLocation();
        int length = nodes.length;
        // Buttons are visited from last to first, but each delay depends only on i and hand habit,
        // so the visiting order does not change the schedule.
        for (int i = length - 1; i >= 0; i--) {
            float delay;
            if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
                delay = i;
            } else {
                delay = length - i - 1;
            }
            delay = delay * delayTime;

            RectNode node = nodes[i];
            Vector3f from = showLocs[i];
            Vector3f to = settingLoc;
            SceneNodeTweenAnimation anim = anim(node, 0, sortIconTime,
                    2, from, to);
            timeLine.setAnimation(delay, anim);

            SceneNodeTweenAnimation alphaAnim = anim(node, 3, dockIconTime,
                    2, brightness, dark);
            timeLine.setAnimation(delay, alphaAnim);
        }

        SettingButton settingButton = mView.getSettingButton();
        Vector3f from = settingButton.getLocation();
        Vector3f to = mView.getSettingButtonShowLocation();

        SceneNodeTweenAnimation setting_move_anim = anim(settingButton, 0, time,
                2, from, to);
        // The setting button waits (buttons + cells - 1) × 0.04 s; 3 buttons and 4 cells give 0.24
        // s.
        float delayBase = mView.sortButtons.length + count - 1;
        delayBase = delayBase * delayTime;
        timeLine.setAnimation(delayBase, setting_move_anim);
    }

    /**
     * Shows the sort bubble with its own timeline, which is started at once: it fades in, rises 10
     * units and grows from 96% to full size. params[0] is the bubble index, or -1 when missing or
     * not an Integer. Any bubble animation still running is force-finished first.
     */
    private void runShowBubbleForSort(float time, List params) {
        int bubbleIndex;
        try {
            bubbleIndex = (Integer) params.get(0);
        } catch (Exception e) {
            bubbleIndex = -1;
        }
        if (sortBubbleTimeLine != null) {
            sortBubbleTimeLine.forceFinish();
            sortBubbleTimeLine = null;
        }
        sortBubbleTimeLine = new AnimationTimeLine();
        Vector4f dark = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
        Vector4f brightness = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
        // The bubble is initialized for the index before its location and size are read, so the
        // tweens start from the new bubble's geometry.
        mView.initSortBubble(bubbleIndex);
        RectNode bubble = mView.mSortBubble;

        SceneNodeTweenAnimation colorAnim = anim(bubble, 3, time,
                2, dark, brightness);
        sortBubbleTimeLine.setAnimation(0f, colorAnim);

        Vector3f transFrom = bubble.getLocation();
        Vector3f transTo = new Vector3f(transFrom.x, transFrom.y + 10f, transFrom.z);
        SceneNodeTweenAnimation transAnim = anim(bubble, 0, time,
                2,
                transFrom, transTo);
        sortBubbleTimeLine.setAnimation(0f, transAnim);

        float w = bubble.getWidth();
        float h = bubble.getHeight();
        // The scale values are half the bubble's width and height; a 200 × 100 bubble scales from
        // (96, 48, 0) to (100, 50, 0).
        Vector3f scaleTo = new Vector3f(w / 2, h / 2, 0);
        w *= 0.96f;
        h *= 0.96f;
        Vector3f scaleFrom = new Vector3f(w / 2, h / 2, 0);
        SceneNodeTweenAnimation scaleAnim = anim(bubble, 1, time,
                2,
                scaleFrom, scaleTo);
        sortBubbleTimeLine.setAnimation(0f, scaleAnim);

        sortBubbleTimeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                sortBubbleTimeLine = null;
            }
        });
        // Geometry is refreshed before starting, so the tweens begin from the bubble's initialized
        // state.
        mView.updateGeometricState();
        sortBubbleTimeLine.start();
    }

    /**
     * Hides the sort bubble on its own timeline, started at once: it fades out, drops 10 units and
     * shrinks to 96%; no params are read. On completion the field is cleared and the dock removes
     * the bubble.
     */
    private void runHideBubbleForSort(float time, List params) {
        if (sortBubbleTimeLine != null) {
            sortBubbleTimeLine.forceFinish();
        }

        sortBubbleTimeLine = new AnimationTimeLine();

        Vector4f dark = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
        Vector4f brightness = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
        RectNode bubble = mView.mSortBubble;

        SceneNodeTweenAnimation colorAnim = anim(bubble, 3, time,
                3, brightness, dark);
        sortBubbleTimeLine.setAnimation(0f, colorAnim);

        Vector3f transFrom = bubble.getLocation();
        Vector3f transTo = new Vector3f(transFrom.x, transFrom.y - 10f, transFrom.z);
        SceneNodeTweenAnimation transAnim = anim(bubble, 0, time,
                3,
                transFrom, transTo);
        sortBubbleTimeLine.setAnimation(0f, transAnim);

        float w = bubble.getWidth();
        float h = bubble.getHeight();
        Vector3f scaleFrom = new Vector3f(w / 2, h / 2, 0);
        w *= 0.96f;
        h *= 0.96f;
        Vector3f scaleTo = new Vector3f(w / 2, h / 2, 0);
        SceneNodeTweenAnimation scaleAnim = anim(bubble, 1, time,
                3,
                scaleFrom, scaleTo);
        sortBubbleTimeLine.setAnimation(0f, scaleAnim);

        sortBubbleTimeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                sortBubbleTimeLine = null;
                mView.clearSortBubble();
            }
        });
        sortBubbleTimeLine.start();
    }

    /**
     * Slides the setting button and all sort buttons vertically into the middle of the multi-page
     * dock (visible true) or out below it (visible false), each keeping its x and z. params are
     * [timeline, Boolean visible, optional Float delay]; a parse failure prints the exception and
     * keeps what was read, so a missing flag means hide. Without a timeline it logs and returns.
     */
    private void runSwitchSortButtonStatus(float time, List params) {

        AnimationTimeLine timeLine = null;
        boolean visible = false;
        float delay = 0f;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
            visible = (Boolean) params.get(1);
            if (params.size() > 2) {
                delay = (Float) params.get(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeLine == null) {
            log.error("runSwitchSortButtonStatus return by time line is null");
            return;
        }

        RectNode rectNode = mView.sortButtons[0];
        Vector3f rectSize = new Vector3f();
        // Every button, including the setting button, uses the first sort button's height for the
        // off-dock offset.
        rectNode.getSize(rectSize);

        int inOut;
        float fromLocLeftTopY;
        float toLocLeftTopY;

        float dockMultiModeHeight = Constants.mode(Constants.MULTI_PAGE_MODE).dock_height;
        if (visible) {
            // slide in from below the dock to its middle
            inOut = 14;
            // Example: multi-page dock height 150 and button height 60 give a show path from 210
            // to 75, and a hide path from 75 to 180.
            fromLocLeftTopY = dockMultiModeHeight + rectSize.y / 2;
            fromLocLeftTopY += rectSize.y / 2;
            toLocLeftTopY = dockMultiModeHeight / 2;
        } else {
            // slide out from the middle of the dock to below it
            inOut = 13;
            fromLocLeftTopY = dockMultiModeHeight / 2;
            toLocLeftTopY = dockMultiModeHeight;
            toLocLeftTopY += rectSize.y / 2;
        }

        Vector3f fromLoc = new Vector3f();
        Vector3f toLoc = new Vector3f();
        float dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        // The top-left y values are converted using the window width and the single-page dock
        // height as the frame, and only the converted y is used.
        GeomUtil.convertLeftTopPointToMidPointCoordinate(0, fromLocLeftTopY, Constants.window_width,
                dockHeight, fromLoc);
        float buttonFromLocY = fromLoc.y;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(0, toLocLeftTopY, Constants.window_width,
                dockHeight, toLoc);
        float buttonToLocY = toLoc.y;

        SettingButton settingButton = mView.getSettingButton();
        RectNode[] sortButtons = mView.sortButtons;

        List objects = new ArrayList();
        int length = sortButtons.length;
        for (int i = 0; i < length; i++) {
            RectNode button = sortButtons[i];
            objects.add(button);
        }
        // The setting button comes first for right-handed use and last otherwise, which decides
        // whether it gets the shortest or the longest duration.
        if (Constants.sHandHabit == Constants.HandHabit.RIGHT) {
            objects.add(0, settingButton);
        } else {
            objects.add(settingButton);
        }

        int size = objects.size();
        for (int i = 0; i < size; i++) {
            // duration grows linearly with the button index
            float t = 0.2f + i * 0.08f;

            Object obj = objects.get(i);
            SceneNode node = (SceneNode) obj;
            Vector3f loc = node.getLocation();
            Vector3f from = new Vector3f(loc.x, buttonFromLocY, loc.z);
            Vector3f to = new Vector3f(loc.x, buttonToLocY, loc.z);
            SceneNodeTweenAnimation buttonAnim = anim(node, 0, t, inOut, from, to);
            timeLine.setAnimation(delay, buttonAnim);
        }

    }

    /**
     * Slides the cancel and confirm buttons into the dock's middle or out below it, using the same
     * vertical paths as runSwitchSortButtonStatus but without a delay. Both the timeline and the
     * Boolean are required; a parse failure prints the exception and returns.
     */
    private void runSwitchSortConfirmButtonStatus(float time, List params) {
        AnimationTimeLine timeLine;
        boolean visible;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
            visible = (Boolean) params.get(1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (timeLine == null) {
            log.error("runSwitchSortConfirmButtonStatus return by time line is null");
            return;
        }

        // Both buttons are made visible first so a slide-in can be seen; when hiding, each is
        // hidden again once its own slide ends.
        mView.mSortCancelButton.setVisibility(true);
        mView.mSortConfirmButton.setVisibility(true);

        float dockMultiModeHeight = Constants.mode(Constants.MULTI_PAGE_MODE).dock_height;
        Vector3f rectSize = new Vector3f();
        mView.mSortCancelButton.getSize(rectSize);

        int inOut;
        float fromLocLeftTopY;
        float toLocLeftTopY;
        if (visible) {
            // slide in from below the dock to its middle
            inOut = 14;
            fromLocLeftTopY = dockMultiModeHeight + rectSize.y / 2;
            fromLocLeftTopY += rectSize.y / 2;
            toLocLeftTopY = dockMultiModeHeight / 2;
        } else {
            // slide out from the middle of the dock to below it
            inOut = 13;
            fromLocLeftTopY = dockMultiModeHeight / 2;
            toLocLeftTopY = dockMultiModeHeight;
            toLocLeftTopY += rectSize.y / 2;
        }

        Vector3f fromLoc = new Vector3f();
        Vector3f toLoc = new Vector3f();
        float dockHeight = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(0, fromLocLeftTopY, Constants.window_width,
                dockHeight, fromLoc);
        float buttonFromLocY = fromLoc.y;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(0, toLocLeftTopY, Constants.window_width,
                dockHeight, toLoc);
        float buttonToLocY = toLoc.y;

        List<SceneNode> nodes = new ArrayList<SceneNode>();
        nodes.add(mView.mSortCancelButton);
        nodes.add(mView.mSortConfirmButton);

        // The flag is copied into a final local so the listeners created in the loop can read it.
        final boolean setNodeVisible = visible;
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            float t = 0.2f;
            if (i == 0) {
                // Cancel gets 0.2 s and confirm 0.2 + 2.5 × 0.08 = 0.4 s, so the confirm button
                // finishes last.
                t += i * 0.08f;
            } else {
                t += (i + 1.5f) * 0.08f;
            }

            final SceneNode node = nodes.get(i);
            Vector3f loc = node.getLocation();
            Vector3f from = new Vector3f(loc.x, buttonFromLocY, loc.z);
            Vector3f to = new Vector3f(loc.x, buttonToLocY, loc.z);
            SceneNodeTweenAnimation anim = anim(node, 0, t, inOut, from, to);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onComplete() {
                    if (!setNodeVisible) {
                        node.setVisibility(false);
                    }
                }
            });
            float delay = 0f;
            timeLine.setAnimation(delay, anim);
        }
    }

    /**
     * Ends an icon sort by sliding the confirm and cancel buttons out and the sort and setting
     * buttons back in on the same timeline. The sort buttons wait 0.3 s, after the 0.2 s cancel
     * slide but before the 0.4 s confirm slide has finished. Without a timeline it logs and
     * returns.
     */
    private void runIconSortConfirmAnim(float time, List params) {
        AnimationTimeLine timeLine = null;
        try {
            timeLine = (AnimationTimeLine) params.get(0);
        } catch (Exception e) {
        }

        if (timeLine == null) {
            log.error("runIconSortConfirmAnim return by timeLine is null");
            return;
        }

        List<Object> confirmButtonAnimParams = new ArrayList<Object>();
        confirmButtonAnimParams.add(timeLine);
        confirmButtonAnimParams.add(false);
        handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SWITCH_SORT_CONFIRM_BUTTON_STATUS, time, confirmButtonAnimParams);

        List<Object> sortButtonAnimParams = new ArrayList<Object>();
        sortButtonAnimParams.add(timeLine);
        sortButtonAnimParams.add(true);
        sortButtonAnimParams.add(0.3f);
        handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SWITCH_SORT_BUTTON_STATUS, time, sortButtonAnimParams);
    }

}
