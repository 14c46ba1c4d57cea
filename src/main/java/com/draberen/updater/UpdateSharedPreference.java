/*
 * Keeps update-check state (last check time, checked version, whether to show the update dialog, a
 * download id and a need-update flag) in the private "version_update" preferences file, behind one
 * lazily created instance. On creation it registers a change listener that forwards only changes
 * to the need_update key to whichever OnUpdateChangeListener is set, reading the new value with
 * false as default.
 */
package com.draberen.updater;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSharedPreference {
    private static final String PREF_NAME = "version_update";

    private static final String KEY_UPDATE_TIME = "update_time";

    private static final String KEY_CHECK_VERSION = "check_version";

    private static final String KEY_SHOW_DIALOG = "show_dialog";

    private static final String KEY_DOWNLOAD_ID = "download_id";

    private static final String KEY_NEED_UPDATE = "need_update";

    /**
     * Built from the Context of the first getInstance call; later Context arguments are ignored.
     */
    private static UpdateSharedPreference instance;
    private SharedPreferences mSharedPreferences;
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners; without it the callback could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;
    /**
     * Only one receiver; setting a new one replaces the old, and null silences callbacks without
     * unregistering the preference listener.
     */
    private OnUpdateChangeListener mOnUpdateChangeListener;

    private UpdateSharedPreference() {
    }

    public static UpdateSharedPreference getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateSharedPreference();
            instance.initSharedPreferences(context);
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    private void initSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {
                if (KEY_NEED_UPDATE.equals(key)) {
                    if (mOnUpdateChangeListener != null) {
                        // Removing the key also reaches here, and getBoolean then reports false.
                        mOnUpdateChangeListener.onUpdateChange(sharedPreferences.getBoolean(key, false));
                    }
                }

            }
        };
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }


    /**
     * 0 means no check has been recorded.
     */
    public long getCheckTime() {
        return getSharedPreferences().getLong(KEY_UPDATE_TIME, 0);
    }

    public void setLastCheckTime(long time) {
        getSharedPreferences().edit().putLong(KEY_UPDATE_TIME, time).commit();
    }

    public boolean needShowDialog() {
        // Defaults to true, so the dialog is allowed until showDialog(false) is stored.
        return getSharedPreferences().getBoolean(KEY_SHOW_DIALOG, true);
    }

    public void showDialog(boolean showDialog) {
        getSharedPreferences().edit().putBoolean(KEY_SHOW_DIALOG, showDialog).commit();
    }

    public void setDownloadId(long id) {
        getSharedPreferences().edit().putLong(KEY_DOWNLOAD_ID, id).commit();
    }

    public long getDownloadId() {
        // -1 when no download id has been stored.
        return getSharedPreferences().getLong(KEY_DOWNLOAD_ID, -1);
    }

    public void setOnUpdateChangeListener(OnUpdateChangeListener onUpdateChangeListener) {
        this.mOnUpdateChangeListener = onUpdateChangeListener;
    }

    public void setCheckVersion(int version) {
        getSharedPreferences().edit().putInt(KEY_CHECK_VERSION, version).commit();
    }

    public int getCheckVersion() {
        return getSharedPreferences().getInt(KEY_CHECK_VERSION, 0);
    }

    public interface OnUpdateChangeListener {
        void onUpdateChange(boolean hasUpdate);
    }
}
