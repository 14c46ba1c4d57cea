/*
 * Base for the settings screens. It wires a Title view's back button to finish, lets a "title"
 * intent extra replace the title text, and can make the window background transparent. It also
 * starts other activities with one of two paired slide animations chosen by a type constant.
 */
package com.mitara.home.settings;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mitara.home.R;
import com.mitara.home.widget.sys.Title;

public class BaseActivity extends Activity {
    public static final String FROM_ACTIVITY = "from_activity";
    public static final int START_ACTIVITY_ANIM_ENTER = 1;
    public static final int START_ACTIVITY_ANIM_EXIT = 2;

    protected void setupBackBtnOnTitle(int layoutId) {
        setupBackBtnOnTitle(true, layoutId);
    }

    /**
     * Only a present, non-empty extra replaces the title; otherwise the text set by the layout or
     * the caller stays.
     */
    protected void setTitleByIntent(Title title) {
        if (getIntent().hasExtra("title")) {
            String titleStr = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(titleStr)) {
                title.setTitle(titleStr);
            }
        }
    }

    /**
     * layoutId is the id of the Title view in the current layout, so setContentView must have run
     * first.
     */
    protected void setupBackBtnOnTitle(boolean backgroundTransparent, int layoutId) {
        Title backbuttontitile = (Title) findViewById(layoutId);
        backbuttontitile.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backbuttontitile.setBackButtonTextByIntent(getIntent());
        setTitleByIntent(backbuttontitile);
        if (backgroundTransparent) {// 默认透明
            // ColorDrawable(0) is a fully transparent colour.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void finish(){
        super.finish();
    }

    /**
     * ENTER slides the new screen in from the right, and EXIT slides it in from the left. A null
     * intent or any other type value starts nothing at all.
     */
    public void startActivityWithAnim(Intent intent, int starttype) {
        if (intent != null) {
            int[] animids = null;
            if (starttype == START_ACTIVITY_ANIM_ENTER) {
                animids = new int[] { R.anim.slide_in_from_right, R.anim.slide_out_to_left };
            } else if (starttype == START_ACTIVITY_ANIM_EXIT) {
                animids = new int[] { R.anim.slide_in_from_left, R.anim.slide_out_to_right };
            }
           if (animids != null) {
                ActivityOptions ao = ActivityOptions.makeCustomAnimation(this, animids[0], animids[1]);
                Bundle bd = ao.toBundle();
                startActivity(intent, bd);
           }
        }
    }

    /**
     * Returns null if the current layout has no view_title.
     */
    protected Title getTitleView() {
        Title title = (Title) findViewById(R.id.view_title);
        return title;
    }
}
