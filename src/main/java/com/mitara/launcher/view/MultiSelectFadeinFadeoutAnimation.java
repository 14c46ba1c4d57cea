/*
 * Plays a two-pass shrink-and-fade for each selected cell on its own timeline. In the first pass
 * the cell scales to 0.84 and fades out. In the second it grows back and fades in. Between the
 * passes, the fade-out listener moves the cell to the next index in its page, so the cells
 * reappear reordered. generateMultiCPDList builds both passes per cell via
 * CellAnimationPassDataGenerator and staggers them. generateCellAnimation turns each pass into a
 * scale tween and an alpha tween. The timeline listener, chosen by batch mode, handles page
 * blending and re-sorting, clears the playing flags and notifies the caller's listener.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.util.ArrayList;

public class MultiSelectFadeinFadeoutAnimation {
    private static final LOG log = LOG.getInstance(MultiSelectFadeinFadeoutAnimation.class);

    /**
     * Counts finished fade-outs and gives each cell its new index in its page. It starts at 0 and
     * is never reset, so one instance serves one run.
     */
    private int mCurrentIndex = 0;

    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator> mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();
    private PageView mPageView;
    private AnimationTimeLine timeLine = new AnimationTimeLine();

    private ArrayList<Page> animationPageList;
    private int mPreCellParentIndex;
    private LayoutProperty mLayoutProp;
    /**
     * At 7 frames over 0.7 s, one frame is 0.1 s. Pass one (frames 0 to 3) runs from 0 to 0.3 s,
     * and pass two (frames 3 to 7) runs from 0.3 to 0.7 s.
     */
    private static final float TOTAL_DURATION = 0.7f;
    private static final float TOTAL_FRAME = 7.0f;
    private static final float PASS1_DURATION = 0.3f;
    private static final float PASS2_DURATION = 0.4f;

    public ArrayList<Cell> mAnimationCellList;

    public boolean mIsPlaying = false;

    private int mPreIndex = -1;

    private int mPreCellRowIndex = -1;

    private int mPreCellColIndex = -1;

    private Animation.AnimationListener mListener;

    /**
     * The page listener is chosen by MainView's batch mode, apgelist is kept by reference, and
     * every tween is built at once. The caller starts the timeline obtained from getTimeLine.
     */
    public MultiSelectFadeinFadeoutAnimation(PageView pageView,ArrayList<Cell> pclist
            ,ArrayList<Page> apgelist,Animation.AnimationListener listener){
        mIsPlaying = true;
        this.mPageView = pageView;
        mAnimationCellList = pclist;
        mListener = listener;
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        if (MainView.getInstance().mIsBatchMode) {
            timeLine.setAnimationListener(new FadeinFadeOutPageWithRenderTargetAnimationListener());
        } else {
            timeLine.setAnimationListener(new FadeinFadeOutAnimationListener());
        }
        this.animationPageList = apgelist;
        playAnimation();
    }

    public AnimationTimeLine getTimeLine(){
        return timeLine;
    }

    public void playAnimation(){
        generateMultiCPDList();
    }


    private void generateMultiCPDList() {
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell pc = mAnimationCellList.get(i);
            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(pc);
            capd.generateNormalCellPassData();
            mCellAnimationPassDataNormalList.add(capd);
        }

        int count = 0;
        // A fixed 0.03 s per-cell delay is added to both passes. For example, cell 2 fades out at
        // 0.06 s and fades in at 0.36 s, and n cells finish after 0.7 + (n-1)*0.03 s.
        float timeIncrease = 0.03f;
        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            for (int j = 0; j < capd.CellPassDatas.size(); j++) {
                CellPassData cpd = capd.CellPassDatas.get(j);
                cpd.passStart = cpd.passStart + count * timeIncrease;
                generateCellAnimation(cpd,capd.mPC);
            }
            count++;
        }
    }

    private void generateCellAnimation(CellPassData cpd,Cell pc){
        // Each pass produces a scale tween and an alpha tween with the same start, duration and
        // easing.
        SceneNodeTweenAnimation passscale = new SceneNodeTweenAnimation(pc);
        passscale.setEasingInOutType(cpd.mEaseType);
        passscale.setDuration(cpd.passDuration);
        // type 1: scale
        passscale.setFromTo(
                1,cpd.passScaleFrom.x,cpd.passScaleFrom.y,cpd.passScaleFrom.z,
                cpd.passScaleTo.x,cpd.passScaleTo.y,cpd.passScaleTo.z);
        passscale.setPreserveNodeScale(false);
        this.timeLine.setAnimation(cpd.passStart,passscale);

        SceneNodeTweenAnimation passAlpha = new SceneNodeTweenAnimation(pc);
        passAlpha.setEasingInOutType(cpd.mEaseType);
        passAlpha.setDuration(cpd.passDuration);
        // type 3: premultiplied alpha color
        passAlpha.setFromTo(3, cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z,
                cpd.passPremultAlphaColorFrom.w,
                cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z,
                cpd.passPremultAlphaColorTo.w);
        // Only the alpha tween carries the pass listener, so each fade-out or fade-in callback
        // fires once per pass, not twice.
        if (cpd.passListener != null){
            passAlpha.setAnimationListener(cpd.passListener);
        }
        this.timeLine.setAnimation(cpd.passStart,passAlpha);
    }

    /**
     * Used outside batch mode. When the whole timeline ends, it clears the playing flags, re-sorts
     * each animated page and forwards to the caller's listener.
     */
    class FadeinFadeOutAnimationListener extends Animation.AnimationListener {
        @Override
        public void onBegin() {
            super.onBegin();
            if (mListener != null) {
                mListener.onBegin();
            }
        }
        @Override
        public void onComplete() {
            super.onComplete();
            mIsPlaying = false;
            for (Page pg : animationPageList) {
                    pg.reSortChildren();
            }
            mPageView.getAnimationController().setHasAnimationPlaying(false);
            // This is the list object the caller passed in, so the caller's own list is emptied
            // too. The clear comes after re-sorting so each page is handled first.
            animationPageList.clear();
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    }
    /**
     * The batch-mode variant enables blending with blend mode 2 on every page for the run. On
     * completion it turns blending off again unless Constants.sIsGaussianTheme is set.
     */
    class FadeinFadeOutPageWithRenderTargetAnimationListener extends Animation.AnimationListener {
        @Override
        public void onBegin() {
            super.onBegin();
            for (Page pg : animationPageList) {
                pg.setIsEnableBlend(true);
                pg.getRenderState().setBlendMode(2);
            }
            if (mListener != null) {
                mListener.onBegin();
            }
        }
        @Override
        public void onComplete() {
            super.onComplete();
            mIsPlaying = false;
            for (Page pg : animationPageList) {
                pg.reSortChildren();
                if (!Constants.sIsGaussianTheme) {
                    pg.setIsEnableBlend(false);
                }
            }
            mPageView.getAnimationController().setHasAnimationPlaying(false);
            animationPageList.clear();
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    }

    class CellAnimationPassDataGenerator{
        public ArrayList<CellPassData> CellPassDatas;
        private Cell mPC;
        public CellAnimationPassDataGenerator(Cell pc){
            CellPassDatas = new ArrayList<CellPassData>();
            mPC = pc;
        }
        public void generateNormalCellPassData(){
            CellPassData cpd = new CellPassData();
            cpd.totalDuration = TOTAL_DURATION;
            cpd.totalFrame = TOTAL_FRAME;
            cpd.passStartFrame = 0;
            cpd.passEndFrame = 3;
            cpd.passStartX = mPC.getLocation().x;
            cpd.passStartY = mPC.getLocation().y;
            // Start and end both come from getLocation, so neither pass moves the cell; only scale
            // and color change.
            Vector3f endPos = mPC.getLocation();
            cpd.passEndX = endPos.x;
            cpd.passEndY = endPos.y;
            cpd.passFrom = new Vector3f(cpd.passStartX,cpd.passStartY,endPos.z);
            // generatePass resets passScaleFrom and passScaleTo to (1,1,1) from the scale fields,
            // so the real scale targets must be assigned after it.
            cpd.generatePass();
            cpd.passScaleFrom = mPC.getScale().clone();
            // The cell shrinks to an absolute 0.84 whatever its starting scale, while the
            // premultiplied color goes from opaque white to fully transparent.
            cpd.passScaleTo = new Vector3f(0.84f,0.84f,0.84f);
            cpd.passColorFrom = new Vector4f(1,1,1,1);
            cpd.passColorTo = new Vector4f(1,1,1,0);
            cpd.passPremultAlphaColorFrom = new Vector4f(1,1,1,1.0f);
            cpd.passPremultAlphaColorTo = new Vector4f(0,0,0,0.0f);
            cpd.mEaseType = 13;
            // This fires when the fade-out ends, and that is when the cell is moved to its new
            // slot, so pass two shows it there.
            cpd.passListener = new FadeoutListener(mPC);
            CellPassDatas.add(cpd);

            CellPassData cpd2 = new CellPassData();
            cpd2.totalDuration = TOTAL_DURATION;
            cpd2.totalFrame = TOTAL_FRAME;
            cpd2.passStartFrame = 3;
            cpd2.passEndFrame = 7;
            cpd2.passStartX = mPC.getLocation().x;
            cpd2.passStartY = mPC.getLocation().y;
            cpd2.passEndX = mPC.getLocation().x;
            cpd2.passEndY = mPC.getLocation().y;
            cpd2.passFrom = new Vector3f(cpd2.passStartX,cpd2.passStartY,mPC.getLocation().z);
            cpd2.passColorFrom = new Vector4f(1,1,1,0);
            cpd2.passColorTo = new Vector4f(1,1,1,1);
            cpd2.passPremultAlphaColorFrom = new Vector4f(0,0,0,0);
            cpd2.passPremultAlphaColorTo = new Vector4f(1,1,1,1);
            cpd2.generatePass();
            // The cell grows from 0.84 times its current scale back to that scale. Both values are
            // read now, before either pass runs.
            cpd2.passScaleFrom = mPC.getScale().clone().mult(0.84f);
            cpd2.passScaleTo = mPC.getScale().clone();
            cpd2.mEaseType = 14;
            cpd2.passListener = new FadeInListener(mPC);
            CellPassDatas.add(cpd2);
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
        public Vector4f passColorFrom;
        public Vector4f passColorTo;
        public Vector4f passPremultAlphaColorFrom;
        public Vector4f passPremultAlphaColorTo;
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
        public Animation.AnimationListener passListener = null;
        public CellPassData(){
        }



        public void generatePass(){
            passDuration = (passEndFrame - passStartFrame) / totalFrame * totalDuration;
            // Start time in seconds from the start frame; for example, frame 3 gives 3/7*0.7 = 0.3
            // s.
            passStart = passStartFrame / totalFrame * totalDuration;
            passTo = new Vector3f(passEndX,passEndY,0);
            passScaleFrom= new Vector3f(passStartScale,passStartScale,passStartScale);
            passScaleTo = new Vector3f(passEndScale,passEndScale,passEndScale);
        }
    }
    /**
     * Blending on the cell is switched on when its fade-out begins. Only FadeInListener switches
     * it off, when the fade-in completes.
     */
    class FadeoutListener extends Animation.AnimationListener {
        private Cell mpc;
        public FadeoutListener(Cell pc){
            mpc = pc;
        }
        @Override
        public void onBegin() {
            super.onBegin();
            mpc.setIsEnableBlend(true);
        }
        @Override
        public void onComplete() {
            super.onComplete();
            // The cell's parent must be a Page. Every fade-out lasts 0.3 s and starts 0.03 s after
            // the previous one, so they end in list order. The first listed cell therefore gets
            // index 0, the next 1, and so on.
            Page parent = (Page) mpc.getParent();
            parent.changeCellIndexAndLocation(mpc,mCurrentIndex);
            // Visibility flags and the background are restored so the cell is drawn in its new
            // place when its fade-in starts.
            mpc.setVisibility(true);
            mpc.setVisibilityForBatchDrawShadow(true);
            mpc.setVisibilityForBatchDrawTarget(true);
            mpc.setShowCellIntoPageEditModeCover(true);
            mpc.reSetBackgroundNoAnimation();
            mpc.setNeedDisplay();
            mCurrentIndex++;
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "#####################currentindex = "+mCurrentIndex);
            }
        }
    }

    class FadeInListener extends Animation.AnimationListener {
        private Cell mpc;
        public FadeInListener(Cell pc){
            mpc = pc;
        }
        @Override
        public void onBegin() {
            super.onBegin();
        }
        @Override
        public void onComplete() {
            super.onComplete();
            mpc.setIsEnableBlend(false);
        }
    }
}
