/*
 * Builds a staggered "spread out" animation for a set of cells by filling one AnimationTimeLine
 * with tweens. The constructor stores the cell lists and immediately calls playAnimation, which
 * runs generateMultiCPDList. A CellAnimationPassDataGenerator produces three pass records per
 * cell: move to its grid centre, shrink and fade out, then grow and fade back in. Each record
 * becomes position, scale and colour tweens through one of two builders, chosen by the Gaussian
 * theme flag. FadeInListener runs when the fade-in pass begins and reads the shared selected-cell
 * list to set per-cell rendering state.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.util.ArrayList;

public class MultiSelectSpreadOutAnimation {
    private PageView mPageView;
    private ArrayList<Page> animationPageList;
    /**
     * Cells to animate, in the order that sets their stagger: the cell at position n in this list
     * has its later passes delayed by n × 0.03.
     */
    public ArrayList<Cell> mAnimationCellList;
    /**
     * Read during tween generation and again inside FadeInListener when each fade-in begins, so
     * its contents at both moments decide which cells get the overlap fade and the Gaussian
     * handling.
     */
    private ArrayList<Cell> mSelectedCellList;

    /**
     * Shared target for every tween built here; each tween is placed on it at its pass's start
     * time.
     */
    private AnimationTimeLine timeLine = new AnimationTimeLine();

    private LayoutProperty mLayoutProp;

    private static final float TOTAL_DURATION = 0.3f;
    private static final float TOTAL_FRAME = 8.0f;

    /**
     * One generator per animated cell, in the same order as mAnimationCellList, which is the order
     * the stagger counter in generateMultiCPDList depends on.
     */
    private ArrayList<CellAnimationPassDataGenerator>  mCellAnimationPassDataNormalList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator>  mCellAnimationPassDataEndToEndList = new ArrayList<CellAnimationPassDataGenerator>();
    private ArrayList<CellAnimationPassDataGenerator>  mCellAnimationPassDataChangeParentList = new ArrayList<CellAnimationPassDataGenerator>();

    private int mPreIndex = -1;
    
    private int mPreCellRowIndex = -1;
    private int mPreCellColIndex = -1;
    private int mPreCellParentIndex;

    /**
     * Set true on construction; nothing in this class clears it.
     */
    public boolean mIsPlaying = false;

    /**
     * Create a spread animation
     */
    public MultiSelectSpreadOutAnimation(PageView pageView, ArrayList<Cell> pclist , ArrayList<Cell> mSelectedCellList , Animation.AnimationListener listener) {
        mIsPlaying = true;
        mPageView = pageView;
        MainView.getInstance();
        // Grid dimensions come from the single-page layout, not from the PageView passed in.
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        mAnimationCellList = pclist;
        this.mSelectedCellList = mSelectedCellList;

        // With a null listener, no listener is installed on the timeline.
        if (listener != null) {
            timeLine.setAnimationListener(listener);
        }
        // All tweens are built inside the constructor, so the timeline is fully populated by the
        // time the object is returned.
        playAnimation();
    }

    /**
     * Returns the timeline that this class only populates; starting it is left to the caller.
     */
    public AnimationTimeLine getTimeLine() {
        return timeLine;
    }

    /**
     * The pass lists are never cleared, so a second call adds another generator per cell and also
     * rebuilds tweens for the earlier generators, shifting their start times again.
     */
    public void playAnimation() {
        generateMultiCPDList();
    }


    /**
     * Generate the cached animation data for each cell .
     */
    private void generateMultiCPDList() {
        // First loop only builds pass data; tweens are created in the second loop, once every
        // generator exists.
        for (int i = 0; i < mAnimationCellList.size(); i++) {
            Cell pc = mAnimationCellList.get(i);
            int currRowIndex = pc.getRowIndex();
            int currColIndex = pc.getColIndex();
            int currIndex = mLayoutProp.page_cell_row_num * currRowIndex + currColIndex;
            CellAnimationPassDataGenerator capd = new CellAnimationPassDataGenerator(pc);
            
            capd.generateNormalCellPassData();
            mCellAnimationPassDataNormalList.add(capd);
        }

        // Stagger step added per cell, e.g. the cell at list position 3 gets 3 × 0.03 = 0.09 added
        // to its second and third passes.
        float timeIncrease = 0.03f;
        int count = 0;
        for (int i = 0; i < mCellAnimationPassDataNormalList.size(); i ++) {
            CellAnimationPassDataGenerator capd = mCellAnimationPassDataNormalList.get(i);
            for (int j = 0; j < capd.CellPassDatas.size(); j ++ ) {
                CellPassData cpd = (CellPassData)capd.CellPassDatas.get(j);
                float passStart = cpd.passStart + count * timeIncrease;
                // The first pass (the move to the grid centre) keeps its unshifted start, so only
                // the scale and fade passes are staggered; the value computed for it is discarded.
                if (j != 0) {
                    cpd.passStart = passStart;
                }
                // The Gaussian variant fades only the cell node itself, while the other variant
                // also fades its background, foreground and cover rects.
                if (Constants.sIsGaussianTheme) {
                    generateCellAnimationInGaussianTheme(cpd, capd.mPC);
                } else {
                    generateCellAnimation(cpd, capd.mPC);
                }
            }
            count++;
        }
    }

    /**
     * Each of the position, scale and colour tweens is added only when both its from and to values
     * are set. For this reason the position pass yields just a translate tween, and the shrink and
     * grow passes yield a scale tween plus a fade.
     */
    private void generateCellAnimationInGaussianTheme(CellPassData cpd, Cell pc) {
        SceneNodeTweenAnimation passTranslate;
        if (cpd.passFrom != null && cpd.passTo != null) {
            passTranslate = new SceneNodeTweenAnimation(pc);
            passTranslate.setEasingInOutType(cpd.mEaseType);
            passTranslate.setDuration(cpd.passDuration);
            passTranslate.setFromTo(0,
                    cpd.passFrom.x, cpd.passFrom.y, cpd.passFrom.z,
                    cpd.passTo.x, cpd.passTo.y, cpd.passTo.z);
            // Scheduling at passStart means the stagger shifts when a tween plays, not how long it
            // runs.
            timeLine.setAnimation(cpd.passStart, passTranslate);
        }

        SceneNodeTweenAnimation passscale;
        if (cpd.passScaleFrom != null && cpd.passScaleTo != null) {
            passscale = new SceneNodeTweenAnimation(pc);
            passscale.setEasingInOutType(cpd.mEaseType);
            passscale.setDuration(cpd.passDuration);
            passscale.setFromTo(1,
                    cpd.passScaleFrom.x, cpd.passScaleFrom.y, cpd.passScaleFrom.z,
                    cpd.passScaleTo.x, cpd.passScaleTo.y, cpd.passScaleTo.z);
            passscale.setPreserveNodeScale(false);
            timeLine.setAnimation(cpd.passStart, passscale);
        }

        SceneNodeTweenAnimation passAlpha;
        // Presence is checked on passColorFrom/To, but the tween interpolates the premultiplied
        // colours, so a pass must set both pairs together.
        if (cpd.passColorFrom != null && cpd.passColorTo != null) {
            // Only a non-empty cell whose foreground rect is attached gets the pass listener.
            // Empty or detached cells fade without it, so FadeInListener never runs for them.
            if (!pc.isEmptyCell() && pc.getForegroundRect().getParent() != null) {
                if (!pc.isEmptyCell() && pc.getForegroundRect().getParent() != null) {
                    SceneNodeTweenAnimation passAlphapc = new SceneNodeTweenAnimation(pc);
                    passAlphapc.setEasingInOutType(cpd.mEaseType);
                    passAlphapc.setDuration(cpd.passDuration);
                    passAlphapc.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                    if (cpd.passListener != null)
                        passAlphapc.setAnimationListener(cpd.passListener);
                    timeLine.setAnimation(cpd.passStart, passAlphapc);
                }
            } else {
                passAlpha = new SceneNodeTweenAnimation(pc);
                passAlpha.setEasingInOutType(cpd.mEaseType);
                passAlpha.setDuration(cpd.passDuration);
                passAlpha.setFromTo(3,
                        cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                        cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                timeLine.setAnimation(cpd.passStart, passAlpha);
            }
        }
    }



    /**
     * Position and scale are handled as in the Gaussian variant; the fade fans out to several
     * nodes so that every layer of the cell fades in step.
     */
    private void generateCellAnimation(CellPassData cpd, Cell pc) {
        SceneNodeTweenAnimation passTranslate;
        if (cpd.passFrom != null && cpd.passTo != null) {
            passTranslate = new SceneNodeTweenAnimation(pc);
            passTranslate.setEasingInOutType(cpd.mEaseType);
            passTranslate.setDuration(cpd.passDuration);
            passTranslate.setFromTo(0,
                    cpd.passFrom.x, cpd.passFrom.y, cpd.passFrom.z,
                    cpd.passTo.x, cpd.passTo.y, cpd.passTo.z);
            timeLine.setAnimation(cpd.passStart, passTranslate);
        }

        SceneNodeTweenAnimation passscale;
        if (cpd.passScaleFrom != null && cpd.passScaleTo != null) {
            passscale = new SceneNodeTweenAnimation(pc);
            passscale.setEasingInOutType(cpd.mEaseType);
            passscale.setDuration(cpd.passDuration);
            passscale.setFromTo(1,
                    cpd.passScaleFrom.x, cpd.passScaleFrom.y, cpd.passScaleFrom.z,
                    cpd.passScaleTo.x, cpd.passScaleTo.y, cpd.passScaleTo.z);
            passscale.setPreserveNodeScale(false);
            timeLine.setAnimation(cpd.passStart, passscale);
        }

        SceneNodeTweenAnimation passAlpha;
        if (cpd.passColorFrom != null && cpd.passColorTo != null) {
            if (!pc.isEmptyCell() && pc.getForegroundRect().getParent() != null) {
                if (!pc.isEmptyCell() && pc.getForegroundRect().getParent() != null) {
                    SceneNodeTweenAnimation passAlphapc = new SceneNodeTweenAnimation(pc);
                    passAlphapc.setEasingInOutType(cpd.mEaseType);
                    passAlphapc.setDuration(cpd.passDuration);
                    passAlphapc.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                    timeLine.setAnimation(cpd.passStart, passAlphapc);

                    // Background, foreground and spread-out cover receive the same premultiplied
                    // colour range and timing as the cell itself.
                    SceneNodeTweenAnimation passAlphaBackground = new SceneNodeTweenAnimation(pc.getBackgroundRect());
                    passAlphaBackground.setEasingInOutType(cpd.mEaseType);
                    passAlphaBackground.setDuration(cpd.passDuration);
                    passAlphaBackground.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                    timeLine.setAnimation(cpd.passStart, passAlphaBackground);

                    SceneNodeTweenAnimation passAlphaForeGround = new SceneNodeTweenAnimation(pc.getForegroundRect());
                    passAlphaForeGround.setEasingInOutType(cpd.mEaseType);
                    passAlphaForeGround.setDuration(cpd.passDuration);
                    passAlphaForeGround.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                    // Only the foreground tween carries the listener, so FadeInListener fires once
                    // per cell rather than once per faded node.
                    if (cpd.passListener != null) {
                        passAlphaForeGround.setAnimationListener(cpd.passListener);
                    }
                    timeLine.setAnimation(cpd.passStart, passAlphaForeGround);

                    SceneNodeTweenAnimation passAlphaSpreadCover = new SceneNodeTweenAnimation(pc.getCellSpreadOutRect());
                    passAlphaSpreadCover.setEasingInOutType(cpd.mEaseType);
                    passAlphaSpreadCover.setDuration(cpd.passDuration);
                    passAlphaSpreadCover.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                    timeLine.setAnimation(cpd.passStart, passAlphaSpreadCover);
                }
            } else {
                passAlpha = new SceneNodeTweenAnimation(pc);
                passAlpha.setEasingInOutType(cpd.mEaseType);
                passAlpha.setDuration(cpd.passDuration);
                passAlpha.setFromTo(3,
                        cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                        cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);

                timeLine.setAnimation(cpd.passStart, passAlpha);
            }
            // These extra fades apply only when the cell has an active icon view, and they are
            // added even for empty or detached cells.
            if (pc.getActiveIconView() != null) {
                SceneNodeTweenAnimation passAlphaForForegroundOverLap = null;
                // The foreground overlap rect fades only for cells in the selected list.
                if (mSelectedCellList.contains(pc)) {
                    passAlphaForForegroundOverLap = new SceneNodeTweenAnimation(pc.getForegroundOverlapRect());
                    passAlphaForForegroundOverLap.setEasingInOutType(cpd.mEaseType);
                    passAlphaForForegroundOverLap.setDuration(cpd.passDuration);
                    passAlphaForForegroundOverLap.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);
                    if (cpd.passListener != null) {
                    }
                    timeLine.setAnimation(cpd.passStart, passAlphaForForegroundOverLap);
                }
                // The page-edit-mode cover is faded only when the cell has one.
                if (pc.getCellIntoPageEditModeAnimationCover() != null) {
                    SceneNodeTweenAnimation passAlphaForCellIntoPageEditModeAnimationCover = new SceneNodeTweenAnimation(pc.getCellIntoPageEditModeAnimationCover());
                    passAlphaForCellIntoPageEditModeAnimationCover.setEasingInOutType(cpd.mEaseType);
                    passAlphaForCellIntoPageEditModeAnimationCover.setDuration(cpd.passDuration);
                    passAlphaForCellIntoPageEditModeAnimationCover.setFromTo(3,
                            cpd.passPremultAlphaColorFrom.x, cpd.passPremultAlphaColorFrom.y, cpd.passPremultAlphaColorFrom.z, cpd.passPremultAlphaColorFrom.w,
                            cpd.passPremultAlphaColorTo.x, cpd.passPremultAlphaColorTo.y, cpd.passPremultAlphaColorTo.z, cpd.passPremultAlphaColorTo.w);
                    if (cpd.passListener != null) {
                    }
                    timeLine.setAnimation(cpd.passStart, passAlphaForCellIntoPageEditModeAnimationCover);
                }
            }
        }
    }

    /**
     * Attached only to the third (fade-in) pass; it is an inner class so that it can read the
     * enclosing mSelectedCellList when that pass begins.
     */
    class FadeInListener extends Animation.AnimationListener {
        private Cell mPc;
        FadeInListener(Cell pc) {
            mPc = pc;
        }
        @Override
        public void onBegin() {
            mPc.showMultiSelectSpreadOutCover();
            mPc.setLayerStatus(0);

            // Every remaining change applies only to selected cells under the Gaussian theme.
            if (Constants.sIsGaussianTheme && mSelectedCellList.contains(mPc)) {
                mPc.getBackgroundRect().setIsEnableBlend(false);
                mPc.setRenderBgToRenderTarget(true);
                mPc.setNeedDisplay();
                // With more than one selection, the cell's background UV Gaussian and Gaussian
                // icon rect are turned off. With exactly one, post effects are turned off on the
                // cell and on MainView as a whole.
                if (mSelectedCellList.size() > 1) {
                    mPc.setUseBackgroundUVGaussian(false);
                    mPc.showGaussianIconRect(false);
                } else if (mSelectedCellList.size() == 1) {
                    mPc.setDrawWithPostEffect(false);
                    MainView.getInstance().setUsePostEffect(false);
                }
                // The parent is cast to Page, so the cell must sit directly under a Page. Hidden
                // pages set every layer to 0.1; visible pages set the background to 1.0 and the
                // foreground and overlap to 0.45, with all four components equal.
                if (((Page)mPc.getParent()).isPageHidden()) {
                    mPc.getBackgroundRect().setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    mPc.getForegroundRect().setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mPc.getActiveIconView() != null) {
                        mPc.getForegroundOverlapRect().setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                } else {
                    mPc.getBackgroundRect().setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    mPc.getForegroundRect().setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    if (mPc.getActiveIconView() != null) {
                        mPc.getForegroundOverlapRect().setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    }
                }
            }
        }
    }

    /**
     * Holds the ordered pass records for one cell; generateNormalCellPassData must run before
     * CellPassDatas is read, or the list is empty.
     */
    class CellAnimationPassDataGenerator{
        private Cell mPC;
        /**
         * Order matters: index 0 is the unstaggered move, and indices 1 and 2 are the fade out and
         * fade in.
         */
        public ArrayList<CellPassData> CellPassDatas = new ArrayList<CellPassData>();
        public CellAnimationPassDataGenerator(Cell pc){
            mPC = pc;
        }
        /**
         * Generate the position, scale and fade animation data for the cell
         */
        public void generateNormalCellPassData() {
            // Pass 1 covers frames 0–4 of 8 and moves the cell from its current location to its
            // grid centre.
            CellPassData cpd = new CellPassData();
            // position
            cpd.totalDuration = 0.7f;
            cpd.totalFrame = 8.0f;
            cpd.passStartFrame = 0.0f;
            cpd.passEndFrame = 4.0f;
            cpd.passStartX = mPC.getLocation().x;
            cpd.passStartY = mPC.getLocation().y;
            // The grid index from row and column selects the target in
            // Constants.pageCellCenterPoints, the same table PageNoRenderTarget uses to place
            // cells.
            int index = Page.getCellIndex(mPC.getRowIndex(), mPC.getColIndex());
            Vector3f endPos = Constants.pageCellCenterPoints[index];
            cpd.passEndX = endPos.x;
            cpd.passEndY = endPos.y;
            // The start uses the target's z, so only x and y change during the move.
            cpd.passFrom = new Vector3f(cpd.passStartX, cpd.passStartY, Constants.pageCellCenterPoints[index].getZ());
            cpd.passTo = new Vector3f(endPos.x, endPos.y, endPos.z);
            cpd.mEaseType = 27;
            cpd.generatePass();
            CellPassDatas.add(cpd);

            // scale down and fade out
            CellPassData cpd2 = new CellPassData();
            // Pass 2 runs over the same frames 0–4 as pass 1, shrinking to a uniform 0.84 while
            // the premultiplied colour goes from all ones to all zeros.
            cpd2.totalDuration = 0.7f;
            cpd2.totalFrame = 8f;
            cpd2.passStartFrame = 0.0f;
            cpd2.passEndFrame = 4.0f;
            cpd2.passScaleFrom = mPC.getScale().clone();
            cpd2.passScaleTo = new Vector3f(0.84f, 0.84f, 0.84f);
            cpd2.passColorFrom = new Vector4f(1f, 1, 1, 1);
            cpd2.passColorTo = new Vector4f(1f, 1, 1, 0f);
            cpd2.passPremultAlphaColorFrom = new Vector4f(1f, 1, 1, 1);
            cpd2.passPremultAlphaColorTo = new Vector4f(0f, 0, 0, 0f);

            cpd2.mEaseType = 27;
            cpd2.generatePass();
            CellPassDatas.add(cpd2);
            // scale back and fade in
            CellPassData cpd3 = new CellPassData();
            // Pass 3 covers frames 4–8, growing from 0.84 times the captured scale back to it
            // while fading in; its listener triggers FadeInListener.
            cpd3.totalDuration = 0.7f;
            cpd3.totalFrame = 8f;
            cpd3.passStartFrame = 4f;
            cpd3.passEndFrame = 8f;
            // Scales are read when generation runs, so a cell rescaled afterwards returns to the
            // scale it had at that time.
            cpd3.passScaleFrom = mPC.getScale().clone().mult(0.84f);
            cpd3.passScaleTo = mPC.getScale().clone();
            cpd3.passColorFrom = new Vector4f(1f, 1, 1, 0f);
            cpd3.passColorTo = new Vector4f(1f, 1, 1, 1f);
            cpd3.passPremultAlphaColorFrom = new Vector4f(0f, 0, 0, 0f);
            cpd3.passPremultAlphaColorTo = new Vector4f(1f, 1, 1, 1f);

            cpd3.mEaseType = 27;
            cpd3.passListener = new FadeInListener(mPC);
            cpd3.generatePass();
            CellPassDatas.add(cpd3);
        }

    }
}
