/*
 * Keeps a fixed-size copy of a touch event with up to four pointers, each holding an id, x, y and
 * size, plus an action, the slot of the pointer that action concerns, a bitmask of the pointer ids
 * and a timestamp. setMotionEvent fills it from an Android MotionEvent and keeps only pointers
 * whose id is below MAX_POINT. split builds a new event holding only the pointers whose id bits
 * are in a given mask. Both of them rewrite a down or up as a move when the pointer it concerns
 * was dropped. Instances come from obtain, which takes one from a lock-guarded free list of at
 * most 32 entries, and go back to that list through recycle.
 */
package com.mitara.smengine;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TMotionEvent {

    /**
     * Android packs the pointer index into the bits above this low byte, so the mask leaves only
     * the kind of action; setMotionEvent reads the index separately.
     */
    public static final int ACTION_MASK = 0xff;
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_UP = 6;
    public static final int ACTION_HOVER_MOVE = 7;

    /**
     * Caps the array lengths and the accepted pointer ids; each id is also a bit position in
     * mPointerIdBits, so id 3 maps to bit value 8.
     */
    public static final int MAX_POINT = 4;

    public static ArrayList<TMotionEvent> mSMotionEvents = new ArrayList<TMotionEvent>();

    private int mAction;
    private int mActionIndex;
    /**
     * Slot i holds the id of the i-th kept pointer; slots from mPointerCount upward may hold
     * values left from an earlier use.
     */
    private int[] mPonitIDs = new int[MAX_POINT];
    private float[] mX = new float[MAX_POINT];
    private float[] mY = new float[MAX_POINT];
    private float[] mSize = new float[MAX_POINT];
    /**
     * Bit n is set when pointer id n is present; for example ids 0 and 2 give 5.
     */
    private int mPointerIdBits;
    private int mPointerCount;
    private long mEventTime;

    public TMotionEvent() {
        reset();
    }

    /**
     * Clears only the pointer data; mAction, mEventTime and the free-list link are left unchanged.
     */
    public void reset() {
        mActionIndex = 0;
        mPointerCount = 0;
        mPointerIdBits = 0;
        for (int i = 0; i < MAX_POINT; i++) {
            mPonitIDs[i] = -1;
            mX[i] = 0;
            mY[i] = 0;
            mSize[i] = 0;
        }
    }

    /**
     * Builds a one-pointer event with id 0, which gives mask 1, stamped with the current uptime;
     * the action is stored as passed, without masking.
     */
    public static TMotionEvent obtain(int action, float x, float y) {
        TMotionEvent ev = obtain((TMotionEvent) null);
        ev.mActionIndex = 0;
        ev.mAction = action;
        ev.mPointerCount = 1;
        ev.mPonitIDs[0] = 0;
        ev.mX[0] = x;
        ev.mY[0] = y;
        ev.mSize[0] = 0;
        ev.mPointerIdBits = 1;
        ev.mEventTime = SystemClock.uptimeMillis();
        return ev;
    }

    /**
     * Pops the head of the free list under the lock, or allocates a new instance when the list is
     * empty. The copy runs after the lock is released because the instance is no longer reachable
     * from the list. With null, only the pointer data is reset, so mAction and mEventTime keep
     * what an earlier use left.
     */
    public static TMotionEvent obtain(TMotionEvent other) {
        final TMotionEvent ev;
        synchronized (sRecycleLock) {
            if (sRecycleBin == null) {
                ev = new TMotionEvent();
            } else {
                ev = sRecycleBin;
                sRecycleBin = ev.next;
                sRecycledCount--;
                ev.next = null;
            }
        }

        if (other != null) {
            int action = other.getAction();
            int actionIndex = other.getActionIndex();
            int pointerCount = other.getPointerCount();
            ev.mAction = action;
            ev.mActionIndex = actionIndex;
            ev.mPointerCount = pointerCount;
            ev.mPointerIdBits = other.getPointerIdBits();
            ev.mEventTime = other.getEventTime();
            // Copies only the first pointerCount slots; slots past that keep what the pooled
            // instance held before.
            for (int i = 0; i < pointerCount; i++) {
                int pointerID = other.getPointerId(i);
                ev.mPonitIDs[i] = pointerID;
                ev.mX[i] = other.getX(i);
                ev.mY[i] = other.getY(i);
                ev.mSize[i] = other.getSize(i);
            }
        } else {
            ev.reset();
        }
        return ev;
    }

    /**
     * Pushes this instance onto the head of the free list; once 32 are pooled it is simply left
     * for the garbage collector. The caller must stop using it, because a later obtain can hand it
     * out and overwrite it.
     */
    public void recycle() {
        synchronized (sRecycleLock) {
            if (sRecycledCount < MAX_RECYCLED) {
                next = sRecycleBin;
                sRecycleBin = this;
                sRecycledCount++;
            } else {
                next = null;
            }
        }
    }

    /**
     * set is a bitmask of pointer ids. Example: with ids 0, 1, 2 and ACTION_POINTER_DOWN at index
     * 2, set 3 keeps ids 0 and 1 and gives ACTION_MOVE at index 0, while set 4 keeps only id 2 and
     * gives ACTION_DOWN.
     */
    public TMotionEvent split(int set) {
        TMotionEvent ev = obtain((TMotionEvent) null);

        int action = this.getAction();
        int index = this.getActionIndex();
        boolean isToEeceive = false;
        int pointerCount = this.getPointerCount();
        ev.mPointerCount = 0;
        ev.mActionIndex = 0;
        ev.mEventTime = this.mEventTime;
        int pointerIdBits = 0;
        // Kept pointers stay in their original order but are packed into the next free slot, so
        // the action index is remapped to the slot its pointer moved to.
        for (int i = 0; i < pointerCount; i++) {
            int pointerID = this.mPonitIDs[i];
            int pointerFlag = (1 << pointerID);
            if ((pointerFlag & set) != 0) {
                int targetIndex = ev.mPointerCount;
                ev.mPonitIDs[targetIndex] = pointerID;
                ev.mX[targetIndex] = this.getX(i);
                ev.mY[targetIndex] = this.getY(i);
                ev.mSize[targetIndex] = this.getSize(i);
                if (index == i) {
                    isToEeceive = true;
                    ev.mActionIndex = targetIndex;
                }
                pointerIdBits |= (1 << pointerID);
                ev.mPointerCount++;
            }
        }
        ev.mPointerIdBits = pointerIdBits;
        // A down or up stays a down or up only if its pointer survived; it becomes the primary
        // form when that pointer is the only one kept and the pointer form otherwise.
        if (action == ACTION_DOWN || action == ACTION_POINTER_DOWN) {
            if (isToEeceive) {
                if (ev.mPointerCount == 1) {
                    ev.mAction = ACTION_DOWN;
                } else {
                    ev.mAction = ACTION_POINTER_DOWN;
                }
            } else {
                ev.mAction = ACTION_MOVE;
                ev.mActionIndex = 0;
            }
        } else if (action == ACTION_UP || action == ACTION_POINTER_UP) {
            if (isToEeceive) {
                if (ev.mPointerCount == 1) {
                    ev.mAction = ACTION_UP;
                } else {
                    ev.mAction = ACTION_POINTER_UP;
                }
            } else {
                ev.mAction = ACTION_MOVE;
                ev.mActionIndex = 0;
            }
        } else {
            // Move, cancel and other actions pass through unchanged, with index 0.
            ev.mAction = action;
            ev.mActionIndex = 0;
        }
        return ev;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public int getActionIndex() {
        return mActionIndex;
    }

    public int getPointerId(int index) {
        return mPonitIDs[index];
    }

    public float getX(int index) {
        return mX[index];
    }

    public float getY(int index) {
        return mY[index];
    }

    public float getX() {
        return mX[0];
    }

    public float getY() {
        return mY[0];
    }

    public float getSize() {
        return mSize[0];
    }

    public float getSize(int index) {
        return mSize[index];
    }

    public int getPointerIdBits() {
        return mPointerIdBits;
    }

    public int getPointerCount() {
        return mPointerCount;
    }

    public long getEventTime() {
        return mEventTime;
    }

    @Override
    public String toString() {

        // Prints the id stored at the action slot; hover-move and unknown actions add no name
        // after "Action =".
        String res = "mPonitID = " + mPonitIDs[mActionIndex] + ", mActionIndex = " + mActionIndex
                + ", ";
        res += "Action =";
        if (mAction == ACTION_DOWN) {
            res += "ACTION_DOWN,";
        } else if (mAction == ACTION_POINTER_DOWN) {
            res += "ACTION_POINTER_DOWN,";
        } else if (mAction == ACTION_POINTER_UP) {
            res += "ACTION_POINTER_UP,";
        } else if (mAction == ACTION_UP) {
            res += "ACTION_UP,";
        } else if (mAction == ACTION_CANCEL) {
            res += "ACTION_CANCEL,";
        } else if (mAction == ACTION_MOVE) {
            res += "ACTION_MOVE,";
        }
        res += " , ids =";
        for (int i = 0; i < mPointerCount; i++) {
            res += mPonitIDs[i] + ", ";
        }
        res += ", mPointerCount = " + mPointerCount;
        return res;

    }

    /**
     * Returns false when no pointer has an id below MAX_POINT; the count is then 0 and mAction
     * holds the raw masked action. Example: ACTION_POINTER_UP at index 1 with ids 0 and 5 drops id
     * 5, keeps one pointer and becomes ACTION_MOVE.
     */
    public boolean setMotionEvent(MotionEvent e) {
        boolean res = true;

        int action = e.getAction();
        int actionMasked = action & ACTION_MASK;
        int actionIndex = e.getActionIndex();
        int pointerCount = e.getPointerCount();
        mEventTime = e.getEventTime();
        mPointerCount = 0;
        mPointerIdBits = 0;
        mActionIndex = 0;
        mAction = actionMasked;

        boolean isToEeceive = false;
        for (int i = 0; i < pointerCount; i++) {
            int pointerID = e.getPointerId(i);
            // Pointer ids are distinct, so accepting only ids below MAX_POINT keeps at most four
            // pointers and targetIndex within the arrays.
            if (pointerID < MAX_POINT) {
                int targetIndex = mPointerCount;
                mPonitIDs[targetIndex] = pointerID;
                mX[targetIndex] = e.getX(i);
                mY[targetIndex] = e.getY(i);
                // sizes at (or near) 1.0 are treated as unknown
                mSize[targetIndex] = e.getSize(i) > (1 - 0.000001f) ? 0 : e.getSize(i);
                // actionIndex counts Android's pointers, not the packed slots, so it is compared
                // with i before the slot is assigned.
                if (actionIndex == i) {
                    isToEeceive = true;
                    mActionIndex = targetIndex;
                }
                mPointerIdBits |= (1 << pointerID);
                mPointerCount++;
            }
        }

        if (mPointerCount == 0) {
            res = false;
        } else {

            if (actionMasked == ACTION_DOWN || actionMasked == ACTION_POINTER_DOWN) {
                if (isToEeceive) {
                    if (mPointerCount == 1) {
                        mAction = ACTION_DOWN;
                    } else {
                        mAction = ACTION_POINTER_DOWN;
                    }
                } else {
                    mAction = ACTION_MOVE;
                    mActionIndex = 0;
                }
            } else if (actionMasked == ACTION_UP || actionMasked == ACTION_POINTER_UP) {
                if (isToEeceive) {
                    if (mPointerCount == 1) {
                        mAction = ACTION_UP;
                    } else {
                        mAction = ACTION_POINTER_UP;
                    }
                } else {
                    mAction = ACTION_MOVE;
                    mActionIndex = 0;
                }
            } else {
                mAction = actionMasked;
                mActionIndex = 0;
            }
        }
        return res;
    }

    // Next item in the recycle.
    private TMotionEvent next;

    /**
     * Guards sRecycleBin, sRecycledCount and the next links of pooled instances.
     */
    private static final Object sRecycleLock = new Object[0];

    private static TMotionEvent sRecycleBin;

    private static int sRecycledCount;

    private static final int MAX_RECYCLED = 32;

}
