/*
 * Presents a page whose content is one textured rectangle instead of a grid of cells. createPage
 * builds that rectangle once and attaches it as a child; updateLayer later moves it onto the
 * page's batch render layer, so it depends on createPage having run first.
 */
package com.mitara.launcher.view;

import android.appwidget.AppWidgetHostView;
import android.util.Log;

import com.mitara.launcher.data.ItemInfo;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.Texture;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

public class WidgetPage extends Page {
    private RenderTarget mWidgetScreen = null;
    private String mWidgetSnapshotName = null;
    private AppWidgetHostView mWidget;
    private RectNode mWidgetRect;

    public WidgetPage(String pageName, ArrayList<ItemInfo> appItem, String title) {
        super(pageName, appItem, title);
        Log.e("cgh", "create widget page");
    }

    /**
     * Left empty so this page builds no cells.
     */
    @Override
    protected void createCellsInList() {

    }

    @Override
    protected void createPage() {
        createPageContent();
        createPageBoundingRect();
    }

    private void createPageContent() {
        if (mWidgetRect == null) {
            // Guarded so repeated createPage calls reuse the rectangle; it spans the full page
            // width and height from the layout properties.
            mWidgetRect = RectNode.createSimpleTextureRect(getName() + "_bg",
                    mLayoutProp.page_width, mLayoutProp.page_height, 0, true);
            Material material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mWidgetRect.setMaterial(material);
            mWidgetRect.getRenderState().setBlendMode(2);

            mWidgetRect.setColor(1f, 1f, 1f, 1f);
            material.setTextureState(0, new Texture.State(1, 1, 1, 1));
            mWidgetSnapshotName = getBackgroundImageName(0, 0);
            mWidgetRect.setImageName(mWidgetSnapshotName);
            mWidgetRect.getRenderState().setIsPolygonOffset(true);
            // A negative polygon offset pulls the rectangle toward the camera in depth, so it wins
            // the depth test against geometry in the same plane.
            mWidgetRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2);
            mWidgetRect.setLayer(0);
            mWidgetRect.setRenderQueue(1);
            mWidgetRect.setRenderTarget(null);
            mWidgetRect.getRenderState().setIsEnableBlend(false);
            mWidgetRect.getRenderState().setIsEnableDepthTest(true);
            mWidgetRect.setViewPort(null);

            this.addChild(mWidgetRect);
            // Refreshes transforms and bounds at once so the new child is placed before the next
            // draw.
            this.updateGeometricState();
        }
    }

    @Override
    public void draw(Camera camera) {
        // Skips drawing when the page lies outside the camera's view.
        if (super.cull(camera))
            return;
        super.draw(camera);
    }

    public void updateLayer(int offset) {
        super.updateLayer(offset);
        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(getLayStatus());
        // mWidgetRect must exist here, and only createPage creates it.
        mWidgetRect.setLayer(pageLayer.PAGE_BATCH_RENDER_LAYER + offset);
    }

    @Override
    public boolean canDropAllCell(int offset) {
        return false;
    }

    /**
     * Always reports content, so this page is never treated as empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void updateWorldBoundingVolume() {
        super.updateWorldBoundingVolume();
    }

    @Override
    public void updateWorldTransforms() {
        super.updateWorldTransforms();
    }
}
