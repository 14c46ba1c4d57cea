/*
 * Batch material that adds one blend color uniform to the base batch draw. setBlendColor stores
 * the color, and each draw sends it between the color array and the diffuse map.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

/**
 * the difference to material is only blend color
 */
public class TextureBatchPreColorMaterial extends TextureBatchMaterial {
    private Vector4f mBlendColor = new Vector4f();
    public TextureBatchPreColorMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
    }

    /**
     * Only stores the values. They reach the shader at the next draw with a scene node, because
     * the inherited drawMesh does not send them.
     */
    public void setBlendColor(float r, float g, float b, float a) {
        mBlendColor.x = r;
        mBlendColor.y = g;
        mBlendColor.z = b;
        mBlendColor.w = a;
    }
    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrixArray(sn);
        setColorArray();
        int loc = getUniformLocation(24, "uBlendColor");
        mShader.setFloatArray(loc, mBlendColor.x, mBlendColor.y, mBlendColor.z, mBlendColor.w);
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }
}
