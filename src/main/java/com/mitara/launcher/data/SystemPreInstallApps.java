/*
 * Holds the launcher's catalogue of known apps as package/activity pairs and builds the default
 * home-screen layout from string-array resources. init calls loadData, which reads an ordered list
 * of page names, then each page's app names, the dock names and an extra system list. It resolves
 * every distinct name through toApp into an APP and fills the shared static PREDEFINED_PAGES and
 * PREDEFINED_DOCK; if that fails, init falls back to the hard-coded PAGE arrays. EMBEDDED_APPS is
 * a mutable static array that the channel and market setters replace and the lookup helpers scan,
 * while the remaining arrays answer package-membership questions.
 */
package com.mitara.launcher.data;

import android.content.Context;
import android.content.res.Resources;

import com.mitara.home.apps.EmbeddedApp;
import com.mitara.home.apps.Search;
import com.mitara.home.apps.Weather;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemPreInstallApps {

    private static final LOG log = LOG.getInstance(SystemPreInstallApps.class);

    /**
     * The third argument is null, so PHONE has no old names, the same result as the two-argument
     * constructor.
     */
    public static final APP PHONE           = new APP("com.android.contacts",   "com.android.contacts.activities.DialtactsActivity", null);
    public static final APP DIALER          = new APP("com.android.dialer",     "com.android.dialer.DialtactsActivity");
    public static final APP SMS             = new APP("com.android.messaging",  "com.android.messaging.ui.conversationlist.ConversationListActivity");
    public static final APP BROWSER         = new APP("com.android.browser",    "com.android.browser.BrowserActivity");
    public static final APP MMS             = new APP("com.android.mms",        "com.android.mms.ui.ConversationList");
    public static final APP APP_STORE       = new APP("com.mitara.appstore","com.mitara.appstore.AppStoreActivity");
    public static final APP CAMERA          = new APP("com.android.camera2",     "com.android.camera.CameraLauncher");
    public static final APP GALLERY         = new APP("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
    public static final APP NOTE            = new APP("com.mitara.notes",  "com.mitara.notes.NotesActivity");
    public static final APP CALENDAR        = new APP("com.draberen.calendar", "com.android.calendar.AllInOneActivity");
    public static final APP CLOCK           = new APP("com.mitara.clock",  "com.mitara.clock.activity.ClockActivity");
    public static final APP MUSIC           = new APP("com.mitara.music",  "com.mitara.music.activities.MusicMain");
    public static final APP SETTINGS        = new APP("com.android.settings",   "com.android.settings.Settings");
    public static final APP EMAIL           = new APP("com.android.email",      "com.android.email.activity.Welcome");
    public static final APP CALCULATOR      = new APP("com.mitara.calculator","com.mitara.calculator.Calculator");
    public static final APP RECORDER        = new APP("com.mitara.recorder", "com.mitara.recorder.activity.EmptyActivity");
    public static final APP WEATHER         = new APP("com.mitara.weather","com.mitara.weather.CityWeather");
    /**
     * The old name uses the same "pkg;cmp" form that getAppId produces, so an entry stored under
     * the previous package and activity can be matched to this one.
     */
    public static final APP SEARCH          = new APP("com.mitara.quicksearch","com.android.quicksearchbox.SearchActivity",new String[]{"com.android.quicksearchbox;com.android.quicksearchbox.SearchActivity"});
    public static final APP WIZARD          = new APP("com.mitara.setupwizard","com.mitara.setupwizard.launcherguidance.LauncherGuidanceActivity");
    public static final APP CLOUD_SYNC      = new APP("com.mitara.cloudsync","com.mitara.cloudsync.AccountsActivityLauncher",new String[]{"com.mitara.cloudsync;com.mitara.accounts.AccountsActivity"});
    public static final APP DOWNLOAD        = new APP("com.android.providers.downloads.ui","com.android.providers.downloads.ui.SplashActivity");
    public static final APP GAME_STORE      = new APP("com.mitara.gamestore","com.mitara.gamestore.GameStoreActivity");
    public static final APP SARA            = new APP("com.mitara.sara","com.mitara.sara.SpeechNowActivity");
    public static final APP REMOTE_ASSISTANCE = new APP("com.mitara.handinhand","com.mitara.handinhand.activity.HomeActivity");
    public static final APP LAUNCHER_SETTING  = new APP("com.mitara.home","com.mitara.home.settings.view.SettingMainActivity");
    public static final APP DRIVING_MODE    = new APP("com.mitara.drivingmode","com.mitara.drivingmode.MainActivity");
    public static final APP SMARTISAN_BBS   = new APP("com.draberen.bbs","com.draberen.bbs.activity.MainActivity_");
    public static final APP SECURITY_CENTER = new APP("com.mitara.securitycenter","com.mitara.securitycenter.SecurityCenterActivity");
    public static final APP DAXIANG         = new APP("org.idaxiang.android","org.idaxiang.android.ui.SplashActivity");
    public static final APP MOMO            = new APP("com.immomo.momo","com.immomo.momo.android.activity.WelcomeActivity");
    public static final APP WEIBO           = new APP("com.sina.weibo","com.sina.weibo.SplashActivity");
    public static final APP XUEQIU          = new APP("com.xueqiu.android","com.xueqiu.android.view.WelcomeActivityAlias");
    public static final APP AIRDROID        = new APP("com.sand.airdroid","com.sand.airdroid.ui.splash.SplashActivity_");
    public static final APP YOUDAO          = new APP("com.youdao.dict","com.youdao.dict.activity.DictSplashActivity");
    public static final APP DXY             = new APP("cn.dxy.android.aspirin","cn.dxy.android.aspirin.ui.activity.StartupActivity");
    public static final APP YOUKU           = new APP("com.youku.phone","com.youku.phone.ActivityWelcomeCopy");
    public static final APP AUTO_NAVI       = new APP("com.autonavi.minimap","com.autonavi.minimap.Splashy");
    public static final APP WPS             = new APP("cn.wps.moffice_eng","cn.wps.moffice.documentmanager.PreStartActivity");

    /**
     * This hard-coded list is separate from the SYSTEM_APPS array resource that loadData reads
     * under the same name.
     */
    public static final APP[] SYSTEM_APPS = {
        PHONE, BROWSER, MMS, APP_STORE, CAMERA, GALLERY, NOTE,
        CALENDAR, CLOCK, MUSIC, SETTINGS, EMAIL,
        CALCULATOR, GAME_STORE, WEATHER, SECURITY_CENTER, RECORDER,
        SEARCH, CLOUD_SYNC, DOWNLOAD, WIZARD, SARA, DRIVING_MODE, REMOTE_ASSISTANCE
    };

    /**
     * Stays null until init runs, so anything that reads the layout needs init(Context) to have
     * been called first.
     */
    public static APP[][] PREDEFINED_PAGES = null;

    /**
     * Starting dock value; loadData replaces it only when the dock_apps resource is read, and init
     * replaces it with PHONE, BROWSER, MMS if it ends up null.
     */
    public static APP[] PREDEFINED_DOCK = {
        PHONE, LAUNCHER_SETTING, SMS
    };

    /**
     * Not final: setEmbeddedAppByChannelId and setMarketEnable replace the whole array, so a
     * reference held from before a call still points to the old array.
     */
    public static EmbeddedApp[] EMBEDDED_APPS = {
        new com.mitara.home.apps.LauncherSettings(),
        new Weather(),
        new Search()
    };

    /**
     * PAGE1 to PAGE4 serve only as init's fallback layout, one array per home-screen page.
     */
    private static final APP[] PAGE1 = {
        APP_STORE, CAMERA, GALLERY, NOTE,
        CALENDAR, CLOCK, MUSIC, SETTINGS, EMAIL
    };

    private static final APP[] PAGE2 = {
        CALCULATOR, GAME_STORE, WEATHER, SECURITY_CENTER,
        RECORDER, SEARCH, CLOUD_SYNC, DOWNLOAD, WIZARD
    };

    private static final APP[] PAGE3 = {
        SMARTISAN_BBS, MOMO, WEIBO, YOUKU, YOUDAO, AIRDROID, WPS, DXY, XUEQIU
    };

    private static final APP[] PAGE4 = {
        AUTO_NAVI, DAXIANG
    };

    /**
     * isActiveIconApp matches against these by package alone.
     */
    public static final APP[] ACTIVE_APPS = {
        WEATHER, CALENDAR
    }; 

    public static final APP[] PREINSTALLED_APPS = {
        PHONE, BROWSER, MMS, APP_STORE, CAMERA,
        GALLERY, NOTE, CALENDAR, CLOCK, MUSIC,
        SETTINGS, EMAIL, CALCULATOR, RECORDER, WEATHER,
        SEARCH, WIZARD, CLOUD_SYNC, DOWNLOAD, GAME_STORE,
        SARA, SECURITY_CENTER, SMARTISAN_BBS, DAXIANG, MOMO, WEIBO, XUEQIU, AIRDROID, YOUDAO, DXY, YOUKU, AUTO_NAVI, WPS
    };


    /**
     * Channel 101 builds an array without Search, channel 0 and the other listed ids build all
     * three, and any unlisted id keeps whatever EMBEDDED_APPS already holds. Each matching call
     * creates fresh instances.
     */
    public static void setEmbeddedAppByChannelId(int channelId) {
        switch (channelId) {
            case 0:
                EMBEDDED_APPS = new EmbeddedApp[] {
                    new com.mitara.home.apps.LauncherSettings(),
                    new Weather(),
                    new Search(),
                };
                break;
            case 101:
                EMBEDDED_APPS = new EmbeddedApp[] {
                    new com.mitara.home.apps.LauncherSettings(),
                    new Weather()
                };
                break;
            case 102:
            case 103:
            case 104:
            case 105:
            case 107:
            case 108:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                EMBEDDED_APPS = new EmbeddedApp[] {
                    new com.mitara.home.apps.LauncherSettings(),
                    new Weather(), new Search()
                };
                break;
            default:
                break;
        }
    }

    /**
     * Either value of isEnable rebuilds EMBEDDED_APPS with new LauncherSettings, Weather and
     * Search instances.
     */
    public static void setMarketEnable(boolean isEnable) {
        if (isEnable) {
             EMBEDDED_APPS = new EmbeddedApp[] {
                    new com.mitara.home.apps.LauncherSettings(),
                    new Weather(), new Search()
                };

        }else {
            EMBEDDED_APPS = new EmbeddedApp[] {
            new com.mitara.home.apps.LauncherSettings(),
            new Weather(), new Search()};
        }
    }

    /**
     * Linear scan by exact package match; returns the first embedded app whose pkg() equals pkg,
     * or null when none does.
     */
    public static EmbeddedApp getEmbeddedApp(String pkg) {
        EmbeddedApp info = null;
        for (EmbeddedApp app : EMBEDDED_APPS) {
            if (app.pkg().equals(pkg)) {
                info = app;
                break;
            }
        }
        return info;
    }
    /**
     * True only for a non-null pkg that names an embedded app whose package is not
     * "com.mitara.weather"; any package outside EMBEDDED_APPS gives false.
     */
    public static boolean isNeedDownloadApp(String pkg) {
        boolean isNeed = false;
        if (pkg != null) {
            EmbeddedApp app = getEmbeddedApp(pkg);
            if (app != null && !app.pkg().equals("com.mitara.weather")) {
                isNeed = true;
            }
        }
        return isNeed;
    }
    /**
     * Same lookup as getEmbeddedApp reduced to a yes/no answer; a null pkg gives false without
     * scanning.
     */
    public static boolean isEmbeddedApp(String pkg) {
        if (pkg != null) {
            EmbeddedApp info = getEmbeddedApp(pkg);
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception escaping loadData clears both layout fields, so the null check below swaps in
     * the hard-coded layout. This also covers a missing app_display_order, which leaves
     * pageNameArr null and then fails when loadData sizes the pages.
     */
    public static void init(Context context) {
        try {
            loadData(context);
        } catch (Exception ex) {
            PREDEFINED_PAGES = null;
            PREDEFINED_DOCK = null;
            ex.printStackTrace();
        }
        
        // Runs whether or not loadData threw, so a null from either source triggers the fallback,
        // and both fields are replaced together even if only one was null.
        if (PREDEFINED_PAGES == null || PREDEFINED_DOCK == null) {
            if (PREDEFINED_PAGES == null) {
                log.error("DEBUG", "PREDEFINED_PAGES is null");
            }
            if (PREDEFINED_DOCK == null) {
                log.error("DEBUG", "PREDEFINED_DOCK is null");
            }
            PREDEFINED_PAGES = new APP[][] {PAGE1, PAGE2, PAGE3, PAGE4};
            PREDEFINED_DOCK = new APP[] {PHONE, BROWSER, MMS};
        }
    }

    /**
     * Names are gathered in order (pages, then dock, then system) with duplicates dropped, so each
     * resource array is parsed by toApp once even when several pages or the dock name it. Example:
     * pages p1={a,b} and p2={b,c} with dock {a,d} give appNames a, b, c, d.
     */
    private static void loadData(Context context) {
        final Resources resources = context.getResources();
        final List<String> appNames = new ArrayList<>();
        String[] pageNameArr = null;
        final Map<String, String[]> appOnPage = new HashMap<>();

        try {
            pageNameArr = readStringArray(resources, ResIds.array.app_display_order);
            if (pageNameArr == null) {
                throw new IllegalArgumentException("app_display_order is null !");
            }
            // Null page names and pages whose array can't be read are skipped, so they get no
            // appOnPage entry and later become empty pages.
            for (int i = 0; i < pageNameArr.length; i++) {
                String pageName = pageNameArr[i];
                if (pageName == null) {
                    continue;
                }
                String[] apps = readStringArray(resources, pageName);
                if (apps == null) {
                    continue;
                }
                for (String app : apps) {
                    if (app == null || appNames.contains(app)) {
                        continue;
                    }
                    appNames.add(app);
                }

                // The page keeps its full array, duplicates included; only appNames is
                // deduplicated.
                appOnPage.put(pageName, apps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        String[] dockAppNames = null;
        try {
            // Read by id with getStringArray directly, so these names are not trimmed, unlike
            // those read through readStringArray. A missing resource throws, the catch absorbs it,
            // and the dock keeps its earlier value.
            dockAppNames = resources.getStringArray(ResIds.array.dock_apps);
            if (dockAppNames != null) {
                for (int i = 0; i < dockAppNames.length; i++) {
                    String app = dockAppNames[i];
                    if (appNames.contains(app)) {
                        continue;
                    }
                    appNames.add(app);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // If this array can't be read, systemAppNames is null and the loop throws, which the
            // catch absorbs. These names are only parsed into appMap and are placed on no page or
            // dock.
            String[] systemAppNames = readStringArray(resources, ResIds.array.SYSTEM_APPS);
            for (String app : systemAppNames) {
                if (app == null) {
                    continue;
                }
                app = app.trim();
                if (appNames.contains(app)) {
                    continue;
                }
                appNames.add(app);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // toApp returns null for names it can't parse, and those names are left out of the map, so
        // the lookups below yield null for them.
        Map<String, APP> appMap = new HashMap<>();
        for (String appName : appNames) {
            if (appName == null) {
                continue;
            }
            APP app = toApp(appName, resources);
            if (app != null) {
                appMap.put(appName, app);
            }
        }

        // One row per page name in display order, including names skipped while reading.
        PREDEFINED_PAGES = new APP[pageNameArr.length][];
        for (int i = 0; i < pageNameArr.length; i++) {
            String pageName = pageNameArr[i];
            String[] appNameArr = appOnPage.get(pageName);
            if (appNameArr == null) {
                log.error("DEBUG", "lose page by name ==> [" + pageName + "]");
                appNameArr = new String[0];
            }

            APP[] page = new APP[appNameArr.length];
            for (int j = 0; j < appNameArr.length; j++) {
                String appName = appNameArr[j];
                APP app = appMap.get(appName);
                // A missing app leaves a null slot rather than shrinking the page, so positions
                // stay aligned with the resource order.
                page[j] = app;

                if (app == null) {
                    log.error("DEBUG", "can't find app [" + appName + "] in page [" + pageName + "], index [" + j + "]");
                }
            }
            PREDEFINED_PAGES[i] = page;
        }

        // When dockAppNames is null, PREDEFINED_DOCK keeps its earlier value.
        if (dockAppNames != null) {
            PREDEFINED_DOCK = new APP[dockAppNames.length];
            for (int i = 0; i < dockAppNames.length; i++) {
                String appName = dockAppNames[i];
                APP app = appMap.get(appName);
                PREDEFINED_DOCK[i] = app;
                if (app == null) {
                    log.error("DEBUG", "can't find dock app [" + appName + "], index [" + i + "]");
                }
            }
        }
    }

    // The first entry of the named array is "pkg;cmp", any further entries are old names.
    private static APP toApp(String appName, Resources resources) {
        // Example: a first entry of "a.b;a.b.Main" gives APP("a.b", "a.b.Main"). "a.b;x;y" splits
        // into three parts, and "a.b;" splits into one because split drops trailing empty strings,
        // so both are logged and give null.
        APP app = null;
        try {
            String[] infos = readStringArray(resources, appName);
            if (infos != null && infos.length > 0) {
                String info = infos[0];
                if (info != null && info.trim().length() > 0) {
                    String[] pkgAndCmp = info.split(";");
                    if (pkgAndCmp.length == 2) {
                        String pkg = pkgAndCmp[0];
                        String cmp = pkgAndCmp[1];
                        if (pkg != null && cmp != null) {
                            pkg = pkg.trim();
                            cmp = cmp.trim();
                            if (pkg.length() != 0 && cmp.length() != 0) {
                                app = new APP(pkg, cmp);
                            }
                        }
                    } else {
                        log.error("DEBUG", "error pkgAndCmp length ==> " + pkgAndCmp.length);
                    }

                    // The remaining entries are copied as they are into oldNames; readStringArray
                    // has already trimmed them.
                    if (app != null && infos.length > 1) {
                        String[] oldNames = new String[infos.length - 1];
                        for (int i = 1; i < infos.length; i++) {
                            oldNames[i - 1] = infos[i];
                        }
                        app.oldNames = oldNames;
                    }

                } else {
                    log.error("DEBUG", "info is empty");
                }
            } else {
                log.error("DEBUG", "infos is null");
            }
        } catch (Exception ex) {
            // Any failure during parsing yields null, which loadData treats like an unparsable
            // name.
            app = null;
            ex.printStackTrace();
        }

        if (app == null) {
            log.error("DEBUG", "parse [" + appName + "] to app error !");
        }

        return app;
    }

    /**
     * Looks up an array resource by name in the com.mitara.home package. An unknown name
     * still ends in null: getIdentifier gives 0, and the int overload catches the exception from
     * reading id 0.
     */
    private static String[] readStringArray(Resources resources, String name) {
        int id = -1;
        try {
            id = resources.getIdentifier(name, "array", "com.mitara.home");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (id == -1) {
            return null;
        }
        return readStringArray(resources, id);
    }

    /**
     * Trims every non-null entry in place; a missing id or any other exception returns null
     * instead of throwing.
     */
    private static String[] readStringArray(Resources resources, int id) {
        String[] arr = null;
        try {
            arr = resources.getStringArray(id);
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] != null) {
                        arr[i] = arr[i].trim();
                    }
                }
            }
        } catch (Exception ex) {
            arr = null;
            ex.printStackTrace();
        }

        return arr;
    }

    /**
     * Mutable holder for a package name and activity class name. The fields are public and set
     * directly, as toApp does with oldNames.
     */
    public static class APP {
        public String pkg;
        public String cmp;
        public String[] oldNames;

        private String realName;

        public APP(String _pkg, String _cmp) {
            pkg = _pkg;
            cmp = _cmp;
        }

        public APP(String _pkg, String _cmp, String[] _oldNames) {
            pkg = _pkg;
            cmp = _cmp;
            oldNames = _oldNames;
        }

        /**
         * Joins the two parts with ";", the format toApp parses and oldNames entries use; a null
         * part is written as "null".
         */
        public String getAppId() {
            return pkg + ";" + cmp;
        }

        /**
         * Null until setRealName is called.
         */
        public String getRealName() {
            return realName;
        }

        public void setRealName(String pkg, String cmp) {
            realName = pkg +";" + cmp;
        }
        
    }

    /**
     * Both package and activity must equal SETTINGS exactly, so another activity of the same
     * package gives false.
     */
    public static boolean isSettings(String pkg, String cmp) {
        boolean ret = false;
        if (pkg != null && cmp != null) {
            ret = pkg.equals(SETTINGS.pkg) && cmp.equals(SETTINGS.cmp);
        }
        return ret;
    }

    /**
     * Matches by package only, so any activity in WEATHER's or CALENDAR's package counts. Returns
     * true on the first match; otherwise ret stays false.
     */
    public static boolean isActiveIconApp(String pkg) {
        boolean ret = false;
        if (pkg != null) {
            for(APP app : ACTIVE_APPS) {
                if (pkg.equals(app.pkg)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Package-only match against PREINSTALLED_APPS, so any activity of a listed package counts; a
     * null pkg gives false.
     */
    public static boolean isPreinstalledApp(String pkg) {
        boolean ret = false;
        if (pkg != null) {
            for(APP app : PREINSTALLED_APPS) {
                if (pkg.equals(app.pkg)) {
                    return true;
                }
            }
        }
        return ret;
    }

}
