/*
 * Builds and manages a full-width status bar strip: a textured background rectangle plus optional
 * centred text labels, all kept as children of this scene node. The background uses a
 * single-texture material, or in the blur theme a two-texture material whose second texture is the
 * blurred background. The blurred texture is sampled with texture coordinates that updateUV
 * derives from the node's world position and stores in slot 3 of a mesh registered with the mesh
 * manager. Text labels are TextViews that can fade in or out through an AnimationTimeLine; the
 * hide methods remove them either at once or when the fade completes. getChangeThemeAnim builds
 * three temporary StatusBar copies arranged as faces of a rotating box, and removeChangeThemeNode
 * (called directly or through applyTheme) tears them down. That teardown also re-registers the
 * "target/--/" prefixed bar texture under the plain path. Every layer value comes from
 * LayerManager for the current mLayerStatus.
 */
package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

public class StatusBar extends SceneNode{
    /**
     * Background rectangle, created once by the constructor and never set back to null in this
     * class, so the methods below use it without checking.
     */
    private RectNode mStatusbar;
    /**
     * Selection-count text shown by showStatusBarText; hideStatusBarText removes it together with
     * mStatusBarLongPressText.
     */
    private TextView mStatusBarText;
    private TextView mStatusBarLongPressText;
    /**
     * Extra blurred-background rectangle created by getGaussianBackAnimForIconSort(false) and
     * disposed when the matching show=true fade completes.
     */
    private RectNode mGaussianBackRect;
    /**
     * Free text placed by showTextOnStatusBar and removed by hideTextOnStatusBar, independent of
     * the two status texts above.
     */
    private TextView mText;
    /**
     * Root of the temporary rotating box built by getChangeThemeAnim; null outside a theme change.
     */
    private SceneNode mRotateParent;
    /**
     * getChangeThemeAnim fills index 0 ("origin"), 1 ("target") and 2 ("next");
     * removeChangeThemeNode clears every non-null entry.
     */
    private StatusBar mNodes[] = new StatusBar[4];
    /**
     * Key passed to LayerManager.getStatusBarLayer for every layer assignment; change it through
     * setLayerStatus so existing children are re-layered.
     */
    private int mLayerStatus = 0;
    public int mSortType = -1;

    /**
     * The background is built here, so its material depends on Constants.sIsGaussianTheme at
     * construction time; getChangeThemeAnim relies on this by clearing the flag before
     * constructing its copies.
     */
    public StatusBar(String name) {
        super(name);
        createStatusBar();
    }

    private void createStatusBar () {
        // The guard makes a repeated call a no-op instead of adding a second background child.
        if (mStatusbar == null) {

            float height = Constants.status_bar_height;
            float width = Constants.window_width;
            float screenH = Constants.window_height;
            float statusBarZ = -Constants.bgZ + 10;

            mStatusbar = RectNode.createSimpleTextureRect("background", width, height, 0, true);
            // The modulated-colour material is the default; the blur theme replaces it with the
            // two-texture material, matching what setUseStaticGaussian(true) sets up.
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            if(Constants.sIsGaussianTheme) {
                m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            }
            mStatusbar.setMaterial(m);
            mStatusbar.setColor(1, 1, 1, 1);
            if(Constants.sIsGaussianTheme) {
                // Texture unit 0 holds the bar image and unit 1 the blurred background. VBO use is
                // off in this mode, as in setUseStaticGaussian and removeChangeThemeNode, where
                // updateUV later rewrites slot-3 coordinates in the mesh.
                mStatusbar.setTextureName(0, ResourceValue.path("status_bar.png"));
                mStatusbar.setTextureName(1, "t_blur_background");
                mStatusbar.getRenderState().setIsUseVBO(false);
            } else {
                mStatusbar.setImageName(ResourceValue.path("status_bar.png"));
            }

            mStatusbar.getRenderState().setIsEnableBlend(true);
            // A negative polygon offset (factor -1, units -2) pulls the bar toward the camera in
            // depth, so it wins depth ties against coplanar geometry behind it.
            mStatusbar.getRenderState().setIsPolygonOffset(true);
            mStatusbar.getRenderState().setPolygonOffsetFactorUnits(-1.0F, -2.0F);
            mStatusbar.setRenderQueue(1);

            addChild(mStatusbar);
            mStatusbar.updateGeometricState();
            // At construction mLayerStatus is still 0, so the initial layer is the STATUS_BAR_BG
            // value for status 0; setLayerStatus re-applies it later.
            final LayerManager.StatusBarLayer statusBarLayer = LayerManager.getInstance()
                    .getStatusBarLayer(getLayStatus());
            mStatusbar.setLayer(statusBarLayer.STATUS_BAR_BG);
        }
    }

    /**
     * Only acts when the background uses the two-texture material. It maps the bar's screen
     * rectangle to 8 floats (four vertices with u and v each) and writes them into
     * texture-coordinate slot 3, the coordinates used to sample the blurred background.
     */
    public void updateUV(){
        Material m = mStatusbar.getMaterial();
        if(m == null || !(m instanceof TwoTextureDifferentTexCoordMaterial)) { return; }

        // UVs come from the status bar's position on the whole screen
        World.getInstance().updateGLView();
        float height = Constants.status_bar_height;
        float width = Constants.window_width;
        boolean flip = false;
        Vector3f pos = new Vector3f();
        // The world translation of this node, not of mStatusbar, is the position passed to
        // Utils.getUVOnScreen together with the full window width and bar height.
        getWorldTranslate(pos);
        float uvStatus[] = new float[8];
        Utils.getUVOnScreen(pos.x,pos.y, pos.z, flip, width, height, uvStatus);
        // The mesh name includes the node name, so each instance (for example "origin" or
        // "target") gets its own mesh, such as "statusbar_origintwo.texture.cell". The first call
        // clones the rectangle's mesh, attaches it and registers it; later calls find the
        // registered mesh and only refresh its coordinates.
        String meshName = "statusbar_"+ getName() + "two.texture.cell";
        Mesh newMesh = World.getInstance().getMeshManager().getMesh(meshName);
        if(newMesh == null){
            newMesh = mStatusbar.getMesh().clone();
            mStatusbar.setMesh(newMesh);
            World.getInstance().getMeshManager().addMesh(meshName, newMesh);
        }

        // The first call creates the slot-3 array; later calls update the existing buffer in
        // place.
        if(newMesh.getTexVertexArray(3) == null) {
            newMesh.setTexVertexArray(3,uvStatus);
        } else 
            newMesh.updateTexVertexFloatBuffer(3,uvStatus);
    }

    /**
     * Passing true switches to the blur material with freshly computed UVs and blending off.
     * Passing false restores the single-texture material, drops the unit-1 texture and slot-3
     * coordinates, re-enables VBO use and blending, and selects blend mode 2.
     */
    public void setUseStaticGaussian(boolean use) {

        if(use) {
            Material m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            mStatusbar.setMaterial(m);
            mStatusbar.setTextureName(0, ResourceValue.path("status_bar.png"));
            mStatusbar.setTextureName(1, "t_blur_background");
            mStatusbar.getRenderState().setIsUseVBO(false); // turn off VBO
            mStatusbar.setIsEnableBlend(false);
            updateUV();
        } else {            
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mStatusbar.setMaterial(m);
            mStatusbar.setImageName(ResourceValue.path("status_bar.png"));
            mStatusbar.setTextureName(1,null);
            mStatusbar.getMesh().setTexVertexArray(3, null);
            mStatusbar.getRenderState().setIsUseVBO(true); // turn on VBO
            mStatusbar.setIsEnableBlend(true);
            mStatusbar.getRenderState().setBlendMode(2);
        }
    }

    /**
     * show=false builds a new blurred rectangle and returns a fade from 1 to 0. show=true fades
     * the rectangle from an earlier show=false call from 0 to 1, then removes it, clears it and
     * unregisters its mesh on completion. The caller runs the returned animation.
     */
    public SceneNodeTweenAnimation getGaussianBackAnimForIconSort(boolean show, float du){

        if(!show){
            float height = Constants.status_bar_height;
            float width = Constants.window_width;
            mGaussianBackRect = RectNode.createSimpleTextureRect("background", width, height, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            if(Constants.sIsGaussianTheme){
                m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            }
            mGaussianBackRect.setMaterial(m);
            mGaussianBackRect.setColor(1, 1, 1, 1);
            mGaussianBackRect.setImageName("t_blur_background");
            mGaussianBackRect.getRenderState().setIsUseVBO(false);
            mGaussianBackRect.getRenderState().setIsEnableBlend(true);
            mGaussianBackRect.getRenderState().setIsPolygonOffset(true);
            mGaussianBackRect.getRenderState().setPolygonOffsetFactorUnits(-1.0F, -2.0F);
            mGaussianBackRect.setRenderQueue(1);
            addChild(mGaussianBackRect);
            mGaussianBackRect.updateGeometricState();
            final LayerManager.StatusBarLayer statusBarLayer = LayerManager.getInstance()
                    .getStatusBarLayer(getLayStatus());
            // The layer is one below STATUS_BAR_BG for the current layer status.
            mGaussianBackRect.setLayer(statusBarLayer.STATUS_BAR_BG - 1);

            boolean flip = false;
            Vector3f pos = new Vector3f();
            getWorldTranslate(pos);
            float uvStatus[] = new float[8];
            Utils.getUVOnScreen(pos.x, pos.y, pos.z, flip, width, height, uvStatus);
            // Unlike updateUV, this mesh name is fixed, so every StatusBar instance shares the
            // same registered mesh for this rectangle.
            String meshName = "statusgaussian_two.texture.cell";
            Mesh newMesh = World.getInstance().getMeshManager().getMesh(meshName);
            if(newMesh == null){
                newMesh = mGaussianBackRect.getMesh().clone();
                mGaussianBackRect.setMesh(newMesh);
                World.getInstance().getMeshManager().addMesh(meshName, newMesh);
            }

            // These screen-position coordinates go into slot 0 here, whereas updateUV writes slot
            // 3 of the main bar's mesh.
            if(newMesh.getTexVertexArray(0) == null) {
                newMesh.setTexVertexArray(0,uvStatus);
            } else 
                newMesh.updateTexVertexFloatBuffer(0,uvStatus);
        }

        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mGaussianBackRect);
        // The eight values are four starting and four ending components: hiding runs 1 to 0 on all
        // four, showing runs 0 to 1.
        float fromC = 1, toC = 0;
        if (show) {
            fromC = 0;
            toC = 1;
        }
        anim.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
        anim.setDuration(du);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                // Cleanup happens only after a show animation; after a hide the rectangle stays in
                // place for the later show call.
                if (show && mGaussianBackRect != null) {
                    mGaussianBackRect.removeFromParent();
                    mGaussianBackRect.clear(true);
                    // The mesh is looked up after clear(true) and removed from the mesh manager so
                    // the shared named mesh is not reused by the next show=false call.
                    World.getInstance().getMeshManager().removeMesh(mGaussianBackRect.getMesh());
                    mGaussianBackRect = null;
                }
            }
        });
        return anim;
    }

    /**
     * Removes both status texts immediately, then adds a new counter text without animation.
     */
    public void updateStatusBarText(int selectedAppCount) {
        hideStatusBarText(null, 0);
        showStatusBarText(null, 0, selectedAppCount);
    }

    /**
     * Clears the counter text and any previous long-press text before adding the long-press text,
     * so only one status text remains.
     */
    public void changeToLongPressText() {
        hideStatusBarText(null, 0);
        setLongPressBarText();
    }

    /**
     * With a timeline, the counter text fades from 1 to 0 and is disposed when the fade completes.
     * Without one, or with the long-press text in either case, removal is immediate.
     */
    public void hideStatusBarText( AnimationTimeLine timeline, float duration) {
        if (mStatusBarText != null) {
            if (timeline != null) {
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mStatusBarText
                        .getTextView());
                anim.setDuration(duration);
                anim.setEasingInOutType(14);
                anim.setFromTo(3, 1, 1, 1, 1, 0, 0, 0, 0);
                // The listener captures the text being hidden. The identity check keeps a newer
                // text alive if showStatusBarText replaced mStatusBarText before this fade
                // finished.
                final TextView oldStatusBarText = mStatusBarText;
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        oldStatusBarText.removeFromParent();
                        oldStatusBarText.clear(true);
                        if (mStatusBarText == oldStatusBarText) {
                            mStatusBarText = null;
                        }
                    }
                });
                timeline.setAnimation(0, anim);
            } else {
                mStatusBarText.removeFromParent();
                mStatusBarText.clear(true);
                mStatusBarText = null;
            }
        }

        if( mStatusBarLongPressText != null){
            mStatusBarLongPressText.removeFromParent();
            mStatusBarLongPressText.clear(true);
            mStatusBarLongPressText = null;
        }
        updateGeometricState();
    }

    /**
     * Adds the localised "selected_back" string as a bar-sized TextView; changeToLongPressText
     * clears both texts before calling this.
     */
    public void setLongPressBarText() {
        float height = Constants.status_bar_height;
        float width = Constants.window_width;
        float screenH = Constants.window_height;
        String s = MainView.getInstance().getString(ResIds.string.selected_back);
        mStatusBarLongPressText = new TextView("status_bar_long_press_text", s, 0, TextView.sMultiSlectPaint,
                (int)width, (int)height);
        if (mStatusBarLongPressText != null) {
            TempVars tmpVar = TempVars.get();
            Vector3f v = tmpVar.vect1;
            // Only the x result of converting the point (width/2, height/2) from left-top to
            // mid-point coordinates is used; y and z stay 0 so the text sits on this node's origin
            // vertically.
            GeomUtil.convertLeftTopPointToMidPointCoordinate(width / 2, height / 2, width,
                    screenH, v);
            mStatusBarLongPressText.setTranslate(v.x, 0, 0);
            // TempVars is released only after v.x has been read, since v is pooled storage.
            tmpVar.release();
            mStatusBarLongPressText.updateGeometricState();
        }
        addChild(mStatusBarLongPressText);
        mStatusBarLongPressText.updateGeometricState();
        mStatusBarLongPressText.getTextView().setRenderQueue(1, true);
        final LayerManager.StatusBarLayer statusBarLayer = LayerManager.getInstance()
                .getStatusBarLayer(getLayStatus());
        mStatusBarLongPressText.getTextView().setLayer(statusBarLayer.STATUS_BAR_TEXT);
    }

    /**
     * Formats the "multi_select_in_mode" string with two arguments: the selected count and a page
     * capacity of 9 for page style 1 or 16 for style 2. Any other style passes -1 and -1. For
     * example, style 2 with 5 selected apps formats with (5, 16).
     */
    public void showStatusBarText(AnimationTimeLine timeline, float duration,
            int selectedAppCount) {

        float height = Constants.status_bar_height;
        float width = Constants.window_width;
        float screenH = Constants.window_height;
        String s = MainView.getInstance().getString(ResIds.string.multi_select_in_mode);
        if (Constants.sPageStyle == 1) {
            s = String.format(s, new Object[] {
                    selectedAppCount, 9
            });
        } else if (Constants.sPageStyle == 2) {
            s = String.format(s, new Object[] {
                    selectedAppCount, 16
            });
        } else {
            s = String.format(s, new Object[] {
                    -1, -1
            });
        }
        mStatusBarText = new TextView("status_bar_text", s, 0, TextView.sMultiSlectPaint,
                (int)width, (int)height);
        if (mStatusBarText != null) {
            TempVars tmpVar = TempVars.get();
            Vector3f v = tmpVar.vect1;
            GeomUtil.convertLeftTopPointToMidPointCoordinate(width / 2, height / 2, width, screenH,
                    v);
            mStatusBarText.setTranslate(v.x, 0, 0);
            tmpVar.release();
            mStatusBarText.updateGeometricState();
        }
        addChild(mStatusBarText);
        mStatusBarText.updateGeometricState();
        mStatusBarText.getTextView().setRenderQueue(1, true);
        if (timeline != null) {
            // The text colour is zeroed first so the label stays invisible until the fade from 0
            // to 1 drives it up.
            mStatusBarText.getTextView().setColor(0, 0, 0, 0);
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mStatusBarText
                    .getTextView());
            anim.setDuration(duration);
            anim.setEasingInOutType(13);
            anim.setFromTo(3, 0, 0, 0, 0, 1, 1, 1, 1);
            timeline.setAnimation(0, anim);
        }
        final LayerManager.StatusBarLayer statusBarLayer = LayerManager.getInstance()
                .getStatusBarLayer(getLayStatus());
        mStatusBarText.getTextView().setLayer(statusBarLayer.STATUS_BAR_TEXT);
    }

    public RectNode getStatusBar(){
        return mStatusbar;
    }

    /**
     * Returns null when withAnim is false. Constants.sIsGaussianTheme is read as the theme being
     * switched to, and the bar's current material shows the theme being left. The animation
     * rotates a box of three copies about the X axis from 0 to -90 degrees (0.017453292 is
     * pi/180), bringing the "target" face forward in place of the "origin" face.
     */
    public AnimationTimeLine getChangeThemeAnim(boolean withAnim, float duration) {
        AnimationTimeLine timeline = null;
        if(withAnim){
            boolean isNewGaussianTheme = Constants.sIsGaussianTheme;
            boolean isOldThemeGaussian = mStatusbar.getMaterial() instanceof TwoTextureDifferentTexCoordMaterial;
            // When leaving the blur theme, the real bar first drops back to the single-texture
            // material.
            if(isOldThemeGaussian) {
                setUseStaticGaussian(false); // turn off gaussian blur
            }
            if(isNewGaussianTheme) {
                // The flag is cleared around the three constructions below, so each copy gets the
                // single-texture material whichever theme is involved; it is restored further
                // down.
                Constants.sIsGaussianTheme = false;
            }
            timeline = new AnimationTimeLine();            
            float halfHeight = Constants.status_bar_height / 2;
            mNodes[0] = new StatusBar("origin");
            if (mNodes[0].mStatusBarText != null) {
                mNodes[0].mStatusBarText.setVisibility(false);
            }
            mNodes[0].mStatusbar.setLayer(1);
            mNodes[0].mStatusbar.setIsEnableDepthTest(false);
            mNodes[0].mStatusbar.getRenderState().setIsPostRender(true); 
            if(isOldThemeGaussian) {
                Constants.sIsGaussianTheme = false;
            }
            mNodes[1] = new StatusBar("target");
            // The target and next faces use the texture registered under the "target/--/" prefixed
            // path, while origin keeps the current bar image.
            mNodes[1].mStatusbar.setImageName("target/--/" + ResourceValue.path("status_bar.png"));
            mNodes[1].mStatusbar.setIsEnableDepthTest(true);
            mNodes[1].mStatusbar.getRenderState().setIsPostRender(true); 
            mNodes[1].mStatusbar.setLayer(0);
            if (mNodes[1].mStatusBarText != null) {
                mNodes[1].mStatusBarText.setVisibility(false);
            }
            mNodes[2] = new StatusBar("next");
            mNodes[2].mStatusbar.setImageName("target/--/" + ResourceValue.path("status_bar.png"));
            mNodes[2].mStatusbar.setLayer(0);
            mNodes[2].mStatusbar.setIsEnableDepthTest(false);
            mNodes[2].mStatusbar.getRenderState().setIsPostRender(true); 
            if (mNodes[2].mStatusBarText != null) {
                mNodes[2].mStatusBarText.setVisibility(false);
            }

            // The target face is turned 90 degrees and shifted half a bar height down and back,
            // forming the lower edge of the box.
            SceneNode rotate90Node = new SceneNode("rotate90");
            rotate90Node.addChild(mNodes[1]);
            rotate90Node.setRotation(0.017453292F * 90, new Vector3f(1, 0, 0));
            rotate90Node.setTranslate(0, -halfHeight, -halfHeight);

            // The next face is flipped 180 degrees and pushed back one full bar height, forming
            // the back face.
            SceneNode rotate180Node = new SceneNode("rotate180");
            rotate180Node.addChild(mNodes[2]);
            rotate180Node.setRotation(0.017453292F * 180, new Vector3f(1, 0, 0));
            rotate180Node.setTranslate(0,0,-Constants.status_bar_height);


            mRotateParent = new SceneNode("rotateParent");
            mRotateParent.addChild(rotate90Node);
            mRotateParent.addChild(rotate180Node);
            mRotateParent.addChild(mNodes[0]);
            // Pivoting at z = -halfHeight puts the rotation axis through the centre of the box, so
            // the faces turn in place.
            mRotateParent.setScaleRotatePivot(0, 0, -halfHeight);
            addChild(mRotateParent);
            updateGeometricState();

            float angle = 90;

            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mRotateParent);
            anim.setDuration(duration);
            anim.setRotateAxis(new Vector3f(1, 0, 0));
            anim.setEasingInOutType(30);
            anim.setFromTo(2, new Float(0).floatValue(), new Float(-angle * 0.017453292F)
                    .floatValue());
            timeline.setAnimation(0, anim);            

            if(isNewGaussianTheme) {
                Constants.sIsGaussianTheme = true;
            }
            // The target and next faces stay hidden until onStart, so nothing changes on screen
            // before the timeline runs.
            mNodes[1].setVisibility(false);
            mNodes[2].setVisibility(false);
            // Blend mode 2 is set on the target face when switching to the blur theme, and on the
            // origin face, with depth testing back on, when leaving it.
            if(Constants.sIsGaussianTheme) {
                mNodes[1].mStatusbar.getRenderState().setBlendMode(2);
            }
            if(isOldThemeGaussian) {
                mNodes[0].mStatusbar.setIsEnableDepthTest(true);
                mNodes[0].mStatusbar.getRenderState().setBlendMode(2);
            }

            // onStart hides the real bar and reveals the box faces. onComplete hides every face
            // except the target and re-enables depth testing on the main background. In a non-blur
            // theme it also restores the real bar and tears the box down; in the blur theme the
            // teardown waits for applyTheme.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    Launcher.getInstance().getMainView().getBackground().setIsEnableDepthTest(true);
                    if (mNodes != null) {
                        for (int i = 0; i < mNodes.length; i++) {
                            if (1 != i && mNodes[i] != null) {
                                mNodes[i].setVisibility(false);
                            }
                        }
                    }
                    if(!Constants.sIsGaussianTheme) {
                        if(mStatusbar != null) {
                            mStatusbar.setVisibility(true);
                        }
                        removeChangeThemeNode();
                    }
                }
                @Override
                public void onStart() {
                    if(mStatusbar != null){
                        mStatusbar.setVisibility(false);
                    }
                    mNodes[1].setVisibility(true);
                    mNodes[2].setVisibility(true);
                }
            });
        }
        return timeline;
    }

    /**
     * Completes a theme change into the blur theme by showing the real bar and tearing down the
     * rotation nodes; in any other theme getChangeThemeAnim's completion already did this.
     */
    public void applyTheme() {
        if (Constants.sIsGaussianTheme) {
            if(mStatusbar != null) {
                mStatusbar.setVisibility(true);
            }
            removeChangeThemeNode();
        }
    }

    /**
     * Configures the real bar's material for the current theme, disposes of the three copies and
     * the rotation parent, then makes the prefixed "target/--/" texture the bar texture.
     */
    public void removeChangeThemeNode() {
        if(Constants.sIsGaussianTheme) {
            mStatusbar.getRenderState().setIsEnableBlend(true);
            Material m = MaterialDef.createMaterial("TwoTexDifferentTexcoordMaterial");
            mStatusbar.setMaterial(m);
            mStatusbar.setTextureName(0, ResourceValue.path("status_bar.png"));
            mStatusbar.setTextureName(1, "t_blur_background");
            mStatusbar.getRenderState().setIsUseVBO(false);
            updateUV();
        } else if(mStatusbar.getMaterial() instanceof TwoTextureDifferentTexCoordMaterial) {
            // Leaving the blur material: the slot-3 coordinates are dropped before the
            // single-texture material is set, as in setUseStaticGaussian(false).
            mStatusbar.getMesh().setTexVertexArray(3, null);

            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mStatusbar.setMaterial(m);
            mStatusbar.setColor(1, 1, 1, 1);
            mStatusbar.setTextureName(1, null);
            mStatusbar.getRenderState().setIsUseVBO(true);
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
        TextureManager tm = World.getInstance().getTextureManager();
        // Order matters: the prefixed texture is fetched first, the old plain-path texture is
        // deleted, the fetched one is registered under the plain path, and only then is the
        // prefixed entry removed.
        Texture texturenew = tm.getTexture("target/--/" + ResourceValue.path("status_bar.png"));
        tm.deleteTexture(ResourceValue.path("status_bar.png"));
        tm.setTexture(ResourceValue.path("status_bar.png"), texturenew);
        tm.removeTexture("target/--/" + ResourceValue.path("status_bar.png"));
        mStatusbar.setImageName(ResourceValue.path("status_bar.png"));
        World.getInstance().updateGLView();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        mStatusbar.setColor(r, g, b, a);
    }

    public int getLayStatus() {
        return mLayerStatus;
    }

    /**
     * Layers are recomputed only when the status actually changes, so setting the same value twice
     * does nothing.
     */
    public void setLayerStatus(int layStatus) {
        if (mLayerStatus != layStatus) {
            mLayerStatus = layStatus;
            updateLayer();
        }
    }

    @Override
    public void updateLayer() {
        super.updateLayer();
        final LayerManager.StatusBarLayer statusBarLayer = LayerManager.getInstance()
                .getStatusBarLayer(getLayStatus());
        if (mStatusbar != null) {
            mStatusbar.setLayer(statusBarLayer.STATUS_BAR_BG);
        }
        if (mStatusBarLongPressText != null) {
            mStatusBarLongPressText.getTextView().setLayer(statusBarLayer.STATUS_BAR_TEXT);
        }
        if (mStatusBarText != null) {
            mStatusBarText.getTextView().setLayer(statusBarLayer.STATUS_BAR_TEXT);
        }
    }

    @Override
    public void draw(Camera camera) {
        super.draw(camera);
        if(Constants.sIsGaussianTheme) {
                Material m = mStatusbar.getMaterial();
                if(m != null && m instanceof TwoTextureDifferentTexCoordMaterial
                        && mStatusbar.getMesh().getShadowTexVertexArray() == null) {
                    updateUV();
                }
        }
    }

    /**
     * Null or whitespace-only text, such as "  ", is ignored; an existing label is removed
     * immediately before the new one is added at the bar centre.
     */
    public void showTextOnStatusBar( AnimationTimeLine timeline, float duration, String text){
        if(text == null || text.trim().length() == 0){
            return;
        }
        if (mText != null) {
            hideTextOnStatusBar(null, 0);
        }

        float height = Constants.status_bar_height;
        float width = Constants.window_width;
        float screenH = Constants.window_height;
        mText = new TextView("status_bar_center_text", text, 0, TextView.sMultiSlectPaint,
                (int)width, (int)height);
        if (mText != null) {
            TempVars tmpVar = TempVars.get();
            Vector3f v = tmpVar.vect1;
            GeomUtil.convertLeftTopPointToMidPointCoordinate(width / 2, height / 2, width, screenH,
                    v);
            mText.setTranslate(v.x, 0, 0);
            tmpVar.release();
            mText.updateGeometricState();
        }
        addChild(mText);
        mText.updateGeometricState();
        mText.getTextView().setRenderQueue(1, true);
        // As in showStatusBarText, the colour starts at zero so the label only appears through the
        // fade.
        if (timeline != null) {
            mText.getTextView().setColor(0, 0, 0, 0);
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mText
                    .getTextView());
            anim.setDuration(duration);
            anim.setEasingInOutType(13);  
            anim.setFromTo(3, 0, 0, 0, 0, 1, 1, 1, 1);
            timeline.setAnimation(0, anim);
        }
        final LayerManager.StatusBarLayer statusBarLayer = LayerManager.getInstance()
                .getStatusBarLayer(getLayStatus());
        mText.getTextView().setLayer(statusBarLayer.STATUS_BAR_TEXT);
    }

    /**
     * Same pattern as hideStatusBarText, limited to mText. The identity check in the listener
     * protects a label created by a later showTextOnStatusBar call, and geometric state is
     * refreshed only when a label existed.
     */
    public void hideTextOnStatusBar( AnimationTimeLine timeline, float duration){
        if (mText != null) {
            if (timeline != null) {                
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(mText.getTextView());
                anim.setDuration(duration);
                anim.setEasingInOutType(14);
                anim.setFromTo(3, 1, 1, 1, 1, 0, 0, 0, 0);
                final TextView oldText = mText;
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        oldText.removeFromParent();
                        oldText.clear(true);
                        if (mText == oldText) {
                            mText = null;
                        }
                    }
                });
                timeline.setAnimation(0, anim);
            } else {
                mText.removeFromParent();
                mText.clear(true);
                mText = null;
            }
            updateGeometricState();
        }
    }

}
