package com.mitara.smengine;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * A GLSL program built from its vertex and fragment source by the first create() on the GL
 * thread (and again after the ShaderManager forgot it), plus the uniform and attribute setters
 * the materials use while it is in use().
 */
public class Shader {
    private static final String TAG = "Shader";

    private final String mName;
    private final String mVertexSource;
    private final String mFragmentSource;
    private int mProgram = -1;

    public Shader(String name, String vertexSource, String fragmentSource) {
        mName = name;
        mVertexSource = vertexSource;
        mFragmentSource = fragmentSource;
    }

    public void create() {
        if (mProgram != -1) {
            return;
        }
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, mVertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, mFragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, mName + " link error: " + GLES20.glGetProgramInfoLog(program));
        }
        // the program keeps the compiled stages
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        mProgram = program;
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, mName + " compile error: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(mProgram);
    }

    /** Forgets the program; clearHw also deletes it (false after the GL context was lost). */
    void delete(boolean clearHw) {
        if (clearHw && mProgram != -1) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = -1;
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(mProgram, name);
    }

    public void setFloatArray(int location, float x, float y) {
        GLES20.glUniform2f(location, x, y);
    }

    public void setFloatArray(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public void setFloatArray(int location, float x, float y, float z, float w) {
        GLES20.glUniform4f(location, x, y, z, w);
    }

    public void setUniformFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public void setInt(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public void setMatrix4f(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    public void setMatrix4fArray(int location, float[] matrices, int count) {
        GLES20.glUniformMatrix4fv(location, count, false, matrices, 0);
    }

    public void setModularColor4fArray(int location, float[] colors, int count) {
        GLES20.glUniform4fv(location, count, colors, 0);
    }

    /**
     * Feeds the attribute at location size floats per vertex, stride bytes apart, starting offset
     * floats in: from the bound vertex buffer when isVBO, else from buffer. An attribute the
     * program doesn't use (location -1) is skipped.
     */
    public void setFloatBuffer(int location, FloatBuffer buffer, int size, int stride, int offset, boolean isVBO) {
        if (location < 0) {
            return;
        }
        if (isVBO) {
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, offset * 4);
        } else {
            buffer.position(offset);
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, buffer);
        }
        GLES20.glEnableVertexAttribArray(location);
    }
}
