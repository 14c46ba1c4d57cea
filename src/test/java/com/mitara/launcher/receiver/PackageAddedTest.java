/*
 * Starts the launcher with one app, installs a second and announces it with PACKAGE_ADDED, then
 * checks the new cell on screen and three tables: the item row with page and cell index, the icon
 * row for its id, and the app_category placeholder.
 */
package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.view.Cell;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest {

    @Test
    public void anInstalledAppGetsTheFirstFreeCellItsRowsAndItsCategory() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        // Mail is on the home screen before chess arrives, so chess has to take the cell after it.
        LauncherHost.start();

        LauncherHost.installApp("com.example.chess", "com.example.chess.ChessActivity", "Chess", false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        LauncherHost.runUntil(() -> !HomeRows.cells("com.example.chess").isEmpty(), 10000);

        // Page 1 holds weather, search and mail in its first row: the new app takes the next cell.
        Cell cell = HomeRows.cells("com.example.chess").get(0);
        ItemInfo info = cell.getItemInfo();
        assertEquals("Chess", info.title);
        // Row 1, column 0 is flat cell index 1 * 3 + 0 = 3, the value stored below with pageIndex
        // 0.
        assertEquals(1, cell.getRowIndex());
        assertEquals(0, cell.getColIndex());
        assertTrue(info.isNewlyInstalled);
        // The icon row may come after the cell, so it is polled by the new item's id.
        LauncherHost.runUntil(() -> HomeRows.query("select _id from table_icons where owner = ?", String.valueOf(info.id))
                .size() == 1, 10000);
        // Columns print joined with | in select order: page 0, cell 3, title, newlyInstalled 1,
        // component.
        assertEquals("[0|3|Chess|1|com.example.chess.ChessActivity]", HomeRows.query("select pageIndex, cellIndex,"
                + " title, newlyInstalled, componentName from table_iteminfos where packageName = ?",
                "com.example.chess").toString());
        // Unknown to the predefined categories: a placeholder row for the category service to fill.
        assertEquals("[-1000]", HomeRows.query("select category_id from app_category where pkg = ?",
                "com.example.chess").toString());
    }
}
