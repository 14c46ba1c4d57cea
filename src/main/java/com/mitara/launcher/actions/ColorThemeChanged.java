/*
 * Carries out a theme change triggered by a colour value in an Intent, and provides the animation
 * start that the four-finger slide also uses. handleChangeTheme maps the colour to a theme id and,
 * when that theme differs from the current one and its package is installed, sends the id on the
 * launcher handler as message 17. handleMessageForColorThemeChanged dismisses the page title
 * dialog and builds message 18, sending it at once when the launcher is home and otherwise going
 * home and keeping it in changeThemeMessage. handleMessageForChangeTheme stores the theme,
 * requests the change animation and calls prepareAndStartChangeTheme, which locks input and
 * finally asks the launcher to apply the theme.
 */
package com.mitara.launcher.actions;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ChangeThemeHandler.RequireChangeFrom;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeItemActivity;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.EditTitleDialog;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.Event;
import com.mitara.smengine.World;

import java.util.List;

public class ColorThemeChanged {
    private static final LOG log = LOG.getInstance(ColorThemeChanged.class);
    /**
     * Holds the pending change message built by handleMessageForColorThemeChanged;
     * handleMessageForChangeTheme clears it when it runs.
     */
    public static Message changeThemeMessage = null;

    public static void handleChangeTheme(Intent intent) {
        if (intent == null) {
            return;
        }

        // An extra with value -1 is treated the same as a missing one.
        int color = intent.getIntExtra("color", -1);
        if (color == -1) {
            log.error("DEBUG", "handleChangeTheme color is -1");
            return;
        }

        String theme = ThemeManager.getThemeIdByColor(color);
        if (theme == null) {
            log.error("DEBUG", "can't find theme by color [" + color + "]");
            return;
        }

        Theme currentTheme = ThemeManager.getCurrentTheme(LauncherApplication.getInstance());
        if (currentTheme == null) {
            log.error("DEBUG", "currentTheme is null");
            return;
        }

        if (theme.equals(currentTheme.mId)) {
            log.error("DEBUG", "current theme is same ! [" + theme + "]");
            return;
        }

        if (Launcher.getInstance() == null) {
            log.error("DEBUG", "launcher is null !!");
            return;
        }

        // check, if the theme is not installed, let the user download it!
        Theme themeObj = ThemeManager.getThemeById(theme);
        // A known theme whose package lookup fails counts as not installed, and the download
        // screen opens instead of a switch. If themeObj or its package is null, the change goes
        // ahead.
        if (themeObj != null) {
            String pkg = themeObj.mPackage;
            if (pkg != null) {
                PackageInfo info = null;
                try {
                    info = LauncherApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
                } catch (Exception e) {
                }
                if (info == null) {
                    showThemeItemActivity(themeObj);
                    return;
                }
            }
        }

        Handler handler = Launcher.getInstance().getMyHandler();
        // Removing any queued message 17 first means only the latest colour request survives when
        // several arrive quickly.
        handler.removeMessages(17);
        Message message = handler.obtainMessage(17);
        message.obj = theme;
        handler.sendMessage(message);
    }

    /**
     * Started from the application context, hence FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK clears the
     * existing task before the activity starts.
     */
    private static void showThemeItemActivity(final Theme theme) {
        Intent intentdownload = new Intent(Launcher.getInstance(),
                ThemeItemActivity.class);
        intentdownload.setAction("android.intent.action.MAIN");
        intentdownload.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentdownload.putExtra("extra_theme_package", theme.mPackage);
        intentdownload.putExtra("extra_component_id", theme.mId);
        intentdownload.putExtra("extra_theme_name", theme.mName);
        LauncherApplication.getInstance().startActivity(intentdownload);
    }

    public static void handleMessageForColorThemeChanged(Message msg) {
        log.error("DEBUG", "MESSAGE_COLOR_THEME_CHANGED begin !");

        if (msg == null) {
            return;
        }

        String targetThemeId = (String) msg.obj;
        if (targetThemeId == null) {
            log.error("DEBUG", "targetThemeId is null");
            return;
        }

        Handler handler = Launcher.getInstance().getMyHandler();

        // prepare changeThemeMessage
        changeThemeMessage = null;
        if (changeThemeMessage == null) {
            Message message = new Message();
            message.what = 18;
            message.obj = targetThemeId;
            changeThemeMessage = message;
        }

        EditTitleDialog titleDiag = Launcher.getInstance().getEditPageTitleDialog();
        if (titleDiag != null) {
            titleDiag.dismiss();
        }

        // When the launcher is home, message 18 is sent now; otherwise the launcher is sent home
        // and the message stays in changeThemeMessage without being sent here.
        if (Utils.isHome(Launcher.getInstance())) {
            handler.sendMessage(changeThemeMessage);
        } else {
            Launcher.toHome(Launcher.getInstance());
        }
    }

    /**
     * msg.obj must hold the target theme id, and a null id throws IllegalArgumentException.
     */
    public static void handleMessageForChangeTheme(Message msg) {
        changeThemeMessage = null;

        String targetThemeId = (String) msg.obj;

        if (null == targetThemeId) {
            throw new IllegalArgumentException("handleChangeTheme error for themeId is null");
        }

        log.error("DEBUG", "MESSAGE_CHANGE_THEME begin ! to theme ==> " + targetThemeId);
        handleChangeThemeBegin(targetThemeId);
    }

    /**
     * Looks the id up among the installed themes and throws if it is absent. A change that is
     * already animating drops this request before anything is stored. Unlike the slide path, the
     * status bar hiding is posted only after the setting has been written.
     */
    private static void handleChangeThemeBegin(String targetThemeId) {
        Theme theme = null;
        List<Theme> deningThemes = ThemeManager.getInstalledThemes(Launcher.getInstance());
        for (Theme entry : deningThemes) {
            if (entry != null) {
                if (entry.mId.equals(targetThemeId)) {
                    theme = entry;
                    break;
                }
            }
        }

        if (theme == null) {
            throw new IllegalArgumentException("handleChangeTheme error, can't find theme by id [" + targetThemeId + "]");
        }

        if (ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
            log.error("DEBUG", "isChangeThemeAnimating return !");
            return;
        }

        String newThemeId = theme.mPackage + ":" + theme.mId;

        boolean bSucceed = ThemeManager.storeNewThemeToCurrent(LauncherApplication.getInstance(), newThemeId);
        if (!bSucceed) {
            log.error("Store new theme to current failed");
            return;
        }

        ChangeThemeHandler.getInstance().requireChangeThemeAnim(RequireChangeFrom.PHONE_BACK_COLOR);
        LauncherSettings.updateSetting("launcher_theme", theme.mId);
        LauncherApplication.getInstance().getProxy().setEnableStatusbarMessage(false);
        Launcher.getInstance().getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                Utils.hideStatusBar(Launcher.getInstance());
            }
        });

        prepareAndStartChangeTheme(theme);
    }

    /**
     * The final step shared by both trigger paths. The animation scale and the cover are set up
     * immediately. The Event then either completes the change without animation (when
     * ChangeThemeHandler declines it, or the page mode is still multi-page after the switch to
     * single) or locks hard keys and touch, marks the animation started and schedules the actual
     * switch.
     */
    public static void prepareAndStartChangeTheme(final Theme theme) {
        if (theme == null) {
            log.error("DEBUG", "theme is null, so return");
            return;
        }

        Launcher.getInstance().restoreAnimationScale(1);

        ChangeThemeHandler.getInstance().prepareChangeThemeCover(null);

        Event event = new Event(100) {
            @Override
            public void run() {
                ChangeThemeHandler logicHandler = ChangeThemeHandler.getInstance();

                if (!logicHandler.shouldDoChangeThemeAnim()) {
                    logicHandler.forceCompleteChangeTheme();
                    return;
                }

                MainView mainView = MainView.getInstance();
                mainView.setModeToSingleForChangeTheme();

                if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                    log.error("DEBUG", "current page mode is multi page mode, can't change theme, so return");
                    logicHandler.forceCompleteChangeTheme();
                    return;
                }

                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();
                logicHandler.setChangeThemeAnimStart();

                changeThemeWhenChangePhoneBackColor(theme);
            }
        };

        event.send(0);
        // Requests a GL view update right after the Event is queued.
        World.getInstance().updateGLView();
    }

    /**
     * Resolves the theme_changing string by name from the com.mitara.home resources at run time,
     * then passes the theme and that text to Launcher.changeTheme 10 ms later on the launcher
     * handler.
     */
    private static void changeThemeWhenChangePhoneBackColor(final Theme theme) {
        Handler handler = Launcher.getInstance().getMyHandler();

        final Runnable switchCurTheme = new Runnable() {
            @Override
            public void run() {
                Launcher launcher = Launcher.getInstance();
                Resources res = launcher.getResources();
                int theme_changing = res.getIdentifier("theme_changing", "string", "com.mitara.home");
                String changeText = res.getString(theme_changing);
                launcher.changeTheme(theme, changeText);
            }
        };

        handler.postDelayed(switchCurTheme, 10);
    }
}
