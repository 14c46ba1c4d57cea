/*
 * Starts whatever a tapped launcher cell stands for. A StartActivity is bound to one Cell and the
 * ItemInfo that cell held at construction. launch either hands an uninstalled item to the
 * launcher's handler, special-cases a few package names, or builds an intent from the item type.
 * Launches go through launchWithCellDownAnimation, which shows the cell's press shadow and starts
 * the activity from its callback on the UI thread via startActivitySafely. Repeated taps within
 * 500 ms of the last accepted launch on the same instance are dropped.
 */
package com.mitara.launcher.actions;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.quicksearchbox.SearchMainActivity;

public class StartActivity {

    private static final LOG log = LOG.getInstance(StartActivity.class);

    /**
     * Captured once from the cell in the constructor; launch works on this reference, not on a
     * fresh read from the cell.
     */
    private ItemInfo mItemInfo;

    /**
     * uptimeMillis of the last launch that passed the debounce; 0 means none yet. Rejected taps do
     * not update it.
     */
    private long mLastStartActivityTime = 0;

    private Cell mCell;

    public StartActivity(Cell cell) {
        this.mCell = cell;
        this.mItemInfo = cell.getItemInfo();
    }

    /**
     * Must run on the GL thread, which verifyThread checks. Clears the newly-installed marker and
     * writes the item back through LauncherModel so the change persists.
     */
    private void removeNewlyInstall() {
        Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
        if (mItemInfo != null && mItemInfo.isNewlyInstalled) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "isNewlyInstalled set false by removeNewlyInstall, name [" + mItemInfo.title + "], pkg [" + mItemInfo.packageName + "], cmp [" + mItemInfo.componentName + "]");
            }
            mItemInfo.isNewlyInstalled = false;
            LauncherModel.setItemInfo(mItemInfo);
        }
    }

    public void launch() {
        if (mItemInfo != null) {
            // Uninstalled items are not launched. Instead, the launcher's handler receives message
            // 111 with the pair {item, null}, and nothing happens if no Launcher instance exists.
            if (!mItemInfo.installed) {
                log.error("DEBUG", mItemInfo.title + " is not installed, handle install process ?");
                if (Launcher.getInstance() != null) {
                    Message msg = Launcher.getInstance().getMyHandler().obtainMessage();
                    msg.what = 111;
                    Object[] param = {mItemInfo, null};
                    msg.obj = param;
                    Launcher.getInstance().getMyHandler().sendMessage(msg);
                }
                return;
            }
            if (mItemInfo.isNewlyInstalled) {
                removeNewlyInstall();
            }
            long now = SystemClock.uptimeMillis();
            // Example: if the last accepted launch was at 10000 ms, a tap at 10300 ms gives a gap
            // of 300 and is rejected; a tap at 10600 ms passes and becomes the new reference time.
            if (mLastStartActivityTime != 0 && Math.abs(now - mLastStartActivityTime) < 500) {
                if (Math.abs(now - mLastStartActivityTime) < 500) {
                    log.error("launch app reject, time too close");
                    return;
                }
            } else {
                mLastStartActivityTime = now;
                Intent intent = new Intent();
                String pkg = mItemInfo.packageName;
                String cmp = mItemInfo.componentName;
                byte itemType = mItemInfo.itemType;
                // When no weather launch intent is available, this branch falls through the chain
                // and reaches showWeatherInfoToast at the end of the method; every other path
                // returns before it.
                if ("com.mitara.weather".equals(pkg)) {
                    Intent appIntent = Utils.getAvailableWeatherLaunchIntent(Launcher.getInstance());
                    if (appIntent != null) {
                        launchWithCellDownAnimation(appIntent, true);
                        return;
                    }
                } else if ("com.draberen.contacts".equals(pkg)) {
                    Intent appIntent = new Intent(Intent.ACTION_DIAL);
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchWithCellDownAnimation(appIntent, true);
                    return;

                } else {
                    log.error("launch app [" + pkg + "] [" + itemType + "]");

                    // Type 0 is an application entry started as MAIN/LAUNCHER. The settings and
                    // search packages are opened as in-process activities with SINGLE_TOP instead
                    // of their stored component.
                    if (itemType == 0) {
                        if ("com.mitara.home.settings".equals(pkg)) {
                            intent.setClassName("com.mitara.home", "com.mitara.home.settings.view.SettingMainActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else if ("com.mitara.quicksearchbox".equals(pkg)) {
                            LauncherAgent.event("A260009");
                            intent.setClass(Launcher.getInstance(), SearchMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            intent.setComponent(new ComponentName(pkg, cmp));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        }
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    } else if (itemType == 1) {
                        ShortcutInfo info = (ShortcutInfo) mItemInfo;
                        if (info.intent == null) {
                            log.error("warning intent is null");
                        }
                        intent = new Intent(info.intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        throw new IllegalArgumentException("launch error, unknown item type ["+mItemInfo.itemType+"]");
                    }
                    final boolean useFlipAnim = Constants.ENABLE_LAUNCH_FLIP_ANIMATION;
                    log.error("DEBUG", "launchApplication useFlipAnim [" + useFlipAnim + "]");
                    // The cell highlight is kept during the press shadow only when both the flip
                    // animation flag and the board flag are set.
                    if (useFlipAnim && Constants.IS_U1_BOARD) {
                        launchWithCellDownAnimation(intent, false);
                    } else {
                        launchWithCellDownAnimation(intent, true);
                    }
                    return;
                }
            }
            Utils.showWeatherInfoToast();
        }
    }

    /**
     * pkg and cmp are only checked for null; the intent built always targets SearchMainActivity,
     * and no press shadow is shown.
     */
    public static void launchByName(String pkg, String cmp) {
        if (pkg != null && cmp != null) {
            Intent intent = new Intent();
            LauncherAgent.event("A260009");
            intent.setClass(Launcher.getInstance(), SearchMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivitySafely(intent);
        }
    }

    /**
     * The activity is started only from the callback given to showCellClickShadow, so the launch
     * happens when MainView runs that callback.
     */
    private void launchWithCellDownAnimation(final Intent intent, boolean ignoreHighlight) {
        MainView.getInstance().showCellClickShadow(this.mCell, ignoreHighlight, new Runnable() {
            @Override
            public void run() {
                startActivitySafely(intent);
            }
        });
    }

    /**
     * Posts to the UI thread, which startActivity and the toast need. On success, the shadow is
     * hidden after 5000 ms, but only if the launcher has focus by then. On any failure it is
     * hidden at once, and a missing activity also shows a toast.
     */
    private static void startActivitySafely(final Intent intent) {
        final Launcher launcher = Launcher.getInstance();
        launcher.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    launcher.startActivity(intent);
                    launcher.overridePendingTransition(R.anim.wallpaper_close_enter,
                            R.anim.wallpaper_close_exit);
                    launcher.getMyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (launcher.mHasFocus) {
                                MainView.getInstance().hideCellClickShadow();
                            }
                        }
                    }, 5000);
                } catch (ActivityNotFoundException e) {
                    MainView.getInstance().hideCellClickShadow();
                    Toast.makeText(launcher, ResIds.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    log.error("Unable to launch. intent=" + intent + " " + e.getMessage());
                } catch (Exception e) {
                    MainView.getInstance().hideCellClickShadow();
                    e.printStackTrace();
                }
            }
        });
    }

    private void startActivityForFlipAnimation(Intent intent) {
        startActivitySafely(intent);
    }
}
