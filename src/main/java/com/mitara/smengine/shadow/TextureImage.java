package com.mitara.smengine.shadow;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.mitara.smengine.Image;

/**
 * A texture loaded from an asset image on the first bind of each GL surface generation
 * (ShadowManager._surfaceIndex), repeating in both directions.
 */
public class TextureImage {
    private String mAssetPath;
    private int mTextureID = -1;
    private long mCurrentSurfaceIndex = -1;

    public TextureImage() {
    }

    public void setAssetPath(String path) {
        mAssetPath = path;
    }

    /** Binds the texture to textureUnit (GL_TEXTURE0, GL_TEXTURE1...), loading it if needed. */
    public void bind(int textureUnit) {
        GLES20.glActiveTexture(textureUnit);
        if (mCurrentSurfaceIndex != ShadowManager._surfaceIndex) {
            // an id from an earlier surface names nothing in this context
            mTextureID = -1;
            mCurrentSurfaceIndex = ShadowManager._surfaceIndex;
        }
        if (mTextureID == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            mTextureID = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            Bitmap bitmap = Image.getBitmap(mAssetPath);
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        }
    }
}
