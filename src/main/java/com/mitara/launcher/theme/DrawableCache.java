/*
 * Holds drawables by string key in a least-recently-used cache. putImage keeps the first value
 * stored for a key, while reads and clearing go straight to the cache.
 */
package com.mitara.launcher.theme;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class DrawableCache {
    private LruCache<String, Drawable> mThumbnailCache;
    public DrawableCache() {
        mThumbnailCache = new LruCache<String, Drawable>(6 * 1024 * 1024);
    }
    public void putImage(String key, Drawable value) {
        synchronized (mThumbnailCache) {
            // Checking and inserting under one lock keeps the first drawable for a key, so a later
            // put with the same key is ignored until eviction or clear.
            Drawable old = mThumbnailCache.get(key);
            if(old == null) {
                mThumbnailCache.put(key, value);
            }
        }
    }

    public Drawable getImage(String key) {
        return mThumbnailCache.get(key);
    }

    public void clear() {
        mThumbnailCache.evictAll();
    }
}
