package com.mitara.smengine;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An offscreen framebuffer whose colour attachment is a texture (read through Texture(RenderTarget)),
 * optionally with depth and stencil renderbuffers. The GL objects are made on the GL thread by the
 * first create() and again after delete(). With mipmaps in use, drawing into the target marks
 * its mipmaps stale (setGenMipmap(false)) and genMipmap() rebuilds them once.
 */
public class RenderTarget {

    /** Texture coordinates of a region: u and v each hold {start, end}. */
    public static class UV {
        public float[] u;
        public float[] v;
    }

    private final String mName;
    private final int mWidth;
    private final int mHeight;
    private final boolean mUseDepth;
    private final boolean mUseStencil;
    private final boolean mUseAlpha;

    private int mTexID = -1;
    private int mFrameBufferID = -1;
    private int mDepthBufferID = -1;
    private int mStencilBufferID = -1;

    private boolean mUseMipmap;
    private boolean mMipmapGenerated;
    private final float[] mClearColor = new float[] {0f, 0f, 0f, 0f};

    /** An RGBA target with a depth buffer. */
    public RenderTarget(String name, int width, int height) {
        this(name, width, height, true, false, true);
    }

    /** useAlpha false gives an RGB colour texture. */
    public RenderTarget(String name, int width, int height, boolean useDepth, boolean useStencil, boolean useAlpha) {
        mName = name;
        mWidth = width;
        mHeight = height;
        mUseDepth = useDepth;
        mUseStencil = useStencil;
        mUseAlpha = useAlpha;
    }

    /** Makes the texture and framebuffer if they don't exist yet; needs the GL thread. */
    public void create() {
        if (mFrameBufferID != -1 && mTexID != -1) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTexID = ids[0];
        int format = mUseAlpha ? GLES20.GL_RGBA : GLES20.GL_RGB;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexID);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, mWidth, mHeight, 0, format,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mUseMipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (mUseMipmap) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        mFrameBufferID = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexID, 0);
        if (mUseDepth) {
            mDepthBufferID = createRenderbuffer(GLES20.GL_DEPTH_COMPONENT16, GLES20.GL_DEPTH_ATTACHMENT);
        }
        if (mUseStencil) {
            mStencilBufferID = createRenderbuffer(GLES20.GL_STENCIL_INDEX8, GLES20.GL_STENCIL_ATTACHMENT);
        }
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            android.util.Log.e("RenderTarget", mName + " framebuffer incomplete: " + status);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mMipmapGenerated = false;
    }

    private int createRenderbuffer(int format, int attachment) {
        int[] ids = new int[1];
        GLES20.glGenRenderbuffers(1, ids, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, format, mWidth, mHeight);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, attachment, GLES20.GL_RENDERBUFFER, ids[0]);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        return ids[0];
    }

    /** Draws go into this target from now on. */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
    }

    /**
     * Forgets the GL objects; clearHw also deletes them (false after the context is lost, when
     * the ids no longer name anything). The next create() makes new ones.
     */
    public void delete(boolean clearHw) {
        if (clearHw) {
            if (mTexID != -1) {
                GLES20.glDeleteTextures(1, new int[] {mTexID}, 0);
            }
            if (mFrameBufferID != -1) {
                GLES20.glDeleteFramebuffers(1, new int[] {mFrameBufferID}, 0);
            }
            if (mDepthBufferID != -1) {
                GLES20.glDeleteRenderbuffers(1, new int[] {mDepthBufferID}, 0);
            }
            if (mStencilBufferID != -1) {
                GLES20.glDeleteRenderbuffers(1, new int[] {mStencilBufferID}, 0);
            }
        }
        mTexID = -1;
        mFrameBufferID = -1;
        mDepthBufferID = -1;
        mStencilBufferID = -1;
    }

    /** Fills the whole target with the clear colour (and clears depth and stencil). */
    public void clearRenderTarget() {
        create();
        bind();
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(mClearColor[0], mClearColor[1], mClearColor[2], mClearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mMipmapGenerated = false;
    }

    public void setClearColor(float r, float g, float b, float a) {
        mClearColor[0] = r;
        mClearColor[1] = g;
        mClearColor[2] = b;
        mClearColor[3] = a;
    }

    /** Rebuilds the mipmaps if they are in use and stale. */
    public void genMipmap() {
        if (mUseMipmap && !mMipmapGenerated && mTexID != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexID);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mMipmapGenerated = true;
        }
    }

    /** false marks the mipmaps stale (new content was drawn); true marks them up to date. */
    public void setGenMipmap(boolean generated) {
        mMipmapGenerated = generated;
    }

    public void setUseMipmap(boolean useMipmap) {
        mUseMipmap = useMipmap;
    }

    public boolean isUseMipmap() {
        return mUseMipmap;
    }

    public String getName() {
        return mName;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The colour texture, or -1 before create(). */
    public int getTexID() {
        return mTexID;
    }

    /** The whole texture. */
    public UV getUV(int row, int column) {
        UV uv = new UV();
        uv.u = new float[] {0f, 1f};
        uv.v = new float[] {0f, 1f};
        return uv;
    }

    /** The whole target. */
    public ViewPort getViewPort() {
        return new ViewPort(0, 0, mWidth, mHeight);
    }

    public ViewPort getViewPort(int row, int column) {
        return getViewPort();
    }

    /** Debug helper: saves the target's pixels as name.png (rows bottom up, as GL reads them). */
    public void readPixel() {
        if (mFrameBufferID == -1) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
        bind();
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        Image.saveBitmap(mName + ".png", bitmap);
    }

    @Override
    public String toString() {
        return "RenderTarget(" + mName + ", " + mWidth + "x" + mHeight + ", tex " + mTexID + ")";
    }
}
