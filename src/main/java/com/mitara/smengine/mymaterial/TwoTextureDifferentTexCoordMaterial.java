/*
 * Binds two textures, diffuse on unit 0 and shadow on unit 1, sets the modular color and draws the
 * mesh; the only difference between draw and drawMesh is whether the MVP matrix comes from the
 * scene node or the no-argument setter.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class TwoTextureDifferentTexCoordMaterial extends Material {

	public TwoTextureDifferentTexCoordMaterial(String uid, String vsName, String fsName) {
		super(uid, vsName, fsName);
	}

	public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
		use();
		this.bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		this.setMVPMatrix(sn);
		
		this.setDiffuseMap(0);
		this.setShadowMap(1);
		this.setModularColor();
		
		drawPrimitive(mesh, isUseVbo);
	}

	public void drawMesh(Mesh mesh, boolean isUseVbo) {
		use();
		this.bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		this.setMVPMatrix();
		
		this.setDiffuseMap(0);
		this.setShadowMap(1);
		this.setModularColor();
		
		drawPrimitive(mesh, isUseVbo);
	}
	
}
