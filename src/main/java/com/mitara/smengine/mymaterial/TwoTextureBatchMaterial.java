/*
 * Draws a two-texture mesh in batches, uploading an array of MVP matrices and an array of modular
 * colors in one draw. Each array comes from one of two params, a 9-element or 16-element variant,
 * and the variant found picks the receiving uniform. draw uses the base class's setMVPMatrixArray
 * with the scene node, drawMesh this class's setMVPArray.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector4f;

/***
 * 用于支持批处理绘制的材质,可以同时传递9个mvp矩阵,16个mvp矩阵。
 * 此材质使用系统内置参数：
 * 5 mat4 uMVPMatArray9   			其中一个
 * 8 mat4 uMVPMatArray16
 * 9 vec4 uModularColorArray9       传递颜色组,其中一个
 * 10 vec4 uModularColorArray16
 */
public class TwoTextureBatchMaterial extends Material{

	private float[] mMatrixArrayData;
	private float[] mModularColorArrayData;

	public TwoTextureBatchMaterial(String uid, String vsName, String fsName) {
		super(uid, vsName, fsName);
		
		mUseMVPMatrix = false;
		mUseMVPMatrixArray = true;
	}
	
	/**
	 * Param 8 is tried first and param 7 is the fallback; if both are null, colors.length throws
	 * NullPointerException.
	 */
	protected void setColorArray(){
		Vector4f[] colors = (Vector4f[]) getParam(8);
		int numColorArray = 9;
		// 同时支持9个颜色组和16个颜色组的传递。
		if(colors == null){
			colors = (Vector4f[]) getParam(7);
			numColorArray = 16;
		}
		// 一个颜色值由4个float表示，rgba
		// 内置 uModularColorArray9 或 uModularColorArray16
		
		if(mModularColorArrayData == null){
			// Allocated once and sized from the first call, so nine colors give 36 floats; a
			// different count later either overruns the buffer or leaves array_index short of its
			// length, which throws below.
			mModularColorArrayData = new float[4 * colors.length];
		}
		
		int array_index = 0;
		int array_length = 4;
		
		for(int i = 0; i < colors.length; ++i){
			Vector4f color = colors[i];
			mModularColorArrayData[i * array_length + 0] = color.x;
			mModularColorArrayData[i * array_length + 1] = color.y;
			mModularColorArrayData[i * array_length + 2] = color.z;
			mModularColorArrayData[i * array_length + 3] = color.w;
			array_index += array_length;
		}
		
		// For example, a buffer built for 16 colors is 64 floats; passing 9 colors ends with
		// array_index 36 and fails this check.
		if(array_index != mModularColorArrayData.length){
			throw new RuntimeException("create mvp array error");
		}
		
		int location = -1;
		if(numColorArray == 9){
			location = getUniformLocation(9, "uModularColorArray9");
		}else{
			location = getUniformLocation(10, "uModularColorArray16");
		}

		mShader.setModularColor4fArray(location, mModularColorArrayData, colors.length);
	}
	
	protected void setMVPArray() {
		Matrix4f[] matrixs = (Matrix4f[]) getParam(9);
		int numMatrix = 9;
		// 同时支持9个矩阵和16个矩阵的传递。
		if(matrixs == null){
			matrixs = (Matrix4f[]) getParam(10);
			numMatrix = 16;
		}
		// 内置 uMVPMatArray9 或 uMVPMatArray16
		if(mMatrixArrayData == null){
			// Sized on first use at 16 floats per matrix, so nine matrices give 144; later calls
			// must pass the same count for the length check below to pass.
			mMatrixArrayData = new float[16 * matrixs.length];
		}
		
		int array_index = 0;
		int array_length = 16;
		
		for(int i = 0; i < matrixs.length; ++i){
			Matrix4f mat = matrixs[i];
			mat.fillFloatArray(mMatrixArrayData, array_index, true);
			array_index += array_length;
		}
		
		if(array_index != mMatrixArrayData.length){
			throw new RuntimeException("create mvp array error");
		}
		
		int location = -1;
		// Nine matrices go to uniform slot 5, the fallback set to slot 8.
		if(numMatrix == 9){
			location = getUniformLocation(5, "uMVPMatArray9");
		}else{
			location = getUniformLocation(8, "uMVPMatArray16");
		}

		mShader.setMatrix4fArray(location, mMatrixArrayData, matrixs.length);
	}
	
	@Override
	public void draw(SceneNode sn, Mesh mesh, boolean isUseVbo) {
		this.use();
		this.bindTexture();
		this.setVertexData(isUseVbo, mesh, true, false);

		this.setMVPMatrixArray(sn);
		this.setColorArray();
		this.setDiffuseMap(0);
		this.setShadowMap(1);

		this.drawPrimitive(mesh, isUseVbo);
	}

	@Override
	public void drawMesh(Mesh mesh, boolean isUseVbo) {
		this.use();
		this.bindTexture();
		this.setVertexData(isUseVbo, mesh, true, false);

		this.setMVPArray();
		this.setColorArray();
		this.setDiffuseMap(0);
		this.setShadowMap(1);

		this.drawPrimitive(mesh, isUseVbo);
	}
}
