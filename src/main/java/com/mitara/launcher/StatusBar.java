/*
 * A scene node that owns a textured status-bar rectangle and, on demand, a multi-select count
 * text, a long-press hint text, a blurred backdrop rectangle for icon sorting, and a four-node rig
 * for a theme-change flip. The global flag b_2.ak picks between two setups: a two-texture material
 * (the status_bar image plus "t_blur_background", with UVs from updateUV based on the node's world
 * position) or a single-texture material. Every child's layer comes from dq.c().d(getLayStatus()),
 * so setLayerStatus re-applies them all through updateLayer. getChangeThemeAnim builds the rig and
 * returns its animation set; removeChangeThemeNode removes the rig and restores the bar's material
 * and image.
 */
package com.mitara.launcher;

import com.mitara.home.R;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.data.bg;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationListener;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.b.g;
import com.mitara.smengine.bu;
import com.mitara.smengine.c.ae;
import com.mitara.smengine.c.f;
import com.mitara.smengine.c.h;
import com.mitara.smengine.cm;
import com.mitara.smengine.cp;
import com.mitara.smengine.ct;
import com.mitara.smengine.e.a;
import com.mitara.smengine.e.d;

public class StatusBar extends SceneNode {
    /**
     * Multi-select text node; null until showStatusBarText runs, and set back to null only by
     * hideStatusBarText when no scene is passed.
     */
    TextView mStatusBarText;
    /**
     * Key passed to dq.c().d(...) to pick the layers of the rectangle (field a) and texts (field
     * b); starts at 0.
     */
    private int mLayerStatus;
    private TextView mStatusBarLongPressText;
    RectNode mStatusbar;
    /**
     * Root of the flip rig built by getChangeThemeAnim; null whenever no rig is attached.
     */
    private SceneNode mRotateParent;
    /**
     * Rig slots filled by getChangeThemeAnim: 0 "origin", 1 "target", 2 "next", 3 "origin_mask";
     * removeChangeThemeNode empties each slot.
     */
    StatusBar[] mNodes = new StatusBar[4];
    /**
     * Replaced by a new rectangle on every getGaussianBackAnimForIconSort(false) call; the true
     * path reuses whatever is here.
     */
    RectNode mGaussianBackRect;
    /**
     * Each instance builds its rectangle here and reads b_2.ak at that moment. getChangeThemeAnim
     * relies on this: it clears b_2.ak before making its copies so they get the single-texture
     * material.
     */
    public StatusBar(String name) {
        super(name);
        mLayerStatus = 0;
        createStatusBar();
    }
    private void createStatusBar() {
        // Guard so repeated calls never add a second rectangle.
        if (mStatusbar == null) {
            float height = b_2.R;
            float width = b_2.L;

            mStatusbar = RectNode.createSimpleTextureRect("background", width, height, 0, true);
            f mtl = h.a("TextureModularColorMaterial");
            // With b_2.ak set, the two-texture material replaces the default, and the textures are
            // set per slot below instead of through setImageName.
            if (b_2.ak) {
                mtl = h.a("TwoTexDifferentTexcoordMaterial");
            }
            mStatusbar.setMaterial(mtl);
            mStatusbar.setColor(1, 1, 1, 1);
            if (b_2.ak) {
                mStatusbar.setTextureName(0, gz.a("status_bar.png"));
                mStatusbar.setTextureName(1, "t_blur_background");
                mStatusbar.getRenderState().c(false);
            } else {
                mStatusbar.setImageName(gz.a("status_bar.png"));
            }
            mStatusbar.getRenderState().j(true);
            mStatusbar.getRenderState().h(true);
            mStatusbar.getRenderState().a(-1.0f, -2.0f);
            mStatusbar.setRenderQueue(1);

            addChild(mStatusbar);
            mStatusbar.updateGeometricState();
            // The rectangle takes layer field a; the texts later take field b of the same lookup.
            du dl = dq.c().d(getLayStatus());
            mStatusbar.setLayer(dl.a);
        }
    }

    /**
     * Does work only when the rectangle's material is an ae, the type getChangeThemeAnim checks to
     * detect the two-texture setup.
     */
    public void updateUV() {
        ct.n().p();
        if (mStatusbar.getMaterial() instanceof ae) {
            float height = b_2.R;
            float width = b_2.L;

            g worldTranslation = new g();
            getWorldTranslate(worldTranslation);
            float[] uvs = new float[8];
            // Fills eight floats (four pairs) from the node's world translation and the bar's
            // size, so the blur texture lines up with where the bar sits on screen.
            bg.a(worldTranslation.i, worldTranslation.j,
                worldTranslation.k, false, width, height, uvs);

            // Key includes the node name, so each named bar keeps its own cached mesh; for the
            // name "origin" the key is "statusbar_origintwo.texture.cell".
            String twoTexCellKey = "statusbar_" + getName() + "two.texture.cell";
            ad twoTexCell = ct.n().d().b(twoTexCellKey);
            // First call for a key copies the rectangle's mesh, installs it and caches it; later
            // calls find it in the cache and only refresh its data.
            if (twoTexCell == null) {
                twoTexCell = mStatusbar.getMesh().a();
                mStatusbar.setMesh(twoTexCell);
                ct.n().d().a(twoTexCellKey, twoTexCell);
            }
            // Slot 3 carries the computed UVs: a(3, ...) when the slot is empty, b(3, ...) once it
            // exists.
            if (twoTexCell.a(3) == null) {
                twoTexCell.a(3, uvs);
            } else {
                twoTexCell.b(3, uvs);
            }
        }
    }

    /**
     * Switches an already built rectangle between the two material setups at runtime, independent
     * of b_2.ak.
     */
    public void setUseStaticGaussian(boolean b) {
        f mtl = null;
        if (b) {
            mtl = h.a("TwoTexDifferentTexcoordMaterial");
            mStatusbar.setMaterial(mtl);
            mStatusbar.setTextureName(0, gz.a("status_bar.png"));
            mStatusbar.setTextureName(1, "t_blur_background");
            mStatusbar.getRenderState().c(false);
            mStatusbar.setIsEnableBlend(false);
            // UVs must be recomputed after the switch because the false branch below empties slot
            // 3.
            updateUV();
        } else {
            mtl = h.a("TextureModularColorMaterial");
            mStatusbar.setMaterial(mtl);
            mStatusbar.setImageName(gz.a("status_bar.png"));
            mStatusbar.setTextureName(1, null);
            // Dropping the slot-3 data lets a later updateUV start over with a(3, ...) instead of
            // b(3, ...).
            mStatusbar.getMesh().a(3, null);
            mStatusbar.getRenderState().c(true);
            mStatusbar.setIsEnableBlend(true);
            mStatusbar.getRenderState().b(2);
        }
    }

    /**
     * With false, builds a fresh blurred rectangle and returns an animation from 1 to 0 that hides
     * it on an uncancelled finish. With true, builds nothing and animates the rectangle left by an
     * earlier false call from 0 to 1.
     */
    public bu getGaussianBackAnimForIconSort(boolean isShowSortGaussian, float duration) {
        if (!isShowSortGaussian) {
            float height = b_2.R;
            float width = b_2.L;

            // Detaches the previous rectangle so repeated calls do not stack copies under this
            // node.
            if (mGaussianBackRect != null) {
                mGaussianBackRect.removeFromParent();
            }
            mGaussianBackRect = RectNode.createSimpleTextureRect("background", width, height, 0, true);
            f mtl = h.a("TextureModularColorMaterial");
            if (b_2.ak) {
                mtl = h.a("TwoTexDifferentTexcoordMaterial");
            }
            mGaussianBackRect.setMaterial(mtl);
            mGaussianBackRect.setColor(1, 1, 1, 1);
            mGaussianBackRect.setImageName("t_blur_background");
            mGaussianBackRect.getRenderState().c(false);
            mGaussianBackRect.getRenderState().j(true);
            mGaussianBackRect.getRenderState().h(true);
            mGaussianBackRect.getRenderState().a(-1.0f, -2.0f);
            mGaussianBackRect.setRenderQueue(1);

            addChild(mGaussianBackRect);
            mGaussianBackRect.updateGeometricState();

            du dl = dq.c().d(getLayStatus());
            // One layer below the status bar rectangle, which uses dl.a.
            mGaussianBackRect.setLayer(dl.a - 1);
            g worldTranslation = new g();
            getWorldTranslate(worldTranslation);
            float[] uvs = new float[8];
            bg.a(worldTranslation.i, worldTranslation.j,
                    worldTranslation.k, false, width, height, uvs);

            // Unlike updateUV, this key is fixed, so every StatusBar shares one cached mesh for
            // its backdrop.
            String twoTexCellKey = "statusgaussian_two.texture.cell";
            ad twoTexCell = ct.n().d().b(twoTexCellKey);
            if (twoTexCell == null) {
                twoTexCell = mGaussianBackRect.getMesh().a();
                ct.n().d().a(twoTexCellKey, twoTexCell);
            }
            // Set on every call, not only on a cache miss, because the rectangle was just
            // recreated and still holds its own mesh.
            mGaussianBackRect.setMesh(twoTexCell);
            // The backdrop keeps its UVs in slot 0, not slot 3 as the main bar does.
            if (twoTexCell.a(0) == null) {
                twoTexCell.a(0, uvs);
            } else {
                twoTexCell.b(0, uvs);
            }
        }

        bu animation = new bu(mGaussianBackRect);
        float vStart = 1.0f;
        float vEnd = 0.0f;
        if (isShowSortGaussian) {
            vStart = 0.0f;
            vEnd = 1.0f;
        }
        // Four start values then four end values, all vStart and vEnd; true gives 0 to 1, false
        // gives 1 to 0.
        animation.a(3, vStart, vStart, vStart, vStart, vEnd, vEnd, vEnd, vEnd);

        animation.b(duration);
        animation.a(new AnimationListener() {
            @Override
            public void onFinish(Animation anim, boolean cancelled) {
                // Only the hiding direction hides the node, and a cancelled run leaves it visible.
                if (!cancelled && !isShowSortGaussian) {
                    mGaussianBackRect.setVisibility(false);
                }
            }
        });
        return animation;
    }

    /**
     * Swaps the count text instantly: the null scene makes hideStatusBarText remove the old node
     * at once before a new one is built.
     */
    public void updateStatusBarText(int currentIndex){
        hideStatusBarText(null, 0);
        showStatusBarText(null , 0, currentIndex);
    }
    public void changeToLongPressText(){
        hideStatusBarText(null, 0);
        setLongPressBarText();
    }
    /**
     * With a scene, the text stays attached and referenced, and only an animation added at time 0
     * of that scene is queued; without a scene it is removed, cleared and nulled. The long-press
     * text is removed immediately in both cases.
     */
    public void hideStatusBarText(final com.mitara.smengine.f scene, float start) {
        if (mStatusBarText != null) {
            if (scene != null) {
                bu animation = new bu(mStatusBarText.getTextView());
                animation.b(start);
                animation.a(14);
                animation.a(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                animation.a(new AnimationListener() {
                    @Override
                    public void onFinish(Animation anim, boolean cancelled) {
                        if (!cancelled) {
                            updateGeometricState();
                        }
                    }
                });
                scene.a(0.0f, animation);
            } else {
                mStatusBarText.removeFromParent();
                mStatusBarText.clear(true);
                mStatusBarText = null;
            }
        }
        if(mStatusBarLongPressText != null){
            mStatusBarLongPressText.removeFromParent();
            mStatusBarLongPressText.clear(true);
            mStatusBarLongPressText = null;
        }
        updateGeometricState();
    }
    /**
     * Does not remove an existing long-press text, so callers hide it first, as
     * changeToLongPressText does.
     */
    public void setLongPressBarText(){
        final float height = b_2.R;
        final float width = b_2.L;
        final float y = b_2.M;
        final String text = dv.c().a(R.string.selected_back);
        mStatusBarLongPressText = new TextView("status_bar_long_press_text", text, 0.0f, TextView.sMultiSlectPaint, (int) width, (int) height);
        if (mStatusBarLongPressText != null) {
            d matrixHolder = d.a();
            g matrix = matrixHolder.a;
            // Only the x component of the matrix filled by a.a is used; y and z stay 0.
            a.a(width/2.0f, height/2.0f, width, y, matrix);
            mStatusBarLongPressText.setTranslate(matrix.i, 0, 0);
            matrixHolder.b();
            mStatusBarLongPressText.updateGeometricState();
        }
        addChild(mStatusBarLongPressText);
        mStatusBarLongPressText.updateGeometricState();
        mStatusBarLongPressText.getTextView().setRenderQueue(1, true);
        du dl = dq.c().d(getLayStatus());
        // Texts use layer field b, the rectangle field a.
        mStatusBarLongPressText.getTextView().setLayer(dl.b);
    }

    /**
     * Builds a new count text from the multi-select pattern. The second argument is 9 when b_2.ai
     * is 1, 16 when it is 2, and both are -1 otherwise; with currentNum 3 and b_2.ai 2 this gives
     * format(pattern, 3, 16).
     */
    public void showStatusBarText(final com.mitara.smengine.f scene, float start, int currentNum) {

        final float height = b_2.R;
        final float width = b_2.L;
        final float y = b_2.M;

        String text = null;
        String patternText = dv.c().a(R.string.multi_select_in_mode);
        if (b_2.ai == 1) {
            text = String.format(patternText, currentNum, 9);
        } else if (b_2.ai == 2) {
            text = String.format(patternText, currentNum, 16);
        } else {
            text = String.format(patternText, -1, -1);
        }
       // Overwrites the field without detaching an earlier node, so callers hide first, as
       // updateStatusBarText does.
       mStatusBarText = new TextView("status_bar_text", text, 0.0f, TextView.sMultiSlectPaint, (int) width, (int) height);
        if (mStatusBarText != null) {
            d matrixHolder = d.a();
            g matrix = matrixHolder.a;
            a.a(width/2.0f, height/2.0f, width, y, matrix);
            mStatusBarText.setTranslate(matrix.i, 0, 0);
            matrixHolder.b();
            mStatusBarText.updateGeometricState();
        }
        addChild(mStatusBarText);
        mStatusBarText.updateGeometricState();
        mStatusBarText.getTextView().setRenderQueue(1, true);
        // With a scene the text starts at colour 0,0,0,0 and the animation added at time 0 runs
        // four values from 0 to 1; without one it shows at once.
        if (scene != null) {
            mStatusBarText.getTextView().setColor(0, 0, 0, 0);
            bu animation = new bu(mStatusBarText.getTextView());
            animation.b(start);
            animation.a(13);
            animation.a(3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            scene.a(0.0f, animation);
        }
        du dl = dq.c().d(getLayStatus());
        mStatusBarText.getTextView().setLayer(dl.b);
    }

    public RectNode getStatusBar() {
        return mStatusbar;
    }

    /**
     * Returns null when show is false. Otherwise it builds the rig: node 0 is a copy of the
     * current bar, and nodes 1 and 2 use the "target/--/" image name, placed 90 and 180 degrees
     * about the x axis. The parent animation runs from 0 to -π/2 with that same axis vector.
     */
    public com.mitara.smengine.f getChangeThemeAnim(boolean show, float duration) {
        com.mitara.smengine.f animSet = null;
        if (show) {
            boolean isTargetBaoHe320 = b_2.ak;
            boolean isTwoTextureMaterial = (mStatusbar.getMaterial() instanceof ae);
            if (isTwoTextureMaterial) {
                // Turns this bar back to the single texture before the copies are made.
                setUseStaticGaussian(false);
            }
            if (isTargetBaoHe320) {
                // Cleared so the constructors below build single-texture copies; restored after
                // the animation is set up, but only if it was set on entry.
                b_2.ak = false;
            }

            animSet = new com.mitara.smengine.f();
            final float statusBarTop = b_2.R / 2;
            mNodes[0] = new StatusBar("origin");
            if(mNodes[0].mStatusBarText != null){
                mNodes[0].mStatusBarText.setVisibility(false);
            }
            // Node 0 starts on layer 1 without depth test; the listener below moves it to layer 0
            // with depth test when the animation ends, cancelled or not.
            mNodes[0].mStatusbar.setLayer(1);
            mNodes[0].mStatusbar.setIsEnableDepthTest(false);
            mNodes[0].mStatusbar.getRenderState().b(true);
            if (isTwoTextureMaterial) {
                b_2.ak = false;
            }
            mNodes[3] = new StatusBar("origin_mask");
            if(mNodes[3].mStatusBarText != null){
                mNodes[3].setVisibility(false);
            }

            mNodes[1] = new StatusBar("target");
            mNodes[1].mStatusbar.setImageName("target/--/" + gz.a("status_bar.png"));
            mNodes[1].mStatusbar.setIsEnableDepthTest(true);
            mNodes[1].mStatusbar.getRenderState().b(true);
            mNodes[1].mStatusbar.setLayer(0);
            if(mNodes[1].mStatusBarText != null){
                mNodes[1].mStatusBarText.setVisibility(false);
            }

            mNodes[2] = new StatusBar("next");
            mNodes[2].mStatusbar.setImageName("target/--/" + gz.a("status_bar.png"));
            mNodes[2].mStatusbar.setLayer(0);
            mNodes[2].mStatusbar.setIsEnableDepthTest(false);
            mNodes[2].mStatusbar.getRenderState().b(true);
            if(mNodes[2].mStatusBarText != null){
                mNodes[2].mStatusBarText.setVisibility(false);
            }

            SceneNode rotate90Node = new SceneNode("rotate90");
            rotate90Node.addChild(mNodes[1]);
            // If b_2.R were 60, node 1 would sit at y -30, z -30 here, node 2 at z -60, with the
            // parent pivot at z -30.
            rotate90Node.setRotation((float) (Math.PI / 180) * 90.0f, new g(1, 0, 0));
            rotate90Node.setTranslate(0, -statusBarTop, -statusBarTop);

            SceneNode rotate180Node = new SceneNode("rotate180");
            rotate180Node.addChild(mNodes[2]);

            rotate180Node.setRotation((float) (Math.PI / 180) * 180, new g(1, 0, 0));
            rotate180Node.setTranslate(0, 0, -b_2.R);

            mRotateParent = new SceneNode("rotateParent");
            mRotateParent.addChild(rotate90Node);
            mRotateParent.addChild(rotate180Node);
            mRotateParent.addChild(mNodes[0]);
            mRotateParent.addChild(mNodes[3]);
            mRotateParent.setScaleRotatePivot(0, 0, -statusBarTop);
            addChild(mRotateParent);
            updateGeometricState();

            bu animation = new bu(mRotateParent);
            animation.b(duration);
            animation.a(new g(1, 0, 0));
            animation.a(30);
            animation.a(2, 0.0f, (float) (Math.PI / 180) * -90);
            animSet.a(0.0f, animation);
            if (isTargetBaoHe320) {
                b_2.ak = true;
            }
            // Nodes 1 and 2 are hidden after the animation is built; the shown code does not make
            // them visible again.
            mNodes[1].setVisibility(false);
            mNodes[2].setVisibility(false);

            if (b_2.ak) {
                mNodes[1].mStatusbar.getRenderState().b(2);
            }

            animation.a(new AnimationListener() {
                @Override
                public void onFinish(Animation anim, boolean cancelled) {
                    mNodes[0].mStatusbar.setLayer(0);
                    mNodes[0].mStatusbar.setIsEnableDepthTest(true);
                }
            });
        }
        return animSet;
    }

    /**
     * Acts only when b_2.ak is set; otherwise the rig stays attached.
     */
    public void applyTheme() {
        final boolean isTargetBaoHeStatus = b_2.ak;
        if (isTargetBaoHeStatus) {
            if (mStatusbar != null) {
                mStatusbar.setVisibility(true);
            }
            removeChangeThemeNode();
        }
    }

    /**
     * Restores the material for the current b_2.ak, removes and clears all four rig nodes and the
     * rotate parent, then points the rectangle back at the plain status_bar image.
     */
    public void removeChangeThemeNode() {
        boolean isTargetBaoHeStatus = b_2.ak;
        if (isTargetBaoHeStatus) {
            mStatusbar.getRenderState().j(true);
            f mtl = h.a("TwoTexDifferentTexcoordMaterial");
            mStatusbar.setMaterial(mtl);
            mStatusbar.setTextureName(0, gz.a("status_bar.png"));
            mStatusbar.setTextureName(1, "t_blur_background");
            mStatusbar.getRenderState().c(false);
            updateUV();
        } else if (mStatusbar.getMaterial() instanceof ae) {
            mStatusbar.getMesh().a(3, null);
            f mtl = h.a("TextureModularColorMaterial");
            mStatusbar.setMaterial(mtl);

            mStatusbar.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            mStatusbar.setTextureName(1, null);
            mStatusbar.getRenderState().c(true);
        }

        if (mNodes != null) {
            for (int i = 0; i < mNodes.length; i++) {
                if (mNodes[i] != null) {
                    mNodes[i].removeFromParent();
                    mNodes[i].clear(true);
                    mNodes[i] = null;
                }
            }
        }
        if (mRotateParent != null) {
            mRotateParent.removeFromParent();
            mRotateParent.clear(true);
            mRotateParent = null;
        }
        // Only when b_2.m is false, the entry under the "target/--/" name used by nodes 1 and 2 is
        // read and handed to tcm under the plain status_bar name before the target name is passed
        // to c.
        if (b_2.m == false) {
            cp tcm = ct.n().a();
            cm oldbm = tcm.a("target/--/" + gz.a("status_bar.png"));
            tcm.b(gz.a("status_bar.png"));
            tcm.a(gz.a("status_bar.png"), oldbm);
            tcm.c("target/--/" + gz.a("status_bar.png"));
        }
        mStatusbar.setImageName(gz.a("status_bar.png"));
        ct.n().p();
    }

    @Override
    public void setColor( float r,  float g,  float b, float alpha) {
        mStatusbar.setColor(r, g, b, alpha);
    }

    public int getLayStatus() {
        return mLayerStatus;
    }

    /**
     * A no-op for an unchanged status, so layers are recomputed only on a real change.
     */
    public void setLayerStatus(int status) {
        if (mLayerStatus != status) {
            mLayerStatus = status;
            updateLayer();
        }
    }

    @Override
    public void updateLayer() {
        super.updateLayer();
        du dl = dq.c().d(getLayStatus());
        if (mStatusbar != null) {
            mStatusbar.setLayer(dl.a);
        }
        if (mStatusBarLongPressText != null) {
            mStatusBarLongPressText.getTextView().setLayer(dl.b);
        }
        if (mStatusBarText != null) {
            mStatusBarText.getTextView().setLayer(dl.b);
        }
    }

    @Override
    public void draw(Camera param) {
        super.draw(param);
        if (b_2.ak) {
            if (mStatusbar.getMesh().f() == null) {
                updateUV();
            }
        }
    }

}
