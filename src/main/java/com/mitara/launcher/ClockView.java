/*
 * Draws the clock icon in two parts. A composed bitmap holds the background, the hour and minute
 * hands with their shadows, and the center dot. Two scene nodes hold the second hand and its
 * shadow, which are rotated live. The constructor subscribes the view to "timeChangeNotify", and
 * handleNotification passes hour, minute and second to update. update rotates the second nodes on
 * every call but calls updatePageCell only when the hour or minute has changed. create() must run
 * before update or setLayer, because both dereference the nodes it builds.
 */
package com.mitara.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ai;
import com.mitara.smengine.aj;
import com.mitara.smengine.ak;
import com.mitara.smengine.aw;
import com.mitara.smengine.b.f;
import com.mitara.smengine.b.g;
import com.mitara.smengine.ct;
import com.mitara.smengine.e.a;
import com.mitara.smengine.x;

import java.util.ArrayList;

public class ClockView extends ActiveIconView implements ak {
    private static final String TAG = "ClockView";

    public static final String[] PACKAGE_NAMES = new String[] {
        "com.mitara.clock"
    };

    /**
     * Last hour and minute applied. update compares against these to decide whether to refresh the
     * page cell, and createComposedBitmap draws the hands from them. Both start at 0, so a first
     * update at 0:00 triggers no refresh.
     */
    private int mHour = 0;
    private int mMinute = 0;

    /**
     * Wrapper nodes built by createRectNode. Rotation is applied to the wrapper, while layer,
     * viewport and scissor go to its inner RectNode. These stay null until create() runs.
     */
    private SceneNode mSecondNode;
    private SceneNode mSecondShadowNode;

    /**
     * The shadow sits one layer above the base layer and the hand one above the shadow, so the
     * hand draws over its shadow. A base layer of 5 gives the shadow 6 and the hand 7.
     */
    private int mSecondLayer;
    private int mSecondShadowLayer;

    private LayoutProperty mLayoutProp;

    public ClockView(String name, Cell cell) {
        super(name, cell);
        mSecondShadowLayer = dq.c().a(cell.getLayStatus()).l + 1;
        mSecondLayer = mSecondShadowLayer + 1;

        // Registers for the notification handled in handleNotification, which acts only on
        // messages equal to "timeChangeNotify".
        aj.a().a("timeChangeNotify", this);

        mLayoutProp = b_2.h(b_2.aB);
    }

    @Override
    public float getWidth() {
        // Width and height both return clock_size, so the view is always square.
        return mLayoutProp.clock_size;
    }

    @Override
    public float getHeight() {
        return mLayoutProp.clock_size;
    }

    /**
     * Wraps a textured rect in a parent SceneNode named after the texture, so the pair rotates as
     * one. The overrides below reach the rect through getChildAt(0).
     */
    private SceneNode createRectNode(String texName, float w, float h, int layer) {
        RectNode rect = RectNode.createSimpleTextureRect(texName, w, h, 0, true);
        rect.setImageName(texName);
        rect.getRenderState().j(true);
        rect.getRenderState().k(true);
        rect.getRenderState().h(true);
        rect.getRenderState().a(-1.0F, -2.0F);
        rect.setRenderQueue(1);
        rect.getRenderState().b(2);
        rect.setLayer(layer);

        SceneNode parentNode = new SceneNode(texName);
        parentNode.addChild(rect);
        return parentNode;
    }

    public void create() {
        String secondName = gz.a("clock/clock_second.png");
        String secondShadow2Name = gz.a("clock/clock_second_shadow.png");

        // The hand and its shadow take separate sizes from the layout property and the layers
        // computed in the constructor or setLayer.
        mSecondNode = createRectNode(secondName, mLayoutProp.clock_s_w, mLayoutProp.clock_s_h,
                mSecondLayer);
        mSecondShadowNode = createRectNode(secondShadow2Name, mLayoutProp.clock_s_shadow_w,
                mLayoutProp.clock_s_shadow_h, mSecondShadowLayer);

        // doLayout adds both nodes as children without checks, so it must come after both have
        // been built.
        doLayout();
        if (2 == b_2.ai) {
            setScale(b_2.S, b_2.S, 1);
        }
    }

    @Override
    public void handleNotification(String message, ai data) {
        // The list is read as hour, minute, second in that order; a list with fewer than three
        // entries throws IndexOutOfBoundsException.
        if (message.equals("timeChangeNotify")) {
            ArrayList<Integer> timeList = data.a();
            update(timeList.get(0), timeList.get(1), timeList.get(2));
        }
    }

    public void onRemove(String message) {
    }

    private void setNodePosition(SceneNode node, float centerX, float centerY,
            float oldSizeX, float oldSizeY, float sizeX, float sizeY) {
        f pos = new f();
        a.a(sizeX - oldSizeX, centerY - (oldSizeY - sizeY), centerX, centerY, pos);
        node.setScaleRotatePivot(pos.c, pos.d, 0);
        node.setTranslatePivot(pos.c, pos.d, 0);
        a.a(sizeX, sizeY, mLayoutProp.clock_size, mLayoutProp.clock_size, pos);
        node.setTranslate(pos.c, pos.d, 0);
    }

    public void doLayout() {
        addChild(mSecondNode);
        addChild(mSecondShadowNode);
        updateGeometricState();
    }

    @Override
    public void setViewPort(int x, int y, int w, int h) {
        // Forwards to the inner rect of each child, so every child must be a wrapper with at least
        // one child, as built by createRectNode.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getChildAt(0).setViewPort(x, y, w, h);
        }
    }

    @Override
    public void setRenderTarget(aw renderTarget) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getChildAt(0).setRenderTarget(renderTarget);
        }
    }

    @Override
    public void setScissor(int x, int y, int w, int h) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast requires the first child of each wrapper to be a RectNode, whose render
            // state receives the scissor box.
            RectNode rect = (RectNode) getChildAt(i).getChildAt(0);
            rect.getRenderState().a(x, y, w, h);
            rect.getRenderState().d(true);
        }
    }

    public void update(int hour, int minute, int second) {
        // The page cell is refreshed only when the hour or minute differs, so most calls only
        // rotate the second nodes.
        if (hour != mHour || minute != mMinute) {
            mHour = hour;
            mMinute = minute;
            updatePageCell();
        }

        // The angle is six degrees per second: second 15 gives 90 and second 45 gives 270. It is
        // negated and multiplied by pi/180 to get radians about the z axis, and the same value
        // goes to the hand and the shadow so they stay aligned.
        float secondAngle = 360F * second / 60F;

        mSecondNode.setRotation(-secondAngle * 0.017453292F, new g(0.0F, 0.0F, 1.0F));
        mSecondShadowNode.setRotation(-secondAngle * 0.017453292F, new g(0.0F, 0.0F, 1.0F));

        updateGeometricState();

        ct.n().p();
    }

    @Override
    public void setLayer(int layer) {
        // Repeats the constructor's two-step layer offsets and pushes them to both inner rects.
        super.setLayer(layer);
        mSecondShadowLayer = layer + 1;
        mSecondLayer = mSecondShadowLayer + 1;

        ((RectNode) mSecondShadowNode.getChildAt(0)).setLayer(mSecondShadowLayer);
        ((RectNode) mSecondNode.getChildAt(0)).setLayer(mSecondLayer);
    }

    @Override
    public Bitmap createComposedBitmap() {
        // The output bitmap takes its size and config from the background image, while hand
        // placement uses clock_size, so the two are expected to match.
        Bitmap clock = x.a(gz.a("clock/clock_bg.png"));
        Bitmap composeClockBitmap = Bitmap.createBitmap(clock.getWidth(),
                clock.getHeight(), clock.getConfig());
        Canvas composeCanvas = new Canvas(composeClockBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        composeCanvas.drawBitmap(clock, 0, 0, paint);

        Matrix matrix = new Matrix();
        // compound hour+minute angle
        float degrees = mHour % 12 * 360F / 12F + mMinute * 360F / 720F;
        // The hour angle is 30 degrees per hour plus half a degree per minute. At 3:30 that is
        // 3*30 + 30*0.5 = 105 degrees, and 15:30 gives the same because of % 12.
        matrix.reset();
        Bitmap hourShadow = x.a(gz.a("clock/clock_hour_shadow.png"));
        // Each hand is first rotated about its own center, then translated so that center lands on
        // the middle of the clock_size square; with the steps reversed, it would rotate about the
        // wrong point.
        matrix.postRotate(degrees, mLayoutProp.clock_h_shadow_w / 2F, mLayoutProp.clock_h_shadow_h / 2F);
        matrix.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_h_shadow_w) / 2F, (mLayoutProp.clock_size - mLayoutProp.clock_h_shadow_h) / 2F);
        // Each shadow is drawn before its hand so the hand covers it. The full order is
        // background, hour shadow, hour, minute shadow, minute, dot.
        composeCanvas.drawBitmap(hourShadow, matrix, paint);

        matrix.reset();
        Bitmap hour = x.a(gz.a("clock/clock_hour.png"));
        matrix.postRotate(degrees, mLayoutProp.clock_h_w / 2F, mLayoutProp.clock_h_h / 2F);
        matrix.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_h_w) / 2F, (mLayoutProp.clock_size - mLayoutProp.clock_h_h) / 2F);
        composeCanvas.drawBitmap(hour, matrix, paint);

        // The minute angle is six degrees per minute, so 30 minutes gives 180. The second hand is
        // not drawn here because it lives in the rotating nodes.
        degrees = mMinute * 360F / 60F;
        matrix.reset();
        Bitmap minuteShadow = x.a(gz.a("clock/clock_minute_shadow.png"));
        matrix.postRotate(degrees, mLayoutProp.clock_m_shadow_w / 2F, mLayoutProp.clock_m_shadow_h / 2F);
        matrix.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_m_shadow_w) / 2F, (mLayoutProp.clock_size - mLayoutProp.clock_m_shadow_h) / 2F);
        composeCanvas.drawBitmap(minuteShadow, matrix, paint);

        matrix.reset();
        Bitmap minute = x.a(gz.a("clock/clock_minute.png"));
        matrix.postRotate(degrees, mLayoutProp.clock_m_w / 2F, mLayoutProp.clock_m_h / 2F);
        matrix.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_m_w) / 2F, (mLayoutProp.clock_size - mLayoutProp.clock_m_h) / 2F);
        composeCanvas.drawBitmap(minute, matrix, paint);

        matrix.reset();
        Bitmap middle = x.a(gz.a("clock/clock_dot.png"));
        // The dot is only centered, not rotated, and it is drawn last so it covers the hand
        // pivots.
        matrix.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_dot_w) / 2F, (mLayoutProp.clock_size - mLayoutProp.clock_dot_h) / 2F);
        composeCanvas.drawBitmap(middle, matrix, paint);

        // The source bitmaps are recycled after drawing; only the composed bitmap is returned.
        clock.recycle();
        hourShadow.recycle();
        hour.recycle();

        minuteShadow.recycle();
        minute.recycle();
        middle.recycle();

        return composeClockBitmap;
    }

    /**
     * Exact, case-sensitive match against PACKAGE_NAMES; a null or unlisted name returns false.
     */
    public static boolean matchPackageName(String packageName) {
        for (String name : PACKAGE_NAMES) {
            if (name.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
