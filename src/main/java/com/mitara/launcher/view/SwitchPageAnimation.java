/*
 * Animates a set of pages sliding one slot along a chain when switching pages, toward the pressed
 * page's position or away from it. The constructor stores the pages, their indices and the
 * direction, then plays at once. The first page tweens to the pressed location, and each later
 * page tweens to where the page before it sat. Pages that start a row (or, going the other way,
 * end one) are staggered by 0.04 per page within a screen, the rest by 0.02. All tweens are
 * scheduled on one AnimationTimeLine, and its listener is told when playback ends.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class SwitchPageAnimation {
    private PageView mPageView;
    private Cell mCollidedCell;
    private Page mCollidedPage;
    private int mCollidedRowIndex;
    private int mCollidedColIndex;

    private Cell mCollider;
    private Page mColliderPage;
    private int mColliderColIndex;
    private int mColliderRowIndex;

    private Page mFocusPage;

    public ArrayList<Page> animationPageList;
    private ArrayList<Vector3f> mPageLocationList;

    private ArrayList<Cell> mPageCellList = new ArrayList<Cell>();
    public ArrayList<Cell> mAnimationCellList = new ArrayList<Cell>();

    private AnimationTimeLine timeLine = new AnimationTimeLine();

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();

    private int mPreIndex = -1;
    private int mPreCellRowIndex = -1;
    private int mPreCellColIndex = -1;
    private int mPreCellParentIndex;

    /**
     * Each pass lasts this long; start offsets added in generateCPDList shift passes but never
     * stretch them.
     */
    private static final float TOTAL_DURATION = 0.4f;

    private static final float TOTAL_FRAME = 30.0f;

    /**
     * Direction codes compared against mToward: preview picks row-start pages as end-to-end, any
     * other value picks row-end pages.
     */
    private static final int preview = 0;
    private static final int afterword = 1;

    public boolean mIsPlaying = false;
    /**
     * Moving target point that is shared by every generator: each pass ends here, and then the
     * point is moved to that page's own location for the next page.
     */
    private Vector3f mPreviewLocation = new Vector3f();

    private ArrayList<Integer> animationPageIndexList;

    private int mToward;

    /**
     * Starts playback inside the constructor, so pagelist and pageIndexList must already be filled
     * and aligned by position.
     */
    public SwitchPageAnimation(PageView pageView, ArrayList<Page> pagelist, ArrayList<Integer> pageIndexList, Vector3f pressedPageLocation,
            int toward, Animation.AnimationListener listener) {
        mIsPlaying = true;
        mPageView = pageView;
        mPageView.getAnimationController().setHasAnimationPlaying(true);
        animationPageList = pagelist;
        // Copies the components so that later set calls on mPreviewLocation never change the
        // caller's vector.
        mPreviewLocation.set(pressedPageLocation.x,pressedPageLocation.y,pressedPageLocation.z);
        animationPageIndexList = pageIndexList;
        mPreIndex = -1;
        mToward = toward;
        // A null listener leaves the timeline's listener as it was.
        if(listener != null) {
            timeLine.setAnimationListener(listener);
        }
        playAnimation();
    }

    public AnimationTimeLine getTimeLine() {
        return timeLine;
    }

    public void playAnimation() {
        generateCPDList();
        timeLine.start();
    }

    /**
     * Builds one pass per page and then schedules a staggered tween for each on the timeline.
     */
    private void generateCPDList() {
        // number of page columns per screen for the current multi-page mode
        int pageColCount = -1;

        // Modes other than 2, 3 and 5 leave this at -1. In Java any integer % -1 is 0, so every
        // page then takes the end-to-end branch.
        if(Constants.MULTI_PAGE_MODE == 2
                || Constants.MULTI_PAGE_MODE == 5) {
            pageColCount = 2;
        } else if(Constants.MULTI_PAGE_MODE == 3) {
            pageColCount = 3;
        }
        // Pages are handled in list order, and that order fixes the chain: page i ends where page
        // i-1 started.
        for(int i = 0; i < animationPageList.size(); i++) {
            Page page = animationPageList.get(i);
            int index = animationPageIndexList.get(i);

            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(page, index);
            if(mToward == preview) {
                // Example with 2 columns: indices 0 and 2 are end-to-end and 1 and 3 are normal.
                // With 3 columns the end-to-end pages are 0 and 3.
                if(index%pageColCount == 0) {
                    capd.generateEndToEndCellPassData();
                    mCellAnimationPassDataEndToEndList.add(capd);
                } else {
                    capd.generateNormalCellPassData();
                    mCellAnimationPassDataNormalList.add(capd);
                }
            } else {
                // Example with 3 columns: (2+1)%3 == 0 and (5+1)%3 == 0, so indices 2 and 5 are
                // end-to-end.
                if((index+1)%pageColCount == 0) {
                    capd.generateEndToEndCellPassData();
                    mCellAnimationPassDataEndToEndList.add(capd);
                } else {
                    capd.generateNormalCellPassData();
                    mCellAnimationPassDataNormalList.add(capd);
                }
            }
        }

        float timeIncrease = 0.04f;
        int count = 0;
        int preScreen = -1;
        for(int i = 0; i <  mCellAnimationPassDataEndToEndList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataEndToEndList.get(i);
            // The stagger count restarts whenever the screen differs from the previous entry's.
            // Three end-to-end pages on one screen get offsets 0, 0.04 and 0.08, and the first
            // page on the next screen gets 0 again.
            int screenIndex = mPageView.getScreenIndex(capd.mIndex);
            if(preScreen != screenIndex) {
                count = 0;
            }
            for(int j = 0; j < capd.CellPassDatas.size(); j++) {
                CellPassData cpd = capd.CellPassDatas.get(j);
                cpd.passStart = cpd.passStart + count*timeIncrease;
                generateCellAnimation(cpd, capd.mPg);
            }
            preScreen = screenIndex;
            count++;
        }

        count = 0;
        preScreen = -1;
        timeIncrease = 0.02f;
        for(int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            int screenIndex = mPageView.getScreenIndex(capd.mIndex);
            if(preScreen != screenIndex) {
                count = 0;
            }
            // Only the first pass is scheduled here. The generators in this class add one pass
            // each.
            CellPassData cpd = capd.CellPassDatas.get(0);
            cpd.passStart = cpd.passStart + count*timeIncrease;
            generateCellAnimation(cpd, capd.mPg);
            preScreen = screenIndex;
            count++;
        }

    }

    /**
     * Tweens the page node itself. Translation and scale are each added only when both their
     * endpoints are set, and they share one start time, duration and easing.
     */
    private void generateCellAnimation(CellPassData cpd, Page pg) {
        if(cpd.passFrom != null && cpd.passTo != null) {
            SceneNodeTweenAnimation passTranslate = new SceneNodeTweenAnimation(pg);
            passTranslate.setEasingInOutType(cpd.mEaseType);
            passTranslate.setDuration(cpd.passDuration);
            // 0: translation
            passTranslate.setFromTo(0,
                    cpd.passFrom.x, cpd.passFrom.y, cpd.passFrom.z,
                    cpd.passTo.x, cpd.passTo.y, cpd.passTo.z);
            timeLine.setAnimation(cpd.passStart, passTranslate);
        }
        if(cpd.passScaleFrom != null && cpd.passScaleTo != null) {
            SceneNodeTweenAnimation passScale = new SceneNodeTweenAnimation(pg);
            passScale.setEasingInOutType(cpd.mEaseType);
            passScale.setDuration(cpd.passDuration);
            // 1: scale
            passScale.setFromTo(1,
                    cpd.passScaleFrom.x, cpd.passScaleFrom.y, cpd.passScaleFrom.z,
                    cpd.passScaleTo.x, cpd.passScaleTo.y, cpd.passScaleTo.z);
            timeLine.setAnimation(cpd.passStart, passScale);
        }
    }

    /**
     * Holds one page with its index and the passes built for it. Its constructor does nothing
     * else, so a generate method must run before CellPassDatas is read.
     */
    class CellAnimationPassDataGenerator {
        private Page mPg;
        private int mIndex;
        public ArrayList<CellPassData> CellPassDatas = new ArrayList<CellPassData>();

        public CellAnimationPassDataGenerator(Page page, int index) {
            mPg = page;
            mIndex = index;
        }

        /**
         * Builds the same single full-length pass as generateNormalCellPassData. The list it lands
         * in decides only the stagger step.
         */
        public void generateEndToEndCellPassData() {
            CellPassData cpd1 = new CellPassData();
            cpd1.totalDuration = TOTAL_DURATION;
            cpd1.totalFrame = TOTAL_FRAME;
            cpd1.passStartFrame = 0.0f;
            cpd1.passEndFrame = TOTAL_FRAME;

            Vector3f location = mPg.getLocation();
            cpd1.passStartX = location.x;
            cpd1.passStartY = location.y;

            cpd1.passEndX = mPreviewLocation.x;
            cpd1.passEndY = mPreviewLocation.y;

            cpd1.passFrom = new Vector3f(cpd1.passStartX, cpd1.passStartY, mPg.getLocation().z);
            // The end point's z is 0 whatever the page's current depth.
            cpd1.passTo = new Vector3f(cpd1.passEndX, cpd1.passEndY, 0.0f);

            cpd1.mEaseType = 15;

            cpd1.generatePass();
            CellPassDatas.add(cpd1);
            // Must run after passTo is built. It turns this page's start point into the next
            // page's target.
            mPreviewLocation.set(location.x,location.y,location.z);
        }

        /**
         * Builds a pass from the page's current location to the shared target point, then advances
         * that target to this page's location.
         */
        public void generateNormalCellPassData() {
            CellPassData cpd1 = new CellPassData();
            cpd1.totalDuration = TOTAL_DURATION;
            cpd1.totalFrame = TOTAL_FRAME;
            cpd1.passStartFrame = 0.0f;
            cpd1.passEndFrame = TOTAL_FRAME;

            Vector3f location = mPg.getLocation();
            cpd1.passStartX = location.x;
            cpd1.passStartY = location.y;

            cpd1.passEndX = mPreviewLocation.x;
            cpd1.passEndY = mPreviewLocation.y;

            cpd1.passFrom = new Vector3f(cpd1.passStartX, cpd1.passStartY, mPg.getLocation().z);
            cpd1.passTo = new Vector3f(cpd1.passEndX, cpd1.passEndY, 0.0f);

            cpd1.mEaseType = 15;

            cpd1.generatePass();
            CellPassDatas.add(cpd1);
            mPreviewLocation.set(location.x,location.y,location.z);
        }
    }
}
