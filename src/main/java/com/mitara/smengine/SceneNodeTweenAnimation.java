/*
 * Animates a scene node's transform, color, texture-coordinate limit, skew and inner-shadow
 * parameters with the Universal Tween Engine. A caller picks a value type with a setFromTo
 * overload. That overload writes the start value into a SceneNodeValue without touching the node
 * and keeps the end value in the inherited target array. start then builds a Tween through
 * createTween and hands it to the world's animation manager. When the tween initializes, the
 * private accessor reads the stored start values; on each engine update it pushes interpolated
 * values back through SceneNodeValue setters, which apply them to the node, with listener
 * callbacks before and after each write. The live Tween stays in mTween until it is killed,
 * force-finished, reset or reported freed, and the status queries return fixed answers while it is
 * absent.
 */
package com.mitara.smengine;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;

import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;

/**
 * Binds one SceneNodeValue, held as the inherited accessor target, to the tween in mTween. The
 * value type chosen by setFromTo decides which node property the tween animates and how many
 * floats it carries.
 */
public class SceneNodeTweenAnimation extends Animation implements BaseTween.ObjectFreeObserver {

    /**
     * Tween type ids shared by setFromTo, setTweenTargetValue and the accessor. Each id carries a
     * fixed float count: translate and scale 3, color 4, rotate angle and single-axis translate 1,
     * texture-coordinate limit and skew 2.
     */
    public static final int TRANSLATE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE_ANGLE = 2;
    public static final int COLOR4F = 3;
    public static final int TRANSLATE_X= 4;
    public static final int TRANSLATE_Y= 5;
    public static final int TRANSLATE_Z= 6;
    public static final int TEX_COORD_LIMIT = 7;
    public static final int SKEW_ANGLE = 8;


    /**
     * Each inner-shadow id carries four floats, which go straight to the node's matching
     * inner-shadow setter.
     */
    public static final int INNER_SHADOW_SIZE_H = 9;
    public static final int INNER_SHADOW_SIZE_V = 10;
    public static final int INNER_SHADOW_ALPHA_RANGE_H = 11;
    public static final int INNER_SHADOW_ALPHA_RANGE_V = 12;


    /**
     * Timer-only id. The accessor reports one constant zero and writes nothing, so the tween only
     * runs its delay, duration and callbacks while the per-frame listener hooks still fire.
     */
    public static final int JUST_FOR_TIMER = 20;

    /**
     * True, the SceneNodeValue default, makes tweened scale values factors on the node's captured
     * starting scale; false makes them replace it. Casts the accessor target, so a constructor
     * must have set it.
     */
    public void setPreserveNodeScale(boolean preserveScale) {
        SceneNodeValue st = (SceneNodeValue)this.mAccessorTarget;
        st.setPreserveScale(preserveScale);
    }

    /**
     * True multiplies each tweened color by the node's current color at the moment of each write;
     * false, the default, sets the color directly.
     */
    public void setPreserveNodeColor(boolean preserveColor) {
        SceneNodeValue st = (SceneNodeValue)this.mAccessorTarget;
        st.setPreserveColor(preserveColor);
    }

    /**
     * Tween built by the last createTween call. It is null before start and after kill,
     * forceFinish, reset or the tween reporting itself freed, and the status methods below test
     * it.
     */
    private Tween mTween;

    /**
     * Uses the z axis (0, 0, 1) for rotation and captures the node's current scale for
     * preserve-scale mode; node update hooks stay off.
     */
    public SceneNodeTweenAnimation(SceneNode sn)
    {
        super();
        mAccessorTarget = new SceneNodeValue(sn, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Also chooses whether each applied value calls the node's matching onUpdate hook.
     */
    public SceneNodeTweenAnimation(SceneNode sn, boolean isUpdateSceneNode) {
        super();
        mAccessorTarget = new SceneNodeValue(sn, 0.0f, 0.0f, 1.0f);
        setUpdateSceneNode(isUpdateSceneNode);
    }

    /**
     * When on, each SceneNodeValue setter that applies a value also calls the node's matching
     * onUpdate hook after writing it.
     */
    public void setUpdateSceneNode(boolean updateSceneNode) {
        if (this.mAccessorTarget != null) {
            SceneNodeValue sceneNodeValue = (SceneNodeValue)this.mAccessorTarget;
            sceneNodeValue.mIsUpdateSceneNode = updateSceneNode;
        }
    }

    /**
     * Clears the reference only when the freed object is the tween held now, so a freed tween from
     * an earlier createTween call does not clear the current one.
     */
    @Override
    public void objectFree(Object obj) {
        if (mTween == obj) {
            mTween = null;
        }
    }

    /**
     * Recaptures the new node's scale so preserve-scale mode multiplies against this node rather
     * than the previous one; stored start values are left as they are.
     */
    public void setSceneNode(SceneNode sn) {
        if (this.mAccessorTarget != null) {
            SceneNodeValue sceneNodeValue = (SceneNodeValue)this.mAccessorTarget;
            sceneNodeValue.mSceneNode = sn;
            Vector3f scale = sn.getScale();
            sceneNodeValue.oldScale.x = scale.x;
            sceneNodeValue.oldScale.y = scale.y;
            sceneNodeValue.oldScale.z = scale.z;
        }
    }


    /**
     * Returns null when no tween is held.
     */
    @Override
    public TweenEquation getEasing() {
        if (mTween != null) {
            return this.mTween.getEasing();
        }

        return null;
    }

    /**
     * The listener's onKill fires only when a tween was held; a second call does nothing because
     * mTween is already cleared.
     */
    @Override
    public void kill()
    {
        if(mTween != null) {
            mTween.kill();
            mTween = null;
            if(mAnimListener != null) {
                mAnimListener.onKill();
            }
        }
    }

    /**
     * Reports false when no tween is held.
     */
    @Override
    public boolean isStarted()
    {
        if(mTween != null) {
            return mTween.isStarted();
        }
        return false;
    }

    /**
     * With no tween held the animation counts as finished.
     */
    @Override
    public boolean isFinished() {
        if (mTween != null)
            return mTween.isFinished();
        return true;
    }

    /**
     * Clears the value object's state, including its node and listener, and forgets the tween
     * without killing it. setSceneNode attaches a node again before the object can animate one.
     */
    @Override
    public void reset() {
        super.reset();
        if(mAccessorTarget != null) {
            SceneNodeValue val = (SceneNodeValue)mAccessorTarget;
            val.reset();
        }
        mTween = null;
    }

    /**
     * With no tween held this reports paused.
     */
    @Override
    public boolean isPaused() {
        if (mTween != null) {
            return this.mTween.isPaused();
        }

        return true;
    }

    /**
     * Bridge the Tween Engine uses to read and write SceneNodeValue. createTween registers one
     * instance for the class, and that stateless instance then serves every animation.
     */
    private static final class SceneNodeAnimationAccessor implements TweenAccessor<SceneNodeValue> {

        /**
         * Reads a tween's start values when the tween initializes and returns how many floats it
         * wrote. That count matches the number setTweenTargetValue passes to target for the same
         * type. It reads the stored fields, not the node: after setFromTo(TRANSLATE_X, 10, 50) it
         * reports 10 wherever the node sits. Unknown types write nothing and return 0.
         */
        @Override
        public int getValues(SceneNodeValue target, int tweenType, float[] returnValues) {
            int count = 0;

            switch (tweenType) {
            case TRANSLATE: {
                final Vector3f t = target.getTranslate();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                count = 3;
                break;
            }

            case SCALE: {
                final Vector3f t = target.getScale();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                count = 3;
                break;
            }

            case ROTATE_ANGLE: {
                float t = target.getAngle();
                returnValues[0] =  t;
                count = 1;
                break;
            }

            case COLOR4F:
            {
                final Vector4f t = target.getColor4f();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                returnValues[3] =  t.w;
                count = 4;
                break;
            }

            case TRANSLATE_X:
            {
                float t;
                t = target.getTranslateX();
                returnValues[0] =  t;
                count = 1;
                break;
            }

            case TRANSLATE_Y:
            {
                float t = target.getTranslateY();
                returnValues[0] =  t;
                count = 1;
                break;
            }

            case TRANSLATE_Z:
            {
                float t = target.getTranslateZ();
                returnValues[0] =  t;
                count = 1;
                break;
            }

            case TEX_COORD_LIMIT:
            {
                Vector2f xy = target.getTexCoordLimit();
                returnValues[0] = xy.x;
                returnValues[1] = xy.y;
                count = 2;
                break;
            }

            case SKEW_ANGLE:
            {
                float sx = target.getSkewX();
                float sy = target.getSkewY();
                returnValues[0] = sx;
                returnValues[1] = sy;
                count = 2;
                break;
            }

            case INNER_SHADOW_SIZE_H:
            {
                Vector4f t=target.getInnerShadowSizeH();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                returnValues[3] =  t.w;
                count = 4;
                break;
            }

            case INNER_SHADOW_SIZE_V:
            {
                Vector4f t = target.getInnerShadowSizeV();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                returnValues[3] =  t.w;
                count = 4;
                break;
            }

            case INNER_SHADOW_ALPHA_RANGE_H:
            {
                Vector4f t = target.getInnerShadowAlphaRangeH();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                returnValues[3] =  t.w;
                count = 4;
                break;
            }

            case INNER_SHADOW_ALPHA_RANGE_V:
            {
                Vector4f t = target.getInnerShadowAlphaRangeV();
                returnValues[0] =  t.x;
                returnValues[1] =  t.y;
                returnValues[2] =  t.z;
                returnValues[3] =  t.w;
                count = 4;
                break;
            }

            // Any value works here; the tween only needs one attribute to run.
            case JUST_FOR_TIMER:
            {
                returnValues[0] = 0.0f;
                count = 1;
                break;
            }


            default: break;
            }

            return count;
        }

        /**
         * Called on every engine update with interpolated values. Each write uses a setter with
         * update true, so the node changes at once. For a linear TRANSLATE_X tween from 10 to 50,
         * the halfway update brings newValues[0] = 30, and the node moves to x = 30 while keeping
         * its current y and z.
         */
        @Override
        public void setValues(SceneNodeValue target, int tweenType, float[] newValues) {
                // The before hooks see the node still holding the previous value. The WithData
                // variant also gets the tween type and the raw interpolated array.
                if (target.mBaseClassAnimationListener != null) {
                    target.mBaseClassAnimationListener.onBeforeUpdateOneFrame(target.mSceneNode);
                    target.mBaseClassAnimationListener.onBeforeUpdateOneFrameWithData(target.mSceneNode, tweenType, newValues);
                }

                switch(tweenType)
                {
                case TRANSLATE: {
                    target.setTranslate(newValues[0], newValues[1], newValues[2], true);
                    break;
                }

                case SCALE: {
                    target.setScale(newValues[0], newValues[1], newValues[2], true);
                    break;
                }

                case ROTATE_ANGLE: {
                    target.setAngle(newValues[0], true);
                    break;
                }

                case COLOR4F: {
                    target.setColor4f(newValues[0], newValues[1], newValues[2], newValues[3], true);
                    break;
                }

                case TRANSLATE_X: {
                    target.setTranslateX(newValues[0], true); break;
                }

                case TRANSLATE_Y: {
                    target.setTranslateY(newValues[0], true);
                    break;
                }

                case TRANSLATE_Z: {
                    target.setTranslateZ(newValues[0], true);
                    break;
                }

                case TEX_COORD_LIMIT: {
                    target.setTexCoordLimit(newValues[0], newValues[1], true);
                    break;
                }

                // Skew is two separate setter calls, so the node's geometry is refreshed twice per
                // update.
                case SKEW_ANGLE: {
                    target.setSkewX(newValues[0], true);
                    target.setSkewY(newValues[1], true);
                    break;
                }

                case INNER_SHADOW_SIZE_H: {
                    target.setInnerShadowSizeH(newValues[0], newValues[1], newValues[2], newValues[3], true);
                    break;
                }

                case INNER_SHADOW_SIZE_V: {
                    target.setInnerShadowSizeV(newValues[0], newValues[1], newValues[2], newValues[3], true);
                    break;
                }

                case INNER_SHADOW_ALPHA_RANGE_H: {
                    target.setInnerShadowAlphaRangeH(newValues[0], newValues[1], newValues[2], newValues[3], true);
                    break;
                }

                case INNER_SHADOW_ALPHA_RANGE_V: {
                    target.setInnerShadowAlphaRangeV(newValues[0], newValues[1], newValues[2], newValues[3], true);
                    break;
                }

                // JUST_FOR_TIMER and unknown types land here and change nothing, while the
                // surrounding listener hooks still run.
                default: break;
                }

                // The after hooks see the node with the new value already applied.
                if (target.mBaseClassAnimationListener != null) {
                    target.mBaseClassAnimationListener.onAfterUpdateOneFrame(target.mSceneNode);
                    target.mBaseClassAnimationListener.onAfterUpdateOneFrameWithData(target.mSceneNode, tweenType, newValues);
                }
        }
    }

    /**
     * Holds the animated values apart from the node, plus the options that decide how they are
     * applied. Each setter stores its value first and pushes it to the node only when update is
     * true and a node is set. setFromTo passes false to seed start values; the accessor passes
     * true on every update. Getters return the internal vectors themselves, so changing a returned
     * vector changes the stored state.
     */
    public static final class SceneNodeValue {
        /**
         * Receives the per-update before and after callbacks from the accessor;
         * setAnimationListener sets it and reset clears it.
         */
        private AnimationListener mBaseClassAnimationListener;
        private Vector3f mTranslate = new Vector3f();
        private Vector3f mScale = new Vector3f(1.0f, 1.0f, 1.0f);
        /**
         * Single-axis translation values kept apart from mTranslate. Their setters read the other
         * two axes from the node's location at each write.
         */
        private float mTX;
        private float mTY;
        private float mTZ;
        private float mAngle;
        private float mSkewX;
        private float mSkewY;
        /**
         * Rotation axis used together with mAngle. setAxis replaces it with the caller's own
         * vector instead of copying values into it.
         */
        private Vector3f mAxis = new Vector3f();
        private Vector4f mColor4f = new Vector4f();
        private SceneNode mSceneNode;
        private Vector2f mTexCoordLimitXY = new Vector2f();
        private Vector3f oldScale = new Vector3f(); // 节点初始的缩放值，保留缩放时设置的缩放要乘以它

        /**
         * Scale mode flag; setScale shows both modes.
         */
        private boolean mPreserveScale = true;
        private boolean mPreserveColor = false;
        /**
         * Turns on the node's onUpdate hooks after each applied value.
         */
        private boolean mIsUpdateSceneNode;
        private Vector4f mInnerShadowSizeH = new Vector4f();
        private Vector4f mInnerShadowSizeV = new Vector4f();
        private Vector4f mInnerShadowAlphaRangeH = new Vector4f();
        private Vector4f mInnerShadowAlphaRangeV = new Vector4f();

        /**
         * Sends color writes to the render state's constant blend color instead of the node color.
         */
        private boolean mIsUseForBlendColor = false;

        /**
         * Scratch vector that receives the node's current color in the preserve-color path, so no
         * vector is allocated per update.
         */
        private Vector4f mTempColor = new Vector4f();

        /**
         * Copies the node's scale component by component, so later changes to the node's scale
         * vector do not change the preserve-scale base.
         */
        public SceneNodeValue(SceneNode sn,
                float axisx, float axisy, float axisz) {
            this.mSceneNode = sn;

            Vector3f tmp = sn.getScale();
            oldScale.x = tmp.x;
            oldScale.y = tmp.y;
            oldScale.z = tmp.z;

            mAxis.x = axisx;
            mAxis.y = axisy;
            mAxis.z = axisz;
        }

        public void setPreserveScale(boolean preserveScale) {
            mPreserveScale = preserveScale;
        }

        public void setPreserveColor(boolean preserveColor) {
            mPreserveColor = preserveColor;
        }

        public void setUseColorForConstantBlendColor(boolean useColor) { // 为true时，setColor4f设置的目标是BlendColor而不是节点颜色
            mIsUseForBlendColor = useColor;
        }

        /**
         * Zeros the stored values and detaches the node and listener. Scale x and y go back to 1,
         * the axis to z and the scale mode to its default. oldScale is zeroed, and setSceneNode
         * fills it again when a node is attached.
         */
        public void reset() {
            mTranslate.x = 0.0f;
            mTranslate.y = 0.0f;
            mTranslate.z = 0.0f;

            mScale.x = 1.0f;
            mScale.y = 1.0f;
            mTX = 0.0f;
            mTY = 0.0f;
            mTZ = 0.0f;
            mAngle = 0.0f;
            mSkewX = 0.0f;
            mSkewY = 0.0f;
            mAxis.x = 0.0f;
            mAxis.y = 0.0f;
            mAxis.z = 1.0f;
            mColor4f.x = 0.0f;
            mColor4f.y = 0.0f;
            mColor4f.z = 0.0f;
            mColor4f.w = 0.0f;

            mTexCoordLimitXY.x = 0.0f;
            mTexCoordLimitXY.y = 0.0f;
            mSceneNode = null;
            oldScale.x = 0.0f;
            oldScale.y = 0.0f;
            oldScale.z = 0.0f;
            mPreserveScale = true;
            mIsUpdateSceneNode = false;

            mInnerShadowSizeH.zero();
            mInnerShadowSizeV.zero();
            mInnerShadowAlphaRangeH.zero();
            mInnerShadowAlphaRangeV.zero();

            mBaseClassAnimationListener = null;
        }

        /**
         * Stores the limit. With update true it passes the stored vector to the node's material
         * and then optionally calls the node hook; a node without a material gets only the hook.
         */
        public void setTexCoordLimit(float x, float y, boolean update) {
            mTexCoordLimitXY.x = x;
            mTexCoordLimitXY.y = y;

            if (update) {
                Material m = mSceneNode.getMaterial();
                if (m != null) {
                    // material parameter slot of the texture coordinate limit
                    m.setParam(6, mTexCoordLimitXY);
                }
                if (mIsUpdateSceneNode) mSceneNode.onUpdateTexCoordXY(x, y);
            }
        }

        public Vector2f getTexCoordLimit() {
            return mTexCoordLimitXY;
        }

        /**
         * Sets all three axes at once and refreshes the node's geometric state so the new
         * transform takes effect.
         */
        public void setTranslate(float x, float y, float z, boolean update) {
            mTranslate.x = x;
            mTranslate.y = y;
            mTranslate.z = z;
            if (this.mSceneNode != null && update) {
                mSceneNode.setTranslate(x, y, z);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateTranslate(x, y, z);
            }
        }

        public Vector3f getTranslate() {
            return mTranslate;
        }

        /**
         * Writes x only and keeps y and z from the node's location at this moment, so another
         * tween moving y at the same time is not overwritten. The Y and Z setters below work the
         * same way.
         */
        public void setTranslateX(float x, boolean update) {
            mTX = x;
            if (this.mSceneNode != null && update) {
                Vector3f tmp = mSceneNode.getLocation();
                mSceneNode.setTranslate(mTX, tmp.y, tmp.z);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateTranslate(mTX, tmp.y, tmp.z);
            }
        }

        public void setTranslateY(float y, boolean update) {
            mTY = y;
            if (this.mSceneNode != null && update) {
                Vector3f tmp = mSceneNode.getLocation();
                mSceneNode.setTranslate(tmp.x, mTY, tmp.z);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateTranslate(tmp.x, mTY, tmp.z);
            }
        }

        public void setTranslateZ(float z, boolean update) {
            mTZ = z;
            if (this.mSceneNode != null && update) {
                Vector3f tmp = mSceneNode.getLocation();
                mSceneNode.setTranslate(tmp.x, tmp.y, mTZ);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateTranslate(tmp.x, tmp.y, mTZ);
            }
        }

        public float getTranslateX() {
            return mTX;
        }

        public float getTranslateY() {
            return mTY;
        }

        public float getTranslateZ() {
            return mTZ;
        }

        /**
         * With preserve scale on, the value is a factor on the captured scale: oldScale (2, 2, 1)
         * and a tween value (0.5, 0.5, 1) give node scale (1, 1, 1). With it off, the value
         * becomes the node's scale. The hook gets the unmultiplied value in both cases.
         */
        public void setScale(float x, float y, float z, boolean update) {
            mScale.x = x;
            mScale.y = y;
            mScale.z = z;
            if (this.mSceneNode != null && update) {
                if (mPreserveScale) {
                    mSceneNode.setScale(oldScale.x * x, oldScale.y * y, oldScale.z * z);
                } else {
                    mSceneNode.setScale(x, y, z);
                }
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateScale(x, y, z);
            }

        }

        public Vector3f getScale() {
            return mScale;
        }

        /**
         * Rotates the node by the angle about mAxis, which is z unless setRotateAxis replaced it.
         */
        public void setAngle(float angle, boolean update) {
            mAngle = angle;
            if (this.mSceneNode != null && update) {
                mSceneNode.setRotation(mAngle, mAxis);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateRotate(mAngle, mAxis);
            }
        }

        public float getAngle() {
            return mAngle;
        }

        public void setSkewX(float skewx, boolean update) {
            mSkewX = skewx;
            if (this.mSceneNode != null && update) {
                mSceneNode.setSkewX(skewx);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateSkewX(skewx);
            }
        }

        public float getSkewX() {
            return mSkewX;
        }

        public void setSkewY(float skewy, boolean update) {
            mSkewY = skewy;
            if (this.mSceneNode != null && update) {
                mSceneNode.setSkewY(skewy);
                mSceneNode.updateGeometricState();
                if (mIsUpdateSceneNode) mSceneNode.onUpdateSkewY(skewy);
            }
        }

        public float getSkewY() {
            return mSkewY;
        }

        /**
         * The stored color is always the raw input; the modes only change what reaches the node.
         * The node hook fires only in the node-color path, not for blend color.
         */
        public void setColor4f(float r, float g, float b, float a, boolean update) {
            mColor4f.set(r,  g,  b,  a);
            if (this.mSceneNode != null && update) {
                if (mIsUseForBlendColor) {
                    Vector4f tmp = mSceneNode.getRenderState().getConstantBlendColor();
                    if (tmp != null) { // will do nothing if tmp is null
                        tmp.set(r, g, b, a);
                    }
                } else {
                    // Multiplies by the color the node holds at this call: node color (1, 0.5, 1,
                    // 1) and input (0.8, 0.8, 0.8, 1) give (0.8, 0.4, 0.8, 1).
                    if (mPreserveColor) {
                        mSceneNode.getColor(mTempColor);
                        mSceneNode.setColor(r * mTempColor.x, g * mTempColor.y, b * mTempColor.z, a * mTempColor.w);
                    } else {
                        mSceneNode.setColor(r, g, b, a);
                    }
                    if (mIsUpdateSceneNode) mSceneNode.onUpdateModulateColor(mColor4f);
                }
            }

        }

        public Vector4f getColor4f() {
            return mColor4f;
        }

        /**
         * Stores the caller's vector itself, so later changes the caller makes to it affect every
         * later rotation write.
         */
        public void setAxis(Vector3f axis) {
            this.mAxis = axis;
        }

        /**
         * The inner-shadow setters store four values, forward them to the node and pass the stored
         * vector to the hook. Unlike the transform setters, they do not refresh the node's
         * geometric state.
         */
        public void setInnerShadowSizeH(float t0, float t1, float t2, float t3, boolean update) {
            mInnerShadowSizeH.set(t0, t1, t2, t3);
            if (this.mSceneNode != null && update) {
                this.mSceneNode.setInnerShadowSize_H(t0, t1, t2, t3);
                if (mIsUpdateSceneNode) mSceneNode.onUpdateInnerShadowSizeH(mInnerShadowSizeH);
            }
        }

        public Vector4f getInnerShadowSizeH() {
            return mInnerShadowSizeH;
        }

        public void setInnerShadowSizeV(float t0, float t1, float t2, float t3, boolean update) {
            mInnerShadowSizeV.set(t0, t1, t2, t3);
            if (this.mSceneNode != null && update) {
                this.mSceneNode.setInnerShadowSize_V(t0, t1, t2, t3);
                if (mIsUpdateSceneNode) mSceneNode.onUpdateInnerShadowSizeV(mInnerShadowSizeV);
            }
        }

        public Vector4f getInnerShadowSizeV() {
            return mInnerShadowSizeV;
        }

        public void setInnerShadowAlphaRangeH(float t0, float t1, float t2, float t3, boolean update) {
            mInnerShadowAlphaRangeH.set(t0, t1, t2, t3);
            if (this.mSceneNode != null && update) {
                this.mSceneNode.setInnerShadowAlphaRange_H(t0, t1, t2, t3);
                if (mIsUpdateSceneNode) mSceneNode.onUpdateInnerShadowAlphaRangeH(mInnerShadowAlphaRangeH);
            }
        }

        public Vector4f getInnerShadowAlphaRangeH() {
            return mInnerShadowAlphaRangeH;
        }

        public void setInnerShadowAlphaRangeV(float t0, float t1, float t2, float t3, boolean update) {
            mInnerShadowAlphaRangeV.set(t0, t1, t2, t3);
            if (this.mSceneNode != null && update) {
                this.mSceneNode.setInnerShadowAlphaRange_V(t0, t1, t2, t3);
                if (mIsUpdateSceneNode) mSceneNode.onUpdateInnerShadowAlphaRangeV(mInnerShadowAlphaRangeV);
            }
        }

        public Vector4f getInnerShadowAlphaRangeV() {
            return mInnerShadowAlphaRangeV;
        }
    }

    /**
     * Checks the settings, makes sure the accessor is registered, then builds and configures the
     * tween. Throws AnimationException when no type was chosen (-1), no target array exists or the
     * duration is zero.
     */
    @Override
    protected Tween createTween()
    {
        if(this.mTargetValueType == -1) {
            throw new AnimationException("target value type is invalid");
        }

        if(mTargetValue == null) {
            throw new AnimationException("target value is null error");
        }

        if(mDuration == 0.0)
        {
            throw new AnimationException("duration is null");
        }

        // Registration is keyed by class across the engine, so the first animation to get here
        // registers the accessor and later ones reuse it.
        @SuppressWarnings("unchecked")
        TweenAccessor<SceneNodeValue> v =
                (TweenAccessor<SceneNodeValue>)Tween.getRegisteredAccessor(SceneNodeValue.class);

        if(v == null) {
            Tween.registerAccessor(SceneNodeValue.class, new SceneNodeAnimationAccessor());
        }

        // The tween targets mAccessorTarget, so the start values that setFromTo stored there are
        // what it reads at initialization.
        mTween = Tween.to(mAccessorTarget,
                this.mTargetValueType, mDuration);

        // Target values come right after Tween.to, with as many floats as the accessor reports for
        // this type.
        setTweenTargetValue(mTween);

        // The ease type, delay, repeat count and repeat delay come from inherited settings; repeat
        // applies only for a positive count.
        mTween.ease(super.toTweenEaseType(mEaseInOutType)).delay(this.mDelay);
        mTween.setCallback(new MyTweenCallBack());
        // all callback triggers
        mTween.setCallbackTriggers(255);
        mTween.setName(this.getName());
        if (mRepeatCount > 0) {
            mTween.repeat(mRepeatCount, mRepeatDelay);
        }
        // With this observer attached, objectFree can clear mTween when the tween is freed.
        mTween.setObjectFreeObserver(this);

        // Puts the boxed byte from setUserData on the tween, where getUserData reads it back while
        // the tween is held.
        mTween.setUserData(mUserData);

        return mTween;
    }

    /**
     * Builds a new tween on each call and hands it to the world's animation manager, which then
     * drives it.
     */
    @Override
    public void start()
    {
        Tween tw = createTween();
        World.getInstance().getAnimationManager().start(tw);
    }

    /**
     * Advances the tween by 1000 time units in one update, which carries it to its end values when
     * its remaining delay and duration fit in that span. It then drops the reference; the
     * listener's onKill is not called here.
     */
    @Override
    public void forceFinish() {
        if(mTween != null) {
            mTween.update(1000.0f);
            mTween = null;
        }
    }

    /**
     * Empty because the tween engine applies values through the accessor.
     */
    @Override
    public void onFrame(float deltaT) {
        ;
    }

    /**
     * Passes the end values to Tween.target with as many floats as getValues reports for the same
     * type. An unknown type throws AnimationException, so createTween fails at this step.
     */
    private void setTweenTargetValue(Tween t)
    {
        switch(mTargetValueType)
        {
        case TRANSLATE: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2]);
            break;
        }

        case SCALE: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2]);
            break;
        }

        case ROTATE_ANGLE: {
            t.target(this.mTargetValue[0]);
            break;
        }

        case COLOR4F: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2], this.mTargetValue[3]);
            break;
        }

        case TRANSLATE_X: {
            t.target(this.mTargetValue[0]);
            break;
        }

        case TRANSLATE_Y: {
            t.target(this.mTargetValue[0]);
            break;
        }

        case TRANSLATE_Z: {
            t.target(this.mTargetValue[0]);
            break;
        }

        case TEX_COORD_LIMIT: {
            t.target(this.mTargetValue[0], this.mTargetValue[1]);
            break;
        }

        case SKEW_ANGLE: {
            t.target(this.mTargetValue[0], this.mTargetValue[1]);
            break;
        }

        case INNER_SHADOW_SIZE_H: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2], this.mTargetValue[3]);
            break;
        }

        case INNER_SHADOW_SIZE_V: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2], this.mTargetValue[3]);
            break;
        }

        case INNER_SHADOW_ALPHA_RANGE_H: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2], this.mTargetValue[3]);
            break;
        }

        case INNER_SHADOW_ALPHA_RANGE_V: {
            t.target(this.mTargetValue[0], this.mTargetValue[1], this.mTargetValue[2], this.mTargetValue[3]);
            break;
        }

        case JUST_FOR_TIMER: {
            t.target(this.mTargetValue[0]); // 什么值都可以，只是为了占据Tween的位置
            break;
        }

        default: throw new AnimationException("unknown target value type");
        }
    }

    public void setUseColorForConstantBlendColor(boolean useColor) { // 为true时，颜色动画的目标是BlendColor而不是节点颜色
        SceneNodeValue nodeValue = (SceneNodeValue)this.mAccessorTarget;
        nodeValue.mIsUseForBlendColor = useColor;
    }

    // Animation的基类是定向的，SceneNodeTweenAnimation的基类也是SceneNode对象的，对于向坐标的绕圈这种非定向变化
    // 的旋转需要单独写接口告诉SceneNodeValue,当前的旋转轴的值，默认是z轴
    public void setRotateAxis(Vector3f axis) {
        // The value object reads this axis on each later angle write.
        SceneNodeValue tmp =  (SceneNodeValue) this.mAccessorTarget;
        tmp.setAxis(axis);
    }

    /**
     * Handles the one-float types: the start goes into the value object without touching the node,
     * and the end goes into the first target slot. For JUST_FOR_TIMER only the type is set, so the
     * target slot keeps whatever it held. Any other type throws RuntimeException.
     */
    public void setFromTo(int valueType, float from, float to) {
        SceneNodeValue mTarget = (SceneNodeValue) this.mAccessorTarget;
        this.mTargetValueType = valueType;

        switch (valueType) {
        case TRANSLATE_X: {
            this.mTargetValue[0] = to;
            mTarget.setTranslateX(from, false);
            break;
        }
        case TRANSLATE_Y: {
            this.mTargetValue[0] = to;
            mTarget.setTranslateY(from, false);
            break;
        }
        case TRANSLATE_Z: {
            this.mTargetValue[0] = to;
            mTarget.setTranslateZ(from, false);
            break;
        }
        case ROTATE_ANGLE: {
            this.mTargetValue[0] = to;
            mTarget.setAngle(from, false);
            break;
        }
        case JUST_FOR_TIMER: {
            break;
        }
        default: { throw new RuntimeException("unknown animation value type : " + valueType); }
        }
    }

    /**
     * Two-float version for skew and the texture-coordinate limit; start values are stored without
     * updating the node or its material.
     */
    public void setFromTo(int valueType, float fromx, float fromy, float tox, float toy) {
        SceneNodeValue mTarget = (SceneNodeValue) this.mAccessorTarget;
        this.mTargetValueType = valueType;

        switch (valueType) {
        case SKEW_ANGLE: {
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            mTarget.setSkewX(fromx, false);
            mTarget.setSkewY(fromy, false);
            break;
        }

        case TEX_COORD_LIMIT: {
            mTarget.setTexCoordLimit(fromx, fromy, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            break;
        }

        default: { throw new RuntimeException("unknown animation value type : " + valueType); }
        }
    }

    /**
     * Three-float version for translate and scale. A scale start is stored raw and becomes a
     * factor on the captured scale only when preserve scale is on and the tween writes.
     */
    public void setFromTo(int valueType,
            float fromx, float fromy, float fromz,
            float tox, float toy, float toz) {
        SceneNodeValue mTarget = (SceneNodeValue) this.mAccessorTarget;
        this.mTargetValueType = valueType;

        switch (valueType) {
        case TRANSLATE: {
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            mTarget.setTranslate(fromx, fromy, fromz, false);
            break;
        }

        case SCALE: {
            mTarget.setScale(fromx, fromy, fromz, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            break;
        }

        default: { throw new RuntimeException("unknown animation value type : " + valueType); }
        }
    }

    /**
     * Four-float version for color and the four inner-shadow types. The color start is stored raw;
     * the blend-color and preserve-color modes apply only when the tween writes.
     */
    public void setFromTo(int valueType,
            float fromx, float fromy, float fromz, float fromw,
            float tox, float toy, float toz, float tow) {
        SceneNodeValue mTarget = (SceneNodeValue) this.mAccessorTarget;
        this.mTargetValueType = valueType;

        switch (valueType) {
        case COLOR4F: {
            mTarget.setColor4f(fromx, fromy, fromz, fromw, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            this.mTargetValue[3] = tow;
            break;
        }

        case INNER_SHADOW_SIZE_H: {
            mTarget.setInnerShadowSizeH(fromx, fromy, fromz, fromw, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            this.mTargetValue[3] = tow;
            break;
        }

        case INNER_SHADOW_SIZE_V: {
            mTarget.setInnerShadowSizeV(fromx, fromy, fromz, fromw, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            this.mTargetValue[3] = tow;
            break;
        }

        case INNER_SHADOW_ALPHA_RANGE_H: {
            mTarget.setInnerShadowAlphaRangeH(fromx, fromy, fromz, fromw, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            this.mTargetValue[3] = tow;
            break;
        }

        case INNER_SHADOW_ALPHA_RANGE_V: {
            mTarget.setInnerShadowAlphaRangeV(fromx, fromy, fromz, fromw, false);
            this.mTargetValue[0] = tox;
            this.mTargetValue[1] = toy;
            this.mTargetValue[2] = toz;
            this.mTargetValue[3] = tow;
            break;
        }

        default: { throw new RuntimeException("unknown animation value type : " + valueType); }
        }
    }

    /**
     * Accepts only 0 to 127, which leaves -1 as getUserData's not-set answer. The value reaches a
     * tween at the next createTween.
     */
    public void setUserData(byte data) {
        if (-1 >= data) {
            throw new RuntimeException("Invalid user data, must >= 0");
        }
        this.mUserData = new Byte(data);
    }

    /**
     * Reads from the held tween, not the stored field, so it returns -1 before start and after the
     * tween reference is dropped.
     */
    public byte getUserData() {
        if (mTween != null) {
            if (mTween.getUserData() != null) {
                return ((Byte)mTween.getUserData()).byteValue();
            }
        }
        return -1;
    }

    /**
     * Returns null whenever mTween has been cleared.
     */
    @Override
    public Tween getCurrentTween() {
        return this.mTween;
    }

    /**
     * Also hands the listener to the value object, so the accessor can call its per-update before
     * and after hooks as well as the base class events.
     */
    @Override
    public void setAnimationListener(AnimationListener lis) {
        super.setAnimationListener(lis);
        //支持在刷新前回调数据变化
        SceneNodeValue val = (SceneNodeValue)mAccessorTarget;
        val.mBaseClassAnimationListener = lis;
    }
}
