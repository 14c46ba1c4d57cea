/*
 * Shows a non-cancelable dialog asking users of an older system version to upgrade, and opens a
 * package-specific web page when they accept. notifyIfUpdatable is the entry point: it reads the
 * OS version from the system build.prop, and only below 2.5.8 does it set the event-ID prefix,
 * initialise the Agent tracker and build or reshow the dialog. The prefix must be set before
 * createDialog, because showing the dialog logs an event only when the prefix is non-null.
 */
package com.draberen.updater;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.draberen.trackerlib.Agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class OsUpdateNotifer {
    private static final int COMMON_EVT_ID_SHOW_DLG = 8000;
    /**
     * "A" followed by the app id from UpdateUtils; null until an upgrade has been found needed.
     */
    private String mEvtIdPrefix;
    /**
     * Built on first use and reused, so repeat calls do not stack dialogs.
     */
    private AlertDialog mDialog;

    private void initAgent(Context context) {
        Agent.getInstance().init((Application) context.getApplicationContext());
    }

    public void notifyIfUpdatable(Context context) {
        if (isMitaRaNeedUpgrade()) {
            mEvtIdPrefix = "A" + UpdateUtils.getSmartisanAppId(context);
            initAgent(context);
            createDialog(context);
        }
    }

    /**
     * Returns false when the manufacturer differs from the fixed value, when build.prop is
     * unreadable or empty, or when the version property is absent.
     */
    private boolean isMitaRaNeedUpgrade() {
        if (Build.MANUFACTURER.equals("smartisan")) {
            Properties prop = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(Environment.getRootDirectory(),
                        "build.prop"));
                prop.load(fis);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (prop.size() > 0) {
                String osVersion = prop.getProperty("ro.smartisan.version", null);
                if (osVersion != null) {
                    // Drops any suffix after the first hyphen, then splits on dots: "2.5.7-beta"
                    // becomes [2, 5, 7]. A part that fails to parse stays 0.
                    String[] versionCodes = osVersion.split("-")[0].split("\\.");
                    int[] vCode = new int[versionCodes.length];
                    for (int i = 0; i < versionCodes.length; ++i) {
                        try {
                            vCode[i] = Integer.parseInt(versionCodes[i]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // upgrade is needed for versions below 2.5.8
                    if (vCode[0] > 2) {
                        return false;
                    } else if (vCode[0] == 2 && vCode[1] > 5) {
                        return false;
                    } else if (vCode.length >= 3 && vCode[0] == 2 && vCode[1] == 5
                            && vCode[2] >= 8) {
                        return false;
                    } else {
                        // Reached for [2, 5, 7] or [1, 9, 9]; a two-part version such as [2, 5]
                        // also lands here, since the third-part test needs at least three parts.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void createDialog(final Context context) {
        if (mDialog == null) {
            // app dialog theme
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 0x7f0a0180);
            mDialog = builder
                    .setTitle(R.string.os_update_dlg_title)
                    .setMessage(R.string.os_update_dlg_msg)
                    .setNegativeButton(R.string.os_update_dlg_cancel_btn, null)
                    .setPositiveButton(R.string.os_update_dlg_ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUpdateUrl(context);
                        }
                    }).create();
            // Together these keep the dialog up until a button is pressed; the negative button has
            // no listener and only dismisses it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
            if (mEvtIdPrefix != null) {
                // The ID is the prefix plus 8000 as text: app id 12 gives "A128000". flush sends
                // it right away.
                Agent.getInstance().onEvent(mEvtIdPrefix + COMMON_EVT_ID_SHOW_DLG);
                Agent.getInstance().flush();
            }
        }
    }

    private void openUpdateUrl(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // Limiting the intent to one browser package means that where it is absent,
            // ActivityNotFoundException is caught below and nothing is shown.
            intent.setPackage("com.android.browser");
            intent.setData(Uri.parse(getUpdateUrl(context)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three known package names get a tracking URL whose query differs only in utm_source; any
     * other package gets the plain default address.
     */
    private String getUpdateUrl(Context context) {
        String pkgName = context.getApplicationContext().getPackageName();
        String url = "http://gx.vendor.example";
        if ("com.draberen.reader".equals(pkgName)) {
            url = "http://www.vendor.example/apps/gx.html?utm_source=%E9%94%A4%E5%AD%90%E9%98%85%E8%AF%BB&utm_medium=%E6%9B%B4%E7%BB%86%E6%8F%90%E7%A4%BA%E6%A1%86&utm_campaign=258OS%E5%8D%87%E7%BA%A7";
        } else if ("com.mitara.bbs".equals(pkgName)) {
            url = "http://www.vendor.example/apps/gx.html?utm_source=%E9%94%A4%E5%AD%90%E8%AE%BA%E5%9D%9B&utm_medium=%E6%9B%B4%E7%BB%86%E6%8F%90%E7%A4%BA%E6%A1%86&utm_campaign=258OS%E5%8D%87%E7%BA%A7";
        } else if ("com.mitara.drivingmode".equals(pkgName)) {
            url = "http://www.vendor.example/apps/gx.html?utm_source=%E9%94%A4%E5%AD%90%E9%A9%BE%E9%A9%B6&utm_medium=%E6%9B%B4%E7%BB%86%E6%8F%90%E7%A4%BA%E6%A1%86&utm_campaign=258OS%E5%8D%87%E7%BA%A7";
        }
        return url;
    }
}
