package com.draberen.moreapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the maker's other apps; onDestroy drops its adapter.
 */
public class AppsView extends ListView {
    public AppsView(Context context) {
        super(context);
    }

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        setAdapter(null);
    }
}
