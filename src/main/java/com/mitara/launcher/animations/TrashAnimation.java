/*
 * Moves the trash view with four tweens: appear lifts it by the mode's display height, fall
 * returns it to the dock's trash location, float-up lifts it further by the float-up height, and
 * reduce lowers it by that same height. Appear, fall and reduce only add their tween at slot 0 of
 * a timeline the caller passes as the first parameter, while float-up builds and starts its own
 * timeline held in trashFloatUpAnim. Each request is guarded by the view's STATUS flags and by
 * running flags that are set when a tween is built and cleared in its completion listener, so a
 * repeat request is ignored while its tween is pending or once its state is reached.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.TrashView;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class TrashAnimation extends IAnimation {
    private static final LOG log = LOG.getInstance(TrashAnimation.class);
    private TrashView mView;
    /**
     * These running flags are static, so they are shared by every TrashAnimation instance and not
     * tied to mView.
     */
    private static boolean trashAppearAnimationRunning = false;
    private static boolean trashFallingAnimationRunning = false;
    private static boolean trashReduceAnimationRunning = false;
    /**
     * Non-null only from the start of a float-up until its completion listener runs; it doubles as
     * the float-up running flag.
     */
    public AnimationTimeLine trashFloatUpAnim = null;

    public TrashAnimation(TrashView view) {
        mView = view;
    }

    /**
     * Only pending appear and reduce tweens count here; a fall or float-up in progress returns
     * false.
     */
    public boolean isAnimationRunning() {
        return trashAppearAnimationRunning || trashReduceAnimationRunning;
    }

    public enum TRASH_ANIMATION {
        TRASH_APPEAR, TRASH_FALL, TRASH_FLOAT_UP, TRASH_REDUCE;
    }

    /**
     * For APPEAR, FALL and REDUCE the first element of mParam must be the AnimationTimeLine that
     * will play the tween; FLOAT_UP does not read mParam.
     */
    public void handleAnimation(TRASH_ANIMATION type, float time, ArrayList<Object> mParam) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "handleAnimation [" + type.name() + "]");
        }
        switch (type) {
        case TRASH_APPEAR: {
            if (!mView.getStatus(TrashView.STATUS.APPEAR) && !trashAppearAnimationRunning) {
                // Unlike FALL and REDUCE, this read is unguarded, so an empty list or a first
                // element that is not a timeline throws before the running flag is set.
                AnimationTimeLine timeLine = (AnimationTimeLine) mParam.get(0);

                // Set before the tween is built so that a second APPEAR arriving before completion
                // is rejected by the check above.
                trashAppearAnimationRunning = true;
                Vector3f from = mView.getLocation();
                float trashHeight = Constants.mode(Constants.sPageMode).trash_display_height;
                final SceneNodeTweenAnimation trash_anim = new SceneNodeTweenAnimation(mView);
                trash_anim.setDuration(0.2f);
                trash_anim.setEasingInOutType(14);
                // Only y changes: for example, a location y of -100 and a display height of 80
                // give a target y of -20.
                trash_anim.setFromTo(0, from.x, from.y, from.z,
                        from.x, from.y + trashHeight, from.z);
                trash_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        // APPEAR becomes true only on completion, so a FALL requested during the
                        // rise is rejected by FALL's guard.
                        mView.setStatus(TrashView.STATUS.APPEAR, true);
                        trashAppearAnimationRunning = false;
                    }
                });
                // The tween is only registered here; nothing in this case starts the timeline.
                timeLine.setAnimation(0, trash_anim);
            }
            break;
        }

        case TRASH_FALL: {
            if (mView.getStatus(TrashView.STATUS.APPEAR) && !trashFallingAnimationRunning) {
                AnimationTimeLine timeLine = null;
                // An empty list or a first element that is not a timeline is swallowed here and
                // leaves timeLine null, which the check below turns into a no-op.
                try {
                    timeLine = (AnimationTimeLine) mParam.get(0);
                } catch (Exception e) {
                }

                if (timeLine == null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "TRASH_FALL break by time line is null !");
                    }
                    // Leaving here keeps all flags unchanged, so a later FALL with a valid
                    // timeline can still run.
                    break;
                }

                trashFallingAnimationRunning = true;

                // Both object-in-trash flags are cleared when the fall starts, before the tween
                // plays.
                mView.setStatus(TrashView.STATUS.TOUCH_UP_AND_OBJECT_IN_TRASH, false);
                mView.setStatus(TrashView.STATUS.OBJECT_IN_TRASH, false);
                SceneNodeTweenAnimation trash_fall_anim = new SceneNodeTweenAnimation(mView);
                Vector3f from = mView.getLocation();
                // Only the y and z of the dock target feed the tween; x stays at the current value
                // until the completion snap.
                Vector3f to = MainView.getInstance().getDockView().getTrashLocationByMode(Constants.sPageMode, false);
                trash_fall_anim.setDuration(0.3f);
                trash_fall_anim.setEasingInOutType(14);
                trash_fall_anim.setFromTo(0, from.x, from.y, from.z,
                        from.x, to.y, to.z);
                trash_fall_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        // The target is read again at completion with the page mode current at
                        // that moment, and setTranslate snaps all three axes, including x, to it.
                        Vector3f to = MainView.getInstance().getDockView().
                                getTrashLocationByMode(Constants.sPageMode, false);
                        mView.setTranslate(to.x, to.y, to.z);
                        // Clearing APPEAR and FLOAT_UP together returns the view to its hidden
                        // state, so the next APPEAR and FLOAT_UP requests pass their guards again.
                        mView.setStatus(TrashView.STATUS.APPEAR, false);
                        mView.setStatus(TrashView.STATUS.FLOAT_UP, false);
                        // The view is translated directly here, outside the tween, so its state is
                        // refreshed and a redraw is requested.
                        mView.updateGeometricState();
                        mView.setNeedDisplay();
                        trashFallingAnimationRunning = false;
                    }

                });
                timeLine.setAnimation(0, trash_fall_anim);
            } else {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "trash is not show now, trashFallingAnimationRunning [" + trashFallingAnimationRunning 
                       + "], STATUS.APPEAR [" + mView.getStatus(TrashView.STATUS.APPEAR) + "]");
                }
            }
            break;
        }

        case TRASH_FLOAT_UP: {
            // The view has already floated up, so the request is ignored.
            if (mView.getStatus(TrashView.STATUS.FLOAT_UP)) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "trash already enlarge !");
                }
                break;
            }

            // A non-null timeline means a float-up started earlier has not yet completed.
            if (trashFloatUpAnim != null) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "trashFloatUpAnim running !");
                }
                break;
            }

            // This case owns its timeline and starts it at once, so no caller-supplied timeline is
            // needed.
            trashFloatUpAnim = new AnimationTimeLine();
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "TRASH_ENLARGE begin");
            }
            LayoutProperty prop = Constants.mode(Constants.sPageMode);
            Vector3f from = mView.getLocation();
            // For example, a location y of -20 and a float-up height of 15 give a target y of -5.
            Vector3f to = new Vector3f(from.x, from.y + prop.trash_float_up_height, from.z);
            SceneNodeTweenAnimation trash_anim = new SceneNodeTweenAnimation(mView);
            trash_anim.setDuration(0.1f);
            trash_anim.setEasingInOutType(14);
            trash_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
            trashFloatUpAnim.setAnimation(0, trash_anim);
            trashFloatUpAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    // The field is cleared before FLOAT_UP is set, so once FLOAT_UP is true a new
                    // float-up is blocked by the first check rather than the second.
                    trashFloatUpAnim = null;
                    mView.setStatus(TrashView.STATUS.FLOAT_UP, true);
                }
            });
            trashFloatUpAnim.start();
            break;
        }

        case TRASH_REDUCE: {
            // Reduce needs FLOAT_UP, which is set only when a float-up completes, so a reduce
            // request during the 0.1 s rise is ignored.
            if (mView.getStatus(TrashView.STATUS.FLOAT_UP) && !trashReduceAnimationRunning) {
                AnimationTimeLine timeLine = null;
                try {
                    timeLine = (AnimationTimeLine) mParam.get(0);
                } catch (Exception e) {
                }

                if (timeLine == null) {
                    log.error("DEBUG", "TRASH_REDUCE break by time line is null !");
                    break;
                }
                trashReduceAnimationRunning = true;
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "TRASH_REDUCE begin");
                }
                SceneNodeTweenAnimation trash_anim = new SceneNodeTweenAnimation(mView);
                trash_anim.setDuration(0.2f);
                trash_anim.setEasingInOutType(14);
                LayoutProperty prop = Constants.mode(Constants.sPageMode);
                Vector3f from = mView.getLocation();
                // Lowers by the same height float-up added: from a y of -5 with a height of 15,
                // the view returns to -20.
                Vector3f to = new Vector3f(from.x, from.y - prop.trash_float_up_height, from.z);
                trash_anim.setFromTo(0, from.x, from.y, from.z,
                        to.x, to.y, to.z);
                trash_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        // FLOAT_UP stays true for the whole tween, so a FLOAT_UP request during
                        // the descent is ignored by its first check.
                        mView.setStatus(TrashView.STATUS.FLOAT_UP, false);
                        trashReduceAnimationRunning = false;
                    }
                });
                timeLine.setAnimation(0, trash_anim);
            } else {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "trash already revert.");
                }
            }
            break;
        }

        }
    }
}
