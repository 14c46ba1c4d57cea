/*
 * Draws a mesh with two textures, the diffuse map on unit 0 and the shadow map on unit 1, tinted
 * by the modular color; draw takes the MVP matrix from the scene node and drawMesh from the
 * no-argument setter.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class TextureTextureModularMaterial extends Material {
	
	public TextureTextureModularMaterial(String uid, String vsName, String fsName) {
		super(uid, vsName, fsName);
	}

	@Override
	public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
		use();
		this.bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		setMVPMatrix(sn);
		setDiffuseMap(0);
		setShadowMap(1);
		this.setModularColor();
		
		drawPrimitive(mesh, isUseVbo);
	}
	
	@Override
	public void drawMesh(Mesh mesh, boolean isUseVbo) {
		use();
		this.bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		setMVPMatrix();
		setDiffuseMap(0);
		setShadowMap(1);
		this.setModularColor();
		
		drawPrimitive(mesh, isUseVbo);
	}
}
