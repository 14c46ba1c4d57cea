/*
 * Scene node that records its parent from before the last ancestor change, so the former parent
 * can be read back after reparenting.
 */
package com.mitara.launcher.view;

import com.mitara.smengine.SceneNode;

public class BaseNode extends SceneNode {
    private SceneNode mPreParent;
    public BaseNode(String name) {
        super(name);
    }

    @Override
    public boolean changeAncestor(SceneNode newAncestor) {
        // Recorded before delegating, so it changes even if super.changeAncestor returns false.
        mPreParent = getParent();
        return super.changeAncestor(newAncestor);
    }

    public SceneNode getPreParent() {
        return mPreParent;
    }
}
