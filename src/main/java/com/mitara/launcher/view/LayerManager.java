/*
 * Holds render layer numbers for cells, pages, the dock and the status bar, with one precomputed
 * set per layer status. Each inner class maps a status to a base offset in updateLayerStatus and
 * adds fixed steps to it. This keeps the relative order of a group's parts the same while the
 * whole group shifts against other groups. The private constructor builds every set once, indexed
 * by status, and getInstance creates the single instance lazily. Callers look a set up by status
 * through the get methods. A few absolute layer constants and a polygon-offset flag sit alongside
 * these sets.
 */
package com.mitara.launcher.view;

import java.util.ArrayList;

public class LayerManager {

    /**
     * Absolute layer numbers that do not depend on a status. PageLayer reuses
     * LARGE_BACKGROUND_LAYER and SCREEN_DARK_BG_LAYER as its offsets for cross-down and drag.
     */
    public static final int LARGE_BACKGROUND_LAYER = 0;
    public static final int CHANGE_THEME_ANIM_DOWN_LAYER = -45;

    public static final int SCREEN_DARK_BG_LAYER = 200;
    public static final int FLOAT_PAGE_DARK_BG_LAYER = 85;
    public static final int CELL_CLICK_DOWN_LAYER = 225;

    public static final int SHADOW_LAYER_DOWN_VALUE = 47;

    public static final int PAGE_IN_MULTI_SELECT_NODE_LONG_PRESS_TEXT_LAYER = 250;

    public static final int SCREEN_CORNER_LAYER = 259;

    /**
     * Starts true, and closePolygonOffset only sets it to false; nothing in this class sets it
     * back to true.
     */
    private boolean mOpenPolygonOffset = true;

    public boolean openPolygonOffset() {
        return mOpenPolygonOffset;
    }

    public void closePolygonOffset() {
        mOpenPolygonOffset = false;
    }

    /**
     * A non-static inner class, so each instance belongs to a LayerManager. Its static final ints
     * are compile-time constants, which Java allows in inner classes.
     */
    public class CellLayer {

        public static final int ON_CELL_NORMAL = 0;
        public static final int ON_CELL_CROSS_DOWN = 1;
        public static final int ON_CELL_IN_FLOING_PAGE = 2;
        public static final int ON_CELL_CROSS_DOWN_IN_FLOING_PAGE = 3;
        public static final int ON_DOCK_CELL_IN_SWITCH_PAGE_ANIM = 4;
        public static final int ON_CELL_DRAG = 5;

        public int CELL_BASE_LAYER = 0;
        public int CELL_BG_LAYER;
        public int CELL_RESET_BG_LAYER;
        public int CELL_BG_OVERLAY_LAYER;
        public int CELL_DISPLAY_RECT_LAYER;
        public int CELL_FOREGROUND_LAYER;
        public int CELL_FOREGROUND_OVERLAY_LAYER;
        public int CELL_FOREGROUND_SHADOW_LAYER;
        public int CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER;
        public int CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER;
        public int CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER;
        public int CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_NORMAL_COVER_LAYER;
        public int CELL_APP_NAME_LAYER;
        public int CELL_INNER_SHADOW_LAYER;
        public int CELL_SELECTED_OUTER_SHADOW_LAYER;
        public int CELL_DOWN_SHADOW;
        public int CELL_LONG_PRESS_APP_NAME_LAYER;
        public int CELL_LONG_PRESS_APP_NAME_BG_LAYER;
        public int ACTIVE_ICON_BASE_LAYER;
        public int DOWNLOAD_VIEW_BASE_LAYER;
        public int FLAG_MESSAGE_RECT_LAYER;
        public int FLAG_DISMISS_ANIMATION;
        public int FLAG_MESSAGE_ANIMATION_LAYER;
        public int FLAG_NEW_ANIMATION;

        /**
         * Status 0 maps to offset 50, 2 to 150, 3 and 4 to 100, and 5 to 200. ON_CELL_CROSS_DOWN
         * (1) has no case and keeps offset 0. For ON_CELL_DRAG the base is 210, the background
         * 213, the foreground 219 and the app name 221.
         */
        public void updateLayerStatus(int layerStatus) {
            int offset = 0;
            switch (layerStatus) {
            case CellLayer.ON_CELL_NORMAL:
                offset = 50;
                break;
            case CellLayer.ON_CELL_IN_FLOING_PAGE:
                offset = 150;
                break;
            case CellLayer.ON_DOCK_CELL_IN_SWITCH_PAGE_ANIM:
            case CellLayer.ON_CELL_CROSS_DOWN_IN_FLOING_PAGE:
                offset = 100;
                break;
            case CellLayer.ON_CELL_DRAG:
                offset = 200;
                break;
            }

            // Every status overwrites CELL_BASE_LAYER, so its field initializer of 0 never
            // survives construction.
            CELL_BASE_LAYER = offset + 10;
            CELL_SELECTED_OUTER_SHADOW_LAYER = offset + 12;

            CELL_BG_LAYER = offset + 13;
            CELL_RESET_BG_LAYER = offset + 14;
            CELL_BG_OVERLAY_LAYER = offset + 15;
            CELL_DISPLAY_RECT_LAYER = offset + 16;
            CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_BG_LAYER = offset + 17;
            CELL_FOREGROUND_SHADOW_LAYER = offset + 18;
            CELL_FOREGROUND_LAYER = offset + 19;
            CELL_FOREGROUND_OVERLAY_LAYER = offset + 20;
            CELL_APP_NAME_LAYER = offset + 21;
            ACTIVE_ICON_BASE_LAYER = offset + 22;
            FLAG_MESSAGE_RECT_LAYER = offset + 23;

            // Dismiss animation and download view share offset + 24, so layer number alone does
            // not order those two.
            FLAG_DISMISS_ANIMATION = offset + 24;
            DOWNLOAD_VIEW_BASE_LAYER = offset + 24;
            FLAG_MESSAGE_ANIMATION_LAYER = offset + 25;
            FLAG_NEW_ANIMATION = offset + 26;
            CELL_LONG_PRESS_APP_NAME_BG_LAYER = offset + 27;
            CELL_LONG_PRESS_APP_NAME_LAYER = offset + 28;
            CELL_INTO_PAGE_EDIT_MODE_SELECTED_COVER_LAYER = offset + 29;

            // Four layers share offset + 30, the highest number in a cell set, so their order
            // among themselves is not decided by layer number.
            CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_ANIMATION_COVER_LAYER = offset + 30;
            CELL_INTO_PAGE_EDIT_MODE_UNSELECTED_NORMAL_COVER_LAYER = offset + 30;
            CELL_DOWN_SHADOW = offset + 30;
            CELL_INNER_SHADOW_LAYER = offset + 30;
        }

    }

    private ArrayList<CellLayer> mCellLayers;

    private LayerManager() {
        mCellLayers = new ArrayList<CellLayer>();
        // Index i is also the status passed to updateLayerStatus, so list position equals status.
        // The constructor builds six cell sets (0 to 5), four page sets (0 to 3), two dock sets
        // and two status bar sets.
        for (int i = 0; i < 6; i++) {
            CellLayer cellLayer = new CellLayer();
            cellLayer.updateLayerStatus(i);
            mCellLayers.add(cellLayer);
        }
        mPageLayers = new ArrayList<PageLayer>();
        for (int i = 0; i < 4; i++) {
            PageLayer pageLayer = new PageLayer();
            pageLayer.updateLayerStatus(i);
            mPageLayers.add(pageLayer);
        }

        mDockLayers = new ArrayList<DockLayer>();
        for (int i = 0; i < 2; i++) {
            DockLayer dockLayer = new DockLayer();
            dockLayer.updateLayerStatus(i);
            mDockLayers.add(dockLayer);
        }

        mStatusBarLayers = new ArrayList<StatusBarLayer>();
        for (int i = 0; i < 2; i++) {
            StatusBarLayer statusBarLayer = new StatusBarLayer();
            statusBarLayer.updateLayerStatus(i);
            mStatusBarLayers.add(statusBarLayer);
        }

    }

    /**
     * layerStatus must be 0 to 5. Any other value makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public CellLayer getCellLayer(int layerStatus) {
        return mCellLayers.get(layerStatus);
    }

    public class PageLayer {
        public static final int ON_PAGE_NORMAL = 0;
        public static final int ON_PAGE_DRAG = 1;
        public static final int ON_PAGE_CROSS_DOWN = 2;
        public static final int ON_PAGE_FLOATING = 3;
        public static final int ON_FOLDER_OPEN = 4;

        public int PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_TITLE_SHADOW_LAYER = 0;
        public int PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_BATCH_SHADOW_LAYER;
        public int PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_LAYER;
        public int PAGE_IN_SWITCH_PAGE_MODE_ALPHA_LAYER;
        public int PAGE_IN_SWITCH_PAGE_MODE_OUTER_SHADOW_LAYER;

        public int TITLE_GAUSSIAN_LAYER;
        public int TITLE_BACK_SHADOW_LAYER;
        public int TITLE_VIEW_BG_LAYER;
        public int TITLE_VIEW_SHADOW_LAYER;
        public int TITLE_VIEW_EDIT_ICON_LAYER;
        public int TITLE_VIEW_EYE_ICON_LAYER;
        public int TITLE_VIEW_LOCK_ICON_LAYER;

        public int PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER;

        public int PAGE_BATCH_RENDER_OUTER_SHADOW;
        public int PAGE_GAUSSIAN_BACKGROUND_LAYER;
        public int TITLE_VIEW_RENDER_RECT_LAYER;
        public int PAGE_BATCH_RENDER_LAYER;
        public int PAGE_COVER_EYE_LAYER;
        public int PAGE_COVER_LOCK_LAYER;
        public int PAGE_IN_MULTI_SELECT_NODE_CAN_DROP_COVER_LAYER;
        public int PAGE_IN_MULTI_SELECT_NODE_CAN_NOT_DROP_COVER_LAYER;
        public int PAGE_IN_MULTI_SELECT_NODE_NO_SPACE_TEXT_LAYER;

        /**
         * Normal maps to offset 50, drag to 200, cross-down to 0, floating to 150 and folder-open
         * to 170; any other status keeps 0. For ON_PAGE_FLOATING the batch render layer is 162 and
         * the eye and lock covers are 181.
         */
        public void updateLayerStatus(int layerStatus) {

            int offset = 0;

            switch (layerStatus) {
            case ON_PAGE_NORMAL:
                offset = 50;
                break;
            case ON_PAGE_DRAG:
                offset = SCREEN_DARK_BG_LAYER;
                break;
            case ON_PAGE_CROSS_DOWN:
                offset = LARGE_BACKGROUND_LAYER;
                break;
            case ON_PAGE_FLOATING:
                offset = 150;
                break;
            case ON_FOLDER_OPEN:
                offset = 170;
                break;
            default:
                break;
            }

            PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_TITLE_SHADOW_LAYER = offset + 0;
            PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_BATCH_SHADOW_LAYER = offset + 1;
            PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_LAYER = offset + 2;
            PAGE_IN_SWITCH_PAGE_MODE_ALPHA_LAYER = offset + 3;
            PAGE_IN_SWITCH_PAGE_MODE_OUTER_SHADOW_LAYER = offset + 4;

            TITLE_GAUSSIAN_LAYER = offset + 5;
            TITLE_BACK_SHADOW_LAYER = offset + 6;
            TITLE_VIEW_SHADOW_LAYER = offset + 7;

            // The title background takes offset + 11, after batch background steps 8 to 10, and
            // shares that number with the title render rect. The three title icons share offset +
            // 12 with the batch render layer.
            TITLE_VIEW_BG_LAYER = offset + 11;
            TITLE_VIEW_EDIT_ICON_LAYER = offset + 12;
            TITLE_VIEW_EYE_ICON_LAYER = offset + 12;
            TITLE_VIEW_LOCK_ICON_LAYER = offset + 12;

            PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER = offset + 8;
            PAGE_BATCH_RENDER_OUTER_SHADOW = offset + 9;
            PAGE_GAUSSIAN_BACKGROUND_LAYER = offset + 10;
            TITLE_VIEW_RENDER_RECT_LAYER = offset + 11;
            PAGE_BATCH_RENDER_LAYER = offset + 12;
            // With equal offsets, such as 150 for a floating page and for cells in a floating
            // page, these covers get 181 to 183, higher than the highest cell number of 180.
            PAGE_COVER_EYE_LAYER = offset + 31;
            PAGE_COVER_LOCK_LAYER = offset + 31;
            PAGE_IN_MULTI_SELECT_NODE_CAN_DROP_COVER_LAYER = offset + 32;
            PAGE_IN_MULTI_SELECT_NODE_CAN_NOT_DROP_COVER_LAYER = offset + 32;

            PAGE_IN_MULTI_SELECT_NODE_NO_SPACE_TEXT_LAYER = offset + 33;

        }
    };

    private ArrayList<PageLayer> mPageLayers;

    /**
     * layerStatus must be 0 to 3, the range the constructor filled.
     */
    public PageLayer getPageLayer(int layerStatus) {
        return mPageLayers.get(layerStatus);
    }

    public class DockLayer {
        public static final int ON_DOCK_NORMAL = 0;
        public static final int ON_DOCK_SWITCH_PAGE_ANIM = 1;

        public int DOCK_BACKGROUND_LAYER;
        public int DOCK_SETTING_BTN_BG_LAYER;
        public int DOCK_SETTING_BTN_PRESSED_BG_LAYER;
        public int DOCK_SETTING_BTN_GEAR_LAYER;
        public int DOCK_SETTING_BTN_INNER_SHADOW_LAYER;

        public int DOT_NODE_BG;
        public int DOT_NODE_MOVE_DOT;
        public int DOT_NODE_DOT_SHADOW;

        public int TRASH_SHADOW_LAYER;
        public int TRASH_LAYER;

        /**
         * Normal maps to offset 50 and switch-page animation to 100. When normal, the background
         * is 60, the dot background and trash shadow 61, the moving dot 62, the dot shadow and
         * trash 63, and the settings button layers 73 to 76.
         */
        public void updateLayerStatus(int layerStatus) {

            int offset = 0;

            switch (layerStatus) {
            case ON_DOCK_NORMAL:
                offset = 50;
                break;
            case ON_DOCK_SWITCH_PAGE_ANIM:
                offset = 100;
                break;
            default:
                break;
            }

            DOCK_BACKGROUND_LAYER = offset + 10;
            DOCK_SETTING_BTN_BG_LAYER = offset + 23;
            DOCK_SETTING_BTN_PRESSED_BG_LAYER = offset + 24;
            DOCK_SETTING_BTN_GEAR_LAYER = offset + 25;
            DOCK_SETTING_BTN_INNER_SHADOW_LAYER = offset + 26;
            DOT_NODE_BG = offset + 11;
            DOT_NODE_MOVE_DOT = offset + 12;
            DOT_NODE_DOT_SHADOW = offset + 13;

            TRASH_SHADOW_LAYER = offset + 11;
            TRASH_LAYER = offset + 13;
        }
    }

    private ArrayList<DockLayer> mDockLayers;

    /**
     * layerStatus must be 0 or 1, the two sets the constructor built.
     */
    public DockLayer getDockLayer(int layerStatus) {
        return mDockLayers.get(layerStatus);
    }

    public class StatusBarLayer {
        public static final int ON_STATUSBAR_NORMAL = 0;
        public static final int ON_STATUSBAR_SWITCH_PAGE_ANIM = 1;

        public int STATUS_BAR_BG;
        public int STATUS_BAR_TEXT;

        /**
         * Text sits one step above its background: 65 and 66 when normal, 115 and 116 during the
         * switch-page animation.
         */
        public void updateLayerStatus(int layerStatus) {

            int offset = 0;

            switch (layerStatus) {
            case ON_STATUSBAR_NORMAL:
                offset = 50;
                break;
            case ON_STATUSBAR_SWITCH_PAGE_ANIM:
                offset = 100;
                break;
            default:
                break;
            }

            STATUS_BAR_BG = offset + 15;
            STATUS_BAR_TEXT = offset + 16;

        }
    }

    private ArrayList<StatusBarLayer> mStatusBarLayers;

    public StatusBarLayer getStatusBarLayer(int layerStatus) {
        return mStatusBarLayers.get(layerStatus);
    }

    private static LayerManager mLayerManager;

    /**
     * Built on the first call and returned on every later call; the constructor is private, so
     * this is the only way callers obtain the manager.
     */
    public static LayerManager getInstance() {
        if (mLayerManager == null) {
            mLayerManager = new LayerManager();
        }
        return mLayerManager;
    }
}
