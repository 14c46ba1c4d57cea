/*
 * Steps the engine's animation manager by hand to check a timeline of two linear moves, and a
 * delayed move forced to its end. Durations and delays are in seconds while update takes
 * milliseconds, so each expected position is elapsed time over duration times the distance.
 */
package com.mitara.smengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTimeLineTest {

    /**
     * Builds a linear move along x from 0 to toX that lasts duration seconds.
     */
    private static SceneNodeTweenAnimation move(SceneNode node, float toX, float duration) {
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(node);
        anim.setFromTo(SceneNodeTweenAnimation.TRANSLATE, 0, 0, 0, toX, 0, 0);
        anim.setDuration(duration);
        anim.setEasingInOutType(Animation.LINEAR);
        return anim;
    }

    @Test
    public void timelineMovesItsNodesOverFramesThenReportsAndFreesItself() {
        AnimationManager manager = World.getInstance().getAnimationManager();
        SceneNode first = new SceneNode("first");
        SceneNode second = new SceneNode("second");
        final List<String> calls = new ArrayList<String>();
        AnimationTimeLine timeline = new AnimationTimeLine();
        timeline.setAnimation(0f, move(first, 100, 0.5f));
        // The second move starts 0.25 s into the timeline, so it is still at 0 after the first 250
        // ms and reaches 25, half of its 50, after 500 ms.
        timeline.setAnimation(0.25f, move(second, 50, 0.5f));
        timeline.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });
        timeline.start();
        assertFalse(timeline.isFinished());

        manager.update(250); // milliseconds
        assertEquals(50f, first.getLocation().x, 1e-3f);
        assertEquals(0f, second.getLocation().x, 1e-3f);
        manager.update(250);
        assertEquals(100f, first.getLocation().x, 1e-3f);
        assertEquals(25f, second.getLocation().x, 1e-3f);
        assertTrue(calls.isEmpty());

        manager.update(250);
        assertEquals(50f, second.getLocation().x, 1e-3f);
        // At 750 ms the second move ends at 50, and the listener has fired exactly once.
        assertEquals(Arrays.asList("complete"), calls);
        assertTrue(timeline.getCurrentTimeline().isFinished());
        // the next frame frees the finished timeline; the observer drops it
        manager.update(16);
        assertNull(timeline.getCurrentTimeline());
        assertTrue(timeline.isFinished());
    }

    @Test
    public void forceFinishJumpsToTheEnd() {
        SceneNode node = new SceneNode("node");
        SceneNodeTweenAnimation anim = move(node, 80, 0.5f);
        anim.setDelay(0.2f);
        anim.start();
        World.getInstance().getAnimationManager().update(100);
        // 100 ms is still inside the 0.2 s delay, so the node has not moved.
        assertEquals(0f, node.getLocation().x, 1e-3f);
        // forceFinish places the node at the move's end at once and marks the move finished.
        anim.forceFinish();
        assertEquals(80f, node.getLocation().x, 1e-3f);
        assertTrue(anim.isFinished());
    }
}
