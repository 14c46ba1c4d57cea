/*
 * Collects analytics events into an in-memory cache and hands them on for upload. One instance
 * comes from getInstance. init must run before any event or flush call, because it stores the
 * Application used as context and creates the TrackerCache and the connectivity receiver. Launch
 * and new-user events are stored with wifi-only off, while onEvent entries are stored with it on.
 */
package com.draberen.trackerlib;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.draberen.trackerlib.service.TrackerReceiver;
import com.draberen.trackerlib.task.UploadTask;
import com.draberen.trackerlib.utils.CommonUtil;
import com.draberen.trackerlib.utils.LogUtils;

import org.json.JSONObject;

/**
 * 用来记录数据的核心类<br/>
 * @see Agent#flush()<br/>
 * @see TransportEntity#TransportEntity(String, String, boolean)<br/>
 */
public class Agent implements TrackerAPI {
    private Application mApplication;
    private static Agent sInstance;
    public static final String KEY = "value";

    private TrackerCache mCache;
    private TrackerReceiver mTrackerReceiver;

    private Agent() {
    }

    public synchronized static Agent getInstance() {
        if (sInstance == null) {
            sInstance = new Agent();
        }
        return sInstance;
    }

    /**
     * The mCache null check makes cache creation and receiver registration happen once even if
     * init is called again. Each call still stores the given Application and runs the upload task.
     */
    @Override
    public synchronized void init(Application app) {
        mApplication = app;
        if (mCache == null) {
            mCache = new TrackerCache();
            initRegister();
        }
        UploadTask.getInstance().executeTask();
    }

    private void initRegister() {
        mTrackerReceiver = new TrackerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mApplication.registerReceiver(mTrackerReceiver, intentFilter);
    }

    public Context getContext() {
        return mApplication;
    }

    @Override
    public void onLaunch() throws Exception {
        saveOperation2Cache(CommonUtil.getLaunchEventId(mApplication),
                CommonUtil.getLaunchEvent(), false);
    }

    @Override
    public void onNewUser() throws Exception {
        saveOperation2Cache(CommonUtil.getNewStartEventId(mApplication), null, false);
    }

    @Override
    public void onEvent(String eventId) {
        this.onEvent(eventId, null);
    }

    @Override
    public void onEvent(String eventId, String eventData) {
        saveOperation2Cache(eventId, eventData);
    }

    private synchronized void saveOperation2Cache(String eventId, String eventData) {
        saveOperation2Cache(eventId, eventData, true);
    }

    /**
     * Drops entries with an empty id or non-JSON data. Exceptions thrown while building the entity
     * are caught and printed, so callers never see them.
     */
    private synchronized void saveOperation2Cache(String eventId, String eventData,
            boolean iswifiOnly) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        try {
            if (!isJson(eventData)) {
                LogUtils.d("eventdata is not json " + eventData);
                return;
            }
            TransportEntity info = new TransportEntity(eventId, eventData,
                    iswifiOnly);
            //插入或者更新
            mCache.insertOrUpdateCache(info);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null or empty data counts as valid, since TransportEntity turns it into an empty JSON
     * object. Otherwise the text must parse as a JSON object, so "[1]" fails.
     */
    private boolean isJson(String json) {
        boolean result = true;
        if (!TextUtils.isEmpty(json)) {
            try {
                new JSONObject(json);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void flush() {
        mCache.flushCacheData();
    }
}
