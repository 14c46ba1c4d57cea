/*
 * Manages an off-screen GLES 2.0 framebuffer whose only attachment is a depth texture of the given
 * size. create makes the texture and framebuffer on demand and rebuilds them when
 * ShadowManager._surfaceIndex changes, then clears the target. bind and unBind route drawing to
 * and away from it, and bindTexture exposes the depth texture on a texture unit for sampling.
 * readPixel saves the framebuffer contents as a PNG. finalize hands deletion of the GL names to an
 * Event.
 */
package com.mitara.smengine.shadow;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.mitara.smengine.Event;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DepthRenderTarget {

    /**
     * -1 marks a GL name that has not been generated; create builds both objects again when either
     * the texture or the framebuffer is -1.
     */
    public int mTextureID = -1;
    private int mFrameBufferID = -1;
    private int mRenderBufferID = -1;

    /**
     * Surface generation that the stored names belong to. When it differs from
     * ShadowManager._surfaceIndex, create treats the names as invalid and generates new ones.
     */
    private long mCurrentSurfaceIndex = -1;

    private int mWidth, mHeight;

    public DepthRenderTarget(int width, int height){
        mWidth = width;
        mHeight = height;
    }

    public void create(){
        //has reload surface shadow resource reset start;
        if(mCurrentSurfaceIndex != ShadowManager._surfaceIndex){
            // The old names are discarded without any glDelete calls.
            mTextureID = -1;
            mFrameBufferID = -1;
            mRenderBufferID = -1;

            mCurrentSurfaceIndex = ShadowManager._surfaceIndex;
        }
        //has reload surface shadow resource reset end;


        if(mTextureID == -1 || mFrameBufferID == -1){

            int[] unusedTextures = new int[1];
            GLES20.glGenTextures(1, unusedTextures, 0);
            mTextureID = unusedTextures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
            // depth texture that serves as the framebuffer's depth attachment
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, mWidth, mHeight, 0, GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_SHORT, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
            GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );

            int[] unusedFrameBuffers = new int[1];
            GLES20.glGenFramebuffers(1, unusedFrameBuffers, 0);

            mFrameBufferID = unusedFrameBuffers[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
            // The framebuffer gets only a depth attachment and no color attachment.
            // mRenderBufferID is only ever set to -1 in this class.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, mTextureID, 0);
            // Rebinds the default framebuffer, so setup leaves no target bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        }

        // This clear runs on every create call, not only the first, so calling create again
        // empties the target. glBlendFunc sets context-wide state, not framebuffer state.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glBlendFunc ( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA ); 

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bind(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
    }

    /**
     * textureid is a texture unit enum such as GL_TEXTURE0 for glActiveTexture, not a texture
     * name.
     */
    public void bindTexture(int textureid){
        GLES20.glActiveTexture(textureid);
        GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, mTextureID);
    }

    /**
     * Also unbinds the 2D texture on whichever unit is active at the time of the call.
     */
    public void unBind(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);   

        GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, 0);
    }


    public void readPixel(){
        if (mFrameBufferID != -1 ) {
            int width = mWidth;
            int height = mHeight;
            // Four bytes per pixel for RGBA, so a 512×512 target needs 1,048,576 bytes.
            byte data[] = new byte[width*height*4];

            // glReadPixels needs a direct buffer in native byte order; it is filled with zeros
            // from data and rewound to position 0.
            ByteBuffer shadowMapBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            shadowMapBuffer.put(data).position(0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
            // The framebuffer is left bound after the read.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, shadowMapBuffer);          
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(shadowMapBuffer);
            saveBitmap("readPixel.png",bitmap);
        }
    }   

    /**
     * Writes to the relative path "sdcard/" plus f. Open and write errors are printed and not
     * rethrown; if opening fails, the method returns early.
     */
    public static void saveBitmap(String f, Bitmap bmp) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream("sdcard/"+f);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void finalize() throws Throwable  { 
        final int textureID = mTextureID;
        final int frameBufferID = mFrameBufferID;
        final int renderBufferID = mRenderBufferID;
        final long surfaceIndex = mCurrentSurfaceIndex;
        Event event = new Event(100){
            @Override
            public void run()
            {
                //only shadowmanager surfacechanged create new surface resource has  !=
                if(surfaceIndex ==  ShadowManager._surfaceIndex){
                    if (textureID != -1) {
                        int[] textureIds = new int[1];
                        textureIds[0] = textureID;
                        GLES20.glDeleteTextures(1, textureIds, 0);
                    }
                    if (frameBufferID != -1) {
                        int[] frameBufferIDs = new int[1];
                        frameBufferIDs[0] = frameBufferID;
                        GLES20.glDeleteFramebuffers(1, frameBufferIDs, 0);
                    }
                    if (renderBufferID != -1) {
                        int[] renderBufferIDs = new int[1];
                        renderBufferIDs[0] = renderBufferID;
                        GLES20.glDeleteRenderbuffers(1, renderBufferIDs, 0);           
                    }
                }
            }
        };
        // The GL deletes run when the Event runs, not inside finalize itself.
        event.send(0);
        super.finalize(); 
    }

}
