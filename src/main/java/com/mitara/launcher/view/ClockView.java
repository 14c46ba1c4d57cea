/*
 * Draws an analog clock icon. The dial, hour hand and minute hand are painted into one composed
 * bitmap, while the second hand and its shadow are separate textured rects rotated in the scene.
 * The constructor registers for "timeChangeNotify", and each such notification passes hour, minute
 * and second to update. update rotates the second-hand nodes on every call and refreshes the page
 * cell only when the hour or minute changed. create must run before update or setLayer, since both
 * use the second-hand nodes it builds, and layers keep the second hand one above its shadow.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Image;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;

public class ClockView extends ActiveIconView implements NotificationManager.Observer
{
    /**
     * Package name returned by getPackageName.
     */
    public static final String PACKAGE_NAME                 = "com.mitara.clock";

    @SuppressWarnings("unused")
    private static final String TAG = "ClockView";

    /**
     * Layout sizes for single-page mode. clock_size is both the icon's width and height and the
     * square in which every hand is centred.
     */
    private LayoutProperty mLayoutProp;
    private SceneNode             mSecondNode;
    private SceneNode             mSecondShadowNode;

    private int mHour;
    private int mMinute;
    /**
     * Render layers of the two second-hand rects. The shadow is kept one below the hand so the
     * hand is drawn over it.
     */
    private int mSecondLayer;
    private int mSecondShadowLayer;

    public ClockView(String name, Cell boundingCell)
    {
        super(name, boundingCell);
        // The shadow starts one above the cell layer's active-icon base, and the second hand one
        // above that.
        LayerManager.CellLayer layer = LayerManager.getInstance()
                .getCellLayer(boundingCell.getLayStatus());
        mSecondShadowLayer = layer.ACTIVE_ICON_BASE_LAYER + 1;
        mSecondLayer = mSecondShadowLayer + 1;

        // The registered name must match the string checked in handleNotification.
        NotificationManager.getCurrentNotificationManager().addObserver(
                "timeChangeNotify", this);
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
    }

    @Override
    public float getWidth()
    {
        return mLayoutProp.clock_size;
    }

    @Override
    public float getHeight()
    {
        return mLayoutProp.clock_size;
    }

    /**
     * Wraps a blended, depth-tested textured rect in a plain SceneNode named after the image. The
     * wrapper is what gets rotated and added as a child, and the viewport, render-target and
     * scissor overrides reach the rect as child 0 of each wrapper.
     */
    private SceneNode createRectNode(String imageName, float width, float height, int layer)
    {
        RectNode rect =  RectNode.createSimpleTextureRect(imageName, width, height, 0.0f, true);
        rect.setImageName(imageName);
        rect.getRenderState().setIsEnableBlend(true);
        rect.getRenderState().setIsEnableDepthTest(true);

        // Set Polygon offset by factor and units
        rect.getRenderState().setIsPolygonOffset(true);
        // A negative polygon offset pulls the rect toward the viewer, so it wins the depth test
        // against a surface at the same depth.
        rect.getRenderState().setPolygonOffsetFactorUnits(-1, -2.0f);

        rect.setRenderQueue(1);

        rect.getRenderState().setBlendMode(2);
        rect.setLayer(layer);

        SceneNode sn = new SceneNode(imageName);
        sn.addChild(rect);
        return sn;
    }

    public void create()
    {
        String mSecondImageName = ResourceValue.path("clock/clock_second.png");
        String mSecondShadowImageName = ResourceValue.path("clock/clock_second_shadow.png");

        // Hand and shadow each take their own width and height from the layout, and their layers
        // come from the constructor or setLayer.
        mSecondNode = createRectNode(mSecondImageName, mLayoutProp.clock_s_w, mLayoutProp.clock_s_h, mSecondLayer);
        mSecondShadowNode = createRectNode(mSecondShadowImageName, mLayoutProp.clock_s_shadow_w, mLayoutProp.clock_s_shadow_h, mSecondShadowLayer);

        doLayout();
        // With page style 2 the whole clock is scaled by the icon scale in x and y; other styles
        // keep the layout size.
        if (2 == Constants.sPageStyle) {
            setScale(Constants.icon_scale, Constants.icon_scale, 1.0f);
        }
    }

    @Override
    public void handleNotification(String notificationName, Notification notification)
    {
        if(notificationName.equals("timeChangeNotify"))
        {
            ArrayList<Object> data = notification.getData();
            // The notification data is read as three Integers in the order hour, minute, second; a
            // shorter list or other types throws here.
            int hour = (Integer)(data.get(0));
            int minute = (Integer)(data.get(1));
            int seconds = (Integer)(data.get(2));
            update(hour, minute, seconds);
        }
    }

    @Override
    public void onRemove(String name)
    {
    }

    /**
     * Converts a point inside the image (x as midPointX minus left, y from the top as height minus
     * (bottom minus midPointY)) to centre-based coordinates and uses it as both pivots, then moves
     * the node to (midPointX, midPointY) within the clock square. For example, width 10, height
     * 40, left 5, bottom 30 and mid (10, 20) give 5 and 30 before conversion.
     */
    private void setNodePosition(SceneNode sn, float width, float height, float left, float bottom, float midPointX, float midPointY)
    {
        float ltX = midPointX - left;
        float ltYup = bottom - midPointY;
        float ltYdown = height - ltYup;

        Vector2f v = new Vector2f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(ltX, ltYdown, width, height, v);
        sn.setScaleRotatePivot(v.x, v.y, 0.0f);
        sn.setTranslatePivot(v.x, v.y, 0.0f);

        GeomUtil.convertLeftTopPointToMidPointCoordinate(midPointX, midPointY, mLayoutProp.clock_size, mLayoutProp.clock_size, v);
        sn.setTranslate(v.x, v.y, 0.0f);
    }

    public void doLayout()
    {
        // Adds the two wrapper nodes built in create; these are the children that the viewport,
        // render-target and scissor overrides walk.
        addChild(mSecondNode);
        addChild(mSecondShadowNode);
        updateGeometricState();
    }

    @Override
    public void setViewPort(int x, int y, int w, int h) {
        // Each child is expected to be a wrapper from createRectNode holding its rect at index 0;
        // setScissor below also casts that child to RectNode.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).getChildAt(0).setViewPort(x, y, w, h);
        }
    }

    @Override
    public void setRenderTarget(RenderTarget rt) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).getChildAt(0).setRenderTarget(rt);
        }
    }

    @Override
    public void setScissor(int x, int y, int w, int h) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            RectNode rn = (RectNode)getChildAt(i).getChildAt(0);
            rn.getRenderState().setScissor(x, y, w, h);
            rn.getRenderState().setIsScissor(true);
        }
    }

    public void update(int hour, int minute, int second)
    {
        // Compared against the stored values before they are overwritten. Both start at 0, so a
        // first update at 0:00 counts as unchanged and does not refresh the cell.
        boolean minuteChanged = (hour != mHour || minute != mMinute);
        mHour = hour;
        mMinute = minute;

        // Hour and minute hands are part of the composed bitmap
        if (minuteChanged) {
            // Called only on a changed hour or minute, so ticks within the same minute touch only
            // the second-hand nodes.
            updatePageCell();
        }

        // Degrees to radians, clockwise rotation
        float angleSecond = second * 360f / 60f;
        mSecondNode.setRotation(-angleSecond * 0.017453292f, new Vector3f(0f, 0f, 1f));
        mSecondShadowNode.setRotation(-angleSecond * 0.017453292f, new Vector3f(0f, 0f, 1f));

        // Recomputes transforms after the rotation and asks the GL view to redraw so the new angle
        // appears.
        updateGeometricState();
        World.getInstance().updateGLView();

    }

    @Override
    public void setLayer(int layer) {
        // Shadow at layer + 1 and hand at layer + 2, so layer 10 gives 11 and 12. This needs
        // create to have run, since the rects are read from the wrapper nodes.
        super.setLayer(layer);
        mSecondShadowLayer = layer + 1;
        mSecondLayer = mSecondShadowLayer + 1;
        ((RectNode)mSecondShadowNode.getChildAt(0)).setLayer(mSecondShadowLayer);
        ((RectNode)mSecondNode.getChildAt(0)).setLayer(mSecondLayer);
    }

    @Override
    public Bitmap createComposedBitmap() {

        // The output takes its size and config from the background, which is drawn first. Later
        // drawings go on top, so the order below puts each shadow under its hand and the dot over
        // both hands.
        Bitmap bgBitmap = Image.getBitmap(ResourceValue.path("clock/clock_bg.png"));
        Bitmap newBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), bgBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);  
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bgBitmap, 0, 0, paint);

        Matrix m = new Matrix();
        int hour12 = mHour % 12;
        // The hour hand advances with the minute: 3:30 gives 360*3/12 + 360*30/720 = 90 + 15 = 105
        // degrees, and hours 12 and 0 both give 0.
        float angleHour = 360f * hour12 / 12f + 360f * mMinute / 720f;
        // Calculate hour shadow bitmap
        m.reset();
        Bitmap hsBitmap = Image.getBitmap(ResourceValue.path("clock/clock_hour_shadow.png"));
        // Each image is rotated about its own centre, then translated so that centre lands on the
        // middle of the clock_size square.
        m.postRotate(angleHour, mLayoutProp.clock_h_shadow_w / 2.0f, mLayoutProp.clock_h_shadow_h / 2.0f);
        m.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_h_shadow_w) / 2.0f, (mLayoutProp.clock_size - mLayoutProp.clock_h_shadow_h) / 2.0f);
        canvas.drawBitmap(hsBitmap, m, paint);
        // Calculate hour drawable
        m.reset();
        Bitmap hBitmap = Image.getBitmap(ResourceValue.path("clock/clock_hour.png"));
        m.postRotate(angleHour, mLayoutProp.clock_h_w / 2.0f, mLayoutProp.clock_h_h / 2.0f);
        m.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_h_w) / 2.0f, (mLayoutProp.clock_size - mLayoutProp.clock_h_h) / 2.0f);
        canvas.drawBitmap(hBitmap, m, paint);

        // Six degrees per minute, so 30 minutes gives 180.
        float angleMinute = mMinute * 360f / 60f;
        // Calculate minute shadow bitmap
        m.reset();
        Bitmap msBitmap = Image.getBitmap(ResourceValue.path("clock/clock_minute_shadow.png"));
        m.postRotate(angleMinute, mLayoutProp.clock_m_shadow_w / 2.0f, mLayoutProp.clock_m_shadow_h / 2.0f);
        m.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_m_shadow_w) / 2.0f, (mLayoutProp.clock_size - mLayoutProp.clock_m_shadow_h) / 2.0f);
        canvas.drawBitmap(msBitmap, m, paint);
        // Calculate minute drawable
        m.reset();
        Bitmap mBitmap = Image.getBitmap(ResourceValue.path("clock/clock_minute.png"));
        m.postRotate(angleMinute, mLayoutProp.clock_m_w / 2.0f, mLayoutProp.clock_m_h / 2.0f);
        m.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_m_w) / 2.0f, (mLayoutProp.clock_size - mLayoutProp.clock_m_h) / 2.0f);
        canvas.drawBitmap(mBitmap, m, paint);

        // Calculate dot bitmap
        m.reset();
        Bitmap dotBitmap = Image.getBitmap(ResourceValue.path("clock/clock_dot.png"));
        // The dot is only centred, not rotated.
        m.postTranslate((mLayoutProp.clock_size - mLayoutProp.clock_dot_w) / 2.0f, (mLayoutProp.clock_size - mLayoutProp.clock_dot_h) / 2.0f);
        canvas.drawBitmap(dotBitmap, m, paint);

        // The source bitmaps are recycled once drawn; only the new composed bitmap goes back to
        // the caller.
        bgBitmap.recycle();
        hsBitmap.recycle();
        hBitmap.recycle();
        msBitmap.recycle();
        mBitmap.recycle();
        dotBitmap.recycle();
        return newBitmap;
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }
}
