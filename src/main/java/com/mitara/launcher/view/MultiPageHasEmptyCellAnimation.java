/*
 * Animates a group of cells that each slide one slot onward in a paged grid to fill an empty cell.
 * The constructor stores the page view, the cell list and the index of the page holding the empty
 * slot, then at once builds and starts one AnimationTimeLine. For each cell, a nested generator
 * picks one of three pass recipes from the cell's slot index and writes the cell's new row and
 * column; one recipe also moves the cell to another page. The outer class then staggers pass start
 * times per page and turns every pass into tweens on the shared timeline. Cells are handled
 * strictly in list order, because each generator reads and rewrites the shared
 * mPreCellParentIndex.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.util.ArrayList;

public class MultiPageHasEmptyCellAnimation {

    /**
     * Every pass gets this duration and TOTAL_FRAME, so the frame ranges used below, such as 0 to
     * 20 or 10 to 30, are positions on this 40-frame scale; 0 to 20 is its first half.
     */
    private static final float TOTAL_DURATION = 0.4f;
    private static final float TOTAL_FRAME = 40;

    /**
     * Tweens for every cell are placed on this one timeline; getTimeLine hands it out so a caller
     * can work with the whole animation.
     */
    private AnimationTimeLine timeLine = new AnimationTimeLine();

    /**
     * A generator goes into exactly one of the normal, end-to-end and change-parent lists, chosen
     * by its slot index. It also always goes into the full list, which keeps the original cell
     * order.
     */
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataFullList = new ArrayList<CellAnimationPassDataGenerator>();

    private LayoutProperty mLayoutProp;
    private PageView mPageView;
    public boolean mIsPlaying = false;
    public ArrayList<Page> animationPageList;
    public ArrayList<Cell> mAnimationCellList;

    /**
     * Holds the index of the page that a last-of-page cell is moved into. It starts as the empty
     * page's index, and each generator overwrites it with the page of the cell just handled, so
     * its value depends on processing order.
     */
    private int mPreCellParentIndex;

    public MultiPageHasEmptyCellAnimation(PageView pageView, int emptyPageIndex, int emptyCellIndex
            , int EmptyCellRowIndex, int EmptyCellColIndex ,
            ArrayList<Cell> pclist, ArrayList<Page> pagelist, Animation.AnimationListener listener){
        mIsPlaying = true;
        mPageView = pageView;
        // The layout always comes from single-page mode; its page_cell_row_num decides which cells
        // count as row ends.
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        mAnimationCellList = pclist;
        animationPageList = pagelist;
        mPreCellParentIndex = emptyPageIndex;
        if (listener != null) {
            timeLine.setAnimationListener(listener);
        }
        // Generation and start happen inside the constructor. Calling playAnimation again would
        // run the generators on cells that have already been moved, and would add more generators
        // to the same lists.
        playAnimation();
    }

    public AnimationTimeLine getTimeLine() {
        return timeLine;
    }

    public void playAnimation() {
        generateMultiCPDList();
        timeLine.start();
    }

    private void generateMultiCPDList(){
        // The current page's cell count is used for every cell. With 9 cells, for example, the
        // cell at index 8 takes the change-parent path.
        int pageCellCount = mPageView.getCurrentPageCellCount();
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell pc = mAnimationCellList.get(i);

            int currRowIndex = pc.getRowIndex();
            int currColIndex = pc.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);

            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(pc);

            // The order of these tests matters: a last-of-page cell that is also at a row end only
            // changes parent. With page_cell_row_num 3, index 5 gives (5 + 1) % 3 == 0, so it is a
            // row end; index 4 is normal.
            if (index == pageCellCount - 1) {
                capd.generateChangeParentCellPassData();
                mCellAnimationPassDataChangeParentList.add(capd);
            } else if ((index + 1) % mLayoutProp.page_cell_row_num == 0) {
                capd.generateEndToEndCellPassData();
                mCellAnimationPassDataEndToEndList.add(capd);
            } else {
                capd.generateNormalCellPassData();
                mCellAnimationPassDataNormalList.add(capd);
            }
            mCellAnimationPassDataFullList.add(capd);
        }

        // Each later cell on the same page starts 0.02 s after the one before it in the same list.
        // The count restarts whenever the parent differs from the previous entry's parent, so
        // three row-end cells on one page start at +0, +0.02 and +0.04.
        float timeIncrease = 0.02f;
        float passStart;
        Page preParent = null;
        int count = 0;

        for(int i = 0; i < mCellAnimationPassDataEndToEndList.size(); i++){
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataEndToEndList.get(i);
            Page myParent = (Page)capd.mPC.getParent();
            if(myParent != preParent){
                count = 0;
            }
            // All four passes of a row-end cell get the same offset, which keeps scale, color,
            // translation and timer in step.
            for(int j = 0; j < capd.CellPassDatas.size(); j++){
                CellPassData cpd = capd.CellPassDatas.get(j);
                passStart = cpd.passStart + count * timeIncrease;
                cpd.passStart = passStart;
                generateCellAnimation(cpd, capd.mPC, null);
            }
            count++;
            preParent = myParent;
        }

        preParent = null;
        count = 0;

        float passDuration;

        // This loop only lengthens change-parent passes and schedules nothing, so it must run
        // before the change-parent loop copies passDuration into a tween. The count is read before
        // it is updated for the current cell, so it is the run position of the preceding cell in
        // the full list. If the two cells before a change-parent cell share a page, count is 1 and
        // its pass lasts 0.02 s longer.
        for(int i = 0; i < mCellAnimationPassDataFullList.size(); i++){
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataFullList.get(i);
            // The parent is read after the generators have run, so a change-parent cell already
            // reports its new page here.
            Page myParent = (Page)capd.mPC.getParent();

            if (mCellAnimationPassDataChangeParentList.indexOf(capd) != -1) {
                CellPassData cpd = capd.CellPassDatas.get(0);
                passDuration = cpd.passDuration + count * timeIncrease;
                cpd.passDuration = passDuration;
            }
            if(myParent != preParent){
                count = 0;
            } else {
                count++;
            }

            preParent = myParent;
        }

        preParent = null;
        count = 0;

        for(int i = 0; i < mCellAnimationPassDataChangeParentList.size(); i++){
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataChangeParentList.get(i);
            Page myParent = (Page)capd.mPC.getParent();
            if(myParent != preParent){
                count = 0;
            }

            // A change-parent cell has a single pass, at index 0; only that pass is offset and
            // scheduled.
            CellPassData cpd = capd.CellPassDatas.get(0);

            passStart = cpd.passStart + count * timeIncrease;
            cpd.passStart= passStart;

            generateCellAnimation(cpd, capd.mPC, null);
            count++;

            preParent = myParent;
        }

        preParent = null;
        count = 0;

        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            Page myParent = (Page)capd.mPC.getParent();
            if (myParent != preParent) {
                count = 0;
            }

            // A normal cell also has a single pass, staggered per page the same way as the other
            // lists.
            CellPassData cpd = capd.CellPassDatas.get(0);

            passStart = cpd.passStart + count * timeIncrease;
            cpd.passStart = passStart;

            generateCellAnimation(cpd, capd.mPC, null);
            count++;

            preParent = myParent;
        }
    }

    /**
     * Turns one pass into up to four tweens on the cell, all sharing the pass's easing type,
     * duration and start time. A tween is made only when both its from and to values are set, so a
     * pass may add scale and color but no movement, as the row-end shrink passes do.
     */
    private void generateCellAnimation(CellPassData cpd,  Cell pc , Animation.AnimationListener listener){
        //translate
        if(cpd.passFrom != null && cpd.passTo != null){
            SceneNodeTweenAnimation passTranslate = new SceneNodeTweenAnimation(pc);
            passTranslate.setEasingInOutType(cpd.mEaseType);
            passTranslate.setDuration(cpd.passDuration);
            passTranslate.setFromTo(0, cpd.passFrom.x, cpd.passFrom.y, cpd.passFrom.z,
                    cpd.passTo.x, cpd.passTo.y, cpd.passTo.z);
            timeLine.setAnimation(cpd.passStart, passTranslate);

            // The pass listener is attached to the movement tween, so it belongs to the same time
            // window as the slide.
            if (cpd.passListener != null) {
                passTranslate.setAnimationListener(cpd.passListener);
            }
        }

        //scale
        if(cpd.passScaleFrom != null && cpd.passScaleTo != null){
            SceneNodeTweenAnimation passScale = new SceneNodeTweenAnimation(pc);
            passScale.setEasingInOutType(cpd.mEaseType);
            passScale.setDuration(cpd.passDuration);
            passScale.setFromTo(1, cpd.passScaleFrom.x, cpd.passScaleFrom.y, cpd.passScaleFrom.z,
                            cpd.passScaleTo.x, cpd.passScaleTo.y, cpd.passScaleTo.z);
            timeLine.setAnimation(cpd.passStart, passScale);
        }

        //color
        if(cpd.passColorFrom != null && cpd.passColorTo != null){
            SceneNodeTweenAnimation passColor = new SceneNodeTweenAnimation(pc);
            passColor.setEasingInOutType(cpd.mEaseType);
            passColor.setDuration(cpd.passDuration);
            passColor.setFromTo(3, cpd.passColorFrom.x, cpd.passColorFrom.y, cpd.passColorFrom.z, cpd.passColorFrom.w,
                    cpd.passColorTo.x, cpd.passColorTo.y, cpd.passColorTo.z, cpd.passColorTo.w);
            timeLine.setAnimation(cpd.passStart, passColor);
        }

        //timer
        if(cpd.mJustForTimer){
            // A timer pass moves nothing; it tweens from 0 to 0 only so that its listener is tied
            // to the pass's time window.
            SceneNodeTweenAnimation passTimer = new SceneNodeTweenAnimation(pc);
            passTimer.setEasingInOutType(cpd.mEaseType);
            passTimer.setDuration(cpd.passDuration);
            passTimer.setFromTo(20, 0f, 0f);
            if (cpd.passListener != null) {
                if (LOG.ENABLE_DEBUG) LOG.i("############ passlistener != null");
                passTimer.setAnimationListener(cpd.passListener);
            }
            timeLine.setAnimation(cpd.passStart, passTimer);
        }
    }

    /**
     * Builds the pass data for one cell and then writes its new slot. The generate methods read
     * the cell's current row and column and overwrite them, so only one of them should run, and
     * only once, per cell.
     */
    class CellAnimationPassDataGenerator {
        public ArrayList<CellPassData> CellPassDatas = new ArrayList<CellPassData>();
        private Cell mPC;

        public CellAnimationPassDataGenerator(Cell pc) {
            mPC = pc;
        }

        /**
         * Handles the last cell of a page: it moves the cell under the page whose index is in
         * mPreCellParentIndex, then slides it from its location to the target slot's center over
         * the whole 40-frame span.
         */
        public void generateChangeParentCellPassData(){
            //the last cell of its page moves over to another page
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            // The target slot comes from getAfterOfIndex. The cell is animated to that slot's
            // center point and given its row and column after the pass is built.
            int targetPosIndex = Page.getAfterOfIndex(index);
            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);

            cpd.passStartFrame = 0f;
            cpd.passEndFrame = 40f;

            // change parent
            Page addPage = mPageView.getPageByIndex(mPreCellParentIndex);
            // The target page is looked up first. Only then is mPreCellParentIndex set to the page
            // the cell is leaving, before changeAncestor, so the next cell handled sees the old
            // page.
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC
                    .getParent());
            mPC.changeAncestor(addPage);

            // The location is read after the reparent, so the start point is whatever getLocation
            // reports once the cell sits under its new page.
            Vector3f currentPos = mPC.getLocation();
            cpd.passStartX = currentPos.getX();
            cpd.passStartY = currentPos.getY();
            cpd.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            cpd.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            cpd.passFrom = new Vector3f(cpd.passStartX,  cpd.passStartY, currentPos.z);
            cpd.passTo = new Vector3f(cpd.passEndX, cpd.passEndY, currentPos.z);
            cpd.mEaseType = 15;
            cpd.passListener = new AnimationController.PushDownAnimationListener(mPC);
            cpd.generatePass();
            CellPassDatas.add(cpd);

            // update the easing cell attribute
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
        }

        /**
         * Handles a row-end cell with four passes. The cell shrinks to 0.88 and dims to 0.7 over
         * frames 0 to 20 and is restored over 20 to 40. It moves from its slot center to the
         * target slot center over 0 to 40, and a timer over 10 to 30 carries a second listener.
         */
        public void generateEndToEndCellPassData(){
            CellPassData cpd1 = new CellPassData();
            cpd1.totalDuration = TOTAL_DURATION;
            cpd1.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex = Page.getAfterOfIndex(index);
            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);

            cpd1.passStartFrame = 0f;
            cpd1.passEndFrame = 20f;

            cpd1.passScaleFrom = new Vector3f(1.0f, 1.0f, 1.0f);
            cpd1.passScaleTo = new Vector3f(0.88f, 0.88f, 1.0f);

            cpd1.passColorFrom = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            cpd1.passColorTo = new Vector4f(0.7f, 0.7f, 0.7f, 1.0f);

            cpd1.mEaseType = 13;
            cpd1.generatePass();
            CellPassDatas.add(cpd1);

            CellPassData cpd2 = new CellPassData();
            cpd2.totalDuration = TOTAL_DURATION;
            cpd2.totalFrame = TOTAL_FRAME;

            cpd2.passStartFrame = 20f;
            cpd2.passEndFrame = 40f;

            // The second half starts from copies of the first half's end values, so scale and
            // color carry on exactly where they stopped.
            cpd2.passScaleFrom = new Vector3f(cpd1.passScaleTo);
            cpd2.passScaleTo = new Vector3f(1.0f, 1.0f, 1.0f);

            cpd2.passColorFrom = new Vector4f(cpd1.passColorTo);
            cpd2.passColorTo = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);

            cpd2.mEaseType = 14;

            cpd2.generatePass();
            CellPassDatas.add(cpd2);

            CellPassData cpd3 = new CellPassData();
            cpd3.totalDuration = TOTAL_DURATION;
            cpd3.totalFrame = TOTAL_FRAME;

            cpd3.passStartFrame = 0f;
            cpd3.passEndFrame = 40f;

            // Unlike the other two recipes, the start point is the slot's fixed center point
            // rather than the cell's current location.
            cpd3.passStartX = Constants.pageCellCenterPoints[index].getX();
            cpd3.passStartY = Constants.pageCellCenterPoints[index].getY();

            cpd3.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            cpd3.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();

            cpd3.passFrom = new Vector3f(cpd3.passStartX, cpd3.passStartY, Constants.pageCellCenterPoints[index].getZ());
            // The end z is 0, while the start z comes from the source slot's center point.
            cpd3.passTo = new Vector3f(cpd3.passEndX, cpd3.passEndY, 0.0f);
            cpd3.mEaseType = 15;

            cpd3.passListener = new AnimationController.PushDownAnimationListener(mPC);
            cpd3.generatePass();
            CellPassDatas.add(cpd3);

            CellPassData cpd4 = new CellPassData();
            cpd4.totalDuration = TOTAL_DURATION;
            cpd4.totalFrame = TOTAL_FRAME;

            cpd4.passStartFrame = 10f;
            cpd4.passEndFrame = 30f;
            cpd4.mJustForTimer = true;

            cpd4.mEaseType = 14;
            cpd4.passListener = new AnimationController.PushDown2AnimationListener(mPC);
            cpd4.generatePass();
            CellPassDatas.add(cpd4);

            // update the easing cell attribute
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
            // Records this cell's page, which does not change here, so a later change-parent cell
            // is moved into it.
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC
                    .getParent());
        }

        /**
         * Handles a normal cell: a single slide from its current location to the target slot's
         * center, keeping its z, over the full 40-frame span.
         */
        public void generateNormalCellPassData(){
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex = Page.getAfterOfIndex(index);
            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);

            cpd.passStartFrame = 0f;
            cpd.passEndFrame = 40f;

            Vector3f currentLocation = mPC.getLocation();

            cpd.passStartX = currentLocation.x;
            cpd.passStartY = currentLocation.y;

            cpd.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            cpd.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();

            cpd.passFrom = new Vector3f(cpd.passStartX, cpd.passStartY, currentLocation.z);
            cpd.passTo = new Vector3f(cpd.passEndX, cpd.passEndY, currentLocation.z);

            cpd.mEaseType = 15;
            cpd.generatePass();
            CellPassDatas.add(cpd);

            // update the easing cell attribute
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);

            // As in the row-end recipe, this records the cell's page for a later change-parent
            // cell to move into.
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
        }
    }

}
