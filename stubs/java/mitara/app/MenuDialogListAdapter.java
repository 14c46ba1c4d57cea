/*
 * Stand-in for mitara.app.MenuDialogListAdapter of the phone maker's OS framework (not served by
 * any registry). Written from its caller (home widget/sys/CopyActionMenu): the rows of a
 * MenuDialog, one title per row, with the click listener at the same index. It holds the caller's
 * lists themselves, so notifyDataSetChanged shows their current contents.
 */
package mitara.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuDialogListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<String> mTitles;
    private final ArrayList<View.OnClickListener> mListeners;

    public MenuDialogListAdapter(Context context, ArrayList<String> titles,
                                 ArrayList<View.OnClickListener> listeners) {
        mContext = context;
        mTitles = titles;
        mListeners = listeners;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    View.OnClickListener getListener(int position) {
        return position < mListeners.size() ? mListeners.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            int height = (int) (48 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            row.setGravity(Gravity.CENTER);
        }
        row.setText(mTitles.get(position));
        return row;
    }
}
