/*
 * Draws a page's grid of cells either one cell at a time or as a single batched mesh in which
 * every cell samples its own region of one shared render-target texture. createPage builds the
 * render-target texture first, then the batch material and mesh, then one Cell per grid slot wired
 * to that texture. In batch mode, setNativeData and addMeshToRenderUnit fill fixed 9- or 16-entry
 * matrix and color arrays indexed by each cell's origin row and column, and slots with no visible
 * cell are pushed off-screen. A first-in, first-out list of freed slots links removePageCell to
 * the empty-cell factories, which reuse those slots.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.ao;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.data.bg;
import com.mitara.launcher.theme.a;
import com.mitara.smengine.Camera;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.al;
import com.mitara.smengine.ax;
import com.mitara.smengine.c.ab;
import com.mitara.smengine.c.q;
import com.mitara.smengine.c.r;
import com.mitara.smengine.c_2;
import com.mitara.smengine.cm;
import com.mitara.smengine.cn;
import com.mitara.smengine.cp;
import com.mitara.smengine.f;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PageWithRenderTarget extends Page {

	private static final dm log = dm.a(PageWithRenderTarget.class);

	/**
	 * Set only by createRenderTargetTexture, and only when the texture cache has no entry under
	 * the new name; it stays null otherwise.
	 */
	protected com.mitara.smengine.aw mRenderTarget;
	protected String mRenderTargetTextureName;
	/**
	 * One flag per grid slot, allocated by createPageMaterial for 3 or 4 rows; setNativeData uses
	 * it to find slots no Cell claimed in the current frame.
	 */
	protected boolean[] mNeedInvisibleList;
	/**
	 * Eight floats (four corners, each u and v) per slot, written at offset 8 * slot and uploaded
	 * as mesh attribute 3.
	 */
	protected float[] mMeshTexTureCoordArray;

	/**
	 * Preallocated for 3x3 and 4x4 grids; getCurrentMatArray and getCurrentModularColorArray pick
	 * the set by row * col.
	 */
	private com.mitara.smengine.b.c[] mMatArray9 = new com.mitara.smengine.b.c[9];
	private com.mitara.smengine.b.c[] mMatArray16 = new com.mitara.smengine.b.c[16];
	private com.mitara.smengine.b.h[] mModularColorArray9 = new com.mitara.smengine.b.h[9];
	private com.mitara.smengine.b.h[] mModularColorArray16 = new com.mitara.smengine.b.h[16];
	/**
	 * One shared instance: each hidden or empty slot is given a reference to this same matrix,
	 * reset and translated to y = 9999.
	 */
	protected com.mitara.smengine.b.c mMoveToOutOfScreenMatrix = new com.mitara.smengine.b.c();

	/**
	 * Freed (row, col) slots of the render target: removePageCell appends, the createEmptyCell
	 * methods take from the front, and cleanAllFreeIndexWhenUP requires it to be empty.
	 */
	private ArrayList mCurrentFreeTextureIndexList = new ArrayList();
	/**
	 * Scratch buffer for one cell's four UV pairs, reused for every cell in setNativeData.
	 */
	protected float[] mCellTextureCoordArray = new float[8];
	protected com.mitara.smengine.b.g mSize = new com.mitara.smengine.b.g();
	protected com.mitara.smengine.b.g mPos = new com.mitara.smengine.b.g();
	private boolean mNeedDrawSpecialCube = false;
	private String mPageTextureName;
	/**
	 * When false, setNativeData skips recomputing and uploading the per-cell UVs.
	 */
	protected boolean mNeedUpdateUV = true;

	public PageWithRenderTarget(String name, ArrayList cells, String transparentImageForCell) {
		super(name, cells, transparentImageForCell);
		// Every matrix and color object is allocated here so the per-frame code fills existing
		// objects instead of allocating.
		for (int i = 0; i < 9; i++) {
			mMatArray9[i] = new com.mitara.smengine.b.c();
			mModularColorArray9[i] = new com.mitara.smengine.b.h();
		}
		for (int i = 0; i < 16; i++) {
			mMatArray16[i] = new com.mitara.smengine.b.c();
			mModularColorArray16[i] = new com.mitara.smengine.b.h();
		}
		// The shadow rect is always a child, while the background is attached only when b_2.ak
		// holds and b_2.aj equals b_2.aB; otherwise it stays detached until
		// showOrHideGaussianBatchBackground adds it.
		mBatchShadowRect = new BatchShadow(name + "_batchShadow");
		addChild(mBatchShadowRect);
		dt pageConfig = dq.c().b(getLayStatus());
		mBatchShadowRect.setLayer(pageConfig.f);
		mBatchBackground = new BatchBackground(name + "_batchBackground");
		mBatchBackground.setLayer(pageConfig.h);
		log.e("### batchbackground layer = " + mBatchBackground.getLayer());
		if (b_2.ak && b_2.aj == b_2.aB) {
			addChild(mBatchBackground);
		}
		setLayerStatus(0);
	}

	/**
	 * Picks a material by batch mode and row count: 3 rows gives the 9-slot material with a
	 * 72-float UV array (8 * 9), and 4 rows gives the 16-slot one with 128 floats. Any other row
	 * count leaves name null and both arrays unallocated.
	 */
	protected void createPageMaterial() {
		LayoutProperty prop = b_2.a();
		String name = null;
		if (isDrawWithBatch()) {
			if (prop.page_cell_row_num == 3) {
				name = (b_2.ak ? "TwoTextureBatch9Material" : "TextureBatch9Material");
				mNeedInvisibleList = new boolean[9];
				mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 9];
			} else if (prop.page_cell_row_num == 4) {
				name = (b_2.ak ? "TwoTextureBatch16Material" : "TextureBatch16Material");
				mNeedInvisibleList = new boolean[16];
				mMeshTexTureCoordArray = new float[mCellTextureCoordArray.length * 16];
			}
			com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a(name);
			setMaterial(material);
			material.a(true);
			com.mitara.smengine.at rs = getRenderState();
			rs.j(false);
			rs.h(true);
			rs.a(-1.0f, -2.0f);
			rs.k(true);

			// The sampler parameter on texture unit 0 depends on b_2.al_2 here, but on
			// mRenderTarget.b() in enableLightEffect.
			if (b_2.al_2) {
				material.a(0, true);
				material.a(0, new cn(5, 1, 1, 1));
			} else {
				material.a(0, false);
				material.a(0, new cn(1, 1, 1, 1));
			}
			// Render-state flag c is set for the single-texture material and cleared for the
			// two-texture one; createBatch and setUseStaticGaussian keep the same pairing.
			if (!b_2.ak) {
				rs.c(true);
			} else {
				rs.c(false);
			}
			setLayer(dq.c().b(getLayStatus()).g);
			mMoveToOutOfScreenMatrix.a();
		} else {
			com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("SimpleTextureMaterial");
			setMaterial(material);
			material.a(0, new cn(1, 1, 1, 1));
		}
	}

	/**
	 * The texture name joins a fresh id from ct.q() with a suffix, and the target is sized from
	 * one cell's width and height plus the grid's row and column counts. It is stored in the
	 * texture cache wrapped in a cm, and clear later removes it by the same name.
	 */
	private void createRenderTargetTexture() {
		dv.c().m();
		long renderTargetTextureId = com.mitara.smengine.ct.q();
		mRenderTargetTextureName = renderTargetTextureId + "_PageRenderTargetTexture";
		cp textureCache = com.mitara.smengine.ct.n().a();
		if (textureCache.a(mRenderTargetTextureName) == null) {
			int colNum = mLayoutProp.page_cell_col_num;
			int rowNum = mLayoutProp.page_cell_row_num;
			float originWidth = (float) (mLayoutProp.cell_width);
			float originHeight = (float) (mLayoutProp.cell_height);
			al renderTarget = new al(renderTargetTextureId + "_PageRenderTargetTexture",
					(int) originWidth, (int) originHeight, rowNum, colNum);
			cm textureWrapper = new cm(renderTarget);
			textureCache.a(mRenderTargetTextureName, textureWrapper);
			mRenderTarget = renderTarget;
			mRenderTarget.b(true);
		}
	}

	public com.mitara.smengine.aw getPageRenderTargetForPageWithRT() {
		return mRenderTarget;
	}

	@Override
	public void setDrawWithBatch(boolean drawWithBatch) {
		super.setDrawWithBatch(drawWithBatch);
		for (Cell cell : (ArrayList<Cell>) getAllPageCell()) {
			cell.setDrawBatch(drawWithBatch);
		}
		if (isDrawWithBatch()) {
			createBatchMesh();
		}
	}

	@Override
	public void removePageCell(SceneNode sn, boolean recycled) {
		if (sn instanceof Cell) {
			int rowIndex = ((Cell)sn).getOriginRowIndex();
			int colIndex = ((Cell)sn).getOriginColIndex();
			com.mitara.smengine.b.f index = new com.mitara.smengine.b.f();
			index.a(rowIndex, colIndex);
			addNewFreeIndex(index);
		}
		super.removePageCell(sn, recycled);
	}

	@Override
	protected Cell createCell(int row, int col, ao info, LayoutProperty prop) {
		// For a row 1, column 2 empty slot the name is "cell_empty12".
		String cellName = (info == null ? "cell_empty" + row + col : "cell " + info.a);
		Cell cell = new Cell(cellName, false, row, col, mZ, info, prop);
		addChild(cell);
		cell.setDrawBatch(isDrawWithBatch());
		// The cell gets the shared render target and its name, so this must run after
		// createRenderTargetTexture, as createPage ensures.
		cell.setCamera(mCellCamera);
		cell.setRenderTarget(mRenderTarget);
		cell.setRenderTargetName(mRenderTargetTextureName);
		cell.setBackgroundImageName(getBackgroundImageName(row, col));
		cell.create();
		return cell;
	}

	public void addNewFreeIndex(com.mitara.smengine.b.f index) {
		mCurrentFreeTextureIndexList.add(index);
	}

	/**
	 * Takes the oldest freed slot; on an empty list ArrayList.get throws, so both callers check
	 * the size first.
	 */
	public com.mitara.smengine.b.f useCurrentFreeIndex() {
		com.mitara.smengine.b.f index = (com.mitara.smengine.b.f) mCurrentFreeTextureIndexList.get(0);
		mCurrentFreeTextureIndexList.remove(0);
		return index;
	}

	public void cleanAllFreeIndexWhenUP() {
		// The list must already be empty here, so the clear that follows only runs on an empty
		// list.
		if (mCurrentFreeTextureIndexList.size() > 0) {
			throw new RuntimeException("$$$$$$$$$$$$ mCurrentFreeTextureIndexList.size() > 0 when up!!!");
		}
		mCurrentFreeTextureIndexList.clear();
	}

	@Override
	public void clear(boolean recycle) {
		super.clear(recycle);
		// Releases the render target, then drops its texture from the cache by name; a background
		// is cleared and dropped here only when it has no parent.
		if (mRenderTarget != null) {
			mRenderTarget.c(true);
		}
		com.mitara.smengine.ct.n().a().b(mRenderTargetTextureName);
		if (mBatchBackground != null && mBatchBackground.getParent() == null) {
			mBatchBackground.clear(recycle);
			mBatchBackground = null;
		}
	}

	@Override
	public Cell createEmptyCellReturnTimeLine(int row, int col,boolean addOrRemove,float fromZ,c_2 curveType,f timeline) {
		Cell cell = super.createEmptyCellReturnTimeLine(row, col,addOrRemove,fromZ,curveType,timeline);
		// The new cell starts hidden in all three visibility flags.
		cell.setVisibility(false);
		cell.setVisibilityForBatchDrawTarget(false);
		cell.setVisibilityForBatchDrawShadow(false);
		if (mCurrentFreeTextureIndexList.size() <= 0) {
			throw new RuntimeException("$$$$$$$$$$$$ current page has no enough texture index!!!");
		}
		// The cell's origin row and column come from the oldest freed slot, not from the row and
		// col arguments, so it draws into the freed region of the render target.
		com.mitara.smengine.b.f index = useCurrentFreeIndex();
		cell.setOriginRowIndex((int) index.c);
		cell.setOriginColIndex((int) index.d);
		cell.setNeedDisplay();
		cell.setRenderTarget(mRenderTarget);
		cell.setRenderTargetName(mRenderTargetTextureName);
		return cell;
	}

	@Override
	public Cell createEmptyCell(int row, int col,boolean addOrRemove,c_2 curveType) {
		Cell cell = super.createEmptyCell(row, col,addOrRemove,curveType);
		if (mCurrentFreeTextureIndexList.size() <= 0) {
			throw new RuntimeException("$$$$$$$$$$$$ current page has no enough texture index!!!");
		}
		// Same slot reuse as createEmptyCellReturnTimeLine, but the cell's visibility is left as
		// the base class sets it.
		com.mitara.smengine.b.f index = useCurrentFreeIndex();
		cell.setOriginRowIndex((int) index.c);
		cell.setOriginColIndex((int)index.d);
		cell.setNeedDisplay();
		cell.setRenderTarget(mRenderTarget);
		cell.setRenderTargetName(mRenderTargetTextureName);
		return cell;
	}

	public void removeCell(int rowInex, int colIndex) {
		ad mesh = getMesh();
		int colNum = mLayoutProp.page_cell_col_num;
		int rowNum = mLayoutProp.page_cell_row_num;
		mesh.a(ad.a(rowNum, colNum, rowInex, colIndex));
	}

	@Override
	protected void setPageMesh() {
		if (getMesh() == null) {
			int colNum = mLayoutProp.page_cell_col_num;
			int rowNum = mLayoutProp.page_cell_row_num;
			float cellWidth = mLayoutProp.cell_width;
			float cellHeight = mLayoutProp.cell_height;

			ad mesh = ad.a("mesh.rect.3x3",
					new com.mitara.smengine.b.g(-cellWidth / 2 - cellWidth, -cellHeight / 2 - cellHeight, 0f),
					rowNum, colNum, (float) cellWidth, (float) cellHeight, false);
			setMesh(mesh);
		}
	}

	/**
	 * Needs both an empty mesh slot and a render target. Each cell becomes a quad centred at the
	 * local origin at depth mZ, so cell positions are not baked in; each quad is placed by its
	 * slot's matrix from setNativeData or addMeshToRenderUnit.
	 */
	private void createBatchMesh() {
		if (getMesh() == null && mRenderTarget != null) {
			long id = com.mitara.smengine.ct.q();
			ad mesh = com.mitara.smengine.ct.n().d()
					.b("MESH_BATCH_9_CELLS" + id);
			if (mesh == null) {
				int colNum = mLayoutProp.page_cell_col_num;
				int rowNum = mLayoutProp.page_cell_row_num;
				float cellWidth = mLayoutProp.cell_width;
				float cellHeight = mLayoutProp.cell_height;
				int VertexNum = colNum * rowNum * 4;
				float[] vertexArray = new float[VertexNum * 3];
				float[] textureArray2d = new float[VertexNum * 2];
				float[] indexArray = new float[VertexNum];
				int vertexArrayIndex = 0;
				for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
					for (int colIndex = 0; colIndex < colNum; colIndex++) {
						int index = getIndex(rowIndex, colIndex);
						com.mitara.smengine.b.g position = b_2.x[index];
						mRenderTarget.a(rowIndex, colIndex);
						com.mitara.smengine.b.g p1 =
								new com.mitara.smengine.b.g(-cellWidth / 2, -cellHeight / 2, 0.0f);
						com.mitara.smengine.b.g p2 =
								new com.mitara.smengine.b.g(cellWidth / 2, cellHeight / 2, 0.0f);
						// Corner order is bottom-left, bottom-right, top-right, top-left, and the
						// UV and index loops below follow it.
						vertexArray[(vertexArrayIndex++)] = p1.i;
						vertexArray[(vertexArrayIndex++)] = p1.j;
						vertexArray[(vertexArrayIndex++)] = mZ;
						vertexArray[(vertexArrayIndex++)] = p2.i;
						vertexArray[(vertexArrayIndex++)] = p1.j;
						vertexArray[(vertexArrayIndex++)] = mZ;
						vertexArray[(vertexArrayIndex++)] = p2.i;
						vertexArray[(vertexArrayIndex++)] = p2.j;
						vertexArray[(vertexArrayIndex++)] = mZ;
						vertexArray[(vertexArrayIndex++)] = p1.i;
						vertexArray[(vertexArrayIndex++)] = p2.j;
						vertexArray[(vertexArrayIndex++)] = mZ;
					}
				}
				vertexArrayIndex = 0;
				for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
					for (int colIndex = 0; colIndex < colNum; colIndex++) {
						// UVs map the quad's corners onto the slot's sub-rectangle of the render
						// target, with a[0] and a[1] for u and b[0] and b[1] for v.
						ax textureCoord = mRenderTarget.a(rowIndex, colIndex);
						textureArray2d[(vertexArrayIndex++)] = textureCoord.a[0];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.b[0];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.a[1];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.b[0];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.a[1];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.b[1];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.a[0];
						textureArray2d[(vertexArrayIndex++)] = textureCoord.b[1];
					}
				}
				vertexArrayIndex = 0;
				// Each of a quad's four vertices carries its slot number from getIndex, so the
				// shader can choose that slot's matrix and color.
				for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
					for (int colIndex = 0; colIndex < colNum; colIndex++) {
						int index = getIndex(rowIndex, colIndex);
						indexArray[(vertexArrayIndex++)] = index;
						indexArray[(vertexArrayIndex++)] = index;
						indexArray[(vertexArrayIndex++)] = index;
						indexArray[(vertexArrayIndex++)] = index;
					}
				}
				short[] indicesArray = new short[colNum * rowNum * 2 * 3];
				vertexArrayIndex = 0;
				for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
					for (int colIndex = 0; colIndex < colNum; colIndex++) {
						// Two triangles per quad, (0,1,2) and (0,2,3), from base rowIndex * colNum
						// * 4 + colIndex * 4; in a 3x3 grid, row 1, column 2 gives 12 + 8 = 20. A
						// 4x4 grid uses at most 64 vertices, well within short range.
						short index = (short) (rowIndex * (colNum * 4) + (colIndex * 4));
						indicesArray[(vertexArrayIndex++)] = index;
						indicesArray[(vertexArrayIndex++)] = (short) (index + 1);
						indicesArray[(vertexArrayIndex++)] = (short) (index + 2);
						indicesArray[(vertexArrayIndex++)] = index;
						indicesArray[(vertexArrayIndex++)] = (short) (index + 2);
						indicesArray[(vertexArrayIndex++)] = (short) (index + 2 + 1);
					}
				}
				mesh = new ad();
				mesh.a(vertexArray, textureArray2d, indicesArray, null, false);
				if (isDrawWithBatch()) {
					mesh.a(indexArray);
				}
				if (b_2.ak) {
					createShadowTexArray(mesh);
				}
				com.mitara.smengine.ct.n().d()
						.a("MESH_BATCH_9_CELLS" + id, mesh);
			}
			setMesh(mesh);
		}
	}

	/**
	 * Fills attribute 3 with zeros, 8 floats per slot; setNativeData overwrites it with computed
	 * values when b_2.ak holds and the material is an ab.
	 */
	private void createShadowTexArray(ad mesh) {
		int colNum = mLayoutProp.page_cell_col_num;
		int rowNum = mLayoutProp.page_cell_row_num;
		float[] vertexArrayTextureCoord = new float[colNum * rowNum * 4 * 2];
		int vertexArrayIndex = 0;
		for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
			for (int colIndex = 0; colIndex < colNum; colIndex++) {
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
				vertexArrayTextureCoord[(vertexArrayIndex++)] = 0.0f;
			}
		}
		mesh.a(3, vertexArrayTextureCoord);
	}

	private void createBatch() {
		// With b_2.ak, the render target is bound to unit 0 and the blur texture to unit 1;
		// otherwise the render target is the only image.
		if (isDrawWithBatch()) {
			if (b_2.ak) {
				setTextureName(0, mRenderTargetTextureName);
				setTextureName(1, "t_blur_background");
				getRenderState().c(false);
			} else {
				setImageName(mRenderTargetTextureName);
				getRenderState().c(true);
			}
			createPageMaterial();
			setRenderQueue(1);
			createBatchMesh();
		}
	}

	@Override
	protected void createPage() {
		createRenderTargetTexture();
		createPageBoundingRect();
		createBatch();
		int colNum = mLayoutProp.page_cell_col_num;
		int rowNum = mLayoutProp.page_cell_row_num;
		for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
			for (int colIndex = 0; colIndex < colNum; colIndex++) {
				int index = getIndex(rowIndex, colIndex);
				Cell cell = createCell(rowIndex, colIndex, getItemInfo(rowIndex, colIndex), mLayoutProp);
				com.mitara.smengine.b.g position = b_2.x[index];
				// Each cell's translation comes from the b_2.x table at its getIndex slot.
				cell.setTranslate(position.i, position.j, mZ);
				addChild(cell);
				cell.updateGeometricState();
			}
		}
		updateGeometricState();
	}

	public com.mitara.smengine.b.h[] getCurrentModularColorArray(int row, int col) {
		com.mitara.smengine.b.h[] tmp = null;
		// Keyed by the product row * col, so only grids of 9 or 16 slots are accepted and any
		// other product throws.
		switch (row * col) {
		case 9:
			tmp = mModularColorArray9;
			break;
		case 16:
			tmp = mModularColorArray16;
			break;
		default:
			throw new RuntimeException("unknown row num and col num : " + row + ", " + col);
		}
		return tmp;
	}

	public com.mitara.smengine.b.c[] getCurrentMatArray(int row, int col) {
		com.mitara.smengine.b.c[] tmp = null;
		switch (row * col) {
		case 9:
			tmp = mMatArray9;
			break;
		case 16:
			tmp = mMatArray16;
			break;
		default:
			throw new RuntimeException("unknown row num and col num : " + row + ", " + col);
		}
		return tmp;
	}

	@Override
	public void setNativeData(Camera camera) {
		int colNum = mLayoutProp.page_cell_col_num;
		int rowNum = mLayoutProp.page_cell_row_num;
		// Every slot starts marked empty; each Cell child clears the flag for its origin slot, and
		// slots still marked after the loop get a hidden matrix with no node.
		for (int i = 0; i < mNeedInvisibleList.length; i++) {
			mNeedInvisibleList[i] = true;
		}
		com.mitara.smengine.b.h[] modularColorArray = getCurrentModularColorArray(rowNum, colNum);
		setMVPMatrixArrayNum(rowNum * colNum);
		int newMatArrayIndex = 0;
		for (int i = 0; i < getChildCount(); i++) {
			SceneNode sn = getChildAt(i);
			if (sn instanceof Cell) {
				Cell cell = (Cell)sn;
				int pos = getIndex(cell.getOriginRowIndex(), cell.getOriginColIndex());
				// Cells hidden for batch drawing still claim their slot but get their matrix
				// computed with the hidden flag set.
				if (cell.isVisibilityForBatchDrawTarget()) {
					calculateMVPMatrixArrayData(camera, sn, pos, 1.0f, 1.0f, false, false);
				} else {
					calculateMVPMatrixArrayData(camera, sn, pos, 1.0f, 1.0f, true, false);
				}
				if (getMaterial().k) {
					calculateModeSpaceLightDirArrayData(cell, pos);
				}
				if (modularColorArray[pos] == null) {
					modularColorArray[pos] = new com.mitara.smengine.b.h();
				}
				if (a.a().c()) {
					cell.getColor(modularColorArray[pos]);
				} else {
					cell.getColor(modularColorArray[pos]);
				}
				if (b_2.ak && getMaterial() instanceof ab && mNeedUpdateUV) {
					sn.getSize(mSize);
					sn.getWorldTranslate(mPos);
					bg.a(mPos.i, mPos.j, mPos.k, false, mSize.i, mSize.j, mCellTextureCoordArray);
					// Flips v on the odd entries 1, 3, 5 and 7, so 0.25 becomes 0.75, before
					// copying the 8 values to offset 8 * pos.
					for (int j = 1; j < mCellTextureCoordArray.length; j += 2) {
						mCellTextureCoordArray[j] = 1 - mCellTextureCoordArray[j];
					}
					System.arraycopy(mCellTextureCoordArray, 0, mMeshTexTureCoordArray,
							8 * pos, mCellTextureCoordArray.length);
				}
				mNeedInvisibleList[pos] = false;
				newMatArrayIndex++;
			}
		}
		if (b_2.ak && getMaterial() instanceof ab && mNeedUpdateUV) {
			// The whole UV array is uploaded once, after every cell has written its part.
			getMesh().b(3, mMeshTexTureCoordArray);
		}
		for (int i = 0; i < mNeedInvisibleList.length; i++) {
			if (mNeedInvisibleList[i]) {
				calculateMVPMatrixArrayData(camera, null, i, 1.0f, 1.0f, true, false);
			}
		}
		// The counter only counts Cell children, and more cells than slots throws.
		if (newMatArrayIndex > rowNum * colNum) {
			throw new RuntimeException("mat array num error");
		}
		if (getMaterial() != null) {
			// The color array goes to material parameter 8 for a 9-slot grid and parameter 7
			// otherwise.
			if (modularColorArray.length == 9) {
				getMaterial().a(8, modularColorArray);
			} else {
				getMaterial().a(7, modularColorArray);
			}
		}
	}

	public void setNeedUpdateUV(boolean needUpdateUV) {
		mNeedUpdateUV = needUpdateUV;
	}

	@Override
	public void addMeshToRenderUnit(com.mitara.smengine.as ru) {
		super.addMeshToRenderUnit(ru);
		if (getMesh() != null) {
			int colNum = mLayoutProp.page_cell_col_num;
			int rowNum = mLayoutProp.page_cell_row_num;
			com.mitara.smengine.b.c[] matArray = getCurrentMatArray(rowNum, colNum);
			com.mitara.smengine.b.h[] modularColorArray = getCurrentModularColorArray(rowNum, colNum);
			// Clears every entry first, so the null check after the loop finds slots that no Cell
			// claimed this pass.
			for (int i = 0; i < matArray.length; i++) {
				com.mitara.smengine.b.c tmpMat = matArray[i];
				matArray[i] = null;
			}
			int newMatArrayIndex = 0;
			for (int i = 0; i < getChildCount(); i++) {
				SceneNode sn = getChildAt(i);
				if (sn instanceof Cell) {
					Cell cell = (Cell)sn;
					com.mitara.smengine.b.c mat = sn.getWorldMatrix();
					if (mat == null && dm.b) {
						log.c("DEBUG", "######### sn.getWorldMatrix() == null");
					}
					int pos = getIndex(cell.getOriginRowIndex(), cell.getOriginColIndex());
					// Visible cells contribute their world matrix by reference, and hidden cells
					// get the shared off-screen matrix.
					if (cell.isVisibilityForBatchDrawTarget()) {
						matArray[pos] = mat;
					} else {
						mMoveToOutOfScreenMatrix.a();
						mMoveToOutOfScreenMatrix.b(0.0f, 9999f, 0.0f);
						matArray[pos] = mMoveToOutOfScreenMatrix;
						if (mMoveToOutOfScreenMatrix == null && dm.b) {
							dm.a("DEBUG", "##### mMoveToOutOfScreenMatrix == null getMatColorArray(Matrix4f[] matarray,Vector4f[] colorarray) ");
						}
					}
					if (modularColorArray[pos] == null) {
						modularColorArray[pos] = new com.mitara.smengine.b.h();
					}
					if (a.a().c()) {
						cell.getColor(modularColorArray[pos]);
					} else {
						cell.getColor(modularColorArray[pos]);
					}
					newMatArrayIndex++;
				}
			}
			// Every unclaimed slot points at the same off-screen matrix, so the render unit never
			// receives a null entry.
			for (int i = 0; i < matArray.length; i++) {
				if (matArray[i] == null) {
					mMoveToOutOfScreenMatrix.a();
					mMoveToOutOfScreenMatrix.b(0.0f, 9999f, 0.0f);
					matArray[i] = mMoveToOutOfScreenMatrix;
				}
			}
			if (newMatArrayIndex > rowNum * colNum) {
				throw new RuntimeException("mat array num error");
			}
			// Both arrays go to the render unit as they are, holding references to the world
			// matrices and to the shared off-screen matrix.
			ru.a(matArray);
			ru.a(modularColorArray);
		}
	}

	public void setUseStaticGaussian(boolean useStaticGaussian) {
		dt pageConfig = dq.c().b(getLayStatus());
		// Switches only when the material is not already of the target type (ab for two textures,
		// q for one), so repeated calls change nothing. The 16-slot variant is chosen when b_2.aB
		// equals 4.
		if (useStaticGaussian && !(getMaterial() instanceof ab)) {
			setMaterial(com.mitara.smengine.c.h.a(b_2.aB == 4 ?
					"TwoTextureBatch16Material" : "TwoTextureBatch9Material"));
			getRenderState().j(false);
			setTextureName(1, "t_blur_background");
			createShadowTexArray(getMesh());
			getRenderState().c(false);
			mBatchShadowRect.setLayer(pageConfig.f);
		} else if (!useStaticGaussian && !(getMaterial() instanceof q)) {
			setMaterial(com.mitara.smengine.c.h.a(b_2.aB == 4 ?
					"TextureBatch16Material" : "TextureBatch9Material"));
			// Going back to one texture removes the UV attribute and unit 1's texture, and moves
			// the shadow rect to layer b instead of f.
			getMesh().a(3, null);
			setTextureName(1, null);
			getRenderState().c(true);
			mBatchShadowRect.setLayer(pageConfig.b);
		}
	}

	@Override
	public void draw(Camera camera) {
		// Only drawn when not culled: the special-cube mode draws every child except the
		// BatchShadow, batch mode draws the page mesh through super and then updates the Gaussian
		// UVs when b_2.ak holds, and otherwise each Cell is drawn before the shadow.
		if (!super.cull(camera)) {
			if (mNeedDrawSpecialCube) {
				for (int i = 0; i < getChildCount(); i++) {
					SceneNode sn = getChildAt(i);
					if (!(sn instanceof BatchShadow)) {
						sn.draw(camera);
					}
				}
			} else if (isDrawWithBatch()) {
				super.draw(camera);
				if (b_2.ak) {
					updateGaussianUV();
				}
			} else {
				for (int i = 0; i < getChildCount(); i++) {
					SceneNode sn = getChildAt(i);
					if (sn instanceof Cell) {
						sn.draw(camera);
					}
				}
				if (getBatchShadow() != null) {
					getBatchShadow().draw(camera);
				}
			}
		}
	}

	@Override
	public void writeXML(Element ele, Document doc) {
		Element pageEle = doc.createElement("PageWithRenderTarget");
		// When there is no render target the attribute holds the text "null".
		pageEle.setAttribute("mRenderTargetTextureName", mRenderTargetTextureName + "");
		pageEle.setAttribute("mRenderTarget", (mRenderTarget != null ? mRenderTarget.a() : "null") + "");
		super.writeXML(pageEle, doc);
		ele.appendChild(pageEle);
	}

	@Override
	public void updateLayer(int baseLayer) {
		super.updateLayer(baseLayer);
		dt pageConfig = dq.c().b(getLayStatus());
		// Overrides any layer the base call set with the configured page layer g plus baseLayer.
		setLayer(pageConfig.g + baseLayer);
	}

	public void setNeedDrawSpecialCube(boolean needDrawSpeciacCube) {
		mNeedDrawSpecialCube = needDrawSpeciacCube;
	}

	/**
	 * Does nothing when b_2.ak holds. Row counts other than 3 or 4 throw; the chosen material gets
	 * the light direction before it is applied to the page.
	 */
	public void enableLightEffect(float lightDirX, float lightDirY, float lightDirZ) {
		if (b_2.ak) {
			return;
		}
		LayoutProperty prop = b_2.a();
		String name = null;
		if (prop.page_cell_row_num == 3) {
			name = "TextureBatch9WithDirLightMaterial";
		} else if (prop.page_cell_row_num == 4) {
			name = "TextureBatch16WithDirLightMaterial";
		} else {
			throw new RuntimeException("Unknow multi page mode!!!!!!");
		}
		r material = (r)com.mitara.smengine.c.h.a(name);
		material.a(lightDirX, lightDirY, lightDirZ);
		material.a(true);
		setMaterial(material);
		if (mRenderTarget.b()) {
			material.a(0, new cn(5, 1, 1, 1));
		} else {
			material.a(0, new cn(1, 1, 1, 1));
		}
	}

	/**
	 * Restores the plain batch material for 3 or 4 rows, with unit 0's parameter set to (1, 1, 1,
	 * 1).
	 */
	public void disableLightEffect() {
		if (b_2.ak) {
			return;
		}
		LayoutProperty prop = b_2.a();
		String name = null;
		if (prop.page_cell_row_num == 3) {
			name = "TextureBatch9Material";
		} else if (prop.page_cell_row_num == 4) {
			name = "TextureBatch16Material";
		}
		com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a(name);
		material.a(0, new cn(1, 1, 1, 1));
		setMaterial(material);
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
	public void showOrHideGaussianBatchBackground(boolean show) {
		if (!b_2.ak) {
			mBatchBackground.removeFromParent();
			log.e("### not gaussian theme, should not invoke this interface");
			return;
		}
		if (show) {
			if (mBatchBackground.getParent() == null) {
				addChild(mBatchBackground);
			} else {
				log.e("###show  batch background has parent = " + getName());
			}
		} else {
			if (mBatchBackground.getParent() != null) {
				mBatchBackground.removeFromParent();
			} else {
				log.e("###hide batch background no parent.");
			}
		}
	}

}
