/*
 * A scene-graph node whose transform, bounding volume and matrix data live in a native object
 * reached through mSceneNodeTransformNative, while Java fields mirror the values set from Java.
 * Nodes form a tree through mParent and mChildren, and update and draw passes walk it recursively,
 * passing each parent's native handle (or 0 at a root) so world data is derived top-down. drawMesh
 * computes only the matrices the material asks for and queues the node with the RenderManager;
 * render then binds target, viewport, state and textures and lets the material draw. Touch input
 * runs through dispatchTouchEvent(TMotionEvent), which hit-tests children against their world
 * bounding volumes, keeps a linked list of TouchTarget records per gesture, and falls back to
 * onTouchEvent, which drives press, click and a delayed long-press Event. Collision checks recurse
 * through the subtree and report enter and exit through CollideListener and the shared
 * CollisionManager state.
 */
package com.mitara.smengine;

import android.opengl.GLES20;
import android.view.ViewConfiguration;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.LayerManager;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.TextureBatchWithDirLightMaterial;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SceneNode {

    /**
     * Values stored by setAnimationState, which pushes the same value to every node of the
     * subtree.
     */
    public static final int ANIMATION_END = 0;
    public static final int ANIMATION_STARTED = 1;
    public static final int ANIMATION_PAUSE = 2;
    /**
     * Values meant for mCurrentInteractionState, which setInteractionState copies down the whole
     * subtree.
     */
    public static final int UNSELECTED_STATE = 0;
    public static final int SELECTED_STATE = 1;

    private static final LOG log = LOG.getInstance(SceneNode.class);
    /**
     * Java-side copy of the local transform that the setters keep beside the native one;
     * updateLocalTransform rewrites its translation and writeXML prints it.
     */
    private Transform mLocalTransform = new Transform();
    /**
     * getWorldTransform builds its result from the native node, not from this field; writeXML
     * prints this Java-side value as it stands.
     */
    private Transform mWorldTransform = new Transform();
    /**
     * Pivot copies kept so updateLocalTransform can compute translation on the Java side; the
     * setters also push them to native.
     */
    private Vector3f mTranslatePivot = new Vector3f();
    private Vector3f mScaleRotatePivot = new Vector3f();
    /**
     * setTranslateX, setTranslateY and setTranslateZ send the other two axes from this vector, so
     * it has to keep matching what native holds.
     */
    private Vector3f mLocalTranslate = new Vector3f();
    /**
     * Replaced by a new Matrix4f on each getWorldMatrix call, so writeXML shows the matrix from
     * the most recent such call.
     */
    protected Matrix4f mWorldMatrix = new Matrix4f();

    private RenderState mRenderState = new RenderState();
    private Mesh mMeshData;
    private Material mMaterial;
    /**
     * Passed together with the layer to RenderManager.addRenderUnit when drawMesh queues this
     * node.
     */
    private int mRenderQueue;

    private ArrayList<SceneNode> mChildren = new ArrayList<SceneNode>();
    private SceneNode mParent;
    private Camera mSelfCamera; // camera is using for this node
    private int mLayer = 0;
    private int mSubLayer;
    /**
     * Four texture name slots indexed by texID 0 to 3; setTextureName ignores other ids, and
     * render passes slots 0, 1 and 2 to the material.
     */
    private String[] mTextureMapName = new String[4];
    private RenderTarget mRenderTarget;
    private String mName;
    private ViewPort mViewPort;
    private boolean mUserInteractionEnable = true;
    /**
     * Bit set of UPDATE_TRANSFORM (0x1) and UPDATE_DISPLAY (0x2); transform setters and child add
     * or remove set the first bit.
     */
    protected int mUpdateFlags = 0;
    /**
     * Volatile, so a visibility change made on another thread is seen by the next draw or hit test
     * without extra locking.
     */
    private volatile boolean mIsVisible = true;
    private int mCurrentInteractionState = 0;
    private int mCurrentAnimationState = 0;
    /**
     * When false, updateGeometricState refreshes world transforms but skips the bounding-volume
     * pass for this node and its subtree.
     */
    private boolean mIsUpdateBoundingVolume = true;
    private BoundingVolume mLocalBoundingVolume;
    private BoundingVolume mWorldBoundingVolume;

    private boolean mCollideAlways;

    private ArrayList<SkewData> mSkewDataList = new ArrayList<SceneNode.SkewData>();

    private Vector3f mFixedCenter = null;
    private boolean mForceRenderTag = false;
    /**
     * Kept equal to the count last sent to native by setMVPMatrixArrayNum.
     */
    public int mMatrixArrayNum = 0;
    /**
     * The single instance that getWorldMatrix() returns; each call overwrites it, so callers that
     * keep a result across calls must copy it.
     */
    private Matrix4f mMatrixForRender = new Matrix4f();
    /**
     * Reused on every render call; only its layer is set before RenderState.apply receives it.
     */
    private RenderState.Param mRUParam = new RenderState.Param();
    /**
     * Handle of the native transform object, created in the constructor and released in finalize;
     * every native call takes it as its first argument.
     */
    protected long mSceneNodeTransformNative;
    boolean isDraw = false;

    // touch info
    private int mGroupFlags = FLAG_SPLIT_MOTION_EVENTS;
    /**
     * Holds PFLAG_PRESSED, PFLAG_PREPRESSED and PFLAG_CANCEL_NEXT_UP_EVENT bits for the press and
     * cancel logic below.
     */
    private int mPrivateFlags = 0;
    /**
     * Holds the CLICKABLE and LONG_CLICKABLE bits; checkForLongClick only schedules a long press
     * when LONG_CLICKABLE is set.
     */
    private int mViewFlags = 0;
    /**
     * 12 is INVISIBLE (4) OR GONE (8), so masking with it keeps just the visibility bits.
     */
    static final int VISIBILITY_MASK = 12;
    public static final int VISIBLE = 0x00000000;
    public static final int INVISIBLE = 0x00000004;
    public static final int GONE = 0x00000008;
    static final int CLICKABLE = 0x00004000;
    static final int LONG_CLICKABLE = 0x00200000;
    /**
     * Minimum distance a move must travel on either axis before onTouchEvent re-checks bounds; the
     * constructor sets it to 24 in event coordinate units.
     */
    protected int mTouchSlop = 0;
    public float mDragPointX = 0;
    public float mDragPointY = 0;

    public float mTouchX;
    public float mTouchY;
    /**
     * Set when a move leaves the node's bounds; an up then skips the click even if the node was
     * still pressed.
     */
    private boolean mCancelClickAndLongPress;

    // interface
    public interface TouchListener {
        public void onDown(TouchEvent event);

        public void onMove(TouchEvent event);

        public void onUp(TouchEvent event);
    }

    public interface SingleTapListener {
        public void onClick(TouchEvent event);
    }

    public interface LongPressListener {
        public void onLongPressed(TouchEvent event);
    }

    public interface DoubleTapListener {
        public void onDoubleTap(TouchEvent event);
    }

    public interface ScaleListener {
        public void onScaleBegin(TouchEvent event);

        public void onScaleMove(TouchEvent event);

        public void onScaleEnd(TouchEvent event);
    }

    public interface CollideListener {
        public int onCollideEnter(CollisionData cd);

        public int onCollideExit(CollisionData cd);
    }

    /**
     * Head of the singly linked list of children receiving the current gesture; addTouchTarget
     * pushes at the head, so the list runs newest to oldest.
     */
    private TouchTarget mFirstTouchTarget;

    protected TouchListener mTouchListener;
    protected SingleTapListener mSingleTapListener;
    protected LongPressListener mLongPressListener;
    protected DoubleTapListener mDoubleTapListener;
    protected ScaleListener mScaleListener;
    protected CollideListener mCollideListener;

    /**
     * Creates the native transform object last, after name, slop and flags are set; every other
     * method needs that handle to be valid.
     */
    public SceneNode(String name) {
        mName = name;
        mTouchSlop = 24;
        setMotionEventSplittingEnabled(false);
        mSceneNodeTransformNative = SceneNode.nCreateNative();
    }

    // //////////native function
    private native static long nCreateNative();

    private native static void nReleaseNative(long nSceneNodeTrans);

    protected native static void nSetWorldMatrixDataToShader(long id, int location);

    protected native static void nSetMVPMatrixDataToShader(long id, int location);

    protected native static void nSetMVPMatrixArrayDataToShader(long id, int location);

    protected native static void nSetModelSpaceLightDirDataToShader(long id, int location);

    protected native static void nSetLocalTranslateDataToShader(long id, int location);

    private native static void nSetMVPMatrixArrayNum(long id, int num);

    protected native static void nSetCameraMatrixDataToShader(long id, int location);

    private native static void nUpdateWorldTransforms(long id, long parent);

    private native static void nUpdateWorldBoundingVolume(long id, long parent);

    protected native static boolean nGetWorldBoundingRect(long id, float[] data);

    private native static boolean nGetLocalBoundingRect(long id, float[] data);

    private native static boolean nIsPointInBoundingVolume(long id, float x, float y, float z);

    private native static boolean nIsCollidedWith(long id, long target, boolean collideAlways);

    protected native static void nSetLocalTransform(long id, float[] data);

    protected native static void nSetLocalTranslate(long id, float x, float y, float z);

    private native static boolean nChangeAncestor(long id, long sceneNodeTransform);

    protected native static void nGetCornerPointScreenCoord(long id, long camera, float[] out);

    private native static void nForceUpdateWorldTransforms(long id, long parent);

    private native static void nForceUpdateWorldBoundingVolume(long id, long parent);

    protected native static void nGetWorldTransform(long id, float[] data);

    protected native static void nGetWorldScale(long id, float[] data);

    protected native static void nGetWorldTranslate(long id, float[] data);

    private native static void nGetWorldMatrix(long id, float[] data);

    private native static void nGetScale(long id, float[] data);

    private native static void nGetLocation(long id, float[] data);

    private native static void nGetRotation(long id, float[] data);

    protected native static void nGetSize(long id, float[] data);

    protected native static boolean nIsInWindow(long id,float y,float height,float margin);

    // ////////////////////

    private static final int TMP_DATA_LEN = 48;
    /**
     * One buffer shared by all nodes for native reads; every reader copies values out before the
     * next native call, since any node's call overwrites it.
     */
    static private float[] mTmpData = new float[TMP_DATA_LEN];
    
    /**
     * Delegates the whole test to native with the window's y, height and margin.
     */
    public boolean isInWindow(float y,float height,float margin){
        boolean isInWindow = nIsInWindow(mSceneNodeTransformNative, y, height, margin);
        return isInWindow;
    }

    /**
     * Sends layer -1 while LayerManager reports polygon offset open and the node's own layer
     * otherwise; native then computes the MVP data against the camera's native handle.
     */
    public void calculateMVPMatrixData(Camera cam) {
        int layer = -1;
        if (!LayerManager.getInstance().openPolygonOffset()) {
            layer = getLayer();
        }
        nCalculateMVPMatrixData(mSceneNodeTransformNative, cam.nativeInt, layer);
    }

    private native static void nCalculateMVPMatrixData(long id, long camera, int layer);

    protected void calculateViewMatrixData(Camera cam) {
        nCalculateViewMatrixData(mSceneNodeTransformNative, cam.nativeInt);
    }

    private native static void nCalculateViewMatrixData(long id, long camera);

    protected void calculateWorldMatrixData() {
        nCalculateWorldMatrixData(mSceneNodeTransformNative);
    }

    private native static void nCalculateWorldMatrixData(long id);

    protected void calculateLocalTranslateData() {
        nCalculateLocalTranslateData(mSceneNodeTransformNative);
    }

    private native static void nCalculateLocalTranslateData(long id);

    protected void calculateCameraMatrixData(Camera cam) {
        nCalculateCameraMatrixData(mSceneNodeTransformNative, cam.nativeInt);
    }

    private native static void nCalculateCameraMatrixData(long id, long camera);

    protected void calculateProjectionMatrixData(Camera cam) {
        nCalculateProjectionMatrixData(mSceneNodeTransformNative, cam.nativeInt);
    }

    private native static void nCalculateProjectionMatrixData(long id, long camera);

    /**
     * Same layer rule as calculateMVPMatrixData; a null baseNode is sent as handle -1 so native
     * gets a value in place of a base node handle.
     */
    protected void calculateMVPMatrixArrayData(Camera cam, SceneNode baseNode, int srcindex,
            float adjustZ, float SCREEN_Z, boolean isFitScreen, boolean isReverseY) {
        int layer = -1;
        if(!LayerManager.getInstance().openPolygonOffset()){
            layer = getLayer();
        }
        if(baseNode == null){
            nCalculateMVPMatrixArrayData(mSceneNodeTransformNative, cam.nativeInt,
                    -1, srcindex, adjustZ, SCREEN_Z, isFitScreen, isReverseY,layer);
        }else{
            nCalculateMVPMatrixArrayData(mSceneNodeTransformNative, cam.nativeInt,
                    baseNode.mSceneNodeTransformNative, srcindex, adjustZ, SCREEN_Z, isFitScreen, isReverseY,layer);
        }
        
    }

    private native static void nCalculateMVPMatrixArrayData(long id, long camera,
            long baseNodeTrans, int srcindex, float adjustZ, float SCREEN_Z, boolean isFitScreen,
            boolean isReverseY, int layer);

    /**
     * baseNode is dereferenced without a check, so it must not be null here; the layer is chosen
     * as in calculateMVPMatrixData.
     */
    protected void calculateMVPMatrixArrayDataWithChildZ(Camera cam, SceneNode baseNode, int srcindex, float t) {
    	int layer = -1;
        if (!LayerManager.getInstance().openPolygonOffset()) {
            layer = getLayer();
        }
    	nCalculateMVPMatrixArrayDataWithChildZ(mSceneNodeTransformNative, cam.nativeInt, baseNode.mSceneNodeTransformNative, srcindex, t, layer);
    }

    private native static void nCalculateMVPMatrixArrayDataWithChildZ(long id, long camera, long baseNodeTrans, int srcindex, float t, int layer);
    

    /**
     * Does nothing unless the material is a TextureBatchWithDirLightMaterial; it then sends the
     * negated world-space light direction, so a light pointing (0, -1, 0) goes to native as (0, 1,
     * 0). baseNode must be non-null.
     */
    public void calculateModeSpaceLightDirArrayData(SceneNode baseNode, int srcindex) {
        if (getMaterial() == null)
            return;
        if (getMaterial() instanceof TextureBatchWithDirLightMaterial) {
            TextureBatchWithDirLightMaterial m = (TextureBatchWithDirLightMaterial)getMaterial();
            Vector3f dir = m.getLightDirInWorldSpace();
            nCalculateModelSpaceLightDirArrayData(mSceneNodeTransformNative, baseNode.mSceneNodeTransformNative,
                    srcindex, -dir.x, -dir.y, -dir.z);
        }

    }

    private native static void nCalculateModelSpaceLightDirArrayData(long id, long baseNodeTrans,
            int srcIndex, float lightDirX, float lightDirY, float lightDirZ);

    /**
     * Updates the Java mirror and native count together so mMatrixArrayNum stays equal to what
     * native uses.
     */
    protected void setMVPMatrixArrayNum(int number) {
        mMatrixArrayNum = number;
        nSetMVPMatrixArrayNum(mSceneNodeTransformNative, number);
    }

    /**
     * These uploaders send data already held by the native node to a shader uniform location;
     * drawMesh fills that data through the matching calculate methods.
     */
    public void setCameraMatrixToShader(int loc) {
        nSetCameraMatrixDataToShader(mSceneNodeTransformNative, loc);
    }

    public void setWorldMatrixToShader(int loc) {
        nSetWorldMatrixDataToShader(mSceneNodeTransformNative, loc);
    }

    public void setMVPMatrixToShader(int loc) {
        nSetMVPMatrixDataToShader(mSceneNodeTransformNative, loc);
    }

    public void setMVPMatrixArrayToShader(int loc) {
        nSetMVPMatrixArrayDataToShader(mSceneNodeTransformNative, loc);
    }

    public void setLocalTranslateDataToShader(int loc) {
        nSetLocalTranslateDataToShader(mSceneNodeTransformNative, loc);
    }

    public void setModelSpaceLightDirArrayDataToShader(int loc) {
        nSetModelSpaceLightDirDataToShader(mSceneNodeTransformNative, loc);
    }

    public void setSingleTapListener(SingleTapListener l) {
        mSingleTapListener = l;
    }

    public void setLongPressListener(LongPressListener l) {
        mLongPressListener = l;
    }

    public void setDoubleTapListener(DoubleTapListener l) {
        mDoubleTapListener = l;
    }

    public void setTouchListener(TouchListener l) {
        mTouchListener = l;
    }

    public void setScaleListener(ScaleListener l) {
        mScaleListener = l;
    }

    public void setCollideListener(CollideListener cl) {
        mCollideListener = cl;
    }

    // //////////////////////////////////////////////////

    public void setIsUpdateBoundingVolume(boolean b) {
        mIsUpdateBoundingVolume = b;
    }

    public boolean isUpdateBoundingVolume() {
        return mIsUpdateBoundingVolume;
    }

    public void setCollideAlways(boolean b) {
        mCollideAlways = b;
    }

    public void setUserInteractionEnable(boolean b) {
        mUserInteractionEnable = b;
    }

    public boolean isUserInteractionEnable() {
        return mUserInteractionEnable;
    }

    /**
     * Sets a 2D rectangle in native only; getLocalBoundingVolume reads it back from native, not
     * from mLocalBoundingVolume.
     */
    public void setLocalBoundingVolume(float minX, float minY, float maxX, float maxY) {
        nSetLocalBoundingVolume(mSceneNodeTransformNative, minX, minY, maxX, maxY);
    }

    private native static void nSetLocalBoundingVolume(long id, float minX, float minY, float maxX,
            float maxY);

    /**
     * Returns a new BoundingRect built from the first four floats native wrote, or null when
     * native reports no rectangle.
     */
    public BoundingVolume getLocalBoundingVolume() {
        boolean ret = nGetLocalBoundingRect(mSceneNodeTransformNative, mTmpData);
        return ret ? new BoundingRect(mTmpData[0], mTmpData[1], mTmpData[2], mTmpData[3]) : null;
    }

    /**
     * Same as getLocalBoundingVolume but for the world rectangle; hit tests and pointInView rely
     * on a null result meaning "not hit".
     */
    public BoundingVolume getWorldBoundingVolume() {
        boolean ret = nGetWorldBoundingRect(mSceneNodeTransformNative, mTmpData);
        return ret ? new BoundingRect(mTmpData[0], mTmpData[1], mTmpData[2], mTmpData[3]) : null;
    }

    public void setTransformUpdate() {
        mUpdateFlags |= UPDATE_TRANSFORM;
    }

    public void setDisplayUpdate() {
        mUpdateFlags |= UPDATE_DISPLAY;
    }

    /**
     * Clears only the display bit and leaves UPDATE_TRANSFORM as it was.
     */
    public void disableDisplayUpdate() {
        mUpdateFlags &= (~UPDATE_DISPLAY);
    }

    public int getInteractionState() {
        return mCurrentInteractionState;
    }

    /**
     * Recurses, so the state reaches every descendant, not only direct children.
     */
    public void setInteractionState(int s) {
        mCurrentInteractionState = s;
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode c = mChildren.get(i);
            c.setInteractionState(s);
        }
    }

    /**
     * The child order sets the order for draw, touch hit testing and findNode, so sorting changes
     * which overlapping child receives a touch first.
     */
    public void reSortChildren(Comparator<SceneNode> comparator) {
        Collections.sort(mChildren, comparator);
    }

    public int getAnimationState() {
        return mCurrentAnimationState;
    }

    public void setAnimationState(int s) {
        mCurrentAnimationState = s;
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode c = mChildren.get(i);
            c.setAnimationState(s);
        }
    }

    public void clearSkewData() {
        mSkewDataList.clear();
    }

    /**
     * Only the Java-side mLocalTransform receives the skew; no native call is made here.
     */
    public void setSkewX(float angle) {
        mLocalTransform.setSkewX(angle);
    }

    public void setSkewY(float angle) {
        mLocalTransform.setSkewY(angle);
    }

    public void setRenderQueue(int rq) {
        mRenderQueue = rq;
    }

    /**
     * With setChild true the value reaches direct children only, because the one-argument overload
     * they receive does not recurse.
     */
    public void setRenderQueue(int rq, boolean setChild) {
        mRenderQueue = rq;
        if (setChild) {
            for (int i = 0; i < mChildren.size(); i++) {
                SceneNode c = mChildren.get(i);
                c.setRenderQueue(rq);
            }
        }
    }

    public int getRenderQueue() {
        return mRenderQueue;
    }

    public void setVisibility(boolean b) {
        mIsVisible = b;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Releases the native object when the node is collected; the finally block makes sure the
     * superclass finalizer still runs if the native release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nReleaseNative(mSceneNodeTransformNative);
        } finally {
            super.finalize();
        }
    }

    static protected final int UPDATE_TRANSFORM = 0x1;
    static protected final int UPDATE_DISPLAY = 0x2;

    /**
     * Empty per-frame hook in this class.
     */
    public void update(float deltaT) {

    }

    public void setSubLayer(int l) {
        mSubLayer = l;
    }

    /**
     * Only recurses into children; this class changes no state itself, so the work happens in any
     * override.
     */
    public void updateLayer() {
        final int size = mChildren.size();
        for (int i = 0; i < size; i++) {
            SceneNode sn = mChildren.get(i);
            sn.updateLayer();
        }
    }

    public void updateLayer(int change) {
        final int size = mChildren.size();
        for (int i = 0; i < size; i++) {
            SceneNode sn = mChildren.get(i);
            sn.updateLayer(change);
        }
    }

    public void setLayer(int l) {
        mLayer = l;
    }

    public void setName(String name) {
        mName = name;
    }

    @Deprecated
    public void onUpdateTranslate(float x, float y, float z) {

    }

    @Deprecated
    public void onUpdateScale(float x, float y, float z) {

    }

    @Deprecated
    public void onUpdateRotate(float angle, Vector3f axis) {

    }

    @Deprecated
    public void onUpdateModulateColor(Vector4f c) {

    }

    @Deprecated
    public void onUpdateTexCoordXY(float x, float y) {

    }

    @Deprecated
    public void onUpdateSkewX(float angle) {

    }

    @Deprecated
    public void onUpdateSkewY(float angle) {

    }
    
    @Deprecated
    public void onUpdateInnerShadowSizeH(Vector4f size_h) {
        
    }
    
    @Deprecated
    public void onUpdateInnerShadowSizeV(Vector4f size_v) {
        
    }
    
    @Deprecated
    public void onUpdateInnerShadowAlphaRangeH(Vector4f h) {
        
    }
    
    @Deprecated
    public void onUpdateInnerShadowAlphaRangeV(Vector4f v) {
        
    }

    public int getLayer() {
        return mLayer;
    }

    public int getSubLayer() {
        return mSubLayer;
    }

    /**
     * Reuses an existing ViewPort object rather than allocating, so anyone holding the object from
     * getViewPort sees the new values.
     */
    public void setViewPort(int x, int y, int w, int h) {
        if (mViewPort == null) {
            mViewPort = new ViewPort(x, y, w, h);
        } else {
            mViewPort.setViewPort(x, y, w, h);
        }
    }

    public void setViewPort(ViewPort vp) {
        mViewPort = vp;
    }

    public ViewPort getViewPort() {
        return mViewPort;
    }

    public void setMaterial(Material m) {
        mMaterial = m;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public Mesh getMesh() {
        return mMeshData;
    }

    /**
     * Before replacing the mesh, clears the old one's hardware resources unless the mesh manager
     * owns it; a managed mesh is left intact for other users.
     */
    public void setMesh(Mesh m) {
        if (mMeshData != null) {
            boolean isInMeshMgr = mMeshData.isInMeshManager();
            if (!isInMeshMgr) {
                mMeshData.clear(true);
            }
        }
        mMeshData = m;
    }

    /**
     * Swaps the reference only; the previous mesh is not cleared, unlike setMesh.
     */
    public void updateMesh(Mesh m) {
        mMeshData = m;
    }

    /**
     * Ids outside 0 to 3 are ignored without error.
     */
    public void setTextureName(int texID, String name) {
        if (texID >= 0 && texID < 4) {
            mTextureMapName[texID] = name;
        }
    }

    /**
     * No range check here: an id outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public String getTextureName(int texID) {
        return mTextureMapName[texID];
    }

    public void setImageName(String name) {
        setTextureName(0, name);
    }

    public String getName() {
        return mName;
    }

    public void setRenderTarget(RenderTarget rt) {
        mRenderTarget = rt;
    }

    public RenderTarget getRenderTarget() {
        return mRenderTarget;
    }

    public void setNeedDisplay() {
        setDisplayUpdate();
    }

    /**
     * True while the UPDATE_DISPLAY bit is set; setNeedDisplay and refreshRenderTarget set it, and
     * disableDisplayUpdate clears it.
     */
    public boolean isNeedDisplay() {
        return (mUpdateFlags & UPDATE_DISPLAY) != 0;
    }

    /**
     * This overload reads the world bounding volume from the native node and returns false when
     * there is none. The Vector3f overload asks the native node directly.
     */
    public boolean isPointInBoundingVolume(float x, float y, float z) {
        BoundingVolume bv = getWorldBoundingVolume();
        if (bv == null) {
            if (LOG.ENABLE_DEBUG) {
                log.info("has no bounding volume");
            }
            return false;
        }
        return bv.isPointInBoundingVolume(x, y, z);
    }

    public boolean isPointInBoundingVolume(Vector3f point) {
        return nIsPointInBoundingVolume(mSceneNodeTransformNative, point.x, point.y, point.z);
    }

    /**
     * Copies the components into the existing vector, so the instance returned by
     * getTranslatePivot stays the same object.
     */
    public void setTranslatePivot(Vector3f p) {
        mTranslatePivot.x = p.x;
        mTranslatePivot.y = p.y;
        mTranslatePivot.z = p.z;
        nSetTranslatePivot(mSceneNodeTransformNative, p.x, p.y, p.z);
    }

    public void setTranslatePivot(float x, float y, float z) {
        mTranslatePivot.x = x;
        mTranslatePivot.y = y;
        mTranslatePivot.z = z;
        nSetTranslatePivot(mSceneNodeTransformNative, x, y, z);
    }

    public void setScaleRotatePivot(float x, float y, float z) {
        mScaleRotatePivot.x = x;
        mScaleRotatePivot.y = y;
        mScaleRotatePivot.z = z;
        nSetScaleRotatePivot(mSceneNodeTransformNative, x, y, z);
    }

    public void setScaleRotatePivot(Vector3f p) {
        mScaleRotatePivot.x = p.x;
        mScaleRotatePivot.y = p.y;
        mScaleRotatePivot.z = p.z;
        nSetScaleRotatePivot(mSceneNodeTransformNative, p.x, p.y, p.z);
    }

    /**
     * Returns the internal vector; writing to it changes the Java copy used by
     * updateLocalTransform but not the native pivot.
     */
    public Vector3f getTranslatePivot() {
        return mTranslatePivot;
    }

    public Vector3f getScaleRotatePivot() {
        return mScaleRotatePivot;
    }

    /**
     * Writes the value to three places, the Java transform, the mLocalTranslate mirror and native,
     * and flags a transform update.
     */
    public void setTranslate(float x, float y, float z) {
        float newx = x, newy = y, newz = z;
        mLocalTransform.setTranslation(newx, newy, newz);
        mLocalTranslate.x = x;
        mLocalTranslate.y = y;
        mLocalTranslate.z = z;
        nSetTranslate(mSceneNodeTransformNative, x, y, z);
        setTransformUpdate();
    }

    /**
     * The y and z sent to native come from mLocalTranslate, so a call made before any setTranslate
     * sends zeros for them.
     */
    public void setTranslateX(float x) {
        float newx = x;
        mLocalTransform.setTranslationX(newx);
        mLocalTranslate.x = x;
        nSetTranslate(mSceneNodeTransformNative, x, mLocalTranslate.y, mLocalTranslate.z);
        setTransformUpdate();
    }

    public void setTranslateY(float y) {
        float newy = y;
        mLocalTransform.setTranslationY(newy);
        mLocalTranslate.y = y;
        nSetTranslate(mSceneNodeTransformNative, mLocalTranslate.x, y, mLocalTranslate.z);
        setTransformUpdate();
    }

    public void setTranslateZ(float z) {
        float newz = z;
        mLocalTransform.setTranslationZ(newz);
        mLocalTranslate.z = z;
        nSetTranslate(mSceneNodeTransformNative, mLocalTranslate.x, mLocalTranslate.y, z);
        setTransformUpdate();
    }

    /**
     * fromAngleAxis updates the Java rotation in place; native receives the angle and the axis
     * components as four floats.
     */
    public void setRotation(float angle, Vector3f axis) {
        mLocalTransform.getRotation().fromAngleAxis(angle, axis);
        nSetRotation(mSceneNodeTransformNative, angle, axis.x, axis.y, axis.z);
        setTransformUpdate();
    }

    private native static void nSetTranslatePivot(long id, float x, float y, float z);

    private native static void nSetScaleRotatePivot(long id, float x, float y, float z);

    private native static void nSetTranslate(long id, float x, float y, float z);

    private native static void nSetScale(long id, float x, float y, float z);

    private native static void nSetRotation(long id, float x, float y, float z, float o);

    /**
     * Updates the Java transform and native together and flags a transform update.
     */
    public void setScale(float x, float y, float z) {
        mLocalTransform.setScale(x, y, z);
        nSetScale(mSceneNodeTransformNative, x, y, z);
        setTransformUpdate();
    }

    /**
     * Reads native into the shared buffer and returns a new vector, so the result is safe to keep.
     */
    public Vector3f getLocation() {
        nGetLocation(mSceneNodeTransformNative, mTmpData);
        return new Vector3f(mTmpData[0], mTmpData[1], mTmpData[2]);
    }

    public Vector3f getScale() {
        nGetScale(mSceneNodeTransformNative, mTmpData);
        return new Vector3f(mTmpData[0], mTmpData[1], mTmpData[2]);
    }

    /**
     * Returns the shared mMatrixForRender, overwritten by the next call on this node.
     */
    public Matrix4f getWorldMatrix() {
        getWorldMatrix(mMatrixForRender);
        return mMatrixForRender;
    }

    /**
     * A null argument is ignored; otherwise the three world translation floats are copied out of
     * the shared buffer.
     */
    public void getWorldTranslate(Vector3f translate) {
        if (translate != null) {
            nGetWorldTranslate(mSceneNodeTransformNative, mTmpData);
            translate.x = mTmpData[0];
            translate.y = mTmpData[1];
            translate.z = mTmpData[2];
        }
    }

    public void setIsEnableDepthTest(boolean b) {
        mRenderState.setIsEnableDepthTest(b);
    }

    public void setDepthTestFunc(int f) {
        mRenderState.setDepthTestFunc(f);
    }

    public void setIsEnableBlend(boolean b) {
        mRenderState.setIsEnableBlend(b);
    }

    /**
     * Builds a new Transform from native each call, so later native changes do not reach the
     * returned object.
     */
    public Transform getWorldTransform() {
        Transform result = getWorldTransformFromNative(this);
        return result;
    }

    public RenderState getRenderState() {
        return mRenderState;
    }

    public SceneNode getParent() {
        return mParent;
    }

    /**
     * Sets the reference only; it does not add or remove the node from any child list, which
     * addChild and removeChild handle.
     */
    public void setParent(SceneNode parent) {
        mParent = parent;
    }

    /**
     * Null throws IllegalArgumentException; adding the node to itself or to its current parent
     * changes nothing. Otherwise it is detached from its old parent, appended, and flagged for
     * transform update. Returns the new child count.
     */
    public int addChild(SceneNode sn) {
        if (sn == null) {
            throw new IllegalArgumentException("child cannot be null");
        }
        if (sn.getParent() != this && sn != this) {
            if (sn.getParent() != null) {
                sn.getParent().removeChild(sn);
            }

            sn.setParent(this);

            mChildren.add(sn);
            sn.setTransformUpdate();
        }
        return mChildren.size();
    }

    /**
     * Same rules as addChild but null throws NullPointerException; index must lie in 0..size,
     * otherwise ArrayList.add throws. A node that is already a child keeps its position.
     */
    public int addChildAt(SceneNode sn, int index) {
        if (sn == null) {
            throw new NullPointerException();
        }

        if (sn.getParent() != this && sn != this) {
            if (sn.getParent() != null) {
                sn.getParent().removeChild(sn);
            }
            sn.setParent(this);
            mChildren.add(index, sn);
            sn.setTransformUpdate();
        }
        return mChildren.size();
    }

    /**
     * Returns null for a root; otherwise detaches through the parent's removeChild and returns
     * this node.
     */
    public SceneNode removeFromParent() {
        if (mParent == null)
            return null;
        mParent.removeChild(this);
        return this;
    }

    /**
     * Stores the caller's vector itself, so later changes to it change this node's mirror too.
     */
    private void setLocalTranslate(Vector3f translate) {
        mLocalTranslate = translate;
    }

    /**
     * Writes into the existing mirror vector and to native, keeping the two equal.
     */
    private void setLocalTranslate(float x, float y, float z) {

        mLocalTranslate.set(x, y, z);
        nSetLocalTranslate(mSceneNodeTransformNative, x, y, z);
    }

    /**
     * Serialises the transform into the shared buffer and hands the whole buffer to native.
     */
    private void setLocalTransform(Transform tran) {
        tran.getData(mTmpData);
        nSetLocalTransform(mSceneNodeTransformNative, mTmpData);
    }

    /**
     * Moves the node under ancestor while keeping its world placement. Returns false for null or
     * for the current parent. For example, a node at world x=100 moved under a node at world x=40
     * ends with a local x of 60, given no rotation or scale.
     */
    public boolean changeAncestor(SceneNode ancestor) {
        if(ancestor == null || ancestor == getParent())
            return false;
        
        // The node's transform relative to the scene root, built by folding local transforms up to
        // but not including the root.
        Transform meToWorld = convertTransfromToAncestor(World.getInstance().getSceneManager()
                .getRootNode());
        Transform targetToWorld = getWorldTransformFromNative(ancestor);
        // Inverting the target's world transform and combining gives this node's transform
        // expressed in the target's space.
        Transform worldToTarget = targetToWorld.inverse();

        Transform meToTarget = meToWorld.combineWithParent(worldToTarget);

        // Reparenting happens before the new local values are written, so the native parent link
        // used by updateGeometricState is already the new one.
        ancestor.addChild(this);

        TempVars tmpVars = TempVars.get();
        Vector3f loc = tmpVars.vect1;
        loc.set(meToTarget.getTranslation());

        meToTarget.getScale();

        // The full local transform goes to native first, then the translation goes separately
        // through setLocalTranslate, which also refreshes the Java mirror.
        setLocalTransform(meToTarget);
        setLocalTranslate(loc.x, loc.y, loc.z);

        tmpVars.release();
        // Recomputes world transforms, and bounding volumes if enabled, for this node and its
        // subtree under the new parent.
        updateGeometricState();
        return true;
    }

    /**
     * Native writes ten floats: translation in 0 to 2, scale in 3 to 5, rotation in 6 to 9.
     */
    private Transform getWorldTransformFromNative(SceneNode sn) {
        Transform newTransform = new Transform();
        nGetWorldTransform(sn.mSceneNodeTransformNative, mTmpData);
        newTransform.setTranslation(mTmpData[0], mTmpData[1], mTmpData[2]);
        newTransform.setScale(mTmpData[3], mTmpData[4], mTmpData[5]);
        newTransform.setRotation(mTmpData[6], mTmpData[7], mTmpData[8], mTmpData[9]);
        return newTransform;
    }

    /**
     * Same ten-float layout as getWorldTransformFromNative, read from the node's local transform.
     */
    private Transform getLocalTransformFromNative(SceneNode sn) {
        Transform newTransform = new Transform();
        nGetLocalTransform(sn.mSceneNodeTransformNative, mTmpData);
        newTransform.setTranslation(mTmpData[0], mTmpData[1], mTmpData[2]);
        newTransform.setScale(mTmpData[3], mTmpData[4], mTmpData[5]);
        newTransform.setRotation(mTmpData[6], mTmpData[7], mTmpData[8], mTmpData[9]);
        return newTransform;
    }

    private static native void nGetLocalTransform(long id, float[] out);

    /**
     * Folds each ancestor's local transform into the result via combineWithParent, stopping before
     * sn; if sn is not an ancestor the walk runs to the top of the tree.
     */
    public Transform convertTransfromToAncestor(SceneNode sn) {
        SceneNode parent = getParent();

        Transform newTransform = getLocalTransformFromNative(this);

        while (parent != null) {
            if (parent == sn) {
                break;
            } else {
                Transform parentTransform = getLocalTransformFromNative(parent);
                newTransform.combineWithParent(parentTransform);
                parent = parent.getParent();
            }
        }

        return newTransform;
    }

    public void getCornerPointScreenCoord(Camera c, float[] data) {
        nGetCornerPointScreenCoord(mSceneNodeTransformNative, c.nativeInt, data);
    }

    public Transform getLocalTransform() {
        Transform newT = getLocalTransformFromNative(this);
        return newT;
    }

    /**
     * Default for the TouchEvent path: reports the event as not handled, so dispatch keeps
     * looking.
     */
    public boolean onTouchEvent(TouchEvent event) {
        return false;
    }

    /**
     * Offers the event to children in list order and stops at the first that returns true; only
     * when none does is this node's own onTouchEvent asked.
     */
    public boolean dispatchTouchEvent(TouchEvent event) {
        boolean handled = false;
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode sn = mChildren.get(i);

            handled = sn.dispatchTouchEvent(event);

            if (handled) {
                break;
            }
        }
        return !handled ? onTouchEvent(event) : true;
    }

    public void setFixedCenter(Vector3f fixedCenter) {
        this.mFixedCenter = fixedCenter;
    }

    /**
     * Native decides the overlap; mCollideAlways is passed along and affects only native's test.
     */
    public boolean isCollidedWith(SceneNode sn) {
        return nIsCollidedWith(mSceneNodeTransformNative, sn.mSceneNodeTransformNative, mCollideAlways);
    }

    // called when this node collide with target node
    public int collideExit(CollisionData cd) {
        if (mCollideListener != null) {
            mCollideListener.onCollideExit(cd);
        }
        return 1;
    }

    // called when this node collide with target node
    public int collideEnter(CollisionData cd) {
        int ret = 1;
        if (mCollideListener != null) {

            CollisionData oldCD = World.getInstance().getCollisionManager()
                    .getCurrentCollisionData();

            // A pair different from the stored one counts as a first enter; the listener hears the
            // new enter before the previous collided node gets its exit.
            if (!cd.equals(oldCD)) {
                cd.setIsFirstEnter(true);
                ret = mCollideListener.onCollideEnter(cd);
                if (oldCD != null) {
                    SceneNode sn = oldCD.getCollidedNode();
                    sn.collideExit(oldCD);
                }
            } else {
                // same pair with last
                cd.setIsFirstEnter(false);
                ret = mCollideListener.onCollideEnter(cd);
            }
            
            // Only a listener result of 0 records the pair; collideWith treats 0 as "claimed" and
            // stops checking siblings.
            if(ret == 0)
                World.getInstance().getCollisionManager().setCurrentCollisionData(cd);
        } 
        return ret;

    }

    // recursive reset all collide pair
    private int collideExitAll(CollisionData cd, SceneNode sn) {
        if (cd.getCollidedNode() == this && cd.getColliderNode() == sn) {
            collideExit(cd);
            CollisionManager cm = World.getInstance().getCollisionManager();
            cm.clean();
        } else {
            for (int i = 0; i < mChildren.size(); i++) {
                final SceneNode child = mChildren.get(i);

                child.collideExitAll(cd, sn);

            }
        }
        return 1;
    }

    /**
     * Checks children before this node, so the deepest overlapping node gets the first chance. If
     * a child returns 0 the loop stops and this node reports nothing; otherwise this node calls
     * collideEnter itself. A node never collides with itself.
     */
    public int collideWith(SceneNode sn) {
        if (this == sn) {
            return 1;
        }
        if (isCollidedWith(sn)) {
            int ret = 1;
            for (int i = 0; i < mChildren.size(); i++) {
                final SceneNode child = mChildren.get(i);

                ret = child.collideWith(sn);

                if (ret == 0) {
                    break;
                }
            }
            // ret is still 1 when there are no children or none claimed the collision, so this
            // node handles it.
            if (ret == 1) {
                CollisionData cd = new CollisionData(sn, this);
                ret = collideEnter(cd);
            }

            return ret;

        } else {
            // this is for the case that this node has moved outside .so the
            // exit will be called.
            CollisionManager cm = World.getInstance().getCollisionManager();
            // No overlap now but a pair is recorded: any node in this subtree that was collided
            // with sn gets its exit.
            CollisionData cd = cm.getCurrentCollisionData();
            if (cd != null) {
                this.collideExitAll(cd, sn);
            }
        }

        return 1;
    }

    // child operate
    public int removeChild(SceneNode sn) {
        if (sn == null) {
            throw new NullPointerException();
        }

        int childIndex = -1;
        if (sn.getParent() == this) {
            childIndex = mChildren.indexOf(sn);
            if (childIndex != -1) {
                removeChildAt(childIndex);
            }
        }
        return childIndex;
    }

    /**
     * Index must be in range or ArrayList.remove throws; the removed child gets a null parent and
     * a transform-update flag.
     */
    public SceneNode removeChildAt(int index) {
        SceneNode child = mChildren.remove(index);
        if (child != null) {
            child.setParent(null);
            child.setTransformUpdate();
        }
        return child;
    }

    /**
     * Out-of-range indices return null instead of throwing.
     */
    public SceneNode getChildAt(int index) {
        return (index < 0 || index >= mChildren.size()) ? null : mChildren.get(index);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public void removeAllChildren() {
        mChildren.clear();
    }

    /**
     * Depth-first, pre-order search that checks this node first and returns the first name match,
     * or null; a node with a null name throws here.
     */
    public SceneNode findNode(String name) {
        SceneNode fn = this;

        if (!mName.equals(name)) {
            for (int i = 0; i < mChildren.size(); i++) {
                SceneNode sn = mChildren.get(i);

                fn = sn.findNode(name);
                if (fn != null) {
                    return fn;
                }
            }
            return null;
        }
        return fn;
    }

    /**
     * World transforms of the whole subtree are refreshed before any bounding volume, and the
     * bounding pass is skipped while mIsUpdateBoundingVolume is false.
     */
    public void updateGeometricState() {
        updateWorldTransforms();
        if (mIsUpdateBoundingVolume) {
            updateWorldBoundingVolume();
        }
    }

    /**
     * Final, and updates bounding volumes whatever mIsUpdateBoundingVolume holds.
     */
    public final void forceUpdateGeometricState() {
        forceUpdateWorldTransforms();
        forceUpdateWorldBoundingVolume();
    }

    /**
     * Refreshes this node then recurses; a root passes 0 as its parent handle.
     */
    public final void forceUpdateWorldBoundingVolume() {
        // native code
        nUpdateWorldBoundingVolume(mSceneNodeTransformNative,
                (getParent() == null) ? 0 : getParent().mSceneNodeTransformNative);
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode sn = mChildren.get(i);
            sn.forceUpdateWorldBoundingVolume();
        }
    }

    /**
     * Refreshes this node only; children keep their previous world bounding volumes.
     */
    public void updateSelfWorldBoundingVolume() {
        nUpdateWorldBoundingVolume(mSceneNodeTransformNative,
                (getParent() == null) ? 0 : getParent().mSceneNodeTransformNative);
    }

    /**
     * Same native call and recursion as forceUpdateWorldBoundingVolume, but not final.
     */
    public void updateWorldBoundingVolume() {
        // native code
        nUpdateWorldBoundingVolume(mSceneNodeTransformNative,
                (getParent() == null) ? 0 : getParent().mSceneNodeTransformNative);
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode sn = mChildren.get(i);
            sn.updateWorldBoundingVolume();
        }
    }

    /**
     * Rebuilds the Java translation from pivots and the local translate: scale-rotate applied to
     * -pivot, plus pivot, minus translate pivot, plus local translate. For a matrix that only
     * doubles x, pivot x=10 and local x=5: -10 becomes -20, plus 10 gives -10, plus 5 gives -5.
     */
    protected void updateLocalTransform() {

        TempVars tmpVar = TempVars.get();

        Vector4f t = tmpVar.vect41f;
        t.set(0, 0, 0, 0);

        // With a zero pivot the scale-rotate term is skipped and t stays zero, so the translation
        // is just local translate minus translate pivot.
        if (mScaleRotatePivot.x != 0 || mScaleRotatePivot.y != 0 || mScaleRotatePivot.z != 0) {
            Matrix4f scaleRotateM = tmpVar.tempMat4;
            mLocalTransform.scaleRotateMatrix(scaleRotateM);

            Vector4f t1 = tmpVar.vect42f;
            t1.x = -mScaleRotatePivot.x;
            t1.y = -mScaleRotatePivot.y;
            t1.z = -mScaleRotatePivot.z;
            // w=1 makes the pivot a point, so the matrix multiply treats it as a position rather
            // than a direction.
            t1.w = 1;
            scaleRotateM.mult(t1, t);
            t.x += mScaleRotatePivot.x;
            t.y += mScaleRotatePivot.y;
            t.z += mScaleRotatePivot.z;
        }

        t.x += -mTranslatePivot.x;
        t.y += -mTranslatePivot.y;
        t.z += -mTranslatePivot.z;

        Vector3f localT = mLocalTranslate;
        t.x += localT.x;
        t.y += localT.y;
        t.z += localT.z;

        mLocalTransform.setTranslation(t.x, t.y, t.z);

        // TempVars borrowed at the start are released here; every path through the method reaches
        // this line.
        tmpVar.release();
    }

    /**
     * Final; issues the same native update as updateWorldTransforms, parent first then children,
     * so each child sees its parent's fresh world data.
     */
    public final void forceUpdateWorldTransforms() {
        nUpdateWorldTransforms(mSceneNodeTransformNative,
                (mParent == null) ? 0 : mParent.mSceneNodeTransformNative);

        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode node = mChildren.get(i);
            node.forceUpdateWorldTransforms();
        }
    }

    /**
     * Refreshes this node only; descendants are not touched.
     */
    public void updateSelfWorldTranform() {
        nUpdateWorldTransforms(mSceneNodeTransformNative,
                (mParent == null) ? 0 : mParent.mSceneNodeTransformNative);
    }

    /**
     * Parent before children; a root passes 0 so native treats it as having no parent.
     */
    public void updateWorldTransforms() {
        nUpdateWorldTransforms(mSceneNodeTransformNative,
                (mParent == null) ? 0 : mParent.mSceneNodeTransformNative);

        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode node = mChildren.get(i);
            node.updateWorldTransforms();
        }
    }

    // return false means not culling,should draw
    // return true means culling,should not draw
    public boolean cull(Camera camera) {
        return false;
    }

    /**
     * Copies the three size floats from the shared buffer into v, which must not be null.
     */
    public void getSize(Vector3f v) {
        nGetSize(mSceneNodeTransformNative, mTmpData);
        v.x = mTmpData[0];
        v.y = mTmpData[1];
        v.z = mTmpData[2];
    }

    /**
     * The force-render tag bypasses the native camera test, so the node is never culled while it
     * is set.
     */
    protected boolean cullWithCameraRect(Camera camera) {
        if (mForceRenderTag)
            return false;

        return nCullWithCameraRect(mSceneNodeTransformNative, camera.nativeInt);

    }

    protected static native boolean nCullWithCameraRect(long id, long camera);

    /**
     * Adds the mesh only when one is set; a node without a mesh adds nothing.
     */
    protected void addMeshToRenderUnit(RenderManager.RenderUnit ru) {
        if (mMeshData != null) {
            ru.addMesh(mMeshData);
        }
    }

    public void getWorldMatrix(Matrix4f wm) {
        // The native node holds the world transform; mWorldMatrix is refreshed from it (row by row).
        float[] d = mTmpData;
        nGetWorldMatrix(mSceneNodeTransformNative, d);
        // Native writes 16 floats in order, and the constructor receives them in that same order.
        mWorldMatrix = new Matrix4f(d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], d[8], d[9],
                d[10], d[11], d[12], d[13], d[14], d[15]);
        wm.copy(mWorldMatrix);
    }

    /**
     * Nothing happens without both material and mesh. A render target is created and bound if set;
     * otherwise the default framebuffer 0 is bound unless a post effect is in use.
     */
    public void render(ViewPort mainViewport, boolean usePostEffect) {
        if (mMaterial == null || mMeshData == null)
            return;

        if (mRenderTarget != null) {
            mRenderTarget.create();
            mRenderTarget.bind();
        } else {
            if (!usePostEffect) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }

        // The node's own viewport wins; without one the main viewport is applied, except under a
        // post effect, where the current viewport is kept.
        if (mViewPort != null) {
            int x = mViewPort.x();
            int y = mViewPort.y();
            int width = mViewPort.w();
            int height = mViewPort.h();
            GLES20.glViewport(x, y, width, height);
        } else {
            if (!usePostEffect) {
                GLES20.glViewport(mainViewport.x(), mainViewport.y(), mainViewport.w(),
                        mainViewport.h());
            }
        }

        // The layer goes into the reused param before apply, and restore after drawing undoes what
        // apply set.
        mRUParam.layer = getLayer();
        mRenderState.apply(mRUParam);

        mMaterial.create();

        // Slots 0 to 2 are handed to the material each time; a name in slot 3 is stored but not
        // added here.
        mMaterial.addTexture(0, mTextureMapName[0]);
        mMaterial.addTexture(1, mTextureMapName[1]);
        mMaterial.addTexture(2, mTextureMapName[2]);

        mMaterial.draw(this, getMesh(), mRenderState.isUseVBO());

        mRenderState.restore();
    }

    public void setNativeData(Camera c) {

    }

    /**
     * Computes only the native data the material flags ask for, then queues the node by render
     * queue and layer rather than drawing it. A material using none of MVP, MVP array or camera
     * matrix throws a RuntimeException.
     */
    protected void drawMesh(Camera camera) {
        if (!mIsVisible || mMaterial == null || mMeshData == null)
            return;
        if (!mMaterial.mUseMVPMatrix && !mMaterial.mUseMVPMatrixArray && !mMaterial.mUseCameraMatrix) {
            throw new RuntimeException("no mvp matrix use");
        }
        // setNativeData is an empty hook here and runs before any matrix is calculated.
        setNativeData(camera);

        if (mMaterial.mUseMVPMatrix) {
            calculateMVPMatrixData(camera);
        }
        if (mMaterial.mUseLocalTranslate) {
            calculateLocalTranslateData();
        }
        if (mMaterial.mUseWorldMatrix) {
            calculateWorldMatrixData();
        }
        if (mMaterial.mUseProjectionMatrix) {
            calculateProjectionMatrixData(camera);
        }
        if (mMaterial.mUseCameraMatrix) {
            calculateCameraMatrixData(camera);
        }
        if (mMaterial.mUseViewMatrix) {
            calculateViewMatrixData(camera);
        }

        // The queued node is drawn later by the render manager, so state changed after this call
        // can still affect that frame.
        RenderManager rm = World.getInstance().getRenderManager();
        rm.addRenderUnit(getRenderQueue(), getLayer(), this);
    }

    /**
     * Releases material and mesh resources for the whole subtree; the nodes stay in the tree
     * afterwards.
     */
    public void clear(boolean cleanHardwareResource) {

        if (mMaterial != null) {
            mMaterial.clearResource();
            mMaterial.clear();
        }
        if (mMeshData != null) {
            mMeshData.clear(cleanHardwareResource);
        }
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode sn = mChildren.get(i);
            sn.clear(cleanHardwareResource);
        }
    }

    public Camera getCamera() {
        return mSelfCamera;
    }

    public void setCamera(Camera camera) {
        mSelfCamera = camera;
    }

    /**
     * A node's own camera replaces the one passed in and is handed on to its children, so a
     * subtree can be drawn with its own camera.
     */
    public void draw(Camera camera) {
        Camera cam = getCamera();
        if (cam != null) {
            camera = cam;
        }
        // An invisible or culled node skips its whole subtree, not only itself.
        if (!isVisible())
            return;
        if (cull(camera)) {
            return;
        }

        drawMesh(camera);

        
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode sn = mChildren.get(i);
            sn.draw(camera);
        }
    }

    public void genMipmap() {
        if (mRenderTarget != null) {
            mRenderTarget.genMipmap();
        }
    }

    public static interface NodeTravel {
        public void visit(SceneNode node);
    }

    /**
     * Pre-order: the visitor sees a node before any of its children.
     */
    public void travel(NodeTravel tra) {
        tra.visit(this);
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode node = mChildren.get(i);
            node.travel(tra);
        }
    }

    /**
     * Visitor that marks each node as needing display.
     */
    static final class updateRTTrave implements NodeTravel {

        @Override
        public void visit(SceneNode node) {
            node.setNeedDisplay();
        }

    }

    /**
     * Marks this node and every descendant as needing display.
     */
    public void refreshRenderTarget() {
        updateRTTrave rt = new updateRTTrave();
        travel(rt);
    }

    // add scenenode operate
    public void setColor(float r, float g, float b, float a) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f color = (Vector4f)m.getParam(1);
            if (color == null) {
                color = new Vector4f(r, g, b, a);
                m.setParam(1, color);
            } else {
                color.x = r;
                color.y = g;
                color.z = b;
                color.w = a;
            }
        }
    }

    /**
     * Writes zeros when the material has no slot 1 value; with no material, dstColor is left
     * untouched and a debug message is logged.
     */
    public void getColor(Vector4f dstColor) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f color = (Vector4f)m.getParam(1);
            if (color != null) {
                dstColor.x = color.x;
                dstColor.y = color.y;
                dstColor.z = color.z;
                dstColor.w = color.w;
            } else {
                dstColor.x = 0;
                dstColor.y = 0;
                dstColor.z = 0;
                dstColor.w = 0;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Slot 11 holds this vector; it is created if absent, otherwise mutated in place, and a
     * missing material only logs.
     */
    public void setInnerShadowSize_H(float r, float g, float b, float a) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f size_h = (Vector4f)m.getParam(11);
            if (size_h == null) {
                size_h = new Vector4f(r, g, b, a);
                m.setParam(11, size_h);
            } else {
                size_h.x = r;
                size_h.y = g;
                size_h.z = b;
                size_h.w = a;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Copies slot 11 into dstSize, zeros when absent; without a material dstSize is left as it
     * was.
     */
    public void getInnerShadowSize_H(Vector4f dstSize) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f size_h = (Vector4f)m.getParam(11);
            if (size_h != null) {
                dstSize.x = size_h.x;
                dstSize.y = size_h.y;
                dstSize.z = size_h.z;
                dstSize.w = size_h.w;
            } else {
                dstSize.x = 0;
                dstSize.y = 0;
                dstSize.z = 0;
                dstSize.w = 0;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Same pattern as setInnerShadowSize_H but on material slot 13.
     */
    public void setInnerShadowSize_V(float r, float g, float b, float a) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f size_v = (Vector4f)m.getParam(13);
            if (size_v == null) {
                size_v = new Vector4f(r, g, b, a);
                m.setParam(13, size_v);
            } else {
                size_v.x = r;
                size_v.y = g;
                size_v.z = b;
                size_v.w = a;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Reads slot 13 with the same zero and no-material rules as getInnerShadowSize_H.
     */
    public void getInnerShadowSize_V(Vector4f dstSize) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f size_v = (Vector4f)m.getParam(13);
            if (size_v != null) {
                dstSize.x = size_v.x;
                dstSize.y = size_v.y;
                dstSize.z = size_v.z;
                dstSize.w = size_v.w;
            } else {
                dstSize.x = 0;
                dstSize.y = 0;
                dstSize.z = 0;
                dstSize.w = 0;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Same pattern on material slot 12.
     */
    public void setInnerShadowAlphaRange_H(float r, float g, float b, float a) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f range_h = (Vector4f)m.getParam(12);
            if (range_h == null) {
                range_h = new Vector4f(r, g, b, a);
                m.setParam(12, range_h);
            } else {
                range_h.x = r;
                range_h.y = g;
                range_h.z = b;
                range_h.w = a;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Reads slot 12; zeros when absent, untouched without a material.
     */
    public void getInnerShadowAlphaRange_H(Vector4f dstSize) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f range_h = (Vector4f)m.getParam(12);
            if (range_h != null) {
                dstSize.x = range_h.x;
                dstSize.y = range_h.y;
                dstSize.z = range_h.z;
                dstSize.w = range_h.w;
            } else {
                dstSize.x = 0;
                dstSize.y = 0;
                dstSize.z = 0;
                dstSize.w = 0;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Same pattern on material slot 14.
     */
    public void setInnerShadowAlphaRange_V(float r, float g, float b, float a) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f range_v = (Vector4f)m.getParam(14);
            if (range_v == null) {
                range_v = new Vector4f(r, g, b, a);
                m.setParam(14, range_v);
            } else {
                range_v.x = r;
                range_v.y = g;
                range_v.z = b;
                range_v.w = a;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }
    
    /**
     * Reads slot 14; zeros when absent, untouched without a material.
     */
    public void getInnerShadowAlphaRange_V(Vector4f dstSize) {
        Material m = getMaterial();
        if (m != null) {
            Vector4f range_v = (Vector4f)m.getParam(14);
            if (range_v != null) {
                dstSize.x = range_v.x;
                dstSize.y = range_v.y;
                dstSize.z = range_v.z;
                dstSize.w = range_v.w;
            } else {
                dstSize.x = 0;
                dstSize.y = 0;
                dstSize.z = 0;
                dstSize.w = 0;
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("Material is null !");
            }
        }
    }

    /**
     * Element type of mSkewDataList, which clearSkewData empties.
     */
    private static final class SkewData {

        static final int X = 0;
        static final int Y = 1;

        int type;
        float angle;

    }

    /**
     * While true, cullWithCameraRect returns false, so the camera test never drops this node.
     */
    public void setSceneNodeForceRender(boolean render) {
        mForceRenderTag = render;
    }

    ListenerInfo mListenerInfo;

    /**
     * Created lazily by getListenerInfo, so nodes without listeners keep mListenerInfo null.
     */
    static class ListenerInfo {
        /**
         * Listener used to dispatch click events.
         */
        public OnClickListener mOnClickListener;
        /**
         * Listener used to dispatch long click events.
         */
        protected OnLongClickListener mOnLongClickListener;
        /**
         * Listener used to dispatch touch events.
         */
        private OnTouchListener mOnTouchListener;
    }

    /**
     * Creates the holder on first use and returns the same one afterwards.
     */
    ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }

    public static interface OnClickListener {
        void onClick(SceneNode node);
    }

    /**
     * Marks the node clickable as a side effect; setting a null listener still leaves it
     * clickable.
     */
    public void setOnClickListener(OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
        getListenerInfo().mOnClickListener = l;
    }

    /**
     * Reads the field directly so that asking does not create the holder.
     */
    public boolean hasOnClickListeners() {
        ListenerInfo li = mListenerInfo;
        return (li != null && li.mOnClickListener != null);
    }

    public static interface OnLongClickListener {
        boolean onLongClick(SceneNode node);
    }

    /**
     * Also sets LONG_CLICKABLE, which checkForLongClick requires before it schedules anything.
     */
    public void setOnLongClickListener(OnLongClickListener l) {
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        getListenerInfo().mOnLongClickListener = l;
    }

    public static interface OnTouchListener {
        boolean onTouch(SceneNode node, TMotionEvent event);
    }

    /**
     * onTouchEvent(TMotionEvent) asks this listener first, and a true result stops the node's own
     * handling.
     */
    public void setOnTouchListener(OnTouchListener l) {
        getListenerInfo().mOnTouchListener = l;
    }
    
    /**
     * Returning true takes the gesture from children; the base never intercepts.
     */
    public boolean onInterceptTouchEvent(TMotionEvent ev) {
        return false;
    }
    
    /**
     * Routes one motion event to the children holding pointers, or to this node's own onTouchEvent
     * when none do, and returns whether anyone handled it.
     */
    public boolean dispatchTouchEvent(TMotionEvent ev) {
        boolean handled = false;
        if (onFilterTouchEventForSecurity(ev)) {
            final int action = ev.getAction();
            // Only the low byte is the action code, so an action of 0x0105 is treated as 5, a
            // pointer down.
            final int actionMasked = action & 0xff;
            // 0: down, 1: up, 3: cancel, 5: pointer down, 6: pointer up, 7: hover move
            if (actionMasked == 0) {
                // A down starts a new gesture: stale targets are dropped and the
                // disallow-intercept flag is reset before anything else is decided.
                cancelAndClearTouchTargets(ev);
                resetTouchState();
            }
            
            // Check for interception.
            final boolean intercepted;
            // Interception is only asked on a down or while targets exist; with neither, the node
            // keeps the event for itself.
            if (actionMasked == 0
                    || mFirstTouchTarget != null) {
                final boolean disallowIntercept = (mGroupFlags & FLAG_DISALLOW_INTERCEPT) != 0;
                if (!disallowIntercept) {
                    intercepted = onInterceptTouchEvent(ev);
                    // Restored because an onInterceptTouchEvent override might change the action.
                    ev.setAction(action); // restore action in case it was
                                          // changed
                } else {
                    intercepted = false;
                }
            } else {
                // There are no touch targets and this action is not an initial
                // down
                // so this view group continues to intercept touches.
                intercepted = true;
            }
            
            // Check for cancelation.
            final boolean canceled = resetCancelNextUpFlag(this)
                    || actionMasked == 3;

            // Update list of touch targets for pointer down, if needed.
            final boolean split = (mGroupFlags & FLAG_SPLIT_MOTION_EVENTS) != 0;
            TouchTarget newTouchTarget = null;
            boolean alreadyDispatchedToNewTouchTarget = false;
            // New targets are looked for only on down, on pointer down when splitting, or on code
            // 7. With splitting off, as the constructor leaves it, every pointer is assigned as -1
            // (all bits).
            if (!canceled && !intercepted) {
                if (actionMasked == 0
                        || (split && actionMasked == 5)
                        || actionMasked == 7) {
                    final int actionIndex = ev.getActionIndex(); // always 0 for
                                                                 // down
                    final int idBitsToAssign = split ? 1 << ev
                            .getPointerId(actionIndex) : TouchTarget.ALL_POINTER_IDS;
                    // Takes the pointer away from any existing target first, so one pointer never
                    // belongs to two children.
                    removePointersFromTouchTargets(idBitsToAssign);

                    // Either all children or just the folder page view; see
                    // getAllViewCanBeTouched.
                    final ArrayList<SceneNode> allChild = getAllViewCanBeTouched();

                    final int childrenCount = allChild == null ? 0 : allChild.size();

                    if (childrenCount != 0) {
                        float x = ev.getX(actionIndex);
                        float y = ev.getY(actionIndex);

                        // Find a child that can receive the event.
                        for (SceneNode child : allChild) {
                            // Children are tried in list order and the first visible one whose
                            // bounds contain the point is used, so with overlapping children the
                            // earlier one wins.
                            if (canViewReceivePointerEvents(child)
                                    && isTransformedTouchPointInView(x, y, child)) {
                                newTouchTarget = getTouchTarget(child);
                                // A child that already holds other pointers gets this one as an
                                // extra bit without a second dispatch.
                                if (newTouchTarget != null) {
                                    // Child is already receiving touch within its
                                    // bounds.
                                    // Give it the new pointer in addition to the
                                    // ones it is handling.
                                    newTouchTarget.pointerIdBits |= idBitsToAssign;
                                    break;
                                }
                                resetCancelNextUpFlag(child);
                                // Only a child that handles the event becomes a target; it is
                                // pushed at the head and marked so the loop below does not send it
                                // the event twice.
                                if (dispatchTransformedTouchEvent(ev, false, child,
                                        idBitsToAssign)) {
                                    newTouchTarget = addTouchTarget(child, idBitsToAssign);
                                    alreadyDispatchedToNewTouchTarget = true;
                                    break;
                                }
                            }
                        }
                    }

                    // If no child took the pointer, give it to the least
                    // recently added touch target
                    if (newTouchTarget == null && mFirstTouchTarget != null) {
                        // Walks to the tail, which is the oldest target since new ones are pushed
                        // at the head.
                        final TouchTarget lastTouchTarget = mFirstTouchTarget;
                        TouchTarget tmp = lastTouchTarget;
                        while (tmp.next != null) {
                            tmp = tmp.next;
                        }
                        newTouchTarget = tmp;
                        newTouchTarget.pointerIdBits |= idBitsToAssign;
                    }
                }
            }

            // Dispatch to touch targets.
            if (mFirstTouchTarget == null) {
                // No touch targets so treat this as an ordinary view.
                handled = dispatchTransformedTouchEvent(ev, canceled, null, TouchTarget.ALL_POINTER_IDS);
            } else {
                // Dispatch to touch targets, excluding the new touch target if
                // we
                // already dispatched to it. Cancel touch targets if necessary.
                TouchTarget target = mFirstTouchTarget;
                // When no target exists the event already went to this node's onTouchEvent with
                // child null. Otherwise each target gets it; an intercepted or cancel-flagged
                // target receives a cancel and is unlinked and recycled.
                TouchTarget predecessor = null;
                while (target != null) {
                    final TouchTarget next = target.next;
                    if (alreadyDispatchedToNewTouchTarget && target == newTouchTarget) {
                        handled = true;
                    } else {
                        final boolean cancelChild = resetCancelNextUpFlag(target.child)
                                || intercepted;
                        if (dispatchTransformedTouchEvent(ev, cancelChild,
                                target.child, target.pointerIdBits)) {
                            handled = true;
                        }
                        if (cancelChild) {
                            if (predecessor == null) {
                                mFirstTouchTarget = next;
                            } else {
                                predecessor.next = next;
                            }
                            target.recycle();
                            target = next;
                            continue;
                        }
                    }
                    predecessor = target;
                    target = next;
                }
            }
            
            // Update list of touch targets for pointer up or cancel, if needed.
            if (canceled
                    || actionMasked == 1
                    || actionMasked == 7) {
                // Up, cancel or code 7 ends the gesture: targets are cleared and the disallow flag
                // reset.
                resetTouchState();
            } else if (split && actionMasked == 6) {
                // Pointer up with splitting removes only that pointer's bit; a target left with no
                // bits is dropped.
                final int actionIndex = ev.getActionIndex();
                final int idBitsToRemove = 1 << ev.getPointerId(actionIndex);
                removePointersFromTouchTargets(idBitsToRemove);
            }
            
        }
        return handled;
    }
    
    /**
     * When the folder page view is a direct child only it is hit-tested; otherwise the live
     * mChildren list is returned, which callers must not modify.
     */
    public ArrayList<SceneNode> getAllViewCanBeTouched(){
        ArrayList<SceneNode> allview;
        if (MainView.getInstance() != null
                && MainView.getInstance().getFolderPageView() != null) {
            SceneNode handleTouchNode = MainView.getInstance().getFolderPageView();
            if (mChildren.contains(handleTouchNode)) {
                allview = new ArrayList<SceneNode>();
                allview.add(handleTouchNode);
            } else {
                allview = mChildren;
            }
        } else {
            allview = mChildren;
        }
        return allview;
    }
    
    /**
     * Sends the event, narrowed to the wanted pointers, to a child or to this node's own
     * onTouchEvent when child is null.
     */
    private boolean dispatchTransformedTouchEvent(TMotionEvent event, boolean cancel,
            SceneNode child, int desiredPointerIdBits) {
        final boolean handled;

        // Canceling motions is a special case. We don't need to perform any
        // transformations
        // or filtering. The important part is the action, not the contents.
        final int oldAction = event.getAction();
        // Cancel is delivered with its action set to 3 and the original action restored
        // afterwards, without any pointer filtering.
        if (cancel || oldAction == 3) {
            event.setAction(3);
            if (child == null) {
                handled = onTouchEvent(event);
            } else {
                handled = child.dispatchTouchEvent(event);
            }
            event.setAction(oldAction);
            return handled;
        }

        // Calculate the number of pointers to deliver.
        final int oldPointerIdBits = event.getPointerIdBits();
        // Keeps only the wanted pointers. With bits 0b011 on the event, a target wanting 0b010
        // gets a split event, one wanting 0b100 gets nothing, and -1 passes the event unchanged.
        final int newPointerIdBits = oldPointerIdBits & desiredPointerIdBits;

        // If for some reason we ended up in an inconsistent state where it
        // looks
        // like we
        // might produce a motion event with no pointers in it, then drop the
        // event.
        if (newPointerIdBits == 0) {
            return false;
        }

        // Dispatch the event.
        final TMotionEvent transformedEvent;

        if (newPointerIdBits == oldPointerIdBits) {
            if (child == null) {
                handled = onTouchEvent(event);
            } else {
                handled = child.dispatchTouchEvent(event);

            }
        } else {
            transformedEvent = event.split(newPointerIdBits);
            if (child == null) {
                handled = onTouchEvent(transformedEvent);
            } else {
                handled = child.dispatchTouchEvent(transformedEvent);
            }
            // The split copy is recycled after delivery, so receivers must not keep it.
            transformedEvent.recycle();
        }
        return handled;
    }
    
    /**
     * Stores the point only; nothing else in this class reads it.
     */
    public void setDragPoint(float x, float y){
        mDragPointX = x;
        mDragPointY = y;
    }

    /**
     * Consumes every event, returning true, unless the OnTouchListener already returned true, in
     * which case the press logic is skipped.
     */
    public boolean onTouchEvent(TMotionEvent event) {

        ListenerInfo li = mListenerInfo;
        if (li != null && li.mOnTouchListener != null
                && (li.mOnTouchListener.onTouch(this, event))) {
            return true;
        }

        switch (event.getAction()) {
            case 0: // down
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "############Touch Down at = " + this);
                }

                // The down point becomes the reference for slop checks, the click and long-press
                // flags reset, and a long press is scheduled with the full timeout.
                mTouchX = event.getX();
                mTouchY = event.getY();
                mHasPerformedLongPress = false;
                mCancelClickAndLongPress = false;
                setPressed(true);
                checkForLongClick(0);
                break;
            case 1: // up
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "############Touch up from = " + this);
                }

                mTouchX = event.getX();
                mTouchY = event.getY();
                // A click needs the node to be pressed or prepressed at the up.
                boolean prepressed = (mPrivateFlags & PFLAG_PREPRESSED) != 0;
                if ((mPrivateFlags & PFLAG_PRESSED) != 0 || prepressed) {

                    if (prepressed) {
                        setPressed(true);
                    }

                    // A long press that already fired suppresses the click; otherwise the pending
                    // long press is removed and performClick runs synchronously unless a move left
                    // the bounds.
                    if (!mHasPerformedLongPress) {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback();

                        if (!mCancelClickAndLongPress) {
                            if (mPerformClick == null) {
                                mPerformClick = new PerformClick();
                            }

                            mPerformClick.run();
                        }
                    }

                    if (mUnsetPressedState == null) {
                        mUnsetPressedState = new UnsetPressedState();
                    }

                    // A prepressed node stays pressed for the platform's pressed-state duration;
                    // otherwise pressed is cleared at once.
                    if (prepressed) {
                        postDelayed(mUnsetPressedState,
                                ViewConfiguration.getPressedStateDuration());
                    } else {
                        mUnsetPressedState.run();
                    }
                }
                break;

            case 3: // cancel
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "############Touch Cancel at = " + this);
                }
                // Cancel clears pressed and the pending long press but runs no click.
                mTouchX = event.getX();
                mTouchY = event.getY();
                setPressed(false);
                removeLongPressCallback();
                break;

            case 2: // move
                float curX = event.getX();
                float curY = event.getY();
                // Moves under the slop on both axes are ignored. From a down at (100,100), a move
                // to (110,120) changes nothing, while (100,130) exceeds 24 on y, becomes the new
                // reference and triggers the bounds check.
                if (Math.abs(mTouchX - curX) >= mTouchSlop
                        || Math.abs(mTouchY - curY) >= mTouchSlop) {
                    mTouchX = curX;
                    mTouchY = curY;
                    // Leaving the bounds cancels both click and long press for the rest of this
                    // gesture.
                    if (!pointInView(mTouchX, mTouchY, mTouchSlop)) {
                        mCancelClickAndLongPress = true;
                        removeLongPressCallback();
                        if ((mPrivateFlags & PFLAG_PRESSED) != 0) {
                            setPressed(false);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Converts a top-left based screen point to centered coordinates with the window size, then
     * tests it against the world bounding volume; no volume means false.
     */
    public boolean pointInView(float localX, float localY, float slop) {
        TempVars tmpVars = TempVars.get();
        Vector3f newP = tmpVars.vect1;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(localX, localY, Constants.window_width,
                Constants.window_height, newP);
        BoundingVolume bv = getWorldBoundingVolume();
        if (bv != null && bv.isPointInBoundingVolume(newP)) {
            tmpVars.release();
            return true;
        }
        tmpVars.release();
        return false;
    }

    /**
     * Holder so the click can be started through a Runnable; it is created once and reused.
     */
    private final class PerformClick implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

    /**
     * Reused Runnable that clears the pressed state, either right away or through postDelayed.
     */
    private final class UnsetPressedState implements Runnable {
        @Override
        public void run() {
            setPressed(false);
        }
    }

    private UnsetPressedState mUnsetPressedState;
    private PerformClick mPerformClick;

    /**
     * Fires only if the node is still pressed and still has a parent; a true listener result sets
     * mHasPerformedLongPress, which makes the coming up skip the click.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (isPressed() && (mParent != null)) {
                if (performLongClick()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "############performLongClick at = " + SceneNode.this);
                    }
                    mHasPerformedLongPress = true;
                }
            }
        }
    }

    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;
    private Event mPendingCheckForLongPressEvent;

    /**
     * Schedules the check only for long-clickable nodes; delayOffset shortens the platform
     * long-press timeout, and onTouchEvent passes 0.
     */
    private void checkForLongClick(int delayOffset) {
        if ((mViewFlags & LONG_CLICKABLE) == LONG_CLICKABLE) {
            mHasPerformedLongPress = false;

            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new CheckForLongPress();
            }
            mPendingCheckForLongPressEvent = this.postDelayed(mPendingCheckForLongPress,
                    ViewConfiguration.getLongPressTimeout() - delayOffset);
        }
    }

    /**
     * Removes the pending Event and clears the handle, so calling it again is harmless.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPressEvent != null) {
            removeCallbacks(mPendingCheckForLongPressEvent);
            mPendingCheckForLongPressEvent = null;
        }
    }

    public boolean isClickable() {
        return (mViewFlags & CLICKABLE) == CLICKABLE;
    }

    public void setClickable(boolean clickable) {
        if (clickable) {
            mViewFlags |= CLICKABLE;
        } else {
            mViewFlags &= ~CLICKABLE;
        }
    }

    public boolean isLongClickable() {
        return (mViewFlags & LONG_CLICKABLE) == LONG_CLICKABLE;
    }

    public void setLongClickable(boolean longClickable) {
        if (longClickable) {
            mViewFlags |= LONG_CLICKABLE;
        } else {
            mViewFlags &= ~LONG_CLICKABLE;
        }
    }

    /**
     * refreshDrawableState runs only when the pressed bit really changes, while dispatchSetPressed
     * runs on every call; both are empty hooks here.
     */
    public void setPressed(boolean pressed) {
        final boolean needsRefresh = pressed != ((mPrivateFlags & PFLAG_PRESSED) == PFLAG_PRESSED);

        if (pressed) {
            mPrivateFlags |= PFLAG_PRESSED;
        } else {
            mPrivateFlags &= ~PFLAG_PRESSED;
        }

        if (needsRefresh) {
            refreshDrawableState();
        }
        dispatchSetPressed(pressed);
    }

    protected void refreshDrawableState() {
    }

    protected void dispatchSetPressed(boolean pressed) {
    }

    public boolean isPressed() {
        return (mPrivateFlags & PFLAG_PRESSED) == PFLAG_PRESSED;
    }

    /**
     * Sends a runnable as an event to be run right away.
     */

    public Event post(final Runnable action) {
        // Wraps the action in an Event whose run calls it and sends it with zero delay; the
        // returned Event can be handed to removeCallbacks.
        Event event = new Event(100) {
            public void run() {
                action.run();
            }
        };
        event.send(0);
        return event;

    }

    /**
     * Divides the delay by 1000 before sending, so the 500 ms form of a timeout is sent as 0.5.
     */
    public Event postDelayed(final Runnable action, final long delayMillis) {
        Event event = new Event(100) {
            public void run() {
                action.run();
            }
        };
        event.send(delayMillis / 1000.0f);

        return event;
    }

    /**
     * Removes a pending Event from the world's event manager.
     */
    public void removeCallbacks(Event action) {
        World.getInstance().getEventManager().removeEvent(action);
    }

    /**
     * Bit masks for mGroupFlags (first two) and mPrivateFlags (last three).
     */
    static protected final int FLAG_DISALLOW_INTERCEPT = 0x80000;
    private static final int FLAG_SPLIT_MOTION_EVENTS = 0x200000;
    static final int PFLAG_CANCEL_NEXT_UP_EVENT = 0x04000000;
    private static final int PFLAG_PRESSED = 0x00004000;
    private static final int PFLAG_PREPRESSED = 0x02000000;

    public void setMotionEventSplittingEnabled(boolean split) {
        if (split) {
            mGroupFlags |= FLAG_SPLIT_MOTION_EVENTS;
        } else {
            mGroupFlags &= ~FLAG_SPLIT_MOTION_EVENTS;
        }
    }

    public boolean isMotionEventSplittingEnabled() {
        return (mGroupFlags & FLAG_SPLIT_MOTION_EVENTS) == FLAG_SPLIT_MOTION_EVENTS;
    }

    /**
     * Propagates up through all ancestors, but stops as soon as a node is already in the asked
     * state. resetTouchState clears the bit again at the end of a gesture.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept == ((mGroupFlags & FLAG_DISALLOW_INTERCEPT) != 0)) {
            // We're already in this state, assume our ancestors are too
            return;
        }

        if (disallowIntercept) {
            mGroupFlags |= FLAG_DISALLOW_INTERCEPT;
        } else {
            mGroupFlags &= ~FLAG_DISALLOW_INTERCEPT;
        }

        // Pass it up to our parent
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Only visibility decides whether a child may receive a new pointer.
     */
    private static boolean canViewReceivePointerEvents(SceneNode child) {
        return child.isVisible();
    }

    private boolean mForceDispatchTouchToView = false;

    public void setForceDispatchTouchToView(boolean b) {
        mForceDispatchTouchToView = b;
    }

    /**
     * Delegates to the child so subclasses can override the hit test per node.
     */
    protected boolean isTransformedTouchPointInView(float x, float y, SceneNode child) {
        return child.isTransformedTouchPointInView(x, y);
    }

    /**
     * Forced dispatch skips the test entirely. Otherwise the point is clamped to the window inset
     * by 1 (with width 1080, x=1100 becomes 1079 and x=0.5 becomes 1), converted to centered
     * coordinates, and tested against the world bounding volume.
     */
    public boolean isTransformedTouchPointInView(float x, float y) {
        if (mForceDispatchTouchToView) {
            return true;
        }
        TempVars tmpVars = TempVars.get();
        Vector3f newP = tmpVars.vect1;
        if (x < 1) {
            x = 1;
        } else if (x > Constants.window_width - 1) {
            x = Constants.window_width - 1;
        }
        if (y < 1) {
            y = 1;
        } else if (y > Constants.window_height - 1) {
            y = Constants.window_height - 1;
        }
        GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, Constants.window_width,
                Constants.window_height, newP);
        BoundingVolume bv = getWorldBoundingVolume();
        if (bv != null && bv.isPointInBoundingVolume(newP)) {
            tmpVars.release();
            return true;
        }
        tmpVars.release();
        return false;
    }

    /**
     * Ends a gesture: recycles all targets and clears the cancel-next-up and disallow-intercept
     * flags.
     */
    private void resetTouchState() {
        clearTouchTargets();
        resetCancelNextUpFlag(this);
        mGroupFlags &= ~FLAG_DISALLOW_INTERCEPT;
    }

    /**
     * Test and clear in one step: returns whether the flag was set and leaves it cleared either
     * way.
     */
    private static boolean resetCancelNextUpFlag(SceneNode view) {
        if ((view.mPrivateFlags & PFLAG_CANCEL_NEXT_UP_EVENT) != 0) {
            view.mPrivateFlags &= ~PFLAG_CANCEL_NEXT_UP_EVENT;
            return true;
        }
        return false;
    }

    /**
     * A pooled linked-list node pairing a child with the pointer id bits it handles;
     * ALL_POINTER_IDS is -1, every bit set.
     */
    private static final class TouchTarget {
        private static final int MAX_RECYCLED = 32;
        /**
         * Used only as a lock object guarding the static pool.
         */
        private static final Object sRecycleLock = new Object[0];
        private static TouchTarget sRecycleBin;
        private static int sRecycledCount;

        public static final int ALL_POINTER_IDS = -1; // all ones

        public SceneNode child;
        public int pointerIdBits;
        public TouchTarget next;

        /**
         * Pops a pooled instance when one exists and unlinks it; otherwise allocates a new one.
         */
        public static TouchTarget obtain(SceneNode child, int pointerIdBits) {
            final TouchTarget target;
            synchronized (sRecycleLock) {
                if (sRecycleBin == null) {
                    target = new TouchTarget();
                } else {
                    target = sRecycleBin;
                    sRecycleBin = target.next;
                    sRecycledCount--;
                    target.next = null;
                }
            }
            target.child = child;
            target.pointerIdBits = pointerIdBits;
            return target;
        }

        /**
         * Pushes onto the pool while it holds fewer than 32; beyond that the instance is just
         * unlinked for the garbage collector. The child reference is cleared either way.
         */
        public void recycle() {
            synchronized (sRecycleLock) {
                if (sRecycledCount < MAX_RECYCLED) {
                    next = sRecycleBin;
                    sRecycleBin = this;
                    sRecycledCount += 1;
                } else {
                    next = null;
                }
                child = null;
            }
        }
    }

    /**
     * Recycles every target; next is read before recycle because recycle overwrites it.
     */
    private void clearTouchTargets() {
        TouchTarget target = mFirstTouchTarget;
        if (target != null) {
            do {
                TouchTarget next = target.next;
                target.recycle();
                target = next;
            } while (target != null);
            mFirstTouchTarget = null;
        }
    }

    /**
     * With no event a synthetic cancel is created and recycled here. Each target's cancel-next-up
     * flag is cleared before the list is recycled.
     */
    private void cancelAndClearTouchTargets(TMotionEvent event) {
        if (mFirstTouchTarget != null) {
            boolean syntheticEvent = false;
            if (event == null) {
                event = TMotionEvent.obtain(3, 0.0f, 0.0f);

                syntheticEvent = true;
            }
            TouchTarget target = mFirstTouchTarget;
            while (target != null) {
                resetCancelNextUpFlag(target.child);
                target = target.next;
            }
            clearTouchTargets();
            if (syntheticEvent) {
                event.recycle();
            }
        }
    }

    /**
     * Linear search of the target list by child identity; null when the child holds no pointer.
     */
    private TouchTarget getTouchTarget(SceneNode child) {
        for (TouchTarget target = mFirstTouchTarget; target != null; target = target.next) {
            if (target.child == child) {
                return target;
            }
        }
        return null;
    }

    /**
     * Pushes at the head, which is why the newest target comes first.
     */
    private TouchTarget addTouchTarget(SceneNode child, int pointerIdBits) {
        final TouchTarget target = TouchTarget.obtain(child, pointerIdBits);
        target.next = mFirstTouchTarget;
        mFirstTouchTarget = target;
        return target;
    }

    /**
     * Clears the given bits from every target and unlinks any left with none: a target with 0b011
     * losing 0b001 keeps 0b010, and losing 0b010 next is removed and recycled.
     */
    private void removePointersFromTouchTargets(int pointerIdBits) {
        TouchTarget predecessor = null;
        TouchTarget target = mFirstTouchTarget;
        while (target != null) {
            TouchTarget next = target.next;
            if ((target.pointerIdBits & pointerIdBits) != 0) {
                target.pointerIdBits &= ~pointerIdBits;
                if (target.pointerIdBits == 0) {
                    if (predecessor == null) {
                        mFirstTouchTarget = next;
                    } else {
                        predecessor.next = next;
                    }
                    target.recycle();
                    target = next;
                    continue;
                }
            }
            predecessor = target;
            target = next;
        }
    }

    /**
     * Unlinks the first target for view, then sends that view a synthetic cancel event and
     * recycles it.
     */
    private void cancelTouchTarget(SceneNode view) {
        TouchTarget predecessor = null;
        TouchTarget target = mFirstTouchTarget;
        while (target != null) {
            TouchTarget next = target.next;
            if (target.child == view) {
                if (predecessor == null) {
                    mFirstTouchTarget = next;
                } else {
                    predecessor.next = next;
                }
                target.recycle();

                final TMotionEvent event = TMotionEvent.obtain(3, 0.0f,
                        0.0f);
                view.dispatchTouchEvent(event);
                event.recycle();
                return;
            }
            predecessor = target;
            target = next;
        }
    }
    
    /**
     * Always true here, so dispatch never filters an event.
     */
    public boolean onFilterTouchEventForSecurity(TMotionEvent event) {
        return true;
    }
    
    /**
     * Call this node's OnClickListener, if it is defined.
     * 
     * @return True there was an assigned OnClickListener that was called, false
     *         otherwise is returned.
     */
    public boolean performClick() {
        ListenerInfo li = mListenerInfo;
        if (li != null && li.mOnClickListener != null) {
            li.mOnClickListener.onClick(this);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "############performClick at = " + this);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns the listener's own answer, or false without a listener; only true counts as a
     * performed long press.
     */
    public boolean performLongClick() {
        boolean handled = false;
        ListenerInfo li = mListenerInfo;
        if (li != null && li.mOnLongClickListener != null) {
            handled = li.mOnLongClickListener.onLongClick(this);
        }
        return handled;
    }
    
    /**
     * Appends one SceneNode element holding the node's fields as string attributes, with absent
     * references written as "null", then its render state, then a Children-Index of index and name
     * pairs, then each child's element recursively.
     */
    public void writeXML(Element parent, Document document) {
        Element element = document.createElement("SceneNode");
        parent.appendChild(element);

        element.setAttribute("mName", mName);
        element.setAttribute("mLocalTransform", mLocalTransform.toString());
        element.setAttribute("mWorldTransform", mWorldTransform.toString());
        element.setAttribute("mParent", mParent == null ? "null" : mParent.getName());
        element.setAttribute("mTranslatePivot", mTranslatePivot.toString());
        element.setAttribute("mScaleRotatePivot", mScaleRotatePivot.toString());
        element.setAttribute("mLocalTranslate", mLocalTranslate.toString());
        element.setAttribute("mLayer", "" + mLayer);
        // mSubLayer is written under the attribute name mLocalLayer.
        element.setAttribute("mLocalLayer", "" + mSubLayer);
        element.setAttribute("mRenderTarget",
                mRenderTarget == null ? "null" : mRenderTarget.toString());
        element.setAttribute("mViewPort", mViewPort == null ? "null" : mViewPort.toString());
        element.setAttribute("mRenderQueue", "" + mRenderQueue);
        element.setAttribute("mMaterial", mMaterial == null ? "null" : mMaterial.getName());
        element.setAttribute("mMeshData", mMeshData == null ? "null" : mMeshData.getName());

        // A text texture name is written as its extracted text; other names are written as they
        // are.
        if (mTextureMapName[0] != null && Texture.isTextTextureName(mTextureMapName[0])) {
            String str = Texture.extractTextFromTextureName(mTextureMapName[0]);
            element.setAttribute("mTextureMapName_DIFFUSE", str);
        } else {
            element.setAttribute("mTextureMapName_DIFFUSE",
                    mTextureMapName[0] != null ? mTextureMapName[0] : "null");
        }

        element.setAttribute("mUserInteractionEnable", "" + mUserInteractionEnable);
        element.setAttribute("mCollideAlways", "" + mCollideAlways);
        element.setAttribute("mLocalBoundingVolume", mLocalBoundingVolume == null ? "null"
                : mLocalBoundingVolume.toString());
        element.setAttribute("mWorldBoundingVolume", mWorldBoundingVolume == null ? "null"
                : mWorldBoundingVolume.toString());
        // Holds the matrix from the most recent getWorldMatrix call, not one read from native now.
        element.setAttribute("mWorldMatrix", mWorldMatrix.toString());
        element.setAttribute("mForceRenderTag", "" + mForceRenderTag);
        element.setAttribute("mIsVisible", "" + mIsVisible);
        element.setAttribute("mCurrentInteractionState", "" + mCurrentInteractionState);
        element.setAttribute("mCurrentAnimationState", "" + mCurrentAnimationState);
        element.setAttribute("mIsUpdateBoundingVolume", "" + mIsUpdateBoundingVolume);

        mRenderState.writeXML(element, document);

        Element childrenIndex = document.createElement("Children-Index");
        for (int i = 0; i < mChildren.size(); i++) {
            Element child = document.createElement("child");
            child.setAttribute("index", "" + i);
            child.setAttribute("name", mChildren.get(i).getName());
            childrenIndex.appendChild(child);
        }
        element.appendChild(childrenIndex);

        Element children = document.createElement("Children");
        for (int i = 0; i < mChildren.size(); i++) {
            SceneNode sn = mChildren.get(i);
            sn.writeXML(children, document);
        }
        element.appendChild(children);
    }

    /**
     * Returns the live param object reused by render, not a copy.
     */
    public RenderState.Param getRUParam() {
        return mRUParam;
    }

}
