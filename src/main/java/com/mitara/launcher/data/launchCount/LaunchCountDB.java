/*
 * Reads and raises per-package launch counts in the "launch_count_record" table through the shared
 * DatabaseProvider. Both getLaunchCount and update build an escaped "pkg=" filter and pass it to
 * list, which turns the cursor rows into a package-to-count map. update writes only when the new
 * count is higher than the stored one, and it does so inside a DatabaseProvider.TransactionTask.
 * Because it issues an UPDATE, it changes rows that already exist and does not create new ones.
 */
package com.mitara.launcher.data.launchCount;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;

import java.util.HashMap;
import java.util.Map;

public class LaunchCountDB {
    private static final LOG log = LOG.getInstance(LaunchCountDB.class);

    public static int getLaunchCount(String pkg) {
        int count = 0;
        // String.valueOf turns a null pkg into the text "null", so the escaper always receives a
        // string. The map lookup below then uses a null key, which list never stores, so the
        // result is 0.
        final String where = "pkg=" + DatabaseUtils.sqlEscapeString(String.valueOf(pkg));
        Map<String, Integer> dataMap = list(where);
        // A package with no row, or a row whose pkg is null, yields the default count of 0.
        if (dataMap.get(pkg) != null) {
            try {
                count = dataMap.get(pkg).intValue();
            } catch (Exception e) {
                count = 0;
            }
        }
        return count;
    }

    public static Map<String, Integer> list() {
        return list(null);
    }

    /**
     * A null where reads every row. Rows with a null pkg are skipped. If two rows share a pkg, the
     * later one overwrites the earlier in the map. On an error the stack trace is printed and the
     * rows read so far are returned. The cursor is closed in every case.
     */
    public static Map<String, Integer> list(String where) {
        Map<String, Integer> data = new HashMap<String, Integer>();
        Cursor cursor = query(where);
        if (cursor != null) {
            int pkgColumn = -1;
            int countColumn = -1;
            try {
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once, on the first row, and reused for every
                    // row after it.
                    pkgColumn = cursor.getColumnIndex("pkg");
                    countColumn = cursor.getColumnIndex("count");
                    do {
                        String pkg = cursor.getString(pkgColumn);
                        int count = cursor.getInt(countColumn);
                        if (pkg != null) {
                            data.put(pkg, count);

                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return data;
    }

    private static Cursor query(String where) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        return provider.query("launch_count_record", null, where, null, null);
    }

    public static void update(final String pkg, final int count) {
        // A null package or a count of zero or less is ignored.
        if (pkg != null && count > 0) {
            // Skip if the stored count is already at least as high
            final String where = "pkg=" + DatabaseUtils.sqlEscapeString(pkg);
            Map<String, Integer> countData = list(where);
            if (countData.containsKey(pkg)) {
                Integer oldCount = countData.get(pkg);
                // Example: with 5 stored, update(pkg, 5) returns here, while update(pkg, 6) goes
                // on to write 6.
                if (oldCount != null && oldCount >= count) {
                    return;
                }
            }
            SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
            new DatabaseProvider.TransactionTask(db) {
                @Override
                public void run() {
                    ContentValues value = new ContentValues();
                    value.put("count", count);
                    // The package is bound through "?" rather than concatenated. If no row
                    // matches, zero rows change.
                    this.db.update("launch_count_record", value, "pkg=?", new String[]{pkg});
                }
            }.execute();
        }
    }
}
