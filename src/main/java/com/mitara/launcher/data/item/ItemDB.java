/*
 * Reads, counts, updates and deletes the launcher's item rows in table_iteminfos and their icon
 * rows in table_icons, through the shared DatabaseProvider. Each read goes through queryItem, so
 * rows come back ordered by pageIndex then cellIndex, and query turns them into ItemInfo objects.
 * Icon rows are linked to items by their owner column, which holds the item's _id, so deletes
 * first resolve item ids and then remove matching rows from both tables. Writes run inside
 * DatabaseProvider.TransactionTask, and their boolean result is passed out through a one-element
 * array. Most failures are caught and printed, and the caller gets null, -1 or false instead.
 */
package com.mitara.launcher.data.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.SystemPreInstallApps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDB {

    private static final LOG log = LOG.getInstance(ItemDB.class);

    /**
     * Column names of an item row; _id, pageIndex, cellIndex, title, packageName and componentName
     * are also read by name in dump.
     */
    public static final String[] ITEM_INFO_COLUMNS = new String[] {
        "_id",
        "itemType",
        "pageIndex",
        "cellIndex",
        "title",
        "packageName",
        "componentName",
        "newlyInstalled",
        "messagesNumber",
        "iconName"
    };

    /**
     * Returns null, not an empty map, when query yields null (no rows, no cursor, or an exception
     * before the first row). If two items share an id, the later one in page and cell order
     * replaces the earlier.
     */
    public static Map<Long, ItemInfo> getAllItem(boolean checkIsSystem) {
        Map<Long, ItemInfo> dataMap = null;
        List<ItemInfo> list = query(checkIsSystem);
        if(list != null) {
            dataMap = new HashMap<Long, ItemInfo>();
            for(ItemInfo item : list) {
                dataMap.put(item.id, item);
            }
        }
        return dataMap;
    }

    /**
     * Unlike getAllItem, this always returns a map, which is empty when query yields null.
     */
    public static Map<String, ItemInfo> getAllItemWithStringId(boolean checkIsSystem) {
        Map<String, ItemInfo> dataMap = new HashMap<String, ItemInfo>();
        List<ItemInfo> list = query(checkIsSystem);
        if(list != null) {
            dataMap = new HashMap<String, ItemInfo>();
            for(ItemInfo item : list) {
                dataMap.put(item.id(), item);
            }
        }
        return dataMap;
    }

    /**
     * The where string is passed to SQLite as is, so any values in it must already be escaped by
     * the caller.
     */
    public static List<ItemInfo> query(String whereCase) {
        return query(false, whereCase, null);
    }

    public static List<ItemInfo> query(boolean checkIsSystem) {
        return query(checkIsSystem, null, null);
    }

    /**
     * Returns null unless exactly one row matches, so both a missing id and a duplicated id give
     * null.
     */
    public static ItemInfo getItem(long id) {
        ItemInfo data = null;
        String whereCase = "_id=" + id;
        List<ItemInfo> items = query(false, whereCase, null);
        if (items != null && items.size() == 1) {
            data = items.get(0);
        }
        return data;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null name matches the
     * literal 'null', not SQL NULL. sqlEscapeString quotes and doubles apostrophes, e.g. a'b
     * becomes 'a''b'.
     */
    public static ItemInfo getItem(String packageName, String componentName) {
        ItemInfo data = null;
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("packageName");
        // Builds a clause such as packageName='com.example' AND componentName='com.example.Main'.
        strBuf.append("=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
        strBuf.append(" AND ");
        strBuf.append("componentName");
        strBuf.append("=" + DatabaseUtils.sqlEscapeString(String.valueOf(componentName)));
        String whereCase = strBuf.toString();
        List<ItemInfo> items = query(false, whereCase, null);
        if (items != null && items.size() == 1) {
            data = items.get(0);
        }
        return data;
    }

    /**
     * Returns every item of the package, or null when none match.
     */
    public static List<ItemInfo> listItem(String packageName) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("packageName");
        strBuf.append("=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
        String whereCase = strBuf.toString();
        return query(false, whereCase, null);
    }

    /**
     * Returns null when nothing matches. If an exception is thrown while rows are read, the list
     * built so far is still returned, because it was created before the loop.
     */
    public static List<ItemInfo> query(boolean checkIsSystem, String where, String[] columns) {
        List<ItemInfo> items = null;
        Cursor itemCursor = queryItem(where, columns);
        try {
            if (itemCursor != null && itemCursor.moveToFirst()) {
                items = new ArrayList<ItemInfo>();
                do {
                    // The columns array is passed on to ItemInfo.toItemInfo, so a reduced
                    // projection limits which fields it can fill.
                    ItemInfo mItem = ItemInfo.toItemInfo(itemCursor, columns);
                    // The settings entry always reports zero messages, whatever is stored in its
                    // row.
                    if (SystemPreInstallApps.isSettings(mItem.packageName, mItem.componentName)) {
                        mItem.messagesNumber = 0;
                    }
                    // The system-app lookup runs once per row, so it is only done when the caller
                    // asks for it.
                    if (checkIsSystem) {
                        mItem.isSystemApp = Launcher.isSystemAppByPackageName(
                                LauncherApplication.getInstance(), mItem.packageName);
                    }
                    items.add(mItem);
                } while(itemCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (itemCursor != null) itemCursor.close();
        }
        return items;
    }

    public static int count() {
        // -1 means no cursor or a failure, so it can be told apart from an empty table (0).
        int count = -1;
        Cursor itemCursor = queryItem();
        if (itemCursor != null) {
            try {
                count = itemCursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                itemCursor.close();
            }
        }
        return count;
    }

    public static void removeItemDataByPackage(String packageName) {
        removeItemDataByPackage(packageName, null);
    }

    /**
     * A null packageName does nothing. A null componentName widens the delete to every item of the
     * package.
     */
    public static void removeItemDataByPackage(String packageName, String componentName) {
        if (packageName != null) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("packageName");
            strBuf.append("=" + DatabaseUtils.sqlEscapeString(packageName));
            if (componentName != null) {
                strBuf.append(" AND ");
                strBuf.append("componentName");
                strBuf.append("=" + DatabaseUtils.sqlEscapeString(componentName));
            }
            String whereCase = strBuf.toString();
            removeItemDataByWhereCase(whereCase);
        }
    }

    // Remove Item and Icon Data by Item where case.
    public static void removeItemDataByWhereCase(String whereCase) {
        // Ids are collected before deleting, because icon rows are keyed by owner id, not by the
        // columns in whereCase.
        if (whereCase != null) {
            DatabaseProvider provider = DatabaseProvider.getInstance();
            SQLiteDatabase db = provider.getReadableDatabase();
            Cursor c = db.query("table_iteminfos", null, whereCase, null, null, null, null);
            List<Long> idList = null;
            if (c != null) {
                try {
                    if (c.getCount() > 0) {
                        idList = new ArrayList<Long>();
                        int index = c.getColumnIndex("_id");
                        if (c.moveToFirst()) {
                            do {
                              long id = c.getLong(index);
                              idList.add(Long.valueOf(id));
                            } while(c.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                  } finally {
                    c.close();
                  }
                // Nothing is deleted when no row matched or reading the ids failed.
                if (idList != null && idList.size() != 0) {
                    removeItemDataById(idList);
                }
            }
        }
    }

    /**
     * Deletes both the item rows and the icon rows owned by those items, inside one
     * TransactionTask run.
     */
    public static void removeItemDataById(final List<Long> idList) {
        if (idList != null && idList.size() != 0) {
            DatabaseProvider provider = DatabaseProvider.getInstance();
            SQLiteDatabase db = provider.getWritableDatabase();
            DatabaseProvider.TransactionTask task =
                  new DatabaseProvider.TransactionTask(db) {
                @Override
                public void run() {
                    StringBuffer buffer = new StringBuffer();
                    String whereCaseForItem;
                    String whereCaseForIcon;
                    int size = idList.size();
                    // Joins ids with OR, e.g. [3, 7] gives "_id=3 OR _id=7"; no trailing OR
                    // follows the last id.
                    for (int iSize = 0; iSize < size; iSize++) {
                        Long id = idList.get(iSize);
                        buffer.append("_id=" + id);
                        if (iSize != size - 1) {
                            buffer.append(" OR ");
                        }
                    }
                    whereCaseForItem = buffer.toString();
                    db.delete("table_iteminfos", whereCaseForItem, null);
                    buffer = new StringBuffer();
                    // Same join on the owner column, e.g. "owner=3 OR owner=7", so the icons of
                    // the deleted items go too.
                    for (int iSize = 0; iSize < size; iSize++) {
                        Long id = idList.get(iSize);
                        buffer.append("owner=" + id);
                        if (iSize != size - 1) {
                            buffer.append(" OR ");
                        }
                    }
                    whereCaseForIcon = buffer.toString();
                    db.delete("table_icons", whereCaseForIcon, null);
                }
            };
            task.execute();
        }
    }

    // ----------------------- Dump Methods ------------------------------------------------------//

    public static void dump() {
        // Output goes through log.error, and every line is gated by LOG.ENABLE_DEBUG.
        if (LOG.ENABLE_DEBUG) {
            log.error("dump item table begin ###################################################");
        }
        Cursor itemCursor = queryItem();
        if (itemCursor != null) {
            try {
                if (itemCursor.moveToFirst()) {
                    // Column positions are looked up once, before the loop, and reused for every
                    // row.
                    int idIndex = itemCursor.getColumnIndex("_id");
                    int pageIndex = itemCursor.getColumnIndex("pageIndex");
                    int cellIndex = itemCursor.getColumnIndex("cellIndex");
                    int titleIndex = itemCursor.getColumnIndex("title");
                    int pkgIndex = itemCursor.getColumnIndex("packageName");
                    int cmpIndex = itemCursor.getColumnIndex("componentName");
                    do {
                        long id = itemCursor.getLong(idIndex);
                        int pid = itemCursor.getInt(pageIndex);
                        int cid = itemCursor.getInt(cellIndex);
                        String title = itemCursor.getString(titleIndex);
                        String pkg = itemCursor.getString(pkgIndex);
                        String cmp = itemCursor.getString(cmpIndex);
                        if (LOG.ENABLE_DEBUG) {
                            log.error("pid [" + pid + "]"
                                    + ", cid [" + cid + "]"
                                    + ", id [" + id + "]"
                                    + ", name [" + title + "]"
                                    + ", pkg [" + pkg + "]"
                                    + ", cmp [" + cmp + "]");
                        }
                    } while (itemCursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                itemCursor.close();
            }
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("dump item table done  ###################################################");
        }
    }

    // ----------------------- Query Methods -----------------------------------------------------//

    private static Cursor queryItem() {
        return queryItem(null, null);
    }

    /**
     * Every item read in this class uses this order (page first, then cell within the page), which
     * gives query and dump their layout order.
     */
    private static Cursor queryItem(String where, String[] columns) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        String sortOrder = "pageIndex" + " ASC, "
                + "cellIndex" + " ASC";
        return provider.query("table_iteminfos", columns, where,
                null, sortOrder);
    }

    // ----------------------- Update Methods -----------------------------------------------------//

    public static boolean updateItem(final ContentValues values) {
        // A one-element array lets the anonymous run() hand a value back, since it cannot assign a
        // local variable. The method returns whatever run() stored by the time execute() returns.
        final boolean[] result = new boolean[] { false };
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        DatabaseProvider.TransactionTask task =
                new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                // values must carry _id. That same _id also stays in values and is written back to
                // the row.
                String whereCase = "_id=" + values.getAsInteger("_id");
                // true only when at least one row was changed, so an unknown id gives false.
                result[0] = db.update("table_iteminfos", values, whereCase, null) > 0;
            }
        };
        task.execute();
        return result[0];
    }

    /**
     * Each ContentValues updates the row named by its own _id.
     */
    public static boolean updateItems(final List<ContentValues> listValues) {
        final boolean[] result = new boolean[] { false };
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        DatabaseProvider.TransactionTask task =
                new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                for (ContentValues values : listValues) {
                    String whereCase = "_id=" + values.getAsInteger("_id");
                    db.update("table_iteminfos", values, whereCase, null);
                }
                // Set once the loop ends, whatever the per-row update counts were, so ids that
                // matched no row still give true.
                result[0] = true;
            }
        };
        task.execute();
        return result[0];
    }

    // ----------------------- Check Methods -----------------------------------------------------//

    public static int checkExist(String where) {
        int result = -1;
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] {
                    "_id"
            };
            cursor = db.query("table_iteminfos", columns, where, null, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // ----------------------- IconInfo Method ---------------------------------------------------//

    public static Map<Long, ItemInfo> loadItemWithIconInfo() {
        // Passing true also fills isSystemApp on every item.
        Map<Long, ItemInfo> dataMap = getAllItem(true);
        if (dataMap == null) {
            return null;
        }
        DatabaseProvider provider = DatabaseProvider.getInstance();
        String[] columns = new String[] {
                "owner",
                "color_info",
                "dark_icon"
        };
        Cursor iconCursor = provider.query("table_icons", columns, null, null, null);
        // A missing icon cursor discards the items already loaded and returns null.
        if (iconCursor == null) {
            return null;
        }
        try {
            int owner = iconCursor.getColumnIndex("owner");
            int color = iconCursor.getColumnIndex("color_info");
            if (iconCursor.getCount() > 0 && iconCursor.moveToFirst()) {
                do {
                    long id = iconCursor.getLong(owner);
                    // Icon rows with owner 0 or less are skipped, as are rows whose owner is not
                    // in the map.
                    if (id > 0) {
                        ItemInfo data = dataMap.get(id);
                        if (data != null) {
                            String colorInfo = iconCursor.getString(color);
                            boolean remove = false;
                            IconColor.ColorInfo colorData = IconColor.ColorInfo.toColorInfo(colorInfo);
                            // An item whose stored color_info cannot be parsed is dropped from the
                            // result. Items with no icon row at all stay in the map with color
                            // unset by this method.
                            if (colorData == null) {
                                remove = true;
                            }
                            if (remove) {
                                // Remove invalid Item.
                                dataMap.remove(Long.valueOf(id));
                            } else {
                                // Links both ways: the item gets its color data, and the color
                                // data points back at its item. When one owner has several icon
                                // rows, the last row read wins.
                                colorData.owner = data;
                                data.color = colorData;
                            }
                        }
                    }
                } while (iconCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            iconCursor.close();
        }
        return dataMap;
    }

}
