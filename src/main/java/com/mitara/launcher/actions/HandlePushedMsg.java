/*
 * Handles a pushed update message by parsing it and holding the result for a later dialog.
 * handleMsg parses the intent's "data" extra into the static updateInfo and sets needShowDialog
 * from needUpdate. showDialog later builds an alert on the launcher's UI thread whose OK button
 * opens the updater's UpdatesCheck activity with custom transition animations. Both static fields
 * are the only link between the two calls, so handleMsg must run first, and every call to it
 * resets them before parsing.
 */
package com.mitara.launcher.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;

import org.json.JSONObject;

public class HandlePushedMsg {

    private static final LOG log = LOG.getInstance(HandlePushedMsg.class);
    private static final String PRODUCT_NAME = "ro.product.name";
    private static final String PRODUCT_MODEL = "ro.product.model";
    private static final String DATE_UTC = "ro.build.date.utc";

    /**
     * Last successfully parsed message, or null after a blank, malformed or rejected push;
     * showDialog reads it when its runnable runs.
     */
    public static UpdateInfo updateInfo = null;
    public static boolean needShowDialog = false;

    public static void handleMsg(Intent intent) {
        log.error("DEBUG", "handleMsg begin");
        // Resetting first means a failed parse never leaves the previous message behind for
        // showDialog.
        updateInfo = null;
        needShowDialog = false;
        if (intent == null) {
            log.error("DEBUG", "handleMsg return by intent is null");
            return;
        }
        String msg = intent.getStringExtra("data");
        // A blank body is only logged; parsing still runs, and toInfo's catch turns the resulting
        // parse error into null, which ends the method below.
        if (msg == null || msg.trim().length() == 0) {
            log.error("DEBUG", "handleMsg return by empty body");
        }
        updateInfo = UpdateInfo.toInfo(msg);
        if (updateInfo == null) {
            log.error("DEBUG", "handleMsg return by parse body error");
            return;
        }
        needShowDialog = needUpdate();
    }

    public static void showDialog() {
        // The dialog is built inside the posted runnable, so updateInfo is read when the UI thread
        // runs it, not at the time of the call.
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateInfo == null) {
                    log.error("DEBUG", "showDialog return by updateInfo is null");
                    return;
                }
                String title = updateInfo.title;
                ContextThemeWrapper context = new ContextThemeWrapper(Launcher.getInstance(), android.R.style.Theme_DeviceDefault_Light);
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(updateInfo.content)
                .setTitle(title)
                .setPositiveButton(ResIds.string.confirm_ota_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Launcher launcher = Launcher.getInstance();
                                if (launcher != null) {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.mitara.updater", "com.mitara.updater.UpdatesCheck");
                                    intent.setAction(Intent.ACTION_MAIN);
                                    // The activity options carry the given enter and exit
                                    // animations for the transition into the updater.
                                    Bundle options = launcher.createActivityOptions(ResIds.anim.wallpaper_close_enter, ResIds.anim.wallpaper_close_exit);
                                    launcher.startActivity(intent, options);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                })
                                .create();
                    alertDialog.show();
                    // Cleared only after the dialog has been shown; an early return for null
                    // updateInfo leaves it unchanged.
                    needShowDialog = false;
            }
        });
    }

    private static boolean needUpdate() {
        return false;
    }

    /**
     * Parsed form of a push: the OTA name, model and utc plus the dialog title and message text.
     */
    private static class UpdateInfo {
        public long utc;
        public String name;
        public String model;
        public String title;
        public String content;

        /**
         * Expects {"body":{"content":..,"title":..,"ota_info":{"utc":..,"model":..,"name":..}}}
         * with utc as a numeric string. A missing key or a non-numeric utc throws, which is
         * printed and yields null. Note that info.title ends up with the JSON "title" and
         * info.content with the JSON "content", by way of the swapped local names.
         */
        public static UpdateInfo toInfo(String body) {
            try {
                JSONObject msg = new JSONObject(body);
                JSONObject body_json = msg.getJSONObject("body");
                String updateTitle = body_json.getString("content");
                String updateBody = body_json.getString("title");
                JSONObject ota_info = body_json.getJSONObject("ota_info");
                long utc = Long.parseLong(ota_info.getString("utc"));
                String model = ota_info.getString("model");
                String name = ota_info.getString("name");
                // A message is rejected only when both texts are blank. For example, title "" with
                // content "New build" passes, and then name and model must each be non-blank.
                if ((updateBody == null || updateBody.trim().length() == 0)
                        && (updateTitle == null || updateTitle.trim().length() == 0)) {
                    log.error("DEBUG", "both title and content is null");
                    return null;
                }
                if (name == null || name.trim().length() == 0) {
                    log.error("DEBUG", "ota_info name is null");
                    return null;
                }
                if (model == null || model.trim().length() == 0) {
                    log.error("DEBUG", "ota_info model is null");
                    return null;
                }
                UpdateInfo info = new UpdateInfo();
                info.utc = utc;
                info.name = name;
                info.model = model;
                info.title = updateBody;
                info.content = updateTitle;
                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
