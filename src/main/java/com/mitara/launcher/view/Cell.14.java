package com.mitara.launcher.view;

import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.GaussianBlurEffectMaterial;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Scene node for one launcher item. The search app's cell also carries a stencil disc and a
 * magnifying glass drawn over the current render target.
 */
public class Cell extends BaseNode {

    /**
     * Static, so one timeline is shared by every cell rather than held per instance.
     */
    public static AnimationTimeLine cellLongPressAnimationTimeLine = null;

    /**
     * Row and column indices start at -1 and keep that value until assigned.
     */
    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected int mPreViewRowIndex = -1;
    protected int mPreViewColIndex = -1;
    protected ItemInfo mItemInfo;
    protected float mBackPointPos[];
    private float mMagnifyUV[];
    private Vector3f mMagnifyPos;
    protected float mBackUV[];
    protected RectNode mBackgroundRect;
    protected RectNode mResetBackgroundRect;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mFlagNewRect;
    protected RectNode mFlagMessageRect;
    protected FlagDismissAnimation mFlagNewAnim;
    protected FlagDismissAnimation mFlagMessageAnim;
    protected RectNode mDisplayRect;
    protected RectNode mDisplayOutterShadowRect;

    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverBackgroundRect;

    protected RectNode mMultiSelectedCoverRectForActiveIcon;
    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;

    protected ActiveIconView mActiveIconView;

    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected RectNode mBackgroundOverlayCover;

    protected RectNode mDisplayInnerShadowRect;
    protected RectNode mDownStateRect;
    protected String mRenderTargetTextureName;

    protected Camera mCellCamera;
    protected RenderTarget mRenderTarget;
    protected String mBackgroundImageName;
    protected String mForegroundImageName;

    protected boolean mUseCellRenderTarget;     // whether use RenderTarget.

    protected boolean mRenderBackgroundToRenderTarget = true;
    protected boolean mUseMipmap = false;
    protected boolean mIsDrawWithPostEffect = false;
    protected boolean mIsEditModeAnim = false;
    protected float mZ;

    protected TextView mAppNameRect;
    protected RectNode mLongPressTextRect;
    protected RectNode mBackgroundGaussianRect;
    protected RectNode mBackgroundAlphaRect;

    protected String mGaussianRectName;
    protected String mGaussianAlphaName;

    /**
     * Four (u, v) pairs, one per corner, written into texture coordinate set 3 of the background
     * mesh.
     */
    protected float[] mMultiBackUV = new float[8];
    protected Vector3f mMultiBackPos = new Vector3f();
    protected Vector3f mMultiBackSize = new Vector3f();
    protected String mMultiGaussianName;

    private SceneNode mStencilNode;
    private RectNode mMagnifyGlassRect;

    protected SceneNodeTweenAnimation mAppNameAnim;

    protected LayoutProperty mLayoutProp;

    protected int mRenderFlags = 15;
    protected boolean mIsDrawBatch = false;
    protected int mOriginRowIndex;
    protected int mOriginColIndex;
    protected int mForegroundRectBlendMode = 2;
    protected boolean mVisibilityForBatchDrawShadow = true;
    protected boolean mVisibilityForBatchDrawTarget = true;
    protected boolean mEnableCollided = true;
    protected int mCellStatus = CELL_NO_STATUS;
    protected boolean mCellCanHandleTouchEvent = true;
    protected boolean mCellAlwaysFirstEnterCollide = false;

    protected boolean usePageCellStatus = false;

    protected Page mPreParent;
    protected Page mCurrentStayPage;
    protected Page mPreStayPage;
    protected AnimationTimeLine cellBackgroundAnimation;
    protected AnimationTimeLine mCellLongpressAnimationTimeLine;
    protected AnimationTimeLine mCellOnUpAnimationTimeLine;
    protected AnimationTimeLine mCellResetBackgroundAlphaAnimationTimeLine;
    protected CellAnimation cellAnimation;
    protected Vector3f mCurrentPos = new Vector3f();
    protected boolean mIsInAnimationProgress = false;
    protected int mLayerStatus = 0;

    /**
     * Builds a filled disc of radius magnify_stencil_radius for stencil testing. Does nothing
     * unless the item is the search app.
     */
    private void createStencilNode() {
        if(mItemInfo == null || !SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName) ){
            return;
        }
        // The mesh is registered under the cell name, so it is built once and reused when this
        // method runs again for a cell of the same name.
        Mesh mesh = World.getInstance().getMeshManager().getMesh(this.getName() + "_glassstencil");
        if (mesh == null) {
            float radius = mLayoutProp.magnify_stencil_radius;
            mesh = new Mesh();

            // one triangle (center, edge point, next edge point) per degree
            float[] pos = new float[360 * 9];
            // Vertices are not shared, so the centre is repeated in every triangle. The highest
            // index is 1079, well within short range.
            short[] indices = new short[360 * 3];
            int index = 0;
            float angle = 0f;
            for (int i = 0; i < 360; i++) {
                // 0.0174532925 is pi/180, which turns the degree counter into radians for cos and
                // sin.
                float x1 = FastMath.cos(0.0174532925f * angle) * radius;
                float y1 = FastMath.sin(0.0174532925f * angle) * radius;
    
                float x2 = FastMath.cos(0.0174532925f * (angle + 1f)) * radius;
                float y2 = FastMath.sin(0.0174532925f * (angle + 1f)) * radius;
                
                pos[index++] = 0;
                pos[index++] = 0;
                pos[index++] = 0;
    
                pos[index++] = x1;
                pos[index++] = y1;
                pos[index++] = 0;
    
                pos[index++] = x2;
                pos[index++] = y2;
                pos[index++] = 0;
    
                int vertex = i * 3;
                indices[vertex] = (short) vertex;
                indices[vertex + 1] = (short) (vertex + 1);
                indices[vertex + 2] = (short) (vertex + 2);
    
                angle++;
            }
            // 360 triangles times 3 vertices times 3 floats gives 3240. Any other count means the
            // loop and the array sizes disagree.
            if(index != 3240){
                throw new RuntimeException("create dots error");
            }
            mesh.create(pos, null, indices, null, false);
            World.getInstance().getMeshManager().addMesh(this.getName() + "_glassstencil", mesh);
        }

        mStencilNode = new SceneNode(this.getName() + "_glassstencilNode");
        mStencilNode.setMesh(mesh);
        // The stencil node and the magnify glass share render queue 3 and both test the stencil.
        // Keep their stencil settings in step when changing either one.
        Material material = MaterialDef.createMaterial("GlobalColorMaterial");
        mStencilNode.setMaterial(material);
        mStencilNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        mStencilNode.setRenderQueue(3);
        RenderState state = mStencilNode.getRenderState();
        state.setIsEnableBlend(false);
        state.setIsEnableDepthTest(true);
        state.setIsStencilTestEnable(true);
        state.setStencilTestFunc(0, 1, 1);
        state.setStencilOp(2, 2, 2);

        mStencilNode.setNeedDisplay();
        mStencilNode.setLayer(1);

        this.addChild(mStencilNode);
    }

    /**
     * Creates the glass node only on the first call. The render state below is applied on every
     * call and overrides the depth test enabled at creation.
     */
    private void createMagnifyGlassNode() {
        if (mItemInfo == null || !SystemPreInstallApps.SEARCH.pkg.equals(mItemInfo.packageName)) {
            return;
        }

        if (mMagnifyGlassRect == null) {
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            // The glass is a square whose side is magnify_uv_radius. updateMagnifyGlassUV samples
            // a smaller square to enlarge the content.
            final float W = prop.magnify_uv_radius;
            final float H = prop.magnify_uv_radius;
            mMagnifyGlassRect = RectNode.createSimpleTextureRect(this.getName() + "_magnify", W, H, 0, false);
            Material magnifyMtl = MaterialDef.createMaterial("TextureModularColorMaterial");
            mMagnifyGlassRect.setMaterial(magnifyMtl);
            mMagnifyGlassRect.setRenderQueue(3);
            // The glass shows the current render target, so it draws the already-rendered scene
            // back onto itself.
            mMagnifyGlassRect.setImageName(Constants.sCurrentRenderTarget);
            mMagnifyGlassRect.getRenderState().setIsPolygonOffset(true);
            mMagnifyGlassRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
            mMagnifyGlassRect.getRenderState().setIsEnableBlend(true);
            mMagnifyGlassRect.getRenderState().setIsEnableDepthTest(true);
            mMagnifyGlassRect.getRenderState().setBlendMode(2);

            mMagnifyGlassRect.updateGeometricState();
            this.addChild(mMagnifyGlassRect);
            World.getInstance().updateGLView();
            LayerManager.getInstance().getCellLayer(mLayerStatus);
            mMagnifyGlassRect.setLayer(2);
        }

        RenderState state = mMagnifyGlassRect.getRenderState();
        state.setIsEnableBlend(true);
        state.setIsEnableDepthTest(false);
        state.setIsPolygonOffset(true);
        state.setPolygonOffsetFactorUnits(-1, -2);
        state.setIsStencilTestEnable(true);
        state.setStencilTestFunc(1, 1, 1);
        state.setStencilOp(0, 0, 0);
        state.setIsClearStencilBuffer(false);
    }

    protected Vector3f mBackPos;
    protected Vector3f mBackSize;

    /**
     * Recomputes the screen-space UVs so blurred or layered backgrounds line up with what lies
     * behind the cell at its current world position.
     */
    private void updateBackgroundUV() {
        if (mBackgroundRect != null) {
            // mBackPos and mBackSize are not allocated here. They must be set before this path
            // runs with post effects on.
            if (mIsDrawWithPostEffect) {
                // update background mesh second pass
                getWorldTranslate(mBackPos);
                mBackgroundRect.getSize(mBackSize);
                if (mBackgroundGaussianRect != null) {
                    Utils.getUVOnScreen(mBackgroundRect, mBackPointPos, mBackUV);
                    GaussianBlurEffectMaterial postEffectMaterial = (GaussianBlurEffectMaterial) mBackgroundGaussianRect
                            .getMaterial();
                    // Meshes are cloned once per name and stored in the mesh manager. Later calls
                    // only refresh the texture buffer, so they do not allocate.
                    Mesh newMesh = World.getInstance().getMeshManager().getMesh(mGaussianRectName);
                    if (newMesh == null) {
                        Mesh mesh = postEffectMaterial.getFirstPassMesh();
                        newMesh = mesh.clone();
                        World.getInstance().getMeshManager().addMesh(mGaussianRectName, newMesh);
                        newMesh.setTexVertexArray(0, mBackUV);
                    } else {
                        newMesh.updateTexVertexFloatBuffer(0, mBackUV);
                    }
                    postEffectMaterial.setFirstPassMesh(newMesh);
                }
                // update background alpha mesh second pass
                if (mBackgroundAlphaRect != null && mBackgroundAlphaRect.isVisible()) {
                    // mBackUV is reused here, so the UVs computed above for the gaussian pass are
                    // overwritten at this point.
                    Utils.getUVOnScreen(mBackPos.x, mBackPos.y, mBackPos.z, false, mBackSize.x, mBackSize.y, mBackUV);

                    Mesh newMesh = World.getInstance().getMeshManager().getMesh(mGaussianAlphaName);
                    if (newMesh == null) {
                        Mesh mesh = mBackgroundAlphaRect.getMesh();
                        newMesh = mesh.clone();
                        World.getInstance().getMeshManager().addMesh(mGaussianAlphaName, newMesh);
                        newMesh.setTexVertexArray(0, mBackUV);
                    } else {
                        newMesh.updateTexVertexFloatBuffer(0, mBackUV);
                    }
                    mBackgroundAlphaRect.updateMesh(newMesh);
                }
            } else {
                Material material = mBackgroundRect.getMaterial();
                // Dock items and cells in the edit mode animation keep their existing UVs and are
                // skipped.
                if (material instanceof TwoTextureDifferentTexCoordMaterial && !mIsEditModeAnim) {
                    final boolean isDock = mItemInfo != null && mItemInfo.isDockItem();
                    if (!isDock) {
                        if (material instanceof TwoTextureDifferentTexCoordMaterial) {
                            getWorldTranslate(mMultiBackPos);
                            mBackgroundRect.getSize(mMultiBackSize);
                            Utils.getUVOnScreen(mMultiBackPos.x, mMultiBackPos.y, mMultiBackPos.z, false, mMultiBackSize.x,
                                    mMultiBackSize.y, mMultiBackUV);

                            Mesh newMesh = World.getInstance().getMeshManager().getMesh(mMultiGaussianName);
                            // The clone replaces the rect's own mesh, so setting UV set 3 never
                            // alters the original, possibly shared, mesh.
                            if (newMesh == null) {
                                Mesh mesh = mBackgroundRect.getMesh();
                                newMesh = mesh.clone();
                                World.getInstance().getMeshManager().addMesh(mMultiGaussianName, newMesh);
                                mBackgroundRect.setMesh(newMesh);
                            }
                            // UV set 3 is created on the first pass and updated in place
                            // afterwards.
                            if (newMesh.getTexVertexArray(3) == null) {
                                newMesh.setTexVertexArray(3, mMultiBackUV);
                            } else {
                                newMesh.updateTexVertexFloatBuffer(3, mMultiBackUV);
                            }
                            mBackgroundRect.updateMesh(newMesh);
                        }
                    }
                }
            }
        }
    }

    /**
     * mMagnifyPos and mMagnifyUV are not allocated here and must be non-null before this runs.
     */
    private void updateMagnifyGlassUV() {
        mMagnifyGlassRect.getWorldTranslate(mMagnifyPos);
        float z = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
        // project the glass position onto the screen plane
        float x = mMagnifyPos.x * z / (z - mMagnifyPos.z);
        float y = mMagnifyPos.y * z / (z - mMagnifyPos.z);
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        // The glass is shown only while it stays within dock_height + 60 of the bottom edge. For
        // example, with a height of 1920 and a dock of 300, the cutoff is -600, and any y above it
        // hides the glass.
        if (y > -Constants.screen_height / 2 + prop.dock_height + 60.0f) {
            mMagnifyGlassRect.setVisibility(false);
        } else {
            mMagnifyGlassRect.setVisibility(true);
            // Moves the origin from the screen centre to the bottom-left corner so the values can
            // be divided into 0..1 UVs.
            float xx = (x + Constants.screen_width / 2.0f);
            float yy = (y + Constants.screen_height / 2.0f);
            // The sampled half-size is the glass half-size divided by 1.2, so content appears 1.2
            // times larger. For example, a radius of 240 samples 100 pixels each way.
            float radius = prop.magnify_uv_radius / 2.0f / 1.2f;
            float x0 = (xx - radius) / Constants.screen_width;
            float y0 = (yy - radius) / Constants.screen_height;
            float x1 = (xx + radius) / Constants.screen_width;
            float y1 = (yy + radius) / Constants.screen_height;
            // The corners are written in the order (x0, y0), (x1, y0), (x1, y1), (x0, y1). This
            // must match the corner order of the rect's vertices.
            mMagnifyUV[0] = x0;
            mMagnifyUV[1] = y0;

            mMagnifyUV[2] = x1;
            mMagnifyUV[3] = y0;

            mMagnifyUV[4] = x1;
            mMagnifyUV[5] = y1;

            mMagnifyUV[6] = x0;
            mMagnifyUV[7] = y1;
            mMagnifyGlassRect.setDiffuseUV(mMagnifyUV);
        }
    }

    /**
     * Returns the name node's scene name, not its displayed text, and null when the cell has no
     * name node.
     */
    public String getAppName() {
        if (mAppNameRect != null) {
            return mAppNameRect.getName();
        } else {
            return null;
        }
    }

    /**
     * Writes a debug snapshot of the cell's state. Null item info is written as id -1 and title
     * "*null*".
     */
    @Override
    public void writeXML(Element parent, Document document) {
        Element element = document.createElement("Cell");
        element.setAttribute("mRowIndex", ("" + mRowIndex));
        element.setAttribute("mColIndex", ("" + mColIndex));

        element.setAttribute("mPreViewRowIndex", ("" + mPreViewRowIndex));
        element.setAttribute("mPreViewColIndex", ("" + mPreViewColIndex));
        element.setAttribute("mItemInfoID", ("" + (mItemInfo != null ? mItemInfo.id : -1L)));
        element.setAttribute("mItemInfoText", ("" + (mItemInfo != null ? mItemInfo.title : "*null*")));
        element.setAttribute("mZ", ("" + mZ));

        element.setAttribute("mBackgroundRect", ("" + mBackgroundRect));
        element.setAttribute("mResetBackgroundRect", ("" + mResetBackgroundRect));
        element.setAttribute("mForegroundRect", ("" + mForegroundRect));
        element.setAttribute("mForegroundOverlapRect", ("" + mForegroundOverlapRect));
        element.setAttribute("mFlagNewRect", ("" + mFlagNewRect));
        element.setAttribute("mFlagNewAnim", ("" + mFlagNewAnim));
        element.setAttribute("mFlagMessageRect", ("" + mFlagMessageRect));
        element.setAttribute("mFlagMessageAnim", ("" + mFlagMessageAnim));
        element.setAttribute("mDisplayRect", ("" + mDisplayRect));
        element.setAttribute("mDisplayOutterShadowRect", ("" + mDisplayOutterShadowRect));
        element.setAttribute("mDisplayInnerShadowRect", ("" + mDisplayInnerShadowRect));
        element.setAttribute("mDownStateRect", ("" + mDownStateRect));

        element.setAttribute("mRenderTargetTextureName", ("" + mRenderTargetTextureName));
        element.setAttribute("mCellCamera", ("" + mCellCamera));
        element.setAttribute("mRenderTarget",
                ("" + (mRenderTarget != null ? mRenderTarget.getName() : "null")));
        element.setAttribute("mBackgroundImageName", (mBackgroundImageName != null ? mBackgroundImageName : "null"));
        element.setAttribute("mForegroundImageName", (mForegroundImageName != null ? mForegroundImageName : "null"));
        element.setAttribute("mUseCellRenderTarget", ("" + mUseCellRenderTarget));
        element.setAttribute("mRenderBackgroundToRenderTarget", ("" + mRenderBackgroundToRenderTarget));
        element.setAttribute("mUseMipmap", ("" + mUseMipmap));
        element.setAttribute("mAppNameRect", ("" + mAppNameRect));
        element.setAttribute("mLongPressTextRect", ("" + mLongPressTextRect));

        element.setAttribute("mMultiSelectedCoverRect", ("" + mMultiSelectedCoverRect));
        element.setAttribute("mMultiSelectedCoverBackgroundRect", ("" + mMultiSelectedCoverBackgroundRect));

        element.setAttribute("mMultiSelectedCoverRectForActiveIcon", ("" + mMultiSelectedCoverRectForActiveIcon));
        element.setAttribute("mMultiSelectedCoverBackgroundRectForActiveIcon", ("" + mMultiSelectedCoverBackgroundRectForActiveIcon));

        element.setAttribute("mActiveIconView", ("" + mActiveIconView));

        element.setAttribute("mCellIntoPageEditModeCover", ("" + mCellIntoPageEditModeCover));
        element.setAttribute("mCellIntoPageEditModeAnimationCover", ("" + mCellIntoPageEditModeAnimationCover));
        element.setAttribute("mBackgroundOverlayCover", ("" + mBackgroundOverlayCover));

        element.setAttribute("mAppNameAnim", ("" + mAppNameAnim));
        element.setAttribute("mRenderFlags", ("" + mRenderFlags));
        element.setAttribute("mIsDrawBatch", ("" + mIsDrawBatch));
        element.setAttribute("mOriginRowIndex", ("" + mOriginRowIndex));
        element.setAttribute("mOriginColIndex", ("" + mOriginColIndex));
        element.setAttribute("mForegroundRectBlendMode", ("" + mForegroundRectBlendMode));
        element.setAttribute("mVisibilityForBatchDrawShadow", ("" + mVisibilityForBatchDrawShadow));
        element.setAttribute("mVisibilityForBatchDrawTarget", ("" + mVisibilityForBatchDrawTarget));

        element.setAttribute("mEnableCollided", ("" + mEnableCollided));

        element.setAttribute("mCellStatus", ("" + mCellStatus));

        element.setAttribute("mPreParent", ("" + (mPreParent != null ? mPreParent.getName() : "null")));

        element.setAttribute("cellLongPressAnimationTimeLine", ("" + cellLongPressAnimationTimeLine));

        element.setAttribute("mCurrentStayPage", ("" + (mCurrentStayPage != null ? mCurrentStayPage.getName() : "null")));
        element.setAttribute("mPreStayPage", ("" + (mPreStayPage != null ? mPreStayPage.getName() : "null")));

        element.setAttribute("mCellCanHandleTouchEvent", ("" + mCellCanHandleTouchEvent));
        element.setAttribute("mCellAlwaysFirstEnterCollide", ("" + mCellAlwaysFirstEnterCollide));
        element.setAttribute("cellBackgroundAnimation", ("" + cellBackgroundAnimation));
        element.setAttribute("mCellLongpressAnimationTimeLine", ("" + mCellLongpressAnimationTimeLine));
        element.setAttribute("mCellOnUpAnimationTimeLine", ("" + mCellOnUpAnimationTimeLine));
        element.setAttribute("mCellResetBackgroundAlphaAnimationTimeLine", ("" + mCellResetBackgroundAlphaAnimationTimeLine));
        element.setAttribute("cellAnimation", ("" + cellAnimation));
        element.setAttribute("usePageCellStatus", ("" + usePageCellStatus));
        element.setAttribute("mCurrentPos", ("" + (mCurrentPos != null ? mCurrentPos.toString() : "null")));

        element.setAttribute("mIsInAnimationProgress", ("" + mIsInAnimationProgress));

        // The base class writes into this element before it is attached, so its output is nested
        // under the "Cell" element.
        super.writeXML(element, document);
        parent.appendChild(element);
    }

    /**
     * Fades the multi-select cover and its background out together, using the same delay, duration
     * and easing.
     */
    public void hideMultiSelectCoverRectAnimation(AnimationTimeLine timeline, float animDur, float delay) {
        // The pressed-state rect is removed first so it is not left showing after the cover fades.
        removeDownRect();

        SceneNodeTweenAnimation anim = null;
        // Cells with an active icon use the active-icon variants of the covers.
        if(mActiveIconView == null){
            anim = new SceneNodeTweenAnimation(mMultiSelectedCoverRect);
        }else{
            anim = new SceneNodeTweenAnimation(mMultiSelectedCoverRectForActiveIcon);
        }
        anim.setDuration(animDur);
        anim.setEasingInOutType(14);
        // fade alpha from 1 to 0
        anim.setFromTo(3, 1, 1, 1, 1, 1, 1, 1, 0);
        timeline.setAnimation(delay, anim);

        SceneNodeTweenAnimation anim1 = null;
        if(mActiveIconView == null){
            anim1 = new SceneNodeTweenAnimation(mMultiSelectedCoverBackgroundRect);
        }else if(mMultiSelectedCoverBackgroundRectForActiveIcon != null){
            anim1 = new SceneNodeTweenAnimation(mMultiSelectedCoverBackgroundRectForActiveIcon);
        }
        if(anim1 != null){
            anim1.setDuration(animDur);
            anim1.setEasingInOutType(14);
            anim1.setFromTo(3, 1, 1, 1, 1, 1, 1, 1, 0);
            timeline.setAnimation(delay, anim1);
        }
    }
}
