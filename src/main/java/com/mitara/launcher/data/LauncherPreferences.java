/*
 * Stores launcher settings in one private SharedPreferences file, PREFS_NAME, through static
 * helpers and a singleton. Every write uses commit(), so it finishes on the calling thread before
 * returning. The display flags (hide title, hide message flag, sweep message flag) and the current
 * and complex modes are passed on to the shared LauncherSettings singleton, which init hands its
 * context to. Base-mode values are translated between the caller's values and the stored ones by
 * saveBaseMode and getOldBaseMode.
 */
package com.mitara.launcher.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitara.launcher.LOG;

import java.util.Set;

public class LauncherPreferences {
    public final static String PREFS_NAME = "com.mitara.launcher_prefs";

    public final static String PREFS_KEY_LOCK_PASSWORD = "prefs_key_lock_password";
    public final static String PREFS_KEY_BASE_MODE_SCALE = "prefs_key_base_mode_scale";
    public final static String PREFS_KEY_COLUMN_SIMPLE = "prefs_key_column_simple";
    public final static String PREFS_KEY_ROW_SIMPLE = "prefs_key_row_simple";
    public final static String PREFS_KEY_COLUMN_COMPLEX = "prefs_key_column_complex";
    public final static String PREFS_KEY_ROW_COMPLEX = "prefs_key_row_complex";
    public final static String PREFS_KEY_LOCALE = "prefs_key_locale";
    public final static String PREFS_KEY_LOCALE_CHANGED = "prefs_key_locale_changed";
    public final static String PREFS_KEY_FIRST_ENTER = "prefs_key_first_enter";
    /**
     * Keys below are used only inside this class through the dedicated getters and setters.
     */
    private final static String PREFS_KEY_LAUNCHER_BASE_MODE = "prefs_key_launcher_mode";
    private final static String PREFS_KEY_WINDOW_ANIM_SCALE = "prefs_key_window_animation_scale";
    private final static String PREFS_KEY_TRANSITION_ANIM_SCALE = "prefs_key_transition_animation_scale";
    private final static String SORT_BUBBLE_DISPLAY_TIMES = "prefs_key_sort_bubble_display_times";
    public final static String PREFS_KEY_WEATHER_DATA = "prefs_key_user_experience_plan_state";
    public final static String LAUNCHER_THEME = "launcher_theme";
    public final static String LONG_PRESS_TIMEOUT = "long_press_timeout";
    public static final String USER_SETUP_COMPLETE = "user_setup_complete";
    private final static String PREFS_KEY_SYSTEM_UPDATE_TIME = "prefs_key_system_update_time";
    private final static String PREFS_KEY_COLOR_ALGORITHM_VERSION = "prefs_key_color_algorithm_version";
    private final static String PREFS_KEY_EXCEPTION_COUNT = "prefs_key_exception_count";
    private final static String PREFS_KEY_EXCEPTION_TIME = "prefs_key_exception_time";
    private final static String PREFS_KEY_IS_FIRST_TIME_USE_MENU_KEY_SWITCH_PAGE_MODE = "prefs_key_is_first_time_use_menu_key_switch_page_mode";

    /**
     * Selectors for setAnimationScale and getAnimationScale; any other value matches no key.
     */
    public static final int WINDOW_ANIM_SCALE = 0;
    public static final int TRANSITION_ANIM_SCALE = 1;

    private static final LOG log = LOG.getInstance(LauncherPreferences.class);

    /**
     * Both singletons are created when the class loads, so every caller shares the same
     * LauncherSettings.
     */
    private static LauncherPreferences mInstance = new LauncherPreferences();
    private static LauncherSettings mSettings = LauncherSettings.getInstance();

    public static LauncherPreferences getInstance() {
        return mInstance;
    }

    private LauncherPreferences() {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "LauncherPreferences create !");
        }
    }

    /**
     * Passes the context to the shared LauncherSettings instance that the delegating getters below
     * read from.
     */
    public void init(Context context) {
        mSettings.init(context);
    }

    /**
     * @return True if current state is the first enter
     */
    public static boolean isFirstEnter(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Reads true until clearFirstEnter stores false.
        return sharedPrefs.getBoolean(PREFS_KEY_FIRST_ENTER, true);
    }

    /**
     * @return value of system setting of hide app title
     */
    public static boolean getHideAppTitleFromSystem(Context context) {
        return mSettings.getHideAppTitleFromSystem(context);
    }

    /**
     * @return value of system setting of hide message flag
     */
    public static boolean getHideMessageFlagFromSystem(Context context) {
        return mSettings.getHideMessageFlagFromSystem(context);
    }

    /**
     * @return value of system setting of sweep message flag
     */
    public static boolean getEnableSweepMessageFlagFromSystem(Context context) {
        return mSettings.getEnableSweepMessageFlagFromSystem(context);
    }

    /**
     * @return the current value of system setting of hide app title
     */
    public static boolean isHideAppTitle() {
        return mSettings.isHideAppTitle();
    }

    /**
     * @return the current value of system setting of hide message flag
     */
    public static boolean isHideMessageFlag() {
        return mSettings.isHideMessageFlag();
    }

    /**
     * @return the current value of system setting of sweep message flag
     */
    public static boolean enableSweepMessageFlag() {
        return mSettings.enableSweepMessageFlag();
    }

    /**
     * save language the user selected
     */
    public static void setLanguage(Context context, String language) {
        if (LOG.ENABLE_DEBUG) {
            log.error("A140", "setLanguage to " + language);
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPrefs.edit().putString(PREFS_KEY_LOCALE, language).commit();
    }

    public static boolean getLocaleChangedStatus(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        boolean changed = sharedPrefs.getBoolean(PREFS_KEY_LOCALE_CHANGED, false);
        return changed;
    }

    public static void setLocaleChangedStatus(Context context, boolean changed) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPrefs.edit().putBoolean(PREFS_KEY_LOCALE_CHANGED, changed).commit();
    }

    /**
     * @return current language
     */
    public static String getLanguage(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        // With no stored language, returns the display name of the current configuration locale.
        return sharedPrefs.getString(PREFS_KEY_LOCALE, context.getResources().getConfiguration().locale.getDisplayName());
    }

    /**
     * write the first enter flag to false
     */
    public static void clearFirstEnter(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPrefs.edit().putBoolean(PREFS_KEY_FIRST_ENTER, false).commit();
    }

    /**
     * @return current launcher base mode
     */
    public int getCurrentBaseMode() {
        return mSettings.getBaseMode();
    }

    public int getComplexMode() {
        return mSettings.getComplexMode();
    }

    /**
     * Maps the stored value back: 9 or 0 gives 1, 16 gives 4, and any other value, including an
     * absent key read as -1, gives -1.
     */
    public int getOldBaseMode(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        int savedBaseMode = sharedPrefs.getInt(PREFS_KEY_LAUNCHER_BASE_MODE, -1);
        int baseMode = -1;
        switch (savedBaseMode) {
            case 9:
            case 0:
                baseMode = 1;
                break;
            case 16:
                baseMode = 4;
                break;
        }
        return baseMode;
    }

    /**
     * save new value to system setting
     */
    public void saveBaseMode(Context context, int baseMode) {
        // Any mode other than 4 is stored as 9. Saving 4 and then calling getOldBaseMode returns
        // 4, and saving any other value reads back as 1.
        int mode = baseMode == 4 ? 16 : 9;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPrefs.edit().putInt(PREFS_KEY_LAUNCHER_BASE_MODE, mode).commit();
    }

    /**
     * Returns the commit result. It returns false when the context is null or the type matches
     * neither selector, and nothing is written then.
     */
    public boolean setAnimationScale(Context context, int type, float scale){
        boolean changed = false;
        if (context != null) {
            SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
            switch (type) {
                case WINDOW_ANIM_SCALE:
                    changed = sharePreferences.edit().putFloat(PREFS_KEY_WINDOW_ANIM_SCALE, scale).commit();
                    break;
                case TRANSITION_ANIM_SCALE:
                    changed = sharePreferences.edit().putFloat(PREFS_KEY_TRANSITION_ANIM_SCALE, scale).commit();
                    break;
                default:
                    break;
            }
        }
        return changed;
    }

    public float getAnimationScale(Context context, int type) {
        // -1 is returned when the key was never written, the context is null or the type is
        // unknown.
        float scale = -1;
        if(context != null) {
            SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
            switch (type) {
                case WINDOW_ANIM_SCALE:
                    scale = sharePreferences.getFloat(PREFS_KEY_WINDOW_ANIM_SCALE, -1);
                    break;
                case TRANSITION_ANIM_SCALE:
                    scale = sharePreferences.getFloat(PREFS_KEY_TRANSITION_ANIM_SCALE, -1);
                    break;
                default:
                    break;
            }
        }
        return scale;
    }

    public static String getString(Context ctx, String key, String defValue) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return sharedPrefs.getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        sharedPrefs.edit().putString(key, value).commit();
    }

    public static Set<String> getStringSet(Context ctx, String key) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        // Returns null when the key has never been stored.
        return sharedPrefs.getStringSet(key, null);
    }

    public static void putStringSet(Context ctx, String key, Set<String>value) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        sharedPrefs.edit().putStringSet(key, value).commit();
    }

    public static void setSystemUpdateTime(Context context, String updateTime) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
        sharePreferences.edit().putString(PREFS_KEY_SYSTEM_UPDATE_TIME, updateTime).commit();
    }

    public static String getSystemUpdateTime(Context context) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
        // Empty string until a time has been saved.
        return sharePreferences.getString(PREFS_KEY_SYSTEM_UPDATE_TIME, "");
    }

    public static void setColorAlgorithmVersion(Context context, String version) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
        sharePreferences.edit().putString(PREFS_KEY_COLOR_ALGORITHM_VERSION, version).commit();
    }

    public static String getColorAlgorithmVersion(Context context) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
        // Empty string until a version has been saved.
        return sharePreferences.getString(PREFS_KEY_COLOR_ALGORITHM_VERSION, "");
    }

    public static boolean getFirstTimeToUseMenuKeySwitchPageModeResult(Context context) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
        // Reads true until setFirstTimeToUseMenuKeySwitchPageModeResult stores false; that setter
        // has no way to reset the flag to true.
        return sharePreferences.getBoolean(PREFS_KEY_IS_FIRST_TIME_USE_MENU_KEY_SWITCH_PAGE_MODE, true);
    }

    public static void setFirstTimeToUseMenuKeySwitchPageModeResult(Context context) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREFS_NAME, 0);
        sharePreferences.edit().putBoolean(PREFS_KEY_IS_FIRST_TIME_USE_MENU_KEY_SWITCH_PAGE_MODE, false).commit();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return sharedPrefs.getInt(key, defValue);
    }

    public static void setBaseModeToSharedPreferences(Context context, int baseMode) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        // The value is stored as given under "launcher_mode", without the 4-to-16 mapping used by
        // saveBaseMode. That is a different key from the one getOldBaseMode reads, so
        // getOldBaseMode does not see this value.
        sharedPrefs.edit().putInt("launcher_mode", baseMode).commit();
    }
}
