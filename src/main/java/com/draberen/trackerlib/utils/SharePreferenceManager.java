/*
 * Wraps Android SharedPreferences behind one shared instance so callers can read and write typed
 * values in any named preference file, passing the file name and a Context on every call. Each
 * method resolves the file through getPreferences, then reads with a fixed per-type default or
 * writes through a synchronous commit. The instance holds no per-file state, so calls for
 * different files can be mixed in any order.
 */
package com.draberen.trackerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SharePreferenceManager {

    private SharePreferenceManager() {
    }

    public static SharePreferenceManager sharedPreferences;

    /**
     * Lazily creates the instance; the static synchronized lock stops two threads from each
     * building one on first use.
     */
    public synchronized static SharePreferenceManager getInstance() {
        if (sharedPreferences == null) {
            sharedPreferences = new SharePreferenceManager();
        }
        return sharedPreferences;
    }

    private static final String perferencename = "com.mitara.realtrack";

    /**
     * A null or empty xmlname selects the default file, so getString(key, null, ctx) and
     * getString(key, "", ctx) read the same file; MODE_PRIVATE keeps it to this app.
     */
    private SharedPreferences getPreferences(String xmlname, Context contextutil) {
        return contextutil.getSharedPreferences(
                TextUtils.isEmpty(xmlname) ? perferencename : xmlname, Context.MODE_PRIVATE);
    }

    /**
     * commit writes before returning and reports whether the write succeeded, unlike apply.
     */
    public boolean putString(String key, String value, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).edit().putString(key, value).commit();
    }

    public String getString(String key, String xmlname, Context contextutil) {
        return getString(key, xmlname, contextutil, "");
    }

    public String getString(String key, String xmlname, Context contextutil, String defaultValue) {
        SharedPreferences spf = getPreferences(xmlname, contextutil);
        return spf != null ? spf.getString(key, defaultValue) : defaultValue;
    }

    /**
     * Same check as contains, but with the Context first and the key last; swapping the two String
     * arguments would silently test the wrong file and key.
     */
    public boolean containKey(Context context, String xmlname, String key) {
        SharedPreferences sp = getPreferences(xmlname, context);
        return sp != null ? sp.contains(key) : false;
    }


    public boolean putBoolean(String key, boolean value, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).edit().putBoolean(key, value).commit();
    }

    public Boolean getBoolean(String key, String xmlname, Context contextutil) {
        return getBoolean(key, xmlname, contextutil, false);
    }

    public Boolean getBoolean(String key, String xmlname, Context contextutil, boolean defaultValue) {
        return getPreferences(xmlname, contextutil).getBoolean(key, defaultValue);
    }

    public boolean putFloat(String key, Float value, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).edit().putFloat(key, value).commit();
    }

    /**
     * Returns 0 for an absent key, so a stored 0 and a missing key look alike; contains tells them
     * apart.
     */
    public Float getFloat(String key, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).getFloat(key, 0);
    }

    public boolean putInt(String key, int value, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).edit().putInt(key, value).commit();
    }

    /**
     * Returns -1 for an absent key, unlike getLong and getFloat, which return 0.
     */
    public int getInt(String key, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).getInt(key, -1);
    }

    public boolean putLong(String key, Long value, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).edit().putLong(key, value).commit();
    }

    public long getLong(String key, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).getLong(key, 0L);
    }

    /**
     * Removes every key in the chosen file; the commit result is discarded.
     */
    public void clear(String xmlname, Context contextutil) {
        getPreferences(xmlname, contextutil).edit().clear().commit();
    }

    /**
     * remove a key for this sharedPreferences
     *
     * @param key key for sharedPreferences
     */
    public boolean remove(String key, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).edit().remove(key).commit();
    }

    /**
     * check if sharePreferences include the given key
     *
     * @param key key for sharedPreference
     */
    public boolean contains(String key, String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).contains(key);
    }

    /**
     * get all the map share saved.
     */
    public Map<String, ?> getAll(String xmlname, Context contextutil) {
        return getPreferences(xmlname, contextutil).getAll();
    }

}
