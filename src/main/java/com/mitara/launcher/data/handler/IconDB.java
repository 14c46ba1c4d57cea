/*
 * Keeps per-item icon images and color info in the SQLite table "table_icons", where each row is
 * keyed by an "owner" item id. Writes run inside DatabaseProvider.TransactionTask on the writable
 * database, and reads go through queryIcon on the readable one. loadIconToItem is the main path.
 * It prunes stale and duplicate rows, optionally clears app icons after an OTA, and copies stored
 * blobs and colors into the given ItemInfo map. It then generates icons for app items that are
 * still missing one and persists them with insertIcons or updateIcons. Finally it recomputes color
 * info when a color is missing or when the stored color algorithm version is not "0.93".
 */
package com.mitara.launcher.data.handler;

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
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; every method opens its own database handle through
 * DatabaseProvider.getInstance() and holds no state.
 */
public class IconDB {
    private static final LOG log = LOG.getInstance(IconDB.class);

	/**
	 * Inserts every ContentValues as a new row inside one TransactionTask. It does not check
	 * whether a row for that owner already exists, so callers must route existing owners to
	 * updateIcons instead. Null or empty input returns at once.
	 */
	public static void insertIcons(final List<ContentValues> values) {
		if ( values == null || values.size() == 0 ) {
			return;
		}
		DatabaseProvider dp = DatabaseProvider.getInstance();
		final SQLiteDatabase db = dp.getWritableDatabase();
		new DatabaseProvider.TransactionTask(db) {
			@Override
			public void run() {
				for ( ContentValues value : values ) {
					db.insert("table_icons", null, value);
				}
			}
		}.execute();
	}

    /**
     * Overwrites the row for each value's "owner" with the whole ContentValues, all within one
     * TransactionTask. Every value must carry "owner"; if it is absent the clause becomes
     * "owner=null", which matches no row in SQL, so nothing is written.
     */
    public static void updateIcons(final List<ContentValues> values) {
        if ( values == null || values.size() == 0 ) {
            return;
        }
        DatabaseProvider dp = DatabaseProvider.getInstance();
        final SQLiteDatabase db = dp.getWritableDatabase();
        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                for ( ContentValues value : values ) {
                    String where = "owner=" + value.getAsInteger("owner");
                    db.update("table_icons", value, where, null);
                }
            }
        }.execute();
	}

	/**
	 * Upserts one row by owner. It returns false when values is null or has no "owner", and -1
	 * serves as the "absent" sentinel. When the owner is present, the result is the flag the
	 * TransactionTask reports after run().
	 */
	public static boolean saveIconData(ContentValues values) {
		if ( values == null ) {
            return false;
		}
        long owner = -1;
        if ( values.containsKey("owner") ) {
            owner = values.getAsLong("owner");
        }
        if ( owner == -1 ) {
            log.error("DEBUG", "saveIconData nothing to do by can't get owner id from ContentValues");
            return false;
        }
        final ContentValues value = values;
        final long id = owner;
        String where = "owner=" + id;
        // For example, owner 5 with one stored row gives count 1, so the row is updated; no row
        // gives 0, so a row is inserted. If the query failed, checkExist returns -1, which also
        // leads to an insert.
        int count = checkExist(where);
        final boolean exist = ( count == 1 ) ? true : false;
        if ( count > 1 ) {
            throw new IllegalArgumentException("duplicate owner id ["
                        + id + "], there are [" + count + "] records in db");
        }
        DatabaseProvider dp = DatabaseProvider.getInstance();
		final SQLiteDatabase db = dp.getWritableDatabase();
		return new DatabaseProvider.TransactionTask(db) {
			@Override
			public void run() {
				// The flag starts false and turns true only after the update or insert returns, so
				// true means the write call completed.
				result.b = false;
				if ( exist ) {
					String where = "owner=" + id;
					db.update("table_icons", value, where, null);
				} else {
					db.insert("table_icons", null, value);
				}
				result.b = true;
			}
		}.execute().b;
	}

    /**
     * Returns the number of rows matching the raw SQL selection in where, or -1 if the query
     * threw. It is the only existence check here, and saveIconData uses it.
     */
    public static int checkExist(String where) {
        DatabaseProvider dp = DatabaseProvider.getInstance();
        final SQLiteDatabase db = dp.getReadableDatabase();
        int result = -1;
        Cursor cursor = null;
        try {
            cursor = db.query("table_icons", new String[]{"_id"}, where, null, null, null, null);
            if ( cursor != null ) {
                result = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds an owner-to-ColorInfo map from every row whose owner is above 0. If an owner appears
     * in several rows, the last row read overwrites the earlier ones in the map.
     */
    public static Map<Long, IconColor.ColorInfo> listIcon() {
        Cursor cursor = null;
        String columns[] = new String[] { "owner", "color_info" };
        cursor = queryIcon(null, columns);
        Map<Long, IconColor.ColorInfo> result = null;
        try {
            result = new HashMap<Long, IconColor.ColorInfo>();
            int iOwner = cursor.getColumnIndex("owner");
            int iColorInfoStr = cursor.getColumnIndex("color_info");
            // Checking getCount first skips moveToFirst on an empty table, and the result is then
            // an empty map rather than null.
            if ( cursor.getCount() > 0 && cursor.moveToFirst() ) {
                do {
                    long owner = cursor.getLong(iOwner);
                    if ( owner > 0 ) {
                        String colorInfo = cursor.getString(iColorInfoStr);
                        IconColor.ColorInfo colorInfoMode = IconColor.ColorInfo.toColorInfo(colorInfo);
                        result.put(owner, colorInfoMode);
                    }
                } while ( cursor.moveToNext() );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes all rows for the given owners in one statement. For example, [1, 2] becomes "owner=1
     * OR owner=2". Every row of a duplicated owner is removed, not just the extra copies.
     */
    public static void removeIconDataByOwnerId(final List<Long> owners) {
        if ( owners == null || owners.size() == 0 ) {
            return;
        }
        StringBuffer where = new StringBuffer();
        int size = owners.size();
        for ( int i = 0;i < size;i++ ) {
            Long id = owners.get(i);
            where.append("owner=" + id);
            // " OR " is placed only between ids, so the clause never ends with a dangling
            // operator.
            if ( i != size - 1 ) {
                where.append(" OR ");
            }
        }
        final String whereCase = where.toString();
        if (LOG.ENABLE_DEBUG) {
            log.error("removeIconDataByOwnerId where [" + whereCase + "]");
        }
        DatabaseProvider dp = DatabaseProvider.getInstance();
		final SQLiteDatabase db = dp.getWritableDatabase();
		new DatabaseProvider.TransactionTask(db) {
			@Override
			public void run() {
                db.delete("table_icons", whereCase, null);
			}
		}.execute();
    }


    /**
     * Fills iconData and color on every ItemInfo in items, keyed by owner id, and brings
     * table_icons in line with that map. isOta forces app icons to be regenerated. The order of
     * steps matters: pruning happens before the blobs are read, generation before the color pass,
     * and the final loop only logs.
     */
    public static void loadIconToItem(final Context context, final Map<Long, ItemInfo> items, final boolean isOta) {
        if ( items == null || items.size() == 0 ) {
            return;
        }
        final List<Long> owners = new ArrayList<Long>(items.keySet());

        log.error("DEBUG", "loadIcons total item size " + owners.size() + ", isOta = " + isOta);

        // Query icon table, makesure a item has only one icon
        Cursor mCursor = null;
        // tempOwners collects each distinct owner in the table, and duplicateOwners gets one entry
        // per extra occurrence. For example, rows for owners 3, 3, 3 give tempOwners [3] and
        // duplicateOwners [3, 3].
        List<Long> tempOwners = new ArrayList<Long>();
        List<Long> duplicateOwners = new ArrayList<Long>();
        mCursor = queryIcon(null, new String[]{"owner"});
        if ( mCursor != null ) {
            try {
                int ownerIndex = mCursor.getColumnIndex("owner");
                if ( mCursor.moveToFirst() ) {
                    do {
                        long id = mCursor.getLong(ownerIndex);
                        if ( tempOwners.contains(id) ) {
                            duplicateOwners.add(id);
                        } else {
                            tempOwners.add(id);
                        }
                    } while ( mCursor.moveToNext() );
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCursor.close();
            }
        }

        // Owners stored in the table but absent from items belong to items that no longer exist,
        // so their rows are deleted.
        List<Long> removeList = new ArrayList<Long>();
        for ( long id : tempOwners ) {
            if ( !owners.contains(id) ) {
                removeList.add(id);
            }
        }
        if ( removeList.size() > 0 ) {
            log.error("removeIconDataByOwnerId for removeList");
            removeIconDataByOwnerId(removeList);
        }
        // Deleting a duplicated owner removes all of its rows, so that item later reads as having
        // no icon and gets a fresh single row.
        if ( duplicateOwners.size() > 0 ) {
            log.error("removeIconDataByOwnerId for duplicateIds");
            removeIconDataByOwnerId(duplicateOwners);
        }

        log.error("loadIcons isOta [" + isOta + "]");
        // After an OTA, stored rows for app items (itemType 0) are deleted so their icons are
        // rebuilt from the current packages. Note that item.id is used here, not the map key.
        if ( isOta == true ) {
            List<Long> appIds = new ArrayList<Long>();
            for ( long id : owners ) {
                ItemInfo item = items.get(id);
                if ( item != null && item.itemType == 0 ) {
                    appIds.add(item.id);
                }
            }
            removeIconDataByOwnerId(appIds);
        }

        // tempOwners is rebuilt from the second query so that it lists only the rows left after
        // the deletions above. The generation step below relies on it to choose between update and
        // insert.
        tempOwners.clear();

        mCursor = queryIcon();
        if ( mCursor != null ) {
            try {
                int size = mCursor.getCount();
                log.error("DEBUG", "loadIcons icon table record size " + size);
                if ( size > 0 && mCursor.moveToFirst() ) {
                    int iOwner = mCursor.getColumnIndex("owner");
                    int iColorInfoStr = mCursor.getColumnIndex("color_info");
                    int iColorMode = 0;
                    // The blob column depends on Constants.ICON_TYPE. The same choice is made
                    // again when generated values are read back further down.
                    if ( Constants.ICON_TYPE == Constants.IconType.Dark ) {
                        iColorMode = mCursor.getColumnIndex("dark_icon");
                    } else {
                        iColorMode = mCursor.getColumnIndex("light_icon");
                    }
                    do {
                        long owner = mCursor.getLong(iOwner);
                        String colorInfoStr = mCursor.getString(iColorInfoStr);
                        // Every owner with a row is recorded, even one with an empty blob or no
                        // matching item. A generated value for such an owner is then sent to
                        // updateIcons, which avoids inserting a second row.
                        if ( owner > 0 ) {
                            tempOwners.add(owner);
                            ItemInfo item = items.get(owner);
                            byte[] iconData = mCursor.getBlob(iColorMode);
                            // Items whose row lacks a blob keep iconData null, which makes them
                            // candidates for generation below.
                            if ( item != null && iconData != null && iconData.length > 0 ) {
                                IconColor.ColorInfo colorInfoMode = IconColor.ColorInfo.toColorInfo(colorInfoStr);
                                if ( colorInfoMode != null ) {
                                    colorInfoMode.owner = item;
                                    item.color = colorInfoMode;
                                }
                                // Active-icon apps get a freshly generated shadow instead of the stored one
                                if ( SystemPreInstallApps.isActiveIconApp(item.packageName) ) {
                                    iconData = Utils.generateShadowWithoutIcon(context, item.packageName, Constants.ICON_TYPE);
                                }
                                item.iconData = iconData;
                            }
                        }
                    } while ( mCursor.moveToNext() );
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCursor.close();
            }
        }

        List<ItemInfo> sourceListItems = new ArrayList<ItemInfo>();
        log.error("DEBUG", "loadIcons ==============> ids size " + owners.size());
        // Only app items (itemType 0) without icon data are regenerated; other item types are left
        // as they are.
        for ( long id : owners ) {
            ItemInfo item = items.get(id);
            if ( item.iconData == null ) {
                if ( item.itemType != 0 ) {
                    continue;
                }
                sourceListItems.add(item);
            }
         }
        if ( sourceListItems.size() > 0 ) {
            log.error("DEBUG", "loadIcons loseIconItems size " + sourceListItems.size());
            List<ContentValues> addList = new ArrayList<ContentValues>();
            List<ContentValues> updateList = new ArrayList<ContentValues>();
            HashMap<String, ResolveInfo> map = LauncherModel.getResolveInfos(context);
            PackageManager pm = context.getPackageManager();
            Map<ItemInfo, Drawable> drawableList = new HashMap<ItemInfo, Drawable>();
            for ( ItemInfo item : sourceListItems ) {
                String pkgName = item.packageName;
                ResolveInfo res = null;
                Drawable drawable = null;
                // The item's id() string is the key into the resolve-info map returned by
                // LauncherModel.getResolveInfos.
                String intent = item.id();
                res = map.get(intent);
                // With no resolve info, only an embedded app can still supply a drawable.
                // Otherwise the icon comes from the PackageManager.
                if ( res == null ) {
                    if ( SystemPreInstallApps.isEmbeddedApp(pkgName) ) {
                        EmbeddedApp embeddedApp = SystemPreInstallApps.getEmbeddedApp(pkgName);
                        drawable = embeddedApp.icon(LauncherApplication.getInstance());
                    }
                } else {
                    drawable = Utils.loadIcon(res, pm);
                }
                // Items with no drawable are only logged, so they stay without iconData and are
                // reported again in the final loop.
                if ( drawable != null ) {
                    drawableList.put(item, drawable);
                } else {
                    log.error("DEBUG", "lose drawable loadIconToItem [" + item.id() + "]");
                }
            }

            log.error("DEBUG", "loadIcons generateIconDataList drawableMap size " + drawableList.size());
            // Utils.generateIconDataList fills this list. The synchronized wrapper serializes
            // every add and read made through it.
            List<ContentValues> contentValues = Collections.synchronizedList(new ArrayList<ContentValues>());
            Utils.generateIconDataList(drawableList, context, contentValues);
            log.error("DEBUG","loadIcons get ContentValues list size " + contentValues.size());

            for ( ContentValues value : contentValues ) {
                long owner = value.getAsLong("owner");
                // Owners that still have a row are updated, and the rest are inserted. This keeps
                // the table at one row per owner.
                if ( tempOwners.contains(owner) ) {
                    updateList.add(value);
                } else {
                    addList.add(value);
                }
                String colorModeStr = "dark_icon";
                if ( Constants.ICON_TYPE != Constants.IconType.Dark ) {
                    colorModeStr = "light_icon";
                }
                byte[] data = value.getAsByteArray(colorModeStr);
                // A missing blob is only logged, so item.iconData is set to null for that owner.
                if ( data == null ) {
                    log.error("DEBUG", "loadIcons lose icon data ! " + value.getAsLong("owner"));
                }
                ItemInfo item = items.get(owner);
                String colorInfoStr = value.getAsString("color_info");
                if ( item != null ) {
                    item.iconData = data;
                    IconColor.ColorInfo colorInfoMode = IconColor.ColorInfo.toColorInfo(colorInfoStr);
                    colorInfoMode.owner = item;
                    item.color = colorInfoMode;
                }
            }

            log.error("DEBUG", "insertList length [" + addList.size() + "], updateList length [" + updateList.size() + "]");
            if ( addList.size() > 0 ) {
                insertIcons(addList);
            }
            if ( updateList.size() > 0 ) {
                updateIcons(updateList);
            }
        }

        // A stored version other than "0.93", including none stored at all, marks an upgrade.
        // Every item then gets its color recomputed, not just those lacking one.
        boolean colorAlgorithmUpgrade = false;
        String oldAlgorithmVersion = LauncherPreferences.getColorAlgorithmVersion(context);
        if ( !"0.93".equals(oldAlgorithmVersion) ) {
            colorAlgorithmUpgrade = true;
            log.error("DEBUG", "COLOR_ALGORITHM_VERSION update, from [" + oldAlgorithmVersion
                            + "] to [" + "0.93" + "]");
        }

        // The list takes items with no color, or every item when an upgrade is detected.
        List<ItemInfo> loseIconColorItemList = new ArrayList<ItemInfo>();
        for ( long id : owners ) {
            ItemInfo item = items.get(id);
            if ( item.color != null ) {
                if ( colorAlgorithmUpgrade == false ) {
                    continue;
                }
            }
            loseIconColorItemList.add(item);
        }

        if ( loseIconColorItemList.size() > 0 ) {
            List<ContentValues> contentValues = Collections.synchronizedList(new ArrayList<ContentValues>());
            // The results are applied to the items and then written with updateIcons, which
            // changes only owners that already have a row.
            Utils.generateColorInfo(loseIconColorItemList, contentValues);

            log.error("DEBUG", "loseIconColorItemList size " + loseIconColorItemList.size() + ", contentValueses size " + contentValues.size());
            for ( ContentValues value : contentValues ) {
                long owner = value.getAsLong("owner");
                String colorInfoStr = value.getAsString("color_info");
                ItemInfo item = items.get(owner);
                IconColor.ColorInfo colorInfoMode = IconColor.ColorInfo.toColorInfo(colorInfoStr);
                colorInfoMode.owner = item;
                item.color = colorInfoMode;
           }
           updateIcons(contentValues);

           // The new version is saved only after the recomputed colors have been written. If the
           // work never reaches this point, the upgrade runs again on the next load.
           if ( colorAlgorithmUpgrade == true ) {
                LauncherPreferences.setColorAlgorithmVersion(context, "0.93");
           }
        }

        // Diagnostic pass only: it logs each item still missing an icon or a color and changes
        // nothing.
        List<Long> keys = new ArrayList<Long>(items.keySet());
        for ( long key : keys ) {
            ItemInfo item = items.get(key);
            boolean loseIcon = false, loseColor = false;
            if ( item.iconData == null ) {
                loseIcon = true;
            }
            if ( item.color == null ) {
                loseColor = true;
            }
            if ( loseIcon == false && loseColor == false ) {
                continue;
            }
            log.error("[" + item.id + "][" + item.title + "] loseIcon [" + loseIcon + "], loseColor [" + loseColor + "]");
        }
    }

    /**
     * The no-argument form selects all columns of every row.
     */
    private static Cursor queryIcon() {
        return queryIcon(null, null);
    }

    /**
     * Returns an open cursor, which the caller must close. A null where selects all rows, and null
     * columns select all columns.
     */
    private static Cursor queryIcon(String where, String[] columns) {
        DatabaseProvider dp = DatabaseProvider.getInstance();
        final SQLiteDatabase db = dp.getReadableDatabase();
        Cursor cursor = db.query("table_icons",
                            columns, where, null, null, null, null);
        return cursor;
    }
}
