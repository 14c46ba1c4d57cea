/*
 * Draws a textured mesh with a diffuse map on 0, a shadow map on 1 and a modular color, set in
 * that order after the usual texture, vertex and MVP setup. The two paths differ only in whether
 * the MVP matrix comes from a scene node.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class TextureMaskModularMaterial extends Material {
    public TextureMaskModularMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix(sn);
        setDiffuseMap(0);
        setShadowMap(1);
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
        setShadowMap(1);
        setModularColor();
        drawPrimitive(mesh, isUseVBO);
    }
}
