/*
 * Splits one offscreen target into a grid of equal cells of rowNum rows by colNum columns, and
 * gives the texture UV range and pixel viewport for any cell.
 */
package com.mitara.smengine;

public class PageRenderTarget extends RenderTarget
{
    private int mRowNum;
    private int mColNum;

    private int mCellWidth;
    private int mCellHeight;

    private float mWidthStep;
    private float mHeightStep;

    public PageRenderTarget(String name,int cellWidth,int cellHeight,int rowNum,int colNum)
    {
        super(name, cellWidth * colNum, cellHeight * rowNum);

        mRowNum = rowNum;
        mColNum = colNum;

        mCellHeight = cellHeight;
        mCellWidth = cellWidth;

        // The reciprocal of the full size in pixels, so that multiplying by a pixel offset yields
        // a normalized texture coordinate.
        mWidthStep = 1.0f / (cellWidth * colNum);
        mHeightStep = 1.0f / (cellHeight * rowNum);
    }

    @Override
    public UV getUV(int row,int column)
    {
        // For cellWidth 64 and colNum 4 the step is 1/256, so column 1 gives u from 0.25 to 0.5;
        // indices are not range-checked.
        float startu = mWidthStep * mCellWidth * column;
        float startv = mHeightStep * mCellHeight * row;

        float endu = startu + mWidthStep * mCellWidth;
        float endv = startv + mHeightStep * mCellHeight;

        UV retUV = new UV();
        retUV.u = new float[]{startu,endu};
        retUV.v = new float[]{startv,endv};

        return retUV;
    }

    @Override
    public ViewPort getViewPort(int row,int column)
    {
        // The viewport origin is the cell's pixel offset, its size is one cell.
        int startx = mCellWidth * column;
        int starty = mCellHeight * row;

        ViewPort retViewPort = new ViewPort(startx,starty,mCellWidth,mCellHeight);

        return retViewPort;
    }
}
