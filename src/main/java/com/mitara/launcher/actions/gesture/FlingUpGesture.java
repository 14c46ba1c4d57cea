/*
 * Detects a quick upward swipe made with one finger and, when it finds one, logs a tracking event
 * and opens a search activity. pointDown records where and when the touch started. It voids the
 * gesture if a second pointer comes down or if the touch starts above the bottom band. pointMove
 * voids the gesture as soon as the finger moves below its start point. pointUp runs the check on
 * the final ACTION_UP and then resets the flags. All state is held in static fields, so only one
 * gesture can be tracked at a time, and the calls must come in down, move, up order.
 */
package com.mitara.launcher.actions.gesture;

import android.view.MotionEvent;

import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.LOG;
import com.mitara.launcher.actions.StartActivity;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Event;

public class FlingUpGesture {
    private static final LOG log = LOG.getInstance(FlingUpGesture.class);

    private static final boolean DBG_FLING = false;

    /**
     * Start and end positions as {x, y}, with their event times; they are overwritten on every
     * down and up.
     */
    private static float[] downLoc = new float[2];
    private static float[] upLoc = new float[2];
    private static long pointDownTime = 0;
    private static long pointUpTime = 0;

    private static float moveLoc = 0f;

    /**
     * Once set, this voids the gesture until the next ACTION_UP clears it.
     */
    private static boolean MULTI_TOUCH = false;
    private static boolean IS_FLING_DOWN = false;
    private static float DELTA_Y_FOR_DETECT_FLING_UP = 50.0f;
    public static final float FLING_UP_Y = 150.0f;
    private static final float FLING_UP_DURATION_MS = 500.0f;
    private static final float FLING_TAN = 0.83f;

    public static void pointDown(final MotionEvent event) {
        downLoc[0] = event.getX();
        downLoc[1] = event.getY();
        pointDownTime = event.getEventTime();
        // For example, with a 1920 px screen and a 200 px limit, a touch starting at y = 1700 is
        // above the band (1700 < 1720) and is voided.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN 
                || outOfTouchArea(downLoc[1])) {
            MULTI_TOUCH = true;
        }
    }

    private static boolean outOfTouchArea(float touchY){
        return touchY < (Constants.screen_height - Constants.fling_up_limit_pix);
    }

    public static void pointMove(final MotionEvent event) {
        // The flag stays set until clearStatus, so later moves back upward cannot revive the
        // gesture.
        if (IS_FLING_DOWN) {
            return;
        }
        final float currentMoveLoc = event.getY();
        // Y grows downward, so a negative difference means the finger is now lower than where it
        // started.
        if (downLoc[1] - currentMoveLoc < 0) {
            IS_FLING_DOWN = true;
        }
    }

    public static void pointUp(final MotionEvent event) {
        upLoc[0] = event.getX();
        upLoc[1] = event.getY();
        pointUpTime = event.getEventTime();
        // Only the last pointer lifting runs the check; ACTION_POINTER_UP just records the
        // position.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (MULTI_TOUCH) {
                MULTI_TOUCH = false;
            } else {
                if (!IS_FLING_DOWN) {
                    tryToFling(downLoc[0], downLoc[1], pointDownTime, upLoc[0], upLoc[1], pointUpTime);
                }
            }
            clearStatus();
        }
    }

    private static void clearStatus() {
        MULTI_TOUCH = false;
        IS_FLING_DOWN = false;
    }

    /**
     * Accepts a fling when it lasts at most 500 ms, rises more than 150 px, and drifts sideways no
     * more than 0.83 times the rise. For example, a 200 px rise allows up to 166 px of horizontal
     * drift.
     */
    private static void tryToFling(float downX, float downY, long downTime, float upX, float upY, long upTime) {
        boolean isFlingUp = false;
        final long timeDelta = upTime - downTime;
        if (!(timeDelta > FLING_UP_DURATION_MS)) {
            final float delta = downY - upY;
            final float deltaX = Math.abs(upX - downX);
            if (delta > FLING_UP_Y) {
                isFlingUp = (-FLING_TAN * delta <= deltaX) && (deltaX <= FLING_TAN * delta);
            }
        }
    
        if (isFlingUp) {
            // The tracking call and the launch, by explicit package and class name, run inside the
            // Event's run method.
            Event nextEvent = new Event(100) {
                @Override
                public void run() {
                    String packageName = "com.mitara.quicksearchbox";
                    String classNmae = "com.mitara.quicksearchbox.SearchMainActivity";
                    LauncherAgent.event("A260008");
                    StartActivity.launchByName(packageName, classNmae);
                }
            };
            nextEvent.send(0.0f);
        }
    }
}
