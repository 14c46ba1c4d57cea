/*
 * Draws a textured mesh and also uploads a modular color. Both paths set the diffuse map and then
 * the modular color before drawing, with draw using the scene node's matrix and drawMesh the
 * parameterless one.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class TextureAlphaMaterial extends Material{
    public TextureAlphaMaterial(String name, String vertexStr, String fragmentStr) {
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
        drawPrimitive(mesh, isUseVBO);
    }
}
