package com.mitara.smengine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventManagerTest {

    private final List<String> mRan = new ArrayList<String>();

    private Event event(int type, final String name) {
        return new Event(type) {
            @Override
            public void run() {
                mRan.add(name);
            }
        };
    }

    @Test
    public void eventsRunOnceTheirDelayInSecondsHasPassedInDelayOrder() {
        EventManager manager = new EventManager();
        manager.sendEvent(event(100, "a"), 0.5f);
        manager.sendEvent(event(100, "b"), 0.2f);
        manager.sendEvent(event(100, "c"));

        manager.update(100); // frame times are milliseconds
        assertEquals(Arrays.asList("c"), mRan);
        manager.update(150);
        assertEquals(Arrays.asList("c", "b"), mRan);
        manager.update(300);
        assertEquals(Arrays.asList("c", "b", "a"), mRan);

        mRan.clear();
        manager.sendEvent(event(100, "x"), 0.3f);
        manager.sendEvent(event(100, "y"), 0.1f);
        manager.sendEvent(event(100, "z"), 0.1f);
        manager.update(1000);
        assertEquals(Arrays.asList("y", "z", "x"), mRan);
        manager.update(1000);
        assertEquals(3, mRan.size());
    }

    @Test
    public void type101WaitsUntilItsTypeIsStarted() {
        EventManager manager = new EventManager();
        manager.sendEvent(event(101, "package task"));
        manager.sendEvent(event(100, "draw"));
        manager.update(16);
        manager.update(16);
        assertEquals(Arrays.asList("draw"), mRan);

        manager.setEventStartByType(101);
        manager.update(16);
        assertEquals(Arrays.asList("draw", "package task"), mRan);
        manager.sendEvent(event(101, "later task"));
        manager.update(16);
        assertEquals(Arrays.asList("draw", "package task", "later task"), mRan);
    }

    @Test
    public void removedEventsDontRunAndEventsSentWhileRunningWaitForTheNextFrame() {
        final EventManager manager = new EventManager();
        final Event removed = event(100, "removed");
        manager.sendEvent(new Event(100) {
            @Override
            public void run() {
                mRan.add("first");
                manager.removeEvent(removed);
                manager.sendEvent(event(100, "sent by first"));
            }
        });
        manager.sendEvent(removed);
        manager.sendEvent(event(100, "kept"), 0.5f);
        manager.removeEvent(event(100, "never sent"));

        manager.update(16);
        assertEquals(Arrays.asList("first"), mRan);
        manager.update(16);
        assertEquals(Arrays.asList("first", "sent by first"), mRan);
        manager.update(1000);
        assertEquals(Arrays.asList("first", "sent by first", "kept"), mRan);
    }
}
