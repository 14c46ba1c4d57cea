package com.mitara.launcher.view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import com.mitara.launcher.AssetManager;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.TextureBlendModularColorMaterial;

import java.io.IOException;
import java.io.InputStream;

public class Cell extends BaseNode {

    protected ItemInfo mItemInfo;
    protected RectNode mFlagMessageRect;
    protected RectNode mFlagNewRect;
    protected TextView mAppNameRect;
    protected Paint mAppNamePaint;
    protected ActiveIconView mActiveIconView;
    /**
     * When true, the background is drawn through mDisplayRect rather than tinted directly.
     */
    protected boolean mRenderBackgroundToRenderTarget = true;
    protected RectNode mBackgroundRect;
    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mCellIntoPageEditModeCover;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected RectNode mDisplayInnerShadowRect;
    protected Vector4f mInnerShadowSize_h = new Vector4f(0, 0, 1, 1);
    protected Vector4f mInnerShadowSize_v = new Vector4f(0, 0, 1, 1);
    protected Vector4f mInnerShadowAlphaRange_h = new Vector4f(1, 0, 0, 1);
    protected Vector4f mInnerShadowAlphaRange_v = new Vector4f(1, 0, 0, 1);
    protected RectNode mDisplayRect;

    protected RectNode mMultiSelectedCoverBackgroundRectForActiveIcon;

    protected LayoutProperty mLayoutProp;

    protected DownloadView mDownloadView;

    /**
     * Last colour applied outside a theme-change animation.
     */
    private Vector4f mCurrentColor = new Vector4f(1,1,1,1);

    /**
     * Non-Gaussian themes lazily build the edit-mode and multi-select covers and reset the rects
     * to white. Gaussian themes free the covers, clear their show flags and dim the rects when the
     * parent page status is 1.
     */
    public void applyTheme() {
        if (!Constants.sIsGaussianTheme) {
            if (mCellIntoPageEditModeCover == null) {
                createCellIntoPageEditModeCover();
            }
            if (mCellIntoPageEditModeAnimationCover == null) {
                createCellIntoPageEditModeAnimationCover();
            }
            if (mMultiSelectedCoverBackgroundRectForActiveIcon == null) {
                createMultiSelectCoverForActiveIcon();
            }

            if (mBackgroundRect != null)
                mBackgroundRect.setColor(1, 1, 1, 1);
            if (mForegroundRect != null)
                mForegroundRect.setColor(1, 1, 1, 1);
            if (mForegroundOverlapRect != null)
                mForegroundOverlapRect.setColor(1,1, 1, 1);
        } else {
            if (mCellIntoPageEditModeCover != null) {
                mCellIntoPageEditModeCover.clear(true);
                mCellIntoPageEditModeCover = null;
                setShowCellIntoPageEditModeCover(false);
            }
            if (mCellIntoPageEditModeAnimationCover != null) {
                mCellIntoPageEditModeAnimationCover.clear(true);
                mCellIntoPageEditModeAnimationCover = null;
                setShowCellIntoPageEditModeAnimationCover(false);
            }
            if (mMultiSelectedCoverBackgroundRectForActiveIcon != null) {
                mMultiSelectedCoverBackgroundRectForActiveIcon.clear(true);
                mMultiSelectedCoverBackgroundRectForActiveIcon = null;
                setShowMultiSelectCoverForActiveIcon(false);
            }

            if ((getParent() instanceof Page || getParent() instanceof PageWithRenderTarget)) {
                if (1 == ((Page) getParent()).getPageStatus()) {
                    if (mBackgroundRect != null)
                        mBackgroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mForegroundRect != null)
                        mForegroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    if (mForegroundOverlapRect != null)
                        mForegroundOverlapRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                }

            }

        }

        if(mForegroundRect != null && mForegroundRect.getMaterial() != null){
            TextureBlendModularColorMaterial m = (TextureBlendModularColorMaterial) mForegroundRect.getMaterial();
            // Uses the same grey for r, g and b, with alpha fixed at 1.
            m.setBlendColor(Constants.sIconBlendColor,Constants.sIconBlendColor,Constants.sIconBlendColor,1);

            if(mForegroundOverlapRect != null && mForegroundOverlapRect.getMaterial() != null){
            TextureBlendModularColorMaterial mf = (TextureBlendModularColorMaterial) mForegroundRect.getMaterial();
            mf.setBlendColor(Constants.sIconBlendColor,Constants.sIconBlendColor,Constants.sIconBlendColor,1);
            }
        }

        // The name rect is rebuilt after the colours change so it picks up the new theme.
        removeChangeThemeNode();
        refreshAppName();
        setNeedDisplay();
    }


    public void applyGaussianDarkLight(){
        refreshAppName();
        setNeedDisplay();
    }

    /**
     * Rebuilds the name only if one already exists. It is detached before being cleared.
     */
    public void refreshAppName() {
        if(mAppNameRect != null) {
            mAppNameRect.removeFromParent();
            mAppNameRect.clear(true);
            createAppNameRect();
        }
    }

    /**
     * The message flag is attached only in single-page mode when the item has unread messages. In
     * other modes, only the show flag changes.
     */
    public void updateFlagVisibility() {
        if (Constants.SHOW_MESSAGE_FLAG) {
            setShowMessageFlag(true);
            if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode) {
                if (mFlagMessageRect != null && mItemInfo != null && mItemInfo.messagesNumber > 0) {
                    // Guards against adding the flag to the scene twice.
                    if (mFlagMessageRect.getParent() == null) {
                        addChild(mFlagMessageRect);
                    }
                    if(!mFlagMessageRect.isVisible()){
                        mFlagMessageRect.setVisibility(true);
                    }
                    mFlagMessageRect.setColor(1, 1, 1, 1);
                    updateGeometricState();
                }
            }
        } else {
            setShowMessageFlag(false);
            if (mFlagMessageRect != null && mItemInfo != null && mItemInfo.messagesNumber > 0) {
                mFlagMessageRect.removeFromParent();
                mFlagMessageRect.setVisibility(false);
                updateGeometricState();
            }
        }
        // Always requests a redraw, even when no flag node changed.
        World.getInstance().updateGLView();
    }

    /**
     * Renders background, icon and optional title into one bitmap and returns its encoded bytes.
     * Returns null when the background asset cannot be opened.
     */
    public byte[] drawCell(Context context){
        String path = "";
        if(mItemInfo.isDockItem()){
            path = ResourceValue.path("dock_back.png", true);
        }else{
            // Cell indexes start at 0 and asset names at 1, so cell 0 uses back1.png.
            int index = getCellIndex() + 1;
            path = ResourceValue.path("back",true) + index + ".png";
        }
        InputStream is = null;

        try {
            is = AssetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if( is == null){
            return null;
        }

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);

        LayoutProperty prop =  Constants.mode(Constants.sPageMode);
        Bitmap back = BitmapFactory.decodeStream(is);

        int backw = back.getWidth();
        int backh = back.getHeight();

        if(mBackgroundRect.getParent() == null){
            this.addChild(mBackgroundRect);
            mBackgroundRect.updateWorldTransforms();
            mBackgroundRect.updateGeometricState();
        }

        Vector3f posBack = new Vector3f();
        mBackgroundRect.getWorldTranslate(posBack);
        Vector3f size = mBackgroundRect.getWorldTransform().getScale().clone();


        // World scale is a half-extent, so the pixel size is twice it. For example, a scale.x of
        // 60 gives a 120 px wide bitmap.
        int destBackw = (int)(size.x*2);
        int destBackh = (int)(size.y*2);

        if(mBackgroundRect.getParent() != null){
            mBackgroundRect.removeFromParent();
            mBackgroundRect.updateWorldTransforms();
        }

        Bitmap bitmap;
        Canvas canvas;

        if(mItemInfo.isDockItem()){
            //from back.png create a dock.png
            //the height should be different
            destBackh = (int)prop.dock_height;
            bitmap = Bitmap.createBitmap(destBackw, destBackh, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            int bh;
            if(destBackh < back.getHeight()){
                bh = destBackh;
            }else{
                bh = back.getHeight();
            }

            // Converts the centre-origin world x to a left-origin pixel column. For example, with
            // screen_width 1080 and posBack.x -300, x is 240.
            float x = posBack.x + Constants.screen_width/2;
            Bitmap bk;
            // If the strip would run past the right edge of the source, the rightmost destBackw
            // pixels are taken instead.
            if((x > back.getWidth()) || (destBackw + x > back.getWidth())){
                //y always be ZERO
                bk = Bitmap.createBitmap(back, back.getWidth() - destBackw, 0, destBackw, bh);
            }else{
                bk = Bitmap.createBitmap(back, (int)x, 0, destBackw, bh);
            }
            // The cropped strip may be shorter than the dock (bh < destBackh), so it is stretched
            // to the full height.
            canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight() ), new Rect(0, 0, destBackw, destBackh) ,p);
            bk.recycle();
        }else{
            bitmap = Bitmap.createBitmap(destBackw, destBackh, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(back, new Rect(0, 0, backw, backh), new Rect(0,0,destBackw,destBackh), p);
        }

        byte[] data = mItemInfo.iconData;
        String title = mItemInfo.title;

        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        if(mForegroundRect.getParent() == null){
            this.addChild(mForegroundRect);
            mForegroundRect.updateWorldTransforms();
        }

        Vector3f posIcon = new Vector3f();
        mForegroundRect.getWorldTranslate(posIcon);
        Vector3f sizeIcon = mForegroundRect.getWorldTransform().getScale().clone();

        // The cast binds before the multiply, so the scale is truncated first: 45.7 gives 90, not
        // 91.
        int destIconw = (int)sizeIcon.x * 2;
        int destIconh = (int)sizeIcon.y * 2;

        if(mForegroundRect.getParent() != null){
            mForegroundRect.removeFromParent();
            mForegroundRect.updateWorldTransforms();
            mForegroundRect.updateGeometricState();
        }


        int iconw = icon.getWidth();
        int iconh = icon.getHeight();
        // Centres the icon horizontally. For example, a 120 px back and a 90 px icon give ix 15.
        int ix = (int)((destBackw - destIconw)/2.0f);
        int iy ;

        if(mItemInfo.isDockItem()){
            //y is from bottom to up. ARGB is from up to bottom.
            iy = (int)(destBackh - (posIcon.y + Constants.screen_height/2) - (destIconh)/2) ;
        }else{
            // Centred vertically, then moved by the icon's offset from the background centre.
            // World y grows upward, so the offset is subtracted. For example, 120 and 90 with an
            // offset of 10 give iy 5.
            iy = Math.round((destBackh - destIconh)/2.0f - (posIcon.y - posBack.y));
        }

        canvas.drawBitmap(icon, new Rect(0, 0, iconw, iconh), new Rect(ix, iy, ix + destIconw, iy + destIconh),p);

        // The title is baked in only for page modes 1 and 4, when titles are shown and a name rect
        // exists.
        if((1 == Constants.sPageMode || 4 == Constants.sPageMode) && !LauncherPreferences.isHideAppTitle() && title != null  && mAppNameRect != null){
            //handle the title
            Vector3f pos = new Vector3f();
            mAppNameRect.getWorldTranslate(pos);
            float tx;
            float ty;

            if(mItemInfo.isDockItem()){
                tx = pos.x;
                ty = destBackh - pos.y - mAppNameRect.getHeight() - posBack.y;
            }else{
                tx = pos.x - posBack.x - mAppNameRect.getWidth()/2.0f + destBackw/2.0f;
                ty = Math.round(posBack.y + destBackh/2.0f - pos.y - mAppNameRect.getHeight()/2.0f);
            }

            int ascent = (int)Math.ceil(-(com.mitara.launcher.view.TextView.sAppPaint.ascent()));
            int descent = (int)Math.ceil(com.mitara.launcher.view.TextView.sAppPaint.descent());
            int measuredTextWidth = (int)Math.ceil(com.mitara.launcher.view.TextView.sAppPaint.measureText(title));
            int textHeight = ascent + descent;
            // The text bitmap is never wider than a cell. Longer titles are cut with a trailing
            // ellipsis to fit.
            int textWidth = Math.min((int)prop.cell_width, measuredTextWidth);
            String newText = TextUtils.ellipsize(title, new TextPaint(com.mitara.launcher.view.TextView.sAppPaint), textWidth, TextUtils.TruncateAt.END).toString();
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            float descenta = com.mitara.launcher.view.TextView.sAppPaint.descent();

            Bitmap bmap = Bitmap.createBitmap(textWidth, textHeight, config);
            Canvas canvasa = new Canvas(bmap);
            // The baseline sits one descent above the bottom, so descenders stay inside the
            // bitmap.
            canvasa.drawText(newText, 0, textHeight - descenta, com.mitara.launcher.view.TextView.sAppPaint);
            // The text bitmap is stretched into the name rect's own width and height.
            canvas.drawBitmap(bmap, new Rect(0, 0, bmap.getWidth(), bmap.getHeight()), new Rect((int)tx, (int)ty, (int)tx + (int)mAppNameRect.getWidth(), (int)ty + (int)mAppNameRect.getHeight()), p);

            bmap.recycle();
        }
        // Must run before bitmap is recycled below.
        byte[] bd = Utils.Bitmap2Bytes(bitmap);

        back.recycle();
        bitmap.recycle();
        icon.recycle();

        return bd;
    }

    public void setAppNamePaint(Paint paint) {
        mAppNamePaint = paint;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        // While a theme change animates, only the node itself takes the colour. mCurrentColor and
        // the children keep the last colour set outside the animation.
        if (!ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
            mCurrentColor.set(r,g,b,a);
            // When the background renders to a render target, the display rect carries the colour.
            // Background, foreground and download rects are tinted only when it does not.
            if (mDisplayRect != null && mRenderBackgroundToRenderTarget) {
                mDisplayRect.setColor(r, g, b, a);
            }
            if ( mAppNameRect != null) {
                mAppNameRect.getTextView().setColor(r,g,b,a);
            }
            if ( mFlagMessageRect!= null) {
                mFlagMessageRect.setColor(r, g, b, a);
            }
            if (mFlagNewRect != null) {
                mFlagNewRect.setColor(r, g, b, a);
            }
            if (mActiveIconView!=null) {
                mActiveIconView.setColor(r,g,b,a);
            }
            if (!mRenderBackgroundToRenderTarget){
                if (mBackgroundRect != null) {
                    mBackgroundRect.setColor(r, g, b, a);
                }
                if (mForegroundRect != null) {
                    mForegroundRect.setColor(r, g, b, a);
                }
                if (mForegroundOverlapRect != null){
                    mForegroundOverlapRect.setColor(r,g,b,a);
                }
                if (mDownloadView != null){
                    mDownloadView.getStaticRect().setColor(r, g, b, a);
                }
            }
        }
    }

    /**
     * Recomputes the inner shadow for one animation frame from the depth of the four neighbouring
     * cells. Does nothing without mDisplayInnerShadowRect.
     */
    public void updateUnlockAnimationOneFrame() {
        if (mDisplayInnerShadowRect != null) {
            // Left and up edges run from 0 inward, right and down edges from 1 inward. With no
            // neighbour on any side, the vectors are (0,0,1,1).
            float myZ = getLocation().z;
            float innerShadowWidth = mLayoutProp.cell_width * 3;
            //set h
            Cell leftBrother = getLeftBrother();
            float leftInnerShadowStart = 0;
            if (leftBrother != null) {
                float leftBrotherLocationZ = leftBrother.getLocation().z;
                // A neighbour that is not in front gives a zero-width shadow on that edge.
                if (leftBrotherLocationZ <= myZ) {
                    mInnerShadowSize_h.x = 0;
                    mInnerShadowSize_h.y = leftInnerShadowStart;
                } else {
                    // The shadow width grows with how far the neighbour stands in front, scaled by
                    // three cell widths. For example, cell_width 100 and a z gap of 60 give 0.2,
                    // so h becomes (0, 0.2, ...).
                    float para = ((leftBrotherLocationZ -  myZ) / innerShadowWidth);
                    mInnerShadowSize_h.x = leftInnerShadowStart;
                    mInnerShadowSize_h.y = leftInnerShadowStart + para;
                }
            } else {
                mInnerShadowSize_h.x = 0;
                mInnerShadowSize_h.y = 0;
            }
            float rightInnerShadowStart = 1;
            Cell rightBrother = getRightBrother();
            if (rightBrother != null) {
                float rightBrotherLocationZ = rightBrother.getLocation().z;
                if (rightBrotherLocationZ <= myZ) {
                    mInnerShadowSize_h.z = rightInnerShadowStart;
                    mInnerShadowSize_h.w = rightInnerShadowStart;
                } else {
                    float para = ((rightBrotherLocationZ - myZ) / innerShadowWidth);
                    mInnerShadowSize_h.z = rightInnerShadowStart - para;
                    mInnerShadowSize_h.w = rightInnerShadowStart;
                }
            } else {
                mInnerShadowSize_h.z = 1;
                mInnerShadowSize_h.w = 1;
            }

            //set v
            float upInnerShadowStart = 0;
            Cell upBrother = getUpBrother();
            if (upBrother != null) {
                float upBrotherLocationZ = upBrother.getLocation().z;
                if (upBrotherLocationZ <= myZ) {
                    mInnerShadowSize_v.x = 0;
                    mInnerShadowSize_v.y = upInnerShadowStart;
                } else {
                    float para = ((upBrotherLocationZ - myZ) / innerShadowWidth);
                    mInnerShadowSize_v.x = upInnerShadowStart;
                    mInnerShadowSize_v.y = upInnerShadowStart + para;
                }
            } else {
                mInnerShadowSize_v.x = 0;
                mInnerShadowSize_v.y = 0;
            }

            float downInnerShadowStart = 1;
            Cell downBrother = getDownBrother();
            if (downBrother != null) {
                float downBrotherLocationZ = downBrother.getLocation().z;
                if (downBrotherLocationZ <= myZ) {
                    mInnerShadowSize_v.z = downInnerShadowStart;
                    mInnerShadowSize_v.w = downInnerShadowStart;
                } else {
                    float para = ((downBrotherLocationZ - myZ) / innerShadowWidth);
                    mInnerShadowSize_v.z = downInnerShadowStart - para;
                    mInnerShadowSize_v.w = downInnerShadowStart;
                }
            } else {
                mInnerShadowSize_v.z = 1;
                mInnerShadowSize_v.w = 1;
            }

            // Alpha ranges are reset every frame; only the sizes vary.
            mInnerShadowAlphaRange_h.set(1, 0, 0, 1);
            mInnerShadowAlphaRange_v.set(1, 0, 0, 1);

            setInnerShadowSize_H(mInnerShadowSize_h.x, mInnerShadowSize_h.y, mInnerShadowSize_h.z, mInnerShadowSize_h.w);
            setInnerShadowSize_V(mInnerShadowSize_v.x, mInnerShadowSize_v.y, mInnerShadowSize_v.z, mInnerShadowSize_v.w);

            setInnerShadowAlphaRange_H(mInnerShadowAlphaRange_h.x, mInnerShadowAlphaRange_h.y, mInnerShadowAlphaRange_h.z, mInnerShadowAlphaRange_h.w);
            setInnerShadowAlphaRange_V(mInnerShadowAlphaRange_v.x, mInnerShadowAlphaRange_v.y, mInnerShadowAlphaRange_v.z, mInnerShadowAlphaRange_v.w);
        }
    }

    private Cell getLeftBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        // Returns null when the index is a multiple of page_cell_row_num, or when there is no
        // parent.
        if (index % mLayoutProp.page_cell_row_num != 0) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index - 1);
            }
        }
        return brother;
    }

    private Cell getRightBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        if ((index + 1) % mLayoutProp.page_cell_row_num != 0) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index + 1);
            }
        }
        return brother;
    }

    private Cell getUpBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        int dIndex = (int) Math.floor((float) index / mLayoutProp.page_cell_col_num);
        if (dIndex != 0) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index - mLayoutProp.page_cell_col_num);
            }
        }
        return brother;
    }

    private Cell getDownBrother() {
        Cell brother = null;
        int index = Page.getCellIndex(getRowIndex(), getColIndex());
        int dIndex = (int) Math.floor((float) index / mLayoutProp.page_cell_col_num);
        // Returns null when dIndex equals page_cell_col_num - 1.
        if (dIndex != mLayoutProp.page_cell_col_num - 1) {
            Page page = (Page) getParent();
            if (page != null) {
                brother = page.getCell(index + mLayoutProp.page_cell_col_num);
            }
        }
        return brother;
    }


    /**
     * setDown/setUp fire only on a real state change. super is called last, so isPressed() still
     * reports the old state during the checks.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (isEmptyCell()) {
            super.setPressed(pressed);
        } else {
            if (!isPressed() && pressed) {
                // Dock items in edit mode get no down/up feedback.
                if (getItemInfo() == null || !MainView.getInstance().isEditMode() || !getItemInfo().isDockItem()) {
                    setDown();
                }
            } else if (isPressed() && !pressed) {
                if (getItemInfo() == null || !MainView.getInstance().isEditMode() || !getItemInfo().isDockItem()) {
                    setUp();
                }
            }
            super.setPressed(pressed);
        }
    }

    public void adjustIconForMode(int targetMode) {
        if(isEmptyCell()) return;
        Vector3f pos;
        pos = mForegroundRect.getLocation();
        float newLocY = 0f;
        // Multi-page mode drops the icon 15 units below its normal position.
        if(Constants.MULTI_PAGE_MODE == targetMode){
            newLocY = -15.0f;
        }

        float iconY = Constants.icon_view_off_set_y;


        // With app names hidden there is no name below, so the icon offset is dropped.
        if(!Constants.SHOW_APP_NAME){
            iconY = 0;
        }

        mForegroundRect.setTranslate(pos.x, iconY + newLocY, pos.z);
        mForegroundRect.updateWorldTransforms();
        float fy = getIconDeltay();
        // The overlap rect, active icon and download view follow getIconDeltay() rather than
        // iconY.
        if(mForegroundOverlapRect != null){
            mForegroundOverlapRect.setTranslate(pos.x, fy + newLocY, pos.z);
            mForegroundOverlapRect.updateWorldTransforms();
        }
        if (mActiveIconView!=null) {
            mActiveIconView.setTranslate(pos.x, fy + newLocY, pos.z);
            mActiveIconView.updateWorldTransforms();
        }
        if(mDownloadView != null){
            mDownloadView.setTranslate(mLayoutProp.download_offsetx, mLayoutProp.download_offsety+fy, 0);
            mDownloadView.updateWorldTransforms();
        }
        updateGeometricState();
        setNeedDisplay();
    }

}
