/*
 * Plays a particle burst that sweeps across a cell's flag while the flag's material is wiped, then
 * clears the flag from the cell. The constructor sizes the sweep area from the flag box. play()
 * derives the duration and particle budgets from the static FlagParticle tuning values, builds
 * disabled emitters and pushes a progress tween from 0 to 1 into the caller's Timeline. The tween
 * drives setProgress through ParticleAccessor, which advances both the emitters' CustomShape and
 * the flag material. Its START callback turns the emitters on, and COMPLETE clears the flag,
 * removes the emitters and makes isOnPlaying() false. DURATION and the particle counts are static,
 * so each play() call resets them for every instance.
 */
package com.mitara.launcher.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.mitara.launcher.ResourceValue;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.myparticle.CustomShape;
import com.mitara.smengine.myparticle.FlagDismissParticleInfluencer;
import com.mitara.smengine.myparticle.ParticleEmitter;

import java.util.ArrayList;

public class FlagDismissAnimation extends SceneNode {
    public static final int BLOCK_FLAGS = 1;

    public static final int FLAG_TYPE_NUM_MESSAGE = 0;
    public static final int FLAG_TYPE_NEW = 1;

    public static final int EMITTER_COUNT_EVERY_BLOCK = BLOCK_FLAGS;
    public static final float EMITTER_WIDTH_EVERY = 3;
    public static final float EMITTER_WIDTH_SUM = 2;
    public float EMITTER_HEGHT_SUM = (BLOCK_FLAGS == 1) ? 13 : 9;
    public float EMITTER_HEIGHT_EVERY = EMITTER_HEGHT_SUM / 1;

    private static final String TAG = "FlagDismissAnimation";

    static {
        // Seeds the tuning values once at class load; later changes to FlagParticle fields affect
        // only emitters built by subsequent play() calls.
        FlagParticle.reset();
    }

    /**
     * Indexed by flag type, so flagType must be 0 or 1. END_COLORS repeats the same RGB with alpha
     * 0, so particles fade out rather than change hue.
     */
    public static final Vector4f[][] START_COLORS = new Vector4f[][] {
        {
            new Vector4f(58.0f / 255.0f, 25.0f / 255.0f, 23.0f / 255.0f, 1.0f),
            new Vector4f(32.0f / 255.0f, 7.0f / 255.0f, 8.0f / 255.0f, 1.0f),
            new Vector4f(86.0f / 255.0f, 31.0f / 255.0f, 31.0f / 255.0f, 1.0f)
        },
        {
            new Vector4f(25.0f / 255.0f, 23.0f / 255.0f, 58.0f / 255.0f, 1.0f),
            new Vector4f(7.0f / 255.0f, 8.0f / 255.0f, 32.0f / 255.0f, 1.0f),
            new Vector4f(31.0f / 255.0f, 31.0f / 255.0f, 86.0f / 255.0f, 1.0f)
        }
    };

    public static final Vector4f[][] END_COLORS = new Vector4f[][] {
        {
            new Vector4f(58.0f / 255.0f, 25.0f / 255.0f, 23.0f / 255.0f, 0.0f),
            new Vector4f(32.0f / 255.0f, 7.0f / 255.0f, 8.0f / 255.0f, 0.0f),
            new Vector4f(86.0f / 255.0f, 31.0f / 255.0f, 31.0f / 255.0f, 0.0f)
        },
        {
            new Vector4f(25.0f / 255.0f, 23.0f / 255.0f, 58.0f / 255.0f, 0.0f),
            new Vector4f(7.0f / 255.0f, 8.0f / 255.0f, 32.0f / 255.0f, 0.0f),
            new Vector4f(31.0f / 255.0f, 31.0f / 255.0f, 86.0f / 255.0f, 0.0f)
        }
    };

    private static int NUM_PARITCLE_PER_EMITTER = 400;
    private static int NUM_PARITCLE_PER_SECOND_PER_EMITTER = 1600;
    private static float DURATION = 3f;

    private int mFlagType = FLAG_TYPE_NUM_MESSAGE;
    private float targetWidth = 80f;
    private float targetStart = 0f;
    private float targetHeight = 80f;

    private ArrayList<ParticleEmitter> mParticleEmitters = new ArrayList<ParticleEmitter>();
    private Cell mCell;
    private float mProgress = 0f;
    private SceneNode mFlag;
    private Tween mTween = null;

    public FlagDismissAnimation(int flagType, String name, Cell cell, float targetWidth, float targetHeight) {
        super(name);
        // The accessor is registered once for the class and later instances reuse it; this works
        // because it acts only on the target it is handed.
        TweenAccessor<FlagDismissAnimation> accessor = Tween.getRegisteredAccessor(FlagDismissAnimation.class);
        if (accessor == null) {
            Tween.registerAccessor(FlagDismissAnimation.class, new ParticleAccessor());
        }
        this.mFlagType = flagType;
        this.mCell = cell;
        mFlag = mCell.getFlagRect(flagType);
        // Example: a 100 × 80 box gives targetStart 12, a sweep width of 100 − 24 = 76 and an
        // emitter height of 48; the same margin is cut from both ends of the width.
        this.targetStart = targetHeight * 0.15f;
        this.targetWidth = targetWidth - targetStart * 2;
        this.targetHeight = targetHeight * 0.6f;
    }

    public void play(Timeline animation) {
        // With the default tuning and targetWidth 76, DURATION = 76 × 0.00125 + 0.1 + 0.6 = 0.795.
        // That is the sweep time plus the longest particle life, so the last particles can die out
        // before COMPLETE.
        DURATION = targetWidth * FlagParticle.mTestAnimTime + 0.1f + FlagParticle.mTestLifeH;
        // Dividing by 0.017 turns the per-frame count into a per-second rate: 20 / 0.017 truncates
        // to 1176.
        NUM_PARITCLE_PER_SECOND_PER_EMITTER = (int) (FlagParticle.mTestParticleNumPerFrame / 0.017f);
        int frameNum =  (int) ((targetWidth * FlagParticle.mTestAnimTime + 0.1f) / 0.017f);
        int dismissFrameNum = Math.round((FlagParticle.mTestLifeL + FlagParticle.mTestLifeH) / (2 * 0.017f));
        // The pool holds only what can be alive at once. The sweep lasts (0.095 + 0.1) / 0.017 =
        // 11 frames, and an average particle lives round(0.66 / 0.034) = 19 frames. The smaller
        // value, 11, wins, so the pool is 20 × 11 = 220.
        frameNum = dismissFrameNum > frameNum ? frameNum : dismissFrameNum;
        NUM_PARITCLE_PER_EMITTER = FlagParticle.mTestParticleNumPerFrame * frameNum;
        // Emitters from an earlier play() are torn down first, so replays do not stack extra
        // emitters in the particle manager.
        clearEmitter();
        createEmitters();
        setProgress(0f);
        mTween = Tween.to(this, 0, DURATION).target(1.0f).ease(Linear.INOUT)
               .setCallbackTriggers(TweenCallback.ANY)
               .setCallback(new TweenCallback() {

                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        switch(type) {
                            case TweenCallback.START:
                                startEmitters();
                                break;
                            case TweenCallback.COMPLETE:
                                onEmitterFinish();
                                mTween = null;
                                break;
                        }
                    }
                });
        // Nothing moves until the caller starts the Timeline, and the emitters stay disabled until
        // the START callback.
        animation.push(mTween);
    }

    public boolean isOnPlaying() {
        return mTween != null;
    }

    @Override
    public void draw(Camera camera) {
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode node = getChildAt(i);
            node.draw(camera);
        }
    }

    private void createEmitters() {
        for (int i = 0; i < BLOCK_FLAGS;  ++i) {
            ParticleEmitter emittr = createEmitter(i);
            emittr.updateGeometricState();
            mParticleEmitters.add(emittr);
            World.getInstance().getParticleManager().addParticleEmitter(emittr);
        }
    }

    private ParticleEmitter createEmitter(int which) {
        ParticleEmitter emitter = new ParticleEmitter("particle" + which + mFlagType, 2, NUM_PARITCLE_PER_EMITTER);
        emitter.setParticleInfluencer(new FlagDismissParticleInfluencer());
        emitter.setRandomAngle(true);
        CustomShape emitShape = new CustomShape(targetWidth, targetHeight);
        emitter.setShape(emitShape);

        // Only the first entry of each colour row is read, so the flag type alone picks the tint.
        Vector4f[] startColors = START_COLORS[mFlagType];
        Vector4f[] endColors = END_COLORS[mFlagType];
        emitter.setStartColor(startColors[0]);
        emitter.setEndColor(endColors[0]);

        emitter.setGravity(FlagParticle.mTestGravityX, FlagParticle.mTestGravityY, 0f);
        emitter.setLowLife(FlagParticle.mTestLifeL);
        emitter.setHighLife(FlagParticle.mTestLifeH);
        emitter.getParticleInfluencer().setVelocityVariation(FlagParticle.mTestVelocityI);
        emitter.getParticleInfluencer().setInitialVelocity(new Vector3f(FlagParticle.mTestVelocityX, FlagParticle.mTestVelocityY, 0f));
        emitter.setParticlesPerSec(NUM_PARITCLE_PER_SECOND_PER_EMITTER);
        emitter.setStartSize(1f);
        emitter.setEndSize(0.5f);
        emitter.setImagesX(1);
        emitter.setImagesY(1);
        emitter.setImageName(ResourceValue.path("spark.png"));
        emitter.setEnabled(false);
        addChild(emitter);

        RenderState rs = emitter.getRenderState();
        rs.setIsEnableBlend(true);
        rs.setIsEnableDepthTest(false);
        rs.setIsUseVBO(true);
        rs.setBlendMode(1);
        // The emitter takes its draw layer from the cell's current layer status, so it sorts with
        // the cell it belongs to.
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mCell.getLayStatus());
        emitter.setLayer(cellLayer.FLAG_DISMISS_ANIMATION);
        emitter.setRenderQueue(1);
        return emitter;
    }

    private void startEmitters() {
        for(ParticleEmitter emitter : mParticleEmitters) {
            emitter.setEnabled(true);
            emitter.emitAllParticles(false);
        }
    }

    private void clearEmitter() {
        for(ParticleEmitter emitter : mParticleEmitters) {
            emitter.setParticlesPerSec(0);
            emitter.removeFromParent();
            // Besides detaching the node, this drops the emitter's mesh and its registration from
            // the world managers, which hold their own references.
            World.getInstance().getMeshManager().removeMesh(((ParticleEmitter) emitter).getMesh());
            World.getInstance().getParticleManager().removeParticleEmitter((ParticleEmitter) emitter);
        }
        mParticleEmitters.clear();
    }

    private void onEmitterFinish() {
        // The flag is cleared from the cell only at COMPLETE, after the particles have had lifeH
        // to fade.
        mCell.clearFlag(mFlagType);
        clearEmitter();
    }

    public void setProgress(float value) {
        mProgress = value;
        // Visible on progress 0 - (DURATION - mTestLifeH)
        value = DURATION * value / (DURATION - FlagParticle.mTestLifeH);
        // The flag material changes only while mTween is set, so the setProgress(0f) in play()
        // leaves the flag untouched when mTween is still null.
        if (mTween != null) {
            float start = targetStart / (targetStart * 2 + targetWidth);
            // Maps value onto the inner span of the flag. With start = 12 / 100 = 0.12, flagValue
            // runs from 0.12 at value 0 to 0.88 at value 1, then keeps rising until the clamp at
            // about value 1.16.
            float flagValue = start + (1.0f - 2 * start) * value;
            flagValue = flagValue > 1f ? 1f : flagValue;
            Vector2f progress = new Vector2f(flagValue, flagValue);
            Material material = mFlag.getMaterial();
            if (material != null) {
                material.setParam(6, progress);
            }
        }
        for(ParticleEmitter emitter : mParticleEmitters) {
            CustomShape sh = (CustomShape) emitter.getShape();
            float shapeValue = value;
            // Past the sweep end the shape stays at full width and emission stops, leaving live
            // particles to finish. Below it the normal rate is restored, so resetting progress
            // resumes emission.
            if (shapeValue > 1f) {
                emitter.setParticlesPerSec(0);
                shapeValue = 1.0f;
            } else {
                emitter.setParticlesPerSec(NUM_PARITCLE_PER_SECOND_PER_EMITTER);
            }
            sh.updateProcess(shapeValue);
        }
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Exposes a single tween value, the raw progress; tweenType is ignored.
     */
    class ParticleAccessor implements TweenAccessor<FlagDismissAnimation> {
        @Override
        public int getValues(FlagDismissAnimation target, int tweenType, float[] returnValues) {
            returnValues[0] = target.getProgress();
            return 1;
        }

        @Override
        public void setValues(FlagDismissAnimation target, int tweenType, float[] newValues) {
            target.setProgress(newValues[0]);
        }
    }

    /**
     * Global tuning knobs, shared by every instance and read when play() and createEmitter() run;
     * reset() restores the defaults.
     */
    public static class FlagParticle {
        public static float mTestGravityX;
        public static float mTestGravityY;
        public static float mTestVelocityX;
        public static float mTestVelocityY;
        public static float mTestVelocityI;
        public static float mTestLifeL;
        public static float mTestLifeH;
        public static int mTestParticleNumPerFrame;
        public static float mTestAnimTime;

        public static void reset() {
            mTestGravityX = 100f;
            mTestGravityY = 20f;
            mTestVelocityX = 200f;
            mTestVelocityY = 100f;
            mTestVelocityI = 0.6f;
            mTestLifeL = 0.06f;
            mTestLifeH = 0.6f;
            mTestParticleNumPerFrame = 20;
            mTestAnimTime = 0.00125f;
        }
    }
}
