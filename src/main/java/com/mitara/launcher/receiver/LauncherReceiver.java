/*
 * Dispatches launcher broadcasts by action. Download completions are handled at once. Every other
 * intent is held in ApplicationProxy.intentBuffer until a Launcher instance exists with
 * ENABLE_RECEIVER set. handleUnFinishIntent later replays that buffer through onReceive, so held
 * intents pass the same checks again. Package add, change and remove intents update the app model,
 * or theme status for theme packages. Removing the theme in use resets the setting and shows a
 * dialog that switches to the default theme.
 */
package com.mitara.launcher.receiver;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.mitara.expandservice.launcher.actions.PackageAction;
import com.mitara.home.Launcher;
import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.ApplicationProxy;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.actions.ColorThemeChanged;
import com.mitara.launcher.actions.DownloadReceiver;
import com.mitara.launcher.actions.HandlePushedMsg;
import com.mitara.launcher.actions.NumFlagWhiteList;
import com.mitara.launcher.actions.ShortcutAction;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.WeatherView;
import com.mitara.smengine.Event;

public class LauncherReceiver extends BroadcastReceiver{
    private static final LOG log = LOG.getInstance(LauncherReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(LOG.ENABLE_DEBUG){
            log.error("DEBUG", "Launcher onReceive intent = " + intent);
        }
        // Download completions skip the readiness check and are never buffered.
        if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadReceiver.onDownloadComplete(intent);
            return;
        }
        else {
            // Cache the intent while the launcher is not ready to handle it.
            boolean cacheMessageFlag = false;
            // An intent is buffered when there is no Launcher instance or receiving is not yet
            // enabled. handleUnFinishIntent is what drains this buffer.
            if(Launcher.getInstance() != null) {
                if(!Launcher.getInstance().ENABLE_RECEIVER){
                    cacheMessageFlag = true;
                    log.error("Launcher startup, data init running !");
                }
            }else {
                cacheMessageFlag = true;
                log.error("Launcher activity is null !");
            }
            if(cacheMessageFlag) {
                log.error("cache intent : " + intent);
                ApplicationProxy.intentBuffer.add(intent);
                return;
            }
        }
        if(Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // PackageAction sees every package intent before the filters below, including intents
            // for this app's own package and for theme packages.
            PackageAction.handleIntent(intent, context);
            // For package broadcasts the package name is the scheme-specific part of the data URI.
            // Empty names and this app's own package stop here.
            String packageName = intent.getData().getSchemeSpecificPart();
            if(packageName == null || packageName.length() == 0
                    || context.getPackageName().equals(packageName)) {
                return;
            }
            // Theme packages only update theme status and never reach the app-model updates below.
            if(packageName.startsWith("com.mitara.launcher.theme")){
                ThemeManager.updateThemeStatusByAction(intent, packageName);
                if(Launcher.getInstance() != null) {
                    Theme theme = ThemeManager.getThemeByPackageName(packageName);
                    if(theme != null){
                        // The setting is reset only on a real removal, not a replace during an
                        // update, and only for the theme stored in launcher_theme.
                        String curSettingTheme = LauncherSettings.readSetting("launcher_theme", null);
                        // if user uninstall their theme, we will reset it to default theme.
                        if(Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                                && curSettingTheme != null && curSettingTheme.equals(theme.mId)){
                            LauncherSettings.updateSetting("launcher_theme", "smartisan_theme_black");
                            showDialogForThemeUninstalled();
                        }
                    }
                }
                return;
            }
            // EXTRA_REPLACING separates updates from installs and uninstalls. Added with replacing
            // counts as an update. Removed with replacing is ignored, because the platform follows
            // it with an added broadcast for the same package.
            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            log.error("A140", "EXTRA_REPLACING replacing=" + isReplace);
            if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
                if(isReplace){
                    LauncherModel.updateAppPackage(packageName);
                }else{
                    LauncherModel.insertPackage(context, packageName);
                }
            }
            else if(Intent.ACTION_PACKAGE_CHANGED.equals(action)){
                LauncherModel.updateAppPackage(packageName);
            }
            else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                if(!isReplace){
                    LauncherModel.removePackage(packageName);
                }
            }
        }
        else if(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {

        }
        else if("com.android.launcher.action.INSTALL_SHORTCUT".equals(action)) {
            // Install and uninstall shortcut requests use the standard launcher action strings and
            // go to ShortcutAction.
            ShortcutAction.handleInstallShortcut(context, intent);
        }
        else if("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(action)) {
            ShortcutAction.handleUninstallShortcut(context, intent);
        }
        else if("com.mitara.launcher.update_icon".equals(action)) {
            LauncherModel.handleOnUpdateIcon(intent);
        }
        else if("com.mitara.launcher.SORT_ICON".equals(action)) {
        }
        else if("com.mitara.COLOR_THEME_CHANGED".equals(action)) {
            ColorThemeChanged.handleChangeTheme(intent);
        }
        else if("com.draberen.push.MESSAGE_RECEIVE".equals(action)) {
            HandlePushedMsg.handleMsg(intent);
        }
        else if("com.android.providers.downloads.ACTION_SYNC_DATA_FINISH".equals(action)) {
            NumFlagWhiteList.handleIntent(context, intent);
        }else if("com.mitara.weather.data.update".equals(action)) {
            WeatherView.handleIntent(context, intent);
        } else if ("smartisan.alarm.upload.tracker".equals(action)) {
            // Tracker upload alarm: LauncherAgent flushes its collected data.
            log.error("DEBUG", "LauncherReceiver UPLOAD_TRACKER");
            LauncherAgent.flush();
        }
    }

    /**
     * Does nothing when there is no Launcher or the buffer is empty. Otherwise each buffered
     * intent goes to onReceive on a new receiver with the application context, and the buffer is
     * cleared afterwards.
     */
    public static void handleUnFinishIntent() {
        if(Launcher.getInstance() != null && ApplicationProxy.intentBuffer.size() != 0) {
            if(LOG.ENABLE_DEBUG) {
                log.error("handleUnFinishIntent begin !");
            }
            LauncherReceiver receiver = new LauncherReceiver();
            Context context = Launcher.getInstance().getApplicationContext();
            for(Intent intent : ApplicationProxy.intentBuffer) {
                receiver.onReceive(context, intent);
            }
            ApplicationProxy.intentBuffer.clear();
        }
    }

    // Whether the positive button already switched to the default theme
    private boolean isOkRun = false;

    /**
     * First queues an Event that puts MainView into single mode for the theme change, then posts
     * the dialog to the UI thread. The default theme is applied once whichever way the dialog
     * closes. Pressing OK applies it and sets isOkRun, and the dismiss that follows then skips it.
     * Dismissing any other way applies it in the listener.
     */
    private void showDialogForThemeUninstalled() {
        if(Launcher.getInstance() == null) return;

        // switch mode before showing the dialog
        new Event(100){
            @Override
            public void run() {
                MainView mainView = MainView.getInstance();
                if(mainView == null){
                    if(LOG.ENABLE_DEBUG){
                        log.error("onResume, LauncherModel is dirty or theme is changed, but nothing to do, by main view is null");
                    }
                    return;
                }
                mainView.setModeToSingleForChangeTheme();
            }
        }.send(0);

        // The instance is captured before posting; the Runnable checks Launcher.getInstance()
        // again when it runs.
        final Launcher launcher = Launcher.getInstance();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(Launcher.getInstance() == null) return;
                // Reset for each dialog, so an OK on an earlier dialog does not stop this dialog's
                // dismiss handling.
                isOkRun = false;
                // The launcher is wrapped in the light device-default theme so the dialog uses
                // that style.
                Context context = new ContextThemeWrapper(Launcher.getInstance(), android.R.style.Theme_DeviceDefault_Light);
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(ResIds.string.theme_dialog_title)
                        .setMessage(ResIds.string.theme_uninstall_dialog_content)
                        .setPositiveButton(ResIds.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ThemeManager.switchToDefaultTheme();
                                isOkRun = true;
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(!isOkRun){
                                    ThemeManager.switchToDefaultTheme();
                                }
                            }
                        })
                        .create();
                dialog.show();
            }
        };
        // Dialogs must be created and shown on the UI thread, and onReceive may be reached through
        // handleUnFinishIntent from another caller.
        launcher.runOnUiThread(runnable);
    }
}
