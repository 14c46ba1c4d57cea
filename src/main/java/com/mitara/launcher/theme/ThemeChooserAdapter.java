/*
 * Adapter over its own copy of the theme list that builds ThemeItemView rows, reuses them through
 * a ViewHolder tag, and picks a grouped background from each row's position.
 */
package com.mitara.launcher.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitara.home.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeChooserAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Theme> mList = new ArrayList<Theme>();

    /**
     * The list is copied, so later changes to the caller's list do not show here. A null or empty
     * list leaves the adapter empty.
     */
    public ThemeChooserAdapter(Context context, List<Theme> list) {
        mContext = context;
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
    }

    public void addThemeItem(Theme theme) {
        if (theme != null) {
            mList.add(theme);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Theme getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; themes carry no stable numeric id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Theme theme = getItem(position);

        final ViewHolder holder;
        // A recycled ThemeItemView is rebound through setData instead of inflating its layout
        // again.
        if (convertView != null && (convertView instanceof ThemeItemView)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            ThemeItemView view = new ThemeItemView(mContext, theme);
            holder = new ViewHolder();
            holder.view = view;
            view.setTag(holder);
        }
        holder.view.setData(theme);
        setBackground(position, holder.view);

        return holder.view;
    }

    private class ViewHolder {
        public ThemeItemView view;
    }

    private void setBackground(int position, ThemeItemView view) {
        // Example: with 3 themes, position 0 gets the top background, 1 the middle and 2 the
        // bottom; a single theme gets the single background.
        int resId = R.drawable.selector_setting_sub_item_bg_middle;
        // Set background id for list item
        if (mList.size() == 1) {
            resId = R.drawable.selector_setting_sub_item_bg_single;
        } else if (position == 0) {
            resId = R.drawable.selector_setting_sub_item_bg_top;
        } else if (position == mList.size() - 1) {
            resId = R.drawable.selector_setting_sub_item_bg_bottom;
        }
        view.setBackgroundResource(resId);
    }
}
