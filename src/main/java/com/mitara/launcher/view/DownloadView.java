/*
 * Shows the download and install status of one package as an icon made of two textured rects. A
 * static rect displays a bitmap composed for the current state and percent, cached in the engine's
 * TextureManager under a name built from the view name, state and percent index, so each
 * combination is composed once. A progress rect is rotated by a looping tween while downloading or
 * installing. setDownloadState sets visibility and starts or stops the tween, setDownloadPercent
 * picks the percent image, and both end in updatePageCell to switch the static rect's texture.
 * create must run before setLayer, setDownloadState or draw, which use the rects.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Image;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;

public class DownloadView extends ActiveIconView {
    private static final LOG log = LOG.getInstance(DownloadView.class);
    /**
     * The static rect is not added as a child of this view. updatePageCell sets its texture,
     * setTranslate copies this view's translation onto it, and clear removes it from whatever
     * parent holds it.
     */
    private RectNode mStaticRect;
    private RectNode mProgressRect;
    /**
     * State before the last accepted change, set in setDownloadState and read by
     * getPrevDownloadState.
     */
    private DownloadState mPrevDownloadState = DownloadState.NONE;
    private DownloadState mDownloadState  = DownloadState.NONE;
    private int mBaseLayer;
    private int mStaticLayer;
    private int mProgressLayer;
    private String mPackageName;
    private SceneNodeTweenAnimation mProgressAnimation;
    // Animation user data values handed out by this class are kept above 100
    private static byte sUserData = 100;
    /**
     * This view's tag on its current animation; 100 or less means none is assigned.
     */
    private byte mUserData = 100;

    private float mDownloadPercent = 0f;
    /**
     * Stays 0 until setDownloadPercent is called; the DOWNLOADING bitmap treats 0 as having no
     * percent image.
     */
    private int mPercentIconIndex = 0;
    /**
     * Percent step per loading image; see setDownloadPercent.
     */
    private float PERCENT_INTERVAL = 0.0303f;

    private LayoutProperty mLayoutProp;

    public enum DownloadState {
        NONE,
        NEED_DOWNLOAD,
        PENDING,
        PAUSE,
        DOWNLOADING,
        INSTALLING,
        FAILED,
        STOP,
        COMPLETE
    }

    /**
     * Stores the package name used to name both rects; the rects themselves are built in create.
     */
    public DownloadView(String name, String packageName, Cell boundingCell) {
        super(name, boundingCell);

        mPackageName = packageName;
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);
    }

    /**
     * NONE is already the initial state, so the final setDownloadState call changes nothing; the
     * first texture comes from createStaticRect.
     */
    public void create() {
        // Create bounding volume
        createBoundingVolume();

        // Create static rect
        createStaticRect();

        // Create progress rect
        createProgressRect();

        setDownloadState(DownloadState.NONE);
    }

    private void createBoundingVolume() {
        // Bounds derive from download_back_size: for a size of 100 the arguments are -50, -100, 50
        // and 50.
        setLocalBoundingVolume(
                -mLayoutProp.download_back_size/2,
                -mLayoutProp.download_back_size,
                mLayoutProp.download_back_size/2,
                mLayoutProp.download_back_size/2);

        updateGeometricState();
    }

    /**
     * Built once as a child of this view; later calls only hide it again. setDownloadState shows
     * it for INSTALLING and DOWNLOADING.
     */
    private void createProgressRect() {
        // Separate rect for the progress animation, so it can be animated by rotating the rect
        if (mProgressRect == null) {
            mProgressRect =  RectNode.createSimpleTextureRect(mPackageName + "_downpro",
                    mLayoutProp.download_back_size, mLayoutProp.download_back_size, 0.0f, true);
            mProgressRect.setImageName(ResourceValue.path("download/app_download_cycle.png"));
            mProgressRect.setIsEnableBlend(true);
            mProgressRect.getRenderState().setBlendMode(2);
            mProgressRect.getRenderState().setIsEnableDepthTest(true);

            mProgressRect.getRenderState().setIsPolygonOffset(true);
            mProgressRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2.0f);

            mProgressRect.setRenderQueue(1);

            mProgressRect.setLayer(mProgressLayer);
            addChild(mProgressRect);
        }

        mProgressRect.setVisibility(false);
    }

    private void createStaticRect() {
        if (null == mStaticRect) {
            mStaticRect =  RectNode.createSimpleTextureRect(mPackageName + "_downstatic",
                    mLayoutProp.download_back_size, mLayoutProp.download_back_size, 0.0f, true);
            // mStaticRect must already be assigned here, because updatePageCell does nothing while
            // it is null. The state is still NONE, so this composes and caches the NONE texture.
            updatePageCell();

            // Same name updatePageCell uses, so the rect points at the texture just cached.
            String textureName = getComposeTextureName();
            mStaticRect.setImageName(textureName);
            mStaticRect.setIsEnableBlend(true);
            mStaticRect.getRenderState().setBlendMode(2);
            mStaticRect.getRenderState().setIsEnableDepthTest(true);

            mStaticRect.getRenderState().setIsPolygonOffset(true);
            mStaticRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2.0f);

            mStaticRect.setRenderQueue(1);
            mStaticRect.setLayer(mStaticLayer);
        }

        mStaticRect.setVisibility(true);
    }

    private void runProgressAnimation(boolean run) {
        if (run) {
            // The tween is created once and reused while running; a repeat count of 1000000 keeps
            // it cycling until it is killed below.
            if (null == mProgressAnimation) {
                mProgressAnimation = new SceneNodeTweenAnimation(mProgressRect);
                mProgressAnimation.setFromTo(2, new Float(0f).floatValue(),
                        new Float(-6.2482786f).floatValue());
                mProgressAnimation.setDuration(2);
                mProgressAnimation.setRepeatCount(1000000);
                mProgressAnimation.setEasingInOutType(19);

                // A tag is taken only when this view holds none, so a view keeps its tag across
                // restarts until a kill resets it to 100. For example, a counter at 127 increments
                // to -128, which is 100 or less, so the tag becomes 101.
                if (mUserData <= 100) {
                    sUserData++;
                    if (sUserData <= 100) {
                        sUserData = 101;
                    }
                    mUserData = sUserData;
                }
                mProgressAnimation.setUserData(mUserData);
            }

            // start is called on every run request, including when the tween already exists.
            mProgressAnimation.start();
        } else {
            // Only an unfinished tween is considered for killing. In every stop path the reference
            // is dropped, so the next run builds a fresh tween.
            if (mProgressAnimation != null && !mProgressAnimation.isFinished()) {
                byte da = mProgressAnimation.getUserData();
                // Only kill the animation if it still belongs to this view
                if (mUserData == da) {
                    mProgressAnimation.kill();
                    mUserData = 100;
                }
            }

            mProgressAnimation = null;
        }
    }

    public DownloadState getDownloadState() {
        return mDownloadState;
    }

    /**
     * Requests are ignored when the state is unchanged or when DOWNLOADING arrives after COMPLETE,
     * so a completed icon does not return to downloading.
     */
    public void setDownloadState(DownloadState downloadState) {
        if (downloadState != mDownloadState
                && !(DownloadState.DOWNLOADING == downloadState
                        && DownloadState.COMPLETE == mDownloadState)) {
            // This also shows both rects through the setVisibility override; the cases below hide
            // the progress rect where it is not wanted.
            setVisibility(true);

            mPrevDownloadState = mDownloadState;

            switch (downloadState) {
                case PENDING:
                case PAUSE:
                case FAILED:
                case STOP: {
                    mProgressRect.setVisibility(false);
                    runProgressAnimation(false);
                }
                    break;
                case NEED_DOWNLOAD: {
                    mProgressRect.setVisibility(false);
                    runProgressAnimation(false);
                }
                    break;
                case INSTALLING: {
                    mProgressRect.setVisibility(true);
                    runProgressAnimation(true);
                }
                    break;
                case DOWNLOADING:
                    if (DownloadState.COMPLETE != mDownloadState) {
                        mProgressRect.setVisibility(true);
                        runProgressAnimation(true);
                    }
                    break;
                // Stops the tween and hides the view together with both rects.
                case COMPLETE: {
                    runProgressAnimation(false);
                    setVisibility(false);// Should disappear right now
                }
                    break;
                default:
                    break;
            }

            // The new state is stored before updatePageCell, because the texture name and the
            // composed bitmap both read mDownloadState.
            mDownloadState = downloadState;
            updatePageCell();
        }
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        // The static rect goes one above the base layer and the progress rect two above, so the
        // spinner sits over the static image. Both rects must already exist.
        mBaseLayer = layer;
        mStaticLayer = mBaseLayer + 1;
        mProgressLayer = mBaseLayer + 2;

        mStaticRect.setLayer(mStaticLayer);
        mProgressRect.setLayer(mProgressLayer);
    }

    @Override
    public void setTranslate(float x, float y, float z) {
        super.setTranslate(x, y, z);
        // The static rect is outside this view's subtree, so it gets the same translation directly
        // and its world transforms are refreshed now.
        mStaticRect.setTranslate(x, y, z);
        mStaticRect.updateWorldTransforms();
    }

    @Override
    public String getComposeTextureName() {
        // For example, view "app" in DOWNLOADING with index 17 gives "app_compose_DOWNLOADING_17".
        // Any change of state or index yields a new name, and so a separately cached texture.
        return getName() + "_compose_" + mDownloadState + "_" + mPercentIconIndex;
    }

    @Override
    public Bitmap createComposedBitmap() {
        // Every branch scales its source images to fill a download_back_size square; the integer
        // casts drop any fraction of that size.
        Bitmap result = null;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        switch(mDownloadState) {
            case NONE:
            case NEED_DOWNLOAD:
                result = Bitmap.createBitmap((int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size,
                        Bitmap.Config.ARGB_8888);
                Bitmap bg = Image.getBitmap(ResourceValue.path("download/mark_download_bg.png"));
                Bitmap arrow = Image.getBitmap(ResourceValue.path("download/app_download_arrow.png"));
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(
                        bg,
                        new Rect(0, 0, bg.getWidth(), bg.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                canvas.drawBitmap(
                        arrow,
                        new Rect(0, 0, arrow.getWidth(), arrow.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                break;
            case PENDING:
                result = Bitmap.createBitmap((int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size,
                        Bitmap.Config.ARGB_8888);
                Bitmap bg1 = Image.getBitmap(ResourceValue.path("download/mark_download_bg.png"));
                Bitmap gray_pb = Image.getBitmap(ResourceValue.path("download/app_download_cycle.png"));
                Canvas canvas2 = new Canvas(result);
                canvas2.drawBitmap(
                        bg1,
                        new Rect(0, 0, bg1.getWidth(), bg1.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                canvas2.drawBitmap(
                        gray_pb,
                        new Rect(0, 0, gray_pb.getWidth(), gray_pb.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                break;
            case INSTALLING:
                result = Bitmap.createBitmap((int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size,
                        Bitmap.Config.ARGB_8888);
                Bitmap bg2 = Image.getBitmap(ResourceValue.path("download/mark_download_bg.png"));
                Canvas canvas4 = new Canvas(result);
                canvas4.drawBitmap(
                        bg2,
                        new Rect(0, 0, bg2.getWidth(), bg2.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                break;
            case DOWNLOADING:
                if (mPercentIconIndex == 0) { // index == 0, no percent
                    // With no percent image, the background bitmap itself is returned unscaled
                    // instead of a new one.
                    result = Image.getBitmap(ResourceValue.path("download/mark_download_bg.png"));
                } else {
                    result = Bitmap.createBitmap((int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size,
                            Bitmap.Config.ARGB_8888);
                    Bitmap bg3 = Image.getBitmap(ResourceValue.path("download/mark_download_bg.png"));
                    Canvas canvas3 = new Canvas(result);
                    canvas3.drawBitmap(
                            bg3,
                            new Rect(0, 0, bg3.getWidth(), bg3.getHeight()),
                            new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                            p);

                    // Index 17 loads "download/loading_17.png", which is drawn over the
                    // background.
                    String name = String.format("download/loading_%s.png", mPercentIconIndex);
                    Bitmap unit_percent_bg = Image.getBitmap(ResourceValue.path(name));
                    canvas3.drawBitmap(
                            unit_percent_bg,
                            new Rect(0, 0, unit_percent_bg.getWidth(), unit_percent_bg.getHeight()),
                            new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                            p);
                }
                break;
            case PAUSE:
            case FAILED:
            case STOP:
                result = Bitmap.createBitmap((int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size,
                        Bitmap.Config.ARGB_8888);
                Bitmap bg5 = Image.getBitmap(ResourceValue.path("download/mark_download_bg.png"));
                Bitmap arrow1 = Image.getBitmap(ResourceValue.path("download/pause.png"));
                Canvas canvas5 = new Canvas(result);
                canvas5.drawBitmap(
                        bg5,
                        new Rect(0, 0, bg5.getWidth(), bg5.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                canvas5.drawBitmap(
                        arrow1,
                        new Rect(0, 0, arrow1.getWidth(), arrow1.getHeight()),
                        new Rect(0, 0, (int)mLayoutProp.download_back_size, (int)mLayoutProp.download_back_size),
                        p);
                break;
            case COMPLETE:
                // Nothing is shown once complete, but a non-null bitmap is still
                // needed, so return a 1x1 bitmap with alpha set to 0.
                result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                // Color.alpha(0) is 0, so the single pixel is fully transparent.
                result.eraseColor(Color.alpha(0));
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void clear(boolean cleanHardwareReource) {
        // Stops the tween and hides everything before detaching.
        runProgressAnimation(false);
        setVisibility(false);
        if (null != mStaticRect){
            mStaticRect.removeFromParent();
            // The static rect has its own parent, so it is removed and cleared separately from
            // this view.
            mStaticRect.clear(true);
        }

        removeFromParent();
        super.clear(cleanHardwareReource);
        // Nulling the rects makes updatePageCell and setVisibility skip them afterwards.
        mStaticRect = null;
        mProgressRect = null;
    }

    @Override
    public boolean isTransformedTouchPointInView(float x, float y) {
        // This view never reports a touch hit.
        return false;
    }

    public RectNode getStaticRect() {
        return mStaticRect;
    }

    public RectNode getProgressRect() {
        return mProgressRect;
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);

        // The null checks cover calls made before create or after clear.
        if (null != mStaticRect) {
            mStaticRect.setVisibility(visibility);
        }

        if (null != mProgressRect) {
            mProgressRect.setVisibility(visibility);
        }
    }

    @Override
    public void updatePageCell() {
        // Does nothing until create has built the static rect. A texture is composed only when
        // none is cached under the current name, so returning to an earlier state or percent
        // reuses its texture. New textures are marked recyclable.
        if (mStaticRect != null) {
            String imageName = getComposeTextureName();
            TextureManager tm = World.getInstance().getTextureManager();
            Texture t = tm.getTexture(imageName);
            if (t == null) {
                Bitmap bmap = createComposedBitmap();
                Texture t1 = new Texture(bmap);
                tm.setTexture(imageName, t1);
                t1.setCanRecycle(true);
            }
            mStaticRect.setImageName(imageName);

            // Asks the parent, if attached, to redisplay with the new image.
            if(getParent() != null) {
                getParent().setNeedDisplay();
            }
        }
    }

    public void setDownloadPercent(float percent) {
        // Values outside 0..1 are ignored. Otherwise 0.5 gives 0.5/0.0303 = 16.5, truncated to 16,
        // plus 1 = 17. An input of 0 gives 1 and 1 gives 34, so an accepted percent never yields
        // index 0.
        if (0 > percent || 1 < percent)return;

        mPercentIconIndex = (int)(percent/PERCENT_INTERVAL) + 1;
        updatePageCell();
    }

    public DownloadState getPrevDownloadState() {
        return mPrevDownloadState;
    }

    /**
     * Draws only the progress rect, and only when the view is visible, not culled by the camera,
     * and in NEED_DOWNLOAD, INSTALLING or DOWNLOADING.
     */
    @Override
    public void draw(Camera camera) {
        // If we aren't visible, give up.
        if (!isVisible()) {
            return;
        }

        // Check clipping
        if (cullWithCameraRect(camera)) {
            return;
        }

        // Only these states draw the progress rect.
        if (DownloadState.NEED_DOWNLOAD != mDownloadState
                && DownloadState.INSTALLING != mDownloadState
                && DownloadState.DOWNLOADING != mDownloadState) {
            return;
        }

        mProgressRect.draw(camera);
    }
}
