/*
 * Draws the shadows under a page's grid of cells as one batched mesh. The constructor picks a 3x3
 * or 4x4 batch material, then builds or reuses a mesh kept by key in the engine's shared store.
 * That mesh holds the same origin-centered shadow shape once per grid slot, and each vertex is
 * tagged with its slot index. On each pass, setNativeData and addMeshToRenderUnit walk the Cell
 * children of the parent Page and write one matrix and one color per slot, indexed by the cell's
 * original row and column. The selected cell is handled after that walk, so when it belongs to
 * this page its entry replaces the walk's. draw renders nothing while the flag from a.a().c() is
 * set or the node is culled.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.theme.a;
import com.mitara.smengine.Camera;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.as;
import com.mitara.smengine.at;
import com.mitara.smengine.ax;
import com.mitara.smengine.ct;
import com.mitara.smengine.b.c;
import com.mitara.smengine.b.g;
import com.mitara.smengine.b.h;

/**
 * setNativeData, addMeshToRenderUnit and getMatColorArrayForBatchShadow cast getParent() to Page,
 * so an instance must be attached under a Page before any of them runs. A different parent fails
 * the cast, and no parent fails at the first getChildCount call.
 */
public class BatchShadow extends SceneNode {
    /**
     * Amount cut from each corner of the octagonal shadow in createOctalBatchShadowMesh: the half
     * width 133.5 becomes an inner half width of 118.5, and the half height 166.5 becomes 151.5.
     */
    private static final int DELTA = 15;
    private static final int HORIZON_SHADOW_RECT_WIDTH_DELTA_9_CELL = 18;
    private static final int VERTICAL_SHADOW_RECT_HEIGHT_DELTA_9_CELL = 18;
    /**
     * Pixel size of the shadow texture. The MIN and MAX U and V constants below are divided by
     * these to get texture coordinates, for example 9/256 = 0.03515625 and 247/256 = 0.96484375.
     */
    private static final float SHADOW_IMAGE_HEIGHT = 321.0f;
    private static final float SHADOW_IMAGE_WIDTH = 256.0f;
    private static final String TAG = "BatchShadow";
    private static final float SHADOW_IMAGE_MAX_U = 247.0f;
    private static final float SHADOW_IMAGE_MIN_U = 9.0f;
    /**
     * Divided by SHADOW_IMAGE_HEIGHT, these bound the V range of the horizontal rectangle in
     * createBatchShadow2RectMesh: 9/321 is about 0.028 and 312/321 is about 0.972.
     */
    private static final float SHADOW_IMAGE_MAX_V = 312.0f;
    private static final float SHADOW_IMAGE_MIN_V = 9.0f;
    /**
     * Outer size of the octagon in mesh units; it is halved and then reduced by DELTA to place the
     * eight corners.
     */
    private static final float OCT_SHADOW_IMAGE_WIDTH = 267.0f;
    private static final float OCT_SHADOW_IMAGE_HEIGHT = 333.0f;
    private static final dm log = dm.a(BatchShadow.class);
    /**
     * One matrix per slot for each supported grid size. getCurrentMatArray picks between the two
     * by row count times column count, and every entry is created in the constructor.
     */
    private c[] mMatArray9;
    private c[] mMatArray16;
    /**
     * Per-slot colors, parallel to the matrix arrays and indexed by the same slot index. They get
     * four zero components at the start of each pass before cells fill them.
     */
    private h[] mModularColorArray9;
    private h[] mModularColorArray16;
    /**
     * Source of the row and column counts on every pass as well as when the mesh is built. The
     * mesh is built once, so the counts read later must still match the grid size the mesh was
     * built for.
     */
    protected LayoutProperty mLayoutProp;
    /**
     * Only assigned 0 in the constructor, before the mesh is built, so every vertex written by the
     * mesh builders has 0 as its third component.
     */
    private float mZ;
    /**
     * Scratch matrix reused for every hidden cell in getMatColorArrayForBatchShadow. It is rebuilt
     * before each use, so state from the previous hidden cell does not carry over.
     */
    private c mMoveToOutOfScreenMatrix;
    /**
     * When true, slot colors come from this node's own getColor instead of each cell's color.
     */
    private boolean mUseSelfColor;
    /**
     * Set together with mFixedScale through setUseSelfZ. When true, visible cells get a depth from
     * createZFromScale and positions divided by mFixedScale.
     */
    private boolean mUseSelfZ;
    private float mFixedScale;

    /**
     * Order matters here: the arrays and mLayoutProp are set before createBatch, because the mesh
     * builder reads mLayoutProp and writes mZ into every vertex.
     */
    public BatchShadow(String name) {
        super(name);
        this.mMatArray9 = new c[9];
        this.mMatArray16 = new c[16];
        this.mModularColorArray9 = new h[9];
        this.mModularColorArray16 = new h[16];
        this.mZ = 0.0f;
        this.mMoveToOutOfScreenMatrix = new c();
        this.mUseSelfColor = false;
        this.mUseSelfZ = false;
        this.mFixedScale = 1.0f;
        this.mLayoutProp = b_2.a();
        // Every slot of both sizes gets its own matrix and color object up front. Later writes
        // into them, and clearMatrixArray, then never meet a null element.
        for (int i = 0; i < 9; i++) {
            this.mMatArray9[i] = new c();
            this.mModularColorArray9[i] = new h();
        }
        for (int i2 = 0; i2 < 16; i2++) {
            this.mMatArray16[i2] = new c();
            this.mModularColorArray16[i2] = new h();
        }
        createBatch();
    }

    /**
     * The material name depends only on the row count from b_2.a(): 3 selects the 9-slot batch
     * material and 4 the 16-slot one. Any other row count leaves the name null when it is passed
     * to the lookup.
     */
    protected void createBatchShadowMaterial() {
        String vs = null;
        LayoutProperty layoutProp = b_2.a();
        if (layoutProp.page_cell_row_num == 3) {
            vs = "TextureBatch9Material";
        } else if (layoutProp.page_cell_row_num == 4) {
            vs = "TextureBatch16Material";
        }
        setMaterial(com.mitara.smengine.c.h.a(vs));
        at state = getRenderState();
        state.j(true);
        state.h(true);
        state.a(-1.0f, -2.0f);
        state.c(true);
        state.k(true);
        state.b(2);
        state.c(3);
        // The texture is brick_shadow.png, the same name that prefixes the cache key in
        // createBatchShadowMesh.
        setImageName(gz.a("brick_shadow.png", true));
    }

    /**
     * Builds two overlapping rectangles per cell that form a cross: a vertical one cell_width wide
     * and cell_height + 18 tall, and a horizontal one cell_width + 18 wide and cell_height tall.
     * For a 100 by 120 cell these are 100 by 138 and 118 by 120. The cache key does not include
     * the grid size, so the first grid size built under it is reused for every later instance.
     */
    private void createBatchShadow2RectMesh() {
        if (getMesh() == null) {
            ad sharedMesh = ct.n().d().b("2RECT_SHADOW_MESH_BATCH_9_CELLS");
            if (sharedMesh == null) {
                int col_num = this.mLayoutProp.page_cell_col_num;
                int row_num = this.mLayoutProp.page_cell_row_num;
                float actualWidth = this.mLayoutProp.cell_width;
                float actualTopHeight = this.mLayoutProp.cell_height + 18.0f;
                float actualHorizeonWidth = this.mLayoutProp.cell_width + 18.0f;
                float actualBottomHeight = this.mLayoutProp.cell_height;
                // Eight vertices per cell. A 3x3 grid gives 72 vertices: 216 position floats, 144
                // UV floats and 72 slot floats.
                float[] positionData = new float[(((col_num * row_num) * 4) * 2 * 3)];
                float[] uvData = new float[(((col_num * row_num) * 4) * 2 * 2)];
                float[] zData = new float[(((col_num * row_num) * 4) * 2)];
                int pi = 0;
                for (int i = 0; i < row_num; i++) {
                    for (int j = 0; j < col_num; j++) {
                        int index = Page.getCellIndex(i, j);
                        g transPos = b_2.x[index];
                        // Corners go min-min, max-min, max-max, min-max in x and y. The UV and
                        // index loops below assume this order, so changing it means changing all
                        // three.
                        g topMin = new g((-actualWidth) / 2.0f, (-actualTopHeight) / 2.0f, 0.0f);
                        g topMax = new g(actualWidth / 2.0f, actualTopHeight / 2.0f, 0.0f);
                        int pi2 = pi + 1;
                        positionData[pi] = topMin.i;
                        int pi3 = pi2 + 1;
                        positionData[pi2] = topMin.j;
                        int pi4 = pi3 + 1;
                        positionData[pi3] = this.mZ;
                        int pi5 = pi4 + 1;
                        positionData[pi4] = topMax.i;
                        int pi6 = pi5 + 1;
                        positionData[pi5] = topMin.j;
                        int pi7 = pi6 + 1;
                        positionData[pi6] = this.mZ;
                        int pi8 = pi7 + 1;
                        positionData[pi7] = topMax.i;
                        int pi9 = pi8 + 1;
                        positionData[pi8] = topMax.j;
                        int pi10 = pi9 + 1;
                        positionData[pi9] = this.mZ;
                        int pi11 = pi10 + 1;
                        positionData[pi10] = topMin.i;
                        int pi12 = pi11 + 1;
                        positionData[pi11] = topMax.j;
                        int pi13 = pi12 + 1;
                        positionData[pi12] = this.mZ;
                        // The horizontal rectangle occupies vertices 4 to 7 of the cell's
                        // eight-vertex block, which the second triangle pair in the index loop
                        // relies on.
                        g horizeonMin = new g((-actualHorizeonWidth) / 2.0f, (-actualBottomHeight) / 2.0f, 0.0f);
                        g horizeonMax = new g(actualHorizeonWidth / 2.0f, actualBottomHeight / 2.0f, 0.0f);
                        int pi14 = pi13 + 1;
                        positionData[pi13] = horizeonMin.i;
                        int pi15 = pi14 + 1;
                        positionData[pi14] = horizeonMin.j;
                        int pi16 = pi15 + 1;
                        positionData[pi15] = this.mZ;
                        int pi17 = pi16 + 1;
                        positionData[pi16] = horizeonMax.i;
                        int pi18 = pi17 + 1;
                        positionData[pi17] = horizeonMin.j;
                        int pi19 = pi18 + 1;
                        positionData[pi18] = this.mZ;
                        int pi20 = pi19 + 1;
                        positionData[pi19] = horizeonMax.i;
                        int pi21 = pi20 + 1;
                        positionData[pi20] = horizeonMax.j;
                        int pi22 = pi21 + 1;
                        positionData[pi21] = this.mZ;
                        int pi23 = pi22 + 1;
                        positionData[pi22] = horizeonMin.i;
                        int pi24 = pi23 + 1;
                        positionData[pi23] = horizeonMax.j;
                        pi = pi24 + 1;
                        positionData[pi24] = this.mZ;
                    }
                }
                int ui = 0;
                for (int i2 = 0; i2 < row_num; i2++) {
                    for (int j2 = 0; j2 < col_num; j2++) {
                        ax uv = new ax();
                        uv.a = new float[2];
                        uv.b = new float[2];
                        // Each rectangle is inset on one axis only: the vertical one samples U
                        // from 0.03515625 to 0.96484375, and the horizontal one samples V from
                        // about 0.028 to 0.972.
                        float minU = SHADOW_IMAGE_MIN_U / SHADOW_IMAGE_WIDTH;
                        float maxU = SHADOW_IMAGE_MAX_U / SHADOW_IMAGE_WIDTH;
                        float minV = SHADOW_IMAGE_MIN_V / SHADOW_IMAGE_HEIGHT;
                        float maxV = SHADOW_IMAGE_MAX_V / SHADOW_IMAGE_HEIGHT;
                        // vertical rect: trimmed horizontally, full height
                        int ui2 = ui + 1;
                        uvData[ui] = minU;
                        int ui3 = ui2 + 1;
                        uvData[ui2] = 0.0f;
                        int ui4 = ui3 + 1;
                        uvData[ui3] = maxU;
                        int ui5 = ui4 + 1;
                        uvData[ui4] = 0.0f;
                        int ui6 = ui5 + 1;
                        uvData[ui5] = maxU;
                        int ui7 = ui6 + 1;
                        uvData[ui6] = 1.0f;
                        int ui8 = ui7 + 1;
                        uvData[ui7] = minU;
                        int ui9 = ui8 + 1;
                        uvData[ui8] = 1.0f;
                        // horizontal rect: full width, trimmed vertically
                        int ui10 = ui9 + 1;
                        uvData[ui9] = 0.0f;
                        int ui11 = ui10 + 1;
                        uvData[ui10] = minV;
                        int ui12 = ui11 + 1;
                        uvData[ui11] = 1.0f;
                        int ui13 = ui12 + 1;
                        uvData[ui12] = minV;
                        int ui14 = ui13 + 1;
                        uvData[ui13] = 1.0f;
                        int ui15 = ui14 + 1;
                        uvData[ui14] = maxV;
                        int ui16 = ui15 + 1;
                        uvData[ui15] = 0.0f;
                        ui = ui16 + 1;
                        uvData[ui16] = maxV;
                    }
                }
                // Each of the cell's eight vertices stores the cell's slot index from
                // Page.getCellIndex. This is the same index space the per-pass matrix and color
                // arrays are filled in.
                int ci = 0;
                for (int i4 = 0; i4 < row_num; i4++) {
                    for (int j3 = 0; j3 < col_num; j3++) {
                        int index2 = Page.getCellIndex(i4, j3);
                        int ci2 = ci + 1;
                        zData[ci] = (float) index2;
                        int ci3 = ci2 + 1;
                        zData[ci2] = (float) index2;
                        int ci4 = ci3 + 1;
                        zData[ci3] = (float) index2;
                        int ci5 = ci4 + 1;
                        zData[ci4] = (float) index2;
                        int ci6 = ci5 + 1;
                        zData[ci5] = (float) index2;
                        int ci7 = ci6 + 1;
                        zData[ci6] = (float) index2;
                        int ci8 = ci7 + 1;
                        zData[ci7] = (float) index2;
                        ci = ci8 + 1;
                        zData[ci8] = (float) index2;
                    }
                }
                // Two quads per cell, two triangles each, three indices per triangle: 12 indices
                // per cell, so 108 for a 3x3 grid.
                short[] indexData = new short[((((col_num * row_num) * 2) * 3) * 2)];
                int ii = 0;
                for (int i5 = 0; i5 < row_num; i5++) {
                    for (int j4 = 0; j4 < col_num; j4++) {
                        // The base vertex follows the row-major order of the position loop. In a
                        // 3-wide grid, row 1 column 2 gives (3 + 2) * 8 = 40, so the triangles are
                        // (40,41,42), (40,42,43), (44,45,46) and (44,46,47).
                        short s = (short) (((col_num * i5) * 8) + (j4 * 8));
                        short s2 = (short) (s + 1);
                        short s3 = (short) (s2 + 1);
                        short s4 = (short) (s3 + 1);
                        int ii2 = ii + 1;
                        indexData[ii] = s;
                        int ii3 = ii2 + 1;
                        indexData[ii2] = s2;
                        int ii4 = ii3 + 1;
                        indexData[ii3] = s3;
                        int ii5 = ii4 + 1;
                        indexData[ii4] = s;
                        int ii6 = ii5 + 1;
                        indexData[ii5] = s3;
                        int ii7 = ii6 + 1;
                        indexData[ii6] = s4;
                        short s5 = (short) (s4 + 1);
                        short s6 = (short) (s5 + 1);
                        short s7 = (short) (s6 + 1);
                        int ii8 = ii7 + 1;
                        indexData[ii7] = s5;
                        int ii9 = ii8 + 1;
                        indexData[ii8] = s6;
                        int ii10 = ii9 + 1;
                        indexData[ii9] = s7;
                        int ii11 = ii10 + 1;
                        indexData[ii10] = s5;
                        int ii12 = ii11 + 1;
                        indexData[ii11] = s7;
                        ii = ii12 + 1;
                        indexData[ii12] = (short) (s7 + 1);
                    }
                }
                sharedMesh = new ad();
                sharedMesh.a(positionData, uvData, indexData, null, false);
                sharedMesh.a(zData);
                // Stored under the same key looked up above, so later instances skip the build and
                // share this mesh.
                ct.n().d().a("2RECT_SHADOW_MESH_BATCH_9_CELLS", sharedMesh);
            }
            setMesh(sharedMesh);
        }
    }

    /**
     * Builds one quad per cell, scaled up so that the unpadded part of the shadow image covers the
     * cell. Only the key lookup runs when another instance has already built a mesh for the same
     * column and row counts.
     */
    private void createBatchShadowMesh() {
        if (getMesh() == null) {
            // The mesh is cached under "brick_shadow.png" plus the grid size and shared by every
            // instance with that grid size. A mesh already stored under that key is reused as is.
            String meshKey = "brick_shadow.png_" + this.mLayoutProp.page_cell_col_num + "x" + this.mLayoutProp.page_cell_row_num;
            ad sharedMesh = ct.n().d().b(meshKey);
            if (sharedMesh == null) {
                int col_num = this.mLayoutProp.page_cell_col_num;
                int row_num = this.mLayoutProp.page_cell_row_num;
                // The sizes come from the layout returned by b_2.h(b_2.aB), while the grid counts
                // come from mLayoutProp.
                LayoutProperty result = b_2.h(b_2.aB);
                // The cell size is scaled by image size over image size minus both paddings. For
                // example, width 100 with image width 120 and paddings 10 and 10 gives 100 * 120 /
                // 100 = 120, and height 80 with image height 140 and paddings 20 and 20 gives 80 *
                // 140 / 100 = 112. Paddings that add up to the image size make the divisor zero.
                float actualWidth = result.cell_width * result.cell_normal_shadow_image_width / (result.cell_normal_shadow_image_width - result.cell_normal_shadow_image_paddingleft - result.cell_normal_shadow_image_paddingright);
                float actualHeight = (result.cell_height * result.cell_normal_shadow_image_height) / (result.cell_normal_shadow_image_height - result.cell_normal_shadow_image_paddingtop - result.cell_normal_shadow_image_paddingbottom);
                // Four vertices per cell, three floats each: a 4x4 grid gives 64 vertices and 192
                // position floats.
                float[] positionData = new float[((col_num * row_num) * 4 * 3)];
                float[] uvData = new float[((col_num * row_num) * 4 * 2)];
                float[] zData = new float[((col_num * row_num) * 4)];
                int pi = 0;
                for (int i = 0; i < row_num; i++) {
                    for (int j = 0; j < col_num; j++) {
                        int index = Page.getCellIndex(i, j);
                        g transPos = b_2.x[index];
                        // Every cell gets the same origin-centered quad. Where a cell's shadow
                        // actually appears comes from the per-slot matrices written on each pass,
                        // not from these positions.
                        g min = new g((-actualWidth) / 2.0f, (-actualHeight) / 2.0f, 0.0f);
                        g max = new g(actualWidth / 2.0f, actualHeight / 2.0f, 0.0f);
                        int pi2 = pi + 1;
                        positionData[pi] = min.i;
                        int pi3 = pi2 + 1;
                        positionData[pi2] = min.j;
                        int pi4 = pi3 + 1;
                        positionData[pi3] = this.mZ;
                        int pi5 = pi4 + 1;
                        positionData[pi4] = max.i;
                        int pi6 = pi5 + 1;
                        positionData[pi5] = min.j;
                        int pi7 = pi6 + 1;
                        positionData[pi6] = this.mZ;
                        int pi8 = pi7 + 1;
                        positionData[pi7] = max.i;
                        int pi9 = pi8 + 1;
                        positionData[pi8] = max.j;
                        int pi10 = pi9 + 1;
                        positionData[pi9] = this.mZ;
                        int pi11 = pi10 + 1;
                        positionData[pi10] = min.i;
                        int pi12 = pi11 + 1;
                        positionData[pi11] = max.j;
                        pi = pi12 + 1;
                        positionData[pi12] = this.mZ;
                    }
                }
                int ui = 0;
                for (int i2 = 0; i2 < row_num; i2++) {
                    for (int j2 = 0; j2 < col_num; j2++) {
                        // The full texture is used: the corners get (0,0), (1,0), (1,1) and (0,1),
                        // in the same order as the positions min-min, max-min, max-max, min-max.
                        ax uv = new ax();
                        uv.a = new float[2];
                        uv.b = new float[2];
                        uv.a[0] = 0.0f;
                        uv.a[1] = 1.0f;
                        uv.b[0] = 0.0f;
                        uv.b[1] = 1.0f;
                        int ui2 = ui + 1;
                        uvData[ui] = uv.a[0];
                        int ui3 = ui2 + 1;
                        uvData[ui2] = uv.b[0];
                        int ui4 = ui3 + 1;
                        uvData[ui3] = uv.a[1];
                        int ui5 = ui4 + 1;
                        uvData[ui4] = uv.b[0];
                        int ui6 = ui5 + 1;
                        uvData[ui5] = uv.a[1];
                        int ui7 = ui6 + 1;
                        uvData[ui6] = uv.b[1];
                        int ui8 = ui7 + 1;
                        uvData[ui7] = uv.a[0];
                        ui = ui8 + 1;
                        uvData[ui8] = uv.b[1];
                    }
                }
                // Four slot-index entries per cell, one per vertex, taken from Page.getCellIndex
                // for the cell's row and column.
                int ci = 0;
                for (int i4 = 0; i4 < row_num; i4++) {
                    for (int j3 = 0; j3 < col_num; j3++) {
                        int index2 = Page.getCellIndex(i4, j3);
                        int ci2 = ci + 1;
                        zData[ci] = (float) index2;
                        int ci3 = ci2 + 1;
                        zData[ci2] = (float) index2;
                        int ci4 = ci3 + 1;
                        zData[ci3] = (float) index2;
                        ci = ci4 + 1;
                        zData[ci4] = (float) index2;
                    }
                }
                short[] indexData = new short[((col_num * row_num) * 2 * 3)];
                int ii = 0;
                for (int i5 = 0; i5 < row_num; i5++) {
                    for (int j4 = 0; j4 < col_num; j4++) {
                        // Row-major base vertex: in a 4x4 grid, row 2 column 1 gives (8 + 1) * 4 =
                        // 36, so the triangles are (36,37,38) and (36,38,39). The highest index
                        // for 16 cells is 63, well inside the short range.
                        short s = (short) (((col_num * i5) * 4) + (j4 * 4));
                        short s2 = (short) (s + 1);
                        short s3 = (short) (s2 + 1);
                        int ii2 = ii + 1;
                        indexData[ii] = s;
                        int ii3 = ii2 + 1;
                        indexData[ii2] = s2;
                        int ii4 = ii3 + 1;
                        indexData[ii3] = s3;
                        int ii5 = ii4 + 1;
                        indexData[ii4] = s;
                        int ii6 = ii5 + 1;
                        indexData[ii5] = s3;
                        ii = ii6 + 1;
                        indexData[ii6] = (short) (s3 + 1);
                    }
                }
                sharedMesh = new ad();
                sharedMesh.a(positionData, uvData, indexData, null, true);
                sharedMesh.a(zData);
                ct.n().d().a(meshKey, sharedMesh);
            }
            setMesh(sharedMesh);
        }
    }

    /**
     * Builds a nine-vertex octagon per cell: a center vertex plus the corners of a 267 by 333
     * rectangle with each corner cut by DELTA. Like the two-rectangle builder, it uses a fixed
     * cache key that ignores the grid size.
     */
    private void createOctalBatchShadowMesh() {
        if (getMesh() == null) {
            ad sharedMesh = ct.n().d().b("OCT_SHADOW_MESH_BATCH_9_CELLS");
            if (sharedMesh == null) {
                int col_num = this.mLayoutProp.page_cell_col_num;
                int row_num = this.mLayoutProp.page_cell_row_num;
                LayoutProperty result = b_2.h(b_2.aB);
                float w = result.cell_normal_shadow_image_width;
                float h = result.cell_normal_shadow_image_height;
                float[] positionData = new float[((col_num * row_num) * 9 * 3)];
                float[] uvData = new float[((col_num * row_num) * 9 * 2)];
                float[] zData = new float[((col_num * row_num) * 9)];
                int pi = 0;
                for (int i = 0; i < row_num; i++) {
                    for (int j = 0; j < col_num; j++) {
                        int index = Page.getCellIndex(i, j);
                        g transPos = b_2.x[index];
                        // With the constants, halfW is 133.5 and halfH is 166.5, so innerW is
                        // 118.5 and innerH is 151.5. The corners then run from the bottom edge
                        // counterclockwise around the shape.
                        float halfW = OCT_SHADOW_IMAGE_WIDTH / 2.0f;
                        float halfH = OCT_SHADOW_IMAGE_HEIGHT / 2.0f;
                        float innerW = halfW - DELTA;
                        float innerH = halfH - DELTA;
                        // center vertex followed by the eight corners of the octagon
                        int pi2 = pi + 1;
                        positionData[pi] = 0.0f;
                        int pi3 = pi2 + 1;
                        positionData[pi2] = 0.0f;
                        int pi4 = pi3 + 1;
                        positionData[pi3] = this.mZ;
                        int pi5 = pi4 + 1;
                        positionData[pi4] = -innerW;
                        int pi6 = pi5 + 1;
                        positionData[pi5] = -halfH;
                        int pi7 = pi6 + 1;
                        positionData[pi6] = this.mZ;
                        int pi8 = pi7 + 1;
                        positionData[pi7] = innerW;
                        int pi9 = pi8 + 1;
                        positionData[pi8] = -halfH;
                        int pi10 = pi9 + 1;
                        positionData[pi9] = this.mZ;
                        int pi11 = pi10 + 1;
                        positionData[pi10] = halfW;
                        int pi12 = pi11 + 1;
                        positionData[pi11] = -innerH;
                        int pi13 = pi12 + 1;
                        positionData[pi12] = this.mZ;
                        int pi14 = pi13 + 1;
                        positionData[pi13] = halfW;
                        int pi15 = pi14 + 1;
                        positionData[pi14] = innerH;
                        int pi16 = pi15 + 1;
                        positionData[pi15] = this.mZ;
                        int pi17 = pi16 + 1;
                        positionData[pi16] = innerW;
                        int pi18 = pi17 + 1;
                        positionData[pi17] = halfH;
                        int pi19 = pi18 + 1;
                        positionData[pi18] = this.mZ;
                        int pi20 = pi19 + 1;
                        positionData[pi19] = -innerW;
                        int pi21 = pi20 + 1;
                        positionData[pi20] = halfH;
                        int pi22 = pi21 + 1;
                        positionData[pi21] = this.mZ;
                        int pi23 = pi22 + 1;
                        positionData[pi22] = -halfW;
                        int pi24 = pi23 + 1;
                        positionData[pi23] = innerH;
                        int pi25 = pi24 + 1;
                        positionData[pi24] = this.mZ;
                        int pi26 = pi25 + 1;
                        positionData[pi25] = -halfW;
                        int pi27 = pi26 + 1;
                        positionData[pi26] = -innerH;
                        pi = pi27 + 1;
                        positionData[pi27] = this.mZ;
                    }
                }
                // The center vertex samples the middle of the texture at (0.5, 0.5). Each corner
                // lies on a texture edge, with U or V at 0 or 1, listed in the same order as the
                // corner positions.
                int ui = 0;
                for (int i2 = 0; i2 < row_num; i2++) {
                    for (int j2 = 0; j2 < col_num; j2++) {
                        new ax();
                        int ui2 = ui + 1;
                        uvData[ui] = 0.5f;
                        int ui3 = ui2 + 1;
                        uvData[ui2] = 0.5f;
                        int ui4 = ui3 + 1;
                        uvData[ui3] = 0.056179777f;
                        int ui5 = ui4 + 1;
                        uvData[ui4] = 0.0f;
                        int ui6 = ui5 + 1;
                        uvData[ui5] = 0.94382024f;
                        int ui7 = ui6 + 1;
                        uvData[ui6] = 0.0f;
                        int ui8 = ui7 + 1;
                        uvData[ui7] = 1.0f;
                        int ui9 = ui8 + 1;
                        uvData[ui8] = 0.045045044f;
                        int ui10 = ui9 + 1;
                        uvData[ui9] = 1.0f;
                        int ui11 = ui10 + 1;
                        uvData[ui10] = 0.954955f;
                        int ui12 = ui11 + 1;
                        uvData[ui11] = 0.94382024f;
                        int ui13 = ui12 + 1;
                        uvData[ui12] = 1.0f;
                        int ui14 = ui13 + 1;
                        uvData[ui13] = 0.056179777f;
                        int ui15 = ui14 + 1;
                        uvData[ui14] = 1.0f;
                        int ui16 = ui15 + 1;
                        uvData[ui15] = 0.0f;
                        int ui17 = ui16 + 1;
                        uvData[ui16] = 0.954955f;
                        int ui18 = ui17 + 1;
                        uvData[ui17] = 0.0f;
                        ui = ui18 + 1;
                        uvData[ui18] = 0.045045044f;
                    }
                }
                int ci = 0;
                for (int i4 = 0; i4 < row_num; i4++) {
                    for (int j3 = 0; j3 < col_num; j3++) {
                        int index2 = Page.getCellIndex(i4, j3);
                        int ci2 = ci + 1;
                        zData[ci] = (float) index2;
                        int ci3 = ci2 + 1;
                        zData[ci2] = (float) index2;
                        int ci4 = ci3 + 1;
                        zData[ci3] = (float) index2;
                        int ci5 = ci4 + 1;
                        zData[ci4] = (float) index2;
                        int ci6 = ci5 + 1;
                        zData[ci5] = (float) index2;
                        int ci7 = ci6 + 1;
                        zData[ci6] = (float) index2;
                        int ci8 = ci7 + 1;
                        zData[ci7] = (float) index2;
                        int ci9 = ci8 + 1;
                        zData[ci8] = (float) index2;
                        ci = ci9 + 1;
                        zData[ci9] = (float) index2;
                    }
                }
                // Eight fan triangles of three indices each: 24 indices per cell.
                short[] indexData = new short[((col_num * row_num) * 8 * 3)];
                int ii = 0;
                for (int i5 = 0; i5 < row_num; i5++) {
                    for (int j4 = 0; j4 < col_num; j4++) {
                        // Nine vertices per cell, so the base advances by 9. Row 0 column 1 starts
                        // at vertex 9, and s2 through s9 are its eight corners.
                        short s = (short) (((col_num * i5) * 9) + (j4 * 9));
                        short s2 = (short) (s + 1);
                        short s3 = (short) (s2 + 1);
                        short s4 = (short) (s3 + 1);
                        short s5 = (short) (s4 + 1);
                        short s6 = (short) (s5 + 1);
                        short s7 = (short) (s6 + 1);
                        short s8 = (short) (s7 + 1);
                        short s9 = (short) (s8 + 1);
                        // triangle fan around the center vertex
                        int ii2 = ii + 1;
                        indexData[ii] = s;
                        int ii3 = ii2 + 1;
                        indexData[ii2] = s2;
                        int ii4 = ii3 + 1;
                        indexData[ii3] = s3;
                        int ii5 = ii4 + 1;
                        indexData[ii4] = s;
                        int ii6 = ii5 + 1;
                        indexData[ii5] = s3;
                        int ii7 = ii6 + 1;
                        indexData[ii6] = s4;
                        int ii8 = ii7 + 1;
                        indexData[ii7] = s;
                        int ii9 = ii8 + 1;
                        indexData[ii8] = s4;
                        int ii10 = ii9 + 1;
                        indexData[ii9] = s5;
                        int ii11 = ii10 + 1;
                        indexData[ii10] = s;
                        int ii12 = ii11 + 1;
                        indexData[ii11] = s5;
                        int ii13 = ii12 + 1;
                        indexData[ii12] = s6;
                        int ii14 = ii13 + 1;
                        indexData[ii13] = s;
                        int ii15 = ii14 + 1;
                        indexData[ii14] = s6;
                        int ii16 = ii15 + 1;
                        indexData[ii15] = s7;
                        int ii17 = ii16 + 1;
                        indexData[ii16] = s;
                        int ii18 = ii17 + 1;
                        indexData[ii17] = s7;
                        int ii19 = ii18 + 1;
                        indexData[ii18] = s8;
                        int ii20 = ii19 + 1;
                        indexData[ii19] = s;
                        int ii21 = ii20 + 1;
                        indexData[ii20] = s8;
                        int ii22 = ii21 + 1;
                        indexData[ii21] = s9;
                        int ii23 = ii22 + 1;
                        indexData[ii22] = s;
                        int ii24 = ii23 + 1;
                        indexData[ii23] = s9;
                        ii = ii24 + 1;
                        // The final triangle wraps from the last corner back to the first. With
                        // base 0, the fan is (0,1,2), (0,2,3) and so on up to (0,7,8), then
                        // (0,8,1).
                        indexData[ii24] = s2;
                    }
                }
                sharedMesh = new ad();
                sharedMesh.a(positionData, uvData, indexData, null, false);
                sharedMesh.a(zData);
                ct.n().d().a("OCT_SHADOW_MESH_BATCH_9_CELLS", sharedMesh);
            }
            setMesh(sharedMesh);
        }
    }

    /**
     * The material is set before the mesh. Of the three mesh builders, only the one-quad-per-cell
     * builder is called here.
     */
    private void createBatch() {
        createBatchShadowMaterial();
        createBatchShadowMesh();
        setRenderQueue(1);
    }

    /**
     * Chosen by the product of the counts alone: 3x3 and 4x4 are the intended grids, but a 1x9 or
     * 2x8 grid would also match. Any other product throws a RuntimeException that names both
     * counts.
     */
    public h[] getCurrentModularColorArray(int rowNum, int colNum) {
        switch (rowNum * colNum) {
            case 9:
                return this.mModularColorArray9;
            case 16:
                return this.mModularColorArray16;
            default:
                throw new RuntimeException("unknown row num and col num : " + rowNum + ", " + colNum);
        }
    }

    /**
     * Same selection rule as getCurrentModularColorArray, so for a given grid the matrix and color
     * arrays always have the same length.
     */
    public c[] getCurrentMatArray(int rowNum, int colNum) {
        switch (rowNum * colNum) {
            case 9:
                return this.mMatArray9;
            case 16:
                return this.mMatArray16;
            default:
                throw new RuntimeException("unknown row num and col num : " + rowNum + ", " + colNum);
        }
    }

    /**
     * Calls a() on each element without a null check, which relies on the constructor having
     * filled every slot.
     */
    private void clearMatrixArray(c[] matrixArray) {
        for (int i = 0; i < matrixArray.length; i++) {
            matrixArray[i].a();
        }
    }

    /**
     * Fills the per-slot data this node hands to the engine before drawing.
     * calculateMVPMatrixArrayData receives the camera, the cell, the slot index, a scale, a depth
     * and two flags for each Cell child. The selected cell is then rewritten through
     * calculateMVPMatrixArrayDataWithChildZ, and the color array is uploaded to the material.
     */
    @Override
    public void setNativeData(Camera camera) {
        int col_num = this.mLayoutProp.page_cell_col_num;
        int row_num = this.mLayoutProp.page_cell_row_num;
        // Colors are reset first, so slots with no Cell child this pass end up with four zero
        // components instead of an earlier color.
        h[] modularColorArray = getCurrentModularColorArray(row_num, col_num);
        for (int i = 0; i < modularColorArray.length; i++) {
            modularColorArray[i].a(0.0f, 0.0f, 0.0f, 0.0f);
        }
        // The slot count passed here equals the length of the arrays chosen above, 9 or 16.
        setMVPMatrixArrayNum(col_num * row_num);
        Page page = (Page) getParent();
        int validCell = 0;
        for (int i2 = 0; i2 < page.getChildCount(); i2++) {
            SceneNode child = page.getChildAt(i2);
            if (child instanceof Cell) {
                Cell cell = (Cell) child;
                c tmpMat = child.getWorldMatrix();
                if (tmpMat == null) {
                }
                // The slot comes from the cell's original row and column, not from its position
                // among the page's children, so the order of the children does not matter.
                int index = page.getIndex(cell.getOriginRowIndex(), cell.getOriginColIndex());
                if (cell.isVisibilityForBatchDrawShadow()) {
                    // For self-Z, the depth comes from createZFromScale with mFixedScale and the
                    // far value read from the engine. dv.c().m() is used here without the null
                    // check that guards the selected-cell block below.
                    if (this.mUseSelfZ) {
                        float far = ct.n().i().a().a().h();
                        float newZ = dv.c().m().createZFromScale(1.0f, 0.0f, far, this.mFixedScale);
                        calculateMVPMatrixArrayData(camera, cell, index, this.mFixedScale, newZ, false, true);
                    } else {
                        calculateMVPMatrixArrayData(camera, child, index, 1.0f, 0.0f, false, false);
                    }
                } else {
                    // Hidden cells still get their slot written, with scale 1, depth 1 and the
                    // first flag true. Every Cell child's slot is therefore written on each pass.
                    calculateMVPMatrixArrayData(camera, cell, index, 1.0f, 1.0f, true, false);
                }
                if (modularColorArray[index] == null) {
                    modularColorArray[index] = new h();
                }
                // In both branches of the theme check, the color comes from the cell unless
                // mUseSelfColor is set, in which case it comes from this node.
                if (a.a().c()) {
                    if (!this.mUseSelfColor) {
                        cell.getColor(modularColorArray[index]);
                    } else {
                        getColor(modularColorArray[index]);
                    }
                } else if (!this.mUseSelfColor) {
                    cell.getColor(modularColorArray[index]);
                } else {
                    getColor(modularColorArray[index]);
                }
                // Counts every Cell child, visible or hidden. A page with more Cell children than
                // slots triggers the exception at the end.
                validCell++;
            }
        }
        // The selected-cell update, the material upload and the count check all sit inside this
        // guard. Without dv.c() and its m(), none of them happen on this pass.
        if (dv.c() != null && dv.c().m() != null) {
            Cell cell2 = dv.c().m().getSelectedCell();
            if (cell2 != null && cell2.isVisibilityForBatchDrawShadow()) {
                int rowIndex = cell2.getOriginRowIndex();
                int colIndex = cell2.getOriginColIndex();
                SceneNode cellParent = cell2.getParent();
                // When the selected cell is currently parented to a PageView, its previous parent
                // decides whether it belongs to this page.
                if (!(cellParent instanceof Page) && (cellParent instanceof PageView)) {
                    cellParent = cell2.getPreParent();
                }
                // This runs after the walk over the children, so the selected cell's slot is
                // overwritten with a depth argument of 0 even if the walk already filled it.
                if (cellParent == page) {
                    int index2 = Page.getCellIndex(rowIndex, colIndex);
                    calculateMVPMatrixArrayDataWithChildZ(camera, cell2, index2, 0.0f);
                    if (modularColorArray[index2] == null) {
                        modularColorArray[index2] = new h();
                    }
                    if (a.a().c()) {
                        cell2.getColor(modularColorArray[index2]);
                    } else {
                        cell2.getColor(modularColorArray[index2]);
                    }
                    h dst = modularColorArray[index2];
                    modularColorArray[index2].a(dst.j, dst.k, dst.l, dst.m);
                }
            }
            if (getMaterial() != null) {
                // The first argument is 8 for the 9-slot array and 7 for any other length, which
                // here means the 16-slot array.
                if (modularColorArray.length == 9) {
                    getMaterial().a(8, modularColorArray);
                } else {
                    getMaterial().a(7, modularColorArray);
                }
            }
            if (validCell > row_num * col_num) {
                throw new RuntimeException("mat array num error : " + validCell);
            }
        }
    }

    /**
     * Adds the batch data to the render unit only when a mesh exists. The order is clear, reset
     * colors, fill, then hand over, and the same array objects are passed every time.
     */
    @Override
    public void addMeshToRenderUnit(as renderUnit) {
        super.addMeshToRenderUnit(renderUnit);
        if (getMesh() != null) {
            int colNum = this.mLayoutProp.page_cell_col_num;
            int rowNum = this.mLayoutProp.page_cell_row_num;
            c[] matArray = getCurrentMatArray(rowNum, colNum);
            h[] modularColorArray = getCurrentModularColorArray(rowNum, colNum);
            // Clearing before the fill means slots that get no Cell this pass do not keep matrices
            // from an earlier pass.
            clearMatrixArray(matArray);
            for (int i = 0; i < modularColorArray.length; i++) {
                modularColorArray[i].a(0.0f, 0.0f, 0.0f, 0.0f);
            }
            getMatColorArrayForBatchShadow();
            renderUnit.a(matArray);
            renderUnit.a(modularColorArray);
        }
    }

    /**
     * Writes world matrices and colors straight into the current arrays. It does not clear them
     * itself, so a caller other than addMeshToRenderUnit sees earlier values in slots no cell
     * writes.
     */
    public void getMatColorArrayForBatchShadow() {
        int col_num = this.mLayoutProp.page_cell_col_num;
        int row_num = this.mLayoutProp.page_cell_row_num;
        c[] matArray = getCurrentMatArray(row_num, col_num);
        h[] modularColorArray = getCurrentModularColorArray(row_num, col_num);
        Page page = (Page) getParent();
        int validCell = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            SceneNode child = page.getChildAt(i);
            if (child instanceof Cell) {
                Cell cell = (Cell) child;
                c tmpMat = child.getWorldMatrix();
                int index = page.getIndex(cell.getOriginRowIndex(), cell.getOriginColIndex());
                if (cell.isVisibilityForBatchDrawShadow()) {
                    // A visible cell's slot receives its world matrix through a(tmpMat).
                    matArray[index].a(tmpMat);
                    if (this.mUseSelfZ) {
                        float far = ct.n().i().a().a().h();
                        float newZ = dv.c().m().createZFromScale(1.0f, 0.0f, far, this.mFixedScale);
                        g worldPos = new g();
                        child.getWorldTranslate(worldPos);
                        // With self-Z, the world x and y are divided by mFixedScale and paired
                        // with the computed depth, then a(1/s, 1/s, 1) is applied. For example,
                        // scale 2 and world position (100, 40) give b(50, 20, newZ) and a(0.5,
                        // 0.5, 1).
                        matArray[index].b((worldPos.i * 1.0f) / this.mFixedScale, (worldPos.j * 1.0f) / this.mFixedScale, newZ);
                        matArray[index].a(1.0f / this.mFixedScale, 1.0f / this.mFixedScale, 1.0f);
                    }
                } else {
                    // A hidden cell's slot gets the scratch matrix after a() and b(0, 9999, 0),
                    // rather than the cell's world matrix.
                    this.mMoveToOutOfScreenMatrix.a();
                    this.mMoveToOutOfScreenMatrix.b(0.0f, 9999.0f, 0.0f);
                    matArray[index].a(this.mMoveToOutOfScreenMatrix);
                    if (this.mMoveToOutOfScreenMatrix == null) {
                    }
                }
                if (modularColorArray[index] == null) {
                    modularColorArray[index] = new h();
                }
                if (a.a().c()) {
                    if (!this.mUseSelfColor) {
                        cell.getColor(modularColorArray[index]);
                    } else {
                        getColor(modularColorArray[index]);
                    }
                } else if (!this.mUseSelfColor) {
                    cell.getColor(modularColorArray[index]);
                } else {
                    getColor(modularColorArray[index]);
                }
                validCell++;
            }
        }
        // Unlike setNativeData, there is no null guard here, so dv.c() and its m() must exist
        // whenever this runs.
        Cell cell3 = dv.c().m().getSelectedCell();
        if (cell3 != null && cell3.isVisibilityForBatchDrawShadow()) {
            int rowIndex = cell3.getOriginRowIndex();
            int colIndex = cell3.getOriginColIndex();
            SceneNode cellParent = cell3.getParent();
            if (!(cellParent instanceof Page) && (cellParent instanceof PageView)) {
                cellParent = cell3.getPreParent();
            }
            if (cellParent == page) {
                // Uses the static Page.getCellIndex rather than page.getIndex, which the walk
                // above uses for the same row and column.
                int index2 = Page.getCellIndex(rowIndex, colIndex);
                c worldMatrix = cell3.getWorldMatrix();
                g worldPos2 = new g();
                cell3.getWorldTranslate(worldPos2);
                // b is called on the selected cell's world matrix with its world x and y and 0,
                // matching the 0 that setNativeData passes for this cell, and the result then
                // fills the slot.
                worldMatrix.b(worldPos2.i, worldPos2.j, 0.0f);
                matArray[index2].a(worldMatrix);
                if (modularColorArray[index2] == null) {
                    modularColorArray[index2] = new h();
                }
                if (a.a().c()) {
                    cell3.getColor(modularColorArray[index2]);
                } else {
                    cell3.getColor(modularColorArray[index2]);
                }
                h dst = modularColorArray[index2];
                modularColorArray[index2].a(dst.j, dst.k, dst.l, dst.m);
            }
        }
        // The check runs after all writes, so on failure the arrays have already been modified.
        if (validCell > row_num * col_num) {
            throw new RuntimeException("mat array num error : " + validCell);
        }
    }

    /**
     * Read on every pass, so a change takes effect the next time the slot colors are filled.
     */
    public void setUseSelfColor(boolean bSelf) {
        this.mUseSelfColor = bSelf;
    }

    /**
     * The scale is used as a divisor for slot positions and for the values passed to a(...). In
     * float arithmetic a scale of 0 gives infinite components rather than an exception.
     */
    public void setUseSelfZ(boolean bSelfZ, float scale) {
        this.mUseSelfZ = bSelfZ;
        this.mFixedScale = scale;
    }

    /**
     * Drawing needs the flag from a.a().c() to be false and the node not to be culled; while the
     * flag is true nothing is drawn, whatever the culling result.
     */
    @Override
    public void draw(Camera camera) {
        if (!a.a().c() && !super.cull(camera)) {
            super.draw(camera);
        }
    }
}
