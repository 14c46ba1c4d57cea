/*
 * Row view for one theme that shows its name, its thumbnail from the chooser's ThemeCache, and a
 * tag when it is the current theme. updateView casts mContext to ThemeChooserActivity, so the view
 * only works inside that activity. setData rebinds a reused row to another theme.
 */
package com.mitara.launcher.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.home.R;

public class ThemeItemView extends LinearLayout {
    private Context mContext;
    private ImageView mThumbnail;
    private TextView mName;
    private TextView mCurrentTag;
    private Theme mTheme;

    public ThemeItemView(Context context, Theme theme) {
        super(context);
        mContext = context;
        mTheme = theme;
        initView();
    }

    private void initView() {
        // Clears old children so the view holds exactly one inflated layout.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.theme_chooser_list_item_view,
                null);
        addView(view);
        mThumbnail = (ImageView)view.findViewById(R.id.theme_preview);
        mName = (TextView)view.findViewById(R.id.text_theme_name);
        mCurrentTag = (TextView)view.findViewById(R.id.text_theme_name_tag);
        updateView();
    }

    public void setData(Theme theme) {
        mTheme = theme;
        updateView();
    }

    private void updateView(){
        mName.setText(mTheme.mName);

        // This returns null until the loader has cached this theme's image, leaving the thumbnail
        // empty until onLoadFinished rebinds the row.
        Drawable dr = ((ThemeChooserActivity)mContext).getCache().getImage(mTheme.mId);
        mThumbnail.setImageDrawable(dr);

        // The current theme is queried again on each bind and matched by id, so the tag follows
        // theme changes whenever the row is redrawn.
        Theme theme = ThemeManager.getCurrentTheme(mContext);
        if (theme != null && theme.mId.equals(mTheme.mId)) {
            mCurrentTag.setVisibility(View.VISIBLE);
        } else {
            mCurrentTag.setVisibility(View.GONE);
        }
    }
}
