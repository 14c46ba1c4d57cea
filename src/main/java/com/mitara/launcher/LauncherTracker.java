/*
 * Singleton that turns launcher UI actions and settings changes into keyed records. Public
 * onEvent* methods pass an EVENT_* key with a null label to onClick and then call flush. The
 * private page-status methods wrap a number or ratio in a one-field JSON string via getJSONData,
 * pass it to onStatusDataChanged under a STATUS_* key, set mNeedFlush and then call flush.
 * Separate helpers read and write int and string values in one private SharedPreferences file,
 * using the context that init stores.
 */
package com.mitara.launcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherTracker {
    private static LauncherTracker mTracker;
    /**
     * Application context set by init; it stays null until then, so the preference helpers throw a
     * NullPointerException if init was never called.
     */
    private Context mContext;
    private boolean mNeedFlush = false;

    private long mLastFlushTime = 0;
    private boolean mFirstStart = true;
    /**
     * 12 * 60 * 60 * 1000 works out to 43,200,000 ms; HOUR_TO_MILLISECONDS_ below is 3,600,000 ms.
     */
    private static final long FLUSH_INTERVAL = 12 * 60 * 60 * 1000; // 12 hours
    private static final long HOUR_TO_MILLISECONDS_ = 60 * 60 * 1000;

    /**
     * Creates the instance on the first call; every later call returns that same object, so all
     * callers share one mContext and one mNeedFlush.
     */
    public static LauncherTracker getInstance() {
        if (null == mTracker) {
            mTracker = new LauncherTracker();
        }
        return mTracker;
    }

    public void init(Application app) {
        // The application context lives as long as the process, so holding it in this long-lived
        // singleton does not pin any single activity.
        mContext = app.getApplicationContext();
    }

    public void flush() {

    }

    private void onStatusDataChanged(String status, String label, String data) {

    }

    private void onEvent(String action, String label, int type, String data) {

    }

    private void onClick(String action, String label) {

    }

    public void onEventClickEditButton() {
        onClick(EVENT_GO_TO_EDIT_MODLE, null);
        flush();
    }

    public void onLaunchGridTypeStatusChanged(boolean onEvent) {
    }

    public void onThemeTypeStatusChanged(boolean onEvent) {
    }

    public void onPageStatusChanged(boolean onNumOnRatio) {

    }

    private void onPageNumberStatusChanged(int visiblePageNumber) {
        // Example: a visible page count of 5 becomes the data string {"number":5} under
        // STATUS_PAGE_NUMBER; each page-status call passes a null label.
        onStatusDataChanged(STATUS_PAGE_NUMBER, null, getJSONData("number", visiblePageNumber));
        mNeedFlush = true;
        flush();
    }

    private void onLockedPageNumberTypeStatusChanged(int lockedPageNumber) {
        onStatusDataChanged(STATUS_PAGE_LOCKED_NUMBER, null, getJSONData("number", lockedPageNumber));
        mNeedFlush = true;
        flush();
    }

    private void onHidenPageNumberTypeStatusChanged(int hideenPageNumber) {
        onStatusDataChanged(STATUS_PAGE_HIDEN_NUMBER, null, getJSONData("number", hideenPageNumber));
        mNeedFlush = true;
        flush();
    }

    private void onTitledPageRatioChanged(String ratio) {
        // The ratio goes in as a JSON string, so "3:4" gives {"ratio":"3:4"} with quotes, unlike
        // the numeric page counts.
        onStatusDataChanged(STATUS_TITLED_PAGE_RATIO, null, getJSONData("ratio", ratio));
        mNeedFlush = true;
        flush();
    }

    /**
     * Nothing limits action to the EVENT_SORT_BY_* keys, so any string, null included, is passed
     * on as given.
     */
    public void onEventClickSort(String action) {
        onClick(action, null);
        flush();
    }

    /**
     * Slide and menu entry into multimode use separate keys, so the two routes are recorded apart.
     */
    public void onEventSlideToMultimode() {
        onClick(EVENT_SLIDE_TO_MULTIMODE, null);
        flush();
    }

    public void onEventMenuToMultimode() {
        onClick(EVENT_MENU_TO_MULTIMODE, null);
        flush();
    }

    public void onEventClearBadge() {
        onClick(EVENT_CLEAR_BADGE, null);
        flush();
    }

    public void flushAllStatus() {

    }

    public void flushAllStatusWhenAppStart() {

    }

    private void setLauncherPreStatus_INT(String fileName, int value) {
        // fileName is used as a key inside the single file "com.mitara.launcher_prefs", not as a
        // file name; commit writes synchronously and blocks the calling thread until the write
        // ends.
        SharedPreferences preferences = mContext.getSharedPreferences(
                "com.mitara.launcher_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(fileName, value);
        editor.commit();
    }

    private int getLauncherPreStatus_INT(String fileName) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "com.mitara.launcher_prefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a stored 0 and an absent value look the same here.
        return preferences.getInt(fileName, 0);

    }

    private void setLauncherPreStatus_STRING(String fileName, String value) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "com.mitara.launcher_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileName, value);
        editor.commit();
    }

    private String getLauncherPreStatus_STRING(String fileName) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "com.mitara.launcher_prefs", Context.MODE_PRIVATE);
        return preferences.getString(fileName, null);
    }

    /**
     * Builds a one-member JSON object and returns its text, e.g. ("ratio", "1/2") gives
     * {"ratio":"1/2"}; if JSONObject throws, the stack trace is printed and null is returned.
     */
    private static String getJSONData(String name, String data) {
        JSONObject obj = null;
        String mDate = null;
        try {
            obj = new JSONObject();
            obj.put(name, data);
            mDate = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            mDate = null;
        }
        return mDate;
    }

    /**
     * Same as the String overload, but data is stored as a JSON number, so ("number", 7) gives
     * {"number":7} without quotes.
     */
    private static String getJSONData(String name, int data) {
        JSONObject obj = null;
        String mDate = null;
        try {
            obj = new JSONObject();
            obj.put(name, data);
            mDate = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            mDate = null;
        }
        return mDate;
    }

    public static final String EVENT_SORT_BY_TIME = "event_sort_by_time";

    public static final String EVENT_SORT_BY_CATEGORY = "event_sort_by_category";

    public static final String EVENT_SORT_BY_COLOR = "event_sort_by_color";

    public static final String EVENT_SORT_BY_USAGE = "event_sort_by_usage";

    public static final String EVENT_SLIDE_TO_MULTIMODE = "event_slide_to_multimode";

    public static final String EVENT_MENU_TO_MULTIMODE = "event_menu_to_multimode";

    public static final String EVENT_CLEAR_BADGE = "event_clear_badge";

    private static final String EVENT_GO_TO_EDIT_MODLE = "event_go_to_edit_model";

    public static final String LAUNCH_TYPE_9_36 = "9-36";

    public static final String LAUNCH_TYPE_9_81 = "9-81";

    public static final String LAUNCH_TYPE_16_64 = "16-64";

    /**
     * Private STATUS_* keys name the status records; the page methods above use the page-number,
     * locked, STATUS_PAGE_HIDEN_NUMBER and ratio keys.
     */
    private static final String STATUS_LAUNCHER_GRID_TYPE = "status_laucher_grid_type";

    private static final String STATUS_THEME_TYPE = "status_theme_type";

    private static final String STATUS_PAGE_NUMBER = "status_page_number";

    private static final String STATUS_PAGE_LOCKED_NUMBER = "status_locked_page_num";

    private static final String STATUS_PAGE_HIDEN_NUMBER = "status_hiden_page_num";

    private static final String STATUS_TITLED_PAGE_RATIO = "status_titled_page_ratio";

}
