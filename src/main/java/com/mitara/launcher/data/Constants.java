/*
 * Holds the launcher's global static settings: fixed ids and flags, values read from resources and
 * the current theme, and a table of LayoutProperty objects per page mode, filled by reflection
 * from integer resources. init fills the scalar fields, calls initByTheme, and parses layouts for
 * the one-page and four-page 3x3 and 4x4 modes. It then scales icon sizes and calls initPoints,
 * which derives cell sizes, per-page cell centers, page scales, and window-space page and cell
 * centers, in that dependent order. The point tables are mutable statics indexed by page mode.
 * setPageStyle must set SINGLE_PAGE_MODE before init, because initPoints indexes with it.
 */
package com.mitara.launcher.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mitara.home.HomeConfig;
import com.mitara.home.R;
import com.mitara.launcher.HardwareAdaptation;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.util.GeomUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class Constants {

    private static final LOG log = LOG.getInstance(Constants.class);
    /**
     * a constant array,int[] = {a,b}, for example, [0,0] refer to (0,0) etc.
     *
     * @param index     index in one page
     * @param page_mode refer to PAGE_1_3X3_MODE etc.
     * @return null if can't convert index to a position
     */
    public static int[] indexToRowCol(int index, int page_mode) {
        // Only a negative index returns null. An index past the grid is not checked, so index 10
        // in a 3x3 mode gives row 3, column 1.
        if (index < 0) {
            return null;
        }

        // Both slots stay -1 for any mode other than the five grid modes, so callers get {-1, -1}
        // there rather than null.
        int r = -1, c = -1;

        if (page_mode == Constants.PAGE_1_3X3_MODE
                || page_mode == Constants.PAGE_4_3X3_MODE
                || page_mode == Constants.PAGE_9_3X3_MODE) {
            // Row-major order: index 7 in a 3x3 mode gives row 7 / 3 = 2 and column 7 % 3 = 1.
            r = index / 3;
            c = index % 3;
        } else if (page_mode == Constants.PAGE_1_4X4_MODE
                || page_mode == Constants.PAGE_4_4X4_MODE) {
            // Index 7 in a 4x4 mode gives row 1, column 3.
            r = index / 4;
            c = index % 4;
        }
        return new int[]{r, c};
    }

    /**
     * Animation type ids are stored as bytes. The download progress id of 100 still fits within
     * the byte range, whose maximum is 127.
     */
    public static final byte ANIMATION_PAGE_SLIDE = 0;
    public static final byte ANIMATION_DOT_SINK = 1;
    public static final byte ANIMATION_DOT_UP = 2;
    public static final byte ANIMATION_DOT_SLIDE = 3;
    public static final byte ANIMATION_DOT_APPEAR = 4;
    public static final byte ANIMATION_DOT_DISAPPEAR = 5;
    public static final byte ANIMATION_CELL_MOVE = 6;
    public static final byte ANIMATION_DOWNLOAD_PROGRESS = 100;

    public static final String COLOR_ALGORITHM_VERSION = "0.93";
    public static final boolean DISABLE_LOCK = true;
    public static final float EDIT_DARK_COLOR = 0.45f;
    public static final String FLAG_MESSAGE_TEXTURE_NAME = "flag_message";
    public static final int HAND_MODE_LEFT_HAND_VALUE = 0;
    public static final int HAND_MODE_RIGHT_HAND_VALUE = 1;
    public static final float ICON_BLEND_COLOR_DEFAULT = 0.5f;
    public static final int ICON_SHOOTER_EDGE_HEIGHT = 72;
    public static final int ICON_SHOOTER_EDGE_WIDTH = 18;
    public static final int INVALID_INDEX = -1;
    public static final float INVISIBLE_ICON_COLOR = 0.1f;
    public static final int LEFT_HAND_SETTINGS_VALUE = 0;
    public static final boolean LOAD_CONFIGURE_FROM_SETTING = true;
    public static final float MAX_FEATURE_VERSION = 2.2f;
    public static final int ORIGINAL_MODE_SETTINGS_VALUE = 0;
    public static final int SETTINGS_VALUE_FALSE = 0;
    public static final int SETTINGS_VALUE_TRUE = 1;
    public static final boolean SORT_INCLUDE_SYSTEM_APP = true;
    public static final String STATUSBAR_KEYSUFFIX_FORLIGHT = "_light";
    public static final String SYSTEM_UPDATE_TIME = "ro.build.date.utc";
    public static final String TEXTURE_ID_BLUR_ANIM_BACKGROUND = "t_blur_anim_background";
    public static final String TEXTURE_ID_BLUR_BACKGROUND = "t_blur_background";
    public static final String TEXTURE_ID_DOCK_OPENAPP_SHADOW = "t_theme_dock_openapp_shadow";
    public static final String TEXTURE_ID_MULTI_BLUR_ICON = "t_blur_icon";
    public static final String TEXTURE_ID_THEME_SCREENSHOT_LOADING = "t_theme_screenshot_loading";
    public static final long THEME_TIMEOUT = 6000L;
    public static final String U1_BOARD = "msm8916";

    /**
     * Filled in init from the icon_shadow_radius integer array resource. It is null until init has
     * run.
     */
    public static int[] ICON_SHADOW_RADIUS;
    /**
     * Filled in init from the shortcut_browser_names string array resource. It is null until init
     * has run.
     */
    public static String[] SHORTCUT_BROWSER_NAMES;

    /**
     * Text style values for app names. initByTheme fills them from the launcher's own resources
     * for the default theme, and from the theme package for any other theme.
     */
    public static int app_text_bold;
    public static int app_text_color;
    public static int app_text_shadow_color;
    public static int app_text_shadow_dx;
    public static int app_text_shadow_dy;
    public static int app_text_shadow_radius;
    public static int density_mode;
    public static int icon_resize_radius;
    public static int pinch_scale_threshold;
    public static float screen_density;
    public static int sweep_threshold;
    public static int tap_threshold;
    public static float tap_threshold_percent;

    /**
     * init sets window_width and window_height to the same values as screen_width and
     * screen_height. All layout math in this class uses the window values.
     */
    public static int screen_width;
    public static int screen_height;
    public static int window_width;
    public static int window_height;
    public static int bgZ;
    public static int mainCameraZ;
    public static int mainCameraFar;
    public static int mainCameraNear;
    public static int sort_bubble_text_font;
    /**
     * Subtracted from the usable page height in initCellSize. It is also added to the y of every
     * page center in the world center point methods.
     */
    public static int status_bar_height;
    /**
     * Stays 0.71 unless the icon_scale_9_16 string resource parses as a float during init.
     */
    public static float icon_scale;
    // set default icon resize scale area
    public static float icon_resize_area = 0.0f;
    public static final float ICON_SCALE_WHENCLICK = 0.99f;
    public static final float MAGNIFY_TIME = 1.2f;
    public static int icon_view_off_set_y;
    public static int dock_openapp_shadow_inner_color;
    public static int dock_openapp_shadow_outer_color;
    public static int dock_openapp_shadow_radius;
    public static int theme_camera_fov;
    public static float screen_corner_width;
    public static float screen_corner_height;
    public static boolean USE_FINGER_PRINT = false;
    public static volatile boolean ENABLE_FOUR_FINGER_HORIZONTALLY_SLIDE = true;

    /**
     * Entries are lowercase, the same form init gives MANUFACTURER after trimming, so a direct
     * string comparison between them can match.
     */
    public static final List<String> MANUFACTURERS = new ArrayList<String>();
    static {
        MANUFACTURERS.add("sony");
        MANUFACTURERS.add("htc");
        MANUFACTURERS.add("meizu");
        MANUFACTURERS.add("xiaomi");
        MANUFACTURERS.add("samsung");
        MANUFACTURERS.add("motorola");
        MANUFACTURERS.add("lge");
        MANUFACTURERS.add("letv");
        MANUFACTURERS.add("oppo");
        MANUFACTURERS.add("huawei");
        MANUFACTURERS.add("bbk");
    }

    public static int ICON_CELL_SHOOTER_SURFACE_WIDTH = -1;
    public static int ICON_CELL_SHOOTER_SURFACE_HEIGHT = -1;

    /**
     * Package names matched by exact string equality in isInBlackPkgList.
     */
    public static final String[] BLACK_PACKAGE_LIST = new String[]{"com.iflytek.speechsuite", "com.iflytek.speechcloud"};
    /**
     * Each entry is a package name and an activity class joined by a semicolon. isInBlackCmpList
     * only matches a key written in exactly this form.
     */
    public static final String[] BLACK_COMPONENT_LIST = new String[]{"com.google.android.googlequicksearchbox;com.google.android.handsfree.HandsFreeLauncherActivity"};

    public static boolean IS_SUPPORTED_FEATURE = false;
    public static volatile Transform DOCK_VIEW_TRANSFORM = null;

    /**
     * Size of every array indexed by page mode. Slots 0 through 7 cover the invalid mode, the five
     * grid modes and the two float page modes. EDIT_PAGE_MODE (100) is too large to index these
     * arrays.
     */
    public static final int PAGE_MODE_NUM = 8;
    public static final int PAGE_1_3X3_MODE = 1;
    public static final int PAGE_4_3X3_MODE = 2;
    public static final int PAGE_9_3X3_MODE = 3;
    public static final int PAGE_1_4X4_MODE = 4;
    public static final int PAGE_4_4X4_MODE = 5;
    public static final int PAGE_INVALID_MODE = 0;
    public static final int PAGE_IN_FLOAT_PAGE_3X3 = 6;
    public static final int PAGE_IN_FLOAT_PAGE_4X4 = 7;
    public static final int EDIT_PAGE_MODE = 100;
    /**
     * Page styles as passed to setPageStyle. Any value other than PAGE_3X3_STYLE is treated there
     * as the 4x4 style.
     */
    public static final int PAGE_3X3_STYLE = 1;
    public static final int PAGE_4X4_STYLE = 2;
    /**
     * Indexes into the outer arrays of INIT_COLOR_FOR_UNLOCK_ANIMATION9 and
     * INIT_COLOR_FOR_UNLOCK_ANIMATION16: slot 0 is cell, 1 is dock, 2 is shadow and 3 is
     * background. This is the order in which the theme loaders fill them.
     */
    public static final int BACKGROUND_MODULATE_COLOR_FOR_UNLOCK_TYPE = 3;
    public static final int CELL_MODULATE_COLOR_FOR_UNLOCK_TYPE = 0;
    public static final int DOCK_MODULATE_COLOR_FOR_UNLOCK_TYPE = 1;
    public static final int SHADOW_MODULATE_COLOR_FOR_UNLOCK_TYPE = 2;

    /**
     * Indexes into ICON_SHADOW_COLOR. init stores the icon_shadow_color array in slot 0 and the
     * icon_shadow_color_light array in slot 1.
     */
    public static final int SHADOW_DARK = 0;
    public static final int SHADOW_LIGHT = 1;
    public static volatile IconType ICON_TYPE = IconType.Dark;
    public static volatile boolean SORT_ICON_PROCESS_RUNNING = false;

    /**
     * Reset to 0.9 at the start of every initByTheme call, and raised to 1.0 there when
     * sIsGaussianTheme is true.
     */
    public static float sEyeCoverPageColor = 0.9f;

    public static boolean FIRST_USE_MENU_KEY_SWITCH_PAGE_MODE = true;

    public static boolean IS_DSDS = false;
    public static boolean IS_US = false;
    public static boolean IS_JP = false;

    public static boolean IS_FEATURE_TEST = false;
    public static boolean IS_U1_BOARD = false;
    public static boolean IS_NAVIGATION_BAR = false;
    public static int mNavbarHheight = 0;
    public static int icon_sort_confirm_padding = 0;

    private static final List<String> THIRD_PART_SYS_APPS = new ArrayList<String>();
    public static String MANUFACTURER = null;

    public static boolean IS_OPENGL_2 = false;
    public static boolean IS_OPENGL_3 = false;

    public static Drawable SMARTISAN_INDETERMINATE = null;

    static {
        THIRD_PART_SYS_APPS.add("com.android.alarmclock");
        THIRD_PART_SYS_APPS.add("com.android.deskclock");
        THIRD_PART_SYS_APPS.add("com.android.mms");
        THIRD_PART_SYS_APPS.add("com.android.providers.downloads.ui");
        THIRD_PART_SYS_APPS.add("com.android.email");
        THIRD_PART_SYS_APPS.add("com.android.settings");
        THIRD_PART_SYS_APPS.add("com.android.calendar");
        THIRD_PART_SYS_APPS.add("com.android.soundrecorder");
        THIRD_PART_SYS_APPS.add("com.android.browser");
        THIRD_PART_SYS_APPS.add("com.android.contacts");
        THIRD_PART_SYS_APPS.add("com.android.dialer");
        THIRD_PART_SYS_APPS.add("com.android.calculator2");
        THIRD_PART_SYS_APPS.add("com.android.soundrecorder");
        THIRD_PART_SYS_APPS.add("com.android.camera");
        THIRD_PART_SYS_APPS.add("com.android.thememanager");
    }

    public static final boolean IS_USER_VERSION = true;

    public static final boolean VERIFY_CONSTANTS = false;

    public static final String ACTION_START_QUICKSEARCHBOX = "com.mitara.release.startsearchbox.action";

    /**
     * Compared in parse with Field.getType().getName(), which returns "float" for a primitive
     * float field. Fields of any other type go through setInt.
     */
    private static final String FIELD_TYPE_FLOAT = "float";
    private static final String FIELD_TYPE_INT = "int";

    public static final String DEFAULT_THEME_ID = "smartisan_theme_black";

    public static final String GAUSSIAN_THEME_ID = "smartisan_theme_aero,smartisan_theme_mist";
    public static final String GAUSSIAN_LIGHT_SUFFIX = "_light";
    public static final String CELL_STATIC_GAUSSIAN_MESH_PREFIX = "multigaussian_";

    public static final String LONG_PRESS_BLUR_MESH_NAME = "long.press.blur";
    public static final String TWO_TEXTURE_BLUR_MESH_NAME = "two.texture.cell";

    public static final String LAUNCHER_PKG = "com.mitara.home";
    public static final String LAUNCHER_NAME = "com.mitara.home.Launcher";
    public static final String LAUNCHER_SETTING_NAME = "com.mitara.home.settings.view.SettingMainActivity";
    public static final String LAUNCHER_QUICKSEARCHBOX = "com.mitara.release.quicksearchbox.SearchMainActivity";
    public static final String LAUNCHER_RELEASE_PACKAGE = "com.mitara.release.quicksearchbox";
    public static final String SETUPWIZARD_COMPONENT_START = "com.mitara.setupwizard.SetupWizardActivity";

    public static final boolean ENABLE_PLATFORM_API = true;

    public static final boolean ENABLE_PAGE_HIDE_OR_LOCK_TOAST = false;

    public static final String GOOGLE_GMS = "com.google.android.gms";

    public static final boolean sTestFolder = false;

    public static String THEME_PATH = "";

    /**
     * Maps a page mode to its layout. init fills the keys PAGE_1_3X3_MODE, PAGE_4_3X3_MODE,
     * PAGE_1_4X4_MODE and PAGE_4_4X4_MODE, and mode() throws for any other key.
     */
    private static final HashMap<Integer, LayoutProperty> layoutPropertyMap = new HashMap<Integer, LayoutProperty>() ;

    public static int page_title_text_color;
    public static int page_title_text_shadow_color;
    public static int fling_up_limit_pix = 0;

    /**
     * Starts in the 3x3 style. setPageStyle keeps sPageStyle, sPageMode and SINGLE_PAGE_MODE in
     * step with each other.
     */
    public static int sPageStyle = PAGE_3X3_STYLE;
    public static int sPageMode = PAGE_1_3X3_MODE;

    public static float sGaussianBackGray = 1.0f;
    public static final Vector4f MIST_BACK_MASK = new Vector4f(1.0f, 1.0f, 1.0f, 0.5f);
    public static int sPostLayerCount = 0;
    public static String sCurrentRenderTarget = "com.mitara.posteffect.texture";
    public static volatile HandHabit sHandHabit = HandHabit.RIGHT;

    public static boolean SHOW_APP_NAME = false;
    public static boolean SHOW_MESSAGE_FLAG = false;
    public static boolean ENABLE_SWEEP_MESSAGE_FLAG = false;

    public static String ICON_ONPAGE_SHOOTER_PREPARE_RENDER_TARGET_NAME = "IconOnPageShooterPrepareRenderTarget";
    public static String ICON_ONDOCK_SHOOTER_PREPARE_RENDER_TARGET_NAME = "IconOnDockShooterPrepareRenderTarget";
    public static boolean IS_SHARP_SCREEN = false;

    public static int[][] ICON_SHADOW_COLOR = new int[2][];
    public static float sIconBlendColor = 0.5f;
    public static Vector4f RESCOLOR_FORLIGHT = new Vector4f(0.0f, 0.0f, 0.0f, 0.617f);
    public static Vector4f sResColorForLight = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    /**
     * Each holds four inner arrays, filled by initByTheme. The 9 variant serves the 3x3 grid and
     * the 16 variant the 4x4 grid, as their default cell arrays of 9 * 3 and 16 * 3 values show.
     */
    public static int[][] INIT_COLOR_FOR_UNLOCK_ANIMATION9 = new int[4][];
    public static int[][] INIT_COLOR_FOR_UNLOCK_ANIMATION16 = new int[4][];
    public static volatile boolean ENABLE_SYNC_APP_ICON = false;
    public static boolean ENABLE_DOWNLOAD_ICON = true;

    /**
     * Page flip animation ids, numbered 0 through 6, with 0 as the default.
     */
    public static final class PAGE_FLIP_ANIM_VALUE {
        public static final int ANIM_DEFAULT = 0; // 0
        public static final int ANIM_LATTICE_FLIP = 1; //1
        public static final int ANIM_LATTICE_STRETCH = 2; //2
        public static final int ANIM_GRID_FLIP = 3; //3
        public static final int ANIM_SHUTTER= 4; //4
        public static final int ANIM_GATHER = 5; //5
        public static final int ANIM_CUT_CARD= 6; //6
    }

    /**
     * Linear scan of BLACK_PACKAGE_LIST. A null pkg returns false, because String.equals(null) is
     * false.
     */
    public static boolean isInBlackPkgList(String pkg) {
        for (String pkgName : BLACK_PACKAGE_LIST) {
            if (pkgName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of BLACK_COMPONENT_LIST with exact matching. A null key returns false, and a key
     * in any other format never matches.
     */
    public static boolean isInBlackCmpList(String key) {
        for (String info : BLACK_COMPONENT_LIST) {
            if (info.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 3x3 style makes the one-page 3x3 mode both the current mode and the single page mode.
     * Any other value selects the one-page 4x4 mode. MULTI_PAGE_MODE is not changed here, and
     * pageCellCenterPoints is not re-pointed; updatePageCellCenterPoints does that.
     */
    public static void setPageStyle(int style) {
        if (style == PAGE_3X3_STYLE) {
            sPageStyle = PAGE_3X3_STYLE;
            sPageMode = PAGE_1_3X3_MODE;
            SINGLE_PAGE_MODE = PAGE_1_3X3_MODE;
        } else {
            sPageStyle = PAGE_4X4_STYLE;
            sPageMode = PAGE_1_4X4_MODE;
            SINGLE_PAGE_MODE = PAGE_1_4X4_MODE;
        }
    }

    /**
     * Returns the total number of cells a mode shows, taken from the MODE_* constants: 9, 36, 81,
     * 16 or 64. An unknown mode gives -1, whereas getCellNumByMode falls back to 9.
     */
    public static int cellCount(int mode) {
        int count = -1;
        switch (mode) {
            case PAGE_1_3X3_MODE:
                count = MODE_9;
                break;
            case PAGE_4_3X3_MODE:
                count = MODE_36;
                break;
            case PAGE_9_3X3_MODE:
                count = MODE_81;
                break;
            case PAGE_1_4X4_MODE:
                count = MODE_16;
                break;
            case PAGE_4_4X4_MODE:
                count = MODE_64;
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * True only for the modes that show several pages at once: four-page 3x3, nine-page 3x3 and
     * four-page 4x4.
     */
    public static boolean verifyComplexMode(int mode) {
        return mode == PAGE_4_3X3_MODE || mode == PAGE_9_3X3_MODE || mode == PAGE_4_4X4_MODE;
    }

    /**
     * Scales the pixel sizes of one mode's layout in place by the screen density relative to a
     * base density, then sets the dock height as a share of the window height. Int fields are
     * truncated after scaling and the cell spacings are rounded. Because the same shared object is
     * modified, calling this twice for a mode scales its sizes twice. mode() throws if no layout
     * exists for cell_count.
     */
    private static void adjustConfigForDifferentPlatform(int cell_count) {
        LayoutProperty config = mode(cell_count);

        // dynamic adapter for different Screen resolution
        float ratio = screen_density / 3.0f;
        // The ratio is density / 2 for window widths up to 720 and density / 3 for anything wider.
        // For example, density 2.0 at 720 wide and density 3.0 at 1080 wide both give a ratio of
        // 1.0, so sizes stay unchanged.
        if ((window_width <= 720) && (window_width < 1080)) {
            ratio = screen_density / 2.0f;
        } else if ((window_width <= 1080) && (window_width < 1440)) {
            ratio = screen_density / 3.0f;
        } else if (window_width >= 1440) {
            ratio = screen_density / 3.0f;
        }
        config.text_font_size = (int) (config.text_font_size * ratio);
        config.icon_size_origin = config.icon_size_origin * ratio;
        config.icon_size_with_shadow = config.icon_size_with_shadow * ratio;
        config.name_off_set_y = (int) (config.name_off_set_y * ratio);
        config.page_view_margin_top = config.page_view_margin_top * ratio;
        config.page_view_margin_bottom = config.page_view_margin_bottom * ratio;
        config.page_view_margin_left = config.page_view_margin_left * ratio;
        config.page_view_margin_right = config.page_view_margin_right * ratio;
        config.page_spacing_v = config.page_spacing_v * ratio;
        config.page_spacing_h = config.page_spacing_h * ratio;
        config.cell_spacing_v = Math.round(config.cell_spacing_v * ratio);
        config.cell_spacing_h = Math.round(config.cell_spacing_h * ratio);
        config.page_title_height = config.page_title_height * ratio;
        config.title_page_spacing = config.title_page_spacing * ratio;
        config.page_title_name_padding = config.page_title_name_padding * ratio;
        config.setting_button = config.setting_button * ratio;
        config.dot_width = config.dot_width * ratio;
        config.dot_height = config.dot_height * ratio;
        config.dot_spacing = config.dot_spacing * ratio;
        config.trash_width = config.trash_width * ratio;
        config.trash_height = config.trash_height * ratio;
        config.trash_zoom_width = config.trash_zoom_width * ratio;
        config.trash_react_width = config.trash_react_width * ratio;
        config.trash_react_height = config.trash_react_height * ratio;
        config.trash_display_height = config.trash_display_height * ratio;
        config.trash_float_up_height = config.trash_float_up_height * ratio;
        config.edit_icon_width = config.edit_icon_width * ratio;
        config.edit_icon_height = config.edit_icon_height * ratio;
        config.eye_icon_width = config.eye_icon_width * ratio;
        config.eye_icon_height = config.eye_icon_height * ratio;
        config.lock_icon_width = config.lock_icon_width * ratio;
        config.lock_icon_height = config.lock_icon_height * ratio;
        config.flag_new_width =  config.flag_new_width * ratio;
        config.flag_new_height = config.flag_new_height * ratio;
        config.flag_new_offset_x = config.flag_new_offset_x * ratio;
        config.flag_new_offset_y = config.flag_new_offset_y * ratio;
        config.flag_message_width = config.flag_message_width * ratio;
        config.flag_message_height = config.flag_message_height * ratio;
        config.flag_message_offset_x = config.flag_message_offset_x * ratio;
        config.flag_message_offset_y = config.flag_message_offset_y * ratio;
        config.flag_message_textsize = config.flag_message_textsize * ratio;
        config.flag_message_ignoresize = config.flag_message_ignoresize * ratio;
        config.flag_message_text_offsetx = config.flag_message_text_offsetx * ratio;
        config.float_text_font_size = config.float_text_font_size * ratio;
        config.calendar_back_size = config.calendar_back_size * ratio;
        config.calendar_day_w = config.calendar_day_w * ratio;
        config.calendar_day_h = config.calendar_day_h * ratio;
        config.calendar_down_distance = config.calendar_down_distance * ratio;
        config.calendar_right_distance = config.calendar_right_distance * ratio;
        config.max_app_name_length = config.max_app_name_length * ratio;
        config.max_title_name_length = config.max_title_name_length * ratio;
        // At 1080p, dock heights are a share of 1920 pixels; otherwise they are a share of 1280.
        // The integer math truncates: a 2160-high window in one-page 3x3 at 1080p gets 2160 * 460
        // / 1920 = 517.
        final boolean isXXHDPI = ResourceValue.getResolution().equals("1080p");
        switch (cell_count) {
            case Constants.PAGE_1_3X3_MODE:
            if (isXXHDPI) {
                config.dock_height = window_height * 460 / 1920;
            } else {
                config.dock_height = window_height * 305 / 1280;
            }
            // Only windows wider than 1080 pixels get these fixed download badge sizes and
            // offsets. The other modes, and narrower windows, keep the parsed values.
            if (Constants.screen_width > 1080) {
                config.icon_size_origin_resize = 211;
                config.download_back_size = 120;
                config.download_offsetx = 104;
                config.download_offsety = -64;
            }
            break;
        case Constants.PAGE_4_3X3_MODE:
            if (isXXHDPI) {
                config.dock_height = window_height * 260 / 1920;
            } else {
                config.dock_height = window_height * 172 / 1280;
            }
            break;
        case Constants.PAGE_9_3X3_MODE:
            if (isXXHDPI) {
                config.dock_height = window_height * 260 / 1920;
            } else {
                config.dock_height = window_height * 172 / 1280;
            }
            break;
        case Constants.PAGE_1_4X4_MODE:
            if (isXXHDPI) {
                config.dock_height = window_height * 376 / 1920;
            } else {
                config.dock_height = window_height * 250 / 1280;
            }

            if (Constants.screen_width > 1080) {
                config.download_back_size = 96;
                config.download_offsetx = 83;
                config.download_offsety = -52;
            }

            break;
        case Constants.PAGE_4_4X4_MODE:
            if (isXXHDPI) {
                config.dock_height = window_height * 200 / 1920;
            } else {
                config.dock_height = window_height * 133 / 1280;
            }
            break;
        default:
            // Only the five grid modes have dock heights, so any other mode throws here.
            throw new RuntimeException("unknown mode = " + cell_count);
        }
    }

    /**
     * create the cell center points of one page
     *
     * @param cell_count page mode
     */
    private static void createCellPoints(int cell_count) {
        LayoutProperty config = mode(cell_count);
        float cell_width = config.cell_width;
        float cell_height = config.cell_height;
        float dock_height = config.dock_height;
        float cell_task_space_h = config.cell_spacing_h;
        float cell_task_space_v = config.cell_spacing_v;

        float page_width;
        float page_height;

        // Page size is the cells plus the gaps between them. For example, 3 cells of 300 with 2
        // gaps of 30 give a page 960 wide.
        switch (cell_count) {
            case Constants.PAGE_1_3X3_MODE:
            case Constants.PAGE_4_3X3_MODE:
            case Constants.PAGE_9_3X3_MODE:
                page_width = cell_width * 3 + (cell_task_space_h * 2);
                page_height = cell_height * 3 + (cell_task_space_v * 2);
                break;
            case Constants.PAGE_1_4X4_MODE:
            case Constants.PAGE_4_4X4_MODE:
                page_width = cell_width * 4 + (cell_task_space_h * 3);
                page_height = cell_height * 4 + (cell_task_space_v * 3);
                break;
            default:
                throw new RuntimeException("unknown mode = " + cell_count);
        }
        config.page_width = page_width;
        config.page_height = page_height;
        // Widens the title shadow by as much as the title grows to reach the page width, keeping
        // the difference between them. For example, title 800, shadow 840 and page 960 give shadow
        // 1000 and title 960. A second call adds nothing, because the difference is then zero.
        config.page_title_shadow_width += (config.page_width - config.page_title_width);
        config.page_title_width = config.page_width;

        // The row and column counts come from the parsed resources, not from the mode. They set
        // the size of the point array that replaces the one preallocated in initPoints.
        int rows = config.page_cell_row_num;
        int cols = config.page_cell_col_num;
        int totalCells = rows * cols;

        /**
         * 单页模式
         */
        Vector3f[] cellPosition = new Vector3f[totalCells];
        // Each center sits half a cell in from the page's top-left, plus whole cell-and-gap steps.
        // With 300-wide cells and 30-pixel gaps, the x centers are 150, 480 and 810. They are then
        // converted to an origin at the page center.
        if (cell_count == PAGE_1_3X3_MODE || cell_count == PAGE_1_4X4_MODE) {
            float cellPoint_x = cell_width / 2;
            float cellPoint_y = cell_height / 2;
            Vector2f tempCenterPoint = new Vector2f();

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    int index = i * cols + j;
                    float x = cellPoint_x + j * (cell_task_space_h + cell_width);
                    float y = cellPoint_y + i * (cell_task_space_v + cell_height);
                    GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, page_width, page_height, tempCenterPoint);
                    cellPosition[index] = new Vector3f(tempCenterPoint.x, tempCenterPoint.y, 0);
                }
            }
            // 单页模式的  cellAllCenterPoints 只会有 [1] 或者 [4]
            pageCellAllCenterPoints[cell_count] = cellPosition;
        } else {
            /**
             * multi page mode: points are scaled into the page of the matching single page mode,
             *    -  3x3 modes use [1]
             *    -  4x4 modes use [4]
             */

            LayoutProperty sourceConfig;
            // Multi-page points are stored in the coordinate units of the one-page mode with the
            // same grid. This needs createCellPoints to have run for that one-page mode first, and
            // initPoints orders its calls that way.
            if (cell_count == PAGE_4_3X3_MODE || cell_count == PAGE_9_3X3_MODE) {
                sourceConfig = mode(PAGE_1_3X3_MODE);
            } else {
                sourceConfig = mode(PAGE_1_4X4_MODE);
            }
            float tempPageWidth = sourceConfig.page_width;
            float tempPageHeight = sourceConfig.page_height;

            float tempCellWidth = sourceConfig.cell_width;
            float tempCellHeight = sourceConfig.cell_height;

            // pageScale says how much smaller a page in this mode is than the one-page page.
            // Dividing cell sizes and gaps by it converts them back to one-page units. For
            // example, a 480 page against a 960 one-page page gives 0.5, so a 140-wide cell
            // becomes 280.
            float pageScaleX = page_width / tempPageWidth;
            float pageScaleY = page_height  / tempPageHeight;

            // Keeps the cell's size relative to the one-page cell after that conversion. For
            // example, 280 against a 300 one-page cell gives about 0.933.
            float cellSizeScaleX = (cell_width / pageScaleX) / tempCellWidth;
            float cellSizeScaleY = (cell_height / pageScaleY) / tempCellHeight;

            pageCellSizeScale[cell_count].set(cellSizeScaleX, cellSizeScaleY);

            float cellPoint_x = (cell_width / pageScaleX) / 2;
            float cellPoint_y = (cell_height / pageScaleY) / 2;

            cell_task_space_h = cell_task_space_h / pageScaleX;
            cell_task_space_v = cell_task_space_v / pageScaleY;

            Vector2f tempCenterPoint = new Vector2f();

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    int index = i * cols + j;
                    float x = cellPoint_x + j * (cell_task_space_h + (cell_width / pageScaleX));
                    float y = cellPoint_y + i * (cell_task_space_v + (cell_height / pageScaleY));
                    // The conversion uses the one-page page size, so these points are relative to
                    // the center of a one-page page. createCellWorldCenterPointsInPage later
                    // multiplies them by pageSizeScale to return them to this mode's size.
                    GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, tempPageWidth, tempPageHeight, tempCenterPoint);
                    cellPosition[index] = new Vector3f(tempCenterPoint.x, tempCenterPoint.y, 0);
                }
            }

            pageCellAllCenterPoints[cell_count] = cellPosition;
        }
    }

    /**
     * calculate cell's width and height and overlay width
     */
    private static void initCellSize(int cell_count) {
        LayoutProperty config = mode(cell_count);
        float page_view_margin_left = config.page_view_margin_left;
        float page_view_margin_right = config.page_view_margin_right;
        float page_view_margin_top = config.page_view_margin_top;
        float page_view_margin_bottom = config.page_view_margin_bottom;

        switch (cell_count) {
            case Constants.PAGE_1_3X3_MODE:
                // One 3x3 page: the window width, minus the side margins and two gaps, split into
                // 3 columns. For example, 1080 wide with 60-pixel margins on each side and
                // 30-pixel gaps gives (1080 - 120 - 60) / 3 = 300. The height also loses the
                // status bar and the dock.
                float width_count_1_self = window_width
                        - page_view_margin_left
                        - page_view_margin_right
                        - 2 * config.cell_spacing_h;

                float height_count_1_self = window_height
                        - status_bar_height
                        - config.dock_height
                        - page_view_margin_top
                        - page_view_margin_bottom
                        - 2 * config.cell_spacing_v;

                config.cell_width = width_count_1_self / 3;
                config.cell_height = height_count_1_self / 3;
                config.cell_up_overlay_image_width = config.cell_width;
                // The selection background factor makes the background 2 pixels larger than the
                // cell along each axis. A 300-pixel cell gives 302 / 300, about 1.0067.
                config.select_cell_gaussian_background_sale_x_factor =
                        (config.cell_width + 2.0f) / config.cell_width;
                config.select_cell_gaussian_background_sale_y_factor =
                        (config.cell_height + 2.0f) / config.cell_height;

                break;
            // Four 3x3 pages in a 2x2 grid: 6 cells across, with one page gap and 4 cell gaps (2
            // per page). The height also removes two page titles with their spacing, plus one page
            // gap.
            case Constants.PAGE_4_3X3_MODE:
                float width_count_4 = window_width
                        - page_view_margin_left
                        - page_view_margin_right
                        - config.page_spacing_h
                        - 4 * config.cell_spacing_h;

                config.cell_width = width_count_4 / 6;
                config.cell_up_overlay_image_width = config.cell_width;

                float height_count_4 = window_height
                        - status_bar_height
                        - config.dock_height
                        - page_view_margin_top
                        - page_view_margin_bottom
                        - (config.page_title_height + config.title_page_spacing) * 2
                        - config.page_spacing_v
                        - 4 * config.cell_spacing_v;

                config.cell_height = height_count_4 / 6;
                break;
            // Nine 3x3 pages in a 3x3 grid: 9 cells across, with two page gaps and 6 cell gaps.
            // The height removes three titles with their spacing, plus two page gaps.
            case Constants.PAGE_9_3X3_MODE:
                float width_count_9 = window_width
                        - page_view_margin_left
                        - page_view_margin_right
                        - 2 * config.page_spacing_h
                        - 6 * config.cell_spacing_h;

                config.cell_width = width_count_9 / 9;
                config.cell_up_overlay_image_width = config.cell_width;


                float height_count_9 = window_height
                        - status_bar_height
                        - config.dock_height
                        - page_view_margin_top
                        - page_view_margin_bottom
                        - (config.page_title_height + config.title_page_spacing) * 3
                        - config.page_spacing_v * 2
                        - 6 * config.cell_spacing_v;

                config.cell_height = height_count_9 / 9;
                break;
            // One 4x4 page: 3 gaps and 4 cells in each direction. It uses the same 2-pixel
            // selection background factor as the 3x3 page.
            case Constants.PAGE_1_4X4_MODE:
                float width_count_1_4 = window_width
                        - page_view_margin_left
                        - page_view_margin_right
                        - 3 * config.cell_spacing_h;

                float height_count_1_4 = window_height
                        - status_bar_height
                        - config.dock_height
                        - page_view_margin_top
                        - page_view_margin_bottom
                        - 3 * config.cell_spacing_v;

                config.cell_width = width_count_1_4 / 4;
                config.cell_height = height_count_1_4 / 4;
                config.cell_up_overlay_image_width = config.cell_width;
                config.select_cell_gaussian_background_sale_x_factor =
                        (config.cell_width + 2.0f) / config.cell_width;
                config.select_cell_gaussian_background_sale_y_factor =
                        (config.cell_height + 2.0f) / config.cell_height;
                break;
            // Four 4x4 pages in a 2x2 grid: 8 cells in each direction, with one page gap and 6
            // cell gaps (3 per page). The height also removes two titles with their spacing.
            case Constants.PAGE_4_4X4_MODE:

                float height_count_16 = window_height
                        - status_bar_height
                        - config.dock_height
                        - page_view_margin_top
                        - page_view_margin_bottom
                        - (config.page_title_height + config.title_page_spacing) * 2
                        - config.page_spacing_v
                        - 6 * config.cell_spacing_v;

                config.cell_height = height_count_16 / 8;

                float width_count_16 = window_width
                        - page_view_margin_left
                        - page_view_margin_right
                        - config.page_spacing_h
                        - 6 * config.cell_spacing_h;

                config.cell_width = width_count_16 / 8;
                config.cell_up_overlay_image_width = config.cell_width;
                break;
            default:
                throw new RuntimeException("unknown mode : " + cell_count);
        }
    }

    /**
     * Records, per axis, how much a four-page page is scaled against the one-page page of the same
     * grid. It reads the page sizes set by createCellPoints, so that must have run first. For
     * example, 480 against 960 gives 0.5. Every other mode keeps the (1, 1) set in initPoints.
     */
    private static void initPageSizeScale() {

        // 4页 3x3模式
        Vector2f contain_4_3x3 = pageSizeScale[Constants.PAGE_4_3X3_MODE];
        LayoutProperty config_1 = mode(Constants.PAGE_1_3X3_MODE);
        LayoutProperty config_4 = mode(Constants.PAGE_4_3X3_MODE);
        contain_4_3x3.set(config_4.page_width / config_1.page_width,
                config_4.page_height / config_1.page_height);

        // 4页 4x4模式
        config_1 = mode(Constants.PAGE_1_4X4_MODE);
        config_4 = mode(Constants.PAGE_4_4X4_MODE);
        Vector2f contain_4x4 = pageSizeScale[Constants.PAGE_4_4X4_MODE];
        contain_4x4.set(config_4.page_width / config_1.page_width,
                config_4.page_height / config_1.page_height);
    }

    /**
     * Writes the single page's center in window space into the given vector. Across, it is the
     * left margin plus half the page width; down, it is the status bar, top margin and half the
     * page height. The result is converted from the window's top-left origin to its center origin.
     * For example, a 60-pixel margin and a 960-wide page give x = 540 before conversion.
     */
    private static void createSinglePageWorldCenterPoints(int singlePageMode, Vector3f point) {

        LayoutProperty config = mode(singlePageMode);
        float page_width = config.page_width;
        float page_height = config.page_height;

        Vector2f tempCenterPoint = new Vector2f();

        float x = config.page_view_margin_left + page_width * 0.5f;
        float y = config.page_view_margin_top + status_bar_height + page_height * 0.5f;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, window_width, window_height, tempCenterPoint);

        x = tempCenterPoint.x;
        y = tempCenterPoint.y;

        point.x = x;
        point.y = y;
        point.z = 0;
    }

    /**
     * Returns a new list and leaves the input untouched. A null or empty input gives an empty
     * list. Each point is converted from a top-left origin to the center of an area of the given
     * size.
     */
    private static ArrayList<Vector3f> convertCoordinate(ArrayList<Vector3f> points, float origin_width, float origin_height) {

        ArrayList<Vector3f> world_coordinate_in_window_list = new ArrayList<Vector3f>();

        if (points == null || points.size() == 0) {
            return world_coordinate_in_window_list;
        }

        for (int i = 0; i < points.size(); i++) {
            Vector3f world_coordinate = new Vector3f();
            Vector3f graphic_coordinate = points.get(i);
            GeomUtil.convertLeftTopPointToMidPointCoordinate(graphic_coordinate.x,
                    graphic_coordinate.y, origin_width, origin_height, world_coordinate);
            world_coordinate_in_window_list.add(world_coordinate);
        }
        return world_coordinate_in_window_list;
    }

    ////////////////////////////////////////////////////////////
    //////////////// for 4 pages  /////////////////////////////
    /////////////////////////////////////////////////////////////
    private static void create4PageWorldCenterPoints(int multiPageMode, Vector3f[] pageWorldCenterPoints) {

        // Pages sit in a 2x2 grid: page i is in column i % 2 and row i / 2, so page 3 is at the
        // bottom right. logic_page_height is the vertical step from one page row to the next:
        // title, title spacing, page height and page gap.
        LayoutProperty config = mode(multiPageMode);
        ArrayList<Vector3f> pageLocationPoints = new ArrayList<Vector3f>();

        float logic_page_height = config.page_title_height
                + config.title_page_spacing
                + config.page_height
                + config.page_spacing_v;

        for (int i = 0; i < 4; i++) {
            int x = i % 2;
            int y = i / 2;
            // x steps by the page width plus the horizontal page gap. y starts below the status
            // bar, the top margin and the first title, at half the page height.
            Vector3f ve = new Vector3f(config.page_view_margin_left + config.page_width * 0.5f + x * (config.page_width + config.page_spacing_h),
                    status_bar_height + config.page_view_margin_top + config.page_title_height + config.title_page_spacing + config.page_height * 0.5f + y * logic_page_height,
                    0);
            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "initPageLocation " + getModeName(Constants.SINGLE_PAGE_MODE) + " x [" + ve.x + "], y [" + ve.y + "], z [" + ve.z + "]");
            pageLocationPoints.add(ve);
        }

        float full_width = window_width;
        float full_height = window_height;
        pageLocationPoints = convertCoordinate(pageLocationPoints, full_width, full_height);

        // Copies values into the caller's preallocated vectors rather than replacing them, so
        // references held elsewhere see the new values. The array must have no more than 4
        // entries, or get(i) throws.
        for (int i = 0; i < pageWorldCenterPoints.length; i++) {
            pageWorldCenterPoints[i].set(pageLocationPoints.get(i));
        }
    }
    ////////////////////////////////////////////////////////////
    //////////////// for 9 pages  /////////////////////////////
    /////////////////////////////////////////////////////////////
    private static void create9PageWorldCenterPoints(int singlePageMode, Vector3f[] pageWorldCenterPoints) {

        // Same layout as the four-page method but on a 3x3 grid: page i is in column i % 3 and row
        // i / 3, so page 5 ends the middle row. The target array must have no more than 9 entries.
        LayoutProperty config = mode(singlePageMode);
        ArrayList<Vector3f> pageLocationPoints = new ArrayList<Vector3f>();

        float logic_page_height = config.page_title_height
                + config.title_page_spacing
                + config.page_height
                + config.page_spacing_v;

        for (int i = 0; i < 9; i++) {
            int x = i % 3;
            int y = i / 3;
            Vector3f ve = new Vector3f(config.page_view_margin_left + config.page_width * 0.5f + x * (config.page_width + config.page_spacing_h),
                    status_bar_height + config.page_view_margin_top + config.page_title_height + config.title_page_spacing + config.page_height * 0.5f + y * logic_page_height,
                    0);
            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "initPageLocation PAGE_9_3X3_MODE x [" + ve.x + "], y [" + ve.y + "], z [" + ve.z + "]");
            pageLocationPoints.add(ve);
        }

        float full_width = window_width;
        float full_height = window_height;
        pageLocationPoints = convertCoordinate(pageLocationPoints, full_width, full_height);

        for (int i = 0; i < pageWorldCenterPoints.length; i++) {
            pageWorldCenterPoints[i].set(pageLocationPoints.get(i));
        }
    }

    /**
     * Fills page centers for the two one-page modes and the two four-page modes. The entries for
     * the nine-page mode keep the vectors initPoints created for them.
     */
    private static void initPageWorldCenterPoints() {

        Vector3f[] pageWorldCenterPoints = Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE];
        createSinglePageWorldCenterPoints(Constants.PAGE_1_3X3_MODE, pageWorldCenterPoints[0]);

        pageWorldCenterPoints = Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE];
        createSinglePageWorldCenterPoints(Constants.PAGE_1_4X4_MODE, pageWorldCenterPoints[0]);

        pageWorldCenterPoints = Constants.pageWorldCenterPointsInWindow[Constants.PAGE_4_3X3_MODE];
        create4PageWorldCenterPoints(Constants.PAGE_4_3X3_MODE, pageWorldCenterPoints);

        pageWorldCenterPoints = Constants.pageWorldCenterPointsInWindow[Constants.PAGE_4_4X4_MODE];
        create4PageWorldCenterPoints(Constants.PAGE_4_4X4_MODE, pageWorldCenterPoints);
    }

    /**
     *
     *
     * @param multiPageMode 必须是多页模式
     * @param cellWorldCenterPoints   用来保存修改之后的结果
     * @param pageNumber              页数
     */
    private static void createCellWorldCenterPointsInPage(int multiPageMode, Vector3f[] cellWorldCenterPoints, int pageNumber) {
        // Each cell's window position is its page's center plus its offset in one-page units,
        // scaled by this mode's pageSizeScale. The cell points from createCellPoints, the page
        // centers and the scale must all be ready before this runs.
        Vector3f[] pageWorldCenterPoints = pageWorldCenterPointsInWindow[multiPageMode];
        Vector3f[] originPageCellPoints = pageCellAllCenterPoints[multiPageMode];

        Vector2f pageScale = pageSizeScale[multiPageMode];

        // The output must hold exactly one slot per cell per page, for example 9 * 4 = 36 for four
        // 3x3 pages. Any mismatch throws.
        if (cellWorldCenterPoints.length != originPageCellPoints.length * pageNumber) {
            throw new RuntimeException("cell poins size is not same : " + cellWorldCenterPoints.length +  " , "  + originPageCellPoints.length);
        }

        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "######### calculate cell point ##############");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "## page scale = " + pageScale + " ###");

        for (int i = 0; i < pageWorldCenterPoints.length; i++) {
            Vector3f temp = pageWorldCenterPoints[i];

            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "## page point i = " + i + " , " + temp);

            for (int k = 0; k < originPageCellPoints.length; k++) {
                // Each page's cells occupy one contiguous run: page 2, cell 4 of a 3x3 grid goes
                // to index 9 * 2 + 4 = 22. Only x and y are written.
                int index = originPageCellPoints.length * i + k;

                if (LOG.ENABLE_DEBUG) log.info("DEBUG", "cell local point i = " + k + " , " + originPageCellPoints[k]);

                cellWorldCenterPoints[index].x = temp.x + originPageCellPoints[k].x * pageScale.x;
                cellWorldCenterPoints[index].y = temp.y + originPageCellPoints[k].y * pageScale.y;
            }
            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "#####################################");
        }

        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "###############################################");
    }

    /**
     * One-page modes need no scaling: each cell is its page-centered offset plus the single page
     * center, with z set to 0. The multi-page modes then go through the scaled path.
     */
    private static void initCellWorldCenterPoints() {

        Vector3f[] cellWorldCenterPoints = cellWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE];
        Vector3f[] pageWorldCenterPoints = Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE];
        Vector3f[] originPageCellPoints = Constants.pageCellAllCenterPoints[Constants.PAGE_1_3X3_MODE];

        // Throws if the parsed row and column counts do not give 9 cells for 3x3 (or 16 for 4x4
        // below), because the output arrays are sized by the fixed cell counts.
        if (cellWorldCenterPoints.length != originPageCellPoints.length) {
            throw new RuntimeException("cell poins size is not same : " + cellWorldCenterPoints.length +  " , "  + originPageCellPoints.length);
        }

        Vector3f temp = pageWorldCenterPoints[0];
        for (int i = 0; i < cellWorldCenterPoints.length; i++) {
            cellWorldCenterPoints[i].x = originPageCellPoints[i].x + temp.x;
            cellWorldCenterPoints[i].y = originPageCellPoints[i].y + temp.y;
            cellWorldCenterPoints[i].z = 0;
        }

        ///////////////// single page mode 4×4 /////////////////////
        cellWorldCenterPoints = cellWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE];
        pageWorldCenterPoints = Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE];
        originPageCellPoints = Constants.pageCellAllCenterPoints[Constants.PAGE_1_4X4_MODE];

        if (cellWorldCenterPoints.length != originPageCellPoints.length) {
            throw new RuntimeException("cell poins size is not same : " + cellWorldCenterPoints.length +  " , "  + originPageCellPoints.length);
        }

        temp = pageWorldCenterPoints[0];
        for (int i = 0; i < cellWorldCenterPoints.length; i++) {
            cellWorldCenterPoints[i].x = originPageCellPoints[i].x + temp.x;
            cellWorldCenterPoints[i].y = originPageCellPoints[i].y + temp.y;
            cellWorldCenterPoints[i].z = 0;
        }

        //////////////// 4 page 3x3 /////////////////////
        cellWorldCenterPoints = cellWorldCenterPointsInWindow[Constants.PAGE_4_3X3_MODE];
        createCellWorldCenterPointsInPage(Constants.PAGE_4_3X3_MODE, cellWorldCenterPoints, 4);

        //////////////// 4 page 4x4 /////////////////////
        cellWorldCenterPoints = cellWorldCenterPointsInWindow[Constants.PAGE_4_4X4_MODE];
        createCellWorldCenterPointsInPage(Constants.PAGE_4_4X4_MODE, cellWorldCenterPoints, 4);
    }

    /**
     * Computes cell centers for the current single page when it is drawn scaled by pageScaleX and
     * pageScaleY, so that the gaps keep their unscaled pixel width after scaling. Cells are sized
     * within the scaled page and then divided back by the scale, so the points stay in one-page
     * units. For example, a 960 page with 30-pixel gaps at scale 0.5 gives a 480 page, cells of
     * (480 - 60) / 3 = 140, back to 280, gaps of 60, and x centers of 140, 480 and 820.
     */
    public static void pageCellAdjustScaleForSpacing(float pageScaleX, float pageScaleY) {
        final LayoutProperty singleConfig = mode(Constants.SINGLE_PAGE_MODE);
        // fails early when no layout exists for the multi page mode
        mode(Constants.MULTI_PAGE_MODE);

        float src_cell_width = singleConfig.cell_width;
        float src_cell_height = singleConfig.cell_height;
        float src_page_width = singleConfig.page_width;
        float src_page_height = singleConfig.page_height;

        float dst_page_width = src_page_width * pageScaleX;
        float dst_page_height = src_page_height * pageScaleY;

        float dst_cell_width = src_cell_width;
        float dst_cell_height = src_cell_height;

        float cellSpacingH = singleConfig.cell_spacing_h;
        float cellSpacingV = singleConfig.cell_spacing_v;

        dst_cell_width = (dst_page_width -
                (singleConfig.page_cell_row_num - 1) * cellSpacingH) / singleConfig.page_cell_row_num;
        dst_cell_height = (dst_page_height -
                (singleConfig.page_cell_col_num - 1) * cellSpacingV) / singleConfig.page_cell_col_num;


        dst_cell_width = dst_cell_width / pageScaleX;
        dst_cell_height = dst_cell_height / pageScaleY;

        float cellScaleX = (dst_cell_width) / src_cell_width;
        float cellScaleY = (dst_cell_height) / src_cell_height;

        // The result goes into a new array with one point per cell, filled row by row.
        int cellMode = singleConfig.page_cell_row_num * singleConfig.page_cell_col_num;
        Vector3f[] cellPosition = new Vector3f[cellMode];

        float cellPoint_x = dst_cell_width / 2;
        float cellPoint_y = dst_cell_height / 2;
        Vector2f tempCenterPoint = new Vector2f();

        cellSpacingH = cellSpacingH / pageScaleX;
        cellSpacingV = cellSpacingV / pageScaleY;

        for (int i = 0; i < singleConfig.page_cell_row_num; i++) {
            for (int j = 0; j < singleConfig.page_cell_col_num; j++) {
                int index = i * singleConfig.page_cell_row_num + j;
                float px = cellPoint_x + j * (cellSpacingH + dst_cell_width);
                float py = cellPoint_y + i * (cellSpacingV + dst_cell_height);
                GeomUtil.convertLeftTopPointToMidPointCoordinate(px, py, src_page_width, src_page_height, tempCenterPoint);
                cellPosition[index] = new Vector3f(tempCenterPoint.x, tempCenterPoint.y, 0);
            }
        }

        // Stored under the float page slot that matches the current style, replacing the
        // null-filled placeholder created in initPoints.
        if (sPageStyle == PAGE_3X3_STYLE) {
            pageCellAllCenterPoints[Constants.PAGE_IN_FLOAT_PAGE_3X3] = cellPosition;
        } else if (sPageStyle == PAGE_4X4_STYLE) {
            pageCellAllCenterPoints[Constants.PAGE_IN_FLOAT_PAGE_4X4] = cellPosition;
        }
    }

    /**
     * Points pageCellCenterPoints at the stored array for the mode. Both names then refer to the
     * same array, so writes through one show in the other.
     */
    public static void updatePageCellCenterPoints(int pageMode) {
        Constants.pageCellCenterPoints = Constants.pageCellAllCenterPoints[pageMode];
    }

    /**
     * Builds the point tables indexed by mode, in dependency order: cell sizes; per-page cell
     * points, with one-page modes before the multi-page modes that read their page sizes; page
     * scales; page centers; and finally cell centers, which combine all of them. Each block runs
     * only while its table is null, so values computed once are kept on later calls. The layouts
     * for modes 1, 2, 4 and 5 must already be in layoutPropertyMap.
     */
    private static void initPoints() {

        if (Constants.pageCellSizeScale == null) {
            pageCellSizeScale = new Vector2f[PAGE_MODE_NUM];
            for (int i = 0; i < PAGE_MODE_NUM; i++) {
                pageCellSizeScale[i] = new Vector2f(1, 1);
            }
        }

        if (Constants.pageCellAllCenterPoints == null) {
            Constants.pageCellAllCenterPoints = new Vector3f[PAGE_MODE_NUM][];
            // These arrays are placeholders. createCellPoints replaces the grid-mode entries with
            // arrays sized from the parsed row and column counts. The float page entries stay
            // filled with null until pageCellAdjustScaleForSpacing replaces them.
            Constants.pageCellAllCenterPoints[Constants.PAGE_1_3X3_MODE] = new Vector3f[Constants.CELL_COUNT_3X3];
            Constants.pageCellAllCenterPoints[Constants.PAGE_4_3X3_MODE] = new Vector3f[Constants.CELL_COUNT_3X3];
            Constants.pageCellAllCenterPoints[Constants.PAGE_1_4X4_MODE] = new Vector3f[Constants.CELL_COUNT_4X4];
            Constants.pageCellAllCenterPoints[Constants.PAGE_4_4X4_MODE] = new Vector3f[Constants.CELL_COUNT_4X4];
            Constants.pageCellAllCenterPoints[Constants.PAGE_IN_FLOAT_PAGE_3X3] = new Vector3f[Constants.CELL_COUNT_3X3];
            Constants.pageCellAllCenterPoints[Constants.PAGE_IN_FLOAT_PAGE_4X4] = new Vector3f[Constants.CELL_COUNT_4X4];

            // initialize temp position
            initCellSize(Constants.PAGE_1_3X3_MODE);
            initCellSize(Constants.PAGE_1_4X4_MODE);
            initCellSize(Constants.PAGE_4_3X3_MODE);
            initCellSize(Constants.PAGE_4_4X4_MODE);

            createCellPoints(PAGE_1_3X3_MODE);
            createCellPoints(PAGE_1_4X4_MODE);
            createCellPoints(PAGE_4_3X3_MODE);
            createCellPoints(PAGE_4_4X4_MODE);
            // 单页和多页滑动模式，默认都初始化
        }
        // Runs on every call. SINGLE_PAGE_MODE is -1 until setPageStyle sets it, and indexing with
        // -1 throws ArrayIndexOutOfBoundsException.
        Constants.pageCellCenterPoints = Constants.pageCellAllCenterPoints[Constants.SINGLE_PAGE_MODE];

        if (Constants.pageSizeScale == null) {
            Constants.pageSizeScale = new Vector2f[PAGE_MODE_NUM];
            for (int i = 0; i < PAGE_MODE_NUM; i++) {
                pageSizeScale[i] = new Vector2f(1, 1);
            }
            initPageSizeScale();
        }

        // 单页模式坐标点  [1]  [4]
        // 多页模式坐标点  [2]  [5]  [3]
        // 这些位置都是以当前的窗口尺寸算出来的
        // 以左上角为基准，转化为以中心点为基准的坐标系。
        if (Constants.pageWorldCenterPointsInWindow == null) {
            Constants.pageWorldCenterPointsInWindow = new Vector3f[PAGE_MODE_NUM][];

            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE] = new Vector3f[1];
            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE][0] = new Vector3f();

            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE] = new Vector3f[1];
            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE][0] = new Vector3f();

            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_4_3X3_MODE] = new Vector3f[4];
            for (int i = 0; i < 4; i++)
                Constants.pageWorldCenterPointsInWindow[Constants.PAGE_4_3X3_MODE][i] = new Vector3f();

            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_4_4X4_MODE] = new Vector3f[4];
            for (int i = 0; i < 4; i++)
                Constants.pageWorldCenterPointsInWindow[Constants.PAGE_4_4X4_MODE][i] = new Vector3f();


            Constants.pageWorldCenterPointsInWindow[Constants.PAGE_9_3X3_MODE] = new Vector3f[9];
            for (int i = 0; i < 9; i++)
                Constants.pageWorldCenterPointsInWindow[Constants.PAGE_9_3X3_MODE][i] = new Vector3f();

            initPageWorldCenterPoints();
        }

        // The output vectors are created up front because the fill methods write x and y into
        // existing vectors: 9, 16, 36, 64 and 81 slots, one per cell per page.
        if (Constants.cellWorldCenterPointsInWindow == null) {
            Constants.cellWorldCenterPointsInWindow = new Vector3f[PAGE_MODE_NUM][];
            Constants.cellWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE] = new Vector3f[Constants.CELL_COUNT_3X3];
            for (int i = 0; i < 9; i++) {
                Constants.cellWorldCenterPointsInWindow[Constants.PAGE_1_3X3_MODE][i] = new Vector3f();
            }

            Constants.cellWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE] = new Vector3f[Constants.CELL_COUNT_4X4];
            for (int i = 0; i < 16; i++) {
                Constants.cellWorldCenterPointsInWindow[Constants.PAGE_1_4X4_MODE][i] = new Vector3f();
            }

            Constants.cellWorldCenterPointsInWindow[Constants.PAGE_4_3X3_MODE] = new Vector3f[Constants.CELL_COUNT_3X3 * 4];
            for (int i = 0; i < 36; i++) {
                Constants.cellWorldCenterPointsInWindow[Constants.PAGE_4_3X3_MODE][i] = new Vector3f();
            }

            Constants.cellWorldCenterPointsInWindow[Constants.PAGE_4_4X4_MODE] = new Vector3f[Constants.CELL_COUNT_4X4 * 4];
            for (int i = 0; i < 64; i++) {
                Constants.cellWorldCenterPointsInWindow[Constants.PAGE_4_4X4_MODE][i] = new Vector3f();
            }

            Constants.cellWorldCenterPointsInWindow[Constants.PAGE_9_3X3_MODE] = new Vector3f[Constants.CELL_COUNT_3X3 * 9];
            for (int i = 0; i < 81; i++) {
                Constants.cellWorldCenterPointsInWindow[Constants.PAGE_9_3X3_MODE][i] = new Vector3f();
            }

            initCellWorldCenterPoints();
        }
    }

    /**
     * Debug dump of page scales, page centers and cell centers. It skips modes whose entry is
     * null, but it reads the lengths of the outer tables directly, so initPoints must have run
     * first.
     */
    private static void printCenterPoint() {
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "page size scale length = " + Constants.pageSizeScale.length);
        for (int i = 0; i < Constants.pageSizeScale.length; i++) {
            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "page size scale = " + Constants.pageSizeScale[i]);
        }

        for (int i = 0; i < Constants.pageWorldCenterPointsInWindow.length; i++) {
            Vector3f[] temp = Constants.pageWorldCenterPointsInWindow[i];
            if (temp != null) {
                if (LOG.ENABLE_DEBUG) log.info("DEBUG", "## page type = " + i + " ###");
                for (int j = 0; j < temp.length; j++) {
                    if (LOG.ENABLE_DEBUG) log.info("DEBUG", "page center point = " + temp[j]);
                }
                if (LOG.ENABLE_DEBUG) log.info("DEBUG", "##############################");
            }
        }

        for (int i = 0; i < Constants.cellWorldCenterPointsInWindow.length; i++) {
            if (Constants.cellWorldCenterPointsInWindow[i] != null) {
                if (LOG.ENABLE_DEBUG) log.info("DEBUG", "## cell type = " + i + " ########");
                for (int j = 0; j < Constants.cellWorldCenterPointsInWindow[i].length; j++) {
                    if (LOG.ENABLE_DEBUG) log.info("DEBUG", "page cell center point = " + Constants.cellWorldCenterPointsInWindow[i][j]);
                }
                if (LOG.ENABLE_DEBUG) log.info("DEBUG", "##################################");
            }
        }
    }

    /**
     * a constant array,Vector3f[] = {a,b,c,d,e,f,g,h,i}, for example, a,b,c refer to the first line from left to right,
     * d,e,f refer to the second line, and so on
     */
    public static Vector3f[] pageCellCenterPoints;

    /**
     * cell center points of one page, indexed by page mode
     */
    public static Vector3f[][] pageCellAllCenterPoints;
    /**
     * For each mode, each cell's size relative to the one-page cell of the same grid. It stays (1,
     * 1) unless createCellPoints sets it for a multi-page mode.
     */
    public static Vector2f[] pageCellSizeScale;

    /**
     * For each mode, page center points in window space with an origin at the center: 1 for the
     * one-page modes, and 4 or 9 for the multi-page modes.
     */
    public static Vector3f[][] pageWorldCenterPointsInWindow;

    /**
     * For each mode, every cell center in window space, with pages in order and cells row by row
     * within each page.
     */
    public static Vector3f[][] cellWorldCenterPointsInWindow;
    /**
     * page size scale relative to the single page, indexed by page mode
     */
    public static Vector2f[] pageSizeScale;

    /**
     * Returns the number of cells across all pages of a mode. Any unknown mode logs an error and
     * still returns 9.
     */
    public static int getCellNumByMode(int page_mode) {
        int cell_count = 9;
        if (page_mode == PAGE_1_3X3_MODE) {
            cell_count = 9;
        } else if (page_mode == PAGE_1_4X4_MODE) {
            cell_count = 16;
        } else if (page_mode == PAGE_4_3X3_MODE) {
            cell_count = 36;
        } else if (page_mode == PAGE_4_4X4_MODE) {
            cell_count = 64;
        } else if (page_mode == PAGE_9_3X3_MODE) {
            cell_count = 81;
        } else {
            log.error("DEBUG", "getCellNumByMode return 9, but mode [" + page_mode + "] error");
        }
        return cell_count;
    }
    /**
     * Set to true near the end of init, after the layouts, points and resource arrays are in
     * place.
     */
    public static boolean CONSTANTS_INIT_DONE = false;

    /**
     * 初始化configs
     */
    public static void init(Context context, int screen_width, int screen_height, float screen_density, int status_bar_height) {
        long start_time = System.currentTimeMillis();

        // The manufacturer comes from a system property, trimmed and lowercased to match entries
        // like those in MANUFACTURERS. It becomes "def" when the lookup returns null.
        MANUFACTURER = Utils.getProp("ro.product.manufacturer");
        if (MANUFACTURER != null) {
            MANUFACTURER =  MANUFACTURER.trim().toLowerCase();
        } else {
            MANUFACTURER = "def";
        }

        Resources res = context.getResources();
        String packageName = context.getPackageName();
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "Constants init ==> packageName : " + packageName);

        Constants.screen_density = screen_density;
        log.error("window size [" + screen_width + ", " + screen_height + "]");

        boolean isXhdpi = false;
        // density_mode comes from a resource. Only when reading it throws does the code guess a
        // default DPI bucket from the width: 720 or less, or any width below 900, picks 720p, and
        // 900 or more picks 1080p. For example, 800 wide gives 720p and 1080 wide gives 1080p.
        try {
            Constants.density_mode = res.getInteger(R.integer.density_mode);
        } catch (Exception e) {
            Constants.density_mode = 0;
            if (screen_width > 720) {
                isXhdpi = (screen_width < 900);
            } else {
                isXhdpi = true;
            }

            if (isXhdpi) {
                ResourceValue.DPI_DEFAULT = "720p";
            } else {
                ResourceValue.DPI_DEFAULT = "1080p";
            }
        }

        Constants.sweep_threshold = HardwareAdaptation.getSweepThresholdByHardware();
        Constants.pinch_scale_threshold = res.getInteger(ResIds.integer.pinch_scale_threshold);
        Constants.tap_threshold =  res.getInteger(ResIds.integer.tap_threshold);
        // Converts the tap threshold resource from a percentage; for example, 15 gives 0.15.
        Constants.tap_threshold_percent = Constants.tap_threshold / 100.0f;
        Constants.screen_width = screen_width;
        Constants.screen_height = screen_height;
        Constants.window_width = screen_width;
        Constants.window_height = screen_height;
        Constants.bgZ = res.getInteger(ResIds.integer.bgZ);
        Constants.mainCameraZ = res.getInteger(ResIds.integer.mainCameraZ);
        Constants.mainCameraFar = res.getInteger(ResIds.integer.mainCameraFar);
        Constants.mainCameraNear = res.getInteger(ResIds.integer.mainCameraNear);
        Constants.status_bar_height = status_bar_height;
        Constants.sort_bubble_text_font = res.getInteger(ResIds.integer.sort_bubble_text_font);

        // default icon scale
        Constants.icon_scale =  0.71f;
        // If the icon_scale_9_16 resource is missing or not a number, icon_scale keeps 0.71 and
        // icon_resize_area is never read, so it keeps its earlier value. The stack trace is
        // printed and init continues.
        try{
            Constants.icon_scale =  Float.valueOf(res.getString(ResIds.string.icon_scale_9_16));
            Constants.icon_resize_area = Float.valueOf(res.getString(ResIds.string.icon_resize_area));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Constants.icon_view_off_set_y = res.getInteger(ResIds.integer.icon_view_off_set_y);

        Constants.dock_openapp_shadow_inner_color =  res.getInteger(ResIds.integer.dock_openapp_shadow_inner_color);
        Constants.dock_openapp_shadow_outer_color =  res.getInteger(ResIds.integer.dock_openapp_shadow_outer_color);
        Constants.dock_openapp_shadow_radius =  res.getInteger(ResIds.integer.dock_openapp_shadow_radius);

        Constants.theme_camera_fov =  res.getInteger(ResIds.integer.theme_camera_fov);

        Constants.screen_corner_width =  res.getInteger(ResIds.integer.screen_corner_width);
        Constants.screen_corner_height =  res.getInteger(ResIds.integer.screen_corner_height);

        Constants.icon_sort_confirm_padding = res.getInteger(ResIds.integer.icon_sort_confirm_padding);

        // The limit is stored as a dp resource and converted to pixels by the dip2px helper, using
        // the given context.
        Constants.fling_up_limit_pix = com.draberen.feedbackhelper.utils.Constants.dip2px(context,
                res.getInteger(ResIds.integer.fling_up_limit_dp));

        // set config for theme manager
        initByTheme(context);

        // Parsing reads resources suffixed with the mode's total cell count (9, 36, 16 or 64) but
        // stores each result under the mode id. PAGE_9_3X3_MODE gets no layout here. The layouts
        // must exist before initPoints, which reads them through mode().
        layoutPropertyMap.put(Constants.PAGE_1_3X3_MODE, parse(res, 9, packageName));
        layoutPropertyMap.put(Constants.PAGE_4_3X3_MODE, parse(res, 36, packageName));
        layoutPropertyMap.put(Constants.PAGE_1_4X4_MODE, parse(res, 16, packageName));
        layoutPropertyMap.put(Constants.PAGE_4_4X4_MODE, parse(res, 64, packageName));
        // The icon size setting (percent, 100 when unset) scales every mode's icon sizes.
        float iconScale = LauncherSettings.readSetting("launcher_icon_size", 100) / 100f;
        // For example, a setting of 85 turns an icon size of 180 into 153. parse creates fresh
        // objects on each init, so the scaling does not compound across calls.
        for (LayoutProperty lp : layoutPropertyMap.values()) {
            lp.icon_size_origin *= iconScale;
            lp.icon_size_with_shadow *= iconScale;
            lp.icon_size_origin_resize *= iconScale;
        }

        initPoints();

        // Must come after initPoints, because it reads the cell_height set by initCellSize. The
        // overlay is one density-scaled pixel shorter than the cell: at density 3, 300 - 1 * 3.0 =
        // 297.
        if (IS_NAVIGATION_BAR) {
            LayoutProperty pm1 = layoutPropertyMap.get(Constants.PAGE_1_3X3_MODE);
            pm1.flag_new_offset_y = pm1.nav_flag_new_offset_y;
            pm1.cell_up_overlay_image_height = pm1.cell_height - 1 * screen_density;

            LayoutProperty pm4 = layoutPropertyMap.get(Constants.PAGE_1_4X4_MODE);
            pm4.flag_new_offset_y = pm4.nav_flag_new_offset_y;
            pm4.cell_up_overlay_image_height = pm4.cell_height - 1 * screen_density;
        }

        // set shadow radius array
        Constants.ICON_SHADOW_RADIUS = res.getIntArray(ResIds.array.icon_shadow_radius);
        Constants.ICON_SHADOW_COLOR[SHADOW_DARK] = res.getIntArray(ResIds.array.icon_shadow_color);
        Constants.ICON_SHADOW_COLOR[SHADOW_LIGHT] = res.getIntArray(ResIds.array.icon_shadow_color_light);

        Constants.SHORTCUT_BROWSER_NAMES = res.getStringArray(ResIds.array.shortcut_browser_names);

        // Set before verifyConfigure, which only logs the core screen and camera values, and only
        // when debug logging is on.
        CONSTANTS_INIT_DONE = true;
        verifyConfigure();

        long end_time = System.currentTimeMillis();
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "Constants init spend time [" + (end_time - start_time) + " ms]");
    }

    public static boolean sIsGaussianTheme = false;
    public static boolean sIsSupportMipMapTexture = true;

    /**
     * Loads text, title and unlock-animation colors for the current theme. The default theme reads
     * the launcher's own resources. Any other theme first decides from the wallpaper whether the
     * light suffix applies. The aero theme id, with a light wallpaper and sIsGaussianTheme set,
     * then loads the _light variants and the light tint; every other non-default theme loads its
     * plain resources. Finally the icon blend color is recomputed.
     */
    public static void initByTheme(Context context) {
        Theme currentTheme = ThemeManager.getCurrentTheme(context);

        sEyeCoverPageColor = 0.9f;

        if(ThemeManager.isDefaultTheme(context, currentTheme)) {
            Resources res = context.getResources();
            Constants.app_text_shadow_radius =  res.getInteger(ResIds.integer.text_shadow_radius);
            Constants.app_text_shadow_dx =  res.getInteger(ResIds.integer.text_shadow_dx);
            Constants.app_text_shadow_dy =  res.getInteger(ResIds.integer.text_shadow_dy);
            Constants.app_text_color =  res.getColor(ResIds.color.def_apps_text_color);
            Constants.app_text_bold =  res.getInteger(ResIds.integer.text_typeface_bold);
            Constants.app_text_shadow_color =  res.getColor(ResIds.color.def_apps_shadow_color);
            Constants.page_title_text_color =  res.getInteger(ResIds.color.page_title_text_color);
            Constants.page_title_text_shadow_color =  res.getInteger(ResIds.color.page_title_text_shadow_color);

            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0] =  res.getIntArray(ResIds.array.cell_init_color_for_unlock_animation9);
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1] =  res.getIntArray(ResIds.array.dock_init_color_for_unlock_animation9);
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2] =  res.getIntArray(ResIds.array.shadow_init_color_for_unlock_animation);
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3] =  res.getIntArray(ResIds.array.background_init_color_for_unlock_animation);

            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0] =  res.getIntArray(ResIds.array.cell_init_color_for_unlock_animation16);
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1] =  res.getIntArray(ResIds.array.dock_init_color_for_unlock_animation16);
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2] =  res.getIntArray(ResIds.array.shadow_init_color_for_unlock_animation);
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3] =  res.getIntArray(ResIds.array.background_init_color_for_unlock_animation);
            Utils.setStatusBarColor(currentTheme);
        } else {
            initGaussianDarkLight(context);
            if (sIsGaussianTheme && "smartisan_theme_aero".equals(currentTheme.mId) && sGaussianResSuffix.equals(GAUSSIAN_LIGHT_SUFFIX)) {
                initGaussianTheme(currentTheme);
                sResColorForLight.set(RESCOLOR_FORLIGHT.x, RESCOLOR_FORLIGHT.y, RESCOLOR_FORLIGHT.z, RESCOLOR_FORLIGHT.w);
                Utils.setStatusBarColor(currentTheme, Constants.GAUSSIAN_LIGHT_SUFFIX);
            } else {
                initThemeRes(currentTheme);
                sResColorForLight.set(1, 1, 1, 1);
                Utils.setStatusBarColor(currentTheme);
            }
        }

        // Because of this reset, sResColorForLight keeps RESCOLOR_FORLIGHT only while
        // sIsGaussianTheme is true.
        if (sIsGaussianTheme) {
            sEyeCoverPageColor = 1.0f;
        } else {
            sResColorForLight.set(1, 1, 1, 1);
        }

        // set the color rate when blend icon.
        Constants.sIconBlendColor = Constants.getIconBlendColor(context, currentTheme);
    }

    /**
     * Reads each value by resource name from the theme package, and getIdentifier returns 0 for a
     * missing name. The scalar values have no fallback. Each unlock-animation array falls back to
     * built-in defaults instead. The 3x3 and 4x4 shadow entries share one resource name, as do the
     * two background entries.
     */
    public static void initThemeRes(Theme currentTheme) {
        Resources res = currentTheme.mResources;

        int app_text_shadow_radius_id = res.getIdentifier("text_shadow_radius", "integer", currentTheme.mPackage);
        Constants.app_text_shadow_radius =  res.getColor(app_text_shadow_radius_id);

        int app_text_shadow_dx_id = res.getIdentifier("text_shadow_dx", "integer", currentTheme.mPackage);
        Constants.app_text_shadow_dx =  res.getColor(app_text_shadow_dx_id);

        int app_text_shadow_dy_id = res.getIdentifier("text_shadow_dy", "integer", currentTheme.mPackage);
        Constants.app_text_shadow_dy =  res.getColor(app_text_shadow_dy_id);

        int app_text_color_id = res.getIdentifier("def_apps_text_color", "color", currentTheme.mPackage);
        Constants.app_text_color =  res.getColor(app_text_color_id);

        int app_text_bold_id = res.getIdentifier("text_typeface_bold", "integer", currentTheme.mPackage);
        Constants.app_text_bold =  res.getInteger(app_text_bold_id);

        int app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color", "color", currentTheme.mPackage);
        Constants.app_text_shadow_color =  res.getColor(app_text_shadow_color_id);

        int page_title_text_color_id = res.getIdentifier("page_title_text_color", "color", currentTheme.mPackage);
        Constants.page_title_text_color =  res.getColor(page_title_text_color_id);

        int page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color", "color", currentTheme.mPackage);
        Constants.page_title_text_shadow_color =  res.getColor(page_title_text_shadow_color_id);

        int cell_init_color_for_unlock_animation9_id = res.getIdentifier("cell_init_color_for_unlock_animation9", "array", currentTheme.mPackage);
        if (cell_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0] =  res.getIntArray(cell_init_color_for_unlock_animation9_id);
        } else {
            // Default cell colors are three values of 100 per cell: 27 values for 9 cells, and 48
            // values for the 16 cells below.
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0] = new int[Constants.CELL_COUNT_3X3*3];
            for (int i = 0; i < Constants.CELL_COUNT_3X3; i++) {
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][i*3] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][i*3 + 1] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][i*3 + 2] = 100;
            }
        }

        int dock_init_color_for_unlock_animation9_id = res.getIdentifier("dock_init_color_for_unlock_animation9", "array", currentTheme.mPackage);
        if (dock_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1] =  res.getIntArray(dock_init_color_for_unlock_animation9_id);
        } else {
            // The dock default is three values of 100, the same for the 3x3 and 4x4 grids.
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1]= new int[3];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][0] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][1] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][2] = 100;
        }

        int shadow_init_color_for_unlock_animation9_id = res.getIdentifier("shadow_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        if (shadow_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2] =  res.getIntArray(shadow_init_color_for_unlock_animation9_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2] = new int[4];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][3] = 50;
        }

        int background_init_color_for_unlock_animation9_id = res.getIdentifier("background_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        if (background_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3] =  res.getIntArray(background_init_color_for_unlock_animation9_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3]= new int[6];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][3] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][4] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][5] = 100;
        }

        int cell_init_color_for_unlock_animation16_id = res.getIdentifier("cell_init_color_for_unlock_animation16", "array", currentTheme.mPackage);
        if (cell_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0] =  res.getIntArray(cell_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0] = new int[Constants.CELL_COUNT_4X4*3];
            for (int i = 0; i < Constants.CELL_COUNT_4X4; i++) {
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][i*3] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][i*3 + 1] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][i*3 + 2] = 100;
            }
        }

        int dock_init_color_for_unlock_animation16_id = res.getIdentifier("dock_init_color_for_unlock_animation16", "array", currentTheme.mPackage);
        if (dock_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1] =  res.getIntArray(dock_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1]= new int[3];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][0] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][1] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][2] = 100;
        }

        int shadow_init_color_for_unlock_animation16_id = res.getIdentifier("shadow_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        if (shadow_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2] =  res.getIntArray(shadow_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2] = new int[4];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][3] = 50;
        }

        int background_init_color_for_unlock_animation16_id = res.getIdentifier("background_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        if (background_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3] =  res.getIntArray(background_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3]= new int[6];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][3] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][4] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][5] = 100;
        }
    }

    /**
     * Reads the same values as initThemeRes, but first looks up each name with the _light suffix,
     * such as "text_shadow_radius_light". Only if that id is 0 or less is the plain name used.
     * Arrays missing under both names get the same built-in defaults as in initThemeRes.
     */
    public static void initGaussianTheme(Theme currentTheme) {
        Resources res = currentTheme.mResources;

        int app_text_shadow_radius_id = res.getIdentifier("text_shadow_radius"  + GAUSSIAN_LIGHT_SUFFIX, "integer", currentTheme.mPackage);
        if (app_text_shadow_radius_id <= 0 ) {
            app_text_shadow_radius_id = res.getIdentifier("text_shadow_radius", "integer", currentTheme.mPackage);
        }
        Constants.app_text_shadow_radius =  res.getColor(app_text_shadow_radius_id);

        int app_text_shadow_dx_id = res.getIdentifier("text_shadow_dx" + GAUSSIAN_LIGHT_SUFFIX, "integer", currentTheme.mPackage);
        if (app_text_shadow_dx_id <= 0) {
            app_text_shadow_dx_id = res.getIdentifier("text_shadow_dx", "integer", currentTheme.mPackage);
        }

        Constants.app_text_shadow_dx =  res.getColor(app_text_shadow_dx_id);

        int app_text_shadow_dy_id = res.getIdentifier("text_shadow_dy" + GAUSSIAN_LIGHT_SUFFIX, "integer", currentTheme.mPackage);
        if (app_text_shadow_dy_id <= 0) {
            app_text_shadow_dy_id = res.getIdentifier("text_shadow_dy", "integer", currentTheme.mPackage);
        }
        Constants.app_text_shadow_dy =  res.getColor(app_text_shadow_dy_id);

        int app_text_color_id = res.getIdentifier("def_apps_text_color" + GAUSSIAN_LIGHT_SUFFIX, "color", currentTheme.mPackage);
        if (app_text_color_id <= 0) {
            app_text_color_id = res.getIdentifier("def_apps_text_color", "color", currentTheme.mPackage);
        }
        Constants.app_text_color =  res.getColor(app_text_color_id);

        int app_text_bold_id = res.getIdentifier("text_typeface_bold" + GAUSSIAN_LIGHT_SUFFIX, "integer", currentTheme.mPackage);
        if (app_text_bold_id <= 0) {
            app_text_bold_id = res.getIdentifier("text_typeface_bold", "integer", currentTheme.mPackage);
        }

        Constants.app_text_bold =  res.getInteger(app_text_bold_id);

        int app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color" + GAUSSIAN_LIGHT_SUFFIX, "color", currentTheme.mPackage);
        if (app_text_shadow_color_id <= 0) {
            app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color", "color", currentTheme.mPackage);
        }
        Constants.app_text_shadow_color =  res.getColor(app_text_shadow_color_id);

        int page_title_text_color_id = res.getIdentifier("page_title_text_color" + GAUSSIAN_LIGHT_SUFFIX, "color", currentTheme.mPackage);
        if (page_title_text_color_id <= 0) {
            page_title_text_color_id = res.getIdentifier("page_title_text_color", "color", currentTheme.mPackage);
        }
        Constants.page_title_text_color =  res.getColor(page_title_text_color_id);

        int page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color" + GAUSSIAN_LIGHT_SUFFIX, "color", currentTheme.mPackage);
        if (page_title_text_shadow_color_id <= 0 ) {
            page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color", "color", currentTheme.mPackage);
        }
        Constants.page_title_text_shadow_color =  res.getColor(page_title_text_shadow_color_id);

        int cell_init_color_for_unlock_animation9_id = res.getIdentifier("cell_init_color_for_unlock_animation9" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (cell_init_color_for_unlock_animation9_id <= 0) {
            cell_init_color_for_unlock_animation9_id = res.getIdentifier("cell_init_color_for_unlock_animation9", "array", currentTheme.mPackage);
        }

        // This id is 0 only when neither the suffixed array nor the plain array exists.
        if (cell_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0] =  res.getIntArray(cell_init_color_for_unlock_animation9_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0] = new int[Constants.CELL_COUNT_3X3*3];
            for (int i = 0; i < Constants.CELL_COUNT_3X3; i++) {
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][i*3] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][i*3 + 1] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][i*3 + 2] = 100;
            }
        }

        int dock_init_color_for_unlock_animation9_id = res.getIdentifier("dock_init_color_for_unlock_animation9" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (dock_init_color_for_unlock_animation9_id <= 0) {
            dock_init_color_for_unlock_animation9_id = res.getIdentifier("dock_init_color_for_unlock_animation9", "array", currentTheme.mPackage);
        }

        if (dock_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1] =  res.getIntArray(dock_init_color_for_unlock_animation9_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1]= new int[3];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][0] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][1] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][2] = 100;
        }

        int shadow_init_color_for_unlock_animation9_id = res.getIdentifier("shadow_init_color_for_unlock_animation" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (shadow_init_color_for_unlock_animation9_id <= 0) {
            shadow_init_color_for_unlock_animation9_id = res.getIdentifier("shadow_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        }

        if (shadow_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2] =  res.getIntArray(shadow_init_color_for_unlock_animation9_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2] = new int[4];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][3] = 50;
        }

        int background_init_color_for_unlock_animation9_id = res.getIdentifier("background_init_color_for_unlock_animation" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (background_init_color_for_unlock_animation9_id <= 0) {
            background_init_color_for_unlock_animation9_id = res.getIdentifier("background_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        }

        if (background_init_color_for_unlock_animation9_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3] =  res.getIntArray(background_init_color_for_unlock_animation9_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3]= new int[6];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][3] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][4] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][5] = 100;
        }

        int cell_init_color_for_unlock_animation16_id = res.getIdentifier("cell_init_color_for_unlock_animation16" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (cell_init_color_for_unlock_animation16_id <= 0) {
            cell_init_color_for_unlock_animation16_id =  res.getIdentifier("cell_init_color_for_unlock_animation16", "array", currentTheme.mPackage);
        }

        if (cell_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0] =  res.getIntArray(cell_init_color_for_unlock_animation16_id);
         } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0] = new int[Constants.CELL_COUNT_4X4*3];
            for (int i = 0; i < Constants.CELL_COUNT_4X4; i++) {
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][i*3] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][i*3 + 1] = 100;
                Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][i*3 + 2] = 100;
            }
        }

        int dock_init_color_for_unlock_animation16_id = res.getIdentifier("dock_init_color_for_unlock_animation16" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (dock_init_color_for_unlock_animation16_id <= 0) {
            dock_init_color_for_unlock_animation16_id =  res.getIdentifier("dock_init_color_for_unlock_animation16", "array", currentTheme.mPackage);
        }

        if (dock_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1] =  res.getIntArray(dock_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1]= new int[3];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][0] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][1] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][2] = 100;
        }

        int shadow_init_color_for_unlock_animation16_id = res.getIdentifier("shadow_init_color_for_unlock_animation" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (shadow_init_color_for_unlock_animation16_id <= 0) {
            shadow_init_color_for_unlock_animation16_id =  res.getIdentifier("shadow_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        }

        if (shadow_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2] =  res.getIntArray(shadow_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2] = new int[4];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][3] = 50;
        }

        int background_init_color_for_unlock_animation16_id =  res.getIdentifier("background_init_color_for_unlock_animation" + GAUSSIAN_LIGHT_SUFFIX, "array", currentTheme.mPackage);
        if (background_init_color_for_unlock_animation16_id <= 0) {
            background_init_color_for_unlock_animation16_id =  res.getIdentifier("background_init_color_for_unlock_animation", "array", currentTheme.mPackage);
        }

        if (background_init_color_for_unlock_animation16_id != 0) {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3] =  res.getIntArray(background_init_color_for_unlock_animation16_id);
        } else {
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3]= new int[6];
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][0] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][1] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][2] = 0;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][3] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][4] = 100;
            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][5] = 100;
        }
    }

    /**
     * Passed by initGaussianDarkLight to fetch the lock screen wallpaper.
     */
    public static String sWallpaperUri;
    /**
     * Either empty or GAUSSIAN_LIGHT_SUFFIX, as set by initGaussianDarkLight. initByTheme and
     * getIconBlendColor compare it with the light suffix.
     */
    public static String sGaussianResSuffix = "";
    /**
     * Picks the resource suffix from the lock screen wallpaper: a dark image gives an empty suffix
     * and a light one gives _light. When no bitmap comes back, isDark stays false, so the light
     * suffix is chosen. The bitmap is recycled after the check, so it cannot be drawn afterwards.
     */
    public static void initGaussianDarkLight(Context context) {
        Bitmap ori = Utils.getLockscreenWallpaperByUri(context, sWallpaperUri);
        boolean isDark = false;

        if (ori != null) {
            isDark = Utils.isDarkImage(ori);
            ori.recycle();
        }

        if (isDark) {
            sGaussianResSuffix = "";
        } else {
            sGaussianResSuffix = GAUSSIAN_LIGHT_SUFFIX;
        }
    }

    /**
     * The default theme gives 0.5. Other themes read the integer icon_blend_color, trying the
     * _light variant first in the light aero case, and divide it by 256: 128 gives 0.5 and 192
     * gives 0.75. A theme without the resource also gives 0.5.
     */
    public static float getIconBlendColor(Context context, Theme theme) {
        float color = 0.5f;
        if (!ThemeManager.isDefaultTheme(context, theme)) {
            Resources res = theme.mResources;

            int blend_color_id = 0;

            if (sIsGaussianTheme && "smartisan_theme_aero".equals(theme.mId) && sGaussianResSuffix.equals(GAUSSIAN_LIGHT_SUFFIX)) {
                blend_color_id = res.getIdentifier("icon_blend_color" + GAUSSIAN_LIGHT_SUFFIX, "integer", theme.mPackage);
            }

            if (blend_color_id <= 0) {
                blend_color_id = res.getIdentifier("icon_blend_color", "integer", theme.mPackage);
            }

            if (blend_color_id > 0) {
                color = res.getInteger(blend_color_id) / 256.0f;
            }
        }
        return color;
    }

    public static boolean ENABLE_LAUNCH_FLIP_ANIMATION = false;
    public static boolean OPEN_APP_IN_MULTI_PAGE_MODE = false;

    public static boolean ENABLE_UNLOCK_ANIMATION = false;

    // [Single] [Multi] 页面模式下如何点击图标
    // 如果这两个变量相等，则为 OPEN_APP
    public static volatile int SINGLE_PAGE_MODE = -1;
    /**
     * Both start at -1, which matches no real mode. setPageStyle sets SINGLE_PAGE_MODE, and
     * getClickAction compares a page mode against both.
     */
    public static volatile int MULTI_PAGE_MODE = -1;

    public static volatile int SCROLL_ANIMATION_TYPE = 0;
    public static volatile int SLIDE_DOCK_ACTION_TYPE = 0;
    public static volatile int VOICE_ASSIT_BY_MENU = 0;


    /**
     * A tap in the multi-page mode switches page unless OPEN_APP_IN_MULTI_PAGE_MODE is set. The
     * edit mode (100) selects several icons. The single page mode, and any mode that matches none
     * of these, opens the app.
     */
    public static ClickAction getClickAction(int pageMode) {
        if (pageMode == Constants.SINGLE_PAGE_MODE) {
            return ClickAction.OPEN_APP;
        } else if (pageMode == Constants.MULTI_PAGE_MODE) {
            if (Constants.OPEN_APP_IN_MULTI_PAGE_MODE) {
                return ClickAction.OPEN_APP;
            } else {
                return ClickAction.SWITCH_PAGE;
            }
        } else if (pageMode == Constants.EDIT_PAGE_MODE) {
            return ClickAction.MULTI_SELECT;
        }
        return ClickAction.OPEN_APP;
    }

    /**
     * Readable names for log output; null or any other value gives "Unknown action".
     */
    public static String getActionName(ClickAction action) {
        String name = "Unknown action";
        if (action == ClickAction.OPEN_APP) {
            name = "OPEN_APP";
        } else if (action == ClickAction.MULTI_SELECT) {
            name = "MULTI_SELECT";
        } else if (action == ClickAction.SWITCH_PAGE) {
            name = "SWITCH_PAGE";
        }
        return name;
    }

    public static enum IconType {
        Dark,
        Light
    }

    /**
     * Cells per page for each grid. The MODE_* values are totals across all pages of a mode: 9,
     * 16, 36 = 4 * 9, 64 = 4 * 16 and 81 = 9 * 9.
     */
    public static final int CELL_COUNT_3X3 = 9;
    public static final int BASE_9_MAX_PAGE_COUNT = 36;
    public static final int BASE_16_MAX_PAGE_COUNT = 20;
    public static final int CELL_COUNT_4X4 = 16;
    public static final int MODE_9 = CELL_COUNT_3X3;
    public static final int MODE_16 = CELL_COUNT_4X4;
    public static final int MODE_36 = BASE_9_MAX_PAGE_COUNT;
    public static final int MODE_64 = CELL_COUNT_4X4 * 4;
    public static final int MODE_81 = CELL_COUNT_3X3 * 9;

    /**
     * Fills a new LayoutProperty from integer resources named after each public field with the
     * cell count appended; for example, cell_spacing_h with 9 gives "cell_spacing_h_9". Float
     * fields receive the integer converted to float, so these resources cannot supply fractional
     * sizes. Fields without a resource keep their defaults. Any exception ends the loop, leaving
     * the remaining fields at their defaults, and the partly filled object is still returned.
     */
    private static LayoutProperty parse(Resources res, int cell_count, final String packageName) {
        LayoutProperty result_property = new LayoutProperty();
        // fields[i] and fieldsName[i] are paired by position, so LayoutProperty.getFieldName must
        // list the names in the same order as getClass().getFields(), and at least as many of
        // them.
        Field[] fields = result_property.getClass().getFields();
        String[] fieldsName = LayoutProperty.getFieldName();
        try {
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fieldsName[i];
                // A field named TAG gets no resource lookup and keeps its own value.
                if(!fieldName.equals("TAG")) {
                    String fieldTypeName = fields[i].getType().getName();

                    String resName = fieldName + "_" + cell_count;
                    int id = res.getIdentifier(resName, "integer", packageName);

                    if (id > 0) {
                        if (fieldTypeName.equals(FIELD_TYPE_FLOAT)) {
                            fields[i].setFloat(result_property, (float) res.getInteger(id) * 1.0f);
                        } else {
                            fields[i].setInt(result_property, res.getInteger(id));
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "error !!! when Constants parse, page mode " + cell_count);
        }

        return result_property;
    }

    /**
     * Used in log and exception messages. The float page and edit modes print as unknown, together
     * with their value.
     */
    public static String getModeName(int mode) {
        String ret;
        if (mode == Constants.PAGE_1_3X3_MODE) {
            ret = "PAGE_1_3X3_MODE";
        } else if (mode == Constants.PAGE_1_4X4_MODE) {
            ret = "PAGE_1_4X4_MODE";
        } else if (mode == Constants.PAGE_4_4X4_MODE) {
            ret = "PAGE_4_4X4_MODE";
        } else if (mode == Constants.PAGE_4_3X3_MODE) {
            ret = "PAGE_4_3X3_MODE";
        } else if (mode == Constants.PAGE_9_3X3_MODE) {
            ret = "PAGE_9_3X3_MODE";
        } else {
            ret = "Unknown Mode ! value [" + mode + "]";
        }
        return ret;
    }
    /**
     * a constant LayoutProperty
     *
     * @param mode page mode, such as Constants.PAGE_1_3X3_MODE
     */
    public static LayoutProperty mode(int mode) {
        // Throws IllegalArgumentException for a mode without a layout, which after init includes
        // PAGE_9_3X3_MODE and the float page modes. The returned object is shared, so changes to
        // it affect every caller.
        if (Constants.layoutPropertyMap.get(mode) == null) {
            throw new IllegalArgumentException("can't get LayoutProperty by mode [" + mode + "], mode name [" + getModeName(mode) + "]");
        }
        return Constants.layoutPropertyMap.get(mode);
    }

    /**
     * Returns the layout for SINGLE_PAGE_MODE, and throws while that mode is still -1.
     */
    public static LayoutProperty getPropertyByStyle() {
        return mode(Constants.SINGLE_PAGE_MODE);
    }

    public static void verifyConfigure() {
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "===============================");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| screen_width      [" + Constants.screen_width + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| screen_height     [" + Constants.screen_height + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| window_width      [" + Constants.window_width + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| window_height     [" + Constants.window_height + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| bgZ               [" + Constants.bgZ + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| mainCameraZ       [" + Constants.mainCameraZ + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| mainCameraFar     [" + Constants.mainCameraFar + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| mainCameraNear    [" + Constants.mainCameraNear + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "| status_bar_height [" + Constants.status_bar_height + "]");
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "===============================");
    }

    public static void updateGLConfig(String render) {
        HomeConfig.updateGlConfigByRenderInfo(render);
    }

    public static volatile boolean ENABLE_CELLULAR = false;

    public static enum ClickAction {
        OPEN_APP,
        SWITCH_PAGE,
        MULTI_SELECT;
    }

    public static enum HandHabit {
        LEFT,
        RIGHT;
    }

    /**
     * Starts from the launcher's own navigation_bar_height integer. When the android package
     * defines a navigation_bar_height dimension, that dimension's pixel size is used instead;
     * getIdentifier returns 0 when it does not exist.
     */
    private static int getNavigationBarHeight(final Context context) {
        int default_value = context.getResources().getInteger(ResIds.integer.navigation_bar_height);
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int ret = default_value;
        if (resourceId > 0) {
            ret = context.getResources().getDimensionPixelSize(resourceId);
        }
        return ret;
    }
}
