/*
 * Draws an animated calendar launcher icon in the scene engine. The icon is a background, a ring,
 * a flip sheet and two day-number nodes, each on its own consecutive layer. create() builds the
 * nodes. updateCalendar() is reached from onTimeChange() and onResume(); when the day of month has
 * changed, it loads the before and after day images and plays a flip. The flip moves, rotates and
 * fades the sheet and one day node off to reveal the other, or runs backwards when the clock went
 * back. getChangeDateAnim() captures the start locations in fields, and onAnimComplete() restores
 * them; a 2-second timeout also calls onAnimComplete(). createComposedBitmap() renders the same
 * parts into one flat bitmap.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Event;
import com.mitara.smengine.Image;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.Calendar;

public class CalendarView extends ActiveIconView {
    private static final LOG log = LOG.getInstance(CalendarView.class);
    /**
     * Returned by getPackageName(), so this view is tied to the preinstalled calendar entry's
     * package.
     */
    public static final String PACKAGE_NAME = SystemPreInstallApps.CALENDAR.pkg;
    private RectNode mBackgroundNode;
    private RectNode mRingNode;
    private SceneNode mNextDayCoverNode;
    private SceneNode mAnimCurrentDayNode;
    private RectNode mAnimBackgroundNode;
    /**
     * Durations and delays below share the unit of ANIMATION_TIMEOUT, which setTimeout multiplies
     * by 1000 to get milliseconds, so they are seconds.
     */
    private static final float ANIMATION_TRANSIT_ALPHA_DURATION = 0.36f;
    private static final float ANIMATION_RIGHT_DELAY = 0.12f;
    /**
     * In the forward flip the parts overlap and end together. Right move runs 0.12 to 0.72, down 0
     * to 0.72, rotation 0.12 to 0.72 and alpha 0.36 to 0.72, so the flip lasts 0.72.
     */
    private static final float ANIMATION_RIGHT_DURATION = 0.6f;
    private static final float ANIMATION_DOWN_DURATION = 0.72f;
    private static final float ANIMATION_ROTATION_DELAY = 0.12f;
    private static final float ANIMATION_ROTATION_DURATION = 0.6f;
    private static final float ANIMATION_ALPHA_DELAY = 0.36f;
    private static final float ANIMATION_ALPHA_DURATION = 0.36f;
    /**
     * Fallback delay after which setTimeout forces onAnimComplete if the view is still visible;
     * the longest chained run in playAnimation ends at 1.44, before this.
     */
    private static final float ANIMATION_TIMEOUT = 2.0f;
    /**
     * Starting alpha of the hide transition in playAnimation, which fades nodes from this value
     * down to 0.
     */
    private static final float count = 1.0f;

    private boolean mNeedSendMessage = false;
    /**
     * Day of month last shown; updateCalendar and onResume compare the live day against it to
     * detect a change.
     */
    private int mPrevioursDay = 0;
    /**
     * Midnight (local) of the day in mPrevioursDay, in milliseconds; comparing it with the new
     * midnight decides whether the flip plays forward or reversed.
     */
    private long mPreviousTime = 0;
    /**
     * Flip sheet location captured in getChangeDateAnim before it is moved, so onAnimComplete can
     * put it back; it stays null until the first animation is built.
     */
    private Vector3f mFlipLoc;
    /**
     * Same as mFlipLoc but for the animated day-number node.
     */
    private Vector3f mCurrentDayLoc;

    /**
     * Seven consecutive layers from a base. With base 10: background 10, ring 11, cover node 12,
     * its digits 13, flip sheet 14, animated day node 15, its digits 16. Later parts draw over
     * earlier ones, so the flip hides the cover until it moves away.
     */
    private int mBgLayer;
    private int mRingLayer;
    private int mNextDayCoverLayer;
    private int mNextDayCoverChildLayer;
    private int mAnimBackgroundLayer;
    private int mAnimCurrentDayLayer;
    private int mAnimCurrentDayChildLayer;

    /**
     * Size and offset values used throughout; fixed to the single-page layout even when the
     * launcher runs in multi-page mode.
     */
    private LayoutProperty mLayoutProp;

    public CalendarView(String tag, Cell boundingCell) {
        super(tag, boundingCell);
        // The base layer depends on the cell's layout status, as provided by LayerManager.
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(boundingCell.getLayStatus());
        mBgLayer = cellLayer.ACTIVE_ICON_BASE_LAYER;
        mRingLayer = mBgLayer + 1;
        mNextDayCoverLayer = mRingLayer + 1;
        mNextDayCoverChildLayer = mNextDayCoverLayer + 1;
        mAnimBackgroundLayer = mNextDayCoverChildLayer + 1;
        mAnimCurrentDayLayer = mAnimBackgroundLayer + 1;
        mAnimCurrentDayChildLayer = mAnimCurrentDayLayer + 1;
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Snapshot the current date at construction so the first updateCalendar only animates
        // after a real change.
        mPrevioursDay = getCurrentDay();
        mPreviousTime = getCurrentDateTime();
    }

    /**
     * Detects a day change and queues the flip. Nothing happens unless the icon is in RESUME state
     * and the day of month differs from the stored one.
     */
    public void updateCalendar() {
        if (mIconStatus == IconStatus.RESUME) {
            int newDay = getCurrentDay();
            // Only the day-of-month number is compared, so a jump landing on the same number in
            // another month (the 3rd to the 3rd) is not seen as a change.
            if (newDay != mPrevioursDay) {
                long newTime = getCurrentDateTime();
                boolean rev =false;
                // Later midnight means time moved forward; earlier means the clock was set back,
                // which selects the reversed flip.
                if (newTime > mPreviousTime) {
                    rev = false;
                } else if (newTime < mPreviousTime) {
                    rev = true;
                } else {
                    // Equal midnights mean the same calendar day, so there is nothing to animate.
                    return;
                }
                final boolean reverse = rev;
                // Forward 14 to 15: the animated node gets 14 and the cover gets 15, and the 14
                // flips away. Reverse 15 to 14: currentDay is 15 and prevDay is 14, so the
                // animated node gets 14 and flies back in over the 15.
                final int currentDay = reverse ? mPrevioursDay : newDay;
                final int prevDay = reverse ? newDay : mPrevioursDay;
                // Stored before the event runs, so a second call made before it runs sees no
                // change and does not queue another flip.
                mPrevioursDay = newDay;
                mPreviousTime = newTime;
                // Node rebuilding and the animation start are deferred through an Event rather
                // than done inline.
                new Event(100) {

                    @Override
                    public void run() {
                        updateDayNode(prevDay, mAnimCurrentDayNode);
                        updateDayNode(currentDay, mNextDayCoverNode);
                        // Reapplies the base layer, which recomputes and reassigns all seven
                        // sub-layers, including the digit nodes just rebuilt.
                        CalendarView.this.setLayer(mBgLayer);
                        // In the Gaussian multi-page case with no float page, the page cell is
                        // refreshed later, in the fade-in transition's onComplete in
                        // playAnimation, instead.
                        if (!(Constants.sIsGaussianTheme && Constants.MULTI_PAGE_MODE == Constants.sPageMode && (MainView.getInstance().getFloatPageNode() == null))) {
                            CalendarView.this.updatePageCell();
                        }
                        // The view is visible only while animating; onAnimComplete hides it again.
                        CalendarView.this.setVisibility(true);
                        playAnimation(reverse);
                    }
                }.send(0.0f);
            }
        }
    }

    /**
     * Reports the unscaled size, while the scene nodes are built at that size times
     * screen_density/3.
     */
    @Override
    public float getWidth() {
        return mLayoutProp.calendar_back_size;
    }

    @Override
    public float getHeight() {
        return mLayoutProp.calendar_back_size;
    }

    /**
     * Local day of month, 1 to 31.
     */
    private static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        return currentDay;
    }

    /**
     * Adds one day through Calendar so month ends roll over: on the 31st of January this returns
     * 1.
     */
    private static int getNextDay() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int nextDay = calendar.get(Calendar.DAY_OF_MONTH);
        return nextDay;
    }

    /**
     * Mirror of getNextDay: on the 1st of March it returns 28 or 29.
     */
    @SuppressWarnings("unused")
    private static int getPrevDay() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int prevDay = calendar.get(Calendar.DAY_OF_MONTH);
        return prevDay;
    }

    /**
     * Today's local midnight in epoch milliseconds, found by clearing every field below the day.
     */
    private long getCurrentDateTime() {
        Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Splits a day into one image path per digit: 27 gives prefix+"2.png" and prefix+"7.png",
     * while 7 gives a single prefix+"7.png".
     */
    private static String[] getDayImageString(int day) {
        String[] images;
        if (day >= 10) {
            images = new String[2];
            int d1 = day / 10;
            int d2 = day - d1 * 10;
            String prefix = ResourceValue.path("calendar/");
            images[0] = prefix + d1 + ".png";
            images[1] = prefix + d2 + ".png";
        } else {
            images = new String[1];
            String prefix = ResourceValue.path("calendar/");
            images[0] =  prefix + day + ".png";
        }
        return images;
    }

    /**
     * One image per day, indexed from zero: day 1 maps to "0.png" and day 31 to "30.png" under the
     * calendar path.
     */
    private static String getDayImageName(int day) {
        return ResourceValue.path("calendar/") + (day -1) + ".png";
    }

    private void createBackgroundNode() {
        // Sizes are scaled by density over 3: at density 2 a calendar_back_size of 180 becomes
        // 120.
        float scaler = Constants.screen_density/3.0f;
        mBackgroundNode = RectNode.createSimpleTextureRect("calenderBg",
                mLayoutProp.calendar_back_size*scaler, mLayoutProp.calendar_back_size*scaler, 0.0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mBackgroundNode.setMaterial(m);
        // The background uses the same bg.png that createComposedBitmap draws first.
        mBackgroundNode.setImageName(ResourceValue.path("calendar/bg.png"));
        mBackgroundNode.getRenderState().setIsEnableBlend(true);
        mBackgroundNode.getRenderState().setBlendMode(2);
        mBackgroundNode.setRenderQueue(1);
        mBackgroundNode.setLayer(mBgLayer);
        addChild(mBackgroundNode);
    }

    /**
     * Builds the ring as a square the same size as the background, drawn one layer above it.
     */
    private void createRingNode() {
        float scaler = Constants.screen_density/3.0f;
        mRingNode = RectNode.createSimpleTextureRect("calenderBg",
                mLayoutProp.calendar_back_size*scaler, mLayoutProp.calendar_back_size*scaler, 0.0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mRingNode.setMaterial(m);
        mRingNode.setImageName(ResourceValue.path("calendar/ring.png"));
        mRingNode.getRenderState().setIsEnableBlend(true);
        mRingNode.getRenderState().setBlendMode(2);
        mRingNode.setRenderQueue(1);
        mRingNode.setLayer(mRingLayer);
        addChild(mRingNode);
    }

    /**
     * Builds the flip sheet that getChangeDateAnim moves, rotates and fades. It gets depth test
     * and polygon offset here, matching the day digits it moves with.
     */
    private void createFlipNode() {
        float scaler = Constants.screen_density/3.0f;
        mAnimBackgroundNode = RectNode.createSimpleTextureRect("calenderBg",
                mLayoutProp.calendar_back_size*scaler, mLayoutProp.calendar_back_size*scaler, 0.0f, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mAnimBackgroundNode.setMaterial(m);
        mAnimBackgroundNode.setImageName(ResourceValue.path("calendar/flip.png"));
        mAnimBackgroundNode.setIsEnableBlend(true);
        mAnimBackgroundNode.getRenderState().setBlendMode(2);
        mAnimBackgroundNode.getRenderState().setIsEnableDepthTest(true);
        mAnimBackgroundNode.getRenderState().setIsPolygonOffset(true);
        mAnimBackgroundNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mAnimBackgroundNode.setRenderQueue(1);
        mAnimBackgroundNode.setLayer(mAnimBackgroundLayer);
        addChild(mAnimBackgroundNode);
    }

    /**
     * Replaces the content of dayNode with a single textured rectangle for the given day,
     * positioned below the node origin.
     */
    private void updateDayNode(int day, SceneNode dayNode) {
        String image = getDayImageName(day);
        // Clearing first means repeated calls from updateCalendar replace the digit instead of
        // stacking new rectangles.
        dayNode.removeAllChildren();
        float scaler = Constants.screen_density/3.0f;
        RectNode rect = RectNode.createSimpleTextureRect("dayRect",
                mLayoutProp.calendar_day_w*scaler, mLayoutProp.calendar_day_h*scaler, 0.0f, true);
        rect.setImageName(image);
        rect.setIsEnableBlend(true);
        rect.getRenderState().setBlendMode(2);
        rect.getRenderState().setIsEnableDepthTest(true);
        rect.getRenderState().setIsPolygonOffset(true);
        rect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        rect.setRenderQueue(1);
        // With the Gaussian theme and a float page present, digits go to render queue 3 instead of
        // 1. A later setRenderQueue call on the view overrides this.
        if (Constants.sIsGaussianTheme&& (MainView.getInstance().getFloatPageNode() != null)) {
            rect.setRenderQueue(3);
        }
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setMaterial(m);
        dayNode.addChild(rect);
        // Vertical offset from the layout sizes. With back 180, day_h 90, offsety 30 and scaler 1,
        // y is -(180-90-30)/3 = -20.
        float y = -(mLayoutProp.calendar_back_size - mLayoutProp.calendar_day_h - mLayoutProp.calendar_day_offsety)*scaler/3.0f;
        rect.setTranslate(0.0f, y, 0.0f);
        // Refreshes the world transform so the new translate takes effect before the next draw.
        rect.updateGeometricState();
    }

    /**
     * Wraps updateDayNode in a fresh container so create() gets a node holding one day's digit.
     */
    private SceneNode createDayNode(int day) {
        SceneNode sn = new SceneNode("day");
        updateDayNode(day, sn);
        return sn;
    }

    /**
     * Assigns the day nodes and their children to their layers and gives all five parts the same
     * depth, polygon offset, blend and queue settings. The ring's blend mode is left as set in
     * createRingNode. Requires every node to exist, so create() calls it last.
     */
    private void doLayout() {
        mNextDayCoverNode.setLayer(mNextDayCoverLayer);
        // The cast holds because updateDayNode only adds RectNode children.
        for (int i = 0; i < mNextDayCoverNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mNextDayCoverNode.getChildAt(i);
            rn.setLayer(mNextDayCoverChildLayer);
        }
        mNextDayCoverNode.getRenderState().setIsEnableDepthTest(true);
        mNextDayCoverNode.getRenderState().setIsPolygonOffset(true);
        mNextDayCoverNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mNextDayCoverNode.setIsEnableBlend(true);
        mNextDayCoverNode.getRenderState().setBlendMode(2);
        mNextDayCoverNode.setRenderQueue(1);

        mAnimCurrentDayNode.setLayer(mAnimCurrentDayLayer);
        for (int i = 0; i < mAnimCurrentDayNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mAnimCurrentDayNode.getChildAt(i);
            rn.setLayer(mAnimCurrentDayChildLayer);
        }
        mAnimCurrentDayNode.getRenderState().setIsEnableDepthTest(true);
        mAnimCurrentDayNode.getRenderState().setIsPolygonOffset(true);
        mAnimCurrentDayNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mAnimCurrentDayNode.setIsEnableBlend(true);
        mAnimCurrentDayNode.getRenderState().setBlendMode(2);
        mAnimCurrentDayNode.setRenderQueue(1);

        mBackgroundNode.getRenderState().setIsEnableDepthTest(true);
        mBackgroundNode.getRenderState().setIsPolygonOffset(true);
        mBackgroundNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mBackgroundNode.setIsEnableBlend(true);
        mBackgroundNode.getRenderState().setBlendMode(2);
        mBackgroundNode.setRenderQueue(1);

        mAnimBackgroundNode.getRenderState().setIsEnableDepthTest(true);
        mAnimBackgroundNode.getRenderState().setIsPolygonOffset(true);
        mAnimBackgroundNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mAnimBackgroundNode.setIsEnableBlend(true);
        mAnimBackgroundNode.getRenderState().setBlendMode(2);
        mAnimBackgroundNode.setRenderQueue(1);

        mRingNode.getRenderState().setIsEnableDepthTest(true);
        mRingNode.getRenderState().setIsPolygonOffset(true);
        mRingNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mRingNode.setIsEnableBlend(true);
        mRingNode.setRenderQueue(1);
    }

    /**
     * Sets local bounds from the unscaled size: with 180 the box spans -90 to 90 horizontally, and
     * the other two values are -180 and 90.
     */
    private void createBoundingVolume() {
        setLocalBoundingVolume(-mLayoutProp.calendar_back_size/2.0f, -mLayoutProp.calendar_back_size,
                mLayoutProp.calendar_back_size/2.0f, mLayoutProp.calendar_back_size/2.0f);
        updateGeometricState();
    }

    /**
     * Computes the next local midnight in milliseconds from the current date fields.
     */
    @SuppressWarnings("unused")
    private long getTriggerTime() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        Calendar nc = Calendar.getInstance();
        nc.set(Calendar.YEAR, year);
        nc.set(Calendar.MONTH, month);
        // Relies on Calendar's default lenient mode: January 31 plus one becomes February 1 rather
        // than failing.
        nc.set(Calendar.DAY_OF_MONTH, day + 1);
        nc.set(Calendar.HOUR_OF_DAY, 0);
        nc.set(Calendar.MINUTE, 0);
        nc.set(Calendar.SECOND, 0);
        return nc.getTimeInMillis();
    }

    /**
     * Starts the date-change animation. In the Gaussian multi-page case with no float page, it
     * wraps the flip in a fade-in and a fade-out, otherwise it plays the flip alone. It always
     * arms the timeout.
     */
    public void playAnimation(final boolean reverse) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "Update date anim, prev:" + mPrevioursDay);
        }
        boolean needTransitAnim = false;
        if (Constants.sIsGaussianTheme && Constants.MULTI_PAGE_MODE == Constants.sPageMode && (MainView.getInstance().getFloatPageNode() == null)) {
            needTransitAnim = true;
        }
        AnimationTimeLine transShow = null;
        AnimationTimeLine transHide = null;
        if (needTransitAnim) {
            // Everything starts hidden so the fade-in's onStart can reveal only the parts that
            // should fade in.
            mRingNode.setVisibility(false);
            mBackgroundNode.setVisibility(false);
            mNextDayCoverNode.setVisibility(false);
            mAnimCurrentDayNode.setVisibility(false);
            mAnimBackgroundNode.setVisibility(false);

            float fromC = 0.0f;
            float toC = 1.0f;
            int eq = 14;

            // The node shown at first holds the date displayed before the change: the animated
            // node when going forward, the cover when reversed.
            SceneNode showNode = mAnimCurrentDayNode;
            if (reverse) {
                showNode = mNextDayCoverNode;
            }

            // Fade-in: ring, background and the first node's digits go from 0 to 1 together over
            // 0.36.
            transShow = new AnimationTimeLine();
            SceneNodeTweenAnimation tanimr = new SceneNodeTweenAnimation(mRingNode);
            tanimr.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
            tanimr.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
            tanimr.setEasingInOutType(eq);
            transShow.setAnimation(0.0f, tanimr);

            SceneNodeTweenAnimation tanimb = new SceneNodeTweenAnimation(mBackgroundNode);
            tanimb.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
            tanimb.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
            tanimb.setEasingInOutType(eq);
            transShow.setAnimation(0.0f, tanimb);
            SceneNodeTweenAnimation tanim0 = new SceneNodeTweenAnimation(showNode.getChildAt(0));
            tanim0.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
            tanim0.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
            tanim0.setEasingInOutType(eq);
            transShow.setAnimation(0.0f, tanim0);
            // Guards a second child, since getChildAt(1) is only animated when the node holds more
            // than one child.
            if (1 < showNode.getChildCount() && showNode.getChildAt(1) != null) {
                SceneNodeTweenAnimation tanim1 = new SceneNodeTweenAnimation(showNode.getChildAt(1));
                tanim1.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
                tanim1.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                tanim1.setEasingInOutType(eq);
                transShow.setAnimation(0.0f, tanim1);
            }
            transShow.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onStart() {
                    mRingNode.setVisibility(true);
                    mBackgroundNode.setVisibility(true);
                    if (reverse) {
                        mNextDayCoverNode.setVisibility(true);
                    } else {
                        mAnimCurrentDayNode.setVisibility(true);
                    }
                }
                @Override
                public void onComplete() {
                    CalendarView.this.updatePageCell();
                    if (reverse) {
                        mAnimCurrentDayNode.setVisibility(true);
                    } else {
                        mNextDayCoverNode.setVisibility(true);
                    }
                }
            });

            fromC = count;
            toC = 0.0f;
            eq = 13;
            transHide = new AnimationTimeLine();
            // The node that ends up hidden is the one holding the new date, which the fade-out
            // removes at the end.
            SceneNode hideNode = mNextDayCoverNode;
            if (reverse) {
                hideNode = mAnimCurrentDayNode;
            }

            SceneNodeTweenAnimation tanimr1 = new SceneNodeTweenAnimation(mRingNode);
            tanimr1.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
            tanimr1.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
            tanimr1.setEasingInOutType(eq);
            transHide.setAnimation(0.0f, tanimr1);

            SceneNodeTweenAnimation tanimb1 = new SceneNodeTweenAnimation(mBackgroundNode);
            tanimb1.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
            tanimb1.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
            tanimb1.setEasingInOutType(eq);
            transHide.setAnimation(0.0f, tanimb1);
            SceneNodeTweenAnimation tanim01 = new SceneNodeTweenAnimation(hideNode.getChildAt(0));
            tanim01.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
            tanim01.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
            tanim01.setEasingInOutType(eq);
            transHide.setAnimation(0.0f, tanim01);
            if (1 < hideNode.getChildCount() && hideNode.getChildAt(1) != null) {
                SceneNodeTweenAnimation tanim11 = new SceneNodeTweenAnimation(hideNode.getChildAt(1));
                tanim11.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
                tanim11.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                tanim11.setEasingInOutType(eq);
                transHide.setAnimation(0.0f, tanim11);
            }
            transHide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onStart() {
                    if (reverse) {
                        mNextDayCoverNode.setVisibility(false);
                        mAnimBackgroundNode.setVisibility(false);
                    } else {
                        mAnimCurrentDayNode.setVisibility(false);
                        mAnimBackgroundNode.setVisibility(false);
                    }
                }
            });
        }

        if (needTransitAnim) {
            AnimationTimeLine ti = new AnimationTimeLine();
            if (transShow != null) {
                ti.setAnimation(0.0f, transShow);
            }
            if (transHide != null) {
                // The fade-out starts at 1.08 = 0.36 fade-in + 0.72 flip, so the three parts play
                // back to back and the outer timeline ends at 1.44.
                ti.setAnimation(1.08f, transHide);
            }
            final AnimationTimeLine timeLine = getChangeDateAnim(reverse);
            // The flip starts right as the fade-in ends at 0.36.
            ti.setAnimation(0.36f, timeLine);
            ti.setAnimationListener(new Animation.AnimationListener() {

                // In this case onAnimComplete is called here, once the fade-out has finished, not
                // by the flip's own listener.
                @Override
                public void onComplete() {
                    CalendarView.this.onAnimComplete();
                }
            });
            ti.start();
        } else {
            // Without the transition the flip plays alone; its own listener calls onAnimComplete.
            AnimationTimeLine timeLine = getChangeDateAnim(reverse);
            timeLine.start();
        }
        // Armed on every path, so the view is reset even if a completion callback never fires.
        setTimeout();
    }

    /**
     * Builds the flip timeline for the sheet and the animated day node, and sets their start pose
     * at once. Forward moves them right and down, turns them and fades them to 0. Reverse starts
     * them at that end pose, transparent, and brings them back with no delays.
     */
    private AnimationTimeLine getChangeDateAnim(final boolean reverse) {
        AnimationTimeLine timeLine = new AnimationTimeLine();
        SceneNodeTweenAnimation anim = null;
        float rightDelay = ANIMATION_RIGHT_DELAY;
        float rotateDelay = ANIMATION_ROTATION_DELAY;
        float alphaDelay = ANIMATION_ALPHA_DELAY;
        Float fromX;
        Float toX;
        Float fromY;
        Float toY;
        Float fromAngle;
        Float toAngle;
        Vector4f fromColor;
        Vector4f toColor;
        Vector3f loc;
        Vector3f loc2;
        Vector3f rotateAxis;

        anim = new SceneNodeTweenAnimation(mAnimBackgroundNode);
        // Kept hidden until the timeline's onStart, so the shifted start pose set below is not
        // drawn early.
        mAnimBackgroundNode.setVisibility(false);
        mAnimCurrentDayNode.setVisibility(false);
        loc = mAnimBackgroundNode.getLocation();
        // Clones keep the resting positions safe from the moves that follow, for onAnimComplete to
        // restore.
        mFlipLoc = loc.clone();
        loc2 = mAnimCurrentDayNode.getLocation();
        mCurrentDayLoc = loc2.clone();
        if (false == reverse) {
            fromX = new Float(loc.x);
            toX = new Float(loc.x + mLayoutProp.calendar_right_distance);
            fromY = new Float(loc.y);
            toY = new Float(loc.y - mLayoutProp.calendar_down_distance);
            fromAngle = new Float(0.0f);
            // The layout angle is in degrees; multiplying by pi/180 gives radians.
            toAngle = new Float(mLayoutProp.calendar_rotation_angenle * 0.017453292f);
            fromColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            toColor = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            toX = new Float(loc.x);
            fromX = new Float(loc.x + mLayoutProp.calendar_right_distance);
            toY = new Float(loc.y);
            fromY = new Float(loc.y - mLayoutProp.calendar_down_distance);
            toAngle = new Float(0.0f);
            fromAngle = new Float(mLayoutProp.calendar_rotation_angenle * 0.017453292f);
            toColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
            fromColor = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
            // Reverse runs every part from time 0, so the longest part, the 0.72 down move, sets
            // its length, the same as the forward flip.
            rightDelay = 0.0f;
            rotateDelay = 0.0f;
            alphaDelay = 0.0f;
        }
        rotateAxis = new Vector3f(0.0f, 0.0f, 1.0f);
        // The start pose is applied immediately, so the first frame matches the tween start
        // values.
        mAnimBackgroundNode.setTranslate(fromX, fromY, loc.z);
        mAnimBackgroundNode.setRotation(fromAngle, rotateAxis);
        mAnimBackgroundNode.setColor(fromColor.x, fromColor.y, fromColor.z, fromColor.w);
        anim.setFromTo(4, fromX, toX);
        anim.setDuration(ANIMATION_RIGHT_DURATION);
        anim.setEasingInOutType(15);
        timeLine.setAnimation(rightDelay, anim);
        SceneNodeTweenAnimation anim11 = new SceneNodeTweenAnimation(mAnimBackgroundNode);
        anim11.setFromTo(5, fromY, toY);
        anim11.setDuration(ANIMATION_DOWN_DURATION);
        anim11.setEasingInOutType(15);
        timeLine.setAnimation(0.0f, anim11);
        SceneNodeTweenAnimation anim12 = new SceneNodeTweenAnimation(mAnimBackgroundNode);
        anim12.setFromTo(2, fromAngle, toAngle);
        anim12.setDuration(ANIMATION_ROTATION_DURATION);
        anim12.setEasingInOutType(15);
        timeLine.setAnimation(rotateDelay, anim12);
        SceneNodeTweenAnimation anim13 = new SceneNodeTweenAnimation(mAnimBackgroundNode);
        anim13.setFromTo(3,
                fromColor.x, fromColor.y, fromColor.z, fromColor.w, toColor.x, toColor.y, toColor.z, toColor.w);
        anim13.setDuration(ANIMATION_ALPHA_DURATION);
        anim13.setEasingInOutType(14);
        timeLine.setAnimation(alphaDelay, anim13);

        // The day node gets the same right and down offsets as the sheet, measured from its own
        // location, so the two move as one piece.
        if (false == reverse) {
            fromX = new Float(loc2.x);
            toX = new Float(loc2.x + mLayoutProp.calendar_right_distance);
            fromY = new Float(loc2.y);
            toY = new Float(loc2.y - mLayoutProp.calendar_down_distance);
        } else {
            toX = new Float(loc2.x);
            fromX = new Float(loc2.x + mLayoutProp.calendar_right_distance);
            toY = new Float(loc2.y);
            fromY = new Float(loc2.y - mLayoutProp.calendar_down_distance);
        }
        mAnimCurrentDayNode.setTranslate(fromX, fromY, loc2.z);
        // Rotation and start color reuse the sheet's values, so the digits turn and fade with the
        // sheet.
        mAnimCurrentDayNode.setRotation(fromAngle, rotateAxis);
        mAnimCurrentDayNode.setColor(fromColor.x, fromColor.y, fromColor.z, fromColor.w);
        anim = new SceneNodeTweenAnimation(mAnimCurrentDayNode);
        anim.setFromTo(4, fromX, toX);
        anim.setDuration(ANIMATION_RIGHT_DURATION);
        anim.setEasingInOutType(15);
        timeLine.setAnimation(rightDelay, anim);
        SceneNodeTweenAnimation anim21 = new SceneNodeTweenAnimation(mAnimCurrentDayNode);
        anim21.setFromTo(5, fromY, toY);
        anim21.setDuration(ANIMATION_DOWN_DURATION);
        anim21.setEasingInOutType(15);
        timeLine.setAnimation(0.0f, anim21);
        SceneNodeTweenAnimation anim22 = new SceneNodeTweenAnimation(mAnimCurrentDayNode);
        anim22.setFromTo(2, fromAngle, toAngle);
        anim22.setDuration(ANIMATION_ROTATION_DURATION);
        anim22.setEasingInOutType(15);
        timeLine.setAnimation(rotateDelay, anim22);
        // Digit alpha is animated on the child rectangles, while the sheet's alpha is animated on
        // the sheet node itself.
        SceneNodeTweenAnimation anim23 = new SceneNodeTweenAnimation(mAnimCurrentDayNode.getChildAt(0));
        anim23.setFromTo(3,
                fromColor.x, fromColor.y, fromColor.z, fromColor.w, toColor.x, toColor.y, toColor.z, toColor.w);
        anim23.setDuration(ANIMATION_ALPHA_DURATION);
        anim23.setEasingInOutType(14);
        timeLine.setAnimation(alphaDelay, anim23);
        if (1 < mAnimCurrentDayNode.getChildCount() && mAnimCurrentDayNode.getChildAt(1) != null) {
            SceneNodeTweenAnimation anim24 = new SceneNodeTweenAnimation(mAnimCurrentDayNode.getChildAt(1));
            anim24.setFromTo(3,
                    fromColor.x, fromColor.y, fromColor.z, fromColor.w, toColor.x, toColor.y, toColor.z, toColor.w);
            anim24.setDuration(ANIMATION_ALPHA_DURATION);
            anim24.setEasingInOutType(14);
            timeLine.setAnimation(alphaDelay, anim24);
        }
        timeLine.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onStart() {
                mAnimBackgroundNode.setVisibility(true);
                mAnimCurrentDayNode.setVisibility(true);
                mBackgroundNode.setVisibility(true);
                mNextDayCoverNode.setVisibility(true);
                mRingNode.setVisibility(true);
                // Forces ring, background and cover digits to full opacity. After a fade-in they
                // are already at 1; this keeps the revealed layer solid whatever earlier
                // transitions left.
                mRingNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                mBackgroundNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                mNextDayCoverNode.getChildAt(0).setColor(1.0f, 1.0f, 1.0f, 1.0f);
                if (1 < mNextDayCoverNode.getChildCount() && mNextDayCoverNode.getChildAt(1) != null) {
                    mNextDayCoverNode.getChildAt(1).setColor(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }

            @Override
            public void onComplete() {
                // The condition is evaluated again at completion. In the transitional case the
                // outer timeline's listener calls onAnimComplete instead, after the fade-out.
                if (!(Constants.sIsGaussianTheme && Constants.MULTI_PAGE_MODE == Constants.sPageMode && (MainView.getInstance().getFloatPageNode() == null))) {
                    onAnimComplete();
                }
            }
        });
        return timeLine;
    }

    /**
     * Resets the animated parts to their captured resting poses at full opacity and hides the
     * whole view. Called from a timeline listener or from the timeout, so a second call just
     * repeats the same reset.
     */
    private void onAnimComplete() {
        setVisibility(false);
        mAnimBackgroundNode.setTranslate(mFlipLoc.x, mFlipLoc.y, mFlipLoc.z);
        mAnimBackgroundNode.setRotation(0.0f, new Vector3f(0.0f, 0.0f, 1.0f));
        mAnimBackgroundNode.updateGeometricState();
        mAnimBackgroundNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        mBackgroundNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        mAnimCurrentDayNode.setTranslate(mCurrentDayLoc.x, mCurrentDayLoc.y, mCurrentDayLoc.z);
        mAnimCurrentDayNode.setRotation(0.0f, new Vector3f(0.0f, 0.0f, 1.0f));
        mAnimCurrentDayNode.getChildAt(0).setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (1 < mAnimCurrentDayNode.getChildCount() && mAnimCurrentDayNode.getChildAt(1) != null) {
            mAnimCurrentDayNode.getChildAt(1).setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        mAnimCurrentDayNode.updateGeometricState();
        mNextDayCoverNode.getChildAt(0).setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (1 < mNextDayCoverNode.getChildCount() && mNextDayCoverNode.getChildAt(1) != null) {
            mNextDayCoverNode.getChildAt(1).setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Paints the static icon at the unscaled size: background, flip sheet, ring, then today's
     * digit in its layout box.
     */
    @Override
    public Bitmap createComposedBitmap() {
        Bitmap bgBitmap = Image.getBitmap(ResourceValue.path("calendar/bg.png"));
        Bitmap ringBitmap = Image.getBitmap(ResourceValue.path("calendar/ring.png"));
        Bitmap flipBitmap = Image.getBitmap(ResourceValue.path("calendar/flip.png"));
        int currentDay = getCurrentDay();
        String image = getDayImageName(currentDay);
        Bitmap day = Image.getBitmap(image);
        // Float sizes are truncated to whole pixels, and the pixel format follows the background
        // image.
        Bitmap newBitmap = Bitmap.createBitmap((int) mLayoutProp.calendar_back_size, (int) mLayoutProp.calendar_back_size, bgBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(bgBitmap, new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight()),
                new RectF(0, 0, mLayoutProp.calendar_back_size, mLayoutProp.calendar_back_size), p);
        canvas.drawBitmap(flipBitmap, new Rect(0, 0, flipBitmap.getWidth(), flipBitmap.getHeight()),
                new RectF(0, 0, mLayoutProp.calendar_back_size, mLayoutProp.calendar_back_size), p);
        canvas.drawBitmap(ringBitmap, new Rect(0, 0, ringBitmap.getWidth(), ringBitmap.getHeight()),
                new RectF(0, 0, mLayoutProp.calendar_back_size, mLayoutProp.calendar_back_size), p);
        // The digit box spans from (offsetx, offsety) to that point plus (day_w, day_h): with
        // offsets 45,30 and size 90x90 it covers 45,30 to 135,120.
        canvas.drawBitmap(day, new Rect(0, 0, day.getWidth(), day.getHeight()),
                new RectF(mLayoutProp.calendar_day_offsetx, mLayoutProp.calendar_day_offsety, 
                        mLayoutProp.calendar_day_offsetx + mLayoutProp.calendar_day_w, mLayoutProp.calendar_day_offsety + mLayoutProp.calendar_day_h), p);
        // Every source bitmap is recycled once drawn; only the composed result is returned.
        bgBitmap.recycle();
        ringBitmap.recycle();
        flipBitmap.recycle();
        day.recycle();
        return newBitmap;
    }

    /**
     * Must run before setLayer, setRenderQueue or setPostLayer, which all use the nodes built
     * here. doLayout comes last because it touches every node.
     */
    public void create() {
        createBoundingVolume();
        createBackgroundNode();
        createRingNode();
        createFlipNode();
        int currentDay = getCurrentDay();
        int nextDay = getNextDay();
        mAnimCurrentDayNode = createDayNode(currentDay);
        mNextDayCoverNode = createDayNode(nextDay);
        // The cover is added before the animated day node; layer order, not child order, decides
        // which draws on top.
        addChild(mNextDayCoverNode);
        addChild(mAnimCurrentDayNode);
        doLayout();

        // In page style 2 the whole icon is scaled by the shared icon scale, leaving depth
        // unchanged.
        if (2 == Constants.sPageStyle) {
            setScale(Constants.icon_scale, Constants.icon_scale, 1.0f);
        }
    }

    /**
     * Recomputes the seven consecutive layers from the new base and pushes each to its node and to
     * every digit child.
     */
    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        mBgLayer = layer;
        mRingLayer = mBgLayer + 1;
        mNextDayCoverLayer = mRingLayer + 1;
        mNextDayCoverChildLayer = mNextDayCoverLayer + 1;
        mAnimBackgroundLayer = mNextDayCoverChildLayer + 1;
        mAnimCurrentDayLayer = mAnimBackgroundLayer + 1;
        mAnimCurrentDayChildLayer = mAnimCurrentDayLayer + 1;
        mBackgroundNode.setLayer(mBgLayer);
        mRingNode.setLayer(mRingLayer);
        mNextDayCoverNode.setLayer(mNextDayCoverLayer);
        for (int i = 0; i < mNextDayCoverNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mNextDayCoverNode.getChildAt(i);
            rn.setLayer(mNextDayCoverChildLayer);
        }
        mAnimBackgroundNode.setLayer(mAnimBackgroundLayer);
        mAnimCurrentDayNode.setLayer(mAnimCurrentDayLayer);
        for (int i = 0; i < mAnimCurrentDayNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mAnimCurrentDayNode.getChildAt(i);
            rn.setLayer(mAnimCurrentDayChildLayer);
        }
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * Calls updateCalendar after checking RESUME state itself.
     */
    public void onTimeChange() {
        if (mIconStatus == IconStatus.RESUME) {
            updateCalendar();
        }
    }

    /**
     * On resume, a changed day queues updateCalendar through an Event and asks the GL view to
     * redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        int newDay = getCurrentDay();
        if (newDay != mPrevioursDay) {
            new Event(100) {

                @Override
                public void run() {
                    CalendarView.this.updateCalendar();
                }
            }.send(0.0f);
            World.getInstance().updateGLView();
        }
    }

    /**
     * Pushes one render queue to every part and digit, replacing the per-node queues set at
     * creation, including queue 3 from updateDayNode.
     */
    @Override
    public void setRenderQueue(int rq) {
        super.setRenderQueue(rq);
        mBackgroundNode.setRenderQueue(rq);
        mRingNode.setRenderQueue(rq);
        mNextDayCoverNode.setRenderQueue(rq);
        for (int i = 0; i < mNextDayCoverNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mNextDayCoverNode.getChildAt(i);
            rn.setRenderQueue(rq);
        }
        mAnimBackgroundNode.setRenderQueue(rq);
        mAnimCurrentDayNode.setRenderQueue(rq);
        for (int i = 0; i < mAnimCurrentDayNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mAnimCurrentDayNode.getChildAt(i);
            rn.setRenderQueue(rq);
        }
    }

    /**
     * Applies the same post layer to the render state of every part and every digit child.
     */
    @Override
    public void setPostLayer(int layer) {
        super.setPostLayer(layer);
        mBackgroundNode.getRenderState().setPostLayer(layer);
        mRingNode.getRenderState().setPostLayer(layer);
        mNextDayCoverNode.getRenderState().setPostLayer(layer);
        for (int i = 0; i < mNextDayCoverNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mNextDayCoverNode.getChildAt(i);
            rn.getRenderState().setPostLayer(layer);
        }
        mAnimBackgroundNode.getRenderState().setPostLayer(layer);
        mAnimCurrentDayNode.getRenderState().setPostLayer(layer);
        for (int i = 0; i < mAnimCurrentDayNode.getChildCount(); i++) {
            RectNode rn = (RectNode)mAnimCurrentDayNode.getChildAt(i);
            rn.getRenderState().setPostLayer(layer);
        }
    }

    /**
     * After ANIMATION_TIMEOUT (2000 ms) on the launcher handler, queues an Event that resets the
     * animation. Nothing is scheduled when no Launcher instance exists.
     */
    private void setTimeout() {
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().getMyHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Event(100) {

                        @Override
                        public void run() {
                            // A view already hidden by onAnimComplete is left alone, so the
                            // timeout does nothing after a normal finish.
                            if (isVisible()) {
                                onAnimComplete();
                            }
                        }
                    }.send(0.0f);
                }
            }, (int)(ANIMATION_TIMEOUT * 1000));
        }
    }
}
