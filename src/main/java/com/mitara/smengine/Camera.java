/*
 * Models a camera as a location, a rotation quaternion and a frustum. It keeps a view matrix, a
 * projection matrix and their product current in Java, and mirrors frustum, frame and size changes
 * to a native camera through the handle from nCreate. Frustum setters call onFrustumChange, which
 * rebuilds the projection and then calls onFrameChange. Location and rotation setters call
 * onFrameChange directly, which rebuilds the view matrix and then the view-projection product.
 * Viewport setters only raise the viewportChanged flag, and the view-projection matrix drives the
 * conversions between screen and world coordinates.
 */
package com.mitara.smengine;

import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Quaternion;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.TempVars;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Camera {

    private static final Logger logger = Logger.getLogger(Camera.class.getName());

    /**
     * Raised by onViewPortChange, including during construction, and stays true until a caller
     * runs clearViewportChanged.
     */
    protected boolean viewportChanged = true;
    /**
     * Starts true, so the constructor builds an orthographic projection from the default box:
     * -0.5..0.5 on both axes, near 1 and far 2.
     */
    private boolean parallelProjection = true;
    protected String name;
    protected Matrix4f viewMatrix = new Matrix4f();
    protected Matrix4f projectionMatrix = new Matrix4f();
    /**
     * Built lazily by getOrthoProjectionMatrix and kept afterwards; null means it has not been
     * built yet.
     */
    protected Matrix4f orthoProjectionMatrix;
    protected Matrix4f viewProjectionMatrix = new Matrix4f();
    /**
     * Built lazily by getOrthoViewProjectionMatrix from the ortho matrix and the view matrix; null
     * means it has not been built yet.
     */
    protected Matrix4f viewOrthoProjectionMatrix;
    protected Vector3f location = new Vector3f();
    protected Quaternion rotation = new Quaternion();
    protected float frustumNear =   1f;
    protected float frustumFar =    2f;
    protected float frustumLeft =  -0.5f;
    protected float frustumRight =  0.5f;
    protected float frustumTop =    0.5f;
    protected float frustumBottom= -0.5f;
    /**
     * Two-element unit-length pairs, one for each side plane, recomputed by onFrustumChange from
     * near and that side's extent.
     */
    protected float[] coeffLeft = new float[2];
    protected float[] coeffRight = new float[2];
    protected float[] coeffBottom = new float[2];
    protected float[] coeffTop = new float[2];
    protected float viewPortLeft = 0f;
    protected float viewPortRight = 1f;
    protected float viewPortTop = 1f;
    protected float viewPortBottom = 0f;
    /**
     * When non-null it takes the place of projectionMatrix in getProjectionMatrix and
     * updateViewProjection, while onFrustumChange still rebuilds projectionMatrix underneath it.
     */
    protected Matrix4f projectionMatrixOverride;
    protected int width;
    protected int height;

    private static final  int LEFT_PLANE = 0;
    private static final  int RIGHT_PLANE = 1;
    private static final  int BOTTOM_PLANE = 2;
    private static final  int TOP_PLANE = 3;
    private static final  int FAR_PLANE = 4;
    private static final  int NEAR_PLANE = 5;
    private static final  int FRUSTUM_PLANES = 6;
    private static final  int MAX_WORLD_PLANES = 6;

    private int planeState;
    /**
     * Handle returned by nCreate and passed as the first argument of every native call; freed in
     * finalize.
     */
    protected long nativeInt;

    /**
     * The Java-side matrices are built before the native camera exists, so nativeInt is still 0
     * during the three on* calls, none of which call native code.
     */
    public Camera(int width, int height){
        this.width=width;
        this.height=height;
        onFrustumChange();
        onViewPortChange();
        onFrameChange();
        nativeInt = nCreate(width, height);

        logger.log(Level.FINE, "Camera created (W: {0}, H: {1})", new Object[]{width, height});
    }

    /**
     * Frees the native camera when the object is collected; the finally block runs Object.finalize
     * even if nRelease throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nRelease(nativeInt);
        } finally {
            super.finalize();
        }
    }

    public void setName(String n){
        this.name=n;
    }

    public String getName() {
        return this.name;
    }

    /**
     * With fixAspect, top and bottom are kept and left and right are reshaped to the new aspect:
     * 800x600 gives 1.333, so with top 0.5 right becomes 0.667 and left -0.667. Without fixAspect
     * only the size and the viewport flag change. A newHeight of 0 makes the float aspect
     * infinite, or NaN when newWidth is also 0.
     */
    public void resize(int newWidth,int newHeight, boolean fixAspect){
        this.width=newWidth;
        this.height=newHeight;
        onViewPortChange();
        if (fixAspect){
            float aspect=(float)newWidth/(float)newHeight;
            frustumRight = frustumTop * aspect;
            frustumLeft = -frustumRight;
            onFrustumChange();
        }
        nResize(nativeInt, newWidth, newHeight, fixAspect);
    }
    public float getFrustumBottom() {
        return frustumBottom;
    }

    public void setFrustumBottom(float frustumBottom) {
        this.frustumBottom = frustumBottom;
        onFrustumChange();
        nSetFrustumBottom(nativeInt, frustumBottom);
    }

    public float getFrustumFar() {
        return frustumFar;
    }

    public void setFrustumFar(float frustumFar) {
        this.frustumFar = frustumFar;
        onFrustumChange();
        nSetFrustumFar(nativeInt, frustumFar);
    }

    public float getFrustumLeft() {
        return frustumLeft;
    }

    public void setFrustumLeft(float frustumLeft) {
        this.frustumLeft = frustumLeft;
        onFrustumChange();
        nSetFrustumLeft(nativeInt, frustumLeft);
    }

    public float getFrustumNear() {
        return frustumNear;
    }
    
    public void setFrustumNear(float frustumNear){
        this.frustumNear=frustumNear;
        onFrustumChange();
        nSetFrustumNear(nativeInt, frustumNear);
    }

    public float getFrustumRight() {
        return frustumRight;
    }

    public void setFrustumRight(float frustumRight) {
        this.frustumRight = frustumRight;
        onFrustumChange();
        nSetFrustumRight(nativeInt, frustumRight);
    }

    public float getFrustumTop() {
        return frustumTop;
    }

    public void setFrustumTop(float frustumTop) {
        this.frustumTop = frustumTop;
        onFrustumChange();
        nSetFrustumTop(nativeInt, frustumTop);
    }

    
    public Vector3f getLocation() {
        return location;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    /**
     * Columns 0, 1 and 2 of the rotation are read as left, up and direction; the overloads taking
     * a store write into the given vector.
     */
    public Vector3f getDirection() {
        return rotation.getRotationColumn(2);
    }

    public Vector3f getLeft(){
        return rotation.getRotationColumn(0);
    }
    
    public Vector3f getUp(){
        return rotation.getRotationColumn(1);
    }

    public Vector3f getDirection(Vector3f store) {
        return rotation.getRotationColumn(2, store);
    }

    public Vector3f getLeft(Vector3f store) {
        return rotation.getRotationColumn(0, store);
    }

    public Vector3f getUp(Vector3f store) {
        return rotation.getRotationColumn(1, store);
    }

    /**
     * Copies the values into the existing location vector, so the caller keeps ownership of its
     * argument.
     */
    public void setLocation(Vector3f location) {
        this.location.set(location);
        onFrameChange();
        nSetLocation(nativeInt, location.x, location.y, location.z);
    }


    public void setRotation(Quaternion rot){
        rotation.set(rot);
        onFrameChange();
        nSetRotation(nativeInt, rot.x, rot.y, rot.z, rot.w);
    }


    /**
     * The Java rotation comes from Quaternion.lookAt, while the native side receives the raw
     * direction and up values.
     */
    public void lookAtDirection(Vector3f direction, Vector3f up){
        rotation.lookAt(direction,up);
        onFrameChange();
        nLookAtDirection(nativeInt, direction.x, direction.y, direction.z, up.x, up.y, up.z);
    }

    public void setAxes(Vector3f left, Vector3f up, Vector3f direction) {
        rotation.fromAxes(left, up, direction);
        onFrameChange();
        nSetAxes(nativeInt, left.x, left.y, left.z, up.x, up.y, up.z, direction.x, direction.y, direction.z);
    }

    public void setAxes(Quaternion axes){
        rotation.set(axes);
        onFrameChange();
        nSetAxesWithQuaternion(nativeInt, axes.x, axes.y, axes.z, axes.w);
    }

    public void normalize() {
        rotation.normalizeLocal();
        onFrameChange();
        nNormalize(nativeInt);
    }


    /**
     * Sets a perspective frustum from explicit extents; setFrustumOrtho below stores the same six
     * values but switches to parallel projection.
     */
    public void setFrustum(float near, float far, float left, float right, float top, float bottom) {
        this.frustumNear = near;
        this.frustumFar = far;
        this.frustumLeft = left;
        this.frustumRight = right;
        this.frustumTop = top;
        this.frustumBottom = bottom;
        parallelProjection = false;
        onFrustumChange();
        nSetFrustum(nativeInt, near, far, left, right, top, bottom);
    }

    public void setFrustumOrtho(float near, float far, float left, float right, float top, float bottom) {
        this.frustumNear = near;
        this.frustumFar = far;
        this.frustumLeft = left;
        this.frustumRight = right;
        this.frustumTop = top;
        this.frustumBottom = bottom;
        parallelProjection = true;
        onFrustumChange();
        nSetFrustumOrtho(nativeInt, near, far, left, right, top, bottom);
    }
   
    /**
     * A NaN or infinite aspect is only logged, and every frustum value is left as it was.
     * Otherwise the half height at the near plane is tan(fovY/2) times near. For example, fovY 90
     * and near 1 give h = 1, and aspect 16/9 then gives a half width of about 1.78. That yields
     * left -1.78, right 1.78, bottom -1 and top 1.
     */
    public void setFrustumPerspective(float fovY, float aspect, float near, float far){
         if (Float.isNaN(aspect) || Float.isInfinite(aspect)) {
            logger.log(Level.WARNING, "Invalid aspect given to setFrustumPerspective: {0}", aspect);
        } else {
            // degrees to radians, half the vertical field of view
            float h = FastMath.tan(0.017453292f * fovY * 0.5f) * near;
            float w = h * aspect;
            this.frustumLeft = -w;
            this.frustumRight = w;
            this.frustumBottom = -h;
            this.frustumTop = h;
            this.frustumNear = near;
            this.frustumFar = far;
            parallelProjection = false;
            onFrustumChange();
            nSetFrustumPerspective(nativeInt, fovY, aspect, near,far);
        }
    }

    /**
     * Unlike setLocation, this stores the given vector object itself as location, so the camera
     * and the caller share it from then on.
     */
    public void setFrame(Vector3f location, Vector3f left, Vector3f up, Vector3f direction){
        this.location = location;
        rotation.fromAxes(left, up, direction);
        onFrameChange();
        nSetFrame(nativeInt, location.x, location.y, location.z, left.x, left.y, left.z, up.x, up.y, up.z, direction.x, direction.y, direction.z);
    }

    /**
     * Aims the camera from its current location at pos by building an orthonormal frame. Direction
     * comes first, then left as up × direction, then up again as direction × left so it is exactly
     * perpendicular to both.
     */
    public void lookAt(Vector3f pos, Vector3f worldUpVector) {
        TempVars vars = TempVars.get();
        Vector3f newDirection = vars.vect1;
        Vector3f newUp = vars.vect2;
        Vector3f newLeft = vars.vect3;
        newDirection.set(pos).subtractLocal(location).normalizeLocal();
        newUp.set(worldUpVector).normalizeLocal();
        // A zero world up is replaced by +Y so the cross product below has a usable axis.
        if (newUp.equals(Vector3f.ZERO)) {
            newUp.set(Vector3f.UNIT_Y);
        }
        newLeft.set(newUp).crossLocal(newDirection).normalizeLocal();
        // Left is zero when up is parallel to the view direction, so a vector perpendicular to the
        // direction is built by hand. Both branches give a zero dot product with the direction;
        // for direction (0,1,0), x is 0, so left becomes (0,0,-1).
        if (newLeft.equals(Vector3f.ZERO)) {
            if (newDirection.x != 0) {
                newLeft.set(newDirection.y, -newDirection.x, 0f);
            } else {
                newLeft.set(0f, newDirection.z, -newDirection.y);
            }
        }
        newUp.set(newDirection).crossLocal(newLeft).normalizeLocal();
        
        rotation.fromAxes(newLeft, newUp, newDirection);
        rotation.normalizeLocal();
        // Released before onFrameChange, which takes its own TempVars.
        vars.release();
        
        onFrameChange();
        nLookAt(nativeInt, pos.x, pos.y, pos.z, worldUpVector.x, worldUpVector.y, worldUpVector.z);
    }

    /**
     * As with the other setFrame, the given location vector is stored by reference rather than
     * copied.
     */
    public void setFrame(Vector3f location, Quaternion axes){
        this.location = location;
        rotation.set(axes);
        onFrameChange();
        nSetFrameWithQuaternion(nativeInt, location.x, location.y, location.z, axes.x, axes.y, axes.z, axes.w);
    }

    /**
     * Rebuilds projection, view and view-projection from the current fields and raises the
     * viewport flag. Editing the vector from getLocation or the quaternion from getRotation in
     * place triggers no rebuild on its own, so this call is what brings the matrices up to date.
     */
    public void update() {
        onFrustumChange();
        onViewPortChange();
        onFrameChange();
        nUpdate(nativeInt);
    }

    public int getPlaneState() {
        return planeState;
    }
    public void setPlaneState(int planeState) {
        this.planeState = planeState;
        nSetPlaneState(nativeInt, planeState);
    }

    public float getViewPortLeft() {
        return viewPortLeft;
    }

    public void setViewPortLeft(float left) {
        this.viewPortLeft = left;
        onViewPortChange();
    }

    public float getViewPortRight() {
        return viewPortRight;
    }

    public void setViewPortRight(float right) {
        this.viewPortRight = right;
        onViewPortChange();
    }

    public float getViewPortTop() {
        return viewPortTop;
    }

    public void setViewPortTop(float top) {
        this.viewPortTop = top;
        onViewPortChange();
    }

    public float getViewPortBottom() {
        return viewPortBottom;
    }

    public void setViewPortBottom(float bottom) {
        this.viewPortBottom = bottom;
        onViewPortChange();
    }

    /**
     * Viewport values are fractions of width and height, where 0..1 covers the whole camera, as
     * used by getWorldCoordinates and getScreenCoordinates.
     */
    public void setViewPort(float left, float right, float bottom, float top) {
        this.viewPortLeft = left;
        this.viewPortRight = right;
        this.viewPortBottom = bottom;
        this.viewPortTop = top;
        onViewPortChange();
    }

    public Matrix4f getViewMatrix() {
        return viewMatrix;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrixOverride != null ? 
               projectionMatrixOverride :
               projectionMatrix;
    }

    /**
     * Computed on the first call as ortho projection times the view matrix of that moment, then
     * returned unchanged on later calls.
     */
    public Matrix4f getOrthoViewProjectionMatrix() {
        if (viewOrthoProjectionMatrix != null) {
            return viewOrthoProjectionMatrix;
        }
        getOrthoProjectionMatrix();
        viewOrthoProjectionMatrix = new Matrix4f();
        viewOrthoProjectionMatrix.set(orthoProjectionMatrix).multLocal(viewMatrix);
        return viewOrthoProjectionMatrix;
    }

    /**
     * Built once from the current width, height, near and far, then cached. Because r = -l and t =
     * -b, the translation terms are 0, so for 800x600 x is scaled by 2/800 and y by 2/600. z =
     * -near maps to -1 and z = -far maps to 1.
     */
    public Matrix4f getOrthoProjectionMatrix() {

        if (orthoProjectionMatrix!=null) return orthoProjectionMatrix;
        float width_ = (float)getWidth();
        float height_ = (float)getHeight();
        float r = width_/2f;
        float l = -width_/2f;
        float t = height_/2f;
        float b = -height_/2f;
        float f = frustumFar;
        float n = frustumNear;

        Matrix4f m = new Matrix4f(
        2f/(width_),          0,                  0,             -(r + l) / (r - l),
        0,             2f/(height_),                  0,            -(t + b) / (t - b),
        0,                     0, -2f / (f - n), -(f + n) / (f - n),
        0, 0,0,1f);
       this.orthoProjectionMatrix = m;
       return this.orthoProjectionMatrix;
    }

    /**
     * The product is projection × view, so points pass through the view matrix first; the override
     * wins when present.
     */
    public void updateViewProjection() {
        if (projectionMatrixOverride != null) {
            viewProjectionMatrix.set(projectionMatrixOverride).multLocal(viewMatrix);
        }else{
            viewProjectionMatrix.set(projectionMatrix).multLocal(viewMatrix);
        }
    }

    public Matrix4f getViewProjectionMatrix() {
        return viewProjectionMatrix;
    }

    public boolean isViewportChanged() {
        return viewportChanged;
    }

    public void clearViewportChanged() {
        viewportChanged = false;
    }

    public void onViewPortChange() {
        viewportChanged = true;
    }

    /**
     * In perspective mode, each side gets a unit-length pair built from near and that side's
     * extent: near 1 and left -0.5 give 1/sqrt(1.25) ≈ 0.894, so coeffLeft = (-0.894, 0.447).
     * Parallel projection uses fixed ±1, 0 pairs instead. Either way the projection matrix is then
     * rebuilt from the six extents and the projection flag.
     */
    private void onFrustumChange() {
        if (!isParallelProjection()) {
            float nearSquared = frustumNear * frustumNear;
            float leftSquared = frustumLeft * frustumLeft;
            float rightSquared = frustumRight * frustumRight;
            float bottomSquared = frustumBottom * frustumBottom;
            float topSquared = frustumTop * frustumTop;
            float inverseLength = FastMath.invSqrt(nearSquared + leftSquared);
            coeffLeft[0] = -frustumNear * inverseLength;
            coeffLeft[1] = -frustumLeft * inverseLength;
            inverseLength = FastMath.invSqrt(nearSquared + rightSquared);
            coeffRight[0] = frustumNear * inverseLength;
            coeffRight[1] = frustumRight * inverseLength;
            inverseLength = FastMath.invSqrt(nearSquared + bottomSquared);
            coeffBottom[0] = frustumNear * inverseLength;
            coeffBottom[1] = -frustumBottom * inverseLength;
            inverseLength = FastMath.invSqrt(nearSquared + topSquared);
            coeffTop[0] = -frustumNear * inverseLength;
            coeffTop[1] = frustumTop * inverseLength;
        } else {
            coeffLeft[0] = 1;
            coeffLeft[1] = 0;
            coeffRight[0] = -1;
            coeffRight[1] = 0;
            coeffBottom[0] = 1;
            coeffBottom[1] = 0;
            coeffTop[0] = -1;
            coeffTop[1] = 0;
        }
        projectionMatrix.fromFrustum(frustumNear,
                frustumFar,
                frustumLeft,
                frustumRight,
                frustumTop,
                frustumBottom,
                isParallelProjection());
        // Needed so viewProjectionMatrix picks up the new projection; without it the product would
        // keep the old one until the next frame change.
        onFrameChange();
    }

    /**
     * Reads left, direction and up from the rotation into temporary vectors, rebuilds the view
     * matrix from them and the location, then refreshes the view-projection product.
     */
    private void onFrameChange() {
        TempVars vars = TempVars.get();
        Vector3f left = getLeft(vars.vect1);
        Vector3f dir = getDirection(vars.vect2);
        Vector3f up = getUp(vars.vect3);
        dir.dot(location);
        viewMatrix.fromFrame(location, dir, up, left);
        vars.release();
        updateViewProjection();
    }

    public boolean isParallelProjection() {
        return parallelProjection;
    }


    /**
     * Switching mode changes both the coefficient pairs and the kind of matrix fromFrustum builds
     * from the same extents.
     */
    public void setParallelProjection(boolean value) {
        this.parallelProjection = value;
        onFrustumChange();
        setParallelProjection(nativeInt, value);
    }

    public enum FrustumIntersect {
        Outside, Inside, Intersects;
    }

    /**
     * Maps a view-space depth to projected depth using a = far/(far-near) and b =
     * far*near/(near-far). With near 1 and far 2, a = 2 and b = -2, so z = 1 gives 0 and z = 2
     * gives 1.
     */
    public float getViewToProjectionZ(float z) {
        float far = getFrustumFar();
        float near = getFrustumNear();
        float a = far / (far - near);
        float b = far * near / (near - far);
        return b / z + a;
    }

    public Vector3f getWorldCoordinates(Vector2f screenPos, float projectionZPos) {
        return getWorldCoordinates(screenPos, projectionZPos, null);
    }

    /**
     * Turns a pixel position into a world position. The pixel is scaled to 0..1 of the camera
     * size, then into the viewport's own 0..1 range, then to -1..1. Finally it is passed through
     * the inverse view-projection and divided by w. On 800x600 with a full viewport, (400,300)
     * becomes (0.5,0.5) and then (0,0), the centre; projectionZPos is widened from 0..1 to -1..1
     * the same way.
     */
    public Vector3f getWorldCoordinates(Vector2f screenPosition, float projectionZPos, Vector3f store) {
        if (store == null) {
            store = new Vector3f();
        }
        // The inverse is taken from a copy on every call, so viewProjectionMatrix itself is left
        // unchanged.
        Matrix4f inverseMat = new Matrix4f(viewProjectionMatrix);
        inverseMat.invertLocal();
        store.set(screenPosition.x / getWidth(), screenPosition.y / getHeight(), projectionZPos);
        store.x = (store.x - viewPortLeft) / (viewPortRight - viewPortLeft);
        store.y = (store.y - viewPortBottom) / (viewPortTop - viewPortBottom);
        store.x = store.x * 2 - 1;
        store.y = store.y * 2 - 1;
        store.z = store.z * 2 - 1;
        // multProj returns the w of the product, and dividing by it undoes the perspective.
        float w = inverseMat.multProj(store, store);
        store.multLocal(1f / w);
        return store;
    }

    public Vector3f getScreenCoordinates(Vector3f worldPos) {
        return getScreenCoordinates(worldPos, null);
    }

    /**
     * Projects through the view-projection, divides by w, then maps -1..1 into the viewport and
     * scales to pixels. For example, x = 0 on an 800-wide camera with viewport 0..1 gives (1 × 1/2
     * + 0) × 800 = 400. z is mapped from -1..1 to 0..1.
     */
    public Vector3f getScreenCoordinates(Vector3f worldPosition, Vector3f store) {
        if (store == null) {
            store = new Vector3f();
        }
        float w = viewProjectionMatrix.multProj(worldPosition, store);
        store.divideLocal(w);
        store.x = ((store.x + 1) * (viewPortRight - viewPortLeft) / 2f + viewPortLeft) * getWidth();
        store.y = ((store.y + 1) * (viewPortTop - viewPortBottom) / 2f + viewPortBottom) * getHeight();
        store.z = (store.z + 1) / 2f;
        return store;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public String toString() {
        return "Camera(location=" + location + "\n"
                + ", direction=" + getDirection() + "\n"
                + "res=" + width + "x" + height
                + ", parallel=" + parallelProjection
                + "\nnear=" + frustumNear + ", far=" + frustumFar
                + ")";
    }

    //native interface

    private static native long nCreate(int width, int height);
    /**
     * Each native takes the handle from nCreate; the Java methods above call them after updating
     * their own fields.
     */
    private static native void nRelease(long nativeInt);
    private static native void nResize(long nativeInt,
                                       int newWidth,
                                       int newHeight,
                                       boolean fixAspect);
    private static native void nSetFrustumPerspective(long nativeInt,
                                                      float fovY,
                                                      float aspect,
                                                      float near,
                                                      float far);
    private static native void nSetFrame(long nativeInt,
                                         float locationX, float locationY, float locationZ,
                                         float leftX, float leftY, float leftZ,
                                         float upX, float upY, float upZ,
                                         float directionX, float directionY, float directionZ);
    private static native void nSetFrameWithQuaternion(long nativeInt,
                                                       float locationX, float locationY, float locationZ,
                                                       float x, float y, float z, float w);
    private static native void nSetFrustum(long nativeInt,
                                           float near,
                                           float far,
                                           float left,
                                           float right,
                                           float top,
                                           float bottom);
    private static native void nSetFrustumOrtho(long nativeInt,
                                           float near,
                                           float far,
                                           float left,
                                           float right,
                                           float top,
                                           float bottom);
    private static native void nSetFrustumNear(long nativeInt,float near);
    private static native void nSetFrustumFar(long nativeInt,float far);
    private static native void nSetFrustumTop(long nativeInt,float top);
    private static native void nSetFrustumBottom(long nativeInt,float bottom);
    private static native void nSetFrustumLeft(long nativeInt,float left);
    private static native void nSetFrustumRight(long nativeInt,float right);
    private static native void nSetAxes(long nativeInt,
                                        float leftX, float leftY, float leftZ,
                                        float upX, float upY, float upZ,
                                        float directionX, float directionY, float directionZ);
    private static native void nSetAxesWithQuaternion(long nativeInt,
                                                      float x, float y, float z, float w);
    private static native void nLookAtDirection(long nativeInt,
                                                float directionX, float directionY, float directionZ,
                                                float upX, float upY, float upZ);
    private static native void nLookAt(long nativeInt, float x, float y, float z,
                                       float upX, float upY, float upZ);
    private static native void nSetRotation(long nativeInt, float x, float y, float z, float w);
    private static native void nSetLocation(long nativeInt, float x, float y, float z);
    private static native void nNormalize(long nativeInt);
    private static native void nSetPlaneState(long nativeInt,int planeState);
    private static native void nSetViewPortLeft(long nativeInt,float left);
    private static native void nSetViewPortRight(long nativeInt,float right);
    private static native void nSetViewPortTop(long nativeInt,float top);
    private static native void nSetViewPortBottom(long nativeInt,float bottom);
    private static native void nSetViewPort(long nativeInt,
                                            float left,
                                            float right,
                                            float top,
                                            float bottom);
    private static native void nUpdate(long nativeInt);
    private static native void nUpdateViewProjection(long nativeInt);
    /**
     * Shares its name with the public setter but is the native overload that takes the handle.
     */
    private static native void setParallelProjection(long nativeInt,boolean parallelProjection);
}
