package com.mitara.launcher.data;

import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;

import java.util.HashMap;
import java.util.Map;

public class Table {
    public static final String ID = "_id";
	final static LOG log = LOG.getInstance(Table.class);

    public static interface TABLE {
        public String tableName();
        public String[] getColumns();
        public String createSQL();
		public void updateTo(int version, SQLiteDatabase db);
    }

    /**
     * Builds "CREATE TABLE IF NOT EXISTS name (col type, ...);" with columns in array order. For
     * example, {"_id", "title"} gives "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY,
     * title TEXT);". Because of IF NOT EXISTS, running it against an existing table leaves that
     * table's layout unchanged.
     */
    private static String generateCreateSQL(String tableName, String[] columnNames, Map<String, String> columnProps) {
        StringBuffer sb = new StringBuffer();

        sb.append("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        for (int i = 0; i < columnNames.length; i++) {
            String column = columnNames[i];
            // Every column passed in needs an entry in columnProps. If the lookup finds none,
            // StringBuffer appends the text "null" as that column's type.
            String prop = columnProps.get(column);
            sb.append(column);
            sb.append(" ");
            sb.append(prop);
            // The separator goes only between columns, so no comma is left before the closing
            // parenthesis.
            if (i != columnNames.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(");");

        return sb.toString();
    }

	public static class ITEM implements TABLE {
        public static final String NAME = "table_iteminfos";
        public static final String _ID = "_id";
        public static final String INTENT = "intent";
        public static final String ITEM_TYPE = "itemType";
        public static final String AREA = "area";
        public static final String PAGE_INDEX = "pageIndex";
        public static final String CELL_INDEX = "cellIndex";
        public static final String TITLE = "title";
        public static final String ICON = "icon";
        public static final String LAST_ACTIVATE_TIME = "lastActivateTime";
        public static final String MESSAGES_NUMBER = "messagesNumber";
        public static final String NEWLY_INSTALLED = "newlyInstalled";

		public static final String PACKAGE_NAME = "packageName";
		public static final String COMPONENT_NAME = "componentName";
		public static final String ICON_NAME = "iconName";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID, "INTEGER PRIMARY KEY");
            columnProps.put(INTENT, "TEXT");
            columnProps.put(ITEM_TYPE, "INTEGER");
            columnProps.put(AREA, "INTEGER");
            columnProps.put(PAGE_INDEX, "INTEGER");
            columnProps.put(CELL_INDEX, "INTEGER");
            columnProps.put(TITLE, "TEXT");
            columnProps.put(ICON, "BLOB");
            columnProps.put(LAST_ACTIVATE_TIME, "TEXT");
            columnProps.put(MESSAGES_NUMBER, "INTEGER");
            // Rows that formatTable copies without this column, and inserts that leave it out, get
            // 0 here.
            columnProps.put(NEWLY_INSTALLED, "INTEGER DEFAULT 0");

			columnProps.put(PACKAGE_NAME, "TEXT");
			columnProps.put(COMPONENT_NAME, "TEXT");
			columnProps.put(ICON_NAME, "TEXT");
            columnProps.put(DATA1, "TEXT");
            columnProps.put(DATA2, "TEXT");
            columnProps.put(DATA3, "TEXT");
        }

        private int version = 0;
        
        public ITEM() {
            version = 2;
        }

        public ITEM(int version) {
            this.version = version;
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            // This list decides which columns the CREATE statement declares. Only the columns
            // listed here get created.
            return new String[] {
                _ID,
                INTENT,
                ITEM_TYPE,
                PAGE_INDEX,
                CELL_INDEX,
                TITLE,
                MESSAGES_NUMBER,
                NEWLY_INSTALLED,
				PACKAGE_NAME,
				COMPONENT_NAME,
				ICON_NAME,
                DATA1,
                DATA2,
                DATA3
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }

		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

	public static class PAGE implements TABLE {
        public static final String NAME   = "table_pageinfos";
        public static final String _ID    = "_id";
        public static final String PAGE_INDEX = "pageIndex";
        public static final String STATUS = "status";
        public static final String CONTAINMENT = "containment";
		public static final String PAGE_TITLE = "pageTitle";
        public static final String DATA1  = "data1";
        public static final String DATA2  = "data2";
        public static final String DATA3  = "data3";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID, "INTEGER PRIMARY KEY");
            columnProps.put(PAGE_INDEX, "INTEGER");
            columnProps.put(STATUS, "INTEGER");
            columnProps.put(CONTAINMENT, "INTEGER");
			columnProps.put(PAGE_TITLE, "TEXT");
            columnProps.put(DATA1, "TEXT");
            columnProps.put(DATA2, "TEXT");
            columnProps.put(DATA3, "TEXT");
        }

        private int version = 0;

        public PAGE() {
            version = 2;
        }

        public PAGE(int version) {
            this.version = version;
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            // Only versions up to 2 have a layout. For any higher version this returns null, and
            // createSQL then returns null instead of SQL.
            if (version <= 2) {
                return new String[] {
                    _ID,
                    PAGE_INDEX,
                    STATUS,
                    CONTAINMENT,
					PAGE_TITLE,
                    DATA1,
                    DATA2,
                    DATA3
                };
            } else {
                return null;
            }
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            // A null column list means there is no layout for this version. Callers get null and
            // have no statement to execute.
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }

		public void updateTo(int version, SQLiteDatabase db) {
		}

    }

    public static class ICON implements TABLE {
        public static final String NAME = "table_icons";
        public static final String _ID = "_id";
        public static final String OWNER_ID = "owner";
        public static final String COLOR_INFO = "color_info";
        public static final String DARK_ICON = "dark_icon";
        public static final String LIGHT_ICON = "light_icon";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";

        private int version = 0;

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID,  "INTEGER PRIMARY KEY");
            columnProps.put(OWNER_ID,  "INTEGER");
            columnProps.put(COLOR_INFO,  "TEXT");
            columnProps.put(DARK_ICON,  "BLOB");
            columnProps.put(LIGHT_ICON,  "BLOB");
            columnProps.put(DATA1,  "TEXT");
            columnProps.put(DATA2,  "TEXT");
            columnProps.put(DATA3,  "TEXT");
        }

        public ICON() {
            version = 2;
        }

        public ICON(int version) {
            this.version = version;
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
                OWNER_ID,
                COLOR_INFO,
                DARK_ICON,
                LIGHT_ICON,
                DATA1,
                DATA2,
                DATA3
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }
		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

    public static class THEME implements TABLE {
        public static final String NAME = "table_themes";
        public static final String _ID = "_id";
        public static final String THEME_ID = "theme_id";
        public static final String RESOURCE_NAME = "resource_name";
        public static final String DISPLAY_NAME = "display_name";
        public static final String MD5 = "md5";
        public static final String DOWNLOAD_URL = "url";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID,  "INTEGER PRIMARY KEY");
            columnProps.put(THEME_ID,  "TEXT");
            columnProps.put(RESOURCE_NAME,  "TEXT");
            columnProps.put(DISPLAY_NAME,  "TEXT");
            columnProps.put(MD5,  "TEXT");
            columnProps.put(DOWNLOAD_URL,  "TEXT");
            columnProps.put(DATA1,  "TEXT");
            columnProps.put(DATA2,  "TEXT");
            columnProps.put(DATA3,  "TEXT");
        }

        private int version = 0;

        public THEME() {
            version = 2;
        }

        public THEME(int version) {
            this.version = version;
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
                THEME_ID,
                RESOURCE_NAME,
                DISPLAY_NAME,
                MD5,
                DOWNLOAD_URL,
                DATA1,
                DATA2,
                DATA3
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }

		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

    public static class BACKUP implements TABLE {
        public static final String NAME = "table_backup";
        public static final String _ID = "_id";
        public static final String TIME = "time";
        public static final String TYPE = "type";
        public static final String DATA = "data";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID,  "INTEGER PRIMARY KEY");
            columnProps.put(TIME,  "TEXT");
            columnProps.put(TYPE,  "TEXT");
            columnProps.put(DATA,  "BLOB");
            columnProps.put(DATA1,  "TEXT");
            columnProps.put(DATA2,  "TEXT");
            columnProps.put(DATA3,  "TEXT");
        }

        public BACKUP() {
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
                TIME,
                TYPE,
                DATA,
                DATA1,
                DATA2,
                DATA3,
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }

		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

    public static class SETTING implements TABLE {
        public static final String NAME = "table_settings";
        public static final String _ID = "_id";
        public static final String SETTING_KEY = "key";
        public static final String SETTING_VALUE = "value";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID,  "INTEGER PRIMARY KEY");
            columnProps.put(SETTING_KEY,  "TEXT");
            columnProps.put(SETTING_VALUE,  "TEXT");
            columnProps.put(DATA1,  "TEXT");
            columnProps.put(DATA2,  "TEXT");
            columnProps.put(DATA3,  "TEXT");
        }

        public SETTING() {
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
                SETTING_KEY,
                SETTING_VALUE,
                DATA1,
                DATA2,
                DATA3,
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }

		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

    public static class RedirectIcon implements TABLE {
		public static final String NAME = "redirect_icons";
		public static final String _ID = "_id";
		public static final String OWNER_ID = "owner_id";
		public static final String PACKAGE_NAME = "packageName";
        public static final String COMPONENT_NAME = "componentName";
		public static final String USE_IMPROVED_APP_ICON = "use_improved_app_icon";
		public static final String LAST_UPDATE_TIME = "last_update_time"; 
		public static final String MD5 = "md5";
		public static final String ICON = "icon";

        public static final String DATA1  = "data1";
        public static final String DATA2  = "data2";
        public static final String DATA3  = "data3";

		
        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
			columnProps.put(_ID,  "INTEGER PRIMARY KEY");
			columnProps.put(OWNER_ID, "INTEGER");
			columnProps.put(PACKAGE_NAME,  "TEXT");
            columnProps.put(COMPONENT_NAME,  "TEXT");
			columnProps.put(USE_IMPROVED_APP_ICON,  "TEXT");
			columnProps.put(LAST_UPDATE_TIME,  "TEXT");
			columnProps.put(MD5,  "TEXT");
			columnProps.put(ICON,  "BLOB");
			columnProps.put(DATA1,  "TEXT");
            columnProps.put(DATA2,  "TEXT");
            columnProps.put(DATA3,  "TEXT");
        }

        public RedirectIcon() {
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
				OWNER_ID,
				PACKAGE_NAME,
				COMPONENT_NAME,
				USE_IMPROVED_APP_ICON,
				LAST_UPDATE_TIME,
				MD5,
				ICON,
                DATA1,
                DATA2,
                DATA3
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return Table.generateCreateSQL(NAME, columns, columnProps);
        }

		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

	public static class DownloadRecord implements TABLE {
        public static final String NAME = "download_record";
        public static final String _ID = "_id";
		public static final String TYPE = "type";

		public static final String DL_ID = "dl_id";
		public static final String DL_STATUS = "dl_status";
		public static final String DL_TIME = "dl_time";

		public static final String TASK_NAME = "task_name";
		public static final String DL_URL = "dl_url";
		public static final String MD5 = "md5";
		public static final String FILE = "file";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID,  "INTEGER PRIMARY KEY");
            columnProps.put(TYPE,  "INTEGER");
            // SQLite gives a declared type of "LONG" numeric affinity, so whole-number ids and
            // times are still stored as integers.
            columnProps.put(DL_ID,  "LONG");
            columnProps.put(DL_STATUS,  "INTEGER");
            columnProps.put(DL_TIME,  "LONG");
            columnProps.put(TASK_NAME,  "TEXT");
            columnProps.put(DL_URL,  "TEXT");
            columnProps.put(MD5,  "TEXT");
			columnProps.put(FILE,  "TEXT");
        }

        public DownloadRecord() {
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
                TYPE,
                DL_ID,
                DL_STATUS,
                DL_TIME,
                TASK_NAME,
                DL_URL,
                MD5,
				FILE,
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }
		@Override
		public void updateTo(int version, SQLiteDatabase db) {
		}
    }

	public static class LaunchCountRecord implements TABLE {
        public static final String NAME = "launch_count_record";
        public static final String _ID = "_id";
		public static final String PACKAGE_NAME = "pkg";

        public static final String LAUNCH_COUNT = "count";

        private static final Map<String, String> columnProps = new HashMap<String, String>();
        static {
            columnProps.put(_ID,  "INTEGER PRIMARY KEY");
			columnProps.put(PACKAGE_NAME,  "TEXT");
            columnProps.put(LAUNCH_COUNT,  "INTEGER");
        }

        public LaunchCountRecord() {
        }

        @Override
        public String tableName() {
            return NAME;
        }

        @Override
        public String[] getColumns() {
            return new String[] {
                _ID,
				PACKAGE_NAME,
                LAUNCH_COUNT,
            };
        }

        @Override
        public String createSQL() {
            String[] columns = getColumns();
            if (columns == null) {
                return null;
            }
            return generateCreateSQL(NAME, columns, columnProps);
        }
		@Override
		public void updateTo(int version, SQLiteDatabase db) {
		}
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
        // The rename, create, copy and drop all run in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls every step back, so the
        // original table stays as it was.
        db.beginTransaction();

        boolean ret = true;
        try {
            formatTableImpl(db, tableName, newColumns, newTableCreateSQL);
            // This is reached only when formatTableImpl returns normally. Its early returns on bad
            // input also count as success, so true is returned and nothing changes.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                // A failure while committing or rolling back also reports false, even when every
                // statement before it succeeded.
                db.endTransaction();
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Rebuilds tableName with the layout from newTableCreateSQL and keeps the values of
     * newColumns. newTableCreateSQL must create a table named tableName, because the copy inserts
     * into that name. Every entry in newColumns must exist in both the old and the new layout, or
     * the INSERT ... SELECT throws. Old columns not listed are dropped. New columns not listed get
     * their defaults.
     */
    private static void formatTableImpl(SQLiteDatabase db, String tableName, String[] newColumns, String newTableCreateSQL) {

        // A null name or an empty column list returns before any SQL runs, so the existing table
        // is left untouched.
        if (tableName == null) {
			log.error("DEBUG","mergeTable return by tableName is null");
            return;
        }

        if (newColumns == null || newColumns.length == 0) {
			log.error("DEBUG","mergeTable return by columns is empty");
            return;
        }

		// For example, "table_pageinfos" is moved aside as "table_pageinfos_old". If a table with
		// that name already exists, the rename throws and the whole transaction rolls back.
		final String backup_tableName = tableName + "_old";
		String turnToBackupTableSQL = "ALTER TABLE " + tableName + " RENAME TO " + backup_tableName;
        // The rename has to come first. The create statements use IF NOT EXISTS, so while the old
        // table still holds the name, creating it again would do nothing.
        db.execSQL(turnToBackupTableSQL);

        db.execSQL(newTableCreateSQL);

        /** Copy data of the given columns. */
        StringBuffer sb = new StringBuffer();
        // Joins the names with ", ". For example, {"_id", "pageIndex"} becomes "_id, pageIndex",
        // and the same list is used on both sides of the copy.
        for (int i = 0; i < newColumns.length; i++) {
            sb.append(newColumns[i]);
            if (i != newColumns.length - 1) {
                sb.append(", ");
            }
        }
        String columnsStr = sb.toString();
        // Copies every row column by column, so values keep their _id and all other listed values.
        String mergeSQL = "INSERT INTO " + tableName + " (" + columnsStr + ") SELECT "
                + columnsStr + " FROM " + backup_tableName;
        db.execSQL(mergeSQL);

        /** Drop the old table. */
        db.execSQL(DBHelper.dropTableSql(backup_tableName));
    }

    /**
     * These are shared, static instances built with the no-argument constructors. Where a class
     * takes a version, that means version 2, so PAGE.createSQL returns SQL here and not null.
     */
    public static final TABLE[] TABLES = {
            new ITEM(),
            new PAGE(),
            new ICON(),
            new THEME(),
            new BACKUP(),
            new RedirectIcon(),
            new DownloadRecord(),
            new SETTING(),
            new LaunchCountRecord(),
    };
}
