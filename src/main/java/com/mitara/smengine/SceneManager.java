package com.mitara.smengine;

/**
 * Owns the scene's two trees: the root node, and the root of the nodes drawn as post effects.
 * draw() hands both to the render queues with the current camera each frame.
 */
public class SceneManager {
    private final SceneNode mRootNode = new SceneNode("root");
    private final SceneNode mPostEffectRootNode = new SceneNode("postEffectRoot");

    public SceneManager() {
    }

    public SceneNode getRootNode() {
        return mRootNode;
    }

    public SceneNode getPostEffectRootNode() {
        return mPostEffectRootNode;
    }

    public void draw() {
        Camera camera = World.getInstance().getCameraManager().getCurrentCamera();
        mRootNode.draw(camera);
        mPostEffectRootNode.draw(camera);
    }

    /** Releases the materials and meshes of both trees; the nodes stay. */
    public void clearManager(boolean clearHw) {
        mRootNode.clear(clearHw);
        mPostEffectRootNode.clear(clearHw);
    }
}
