/*
 * Defines the launcher item table and its migrations. getColumns picks one of two 17-column lists
 * by the version given to the constructor. Versions up to 2 include the area, icon blob and
 * last-activation time columns; later versions drop those and add the origin, qwerty and T9 index
 * columns. createSQL turns the chosen list into a CREATE statement through generateCreateSQL.
 * updateTo acts only for old versions 4 and 9.
 */
package com.mitara.launcher.data.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;
import com.mitara.quicksearchbox.util.IndexUtil;

import java.util.HashMap;
import java.util.Map;

public class ITEM extends Table {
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
    
    public static final String ORIGIN_INDEX = "origin_index";
    
    public static final String QWERTY_INDEX = "qwerty_index";
    
    public static final String T9_INDEX = "t9_index";
    
    public static final String DATA1 = "data1";

    public static final String DATA2 = "data2";

    public static final String DATA3 = "data3";

    /**
     * Holds types for every column of both lists, so either version's CREATE statement can be
     * generated. newlyInstalled defaults to 0 for rows that omit it.
     */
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
        columnProps.put(NEWLY_INSTALLED, "INTEGER DEFAULT 0");
        columnProps.put(PACKAGE_NAME, "TEXT");
        columnProps.put(COMPONENT_NAME, "TEXT");
        columnProps.put(ICON_NAME, "TEXT");
        columnProps.put(ORIGIN_INDEX, "TEXT");
        columnProps.put(QWERTY_INDEX, "TEXT");
        columnProps.put(T9_INDEX, "TEXT");
        columnProps.put(DATA1, "TEXT");
        columnProps.put(DATA2, "TEXT");
        columnProps.put(DATA3, "TEXT");
    }

    /**
     * Chooses the column list in getColumns. The no-argument constructor sets 3, which selects the
     * list with the index columns.
     */
    private int version = 0;

    public ITEM() {
        version = 3;
    }

    public ITEM(int ver) {
        version = ver;
    }

    @Override
    public String tableName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        // Any version of 2 or below takes the first list and any above 2 takes the second, so
        // every int value is covered. For example, ITEM(1) includes area and ITEM(3) includes
        // t9_index.
        if (version <= 2) {
            return new String[] { _ID, INTENT, ITEM_TYPE, AREA, PAGE_INDEX, CELL_INDEX, TITLE, ICON,
                    LAST_ACTIVATE_TIME, MESSAGES_NUMBER, NEWLY_INSTALLED, PACKAGE_NAME, COMPONENT_NAME, ICON_NAME, 
                    DATA1, DATA2, DATA3 };
        } else if (version > 2) {
            return new String[] { _ID, INTENT, ITEM_TYPE, PAGE_INDEX, CELL_INDEX, TITLE, MESSAGES_NUMBER, 
                    NEWLY_INSTALLED, PACKAGE_NAME, COMPONENT_NAME, ICON_NAME, ORIGIN_INDEX, QWERTY_INDEX, T9_INDEX, 
                    DATA1, DATA2, DATA3 };
        }
        return null;
    }

    @Override
    public String createSQL() {
        String[] cols = getColumns();
        if (null == cols)
            return null;
        return generateCreateSQL(NAME, cols, columnProps);
    }

    @Override
    public void updateTo(int oldVer, SQLiteDatabase db) {
        // For old version 4, ITEM(4) falls into the above-2 branch, so formatTable receives the
        // list with the three index columns and the matching CREATE statement. Old versions other
        // than 4 and 9 do nothing.
        if (oldVer == 4) {
            ITEM latestITEM = new ITEM(oldVer);
            String[] columns = latestITEM.getColumns();
            formatTable(db, NAME, columns, latestITEM.createSQL());
        } else if (oldVer == 9) {
            updateItemTableVersion9(db);
        }
    }
    
    /**
     * Adds the origin, qwerty and T9 index columns as TEXT, then reads every row's _id and title.
     * It derives pinyin index strings from each title and writes them back to that row inside one
     * transaction. Any exception is printed and stops the remaining work. Because the ALTER
     * statements run first, a failure after them leaves the columns present but unfilled.
     */
    private void updateItemTableVersion9(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + NAME + " ADD  COLUMN " + ORIGIN_INDEX + " TEXT ");
            db.execSQL("ALTER TABLE " + NAME + " ADD  COLUMN " + QWERTY_INDEX + " TEXT ");
            db.execSQL("ALTER TABLE " + NAME + " ADD  COLUMN " + T9_INDEX + " TEXT ");
            Cursor cursor = db.query(ITEM.NAME, new String[] { _ID, TITLE }, null, null, null, null, null);
            int idIndex = cursor.getColumnIndex(_ID);
            int titleIndex = cursor.getColumnIndex(TITLE);
            // The arrays are sized to the row count, so the read loop fills positions 0 to count-1
            // and the update loop visits each of them once.
            String[] title = new String[cursor.getCount()];
            long[] ids = new long[title.length];
            int index = 0;
            if (cursor.moveToFirst()) {
                do {
                    ids[index] = cursor.getLong(idIndex);
                    title[index++] = cursor.getString(titleIndex);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values[] = new ContentValues[title.length];
            db.beginTransaction();
            for (int i = 0; i < values.length; i++) {
            	PinyinSearchUnit pinyinSearchUnit = new PinyinSearchUnit(title[i]);
                // The returned array is read by position: element 0 goes to qwerty_index, 1 to
                // t9_index and 2 to origin_index.
                String[] indexs = IndexUtil.parsePinYinUnit(pinyinSearchUnit);
                values[i] = new ContentValues(3);
                values[i].put(ORIGIN_INDEX, indexs[2]);
                values[i].put(QWERTY_INDEX, indexs[0]);
                values[i].put(T9_INDEX, indexs[1]);
                // Title i is written to the row whose _id was read together with it.
                db.update(NAME, values[i], "_id=?", new String[] { "" + ids[i] });
            }
            // Commits every row's update together once the loop finishes.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
