package com.mitara.smengine;

import android.view.KeyEvent;

/**
 * The action and key code of an Android KeyEvent, copied so the key can be handled later on the GL
 * thread.
 */
public class TKeyEvent {
    private int mAction;
    private int mKeyCode;

    public TKeyEvent() {
    }

    public void setKeyEvent(KeyEvent event) {
        mAction = event.getAction();
        mKeyCode = event.getKeyCode();
    }

    public int getAction() {
        return mAction;
    }

    public int getKeyCode() {
        return mKeyCode;
    }
}
