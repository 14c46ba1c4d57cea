/*
 * Draws a status icon with an optional progress overlay, both shifted 36 pixels right.
 * setStatusImageAndProgress picks the overlay drawable by name from the progress value, and onDraw
 * spins the overlay while progress is negative by reposting its own invalidation.
 */
package com.mitara.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class StatusIconView extends View {
    private Drawable mStatusDrawable;

    private int mProgress;
    private Drawable mProgressDrawable;
    /**
     * Spin angle of the overlay, advanced each frame while progress is negative.
     */
    private int mDegrees;
    private int mResId = -1;

    private Runnable mInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public StatusIconView(Context context) {
        super(context);
    }

    public StatusIconView(Context context, AttributeSet set) {
        super(context, set);
    }

    public StatusIconView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    public void setStatusImageAndProgress(int resId, int progress) {
        mStatusDrawable = getResources().getDrawable(resId);
        // mProgress starts at 0, so a first call with progress 0 takes this branch and shows no
        // overlay.
        if (mProgress == progress) {
            if (mResId != resId) {
                invalidate();
            }
            mResId = resId;
        } else {
            mResId = resId;
            // Values above 100 are clamped; negative values are kept and select the spinning
            // drawable.
            if (progress > 100) {
                progress = 100;
            }
            mProgress = progress;
            int progressResId = 0;
            if (mProgress < 0) {
                progressResId = getResources().getIdentifier("btn_loading", "drawable", getContext().getPackageName());
            } else if (mProgress == 100) {
                progressResId = 0;
            } else {
                // Picks a numbered frame: 50 gives round(15.15) = 15, so btn_loading_15; 99 gives
                // 30; 1 gives 0, which shows nothing.
                int progressIndex = (int) Math.round((double)progress / 3.3);
                if (progressIndex != 0) {
                    progressResId = getResources().getIdentifier("btn_loading_" + progressIndex, "drawable", getContext().getPackageName());
                }
            }
            // getIdentifier returns 0 when no drawable has that name, so a missing frame also
            // shows no overlay.
            if (progressResId == 0) {
                mProgressDrawable = null;
            } else {
                mProgressDrawable = getResources().getDrawable(progressResId);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int offset = 36;
        if (mStatusDrawable != null) {
            mStatusDrawable.setBounds(offset, 0, mStatusDrawable.getIntrinsicWidth() + offset, mStatusDrawable.getIntrinsicHeight());
            mStatusDrawable.draw(canvas);
        }
        if (mProgressDrawable != null) {
            if (mProgress < 0) {
                // Turns about the overlay's center; the status icon was drawn before this, so only
                // the overlay rotates.
                canvas.rotate(mDegrees, offset + mProgressDrawable.getIntrinsicWidth() / 2, mProgressDrawable.getIntrinsicHeight() / 2);
                mDegrees += 10;
                mDegrees %= 360;
                // Steps 10 degrees every 25 ms, about 0.9 s per turn, for as long as the view
                // keeps drawing with negative progress.
                postDelayed(mInvalidateRunnable, 25);
            }
            mProgressDrawable.setBounds(offset, 0, mProgressDrawable.getIntrinsicWidth() + offset, mProgressDrawable.getIntrinsicHeight());
            mProgressDrawable.draw(canvas);
        }
        canvas.restore();
    }
}
