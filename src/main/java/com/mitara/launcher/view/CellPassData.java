/*
 * Holds public settings for one timed pass of a cell animation: start and end positions, scales,
 * colors, listener, ease type and timing.
 */
package com.mitara.launcher.view;

import com.mitara.smengine.Animation;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

public class CellPassData {
    
    public float passStartX;
    public float passStartY;
    public float passEndX;
    public float passEndY;
    public float passStartScale = 1f;
    public float passEndScale = 1f;
    public Animation.AnimationListener passListener;

    public Vector3f passTo;
    public Vector3f passFrom;
    public Vector3f passScaleTo;
    public Vector3f passScaleFrom;
    public Vector4f passPremultAlphaColorTo;
    public Vector4f passPremultAlphaColorFrom;
    public Vector4f passColorTo;
    public Vector4f passColorFrom;
    public float passStart;
    public float passDuration = -1f;

    public int mEaseType = 0;
    
    //pass total values.
    public boolean mJustForTimer = false;
    public float passStartFrame = 0f;
    public float passEndFrame = 0f;
    public float totalFrame = -1f;
    public float totalDuration = -1f;
    
    /**
     * Converts a frame range to time by proportion: frames 10 to 40 of 100 over a total duration
     * of 2 give passStart 0.2 and passDuration 0.6. totalFrame and totalDuration must be set
     * first; zero totalFrame yields infinite or NaN values, not an exception.
     */
    public void generatePass() {
        passDuration = (passEndFrame - passStartFrame) / totalFrame * totalDuration;
        passStart = passStartFrame / totalFrame * totalDuration;
    }
    
}
