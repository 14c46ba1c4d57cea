/*
 * Drives the animated change of a cell's background between two progress values, where progress 0
 * scales the background rect to half the single-page cell width and height and progress 1 shrinks
 * it to nothing. The static entry points build one AnimationTimeLine per cell, kept in
 * cell.mBackgroundConvertAnimTimeLine. It holds parallel tweens that all start at time 0 with one
 * shared duration and ease type: scale and alpha for the background, the Gaussian background, the
 * outer shadow and the overlay, the app-name alpha, and a CellConvertAnimation instance. That
 * instance tweens a single float through CellConvertValue and the registered accessor, which
 * writes each step into the cell with setLastConvertProgress, so the next call starts from where
 * the last one stopped.
 */
package com.mitara.launcher.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;

/**
 * A CellConvertAnimation is used to convert a cell.
 */
public class CellConvertAnimation extends Animation implements BaseTween.ObjectFreeObserver {

    /**
     * The live tween from createTween. It is null before start, after kill, reset or forceFinish,
     * and once the engine frees it through objectFree; while it is null the state queries below
     * fall back to fixed defaults.
     */
    private Tween mTween;

    public CellConvertAnimation(Cell cell) {
        // The accessor target is the value holder, not the cell itself, so the tween engine only
        // ever touches a single float.
        mAccessorTarget = new CellConvertValue(cell);
    }

    /**
     * Used as a threshold in this class: setConvertProgress snaps any request above 1 - 0.8 = 0.2
     * to 1, the background alpha is (1 - progress) / 0.8 clamped to 1, and the name alpha drops to
     * zero once 1 - progress falls below 0.8.
     */
    public static float getBackgroundMaxScale() {
        return 0.8f;
    }

    /**
     * Bridges the tween engine to CellConvertValue; createTween registers it lazily, the first
     * time no accessor is found for that class.
     */
    private static final class CellConvertccessor implements TweenAccessor<CellConvertValue> {

        @Override
        public int getValues(CellConvertValue target, int tweenType, float[] returnValues) {
            float v = target.getConvertProgress();
            returnValues[0] = v;
            // The returned count tells the engine how many slots of returnValues are tweened, and
            // only the progress is.
            return 1;
        }

        @Override
        public void setValues(CellConvertValue target, int tweenType, float[] newValues) {
            // Passes update true so every tween step is pushed to the cell as its last convert
            // progress.
            target.setConvertProgress(newValues[0], true);
        }
    }

    public static final class CellConvertValue {
        private float mConvertProgress;
        private Cell mCell;

        /**
         * Zeroes the local value only; the cell's last convert progress is left as it was.
         */
        public void reset() {
            mConvertProgress = 0f;
        }

        public CellConvertValue(Cell cell) {
            mCell = cell;
        }

        public void setConvertProgress(float convertProgress, boolean update) {
            mConvertProgress = convertProgress;
            // A null cell or update false keeps the change local, which setFromTo relies on so
            // that setting the start value does not move the cell before the animation runs.
            if (mCell != null && update) {
                mCell.setLastConvertProgress(convertProgress);
            }
        }

        public float getConvertProgress() {
            return mConvertProgress;
        }
    }

    private void setTweenTargetValue(Tween tween) {
        // Only slot 0 of mTargetValue is used, matching the single value the accessor reports.
        tween.target(mTargetValue[0]);
    }

    @Override
    public void objectFree(Object obj) {
        // The engine frees tweens on its own; dropping the reference when ours is freed keeps the
        // queries below from reading a tween the engine no longer tracks for this animation.
        if (mTween == obj) {
            mTween = null;
        }
    }

    @Override
    public TweenEquation getEasing() {
        return mTween != null ? mTween.getEasing() : null;
    }

    @Override
    public void kill() {
        // No tween is killed and onKill is not sent when none is live, so calling kill twice
        // notifies the listener at most once.
        if (mTween != null) {
            mTween.kill();
            mTween = null;
            if (mAnimListener != null) {
                mAnimListener.onKill();
            }
        }
    }

    @Override
    public boolean isStarted() {
        // With no live tween the animation reports not started, finished and paused, so a freed or
        // never-started instance looks done to callers polling it.
        return mTween != null ? mTween.isStarted() : false;
    }

    @Override
    public boolean isFinished() {
        return mTween != null ? mTween.isFinished() : true;
    }

    @Override
    public void reset() {
        super.reset();
        // The progress is zeroed without touching the cell, and the tween reference is dropped
        // without being killed.
        if (mAccessorTarget != null) {
            CellConvertValue snv = (CellConvertValue)mAccessorTarget;
            snv.reset();
        }

        mTween = null;
    }

    @Override
    public boolean isPaused() {
        return mTween != null ? mTween.isPaused() : true;
    }

    @Override
    protected Tween createTween() {

        // setFromTo must run before start so the target slot holds the end value; a zero duration
        // is rejected too.
        if (mTargetValue == null) {
            throw new AnimationException("target value is null error");
        }

        if (mDuration == 0) {
            throw new AnimationException("duration is null");
        }

        // register first.
        TweenAccessor<CellConvertValue> accessor = (TweenAccessor<CellConvertValue>) Tween.getRegisteredAccessor(CellConvertValue.class);
        if (accessor == null) {
            Tween.registerAccessor(CellConvertValue.class, new CellConvertccessor());
        }

        // mTargetValueType is passed as the tween type, which the accessor ignores since it
        // handles one value only.
        mTween = Tween.to(mAccessorTarget, mTargetValueType, mDuration);

        // call setTargetValue before getValue.
        setTweenTargetValue(mTween);

        mTween.ease(toTweenEaseType(mEaseInOutType)).delay(mDelay);

        mTween.setCallback(new MyTweenCallBack());
        // 255 sets every bit of the low byte of the trigger mask, so MyTweenCallBack is invoked
        // for every callback type the engine defines.
        mTween.setCallbackTriggers(255);
        mTween.setName(getName());

        // A repeat count of zero or less leaves the tween playing once.
        if (mRepeatCount > 0) {
            mTween.repeat(mRepeatCount, mRepeatDelay);
        }

        // Registering this object lets objectFree clear mTween when the engine frees the tween.
        mTween.setObjectFreeObserver(this);
        mTween.setUserData(mUserData);

        return mTween;
    }

    @Override
    public void start() {
        Tween tween = createTween();
        // The tween is handed to the world's animation manager rather than stepped in onFrame,
        // which stays empty.
        World.getInstance().getAnimationManager().start(tween);
    }

    @Override
    public void forceFinish() {
        if (mTween != null) {
            // update with a big time so the tween finishes.
            mTween.update(1000);
            // The reference is dropped after the forced update, so later queries report finished
            // whether or not the engine has freed the tween yet.
            mTween = null;
        }
    }

    @Override
    public void onFrame(float deltaT) {
    }

    /**
     * Stores the end value for createTween and sets the start value locally without pushing it
     * into the cell; call it before start.
     */
    public void setFromTo(float from, float to) {
        CellConvertValue snv = (CellConvertValue)mAccessorTarget;
        mTargetValue[0] = to;
        snv.setConvertProgress(from, false);
    }

    @Override
    public Tween getCurrentTween() {
        return mTween;
    }

    /**
     * Turns a requested progress into an animated move from the cell's last convert progress,
     * starting a fresh timeline only when the target differs; values below 0 or above 1 do
     * nothing. The duration scales with the distance: from a last progress of 0, a request of 0.1
     * runs 0.1 * 0.4 = 0.04, while a request of 0.5 snaps to 1 and runs 1 * 0.4 = 0.4.
     */
    public static void setConvertProgress(Cell cell, float progress) {
        
        if(progress == 0f) {
            float srcProgress = cell.getLastConvertProgress();
            if (srcProgress != 0f) {
                // Returning to 0 from a last progress of 1 takes 1 * 0.3 = 0.3.
                float time = Math.abs(0f - srcProgress) * 0.3f;
                AnimationTimeLine result = triggerConvertAnimation(cell, time, srcProgress, 0f, false, false, null);
                if (result != null) {
                    result.start();
                }
            }            
        } else if (progress > 0f && progress < 1f) {
            float animProgress = 1f - getBackgroundMaxScale();
            float srcProgress = cell.getLastConvertProgress();
            float desProgress = progress;
            // Requests past 0.2 jump straight to full conversion, so only the range (0, 0.2]
            // follows the caller's value directly.
            if (desProgress > animProgress) {
                desProgress = 1f;
            }
            if (srcProgress != desProgress) {
                float time = Math.abs(desProgress - srcProgress) * 0.4f;
                AnimationTimeLine result = triggerConvertAnimation(cell, time, srcProgress, desProgress, false, false, null);
                if (result != null) {
                    result.start();
                }
            }
        } else if(progress == 1f) {
            float srcProgress = cell.getLastConvertProgress();
            if (srcProgress != 1f) {
                float time = Math.abs(1f - srcProgress) * 0.3f;
                AnimationTimeLine result = triggerConvertAnimation(cell, time, srcProgress, 1f, false, false, null);
                if (result != null) {
                    result.start();
                }
            }
        }
    }
    
    /**
     * Animates from the current progress to 1 and adds the result at time 0 of the caller's
     * timeline, which the caller must start. When the inner timeline completes, the finisher hides
     * the background, shadow and overlay that triggerConvertAnimation switched on, and in
     * single-page mode with names shown turns the app name opaque white.
     */
    public static void ConvertAnimSlotToDock(AnimationTimeLine animationTimeLine, final Cell cell, float time) {

        float srcProgress = cell.getLastConvertProgress();
        AnimationTimeLine convertAnimation = triggerConvertAnimation(cell, time, srcProgress, 1f, false, true, new Runnable() {

            @Override
            public void run() {

                // hide background, shadow and overlay
                if (!Constants.sIsGaussianTheme) {
                    // Blending is turned off only outside the Gaussian theme;
                    // triggerConvertAnimation turns it on unconditionally.
                    cell.getBackgroundRect().setIsEnableBlend(false);
                }
                cell.setShowBackground(false);
                cell.setShowOuterShadow(false);
                cell.hideOuterShadow();
                cell.removeBackgroundOverlay();

                // update name
                if (Constants.SHOW_APP_NAME && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    cell.enableShowAppName(true);
                    if (cell.getAppNameRect() != null && cell.getAppNameRect().getTextView() != null) {
                        cell.getAppNameRect().getTextView().setColor(1f, 1f, 1f, 1f);
                    }
                }
            }
            
        });
                
        animationTimeLine.setAnimation(0f, convertAnimation);

    }
    
    /**
     * Animates from the current progress back to 0 with toPage set, so the shadow and overlay fade
     * to zero alpha. The finisher then sets the background to the exact progress-0 scale and
     * opaque white, so the end state does not depend on where the tween stopped.
     */
    public static void ConvertAnimSlotToPage(AnimationTimeLine animationTimeLine, final Cell cell, float time) {

        float srcProgress = cell.getLastConvertProgress();
        AnimationTimeLine convertAnimation = triggerConvertAnimation(cell, time, srcProgress, 0f, true, false, new Runnable() {

            @Override
            public void run() {

                cell.setShowBackground(true);
                cell.setShowOuterShadow(false);
                cell.hideOuterShadow();

                LayoutProperty currentLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
                cell.getBackgroundRect().setScale(currentLP.cell_width * 0.5f, currentLP.cell_height * 0.5f, 1f);
                cell.getBackgroundRect().updateGeometricState();
                cell.getBackgroundRect().setColor(1f, 1f, 1f, 1f);

                if (Constants.sIsGaussianTheme && cell.getBackgroundGaussianRect() != null) {
                    cell.getBackgroundGaussianRect().setScale(currentLP.cell_width * 0.5f, currentLP.cell_height * 0.5f, 1f);
                    cell.getBackgroundGaussianRect().setColor(1f, 1f, 1f, 1f);
                    cell.getBackgroundGaussianRect().updateGeometricState();
                }
                cell.removeBackgroundOverlay();

                // update name
                if (Constants.SHOW_APP_NAME && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    cell.enableShowAppName(true);

                    if (cell.getAppNameRect() != null && cell.getAppNameRect().getTextView() != null) {
                        cell.getAppNameRect().getTextView().setColor(1f, 1f, 1f, 1f);
                    }
                }
            }

        });
        
        animationTimeLine.setAnimation(0f, convertAnimation);
    }

    /**
     * Kills any unfinished conversion on the cell, then builds a timeline whose tweens all start
     * at 0 with the same duration and ease type. Every scale is half a base size times (1 -
     * progress): with a cell width of 200, progress 0.25 gives 100 * 0.75 = 75. Background and
     * overlay sizes come from the single-page layout, while the shadow uses the current page
     * mode's layout. The returned timeline is not started here.
     */
    private static AnimationTimeLine triggerConvertAnimation(final Cell cell, float time, float fromProgress, float toProgress, boolean toPage, boolean toDock, Runnable finisher) {

        if (cell.mBackgroundConvertAnimTimeLine != null && !cell.mBackgroundConvertAnimTimeLine.isFinished()) {
            cell.mBackgroundConvertAnimTimeLine.kill();
        }

        cell.mBackgroundConvertAnimTimeLine = new AnimationTimeLine();

        // background scale.
        LayoutProperty currentLP = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float fromScaleX = currentLP.cell_width * 0.5f * (1f - fromProgress);
        float fromScaleY = currentLP.cell_height * 0.5f * (1f - fromProgress);
        float toScaleX = currentLP.cell_width * 0.5f * (1f - toProgress);
        float toScaleY = currentLP.cell_height * 0.5f * (1f - toProgress);

        // Background, shadow and overlay are made visible up front so they show throughout the
        // tween; the finishers of the two slot methods adjust them at the end.
        cell.getBackgroundRect().setIsEnableBlend(true);
        cell.setShowBackground(true);
        cell.setShowOuterShadow(true);
        cell.showOuterShadow();
        cell.createBackgroundOverlay();

        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(cell.getBackgroundRect());
        anim.setDuration(time);
        anim.setEasingInOutType(14);
        anim.setFromTo(1, fromScaleX, fromScaleY, 1f, toScaleX, toScaleY, 1f);
        anim.setPreserveNodeScale(false);
        cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, anim);

        SceneNodeTweenAnimation animg;
        if (Constants.sIsGaussianTheme && cell.getBackgroundGaussianRect() != null) {
            animg = new SceneNodeTweenAnimation(cell.getBackgroundGaussianRect());
            animg.setDuration(time);
            animg.setEasingInOutType(14);
            // In single-page mode the Gaussian rect's scales are multiplied by its layout factors;
            // other modes reuse the background values unchanged.
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                LayoutProperty single = Constants.mode(Constants.SINGLE_PAGE_MODE);
                animg.setFromTo(1, fromScaleX * single.select_cell_gaussian_background_sale_x_factor,
                                fromScaleY * single.select_cell_gaussian_background_sale_y_factor, 1f,
                                toScaleX * single.select_cell_gaussian_background_sale_x_factor,
                                toScaleY * single.select_cell_gaussian_background_sale_y_factor, 1f);
            } else {
                animg.setFromTo(1, fromScaleX, fromScaleY, 1f, toScaleX, toScaleY, 1f);
            }
            animg.setPreserveNodeScale(false);
            cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animg);
        }

        // background alpha.
        float fromAlpha = getAlpha(cell.getBackgroundRect());
        float toAlpha = (1f - toProgress) / getBackgroundMaxScale();
        if (toAlpha > 1f) {
            toAlpha = 1f;
        }

        // Equal alphas add no alpha tweens for either background rect.
        if (fromAlpha != toAlpha) {
            SceneNodeTweenAnimation animalpha = new SceneNodeTweenAnimation(cell.getBackgroundRect());
            animalpha.setDuration(time);
            animalpha.setEasingInOutType(14);
            // Each color endpoint carries the alpha in all four components.
            animalpha.setFromTo(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, toAlpha, toAlpha, toAlpha, toAlpha);
            cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animalpha);

            if (Constants.sIsGaussianTheme && cell.getBackgroundGaussianRect() != null) {
                animg = new SceneNodeTweenAnimation(cell.getBackgroundGaussianRect());
                animg.setDuration(time);
                animg.setEasingInOutType(14);
                animg.setFromTo(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, toAlpha, toAlpha, toAlpha, toAlpha);
                cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animg);
            }
        }

        // cell outer shadow scale.
        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        Vector2f cellSize = cell.calculateCellSize();
        // The shadow image is larger than its visible content, so the cell size is widened by the
        // ratio of image size to content size before halving.
        cellSize.x *= (prop.cell_up_shadow_image_width / prop.cell_up_shadow_image_content_width);
        cellSize.y *= (prop.cell_up_shadow_image_height / prop.cell_up_shadow_image_content_height);

        fromScaleX = cellSize.x * 0.5f * (1f - fromProgress);
        fromScaleY = cellSize.y * 0.5f * (1f - fromProgress);
        toScaleX = cellSize.x * 0.5f * (1f - toProgress);
        toScaleY = cellSize.y * 0.5f * (1f - toProgress);

        SceneNodeTweenAnimation animShadow = new SceneNodeTweenAnimation(cell.getDisplayOuterShadow());
        animShadow.setDuration(time);
        animShadow.setEasingInOutType(14);
        animShadow.setFromTo(1, fromScaleX, fromScaleY, 1f, toScaleX, toScaleY, 1f);
        animShadow.setPreserveNodeScale(false);
        cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animShadow);

        SceneNodeTweenAnimation animShadowColor = new SceneNodeTweenAnimation(cell.getDisplayOuterShadow());
        animShadowColor.setDuration(time);
        animShadowColor.setEasingInOutType(14);
        // Heading to the page, the shadow fades to 0 whatever toAlpha is; otherwise it follows the
        // background alpha only if that changes. Its start alpha is the background's, not read
        // from the shadow.
        if (toPage) {
            animShadowColor.setFromTo(3, 1f, 1f, 1f, fromAlpha, 1f, 1f, 1f, 0f);
            cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animShadowColor);
        } else {
            if (fromAlpha != toAlpha) {
                animShadowColor.setFromTo(3, 1f, 1f, 1f, fromAlpha, 1f, 1f, 1f, toAlpha);
                cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animShadowColor);
            }
        }

        // cell convert scale value (overlay)
        fromScaleX = currentLP.cell_up_overlay_image_width * 0.5f * (1f - fromProgress);
        fromScaleY = currentLP.cell_up_overlay_image_height * 0.5f * (1f - fromProgress);
        toScaleX = currentLP.cell_up_overlay_image_width * 0.5f * (1f - toProgress);
        toScaleY = currentLP.cell_up_overlay_image_height * 0.5f * (1f - toProgress);

        SceneNodeTweenAnimation animoverlay = new SceneNodeTweenAnimation(cell.getBackgroundOverlayRect());
        animoverlay.setDuration(time);
        animoverlay.setEasingInOutType(14);
        animoverlay.setFromTo(1, fromScaleX, fromScaleY, 1f, toScaleX, toScaleY, 1f);
        animoverlay.setPreserveNodeScale(false);
        cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animoverlay);

        SceneNodeTweenAnimation animoverlayAlpha = new SceneNodeTweenAnimation(cell.getBackgroundOverlayRect());
        animoverlayAlpha.setDuration(time);
        animoverlayAlpha.setEasingInOutType(14);
        // Same rule for the overlay: forced to 0 on the way to a page, otherwise tweened only when
        // the background alpha changes.
        if (toPage) {
            animoverlayAlpha.setFromTo(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, 0f, 0f, 0f, 0f);
            cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animoverlayAlpha);
        } else {
            if (fromAlpha != toAlpha) {
                animoverlayAlpha.setFromTo(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, toAlpha, toAlpha, toAlpha, toAlpha);
                cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animoverlayAlpha);
            }
        }

        // change from slide to dock or from dock to slide, change name alpha.
        if (Constants.SHOW_APP_NAME && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            cell.enableShowAppName(true);

            if (cell.getAppNameRect() != null && cell.getAppNameRect().getTextView() != null) {

                // Toward the dock the name ends opaque. Otherwise it stays hidden until 1 -
                // toProgress reaches 0.8 and then ramps over the last 0.2: toProgress 0.1 gives
                // (0.9 - 0.8) / 0.2 = 0.5, and toProgress 0 gives 1.
                if (toDock) {
                    // from slide to dock.
                    fromAlpha = CellConvertAnimation.getAlpha(cell.getAppNameRect().getTextView());
                    toAlpha = 1f;
                } else {
                    // from dock to slide.
                    fromAlpha = CellConvertAnimation.getAlpha(cell.getAppNameRect().getTextView());
                    toAlpha = 1f - toProgress;
                    if (toAlpha < CellConvertAnimation.getBackgroundMaxScale()) {
                        toAlpha = 0f;
                    } else {
                        toAlpha = (toAlpha - CellConvertAnimation.getBackgroundMaxScale()) / (1f - CellConvertAnimation.getBackgroundMaxScale());
                    }
                }

                // fromAlpha now holds the name's own alpha; the shadow and overlay tweens above
                // already took the background value.
                if (fromAlpha != toAlpha) {
                    SceneNodeTweenAnimation animnamealpha = new SceneNodeTweenAnimation(cell.getAppNameRect().getTextView());
                    animnamealpha.setDuration(time);
                    animnamealpha.setEasingInOutType(14);
                    animnamealpha.setFromTo(3, fromAlpha, fromAlpha, fromAlpha, fromAlpha, toAlpha, toAlpha, toAlpha, toAlpha);
                    cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, animnamealpha);
                }
            }
        }

        // finally, add the cell convert animation itself, which tweens the
        // progress from fromProgress to toProgress over the same time.
        CellConvertAnimation cellConvertAnimation = new CellConvertAnimation(cell);
        cellConvertAnimation.setDuration(time);
        cellConvertAnimation.setEasingInOutType(14);
        // setFromTo leaves the cell untouched, so if this timeline is killed before its first step
        // the cell keeps its old last progress.
        cellConvertAnimation.setFromTo(fromProgress, toProgress);
        cell.mBackgroundConvertAnimTimeLine.setAnimation(0f, cellConvertAnimation);

        cell.mBackgroundConvertAnimTimeLine.setAnimationListener(new AnimationListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                
                // Clearing the field marks the cell idle, so the next call builds a new timeline
                // without killing anything.
                cell.mBackgroundConvertAnimTimeLine = null;

                if (finisher != null) {
                    finisher.run();
                }
            }
        });

        return cell.mBackgroundConvertAnimTimeLine;
    }

    /**
     * Reads the alpha as the w component of material parameter 1; a node without a material or
     * without that parameter counts as fully opaque.
     */
    private static float getAlpha(SceneNode sceneNode) {
        float alpha = 1f;

        Vector4f color;
        Material m = sceneNode.getMaterial();
        if (m != null) {
            color = (Vector4f)m.getParam(1);
            if (color != null) {
                alpha = color.w;
            }
        }

        return alpha;
    }
}
