package com.mitara.launcher;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.mitara.launcher.data.Constants;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourceValue {
    /**
     * Named in verifyResource's skip list because it is the one declared field that is not a
     * String.
     */
    private static final LOG log = LOG.getInstance(ResourceValue.class);
    /**
     * Resolution folder used when density_mode is 0; it starts null and is mutable, so whatever it
     * holds at call time goes into the path.
     */
    public static String DPI_DEFAULT = null;

    /**
     * Root folder that every path built by path() begins with.
     */
    public static final String PREFIX = "Textures";
    /**
     * Folder names returned by getResolution for density_mode 1 and 2 respectively.
     */
    public static final String XHDPI = "720p";
    public static final String XXHDPI = "1080p";

    public static final String BG_IMAGE_NAME = "background.png";
    /**
     * Only a name fragment, not a whole file, so verifyResource skips it.
     */
    public static final String BACKGROUND_PREFIX = "back";

    // status
    public static final String STATUSBAR = "status_bar.png";

    // dock
    public static final String DOCK_BG_IMAGE = "dock_back.png";
    public static final String DOCK_DOT_FIX = "dot_fix.png";
    public static final String DOCK_DOT_MOVE = "dot_move.png";
    public static final String DOCK_DOT_SHADOW = "dot_shadow.png";

    public static final String DOCK_DOT_MASK = "dot_mask.png";
    public static final String DOCK_SETTING_BTN_BG = "setting_button/editBtn_bg.png";
    public static final String DOCK_SETTING_BTN_PRESSED_BG = "setting_button/editBtn_pressed_bg.png";
    public static final String DOCK_SETTING_BTN_IN_SHADOW = "setting_button/editBtn_inShadow.png";
    public static final String DOCK_SETTING_BTN_GEAR = "setting_button/editBtn_gear.png";

    // page
    public static final String PAGE_TITLE_BG_IMAGE = "title.png";
    public static final String PAGE_TITLE_EDIT_ICON = "edit_icon.png";
    public static final String PAGE_SCROLL_ROTATE_PAGE = "page_scroll_rotate_page.png";
    public static final String PAGE_SCROLL_ROTATE_ICON = "page_scroll_rotate_icon.png";
    public static final String PAGE_TITLE_MASK_IMAGE = "title_mask.png";
    public static final String PAGE_MASK_IMAGE = "page_mask.png";
    public static final String PAGE_TITLE_EYE_COVER = "eye_cover.png";
    public static final String PAGE_TITLE_LOCK_COVER = "lock_cover.png";
    public static final String PAGE_TITLE_SHADOW_IMAGE = "title_shadow.png";

    public static final String PAGE_SCROLL_LOUVER_H = "page_scroll_louver_h.png";
    public static final String PAGE_SCROLL_LOUVER_V = "page_scroll_louver_v.png";

    public static final String BG_IMAGE_TOP_NAME = "page_scroll_shadow_top.png";
    public static final String BG_IMAGE_BOTTOM_NAME = "page_scroll_shadow_bottom.png";
    public static final String BG_GAUSSIAN_IMAGE_NAME = "gaussian.png";

    // page easter egg
    public static final String PAGE_TITLE_LOCK_CLOSE = "lock-anim/lock_icon_0016.png";
    public static final String PAGE_TITLE_LOCK_OPEN = "lock-anim/lock_icon_0001.png";
    public static final String PAGE_TITLE_EYE_CLOSE = "eye-anim/eye_icon_0016.png";
    public static final String PAGE_TITLE_EYE_OPEN = "eye-anim/eye_icon_0001.png";

    // cell status
    public static final String CELL_MULTI_SELECT_COVER_BACKGROUND = "brick_selected_bg.png";
    public static final String CELL_MULTI_SELECT_COVER = "brick_selected.png";
    public static final String CELL_INTO_PAGE_EDIT_MODE_COVER = "brick_unselect.png";
    public static final String CELL_UP_BACKGROUND_OVERLAY = "brick_up_overlay.png";
    public static final String CELL_NORMAL_OUTER_SHADOW = "brick_shadow.png";
    public static final String CELL_UP_SHADOW = "brick_up_shadow.png";

    // cell
    public static final String CELL_BG1 = "back1.png";
    public static final String NEW_APP = "newapp.png";
    public static final String SOFT_LIGHT_EFFECT_TABLE = "lookup_lofi.png";
    public static final String SOFT_LIGHT_EFFECT_MASK = "lofi_mask.png";

    // Point
    public static final String DOWNLOAD_BACK = "download/mark_download_bg.png";
    /**
     * The %s must be substituted before the value names a real file.
     */
    public static final String DOWNLOAD_PROGRESS_FORMAT = "download/loading_%s.png";
    public static final String DOWNLOAD_CYCLE = "download/app_download_cycle.png";
    public static final String DOWNLOAD_PAUSE = "download/pause.png";
    public static final String DOWNLOAD_ARROW = "download/app_download_arrow.png";

    /**
     * Pieces for building theme animation frame names; verifyResource skips all three because none
     * is a complete file.
     */
    public static final String THEME_SHADOW_PREFIX = "theme_00";
    public static final String THEME_SHADOW_SUFFIX = ".png";
    public static final String THEME_SHADOW_ANIM = "theme-anim";

    // unlock page
    public static final String BRICK_SHADOW_O = "brickShadowO.png";
    public static final String OPEN_APP_SHADOW = "openapp_shadow.png";
    public static final String UNLOCK_IN_SHADOW_O = "unlockshadow/inShadowO.png";
    public static final String UNLOCK_IN_SHADOW_C = "unlockshadow/inShadowC.png";
    public static final String UNLOCK_IN_SHADOW_L = "unlockshadow/inShadowL.png";
    public static final String UNLOCK_IN_SHADOW_U = "unlockshadow/inShadowU.png";
    public static final String UNLOCK_OUT_SHADOW = "unlockshadow/outShadow.png";

    public static final String THEME_SKEW_SHADOW = "skew_shadow.png";

    public static final String SCREEN_CORNER = "rectangle.png";


    // folder
    public static final String LONG_PRESSED_PAGE_SHADOW = "folder_shadow.png";

    // hd icon gallery
    public static final String ICON_SHOOTER_EDGE_ICON = "flip_anim_side.png";

    // page-edit
    public static final String TRASH = "trash.png";
    public static final String TRASH_SHADOW = "trash_shadow.png";

    public static final String ICON_SORT_SHADOW = "icon_sort_shadow.png";

    // sort
    public static final String SORT_BY_CATEGORY_ICON = "sort_by_category_icon.png";
    public static final String SORT_BY_COLOR_ICON = "sort_by_color_icon.png";
    public static final String SORT_BY_INSTALL_TIME_ICON = "sort_by_install_time_icon.png";
    public static final String SORT_BY_USAGE_FREQUENCY_ICON = "sort_by_usage_frequency_icon.png";
    public static final String SORT_CONFIRM_BUTTON = "sort_confirm.png";
    public static final String SORT_CANCEL_BUTTON = "sort_cancel.png";

    // easter egg
    public static final String EYE_ANIM = "eye-anim";
    public static final String EYE_ANIM_PREFIX = "eye_icon_00";
    public static final String EYE_ANIM_SUFFIX = ".png";

    public static final String LOCK_ANIM = "lock-anim";
    public static final String LOCK_ANIM_PREFIX = "lock_icon_00";
    public static final String LOCK_ANIM_SUFFIX = ".png";

    public static final String CLOCK_BG = "clock/clock_bg.png"; // bg of clock widget
    public static final String CLOCK_DOT = "clock/clock_dot.png"; // dot of clock point
    public static final String CLOCK_HOUR = "clock/clock_hour.png"; // hour point of clock widget
    public static final String CLOCK_MINUTE = "clock/clock_minute.png"; // minute point of clock widget
    public static final String CLOCK_SECOND = "clock/clock_second.png"; // seconds point of clock widget
    public static final String CLOCK_HOUR_SHADOW = "clock/clock_hour_shadow.png"; // shadow of hour point of clock widget
    public static final String CLOCK_MINUTE_SHADOW = "clock/clock_minute_shadow.png"; // shadow of minute point of clock widget
    public static final String CLOCK_SECOND_SHADOW = "clock/clock_second_shadow.png"; // shadow of second point of clock widget

    /**
     * Folder prefix only, so it is skipped when assets are verified.
     */
    public static final String CALENDAR_DAY_PREFIX = "calendar/";
    public static final String CALENDAR_BG = "calendar/bg.png"; // bg of calendar widget
    public static final String CALENDAR_BG_EASTER = "calendar/bg_easter.png"; // bg of calendar widget with easter egg
    public static final String CALENDAR_FLIP = "calendar/flip.png"; // flip of calendar widget
    public static final String CALENDAR_RING = "calendar/ring.png"; // ring of calendar widget

    public static final String WEATHER_MASK = "weather/weather_mask.png"; // mask of weather icon
    /**
     * Like WEATHER_NUMBER below, a %s template that is skipped by verifyResource.
     */
    public static final String WEATHER_ICON = "weather/%s.png"; // weather icon
    public static final String WEATHER_COVER = "weather/weather_cover.png"; // cover of weather icon
    public static final String WEATHER_BG = "weather/weather_bg.png"; // bg of weather icon
    public static final String WEATHER_BG_EASTER = "weather/weather_bg_easter.png"; // bg of weather icon with easter egg
    public static final String WEATHER_NUMBER = "weather/num_%s.png"; // weather number
    public static final String WEATHER_MINUS = "weather/num_minus.png"; // weather negative temperature symbol
    public static final String WEATHER_TEMP_ICON = "weather/weather_temp.png"; // weather temperature icon

    // particle engine
    public static final String PARTICLE_RECT = "spark.png";

    // float page
    public static final String FLOAT_PAGE_COVER = "floatPage/dark80_16x16.png";
    public static final String FLOAT_PAGE_BACKGROUND = "floatPage/gray16x16.png";

    /**
     * Shared suffix, skipped by verifyResource because it is not a file on its own.
     */
    public static final String PNG_SUFFIX = ".png";

    /**
     * Builds the path without the mode folder; with density_mode 2, path(STATUSBAR) yields
     * "Textures/1080p/status_bar.png", and a null source yields null.
     */
    public static String path(String source) {
        if (source == null) {
            return null;
        }
        return path(source, false);
    }

    /**
     * With findByMode the grid-mode folder sits between resolution and file: density_mode 1 and
     * SINGLE_PAGE_MODE 1 turn DOT_FIX into "Textures/720p/9/dot_fix.png".
     */
    public static String path(String source, boolean findByMode) {
        if (source == null) {
            return null;
        }
        if (findByMode) {
            return PREFIX + "/" + getResolution() + "/" + getMode() + "/" + source;
        }
        return PREFIX + "/" + getResolution() + "/" + source;
    }

    /**
     * Any SINGLE_PAGE_MODE other than 1 selects "16".
     */
    public static String getMode() {
        return Constants.SINGLE_PAGE_MODE == 1 ? "9" : "16";
    }

    /**
     * Maps density_mode 1, 2 and 0 to folders; any other value throws IllegalArgumentException,
     * which also escapes from both path() overloads.
     */
    public static String getResolution() {
        if (Constants.density_mode == 1) {
            return XHDPI;
        } else if (Constants.density_mode == 2) {
            return XXHDPI;
        } else if (Constants.density_mode == 0) {
            return DPI_DEFAULT;
        } else {
            throw new IllegalArgumentException("unknown density mode [" + Constants.density_mode + "] !!!");
        }
    }

    /**
     * Because this can rewrite Constants.density_mode, paths built before it runs may point at a
     * different resolution folder than paths built after.
     */
    public static void verifyResource() {
        // Fields named here are skipped: folder names, prefixes, suffixes, %s templates and the
        // logger, none of which can be opened as a file.
        ArrayList<String> unCheckList = new ArrayList<String>();
        unCheckList.add("log");
        unCheckList.add("PREFIX");
        unCheckList.add("XHDPI");
        unCheckList.add("XXHDPI");
        unCheckList.add("DPI_DEFAULT");
        unCheckList.add("TAG");
        unCheckList.add("WEATHER_ICON");
        unCheckList.add("WEATHER_NUMBER");
        unCheckList.add("BACKGROUND_PREFIX");
        unCheckList.add("PNG_SUFFIX");
        unCheckList.add("EYE_ANIM");
        unCheckList.add("EYE_ANIM_PREFIX");
        unCheckList.add("EYE_ANIM_SUFFIX");
        unCheckList.add("LOCK_ANIM");
        unCheckList.add("LOCK_ANIM_PREFIX");
        unCheckList.add("LOCK_ANIM_SUFFIX");
        unCheckList.add("CALENDAR_DAY_PREFIX");
        unCheckList.add("THEME_SHADOW_PREFIX");
        unCheckList.add("THEME_SHADOW_SUFFIX");
        unCheckList.add("THEME_SHADOW_ANIM");
        // The resolution folder is listed. Any exception or an empty listing forces density_mode
        // to 2.
        String path = PREFIX + "/" + getResolution();
        // Listing the folder is the existence check; a null or empty result, or any exception,
        // switches to the 1080p folder.
        try{
            AssetManager am = LauncherApplication.getInstance().getAssets();
            String[] files = am.list(path);
            if (files == null || files.length == 0) {
                Constants.density_mode = 2;
            }
        } catch (Exception e) {
            Constants.density_mode = 2;
            log.error("DEBUG", "can't find path : " + path + ", set resource path to XXHDPI");
        }

        // For static fields Field.get ignores its receiver, so this instance only fills the
        // argument.
        ResourceValue rv = new ResourceValue();
        AssetManager am = LauncherApplication.getInstance().getAssets();
        // getDeclaredFields also returns private and static members, so only the skip list keeps
        // the non-String logger out of the cast below.
        Field[] fields = rv.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i ++) {
            Field field = fields[i];
            String name = field.getName();
            if (unCheckList.contains(name)) {
                continue;
            }
            try {
                String value = (String)field.get(rv);
                // A null constant is logged and never opened.
                if (value == null) {
                    log.error("can't find source path by field name [" + name + "] ==> value [" + value + "]");
                }else {
                    path = ResourceValue.path(value);
                    try{
                        // The descriptor is closed at once; only whether openFd succeeds matters.
                        AssetFileDescriptor afd = am.openFd(path);
                        afd.close();
                    } catch (Exception e) {
                        // Retry inside the grid-mode folder; if this also throws, the outer catch
                        // logs the exception class and message.
                        path = ResourceValue.path(value, true);
                        AssetFileDescriptor afd = am.openFd(path);
                        afd.close();
                    }
                }
            } catch (Exception e) {
                // A failure on one field is logged and the loop goes on with the next field.
                log.error("DEBUG", "error name [" + e.getClass().getName() + "] ==> " + e.getMessage());
            }
        }
    }
}
