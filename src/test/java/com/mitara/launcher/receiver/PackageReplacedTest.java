/*
 * Reinstalls an app under a new label with red application and activity icons, then sends
 * PACKAGE_ADDED with EXTRA_REPLACING. It checks that the single cell at page 0, cell 2 now shows
 * the new label and that the stored icon is red. ICON_AND_TITLE joins each item row to its icon
 * row by owner id, so one query covers both tables.
 */
package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageReplacedTest {
    /**
     * Rows print as color_info|pageIndex|cellIndex|title, and the inner join leaves out items that
     * have no stored icon.
     */
    private static final String ICON_AND_TITLE = "select c.color_info, i.pageIndex, i.cellIndex, i.title"
            + " from table_iteminfos i join table_icons c on c.owner = i._id where i.packageName = ?";

    @Test
    public void anUpdatedAppShowsItsNewLabelAndIconInItsCell() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.start();
        String before = HomeRows.query(ICON_AND_TITLE, "com.example.mail").toString();
        // Only the tail is checked, as the icon colour before the update is not set by this test;
        // the row text is the failure message.
        assertTrue(before, before.endsWith("|0|2|Mail]"));

        // The new version has another label and a red icon.
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Post", false);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Both the unbadged application icon and the activity icon are red, so whichever one the
        // launcher loads gives red.
        pm.setUnbadgedApplicationIcon("com.example.mail", new ColorDrawable(Color.RED));
        pm.addActivityIcon(new ComponentName("com.example.mail", "com.example.mail.MailActivity"),
                new ColorDrawable(Color.RED));
        // With EXTRA_REPLACING the ADDED broadcast is an update of the installed package; the
        // single-cell assertion below expects no new cell.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail"))
                        .putExtra(Intent.EXTRA_REPLACING, true));
        // Icon and title are awaited one after the other, each with its own limit.
        LauncherHost.runUntil(() -> HomeRows.query(ICON_AND_TITLE, "com.example.mail").toString().startsWith("[RED,"),
                10000);
        LauncherHost.runUntil(() -> "Post".equals(HomeRows.cells("com.example.mail").get(0).getItemInfo().title),
                10000);

        assertEquals(1, HomeRows.cells("com.example.mail").size());
        // -65536 is Color.RED as a signed int; the cell is still page 0, cell 2, now titled Post.
        assertEquals("[RED,-65536,46656,46656|0|2|Post]", HomeRows.query(ICON_AND_TITLE, "com.example.mail").toString());
    }
}
