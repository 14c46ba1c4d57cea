/*
 * Identifiers and a payload helper for tracker events. Each event id is the product prefix
 * followed by a four-digit suffix, so EVENT_ID_EDIT_MODE is "A260003". EventData collects string
 * key-value pairs and turns them into a JSON object string, which LauncherAgent.event sends along
 * with an id.
 */
package com.mitara.home.tracker;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

public class TrackerConstants {

    public static final String PRODUCT_ID = "A26";

    public static final String EVENT_ID_LAUNCHER_SETTING = PRODUCT_ID + "0002";

    public static final String EVENT_ID_EDIT_MODE = PRODUCT_ID + "0003";

    /**
     * Payload values for the sort-order events, one per sort choice, kept as strings so they can
     * be put into EventData directly.
     */
    public static final String EVENT_DATA_SORT_APP_BY_CATEGORY = "0";
    public static final String EVENT_DATA_SORT_APP_BY_INSTALL_TIME = "1";
    public static final String EVENT_DATA_SORT_APP_BY_COLOR = "2";
    public static final String EVENT_DATA_SORT_APP_BY_USAGE_FREQUENCY = "3";

    public static final String EVENT_ID_SORT_APP_OK = PRODUCT_ID + "0004";

    public static final String EVENT_ID_SORT_APP_CANCEL = PRODUCT_ID + "0005";

    public static final String EVENT_ID_EDIT_MODE_BY_DOCK = PRODUCT_ID + "0006";

    public static final String EVENT_ID_EDIT_MODE_BY_PINCH = PRODUCT_ID + "0007";

    public static final String EVENT_ID_OPEN_SEARCH_BY_SWIPING_UP = PRODUCT_ID + "0008";

    public static final String EVENT_ID_OPEN_SEARCH_BY_APP = PRODUCT_ID + "0009";

    public static final String EVENT_ID_TOUCH_OPEN_ABOUT = PRODUCT_ID + "0010";

    public static final String EVENT_ID_TOUCH_COPY_WEICHAT = PRODUCT_ID + "0013";
    public static final String EVENT_ID_TOUCH_COPY_WEIBO = PRODUCT_ID + "0014";
    public static final String EVENT_ID_TOUCH_OPEN_OFFICAL = PRODUCT_ID + "0015";
    public static final String EVENT_ID_TOUCH_USER_EXP = PRODUCT_ID + "0016";


    public static class EventData {
        /**
         * HashMap keeps no key order, so keys can appear in the JSON in any order; putting a key
         * twice keeps only the last value.
         */
        protected HashMap<String, String> mEventMap;
        public EventData() {
            mEventMap = new HashMap<String, String>();
        }
        public void put(String key, String value) {
            mEventMap.put(key, value);
        }
        @Override
        public String toString() {
            return map2Json(mEventMap);
        }
        /**
         * Serialises with a new Jackson ObjectMapper on each call; a map holding "type" to "2"
         * gives {"type":"2"}, and on JsonProcessingException the error is printed and null is
         * returned.
         */
        public static String map2Json(HashMap maps) {
            String jsonData = null;
            ObjectMapper mapper = new ObjectMapper();
            try {
                jsonData = mapper.writeValueAsString(maps);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return jsonData;
        }
    }

}
