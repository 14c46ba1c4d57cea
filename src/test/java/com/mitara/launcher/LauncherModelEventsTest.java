/*
 * Checks that LauncherModel.handleOnUpdateIcon switches an app item's stored icon to a redirected
 * one and back. The test inserts an item row with ItemDB and stores a solid red icon for it in
 * RedirectIconDB. It then sends the update-icon intent with use true and then false. After each,
 * it drains the DatabaseHandler thread and reads the centre pixel of the light_icon blob in
 * table_icons. The database provider is initialised before each test because both tables are
 * reached through it.
 */
package com.mitara.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.HandlerThread;

import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import host.LauncherHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelEventsTest {

    @Before
    public void openDatabase() {
        DatabaseProvider.init(RuntimeEnvironment.getApplication());
    }

    /** Waits until the "DatabaseHandler" thread has handled what was posted to it. */
    private static void waitForDatabaseThread() {
        // Live threads are searched by type and name because the test holds no reference to the
        // handler thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "DatabaseHandler".equals(thread.getName())) {
                // Idling that thread's looper runs its queued messages now, so the icon write is
                // finished before the pixel is read.
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /**
     * Builds an app item on page 0 at the given cell, with the component name as its title.
     */
    private static ItemInfo app(String pkg, String cmp, int cellIndex) {
        ItemInfo item = new ItemInfo();
        item.packageName = pkg;
        item.componentName = cmp;
        item.title = cmp;
        item.pageIndex = 0;
        item.cellIndex = cellIndex;
        return item;
    }

    /**
     * Reads the light_icon blob stored for the given owner id and decodes it; for a 96×96 icon the
     * centre pixel is (48, 48).
     */
    private static int iconCentre(long owner) {
        Cursor c = DatabaseProvider.getInstance().query("table_icons", new String[] { "light_icon" },
                "owner=?", new String[] { String.valueOf(owner) }, null);
        c.moveToFirst();
        byte[] data = c.getBlob(0);
        c.close();
        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static void updateIcon(boolean use) {
        // The extra is a JSON array with one entry for package, component and use, where use is
        // spliced in as a bare boolean.
        LauncherModel.handleOnUpdateIcon(new Intent("com.mitara.launcher.update_icon").putExtra("extra_packagename",
                "[{\"package\":\"com.example.mail\",\"component\":\"com.example.mail.Inbox\",\"use\":" + use + "}]"));
        waitForDatabaseThread();
    }

    @Test
    public void anUpdateIconRequestPutsTheRedirectedIconOnTheAppOrTakesItAway() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail", false);
        // The new row id becomes the owner that ties the redirect icon to this item.
        long id = ItemDB.insert(app("com.example.mail", "com.example.mail.Inbox", 0));
        Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        RedirectIconInfo redirect = new RedirectIconInfo();
        redirect.ownerId = id;
        redirect.packageName = "com.example.mail";
        redirect.componentName = "com.example.mail.Inbox";
        redirect.useImprovedAppIcon = true;
        redirect.iconData = Utils.Bitmap2Bytes(red);
        // A solid red icon makes the check plain: the centre is Color.RED only while the redirect
        // is in use.
        RedirectIconDB.updateIcon(redirect);

        updateIcon(true);
        assertEquals(Color.RED, iconCentre(id));

        updateIcon(false);
        // With use false the item's icon is replaced again, so its centre must no longer be red.
        assertNotEquals(Color.RED, iconCentre(id));
    }
}
