/*
 * Keeps a static item map keyed by id, which the accessors here read and change under the class
 * lock, plus a start-up page list. Per-page lists, sort copies and bitmaps are derived from that
 * map. App entries are built from PackageManager activity lists, with labels, pinyin search
 * indexes and icon rows computed here through Utils. Package, unread-count and icon changes are
 * packed into parameter lists in a fixed order and posted to DatabaseUpdater. A locale change
 * rewrites titles and search indexes both in the shared items and through ItemDB.
 */
package com.mitara.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.ApplicationInfo;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.InterfaceDefine;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import com.mitara.launcher.view.MainView;
import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;
import com.mitara.quicksearchbox.util.IndexUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory launcher data shared by the database thread and the GL thread: the items by id and the
 * pages read at start-up. Package, message and icon changes are handed to DatabaseHandler as
 * DatabaseUpdater events, with the parameter layouts its handlers read.
 */
public class LauncherModel {
    private static final LOG log = LOG.getInstance(LauncherModel.class);

    /**
     * Every method here takes the LauncherModel class lock before touching this map, except
     * getItemMap, which hands it out directly.
     */
    private static final HashMap<Long, ItemInfo> sItemInfoIdMap = new HashMap<Long, ItemInfo>();

    /**
     * Public and mutable; nothing in this class fills or reads it.
     */
    public static final List<PageInfo> pageInfoListWhenStartUp = new ArrayList<PageInfo>();

    private static boolean sDirtyMode = false;

    /**
     * Returns the live map, not a copy, and takes no lock.
     */
    public static HashMap<Long, ItemInfo> getItemMap() {
        return sItemInfoIdMap;
    }

    public static synchronized ItemInfo getItemInfo(long id) {
        return sItemInfoIdMap.get(id);
    }

    public static synchronized void setItemInfo(ItemInfo info) {
        // A null item is ignored; an item whose id is already present replaces the old entry.
        if (info != null) {
            sItemInfoIdMap.put(info.id, info);
        }
    }

    public static synchronized void removeItemInfo(long id) {
        sItemInfoIdMap.remove(id);
    }

    public static synchronized void clearRamData() {
        sItemInfoIdMap.clear();
    }

    public static synchronized ItemInfo updateMapMsgNumber(long id, int count) {
        ItemInfo info = sItemInfoIdMap.get(id);
        if (info != null) {
            // The shared item is changed in place and returned so the caller can redraw it; null
            // when the id is unknown.
            info.messagesNumber = count;
        }
        return info;
    }

    /**
     * Items of one page (-2 is the dock) in cell order.
     */
    public static synchronized ArrayList<ItemInfo> getAppInfos(int pageIndex) {
        // Scans every item; the result is ordered by ItemInfo's natural order.
        ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
        for (ItemInfo info : sItemInfoIdMap.values()) {
            if (info.pageIndex == pageIndex) {
                list.add(info);
            }
        }
        Collections.sort(list);
        return list;
    }

    public static synchronized Map<Long, ItemInfo> cloneItemMapForIconSort() {
        Map<Long, ItemInfo> map = new HashMap<Long, ItemInfo>();
        for (ItemInfo info : sItemInfoIdMap.values()) {
            // cloneForSort copies are stored, so a sort can move them without touching the live
            // items; the keys are the same ids.
            map.put(info.id, info.cloneForSort());
        }
        return map;
    }

    public static Bitmap getBitmap(long id) {
        // getItemInfo holds the lock only for the lookup; the bytes are decoded outside it.
        ItemInfo info = getItemInfo(id);
        if (info == null || info.iconData == null) {
            return null;
        }
        return Utils.iconDataToBitmap(info.iconData);
    }

    public static boolean isDirtyMode() {
        return sDirtyMode;
    }

    public static void setDirtyMode(boolean dirty) {
        sDirtyMode = dirty;
    }

    /**
     * Called by the GL thread: drops the items from the model and removes their cells; finish runs
     * when the removal animation is over.
     */
    public static void removeItemDataFromDataMap(String pkg, List<Long> ids, Runnable finish) {
        List<ItemInfo> removeList = new ArrayList<ItemInfo>();
        // Items are removed and collected under the lock, skipping unknown ids; the trash view
        // call runs after the lock is released, so the animation does not hold it.
        synchronized (LauncherModel.class) {
            for (Long id : ids) {
                ItemInfo info = sItemInfoIdMap.remove(id);
                if (info != null) {
                    removeList.add(info);
                }
            }
        }
        // Receives only the items actually removed; when finish runs is up to the trash view.
        MainView.getInstance().getDockView().getTrashView().handleUninstallFinish(pkg, removeList, finish);
    }

    public static List<ResolveInfo> getAllAppsInfo(Context context) {
        // Every launchable activity PackageManager reports, queried directly rather than through
        // DatabaseHandler's filtered list.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    /**
     * Launcher activities keyed by "package;component", without the launcher and the black lists.
     */
    public static HashMap<String, ResolveInfo> getResolveInfos(Context context) {
        // Copied so callers may change the map without changing the one DatabaseHandler returns.
        return new HashMap<String, ResolveInfo>(DatabaseHandler.getResolveInfos(context));
    }

    /**
     * The same activities as getResolveInfos, grouped by package.
     */
    public static Map<String, List<ResolveInfo>> mapResolveInfo(Context context) {
        // A package with two launcher activities gives one key holding both ResolveInfos.
        Map<String, List<ResolveInfo>> map = new HashMap<String, List<ResolveInfo>>();
        for (ResolveInfo info : DatabaseHandler.getResolveInfos(context).values()) {
            String pkg = info.activityInfo.packageName;
            List<ResolveInfo> list = map.get(pkg);
            if (list == null) {
                list = new ArrayList<ResolveInfo>();
                map.put(pkg, list);
            }
            list.add(info);
        }
        return map;
    }

    public static ItemInfo createFromResolveInfo(Context context, ResolveInfo info) {
        return createApplicationInfoFromResolveInfo(context, info);
    }

    /**
     * Application item for the activity, with its label, the pinyin search indexes and the system
     * flag; it has no position and no id yet.
     */
    public static ApplicationInfo createApplicationInfoFromResolveInfo(Context context, ResolveInfo info) {
        if (info == null || info.activityInfo == null) {
            return null;
        }
        ApplicationInfo item = new ApplicationInfo();
        item.packageName = info.activityInfo.packageName;
        item.componentName = info.activityInfo.name;
        item.title = info.loadLabel(context.getPackageManager()).toString();
        item.isSystemApp = Launcher.isSystemAppByPackageName(context, item.packageName);
        // The indexes are computed from the title, so the title must be set first.
        setSearchIndex(item);
        return item;
    }

    public static ContentValues convertItemInfoToContentValues(ItemInfo info) {
        return ItemInfo.convertItemInfoToContentValues(info);
    }

    /**
     * Icon row values (owner, color_info, dark_icon, light_icon) for the item's activity icon.
     */
    public static ContentValues getIconDataContentValues(ItemInfo item, ResolveInfo info, Context context) {
        Drawable drawable = Utils.loadIcon(info, context.getPackageManager());
        // Utils.loadIcon picks the drawable; when it is null generateIconData returns null, so
        // callers must handle a missing icon row.
        return generateIconData(item, drawable, context);
    }

    public static ContentValues getIconDataContentValues(long id, ResolveInfo info, Context context, boolean isSystem) {
        // A temporary ItemInfo carries only the id, package, component and system flag into icon
        // generation; it is not added to the model.
        ItemInfo item = new ItemInfo();
        item.id = id;
        item.packageName = info.activityInfo.packageName;
        item.componentName = info.activityInfo.name;
        item.isSystemApp = isSystem;
        return getIconDataContentValues(item, info, context);
    }

    public static ContentValues getIconDataContentValues(long id, String pkg, Drawable drawable) {
        ItemInfo item = new ItemInfo();
        item.id = id;
        item.packageName = pkg;
        // No context is passed in, so the application context is used; the temporary item has no
        // component.
        return generateIconData(item, drawable, LauncherApplication.getInstance().getApplicationContext());
    }

    /**
     * With withShadow false the bitmap is stored as it is (it is already a finished shortcut
     * icon) and only its colour is computed; otherwise it is treated like any other icon.
     */
    public static ContentValues getIconDataContentValues(long id, String pkg, Bitmap bitmap, boolean withShadow) {
        if (withShadow) {
            Context context = LauncherApplication.getInstance().getApplicationContext();
            // With the flag set, the bitmap is wrapped and goes through the same drawable path as
            // any other icon.
            return getIconDataContentValues(id, pkg, new BitmapDrawable(context.getResources(), bitmap));
        }
        ItemInfo item = new ItemInfo();
        item.id = id;
        item.packageName = pkg;
        // The bitmap is encoded once and the same bytes fill both the dark and the light icon
        // columns.
        item.iconData = Utils.Bitmap2Bytes(bitmap);
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(item);
        List<ContentValues> out = Collections.synchronizedList(new ArrayList<ContentValues>());
        Utils.generateColorInfo(items, out);
        // If color generation adds no row, a fresh ContentValues is used, so owner and both icon
        // columns are still returned.
        ContentValues values = out.size() > 0 ? out.get(0) : new ContentValues();
        values.put("owner", id);
        values.put("dark_icon", item.iconData);
        values.put("light_icon", item.iconData);
        return values;
    }

    /**
     * Runs the batch icon generator on a one-entry map and takes its first row; null when the
     * drawable is null or no row is produced.
     */
    private static ContentValues generateIconData(ItemInfo item, Drawable drawable, Context context) {
        if (drawable == null) {
            return null;
        }
        Map<ItemInfo, Drawable> drawables = new HashMap<ItemInfo, Drawable>();
        drawables.put(item, drawable);
        List<ContentValues> out = Collections.synchronizedList(new ArrayList<ContentValues>());
        Utils.generateIconDataList(drawables, context, out);
        return out.size() > 0 ? out.get(0) : null;
    }

    /**
     * Gives the items of installed apps the labels of the current language, in the model and in
     * the item table, and remembers that language.
     */
    public static void updateDataForLocaleChange(Context context) {
        // Labels come from the current resolve list, looked up by item.id().
        Map<String, ResolveInfo> resolveInfos = DatabaseHandler.getResolveInfos(context);
        PackageManager pm = context.getPackageManager();
        List<ContentValues> values = new ArrayList<ContentValues>();
        List<ItemInfo> items;
        synchronized (LauncherModel.class) {
            // The items are copied under the lock and changed after it is released, so label
            // loading does not hold it; they are the shared objects, so the new titles show in the
            // model at once.
            items = new ArrayList<ItemInfo>(sItemInfoIdMap.values());
        }
        for (ItemInfo item : items) {
            String title = null;
            ResolveInfo info = resolveInfos.get(item.id());
            if (info != null) {
                title = info.loadLabel(pm).toString();
            } else if (SystemPreInstallApps.isEmbeddedApp(item.packageName)) {
                title = SystemPreInstallApps.getEmbeddedApp(item.packageName).name(context);
            }
            // Unchanged titles produce no row; when nothing changed, updateById still gets called
            // with an empty list.
            if (title == null || title.equals(item.title)) {
                continue;
            }
            item.title = title;
            setSearchIndex(item);
            ContentValues value = new ContentValues();
            value.put("_id", item.id);
            value.put("title", item.title);
            value.put("origin_index", item.originIndex);
            value.put("qwerty_index", item.qwertyIndex);
            value.put("t9_index", item.t9Index);
            values.add(value);
        }
        // One batch update holding only the changed rows; the language is recorded afterwards even
        // when no row changed.
        ItemDB.updateById(values);
        LauncherPreferences.setLanguage(context, context.getResources().getConfiguration().locale.getDisplayName());
    }

    private static void setSearchIndex(ItemInfo item) {
        // The parse result is ordered qwerty at 0, T9 at 1, origin at 2.
        String[] keys = IndexUtil.parsePinYinUnit(new PinyinSearchUnit(item.title));
        item.originIndex = keys[2];
        item.qwertyIndex = keys[0];
        item.t9Index = keys[1];
    }

    private static List<ResolveInfo> findActivities(Context context, String pkg) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : DatabaseHandler.getResolveInfos(context).values()) {
            // Filters DatabaseHandler's list, so an activity excluded there is never posted for
            // the package.
            if (pkg.equals(info.activityInfo.packageName)) {
                list.add(info);
            }
        }
        return list;
    }

    public static void insertPackage(Context context, String pkg) {
        // Parameter order is the package, then its activity list.
        postPackageEvent(DatabaseUpdater.Action.EVENT_INSERT_APP, pkg, findActivities(context, pkg));
    }

    public static void updateAppPackage(String pkg) {
        Context context = LauncherApplication.getInstance().getApplicationContext();
        // Same layout as insertPackage; the application context is used since none is passed in.
        postPackageEvent(DatabaseUpdater.Action.EVENT_UPDATE_APP, pkg, findActivities(context, pkg));
    }

    public static void removePackage(String pkg) {
        ArrayList<Object> params = new ArrayList<Object>();
        // Removal carries only the package name.
        params.add(pkg);
        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REMOVE_APP, null, params);
    }

    private static void postPackageEvent(DatabaseUpdater.Action action, String pkg, List<ResolveInfo> activities) {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(pkg);
        params.add(activities);
        DatabaseUpdater.updateDatabase(action, null, params);
    }

    /**
     * Unread count for a package, or for one of its activities when the component extra is set.
     */
    public static void handleOnNewMessage(Intent intent) {
        String pkg = intent.getStringExtra(InterfaceDefine.EXTRA_PACKAGENAME);
        String cmp = intent.getStringExtra(InterfaceDefine.EXTRA_COMPONENTNAME);
        // A missing count extra becomes 0, and a missing component extra stays null.
        int count = intent.getIntExtra(InterfaceDefine.EXTRA_MESSAGE_COUNT, 0);
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(pkg);
        params.add(cmp);
        // Order is package, component, then the count boxed as Integer.
        params.add(Integer.valueOf(count));
        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_MESSAGE_COUNT, null, params);
    }

    /**
     * The extra holds a JSON array of {"package", "component", "use"} entries (IconManager).
     */
    public static void handleOnUpdateIcon(Intent intent) {
        // The JSON array comes in the package-name extra, not in a key of its own.
        String data = intent.getStringExtra(InterfaceDefine.EXTRA_PACKAGENAME);
        if (data == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(data);
            RedirectIconInfo[] infos = new RedirectIconInfo[array.length()];
            for (int i = 0; i < infos.length; i++) {
                JSONObject app = array.getJSONObject(i);
                RedirectIconInfo info = new RedirectIconInfo();
                // The null fallback leaves a missing key as null rather than an empty string; a
                // missing "use" reads as false.
                info.packageName = app.optString("package", null);
                info.componentName = app.optString("component", null);
                info.useImprovedAppIcon = app.optBoolean("use");
                infos[i] = info;
            }
            // An empty array posts nothing; malformed JSON or an element that is not an object
            // ends the whole batch in the catch, so no icon is posted.
            if (infos.length > 0) {
                updateAppIcon(infos);
            }
        } catch (Exception e) {
            log.error("DEBUG", "handleOnUpdateIcon error " + e.getMessage());
        }
    }

    public static void updateAppIcon(RedirectIconInfo[] infos) {
        ArrayList<Object> params = new ArrayList<Object>();
        // Parameter order is the application context, then the info array.
        params.add(LauncherApplication.getInstance().getApplicationContext());
        params.add(infos);
        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ICON, null, params);
    }

    /**
     * Runs a shell command, writes what it printed to the log and returns it.
     */
    public static String execCommand(String command) {
        StringBuilder sb = new StringBuilder();
        try {
            // exec splits the string on whitespace and starts the program directly, so pipes,
            // redirects and quoting are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Only standard output is read; each line is logged under the DEBUG tag at error level
            // and appended with a newline.
            while ((line = reader.readLine()) != null) {
                log.error("DEBUG", line);
                sb.append(line).append('\n');
            }
            reader.close();
            // Waits for exit only after output ends; on any failure whatever was read so far is
            // returned.
            process.waitFor();
        } catch (Exception e) {
            log.error("DEBUG", "execCommand error " + e.getMessage());
        }
        return sb.toString();
    }
}
