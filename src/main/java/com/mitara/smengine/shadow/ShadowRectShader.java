/*
 * Composites the shadow quad. The vertex shader passes each vertex's world position and texture
 * coordinates on to the fragment shader. The fragment shader projects that position through the
 * shadow camera's matrix into depth-map coordinates and, inside the map, takes five taps rotated
 * by a per-pixel noise angle. It outputs black whose alpha is 0.16 times the weighted tap
 * coverage, which apply blends by source alpha. The program is rebuilt when
 * ShadowManager._surfaceIndex changes.
 */
package com.mitara.smengine.shadow;

import android.opengl.GLES20;

import com.mitara.smengine.Camera;
import com.mitara.smengine.SceneNode;

public class ShadowRectShader extends Shader {
    private final String mVertexShader =
            "uniform mat4 uMVPMat;\n"
            + "uniform mat4 uWorldMatrix;\n"
            + "attribute vec3 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec4 v_position;\n"
            + "varying vec2 v_textureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMat  * vec4(aPosition, 1.0);\n"
            + "    v_position = uWorldMatrix * vec4(aPosition, 1.0);\n"
            + "    v_textureCoord = aTextureCoord;\n"
            + "}\n";

    /**
     * A tap counts when the sampled depth texel's z is not 1.0, meaning something was drawn there,
     * so this tests coverage rather than comparing depths. The weights sum to 4 * 0.1875 + 0.25 =
     * 1.0, and the ±0.004 offsets are about 2 texels on a 512 map. For example, all five taps
     * covered gives alpha 0.16, while only the center tap gives 0.25 * 0.16 = 0.04. reflect about
     * the unit (sin, cos) noise vector varies the tap pattern per pixel, and the 0.006 margin
     * still samples slightly past the map edges.
     */
    private final String mFragmentShader = "precision mediump float;\n"
            + "uniform mat4 uSMMVPMatrix;\n"
            + "varying vec4 v_position;\n"
            + "varying vec2 v_textureCoord;\n"
            + "uniform sampler2D sTexture0;\n"
            + "uniform sampler2D sTexture1;\n"
            + "float SAMPLE(sampler2D depths, vec2 uv, float compare, float para){\n"
            + "    float depth = texture2D(depths, uv).z;\n"
            + "    if (depth == 1.0) {\n"
            + "        return 0.0;\n"
            + "    }\n"
            + "    return para;\n"
            + "}\n"
            + "float PCF(sampler2D depths, vec2 uv, float compare, vec2 noise){\n"
            + "    float result = 0.0;\n"
            + "    vec2 inx = vec2(-0.004, 0.004);\n"
            + "    inx = reflect(inx, noise);\n"
            + "    result += SAMPLE(depths, uv + inx, compare, 0.1875);\n"
            + "    inx  = vec2(0.004, 0.004);\n"
            + "    inx = reflect(inx, noise);\n"
            + "    result += SAMPLE(depths, uv + inx, compare, 0.1875);\n"
            + "    inx  = vec2(0.0, 0.0);\n"
            + "    inx = reflect(inx, noise);\n"
            + "    result += SAMPLE(depths, uv + inx, compare, 0.25);\n"
            + "    inx = vec2(-0.004, -0.004);\n"
            + "    inx = reflect(inx, noise);\n"
            + "    result += SAMPLE(depths, uv + inx, compare, 0.1875);\n"
            + "    inx  = vec2(0.004, -0.004);\n"
            + "    inx = reflect(inx, noise);\n"
            + "    result += SAMPLE(depths, uv + inx, compare, 0.1875);\n"
            + "    return result;\n"
            + "}\n"
            + "void main() {\n"
            + "    float illuminated = 0.0;\n"
            + "    vec4 gytyPosition = uSMMVPMatrix * vec4(v_position.xyz, 1.0);\n"
            + "    gytyPosition = gytyPosition / gytyPosition.w;\n"
            + "    float s = (gytyPosition.s + 1.0) / 2.0;\n"
            + "    float t = (gytyPosition.t + 1.0) / 2.0;\n"
            + "    if (s > -0.006 && s < 1.006 && t > -0.006 && t < 1.006) {\n"
            + "        float noiseAngle = texture2D(sTexture1, v_textureCoord).x * 2.0 * 3.1415926;\n"
            + "        vec2 noise = vec2(sin(noiseAngle), cos(noiseAngle));\n"
            + "        illuminated = PCF(sTexture0, vec2(s, t), 0.0, noise);\n"
            + "    }\n"
            + "    gl_FragColor = vec4(0.0, 0.0, 0.0, illuminated * 0.16);\n"
            + "}\n";

    public ShadowRectShader() {
    }

    @Override
    public void initShader() {
        // Rebuilds after a surface change, or retries when a previous link left mProgramID at 0;
        // the handles are only refreshed when a program is created.
        if (mCurrentSurfaceIndex != ShadowManager._surfaceIndex || mProgramID == 0) {
            mCurrentSurfaceIndex = ShadowManager._surfaceIndex;

            mProgramID = createProgram(mVertexShader, mFragmentShader);
            if (mProgramID != 0) {
                mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramID, "uMVPMat");
                checkGlError("glGetUniformLocation uWorldMatrix");

                mSMMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramID, "uSMMVPMatrix");
                checkGlError("glGetUniformLocation uSMMVPMatrix");

                mWorldMatrixHandle = GLES20.glGetUniformLocation(mProgramID, "uWorldMatrix");
                checkGlError("glGetUniformLocation uWorldMatrix");

                mPositionHandle = GLES20.glGetAttribLocation(mProgramID, "aPosition");
                checkGlError("glGetAttribLocation aPosition");

                mTexCoordHandle = GLES20.glGetAttribLocation(mProgramID, "aTextureCoord");
                checkGlError("glGetAttribLocation aTextureCoord");

                mTexture0Handle = GLES20.glGetUniformLocation(mProgramID, "sTexture0");
                checkGlError("glGetUniformLocation sTexture0");

                mTexture1Handle = GLES20.glGetUniformLocation(mProgramID, "sTexture1");
                checkGlError("glGetUniformLocation sTexture1");
            }
        }
    }

    @Override
    public void apply(SceneNode node, Camera camera) {
        initShader();
        GLES20.glUseProgram(mProgramID);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
