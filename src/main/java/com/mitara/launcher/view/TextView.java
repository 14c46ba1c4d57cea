/*
 * A scene-graph node that shows one string as a textured rectangle built by
 * RectNode.createTextRect, with an optional background rectangle beside it. Render target,
 * viewport, render queue and draw calls on the node are forwarded to those two children. Static
 * Paint fields hold the shared text styles: initTextPaints builds them from Constants for the
 * current page mode, applyTheme later rewrites their colours and shadows in place, and
 * createTempPaintForTheme builds separate preview paints from a Theme's resources. updateText
 * swaps the text rectangle for a new one and carries over its layer, queue, material and z, while
 * clear(true) also deletes the texture named after mText.
 */
package com.mitara.launcher.view;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.World;
import com.mitara.smengine.mymaterial.Material;

public class TextView extends SceneNode {

    private static final LOG log = LOG.getInstance(TextView.class);
    /**
     * Fallback style used by the constructor when no paint is passed. The static block sets it
     * once: size 40, bold, white, with a translucent black shadow of radius 4 offset 3 down.
     */
    public static final Paint sDefaultPaint = new Paint();
    private RectNode mTextRect;
    private RectNode mBackground;
    private int mMaxWidth;
    private int mMaxHeight;
    private String mText;
    private Paint mTextPaint;

    /**
     * Preview paints filled by createTempPaintForTheme. applyTheme resets both to null.
     */
    public static Paint sPageTitlePaintTemp;
    public static Paint sAppPaintTemp;

    /**
     * These stay null until initTextPaints runs, and applyTheme skips any that are still null.
     */
    public static Paint sAppPaint;
    public static Paint sFloatAppPaint;
    public static Paint sPageTitlePaint;
    public static Paint sEnoughSpacePaint;
    public static Paint sMultiSlectPaint;
    public static Paint sBadgePaint;
    static {
        sDefaultPaint.setTextSize(40);
        sDefaultPaint.setAntiAlias(true);
        sDefaultPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sDefaultPaint.setFilterBitmap(true);
        sDefaultPaint.setShadowLayer(4f, 0f, 3f, 0xaa000000);
        // setARGB comes last, so the text itself is opaque white; the shadow colour set just above
        // is a separate value.
        sDefaultPaint.setARGB(0xff, 0xff, 0xff, 0xff);
    }

    /**
     * Each call allocates new Paint objects rather than editing the old ones, so any holder of an
     * earlier reference keeps the earlier style. The font size comes from the current page mode's
     * layout values.
     */
    public static void initTextPaints() {
        int font_size = Constants.mode(Constants.sPageMode).text_font_size;

        sAppPaint = new Paint();
        sAppPaint.setTextSize(font_size);
        sAppPaint.setAntiAlias(true);
        sAppPaint.setStyle(Paint.Style.FILL);
        // Bold is applied only when the flag is exactly 1; any other value leaves the default
        // typeface.
        if (Constants.app_text_bold == 1) {
            sAppPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        sAppPaint.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                Constants.app_text_shadow_dy, Constants.app_text_shadow_color);
        sAppPaint.setColor(Constants.app_text_color);

        sPageTitlePaint = new Paint();
        sPageTitlePaint.setTextSize(font_size);
        sPageTitlePaint.setAntiAlias(true);
        sPageTitlePaint.setTypeface(Typeface.defaultFromStyle(1));
        sPageTitlePaint.setStyle(Paint.Style.FILL);
        sPageTitlePaint.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                Constants.app_text_shadow_dy, Constants.page_title_text_shadow_color);
        sPageTitlePaint.setColor(Constants.page_title_text_color);

        // The floating-app paint takes its own size from the mode and uses a fixed white colour
        // and a fixed faint shadow. applyTheme never touches it, so theme changes do not alter it.
        sFloatAppPaint = new Paint();
        float textSize = Constants.mode(Constants.sPageMode).float_text_font_size;
        sFloatAppPaint.setTextSize(textSize);
        sFloatAppPaint.setAntiAlias(true);
        sFloatAppPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        sFloatAppPaint.setFilterBitmap(true);
        sFloatAppPaint.setShadowLayer(0.15f, 0f, -2f, 0x33000000);
        sFloatAppPaint.setARGB(0xff, 0xff, 0xff, 0xff);

        sEnoughSpacePaint = new Paint();
        // The text size and every shadow value are doubled here. For example, a mode font size of
        // 30 gives 60, and a shadow radius r with offset dy becomes 2r with offset 2dy; applyTheme
        // keeps the same doubling.
        sEnoughSpacePaint.setTextSize(font_size * 2);
        sEnoughSpacePaint.setAntiAlias(true);
        sEnoughSpacePaint.setFilterBitmap(true);
        sEnoughSpacePaint.setShadowLayer(Constants.app_text_shadow_radius * 2,
                Constants.app_text_shadow_dx * 2,
                Constants.app_text_shadow_dy * 2,
                Constants.app_text_shadow_color);
        sEnoughSpacePaint.setColor(Constants.app_text_color);

        sMultiSlectPaint = new Paint();
        sMultiSlectPaint.setTextSize(font_size);
        sMultiSlectPaint.setAntiAlias(true);
        sMultiSlectPaint.setStyle(Paint.Style.FILL);
        sMultiSlectPaint.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                Constants.app_text_shadow_dy, Constants.app_text_shadow_color);
        sMultiSlectPaint.setColor(Constants.app_text_color);

        // The badge paint is sized by the mode's flag message text size, fixed to bold white, and
        // left out of applyTheme.
        sBadgePaint = new Paint();
        sBadgePaint.setTextSize(Constants.mode(Constants.sPageMode).flag_message_textsize);
        sBadgePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sBadgePaint.setFilterBitmap(true);
        sBadgePaint.setShadowLayer(0.1f, 0f, -2f, 0x4c000000);
        sBadgePaint.setAntiAlias(true);
        sBadgePaint.setARGB(0xff, 0xff, 0xff, 0xff);

    }

    /**
     * A null text becomes a single space and a null paint becomes sDefaultPaint, so mText and
     * mTextPaint are never null after construction. The paint and the size limits are stored
     * because updateText rebuilds the rectangle from them.
     */
    public TextView(String name, String text, float z, Paint textPaint, int maxWidth, int maxHeight) {
        super(name);
        if (text == null) {
            text = " ";
        }
        if (textPaint == null) {
            textPaint = sDefaultPaint;
        }
        mTextPaint = textPaint;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mText = text;
        setName(name);

        initTextView(name + "_mTextRect", text, z, textPaint, mMaxWidth, mMaxHeight);
    }

    /**
     * Builds the text rectangle and gives it render queue 0. The negative polygon offset (-1, -2)
     * pulls its depth toward the camera, so it wins the depth test against a background lying on
     * the same plane. Blending is on so the glyph edges mix with whatever is behind them. The
     * rectangle is assigned to mTextRect before it is added as a child, so the getters and
     * forwarding methods see it at once.
     */
    private void initTextView(String name, String text, float z, Paint textPaint, int maxWidth, int maxHeight) {
        mTextRect = RectNode.createTextRect(name + "_mTextRect", text, z, textPaint, true, maxWidth, maxHeight);
        mTextRect.setRenderQueue(0);
        mTextRect.getRenderState().setIsPolygonOffset(true);
        mTextRect.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
        mTextRect.getRenderState().setIsEnableBlend(true);
        mTextRect.getRenderState().setIsEnableDepthTest(true);
        mTextRect.getRenderState().setBlendMode(2);
        mTextRect.getRenderState().setIsUseVBO(true);

        Material material = mTextRect.getMaterial();
        // Mipmapping is turned off for material slot 0 of the text texture.
        material.setIsUseMipmap(0, false);

        addChild(mTextRect);

        // The geometric state is refreshed right after the rectangle is attached, so its transform
        // is valid before the first draw.
        mTextRect.updateGeometricState();
    }

    /**
     * Attaches the given rectangle as a child and places it by a translation relative to this
     * node, then refreshes its geometry. The earlier mBackground reference is overwritten.
     */
    public void setBackground(RectNode background, float xTrans, float yTrans, float zTrans) {
        mBackground = background;
        addChild(mBackground);
        mBackground.setTranslate(xTrans, yTrans, zTrans);
        mBackground.updateGeometricState();
    }

    /**
     * Creates a textured background rectangle of the given size from an image path. zTrans is used
     * both as the rectangle's z when it is created and as its translation.
     */
    public void setBackground(String resPath, float width, float height, float xTrans, float yTrans, float zTrans) {
        if (mText == null) {
            throw new RuntimeException("Text is not ready yet");
        }

        RectNode back = RectNode.createSimpleTextureRect("text_bg", width, height, zTrans, true);
        back.setImageName(resPath);

        // The background gets the same render-state setup as the text: the same polygon offset,
        // with blending and depth testing on.
        back.setRenderQueue(0, true);
        back.getRenderState().setIsPolygonOffset(true);
        back.getRenderState().setPolygonOffsetFactorUnits(-1f, -2f);
        back.getRenderState().setIsEnableBlend(true);
        back.getRenderState().setIsEnableDepthTest(true);

        setBackground(back, xTrans, yTrans, zTrans);
    }

    /**
     * Returns 0 when there is no text rectangle. Otherwise the size is whatever createTextRect
     * produced for the text within the max width and height.
     */
    public float getWidth() {
        return mTextRect == null ? 0 : mTextRect.getWidth();
    }

    public float getHeight() {
        return mTextRect == null ? 0 : mTextRect.getHeight();
    }

    public void doLayout() {
    }

    /**
     * Pushes the target and the viewport's x, y, w and h into both children. vp is dereferenced
     * whenever either child exists, so it must not be null then.
     */
    public void setRenderTarget(RenderTarget target, ViewPort vp) {
        if (mTextRect != null) {
            mTextRect.setRenderTarget(target);
            mTextRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        }
        if (mBackground != null) {
            mBackground.setRenderTarget(target);
            mBackground.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
        }
    }

    @Override
    public void setRenderTarget(RenderTarget target) {
        if (target != null) {
            ViewPort vp = target.getViewPort(0, 0);
            if (mTextRect != null) {
                mTextRect.setRenderTarget(target);
                mTextRect.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            }
            if (mBackground != null) {
                mBackground.setRenderTarget(target);
                mBackground.setViewPort(vp.x(), vp.y(), vp.w(), vp.h());
            }
        } else {
            if (mTextRect != null) {
                mTextRect.setRenderTarget(null);
                mTextRect.setViewPort(null);
            }
            if (mBackground != null) {
                mBackground.setRenderTarget(null);
                mBackground.setViewPort(null);
            }
        }
    }

    @Override
    public void setViewPort(ViewPort vp) {
        if (mTextRect != null) {
            mTextRect.setViewPort(vp);
        }
        if (mBackground != null) {
            mBackground.setViewPort(vp);
        }
    }

    @Override
    public void setViewPort(int x, int y, int w, int h) {
        if (mTextRect != null) {
            mTextRect.setViewPort(x, y, w, h);
        }
        if (mBackground != null) {
            mBackground.setViewPort(x, y, w, h);
        }
    }

    @Override
    public void setRenderQueue(int rq) {
        if (mTextRect != null) {
            mTextRect.setRenderQueue(rq);
        }
        if (mBackground != null) {
            mBackground.setRenderQueue(rq);
        }
    }

    @Override
    public void draw(Camera camera) {
        if (!isVisible() || cull(camera)) {
            return;
        }
        if (mTextRect != null) {
            mTextRect.draw(camera);
        }
        if (mBackground != null) {
            mBackground.draw(camera);
        }
    }

    public RectNode getTextView() {
        return mTextRect;
    }

    public String getText () {
        return mText;
    }

    public RectNode getBackground() {
        return mBackground;
    }

    /**
     * Edits the existing paint objects in place with the current Constants values, so holders of
     * these references see the new colours and shadows. Null paints are skipped, so nothing
     * changes before initTextPaints has run. Both preview paints are dropped at the end.
     */
    public static void applyTheme() {
        if (sAppPaint != null) {
            sAppPaint.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                    Constants.app_text_shadow_dy, Constants.app_text_shadow_color);
            sAppPaint.setColor(Constants.app_text_color);
        }
        if (sPageTitlePaint != null) {
            sPageTitlePaint.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                    Constants.app_text_shadow_dy, Constants.page_title_text_shadow_color);
            sPageTitlePaint.setColor(Constants.page_title_text_color);
        }
        if (sEnoughSpacePaint != null) {
            sEnoughSpacePaint.setShadowLayer(Constants.app_text_shadow_radius * 2,
                    Constants.app_text_shadow_dx * 2, Constants.app_text_shadow_dy * 2,
                    Constants.app_text_shadow_color);
            sEnoughSpacePaint.setColor(Constants.app_text_color);
        }
        if (sMultiSlectPaint != null) {
            sMultiSlectPaint.setShadowLayer(Constants.app_text_shadow_radius,
                    Constants.app_text_shadow_dx, Constants.app_text_shadow_dy, Constants.app_text_shadow_color);
            sMultiSlectPaint.setColor(Constants.app_text_color);
        }
        sAppPaintTemp = null;
        sPageTitlePaintTemp = null;
    }

    public static void applyGaussianDarkLight() {
        applyTheme();
    }

    /**
     * The texture name is derived from mText, so this deletes the texture for the string stored at
     * the moment of the call.
     */
    private void deleteTexture() {
        // delete own texture.
        String texName = Texture.createTextTextureName(mText);
        TextureManager tm = World.getInstance().getTextureManager();
        tm.deleteTexture(texName);
    }

    @Override
    public void clear(boolean clearHardwareResource) {
        super.clear(clearHardwareResource);
        if (clearHardwareResource) {
            deleteTexture();
        }
    }

    /**
     * Builds preview paints for a theme without touching the live paints. The five values come
     * from the app's own resource ids for the default theme, from getGaussianResValue for the aero
     * theme under Gaussian mode with the "_light" suffix, and otherwise from names looked up in
     * the theme's package. Shadow radius and offsets still come from Constants; only the colours
     * and the bold flag come from the theme.
     */
    public static void createTempPaintForTheme(Theme theme) {
        Resources res = theme.mResources;

        int app_text_color;
        int app_text_bold;
        int app_text_shadow_color;
        int page_title_text_color;
        int page_title_text_shadow_color;
        if (ThemeManager.isDefaultTheme(LauncherApplication.getInstance(), theme)) {
            int app_text_color_id = ResIds.color.def_apps_text_color;
            app_text_color = res.getColor(app_text_color_id);

            int app_text_bold_id = ResIds.integer.text_typeface_bold;
            app_text_bold = res.getInteger(app_text_bold_id);

            int app_text_shadow_color_id = ResIds.color.def_apps_shadow_color;
            app_text_shadow_color = res.getColor(app_text_shadow_color_id);

            int page_title_text_color_id = ResIds.color.page_title_text_color;
            page_title_text_color = res.getColor(page_title_text_color_id);

            int page_title_text_shadow_color_id = ResIds.color.page_title_text_shadow_color;
            page_title_text_shadow_color = res.getColor(page_title_text_shadow_color_id);
        } else {
            // For the aero theme when the suffix is not "_light", the lookup is the same
            // plain-name lookup as the final else branch.
            if (Constants.sIsGaussianTheme && "smartisan_theme_aero".equals(theme.mId)) {
                if(Constants.sGaussianResSuffix.equals("_light")){
                    int[] value = getGaussianResValue(res,theme);
                    app_text_color = value[0];
                    app_text_bold = value[1];
                    app_text_shadow_color = value[2];
                    page_title_text_color = value[3];
                    page_title_text_shadow_color = value[4];
                } else {
                    int app_text_color_id = res.getIdentifier("def_apps_text_color", "color", theme.mPackage);
                    app_text_color = res.getColor(app_text_color_id);

                    int app_text_bold_id = res.getIdentifier("text_typeface_bold", "integer", theme.mPackage);
                    app_text_bold = res.getInteger(app_text_bold_id);

                    int app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color", "color", theme.mPackage);
                    app_text_shadow_color = res.getColor(app_text_shadow_color_id);

                    int page_title_text_color_id = res.getIdentifier("page_title_text_color", "color", theme.mPackage);
                    page_title_text_color = res.getColor(page_title_text_color_id);

                    int page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color", "color", theme.mPackage);
                    page_title_text_shadow_color = res.getColor(page_title_text_shadow_color_id);
                }
            } else {
                int app_text_color_id = res.getIdentifier("def_apps_text_color", "color", theme.mPackage);
                app_text_color = res.getColor(app_text_color_id);

                int app_text_bold_id = res.getIdentifier("text_typeface_bold", "integer", theme.mPackage);
                app_text_bold = res.getInteger(app_text_bold_id);

                int app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color", "color", theme.mPackage);
                app_text_shadow_color = res.getColor(app_text_shadow_color_id);

                int page_title_text_color_id = res.getIdentifier("page_title_text_color", "color", theme.mPackage);
                page_title_text_color = res.getColor(page_title_text_color_id);

                int page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color", "color", theme.mPackage);
                page_title_text_shadow_color = res.getColor(page_title_text_shadow_color_id);
            }

        }


        // The size comes from the current page mode, the same source initTextPaints uses, so a
        // preview matches the live paints in size.
        int font_size = Constants.mode(Constants.sPageMode).text_font_size;

        sAppPaintTemp = new Paint();
        sAppPaintTemp.setTextSize(font_size);
        sAppPaintTemp.setAntiAlias(true);
        sAppPaintTemp.setStyle(Paint.Style.FILL);
        // As in initTextPaints, only a value of exactly 1 makes the preview text bold.
        if (app_text_bold == 1) {
            sAppPaintTemp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        sAppPaintTemp.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                Constants.app_text_shadow_dy, app_text_shadow_color);
        sAppPaintTemp.setColor(app_text_color);

        sPageTitlePaintTemp = new Paint();
        sPageTitlePaintTemp.setTextSize(font_size);
        sPageTitlePaintTemp.setAntiAlias(true);
        sPageTitlePaintTemp.setStyle(Paint.Style.FILL);
        sPageTitlePaintTemp.setShadowLayer(Constants.app_text_shadow_radius, Constants.app_text_shadow_dx,
                Constants.app_text_shadow_dy, page_title_text_shadow_color);
        sPageTitlePaintTemp.setColor(page_title_text_color);
    }
    /**
     * For each of the five values the "_light" resource name is tried first. getIdentifier returns
     * 0 when the name is missing, which makes the lookup fall back to the plain name; for example,
     * a theme with only def_apps_text_color uses that colour. The array order is text colour, bold
     * flag, text shadow colour, title colour, title shadow colour, and createTempPaintForTheme
     * reads it back by index 0 to 4.
     */
    public static int[] getGaussianResValue(Resources res, Theme theme) {
        int app_text_color_id = res.getIdentifier("def_apps_text_color_light", "color", theme.mPackage);
        if (app_text_color_id <= 0) {
            app_text_color_id = res.getIdentifier("def_apps_text_color", "color", theme.mPackage);
        }
        int app_text_color = res.getColor(app_text_color_id);

        int app_text_bold_id = res.getIdentifier("text_typeface_bold_light", "integer", theme.mPackage);
        if (app_text_bold_id <= 0) {
            app_text_bold_id = res.getIdentifier("text_typeface_bold", "integer", theme.mPackage);
        }
        int app_text_bold = res.getInteger(app_text_bold_id);

        int app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color_light", "color", theme.mPackage);
        if (app_text_shadow_color_id <= 0) {
            app_text_shadow_color_id = res.getIdentifier("def_apps_shadow_color", "color", theme.mPackage);
        }
        int app_text_shadow_color = res.getColor(app_text_shadow_color_id);

        int page_title_text_color_id = res.getIdentifier("page_title_text_color_light", "color", theme.mPackage);
        if (page_title_text_color_id <= 0) {
            page_title_text_color_id = res.getIdentifier("page_title_text_color", "color", theme.mPackage);
        }
        int page_title_text_color = res.getColor(page_title_text_color_id);

        int page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color_light", "color", theme.mPackage);
        if (page_title_text_shadow_color_id <= 0) {
            page_title_text_shadow_color_id = res.getIdentifier("page_title_text_shadow_color", "color", theme.mPackage);
        }
        int page_title_text_shadow_color = res.getColor(page_title_text_shadow_color_id);
        int[] value = {app_text_color,app_text_bold,app_text_shadow_color,page_title_text_color,page_title_text_shadow_color};
        return value;
    }
    public void updateText(String text) {
        // An empty string is treated like null and replaced with a single space.
        if (text == null || text.length() == 0) {
            text = " ";
        }
        // remove old sceneNode and recreate new sceneNode. Not reset.
        if (mTextRect == null) {
            // Without a current rectangle, none of the state the rebuild needs can be read.
            log.error("updateText return by mTextRect is null");
            return;
        }
        // record layer, render queue, material, name and z of the old rect
        int layer = this.getLayer();
        int renderQueue = mTextRect.getRenderQueue();
        Material material = mTextRect.getMaterial();
        String name = mTextRect.getName();
        float z = mTextRect.getLocation().z;
        // removeFromParent and clear it.
        mTextRect.removeFromParent();
        // clear(true) is called on the old rectangle, not on this node, so this node's
        // deleteTexture is not run here.
        mTextRect.clear(true);

        log.error("updateText mMaxWidth [" + mMaxWidth + "], [" + mMaxHeight + "]");
        // The new rectangle reuses the old child's name and z together with the paint and size
        // limits stored at construction. mText is assigned only after the rebuild.
        initTextView(name, text, z, mTextPaint, mMaxWidth, mMaxHeight);
        mText = text;
        mTextRect.setLayer(layer);
        // When the old rectangle had a material, it is set on the new rectangle in place of the
        // one createTextRect made.
        if (material != null) {
            mTextRect.setMaterial(material);
        }
        mTextRect.setRenderQueue(renderQueue, true);
        mTextRect.updateGeometricState();
        // The child is refreshed first and then this node, so the parent's state takes in the new
        // rectangle's bounds.
        this.updateGeometricState();
    }

}
