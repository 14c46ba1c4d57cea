/*
 * A Page variant that builds each cell as a direct child of the page. createPage lays out a
 * row-by-column grid of Cells at fixed centres taken from Constants.pageCellCenterPoints.
 * initPageContent refreshes the camera and background image of the existing cells while
 * mIsPageContentInited is false.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class PageNoRenderTarget extends Page {

    public PageNoRenderTarget(String name, ArrayList<ItemInfo> ccList, String titleName) {
        super(name, ccList, titleName);
    }

    @Override
    protected Cell createCell(int row, int col, ItemInfo c, LayoutProperty lp) {
        String name;
        if (c == null) {
            // Empty slots are named from row and column, e.g. row 1, column 2 gives
            // "cell_empty12"; filled slots use the item id.
            name = "cell_empty" + row + col;
        } else {
            name = "cell " + c.id;
        }
        // Constructed with the page's own mLayoutProp, then given the caller's lp before create().
        Cell pc = new Cell(name, true, row, col, mZ, c, mLayoutProp);
        if (c != null) {
            if (c.id == -1L) {
            }
        }
        pc.setCamera(mCellCamera);
        pc.setLayoutProperty(lp);
        String backgroundImageName = getBackgroundImageName(row, col);
        pc.setBackgroundImageName(backgroundImageName);
        pc.create();
        return pc;
    }

    @Override
    protected void createPage() {
        // create bounding rect of single page
        createPageBoundingRect();

        int cellRowNum = mLayoutProp.page_cell_row_num;
        int cellColNum = mLayoutProp.page_cell_col_num;
        // Create cells
        for (int i = 0; i < cellRowNum; i++) {
            for (int j = 0; j < cellColNum; j++) {
                // The same index later selects the centre point for the cell.
                int index = getIndex(i, j);
                Cell pc = createCell(i, j, getItemInfo(i, j), mLayoutProp);
                Vector3f v = Constants.pageCellCenterPoints[index];
                // x and y come from the shared centre table; z is always the page's mZ.
                pc.setTranslate(v.x, v.y, mZ);
                addChild(pc);
                pc.updateGeometricState();
            }
        }
    }

    @Override
    public void doLayout() {
    }

    @Override
    protected void updateCellContent() {
        int cellColNum = mLayoutProp.page_cell_col_num;
        int cellRowNum = mLayoutProp.page_cell_row_num;
        // Nothing is refreshed when the item list is null or empty, and slots without a cell are
        // skipped.
        if (mItemInfoList != null && mItemInfoList.size() > 0) {
            for (int i = 0; i < cellRowNum; i++) {
                for (int j = 0; j < cellColNum; j++) {
                    int index = getIndex(i, j);
                    Cell pc = getCell(index);
                    if (pc != null) {
                        pc.setCamera(mCellCamera);
                        String backgroundImageName = getBackgroundImageName(i, j);
                        pc.setBackgroundImageName(backgroundImageName);
                        pc.create();
                    }
                }
            }
        }
    }
    
    @Override
    public void initPageContent() {
        // The cell refresh runs only while the content flag is unset, and Page's own
        // initialisation always follows it.
        if (!mIsPageContentInited) {
            updateCellContent();
        }
        super.initPageContent();
    }
    
    
}
