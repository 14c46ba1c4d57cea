/*
 * Keeps the launcher's SQLite item, page and icon tables in step with the installed apps, and
 * pushes the resulting changes to the on-screen model. Callers post an Action with ContentValues
 * and extra parameters through postData. One HandlerThread takes each message and dispatches it in
 * run, so the posted handlers touch the database one at a time. The EVENT_INIT_DATA action runs
 * the startup pass: it seeds or repairs the tables, reconciles them with the package manager's
 * activities, renumbers pages and cells, and loads the model held by LauncherModel. Handlers that
 * change what is shown wrap their results in PackageTask objects sent inside Event bodies, where
 * PackageTask's static queue applies them on the GL thread while input is locked.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.mitara.home.Launcher;
import com.mitara.home.apps.EmbeddedApp;
import com.mitara.home.net.NetStatusUtil;
import com.mitara.home.net.NetworkHandler;
import com.mitara.home.net.StatusReceiver;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.sort.HandleIconSort;
import com.mitara.launcher.actions.sort.color.IconColor.ColorInfo;
import com.mitara.launcher.data.DatabaseUpdater.Action;
import com.mitara.launcher.data.SystemPreInstallApps.APP;
import com.mitara.launcher.data.handler.IconDB;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.handler.PageDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.view.AnimationController;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.PageView;
import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;
import com.mitara.quicksearchbox.util.IndexUtil;
import com.mitara.smengine.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DatabaseHandler {

    private static final boolean DEBUG_DB_PARAMETERS = false;
    private static final LOG log = LOG.getInstance(DatabaseHandler.class);
    /**
     * One worker thread, started in the static block below when the class loads, runs every
     * message posted through mWorker in posting order. The message handlers in this class
     * therefore run one at a time and never overlap with each other.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("DatabaseHandler");
    static {
        sWorkerThread.start();
    }
    /**
     * handleEventFetchIcons sets this so that a second fetch request is dropped while one is
     * pending. That method clears it only on its early returns, so after a task is posted it stays
     * set. Because it is public and volatile, code on other threads can read and clear it.
     */
    public static volatile boolean FETCH_ICON_RUNNING = false;
    /**
     * Each message's obj is the list built by appendUpdateDatabaseTask. Element 0 is a one-entry
     * map from Action to its ContentValues. Element 1 is the extra parameter list, present only
     * when the poster's params were non-empty.
     */
    private static final Handler mWorker = new Handler(sWorkerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // While a Launcher instance exists and its stored database thread id is still 0, this
            // worker's thread id is written into it once.
            if (Launcher.getInstance() != null) {
                if (Launcher.getInstance().getDbThreadId() == 0) {
                    Launcher.getInstance().setDbThreadId(sWorkerThread.getThreadId());
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "DB_THREAD_ID [" + Launcher.getInstance().getDbThreadId() + "]");
                    }
                }
            }
            @SuppressWarnings("unchecked")
            ArrayList<Map<DatabaseUpdater.Action, List<ContentValues>>> dataList
                    = (ArrayList<Map<DatabaseUpdater.Action, List<ContentValues>>>) msg.obj;
            @SuppressWarnings("unchecked")
            Map<DatabaseUpdater.Action, List<ContentValues>> task = dataList.get(0);
            List<Object> additionParams = null;
            // additionParams stays null when the poster gave no params or an empty list. Handlers
            // that read additionParams.get(0) therefore need the caller to pass at least one
            // parameter.
            if(dataList.size()> 1){
                additionParams = (ArrayList) dataList.get(1);
            }
            if (task != null && task.size() != 0) {
                final DatabaseUpdater.Action actionType = task.keySet().iterator().next();
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "handleMessage execute action [" + DatabaseUpdater.getActionName(actionType) + "]");
                }
                final List<ContentValues> contentValueList = task.get(actionType);

                debugParams(actionType, contentValueList, additionParams);
                // Initialization runs outside the try block below, so an exception thrown by
                // handleInit itself is not caught here. handleInit catches the failure of each
                // dataInit attempt on its own.
                if (actionType == DatabaseUpdater.Action.EVENT_INIT_DATA) {
                    handleInit(additionParams);
                } else {
                    // Any exception from a handler is printed and dropped, so one failing task
                    // does not stop the worker from taking the next message.
                    try {
                        DatabaseHandler.run(actionType, contentValueList, additionParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "remove illegal task, task is null !");
                }
            }
        }
    };

    private static void debugParams (DatabaseUpdater.Action actionType, List<ContentValues> contentValueList, List<Object> additionParams) {
    }

    /**
     * Expects the Context at params index 0 and a Handler at index 1; EVENT_INIT_DATA must
     * therefore be posted with both.
     */
    private static void handleInit(List<Object> additionParams) {
        final Context context = (Context) additionParams.get(0);
        final Handler mHandler = (Handler) additionParams.get(1);
        boolean isOta = false;
        // Reads the build timestamp system property. When it differs from the value saved at the
        // end of the previous init, the pass runs with isOta set, and that flag is later handed to
        // IconDB.loadIconToItem.
        String systemUpdateTime = Utils.getProp("ro.build.date.utc");
        String oldSystemUpdateTime = LauncherPreferences.getSystemUpdateTime(context);
        if (!systemUpdateTime.equals(oldSystemUpdateTime)) {
            isOta = true;
        }
        // Each failed attempt is retried. Trace: the first failure gives count 1, and so on, until
        // the sixth failure gives count 6. The database is then reset and one last attempt runs,
        // whose result is not checked.
        int count = 0;
        while (!dataInitProtected(context, isOta)) {
            count++;
            if (count > 5) {
                log.error("DEBUG", "dataInitProtected 5 times, need clean database");
                DBHelper.resetDB();
                dataInitProtected(context, isOta);
                break;
            }
        }
        // The stored build time is updated, and empty message 14 is sent to the caller's Handler,
        // even when the last attempt failed.
        LauncherPreferences.setSystemUpdateTime(context, systemUpdateTime);
        mHandler.sendEmptyMessage(14);
    }

    /**
     * Maps each Action to its handler. EVENT_UPDATE_APP and EVENT_INSERT_APP share one handler,
     * which decides for each activity whether to update, add or remove it. Actions not listed here
     * fall to the default branch and are only logged.
     */
    private static void run(Action actionType, List<ContentValues> contentValueList, List<Object> additionParams) {
        switch (actionType) {
            case EVENT_HANDLE_UNINSTALL: {
                handleEventUninstall(contentValueList, additionParams);
            } break;
            case EVENT_UPDATE_APP:
            case EVENT_INSERT_APP: {
                handleEventAddOrUpdateApp(contentValueList, additionParams);
            } break;
            case EVENT_REMOVE_APP: {
                handleEventRemoveApp(contentValueList, additionParams);
            } break;

            case EVENT_UPDATE_ITEM_TABLE : {
                // call ItemDB in it's thread
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "databaseUpdateHandler EVENT_UPDATE_ITEM_TABLE begin");
                }
                // The batch update is timed, and the time is logged on the error channel whether
                // or not debug logging is on.
                long time1 = System.currentTimeMillis();
                ItemDB.updateById(contentValueList);
                long time2 = System.currentTimeMillis();
                log.error("DEBUG", "EVENT_UPDATE_ITEM_TABLE time [" + (time2 - time1) + "]");
            } break;

            case EVENT_REFRESH_PAGE_TABLE : {
                // call PageDB in it's thread
                if (LOG.ENABLE_DEBUG) {
                    log.info("EVENT_REFRESH_PAGE_TABLE begin !");
                }
                PageDB.refreshPageTable(contentValueList);
            } break;
            case EVENT_UPDATE_ITEM : {
                handleEventUpdateItem(contentValueList, additionParams);
            } break;

            // A null or empty list is skipped here rather than passed on to PageDB.
            case EVENT_UPDATE_PAGE : {
                if (contentValueList == null || contentValueList.size() == 0) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "EVENT_UPDATE_PAGE data size is 0");
                    }
                } else {
                    PageDB.updatePagesDataByIndex(contentValueList);
                }
            } break;
            case EVENT_UPDATE_ICON : {
                handleEventUpdateIcon(contentValueList, additionParams);
            } break;

            case EVENT_UPDATE_MESSAGE_COUNT : {
                handleEventUpdateMessageCount(contentValueList, additionParams);
            } break;

            case EVENT_REMOVE_NEW_FLAG_BY_INTENT : {
                handleEventRemoveNewFlagByIntent(contentValueList, additionParams);
            } break;

            case EVENT_RELOAD_ICONS : {
                handleReloadIcons(contentValueList, additionParams);
            } break;

            case EVENT_SORT_ICON : {
                HandleIconSort.handleEventSortIcon(contentValueList, additionParams);
            } break;

            case EVENT_ROLLBACK : {
                handleEventRollBackDB(contentValueList, additionParams);
            } break;
            case EVENT_REMOVE_MULTI_APPS : {
                handleEventRemoveMultiApps(contentValueList, additionParams);
            } break;

            case EVENT_INSTALL_SHORTCUT : {
                handleEventInstallShortcut(contentValueList, additionParams);
            } break;
            case EVENT_UNINSTALL_SHORTCUT : {
                handleEventUninstallShortcut(contentValueList, additionParams);
            } break;

            // Reads its RedirectIconInfo from params index 0, so the request needs a non-empty
            // params list; any ContentValues are ignored.
            case EVENT_SAVE_ICON : {
                RedirectIconInfo info = (RedirectIconInfo)additionParams.get(0);
                if (info != null) {
                    log.error("DEBUG", "EVENT_SAVE_ICON " + info.toString());
                    RedirectIconDB.updateIcon(info);
                    // When the stored choice asks for the improved icon, an EVENT_UPDATE_ICON
                    // request is queued through DatabaseUpdater. It uses the Context-then-array
                    // parameter layout that handleEventUpdateIcon expects.
                    if (info.useImprovedAppIcon) {
                        RedirectIconInfo[] infos = new RedirectIconInfo[]{info};
                        ArrayList<Object> params = new ArrayList<Object>();
                        params.add(LauncherApplication.getInstance().getApplicationContext());
                        params.add(infos);
                        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ICON, null, params);
                    }
                    // The refresh-icon-list broadcast carries the package, the component and
                    // ACTION_PACKAGE_ADDED. It is sent whether or not the improved icon was
                    // requested.
                    Intent intent = new Intent("com.mitara.home.ACTION_REQUEST_REFRESH_ICON_LIST");
                    intent.putExtra("pkg", info.packageName);
                    intent.putExtra("cmp", info.componentName);
                    intent.putExtra("action", Intent.ACTION_PACKAGE_ADDED);
                    LauncherApplication.getInstance().sendBroadcast(intent);
                } else {
                    log.error("DEBUG", "EVENT_SAVE_ICON error by info is null");
                }
            } break;

            // No parameters are read for this action; handleEventFetchIcons queries everything it
            // needs itself.
            case EVENT_REQUEST_FETCH_ICON : {
                log.error("A140", "EVENT_REQUEST_FETCH_ICON begin !");
                handleEventFetchIcons();
            } break;
            default:
                log.error("can't find action by name " + actionType);
            break;
        }
    }

    /**
     * Builds the inputs for a network icon fetch and posts them as one FETCH_ICON task. The inputs
     * are one stored item per package, keyed by its id() string, and every redirect icon record,
     * keyed by its primary id.
     */
    private static void handleEventFetchIcons() {
        if (FETCH_ICON_RUNNING) {
            log.error("DEBUG", "handleEventFetchIcons return by FETCH_ICON_RUNNING true");
            return;
        }
        // Set before any database read, so a fetch request handled later on this thread returns at
        // once. Each early return below clears it again.
        FETCH_ICON_RUNNING = true;
        List<ItemInfo> items = ItemDB.listItem(false);
        if (items == null) {
            log.error("DEBUG", "handleEventFetchIcons return by items is null");
            FETCH_ICON_RUNNING = false;
            return;
        }
        Map<String, ItemInfo> itemInfoMap = new HashMap<String, ItemInfo>();
        if (items != null) {
            List<String> pkgs = new ArrayList<String>();
            for (ItemInfo item : items) {
                String pkg = item.packageName;
                // Only the first item of each package, in listItem order, is kept in the map.
                // Later items of the same package are not sent to the fetch.
                if (!pkgs.contains(pkg)) {
                    pkgs.add(pkg);
                    itemInfoMap.put(item.id(), item);
                }
            }
        }

        Map<String, RedirectIconInfo> iconInfoMap = new HashMap<String, RedirectIconInfo>();
        List<RedirectIconInfo> redirectIconInfos = RedirectIconDB.listAllInfo();
        for (RedirectIconInfo info : redirectIconInfos) {
            iconInfoMap.put(info.getPrimaryId(), info);
        }
        log.error("DEBUG", "fetchIcons item size [" + itemInfoMap.size() + "], icon size [" + iconInfoMap.size() + "]");
        if (itemInfoMap == null || itemInfoMap.size() == 0) {
            log.error("DEBUG", "fetchIcons return by itemInfoMap is empty");
            FETCH_ICON_RUNNING = false;
            return;
        }
        NetworkHandler.Task task = new NetworkHandler.Task();
        task.act = NetworkHandler.Action.FETCH_ICON;
        List<Object> params = new ArrayList<Object>();
        params.add(itemInfoMap);
        params.add(iconInfoMap);
        task.params = params;
        // The flag is left true once the task is posted; this method does not clear it on that
        // path.
        NetworkHandler.postTask(task);
    }

    /**
     * Public entry for queuing work: wraps the action and its rows into a one-entry map and hands
     * it to appendUpdateDatabaseTask. A null data list becomes an empty one, so the worker
     * receives a list, possibly empty, for every action.
     */
    public static void postData(Action actionType, List<ContentValues> data, ArrayList params) {
        if (data == null) {
            data = new ArrayList<ContentValues>();
        }
        Map<Action, List<ContentValues>> task = new HashMap<Action, List<ContentValues>>();
        task.put(actionType, data);
        appendUpdateDatabaseTask(task, params);
    }

    /**
     * An empty map or a null action key is rejected before a message is taken from the pool.
     * Params that are null or empty are left out of the message, which makes the worker see
     * additionParams as null.
     */
    private static void appendUpdateDatabaseTask (final Map<Action, List<ContentValues>> task, final ArrayList<Object> params) {
        if (task == null || task.size() == 0) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "can't append empty task !");
            }
            return;
        }
        Action actionType = task.keySet().iterator().next();
        if (actionType == null) {
            log.error("DEBUG", "task key is null ! return !");
            return;
        }
        // sendMessage appends to the worker's queue with the current time, so tasks posted from
        // one thread run in the order they were posted.
        Message updateMsg = mWorker.obtainMessage();
        ArrayList<Object> dataList = new ArrayList<Object>();
        dataList.add(task);
        if(params != null && params.size() > 0){
            dataList.add(params);
        }
        updateMsg.obj = dataList;
        mWorker.sendMessage(updateMsg);
    }

    /**
     * Turns any exception from dataInit into a false result, so handleInit can retry. A dataInit
     * that returns normally counts as success, including one that took its reset branch for empty
     * data.
     */
    private static boolean dataInitProtected(Context mContext, boolean isOta) {
        boolean success = false;
        try {
            dataInit(mContext, isOta);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Looks up an installed activity with the fallback enabled. When no activity name matches and
     * the package has exactly one listed activity, that activity is used.
     */
    private static ResolveInfo getResolveInfo(Map<String, List<ResolveInfo>> installedApps, String pkg, String cmp) {
        return getResolveInfo(installedApps, pkg, cmp, true);
    }

    /**
     * Scans the package's activities for one whose class name equals cmp; if several match, the
     * last one wins. Example: a package with activities [A] and cmp B returns A when ignoreCmp is
     * true and null when it is false. With [A, B] and cmp C it returns null either way, because
     * the fallback needs exactly one activity.
     */
    private static ResolveInfo getResolveInfo(Map<String, List<ResolveInfo>> installedApps, String pkg, String cmp, boolean ignoreCmp) {
        ResolveInfo info = null;
        if (installedApps == null || pkg == null) {
            return info;
        }
        List<ResolveInfo> infos = installedApps.get(pkg);
        if (infos == null || infos.size() == 0) {
            return info;
        }
        int size = infos.size();
        for (int i=0;i<size;i++) {
            ResolveInfo resolveInfo = infos.get(i);
            String cmpName = resolveInfo.activityInfo.name;
            if (cmp != null && cmp.equals(cmpName)) {
                info = resolveInfo;
            }
        }
        if (info == null && ignoreCmp && size == 1) {
            info = infos.get(0);
        }
        return info;
    }

    /**
     * The startup pass, run on the worker thread, and the order of its steps matters. Stored rows
     * are first seeded or dumped, then renamed system apps and invalid rows are fixed, and rows
     * are matched against installed activities. Indexes are renumbered before the in-memory model
     * is rebuilt, so the model reads corrected rows. New activities are placed only after the
     * model is loaded, because syncApps and syncSysApps compute free cells from it.
     */
    private static void dataInit(Context context, boolean isOta) {
        long beginTime = System.currentTimeMillis();
        // The RAM model is cleared first, so a retried attempt starts from an empty model.
        LauncherModel.clearRamData();
        Map<String, List<ResolveInfo>> installedApps = LauncherModel.mapResolveInfo(context);

        // An empty item table is treated like a first run, which reseeds it from the predefined
        // layout.
        boolean isFirst = LauncherPreferences.isFirstEnter(context);
        if (!isFirst) {
            if (ItemDB.count() == 0) {
                isFirst = true;
            }
        }
        if (isFirst) {
            insertPreLoadApps(context, installedApps);
            if (LOG.ENABLE_DEBUG) {
                log.error("launcher is first init. done !");
            }
        } else {
            dumpDatabase();
        }

        // Runs before the matching loop, so items stored under an old system-app name already
        // carry the current package and component when they are compared with installed
        // activities.
        updateSystemAppInfo(installedApps);
        cleanInvalidItemData();

        dumpDatabase();
        final Map<String, List<ItemInfo>> cachedItemMap = ItemDB.mapAllItems();
        ArrayList<ResolveInfo> unSyncAppList = new ArrayList<ResolveInfo>();
        ArrayList<ItemInfo> invalidAppList = new ArrayList<ItemInfo>();
        final Map<ItemInfo, ResolveInfo> updateAppMap = new HashMap<ItemInfo, ResolveInfo>();
        // Compares each stored package with the installed ones. Embedded packages are skipped. A
        // package with no listed activity makes all its rows invalid. Otherwise each row whose
        // component is gone is invalid, except in the case of one stored row and one installed
        // activity, which is treated as a renamed component and kept.
        List<String> cachedPkgList = new ArrayList<String>(cachedItemMap.keySet());
        for (String pkg : cachedPkgList) {
            final List<ItemInfo> items = cachedItemMap.get(pkg);
            final int itemSize = items.size();
            if (SystemPreInstallApps.isEmbeddedApp(pkg)) {
                continue;
            }
            final List<ResolveInfo> resolveInfoList = installedApps.get(pkg);
            if (resolveInfoList == null) {
                invalidAppList.addAll(items);
                continue;
            }
            final int size = resolveInfoList.size();
            // items is emptied as it is read, so cachedItemMap's lists are used up here. itemSize
            // was taken before the loop so that the original row count is still available.
            while (items.size() > 0) {
                ItemInfo item = items.remove(0);
                // Rows with itemType 1 are not compared with activities and are not marked invalid
                // by this loop.
                if (item.itemType == 1) {
                    continue;
                }
                String cmp = item.componentName;
                final ResolveInfo resolveInfo = getResolveInfo(installedApps, pkg, cmp, false);
                if (resolveInfo == null) {
                    // Example: a package stored as one row with component X, which now exposes
                    // only component Y, goes to updateAppMap and keeps its place. With two stored
                    // rows or two activities, the unmatched row is deleted instead.
                    if (itemSize == 1 && size == 1) { // app change cmp
                        updateAppMap.put(item, resolveInfoList.get(0));
                    } else {
                        invalidAppList.add(item);
                    }
                }
            }
        }
        // handle update app
        updateApp(updateAppMap, context);
        // synchronize app
        List<String> installedAppPkgList = new ArrayList<String>(installedApps.keySet());
        // Installed packages with no stored row at all are collected whole for syncApps. A known
        // package that gained an extra activity is not added by this loop.
        for (String pkg : installedAppPkgList) {
            if (!cachedItemMap.containsKey(pkg)) {
                List<ResolveInfo> apps = installedApps.get(pkg);
                unSyncAppList.addAll(apps);
            }
        }
        // remove invalid app
        removeInvalidData(invalidAppList);

        // The used-up snapshot is dropped, and resetIndex gets a fresh read that reflects the
        // updates and deletions above.
        cachedItemMap.clear();
        resetIndex(ItemDB.mapAllItems());

        // Mode switching and the over-limit check run on the renumbered tables.
        // verifyOverMaxCellCount moves cells that exceed the current mode's page size onto new
        // pages.
        switchLauncherBaseModeIfNeeded(context);

        verifyOverMaxCellCount();

        // mark embedded apps as installed or not installed
        LauncherModel.clearRamData();
        // The model is reloaded from the database with embedded packages flagged as needing
        // download. Three fixed packages count as installed system apps; any other embedded
        // package is installed only if the package manager listed it.
        List<ItemInfo> items = ItemDB.listItem(true);
        if (items != null) {
            for (ItemInfo item : items) {
                String pkg = item.packageName;
                if (SystemPreInstallApps.isEmbeddedApp(pkg)) {
                    item.isNeedDowload = true;
                    if ("com.mitara.home.settings".equals(pkg)) {
                        item.isSystemApp = true;
                        item.installed = true;
                    } else if ("com.mitara.weather".equals(pkg)) {
                        item.isSystemApp = true;
                        item.installed = true;
                    } else if ("com.mitara.quicksearchbox".equals(pkg)) {
                        item.isSystemApp = true;
                        item.installed = true;
                    } else {
                        if (!installedApps.containsKey(pkg)) {
                            item.installed = false;
                        } else { // has installed
                            item.installed = true;
                        }
                    }
                }
                LauncherModel.setItemInfo(item);
            }
        }

        // check app name, replace app name in database if we need to switch language
        String oldLan = LauncherPreferences.getLanguage(context);
        // The locale's display name is compared with the stored one. A change, or the
        // locale-changed flag, makes LauncherModel rewrite the titles for the new locale. The flag
        // is reset here before that update runs.
        String newLan = context.getResources().getConfiguration().locale.getDisplayName();
        boolean localeChanged = LauncherPreferences.getLocaleChangedStatus(context);
        if (!newLan.equals(oldLan) || localeChanged) {
            log.error("switch language from [" + oldLan + "] to [" + newLan + "], localeChanged [" + localeChanged + "]");
            if (localeChanged) {
                LauncherPreferences.setLocaleChangedStatus(context, false);
            }
            LauncherModel.updateDataForLocaleChange(context);
        }
        // unSyncAppList holds raw ResolveInfos; syncApps converts them and splits them into system
        // apps and normal apps.
        syncApps(context, unSyncAppList);
        // load icon_table data
        IconDB.loadIconToItem(context, LauncherModel.getItemMap(), isOta);
        // The startup page list is replaced, not merged, with the current page table.
        LauncherModel.pageInfoListWhenStartUp.clear();
        LauncherModel.pageInfoListWhenStartUp.addAll(PageDB.listPage());
        if (LOG.ENABLE_DEBUG) {
            log.error("load page count [" + LauncherModel.pageInfoListWhenStartUp.size() + "]");
        }
        long endTime = System.currentTimeMillis();
        if (LOG.ENABLE_DEBUG) {
            log.error("A140", "data init     time [" + (endTime - beginTime) + " ms]");
        }
        // An empty page table or an empty model after all the repairs makes the pass wipe the
        // database and stop the launcher process. The next start then finds an empty item table
        // and reseeds it.
        boolean dataEmpty = false;
        if (LauncherModel.pageInfoListWhenStartUp.size() == 0) {
            log.error("DEBUG", "page data size is 0");
            dataEmpty = true;
        }
        if (LauncherModel.getItemMap().size() == 0) {
            log.error("DEBUG", "item data size is 0");
            dataEmpty = true;
        }

        if (dataEmpty) {
            log.error("DEBUG", "something is wrong, dataEmpty true, clean all data & launcher reboot");
            DBHelper.resetDB();
            LauncherApplication.getInstance().getProxy().forceStop();
        }

        // Icon fetching is started only at the end of a pass, once the model and the icon data are
        // loaded.
        fetchIconIfNeed();
    }

    /**
     * Starts the icon fetch through StatusReceiver when icon syncing is enabled and the required
     * connection is up. batteryLow is forced to false before updateStatus and tryToFetch run.
     */
    private static void fetchIconIfNeed() {
        if (!Constants.ENABLE_SYNC_APP_ICON) {
            log.error("DEBUG", "USER DON'T NEED SYNC ICON !");
            return;
        }
        final boolean netstatus;
        // When ENABLE_CELLULAR is set, any connection counts; otherwise only a Wi-Fi connection
        // does.
        if (Constants.ENABLE_CELLULAR) {
            netstatus = NetStatusUtil.isNetworkConnected();
        } else {
            netstatus = NetStatusUtil.isWifiConnected();
        }
        log.error("DEBUG", "network status ==> " + netstatus); 
        if (netstatus) {
            StatusReceiver.batteryLow = false;
            StatusReceiver.updateStatus();
            StatusReceiver.tryToFetch();
        }
    }

    /**
     * Deletes rows with a -1 page or cell index, rows of blacklisted packages, and rows matching
     * blacklisted components. Each BLACK_COMPONENT_LIST entry has the form pkg;cmp and must
     * contain the ';', since strs[1] is read without a check.
     */
    private static void cleanInvalidItemData() {
        String whereCaseInvalidIndex = "pageIndex=-1 or cellIndex=-1";
        ItemDB.removeItemDataByWhereCase(whereCaseInvalidIndex);
        for (String pkg : Constants.BLACK_PACKAGE_LIST) {
            ItemDB.removeItemDataByPackage(pkg);
        }
        for (String s : Constants.BLACK_COMPONENT_LIST) {
            String[] strs = s.split(";");
            String pkg = strs[0];
            String cmp = strs[1];
            ItemDB.removeItemDataByPackage(pkg, cmp);
        }
    }

    /**
     * Rewrites stored app rows (itemType 0) of a preinstalled system app that is stored under an
     * older package or component name, so that they point at the installed activity. Every key in
     * this method is a pkg;cmp string.
     */
    private static void updateSystemAppInfo(Map<String, List<ResolveInfo>> installedApps) {
        Map<String, ResolveInfo> resolveInfoMap = new HashMap<String, ResolveInfo>();

        List<String> pkgList = new ArrayList<String>(installedApps.keySet());
        for (String pkg : pkgList) {
            List<ResolveInfo> resolveInfos = installedApps.get(pkg);
            if (resolveInfos == null) {
                continue;
            }
            for (ResolveInfo resolveInfo : resolveInfos) {
                String cmp = resolveInfo.activityInfo.name;
                String key = pkg + ';' + cmp;
                resolveInfoMap.put(key, resolveInfo);
            }
        }

        // find expired app
        Map<String, APP> allNamesMap = new HashMap<String, APP>();
        // Only apps whose current id is installed are indexed. Each one is stored under that id
        // and under each of its oldNames, all pointing to the same APP object.
        for (APP app : SystemPreInstallApps.SYSTEM_APPS) {
            String name = app.getAppId();
            if (resolveInfoMap.containsKey(name)) {
                allNamesMap.put(name, app);
                if (app.oldNames != null) {
                    for (String str : app.oldNames) {
                        allNamesMap.put(str, app);
                    }
                }
            }
        }

        Map<APP, ResolveInfo> systemAppMap = new HashMap<APP, ResolveInfo>();
        List<String> resloveInfoList = new ArrayList<String>(resolveInfoMap.keySet());
        // setRealName records the installed package and component on the shared APP object, and
        // the row loop below reads them back through getRealName.
        for (String key : resloveInfoList) {
            APP app = allNamesMap.get(key);
            if (app != null) {
                ResolveInfo info = resolveInfoMap.get(key);
                String pkg = info.activityInfo.packageName;
                String cmp = info.activityInfo.name;
                app.setRealName(pkg, cmp);
                systemAppMap.put(app, info);
            }
        }

        Map<Long, ResolveInfo> changedMap = new HashMap<Long, ResolveInfo>();
        String[] columns = {"_id", "packageName", "componentName"};
        String where = "itemType=0";
        List<ItemInfo> itemList = ItemDB.listItem(false, where, columns);
        if (itemList != null) {
            // Example: a row stored as old.pkg;Main whose APP now resolves to new.pkg;Main has a
            // key different from the real name. Its id is mapped to the new ResolveInfo and
            // rewritten below. Rows already using the real name are left alone.
            for (ItemInfo item : itemList) {
                if (item == null) {
                    continue;
                }
                long id = item.id;
                String pkg = item.packageName;
                String cmp = item.componentName;
                String key = pkg + ";" + cmp;
                APP app = allNamesMap.get(key);
                if (app == null) {
                    continue;
                }
                String realName = app.getRealName();
                if (realName == null) {
                    continue;
                }
                if (!key.equals(realName)) {
                    ResolveInfo info = systemAppMap.get(app);
                    changedMap.put(id, info);
                }
            }
        }

        // Each changed row is updated by _id with the installed package and component. Titles and
        // icon rows are not touched here.
        if (changedMap.size() > 0) {
            List<ContentValues> values = new ArrayList<ContentValues>();
            for (long id : new ArrayList<Long>(changedMap.keySet())) {
                ResolveInfo info = changedMap.get(id);
                if (info == null) {
                    continue;
                }
                String pkg = info.activityInfo.packageName;
                String cmp = info.activityInfo.name;
                ContentValues value = new ContentValues();
                value.put("_id", id);
                value.put("packageName", pkg);
                value.put("componentName", cmp);
                values.add(value);
            }
            log.error("DEBUG", "cleanInvalidItemData some app's name is changed");
            for (ContentValues cv : values) {
                log.error("DEBUG", "update component name with ==> " + cv);
            }
            ItemDB.updateById(values);
        }
    }

    /**
     * Applies the one-row component renames found by dataInit. Each row takes the component name
     * and title of its new activity. Its stored icon rows are deleted by owner id, so the old
     * component's icon is not kept.
     */
    private static void updateApp(Map<ItemInfo, ResolveInfo> map, Context context) {
        if (map == null || map.size() == 0) {
            return;
        }
        List<ItemInfo> list = new ArrayList<ItemInfo>(map.keySet());
        int size = list.size();
        List<Long> ids = new ArrayList<Long>();
        ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
        for (int i=0;i<size;i++) {
            ItemInfo item = list.get(i);
            ResolveInfo info = map.get(item);
            // createFromResolveInfo is used here only to read the new component name and title;
            // its other fields are discarded.
            ItemInfo appInfo = LauncherModel.createFromResolveInfo(context, info);
            ids.add(item.id);
            ContentValues value = new ContentValues();
            value.put("_id", item.id);
            value.put("componentName", appInfo.componentName);
            value.put("title", appInfo.title);
            dataList.add(value);
        }
        ItemDB.updateById(dataList);
        IconDB.removeIconDataByOwnerId(ids);
    }

    /**
     * Converts newly found activities into items and places them. System apps are placed first,
     * into free cells on existing pages; normal apps are then appended after the last occupied
     * page.
     */
    private static void syncApps(Context mContext, List<ResolveInfo> unSyncAppList) {
        if(unSyncAppList == null || unSyncAppList.size() == 0){
            return;
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("sync app when launcher startup, unSyncAppList size [" + unSyncAppList.size() + "]");
        }

        List<ItemInfo> normalApps = new ArrayList<ItemInfo>();
        List<ItemInfo> systemApps = new ArrayList<ItemInfo>();

        // get all app items
        for (ResolveInfo info : unSyncAppList) {
            ItemInfo item = LauncherModel.createFromResolveInfo(mContext, info);
            if (item != null) {
                // Entries for which createFromResolveInfo returns null are dropped.
                item.isSystemApp = Launcher.isSystemAppByPackageName(mContext, item.packageName);
                if (item.isSystemApp) {
                    systemApps.add(item);
                } else {
                    normalApps.add(item);
                }
            }
        }
        syncSysApps(systemApps);
        syncApps(normalApps);
    }

    /**
     * Places system apps one at a time. Cells per page are recounted from the model before every
     * placement, so earlier placements in this loop are included.
     */
    private static void syncSysApps(List<ItemInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        final int maxCellCount = Constants.getCellNumByMode(Constants.SINGLE_PAGE_MODE);
        for (ItemInfo item : items) {
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            ArrayList<Long> ids = new ArrayList<Long>(LauncherModel.getItemMap().keySet());
            // Model items are counted per page index. Dock items are counted under -2, which no
            // listed page matches.
            for (Long id : ids) {
                ItemInfo itemInfo = LauncherModel.getItemInfo(id);
                Integer count = map.get(itemInfo.pageIndex);
                if (count == null) {
                    count = 0;
                }
                count++;
                map.put(itemInfo.pageIndex, count);
            }

            List<PageInfo> pages = PageDB.listPage();
            int pageIndex = -1;
            int cellIndex = -1;
            int tmpPageIndex = -1;
            for (PageInfo page: pages) {
                tmpPageIndex = page.pageIndex;
                String pageName = page.getPageName();

                boolean isNamedPage = true;
                if ("".equals(pageName)) {
                    isNamedPage = false;
                }

                // Only unnamed pages with status 0 are candidates. The first one with no items
                // gets cell 0; the first one with fewer than maxCellCount items gets the cell
                // equal to its item count. Example: with 16 cells per page and pages holding 16
                // and 9 items, the app goes to the second page, cell 9.
                if (page.status != 0 || isNamedPage) {
                    continue;
                }
                Integer count = map.get(page.pageIndex);

                if (count == null) {
                    pageIndex = page.pageIndex;
                    cellIndex = 0;
                    break;
                } else if (count.intValue() < maxCellCount) {
                    pageIndex = page.pageIndex;
                    cellIndex = count.intValue();
                    break;
                }
            }
            // When no page has room, a page is added after the last listed page. The whole page
            // table is then rewritten through refreshPageTable with that page appended.
            if (pageIndex == -1) {
                // something is wrong, need append page
                log.error("DEBUG", "no available page, need append page when syncSysApps!");
                pageIndex = tmpPageIndex + 1;
                cellIndex = 0;
                PageInfo pageInfo = new PageInfo();
                pageInfo.pageIndex = pageIndex;
                pages.add(pageInfo);
                List<ContentValues> cvList = new ArrayList<ContentValues>();
                for (PageInfo page : pages) {
                    ContentValues cv = new ContentValues();
                    cv.put("pageIndex", page.pageIndex);
                    cv.put("pageTitle", page.getPageName());
                    cv.put("status", page.status);
                    cvList.add(cv);
                }
                PageDB.refreshPageTable(cvList);
            }
            item.pageIndex = pageIndex;
            item.cellIndex = cellIndex;
            log.error("DEBUG", "syncSysApps for [" + item.id() + "] pageIndex [" + item.pageIndex + "], cellIndex [" + item.cellIndex + "]");
            // The model is updated only when insert returned a positive id, so a failed insert is
            // not counted when the next item is placed.
            long id = ItemDB.insert(item);
            item.id = id;
            if (id > 0) {
                LauncherModel.setItemInfo(item);
            }
        }
    }

    /**
     * Places normal apps after the last occupied page. They are written in one syncNewApps call,
     * together with any pages they open, and are then added to the model with their new ids.
     */
    private static void syncApps(List<ItemInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("sync app when launcher startup, unSyncAppList size [" + items.size() + "]");
        }

        int pIndex;
        int cIndex;

        int maxCellCount = Constants.getCellNumByMode(Constants.SINGLE_PAGE_MODE);

        HashMap<Integer, List<ItemInfo>> map = new HashMap<Integer, List<ItemInfo>>();

        // group loaded items by page index
        ArrayList<Long> ids = new ArrayList<Long>(LauncherModel.getItemMap().keySet());
        // Model items are grouped by page index; dock items end up under -2.
        for (Long id : ids) {
            ItemInfo item = LauncherModel.getItemInfo(id);
            List<ItemInfo> cells = map.get(item.pageIndex);
            if (cells == null) {
                cells = new ArrayList<ItemInfo>();
            }
            cells.add(item);
            map.put(item.pageIndex, cells);
        }

        List<PageInfo> pages = PageDB.listPage();
        if (LOG.ENABLE_DEBUG) {
            log.info("pages count ==> " + pages.size());
        }
        pIndex = -1;
        cIndex = -1;
        PageInfo prePage = null;

        // find the last occupied page
        for (PageInfo pinfo : pages) {
            // prePage ends as the last page of the leading run of listed pages that hold items.
            // The scan stops at the first empty page, so occupied pages after a gap are not
            // considered.
            int pid = pinfo.pageIndex;
            List<ItemInfo> cells = map.get(pid);
            if (cells == null) {
                break;
            } else {
                prePage = pinfo;
            }
        }

        Set<Integer> newPageList = new HashSet<Integer>();

        // Throws when no listed page holds items. That fails the whole dataInit attempt, which
        // handleInit then retries.
        if (prePage == null) {
            throw new IllegalArgumentException("page table error, no data !");
        }
        // Appending continues on prePage only when its status is 0 and its item count is not
        // exactly maxCellCount. Otherwise the apps start at cell 0 of the next page index.
        if (prePage.status == 0) {
            pIndex = prePage.pageIndex;
            List<ItemInfo> cells = map.get(pIndex);
            if (cells.size() == maxCellCount) {
                // all cell was occupied
                if (LOG.ENABLE_DEBUG) {
                    log.error("no space for cell pindex [" + pIndex + "]");
                }
                pIndex = -1;
            } else {
                cIndex = cells.size();
            }
        }

        // need new page
        if (pIndex == -1) {
            pIndex = prePage.pageIndex + 1;
            cIndex = 0;
        }
        final int size = items.size();
        // fill new apps
        log.error("DEBUG", "syncApps item count ==> " + size);
        List<ContentValues> newItemValues = new ArrayList<ContentValues>();
        HashMap<String, ItemInfo> infoMap = new HashMap<String, ItemInfo>();

        int maxCount = MainView.getMaxPageCount(Constants.sPageMode);
        // Example: 16 cells per page, prePage 3 holding 14 items, five new apps. Two go to page 3,
        // cells 14 and 15, and three go to page 4, cells 0 to 2; page 4 is recorded as new. A page
        // index that reaches the mode's maximum page count stops the loop, and the remaining apps
        // are not written.
        for (int i=0;i<size;i++) {
            ItemInfo item = items.get(i);
            if(item != null){
                if (cIndex == 0) {
                    // create new page
                    if(pIndex >= maxCount){
                        log.error("syncApps, page count is over max value ! " + maxCount);
                        break;
                    }
                    newPageList.add(pIndex);
                }
                item.pageIndex = pIndex;
                item.cellIndex = cIndex;
                ContentValues iValue = ItemInfo.convertItemInfoToContentValues(item);
                newItemValues.add(iValue);

                infoMap.put(item.id(), item);

                cIndex++;
                if (cIndex >= maxCellCount) {
                    pIndex++;
                    cIndex = 0;
                }
            }
        }

        // Each new page is written as an unnamed page with status 0.
        ArrayList<ContentValues> newPageValues = new ArrayList<ContentValues>();
        for (Integer index : newPageList) {
            ContentValues pValue = new ContentValues();
            pValue.put("pageIndex", index);
            pValue.put("pageTitle", "");
            pValue.put("status", 0);
            newPageValues.add(pValue);
        }

        final DatabaseProvider provider = DatabaseProvider.getInstance();
        provider.syncNewApps(newItemValues, newPageValues);

        // This loop reads _id from every ContentValues after syncNewApps, so each must carry one
        // by then. Rows with an id of 0 or below are logged and left out of the model.
        for (ContentValues cv : newItemValues) {
            long id = cv.getAsInteger("_id");
            if (LOG.ENABLE_DEBUG) {
                log.info("new id ==> " + id);
            }
            if (id <= 0) {
                log.error("insert failed by " + cv.toString());
                continue;
            }
            // The model entry is found again through a pkg;cmp key built from the row. The lookup
            // matches it against the id() strings used as infoMap keys above.
            String key = cv.getAsString("packageName") + ";" + cv.getAsString("componentName");
            ItemInfo info = infoMap.get(key);
            info.id = id;
            LauncherModel.setItemInfo(info);
        }
        infoMap.clear();
    }

    /**
     * Sorts the items by ItemInfo's natural order and renumbers their cellIndex to 0..n-1. All of
     * them are written back by _id, but only if at least one changed. Example, when that order
     * follows cellIndex: cells 0, 2, 5 become 0, 1, 2 and three rows are updated, while cells 0,
     * 1, 2 cause no write.
     */
    private static void correctionCellIndex(final List<ItemInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        boolean consecutive = true;
        final ItemInfo[] cellArr = new ItemInfo[items.size()];
        items.toArray(cellArr);
        // Sorting a copy leaves the caller's list order unchanged, but the ItemInfo objects
        // themselves are modified.
        Arrays.sort(cellArr);
        int i=0;
        for (i=0; i<cellArr.length;i++) {
            if (cellArr[i].cellIndex != i) {
                cellArr[i].cellIndex = i;
                consecutive = false;
            }
        }
        if (!consecutive) {
            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            for (i=0;i<cellArr.length;i++) {
                ContentValues cv = new ContentValues();
                cv.put("_id", cellArr[i].id);
                cv.put("cellIndex", cellArr[i].cellIndex);
                values.add(cv);
            }
            ItemDB.updateById(values);
        }
    }

    /**
     * Closes gaps in cell numbering on the dock and on every page, then decides whether
     * formatIndex must rebuild the page table. A rebuild is needed when the table has fewer than
     * 1000 real rows, when the page indexes used by items are not 0..n-1, when the page table's
     * indexes are not 0..n-1, or when those two counts differ.
     */
    private static void resetIndex(Map<String, List<ItemInfo>> cachedApps) {
        if (cachedApps == null || cachedApps.size() == 0) {
            log.error("resetIndex error, cachedApps is empty");
            return;
        }
        long beginTime = System.currentTimeMillis();
        if (LOG.ENABLE_DEBUG) {
            log.info("resetIndex begin");
        }
        // dock
        List<ItemInfo> dockList = new ArrayList<ItemInfo>();
        // page
        HashMap<Integer, List<ItemInfo>> pageItemMap = new HashMap<Integer, List<ItemInfo>>();
        for (String pkg : new ArrayList<String>(cachedApps.keySet())) {
            List<ItemInfo> itemList = cachedApps.get(pkg);
            for (ItemInfo item : itemList) {
                final int pageIndex = item.pageIndex;
                // Page index -2 marks the dock, whose cells are renumbered separately from any
                // page.
                if (pageIndex == -2) {
                    // dock cell
                    dockList.add(item);
                } else {
                    // page cell
                    List<ItemInfo> cellList = pageItemMap.get(pageIndex);
                    if (cellList == null) {
                        cellList = new ArrayList<ItemInfo>();
                    }
                    cellList.add(item);
                    pageItemMap.put(pageIndex, cellList);
                }
            }
        }

        correctionCellIndex(dockList);

        List<Integer> indexList = new ArrayList<Integer>(pageItemMap.keySet());
        Integer[] indexArr = new Integer[indexList.size()];
        indexList.toArray(indexArr);
        Arrays.sort(indexArr);

        for (Integer integer : indexArr) {
            List<ItemInfo> cellList = pageItemMap.get(integer.intValue());
            correctionCellIndex(cellList);
        }

        // Page rows are checked after sorting by PageInfo's natural order; an empty page table
        // counts as not consecutive.
        List<PageInfo> pageList = PageDB.listPage();
        boolean isPageConsecutive = true;
        int pageRecordCount = pageList.size();
        if (pageRecordCount == 0) {
            isPageConsecutive = false;
        } else {
            PageInfo[] pinfos = new PageInfo[pageList.size()];
            pageList.toArray(pinfos);
            Arrays.sort(pinfos);
            for (int i=0;i<pageRecordCount;i++) {
                if (pinfos[i].pageIndex != i) {
                    isPageConsecutive = false;
                }
            }
        }

        boolean isConsecutive = true;
        // Example: items on pages 0, 1 and 3 fail this check at position 2, so formatIndex
        // renumbers page 3 to 2.
        for (int i=0;i<indexArr.length;i++) {
            if (indexArr[i].intValue() != i) {
                isConsecutive = false;
            }
        }
        boolean needFormat = false;

        // Fewer than 1000 real page rows forces a rebuild, whatever the other checks found.
        final int pageRealRecordCount = PageDB.getRealPageRecoredCount();

        if (pageRealRecordCount < 1000) {
            if (LOG.ENABLE_DEBUG) {
                log.error("A140", "page table is not format !");
            }
            needFormat = true;
        } else if (!isConsecutive) {
            if (LOG.ENABLE_DEBUG) {
                log.error("A140", "item table isConsecutive false !");
            }
            needFormat = true;
        } else if (!isPageConsecutive) {
            if (LOG.ENABLE_DEBUG) {
                log.error("A140", "page table isPageConsecutive false !");
            }
            needFormat = true;
        } else if (indexArr.length != pageRecordCount) {
            if (LOG.ENABLE_DEBUG) {
                log.error("A140", "indexArr.length [" + indexArr.length + "] != pageRecordCount [" + pageRecordCount + "] !");
            }
            needFormat = true;
        }
        
        if (!needFormat) {
            long endTime = System.currentTimeMillis();
            if (LOG.ENABLE_DEBUG) {
                log.error("reset index done, data is consecutive, spend [" + (endTime - beginTime) + "]");
            }
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.error("need reset page index !!!");
            }
            formatIndex(pageList, pageItemMap);
            if (LOG.ENABLE_DEBUG) {
                log.error("resetIndex done");
            }
        }
    }

    /**
     * Rebuilds the page table from the pages that hold items. It keeps each existing PageInfo,
     * creates unnamed status-0 ones for item pages missing from the table, renumbers them 0..n-1
     * and queues the items of each moved page. Pages without items are not carried over. All
     * writes happen in one transaction.
     */
    private static void formatIndex(List<PageInfo> pageList, HashMap<Integer, List<ItemInfo>> pageItemMap) {
        if (LOG.ENABLE_DEBUG) {
            log.error("A140", "formatIndex begin !");
        }
        long beginTime = System.currentTimeMillis();
        List<Integer> indexList = new ArrayList<Integer>(pageItemMap.keySet());
        Integer[] indexArr = new Integer[indexList.size()];
        indexList.toArray(indexArr);
        Arrays.sort(indexArr);
        HashMap<Integer, PageInfo> pageMap = new HashMap<Integer, PageInfo>();
        for (PageInfo p : pageList) {
            pageMap.put(p.pageIndex, p);
        }
        HashMap<PageInfo, List<ItemInfo>> map = new HashMap<PageInfo, List<ItemInfo>>();
        PageInfo[] pageInfos = new PageInfo[indexArr.length];
        int i = 0;
        for (i=0;i<indexArr.length;i++) {
            Integer index = indexArr[i];
            List<ItemInfo> items = pageItemMap.get(index);
            PageInfo pinfo = pageMap.get(index);
            if (pinfo == null) {
                pinfo = new PageInfo();
                pinfo.pageIndex = index;
                pinfo.status = 0;
                pinfo.setPageName("");
            }
            map.put(pinfo, items);
            pageInfos[i] = pinfo;
        }
        pageMap.clear();
        Arrays.sort(pageInfos);

        List<ContentValues> pageCV = new ArrayList<ContentValues>();
        List<ContentValues> itemCV = new ArrayList<ContentValues>();
        // Example, in PageInfo's sort order: pages 0, 2 and 5 become 0, 1 and 2. Only the items
        // found for the two moved pages are queued for a pageIndex update; page 0's items are
        // untouched.
        for (i=0;i<pageInfos.length;i++) {// clean up page index
            PageInfo pi = pageInfos[i];
            if (pi.pageIndex != i) {
                pi.pageIndex = i;
                List<ItemInfo> items = map.get(pi);
                for (ItemInfo info : items) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", info.id);
                    cv.put("pageIndex", pi.pageIndex);
                    itemCV.add(cv);
                }
            }
            pageCV.add(pi.toContentValues());
        }

        // The page count allowed in single-page mode splits the rebuilt rows: the first max rows
        // take _ids 1..max, and the rest are kept under _ids above 1000.
        int max = MainView.getMaxPageCount(Constants.SINGLE_PAGE_MODE);

        SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // The old table is emptied inside the transaction. A failure before
            // setTransactionSuccessful therefore leaves the previous rows in place when
            // endTransaction rolls back.
            db.execSQL("DELETE FROM table_pageinfos");
            int size = pageCV.size();
            List<ContentValues> effectiveArea;
            List<ContentValues> invalidRegion = null;
            if (size > max) {
                effectiveArea = pageCV.subList(0, max);
                invalidRegion = pageCV.subList(max, size);
            } else {
                effectiveArea = pageCV;
            }

            size = effectiveArea.size();
            for (i=0;i<size;i++) {
                ContentValues cv = effectiveArea.get(i);
                cv.put("_id", i+1);
                db.insert("table_pageinfos", null, cv);
            }

            // Rows after the real pages are filled with placeholders of pageIndex -1, up to _id
            // 1000. Example: 3 real pages take _ids 1 to 3, and 997 placeholders take _ids 4 to
            // 1000. An overflow page would then take _id 1001.
            int count = 1000 - size;
            for (i=0;i<count;i++) {
                ContentValues cv = new ContentValues();
                cv.put("_id", i + size + 1);
                cv.put("pageIndex", -1);
                cv.put("status", 0);
                cv.put("pageTitle", "");
                db.insert("table_pageinfos", null, cv);
            }

            if (invalidRegion != null) {
                final int s = invalidRegion.size();
                for (i=0;i<s;i++) {
                    ContentValues cv = invalidRegion.get(i);
                    cv.put("_id", i + 1000 + 1);// insert page is unsafe, we need a unique _id
                    db.insert("table_pageinfos", null, cv);
                }
            }

            // Item page moves are applied in the same transaction, so pages and items change
            // together or not at all.
            for (ContentValues value : itemCV) {
                db.update("table_iteminfos", value, "_id=" + value.getAsInteger("_id"), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();
        if (LOG.ENABLE_DEBUG) {
            log.error("A140", "data is not consecutive, spend [" + (endTime - beginTime) + "]");
        }

        if (LOG.ENABLE_DEBUG) {
            log.error("A140", "formatIndex done");
        }
    }

    /**
     * Finds dock and page cells whose cellIndex is at or past the limit, on a dock or page holding
     * more items than allowed. Those cells are moved onto new pages appended after the current
     * page count. The page limit comes from the current base mode, the dock limit from single-page
     * mode.
     */
    private static void verifyOverMaxCellCount() {
        Map<Integer, List<ItemInfo>> cachedApps = ItemDB.mapAllItemsByPageIndex();
        if (cachedApps == null || cachedApps.size() == 0) {
            return;
        }
        List<ItemInfo> overLimitedItems = new ArrayList<ItemInfo>();
        final int baseMode = LauncherPreferences.getInstance().getCurrentBaseMode();
        final int maxCellCount = Constants.getCellNumByMode(baseMode);
        final int maxDockCellCount = Constants.mode(Constants.SINGLE_PAGE_MODE).dock_app_count;
        boolean error = false;
        // The dock list, stored under page index -2, is taken out of the map, so the page loop and
        // the page count below see only pages.
        List<ItemInfo> dockItemList = cachedApps.remove(Integer.valueOf(-2));
        if (dockItemList != null) {
            final int dockCellCount = dockItemList.size();
            if (dockCellCount > maxDockCellCount) {
                log.error("DEBUG", "verifyOverMaxCellCount dock cell count [" + dockCellCount + "] at dock over max value [" + maxDockCellCount + "]");
                error = true;
                for (ItemInfo item : dockItemList) {
                    if (item.cellIndex >= maxDockCellCount) {
                        overLimitedItems.add(item);
                    }
                }
            }
        }
        List<Integer> pageIndexList = new ArrayList<Integer>(cachedApps.keySet());
        for(Integer index : pageIndexList) {
            final List<ItemInfo> items = cachedApps.get(index);
            final int size = items.size();
            if (size > maxCellCount) {
                log.error("DEBUG", "verifyOverMaxCellCount cell count [" + size + "]"
                        + " at page index [" + index + "]"
                        + " over limited value [" + maxCellCount + "]");
                error = true;
                for (ItemInfo item : items) {
                    if (item.cellIndex >= maxCellCount) {
                        overLimitedItems.add(item);
                    }
                }
            }
        }
        int overLimitedItemSize = overLimitedItems.size();
        if (overLimitedItemSize > 0) {
            // The number of pages needed is the ceiling of the item count over the cells per page.
            // Example: 20 items at 16 cells per page need 2 pages. With 5 page indexes in use,
            // they fill page 5 cells 0 to 15 and page 6 cells 0 to 3.
            int pageCount = overLimitedItemSize / maxCellCount;
            if (overLimitedItemSize % maxCellCount > 0) {
                pageCount++;
            }
            int biggestPageIndex = pageIndexList.size();

            List<ContentValues> itemValues = new ArrayList<ContentValues>();
            List<ContentValues> pageValues = new ArrayList<ContentValues>();
            for (int i=0;i<pageCount;i++) {
                int pageIndex = biggestPageIndex + i;
                for (int cellIndex = 0; cellIndex < maxCellCount && overLimitedItems.size() != 0; cellIndex++) {
                    ItemInfo item = overLimitedItems.remove(0);
                    item.pageIndex = pageIndex;
                    item.cellIndex = cellIndex;
                    ContentValues value = ItemInfo.convertItemInfoToContentValues(item);
                    itemValues.add(value);
                }
                ContentValues value = new ContentValues();
                value.put("pageIndex", pageIndex);
                value.put("pageTitle", "");
                value.put("status", 0);
                pageValues.add(value);
            }
            // Moved items are rewritten by _id with their whole converted row, and the new pages
            // are written through updatePagesDataByIndex.
            ItemDB.updateById(itemValues);
            PageDB.updatePagesDataByIndex(pageValues);
            dumpDatabase();
        }

        // In debug builds an overflow also throws after the move is written. That fails the
        // dataInit attempt, and handleInit then retries the whole pass.
        if (error) {
            dumpDatabase();
            if (LOG.ENABLE_DEBUG) {
                throw new IllegalArgumentException("verifyOverMaxCellCount err");
            }
        }
    }

    /**
     * Dumps the item and page tables only when debug logging is on; otherwise it does nothing.
     */
    public static void dumpDatabase() {
        if (LOG.ENABLE_DEBUG) {
            ItemDB.dump();
            PageDB.dump();
        }
    }

    /**
     * Deletes the given rows by _id, then clears the lock state of their packages through the
     * Launcher, passing each package once. A Launcher instance must exist whenever the list is
     * non-empty.
     */
    private static void removeInvalidData(List<ItemInfo> invalidAppList) {
        if (invalidAppList == null || invalidAppList.size() == 0) {
            return;
        }
        List<String> pkgList = new ArrayList<String>();
        if (invalidAppList.size() > 0) {
            int size = invalidAppList.size();
            List<Long> ids = new ArrayList<Long>();
            for (int i=0;i<size;i++) {
                ItemInfo info = invalidAppList.get(i);
                String pkg = info.packageName;
                if (!pkgList.contains(pkg)) {
                    pkgList.add(pkg);
                }
                log.error("app is not exist id [" + info.id + "], name [" + info.title + "], " + info.id());
                ids.add(info.id);
            }
            ItemDB.removeItemDataById(ids);
        }
        if (pkgList.size() > 0) {
            Launcher.getInstance().setPackageLockStatus(false, pkgList);
        }
    }

    /**
     * Adds first-run rows for embedded apps that are not installed. Dock apps go on the dock (page
     * -2) and the rest on page 0, each at its position in its own list. Installed embedded apps
     * get no row from this method.
     */
    private static void insertPreLoadEmbeddedApp(Context context,
            ArrayList<ContentValues> itemValues, Map<String, List<ResolveInfo>> installedApps) {
        List<ItemInfo> pageItems = new ArrayList<ItemInfo>();
        List<ItemInfo> dockItems = new ArrayList<ItemInfo>();
        int i=0;
        for (i=0;i<SystemPreInstallApps.EMBEDDED_APPS.length;i++) {
            EmbeddedApp app = SystemPreInstallApps.EMBEDDED_APPS[i];
            String pkg = app.pkg();
            List<ResolveInfo> infos = installedApps.get(pkg);
            ItemInfo itemInfo = null;
            if (infos == null) {
                itemInfo = app.toItemInfo();
            } else {
                // For an installed package the item is built from its last listed activity; it is
                // then filtered out below because the package is installed.
                for (ResolveInfo info : infos) {
                    itemInfo = LauncherModel.createApplicationInfoFromResolveInfo(context, info);
                }
            }
            if (itemInfo != null) {
                if (app.isDockApp()) {
                    dockItems.add(itemInfo);
                } else {
                    pageItems.add(itemInfo);
                }
            }
        }
        for (i=0;i<pageItems.size();i++) {
            final ItemInfo item = pageItems.get(i);
            // cellIndex is the app's position among all non-dock embedded apps, so an installed
            // one leaves a gap. resetIndex closes that gap later in dataInit.
            if (installedApps.get(item.packageName) == null) {
                item.pageIndex = 0; //Install to the first screen
                item.cellIndex = i;

                ContentValues iValue = LauncherModel.convertItemInfoToContentValues(item);
                itemValues.add(iValue);
            }
        }
        for (i=0;i<dockItems.size();i++) {
            final ItemInfo item = dockItems.get(i);
            if (installedApps.get(item.packageName) == null) {
                item.pageIndex = -2;
                item.cellIndex = i;

                ContentValues iValue = LauncherModel.convertItemInfoToContentValues(item);
                itemValues.add(iValue);
            }
        }
    }

    /**
     * Seeds an empty database. It clears the first-enter flag, stores the current locale name and
     * writes the embedded-app rows. It then writes one row per predefined page, each installed app
     * of that page at its predefined cell, and the predefined dock on page -2. A page row is
     * written even when none of its apps were found.
     */
    private static void insertPreLoadApps(Context context, Map<String, List<ResolveInfo>> installedApps) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "### first enter ! init database ! ###");
        }
        LauncherPreferences.clearFirstEnter(context);
        LauncherPreferences.setLanguage(context, Locale.getDefault().getDisplayName());

        ArrayList<ContentValues> itemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> pageValues = new ArrayList<ContentValues>();

        insertPreLoadEmbeddedApp(context, itemValues, installedApps);

        for (int pageIndex=0; pageIndex<SystemPreInstallApps.PREDEFINED_PAGES.length; pageIndex++) {
            APP[] page = SystemPreInstallApps.PREDEFINED_PAGES[pageIndex];
            for (int cellIndex=0; cellIndex<page.length; cellIndex++) {
                APP app = page[cellIndex];
                String pkg = app.pkg;
                String cmp = app.cmp;
                // A missing app leaves its cell empty; resetIndex closes that numbering gap later.
                ResolveInfo info = getResolveInfo(installedApps, pkg, cmp);
                if (info == null) {
                    log.error("lose PREDEFINED_PAGES app [" + app.getAppId() + "]");
                } else if (info != null) {
                    final ItemInfo item = LauncherModel.createFromResolveInfo(context, info);
                    if (item != null) {
                        item.pageIndex = pageIndex;
                        item.cellIndex = cellIndex;

                        ContentValues iValue = ItemInfo.convertItemInfoToContentValues(item);
                        itemValues.add(iValue);
                    }
                }
            }
            ContentValues pValue = new ContentValues();
            pValue.put("pageIndex", pageIndex);
            pValue.put("pageTitle", "");
            pValue.put("status", 0);
            pageValues.add(pValue);
        }
        for (int cellIndex=0; cellIndex<SystemPreInstallApps.PREDEFINED_DOCK.length; cellIndex++) {
            APP app = SystemPreInstallApps.PREDEFINED_DOCK[cellIndex];
            final String pkg = app.pkg;
            final String cmp = app.cmp;
            ResolveInfo info = getResolveInfo(installedApps, pkg, cmp);
            if (info == null) {
                log.error("lose PREDEFINED_DOCK app [" + app.getAppId() + "]");
            } else {
                final ItemInfo item = LauncherModel.createFromResolveInfo(context, info);
                if (item != null) {
                    item.pageIndex = -2;
                    item.cellIndex = cellIndex;

                    ContentValues value = ItemInfo.convertItemInfoToContentValues(item);
                    itemValues.add(value);
                }
            }
        }

        // Both bulk inserts run only after all rows are built, so an exception while building
        // writes nothing.
        ItemDB.bulkInsert(itemValues);
        PageDB.bulkInsert(pageValues);
    }

    /**
     * Compares the saved base mode with the current one. On first launch (saved value -1) it only
     * saves the current mode, forcing it to 1 unless it is 1 or 4. When the two differ, it saves
     * the new mode, converts the layout through DatabaseUpdater and returns true. Only modes 1 and
     * 4 are handled, so any new mode other than 1 is treated as 4.
     */
    public static boolean switchLauncherBaseModeIfNeeded(Context context) {
        int newBaseMode = LauncherPreferences.getInstance().getCurrentBaseMode();
        int oldBaseMode = LauncherPreferences.getInstance().getOldBaseMode(context);
        if (LOG.ENABLE_DEBUG) {
            log.error("switchLauncherBaseModeIfNeeded newBaseMode [" + newBaseMode + "], oldBaseMode [" + oldBaseMode + "]");
        }
        if (oldBaseMode == -1) {
            if (LOG.ENABLE_DEBUG) {
                log.error("this is first launch, don't check mode.");
            }
            if (newBaseMode != 1 && newBaseMode != 4) {
                log.error("DEBUG", "switchLauncherBaseModeIfNeeded getCurrentBaseMode error value [" + newBaseMode + "]");
                newBaseMode = 1;
            }
            LauncherPreferences.getInstance().saveBaseMode(context, newBaseMode);
            return false;
        } else if (oldBaseMode != newBaseMode) {
            int old_mode = 1;// yes, normal mode was defined as 1 !
            int new_mode = 4;
            if (newBaseMode == 1) {
                old_mode = 4;
                new_mode = 1;
            }
            LauncherPreferences.getInstance().saveBaseMode(context, new_mode);
            DatabaseUpdater.updateDatabaseByMode(old_mode, new_mode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes a title to the row with the given _id, and for itemType 0 also the newly-installed
     * flag as 1 or 0. title must not be null.
     */
    public static void updateItemInfoInDatabase(long id, CharSequence title, boolean isNew, int itemType) {
        ContentValues value = new ContentValues();
        value.put("_id", id);
        value.put("title", title.toString());
        if (itemType == 0) {
            value.put("newlyInstalled", isNew ? 1 : 0);
        }

        ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
        dataList.add(value);

        ItemDB.updateById(dataList);
    }

    /**
     * Negative ids are ignored; id 0 is passed on to the delete.
     */
    public static void removeItemRecordById(long id) {
        if (id >= 0) {
            List<Long> ids = new ArrayList<Long>();
            ids.add(id);
            ItemDB.removeItemDataById(ids);
        }
    }

    //called by db thread
    private static void handleEventUninstall(List<ContentValues> contentValueList, List<Object> additionParams) {
        // Expects the package name at params index 0 and an ApplicationManager at index 1. A blank
        // name returns before the manager is used. No database rows are changed here.
        final String pkg = (String) additionParams.get(0);
        log.error("DEBUG", "handleEventUninstall for [" + pkg + "]!");
        if (pkg == null || pkg.trim().length() <= 0) {
            return;
        }
        ApplicationManager am = (ApplicationManager)additionParams.get(1);
        if (am != null) {
            am.unInstallPackage(pkg);
        }
    }

    // doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reconciles one package's stored rows with its current activities, given as the package name
     * and a ResolveInfo list in params 0 and 1. Rows whose component still exists are refreshed
     * (title, newly-installed flag, icon), rows whose component is gone are deleted, and
     * activities with no row are inserted as new items. Each group reaches the screen as a
     * PackageTask sent in an Event, and icon sync for the package runs last.
     */
    private static void handleEventAddOrUpdateApp(List<ContentValues> contentValueList, List<Object> additionParams) {
        if ((additionParams == null || additionParams.size() == 0) && LOG.ENABLE_DEBUG ) {
            log.error("DEBUG", "handleEventAddOrUpdateApp return, additionParams size = 0");
        }
        String pkgName = (String)additionParams.get(0);
        @SuppressWarnings("unchecked")
        List<ResolveInfo> matches = (List<ResolveInfo>)additionParams.get(1);
        if (matches == null) {
            if (LOG.ENABLE_DEBUG ) {
                log.error("DEBUG", "handleEventAddOrUpdateApp return, matches null");
            }
            return;
        } else {
            if (LOG.ENABLE_DEBUG ) {
                log.error("DEBUG", "insert or update begin ! [" + pkgName + "], matches size [" + matches.size() + "]");
            }
        }
        String whereCase = "packageName ='" + escapeSql(pkgName) + "'";
        List<ItemInfo> queryList = ItemDB.listItem(whereCase);
        Context context = LauncherApplication.getInstance().getApplicationContext();
        boolean isSystem = Launcher.isSystemAppByPackageName(context, pkgName);

        // One stored row and one activity with a different component is treated as a rename. The
        // row and its in-memory copy take the new component, so the matching below finds it and
        // the row keeps its place.
        if (queryList.size() == 1 && matches.size() == 1) {
            ItemInfo item = queryList.get(0);
            ResolveInfo resolveInfo = matches.get(0);
            String cmp = resolveInfo.activityInfo.name;
            if (!item.componentName.equals(cmp)) {// component name changed
                if (LOG.ENABLE_DEBUG ) {
                    log.error("DEBUG", "replace cmp, old [" + item.componentName + "], new [" + cmp + "]");
                }
                List<ContentValues> cvs = new ArrayList<ContentValues>();
                ContentValues cv = new ContentValues();
                cv.put("_id", item.id);
                cv.put("componentName", cmp);
                cvs.add(cv);

                ItemDB.updateById(cvs);
                queryList.get(0).componentName = cmp;
            }
        }
        List<ResolveInfo> addList = new ArrayList<ResolveInfo>();

        if (queryList.size() > 0) {
            List<ItemInfo> updateList = new ArrayList<ItemInfo>();

            // Rows are keyed by component name; if two rows share a component, only the later one
            // stays in the map.
            HashMap<String, ItemInfo> queryMap = new HashMap<String, ItemInfo>();
            for (ItemInfo aInfo : queryList) {
                if (aInfo != null) {
                    queryMap.put(aInfo.componentName, aInfo);
                }
            }

            for (ResolveInfo rsvInfo : matches) {
                if (rsvInfo == null) {
                    continue;
                }
                final String cpName = rsvInfo.activityInfo.name;
                ItemInfo oldInfo = queryMap.get(cpName);

                if (oldInfo != null) {
                    final ItemInfo appInfo = LauncherModel.createFromResolveInfo(context, rsvInfo);
                    if (appInfo == null) {
                        continue;
                    }
                    // The existing row's id, itemType and newly-installed flag are carried over to
                    // the freshly built item, so an update changes neither its identity nor its
                    // new flag.
                    boolean isNew = oldInfo.isNewlyInstalled ? true : false;
                    ItemInfo aInfo = queryMap.get(cpName);
                    long id = aInfo.id;
                    appInfo.id = id;
                    appInfo.itemType = aInfo.itemType;
                    appInfo.isNewlyInstalled = isNew;

                    appInfo.isSystemApp = isSystem;

                    updateItemInfoInDatabase(id, appInfo.title, isNew, aInfo.itemType);
                    // The icon column read into the model follows Constants.ICON_TYPE. The full
                    // ContentValues, including color_info, is saved to the icon table.
                    ContentValues iconValues = LauncherModel.getIconDataContentValues(aInfo, rsvInfo, context);
                    if (iconValues != null) {
                        String COLUMN_NAME = "dark_icon";
                        if (Constants.ICON_TYPE == Constants.IconType.Light) {
                            COLUMN_NAME = "light_icon";
                        }
                        appInfo.iconData = iconValues.getAsByteArray(COLUMN_NAME);
                        String colorInfoStr = iconValues.getAsString("color_info");
                        ColorInfo color = ColorInfo.toColorInfo(colorInfoStr);
                        if (color != null) {
                            color.owner = appInfo;
                            appInfo.color = color;
                        }
                        IconDB.saveIconData(iconValues);
                        if(LOG.ENABLE_DEBUG) {
                            log.info("A140",colorInfoStr);
                        }
                    } else {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG", "update app error for lose iconValues");
                        }
                    }

                    if (LOG.ENABLE_DEBUG ) {
                        log.error("DEBUG", "isNewlyInstalled set " + isNew + " by EVENT_UPDATE_APP, name [" + appInfo.title
                                + "], pkg [" + appInfo.packageName + "], cmp [" + appInfo.componentName + "]");
                    }

                    if (LOG.ENABLE_DEBUG ) {
                        log.error("update app " + appInfo.toSimpleInfo());
                    }
                    updateList.add(appInfo);
                    queryMap.remove(cpName);
                } else {
                    addList.add(rsvInfo);
                }
            }

            // Rows left in queryMap matched no activity. They are deleted one by one, and a
            // REMOVE_PACKAGE task takes them off the screen.
            if (queryMap.size() > 0) {
                if (LOG.ENABLE_DEBUG ) {
                    log.error("DEBUG", "there are some record need to remove !");
                }
                final ArrayList<String> cmpNameList = new ArrayList<String>(queryMap.keySet());
                List<ItemInfo> removeList = new ArrayList<ItemInfo>();
                for (String cmpName : cmpNameList) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "remove by name => " + cmpName);
                    }
                    final ItemInfo info = queryMap.get(cmpName);
                    if (info != null) {
                        removeItemRecordById(info.id);
                        removeList.add(info);
                    }
                }
                if (removeList.size() > 0) {
                    final PackageTask pTask = new PackageTask(pkgName, PackageTask.REMOVE_PACKAGE, removeList);
                    new Event(101) {
                        public void run() {
                            PackageTask.appendTask(pTask);
                            PackageTask.handleTaskList();
                        };
                    }.send(0.0F);
                }
            }

            if(updateList.size() > 0) {
                final PackageTask pTask = new PackageTask(pkgName, PackageTask.UPDATE_PACKAGE, updateList);
                // preSetModleInfo swaps the model entries at once on this thread, copying the old
                // cell positions, before the UPDATE_PACKAGE task reaches the GL thread.
                preSetModleInfo(updateList);
                new Event(101) {
                    public void run() {
                        PackageTask.appendTask(pTask);
                        PackageTask.handleTaskList();
                    };
                }.send(0.0F);
            }
        } else {
            for (ResolveInfo rsvInfo : matches) {
                if (rsvInfo == null) {
                    continue;
                }
                addList.add(rsvInfo);
            }
        }

        if (addList.size() > 0) {
            int size = addList.size();
            List<ItemInfo> installAppList = new ArrayList<ItemInfo>();
            for (int i=0;i<size;i++) {
                ResolveInfo rsv = addList.get(i);
                final ItemInfo info = LauncherModel.createFromResolveInfo(context, rsv);
                if (info != null) {
                    // The browser package takes the system flag computed above, while other new
                    // items keep what createFromResolveInfo set. A new item is flagged as newly
                    // installed only when its package is not a system app.
                    if (SystemPreInstallApps.BROWSER.pkg.equals(info.packageName)) {
                        info.isSystemApp = isSystem;
                    }
                    info.isNewlyInstalled = !isSystem;
                    if (LOG.ENABLE_DEBUG ) {
                        log.error("installAppList add [" + info.packageName + "] isNewlyInstalled["
                             + info.isNewlyInstalled + "]");
                    }
                    // info.id is set from the insert before the icon values are built from info,
                    // so those values can carry the new row id.
                    info.id = ItemDB.insert(info);
                    ContentValues iconValue = LauncherModel.getIconDataContentValues(info, rsv, context);
                    if (iconValue != null) {
                        String COLUMN_NAME = "dark_icon";
                        if (Constants.ICON_TYPE != Constants.IconType.Dark) {
                            COLUMN_NAME = "light_icon";
                        }
                        info.iconData = iconValue.getAsByteArray(COLUMN_NAME);
                        ColorInfo color = ColorInfo.toColorInfo(
                                iconValue.getAsString("color_info"));
                        if (color != null) {
                            color.owner = info;
                            info.color = color;
                        }

                        IconDB.saveIconData(iconValue);
                    }
                    installAppList.add(info);
                }
            }
            if (LOG.ENABLE_DEBUG) {
                log.info("installAppList size == " + installAppList.size());
            }
            if (installAppList.size() > 0) {
                final PackageTask pTask = new PackageTask(pkgName, PackageTask.ADD_PACKAGE, installAppList);
                new Event(101) {
                    public void run() {
                        PackageTask.appendTask(pTask);
                        PackageTask.handleTaskList();
                    };
                }.send(0.0F);
            }
        }

        // Runs on every call, including one that changed nothing, and always as EVENT_INSERT_APP,
        // whichever of the two actions arrived.
        syncIconData(Action.EVENT_INSERT_APP, pkgName);
    }

    /**
     * Replaces each model entry with the new item while keeping the old page and cell. Every id
     * must already be in the model, because oldInfo is used as returned.
     */
    private static void preSetModleInfo(List<ItemInfo> newInfos) {
        for (ItemInfo newInfo : newInfos) {
            ItemInfo oldInfo = LauncherModel.getItemInfo(newInfo.id);
            newInfo.pageIndex = oldInfo.pageIndex;
            newInfo.cellIndex = oldInfo.cellIndex;
            LauncherModel.removeItemInfo(oldInfo.id);
            LauncherModel.setItemInfo(newInfo);
        }
    }

    // data base icon update
    // call by DB thread
    private static void syncIconData(final Action action, final String packageName) {
        // For an insert or update with icon sync on, it pairs each stored item of the package with
        // its redirect icon record through the shared id string. It posts one DL_ICON network task
        // per item, with a null icon record when none exists, and a record that asks for the
        // improved icon also queues EVENT_UPDATE_ICON. For a removal it drops the package's
        // redirect icon records and broadcasts the refresh-icon-list action with
        // ACTION_PACKAGE_REMOVED.
        if (packageName == null) {
            return;
        }
        log.error("DEBUG", "syncIconData begin by action ==> " + action.name() + ", pkg [" + packageName + "]");
        if (action == Action.EVENT_INSERT_APP
                || action == Action.EVENT_UPDATE_APP) {
            if (!Constants.ENABLE_SYNC_APP_ICON) {
                log.error("DEBUG", "ENABLE_SYNC_APP_ICON is false");
                return;
            }


            // query item record for target package
            final String whereCase = "packageName=?";
            // The package name is bound as a selection argument rather than placed in the SQL
            // text.
            List<ItemInfo> items = ItemDB.listItem(false, new String[]{"packageName"}, whereCase, new String[]{packageName}, null);
            Map<String, ItemInfo> itemInfoMap = new HashMap<String, ItemInfo>();
            if (items != null) {
                for (ItemInfo item : items) {
                    if (item != null) {
                        String id = item.id();
                        itemInfoMap.put(id, item);
                    }
                }
            }

            // query icon record for target package
            Map<String, RedirectIconInfo> iconInfoMap = new HashMap<String, RedirectIconInfo>();
            List<RedirectIconInfo> iconList = RedirectIconDB.list(packageName, false);
            if (iconList != null) {
                for (RedirectIconInfo info : iconList) {
                    if (info != null) {
                        iconInfoMap.put(info.getPrimaryId(), info);
                    }
                }
            }
            log.error("DEBUG", "syncIconData item size [" + itemInfoMap.size() + "], icon size [" + iconInfoMap.size() + "]");
            if (itemInfoMap == null || itemInfoMap.size() == 0) {
                log.error("DEBUG", "syncIconData return by itemInfoMap is empty");
                return;
            }
            List<String> keyList = new ArrayList<String>(itemInfoMap.keySet());
            for (String key : keyList) {
                ItemInfo itemInfo = itemInfoMap.get(key);
                RedirectIconInfo iconInfo = iconInfoMap.get(key);
                if (itemInfo != null) {
                    log.error("DEBUG", "syncIconData itemInfo ==> " + itemInfo.toSimpleInfo());
                }
                if (iconInfo != null) {
                    log.error("DEBUG", "syncIconData iconInfo ==> " + iconInfo.toString());
                    if (iconInfo.useImprovedAppIcon) {
                        RedirectIconInfo[] infos = new RedirectIconInfo[]{iconInfo};
                        ArrayList<Object> params = new ArrayList<Object>();
                        params.add(LauncherApplication.getInstance().getApplicationContext());
                        params.add(infos);
                        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ICON, null, params);
                    }
                }
                NetworkHandler.Task nTask = new NetworkHandler.Task();
                nTask.act = NetworkHandler.Action.DL_ICON;
                List<Object> list = new ArrayList<Object>();
                list.add(itemInfo);
                list.add(iconInfo);
                nTask.params = list;
                NetworkHandler.postTask(nTask);
            }
        } else if (action == Action.EVENT_REMOVE_APP) {
            RedirectIconDB.cleanIllegalIconByPackageName(packageName);
            Intent intent = new Intent("com.mitara.home.ACTION_REQUEST_REFRESH_ICON_LIST");
            intent.putExtra("pkg", packageName);
            intent.putExtra("action", Intent.ACTION_PACKAGE_REMOVED);
            LauncherApplication.getInstance().sendBroadcast(intent);
        }
    }

    //called by db thread
    private static void handleEventRemoveApp(List<ContentValues> contentValueList, List<Object> additionParams) {
        // Expects the package name at params index 0. The package's shortcuts are removed first
        // through handleEventUninstallShortcut, each queuing its own REMOVE_PACKAGE task. All item
        // rows of the package are then deleted, and a single REMOVE_PACKAGE task carries the rows
        // read just before the delete.
        String packageName = (String)additionParams.get(0);
        if (LOG.ENABLE_DEBUG ) {
            log.error("DEBUG", "handleEventRemoveApp ! [" + packageName + "]");
        }

        if(packageName == null || packageName.trim().length() == 0){
            return;
        }

        // remove shortcute first
        Map<String, String> queryShortcutMap = new HashMap<String, String>();
        queryShortcutMap.put("packageName", packageName);
        List<ShortcutInfo> shortcutInfos = ItemDB.listShortcuts(queryShortcutMap);
        if (shortcutInfos != null && shortcutInfos.size() > 0) {
            log.error("handleEventRemoveApp remove shortcut first [" + packageName + "]");
            for (ShortcutInfo info : shortcutInfos) {
                List<Object> params = new ArrayList<Object>();
                params.add(info);
                handleEventUninstallShortcut(null, params);
            }
        }

        String whereCase = "packageName ='" + escapeSql(packageName) + "'";

        // Rows are read before the delete, so the task still holds their ids for the screen
        // update.
        List<ItemInfo> queryList = ItemDB.listItem(whereCase);

        if (queryList != null && queryList.size() > 0) {
            ItemDB.removeItemDataByPackage(packageName);
            final PackageTask pTask = new PackageTask(packageName, PackageTask.REMOVE_PACKAGE, queryList);
            new Event(101) {
                public void run() {
                    PackageTask.appendTask(pTask);
                    PackageTask.handleTaskList();
                };
            }.send(0.0F);
        } else {
            log.error("can't find record by pkg name [" + packageName + "]");
        }

        // Redirect icon cleanup runs even when no stored row was found for the package.
        syncIconData(Action.EVENT_REMOVE_APP, packageName);
    }

    /**
     * Applies only the first ContentValues, and the caller's object is modified. The filter comes
     * from _id when present, otherwise from packageName and/or componentName, and those filter
     * keys are removed so they are not written as data. Example: {packageName: a.b,
     * messagesNumber: 3} sets messagesNumber 3 on every row of package a.b. If both names are
     * blank, no filter is built and nothing is written.
     */
    private static void handleEventUpdateItem(List<ContentValues> contentValueList, List<Object> additionParams) {
        if (contentValueList == null || contentValueList.size() == 0) {
            log.error("DEBUG", "handleEventUpdateItem data size is 0");
        } else {
            ContentValues value = contentValueList.get(0);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "handleEventUpdateItem update ContentValues ==> " + value.toString()); 
            }
            String whereCase = null;
            if (value.containsKey("_id")) {
                // getAsInteger narrows the id to an int for the where clause.
                int id = value.getAsInteger("_id");
                value.remove("_id");
                whereCase = "_id=" + id;
            } else if (value.containsKey("componentName")
                    || value.containsKey("packageName")) {
                String pkgName = value.getAsString("packageName");
                String cmpName = value.getAsString("componentName");
                boolean pkgNameIsNull = false;
                boolean cmpNameIsNull = false;
                if (pkgName == null || pkgName.trim().length() == 0) {
                    pkgNameIsNull = true;
                }
                if (cmpName == null || cmpName.trim().length() == 0) {
                    cmpNameIsNull = true;
                }

                if (cmpNameIsNull || pkgNameIsNull) {
                    if (!cmpNameIsNull) {
                        whereCase = "componentName ='" + escapeSql(cmpName) + "'";
                    } else if (!pkgNameIsNull) {
                        whereCase = "packageName ='" + escapeSql(pkgName) + "'";
                    }
                } else {
                    whereCase = "packageName ='" + escapeSql(pkgName) + "'"
                            + " and " + "componentName ='" + escapeSql(cmpName) + "'";
                }
                // remove filter key
                value.remove("packageName");
                value.remove("componentName");
            }
            if (whereCase == null) {
                log.error("DEBUG", "handleEventUpdateItem return by whereCase is null");
            } else {
                ItemDB.update(value, whereCase);
            }
        }
    }

    /**
     * Expects a Context at 0 and a RedirectIconInfo[] at 1. A shortcut's icon goes through
     * ShortcutIconHelper. Each activity with a stored row gets a new icon, saved and then pushed to
     * the model: the one picked in the icon settings (Utils.loadIcon), else the stored redirect icon
     * when useImprovedAppIcon is set and one exists, else the icon pack's or the app's own.
     */
    private static void handleEventUpdateIcon(List<ContentValues> contentValueList, List<Object> additionParams) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "handleEventUpdateIcon begin");
        }
        final Context context = (Context) additionParams.get(0);
        RedirectIconInfo[] redirectIconArray = (RedirectIconInfo[]) (RedirectIconInfo[])additionParams.get(1);

        final ArrayList<ItemInfo> itmeInfoList = new ArrayList<ItemInfo>();
        final ArrayList<ItemInfo> shortcutItems = new ArrayList<ItemInfo>();
        for (RedirectIconInfo redirectIcon : redirectIconArray) {
            // Shortcut records are handled by ShortcutIconHelper, which is given shortcutItems;
            // that list is merged into the final UI refresh at the end.
            if (ShortcutIconHelper.tryUpdateShortcutIcon(context, redirectIcon, shortcutItems)) {
                continue;
            }
            String pkgName = redirectIcon.packageName;
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "update icon by pkgName " + pkgName);
            }
            String whereCase = "packageName='" + escapeSql(pkgName) + "'";
            List<ItemInfo> items = ItemDB.listItem(whereCase);

            // <pkg;cmp, id>
            HashMap<String, Long> cursorMap = new HashMap<String, Long>();

            // query item
            for (ItemInfo item : items) {
                // Maps pkg;cmp to the stored row id, so each activity below can find its row.
                // Activities without a row get -1 and are skipped.
                long id = item.id;
                String cmpName = item.componentName;
                String key = pkgName + ";" + cmpName;
                cursorMap.put(key, id);
            }

            List<ResolveInfo> infos = Utils.findActivitiesForPackage(context, pkgName);
            if (infos == null) {
                log.error("DEBUG", "update icon by Utils.findActivitiesForPackage return null, pkgName " + pkgName);
                continue;
            }
            for (ResolveInfo info : infos) {
                String key = pkgName + ";" + info.activityInfo.name;
                long id = -1;
                if (cursorMap.get(key) != null) {
                    id = cursorMap.get(key);
                }
                if (LOG.ENABLE_DEBUG ) {
                    log.error("launcher_update_icon", "update icon for id [" + id + "], package " + key);
                }
                if (id < 0) {
                    log.error("launcher_update_icon", "continue by id is error !");
                    continue;
                }

                boolean isSystem = Launcher.isSystemAppByPackageName(context, pkgName);

                ContentValues iconValue;
                byte[] iconData;
                RedirectIconInfo pick = RedirectIconDB.getRedirectIconInfo(pkgName, info.activityInfo.name);
                // The stored redirect icon bytes are used only when the improved icon is
                // requested, no picked drawable name exists for this activity, and getRedirectIcon
                // returns data. In every other case the normal icon path builds the values. The
                // assignment inside the condition runs only when the first two tests are false.
                if (!redirectIcon.useImprovedAppIcon || (pick != null && !TextUtils.isEmpty(pick.drawableName))
                        || (iconData = RedirectIconDB.getRedirectIcon(id)) == null) {
                    iconValue = LauncherModel.getIconDataContentValues(id, info, context, isSystem);
                } else {
                    Drawable drawable = Utils.iconDataToDrawable(iconData);
                    iconValue = LauncherModel.getIconDataContentValues(id, pkgName, drawable);
                }

                String COLUMN_NAME = "dark_icon";
                if (Constants.ICON_TYPE != Constants.IconType.Dark) {
                    COLUMN_NAME = "light_icon";
                }
                final byte[] imgData = iconValue.getAsByteArray(COLUMN_NAME);
                final String colorInfoStr = iconValue.getAsString("color_info");
                if (colorInfoStr == null && LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "IconColor.calculateIconColor return null");
                }
                // update database
                IconDB.saveIconData(iconValue);

                // update model
                ItemInfo item = new ItemInfo();
                // A bare ItemInfo carries only the id, icon bytes and package name into the Event.
                // It is the fallback used when the model has no entry for that id.
                item.id = id;
                item.iconData = imgData;
                item.packageName = pkgName;

                if (item.packageName == null) {
                    throw new IllegalArgumentException("lose package name");
                }

                // Runs later as an Event. A model entry gets the new icon and color and is
                // collected for the UI refresh. Without one, the bare item and its color go
                // through an UPDATE_ICON PackageTask sent in a further Event.
                new Event(101){
                    public void run(){
                        ItemInfo itemInfo = LauncherModel.getItemInfo(item.id);

                        ColorInfo color = ColorInfo.toColorInfo(colorInfoStr);
                        if (color == null && LOG.ENABLE_DEBUG) {
                            log.error("DEBUG", "parse color error by string : [" + colorInfoStr + "]");
                        }

                        if (itemInfo != null) {
                            log.error("DEBUG", "handleEventUpdateIcon update icon for id [" + itemInfo.id + "]");
                            itemInfo.iconData = item.iconData;
                            if (color != null) {
                                color.setOwner(itemInfo);
                                itemInfo.color = color;
                            }
                            itmeInfoList.add(itemInfo);
                        } else {
                            item.color = color;
                            if (LOG.ENABLE_DEBUG) {
                                log.error("launcher_update_icon", "update icon error by item info is null, send PackageTask");
                            }

                            new Event(101) {

                                @Override
                                public void run() {
                                    List<ItemInfo> items = new ArrayList<ItemInfo>();
                                    items.add(item);
                                    PackageTask pTask = new PackageTask(
                                            item.packageName, PackageTask.UPDATE_ICON, items);
                                    PackageTask.appendTask(pTask);
                                    PackageTask.handleTaskList();
                                }
                            }.send(0.0F);
                        }
                    }
                }.send(0.0F);
            }
        }

        // Sent after every per-activity Event. It merges the shortcut items, redraws the collected
        // cells when the page view exists, and sends the refresh-done broadcast whether or not
        // anything was redrawn.
        new Event(101) {
            @Override
            public void run() {
                itmeInfoList.addAll(shortcutItems);
                log.error("DEBUG", "itmeInfoList size ==> " + itmeInfoList.size());
                MainView mainView = MainView.getInstance();
                if (mainView != null) {
                    PageView pageView = mainView.getPageView();
                    if (pageView != null && itmeInfoList.size() > 0) {
                        if (LOG.ENABLE_DEBUG ) {
                            log.error("launcher_update_icon", "step 2 update database finish ! begin to update UI");
                        }
                        MainView.getInstance().getPageView().updateCells(itmeInfoList);
                    }
                }
                // The icon settings screen keeps its "apply to launcher" progress up until this.
                Intent done = new Intent("com.mitara.home.ACTION_REQUEST_REFRESH_ICON_LIST");
                done.putExtra("launcher_icon_refresh_done", true);
                context.sendBroadcast(done);
            }
        }.send(0.0F);
    }

    /**
     * Expects the package name, the component name (which may be null) and the count at params 0
     * to 2. Writes messagesNumber to the package's app rows (itemType 0), narrowed to one
     * component when one is given. Then, for each affected row, an Event updates the model count
     * and the cell's badge.
     */
    private static void handleEventUpdateMessageCount(List<ContentValues> contentValueList, List<Object> additionParams) {
        if (LOG.ENABLE_DEBUG) {
            log.info("handleEventUpdateMessageCount begin !");
        }
        final String pkgName = (String) additionParams.get(0);
        final String cpName = (String) additionParams.get(1);
        final int msgCount = (Integer) additionParams.get(2);
        if (pkgName == null || pkgName.trim().length() == 0) {
            log.error("DEBUG", "handleEventUpdateMessageCount return by pkg is null");
        } else {
            StringBuilder where = new StringBuilder();
            where.append("packageName = '" + escapeSql(pkgName) + "'");
            where.append(" AND ");
            where.append("itemType=0");

            if (cpName != null) {
                where.append(" AND ");
                where.append("componentName = '" + escapeSql(cpName) + "'");
            }


            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "handleEventUpdateMessageCount set count to [" + msgCount + "] where ==> " + where);
            }
            ContentValues values = new ContentValues();
            values.put("messagesNumber", msgCount);
            List<ItemInfo> items = ItemDB.listItem(where.toString());
            // A null result skips both the write and the UI update. An empty list reaches the
            // update, which matches no rows, and no Event is sent.
            if (items == null) {
                log.error("DEBUG", "can't get record by PACKAGE_NAME [" + pkgName + "], COMPONENT_NAME [" + cpName +"]");
            } else {
                ItemDB.update(values, where.toString());
                for (ItemInfo item : items) {
                    final long itemId = item.id;
                    new Event(101){
                        public void run(){
                            MainView mainView = MainView.getInstance();
                            if (mainView != null) {
                                ItemInfo itemInfo = LauncherModel.updateMapMsgNumber(itemId, msgCount);
                                Cell cell = null;
                                if (itemInfo != null) {
                                    cell = mainView.getCellById(itemInfo.id);
                                    if (cell != null) {
                                        cell.updateFlagMessageNumber(itemInfo.messagesNumber);
                                    }
                                }
                            }
                        }
                    }.send(0.0F);
                }
            }
        }
    }

    /**
     * Expects a string of the form package/class at params index 0 and uses the part before the
     * first slash. Example: a.b/.Main gives a.b, while a string without a slash is ignored. Clears
     * newlyInstalled on the package's flagged rows; an Event then clears the flag on each visible
     * cell and records that cell as the latest opened one.
     */
    private static void handleEventRemoveNewFlagByIntent(List<ContentValues> contentValueList, List<Object> additionParams) {
        String data = (String) additionParams.get(0);
        String pkg = null;
        if (data.contains("/")) {
            pkg = data.split("/")[0];
        }
        if (pkg == null) {
            log.error("DEBUG", "handleEventRemoveNewFlagByIntent return by pkg is null");
        } else {
            final String whereCase = "packageName ='" + escapeSql(pkg) + "'";
            final List<ItemInfo> items = ItemDB.listItem(whereCase);
            final List<Long> ids = new ArrayList<Long>();
            for (ItemInfo item : items) {
                if (item.isNewlyInstalled) {
                    ids.add(item.id);
                }
            }
            if (ids.size() == 0) {
                log.info("DEBUG", "handleEventRemoveNewFlagByIntent ids size 0");
            } else {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "handleEventRemoveNewFlagByIntent by pkg [" + pkg + "]");
                }
                ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
                for (long id : ids) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", id);
                    cv.put("newlyInstalled", 0);
                    cvs.add(cv);
                }
                ItemDB.updateById(cvs);
                new Event(100) {
                    public void run() {
                        for(long id : ids) {
                            Cell cell = MainView.getInstance().getCellById(id);
                            if (LOG.ENABLE_DEBUG) {
                                log.info("DEBUG", "getCellById cell:" + cell);
                            }
                            if (cell != null) {
                                ItemInfo item = cell.getItemInfo();
                                if (LOG.ENABLE_DEBUG) {
                                    log.error("DEBUG", "isNewlyInstalled set false by convertContentValuesToItemInfo, name [" + item.title
                                            + "], pkg [" + item.packageName + "], cmp [" + item.componentName +"]");
                                }
                                cell.getItemInfo().isNewlyInstalled = false;
                                cell.clearFlagNewRect();
                                if (Launcher.getInstance() != null) {
                                    Launcher.getInstance().setLatestOpenCell(cell);
                                }
                            }
                        }
                    }
                }.send(0.0F);
            }
        }
    }

    /**
     * Reads every icon row, keeping per owner id the icon column chosen by Constants.ICON_TYPE.
     * The first row of an owner wins, and rows with no data are skipped. A read error empties the
     * map, so a read that fails part way applies nothing. The Event then puts the bytes into the
     * matching model items and starts the theme reload and cube animation.
     */
    private static void handleReloadIcons(List<ContentValues> contentValueList, @SuppressWarnings("rawtypes") List params) {
        Cursor cursor = DatabaseProvider.getInstance().query("table_icons", null, null, null, null);
        if (cursor != null) {
            final Map<Long, byte[]> iconDataMap = new HashMap<Long, byte[]>();
            try {
                final int ownerIndex = cursor.getColumnIndex("owner");
                String COLUMN_NAME = "dark_icon";
                if (Constants.ICON_TYPE != Constants.IconType.Dark) {
                    COLUMN_NAME = "light_icon";
                }
                final int iconDataIndex = cursor.getColumnIndex(COLUMN_NAME);
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(ownerIndex);
                        byte[] data = cursor.getBlob(iconDataIndex);
                        if (iconDataMap.containsKey(id)) {
                            log.error("DEBUG", "duplicate owner id [" + id + "] in icon table !");
                        } else if (data == null) {
                            log.error("DEBUG", "lose icon data for owner id [" + id + "]");
                        } else {
                            iconDataMap.put(id, data);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                iconDataMap.clear();
                e.printStackTrace();
            } finally {
                cursor.close();
            }
            if (iconDataMap.size() > 0) {
                new Event(100) {
                    public void run() {
                        List<Long> ids = new ArrayList<Long>(iconDataMap.keySet());
                        for (Long id : ids) {
                            byte[] newIcon = iconDataMap.get(id);
                            ItemInfo itemInfo = LauncherModel.getItemMap().get(id);
                            if (itemInfo != null) {
                                itemInfo.iconData = newIcon;
                            }
                        }
                        iconDataMap.clear();
                        ChangeThemeHandler.getInstance().setReloadIcon();
                        ChangeThemeHandler.getInstance().createThemeCubeAnim();
                    }
                }.send(0.0F);
            }
        }
    }

    private static void handleEventRollBackDB(List<ContentValues> contentValueList, @SuppressWarnings("rawtypes") List params) {
    }

    /**
     * Lists the activities from LauncherModel.getAllAppsInfo keyed as pkg;cmp. It leaves out one
     * fixed package, blacklisted packages and blacklisted pkg;cmp entries. Two activities with the
     * same key keep the later one.
     */
    public static Map<String, ResolveInfo> getResolveInfos(Context mContext) {
        final Map<String, ResolveInfo> map = new HashMap<String, ResolveInfo>();

        List<ResolveInfo> resolveInfos = LauncherModel.getAllAppsInfo(mContext);
        List<String> pkgBlackList = new ArrayList<String>();
        for (String pkg : Constants.BLACK_PACKAGE_LIST) {
            pkgBlackList.add(pkg);
        }
        List<String> cmpBlackList = new ArrayList<String>();
        for (String cmp : Constants.BLACK_COMPONENT_LIST) {
            cmpBlackList.add(cmp);
        }
        for (ResolveInfo info : resolveInfos) {
            String pkg = info.activityInfo.packageName;
            String cmp = info.activityInfo.name;
            if (!pkg.equals("com.mitara.home")
                    && !pkgBlackList.contains(pkg)) {
                String key = pkg + ";" + cmp;
                if (cmpBlackList.contains(key)) {
                    continue;
                }
                map.put(key, info);
            }
        }

        return map;
    }

    /**
     * Deletes item rows for a list of package names at params index 0. A missing or wrongly typed
     * parameter is swallowed, and nothing is deleted. No PackageTask is sent, so this method does
     * not update the screen.
     */
    @SuppressWarnings("unchecked")
    private static void handleEventRemoveMultiApps(List<ContentValues> contentValueList, @SuppressWarnings("rawtypes") List params) {
        List<String> packageList = null;
        try {
            packageList = (List<String>) params.get(0);
        } catch (Exception e) {
        }
        if (packageList != null && packageList.size() != 0) {
            Launcher.getInstance().getPackageManager();
            for (String s : packageList) {
            }
            ItemDB.removeItemDataByPackageList(packageList);
        }
    }

    /**
     * Expects a ShortcutInfo at params index 0 and a Context at index 1. Shortcuts are matched by
     * their launch intent's URI: one existing row gets the new title and an UPDATE_PACKAGE task,
     * otherwise a row is inserted and an ADD_PACKAGE task follows. The icon is regenerated and
     * saved in both cases.
     */
    private static void handleEventInstallShortcut(List<ContentValues> contentValueList, @SuppressWarnings("rawtypes") List params) {
        ShortcutInfo shortcutInfo = null;
        Context context = null;
        try {
            shortcutInfo = (ShortcutInfo) params.get(0);
            context = (Context) params.get(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shortcutInfo == null) {
            log.error("handleEventInstallShortcut return, shortcutInfo is null");
            return;
        } else if (context == null) {
            log.error("handleEventInstallShortcut return, context is null");
            return;
        }

        String title = shortcutInfo.title;
        final Intent launchIntent = shortcutInfo.intent;
        if (launchIntent == null || title == null) {
            return;
        }

        long id;
        // find same shortcuts
        Map<String, String> whereArgMap = new HashMap<String, String>();
        String intentUri = launchIntent.toUri(0);
        whereArgMap.put("intent", intentUri);
        List<ShortcutInfo> existList = ItemDB.listShortcuts(whereArgMap);

        final int count = (existList == null) ? 0 : existList.size();

        final Bitmap origImg = shortcutInfo.icon;

        // handleEventUninstallShortcut looks rows up by this same intent URI. Passing it the first
        // duplicate therefore deletes every row with that URI and queues their removal. count is
        // still above 1 afterwards, so the insert branch below adds a fresh row.
        if (count > 1) {
            log.error("Oooopse, multi shortcut exist !");
            for (ShortcutInfo info : existList) {
                log.error("remove duplicate shortcut [" + info.id + "], [" + info.title + "], [" + info.packageName + "], [" + intentUri + "]");
            }

            List<Object> infos = new ArrayList<Object>();
            infos.add(existList.remove(0));
            handleEventUninstallShortcut(null, infos);
        }

        if (count == 1) {
            // The existing row replaces the passed object, keeping its id and other fields, and
            // only its title is updated.
            shortcutInfo = existList.get(0);
            id = shortcutInfo.id;
            shortcutInfo.title = title;

            final ContentValues values = new ContentValues();
            values.put("_id", shortcutInfo.id);
            values.put("title", title);
            List<ContentValues> valueList = new ArrayList<ContentValues>();
            valueList.add(values);

            ItemDB.updateById(valueList);
        } else {
            id = ItemDB.insertShortcut(shortcutInfo);
            if (id <= 0) {
                log.error("handleEventInstallShortcut insert failed, id = -1, [" + shortcutInfo.packageName + "]");
                return;
            }
        }

        shortcutInfo.id = id;
        // A null source bitmap is only logged, and generateShortcutIcon is still called. If that
        // returns null, the method ends after the row was already written, and no task is sent.
        if (origImg == null) {
            log.error("origImg is null, [" + shortcutInfo.packageName + "]");
        }
        Bitmap img = Utils.generateShortcutIcon(context, origImg, shortcutInfo.packageName);
        if (img == null) {
            log.error("generateShortcutIcon return null");
            return;
        }

        ContentValues iconValue = LauncherModel.getIconDataContentValues(id, shortcutInfo.packageName, img, false);
        String COLUMN_NAME = "dark_icon";
        if (Constants.ICON_TYPE != Constants.IconType.Dark) {
            COLUMN_NAME = "light_icon";
        }
        shortcutInfo.iconData = iconValue.getAsByteArray(COLUMN_NAME);
        String colorInfoStr = iconValue.getAsString("color_info");

        final ColorInfo color = ColorInfo.toColorInfo(colorInfoStr);
        if (color != null) {
            color.owner = shortcutInfo;
            shortcutInfo.color = color;
        }

        IconDB.saveIconData(iconValue);

        final String pkg = shortcutInfo.packageName;
        final List<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(shortcutInfo);

        int taskType = PackageTask.ADD_PACKAGE;
        if (count == 1) {
            taskType = PackageTask.UPDATE_PACKAGE;
        }
        final PackageTask pTask = new PackageTask(pkg, taskType, items);
        new Event(100) {
            public void run() {
                PackageTask.appendTask(pTask);
                PackageTask.handleTaskList();
            };
        }.send(0.0F);
    }

    /**
     * Expects a ShortcutInfo at params index 0 whose intent is non-null. Every row with the same
     * launch-intent URI is deleted along with its icon rows. Each one becomes its own
     * REMOVE_PACKAGE task inside a single Event. Ids of 0 or below are not deleted, but their
     * tasks are still sent.
     */
    private static void handleEventUninstallShortcut(List<ContentValues> contentValueList, @SuppressWarnings("rawtypes") List params) {

        ShortcutInfo shortcutInfo = null;

        try {
            shortcutInfo = (ShortcutInfo) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shortcutInfo == null) {
            log.error("handleEventUninstallShortcut return by shortcut is null");
            return;
        }

        Intent launchIntent = shortcutInfo.intent;
        String intentUri = launchIntent.toUri(0);

        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("intent", intentUri);
        final List<ShortcutInfo> shortcutInfos = ItemDB.listShortcuts(whereMap);

        if (shortcutInfos != null && shortcutInfos.size() != 0) {
            List<Long> ids = new ArrayList<Long>();
            for (ShortcutInfo info : shortcutInfos) {
                long id = info.id;
                if (id > 0) {
                    ids.add(id);
                }
            }
            ItemDB.removeItemDataById(ids);
            IconDB.removeIconDataByOwnerId(ids);

            new Event(100) {
                public void run() {
                    for (ShortcutInfo info : shortcutInfos) {
                        final String pkg = info.packageName;
                        List<ItemInfo> items = new ArrayList<ItemInfo>();
                        items.add(info);
                        PackageTask pTask = new PackageTask(pkg, PackageTask.REMOVE_PACKAGE, items);
                        PackageTask.appendTask(pTask);
                        PackageTask.handleTaskList();
                    }
                };
            }.send(0.0F);
        }
    }

    /**
     * A pending screen change for one package: the items to add, remove, update or re-icon. The
     * entry points that touch the static queue verify they run on the GL thread. handleTaskList
     * drains the queue in order and stops when paused or when StatusManager forbids the head
     * task's action, leaving the rest for a later call.
     */
    public static class PackageTask {
        /**
         * Queue of pending tasks with the head first; appendTask can push a task to the front.
         */
        private static List<PackageTask> mTasks = new ArrayList<PackageTask>();
        /**
         * Guards handleTaskList against re-entry while a drain is in progress.
         */
        private static boolean mHandleTaskRunning = false;
        /**
         * Set through setTaskPauseStatus. It stops a drain before the next task starts and makes
         * new drains return.
         */
        private static boolean mPause = false;
        public static final int ADD_PACKAGE = 1;
        public static final int REMOVE_PACKAGE = 2;
        public static final int UPDATE_PACKAGE = 3;
        public static final int UPDATE_ICON = 4;

        public String packageName = null;
        public int actionType = -1;
        public List<ItemInfo> itemInfos = null;

        /**
         * Rejects a null package, an unknown action and a null or empty item list, so every
         * constructed task has at least one item.
         */
        public PackageTask(String pkg, int action, List<ItemInfo> infos) {
            if (pkg == null) {
                throw new IllegalArgumentException("PackageTask lose pkg");
            }
            if (action != ADD_PACKAGE
                    && action != REMOVE_PACKAGE
                    && action != UPDATE_PACKAGE
                    && action != UPDATE_ICON) {
                throw new IllegalArgumentException("PackageTask error action type");
            }
            if (infos == null || infos.size() == 0) {
                throw new IllegalArgumentException("PackageTask lose item info");
            }
            this.packageName = pkg;
            this.actionType = action;
            this.itemInfos = infos;
        }

        // called by GL thread
        public static int taskCount() {
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            return mTasks.size();
        }

        // called by GL thread;
        public static List<PackageTask> listTasks() {
            // Returns the live queue, not a copy; changes the caller makes affect the pending
            // tasks.
            return mTasks;
        }

        // called by GL thread
        public static void appendTask(PackageTask task) {
            // A REMOVE_PACKAGE task jumps to the front when launcher status 64 is set and the
            // trash view's waiting cell belongs to the same package. Any other task goes to the
            // back, and a null task is ignored.
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            if (task != null) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("A140", "PackageTask appendTask action=" + task.actionType + ", pkg = " + task.packageName);
                }
                if (task.actionType == REMOVE_PACKAGE
                        && StatusManager.getInstance().getLauncherStatus(64)) {
                    if (LOG.ENABLE_DEBUG ) {
                        log.error("ON_CELL_IN_TRASH is true, set remove task to top");
                    }
                    Cell cell = MainView.getInstance().getDockView().getTrashView().getWaitingUninstallAppInfo();
                    if (cell != null && task.packageName.equals(cell.getItemInfo().packageName)) {
                        mTasks.add(0, task);
                        return;
                    }
                }
                mTasks.add(task);
            }
        }

        // called by GL thread
        public static void setTaskPauseStatus (boolean flag) {
            mPause = flag;
        }

        // called by GL thread
        public static void handleTaskList() {
            // Status 4096 is set while tasks are pending and cleared when the last queued task
            // starts. Status 2048 is set for each task and cleared, with hard keys and touch
            // unlocked, when the last task finishes. An early return on the Launcher's pause-event
            // status or on mPause leaves 4096 set and the queue intact.
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            if (mHandleTaskRunning) {
                return;
            }
            if (mTasks.size() == 0) {
                mHandleTaskRunning = false;
                return;
            }

            StatusManager.getInstance().setLauncherStatus(4096, true);
            if (Launcher.getInstance().getPauseEventStatus()) {
                if (LOG.ENABLE_DEBUG ) {
                    log.error("PackageTask handleTaskList return by pause event status is true");
                }
                mHandleTaskRunning = false;
                return;
            } else if (mPause) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "mPause is true, so handleTaskList return when try to execute task");
                }
                return;
            }

            // Set only after the pause checks, so those returns do not need to reset it; the view
            // check below resets it before returning.
            mHandleTaskRunning = true;

            MainView mainView = MainView.getInstance();
            if (mainView == null || mainView.getDockView() == null
                    || MainView.getInstance().getDockView().getTrashView() == null) {
                mHandleTaskRunning = false;
                return;
            }

            while (mTasks.size() > 0) {
                if (mPause) {
                    log.error("DEBUG", "mPause is true, so handleTaskList break when task running");
                    break;
                }
                // The head is only peeked here and is removed after the permission check, so a
                // blocked task stays first for the next drain.
                PackageTask task = mTasks.get(0);

                boolean needCache = false;
                final int action = task.actionType;

                if (action == ADD_PACKAGE) {
                    if (!StatusManager.getInstance().canUpdateAndAddApp()) {
                        needCache = true;
                    }
                } else if (action == UPDATE_PACKAGE) {
                    if (!StatusManager.getInstance().canUpdateAndAddApp()) {
                        needCache = true;
                    }
                } else if (action == REMOVE_PACKAGE) {
                    if (!StatusManager.getInstance().canUninstallApp()) {
                        needCache = true;
                    }
                } else if (action == UPDATE_ICON) {
                    if (!StatusManager.getInstance().canUpdateAndAddApp()) {
                        needCache = true;
                    }
                }

                if (needCache) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("PackageTask handleTaskList return by needCache is true, by action=" + action);
                    }
                    StatusManager.getInstance().dumpStatus();
                    break;
                }

                mainView.lockHardKey();
                mainView.lockTouchEvent();

                task = mTasks.remove(0);

                // Computed right after removal: the task counts as last when nothing else is
                // queued at this moment.
                final boolean isLastTask = (mTasks.size() == 0) ? true : false;

                if (isLastTask) {
                    StatusManager.getInstance().setLauncherStatus(4096, false);
                }

                StatusManager.getInstance().setLauncherStatus(2048, true);
                final List<ItemInfo> infos = task.itemInfos;

                if (mainView.getDockView().getTrashView().isTrashAnimRunning()) {
                    // if app uninstall by controller, return by toTrash animation running
                    mainView.getDockView().getTrashView().forceFinishTrashAnim();
                }

                // Running trash and page animations are forced to finish before the layout
                // changes.
                AnimationController controller = MainView.getInstance().getPageView().getAnimationController();
                controller.allAnimationForceFinish();

                if (action == ADD_PACKAGE) {
                    handleInstallApps(infos);
                    if (isLastTask) {
                        StatusManager.getInstance().setLauncherStatus(2048, false);
                        mainView.unLockHardKey();
                        mainView.unLockTouchEvent();
                    }
                } else if (action == UPDATE_PACKAGE) {
                    handleUpdateApps(infos);
                    if (isLastTask) {
                        StatusManager.getInstance().setLauncherStatus(2048, false);
                        mainView.unLockHardKey();
                        mainView.unLockTouchEvent();
                    }
                } else if (action == REMOVE_PACKAGE) {
                    // Unlike the other actions, removal unlocks input in the callback handed to
                    // LauncherModel, so input stays locked until that callback runs.
                    handleUninstallApps(infos, new Runnable(){// run this runnable after animation finished !
                        @Override
                        public void run() {
                            MainView mainView = MainView.getInstance();
                            if (isLastTask) {
                                StatusManager.getInstance().setLauncherStatus(2048, false);
                                mainView.unLockHardKey();
                                mainView.unLockTouchEvent();
                            }
                        }
                    });
                } else if (action == UPDATE_ICON) {
                    handleUpdateAppIcons(infos);
                    if (isLastTask) {
                        StatusManager.getInstance().setLauncherStatus(2048, false);
                        mainView.unLockHardKey();
                        mainView.unLockTouchEvent();
                    }
                }
            }

            mHandleTaskRunning = false;
        }

        //called by the GL thread
        private static void handleInstallApps(List<ItemInfo> apps) {
            // Does nothing when the main view is not available, and the task's items are then
            // dropped. Otherwise each item gets search indexes from its title's pinyin unit
            // (element 0 qwerty, 1 T9, 2 original), enters the model and is placed by
            // addCellToPage. A failed placement removes it from the model again.
            if (LOG.ENABLE_DEBUG) {
                log.info("handle install apps begin !");
            }
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            if (MainView.getInstance().isViewAvailable()) {
                for (ItemInfo info : apps) {
                    String[] index = IndexUtil.parsePinYinUnit(new PinyinSearchUnit(info.title));
                    info.originIndex = index[2];
                    info.qwertyIndex = index[0];
                    info.t9Index = index[1];
                    LauncherModel.setItemInfo(info);
                    boolean flag = MainView.getInstance().getPageView().addCellToPage(info);
                    if (!flag) {
                        log.error("addCellToPage failed ! by id " + info.id());
                        LauncherModel.removeItemInfo(info.id);
                    }
                }
            }
        }

        //called by the GL thread
        private static void handleUninstallApps(List<ItemInfo> apps, Runnable finishCallback) {
            // All items must share one package; otherwise it logs them and throws. The ids and
            // finishCallback are passed on to LauncherModel.removeItemDataFromDataMap.
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            List<Long> ids = new ArrayList<Long>();
            String pkgName = null;
            for (ItemInfo info : apps) {
                if (pkgName == null) {
                    pkgName = info.packageName;
                } else {
                    if (!pkgName.equals(info.packageName)) {
                        for (ItemInfo in : apps) {
                            log.error("handleUninstallApps pkg [" + in.packageName + "], cmp [" + in.componentName + "]");
                        }
                        throw new IllegalArgumentException("handleUninstallApps error, different package name");
                    }
                }
                ids.add(info.id);
            }
            LauncherModel.removeItemDataFromDataMap(pkgName, ids, finishCallback);
        }

        //called by the GL thread
        private static void handleUpdateApps(List<ItemInfo> apps) {
            // Each update keeps the model item's page and cell, recomputes the search indexes,
            // replaces the model entry and redraws that cell. An id missing from the model is only
            // logged.
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            for (ItemInfo info : apps) {
                ItemInfo itemInfo = LauncherModel.getItemInfo(info.id);
                if (itemInfo != null) {
                    log.error("A140", "handleUpdateApps pindex=" + itemInfo.pageIndex + ", cindex=" + itemInfo.cellIndex);
                    info.pageIndex = itemInfo.pageIndex;
                    info.cellIndex = itemInfo.cellIndex;
                    String[] index = IndexUtil.parsePinYinUnit(new PinyinSearchUnit(info.title));
                    info.originIndex = index[2];
                    info.qwertyIndex = index[0];
                    info.t9Index = index[1];
                    LauncherModel.removeItemInfo(info.id);
                    LauncherModel.setItemInfo(info);
                    MainView.getInstance().getPageView().updateCell(info.id);
                } else {
                    log.error("lose item by id [" + info.id + "] ");
                }
            }
        }

        //called by the GL thread
        private static void handleUpdateAppIcons(List<ItemInfo> apps) {
            // Copies the icon bytes onto the model item with the same id, plus the color when
            // present, and redraws its cell. The color's owner is switched to that model item.
            Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);
            for (ItemInfo info : apps) {
                long id = info.id;
                ItemInfo itemInfo = LauncherModel.getItemInfo(id);
                if (itemInfo != null) {
                    itemInfo.iconData = info.iconData;
                    ColorInfo color = info.color;
                    if (color != null) {
                        color.owner = itemInfo;
                        itemInfo.color = color;
                    }
                    MainView.getInstance().getPageView().updateCell(info.id);
                } else {
                    log.error("DEBUG", "handleUpdateAppIcons error by can't find item by id [" + id + "]");
                }
            }
        }
    }
}
