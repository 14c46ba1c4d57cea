/*
 * Scene node that records the parent it had just before each changeAncestor call, so getPreParent
 * can report where it was last moved from.
 */
package com.mitara.launcher;

import com.mitara.smengine.SceneNode;

public class BaseNode extends SceneNode {
    public BaseNode(String name) {
        super(name);
    }

    private SceneNode mPreParent;

    public boolean changeAncestor(SceneNode newParent) {
        mPreParent = getParent();
        return super.changeAncestor(newParent);
    }

    public SceneNode getPreParent() {
        return mPreParent;
    }

}
