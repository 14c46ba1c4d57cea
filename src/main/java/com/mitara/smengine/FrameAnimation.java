package com.mitara.smengine;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A flip-book: shows the images of mFrameImageList (files in mFolderName) one after the other on
 * its nodes. start() hands it to the AnimationManager, which calls onFrame each frame until it is
 * finished; subclasses choose the frame in onFrame.
 */
public class FrameAnimation extends Animation {
    protected List<SceneNode> mNodes = new ArrayList<SceneNode>();
    protected List<String> mFrameImageList = new ArrayList<String>();
    protected String mFolderName;
    protected int mFrameIndex;
    protected int mFrameNum;

    /** Animates node, starting at frame startFrame. */
    public FrameAnimation(SceneNode node, int startFrame) {
        mNodes.add(node);
        mFrameIndex = startFrame;
    }

    /** Animates all nodes together, starting at frame startFrame. */
    public FrameAnimation(SceneNode[] nodes, int startFrame) {
        for (SceneNode node : nodes) {
            mNodes.add(node);
        }
        mFrameIndex = startFrame;
    }

    public void setFolderPath(String path) {
        mFolderName = path;
    }

    public void setFrameImageList(ArrayList<String> list) {
        mFrameImageList = list;
        mFrameNum = list.size();
    }

    /**
     * Loads the frame images that the TextureManager doesn't hold yet, under their asset paths
     * (folder/name), so showing a frame needs no loading.
     */
    public void createTexture() {
        TextureManager tm = World.getInstance().getTextureManager();
        for (int i = 0; i < mFrameNum; i++) {
            String path = mFolderName + "/" + mFrameImageList.get(i);
            if (tm.getTexture(path) == null) {
                Bitmap bitmap = Image.getBitmap(path);
                if (bitmap != null) {
                    tm.setTexture(path, new Texture(bitmap));
                }
            }
        }
    }

    @Override
    public void start() {
        mIsStarted = true;
        mIsFinished = false;
        mIsPaused = false;
        World.getInstance().getAnimationManager().start(this);
    }
}
