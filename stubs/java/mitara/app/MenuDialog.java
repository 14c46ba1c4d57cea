/*
 * Stand-in for mitara.app.MenuDialog of the phone maker's OS framework (not served by any
 * registry). Written from its caller (home widget/sys/CopyActionMenu): a dialog with a title, a
 * list of menu rows from a MenuDialogListAdapter and a cancel button. Tapping a row runs that row's
 * listener and closes the menu.
 */
package mitara.app;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MenuDialog extends Dialog {
    private final TextView mTitle;
    private final ListView mList;
    private final Button mCancel;
    private MenuDialogListAdapter mAdapter;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setVisibility(View.GONE);
        content.addView(mTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mList = new ListView(context);
        content.addView(mList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mCancel = new Button(context);
        mCancel.setText(android.R.string.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(mCancel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View.OnClickListener listener = mAdapter == null ? null : mAdapter.getListener(position);
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setAdapter(MenuDialogListAdapter adapter) {
        mAdapter = adapter;
        mList.setAdapter(adapter);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }
}
