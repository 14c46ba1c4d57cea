/*
 * Option tile with an icon, a check image and a title, stacked vertically and centred. The
 * constructor inflates the tile layout into the view itself, applies any title and images given as
 * XML attributes, loads three title colours and starts inactive. setActive toggles the check image
 * and the title colour. The two-argument form also gives an unselected tile that the caller flags
 * as current its own colour. SelectOptionsView builds and drives these tiles.
 */
package com.mitara.home.widget.sys;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.home.R;

public class PreviewOptionItemView extends LinearLayout {

    private FrameLayout mIconAreaLayout;

    private ImageView mItemIcon;
    private ImageView mSelectedIcon;
    private TextView mTitle;

    /**
     * Mirrors the last setActive call; isActive returns it, and the check image is visible exactly
     * when it is true.
     */
    private boolean mIsActive;

    /**
     * Title colours: mActiveColor when selected, mCurrentDisactiveColor for an unselected tile
     * flagged as current, and mDisactiveColor for all others.
     */
    private int mActiveColor;
    private int mDisactiveColor;
    private int mCurrentDisactiveColor;

    public PreviewOptionItemView(Context context) {
        this(context, null);
    }

    public PreviewOptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewOptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // attachToRoot is true, so the layout's children are added to this view and the lookups
        // below find them inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.preview_option_item_layout, this, true);
        mIconAreaLayout = (FrameLayout) view.findViewById(R.id.icon_area_layout);
        mItemIcon = (ImageView) view.findViewById(R.id.item_img);
        mSelectedIcon = (ImageView) view.findViewById(R.id.selected_img);
        mTitle = (TextView) view.findViewById(R.id.title);

        // Every attribute is optional and is applied only when present; otherwise the layout's own
        // values stand.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewOptionItemView, defStyle, 0);

        // attribute indices: 0 title, 1 item image, 2 selected image
        String name = a.getString(0);
        if (!TextUtils.isEmpty(name)) {
            mTitle.setText(name);
        }

        Drawable drawable = a.getDrawable(1);
        if (drawable != null) {
            mItemIcon.setImageDrawable(drawable);
        }

        drawable = a.getDrawable(2);
        if (drawable != null) {
            mSelectedIcon.setImageDrawable(drawable);
        }

        mActiveColor = getResources().getColor(R.color.preview_option_item_title_active);
        mDisactiveColor = getResources().getColor(R.color.preview_option_item_title_disactive);
        mCurrentDisactiveColor = getResources().getColor(R.color.preview_option_item_title_disactive_current);

        // The colours are loaded before this call because setActive uses them for the title.
        setActive(false);

        // Recycled only after all three attributes have been read.
        a.recycle();
    }


    public void setTitle(CharSequence text) {
        mTitle.setText(text);
    }

    public void setTitle(int res) {
        mTitle.setText(res);
    }

    public void setItemImageRes(int resId) {
        mItemIcon.setImageResource(resId);
    }

    public void setItemImage(Drawable drawable) {
        mItemIcon.setImageDrawable(drawable);
    }

    public void setSelectedImageRes(int resId) {
        mSelectedIcon.setImageResource(resId);
    }

    public void setActive(boolean active) {
        mIsActive = active;
        mSelectedIcon.setVisibility(active ? View.VISIBLE : View.GONE);
        mTitle.setTextColor(active ? mActiveColor : mDisactiveColor);
    }

    /**
     * When active is true, isCurrent is ignored and the active colour wins; when active is false
     * and isCurrent is true, the current-inactive colour is used.
     */
    public void setActive(boolean active, boolean isCurrent) {
        mIsActive = active;
        mSelectedIcon.setVisibility(active ? View.VISIBLE : View.GONE);
        mTitle.setTextColor(active ? mActiveColor : (isCurrent ? mCurrentDisactiveColor : mDisactiveColor));
    }

    public boolean isActive() {
        return mIsActive;
    }

    public FrameLayout getIconAreaFrameLayout() {
        return mIconAreaLayout;
    }

    public TextView getTitleView() {
        return mTitle;
    }
}
