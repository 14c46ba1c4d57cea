/*
 * Loads launcher preferences from SettingDB into a process-wide singleton and into static fields
 * of Constants, and seeds the database with defaults the first time. init must run first: it
 * writes the default key/value rows only when SettingDB reports no launcher settings, then
 * loadFromSetting reads the keys back and derives the page style and page modes from
 * "launcher_mode". The static readSetting and updateSetting overloads pass straight through to
 * SettingDB. updateAndNotice writes through updateSetting and then sends a content-resolver change
 * notification. The per-flag refresh methods reread one key and keep the cached field and its
 * Constants mirror in step.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mitara.home.R;
import com.mitara.home.net.StatusReceiver;
import com.mitara.launcher.ApplicationProxy;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.setting.SettingDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LauncherSettings {

    private final static LOG log = LOG.getInstance(LauncherSettings.class);

    /**
     * Created eagerly at class load, so getInstance never returns null; the two mode fields stay
     * -1 until loadFromSetting reaches their assignments.
     */
    private static LauncherSettings mInstance = new LauncherSettings();
    /**
     * A load that gets past the switch sets it to 1 (stored mode 9) or 4 (stored mode 16).
     */
    private int mBaseMode = -1;
    /**
     * Copied from Constants.MULTI_PAGE_MODE after the single-page cross-check, so a load that
     * reaches the copy sets it to 2 or 5.
     */
    private int mComplexMode = -1;

    //hide app title
    private boolean mHideAppTitle = false;
    //hide message flag
    private boolean mHideMessageFlag = false;
    // sweep message flag
    private boolean mEnableSweepMessageFlag = true;
    // unlock animation
    private boolean mEnableUnlockAnimation = true;

    private LauncherSettings() {
    }

    public int getBaseMode() {
        return mBaseMode;
    }

    public int getComplexMode() {
        return mComplexMode;
    }

    public static LauncherSettings getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "LauncherSettings : init begin !");
        }
        // Seeding runs only when no launcher rows exist, so stored user choices are not replaced
        // by defaults; loading follows in both cases.
        boolean isSettingExist = SettingDB.isLauncherSettingExist();
        if (!isSettingExist) {
            initSettingDB(context);
        }
        loadFromSetting(context);
    }

    private void hardCodeSettingValues() {
        // hard-coded default settings
        mHideAppTitle = false;
        mHideMessageFlag = false;
        mEnableSweepMessageFlag = true;

        Constants.SHOW_APP_NAME = !mHideAppTitle;
        Constants.SHOW_MESSAGE_FLAG = !mHideMessageFlag;
        Constants.ENABLE_SWEEP_MESSAGE_FLAG = mEnableSweepMessageFlag;

        Constants.ENABLE_LAUNCH_FLIP_ANIMATION = false;

        boolean openAppInMultiPageMode = false;
        Constants.OPEN_APP_IN_MULTI_PAGE_MODE = openAppInMultiPageMode;

        int pageStyle = Constants.sPageStyle;
        Constants.setPageStyle(pageStyle);
        if (pageStyle == 1) {
            Constants.MULTI_PAGE_MODE = 3;
        } else {
            Constants.MULTI_PAGE_MODE = 5;
        }
        Constants.sHandHabit = Constants.HandHabit.RIGHT;
    }

    private void initSettingDB(Context context) {
        log.error("A140","init setting default value");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("launcher_hide_lable", Boolean.FALSE.toString());
        map.put("launcher_hide_badge",Boolean.FALSE.toString());
        map.put("launcher_badge_swipe_clean", Boolean.FALSE.toString());
        map.put("launcher_unlock_animation_enabled", "false");

        // "9" is the stored launcher mode that loadFromSetting maps to base mode 1; the only other
        // value it accepts is 16.
        map .put("launcher_mode", "9");
        map .put("multi_block_mode", "36");
        map .put("fast_launch_app_on","0");

        // right hand mode by default (one-hand mode : hand habit)
        map.put("one_hand_mode","1");

        map.put(InterfaceDefine.ENABLE_SYNC_APP_ICON, Boolean.TRUE.toString());
        map.put("enable_cellular", Boolean.FALSE.toString());

        map.put("page_flip_animation","0");

        map.put(InterfaceDefine.ENABLE_SYNC_APP_ICON, Boolean.TRUE.toString());

        String defaultTheme = context.getResources().getString(R.string.theme_default_id);
        map.put("launcher_theme", defaultTheme);

        // Each map entry becomes one key/value row; HashMap iteration order is unspecified, so
        // rows reach SettingDB in no fixed order.
        List<ContentValues> valueList = getSettingContentValueList(map);

        SettingDB.initLauncherSetting(valueList);
    }

    /**
     * Returns null for a null map and an empty list for an empty one; each row carries the two
     * columns "key" and "value".
     */
    private List<ContentValues> getSettingContentValueList(HashMap<String, String> contentMap) {
        List<ContentValues> contentlist = null;

        if (contentMap != null) {
            List<String> list = new ArrayList<String>(contentMap.keySet());
            contentlist = new ArrayList<ContentValues>();
            for (String key : list) {
                String values = contentMap.get(key);
                ContentValues value = new ContentValues();
                value.put("key", key);
                value.put("value", values);
                contentlist.add(value);
            }
        }
        return contentlist;
    }

    private void loadFromSetting(Context context) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "loadFromSetting begin !");
        }
        context.getContentResolver();
        // Everything before the hand-habit block shares this try. An IllegalArgumentException from
        // the mode checks below, or any failed read, goes to the outer catch and skips all later
        // steps. Constants fields after the failure point keep whatever they held before.
        try {
        mHideAppTitle = readSetting("launcher_hide_lable", false);
        log.error("A140","mHideAppTitle = " + mHideAppTitle);

        mHideMessageFlag = readSetting("launcher_hide_badge", false);
        log.error("A140","mHideMessageFlag = " + mHideMessageFlag);
        mEnableSweepMessageFlag = readSetting("launcher_badge_swipe_clean", true);
        log.error("A140","mEnableSweepMessageFlag = " + mEnableSweepMessageFlag);

        Constants.ENABLE_SYNC_APP_ICON = readSetting(InterfaceDefine.ENABLE_SYNC_APP_ICON, true);
        log.error("A140","Constants.ENABLE_SYNC_APP_ICON = " + Constants.ENABLE_SYNC_APP_ICON);
        Constants.ENABLE_CELLULAR = readSetting("enable_cellular", false);
        log.error("A140","Constants.ENABLE_CELLULAR = " + Constants.ENABLE_CELLULAR);

        StatusReceiver.updateStatus();

        // Read as a raw string so that both "true" and "1" enable the animation; any other value,
        // including the seeded "false", disables it.
        String unlockAnimation = SettingDB.readString("launcher_unlock_animation_enabled", "false");
        boolean isEnableUnlockAnimation = "true".equals(unlockAnimation);
        if (!isEnableUnlockAnimation) {
            isEnableUnlockAnimation = "1".equals(unlockAnimation);
        }
        Constants.ENABLE_UNLOCK_ANIMATION = isEnableUnlockAnimation;

        // Only 9 and 16 are accepted: 9 gives base mode 1 and 16 gives base mode 4. Anything else
        // throws and ends the load through the outer catch.
        int launcherBaseMode = readSetting("launcher_mode", 9);
        switch (launcherBaseMode) {
            case 9:
                mBaseMode = 1;
                break;
            case 16:
                mBaseMode = 4;
                break;
            default: {
                throw new IllegalArgumentException("illegal base mode by " + launcherBaseMode);
            }
        }

        // Base mode 4 selects page style 2 with multi-page mode 5, and base mode 1 selects page
        // style 1 with multi-page mode 2. For the seeded value 9 that means style 1 and mode 2.
        if(mBaseMode == 4)
        {
            Constants.setPageStyle(2);
            Constants.MULTI_PAGE_MODE = 5;
        }
        else
        {
            Constants.setPageStyle(1);
            Constants.MULTI_PAGE_MODE = 2;
        }


        // Cross-checks Constants.SINGLE_PAGE_MODE against the multi-page mode just chosen: 1
        // allows 2 or 3, 4 allows only 5, and any other single-page value skips the check.
        if (Constants.SINGLE_PAGE_MODE == 1) {
            if (Constants.MULTI_PAGE_MODE != 2
                    && Constants.MULTI_PAGE_MODE != 3) {
                throw new IllegalArgumentException("single page mode is 9, multi page mode error ["
                        + Constants.MULTI_PAGE_MODE + "]");
            }
        } else if (Constants.SINGLE_PAGE_MODE == 4) {
            if (Constants.MULTI_PAGE_MODE != 5) {
                throw new IllegalArgumentException("single page mode is 16, multi page mode error ["
                        + Constants.MULTI_PAGE_MODE + "]");
            }
        }

        mComplexMode = Constants.MULTI_PAGE_MODE;
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "LauncherSettings => Constants.MULTI_PAGE_MODE=" + "["
                    + Constants.getModeName(Constants.MULTI_PAGE_MODE) + "]");
        }
        // A false result throws into the outer catch, so the display flags and app-open setting
        // below are not applied.
        if (!Constants.verifyComplexMode(Constants.MULTI_PAGE_MODE)) {
            throw new IllegalArgumentException("can't get multi page mode from setting !");
        }

        // Any nonzero stored value turns on opening apps in multi-page mode; 0, the seeded
        // default, turns it off.
        int openAppInMultiPageMode = readSetting("fast_launch_app_on", 0);
        boolean openAppInNavigationMode = true;
        if (openAppInMultiPageMode == 0) {
            openAppInNavigationMode = false;
        }

        Constants.SHOW_APP_NAME = !mHideAppTitle;
        Constants.SHOW_MESSAGE_FLAG = !mHideMessageFlag;
        Constants.ENABLE_SWEEP_MESSAGE_FLAG = mEnableSweepMessageFlag;

        Constants.ENABLE_LAUNCH_FLIP_ANIMATION = false;

        Constants.OPEN_APP_IN_MULTI_PAGE_MODE = openAppInNavigationMode;
        // The inner catch keeps a failure here from discarding the assignments above. Hand habit
        // comes from SettingDB with default 1, so right hand; only 0 means left.
        try {
            int handHabit = readSetting("one_hand_mode", 1);
            if (handHabit == 0) {
                Constants.sHandHabit = Constants.HandHabit.LEFT;
            } else {
                Constants.sHandHabit = Constants.HandHabit.RIGHT;
            }

            Constants.SCROLL_ANIMATION_TYPE = readSetting("launcher_page_animation", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        } catch (Exception e) {
            // The failure is logged and swallowed, so init returns normally whether the load
            // finished or stopped partway.
            log.error("Init fail, " + e.getMessage());
            e.printStackTrace();
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "loadFromSetting done !");
        }
    }

    /**
     * Reads "one_hand_mode" from SettingDB with default 0 (left hand), while loadFromSetting reads
     * it from SettingDB with default 1.
     */
    public static void updateHandHabit(Context context)
    {
        context.getContentResolver();
        try {

            int handHabit = readSetting("one_hand_mode", 0);

            // If the read throws, sHandHabit keeps its previous value because the catch only
            // prints the stack trace.
            if (handHabit == 0) {
                Constants.sHandHabit = Constants.HandHabit.LEFT;
            } else {
                Constants.sHandHabit = Constants.HandHabit.RIGHT;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getHideAppTitleFromSystem(Context context) {
        // Passes true as the default, the reverse of the false that loadFromSetting passes for the
        // same key.
        mHideAppTitle = readSetting("launcher_hide_lable", true);
        Constants.SHOW_APP_NAME = !mHideAppTitle;
        return mHideAppTitle;
    }

    public boolean getHideMessageFlagFromSystem(Context context) {
        mHideMessageFlag = readSetting("launcher_hide_badge", false);
        Constants.SHOW_MESSAGE_FLAG = !mHideMessageFlag;
        return mHideMessageFlag;
    }

    public boolean getEnableSweepMessageFlagFromSystem(Context context) {
        mEnableSweepMessageFlag = readSetting("launcher_badge_swipe_clean", true);
        Constants.ENABLE_SWEEP_MESSAGE_FLAG = mEnableSweepMessageFlag;
        return mEnableSweepMessageFlag;
    }

    public boolean isHideAppTitle() {
        return mHideAppTitle;
    }

    public boolean isHideMessageFlag() {
        return mHideMessageFlag;
    }

    public boolean enableSweepMessageFlag() {
        return mEnableSweepMessageFlag;
    }

    /**
     * The overload is chosen by the static type of the default, so readSetting(key, 0) resolves to
     * the int reader; pass 0L to reach readLong.
     */
    public static String readSetting(String key, String defValue) {
        return SettingDB.readString(key, defValue);
    }

    public static int readSetting(String key, int defValue) {
        return SettingDB.readInt(key, defValue);
    }

    public static boolean readSetting(String key, boolean defValue) {
        return SettingDB.readBool(key, defValue);
    }

    public static long readSetting(String key, long defValue) {
        return SettingDB.readLong(key, defValue);
    }

    /**
     * The boolean and int updateAndNotice variants do not use these typed setters; they convert to
     * text and store through updateSetting(String, String).
     */
    public static void updateSetting(String key, long value) {
        SettingDB.setLong(key, value);
    }

    public static void updateSetting(String key, String value) {
        SettingDB.setString(key, value);
    }

    public static void updateSetting(String key, int value) {
        SettingDB.setInt(key, value);
    }

    public static void updateSetting(String key, boolean value) {
        SettingDB.setBool(key, value);
    }

    public static String getStringFromDB(String key,String defValue){
        String value = SettingDB.readString(key, defValue);
        return value;
    }

    public static void updateAndNotice(String key, boolean value, Context context) {
        String strValue = Boolean.FALSE.toString();
        if (value) {
            strValue = Boolean.TRUE.toString();
        }
        updateAndNotice(key, strValue, context);
    }

    public static void updateAndNotice(String key, int value, Context context) {
        // value + "" produces decimal text, for example 16 becomes "16", which is then stored with
        // the string setter.
        updateAndNotice(key, value + "", context);
    }

    public static void updateAndNotice(String key, String value, Context context) {
        // The write comes before the notification so that observers which reread on change see the
        // new value; the URI comes from ApplicationProxy.getUriByName for the same key.
        updateSetting(key, value);
        Uri target = ApplicationProxy.getUriByName(key);
        context.getContentResolver().notifyChange(target, null);
    }

}
