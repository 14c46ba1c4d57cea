/*
 * Shows a grid preview of the items about to be uninstalled and, on OK, hands control to the
 * caller's uninstall runnable. showUninstallPreviewDialog may be called from any thread: it sends
 * the build to the launcher's UI thread, and it does nothing when no launcher instance exists. A
 * static field holds the open dialog, so only one preview exists at a time. The dismiss listener
 * clears that field and, for any outcome other than OK, sends a cancel event through UninstallApp.
 * AppAdapter and ViewHolder render each item's icon and title, taking the icon from installed
 * activities or from stored icon data, depending on the item type.
 */
package com.mitara.launcher.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.Utils;

import java.util.List;

public class MultiUninstallDialog {
    private static final LOG log = LOG.getInstance(MultiUninstallDialog.class);

    private Context mContext;
    /**
     * These flags record how the dialog closed. They are reset at each show and read in the
     * dismiss listener, which runs after the button and cancel callbacks.
     */
    private boolean clickOk = false;
    private boolean clickCancel = false;
    private UninstallApp mUninstallApp;

    /**
     * The open preview dialog, or null. Because it is static, it blocks a second preview from any
     * instance until the first is dismissed.
     */
    public static Dialog MULTI_UNINSTALL_PREVIEW_DIALOG;

    public MultiUninstallDialog(Context context, UninstallApp uninstallApp) {
        mContext = context;
        mUninstallApp = uninstallApp;
    }

    /**
     * The arguments are copied into final locals so the anonymous Runnable can capture them.
     */
    public void showUninstallPreviewDialog(List<ItemInfo> list, UninstallApp.UninstallDialogThread uninstallDialogThread) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            final List<ItemInfo> mList = list;
            final UninstallApp.UninstallDialogThread uninstallThread = uninstallDialogThread;
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    showUninstallPreviewDialogImpl(mList, uninstallThread);
                }
            };
            launcher.runOnUiThread(action);
        }
    }

    private void showUninstallPreviewDialogImpl(List<ItemInfo> list, final UninstallApp.UninstallDialogThread uninstallDialogThread) {
        // Without the runnable there is nothing to run on OK, so no dialog is shown.
        if (uninstallDialogThread == null) {
            log.error("lose uninstallDialogThread !");
            return;
        }
        if (MULTI_UNINSTALL_PREVIEW_DIALOG != null) {
            log.error("MULTI_UNINSTALL_PREVIEW_DIALOG is not null");
            return;
        }
        // The flags are reset because an instance may show several previews in turn.
        clickOk = false;
        clickCancel = false;
        Context mThemeContext = new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light);
        LayoutInflater mInflater = LayoutInflater.from(mThemeContext);
        GridView gridView = (GridView) mInflater.inflate(ResIds.layout.multi_uninstall_dialog, null);
        AppAdapter adapter = new AppAdapter(list);
        gridView.setAdapter(adapter);
        // Rows are a ceiling division by three columns: 7 items give 7 / 3 = 2, plus 1 for the
        // remainder, so 3 rows.
        int size = list.size();
        int rowCount = size / 3;
        if (size % 3 != 0) {
            rowCount ++;
        }

        // Up to three rows wrap their content. With more, the height is fixed to three 64dp rows
        // plus 48dp above and below: 10 items give 4 rows, capped to 3, so 192 + 96 = 288dp, which
        // at density 2.0 gives (int) 576.5 = 576 px.
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (rowCount > 3) {
            log.error("rowCount = "+rowCount);
            rowCount = 3;
            int itemHeight = 64;
            int valueFrom = 48;
            int valueTo = 48;
            int valueItem = itemHeight * rowCount;
            int value = valueItem + valueFrom + valueTo;
            float scale = mContext.getResources().getDisplayMetrics().density;
            height = (int)(value * scale + 0.5f);
        }

        // The computed height bounds the grid inside this wrapper; rows beyond it are reached by
        // the grid's own scrolling.
        LinearLayout view = new LinearLayout(mContext);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        view.addView(gridView, parms);

        MULTI_UNINSTALL_PREVIEW_DIALOG = new AlertDialog.Builder(mThemeContext)
                .setTitle(ResIds.string.uninstall_multi_app_preview_dialog_title)
                .setView(view)
                .setPositiveButton(ResIds.string.ok, new DialogInterface.OnClickListener() {
                    // clickOk is set before the runnable runs, so the dismiss that follows skips
                    // the cancel event.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clickOk = true;
                        Launcher launcher = Launcher.getInstance();
                        if (launcher != null) {
                            launcher.runOnUiThread(uninstallDialogThread);
                        }
                    }
                })
                .setNegativeButton(ResIds.string.cancel, new DialogInterface.OnClickListener() {
                    // Marks a Cancel-button close; the dismiss listener decides whether to report
                    // it.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clickCancel = true;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Covers closing by the back key, which calls no button listener.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clickCancel = true;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the static field allows the next preview to be shown. Because
                        // clickCancel is set just before the test, the cancel event is sent on
                        // every dismiss where OK was not pressed; clickCancel is then reset.
                        MULTI_UNINSTALL_PREVIEW_DIALOG = null;
                        clickCancel = true;
                        if (clickCancel && !clickOk) {
                            log.error("MultiUninstallDialog cancel");
                            clickCancel = false;
                            mUninstallApp.createCancelActionEvent(2).send(0.0F);
                        }
                    }
                })
                .create();

        // Shows the dialog on the UI thread, since this method is only reached through
        // runOnUiThread.
        MULTI_UNINSTALL_PREVIEW_DIALOG.show();
    }

    /**
     * Backs the grid with the caller's list as given; item ids are simply positions.
     */
    private class AppAdapter extends BaseAdapter {
        private List<ItemInfo> list;

        public AppAdapter(List<ItemInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ItemInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemInfo item = getItem(position);
            ViewHolder view;
            // A recycled row is reused when it is a LinearLayout, whose tag holds its ViewHolder;
            // otherwise a new row is inflated and given a holder.
            if (convertView != null && (convertView instanceof LinearLayout)) {
                view = (ViewHolder) convertView.getTag();
            } else {
                LinearLayout app = (LinearLayout) LayoutInflater.from(mContext).inflate(
                        ResIds.layout.multi_uninstall_preview_item, null);
                view = new ViewHolder();
                view.view = app;
                view.appIcon = (ImageView) app.findViewById(ResIds.id.app_icon);
                view.appName = (TextView) app.findViewById(ResIds.id.app_name);
                app.setTag(view);
            }

            view.setItemInfo(item);
            log.error("getView index [" + position + "], [" + item.title + "]");
            return view.view;
        }
    }

    private class ViewHolder {
        public View view;
        public ImageView appIcon;
        public TextView appName;

        public ViewHolder() {
        }

        /**
         * Item type 0 takes the icon of the installed activity whose class name equals
         * componentName; if several match, the last one wins. Type 1 decodes the stored icon data.
         * Other types, or no match, leave a recycled row's previous icon and title in place.
         */
        public void setItemInfo(ItemInfo item) {
            Drawable d = null;
            if (item.itemType == 0) {
                String pkg = item.packageName;
                String clsName = item.componentName;
                List<ResolveInfo> resolves = Utils.findActivitiesForPackage(mContext, pkg);
                for (ResolveInfo ri : resolves) {
                    String name = ri.activityInfo.name;
                    if (clsName != null && clsName.equals(name)) {
                        PackageManager pm = mContext.getPackageManager();
                        d = ri.loadIcon(pm);
                    }
                }
            } else if (item.itemType == 1) {
                d = Utils.iconDataToDrawable(item.iconData, item.title);
            }
            if (d != null)
                appIcon.setBackground(d);
            if (item.title != null)
                appName.setText(item.title);
        }
    }
}
