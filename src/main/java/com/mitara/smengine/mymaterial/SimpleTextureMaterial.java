/*
 * Draws a mesh with one texture by running a fixed sequence: select the program, bind the texture,
 * set vertex data, upload the MVP matrix and the diffuse map, then draw. draw takes the matrix
 * from a scene node, while drawMesh uses the parameterless setMVPMatrix.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class SimpleTextureMaterial extends Material {
    public SimpleTextureMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix(sn);
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix();
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }
}
