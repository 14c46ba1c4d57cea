/*
 * Reads and writes the redirect_icons table through static helpers. Every read goes through the
 * private list(selection, args, withIcon), which queries the table, turns each cursor row into a
 * RedirectIconInfo and closes the cursor; the public getters narrow it by package, by package and
 * component, or by owner id. Every write runs inside a DatabaseProvider.TransactionTask, either as
 * an upsert keyed by package and component or as a delete by package. The partial updates change
 * only their own column, and insert a row holding just that column and the key when none exists.
 */
package com.mitara.launcher.data.redirectIcon;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.handler.TableOperator;
import com.mitara.launcher.data.table.RedirectIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of redirect_icons, one per package and component. use_improved_app_icon holds "true" or
 * "false"; data1 holds the drawable name picked in the icon settings.
 */
public class RedirectIconDB extends TableOperator {
    private static final LOG log = LOG.getInstance(RedirectIconDB.class);

    /**
     * Package and component together key lookups and upserts; the arguments must be given in that
     * order.
     */
    private static final String WHERE_PKG_CMP = RedirectIcon.PACKAGE_NAME + "=? AND "
            + RedirectIcon.COMPONENT_NAME + "=?";

    public static List<RedirectIconInfo> listAllInfo() {
        // A null selection applies no filter, and icon blobs are left out, so iconData stays null
        // in every result.
        return list(null, null, false);
    }

    /**
     * Rows of one package, with or without their icon bytes.
     */
    public static List<RedirectIconInfo> list(String packageName, boolean withIcon) {
        return list(RedirectIcon.PACKAGE_NAME + "=?", new String[] { packageName }, withIcon);
    }

    /**
     * Every row keyed by RedirectIconInfo.getPrimaryId().
     */
    public static Map<String, RedirectIconInfo> getIconTableData(boolean withIcon) {
        Map<String, RedirectIconInfo> map = new HashMap<String, RedirectIconInfo>();
        for (RedirectIconInfo info : list(null, null, withIcon)) {
            // If two rows share a primary id, the later one in the list replaces the earlier.
            map.put(info.getPrimaryId(), info);
        }
        return map;
    }

    public static RedirectIconInfo getRedirectIconInfo(String packageName, String componentName) {
        List<RedirectIconInfo> list = list(WHERE_PKG_CMP, new String[] { packageName, componentName }, true);
        // Only the first matching row is returned, and null when there is none.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static RedirectIconInfo getRedirectIconInfo(long ownerId) {
        // The id is bound as text; rows whose owner_id is NULL never match here, even though
        // list() reports them with ownerId -1.
        List<RedirectIconInfo> list = list(RedirectIcon.OWNER_ID + "=?", new String[] { String.valueOf(ownerId) }, true);
        return list.size() > 0 ? list.get(0) : null;
    }

    public static byte[] getRedirectIcon(long ownerId) {
        RedirectIconInfo info = getRedirectIconInfo(ownerId);
        // Null means either that no row exists or that the row holds no icon blob.
        return info == null ? null : info.iconData;
    }

    public static byte[] getRedirectIcon(String packageName, String componentName) {
        RedirectIconInfo info = getRedirectIconInfo(packageName, componentName);
        return info == null ? null : info.iconData;
    }

    /**
     * Writes every field of info into the row of its package and component, inserting the row
     * when there is none.
     */
    public static void updateIcon(RedirectIconInfo info) {
        // Package and component form the row key, so without them there would be no row to update
        // or insert.
        if (info == null || info.packageName == null || info.componentName == null) {
            log.error("DEBUG", "updateIcon return by info is incomplete " + info);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(RedirectIcon.OWNER_ID, info.ownerId);
        // Stored as the text "true" or "false"; list() reads it back with Boolean.parseBoolean, so
        // any other text reads as false.
        values.put(RedirectIcon.USE_IMPROVED_APP_ICON, String.valueOf(info.useImprovedAppIcon));
        values.put(RedirectIcon.LAST_UPDATE_TIME, info.lastUpdateTime);
        values.put(RedirectIcon.MD5, info.md5);
        values.put(RedirectIcon.ICON, info.iconData);
        values.put(RedirectIcon.DATA1, info.drawableName);
        upsert(info.packageName, info.componentName, values);
    }

    /**
     * Only the status column is written; a newly inserted row gets NULL elsewhere, so it later
     * reads back with ownerId -1 and no icon.
     */
    public static void updateIconStatus(String packageName, String componentName, boolean useImprovedAppIcon) {
        ContentValues values = new ContentValues();
        values.put(RedirectIcon.USE_IMPROVED_APP_ICON, String.valueOf(useImprovedAppIcon));
        upsert(packageName, componentName, values);
    }

    public static void updateIconDrawableName(String packageName, String componentName, String drawableName) {
        ContentValues values = new ContentValues();
        values.put(RedirectIcon.DATA1, drawableName);
        upsert(packageName, componentName, values);
    }

    /**
     * Drops the rows of a package that is gone.
     */
    public static void cleanIllegalIconByPackageName(final String packageName) {
        if (packageName == null) {
            return;
        }
        SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                // Removes the rows of every component of the package in one statement.
                db.delete(RedirectIcon.NAME, RedirectIcon.PACKAGE_NAME + "=?", new String[] { packageName });
            }
        }.execute();
    }

    private static void upsert(final String packageName, final String componentName, final ContentValues values) {
        SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                String[] args = new String[] { packageName, componentName };
                // update returns the number of rows changed; zero means no row exists for the key,
                // so the key columns are added to values and a new row is inserted.
                if (db.update(RedirectIcon.NAME, values, WHERE_PKG_CMP, args) == 0) {
                    values.put(RedirectIcon.PACKAGE_NAME, packageName);
                    values.put(RedirectIcon.COMPONENT_NAME, componentName);
                    db.insert(RedirectIcon.NAME, null, values);
                }
            }
        }.execute();
    }

    private static List<RedirectIconInfo> list(String selection, String[] selectionArgs, boolean withIcon) {
        List<RedirectIconInfo> list = new ArrayList<RedirectIconInfo>();
        // Null columns selects every column, the icon included; the explicit list omits ICON so
        // that large blobs are not loaded.
        String[] columns = withIcon ? null : new String[] { RedirectIcon.OWNER_ID, RedirectIcon.PACKAGE_NAME,
                RedirectIcon.COMPONENT_NAME, RedirectIcon.USE_IMPROVED_APP_ICON, RedirectIcon.LAST_UPDATE_TIME,
                RedirectIcon.MD5, RedirectIcon.DATA1 };
        Cursor c = query(RedirectIcon.NAME, selection, selectionArgs, columns, RedirectIcon._ID);
        if (c == null) {
            return list;
        }
        try {
            // getColumnIndex returns -1 when ICON was not selected, which skips the getBlob call
            // below.
            int iconIndex = c.getColumnIndex(RedirectIcon.ICON);
            while (c.moveToNext()) {
                RedirectIconInfo info = new RedirectIconInfo();
                // -1 marks a row whose owner_id is NULL.
                info.ownerId = c.isNull(c.getColumnIndex(RedirectIcon.OWNER_ID)) ? -1
                        : c.getLong(c.getColumnIndex(RedirectIcon.OWNER_ID));
                info.packageName = c.getString(c.getColumnIndex(RedirectIcon.PACKAGE_NAME));
                info.componentName = c.getString(c.getColumnIndex(RedirectIcon.COMPONENT_NAME));
                info.useImprovedAppIcon = Boolean.parseBoolean(c.getString(c.getColumnIndex(RedirectIcon.USE_IMPROVED_APP_ICON)));
                info.lastUpdateTime = c.getString(c.getColumnIndex(RedirectIcon.LAST_UPDATE_TIME));
                info.md5 = c.getString(c.getColumnIndex(RedirectIcon.MD5));
                info.drawableName = c.getString(c.getColumnIndex(RedirectIcon.DATA1));
                if (iconIndex >= 0) {
                    info.iconData = c.getBlob(iconIndex);
                }
                list.add(info);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            c.close();
        }
        return list;
    }
}
