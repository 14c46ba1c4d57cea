/*
 * Material whose drawMesh sets a diffuse map on 0, a shadow map on 1 and a normal map on 2, after
 * the usual texture, vertex and MVP setup; draw with a scene node does nothing.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class SoftLightMaterial extends Material {
    public SoftLightMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {

    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix();
        setDiffuseMap(0);
        setShadowMap(1);
        setNormalMap(2);
        drawPrimitive(mesh, isUseVBO);
    }

}
