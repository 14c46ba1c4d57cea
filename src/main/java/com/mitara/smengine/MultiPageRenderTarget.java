/*
 * Maps a cell (row, column) of a grid spread over several pages onto one shared render target, as
 * either normalized texture coordinates or a pixel viewport. Each page is a block of mRowNum ×
 * mColNum cells, and each cell is mCellWidth × mCellHeight pixels. Pages sit two per row of the
 * target, so getUV and getViewPort both first turn the page index into a page row and column with
 * createRowColIndex, then offset the cell by whole page blocks. A negative page index, passed by
 * the two-argument overrides, means the page at the target's origin.
 */
package com.mitara.smengine;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.math.Vector2f;

public class MultiPageRenderTarget extends RenderTarget{
    private static final LOG log = LOG.getInstance(MultiPageRenderTarget.class);

    private int mCellWidth;
    private int mCellHeight;

    private int mRowNum;
    private int mColNum;

    /**
     * Size of one pixel in normalized texture units, so a pixel offset times this step gives a U
     * or V coordinate; set once from the target size.
     */
    private float mRTWidthStep;
    private float mRTHeightStep;

    public MultiPageRenderTarget(String name, int cellWidth, int cellHeight, int rowNum, int colNum, int rtWidth, int rtHeight) {
        super(name, rtWidth, rtHeight);

        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mRowNum = rowNum;
        mColNum = colNum;

        mRTWidthStep = 1.f/rtWidth;
        mRTHeightStep = 1.f/rtHeight;
    }

    @Override
    public UV getUV(int rowIndex, int colIndex){
        return getUV(rowIndex, colIndex, -1);
    }

    public UV getUV(int rowIndex, int colIndex, int pageIndex){
        Vector2f result = createRowColIndex(pageIndex);
        final int pageInScreenRow = (int)result.x;
        final int pageInScreenCol = (int)result.y;

        // Example: cell width 64, 4 columns per page, target width 512, colIndex 1, page column 1
        // gives pixel x 64 + 256 = 320, so startU is 0.625 and endU is 0.75.
        float startU = mRTWidthStep * (mCellWidth * colIndex + mCellWidth * mColNum * pageInScreenCol);
        float startV = mRTHeightStep * (mCellHeight * rowIndex + mCellHeight * mRowNum * pageInScreenRow);

        float endU = startU + mRTWidthStep * mCellWidth;
        float endV = startV + mRTHeightStep * mCellHeight;

        UV uv = new UV();
        uv.u = new float[]{startU, endU};
        uv.v = new float[]{startV, endV};

        return uv;
    }

    @Override
    public ViewPort getViewPort(int rowIndex, int colIndex){
        return getViewPort(rowIndex, colIndex, -1);
    }

    /**
     * Gives the same rectangle as the three-argument getUV, but in pixels rather than normalized
     * units.
     */
    public ViewPort getViewPort(int rowIndex, int colIndex, int pageIndex){

        Vector2f result = createRowColIndex(pageIndex);
        final int pageInScreenRow = (int)result.x;
        final int pageInScreenCol = (int)result.y;

        final int startx = (mCellWidth * colIndex + mCellWidth * mColNum * pageInScreenCol);
        final int starty = (mCellHeight * rowIndex + mCellHeight * mRowNum * pageInScreenRow);

        return new ViewPort(startx, starty, mCellWidth, mCellHeight);
    }

    private Vector2f createRowColIndex(int pageIndex){
        Vector2f result;
        if(pageIndex < 0){
            result = new Vector2f(0f, 0f);
        }else{
            int pageInScreenIndex = pageIndex;
            result = new Vector2f();
            if (Constants.sPageMode == 2 || Constants.sPageMode == 5) {
                // page modes 2 and 5 do nothing
            } else {
            }
            // Pages fill two columns per row: page 0 maps to (0,0), page 1 to (0,1), page 2 to
            // (1,0) and page 3 to (1,1).
            final float floor = pageInScreenIndex / 2.f;
            final int newRowIndex = (int) Math.floor(floor);
            final int newColIndex = pageInScreenIndex % 2;
            result.set(newRowIndex, newColIndex);
        }

        return result;
    }
}
