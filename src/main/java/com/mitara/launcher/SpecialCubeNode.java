/*
 * Wraps a SpecialCube with a shadow rectangle and is the public entry point for building and
 * updating both. The constructor makes the cube but attaches nothing; create builds and attaches
 * the cube, and createCubeShadow attaches the shadow and records its size and scale.
 * updateShadowScale relies on those recorded values, and the snapshot-update path relies on the
 * cube's snapshot rectangle already existing.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ax;
import com.mitara.smengine.b.g;
import com.mitara.smengine.c.f;
import com.mitara.smengine.c.h;

public class SpecialCubeNode extends SceneNode {
    private static final float CUBE_DEPTH = 20.0f;
    private RectNode mShadow;
    private g mShadowScale;
    private SpecialCube mCube;
    private g mShadowSize = new g();
    /**
     * Scratch array of four (u, v) pairs, refilled by the cube on each snapshot texture-coordinate
     * update.
     */
    float[] mUpdateTexCoordCache = new float[8];

    public SpecialCubeNode(String name) {
        super(name);
        this.mCube = new SpecialCube(this, name);
    }

    public void create(String textureImagePath) {
        this.mCube.create(textureImagePath);
        addChild(this.mCube);
    }

    public void createEditModeCellSnapShot(String decodedimagePath, ax textureCoord) {
        this.mCube.createEditModeCellSnapShot(decodedimagePath, textureCoord);
    }

    /**
     * Fails fast when createEditModeCellSnapShot has not run, since the cube's update dereferences
     * the rectangle.
     */
    public void updateCellSnapShotUV(ax textureCoord) {
        if (this.mCube.mCellSnapShotRect == null) {
            throw new RuntimeException("cell snapshot rect not create???");
        }
        this.mCube.updateEditModeCellSnapShotUV(textureCoord);
    }

    /**
     * Repeated calls with true keep the existing cover; false removes it, or does nothing when
     * none exists.
     */
    public void createOrUpdateActiveIconEditCover(boolean show) {
        if (show) {
            if (this.mCube.mActiveIconEditModeCover == null) {
                this.mCube.createActiveIconEditCover();
            }
            return;
        }
        this.mCube.removeActiveIconEditCover();
    }

    // Narrows the shadow to the projected width of the rotated cube, never below the cube depth.
    public void updateShadowScale(float absTheta) {
        // With width 100 and absTheta = π/3, newWidth is 50, so the x scale becomes the recorded
        // scale times 0.5; near π/2 newWidth drops below 20 and the last applied scale stays.
        // Width 0 also skips the update.
        float width = this.mShadowSize.i;
        float newWidth = Math.abs(width * ((float) Math.cos(absTheta)));
        if (newWidth >= CUBE_DEPTH) {
            this.mShadow.setScale(this.mShadowScale.i * (newWidth / width), this.mShadowScale.j, this.mShadowScale.k);
            this.mShadow.updateGeometricState();
        }
    }

    public SceneNode getCube() {
        return this.mCube;
    }

    public SceneNode getCubeShadow() {
        return this.mShadow;
    }

    public void createCubeShadow() {
        LayoutProperty layoutProperty = b_2.h(b_2.aB);
        this.mShadow = RectNode.createSimpleTextureRect(getName() + "_displayshadow", layoutProperty.cell_normal_shadow_image_width, layoutProperty.cell_normal_shadow_image_height, 0.0f, true);
        f textureMaterial = h.a("TextureModularColorMaterial");
        this.mShadow.setMaterial(textureMaterial);
        this.mShadow.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.mShadow.setRenderQueue(1);
        this.mShadow.setImageName(gz.a("brick_shadow.png", true));
        addChild(this.mShadow);
        updateGeometricState();
        this.mShadow.getRenderState().h(true);
        this.mShadow.getRenderState().a(-1.0f, -2.0f);
        this.mShadow.getRenderState().k(true);
        this.mShadow.getRenderState().j(true);
        this.mShadow.getRenderState().b(2);
        this.mShadow.setLayer(0);
        this.mShadow.getRenderState().c(3);
        // Size and scale are read only after setup, so updateShadowScale must not run before this
        // method.
        this.mShadow.getSize(this.mShadowSize);
        this.mShadowScale = this.mShadow.getScale();
    }
}
