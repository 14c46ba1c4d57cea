/*
 * Installs two apps, removes one from the shadow package manager and announces PACKAGE_REMOVED. It
 * then checks that the removed app's cell, item row and icon row are gone. It also checks that the
 * remaining app moves into the freed cell both on screen and in its stored position.
 */
package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.mitara.launcher.view.Cell;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageRemovedTest {

    @Test
    public void aRemovedAppLeavesThePageAndTheDatabase() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.example.notes", "com.example.notes.NotesActivity", "Notes", false);
        LauncherHost.start();
        assertEquals(1, HomeRows.cells("com.example.notes").size());
        // The item id is saved as text before removal, for the later table_icons owner lookup.
        String id = HomeRows.cells("com.example.notes").get(0).getItemInfo().id + "";

        // The package is deleted before the broadcast, so it no longer exists when the broadcast
        // is handled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.notes");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        LauncherHost.runUntil(() -> HomeRows.cells("com.example.notes").isEmpty()
                && HomeRows.query("select _id from table_iteminfos where packageName = ?", "com.example.notes")
                        .isEmpty(), 10000);

        // Mail, after Notes on page 0, closes the gap on the page and in its row.
        Cell mail = HomeRows.cells("com.example.mail").get(0);
        // Flat index is row * 3 + column; 2 is the cell Notes held before Mail closed the gap.
        assertEquals(2, mail.getRowIndex() * 3 + mail.getColIndex());
        assertTrue(HomeRows.query("select _id from table_icons where owner = ?", id).isEmpty());
        // The stored position is polled on its own, as the row can change later than the screen:
        // page 0, cell 2.
        LauncherHost.runUntil(() -> HomeRows.query("select pageIndex, cellIndex from table_iteminfos"
                + " where packageName = ?", "com.example.mail").toString().equals("[0|2]"), 10000);
    }
}
