/*
 * Draws a textured mesh with a diffuse texture on unit 0, a shadow texture on unit 1 and the
 * modular color, using the base class's batch matrix setup.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class DiffuseShadowDifferentTexCoordMaterial extends TextureBatchMaterial {

    public DiffuseShadowDifferentTexCoordMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
    }

    /**
     * Uses setMVPMatrixArray with the node's matrices, while drawMesh uses setMVPArray with no
     * node; use() runs first because GL uniform calls apply to the program that is currently in
     * use.
     */
    @Override
    public void draw(SceneNode node, Mesh mesh, boolean useVbo) {
        use();
        bindTexture();
        setVertexData(useVbo, mesh, true, false);
        setMVPMatrixArray(node);
        setDiffuseMap(0);
        setShadowMap(1);
        setModularColor();
        drawPrimitive(mesh, useVbo);
    }
    
    @Override
    public void drawMesh(Mesh mesh, boolean useVbo) {
        use();
        bindTexture();
        setVertexData(useVbo, mesh, true, false);
        setMVPArray();
        setDiffuseMap(0);
        setShadowMap(1);
        setModularColor();
        drawPrimitive(mesh, useVbo);
    }

}
