/*
 * A title bar with back and OK buttons, a title and a placeholder view. Every text setter ends in
 * setTitleAlign, which measures the three texts and either centers the title or left-aligns it,
 * resizing or hiding the placeholder and possibly hiding an OK button that has no text.
 */
package com.mitara.launcher.widget;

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

    private TextView mTitle;
    private TextView mBackButton;
    public TextView mOkButton;
    public FrameLayout mDownloadProgressLayout;
    private View mPlaceHolderView;
    private int screenWidth;

    public static final String EXTRA_TITLE_TEXT = "title";
    public static final String EXTRA_BACK_BTN_TEXT = "back_text";
    private static final int DEVIATION = 4;
    /**
     * Static but reassigned in each inflating constructor; the widest the back button may be,
     * background included.
     */
    private static int MAX_BACK_BTN_WIDTH;
    private int backBtnBgWidth;
    private boolean mOkHiddenByAlign;

    public TitleBar(Context context) {
        // Skips inflation, so every child view stays null and the setters need one of the other
        // constructors.
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View root = LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
        mTitle = (TextView)root.findViewById(R.id.tv_title);
        mBackButton = (TextView)root.findViewById(R.id.btn_back);
        mOkButton = (TextView)root.findViewById(R.id.btn_ok);
        mDownloadProgressLayout = (FrameLayout)root.findViewById(R.id.btn_downloading_layout);
        mPlaceHolderView = root.findViewById(R.id.place_holder);
        MAX_BACK_BTN_WIDTH = getResources().getDimensionPixelSize(R.dimen.title_back_btn_max_width);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        Drawable backBg = getResources().getDrawable(R.drawable.title_btn_back);
        // Background width less DEVIATION, used as the fixed part of the back button width.
        backBtnBgWidth = backBg.getIntrinsicWidth() - DEVIATION;
    }

    private void setTitleAlign() {
        // Text width is capped so the total never exceeds MAX_BACK_BTN_WIDTH: with a max of 200,
        // background 60 and text 180, min(180, 140) + 60 = 200.
        float backWidth = Math.min(caculateTextWidth(mBackButton), MAX_BACK_BTN_WIDTH - backBtnBgWidth) + backBtnBgWidth;
        float okWidth = caculateTextWidth(mOkButton);
        // Restores an OK button that this method hid earlier, once it has text again.
        if (okWidth != 0 && mOkHiddenByAlign) {
            mOkButton.setVisibility(View.VISIBLE);
            mOkHiddenByAlign = false;
        }
        // Room for a centered title when both sides reserve the back button's width: a 1080 px
        // screen and a 200 px back button leave 680.
        float wantWidth = screenWidth - backWidth * 2;
        float infoWidth = caculateTextWidth(mTitle);
        // Centers only with more than 5 px to spare; a 500 px title fits in 680.
        if (wantWidth > infoWidth + 5) {
            mPlaceHolderView.setMinimumWidth((int) backWidth);
            if(mPlaceHolderView.getVisibility() == View.GONE){
                // INVISIBLE keeps the placeholder's space, unlike GONE.
                mPlaceHolderView.setVisibility(View.INVISIBLE);
            }
            mTitle.setGravity(Gravity.CENTER);
        } else {
            if(okWidth == 0){
                // An OK button without text is removed together with the placeholder, giving the
                // left-aligned title more room.
                mOkButton.setVisibility(View.GONE);
                mOkHiddenByAlign = true;
                mPlaceHolderView.setVisibility(View.GONE);
            }else{
                mPlaceHolderView.setVisibility(View.INVISIBLE);
                mPlaceHolderView.setMinimumWidth((int) okWidth);
            }
            mTitle.setGravity(Gravity.LEFT);
        }
    }

    private float caculateTextWidth(TextView t) {
        // Only the view's text size is copied into the paint; null text counts as 0.
        Paint textPaint = new Paint();
        textPaint.setTextSize(t.getTextSize());
        return t.getText() == null ? 0 : textPaint.measureText(t.getText().toString());
    }

    public void setTitle(CharSequence text) {
        mTitle.setText(text);
        setTitleAlign();
    }

    public TextView getOkButton() {
        return mOkButton;
    }

    public TextView getCancelButton() {
        return mBackButton;
    }

    public void setBackButtonTextByIntent(Intent data) {
        if (data != null) {
            final String backBtnText = data.getStringExtra(EXTRA_BACK_BTN_TEXT);
            // A null intent or an empty extra leaves the current back text unchanged.
            if (!TextUtils.isEmpty(backBtnText)) {
                setBackButtonText(backBtnText);
            }
        }
    }

    public void setBackButtonText(CharSequence text) {
        if (mBackButton != null) {
            mBackButton.setText(text);
            setTitleAlign();
        }
    }

    public void setOkButtonText(CharSequence text) {
        if (mOkButton != null) {
            mOkButton.setText(text);
            setTitleAlign();
        }
    }

    public void setBackButtonListener(View.OnClickListener li) {
        mBackButton.setOnClickListener(li);
    }

    public void setOkButtonListener(View.OnClickListener li) {
        mOkButton.setOnClickListener(li);
    }
}
