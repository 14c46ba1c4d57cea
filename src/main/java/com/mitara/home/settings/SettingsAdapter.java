/*
 * A list adapter that holds no rows of its own and serves a helper for choosing each row's grouped
 * background.
 */
package com.mitara.home.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitara.home.R;

public class SettingsAdapter extends BaseAdapter {
    
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        return null;
    }
    
    /**
     * Order matters: count 1 is tested first so a lone row gets the single background, not top.
     * For count 3, positions 0, 1 and 2 give top, middle and bottom.
     */
    public int getBackgroundRes(int count, int position) {
        if (count == 1) {
            return R.drawable.selector_setting_sub_item_bg_single;
        } else if (position == 0) {
            return R.drawable.selector_setting_sub_item_bg_top;
        } else if (position == (count - 1)) {
            return R.drawable.selector_setting_sub_item_bg_bottom;
        } else {
            return R.drawable.selector_setting_sub_item_bg_middle;
        }
    }
    

}
