/*
 * Adds one translate tween per cell to a timeline supplied by the caller, moving the cell from its
 * current location to the center of its slot in the page recorded as its previous parent. All
 * tweens are built during construction through playAnimation. They all start together at 0.05 s
 * and last 0.35 s, with no per-page stagger. The inner CellPassData converts frame ranges to
 * seconds and completes the end vector the tween reads.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAllCellBackToPageAnimation {
    private PageView mPageView;

    private AnimationTimeLine mTimeLine;
    private static final float TOTAL_DURATION = 0.4f;
    /**
     * Eight frames over 0.4 s make each frame 0.05 s; passes start at frame 1, so each tween
     * starts 0.05 s in and runs 0.35 s.
     */
    private static final float TOTAL_FRAME = 8.0f;
    private LayoutProperty mLayoutProp;

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();

    private int mPreIndex = -1;
    private int mPreCellParentIndex;
    private int mPreCellRowIndex = -1;
    private int mPreCellColIndex = -1;
    public boolean mIsPlaying = false;
    public List<Cell> mAnimationCellList;
    private ArrayList<Page> animationPageList;
    /**
     * The timeline is shared with the caller rather than created here, and a non-null listener is
     * set on it; playAnimation runs last, so the tweens are on the timeline when the constructor
     * returns.
     */
    public MultiSelectAllCellBackToPageAnimation(PageView pageView, AnimationTimeLine timeline,
            List<Cell> pclist, Animation.AnimationListener listener) {
        mIsPlaying = true;
        mPageView = pageView;
        MainView.getInstance();
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        mTimeLine = timeline;
        mAnimationCellList = pclist;
        if (listener != null) {
            mTimeLine.setAnimationListener(listener);
        }
        playAnimation();
    }

    public AnimationTimeLine getTimeLine() {
        return mTimeLine;
    }

    /**
     * Only builds tweens onto mTimeLine; a second call adds another set for the same cells, since
     * the generator list is never cleared.
     */
    public void playAnimation() {
        generateMultiCPDList();
    }

    private void generateMultiCPDList() {
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell pc = mAnimationCellList.get(i);
            int currRowIndex = pc.getRowIndex();
            int currColIndex = pc.getColIndex();
            int index = mLayoutProp.page_cell_row_num * currRowIndex + currColIndex;
            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(pc);
            capd.generateNormalCellPassData();
            mCellAnimationPassDataNormalList.add(capd);
        }

        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            // Each generator here holds exactly one pass.
            CellPassData cpd = capd.CellPassDatas.get(0);
            generateCellAnimation(cpd, capd.mPC);
        }

    }


    /**
     * Adds only a translate tween and does no null check on passFrom or passTo. Both are set
     * before this runs, passFrom by the generator and passTo by generatePass.
     */
    private void generateCellAnimation(CellPassData cpd, Cell pc) {
        SceneNodeTweenAnimation passTranslate = new SceneNodeTweenAnimation(pc);
        passTranslate.setEasingInOutType(cpd.mEaseType);
        passTranslate.setDuration(cpd.passDuration);
        passTranslate.setFromTo(0, cpd.passFrom.x, cpd.passFrom.y, cpd.passFrom.z,
                cpd.passTo.x, cpd.passTo.y, cpd.passTo.z);
        mTimeLine.setAnimation(cpd.passStart, passTranslate);
    }

    class CellPassData {
        public float passStartFrame = 0.0f, passEndFrame = 0.0f;

        public float passStartX, passStartY, passEndX = 0.0f, passEndY = 0.0f; // translate

        public float passStartScale = 1.0f, passEndScale = 1.0f; // scale

        /**
         * passDuration stays -1 until generatePass runs.
         */
        public float passStart, passDuration = -1.0f;

        public int mEaseType = 0;

        public float totalFrame = -1.0f, totalDuration = -1.0f;

        public Vector3f passFrom, passTo;
        public Vector3f passScaleFrom, passScaleTo;

        /**
         * Converts the frame range to seconds; frames 1 to 8 of 8 over 0.4 s give passStart 0.05
         * and passDuration 0.35. It also rebuilds passTo from passEndX and passEndY at z 0 and
         * sets uniform scale vectors. Those inputs must be set before the call, and any passTo
         * assigned earlier is replaced.
         */
        public void generatePass() {
            passDuration = (passEndFrame - passStartFrame) / totalFrame * totalDuration;
            passStart = passStartFrame / totalFrame * totalDuration;

            passTo = new Vector3f(passEndX, passEndY, 0.0f);
            passScaleFrom = new Vector3f(passStartScale, passStartScale, passStartScale);
            passScaleTo = new Vector3f(passEndScale, passEndScale, passEndScale);
        }
    }


    class CellAnimationPassDataGenerator {
        public ArrayList<CellPassData> CellPassDatas = new ArrayList<CellPassData>();

        private Cell mPC;

        public CellAnimationPassDataGenerator(Cell pc) {
            mPC = pc;
        }

        public void generateNormalCellPassData() {
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;

            cpd.passStartFrame = 1.0f;
            cpd.passEndFrame = TOTAL_FRAME;

            cpd.passStartX = mPC.getLocation().x;
            cpd.passStartY = mPC.getLocation().y;
            // The end slot is looked up in the page the cell was in before, not its current
            // parent; the cast throws ClassCastException if getPreParent returns a non-null object
            // that is not a Page.
            Page priviewParent = (Page) mPC.getPreParent();

            int index = priviewParent.getIndex(mPC.getRowIndex(), mPC.getColIndex());
            // The slot index selects from the shared center-point table, so the target x and y for
            // a slot are the same whichever page it belongs to.
            Vector3f endPos = Constants.pageCellCenterPoints[index];
            cpd.passEndX = endPos.x;
            cpd.passEndY = endPos.y;

            // The move begins at the slot's center depth and, through generatePass, ends at depth
            // 0.
            cpd.passFrom = new Vector3f(cpd.passStartX, cpd.passStartY, Constants.pageCellCenterPoints[index].getZ());
            cpd.passStartScale = 1.0f;
            cpd.passEndScale = 1.0f;
            cpd.mEaseType = 14;
            cpd.generatePass();
            CellPassDatas.add(cpd);
        }
    }
}
