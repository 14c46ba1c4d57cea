/*
 * Plays a dismissal effect for one flag of a Cell. play() sizes and creates particle emitters,
 * then pushes a linear tween into the caller's Timeline that runs over DURATION seconds toward a
 * target of 1. When the tween starts, the emitters are enabled. setProgress grows each emitter's
 * shape and scales the flag material until the emission window ends, then stops emission. When the
 * tween ends, the flag is cleared on the cell and the emitters are released. DURATION and both
 * particle counts are static, so every play() call rewrites them for all instances.
 */
package com.mitara.launcher;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.mitara.smengine.Camera;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.at;
import com.mitara.smengine.b.f;
import com.mitara.smengine.b.g;
import com.mitara.smengine.b.h;
import com.mitara.smengine.ct;
import com.mitara.smengine.myparticle.ParticleEmitter;
import com.mitara.smengine.myparticle.a;
import com.mitara.smengine.myparticle.e;

import java.util.ArrayList;

public class FlagDismissAnimation extends SceneNode {
    private static final String TAG = "FlagDismissAnimation";
    public static final int FLAG_TYPE_NUM_MESSAGE = 0;
    public static final int FLAG_TYPE_NEW = 1;

    private static final float SCALE_FACTOR = 2.0f;

    private int mFlagType = FLAG_TYPE_NUM_MESSAGE;
    private float targetWidth = 80.0f;
    private float targetStart = 0f;
    private float targetHeight = 80.0f;
    private SceneNode mFlag;
    private Cell mCell;

    public static final int EMITTER_COUNT_EVERY_BLOCK = 1;
    public static final float EMITTER_WIDTH_SUM = 2.0f;
    public static final float EMITTER_WIDTH_EVERY = 3.0f;
    public float EMITTER_HEGHT_SUM = 13.0f;
    public float EMITTER_HEIGHT_EVERY = EMITTER_HEGHT_SUM;

    private ArrayList<ParticleEmitter> mParticleEmitters = new ArrayList<>();
    private float mProgress = 0;

    public static final int BLOCK_FLAGS = 1;

    /**
     * Each row is picked by flag type, 0 or 1, but createEmitter only uses the first entry of a
     * row. END_COLORS repeats the first three arguments of START_COLORS with the last argument 0
     * instead of 1.
     */
    public static final h[][] START_COLORS;
    public static final h[][] END_COLORS;

    static {
        // de.a() runs once, when the class loads, before the color tables are built.
        de.a();
        START_COLORS = new h[][]{
                new h[]{new h(0.22745098f, 0.09803922f, 0.09019608f, 1.0f), new h(0.1254902f, 0.02745098f, 0.03137255f, 1.0f), new h(0.3372549f, 0.12156863f, 0.12156863f, 1.0f)},
                new h[]{new h(0.09803922f, 0.09019608f, 0.22745098f, 1.0f), new h(0.02745098f, 0.03137255f, 0.1254902f, 1.0f), new h(0.12156863f, 0.12156863f, 0.3372549f, 1.0f)}};

        END_COLORS = new h[][]{
                new h[]{new h(0.22745098f, 0.09803922f, 0.09019608f, 0.0f), new h(0.1254902f, 0.02745098f, 0.03137255f, 0.0f), new h(0.3372549f, 0.12156863f, 0.12156863f, 0.0f)},
                new h[]{new h(0.09803922f, 0.09019608f, 0.22745098f,
                        0.0f), new h(0.02745098f, 0.03137255f, 0.1254902f, 0.0f), new h(0.12156863f, 0.12156863f,
                        0.3372549f, 0.0f)}};
    }


    private static int NUM_PARITCLE_PER_EMITTER = 400;
    private static int NUM_PARITCLE_PER_SECOND_PER_EMITTER = 1600;
    private static float DURATION = 3f;


    /**
     * The effect is inset from the block by 15% of the block height on each side. For a 100x100
     * block, targetStart = 15, targetWidth = 100 - 30 = 70 and targetHeight = 60. The accessor is
     * registered only once per class, so the df holds whichever instance was built first.
     */
    public FlagDismissAnimation(int flagType, String name, Cell cell, float blockW, float blockH) {
        super(name);
        if (Tween.getRegisteredAccessor(FlagDismissAnimation.class) == null) {
            Tween.registerAccessor(FlagDismissAnimation.class, new df(this));
        }
        mFlagType = flagType;
        mCell = cell;
        mFlag = mCell.getFlagRect(flagType);
        targetStart = blockH * 0.15f;
        targetWidth = blockW - targetStart * 2;
        targetHeight = blockH*0.6f;
    }

    Tween mTween = null;
    public void play(Timeline timeline) {
        // DURATION is the emission window (targetWidth * de.i + 0.1) plus de.g, the value later
        // given to each emitter as its high life.
        DURATION = targetWidth * de.i + 0.1f + de.g;
        NUM_PARITCLE_PER_SECOND_PER_EMITTER = (int) (de.h / 0.017f);

        // Capacity is de.h particles per 0.017 s step, times the smaller of two counts: the steps
        // in the emission window, and half the steps in de.f + de.g. For example, with de.h = 2,
        // 200 window steps and 50 life steps, the capacity is min(200, 50) * 2 = 100 and the rate
        // is (int)(2 / 0.017) = 117 per second.
        int beforeKillMaxParticleCnt = (int)((targetWidth * de.i + 0.1f) / 0.017f);
        int afterKillMaxParticleCnt = Math.round((de.f + de.g) / (0.017f * 2f));
        afterKillMaxParticleCnt = Math.min(beforeKillMaxParticleCnt, afterKillMaxParticleCnt) * de.h;
        NUM_PARITCLE_PER_EMITTER = afterKillMaxParticleCnt;
        // The old emitters are released before new ones are built, so calling play() again does
        // not stack emitters.
        clearEmitter();
        createEmitters();

        setProgress(0);//recover init state
        // On START the emitters are enabled. On END the flag is cleared, the emitters are dropped
        // and mTween is reset, which makes isOnPlaying() false.
        mTween = Tween.to(this, 0,DURATION).target(1f).ease(Linear.INOUT).setCallbackTriggers(TweenCallback.ANY).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                switch (type) {
                    case TweenCallback.START:
                        startEmitters();
                        break;
                    case TweenCallback.END:
                        onEmitterFinish();
                        mTween = null;
                        break;
                }
            }
        });
        timeline.push(mTween);
    }



    public boolean isOnPlaying() {
        return mTween != null;
    }

    /**
     * Draws only the child nodes, which include the emitters added in createEmitter, and not this
     * node itself.
     */
    @Override
    public void draw(Camera camera) {
        for (int i = 0; i < getChildCount(); ++i) {
            SceneNode child = getChildAt(i);
            child.draw(camera);
        }
    }


    private void createEmitters() {
        for (int i = 0; i < FlagDismissAnimation.EMITTER_COUNT_EVERY_BLOCK; i++) {
            ParticleEmitter emitter = createEmitter(i);
            // Each emitter's geometric state is updated before it is handed to ct.n().h().a and
            // tracked in mParticleEmitters.
            emitter.updateGeometricState();
            mParticleEmitters.add(emitter);
            ct.n().h().a(emitter);
        }
    }

    private ParticleEmitter createEmitter(int index) {
        // The name joins index and flag type, so emitter 0 of FLAG_TYPE_NEW is "particle01".
        // Capacity comes from the count that play() set just before.
        ParticleEmitter pe = new ParticleEmitter("particle" + index + mFlagType, 2, NUM_PARITCLE_PER_EMITTER);
        pe.setParticleInfluencer(new e());
        pe.setRandomAngle(true);
        a shape = new a(targetWidth, targetHeight);
        pe.setShape(shape);

        h[] flagStartColors = FlagDismissAnimation.START_COLORS[mFlagType];
        h[] flagEndColors = FlagDismissAnimation.END_COLORS[mFlagType];

        int colorSelector = 0;
        pe.setStartColor(flagStartColors[colorSelector]);
        pe.setEndColor(flagEndColors[colorSelector]);

        pe.setGravity(de.a, de.b, 0f);
        pe.setLowLife(de.f);
        pe.setHighLife(de.g);
        pe.getParticleInfluencer().a(de.e);
        pe.getParticleInfluencer().a(new g(de.c, de.d, 0f));
        pe.setParticlesPerSec(NUM_PARITCLE_PER_SECOND_PER_EMITTER);

        // SCALE_FACTOR / 2 is 1, so particles go from size 1 to size 0.5.
        pe.setStartSize(1 * SCALE_FACTOR / 2);
        pe.setEndSize(0.5f * SCALE_FACTOR / 2);

        pe.setImagesX(1);
        pe.setImagesY(1);
        pe.setImageName(gz.a("spark.png"));

        // The emitter stays disabled until the tween's START callback runs startEmitters.
        pe.setEnabled(false);
        addChild(pe);

        at renderState = pe.getRenderState();

        renderState.j(true);
        renderState.k(false);
        renderState.c(true);
        renderState.b(1);

        // The layer follows the cell's current lay status.
        pe.setLayer(dq.c().a(mCell.getLayStatus()).n);
        pe.setRenderQueue(1);
        return pe;
    }

    final void startEmitters() {
        for (ParticleEmitter emitter : mParticleEmitters) {
            emitter.setEnabled(true);
            emitter.emitAllParticles(false);
        }
    }


    private void clearEmitter() {
        // Each emitter stops emitting and is detached from its parent; its mesh goes to
        // ct.n().d().a and the emitter goes to ct.n().h().b before the list is emptied.
        for (ParticleEmitter emitter : mParticleEmitters) {
            emitter.setParticlesPerSec(0f);
            emitter.removeFromParent();
            ct.n().d().a(emitter.getMesh());
            ct.n().h().b(emitter);
        }
        mParticleEmitters.clear();
    }

    final void onEmitterFinish() {
        mCell.clearFlag(mFlagType);
        clearEmitter();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        // progressBeforeKill rescales progress to the emission window. With DURATION 3 and de.g 1,
        // progress 0.5 gives 0.75, and it reaches 1 at progress 2/3.
        float beforeKillDuration = (DURATION - de.g);
        float progressBeforeKill = DURATION * progress / beforeKillDuration;
        if (mTween != null) {
            // The flag scale is only applied while a tween is set. For a 100x100 block,
            // flagScaleFactor = 15 / 100 = 0.15 and sf = 0.15 + 0.7 * p. That gives 0.85 at the
            // end of the window; after that sf keeps rising until it is clamped at 1.
            float flagScaleFactor = targetStart / (targetStart * 2 + targetWidth);
            float sf = flagScaleFactor + ((1f - flagScaleFactor * 2f) * progressBeforeKill);
            if (sf > 1.0f) {
                sf = 1.0f;
            }
            f flagS = new f(sf, sf);
            com.mitara.smengine.c.f  flagMat = mFlag.getMaterial();
            if (flagMat != null) {
                flagMat.a(6, flagS);
            }
        }
        for (ParticleEmitter emitter : mParticleEmitters) {
            a shape = (a) emitter.getShape();
            float shapeProgress;
            // Past the window the shape is held at full size and the emission rate is set to 0.
            // Inside the window the full rate from play() is restored.
            if (progressBeforeKill > 1.0f) {
                shapeProgress = 1.0f;
                emitter.setParticlesPerSec(0);
            } else {
                shapeProgress = progressBeforeKill;
                emitter.setParticlesPerSec(NUM_PARITCLE_PER_SECOND_PER_EMITTER);
            }
            shape.a(shapeProgress);
        }
    }

    public float getProgress() {
        return mProgress;
    }
}
