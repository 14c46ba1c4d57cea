/*
 * Collects scene nodes into fixed-size, per-layer queues during a frame, and renderSceneNode
 * drains them in a set order. First the mipmap compose queue and the image compose queue are
 * rendered and then mipmapped. Next the main framebuffer queue is drawn list by list, and then the
 * post-effect queue is drawn in numbered passes. When post effect is on, the main scene draws into
 * an off-screen target whose texture is registered with the TextureManager, and the passes
 * alternate between that target and a cache target, steered by Constants.sPostLayerCount and
 * Constants.sCurrentRenderTarget. Queues keep references in preallocated arrays with a fill count
 * per bucket; a frame ends by resetting every queue's counts and drawing the shadow map.
 */
package com.mitara.smengine;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.shadow.ShadowManager;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class will be used to manage the rendering process.
 * World should call the render unit addition functions to add render units which need to be rendered
 *
 */
public class RenderManager {
    private static final LOG log = LOG.getInstance(RenderManager.class);

    // Constants here ALL for RenderManager
    public final static int LAYER_NUM = 260;
    /**
     * Named layer indices. The queues index their arrays directly by a node's layer, so any value
     * from 0 to LAYER_NUM-1 (259) works, not just these names; a layer outside that range makes
     * addRenderUnit throw ArrayIndexOutOfBoundsException.
     */
    public final static int LAYER_0   = 0;
    public final static int LAYER_1   = 1;
    public final static int LAYER_2   = 2;
    public final static int LAYER_3   = 3;
    public final static int LAYER_4   = 4;
    public final static int LAYER_5   = 5;
    public final static int LAYER_6   = 6;
    public final static int LAYER_7   = 7;
    public final static int LAYER_8   = 8;
    public final static int LAYER_9   = 9;
    public final static int LAYER_10  = 10;
    public final static int LAYER_11  = 11;
    public final static int LAYER_12  = 12;
    public final static int LAYER_13  = 13;
    public final static int LAYER_14  = 14;
    public final static int LAYER_15  = 15;
    public final static int LAYER_16  = 16;
    public final static int LAYER_17  = 17;
    public final static int LAYER_18  = 18;
    public final static int LAYER_19  = 19;
    public final static int LAYER_20  = 20;
    public final static int LAYER_21  = 21;
    public final static int LAYER_22  = 22;
    public final static int LAYER_23  = 23;
    public final static int LAYER_24  = 24;
    public final static int LAYER_25  = 25;
    public final static int LAYER_26  = 26;
    public final static int LAYER_27  = 27;
    public final static int LAYER_28  = 28;
    public final static int LAYER_29  = 29;
    public final static int LAYER_30  = 30;
    public final static int LAYER_31  = 31;
    public final static int LAYER_32  = 32;
    public final static int LAYER_33  = 33;
    // Constants end.

    private final static int RU_NUM_IN_LAYER = 500;
    /**
     * Queue ids accepted by addRenderUnit; any value below IMAGE_COMPOSE_QUEUE or at or above
     * RENDER_QUEUE_NUM is ignored there without error.
     */
    public final static int IMAGE_COMPOSE_QUEUE = 0;
    public final static int MAIN_FRAMEBUFFER_QUEUE = 1;
    public final static int GEN_MIPMAP_QUEUE = 2;
    public final static int POST_EFFECT_QUEUE = 3;
    public final static int IMAGE_COMPOSE_MIPMAP_QUEUE = 4;
    private final static int RENDER_QUEUE_NUM = 5;
    private final static int RENDER_QUEUE_1 = 0;
    private final static int RENDER_QUEUE_2 = 1;
    private final static int RENDER_QUEUE_3 = 2;
    private final static int RENDER_QUEUE_4 = 3;
    private final static int RENDER_QUEUE_5 = 4;

    /**
     * Sub-lists of the main framebuffer and post-effect queues. renderSceneNode draws the main
     * lists in index order, so every predraw node is drawn before any opaque one, opaque before
     * translucent, and translucent before post.
     */
    private final static int LIST_NUM = 4;
    private final static int PREDRAW_LIST = 0;
    private final static int OPACITY_LIST = 1;
    private final static int TRANSLUCENT_LIST = 2;
    private final static int POST_LIST = 3;

    /**
     * Per-frame queues filled through addRenderUnit; renderSceneNode nulls the slots it draws and
     * clearSceneNode resets their counts at the end of each frame.
     */
    private ImageComposeQueueForSceneNode mImageComposeQueueForSceneNode = new ImageComposeQueueForSceneNode();
    private ImageComposeQueueForSceneNode mImageComposeMipmapQueueForSceneNode = new ImageComposeQueueForSceneNode();
    private MainFrameBufferQueueForSceneNode mMainFrameBufferQueueForSceneNode = new MainFrameBufferQueueForSceneNode();
    private ImageComposeQueueForSceneNode mGenMipmapQueueForSceneNode = new ImageComposeQueueForSceneNode();
    private MainFrameBufferQueueForSceneNode mPostEffectBufferQueueForSceneNode = new MainFrameBufferQueueForSceneNode();

    /**
     * Static, so one pool is shared by every RenderManager; getRenderUnit takes units from it and
     * allocates only when it is empty.
     */
    private static ArrayList<RenderUnit> mRenderUnitPool = new ArrayList<RenderUnit>();

    /**
     * Scratch output for instanced units: one MVP per input matrix is written here instead of
     * allocating per draw, chosen by getCurrentMvpMatrixArray from the input length of 9 or 16.
     */
    private Matrix4f[] mMvpMatArray9  = new Matrix4f[9];
    private Matrix4f[] mMvpMatArray16 = new Matrix4f[16];

    /**
     * Scratch colour arrays of the same two sizes, chosen by getCurrentModularColorArray.
     */
    private Vector4f[] mModularColorMatArray9  = new Vector4f[9];
    private Vector4f[] mModularColorMatArray16 = new Vector4f[16];

    /**
     * Scratch MVP for units drawn with a single world matrix, overwritten on every such draw.
     */
    private Matrix4f mMVPMatrix = new Matrix4f();

    /**
     * Reused for every unit; only its layer is set before RenderState.apply.
     */
    private RenderState.Param mRUParam = new RenderState.Param();

    // the view port of main framebuffer
    private ViewPort mMainViewPort = new ViewPort();

    /**
     * When true, renderWithRenderUnit leaves the framebuffer and viewport alone for units with no
     * target or viewport of their own, so they draw into the post target that renderSceneNode
     * bound; the flag is also passed to each SceneNode.render.
     */
    private boolean   mUsePostEffect = false;
    /**
     * Off-screen target the main scene draws into when post effect is on; created lazily at the
     * main camera size on the first such frame, or supplied through setPostRenderTarget.
     */
    public RenderTarget  mPostRenderTarget; // render target for post render
    /**
     * Second off-screen target that the post passes alternate with mPostRenderTarget when
     * Constants.sPostLayerCount is above 0; created lazily on pass 0.
     */
    protected RenderTarget mPostRenderTargetCache;
    /**
     * The target the registered POST_RENDERER_TEXTURE_NAME texture was built from; when
     * mPostRenderTarget is replaced the two differ and renderSceneNode registers a new texture.
     */
    private RenderTarget mPostEffectTexTarget; // target wrapped by the registered post texture
    /**
     * TextureManager keys for the two post targets. Constants.sCurrentRenderTarget holds one of
     * them as the source a pass reads from; the cache key begins with this key, so the contains()
     * checks in renderSceneNode match either name.
     */
    public static final String POST_RENDERER_TEXTURE_NAME = "com.mitara.posteffect.texture";
    public static final String POST_RENDERER_TEXTURE_NAME_CACHE = "com.mitara.posteffect.texture.cache";

    /**
     * Fills every scratch slot up front because the MVP step writes products into existing objects
     * through mult rather than creating them.
     */
    public RenderManager() {
        // Init MVP matrix array
        int i = 0;
        for (i=0; i<mMvpMatArray16.length; i++) {
            mMvpMatArray16[i] = new Matrix4f();
        }
        for (i=0; i<mMvpMatArray9.length; i++) {
            mMvpMatArray9[i] = new Matrix4f();
        }
        // init modular color matrix array
        for (i=0; i<mModularColorMatArray16.length; i++) {
            mModularColorMatArray16[i] = new Vector4f();
        }
        for (i=0; i<mModularColorMatArray9.length; i++) {
            mModularColorMatArray9[i] = new Vector4f();
        }
    }

    public void setUsePostEffect(boolean usePostEffect) {
        mUsePostEffect = usePostEffect;
    }

    public boolean isUsePostEffect() {
        return mUsePostEffect;
    }

    /**
     * Deletes the held target before swapping. The new target no longer matches
     * mPostEffectTexTarget, so the next renderSceneNode re-registers the post texture for it;
     * passing null makes renderSceneNode create a fresh screen-sized target.
     */
    public void setPostRenderTarget(RenderTarget rt) {
        if (mPostRenderTarget != null) {
            mPostRenderTarget.delete(true);
        }

        mPostRenderTarget = rt;
    }

    /**
     * Only lengths 9 and 16 are supported; any other length throws. The returned array is shared
     * scratch, so its contents last only until the next unit is drawn.
     */
    private Matrix4f[] getCurrentMvpMatrixArray(Matrix4f[]  inputMatArray) {
        Matrix4f[]  retMatArray = null;
        switch (inputMatArray.length) {
        case 9:
            retMatArray = mMvpMatArray9;
            break;
        case 16:
            retMatArray = mMvpMatArray16;
            break;
        default:
            throw new RuntimeException("unknown mat array lengh");
        }
        return retMatArray;
    }

    /**
     * Same length rule as getCurrentMvpMatrixArray: 9 or 16 entries, otherwise a RuntimeException.
     */
    private Vector4f[] getCurrentModularColorArray(Vector4f[] inputColorArray) {
        Vector4f[] retcolorArray = null;
        switch (inputColorArray.length) {
        case 9:
            retcolorArray = mModularColorMatArray9;
            break;
        case 16:
            retcolorArray = mModularColorMatArray16;
            break;
        default:
            throw new RuntimeException("unknown mat array lengh");
        }
        return retcolorArray;
    }

    /**
     * Resets only the fill counts, so the next addRenderUnit writes from slot 0 again.
     * renderSceneNode calls this after drawing, having already nulled the slots it drew.
     */
    public void clearSceneNode() {
        mImageComposeQueueForSceneNode.clear();
        mGenMipmapQueueForSceneNode.clear();
        mMainFrameBufferQueueForSceneNode.clear();
        mPostEffectBufferQueueForSceneNode.clear();
        mImageComposeMipmapQueueForSceneNode.clear();
    }

    private void renderWithSceneNode(SceneNode sn, ViewPort mainViewPort){
    }

    /**
     * Draws one RenderUnit: binds its target (or the default framebuffer), sets the viewport,
     * applies render state, computes MVP matrices, passes parameters and textures to the material,
     * draws the mesh and then restores state. Time spent in each phase is added to the timing
     * fields.
     */
    private void renderWithRenderUnit(RenderUnit ru, ViewPort mainViewport) {
        long startT = SystemClock.uptimeMillis();
        RenderState rs = ru.mRenderState;

        // setRT
        if (ru.mRenderTarget != null) {
            // create() comes before bind() so the target's GL objects exist on its first use.
            ru.mRenderTarget.create();
            ru.mRenderTarget.bind();
        } else {
            // Without post effect a unit with no target draws to the screen; with post effect the
            // post target bound by renderSceneNode stays current.
            if (!mUsePostEffect)
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // set viewport
        if (ru.mViewPort != null) {
            // A unit's own viewport wins over the main one.
            int x, y, w, h;
            x = ru.mViewPort.x();
            y = ru.mViewPort.y();
            w = ru.mViewPort.w();
            h = ru.mViewPort.h();
            GLES20.glViewport(x, y, w, h);
        } else {
            // With post effect on, the viewport set when the post target was bound is kept.
            if (!mUsePostEffect)
                GLES20.glViewport(mainViewport.x(), mainViewport.y(), mainViewport.w(), mainViewport.h());
        }

        // set state
        mRUParam.layer = ru.getLayer();
        // The layer is copied into the shared param first, because apply reads it for this unit.
        rs.apply(mRUParam);
        // The material's resources are created before any parameter or texture is set on it.
        ru.mMaterial.create();

        long endT = SystemClock.uptimeMillis();
        // Sums state-setup time across the frame; reset at the start of renderSceneNode.
        setPTime += endT - startT;
        // calculate mvp matrix

        long endTime = 0;
        long startTime = SystemClock.uptimeMillis();
        // Taken from the unit's own camera, not the main camera, so units can use different
        // projections.
        Matrix4f vp = ru.mCamera.getViewProjectionMatrix();
        if (ru.mMatArray != null) {
            // Instanced path: each matrix in mMatArray is multiplied with the view-projection into
            // the matching scratch slot, and the whole array goes to parameter 9 for 9 matrices or
            // 10 for 16.
            Matrix4f[] mvpArray = getCurrentMvpMatrixArray(ru.mMatArray);
            for (int k=0; k<ru.mMatArray.length; ++k) {
                Matrix4f m = ru.mMatArray[k];
                if((m == null) && LOG.ENABLE_DEBUG){
                    log.info("DEBUG", "### RenderManager 456," + "Matrix4f m = ru.mMatArray[k] == null;");
                }
                vp.mult(m, mvpArray[k]);
            }
            if (mvpArray.length == 9)
                ru.mMaterial.setParam(9, mvpArray);
            else
                ru.mMaterial.setParam(10, mvpArray);
        } else {
            // Single-matrix path: the product goes to parameter 5 and the raw world matrix to
            // parameter 16.
            vp.mult(ru.mWorldM, mMVPMatrix);
            ru.mMaterial.setParam(5,  mMVPMatrix);
            ru.mMaterial.setParam(16, ru.mWorldM);
        }
        // Sent on both paths; the clear() default is (0, 0, 0).
        ru.mMaterial.setParam(18, ru.mLocalTranslate);

        // calculate modular color
        if (ru.mModularColorArray != null) {
            // Colours are passed as given, with no scratch copy: 9 entries go to parameter 8, any
            // other length to 7.
            if (ru.mModularColorArray.length == 9)
                ru.mMaterial.setParam(8, ru.mModularColorArray);
            else
                ru.mMaterial.setParam(7, ru.mModularColorArray);
        }

        endTime = SystemClock.uptimeMillis();
        calculateMatrixTime += endTime - startTime;

        // Texture units 0, 1 and 2 take the diffuse, shadow and normal map names, in that order.
        ru.mMaterial.addTexture(0, ru.mDiffuseMapName);
        ru.mMaterial.addTexture(1, ru.mShadowMapName);
        ru.mMaterial.addTexture(2, ru.mNormalMapName);

        // draw mesh
        if (ru.mMeshList.size() != 1)
            throw new RuntimeException("just for test: mesh size error");

        // Read once so every mesh in the loop uses the same VBO choice.
        boolean isUseVBO = rs.isUseVBO();
        startTime = SystemClock.uptimeMillis();
        // After the size check above, this loop draws exactly one mesh.
        for (int k=0; k<ru.mMeshList.size(); ++k) {
            Mesh mesh = ru.mMeshList.get(k);
            ru.mMaterial.drawMesh(mesh, isUseVBO);
        }
        endTime = SystemClock.uptimeMillis();
        drawMeshTime += endTime - startTime;

        // Undoes the apply made above so the next unit starts from restored state.
        ru.mRenderState.restore();
    }

    /**
     * Per-frame timing totals, zeroed at the start of renderSceneNode and added to by
     * renderWithRenderUnit.
     */
    private long calculateMatrixTime = 0;
    private long drawMeshTime = 0;
    private long setPTime = 0;

    /**
     * Runs one frame: compose queues, optional post-target setup, main framebuffer queue,
     * post-effect passes, then queue reset and the shadow map.
     */
    public void renderSceneNode(float deltaT) {
        TextureManager tm = World.getInstance().getTextureManager();
        Camera mainCamera = World.getInstance().getCameraManager().getMainCamera();
        int w = mainCamera.getWidth();
        int h = mainCamera.getHeight();
        // Rebuilt from the main camera each frame, so size changes reach the viewport calls below.
        mMainViewPort.setViewPort(0, 0, w, h);
        {
            long allStartT = SystemClock.uptimeMillis();
            calculateMatrixTime = 0;
            drawMeshTime = 0;
            setPTime = 0;
            ViewPort mainViewport = mMainViewPort;
            /////// Genereate mipmap that has prepare before main render.
            for (int i = 0; i < LAYER_NUM; i++) {
                for (int j = 0; j < mImageComposeMipmapQueueForSceneNode.mRUOffsets[i]; j++) {
                    SceneNode sn = mImageComposeMipmapQueueForSceneNode.mRenderUnitCache[i][j];
                    sn.render(mainViewport, mUsePostEffect);
                }
            }
            for (int i = 0; i < LAYER_NUM; i++) {
                for (int j = 0; j < mImageComposeMipmapQueueForSceneNode.mRUOffsets[i]; j++) {
                    SceneNode sn = mImageComposeMipmapQueueForSceneNode.mRenderUnitCache[i][j];
                    sn.genMipmap();
                    mImageComposeMipmapQueueForSceneNode.mRenderUnitCache[i][j] = null;
                }
            }
            // The image compose queue follows the same render-all-then-mipmap pattern, after the
            // mipmap-compose queue.
            for (int i = 0; i < LAYER_NUM; i++) {
                for (int j = 0; j < mImageComposeQueueForSceneNode.mRUOffsets[i]; j++) {
                    SceneNode sn = mImageComposeQueueForSceneNode.mRenderUnitCache[i][j];
                    sn.render(mainViewport, mUsePostEffect);
                }
            }
            for (int i = 0; i < LAYER_NUM; i++) {
                for (int j = 0; j < mImageComposeQueueForSceneNode.mRUOffsets[i]; j++) {
                    SceneNode sn = mImageComposeQueueForSceneNode.mRenderUnitCache[i][j];
                    sn.genMipmap();
                    mImageComposeQueueForSceneNode.mRenderUnitCache[i][j] = null;
                }
            }
            // Binding the post target here makes every main framebuffer node below draw
            // off-screen; the first such frame creates it at the main camera's width and height.
            if (mUsePostEffect) {
                if(mPostRenderTarget == null) {
                    mPostRenderTarget = new RenderTarget("RenderTargetForPostRender", w, h, true, true, false);
                    mPostRenderTarget.setUseMipmap(true);
                }

                mPostRenderTarget.create();
                mPostRenderTarget.bind();
                Texture postEffectTex = tm.getTexture(POST_RENDERER_TEXTURE_NAME);
                // Registers the texture when none exists yet or when mPostRenderTarget was
                // replaced since it was last registered.
                if(postEffectTex == null || mPostEffectTexTarget != mPostRenderTarget) {
                    postEffectTex = new Texture(mPostRenderTarget);
                    tm.setTexture(POST_RENDERER_TEXTURE_NAME,postEffectTex);
                    mPostEffectTexTarget = mPostRenderTarget;
                }

                /////////// TODO: frame buffer need to clear ? only 1 time ?
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                // Cleared to transparent black each frame so the earlier frame's contents do not
                // remain in the post texture.
                GLES20.glViewport(mainViewport.x(), mainViewport.y(), mainViewport.w(), mainViewport.h());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClearStencil(0x0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            // Short alias; it is later pointed at the post-effect queue for the post passes.
            MainFrameBufferQueueForSceneNode rq = mMainFrameBufferQueueForSceneNode;
            // prepare
            for (int i = 1; i <= 2; i++) {
                switch (i) {
                    case OPACITY_LIST:
                    if (!mUsePostEffect) {
                        for (int j = LAYER_NUM-1; j >= LAYER_0; j--) {
                            for (int k = 0; k < rq.mRUOffsets[i][j]; k++) {
                                SceneNode sn = rq.mRenderUnitCache[i][j][k];
                                if (sn.getMaterial() != null)
                                    sn.getMaterial().drawPass();
                            }
                        }
                    }
                    break;
                    case TRANSLUCENT_LIST:
                    if (!mUsePostEffect) {
                        for (int j = LAYER_0; j < LAYER_NUM; j++) {
                            for (int k = 0; k < rq.mRUOffsets[i][j]; k++) {
                                SceneNode sn = rq.mRenderUnitCache[i][j][k];
                                if (sn.getMaterial() != null)
                                    sn.getMaterial().drawPass();
                            }
                        }
                    }
                    break;
                    default: break;
                }
            }

            // Draw step in list index order. Opaque layers go from the highest index down, all
            // other lists from layer 0 up. For example, an opaque node on layer 5 draws before one
            // on layer 2, but both draw before any translucent node. Each slot is nulled once
            // drawn.
            for (int i = 0; i < LIST_NUM; i++) {
                switch (i) {
                    case PREDRAW_LIST:
                    for (int j = LAYER_0; j < LAYER_NUM; j++) {
                        for (int k = 0; k < rq.mRUOffsets[i][j]; k++) {
                            SceneNode sn = rq.mRenderUnitCache[i][j][k];
                            sn.render(mainViewport, mUsePostEffect);
                            rq.mRenderUnitCache[i][j][k] = null;
                        }
                    }
                    break;
                    case OPACITY_LIST:
                    for (int j = LAYER_NUM-1; j >= LAYER_0; j--) {
                        for (int k = 0; k < rq.mRUOffsets[i][j]; k++) {
                            SceneNode sn = rq.mRenderUnitCache[i][j][k];
                            sn.render(mainViewport, mUsePostEffect);
                            rq.mRenderUnitCache[i][j][k] = null;
                        }
                    }
                    break;
                    case TRANSLUCENT_LIST:
                    for (int j = LAYER_0; j < LAYER_NUM; j++) {
                        for (int k = 0; k < rq.mRUOffsets[i][j]; k++) {
                            SceneNode sn = rq.mRenderUnitCache[i][j][k];
                            sn.render(mainViewport, mUsePostEffect);
                            rq.mRenderUnitCache[i][j][k] = null;
                        }
                    }
                    break;
                    case POST_LIST:
                    for (int j = LAYER_0; j < LAYER_NUM; j++) {
                        for (int k = 0; k < rq.mRUOffsets[i][j]; k++) {
                            SceneNode sn = rq.mRenderUnitCache[i][j][k];
                            sn.render(mainViewport, mUsePostEffect);
                            rq.mRenderUnitCache[i][j][k] = null;
                        }
                    }
                    break;
                    default: break;
                }
            }
            /////// post effect buffer ////////////////////////////
            if (mUsePostEffect) {
                // rt tracks the target the next pass reads from; it starts as the main post
                // target, which holds the main scene.
                RenderTarget rt = this.mPostRenderTarget;
                // From here rq is the post-effect queue, not the main one.
                rq = mPostEffectBufferQueueForSceneNode;
                // Runs sPostLayerCount + 1 passes, and pass k handles only nodes whose post layer
                // equals k. With a count of 2: pass 0 reads the main post target and draws into
                // the cache; pass 1 reads the cache and draws into the main post target; pass 2
                // reads the main post target and draws to the screen.
                for (int k = 0; k <= Constants.sPostLayerCount; k++) {
                    // Rebuilds mipmaps of the target the previous pass (or, for k = 0, the main
                    // scene) drew into, before this pass samples it.
                    rt.setGenMipmap(false);
                    rt.genMipmap();

                    /////////// TODO: frame buffer need to clear ? only 1 time ?
                    // only post scene node ,post must effect sceneNode that is in a scenenode , need change all view by review
                    // if have post1 -> post2 ; must editor post2's texture from sPostLayer 0 ----> post1.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // Prepare step for this pass: matching nodes get drawPass. When chaining, a
                    // texture 0 naming a post texture is pointed at the current source first.
                    for (int i = 1; i <= 2; i++) {
                        switch (i) {
                            case OPACITY_LIST:
                            for (int j = LAYER_NUM-1; j >= LAYER_0; j--) {
                                for (int l = 0; l < rq.mRUOffsets[i][j]; l++) {
                                    SceneNode sn = rq.mRenderUnitCache[i][j][l];
                                    if (sn.getMaterial() != null && (k == sn.getRenderState().getPostLayer()))
                                    {
                                        // contains() matches both the base and the cache name, so
                                        // a node set up with either is redirected to whichever
                                        // target is now the source.
                                        if (Constants.sPostLayerCount > 0 && sn.getTextureName(0) != null && sn.getTextureName(0).contains(POST_RENDERER_TEXTURE_NAME)) {
                                            sn.setTextureName(0, Constants.sCurrentRenderTarget);
                                        }
                                        sn.getMaterial().drawPass();
                                    }
                                }
                            }
                            break;
                            case TRANSLUCENT_LIST:
                            for (int j = LAYER_0; j < LAYER_NUM; j++) {
                                for (int l = 0; l < rq.mRUOffsets[i][j]; l++) {
                                    SceneNode sn = rq.mRenderUnitCache[i][j][l];
                                    if (sn.getMaterial() != null  && (k == sn.getRenderState().getPostLayer()))
                                    {
                                        if (Constants.sPostLayerCount > 0 && sn.getTextureName(0) != null && sn.getTextureName(0).contains(POST_RENDERER_TEXTURE_NAME)) {
                                            sn.setTextureName(0, Constants.sCurrentRenderTarget);
                                        }
                                        sn.getMaterial().drawPass();
                                    }
                                }
                            }
                            break;
                            default: break;
                        }
                    }

                    /////////// TODO: frame buffer need to clear ? only 1 time ?
                    if (Constants.sPostLayerCount > 0 && k <= Constants.sPostLayerCount && k > 0) {
                        // Middle passes draw into whichever target is not the current source: the
                        // cache normally, or mPostRenderTarget when the cache is the source, so a
                        // pass never writes the texture it reads.
                        rt = this.mPostRenderTargetCache;
                        {
                            if (POST_RENDERER_TEXTURE_NAME_CACHE == Constants.sCurrentRenderTarget) {
                                rt = mPostRenderTarget;
                            }
                        }
                        // Creates a cache-sized target for this pass when the chosen one does not
                        // exist yet.
                        if(rt == null) {
                            rt = new RenderTarget("RenderTargetForPostRenderCache", w, h, true, true, true);
                            rt.setUseMipmap(true);
                        }

                        // Bind then clear, so this pass starts from transparent black.
                        rt.create();
                        rt.bind();
                        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glViewport(mainViewport.x(), mainViewport.y(), mainViewport.w(), mainViewport.h());
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        GLES20.glClearStencil(0x0);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    }

                    // The last pass of a chain, or the only pass when sPostLayerCount is 0, draws
                    // to the default framebuffer, which is cleared first. The test groups as
                    // (count == k && count > 0) || count == 0.
                    if ((Constants.sPostLayerCount == k) && Constants.sPostLayerCount > 0 || Constants.sPostLayerCount == 0){
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                        GLES20.glViewport(mainViewport.x(), mainViewport.y(), mainViewport.w(), mainViewport.h());
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    }

                    // First pass of a chain: its output goes to the cache target, which is created
                    // and registered under the cache key on first use.
                    if (k == 0 && Constants.sPostLayerCount > 0){
                        if(mPostRenderTargetCache == null) {
                            mPostRenderTargetCache = new RenderTarget("RenderTargetForPostRenderCache", w, h, true, true, true);
                            mPostRenderTargetCache.setUseMipmap(true);
                        }
                        mPostRenderTargetCache.create();
                        mPostRenderTargetCache.bind();
                        Texture postEffectTex = tm.getTexture(POST_RENDERER_TEXTURE_NAME_CACHE);
                        if(postEffectTex == null) {
                            postEffectTex = new Texture(mPostRenderTargetCache);
                            tm.setTexture(POST_RENDERER_TEXTURE_NAME_CACHE,postEffectTex);
                        }
                        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glViewport(mainViewport.x(), mainViewport.y(), mainViewport.w(), mainViewport.h());
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        GLES20.glClearStencil(0x0);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    }

                    // Draw step for this pass. Slots are nulled only on the final pass, because
                    // every earlier pass reads the same slots to check each node's post layer.
                    for (int i = 1; i <= 2; i++) {
                        switch (i) {
                            case OPACITY_LIST:
                            for (int j = LAYER_NUM-1; j >= LAYER_0; j--) {
                                for (int l = 0; l < rq.mRUOffsets[i][j]; l++) {
                                    SceneNode sn = rq.mRenderUnitCache[i][j][l];
                                    if (k == sn.getRenderState().getPostLayer())
                                    {
                                        if (sn.getTextureName(0) != null && sn.getTextureName(0).contains(POST_RENDERER_TEXTURE_NAME)) {
                                            sn.setTextureName(0, Constants.sCurrentRenderTarget);
                                        }
                                        sn.render(mainViewport, mUsePostEffect);
                                        if (((Constants.sPostLayerCount == k) && Constants.sPostLayerCount > 0) || Constants.sPostLayerCount == 0) {
                                            rq.mRenderUnitCache[i][j][l] = null;
                                        }
                                    }
                                }
                            }
                            break;
                            case TRANSLUCENT_LIST:
                            for (int j = LAYER_0; j < LAYER_NUM; j++) {
                                for (int l = 0; l < rq.mRUOffsets[i][j]; l++) {
                                    SceneNode sn = rq.mRenderUnitCache[i][j][l];
                                    if (k == sn.getRenderState().getPostLayer())
                                    {
                                        if (sn.getTextureName(0) != null && sn.getTextureName(0).contains(POST_RENDERER_TEXTURE_NAME)) {
                                            sn.setTextureName(0, Constants.sCurrentRenderTarget);

                                        }
                                        sn.render(mainViewport, mUsePostEffect);
                                        if (((Constants.sPostLayerCount == k) && Constants.sPostLayerCount > 0) || Constants.sPostLayerCount == 0) {
                                            rq.mRenderUnitCache[i][j][l] = null;
                                        }
                                    }
                                }
                            }
                            break;
                            default: break;
                        }
                    }
                    // Moves the main view's post-effect rect to the next post layer; since nodes
                    // are matched to passes by post layer, this decides which pass handles it.
                    int level = MainView.getInstance().getPostEffectRect().getRenderState().getPostLayer();
                    MainView.getInstance().getPostEffectRect().getRenderState().setPostLayer(level + 1);
                    // After a middle pass the target just drawn becomes the source: the source
                    // name flips between the two keys.
                    if (Constants.sPostLayerCount > 0 && k <= Constants.sPostLayerCount && k > 0) {
                        if (POST_RENDERER_TEXTURE_NAME_CACHE == Constants.sCurrentRenderTarget) {
                            Constants.sCurrentRenderTarget = POST_RENDERER_TEXTURE_NAME;
                        } else {
                            Constants.sCurrentRenderTarget = POST_RENDERER_TEXTURE_NAME_CACHE;
                        }
                    }
                    // After pass 0 the cache holds the output, so it becomes both the source name
                    // and the target whose mipmaps the next pass rebuilds.
                    if (k == 0 && Constants.sPostLayerCount > 0) {
                        Constants.sCurrentRenderTarget = POST_RENDERER_TEXTURE_NAME_CACHE;
                        rt = this.mPostRenderTargetCache;
                    }
                    // After the final pass the source name and the rect's post layer are reset, so
                    // the next frame starts from pass 0 again.
                    if (((Constants.sPostLayerCount == k) && Constants.sPostLayerCount > 0) || Constants.sPostLayerCount == 0) {
                        Constants.sCurrentRenderTarget = POST_RENDERER_TEXTURE_NAME;
                        MainView.getInstance().getPostEffectRect().getRenderState().setPostLayer(0);
                    }
                }
            }
            long end2T = SystemClock.uptimeMillis();
            // Resets every queue's counts once all drawing is done.
            clearSceneNode();
            // Last step of every frame, run after the queues are reset.
            ShadowManager.getInstance().drawShadowMap();
        }
    }

    /**
     * Add a render unit which to be rendered to the render queue
     * @param renderQueue: see the constant defines of this queue(eg. RenderManager.IMAGE_COMPOSE_QUEUE)
     * @param renderLayer: see the constant defines of this queue(eg. RenderManager.LAYER_0)
     * @param sn
     */
    public void addRenderUnit(int renderQueue, int renderLayer, SceneNode sn) {
        // The bucket layer comes from the node's own getLayer() inside each queue.
        if(renderQueue < IMAGE_COMPOSE_QUEUE || renderQueue >= RENDER_QUEUE_NUM) {
            return;
        }

        switch (renderQueue) {
            case IMAGE_COMPOSE_QUEUE:
                mImageComposeQueueForSceneNode.addRenderUnit(sn);
                break;
            case MAIN_FRAMEBUFFER_QUEUE:
                mMainFrameBufferQueueForSceneNode.addRenderUnit(sn);
                break;
            case GEN_MIPMAP_QUEUE:
                mGenMipmapQueueForSceneNode.addRenderUnit(sn);
                break;
            case POST_EFFECT_QUEUE:
                mPostEffectBufferQueueForSceneNode.addRenderUnit(sn);
                break;
            case IMAGE_COMPOSE_MIPMAP_QUEUE:
                mImageComposeMipmapQueueForSceneNode.addRenderUnit(sn);
                break;
            default:
                break;
        }
    }

    // the following is the render unit relative class
    public static final class RenderUnit {
        //TODO: The following varaibles need to be careful used, and the will not pass the value by value.
        public ArrayList<Mesh> mMeshList = new ArrayList<Mesh>();
        /**
         * Held by reference once setWorldMatrix is called, so clear() resets that caller's matrix
         * to identity in place.
         */
        public Matrix4f        mWorldM   = new Matrix4f();
        protected Material     mMaterial;
        protected String       mName;
        protected int          mLayer;
        /**
         To set different SubLayers for RenderUnits in same Layer.
         */
        protected int          mSubLayer;
        /**
         * Must be non-null before the unit is queued or drawn; its blend flag picks the
         * translucent list.
         */
        protected RenderState  mRenderState;
        protected RenderTarget mRenderTarget;
        protected Camera       mCamera;
        protected boolean      mTranslucent;
        protected ViewPort     mViewPort;
        /**
         * -1 means no texture id was set; used as a tie-breaker by RenderUnitCompator.
         */
        protected int          mDiffuseTextID;
        /**
         * Kept by reference; the draw path passes it to the material as is.
         */
        protected Vector4f[]   mModularColorArray;
        /**
         * When non-null it replaces mWorldM in the MVP step and must hold 9 or 16 matrices.
         */
        public Matrix4f[]      mMatArray;
        protected  boolean     mClear = false;
        protected boolean      mIsRenderTargetClearRU = false;
        protected boolean      mIsGenMipmapRU = false;

        protected float mZ;
        protected String mDiffuseMapName;
        protected String mShadowMapName;
        protected String mNormalMapName;

        protected Vector3f mLocalTranslate = new Vector3f(); // local translate, use to let vertex move in shader.

        /**
         * Resets every field to its default for reuse from the pool. The mesh list is emptied
         * rather than replaced, and the world matrix and translate are reset in place.
         */
        public void clear() {
            mMeshList.clear();
            mWorldM.loadIdentity();
            mLocalTranslate.set(0f, 0f, 0f);
            mMaterial        = null;
            mName            = null;
            mLayer           = 0;
            mSubLayer        = 0;
            mRenderState     = null;
            mRenderTarget    = null;
            mCamera          = null;
            mTranslucent     = false;
            mViewPort        = null;
            mDiffuseTextID   = -1;
            mMatArray        = null;
            mModularColorArray = null;
            mIsRenderTargetClearRU = false;
            mIsGenMipmapRU = false;
            mZ               = 0.0f;
            mDiffuseMapName  = null;
            mShadowMapName   = null;
            mNormalMapName   = null;
            mClear           = false;
        }

        /**
         * Starts with no diffuse texture id, matching what clear() sets.
         */
        public RenderUnit() {
            mDiffuseTextID = -1;
        }

        public void setIsRenderTargetClearRU(boolean bool) {
            mIsRenderTargetClearRU = bool;
        }

        public void setIsGenMipmapRU(boolean bool) {
            mIsGenMipmapRU = bool;
        }

        public void setDiffuseTexID(int id) {
            mDiffuseTextID = id;
        }

        public void setMatArray(Matrix4f[] mats) {
            mMatArray = mats;
        }

        public void setColorArray(Vector4f[] colors) {
            mModularColorArray = colors;
        }

        public int getDiffuseTexID() {
            return mDiffuseTextID;
        }

        public String getName() {
            return mName;
        }

        public int getLayer() {
            return mLayer;
        }

        public int getSubLayer() {
            return mSubLayer;
        }

        public float getZ() {
            return mZ;
        }

        public boolean isTranslucent() {
            return mTranslucent;
        }

        public void addMesh(Mesh mesh){
            mMeshList.add(mesh);
        }

        public void setName(String name) {
            mName = name;
        }

        /**
         * Replaces the held matrix reference; later changes to m affect this unit.
         */
        public void setWorldMatrix(Matrix4f m) {
            mWorldM = m;
        }

        public void setLayer(int layer) {
            mLayer = layer;
        }

        public void setSubLayer(int subLayer) {
            mSubLayer = subLayer;
        }

        /**
         * rs must not be null. Translucency is copied at this moment, so later changes to rs's
         * blend flag do not update mTranslucent.
         */
        public void setRenderState(RenderState rs) {
            mRenderState = rs;
            mTranslucent = rs.isEnableBlend();
        }

        public void setCamera(Camera camera) {
            mCamera = camera;
        }

        public void setMaterial(Material m) {
            mMaterial = m;
        }

        public void setRenderTarget(RenderTarget rt) {
            mRenderTarget = rt;
        }

        public void setViewPort(ViewPort vp) {
            mViewPort = vp;
        }

        public void setZ(float z) {
            mZ = z;
        }

        public void setDiffuseMapName(String diffuseMapName) {
            mDiffuseMapName = diffuseMapName;
        }

        public void setShadowMapName(String shadowMapName) {
            mShadowMapName = shadowMapName;
        }

        public void setNormalMapName(String normalMapName) {
            mNormalMapName = normalMapName;
        }

        public void setIsClear(boolean bool) {
            mClear = bool;
        }
    }

    /**
     * Per-layer buckets of RenderUnits: a LAYER_NUM by RU_NUM_IN_LAYER array plus a fill count per
     * layer.
     */
    public static final class ImageComposeQueue {
        public RenderUnit[][] mRenderUnitCache;
        public int[]          mRUOffsets;

        public ImageComposeQueue() {
            mRenderUnitCache = new RenderUnit[LAYER_NUM][RU_NUM_IN_LAYER];
            mRUOffsets = new int[LAYER_NUM];
        }
        /**
         * Appends at the layer's fill count. For example, if layer 3 holds 2 units, the new one
         * goes to slot [3][2] and the count becomes 3. The 501st unit on one layer throws.
         */
        public void addRenderUnit(RenderUnit ru) {
            int layer = ru.getLayer();
            int index = mRUOffsets[layer];
            if(index >= RU_NUM_IN_LAYER) {
                throw new RuntimeException("render unit num is too large");
            }

            mRenderUnitCache[layer][index] = ru;
            mRUOffsets[layer]++;
        }

        /**
         * Counts only; stale references stay in the slots until overwritten.
         */
        public void clear() {
            for (int m = 0; m<LAYER_NUM; m++) {
                mRUOffsets[m] = 0;
            }
        }

        /**
         * Nulls all 260 × 500 slots, then resets the counts.
         */
        public void clearRenderUnit() {
            if(LOG.ENABLE_DEBUG) {
                log.info("#### clear render target #@####");
            }

            for (int m = 0; m < LAYER_NUM; m++) {
                for (int n = 0; n < RU_NUM_IN_LAYER; n++) {
                    mRenderUnitCache[m][n] = null;
                }
            }

            clear();
        }
    }

    /**
     * Same layout and rules as ImageComposeQueue, but holds SceneNodes.
     */
    public static final class ImageComposeQueueForSceneNode {
        public SceneNode[][] mRenderUnitCache;
        public int[]          mRUOffsets;

        public ImageComposeQueueForSceneNode() {
            mRenderUnitCache = new SceneNode[LAYER_NUM][RU_NUM_IN_LAYER];
            mRUOffsets = new int[LAYER_NUM];
        }
        /**
         * Slot chosen by the node's own layer; throws once a layer holds RU_NUM_IN_LAYER nodes.
         */
        public void addRenderUnit(SceneNode sn) {
            int layer = sn.getLayer();
            int index = mRUOffsets[layer];
            if(index >= RU_NUM_IN_LAYER) {
                throw new RuntimeException("render unit num is too large");
            }

            mRenderUnitCache[layer][index] = sn;
            mRUOffsets[layer]++;
        }

        public void clear() {
            for (int m = 0; m<LAYER_NUM; m++) {
                mRUOffsets[m] = 0;
            }
        }

        /**
         * Nulls every slot and then resets the counts.
         */
        public void clearRenderUnit() {
            if(LOG.ENABLE_DEBUG) {
                log.info("#### clear render target #@####");
            }

            for (int m = 0; m < LAYER_NUM; m++) {
                for (int n = 0; n < RU_NUM_IN_LAYER; n++) {
                    mRenderUnitCache[m][n] = null;
                }
            }

            clear();
        }
    }

    /**
     * Buckets by list and then by layer, with one fill count per list and layer.
     */
    public static final class MainFrameBufferQueue {

        public RenderUnit[][][] mRenderUnitCache;
        private int[][]          mRUOffsets;

        public MainFrameBufferQueue() {
            mRenderUnitCache = new RenderUnit[LIST_NUM][LAYER_NUM][RU_NUM_IN_LAYER];
            mRUOffsets = new int[LIST_NUM][LAYER_NUM];
        }
        /**
         * Blending picks translucent; post render then overrides everything, and predraw overrides
         * blending when post render is off. For example, a blended predraw unit lands in
         * PREDRAW_LIST.
         */
        public void addRenderUnit(RenderUnit ru) {
            int list = OPACITY_LIST;
            if(ru.mRenderState.isEnableBlend()) {
                list = TRANSLUCENT_LIST;
            }
            if (ru.mRenderState.isPostRender()) {
                list = POST_LIST;
            } else if (ru.mRenderState.isPredraw()) {
                list = PREDRAW_LIST;
            }

            int layer = ru.getLayer();
            int index = mRUOffsets[list][layer];

            if(index >= RU_NUM_IN_LAYER) {
                throw new RuntimeException("render unit num is too large");
            }

            mRenderUnitCache[list][layer][index] = ru;
            mRUOffsets[list][layer]++;
        }

        /**
         * Counts only; slots keep their references.
         */
        public void clear() {
            for (int i = 0; i < LIST_NUM; i++) {
                for (int j = 0; j < LAYER_NUM; j++) {
                    mRUOffsets[i][j] = 0;
                }
            }
        }

        public void clearRenderUnit() {
            if(LOG.ENABLE_DEBUG) {
                log.info("#### clear render target 2 #@####");
            }

            for (int i = 0; i < LIST_NUM; i++) {
                for (int m = 0; m < LAYER_NUM; m++) {
                    for (int n = 0; n < RU_NUM_IN_LAYER; n++) {
                        mRenderUnitCache[i][m][n] = null;
                    }
                }
            }

            clear();
        }
    }

    /**
     * SceneNode version of MainFrameBufferQueue; renderSceneNode reads its private fields
     * directly.
     */
    public static final class MainFrameBufferQueueForSceneNode {

        public SceneNode[][][] mRenderUnitCache;
        private int[][]          mRUOffsets;

        public MainFrameBufferQueueForSceneNode() {
            mRenderUnitCache = new SceneNode[LIST_NUM][LAYER_NUM][RU_NUM_IN_LAYER];
            mRUOffsets = new int[LIST_NUM][LAYER_NUM];
        }

        /**
         * Same list rule as MainFrameBufferQueue.addRenderUnit, read from the node's render state:
         * post render first, then predraw, then blending.
         */
        public void addRenderUnit(SceneNode sn) {
            int list = OPACITY_LIST;
            if(sn.getRenderState().isEnableBlend()) {
                list = TRANSLUCENT_LIST;
            }
            if (sn.getRenderState().isPostRender()) {
                list = POST_LIST;
            } else if (sn.getRenderState().isPredraw()) {
                list = PREDRAW_LIST;
            }

            int layer = sn.getLayer();
            int index = mRUOffsets[list][layer];

            if(index >= RU_NUM_IN_LAYER) {
                throw new RuntimeException("render unit num is too large");
            }

            mRenderUnitCache[list][layer][index] = sn;
            mRUOffsets[list][layer]++;
        }

        public void clear() {
            for (int i = 0; i < LIST_NUM; i++) {
                for (int j = 0; j < LAYER_NUM; j++) {
                    mRUOffsets[i][j] = 0;
                }
            }
        }

        /**
         * Nulls every slot in every list and then resets the counts.
         */
        public void clearRenderUnit() {
            if(LOG.ENABLE_DEBUG) {
                log.info("#### clear render target 2 #@####");
            }

            for (int i = 0; i < LIST_NUM; i++) {
                for (int m = 0; m < LAYER_NUM; m++) {
                    for (int n = 0; n < RU_NUM_IN_LAYER; n++) {
                        mRenderUnitCache[i][m][n] = null;
                    }
                }
            }

            clear();
        }
    }

    /**
     * Takes the first pooled unit and clears it before removing it from the pool; allocates a new
     * unit when the pool is empty.
     */
    public static RenderUnit getRenderUnit() {
        RenderUnit rUnit;
        if(mRenderUnitPool.size() > 0) {
            rUnit = mRenderUnitPool.get(0);
            rUnit.clear();
            mRenderUnitPool.remove(0);
        } else {
            rUnit = new RenderUnit();
        }

        return rUnit;
    }

    /**
     * Puts every opaque unit before every blended one. Blended units are ordered by layer
     * ascending, with ties broken by diffuse texture id.
     */
    private static final class RenderUnitCompator implements Comparator<RenderUnit> {
        @Override
        public int compare(RenderUnit ru1, RenderUnit ru2) {
            boolean b1 = ru1.mRenderState.isEnableBlend();
            boolean b2 = ru2.mRenderState.isEnableBlend();
            if(b1 && !b2) {
                return 1;
            }

            if(!b1 && b2) {
                return -1;
            }

            if(b1 && b2) {
                int layerDiff = ru1.getLayer() - ru2.getLayer();
                if(layerDiff == 0) {
                    return ru1.getDiffuseTexID() - ru2.getDiffuseTexID();
                }

                return layerDiff;
            }

            int layerDiff = ru1.getLayer() - ru2.getLayer();
            if(layerDiff != 0) {
                return ru1.getDiffuseTexID() - ru2.getDiffuseTexID();
            }

            return -layerDiff;
        }
    }

    /**
     * Ascending layer, then sub-layer difference. For example, layer 2 sub-layer 5 against layer 2
     * sub-layer 1 gives 4, so the first sorts after.
     */
    private static final class RenderUnitCompareByLayer implements Comparator<RenderUnit> {
        @Override
        public int compare(RenderUnit ru1, RenderUnit ru2) {
            if(ru1.getLayer() < ru2.getLayer()) {
                return -1;
            }else if(ru1.getLayer() > ru2.getLayer()) {
                return 1;
            }
            return ru1.getSubLayer() - ru2.getSubLayer();
        }
    }
}
