/*
 * Menu of titled actions shown in a MenuDialog. The constructor builds the dialog and a list
 * adapter over two parallel lists, one of titles and one of click listeners. addActionItem(List)
 * refills those lists and notifies the adapter. The remaining methods pass show, hide, dismiss,
 * title, negative-button and dismiss-listener calls through to the dialog.
 */
package com.mitara.home.widget.sys;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mitara.app.MenuDialog;
import mitara.app.MenuDialogListAdapter;

public class CopyActionMenu {

    /**
     * Parallel to mTitles: index i of each list belongs to the same action, which is why both are
     * always added to and cleared together.
     */
    private ArrayList<View.OnClickListener> mItemsClickListeners = new ArrayList<View.OnClickListener>();
    private ArrayList<String> mTitles = new ArrayList<String> ();
    private MenuDialog mMenuDialog;
    private MenuDialogListAdapter mMenuDialogListAdapter;
    Context mContext;

    public CopyActionMenu(Context c) {
        mContext = c;
        buildDialog();
    }

    public void show() {
        mMenuDialog.show();
    }

    public void hide() {
        mMenuDialog.hide();
    }

    public void dismiss() {
        mMenuDialog.dismiss();
    }

    /**
     * Only this method checks for a null dialog; the others rely on the constructor having built
     * it.
     */
    public boolean isShowing() {
        return mMenuDialog != null && mMenuDialog.isShowing();
    }

    public void setMenuTitle(int title) {
        mMenuDialog.setTitle(title);
    }

    public void setMenuTitle(String title) {
        mMenuDialog.setTitle(title);
    }

    /**
     * Replaces rather than appends: both lists are cleared and the adapter notified before
     * refilling, then notified again once every item is added.
     */
    public void addActionItem(List<ActionItem> items) {
        mItemsClickListeners.clear();
        mTitles.clear();
        mMenuDialogListAdapter.notifyDataSetChanged();
        for (ActionItem menuItem : items) {
            addActionItem(menuItem.title, menuItem.ocl);
        }
        mMenuDialogListAdapter.notifyDataSetChanged();
    }

    /**
     * Titles are compared after resolving the resource id, so of two items with the same text only
     * the first is kept, and the second item's listener is dropped with it so the lists stay
     * aligned.
     */
    private void addActionItem(int title, View.OnClickListener ocl) {
        String sTitle = mContext.getResources().getString(title);
        if (!mTitles.contains(sTitle)) {
            mTitles.add(sTitle);
            mItemsClickListeners.add(ocl);
        }
    }

    private void buildDialog() {
        if (mMenuDialog == null) {
            mMenuDialog = new MenuDialog(mContext);
            // The title stays empty until setMenuTitle is called.
            mMenuDialog.setTitle("");
        }
        mMenuDialogListAdapter = new MenuDialogListAdapter(mContext, mTitles, mItemsClickListeners);
        mMenuDialog.setAdapter(mMenuDialogListAdapter);
    }

    public void setNegativeButton(View.OnClickListener onClickListener){
        mMenuDialog.setNegativeButton(onClickListener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mMenuDialog.setOnDismissListener(listener);
    }

    public static class ActionItem {
        int title;
        View.OnClickListener ocl;

        public ActionItem(int t, View.OnClickListener ocl){
            title = t;
            this.ocl = ocl;
        }
    }
}
