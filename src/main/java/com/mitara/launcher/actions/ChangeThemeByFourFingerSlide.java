/*
 * Switches the launcher to the next or previous installed theme in response to a four-finger
 * slide, or to a given theme through switchTheme. fingerSlide guards against re-entry with the
 * shared THEME_CHANGING flag and verifyStatus. fingerSlideImpl then picks the neighbouring theme
 * with wrap-around, stores it as current and hands it to
 * ColorThemeChanged.prepareAndStartChangeTheme. Both paths post a theme-changing dialog 300 ms
 * ahead and hide the status bar on the launcher handler, and removeDialogTask undoes both on an
 * early exit. With fewer than two installed themes, a dialog offers to open the theme download
 * screen instead.
 */
package com.mitara.launcher.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.launcher.InvisibleApi;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ChangeThemeHandler.RequireChangeFrom;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeItemActivity;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeThemeByFourFingerSlide {
    private static final LOG log = LOG.getInstance(ChangeThemeByFourFingerSlide.class);
    /**
     * Shared by both entry points: set before a change starts, then cleared either on an early
     * return or by a delayed Event once the change has been handed off. It is volatile so that a
     * value written on one thread is seen by readers on others.
     */
    public static volatile boolean THEME_CHANGING = false;

    /**
     * isRight selects the next theme in the installed list and false selects the previous one; the
     * call returns at once while another change is still in flight.
     */
    public static void fingerSlide(boolean isRight) {
        if (THEME_CHANGING) {
            log.error("DEBUG", "fingerSlide return by THEME_CHANGING true");
            return;
        }

        if (!verifyStatus()) {
            log.error("DEBUG", "fingerSlide verifyStatus return false");
            return;
        }

        // Set before the work starts so that a second slide arriving meanwhile is dropped;
        // fingerSlideImpl returns false on the paths that leave the flag for this method to clear.
        THEME_CHANGING = true;

        boolean run = fingerSlideImpl(isRight);
        if (!run) {
            THEME_CHANGING = false;
        }
    }

    /**
     * Returns true only once a change has been started, after which the flag is cleared by the
     * Event queued at the end. Returns false when the list is too short or storing fails. Throws
     * IllegalArgumentException when no target theme can be resolved.
     */
    private static boolean fingerSlideImpl(boolean isRight) {
        // Posted 300 ms ahead, so the progress dialog appears only if the change is still pending
        // by then, and only while ChangeThemeHandler still wants the change animation.
        final Runnable showDialogTask = new Runnable() {
            @Override
            public void run() {
                ChangeThemeHandler logicHandler = ChangeThemeHandler.getInstance();
                if (logicHandler == null || !logicHandler.shouldDoChangeThemeAnim()) {
                    return;
                }

                Launcher launcher = Launcher.getInstance();
                if (launcher == null) {
                    return;
                }

                String changeText = launcher.getString(ResIds.string.theme_changing);
                Launcher.getInstance().showDialogWithoutPostThread(true, changeText);
            }
        };

        Launcher.getInstance().getMyHandler().postDelayed(showDialogTask, 300);
        Launcher.getInstance().getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                Utils.hideStatusBar(Launcher.getInstance());
            }
        });

        List<Theme> deningThemes = ThemeManager.getInstalledThemes(LauncherApplication.getInstance());
        Theme currentTheme = ThemeManager.getCurrentTheme(LauncherApplication.getInstance());
        String currentThemeId = null;
        List<String> installedThemes = new ArrayList<String>();
        Map<String, Theme> themeNames = new HashMap<String, Theme>();

        // Counts the raw list entries, nulls included, before they are filtered below.
        int count = deningThemes.size();
        // Zero or one theme leaves nothing to switch to, so the pending dialog is cancelled and
        // the user is offered the download screen instead.
        if (count == 0 || count == 1) {
            log.error("DEBUG", "fingerSlide return by theme count [" + count + "]");
            removeDialogTask(showDialogTask);
            showDialogDownloadTheme(Launcher.getInstance());
            return false;
        }

        // Ids are collected in list order with null entries skipped, so the index below is a
        // position in this filtered order.
        currentThemeId = currentTheme.mId;
        for (Theme entry : deningThemes) {
            if (entry == null) {
                continue;
            }

            String id = entry.mId;
            installedThemes.add(id);
            themeNames.put(id, entry);
        }

        int index = installedThemes.indexOf(currentThemeId);
        count = installedThemes.size();
        String targetThemeId = null;

        // Wraps at both ends. Example: with ids [a, b, c] and the current theme c at index 2, a
        // right slide gives 2+1=3 >= 3, so a is chosen; a left slide from a at index 0 gives -1 <
        // 0, so c is chosen. If the current id is not in the list, targetThemeId stays null.
        if (index != -1) {
            if (isRight) {
                if (index + 1 >= count) {
                    targetThemeId = installedThemes.get(0);
                } else {
                    targetThemeId = installedThemes.get(index + 1);
                }
            } else {
                if (index - 1 < 0) {
                    targetThemeId = installedThemes.get(count - 1);
                } else {
                    targetThemeId = installedThemes.get(index - 1);
                }
            }
        }

        Theme theme = themeNames.get(targetThemeId);
        // Reached when the current id is absent from the list; the flag is cleared here because
        // the throw bypasses the reset in fingerSlide.
        if (theme == null) {
            removeDialogTask(showDialogTask);
            THEME_CHANGING = false;
            throw new IllegalArgumentException("find theme err");
        }

        // The stored form is the package and the id joined by a colon.
        String newThemeId = theme.mPackage + ":" + theme.mId;
        boolean bSucceed = ThemeManager.storeNewThemeToCurrent(LauncherApplication.getInstance(), newThemeId);
        // Returning false lets fingerSlide clear THEME_CHANGING.
        if (!bSucceed) {
            log.error("Store new theme to current failed");
            removeDialogTask(showDialogTask);
            return false;
        }

        // Records which slide direction requested the change, then persists the id under
        // launcher_theme, disables status bar messages, resets the one-handed window state and
        // starts the change.
        RequireChangeFrom from = isRight ? RequireChangeFrom.FOUR_FINGER_RIGHT : RequireChangeFrom.FOUR_FINGER_LEFT;
        ChangeThemeHandler.getInstance().requireChangeThemeAnim(from);
        LauncherSettings.updateSetting("launcher_theme", theme.mId);
        LauncherApplication.getInstance().getProxy().setEnableStatusbarMessage(false);
        InvisibleApi.resetWindowOneHandedState(Launcher.getInstance().getWindowManager());
        ColorThemeChanged.prepareAndStartChangeTheme(theme);

        // THEME_CHANGING is cleared through this Event rather than directly, so further slides
        // stay blocked until the Event runs.
        Event delayRun = new Event(100) {
            @Override
            public void run() {
                THEME_CHANGING = false;
            }
        };
        delayRun.send(0);

        return true;
    }

    /**
     * Runs the same sequence as the tail of fingerSlideImpl for a theme the caller chooses. It
     * neither checks nor sets THEME_CHANGING first, but clears it on a storing failure and through
     * the closing Event. A null theme returns before anything is posted.
     */
    public static void switchTheme(Theme theme, boolean isRight) {
        if (theme == null) {
            return;
        }

        final Runnable showDialogTask = new Runnable() {
            @Override
            public void run() {
                ChangeThemeHandler logicHandler = ChangeThemeHandler.getInstance();
                if (logicHandler == null || !logicHandler.shouldDoChangeThemeAnim()) {
                    return;
                }

                Launcher launcher = Launcher.getInstance();
                if (launcher == null) {
                    return;
                }

                String changeText = launcher.getString(ResIds.string.theme_changing);
                Launcher.getInstance().showDialogWithoutPostThread(true, changeText);
            }
        };

        Launcher.getInstance().getMyHandler().postDelayed(showDialogTask, 300);
        Launcher.getInstance().getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                Utils.hideStatusBar(Launcher.getInstance());
            }
        });

        String newThemeId = theme.mPackage + ":" + theme.mId;
        boolean bSucceed = ThemeManager.storeNewThemeToCurrent(LauncherApplication.getInstance(), newThemeId);
        if (!bSucceed) {
            log.error("Store new theme to current failed");
            removeDialogTask(showDialogTask);
            THEME_CHANGING = false;
            return;
        }

        RequireChangeFrom from = isRight ? RequireChangeFrom.FOUR_FINGER_RIGHT : RequireChangeFrom.FOUR_FINGER_LEFT;
        ChangeThemeHandler.getInstance().requireChangeThemeAnim(from);
        LauncherSettings.updateSetting("launcher_theme", theme.mId);
        LauncherApplication.getInstance().getProxy().setEnableStatusbarMessage(false);
        InvisibleApi.resetWindowOneHandedState(Launcher.getInstance().getWindowManager());
        ColorThemeChanged.prepareAndStartChangeTheme(theme);

        Event delayRun = new Event(100) {
            @Override
            public void run() {
                THEME_CHANGING = false;
            }
        };
        delayRun.send(0);
    }

    /**
     * Undoes the two posts made at the start of a change. It drops the delayed dialog if that has
     * not run yet, and posts a task that shows the status bar again and hides any dialog already
     * shown.
     */
    private static void removeDialogTask(Runnable removeTask) {
        Launcher.getInstance().getMyHandler().removeCallbacks(removeTask);
        Launcher.getInstance().getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                Utils.showStatusBar(Launcher.getInstance());
                Launcher.getInstance().showDialog(false, null);
            }
        });
    }

    /**
     * Each check rejects a slide that cannot be handled now: no launcher instance, ENABLE_RECEIVER
     * false, multi-page mode active, a change animation already requested, or no current theme.
     */
    private static boolean verifyStatus() {
        if (Launcher.getInstance() == null) {
            log.error("DEBUG", "fingerSlide return by launcher instance is null");
            return false;
        }

        if (!Launcher.getInstance().ENABLE_RECEIVER) {
            log.error("DEBUG", "fingerSlide return by ENABLE_RECEIVER true");
            return false;
        }

        if (Constants.MULTI_PAGE_MODE == Constants.sPageMode) {
            log.error("DEBUG", "fingerSlide return by MULTI_PAGE_MODE true");
            return false;
        }

        if (ChangeThemeHandler.getInstance().isRequireChangeThemeAnim()) {
            log.error("DEBUG", "fingerSlide return by isRequireChangeThemeAnim true");
            return false;
        }

        Theme currentTheme = ThemeManager.getCurrentTheme(LauncherApplication.getInstance());
        if (currentTheme == null) {
            log.error("DEBUG", "fingerSlide return by current theme is null");
            return false;
        }

        return true;
    }

    /**
     * The dialog is built and shown inside a posted task so that it is created on the launcher
     * handler's thread. The positive button opens ThemeItemActivity with the current theme id;
     * cancel only dismisses the dialog.
     */
    private static void showDialogDownloadTheme(final Context context) {
        Runnable showDialogTask = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder downloadThemeDialog = new AlertDialog.Builder(context,
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(R.string.launcher_theme_text)
                        .setMessage(R.string.dlg_msg_download_theme_local_only)
                        .setPositiveButton(R.string.theme_title_bar_btn_download,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_MAIN);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.setClass(context, ThemeItemActivity.class);
                                        intent.putExtra("extra_component_id",
                                                ThemeManager.getCurrentTheme(
                                                        LauncherApplication.getInstance()).mId);
                                        context.startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing.
                            }
                        });
                downloadThemeDialog.show();
            }
        };
        Launcher.getInstance().getMyHandler().post(showDialogTask);
    }
}
