/*
 * Draws a two-texture, modular-colored mesh clipped against a plane, in one of two modes fixed at
 * construction: mode 1 also uploads a world matrix, mode 2 a local translation plus a clip plane
 * height. Any other mode is accepted by the constructor but makes both draw methods throw.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

public class TwoTextureDiffCoordModularColorClipPlane extends Material {
	// 1 使用 world 矩阵
	// 2 使用 local 平移
	private int mMode = 0;
	public TwoTextureDiffCoordModularColorClipPlane(
			String uid, String vsName, String fsName, int mode) {
		super(uid, vsName, fsName);
		mMode = mode;
		// Sets the inherited flag matching the mode; any other value sets neither.
		if(mMode == 1){
			mUseWorldMatrix = true;
		}else if(mMode == 2){
			mUseLocalTranslate = true;
		}
	}
	// 4 vec4 uClipPlane
	private void setClipPlane(){
		// Param 17 supplies the plane; when it is absent, uniform slot 4 gets all zeros.
		Vector4f clipPlane = (Vector4f) getParam(17);
		// 内置 uClipPlane
		if(clipPlane == null){
			int location = -1;
			location = getUniformLocation(4, "uClipPlane");
			mShader.setFloatArray(location, 0, 0, 0, 0);
		}else{
			int location = -1;
			location = getUniformLocation(4, "uClipPlane");
			mShader.setFloatArray(location, clipPlane.x, clipPlane.y, clipPlane.z, clipPlane.w);
		}
	}
	
	// 18 vec4 uClipPlaneHeight
	private void setClipPlaneHeight(){
		// Param 19 is one Float spread over all four components, so 2.5 uploads as (2.5, 2.5, 2.5,
		// 2.5); a missing value uploads zeros.
		Float clipPlaneHeight = (Float) getParam(19);
		// 内置 uClipPlaneHeight
		if(clipPlaneHeight == null){
			int location = -1;
			location = getUniformLocation(18, "uClipPlaneHeight");
			mShader.setFloatArray(location, 0, 0, 0, 0);
		}else{
			int location = -1;
			location = getUniformLocation(18, "uClipPlaneHeight");
			mShader.setFloatArray(location, clipPlaneHeight, clipPlaneHeight, clipPlaneHeight, clipPlaneHeight);
		}
	}

	public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
		use();
		this.bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		this.setMVPMatrix(sn);
		if(mMode == 1){
			this.setWorldMatrix(sn);
		}else if(mMode == 2){
			this.setLocalTranslate(sn);
			// Only mode 2 uploads the height; mode 1 leaves that uniform untouched.
			this.setClipPlaneHeight();
		}else{
			throw new RuntimeException("mode error : " + mMode);
		}
		
		this.setClipPlane();
		this.setModularColor();
		
		this.setDiffuseMap(0);
		this.setShadowMap(1);
		
		drawPrimitive(mesh, isUseVbo);
	}

	public void drawMesh(Mesh mesh, boolean isUseVbo) {
		use();
		this.bindTexture();
		setVertexData(isUseVbo, mesh, true, false);

		this.setMVPMatrix();
		if(mMode == 1){
			this.setWorldMatrix();
		}else if(mMode == 2){
			this.setLocalTranslate();
			this.setClipPlaneHeight();
		}else{
			throw new RuntimeException("mode error : " + mMode);
		}
		this.setClipPlane();
		this.setModularColor();
		
		this.setDiffuseMap(0);
		this.setShadowMap(1);
		
		drawPrimitive(mesh, isUseVbo);
	}
	
}
