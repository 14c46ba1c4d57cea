/*
 * Draws a page's grid of cells as one batched mesh: each cell renders into its own tile of a
 * shared render-target texture, and the page mesh holds one quad per slot that samples that tile.
 * createPage must run in order: it creates the render target, then the batch material and mesh,
 * and then hands the target to every cell. Each frame, setNativeData or addMeshToRenderUnit fills
 * per-slot matrix and color arrays, and any slot with no visible cell gets a transform that moves
 * it out of view. A FIFO list of free (row, col) slots is filled by removePageCell and drained by
 * createEmptyCell*, so every live cell keeps a distinct tile and matrix slot. In the Gaussian
 * theme a two-texture material adds a blurred background and per-cell screen-space UVs in texture
 * channel 3.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.PageRenderTarget;
import com.mitara.smengine.RenderManager;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TextureBatchMaterial;
import com.mitara.smengine.mymaterial.TextureBatchWithDirLightMaterial;
import com.mitara.smengine.mymaterial.TwoTextureBatchMaterial;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PageWithRenderTarget extends Page {
    private static final LOG log = LOG.getInstance(PageWithRenderTarget.class);
    /**
     * Preallocated per-slot arrays for 3x3 and 4x4 grids; init fills every entry, and
     * getCurrentMatArray/getCurrentModularColorArray pick one by the product rows * cols.
     */
    private Matrix4f mMatArray9[] = new Matrix4f[9];
    private Matrix4f mMatArray16[] = new Matrix4f[16];

    private Vector4f[] mModularColorArray9 = new Vector4f[9];
    private Vector4f[] mModularColorArray16 = new Vector4f[16];
    
    /**
     * The grid of cell tiles is rowNum x colNum; it is null until createRenderTargetTexture runs
     * and is set back to null by releasePageContent.
     */
    protected RenderTarget mRenderTarget;
    /**
     * Built once from World.uid() and kept after that, so recreating the target after a release
     * reuses the same texture key.
     */
    protected String mRenderTargetTextureName;
    /**
     * One shared instance: every hidden slot in the matrix array points at this same object, and
     * it is reset before each use.
     */
    protected Matrix4f mMoveToOutOfScreenMatrix = new Matrix4f();
    /**
     * One flag per slot (9 or 16, sized in createPageMaterial); setNativeData sets all of them to
     * true and then clears the flag of each slot a cell claims.
     */
    protected boolean mNeedInvisibleList[];
    
    /**
     * Stores x = origin row and y = origin column; entries are handed out first in, first out.
     */
    private ArrayList<Vector2f> mCurrentFreeTextureIndexList = new ArrayList<Vector2f>();

    public PageWithRenderTarget(String name,ArrayList<ItemInfo> ccList,String titleName) {
        super(name,ccList,titleName);
        // Allocates the matrix and color arrays and adds the shadow and background children before
        // any page content exists.
        init();
    }

    /**
     * Batch mode picks a 9-slot or 16-slot material from the row count (3 or 4). The Gaussian
     * theme swaps in the two-texture variant, and mNeedInvisibleList and the per-mesh UV array are
     * sized to match.
     */
    protected void createPageMaterial() {
        LayoutProperty prop = Constants.getPropertyByStyle();
        if (isDrawWithBatch()) {
           String mode = null;
           if (prop.page_cell_row_num == 3) {
                mode = "TextureBatch9Material";
                if(Constants.sIsGaussianTheme)
                    mode = "TwoTextureBatch9Material";
                mNeedInvisibleList = new boolean[9];
                // Holds 8 floats per cell (4 vertices x u,v), so a 3x3 grid needs 72 floats.
                mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 9];
            } else if (prop.page_cell_row_num == 4) {
                mode = "TextureBatch16Material";
                if(Constants.sIsGaussianTheme)
                    mode = "TwoTextureBatch16Material";    
                mNeedInvisibleList = new boolean[16];
                mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 16];
            }
            
            Material material = MaterialDef.createMaterial(mode);
            setMaterial(material);

            material.showShadow(true);
            RenderState rs = getRenderState();
            // Blending is off and depth testing is on. The negative polygon offset pulls the
            // batch's depth toward the camera so it wins over coplanar geometry.
            rs.setIsEnableBlend(false);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1.0f, -2.0f);

            rs.setIsEnableDepthTest(true);

            material.setIsUseMipmap(0, true);
            material.setTextureState(0, new Texture.State(5, 1, 1, 1));
            
            // Channel 3 UVs are rewritten every frame in the Gaussian theme, so that path turns
            // VBOs off.
            if(!Constants.sIsGaussianTheme)
            {
                rs.setIsUseVBO(true);
            }
            else
            {
                rs.setIsUseVBO(false);
            }

            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            setLayer(pageLayer.PAGE_BATCH_RENDER_LAYER);

            // Starts the shared hidden-slot matrix from identity; the translation is added each
            // time it is assigned.
            mMoveToOutOfScreenMatrix.loadIdentity();
        } else {
            // Without batching, the cells draw themselves (see draw) and the page only needs a
            // plain textured material.
            Material material = MaterialDef.createMaterial("SimpleTextureMaterial");
            setMaterial(material);
            material.setTextureState(0, new Texture.State(1, 1, 1, 1));
        }
    }// createPageMaterial()

    /**
     * The target is created only when the texture manager has nothing under this name. A repeated
     * call finds the texture and leaves mRenderTarget as it is.
     */
    private void createRenderTargetTexture() {
        if (mRenderTargetTextureName == null) {
            long uid = World.uid();
            mRenderTargetTextureName = uid + "_" + "PageRenderTargetTexture";
        }
        TextureManager tm = World.getInstance().getTextureManager();
        Texture t = tm.getTexture(mRenderTargetTextureName);
        if (t == null) {
            int colNum = mLayoutProp.page_cell_col_num;
            int rowNum = mLayoutProp.page_cell_row_num;
            float cellTexWidth = mLayoutProp.cell_width;
            float cellTexHeight = mLayoutProp.cell_height;

            // Tile sizes are truncated to whole pixels; for example, a cell width of 180.6 gives a
            // 180-pixel tile.
            int width = (int) cellTexWidth;
            int height = (int) cellTexHeight;
            // create render target
            PageRenderTarget rt = new PageRenderTarget(mRenderTargetTextureName,width, height, rowNum, colNum);
            Texture tex = new Texture(rt);
            tm.setTexture(mRenderTargetTextureName, tex);
            mRenderTarget = rt;
            mRenderTarget.setUseMipmap(true);
        }
    }// createRenderTargetTexture()

    public RenderTarget getPageRenderTargetForPageWithRT() {
        return mRenderTarget;
    }
    
    @Override
    public void setDrawWithBatch(boolean b) {
    	// Passes the flag to every cell so that each one renders into its tile instead of drawing
    	// directly. Enabling it also builds the mesh, which createBatchMesh skips if a mesh
    	// already exists or there is no render target.
    	super.setDrawWithBatch(b);
    	ArrayList<Cell> pcArray = getAllPageCell();
    	
    	for(Cell pc : pcArray) {
    		pc.setDrawBatch(b);
    	}
    	
    	if (isDrawWithBatch()) {
    		createBatchMesh();
    	}
    }// setDrawWithBatch(boolean b)
    
    //for index manager 
    @Override
    public void removePageCell(SceneNode pc,boolean needAnimation)
    {
        // A removed cell's origin slot goes back on the free list before the parent removes it, so
        // the next empty cell can take its tile and matrix slot.
        if (Cell.sIsInstanceFromCell(pc))
        {
            int oriRow = ((Cell)pc).getOriginRowIndex();
            int oriCol = ((Cell)pc).getOriginColIndex();

            Vector2f newIndex = new Vector2f();
            // Row goes in x and column in y; the createEmptyCell* methods read the pair back in
            // that order.
            newIndex.set(oriRow,oriCol);
            addNewFreeIndex(newIndex);
        }
        
        super.removePageCell(pc, needAnimation);
    }

    @Override
    protected Cell createCell(int rowIndex, int colIndex, ItemInfo cc,LayoutProperty prop) {
        // create view for cc.
        String cellName;

        // An empty cell's name joins the row and column digits; row 1, column 2 gives
        // "cell_empty12".
        if (cc == null) {
            cellName = "cell_empty" + rowIndex + colIndex;
        } else {
            cellName = "cell " + cc.id;
        }

        // The cell gets the batch flag, the cell camera and the render target before create(), so
        // it is built to draw into its tile.
        Cell pc = new Cell(cellName,false,rowIndex, colIndex, mZ, cc,prop);
        addChild(pc);
        
        pc.setDrawBatch(isDrawWithBatch());
        pc.setCamera(mCellCamera);
        pc.setRenderTarget(mRenderTarget);
        pc.setRenderTargetName(mRenderTargetTextureName);
        
        String bgName = getBackgroundImageName(rowIndex, colIndex);
        pc.setBackgroundImageName(bgName);
        pc.create();
        return pc;
    }// createCell(int rowIndex, int colIndex, ItemInfo cc, LayoutProperty prop)

    //for index manager
    public void addNewFreeIndex(Vector2f newFree)
    {
        mCurrentFreeTextureIndexList.add(newFree);
    }
    
    //for index manager 
    public Vector2f useCurrentFreeIndex()
    {
        // Takes the oldest freed slot. ArrayList.get(0) throws on an empty list, so callers check
        // the size first.
        Vector2f result = mCurrentFreeTextureIndexList.get(0);
        mCurrentFreeTextureIndexList.remove(0);
        
        return result;
    }
    
    public void cleanAllFreeIndexWhenUP()
    {
        // Requires every freed slot to have been handed out again; a non-empty list is treated as
        // an error instead of being cleared.
        if (mCurrentFreeTextureIndexList.size() > 0) 
        {
            throw new RuntimeException("$$$$$$$$$$$$ mCurrentFreeTextureIndexList.size() > 0 when up!!!");
        }
        mCurrentFreeTextureIndexList.clear();
    }

    @Override
    public void clear(boolean cleanHardwareResource) {
        super.clear(cleanHardwareResource);
        
        // Frees the render target's resources and then its texture entry. Only a background that
        // is not attached to any parent is cleared and dropped here.
        if (mRenderTarget != null) {
            mRenderTarget.delete(true);
        }
        World.getInstance().getTextureManager().deleteTexture(mRenderTargetTextureName);
        
        // release the batch background when it is detached
        if (mBatchBackground != null && mBatchBackground.getParent() == null){
           mBatchBackground.clear(cleanHardwareResource);
           mBatchBackground = null;
        }
    }// clear(boolean cleanHardwareResource)

    @Override
    public Cell createEmptyCellReturnTimeLine(int rowindex, int colindex, boolean needAnimation,
            float delayDuration, Animation.AnimationListener whenCreateCellAnimation, AnimationTimeLine timeLine) {
        // The new empty cell is hidden in all three visibility flags, so its batch slot is moved
        // out of view until it is shown.
        Cell pc = super.createEmptyCellReturnTimeLine(rowindex, colindex, needAnimation, delayDuration, whenCreateCellAnimation, timeLine);
        pc.setVisibility(false);
        pc.setVisibilityForBatchDrawTarget(false);
        pc.setVisibilityForBatchDrawShadow(false);
        
        if (mCurrentFreeTextureIndexList.size() <= 0) 
        {
            throw new RuntimeException("$$$$$$$$$$$$ current page has no enough texture index!!!");
        }
        // The cell's origin comes from the free list, not from its layout position. For example,
        // after removing the cell with origin (2,0), the next empty cell placed at (0,1) still
        // draws into tile (2,0) and uses matrix slot getIndex(2,0).
        Vector2f free = useCurrentFreeIndex();
        pc.setOriginRowIndex((int)free.x);
        pc.setOriginColIndex((int)free.y);
        pc.setNeedDisplay();

        pc.setRenderTarget(mRenderTarget);
        pc.setRenderTargetName(mRenderTargetTextureName);
        return pc;
        
    }
    
    @Override
    public Cell createEmptyCell(int rowindex, int colindex, boolean needAnimation,Animation.AnimationListener al) {
        Cell pc = super.createEmptyCell(rowindex, colindex, needAnimation,al);
        
        // Same slot handover as createEmptyCellReturnTimeLine, but the cell keeps whatever
        // visibility the parent gave it.
        if (mCurrentFreeTextureIndexList.size() <= 0) 
        {
            throw new RuntimeException("$$$$$$$$$$$$ current page has no enough texture index!!!");
        }
        Vector2f free = useCurrentFreeIndex();
        pc.setOriginRowIndex((int)free.x);
        pc.setOriginColIndex((int)free.y);
        pc.setNeedDisplay();

        pc.setRenderTarget(mRenderTarget);
        pc.setRenderTargetName(mRenderTargetTextureName);
        return pc;
    }
    
    /**
     * Replaces the mesh's face indices with those Mesh.createSubdivisionRectFaces builds for this
     * grid and cell (i, j).
     */
    public void removeCell(int i,int j)
    {
        Mesh mesh = getMesh();
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;
        
        short[] faces = Mesh.createSubdivisionRectFaces(rowNum, colNum, i, j);
        mesh.setFaceArray(faces);  
        
    }

    @Override
    protected void setPageMesh() {
        Mesh mesh = getMesh();
        // Builds a subdivided rectangle only when no mesh exists. The start point is 1.5 cells
        // left of and below the origin; with 3 columns of width 100, x runs from -150 to 150.
        if (mesh == null) {
            int colNum = mLayoutProp.page_cell_col_num;
            int rowNum = mLayoutProp.page_cell_row_num;
            float cellWidth = mLayoutProp.cell_width;
            float cellHeight = mLayoutProp.cell_height;

            Vector3f startPoint = new Vector3f(-cellWidth / 2.0f - cellWidth,
                    -cellHeight / 2.0f - cellHeight, 0);
            mesh = Mesh.createMeshBySubdivisionRect("mesh.rect.3x3",
                    startPoint, rowNum, colNum, cellWidth, cellHeight, false);
            setMesh(mesh);
        }
    }// setPageMesh()

    /**
     * Builds one quad per slot: 4 vertices, 4 UVs from the slot's render-target tile, and 4 copies
     * of the slot's matrix index. Each quad sits centered at the origin at depth mZ, and the
     * per-slot matrix places it on screen.
     */
    private void createBatchMesh() {
        if (getMesh() == null) {
            if (mRenderTarget != null) {
                // creat mesh.
                long worldIndex = World.uid();
                Mesh mesh = World.getInstance().getMeshManager()
                        .getMesh("MESH_BATCH_9_CELLS" + worldIndex);
                if (mesh == null) {
                    int colNum = mLayoutProp.page_cell_col_num;
                    int rowNum = mLayoutProp.page_cell_row_num;
                    float cellWidth = mLayoutProp.cell_width;
                    float cellHeight = mLayoutProp.cell_height;

                    // For a 3x3 grid this gives 36 vertices, 108 position floats, 72 UV floats and
                    // 36 matrix indices.
                    int pointNum = (colNum * rowNum) * 4;
                    float points[] = new float[pointNum * 3];
                    float texPoints[] = new float[pointNum * 2];
                    float matIndexArray[] = new float[pointNum];
                    
                    int k = 0;
                    for (int i = 0; i < rowNum; i++) {
                        for (int j = 0; j < colNum; j++) {
                            int index = getIndex(i, j);
                            Vector3f centerPoint = Constants.pageCellCenterPoints[index];
                            RenderTarget.UV uv = mRenderTarget.getUV(i, j);

                            // each cell quad is centered at the origin; its world matrix places it
                            Vector3f minPoint = new Vector3f(-cellWidth/2.0f,-cellHeight/2.0f, 0);
                            Vector3f maxPoint = new Vector3f(cellWidth/2.0f,cellHeight/2.0f, 0);

                            // The corners go bottom-left, bottom-right, top-right, top-left; the
                            // UV and face loops below rely on this order.
                            points[k++] = minPoint.x;
                            points[k++] = minPoint.y;
                            points[k++] = mZ;

                            points[k++] = maxPoint.x;
                            points[k++] = minPoint.y;
                            points[k++] = mZ;

                            points[k++] = maxPoint.x;
                            points[k++] = maxPoint.y;
                            points[k++] = mZ;

                            points[k++] = minPoint.x;
                            points[k++] = maxPoint.y;
                            points[k++] = mZ;
                        }
                    }

                    k = 0;
                    for (int i = 0; i < rowNum; i++) {
                        for (int j = 0; j < colNum; j++) {
                            RenderTarget.UV uv = mRenderTarget.getUV(i, j);
                            // Each vertex takes the tile's UV corner in the same order as its
                            // position, so tile (i, j) maps onto quad (i, j).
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
                    // matrix index of every vertex
                    k = 0;
                    for (int i = 0; i < rowNum; i++) {
                        for (int j = 0; j < colNum; j++) {
                            int index = getIndex(i, j);
                            // All four vertices share getIndex(i, j), so the whole quad is moved
                            // by that single entry of the matrix array.
                            matIndexArray[k++] = index;
                            matIndexArray[k++] = index;
                            matIndexArray[k++] = index;
                            matIndexArray[k++] = index;
                        }
                    }

                    short faces[] = new short[(colNum * rowNum) * 2 * 3];
                    k = 0;
                    for (int i = 0; i < rowNum; i++) {
                        for (int j = 0; j < colNum; j++) {
                            // The quad for row i, column j starts at vertex (i*colNum + j)*4. For
                            // i=1, j=2 in 3 columns that is vertex 20, giving triangles 20,21,22
                            // and 20,22,23.
                            short v0 = (short) ((i * colNum) * 4 + j * 4);
                            short v1 = (short) (v0 + 1);
                            short v2 = (short) (v1 + 1);
                            short v3 = (short) (v2 + 1);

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
                    if (isDrawWithBatch()) {
                    	// The matrix indices are attached only in batch mode; that is the only
                    	// mode in which the per-slot matrix array drives this mesh.
                    	mesh.setMatIndexArray(matIndexArray);
                    }
                    if(Constants.sIsGaussianTheme)
                    {
                        // The Gaussian material samples a third UV set, which must exist before
                        // setNativeData uploads real values into it.
                        createShadowTexArray(mesh);
                    }
                    World.getInstance().getMeshManager()
                            .addMesh("MESH_BATCH_9_CELLS" + worldIndex, mesh);
                }
                setMesh(mesh);
            }
        }
    }// createBatchMesh()
    
    /**
     * Allocates texture channel 3 with one (u,v) pair per vertex, all zero. When mNeedUpdateUV is
     * true, setNativeData overwrites it with screen-space UVs.
     */
    private void createShadowTexArray(Mesh mesh){
        if(mesh != null) {
            int colNum = mLayoutProp.page_cell_col_num;
            int rowNum = mLayoutProp.page_cell_row_num;
           
            int pointNum = (colNum * rowNum) * 4;
            float texPoints[] = new float[pointNum * 2];
            int k = 0;
            float uv;
            for (int i = 0; i < rowNum; i++) {
                for (int j = 0; j < colNum; j++) {
                    uv = 0;
                    texPoints[k++] = uv;
                    texPoints[k++] = uv;

                    texPoints[k++] = uv ;
                    texPoints[k++] = uv ;

                    texPoints[k++] = uv ;
                    texPoints[k++] = uv ;


                    texPoints[k++] = uv;
                    texPoints[k++] = uv ;
                }
            }
            
            mesh.setTexVertexArray(3, texPoints);
            
        }
    }

    private void createBatch() {
        if (isDrawWithBatch()) {
            // Without Gaussian, the render target alone is the page image. With Gaussian, it is
            // texture 0 and the blurred background is texture 1.
            if (!Constants.sIsGaussianTheme) {
                setImageName(mRenderTargetTextureName);
                getRenderState().setIsUseVBO(true);
            } else {
                setTextureName(0, mRenderTargetTextureName);
                setTextureName(1, "t_blur_background");
                getRenderState().setIsUseVBO(false);
            }

            // Material, render queue and mesh are set up after the textures are named;
            // createBatchMesh needs mRenderTarget for the tile UVs.
            createPageMaterial();
            setRenderQueue(1);
            createBatchMesh();
        }
    }// createBatch()

    @Override
    protected void createPage() {
        // The render target must exist first, because createBatch names its texture and reads tile
        // UVs and updateCellContent hands it to every cell.
        createRenderTargetTexture();
        createPageBoundingRect();
        createBatch();
        updateCellContent();
        updateGeometricState();
    }// createPage()

    @Override
    public void updateCellContent() {
        // Walks layout positions. For each cell present, it reapplies batch mode, camera, render
        // target and background, then rebuilds and marks the cell for redisplay.
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;
        for (int i = 0; i < rowNum; i++) {
            for (int j = 0; j < colNum; j++) {
                int index = getIndex(i, j);
                Cell pc = getCell(index);
                if (pc != null) {
                    pc.setDrawBatch(isDrawWithBatch());
                    pc.setCamera(mCellCamera);
                    pc.setRenderTarget(mRenderTarget);
                    pc.setRenderTargetName(mRenderTargetTextureName);
                    String bgName = getBackgroundImageName(i, j);
                    pc.setBackgroundImageName(bgName);
                    pc.create();
                    pc.setNeedDisplay();
                    pc.updateGeometricState();
                }
            }
        }
    }

    public Vector4f[] getCurrentModularColorArray(int rowNum,int colNum) {
        int totalNum = rowNum * colNum;
        Vector4f[] colorArray;
        // Only products of 9 and 16 are accepted; for example, 3x3 returns the 9-entry array and
        // 2x3 (6) throws.
        switch (totalNum) {
            default:
                throw new RuntimeException("unknown row num and col num : "+rowNum+", "+colNum);
            
            case 9:
               colorArray = mModularColorArray9;
               break;
             
            case 16:
               colorArray = mModularColorArray16;
               break;
        }
        return colorArray;
    }// getCurrentModularColorArray()
    
    public Matrix4f[] getCurrentMatArray(int rowNum,int colNum) {
        Matrix4f[] matArray;
        int totalNum = rowNum * colNum;
        switch (totalNum) {
            default:
                throw new RuntimeException("unknown row num and col num : "+rowNum+", "+colNum);
           
            case 9:
               matArray = mMatArray9;
               break;
               
            case 16:
               matArray = mMatArray16;
               break;
        }
        
        return matArray;
    }// getCurrentMatArray()

    /**
     * Channel 3 UVs for the whole mesh, 8 floats per slot, placed at slot index * 8.
     */
    protected float[] mMeshTexTureCoordArray;
    /**
     * Scratch array for one cell's 4 screen-space (u,v) pairs.
     */
    protected float[] mCellTextureCoordArray = new float[8];
    protected Vector3f mSize = new Vector3f();
    protected Vector3f mPos = new Vector3f();
    /**
     * When false, setNativeData leaves channel 3 UVs as last uploaded.
     */
    protected boolean mNeedUpdateUV = true;
    /**
     * Runs each frame for the batch mesh. It marks every slot hidden, fills the matrix and color
     * entries for each child cell at its origin slot, and in the Gaussian case uploads
     * screen-space UVs. Any slot left unclaimed gets the hidden transform.
     */
    @Override
    public void setNativeData(Camera camera) {
        int k = 0;
        int colNum = mLayoutProp.page_cell_col_num;
        int rowNum = mLayoutProp.page_cell_row_num;
        for(int i = 0; i<mNeedInvisibleList.length; i++){
            mNeedInvisibleList[i] = true;
        }

        Vector4f[] colorArray = getCurrentModularColorArray(rowNum,colNum);

        int matrixNum = colNum * rowNum;
        // One MVP matrix per grid slot, so indices 0..rows*cols-1 line up with the mesh's matrix
        // indices.
        setMVPMatrixArrayNum(matrixNum);
        
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);
                if (sn instanceof Cell) {
                    Cell pc = (Cell) sn;
                    int originRowIndex = pc.getOriginRowIndex();
                    int originColIndex = pc.getOriginColIndex();
                    int index = getIndex(originRowIndex, originColIndex);
                    // A cell that is hidden for the batch target gets the same true flag that
                    // unclaimed slots get below.
                    if (pc.isVisibilityForBatchDrawTarget()) {
                        calculateMVPMatrixArrayData(camera, sn, index, 1.0f, 1.0f, false, false);
                    } else {
                        calculateMVPMatrixArrayData(camera, sn, index, 1.0f, 1.0f, true, false);
                    }
                    // The model-space light direction is only computed when the material's flag
                    // asks for it.
                    if (getMaterial().mUseModelSpaceLightDir) {
                        calculateModeSpaceLightDirArrayData(pc,index);
                    }
                    // Fills in a color entry only if init left that slot null.
                    if (colorArray[index] == null) {
                        colorArray[index] = new Vector4f();
                    }

                    if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                        pc.getColor(colorArray[index]);
                    } else {
                        pc.getColor(colorArray[index]);
                    }
                        
                    if(Constants.sIsGaussianTheme && getMaterial() instanceof TwoTextureBatchMaterial && mNeedUpdateUV)
                    {
                        sn.getSize(mSize);
                        sn.getWorldTranslate(mPos);
                        // Finds where the cell lies on screen as UVs, then flips v as v → 1 - v
                        // (0.25 becomes 0.75). The loop starts at 1 and steps by 2, so only the v
                        // values change.
                        Utils.getUVOnScreen(mPos.x, mPos.y, mPos.z,false,mSize.x, mSize.y, mCellTextureCoordArray);
                        for(int j = 1;j < mCellTextureCoordArray.length;j = j + 2)
                        {
                            mCellTextureCoordArray[j] = 1.0f - mCellTextureCoordArray[j];
                        }
                        int texStride = 8;
                        // Slot 4 fills floats 32..39, which matches vertices 16..19 of
                        // createBatchMesh.
                        System.arraycopy(mCellTextureCoordArray, 0,  mMeshTexTureCoordArray,index * texStride, mCellTextureCoordArray.length);
                    } 
                    mNeedInvisibleList[index] = false;   
                    // Counts the cells placed; more cells than slots is rejected after the loop.
                    k++;
                }
            }// for
        
        if(Constants.sIsGaussianTheme && getMaterial() instanceof TwoTextureBatchMaterial && mNeedUpdateUV)
        {
            // Uploads all slots' UVs in one buffer update after the loop.
            getMesh().updateTexVertexFloatBuffer(3, mMeshTexTureCoordArray);
        }
        
        // move slots without a cell out of view
        for(int i = 0; i<mNeedInvisibleList.length; i++)
          if(mNeedInvisibleList[i])
          {
              // A null node with the hidden flag is how a slot with no cell is moved out of view.
              calculateMVPMatrixArrayData(camera, null, i, 1.0f, 1.0f, true, false);
          }
        
        if (k > (rowNum * colNum)) {
            throw new RuntimeException("mat array num error");
        }
    
        if (getMaterial() != null) {
            // The parameter index depends on the array size: the 9-entry array goes to parameter 8
            // and the 16-entry array to parameter 7.
            if (colorArray.length == 9)
            {
                getMaterial().setParam(8, colorArray);
            }
            else
            {
                getMaterial().setParam(7, colorArray);
                
            }
        }

    }
    
    public void setNeedUpdateUV(boolean need)
    { 
        mNeedUpdateUV = need;
    }

    /**
     * Fills the render unit's per-slot matrix and color arrays. Matrix entries become references
     * to each cell's own world matrix, and unclaimed or hidden slots point at the shared
     * off-screen matrix.
     */
    @Override
    public void addMeshToRenderUnit(RenderManager.RenderUnit renderUnit) {
        super.addMeshToRenderUnit(renderUnit);
        if (getMesh() != null) {
            int colNum = mLayoutProp.page_cell_col_num;
            int rowNum = mLayoutProp.page_cell_row_num;

            Matrix4f[] matArray = getCurrentMatArray(rowNum,colNum);
            Vector4f[] colorArray = getCurrentModularColorArray(rowNum,colNum);

            // Clearing every entry first means a slot with no cell this pass is caught by the fill
            // loop below.
            for(int i = 0 ;i < matArray.length;i++)
            {
                Matrix4f oldMatrix = matArray[i];
                matArray[i] = null;
            }
            int k = 0;
            for (int i = 0; i < getChildCount(); i++) {
                SceneNode sn = getChildAt(i);

                if (sn instanceof Cell) {
                    Cell pc = (Cell) sn;
                    Matrix4f m = sn.getWorldMatrix();
                    if( m== null && LOG.ENABLE_DEBUG) 
                    {
                        log.info("DEBUG", "######### sn.getWorldMatrix() == null");
                    }
                    int originRowIndex = pc.getOriginRowIndex();
                    int originColIndex = pc.getOriginColIndex();
                    int index = getIndex(originRowIndex, originColIndex);
                    if (pc.isVisibilityForBatchDrawTarget()) {
                        // Stores a reference to the cell's world matrix, so later changes to that
                        // cell's matrix show up in this array.
                        matArray[index] = m;
                    } else {
                        mMoveToOutOfScreenMatrix.loadIdentity();
                        // Adds a large y offset to move the quad out of view.
                        mMoveToOutOfScreenMatrix.setTranslation(0, 9999, 0);
                        matArray[index] = mMoveToOutOfScreenMatrix;
                        if( mMoveToOutOfScreenMatrix == null && LOG.ENABLE_DEBUG) 
                        {
                            LOG.i("DEBUG", "##### mMoveToOutOfScreenMatrix == null getMatColorArray(Matrix4f[] matarray,Vector4f[] colorarray) ");
                        }
                    }

                    if (colorArray[index] == null) {
                        colorArray[index] = new Vector4f();
                    }

                    if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                        pc.getColor(colorArray[index]);
                    } else {
                        pc.getColor(colorArray[index]);
                    }
                    k++;
                }
            }// for

            // Any slot no cell claimed gets the off-screen matrix, so the array never holds a
            // null.
            for (int i = 0; i < matArray.length; i++) {
                Matrix4f m = matArray[i];
                if (m == null) {
                    mMoveToOutOfScreenMatrix.loadIdentity();
                    mMoveToOutOfScreenMatrix.setTranslation(0, 9999, 0);
                    matArray[i] = mMoveToOutOfScreenMatrix;
                }
            }

            if (k > (rowNum * colNum)) {
                throw new RuntimeException("mat array num error");
            }

            // Passes the arrays themselves to the render unit, not copies.
            renderUnit.setMatArray(matArray);
            renderUnit.setColorArray(colorArray);
        }
    }// addMeshToRenderUnit(RenderManager.RenderUnit renderUnit)

    
    /**
     * Swaps between the two-texture Gaussian material and the plain batch material only when the
     * current material is not already the target class. The 16-slot variant is used when
     * SINGLE_PAGE_MODE is 4, and the calendar view's render queue is updated on every call.
     */
    public void setUseStaticGaussian(boolean use) {
        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
        if (use && getMaterial() != null && !(getMaterial() instanceof TwoTextureBatchMaterial)) {
            //set material
            String mode = "TwoTextureBatch9Material";
            if(4 == Constants.SINGLE_PAGE_MODE) {
                mode = "TwoTextureBatch16Material";
            }
            Material material = MaterialDef.createMaterial(mode);
            setMaterial(material);
            
            getRenderState().setIsEnableBlend(false);
            
            setTextureName(1, "t_blur_background");
            // Gaussian mode needs channel 3 UVs and per-frame buffer updates, so it recreates that
            // channel and turns off VBOs. Disabling drops the channel and texture 1 and turns VBOs
            // back on.
            createShadowTexArray(getMesh());
            getRenderState().setIsUseVBO(false);
            // The shadow rect moves to a different layer for each mode.
            mBatchShadowRect.setLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW);
        } else if (!use && getMaterial() != null && !(getMaterial() instanceof TextureBatchMaterial)) {
            //set material
            String mode = "TextureBatch9Material";
            if(4 == Constants.SINGLE_PAGE_MODE) {
                mode = "TextureBatch16Material";
            }
            Material material = MaterialDef.createMaterial(mode);
            setMaterial(material);
            
            getMesh().setTexVertexArray(3, null);
            setTextureName(1, null);
            getRenderState().setIsUseVBO(true);
            mBatchShadowRect.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_GAUSSIAN_BATCH_SHADOW_LAYER);
        }


        // update calendarView renderQueue
        if (use) {
            CalendarView cv = (CalendarView)MainView.getInstance().getActiveIconView(CalendarView.PACKAGE_NAME);
            if(cv!=null) {
                cv.setRenderQueue(1);
            }
        } else {
            // When Gaussian is turned off, the calendar view moves to queue 3 only if the theme is
            // Gaussian and a float page node exists.
            if (Constants.sIsGaussianTheme && MainView.getInstance().getFloatPageNode() != null) {
                CalendarView cv = (CalendarView)MainView.getInstance().getActiveIconView(CalendarView.PACKAGE_NAME);
                if (cv != null) {
                    cv.setRenderQueue(3);
                }
            }
        }
    }// setUseStaticGaussian(boolean use)

    @Override
    public void draw(Camera camera) {
        // Culled pages and pages without initialized content draw nothing.
        if (!super.cull(camera)) {
            if (!mIsPageContentInited)
                return;
            
            // Special-cube mode draws every child directly except BatchShadow nodes.
            if (mNeedDrawSpecialCube)
            {
                for (int i = 0; i < getChildCount(); i++) {
                    SceneNode sn = getChildAt(i);
                  
                    if (sn instanceof BatchShadow)
                        continue;
                    
                    sn.draw(camera);
                }
            }
            else if (isDrawWithBatch())
            {
                // Batch mode draws through Page's own draw, then updates the Gaussian UVs.
                super.draw(camera);
                if(Constants.sIsGaussianTheme) {
                    updateGaussianUV();
                }
            }
            else
            {
                // Non-batch mode draws only the cell children individually, then the batch shadow
                // if there is one.
                for (int i = 0; i < getChildCount(); i++) {
                    SceneNode sn = getChildAt(i);

                    if(Cell.sIsInstanceFromCell(sn))
                          sn.draw(camera);
                }// for
                if (getBatchShadow() != null) {
                    getBatchShadow().draw(camera);
                }
            }
        }
    }

    @Override
    public void writeXML(Element parent, Document document) {
        // Nests the parent's XML inside this element. A null name is written as the text "null" by
        // string concatenation.
        Element element = document.createElement("PageWithRenderTarget");
        element.setAttribute("mRenderTargetTextureName", "" + mRenderTargetTextureName);
        element.setAttribute("mRenderTarget", "" + (mRenderTarget != null ? mRenderTarget.getName() : "null"));
        super.writeXML(element, document);
        parent.appendChild(element);
    }

    @Override
    public void updateLayer(int change) {
        super.updateLayer(change);
        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
        // The batch layer is shifted by the same change value the parent applies.
        setLayer(pageLayer.PAGE_BATCH_RENDER_LAYER + change);
    }

    public void setNeedDrawSpecialCube(boolean set) {
        mNeedDrawSpecialCube = set;
    }
    private boolean mNeedDrawSpecialCube = false;

    /**
     * Only the first position is stored; later calls keep it until disableLightEffect clears it.
     * If content is not initialized yet, initSpecialsForPage applies the material later.
     */
    public void enableLightEffect(float lightX, float lightY, float lightZ) {
        if(!Constants.sIsGaussianTheme) {
            if (mLightPos == null) {
                mLightPos = new Vector3f(lightX,lightY,lightZ);
            }
            if (mIsPageContentInited) {
                enableLightEffect();
            }
        }
    }
    /**
     * Row counts other than 3 or 4 throw. The texture state follows the render target's mipmap
     * setting, and the batch shadow rect is hidden while lighting is on.
     */
    public void enableLightEffect() {
        if(!Constants.sIsGaussianTheme) {
            LayoutProperty prop = Constants.getPropertyByStyle();
            String mode;
            if (prop.page_cell_row_num == 3) {
                mode = "TextureBatch9WithDirLightMaterial";
            } else if (prop.page_cell_row_num == 4) {
                mode = "TextureBatch16WithDirLightMaterial";
            } else {
                throw new RuntimeException("Unknow multi page mode!!!!!!");
            }
    
            TextureBatchWithDirLightMaterial light = (TextureBatchWithDirLightMaterial)MaterialDef.createMaterial(mode);
            light.setLightDirInWorldSpace(mLightPos.x,mLightPos.y,mLightPos.z);
            
            light.showShadow(true);
            setMaterial(light);
            if(mRenderTarget.isUseMipmap()) {
                light.setTextureState(0, new Texture.State(5, 1, 1, 1));
            } else {
                light.setTextureState(0, new Texture.State(1, 1, 1, 1));
            }
            mBatchShadowRect.setVisibility(false);
        }
    }

    /**
     * Restores the plain batch material only if lighting was set up. Clearing mLightPos lets the
     * next enableLightEffect(x, y, z) store a new position.
     */
    public void disableLightEffect() {
        if(!Constants.sIsGaussianTheme && mLightPos != null) {
            LayoutProperty prop = Constants.getPropertyByStyle();
            String mode = null;
            if (prop.page_cell_row_num == 3) {
                mode = "TextureBatch9Material";
            } else if (prop.page_cell_row_num == 4) {
                mode = "TextureBatch16Material";
            }
            Material material = MaterialDef.createMaterial(mode);
            material.setTextureState(0,new Texture.State(1, 1, 1, 1));
            setMaterial(material);
            mLightPos = null;
        }
    }
    
    @Override
    public SceneNode getBatchShadow() {
        return mBatchShadowRect;
    }

    @Override
    public SceneNode getBatchBackground() {
        return mBatchBackground;
    }
  
    @Override
    public void showOrHideGaussianBatchBackground(boolean showOrHide) {
        mBatchBackground.updatePreColorMaskColor();
        // Adds or removes the background child only for Gaussian themes other than one named
        // theme. A request that would add it twice or remove it when detached is only logged.
        if(Constants.sIsGaussianTheme && !"smartisan_theme_mist".equals(ThemeManager.getCurrentTheme(LauncherApplication.getInstance()).mId)){
            if(showOrHide){
                if(mBatchBackground != null && mBatchBackground.getParent() == null) {
                    addChild(mBatchBackground);
                } else {
                    log.error("###show  batch background has parent = "+getName());
                }
            } else {
                if(mBatchBackground != null && mBatchBackground.getParent() != null) {
                    mBatchBackground.removeFromParent();
                } else {
                    log.error("###hide batch background no parent.");
                }
            }
        } else {
            mBatchBackground.removeFromParent();
            log.error("### not gaussian theme, should not invoke this interface");
        }
    }
    
    @Override
    public void initPageContent() {
        // Turns on batch mode before the parent init, which builds the batch mesh when a render
        // target exists. The guard makes repeated calls do nothing.
        if (!mIsPageContentInited) {
            log.error("DEBUG","initPageContent:"+pageIndex);
            
            setDrawWithBatch(true);
            
            super.initPageContent();
        }
    }
    
    @Override
    protected void initSpecialsForPage() {
        // Reapplies the lit material in single-page mode when a light position was kept from
        // before.
        if(Constants.SINGLE_PAGE_MODE == Constants.sPageMode && mLightPos != null) {
            enableLightEffect();
        }
    }
    
    private void init(){
        // Fills every slot with its own matrix and color, so the 9-slot and 16-slot arrays start
        // with no nulls.
        for (int i = 0; i < 9; i++)
        {
            mMatArray9[i] = new Matrix4f();
            mModularColorArray9[i] = new Vector4f();
        }
        
        for (int i = 0; i < 16; i++)
        {
            mMatArray16[i] = new Matrix4f();
            mModularColorArray16[i] = new Vector4f();
        }
        
            mBatchShadowRect = new BatchShadow(getName()+"_batchShadow");
            this.addChild(mBatchShadowRect);
            
            // The shadow child takes the page's current scale.
            Vector3f pageScale = this.getScale().clone();
            mBatchShadowRect.setScale(pageScale.x, pageScale.y, pageScale.z);
            
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
            mBatchShadowRect.setLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW);
            
            // The shadow rect starts hidden for scroll animation types 3 and 4.
            if (Constants.SCROLL_ANIMATION_TYPE == 4 || Constants.SCROLL_ANIMATION_TYPE == 3)
            {
                mBatchShadowRect.setVisibility(false);
            }
            
            // batch background
            mBatchBackground = new BatchBackground(getName()+"_batchBackground");
            mBatchBackground.setLayer(pageLayer.PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER);
            // The background is attached at creation only for a Gaussian theme in single-page mode
            // with one specific theme id; otherwise showOrHideGaussianBatchBackground decides.
            if (Constants.sIsGaussianTheme && Constants.sPageMode == Constants.SINGLE_PAGE_MODE
                    && "smartisan_theme_aero".equals(ThemeManager.getCurrentTheme(LauncherApplication.getInstance()).mId)) {
                addChild(mBatchBackground);
            }
        setLayerStatus(0);

    }// init()
    
    @Override
    public void releasePageContent() {
        // Releases in order: the mesh from the mesh manager, then the render target and its
        // texture entry, then the texture names and material, and finally the parent's content.
        // The texture name itself is kept for the next createRenderTargetTexture.
        if (mIsPageContentInited) {
            log.error("DEBUG","releasePageContent:"+pageIndex);
            // we should remove it from mesh manager.
            Mesh mesh = getMesh();
            if (mesh != null) {
                World.getInstance().getMeshManager().removeMesh(mesh);
                mesh.clear(true);
                setMesh(null);
            }
            if (mRenderTarget != null) {
                mRenderTarget.clearRenderTarget();
                mRenderTarget = null;
            }
            World.getInstance().getTextureManager().deleteTexture(mRenderTargetTextureName);

            setTextureName(0, null);
            setTextureName(1, null);
            setMaterial(null);
            super.releasePageContent();
        }
    }
    
    /**
     * Unchecked exception type that carries only a message.
     */
    public static final class PageException extends RuntimeException {
        public PageException(String msg) {
            super(msg);
        }
    }

}
