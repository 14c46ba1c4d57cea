/*
 * Binds the default framebuffer (object 0), so drawing through this target goes to the window
 * surface instead of an offscreen buffer.
 */
package com.mitara.smengine;

import android.opengl.GLES20;

public class MainRenderTarget extends RenderTarget
{
    public MainRenderTarget(String name,int width,int height)
    {
        super(name, width, height);
    }

    @Override
    public void bind()
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
    }
}
