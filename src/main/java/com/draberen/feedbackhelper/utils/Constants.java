package com.draberen.feedbackhelper.utils;

import android.content.Context;

public class Constants {
    /** dp to pixels for this display, rounded. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
