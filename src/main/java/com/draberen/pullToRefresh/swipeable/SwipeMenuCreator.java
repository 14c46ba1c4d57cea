package com.draberen.pullToRefresh.swipeable;

import android.view.View;

import java.util.List;

/**
 * A creator for the item views of a swipe menu.
 *
 */
public interface SwipeMenuCreator {
    /**
     * Returns the views that make up the swipe menu's items.
     */
    List<View> create();
}
