/*
 * Runs the launcher's uninstall flow for one dragged cell or for a multi-selection. The items are
 * animated onto the trash, a confirm dialog is shown on the UI thread, and a confirm hands package
 * and shortcut removals to DatabaseUpdater, while a cancel animates the items back to where they
 * came from. Dialog building and button listeners run on the main thread through runOnUiThread,
 * and scene work is wrapped in Event objects that are sent. The static uninstallAppRunning flag
 * and the static mUninstallDialog reference are shared by every path: the flag keeps a confirm and
 * a cancel from overlapping, and the dialog's dismiss listener clears both and starts the cancel
 * animation when the user backed out. handleInternalMessage reacts to a removal result carried by
 * a Message whose obj is the package name.
 */
package com.mitara.launcher.actions;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationManager;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.Launcher.RUNNING_ENV;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.CellAnimation;
import com.mitara.launcher.animations.CellAnimation.CELL_ANIMATION;
import com.mitara.launcher.animations.DockViewAnimation.DOCK_VIEW_ANIMATION;
import com.mitara.launcher.animations.TrashAnimation.TRASH_ANIMATION;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.MultiSelectNode;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.TrashView;
import com.mitara.launcher.view.TrashView.STATUS;
import com.mitara.smengine.Animation.AnimationListener;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.Event;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Instance state holds the cells of the current multi-selection, so the multi-app cancel Event
 * must be created by the same instance that ran uninstallMultiApps; the flag and dialog are static
 * and shared by all instances.
 */
public class UninstallApp {
    private static final LOG log = LOG.getInstance(UninstallApp.class);
    /**
     * Volatile because it is written by dialog listeners on the main thread and read inside Event
     * bodies. It is raised when a confirm or cancel starts and lowered when that work ends, on
     * each early return, and by the dialog's dismiss listener.
     */
    private static volatile boolean uninstallAppRunning = false;
    /**
     * Set when the confirm dialog is created and cleared by its dismiss listener, so null means no
     * confirm dialog is up; other paths dismiss it through this reference from runOnUiThread.
     */
    public static AlertDialog mUninstallDialog = null;
    /**
     * Set by uninstallAppOrShortcut; the single-app confirm and cancel code reads the waiting cell
     * back from TrashView instead of from here.
     */
    private Cell uninstallApp = null;          // 正在卸载的app
    /**
     * Set by uninstallMultiApps to the common (non-system) cells; the multi cancel Event sends
     * these back to their pages and restores each one when its timeline completes.
     */
    private List<Cell> uninstallApps = null;   // 正在卸载的多个普通的app

    /**
     * Passed as dialogType to choose the single-cell dialog text, confirm listener and cancel
     * Event.
     */
    public static final int REMOVE_SINGLE_APP = 1;
    /**
     * Any dialogType other than REMOVE_SINGLE_APP takes the multi-selection branches.
     */
    public static final int REMOVE_MULTI_APPS = 2;

    /**
     * Raised by cancelUninstallWithoutAnim just before it sends its Event.
     */
    public static boolean mCancelUninstallWithoutAnimRun = false;

    public static boolean isUninstallAppRunning() {
        return uninstallAppRunning;
    }

    // 立即 将等待卸载的app返回原处 无动画 保证速度
    public static void sendWaitingUninstallAppBackNoAnim() {
        // Checked to be the GL thread, since everything below moves scene nodes and force-finishes
        // timelines on the spot.
        Launcher.getInstance().verifyThread(RUNNING_ENV.GL);
        final TrashView trash = MainView.getInstance().getDockView().getTrashView();
        // The cell parked over the trash awaiting confirmation; with none, the whole method does
        // nothing.
        final Cell cell = trash.getWaitingUninstallAppInfo();
        if (null != cell) {
            // The cell's rocking is halted first, so the forced moves below start from a still
            // cell.
            cell.getCellAnimation().emergencyBrakeWhenCellIsRock();
            if (LOG.ENABLE_DEBUG) {
                log.info("back to parent view begin !");
            }

            // Dock cells return to the dock list at their stored index; any other cell must return
            // to the page recorded as its previous parent.
            if (cell.getItemInfo().isDockItem()) {
                final ArrayList<Object> list = new ArrayList<Object>();
                final AnimationTimeLine timeLine = new AnimationTimeLine();
                list.add(timeLine);
                Vector3f dockCellPos = null;
                // Re-adding and renumbering the dock before reading locations makes getCellIndex
                // point into the array computed next.
                MainView.getInstance().getDockView().addDockCellToList(cell);
                MainView.getInstance().getDockView().updateDockCellIndex();
                final Vector3f[] mAppPos = MainView.getInstance().getDockView().getCellLocation(false, Constants.sPageMode);
                // The index is bounds-checked: with four dock slots and index 4, dockCellPos stays
                // null and the cell keeps its current translation.
                if (mAppPos.length > 0 && cell.getCellIndex() < mAppPos.length) {
                    dockCellPos = mAppPos[cell.getCellIndex()];
                }
                if (dockCellPos != null) {
                    cell.setTranslate(dockCellPos.x, dockCellPos.y, dockCellPos.z);
                }
                // Restores the cell's local bounds to the dock cell rectangle supplied by
                // DockView.
                final BoundingRect br = MainView.getInstance().getDockView().getDockCellBoundingRect();
                cell.setLocalBoundingVolume(br.getMinPoint().x, br.getMinPoint().y, br.getMaxPoint().x, br.getMaxPoint().y);

                // The app name is shown again only when names are enabled and the launcher is in
                // single-page mode.
                if (Constants.SHOW_APP_NAME && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    cell.enableShowAppName(true);
                }
                cell.updateGeometricState();

                // Both dock animations share one timeline that is started and force-finished at
                // once, so the relayout takes effect with no visible motion.
                MainView.getInstance().getDockView().handleAnimation(DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, 0.3F, list);
                MainView.getInstance().getDockView().handleAnimation(DOCK_VIEW_ANIMATION.CELL_BROADED, 0.3F, list);
                timeLine.start();
                timeLine.forceFinish();
                if (LOG.ENABLE_DEBUG) {
                    log.info("sendWaitingUninstallAppBackNoAnim timeLine.forceFinish begin !");
                }
            } else {
                // A null previous parent or one that is not a Page throws, so a non-dock cell can
                // only be returned to a page.
                SceneNode target = cell.getPreParent();

                if (target == null) {
                    throw new RuntimeException("ERROR,cell back to target is not NULL!!!!!!!!!!!");
                } else if (!(target instanceof Page)) {
                    throw new RuntimeException("ERROR,target is not page,dock cell back to unknown Parent!!!!!!!!!!!");
                } else {
                    Page targetPage = (Page) target;
                    // The stored row and column are re-applied before the return so the cell lands
                    // in its original grid slot.
                    int originalRow = cell.getRowIndex();
                    int originalColumn = cell.getColIndex();
                    cell.setRowCol(originalRow, originalColumn);
                    // The 0.3 s return is started and force-finished immediately, then the page
                    // re-sorts its children to take the cell back in order.
                    AnimationTimeLine result = cell.cellUpReturnToPage(targetPage, 0.3f);
                    result.start();
                    result.forceFinish();

                    targetPage.reSortChildren();
                }
            }

            // A second timeline folds the trash and relays the dock; its listener restores the
            // cell and, on the UI thread, dismisses any dialog still showing.
            ArrayList<Object> params = new ArrayList<Object>();
            AnimationTimeLine timeLine = new AnimationTimeLine();
            params.add(timeLine);
            MainView.getInstance().getDockView().handleAnimation(DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, 0.3F, params);
            MainView.getInstance().getDockView().handleAnimation(DOCK_VIEW_ANIMATION.CELL_BROADED, 0.3F, params);
            trash.handleAnimation(TRASH_ANIMATION.TRASH_REDUCE, 0.3F, params);
            trash.handleAnimation(TRASH_ANIMATION.TRASH_FALL, 0.3F, params);
            timeLine.setAnimationListener(new AnimationListener() {
                @Override
                public void onComplete() {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("cancelActionEvent set mUninstallDialog to be null");
                    }
                    // The app-name text colour is reset to opaque white as part of restoring the
                    // cell.
                    cell.getAppNameRect().getTextView()
                            .setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    cell.restoreFromPending();
                    if (Constants.sIsGaussianTheme) {
                        cell.setDrawWithPostEffect(false);
                    }
                    // Dismissal is posted because dialogs belong to the UI thread; the dismiss
                    // listener then clears mUninstallDialog.
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mUninstallDialog) {
                                mUninstallDialog.dismiss();
                            }
                        }
                    });
                }
            });
            timeLine.start();
            timeLine.forceFinish();
            // Clearing the waiting cell makes a repeated call find null and return without doing
            // anything.
            trash.setWaitingUninstallCell(null);
            // A page left empty by the drag is removed, and the page view jumps straight to its
            // final scroll position instead of animating there.
            AnimationTimeLine result = MainView.getInstance().getPageView().cleanEmptyScreen(0.3F);
            if (null != result) {
                result.start();
                MainView.getInstance().getPageView().getAnimationController().forceFinishScrollTo();
            }
            // Releases the input locks taken when the cell went to the trash and clears post
            // effect and launcher status 64.
            MainView.getInstance().unLockHardKey();
            MainView.getInstance().unLockTouchEvent();
            MainView.getInstance().setUsePostEffect(false);
            StatusManager.getInstance().setLauncherStatus(64, false);
        }
    }

    public static void cancelUninstallWithoutAnim() {
        // Returns at once when no confirm dialog is up; otherwise the Event does nothing while an
        // uninstall is running or the trash is still animating, and in every other case restores
        // the waiting cell with no animation.
        if (null == mUninstallDialog) {
            if (LOG.ENABLE_DEBUG) {
                log.info("cancelUninstallWithoutAnim nothing to do by mUninstallDialog is null");
            }
            return;
        }
        mCancelUninstallWithoutAnimRun = true;
        new Event(100) {
            @Override
            public void run() {
                if (UninstallApp.isUninstallAppRunning()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("uninstall is running ! nothing to do !");
                    }
                    return;
                } else if (MainView.getInstance().getDockView().getTrashView().isTrashAnimRunning()) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("trash animation is running, so return !");
                    }
                } else {
                    sendWaitingUninstallAppBackNoAnim();
                }
            }
        }.send(0.0F);
    }

    // 卸载过程中的取消卸载
    public Event createCancelActionEvent(int dialogType) {
        // Builds the cancel Event but does not send it. cancelAction raises uninstallAppRunning
        // before sending, so every early return in here lowers it again, or no later confirm or
        // cancel could run.
        Event event = null;
        if (dialogType == REMOVE_SINGLE_APP) {
            event = new Event(100) {
                @Override
                public void run() {

                    // A cancel that arrives while the trash is animating is dropped, but the flag
                    // is still cleared.
                    if (MainView.getInstance().getDockView().getTrashView().isTrashAnimRunning()) {
                        if (LOG.ENABLE_DEBUG) {
                            log.info("cancelActionEvent return by uninstall anim is running.");
                        }
                        uninstallAppRunning = false;
                        return;
                    }

                    TrashView trash = MainView.getInstance().getDockView().getTrashView();
                    final Cell cell = trash.getWaitingUninstallAppInfo();
                    // No waiting cell means there is nothing to send back; only the flag is reset.
                    if (cell == null) {
                        if (LOG.ENABLE_DEBUG) {
                            log.info("DEBUG", "NegativeButton click ==> error cell is null !!!");
                        }
                        uninstallAppRunning = false;
                    } else {
                        // Status 1024 stays raised for the length of the cancel animation and is
                        // cleared in onComplete together with 64.
                        StatusManager.getInstance().setLauncherStatus(1024, true);
                        if (LOG.ENABLE_DEBUG) {
                            log.info("DEBUG", "NegativeButton click ==> revertCollideStatus !");
                        }
                        MainView.getInstance().lockHardKey();
                        MainView.getInstance().lockTouchEvent();
                        ArrayList<Object> params = new ArrayList<Object>();
                        final AnimationTimeLine timeLine = new AnimationTimeLine();
                        params.add(timeLine);

                        // Collision state is reverted first, then the rock stop, the dock relayout
                        // and the trash fold are all added to one 0.3 s timeline.
                        trash.revertCollideStatus();
                        // Marks the cell's animation as a cancel; uninstallAppOrShortcut sets this
                        // back to false for the next drag.
                        cell.getCellAnimation().setIsCancelAction(true);
                        cell.getCellAnimation().stopRock(timeLine, 0.3f);
                        MainView.getInstance().getDockView().handleAnimation(DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, 0.3f, params);
                        MainView.getInstance().getDockView().handleAnimation(DOCK_VIEW_ANIMATION.CELL_BROADED, 0.3f, params);
                        trash.handleAnimation(TRASH_ANIMATION.TRASH_REDUCE, 0.3f, params);
                        trash.handleAnimation(TRASH_ANIMATION.TRASH_FALL, 0.3f, params);
                        if (cell.getPreParent() == null) {// 说明最后一个page 可以删掉了
                            // The empty-page removal is placed at offset 0 of the same timeline,
                            // so it plays alongside the return instead of after it.
                            final AnimationTimeLine removePageAnim = MainView.getInstance().getPageView().cleanEmptyScreen(0.3F);
                            if (removePageAnim != null) {
                                timeLine.setAnimation(0.0F, removePageAnim);
                            }
                        }
                        // Once the animation ends, every lock, status and flag set above is
                        // released. mUninstallDialog is normally already null here, because this
                        // Event is reached from the dismiss listener; the null check covers that
                        // case.
                        timeLine.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onComplete() {
                                cell.restoreFromPending();
                                MainView.getInstance().getDockView().getTrashView().setWaitingUninstallCell(null);
                                uninstallAppRunning = false;
                                MainView.getInstance().setUsePostEffect(false);
                                StatusManager.getInstance().setLauncherStatus(1024, false);
                                StatusManager.getInstance().setLauncherStatus(64, false);
                                MainView.getInstance().unLockHardKey();
                                MainView.getInstance().unLockTouchEvent();
                                if (LOG.ENABLE_DEBUG) {
                                    log.info("cancelActionEvent set mUninstallDialog to be null");
                                }
                                Launcher.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != mUninstallDialog) {
                                            mUninstallDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        timeLine.start();
                    }
                }
            };
        } else {
            event = new Event(100) {
                @Override
                public void run() {
                    super.run();

                    // Same guard as the single branch: a busy trash drops the cancel and clears
                    // the flag, but here the drop is logged as an error.
                    if (MainView.getInstance().getDockView().getTrashView().isTrashAnimRunning()) {
                        uninstallAppRunning = false;
                        log.error("REMOVE_MULTI_APPS isTrashAnimRunning");
                        return;
                    }

                    final MainView mainView = MainView.getInstance();
                    final DockView dockView = mainView.getDockView();
                    final TrashView trash = dockView.getTrashView();
                    // The multi-selection group node that was moved onto the trash.
                    final MultiSelectNode multiSelectNode = trash.getWaitingUninstallApps();

                    // With no group node there is nothing to return, so only the flag is cleared.
                    if (null == multiSelectNode) {
                        uninstallAppRunning = false;
                        log.error("REMOVE_MULTI_APPS multiSelectNode");
                    } else {
                        StatusManager.getInstance().setLauncherStatus(1024, true);
                        MainView.getInstance().lockHardKey();
                        MainView.getInstance().lockTouchEvent();

                        trash.revertCollideStatus();
                        ArrayList<Object> params = new ArrayList<Object>();
                        final AnimationTimeLine timeLine = new AnimationTimeLine();
                        params.add(timeLine);

                        final float time = 0.3F;
                        // Instead of relaying the dock, the multi branch brings back the settings
                        // button and folds the trash, all over 0.3 s.
                        dockView.handleAnimation(DOCK_VIEW_ANIMATION.SETTING_BTN_SCALE_APPEAR, time, params);
                        trash.handleAnimation(TRASH_ANIMATION.TRASH_REDUCE, time, params);
                        trash.handleAnimation(TRASH_ANIMATION.TRASH_FALL, time, params);

                        // Adds the return of each cell in uninstallApps to its own page onto the
                        // same timeline, which is why this Event needs the instance that ran
                        // uninstallMultiApps.
                        multiSelectNode.uninstallCancelSendSomeCellsReturnToItOwnPage(uninstallApps, timeLine);

                        timeLine.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onComplete() {
                                // uninstallApps is null if this instance never ran
                                // uninstallMultiApps, so it is checked before the restore loop.
                                if (uninstallApps != null) {
                                    for (Cell cell : uninstallApps) {
                                        cell.restoreFromPending();
                                    }
                                }
                                MainView.getInstance().getDockView().getTrashView().setWaitingUninstallApps(null);
                                uninstallAppRunning = false;

                                MainView.getInstance().setUsePostEffect(false);

                                StatusManager.getInstance().setLauncherStatus(1024, false);
                                StatusManager.getInstance().setLauncherStatus(64, false);
                                MainView.getInstance().unLockHardKey();
                                MainView.getInstance().unLockTouchEvent();

                                Launcher.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both the multi-uninstall preview dialog and the confirm
                                        // dialog are dismissed if they are present.
                                        if (MultiUninstallDialog.MULTI_UNINSTALL_PREVIEW_DIALOG != null) {
                                            MultiUninstallDialog.MULTI_UNINSTALL_PREVIEW_DIALOG.dismiss();
                                        }

                                        if (null != mUninstallDialog) {
                                            mUninstallDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        timeLine.start();
                    }
                }
            };
        }
        return event;
    }

    public static void handleInternalMessage(Message msg) {
        // msg.obj must be the package name String and msg.arg1 the removal result; a null package
        // is only logged and nothing else happens.
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "handleInternalMessage begin !");
        }
        final String pkg = (String) msg.obj;
        if (null == pkg) {
            log.error("DEBUG", "handleInternalMessage pkg is null");
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("handleInternalMessage [" + pkg + "]");
            }
            switch (msg.arg1) {
                // Result -1, logged as DELETE_FAILED_INTERNAL_ERROR: the package manager is asked
                // whether the package is still installed by scanning getInstalledPackages(0) for
                // an equal name.
                case -1:
                    boolean isExist = false;// 应用是否仍在已安装列表中
                    try {
                        final List<PackageInfo> packages = LauncherApplication.getInstance().getPackageManager()
                                .getInstalledPackages(0);
                        if (packages != null && packages.size() > 0) {
                            for (PackageInfo packageInfo : packages) {
                                if (packageInfo != null) {
                                    String tmp_pkg = packageInfo.packageName;
                                    if (tmp_pkg != null && tmp_pkg.equals(pkg)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while listing leaves isExist false, so the app is then
                        // treated as gone.
                        log.error("DEBUG",
                                "Uninstall app [" + pkg + "] failed, app is not exist, so just remove app info from launcher !");
                    }
                    // If the package is still installed the removal failed, so it is put back into
                    // the launcher model; if it was not found, or the listing threw, it is removed
                    // from the model.
                    if (isExist) {
                        log.error("DEBUG", "uninstall failed DELETE_FAILED_INTERNAL_ERROR [" + pkg + "], add app to launcher !");
                        LauncherModel.insertPackage(LauncherApplication
                                .getInstance(), pkg);
                    } else {
                        log.error("DEBUG", "uninstall failed DELETE_FAILED_INTERNAL_ERROR [" + pkg + "], but can't query it from pms !");
                        LauncherModel.removePackage(pkg);
                    }
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "uninstall app error, handleInternalMessage [" + pkg + "] ");
                    }
                    break;
                // Result 1, logged as DELETE_SUCCEEDED, needs no work here beyond the debug log.
                case 1:
                    if (LOG.ENABLE_DEBUG) {
                        log.error("ApplicationManager.DELETE_SUCCEEDED [" + pkg + "]");
                    }
                    break;
                // Result -2, logged as a device policy failure, is reported to the user with a
                // short toast.
                case -2:
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DELETE_FAILED_DEVICE_POLICY_MANAGER !!! [" + pkg + "]");
                    }
                    Toast.makeText(LauncherApplication.getInstance(), ResIds.string.uninstall_user_app_fail, Toast
                            .LENGTH_SHORT).show();
                    break;
                // Any other result code throws, so each new code needs its own case here.
                default:
                    throw new IllegalArgumentException("unknown message type when handle uninstall message [" + pkg + "]");
            }
        }
    }

    /**
     * Runnable posted with runOnUiThread that builds and shows the confirm dialog. There is one
     * instance per attempt, and its isCancelRun field carries a cancel choice from the Cancel
     * button or back-cancel over to the dismiss listener.
     */
    public class UninstallDialogThread implements Runnable {
        private ItemInfo itemInfo = null;
        private List<ItemInfo> itemInfos = null;
        /**
         * Stays -1 only until a constructor runs; both constructors set it.
         */
        private int dialogType = -1;
        /**
         * Set by Cancel or by a back/outside cancel, but only when no uninstall has started; the
         * dismiss listener reads it, resets it and only then starts the cancel animation.
         */
        private boolean isCancelRun = false;
        /**
         * Number of selected system apps. uninstallMultiApps builds itemInfos from the common
         * cells only, so this count is used just to add a notice to the message.
         */
        private int systemItemCount;

        public UninstallDialogThread(ItemInfo item) {
            itemInfo = item;
            dialogType = REMOVE_SINGLE_APP;
        }

        // dialogType == REMOVE_MULTI_APPS
        public UninstallDialogThread(List<ItemInfo> items, int systemAppCount) {
            itemInfos = items;
            dialogType = REMOVE_MULTI_APPS;
            systemItemCount = systemAppCount;
        }

        @Override
        public void run() {
            log.error("UninstallApp run !!!");
            // Dialogs must be built on the main thread, and verifyThread checks this before
            // anything is created.
            Launcher.getInstance().verifyThread(RUNNING_ENV.MAIN);
            Context context = Launcher.getInstance();
            // Wraps the launcher context in the light device-default theme used to build the
            // dialog.
            ContextThemeWrapper themeContext = new ContextThemeWrapper(context
                    , android.R.style.Theme_DeviceDefault_Light);
            Builder builder = new Builder(themeContext);
            String dialogContent;
            if (dialogType == REMOVE_SINGLE_APP) {
                // A missing item or a negative id means no dialog is built, and mUninstallDialog
                // keeps whatever value it had.
                if (itemInfo == null || itemInfo.id < 0) {
                    return;
                }
                String appName = itemInfo.title;
                dialogContent = context.getString(ResIds.string.uninstall_app_dialog_text);
                dialogContent = String.format(dialogContent, appName);
                RemoveSingleAppOnClickListener positiveButtonClickListener = new RemoveSingleAppOnClickListener(itemInfo);
                builder.setPositiveButton(ResIds.string.ok, positiveButtonClickListener);
            } else {
                if (itemInfos == null || itemInfos.size() == 0) {
                    return;
                }
                int count = itemInfos.size();
                String appName = itemInfos.get(0).title;
                // The plural text is formatted with the first title and the count, so three items
                // whose first title is A give (A, 3); a single item uses the single-app text
                // instead.
                if (count > 1) {
                    dialogContent = context.getString(ResIds.string.uninstall_multi_app_dialog_text);
                    dialogContent = String.format(dialogContent, appName, count);
                } else {
                    dialogContent = context.getString(ResIds.string.uninstall_app_dialog_text);
                    dialogContent = String.format(dialogContent, appName);
                }

                // System apps are mentioned by putting a separate notice in front of the message,
                // joined with one space.
                if (systemItemCount > 0) {
                    String text = context.getString(ResIds.string.uninstall_multi_system_app_toast_text);
                    dialogContent = text + " " + dialogContent;
                }
                RemoveMultiAppsOnClickListener positiveButtonClickListener = new RemoveMultiAppsOnClickListener(itemInfos);
                builder.setPositiveButton(ResIds.string.ok, positiveButtonClickListener);
            }
            builder.setTitle(ResIds.string.uninstall_app_dialog_title);
            builder.setMessage(dialogContent);
            // Cancel only records the choice; the revert itself waits for onDismiss, so it starts
            // after the dialog has closed.
            builder.setNegativeButton(ResIds.string.cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!uninstallAppRunning) {
                        isCancelRun = true;
                    }
                }
            });

            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!uninstallAppRunning) {
                        isCancelRun = true;
                    }
                }
            });

            // Runs on every dismissal, including those issued after a confirm or after the cancel
            // animation ends. It lowers the flag and clears the static dialog, then calls
            // cancelAction only if a cancel was recorded.
            builder.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    uninstallAppRunning = false;
                    mUninstallDialog = null;
                    if (isCancelRun) {
                        isCancelRun = false;
                        cancelAction(dialogType);
                    }
                }
            });
            // Stored in the static field so the listeners and the static cancel helpers can reach
            // and dismiss it.
            mUninstallDialog = builder.create();
            mUninstallDialog.show();
        }

        // 点击ok 卸载多个app
        private class RemoveMultiAppsOnClickListener implements DialogInterface.OnClickListener {
            /**
             * Holds the same list the dialog was built from.
             */
            private List<ItemInfo> itemInfos = null;

            public RemoveMultiAppsOnClickListener(List<ItemInfo> items) {
                itemInfos = items;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                log.error("DEBUG", "RemoveMultiAppsOnClickListener onClick");
                // Ignores a second confirm while one is already in progress.
                if (uninstallAppRunning) {
                    return;
                }
                // An empty selection just lowers the flag; AlertDialog then dismisses after the
                // click as usual.
                if (itemInfos == null || itemInfos.size() == 0) {
                    uninstallAppRunning = false;
                    return;
                }
                // Raised before any work starts; after the click, the dialog's own dismissal runs
                // the dismiss listener, which lowers it again.
                uninstallAppRunning = true;

                final Launcher activity = Launcher.getInstance();
                final Handler handler = activity.getMyHandler();
                // One ApplicationManager, built on the launcher's handler, is shared by every app
                // removal queued below.
                final ApplicationManager am = new ApplicationManager(activity, handler);
                List<String> packageList = new ArrayList<String>();
                // Only app items (type 0) go into the package list for the single batched
                // multi-app database event; shortcuts are handled one by one further down.
                for (ItemInfo itemInfo : itemInfos) {
                    // itemType 0: 应用
                    if (itemInfo.itemType == 0) {
                        String pkg = itemInfo.packageName;
                        packageList.add(pkg);
                    }
                }
                ArrayList<Object> param = new ArrayList<Object>();
                param.add(packageList);
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REMOVE_MULTI_APPS,
                        null, param);

                // Scene work runs as an Event: the group node's finish timeline also gets the
                // settings-button and trash animations added, and is then started.
                new Event(100) {
                    @Override
                    public void run() {
                        final MainView mainView = MainView.getInstance();
                        final DockView dockView = mainView.getDockView();
                        final TrashView trash = dockView.getTrashView();
                        final MultiSelectNode multiSelectNode = trash.getWaitingUninstallApps();
                        AnimationTimeLine timeLine = multiSelectNode.uninstallOKAllPageDoFinish();
                        ArrayList<Object> params = new ArrayList<Object>();
                        params.add(timeLine);
                        float time = 0.3F;
                        dockView.handleAnimation(DOCK_VIEW_ANIMATION.SETTING_BTN_SCALE_APPEAR, time, params);
                        trash.handleAnimation(TRASH_ANIMATION.TRASH_REDUCE, time, params);
                        trash.handleAnimation(TRASH_ANIMATION.TRASH_FALL, time, params);
                        timeLine.start();
                    }
                }.send(0.0F);

                // Each item then gets its own database event: apps through EVENT_HANDLE_UNINSTALL
                // with the shared ApplicationManager, shortcuts through EVENT_UNINSTALL_SHORTCUT
                // with their ShortcutInfo. Items of any other type are skipped.
                for (ItemInfo itemInfo : itemInfos) {
                    int type = itemInfo.itemType;
                    ArrayList<Object> argsList = new ArrayList<Object>();
                    // itemType 0: 应用, 1: 快捷方式
                    if (type == 0) {
                        String pkg = itemInfo.packageName;
                        argsList.add(pkg);
                        argsList.add(am);
                        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_HANDLE_UNINSTALL, null, argsList);
                    } else if (type == 1) {
                        ShortcutInfo sInfo = (ShortcutInfo) itemInfo;
                        argsList.add(sInfo);
                        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UNINSTALL_SHORTCUT,
                                null, argsList);
                    }
                }
            }
        }

        // 点击ok 卸载单个app
        private class RemoveSingleAppOnClickListener implements DialogInterface.OnClickListener {
            private String packageName;

            public RemoveSingleAppOnClickListener(ItemInfo item) {
                // The package is captured when the listener is built; the item is expected to be
                // non-null, which run() checks before building it.
                packageName = item.packageName;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores a confirm while another uninstall or cancel is in progress.
                if (uninstallAppRunning) {
                    return;
                }
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "PositiveButton click");
                }
                TrashView trash = MainView.getInstance().getDockView().getTrashView();
                // The cell to remove is read from the trash at click time; a missing cell or item
                // just lowers the flag.
                Cell cell = trash.getWaitingUninstallAppInfo();
                if (cell == null || cell.getItemInfo() == null) {
                    uninstallAppRunning = false;
                    return;
                }
                ItemInfo info = cell.getItemInfo();
                // itemType 1: 快捷方式
                if (info.itemType == 1) {
                    // A shortcut needs only its ShortcutInfo for the database event; no package
                    // work is done and the flag is not raised.
                    ShortcutInfo sInfo = (ShortcutInfo) info;
                    ArrayList<Object> params = new ArrayList<Object>();
                    params.add(sInfo);
                    DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UNINSTALL_SHORTCUT,
                            null, params);
                } else {
                    // Looks for an active device admin whose package name matches; a null admin
                    // list means no match.
                    DevicePolicyManager dpm = (DevicePolicyManager) Launcher.getInstance()
                            .getSystemService(Context.DEVICE_POLICY_SERVICE);
                    List<ComponentName> list = dpm.getActiveAdmins();
                    String mPkg = itemInfo.packageName;
                    ComponentName cName = null;
                    if (list != null) {
                        for (ComponentName name : list) {
                            String pkg = name.getPackageName();
                            if (pkg.equals(mPkg)) {
                                cName = name;
                                break;
                            }
                        }
                    }

                    // For a device admin app, the system uninstall screen is opened with
                    // ACTION_DELETE and a package URI, as a new task kept out of recents, and the
                    // confirm dialog is closed.
                    if (cName != null) {
                        final String pkgName = itemInfo.packageName;
                        final String cmpName = itemInfo.componentName;
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                log.error("DEBUG", "remove DevicePolicy app pkg [" + pkgName + "] cmp [" + cmpName + "]");
                                Intent intent = new Intent(Intent.ACTION_DELETE,
                                        Uri.fromParts("package", pkgName, cmpName));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                Launcher.getInstance().startActivity(intent);
                            }
                        });
                        mUninstallDialog.dismiss();
                    } else {
                        // For an ordinary app, the flag is raised and the dialog made
                        // non-cancelable while the removal is handed off; both are undone before
                        // the dialog is dismissed.
                        uninstallAppRunning = true;
                        mUninstallDialog.setCancelable(false);
                        final Launcher activity = Launcher.getInstance();
                        final Handler handler = activity.getMyHandler();
                        // itemType 0: 应用
                        if (itemInfo.itemType == 0) {
                            if (LOG.ENABLE_DEBUG) {
                                log.info("DEBUG", "am.unInstallPackage packageName [" + packageName + "]");
                            }
                            // The package leaves the launcher model before the database event is
                            // queued; handleInternalMessage can put it back if a later result
                            // shows it is still installed.
                            LauncherModel.removePackage(packageName);
                            final ApplicationManager am = new ApplicationManager(activity, handler);
                            ArrayList<Object> param = new ArrayList<Object>();
                            param.add(packageName);
                            param.add(am);
                            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_HANDLE_UNINSTALL, null, param);
                            mUninstallDialog.setCancelable(true);
                            mUninstallDialog.dismiss();
                            uninstallAppRunning = false;
                        } else {
                            // Any item type other than 0 reaching here throws.
                            log.error("error ! handle shortcut logic !");
                            throw new IllegalArgumentException("don't support shortcut now !");
                        }
                    }
                }
            }
        }
    }

    public void uninstallAppOrShortcut(Cell cell, float duration) {
        // Rejects a null cell, a cell with no item, or a negative id, and only logs the error.
        if (cell == null || cell.getItemInfo() == null || cell.getItemInfo().id < 0) {
            log.error("uninstallAppOrShortcut return by illegal cell !");
            return;
        }
        uninstallApp = cell;
        // Clears any selection in both the page and dock views before the cell is moved.
        MainView.getInstance().getPageView().setSelectedCell(null);
        MainView.getInstance().getDockView().setSelectedCell(null);
        CellAnimation animation = cell.getCellAnimation();
        // Clears the cancel mark that an earlier cancel may have left on this cell's animation.
        cell.getCellAnimation().setIsCancelAction(false);
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(cell);
        // Starts the move-to-trash animation with the cell as its only parameter, then posts the
        // confirm dialog; touch and hard keys stay locked until a cancel path releases them.
        animation.handleAnimation(CELL_ANIMATION.MOVE_TO_TRASH, duration, params);
        UninstallDialogThread thread = new UninstallDialogThread(cell.getItemInfo());
        Launcher.getInstance().runOnUiThread(thread);
        if (LOG.ENABLE_DEBUG) {
            log.info("lock touch & hard key by uninstallAppOrShortcut !");
        }
        MainView.getInstance().lockHardKey();
        MainView.getInstance().lockTouchEvent();
    }

    public void uninstallMultiApps(List<Cell> commonCells, List<Cell> systemCells, MultiSelectNode multiSelectNode, float duration) {
        // Nothing happens without common cells, even if some system cells were selected.
        if (commonCells == null || commonCells.size() == 0) {
            return;
        }
        uninstallApps = commonCells;
        TrashView trashView = MainView.getInstance().getDockView().getTrashView();
        // Makes sure the trash is raised before the group moves: a float-up animation already set
        // up is finished at once, and if there is none, one is created and then finished.
        if (!trashView.getStatus(STATUS.FLOAT_UP)) {
            if (null != trashView.getAnimation().trashFloatUpAnim) {
                trashView.getAnimation().trashFloatUpAnim.forceFinish();
            } else {
                trashView.handleAnimation(TRASH_ANIMATION.TRASH_FLOAT_UP, duration);
                trashView.getAnimation().trashFloatUpAnim.forceFinish();
            }
        }
        //移到指定位置
        AnimationTimeLine moveToTrashTimeLine = new AnimationTimeLine();
        // The target is the trash position turned from world space into page-view space, then
        // raised by half the trash height plus half the icon height. For example, a trash at local
        // y=100 with height 80 and an icon of 60 gives to.y = 100 + 40 + 30 = 170.
        Vector3f trash_world_loc = new Vector3f();
        MainView.getInstance().getDockView().getTrashView().getWorldTranslate(trash_world_loc);
        float trashHeight = Constants.mode(Constants.sPageMode).trash_height;
        SceneNodeTweenAnimation trash_anim = new SceneNodeTweenAnimation(multiSelectNode);
        Vector3f from = multiSelectNode.getLocation();
        float iconHeight = Constants.mode(Constants.sPageMode).icon_size_origin;
        Transform t = MainView.getInstance().getPageView().getWorldTransform();
        Transform tinv = t.inverse();
        Vector3f result = new Vector3f();
        result = tinv.transformVector(trash_world_loc, result);
        Vector3f to = new Vector3f(
                result.x,
                result.y + (trashHeight / 2 + iconHeight / 2),
                result.z);
        trash_anim.setDuration(duration);
        trash_anim.setEasingInOutType(14);
        trash_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
        // The tween sits at offset 0 of its own timeline and starts right away, without waiting
        // for the dialog.
        moveToTrashTimeLine.setAnimation(0, trash_anim);
        moveToTrashTimeLine.start();

        // Dialog
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        // Only the common cells' items go into the dialog list; the system cells add just their
        // count.
        int size = commonCells.size();
        for (int i = 0; i < size; i++) {
            ItemInfo item = commonCells.get(i).getItemInfo();
            items.add(item);
        }
        // A null system list counts as zero, so no system notice is added to the message.
        int systemAppCount = systemCells == null ? 0 : systemCells.size();
        UninstallDialogThread thread = new UninstallDialogThread(items, systemAppCount);
        Launcher.getInstance().runOnUiThread(thread);
        MainView.getInstance().lockHardKey();
        MainView.getInstance().lockTouchEvent();
    }

    // 取消卸载 对应 创建取消卸载dialog的源类型
    private void cancelAction(final int dialogType) {
        // Reached from the dismiss listener after it has lowered the flag. Raising the flag again
        // here blocks confirms and repeat cancels until the Event's animation, or one of its early
        // returns, lowers it.
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "cancelAction begin !" + dialogType);
        }
        if (uninstallAppRunning) {
            log.error("cancelAction return by uninstallAppRunning is true");
            return;
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "NegativeButton click");
            }
            uninstallAppRunning = true;
            Event event = createCancelActionEvent(dialogType);
            event.send(0.0F);
        }
    }

    private static void setDialogCloseable(boolean isNotClose) {
        Field mShowingField = null;
        try {
            mShowingField = mUninstallDialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (mShowingField != null) {
            mShowingField.setAccessible(true);
            try {
                mShowingField.set(mUninstallDialog, isNotClose);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            mShowingField.setAccessible(false);
        }
    }
}
