/*
 * Draws a textured mesh by selecting the program, binding the texture, setting vertex data, the
 * MVP matrix and the diffuse map, then drawing; draw takes the matrix from a scene node and
 * drawMesh does not.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class TextureColorMaterial extends Material {
    public TextureColorMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        // Both trailing flags are true here, whereas the plain textured material passes true and
        // false.
        setVertexData(isUseVBO, mesh, true, true);
        setMVPMatrix(sn);
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, true);
        setMVPMatrix();
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }
}
