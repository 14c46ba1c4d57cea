/*
 * Animates a list of cells one slot backward or forward across pages; the constructor stores its
 * inputs and at once builds and starts the animation. Each cell is sorted by its slot index into
 * one of three kinds: a plain move, a move from a slot at a multiple of page_cell_row_num that
 * also shrinks, dims and restores the cell, or a move that first reparents the cell into another
 * page. An inner generator fills CellPassData records for each kind and updates the cell's row and
 * column. Cells sharing a parent page are then staggered in time, and every pass becomes tweens on
 * one shared AnimationTimeLine.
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

public class MultiPageAnimation {
    /**
     * Values compared with mToward: 0 sends each cell to the slot from Page.getBeforeOfIndex, and
     * any other value to the slot from Page.getAfterOfIndex.
     */
    private static final int preview = 0;
    private static final int afterword = 1;

    private PageView mPageView;
    private LayoutProperty mLayoutProp;

    private Page mColliderPage;
    private Page mCollidedPage;

    private int mColliderRowIndex;
    private int mColliderColIndex;

    private int mCollidedRowIndex;
    private int mCollidedColIndex;

    private int mToward;

    //cell to all cell in current page
    private ArrayList<Cell> mPageCellList = new ArrayList<Cell>();

    //cell which will organize to its position
    public ArrayList<Cell> mAnimationCellList = new ArrayList<Cell>();

    /**
     * Each pass sets its frame range as a share of TOTAL_FRAME, so the end-to-end pulse, for
     * example, splits at frame 20 of 40.
     */
    private static final float TOTAL_DURATION = 0.4f;
    private static final float TOTAL_FRAME = 40.0f;

    /**
     * Every tween built here is placed on this one timeline, which is started only after all
     * passes are added; getTimeLine hands it to callers.
     */
    private AnimationTimeLine timeLine = new AnimationTimeLine();

    /**
     * Generators sorted by kind; each kind gets its own stagger loop before its tweens are built.
     */
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();
    /**
     * Every generator in input order, whatever its kind, used only to measure runs of consecutive
     * cells on the same parent page.
     */
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataFullList = new ArrayList<CellAnimationPassDataGenerator>();
    /**
     * Page index passed from one generator to the next: it starts as the collider page's index,
     * each generator overwrites it with its cell's parent page, and a change-parent generator
     * moves its cell into the page this held before, so the order of the input list decides where
     * a reparented cell lands.
     */
    private int mPreCellParentIndex;
    private Page mFocusPage;
    public ArrayList<Page> animationPageList;
    public boolean mIsPlaying = false;

    public MultiPageAnimation(PageView pageView, Page colliderPage, Page collidedPage,
                         int colliderRowIndex, int colliderColIndex,
                         int collidedCellRowIndex, int collidedCellColIndex,
                         ArrayList<Cell> cellList, ArrayList<Page> pageList, int toward, Animation.AnimationListener listener) {
        mIsPlaying= true;
        mPageView = pageView;
        mColliderPage = colliderPage;
        mCollidedPage = collidedPage;
        mAnimationCellList = cellList;
        animationPageList = pageList;
        // Slot kinds are decided with the single-page layout's page_cell_row_num, whatever mode is
        // current.
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        mToward = toward;
        mPreCellParentIndex = mPageView.getPageIndex(mColliderPage);
        // The listener must be attached here, before playAnimation, because the timeline is
        // already running when the constructor returns.
        if (listener != null) {
            timeLine.setAnimationListener(listener);
        }
        playAnimation();
    }

    public AnimationTimeLine getTimeLine() {
        return timeLine;
    }

    public void playAnimation() {
        //cal all cell of this page's pass data
        generateMultiCPDList();

        timeLine.start();
    }

    /**
     * Builds pass data for every cell, then adds tweens kind by kind, shifting start times so
     * cells on the same page follow one another.
     */
    private void generateMultiCPDList() {
        int pageCellCount;
        // Slots per page, used only in the forward direction to find the last slot of a page.
        if (Constants.sPageStyle == 1)
            pageCellCount = 9;
        else
            pageCellCount = 16;
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell cell = mAnimationCellList.get(i);
            int currRowIndex = cell.getRowIndex();
            int currColIndex = cell.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            CellAnimationPassDataGenerator passDataGenerator = new CellAnimationPassDataGenerator(
                    cell);
            // If page_cell_row_num were 4 with 16 slots, direction 0 would reparent slot 0, treat
            // slots 4, 8 and 12 as end-to-end and move the rest normally; the other direction
            // reparents slot 15 and treats slots 3, 7 and 11 as end-to-end.
            if (mToward == preview) {
                if (index == 0) {
                    passDataGenerator.generateChangeParentCellPassData();
                    mCellAnimationPassDataChangeParentList.add(passDataGenerator);
                } else if (index % mLayoutProp.page_cell_row_num == 0) {
                    // end to end
                    passDataGenerator.generateEndToEndCellPassData();
                    mCellAnimationPassDataEndToEndList.add(passDataGenerator);
                } else {
                    passDataGenerator.generateNormalCellPassData();
                    mCellAnimationPassDataNormalList.add(passDataGenerator);
                }
            } else {
                if (index == pageCellCount - 1) {
                    // last one, change parent
                    passDataGenerator.generateChangeParentCellPassData();
                    mCellAnimationPassDataChangeParentList.add(passDataGenerator);
                } else if ((index + 1) % mLayoutProp.page_cell_row_num == 0) {
                    // end to end
                    passDataGenerator.generateEndToEndCellPassData();
                    mCellAnimationPassDataEndToEndList.add(passDataGenerator);
                } else {
                    passDataGenerator.generateNormalCellPassData();
                    mCellAnimationPassDataNormalList.add(passDataGenerator);
                }
            }
            // The generators above have already changed the cell's row, column and possibly its
            // parent, so later loops see the new state.
            mCellAnimationPassDataFullList.add(passDataGenerator);
        }
        Page myParent;
        Page preParent = null;
        int count = 0;
        // Stagger step: the nth cell of a run on one parent page is offset by n times 0.02, so the
        // third such cell gets 0.04.
        float timeIncrease = 0.02f;
        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator passDataGenerator = mCellAnimationPassDataNormalList
                    .get(i);
            myParent = (Page) passDataGenerator.mPC.getParent();
            // The count restarts whenever the parent differs from the previous cell's, so a page
            // that reappears after another page also restarts at zero.
            if (myParent != preParent) {
                count = 0;
            }
            // A normal generator holds exactly one pass.
            CellPassData passData = passDataGenerator.CellPassDatas.get(0);
            passData.passStart += count * timeIncrease;
            generateCellAnimation(passData, passDataGenerator.mPC, null);
            count++;
            preParent = myParent;
        }
        preParent = null;
        count = 0;
        for (int i = 0; i < mCellAnimationPassDataEndToEndList.size(); i++) {
            CellAnimationPassDataGenerator passDataGenerator = mCellAnimationPassDataEndToEndList
                    .get(i);
            myParent = (Page) passDataGenerator.mPC.getParent();
            if (myParent != preParent) {
                count = 0;
            }
            // All four passes of an end-to-end cell get the same offset, keeping its pulse, move
            // and timer aligned.
            for (int j = 0; j < passDataGenerator.CellPassDatas.size(); j++) {
                CellPassData passData = passDataGenerator.CellPassDatas.get(j);
                passData.passStart += count * timeIncrease;
                generateCellAnimation(passData, passDataGenerator.mPC, null);
            }
            count++;
            preParent = myParent;
        }
        preParent = null;
        count = 0;
        // stretch the duration of change-parent cells by their order within their page
        for (int i = 0; i < mCellAnimationPassDataFullList.size(); i++) {
            CellAnimationPassDataGenerator passDataGenerator = mCellAnimationPassDataFullList
                    .get(i);
            myParent = (Page) passDataGenerator.mPC.getParent();
            // The extra duration uses the count left by the cell before, so for parents A, A, A, B
            // where the B cell is change-parent, its duration grows by 2 × 0.02 = 0.04 from the
            // preceding run on A.
            if (mCellAnimationPassDataChangeParentList.indexOf(passDataGenerator) != -1) {
                CellPassData passData = passDataGenerator.CellPassDatas.get(0);
                // This must happen before the last loop builds the change-parent tweens, since
                // generateCellAnimation reads passDuration.
                passData.passDuration += count * timeIncrease;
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
        // stagger the start time of change-parent cells within each parent page
        for (int i = 0; i < mCellAnimationPassDataChangeParentList.size(); i++) {
            CellAnimationPassDataGenerator passDataGenerator = mCellAnimationPassDataChangeParentList
                    .get(i);
            myParent = (Page) passDataGenerator.mPC.getParent();
            if (myParent != preParent) {
                count = 0;
            }
            CellPassData passData = passDataGenerator.CellPassDatas.get(0);
            passData.passStart += count * timeIncrease;
            generateCellAnimation(passData, passDataGenerator.mPC, null);
            count++;
            preParent = myParent;
        }
    }

    /**
     * Turns one pass into up to four tweens on the same cell, each placed on the timeline at
     * passStart with the pass's duration and ease type; a pass with none of these fields set adds
     * nothing.
     */
    private void generateCellAnimation(CellPassData passData, Cell cell, Animation.AnimationListener listener) {
        // Position tween, built only when both end vectors are present; its listener is the one a
        // translating pass carries.
        if (passData.passFrom != null && passData.passTo != null) {
            SceneNodeTweenAnimation passTranslate = new SceneNodeTweenAnimation(cell);
            passTranslate.setEasingInOutType(passData.mEaseType);
            passTranslate.setDuration(passData.passDuration);
            passTranslate.setFromTo(0,
                    passData.passFrom.x, passData.passFrom.y, passData.passFrom.z,
                    passData.passTo.x, passData.passTo.y, passData.passTo.z);
            timeLine.setAnimation(passData.passStart, passTranslate);
            if (passData.passListener != null)
                passTranslate.setAnimationListener(passData.passListener);
        }

        if (passData.passScaleFrom != null && passData.passScaleTo != null) {
            SceneNodeTweenAnimation passScale = new SceneNodeTweenAnimation(cell);
            passScale.setEasingInOutType(passData.mEaseType);
            passScale.setDuration(passData.passDuration);
            passScale.setFromTo(1,
                    passData.passScaleFrom.x, passData.passScaleFrom.y, passData.passScaleFrom.z,
                    passData.passScaleTo.x, passData.passScaleTo.y, passData.passScaleTo.z);
            timeLine.setAnimation(passData.passStart, passScale);
        }

        // Color tween passes all four components of both vectors, from first then to.
        if (passData.passColorFrom != null && passData.passColorTo != null) {
            SceneNodeTweenAnimation passColor = new SceneNodeTweenAnimation(cell);
            passColor.setEasingInOutType(passData.mEaseType);
            passColor.setDuration(passData.passDuration);
            passColor.setFromTo(3,
                    passData.passColorFrom.x, passData.passColorFrom.y, passData.passColorFrom.z,
                    passData.passColorFrom.w, passData.passColorTo.x, passData.passColorTo.y,
                    passData.passColorTo.z, passData.passColorTo.w);
            timeLine.setAnimation(passData.passStart, passColor);
        }

        // A timer pass tweens from 0 to 0, so it changes nothing visible and serves to run
        // passListener over its time range.
        if (passData.mJustForTimer) {
            SceneNodeTweenAnimation passTimer = new SceneNodeTweenAnimation(cell);
            passTimer.setEasingInOutType(passData.mEaseType);
            passTimer.setDuration(passData.passDuration);
            passTimer.setFromTo(20, 0.0f, 0.0f);
            if (passData.passListener != null) {
                if (LOG.ENABLE_DEBUG) {
                    LOG.i("############ passlistener != null");
                }
                passTimer.setAnimationListener(passData.passListener);
            }
            timeLine.setAnimation(passData.passStart, passTimer);
        }
    }

    /**
     * Builds the CellPassData list for one cell; each generate method also moves the cell to its
     * target row and column and updates mPreCellParentIndex, so a generator should run one
     * generate method once.
     */
    class CellAnimationPassDataGenerator {
        private Cell mPC;
        public ArrayList<CellPassData> CellPassDatas = new ArrayList<CellPassData>();

        public CellAnimationPassDataGenerator(Cell cell) {
            mPC = cell;
        }

        /**
         * Moves the cell across a page boundary: it is reparented first, then translated from
         * wherever it now sits to the target slot's center point.
         */
        public void generateChangeParentCellPassData() {
            CellPassData passData = new CellPassData();
            passData.totalDuration = TOTAL_DURATION;
            passData.totalFrame = TOTAL_FRAME;

            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex;
            if (mToward == preview) {
                targetPosIndex = Page.getBeforeOfIndex(index);
            } else {
                targetPosIndex = Page.getAfterOfIndex(index);
            }
            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);
            passData.passStartFrame = 0.0f;
            passData.passEndFrame = TOTAL_FRAME;
            // The page is read before mPreCellParentIndex is overwritten; swapping these lines
            // would reparent the cell into its own page.
            Page preCellPage = mPageView.getPageByIndex(mPreCellParentIndex);
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
            mPC.changeAncestor(preCellPage);

            // Read after changeAncestor, so the start point is the cell's location under its new
            // parent rather than its old slot center.
            Vector3f currentPos = mPC.getLocation();

            passData.passStartX = currentPos.getX();
            passData.passStartY = currentPos.getY();
            passData.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            passData.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            // x and y come from the current location, but z is taken from the old slot's center
            // point; the move always ends at z 0.
            passData.passFrom = new Vector3f(passData.passStartX, passData.passStartY,
                    Constants.pageCellCenterPoints[index].getZ());
            passData.passTo = new Vector3f(passData.passEndX, passData.passEndY, 0.0f);
            passData.mEaseType = 15;
            passData.passListener = new AnimationController.PushDownAnimationListener(mPC);
            passData.generatePass();
            CellPassDatas.add(passData);
            // Row and column are set after the target is computed, since the index above is taken
            // from the old row and column.
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
        }

        /**
         * Four passes: a shrink-and-dim over frames 0 to 20, a restore over frames 20 to 40, a
         * full-length move between slot centers, and a timer.
         */
        public void generateEndToEndCellPassData() {
            CellPassData passData1 = new CellPassData();
            passData1.totalDuration = TOTAL_DURATION;
            passData1.totalFrame = TOTAL_FRAME;
            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();

            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex;
            if (mToward == preview) {
                targetPosIndex = Page.getBeforeOfIndex(index);
            } else {
                targetPosIndex = Page.getAfterOfIndex(index);
            }

            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);

            passData1.passStartFrame = 0.0f;
            passData1.passEndFrame = TOTAL_FRAME / 2.0f;
            passData1.passScaleFrom = new Vector3f(1.0f, 1.0f, 1.0f);
            passData1.passScaleTo = new Vector3f(0.88f, 0.88f, 1.0f);
            passData1.passColorFrom = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            passData1.passColorTo = new Vector4f(0.7f, 0.7f, 0.7f, 1.0f);
            passData1.mEaseType = 13;
            passData1.generatePass();
            CellPassDatas.add(passData1);

            CellPassData passData2 = new CellPassData();
            passData2.totalDuration = TOTAL_DURATION;
            passData2.totalFrame = TOTAL_FRAME;
            passData2.passStartFrame = TOTAL_FRAME / 2.0f;
            passData2.passEndFrame = TOTAL_FRAME;
            // Copying the first pass's end values makes the restore start exactly where the shrink
            // stopped.
            passData2.passScaleFrom = new Vector3f(passData1.passScaleTo);
            passData2.passScaleTo = new Vector3f(1.0f, 1.0f, 1.0f);
            passData2.passColorFrom = new Vector4f(passData1.passColorTo);
            passData2.passColorTo = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            passData2.mEaseType = 14;
            passData2.generatePass();
            CellPassDatas.add(passData2);

            CellPassData passData3 = new CellPassData();
            passData3.totalDuration = TOTAL_DURATION;
            passData3.totalFrame = TOTAL_FRAME;
            passData3.passStartFrame = 0.0f;
            passData3.passEndFrame = TOTAL_FRAME;
            passData3.passStartX = Constants.pageCellCenterPoints[index].getX();
            passData3.passStartY = Constants.pageCellCenterPoints[index].getY();
            passData3.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            passData3.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            passData3.passFrom = new Vector3f(passData3.passStartX, passData3.passStartY,
                    Constants.pageCellCenterPoints[index].getZ());
            passData3.passTo = new Vector3f(passData3.passEndX, passData3.passEndY, 0.0f);
            passData3.mEaseType = 15;
            passData3.passListener = new AnimationController.PushDownAnimationListener(mPC);
            passData3.generatePass();
            CellPassDatas.add(passData3);

            CellPassData passData4 = new CellPassData();
            passData4.totalDuration = TOTAL_DURATION;
            passData4.totalFrame = TOTAL_FRAME;
            // Timer runs from frame 10 to frame 30 of 40, the middle half of the move, to drive
            // the second listener.
            passData4.passStartFrame = (2.0f / 8.0f) * TOTAL_FRAME;
            passData4.passEndFrame = (6.0f / 8.0f) * TOTAL_FRAME;
            passData4.mJustForTimer = true;
            passData4.mEaseType = 14;
            passData4.passListener = new AnimationController.PushDown2AnimationListener(mPC);
            passData4.generatePass();
            CellPassDatas.add(passData4);

            // Row, column and the shared page index are updated last so the passes above use the
            // original slot.
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
        }

        /**
         * Single full-length move from the current slot's center point to the target slot's center
         * point, with no listener.
         */
        public void generateNormalCellPassData() {
            CellPassData passData = new CellPassData();
            passData.totalDuration = TOTAL_DURATION;
            passData.totalFrame = TOTAL_FRAME;
            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();

            int index = Page.getCellIndex(currRowIndex, currColIndex);
            int targetPosIndex;
            if (mToward == preview) {
                targetPosIndex = Page.getBeforeOfIndex(index);
            } else {
                targetPosIndex = Page.getAfterOfIndex(index);
            }

            Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);
            passData.passStartFrame = 0.0f;
            passData.passEndFrame = TOTAL_FRAME;
            passData.passStartX = Constants.pageCellCenterPoints[index].getX();
            passData.passStartY = Constants.pageCellCenterPoints[index].getY();
            passData.passEndX = Constants.pageCellCenterPoints[targetPosIndex].getX();
            passData.passEndY = Constants.pageCellCenterPoints[targetPosIndex].getY();
            // The start keeps the slot center's own z, while the end is fixed at z 0.
            passData.passFrom = new Vector3f(Constants.pageCellCenterPoints[index]);
            passData.passTo = new Vector3f(passData.passEndX, passData.passEndY, 0.0f);
            passData.mEaseType = 15;
            passData.generatePass();
            CellPassDatas.add(passData);

            // The shared page index takes this cell's parent, so a later change-parent cell joins
            // this page.
            mPC.setRowCol((int) targetRowCol.x, (int) targetRowCol.y);
            mPreCellParentIndex = mPageView.getPageIndex((Page) mPC.getParent());
        }
    }
}
