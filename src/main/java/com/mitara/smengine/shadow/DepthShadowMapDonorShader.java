/*
 * Draws a node's indexed triangles using only a position attribute and an MVP matrix, with depth
 * testing on and blending off. The fragment shader writes no color. apply builds the program on
 * demand through initShader, then changes cull, depth and blend state only where ShadowManager's
 * cached flags differ. It then binds the mesh buffers and draws every index.
 */
package com.mitara.smengine.shadow;

import android.opengl.GLES20;

import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;

public class DepthShadowMapDonorShader extends Shader {

    /**
     * The vertex shader only transforms aPosition by uMVPMat; the lines that start with // are
     * GLSL comments.
     */
    private final String mVertexShader = "uniform mat4 uMVPMat;" + "\n"
            + "attribute vec3 aPosition;" + "\n"
            + "//varying vec4 vPosition;" + "\n" + "void main() {" + "\n"
            + "    gl_Position = uMVPMat  * vec4(aPosition, 1.0);"
            + "\n" + "    //vPosition = gl_Position;" + "\n" + "}"
            + "\n";

    /**
     * The fragment main holds only comments, so it assigns no gl_FragColor.
     */
    private final String mFragmentShader = "precision mediump float;"
            + "\n" + "//varying vec4 vPosition;" + "\n" + "void main() {"
            + "\n"
            + "    //float depth = vPosition.z / vPosition.w;"
            + "\n" + "    //gl_FragColor = vec4(depth, 0, 0, 1.0);"
            + "\n" + "}" + "\n";

    @Override
    public void initShader() {

        // Rebuilds the program and its handles when no program exists yet or the surface
        // generation has changed since the last build.
        if(mCurrentSurfaceIndex != ShadowManager._surfaceIndex || mProgramID == 0 ){
            mCurrentSurfaceIndex = ShadowManager._surfaceIndex;

            mProgramID = createProgram(mVertexShader, mFragmentShader);
            if (mProgramID != 0) {
                mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramID, "uMVPMat");
                checkGlError("glGetUniformLocation uWorldMatrix");
                mPositionHandle = GLES20.glGetAttribLocation(mProgramID, "aPosition");
                checkGlError("glGetAttribLocation aPosition");
            }
        }
    }

    @Override
    public void apply(SceneNode node, Camera camera) {
        initShader();
        // ShadowManager caches the last program and GL flags so repeated state calls are skipped.
        // Any code that changes this GL state without updating the cache makes these checks skip
        // calls that are needed.
        if (ShadowManager.getInstance().mLastShaderProgramID != mProgramID) {
            GLES20.glUseProgram(mProgramID);
            //use new Program 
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
        // setMesh must run before the draw, because it binds the VBO and IBO that glDrawElements
        // reads from.
        final Mesh mesh = node.getMesh();
        setMesh(mesh);


        setMVPMatrix(node);

        // Draws every index as unsigned shorts, starting at byte offset 0 of the bound index
        // buffer.
        int leng = mesh.getIndexArraySize();
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, leng, GLES20.GL_UNSIGNED_SHORT, 0);
    }

    private void setMesh(Mesh mesh) {
        mesh.bindVBO();
        mesh.bindIBO();
        final int vertextType = mesh.getVertexType();
        // Stride in bytes is the float count per vertex times 4; for example, 9 floats give 36.
        final int stride = Mesh.VertexType.getFloatNum(vertextType) * 4;
        {
            int size = 3;

            // The offset is given in floats and turned into a byte offset by multiplying by 4.
            int offset = Mesh.VertexType.getPointFloatOffset(vertextType);
            GLES20.glVertexAttribPointer(mPositionHandle, size, GLES20.GL_FLOAT, false, stride,
                    offset * 4);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
        }
    }

}
