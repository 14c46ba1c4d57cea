/*
 * Static helpers shared by table classes such as PageDB. Each write runs on the writable database
 * inside a DatabaseProvider.TransactionTask, and its result comes back through the task's result
 * fields (l, i). Reads return a raw Cursor from the readable database, and the caller must close
 * it.
 */
package com.mitara.launcher.data.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;

import java.util.List;

public abstract class TableOperator {
    private static final LOG log = LOG.getInstance(TableOperator.class);

    public static long insert(final String table, final ContentValues values) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        long id = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                result.l = -1;
                result.l = db.insert(table, null, values);
            }
        }.execute().l;

        return id;
    }

    /**
     * Inserts the entries in order, writing each generated row id back into its ContentValues as
     * _id. Null entries are skipped but still counted, so a list of three entries with one null
     * returns 3. The first failed insert stops the loop and leaves the result at -1.
     */
    public static int bulkInsert(final String table, final List<ContentValues> cvList) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        int count = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                long id = -1;
                result.i = -1;
                int length = cvList.size();
                for (int i = 0; i < length; i++) {
                    ContentValues insertValues = cvList.get(i);
                    if (insertValues != null) {
                        if ((id = db.insert(table, null, insertValues)) < 0) {
                            return;
                        } else {
                            insertValues.put("_id", id);
                        }
                    }
                }
                result.i = cvList.size();
            }
        }.execute().i;

        return count;
    }

    /**
     * Returns true only when at least one row was removed.
     */
    public static boolean delete(final String table, final String where) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        int count = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                result.i = db.delete(table, where, null);
            }
        }.execute().i;
        return count > 0;
    }

    public static int update(final String table, final ContentValues cv, final String selection) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        int count = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                result.i = -1;
                result.i = db.update(table, cv, selection, null);
            }
        }.execute().i;
        return count;
    }

    public static Cursor query(String table, String selection, String[] columns, String sortOrder) {
        return query(table, selection, null, columns, sortOrder);
    }

    /**
     * Returns null instead of throwing when the query fails, so callers must check for null and
     * close the cursor.
     */
    public static Cursor query(String table, String selection,String selectionArgs[], String[] columns, String sortOrder) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(table, columns, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Queries only the _id column, since it needs nothing but the row count. A failed query, or
     * zero matching rows, gives false.
     */
    public static boolean checkExist(String table, String whereCase) {
        boolean exist = false;
        int count = -1;
        Cursor c = null;
        try {
            c =
                    query(table, whereCase,
                            new String[] {
                                "_id"
                            }, null);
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
        exist = count > 0 ? true : false;
        return exist;
    }
}
