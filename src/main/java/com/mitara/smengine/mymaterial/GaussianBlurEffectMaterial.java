/*
 * Blurs a texture in two passes and then draws the result through a separate final material. The
 * first pass steps texels along the width only and the second along the height only. drawPass runs
 * this pair three times: the first round reads the chosen target texture and steps by screen size,
 * and the next two rounds read mSecondRenderTargetName and step by render-target size. draw,
 * drawMesh, setParam and create all delegate to mLastMaterial, and addTexture redirects slot 0 to
 * mFirstRenderTargetName, so the final draw samples the first render target.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.Texture;

public class GaussianBlurEffectMaterial extends TwoPassFilterMaterial{
    /**
     * Material that draws the blurred result; it starts as a SimpleTextureMaterial and
     * setLastMaterial can replace it.
     */
    private Material mLastMaterial;

    private String mTargetTexture = null;

    /**
     * True only during the first blur round of drawPass; it makes both pass updates use the screen
     * dimensions instead of the render-target dimensions.
     */
    private boolean mFirstTimeGaussian = true;
    int frame = 0;
    boolean isDraw = false;
    public GaussianBlurEffectMaterial(String name, String vs1, String fs1,
            String vs2, String fs2) {
        super(name, vs1, fs1, vs2, fs2);
        mLastMaterial = MaterialDef.createMaterial("SimpleTextureMaterial");
        Texture.State state = new Texture.State();
        // Slot 0 of the final material gets a texture state whose min filter value depends on
        // mUseMipMap; magnification and wrap values are the same in both branches.
        if (mUseMipMap) {
            state.mMinFilter = 5;
            state.mMagFilter = 1;
            state.mWrapS = 0;
            state.mWrapT = 0;
    
            mLastMaterial.setTextureState(0, state);
        } else {
            state.mMinFilter = 1;
            state.mMagFilter = 1;
            state.mWrapS = 0;
            state.mWrapT = 0;
    
            mLastMaterial.setTextureState(0, state);
        }

        mFirstPassUseVBO = false;
        
    }
    /**
     * Applies the same slot-0 texture state as the constructor, replacing whatever state the new
     * material had for that slot.
     */
    public void setLastMaterial(Material material){
        mLastMaterial = material;
        Texture.State state = new Texture.State();

        if (mUseMipMap) {
            state.mMinFilter = 5;
            state.mMagFilter = 1;
            state.mWrapS = 0;
            state.mWrapT = 0;
    
            mLastMaterial.setTextureState(0, state);
        } else {
            state.mMinFilter = 1;
            state.mMagFilter = 1;
            state.mWrapS = 0;
            state.mWrapT = 0;
    
            mLastMaterial.setTextureState(0, state);
        }
    }


    public void setTargetTexture(String name) {
        mTargetTexture = name;
    }

    @Override
    public void drawPass() {
        // With no target set, the blur reads whatever Constants.sCurrentRenderTarget names when
        // drawPass runs.
        if (mTargetTexture == null) {
            mFirstMaterial.addTexture(0, Constants.sCurrentRenderTarget);
        } else {
            mFirstMaterial.addTexture(0, mTargetTexture);
        }

        mFirstTimeGaussian = true;
        drawFirstPassForPostEffect();
        drawSecondPassForPostEffect();

        mFirstTimeGaussian = false;
        // After the first round the pass mesh gets texture coordinates covering the full 0-to-1
        // square, so the later rounds sample the whole source texture.
        float[] texCoord = { 
                0.0f, 0.0f, 
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f };
        mFirstPassMesh.setTexVertexArray(0,  texCoord);
        
        // Rounds two and three both read mSecondRenderTargetName, so each repeats the blur on the
        // texture named there.
        mFirstMaterial.addTexture(0, mSecondRenderTargetName);
        drawFirstPassForPostEffect();
        drawSecondPassForPostEffect();
        
        mFirstMaterial.addTexture(0, mSecondRenderTargetName);
        drawFirstPassForPostEffect();
        drawSecondPassForPostEffect();
    }
    
    protected void updateFirstPassParam() {
        // Step is one texel of the render target, so a width of 256 gives 0.00390625; in the first
        // round a screen width of 1080 gives about 0.000926 instead. The vertical step is set to
        // 0, which keeps this pass horizontal.
        float dx = 1.0f/mRenderTargetWidth;
        int dxLocation = mFirstMaterial.getUniformLocation(19, "uTexelWidthOffset");
        int dyLocation = mFirstMaterial.getUniformLocation(20, "uTexelHeightOffset");
        
        if (mFirstTimeGaussian) {
            dx = 1.0f/Constants.screen_width;
        }
        mFirstMaterial.mShader.setUniformFloat(dxLocation, dx);
        mFirstMaterial.mShader.setUniformFloat(dyLocation, 0);       
    }

    public void addTexture(int id, String name) {
        // Slot 0 ignores the given name and always uses mFirstRenderTargetName; other slots pass
        // the name through unchanged.
        if(id == 0){
            mLastMaterial.addTexture(id, mFirstRenderTargetName);
        }else{
            mLastMaterial.addTexture(id, name);
        }
    }

    /**
     * Mirror of updateFirstPassParam: it zeroes the horizontal step and sets a vertical step of
     * one texel of height, taken from the screen in the first round.
     */
    protected void updateSecondPassParam() {
        float dy = 1.0f/mRenderTargetHeight;
        int dxLocation = mSecondMaterial.getUniformLocation(19, "uTexelWidthOffset");
        int dyLocation = mSecondMaterial.getUniformLocation(20, "uTexelHeightOffset");
        
        if (mFirstTimeGaussian) {
            dy = 1.0f/Constants.screen_height;
        }
        mSecondMaterial.mShader.setUniformFloat(dxLocation, 0);
        mSecondMaterial.mShader.setUniformFloat(dyLocation, dy);   
        
    }
    
    @Override
    public void setParam(int index, Object param) {
        mLastMaterial.setParam(index, param);
    }

    @Override
    public void create() {
        mLastMaterial.create();
    }

    @Override
    public void draw(SceneNode node, Mesh mesh, boolean useVbo) {
        mLastMaterial.use();
        mLastMaterial.bindTexture();
        mLastMaterial.setVertexData(useVbo, mesh, true, false);
        mLastMaterial.setMVPMatrix(node);
        mLastMaterial.setDiffuseMap(0);
        // A TextureMaskModularMaterial also gets the shadow map on unit 1 and the modular color, a
        // TextureModularColorMaterial gets only the color, and any other final material gets
        // neither.
        if (mLastMaterial instanceof TextureMaskModularMaterial) {
            mLastMaterial.setShadowMap(1);
            mLastMaterial.setModularColor();
        } else if (mLastMaterial instanceof TextureModularColorMaterial) {
            mLastMaterial.setModularColor();
        }
        mLastMaterial.drawPrimitive(mesh, useVbo);
    }
    
    @Override
    public void drawMesh(Mesh mesh, boolean useVbo) {
        mLastMaterial.use();
        mLastMaterial.bindTexture();
        mLastMaterial.setVertexData(useVbo, mesh, true, false);
        mLastMaterial.setMVPMatrix();
        mLastMaterial.setDiffuseMap(0);
        if (mLastMaterial instanceof TextureMaskModularMaterial) {
            mLastMaterial.setShadowMap(1);
            mLastMaterial.setModularColor();
        } else if (mLastMaterial instanceof TextureModularColorMaterial) {
            mLastMaterial.setModularColor();
        }
        mLastMaterial.drawPrimitive(mesh, useVbo);
    }

    public void setRenderTargetName(int index , String name) {
        // Index 0 sets the first target name and index 1 the second; any other index is ignored.
        switch (index) {
            case 0:
                mFirstRenderTargetName = name;
                break;
            case 1:
                mSecondRenderTargetName = name;
                break;
        }
    }
}
