/*
 * Keeps the launcher's theme catalogue and its current selection in static state. initThemeOrder
 * reads an ordered array of aliases from resources and turns each alias into a theme id, package
 * and name. From these it fills the display order, the id-to-Theme map and the package-to-id map,
 * then seeds each theme's install or download status. Lookups, installed and not-installed lists,
 * default selection, switching and startup all read those shared collections, so initThemeOrder
 * must run before any of them. Download and package events change the shared Theme objects in
 * place and tell ThemeItemActivity about the change.
 */
package com.mitara.launcher.theme;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.mitara.home.Launcher;
import com.mitara.home.net.DownloadSupervisor;
import com.mitara.home.settings.ThemeChooserActivity;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.actions.ChangeThemeByFourFingerSlide;
import com.mitara.launcher.actions.DownloadReceiver;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.smengine.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so every caller shares one catalogue and one current-theme selection
 * per process.
 */
public final class ThemeManager {
    public static final String THEME_PREFIX = "com.mitara.launcher.theme";
    public static final String THEME_PATH_PREFIX = "theme";
    public static final String THEME_PATH_PREVIEW = "theme_preview";
    public static final String ACTION_MAIN_THEME = "com.mitara.launcher.actions.MAIN_THEME";
    public static final String CATEGORY_THEME = "com.mitara.launcher.categories.THEME";
    public static final String PERMISSION_READ_THEME = "com.mitara.launcher.permissions.READ_THEME";

    public static final String THEME_ID_BLACK = "smartisan_theme_black";
    public static final String THEME_ID_DARK_WOOD = "smartisan_theme_dark_wood";
    public static final String THEME_ID_LIGHT_BLUE = "smartisan_theme_light_blue";
    public static final String THEME_ID_LIGHT_WOOD = "smartisan_theme_light_wood";
    public static final String THEME_ID_STRIP = "smartisan_theme_strip";
    public static final String THEME_ID_LEATHER = "smartisan_theme_leather";
    public static final String THEME_ID_AERO = "smartisan_theme_aero";
    public static final String THEME_ID_MIST = "smartisan_theme_mist";

    public static final String THEME_ID_ORANGE = "smartisan_theme_orange";
    public static final String THEME_ID_YELLOW = "smartisan_theme_yellow";
    public static final String THEME_ID_GREEN = "smartisan_theme_green";
    public static final String THEME_ID_CYAN = "smartisan_theme_cyan";
    public static final String THEME_ID_BLUE = "smartisan_theme_blue";
    public static final String THEME_ID_PURPLE = "smartisan_theme_purple";
    public static final String THEME_ID_RED = "smartisan_theme_red";
    public static final String THEME_ID_INDIGO = "smartisan_theme_indigo";
    public static final String THEME_ID_L_Yellow = "LiteraryYellow";
    public static final String THEME_ID_L_Brown = "LiteraryBrown";
    public static final String THEME_ID_L_Green = "LiteraryGreen";
    public static final String THEME_ID_L_Cyan = "LiteraryCyan";
    public static final String THEME_ID_L_Purple = "LiteraryPurple";
    public static final String THEME_ID_L_Red = "LiteraryRed";
    public static final String THEME_ID_L_Pink = "LiteraryPink";
    public static final String THEME_ID_L_White = "LiteraryWhite";

    /**
     * Ids in this list count as Gaussian themes. On U1 boards they are dropped from both the
     * display order and the theme list.
     */
    public static final List<String> GAUSS_THEME_LIST = new ArrayList<String>();

    static {
        GAUSS_THEME_LIST.add(THEME_ID_AERO);
        GAUSS_THEME_LIST.add(THEME_ID_MIST);
    }

    /**
     * Plain list membership. A null or unknown id gives false.
     */
    public static boolean isGaussTheme(String theme) {
        return GAUSS_THEME_LIST.contains(theme);
    }

    private static final LOG log = LOG.getInstance(ThemeManager.class);

    /**
     * Starts as a hard-coded order. initThemeOrder replaces it with the filtered order read from
     * resources, but only when the whole alias loop finishes without an exception.
     */
    private static String[] themeOrder = new String[] {THEME_ID_BLACK, THEME_ID_LIGHT_BLUE, THEME_ID_AERO, THEME_ID_MIST,
        THEME_ID_DARK_WOOD, THEME_ID_LIGHT_WOOD, THEME_ID_STRIP, THEME_ID_RED, THEME_ID_ORANGE, THEME_ID_YELLOW, THEME_ID_GREEN,
        THEME_ID_CYAN, THEME_ID_BLUE, THEME_ID_PURPLE, THEME_ID_L_Cyan, THEME_ID_L_White, THEME_ID_L_Pink, THEME_ID_L_Yellow,
        THEME_ID_L_Green, THEME_ID_L_Brown, THEME_ID_L_Red, THEME_ID_L_Purple
    };

    /**
     * Theme ids in display order, after blank, U1-Gaussian and unsupported ids are removed. Every
     * list builder below walks this order.
     */
    public static List<String> SUPPORTED_THEME_ORDER = new ArrayList<String>();
    /**
     * One shared, mutable Theme per id. Status, progress, resources and names are written into
     * these instances in place, so every holder of a reference sees the change.
     */
    public static Map<String, Theme> SUPPORTED_THEME_MAP = new HashMap<String, Theme>();
    /**
     * Maps a theme package to its id. If two aliases share a package, the later alias wins.
     */
    public static Map<String, String> THEME_PKG_MAP = new HashMap<String, String>();

    /**
     * Only keys 0 to 7 are filled, so getThemeIdByColor returns null for any other value.
     */
    private static final Map<Integer, String> COLOR_THEMES = new HashMap<Integer, String>();

    static {
        COLOR_THEMES.put(0, THEME_ID_RED);
        COLOR_THEMES.put(1, THEME_ID_CYAN);
        COLOR_THEMES.put(2, THEME_ID_YELLOW);
        COLOR_THEMES.put(3, THEME_ID_PURPLE);
        COLOR_THEMES.put(4, THEME_ID_ORANGE);
        COLOR_THEMES.put(5, THEME_ID_BLUE);
        COLOR_THEMES.put(6, THEME_ID_GREEN);
        COLOR_THEMES.put(7, THEME_ID_LIGHT_BLUE);
    }

    /**
     * Throws IllegalArgumentException when the order array is missing or empty. If an alias cannot
     * be resolved inside the loop, the exception skips the remaining aliases and themeOrder is not
     * reassigned, but the ids already added stay in SUPPORTED_THEME_ORDER.
     */
    public static void initThemeOrder(Context ctx) {
        Resources res = ctx.getResources();

        String[] aliases = null;

        try {
            // A failure here is only printed, so the null check below turns it into the thrown
            // exception.
            aliases = res.getStringArray(ResIds.array.theme_display_order);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (aliases == null || aliases.length == 0) {
            log.error("DEBUG", "initThemeOrder failed by theme_display_order is null");
            throw new IllegalArgumentException("lose theme order !");
        }

        // Cleared so that a repeated call rebuilds the order instead of appending duplicates.
        SUPPORTED_THEME_ORDER.clear();
        try {
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];

                // Each alias names a string resource in com.mitara.home, and that resource's
                // value is the theme id.
                int value = res.getIdentifier(alias, "string", "com.mitara.home");

                String theme_id = res.getString(value);
                // Skips blank ids. On U1 boards it also skips the Gaussian ids aero and mist.
                if (theme_id == null || theme_id.trim().length() <= 0
                        || (Constants.IS_U1_BOARD && isGaussTheme(theme_id))) {
                    continue;
                }
                // isSupport also drops aero when OpenGL 3 is not available.
                if (isSupport(theme_id)) {
                    SUPPORTED_THEME_ORDER.add(theme_id);
                }
            }

            String[] orders = new String[SUPPORTED_THEME_ORDER.size()];
             orders = SUPPORTED_THEME_ORDER.toArray(orders);

             // Keeps the array copy of the order in step with the list.
             themeOrder = orders;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is built from all aliases, not from the filtered order. A theme that isSupport
        // rejected, such as aero without OpenGL 3, can still be found by id or package even though
        // it is not listed.
        List<Theme> themeList = getAllSupportThemeList(aliases, ctx);

        // Reset before refilling, so themes whose aliases are gone from resources do not stay in
        // the maps.
        if (SUPPORTED_THEME_MAP.size() > 0) {
            SUPPORTED_THEME_MAP.clear();
        }

        if (THEME_PKG_MAP.size() > 0) {
            THEME_PKG_MAP.clear();
        }

        for (Theme theme : themeList) {
            SUPPORTED_THEME_MAP.put(theme.mId, theme);
            THEME_PKG_MAP.put(theme.mPackage, theme.mId);
        }

        // Relies on every ordered id also having an entry in SUPPORTED_THEME_MAP, because theme is
        // dereferenced without a check.
        int size = SUPPORTED_THEME_ORDER.size();
        for (int i = 0; i < size; i++) {
            String id = SUPPORTED_THEME_ORDER.get(i);
            log.error("support theme => " + id);
            Theme theme = SUPPORTED_THEME_MAP.get(id);
            // Index 0 holds the button status code and index 1 the download progress, which is -1
            // when no download is running.
            int[] status = getThemeStatus(id, theme.mPackage, ctx);
            theme.status = status[0];
            theme.progress = status[1];
        }
    }

    /**
     * Returns null for an unknown id, and for any id before initThemeOrder has filled the map.
     */
    public static Theme getThemeById(String id) {
        return SUPPORTED_THEME_MAP.get(id);
    }

    /**
     * An unmapped package gives a null id, so the second lookup also returns null.
     */
    public static Theme getThemeByPackageName(String pkg) {
        String id = THEME_PKG_MAP.get(pkg);
        return SUPPORTED_THEME_MAP.get(id);
    }

    /**
     * Follows the display order. The elements are the shared map instances, not copies.
     */
    public static List<Theme> getSupportedThemeByList() {
        List<Theme> themeList = new ArrayList<Theme>();
        int size = SUPPORTED_THEME_ORDER.size();
        for (int i = 0; i < size; i++) {
            String id = SUPPORTED_THEME_ORDER.get(i);
            Theme theme = SUPPORTED_THEME_MAP.get(id);
            themeList.add(theme);
        }
        return themeList;
    }

    /**
     * Returns the shared Theme refreshed from its installed PackageInfo. It returns null and logs
     * when the package is null, unmapped or not installed.
     */
    public static Theme getInstalledThemeByPkg(Context ctx, String themePkg) {
        Theme theme = null;
        if (themePkg != null) {
            theme = ThemeManager.getThemeByPackageName(themePkg);
            if (theme != null) {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pkgInfo = null;
                try {
                    pkgInfo = pm.getPackageInfo(themePkg, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pkgInfo != null) {
                    theme.updateFromPackage(pkgInfo, pm);
                } else {
                    theme = null;
                }
            }
        }
        if (theme == null) {
            log.error("DEBUG", "getThemeByPackageName return null by pkg [" + themePkg + "]");
        }
        return theme;
    }

    /**
     * Each alias takes three string lookups: the alias itself gives the id, alias plus "_PKG"
     * gives the package, and id plus "_name" gives the display name. For example, alias "a" whose
     * string is "b" reads "a", "a_PKG" and "b_name". If any of these is missing, getString throws,
     * and that alias is logged and skipped.
     */
    public static List<Theme> getAllSupportThemeList(String[] aliases, Context ctx) {
        List<Theme> themeList = new ArrayList<Theme>();
        if (aliases != null) {
            PackageManager pm = ctx.getPackageManager();
            Resources res = ctx.getResources();

            for (String alias : aliases) {
                try {
                    int themeIdValue = res.getIdentifier(alias, "string", "com.mitara.home");
                    String themeId = res.getString(themeIdValue);

                    int pkgValue = res.getIdentifier(alias+"_PKG", "string", "com.mitara.home");
                    String themePkg = res.getString(pkgValue);

                    int themeNameValue = res.getIdentifier(themeId+"_name", "string", "com.mitara.home");
                    String themeNameRes = res.getString(themeNameValue);

                    log.error("DEBUG", "aliases ["+alias+"], theme id ["+themeId+"], res name ["+themeNameRes+"], pkg ["+themePkg+"]");

                    Theme theme = new Theme(themeId);
                    theme.mPackage = themePkg;

                    theme.mName = themeNameRes;
                    // Stores the resource name of the package string, not the package value.
                    theme.displayNameRes = alias+"_PKG";

                    // Loads resources only when the theme package is installed. On failure
                    // mResources keeps whatever the Theme constructor set.
                    try {
                        Resources r = pm.getResourcesForApplication(themePkg);
                        theme.mResources = r;
                    } catch (Exception e) {

                    }

                    // Checked after the Theme is built, so a Gaussian theme on a U1 board is never
                    // added.
                    if (Constants.IS_U1_BOARD && theme.mId != null && isGaussTheme(theme.mId)) {
                        continue;
                    }
                    themeList.add(theme);
                } catch (Exception e) {
                    log.error("DEBUG", "get value error by aliases ["+alias+"]");
                    e.printStackTrace();
                }
            }
        }

        return themeList;
    }

    /**
     * For example, color 3 gives the purple id and color 8 gives null.
     */
    public static String getThemeIdByColor(int color) {
        return COLOR_THEMES.get(color);
    }

    /**
     * Filled lazily by getCurrentTheme or set by setInitialTheme and storeNewThemeToCurrent.
     */
    private static Theme mCurrentTheme;
    /**
     * Holds whatever mCurrentTheme was just before the last switch. It is null until a switch
     * happens.
     */
    private static Theme mLastTheme;
    /**
     * Cached on first use. It is the same object as the black entry in SUPPORTED_THEME_MAP, so
     * edits to one are seen through the other.
     */
    private static Theme mDefaultTheme;
    /**
     * Resolves only once. After that the cached theme is returned until a switch replaces it.
     */
    public static synchronized Theme getCurrentTheme(Context ctx) {
        if (mCurrentTheme == null) {
            String selectedThemeString = LauncherSettings.readSetting("launcher_theme", null);
            if (selectedThemeString != null) {
                // The removed "fire" id is mapped to orange, and the replacement is saved so this
                // mapping runs only once.
                if (selectedThemeString.equals("smartisan_theme_fire")) { // delete fire theme
                    selectedThemeString = ThemeManager.THEME_ID_ORANGE;
                    LauncherSettings.updateSetting("launcher_theme", selectedThemeString);
                }
                // We have a theme stored - retrieve it.
                List<Theme> themeList = getInstalledThemes(ctx);
                int count = themeList.size();
                for (int i = 0; i < count; i++) {
                    Theme t = themeList.get(i);

                    // Same test as equals. The loop keeps going after a match, so if ids repeated,
                    // the last match would win.
                    if (t.mId.compareTo(selectedThemeString) == 0) {
                        mCurrentTheme = t;
                    }
                }
            }
            if (mCurrentTheme == null) {
                // None could be found for the currently selected theme,
                // apparently it's been uninstalled. Reset to the default.
                mCurrentTheme = getDefaultTheme(ctx);
            }
        }

        return mCurrentTheme;
    }

    public static synchronized Theme getPreviousTheme() {
        return mLastTheme;
    }

    /**
     * Device color "beige" gives LiteraryWhite, "white" gives light blue, and any other value,
     * including null, gives black.
     */
    public static String getDefaultThemeId() {
        String result = THEME_ID_BLACK;
        String deviceColor = Utils.getDeviceColor();
        if ("beige".equals(deviceColor)) {
            result = ThemeManager.THEME_ID_L_White;
        } else if ("white".equals(deviceColor)) {
            result = ThemeManager.THEME_ID_LIGHT_BLUE;
        }
        return result;
    }

    /**
     * Returns null unless the context belongs to the home package. Otherwise it overwrites the
     * shared black entry's package, name and resources with the home app's own.
     */
    public static Theme getBlackTheme(Context ctx) {
        Theme theme = null;
        if ("com.mitara.home".equals(ctx.getPackageName())) {
            theme = SUPPORTED_THEME_MAP.get(THEME_ID_BLACK);
            theme.mPackage = ctx.getPackageName();
            theme.mName = ctx.getString(ResIds.string.theme_default_name);
            theme.mResources = ctx.getResources();
        }
        return theme;
    }

    private static String[] sHiddenThemeNames = new String[] { "com.mitara.launcher.themes" };
    private static int sEnabledHiddenThemeCount = 0;
    /**
     * When called from another package, it reads the default name through a restricted context for
     * the home package. If that package cannot be found, it falls back to ctx.
     */
    public static synchronized Theme getDefaultTheme(Context ctx) {
        Context defaultCtx = ctx;
        if (!"com.mitara.home".equals(ctx.getPackageName())) {
            try {
                defaultCtx = ctx.createPackageContext("com.mitara.home",
                        Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (mDefaultTheme == null) {
            mDefaultTheme = SUPPORTED_THEME_MAP.get(THEME_ID_BLACK);
            // Only the first call sets resources and path. Later calls refresh just the name.
            mDefaultTheme.mName = defaultCtx.getString(ResIds.string.theme_default_name);
            mDefaultTheme.mResources = defaultCtx.getResources();
            // An empty path makes initThemeWhenStartup set Constants.THEME_PATH to an empty string
            // when the default theme is chosen.
            mDefaultTheme.mPath = "";
        } else {
            mDefaultTheme.mName = defaultCtx.getString(ResIds.string.theme_default_name);
        }
        return mDefaultTheme;
    }

    /**
     * Moves the current theme into mLastTheme before replacing it, so getPreviousTheme reports it.
     */
    public static synchronized void setInitialTheme(Theme theme) {
        mLastTheme = mCurrentTheme;
        mCurrentTheme = theme;
    }

    public static boolean mNeedResetBackgroundInMultiPageMode = false;
    /**
     * newTheme must have the form "package:id". For example, "p.q:smartisan_theme_red" splits into
     * package "p.q" and id "smartisan_theme_red". Without a colon, indexOf returns -1 and the
     * first substring throws. The method returns false and changes nothing unless an installed
     * theme matches both parts.
     */
    public static synchronized boolean storeNewThemeToCurrent(Context ctx, final String newTheme) {
        List<Theme> themeList = getInstalledThemes(ctx);
        final String newThemePkg = newTheme.substring(0, newTheme.indexOf(":"));
        final String newThemeId = newTheme.substring(newTheme.indexOf(":") + 1);
        int count = themeList.size();
        for (int i = 0; i < count; i++) {
            Theme t = themeList.get(i);
            if (t.mPackage.compareTo(newThemePkg) == 0 && t.mId.compareTo(newThemeId) == 0) {
                mLastTheme = mCurrentTheme;
                mCurrentTheme = t;
                // Needs a live Launcher instance. The runnable reads mCurrentTheme when it runs,
                // 500 ms later, so a switch made in between is the one whose status bar is
                // coloured.
                Launcher.getInstance().getMyHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String suffix = "";
                        // For aero, a wallpaper that is not dark, or that could not be read,
                        // selects the "_light" status bar variant. The bitmap is recycled because
                        // it is only used for this test.
                        if (THEME_ID_AERO.equals(mCurrentTheme.getId())) {
                            Bitmap bitmap = Utils.getLockscreenWallpaperByUri(LauncherApplication.getInstance(),
                                    Constants.sWallpaperUri);
                            boolean dark = false;
                            if (bitmap != null) {
                                dark = Utils.isDarkImage(bitmap);
                                bitmap.recycle();
                            }
                            if (!dark) {
                                suffix = "_light";
                            }
                        }

                        Utils.setStatusBarColor(mCurrentTheme, suffix);
                    }
                }, 500);
                return true;
            }
        }

        return false;
    }

    /**
     * Walks the display order and leaves out installed ids and two hard-coded ids. A null input
     * counts as no installed themes.
     */
    public static List<Theme> getNotInstalledThemeList(List<Theme> installedThemeList) {
        List<String> installedThemeId = new ArrayList<String>();
        if (installedThemeList != null) {
            for (Theme t : installedThemeList) {
                installedThemeId.add(t.mId);
            }
        }
        List<Theme> notInstalledThemeList = new ArrayList<Theme>();

        int size = SUPPORTED_THEME_ORDER.size();
        for(int i = 0; i < size; i++) {
            String id = SUPPORTED_THEME_ORDER.get(i);
            if (!installedThemeId.contains(id) && !"smartisan_theme_copper_red".equals(id) && !"smartisan_theme_gintama".equals(id)) {
                Theme theme = SUPPORTED_THEME_MAP.get(id);
                if (theme != null) {
                    notInstalledThemeList.add(theme);
                }
            }
        }
        return notInstalledThemeList;
    }

    /**
     * Keeps the display order. Each entry costs one PackageManager query, and every installed
     * theme is refreshed through updateFromPackage.
     */
    public static List<Theme> getInstalledThemes(Context ctx) {
        List<Theme> installedThemeList = new ArrayList<Theme>();

        int size = SUPPORTED_THEME_ORDER.size();
        for(int i = 0; i < size; i++) {
            String id = SUPPORTED_THEME_ORDER.get(i);

            Theme theme = SUPPORTED_THEME_MAP.get(id);
            if (theme != null) {
                Theme installedTheme = getInstalledThemeByPackage(ctx, theme.mPackage);

                if (installedTheme != null) {
                    installedThemeList.add(installedTheme);
                }
            }
        }

        return installedThemeList;
    }

    /**
     * Returns null when the package is not installed or not in THEME_PKG_MAP. Otherwise it returns
     * the shared Theme updated from its PackageInfo.
     */
    public static Theme getInstalledThemeByPackage(Context context, String packageName) {
        Theme theme = null;

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {}
        if (pkgInfo == null) {
            theme = null;
        } else {
            try {
                theme = getThemeByPackageName(packageName);

                if (theme != null) {
                    PackageManager pm = context.getPackageManager();
                    theme.updateFromPackage(pkgInfo, pm);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return theme;
    }

    public static synchronized boolean isDefaultTheme(Context ctx, Theme theme) {
        // Compares ids only. Calling getDefaultTheme may fill the default cache as a side effect.
        return ctx != null && theme != null && theme.mId.equals(getDefaultTheme(ctx).mId);
    }

    /**
     * Picks the theme in three steps: the stored id (null becomes black, fire becomes orange),
     * then the device's default id, then black. The chosen id is saved before it is loaded. The
     * method then sets icon shading, theme path, the engine's asset manager, the Gaussian flag and
     * the status bar colour from it.
     */
    public static void initThemeWhenStartup(Context context) {
        // get current theme
        String themeId = LauncherSettings.readSetting("launcher_theme", null);
        Theme theme = null;
        // if theme id is null, set black theme as default theme.
        if (themeId == null) {
            themeId = ThemeManager.THEME_ID_BLACK;
        }
        // if theme id is fire, set orange theme for compatibility
        if (themeId.equals("smartisan_theme_fire")) { // delete fire theme
            themeId = ThemeManager.THEME_ID_ORANGE;
        }
        try {
            // An unknown id makes theme null. The resulting exception is caught and treated like a
            // missing package.
            theme = ThemeManager.getThemeById(themeId);
            // check whether theme exists
            if (!Utils.checkPackageExist(context, theme.mPackage)) {
                themeId = null;
            }
        } catch (Exception e) {
            themeId = null;
        }

        // if theme does not exist, fall back to the device's default theme.
        if (themeId == null) {
            try {
                themeId = ThemeManager.getDefaultThemeId();
                theme = ThemeManager.getThemeById(themeId);
                // check whether theme exists
                if (!Utils.checkPackageExist(context, theme.mPackage)) {
                    themeId = null;
                }
            } catch (Exception e) {
                themeId = null;
            }

        }

        // if still not get valid theme, set black theme as default theme
        if (themeId == null) {
            // Black is saved even when its package is not installed. In that case the lookup below
            // returns null and getDefaultTheme is used instead.
            themeId = ThemeManager.THEME_ID_BLACK;
        }

        LauncherSettings.updateSetting("launcher_theme", themeId);

        try {
            theme = ThemeManager.getThemeById(themeId);
            String pkgName = theme.mPackage;
            theme = ThemeManager.getInstalledThemeByPackage(context, pkgName);
        } catch (Exception e) {
            theme = null;
        }

        if (theme == null) {
            theme = ThemeManager.getDefaultTheme(context);
        }

        ThemeManager.setInitialTheme(theme);

        // The chosen theme's flag decides whether icons use the light or the dark shadow type.
        if (theme.useIconLightShadow) {
            Constants.ICON_TYPE = Constants.IconType.Light;
        } else {
            Constants.ICON_TYPE = Constants.IconType.Dark;
        }

        Constants.THEME_PATH = theme.mPath;
        // Needs non-null mResources. The default theme supplies the home app's own resources.
        World.getInstance().setAssetManager(theme.mResources.getAssets());

        // A substring test on the literal text. It is true for aero and mist.
        if (("smartisan_theme_aero,smartisan_theme_mist").contains(theme.getId())) {
            Constants.sIsGaussianTheme = true;
        } else {
            Constants.sIsGaussianTheme = false;
        }

        if (isGaussianTheme(theme)) {
            Constants.initGaussianDarkLight(context);
        }

        // Only aero whose Gaussian resources carry the "_light" suffix gets the light status bar.
        // Every other theme uses the plain variant.
        if (Constants.sIsGaussianTheme
                && THEME_ID_AERO.equals(theme.mId)
                && Constants.sGaussianResSuffix.equals("_light")) {
            Utils.setStatusBarColor(theme, "_light");
        } else {
            Utils.setStatusBarColor(theme);
        }
    }

    public static boolean isGaussianTheme(Theme theme) {
        return theme != null && isGaussTheme(theme.mId);
    }

    /**
     * Ignores unknown ids. A status equal to the current one is rejected, except 103 followed by
     * 103, which carries new progress. For example, a theme at 103 receiving 103 with progress 40
     * stores 40, but a theme at 104 receiving 104 is only logged. A move from 106 to 103 and any
     * code not in Theme.THEME_STATUS_ARR are also dropped.
     */
    public static void updateThemeStatus(String themeId, int status, int progress) {
        Theme theme = SUPPORTED_THEME_MAP.get(themeId);
        if (theme != null) {
            int themeStatus = theme.status;
            int buttonUiStatus = status;

            // repeated downloading updates carry new progress
            boolean allowSameStatus = false;
            if (themeStatus == 103 && buttonUiStatus == 103) {
                allowSameStatus = true;
            }
            if (!allowSameStatus && themeStatus == buttonUiStatus) {
                log.error("updateThemeStatus duplicate status ["+themeStatus+"]");
            } else {

                // an installing theme must not go back to downloading
                if (themeStatus == 106 && buttonUiStatus == 103) {
                    log.error("buttonUiStatus installing, status want to BUTTON_UI_DOWNLOADING");
                } else {
                    boolean unknownStatus = true;
                    for (int cur : Theme.THEME_STATUS_ARR) {
                        if (status == cur) {
                            unknownStatus = false;
                            break;
                        }
                    }

                    log.error("setButtonUiStatus [" + buttonUiStatus + "], " + progress);
                    log.error("setButtonUiStatus unknownStatus [" + unknownStatus + "]");

                    if (!unknownStatus) {
                        if (status == 104) {
                            log.error("set status to [DOWNLOAD_PAUSED]");
                        }

                        theme.status = status;
                        theme.progress = progress;

                        notifyStatusChanged(themeId);
                    }
                }
            }
        }
    }

    /**
     * A package add sets 102 and a removal sets 101. Other actions leave the status alone but
     * still send a notification for a known package.
     */
    public static void updateThemeStatusByAction(Intent intent, String pkgName) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Theme theme = getThemeByPackageName(pkgName);
                if (theme != null) {
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        theme.status = 102;
                    } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        theme.status = 101;
                    }
                    notifyStatusChanged(theme.mId);
                }
            }
        }
    }

    /**
     * Passes the id to the open ThemeItemActivity, if there is one, so it can refresh that theme's
     * entry.
     */
    private static void notifyStatusChanged(String themeId) {
        if (ThemeChooserActivity.getInstance() != null) {
        }

        if (ThemeItemActivity.getInstance() != null) {
            ThemeItemActivity.getInstance().updateThemeStatus(themeId);
        }
    }

    /**
     * An installed package gives {102, -1}. An absent one starts at 101 and changes only if a
     * download record with a positive id exists for the theme id.
     */
    public static int[] getThemeStatus(String id, String pkg, Context ctx) {
        // buttonStatus, progress
        int[] destArray = new int[] {-1, -1};
        int bs = 102;
        int progress = -1;

        PackageInfo pkgInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pkgInfo = pm.getPackageInfo(pkg, 0);
        } catch (Exception e) {}

        if (pkgInfo == null) {
            bs = 101;
            DLRecord record = DownloadRecordDB.getRecordByTaskName(id);
            if (record != null && record.dl_id > 0) {
                long dlId = record.dl_id;
                // Running or pending becomes 103 with progress, paused becomes 104 with progress,
                // failed becomes 101, and successful becomes 107. Any other status keeps 101 and
                // is logged.
                DownloadSupervisor.DownloadStatus status = DownloadSupervisor.queryDownloadStatus(ctx, dlId);
                if (status != null) {
                    switch (status.status) {
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PENDING: {
                            bs = 103;
                            progress = status.downloadProgress();
                            break;
                        }
                        case DownloadManager.STATUS_PAUSED: {
                            bs = 104;
                            progress = status.downloadProgress();
                            break;
                        }
                        case DownloadManager.STATUS_FAILED: {
                            bs = 101;
                            break;
                        }
                        case DownloadManager.STATUS_SUCCESSFUL: {
                            bs = 107;
                            break;
                        }
                        default: {
                            log.error("DEBUG", "unknown download status ["+status.status+"]");
                        }
                    }
                } else {
                    // When the download manager no longer knows the id, a downloaded file still
                    // counts as 107. If there is no file, the stale record is cleaned up and the
                    // status stays 101.
                    if (DownloadReceiver.getDownloadFileUri(dlId) != null) {
                        bs = 107;
                    } else {
                        DownloadSupervisor.cleanDownloadRecord(dlId);
                    }
                }
            }
        }

        destArray[0] = bs;
        destArray[1] = progress;
        return destArray;
    }

    /**
     * Switches to the device's default theme, or to the black theme when it is not installed.
     */
    public static void switchToDefaultTheme() {
        Theme theme = null;

        PackageInfo pkgInfo = null;

        // Any exception here leaves pkgInfo null, which sends control to the black-theme fallback.
        try {
            String themeId = ThemeManager.getDefaultThemeId();
            theme = ThemeManager.getThemeById(themeId);
            if (theme != null) {
                String pkgName = theme.mPackage;
                pkgInfo = LauncherApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            }

        } catch (Exception e) {

        }

        if (pkgInfo == null) {
            // getBlackTheme returns null outside the home package, so null is what gets passed on
            // in that case.
            theme = ThemeManager.getBlackTheme(LauncherApplication.getInstance());
        }

        ChangeThemeByFourFingerSlide.switchTheme(theme, true);
    }

    /**
     * A null id gives false. Aero passes only with OpenGL 3, and every other id passes.
     */
    private static boolean isSupport(String theme_id) {
        return theme_id != null && (!theme_id.equals(ThemeManager.THEME_ID_AERO) || Constants.IS_OPENGL_3);
    }
}
