/*
 * Buffers TransportEntity objects and passes them to UploadTask in batches, either when the list
 * grows past mMaxItems or when flushCacheData is called directly.
 */
package com.draberen.trackerlib;

import com.draberen.trackerlib.task.UploadTask;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 默认一次上传10个事件
 */
public class TrackerCache {
    private CopyOnWriteArrayList<TransportEntity> mTransList;
    private int mMaxItems = 9;

    TrackerCache() {
        mTransList = new CopyOnWriteArrayList<TransportEntity>();
    }

    void insertOrUpdateCache(TransportEntity transportEntity) {
        synchronized (this) {
            mTransList.add(transportEntity);
        }
        checkNeedFlush();
    }

    void flushCacheData() {
        TransportEntity[] transportEntities;
        // Copying and clearing under the same lock that guards inserts means a concurrent entry
        // lands in this batch or the next, never both.
        synchronized (this) {
            transportEntities = mTransList.toArray(new TransportEntity[0]);
            mTransList.clear();
        }
        startUploadTask(transportEntities);
    }

    /**
     * With mMaxItems at 9, the tenth insert makes the size 10 > 9, so all ten are flushed
     * together.
     */
    void checkNeedFlush() {
        if (mTransList.size() > mMaxItems) {
            flushCacheData();
        }
    }

    int size() {
        return mTransList.size();
    }

    public void startUploadTask(TransportEntity[] transportEntities) {
        if (transportEntities == null || transportEntities.length <= 0) {
            return;
        }
        UploadTask.getInstance().saveOrGetData(0, transportEntities);
    }
}
