/*
 * Models one launcher grid item (an app, shortcut or folder) as a serializable record and converts
 * it to and from database rows. toItemInfo reads the current row of a Cursor, either through a
 * caller-chosen column list or through a fixed set of columns chosen by itemType, and
 * convertItemInfoToContentValues writes the matching columns back. compareTo orders items by page
 * and then by cell, and cloneForSort and clone build copies that keep different subsets of fields.
 * Every field is public and mutable, so copies and callers share whatever arrays and objects are
 * not explicitly cloned.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.mitara.launcher.LOG;
import com.mitara.launcher.actions.sort.color.IconColor;

import java.io.Serializable;

public class ItemInfo implements Serializable, Comparable {
    /**
     * Page index that marks an item as living in the dock rather than on a page; isDockItem tests
     * for exactly this value.
     */
    public static final int PAGE_INDEX_FOR_DOCK = -2;

    private static final LOG log = LOG.getInstance(ItemInfo.class);

    public static final byte ITEM_TYPE_APPLICATION = 0;
    public static final byte ITEM_TYPE_SHORTCUT = 1;
    public static final byte ITEM_TYPE_FOLDER = 2;

    public static final String SHORTCUT_INTENT = "shortcut_intent";

    /**
     * Stays -1 until a stored row supplies an id; generateIconTextureName rejects any id of 0 or
     * below.
     */
    public long id = -1;
    /**
     * Selects the branch taken in toItemInfo and convertItemInfoToContentValues; a shortcut value
     * is expected on a ShortcutInfo instance.
     */
    public byte itemType = ITEM_TYPE_APPLICATION; // 0: Application, 1: Shortcut, 2: Folder

    public int pageIndex = -1;
    public int cellIndex = -1;
    public int messagesNumber = 0;
    public String packageName;
    public String componentName;
    public String title;
    /**
     * Search index strings, stored in the origin_index, qwerty_index and t9_index columns.
     */
    public String originIndex;
    public String qwertyIndex;
    public String t9Index;
    public String iconDrawableName;

    /**
     * Both clone and cloneForSort copy this reference, so copies share one byte array.
     */
    public byte[] iconData;

    public int iconTextureIndex = -1; // = -1 when its not initialized.
    public boolean installed = true;
    public IconColor.ColorInfo color = null;
    public boolean isNewlyInstalled = false;
    public boolean isNeedDowload = false;
    public boolean isSystemApp = false;

    public ItemInfo() {
    }

    /**
     * Copies only id, type, page, cell and message count; every other field keeps its default.
     */
    public ItemInfo(ItemInfo itemInfo) {
        id = itemInfo.id;
        itemType = itemInfo.itemType;
        pageIndex = itemInfo.pageIndex;
        cellIndex = itemInfo.cellIndex;
        messagesNumber = itemInfo.messagesNumber;
    }

    public boolean isActiveIcon() {
        return packageName != null &&
            (SystemPreInstallApps.CALENDAR.pkg.equals(packageName) || SystemPreInstallApps.WEATHER.pkg.equals(packageName));
    }

    /**
     * Builds a "package;component" key, for example "com.a;com.a.Main"; a null part appears as the
     * text "null".
     */
    public String id(){
        return packageName + ";" + componentName;
    }

    public boolean isDockItem() {
        return pageIndex == PAGE_INDEX_FOR_DOCK;
    }

    /**
     * Copies only the fields sorting needs, so itemType falls back to application. A missing
     * packageName throws. The color is cloned and re-owned by the copy, so changing it leaves the
     * original alone.
     */
    public ItemInfo cloneForSort() {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.id = this.id;
        itemInfo.isSystemApp = this.isSystemApp;
        itemInfo.cellIndex = this.cellIndex;
        itemInfo.pageIndex = this.pageIndex;
        itemInfo.packageName = this.packageName;
        if (itemInfo.packageName == null) {
            throw new IllegalArgumentException("lose package name");
        }
        itemInfo.componentName = this.componentName;
        itemInfo.title = this.title;
        itemInfo.iconData = this.iconData;
        if (this.color != null) {
            IconColor.ColorInfo oldColor = this.color;
            IconColor.ColorInfo newColor = oldColor.clone();
            newColor.setOwner(itemInfo);
            itemInfo.color = newColor;
        }
        return itemInfo;
    }

    public String toSimpleInfo() {
        return "pid [" + pageIndex +  "], cid [" + cellIndex + "], id [" + id + "], appName [" + title
                + "], messagesNumber [" + messagesNumber + "], isNewlyInstalled [" + isNewlyInstalled
                + "], " + packageName + " ; " + componentName;
    }

    public String toIndexInfo() {
        return "originIndex: " + originIndex + " |  qwertyIndex : " + qwertyIndex +
                " |  t9Index : " + t9Index;
    }

    @Override
    public String toString() {
        return "id: " + id
                + ", pageIndex: " + pageIndex
                + ", cellIndex: " + cellIndex
                + ", title: " + title
                + ", isNewlyInstalled: " + isNewlyInstalled;
    }

    // ascending order
    @Override
    public int compareTo(Object another) {
        // Orders by pageIndex*100+cellIndex, clamped to -1, 0 or 1. Page 1 cell 5 gives 105 and
        // page 2 cell 0 gives 200, so the first sorts earlier. A null argument returns -1, and a
        // non-ItemInfo argument fails the cast.
        int result = 1;
        if(another == null) {
            result =  -1;
        } else {
            ItemInfo anotherItem = (ItemInfo)another;
            int thisSort = pageIndex * 100 + cellIndex;
            int anotherSort = anotherItem.pageIndex * 100 + anotherItem.cellIndex;
            result = thisSort - anotherSort;
            if(result > 0) result = 1;
            if(result < 0) result = -1;
        }
        return result;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. A null cursor returns
     * null. A column list yields a partial ItemInfo. Otherwise the type column decides the result,
     * and a type other than application or shortcut, folder included, returns null.
     */
    public static ItemInfo toItemInfo(Cursor cursor,String []columns) {
        ItemInfo info = null;
        if(cursor == null) {
            return null;
        }

        if(columns != null) {
            info = toItemInfoByColumn(cursor, columns);
        }
        else {
            int COLUMN_ID = cursor.getColumnIndex("_id");
            int COLUMN_TYPE = cursor.getColumnIndex("itemType");
            int COLUMN_TITLE = cursor.getColumnIndex("title");
            int COLUMN_PACKAGE_NAME = cursor.getColumnIndex("packageName");
            int COLUMN_COMPONENT_NAME = cursor.getColumnIndex("componentName");
            int COLUMN_PAGE_INDEX = cursor.getColumnIndex("pageIndex");
            int COLUMN_CELL_INDEX = cursor.getColumnIndex("cellIndex");
            int COLUMN_MESSAGES_NUMBER = cursor.getColumnIndex("messagesNumber");
            int COLUMN_NEWLY_INSTALLED = cursor.getColumnIndex("newlyInstalled");
            int COLUMN_ORIGIN_INDEX = cursor.getColumnIndex("origin_index");
            int COLUMN_QWERTY_INDEX = cursor.getColumnIndex("qwerty_index");
            int COLUMN_T9_INDEX = cursor.getColumnIndex("t9_index");

            byte type = (byte)cursor.getInt(COLUMN_TYPE);
            long id = cursor.getLong(COLUMN_ID);
            String title = cursor.getString(COLUMN_TITLE);
            String packageName = cursor.getString(COLUMN_PACKAGE_NAME);
            String componentName = cursor.getString(COLUMN_COMPONENT_NAME);
            int pageIndex = cursor.getInt(COLUMN_PAGE_INDEX);
            int cellIndex = cursor.getInt(COLUMN_CELL_INDEX);
            // This check runs before the type switch, so a row of any type with no package name
            // throws.
            if(packageName == null) {
                throw new IllegalArgumentException("lose package name");
            }
            switch(type) {
                case ItemInfo.ITEM_TYPE_APPLICATION: {
                    info = new ItemInfo();
                    info.id = id;
                    info.title = title;
                    info.packageName = packageName;
                    info.componentName = componentName;
                    info.pageIndex = pageIndex;
                    info.cellIndex = cellIndex;
                    info.messagesNumber = cursor.getInt(COLUMN_MESSAGES_NUMBER);
                    int newlyInstalled = cursor.getInt(COLUMN_NEWLY_INSTALLED);
                    // Only a stored 1 counts as newly installed; any other value reads as false.
                    info.isNewlyInstalled = newlyInstalled == 1;
                    // The icon name column is read only for applications and is not included in
                    // the shortcut branch.
                    info.iconDrawableName = cursor.getString(cursor.getColumnIndex("iconName"));

                    info.originIndex = cursor.getString(COLUMN_ORIGIN_INDEX);
                    info.qwertyIndex = cursor.getString(COLUMN_QWERTY_INDEX);
                    info.t9Index = cursor.getString(COLUMN_T9_INDEX);
                }
                break;
                case ItemInfo.ITEM_TYPE_SHORTCUT: {
                    int COLUMN_INTENT = cursor.getColumnIndex("intent");
                    String intentStr = cursor.getString(COLUMN_INTENT);
                    Intent intent = null;
                    // If the stored URI fails to parse, the error is logged and the shortcut is
                    // still built, with a null intent.
                    try {
                        intent = Intent.parseUri(intentStr, 0);
                    } catch (Exception e) {
                        log.error("error intent [" + intentStr + "]");
                        e.printStackTrace();
                    }
                    ShortcutInfo shortcut = new ShortcutInfo();
                    shortcut.id = id;
                    shortcut.title = title;
                    shortcut.packageName = packageName;
                    shortcut.componentName = componentName;
                    shortcut.pageIndex = pageIndex;
                    shortcut.cellIndex = cellIndex;
                    shortcut.intent = intent;
                    shortcut.messagesNumber = cursor.getInt(COLUMN_MESSAGES_NUMBER);
                    shortcut.originIndex = cursor.getString(COLUMN_ORIGIN_INDEX);
                    shortcut.qwertyIndex = cursor.getString(COLUMN_QWERTY_INDEX);
                    shortcut.t9Index = cursor.getString(COLUMN_T9_INDEX);
                    info = shortcut;
                }
                break;
            }
        }
        return info;
    }

    /**
     * Fills only the columns named in the list and skips unrecognised names. The package-name
     * check runs only when packageName is requested. itemType always stays application.
     */
    private static ItemInfo toItemInfoByColumn(Cursor cursor,String []columns) {
        ItemInfo info = null;
        if(columns == null) {
            throw new IllegalArgumentException("toItemInfoByColumn lose columns");
        }
        info = new ItemInfo();
        for(String column:columns) {
            int index = cursor.getColumnIndex(column);
            if(column.equals("_id")) {
                info.id = cursor.getLong(index);
            } else if(column.equals("title")) {
                info.title = cursor.getString(index);
            } else if(column.equals("packageName")) {
                info.packageName = cursor.getString(index);
                if(info.packageName == null) {
                    throw new IllegalArgumentException("lose package name");
                }
            } else if(column.equals("componentName")) {
                info.componentName = cursor.getString(index);
            } else if(column.equals("pageIndex")) {
                info.pageIndex = cursor.getInt(index);
            } else if(column.equals("cellIndex")) {
                info.cellIndex = cursor.getInt(index);
            } else if(column.equals("messagesNumber")) {
                info.messagesNumber = cursor.getInt(index);
            } else if(column.equals("newlyInstalled")) {
                int newlyInstalled = cursor.getInt(index);
                info.isNewlyInstalled = newlyInstalled == 1;
            }
        }
        return info;
    }

    /**
     * Writes the columns shared by all types and then the type-specific ones. The id is never
     * written. A folder gets only the shared columns, and componentName and newlyInstalled are
     * written only for applications.
     */
    public static ContentValues convertItemInfoToContentValues(ItemInfo itemInfo) {
        ContentValues values = null;
        if(itemInfo == null) {
            return null;
        }
        values = new ContentValues();
        values.put("itemType", Integer.valueOf(itemInfo.itemType));
        values.put("pageIndex", itemInfo.pageIndex);
        values.put("cellIndex", itemInfo.cellIndex);
        values.put("messagesNumber", itemInfo.messagesNumber);
        values.put("packageName", itemInfo.packageName);
        values.put("iconName", itemInfo.iconDrawableName);
        values.put("title", itemInfo.title);
        values.put("origin_index", itemInfo.originIndex);
        values.put("qwerty_index", itemInfo.qwertyIndex);
        values.put("t9_index", itemInfo.t9Index);
        switch (itemInfo.itemType) {
            case ItemInfo.ITEM_TYPE_APPLICATION:
                values.put("componentName", itemInfo.componentName);
                values.put("newlyInstalled", itemInfo.isNewlyInstalled ? 1 : 0);
                break;
            case ItemInfo.ITEM_TYPE_SHORTCUT:
                // This cast requires any item typed as a shortcut to be a ShortcutInfo instance.
                ShortcutInfo shortcutInfo = (ShortcutInfo)itemInfo;
                values.put("intent", shortcutInfo.intent.toUri(0).toString());
                break;
            default:
                break;
        }
        return values;
    }

    /**
     * With id 42 this gives "42_renderTargetFore" for a folder and "42_fore" for anything else. An
     * unsaved item (id -1) throws.
     */
    public String generateIconTextureName() {
        if (0L >= id) {
            throw new RuntimeException("Item info id <= 0!!");
        }
        return itemType == ItemInfo.ITEM_TYPE_FOLDER ? (id + "_renderTargetFore") : (id + "_fore");
    }

    public String getPackageName() {
        return null;
    }

    public String getComponentName() {
        return null;
    }

    @Override
    public ItemInfo clone() {
        ItemInfo item = new ItemInfo();
        item.id = this.id;
        item.itemType = this.itemType;
        item.pageIndex = this.pageIndex;
        item.cellIndex = this.cellIndex;
        item.messagesNumber = this.messagesNumber;
        item.iconData = this.iconData;
        item.color = this.color;
        item.title = this.title;
        item.packageName = this.packageName;
        item.componentName = this.componentName;
        item.isNewlyInstalled = this.isNewlyInstalled;
        item.isSystemApp = this.isSystemApp;
        return item;
    }
}
