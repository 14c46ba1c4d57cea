/*
 * Row of PreviewOptionItemView tiles that acts as a single-choice picker. initView builds one tile
 * per entry of an image array and a name array, sizes each tile, its icon area and its title from
 * dimension resources, and registers this view as the click listener of every tile. onClick marks
 * the tapped tile active, clears the others and reports the tapped index to the callback.
 * setSelectedIndex does the same marking without calling the callback. setOriginIndex relabels the
 * tile currently in use.
 */
package com.mitara.home.widget.sys;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.home.R;

public class SelectOptionsView extends LinearLayout implements View.OnClickListener {

    private OptionsSelectedCallback mOptionsSelectedCallback;

    /**
     * Kept after initView so that updateViewTitle can restore each tile's own name when the origin
     * index moves.
     */
    private String[] mAnimNameArray;
    /**
     * Index of the option currently in use; -1 matches no tile, so no title is replaced and no
     * tile gets the current-inactive colour.
     */
    private int mOriginIndex = -1;

    public SelectOptionsView(Context context) {
        this(context, null);
    }

    public SelectOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both arrays must be the same length; otherwise the TypedArray is recycled and
     * IllegalStateException is thrown before any tile is added. Each call appends a new set of
     * tiles without removing earlier ones.
     */
    public void initView(int imageArrayId, int nameArrayId) {
        TypedArray animIconArray;
        animIconArray = getResources().obtainTypedArray(imageArrayId);
        mAnimNameArray = getResources().getStringArray(nameArrayId);
        if (animIconArray.length() != mAnimNameArray.length) {
            animIconArray.recycle();
            throw new IllegalStateException("got different array size between images and names!");
        }

        for (int i = 0; i < animIconArray.length(); i++) {
            final PreviewOptionItemView itemView = new PreviewOptionItemView(getContext());

            int width = getResources().getDimensionPixelOffset(R.dimen.launcher_anim_preview_option_item_width);
            int height = getResources().getDimensionPixelOffset(R.dimen.select_options_view_height);
            // Each tile gets a fixed width and height, is centred horizontally, and has a bottom
            // margin.
            LayoutParams lp = new LayoutParams(width, height);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.selection_option_margin_bottom);
            itemView.setLayoutParams(lp);

            int topMargin = getResources().getDimensionPixelOffset(R.dimen.launcher_anim_preview_option_item_top_margin);
            LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp1.topMargin = topMargin;
            itemView.getIconAreaFrameLayout().setLayoutParams(lp1);

            int titleTopMargin = getResources().getDimensionPixelOffset(R.dimen.launcher_anim_preview_option_item_title_top_margin);
            TextView titleView = itemView.getTitleView();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, titleTopMargin, 0, 0);
            titleView.setLayoutParams(llp);

            itemView.setTitle(mAnimNameArray[i]);
            // The drawable is read inside the loop because the array is recycled right after it.
            itemView.setItemImage(animIconArray.getDrawable(i));
            itemView.setSelectedImageRes(R.drawable.option_selected);

            itemView.setOnClickListener(this);
            addView(itemView);
        }
        animIconArray.recycle();

    }

    /**
     * Example: with names A, B, C and index 1, the tiles read A, the current-use string and C; a
     * later call with 2 gives A, B and the current-use string.
     */
    public void setOriginIndex(int index) {
        mOriginIndex = index;
        updateViewTitle();
    }

    private void updateViewTitle() {
        for (int i = 0; i < getChildCount(); i++) {
            PreviewOptionItemView childView = (PreviewOptionItemView) getChildAt(i);
            if (i == mOriginIndex) {
                childView.setTitle(R.string.current_use);
            } else {
                childView.setTitle(mAnimNameArray[i]);
            }
        }
    }

    public void setCallback(OptionsSelectedCallback cb) {
        mOptionsSelectedCallback = cb;
    }

    /**
     * Only marks tiles and never calls the callback. With pos 2 and origin 1, tile 2 shows the
     * check and the active colour, tile 1 the current-inactive colour and tile 0 the plain
     * inactive colour; an out-of-range pos leaves every tile inactive.
     */
    public void setSelectedIndex(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            PreviewOptionItemView childView = (PreviewOptionItemView) getChildAt(i);
            childView.setActive((pos == i), i == mOriginIndex);
        }
    }

    @Override
    public void onClick(View clickedView) {
        // The callback fires once, with the tapped tile's index, and only when one is set; every
        // other tile is reset with its current flag so the origin keeps its colour.
        if (clickedView instanceof PreviewOptionItemView) {
            for (int i = 0; i < getChildCount(); i++) {
                PreviewOptionItemView childView = (PreviewOptionItemView) getChildAt(i);
                if (childView == clickedView) {
                    childView.setActive(true, i == mOriginIndex);
                    if (mOptionsSelectedCallback != null) {
                        mOptionsSelectedCallback.onSelectIndex(i);
                    }
                } else {
                    childView.setActive(false, i == mOriginIndex);
                }
            }
        }
        indexOfChild(clickedView);
    }

    /**
     * Receives the 0-based index of the tapped tile, in the order of the name array.
     */
    public interface OptionsSelectedCallback {
        public void onSelectIndex(int index);
    }

}
