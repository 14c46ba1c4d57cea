package com.mitara.smengine;

/**
 * A piece of work run on the GL thread. send(delay) queues it in the World's EventManager, which
 * runs it in the first frame after the delay (in seconds) has passed; send(0) means the next
 * frame. EventManager.setEventStartByType runs the queued events of a type (101) without waiting
 * for the rest of their delay.
 */
public abstract class Event {

    private final int mType;
    private String mName;

    public Event(int type) {
        mType = type;
    }

    /** The work; subclasses override it (this one does nothing, so overrides may call super.run()). */
    public void run() {
    }

    public int getType() {
        return mType;
    }

    public void send(float delay) {
        World.getInstance().getEventManager().sendEvent(this, delay);
    }

    /** A label for logs. */
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Event[" + (mName != null ? mName : getClass().getName()) + ", type " + mType + "]";
    }
}
