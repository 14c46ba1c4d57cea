/*
 * A settings row that inflates a layout holding an icon inside a frame, a title, a subtitle and an
 * arrow, and fills them from XML attributes. A missing icon or arrow drawable hides that part, and
 * the getters and setters let code swap the icon, texts and arrow state after construction.
 */
package com.mitara.home.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.home.R;

public class SettingItemTextVertical extends RelativeLayout {

	private ImageView mIcon;
	private ImageView mIconFrame;
	private ImageView mArrow;
	private TextView mTitle;
	private TextView subTitle;
	private FrameLayout framelayout;
	
	public SettingItemTextVertical(Context context) {
		super(context);
	}

	public SettingItemTextVertical(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingItemTextVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View view = LayoutInflater.from(context).inflate(
				R.layout.lock_screen_mode_item_layout, this, true);
		
		framelayout = (FrameLayout)view.findViewById(R.id.frame_layout);
		mIcon = (ImageView) view.findViewById(R.id.item_icon);
		mIconFrame = (ImageView) view.findViewById(R.id.item_icon_frame);
		mTitle = (TextView) view.findViewById(R.id.item_title);
		subTitle = (TextView) view.findViewById(R.id.item_subtitle);
		mArrow = (ImageView) view.findViewById(R.id.item_arrow);

		// styleable indices: 0 icon, 1 title, 2 sub title, 4 sub title single line,
		// 5 icon frame, 6 arrow, 7 arrow right margin
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.SettingItemTextVertical, defStyle, 0);
		Drawable iconDrawable = array.getDrawable(0);
		// No icon hides both the icon and its enclosing FrameLayout, dropping the whole icon area
		// from the row.
		if (iconDrawable == null) {
			mIcon.setVisibility(View.GONE);
			framelayout.setVisibility(View.GONE);
		} else {
		    mIcon.setImageDrawable(iconDrawable);
		}
		
		Drawable iconFrameDrawable = array.getDrawable(5);
		// The frame image is optional; without it the frame view keeps what the layout sets.
		if(iconFrameDrawable != null){
		    mIconFrame.setImageDrawable(iconFrameDrawable);
    }
		
		Drawable arrowDrawable = array.getDrawable(6);
		if(arrowDrawable == null){
			mArrow.setVisibility(View.GONE);
		} else{
		    mArrow.setImageDrawable(arrowDrawable);
		}
		// The arrow's right spacing comes from attribute 7 or, if that is absent, from this
		// dimension, and it is applied as right padding rather than as a layout margin.
		int defaultArrowMargin = getResources().getDimensionPixelSize(R.dimen.lock_screen_mode_item_check_right_margin);
		int arrowRightMargin = array.getDimensionPixelSize(7, defaultArrowMargin);
		if(mArrow != null) {
			mArrow.setPadding(0, 0, arrowRightMargin, 0);
		}
		
		// A missing title or subtitle attribute gives null text, which a TextView shows as empty.
		mTitle.setText(array.getText(1));
		
		subTitle.setText(array.getText(2));
		// The subtitle is single line unless the attribute sets false; its size is then set in
		// pixels from a dimension, overriding any size given in the layout.
		subTitle.setSingleLine(array.getBoolean(4, true));
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.settings_item_sub_title_size));

		array.recycle();
	}
	
	public ImageView getIcon() {
		return mIcon;
	}
	
	/**
	 * The new params are FrameLayout ones with centred gravity, so they apply as intended only
	 * while the icon sits in a FrameLayout; CENTER_CROP then fills the given width and height,
	 * cropping the image rather than distorting it.
	 */
	public void setIconScale(int width , int height) {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		mIcon.setLayoutParams(flp);
		mIcon.setScaleType(ScaleType.CENTER_CROP);
	}
	
	public void setBitmap(Bitmap map){
	    if(mIcon != null) {
	       mIcon.setImageBitmap(map); 
	    }
	}
	
	public void setImageResource(int resId){
	    if(mIcon != null) {
	       mIcon.setImageResource(resId); 
	    }
	}

	public void setDrawable(Drawable iconDrawable){
	    if(mIcon != null) {
	       mIcon.setImageDrawable(iconDrawable); 
	    }
	}	
	
	public ImageView getArrow(){return mArrow;}

	public void setTitle(String aTitle) {mTitle.setText(aTitle);}
	
	public TextView getSubTitle(){return subTitle;}
	
	public void setSubTitle(CharSequence aSubTitle) {subTitle.setText(aSubTitle);}
	
	/**
	 * Hiding uses INVISIBLE, which keeps the arrow's space, whereas a missing arrow drawable in
	 * XML uses GONE.
	 */
	public void setArrowVisible(boolean isVisible) {
		mArrow.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
}
