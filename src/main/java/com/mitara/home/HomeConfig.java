/*
 * Holds static launcher configuration in three parts. The first is a list of package names kept
 * off the switch icon layer view. The second is the delivery channel id, with a table of known ids
 * and a check of whether the market feature applies to a channel. The third is a table of GPU
 * renderer strings with capability flags: updateGlConfigByRenderInfo matches a renderer string
 * against it and, on a match, turns off mipmap textures in Constants or polygon offset in
 * LayerManager. It only ever disables these features, never re-enables them.
 */
package com.mitara.home;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.LayerManager;

import java.util.HashMap;
import java.util.Map;

public class HomeConfig {
    public static boolean ENABLE_SMARTISAN_MARKET = true;

    /*
     * App list which will not show on switch icon layer view.
     */
    public static final String[] DISABLE_LIST_IN_SWITCH_ICON_VIEW = {
        // Market
        "com.draberen.appstore",      // AppStore
        "com.draberen.gamestore",     // GameStore

        // Contacts
        "com.draberen.mms",        // MMS
        "com.draberen.contacts",   // Contacts
        "com.draberen.cloudsync",  // CloudSync

        // Others
        "com.mitara.home.downloader",
    };

    /**
     * Channel ID for each delivery version.
     * <ul>
     * <li>channelId for Smartisan offical version is 0
     * <li>channelId for HuaWei is 205
     * <li>channelId for Oppo is 203
     * <li>channelId for Lenovo is 204
     * <li>channelId for Meizu is 202
     * <li>channelId for Xiaomi is 201
     * <li>channelId for Anzhi is 108
     * <li>channelId for WanDouJia is 107
     * <li>channelId for QQYingYongBao is 104
     * <li>channelId for 360 is 103
     * <li>channelId for Baidu is 102
     * <li>channelId for Google is 101
     * </ul>
     */
    public static int CHANNEL_ID = ChannelRules.CHANNEL_ID_OFFICAL;

    /**
     * Numeric channel ids and the rules built on them. Ids are plain ints, so an unknown id passes
     * through every check and matches nothing.
     */
    public static class ChannelRules {
        public static final int CHANNEL_ID_OFFICAL = 0;
        public static final int CHANNEL_ID_GOOGLE = 101;
        public static final int CHANNEL_ID_BAIDU = 102;
        public static final int CHANNEL_ID_360 = 103;
        public static final int CHANNEL_ID_TECENT = 104;
        public static final int CHANNEL_ID_UC = 105;
        public static final int CHANNEL_ID_WANGDOUJIA = 107;
        public static final int CHANNEL_ID_ANZHI = 108;
        public static final int CHANNEL_ID_XIAOMI = 201;
        public static final int CHANNEL_ID_MEIZU = 202;
        public static final int CHANNEL_ID_OPPO = 203;
        public static final int CHANNEL_ID_LENOVO = 204;
        public static final int CHANNEL_ID_HUAWEI = 205;

        /**
         * Channels for which the market check below answers true; the list holds only id 0.
         */
        public static final int[] ENABLE_SMARTISAN_MARKET_LIST = {
            ChannelRules.CHANNEL_ID_OFFICAL,
        };

        public static final int[] DISABLE_SMARTISAN_MARKET_LIST = {
            ChannelRules.CHANNEL_ID_TECENT,
        };

        /**
         * Linear scan of the enable list alone. With its single entry, channel 0 returns true and
         * any other id, such as 104, returns false.
         */
        public static boolean supportSmartisanMarket(int channelId) {
            for (int id : ChannelRules.ENABLE_SMARTISAN_MARKET_LIST) {
                if (id == channelId) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Maps each channel id to a lowercase label, filled once in the static block when the
         * class loads.
         */
        private static final Map<Integer, String> channelMap = new HashMap<Integer, String>();
        static {
            channelMap.put(CHANNEL_ID_OFFICAL, "offical");
            channelMap.put(CHANNEL_ID_GOOGLE, "google");
            channelMap.put(CHANNEL_ID_BAIDU, "baidu");
            channelMap.put(CHANNEL_ID_360, "360");
            channelMap.put(CHANNEL_ID_TECENT, "tecent");
            channelMap.put(CHANNEL_ID_UC, "uc");
            channelMap.put(CHANNEL_ID_WANGDOUJIA, "wandoujia");
            channelMap.put(CHANNEL_ID_ANZHI, "anzhi");
            channelMap.put(CHANNEL_ID_XIAOMI, "xiaomi");
            channelMap.put(CHANNEL_ID_MEIZU, "meizu");
            channelMap.put(CHANNEL_ID_OPPO, "oppo");
            channelMap.put(CHANNEL_ID_LENOVO, "lenovo");
            channelMap.put(CHANNEL_ID_HUAWEI, "huawei");
        }
    }

    /**
     * One row of the renderer table. Only render and the two support flags take part in matching
     * and in the settings changes.
     */
    public static class PhoneInfo {
        public String name;
        public String render;
        public String openGLES;
        public String desc;
        /**
         * Both constructors assign these flags, so the true defaults never survive construction.
         */
        public boolean supportMipMap = true;
        public boolean supportPolygonOffset = true;
        public PhoneInfo(String name, String render, String openGLES, String desc, boolean supportMipMap, boolean supportPolygonOffset) {
            this.name = name;
            this.render = render;
            this.openGLES = openGLES;
            this.desc = desc;
            this.supportMipMap = supportMipMap;
            this.supportPolygonOffset = supportPolygonOffset;
        }
        /**
         * Short form used by the table entries below; name, openGLES and desc stay null.
         */
        public PhoneInfo(String render, boolean supportMipMap, boolean supportPolygonOffset) {
            this.render = render;
            this.supportMipMap = supportMipMap;
            this.supportPolygonOffset = supportPolygonOffset;
        }
    }
    /**
     * Entries take the renderer string, then whether mipmap is supported, then whether polygon
     * offset is supported. A false flag is what triggers a change in updateGlConfigByRenderInfo.
     */
    public static PhoneInfo P1 = new PhoneInfo("PowerVR SGX 544MP", false, false);
    public static PhoneInfo P2 = new PhoneInfo("Adreno (TM) 320", true,  false);
    public static PhoneInfo P3 = new PhoneInfo("Vivante GC4000",   false, false);
    public static PhoneInfo P4 = new PhoneInfo("Mali-400 MP",      false, false);
    public static PhoneInfo P5 = new PhoneInfo("NVIDIA Tegra",     false, true);
    public static PhoneInfo P6 = new PhoneInfo("Mali-450 MP",      false, true);
    public static PhoneInfo P7 = new PhoneInfo("PowerVR Rogue G6200", false, true);
    /**
     * Searched in this order. The renderer strings are all distinct, so at most one entry matches.
     */
    public static PhoneInfo[] PHONE_ARR = new PhoneInfo[] {P1, P2, P3, P4, P5, P6, P7};

    /**
     * Compares the whole string with case-sensitive equals, so a renderer string with extra text
     * matches no entry and changes nothing; null also changes nothing. Example: P2's string has
     * mipmap true and polygon offset false, so only closePolygonOffset is called, while P1's
     * string triggers both changes.
     */
    public static void updateGlConfigByRenderInfo(String render) {
        if (render != null) {
            for (PhoneInfo phoneInfo : PHONE_ARR) {
                if (phoneInfo != null) {
                    if (phoneInfo.render != null && render.equals(phoneInfo.render)) {
                        if (!phoneInfo.supportMipMap) {
                            Constants.sIsSupportMipMapTexture = false;
                        }
                        if (!phoneInfo.supportPolygonOffset) {
                            LayerManager.getInstance().closePolygonOffset();
                        }
                        break;
                    }
                }
            }
        }
    }
}
