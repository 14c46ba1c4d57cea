/*
 * Reads and writes launcher item rows in the "table_iteminfos" table, and the matching "owner"
 * rows in "table_icons", through static helpers that sit on the insert, bulkInsert, update and
 * query methods inherited from TableOperator. Most reads go through queryItem, which sorts by page
 * and then cell unless the caller gives an order. listItem turns each row into an ItemInfo, and
 * the grouping methods build maps by package, page or id on top of it. Deletion is two steps: a
 * where clause is first resolved to item ids, then those ids and their icon rows are deleted
 * together in one DatabaseProvider.TransactionTask. pack and unpack convert the item layout to and
 * from a JSON object holding only package, component, page and cell.
 */
package com.mitara.launcher.data.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.SystemPreInstallApps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so it is used as ItemDB.method() and never as an instance; the table
 * name is written out in each call rather than held in a field.
 */
public class ItemDB extends TableOperator {

    private static final LOG log = LOG.getInstance(ItemDB.class);

    /**
     * Column names of the item table, listed in table order, for callers that need a fixed
     * projection.
     */
    public static final String[] ITEM_INFO_COLUMNS = {
            "_id",
            "itemType",
            "pageIndex",
            "cellIndex",
            "title",
            "packageName",
            "componentName",
            "newlyInstalled",
            "messagesNumber",
    };

    /**
     * queryItem uses this when the caller passes no order, so results come in grid order: (page 0,
     * cell 5) comes before (page 1, cell 0).
     */
    public static final String DEFAULT_ORDER = "pageIndex ASC, cellIndex ASC";

    /**
     * Returns -1 when itemInfo is null, when either name is missing from the converted values, or
     * when a row with the same package and component already exists; otherwise returns the id from
     * the inherited insert.
     */
    public static long insert(ItemInfo itemInfo) {
        long insertedId = -1L;
        String pkg = null;
        String cmp = null;
        if (itemInfo != null) {
            final ContentValues values = ItemInfo.convertItemInfoToContentValues(itemInfo);
            if (values.containsKey("packageName")) {
                pkg = values.getAsString("packageName");
            }
            if (values.containsKey("componentName")) {
                cmp = values.getAsString("componentName");
            }
            // The duplicate check keys on the package and component pair, so an item without both
            // names is refused rather than inserted unchecked.
            if ((pkg != null) && (cmp != null)) {
                final String whereCase = "packageName = ? and componentName = ?";
                boolean exist = itemExists(whereCase, new String[] { pkg, cmp });
                if (exist) {
                    log.error("DEBUG", "this record already exist !!! COMPONENT_NAME [" + cmp + "], PACKAGE_NAME [" + pkg + "]");
                } else {
                    insertedId = insert("table_iteminfos", values);
                }
            } else {
                log.error("DEBUG", "can't get package name or component name from ContentValues");
            }
        }
        return insertedId;
    }

    /**
     * Projects only "_id" because only the row count matters; a null cursor counts as "not found",
     * and the cursor is closed even if getCount throws.
     */
    private static boolean itemExists(String where, String[] whereArgs) {
        final Cursor c = queryItem(where, whereArgs, new String[] { "_id" }, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * A null list gets -1 without touching the database; any other list is passed on whole to the
     * inherited bulkInsert.
     */
    public static int bulkInsert(List<ContentValues> list) {
        if (list == null) {
            return -1;
        }
        return bulkInsert("table_iteminfos", list);
    }

    /**
     * The where clause goes through as raw SQL with no selection arguments, so callers must build
     * it with literal values.
     */
    public static int update(ContentValues values, String whereCause) {
        return update("table_iteminfos", values, whereCause);
    }

    /**
     * Each ContentValues must carry its own "_id", which becomes the clause "_id=<id>" for that
     * row's update; the update results are ignored, so true only means the list was not null.
     */
    public static boolean updateById(List<ContentValues> valuesList) {
        if (valuesList == null) {
            return false;
        }
        for (ContentValues value:valuesList) {
            String whereCause = "_id=" + value.getAsInteger("_id");
            ItemDB.update(value, whereCause);
        }
        return true;
    }

    /**
     * Groups every item by packageName, keeping listItem's page and cell order inside each list; a
     * null package name is a valid HashMap key, so those items share one group.
     */
    public static Map<String, List<ItemInfo>> getAllItem(boolean withAppType) {
        final List<ItemInfo> itemList = listItem(withAppType);
        final Map<String, List<ItemInfo>> dataMap = new HashMap<String, List<ItemInfo>>();
        if (itemList != null) {
            for (ItemInfo item:itemList) {
                final String packageName = item.packageName;
                List<ItemInfo> itemInfos = null;
                if (dataMap.containsKey(packageName)) {
                    itemInfos = dataMap.get(packageName);
                }
                if (itemInfos == null) {
                    itemInfos = new ArrayList<ItemInfo>();
                }
                itemInfos.add(item);
                dataMap.put(packageName, itemInfos);
            }
        }
        return dataMap;
    }

    /**
     * Skips null entries; since listItem sorts by page and cell, each page's list comes out in
     * ascending cell order.
     */
    public static Map<Integer, List<ItemInfo>> mapAllItemsByPageIndex() {
        final Map<Integer, List<ItemInfo>> dataMap = new HashMap<Integer, List<ItemInfo>>();
        final List<ItemInfo> itemList = listItem(false);
        if ((itemList != null) && (itemList.size() != 0)) {
            for (ItemInfo item:itemList) {
                if (item != null) {
                    final int pageIndex = item.pageIndex;
                    List<ItemInfo> items = dataMap.get(pageIndex);
                    if (items == null) {
                       items = new ArrayList<ItemInfo>();
                    }
                    items.add(item);
                    dataMap.put(pageIndex, items);
                }
            }
        }
        return dataMap;
    }

    /**
     * Same grouping by package as getAllItem(false): get returning null covers both a missing key
     * and the first item of a package.
     */
    public static Map<String, List<ItemInfo>> mapAllItems() {
        final Map<String, List<ItemInfo>> dataMap = new HashMap<String, List<ItemInfo>>();
        final List<ItemInfo> itemList = listItem(false);
        if (itemList != null) {
            for (ItemInfo item:itemList) {
                final String pkg = item.packageName;
                List<ItemInfo> items = dataMap.get(pkg);
                if (items == null) {
                   items = new ArrayList<ItemInfo>();
                }
                items.add(item);
                dataMap.put(pkg, items);
            }
        }
        return dataMap;
    }

    /**
     * @return map of item id to ItemInfo
     */
    public static Map<String, ItemInfo> getAllItemWithStringId(boolean withAppType) {
        // Keyed by item.id(); if two items report the same id, the later one in page and cell
        // order replaces the earlier.
        Map<String, ItemInfo> dataMap = new HashMap<String, ItemInfo>();
        List<ItemInfo> itemList = listItem(withAppType);
        if (itemList != null) {
            dataMap = new HashMap<String, ItemInfo>();
            for (ItemInfo item:itemList) {
                dataMap.put(item.id(), item);
            }
        }
        return dataMap;
    }

    /**
     * Every listItem overload ends in the five-argument version; the ones that take a where string
     * pass null selection arguments, so that string must hold its values inline.
     */
    public static List<ItemInfo> listItem(boolean withAppType) {
        return listItem(withAppType, null, null);
    }

    public static List<ItemInfo> listItem(String where) {
        return listItem(false, where, null);
    }

    public static List<ItemInfo> listItem(String where, String order) {
        return listItem(false, where, null, order);
    }

    public static List<ItemInfo> listItem(boolean withSystemAppType, String where, String[] columns) {
        return listItem(withSystemAppType, where, columns, null);
    }

    public static List<ItemInfo> listItem(boolean withSystemAppType, String where, String[] columns, String order) {
        // The argument order changes here: columns come before the selection in the five-argument
        // version.
        return listItem(withSystemAppType, columns, where, null, order);
    }

    /**
     * Never returns null: a null cursor makes moveToFirst throw inside the try, so the empty list
     * is returned, and an exception part way through returns the items read so far.
     */
    public static List<ItemInfo> listItem(boolean st, String[] columns, String selection, String[] selArgs, String order) {
        boolean isSystem = false;
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        final Cursor c = queryItem(selection, selArgs, columns, order);
        try {
            if (c.moveToFirst()) {
                do {
                    // The same columns array used for the query is handed to toItemInfo, so each
                    // row is read against the projection that was actually queried.
                    final ItemInfo item = ItemInfo.toItemInfo(c, columns);
                    // Applies to every query, whatever the columns or flag, so Settings items
                    // always come back with messagesNumber 0.
                    if (SystemPreInstallApps.isSettings(item.packageName, item.componentName)) {
                        item.messagesNumber = 0; // settings icon shows no message count
                    }
                    // The system-app lookup runs once per row, and only when the caller asks,
                    // because it needs the application context and a package check.
                    if (st) {
                        isSystem = Launcher.isSystemAppByPackageName(LauncherApplication.getInstance(), item.packageName);
                        item.isSystemApp = isSystem;
                    }
                    items.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * Returns -1 if the cursor is null or reading it fails; otherwise the number of rows in the
     * table.
     */
    public static int count() {
        int count = -1;
        final Cursor c = queryItem();
        try {
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Each package is handled by its own lookup and delete, so a package with no rows ends early
     * and does not affect the others.
     */
    public static void removeItemDataByPackageList(List<String> removed) {
        if ((removed == null) || (removed.size() == 0)) {
            return;
        }
        for (String pkg:removed) {
            removeItemDataByPackage(pkg);
        }
    }

    public static void removeItemDataByPackage(String pkg) {
        removeItemDataByPackage(pkg, null);
    }

    /**
     * With pkg "a" and cmp "b" the clause is "packageName=? AND componentName=?" with args
     * ["a","b"]; a null cmp removes every item of the package, and a null pkg does nothing.
     */
    public static void removeItemDataByPackage(String pkg, String cmp) {
        if (pkg != null) {
            final StringBuffer strBuf = new StringBuffer();
            final List<String> args = new ArrayList<String>();
            strBuf.append("packageName=?");
            args.add(pkg);
            if (cmp != null) {
                strBuf.append(" AND ");
                strBuf.append("componentName=?");
                args.add(cmp);
            }
            final String whereCase = strBuf.toString();
            removeItemDataByWhereCase(whereCase, args.toArray(new String[args.size()]));
        }
    }

    /**
     * Public form for a raw clause with its values inline, since no selection arguments are
     * passed.
     */
    public static void removeItemDataByWhereCase(String whereCase) {
        removeItemDataByWhereCase(whereCase, null);
    }

    /**
     * Finds matching ids through a readable database first, then hands them to removeItemDataById
     * so the icon rows owned by those items are deleted too.
     */
    private static void removeItemDataByWhereCase(String whereCase, String[] whereArgs) {
        if (whereCase == null) {
            return;
        }
        final DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getReadableDatabase();
        final Cursor cursor = db.query("table_iteminfos", null, whereCase, whereArgs, null, null, null);
        if (cursor != null) {
            List<Long> ids = null;
            try {
                final int count = cursor.getCount();
                if (count <= 0) {
                    // Returning here still runs the finally block, so the cursor is closed when
                    // nothing matches.
                    return;
                }
                ids = new ArrayList<Long>();
                final int idIndex = cursor.getColumnIndex("_id");
                if (cursor.moveToFirst()) {
                    do {
                        final long id = cursor.getLong(idIndex);
                        ids.add(id);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
            // ids stays null if the read failed before the list was created, and then nothing is
            // deleted.
            if ((ids == null) || (ids.size() == 0)) {
                return;
            }
            ItemDB.removeItemDataById(ids);
        }
    }

    /**
     * For ids [3, 7] the task deletes items with "_id=3 OR _id=7" and then icons with "owner=3 OR
     * owner=7", both on the writable database inside one TransactionTask.
     */
    public static void removeItemDataById(final List<Long> ids) {
        if ((ids == null) || (ids.size() == 0)) {
            return;
        }
        final DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();
        final DatabaseProvider.TransactionTask task = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                final StringBuffer whereCaseForItem = new StringBuffer();
                int count = ids.size();
                int i = 0;
                while (i < count) {
                    Long appId = ids.get(i);
                    whereCaseForItem.append("_id=" + appId);
                    // Adds the separator between terms but not after the last one, so a single id
                    // gives just "_id=3".
                    if (i != count - 1) {
                        whereCaseForItem.append(" OR ");
                    }
                    i++;
                }
                this.db.delete("table_iteminfos", whereCaseForItem.toString(), null);
                final StringBuffer whereCaseForIcon = new StringBuffer();
                i = 0;
                while (i < count) {
                    Long appId = ids.get(i);
                    whereCaseForIcon.append("owner=" + appId);
                    if (i != count - 1) {
                        whereCaseForIcon.append(" OR ");
                    }
                    i++;
                }
                String whereForIcon = whereCaseForIcon.toString();
                // Icon rows are linked to items only by the owner id, which is why they are
                // removed with the same id list as the items.
                this.db.delete("table_icons", whereForIcon, null);
            }
        };
        task.execute();
    }

    /**
     * Does nothing unless LOG.ENABLE_DEBUG is set; otherwise logs every row in grid order as
     * "[page][cell][id][type]" with title, package and component.
     */
    public static void dump() {
        if (LOG.ENABLE_DEBUG) {
            final Cursor c = queryItem();
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                       final int idIndex = c.getColumnIndex("_id");
                       final int typeIndex = c.getColumnIndex("itemType");
                       final int pageIndex = c.getColumnIndex("pageIndex");
                       final int cellIndex = c.getColumnIndex("cellIndex");
                       final int titleIndex = c.getColumnIndex("title");
                       final int packageIndex = c.getColumnIndex("packageName");
                       final int cmpIndex = c.getColumnIndex("componentName");
                       do {
                           final long id = c.getLong(idIndex);
                           final int pid = c.getInt(pageIndex);
                           final int cid = c.getInt(cellIndex);
                           final int type = c.getInt(typeIndex);
                           final String title = c.getString(titleIndex);
                           final String pkg = c.getString(packageIndex);
                           final String cmp = c.getString(cmpIndex);
                           log.error("[" + pid + "][" + cid + "][" + id +"][" + type + "], name [" + title + "], pkg [" + pkg + "], cmp [" + cmp + "]");
                       } while (c.moveToNext());
                   }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                   c.close();
                }
            }
            if (LOG.ENABLE_DEBUG) {
                log.error("dump item table done  ###################################################");
            }
        }
    }

    /**
     * Unlike dump, this runs whatever the debug flag is, logging page, cell, id and title for each
     * row in grid order.
     */
    public static void simpleDump() {
        final Cursor c = queryItem();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    final int idIndex = c.getColumnIndex("_id");
                    final int pageIndex = c.getColumnIndex("pageIndex");
                    final int cellIndex = c.getColumnIndex("cellIndex");
                    final int titleIndex = c.getColumnIndex("title");
                    final int packageIndex = c.getColumnIndex("packageName");
                    final int cmpIndex = c.getColumnIndex("componentName");
                    do {
                        final long id = c.getLong(idIndex);
                        final int pid = c.getInt(pageIndex);
                        final int cid = c.getInt(cellIndex);
                        final String title = c.getString(titleIndex);
                        c.getString(packageIndex);
                        c.getString(cmpIndex);
                        log.error("pid [" + pid + "], cid [" + cid + "], id [" + id +"], name [" + title + "]");
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
    }

    /**
     * Every row and every column, in DEFAULT_ORDER.
     */
    private static Cursor queryItem(){
        return queryItem(null, null, null, null);
    }

    private static Cursor queryItem(String where, String[] whereArgs, String[] columns, String sortOrder){
        // A null order is replaced here, so every cursor from queryItem is sorted by page and then
        // cell.
        sortOrder = (sortOrder == null) ? DEFAULT_ORDER : sortOrder;
        return query("table_iteminfos", where, whereArgs, columns, sortOrder);
    }

    /**
     * Copies kvMap so the caller's map is not changed, and always sets itemType to "1", replacing
     * any value the caller gave for that key.
     */
    public static List<ShortcutInfo> listShortcuts(Map<String, String> kvMap) {
        Map<String, String> whereMap = new HashMap<String, String>();
        if (kvMap != null) {
            whereMap.putAll(kvMap);
        }
        whereMap.put("itemType", "1");

        StringBuffer whereCase = new StringBuffer();
        List<String> keyList = new ArrayList<String>(whereMap.keySet());
        String[] selectArgs = new String[keyList.size()];
        // Clause terms and arguments share index i, so {"intent": u} gives "intent = ? AND
        // itemType = ?" with ["u", "1"], or the reverse, following HashMap key order; keys are
        // placed in the SQL as column names.
        for (int i = 0; i < keyList.size(); i++) {
            if (i != 0) {
                whereCase.append(" AND ");
            }
            String key = keyList.get(i);
            String value = whereMap.get(key);
            whereCase.append(key + " = ?");
            selectArgs[i] = value;
        }

        List<ShortcutInfo> list = new ArrayList<ShortcutInfo>();
        // Calls the inherited query directly with a null order, so DEFAULT_ORDER is not applied to
        // shortcut lists.
        Cursor c = query("table_iteminfos", whereCase.toString(), selectArgs, null, null);
        try {
            if (c.moveToFirst()) {
                do {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) ItemInfo.toItemInfo(c, null);
                    if (shortcutInfo != null) {
                        list.add(shortcutInfo);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public static boolean shortcutExists(String title, Intent intent) {
        // Matches on the intent's toUri(0) string stored in the "intent" column, limited to
        // itemType 1 rows by listShortcuts.
        String intentStr = intent.toUri(0);
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("intent", intentStr);
        List<ShortcutInfo> list = listShortcuts(whereMap);
        return (list != null) && (list.size() > 0);
    }

    /**
     * Returns -1 for a null shortcut or when one with the same intent URI already exists;
     * otherwise the id of the inserted row.
     */
    public static long insertShortcut(ShortcutInfo shortcutInfo) {
        long id = -1L;
        if (shortcutInfo != null) {
            boolean exists = shortcutExists(shortcutInfo.title, shortcutInfo.intent);
            if (exists) {
                log.error("insertShortcut failed, exist");
            } else {
                final ContentValues values = ItemInfo.convertItemInfoToContentValues(shortcutInfo);
                id = insert("table_iteminfos", values);
            }
        }
        return id;
    }

    // ----------------------- Backup And Upgrade Method ---------------------------------//

    public static org.json.JSONObject pack() {
        // Puts each item in grid order into the "table_data" array; returns null if building the
        // JSON throws.
        org.json.JSONObject result = null;
        List<ItemInfo> items = listItem(false);
        // listItem never returns null: an empty table packs as an empty list.
        if (items == null) {
            return result;
        }
        try {
            org.json.JSONArray jTableData = new org.json.JSONArray();
            org.json.JSONObject jItem = null;
            for (ItemInfo item : items) {
                jItem = new org.json.JSONObject();
                jItem.put("packageName", item.packageName);
                jItem.put("componentName", item.componentName);
                jItem.put("pageIndex", item.pageIndex);
                jItem.put("cellIndex", item.cellIndex);
                jTableData.put(jItem);
            }
            result = new org.json.JSONObject();
            result.put("table_data", jTableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for null data or when "table_data" is missing, since getJSONArray then throws
     * and the exception is caught.
     */
    public static List<ItemInfo> unpack(org.json.JSONObject data) {
        List<ItemInfo> result = null;
        if (data != null) {
            try {
                org.json.JSONArray tableData = data
                        .getJSONArray("table_data");
                if (tableData != null) {
                    List<ItemInfo> items = new ArrayList<ItemInfo>();
                    // result is set before the loop, so a bad entry part way through leaves the
                    // entries already parsed in the returned list.
                    result = items;
                    int size = tableData.length();
                    for (int i = 0; i < size; i++) {
                        org.json.JSONObject item = tableData.getJSONObject(i);
                        if (item != null) {
                            String packageName = item.getString("packageName");
                            String componentName = item.getString("componentName");
                            int pageIndex = item.getInt("pageIndex");
                            int cellIndex = item.getInt("cellIndex");
                            // Rebuilt items carry only the four packed fields; the id, type, title
                            // and other fields keep ItemInfo's defaults.
                            ItemInfo itemData = new ItemInfo();
                            itemData.packageName = packageName;
                            itemData.componentName = componentName;
                            itemData.pageIndex = pageIndex;
                            itemData.cellIndex = cellIndex;
                            items.add(itemData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
