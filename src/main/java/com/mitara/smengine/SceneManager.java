package com.mitara.smengine;

import com.mitara.launcher.view.DragLayer;

/**
 * Owns the scene's two trees: the root node (the launcher's DragLayer, named "root", which takes the
 * touches), and the root of the nodes drawn as post effects.
 * draw() hands both to the render queues with the current camera each frame.
 */
public class SceneManager {
    private final SceneNode mPostEffectRootNode = new SceneNode("postEffectRoot");

    public SceneManager() {
    }

    public SceneNode getRootNode() {
        return DragLayer.getInstance();
    }

    public SceneNode getPostEffectRootNode() {
        return mPostEffectRootNode;
    }

    public void draw() {
        Camera camera = World.getInstance().getCameraManager().getCurrentCamera();
        getRootNode().draw(camera);
        mPostEffectRootNode.draw(camera);
    }

    /** Releases the materials and meshes of both trees; the nodes stay. */
    public void clearManager(boolean clearHw) {
        getRootNode().clear(clearHw);
        mPostEffectRootNode.clear(clearHw);
    }
}
