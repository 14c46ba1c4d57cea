/*
 * Base for table definitions: each subclass supplies its name, columns, create SQL and upgrade
 * step, and TABLES holds one shared instance of each. generateCreateSQL assembles a CREATE TABLE
 * IF NOT EXISTS statement from column names and a name-to-type map. formatTable reshapes an
 * existing table inside one transaction. It renames the table to a backup, creates the new layout,
 * copies the listed columns across and drops the backup. An exception rolls all of it back and
 * yields false.
 */
package com.mitara.launcher.data.table;

import android.database.sqlite.SQLiteDatabase;

import com.mitara.expandservice.launcher.data.APP_CATEGORY;
import com.mitara.expandservice.launcher.data.CATEGORY_NAME_MAP;
import com.mitara.expandservice.launcher.data.PREDEFINED_CATEGORY;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DBHelper;

import java.util.Map;

public abstract class Table {
    public static final String ID = "_id";
	final static LOG log = LOG.getInstance(Table.class);

    public abstract String tableName();
    public abstract String[] getColumns();
    public abstract String createSQL();
    public abstract void updateTo(int version, SQLiteDatabase db);

    /**
     * Columns follow the order of columnNames, and columnProps only supplies each type text, e.g.
     * names {_id,title} with props {_id:"INTEGER PRIMARY KEY", title:"TEXT"} give CREATE TABLE IF
     * NOT EXISTS t (_id INTEGER PRIMARY KEY, title TEXT);
     */
    protected static String generateCreateSQL(String tableName, String[] columnNames, Map<String, String> columnProps) {
        StringBuffer sb = new StringBuffer();

        sb.append("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        for (int i = 0; i < columnNames.length; i++) {
            String column = columnNames[i];
            String prop = columnProps.get(column);
            sb.append(column);
            sb.append(" ");
            sb.append(prop);
            if (i != columnNames.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(");");

        return sb.toString();
    }

    /**
     * Merge a table, it will change an exist table's column layout, as the same as dest, keep data of common columns.
     * 
     * @param db
     * @param tableName
     * @param newColumns
     * @return true if success, else false.
     */
    public static boolean formatTable(SQLiteDatabase db, String tableName, String[] newColumns, String newTableCreateSQL) {
        // All statements of formatTableImpl share this transaction, so a failing step leaves the
        // original table as it was.
        db.beginTransaction();

        boolean ret = true;
        try {
            formatTableImpl(db, tableName, newColumns, newTableCreateSQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // endTransaction can itself throw, which also makes the result false.
            try {
                db.endTransaction();
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Each name in newColumns must exist both in the old table and in the layout from
     * newTableCreateSQL, since the same list is used on both sides of the copy.
     */
    private static void formatTableImpl(SQLiteDatabase db, String tableName, String[] newColumns, String newTableCreateSQL) {

        // A null name or empty column list returns before any SQL runs, so the transaction commits
        // with nothing changed and formatTable reports true.
        if (tableName == null) {
			log.error("DEBUG","mergeTable return by tableName is null");
            return;
        }

        if (newColumns == null || newColumns.length == 0) {
			log.error("DEBUG","mergeTable return by columns is empty");
            return;
        }

		// E.g. "page" becomes "page_old", freeing the name for newTableCreateSQL, which must
		// create a table called tableName.
		final String backup_tableName = tableName + "_old";
		String turnToBackupTableSQL = "ALTER TABLE " + tableName + " RENAME TO " + backup_tableName;
        db.execSQL(turnToBackupTableSQL);

        db.execSQL(newTableCreateSQL);

        /** Copy data of the given columns. */
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < newColumns.length; i++) {
            sb.append(newColumns[i]);
            if (i != newColumns.length - 1) {
                sb.append(", ");
            }
        }
        String columnsStr = sb.toString();
        // E.g. columns {a,b} give INSERT INTO page (a, b) SELECT a, b FROM page_old; new columns
        // not listed take their default or NULL.
        String mergeSQL = "INSERT INTO " + tableName + " (" + columnsStr + ") SELECT "
                + columnsStr + " FROM " + backup_tableName;
        db.execSQL(mergeSQL);

        /** Drop the old table. */
        db.execSQL(DBHelper.dropTableSql(backup_tableName));
    }

    /**
     * These are shared, static instances built with the no-argument constructors. Where a class
     * takes a version, that means version 3, so PAGE.createSQL returns SQL here and not null.
     */
    public static final Table[] TABLES = {
            new ITEM(),
            new PAGE(),
            new ICON(),
            new THEME(),
            new BACKUP(),
            new RedirectIcon(),
            new DownloadRecord(),
            new SETTING(),
            new LaunchCountRecord(),
            new SyncConfiguration(),
            new APP_CATEGORY(),
            new CATEGORY_NAME_MAP(),
            new PREDEFINED_CATEGORY(),
    };
}
