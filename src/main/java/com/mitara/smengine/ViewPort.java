package com.mitara.smengine;

/**
 * A pixel rectangle for glViewport: x, y from the bottom left, width w, height h.
 */
public class ViewPort {
    private int mX;
    private int mY;
    private int mW;
    private int mH;

    public ViewPort() {
    }

    public ViewPort(int x, int y, int w, int h) {
        setViewPort(x, y, w, h);
    }

    public void setViewPort(int x, int y, int w, int h) {
        mX = x;
        mY = y;
        mW = w;
        mH = h;
    }

    public int x() {
        return mX;
    }

    public int y() {
        return mY;
    }

    public int w() {
        return mW;
    }

    public int h() {
        return mH;
    }

    @Override
    public String toString() {
        return "ViewPort(" + mX + ", " + mY + ", " + mW + ", " + mH + ")";
    }
}
