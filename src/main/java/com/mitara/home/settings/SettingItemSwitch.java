/*
 * Builds the row in code and reads only android:text from XML attributes; callers drive it through
 * setTitle, setChecked and the switch's listener.
 */
package com.mitara.home.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mitara.home.R;

/**
 * A settings row: a title on the left and a switch on the right. In XML the title comes from
 * android:text. The check listener is attached to the inner switch, so onCheckedChanged receives
 * getSwitch(), not the row.
 */
public class SettingItemSwitch extends LinearLayout {
    private TextView mTitle;
    private Switch mSwitch;

    public SettingItemSwitch(Context context) {
        this(context, null);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_item_title_left_margin);
        // Left and right padding are replaced, while top and bottom padding from XML are kept.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        // 56 dp rounded to pixels: density 2.0 gives 112.5, cut to 112; density 3.0 gives 168.
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density + 0.5f));

        mTitle = new TextView(context);
        // Weight 1 lets the title fill the width and pushes the switch to the right.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // The array asks for one attribute, so index 0 is android:text; when it is unset,
            // getText gives null and the title stays empty.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
            mTitle.setText(array.getText(0));
            // A TypedArray must be recycled once read so the framework can reuse it.
            array.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setChecked(boolean checked) {
        // CompoundButton calls its listener whenever the state changes, so setting it from code
        // also reaches the listener.
        mSwitch.setChecked(checked);
    }

    public CompoundButton getSwitch() {
        return mSwitch;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
