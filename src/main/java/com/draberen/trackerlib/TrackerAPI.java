package com.draberen.trackerlib;

import android.app.Application;

/**
 * What an app calls to record events; Agent is the implementation.
 */
public interface TrackerAPI {
    void init(Application app);

    void onLaunch() throws Exception;

    void onNewUser() throws Exception;

    void onEvent(String eventId);

    void onEvent(String eventId, String eventData);

    void flush();
}
