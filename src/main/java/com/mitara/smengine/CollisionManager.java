/*
 * Holds a single current CollisionData: setting it replaces the previous one, and clean() resets
 * it to null.
 */
package com.mitara.smengine;

public class CollisionManager {
    private CollisionData mCurrentCollisionData;

    public void setCurrentCollisionData(CollisionData cd) {
        mCurrentCollisionData = cd;
    }
    
    public CollisionData getCurrentCollisionData() {
        return mCurrentCollisionData;
    }
    
    public void clean() {
        mCurrentCollisionData = null;
    }
}
