/*
 * Stores and reads per-item icon rows in the "table_icons" table, where the owner column holds an
 * item id. Writes run inside DatabaseProvider.TransactionTask objects against the writable
 * database. Reads go through queryIcon, which delegates to the provider's query. The bulk
 * loadIconToItem does the main work in order: it prunes stale and duplicate rows, copies the
 * stored icon bytes and color into ItemInfo objects, generates and stores icons for items that
 * still lack bytes, and recomputes colors that are missing or were made by an older color
 * algorithm. Constants.ICON_TYPE picks the icon column everywhere: dark_icon for Dark and
 * light_icon otherwise.
 */
package com.mitara.launcher.data.icon;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.mitara.home.apps.EmbeddedApp;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.SysConfig;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconDB {
    private static final LOG log = LOG.getInstance(IconDB.class);

    /**
     * Inserts each ContentValues as a new row within one task, and does nothing for a null or
     * empty list. It inserts even if the owner already has a row, so callers must split new owners
     * from existing ones first, as the bulk loadIconToItem does.
     */
    public static void insertIcons(final List<ContentValues> values) {
        if (values != null && values.size() != 0) {
            final DatabaseProvider provider = DatabaseProvider.getInstance();
            final SQLiteDatabase db = provider.getWritableDatabase();
            new DatabaseProvider.TransactionTask(db) {
                @Override
                public void run() {
                    for (ContentValues cv : values) {
                        this.db.insert("table_icons", null, cv);
                    }
                }
            }.execute();
        }
    }

    /**
     * Updates the rows that match each entry's owner value. Every ContentValues must carry an
     * owner key because the where clause is built from it; for example, owner 42 gives "owner=42".
     * A null or empty list returns without any write.
     */
    public static void updateIcons(final List<ContentValues> values) {
        if (values != null && values.size() != 0) {
            final DatabaseProvider provider = DatabaseProvider.getInstance();
            final SQLiteDatabase db = provider.getWritableDatabase();
            new DatabaseProvider.TransactionTask(db) {
                @Override
                public void run() {
                    for (ContentValues cv : values) {
                        String owner = "owner";
                        String whereCase = owner + "=" + cv.getAsInteger(owner);
                        this.db.update("table_icons", cv, whereCase, null);
                    }
                }
            }.execute();
        }
    }

    /**
     * Writes one row and returns whether it was written. It updates when exactly one row has this
     * owner and inserts when none does. A null argument or a missing owner key returns false
     * before the database is touched.
     */
    public static boolean saveIconData(final ContentValues values) {
        if (values == null) {
            return false;
        }

        // -1 marks a missing owner key, so an explicit owner value of -1 is rejected the same way.
        long owner = -1L;
        if (values.containsKey("owner")) {
            owner = values.getAsLong("owner");
        }
        if (owner == -1) {
            log.error("DEBUG", "saveIconData nothing to do by can't get owner id from ContentValues");
            return false;
        }

        String whereCase = "owner" + "=" + owner;
        // checkExist returns -1 when the query fails, which leaves exist false and leads to an
        // insert.
        int count = checkExist(whereCase);
        boolean exist = count == 1;
        // Two or more rows for one owner throw instead of writing, so the caller sees the
        // conflict.
        if (count > 1) {
            throw new IllegalArgumentException("duplicate owner id [" + owner
                    + "], there are [" + count + "] records in db");
        }

        final long id = owner;
        final DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();
        DatabaseProvider.TransactionTask task = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                // result.b becomes true only when the update or insert call has written a row.
                result.b = false;
                boolean written;
                if (exist) {
                    String where = "owner" + "=" + id;
                    // The update counts as written only if it changed at least one row; an insert
                    // counts unless it returned -1.
                    written = this.db.update("table_icons", values, where, null) > 0;
                } else {
                    written = this.db.insert("table_icons", null, values) != -1;
                }
                result.b = written;
            }
        };
        // execute hands back the task's result holder, whose b field run set to the write outcome.
        boolean result = task.execute().b;

        return result;
    }

    /**
     * Counts the rows that match a raw SQL where clause. It returns -1 when the query throws or
     * gives no cursor, and the exception is only printed. Only _id is fetched because just the row
     * count is used.
     */
    public static int checkExist(String whereCase) {
        int count = -1;
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getReadableDatabase();
        String[] columns = new String[] { "_id" };
        Cursor cursor = null;
        try {
            cursor = db.query("table_icons", columns, whereCase, null, null, null,
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Maps each owner id to its parsed color info across all rows, reading only the two needed
     * columns. An empty table gives an empty map. If reading fails partway, the entries already
     * added are returned.
     */
    public static Map<Long, IconColor.ColorInfo> listIcon() {
        Map<Long, IconColor.ColorInfo> result = null;
        String[] columns = new String[] {
                "owner",
                "color_info"
        };
        Cursor cursor = queryIcon(null, columns);
        try {
            result = new HashMap<>();
            int owner_index = cursor.getColumnIndex("owner");
            int color_info_index = cursor
                    .getColumnIndex("color_info");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    long ownerId = cursor.getLong(owner_index);
                    // Rows whose owner is zero or less are skipped.
                    if (ownerId > 0) {
                        String color_info = cursor.getString(color_info_index);
                        IconColor.ColorInfo colorInfo = IconColor.ColorInfo.toColorInfo(color_info);
                        result.put(ownerId, colorInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes every row whose owner is in the list with a single delete, joining the clauses with
     * OR. For example, [3, 7] becomes "owner=3 OR owner=7". A null or empty list returns without a
     * write.
     */
    public static void removeIconDataByOwnerId(List<Long> ownerList) {
        if (ownerList == null || ownerList.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        int size = ownerList.size();
        for (int i = 0; i < size; i++) {
            Long ownerId = ownerList.get(i);
            buffer.append("owner" + "=" + ownerId);
            if (i != size - 1) {
                buffer.append(" OR ");
            }
        }
        final String whereCase = buffer.toString();
        final DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();
        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                this.db.delete("table_icons", whereCase, null);
            }
        }.execute();
    }

    /**
     * Fills one item's iconData and color from the rows whose owner equals its id, reading
     * dark_icon or light_icon according to ICON_TYPE. If several rows match, the last row read
     * wins. With no matching row the item is left unchanged. Exceptions are printed and swallowed.
     */
    public static void loadIconToItem(ItemInfo itemInfo) {
        if (itemInfo == null)
            return;

        String whereCase = "owner" + "=" + itemInfo.id;
        Cursor cursor = queryIcon(whereCase, null);
        if (cursor != null) {
            try {
                int owner_index = cursor.getColumnIndex("owner");
                int color_info_index = cursor.getColumnIndex("color_info");
                int icon_data_index = -1;
                if (Constants.ICON_TYPE == Constants.IconType.Dark) {
                    icon_data_index = cursor
                            .getColumnIndex("dark_icon");
                } else {
                    icon_data_index = cursor
                            .getColumnIndex("light_icon");
                }
                if (cursor.moveToFirst()) {
                    do {
                        long owner = cursor.getLong(owner_index);
                        String color_info = cursor.getString(color_info_index);
                        byte[] icon_data = cursor.getBlob(icon_data_index);
                        IconColor.ColorInfo info = IconColor.ColorInfo.toColorInfo(color_info);
                        itemInfo.iconData = icon_data;
                        itemInfo.color = info;
                        // Links the color back to its item, as the bulk loader also does.
                        info.owner = itemInfo;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Brings the icon table in line with itemMap, whose keys are item ids matched against owner,
     * and fills iconData and color on the map's items. The order matters: deletions must finish
     * before the second query, so that list1 and the copied data reflect only the rows that
     * remain. With updateSysApp true, the rows of every item with a non-null map value are
     * deleted, so all of those icons are regenerated.
     */
    public static void loadIconToItem(Context context, Map<Long, ItemInfo> itemMap, boolean updateSysApp) {
        if (itemMap == null || itemMap.size() == 0)
            return;

        List<Long> ids = new ArrayList<Long>(itemMap.keySet());
        log.error("DEBUG", "loadIcons total item size " + ids.size() + ", isOta = " + updateSysApp);
        Cursor cursor = queryIcon(null, new String[] { "owner" });
        // list1 collects the distinct owners, and each repeat goes to duplicate. An owner with
        // three rows appears once in list1 and twice in duplicate.
        List<Long> list1 = new ArrayList<Long>();
        List<Long> duplicate = new ArrayList<Long>();
        if (cursor != null) {
            try {
                int owner_index = cursor.getColumnIndex("owner");
                if (cursor.moveToFirst()) {
                    do {
                        long owner = cursor.getLong(owner_index);
                        if (list1.contains(owner)) {
                            duplicate.add(owner);
                        } else {
                            list1.add(owner);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // Owners that have rows but no item in the map are stale, and their rows are deleted.
        List<Long> del_list = new ArrayList<Long>();
        for (Long key : list1) {
            if (!ids.contains(key)) {
                del_list.add(key);
            }
        }
        if (del_list.size() > 0) {
            removeIconDataByOwnerId(del_list);
        }
        // Deletion is by owner, so a duplicated owner loses all its rows, not only the extras; its
        // icon is then regenerated below.
        if (duplicate.size() > 0) {
            removeIconDataByOwnerId(duplicate);
        }

        if (updateSysApp) {
            log.error("DEBUG", "loadIcons updateSystemApp true");
            List<Long> sysIds = new ArrayList<Long>();
            for (long id : ids) {
                ItemInfo info = itemMap.get(id);
                if (info != null) {
                    sysIds.add(Long.valueOf(info.id));
                }
            }
            removeIconDataByOwnerId(sysIds);
        }

        // list1 is rebuilt from a fresh query so it lists only owners whose rows survived the
        // deletions. It later decides between update and insert.
        list1.clear();
        cursor = queryIcon();
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                log.error("DEBUG", "loadIcons icon table record size " + count);
                if (count > 0 && cursor.moveToFirst()) {
                    int owner_index = cursor.getColumnIndex("owner");
                    int color_info_index = cursor.getColumnIndex("color_info");
                    int icon_data_index = -1;
                    if (Constants.ICON_TYPE == Constants.IconType.Dark) {
                        icon_data_index = cursor
                                .getColumnIndex("dark_icon");
                    } else {
                        icon_data_index = cursor
                                .getColumnIndex("light_icon");
                    }
                    do {
                        long owner = cursor.getLong(owner_index);
                        String color_info = cursor.getString(color_info_index);
                        if (owner > 0) {
                            list1.add(owner);
                            ItemInfo info = itemMap.get(owner);
                            byte[] icon_data = cursor.getBlob(icon_data_index);

                            // Bytes are copied only when the blob is non-empty and the owner is in
                            // the map. A null or empty blob leaves iconData null, so the item
                            // counts as missing its icon below.
                            if (info != null && icon_data != null && icon_data.length > 0) {
                                IconColor.ColorInfo colorInfo = IconColor.ColorInfo.toColorInfo(color_info);
                                if (colorInfo != null) {
                                    colorInfo.owner = info;
                                    info.color = colorInfo;
                                }
                                info.iconData = icon_data;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // Items with no row, or with a row but no usable bytes, get their icons generated again.
        List<ItemInfo> noIconList = new ArrayList<>();
        log.error("DEBUG", "loadIcons ==============> ids size " + ids.size());
        for (long id : ids) {
            ItemInfo itemInfo = itemMap.get(id);
            if (itemInfo.iconData == null) {
                noIconList.add(itemInfo);
            }
        }

        if (noIconList.size() > 0) {
            log.error("DEBUG", "loadIcons loseIconItems size " + noIconList.size());
            final List<ContentValues> updateList = new ArrayList<ContentValues>();
            final List<ContentValues> insertList = new ArrayList<ContentValues>();

            HashMap<String, ResolveInfo> resolveInfoHashMap = LauncherModel.getResolveInfos(context);
            PackageManager pm = context.getPackageManager();
            Map<ItemInfo, Drawable> drawableMap = new HashMap<ItemInfo, Drawable>();
            for (ItemInfo itemInfo : noIconList) {
                String packageName = itemInfo.packageName;
                Drawable drawable = null;
                String key = itemInfo.id();
                // The ResolveInfo is looked up by itemInfo.id(). Without one, the icon comes from
                // the embedded app only if the package is an embedded app; otherwise the drawable
                // stays null and the item is only logged.
                ResolveInfo resolveInfo = resolveInfoHashMap.get(key);
                if (resolveInfo == null) {
                    if (SystemPreInstallApps.isEmbeddedApp(packageName)) {
                        EmbeddedApp app = SystemPreInstallApps.getEmbeddedApp(packageName);
                        drawable = app.icon(LauncherApplication.getInstance());
                    }
                } else {
                    drawable = Utils.loadIcon(resolveInfo, pm);
                }

                if (drawable != null) {
                    drawableMap.put(itemInfo, drawable);
                } else {
                    log.error("DEBUG", "lose drawable loadIconToItem [" + itemInfo.id() + "]");
                }
            }
            log.error("DEBUG", "loadIcons generateIconDataList drawableMap size " + drawableMap.size());
            // Each entry that Utils.generateIconDataList adds to iconList is read below for owner,
            // the ICON_TYPE icon column and color_info.
            final List<ContentValues> iconList = Collections
                    .synchronizedList(new ArrayList<ContentValues>());
            Utils.generateIconDataList(drawableMap, context, iconList);
            log.error("DEBUG", "loadIcons return ContentValues list size " + iconList.size());
            for (ContentValues cv : iconList) {
                long owner = cv.getAsLong("owner");
                // An owner that still has a row, such as one with an empty blob, is updated.
                // Inserting for it would add a second row, which the next load would delete as a
                // duplicate.
                if (list1.contains(owner)) {
                    updateList.add(cv);
                } else {
                    insertList.add(cv);
                }

                // Uses the same column choice as the reads, so the item gets the bytes for the
                // current icon type.
                String icon_data_index = "dark_icon";
                if (Constants.ICON_TYPE != Constants.IconType.Dark) {
                    icon_data_index = "light_icon";
                }
                byte[] icon_data = cv.getAsByteArray(icon_data_index);
                if (icon_data == null) {
                    log.error("DEBUG", "loadIcons lose icon data ! " + cv.getAsLong("owner"));
                }
                ItemInfo info = itemMap.get(owner);
                String color_info = cv.getAsString("color_info");
                if (info != null) {
                    info.iconData = icon_data;
                    IconColor.ColorInfo colorInfo = IconColor.ColorInfo.toColorInfo(color_info);
                    colorInfo.owner = info;
                    info.color = colorInfo;
                }
            }
            log.error("DEBUG", "insertList length [" + insertList.size()
                    + "], updateList length [" + updateList.size() + "]");

            if (insertList.size() > 0) {
                IconDB.insertIcons(insertList);
            }
            if (updateList.size() > 0) {
                IconDB.updateIcons(updateList);
            }
        }

        // Recoloring is forced when the stored version is anything but "0.93", including null when
        // none has been saved. In that case every item is recolored, not only those without a
        // color.
        String version = SysConfig.readSetting("prefs_key_color_algorithm_version", null);
        boolean isColorAlgorithmUp = false;
        if (!"0.93".equals(version)) {
            isColorAlgorithmUp = true;
            log.error("DEBUG", "COLOR_ALGORITHM_VERSION update, from [" + version
                    + "] to [" + "0.93" + "]");
        }

        List<ItemInfo> noColorList = new ArrayList<>();
        for (long id : ids) {
            ItemInfo itemInfo = itemMap.get(id);
            if (itemInfo.color == null || isColorAlgorithmUp) {
                noColorList.add(itemInfo);
            }
        }
        if (noColorList.size() > 0) {
            final List<ContentValues> contentValueses = Collections
                    .synchronizedList(new ArrayList<ContentValues>());
            // Utils.generateColorInfo fills contentValueses with owner and color_info entries.
            // Each entry is parsed, attached to its item and then written back with updateIcons;
            // only existing rows are updated, since no insert is issued here.
            Utils.generateColorInfo(noColorList, contentValueses);
            log.error("DEBUG", "loseIconColorItemList size " + noColorList.size()
                    + ", contentValueses size " + contentValueses.size());
            for (ContentValues cv : contentValueses) {
                long owner = cv.getAsLong("owner");
                String color_info = cv.getAsString("color_info");
                ItemInfo info = itemMap.get(owner);
                IconColor.ColorInfo colorInfo = IconColor.ColorInfo.toColorInfo(color_info);
                colorInfo.owner = info;
                info.color = colorInfo;
            }
            IconDB.updateIcons(contentValueses);
            // Stores the version only after the color updates are issued, so later loads skip the
            // full recolor. If noColorList is empty, the setting is not written.
            if (isColorAlgorithmUp) {
                SysConfig.updateSetting("prefs_key_color_algorithm_version", "0.93");
            }
        }

        /* Log every item that still has no icon data or no color. */
        List<Long> keys = new ArrayList<Long>(itemMap.keySet());
        for (Long key : keys) {
            ItemInfo itemInfo = itemMap.get(key);
            boolean loseIcon = false;
            boolean loseColor = false;
            if (itemInfo.iconData == null) {
                loseIcon = true;
            }
            if (itemInfo.color == null) {
                loseColor = true;
            }
            if (loseIcon || loseColor) {
                log.error("DEBUG", itemInfo.title + " loseIcon [" + loseIcon
                        + "], loseColor [" + loseColor + "]");
            }
        }
    }

    /**
     * Returns a cursor over every column of every row, and the caller must close it.
     */
    public static Cursor queryIcon() {
        return queryIcon(null, null);
    }

    /**
     * A null where selects all rows, and null columns select every column, as the public overload
     * relies on.
     */
    private static Cursor queryIcon(String where, String[] columns) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        return provider.query("table_icons", columns, where, null, null);
    }
}
