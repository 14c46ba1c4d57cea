/*
 * Takes Android touch and key input from a GLSurfaceView and queues it so it can be replayed
 * during the render update rather than in the view callback. Raw touches go through onTouch2 and
 * MENU/BACK keys through onKey2; both are wrapped in pooled AndroidTouchEvent objects and appended
 * to mQueue under _lock. renderAndroidTouchEvent, reached through update, drains that queue and
 * dispatches each wrapper to MainView, either all at once in batch mode or one or two per frame.
 * Separately, the gesture and scale detector callbacks build pooled TouchEvent records with y
 * measured from the bottom of the view, queue them in mEventQueue, and updateOneEvent hands them
 * to the TouchListener. Static flags let callers block touch and hard keys, with a 5000 ms
 * automatic release.
 */
package com.mitara.smengine;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.gesture.FlingUpGesture;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.math.Vector2f;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class InputManager implements View.OnTouchListener, View.OnKeyListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
    ScaleGestureDetector.OnScaleGestureListener {
    public interface TouchListener {
        void onTouchEvent(TouchEvent e, float deltaT);
    }

    /**
     * Public state constants for callers; nothing in this class reads them.
     */
    public static final int ALL_UP = 0;
    public static final int HAS_MOVE = 2;
    private static final boolean TOUCH_DEBUG = true;

    /**
     * Volatile because the lock and unlock methods can run on a different thread from the view
     * callbacks that read these flags.
     */
    private volatile static boolean enableTouch = true;
    private volatile static boolean enableHardKey = true;
    private static final boolean ENABLE_TIMEOUT = true;
    /**
     * Posted by lockTouchAndHardKey so that input cannot stay blocked if nobody calls
     * unlockTouchAndHardKey.
     */
    private static Runnable lockTimeout = new Runnable() {
        public void run() {
            unlockTouchAndHardKey();
        }
    };
    /**
     * Turns off both input paths and schedules lockTimeout for 5000 ms on the Launcher handler.
     * When no Launcher instance exists, nothing is scheduled, and input stays off until
     * unlockTouchAndHardKey is called.
     */
    public static void lockTouchAndHardKey() {
        enableTouch = enableHardKey = false;
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().getMyHandler().postDelayed(lockTimeout, 5000);
        }
    }

    /**
     * Turns input back on and removes any pending timeout, so an earlier lock's timer cannot fire
     * later and cut a newer lock short.
     */
    public static void unlockTouchAndHardKey() {
        enableTouch = enableHardKey = true;
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().getMyHandler().removeCallbacks(lockTimeout);
        }
    }

    private static final LOG log = LOG.getInstance(InputManager.class);

    private GLSurfaceView mView;
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaledetector;
    private TouchListener mTouchListener;
    /**
     * Gesture TouchEvents waiting for updateOneEvent. Detector callbacks write to it and the
     * consumer reads it, so every access synchronizes on the list.
     */
    private ArrayList<TouchEvent> mEventQueue = new ArrayList<TouchEvent>();
    /**
     * Reusable TouchEvent objects, guarded by synchronizing on this list. getTouchEventFromPool
     * takes from the front; addTouchEventToPool refills it.
     */
    private ArrayList<TouchEvent> mEventPool = new ArrayList<TouchEvent>();
    private ArrayList<Float> mHoverModeTouchPointsInX = new ArrayList<Float>();
    private ArrayList<Float> mHoverModeTouchPointsInY = new ArrayList<Float>();
    private ArrayList<Long> mHoverModeTouchPointsInXTime = new ArrayList<Long>();
    private boolean mInLongpress;
    private int mLongPressPointerId = -1;
    private static final int MAX_POINTER = 10;
    /**
     * Indexed by pointer ID, with a null slot meaning that ID is not tracked. getCurrentPointerNum
     * and the print helpers only read these slots.
     */
    private final Vector2f[] mLastPositions = new Vector2f[MAX_POINTER];
    private boolean mUseBatchMode;
    /**
     * Staging list that collects handled TouchEvents so they can go back to mEventPool in bulk,
     * with one lock taken per batch instead of one per event.
     */
    private ArrayList<TouchEvent> mRecycleList = new ArrayList<TouchEvent>();

    private int _backCount = 0;
    private long backTime = 0;

    private boolean mHasMove;
    private boolean mScaleInProgress;

    private ArrayList<TouchEvent> mHandleEventList = new ArrayList<TouchEvent>();

    /**
     * Message code that asks the handler thread to request another GL frame.
     */
    private static final int NEXT_RENDERER = 0;

    /**
     * In batch mode, each update drains every pending event in one call. Otherwise events are
     * spread over several frames.
     */
    public void setBatchMode(boolean useBatchMode) {
        mUseBatchMode = useBatchMode;
    }

    /**
     * Creates both detectors with this object as listener and attaches itself as the view's touch
     * and key listener. Passing null only clears mView and leaves the old detectors and listeners
     * in place.
     */
    public void setView(GLSurfaceView view) {
        mView = view;
        if (view != null) {
            mDetector = new GestureDetector(view.getContext(), this);
            mScaledetector = new ScaleGestureDetector(view.getContext(), this);

            view.setOnTouchListener(this);
            view.setOnKeyListener(this);
            ViewConfiguration vc = ViewConfiguration.get(view.getContext());
            float slop = vc.getScaledDoubleTapSlop();
            if (LOG.ENABLE_DEBUG) {
                log.info("## slop = " + slop + " ##");
            }
        }
    }

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Reuses the oldest pooled event, or allocates one when the pool is empty, and clears it in
     * both cases so no fields carry over from an earlier gesture.
     */
    private TouchEvent getTouchEventFromPool() {
        TouchEvent event = null;
        synchronized (mEventPool) {
            if (mEventPool.size() > 0) {
                event = mEventPool.get(0);
                mEventPool.remove(0);
            } else {
                event = new TouchEvent();
            }
        }
        if (event != null) {
            event.clear();
        }
        return event;
    }

    private void addTouchEventToPool(ArrayList<TouchEvent> list) {
        synchronized (mEventPool) {
            for (int i = 0; i < list.size(); i++) {
                mEventPool.add(list.get(i));
            }
        }
    }

    /**
     * Adds the event to mRecycleList. Once that list holds more than 40 entries, the whole list
     * moves into the pool under its lock and is emptied.
     */
    private void addTouchEventToPool(TouchEvent event) {
        if (mRecycleList.size() > 40) {
            synchronized (mEventPool) {
                for (int i = 0; i < mRecycleList.size(); i++) {
                    mEventPool.add(mRecycleList.get(i));
                }
            }
            mRecycleList.clear();
        } else {
            mRecycleList.add(event);
        }
    }

    private void processEvent(TouchEvent[] eventList) {
        synchronized (mEventQueue) {
            for (int i = 0; i < eventList.length; i++) {
                TouchEvent event = eventList[i];
                if (event != null) {
                    mEventQueue.add(event);
                }
            }
        }
    }

    /**
     * Runs on the looper it was built with, so updateGLView is called on that thread and not on
     * the thread that queued the event.
     */
    public final class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEXT_RENDERER:
                    World.getInstance().updateGLView();
                    break;
                default:
                    break;
            }
        }

        public MyHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Bound to the looper of the thread that constructs this InputManager.
     */
    private MyHandler mHandler = new MyHandler(Looper.myLooper());

    /**
     * Queues a gesture event, then posts NEXT_RENDERER so a frame is requested to consume it.
     */
    private void processEvent(TouchEvent event) {
        synchronized (mEventQueue) {
            mEventQueue.add(event);
        }
        Message msg = Message.obtain();
        msg.what = NEXT_RENDERER;
        mHandler.sendMessage(msg);
    }

    private boolean gestureDetectorHandle(MotionEvent event) {
        boolean f = false;
        f = mDetector.onTouchEvent(event);
        return f;
    }

    /**
     * Ignores keys from any view other than the one given to setView.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v == mView) {
            return onKey2(v, keyCode, event);
        }
        return false;
    }

    private void printTouchID() {
        for (int i = 0; i < MAX_POINTER; i++) {
            Vector2f v = mLastPositions[i];
            if (v == null) {
                continue;
            }
            if (LOG.ENABLE_DEBUG) {
                log.info("touch ID = " + i);
            }
        }
    }

    /**
     * The upper byte of the action holds the pointer index for POINTER_DOWN and POINTER_UP. For
     * example, action 0x0105 gives masked action 5 and index 1, and that index is mapped to its
     * stable pointer ID. For other actions the index is 0.
     */
    private int getPointerId(MotionEvent event) {
        final int action = event.getAction();
        final int maskedAction = (action & MotionEvent.ACTION_MASK);
        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        return pointerId;
    }

    /**
     * Searches the pointer slots for the given ID because an ID's index can change between events.
     * Returns 0 when no pointer in the event has that ID.
     */
    private float getXByPointerId(MotionEvent event, int id) {
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            int pid = event.getPointerId(i);
            if (pid == id) {
                return event.getX(i);
            }
        }
        return 0;
    }

    private float getYByPointerId(MotionEvent event, int id) {
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            int pid = event.getPointerId(i);
            if (pid == id) {
                return event.getY(i);
            }
        }
        return 0;
    }

    /**
     * Counts the non-null slots in mLastPositions, which is the number of pointer IDs being
     * tracked.
     */
    private int getCurrentPointerNum() {
        int num = 0;
        for (int i = 0; i < MAX_POINTER; i++) {
            Vector2f v = mLastPositions[i];
            if (v == null) {
                continue;
            }
            num++;
        }
        return num;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v == mView) {
            return onTouch2(v, event);
        }
        return false;
    }

    /**
     * Moves everything in mEventQueue into mHandleEventList, but only once the local list is
     * empty, so queued events keep their order across calls. It then hands either all of them or
     * only the first one to the listener, returns each to the pool, and requests a render. With no
     * listener set, events stay queued.
     */
    private void updateOneEvent(float deltaT, boolean bBatch) {
        if (mTouchListener != null) {
            if (mHandleEventList.size() == 0) {
                synchronized (mEventQueue) {
                    for (int i = 0; i < mEventQueue.size(); i++) {
                        TouchEvent e = mEventQueue.get(i);
                        mHandleEventList.add(e);
                    }
                    mEventQueue.clear();
                }
            }
            if (mHandleEventList.size() > 0) {
                if (bBatch) {
                    for (int i = 0; i < mHandleEventList.size(); i++) {
                        TouchEvent e = mHandleEventList.get(i);
                        mTouchListener.onTouchEvent(e, deltaT);
                        addTouchEventToPool(e);
                    }
                    mHandleEventList.clear();
                } else {
                    TouchEvent e = mHandleEventList.get(0);
                    mHandleEventList.remove(0);
                    mTouchListener.onTouchEvent(e, deltaT);
                    addTouchEventToPool(e);
                }
                mView.requestRender();
            }
        }
    }

    private void printPosition() {
        if (LOG.ENABLE_DEBUG) {
            log.info("#######@@@########");
        }
        for (int i = 0; i < MAX_POINTER; i++) {
            Vector2f v = mLastPositions[i];
            if (v == null) {
                continue;
            }
            if (LOG.ENABLE_DEBUG) {
                log.info("position = " + v.x + ", " + v.y);
            }
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("#####$$$$######");
        }
    }

    private void printPoolSize() {
        int size = 0;
        synchronized (mEventPool) {
            size = mEventPool.size();
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("pool size = " + size);
        }
    }

    /**
     * Only the raw Android event path is driven here.
     */
    public void update(float deltaT) {
        renderAndroidTouchEvent();
    }

    /**
     * Each gesture callback fills a pooled TouchEvent with a type code, converts y to bottom-up by
     * subtracting it from the view height (height 1920 and touch y 100 give 1820), and records the
     * current long-press state before queuing. Returning true lets GestureDetector go on to report
     * scroll, fling and long press for this touch.
     */
    public boolean onDown(MotionEvent event) {
        if (LOG.ENABLE_DEBUG) {
            log.info("onDown");
        }
        TouchEvent touch = getTouchEventFromPool();
        touch.set(1, event.getX(), mView.getHeight() - event.getY(), 0, 0);
        touch.setPointerId(getPointerId(event));
        touch.setTime(event.getEventTime());
        touch.setSize(event.getSize());
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
        return true;
    }

    /**
     * Sets the long-press flag and pointer before building the event, so this event and every
     * later one carry them.
     */
    public void onLongPress(MotionEvent event) {
        if (LOG.ENABLE_DEBUG) {
            log.info("onLongPress");
        }
        mInLongpress = true;
        mLongPressPointerId = getPointerId(event);
        TouchEvent touch = getTouchEventFromPool();
        touch.set(4, event.getX(), mView.getHeight() - event.getY(), 0, 0);
        touch.setPointerId(getPointerId(event));
        touch.setTime(event.getEventTime());
        touch.setSize(event.getSize());
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
    }

    /**
     * The position comes from the latest event e2, but the time and size come from e1, the down
     * event that started the fling.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        TouchEvent touch = getTouchEventFromPool();
        touch.set(3, e2.getX(), mView.getHeight() - e2.getY(), vx, vy);
        touch.setPointerId(getPointerId(e2));
        touch.setPointerId1(-1);
        touch.setTime(e1.getEventTime());
        touch.setSize(e1.getSize());
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (LOG.ENABLE_DEBUG) {
            log.info("onSingleTapConfirmed");
        }
        // Returning false produces no event for a confirmed single tap, because onSingleTapUp has
        // already queued one.
        return false;
    }

    public boolean onDoubleTap(MotionEvent event) {
        if (LOG.ENABLE_DEBUG) {
            log.info("onDoubleTap");
        }
        TouchEvent touch = getTouchEventFromPool();
        touch.set(5, event.getX(), mView.getHeight() - event.getY(), 0, 0);
        touch.setPointerId(getPointerId(event));
        touch.setTime(event.getEventTime());
        touch.setSize(event.getSize());
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent event) {
        if (LOG.ENABLE_DEBUG) {
            log.info("onDoubleTapEvent");
        }
        return false;
    }

    /**
     * Skipped once onScroll has set mHasMove, so a one-finger drag is not also reported as a
     * pinch. The delta span is current minus previous, for example 300 − 280 = 20 px wider.
     */
    public boolean onScaleBegin(ScaleGestureDetector arg0) {
        if (mHasMove) {
            return true;
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("onScaleBegin");
        }
        mScaleInProgress = true;
        TouchEvent touch = getTouchEventFromPool();
        touch.set(7, arg0.getFocusX(), mView.getHeight() - arg0.getFocusY(), 0, 0);
        touch.setPointerId(0);
        touch.setPointerId1(-1);
        touch.setTime(arg0.getEventTime());
        touch.setScaleSpan(arg0.getCurrentSpan());
        touch.setDeltaScaleSpan(arg0.getCurrentSpan() - arg0.getPreviousSpan());
        touch.setScaleFactor(arg0.getScaleFactor());
        touch.setScaleSpanInProgress(mScaleInProgress);
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);

        return true;
    }

    /**
     * Returns false after queuing, so ScaleGestureDetector does not treat the event as handled.
     * When mHasMove is set it returns true and queues nothing.
     */
    public boolean onScale(ScaleGestureDetector arg0) {
        if (mHasMove) {
            return true;
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("onScale");
        }
        TouchEvent touch = getTouchEventFromPool();
        touch.set(8, arg0.getFocusX(), mView.getHeight() - arg0.getFocusY(), 0, 0);
        touch.setPointerId(0);
        touch.setPointerId1(-1);
        touch.setTime(arg0.getEventTime());
        touch.setScaleSpan(arg0.getCurrentSpan());
        touch.setDeltaScaleSpan(arg0.getCurrentSpan() - arg0.getPreviousSpan());
        touch.setScaleFactor(arg0.getScaleFactor());
        touch.setScaleSpanInProgress(mScaleInProgress);
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
        return false;
    }

    /**
     * Clears mScaleInProgress before the mHasMove check, so the flag resets even when no end event
     * is queued.
     */
    public void onScaleEnd(ScaleGestureDetector arg0) {
        mScaleInProgress = false;
        if (mHasMove) {
            return;
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("onScaleEnd");
        }
        TouchEvent touch = getTouchEventFromPool();
        touch.set(9, arg0.getFocusX(), mView.getHeight() - arg0.getFocusY(), 0, 0);
        touch.setPointerId(0);
        touch.setPointerId1(-1);
        touch.setTime(arg0.getEventTime());
        touch.setScaleSpan(arg0.getCurrentSpan());
        touch.setDeltaScaleSpan(arg0.getCurrentSpan() - arg0.getPreviousSpan());
        touch.setScaleFactor(arg0.getScaleFactor());
        touch.setScaleSpanInProgress(mScaleInProgress);
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
    }

    /**
     * Multi-finger movement is left to the scale detector. GestureDetector reports distance as
     * previous minus current, so the negation stores current minus previous; a finger moving from
     * x 200 to 230 gives distanceX −30, stored as 30.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e2.getPointerCount() > 1) {
            if (LOG.ENABLE_DEBUG) {
                log.info("onScroll count > 1 ");
            }
            return false;
        }
        // Set on the first one-finger scroll, and read by the scale callbacks to suppress pinch
        // events.
        mHasMove = true;
        TouchEvent touch = getTouchEventFromPool();
        touch.set(2, e2.getX(), mView.getHeight() - e2.getY(), -distanceX, -1 * distanceY);
        touch.setPointerId(getPointerId(e2));
        touch.setPointerId1(-1);
        touch.setTime(e1.getEventTime());
        touch.setScaleSpanInProgress(mScaleInProgress);
        touch.setSize(e1.getSize());
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);

        return true;
    }

    public void onShowPress(MotionEvent event) {
        if (LOG.ENABLE_DEBUG) {
            log.info("onShowPress");
        }
    }

    /**
     * Only single-pointer taps produce an event. The method returns true in both branches.
     */
    public boolean onSingleTapUp(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            if (LOG.ENABLE_DEBUG) {
                log.info("onSingleTapUp but event pointer count > 1 : do nothing");
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("onSinglTapUp");
            }
            TouchEvent touch = getTouchEventFromPool();
            touch.set(6, event.getX(), mView.getHeight() - event.getY(), 0, 0);
            touch.setPointerId(getPointerId(event));
            touch.setTime(event.getEventTime());
            touch.setScaleSpanInProgress(mScaleInProgress);
            touch.setSize(event.getSize());
            touch.setIsInLongPress(mInLongpress);
            touch.setLongPressPointerId(mLongPressPointerId);
            processEvent(touch);
        }
        return true;
    }

    /**
     * Uses the same fields as the other gesture events, with code 16, and is only queued when
     * something calls this method.
     */
    public void onSweep(MotionEvent motionEvent) {
        TouchEvent touch = getTouchEventFromPool();
        touch.set(16, motionEvent.getX(), mView.getHeight() - motionEvent.getY(), 0, 0);
        touch.setPointerId(getPointerId(motionEvent));
        touch.setTime(motionEvent.getEventTime());
        touch.setScaleSpanInProgress(mScaleInProgress);
        touch.setSize(motionEvent.getSize());
        touch.setIsInLongPress(mInLongpress);
        touch.setLongPressPointerId(mLongPressPointerId);
        processEvent(touch);
    }


    /**
     * Guards mQueue, which view callbacks fill and renderAndroidTouchEvent, removeTouchEventQueue
     * and hasDownEvent read.
     */
    private ReentrantLock _lock = new ReentrantLock();

    /**
     * Wraps either a TMotionEvent or a TKeyEvent for delayed dispatch. Instances come from a
     * static free list linked through next, shared by all InputManagers and guarded by
     * sRecycleLock.
     */
    public static class AndroidTouchEvent {
        private static AndroidTouchEvent sRecycleBin;
        /**
         * Caps the free list so a burst of events does not keep a large number of idle wrappers
         * alive.
         */
        private static final int MAX_RECYCLED = 32;
        private static int sRecycledCount;
        public static final Object sRecycleLock = new Object[0];
        private TMotionEvent mMotionEvent;
        private TKeyEvent mKeyEvent;
        private AndroidTouchEvent next;
        /**
         * Cleared on every obtain, and not read anywhere in this class.
         */
        public boolean mIsLastMoveEvent = false;

        public boolean isMoveEvent() {
            return mMotionEvent != null && mMotionEvent.getAction() == MotionEvent.ACTION_MOVE;
        }

        public boolean isDownEvent() {
            return mMotionEvent != null && mMotionEvent.getAction() == MotionEvent.ACTION_DOWN;
        }

        /**
         * Pops the head of the free list, or allocates when the list is empty. It sets the motion
         * field and nulls the key field, so run dispatches the right kind of event.
         */
        public static AndroidTouchEvent obtain(TMotionEvent ev) {
            AndroidTouchEvent newAndroidTouchEvent;
            synchronized (sRecycleLock) {
                if (sRecycleBin == null) {
                    newAndroidTouchEvent = new AndroidTouchEvent();
                } else {
                    newAndroidTouchEvent = sRecycleBin;
                    sRecycleBin = sRecycleBin.next;
                    sRecycledCount--;
                    newAndroidTouchEvent.next = null;
                }
            }

            newAndroidTouchEvent.mIsLastMoveEvent = false;
            newAndroidTouchEvent.mMotionEvent = ev;
            newAndroidTouchEvent.mKeyEvent = null;

            return newAndroidTouchEvent;
        }

        /**
         * Same as the motion overload, but for a key event; the motion field is nulled.
         */
        public static AndroidTouchEvent obtain(TKeyEvent ev) {
            AndroidTouchEvent newAndroidTouchEvent;
            synchronized (sRecycleLock) {
                if (sRecycleBin == null) {
                    newAndroidTouchEvent = new AndroidTouchEvent();
                } else {
                    newAndroidTouchEvent = sRecycleBin;
                    sRecycleBin = sRecycleBin.next;
                    sRecycledCount--;
                    newAndroidTouchEvent.next = null;
                }
            }

            newAndroidTouchEvent.mIsLastMoveEvent = false;
            newAndroidTouchEvent.mMotionEvent = null;
            newAndroidTouchEvent.mKeyEvent = ev;

            return newAndroidTouchEvent;
        }

        /**
         * Pushes this wrapper onto the free list unless 32 are already there. An overflowing
         * wrapper just drops its link and is left for the garbage collector.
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
         * Dispatches to the MainView singleton. The wrapped motion event is recycled after
         * dispatch, so it must not be used again; key events are not recycled.
         */
        public void run() {
            if (mMotionEvent != null) {
                MainView.getInstance().dispatchTouchEvent(mMotionEvent);
                mMotionEvent.recycle();
            } else {
                MainView.getInstance().dispatchKeyEvent(mKeyEvent);
            }
        }
    }

    /**
     * Drops every pending wrapper without dispatching or recycling it. Events already moved to
     * mExeQuene are not affected.
     */
    public void removeTouchEventQueue() {
        _lock.lock();
        mQueue.clear();
        _lock.unlock();
    }

    private ArrayList<AndroidTouchEvent> mQueue = new ArrayList<AndroidTouchEvent>();
    /**
     * Consumer-side list used only inside renderAndroidTouchEvent. It is deliberately not locked,
     * so producers only ever touch mQueue.
     */
    private ArrayList<AndroidTouchEvent> mExeQuene = new ArrayList<AndroidTouchEvent>();
    private ArrayList<AndroidTouchEvent> mRemoveQueue = new ArrayList<AndroidTouchEvent>();

    /**
     * Each branch copies mQueue into mExeQuene under the lock and releases the lock before
     * dispatching, so view callbacks are never blocked by MainView handling.
     */
    public void renderAndroidTouchEvent() {
        if (mUseBatchMode) {
            _lock.lock();
            int size = mQueue.size();
            for (int i = 0; i < size; i++) {
                AndroidTouchEvent c = mQueue.get(i);
                mExeQuene.add(c);
            }
            mQueue.clear();
            _lock.unlock();

            size = mExeQuene.size();
            for (int i = 0; i < size; i++) {
                AndroidTouchEvent c = mExeQuene.get(i);
                c.run();
                c.recycle();
            }
            mExeQuene.clear();
        } else {
            // In frame-paced mode the queue is refilled only after the previous backlog is fully
            // dispatched, so events keep arrival order.
            if (mExeQuene.size() == 0) {
                _lock.lock();
                int size = mQueue.size();
                for (int i = 0; i < size; i++) {
                    AndroidTouchEvent c = mQueue.get(i);
                    mExeQuene.add(c);
                }
                mQueue.clear();
                _lock.unlock();
            }
            if (mExeQuene.size() > 0) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "## touch event queue size = " + mExeQuene.size() + " ###");
                }
                int firstSize = 6;
                int secondSize = 2;
                // when the backlog grows, dispatch two events per frame instead of one
                if (mExeQuene.size() > firstSize) {
                    // The loop always reads index 0: after each removal, i is decremented back to
                    // −1 and the loop increment brings it back to 0. With 8 waiting, the first two
                    // are dispatched and 6 remain.
                    for (int i = 0, j = 0; j < secondSize; i++, j++) {
                        AndroidTouchEvent e = mExeQuene.get(i);
                        e.run();
                        e.recycle();
                        mExeQuene.remove(i);
                        --i;
                    }
                } else {
                    AndroidTouchEvent e = mExeQuene.get(0);
                    mExeQuene.remove(0);
                    e.run();
                    e.recycle();
                }
                // Asks for another frame so any remaining backlog keeps being drained.
                mView.requestRender();
            }
        }
    }

    /**
     * Queues the wrapper and asks World for a GL view update, so a render update runs and drains
     * it.
     */
    public void addAndroidTouchEvent(AndroidTouchEvent item) {
        _lock.lock();
        mQueue.add(item);
        _lock.unlock();
        World.getInstance().updateGLView();
    }

    /**
     * Checks only events that are still pending. A DOWN already moved into mExeQuene is not seen.
     */
    public boolean hasDownEvent() {
        boolean b = false;
        _lock.lock();
        int size = mQueue.size();
        for (int i = 0; i < size; i++) {
            AndroidTouchEvent c = mQueue.get(i);
            if (c.isDownEvent()) {
                b = true;
                break;
            }
        }
        _lock.unlock();
        return b;
    }

    /**
     * Last reported positions for pointer IDs 0 to 3, used to filter out moves of less than a
     * pixel.
     */
    private float[] mPreX = new float[4];
    private float[] mPreY = new float[4];
    /**
     * True between an accepted DOWN and its UP or CANCEL. Non-DOWN events that arrive while it is
     * false are rejected.
     */
    private boolean mHasGotTouch = false;

    /**
     * Records the current coordinates of every pointer whose ID is below 4. Higher IDs are skipped
     * to stay within the arrays.
     */
    private void copePreXY(MotionEvent ev) {
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            int pointId = ev.getPointerId(i);
            if (pointId < 4) {
                mPreX[pointId] = ev.getX(i);
                mPreY[pointId] = ev.getY(i);
            }
        }
    }

    /**
     * Called when a new DOWN arrives while the previous touch never ended. It queues a synthetic
     * event with action 3 (MotionEvent.ACTION_CANCEL) at 0,0 so MainView can close the old touch,
     * then ends the cycle. Returns true when the cancel was queued.
     */
    public boolean forceCancelMotionEvent() {
        if (mHasGotTouch) {
            if (LOG.ENABLE_DEBUG) {
                log.error("### received up or cancel failed at previous touch cycle, so force send an cancel");
            }
            TMotionEvent tMotionEvent = TMotionEvent.obtain(3, 0.0F, 0.0F);
            AndroidTouchEvent androidEV = AndroidTouchEvent.obtain(tMotionEvent);
            addAndroidTouchEvent(androidEV);
            mHasGotTouch = false;
            return true;
        }
        return false;
    }

    public boolean onTouch2(View v, MotionEvent ev) {
        // Returning true while locked consumes the event, so the view does nothing else with it.
        if (!enableTouch) {
            log.error("DEBUG", "onTouch2 enableTouch false");
            return true;
        }

        int action = ev.getAction();
        int actionMasked = (action & MotionEvent.ACTION_MASK);

        if (actionMasked != MotionEvent.ACTION_DOWN && !mHasGotTouch) {
            // if mHasGotTouch is false and the action is not MOTION EVENT DOWN
            // something's wrong... we should ignore it
            return false;
        }
        boolean locationhasChanged = false;
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("### MotionEvent.ACTION_DOWN,current statusManager status = " + StatusManager.getInstance().getLauncherStatus());
                }
                // A DOWN is rejected if it had to force a cancel or if an earlier DOWN is still
                // waiting in mQueue. The cycle starts only when both checks pass, so a stale touch
                // always produces one rejected DOWN.
                if (forceCancelMotionEvent() || hasDownEvent()) {
                    return false;
                }
                mHasGotTouch = true;
            }
            // POINTER_DOWN skips the cycle checks and is always forwarded.
            FlingUpGesture.pointDown(ev);
            locationhasChanged = true;
            copePreXY(ev);
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            FlingUpGesture.pointMove(ev);
            // A move is forwarded only when some pointer with ID below 4 has shifted at least one
            // pixel on either axis. For example, 100 → 100.4 is dropped, while 100 → 101 is
            // forwarded and refreshes all stored positions. Moves of pointers with ID 4 or higher
            // alone are never forwarded.
            int count = ev.getPointerCount();
            for (int i = 0; i < count; i++) {
                int ppId = ev.getPointerId(i);
                if (ppId < 4) {
                    float detalx = ev.getX(i) - mPreX[ppId];
                    float detaly = ev.getY(i) - mPreY[ppId];
                    if (Math.abs(detalx) >= 1 || Math.abs(detaly) >= 1) {
                        locationhasChanged = true;
                        copePreXY(ev);
                        break;
                    }
                }
            }
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP ||
                actionMasked == MotionEvent.ACTION_CANCEL) {
            // POINTER_UP keeps the cycle open because other fingers are still down.
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                mHasGotTouch = false;
            }
            copePreXY(ev);
            locationhasChanged = true;
            FlingUpGesture.pointUp(ev);
        }
        if (locationhasChanged) {
            // The MotionEvent is copied into a pooled TMotionEvent, because Android may reuse ev
            // after this callback returns. If the copy fails, it is recycled and nothing is
            // queued.
            TMotionEvent tMotionEvent = TMotionEvent.obtain(null);
            if (tMotionEvent.setMotionEvent(ev)) {
                AndroidTouchEvent androidEV = AndroidTouchEvent.obtain(tMotionEvent);
                addAndroidTouchEvent(androidEV);
            } else {
                tMotionEvent.recycle();
            }
        }

        return true;
    }

    public boolean onKey2(View v, int keyCode, KeyEvent event) {
        if (v == mView) {
            if (!enableHardKey) {
                log.error("DEBUG", "onKey2 enableHardKey false");
                return true;
            }
            // Only MENU and BACK presses and releases are queued. Any other key returns false so
            // the view's normal key handling still runs.
            if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)
                    && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                // A new TKeyEvent is allocated for each key, unlike the pooled motion events.
                TKeyEvent tKeyEvent = new TKeyEvent();
                tKeyEvent.setKeyEvent(event);
                AndroidTouchEvent androidEV = AndroidTouchEvent.obtain(tKeyEvent);
                addAndroidTouchEvent(androidEV);
                return true;
            }
        }
        return false;
    }
}
