/*
 * Holds a fixed table of pre-installed apps, each described by a package, a launch component and a
 * category id, and derives a package-to-category lookup from it. Every entry here uses category
 * "34", so the lookup maps each listed package to "34"; callers use it to pin these packages to
 * that category ahead of any stored value. Static initialization runs top to bottom: the APP
 * constants are built first, then SYSTEM_APPS gathers them, then the static block fills
 * SYSTEM_APP_CATEGORY from that array.
 */
package com.mitara.expandservice.launcher;

import java.util.HashMap;
import java.util.Map;

public class SystemPreInstallApps {

    /**
     * One app entry: pkg is the package name, cmp is the component class name used to launch it,
     * and categoryId is the category it is filed under.
     */
    public static class APP {
        public String categoryId;
        public String pkg;
        public String cmp;
        /**
         * Earlier identifiers for the same app, in the same pkg;cmp form that getAppId returns;
         * null when the three-argument constructor is used or when null is passed explicitly, as
         * for PHONE.
         */
        public String[] oldNames;
        /**
         * Set only through setRealName and stays null until that is called.
         */
        private String realName;

        public APP(String id, String _pkg, String _cmp) {
            this.categoryId = id;
            this.pkg = _pkg;
            this.cmp = _cmp;
        }

        public APP(String id, String _pkg, String _cmp, String[] _oldNames) {
            this.categoryId = id;
            this.pkg = _pkg;
            this.cmp = _cmp;
            this.oldNames = _oldNames;
        }

        /**
         * Joins package and component with ";", so BROWSER gives
         * com.android.browser;com.android.browser.BrowserActivity.
         */
        public String getAppId() {
            return pkg + ";" + cmp;
        }

        public String getRealName() {
            return realName;
        }

        /**
         * The parameters shadow the pkg and cmp fields, so the stored value is built from the
         * arguments, not from this entry's own fields.
         */
        public void setRealName(String pkg, String cmp) {
            realName = pkg + ";" + cmp;
        }
    }

    public static final APP PHONE = new APP("34", "com.android.contacts", "com.android.contacts.activities.DialtactsActivity", null);
    public static final APP BROWSER = new APP("34", "com.android.browser", "com.android.browser.BrowserActivity");
    public static final APP MMS = new APP("34", "com.android.mms", "com.android.mms.ui.ConversationList");
    public static final APP APP_STORE = new APP("34", "com.mitara.appstore", "com.mitara.appstore.AppStoreActivity");
    public static final APP CAMERA = new APP("34", "com.android.camera2", "com.android.camera.CameraLauncher");
    public static final APP GALLERY = new APP("34", "com.android.gallery3d", "com.android.gallery3d.app.Gallery");
    public static final APP NOTE = new APP("34", "com.mitara.notes", "com.mitara.notes.NotesActivity");
    public static final APP CALENDAR = new APP("34", "com.android.calendar", "com.android.calendar.AllInOneActivity");
    public static final APP CLOCK = new APP("34", "com.mitara.clock", "com.mitara.clock.activity.ClockActivity");
    public static final APP MUSIC = new APP("34", "com.mitara.music", "com.mitara.music.activities.MusicMain");
    public static final APP SETTINGS = new APP("34", "com.android.settings", "com.android.settings.Settings");
    public static final APP EMAIL = new APP("34", "com.android.email", "com.android.email.activity.Welcome");
    public static final APP CALCULATOR = new APP("34", "com.mitara.calculator", "com.mitara.calculator.Calculator");
    public static final APP RECORDER = new APP("34", "com.mitara.recorder", "com.mitara.recorder.activity.EmptyActivity");
    public static final APP WEATHER = new APP("34", "com.mitara.weather", "com.mitara.weather.CityWeather");
    public static final APP SEARCH = new APP("34", "com.mitara.quicksearch", "com.android.quicksearchbox.SearchActivity",
            new String[] {"com.android.quicksearchbox;com.android.quicksearchbox.SearchActivity"});
    public static final APP WIZARD = new APP("34", "com.mitara.setupwizard", "com.mitara.setupwizard.launcherguidance.LauncherGuidanceActivity");
    public static final APP CLOUD_SYNC = new APP("34", "com.mitara.cloudsync", "com.mitara.cloudsync.AccountsActivityLauncher",
            new String[]{"com.mitara.cloudsync;com.mitara.accounts.AccountsActivity"});
    public static final APP DOWNLOAD = new APP("34", "com.android.providers.downloads.ui", "com.android.providers.downloads.ui.SplashActivity");
    // 游戏
    public static final APP GAME_STORE = new APP("34", "com.mitara.gamestore", "com.mitara.gamestore.GameStoreActivity");
    public static final APP SARA = new APP("34", "com.mitara.sara", "com.mitara.sara.SpeechNowActivity");
    // 安全中心
    public static final APP SECURITY_CENTER = new APP("34", "com.mitara.securitycenter", "com.mitara.securitycenter.SecurityCenterActivity");
    public static final APP REMOTE_ASSISTANCE = new APP("34", "com.mitara.handinhand", "com.mitara.handinhand.activity.HomeActivity");
    public static final APP DRIVING_MODE = new APP("34", "com.mitara.drivingmode", "com.mitara.drivingmode.MainActivity");
    public static final APP FILE_MANAGER = new APP("34", "com.mitara.filemanager", "com.draberen.filemanager.MainActivity");
    public static final APP SMARTISAN_BBS = new APP("34", "com.draberen.bbs", "com.draberen.bbs.activity.MainActivity_");

    /**
     * Must come after the constants: static fields initialize in textual order, so a constant
     * declared below this line would be put into the array as null. It lists all 26 constants
     * above.
     */
    public static final APP[] SYSTEM_APPS = {
        PHONE, BROWSER, MMS, APP_STORE,
        CAMERA, GALLERY, NOTE, CALENDAR,
        CLOCK, MUSIC, SETTINGS, EMAIL,
        CALCULATOR, GAME_STORE, WEATHER, SECURITY_CENTER,
        RECORDER, SEARCH, CLOUD_SYNC, DOWNLOAD,
        WIZARD, SARA, DRIVING_MODE, REMOTE_ASSISTANCE,
        SMARTISAN_BBS, FILE_MANAGER };

    /**
     * Keyed by package only; cmp and oldNames are not consulted, so if two entries shared a
     * package, the later one's category would replace the earlier one.
     */
    public static final Map<String, String> SYSTEM_APP_CATEGORY = new HashMap<String, String>();
    static {
        // Runs after SYSTEM_APPS is built because the block follows it. No two entries share a
        // package and every entry is in category "34", so the map ends with 26 keys, all mapping
        // to "34".
        for (APP app : SYSTEM_APPS) {
            SYSTEM_APP_CATEGORY.put(app.pkg, app.categoryId);
        }
    }
}
