/*
 * Builds a themed info dialog once and shows it on request. The content is either a view the
 * caller supplies or an inflated layout that shows a text string. One of the setupDialog overloads
 * must run before showDialog, and any later setup call is ignored because the dialog already
 * exists. The dialog closes on back, on a touch outside, or on a tap on the layout's
 * transparent_view.
 */
package com.mitara.home.settings;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitara.home.R;

public class PopInfoDialogController {
    
    private static final String TAG = PopInfoDialogController.class.getSimpleName();
    
    private Context mContext;    
    private Dialog mInfoDialog;
    
    public PopInfoDialogController(Context context) {
        mContext = context;
    }
    
    private void initDialog () {
        mInfoDialog = new Dialog(mContext, R.style.pop_info_dialog_style);
        mInfoDialog.setCancelable(true);
        mInfoDialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * Only the first setup call takes effect. The supplied view must contain a view with id
     * transparent_view, because initTransparentView looks it up and attaches the dismiss listener
     * to it.
     */
    public void setupDialog(View view) {
        if (mInfoDialog == null) {
            initDialog();
            mInfoDialog.setContentView(view);
            initTransparentView(view);
        }
    }
    
    private void initTransparentView(View view) {
        view.findViewById(R.id.transparent_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoDialog.dismiss();
            }
        });
    }
    
    public void setupDialog(String info) {
        if (mInfoDialog == null) {
            initDialog();
            View view_content = LayoutInflater.from(mContext).inflate(R.layout.setting_item_popup_info_view, null);
            TextView dialog_view = (TextView) view_content.findViewById(R.id.popup_info_text);
            dialog_view.setText(info);
            mInfoDialog.setContentView(view_content);
            initTransparentView(view_content);
        }
    }
    
    /**
     * If no setup call has created the dialog yet, this logs a warning and returns. A dialog that
     * is already showing is not shown again.
     */
    public void showDialog() {
        if (mInfoDialog == null) {
            Log.w(TAG, "plz init the dialog first!");
            return;
        }
        
        if (!mInfoDialog.isShowing()) {
            mInfoDialog.show();
        }
    }
    
}
