/*
 * Draws an untextured mesh with just an MVP matrix and no modular color; it is the only material
 * here that passes true as the last setVertexData flag.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class SimpleColorMaterial extends Material {

    public SimpleColorMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
    }

    @Override
    public void draw(SceneNode node, Mesh mesh, boolean useVbo) {
        use();
        setVertexData(useVbo, mesh, false, true);
        setMVPMatrix(node);
        drawPrimitive(mesh, useVbo);
    }
    
    @Override
    public void drawMesh(Mesh mesh, boolean useVbo) {
        use();
        setVertexData(useVbo, mesh, false, true);
        setMVPMatrix();
        drawPrimitive(mesh, useVbo);
    }
}
