/*
 * Shows a download status icon whose look follows a da state: a composed bitmap for each state,
 * plus a progress RectNode that is visible and animated only while downloading. setDowloadState
 * drives every state change. It toggles the progress rect, starts or stops the animation through
 * runProgressAnimation, stores the state and calls updatePageCell. getComposeTextureName puts the
 * state into the texture name, and createComposedBitmap picks the images for that state. create()
 * must run before setDowloadState, which dereferences the rect that create() builds. clear()
 * forces COMPLETE so the animation stops before teardown.
 */
package com.mitara.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.bu;
import com.mitara.smengine.x;

public class DownloadView extends ActiveIconView {
    private static final dm log = dm.a(DownloadView.class);

    /**
     * Animation tag for this view, where 100 means none assigned. runProgressAnimation replaces it
     * with the next value of sUserData, and resets it to 100 when it stops an animation carrying
     * that tag.
     */
    private byte mUserData = 100;

    private RectNode mProgressRect;

    private da mDownloadState = da.NEED_DOWLOAD;
    private String mPackageName;

    /**
     * This counter is shared by every DownloadView, so views get distinct tags: the first view to
     * start an animation gets 101 and the next gets 102. Because it is a byte, the compound
     * increment wraps from 127 to -128.
     */
    private static byte sUserData = 100;

    private bu mProgressAnimation;

    /**
     * The progress rect draws one layer above the base layer set through setLayer.
     */
    private int mProgressLayer;
    private int mBaseLayer;

    private LayoutProperty mLayoutProp;

    public DownloadView(String key, String packageName, Cell cell) {
        super(key, cell);
        mPackageName = packageName;
        // This runs before mProgressRect exists, which is why setLayer checks it for null. The
        // stored layer is applied when the rect is created.
        setLayer(dq.c().a(cell.getLayStatus()).l);

        mLayoutProp = b_2.h(b_2.aB);
    }

    public void create() {
        createBoundingVolume();
        createProgressRect();

        // The field already starts as NEED_DOWLOAD, so this call leaves the state unchanged;
        // createProgressRect has already hidden the rect.
        setDowloadState(da.NEED_DOWLOAD);
    }

    private void createBoundingVolume() {
        setLocalBoundingVolume(
                -mLayoutProp.download_back_size / 2F,
                -mLayoutProp.download_back_size,
                mLayoutProp.download_back_size / 2F,
                mLayoutProp.download_back_size / 2F);
        updateGeometricState();
    }

    private void createProgressRect() {
        // The rect is built only once per view, and repeat calls just hide the existing rect.
        if (mProgressRect == null) {
            mProgressRect = RectNode.createSimpleTextureRect(mPackageName + "_downpro",
                    mLayoutProp.download_back_size, mLayoutProp.download_back_size, 0, true);
            mProgressRect.setImageName(gz.a("download/download_progress.png"));
            mProgressRect.setIsEnableBlend(true);
            mProgressRect.getRenderState().b(2);
            mProgressRect.getRenderState().k(true);
            mProgressRect.getRenderState().h(true);
            mProgressRect.getRenderState().a(-1.0F, -2.0F);
            mProgressRect.setRenderQueue(1);
            mProgressRect.setLayer(mProgressLayer);
            addChild(mProgressRect);
        }
        mProgressRect.setVisibility(false);
    }

    private void runProgressAnimation(boolean bIsPlay) {
        if (bIsPlay) {
            // The animation is created lazily. Stopping always drops the reference, so the next
            // start builds a fresh one.
            if (mProgressAnimation == null) {
                mProgressAnimation = new bu(mProgressRect);
                mProgressAnimation.a(2, Float.valueOf(0f), Float.valueOf(-6.2482786f));
                mProgressAnimation.b(2.0f);
                mProgressAnimation.b(1000000);
                mProgressAnimation.a(19);
                // A new tag is taken only while mUserData is at or below 100. Once a view has a
                // tag, later restarts reuse it unless a stop has reset it.
                if (mUserData <= 100) {
                    sUserData += 1;
                    mUserData = sUserData;
                }
                mProgressAnimation.a(mUserData);
            }
            mProgressAnimation.a();
        } else {
            // The animation is stopped only when c() is false and its j() still equals this view's
            // tag. In that case the tag resets to 100, so the next start takes a new one.
            if (mProgressAnimation != null && !mProgressAnimation.c()
                    && mUserData == mProgressAnimation.j()) {
                mProgressAnimation.b();
                mUserData = 100;
            }
            mProgressAnimation = null;
        }
    }

    public da getDownloadState() {
        return mDownloadState;
    }

    public void setDowloadState(da state) {
        // A call with the current state does nothing, leaving the rect, the animation and the page
        // cell untouched.
        if (state != mDownloadState) {
            switch(state){
                case NEED_DOWLOAD:
                    mProgressRect.setVisibility(false);
                    runProgressAnimation(false);
                    break;
                case DOWNLOADING:
                    // Moving from COMPLETE to DOWNLOADING keeps the rect hidden and starts no
                    // animation, though the state still becomes DOWNLOADING.
                    if (da.COMPLETE != mDownloadState) {
                        mProgressRect.setVisibility(true);
                        runProgressAnimation(true);
                    }
                    break;
                case PAUSE:
                    // PAUSE has no break and continues into FAILED, so it always hides the rect
                    // and stops the animation. The extra hide applies only when the previous state
                    // was DOWNLOADING.
                    if (da.DOWNLOADING == mDownloadState) {
                        mProgressRect.setVisibility(false);
                    }
                case FAILED:
                    mProgressRect.setVisibility(false);
                    runProgressAnimation(false);
                    break;
                case COMPLETE:
                    mProgressRect.setVisibility(false);
                    runProgressAnimation(false);
                    break;
                default:
                    break;
            }
            // The state is stored before updatePageCell runs, so that call already sees the new
            // state and compose texture name.
            mDownloadState = state;
            updatePageCell();
        }
    }

    @Override
    public void setLayer(int layer){
        super.setLayer(layer);
        mBaseLayer = layer;
        mProgressLayer = mBaseLayer + 1;
        if (mProgressRect != null) {
            mProgressRect.setLayer(mProgressLayer);
        }
    }

    @Override
    public String getComposeTextureName() {
        // Because the state is part of the name, a state change yields a different texture name
        // for the same view.
        return getName() + "_compose_" + mDownloadState;
    }

    @Override
    public boolean isTransformedTouchPointInView(float x, float y) {
        // This always returns false, so the view never counts a touch point as inside it.
        return false;
    }

    @Override
    public Bitmap createComposedBitmap() {
        Bitmap downloadBitmap = null;
        // FAILED falls through to default, so the method returns null in that state.
        switch (mDownloadState) {
            case NEED_DOWLOAD:
                // The sizes are cast to int, so a fractional download_back_size is truncated. The
                // background and the arrow are each stretched to fill the whole square.
                downloadBitmap = Bitmap.createBitmap((int) mLayoutProp.download_back_size,
                        (int) mLayoutProp.download_back_size, Bitmap.Config.ARGB_8888);
                Bitmap downloadBack = x.a(gz.a("download/download_bg.png"));
                Bitmap downloadArrow = x.a(gz.a("download/download_arrow.png"));

                Canvas composeCanvas = new Canvas(downloadBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                composeCanvas.drawBitmap(downloadBack, new Rect(0, 0, downloadBack.getWidth(),
                        downloadBack.getHeight()), new Rect(0, 0, (int) mLayoutProp.download_back_size,
                        (int) mLayoutProp.download_back_size), paint);
                composeCanvas.drawBitmap(downloadArrow, new Rect(0, 0, downloadArrow.getWidth(),
                        downloadArrow.getHeight()), new Rect(0, 0, (int) mLayoutProp.download_back_size,
                        (int) mLayoutProp.download_back_size), paint);

                break;
            case DOWNLOADING:
                // While downloading, only the background is composed; progress comes from the
                // separate animated rect.
                downloadBitmap = x.a(gz.a("download/download_bg.png"));
                break;
            case PAUSE:
                // When paused, a static progress image is drawn over the background in place of
                // the animated rect.
                downloadBitmap = Bitmap.createBitmap((int) mLayoutProp.download_back_size,
                        (int) mLayoutProp.download_back_size, Bitmap.Config.ARGB_8888);
                downloadBack = x.a(gz.a("download/download_bg.png"));
                Bitmap downloadProgress = x.a(gz.a("download/download_progress.png"));

                composeCanvas = new Canvas(downloadBitmap);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                composeCanvas.drawBitmap(downloadBack, new Rect(0, 0, downloadBack.getWidth(),
                        downloadBack.getHeight()), new Rect(0, 0, (int) mLayoutProp.download_back_size,
                        (int) mLayoutProp.download_back_size), paint);
                composeCanvas.drawBitmap(downloadProgress, new Rect(0, 0, downloadProgress.getWidth(),
                        downloadProgress.getHeight()), new Rect(0, 0, (int) mLayoutProp.download_back_size,
                        (int) mLayoutProp.download_back_size), paint);
                break;
            case COMPLETE:
                // A 1x1 bitmap erased to color 0, which is fully transparent, so a completed
                // download shows nothing.
                downloadBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                downloadBitmap.eraseColor(Color.alpha(0));
                break;
            default:
                break;
        }
        return downloadBitmap;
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
    public void clear(boolean removeFromParent) {
        // Forces COMPLETE first, so the animation stops and the rect is hidden before the base
        // class clears the view. If the view is already COMPLETE, nothing changes here.
        setDowloadState(da.COMPLETE);
        super.clear(removeFromParent);
    }
}
