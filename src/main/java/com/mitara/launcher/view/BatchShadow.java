/*
 * Draws the drop shadows of every cell on one page in a single batched draw. One shared mesh holds
 * a shadow shape for each cell slot, centered on the origin, and each vertex carries its cell
 * index so it can be moved by that slot's matrix and tinted by that slot's color. Construction
 * installs the material and the single-rectangle mesh. When the node is drawn, addMeshToRenderUnit
 * fills the 9- or 16-entry matrix and color arrays from the parent Page's Cell children and the
 * page view's selected cell, then hands them to the render unit; setNativeData fills MVP slots
 * through the camera and passes the colors to the material. The node must sit directly under a
 * Page, because both fill methods cast getParent() to Page.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.ChangeThemeHandler;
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

/**
 * Slot counts, mesh sizes and loop bounds all follow the page layout: a 3×3 page uses the 9-slot
 * arrays and a 4×4 page the 16-slot ones.
 */
public class BatchShadow extends SceneNode {
    private static final String TAG = "BatchShadow";
    /**
     * Equals the corner cut of the octagon outline in createOctalBatchShadowMesh: 133.5 - 118.5 =
     * 15 and 166.5 - 151.5 = 15.
     */
    private static final int DELTA = 15;
    /**
     * Pixel size of the shadow image, used to turn the 9-pixel insets into texture coordinates: 9
     * / 256 ≈ 0.035 across and 9 / 321 ≈ 0.028 down.
     */
    private static final float SHADOW_IMAGE_WIDTH = 256;
    private static final float SHADOW_IMAGE_HEIGHT = 321;
    /**
     * Inset of 9 pixels on each side; the max values are the far edges, 256 - 9 = 247 and 321 - 9
     * = 312.
     */
    private static final float SHADOW_IMAGE_MIN_U = 9;
    private static final float SHADOW_IMAGE_MIN_V = 9;
    private static final float SHADOW_IMAGE_MAX_U = 247;
    private static final float SHADOW_IMAGE_MAX_V = 312;

    /**
     * Twice the 9-pixel inset, so the horizontal rectangle reaches 9 units past the cell on the
     * left and right, and the vertical one 9 units past it at the top and bottom.
     */
    private static final int HORIZON_SHADOW_RECT_WIDTH_DELTA_9_CELL = 18;
    private static final int VERTICAL_SHADOW_RECT_HEIGHT_DELTA_9_CELL = 18;
    /**
     * Full octagon extent, 2 × 133.5 = 267 by 2 × 166.5 = 333; the octagon texture coordinates are
     * 15 / 267 ≈ 0.0562 and 15 / 333 ≈ 0.0450.
     */
    private static final float OCT_SHADOW_IMAGE_WIDTH = 267.0f;
    private static final float OCT_SHADOW_IMAGE_HEIGHT = 333.0f;

    /**
     * One transform slot per cell, indexed by cell index; getCurrentMatArray picks the set that
     * matches the layout.
     */
    private Matrix4f[] mMatArray9 = new Matrix4f[9];
    private Matrix4f[] mMatArray16 = new Matrix4f[16];
    /**
     * Per-slot colors; they are zeroed before each fill, so a slot that no cell writes this frame
     * stays at zero.
     */
    private Vector4f[] mModularColorArray9 = new Vector4f[9];
    private Vector4f[] mModularColorArray16 = new Vector4f[16];

    /**
     * Z of every generated vertex; depth comes from the per-slot matrices.
     */
    private float mZ = 0;

    /**
     * Scratch matrix reused for hidden cells, so no new Matrix4f is made per cell per frame.
     */
    private Matrix4f mMoveToOutOfScreenMatrix = new Matrix4f();

    /**
     * When true, every slot takes this node's own color instead of its cell's color.
     */
    protected boolean mUseSelfColor = false;
    /**
     * When true, visible cells are placed at the depth and scale derived from mFixedScale instead
     * of their own; both are set together through setUseSelfZ.
     */
    protected boolean mUseSelfZ = false;
    protected float mFixedScale = 1.0f;

    /**
     * Read once when the node is created; mesh sizes, slot counts and loop bounds below follow
     * this layout, while createBatchShadowMaterial asks Constants again.
     */
    protected LayoutProperty mLayoutProp = Constants.getPropertyByStyle();

    /**
     * Field initializers, including mLayoutProp, run before this body, so createBatch can already
     * read the layout. Every slot is allocated here, and the fill methods rely on that when they
     * call set and copy on the slots.
     */
    public BatchShadow(String name) {
        super(name);
        int i = 0;
        for (i = 0; i < 9; i++) {
            mMatArray9[i] = new Matrix4f();
            mModularColorArray9[i] = new Vector4f();
        }
        for (i = 0; i < 16; i++) {
            mMatArray16[i] = new Matrix4f();
            mModularColorArray16[i] = new Vector4f();
        }
        createBatch();
    }

    /**
     * Picks the batch material by row count: 3 rows gives the 9-slot material and 4 rows the
     * 16-slot one; any other row count leaves the name null.
     */
    protected void createBatchShadowMaterial() {
        LayoutProperty prop = Constants.getPropertyByStyle();
        String mode = null;
        if (prop.page_cell_row_num == 3) {
            mode = "TextureBatch9Material";
        } else if (prop.page_cell_row_num == 4) {
            mode = "TextureBatch16Material";
        }

        Material material = MaterialDef.createMaterial(mode);
        setMaterial(material);
        RenderState rs = getRenderState();
        // Blending lets the shadow image's alpha show; the polygon offset shifts the shadow's
        // depth values by the given factor and units before the depth test.
        rs.setIsEnableBlend(true);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rs.setIsUseVBO(true);
        rs.setIsEnableDepthTest(true);
        rs.setBlendMode(2);
        rs.setDepthTestFunc(3);
        // Every slot's shape samples this one image.
        setImageName(ResourceValue.path("brick_shadow.png", true));
    }

    /**
     * Builds the mesh, or takes it from the mesh manager, with two overlapping rectangles per cell
     * slot that form a cross: one is cell_width wide and 18 taller than the cell, the other 18
     * wider and cell_height tall. It does nothing if the node already has a mesh.
     */
    private void createBatchShadow2RectMesh() {
        if (getMesh() == null) {
            // The mesh is cached by name in the world-wide mesh manager, so the first node to
            // build it fixes its cell count and sizes, and later nodes reuse it.
            Mesh mesh = World.getInstance().getMeshManager().getMesh("2RECT_SHADOW_MESH_BATCH_9_CELLS");
            if (mesh == null) {
                int colNum = mLayoutProp.page_cell_col_num;
                int rowNum = mLayoutProp.page_cell_row_num;

                float cellVerticalShadowWidth = mLayoutProp.cell_width;
                float cellVerticalShadowHeight = mLayoutProp.cell_height
                        + VERTICAL_SHADOW_RECT_HEIGHT_DELTA_9_CELL;
                float cellHorizonShadowWidth = mLayoutProp.cell_width
                        + HORIZON_SHADOW_RECT_WIDTH_DELTA_9_CELL;
                float cellHorizonShadowHeight = mLayoutProp.cell_height;

                // 4 point * (row * col) * 2
                // one cell has two rectangle
                int pointNum = colNum * rowNum * 4 * 2;

                int i = 0;
                int pos = 0;
                // Each vertex gets three position floats, two texture floats and one slot index;
                // for 3×3, 72 vertices give 216, 144 and 72 entries.
                float[] points = new float[pointNum * 3];
                float[] texPoints = new float[pointNum * 2];
                float[] matIndexArray = new float[pointNum];

                // Vertices are written in the same row-major order that the face indices assume:
                // cell (i, j) owns vertices (i*colNum + j)*8 to +7, first the vertical rectangle's
                // four and then the horizontal one's. Every rectangle is centered on the origin;
                // the matrix in its slot moves it onto its cell.
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        Vector3f vector3f = Constants.pageCellCenterPoints[index];

                        // vertical rect
                        Vector3f verticalMinPoint = new Vector3f(-cellVerticalShadowWidth / 2, -cellVerticalShadowHeight / 2, 0);
                        Vector3f verticalMaxPoint = new Vector3f(cellVerticalShadowWidth / 2,cellVerticalShadowHeight / 2, 0);
                        // Corners go in the order (minX, minY), (maxX, minY), (maxX, maxY), (minX,
                        // maxY); the faces below depend on this order.
                        points[pos++] = verticalMinPoint.x;
                        points[pos++] = verticalMinPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = verticalMaxPoint.x;
                        points[pos++] = verticalMinPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = verticalMaxPoint.x;
                        points[pos++] = verticalMaxPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = verticalMinPoint.x;
                        points[pos++] = verticalMaxPoint.y;
                        points[pos++] = mZ;

                        // Horizon rect
                        Vector3f horizonMinPoint = new Vector3f(-cellHorizonShadowWidth / 2, -cellHorizonShadowHeight / 2, 0);
                        Vector3f horizonMaxPoint = new Vector3f(cellHorizonShadowWidth / 2,cellHorizonShadowHeight / 2, 0);
                        points[pos++] = horizonMinPoint.x;
                        points[pos++] = horizonMinPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = horizonMaxPoint.x;
                        points[pos++] = horizonMinPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = horizonMaxPoint.x;
                        points[pos++] = horizonMaxPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = horizonMinPoint.x;
                        points[pos++] = horizonMaxPoint.y;
                        points[pos++] = mZ;
                    }
                }

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        RenderTarget.UV uv = new RenderTarget.UV();
                        uv.u = new float[2];
                        uv.v = new float[2];

                        // Vertical
                        texPoints[pos++] = SHADOW_IMAGE_MIN_U / SHADOW_IMAGE_WIDTH;
                        // The vertical rectangle drops 9 pixels at the left and right of the
                        // image, with u running from 9/256 ≈ 0.035 to ≈ 0.965, and spans the full
                        // height.
                        texPoints[pos++] = 0f;
                        texPoints[pos++] = 1f - SHADOW_IMAGE_MIN_U / SHADOW_IMAGE_WIDTH;
                        texPoints[pos++] = 0f;
                        texPoints[pos++] = 1f - SHADOW_IMAGE_MIN_U / SHADOW_IMAGE_WIDTH;
                        texPoints[pos++] = 1f;
                        texPoints[pos++] = SHADOW_IMAGE_MIN_U / SHADOW_IMAGE_WIDTH;
                        texPoints[pos++] = 1f;

                        // Horizon
                        texPoints[pos++] = 0f;
                        // The horizontal rectangle spans the full width and drops 9 pixels at the
                        // top and bottom, with v running from 9/321 ≈ 0.028 to ≈ 0.972.
                        texPoints[pos++] = SHADOW_IMAGE_MIN_V / SHADOW_IMAGE_HEIGHT;
                        texPoints[pos++] = 1f;
                        texPoints[pos++] = SHADOW_IMAGE_MIN_V / SHADOW_IMAGE_HEIGHT;
                        texPoints[pos++] = 1f;
                        texPoints[pos++] = 1f - SHADOW_IMAGE_MIN_V / SHADOW_IMAGE_HEIGHT;
                        texPoints[pos++] = 0f;
                        texPoints[pos++] = 1f - SHADOW_IMAGE_MIN_V / SHADOW_IMAGE_HEIGHT;
                    }
                }

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        // All 8 of the cell's vertices are tagged with its cell index, so they all
                        // take that slot's matrix and color.
                        int index = Page.getCellIndex(i, j);
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                    }
                }

                short[] faces = new short[colNum * rowNum * 2 * 3 * 2];

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        // First vertex of cell (i, j); with 3 columns, cell (1, 2) starts at 1*3*8
                        // + 2*8 = 40. The short cast holds while the vertex count stays within
                        // 32767.
                        short t = (short)(i * colNum * 8 + j * 8);
                        short t1 = (short)(t + 1);
                        short t2 = (short)(t1 + 1);
                        short t3 = (short)(t2 +1);

                        // Vertical
                        faces[pos++] = t;
                        // Each rectangle is drawn as two triangles, (t, t1, t2) and (t, t2, t3),
                        // with the same winding as the corner order.
                        faces[pos++] = t1;
                        faces[pos++] = t2;
                        faces[pos++] = t;
                        faces[pos++] = t2;
                        faces[pos++] = t3;

                        // Horizon
                        short t4 = (short)(t3 + 1);
                        short t5 = (short)(t4 + 1);
                        short t6 = (short)(t5 + 1);
                        short t7 = (short)(t6 + 1);
                        faces[pos++] = t4;
                        faces[pos++] = t5;
                        faces[pos++] = t6;
                        faces[pos++] = t4;
                        faces[pos++] = t6;
                        faces[pos++] = t7;
                    }
                }

                mesh = new Mesh();
                mesh.create(points, texPoints, faces, null, false);
                // Slot indices are attached after creation, one float per vertex, in the same
                // order as the positions.
                mesh.setMatIndexArray(matIndexArray);
                World.getInstance().getMeshManager().addMesh("2RECT_SHADOW_MESH_BATCH_9_CELLS", mesh);
            }
            // Runs whether the mesh was just built or found in the cache.
            setMesh(mesh);
        }
    }

    /**
     * Builds or reuses the single-rectangle mesh that the constructor installs: one quad per cell
     * slot, sized so the content area of the shadow image covers one cell.
     */
    private void createBatchShadowMesh() {
        if (getMesh() == null) {
            Mesh mesh = World.getInstance().getMeshManager().getMesh("SHADOW_MESH_BATCH_9_CELLS");
            if (mesh == null) {
                int colNum = mLayoutProp.page_cell_col_num;
                int rowNum = mLayoutProp.page_cell_row_num;

                LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
                // The cell size is scaled by image size over content size, so the image's margin
                // falls outside the cell: a 200-unit cell with a 256-pixel image holding 200
                // pixels of content gives a 256-unit quad. Sizes come from the single-page layout,
                // while cell counts come from mLayoutProp.
                float cellShadowWidth = lp.cell_width * lp.cell_normal_shadow_image_width / lp.cell_normal_shadow_image_content_width;
                float cellShadowHeight = lp.cell_height * lp.cell_normal_shadow_image_height / lp.cell_normal_shadow_image_content_height;
                // 4 point * (row * col)
                // one cell has one rectangle
                int pointNum = colNum * rowNum * 4;

                int i = 0;
                int pos = 0;
                // A 3×3 page gives 36 vertices: 108 position floats, 72 texture floats and 36 slot
                // indices.
                float[] points = new float[pointNum * 3];
                float[] texPoints = new float[pointNum * 2];
                float[] matIndexArray = new float[pointNum];

                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        Vector3f vector3f = Constants.pageCellCenterPoints[index];

                        // Centered on the origin; the slot matrix moves the quad onto its cell.
                        Vector3f minPoint = new Vector3f(-cellShadowWidth / 2, -cellShadowHeight / 2, 0);
                        Vector3f maxPoint = new Vector3f( cellShadowWidth / 2,  cellShadowHeight / 2, 0);

                        points[pos++] = minPoint.x;
                        points[pos++] = minPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = maxPoint.x;
                        points[pos++] = minPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = maxPoint.x;
                        points[pos++] = maxPoint.y;
                        points[pos++] = mZ;
                        points[pos++] = minPoint.x;
                        points[pos++] = maxPoint.y;
                        points[pos++] = mZ;
                    }
                }

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        RenderTarget.UV uv = new RenderTarget.UV();
                        uv.u = new float[2];
                        uv.v = new float[2];

                        // u and v run from 1 to 0 while x and y run from min to max, so corner
                        // (min, min) samples (1, 1) and corner (max, max) samples (0, 0): the
                        // image is flipped in both directions, which turns it by 180°.
                        uv.u[0] = 1.0f;
                        uv.u[1] = 0.0f;
                        uv.v[0] = 1.0f;
                        uv.v[1] = 0.0f;

                        texPoints[pos++] = uv.u[0];
                        texPoints[pos++] = uv.v[0];
                        texPoints[pos++] = uv.u[1];
                        texPoints[pos++] = uv.v[0];
                        texPoints[pos++] = uv.u[1];
                        texPoints[pos++] = uv.v[1];
                        texPoints[pos++] = uv.u[0];
                        texPoints[pos++] = uv.v[1];
                    }
                }

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        // Four vertices per cell, all tagged with the cell's slot index.
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                    }
                }

                short[] faces = new short[colNum * rowNum * 2 * 3];

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        // Four vertices per cell in loop order; with 4 columns, cell (2, 1) starts
                        // at 2*4*4 + 1*4 = 36.
                        short t = (short)(i * colNum * 4 + j * 4);
                        short t1 = (short)(t + 1);
                        short t2 = (short)(t1 + 1);
                        short t3 = (short)(t2 +1);

                        faces[pos++] = t;
                        faces[pos++] = t1;
                        faces[pos++] = t2;
                        faces[pos++] = t;
                        faces[pos++] = t2;
                        faces[pos++] = t3;
                    }
                }

                mesh = new Mesh();
                mesh.create(points, texPoints, faces, null, false);
                mesh.setMatIndexArray(matIndexArray);
                World.getInstance().getMeshManager().addMesh("SHADOW_MESH_BATCH_9_CELLS", mesh);
            }
            setMesh(mesh);
        }
    }

    /**
     * Builds or reuses an octagon mesh per cell slot: a center vertex plus eight rim vertices on a
     * 267 by 333 outline whose corners are cut by 15 units, drawn as an eight-triangle fan. The
     * sizes are fixed numbers here, not read from the layout.
     */
    private void createOctalBatchShadowMesh() {
        if (getMesh() == null) {
            Mesh mesh = World.getInstance().getMeshManager().getMesh("OCT_SHADOW_MESH_BATCH_9_CELLS");
            if (mesh == null) {
                int colNum = mLayoutProp.page_cell_col_num;
                int rowNum = mLayoutProp.page_cell_row_num;

                float p0x = 0, p0y = 0;
                // The rim starts at the left end of the bottom edge and goes through the right
                // side, the top and the left side, ending at the lower end of the left edge; each
                // straight edge stops 15 short of the corner.
                float p1x = -118.5f, p1y = -166.5f;
                float p2x = 118.5f,  p2y = -166.5f;
                float p3x = 133.5f,  p3y = -151.5f;
                float p4x = 133.5f,  p4y = 151.5f;
                float p5x = 118.5f,  p5y = 166.5f;
                float p6x = -118.5f, p6y = 166.5f;
                float p7x = -133.5f, p7y = 151.5f;
                float p8x = -133.5f, p8y = -151.5f;

                LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
                float cell_normal_shadow_image_width = lp.cell_normal_shadow_image_width;
                float cell_normal_shadow_image_height = lp.cell_normal_shadow_image_height;

                // 9 point * (row * col)
                // one cell has eight triangle
                int pointNum = colNum * rowNum * 9;

                int i = 0;
                int pos = 0;
                // A 3×3 page gives 81 vertices: 243 position floats, 162 texture floats and 81
                // slot indices.
                float[] points = new float[pointNum * 3];
                float[] texPoints = new float[pointNum * 2];
                float[] matIndexArray = new float[pointNum];

                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        Vector3f vector3f = Constants.pageCellCenterPoints[index];
                        points[pos++] = p0x;
                        points[pos++] = p0y;
                        points[pos++] = mZ;
                        points[pos++] = p1x;
                        points[pos++] = p1y;
                        points[pos++] = mZ;
                        points[pos++] = p2x;
                        points[pos++] = p2y;
                        points[pos++] = mZ;
                        points[pos++] = p3x;
                        points[pos++] = p3y;
                        points[pos++] = mZ;
                        points[pos++] = p4x;
                        points[pos++] = p4y;
                        points[pos++] = mZ;
                        points[pos++] = p5x;
                        points[pos++] = p5y;
                        points[pos++] = mZ;
                        points[pos++] = p6x;
                        points[pos++] = p6y;
                        points[pos++] = mZ;
                        points[pos++] = p7x;
                        points[pos++] = p7y;
                        points[pos++] = mZ;
                        points[pos++] = p8x;
                        points[pos++] = p8y;
                        points[pos++] = mZ;
                    }
                }

                // Each texture coordinate is its point's position mapped onto the 267 by 333
                // outline, with u = (x + 133.5) / 267 and v = (y + 166.5) / 333. For example, p2
                // at x = 118.5 gets 252 / 267 ≈ 0.9438 and p4 at y = 151.5 gets 318 / 333 ≈
                // 0.9550; unlike the rectangle mesh, nothing is flipped.
                float t0u = 0.5f;
                float t0v = 0.5f;
                float t1u = 0.056179777f;
                float t1v = 0.0f;
                float t2u = 0.94382024f;
                float t2v = 0.0f;
                float t3u = 1.0f;
                float t3v = 0.045045044f;
                float t4u = 1.0f;
                float t4v = 0.954955f;
                float t5u = t2u;
                float t5v = 1.0f;
                float t6u = t1u;
                float t6v = 1.0f;
                float t7u = 0.0f;
                float t7v = t4v;
                float t8u = 0.0f;
                float t8v = t3v;

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        RenderTarget.UV uv = new RenderTarget.UV();
                        texPoints[pos++] = t0u;
                        texPoints[pos++] = t0v;
                        texPoints[pos++] = t1u;
                        texPoints[pos++] = t1v;
                        texPoints[pos++] = t2u;
                        texPoints[pos++] = t2v;
                        texPoints[pos++] = t3u;
                        texPoints[pos++] = t3v;
                        texPoints[pos++] = t4u;
                        texPoints[pos++] = t4v;
                        texPoints[pos++] = t5u;
                        texPoints[pos++] = t5v;
                        texPoints[pos++] = t6u;
                        texPoints[pos++] = t6v;
                        texPoints[pos++] = t7u;
                        texPoints[pos++] = t7v;
                        texPoints[pos++] = t8u;
                        texPoints[pos++] = t8v;
                    }
                }

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        int index = Page.getCellIndex(i, j);
                        // All nine vertices of a cell share its slot index.
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                        matIndexArray[pos++] = index;
                    }
                }

                short[] faces = new short[colNum * rowNum * 8 * 3];

                pos = 0;
                for (i = 0; i < rowNum; i++) {
                    for (int j = 0; j < colNum; j++) {
                        // Nine vertices per cell; with 3 columns, cell (2, 2) starts at 2*3*9 +
                        // 2*9 = 72 and ends at 80, the last of 81.
                        short t0 = (short)(i * colNum * 9 + j * 9);
                        short t1 = (short)(t0 + 1);
                        short t2 = (short)(t1 + 1);
                        short t3 = (short)(t2 +1);
                        short t4 = (short)(t3 + 1);
                        short t5 = (short)(t4 + 1);
                        short t6 = (short)(t5 + 1);
                        short t7 = (short)(t6 + 1);
                        short t8 = (short)(t7 + 1);

                        // Octal
                        faces[pos++] = t0;
                        // The fan pivots on the center t0 and walks the rim pairs (1,2) through
                        // (7,8), then closes with (8,1), giving 24 indices per cell.
                        faces[pos++] = t1;
                        faces[pos++] = t2;
                        faces[pos++] = t0;
                        faces[pos++] = t2;
                        faces[pos++] = t3;
                        faces[pos++] = t0;
                        faces[pos++] = t3;
                        faces[pos++] = t4;
                        faces[pos++] = t0;
                        faces[pos++] = t4;
                        faces[pos++] = t5;
                        faces[pos++] = t0;
                        faces[pos++] = t5;
                        faces[pos++] = t6;
                        faces[pos++] = t0;
                        faces[pos++] = t6;
                        faces[pos++] = t7;
                        faces[pos++] = t0;
                        faces[pos++] = t7;
                        faces[pos++] = t8;
                        faces[pos++] = t0;
                        faces[pos++] = t8;
                        faces[pos++] = t1;
                    }
                }

                mesh = new Mesh();
                mesh.create(points, texPoints, faces, null, false);
                mesh.setMatIndexArray(matIndexArray);
                World.getInstance().getMeshManager().addMesh("OCT_SHADOW_MESH_BATCH_9_CELLS", mesh);
            }
            setMesh(mesh);
        }
    }

    /**
     * Installs only the single-rectangle mesh. Each mesh builder returns early once the node has a
     * mesh, so a later call to one of the other builders would change nothing.
     */
    private void createBatch() {
        createBatchShadowMaterial();
        createBatchShadowMesh();
        setRenderQueue(1);
    }

    /**
     * Chooses the 9- or 16-slot color array by rows × columns; any other product, such as 3×4 =
     * 12, throws. The returned array is the node's own field, reused on every fill.
     */
    public Vector4f[] getCurrentModularColorArray(int rowNum, int colNum) {
        int totalNum = rowNum * colNum;
        Vector4f[] colorArray = null;
        switch (totalNum) {
            case 9:
                colorArray = mModularColorArray9;
                break;
            case 16:
                colorArray = mModularColorArray16;
                break;
            default:
                throw new RuntimeException("unknown row num and col num : " + rowNum + ", " + colNum);
        }
        return colorArray;
    }

    /**
     * Uses the same selection rule as getCurrentModularColorArray, applied to the transform slots.
     */
    public Matrix4f[] getCurrentMatArray(int rowNum, int colNum) {
        int totalNum = rowNum * colNum;
        Matrix4f[] matArray = null;
        switch (totalNum) {
            case 9:
                matArray = mMatArray9;
                break;
            case 16:
                matArray = mMatArray16;
                break;
            default:
                throw new RuntimeException("unknown row num and col num : " + rowNum + ", " + colNum);
        }
        return matArray;
    }

    /**
     * Resets every slot to identity, so no slot keeps a transform from the previous fill.
     */
    private void clearMatrixArray(Matrix4f[] matArray) {
        for (int i = 0; i < matArray.length; i++) {
            matArray[i].loadIdentity();
        }
    }

    /**
     * Fills the per-slot MVP data through the camera and passes the slot colors to the material.
     * Each Cell child writes the slot found from its original row and column, not its child
     * position, so a cell keeps the same shadow slot when the child order changes.
     */
    @Override
    public void setNativeData(Camera camera) {
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;

        Vector4f[] colorArray = getCurrentModularColorArray(rowNum, colNum);

        // Colors are cleared first, so a slot that no cell writes keeps zero color.
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i].set(0, 0, 0, 0);
        }

        int count = 0;
        int matrixNum = colNum * rowNum;
        // Tells the base node how many MVP slots the batch uses, 9 or 16.
        setMVPMatrixArrayNum(matrixNum);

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
                    // Visible cells use their own transform; with mUseSelfZ they are placed at the
                    // depth that createZFromScale gives for mFixedScale at the current camera's Z.
                    if (!mUseSelfZ) {
                        calculateMVPMatrixArrayData(camera, sn, index, 1, 0, false, false);
                    } else {
                        float mCameraZ = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
                        float initZ = MainView.getInstance().getPageView().createZFromScale(1, 0, mCameraZ, mFixedScale);
                        calculateMVPMatrixArrayData(camera, pc, index, mFixedScale, initZ, false, true);
                    }
                } else {
                    // Hidden cells are written too, with different arguments, so every Cell
                    // child's slot is set on this pass.
                    calculateMVPMatrixArrayData(camera, pc, index, 1, 1, true, false);
                }
                if (colorArray[index] == null) {
                    colorArray[index] = new Vector4f();
                }
                // Both theme branches read the same source: the cell's color, or this node's own
                // color when mUseSelfColor is set.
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
                count++;
            }
        }
        // Runs only when the main view and its page view exist; the material update and the
        // slot-count check sit inside this block too.
        if (MainView.getInstance() != null && MainView.getInstance().getPageView() != null) {
            Cell selectedCell = MainView.getInstance().getPageView().getSelectedCell();
            if (selectedCell != null && selectedCell.isVisibilityForBatchDrawShadow()) {
                int orirow = selectedCell.getOriginRowIndex();
                int oricol = selectedCell.getOriginColIndex();
                SceneNode parent = selectedCell.getParent();
                // When the selected cell's parent is a page-view node rather than a Page, its
                // former parent from getPreParent is compared instead, so a cell taken out of this
                // page still gets a shadow in its slot.
                if ((parent instanceof Page == false) && PageView.sIsInstanceFromPageView(parent)) {
                    parent = selectedCell.getPreParent();
                }
                if (parent == parentPage) {
                    int originIndex = Page.getCellIndex(orirow, oricol);
                    // The selected cell's slot uses the child-Z variant with a last argument of 0,
                    // and it overwrites anything the child loop wrote there.
                    calculateMVPMatrixArrayDataWithChildZ(camera, selectedCell, originIndex, 0);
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
            if (getMaterial() != null) {
                // Which material parameter takes the colors depends on the slot count: 8 for 9
                // slots, 7 otherwise.
                if (colorArray.length == 9) {
                    getMaterial().setParam(8, colorArray);
                } else {
                    getMaterial().setParam(7, colorArray);
                }
            }
            // Every Cell child is counted, visible or not, and the call fails if there are more of
            // them than the layout has slots.
            if (count > rowNum * colNum) {
                throw new RuntimeException("mat array num error : " + count);
            }
        }
    }

    /**
     * Prepares the arrays that the render unit draws the batch with: every matrix is reset to
     * identity and every color to zero, both are refilled from world matrices, and then both
     * arrays go to the unit. Without a mesh, only the base call runs.
     */
    @Override
    public void addMeshToRenderUnit(RenderManager.RenderUnit ru) {
        super.addMeshToRenderUnit(ru);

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
            ru.setMatArray(matArray);
            ru.setColorArray(colorArray);
        }
    }


    /**
     * Fills the matrix and color slots from each Cell child's world matrix, without using the
     * camera. A slot that no cell writes keeps whatever the caller left there, which is identity
     * when called from addMeshToRenderUnit.
     */
    public void getMatColorArrayForBatchShadow() {
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;

        Matrix4f[] matArray = getCurrentMatArray(rowNum, colNum);
        Vector4f[] colorArray = getCurrentModularColorArray(rowNum, colNum);
        int count = 0;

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
                    // Copies the values into the slot's own Matrix4f instead of storing the world
                    // matrix object.
                    matArray[index].copy(m);
                    // With self Z, the copied matrix gets x and y divided by mFixedScale, the Z
                    // for mFixedScale, and a scale of 1/mFixedScale. With mFixedScale 2, a cell at
                    // x = 100 lands at x = 50 at half scale.
                    if (mUseSelfZ) {
                        float mCameraZ = World.getInstance().getCameraManager().getCurrentCamera().getLocation().getZ();
                        float initZ = MainView.getInstance().getPageView().createZFromScale(1, 0, mCameraZ, mFixedScale);
                        Vector3f worldTranslate = new Vector3f();
                        sn.getWorldTranslate(worldTranslate);
                        matArray[index].setTranslation(worldTranslate.x * 1 / mFixedScale, worldTranslate.y * 1 / mFixedScale, initZ);
                        matArray[index].setScale(1 / mFixedScale, 1 / mFixedScale, 1);
                    }
                } else {
                    // hidden cells get their shadow moved far off screen
                    mMoveToOutOfScreenMatrix.loadIdentity();
                    mMoveToOutOfScreenMatrix.setTranslation(0, 9999, 0);
                    matArray[index].copy(mMoveToOutOfScreenMatrix);
                    if (mMoveToOutOfScreenMatrix == null) {
                    }
                }
                if (colorArray[index] == null) {
                    colorArray[index] = new Vector4f();
                }
                // Uses the same color rule as setNativeData: the cell's color, or this node's own
                // color when mUseSelfColor is set.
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
                count++;
            }
        }
        Cell selectedCell = MainView.getInstance().getPageView().getSelectedCell();
        if (selectedCell != null && selectedCell.isVisibilityForBatchDrawShadow()) {
            int orirow = selectedCell.getOriginRowIndex();
            int oricol = selectedCell.getOriginColIndex();
            SceneNode parent = selectedCell.getParent();
            if (parent instanceof Page == false && PageView.sIsInstanceFromPageView(parent)) {
                parent = selectedCell.getPreParent();
            }
            // Uses the same parent rule as setNativeData; the selected cell's slot gets its world
            // matrix with translation Z set to 0, overwriting what the loop wrote.
            if (parent == parentPage) {
                int originIndex = Page.getCellIndex(orirow, oricol);
                Matrix4f selectedCellWorldTransform = selectedCell.getWorldMatrix();
                Vector3f worldTranslate = new Vector3f();
                selectedCell.getWorldTranslate(worldTranslate);
                selectedCellWorldTransform.setTranslation(worldTranslate.x, worldTranslate.y, 0);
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
        // The same slot-count check as setNativeData, made after all slots are filled.
        if (count > rowNum * colNum) {
            throw new RuntimeException("mat array num error : " + count);
        }
    }

    /**
     * Takes effect on the next fill in both setNativeData and getMatColorArrayForBatchShadow.
     */
    public void setUseSelfColor(boolean use) {
        mUseSelfColor = use;
    }

    /**
     * mFixedScale is read only while use is true; getMatColorArrayForBatchShadow divides by it, so
     * a value of 0 would make the translation and scale infinite.
     */
    public void setUseSelfZ(boolean use, float fixedScale) {
        mUseSelfZ = use;
        mFixedScale = fixedScale;
    }

    /**
     * Draws nothing while a theme change animates; otherwise the draw is skipped when the base
     * cull returns true.
     */
    @Override
    public void draw(Camera camera) {
        if (!ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
            if (super.cull(camera)) {
                return;
            }
            super.draw(camera);
        }
    }

    /**
     * Unchecked exception that carries only a message.
     */
    public static final class PageException extends RuntimeException {
        public PageException(String msg) {
            super(msg);
        }
    }
}
