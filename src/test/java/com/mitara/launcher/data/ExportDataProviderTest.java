package com.mitara.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mitara.home.Launcher;
import com.mitara.launcher.view.Cell;
import com.mitara.smengine.math.Vector3f;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Another app asks the live home screen where an app's icon is, and writes the launcher's tables through the provider. */
@RunWith(RobolectricTestRunner.class)
public class ExportDataProviderTest {
    private static final String AUTHORITY = "content://" + ExportDataProvider.AUTHORITY + "/";

    private static float[] size(ContentResolver resolver, boolean drawn, String... args) {
        Cursor c = resolver.query(Uri.parse(AUTHORITY + "exportdata"), null, null, args, null);
        assertTrue(c.moveToFirst());
        String[] parts = c.getString(c.getColumnIndex("size")).split(";");
        assertEquals(5, parts.length);
        float[] values = new float[5];
        for (int i = 0; i < 5; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        if (drawn) {
            byte[] icon = c.getBlob(c.getColumnIndex("icon"));
            assertNotNull(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        c.close();
        return values;
    }

    private static int count(String table, String where) {
        SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
        Cursor c = db.query(table, null, where, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void answersAnIconsCellAndScreenPositionAndWritesTheTables() {
        LauncherHost.installApp("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "Phone", true);
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.example.notes", "com.example.notes.NotesActivity", "Notes", false);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Before the home screen exists (the provider started the process): no cell, a zero size.
        assertEquals(0f, size(resolver, false, "com.example.mail", "com.example.mail.MailActivity")[2], 0f);
        ActivityController<Launcher> launcher = LauncherHost.start();
        int cells = Constants.getCellNumByMode(Constants.sPageMode);

        // An app on a page: its cell's place in the scene, a size, and the cell drawn as an image.
        Cell mail = Utils.getCellByPackageAndComponentName("com.example.mail", "com.example.mail.MailActivity");
        Vector3f pos = new Vector3f();
        mail.getWorldTranslate(pos);
        float[] answer = size(resolver, true, "com.example.mail", "com.example.mail.MailActivity");
        assertEquals(pos.x, answer[0], 0.01f);
        assertEquals(pos.y, answer[1], 0.01f);
        assertTrue(answer[2] > 0 && answer[3] > 0);
        assertEquals(cells, (int) answer[4]);
        // An app on the dock: the dock's height, centred in the dock at the bottom of the screen.
        Cell phone = Utils.getCellByPackageAndComponentName("com.android.contacts",
                "com.android.contacts.activities.DialtactsActivity");
        phone.getWorldTranslate(pos);
        answer = size(resolver, true, "com.android.contacts", "com.android.contacts.activities.DialtactsActivity");
        assertEquals(pos.x, answer[0], 0.01f);
        assertEquals(Constants.mode(Constants.sPageMode).dock_height, answer[3], 0.01f);
        assertTrue(answer[1] < 0);
        // No app named (or one not on the home screen): the first cell of the page in view.
        answer = size(resolver, false, "com.example.gone", "com.example.gone.Main");
        assertTrue(answer[2] > 0);
        assertEquals(cells, (int) answer[4]);

        // Writes go straight to the three tables; an unknown path writes nothing.
        ContentValues icon = new ContentValues();
        icon.put("owner", 9001);
        icon.put("color_info", "red,1,1,1");
        resolver.insert(Uri.parse(AUTHORITY + "table_icons"), icon);
        ContentValues page = new ContentValues();
        page.put("pageIndex", 77);
        page.put("pageTitle", "Imported");
        ContentValues item = new ContentValues();
        item.put("title", "Imported app");
        item.put("itemType", 0);
        item.put("pageIndex", 77);
        assertEquals(1, resolver.bulkInsert(Uri.parse(AUTHORITY + "table_iteminfos"), new ContentValues[] {item}));
        // an insert answers the new row's Uri
        Uri added = resolver.insert(Uri.parse(AUTHORITY + "table_pageinfos"), page);
        assertEquals(1, count("table_icons", "owner=9001"));
        assertEquals(1, count("table_pageinfos", "_id=" + ContentUris.parseId(added) + " AND pageTitle='Imported'"));
        assertEquals(1, count("table_iteminfos", "title='Imported app'"));
        // the export path is no table: a delete there leaves the item table alone
        assertEquals(0, resolver.delete(Uri.parse(AUTHORITY + "exportdata"), "title='Imported app'", null));
        assertEquals(1, count("table_iteminfos", "title='Imported app'"));
        assertNull(resolver.insert(Uri.parse(AUTHORITY + "table_unknown"), icon));
        assertEquals(1, count("table_icons", "owner=9001"));
        assertEquals(0, resolver.delete(Uri.parse(AUTHORITY + "table_unknown"), "owner=9001", null));
        assertEquals(1, resolver.delete(Uri.parse(AUTHORITY + "table_icons"), "owner=9001", null));
        assertEquals(0, count("table_icons", "owner=9001"));

        LauncherHost.stop(launcher);
    }
}
