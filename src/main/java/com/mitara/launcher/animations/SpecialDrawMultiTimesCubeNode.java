/*
 * Builds a scene node that draws a box-shaped cube cell under its own transform, together with
 * optional child rectangles and a shadow. The inner cube draws only the four side walls from a
 * mesh shared per page mode. Separate rects supply the front snapshot face (textured from a
 * render-target region), a back face turned to look outward, and an edit-mode cover. Call create()
 * first. createEditModeCellSnapShot must run before updateCellSnapShotUV or clear, and
 * createCubeShadow before updateShadowScale, because those methods dereference the fields the
 * creators set. The outer node's texture-coordinate buffer is reused by the inner cube.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

public class SpecialDrawMultiTimesCubeNode extends SceneNode {
    private static LOG log = LOG.getInstance(SpecialDrawMultiTimesCubeNode.class);

    /**
     * Distance between the front plane at z=+10 and the back plane at z=-10. It is also the
     * minimum projected shadow width that updateShadowScale acts on.
     */
    private static final float CUBE_DEPTH = 20f;

    /**
     * Holds four (u,v) pairs, so updating the snapshot UVs reuses this one array on every call
     * instead of allocating a new one.
     */
    private float[] mUpdateTexCoordCache = new float[8];

    //shadow 
    private RectNode mShadow;
    /**
     * Filled once by createCubeShadow with the shadow's unscaled size. Its x is the full width
     * that updateShadowScale projects by the rotation.
     */
    private Vector3f mShadowSize = new Vector3f();
    /**
     * Base scale read right after the shadow is built. updateShadowScale multiplies it rather than
     * compounding the previous result.
     */
    private Vector3f mShadowScale;

    private SpecialCube mCube;

    public SpecialDrawMultiTimesCubeNode(String name, int drawTimes) {
        super(name);
        // Only the node exists after construction; material, mesh and attachment happen in
        // create().
        mCube = new SpecialCube(name, drawTimes);
    }

    /**
     * Builds the cube's material and mesh, then attaches it so it renders and transforms with this
     * node.
     */
    public void create() {
        mCube.create();
        addChild(mCube);
    }

    //createCellSnapShot for edit mode
    public void createEditModeCellSnapShot(RenderTarget.UV uv, int drawTimes) {
        mCube.createEditModeCellSnapShot(uv, drawTimes);
    }

    public RectNode getSnapShotRect() {
        return mCube.mCellSnapShotRect;
    }

    public void updateCellSnapShotUV(RenderTarget.UV uv) {
        // Fails loudly when createEditModeCellSnapShot has not run yet, instead of failing later
        // inside the UV update.
        if (mCube.mCellSnapShotRect == null) {
            throw new RuntimeException("cell snapshot rect not create???");
        }
        mCube.updateEditModeCellSnapShotUV(uv);
    }

    /**
     * Each call replaces any existing cover, so only one cover stays attached.
     */
    public void createOrUpdateActiveIconEditCover(int drawTimes) {
        mCube.createActiveIconEditCover(drawTimes);
    }

    public RectNode getActiveIconEditModeCover() {
        return mCube.mActiveIconEditModeCover;
    }

    //createBackFace
    public void createCubeBackFaceRect(int drawTimes) {
        mCube.createCubeBackFaceRect(drawTimes);
    }

    public RectNode getCubeBackFaceRect() {
        return mCube.mCubeBackFaceRect;
    }

    /**
     * Shrinks the shadow's width by the cosine of the rotation so it follows the cube's projected
     * face. Example: base width 100 and angle π/3 give realWidth 50; 50 ≥ 20, so x scale = base x
     * × 0.5 × deltaScale and y scale = base y × deltaScale, with z unchanged. Near π/2 the
     * projected width drops below CUBE_DEPTH, so nothing is updated and the shadow keeps its last
     * scale.
     */
    public void updateShadowScale(float currentRotateRadius, float deltaScale) {
        final float orisize = mShadowSize.x;
        float realWidth =  Math.abs((float)Math.cos(currentRotateRadius) * orisize);
        if (realWidth >= CUBE_DEPTH) {
            float scale = realWidth / orisize; 
            mShadow.setScale(mShadowScale.x * scale * deltaScale, mShadowScale.y * deltaScale, mShadowScale.z);
            mShadow.updateGeometricState();
        }
    }

    public SpecialCube getCube() {
        return mCube;
    }
    
    public RectNode getCubeShadow() {
        return mShadow;
    }

    /**
     * Sizes come from the single-page layout whatever the current page mode is. Widening by
     * image/content ratio makes the shadow's visible content match the cell. Example: cell width
     * 100, image width 120, content width 100 give width 120, then ×pageScaleX.
     */
    public void createCubeShadow(float pageScaleX, float pageScaleY, int drawTimes) {
        //shadow init
        LayoutProperty layoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float cellShadowWidth = layoutProp.cell_width * layoutProp.cell_normal_shadow_image_width / layoutProp.cell_normal_shadow_image_content_width;
        float cellShadowHeight = layoutProp.cell_height * layoutProp.cell_normal_shadow_image_height / layoutProp.cell_normal_shadow_image_content_height;
        mShadow = RectNode.createSimpleTextureDrawMultiTimesRect(getName() + "_displayshadow", cellShadowWidth * pageScaleX, cellShadowHeight * pageScaleY, 0, true, drawTimes);
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        mShadow.setMaterial(m);
        mShadow.setColor(1f, 1f, 1f, 1f);
        mShadow.setRenderQueue(1);
        mShadow.setDrawImageName(/*index*/0, ResourceValue.path("icon_sort_shadow.png", true));
        addChild(mShadow);
        updateGeometricState();

        // Depth test and blending are turned on so the shadow blends over what is behind it; the
        // numeric blend mode and depth function values are passed through as given.
        mShadow.getRenderState().setIsPolygonOffset(false);
        mShadow.getRenderState().setIsEnableDepthTest(true);
        mShadow.getRenderState().setIsEnableBlend(true);
        mShadow.getRenderState().setBlendMode(2);
        mShadow.getRenderState().setDepthTestFunc(3);

        // Captured only after the rect exists and the geometric state has been refreshed.
        mShadow.getSize(mShadowSize);

        mShadowScale = mShadow.getScale();
    }
    
    /**
     * Non-static inner class, so it shares the outer node's coordinate buffer and CUBE_DEPTH.
     */
    class SpecialCube extends DrawMultiTimesScreenNode {
        private static final int SPECIAL_CUBE_POINT_NUM = 8;
        /**
         * Side walls only (top, left, bottom, right), each built from two triangles.
         */
        private static final int SPECIAL_CUBE_FACE_NUM = 4;
        private static final int FRONT_FACE_POINT_NUM = 4;
        private static final int FRONT_FACE_FACES_NUM = 1;
        private static final int BACK_FACE_POINT_NUM = 4;
        private static final int BACK_FACE_FACES_NUM = 1;

        public static final String SPECIAL_CUBE_MESH_NAME = "MESH_SPECIAL_CUBE";

        public static final float ROTATE_PIVOT_Z = 20f; 

        private RectNode mCellSnapShotRect;
        private RectNode mActiveIconEditModeCover;
        private RectNode mCubeBackFaceRect;

        public SpecialCube(String name, int drawTimes) {
            super(name, drawTimes);
        }


        /**
         * Applies the shared side-wall mesh and material; under the Gaussian theme the walls are
         * tinted down to 0.2 gray.
         */
        private void create() {
            Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
            setMaterial(m);
            Mesh mesh = createSpatialCubeMesh();
            if (mesh != null) {
                setMesh(mesh);
            }
            setRenderQueue(1);
            setIsEnableDepthTest(true);
            getRenderState().setIsPolygonOffset(false);
            if (Constants.sIsGaussianTheme) {
                setColor(0.2f, 0.2f, 0.2f, 1f);
            } else {
                setColor(1f, 1f, 1f, 1f);
            }
        }

        /**
         * Builds the front face as its own rect with a private mesh, since its texture coordinates
         * are rewritten per instance. World.uid() keeps each name unique. The rect sits on the
         * front plane at z=+CUBE_DEPTH/2.
         */
        private void createEditModeCellSnapShot(RenderTarget.UV uv, int drawTimes) {
            LayoutProperty layoutProp = Constants.mode(Constants.sPageMode);
            long index = World.uid();
            mCellSnapShotRect = RectNode.createSimpleTextureDrawMultiTimesRectWithOwnMesh(getName() + "_specialCube_snapShot" + index, layoutProp.cell_width, layoutProp.cell_height, 0, false, drawTimes);
            Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
            mCellSnapShotRect.setMaterial(m);
            mCellSnapShotRect.setColor(1f, 1f, 1f, 1f);
            mCellSnapShotRect.setRenderQueue(1);
            mCellSnapShotRect.setIsEnableDepthTest(true);
            addChild(mCellSnapShotRect);

            mCellSnapShotRect.getRenderState().setIsPolygonOffset(false);
            mCellSnapShotRect.setTranslate(0, 0, CUBE_DEPTH / 2);
            mCellSnapShotRect.getRenderState().setIsUseVBO(false);
            //snapShot
            float diff_tex_array[] = mCellSnapShotRect.getMesh().getTexVertexArray(/*index*/0);
            int index0 = 0;
            diff_tex_array[index0++] = uv.u[0];
            diff_tex_array[index0++] = uv.v[0];
            diff_tex_array[index0++] = uv.u[1];
            diff_tex_array[index0++] = uv.v[0];
            diff_tex_array[index0++] = uv.u[1];
            diff_tex_array[index0++] = uv.v[1];
            diff_tex_array[index0++] = uv.u[0];
            diff_tex_array[index0++] = uv.v[1];
            mCellSnapShotRect.getMesh().setTexVertexArray(/*index*/0, diff_tex_array);
            updateGeometricState();
        }

        //createCubeBackFace
        private void createCubeBackFaceRect(int drawTimes) {
            LayoutProperty layoutProp = Constants.mode(Constants.sPageMode);
            mCubeBackFaceRect = RectNode.createSimpleTextureDrawMultiTimesRect(getName() + "_specialCube_BackFace", layoutProp.cell_width, layoutProp.cell_height, 0, true, drawTimes);
            Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
            mCubeBackFaceRect.setMaterial(m);
            mCubeBackFaceRect.setColor(1f, 1f, 1f, 1);
            mCubeBackFaceRect.setRenderQueue(1);
            mCubeBackFaceRect.setIsEnableDepthTest(true);
            addChild(mCubeBackFaceRect);

            mCubeBackFaceRect.getRenderState().setIsPolygonOffset(false);
            mCubeBackFaceRect.setTranslate(0, 0, - CUBE_DEPTH / 2);
            mCubeBackFaceRect.setRotation(3.1415927f, new Vector3f(0, 1, 0));
            mCubeBackFaceRect.getRenderState().setIsUseVBO(true);
            updateGeometricState();
        }

        /**
         * Requires the snapshot rect to exist. It overwrites the shared cache in the same corner
         * order used at creation, then pushes the values into the mesh's float buffer.
         */
        private void updateEditModeCellSnapShotUV(RenderTarget.UV uv) {
            int index0 = 0;
            mUpdateTexCoordCache[index0++] = uv.u[0];
            mUpdateTexCoordCache[index0++] = uv.v[0];
            mUpdateTexCoordCache[index0++] = uv.u[1];
            mUpdateTexCoordCache[index0++] = uv.v[0];
            mUpdateTexCoordCache[index0++] = uv.u[1];
            mUpdateTexCoordCache[index0++] = uv.v[1];
            mUpdateTexCoordCache[index0++] = uv.u[0];
            mUpdateTexCoordCache[index0++] = uv.v[1];
            mCellSnapShotRect.getMesh().updateTexVertexFloatBuffer(/*index*/0, mUpdateTexCoordCache);
        }


        private void createActiveIconEditCover(int drawTimes) {
            // Detaches the previous cover so repeated calls do not stack covers.
            if (mActiveIconEditModeCover != null) {
                mActiveIconEditModeCover.removeFromParent();
            }
            LayoutProperty layoutProp = Constants.mode(Constants.sPageMode);
            // Made 2 units smaller than the cell in each direction, so it sits inside the cube's
            // edges.
            mActiveIconEditModeCover = RectNode.createSimpleTextureDrawMultiTimesRect(getName() + "_specialCube_ActiveIconCover", layoutProp.cell_width - 2f, layoutProp.cell_height - 2f, 0, true, drawTimes);
            Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
            mActiveIconEditModeCover.setMaterial(m);
            mActiveIconEditModeCover.setColor(1f, 1f, 1f, 1f);
            String coverImageName = ResourceValue.path("brick_unselect.png", true);
            mActiveIconEditModeCover.setDrawImageName(/*index*/0, coverImageName);
            mActiveIconEditModeCover.setRenderQueue(1);
            mActiveIconEditModeCover.setIsEnableDepthTest(true);
            mActiveIconEditModeCover.setIsEnableBlend(true);
            addChild(mActiveIconEditModeCover);

            // Shares the z=+CUBE_DEPTH/2 plane with the snapshot. The negative offset factor/units
            // pull its depth toward the viewer so it draws over the snapshot instead of fighting
            // it.
            mActiveIconEditModeCover.getRenderState().setIsPolygonOffset(true);
            mActiveIconEditModeCover.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
            mActiveIconEditModeCover.setLayer(100);
            mActiveIconEditModeCover.setTranslate(0, 0, CUBE_DEPTH / 2);
            mActiveIconEditModeCover.getRenderState().setBlendMode(2);
            updateGeometricState();
        }


        @Override 
        public void clear(boolean releaseHardWareResource) {
            mCellSnapShotRect.removeFromParent();
            //create own mesh, so need delete it in meshManager.
            World.getInstance().getMeshManager().removeMesh(mCellSnapShotRect.getMesh());
            mCellSnapShotRect.clear(true);
            super.clear(releaseHardWareResource);
        }


        /**
         * Meshes are cached under a name that includes the page mode, so every cube in one mode
         * shares one mesh and only the first call builds it.
         */
        private Mesh createSpatialCubeMesh() {
            String meshName = SPECIAL_CUBE_MESH_NAME + Constants.sPageMode;
            Mesh mesh = World.getInstance().getMeshManager().getMesh(meshName);
            if (mesh != null) {
                return mesh;
            }
            LayoutProperty layoutProp = Constants.mode(Constants.sPageMode);
            float frontFaceWidth = layoutProp.cell_width;
            float frontFaceHeight = layoutProp.cell_height;
            float[] points = new float[SPECIAL_CUBE_POINT_NUM * 3];
            float[] texPoints = new float[SPECIAL_CUBE_POINT_NUM * 2];
            // 4 walls × 2 triangles × 3 indices = 24 entries.
            short[] faces = new short[SPECIAL_CUBE_FACE_NUM * 3 * 2];
            Vector2f frontMinPoint = new Vector2f(-frontFaceWidth / 2, -frontFaceHeight / 2);
            Vector2f frontMaxPoint = new Vector2f(frontFaceWidth / 2, frontFaceHeight / 2);
            float frontZ = CUBE_DEPTH / 2;

            // Back corners match the front, so the walls are straight, not tapered.
            Vector2f backMinPoint = new Vector2f(-frontFaceWidth / 2, -frontFaceHeight / 2);
            Vector2f backMaxPoint = new Vector2f(frontFaceWidth / 2, frontFaceHeight / 2);
            float backZ = -CUBE_DEPTH / 2;

            int pIndex = 0;
            //front face 4 points
            points[pIndex++] = frontMinPoint.x;
            points[pIndex++] = frontMinPoint.y;
            points[pIndex++] = frontZ;
            points[pIndex++] = frontMaxPoint.x;
            points[pIndex++] = frontMinPoint.y;
            points[pIndex++] = frontZ;
            points[pIndex++] = frontMaxPoint.x;
            points[pIndex++] = frontMaxPoint.y;
            points[pIndex++] = frontZ;
            points[pIndex++] = frontMinPoint.x;
            points[pIndex++] = frontMaxPoint.y;
            points[pIndex++] = frontZ;

            //back face 4 points
            points[pIndex++] = backMaxPoint.x;
            points[pIndex++] = backMinPoint.y;
            points[pIndex++] = backZ;
            points[pIndex++] = backMinPoint.x;
            points[pIndex++] = backMinPoint.y;
            points[pIndex++] = backZ;
            points[pIndex++] = backMinPoint.x;
            points[pIndex++] = backMaxPoint.y;
            points[pIndex++] = backZ;
            points[pIndex++] = backMaxPoint.x;
            points[pIndex++] = backMaxPoint.y;
            points[pIndex++] = backZ;

            //texture coordinate
            int tIndex = 0;
            //front face 4 tex points
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 1.0f;
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 1.0f;
            texPoints[tIndex++] = 1.0f;
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 1.0f;

            //back face 4 tex points
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 1.0f;
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 1.0f;
            texPoints[tIndex++] = 1.0f;
            texPoints[tIndex++] = 0.0f;
            texPoints[tIndex++] = 1.0f;


            int fIndex = 0;
            //top face 2 faces
            faces[fIndex++] = 3;
            faces[fIndex++] = 2;
            faces[fIndex++] = 7;
            faces[fIndex++] = 3;
            faces[fIndex++] = 7;
            faces[fIndex++] = 6;

            //left face 2 faces
            faces[fIndex++] = 5;
            faces[fIndex++] = 0;
            faces[fIndex++] = 3;
            faces[fIndex++] = 5;
            faces[fIndex++] = 3;
            faces[fIndex++] = 6;

            //bottom face 2 faces
            faces[fIndex++] = 5;
            faces[fIndex++] = 4;
            faces[fIndex++] = 1;
            faces[fIndex++] = 5;
            faces[fIndex++] = 1;
            faces[fIndex++] = 0;

            //right face 2 faces
            faces[fIndex++] = 1;
            faces[fIndex++] = 4;
            faces[fIndex++] = 7;
            faces[fIndex++] = 1;
            faces[fIndex++] = 7;
            faces[fIndex++] = 2;

            mesh = new Mesh();
            mesh.create(points, texPoints, faces, null, true);
            // Registering the mesh lets later calls for this page mode return it from the early
            // cache check.
            World.getInstance().getMeshManager().addMesh(meshName, mesh);

            return mesh;
        }

    }
}
