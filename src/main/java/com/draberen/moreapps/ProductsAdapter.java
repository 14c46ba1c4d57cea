/*
 * Backs a list of other apps, each row showing an icon, a name and a description, plus one button
 * that either opens the app when it has a launcher activity or else obtains it. An AppInfoList
 * held for the adapter's life is the shared state. init or updateAppList fills it,
 * initActiveStatus marks entries whose packages have launcher activities and records their
 * activity class, and the host's own package entry is then removed. updateAppState lets callers
 * flip one entry's state later. Button clicks route to startApp, to a store details page, or to
 * downloadApp, which picks a direct download, a confirmation dialog or a pending task by network
 * type.
 */
package com.draberen.moreapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.libmoreapps.R;
import com.draberen.moreapps.download.AppDownloader;
import com.draberen.moreapps.download.DownloadPending;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds every entry shown; rows index straight into it, so getCount and getView always agree
     * on size.
     */
    private AppInfoList mAppInfoList;
    /**
     * Read once at construction; when true, uninstalled entries open a store details page instead
     * of being downloaded here.
     */
    private boolean isGooglePlayVersion;

    public ProductsAdapter(Context context) {
        mContext = context;
        mAppInfoList = new AppInfoList(mContext);
        isGooglePlayVersion = SmartisanAppUtils.isGooglePlayChannel(context);
    }

    /**
     * Call before the list is shown. The list must be filled before active status is matched
     * against it, and the self entry is cleared last so the host app does not appear in its own
     * list.
     */
    public void init() {
        mAppInfoList.initList();
        initActiveStatus();
        mAppInfoList.clearAppInfoSelf(mContext.getPackageName());
    }

    /**
     * Matches every launcher activity on the device against every entry, so the cost grows with
     * launchers times entries. An entry is only ever set active here, never cleared, so an old
     * active flag stays until updateAppState resets it. If a package has several launcher
     * activities, the class name of the last one returned is kept.
     */
    private void initActiveStatus() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String existPkg = info.activityInfo.packageName;
                for (int i = 0; i < mAppInfoList.size(); i++) {
                    AppInfoList.AppInfo appInfo = mAppInfoList.get(i);
                    if (existPkg.equals(appInfo.mPackageName)) {
                        mAppInfoList.setClassName(appInfo.mPackageName, info.activityInfo.name);
                        appInfo.mIsActive = true;
                    }
                }
            }
        }
    }

    /**
     * Returns true when an entry with that package was found and updated, and false for an empty
     * name or an unknown package. Only the first matching entry is changed. Activating looks the
     * launcher class up again; deactivating clears it to null.
     */
    public boolean updateAppState(String packageName, boolean state) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < mAppInfoList.size(); i++) {
                AppInfoList.AppInfo info = mAppInfoList.get(i);
                if (packageName.equals(info.mPackageName)) {
                    info.mIsActive = state;
                    if (info.mIsActive) {
                        setClassName(packageName);
                    } else {
                        mAppInfoList.setClassName(packageName, null);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty list is ignored and the current entries stay; otherwise the same three steps
     * as init run in the same order.
     */
    public void updateAppList(ArrayList<AppInfoList.AppInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            mAppInfoList.updateList(infoList);
            initActiveStatus();
            mAppInfoList.clearAppInfoSelf(mContext.getPackageName());
        }
    }

    /**
     * Narrows the launcher query to one package and stores the first matching activity's class
     * name; if the package has no launcher activity, the stored class name is left unchanged.
     */
    private void setClassName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(pkgName);
            List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    String existPkg = info.activityInfo.packageName;
                    if (existPkg.equals(pkgName)) {
                        mAppInfoList.setClassName(pkgName, info.activityInfo.name);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The component comes from the class name recorded by initActiveStatus or setClassName;
     * NEW_TASK lets the start work when mContext is not an activity.
     */
    private void startApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(mAppInfoList.getComponentName(packageName));
        mContext.startActivity(intent);
    }

    /**
     * Nothing happens for an empty name or an entry without a download location. With a location,
     * network type 1 downloads at once, 2 asks first through showDialog, and 0 queues the download
     * as pending and shows a toast; any other value does nothing.
     */
    private void downloadApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            String location = mAppInfoList.getDownloadLocation(packageName);
            int networkType = SmartisanAppUtils.getNetworkType(mContext);
            if (location != null) {
                if (networkType == 1) {
                    AppDownloader downloader = new AppDownloader(mContext);
                    downloader.DownloadApk(packageName, location);
                } else if (networkType == 2) {
                    showDialog(packageName, location);
                } else if (networkType == 0) {
                    DownloadPending.addDownloadTask(mContext, packageName, location);
                    String noNetworkMsg = mContext.getString(R.string.download_no_net);
                    Toast.makeText(mContext, noNetworkMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The parameters are copied into final locals so the anonymous listeners can capture them. The
     * themed wrapper gives the dialog the light device-default look whatever the host context's
     * theme is.
     */
    private void showDialog(String pkgName, String loc) {
        final String packageName = pkgName;
        final String location = loc;
        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light))
                .setTitle(mContext.getString(R.string.download_dialog_title))
                .setMessage(mContext.getString(R.string.download_dialog_message))
                .setNegativeButton(
                        mContext.getString(R.string.download_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(mContext.getString(R.string.download_dialog_download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same download call as the immediate path, run only after the
                                // user confirms; cancelling just dismisses without starting
                                // anything.
                                AppDownloader downloader = new AppDownloader(mContext);
                                downloader.DownloadApk(packageName, location);
                                dialog.dismiss();
                            }

                        }
                ).create();
        dialog.show();
    }

    @Override
    public int getCount() {
        return mAppInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when updateAppList replaces the entries.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are, so every field below is set again on each call,
        // not only after inflation.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.product_list_item, null);
        }

        // Background follows position: with five entries, row 0 gets the top shape, row 4 the
        // bottom one and rows 1 to 3 the middle one. A single entry matches position 0 first and
        // so gets the top shape.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.list_item_top);
        } else if (position == mAppInfoList.size() - 1) {
            view.setBackgroundResource(R.drawable.list_item_bottom);
        } else {
            view.setBackgroundResource(R.drawable.list_item_middle);
        }
        AppInfoList.AppInfo item = mAppInfoList.get(position);
        if (item != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.product_app_icon);
            if (imageView != null) {
                imageView.setImageBitmap(item.mImage);
            }
            TextView appName = (TextView) view.findViewById(R.id.product_app_name);
            appName.setText(item.mAppName);
            TextView appDes = (TextView) view.findViewById(R.id.product_app_describe);
            appDes.setText(item.mAppDes);
            Button button = (Button) view.findViewById(R.id.product_app_operation);
            // A new listener is set on every bind, replacing the one a recycled view carried from
            // its previous row, so the click always acts on this row's package.
            final String pkgName = item.mPackageName;
            if (item.mIsActive) {
                button.setText(R.string.app_open_txt);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startApp(pkgName);
                    }
                });
            } else {
                button.setText(R.string.app_install_txt);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Store-channel builds hand off to the details page; other builds go
                        // through the network-dependent logic in downloadApp.
                        if (isGooglePlayVersion) {
                            SmartisanAppUtils.launchDetailsForPackage(
                                    mContext, pkgName);
                        } else {
                            downloadApp(pkgName);
                        }
                    }
                });
            }
        }
        return view;
    }
}
