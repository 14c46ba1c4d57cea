package com.mitara.home.widget.sys;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screens' title bar: a TitleBar whose back-button text can also be given as a
 * string resource.
 */
public class Title extends TitleBar {

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackButtonText(int resId) {
        setBackButtonText(getContext().getText(resId));
    }
}
