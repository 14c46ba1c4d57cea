/*
 * Builds and drives a launcher cell drawn as a textured box. The outer node owns an inner cube
 * node and a separate flat shadow quad. The cube carries a box mesh, which every instance shares
 * by name, plus an optional snapshot overlay and an optional active-icon cover. Callers construct
 * the node and call create with a background image. They may then add the overlays and the shadow,
 * update the snapshot's texture coordinates, and make the shadow's horizontal scale follow a
 * rotation angle. All sizes come from the single-page layout properties, and the inner class
 * writes into the outer node's reusable texture coordinate buffer.
 */
package com.mitara.launcher.view;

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

public class SpecialCubeNode extends SceneNode {

    private SpecialCube mCube;
    /**
     * Eight floats, two per corner of the snapshot quad, reused by every UV update so no array is
     * allocated per call.
     */
    private float[] mUpdateTexCoordCache = new float[8];
    private RectNode mShadow;
    /**
     * Filled by createCubeShadow with the shadow's unscaled size; only x is read, as the width
     * that rotation shrinks.
     */
    private Vector3f mShadowSize = new Vector3f();
    /**
     * Captured once after the shadow is built; updateShadowScale multiplies only its x by the
     * rotation factor and passes y and z through unchanged.
     */
    private Vector3f mShadowScale;
    /**
     * Box thickness along z: the mesh spans z from -10 to 10, and the same value is the smallest
     * projected width updateShadowScale will apply.
     */
    final private static float CUBE_DEPTH = 20f;

    /**
     * Only builds the inner cube; it has no mesh, material or texture until create is called.
     */
    public SpecialCubeNode(String name) {
        super(name);
        mCube = new SpecialCube(name);
    }

    /**
     * Must run before the node is drawn; the cube's mesh, material and texture are set up before
     * it is attached as a child.
     */
    public void create(String backgroundImageName) {
        mCube.create(backgroundImageName);
        addChild(mCube);
    }

    public void createEditModeCellSnapShot(String cellSnapShotImageName,RenderTarget.UV uv) {
        mCube.createEditModeCellSnapShot(cellSnapShotImageName, uv);
    }

    /**
     * Precondition: createEditModeCellSnapShot has already run, otherwise this throws.
     */
    public void updateCellSnapShotUV(RenderTarget.UV uv) {
        if (mCube.mCellSnapShotRect == null) {
            throw new RuntimeException("cell snapshot rect not create???");
        }
        mCube.updateEditModeCellSnapShotUV(uv);
    }

    /**
     * Safe to repeat either way: an existing cover is kept rather than duplicated, and removing
     * when none exists does nothing.
     */
    public void createOrUpdateActiveIconEditCover(boolean thisIconIsActiveIcon) {
        if (thisIconIsActiveIcon) {
            if (mCube.mActiveIconEditModeCover == null) {
                mCube.createActiveIconEditCover();
            }
        } else {
            mCube.removeActiveIconEditCover();
        }
    }

    /**
     * Projects the shadow width by the cosine of the rotation. Example: width 100 at pi/3 radians
     * gives realWidth 50 and scale 0.5, so the x scale becomes half the captured value. Near pi/2
     * the projected width falls below CUBE_DEPTH and the shadow keeps its last applied scale. A
     * zero width gives realWidth 0, so the division is never reached. Requires createCubeShadow
     * first.
     */
    public void updateShadowScale(float currentRotateRadius) {
        float orisize = mShadowSize.x;
        float realWidth = Math.abs((float) Math.cos(currentRotateRadius)*orisize);
        if (realWidth >= CUBE_DEPTH) {
            float scale = realWidth/orisize;
            mShadow.setScale(mShadowScale.x*scale,mShadowScale.y,mShadowScale.z);
            mShadow.updateGeometricState();
        }

    }

    public SceneNode getCube() {
        return mCube;
    }

    public SceneNode getCubeShadow() {
        return mShadow;
    }

    /**
     * Builds the shadow from the layout's shadow image size and attaches it to this node, as a
     * sibling of the cube rather than its child. Size and scale are captured last, after attaching
     * and refreshing the geometric state; updateShadowScale treats them as the unrotated baseline.
     */
    public void createCubeShadow() {
        LayoutProperty layoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        mShadow = RectNode.createSimpleTextureRect(getName()+"_displayshadow", layoutProp.cell_normal_shadow_image_width,layoutProp.cell_normal_shadow_image_height, 0, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mShadow.setMaterial(m);
        mShadow.setColor(1, 1, 1, 1);
        mShadow.setRenderQueue(1);
        mShadow.setImageName(ResourceValue.path("brick_shadow.png",true));
        addChild(mShadow);
        updateGeometricState();
        // A negative polygon offset biases the shadow's depth toward the viewer so coplanar
        // geometry resolves in its favour, while blending lets the image's transparency through.
        mShadow.getRenderState().setIsPolygonOffset(true);
        mShadow.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mShadow.getRenderState().setIsEnableDepthTest(true);
        mShadow.getRenderState().setIsEnableBlend(true);
        mShadow.getRenderState().setBlendMode(2);
        mShadow.setLayer(0);
        mShadow.getRenderState().setDepthTestFunc(3);
        mShadow.getSize(mShadowSize);
        mShadowScale = mShadow.getScale();
    }
    /**
     * Box node: one mesh looked up by name and shared by every instance, plus overlay quads
     * attached as its own children at the front-face depth.
     */
    class SpecialCube extends SceneNode {

        private static final int SPECIAL_CUBE_FACE_NUM = 4;
        private static final int SPECIAL_CUBE_POINT_NUM = 8;
        private static final int FRONT_FACE_FACES_NUM = 1;
        private static final int BACK_FACE_FACES_NUM = 1;
        private static final int FRONT_FACE_POINT_NUM = 4;
        private static final int BACK_FACE_POINT_NUM =  4;
        public final static float ROTATE_PIVOT_Z =  20;// twice the z of the cube's front vertices

        /**
         * Key under which the box mesh is stored in the world's mesh manager; the first cube built
         * creates it and later cubes reuse it.
         */
        public final static String SPECIAL_CUBE_MESH_NAME = "MESH_SPECIAL_CUBE";
        private RectNode mActiveIconEditModeCover;
        private RectNode mCellSnapShotRect;

        public SpecialCube(String name) {
            super(name);
        }

        /**
         * The box uses layer 100, below the snapshot (150) and cover (153), and a polygon offset
         * of -2.8 units against their -2.0.
         */
        private void create(String backgroundImageName) {
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            setMaterial(m);
            Mesh mesh = createSpatialCubeMesh();
            if(mesh != null){
                setMesh(mesh);
            }
            setImageName(backgroundImageName);
            setRenderQueue(1);
            setIsEnableDepthTest(true);
            getRenderState().setIsPolygonOffset(true);
            getRenderState().setPolygonOffsetFactorUnits(0.0f, -2.8f);
            setLayer(100);
            setColor(1, 1, 1, 1);
        }
        /**
         * Clears the cover without releasing hardware resources, unlike the snapshot release.
         * Nulling the field lets createOrUpdateActiveIconEditCover build a new cover later.
         */
        private void removeActiveIconEditCover() {
            if (mActiveIconEditModeCover != null) {
                mActiveIconEditModeCover.removeFromParent();
                mActiveIconEditModeCover.clear(false);
                mActiveIconEditModeCover = null;
            }
        }

        /**
         * Replaces any existing snapshot by releasing the old rect first. The new rect gets its
         * own mesh, named with a World.uid() value, so editing its texture coordinates touches
         * only this rect.
         */
        private void createEditModeCellSnapShot(String snapShotImageName, RenderTarget.UV uv) {
            LayoutProperty layoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            long index = World.uid();
            releaseCellSnapShot();
            mCellSnapShotRect = RectNode.createSimpleTextureRectWithOwnMesh(getName()+"_specialCube_snapShot"+index, layoutProp.cell_width, layoutProp.cell_height, 0, false);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mCellSnapShotRect.setMaterial(m);
            mCellSnapShotRect.setColor(1, 1, 1, 1);
            mCellSnapShotRect.setImageName(snapShotImageName);
            mCellSnapShotRect.setRenderQueue(1);
            mCellSnapShotRect.setIsEnableDepthTest(true);
            addChild(mCellSnapShotRect);
            mCellSnapShotRect.getRenderState().setIsPolygonOffset(true);
            mCellSnapShotRect.getRenderState().setPolygonOffsetFactorUnits(0.0f, -2.0f);
            mCellSnapShotRect.setLayer(150);
            // z = 10 is CUBE_DEPTH/2, the plane of the box's front face.
            mCellSnapShotRect.setTranslate(0, 0, 10);
            mCellSnapShotRect.getRenderState().setIsUseVBO(false);

            // Corners take (u0,v0), (u1,v0), (u1,v1), (u0,v1), the box's 0/1 pattern with the uv
            // bounds substituted, so the quad shows only that sub-rectangle of the snapshot image.
            // Example: u = {0.25, 0.5} and v = {0, 0.5} show the region from u 0.25 to 0.5 and v 0
            // to 0.5.
            float[] diff_tex_array = mCellSnapShotRect.getMesh().getTexVertexArray(0);
            int idx = 0;
            diff_tex_array[idx++] = uv.u[0];
            diff_tex_array[idx++] = uv.v[0];
            diff_tex_array[idx++] = uv.u[1];
            diff_tex_array[idx++] = uv.v[0];
            diff_tex_array[idx++] = uv.u[1];
            diff_tex_array[idx++] = uv.v[1];
            diff_tex_array[idx++] = uv.u[0];
            diff_tex_array[idx++] = uv.v[1];
            mCellSnapShotRect.getMesh().setTexVertexArray(0, diff_tex_array);

            updateGeometricState();
        }

        /**
         * Writes the same corner order as createEditModeCellSnapShot into the outer node's buffer
         * and pushes it straight into the snapshot mesh's texture buffer.
         */
        private void updateEditModeCellSnapShotUV(RenderTarget.UV uv) {
            int i = 0;
            mUpdateTexCoordCache[i++] = uv.u[0];
            mUpdateTexCoordCache[i++] = uv.v[0];
            mUpdateTexCoordCache[i++] = uv.u[1];
            mUpdateTexCoordCache[i++] = uv.v[0];
            mUpdateTexCoordCache[i++] = uv.u[1];
            mUpdateTexCoordCache[i++] = uv.v[1];
            mUpdateTexCoordCache[i++] = uv.u[0];
            mUpdateTexCoordCache[i++] = uv.v[1];
            mCellSnapShotRect.getMesh().updateTexVertexFloatBuffer(0, mUpdateTexCoordCache);
        }

        /**
         * Two units smaller than a cell in each dimension and placed at z = 10 like the snapshot,
         * with a higher layer and blending enabled.
         */
        private void createActiveIconEditCover() {
            LayoutProperty layoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            mActiveIconEditModeCover = RectNode.createSimpleTextureRect(getName()+"_specialCube_ActiveIconCover", layoutProp.cell_width-2, layoutProp.cell_height-2, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mActiveIconEditModeCover.setMaterial(m);
            mActiveIconEditModeCover.setColor(1, 1, 1, 1);
            String coverImageName = ResourceValue.path("brick_unselect.png",true);
            mActiveIconEditModeCover.setImageName(coverImageName);
            mActiveIconEditModeCover.setRenderQueue(1);
            mActiveIconEditModeCover.setIsEnableDepthTest(true);
            mActiveIconEditModeCover.setIsEnableBlend(true);
            this.addChild(mActiveIconEditModeCover);
            mActiveIconEditModeCover.getRenderState().setIsPolygonOffset(true);
            mActiveIconEditModeCover.getRenderState().setPolygonOffsetFactorUnits(0.0f, -2.0f);
            mActiveIconEditModeCover.setLayer(153);
            mActiveIconEditModeCover.setTranslate(0, 0, 10);
            mActiveIconEditModeCover.getRenderState().setBlendMode(2);
            updateGeometricState();
        }

        private Mesh createTestMesh(){
            return null;
        }

        /**
         * Detaches the snapshot, drops its per-instance mesh from the manager, then clears it with
         * hardware release. Does nothing when no snapshot exists, so create and clear can call it
         * unconditionally.
         */
        private void releaseCellSnapShot() {
            if (mCellSnapShotRect != null) {
                mCellSnapShotRect.removeFromParent();
                World.getInstance().getMeshManager().removeMesh(mCellSnapShotRect.getMesh());
                mCellSnapShotRect.clear(true);
                mCellSnapShotRect = null;
            }
        }

        @Override
        public void clear(boolean releaseHardWareResource) {
            // If the snapshot rect exists, it is detached, its mesh is removed from the
            // mesh manager, and its hardware resources are released before the base clear runs.
            releaseCellSnapShot();
            super.clear(releaseHardWareResource);
        }

        /**
         * Returns the cached mesh when present. Otherwise it builds the mesh once from the
         * single-page cell size, so every cube keeps the dimensions in effect when the first one
         * was created.
         */
        private Mesh createSpatialCubeMesh() {
            Mesh mesh = World.getInstance().getMeshManager().getMesh(SPECIAL_CUBE_MESH_NAME);
            if (mesh != null) {
                return mesh;
            }
            else {
                LayoutProperty layoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
                float frontFaceWidth = layoutProp.cell_width;
                float frontFaceHeight = layoutProp.cell_height;

                int i = 0;
                int j = 0;
                int faceIndex = 0;
                // 16 vertices: front and back quads, then the same quads again for the sides
                float[] point = new float[48];
                float[] tex_point = new float[32];
                // 6 quads, 2 triangles each
                short[] faces = new short[36];

                // Front and back share the same x/y extent and differ only in z. Example: an 80 x
                // 100 cell gives corners at (±40, ±50), with z 10 in front and -10 behind.
                Vector2f frontMinPoint = new Vector2f(-frontFaceWidth/2.0f,-frontFaceHeight/2.0f);
                Vector2f frontMaxPoint = new Vector2f(frontFaceWidth/2.0f,frontFaceHeight/2.0f);
                float frontZ = CUBE_DEPTH/2.0f;
                Vector2f backMinPoint = new Vector2f(-frontFaceWidth/2.0f,-frontFaceHeight/2.0f);
                Vector2f backMaxPoint = new Vector2f(frontFaceWidth/2.0f,frontFaceHeight/2.0f);
                float backZ = -CUBE_DEPTH/2.0f;

                point[i++] = frontMinPoint.x;
                point[i++] = frontMinPoint.y;
                point[i++] = frontZ;
                point[i++] = frontMaxPoint.x;
                point[i++] = frontMinPoint.y;
                point[i++] = frontZ;
                point[i++] = frontMaxPoint.x;
                point[i++] = frontMaxPoint.y;
                point[i++] = frontZ;
                point[i++] = frontMinPoint.x;
                point[i++] = frontMaxPoint.y;
                point[i++] = frontZ;

                // Back corners list maxX before minX, reversing the front's traversal, so seen
                // from the same side the back quad winds the opposite way.
                point[i++] = backMaxPoint.x;
                point[i++] = backMinPoint.y;
                point[i++] = backZ;
                point[i++] = backMinPoint.x;
                point[i++] = backMinPoint.y;
                point[i++] = backZ;
                point[i++] = backMinPoint.x;
                point[i++] = backMaxPoint.y;
                point[i++] = backZ;
                point[i++] = backMaxPoint.x;
                point[i++] = backMaxPoint.y;
                point[i++] = backZ;


                // Vertices 8 to 15 repeat 0 to 7 exactly; only the four side faces index them,
                // while the front and back use 0 to 7.
                point[i++] = frontMinPoint.x;
                point[i++] = frontMinPoint.y;
                point[i++] = frontZ;
                point[i++] = frontMaxPoint.x;
                point[i++] = frontMinPoint.y;
                point[i++] = frontZ;
                point[i++] = frontMaxPoint.x;
                point[i++] = frontMaxPoint.y;
                point[i++] = frontZ;
                point[i++] = frontMinPoint.x;
                point[i++] = frontMaxPoint.y;
                point[i++] = frontZ;

                point[i++] = backMaxPoint.x;
                point[i++] = backMinPoint.y;
                point[i++] = backZ;
                point[i++] = backMinPoint.x;
                point[i++] = backMinPoint.y;
                point[i++] = backZ;
                point[i++] = backMinPoint.x;
                point[i++] = backMaxPoint.y;
                point[i++] = backZ;
                point[i++] = backMaxPoint.x;
                point[i++] = backMaxPoint.y;
                point[i++] = backZ;

                // texture
                j = 0;
                // Every group of four vertices gets (0,0), (1,0), (1,1), (0,1), so each copied
                // vertex carries the same texture coordinates as its original.
                tex_point[j++] = 0f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;

                tex_point[j++] = 0f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;

                tex_point[j++] = 0f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;

                tex_point[j++] = 0f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;
                tex_point[j++] = 1f;
                tex_point[j++] = 0f;
                tex_point[j++] = 1f;

                // faces
                // front
                faces[faceIndex++] = (short)0;
                faces[faceIndex++] = (short)1;
                faces[faceIndex++] = (short)2;
                faces[faceIndex++] = (short)0;
                faces[faceIndex++] = (short) 2;
                faces[faceIndex++] = (short) 3;
                //back
                faces[faceIndex++] = (short) 4;
                faces[faceIndex++] = (short) 5;
                faces[faceIndex++] = (short) 6;
                faces[faceIndex++] = (short) 4;
                faces[faceIndex++] = (short) 6;
                faces[faceIndex++] = (short) 7;
                // max y side
                faces[faceIndex++] = (short) 11;
                faces[faceIndex++] = (short) 10;
                faces[faceIndex++] = (short) 15;
                faces[faceIndex++] = (short) 11;
                faces[faceIndex++] = (short) 15;
                faces[faceIndex++] = (short) 14;
                // min x side
                faces[faceIndex++] = (short) 13;
                faces[faceIndex++] = (short) 8;
                faces[faceIndex++] = (short) 11;
                faces[faceIndex++] = (short) 13;
                faces[faceIndex++] = (short) 11;
                faces[faceIndex++] = (short) 14;
                // min y side
                faces[faceIndex++] = (short) 13;
                faces[faceIndex++] = (short) 12;
                faces[faceIndex++] = (short) 9;
                faces[faceIndex++] = (short) 13;
                faces[faceIndex++] = (short) 9;
                faces[faceIndex++] = (short) 8;
                // max x side
                faces[faceIndex++] = (short) 9;
                faces[faceIndex++] = (short) 12;
                faces[faceIndex++] = (short) 15;
                faces[faceIndex++] = (short) 9;
                faces[faceIndex++] = (short) 15;
                faces[faceIndex++] = (short) 10;

                mesh = new Mesh();
                // Registered under the shared name before returning, so the next cube's lookup
                // finds it.
                mesh.create(point, tex_point, faces,null,true);
                World.getInstance().getMeshManager().addMesh(SpecialCube.SPECIAL_CUBE_MESH_NAME,mesh);
                return mesh;
            }
        }
    }
}
