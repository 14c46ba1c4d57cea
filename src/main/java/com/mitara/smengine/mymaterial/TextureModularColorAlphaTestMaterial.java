/*
 * Draws a textured mesh with the modular color applied, using one fixed uniform sequence in both
 * entry points; draw takes the MVP matrix from the given scene node, while drawMesh calls the
 * no-argument setMVPMatrix instead.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

/**
 * 支持模板颜色,支持alpha测试
 */
public class TextureModularColorAlphaTestMaterial extends Material {

    public TextureModularColorAlphaTestMaterial(String uid, String vsName, String fsName) {
        super(uid, vsName, fsName);
    }


    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
        // use() comes first so the texture, vertex and uniform calls that follow act on this
        // material's shader.
        use();
        bindTexture();
        setVertexData(isUseVbo, mesh, true, false);

        setMVPMatrix(sn);
        // The diffuse sampler is pointed at texture unit 0.
        setDiffuseMap(0);
        setModularColor();

        drawPrimitive(mesh, isUseVbo);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVbo) {
        use();
        bindTexture();
        setVertexData(isUseVbo, mesh, true, false);

        setMVPMatrix();
        setDiffuseMap(0);
        setModularColor();

        drawPrimitive(mesh, isUseVbo);
    }
}
