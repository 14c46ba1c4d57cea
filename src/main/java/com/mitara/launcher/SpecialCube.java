/*
 * Builds and draws a textured box one layout cell wide and high and 20 units deep, plus two
 * optional flat overlays on its front plane: a snapshot rectangle whose texture coordinates can be
 * rewritten, and an inset cover with a fixed image. SpecialCubeNode constructs it, calls create to
 * set material and mesh, attaches it, and forwards the overlay calls. The snapshot update path
 * writes into the owner's shared eight-float buffer. The box mesh is looked up by
 * SPECIAL_CUBE_MESH_NAME and built only when that lookup returns null, so cubes share one
 * registered mesh.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.ax;
import com.mitara.smengine.ct;
import com.mitara.smengine.c.f;
import com.mitara.smengine.c.h;

class SpecialCube extends SceneNode {
    private static final int BACK_FACE_FACES_NUM = 1;
    private static final int BACK_FACE_POINT_NUM = 4;
    private static final int FRONT_FACE_FACES_NUM = 1;
    private static final int FRONT_FACE_POINT_NUM = 4;
    /**
     * Equals the full depth of the box mesh, whose two caps lie at z = 10 and z = -10.
     */
    public static final float ROTATE_PIVOT_Z = 20.0f;
    private static final int SPECIAL_CUBE_FACE_NUM = 4;
    public static final String SPECIAL_CUBE_MESH_NAME = "MESH_SPECIAL_CUBE";
    private static final int SPECIAL_CUBE_POINT_NUM = 8;
    /**
     * Null until createActiveIconEditCover runs, and null again after removeActiveIconEditCover.
     */
    RectNode mActiveIconEditModeCover;
    /**
     * Set by createEditModeCellSnapShot; updateEditModeCellSnapShotUV and clear dereference it
     * with no null check, so that method must run first.
     */
    RectNode mCellSnapShotRect;
    /**
     * Supplies mUpdateTexCoordCache, the scratch array written by updateEditModeCellSnapShotUV.
     */
    final SpecialCubeNode owner;

    public SpecialCube(SpecialCubeNode specialCubeNode, String name) {
        super(name);
        this.owner = specialCubeNode;
    }

    /**
     * Does not attach the cube to a parent; SpecialCubeNode.create adds it as a child after this
     * returns.
     */
    final void create(String textureImagePath) {
        setMaterial(h.a("TextureModularColorMaterial"));
        ad mesh = createSpatialCubeMesh();
        if (mesh != null) {
            setMesh(mesh);
        }
        setImageName(textureImagePath);
        setRenderQueue(1);
        setIsEnableDepthTest(true);
        getRenderState().h(true);
        getRenderState().a(0.0f, -2.8f);
        setLayer(100);
        setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    final void removeActiveIconEditCover() {
        if (this.mActiveIconEditModeCover != null) {
            this.mActiveIconEditModeCover.removeFromParent();
            this.mActiveIconEditModeCover.clear(false);
            // Clearing the field lets createOrUpdateActiveIconEditCover(true) build a fresh cover
            // later instead of treating this one as present.
            this.mActiveIconEditModeCover = null;
        }
    }

    final void createEditModeCellSnapShot(String decodedimagePath, ax textureCoord) {
        LayoutProperty layoutProperty = b_2.h(b_2.aB);
        long snapShotIndex = ct.q();
        // Cell-sized rectangle with its own mesh, which clear later passes to ct.n().d().a before
        // clearing the node; the ct.q() value is appended to the node name.
        this.mCellSnapShotRect = RectNode.createSimpleTextureRectWithOwnMesh(getName() + "_specialCube_snapShot" + snapShotIndex, layoutProperty.cell_width, layoutProperty.cell_height, 0.0f, false);
        f textureMaterial = h.a("TextureModularColorMaterial");
        this.mCellSnapShotRect.setMaterial(textureMaterial);
        this.mCellSnapShotRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.mCellSnapShotRect.setImageName(decodedimagePath);
        this.mCellSnapShotRect.setRenderQueue(1);
        this.mCellSnapShotRect.setIsEnableDepthTest(true);
        addChild(this.mCellSnapShotRect);
        this.mCellSnapShotRect.getRenderState().h(true);
        this.mCellSnapShotRect.getRenderState().a(0.0f, -2.0f);
        this.mCellSnapShotRect.setLayer(150);
        // z = 10 is the front cap plane of the box mesh, so the rectangle lies on that face, drawn
        // at layer 150 over the cube's 100.
        this.mCellSnapShotRect.setTranslate(0.0f, 0.0f, 10.0f);
        this.mCellSnapShotRect.getRenderState().c(false);
        // The four corners take (a[0],b[0]), (a[1],b[0]), (a[1],b[1]), (a[0],b[1]), the same
        // corner order the box mesh uses for (0,0), (1,0), (1,1), (0,1).
        float[] textCoordCache = this.mCellSnapShotRect.getMesh().a(0);
        textCoordCache[0] = textureCoord.a[0];
        textCoordCache[1] = textureCoord.b[0];
        textCoordCache[2] = textureCoord.a[1];
        textCoordCache[3] = textureCoord.b[0];
        textCoordCache[4] = textureCoord.a[1];
        textCoordCache[5] = textureCoord.b[1];
        textCoordCache[6] = textureCoord.a[0];
        textCoordCache[7] = textureCoord.b[1];
        this.mCellSnapShotRect.getMesh().a(0, textCoordCache);
        updateGeometricState();
    }

    /**
     * Same corner order as createEditModeCellSnapShot, but written into the owner's array rather
     * than the mesh's own copy, and passed through getMesh().b instead of a.
     */
    final void updateEditModeCellSnapShotUV(ax textureCoord) {
        this.owner.mUpdateTexCoordCache[0] = textureCoord.a[0];
        this.owner.mUpdateTexCoordCache[1] = textureCoord.b[0];
        this.owner.mUpdateTexCoordCache[2] = textureCoord.a[1];
        this.owner.mUpdateTexCoordCache[3] = textureCoord.b[0];
        this.owner.mUpdateTexCoordCache[4] = textureCoord.a[1];
        this.owner.mUpdateTexCoordCache[5] = textureCoord.b[1];
        this.owner.mUpdateTexCoordCache[6] = textureCoord.a[0];
        this.owner.mUpdateTexCoordCache[7] = textureCoord.b[1];
        this.mCellSnapShotRect.getMesh().b(0, this.owner.mUpdateTexCoordCache);
    }

    final void createActiveIconEditCover() {
        LayoutProperty layoutProperty = b_2.h(b_2.aB);
        // Two units smaller than the cell in each dimension, so a 100×120 cell gives a 98×118
        // cover, inset one unit per side when centred.
        this.mActiveIconEditModeCover = RectNode.createSimpleTextureRect(getName() + "_specialCube_ActiveIconCover", layoutProperty.cell_width - 2.0f, layoutProperty.cell_height - 2.0f, 0.0f, true);
        f textureMaterial = h.a("TextureModularColorMaterial");
        this.mActiveIconEditModeCover.setMaterial(textureMaterial);
        this.mActiveIconEditModeCover.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        String imagePath = gz.a("brick_unselect.png", true);
        this.mActiveIconEditModeCover.setImageName(imagePath);
        this.mActiveIconEditModeCover.setRenderQueue(1);
        this.mActiveIconEditModeCover.setIsEnableDepthTest(true);
        this.mActiveIconEditModeCover.setIsEnableBlend(true);
        addChild(this.mActiveIconEditModeCover);
        this.mActiveIconEditModeCover.getRenderState().h(true);
        this.mActiveIconEditModeCover.getRenderState().a(0.0f, -2.0f);
        // Layer 153 places it above the snapshot rectangle at 150, both sitting on the front cap
        // at z = 10.
        this.mActiveIconEditModeCover.setLayer(153);
        this.mActiveIconEditModeCover.setTranslate(0.0f, 0.0f, 10.0f);
        this.mActiveIconEditModeCover.getRenderState().b(2);
        updateGeometricState();
    }

    private ad createTestMesh() {
        return null;
    }

    @Override
    public void clear(boolean cleanTexture) {
        // Detaches the snapshot and hands its own mesh to the registry before clearing it with
        // textures, then clears the cube itself.
        this.mCellSnapShotRect.removeFromParent();
        ct.n().d().a(this.mCellSnapShotRect.getMesh());
        this.mCellSnapShotRect.clear(true);
        super.clear(cleanTexture);
    }

    // Builds the shared cube mesh once and caches it under SPECIAL_CUBE_MESH_NAME.
    private ad createSpatialCubeMesh() {
        ad tempMesh = ct.n().d().b(SPECIAL_CUBE_MESH_NAME);
        if (tempMesh == null) {
            LayoutProperty layoutProperty = b_2.h(b_2.aB);
            float width = layoutProperty.cell_width;
            float height = layoutProperty.cell_height;
            // Sixteen vertices at three floats each give 48, at two texture floats each give 32;
            // twelve triangles at three indices each give 36.
            float[] vertices = new float[48];
            float[] texCoord = new float[32];
            short[] faceIndex = new short[36];
            // upLeft and dnLeft both hold (-w/2, -h/2), and dnRight and upRight both hold (w/2,
            // h/2); a 100×120 cell gives (-50, -60) and (50, 60).
            com.mitara.smengine.b.f upLeft = new com.mitara.smengine.b.f((-width) / 2.0f, (-height) / 2.0f);
            com.mitara.smengine.b.f dnRight = new com.mitara.smengine.b.f(width / 2.0f, height / 2.0f);
            com.mitara.smengine.b.f dnLeft = new com.mitara.smengine.b.f((-width) / 2.0f, (-height) / 2.0f);
            com.mitara.smengine.b.f upRight = new com.mitara.smengine.b.f(width / 2.0f, height / 2.0f);
            // Vertices 0–3 form the front cap at z = 10: (-w/2,-h/2), (w/2,-h/2), (w/2,h/2),
            // (-w/2,h/2).
            vertices[0] = upLeft.c;
            vertices[1] = upLeft.d;
            vertices[2] = 10.0f;
            vertices[3] = dnRight.c;
            vertices[4] = upLeft.d;
            vertices[5] = 10.0f;
            vertices[6] = dnRight.c;
            vertices[7] = dnRight.d;
            vertices[8] = 10.0f;
            vertices[9] = upLeft.c;
            vertices[10] = dnRight.d;
            vertices[11] = 10.0f;
            // Vertices 4–7 form the back cap at z = -10 with x mirrored: (w/2,-h/2), (-w/2,-h/2),
            // (-w/2,h/2), (w/2,h/2).
            vertices[12] = upRight.c;
            vertices[13] = dnLeft.d;
            vertices[14] = -10.0f;
            vertices[15] = dnLeft.c;
            vertices[16] = dnLeft.d;
            vertices[17] = -10.0f;
            vertices[18] = dnLeft.c;
            vertices[19] = upRight.d;
            vertices[20] = -10.0f;
            vertices[21] = upRight.c;
            vertices[22] = upRight.d;
            vertices[23] = -10.0f;
            // Vertices 8–15 repeat 0–7 in the same order; only the side triangles index them, so
            // the sides have vertex entries separate from the caps.
            vertices[24] = upLeft.c;
            vertices[25] = upLeft.d;
            vertices[26] = 10.0f;
            vertices[27] = dnRight.c;
            vertices[28] = upLeft.d;
            vertices[29] = 10.0f;
            vertices[30] = dnRight.c;
            vertices[31] = dnRight.d;
            vertices[32] = 10.0f;
            vertices[33] = upLeft.c;
            vertices[34] = dnRight.d;
            vertices[35] = 10.0f;
            vertices[36] = upRight.c;
            vertices[37] = dnLeft.d;
            vertices[38] = -10.0f;
            vertices[39] = dnLeft.c;
            vertices[40] = dnLeft.d;
            vertices[41] = -10.0f;
            vertices[42] = dnLeft.c;
            vertices[43] = upRight.d;
            vertices[44] = -10.0f;
            vertices[45] = upRight.c;
            vertices[46] = upRight.d;
            vertices[47] = -10.0f;
            // Every group of four vertices gets (0,0), (1,0), (1,1), (0,1), so each face samples
            // the whole image.
            texCoord[0] = 0.0f;
            texCoord[1] = 0.0f;
            texCoord[2] = 1.0f;
            texCoord[3] = 0.0f;
            texCoord[4] = 1.0f;
            texCoord[5] = 1.0f;
            texCoord[6] = 0.0f;
            texCoord[7] = 1.0f;
            texCoord[8] = 0.0f;
            texCoord[9] = 0.0f;
            texCoord[10] = 1.0f;
            texCoord[11] = 0.0f;
            texCoord[12] = 1.0f;
            texCoord[13] = 1.0f;
            texCoord[14] = 0.0f;
            texCoord[15] = 1.0f;
            texCoord[16] = 0.0f;
            texCoord[17] = 0.0f;
            texCoord[18] = 1.0f;
            texCoord[19] = 0.0f;
            texCoord[20] = 1.0f;
            texCoord[21] = 1.0f;
            texCoord[22] = 0.0f;
            texCoord[23] = 1.0f;
            texCoord[24] = 0.0f;
            texCoord[25] = 0.0f;
            texCoord[26] = 1.0f;
            texCoord[27] = 0.0f;
            texCoord[28] = 1.0f;
            texCoord[29] = 1.0f;
            texCoord[30] = 0.0f;
            texCoord[31] = 1.0f;
            // Front cap as triangles 0-1-2 and 0-2-3, back cap as 4-5-6 and 4-6-7.
            faceIndex[0] = (short) 0;
            faceIndex[1] = (short) 1;
            faceIndex[2] = (short) 2;
            faceIndex[3] = (short) 0;
            faceIndex[4] = (short) 2;
            faceIndex[5] = (short) 3;
            faceIndex[6] = (short) 4;
            faceIndex[7] = (short) 5;
            faceIndex[8] = (short) 6;
            faceIndex[9] = (short) 4;
            faceIndex[10] = (short) 6;
            faceIndex[11] = (short) 7;
            // Side at y = h/2: front corners 11 and 10 joined to back corners 15 and 14.
            faceIndex[12] = (short) 11;
            faceIndex[13] = (short) 10;
            faceIndex[14] = (short) 15;
            faceIndex[15] = (short) 11;
            faceIndex[16] = (short) 15;
            faceIndex[17] = (short) 14;
            // Side at x = -w/2: back 13 and 14 joined to front 8 and 11.
            faceIndex[18] = (short) 13;
            faceIndex[19] = (short) 8;
            faceIndex[20] = (short) 11;
            faceIndex[21] = (short) 13;
            faceIndex[22] = (short) 11;
            faceIndex[23] = (short) 14;
            // Side at y = -h/2: back 13 and 12 joined to front 9 and 8.
            faceIndex[24] = (short) 13;
            faceIndex[25] = (short) 12;
            faceIndex[26] = (short) 9;
            faceIndex[27] = (short) 13;
            faceIndex[28] = (short) 9;
            faceIndex[29] = (short) 8;
            // Side at x = w/2: front 9 and 10 joined to back 12 and 15.
            faceIndex[30] = (short) 9;
            faceIndex[31] = (short) 12;
            faceIndex[32] = (short) 15;
            faceIndex[33] = (short) 9;
            faceIndex[34] = (short) 15;
            faceIndex[35] = (short) 10;
            tempMesh = new ad();
            // Registering under the name makes the lookup at the top of this method return this
            // mesh for every later cube.
            tempMesh.a(vertices, texCoord, faceIndex, null, true);
            ct.n().d().a(SPECIAL_CUBE_MESH_NAME, tempMesh);
        }
        return tempMesh;
    }
}
