/*
 * A horizontal settings row built only from a Context, since the single constructor takes no
 * AttributeSet and so cannot be inflated from XML. Callers fill in the icon and title through the
 * getters and toggle the mark with setChecked.
 */
package com.mitara.home.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.home.R;

/**
 * A settings row built in code: an icon, a title and a check mark that shows while the row is
 * checked.
 */
public class SettingItemCheck extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mCheck;

    public SettingItemCheck(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same dimension pads the row and the title on both sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_item_title_left_margin);
        setPadding(padding, 0, padding, 0);

        mIcon = new ImageView(context);
        // The icon stays hidden until a caller makes it visible through getIcon.
        mIcon.setVisibility(View.GONE);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the title all spare space and pushes the check mark to
        // the right edge.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheck = new ImageView(context);
        mCheck.setImageResource(R.drawable.option_selected);
        // INVISIBLE rather than GONE keeps the mark's space, so the title does not shift when the
        // row is toggled.
        mCheck.setVisibility(View.INVISIBLE);
        addView(mCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setChecked(boolean checked) {
        mCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
