/*
 * Holds a single process-wide DBHelper behind a static instance that init creates and getInstance
 * returns. query reads through the helper and returns null when the query fails. TransactionTask
 * wraps a subclass body in begin, success and end calls and maps any failure to a default Result.
 * syncNewApps uses such a task to insert new item rows and update page rows in one transaction.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitara.launcher.LOG;

import java.util.List;

public class DatabaseProvider {

    private static final LOG log = LOG.getInstance(DatabaseProvider.class);

    /**
     * Stays null until init runs, and each call to init replaces it with a new provider and
     * helper.
     */
    private static DatabaseProvider myself = null;
    private DBHelper mOpenHelper;

    public static void init(Context context) {
        myself = new DatabaseProvider();
        myself.onCreate(context);
    }

    public static DatabaseProvider getInstance() {
        return myself;
    }

    public SQLiteDatabase getReadableDatabase() {
        return mOpenHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    public SQLiteOpenHelper getHelper() {
        return mOpenHelper;
    }

    public boolean onCreate(Context context) {
        mOpenHelper = new DBHelper(context);
        return true;
    }

    /**
     * Group-by and having are passed as null; on an exception the trace is printed and null is
     * returned, so callers must check for null and close any cursor they get.
     */
    public Cursor query(String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        try {
            result = db.query(table, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A subclass implements run against db and reports through the fields of result.
     */
    public abstract static class TransactionTask {

        /**
         * Generic result slots whose meaning each task defines; for example, syncNewApps reports
         * success in b.
         */
        public static class Result {
            public boolean b;
            public int i;
            public long l;

            public void copyTo(Result dest) {
                dest.i = i;
                dest.l = l;
                dest.b = b;
            }
        }

        public Result result;

        /**
         * Seeds result before run and, as the same object, becomes the returned result when
         * anything fails.
         */
        public Result defaultResult;

        protected SQLiteDatabase db;

        public TransactionTask(SQLiteDatabase _db) {
            db = _db;
        }

        public TransactionTask(SQLiteDatabase _db, final Result defResult) {
            this(_db);
            defaultResult = defResult;
        }

        // Override this method in your own subclass, do some query and update
        // operations with "db" object
        public abstract void run();

        // Runs this task inside a transaction and returns its result
        public Result execute() {

            boolean hasError = false;
            db.beginTransaction();
            try {

                // A fresh Result is made on each call, so run only needs to set the fields it
                // changes from the defaults.
                result = new Result();
                if (defaultResult != null) {
                    defaultResult.copyTo(result);
                }

                run();
                // Reached whenever run returns normally, including by an early return, so anything
                // written before that return is committed.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // Because setTransactionSuccessful was skipped, endTransaction rolls back every
                // write made by run.
                hasError = true;
                e.printStackTrace();

            } finally {
                // we may catch expcetion here by call endTransaction(), and
                // must catch it explicitly
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    hasError = true;
                    result = new Result();
                    e.printStackTrace();
                }
            }

            // On error the caller receives the defaultResult object itself, or an all-false,
            // all-zero Result when none was given.
            if (hasError) {
                if (defaultResult != null) {
                    result = defaultResult;
                } else {
                    result = new Result();
                }
            }
            return result;
        }
    }

    public boolean syncNewApps(final List<ContentValues> itemValues,
            final List<ContentValues> pagesData) {

        final SQLiteDatabase db = getReadableDB();

        return new TransactionTask(db) {

            @Override
            public void run() {
                // b stays false unless the body reaches its last line, so both early exits report
                // failure.
                result.b = false;

                int N = itemValues.size();

                for (int i = 0; i < N; i++) {
                    ContentValues cv = itemValues.get(i);
                    if (cv != null) {
                        // Removing _id lets SQLite assign a new row id, which is then written back
                        // into the caller's ContentValues (-1 if the insert failed).
                        if (cv.containsKey("_id")) {
                            cv.remove("_id");
                        }
                        long id = db.insert("table_iteminfos", null, cv);
                        cv.put("_id", id);
                    }
                }

                for (ContentValues cv : pagesData) {
                    // A missing pageIndex gives null, and unboxing it throws; execute catches
                    // that, rolls back the inserts and returns b false.
                    int pageIndex = cv
                            .getAsInteger("pageIndex");

                    // Page rows are keyed by pageIndex plus one: pageIndex 0 updates the row whose
                    // _id is 1.
                    int rows = db.update("table_pageinfos", cv,
                            "_id" + "=" + (pageIndex + 1), null);

                    if (rows <= 0) {
                        log.error("updatePagesDataByIndex error by page index : "
                                + pageIndex + ", cv : " + cv);
                        // This return ends run normally, so the inserts and the earlier page
                        // updates are still committed while b remains false.
                        return;
                    }
                }

                result.b = true;
            }
        }.execute().b;
    }

    /**
     * Returns the same helper database as getReadableDatabase.
     */
    public SQLiteDatabase getReadableDB() {
        return mOpenHelper.getReadableDatabase();
    }
}
