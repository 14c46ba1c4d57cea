/*
 * Checks the tween engine's timing and lifecycle through a one-float Box target whose accessor is
 * registered once for the class. Each test builds tweens or timelines, starts them on a
 * TweenManager, advances time by fixed steps and asserts the box values, the callback events
 * recorded in order and the objects the free observer saw. The cases cover a start delay with a
 * lazily read start value, repeat with its repeat delay, sequences nested in a parallel, oversize
 * steps, kill, and finished tweens being freed one update later and returned to a pool.
 */
package aurelienribon.tweenengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aurelienribon.tweenengine.equations.Linear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TweenEngineTest {

    static final class Box {
        float x;
    }

    @BeforeClass
    public static void register() {
        // The accessor ignores tweenType and always reports one value, so every tween here
        // animates just x.
        Tween.registerAccessor(Box.class, new TweenAccessor<Box>() {
            @Override
            public int getValues(Box target, int tweenType, float[] returnValues) {
                returnValues[0] = target.x;
                return 1;
            }

            @Override
            public void setValues(Box target, int tweenType, float[] newValues) {
                target.x = newValues[0];
            }
        });
    }

    private static TweenCallback recorder(final List<Integer> events) {
        return new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                events.add(type);
            }
        };
    }

    /**
     * Records objects in the order the engine frees them, so tests can check both when and in
     * which order freeing happens.
     */
    private static BaseTween.ObjectFreeObserver freeRecorder(final List<Object> freed) {
        return new BaseTween.ObjectFreeObserver() {
            @Override
            public void objectFree(Object obj) {
                freed.add(obj);
            }
        };
    }

    @Test
    public void tweenMovesItsTargetAfterTheDelayFinishesAndIsFreedByTheManager() {
        TweenManager manager = new TweenManager();
        Box box = new Box();
        box.x = 10;
        List<Integer> events = new ArrayList<Integer>();
        List<Object> freed = new ArrayList<Object>();
        Tween tween = Tween.to(box, 0, 1f).target(20f).ease(Linear.INOUT).delay(0.5f)
                .setCallback(recorder(events)).setCallbackTriggers(TweenCallback.ANY).start(manager);
        tween.setObjectFreeObserver(freeRecorder(freed));

        // 0.25 s is still inside the 0.5 s delay: x is untouched and no callback, not even BEGIN,
        // has fired.
        manager.update(0.25f);
        assertEquals(10f, box.x, 0f);
        assertTrue(events.isEmpty());

        // the start value is read when the delay ends, not when the tween was made
        box.x = 12;
        // Total time 1.0 s is the 0.5 s delay plus half of the 1 s tween, so x is halfway from the
        // start value 12 to 20, which is 16.
        manager.update(0.75f);
        assertEquals(16f, box.x, 1e-4f);
        assertEquals(Arrays.asList(TweenCallback.BEGIN, TweenCallback.START), events);

        // Stepping past the end puts x exactly on 20, and END then COMPLETE follow BEGIN and
        // START.
        manager.update(1f);
        assertEquals(20f, box.x, 0f);
        assertTrue(tween.isFinished());
        assertEquals(Arrays.asList(TweenCallback.BEGIN, TweenCallback.START, TweenCallback.END,
                TweenCallback.COMPLETE), events);
        // The finished tween stays in the manager until the next update removes and frees it.
        assertEquals(1, manager.getObjects().size());
        assertTrue(freed.isEmpty());

        manager.update(0.016f);
        assertEquals(0, manager.getObjects().size());
        assertEquals(Arrays.<Object>asList(tween), freed);
        // the freed tween goes back to the pool and is handed out again
        assertSame(tween, Tween.to(box, 0, 1f));
    }

    @Test
    public void repeatPlaysTheIterationAgainAfterTheRepeatDelay() {
        TweenManager manager = new TweenManager();
        Box box = new Box();
        List<Integer> events = new ArrayList<Integer>();
        Tween.to(box, 0, 1f).target(1f).ease(Linear.INOUT).repeat(1, 0.5f)
                .setCallback(recorder(events)).setCallbackTriggers(TweenCallback.START | TweenCallback.COMPLETE)
                .start(manager);

        // 1.25 s finishes the first 1 s iteration and spends 0.25 s of the 0.5 s repeat delay, so
        // x rests at 1.
        manager.update(1.25f);
        assertEquals(1f, box.x, 0f);
        // Now 0.25 s into the second iteration: x runs again from 0 toward 1 and is at 0.25, and
        // START has fired a second time.
        manager.update(0.5f);
        assertEquals(0.25f, box.x, 1e-4f);
        assertEquals(Arrays.asList(TweenCallback.START, TweenCallback.START), events);
        // COMPLETE fires once, after the last iteration only.
        manager.update(1f);
        assertEquals(Arrays.asList(TweenCallback.START, TweenCallback.START, TweenCallback.COMPLETE), events);
    }

    @Test
    public void sequencePlaysChildrenInTurnAndParallelTogether() {
        TweenManager manager = new TweenManager();
        Box a = new Box();
        Box b = new Box();
        Box c = new Box();
        List<Integer> events = new ArrayList<Integer>();
        List<Object> freed = new ArrayList<Object>();
        Tween ta = Tween.to(a, 0, 1f).target(1f).ease(Linear.INOUT);
        Tween tb = Tween.to(b, 0, 1f).target(1f).ease(Linear.INOUT);
        Tween tc = Tween.to(c, 0, 2f).target(1f).ease(Linear.INOUT);
        ta.setObjectFreeObserver(freeRecorder(freed));
        // The sequence runs ta then tb, 2 s in all, while tc's 2 s runs alongside it, so the
        // parallel timeline lasts 2 s.
        Timeline sequence = Timeline.createSequence().push(ta).push(tb);
        Timeline timeline = Timeline.createParallel().push(sequence).push(tc);
        timeline.setCallback(recorder(events));
        timeline.setObjectFreeObserver(freeRecorder(freed));
        timeline.start(manager);

        // At 0.5 s a is halfway, b has not begun, and c is a quarter through its 2 s.
        manager.update(0.5f);
        assertEquals(0.5f, a.x, 1e-4f);
        assertEquals(0f, b.x, 0f);
        assertEquals(0.25f, c.x, 1e-4f);
        manager.update(1f);
        assertEquals(1f, a.x, 0f);
        assertEquals(0.5f, b.x, 1e-4f);
        // No triggers were set on the timeline, and only COMPLETE reaches its callback, as the
        // later check shows.
        assertTrue(events.isEmpty());

        manager.update(1f);
        assertEquals(1f, b.x, 0f);
        assertEquals(1f, c.x, 0f);
        assertTrue(timeline.isFinished());
        assertEquals(Arrays.asList(TweenCallback.COMPLETE), events);

        manager.update(0.016f);
        // ta is freed before its enclosing timeline; tb and tc have no observer, so only ta and
        // the timeline appear.
        assertEquals(Arrays.<Object>asList(ta, timeline), freed);
    }

    @Test
    public void nestedParallelTakesThePushesUntilEnd() {
        TweenManager manager = new TweenManager();
        Box a = new Box();
        Timeline timeline = Timeline.createParallel().beginParallel();
        assertTrue(timeline.getChildren().isEmpty());
        timeline.push(Tween.to(a, 0, 1f).target(1f).ease(Linear.INOUT));
        assertEquals(1, timeline.getChildren().size());
        timeline.end();
        assertEquals(1, timeline.getChildren().size());
        timeline.start(manager);
        // A 2 s step is longer than the 1 s child, so the child ends and the timeline finishes
        // within one update.
        manager.update(2f);
        assertEquals(1f, a.x, 0f);
        assertTrue(timeline.isFinished());
    }

    @Test
    public void aLargeStepFinishesAtOnceAndKillStopsWhereItIs() {
        TweenManager manager = new TweenManager();
        Box a = new Box();
        Box b = new Box();
        List<Object> freed = new ArrayList<Object>();
        // Its 0.2 s delay plus 0.3 s duration is far shorter than the 1000 s step used next.
        Tween finished = Tween.to(a, 0, 0.3f).target(5f).delay(0.2f).start(manager);
        Tween killed = Tween.to(b, 0, 1f).target(5f).ease(Linear.INOUT).start(manager);
        killed.setObjectFreeObserver(freeRecorder(freed));

        // Updated directly instead of through the manager, a single huge step still lands exactly
        // on the target.
        finished.update(1000f);
        assertEquals(5f, a.x, 0f);
        assertTrue(finished.isFinished());

        manager.update(0.5f);
        // Killed at 0.5 s, the tween counts as finished at once; the next update leaves b at half
        // of 5, which is 2.5, and removes and frees the tween.
        killed.kill();
        assertTrue(killed.isFinished());
        manager.update(0.5f);
        assertEquals(2.5f, b.x, 1e-4f);
        assertEquals(Arrays.<Object>asList(killed), freed);
        assertFalse(manager.getObjects().contains(killed));
    }
}
