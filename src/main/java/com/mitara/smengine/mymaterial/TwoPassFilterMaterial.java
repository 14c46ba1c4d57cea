/*
 * Runs a two-stage filter with two inner materials and two render targets of one size. The first
 * pass draws mFirstPassMesh with mFirstMaterial into the first target; that target is registered
 * in the TextureManager by name, and mSecondMaterial binds that name on unit 0, so the second pass
 * samples the first pass's output and draws into the second target, named by
 * getSecondRenderTargetName. setSize must run before either pass because it creates the targets,
 * and the first pass must run before the second. updateFirstPassParam and updateSecondPassParam
 * are empty hooks called after each inner material's use(), where a subclass can set its own
 * uniforms.
 */
package com.mitara.smengine.mymaterial;

import android.opengl.GLES20;

import com.mitara.launcher.LOG;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;

public class TwoPassFilterMaterial extends Material {
	protected RenderTarget mRenderTargetFirst;
	protected RenderTarget mRenderTargetSecond;
	protected int mRenderTargetWidth;
	protected int mRenderTargetHeight;

	protected Material mFirstMaterial;
	protected Material mSecondMaterial;

	protected Mesh mFirstPassMesh;
	protected Mesh mSecondPassMesh;

	protected String mFirstRenderTargetName;
	protected String mSecondRenderTargetName;

	protected boolean mFirstPassUseVBO;
	protected boolean mSecondPassUseVBO;

	/**
	 * Chooses between two texture state sets in the constructor and in createTwoPassRenderTarget,
	 * and is passed to setUseMipmap on both targets.
	 */
	protected boolean mUseMipMap;

	public TwoPassFilterMaterial(String uid, String vsName1, String fsName1,
			String vsName2, String fsName2) {
		// The outer material gets no shader names; only the two inner materials built below carry
		// shaders.
		super(uid, (String) null, (String) null);

		World.getInstance();
		// Target names are World.uid() plus a fixed suffix; they key both textures in the
		// TextureManager, and clearResource checks the second name for its suffix.
		mFirstRenderTargetName = World.uid() + "_TwoPassRenderTargetFirst";
		World.getInstance();
		mSecondRenderTargetName = World.uid() + "_TwoPassRenderTargetSecond";

		mFirstPassUseVBO = false;
		mSecondPassUseVBO = true;

		mUseMipMap = true;
		mFirstMaterial = new Material(uid + "_first", vsName1, fsName1);
		Texture.State firstState = new Texture.State();
		if(mUseMipMap){
			firstState.mMinFilter = 5;
			firstState.mMagFilter = 1;
			firstState.mWrapS = 0;
			firstState.mWrapT = 0;
			mFirstMaterial.setTextureState(0, firstState);
		}else{
			firstState.mMinFilter = 1;
			firstState.mMagFilter = 1;
			firstState.mWrapS = 0;
			firstState.mWrapT = 0;
			mFirstMaterial.setTextureState(0, firstState);
		}
		mSecondMaterial = new Material(uid + "_second", vsName2, fsName2);
		// Binding unit 0 to the first target's name is the link between passes; the texture under
		// that name is stored by createTwoPassRenderTarget.
		mSecondMaterial.addTexture(0, mFirstRenderTargetName);
		
		Texture.State secondState = new Texture.State();
		if(mUseMipMap){
			secondState.mMinFilter = 5;
			secondState.mMagFilter = 1;
			secondState.mWrapS = 0;
			secondState.mWrapT = 0;
			mSecondMaterial.setTextureState(0, secondState);
		}else{
			secondState.mMinFilter = 1;
			secondState.mMagFilter = 1;
			secondState.mWrapS = 0;
			secondState.mWrapT = 0;
			mSecondMaterial.setTextureState(0, secondState);
		}
		
		// Each pass gets the result of clone() rather than the shared screen-aligned mesh itself,
		// with the first pass mesh cloned from the second.
		mSecondPassMesh = (RectNode.getScreenAlignMesh()).clone();
		mFirstPassMesh = mSecondPassMesh.clone();
	}

	/**
	 * Deletes any existing targets and their TextureManager entries, then nulls both fields so
	 * createTwoPassRenderTarget builds new ones at the new size; for example, setSize(512, 256)
	 * after setSize(256, 128) replaces two 256x128 targets with two 512x256 ones.
	 */
	public void setSize(int width, int height) {
		mRenderTargetWidth = width;
		mRenderTargetHeight = height;
		TextureManager tm = World.getInstance().getTextureManager();
        if(mRenderTargetFirst!= null){
        	tm.deleteTexture(mFirstRenderTargetName);
        	mRenderTargetFirst.delete(true);
        	mRenderTargetFirst = null;
        }
        if(mRenderTargetSecond!= null){
        	tm.deleteTexture(mSecondRenderTargetName);
        	mRenderTargetSecond.delete(true);
        	mRenderTargetSecond = null;
        }
		createTwoPassRenderTarget();
	}

	public Mesh getFirstPassMesh() {
		return mFirstPassMesh;
	}

	public Mesh getSecondPassMesh() {
		return mSecondPassMesh;
	}

	public void setFirstPassMesh(Mesh mesh) {
		mFirstPassMesh = mesh;
	}

	public void setSecondPassMesh(Mesh mesh) {
		mSecondPassMesh = mesh;
	}

	protected void createTwoPassRenderTarget() {
		if (mRenderTargetFirst == null || mRenderTargetSecond == null) {
			RenderTarget rt = new RenderTarget(mFirstRenderTargetName, mRenderTargetWidth,
					mRenderTargetHeight, false, false, false);
			// Wrapping the target in a Texture and storing it under its name lets materials bind
			// the target by name, as mSecondMaterial does.
			Texture tex = new Texture(rt);
			rt.setUseMipmap(mUseMipMap);
			if(mUseMipMap){
				tex.setTextureState(3, 1, 0, 0);
			}else{
				tex.setTextureState(1, 1, 0, 0);
			}

			TextureManager tm = World.getInstance().getTextureManager();
			tm.setTexture(mFirstRenderTargetName, tex);
			mRenderTargetFirst = rt;

			RenderTarget rt2 = new RenderTarget(mSecondRenderTargetName, mRenderTargetWidth,
					mRenderTargetHeight, false, false, false);
			rt2.setUseMipmap(mUseMipMap);
			Texture tex2 = new Texture(rt2);
			if(mUseMipMap){
				tex2.setTextureState(3, 1, 0, 0);
			}else{
				tex2.setTextureState(1, 1, 0, 0);
			}
			tm.setTexture(mSecondRenderTargetName, tex2);
			mRenderTargetSecond = rt2;
			rt2.setClearColor(1f, 1f, 1f, 1f);
		}
	}

	protected void updateFirstPassParam() {

	}

	protected void updateSecondPassParam() {

	}


	@Override
	public void drawPass() {
		
	}

	public String getSecondRenderTargetName() {
		return mSecondRenderTargetName;
	}

	/**
	 * Renders the first filter stage into the first target; setSize must have created it, or the
	 * first call dereferences null.
	 */
	public void drawFirstPassForPostEffect() {

		mRenderTargetFirst.create();
		mRenderTargetFirst.bind();
		GLES20.glViewport(0, 0, mRenderTargetWidth, mRenderTargetHeight);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Clears only the color buffer, to opaque white; depth test is enabled above but the depth
		// buffer is not cleared here.
		GLES20.glClearColor(1, 1, 1, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		mFirstMaterial.create();
		mFirstMaterial.use();
		updateFirstPassParam();
		mFirstMaterial.bindTexture();

		mFirstMaterial.setVertexData(mFirstPassUseVBO,
				mFirstPassMesh, true, false);
		mFirstMaterial.setDiffuseMap(0);
		mFirstMaterial.drawPrimitive(mFirstPassMesh,
				mFirstPassUseVBO);
		
		mRenderTargetFirst.setGenMipmap(false);
		mRenderTargetFirst.genMipmap();
		// Rebinding framebuffer 0 sends later drawing back to the default framebuffer, and the 2D
		// texture binding is cleared as well.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * Same steps as the first pass with the second material, mesh and target; its unit 0 samples
	 * the first target, and unlike the first pass it leaves the 2D texture binding in place.
	 */
	public void drawSecondPassForPostEffect() {

		mRenderTargetSecond.create();
		mRenderTargetSecond.bind();

		GLES20.glViewport(0, 0, mRenderTargetWidth, mRenderTargetHeight);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		GLES20.glClearColor(1, 1, 1, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		mSecondMaterial.create();
		mSecondMaterial.use();
		updateSecondPassParam();
		mSecondMaterial.bindTexture();

		mSecondMaterial.setVertexData(mSecondPassUseVBO,
				mSecondPassMesh, true, false);
		mSecondMaterial.setDiffuseMap(0);
		mSecondMaterial.drawPrimitive(mSecondPassMesh,
				mSecondPassUseVBO);
		
		mRenderTargetSecond.setGenMipmap(false);
		mRenderTargetSecond.genMipmap();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	/**
	 * Deletes each target unless its name contains t_blur_background, logging the name instead;
	 * the second is also kept when mSecondRenderTargetName lacks the _TwoPassRenderTargetSecond
	 * suffix. Both targets must be non-null, so setSize must have run.
	 */
	public void clearResource(){
		if(mRenderTargetFirst.getName() != null &&
		   !mRenderTargetFirst.getName().contains("t_blur_background")){
			mRenderTargetFirst.delete(true);
		}else{
			LOG.e("TwoPassFilterMaterial", "clearResource mRenderTargetFirst name:"+mRenderTargetFirst.getName());
		}
		if(mSecondRenderTargetName.contains("_TwoPassRenderTargetSecond") && 
				mRenderTargetSecond.getName() != null &&
				!mRenderTargetSecond.getName().contains("t_blur_background")){
			mRenderTargetSecond.delete(true);
		}else{
			LOG.e("TwoPassFilterMaterial", "clearResource mRenderTargetSecond name:"+mRenderTargetSecond.getName());
		}
	}
}
