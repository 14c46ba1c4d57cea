/*
 * Base scene node for an icon view tied to the Cell passed at construction, tracking a resume or
 * pause status and a draw-to-render-target flag. The size, scissor, composed bitmap and package
 * name members are empty defaults: zero sizes, a null bitmap and a null package name. Render queue
 * and post layer settings are pushed from this node to each non-null direct child. updatePageCell
 * lets a change to the icon refresh the foreground texture of its parent Cell.
 */
package com.mitara.launcher;

import android.graphics.Bitmap;

import com.mitara.smengine.SceneNode;

public class ActiveIconView extends SceneNode {
    private boolean mIsDrawToRenderTarget;
    /**
     * Starts as RESUME; only onResume and onPause change it.
     */
    protected IconStatus mIconStatus = IconStatus.RESUME;

    public ActiveIconView(String name, Cell boundingCell) {
        super(name);
        this.mBoundingCell = boundingCell;
    }

    protected Cell mBoundingCell;
    public boolean isDrawToRenderTarget() {
        return mIsDrawToRenderTarget;
    }

    public void setIsDrawToRenderTarget(boolean isDrawToRenderTarget) {
        this.mIsDrawToRenderTarget = isDrawToRenderTarget;
    }

    public float getWidth() {
        return 0f;
    }

    public float getHeight() {
        return 0f;
    }

    public void setScissor(int x, int y, int w, int h) {
        // Implement in Subclass
    }

    public Bitmap createComposedBitmap() {
        return null;
    }

    public String getComposeTextureName() {
        // Derives a per-node texture name by appending "_compose", so two nodes with different
        // names never share this name.
        return getName() + "_compose";
    }

    protected void updatePageCell() {
        SceneNode parent = getParent();
        // Nothing happens when the node is detached or its parent is not a Cell.
        if (parent != null && parent instanceof Cell) {
            Cell cell = (Cell) parent;
            cell.updateForegroundOverlapRectTexture();
        }
    }

    public String getPackageName(){
        // Subclass implement this method
        return null;
    }

    public void onResume(){
        mIconStatus = IconStatus.RESUME;
    }

    public void onPause(){
        mIconStatus = IconStatus.PAUSE;
    }

    public void deleteTextureForCell() {
    }

    public void setRenderQueue(int queue) {
        super.setRenderQueue(queue);

        // Each child gets the same queue through its own setRenderQueue, so a child that overrides
        // it also passes the queue down.
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode child = getChildAt(i);
            if (child != null) {
                child.setRenderQueue(queue);
            }
        }
    };

    public void setPostLayer(int level) {
        getRenderState().a(level);
        for (int ii = 0; ii < getChildCount(); ++ii) {
            SceneNode child = getChildAt(ii);
            if (child != null) {
                child.getRenderState().a(level);
            }
        }
    }

}
