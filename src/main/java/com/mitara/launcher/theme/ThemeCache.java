/*
 * Holds theme thumbnail drawables keyed by theme id in an LruCache.
 */
package com.mitara.launcher.theme;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class ThemeCache{
    private LruCache<String,Drawable> mThumbnailCache;

    public ThemeCache() {
        // LruCache's default sizeOf counts each entry as 1, so this limit of 6*1024*1024 is a
        // count of entries, not of bytes.
        mThumbnailCache = new LruCache<String, Drawable>(6*1024*1024);
    }

    public void putImage(String key,Drawable dr) {
        mThumbnailCache.put(key, dr);
    }

    public Drawable getImage(String key) {
        return mThumbnailCache.get(key);
    }
}
