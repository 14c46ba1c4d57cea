/*
 * Carries one input event (a gesture, raw touch or key) as a mutable record whose type code sits
 * in mType, with position, deltas, second-pointer data, scale values, world coordinates and the
 * set of active pointers alongside it. set(type, x, y, dx, dy) is the reset point: it overwrites
 * the type and first-pointer position and returns most other fields to defaults, so a caller
 * reusing one instance should call it before the individual setters, not after. clear() does the
 * same and also empties the pointer list.
 */
package com.mitara.smengine;

import java.util.ArrayList;
import java.util.Set;

public class TouchEvent {
    /**
     * Gesture codes are 0 to 9 plus 16; with the touch codes 11 to 13 and key codes 14 and 15
     * below, every value that can go into mType is distinct, so one int tells gesture, touch and
     * key events apart.
     */
    public static final int GESTURE_IDLE = 0;
    public static final int GESTURE_DOWN = 1;
    public static final int GESTURE_SCROLL = 2;
    public static final int GESTURE_FLING = 3;
    public static final int GESTURE_LONG_PRESSED = 4;
    public static final int GESTURE_DOUBLE_TAP = 5;
    public static final int GESTURE_TAP = 6;
    public static final int GESTURE_SCALE_BEGIN = 7;
    public static final int GESTURE_SCALE_MOVE = 8;
    public static final int GESTURE_SCALE_END = 9;
    public static final int GESTURE_SWEEP = 16;

    public static final int TOUCH_DOWN = 11;
    public static final int TOUCH_UP = 12;
    public static final int TOUCH_MOVE = 13;

    public static final int KEY_DOWN = 14;
    public static final int KEY_UP = 15;

    /**
     * Codes for mUpType; set() resets it to ACTION_UP (0).
     */
    public static final int ACTION_UP = 0;
    public static final int ACTION_POINT_UP = 1;
    public static final int ACTION_CANCEL = 2;

    /**
     * Codes for mTouchMoveInOutState; set() restores TOUCH_NO_INOUT.
     */
    public static final int TOUCH_NO_INOUT = 0;
    public static final int TOUCH_FROM_OUT_TO_IN = 1;
    public static final int TOUCH_FROM_IN_TO_OUT = 2;

    private int mType = GESTURE_IDLE;

    public int mUpType = ACTION_UP;

    private float mPosX;
    private float mPosY;
    private int mPointerId;
    private int mPointerId1;
    private float mPressure;
    private float mDeltaX;
    private float mDeltaY;
    private int mKeyCode;
    private float mScaleFactor;
    private float mScaleSpan;
    private float mDeltaScaleSpan;
    private boolean mScaleSpanInProgress;
    /**
     * Neither set() nor clear() touches mTime or mKeyRepeatCount, so a reused event keeps the
     * previous values until setTime or setKeyRepeatCount is called.
     */
    private long mTime;
    /**
     * Starts true and set() restores true; setConsumed can only store true, so isConsumed returns
     * true in every case reachable through this class.
     */
    private boolean mConsumed = true;
    private float mWorldCoordinateX;
    private float mWorldCoordinateY;
    private float mWorldCoordinateX1;
    private float mWorldCoordinateY1;
    private float mSize;
    private boolean mIsInLongPress;
    /**
     * -1 means no long-press pointer; set() restores it.
     */
    private int mLongPressPointerId = -1;
    private int mKeyRepeatCount = 0;
    private int mPointerNum;
    private float mPosX1;
    private float mPosY1;
    private float mDeltaX1;
    private float mDeltaY1;
    private float mPressure1;
    /**
     * Ids of every pointer currently down, filled by setCurrentAllPointer; set() leaves it alone
     * and only clear() empties it.
     */
    private ArrayList<Integer> mCurrentAllPointer = new ArrayList<Integer>();
    //record pointer velocity in hover mode
    private float mVelocityXInHoverMode = 0.0f;
    private float mVelocityYInHoverMode = 0.0f;
    private int mTouchMoveInOutState;

    /**
     * Starts as an idle event at the origin with every field at its set() default.
     */
    public TouchEvent() {
        set(GESTURE_IDLE, 0.0f, 0.0f, 0.0f, 0.0f);
    }

    public TouchEvent(int type, float x, float y, float deltax, float deltay) {
        set(type, x, y, deltax, deltay);
    }

    public void setSize(float size) {
        mSize = size;
    }

    public void setKeyRepeatCount(int repeatCount) {
        mKeyRepeatCount = repeatCount;
    }

    public int getKeyRepeatCount() {
        return mKeyRepeatCount;
    }

    public void setIsInLongPress(boolean longPress) {
        mIsInLongPress = longPress;
    }

    public boolean isInLongPress() {
        return mIsInLongPress;
    }

    public void setLongPressPointerId(int id) {
        mLongPressPointerId = id;
    }

    public int getLongPressPointerId() {
        return mLongPressPointerId;
    }

    /**
     * Returns 1 in every case, since set() and setPointerNum both store 1; getCurrentPointerNum
     * gives the number of ids held in the pointer list.
     */
    public int getPointerNum() {
        return mPointerNum;
    }

    public void setPointerNum(int num) {
        // the argument is ignored; the pointer count is always 1
        mPointerNum = 1;
    }

    public float getSize() {
        return mSize;
    }

    public float getWorldCoordinateX() {
        return mWorldCoordinateX;
    }

    public float getWorldCoordinateY() {
        return mWorldCoordinateY;
    }

    public float getWorldCoordinateX1() {
        return mWorldCoordinateX1;
    }

    public float getWorldCoordinateY1() {
        return mWorldCoordinateY1;
    }

    public void setWorldCoordinate1(float x, float y) {
        mWorldCoordinateX1 = x;
        mWorldCoordinateY1 = y;
    }

    public void setWorldCoordinate(float x, float y) {
        mWorldCoordinateX = x;
        mWorldCoordinateY = y;
    }

    public void setTouchMoveInOutState(int inOutState) {
        mTouchMoveInOutState = inOutState;
    }

    public int getTouchMoveInOutState() {
        return mTouchMoveInOutState;
    }
    
    public void clear() {
        set(GESTURE_IDLE, 0.0f, 0.0f, 0.0f, 0.0f);
        mCurrentAllPointer.clear();
    }

    public void set(int type) {
        set(type, 0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Replaces the list contents with the ids of pointerIds in its iteration order; a Set holds no
     * duplicates, so each id appears once, and a null argument throws NullPointerException in the
     * loop.
     */
    public void setCurrentAllPointer(Set<Integer> pointerIds) {
        mCurrentAllPointer.clear();
        for (Integer i : pointerIds) {
            mCurrentAllPointer.add(i);
        }
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in getCurrentPointerNum
     * and in later reads.
     */
    public ArrayList<Integer> getAllCurrentPointer() {
        return mCurrentAllPointer;
    }

    public int getCurrentPointerNum() {
        return mCurrentAllPointer.size();
    }

    /**
     * Resets nearly every field: the first pointer id becomes 0 but the second becomes -1, and
     * world coordinates, scale values, size, pressure, key code, second-pointer position and
     * deltas and hover velocities become 0, while the long-press flag turns false and the in/out
     * and up-type codes return to defaults. Example: set(TOUCH_MOVE, 10, 20, 2, -3) leaves
     * getX()=10, getDeltaY()=-3, getPointerId1()=-1 and getPointerNum()=1.
     */
    public void set(int type, float x, float y, float deltax, float deltay) {
        mType = type;
        mPosX = x;
        mPosY = y;
        mDeltaX = deltax;
        mDeltaY = deltay;
        mPointerId = 0;
        mPressure = 0f;
        mKeyCode = 0;
        mScaleFactor = 0f;
        mScaleSpan = 0f;
        mDeltaScaleSpan = 0f;
        mScaleSpanInProgress = false;
        mConsumed = true;
        mWorldCoordinateX = mWorldCoordinateY = 0f;
        mSize = 0f;
        mIsInLongPress = false;
        mLongPressPointerId = -1;
        mPointerNum = 1;
        mWorldCoordinateX1 = 0f;
        mWorldCoordinateY1 = 0f;
        mPosX1 = 0f;
        mPosY1 = 0f;
        mPointerId1 = -1;
        mDeltaX1 = 0f;
        mDeltaY1 = 0f;
        mVelocityXInHoverMode = 0.0f;
        mVelocityYInHoverMode = 0.0f;
        mTouchMoveInOutState = TOUCH_NO_INOUT;
        mUpType = ACTION_UP; 
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public void setKeyCode(int k) {
        mKeyCode = k;
    }

    public int getType() {
        return mType;
    }

    public float getX() {
        return mPosX;
    }

    public float getY() {
        return mPosY;
    }

    public float getDeltaX() {
        return mDeltaX;
    }

    public float getDeltaY() {
        return mDeltaY;
    }

    public float getDeltaX1() {
        return mDeltaX1;
    }

    public float getDeltaY1() {
        return mDeltaY1;
    }

    public void setDeltaX1(float delta) {
        mDeltaX1 = delta;
    }

    public void setDeltaY1(float delta) {
        mDeltaY1 = delta;
    }

    public float getX1() {
        return mPosX1;
    }

    public float getY1() {
        return mPosY1;
    }

    public void setX1(float x) {
        mPosX1 = x;
    }

    public void setY1(float y) {
        mPosY1 = y;
    }

    public void setX(float x) {
        mPosX = x;
    }

    public void setY(float y) {
        mPosY = y;
    }

    public void setDeltaX(float delta) {
        mDeltaX = delta;
    }

    public void setDeltaY(float delta) {
        mDeltaY = delta;
    }

    public float getPressure() {
        return mPressure;
    }

    public void setPressure(float value) {
        mPressure = value;
    }

    public int getPointerId() {
        return mPointerId;
    }

    public int getPointerId1() {
        return mPointerId1;
    }

    public void setPointerId(int pointerId) {
        mPointerId = pointerId;
    }

    public void setPointerId1(int pointerId) {
        mPointerId1 = pointerId;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    public float getScaleSpan() {
        return mScaleSpan;
    }

    public void setScaleSpan(float scaleSpan) {
        mScaleSpan = scaleSpan;
    }

    public float getDeltaScaleSpan() {
        return mDeltaScaleSpan;
    }

    public void setDeltaScaleSpan(float value) {
        mDeltaScaleSpan = value;
    }

    public boolean isScaleSpanInProgress() {
        return mScaleSpanInProgress;
    }

    public void setScaleSpanInProgress(boolean value) {
        mScaleSpanInProgress = value;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long value) {
        mTime = value;
    }

    public boolean isConsumed() {
        return mConsumed;
    }

    public void setConsumed() {
        mConsumed = true;
    }

    public void setVelocityXInHoverMode(float velocityX) {
        mVelocityXInHoverMode = velocityX;
    }

    public void setVelocityYInHoverMode(float velocityY) {
        mVelocityYInHoverMode = velocityY;
    }

    public float getXVelocityInHoverMode() {
        return mVelocityXInHoverMode;
    }

    public float getYVelocityInHoverMode() {
        return mVelocityYInHoverMode;
    }
}
