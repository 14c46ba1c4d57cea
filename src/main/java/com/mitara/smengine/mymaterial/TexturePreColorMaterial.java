/*
 * Draws a textured, modular-colored mesh and adds one extra uniform, uBlendColor, whose value the
 * caller stores through setBlendColor and each draw call uploads.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

public class TexturePreColorMaterial extends Material {
	
	/**
	 * Kept between draws; whatever setBlendColor last wrote is what draw and drawMesh upload.
	 */
	private Vector4f mBlendColor;
	
	public TexturePreColorMaterial(String uid, String vsName, String fsName) {
		super(uid, vsName, fsName);
		mBlendColor = new Vector4f();
	}

	public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
		use();
		bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		setMVPMatrix(sn);
		setDiffuseMap(0);
		setModularColor();

		// Looked up as slot 24 by the name uBlendColor, after the shared uniforms, and filled in
		// x, y, z, w order.
		int loc = getUniformLocation(24, "uBlendColor");
		mShader.setFloatArray(loc, mBlendColor.x, mBlendColor.y, mBlendColor.z, mBlendColor.w);

		drawPrimitive(mesh, isUseVbo);
	}

	public void drawMesh(Mesh mesh, boolean isUseVbo) {
		this.use();
        this.bindTexture();
        this.setVertexData(isUseVbo, mesh, true, false);

        this.setMVPMatrix();
        this.setDiffuseMap(0);
        this.setModularColor();

        int loc = getUniformLocation(24, "uBlendColor");
		mShader.setFloatArray(loc, mBlendColor.x, mBlendColor.y, mBlendColor.z, mBlendColor.w);

        this.drawPrimitive(mesh, isUseVbo);
	}
	
	/**
	 * Writes into the existing vector, so the change shows on the next draw with no other call.
	 */
	public void setBlendColor(float r, float g, float b, float a){
		mBlendColor.x = r;
		mBlendColor.y = g;
		mBlendColor.z = b;
		mBlendColor.w = a;
	}
}
