/*
 * Opens launcher.db and creates every non-null table listed in Table.TABLES, one statement each,
 * in array order. resetDB drops and then recreates those tables inside a single TransactionTask,
 * either on a given database or on the provider's writable one. onUpgrade handles only a stored
 * version of 2, by doing a full reset.
 */
package com.mitara.launcher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.table.Table;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when the stored
     * version is lower.
     */
    public static final int VERSION = 3;
    private static final String DATABASE_NAME = "launcher.db";
    private static final String DROP_TABLE_SQL_PREFIX = "DROP TABLE IF EXISTS ";
    /**
     * Deletes every row of the page table but keeps the table itself.
     */
    public static final String SQL_DELETE_TABLE_PAGE = "DELETE FROM table_pageinfos";

    private static final LOG log = LOG.getInstance(DBHelper.class);

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * IF EXISTS lets the drop run on a table that was never created without raising an error.
     */
    public static String dropTableSql(String tableName) {
        return DROP_TABLE_SQL_PREFIX + tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "DBHelper onCreate !");
        }
        createTable(db);
    }

    public static void initAppSearchInfo() {
        String tableIteminfoAttrs[] = new String[] { "table_iteminfos",
                "title", "packageName",
                "componentName", "origin_index",
                "qwerty_index", "t9_index"
        };
        String tableIconAttrs[] = new String[] { "table_icons",
                "owner", "light_icon"
        };
        String tableRedirectAttrs[] = new String[] { "redirect_icons",
                "owner_id", "use_improved_app_icon",
                "icon"
        };
    }

    /**
     * Null slots in Table.TABLES are skipped; any failing create statement throws out of this loop
     * and leaves the later tables uncreated.
     */
    public static void createTable(SQLiteDatabase db) {
        int size = Table.TABLES.length;
        for (int i = 0; i < size; ++i) {
            Table table = Table.TABLES[i];
            if (table != null) {
                String createSQL = table.createSQL();
                db.execSQL(createSQL);
            }
        }
    }

    /**
     * Drop and create run in one transaction; TransactionTask catches any failure, so the whole
     * reset rolls back to the old tables and the caller gets no exception.
     */
    public static void resetDB(SQLiteDatabase db) {
        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                dropAllTable(db);
                createTable(db);
            }
        }.execute();
    }

    /**
     * Requires DatabaseProvider.init to have run first, because getInstance returns null until
     * then.
     */
    public static void resetDB() {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();

        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                dropAllTable(db);
                createTable(db);
            }
        }.execute();
    }

    /**
     * Each table is dropped by its own tableName, so the tables dropped match the set createTable
     * rebuilds.
     */
    private static void dropAllTable(SQLiteDatabase db) {
        int size = Table.TABLES.length;
        for (int i = 0; i < size; ++i) {
            Table table = Table.TABLES[i];
            if (table != null) {
                String tableName = table.tableName();
                db.execSQL(dropTableSql(tableName));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "onUpgrade begin ! oldVersion [" + oldVersion + "], newVersion [" + newVersion + "]");
        }
        boolean fatalError = false;
        long dbUpgradeStart = System.currentTimeMillis();
        
        // Only oldVersion 2 has a case; any other old version leaves the schema as it is.
        switch(oldVersion) {
        case 2:
            resetDB(db);
            fatalError = false;
            break;
        }
        
        long dbUpgradeEnd = System.currentTimeMillis();
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "DB onUpgrade spend time ["+ (dbUpgradeEnd - dbUpgradeStart) +"]");
        }
        
        if (fatalError) {
            replaceWithEmptyDB(db);
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "onUpgrade done !");
        }
    }

    private void replaceWithEmptyDB(SQLiteDatabase db) {
        log.error("DEBUG", "replaceWithEmptyDB ");

        // The four named tables are dropped in one transaction, and onCreate then rebuilds every
        // table from Table.TABLES outside it.
        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                db.execSQL(dropTableSql("table_iteminfos"));
                db.execSQL(dropTableSql("table_pageinfos"));
                db.execSQL(dropTableSql("table_icons"));
                db.execSQL(dropTableSql("table_themes"));
            }
        }.execute();

        onCreate(db);
    }
}
