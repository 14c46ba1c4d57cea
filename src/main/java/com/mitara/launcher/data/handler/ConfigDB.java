/*
 * Stores named configuration blobs in the sync_configuration table, where each row holds a name,
 * an md5 string and the data bytes. readConfig returns the blob for a name and list collects every
 * stored name. updateConfig uses list to choose between updating an existing row and inserting a
 * new one, and remove deletes rows by name. All methods go through the DatabaseProvider singleton
 * and report failures by printing the stack trace or by returning null or an empty result, rather
 * than by throwing.
 */
package com.mitara.launcher.data.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class ConfigDB extends TableOperator {

    private static final LOG log = LOG.getInstance(ConfigDB.class);

    /**
     * Returns the data blob stored under name, or null when name is null, no row matches or the
     * query throws; if several rows share the name, the loop keeps the blob of the last one.
     */
    public static byte[] readConfig(String name) {
        byte[] data = null;
        if (name != null) {
            String whereClause = "name=?";
            DatabaseProvider db =  DatabaseProvider.getInstance();
            Cursor cursor = null;
            try {
                SQLiteDatabase database = db.getReadableDatabase();
                cursor = database.query("sync_configuration", null, whereClause, new String[]{name}, null, null, null);
                cursor.getColumnIndex("name");
                cursor.getColumnIndex("md5");
                int data_index = cursor.getColumnIndex("data");
                if (cursor.moveToFirst()) {
                    do {
                        byte[] d = cursor.getBlob(data_index);
                        data = d;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
               data = null;
               e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return data;
    }

    public static void updateConfig(String name, String md5, byte[] data) {
        if (name != null && md5 != null && data != null) {
            // Scans all stored names through list() so that an existing row is updated in place
            // instead of a second row being inserted for the same name.
            boolean update = false;
            List<String> clist = list();
            for (String value : clist) {
                if (value.equals(name)) {
                    update = true;
                }
            }
            try {
                ContentValues values = new ContentValues();
                values.put("md5", md5);
                values.put("data", data);
                DatabaseProvider db =  DatabaseProvider.getInstance();
                SQLiteDatabase database = db.getWritableDatabase();
                if (update) {
                    // update old
                    String whereClause = "name=?";
                    database.update("sync_configuration", values, whereClause, new String[]{name});
                } else {
                    // insert new
                    values.put("name", name);
                    database.insert("sync_configuration", null, values);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }

    public static void remove(String name) {
        if (name != null) {
            try {
                DatabaseProvider db =  DatabaseProvider.getInstance();
                SQLiteDatabase database = db.getWritableDatabase();
                String whereClause = "name=?";
                database.delete("sync_configuration", whereClause, new String[]{name});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects the name of every row in cursor order; on a query failure it returns whatever was
     * gathered so far, possibly an empty list, but never null.
     */
    public static List<String> list() {
        List<String> clist  = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = query("sync_configuration",
                    null, new String[]{"name"}, null);
            int name_index = cursor.getColumnIndex("name");
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(name_index);
                    clist.add(name);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clist;
    }

}
