/*
 * Does the same depth-only mesh pass as the 16-matrix variant, but with a uniform array of 9
 * matrices. Each vertex's float index selects one of those 9 matrices. initShader() rebuilds the
 * program for a new surface index or a missing program. apply() sets the program and GL state
 * through ShadowManager's cache, binds the interleaved position and index attributes, uploads the
 * matrix array and draws indexed triangles.
 */
package com.mitara.smengine.shadow;

import android.opengl.GLES20;

import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class DepthShadowMapDonorShader9 extends Shader {

    /**
     * int() truncates the float attribute, so every vertex's index must be a whole number from 0
     * to 8 to stay inside uMVPMatArray9.
     */
    private final String mVertexShader =
            "uniform mat4 uMVPMatArray9[9];\n" +
            "//uniform mat4 uMVPMat;\n" +
            "attribute vec3 aPosition;\n" +
            "attribute float aMvpArrayIndex;\n" +
            "//varying vec4 vPosition;\n" +
            "void main() {\n" +
            "    int matrixIndex = int(aMvpArrayIndex);\n" +
            "    mat4 currentMatrix = uMVPMatArray9[matrixIndex];\n" +
            "    gl_Position = currentMatrix  * vec4(aPosition, 1.0);\n" +
            "    //vPosition = gl_Position;\n" +
            "}\n";

    private final String mFragmentShader =
			"precision mediump float;\n" +
			"//varying vec4 vPosition;\n" +
			"void main() {\n" +
			"    //float depth = vPosition.z / vPosition.w;\n" +
			"    //gl_FragColor = vec4(depth, 0, 0, 1.0);\n" +
			"}\n";


    @Override
    public void initShader() {
        // Comparing against ShadowManager._surfaceIndex makes a program built for an earlier
        // surface get rebuilt instead of reused. mProgramID == 0 covers the first use and any use
        // after release().
        if (mCurrentSurfaceIndex != ShadowManager._surfaceIndex || mProgramID == 0) {
            mCurrentSurfaceIndex = ShadowManager._surfaceIndex;

            mProgramID = createProgram(mVertexShader, mFragmentShader);
            if (mProgramID != 0) {
                // The looked-up uniform name must match the array name in mVertexShader exactly,
                // or the location comes back -1.
                mMatrixArrayHandle = GLES20.glGetUniformLocation(mProgramID, "uMVPMatArray9");
                checkGlError("glGetUniformLocation uMVPMatArray9");

                mMatrixArrayIndexHandle = GLES20.glGetAttribLocation(mProgramID, "aMvpArrayIndex");
                checkGlError("glGetAttribLocation aMvpArrayIndex");

                mPositionHandle = GLES20.glGetAttribLocation(mProgramID, "aPosition");
                checkGlError("glGetAttribLocation aPosition");
            }
        }
    }

    @Override
    public void apply(SceneNode node, Camera camera) {
        initShader();

        // Program, culling, depth test and blending are switched only when the value cached in
        // ShadowManager differs. This pass needs back-face culling, depth testing on and blending
        // off.
        if (ShadowManager.getInstance().mLastShaderProgramID != mProgramID) {
            GLES20.glUseProgram(mProgramID);
            ShadowManager.getInstance().mLastShaderProgramID = mProgramID;
        }

        if (!ShadowManager.getInstance().mLastCullFaceable) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            ShadowManager.getInstance().mLastCullFaceable = true;
        }

        if (ShadowManager.getInstance().mLastCullFaceMode != GLES20.GL_BACK) {
            GLES20.glCullFace(GLES20.GL_BACK);
            ShadowManager.getInstance().mLastCullFaceMode = GLES20.GL_BACK;
        }

        if (!ShadowManager.getInstance().mLastDepthTestable) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            ShadowManager.getInstance().mLastDepthTestable = true;
        }

        if (ShadowManager.getInstance().mLastBlendable) {
            GLES20.glDisable(GLES20.GL_BLEND);
            ShadowManager.getInstance().mLastBlendable = false;
        }

        // setMesh() binds the index buffer that glDrawElements reads from byte offset 0.
        // getIndexArraySize() supplies the number of 16-bit indices.
        Mesh mesh = node.getMesh();
        setMesh(mesh);
        setMVPMatrixArray(node);
        int size = mesh.getIndexArraySize();
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, size, GLES20.GL_UNSIGNED_SHORT, 0);
    }

    /**
     * The stride is the float count of the whole vertex times 4 bytes, so position and matrix
     * index are read from the same record. Offsets come from the vertex type as float counts and
     * are converted to bytes the same way.
     */
    private void setMesh(Mesh mesh) {
        mesh.bindVBO();
        mesh.bindIBO();
        int vertexType        = mesh.getVertexType();
        int floatToByte       = 4;
        int strideFloatNum = Mesh.VertexType.getFloatNum(vertexType);
        int strideByte = strideFloatNum * floatToByte;

        int vertexOffset      = Mesh.VertexType.getPointFloatOffset(vertexType);
        int vertexStride      = 3;
        int vertexOffsetByte  = vertexOffset * floatToByte;
        GLES20.glVertexAttribPointer(mPositionHandle, vertexStride, GLES20.GL_FLOAT, false, strideByte, vertexOffsetByte);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        int matrixIndexOffset      = Mesh.VertexType.getMatIndexFloatOffset(vertexType);
        int matrixIndexStride      = 1;
        int matrixIndexOffsetByte  = matrixIndexOffset * floatToByte;
        GLES20.glVertexAttribPointer(mMatrixArrayIndexHandle, matrixIndexStride, GLES20.GL_FLOAT, false, strideByte, matrixIndexOffsetByte);
        GLES20.glEnableVertexAttribArray(mMatrixArrayIndexHandle);
    }
}
