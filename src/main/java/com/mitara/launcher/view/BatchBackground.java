/*
 * Draws a backdrop behind the cells of one page in a single batched draw: one mesh holds a
 * centered quad per grid slot, and per-slot matrices, colors and screen-space texture coordinates
 * are refilled from the parent Page's Cell children. The constructor builds the material and then
 * the mesh, choosing 9- or 16-slot arrays from the grid row count. setNativeData computes per-slot
 * MVP data and the blur texture coordinates. addMeshToRenderUnit resets and refills the world
 * matrices and colors through getMatColorArrayForBatchShadow. Both place cells by origin row and
 * column, then rewrite one slot for the page view's selected cell; both cast the parent to Page.
 */
package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RenderManager;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TextureBatchPreColorMaterial;

public class BatchBackground extends SceneNode {
    private static final String TAG = "BatchShadow";

    /**
     * Blur texture coordinates for all slots, 8 floats per slot (4 corners, each u and v) in slot
     * order; sized to 72 or 128 floats in createBatchShadowMaterial.
     */
    protected float[] mMeshTexTureCoordArray;

    /**
     * Set to true for every slot at the start of setNativeData; each slot still true after the
     * cell pass is given the same call arguments as a hidden cell.
     */
    protected boolean[] mNeedInvisibleList;

    /**
     * Preallocated per-slot sets for 3x3 and 4x4 grids; getCurrentMatArray and
     * getCurrentModularColorArray pick one set by rows times columns, and the same objects are
     * reused every frame.
     */
    private Matrix4f[] mMatArray9 = new Matrix4f[9];
    private Matrix4f[] mMatArray16 = new Matrix4f[16];

    private Vector4f[] mModularColorArray9 = new Vector4f[9];
    private Vector4f[] mModularColorArray16 = new Vector4f[16];

    /**
     * Depth of every quad vertex; quads are built around the origin, so placement comes from the
     * per-slot matrices.
     */
    private float mZ = 0.0f;
    /**
     * Scratch matrix reused for each hidden cell's slot.
     */
    private Matrix4f mMoveToOutOfScreenMatrix = new Matrix4f();

    /**
     * When set, slots take this node's color instead of each cell's color.
     */
    protected boolean mUseSelfColor = false;
    /**
     * With mFixedScale, replaces each visible cell's depth and scale with a fixed depth and a
     * 1/mFixedScale scale.
     */
    protected boolean mUseSelfZ = false;
    protected float mFixedScale = 1.0f;

    protected Vector3f mSize = new Vector3f();
    protected Vector3f mPos = new Vector3f();

    /**
     * Scratch space for one cell's 4 UV pairs before they are copied into mMeshTexTureCoordArray.
     */
    protected float[] mCellTextureCoordArray = new float[8];

    /**
     * Added to the single-page cell width and height, so each quad is 4 units wider and taller
     * than a cell.
     */
    protected int GAUSSIAN_BACKGROUND_CELL_WIDTH_DELTA = 4;
    protected int GAUSSIAN_BACKGROUND_CELL_HEIGHT_DELTA = 4;
    /**
     * Read once when the object is built; its row and column counts size the mesh and pick the
     * array set from then on.
     */
    protected LayoutProperty mLayoutProp = Constants.getPropertyByStyle();

    public BatchBackground(String name) {
        super(name);
        // All 9 + 16 matrices and colors exist before createBatch runs, so later code can call set
        // and copy on them directly.
        for (int i = 0; i < 9; i++) {
            mMatArray9[i] = new Matrix4f();
            mModularColorArray9[i] = new Vector4f();
        }
        for (int i = 0; i < 16; i++) {
            mMatArray16[i] = new Matrix4f();
            mModularColorArray16[i] = new Vector4f();
        }
        createBatch();
    }

    /**
     * Row count 3 picks the 9-slot material and arrays, and 4 picks the 16-slot ones; e.g. 4 rows
     * gives 16 * 8 = 128 UV floats and 16 flags.
     */
    protected void createBatchShadowMaterial() {
        String mode = null;
        LayoutProperty prop = Constants.getPropertyByStyle();
        if (prop.page_cell_row_num == 3) {
            mode = "TextureBatch9PreColorMaterial";
            mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 9];
            mNeedInvisibleList = new boolean[9];
        } else if (prop.page_cell_row_num == 4) {
            mode = "TextureBatch16PreColorMaterial";
            mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 16];
            mNeedInvisibleList = new boolean[16];
        }
        Material m = MaterialDef.createMaterial(mode);
        // The material must be set before updatePreColorMaskColor, which reads it back with
        // getMaterial.
        setMaterial(m);
        updatePreColorMaskColor();
        // Quads draw opaque and depth-tested, with polygon offset factor -1 and units -2, which
        // moves their depth toward the camera.
        RenderState rs = getRenderState();
        rs.setIsEnableBlend(false);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsUseVBO(false);
        rs.setIsEnableDepthTest(true);
        rs.setBlendMode(2);
        setImageName("t_blur_background");
    }

    /**
     * Black with alpha sGaussianBackGray for one theme id and the MIST_BACK_MASK color for the
     * rest. The cast requires a TextureBatchPreColorMaterial already set on this node.
     */
    public void updatePreColorMaskColor() {
        Material m = getMaterial();
        if ("smartisan_theme_aero".equals(ThemeManager.getCurrentTheme(Launcher.getInstance()).mId)) {
            ((TextureBatchPreColorMaterial) m).setBlendColor(0f, 0f, 0f, Constants.sGaussianBackGray);
        } else {
            ((TextureBatchPreColorMaterial) m).setBlendColor(Constants.MIST_BACK_MASK.x, Constants.MIST_BACK_MASK.y, Constants.MIST_BACK_MASK.z, Constants.MIST_BACK_MASK.w);
        }
    }

    /**
     * Builds the quad mesh once per World uid and stores it in the mesh manager under a key
     * containing that uid, so later instances in the same world reuse it. Nothing happens if this
     * node already has a mesh.
     */
    private void createBatchShadowMesh() {
        if (getMesh() == null) {
            long worldIndex = World.uid();
            Mesh mesh = World.getInstance().getMeshManager().getMesh("BACH_BACKGROUND_MESH_BATCH_9_CELLS" + worldIndex);
            if (mesh == null) {
                int colNum = mLayoutProp.page_cell_col_num;
                int rowNum = mLayoutProp.page_cell_row_num;
                LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);

                float cellShadowWidth = lp.cell_width + GAUSSIAN_BACKGROUND_CELL_WIDTH_DELTA;
                float cellShadowHeight = lp.cell_height + GAUSSIAN_BACKGROUND_CELL_HEIGHT_DELTA;

                // Per slot: 4 vertices of 3 coordinates, 4 UV pairs and 4 slot indices; e.g. a 3x3
                // grid needs 108, 72 and 36 floats.
                float[] points = new float[colNum * rowNum * 4 * 3];
                float[] texPoints = new float[colNum * rowNum * 4 * 2];
                float[] matIndexArray = new float[colNum * rowNum * 4];
                int k;
                k = 0;
                for (int i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        Vector3f center = Constants.pageCellCenterPoints[index];
                        // Every quad is the same rectangle centered on the origin; corners go
                        // left-bottom, right-bottom, right-top, left-top, the order the face loop
                        // expects.
                        Vector3f startPoint = new Vector3f(-cellShadowWidth / 2, -cellShadowHeight / 2, 0);
                        Vector3f endPoint = new Vector3f(cellShadowWidth / 2, cellShadowHeight / 2, 0);

                        points[k++] = startPoint.x;
                        points[k++] = startPoint.y;
                        points[k++] = mZ;
                        points[k++] = endPoint.x;
                        points[k++] = startPoint.y;
                        points[k++] = mZ;
                        points[k++] = endPoint.x;
                        points[k++] = endPoint.y;
                        points[k++] = mZ;
                        points[k++] = startPoint.x;
                        points[k++] = endPoint.y;
                        points[k++] = mZ;
                    }
                }

                k = 0;
                for (int i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        // Starting UVs run from 1 to 0 in both u and v across each quad; on
                        // Gaussian themes setNativeData overwrites them all from offset 0.
                        RenderTarget.UV uv = new RenderTarget.UV();
                        uv.u = new float[2];
                        uv.v = new float[2];
                        uv.u[0] = 1.0f;
                        uv.u[1] = 0.0f;
                        uv.v[0] = 1.0f;
                        uv.v[1] = 0.0f;

                        texPoints[k++] = uv.u[0];
                        texPoints[k++] = uv.v[0];

                        texPoints[k++] = uv.u[1];
                        texPoints[k++] = uv.v[0];

                        texPoints[k++] = uv.u[1];
                        texPoints[k++] = uv.v[1];

                        texPoints[k++] = uv.u[0];
                        texPoints[k++] = uv.v[1];

                    }
                }

                // Each of a quad's 4 vertices carries the quad's Page.getCellIndex value, the same
                // index used for the matrix and color arrays.
                k = 0;
                for (int i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        matIndexArray[k++] = index;
                        matIndexArray[k++] = index;
                        matIndexArray[k++] = index;
                        matIndexArray[k++] = index;
                    }
                }

                // Two triangles per quad, (v0, v1, v2) and (v0, v2, v3). E.g. row 1, column 2 of a
                // 3-column grid starts at v0 = 1*3*4 + 2*4 = 20. Indices are shorts, so total
                // vertices must stay below 32768.
                short[] faces = new short[colNum * rowNum * 2 * 3];

                k = 0;
                for (int i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        short v0 = (short) (i * colNum * 4 + j * 4);       //left bottom
                        short v1 = (short) (v0 + 1);                    //right bottom
                        short v2 = (short) (v1 + 1);                    //right top
                        short v3 = (short) (v2 + 1);                    //left top

                        faces[k++] = v0;
                        faces[k++] = v1;
                        faces[k++] = v2;

                        faces[k++] = v0;
                        faces[k++] = v2;
                        faces[k++] = v3;
                    }
                }

                mesh = new Mesh();
                mesh.create(points, texPoints, faces, null, false);
                mesh.setMatIndexArray(matIndexArray);
                World.getInstance().getMeshManager().addMesh("BACH_BACKGROUND_MESH_BATCH_9_CELLS" + worldIndex, mesh);
            }
            setMesh(mesh);
        }
    }

    private void createBatch() {
        createBatchShadowMaterial();
        createBatchShadowMesh();
        setRenderQueue(1);
    }

    /**
     * Chooses the set by rows times columns, not by shape, so a 2x8 grid would also get the
     * 16-entry set; any other product throws.
     */
    public Vector4f[] getCurrentModularColorArray(int rowNum, int colNum) {
        Vector4f[] mModularColorArray;
        int totalNum = rowNum * colNum;
        switch (totalNum) {
            case 9 :
                mModularColorArray = mModularColorArray9;
                break;
            case 16 :
                mModularColorArray = mModularColorArray16;
                break;
            default :
                throw new RuntimeException("unknown row num and col num : " + rowNum + ", " + colNum);
        }
        return mModularColorArray;
    }

    public Matrix4f[] getCurrentMatArray(int rowNum, int colNum) {
        Matrix4f[] mMatArray;
        int totalNum = rowNum * colNum;
        switch (totalNum) {
            case 9 :
                mMatArray = mMatArray9;
                break;
            case 16 :
                mMatArray = mMatArray16;
                break;
            default :
                throw new RuntimeException("unknown row num and col num : " + rowNum + ", " + colNum);
        }
        return mMatArray;
    }

    /**
     * Identity for every slot, so slots left unfilled this frame do not keep last frame's
     * transforms.
     */
    private void clearMatrixArray(Matrix4f[] matArray) {
        for (int i = 0; i < matArray.length; i++) {
            matArray[i].loadIdentity();
        }
    }

    /**
     * Each frame, every slot is first marked empty and zeroed. Each Cell child of the parent Page
     * then fills its slot's MVP data, color and blur UVs. The selected cell's slot is rewritten
     * after that, and the colors go to the material. Throws if any Cell child is seen while the
     * theme is not Gaussian.
     */
    @Override
    public void setNativeData(Camera camera) {
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;
        for (int i = 0; i < mNeedInvisibleList.length; i++) {
            mNeedInvisibleList[i] = true;
        }
        Vector4f[] colorArray = getCurrentModularColorArray(rowNum, colNum);
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i].set(0, 0, 0, 0);
        }

        int k = 0;
        int matrixNum = colNum * rowNum;

        // One MVP entry per grid slot, e.g. 16 for a 4x4 page.
        setMVPMatrixArrayNum(matrixNum);
        Page parentPage = (Page) getParent();
        for (int i = 0; i < parentPage.getChildCount(); i++) {
            SceneNode sn = parentPage.getChildAt(i);
            if (sn instanceof Cell) {
                Cell pc = (Cell) sn;
                sn.getWorldMatrix();
                int originRowIndex = pc.getOriginRowIndex();
                int originColIndex = pc.getOriginColIndex();

                // Slots here come from the origin row and column, as in
                // getMatColorArrayForBatchShadow.
                int index = parentPage.getIndex(originRowIndex, originColIndex);
                // Cells visible for both shadow and background get their own transform. Any other
                // cell gets the hidden argument set, the same arguments used for empty slots
                // further down.
                if (pc.isVisibilityForBatchDrawShadow() && pc.isVisibilityForBatchBackground()) {
                    if (mUseSelfZ) {
                        float mCameraZ = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
                        // initZ comes from the current camera Z and mFixedScale by the same
                        // formula used in getMatColorArrayForBatchShadow, so both paths agree on
                        // depth.
                        float initZ = MainView.getInstance().getPageView().createZFromScale(1.0f, 0, mCameraZ, mFixedScale);
                        calculateMVPMatrixArrayData(camera, pc, index, mFixedScale, initZ, false, true);
                    } else {
                            calculateMVPMatrixArrayData(camera, sn, index, 1.0f, 0, false, false);
                    }
                } else {
                    calculateMVPMatrixArrayData(camera, pc, index, 1.0f, 1.0f, true, false);
                }
                if (colorArray[index] == null) {
                    colorArray[index] = new Vector4f();
                }

                // Color source is the cell unless mUseSelfColor is set, in which case it is this
                // node.
                if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                    if (!mUseSelfColor) {
                        pc.getColor(colorArray[index]);
                    } else {
                        getColor(colorArray[index]);
                    }
                } else {
                    if (!mUseSelfColor) {
                        pc.getColor(colorArray[index]);
                    } else {
                        getColor(colorArray[index]);
                    }
                }

                // UVs come from the cell's on-screen rectangle, derived from its world position
                // and size.
                if (Constants.sIsGaussianTheme) {
                    sn.getSize(mSize);
                    sn.getWorldTranslate(mPos);
                    Utils.getUVOnScreen(mPos.getX(), mPos.getY(), mPos.getZ(), false, mSize.getX(), mSize.getY(), mCellTextureCoordArray);

                    // in opengl, the y coord is add from buttom to top.
                    for (int j = 1; j < mCellTextureCoordArray.length; j += 2) {
                        mCellTextureCoordArray[j] = 1 - mCellTextureCoordArray[j];
                    }

                    // The slot index selects an 8-float block; e.g. slot 5 writes entries 40 to
                    // 47.
                    System.arraycopy(mCellTextureCoordArray, 0, mMeshTexTureCoordArray, index * mCellTextureCoordArray.length, mCellTextureCoordArray.length);
                    // Cleared for every Cell child, visible or not, so the loop below reaches only
                    // slots with no Cell child.
                    mNeedInvisibleList[index] = false;
                } else {
                    throw new RuntimeException("#### not Gaussian theme !!!!");
                }
                k++;
            }
        }

        if (Constants.sIsGaussianTheme) {
            // Uploads every slot's UVs in one buffer update after the loop, starting at offset 0.
            getMesh().updateTexVertexFloatBuffer(0, mMeshTexTureCoordArray);
        }
        for (int i = 0; i < mNeedInvisibleList.length; i++) {
            if (mNeedInvisibleList[i]) {
                calculateMVPMatrixArrayData(camera, null, i, 1.0f, 1.0f, true, false);
            }
        }

        // The selected cell may sit outside the page yet still own a slot here. It is matched to
        // this page through its current parent or, under a PageView, through getPreParent.
        if (MainView.getInstance() != null && MainView.getInstance().getPageView() != null) {
            Cell selectedCell = MainView.getInstance().getPageView().getSelectedCell();
            if (selectedCell != null && selectedCell.isVisibilityForBatchDrawShadow()) {
                int orirow = selectedCell.getOriginRowIndex();
                int oricol = selectedCell.getOriginColIndex();
                // in folder, the selected cell parent is not page, so fall back to its previous parent
                SceneNode parent = selectedCell.getParent();
                if (!(parent instanceof Page) && PageView.sIsInstanceFromPageView(parent)) {
                    parent = selectedCell.getPreParent();
                }
                if (parent == parentPage) {
                    // contains the cell
                    int originIndex = Page.getCellIndex(orirow, oricol);
                    // Passes 0 as the child Z for the selected cell's slot.
                    calculateMVPMatrixArrayDataWithChildZ(camera, selectedCell, originIndex, 0.0f);

                    if (colorArray[originIndex] == null) {
                        colorArray[originIndex] = new Vector4f();
                    }

                    if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                        selectedCell.getColor(colorArray[originIndex]);
                    } else {
                        selectedCell.getColor(colorArray[originIndex]);
                    }

                    Vector4f oriColor = colorArray[originIndex];
                    colorArray[originIndex].set(oriColor.x, oriColor.y, oriColor.z, oriColor.w);
                }
            }

            // Sits inside the MainView check, so colors reach the material only when the page view
            // exists. The 9-slot material takes them as parameter 8, the 16-slot one as parameter
            // 7.
            if (getMaterial() != null) {
                if (colorArray.length == 9) {
                    getMaterial().setParam(8, colorArray);
                } else {
                    getMaterial().setParam(7, colorArray);
                }
            }
            // k counts Cell children, so more Cell children than grid slots throws and fewer is
            // accepted.
            if (k > rowNum * colNum) {
                throw new RuntimeException("mat array num error : " + k);
            }
        }
    }

    /**
     * Runs only with a mesh: resets the active matrix set to identity and colors to zero, refills
     * both, then hands those same array objects to the render unit.
     */
    @Override
    public void addMeshToRenderUnit(RenderManager.RenderUnit renderUnit) {
        super.addMeshToRenderUnit(renderUnit);
        if (getMesh() != null) {
            int colNum = mLayoutProp.page_cell_col_num;
            int rowNum = mLayoutProp.page_cell_row_num;
            Matrix4f[] matArray = getCurrentMatArray(rowNum, colNum);
            Vector4f[] colorArray = getCurrentModularColorArray(rowNum, colNum);
            clearMatrixArray(matArray);
            for (int i = 0; i < colorArray.length; i++) {
                colorArray[i].set(0, 0, 0, 0);
            }

            getMatColorArrayForBatchShadow();
            renderUnit.setMatArray(matArray);
            renderUnit.setColorArray(colorArray);
        }
    }

    /**
     * Visible cells copy their world matrix into their slot, and hidden cells get a matrix moved
     * to y = 9999. Slots with no Cell child keep what the caller left, identity when called from
     * addMeshToRenderUnit. The selected cell's slot is rewritten last.
     */
    public void getMatColorArrayForBatchShadow() {
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;
        Matrix4f[] matArray = getCurrentMatArray(rowNum, colNum);
        Vector4f[] colorArray = getCurrentModularColorArray(rowNum, colNum);
        int k = 0;
        Page parentPage = (Page) getParent();
        for (int i = 0; i < parentPage.getChildCount(); i++) {
            SceneNode sn = parentPage.getChildAt(i);
            if (sn instanceof Cell) {
                Cell pc = (Cell) sn;
                Matrix4f m = sn.getWorldMatrix();
                int originRowIndex = pc.getOriginRowIndex();
                int originColIndex = pc.getOriginColIndex();

                int index = parentPage.getIndex(originRowIndex, originColIndex);
                if (pc.isVisibilityForBatchDrawShadow()) {
                    matArray[index].copy(m);
                    if (mUseSelfZ) {
                        float mCameraZ = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
                        float initZ = MainView.getInstance().getPageView().createZFromScale(1.0f, 0, mCameraZ, mFixedScale);
                        Vector3f worldTranslate = new Vector3f();
                        sn.getWorldTranslate(worldTranslate);
                        // E.g. mFixedScale 2 and world translate (100, 50) give translation (50,
                        // 25, initZ) and scale 0.5.
                        matArray[index].setTranslation(worldTranslate.x * 1.0f / mFixedScale, worldTranslate.y * 1.0f / mFixedScale, initZ);
                        matArray[index].setScale(1.0f / mFixedScale, 1.0f / mFixedScale, 1.0f);
                    }
                } else {
                    // move the hidden cell's background out of the screen
                    mMoveToOutOfScreenMatrix.loadIdentity();
                    mMoveToOutOfScreenMatrix.setTranslation(0, 9999.0f, 0);
                    matArray[index].copy(mMoveToOutOfScreenMatrix);
                    if (mMoveToOutOfScreenMatrix == null) {
                    }
                }
                if (colorArray[index] == null) {
                    colorArray[index] = new Vector4f();
                }

                if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                    if (!mUseSelfColor) {
                        pc.getColor(colorArray[index]);
                    } else {
                        getColor(colorArray[index]);
                    }
                } else {
                    if (!mUseSelfColor) {
                        pc.getColor(colorArray[index]);
                    } else {
                        getColor(colorArray[index]);
                    }
                }
                k++;
            }
        }
        Cell selectedCell = MainView.getInstance().getPageView().getSelectedCell();
        if (selectedCell != null && selectedCell.isVisibilityForBatchDrawShadow()) {
            int orirow = selectedCell.getOriginRowIndex();
            int oricol = selectedCell.getOriginColIndex();
            // in folder, the selected cell parent is not page, so fall back to its previous parent
            SceneNode parent = selectedCell.getParent();
            if (!(parent instanceof Page) && PageView.sIsInstanceFromPageView(parent)) {
                parent = selectedCell.getPreParent();
            }
            if (parent == parentPage) {
                // contains the cell
                int originIndex = Page.getCellIndex(orirow, oricol);
                // setTranslation is applied to the object getWorldMatrix returns, keeping x and y
                // and setting z to 0, before it is copied into the slot.
                Matrix4f selectedCellWorldTransform = selectedCell.getWorldMatrix();
                Vector3f worldTranslate = new Vector3f();
                selectedCell.getWorldTranslate(worldTranslate);
                selectedCellWorldTransform.setTranslation(worldTranslate.x, worldTranslate.y, 0.0f);
                matArray[originIndex].copy(selectedCellWorldTransform);

                if (colorArray[originIndex] == null) {
                    colorArray[originIndex] = new Vector4f();
                }

                if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                    selectedCell.getColor(colorArray[originIndex]);
                } else {
                    selectedCell.getColor(colorArray[originIndex]);
                }

                Vector4f oriColor = colorArray[originIndex];
                colorArray[originIndex].set(oriColor.x, oriColor.y, oriColor.z, oriColor.w);
            }
        }
        // Same bound as in setNativeData: up to rows times columns Cell children are allowed.
        if (k > rowNum * colNum) {
            throw new RuntimeException("mat array num error : " + k);
        }
    }

    public void setUseSelfColor(boolean use) {
        mUseSelfColor = use;
    }

    /**
     * mFixedScale is read only while use is true; translations and scale are divided by it, so it
     * must be nonzero.
     */
    public void setUseSelfZ(boolean use, float fixedScale) {
        mUseSelfZ = use;
        mFixedScale = fixedScale;
    }

    /**
     * Nothing draws while a theme change is animating; otherwise the node draws unless the camera
     * culls it.
     */
    @Override
    public void draw(Camera camera) {
        if (!ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
            if (!super.cull(camera)) {
                super.draw(camera);
            }
        }
    }

    /**
     * Also removes this node's mesh from the World mesh manager, where createBatchShadowMesh
     * stored it.
     */
    @Override
    public void clear(boolean cleanHardwareResource) {
        super.clear(cleanHardwareResource);
        Mesh m = getMesh();
        World.getInstance().getMeshManager().removeMesh(m);
    }

    /**
     * Unchecked exception that carries only a message string.
     */
    public static final class PageException extends RuntimeException {
        public PageException(String data) {
            super(data);
        }
    }
}
