/*
 * Draws a soft shadow over the scene in two passes. First, a fixed shadow camera renders every
 * scene node whose material asks for a shadow into a 512x512 depth render target. Then one quad is
 * drawn with the main camera, sampling that depth texture and a noise texture. The singleton
 * creates its render target, shadow camera, shaders and quad geometry lazily on first use. GL
 * buffer IDs are keyed to the static _surfaceIndex counter that init() bumps, so a new surface
 * causes them to be regenerated. beginDrawShadowMap must come before renderToDepthBuffer,
 * endDrawShadowMap and drawShadowRect, because it creates the target and camera they use.
 */
package com.mitara.smengine.shadow;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.DragLayer;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.Camera;
import com.mitara.smengine.CameraManager;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ShadowManager {
    /**
     * Generation counter for the GL surface, starting at -1. Cached GL objects store the value
     * they were built under and rebuild when it no longer matches.
     */
    public static long _surfaceIndex = -1;
    public static String TAG = "SceneManager";

    private static ShadowManager mShadowManager;

    private DepthRenderTarget mDepthRenderTarget;
    private Shader mDepthShadowMapDonorShader;
    private Shader mDepthShadowMapDonorShader9Or16;

    private ShadowRectShader mShadowRectShader;

    private TextureImage mNoiseTextureImage;
    private Camera mShadowMapCamera;
    private Camera mMainCamera;

    private Matrix4f mMVPMatrix = new Matrix4f();
    private Matrix4f mWorldMatrix = new Matrix4f();
    private float[] mMatrixData;

    /**
     * Six indices form the quad's two triangles.
     */
    private int mRectIndexCount = 2 * 3;
    /**
     * 6 shorts * 2 bytes = 12 bytes, in a direct native-order buffer so it can be handed to
     * glBufferData.
     */
    private ShortBuffer mRectIndexBuffer = ByteBuffer.allocateDirect(mRectIndexCount * 2).order(
            ByteOrder.nativeOrder()).asShortBuffer();
    private int mRectVertexCount = 4;
    // 12 floats per vertex: x, y, z at 0, u, v at 6
    private FloatBuffer mRectVBuffer = ByteBuffer.allocateDirect(mRectVertexCount * 12 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Makes initRect fill the buffers only once, so the quad keeps the Constants values read on
     * the first draw even after a new surface.
     */
    private boolean mHasBeenInitedRect = false;

    private boolean mEnable = false;
    
    /**
     * GL state that beginDrawShadowMap applies for the depth pass, with these fields reset in step
     * with it; a program ID of -1 means none is recorded.
     */
    public boolean mLastCullFaceable;
    public int mLastCullFaceMode;
    public boolean mLastDepthTestable;
    public boolean mLastBlendable;
    public int mLastShaderProgramID;
    
    private ShadowManager() {
        // The world matrix stays identity, so the quad's vertices are used as world coordinates
        // and the MVP equals the camera's view-projection.
        mWorldMatrix.loadIdentity();

        // Worker thread whose looper runs everything given to postTask.
        sWorkerThread = new HandlerThread("scene-manager-post-thread");
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    public static ShadowManager getInstance() {
        if (mShadowManager == null) {
            mShadowManager = new ShadowManager();
        }
        return mShadowManager;
    }
    
    public boolean enableShadow() {
        return mEnable;
    }
    
    public void enableShadow(boolean enable) {
        mEnable = enable;
    }
    
    /**
     * Loads the noise texture from the asset "noise.png" on first use, then binds it to the given
     * texture unit constant.
     */
    public void bindNoiseTexture(int texture) {
        if (mNoiseTextureImage == null) {
            mNoiseTextureImage = new TextureImage();
            mNoiseTextureImage.setAssetPath("noise.png");
        }
        mNoiseTextureImage.bind(texture);
    }

    /**
     * Call on each new surface; bumping _surfaceIndex makes the rect VBO, IBO and shader program
     * be regenerated on their next use.
     */
    public void init() {
        _surfaceIndex++;
    }

    public void beginDrawShadowMap() {
        if (mDepthRenderTarget == null) {
            int shadowMapWidth = 512;
            int shadowMapHeight = 512;
            mDepthRenderTarget = new DepthRenderTarget(shadowMapWidth, shadowMapHeight);
            // up is the distance from the window top to the page's center, and y moves the camera
            // so that center lies on the axis. Example: margin 100, status bar 60, page height
            // 1400, window 1920 gives up = 860, offset = 960, y = -860 + 960 = 100.
            LayoutProperty single_property = Constants.mode(Constants.SINGLE_PAGE_MODE);
            float up = single_property.page_view_margin_top + Constants.status_bar_height
                    + single_property.page_height * 0.5f;
            float offset = Constants.window_height / 2;
            float y = -up + offset;

            mShadowMapCamera = new Camera((int) shadowMapWidth, (int) shadowMapHeight);
            // Vertical field of view that exactly spans the window height at distance 3300.
            // Example: window 1920 gives atan(960/3300) ≈ 16.2°, so totalY ≈ 32.4°.
            double radian = Math.atan(Constants.window_height * 0.5f / 3300.0f);
            float totalY = (float) (radian * 2.0 * 180.0 / Math.PI);
            // Aspect 1.0 matches the square target, and near 2000 / far 5000 bracket the z = 0
            // plane, which lies 3300 away.
            mShadowMapCamera.setFrustumPerspective(totalY, 1.0f, 2000.0f, 5000.0f);
            // The 150 x offset puts the shadow camera slightly to the side of the point it looks
            // at, so shadows fall sideways.
            mShadowMapCamera.setLocation(new Vector3f(150.0f, y, 3300.0f));
            mShadowMapCamera.lookAt(
                    new Vector3f(0, y, 0),
                    new Vector3f(0, 1, 0).normalizeLocal());

        }

        CameraManager cameraManager = World.getInstance().getCameraManager();
        // Saves the main camera for endDrawShadowMap to restore. The shadow camera replaces it
        // both under the "mainCamera" key and as the current camera for the rest of the pass.
        mMainCamera = cameraManager.getCurrentCamera();
        cameraManager.setCamera("mainCamera", mShadowMapCamera);
        cameraManager.setCurrentCamera(mShadowMapCamera);

        mDepthRenderTarget.create();
        mDepthRenderTarget.bind();

        // Must match the 512x512 target; this size is written separately from
        // shadowMapWidth/Height, so change both together.
        GLES20.glViewport(0, 0, 512, 512);
        
        mLastShaderProgramID = -1;
        mLastBlendable = false;
        mLastDepthTestable = true;
        mLastCullFaceable = true;
        mLastCullFaceMode = GLES20.GL_BACK;
        
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
    }

    public void renderToDepthBuffer(SceneNode node) {
        // Computes the node's matrices against the shadow camera rather than the main camera.
        // Callers must ensure getMaterial() is non-null.
        node.setNativeData(mShadowMapCamera);
        node.calculateMVPMatrixData(mShadowMapCamera);

        if (node.getMaterial().getName().equals("SimpleTextureDirLightMaterial")) {
            if (mDepthShadowMapDonorShader == null) {
                mDepthShadowMapDonorShader = new DepthShadowMapDonorShader();
            }
            mDepthShadowMapDonorShader.apply(node, mShadowMapCamera);
        } else {
            // The 9 or 16 variant is picked from sPageStyle only when first created; a later
            // change to sPageStyle does not switch it.
            if (mDepthShadowMapDonorShader9Or16 == null) {
                if (Constants.sPageStyle == 1) {
                    mDepthShadowMapDonorShader9Or16 = new DepthShadowMapDonorShader9();
                } else {
                    mDepthShadowMapDonorShader9Or16 = new DepthShadowMapDonorShader16();
                }
            }
            mDepthShadowMapDonorShader9Or16.apply(node, mShadowMapCamera);
        }
    }

    public void endDrawShadowMap() {
        // Returns rendering from the depth target and restores the camera saved in
        // beginDrawShadowMap; without a prior begin that saved camera is null.
        mDepthRenderTarget.unBind();

        CameraManager cameraManager = World.getInstance().getCameraManager();
        cameraManager.setCamera("mainCamera", mMainCamera);
        cameraManager.setCurrentCamera(mMainCamera);

    }

    private void initRect() {
        if (!mHasBeenInitedRect) {
            mHasBeenInitedRect = true;
            LayoutProperty single_property = Constants.mode(Constants.SINGLE_PAGE_MODE);
            // Scales screen size up to the plane page_height behind z = 0. Example: mainCameraZ
            // 2000, page_height 1000 gives a factor of 1.5, so a 1080-wide screen gives width 1620
            // and shadowWidth 1944.
            float tanAngle = (Constants.mainCameraZ + single_property.page_height) / Constants.mainCameraZ;
            float width = tanAngle * Constants.screen_width;
            float height = tanAngle * Constants.screen_height;
            float shadowWidth = width * 1.2f;
            float z = -single_property.page_height;
            int offset = 0;

            offset = 0 * 12;
            // Corners run bottom-left, bottom-right, top-right, top-left. Seen from +z this is
            // counter-clockwise, so the quad survives the back-face culling that
            // ShadowRectShader.apply turns on.
            mRectVBuffer.put(offset, -shadowWidth / 2.0f);
            offset++;
            mRectVBuffer.put(offset, -height / 2);
            offset++;
            mRectVBuffer.put(offset, z);

            offset = 1 * 12;
            mRectVBuffer.put(offset, shadowWidth / 2.0f);
            offset++;
            mRectVBuffer.put(offset, -height / 2);
            offset++;
            mRectVBuffer.put(offset, z);

            offset = 2 * 12;
            mRectVBuffer.put(offset, shadowWidth / 2.0f);
            offset++;
            mRectVBuffer.put(offset, height / 2);
            offset++;
            mRectVBuffer.put(offset, z);

            offset = 3 * 12;
            mRectVBuffer.put(offset, -shadowWidth / 2.0f);
            offset++;
            mRectVBuffer.put(offset, height / 2);
            offset++;
            mRectVBuffer.put(offset, z);

            // u, v
            offset = 0 * 12 + 6;
            mRectVBuffer.put(offset, 0.0f);
            offset++;
            mRectVBuffer.put(offset, 0.0f);

            offset = 1 * 12 + 6;
            mRectVBuffer.put(offset, 1.0f);
            offset++;
            mRectVBuffer.put(offset, 0.0f);

            offset = 2 * 12 + 6;
            mRectVBuffer.put(offset, 1.0f);
            offset++;
            mRectVBuffer.put(offset, 1.0f);

            offset = 3 * 12 + 6;
            mRectVBuffer.put(offset, 0.0f);
            offset++;
            mRectVBuffer.put(offset, 1.0f);

            offset = 0 * 3;
            // Triangles 0-1-2 and 2-3-0 keep the same counter-clockwise winding.
            mRectIndexBuffer.put(offset, (short) 0);
            offset++;
            mRectIndexBuffer.put(offset, (short) 1);
            offset++;
            mRectIndexBuffer.put(offset, (short) 2);

            offset = 1 * 3;
            mRectIndexBuffer.put(offset, (short) 2);
            offset++;
            mRectIndexBuffer.put(offset, (short) 3);
            offset++;
            mRectIndexBuffer.put(offset, (short) 0);

        }
    }

    int count = 0;
    /**
     * -1 means no GL buffer exists yet for the current surface.
     */
    private int mVertexBufferID = -1;
    private long mCurrentSurfaceIndex_v = -1;

    private void bindRectVBO() {
        // After a surface change the old ID is dropped and a new buffer is generated below.
        if (mCurrentSurfaceIndex_v != _surfaceIndex) {
            mVertexBufferID = -1;
            mCurrentSurfaceIndex_v = _surfaceIndex;
        }

        if (mVertexBufferID == -1) {
            int[] bufferID = new int[1];
            GLES20.glGenBuffers(1, bufferID, 0);
            mVertexBufferID = bufferID[0];
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferID);

            FloatBuffer fb = mRectVBuffer;
            // glBufferData reads from the buffer's position, and limit still equals capacity here,
            // giving 48 floats * 4 = 192 bytes.
            fb.position(0);
            int datasize = fb.limit() * 4;

            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, datasize, fb, GLES20.GL_DYNAMIC_DRAW);
        } else {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferID);
        }
    }

    private int mIndexBufferID = -1;
    private long mCurrentSurfaceIndex_i = -1;

    private void bindRectIBO() {
        // Same surface check as bindRectVBO, applied to the index buffer.
        if (mCurrentSurfaceIndex_i != _surfaceIndex) {
            mIndexBufferID = -1;
            mCurrentSurfaceIndex_i = _surfaceIndex;
        }

        if (mIndexBufferID == -1) {
            int[] bufferID = new int[1];
            GLES20.glGenBuffers(1, bufferID, 0);
            mIndexBufferID = bufferID[0];
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferID);

            ShortBuffer sb = mRectIndexBuffer;
            sb.position(0);
            int datasize = sb.limit() * 2;
            // Uploads 6 shorts * 2 = 12 bytes.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, datasize, sb, GLES20.GL_STATIC_DRAW);
        } else {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferID);
        }
    }

    public void drawShadowRect() {
        // The quad is drawn with whatever bindNoiseTexture and the depth target provide, and this
        // method relies on beginDrawShadowMap having created mDepthRenderTarget and
        // mShadowMapCamera.
        initRect();
        if (mShadowRectShader == null) {
            mShadowRectShader = new ShadowRectShader();
        }

        SceneNode node = null;
        // apply ignores both arguments. It installs the program first, so the uniform calls below
        // reach this program.
        mShadowRectShader.apply(node, null);

        // Draws to the default framebuffer, not the depth target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        mDepthRenderTarget.bindTexture(GLES20.GL_TEXTURE0);
        bindNoiseTexture(GLES20.GL_TEXTURE1);

        // The sampler values 0 and 1 match the units bound just above: depth on unit 0, noise on
        // unit 1.
        Shader.setUniform(mShadowRectShader.getTexture0Handle(), 0);
        Shader.setUniform(mShadowRectShader.getTexture1Handle(), 1);

        Camera mainCamera = MainView.getInstance().getScrollCamera(Constants.screen_width, Constants.screen_height);
        int w = mainCamera.getWidth();
        int h = mainCamera.getHeight();
        // Restores the viewport from the 512x512 used in the depth pass to the main camera's size.
        GLES20.glViewport(0, 0, w, h);

        Matrix4f vp = mainCamera.getViewProjectionMatrix();
        vp.mult(mWorldMatrix, mMVPMatrix);
        if (mMatrixData == null) {
            mMatrixData = new float[16];
        }

        // One array serves all three uploads, because glUniformMatrix4fv copies the data at the
        // time of the call.
        mMVPMatrix.fillFloatArray(mMatrixData, true);
        GLES20.glUniformMatrix4fv(mShadowRectShader.getMVPMatrixHandle(), 1, false, mMatrixData, 0);

        mWorldMatrix.fillFloatArray(mMatrixData, true);
        GLES20.glUniformMatrix4fv(mShadowRectShader.getWorldMatrixHandle(), 1, false, mMatrixData, 0);

        // Lets the fragment shader project world positions into the shadow camera's clip space.
        mShadowMapCamera.getViewProjectionMatrix().fillFloatArray(mMatrixData, true);
        GLES20.glUniformMatrix4fv(mShadowRectShader.getShadowMapMatrixHandle(), 1, false, mMatrixData, 0);

        bindRectVBO();

        int offsetByte = 0;
        GLES20.glVertexAttribPointer(Shader.VERTEX_ATTRIB_POSITION, 3, GLES20.GL_FLOAT, false,
                12 * 4, offsetByte);
        GLES20.glEnableVertexAttribArray(Shader.VERTEX_ATTRIB_POSITION);

        // Texture coordinates sit at float 6, which is byte 24.
        offsetByte = (3 + 3) * 4;

        GLES20.glVertexAttribPointer(Shader.VERTEX_ATTRIB_TEX_COORD, 2, GLES20.GL_FLOAT, false,
                12 * 4, offsetByte);
        GLES20.glEnableVertexAttribArray(Shader.VERTEX_ATTRIB_TEX_COORD);

        bindRectIBO();
        int indexSize = mRectIndexCount;
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexSize, GLES20.GL_UNSIGNED_SHORT, 0);

        // Leaves no buffer bound; while one is bound, later attribute pointers elsewhere would be
        // read as offsets into it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

    }

    private HandlerThread sWorkerThread;
    private Handler sWorker;

    /**
     * Runs the task on the worker thread after delay milliseconds.
     */
    public void postTask(final Runnable task, long delay) {
        sWorker.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delay);
    }

    /**
     * Queues the task on the worker thread without delay.
     */
    public void postTask(final Runnable task) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public void drawShadowMap() {
        // Does nothing unless enableShadow(true) was called. Otherwise it runs the depth pass over
        // the tree rooted at the DragLayer instance, then draws the shadow quad.
        if (mEnable) {
            beginDrawShadowMap();
            drawShadowMap(DragLayer.getInstance());
            endDrawShadowMap();
            
            drawShadowRect();
        }
    }

    private void drawShadowMap(SceneNode parent) {
        // Any node with a shadow-enabled material is drawn, including the root whatever its
        // visibility. An invisible child skips its whole subtree.
        if (parent.getMaterial() != null && parent.getMaterial().getShowShadow()) {
            renderToDepthBuffer(parent);
        }

        int size = parent.getChildCount();
        for (int i = 0; i < size; i++) {
            SceneNode child = parent.getChildAt(i);
            if (child.isVisible()) {
                drawShadowMap(child);
            }
        }
    }

}
