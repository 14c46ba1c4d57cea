/*
 * Holds one draw's GL ES 2.0 fixed-function settings (culling, blending, depth, stencil, scissor,
 * color mask and polygon offset) as engine-level int codes and booleans, and pushes them to the
 * current GL context in apply. Setters only record values; nothing touches GL until apply runs, so
 * apply must run on the thread that owns the GL context. Each private apply step reads the shared
 * fields, converts engine codes to GLES20 enums through the convert helpers, and either enables
 * and configures a capability or disables it. writeXML dumps the recorded fields as attributes for
 * inspection, and restore undoes the color mask after drawing.
 */
package com.mitara.smengine;

import android.opengl.GLES20;

import com.mitara.smengine.math.Vector4f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The default field values describe a typical opaque pass: back-face culling with
 * counter-clockwise front faces, and a depth test with Less. Blending, stencil, scissor, color
 * mask and polygon offset all start off.
 */
public class RenderState {

    /**
     * Values for mCullFace; applyCullFace tests only for CULL_FRONT, so any other int culls back
     * faces.
     */
    public final static int CULL_FRONT = 0;
    public final static int CULL_BACK = 1;

    /**
     * Values for mFrontFace; applyCullFace tests only for FACE_CLOCKWISE, so any other int selects
     * counter-clockwise winding.
     */
    public static final int FACE_CLOCKWISE = 0;
    public static final int FACE_COUNTERCLOCKWISE = 1;

    /**
     * Preset codes for mBlendMode, each turned into a fixed glBlendFunc pair by applyBlend, except
     * SeparateDstAlpha, which uses the four BlendFactor fields instead.
     */
    public static final class BlendMode {
        public static final int Off = 0;
        public static final int Additive = 1;
        public static final int PremultAlpha = 2;
        public static final int AlphaAdditive = 3;
        public static final int Color = 4;
        public static final int Alpha = 5;
        public static final int Modulate = 6;
        public static final int ModulateX2 = 7;
        public static final int SeparateDstAlpha = 8;
    }

    /**
     * Engine codes for blend factors, consumed only when the blend mode is SeparateDstAlpha;
     * convertBlendFactor maps each one to the GLES20 constant of the same name.
     */
    public static final class BlendFactor {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int SRC_COLOR = 2;
        public static final int ONE_MINUS_SRC_COLOR = 3;
        public static final int SRC_ALPHA = 4;
        public static final int ONE_MINUS_SRC_ALPHA = 5;
        public static final int DST_ALPHA = 6;
        public static final int ONE_MINUS_DST_ALPHA = 7;
        public static final int DST_COLOR = 8;
        public static final int ONE_MINUS_DST_COLOR = 9;
        public static final int SRC_ALPHA_SATURATE = 10;
        public static final int ONE_MINUS_CONSTANT_ALPHA = 11;
        public static final int CONSTANT_ALPHA = 12;
        public static final int ONE_MINUS_CONSTANT_COLOR = 13;
        public static final int CONSTANT_COLOR = 14;
    }

    /**
     * Comparison codes shared by the depth test and the stencil test; both are mapped to the
     * GL_NEVER through GL_ALWAYS comparison enums.
     */
    public static final class TestFunction {
        public static final int Never = 0;
        public static final int Equal = 1;
        public static final int Less = 2;
        public static final int LessOrEqual = 3;
        public static final int Greater = 4;
        public static final int GreaterOrEqual = 5;
        public static final int NotEqual = 6;
        public static final int Always = 7;
    }

    /**
     * Engine codes for the three stencil-op slots; convertStencilOp maps each to the GL_KEEP
     * through GL_INVERT enum of the same name.
     */
    public static final class StencilOp {
        public static final int KEEP = 0;
        public static final int ZERO = 1;
        public static final int REPLACE = 2;
        public static final int INCR = 3;
        public static final int DECR = 4;
        public static final int INCR_WRAP = 5;
        public static final int DECR_WRAP = 6;
        public static final int INVERT = 7;
    }

    /**
     * Unchecked, so a bad code set through a setter surfaces only later, when apply runs.
     */
    public static final class RenderStateException extends RuntimeException {
        public RenderStateException(String msg) {
            super(msg);
        }
    }

    public void setIsPredraw(boolean isPreDraw) {
        mIsPreDrawRender = isPreDraw;
    }

    public boolean isPredraw() {
        return mIsPreDrawRender;
    }

    public void setIsPostRender(boolean isPostRender) {
        mIsPostRender = isPostRender;
    }

    public boolean isPostRender() {
        return mIsPostRender;
    }

    public void setPostLayer(int layer) {
        mPostLayer = layer;
    }

    public int getPostLayer() {
        return mPostLayer;
    }

    /**
     * Appends a single RenderState child to parentElement, with one attribute per field, named
     * after that field. Primitives are written through string concatenation. A null Vector4f is
     * written as the literal text "null"; a non-null one is written through its toString.
     * mIsPreDrawRender and mPostLayer are not written.
     */
    public void writeXML(Element parentElement, Document doc) {
        final Element element = doc.createElement("RenderState");

        element.setAttribute("mIsCullFaceEnable", "" + mIsCullFaceEnable);
        element.setAttribute("mCullFace", "" + mCullFace);
        element.setAttribute("mFrontFace", "" + mFrontFace);

        element.setAttribute("mIsEnableBlend", "" + mIsEnableBlend);
        element.setAttribute("mBlendMode", "" + mBlendMode);

        element.setAttribute("mBlendFactorForSrcRGB", "" + mBlendFactorForSrcRGB);
        element.setAttribute("mBlendFactorForSrcAlpha", "" + mBlendFactorForSrcAlpha);

        element.setAttribute("mBlendFactorForDstRGB", "" + mBlendFactorForDstRGB);
        element.setAttribute("mBlendFactorForDstAlpha", "" + mBlendFactorForDstAlpha);
        element.setAttribute("mBlendColor", mBlendColor == null ? "null" : mBlendColor.toString());

        element.setAttribute("mIsEnableDepthTest", "" + mIsEnableDepthTest);
        element.setAttribute("mDepthTestFunc", "" + mDepthTestFunc);
        element.setAttribute("mClearColor", mClearColor == null ? "null" : mClearColor.toString());
        element.setAttribute("mClearDepthColor", mClearDepthColor == null ? "null" : mClearDepthColor.toString());
        element.setAttribute("mClear", "" + mClear);
        element.setAttribute("mAlpha", mAlpha == null ? "null" : mAlpha.toString());
        element.setAttribute("mDepthMask", "" + mDepthMask);


        element.setAttribute("mIsScissor", "" + mIsScissor);
        element.setAttribute("mScissorX", "" + mScissorX);
        element.setAttribute("mScissorY", "" + mScissorY);
        element.setAttribute("mScissorWidth", "" + mScissorWidth);
        element.setAttribute("mScissorHeight", "" + mScissorHeight);

        element.setAttribute("mIsStencilTestEnable", "" + mIsStencilTestEnable);

        element.setAttribute("mStencilOpStencilFail", "" + mStencilOpStencilFail);
        element.setAttribute("mStencilOpDepthTestFail", "" + mStencilOpDepthTestFail);
        element.setAttribute("mStencilOpDepthTestPass", "" + mStencilOpDepthTestPass);

        // The attribute name here is spelled mStecilTestFunc, unlike the field, so anything that
        // reads this XML back must use that exact spelling.
        element.setAttribute("mStecilTestFunc", "" + mStencilTestFunc);
        element.setAttribute("mStencilRef", "" + mStencilRef);
        element.setAttribute("mStencilMask", "" + mStencilMask);

        element.setAttribute("mIsClearStencilBuffer", "" + mIsClearStencilBuffer);
        element.setAttribute("mClearStencilValue", "" + mClearStencilValue);

        element.setAttribute("mIsEnableColorMask", "" + mIsEnableColorMask);
        element.setAttribute("mColorRMask", "" + mColorRMask);
        element.setAttribute("mColorGMask", "" + mColorGMask);
        element.setAttribute("mColorBMask", "" + mColorBMask);
        element.setAttribute("mColorAMask", "" + mColorAMask);

        element.setAttribute("mIsPolygonOffsetEnable", "" + mIsPolygonOffsetEnable);
        element.setAttribute("mPolygonOffsetFactor", "" + mPolygonOffsetFactor);
        element.setAttribute("mPolygonOffsetUnits", "" + mPolygonOffsetUnits);

        element.setAttribute("mIsUseVBO", "" + mIsUseVBO);
        element.setAttribute("mIsPostRender", "" + mIsPostRender);

        parentElement.appendChild(element);
    }

    /**
     * Per-draw input to apply; layer scales the polygon offset, and it defaults to 0 when it is
     * left unset.
     */
    public static final class Param {
        int layer;
    }

    private boolean mIsCullFaceEnable = true;

    private int mCullFace = CULL_BACK;

    private int mFrontFace = FACE_COUNTERCLOCKWISE;

    private boolean mIsEnableBlend;

    private int mBlendMode = BlendMode.Alpha;

    /**
     * These four factors feed glBlendFuncSeparate only in SeparateDstAlpha mode; the defaults give
     * RGB ONE and ONE_MINUS_SRC_ALPHA, and alpha ZERO and ONE, so destination alpha is kept
     * unchanged.
     */
    private int mBlendFactorForSrcRGB = BlendFactor.ONE;

    private int mBlendFactorForDstRGB = BlendFactor.ONE_MINUS_SRC_ALPHA;



    private int mBlendFactorForSrcAlpha = BlendFactor.ZERO;

    private int mBlendFactorForDstAlpha = BlendFactor.ONE;

    /**
     * The constant color for the CONSTANT_* blend factors; while it is null, applyBlend leaves
     * whatever constant color GL already holds.
     */
    private Vector4f mBlendColor;



    private boolean mIsEnableDepthTest = true;

    private int mDepthTestFunc = TestFunction.Less;

    private Vector4f mClearColor;

    private Vector4f mClearDepthColor;

    private boolean mClear;

    private boolean mDepthMask = true;

    private Vector4f mAlpha;



    private boolean mIsScissor;

    private int mScissorX;

    private int mScissorY;

    private int mScissorWidth;

    private int mScissorHeight;



    private boolean mIsStencilTestEnable;

    private int mStencilOpStencilFail = StencilOp.KEEP;

    private int mStencilOpDepthTestFail = StencilOp.KEEP;

    private int mStencilOpDepthTestPass = StencilOp.KEEP;

    /**
     * The default Never fails every fragment, so enabling the stencil test without calling
     * setStencilTestFunc masks out the whole draw.
     */
    private int mStencilTestFunc = TestFunction.Never;

    private int mStencilRef;

    /**
     * ANDed with both the reference and the stored stencil value before they are compared; the
     * default 0 makes every comparison see 0 against 0.
     */
    private int mStencilMask;



    private boolean mIsClearStencilBuffer = false;

    private int mClearStencilValue;



    private boolean mIsEnableColorMask;

    private boolean mColorRMask = true;

    private boolean mColorGMask = true;

    private boolean mColorBMask = true;

    private boolean mColorAMask = true;



    private boolean mIsPolygonOffsetEnable = false;

    /**
     * Negative defaults push depth values toward the viewer; applyPolygonOffset multiplies both by
     * layer + 1.
     */
    private float mPolygonOffsetFactor = -1;

    private float mPolygonOffsetUnits = -2;

    private boolean mIsUseVBO = false;

    private boolean mIsPostRender = false;

    private boolean mIsPreDrawRender = false;

    private int mPostLayer = 0;

    public RenderState() {

    }

    /**
     * Maps a TestFunction code to its GL comparison enum for glDepthFunc, and throws
     * RenderStateException for an unknown code, for example 8.
     */
    private int convertTestFunction(int function) {
        switch (function) {
            case TestFunction.Never:
                return GLES20.GL_NEVER;
            case TestFunction.Equal:
                return GLES20.GL_EQUAL;
            case TestFunction.Less:
                return GLES20.GL_LESS;
            case TestFunction.LessOrEqual:
                return GLES20.GL_LEQUAL;
            case TestFunction.Greater:
                return GLES20.GL_GREATER;
            case TestFunction.GreaterOrEqual:
                return GLES20.GL_GEQUAL;
            case TestFunction.NotEqual:
                return GLES20.GL_NOTEQUAL;
            case TestFunction.Always:
                return GLES20.GL_ALWAYS;
            default:
                throw new RenderStateException("Unrecognized test function: " + function);
        }
    }

    /**
     * Takes BlendFactor codes, not GL enums; they are checked only when applyBlend converts them,
     * so an out-of-range value throws at apply time.
     */
    public void setFactorForBlendSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
        mBlendFactorForSrcRGB = srcRGB;
        mBlendFactorForDstRGB = dstRGB;

        mBlendFactorForSrcAlpha = srcAlpha;
        mBlendFactorForDstAlpha = dstAlpha;
    }

    public void setConstantBlendColor(Vector4f color) {
        mBlendColor = color;
    }

    public Vector4f getConstantBlendColor() {
        return mBlendColor;
    }

    public void setIsUseVBO(boolean useVbo) {
        mIsUseVBO = useVbo;
    }

    public boolean isUseVBO() {
        return mIsUseVBO;
    }

    public boolean isDepthMask() {
        return mDepthMask;
    }

    public void setDepthMask(boolean depthMask) {
        this.mDepthMask = depthMask;
    }

    public void setIsScissor(boolean isScissor) {
        this.mIsScissor = isScissor;
    }

    public boolean isScissor() {
        return mIsScissor;
    }

    public void setIsCullFaceEnable(boolean isCullFaceEnalbe) {
        this.mIsCullFaceEnable = isCullFaceEnalbe;
    }

    /**
     * Stores the cull-face selector, CULL_FRONT or CULL_BACK, in mCullFace.
     */
    public void setFullFace(int fullFace) {
        this.mCullFace = fullFace;
    }

    public void setFrontFace(int mode) {
        mFrontFace = mode;
    }

    public void setColorMaskEnable(boolean isColorMaskEnabled) {
        mIsEnableColorMask = isColorMaskEnabled;
    }

    /**
     * Takes effect only while setColorMaskEnable(true) is set; otherwise applyColorMask writes all
     * four channels anyway.
     */
    public void setColorMask(boolean r, boolean g, boolean b, boolean a) {
        mColorRMask = r;
        mColorGMask = g;
        mColorBMask = b;
        mColorAMask = a;
    }

    public void setIsClearStencilBuffer(boolean isClearStencilBuffer) {
        mIsClearStencilBuffer = isClearStencilBuffer;
    }

    public void setClearStencilBufferValue(int v) {
        mClearStencilValue = v;
    }

    public void setIsStencilTestEnable(boolean isStencilTest) {
        mIsStencilTestEnable = isStencilTest;
    }

    public boolean isEnableStencilTest() {
        return mIsStencilTestEnable;
    }

    public void setStencilOp(int stencilOpStencilFail, int stencilOpDepthTestFail, int stencilOpDepthTestPass) {
        mStencilOpStencilFail = stencilOpStencilFail;
        mStencilOpDepthTestFail = stencilOpDepthTestFail;
        mStencilOpDepthTestPass = stencilOpDepthTestPass;
    }

    /**
     * Takes a TestFunction code plus the reference and mask that glStencilFunc uses; for example
     * Equal, 1, 0xFF passes only where the stored stencil value is 1.
     */
    public void setStencilTestFunc(int stencilTestFunc, int stencilRef, int stencilMask) {
        mStencilTestFunc = stencilTestFunc;
        mStencilRef = stencilRef;
        mStencilMask = stencilMask;
    }

    /**
     * Window coordinates in pixels, with the origin at the bottom-left as GL defines it; the
     * defaults of 0, 0, 0, 0 leave an empty box, so enabling scissor without this call discards
     * every fragment.
     */
    public void setScissor(int scissorX, int scissorY, int scissorWidth, int scissorHeight) {
        mScissorX = scissorX;
        mScissorY = scissorY;
        mScissorWidth = scissorWidth;
        mScissorHeight = scissorHeight;
    }

    public void setIsPolygonOffset(boolean isPolygonOffset) {
        mIsPolygonOffsetEnable = isPolygonOffset;
    }

    public boolean isPolygonOffset() {
        return mIsPolygonOffsetEnable;
    }

    public void setPolygonOffsetFactorUnits(float polygonOffsetFactor, float polygonOffsetUnits) {
        mPolygonOffsetFactor = polygonOffsetFactor;
        mPolygonOffsetUnits = polygonOffsetUnits;
    }

    public float getPolygonOffsetFactor() {
        return mPolygonOffsetFactor;
    }

    public float getmPolygonOffsetUnits() {
        return mPolygonOffsetUnits;
    }

    public void setClearColor(Vector4f clearColor) {
        mClearColor = clearColor;
    }

    public Vector4f getClearColor() {
        return mClearColor;
    }

    public void setClearDepth(Vector4f clearDepth) {
        mClearDepthColor = clearDepth;
    }

    public Vector4f getClearDepth() {
        return mClearDepthColor;
    }

    public void setAlpha(Vector4f a) {
        mAlpha = a;
    }

    public Vector4f getAlpha() {
        return mAlpha;
    }

    public boolean isClear() {
        return mClear;
    }

    public void setIsClear(boolean clear) {
        this.mClear = clear;
    }

    public void setIsEnableBlend(boolean isEnableBlend) {
        mIsEnableBlend = isEnableBlend;
    }

    public boolean isEnableBlend() {
        return mIsEnableBlend;
    }

    public void setBlendMode(int blendMode) {
        mBlendMode = blendMode;
    }

    public void setIsEnableDepthTest(boolean isDepthTest) {
        mIsEnableDepthTest = isDepthTest;
    }

    public boolean isEnableDepthTest() {
        return mIsEnableDepthTest;
    }

    public void setDepthTestFunc(int depthTestFunc) {
        mDepthTestFunc = depthTestFunc;
    }

    /**
     * Resets the channel mask to all-writable, but only when this state had enabled a custom mask;
     * it leaves every other capability as apply left it.
     */
    public void restore() {
        if (mIsEnableColorMask)
            GLES20.glColorMask(true, true, true, true);
    }

    /**
     * Sets the mask on both branches, so a mask left over from an earlier state never leaks into a
     * draw that did not ask for one.
     */
    private void applyColorMask(Param param) {
        if (mIsEnableColorMask)
            GLES20.glColorMask(mColorRMask, mColorGMask, mColorBMask, mColorAMask);
        else
            GLES20.glColorMask(true, true, true, true);
    }

    /**
     * Clears the stencil buffer to mClearStencilValue before the draw. It enables GL_STENCIL_TEST
     * on the way, and applyStencilTest, which runs right after in apply, then sets the final
     * enable or disable.
     */
    private void applyClearStencilBuffer(Param param) {
        if (mIsClearStencilBuffer) {
            GLES20.glClearStencil(mClearStencilValue);
            GLContext.checkGlError("clear stencil color");
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
            GLContext.checkGlError("enable stencil");
            GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
            GLContext.checkGlError("clear stencil");
        }
    }

    /**
     * When enabled, the comparison is converted through convertTestFunction, so an invalid
     * mDepthTestFunc throws after GL_DEPTH_TEST has already been enabled.
     */
    private void applyDepthTest(Param param) {
        if (mIsEnableDepthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(convertTestFunction(mDepthTestFunc));
        } else {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
    }

    /**
     * Maps a BlendFactor code to its GLES20 constant; an unknown code throws a plain
     * RuntimeException with the bad value in the message.
     */
    private int convertBlendFactor(int blendFactor) {
        switch (blendFactor) {
            case BlendFactor.ZERO:
                return GLES20.GL_ZERO;
            case BlendFactor.ONE:
                return GLES20.GL_ONE;
            case BlendFactor.SRC_COLOR:
                return GLES20.GL_SRC_COLOR;
            case BlendFactor.ONE_MINUS_SRC_COLOR:
                return GLES20.GL_ONE_MINUS_SRC_COLOR;
            case BlendFactor.SRC_ALPHA:
                return GLES20.GL_SRC_ALPHA;
            case BlendFactor.ONE_MINUS_SRC_ALPHA:
                return GLES20.GL_ONE_MINUS_SRC_ALPHA;
            case BlendFactor.DST_ALPHA:
                return GLES20.GL_DST_ALPHA;
            case BlendFactor.ONE_MINUS_DST_ALPHA:
                return GLES20.GL_ONE_MINUS_DST_ALPHA;
            case BlendFactor.DST_COLOR:
                return GLES20.GL_DST_COLOR;
            case BlendFactor.ONE_MINUS_DST_COLOR:
                return GLES20.GL_ONE_MINUS_DST_COLOR;
            case BlendFactor.SRC_ALPHA_SATURATE:
                return GLES20.GL_SRC_ALPHA_SATURATE;
            case BlendFactor.ONE_MINUS_CONSTANT_ALPHA:
                return GLES20.GL_ONE_MINUS_CONSTANT_ALPHA;
            case BlendFactor.CONSTANT_ALPHA:
                return GLES20.GL_CONSTANT_ALPHA;
            case BlendFactor.ONE_MINUS_CONSTANT_COLOR:
                return GLES20.GL_ONE_MINUS_CONSTANT_COLOR;
            case BlendFactor.CONSTANT_COLOR:
                return GLES20.GL_CONSTANT_COLOR;
            default:
                throw new RuntimeException("unknown blend factor : " + blendFactor);
        }
    }

    /**
     * With blending on, the constant color is uploaded first, when it is set, and then the mode
     * picks the function. Off enables GL_BLEND but sets no function, so the last glBlendFunc stays
     * active. For Alpha, a source alpha of 0.25 gives 0.25 times the source plus 0.75 times the
     * destination.
     */
    private void applyBlend(Param param) {
        if (mIsEnableBlend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            if (mBlendColor != null)
                GLES20.glBlendColor(mBlendColor.x, mBlendColor.y, mBlendColor.z, mBlendColor.w);
            switch (mBlendMode) {
                case BlendMode.Off:
                    break;
                case BlendMode.Additive:
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                    break;
                case BlendMode.PremultAlpha:
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    break;
                case BlendMode.AlphaAdditive:
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                    break;
                case BlendMode.Color:
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
                    break;
                case BlendMode.Alpha:
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    break;
                case BlendMode.Modulate:
                    // Modulate multiplies source by destination; ModulateX2 below yields 2 × src ×
                    // dst, for example 0.5 and 0.5 give 0.5.
                    GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
                    break;
                case BlendMode.ModulateX2:
                    GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_SRC_COLOR);
                    break;
                case BlendMode.SeparateDstAlpha:
                    // The only mode that reads the four stored factors; each factor is converted
                    // separately, so one bad code throws before the GL call.
                    GLES20.glBlendFuncSeparate(
                            convertBlendFactor(mBlendFactorForSrcRGB), convertBlendFactor(mBlendFactorForDstRGB),
                            convertBlendFactor(mBlendFactorForSrcAlpha), convertBlendFactor(mBlendFactorForDstAlpha));
                    break;
                default:
                    throw new RenderStateException("unsupport blendmode");
            }
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Maps a StencilOp code to its GLES20 constant; an unknown code throws a plain
     * RuntimeException.
     */
    private int convertStencilOp(int op) {
        switch (op) {
            case StencilOp.KEEP:
                return GLES20.GL_KEEP;
            case StencilOp.ZERO:
                return GLES20.GL_ZERO;
            case StencilOp.REPLACE:
                return GLES20.GL_REPLACE;
            case StencilOp.INCR:
                return GLES20.GL_INCR;
            case StencilOp.DECR:
                return GLES20.GL_DECR;
            case StencilOp.INCR_WRAP:
                return GLES20.GL_INCR_WRAP;
            case StencilOp.DECR_WRAP:
                return GLES20.GL_DECR_WRAP;
            case StencilOp.INVERT:
                return GLES20.GL_INVERT;
            default:
                throw new RuntimeException("unknown stencil op");
        }
    }

    /**
     * Enables the stencil test, then sets the comparison and the three ops (stencil-fail,
     * depth-fail, depth-pass). GLContext.checkGlError is called after each GL step with a label,
     * so a failure can be traced to that step.
     */
    private void applyStencilTest(Param param) {
        if (mIsStencilTestEnable) {
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
            GLContext.checkGlError("enable stencil test");
            int func;
            // Uses the same code-to-enum table as convertTestFunction, inline, but with its own
            // message for an unknown code.
            switch (mStencilTestFunc) {
                case TestFunction.Never:
                    func = GLES20.GL_NEVER;
                    break;
                case TestFunction.Equal:
                    func = GLES20.GL_EQUAL;
                    break;
                case TestFunction.Less:
                    func = GLES20.GL_LESS;
                    break;
                case TestFunction.LessOrEqual:
                    func = GLES20.GL_LEQUAL;
                    break;
                case TestFunction.Greater:
                    func = GLES20.GL_GREATER;
                    break;
                case TestFunction.GreaterOrEqual:
                    func = GLES20.GL_GEQUAL;
                    break;
                case TestFunction.NotEqual:
                    func = GLES20.GL_NOTEQUAL;
                    break;
                case TestFunction.Always:
                    func = GLES20.GL_ALWAYS;
                    break;
                default:
                    throw new RenderStateException("unknown stencil function");
            }
            GLES20.glStencilFunc(func, mStencilRef, mStencilMask);
            GLContext.checkGlError("stencilfunc");
            // The argument order matches glStencilOp: stencil test fails, stencil passes but depth
            // fails, both pass.
            GLES20.glStencilOp(
                    convertStencilOp(mStencilOpStencilFail),
                    convertStencilOp(mStencilOpDepthTestFail),
                    convertStencilOp(mStencilOpDepthTestPass));
            GLContext.checkGlError("stencilop");
        } else {
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        }
    }

    private void applyScissor(Param param) {
        if (mIsScissor) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(mScissorX, mScissorY, mScissorWidth, mScissorHeight);
        } else {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }



    /**
     * Public, unlike the other steps, so a caller can re-apply culling alone. Only CULL_FRONT
     * culls front faces and only FACE_CLOCKWISE selects CW winding; every other value falls back
     * to GL_BACK and GL_CCW.
     */
    public void applyCullFace(Param param) {
        if (mIsCullFaceEnable) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(mCullFace == CULL_FRONT ? GLES20.GL_FRONT : GLES20.GL_BACK);
            GLES20.glFrontFace(mFrontFace == FACE_CLOCKWISE ? GLES20.GL_CW : GLES20.GL_CCW);
        } else {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * Requires mClearColor to be non-null whenever mClear is true, since its components are read
     * without a check; it only sets the clear value and issues no glClear.
     */
    private void applyClearColor() {
        if (mClear) {
            GLES20.glClearColor(mClearColor.x, mClearColor.y, mClearColor.z, mClearColor.w);
        }
    }

    /**
     * Scales both offset terms by layer + 1, so stacked layers separate further in depth. With the
     * defaults of -1 and -2, layer 0 gives -1 and -2, while layer 2 gives -3 and -6.
     */
    private void applyPolygonOffset(Param param) {
        if (mIsPolygonOffsetEnable) {
            GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
            GLES20.glPolygonOffset(mPolygonOffsetFactor * (param.layer + 1),
                    mPolygonOffsetUnits * (param.layer + 1));
        } else {
            GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
        }
    }

    /**
     * Pushes the state to GL in a fixed order, with every step setting its capability explicitly,
     * so nothing carries over from an earlier RenderState. The stencil clear must come before
     * applyStencilTest, because that clear enables the stencil test and applyStencilTest decides
     * whether it stays enabled. A null param throws on the first step that reads it,
     * applyPolygonOffset, but only when the polygon offset is enabled.
     */
    public void apply(Param param) {

        applyDepthTest(param);
        applyBlend(param);
        applyPolygonOffset(param);
        applyScissor(param);

        applyClearStencilBuffer(param);
        applyStencilTest(param);

        applyColorMask(param);

        applyCullFace(param);
    }

}
