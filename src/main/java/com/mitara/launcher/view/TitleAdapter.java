package com.mitara.launcher.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitara.launcher.ResIds;

/**
 * Preset page titles shown in the grid of EditTitleDialog. Each item is a TextView holding one
 * title, so the dialog's click handler can read the picked title from the clicked view.
 */
public class TitleAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mTitles;

    public TitleAdapter(Context context) {
        mContext = context;
        mTitles = context.getResources().getStringArray(ResIds.array.pre_title_list);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
        }
        view.setText(mTitles[position]);
        return view;
    }
}
