package com.draberen.trackerlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draberen.trackerlib.Agent;
import com.draberen.trackerlib.task.UploadTask;

/**
 * On a connectivity change: hands the queued events on and retries what is persisted.
 */
public class TrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Agent.getInstance().flush();
        UploadTask.getInstance().executeTask();
    }
}
