/*
 * Renders a mesh with its diffuse texture on unit 0, tinted by the modular color; draw and
 * drawMesh run the same steps and differ only in where the MVP matrix comes from, the scene node
 * or the no-argument setter.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

/**
 * 支持模板颜色的自定义材质
 * 
 */
public class TextureModularColorMaterial extends Material {

	public TextureModularColorMaterial(String uid, String vsName, String fsName) {
		super(uid, vsName, fsName);
	}
	

	@Override
	public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
		this.use();
        this.bindTexture();
        this.setVertexData(isUseVbo, mesh, true, false);

        this.setMVPMatrix(sn);
        this.setDiffuseMap(0);
        this.setModularColor();

        // Issued last, after every uniform for this draw has been set.
        this.drawPrimitive(mesh, isUseVbo);
	}
	@Override
	public void drawMesh(Mesh mesh, boolean isUseVbo) {
		this.use();
        this.bindTexture();
        this.setVertexData(isUseVbo, mesh, true, false);

        this.setMVPMatrix();
        this.setDiffuseMap(0);
        this.setModularColor();

        this.drawPrimitive(mesh, isUseVbo);
	}
}
