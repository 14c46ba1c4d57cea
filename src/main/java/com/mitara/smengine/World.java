/*
 * Holds one shared instance of each engine manager and runs frames through them. runOneFrame calls
 * the frame listener, updates input, events and animation, and then, when rendering is enabled,
 * updates particles, draws the scene, renders scene nodes and calls the listener again.
 * setAndroidContext must run before getMainThreadHandler or getAssetManager return non-null
 * values; it takes assets from the current theme's resources, or from the context when the default
 * theme is active. Loading the class loads a native library, and uid hands out sequence numbers
 * from a lock-guarded static counter.
 */
package com.mitara.smengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.mitara.launcher.LOG;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.myparticle.ParticleManager;

public class World {
    /**
     * Logger shared by all World code; cleanDataStructureAboutHardwareResource writes to it only
     * when LOG.ENABLE_DEBUG is set.
     */
    private static final LOG log = LOG.getInstance(World.class);
    private static World mWorld;
    /**
     * Next value uid returns; read and written only while holding mSeqenceLock.
     */
    private static long mSeqence = 0L;
    private static Object mSeqenceLock = new Object();
    private Handler mMainThreadHandler;
    private InitListener mInitListener;
    private FrameListener mFrameListener;

    private TextureManager mTextureManager = new TextureManager();;
    private GLSurfaceView mGLView;
    private RenderTargetManager mRenderTargetManger = new RenderTargetManager();;
    private CameraManager mCameraManager = new CameraManager();
    private RenderManager mRenderManager = new RenderManager();
    private AnimationManager mAnimManager = new AnimationManager();
    private SceneManager mSceneManger = new SceneManager();
    private ShaderManager mShaderManager = new ShaderManager();
    private MeshManager mMeshManage = new MeshManager();
    private InputManager mInputManager = new InputManager();
    private EventManager mEventManager = new EventManager();
    private CollisionManager mCollisionManager = new CollisionManager();
    private ParticleManager mParticleManager = new ParticleManager();
    private AssetManager mAssetManager;
    private Context mAndroidContext;
    /**
     * When false, runOneFrame does nothing at all, not even the input, event or animation updates.
     */
    private boolean mCanDraw = true;
    /**
     * Gates only the particle, draw and after-render steps of runOneFrame; volatile, so a write
     * from another thread is seen by the thread running frames.
     */
    private volatile boolean mEnableRender = true;

    /**
     * Callback that init() runs when mInitListener is set.
     */
    public interface InitListener {
        public void init();
    }

    public interface FrameListener {
        /**
         * Runs before any manager update in the frame; frameAfterRender runs only when both
         * mCanDraw and mEnableRender are true.
         */
        public void frameBeforeRender(float deltaTime);
        public void frameAfterRender(float deltaTime);
    }

    /**
     * Private so instances come only from getInstance.
     */
    private World() {
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public void setGLView(GLSurfaceView glView) {
        mGLView = glView;
    }

    public RenderTargetManager getRenderTargetManager() {
        return mRenderTargetManger;
    }

    public CollisionManager getCollisionManager() {
        return mCollisionManager;
    }

    public RenderManager getRenderManager() {
        return mRenderManager;
    }

    public MeshManager getMeshManager() {
        return mMeshManage;
    }

    public EventManager getEventManager() {
        return mEventManager;
    }

    public AnimationManager getAnimationManager() {
        return mAnimManager;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public void setAssetManager(AssetManager assetMgr) {
        mAssetManager = assetMgr;
    }

    public ParticleManager getParticleManager() {
        return mParticleManager;
    }

    public void setAndroidContext(Context context) {
        mAndroidContext = context;
        // new Handler() binds to the Looper of the calling thread, so this method must be called
        // on the thread meant to receive posted work.
        mMainThreadHandler = new Handler();
        
        Theme theme = ThemeManager.getCurrentTheme(mAndroidContext);

        // A non-default theme supplies its own Resources, so later asset lookups read from the
        // theme package rather than from this context.
        if (ThemeManager.isDefaultTheme(mAndroidContext, theme)) {
            mAssetManager = mAndroidContext.getAssets();
        } else {
            mAssetManager = theme.mResources.getAssets();
        }
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public SceneManager getSceneManager() {
        return mSceneManger;
    }

    public ShaderManager getShaderManager() {
        return mShaderManager;
    }

    static {
        // Runs once when the class is initialized; if the library cannot be found, the load throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("launcher_opt");
    }

    public InputManager getInputManager() {
        return mInputManager;
    }

    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static World getInstance() {

        if (mWorld == null) {
            mWorld = new World();
        }
        return mWorld;
    }

    public void setCanDraw(boolean canDraw) {
        mCanDraw = canDraw;
    }

    public boolean canDraw() {
        return mCanDraw;
    }

    public void setEnableRender(boolean enable) {
        mEnableRender = enable;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.mFrameListener = frameListener;
    }

    public void runOneFrame(float deltaT) {
        if (mCanDraw) {
            if (mFrameListener != null) {
                mFrameListener.frameBeforeRender(deltaT);
            }

            // These updates still run while mEnableRender is false, so input, events and animation
            // keep advancing even when nothing is drawn.
            mInputManager.update(deltaT);
            mEventManager.update(deltaT);
            mAnimManager.update(deltaT);
            if (mEnableRender) {
                // Particle emitters are the only step given deltaT / 1000; a deltaT of 16 reaches
                // them as 0.016, while the other managers get 16.
                mParticleManager.updateAllParticleEmitter(deltaT / 1000.0f);
                mSceneManger.draw();
                mRenderManager.renderSceneNode(deltaT);
                if (mFrameListener != null) {
                    mFrameListener.frameAfterRender(deltaT);
                }
            }
        }
    }

    public void cleanDataStructureAboutHardwareResource() {
        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "#### cleanDataStructureAboutHardwareResource ####");
        // Each clearManager here gets false, where clearHardwareResource passes true; this method
        // also calls clearSceneNode on the render manager, which the other does not.
        World.getInstance().getTextureManager().clearManager(false);
        World.getInstance().getShaderManager().clearManager(false);
        World.getInstance().getSceneManager().clearManager(false);
        World.getInstance().getRenderManager().clearSceneNode();
    }

    public void clearHardwareResource() {
        World.getInstance().getTextureManager().clearManager(true);
        World.getInstance().getShaderManager().clearManager(true);
        World.getInstance().getSceneManager().clearManager(true);
    }

    public void updateGLView() {
        // Does nothing until setGLView has supplied a view.
        if (mGLView != null) {
            mGLView.requestRender();
        }
    }

    public void init() {
        if (mInitListener != null) {
            mInitListener.init();
        }
    }

    public static long uid() {
        synchronized (mSeqenceLock) {
            final long ret = mSeqence;
            // Hands out the current value and then advances it; after Long.MAX_VALUE is returned
            // the counter goes back to 0, so the next call returns 0 rather than a negative
            // number.
            if (mSeqence < Long.MAX_VALUE) {
                mSeqence++;
            } else {
                mSeqence = 0;
            }
            return ret;
        }
    }
}
