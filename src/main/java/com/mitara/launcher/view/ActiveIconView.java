/*
 * Gives launcher icons a scene-graph node base that belongs to a bounding Cell and tracks a resume
 * or pause status and a draw-to-render-target flag. Size, scissor, composed bitmap, package name
 * and hit testing return empty defaults here. Render queue and post layer changes go to this node
 * first and then to each direct non-null child.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;

import com.mitara.smengine.SceneNode;

public class ActiveIconView extends SceneNode {
    protected Cell mBoundingCell;
    public enum IconStatus {
        RESUME,PAUSE
    };
    protected IconStatus mIconStatus = IconStatus.RESUME;
    private boolean mIsDrawToRenderTarget;
    public ActiveIconView(String name, Cell boundingCell) {
        super(name);
        mBoundingCell = boundingCell;
    }

    public boolean isDrawToRenderTarget() {
        return mIsDrawToRenderTarget;
    }

    public void setIsDrawToRenderTarget(boolean isDrawToRenderTarget) {
        mIsDrawToRenderTarget = isDrawToRenderTarget;
    }

    public float getWidth() {
        return 0 ;
    }

    public float getHeight() {
        return 0 ;
    }

    public void setScissor(int x, int y, int width, int height) {
    }

    public Bitmap createComposedBitmap() {
        return null ;
    }

    /**
     * Texture name comes from the node name plus a suffix, e.g. node "clock" gives
     * "clock_compose".
     */
    public String getComposeTextureName() {
        return getName() + "_compose";
    }

    /**
     * Refreshes the parent's foreground overlap texture only when the parent is a Cell; a detached
     * node or any other parent does nothing.
     */
    protected void updatePageCell() {
        SceneNode parent = getParent();
        if (parent != null) {
            if (Cell.sIsInstanceFromCell(parent)) {
                Cell pc = (Cell) parent;
                pc.updateForegroundOverlapRectTexture();
            }
        }
    }

    public String getPackageName() {
        return null;
    }

    public void onResume() {
        mIconStatus = IconStatus.RESUME;
    }

    public void onPause() {
        mIconStatus = IconStatus.PAUSE;
    }

    public void deleteTextureForCell() {
    }

    @Override
    public boolean isTransformedTouchPointInView(float x, float y) {
        return false;
    }

    @Override
    public void setRenderQueue(int index) {
        super.setRenderQueue(index);
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode sn = getChildAt(i);
            if (sn != null) {
                sn.setRenderQueue(index);
            }
        }
    }

    public void setPostLayer(int layer) {
        getRenderState().setPostLayer(layer);
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode sn = getChildAt(i);
            if (sn != null) {
                sn.getRenderState().setPostLayer(layer);
            }
        }
    }
}
