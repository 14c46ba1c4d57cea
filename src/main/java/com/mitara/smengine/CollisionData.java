/*
 * Pairs a collider node with a collided node, plus a first-enter flag that is set separately from
 * the pair and is not changed by setCollision.
 */
package com.mitara.smengine;

public class CollisionData {
    public static final int COLLISION_ENTER_HANDLE_YES = 0;
    public static final int COLLISION_ENTER_HANDLE_NO = 1;

    private SceneNode mCollidedNode;
    private SceneNode mColliderNode;
    private boolean mIsFirstEnter;
    
    public CollisionData() {
    }
    
    public CollisionData(SceneNode colliderNode, SceneNode collidedNode) {
        setCollision(colliderNode, collidedNode);
    }
    
    public void setIsFirstEnter(boolean b) {
        mIsFirstEnter = b;
    }
    
    public boolean isFirstEnter() {
        return mIsFirstEnter;
    }
    
    public void setCollision(SceneNode colliderNode, SceneNode collidedNode) {
        mColliderNode = colliderNode;
        mCollidedNode = collidedNode;
    }
    
    public SceneNode getCollidedNode() {
        return mCollidedNode;
    }
    
    public SceneNode getColliderNode() {
        return mColliderNode;
    }
    
    /**
     * Two instances match only when both node fields refer to the same objects, and a null
     * argument gives false. The parameter type is CollisionData, so this overload is chosen only
     * when the argument's static type is CollisionData.
     */
    public boolean equals(CollisionData cd) {
        if (cd != null && 
                mCollidedNode == cd.mCollidedNode
                && mColliderNode == cd.mColliderNode)
            return true;
        else
            return false;
    }
}
