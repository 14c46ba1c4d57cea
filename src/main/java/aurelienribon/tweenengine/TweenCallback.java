package aurelienribon.tweenengine;

/**
 * Told of the events of a tween or timeline whose bits are set in its callback triggers
 * (BaseTween.setCallbackTriggers; COMPLETE unless set).
 */
public interface TweenCallback {
    /** The delay is over and the object starts for the first time. */
    int BEGIN = 0x01;
    /** An iteration (the first or a repeat) starts. */
    int START = 0x02;
    /** An iteration ends. */
    int END = 0x04;
    /** The last iteration has ended. */
    int COMPLETE = 0x08;
    /** The BACK_ events belong to backward play, which nothing here starts; they are never sent. */
    int BACK_BEGIN = 0x10;
    int BACK_START = 0x20;
    int BACK_END = 0x40;
    int BACK_COMPLETE = 0x80;
    int ANY = 0xFF;

    void onEvent(int type, BaseTween<?> source);
}
