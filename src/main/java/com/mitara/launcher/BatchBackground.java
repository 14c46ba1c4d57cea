/*
 * Draws the blurred backgrounds behind all cells of a page as one batched mesh: one quad per cell
 * slot, each vertex tagged with its slot index, placed by a per-slot matrix array and tinted by a
 * per-slot color array. Construction picks a 9- or 16-slot material from the row count and builds
 * or reuses a quad mesh cached under a key ending in a thread id. Each frame, setNativeData walks
 * the parent Page's cells to fill per-slot matrices, colors and texture coordinates.
 * addMeshToRenderUnit refills the matrix and color arrays from world matrices through
 * getMatColorArrayForBatchShadow. The node must sit directly under a Page.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.data.bg;
import com.mitara.launcher.theme.a;
import com.mitara.smengine.Camera;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.as;
import com.mitara.smengine.at;
import com.mitara.smengine.ax;
import com.mitara.smengine.ct;

public class BatchBackground extends SceneNode {
    private static final String TAG = "BatchShadow";
    protected LayoutProperty mLayoutProp = b_2.a();
    /**
     * Matrix and color arrays for a 3 by 3 and a 4 by 4 grid are both preallocated;
     * getCurrentMatArray and getCurrentModularColorArray pick one by rows times columns.
     */
    private com.mitara.smengine.b.c[] mMatArray9 = new com.mitara.smengine.b.c[9];;
    private com.mitara.smengine.b.c[] mMatArray16 = new com.mitara.smengine.b.c[16];;
    private com.mitara.smengine.b.h[] mModularColorArray9 = new com.mitara.smengine.b.h[9];
    private com.mitara.smengine.b.h[] mModularColorArray16 = new com.mitara.smengine.b.h[16];;
    private float mZ = 0;
    /**
     * Reused for every hidden cell in getMatColorArrayForBatchShadow, so no matrix is allocated
     * per frame.
     */
    private com.mitara.smengine.b.c mMoveToOutOfScreenMatrix = new com.mitara.smengine.b.c();
    protected boolean mUseSelfColor = false;
    protected boolean mUseSelfZ = false;
    /**
     * Only read when mUseSelfZ is set; getMatColorArrayForBatchShadow divides positions and scale
     * by it, so 0 gives infinite float values rather than an exception.
     */
    protected float mFixedScale = 1.0f;
    protected com.mitara.smengine.b.g mSize = new com.mitara.smengine.b.g();
    protected com.mitara.smengine.b.g mPos = new com.mitara.smengine.b.g();
    /**
     * Eight floats: a u and v pair for each of one quad's four corners.
     */
    protected float[] mCellTextureCoordArray = new float[8];
    /**
     * The quad for each cell is this many units wider and taller than the cell itself, e.g. a 100
     * by 120 cell gets a 104 by 124 quad.
     */
    protected int GAUSSIAN_BACKGROUND_CELL_WIDTH_DELTA = 4;
    protected int GAUSSIAN_BACKGROUND_CELL_HEIGHT_DELTA = 4;
    /**
     * Whole-page texture coordinates, eight floats per slot, so slot 4 takes entries 32 to 39.
     */
    protected float[] mMeshTexTureCoordArray;
    /**
     * One flag per slot, set to true at the start of each setNativeData call and cleared when a
     * visible cell claims the slot.
     */
    protected boolean[] mNeedInvisibleList;

    public BatchBackground(String name) {
        super(name);
        // Every matrix and color entry exists before any frame code runs, so the per-slot loops
        // can call into them without creating objects first.
        for (int i = 0; i < 9; i++) {
            mMatArray9[i] = new com.mitara.smengine.b.c();
            mModularColorArray9[i] = new com.mitara.smengine.b.h();
        }
        for (int i = 0; i < 16; i++) {
            mMatArray16[i] = new com.mitara.smengine.b.c();
            mModularColorArray16[i] = new com.mitara.smengine.b.h();
        }
        createBatch();
    }

    protected void createBatchShadowMaterial() {
        LayoutProperty layoutProperty = b_2.a();
        String materialName = null;
        // The slot count is chosen from the row count alone: 3 rows gives 9 slots and a 72-float
        // coordinate array, 4 rows gives 16 slots and 128 floats. Any other row count leaves the
        // material name, mMeshTexTureCoordArray and mNeedInvisibleList null.
        if (layoutProperty.page_cell_row_num == 3) {
            materialName = "TextureBatch9Material";
            mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 9];
            mNeedInvisibleList = new boolean[9];
        } else if (layoutProperty.page_cell_row_num == 4) {
            materialName = "TextureBatch16Material";
            mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 16];
            mNeedInvisibleList = new boolean[16];
        }
        setMaterial(com.mitara.smengine.c.h.a(materialName));
        at renderState = getRenderState();
        renderState.j(false);
        renderState.h(true);
        renderState.a(-1.0f, -2.0f);
        renderState.c(false);
        renderState.k(true);
        renderState.b(2);
        setImageName("t_blur_background");
    }

    private void createBatchShadowMesh() {
        // Build one mesh holding a quad for every cell of the page, shared per thread
        if (getMesh() == null) {
            long currentThreadId = ct.q();
            ad shadowMesh = ct.n().d()
                    .b("BACH_BACKGROUND_MESH_BATCH_9_CELLS" + currentThreadId);
            if (shadowMesh == null) {
                int colsNum = mLayoutProp.page_cell_col_num;
                int rowsNum = mLayoutProp.page_cell_row_num;
                LayoutProperty layoutProperty = b_2.h(b_2.aB);
                float width = layoutProperty.cell_width
                        + GAUSSIAN_BACKGROUND_CELL_WIDTH_DELTA;
                float height = layoutProperty.cell_height
                        + GAUSSIAN_BACKGROUND_CELL_HEIGHT_DELTA;

                // Four vertices per cell: a 3 by 3 page gives 36 vertices, 108 position floats and
                // 72 texture floats.
                int totalMeshNum = (colsNum * rowsNum) * 4;
                float[] meshVertices = new float[totalMeshNum * 3];
                float[] meshNormals = null;
                float[] meshTexCoord = new float[totalMeshNum * 2];
                com.mitara.smengine.b.g[] cellPos = b_2.x;

                int posIndex = 0;
                for (int ii = 0; ii < rowsNum; ++ii) {
                    for (int jj = 0; jj < colsNum; ++jj) {
                        int index = Page.getCellIndex(ii, jj);
                        com.mitara.smengine.b.g pos = cellPos[index];
                        // Every quad is the same rectangle centred on the origin; where a cell
                        // appears on screen comes from its slot's matrix, not from these vertices.
                        com.mitara.smengine.b.g topLeftIn = new com.mitara.smengine.b.g(
                                -width / 2.0f, -height / 2.0f, 0.0f);
                        com.mitara.smengine.b.g bottomRightIn = new com.mitara.smengine.b.g(
                                width / 2.0f, height / 2.0f, 0.0f);

                        // Corners are written in the order (-w/2, -h/2), (w/2, -h/2), (w/2, h/2),
                        // (-w/2, h/2), which the triangle indices below rely on.
                        meshVertices[posIndex++] = topLeftIn.i;
                        meshVertices[posIndex++] = topLeftIn.j;
                        meshVertices[posIndex++] = mZ;

                        meshVertices[posIndex++] = bottomRightIn.i;
                        meshVertices[posIndex++] = topLeftIn.j;
                        meshVertices[posIndex++] = mZ;

                        meshVertices[posIndex++] = bottomRightIn.i;
                        meshVertices[posIndex++] = bottomRightIn.j;
                        meshVertices[posIndex++] = mZ;

                        meshVertices[posIndex++] = topLeftIn.i;
                        meshVertices[posIndex++] = bottomRightIn.j;
                        meshVertices[posIndex++] = mZ;
                    }
                }
                int coordIndex = 0;
                for (int ii = 0; ii < rowsNum; ++ii) {
                    for (int jj = 0; jj < colsNum; ++jj) {
                        ax coor = new ax();
                        coor.a = new float[2];
                        coor.b = new float[2];
                        coor.a[0] = 1.0f;
                        coor.a[1] = 0.0f;

                        coor.b[0] = 1.0f;
                        coor.b[1] = 0.0f;
                        // Each quad starts with texture coordinates (1,1), (0,1), (0,0), (1,0) at
                        // its four corners.
                        meshTexCoord[coordIndex++] = coor.a[0];
                        meshTexCoord[coordIndex++] = coor.b[0];

                        meshTexCoord[coordIndex++] = coor.a[1];
                        meshTexCoord[coordIndex++] = coor.b[0];
                        meshTexCoord[coordIndex++] = coor.a[1];
                        meshTexCoord[coordIndex++] = coor.b[1];
                        meshTexCoord[coordIndex++] = coor.a[0];
                        meshTexCoord[coordIndex++] = coor.b[1];
                    }
                }
                int indicesIndex = 0;
                // Each of a quad's four vertices carries its cell's slot index as a float, the
                // same index Page.getCellIndex gives for the selected cell's entry in the per-slot
                // matrix and color arrays.
                float[] meshIndices = new float[totalMeshNum];
                for (int ii = 0; ii < rowsNum; ++ii) {
                    for (int jj = 0; jj < colsNum; ++jj) {
                        int index = Page.getCellIndex(ii, jj);
                        meshIndices[indicesIndex++] = index;
                        meshIndices[indicesIndex++] = index;
                        meshIndices[indicesIndex++] = index;
                        meshIndices[indicesIndex++] = index;
                    }
                }
                short[] indices = new short[colsNum * rowsNum * 2 * 3];
                int offset = 0;
                for (int ii = 0; ii < rowsNum; ++ii) {
                    for (int jj = 0; jj < colsNum; ++jj) {
                        // Base vertex of the quad for row ii and column jj, e.g. row 1 and column
                        // 2 of a 3-column grid gives 20. The triangles (20,21,22) and (20,22,23)
                        // then split the quad along one diagonal.
                        short i1 = (short) (ii * colsNum * 4 + jj * 4);
                        short i2 = (short) (i1 + 1);
                        short i3 = (short) (i2 + 1);
                        short i4 = (short) (i3 + 1);
                        indices[offset++] = i1;
                        indices[offset++] = i2;
                        indices[offset++] = i3;
                        indices[offset++] = i1;
                        indices[offset++] = i3;
                        indices[offset++] = i4;
                    }
                }
                shadowMesh = new ad();
                shadowMesh.a(meshVertices, meshTexCoord,
                        indices, meshNormals, false);
                shadowMesh.a(meshIndices);
                ct.n().d()
                        .a("BACH_BACKGROUND_MESH_BATCH_9_CELLS"
                                + currentThreadId, shadowMesh);
            }
            // A mesh found in the store is set the same way as a freshly built one.
            setMesh(shadowMesh);
        }
    }

    private void createBatch() {
        // The material must come first, because it allocates mMeshTexTureCoordArray and
        // mNeedInvisibleList, which setNativeData needs.
        createBatchShadowMaterial();
        createBatchShadowMesh();
        setRenderQueue(1);
    }

    public com.mitara.smengine.b.h[] getCurrentModularColorArray(
            int rowNum, int colNum) {
        // Keyed on the product, so 3 by 3 and 4 by 4 work while a shape such as 3 by 4 (12 slots)
        // throws.
        switch (rowNum * colNum) {
            case 9:
                return mModularColorArray9;
            case 16:
                return mModularColorArray16;
        }
        throw new RuntimeException("unknown row num and col num : "
                + rowNum + ", " + colNum);
    }

    public com.mitara.smengine.b.c[] getCurrentMatArray(int rowNum, int colNum) {
        switch (rowNum * colNum) {
            case 9:
                return mMatArray9;
            case 16:
                return mMatArray16;
        }
        throw new RuntimeException("unknown row num and col num : "
                + rowNum + ", " + colNum);
    }

    private void clearMatrixArray(com.mitara.smengine.b.c[] matrixArray) {
        for (int ii = 0; ii < matrixArray.length; ++ii) {
            // Calls a() on every entry, the same call made on mMoveToOutOfScreenMatrix before its
            // position is set.
            matrixArray[ii].a();
        }
    }

    @Override
    public void setNativeData(Camera camera) {
        int colsNum = mLayoutProp.page_cell_col_num;
        int rowsNum = mLayoutProp.page_cell_row_num;
        // Every slot starts hidden and every color starts as (0,0,0,0), so a slot with no visible
        // cell this frame keeps a zero color.
        for (int i = 0; i < mNeedInvisibleList.length; i++) {
            mNeedInvisibleList[i] = true;
        }
        com.mitara.smengine.b.h[] modularColorArray = getCurrentModularColorArray(rowsNum, colsNum);
        for (int ii = 0; ii < modularColorArray.length; ++ii) {
            modularColorArray[ii].a(0, 0, 0, 0);
        }
        setMVPMatrixArrayNum(rowsNum * colsNum);
        // Throws ClassCastException if the parent is not a Page.
        Page page = (Page) getParent();
        int i = 0;
        for (int ii = 0; ii < page.getChildCount(); ++ii) {
            SceneNode child = page.getChildAt(ii);
            if (child instanceof Cell) {
                Cell cell = (Cell) child;
                com.mitara.smengine.b.c matrix = child.getWorldMatrix();
                if (matrix == null) {
                    // A cell without a world matrix is tolerated here
                }
                // Uses the cell's current row and column, while getMatColorArrayForBatchShadow
                // uses the origin row and column.
                int index = page.getIndex(cell.getRowIndex(), cell.getColIndex());

                // A cell needs both visibility flags to be drawn here; a hidden cell goes through
                // the same hidden-slot call as an empty slot, with its final argument false.
                if (cell.isVisibilityForBatchDrawShadow() && cell.isVisibilityForBatchBackground()) {
                    // In self-Z mode the quad is drawn at mFixedScale with a depth from
                    // createZFromScale; otherwise at scale 1 and depth 0.
                    if (mUseSelfZ) {
                        float iconSize = ct.n().i().a().a().h();
                        float z = dv.c().m()
                                .createZFromScale(1.0f, 0.0f, iconSize, mFixedScale);
                        calculateMVPMatrixArrayData(camera, cell, index,
                                mFixedScale, z, false, true);
                    } else {
                        calculateMVPMatrixArrayData(camera, child, index, 1.0f, 0,
                                false, false);
                    }
                } else {
                    calculateMVPMatrixArrayData(camera, cell, index, 1.0f, 1.0f, true, false);
                }

                if (modularColorArray[index] == null) {
                    modularColorArray[index] = new com.mitara.smengine.b.h();
                }
                // Both branches of the theme check do the same thing: the color comes from the
                // cell, or from this node when mUseSelfColor is set.
                if (a.a().c()) {
                    if (!mUseSelfColor) {
                        cell.getColor(modularColorArray[index]);
                    } else {
                        this.getColor(modularColorArray[index]);
                    }
                } else {
                    if (!mUseSelfColor) {
                        cell.getColor(modularColorArray[index]);
                    } else {
                        this.getColor(modularColorArray[index]);
                    }
                }

                if (b_2.ak) {
                    child.getSize(mSize);
                    child.getWorldTranslate(mPos);
                    // Texture coordinates come from the cell's world position and size. Every
                    // second value (each v) is then flipped, so 0.25 becomes 0.75, before being
                    // copied into the cell's eight-float block of the page array.
                    bg.a(mPos.i,
                            mPos.j, mPos.k, false, mSize.i, mSize.j,
                            mCellTextureCoordArray);

                    for (int jj = 1; jj < mCellTextureCoordArray.length; jj += 2) {
                        mCellTextureCoordArray[jj] = 1.0f - mCellTextureCoordArray[jj];
                    }
                    System.arraycopy(mCellTextureCoordArray, 0, mMeshTexTureCoordArray, index * 8, mCellTextureCoordArray.length);
                } else {
                    // Only the Gaussian case is handled; with b_2.ak false the first cell found
                    // throws.
                    throw new RuntimeException("#### not Gaussian theme !!!!");
                }

                mNeedInvisibleList[index] = false;
                // Counts cells, not slots, for the check at the end of the method.
                ++i;
            }
        }

        if (b_2.ak) {
            getMesh().b(0, mMeshTexTureCoordArray);
        }
        // Slots not taken by a visible cell are moved out of sight
        for (int ii = 0; ii < mNeedInvisibleList.length; ++ii) {
            if (mNeedInvisibleList[ii]) {
                // Passes a null node with its hidden flag set for each slot that no visible cell
                // claimed.
                calculateMVPMatrixArrayData(camera, null, ii, 1.0f, 1.0f, true, false);
            }
        }

        if (dv.c() != null && dv.c().m() != null) {
            // The selected cell keeps its background at its origin slot
            Cell cell = dv.c().m().getSelectedCell();
            // The selected cell is redrawn at its origin slot. A cell whose parent is a PageView
            // rather than a Page is matched through its previous parent, so a dragged cell still
            // belongs to the page it came from.
            if (cell != null && cell.isVisibilityForBatchDrawShadow()) {
                int cellRow = cell.getOriginRowIndex();
                int cellCol = cell.getOriginColIndex();
                SceneNode parent = cell.getParent();
                SceneNode gparent = parent;
                if (!(parent instanceof Page)
                        && parent instanceof PageView) {
                    gparent = cell.getPreParent();
                }
                if (gparent == page) {
                    int cellIndex = Page.getCellIndex(cellRow, cellCol);
                    calculateMVPMatrixArrayDataWithChildZ(camera, cell, cellIndex, 0.0f);
                    if (modularColorArray[cellIndex] == null) {
                        modularColorArray[cellIndex] = new com.mitara.smengine.b.h();
                    }
                    if (a.a().c()) {
                        cell.getColor(modularColorArray[cellIndex]);
                    } else {
                        cell.getColor(modularColorArray[cellIndex]);
                    }
                    com.mitara.smengine.b.h colorIn = modularColorArray[cellIndex];
                    // The color is set again from its own four components after being read from
                    // the cell.
                    modularColorArray[cellIndex].a(
                            colorIn.j, colorIn.k, colorIn.l, colorIn.m);
                }
            }

            if (getMaterial() != null) {
                // The 9-entry color array is passed to the material under 8 and the 16-entry array
                // under 7.
                if (modularColorArray.length == 9) {
                    getMaterial().a(
                            8,
                            modularColorArray);
                } else {
                    getMaterial().a(
                            7,
                            modularColorArray);
                }
            }

            // Both the material upload and this count check only run when dv.c() and its m() are
            // non-null. More Cell children than slots throws.
            if (i > rowsNum * colsNum) {
                throw new RuntimeException("mat array num error : " + i);
            }
        }
    }

    public void addMeshToRenderUnit(as renderUnit) {
        // The base class runs first. After that, with a mesh present, every matrix is passed to
        // clearMatrixArray and every color zeroed before the arrays are refilled and handed to the
        // render unit.
        super.addMeshToRenderUnit(renderUnit);
        if (getMesh() != null) {
            int colsNum = mLayoutProp.page_cell_col_num;
            int rowsNum = mLayoutProp.page_cell_row_num;
            com.mitara.smengine.b.c[] matrixArray = getCurrentMatArray(rowsNum, colsNum);
            com.mitara.smengine.b.h[] modularColorArray = getCurrentModularColorArray(rowsNum, colsNum);
            clearMatrixArray(matrixArray);
            for (int ii = 0; ii < modularColorArray.length; ++ii) {
                modularColorArray[ii].a(0, 0, 0, 0);
            }
            getMatColorArrayForBatchShadow();
            renderUnit.a(matrixArray);
            renderUnit.a(modularColorArray);
        }
    }

    public void getMatColorArrayForBatchShadow() {
        int colsNum = mLayoutProp.page_cell_col_num;
        int rowsNum = mLayoutProp.page_cell_row_num;
        com.mitara.smengine.b.c[] matrixArray = getCurrentMatArray(rowsNum, colsNum);
        com.mitara.smengine.b.h[] modularColorArray = getCurrentModularColorArray(rowsNum, colsNum);

        Page page = (Page) getParent();
        int i = 0;
        for (int ii = 0; ii < page.getChildCount(); ++ii) {
            SceneNode child = page.getChildAt(ii);
            if (child instanceof Cell) {
                Cell cell = (Cell) child;
                com.mitara.smengine.b.c matrix = child.getWorldMatrix();
                int index = page.getIndex(cell.getOriginRowIndex(),
                        cell.getOriginColIndex());

                // Only the draw-shadow flag is checked here, unlike setNativeData, which also
                // needs the background flag.
                if (cell.isVisibilityForBatchDrawShadow()) {
                    matrixArray[index].a(matrix);
                    if (mUseSelfZ) {
                        float iconSize = ct.n().i().a().a().h();
                        float z = dv.c().m()
                                .createZFromScale(1.0f, 0.0f, iconSize, mFixedScale);
                        com.mitara.smengine.b.g pos = new com.mitara.smengine.b.g();
                        child.getWorldTranslate(pos);
                        // In self-Z mode, position and scale are divided by mFixedScale, e.g. with
                        // mFixedScale 2 an x of 100 becomes 50 and the scale 0.5.
                        matrixArray[index].b(pos.i * 1.0f / mFixedScale, pos.j * 1.0f / mFixedScale, z);
                        matrixArray[index].a(1.0f / mFixedScale, 1.0f / mFixedScale, 1.0f);
                    }
                } else {
                    // A hidden cell's slot gets the shared matrix with y set to 9999.
                    mMoveToOutOfScreenMatrix.a();
                    mMoveToOutOfScreenMatrix.b(0.0f, 9999.0f, 0.0f);
                    matrixArray[index].a(mMoveToOutOfScreenMatrix);
                }


                if (modularColorArray[index] == null) {
                    modularColorArray[index] = new com.mitara.smengine.b.h();
                }
                if (a.a().c()) {
                    if (!mUseSelfColor) {
                        cell.getColor(modularColorArray[index]);
                    } else {
                        this.getColor(modularColorArray[index]);
                    }
                } else {
                    if (!mUseSelfColor) {
                        cell.getColor(modularColorArray[index]);
                    } else {
                        this.getColor(modularColorArray[index]);
                    }
                }
                ++i;
            }
        }

        // The selected cell keeps its background at its origin slot
        Cell cell = dv.c().m().getSelectedCell();
        if (cell != null && cell.isVisibilityForBatchDrawShadow()) {
            int cellRow = cell.getOriginRowIndex();
            int cellCol = cell.getOriginColIndex();
            SceneNode parent = cell.getParent();
            SceneNode gparent = parent;
            if (!(parent instanceof Page) && parent instanceof PageView) {
                gparent = cell.getPreParent();
            }
            if (gparent == page) {
                int cellIndex = Page.getCellIndex(cellRow, cellCol);
                com.mitara.smengine.b.c matrixIn = cell.getWorldMatrix();
                com.mitara.smengine.b.g posIn = new com.mitara.smengine.b.g();
                cell.getWorldTranslate(posIn);
                // Calls b on the matrix returned by getWorldMatrix with the cell's world x and y
                // and a z of 0, then copies it into the origin slot.
                matrixIn.b(posIn.i, posIn.j, 0.0f);
                matrixArray[cellIndex].a(matrixIn);
                if (modularColorArray[cellIndex] == null) {
                    modularColorArray[cellIndex] = new com.mitara.smengine.b.h();
                }

                if (a.a().c()) {
                    cell.getColor(modularColorArray[cellIndex]);
                } else {
                    cell.getColor(modularColorArray[cellIndex]);
                }
                com.mitara.smengine.b.h colorIn = modularColorArray[cellIndex];
                modularColorArray[cellIndex].a(
                        colorIn.j, colorIn.k, colorIn.l, colorIn.m);

            }
        }

        // Throws when the page holds more Cell children than the grid has slots.
        if (i > rowsNum * colsNum) {
            throw new RuntimeException("mat array num error : " + i);
        }
    }

    public void setUseSelfColor(boolean useSelfColor) {
        this.mUseSelfColor = useSelfColor;
    }

    public void setUseSelfZ(boolean useSelfZ, float fixedScale) {
        this.mUseSelfZ = useSelfZ;
        this.mFixedScale = fixedScale;
    }

    @Override
    public void draw(Camera camera) {
        // Nothing is drawn while the theme check a.a().c() holds, the same check that leaves
        // colors unchanged in the frame methods.
        if (a.a().c()) {
            return;
        }
        if (super.cull(camera)) {
            return;
        }
        super.draw(camera);
    }

    @Override
    public void clear(boolean clearReferenceTexture) {
        super.clear(clearReferenceTexture);
        // The mesh may be shared with other nodes through the store key, and is passed to the same
        // store object that createBatchShadowMesh looked it up in.
        ad mesh = getMesh();
        ct.n().d()
                .a(mesh);
    }
}
