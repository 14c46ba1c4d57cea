/*
 * Holds the launcher's base and page mode in a singleton and copies stored settings into the
 * static `Constants` fields. `init` first seeds SettingDB with default values when no launcher
 * settings exist, then `loadFromSetting` reads each key back and derives flags, page style and
 * modes from it. The static helpers read and write single keys through SettingDB. The
 * `updateAndNotice` variants also notify content observers of the key's URI after writing.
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

public class SysConfig {
    /**
     * Both stay -1 until `loadFromSetting` has mapped a valid launcher_mode.
     */
    private int mBaseMode = -1;
    private int mComplexMode = -1;
    
    private int mOldComplexMode = -1;
    
    private static final LOG log = LOG.getInstance(SysConfig.class);
    /**
     * Created eagerly when the class loads, so `getInstance` never returns null.
     */
    private static SysConfig mInstance = new SysConfig();
    
    private SysConfig() {
    }

    public int getBaseMode() {
        return mBaseMode;
    }
    
    public int getComplexMode() {
        return mComplexMode;
    }
    
    public int getOldComplexMode() {
        return mOldComplexMode;
    }
    
    public static SysConfig getInstance() {
        return mInstance;
    }
    
    /**
     * Builds one row per map entry with "key" and "value" columns, in the map's iteration order. A
     * null map gives null and an empty map gives an empty list.
     */
    private List<ContentValues> getSettingContentValueList(HashMap<String ,String> data){
        if(data == null){
            return null;
        }
        
        List<String> keyList = new ArrayList<String>(data.keySet());
        List<ContentValues> contentValueList = new ArrayList<ContentValues>();
        for (String key : keyList) {
            String value = data.get(key);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            contentValueList.add(values);
        }
        
        return contentValueList;
    }

    /**
     * Seeding must come before loading, so the first launch reads the defaults instead of each
     * read's fallback value.
     */
    public void init(Context context) {
        final boolean isSettingExist = SettingDB.isLauncherSettingExist();
        if (!isSettingExist) {
            initSettingDB(context);
        }
        loadFromSetting(context);
    }
    
    private void hardCodeSettingConfig() {
        log.error("DEBUG", "hard code setting config");
        Constants.SHOW_APP_NAME = true;
        Constants.SHOW_MESSAGE_FLAG = true;
        Constants.ENABLE_SWEEP_MESSAGE_FLAG = !Constants.SHOW_MESSAGE_FLAG;

        Constants.OPEN_APP_IN_MULTI_PAGE_MODE = false;

        Constants.sPageStyle = 1;
        int style = Constants.sPageStyle;
        Constants.setPageStyle(style);
        if (style == 1) {
            Constants.MULTI_PAGE_MODE = 3;
        } else {
            Constants.MULTI_PAGE_MODE = 5;
        }
        Constants.sHandHabit = Constants.HandHabit.RIGHT;
    }
    
    /**
     * Try to init default setting value to DB
     * @param context
     */
    private void initSettingDB(Context context) {
        log.error("A140", "init setting default value");
        // Every value is stored as a string, booleans as "true" or "false", and SettingDB's typed
        // readers parse them back.
        HashMap<String, String> data = new HashMap<String, String>();
        //icon setting
        data.put("launcher_hide_lable", Boolean.FALSE.toString());
        data.put("launcher_hide_badge", Boolean.FALSE.toString());
        data.put("launcher_badge_swipe_clean", Boolean.FALSE.toString());
        data.put("launcher_unlock_animation_enabled", "0");
        //mode setting
        data.put("launcher_mode", "9");
        data.put("multi_block_mode", "36");
        data.put("fast_launch_app_on", "0");
        //one hand mode setting
        data.put("one_hand_mode", "1");
        data.put("enable_sync_app_icon", Boolean.TRUE.toString());
        data.put("enable_cellular", Boolean.FALSE.toString());
        //Scroll animation pad setting
        data.put("page_flip_animation","0");
        String id = context.getResources().getString(R.string.theme_default_id);
        data.put("launcher_theme", id);
        List<ContentValues> settings = getSettingContentValueList(data);
        SettingDB.initLauncherSetting(settings);
    }
    
    private void loadFromSetting(Context context) {
        log.info("DEBUG", "loadFromSetting begin !");
        try {
            // The key stores "hide", so the flag is inverted. Stored "false" gives SHOW_APP_NAME
            // true, and a missing key falls back to true, which hides names.
            final boolean showAppName = readSetting("launcher_hide_lable", true);
            Constants.SHOW_APP_NAME = !showAppName;
            log.error("A140", "Constants.SHOW_APP_NAME = " + Constants.SHOW_APP_NAME);
            
            // Same inversion as above, but a missing key defaults to showing the badge.
            final boolean showMessageFlag = readSetting("launcher_hide_badge", false);
            Constants.SHOW_MESSAGE_FLAG = !showMessageFlag;
            log.error("A140", "Constants.SHOW_MESSAGE_FLAG = " + Constants.SHOW_MESSAGE_FLAG);
            
            Constants.ENABLE_SWEEP_MESSAGE_FLAG = readSetting("launcher_badge_swipe_clean", true);
            //Swipe clean is only enabled while the message flag is shown
            if (Constants.ENABLE_SWEEP_MESSAGE_FLAG && !Constants.SHOW_MESSAGE_FLAG) {
                Constants.ENABLE_SWEEP_MESSAGE_FLAG = false;
            }
            log.error("A140", "Constants.ENABLE_SWEEP_MESSAGE_FLAG = " + Constants.ENABLE_SWEEP_MESSAGE_FLAG);
            Constants.ENABLE_SYNC_APP_ICON = readSetting("enable_sync_app_icon", true);
            log.error("A140", "Constants.ENABLE_SYNC_APP_ICON = " + Constants.ENABLE_SYNC_APP_ICON);
            Constants.ENABLE_CELLULAR = readSetting("enable_cellular", false);
            log.error("A140", "Constants.ENABLE_CELLULAR = " + Constants.ENABLE_CELLULAR);
            // Runs after the sync-icon and cellular flags have been assigned from settings.
            StatusReceiver.updateStatus();
            //Unlock animation
            String value = readSetting("launcher_unlock_animation_enabled", "1");
            // Accepts "1" or "true" as enabled. The seeded "0" disables it, while a missing key
            // falls back to "1" and enables it.
            Constants.ENABLE_UNLOCK_ANIMATION = "1".equals(value) || "true".equals(value);
            log.error("A140", "mEnableUnlockAnimation = " + Constants.ENABLE_UNLOCK_ANIMATION);

            //mode setting
            int baseMode = readSetting("launcher_mode", 9);
            // Only codes 9 and 16 are valid. Any other code throws here, and the outer catch then
            // skips every later setting: page style, both page-mode fields, fast launch, hand mode
            // and scroll animation keep their earlier values.
            switch (baseMode) {
                case 9:
                    mBaseMode = 1;
                    break;
                case 16:
                    mBaseMode = 4;
                    break;
                default:
                    throw new IllegalArgumentException("loadFromSetting error by illegal base mode ["+baseMode+"]");
            }
            log.error("A140", "mBaseMode = " + Constants.getModeName(mBaseMode));
            // Base mode 4 (from code 16) selects page style 2 with MULTI_PAGE_MODE 5. Otherwise
            // the result is style 1 with mode 2.
            if (mBaseMode == 4) {
                Constants.setPageStyle(2);
                Constants.MULTI_PAGE_MODE = 5;
            } else {
                Constants.setPageStyle(1);
                Constants.MULTI_PAGE_MODE = 2;
            }
            mComplexMode = Constants.MULTI_PAGE_MODE;
            log.error("A140", "mComplexMode = " + Constants.getModeName(mComplexMode));
            
            log.error("DEBUG", "Constants.MULTI_PAGE_MODE=["+
                    Constants.getModeName(Constants.MULTI_PAGE_MODE)+"]");
            // If `Constants` rejects the derived page mode, both it and mComplexMode fall back to
            // 2.
            if (!Constants.verifyComplexMode(Constants.MULTI_PAGE_MODE)) {
                Constants.MULTI_PAGE_MODE = 2;
                mComplexMode = Constants.MULTI_PAGE_MODE;
            }

            int openAppTag = readSetting("fast_launch_app_on", 0);
            // Only the exact value 1 turns fast launch on, so 2 or -1 leave it off.
            Constants.OPEN_APP_IN_MULTI_PAGE_MODE = openAppTag == 1;
            log.error("A140", "Constants.OPEN_APP_IN_MULTI_PAGE_MODE = " + Constants.OPEN_APP_IN_MULTI_PAGE_MODE);
            try {
                // Hand mode is read from SettingDB, where initSettingDB seeds one_hand_mode. 0
                // means left and any other value right. A failure here is caught locally, so the
                // scroll animation setting is still read.
                int handMode = readSetting("one_hand_mode", 1);
                if (handMode == 0) {
                    Constants.sHandHabit = Constants.HandHabit.LEFT;
                } else {
                    Constants.sHandHabit = Constants.HandHabit.RIGHT;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.SCROLL_ANIMATION_TYPE = readSetting("page_flip_animation", 0);
        } catch(Exception e) {
            log.error("Init fail, "+e.getMessage());
            e.printStackTrace();
        }
        log.info("DEBUG", "loadFromSetting done !");
    }

    /**
     * Parses the stored string itself instead of using SettingDB's integer reader. A missing key
     * reads as "" and fails to parse, so "12" gives 12 while "" or "abc" give def.
     */
    public static int getIntFromDB(String name, int def) {
        String value = SettingDB.readString(name, "");
        int intV = def;
        try {
            intV = Integer.parseInt(value);
        } catch(Exception e) {
        }
        return intV;
    }

    public static String getStringFromDB(String name, String def) {
        String value = SettingDB.readString(name, def);
        return value;
    }
    
    /**
     * The `readSetting` overloads delegate straight to SettingDB's typed reads. How values are
     * parsed and which default applies is decided there.
     */
    public static String readSetting(String name, String def) {
    	return SettingDB.readString(name, def);
    }
    
    public static int readSetting(String name, int def) {
    	return SettingDB.readInt(name, def);
    }
    
    public static boolean readSetting(String name, boolean def) {
    	return SettingDB.readBool(name, def);
    }
    
    public static long readSetting(String name, long def) {
    	return SettingDB.readLong(name, def);
    }
    
    public static void updateSetting(String name, String value) {
    	SettingDB.setString(name, value);
    }
    
    public static void updateSetting(String name, int value) {
    	SettingDB.setInt(name, value);
    }
    
    public static void updateSetting(String name, boolean value) {
    	SettingDB.setBool(name, value);
    }
    
    /**
     * The boolean is written as the string "true" or "false", the same form `initSettingDB` uses.
     */
    public static void updateAndNotice(String name, boolean value, Context context) {
        String vs = Boolean.FALSE.toString();
        if (value) {
            vs = Boolean.TRUE.toString();
        }
        updateAndNotice(name, vs, context);
    }
    
    public static void updateAndNotice(String name, int value, Context context) {
        // The int is written in decimal string form, for example 5 as "5".
        updateAndNotice(name, ""+value, context);
    }
    
    /**
     * The value is written before `notifyChange`, so an observer that rereads the setting when
     * notified sees the new value.
     */
    public static void updateAndNotice(String name, String value, Context context) {
        Uri uri = ApplicationProxy.getUriByName(name);
        updateSetting(name, value);
        log.error("DEBUG", "updateAndNotice => " + uri);
        context.getContentResolver().notifyChange(uri, null);
    }
    
    /**
     * Writes a long without notifying observers, unlike the `updateAndNotice` variants.
     */
    public static void updateSetting(String key, long value) {
        SettingDB.setLong(key, value);
    }
}
