/*
 * Builds, at construction, a timeline of tweens that shift each cell in a list to the slot
 * Page.getBeforeOfIndex returns for its current index. Each cell is sorted by its slot index into
 * one of three kinds. Index 0 is reparented to the page at mPreCellParentIndex and moved. Nonzero
 * multiples of page_cell_row_num get a shrink-and-darken pulse plus a move. All others only move.
 * A generator per cell fills frame-based CellPassData records, and generateMultiCPDList staggers
 * their start times per page and turns them into SceneNodeTweenAnimation entries on timeLine.
 * Generators run in list order and share mPreCellParentIndex, so each cell's page index feeds the
 * next reparenting.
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

public class MultiPageHasEmptyCellRevertAnimation {
    private PageView mPageView;

    /**
     * Owned here and filled entirely by the constructor; callers reach it through getTimeLine, and
     * the constructor's listener, if not null, is attached to it.
     */
    private AnimationTimeLine timeLine = new AnimationTimeLine();
    /**
     * Frames are the unit each pass's start and end are given in; 40 frames span these 0.4
     * seconds, so frame 20 is the midpoint the end-to-end pulse turns around at.
     */
    private static final float TOTAL_DURATION = 0.4f;
    private static final float TOTAL_FRAME = 40.0f;
    private LayoutProperty mLayoutProp;

    /**
     * One generator per cell, filed by kind; generateMultiCPDList walks each kind list separately
     * to stagger start times.
     */
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();

    /**
     * Holds every generator in input order regardless of kind, and is used only to lengthen
     * change-parent passes.
     */
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataFullList = new ArrayList<CellAnimationPassDataGenerator>();

    private int mPreIndex = -1;

    private int mPreViewTouchedCellRowIndex;
    private int mPreViewTouchedCellColIndex;
    /**
     * Page index the next change-parent cell takes as its target page. It starts as the touched
     * page index, and every generator method overwrites it with the index of the page its cell
     * sits in, so reordering mAnimationCellList changes where change-parent cells land.
     */
    private int mPreCellParentIndex;
    /**
     * Set true at construction; nothing in this class sets it back to false.
     */
    public boolean mIsPlaying = false;
    public ArrayList<Cell> mAnimationCellList;
    public ArrayList<Page> animationPageList;

    public MultiPageHasEmptyCellRevertAnimation(PageView pageView, int previewTouchedPageIndex,
            int previewTouchedCellIndex, int previewTouchedCellRowIndex, int previewTouchedCellColIndex,
            ArrayList<Cell> pclist, ArrayList<Page> pagelist, Animation.AnimationListener listener) {
        mIsPlaying = true;
        mPageView = pageView;
        // The single-page layout supplies the page_cell_row_num that decides each cell's kind
        // below.
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        mPreViewTouchedCellRowIndex = previewTouchedCellRowIndex;
        mPreViewTouchedCellColIndex = previewTouchedCellColIndex;
        mAnimationCellList = pclist;
        animationPageList = pagelist;
        mPreIndex = previewTouchedCellIndex;
        mPreCellParentIndex = previewTouchedPageIndex;
        if (listener != null) {
            timeLine.setAnimationListener(listener);
        }
        // All tweens are built here, so the timeline is complete once the constructor returns.
        generateMultiCPDList();
    }

    public AnimationTimeLine getTimeLine() {
        return timeLine;
    }

    private void generateMultiCPDList() {
        mPageView.getCurrentPageCellCount();
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell pc = mAnimationCellList.get(i);
            int currRowIndex = pc.getRowIndex();
            int currColIndex = pc.getColIndex();
            // With page_cell_row_num 4, row 1 column 0 gives 4, a nonzero multiple of 4, so the
            // cell is end-to-end; row 1 column 2 gives 6 and is normal; only row 0 column 0 gives
            // 0 and is change-parent.
            int index = mLayoutProp.page_cell_row_num * currRowIndex + currColIndex;
            // Generators are created and run in list order, and each run rewrites the cell's row
            // and column and mPreCellParentIndex, so later cells see the effects of earlier ones.
            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(pc);
            if (index == 0) {
                capd.generateChangeParentCellPassData();
                mCellAnimationPassDataChangeParentList.add(capd);
            } else if (index % mLayoutProp.page_cell_row_num == 0) {
                capd.generateEndToEndCellPassData();
                mCellAnimationPassDataEndToEndList.add(capd);
            } else {
                capd.generateNormalCellPassData();
                mCellAnimationPassDataNormalList.add(capd);
            }

            mCellAnimationPassDataFullList.add(capd);
        }

        // Stagger step in seconds: within a run of consecutive same-page entries, the n-th entry
        // (counting from 0) is delayed n times this, so the third end-to-end cell on one page
        // starts 0.04 s after the first.
        float timeIncrease = 0.02f;
        Page preParent = null;
        Page myParent = null;
        int count = 0;

        for (int i = 0; i < mCellAnimationPassDataEndToEndList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataEndToEndList.get(i);
            // Parents are compared by identity and only with the previous entry, so count restarts
            // each time the page changes between neighbours, not once per distinct page.
            myParent = (Page) capd.mPC.getParent();
            if (myParent != preParent) {
                count = 0;
            }
            for (int j = 0; j < capd.CellPassDatas.size(); j++) {
                CellPassData cpd = capd.CellPassDatas.get(j);
                // Every pass of the cell is shifted by the same amount, so its shrink, grow, move
                // and timer stay aligned with each other.
                cpd.passStart = cpd.passStart + count * timeIncrease;
                generateCellAnimation(cpd, capd.mPC, null);
            }
            count++;
            preParent = myParent;
        }

        preParent = null;
        count = 0;
        CellPassData cpd;
        // Lengthens each change-parent cell's pass rather than delaying it, using count before
        // this entry's parent is compared, which is the previous entry's position in its same-page
        // run. For entries A, B, C on one page with C change-parent, count is 1 at C, so C's pass
        // lasts 0.02 s longer.
        for (int i = 0; i < mCellAnimationPassDataFullList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataFullList.get(i);
            myParent = (Page) capd.mPC.getParent();
            if (mCellAnimationPassDataChangeParentList.indexOf(capd) != -1) {
                cpd = capd.CellPassDatas.get(0);
                cpd.passDuration = cpd.passDuration + count * timeIncrease;
            }
            if (myParent != preParent) {
                count = 0;
            } else {
                count++;
            }
            preParent = myParent;
        }

        preParent = null;
        count = 0;
        // Must run after the duration loop above, because generateCellAnimation copies
        // passDuration into each tween when it creates it.
        for (int i = 0; i < mCellAnimationPassDataChangeParentList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataChangeParentList.get(i);
            myParent = (Page) capd.mPC.getParent();
            if (myParent != preParent) {
                count = 0;
            }
            // Change-parent and normal generators each create exactly one pass, so only index 0 is
            // read.
            cpd = capd.CellPassDatas.get(0);
            cpd.passStart = cpd.passStart + count * timeIncrease;
            generateCellAnimation(cpd, capd.mPC, null);
            count++;
            preParent = myParent;
        }

        preParent = null;
        count = 0;

        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            myParent = (Page) capd.mPC.getParent();
            if (myParent != preParent) {
                count = 0;
            }
            cpd = capd.CellPassDatas.get(0);
            cpd.passStart = cpd.passStart + count * timeIncrease;
            generateCellAnimation(cpd, capd.mPC, null);
            count++;
            preParent = myParent;
        }

    }

    /**
     * Creates up to four tweens on the cell, all placed at cpd.passStart with cpd.passDuration and
     * the same easing. Translate, scale and color tweens are created only when both of their
     * endpoints are set, and a timer tween only when mJustForTimer is set. A pass meeting none of
     * these adds nothing to the timeline.
     */
    private void generateCellAnimation(CellPassData cpd, Cell pc, Animation.AnimationListener l) {
        if (cpd.passFrom != null && cpd.passTo != null) {
            SceneNodeTweenAnimation passTranslate = new SceneNodeTweenAnimation(pc);
            passTranslate.setEasingInOutType(cpd.mEaseType);
            passTranslate.setDuration(cpd.passDuration);
            passTranslate.setFromTo(0, cpd.passFrom.x,
                    cpd.passFrom.y, cpd.passFrom.z, cpd.passTo.x, cpd.passTo.y, cpd.passTo.z);

            timeLine.setAnimation(cpd.passStart, passTranslate);

            if (cpd.passListener != null) {
                passTranslate.setAnimationListener(cpd.passListener);
            }
        }
        if (cpd.passScaleFrom != null && cpd.passScaleTo != null) {
            SceneNodeTweenAnimation passScale = new SceneNodeTweenAnimation(pc);
            passScale.setEasingInOutType(cpd.mEaseType);
            passScale.setDuration(cpd.passDuration);
            passScale.setFromTo(1, cpd.passScaleFrom.x,
                    cpd.passScaleFrom.y, cpd.passScaleFrom.z, cpd.passScaleTo.x,
                    cpd.passScaleTo.y, cpd.passScaleTo.z);
            timeLine.setAnimation(cpd.passStart, passScale);
        }
        if (cpd.passColorFrom != null && cpd.passColorTo != null) {
            SceneNodeTweenAnimation passColor = new SceneNodeTweenAnimation(pc);
            passColor.setEasingInOutType(cpd.mEaseType);
            passColor.setDuration(cpd.passDuration);
            passColor.setFromTo(3, cpd.passColorFrom.x,
                    cpd.passColorFrom.y, cpd.passColorFrom.z, cpd.passColorFrom.w,
                    cpd.passColorTo.x, cpd.passColorTo.y, cpd.passColorTo.z, cpd.passColorTo.w);
            timeLine.setAnimation(cpd.passStart, passColor);
        }

        if (cpd.mJustForTimer) {
            SceneNodeTweenAnimation passTimer = new SceneNodeTweenAnimation(pc);
            passTimer.setEasingInOutType(cpd.mEaseType);
            passTimer.setDuration(cpd.passDuration);
            // The timer tween carries fixed zero values; its part is to run for passDuration with
            // passListener attached, which is how end-to-end cells get the PushDown2 listener.
            passTimer.setFromTo(20, 0.0f, 0.0f);
            if (cpd.passListener != null) {
                if (LOG.ENABLE_DEBUG) {
                    LOG.i("############ passlistener != null");
                }
                passTimer.setAnimationListener(cpd.passListener);
            }

            timeLine.setAnimation(cpd.passStart, passTimer);
        }

    }

    /**
     * Builds the frame-based passes for one cell and moves the cell's row and column to its target
     * slot; each generate call appends new passes, and generateMultiCPDList makes one call per
     * instance.
     */
    class CellAnimationPassDataGenerator {
        public ArrayList<CellPassData> CellPassDatas = new ArrayList<CellPassData>();
        private Cell mPC;

        public CellAnimationPassDataGenerator(Cell pc) {
            mPC = pc;
        }

        public void generateChangeParentCellPassData() {
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            // Here index and target come from Page's own helpers, not from the page_cell_row_num
            // formula that classified the cell.
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex = Page.getBeforeOfIndex(index);
            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);
            cpd.passStartFrame = 0.0f;
            cpd.passEndFrame = TOTAL_FRAME;
            // change the parent
            Page targetPage = mPageView.getPageByIndex(mPreCellParentIndex);
            // The target page is read before mPreCellParentIndex is overwritten with the cell's
            // current page, so the next change-parent cell moves onto the page this one is
            // leaving.
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
            mPC.changeAncestor(targetPage);

            // Location is read after the reparenting, so the move starts from wherever
            // changeAncestor leaves the cell, while the other kinds start from a slot center.
            Vector3f currentPos = mPC.getLocation();
            cpd.passStartX = currentPos.getX();
            cpd.passStartY = currentPos.getY();
            cpd.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            cpd.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            // Depth stays at the source slot's center z for the whole move.
            cpd.passFrom = new Vector3f(cpd.passStartX, cpd.passStartY, Constants.pageCellCenterPoints[index].getZ());
            cpd.passTo = new Vector3f(cpd.passEndX, cpd.passEndY, Constants.pageCellCenterPoints[index].getZ());
            cpd.mEaseType = 15;
            cpd.passListener = new AnimationController.PushDownAnimationListener(mPC);
            cpd.generatePass();
            CellPassDatas.add(cpd);
            // Row and column are updated only after the target was derived from the old ones;
            // updating earlier would make the index point at the new slot.
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
        }

        /**
         * Four passes over 40 frames: frames 0 to 20 shrink to 0.88 and darken to 0.7, frames 20
         * to 40 return to full size and color, a full-length move runs alongside, and a timer from
         * frame 10 to frame 30 carries the PushDown2 listener.
         */
        public void generateEndToEndCellPassData() {
            CellPassData cpd1 = new CellPassData();
            cpd1.totalDuration = TOTAL_DURATION;
            cpd1.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex = Page.getBeforeOfIndex(index);

            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);
            cpd1.passStartFrame = 0.0f;
            cpd1.passEndFrame = TOTAL_FRAME / 2.0f;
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
            cpd2.passStartFrame = TOTAL_FRAME / 2.0f;
            cpd2.passEndFrame = TOTAL_FRAME;
            // The grow-back starts from copies of the shrink pass's end values, so the two halves
            // meet without a jump.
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
            cpd3.passStartFrame = 0.0f;
            cpd3.passEndFrame = TOTAL_FRAME;
            cpd3.passStartX = Constants.pageCellCenterPoints[index].getX();
            cpd3.passStartY = Constants.pageCellCenterPoints[index].getY();
            cpd3.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            cpd3.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            cpd3.passFrom = new Vector3f(cpd3.passStartX, cpd3.passStartY, Constants.pageCellCenterPoints[index].getZ());
            // Unlike the other kinds, this move ends at depth 0 rather than at the source slot's
            // depth.
            cpd3.passTo = new Vector3f(cpd3.passEndX, cpd3.passEndY, 0.0f);
            cpd3.mEaseType = 15;
            cpd3.passListener = new AnimationController.PushDownAnimationListener(mPC);
            cpd3.generatePass();
            CellPassDatas.add(cpd3);

            // timer for operation after cell animation finished
            CellPassData cpd4 = new CellPassData();
            cpd4.totalDuration = TOTAL_DURATION;
            cpd4.totalFrame = TOTAL_FRAME;
            cpd4.passStartFrame = TOTAL_FRAME / 4.0f;
            cpd4.passEndFrame = TOTAL_FRAME / 4.0f * 3.0f;
            cpd4.mJustForTimer = true;
            cpd4.mEaseType = 14;
            cpd4.passListener = new AnimationController.PushDown2AnimationListener(mPC);
            cpd4.generatePass();
            CellPassDatas.add(cpd4);

            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
            // This cell is not reparented, so the recorded index is the page it already sits on.
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
        }

        public void generateNormalCellPassData() {
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex = Page.getBeforeOfIndex(index);
            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);

            cpd.passStartFrame = 0.0f;
            cpd.passEndFrame = TOTAL_FRAME;

            cpd.passStartX = Constants.pageCellCenterPoints[index].getX();
            cpd.passStartY = Constants.pageCellCenterPoints[index].getY();
            cpd.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            cpd.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            // Starts from the source slot's center in x, y and z, not from the cell's current
            // location.
            cpd.passFrom = new Vector3f(Constants.pageCellCenterPoints[index]);
            cpd.passTo = new Vector3f(cpd.passEndX, cpd.passEndY, Constants.pageCellCenterPoints[index].getZ());
            cpd.mEaseType = 15;
            cpd.generatePass();
            CellPassDatas.add(cpd);
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
        }

    }
}
