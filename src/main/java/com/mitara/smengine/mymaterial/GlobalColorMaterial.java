/*
 * Draws a mesh with no texture in a single color taken from the modular color uniform; draw uses
 * the node's MVP and drawMesh the parameterless one.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class GlobalColorMaterial extends Material {

    public GlobalColorMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
    }

    @Override
    public void draw(SceneNode node, Mesh mesh, boolean useVbo) {

        use();
        // Both vertex flags are false here, and no texture is bound or sampled.
        setVertexData(useVbo, mesh, false, false);
        setMVPMatrix(node);
        setModularColor();
        drawPrimitive(mesh, useVbo);
    }
    
    @Override
    public void drawMesh(Mesh mesh, boolean useVbo) {
        use();
        setVertexData(useVbo, mesh, false, false);
        setMVPMatrix();
        setModularColor();
        drawPrimitive(mesh, useVbo);
    }

}
