/*
 * TextView that keeps its text left-aligned. It reapplies setGravity(LEFT) after setText,
 * setTextAppearance and setTextSize, and at the end of the three-argument constructor, so any
 * other gravity set earlier is replaced on the next of those calls.
 */
package com.mitara.home.widget.sys;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TipsView extends TextView {

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipsView(Context context) {
		super(context);
	}

	public TipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextAlignMode();
	}

	private float caculateTextWidth () {
	    Paint paint = new Paint();
	    paint.setTextSize(getTextSize());
	    CharSequence text = getText();
        return text == null ? 0 : paint.measureText(getText().toString());
	}

    private void setTextAlignMode () {
        setGravity(Gravity.LEFT);
    }

    /**
     * setText(CharSequence) in TextView routes through this overload, so plain text updates also
     * reapply left alignment.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setTextAlignMode();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        setTextAlignMode();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        setTextAlignMode();
    }

}
