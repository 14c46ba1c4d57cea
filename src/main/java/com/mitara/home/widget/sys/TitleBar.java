/*
 * Title bar that inflates a layout holding a title, back and OK buttons, a download-progress
 * container and a placeholder view, and re-places the title whenever its texts change. Each text
 * setter calls setTitleAlign, which measures the texts with a Paint and caps the back button's
 * width. It then either centers the title, with the placeholder reserving the back button's width,
 * or left-aligns it. Pixel sizes come from resources and from the screen width read at
 * construction.
 */
package com.mitara.home.widget.sys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.home.R;

public class TitleBar extends RelativeLayout {
    public static final String EXTRA_TITLE_TEXT="title";
    public static final String EXTRA_BACK_BTN_TEXT="back_text";

    private TextView mTitle;
    private TextView mBackButton;
    public TextView mOkButton;
    public FrameLayout mDownloadProgressLayout;
    private View mPlaceHolderView;
    private int screenWidth;
    /**
     * Static, so each inflating constructor overwrites one value shared by all instances.
     */
    private static int MAX_BACK_BTN_WIDTH;
    private int backBtnBgWidth;
    private static final int DEVIATION=4;

    /**
     * Does not inflate the layout, so the child views and measurements stay unset for an instance
     * built this way.
     */
    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TitleBar(Context ctx,AttributeSet attrs,int defStyle){
        super(ctx, attrs, defStyle);

        View ll=LayoutInflater.from(ctx).inflate(R.layout.title_layout, this, true);

        mTitle=(TextView)ll.findViewById(R.id.tv_title);
        mBackButton=(TextView)ll.findViewById(R.id.btn_back);
        mOkButton=(TextView)ll.findViewById(R.id.btn_ok);
        mDownloadProgressLayout=(FrameLayout)ll.findViewById(R.id.btn_downloading_layout);
        mPlaceHolderView=ll.findViewById(R.id.place_holder);
        MAX_BACK_BTN_WIDTH=getResources().getDimensionPixelSize(R.dimen.title_back_btn_max_width);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        screenWidth=dm.widthPixels;
        Drawable backBg=getResources().getDrawable(R.drawable.title_btn_back);
        // The background width minus DEVIATION (4 px); setTitleAlign adds it to the back text
        // width to get the button width.
        backBtnBgWidth=backBg.getIntrinsicWidth()-DEVIATION;
    }

    private void setTitleAlign() {
        // The text part is capped so the sum stays at most MAX_BACK_BTN_WIDTH; for example, max
        // 200, background 60 and text 170 give min(170, 140) + 60 = 200.
        float backBtnWidth= Math.min(caculateTextWidth(mBackButton),MAX_BACK_BTN_WIDTH-backBtnBgWidth)+backBtnBgWidth; //返回按钮最大不应该超过MAX_BACK_BTN_WIDTH
        float okBtnWidth=caculateTextWidth(mOkButton);
        // Room left for the title if both sides reserve the back button's width; for example, 1080
        // - 2 * 200 = 680, so a 300-px title is centered.
        float midWidth=screenWidth-backBtnWidth*2;
        float titleWidth=caculateTextWidth(mTitle);
        if(midWidth>titleWidth+5){//title应该居中处理
            // The placeholder reserves the back button's width; INVISIBLE keeps that space, where
            // GONE would drop it.
            mPlaceHolderView.setMinimumWidth((int)backBtnWidth);
            if(mPlaceHolderView.getVisibility()==View.GONE) {
                mPlaceHolderView.setVisibility(View.INVISIBLE);
            }
            mTitle.setGravity(Gravity.CENTER);
        } else {
            // A zero-width OK text (null or empty) hides both the OK button and the placeholder;
            // otherwise the placeholder reserves the OK text's width.
            if(okBtnWidth==0){
                mOkButton.setVisibility(View.GONE);
                mPlaceHolderView.setVisibility(View.GONE);
            } else {
                mPlaceHolderView.setVisibility(View.INVISIBLE);
                mPlaceHolderView.setMinimumWidth((int) okBtnWidth);
            }
            mTitle.setGravity(Gravity.LEFT);
        }
    }

    private float caculateTextWidth(TextView tv) {
        // A fresh Paint carries only the text size and uses the default typeface, so the width is
        // an estimate of the rendered text.
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        return tv.getText()==null?0:paint.measureText(tv.getText().toString());
    }

    public void setTitle(CharSequence title){
        mTitle.setText(title);
        setTitleAlign();
    }

    public TextView getOkButton() {
        return mOkButton;
    }

    public TextView getCancelButton() {
        return mBackButton;
    }

    public void setBackButtonTextByIntent(Intent it){
        // A null intent, or a missing or empty back_text extra, leaves the back text unchanged.
        if(it!=null) {
            String extraText = it.getStringExtra(EXTRA_BACK_BTN_TEXT);
            if (!TextUtils.isEmpty(extraText)) {
                setBackButtonText(extraText);
            }
        }
    }

    public void setBackButtonText(CharSequence text){
        if(mBackButton!=null){
            mBackButton.setText(text);
            setTitleAlign();
        }
    }

    public void setOkButtonText(CharSequence text){
        if(mOkButton!=null){
            mOkButton.setText(text);
            // Non-empty text re-shows a GONE OK button; empty text does not hide it here, though
            // setTitleAlign may hide it when the title ends up left-aligned.
            if(!TextUtils.isEmpty(text) && mOkButton.getVisibility()==View.GONE){
                mOkButton.setVisibility(View.VISIBLE);
            }
            setTitleAlign();
        }
    }

    public void setBackButtonListener(View.OnClickListener listener){
        mBackButton.setOnClickListener(listener);
    }

    public void setOkButtonListener(View.OnClickListener listener){
        mOkButton.setOnClickListener(listener);
    }
}
