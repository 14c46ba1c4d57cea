package com.mitara.smengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mitara.launcher.AssetManager;
import com.mitara.smengine.shadow.DepthRenderTarget;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps read from the launcher's assets (the theme's copy first, see AssetManager.open).
 */
public class Image {
    private static final String TAG = "Image";

    /** The decoded asset, or null when it can't be read or decoded. */
    public static Bitmap getBitmap(String path) {
        InputStream is = null;
        try {
            is = AssetManager.open(path);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e(TAG, "load image error: " + path);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }

    /** Debug helper: writes bmp as a PNG named name under sdcard (DepthRenderTarget.saveBitmap). */
    public static void saveBitmap(String name, Bitmap bmp) {
        DepthRenderTarget.saveBitmap(name, bmp);
    }
}
