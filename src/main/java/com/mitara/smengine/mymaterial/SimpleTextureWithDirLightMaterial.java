/*
 * Draws a textured mesh with a fixed directional light. Besides the usual texture, vertex and MVP
 * setup, each draw uploads one constant light direction and the world matrix, which the
 * constructor requests through mUseWorldMatrix.
 */
package com.mitara.smengine.mymaterial;

import android.opengl.GLES20;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class SimpleTextureWithDirLightMaterial extends Material {
    /**
     * Static, so every instance shares this one direction, and (0, 0, 1) is sent unchanged on
     * every draw.
     */
    private static final float[] mLightDir = new float[]{0,0,1f};
    private int mLightDirHandle = -1;

    public SimpleTextureWithDirLightMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
        mUseWorldMatrix = true;
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix(sn);
        // The uLightDir location is looked up once per instance and then cached, with -1 meaning
        // it has not been fetched yet.
        if (mLightDirHandle == -1) {
            mLightDirHandle = mShader.getUniformLocation("uLightDir");
        }
        // glUniform3fv applies to whatever GL program is current at the call, so keep this upload
        // after use().
        GLES20.glUniform3fv(mLightDirHandle, 1, mLightDir, 0);
        setWorldMatrix(sn);
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix();
        if (mLightDirHandle == -1) {
            mLightDirHandle = mShader.getUniformLocation("uLightDir");
        }
        GLES20.glUniform3fv(mLightDirHandle, 1, mLightDir, 0);
        setWorldMatrix();
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }
}
