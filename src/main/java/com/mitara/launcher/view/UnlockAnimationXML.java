/*
 * Builds and plays the launcher's unlock animation from a parsed XML description. For each
 * inflated entry it picks a scene node (status bar, dock, background, the page's batch shadow, or
 * a page cell by index) and wraps it in a CellAnimation with its passes. It then schedules chained
 * tweens for that node on one shared AnimationTimeLine. Each pass turns a target scale into a
 * camera depth and a target alpha into a grey level, starting where the previous pass ended. init
 * must come before start, and start calls it when needed; init sets the page, computes the seconds
 * per frame that every CellAnimation constructor reads, and installs listeners that lock input
 * during the run and restore shadows, static Gaussian mode and dock controls afterwards. In wizard
 * mode the main timeline is nested inside a second timeline that starts it after a fixed delay.
 */
package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.Theme;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.util.ArrayList;

/**
 * One instance holds one inflated description and can be started again; mIsInit and mTimeLine
 * together track whether a run is prepared and whether it is pending or playing.
 */
public class UnlockAnimationXML {

    /**
     * Created in init and set back to null by its own completion listener, so non-null means a run
     * is prepared or playing; every tween built in this class is placed on it.
     */
    public AnimationTimeLine mTimeLine;
    /**
     * Default only; generateLauncherAnimationUseXML replaces it and mTotalFrame with the
     * inflater's totals before any tween is built.
     */
    private float mTotalDuration = 1.4f; // 1.4 sec
    private int mTotalFrame = 150;
    /**
     * Seconds per frame, mTotalDuration / mTotalFrame; for example 1.4 s over 150 frames gives
     * about 0.00933 s. Stays 0 until generation runs, and a total frame count of 0 makes the float
     * division yield Infinity or NaN instead of throwing.
     */
    private float mTimePerFrame;
    private boolean mIsInit = false;
    /**
     * Cells registered by CellAnimation constructors during generation; listeners walk it to
     * restore batch-drawn shadows and hide unlock shadows, and completion clears it.
     */
    private ArrayList<Cell> mAllPageCell = new ArrayList<Cell>();
    private ArrayList<CellAnimation> mCellAnimationList = new ArrayList<CellAnimation>();
    /**
     * Unlock shadow colour for page cells, overwritten for each cell entry just before that cell's
     * tweens are built.
     */
    private Vector4f mShadowColor = new Vector4f();
    /**
     * Only created in wizard mode; it holds mTimeLine as a child and on completion nulls itself
     * and mForWizard, so wizard mode lasts for one run.
     */
    private AnimationTimeLine mDelayTimeLine = null;
    private boolean mForWizard = false;
    /**
     * Seconds the wizard timeline waits before the main timeline begins.
     */
    private static final float ANIM_DELAY_FOR_WIZARD = 0.4f;

    /**
     * Shared tint values: the generation loop sets them for each entry right before calling that
     * entry's generate method, so they describe only the node currently being built.
     */
    private Vector3f mCellModulateColor = new Vector3f(1f, 1f, 1f);
    private Vector3f mDockModulateColor = new Vector3f(1f, 1f, 1f);
    private Vector3f mBackgroundModulateColorStart = new Vector3f(1f, 1f, 1f);
    /**
     * White (1,1,1) means no tint; they stay white, or keep an earlier entry's values, when
     * sPageStyle is neither 1 nor 2.
     */
    private Vector3f mBackgroundModulateColorEnd = new Vector3f(1f, 1f, 1f);

    private UnlockAnimationXMLInflater mUnlockAnimXMLInflater;
    private LayoutProperty mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
    /**
     * Field initialisers read the MainView and World singletons, so both must exist when this
     * object is constructed; init reads the page view again before generating.
     */
    private PageView mPageView = MainView.getInstance().getPageView();
    private Page page;
    /**
     * Camera depth captured once at construction and passed to every scale-to-depth conversion.
     */
    private float mCameraZ = World.getInstance().getCameraManager().getCurrentCamera()
            .getLocation().getZ();

    /**
     * Per-node builder: holds one entry's start state and passes and appends that node's tweens to
     * the outer mTimeLine; generation calls exactly one generate method on it, chosen by the entry
     * kind.
     */
    class CellAnimation {
        /**
         * The animated node; it may be a Cell, the status bar, the dock, the background or a batch
         * shadow, and each generate method casts it to what it expects.
         */
        private SceneNode mPC;
        private ArrayList<CellPassData> mCellPassDataList = new ArrayList<CellPassData>();
        /**
         * Starting values from the XML; alpha becomes the grey level 1 - alpha, and scale becomes
         * a depth via createZFromScale.
         */
        private float mInitAlpha;
        private float mInitScale;
        // mDelayDuration means the time before this SceneNode Animation start, unit : second
        private float mDelayDuration = 0.0f;
        /**
         * Delay in frames; the generate methods add it to the frame tally once per pass.
         */
        private float mDelayFrame;
        /**
         * Frames counted across passes, compared with mTotalFrame to size the filler tween and
         * used as the length of the modulate-colour tween.
         */
        private int mRealFrame;

        /**
         * Takes a Cell directly and always registers it in mAllPageCell. Reads mTimePerFrame, so
         * it must be built after that value is computed; at 0.00933 s per frame a delay of 15
         * frames becomes 0.14 s.
         */
        public CellAnimation(Cell pc, float delayFrame) {
            mPC = pc;
            mAllPageCell.add((Cell) mPC);
            mDelayDuration = mTimePerFrame * delayFrame;
            mDelayFrame = delayFrame;
        }

        /**
         * Form used by generation: registers the node only when it is a Cell, so the status bar,
         * dock, background and shadow stay out of the cell-restore loops.
         */
        public CellAnimation(SceneNode node, float delayFrame) {
            mPC = node;
            if (Cell.sIsInstanceFromCell(mPC)) {
                mAllPageCell.add((Cell) mPC);
            }
            mDelayDuration = mTimePerFrame * delayFrame;
            mDelayFrame = delayFrame;
        }

        /**
         * Animates the page's batch shadow, or only hides it under the Gaussian theme.
         */
        public void generateBatchShadow() {
            if (Constants.sIsGaussianTheme) {
                mPC.setVisibility(false);
            } else {
                // Starts the shadow at the entry's alpha with its own colour and depth; the main
                // timeline's completion listener turns both back off.
                mPC.setColor(1.0f, 1.0f, 1.0f, mInitAlpha);
                ((BatchShadow) mPC).setUseSelfColor(true);
                ((BatchShadow) mPC).setUseSelfZ(true, 0.7f);
                int currentTotalFrame = 0;
                // Each pass fades alpha from mInitAlpha to 1; passes run back to back starting at
                // the entry's delay.
                for (int i = 0; i < mCellPassDataList.size(); i++) {
                    final CellPassData cpd = mCellPassDataList.get(i);
                    float passDuration = mTimePerFrame * cpd.mDuration_frame;

                    // create color animation
                    SceneNodeTweenAnimation coloranim = new SceneNodeTweenAnimation(mPC);
                    coloranim.setEasingInOutType(cpd.mInterpolator);
                    coloranim.setFromTo(3,
                            1f, 1f, 1f, mInitAlpha, 1f, 1f, 1f, 1f);
                    coloranim.setDuration(passDuration);
                    // generateAnimation turns off batch-drawn shadow visibility for each cell;
                    // when a shadow pass begins this turns it back on. The list is read at run
                    // time, so it covers every cell registered by then.
                    coloranim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onBegin() {
                            for (int i = 0; i < mAllPageCell.size(); i++) {
                                Cell pc = mAllPageCell.get(i);
                                pc.setVisibilityForBatchDrawShadow(true);
                            }
                        }
                    });
                    mTimeLine.setAnimation(mDelayDuration, coloranim);

                    mDelayDuration += passDuration;
                    // Tally adds the delay once per pass, and the compound assignment truncates
                    // the float sum to int: delay 10 with passes of 40 and 50 frames gives 110.
                    currentTotalFrame += (cpd.mDuration_frame + mDelayFrame);
                }
                // Pads the node's track to mTotalFrame with a zero-to-zero tween after the last
                // pass: 150 total minus 110 counted leaves 40 frames, about 0.37 s at 0.00933 s
                // per frame.
                if (currentTotalFrame < mTotalFrame) {
                    int replenishFrame = mTotalFrame - currentTotalFrame;
                    float replenishTime = replenishFrame * mTimePerFrame;
                    SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                    anim.setEasingInOutType(19);
                    anim.setFromTo(6, 0f, 0f);
                    anim.setDuration(replenishTime);
                    anim.setUpdateSceneNode(true);
                    mTimeLine.setAnimation(mDelayDuration, anim);
                }
            }
        }

        /**
         * Background track: moves the node in depth pass by pass and tweens its tint from the
         * start to the end modulate colour in every pass. The grey level from mInitAlpha is set
         * and then replaced by the start colour before any tween runs, and no filler tween is
         * added.
         */
        public void generateBackgroundAnimation() {
            // Places the node at the depth for its initial scale, then reads that depth back as
            // the first tween's start value.
            float initZ = mPageView.createZFromScale(1f, 0, mCameraZ, mInitScale);
            Vector3f currpos = mPC.getLocation();
            mPC.setTranslate(currpos.x, currpos.y, initZ);
            mPC.updateGeometricState();
            float currentColor = 1 - mInitAlpha;
            mPC.setColor(currentColor, currentColor, currentColor, 1.0f);
            mRealFrame = 0;
            float preTargetZ = mPC.getLocation().z;
            mPC.setColor(mBackgroundModulateColorStart.x, mBackgroundModulateColorStart.y,
                    mBackgroundModulateColorStart.z, 1f);
            for (int i = 0; i < mCellPassDataList.size(); i++) {
                final CellPassData cpd = mCellPassDataList.get(i);
                float passDuration = mTimePerFrame * cpd.mDuration_frame;
                // Depth for this pass's target scale; the next pass starts from it via preTargetZ,
                // so the passes join without jumps.
                float currentTargetZ = mPageView.createZFromScale(1f, 0, mCameraZ, cpd.mTargetScale);
                float f = 1 - cpd.mTargetAlpha;

                // create translate animation
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(cpd.mInterpolator);
                anim.setFromTo(6, preTargetZ, currentTargetZ);
                anim.setDuration(passDuration);
                anim.setUpdateSceneNode(true);

                // create color animation
                SceneNodeTweenAnimation coloranim = new SceneNodeTweenAnimation(mPC);
                coloranim.setEasingInOutType(cpd.mInterpolator);
                coloranim.setFromTo(3,
                        mBackgroundModulateColorStart.x, mBackgroundModulateColorStart.y,
                        mBackgroundModulateColorStart.z, 1f,
                        mBackgroundModulateColorEnd.x, mBackgroundModulateColorEnd.y,
                        mBackgroundModulateColorEnd.z, 1f);
                coloranim.setDuration(passDuration);

                mTimeLine.setAnimation(mDelayDuration, anim);
                mTimeLine.setAnimation(mDelayDuration, coloranim);

                preTargetZ = currentTargetZ;
                mDelayDuration += passDuration;
                mRealFrame += (cpd.mDuration_frame + mDelayFrame);
                // At the end of each colour pass the node is set to plain white; the next pass
                // starts again from the start colour.
                coloranim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        mPC.setColor(1f, 1f, 1f, 1f);
                    }
                });
            }
        }

        /**
         * Dock track: the same depth and grey-level passes as a page cell, plus a tween on the
         * dock's background node that fades its modulate tint to white over the counted frames.
         */
        public void generateDockAnimation() {
            float initZ = mPageView.createZFromScale(1f, 0, mCameraZ, mInitScale);
            Vector3f currpos = mPC.getLocation();
            mPC.setTranslate(currpos.x, currpos.y, initZ);
            mPC.updateGeometricState();
            float currentColor = 1 - mInitAlpha;
            mRealFrame = 0;
            float preTargetZ = mPC.getLocation().z;
            // Initial colour is the grey level times the dock tint: alpha 0.3 and a tint of 0.8
            // give 0.7 × 0.8 = 0.56 per channel.
            mPC.setColor(currentColor * mDockModulateColor.x,
                         currentColor * mDockModulateColor.y,
                         currentColor * mDockModulateColor.z, 1f);
            for (int i = 0; i < mCellPassDataList.size(); i++) {
                final CellPassData cpd = mCellPassDataList.get(i);
                float passDuration = mTimePerFrame * cpd.mDuration_frame;
                float currentTargetZ = mPageView.createZFromScale(1f, 0, mCameraZ, cpd.mTargetScale);
                float currentTargetAlpha = 1 - cpd.mTargetAlpha;

                // create translate animation
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(cpd.mInterpolator);
                anim.setFromTo(6, preTargetZ, currentTargetZ);
                anim.setDuration(passDuration);
                anim.setUpdateSceneNode(true);

                // create color animation
                SceneNodeTweenAnimation coloranim = new SceneNodeTweenAnimation(mPC);
                coloranim.setEasingInOutType(cpd.mInterpolator);
                // Fades from the previous pass's grey to this pass's 1 - target alpha;
                // currentColor then carries that value into the next pass.
                coloranim.setFromTo(3,
                        currentColor, currentColor, currentColor, 1f,
                        currentTargetAlpha,currentTargetAlpha, currentTargetAlpha ,1f);
                coloranim.setDuration(passDuration);

                mTimeLine.setAnimation(mDelayDuration, anim);
                mTimeLine.setAnimation(mDelayDuration, coloranim);

                preTargetZ = currentTargetZ;
                mDelayDuration += passDuration;
                currentColor = currentTargetAlpha;
                mRealFrame += (cpd.mDuration_frame + mDelayFrame);
            }
            // Same filler as for the other tracks, starting where the last pass ends.
            if (mRealFrame < mTotalFrame) {
                int replenishFrame = mTotalFrame - mRealFrame;
                float replenishTime = replenishFrame * mTimePerFrame;
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(19);
                anim.setFromTo(6, 0f, 0f);
                anim.setDuration(replenishTime);
                anim.setUpdateSceneNode(true);
                mTimeLine.setAnimation(mDelayDuration, anim);
            }
            // the modulate color when unlock animation finished ,please check notes in function generateAnimation
            final SceneNodeTweenAnimation modulateColorAnim
                = new SceneNodeTweenAnimation(((DockView)mPC).getBackgroundNode());
            modulateColorAnim.setEasingInOutType(19);
            modulateColorAnim.setFromTo(3,
                    mDockModulateColor.x, mDockModulateColor.y, mDockModulateColor.z ,1f,
                    1f, 1f, 1f, 1f);
            // Starts at time 0 and lasts mRealFrame frames, which include the per-pass delay
            // frames, so it does not wait for the entry's delay.
            modulateColorAnim.setDuration(mRealFrame * mTimePerFrame);
            modulateColorAnim.setPreserveNodeColor(true);
            modulateColorAnim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onComplete() {
                    ((DockView)mPC).getBackgroundNode().setColor(1f, 1f, 1f, 1f);
                }
            });
            mTimeLine.setAnimation(0f, modulateColorAnim);
        }

        /**
         * Plain track used for the status bar: depth and grey-level passes plus the filler, with
         * no tint, shadow or listeners.
         */
        public void generateNonPageCellAnimation() {
            float initZ = mPageView.createZFromScale(1f, 0, mCameraZ, mInitScale);
            Vector3f currpos = mPC.getLocation();
            mPC.setTranslate(currpos.x, currpos.y, initZ);
            mPC.updateGeometricState();
            float currentColor = 1 - mInitAlpha;
            mPC.setColor(currentColor, currentColor, currentColor, 1f);
            mRealFrame = 0;
            float preTargetZ = mPC.getLocation().z;
            for (int i = 0; i < mCellPassDataList.size(); i++) {
                final CellPassData cpd = mCellPassDataList.get(i);
                float passDuration = mTimePerFrame * cpd.mDuration_frame;
                float currentTargetZ = mPageView.createZFromScale(1f, 0, mCameraZ, cpd.mTargetScale);
                float currentTargetAlpha = 1 - cpd.mTargetAlpha;

                // create translate animation
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(cpd.mInterpolator);
                anim.setFromTo(6, preTargetZ, currentTargetZ);
                anim.setDuration(passDuration);
                anim.setUpdateSceneNode(true);

                // create color animation
                SceneNodeTweenAnimation coloranim = new SceneNodeTweenAnimation(mPC);
                coloranim.setEasingInOutType(cpd.mInterpolator);
                coloranim.setFromTo(3,
                        currentColor, currentColor, currentColor, 1f,
                        currentTargetAlpha,currentTargetAlpha, currentTargetAlpha, 1f);
                coloranim.setDuration(passDuration);

                mTimeLine.setAnimation(mDelayDuration, anim);
                mTimeLine.setAnimation(mDelayDuration, coloranim);

                preTargetZ = currentTargetZ;
                mDelayDuration += passDuration;
                currentColor = currentTargetAlpha;
                mRealFrame += (cpd.mDuration_frame + mDelayFrame);
            }
            if (mRealFrame < mTotalFrame) {
                int replenishFrame = mTotalFrame - mRealFrame;
                float replenishTime = replenishFrame * mTimePerFrame;
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(19);
                anim.setFromTo(6, 0f, 0f);
                anim.setDuration(replenishTime);
                anim.setUpdateSceneNode(true);
                mTimeLine.setAnimation(mDelayDuration, anim);
            }
        }

        /**
         * Page-cell track: turns off the cell's batch-drawn shadow and shows its own unlock shadow
         * in mShadowColor, then runs depth and grey-level passes while a separate tween from time
         * 0 fades the cell's tint to white. mPC must be a Cell here.
         */
        public void generateAnimation() {
            ((Cell) mPC).setVisibilityForBatchDrawShadow(false);
            ((Cell) mPC).showUnlockShadow(mShadowColor.x, mShadowColor.y, mShadowColor.z, mShadowColor.w);
            float initZ = mPageView.createZFromScale(1f, 0, mCameraZ, mInitScale);
            Vector3f currpos = mPC.getLocation();
            mPC.setTranslate(currpos.x, currpos.y, initZ);
            mPC.updateGeometricState();
            // Alpha 0.3 gives grey 0.7, which is then multiplied by the cell's tint per channel.
            float currentColor = 1 - mInitAlpha;
            // when smallest size, pageCell should plays it's modulate color, we change alpha only
            mPC.setColor(currentColor * mCellModulateColor.x,
                         currentColor * mCellModulateColor.y,
                         currentColor * mCellModulateColor.z, 1f);
            mRealFrame = 0;
            float preTargetZ = mPC.getLocation().z;
            for (int i = 0; i < mCellPassDataList.size(); i++) {
                final CellPassData cpd = mCellPassDataList.get(i);
                float passDuration = mTimePerFrame * cpd.mDuration_frame;
                float currentTargetZ = mPageView.createZFromScale(1f, 0, mCameraZ, cpd.mTargetScale);
                float currentTargetAlpha = 1 - cpd.mTargetAlpha;

                // create translate animation
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(cpd.mInterpolator);
                anim.setFromTo(6, preTargetZ, currentTargetZ);
                anim.setDuration(passDuration);
                anim.setUpdateSceneNode(true);

                // create color animation
                SceneNodeTweenAnimation coloranim = new SceneNodeTweenAnimation(mPC);
                coloranim.setEasingInOutType(cpd.mInterpolator);
                coloranim.setFromTo(3,
                        currentColor, currentColor, currentColor, 1f,
                        currentTargetAlpha,currentTargetAlpha, currentTargetAlpha, 1f);
                coloranim.setDuration(passDuration);

                // Before each frame of a depth tween the cell refreshes its unlock state; a null
                // node throws, and nodes that are not Cells are skipped.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onBeforeUpdateOneFrame(SceneNode sn) {
                        if (sn == null) {
                            throw new RuntimeException("sn is null, crash!!");
                        }
                        if (Cell.sIsInstanceFromCell(sn)) {
                            Cell pc = (Cell) sn;
                            pc.updateUnlockAnimationOneFrame();
                        }
                    }
                });

                mTimeLine.setAnimation(mDelayDuration, anim);
                mTimeLine.setAnimation(mDelayDuration, coloranim);

                preTargetZ = currentTargetZ;
                mDelayDuration += passDuration;
                currentColor = currentTargetAlpha;
                mRealFrame += (cpd.mDuration_frame + mDelayFrame);
            }
            // The filler carries the same per-frame hook, so the cell keeps refreshing after its
            // last pass until mTotalFrame is reached.
            if (mRealFrame < mTotalFrame) {
                int replenishFrame = mTotalFrame - mRealFrame;
                float replenishTime = replenishFrame * mTimePerFrame;
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mPC);
                anim.setEasingInOutType(19);
                anim.setFromTo(6, 0f, 0f);
                anim.setDuration(replenishTime);
                anim.setUpdateSceneNode(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onBeforeUpdateOneFrame(SceneNode sn) {
                        if (sn == null) {
                            throw new RuntimeException("sn is null, crash!!");
                        }
                        if (Cell.sIsInstanceFromCell(sn)) {
                            Cell pc = (Cell) sn;
                            pc.updateUnlockAnimationOneFrame();
                        }
                    }
                });
                mTimeLine.setAnimation(mDelayDuration, anim);
            }
            // Runs from time 0 for mRealFrame frames, taking the tint from the cell's modulate
            // colour to white; on completion the cell is set to plain white.
            final SceneNodeTweenAnimation modulateColorAnim = new SceneNodeTweenAnimation(mPC);
            modulateColorAnim.setEasingInOutType(19);
            modulateColorAnim.setFromTo(3,
                    mCellModulateColor.x, mCellModulateColor.y, mCellModulateColor.z ,1f,
                    1f, 1f, 1f, 1f);
            modulateColorAnim.setDuration(mRealFrame * mTimePerFrame);
            modulateColorAnim.setPreserveNodeColor(true);
            modulateColorAnim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onComplete() {
                    mPC.setColor(1f, 1f, 1f, 1f);
                }
            });
            mTimeLine.setAnimation(0f, modulateColorAnim);
        }

    }

    /**
     * One pass of an entry: its length in frames, easing type, and the scale and alpha reached at
     * its end.
     */
    class CellPassData {
        public int mDuration_frame;
        public int mInterpolator;
        public float mTargetScale;
        public float mTargetAlpha;
    }

    /**
     * Both constructors only create the inflater; its totals and entries are read later in
     * generateLauncherAnimationUseXML.
     */
    public UnlockAnimationXML(Theme currentTheme, String xmlName) {
        mUnlockAnimXMLInflater = new UnlockAnimationXMLInflater(currentTheme, xmlName);
    }

    public UnlockAnimationXML(String xmlName) {
        mUnlockAnimXMLInflater = new UnlockAnimationXMLInflater(xmlName);
    }

    /**
     * True from init until the main timeline completes, including the gap between init and start.
     */
    public boolean isPlaying() {
        return mTimeLine != null;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public void setDelayForWizard(boolean set) {
        mForWizard = set;
    }

    /**
     * Returns the timeline a caller should drive: the wrapping delay timeline in wizard mode,
     * otherwise the main one; either may be null outside a run.
     */
    public AnimationTimeLine getTimeLine() {
        return mForWizard ? mDelayTimeLine : mTimeLine;
    }

    /**
     * Prepares one run on newPage. The page and mPageView must be set before generation, because
     * generation reads page for the batch shadow and the cells.
     */
    public void init(final Page newPage) {
        // Under the Gaussian theme, static Gaussian mode is switched off on the status bar, dock
        // and page, and the background is hidden for the run; the completion listener switches
        // them back.
        if (Constants.sIsGaussianTheme) {
            MainView.getInstance().getStatusBar().setUseStaticGaussian(false);
            MainView.getInstance().getDockView().setUseStaticGaussian(false);
            if (newPage instanceof PageWithRenderTarget) {
                ((PageWithRenderTarget) newPage).setUseStaticGaussian(false);
                newPage.setIsEnableBlend(true);
                newPage.getRenderState().setBlendMode(2);
            }
            MainView.getInstance().getBackground().setVisibility(false);
        }

        // The wizard timeline must exist before the main timeline is attached to it at the end of
        // init.
        if (mForWizard) {
            mDelayTimeLine = new AnimationTimeLine();
            mDelayTimeLine.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onComplete() {
                    mDelayTimeLine = null;
                    mForWizard = false;
                }
            });
        }
        // A new main timeline is made for each run; under the Gaussian theme a background unlock
        // animation lasting the inflater's total duration is added to it first.
        mTimeLine = new AnimationTimeLine();
        if (Constants.sIsGaussianTheme) {
            MainView.getInstance().getBackgroundUnlockAnim(mTimeLine,
                    mUnlockAnimXMLInflater.totalDuration, 0.0f);
        }
        mTimeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                // Touch and hard keys stay locked from the start of the timeline until its
                // completion.
                MainView.getInstance().lockTouchEvent();
                MainView.getInstance().lockHardKey();
            }
            @Override
            public void onComplete() {
                // Completion undoes what generation changed: cells get their batch-drawn shadows
                // back and their unlock shadows hidden, dock controls reappear, static Gaussian
                // mode and the background return, and the batch shadow stops using its own colour
                // and depth.
                for (int i = 0; i < mAllPageCell.size(); i++) {
                    Cell pc = mAllPageCell.get(i);
                    pc.setVisibilityForBatchDrawShadow(true);
                    pc.hideUnlockShadow();
                }
                mAllPageCell.clear();
                if (MainView.getInstance().getDockView().getSettingButton() != null) {
                    MainView.getInstance().getDockView().getSettingButton().setVisibility(true);
                }
                if (MainView.getInstance().getDockView().getTrashView() != null) {
                    MainView.getInstance().getDockView().getTrashView().setVisibility(true);
                }
                if (Constants.sIsGaussianTheme) {
                    MainView.getInstance().getStatusBar().setUseStaticGaussian(true);
                    MainView.getInstance().getDockView().setUseStaticGaussian(true);
                    if (newPage instanceof PageWithRenderTarget) {
                        ((PageWithRenderTarget) newPage).setUseStaticGaussian(true);
                    }
                    MainView.getInstance().getBackground().setVisibility(true);
                    MainView.getInstance().removeBackgroundUnlockRect();
                }
                // Reads page, so it must run before page is set to null below.
                if (page.getBatchShadow() != null) {
                    ((BatchShadow) page.getBatchShadow())
                        .setUseSelfColor(false);
                    ((BatchShadow) page.getBatchShadow())
                        .setUseSelfZ(false, 1.0f);
                    ((BatchShadow) page.getBatchShadow())
                        .setVisibility(true);
                }
                Launcher.getInstance().setPauseEventStatus(false);
                World.getInstance().getEventManager().setEventStartByType(101);
                // Clearing mTimeLine makes isPlaying false; start has already cleared mIsInit, so
                // the next start runs init again.
                mTimeLine = null;
                page = null;
                // Clears the status flag that start set.
                StatusManager.getInstance().setLauncherStatus(131072, false);
                MainView.getInstance().unLockTouchEvent();
                MainView.getInstance().unLockHardKey();
            }
        });
        // Stops any running background-alpha reset on the page's cells before the new tweens set
        // their colour.
        ArrayList<Cell> allpc = newPage.getAllPageCell();
        for (Cell pc : allpc) {
            pc.forceFinishResetBackgroundAlphaAnimation();
        }
        mPageView = MainView.getInstance().getPageView();
        page = newPage;
        mIsInit = true;
        // The dock's setting button and trash view are hidden during the run and shown again on
        // completion.
        if (MainView.getInstance().getDockView().getSettingButton() != null) {
            MainView.getInstance().getDockView().getSettingButton().setVisibility(false);
        }
        if (MainView.getInstance().getDockView().getTrashView() != null) {
            MainView.getInstance().getDockView().getTrashView().setVisibility(false);
        }
        // Generation fills mAllPageCell; the loop after it gives each registered cell one unlock
        // update, so the initial state is in place before the timeline starts.
        generateLauncherAnimationUseXML();
        for (int i = 0; i < mAllPageCell.size(); i++) {
            Cell pc = mAllPageCell.get(i);
            pc.updateUnlockAnimationOneFrame();
        }

        // In wizard mode the main timeline is nested to begin 0.4 s into the delay timeline.
        if (mForWizard) {
            mDelayTimeLine.setAnimation(ANIM_DELAY_FOR_WIZARD, mTimeLine);
        }
    }

    /**
     * Turns each inflated entry into a CellAnimation: picks the target node from the entry's
     * index, loads that node's tint from the style tables, copies the passes, and then calls the
     * generate method that matches the node kind. Throws when the inflater is missing.
     */
    public void generateLauncherAnimationUseXML() {
        if (mUnlockAnimXMLInflater == null) {
            throw new RuntimeException("### unlock xml parse wrong...");
        }
        mTotalDuration = mUnlockAnimXMLInflater.totalDuration;
        mTotalFrame = mUnlockAnimXMLInflater.totalFrame;
        // Must be computed before any CellAnimation is constructed, since the constructors convert
        // delay frames to seconds with it.
        mTimePerFrame = mTotalDuration / mTotalFrame;
        for (int i = 0; i < mUnlockAnimXMLInflater.mCellAnimList.size(); i++) {
            UnlockAnimationXMLInflater.CellAnimationXMLInfo cellAnimationXMLinfo = mUnlockAnimXMLInflater.mCellAnimList.get(i);
            SceneNode target;
            // Index 666 selects the status bar, 888 the dock, 999 the background and 555 the
            // page's batch shadow; any other value is treated as a cell index on the page.
            if (cellAnimationXMLinfo.cellIndex == 666) {
                target = MainView.getInstance().getStatusBar();
            } else if (cellAnimationXMLinfo.cellIndex == 888) {
                target = MainView.getInstance().getDockView();
                if (Constants.sPageStyle == 1) {
                    // Table values are scaled by 0.01, so 80 becomes 0.8. Row 1 holds the dock
                    // tint, and the table used depends on sPageStyle being 1 or 2.
                    mDockModulateColor.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][0] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[1][2] * 0.01f);
                } else if (Constants.sPageStyle == 2)  {
                    mDockModulateColor.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][0] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[1][2] * 0.01f);
                }
            } else if (cellAnimationXMLinfo.cellIndex == 999) {
                target = MainView.getInstance().getBackground();
                if (Constants.sPageStyle == 1) {
                    // start and end modulate color of the background
                    mBackgroundModulateColorStart.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][0] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][2] * 0.01f);
                    // Row 3 holds the start tint in entries 0 to 2 and the end tint in entries 3
                    // to 5.
                    mBackgroundModulateColorEnd.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][3] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][4] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[3][5] * 0.01f);
                } else if (Constants.sPageStyle == 2) {
                    // start and end modulate color of the background
                    mBackgroundModulateColorStart.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][0] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][2] * 0.01f);
                    mBackgroundModulateColorEnd.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][3] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][4] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[3][5] * 0.01f);
                }
            } else if (cellAnimationXMLinfo.cellIndex == 555) {
                target = page.getBatchShadow();
            } else {
                // Converts the flat index into a row and column on the page.
                Vector2f pcIndex = Page.createRowAndColIndexFromIndex(cellAnimationXMLinfo.cellIndex);
                target = page.getPageCellAt((int) pcIndex.x, (int) pcIndex.y);
                int cellIndex = cellAnimationXMLinfo.cellIndex;
                if (Constants.sPageStyle == 1) {
                    // Row 0 holds three entries per cell, so index 4 reads entries 12, 13 and 14.
                    // Row 2 holds the RGBA unlock shadow colour shared by all cells.
                    mCellModulateColor.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][cellIndex * 3] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][cellIndex * 3 + 1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[0][cellIndex * 3 + 2] * 0.01f);
                    mShadowColor.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][0] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][2] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION9[2][3] * 0.01f);
                } else if (Constants.sPageStyle == 2) {
                    mCellModulateColor.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][cellIndex * 3] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][cellIndex * 3 + 1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[0][cellIndex * 3 + 2] * 0.01f);
                    mShadowColor.set(Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][0] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][1] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][2] * 0.01f,
                            Constants.INIT_COLOR_FOR_UNLOCK_ANIMATION16[2][3] * 0.01f);
                }
            }
            // The generic constructor is used, so only Cell targets are registered for the restore
            // loops.
            CellAnimation ca = new CellAnimation(target, cellAnimationXMLinfo.animDelayFrame);
            ca.mInitAlpha = cellAnimationXMLinfo.initAlpha;
            ca.mInitScale = cellAnimationXMLinfo.initScale;

            // Passes keep their XML order, which is the order in which they are chained on the
            // timeline.
            for (int j = 0; j < cellAnimationXMLinfo.passList.size(); j++) {
                UnlockAnimationXMLInflater.AnimationPassXMLInfo passXMLInfo = cellAnimationXMLinfo.passList.get(j);
                CellPassData cpd = new CellPassData();
                cpd.mDuration_frame = passXMLInfo.animPassDurationFrame;
                cpd.mInterpolator = passXMLInfo.animPassInterpolator;
                cpd.mTargetScale = passXMLInfo.animPassTargetScale;
                cpd.mTargetAlpha = passXMLInfo.animPassTargetAlpha;
                ca.mCellPassDataList.add(cpd);
            }
            // Dispatch uses the same index codes as the target choice above.
            if (cellAnimationXMLinfo.cellIndex == 666) {
                ca.generateNonPageCellAnimation();
            } else if (cellAnimationXMLinfo.cellIndex  == 999) {
                ca.generateBackgroundAnimation();
            } else if (cellAnimationXMLinfo.cellIndex == 888) {
                ca.generateDockAnimation();
            } else if (cellAnimationXMLinfo.cellIndex == 555) {
                ca.generateBatchShadow();
            } else {
                ca.generateAnimation();
            }
        }
    }

    /**
     * Runs init first unless an earlier init has not been used yet, then clears mIsInit so every
     * later run initialises again. It sets the status flag that the completion listener clears,
     * then starts the delay timeline in wizard mode and the main timeline otherwise.
     */
    public void start(Page currentPage) {
        if (!mIsInit) {
            init(currentPage);
        }
        mIsInit = false;
        StatusManager.getInstance().setLauncherStatus(131072, true);
        if (mForWizard) {
            mDelayTimeLine.start();
        } else {
            mTimeLine.start();
        }
    }
}
