/*
 * Schedules a translation tween for each given cell on a timeline supplied by the caller, so the
 * cells slide from their current spots into a diagonal stack near the origin. The constructor
 * builds everything at once. generateMultiCPDList wraps each cell in a
 * CellAnimationPassDataGenerator, which fills one CellPassData with frame-based timing. It then
 * staggers and offsets that pass per cell and hands it to generateCellAnimation, which adds it to
 * the timeline. Starting the timeline returned by getTimeLine is left to the caller.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class MultiSelectConcentrateAnimation{

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();
    private PageView mPageView;
    private AnimationTimeLine mTimeLine;

    private ArrayList<Page> animationPageList;
    private int mPreCellParentIndex;
    private LayoutProperty mLayoutProp;
    /**
     * Passes are defined in frames, and f frames equal f / TOTAL_FRAME * TOTAL_DURATION seconds,
     * so one frame here is 0.01 s.
     */
    private static final float TOTAL_DURATION = 0.4f;
    private static final float TOTAL_FRAME = 40f;

    private ArrayList<Cell> mAnimationCellList;

    public boolean mIsPlaying = false;

    private int mPreIndex = -1;

    private int mPreCellRowIndex = -1;

    private int mPreCellColIndex = -1;

    /**
     * All tweens are built here. A non-null listener is set on the timeline. The order of pclist
     * decides each cell's delay and its place in the stack.
     */
    public MultiSelectConcentrateAnimation(PageView pageView,AnimationTimeLine timeline,ArrayList<Cell> pclist,Animation.AnimationListener listener){
        mIsPlaying = true;
        this.mPageView = pageView;
        this.mTimeLine = timeline;
        this.mAnimationCellList = pclist;
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        if (listener != null){
            this.mTimeLine.setAnimationListener(listener);
        }
        playAnimation();
    }

    public AnimationTimeLine getTimeLine(){
        return mTimeLine;
    }

    public void playAnimation(){
        generateMultiCPDList();
    }


    private void generateMultiCPDList() {
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell pc = mAnimationCellList.get(i);
            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(pc);
            capd.generateNormalCellPassData();
            this.mCellAnimationPassDataNormalList.add(capd);
        }

        int count = 0;
        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            CellPassData cpd = capd.CellPassDatas.get(0);
            // This is two frames of 0.4 s over 40 frames, so 0.02 s per cell. The pass itself
            // starts at 0.01 s, so the third cell (count 2) starts at 0.05 s.
            float timeIncrease =2.0f / cpd.totalFrame * cpd.totalDuration;
            cpd.passStart = cpd.passStart + count * timeIncrease;
            // passTo starts at (0,0,0), so cell k ends at (-k*d, k*d, 0) with d =
            // multi_select_distance, which lines the cells up diagonally in list order.
            cpd.passTo.x -= mLayoutProp.multi_select_distance * count;
            cpd.passTo.y += mLayoutProp.multi_select_distance * count;
            generateCellAnimation(cpd, capd.mPC);
            count++;
        }
    }

    private void generateCellAnimation(CellPassData cpd, Cell pc){
        SceneNodeTweenAnimation passTranslate = new SceneNodeTweenAnimation(pc);
        passTranslate.setEasingInOutType(cpd.mEaseType);
        passTranslate.setDuration(cpd.passDuration);
        // type 0: translation
        passTranslate.setFromTo(
                0,cpd.passFrom.x,cpd.passFrom.y,cpd.passFrom.z,
                cpd.passTo.x,cpd.passTo.y,cpd.passTo.z);
        // Tweens are keyed by start time on the shared timeline. passTo has z 0, so each cell also
        // moves from its slot's depth to z 0.
        this.mTimeLine.setAnimation(cpd.passStart,passTranslate);
    }


    class CellAnimationPassDataGenerator{
        public ArrayList<CellPassData> CellPassDatas;
        private Cell mPC;
        /**
         * This is never changed after construction, so every cell's target before its per-cell
         * offset is the origin.
         */
        private Vector3f endPos;
        public CellAnimationPassDataGenerator(Cell pc){
            CellPassDatas = new ArrayList<CellPassData>();
            endPos = new Vector3f(0,0,0);
            mPC = pc;
        }

        public void generateNormalCellPassData(){
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;
            int currRowIndex = mPC.getRowIndex();
            int currColIndex = mPC.getColIndex();
            // Row and column are flattened into an index into Constants.pageCellCenterPoints, used
            // only to take that slot's z. The row is scaled by page_cell_row_num.
            int index = mLayoutProp.page_cell_row_num * currRowIndex + currColIndex;
            cpd.passStartFrame = 1;
            // With frames 1 to 40, generatePass gives a duration of 39/40*0.4 = 0.39 s starting at
            // 1/40*0.4 = 0.01 s.
            cpd.passEndFrame = 40;
            cpd.passStartX = mPC.getLocation().x;
            cpd.passStartY = mPC.getLocation().y;
            cpd.passEndX = endPos.x;
            cpd.passEndY = endPos.y;
            cpd.passFrom = new Vector3f(cpd.passStartX,cpd.passStartY,Constants.pageCellCenterPoints[index].getZ());
            cpd.passStartScale = 1;
            cpd.passEndScale = 1;
            cpd.mEaseType = 14;
            cpd.generatePass();
            CellPassDatas.add(cpd);
        }
    }

    class CellPassData{
        public float passStart;
        public float passStartFrame = 0;
        public float passEndFrame = 0;
        public Vector3f passFrom;
        public Vector3f passTo;
        public Vector3f passScaleFrom;
        public Vector3f passScaleTo;
        public float passStartX;
        public float passStartY;
        public float passEndX = 0;
        public float passEndY = 0;
        public float passStartScale = 1;
        public float passEndScale = 1;
        public float passDuration = -1;
        public int mEaseType = 0;
        public float totalFrame = -1;
        public float totalDuration = -1;
        public CellPassData(){
        }

        public void generatePass(){
            // totalFrame and totalDuration must be set before this call, because their -1 defaults
            // would give negative times.
            passDuration = (passEndFrame - passStartFrame) / totalFrame * totalDuration;
            passStart = passStartFrame / totalFrame * totalDuration;
            passTo = new Vector3f(passEndX,passEndY,0);
            passScaleFrom= new Vector3f(passStartScale,passStartScale,passStartScale);
            passScaleTo = new Vector3f(passEndScale,passEndScale,passEndScale);
        }
    }
}
