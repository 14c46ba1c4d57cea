/*
 * A settings preview tile that inflates its own layout of a preview image, a check mark and a
 * title, and fills them from XML attributes. Checking swaps the image between a normal and a
 * focused drawable and shows or hides the check mark, and the setters let code replace the title
 * and preview image afterwards.
 */
package com.mitara.home.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.home.R;

public class PreviewSettingItemView extends RelativeLayout {

    private ImageView mPreviewImage;
    private ImageView mCheckedImage;
    private TextView mPreviewTitle;
    private Drawable mNormalDrawable;
    private Drawable mFocusedDrawable;

    public PreviewSettingItemView(Context context) {
        super(context);
    }

    public PreviewSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewSettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With attachToRoot true the layout's children are added to this view, so the lookups
        // below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.preview_setting_item_view,
                this, true);
        mPreviewImage = (ImageView) view.findViewById(R.id.preview_image);
        mCheckedImage = (ImageView) view.findViewById(R.id.checked_image);
        mPreviewTitle = (TextView) view.findViewById(R.id.preview_title);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.PreviewSettingItemView, defStyle, 0);
        // styleable indices: 0 normal drawable, 1 focused drawable, 2 title
        mNormalDrawable = array.getDrawable(0);
        mFocusedDrawable = array.getDrawable(1);
        // Without a normal drawable the preview keeps whatever image the layout gives it.
        if (mNormalDrawable != null) {
            mPreviewImage.setImageDrawable(mNormalDrawable);
        }

        CharSequence previewTitle = array.getText(2);
        if (previewTitle != null) {
            mPreviewTitle.setText(previewTitle);
        } else {
            // A tile with no title attribute collapses the title so it takes no space; setTitle
            // makes it visible again.
            mPreviewTitle.setVisibility(View.GONE);
        }

        array.recycle();
    }

    public void setChecked(boolean checked) {
        // The image swaps only when both drawables came from XML; a tile with one or none keeps
        // its current image, including one set by setPreview, while the check mark still toggles.
        if (mFocusedDrawable != null && mNormalDrawable != null) {
            mPreviewImage.setImageDrawable(checked ? mFocusedDrawable : mNormalDrawable);
        }
        mCheckedImage.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
    
    public void setTitle(CharSequence s) {
        mPreviewTitle.setText(s);
        mPreviewTitle.setVisibility(View.VISIBLE);
    }
    
    /**
     * When both drawables exist, the next setChecked call replaces this image.
     */
    public void setPreview(Drawable d){
        mPreviewImage.setImageDrawable(d);
    }
}
