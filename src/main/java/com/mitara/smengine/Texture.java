package com.mitara.smengine;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.mitara.launcher.data.Constants;

public class Texture {
    private State mTexState = new State();
    private int mTexID = -1;
    private RenderTarget mRenderTarget = null;
    private Bitmap mBitmap;
    private boolean mNeedSetState = true;
    private float mWidth;
    private float mHeight;

    private boolean mFirstChangeToMipmap;
    private boolean mUseMipmap;
    private boolean mCanRecycle = false;

    public static final String SEP = "/--/";

    public static String sTextFlag = "";
    private static final String TAG = "Texture";

    public static final int NEAREST = 0;
    public static final int LINEAR = 1;
    public static final int NEAREST_MIPMAP_NEAREST = 2;
    public static final int NEAREST_MIPMAP_LINEAR = 3;
    public static final int LINEAR_MIPMAP_NEAREST = 4;
    public static final int LINEAR_MIPMAP_LINEAR = 5;

    public static final int WRAP_CLAMP = 0;
    public static final int WRAP_REPEAT = 1;

    public Texture() {

    }

    public Texture(int minFilter, int magFilter, int wrapS, int wrapT, Bitmap bitmap) {
        mTexState.mMinFilter = minFilter;
        mTexState.mMagFilter = magFilter;
        mTexState.mWrapS = wrapS;
        mTexState.mWrapT = wrapT;
        mBitmap = bitmap;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }
        if (mUseMipmap) {
            mTexState.mMinFilter = NEAREST_MIPMAP_LINEAR;
        }
    }

    public Texture(Bitmap bitmap) {
        mBitmap = bitmap;
        mTexState.mMinFilter = LINEAR;
        mTexState.mMagFilter = LINEAR;
        mTexState.mWrapS = WRAP_REPEAT;
        mTexState.mWrapT = WRAP_REPEAT;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }
    }

    public Texture(RenderTarget rt) {
        mRenderTarget = rt;
        if (mUseMipmap) {
            mTexState.mMinFilter = NEAREST_MIPMAP_LINEAR;
        }
    }

    public void setIsUseMipmap(boolean isUse) {
        mUseMipmap = isUse;
        if (mUseMipmap) {
            if (!mFirstChangeToMipmap) {
                mFirstChangeToMipmap = true;
            }
            mTexState.mMinFilter = LINEAR_MIPMAP_LINEAR;
            mTexState.mMagFilter = LINEAR;
            mTexState.mWrapS = WRAP_REPEAT;
            mTexState.mWrapT = WRAP_REPEAT;
            mNeedSetState = true;
        } else {
            mFirstChangeToMipmap = false;
        }
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mWidth = mHeight = 0;
        }
    }

    public int getTexID() {
        if (mRenderTarget != null) {
            return mRenderTarget.getTexID();
        } else {
            return mTexID;
        }
    }

    // text texture names are wrapped in STX + "#*" ... "*#" + ETX
    private static String getTextTextureStartString() {
        char startChar = '\u0002';
        return startChar + "#*";
    }

    private static String getTextTextureEndString() {
        char endChar = '\u0003';
        return "*#" + endChar;
    }

    public static boolean isTextTextureName(String str) {
        String start = getTextTextureStartString();
        String end = getTextTextureEndString();
        boolean b1 = str.startsWith(start);
        boolean b2 = str.endsWith(end);
        return b1 && b2;
    }

    public static String createTextTextureName(String name) {
        String start = getTextTextureStartString();
        String end = getTextTextureEndString();
        return start + sTextFlag + name + end;
    }

    public static String extractTextFromTextureName(String textureName) {
        String start = getTextTextureStartString();
        String end = getTextTextureEndString();
        int endIndex = textureName.indexOf(end);
        int startLength = start.length();
        String tempStr = textureName.substring(startLength, endIndex);
        if (tempStr.contains(SEP)) {
            int index = tempStr.indexOf(SEP);
            index += SEP.length();
            tempStr = tempStr.substring(index);
        }
        return tempStr;
    }

    private static int convertToGLFilterParam(int param) {
        switch (param) {
            case WRAP_CLAMP:
                return GLES20.GL_NEAREST;

            case WRAP_REPEAT:
                return GLES20.GL_LINEAR;

            case NEAREST_MIPMAP_NEAREST:
                if (Constants.sIsSupportMipMapTexture) {
                    return GLES20.GL_NEAREST_MIPMAP_NEAREST;
                } else {
                    return GLES20.GL_NEAREST;
                }

            case NEAREST_MIPMAP_LINEAR:
                if (Constants.sIsSupportMipMapTexture) {
                    return GLES20.GL_NEAREST_MIPMAP_LINEAR;
                } else {
                    return GLES20.GL_NEAREST;
                }

            case LINEAR_MIPMAP_NEAREST:
                if (Constants.sIsSupportMipMapTexture) {
                    return GLES20.GL_LINEAR_MIPMAP_NEAREST;
                } else {
                    return GLES20.GL_LINEAR;
                }

            case LINEAR_MIPMAP_LINEAR:
                if (Constants.sIsSupportMipMapTexture) {
                    return GLES20.GL_LINEAR_MIPMAP_LINEAR;
                } else {
                    return GLES20.GL_LINEAR;
                }

            default:
                throw new TextureException("unsupport filter param");
        }
    }

    private static int convertToGLWrapParam(int param) {
        switch (param) {
            case WRAP_CLAMP:
                return GLES20.GL_CLAMP_TO_EDGE;

            case WRAP_REPEAT:
                if (Constants.sIsSupportMipMapTexture) {
                    return GLES20.GL_REPEAT;
                } else {
                    return GLES20.GL_CLAMP_TO_EDGE;
                }

            default:
                throw new TextureException("unsupport wrap param");
        }
    }

    public void setTextureState(int minFilter, int magFilter, int wrapS, int wrapT) {
        mTexState.mMinFilter = minFilter;
        mTexState.mMagFilter = magFilter;
        mTexState.mWrapS = wrapS;
        mTexState.mWrapT = wrapT;
        mNeedSetState = true;
    }

    public void setFilter(int minFilter, int magFilter) {
        mTexState.mMinFilter = minFilter;
        mTexState.mMagFilter = magFilter;
        mNeedSetState = true;
    }

    public void setWrapMode(int wrapS, int wrapT) {
        mTexState.mWrapS = wrapS;
        mTexState.mWrapT = wrapT;
        mNeedSetState = true;
    }

    public static void setTextureState(Texture.State state) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                convertToGLFilterParam(state.mMinFilter));
        GLContext.checkGlError("texparameter min filter");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                convertToGLFilterParam(state.mMagFilter));
        GLContext.checkGlError("texparameter mag filter");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                convertToGLWrapParam(state.mWrapS));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                convertToGLWrapParam(state.mWrapT));
    }

    public void forceUpdateRenderTargetMipmap() {
        if (mRenderTarget != null) {
            mRenderTarget.setGenMipmap(true);
        }
    }

    public boolean bind() {

        if (mRenderTarget != null) {
            int id = mRenderTarget.getTexID();
            if (id != -1) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
                if (mNeedSetState) {
                    setTextureState(mTexState);
                    mNeedSetState = false;
                }
            } else {
                Log.e("Texture bind", "texture has render target, but target.getTexId == -1 mRenderTarget name = " + mRenderTarget.getName());
                return false;
            }
        } else if ((mBitmap != null || mTexID != -1)) {
            if (mTexID != -1) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexID);
                if (mNeedSetState) {
                    setTextureState(mTexState);
                    mNeedSetState = false;
                }
                if (mFirstChangeToMipmap) {
                    if (mUseMipmap) {
                        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                        mFirstChangeToMipmap = false;
                    }
                }
            } else {
                int[] texId = new int[1];
                GLES20.glGenTextures(1, texId, 0);
                mTexID = texId[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexID);
                if (mNeedSetState) {
                    setTextureState(mTexState);
                    mNeedSetState = false;
                }
                Bitmap bitmap = mBitmap.getConfig() != Bitmap.Config.ARGB_8888 ? mBitmap.copy(Bitmap.Config.ARGB_8888, false) : mBitmap;
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                if (mUseMipmap) {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                }

                if (mTexID == -1) {
                    throw new RuntimeException(" ??? glGenTextures error!!!!!");
                }
                if (mCanRecycle) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    public void delete(boolean clearHardwareResouce) {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (!clearHardwareResouce) {
            mTexID = -1;
            if (mRenderTarget != null) {
                mRenderTarget.delete(clearHardwareResouce);
            }
            mRenderTarget = null;
            return;
        }
        if (mTexID != -1 || mRenderTarget != null) {
            int[] textures = new int[] {
                mTexID
            };
            GLES20.glDeleteTextures(1, textures, 0);
            mTexID = -1;
            if (mRenderTarget != null) {
                mRenderTarget.delete(clearHardwareResouce);
            }
            mRenderTarget = null;
        }
    }

    public static final class TextureException extends RuntimeException {

        public TextureException(String msg) {
            super(msg);
        }

    }

    public static class State {
        public int mMinFilter;
        public int mMagFilter;

        public int mWrapS;
        public int mWrapT;

        public State() {
            mMinFilter = LINEAR;
            mMagFilter = LINEAR;
            mWrapS = WRAP_CLAMP;
            mWrapT = WRAP_CLAMP;
        }

        public State(int minFilter, int magFilter, int wrapS, int wrapT) {
            mMinFilter = minFilter;
            mMagFilter = magFilter;
            mWrapS = wrapS;
            mWrapT = wrapT;
        }
    }

    public void setCanRecycle(boolean canRecycle) {
        mCanRecycle = canRecycle;
    }

}
