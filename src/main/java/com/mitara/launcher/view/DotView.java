/*
 * Draws a row of equally spaced dots, one per screen of the page view, plus a separate moved dot
 * that marks the current index and can sit between slots while scrolling. The fixed dots are a
 * single quad mesh shared by a background node and a shadow node, and each dot slot also gets a
 * stencil node built from a mask image; the stencil nodes are drawn first so the moved dot can be
 * stencil-tested against them. create() must run before draw() or any animation call, because
 * every child node stays null until then. Animations chain through MyAnimationListener: slide
 * leads to up, up queues a disappear event, and the disappear fade ends by hiding the view.
 * Touching, sinking or a new appear or slide cancels the queued event, so a new interaction stops
 * the fade-out.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Event;
import com.mitara.smengine.Image;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;

public class DotView extends SceneNode {
    private static final LOG log = LOG.getInstance(DotView.class);
    private static int MAX_DOT_NUM = 36;

    /**
     * Opaque white and fully transparent white, used as the fixed endpoints of every color tween
     * below, so only the alpha actually changes.
     */
    private static final Vector4f SHOW_ALPHA = new Vector4f(1, 1, 1, 1);
    private static final Vector4f HIDDEN_ALPHA = new Vector4f(1, 1, 1, 0);

    /**
     * One listener is created per animation build, and mAnimType tells onComplete which step just
     * ended so it can clean up that field and start the next step of the chain.
     */
    private final class MyAnimationListener extends Animation.AnimationListener {
        public DOT_ANIMATION mAnimType;

        @Override
        public void onStart() {
            // Forces the shadow dots opaque while sliding; the following DOT_UP step fades them
            // back out, since it only animates the shadow when its alpha is above zero.
            if (mAnimType == DOT_ANIMATION.DOT_SLIDE) {
                mShadowDotsNode.setColor(1, 1, 1, 1);
            }
        }

        @Override
        public void onComplete() {
            // Nulls the finished animation's field, so the next start builds a fresh timeline
            // instead of resetting this one.
            stopAnimation(mAnimType);

            if (mAnimType == DOT_ANIMATION.DOT_SLIDE) {
                // A finished slide always leads into DOT_UP, which restores the moved dot's scale;
                // the index argument is ignored for that type.
                startAnimation(DOT_ANIMATION.DOT_UP, 0);
            } else if (mAnimType == DOT_ANIMATION.DOT_UP) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "## send dot disappear event ###");
                }
                // Removing before sending keeps at most one disappear event queued, even when
                // several DOT_UP animations finish in a row.
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                mDisappearEvent.send(1);
            } else if (mAnimType == DOT_ANIMATION.DOT_DISAPPEAR) {
                // stopAnimation(DOT_DISAPPEAR) has already set all three visual nodes to alpha 0,
                // so hiding here matches what is on screen.
                setVisibility(false);
            }
        }
    }

    /**
     * Delayed trigger for the fade-out, queued when DOT_UP completes; touchDown and the APPEAR,
     * SINK, UP, DISAPPEAR and SLIDE paths of startAnimation remove it before it can run.
     */
    private class MyDisappearEvent extends Event {
        public MyDisappearEvent(int id) {
            super(id);
        }

        @Override
        public void run() {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "## disappear event start run ###");
            }
            startAnimation(DOT_ANIMATION.DOT_DISAPPEAR, 0);
        }
    }

    /**
     * Key under which the point mesh built from the mask image is registered in the world mesh
     * manager; every stencil node shares that one mesh.
     */
    private final String mStencilDotMeshName = "dotview.stencil.mesh";
    /**
     * Key under which the quad mesh for all fixed dots is registered; createDotsMesh removes and
     * re-adds it whenever the dot count changes.
     */
    private final String mDotsMeshName = "dotview.dots.mesh";
    /**
     * Number of dots currently built; 0 until the first create(), which compares against it to
     * decide between a full rebuild and a plain relayout.
     */
    private int mRealDotNum = 0;
    private int mEveryStencilDotPointNum;
    private ArrayList<SceneNode> mStencilNodeList = new ArrayList<SceneNode>();
    /**
     * Gap between neighbouring dots; the step between dot positions is mDotWidth + mSpacing
     * everywhere (mesh, layout, index lookup, scrolling). createSpacing replaces this starting
     * value.
     */
    private float mSpacing = 9f;
    /**
     * Each animation field is null before its first build and again after stopAnimation; the
     * user-data byte set on each (4, 5, 3, 1, 2) is what the kill and finish checks compare
     * against.
     */
    private AnimationTimeLine mDotsAppearAnimation;
    private AnimationTimeLine mDotsDisappearAnimation;
    private AnimationTimeLine mDotSlideAnimation;
    private SceneNodeTweenAnimation mDotSinkAnimation;
    private AnimationTimeLine mDotUpAnimation;
    private float mDotWidth;
    private float mDotHeight;
    private float mParentWidth;
    private float mParentHeight;
    private static final float MAX_SPACING = 9f;
    private Event mDisappearEvent;
    /**
     * Parent that carries the moved dot's position and scale; translate, slide, sink and up all
     * act on it, while color tweens act on its child mMovedDotRect.
     */
    private SceneNode mMovedDotNode;
    /**
     * Textured quad of the moved dot; created once and attached under mMovedDotNode by
     * createDotsNode.
     */
    private RectNode mMovedDotRect;
    /**
     * Both this node and mShadowDotsNode draw the same mDotsMesh, each with its own texture, layer
     * and color.
     */
    private SceneNode mBackgroundDotsNode;
    private Mesh mDotsMesh;
    private SceneNode mShadowDotsNode;
    private SceneNode mStencilDotsNode;
    /**
     * Scale reached at the end of the sink animation and undone by the up animation.
     */
    private float moved_dot_scale = 0.9f;
    private float mStep;
    /**
     * Scratch colors reused by the animation builders to avoid allocating; mTmpColor2 holds the
     * shadow color separately, because the shadow can fade on its own.
     */
    private Vector4f mTmpColor = new Vector4f();
    private Vector4f mTmpColor2 = new Vector4f();

    /**
     * Only stores sizes and creates the disappear event; no scene nodes exist until create() is
     * called.
     */
    public DotView(String name, float parentWidth, float parentHeight, float dotWidth, float dotHeight) {
        super(name);
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
        mDotWidth = dotWidth;
        mDotHeight = dotHeight;
        mDisappearEvent = new MyDisappearEvent(100);
    }

    private boolean hasAnimation() {
        if (mDotSinkAnimation != null
            || mDotUpAnimation != null
            || mDotSlideAnimation != null
            || mDotsAppearAnimation != null
            || mDotsDisappearAnimation != null) {
            return true;
        }
        return false;
    }

    /**
     * Sets the moved dot, shadow dots and background dots to white with the given alpha in one
     * call.
     */
    private void setDotsAlpha(float alpha) {
        mMovedDotRect.setColor(1, 1, 1, alpha);
        mShadowDotsNode.setColor(1, 1, 1, alpha);
        mBackgroundDotsNode.setColor(1, 1, 1, alpha);
    }

    /**
     * Builds or resets the appear timeline: three 0.1 s color tweens on the moved dot, background
     * and shadow nodes, all ending at SHOW_ALPHA. With fromCurrentColor the start color is the
     * background node's current color, so interrupting a fade at alpha 0.4 continues from 0.4 up
     * to 1 instead of jumping to 0.
     */
    private void createDotAppearAnimation(boolean fromCurrentColor) {
        // dot appear animation
        if (mDotsAppearAnimation == null) {
            mDotsAppearAnimation = new AnimationTimeLine();
        } else {
            mDotsAppearAnimation.reset();
        }

        float time = 0.1f;

        if (fromCurrentColor) {
            // The background node's color is used as the start for all three nodes, so they fade
            // in together even if their alphas had drifted apart.
            mBackgroundDotsNode.getColor(mTmpColor);
        } else {
            mTmpColor.set(HIDDEN_ALPHA);
        }
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mMovedDotRect);
        anim.setDuration(time);
        anim.setEasingInOutType(14);
        anim.setFromTo(3,
                mTmpColor.x, mTmpColor.y, mTmpColor.z, mTmpColor.w,
                SHOW_ALPHA.x, SHOW_ALPHA.y, SHOW_ALPHA.z, SHOW_ALPHA.w);
        mDotsAppearAnimation.setAnimation(0, anim);

        anim = new SceneNodeTweenAnimation(mBackgroundDotsNode);
        anim.setDuration(time);
        anim.setEasingInOutType(14);
        anim.setFromTo(3,
                mTmpColor.x, mTmpColor.y, mTmpColor.z, mTmpColor.w,
                SHOW_ALPHA.x, SHOW_ALPHA.y, SHOW_ALPHA.z, SHOW_ALPHA.w);
        mDotsAppearAnimation.setAnimation(0, anim);

        anim = new SceneNodeTweenAnimation(mShadowDotsNode);
        anim.setDuration(time);
        anim.setEasingInOutType(14);
        anim.setFromTo(3,
                mTmpColor.x, mTmpColor.y, mTmpColor.z, mTmpColor.w,
                SHOW_ALPHA.x, SHOW_ALPHA.y, SHOW_ALPHA.z, SHOW_ALPHA.w);
        mDotsAppearAnimation.setAnimation(0, anim);

        mDotsAppearAnimation.setUserData((byte) 4);
        MyAnimationListener listener = new MyAnimationListener();
        listener.mAnimType = DOT_ANIMATION.DOT_APPEAR;
        mDotsAppearAnimation.setAnimationListener(listener);
    }

    /**
     * Builds or resets the 1.0 s fade to HIDDEN_ALPHA on the moved dot and background nodes.
     * Starting from the current color lets a fade that begins mid-appear run from the alpha
     * already reached.
     */
    private void createDotDisappearAnimation(boolean fromCurrentColor) {
        // dot disappear animation
        if (mDotsDisappearAnimation == null) {
            mDotsDisappearAnimation = new AnimationTimeLine();
        } else {
            mDotsDisappearAnimation.reset();
        }
        if (fromCurrentColor) {
            mBackgroundDotsNode.getColor(mTmpColor);
        } else {
            mTmpColor.set(SHOW_ALPHA);
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "## dot disappear animation color = " + mTmpColor + " ###");
        }

        float time = 1.0f;
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mMovedDotRect);
        anim.setDuration(time);
        anim.setEasingInOutType(14);
        anim.setFromTo(3,
                mTmpColor.x, mTmpColor.y, mTmpColor.z, mTmpColor.w,
                HIDDEN_ALPHA.x, HIDDEN_ALPHA.y, HIDDEN_ALPHA.z, HIDDEN_ALPHA.w);
        mDotsDisappearAnimation.setAnimation(0, anim);

        anim = new SceneNodeTweenAnimation(mBackgroundDotsNode);
        anim.setDuration(time);
        anim.setEasingInOutType(14);
        anim.setFromTo(3,
                mTmpColor.x, mTmpColor.y, mTmpColor.z, mTmpColor.w,
                HIDDEN_ALPHA.x, HIDDEN_ALPHA.y, HIDDEN_ALPHA.z, HIDDEN_ALPHA.w);
        mDotsDisappearAnimation.setAnimation(0, anim);

        // The shadow is tweened from its own color and only when it is still visible; after DOT_UP
        // has faded it to alpha 0 there is nothing to animate, and adding a tween from 0 to 0 is
        // skipped.
        mShadowDotsNode.getColor(mTmpColor2);
        if (mTmpColor2.w > 0) {
            anim = new SceneNodeTweenAnimation(mShadowDotsNode);
            anim.setDuration(time);
            anim.setEasingInOutType(14);
            anim.setFromTo(3,
                    mTmpColor2.x, mTmpColor2.y, mTmpColor2.z, mTmpColor2.w,
                    HIDDEN_ALPHA.x, HIDDEN_ALPHA.y, HIDDEN_ALPHA.z, HIDDEN_ALPHA.w);
            mDotsDisappearAnimation.setAnimation(0, anim);
        }

        MyAnimationListener listener = new MyAnimationListener();
        listener.mAnimType = DOT_ANIMATION.DOT_DISAPPEAR;
        mDotsDisappearAnimation.setAnimationListener(listener);
        mDotsDisappearAnimation.setUserData((byte) 5);
    }

    /**
     * Builds or resets a single 0.1 s tween on mMovedDotNode from scale 1 to moved_dot_scale in x
     * and y, with z kept at 1. Its listener only clears the field; nothing is chained after a
     * sink.
     */
    private void createDotSinkAnimation() {
        // Dot sink animation
        if (mDotSinkAnimation == null) {
            mDotSinkAnimation = new SceneNodeTweenAnimation(mMovedDotNode);
        } else {
            mDotSinkAnimation.reset();
        }
        float time = 0.1f;
        mDotSinkAnimation.setDuration(time);
        mDotSinkAnimation.setEasingInOutType(14);
        mDotSinkAnimation.setFromTo(1, 1.0f, 1.0f, 1.0f,
                moved_dot_scale, moved_dot_scale, 1.0f);
        mDotSinkAnimation.setPreserveNodeScale(false);

        MyAnimationListener listener = new MyAnimationListener();
        listener.mAnimType = DOT_ANIMATION.DOT_SINK;
        mDotSinkAnimation.setAnimationListener(listener);
        mDotSinkAnimation.setUserData((byte) 1);
    }

    /**
     * Builds or resets the 0.1 s timeline that returns mMovedDotNode to scale 1 from whatever
     * scale it has now, for example 0.95 if a sink was cut short, and fades out the shadow if it
     * is visible.
     */
    private void createDotUpAnimation() {
        // Dot up animation
        if (mDotUpAnimation == null) {
            mDotUpAnimation = new AnimationTimeLine();
        } else {
            mDotUpAnimation.reset();
        }
        SceneNodeTweenAnimation dotUpAnimation = new SceneNodeTweenAnimation(mMovedDotNode);
        float time = 0.1f;
        dotUpAnimation.setDuration(time);
        dotUpAnimation.setEasingInOutType(14);
        // Read at build time, so the tween starts from the live scale rather than from
        // moved_dot_scale.
        Vector3f scale = mMovedDotNode.getScale();
        dotUpAnimation.setFromTo(1, scale.x, scale.y, scale.z, 1.0f,
                1.0f, 1.0f);
        dotUpAnimation.setPreserveNodeScale(false);
        mDotUpAnimation.setAnimation(0, dotUpAnimation);

        mShadowDotsNode.getColor(mTmpColor2);
        if (mTmpColor2.w > 0) {
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(
                    mShadowDotsNode);
            anim.setDuration(time);
            anim.setEasingInOutType(14);
            anim.setFromTo(3,
                    mTmpColor2.x, mTmpColor2.y, mTmpColor2.z, mTmpColor2.w,
                    HIDDEN_ALPHA.x, HIDDEN_ALPHA.y, HIDDEN_ALPHA.z, HIDDEN_ALPHA.w);
            mDotUpAnimation.setAnimation(0, anim);
        }

        MyAnimationListener listener = new MyAnimationListener();
        listener.mAnimType = DOT_ANIMATION.DOT_UP;
        mDotUpAnimation.setAnimationListener(listener);
        mDotUpAnimation.setUserData((byte) 2);

    }

    /**
     * Builds or resets a 0.4 s tween that moves mMovedDotNode along x only, from fromx to tox,
     * keeping its current y and z.
     */
    private void createDotSlideAnimation(float fromx, float tox) {
        // Dot slide animation
        if (mDotSlideAnimation == null) {
            mDotSlideAnimation = new AnimationTimeLine();
        } else {
            mDotSlideAnimation.reset();
        }
        float time = 0.4f;
        SceneNodeTweenAnimation trans_anim = new SceneNodeTweenAnimation(mMovedDotNode);
        trans_anim.setDuration(time);
        trans_anim.setEasingInOutType(14);
        trans_anim.setFromTo(0, fromx,
                mMovedDotNode.getLocation().y, mMovedDotNode.getLocation().z, tox,
                mMovedDotNode.getLocation().y, mMovedDotNode.getLocation().z);
        MyAnimationListener listener = new MyAnimationListener();
        listener.mAnimType = DOT_ANIMATION.DOT_SLIDE;
        // The listener is attached to the inner tween, not the timeline, so the slide-to-up chain
        // starts when this tween completes.
        trans_anim.setAnimationListener(listener);
        mDotSlideAnimation.setAnimation(0, trans_anim);
        mDotSlideAnimation.setUserData((byte) 3);

    }

    /**
     * Local x of dot index, measured from the first dot; with a 12 px dot and a 9 px gap the step
     * is 21, so index 3 gives 63.
     */
    private float getDotXByIndex(int index) {
        float step = mDotWidth + mSpacing;
        return ((index) * step);
    }

    /**
     * Inverse of getDotXByIndex, rounded to the nearest slot: with step 21, x = 70 gives 3.33,
     * which rounds to 3.
     */
    private int getIndex() {
        float step = mDotWidth + mSpacing;
        float fromx = mMovedDotNode.getLocation().x;
        return Math.round(fromx / step);
    }

    /**
     * Text used only by the debug log in startAnimation; any other value falls to the error label.
     */
    private String getAnimationString(DOT_ANIMATION type) {
        String s = null;
        switch (type) {
            case DOT_APPEAR:
                s = "DOT_APPEAR";
                break;
            case DOT_SINK:
                s = "DOT_SINK";
                break;
            case DOT_UP:
                s = "DOT_UP";
                break;
            case DOT_DISAPPEAR:
                s = "DOT_DISAPPEAR";
                break;
            case DOT_SLIDE:
                s = "DOT_SLIDE";
                break;
            default:
                s = "error dot";
                break;
        }
        return s;
    }

    /**
     * Cancels a running slide, a running up and the queued disappear event, so the moved dot stays
     * where the touch found it; sink, appear and disappear animations are left alone.
     */
    public void touchDown() {
        if (mDotSlideAnimation != null
                && !mDotSlideAnimation.isFinished()
                && 3 == mDotSlideAnimation.getUserData()) {
            mDotSlideAnimation.kill();
        }
        World.getInstance().getEventManager().removeEvent(mDisappearEvent);
        if (mDotUpAnimation != null
                && !mDotUpAnimation.isFinished()
                && 2 == mDotUpAnimation.getUserData()) {
            mDotUpAnimation.kill();
        }
    }

    public enum DOT_ANIMATION {
        DOT_APPEAR, DOT_SINK, DOT_UP, DOT_DISAPPEAR, DOT_SLIDE;
    };

    /**
     * dotIndex is read only by DOT_SLIDE, as the slot to slide to; the other types ignore it.
     */
    public void startAnimation(DOT_ANIMATION dotAnimationType, int dotIndex) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "## start dot animation = "
                + getAnimationString(dotAnimationType)
                + " ##");
        }
        switch (dotAnimationType) {
            case DOT_APPEAR: {
                if (mDotSlideAnimation != null
                        && !mDotSlideAnimation.isFinished()
                        && 3 == mDotSlideAnimation.getUserData()) {
                    mDotSlideAnimation.kill();
                }
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                if (mDotUpAnimation != null
                        && !mDotUpAnimation.isFinished()
                        && 2 == mDotUpAnimation.getUserData()) {
                    mDotUpAnimation.kill();
                }
                // An appear that interrupts a running fade-out kills it and any half-done appear,
                // then fades in from the current color so there is no visible jump.
                if (mDotsDisappearAnimation != null
                        && !mDotsDisappearAnimation.isFinished()
                        && 5 == mDotsDisappearAnimation.getUserData()) {
                    mDotsDisappearAnimation.kill();
                    if (mDotsAppearAnimation != null
                            && !mDotsAppearAnimation.isFinished()
                            && 4 == mDotsAppearAnimation.getUserData()) {
                        mDotsAppearAnimation.kill();
                    }
                    setVisibility(true);
                    createDotAppearAnimation(true);
                    mDotsAppearAnimation.start();
                    break;
                }
                // Borrowed scratch vector; both paths below release it before leaving the case.
                TempVars tmpVar = TempVars.get();
                Vector4f color = tmpVar.vect41f;
                color.set(0.0f, 0.0f, 0.0f, 0.0f);
                mBackgroundDotsNode.getColor(color);
                // Already visible with background alpha above 0 means the dots are showing, so
                // nothing new is started.
                if (isVisible() && 0.0f < color.w) {
                    tmpVar.release();
                    break;
                }
                tmpVar.release();
                setVisibility(true);
                // Otherwise the view was hidden or fully transparent, so the fade-in starts from
                // alpha 0.
                createDotAppearAnimation(false);
                mDotsAppearAnimation.start();

                break;
            }
            // A press cancels slide, fade-out and the queued disappear event, shows the shadow
            // dots at full alpha and shrinks the moved dot; a running sink is reset and restarted
            // by createDotSinkAnimation.
            case DOT_SINK: {
                if (mDotSlideAnimation != null
                        && !mDotSlideAnimation.isFinished()
                        && 3 == mDotSlideAnimation.getUserData()) {
                    mDotSlideAnimation.kill();
                }
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                if (mDotsDisappearAnimation != null
                        && !mDotsDisappearAnimation.isFinished()
                        && 5 == mDotsDisappearAnimation.getUserData()) {
                    mDotsDisappearAnimation.kill();
                }
                mShadowDotsNode.setColor(1, 1, 1, 1);
                createDotSinkAnimation();
                mDotSinkAnimation.start();
                break;
            }
            // Starts the scale restore; its completion queues the disappear event again.
            case DOT_UP: {
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                createDotUpAnimation();
                mDotUpAnimation.start();
                break;
            }
            case DOT_DISAPPEAR: {
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                // Starts the fade-out only if one is not already running, so repeated requests do
                // not restart the 1 s fade from the top.
                if (!(mDotsDisappearAnimation != null
                        && !mDotsDisappearAnimation.isFinished() && 5 == mDotsDisappearAnimation
                        .getUserData())) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "## create DOT_DISAPPEAR ###");
                    }
                    createDotDisappearAnimation(true);
                    mDotsDisappearAnimation.start();
                }
                break;
            }
            case DOT_SLIDE: {
                // Visibility is captured before it is forced on, because the choice of fade-in
                // below depends on whether the view was hidden.
                boolean isVisible = isVisible();
                if (!isVisible) {
                    setVisibility(true);
                }
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                boolean inDisappearAnimation = false;
                if (mDotsDisappearAnimation != null
                        && !mDotsDisappearAnimation.isFinished()
                        && 5 == mDotsDisappearAnimation.getUserData()) {
                    mDotsDisappearAnimation.kill();
                    inDisappearAnimation = true;
                }
                if (mDotSlideAnimation != null
                        && !mDotSlideAnimation.isFinished()
                        && 3 == mDotSlideAnimation.getUserData()) {
                    mDotSlideAnimation.kill();
                }

                // The slide always starts from the moved dot's live x, so a slide that interrupts
                // another continues from where the dot is now.
                float targetx = getDotXByIndex(dotIndex);
                float fromx = mMovedDotNode.getLocation().x;
                createDotSlideAnimation(fromx, targetx);
                mDotSlideAnimation.start();

                // If the view had been hidden and no appear is running, fade in from transparent;
                // if instead the slide interrupted a fade-out, fade back in from the alpha that
                // fade had reached.
                if (!isVisible
                        && (this.mDotsAppearAnimation == null || this.mDotsAppearAnimation
                                .isFinished())) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "### create Dot appear animation #####");
                    }
                    createDotAppearAnimation(false);
                    mDotsAppearAnimation.start();
                } else if (inDisappearAnimation) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "## create dot appear animation when disappear ###");
                    }
                    createDotAppearAnimation(true);
                    mDotsAppearAnimation.start();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called from each listener's onComplete as well as from outside. Appear and disappear are
     * force-finished, the other three are killed, and every case nulls its field. DOT_DISAPPEAR
     * also removes the queued event and sets all visual nodes to alpha 0.
     */
    public void stopAnimation(DOT_ANIMATION dotAnimationType) {
        switch (dotAnimationType) {
            case DOT_APPEAR:
                if (this.mDotsAppearAnimation != null && 4 == mDotsAppearAnimation.getUserData()) {
                    mDotsAppearAnimation.forceFinish();
                }
                mDotsAppearAnimation = null;
                break;
            case DOT_SINK:
                if (this.mDotSinkAnimation != null && 1 == mDotSinkAnimation.getUserData()) {
                    mDotSinkAnimation.kill();
                }
                mDotSinkAnimation = null;
                break;
            case DOT_UP:
                if (this.mDotUpAnimation != null && 2 == mDotUpAnimation.getUserData()) {
                    mDotUpAnimation.kill();
                }
                mDotUpAnimation = null;
                break;
            case DOT_DISAPPEAR:
                World.getInstance().getEventManager().removeEvent(mDisappearEvent);
                if (this.mDotsDisappearAnimation != null && 5 == mDotsDisappearAnimation.getUserData()) {
                    mDotsDisappearAnimation.forceFinish();
                }
                setDotsAlpha(0.0f);
                mDotsDisappearAnimation = null;
                break;
            case DOT_SLIDE:
                if (this.mDotSlideAnimation != null && 3 == mDotSlideAnimation.getUserData()) {
                    mDotSlideAnimation.kill();
                }
                mDotSlideAnimation = null;
                break;
            default:
                break;
        }
    }

    /**
     * Takes the dot count and current index from the page view's screen count and screen index,
     * then rebuilds if needed and recentres.
     */
    public void updateDotView() {
        int dotNum = MainView.getInstance().getPageView().getScreenCount();
        int movedDotIndex = MainView.getInstance().getPageView().getScreenIndex();
        create(dotNum, movedDotIndex);
        updateDotViewLocation();
    }

    public void updateDotView(int screenCount, int movedDotIndex) {
        create(screenCount, movedDotIndex);
        updateDotViewLocation();
    }

    /**
     * Maps a page scroll offset to a position between slots: one parentWidth of scroll moves the
     * dot one step. For example pageX = -1.5 × parentWidth gives index 1.5, so x = 1.5 × step,
     * halfway between dots 1 and 2.
     */
    public void translateMovedNode(float pageX) {
        if (null != mMovedDotNode) {
            float startx = 0;
            float starty = 0;
            float step = this.mDotWidth + mSpacing;
            float moveDotIndex = -pageX / mParentWidth;
            float dotMoveX = startx + moveDotIndex * step;
            mMovedDotNode.setTranslate(dotMoveX, starty, 0.0f);
            mMovedDotNode.updateGeometricState();
        }
    }

    /**
     * Returns the node's own location vector when it exists, and a new zero vector before create()
     * has built the node.
     */
    public Vector3f getMovedDotLocation() {
        return mMovedDotNode == null ? new Vector3f() : mMovedDotNode.getLocation();
    }

    /**
     * Drops every old stencil node and builds one per dot; their positions are set afterwards by
     * doLayout.
     */
    private void createStencilNode() {
        for (SceneNode sn : mStencilNodeList) {
            removeChild(sn);
        }
        mStencilNodeList.clear();

        for (int i = 0; i < mRealDotNum; i++) {
            SceneNode sn = createStencilDotNode();
            addChild(sn);
            mStencilNodeList.add(sn);
        }
    }

    /**
     * Builds the moved dot's quad only once; later rebuilds reuse it. Its stencil-test state is
     * also toggled by draw() depending on whether the dot rests on a slot. It must exist before
     * createDotsNode, which attaches it under mMovedDotNode.
     */
    private void createMovedDotNode() {
        if (mMovedDotRect == null) {
            mMovedDotRect = RectNode.createSimpleTextureRect("moveDot",
                    mDotWidth, mDotHeight, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mMovedDotRect.setMaterial(m);
            mMovedDotRect.setColor(SHOW_ALPHA.x, SHOW_ALPHA.y, SHOW_ALPHA.z, SHOW_ALPHA.w);
            mMovedDotRect.setImageName(ResourceValue.path("dot_move.png"));
            mMovedDotRect.getRenderState().setIsEnableBlend(true);
            mMovedDotRect.getRenderState().setIsEnableDepthTest(true);
            mMovedDotRect.getRenderState().setIsPolygonOffset(true);
            mMovedDotRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mMovedDotRect.getRenderState().setIsStencilTestEnable(true);
            mMovedDotRect.getRenderState().setStencilTestFunc(1, 1, 1);
            mMovedDotRect.getRenderState().setStencilOp(0, 0, 0);
            mMovedDotRect.getRenderState().setIsClearStencilBuffer(false);
            mMovedDotRect.setRenderQueue(1);
            int layerStatus = MainView.getInstance().getDockView().getLayStatus();
            LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);
            mMovedDotRect.setLayer(dockLayer.DOT_NODE_MOVE_DOT);
        }
    }

    /**
     * dotsWidth is the distance from the first to the last dot centre, so shifting left by half
     * centres the row on the parent's origin. For example 5 dots of 12 px with a 9 px gap give 4 ×
     * 21 = 84, hence x = -42. The row sits at 0.8 of half the single-page dock height.
     */
    public void updateDotViewLocation() {
        float dotsWidth = (mRealDotNum - 1) * mDotWidth + (mRealDotNum - 1) * mSpacing;
        float height = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_height * 1.0f / 2.0f * 0.8f;
        setTranslate(-dotsWidth / 2.0f, height, 0.0f);
        updateGeometricState();
    }

    /**
     * Spreads the dots over the parent width, but never wider than MAX_SPACING. For example width
     * 720 with 5 dots of 12 gives (720 - 60) / 4 = 165, which is capped to 9. With one dot the
     * divisor is 0, and float division gives infinity when parentWidth exceeds dotWidth, which the
     * cap also turns into 9.
     */
    private void createSpacing() {
        float spacing = (mParentWidth - mRealDotNum * mDotWidth) / (mRealDotNum - 1);
        if (spacing > MAX_SPACING) {
            spacing = MAX_SPACING;
        }
        mSpacing = spacing;
    }

    /**
     * Rejects counts below 1. For an unchanged count only the positions are refreshed, and only if
     * the moved dot is not already at moveDotIndex.
     */
    public void create(int dotNum, int moveDotIndex) {
        if (dotNum <= 0) {
            throw new RuntimeException("Dots number must >= 1");
        }

        if (mRealDotNum == dotNum) {
            if (moveDotIndex != getIndex()) {
                doLayout(moveDotIndex);
            }
            return;
        }

        mRealDotNum = dotNum;

        // The order of the rebuild matters: spacing feeds the mesh, the moved rect must exist
        // before createDotsNode attaches it, createDotsNode needs the new mesh, and doLayout needs
        // both the stencil nodes and mMovedDotNode.
        createSpacing();

        createDotsMesh();

        createMovedDotNode();

        createStencilNode();

        createDotsNode();

        doLayout(moveDotIndex);
    }

    /**
     * Exact float comparison with each stencil slot, so this is true only when the moved dot rests
     * precisely on a slot, as after doLayout or a finished slide; any in-between scroll position
     * returns false.
     */
    private boolean isOnDotPlace() {
        float x = mMovedDotNode.getLocation().x;

        for (int i = 0; i < mStencilNodeList.size(); i++) {
            SceneNode sn = mStencilNodeList.get(i);
            if (sn.getLocation().x == x) {
                return true;
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * Stencil nodes go to 0, step, 2 × step and so on; the moved dot goes to moveDotIndex × step
     * in the same local frame.
     */
    private void doLayout(int moveDotIndex) {
        float startx = 0;
        float starty = 0;
        float step = this.mDotWidth + mSpacing;

        float x = startx + moveDotIndex * step;
        mMovedDotNode.setTranslate(x, starty, 0.0f);
        mMovedDotNode.updateGeometricState();

        x = startx;
        for (int i = 0; i < mStencilNodeList.size(); i++) {
            SceneNode sn = mStencilNodeList.get(i);
            sn.setTranslate(x, starty, 0.0f);
            sn.updateGeometricState();
            x += step;
        }
    }

    private void createDotsNode() {
        // Two triangles per dot, matching the faces written by createDotsMesh.
        final int faceNum = mRealDotNum * 2;
        mDotsMesh.createIndexBuffer(faceNum);

        // The background and shadow nodes are built once; on later rebuilds they only receive the
        // new mesh.
        if (mBackgroundDotsNode != null) {
            mBackgroundDotsNode.setMesh(mDotsMesh);
        } else {
            mBackgroundDotsNode = new SceneNode("backgroundNode");
            mBackgroundDotsNode.setMesh(mDotsMesh);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundDotsNode.setMaterial(m);
            mBackgroundDotsNode.setColor(SHOW_ALPHA.x, SHOW_ALPHA.y, SHOW_ALPHA.z, SHOW_ALPHA.w);
            mBackgroundDotsNode.setImageName(ResourceValue.path("dot_fix.png"));
            mBackgroundDotsNode.setRenderQueue(1);
            int layerStatus = MainView.getInstance().getDockView().getLayStatus();
            LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);
            mBackgroundDotsNode.setLayer(dockLayer.DOT_NODE_BG);
            mBackgroundDotsNode.getRenderState().setIsEnableBlend(true);
            mBackgroundDotsNode.getRenderState().setIsEnableDepthTest(true);
            mBackgroundDotsNode.getRenderState().setIsPolygonOffset(true);
            mBackgroundDotsNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mBackgroundDotsNode.getRenderState().setIsUseVBO(true);
            addChild(mBackgroundDotsNode);
            mBackgroundDotsNode.updateGeometricState();
        }

        if (mShadowDotsNode != null) {
            mShadowDotsNode.setMesh(mDotsMesh);
        } else {
            mShadowDotsNode = new SceneNode("shadowNode");
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mShadowDotsNode.setMaterial(m);
            mShadowDotsNode.setMesh(mDotsMesh);
            mShadowDotsNode.setColor(SHOW_ALPHA.x, SHOW_ALPHA.y, SHOW_ALPHA.z, SHOW_ALPHA.w);
            mShadowDotsNode.setImageName(ResourceValue.path("dot_shadow.png"));
            mShadowDotsNode.getRenderState().setIsEnableBlend(true);
            mShadowDotsNode.getRenderState().setIsEnableDepthTest(true);
            mShadowDotsNode.getRenderState().setIsPolygonOffset(true);
            mShadowDotsNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            int layerStatus = MainView.getInstance().getDockView().getLayStatus();
            LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);
            mShadowDotsNode.setLayer(dockLayer.DOT_NODE_DOT_SHADOW);
            mShadowDotsNode.getRenderState().setIsUseVBO(true);
            mShadowDotsNode.setRenderQueue(1);
            addChild(mShadowDotsNode);
            mShadowDotsNode.updateGeometricState();
        }

        // The moved dot's parent node is created on the first build only, with mMovedDotRect as
        // its single child.
        if (mMovedDotNode == null) {
            mMovedDotNode = new SceneNode("movedDotNode");
            addChild(mMovedDotNode);
            mMovedDotNode.addChild(mMovedDotRect);
        }
    }

    /**
     * Builds one quad per dot in a single mesh, with the quads centred at x = i × step and y = 0,
     * so the mesh lines up with doLayout's positions. Each quad samples the full texture, and the
     * size checks throw if a loop wrote a different count than was allocated.
     */
    private void createDotsMesh() {
        if (mDotsMesh != null) {
            World.getInstance().getMeshManager().removeMesh(mDotsMesh);
            mDotsMesh = null;
        }
        float centerx = 0;
        float centery = 0;
        float points[] = new float[mRealDotNum * 4 * 3];
        float texPoints[] = new float[mRealDotNum * 4 * 2];
        // Indices are stored as short, so the 4 × n vertices stay addressable up to 8192 dots
        // (highest index 32767).
        short faces[] = new short[mRealDotNum * 2 * 3];

        int pointIndex = 0;
        for (int i = 0; i < mRealDotNum; i++) {
            float x1 = centerx - mDotWidth / 2;
            float y1 = centery - mDotHeight / 2;
            float x2 = centerx + mDotWidth / 2;
            float y2 = centery + mDotHeight / 2;

            points[pointIndex++] = x1;
            points[pointIndex++] = y1;
            points[pointIndex++] = 0;

            points[pointIndex++] = x2;
            points[pointIndex++] = y1;
            points[pointIndex++] = 0;

            points[pointIndex++] = x2;
            points[pointIndex++] = y2;
            points[pointIndex++] = 0;

            points[pointIndex++] = x1;
            points[pointIndex++] = y2;
            points[pointIndex++] = 0;

            centerx += mDotWidth + mSpacing;
        }
        if (pointIndex != points.length) {
            throw new RuntimeException("create dot mesh points num error: " + pointIndex);
        }

        int texIndex = 0;

        for (int i = 0; i < mRealDotNum; i++) {
            texPoints[texIndex++] = 0;
            texPoints[texIndex++] = 0;

            texPoints[texIndex++] = 1;
            texPoints[texIndex++] = 0;

            texPoints[texIndex++] = 1;
            texPoints[texIndex++] = 1;

            texPoints[texIndex++] = 0;
            texPoints[texIndex++] = 1;
        }

        if (texIndex != texPoints.length) {
            throw new RuntimeException("create dot mesh tex points num error : "+texIndex);
        }

        int faceIndex = 0;

        for (int i = 0; i < mRealDotNum; i++) {
            int start = i * 4;
            // Each quad splits along its diagonal into vertices (0, 1, 2) and (0, 2, 3).
            faces[faceIndex++] = (short) (start);
            faces[faceIndex++] = (short) (start + 1);
            faces[faceIndex++] = (short) (start + 2);

            faces[faceIndex++] = (short) (start);
            faces[faceIndex++] = (short) (start + 2);
            faces[faceIndex++] = (short) (start + 3);
        }

        if (faceIndex != faces.length) {
            throw new RuntimeException("create dot mesh face num error: " + faceIndex);
        }

        mDotsMesh = new Mesh();
        mDotsMesh.create(points, texPoints, faces, null, true);
        World.getInstance().getMeshManager().addMesh(mDotsMeshName, mDotsMesh);
    }

    /**
     * Rebuilds the shared stencil mesh from the current mask image and swaps it into every
     * existing stencil node. Nodes made later pick it up from the mesh manager under the same key.
     */
    public void applyTheme() {
        World.getInstance().getMeshManager().removeMesh(mStencilDotMeshName);
        Mesh mesh = createStencilDotMesh();
        World.getInstance().getMeshManager().addMesh(mStencilDotMeshName, mesh);

        for (int i = 0; i < mStencilNodeList.size(); i++) {
            SceneNode sn = mStencilNodeList.get(i);
            sn.setMesh(mesh);
        }

    }

    /**
     * Turns the mask image into a cloud of points: the mask is scaled to (dotWidth - 1) ×
     * (dotHeight - 1), so a 12 × 12 dot gives 11 × 11 pixels, and every pixel with alpha above 80
     * becomes one vertex. Coordinates are centred on the bitmap and the y axis is flipped, since
     * bitmap row 0 is the top.
     */
    private Mesh createStencilDotMesh() {
        Bitmap bmap = Image.getBitmap(ResourceValue.path("dot_mask.png"));
        Bitmap bt = Bitmap.createScaledBitmap(bmap, (int) mDotWidth - 1, (int) mDotHeight - 1, true);
        int width = bt.getWidth();
        int height = bt.getHeight();
        int bytesPerRow = bt.getRowBytes();
        int pixel[] = new int[height * bytesPerRow];
        bt.getPixels(pixel, 0, width, 0, 0, width, height);
        ArrayList<Vector2f> dots = new ArrayList<Vector2f>();
        Vector2f out = new Vector2f();

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int c = pixel[i * width + j];

                int alpha = Color.alpha(c);

                if (alpha > 80) {
                    GeomUtil.convertLeftTopPointToMidPointCoordinate(j, height - 1 - i, width,
                            height, out);
                    Vector2f v = new Vector2f();
                    // Fixed sub-pixel offset applied to every point after centring.
                    v.x = out.x + 0.45f;
                    v.y = out.y - 0.54f;
                    dots.add(v);
                }
            }
        }

        // An empty mask is only logged; an empty point mesh is still built and returned.
        if (dots.size() == 0) {
            log.error("can not create stencil mesh : dot image error");
        }

        float points[] = new float[dots.size() * 3];
        int pointIndex = 0;
        for (int i = 0; i < dots.size(); i++) {
            Vector2f v = dots.get(i);
            points[pointIndex++] = v.x;
            points[pointIndex++] = v.y;
            points[pointIndex++] = 0;
        }

        if (pointIndex != dots.size() * 3) {
            throw new RuntimeException("create dots error");
        }

        Mesh mesh = new Mesh();
        // Positions only: no texture coordinates and no index buffer.
        mesh.create(points, null, null, null, false);

        // Both bitmaps are recycled only after their pixels have been copied into the point array.
        bmap.recycle();
        bt.recycle();
        return mesh;
    }

    /**
     * Fetches the shared stencil mesh from the mesh manager, building and registering it on first
     * use, and wraps it in a white node with the stencil render state.
     */
    private SceneNode createStencilDotNode() {
        Mesh mesh = World.getInstance().getMeshManager().getMesh(mStencilDotMeshName);
        if (LOG.ENABLE_DEBUG) {
            LOG.i("createStencilDotNode : mesh = " + mesh);
        }
        if (mesh == null) {
            mesh = createStencilDotMesh();
            World.getInstance().getMeshManager().addMesh(mStencilDotMeshName, mesh);
        }

        SceneNode stencilNode = new SceneNode("stencilNode");
        stencilNode.setMesh(mesh);
        Material m = MaterialDef.createMaterial("GlobalColorMaterial");
        stencilNode.setMaterial(m);
        stencilNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        setStencilDotProperty(stencilNode);

        return stencilNode;
    }

    /**
     * Stencil writer setup: blending off, depth test on, stencil test on, and marked for
     * pre-drawing. A null node is ignored.
     */
    private void setStencilDotProperty(SceneNode stencilNode) {
        if (null == stencilNode) {
            return;
        }
        stencilNode.getRenderState().setIsEnableBlend(false);
        stencilNode.getRenderState().setIsEnableDepthTest(true);

        stencilNode.getRenderState().setIsStencilTestEnable(true);
        stencilNode.getRenderState().setStencilTestFunc(0, 1, 1);
        stencilNode.getRenderState().setStencilOp(2, 2, 2);

        stencilNode.setRenderQueue(1);
        stencilNode.getRenderState().setIsPredraw(true);
        stencilNode.setNeedDisplay();
    }

    /**
     * Does nothing while the view is hidden. The stencil nodes are drawn first so that the moved
     * dot, drawn after the background, is tested against what they wrote. The shadow dots are
     * drawn last.
     */
    @Override
    public void draw(Camera camera) {
        if (isVisible()) {
            // Stencil Node
            for (int i = 0; i < mStencilNodeList.size(); i++) {
                SceneNode sn = mStencilNodeList.get(i);
                sn.draw(camera);
            }

            mBackgroundDotsNode.draw(camera);

            // Moved Dot
            if (isOnDotPlace()) {
                mMovedDotRect.getRenderState().setIsStencilTestEnable(false);
            } else {
                if (!mMovedDotRect.getRenderState().isEnableStencilTest()) {
                    mMovedDotRect.getRenderState().setIsStencilTestEnable(true);
                    mMovedDotRect.getRenderState().setStencilTestFunc(1, 1, 1);
                    mMovedDotRect.getRenderState().setStencilOp(0, 0, 0);
                }
            }
            mMovedDotNode.draw(camera);

            mShadowDotsNode.draw(camera);
        }
    }

    /**
     * Force kill all dot view animations and the pending disappear event
     */
    public void forceKillAllDotAnimation() {
        if (mDisappearEvent != null) {
            World.getInstance().getEventManager().removeEvent(mDisappearEvent);
        }
        if (mDotSinkAnimation != null) {
            if (LOG.ENABLE_DEBUG) {
                LOG.i("### mDotSinkAnimation != null, kill");
            }
            mDotSinkAnimation.kill();
        }
        if (mDotUpAnimation != null) {
            if (LOG.ENABLE_DEBUG) {
                LOG.i("### mDotUpAnimation != null, kill");
            }
            mDotUpAnimation.kill();
        }
        if (mDotSlideAnimation != null) {
            if (LOG.ENABLE_DEBUG) {
                LOG.i("### mDotSlideAnimation != null, kill");
            }
            mDotSlideAnimation.kill();
        }
        if (mDotsAppearAnimation != null) {
            if (LOG.ENABLE_DEBUG) {
                LOG.i("### mDotsAppearAnimation != null, kill");
            }
            mDotsAppearAnimation.kill();
        }
        if (mDotsDisappearAnimation != null) {
            if (LOG.ENABLE_DEBUG) {
                LOG.i("### mDotsDisappearAnimation != null, kill");
            }
            mDotsDisappearAnimation.kill();
        }
    }

    /**
     * Reapplies the dock layers from the current dock layer status to the moved dot, background
     * and shadow nodes; each is skipped while it has not been created yet.
     */
    @Override
    public void updateLayer(){
        super.updateLayer();
        int layerStatus = MainView.getInstance().getDockView().getLayStatus();
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);

        if (mMovedDotRect != null) {
            mMovedDotRect.setLayer(dockLayer.DOT_NODE_MOVE_DOT);
        }

        if (mBackgroundDotsNode != null) {
            mBackgroundDotsNode.setLayer(dockLayer.DOT_NODE_BG);
        }

        if (mShadowDotsNode != null) {
            mShadowDotsNode.setLayer(dockLayer.DOT_NODE_DOT_SHADOW);
        }
    }
}
