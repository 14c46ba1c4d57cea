package com.draberen.moreapps;

import android.content.Context;
import android.widget.ListView;

/**
 * List of the maker's other apps; onDestroy drops its adapter.
 */
public class AppsView extends ListView {
    public AppsView(Context context) {
        super(context);
    }

    public void onDestroy() {
        setAdapter(null);
    }
}
