package com.mitara.smengine.shadow;

import android.opengl.GLES20;

import com.mitara.smengine.Image;
import com.mitara.smengine.Texture;

/**
 * A texture (linear, repeating) loaded from an asset image on the first bind of each GL surface
 * generation (ShadowManager._surfaceIndex).
 */
public class TextureImage {
    private String mAssetPath;
    private Texture mTexture;
    private long mCurrentSurfaceIndex = -1;

    public TextureImage() {
    }

    public void setAssetPath(String path) {
        mAssetPath = path;
    }

    /** Binds the texture to textureUnit (GL_TEXTURE0, GL_TEXTURE1...), loading it if needed. */
    public void bind(int textureUnit) {
        GLES20.glActiveTexture(textureUnit);
        if (mTexture == null || mCurrentSurfaceIndex != ShadowManager._surfaceIndex) {
            // a texture id from an earlier surface names nothing in this context
            mTexture = new Texture(Image.getBitmap(mAssetPath));
            mCurrentSurfaceIndex = ShadowManager._surfaceIndex;
        }
        mTexture.bind();
    }
}
