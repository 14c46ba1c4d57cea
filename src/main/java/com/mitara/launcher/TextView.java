/*
 * Builds a scene-graph text label: a node holding one text rectangle drawn with a chosen Paint,
 * plus an optional textured background rectangle. Render target, viewport, render queue and draw
 * calls are passed on to both children, text first. Shared static paints are built by
 * initTextPaints from values on b_2 and re-coloured in place by applyTheme.
 * createTempPaintForTheme fills two temporary paints from a theme's resources, and applyTheme
 * later drops them. Constructors take one of these paints, or sDefaultPaint when given null.
 */
package com.mitara.launcher;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.mitara.home.R;
import com.mitara.launcher.data.b_2;
import com.mitara.launcher.theme.al;
import com.mitara.launcher.theme.an;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.aw;
import com.mitara.smengine.c.f;
import com.mitara.smengine.cm;
import com.mitara.smengine.cn;
import com.mitara.smengine.cs;
import com.mitara.smengine.ct;

public class TextView extends SceneNode {
    private final static String TAG = "TextView";

    public static Paint sAppPaint;
    public static Paint sPageTitlePaint;
    /**
     * Built only by createTempPaintForTheme and set back to null by applyTheme, so these are null
     * until that method runs.
     */
    public static Paint sAppPaintTemp ;
    public static Paint sPageTitlePaintTemp ;
    public static Paint sFloatAppPaint;
    public static Paint sBadgePaint;
    public static Paint sEnoughSpacePaint;

    public static Paint sMultiSlectPaint;

    /**
     * Fallback for constructors given a null paint; the static block builds it before
     * initTextPaints has run.
     */
    public static final Paint sDefaultPaint;

    static {
        sDefaultPaint = new Paint();
        sDefaultPaint.setTextSize(40f);
        sDefaultPaint.setAntiAlias(true);
        sDefaultPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sDefaultPaint.setFilterBitmap(true);
        // The shadow colour 0xaa000000 is partly transparent black, under white text set by the
        // next line.
        sDefaultPaint.setShadowLayer(4f, 0f, 3f, 0xaa000000);
        sDefaultPaint.setARGB(0xff, 0xff, 0xff, 0xff);
    }

    /**
     * Creates every shared paint anew, replacing earlier instances. applyTheme only edits paints
     * that already exist, so this must run first for theme changes to reach them. All label paints
     * share one int font size read once from b_2.h(b_2.aj).
     */
    public static void initTextPaints() {
        final int fontSize = b_2.h(b_2.aj).text_font_size;

        // Apps Paint
        sAppPaint = new Paint();
        sAppPaint.setTextSize(fontSize);
        sAppPaint.setAntiAlias(true);
        sAppPaint.setStyle(Paint.Style.FILL);
        // Bold only when b_2.W equals exactly 1; any other value keeps the default typeface.
        if (1 == b_2.W) {
            sAppPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // setShadowLayer takes radius, x offset, y offset and colour. The same four b_2 values
        // recur on the other label paints and in applyTheme, which must stay in step with this
        // method.
        sAppPaint.setShadowLayer(b_2.Y, b_2.Z, b_2.aa, b_2.X);
        sAppPaint.setColor(b_2.V);

        sPageTitlePaint = new Paint();
        sPageTitlePaint.setTextSize(fontSize);
        sPageTitlePaint.setAntiAlias(true);
        sPageTitlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sPageTitlePaint.setStyle(Paint.Style.FILL);
        // The page title uses the same shadow geometry as app labels, but b_2.ac and b_2.ab for
        // its shadow and text colours.
        sPageTitlePaint.setShadowLayer(b_2.Y, b_2.Z, b_2.aa, b_2.ac);
        sPageTitlePaint.setColor(b_2.ab);

        // Float Apps Paint
        sFloatAppPaint = new Paint();
        // Floating labels have their own size, and their colour and shadow are fixed here, so
        // applyTheme never changes this paint.
        final float floatFontSize = b_2.h(b_2.aj).float_text_font_size;
        sFloatAppPaint.setTextSize(floatFontSize);
        sFloatAppPaint.setAntiAlias(true);
        sFloatAppPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        sFloatAppPaint.setFilterBitmap(true);
        // A y offset of -2 draws the shadow above the text, and alpha 0x33 keeps it faint.
        sFloatAppPaint.setShadowLayer(0.15f, 0f, -2f, 0x33000000);
        sFloatAppPaint.setARGB(0xff, 0xff, 0xff, 0xff);

        // Not Enough space warning paint
        sEnoughSpacePaint = new Paint();
        // Twice the app label size, for example 30 becomes 60. The shadow radius and offsets are
        // doubled alongside it.
        sEnoughSpacePaint.setTextSize(fontSize * 2);
        sEnoughSpacePaint.setAntiAlias(true);
        sEnoughSpacePaint.setFilterBitmap(true);
        sEnoughSpacePaint.setShadowLayer(
            b_2.Y * 2, b_2.Z * 2, b_2.aa * 2, b_2.X);
        sEnoughSpacePaint.setColor(b_2.V);

        // Multi select paint
        sMultiSlectPaint = new Paint();
        sMultiSlectPaint.setTextSize(fontSize);
        sMultiSlectPaint.setAntiAlias(true);
        sMultiSlectPaint.setStyle(Paint.Style.FILL);
        sMultiSlectPaint.setShadowLayer(b_2.Y, b_2.Z, b_2.aa, b_2.X);
        sMultiSlectPaint.setColor(b_2.V);

        // Message flag paint
        sBadgePaint = new Paint();
        // The badge paint is also fixed white, and applyTheme leaves it as built here.
        sBadgePaint.setTextSize(b_2.h(b_2.aj).flag_message_textsize);
        sBadgePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sBadgePaint.setFilterBitmap(true);
        sBadgePaint.setShadowLayer(0.1f, 0f, -2f, 0x4C000000);
        sBadgePaint.setAntiAlias(true);
        sBadgePaint.setARGB(0xff, 0xff, 0xff, 0xff);
    }

    private String mText;
    private RectNode mTextRect;
    private RectNode mBackground;

    public TextView(String name, String text, float canvasWidth, Paint paint,
            int hAlign, int vAlign) {
        super(name);
        // Null text becomes a single space, so the text rectangle always has a string to measure
        // and draw.
        if (text == null) text = " ";

        if (paint == null) paint = sDefaultPaint;

        mText = text;

        setName(name);

        // The child is named after this node plus a suffix, for example "label" gives
        // "label_mTextRect". It is built once from mText and the paint chosen above.
        mTextRect = RectNode.createTextRect(name + "_mTextRect",
                    mText, canvasWidth, paint, true, hAlign, vAlign);
        mTextRect.setRenderQueue(0);
        mTextRect.getRenderState().h(true);
        mTextRect.getRenderState().a(-1.0f, -2.0f);
        mTextRect.getRenderState().j(true);
        mTextRect.getRenderState().k(true);
        mTextRect.getRenderState().b(2);
        mTextRect.getRenderState().c(true);
        f aTextStage = mTextRect.getMaterial();
        aTextStage.a(0, true);
        aTextStage.a(0, new cn(5, 1, 1, 1));

        // The geometric state is updated only after the child is attached.
        addChild(mTextRect);
        mTextRect.updateGeometricState();
    }

    /**
     * Attaches the given node as a child after the text rectangle and moves it to x, y, z. Keeping
     * it in mBackground lets the forwarding methods below reach it.
     */
    public void setBackground(RectNode background, float x, float y, float z) {
        mBackground = background;
        addChild(mBackground);
        mBackground.setTranslate(x, y, z);
        mBackground.updateGeometricState();
    }

    public void setBackground(String bgImage, float width, float height, float x, float y, float z) {
        if (mText == null) {
            throw new RuntimeException("Text is not ready yet");
        }

        // Always named "text_bg" and sized width by height. It gets the first four render-state
        // settings the text rectangle gets, but not b(2) or c(true).
        RectNode bg = RectNode.createSimpleTextureRect("text_bg", width, height, z, true);
        bg.setImageName(bgImage);
        bg.setRenderQueue(0, true);
        bg.getRenderState().h(true);
        bg.getRenderState().a(-1.0f, -2.0f);
        bg.getRenderState().j(true);
        bg.getRenderState().k(true);

        setBackground(bg, x, y, z);
    }

    /**
     * Size comes from the text rectangle alone, so a background never changes it. Returns 0 when
     * no text rectangle exists.
     */
    public float getWidth() { return mTextRect == null ? 0.0f : mTextRect.getWidth(); }
    public float getHeight() { return mTextRect == null ? 0.0f : mTextRect.getHeight(); }

    public void doLayout() {
    }

    /**
     * Both children get the target and the four viewport values, passed in the order setViewPort
     * takes them.
     */
    public void setRenderTarget(aw renderTarget, cs viewport) {
        if (mTextRect != null) {
            mTextRect.setRenderTarget(renderTarget);
            mTextRect.setViewPort(viewport.a(),
                    viewport.b(), viewport.c(), viewport.d());
        }

        if (mBackground != null) {
            mBackground.setRenderTarget(renderTarget);
            mBackground.setViewPort(viewport.a(),
                    viewport.b(), viewport.c(), viewport.d());
        }
    }

    @Override
    public void setRenderTarget(aw renderTarget) {
        // A null target is ignored, so the children keep their earlier target and viewport.
        // Otherwise the viewport from renderTarget.b(0, 0) is applied as in the two-argument
        // overload.
        if (renderTarget != null) {
            cs viewport = renderTarget.b(0, 0);
            if (mTextRect != null) {
                mTextRect.setRenderTarget(renderTarget);
                mTextRect.setViewPort(viewport.a(),
                        viewport.b(), viewport.c(), viewport.d());
            }

            if (mBackground != null) {
                mBackground.setRenderTarget(renderTarget);
                mBackground.setViewPort(viewport.a(),
                        viewport.b(), viewport.c(), viewport.d());
            }
        }
    }

    /**
     * Forwards to the children only; SceneNode's own setViewPort is not called.
     */
    @Override
    public void setViewPort(int x, int y, int width, int height) {
        if (mTextRect != null) {
            mTextRect.setViewPort(x, y, width, height);
        }

        if (mBackground != null) {
            mBackground.setViewPort(x, y, width, height);
        }
    }

    /**
     * Replaces the queue 0 that the constructor and setBackground gave each child.
     */
    @Override
    public void setRenderQueue(int renderQueue) {
        if (mTextRect != null) {
            mTextRect.setRenderQueue(renderQueue);
        }

        if (mBackground != null) {
            mBackground.setRenderQueue(renderQueue);
        }
    }

    /**
     * The text is drawn before the background. SceneNode's own draw is not called, so drawing goes
     * through these two children alone.
     */
    @Override
    public void draw(Camera camera) {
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

    public String getText() {
        return mText;
    }

    public RectNode getBackground() {
        return mBackground;
    }

    /**
     * Re-applies the current b_2 colours and shadows to four paints in place, keeping the same
     * Paint objects. Any paint still null is skipped. Font size and typeface stay as
     * initTextPaints set them.
     */
    public static void applyTheme() {

        if (sAppPaint != null) {
            sAppPaint.setShadowLayer(b_2.Y,
                    b_2.Z, b_2.aa, b_2.X);
            sAppPaint.setColor(b_2.V);
        }

        if (sPageTitlePaint != null) {
            sPageTitlePaint.setShadowLayer(b_2.Y,
                    b_2.Z, b_2.aa, b_2.ac);
            sPageTitlePaint.setColor(b_2.ab);
        }

        if (sEnoughSpacePaint != null) {
            sEnoughSpacePaint.setShadowLayer(
                    b_2.Y * 2, b_2.Z * 2, b_2.aa * 2, b_2.X);
            sEnoughSpacePaint.setColor(b_2.V);
        }

        if (sMultiSlectPaint != null) {
            sMultiSlectPaint.setShadowLayer(b_2.Y, b_2.Z,
                    b_2.aa, b_2.X);
            sMultiSlectPaint.setColor(b_2.V);
        }
        // The temporary theme paints are dropped, so createTempPaintForTheme must run again after
        // each applyTheme if they are needed.
        sAppPaintTemp = null ;
        sPageTitlePaintTemp = null ;
    }

    public static void applyGaussianDarkLight() {
        applyTheme();
    }

    private void deleteTexture() {
        // The key depends on mText alone, so two TextViews with equal text give the same key.
        String key = cm.b(mText);
        ct.n().a().b(key);
    }

    @Override
    public void clear(boolean recursive) {
        super.clear(recursive);
        // deleteTexture runs only on a recursive clear, and only after the superclass has cleared.
        if (recursive) {
            deleteTexture();
        }
    }

    /**
     * Picks one of three sources for five values. It then builds two temporary paints with the
     * current font size and shadow geometry, but with the theme's colours.
     */
    public static void createTempPaintForTheme(an mEnteredTheme) {
        Resources res = mEnteredTheme.h;
        int textColor;
        int textTypeface;
        int textShadow;
        int pageTextColor;
        int pageTextShadow;
        if (al.a(LauncherApplication.a(), mEnteredTheme)) {
            // The R constants are this app's compile-time ids, read through the theme's Resources
            // object.
            textColor = res.getColor(R.color.def_apps_text_color);
            textTypeface = res.getInteger(R.integer.text_typeface_bold);
            textShadow = res.getColor(R.color.def_apps_shadow_color);

            pageTextColor = res.getColor(R.color.page_title_text_color);
            pageTextShadow =
                res.getColor(R.color.page_title_text_shadow_color);
        } else if (b_2.ak && b_2.am.equals("_light")) {
            int[] gaussianResValue = getGaussianResValue(res, mEnteredTheme);
            textColor = gaussianResValue[0];
            textTypeface = gaussianResValue[1];
            textShadow = gaussianResValue[2];
            pageTextColor = gaussianResValue[3];
            pageTextShadow = gaussianResValue[4];
        } else {
            // getIdentifier looks each name up in the package given by mEnteredTheme.b and returns
            // 0 when it is absent. This branch has no fallback, so getColor or getInteger then
            // throws Resources.NotFoundException.
            int drawingValue = res.getIdentifier("def_apps_text_color", "color", mEnteredTheme.b);
            textColor = res.getColor(drawingValue);
            drawingValue = res.getIdentifier("text_typeface_bold", "integer", mEnteredTheme.b);
            textTypeface = res.getInteger(drawingValue);
            drawingValue = res.getIdentifier("def_apps_shadow_color", "color", mEnteredTheme.b);
            textShadow = res.getColor(drawingValue);
            drawingValue = res.getIdentifier("page_title_text_color", "color", mEnteredTheme.b);
            pageTextColor = res.getColor(drawingValue);
            drawingValue = res.getIdentifier("page_title_text_shadow_color", "color", mEnteredTheme.b);
            pageTextShadow = res.getColor(drawingValue);
        }

        final int fontSize = b_2.h(b_2.aj).text_font_size;

        // Apps Paint
        sAppPaintTemp = new Paint();
        sAppPaintTemp.setTextSize(fontSize);
        sAppPaintTemp.setAntiAlias(true);
        sAppPaintTemp.setStyle(Paint.Style.FILL);
        // Bold only when the theme's value is exactly 1, the same rule initTextPaints applies to
        // b_2.W.
        if (1 == textTypeface) {
            sAppPaintTemp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        sAppPaintTemp.setShadowLayer(b_2.Y, b_2.Z, b_2.aa, textShadow);
        sAppPaintTemp.setColor(textColor);

        sPageTitlePaintTemp = new Paint();
        sPageTitlePaintTemp.setTextSize(fontSize);
        sPageTitlePaintTemp.setAntiAlias(true);
        sPageTitlePaintTemp.setStyle(Paint.Style.FILL);
        sPageTitlePaintTemp.setShadowLayer(b_2.Y, b_2.Z, b_2.aa, pageTextShadow);
        sPageTitlePaintTemp.setColor(pageTextColor);
    }

    public static int[] getGaussianResValue(Resources res, an mEnteredTheme) {
        int textColor;
        int textTypeface;
        int textShadow;
        int pageTextColor;
        int pageTextShadow;
        // Each of the five values first tries its name with a _light suffix, and falls back to the
        // plain name when getIdentifier returns 0. For example, a theme that defines only
        // def_apps_text_color gets that colour at index 0.
        int drawingValue = res.getIdentifier("def_apps_text_color_light", "color", mEnteredTheme.b);
        if (drawingValue <= 0) {
            drawingValue = res
                    .getIdentifier("def_apps_text_color", "color", mEnteredTheme.b);
        }
        textColor = res.getColor(drawingValue);
        drawingValue = res
                .getIdentifier("text_typeface_bold_light", "integer", mEnteredTheme.b);
        if (drawingValue <= 0) {
            drawingValue = res.getIdentifier("text_typeface_bold", "integer", mEnteredTheme.b);
        }
        textTypeface = res.getInteger(drawingValue);
        drawingValue = res.getIdentifier("def_apps_shadow_color_light", "color", mEnteredTheme.b);
        if (drawingValue <= 0) {
            drawingValue = res
                    .getIdentifier("def_apps_shadow_color", "color", mEnteredTheme.b);
        }
        textShadow = res.getColor(drawingValue);
        drawingValue = res
                .getIdentifier("page_title_text_color_light", "color", mEnteredTheme.b);
        if (drawingValue <= 0) {
            drawingValue = res.getIdentifier("page_title_text_color", "color", mEnteredTheme.b);
        }
        pageTextColor = res.getColor(drawingValue);
        drawingValue = res.getIdentifier("page_title_text_shadow_color_light", "color", mEnteredTheme.b);
        if (drawingValue <= 0) {
            drawingValue = res
                    .getIdentifier("page_title_text_shadow_color", "color", mEnteredTheme.b);
        }
        pageTextShadow = res.getColor(drawingValue);

        // createTempPaintForTheme reads this index order: 0 text colour, 1 typeface, 2 shadow, 3
        // page title colour, 4 page title shadow. Changing one side requires changing the other.
        int[] gaussianResValue = {textColor, textTypeface, textShadow,
                pageTextColor, pageTextShadow};
        return gaussianResValue;
    }
}
