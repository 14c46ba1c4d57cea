/*
 * Holds analytics event ids and sort-mode codes, plus EventData, a string key/value map that
 * Jackson serializes to a JSON object through toString.
 */
package com.mitara.launcher.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

public class Tracker {
    /**
     * A later put with an existing key replaces the earlier value, so put("sort","2") then
     * toString gives {"sort":"2"}.
     */
    public static class EventData {
        protected HashMap<String, String> mEventMap = new HashMap<String, String>();

        public void put(String key, String value) {
            mEventMap.put(key, value);
        }

        public String toString() {
            return map2Json(mEventMap);
        }

        /**
         * A new ObjectMapper is built on each call; on JsonProcessingException the stack trace is
         * printed and null is returned instead of JSON.
         */
        public static String map2Json(HashMap o) {
             ObjectMapper mapper = new ObjectMapper();
             String s = null;
             try {
                 s = mapper.writeValueAsString(o);
             } catch (JsonProcessingException e) {
                 e.printStackTrace();
             }
             return s;
         }

    }

    /**
     * The event ids below start with this value, e.g. "A26" followed by "0002".
     */
    public static final String PRODUCT_ID = "A26";

    /**
     * Sort codes are strings, so they can go straight into EventData values.
     */
    public static final String EVENT_DATA_SORT_APP_BY_CATEGORY = "0";
    public static final String EVENT_DATA_SORT_APP_BY_INSTALL_TIME = "1";
    public static final String EVENT_DATA_SORT_APP_BY_COLOR = "2";
    public static final String EVENT_DATA_SORT_APP_BY_USAGE_FREQUENCY = "3";

    // 进入桌面设置
    public static final String EVENT_ID_LAUNCHER_SETTING = "A260002";
    // 进入编辑模式
    public static final String EVENT_ID_EDIT_MODE = "A260003";

    // 桌面排列点击确定
    public static final String EVENT_ID_SORT_APP_OK = "A260004";
    // 桌面排列点击取消
    public static final String EVENT_ID_SORT_APP_CANCEL = "A260005";
}
