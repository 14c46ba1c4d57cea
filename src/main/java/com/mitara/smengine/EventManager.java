package com.mitara.smengine;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The GL thread's timer queue. Any thread may send or remove events; update, called once per frame
 * from World.runOneFrame with the frame time in milliseconds, runs on the GL thread every event
 * whose delay (in seconds) has run out, the most overdue first and, at equal times, in the order
 * they were sent. Events sent while update runs them wait for the next frame. setEventStartByType
 * starts the queued events of a type (101: the package tasks and the page load that wait for the
 * unlock animation) at the next frame, whatever is left of their delay.
 */
public class EventManager {

    private static final class Pending {
        final Event event;
        float remaining;

        Pending(Event event, float remaining) {
            this.event = event;
            this.remaining = remaining;
        }
    }

    private final ArrayList<Pending> mQueue = new ArrayList<Pending>();
    private final HashSet<Integer> mStartedTypes = new HashSet<Integer>();
    private final ArrayList<Pending> mDue = new ArrayList<Pending>();

    public EventManager() {
    }

    public void sendEvent(Event event) {
        sendEvent(event, 0);
    }

    /** The GL view draws only on request, so a sent event asks for the frame that will run it. */
    public void sendEvent(Event event, float delay) {
        synchronized (this) {
            mQueue.add(new Pending(event, delay));
        }
        World.getInstance().updateGLView();
    }

    /**
     * Takes every queued copy of event off the queue, also one due later in the frame being run;
     * it does not stop one that is running.
     */
    public synchronized void removeEvent(Event event) {
        remove(mQueue, event);
        remove(mDue, event);
    }

    private static void remove(ArrayList<Pending> list, Event event) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).event == event) {
                list.remove(i);
            }
        }
    }

    /** The queued events of this type run at the next update. */
    public synchronized void setEventStartByType(int type) {
        mStartedTypes.add(type);
    }

    public void update(float deltaT) {
        float seconds = deltaT / 1000.0f;
        synchronized (this) {
            for (int i = 0; i < mQueue.size(); i++) {
                Pending p = mQueue.get(i);
                p.remaining -= seconds;
                int type = p.event.getType();
                if (p.remaining <= 0 || mStartedTypes.contains(type)) {
                    mDue.add(p);
                    mQueue.remove(i--);
                }
            }
            mStartedTypes.clear();
            // stable sort: equal times keep the order they were sent in
            mDue.sort((a, b) -> Float.compare(a.remaining, b.remaining));
        }
        while (true) {
            Event event;
            synchronized (this) {
                if (mDue.isEmpty()) {
                    if (!mQueue.isEmpty()) {
                        // frames go on while events wait for their time
                        World.getInstance().updateGLView();
                    }
                    return;
                }
                event = mDue.remove(0).event;
            }
            event.run();
        }
    }
}
