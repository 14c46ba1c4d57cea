/*
 * Builds and draws a horizontal row of dots, one per screen count passed to create, plus a
 * separate moving dot that marks the current index and can follow a drag through
 * translateMovedNode. create builds quad meshes for a background row and a shadow row, one mask
 * node per dot made from the alpha of a mask bitmap, and the moving dot. It then places each at a
 * multiple of the pitch (dot width plus spacing), and updateDotViewLocation centres the row.
 * startAnimation and stopAnimation drive five reusable animations (appear, disappear, slide, sink,
 * up), each case first stopping the ones that conflict; they share two scratch colors and
 * mDisappearEvent. create must run before draw, applyTheme or any animation call, since those
 * dereference the nodes it builds.
 */
package com.mitara.launcher;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.mitara.launcher.data.b_2;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.ct;
import com.mitara.smengine.x;
import com.mitara.smengine.b.f;
import com.mitara.smengine.b.g;
import com.mitara.smengine.b.h;
import com.mitara.smengine.e.a;

import java.util.ArrayList;

public class DotView extends SceneNode {
    private final String TAG = "DotView";

    private static int MAX_DOT_NUM = 36;
    /**
     * Dot count of the current layout; 0 until create first runs, and create compares against it
     * to choose between a full rebuild and a relayout.
     */
    private int mRealDotNum = 0;
    /**
     * One mask SceneNode per dot, left to right; doLayout places entry i at i times the pitch and
     * isOnDotPlace compares the moving dot's x against these positions.
     */
    private ArrayList mStencilNodeList = new ArrayList();

    /**
     * Upper bound on the gap between dots; createSpacing clamps to it.
     */
    private static final float MAX_SPACING = 9f;
    private float mSpacing = MAX_SPACING;

    private float mParentWidth;
    private float mParentHeight;

    private float mDotWidth;
    private float mDotHeight;

    /**
     * Keys under which meshes are registered with ct.n().d(); the mask key is also looked up so
     * that every mask node gets the same mesh instance.
     */
    private final String mStencilDotMeshName = gz.a("dot_mask.png");
    private final String mDotsMeshName = gz.a("dot_fix.png");
    private final String mShadowMeshName = gz.a("dot_shadow.png");

    private ad mDotsMesh;
    private ad mShadowMesh;

    /**
     * Scale animations on mMovedDotNode, rebuilt in place by their create methods and set to null
     * by stopAnimation.
     */
    private com.mitara.smengine.bu mDotUpAnimation;
    private com.mitara.smengine.bu mDotSinkAnimation;
    /**
     * Group animations whose children all start at offset 0.
     */
    private com.mitara.smengine.f mDotsAppearAnimation;
    private com.mitara.smengine.f mDotsDisappearAnimation;
    private com.mitara.smengine.f mDotSlideAnimation;


    /**
     * Parent of mMovedDotRect; translating it moves the moving dot, and its x is read back by
     * getIndex and isOnDotPlace.
     */
    private SceneNode mMovedDotNode;
    private SceneNode mStencilDotsNode;
    private SceneNode mBackgroundDotsNode;

    /**
     * Shadow row, built from the same vertex arrays as the background row but with its own
     * registered mesh, so its alpha can be animated on its own.
     */
    SceneNode mShadowDotsNode;

    private RectNode mMovedDotRect;

    /**
     * Factor the moving dot shrinks to in x and y during the sink animation; z stays at 1.
     */
    private float moved_dot_scale = 0.9f;
    private float mStep;
    private int mEveryStencilDotPointNum;

    /**
     * White with full alpha; the fourth component m is the alpha, as the setColor calls and the m
     * > 0 check below show.
     */
    private static final h SHOW_ALPHA = new h(1f, 1f, 1f, 1f);
    private static final h HIDDEN_ALPHA = new h(1f, 1f, 1f, 0f);

    /**
     * Only stores sizes; no node or mesh exists until create runs.
     */
    public DotView(String name, float parentWidth, float parentHeight, float dotWidth, float dotHeight) {
        super(name);
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
        mDotWidth = dotWidth;
        mDotHeight = dotHeight;

        // Built once; touchDown, startAnimation and stopAnimation pass this same instance to
        // ct.n().e().a(...).
        mDisappearEvent = new cy(this, 100);
    }

    /**
     * True while any of the five animation references is non-null; stopAnimation clears them,
     * forceKillAllDotAnimation does not.
     */
    private boolean hasAnimation() {
        return mDotSinkAnimation != null || mDotUpAnimation != null
                || mDotSlideAnimation != null
                || mDotsAppearAnimation != null
                || mDotsDisappearAnimation != null ;
    }

    /**
     * Changes only alpha and keeps RGB white, matching SHOW_ALPHA and HIDDEN_ALPHA, so later color
     * animations start from consistent values.
     */
    private void setDotsAlpha(float alpha) {
        mMovedDotRect.setColor(1f, 1f, 1f, alpha);
        mShadowDotsNode.setColor(1f, 1f, 1f, alpha);
        mBackgroundDotsNode.setColor(1f, 1f, 1f, alpha);
    }

    /**
     * Builds, without starting, a fade-in of the moving dot, background row and shadow row to full
     * alpha. With isFromTouch the start color is the background's current color, so an interrupted
     * fade-out reverses from where it stopped; otherwise it starts fully transparent. An existing
     * group is reused after d() instead of being reallocated.
     */
    private void createDotAppearAnimation(boolean isFromTouch) {
        if (mDotsAppearAnimation == null) {
            mDotsAppearAnimation = new com.mitara.smengine.f();
        } else {
            mDotsAppearAnimation.d();
        }
        // mTmpColor is shared scratch; its components are passed below as float values, so later
        // reuse of it cannot alter this animation.
        h from = mTmpColor;
        if (isFromTouch) {
            mBackgroundDotsNode.getColor(from);
        } else {
            from.a(HIDDEN_ALPHA);
        }
        com.mitara.smengine.bu moveAnim = new com.mitara.smengine.bu(mMovedDotRect);
        moveAnim.b(0.1f);
        moveAnim.a(14);
        moveAnim.a(3, from.j, from.k, from.l, from.m,
                SHOW_ALPHA.j, SHOW_ALPHA.k, SHOW_ALPHA.l, SHOW_ALPHA.m);
        mDotsAppearAnimation.a(0f, moveAnim);
        com.mitara.smengine.bu backAnim = new com.mitara.smengine.bu(mBackgroundDotsNode);
        backAnim.b(0.1f);
        backAnim.a(14);
        backAnim.a(3, from.j, from.k, from.l, from.m,
                SHOW_ALPHA.j, SHOW_ALPHA.k, SHOW_ALPHA.l, SHOW_ALPHA.m);
        mDotsAppearAnimation.a(0f, backAnim);

        com.mitara.smengine.bu shadowAnim = new com.mitara.smengine.bu(mShadowDotsNode);
        shadowAnim.b(0.1f);
        shadowAnim.a(14);
        shadowAnim.a(3, from.j, from.k, from.l, from.m,
                SHOW_ALPHA.j, SHOW_ALPHA.k, SHOW_ALPHA.l, SHOW_ALPHA.m);
        mDotsAppearAnimation.a(0f, shadowAnim);
        // Tag 4 is the value startAnimation and stopAnimation compare k() against to recognise a
        // running appear group.
        mDotsAppearAnimation.a((byte)4);
        cx li = new cx(this);
        li.a = cw.DOT_APPEAR;
        mDotsAppearAnimation.a(li);
    }

    /**
     * Builds a fade-out to HIDDEN_ALPHA for the moving dot and background row, starting from the
     * background's current color when isFromTouch and from full alpha otherwise.
     */
    private void createDotDisappearAnimation(boolean isFromTouch) {
        if (mDotsDisappearAnimation == null) {
            mDotsDisappearAnimation = new com.mitara.smengine.f();
        } else {
            mDotsDisappearAnimation.d();
        }
        h from = mTmpColor;
        if (isFromTouch) {
            mBackgroundDotsNode.getColor(from);
        } else {
            from.a(SHOW_ALPHA);
        }
        if (dm.b) {
            dm.a("jsmith", "## dot disappear animation color = " + from + " ###");
        }
        com.mitara.smengine.bu moveAnim = new com.mitara.smengine.bu(mMovedDotRect);
        moveAnim.b(1f);
        moveAnim.a(14);
        moveAnim.a(3, from.j, from.k, from.l, from.m, HIDDEN_ALPHA.j,
                HIDDEN_ALPHA.k, HIDDEN_ALPHA.l, HIDDEN_ALPHA.m);
        mDotsDisappearAnimation.a(0f, moveAnim);

        com.mitara.smengine.bu backAnim = new com.mitara.smengine.bu(mBackgroundDotsNode);
        backAnim.b(1f);
        backAnim.a(14);
        backAnim.a(3, from.j, from.k, from.l, from.m, HIDDEN_ALPHA.j,
                HIDDEN_ALPHA.k, HIDDEN_ALPHA.l, HIDDEN_ALPHA.m);
        mDotsDisappearAnimation.a(0f, backAnim);

        // The shadow fades from its own color, not the background's, and is skipped when already
        // transparent, as it is after a slide has faded it to alpha 0.
        mShadowDotsNode.getColor(mTmpColor2);
        if (mTmpColor2.m > 0) {
            com.mitara.smengine.bu shadowAnim = new com.mitara.smengine.bu(mShadowDotsNode);
            shadowAnim.b(1f);
            shadowAnim.a(14);
            shadowAnim.a(3, mTmpColor2.j, mTmpColor2.k, mTmpColor2.l,
                    mTmpColor2.m,
                    HIDDEN_ALPHA.j, HIDDEN_ALPHA.k, HIDDEN_ALPHA.l, HIDDEN_ALPHA.m);
            mDotsDisappearAnimation.a(0f, shadowAnim);
        }

        cx li = new cx(this);
        li.a = cw.DOT_DISAPPEAR;
        mDotsDisappearAnimation.a(li);
        // Tag 5 lets startAnimation detect a running fade-out before starting another one.
        mDotsDisappearAnimation.a((byte)5);
    }

    /**
     * Scales mMovedDotNode from 1 to moved_dot_scale in x and y; tag 1 is what stopAnimation
     * compares j() against.
     */
    private void createDotSinkAnimation() {
        if (mDotSinkAnimation == null) {
            mDotSinkAnimation = new com.mitara.smengine.bu(mMovedDotNode);
        } else {
            mDotSinkAnimation.d();
        }
        mDotSinkAnimation.b(0.1f);
        mDotSinkAnimation.a(14);
        mDotSinkAnimation.a(1, 1f, 1f, 1f, moved_dot_scale,
                moved_dot_scale, 1f);
        mDotSinkAnimation.a(false);
        cx li = new cx(this);
        li.a = cw.DOT_SINK;
        mDotSinkAnimation.a(li);
        mDotSinkAnimation.a((byte) 1);
    }

    /**
     * Scales mMovedDotNode back to 1 from its present scale, so an interrupted sink at, say, 0.95
     * grows from 0.95 instead of jumping.
     */
    private void createDotUpAnimation() {
        if (mDotUpAnimation == null) {
            mDotUpAnimation = new com.mitara.smengine.bu(mMovedDotNode);
        } else {
            mDotUpAnimation.d();
        }
        mDotUpAnimation.b(0.1f);
        mDotUpAnimation.a(14);
        g oldScale = mMovedDotNode.getScale();
        mDotUpAnimation.a(1, oldScale.i, oldScale.j, oldScale.k,
                1f, 1f, 1f);
        mDotUpAnimation.a(false);
        cx li = new cx(this);
        li.a = cw.DOT_UP;
        mDotUpAnimation.a(li);
        mDotUpAnimation.a((byte) 2);
    }

    /**
     * Moves the moving dot's x from srcX to dstX, keeping y and z, while the shadow row fades from
     * alpha 1 to 0 in parallel. The DOT_SLIDE listener is on the move child, not on the group.
     */
    private void createDotSlideAnimation(final float srcX, final float dstX) {
        if (mDotSlideAnimation == null) {
            mDotSlideAnimation = new com.mitara.smengine.f();
        } else {
            mDotSlideAnimation.d();
        }

        com.mitara.smengine.bu moveAnim = new com.mitara.smengine.bu(mMovedDotNode);
        moveAnim.b(0.4f);
        moveAnim.a(14);
        moveAnim.a(0, srcX, mMovedDotNode.getLocation().j,
                mMovedDotNode.getLocation().k, dstX,
                mMovedDotNode.getLocation().j, mMovedDotNode.getLocation().k);
        cx li = new cx(this);
        li.a = cw.DOT_SLIDE;
        moveAnim.a(li);
        mDotSlideAnimation.a(0f, moveAnim);

        com.mitara.smengine.bu backAnim = new com.mitara.smengine.bu(mShadowDotsNode);
        backAnim.b(1f);
        backAnim.a(14);
        // Starts from full alpha regardless of the shadow's current color.
        backAnim.a(3, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
        mDotSlideAnimation.a(0f, backAnim);
        mDotSlideAnimation.a((byte) 3);
    }

    /**
     * Local x of a dot centre, dot 0 at 0; with width 10 and spacing 9, index 3 gives 57.
     */
    private float getDotXByIndex(int index) {
        float spacing = mDotWidth + mSpacing;
        return index * spacing;
    }

    /**
     * Inverse of getDotXByIndex, rounded to the nearest dot; with pitch 19, x = 28 gives 1.47, so
     * 1.
     */
    private int getIndex() {
        float spacing = mDotWidth + mSpacing;
        return Math.round(mMovedDotNode.getLocation().i / spacing);
    }

    /**
     * Used only to label debug log lines.
     */
    private String getAnimationString(cw animationType) {
        String animation = "";
        switch (animationType) {
            case DOT_APPEAR:
                animation = "DOT_APPEAR";
                break;
            case DOT_DISAPPEAR:
                animation = "DOT_DISAPPEAR";
                break;
            case DOT_SINK:
                animation = "DOT_SINK";
                break;
            case DOT_SLIDE:
                animation = "DOT_SLIDE";
                break;
            case DOT_UP:
                animation = "DOT_UP";
                break;
            default:
                animation = "error dot";
                break;
        }
        return animation;
    }

    /**
     * Stops a running slide (tag 3) and a running up animation (tag 2) and passes mDisappearEvent
     * on; a running sink or fade is left as it is.
     */
    public void touchDown() {
        if (mDotSlideAnimation != null && !mDotSlideAnimation.c()
                &&  3 == mDotSlideAnimation.k()) {
            mDotSlideAnimation.b();
        }
        ct.n().e().a(mDisappearEvent);

        if (mDotUpAnimation != null && !mDotUpAnimation.c()
                && 2 == mDotUpAnimation.j()) {
            mDotUpAnimation.b();
        }
    }

    /**
     * Each case first stops animations that would drive the same node or alpha, then builds and
     * starts its own. curIdx is read only by DOT_SLIDE, as the target dot. Up and sink start
     * through a(), group animations through j().
     */
    public void startAnimation(cw animation, int curIdx) {
        if (dm.b) {
            dm.a("jsmith", "## start dot animation = " + getAnimationString(animation) + " ##");
        }
        switch (animation) {
            case DOT_UP: {
                ct.n().e().a(mDisappearEvent);
                createDotUpAnimation();
                mDotUpAnimation.a();
            } break;
            case DOT_DISAPPEAR: {
                ct.n().e().a(mDisappearEvent);
                // An already running fade-out is left alone, so repeated calls do not restart it
                // from full alpha.
                if (mDotsDisappearAnimation == null || mDotsDisappearAnimation.c()
                        || 5 != mDotsDisappearAnimation.k()) {
                    if (dm.b) {
                        dm.a("jsmith", "## create DOT_DISAPPEAR ###");
                    }
                    createDotDisappearAnimation(true);
                    mDotsDisappearAnimation.j();
                }

            } break;
            case DOT_SLIDE: {
                // Visibility is recorded before being forced on, because the choice of appear
                // animation below depends on it.
                boolean lastVisible = isVisible();
                if (!lastVisible) {
                    setVisibility(true);
                }
                ct.n().e().a(mDisappearEvent);
                boolean isDisappearAnimaDone = false;
                // If a fade-out is cut short here, the flag makes the dots fade back in from their
                // partial alpha.
                if (mDotsDisappearAnimation != null && !mDotsDisappearAnimation.c()
                        && 5 == mDotsDisappearAnimation.k()) {
                    mDotsDisappearAnimation.b();
                    isDisappearAnimaDone = true;
                }

                if (mDotSlideAnimation != null && !mDotSlideAnimation.c()
                        && 3 == mDotSlideAnimation.k()) {
                    mDotSlideAnimation.b();
                }

                // Slides from wherever the dot is now, including a drag offset left by
                // translateMovedNode, to the exact x of curIdx.
                float dstX = getDotXByIndex(curIdx);
                createDotSlideAnimation(mMovedDotNode.getLocation().i, dstX);
                mDotSlideAnimation.j();

                // Three outcomes: hidden before with no appear pending gives a fade-in from
                // transparent; an interrupted fade-out gives a fade-in from the current color;
                // otherwise alpha is left unchanged.
                if (!lastVisible && (mDotsAppearAnimation == null || mDotsAppearAnimation.c())) {
                    if (dm.b) {
                        dm.a("jsmith", "### create Dot appear animation #####");
                    }
                    createDotAppearAnimation(false);
                    mDotsAppearAnimation.j();
                } else {
                    if (isDisappearAnimaDone) {
                        if (dm.b) {
                            dm.a("jsmith", "## create dot appear animation when disappear ###");
                        }
                        createDotAppearAnimation(true);
                        mDotsAppearAnimation.j();
                    }
                }
            } break;
            case DOT_SINK: {
                if (mDotSlideAnimation != null && !mDotSlideAnimation.c()
                    && 3 == mDotSlideAnimation.k()) {
                    mDotSlideAnimation.b();
                }
                ct.n().e().a(mDisappearEvent);
                if (mDotsDisappearAnimation != null && !mDotsDisappearAnimation.c()
                        && 5 == mDotsDisappearAnimation.k()) {
                    mDotsDisappearAnimation.b();
                }
                // make the shadow fully visible again before sinking
                mShadowDotsNode.setColor(1f, 1f, 1f, 1f);
                // Sink starts from scale 1, so a partly run up animation is not continued from its
                // current scale.
                createDotSinkAnimation();
                mDotSinkAnimation.a();
            } break;
            case DOT_APPEAR: {
                if (mDotSlideAnimation != null && !mDotSlideAnimation.c()
                        &&  3 == mDotSlideAnimation.k()) {
                    mDotSlideAnimation.b();
                }
                ct.n().e().a(mDisappearEvent);
                if (mDotUpAnimation != null && !mDotUpAnimation.c()
                        && 2 == mDotUpAnimation.j()) {
                    mDotUpAnimation.b();
                }
                // With no fade-out running, dots fade in only when the view is hidden or the
                // background alpha is 0; dots already showing are not animated again.
                if (mDotsDisappearAnimation == null || mDotsDisappearAnimation.c()
                    || 5 != mDotsDisappearAnimation.k()) {
                    // borrow a pooled color to read the current background alpha
                    com.mitara.smengine.e.d tmpVars = com.mitara.smengine.e.d.a();
                    h fromColor = tmpVars.k;
                    fromColor.a(0f, 0f, 0f, 0f);
                    mBackgroundDotsNode.getColor(fromColor);
                    boolean shown = isVisible() && 0 < fromColor.m;
                    // Released only after shown has been computed, since fromColor belongs to the
                    // pool.
                    tmpVars.b();
                    if (!shown) {
                        setVisibility(true);
                        createDotAppearAnimation(false);
                        mDotsAppearAnimation.j();
                    }
                } else {
                    // A fade-out was running: it and any running appear are stopped, then the dots
                    // fade in from the background's current color so there is no jump in alpha.
                    mDotsDisappearAnimation.b();
                    if (mDotsAppearAnimation != null && !mDotsAppearAnimation.c()
					&& 4 == mDotsAppearAnimation.k()) {
                        mDotsAppearAnimation.b();
                    }
                    setVisibility(true);
                    createDotAppearAnimation(true);
                    mDotsAppearAnimation.j();
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Stops the given animation when its tag marks it as active and drops the reference, so the
     * next start builds a new instance.
     */
    public void stopAnimation(cw animation) {
        switch(animation) {
            case DOT_UP: {
                if (mDotUpAnimation != null && 2 == mDotUpAnimation.j()) {
                    mDotUpAnimation.b();
                }
                mDotUpAnimation = null;
            }break;
            case DOT_SINK: {
                if (mDotSinkAnimation != null && 1 == mDotSinkAnimation.j()) {
                    mDotSinkAnimation.b();
                }
                mDotSinkAnimation = null;
            } break;
            case DOT_APPEAR: {
                if (mDotsAppearAnimation != null && 4 == mDotsAppearAnimation.k()) {
                    mDotsAppearAnimation.g();
                }
                mDotsAppearAnimation = null;
            } break;
            case DOT_DISAPPEAR: {
                ct.n().e().a(mDisappearEvent);
                if (mDotsDisappearAnimation != null && 5 == mDotsDisappearAnimation.k()) {
                    mDotsDisappearAnimation.g();
                }
                // Leaves the moving dot, background and shadow at alpha 0 whether or not the fade
                // had finished.
                setDotsAlpha(0);
                mDotsDisappearAnimation = null;
            } break;
            case DOT_SLIDE: {
                if (mDotSlideAnimation != null && 3 == mDotSlideAnimation.k()) {
                    mDotSlideAnimation.b();
                }
                mDotSlideAnimation = null;
            }break;
            default:
                break;
        }
    }

    /**
     * Reads the screen count and current screen index from dv.c().m() and forwards them.
     */
    public void updateDotView() {
        int screenCount = dv.c().m().getScreenCount();
        int currentScreenIndex = dv.c().m().getScreenIndex();
        updateDotView(screenCount, currentScreenIndex);
    }

    /**
     * Textures are reassigned on every call, even when create found nothing to rebuild, and the
     * row is re-centred for the current dot count.
     */
    public void updateDotView(int screenCount, int currentScreenIndex) {
        create(screenCount, currentScreenIndex);

        mBackgroundDotsNode.setImageName(gz.a("dot_fix.png"));
        mMovedDotRect.setImageName(gz.a("dot_move.png"));
        mShadowDotsNode.setImageName(gz.a("dot_shadow.png"));

        updateDotViewLocation();
    }

    com.mitara.smengine.o mDisappearEvent;

    /**
     * Maps a drag distance onto the dot pitch: a drag of one full parent width moves the dot one
     * pitch the opposite way. With pitch 19, width 100 and transX -50, dX is 9.5. dX is measured
     * from 0, dot 0's position, not from the dot's current x.
     */
    public void translateMovedNode(float transX) {
        if (mMovedDotNode != null) {
            float spacing = mDotWidth + mSpacing;
            float dX = 0 + spacing * (-transX / mParentWidth);
            mMovedDotNode.setTranslate(dX, 0.0f, 0.0f);
            mMovedDotNode.updateGeometricState();
        }
    }

    /**
     * Before create this returns a new zero vector instead of null.
     */
    public g getMovedDotLocation() {
        if (mMovedDotNode == null) {
            return new g();
        }
        return mMovedDotNode.getLocation();
    }

    /**
     * Removes all mask nodes and builds mRealDotNum new ones; their positions are set by the next
     * doLayout.
     */
    private void createStencilNode() {
        if (dm.b) {
            dm.c("### createStencilNode ###");
        }
        for (SceneNode node : (ArrayList<SceneNode>) mStencilNodeList) {
            removeChild(node);
        }
        mStencilNodeList.clear();
        for (int i = 0; i < mRealDotNum; i++) {
            SceneNode node = createStencilDotNode();
            addChild(node);
            mStencilNodeList.add(node);
        }
    }

    /**
     * Builds the moving dot rectangle only once; a later dot count change keeps it, as its size
     * comes only from the constructor. Its layer is field i of the stamp for the current lay
     * status, the same value updateLayer applies.
     */
    private void createMovedDotNode() {
        if (mMovedDotRect == null) {
            mMovedDotRect = RectNode.createSimpleTextureRect("moveDot", mDotWidth, mDotHeight, 0, true);
            com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
            mMovedDotRect.setMaterial(material);
            mMovedDotRect.setColor(SHOW_ALPHA.j, SHOW_ALPHA.k, SHOW_ALPHA.l, SHOW_ALPHA.m);
            mMovedDotRect.setImageName(gz.a("dot_move.png"));

            mMovedDotRect.getRenderState().j(true);
            mMovedDotRect.getRenderState().k(true);
            mMovedDotRect.getRenderState().h(true);
            mMovedDotRect.getRenderState().a(-1f, -2f);
            mMovedDotRect.getRenderState().g(true);
            mMovedDotRect.getRenderState().b(1, 1, 1);
            mMovedDotRect.getRenderState().a(0, 0, 0);
            mMovedDotRect.getRenderState().f(false);
            mMovedDotRect.setRenderQueue(1);

            int lay = dv.c().n().getLayStatus();
            ds stamp = dq.c().c(lay);
            mMovedDotRect.setLayer(stamp.i);
        }
    }

    /**
     * Shifts the row left by half its centre-to-centre span so the first and last dots sit
     * symmetrically about x 0; 5 dots of width 10 with spacing 9 give -(40 + 36) / 2 = -38. y is
     * 0.4 of the dock height.
     */
    public void updateDotViewLocation() {
        setTranslate(0f +
                -((mRealDotNum - 1) * mDotWidth + (mRealDotNum - 1) * mSpacing)/2f,
                b_2.h(b_2.aB).dock_height * 1f/2 * 0.8f, 0f);

        updateGeometricState();
    }

    /**
     * Spreads the leftover parent width over the n - 1 gaps and caps it: parent 100 with 4 dots of
     * 10 gives 60 / 3 = 20, capped to 9, while parent 50 gives 10 / 3 ≈ 3.33, which is kept. With
     * one dot the float divisor is 0, giving Infinity when the parent is wider than the dot, and
     * the cap then yields 9.
     */
    private void createSpacing() {
        float spacing = (mParentWidth - mRealDotNum * mDotWidth)
                / (mRealDotNum - 1);

        mSpacing = spacing > MAX_SPACING ? MAX_SPACING : spacing;
    }

    /**
     * With an unchanged count only positions change, and only when the moving dot's rounded index
     * differs from index. A new count rebuilds in a fixed order: spacing before meshes because
     * vertex x depends on it, the moving rectangle before createDotsNode which attaches it, and
     * doLayout last because it needs mMovedDotNode and the mask nodes.
     */
    public void create(int dotsNumer, int index) {
        if (dotsNumer <= 0) {
            throw new RuntimeException("Dots number must >= 1");
        }
        if (mRealDotNum == dotsNumer) {
            if (index != getIndex()) {
                doLayout(index);
            }
            return;
        }
        mRealDotNum = dotsNumer;
        createSpacing();
        createDotsMesh();
        createMovedDotNode();
        createStencilNode();
        createDotsNode();
        doLayout(index);
    }

    /**
     * Exact float comparison: it matches after doLayout, since both positions come from the same
     * pitch products, while positions mid-drag or mid-slide normally differ.
     */
    private boolean isOnDotPlace() {
        boolean isOnDot = false;
        float x = mMovedDotNode.getLocation().i;
        for (int i = 0; i < mStencilNodeList.size(); i++) {
            float stencilX = ((SceneNode) mStencilNodeList.get(i)).getLocation().i;
            if (stencilX == x) {
                isOnDot = true;
                break;
            }
        }
        return isOnDot;
    }

    private void doLayout(int index) {
        float spacingWithDot = mDotWidth + mSpacing;
        // The moved dot is placed by multiplying the pitch by the index. Stencil nodes are placed
        // the same way, so their x values match exactly.
        float dXForMovedDot = 0 + spacingWithDot * index;
        mMovedDotNode.setTranslate(dXForMovedDot, 0.0f, 0.0f);
        mMovedDotNode.updateGeometricState();

        float dX = 0f;
        // Node i ends at pitch * i, because dX starts at 0 and is advanced only after each
        // placement.
        for (int i = 0; i < mStencilNodeList.size(); i++) {
            SceneNode node = (SceneNode) mStencilNodeList.get(i);
            node.setTranslate(dX, 0.0f, 0.0f);
            node.updateGeometricState();
            dX = spacingWithDot * (i + 1);
        }
    }

    /**
     * Scratch colors for the appear and disappear builders; mTmpColor2 holds the shadow color so
     * it does not overwrite the background color held in mTmpColor.
     */
    private h mTmpColor = new h();
    private h mTmpColor2 = new h();

    /**
     * Attaches the newly built meshes: existing background and shadow nodes just switch meshes,
     * while on the first call they are created with material, color, texture, layer and render
     * state. mMovedDotNode is created once and receives mMovedDotRect.
     */
    private void createDotsNode() {
        // Twice the dot count equals the triangle count of each mesh, two per quad.
        int indeices = 2 * mRealDotNum;
        mDotsMesh.b(indeices);
        mShadowMesh.b(indeices);
        if (mBackgroundDotsNode != null) {
            mBackgroundDotsNode.setMesh(mDotsMesh);
            mBackgroundDotsNode.updateGeometricState();
        } else {
            mBackgroundDotsNode = new SceneNode("backgroundNode");
            mBackgroundDotsNode.setMesh(mDotsMesh);

            com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
            mBackgroundDotsNode.setMaterial(material);
            mBackgroundDotsNode.setColor(SHOW_ALPHA.j, SHOW_ALPHA.k, SHOW_ALPHA.l, SHOW_ALPHA.m);
            mBackgroundDotsNode.setImageName(gz.a("dot_fix.png"));

            mBackgroundDotsNode.setRenderQueue(1);
            int lay = dv.c().n().getLayStatus();
            ds stamp = dq.c().c(lay);
            mBackgroundDotsNode.setLayer(stamp.h);

            mBackgroundDotsNode.getRenderState().j(true);
            mBackgroundDotsNode.getRenderState().k(true);
            mBackgroundDotsNode.getRenderState().h(true);
            mBackgroundDotsNode.getRenderState().a(-1f, -2f);
            mBackgroundDotsNode.getRenderState().c(true);

            addChild(mBackgroundDotsNode);
            mBackgroundDotsNode.updateGeometricState();
        }

        if (mShadowDotsNode != null) {
            mShadowDotsNode.setMesh(mShadowMesh);
            mShadowDotsNode.updateGeometricState();
        } else {
            mShadowDotsNode = new SceneNode("shadowNode");
            com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
            mShadowDotsNode.setMaterial(material);
            mShadowDotsNode.setMesh(mShadowMesh);
            mShadowDotsNode.setColor(SHOW_ALPHA.j, SHOW_ALPHA.k, SHOW_ALPHA.l, SHOW_ALPHA.m);
            mShadowDotsNode.setImageName(gz.a("dot_shadow.png"));

            mShadowDotsNode.getRenderState().j(true);
            mShadowDotsNode.getRenderState().k(true);
            mShadowDotsNode.getRenderState().h(true);
            mShadowDotsNode.getRenderState().a(-1f, -2f);
            int lay = dv.c().n().getLayStatus();
            ds stamp = dq.c().c(lay);
            mShadowDotsNode.setLayer(stamp.j);

            mShadowDotsNode.getRenderState().c(true);
            mShadowDotsNode.setRenderQueue(1);
            addChild(mShadowDotsNode);
            mShadowDotsNode.updateGeometricState();
        }

        if (mMovedDotNode == null) {
            mMovedDotNode = new SceneNode("movedDotNode");
            addChild(mMovedDotNode);

            mMovedDotNode.addChild(mMovedDotRect);
        }
    }

    /**
     * Builds one quad per dot, centred on that dot's x, and registers two meshes from the same
     * arrays under their names. The previous meshes are passed to ct.n().d().a(...) first; the
     * shadow mesh is handled inside the same check because this method builds the two together.
     */
    private void createDotsMesh() {
        if (mDotsMesh != null) {
            ct.n().d().a(mDotsMesh);
            mDotsMesh = null;
            ct.n().d().a(mShadowMesh);
            mShadowMesh = null;
        }
        float dX = 0f;
        // Per dot: 4 vertices of x, y, z, 4 uv pairs and 2 triangles of 3 indices.
        float VB[] = new float[mRealDotNum * 4 * 3];
        float TB[] = new float[mRealDotNum * 4 * 2];
        short FB[] = new short[mRealDotNum * 2 * 3];
        int cursor = 0;
        int texCursor = 0;
        int faceIndices = 0;

        for (int i = 0; i < mRealDotNum; i++) {
            float start_x = dX - mDotWidth / 2;
            float start_y = 0f - mDotHeight / 2;
            float end_x = dX + mDotWidth / 2;
            float end_y = 0f + mDotHeight / 2;
            // Corners go bottom-left, bottom-right, top-right, top-left, the same order as the uv
            // pairs below.
            VB[cursor++] = start_x;
            VB[cursor++] = start_y;
            VB[cursor++] = 0;
            VB[cursor++] = end_x;
            VB[cursor++] = start_y;
            VB[cursor++] = 0;
            VB[cursor++] = end_x;
            VB[cursor++] = end_y;
            VB[cursor++] = 0;
            VB[cursor++] = start_x;
            VB[cursor++] = end_y;
            VB[cursor++] = 0;
            // Advance one pitch; width 10 and spacing 9 give centres 0, 19, 38.
            dX += mDotWidth + mSpacing;
        }
        // Checks that each array was filled exactly to its length.
        if (cursor != VB.length) {
            throw new RuntimeException("create dot mesh points num error: " + cursor);
        }

        for (int i = 0; i < mRealDotNum; i++) {
            TB[texCursor++] = 0;
            TB[texCursor++] = 0;
            TB[texCursor++] = 1;
            TB[texCursor++] = 0;
            TB[texCursor++] = 1;
            TB[texCursor++] = 1;
            TB[texCursor++] = 0;
            TB[texCursor++] = 1;
        }
        if (texCursor != TB.length) {
            throw new RuntimeException("create dot mesh tex points num error : " + texCursor);
        }
        int startIndex = 0;
        for (int i = 0; i < mRealDotNum; i++) {
            // Quad i uses vertices 4i to 4i + 3, covered by triangles (0, 1, 2) and (0, 2, 3).
            startIndex = i * 4;
            FB[faceIndices++] = (short) startIndex;
            FB[faceIndices++] = (short) (startIndex + 1);
            FB[faceIndices++] = (short) (startIndex + 2);
            FB[faceIndices++] = (short) (startIndex + 0);
            FB[faceIndices++] = (short) (startIndex + 2);
            FB[faceIndices++] = (short) (startIndex + 3);
        }
        if (faceIndices != FB.length) {
            throw new RuntimeException("create dot mesh face num error: " + faceIndices);
        }

        mDotsMesh = new ad();
        mDotsMesh.a(VB, TB, FB, null, true);

        ct.n().d().a(mDotsMeshName, mDotsMesh);

        mShadowMesh = new ad();
        mShadowMesh.a(VB, TB, FB, null, true);

        ct.n().d().a(mShadowMeshName, mShadowMesh);
    }

    /**
     * Needs create first, as it dereferences the three dot nodes. The cached mask mesh is removed,
     * rebuilt from the current mask image and set on every existing mask node.
     */
    public void applyTheme() {
        ct.n().d().a(mStencilDotMeshName);
        ad mesh = createStencilDotMesh();
        ct.n().d().a(mStencilDotMeshName, mesh);
        for (int i = 0; i < mStencilNodeList.size(); i++) {
            ((SceneNode) mStencilNodeList.get(i)).setMesh(mesh);
        }
        mBackgroundDotsNode.setImageName(gz.a("dot_fix.png"));
        mMovedDotRect.setImageName(gz.a("dot_move.png"));
        mShadowDotsNode.setImageName(gz.a("dot_shadow.png"));
    }

    /**
     * Turns the mask image into geometry: every pixel whose alpha exceeds 80 becomes one point,
     * converted by a.a from pixel position into pos, with rows flipped so the top image row gets
     * the highest y.
     */
    private ad createStencilDotMesh() {
        Bitmap srcImage = x.a(gz.a("dot_mask.png"));
        // Scaled to one less than the dot size on each axis after int truncation; a width of 10.6
        // gives 9 pixels.
        Bitmap iconImage = Bitmap.createScaledBitmap(srcImage, (int) mDotWidth - 1, (int) mDotHeight - 1, true);
        int bitmapWidth = iconImage.getWidth();
        int bitmapHeight = iconImage.getHeight();
        int[] pixels = new int[iconImage.getRowBytes() * bitmapHeight];
        iconImage.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        ArrayList dotPoints = new ArrayList();
        f pos = new f();
        for (int i = 0; i < bitmapHeight; i++) {
            for (int j = 0; j < bitmapWidth; j++) {
                int rgb = Color.alpha(pixels[i * bitmapWidth + j]);
                if (rgb > 80) {
                    a.a(j, bitmapHeight - 1 - i, bitmapWidth, bitmapHeight, pos);
                    f dotPos = new f();
                    dotPos.c = pos.c + 0.45f;
                    dotPos.d = pos.d - 0.54f;
                    dotPoints.add(dotPos);
                }
            }
        }
        // An image with no pixel over the threshold is only logged; an empty mesh is still built
        // and returned.
        if (dotPoints.size() == 0) {
            dm.b("can not create stencil mesh : dot image error");
        }
        ad mesh = new ad();
        // on this renderer each mask point becomes a small triangle instead of a point
        if ("PowerVR SGX 544MP".equals(GLES20.glGetString(GLES20.GL_RENDERER))) {
            // Each point becomes a triangle whose corners lie about 1 unit from it: ±0.867 in x
            // with -0.5 in y, and +1 in y, with three indices per point.
            float VB[] = new float[dotPoints.size() * 3 * 3];
            short IB[] = new short[dotPoints.size() * 3];
            int cursor = 0;
            for (int i = 0; i < dotPoints.size(); i++) {
                f tmpPos = (f) dotPoints.get(i);
                VB[cursor++] = tmpPos.c - 0.867f;
                VB[cursor++] = tmpPos.d - 0.5f;
                VB[cursor++] = 0;

                VB[cursor++] = tmpPos.c + 0.867f;
                VB[cursor++] = tmpPos.d - 0.5f;
                VB[cursor++] = 0;

                VB[cursor++] = tmpPos.c;
                VB[cursor++] = tmpPos.d + 1f;
                VB[cursor++] = 0;

                IB[i * 3] = (short) (i * 3);
                IB[i * 3 + 1] = (short) (i * 3 + 1);
                IB[i * 3 + 2] = (short) (i * 3 + 2);
            }
            if (cursor != dotPoints.size() * 9) {
                throw new RuntimeException("create dots error");
            }
            mesh.a(VB, null, IB, null, false);
        } else {
            // Otherwise the mesh holds bare points with no uv or index arrays.
            float VB[] = new float[dotPoints.size() * 3];
            int cursor = 0;
            for (int i = 0; i < dotPoints.size(); i++) {
                f tmpPos = (f) dotPoints.get(i);
                VB[cursor++] = tmpPos.c;
                VB[cursor++] = tmpPos.d;
                VB[cursor++] = 0;
            }
            if (cursor != dotPoints.size() * 3) {
                throw new RuntimeException("create dots error");
            }
            mesh.a(VB, null, null, null, false);
        }
        // Both bitmaps are recycled once their pixels have been turned into vertices.
        srcImage.recycle();
        iconImage.recycle();

        return mesh;
    }

    /**
     * Every mask node shares the mesh cached under mStencilDotMeshName; it is built only when the
     * lookup returns null.
     */
    private SceneNode createStencilDotNode() {
        ad mesh = ct.n().d().b(mStencilDotMeshName);
        if (mesh == null) {
            mesh = createStencilDotMesh();
            ct.n().d().a(mStencilDotMeshName, mesh);
        }
        SceneNode node = new SceneNode("stencilNode");
        node.setMesh(mesh);

        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("GlobalColorMaterial");
        node.setMaterial(material);

        node.setColor(1f, 1f, 1f, 1f);

        setStencilDotProperty(node);

        return node;
    }

    /**
     * Mask nodes go in render queue 0, while the dot nodes use queue 1.
     */
    private void setStencilDotProperty(SceneNode node) {
        if (node != null) {
            node.getRenderState().j(false);
            node.getRenderState().k(true);
            node.getRenderState().g(true);
            node.getRenderState().b(0, 1, 1);
            node.getRenderState().a(2, 2, 2);
            node.getRenderState().c(true);
            node.setRenderQueue(0);
            node.setNeedDisplay();
        }
    }

    /**
     * Draws in this order: mask nodes, background row, moving dot, shadow row. When the moving dot
     * sits exactly on a mask position, render state g is switched off; otherwise, if f() reports
     * false, g, b and a are set back to the values createMovedDotNode gave.
     */
    @Override
    public void draw(Camera camera) {
        if (!isVisible()) {
            return;
        }
        int len = mStencilNodeList.size();
        for (int i = 0; i < len; i++) {
            SceneNode node = (SceneNode) mStencilNodeList.get(i);
            node.draw(camera);
        }
        mBackgroundDotsNode.draw(camera);
        boolean isOnDot = isOnDotPlace();
        if (isOnDot) {
            mMovedDotRect.getRenderState().g(false);
        } else  if (!mMovedDotRect.getRenderState().f()){
            mMovedDotRect.getRenderState().g(true);
            mMovedDotRect.getRenderState().b(1, 1, 1);
            mMovedDotRect.getRenderState().a(0, 0, 0);
        }
        mMovedDotNode.draw(camera);
        mShadowDotsNode.draw(camera);
    }

    /**
     * Calls b() on every non-null animation but keeps the references, unlike stopAnimation.
     */
    public void forceKillAllDotAnimation() {
        if (mDotSinkAnimation != null) {
            if (dm.b) {
                dm.a("### mDotSinkAnimation != null, kill");
            }
            mDotSinkAnimation.b();
        }
        if (mDotUpAnimation != null) {
            if (dm.b) {
                dm.a("### mDotUpAnimation != null, kill");
            }
            mDotUpAnimation.b();
        }

        if (mDotSlideAnimation != null) {
            if (dm.b) {
                dm.a("### mDotSlideAnimation != null, kill");
            }
            mDotSlideAnimation.b();
        }

        if (mDotsAppearAnimation != null) {
            if (dm.b) {
                dm.a("### mDotsAppearAnimation != null, kill");
            }
            mDotsAppearAnimation.b();
        }

        if (mDotsDisappearAnimation != null) {
            if (dm.b) {
                dm.a("### mDotsDisappearAnimation != null, kill");
            }
            mDotsDisappearAnimation.b();
        }
    }

    /**
     * Re-reads the stamp for the current lay status and applies fields i, h and j to the moving
     * dot, background and shadow; the null checks let this run before create.
     */
    @Override
    public void updateLayer() {
        super.updateLayer();
        int lay = dv.c().n().getLayStatus();
        ds stamp = dq.c().c(lay);
        if (mMovedDotRect != null) {
            mMovedDotRect.setLayer(stamp.i);
        }
        if (mBackgroundDotsNode != null) {
            mBackgroundDotsNode.setLayer(stamp.h);
        }
        if (mShadowDotsNode != null) {
            mShadowDotsNode.setLayer(stamp.j);
        }
    }
}
