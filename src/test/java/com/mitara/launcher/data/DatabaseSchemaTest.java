/*
 * Checks the launcher.db schema. Every table in Table.TABLES exists, as do the config and category
 * tables. DBHelper.resetDB empties them and leaves the same set of tables. The @Before step
 * initialises DatabaseProvider, which each test needs before getInstance can open the database.
 */
package com.mitara.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.data.handler.ConfigDB;
import com.mitara.launcher.data.table.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {

    @Before
    public void openDatabase() {
        DatabaseProvider.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Lists every entry of type table in sqlite_master. Tables that Android or SQLite add
     * themselves show up on both sides of the before/after comparison.
     */
    private static Set<String> tableNames() {
        SQLiteDatabase db = DatabaseProvider.getInstance().getWritableDatabase();
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void createsEveryTableTheDataLayerUses() {
        Set<String> names = tableNames();
        for (Table table : Table.TABLES) {
            assertTrue(table.tableName(), names.contains(table.tableName()));
        }
        // The white list (ConfigDB) and the app categories (CategoryDB) live in launcher.db too.
        assertTrue(names.containsAll(Arrays.asList("sync_configuration", "app_category",
                "category_id_names_map", "predefined_category")));
    }

    @Test
    public void resetEmptiesTheTablesAndRecreatesThem() {
        // A stored config row gives the reset something to remove. A null readConfig afterwards
        // shows that the data is gone.
        ConfigDB.updateConfig("launcher_number_flag_white_list", "md5", new byte[] { 1, 2 });
        Set<String> before = tableNames();

        DBHelper.resetDB();

        assertNull(ConfigDB.readConfig("launcher_number_flag_white_list"));
        // Comparing the whole name sets shows the reset recreated exactly the tables that existed
        // before.
        assertEquals(before, tableNames());
    }
}
