/*
 * Base class for shader programs. It holds the GL program ID, the surface index the program was
 * built for, and attribute and uniform locations that start at -1 until a subclass's initShader()
 * looks them up. createProgram() compiles both stages, binds four fixed attribute slots by name,
 * links, and returns 0 on any failure. Static helpers choose the glUniform call from a GL type
 * constant. The matrix setters hand the stored handle to the SceneNode. release() and finalize()
 * delete the program only when its surface index still matches ShadowManager's.
 */
package com.mitara.smengine.shadow;

import android.opengl.GLES20;
import android.util.Log;

import com.mitara.smengine.Camera;
import com.mitara.smengine.Event;
import com.mitara.smengine.SceneNode;

public abstract class Shader {
    
    /**
     * createProgram() binds these slots to aPosition, aNormal, aTextureCoord and aColor before
     * linking. Any other attribute gets a location chosen by the linker and has to be queried.
     */
    public static int VERTEX_ATTRIB_POSITION = 0;
    public static int VERTEX_ATTRIB_NORMAL = 1;
    public static int VERTEX_ATTRIB_TEX_COORD = 2;
    public static int VERTEX_ATTRIB_COLOR = 3;

    /**
     * This records the surface the program was created on. release() and the finalize() event
     * compare it with ShadowManager._surfaceIndex so that only a program from the current surface
     * is deleted.
     */
    protected long mCurrentSurfaceIndex = -1;
    protected int mProgramID = 0;
    
    protected int mTexture0Handle = -1;
    protected int mTexture1Handle = -1;
    protected int mTexture2Handle = -1;

    protected int mUseTextureHandle = -1;
    protected int mSMMVPMatrixHandle = -1;
    protected int mMVPMatrixHandle = -1;
    protected int mWorldMatrixHandle = -1;
    protected int mMatrixArrayHandle = -1;
    protected int mMatrixArrayIndexHandle = -1;
    protected int mPositionHandle = -1;
    protected int mNormalHandle = -1;
    protected int mTexCoordHandle = -1;
    protected int mColorHandle = -1;
    protected int mPointLightSourcePosition = -1;
    protected int mSpotLightSourcePosition = -1;
    protected int mDirLightSourceColor = -1;
    protected int mDirLightSourceDirection = -1;
    protected int mPointLightSourceColor = -1;
    protected int mPointLightSourceRangeInverse = -1;
    protected int mSpotLightSourceColor = -1;
    protected int mSpotLightSourceDirection = -1;
    protected int mSpotLightSourceInnerAngleCos = -1;
    protected int mSpotLightSourceOuterAngleCos = -1;
    protected int mSpotLightSourceRangeInverse = -1;
    protected int mAmbientLightSourceColor = -1;

    public int getProgramID() {
        return mProgramID;
    }

    public int getTexture0Handle() {
        return mTexture0Handle;
    }

    public int getTexture1Handle() {
        return mTexture1Handle;
    }

    public int getTexture2Handle() {
        return mTexture2Handle;
    }

    public int getUseTextureHandle() {
        return mUseTextureHandle;
    }

    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }

    public int getShadowMapMatrixHandle() {
        return mSMMVPMatrixHandle;
    }

    public int getWorldMatrixHandle() {
        return mWorldMatrixHandle;
    }

    public int getMatrixArrayHandle() {
        return mMatrixArrayHandle;
    }

    public int getMatrixArrayIndexHandle() {
        return mMatrixArrayIndexHandle;
    }

    public int getPositionHandle() {
        return mPositionHandle;
    }

    public int getNormalHandle() {
        return mNormalHandle;
    }

    public int getTexCoordHandle() {
        return mTexCoordHandle;
    }

    public int getColorHandle() {
        return mColorHandle;
    }

    public int getPointLightSourcePositionHandle() {
        return mPointLightSourcePosition;
    }

    public int getSpotLightSourcePositionHandle() {
        return mSpotLightSourcePosition;
    }

    public int getDirLightSourceColorHandle() {
        return mDirLightSourceColor;
    }
    public int getDirLightSourceDirectionHandle() {
        return mDirLightSourceDirection;
    }
    public int getPointLightSourceColorHandle() {
        return mPointLightSourceColor;
    }
    public int getPointLightSourceRangeInverseHandle() {
        return mPointLightSourceRangeInverse;
    }
    public int getSpotLightSourceColorHandle() {
        return mSpotLightSourceColor;
    }
    public int getSpotLightSourceDirectionHandle() {
        return mSpotLightSourceDirection;
    }
    public int getSpotLightSourceInnerAngleCosHandle() {
        return mSpotLightSourceInnerAngleCos;
    }
    public int getSpotLightSourceOuterAngleCosHandle() {
        return mSpotLightSourceOuterAngleCos;
    }
    public int getSpotLightSourceRangeInverseHandle() {
        return mSpotLightSourceRangeInverse;
    }
    public int getAmbientLightSourceColorHandle() {
        return mAmbientLightSourceColor;
    }

    /**
     * The base version draws nothing, and subclasses override it.
     */
    public void apply(SceneNode node, Camera camera) {
    }

    public abstract void initShader();

    /**
     * Returns a linked program ID, or 0 if either stage fails to compile, glCreateProgram fails,
     * or linking fails. Callers treat 0 as "not built".
     */
    public int createProgram(String vertexSource, String fragmentSource) {
        int pixelShader = 0;
        int program = 0;

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        // When the fragment stage fails, the already compiled vertex shader is deleted before
        // returning so it does not remain allocated.
        pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");

            // Locations must be bound before glLinkProgram to take effect. Names that the source
            // does not declare are allowed and simply unused.
            GLES20.glBindAttribLocation(program, VERTEX_ATTRIB_POSITION, "aPosition");
            GLES20.glBindAttribLocation(program, VERTEX_ATTRIB_NORMAL, "aNormal");
            GLES20.glBindAttribLocation(program, VERTEX_ATTRIB_TEX_COORD, "aTextureCoord");
            GLES20.glBindAttribLocation(program, VERTEX_ATTRIB_COLOR, "aColor");

            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On link failure the info log is written out and the program is deleted, so the
            // method returns 0.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(ShadowManager.TAG, "Could not link program: ");
                Log.e(ShadowManager.TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        // This runs on every path after both stages compiled, including when no program was
        // created. A shader still attached to a linked program stays in use until the program is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);

        return program;
    }

    /**
     * Returns 0 when glCreateShader fails or compilation fails; a failed shader is logged and
     * deleted first.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(ShadowManager.TAG, "Could not compile shader " + shaderType + ":");
                Log.e(ShadowManager.TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static void checkGlError(String op) {
    }

    public static void setUniform(int handle, int value) {
        GLES20.glUniform1i(handle, value);
    }

    public static void setUniform(int handle, float value) {
        GLES20.glUniform1f(handle, value);
    }

    /**
     * num counts elements of the given type, not ints. For example, GL_INT_VEC3 with num 2 reads 6
     * ints from value. Unlisted types fall back to the scalar call.
     */
    public static void setUniform(int valueType, int handle, int[] value, int num) {
        switch (valueType) {
            case GLES20.GL_INT:         GLES20.glUniform1iv(handle, num, value, 0);         break;
            case GLES20.GL_INT_VEC2:    GLES20.glUniform2iv(handle, num, value, 0);         break;
            case GLES20.GL_INT_VEC3:    GLES20.glUniform3iv(handle, num, value, 0);         break;
            case GLES20.GL_INT_VEC4:    GLES20.glUniform4iv(handle, num, value, 0);         break;

            default:                    GLES20.glUniform1iv(handle, num, value, 0);         break;
        }
    }

    /**
     * For matrix types num counts whole matrices, so GL_FLOAT_MAT4 with num 9 reads 144 floats.
     * Transpose is false, so the data must be column-major. Unlisted types are uploaded as
     * scalars.
     */
    public static void setUniform(int valueType, int handle, float[] value, int num) {
        switch (valueType) {
            case GLES20.GL_FLOAT:           GLES20.glUniform1fv(handle, num, value, 0);                         break;
            case GLES20.GL_FLOAT_VEC2:      GLES20.glUniform2fv(handle, num, value, 0);                         break;
            case GLES20.GL_FLOAT_VEC3:      GLES20.glUniform3fv(handle, num, value, 0);                         break;
            case GLES20.GL_FLOAT_VEC4:      GLES20.glUniform4fv(handle, num, value, 0);                         break;
            case GLES20.GL_FLOAT_MAT2:      GLES20.glUniformMatrix2fv(handle, num, false, value, 0);            break;
            case GLES20.GL_FLOAT_MAT3:      GLES20.glUniformMatrix3fv(handle, num, false, value, 0);            break;
            case GLES20.GL_FLOAT_MAT4:      GLES20.glUniformMatrix4fv(handle, num, false, value, 0);            break;

            default:                        GLES20.glUniform1fv(handle, num, value, 0);                         break;
        }
    }

    // The program is deleted through an event, so the GL call runs on the rendering thread.
    @Override
    protected void finalize() throws Throwable {
    	// Copies are taken into locals so the event's run() works from the values current at
    	// finalization rather than from the object's fields.
    	final int programID = mProgramID;
    	final long surfaceIndex = mCurrentSurfaceIndex;
    	
    	new Event(100) {
    		@Override
    		public void run() {
    			// The surface check runs when the event fires, so a program from a surface that
    			// has since changed is not deleted.
    			if (surfaceIndex == ShadowManager._surfaceIndex && programID != -1) {
    				GLES20.glDeleteProgram(programID);
    			}
    		}
    	}.send(0.0F);
    	
    	super.finalize();
    }

    /**
     * Deletes the program only if it belongs to the current surface. mProgramID is reset to 0
     * either way, so the next initShader() builds a new one.
     */
    public void release() {
        if (mCurrentSurfaceIndex == ShadowManager._surfaceIndex && mProgramID != 0) {
            GLES20.glDeleteProgram(mProgramID);
        }
        mProgramID = 0;
    }

    /**
     * These setters pass the handle found by initShader() to the node, so initShader() must have
     * run first. Until then the handle is still -1.
     */
    public void setWorldMatrix(SceneNode node) {
        node.setWorldMatrixToShader(mWorldMatrixHandle);
    }

    public void setMVPMatrix(SceneNode node) {
        node.setMVPMatrixToShader(mMVPMatrixHandle);
    }

    public void setMVPMatrixArray(SceneNode node) {
        node.setMVPMatrixArrayToShader(mMatrixArrayHandle);
    }
}
