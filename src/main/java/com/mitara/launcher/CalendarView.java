/*
 * Draws a calendar icon as a stack of scene nodes and flips a page when the day of the month
 * changes. The stack holds a background, a ring, a flip page, the current day's digit image and
 * the next day's digit image. create() builds the nodes after construction, and doLayout and
 * setLayer give them seven consecutive layers starting at mBgLayer. onTimeChange compares today's
 * day and midnight timestamp with mPrevioursDay and mPreviousTime, starts a forward or backward
 * flip, and uses setDateChangeIntent to schedule a broadcast alarm for the next midnight. While
 * the icon is not resumed, a time change only sets mNeedSendMessage, and onResume re-arms the
 * alarm later.
 */
package com.mitara.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;

import java.util.Calendar;

public class CalendarView extends ActiveIconView {
    private static final dm log = dm.a(CalendarView.class);
    private RectNode mBackgroundNode;
    /**
     * Set in playAnimation from e() on the flip page's location and the current day's location,
     * before those nodes are moved to their starting points.
     */
    com.mitara.smengine.b.g mFlipLoc;
    com.mitara.smengine.b.g mCurrentDayLoc;

    RectNode mAnimBackgroundNode;
    SceneNode mNextDayCoverNode;
    SceneNode mAnimCurrentDayNode;
    private RectNode mRingNode;
    /**
     * Timings are in the animation engine's time units. Going forward, every tween ends at 0.72:
     * right and rotation at 0.12 + 0.6, down at 0 + 0.72, alpha at 0.36 + 0.36.
     */
    private static final float ANIMATION_RIGHT_DELAY = 0.12f;
    private static final float ANIMATION_RIGHT_DURATION = 0.6f;
    private static final float ANIMATION_DOWN_DURATION = 0.72f;
    private static final float ANIMATION_ALPHA_DELAY = 0.36f;
    private static final float ANIMATION_ALPHA_DURATION = 0.36f;
    /**
     * Rotation reuses the horizontal move's delay and duration, so the page turns while it slides
     * right.
     */
    private static final float ANIMATION_ROTATION_DELAY = ANIMATION_RIGHT_DELAY;
    private static final float ANIMATION_ROTATION_DURATION = ANIMATION_RIGHT_DURATION;
    private static final float count = 1.0f;
    public static final String PACKAGE_NAME = com.mitara.launcher.data.at.h.a;
    /**
     * Set when a time change arrives while the icon is not resumed; onResume then clears it and
     * re-arms the date alarm.
     */
    private boolean mNeedSendMessage = false;

    /**
     * Day of the month and local midnight in milliseconds at the last check; updateCalendar
     * compares against both to detect a change and its direction.
     */
    int mPrevioursDay = 0;
    long mPreviousTime = 0;
    /**
     * Base of seven consecutive layers; the constructor and setLayer derive the rest from it by
     * adding 1 each time.
     */
    int mBgLayer;
    private int mRingLayer;
    private int mNextDayCoverLayer;
    private int mNextDayCoverChildLayer;
    private int mAnimBackgroundLayer;
    private int mAnimCurrentDayLayer;
    private int mAnimCurrentDayChildLayer;

    private LayoutProperty mLayoutProp;

    public CalendarView(String appId, Cell cell) {
        super(appId, cell);
        // With a base layer of 10, the layers become: ring 11, next-day cover 12, its child 13,
        // flip page 14, animated current day 15, its child 16.
        mBgLayer = dq.c().a(cell.getLayStatus()).l;
        mRingLayer = mBgLayer + 1;
        mNextDayCoverLayer = mRingLayer + 1;
        mNextDayCoverChildLayer = mNextDayCoverLayer + 1;
        mAnimBackgroundLayer = mNextDayCoverChildLayer + 1;
        mAnimCurrentDayLayer = mAnimBackgroundLayer + 1;
        mAnimCurrentDayChildLayer = mAnimCurrentDayLayer + 1;

        // The midnight alarm is armed as soon as the view exists, before create() builds any
        // nodes.
        setDateChangeIntent();
        mLayoutProp = b_2.h(b_2.aB);
        // Records the starting day and midnight, so the first time change compares against the
        // moment of construction.
        mPrevioursDay = getCurrentDay();
        mPreviousTime = getCurrentDateTime();
    }

    /**
     * Does nothing while the icon is not resumed, and clears the pending-alarm flag in that case.
     * If the day of the month differs from mPrevioursDay, the direction comes from comparing
     * midnights. For example, a previous midnight T for day 14 and a new day 15 give a later
     * midnight, so the flip runs forward; setting the clock back to day 13 gives an earlier
     * midnight, so it runs backward.
     */
    public void updateCalendar() {
        boolean isBackward;
        if (this.mIconStatus != a_2.RESUME) {
            this.mNeedSendMessage = false;
            return;
        }
        int currentDay = getCurrentDay();
        if (currentDay != this.mPrevioursDay) {
            long currentTime = getCurrentDateTime();
            if (currentTime <= this.mPreviousTime) {
                // Reached only when both midnights are equal, so the day changed without the date
                // moving and no animation starts.
                if (currentTime >= this.mPreviousTime) {
                    return;
                }
                isBackward = true;
            } else {
                isBackward = false;
            }
            // The flip is handed to ai along with the new day, the direction and the new midnight;
            // this method does not update mPrevioursDay or mPreviousTime itself.
            new ai(this, 100, currentDay, isBackward, currentTime).a(0.0f);
        }
    }

    @Override
    public float getWidth() {
        // Width and height both come from calendar_back_size, so the icon is square.
        return (float) this.mLayoutProp.calendar_back_size;
    }

    @Override
    public float getHeight() {
        return (float) this.mLayoutProp.calendar_back_size;
    }

    private static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar field 5 is DAY_OF_MONTH, giving values from 1 to 31 in the default time zone.
        return cal.get(5);
    }

    private static int getNextDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Adding to DAY_OF_MONTH rolls into the next month, so on the 31st the result is 1.
        cal.add(5, 1);
        return cal.get(5);
    }

    private static int getPrevDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(5, -1);
        return cal.get(5);
    }

    /**
     * Returns today's local midnight in epoch milliseconds by zeroing HOUR_OF_DAY, MINUTE, SECOND
     * and MILLISECOND (fields 11 to 14).
     */
    private long getCurrentDateTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        return cal.getTimeInMillis();
    }

    private static String[] getDayImageString(int day) {
        if (day < 10) {
            return new String[]{gz.a("calendar/") + day + ".png"};
        }
        int c1 = day / 10;
        return new String[]{gz.a("calendar/") + c1 + ".png", gz.a("calendar/") + (day - (c1 * 10)) + ".png"};
    }

    /**
     * Day images are numbered from zero, so day 15 maps to the path built from gz.a("calendar/")
     * followed by "14.png", and day 1 maps to "0.png".
     */
    private static String getDayImageName(int day) {
        return gz.a("calendar/") + (day - 1) + ".png";
    }

    private void createBackgroundNode() {
        this.mBackgroundNode = RectNode.createSimpleTextureRect("calenderBg", this.mLayoutProp.calendar_back_size, this.mLayoutProp.calendar_back_size, 0.0f, true);
        this.mBackgroundNode.setImageName(gz.a("calendar/bg.png"));
        this.mBackgroundNode.setIsEnableBlend(true);
        // The flip page and the day digits get the same render settings in createFlipNode and
        // updateDayNode.
        this.mBackgroundNode.getRenderState().b(2);
        this.mBackgroundNode.setRenderQueue(1);
        this.mBackgroundNode.setLayer(this.mBgLayer);
        addChild(this.mBackgroundNode);
    }

    /**
     * Same size and name as the background node; only the image and layer differ, and it skips the
     * b(2) render-state call that the background gets.
     */
    private void createRingNode() {
        this.mRingNode = RectNode.createSimpleTextureRect("calenderBg", this.mLayoutProp.calendar_back_size, this.mLayoutProp.calendar_back_size, 0.0f, true);
        this.mRingNode.setImageName(gz.a("calendar/ring.png"));
        this.mRingNode.setIsEnableBlend(true);
        this.mRingNode.setRenderQueue(1);
        this.mRingNode.setLayer(this.mRingLayer);
        addChild(this.mRingNode);
    }

    private void createFlipNode() {
        this.mAnimBackgroundNode = RectNode.createSimpleTextureRect("calenderBg", this.mLayoutProp.calendar_back_size, this.mLayoutProp.calendar_back_size, 0.0f, true);
        // The flip page uses a colour-modulating material, so playAnimation's colour tween can
        // fade it from opaque white to fully transparent.
        com.mitara.smengine.c.f material = com.mitara.smengine.c.h.a("TextureModularColorMaterial");
        this.mAnimBackgroundNode.setMaterial(material);
        this.mAnimBackgroundNode.setImageName(gz.a("calendar/flip.png"));
        this.mAnimBackgroundNode.setIsEnableBlend(true);
        this.mAnimBackgroundNode.getRenderState().b(2);
        this.mAnimBackgroundNode.getRenderState().k(true);
        this.mAnimBackgroundNode.getRenderState().h(true);
        this.mAnimBackgroundNode.getRenderState().a(-1.0f, -2.0f);
        this.mAnimBackgroundNode.setRenderQueue(1);
        this.mAnimBackgroundNode.setLayer(this.mAnimBackgroundLayer);
        addChild(this.mAnimBackgroundNode);
    }

    /**
     * Replaces every child of node with a single digit rect for the given day. Calling it again on
     * the same node therefore swaps the digit rather than stacking images.
     */
    final void updateDayNode(int day, SceneNode node) {
        String imageName = getDayImageName(day);
        node.removeAllChildren();
        RectNode dayNode = RectNode.createSimpleTextureRect("dayRect", this.mLayoutProp.calendar_day_w, this.mLayoutProp.calendar_day_h, 0.0f, true);
        dayNode.setImageName(imageName);
        dayNode.setIsEnableBlend(true);
        dayNode.getRenderState().b(2);
        dayNode.getRenderState().k(true);
        dayNode.getRenderState().h(true);
        dayNode.getRenderState().a(-1.0f, -2.0f);
        dayNode.setRenderQueue(1);
        dayNode.setMaterial(com.mitara.smengine.c.h.a("TextureModularColorMaterial"));
        node.addChild(dayNode);
        // Vertical offset = (b_2.D / 3) * -calendar_day_offsety - calendar_day_h / 2 +
        // calendar_back_size / 2. With D = 3, offsety = 20, day_h = 40 and back_size = 120, this
        // gives -20 - 20 + 60 = 20.
        dayNode.setTranslate(0.0f, (((b_2.D / 3.0f) * (-this.mLayoutProp.calendar_day_offsety)) - (((float) this.mLayoutProp.calendar_day_h) / 2.0f)) + (((float) this.mLayoutProp.calendar_back_size) / 2.0f), 0.0f);
        dayNode.updateGeometricState();
    }

    private SceneNode createDayNode(int day) {
        SceneNode node = new SceneNode("day");
        updateDayNode(day, node);
        return node;
    }

    /**
     * Needs every node that create() builds, so it must run last there. It sets layers on the two
     * day containers and their children, then repeats the same render-state settings on all five
     * nodes.
     */
    private void doLayout() {
        this.mNextDayCoverNode.setLayer(this.mNextDayCoverLayer);
        for (int i = 0; i < this.mNextDayCoverNode.getChildCount(); i++) {
            ((RectNode) this.mNextDayCoverNode.getChildAt(i)).setLayer(this.mNextDayCoverChildLayer);
        }
        this.mNextDayCoverNode.getRenderState().k(true);
        this.mNextDayCoverNode.getRenderState().h(true);
        this.mNextDayCoverNode.getRenderState().a(-1.0f, -2.0f);
        this.mNextDayCoverNode.setIsEnableBlend(true);
        this.mNextDayCoverNode.getRenderState().b(2);
        this.mNextDayCoverNode.setRenderQueue(1);
        this.mAnimCurrentDayNode.setLayer(this.mAnimCurrentDayLayer);
        int i2 = 0;
        while (true) {
            int i3 = i2;
            if (i3 < this.mAnimCurrentDayNode.getChildCount()) {
                ((RectNode) this.mAnimCurrentDayNode.getChildAt(i3)).setLayer(this.mAnimCurrentDayChildLayer);
                i2 = i3 + 1;
            } else {
                this.mAnimCurrentDayNode.getRenderState().k(true);
                this.mAnimCurrentDayNode.getRenderState().h(true);
                this.mAnimCurrentDayNode.getRenderState().a(-1.0f, -2.0f);
                this.mAnimCurrentDayNode.setIsEnableBlend(true);
                this.mAnimCurrentDayNode.getRenderState().b(2);
                this.mAnimCurrentDayNode.setRenderQueue(1);
                this.mBackgroundNode.getRenderState().k(true);
                this.mBackgroundNode.getRenderState().h(true);
                this.mBackgroundNode.getRenderState().a(-1.0f, -2.0f);
                this.mBackgroundNode.setIsEnableBlend(true);
                this.mBackgroundNode.getRenderState().b(2);
                this.mBackgroundNode.setRenderQueue(1);
                this.mAnimBackgroundNode.getRenderState().k(true);
                this.mAnimBackgroundNode.getRenderState().h(true);
                this.mAnimBackgroundNode.getRenderState().a(-1.0f, -2.0f);
                this.mAnimBackgroundNode.setIsEnableBlend(true);
                this.mAnimBackgroundNode.getRenderState().b(2);
                this.mAnimBackgroundNode.setRenderQueue(1);
                // The ring gets every setting except b(2), matching createRingNode, which also
                // omits it.
                this.mRingNode.getRenderState().k(true);
                this.mRingNode.getRenderState().h(true);
                this.mRingNode.getRenderState().a(-1.0f, -2.0f);
                this.mRingNode.setIsEnableBlend(true);
                this.mRingNode.setRenderQueue(1);
                return;
            }
        }
    }

    private void createBoundingVolume() {
        // The bounds derive only from calendar_back_size; updateGeometricState follows so the new
        // bounds take effect together with the node's transform.
        setLocalBoundingVolume(((float) (-this.mLayoutProp.calendar_back_size)) / 2.0f, (float) (-this.mLayoutProp.calendar_back_size), ((float) this.mLayoutProp.calendar_back_size) / 2.0f, ((float) this.mLayoutProp.calendar_back_size) / 2.0f);
        updateGeometricState();
    }

    // Start of the next day, when the date refresh alarm fires.
    private long getTriggerTime() {
        // Calendar field 11 is HOUR_OF_DAY, 12 is MINUTE, 13 is SECOND, 5 is DAY_OF_MONTH, 2 is
        // MONTH and 1 is YEAR.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(11);
        int min = calendar.get(12);
        calendar.get(13);
        int date = calendar.get(5);
        int month = calendar.get(2);
        int year = calendar.get(1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(1, year);
        calendar2.set(2, month);
        // Setting day + 1 relies on Calendar's default lenient mode, so 31 January plus one
        // becomes 1 February.
        calendar2.set(5, date + 1);
        calendar2.set(11, 0);
        calendar2.set(12, 0);
        // Milliseconds are not cleared on calendar2, so the trigger keeps the sub-second part of
        // the moment the call runs.
        calendar2.set(13, 0);
        if (dm.b) {
            log.d("current time = " + year + " , " + month + " , " + date + " , " + hour + " ,  , " + min);
        }
        if (dm.b) {
            log.d("outdate time = " + calendar2.get(1) + " , " + calendar2.get(2) + " , " + calendar2.get(5) + " , " + calendar2.get(10) + " , " + calendar2.get(12));
        }
        return calendar2.getTimeInMillis();
    }

    /**
     * Schedules a one-shot broadcast for the next local midnight. Every call replaces the same
     * PendingIntent with request code 0, so re-arming moves the single alarm rather than adding
     * another.
     */
    public void setDateChangeIntent() {
        Context context = dv.c().p();
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");
        if (am != null) {
            Intent intent = new Intent("smartisan.intent.action.update_calendar_date");
            intent.putExtra("ttt", 2);
            // Type 0 is RTC_WAKEUP, which uses wall-clock time and wakes the device; 268435456 is
            // FLAG_UPDATE_CURRENT, which refreshes the extras of an existing matching
            // PendingIntent.
            am.set(0, getTriggerTime(), PendingIntent.getBroadcast(context, 0, intent, 268435456));
        }
    }

    // Moves, rotates and fades the flip page and the current day; runs in reverse when the date went backwards.
    public void playAnimation(boolean isBackward) {
        com.mitara.smengine.f mAnimation = new com.mitara.smengine.f();
        com.mitara.smengine.bu tween;
        com.mitara.smengine.bu tween2;
        Float xFrom;
        Float xTo;
        Float yFrom;
        Float yTo;
        Float rotationFrom;
        Float rotationTo;
        com.mitara.smengine.b.h fromColor;
        com.mitara.smengine.b.h toColor;
        float rotationDelay;
        float rightDelay;
        float alphaDelay;
        com.mitara.smengine.bu mRightAnimation = new com.mitara.smengine.bu(this.mAnimBackgroundNode);
        // Both animated nodes are hidden before being moved to their starting points.
        this.mAnimBackgroundNode.setVisibility(false);
        this.mAnimCurrentDayNode.setVisibility(false);
        com.mitara.smengine.b.g backgroundNodePos = this.mAnimBackgroundNode.getLocation();
        this.mFlipLoc = backgroundNodePos.e();
        com.mitara.smengine.b.g currentDayPos = this.mAnimCurrentDayNode.getLocation();
        this.mCurrentDayLoc = currentDayPos.e();
        // Going forward, each node moves from its current position to right_distance further right
        // and down_distance lower, turns from 0 to calendar_rotation_angenle, and fades from
        // opaque white to all-zero colour. Going backward, these endpoints swap.
        if (!isBackward) {
            xFrom = new Float(backgroundNodePos.i);
            xTo = new Float(((float) this.mLayoutProp.calendar_right_distance) + backgroundNodePos.i);
            yFrom = new Float(backgroundNodePos.j);
            yTo = new Float(backgroundNodePos.j - ((float) this.mLayoutProp.calendar_down_distance));
            rotationFrom = new Float(0.0f);
            // 0.017453292 is pi/180, which converts the configured angle from degrees to radians.
            rotationTo = new Float(((float) this.mLayoutProp.calendar_rotation_angenle) * 0.017453292f);
            fromColor = new com.mitara.smengine.b.h(1.0f, 1.0f, 1.0f, 1.0f);
            toColor = new com.mitara.smengine.b.h(0.0f, 0.0f, 0.0f, 0.0f);
            rotationDelay = ANIMATION_ROTATION_DELAY;
            rightDelay = ANIMATION_RIGHT_DELAY;
            alphaDelay = ANIMATION_ALPHA_DELAY;
        } else {
            xTo = new Float(backgroundNodePos.i);
            xFrom = new Float(((float) this.mLayoutProp.calendar_right_distance) + backgroundNodePos.i);
            yTo = new Float(backgroundNodePos.j);
            yFrom = new Float(backgroundNodePos.j - ((float) this.mLayoutProp.calendar_down_distance));
            rotationTo = new Float(0.0f);
            rotationFrom = new Float(((float) this.mLayoutProp.calendar_rotation_angenle) * 0.017453292f);
            fromColor = new com.mitara.smengine.b.h(0.0f, 0.0f, 0.0f, 0.0f);
            toColor = new com.mitara.smengine.b.h(1.0f, 1.0f, 1.0f, 1.0f);
            // In reverse, every tween starts at once: alpha finishes at 0.36, right and rotation
            // at 0.6, and down at 0.72.
            rotationDelay = 0.0f;
            rightDelay = 0.0f;
            alphaDelay = 0.0f;
        }
        com.mitara.smengine.b.g axis = new com.mitara.smengine.b.g(0.0f, 0.0f, 1.0f);
        // The node is placed at the start values before the tweens run, so the first frame already
        // shows the start pose.
        this.mAnimBackgroundNode.setTranslate(xFrom, yFrom, backgroundNodePos.k);
        this.mAnimBackgroundNode.setRotation(rotationFrom, axis);
        this.mAnimBackgroundNode.setColor(fromColor.j, fromColor.k, fromColor.l, fromColor.m);
        mRightAnimation.a(4, xFrom.floatValue(), xTo.floatValue());
        mRightAnimation.b(ANIMATION_RIGHT_DURATION);
        mRightAnimation.a(15);
        mAnimation.a(rightDelay, mRightAnimation);
        com.mitara.smengine.bu mDownAnimation = new com.mitara.smengine.bu(this.mAnimBackgroundNode);
        mDownAnimation.a(5, yFrom.floatValue(), yTo.floatValue());
        mDownAnimation.b(ANIMATION_DOWN_DURATION);
        mDownAnimation.a(15);
        // The downward move has no delay in either direction; only the horizontal, rotation and
        // fade tweens are offset.
        mAnimation.a(0.0f, mDownAnimation);
        tween2 = new com.mitara.smengine.bu(this.mAnimBackgroundNode);
        tween2.a(2, rotationFrom.floatValue(), rotationTo.floatValue());
        tween2.b(ANIMATION_ROTATION_DURATION);
        tween2.a(15);
        mAnimation.a(rotationDelay, tween2);
        tween2 = new com.mitara.smengine.bu(this.mAnimBackgroundNode);
        tween2.a(3, fromColor.j, fromColor.k, fromColor.l, fromColor.m, toColor.j, toColor.k, toColor.l, toColor.m);
        tween2.b(ANIMATION_ALPHA_DURATION);
        tween2.a(14);
        mAnimation.a(alphaDelay, tween2);
        if (!isBackward) {
            xFrom = new Float(currentDayPos.i);
            xTo = new Float(((float) this.mLayoutProp.calendar_right_distance) + currentDayPos.i);
            yFrom = new Float(currentDayPos.j);
            yTo = new Float(currentDayPos.j - ((float) this.mLayoutProp.calendar_down_distance));
        } else {
            xTo = new Float(currentDayPos.i);
            xFrom = new Float(currentDayPos.i + ((float) this.mLayoutProp.calendar_right_distance));
            yTo = new Float(currentDayPos.j);
            yFrom = new Float(currentDayPos.j - ((float) this.mLayoutProp.calendar_down_distance));
        }
        this.mAnimCurrentDayNode.setTranslate(xFrom, yFrom, currentDayPos.k);
        this.mAnimCurrentDayNode.setRotation(rotationFrom, axis);
        this.mAnimCurrentDayNode.setColor(fromColor.j, fromColor.k, fromColor.l, fromColor.m);
        tween = new com.mitara.smengine.bu(this.mAnimCurrentDayNode);
        tween.a(4, xFrom.floatValue(), xTo.floatValue());
        tween.b(ANIMATION_RIGHT_DURATION);
        tween.a(15);
        mAnimation.a(rightDelay, tween);
        tween = new com.mitara.smengine.bu(this.mAnimCurrentDayNode);
        tween.a(5, yFrom.floatValue(), yTo.floatValue());
        tween.b(ANIMATION_DOWN_DURATION);
        tween.a(15);
        mAnimation.a(0.0f, tween);
        tween = new com.mitara.smengine.bu(this.mAnimCurrentDayNode);
        tween.a(2, rotationFrom.floatValue(), rotationTo.floatValue());
        tween.b(ANIMATION_ROTATION_DURATION);
        tween.a(15);
        mAnimation.a(rotationDelay, tween);
        // The current day fades through its child rect, while its container carries the
        // translation and rotation.
        tween = new com.mitara.smengine.bu(this.mAnimCurrentDayNode.getChildAt(0));
        tween.a(3, fromColor.j, fromColor.k, fromColor.l, fromColor.m, toColor.j, toColor.k, toColor.l, toColor.m);
        tween.b(ANIMATION_ALPHA_DURATION);
        tween.a(14);
        mAnimation.a(alphaDelay, tween);
        // A second child, when present, fades in step with the first.
        if (1 < this.mAnimCurrentDayNode.getChildCount() && this.mAnimCurrentDayNode.getChildAt(1) != null) {
            tween2 = new com.mitara.smengine.bu(this.mAnimCurrentDayNode.getChildAt(1));
            tween2.a(3, fromColor.j, fromColor.k, fromColor.l, fromColor.m, toColor.j, toColor.k, toColor.l, toColor.m);
            tween2.b(ANIMATION_ALPHA_DURATION);
            tween2.a(14);
            mAnimation.a(alphaDelay, tween2);
        }
        // aj receives this view and is attached to the animation before j() is called on it.
        mAnimation.a(new aj(this));
        mAnimation.j();
    }

    @Override
    public Bitmap createComposedBitmap() {
        // Draws the static icon into a new bitmap the size of bg.png, in this order: background,
        // flip page, ring, then today's digit at calendar_day_offsetx and calendar_day_offsety.
        // All four source bitmaps are recycled afterwards, and only the composed bitmap is
        // returned.
        Bitmap background = com.mitara.smengine.x.a(gz.a("calendar/bg.png"));
        Bitmap ring = com.mitara.smengine.x.a(gz.a("calendar/ring.png"));
        Bitmap flip = com.mitara.smengine.x.a(gz.a("calendar/flip.png"));
        Bitmap newDay = com.mitara.smengine.x.a(getDayImageName(getCurrentDay()));
        Bitmap overlap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(overlap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(background, 0.0f, 0.0f, paint);
        canvas.drawBitmap(flip, 0.0f, 0.0f, paint);
        canvas.drawBitmap(ring, 0.0f, 0.0f, paint);
        canvas.drawBitmap(newDay, (float) this.mLayoutProp.calendar_day_offsetx, (float) this.mLayoutProp.calendar_day_offsety, paint);
        background.recycle();
        ring.recycle();
        flip.recycle();
        newDay.recycle();
        return overlap;
    }

    /**
     * Must run after construction and before setLayer, doLayout or playAnimation, since all of
     * those dereference the nodes created here.
     */
    public void create() {
        createBoundingVolume();
        createBackgroundNode();
        createRingNode();
        createFlipNode();
        int currentDay = getCurrentDay();
        int nextDay = getNextDay();
        this.mAnimCurrentDayNode = createDayNode(currentDay);
        // Both day containers hold a single digit rect: the next day's is added first, and the
        // current day's sits one layer above the flip page.
        this.mNextDayCoverNode = createDayNode(nextDay);
        addChild(this.mNextDayCoverNode);
        addChild(this.mAnimCurrentDayNode);
        doLayout();
        // When b_2.ai equals 2, the whole icon is scaled by b_2.S in x and y, and z stays at 1.
        if (2 == b_2.ai) {
            setScale(b_2.S, b_2.S, 1.0f);
        }
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        this.mBgLayer = layer;
        this.mRingLayer = this.mBgLayer + 1;
        this.mNextDayCoverLayer = this.mRingLayer + 1;
        this.mNextDayCoverChildLayer = this.mNextDayCoverLayer + 1;
        this.mAnimBackgroundLayer = this.mNextDayCoverChildLayer + 1;
        this.mAnimCurrentDayLayer = this.mAnimBackgroundLayer + 1;
        this.mAnimCurrentDayChildLayer = this.mAnimCurrentDayLayer + 1;
        this.mBackgroundNode.setLayer(this.mBgLayer);
        this.mRingNode.setLayer(this.mRingLayer);
        this.mNextDayCoverNode.setLayer(this.mNextDayCoverLayer);
        for (int i = 0; i < this.mNextDayCoverNode.getChildCount(); i++) {
            ((RectNode) this.mNextDayCoverNode.getChildAt(i)).setLayer(this.mNextDayCoverChildLayer);
        }
        this.mAnimBackgroundNode.setLayer(this.mAnimBackgroundLayer);
        this.mAnimCurrentDayNode.setLayer(this.mAnimCurrentDayLayer);
        for (int j = 0; j < this.mAnimCurrentDayNode.getChildCount(); j++) {
            ((RectNode) this.mAnimCurrentDayNode.getChildAt(j)).setLayer(this.mAnimCurrentDayChildLayer);
        }
    }

    /**
     * When the icon is resumed, this updates the face and re-arms the midnight alarm at once.
     * Otherwise it only records that the alarm is still owed.
     */
    public void onTimeChange() {
        if (this.mIconStatus != a_2.RESUME) {
            this.mNeedSendMessage = true;
            return;
        }
        updateCalendar();
        setDateChangeIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches a day change that happened while the icon was away. ak is started, and
        // ct.n().p() is then called.
        if (getCurrentDay() != this.mPrevioursDay) {
            new ak(this, 100).a(0.0f);
            com.mitara.smengine.ct.n().p();
        }
        // Re-arms the alarm that onTimeChange skipped while the icon was not resumed.
        if (this.mNeedSendMessage) {
            this.mNeedSendMessage = false;
            setDateChangeIntent();
        }
    }
}
