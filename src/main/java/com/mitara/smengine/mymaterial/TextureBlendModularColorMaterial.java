/*
 * Draws a textured mesh with a modular color plus a blend color held in this material. Both draw
 * paths upload the diffuse map, the modular color and then the blend color before drawing.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

public class TextureBlendModularColorMaterial extends Material{
    private Vector4f mBlendColor = new Vector4f();
    public TextureBlendModularColorMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix(sn);
        setDiffuseMap(0);
        setModularColor();
        // The blend color is read from the field at draw time, so a setBlendColor call affects the
        // next draw on either path.
        int loc = getUniformLocation(24, "uBlendColor");
        mShader.setFloatArray(loc, mBlendColor.x, mBlendColor.y, mBlendColor.z, mBlendColor.w);
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix();
        setDiffuseMap(0);
        setModularColor();
        int loc = getUniformLocation(24, "uBlendColor");
        mShader.setFloatArray(loc, mBlendColor.x, mBlendColor.y, mBlendColor.z, mBlendColor.w);
        drawPrimitive(mesh, isUseVBO);
    }

    /**
     * Mutates the existing vector in place rather than replacing it.
     */
    public void setBlendColor(float r, float g, float b, float a) {
        mBlendColor.x = r;
        mBlendColor.y = g;
        mBlendColor.z = b;
        mBlendColor.w = a;
    }
}
