/*
 * Exercises the content provider at the badge Uri. The calling package is set on the provider's
 * shadow, and setAppBadgeCount through ContentResolver.call must update that package's home cell
 * and its messagesNumber row while the other app stays at 0. A negative count gets a null result,
 * and a zero count clears the badge. HomeRows reads both the cells and table_iteminfos.
 */
package com.mitara.launcher.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.Bundle;
import com.mitara.launcher.view.Cell;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BadgeProviderTest {
    private static final Uri BADGE = Uri.parse("content://com.android.badge/badge");

    /**
     * Calls the provider's setAppBadgeCount method with the count under app_badge_count; the test
     * treats a null Bundle as a refused call.
     */
    private static Bundle setAppBadgeCount(int count) {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", count);
        return RuntimeEnvironment.getApplication().getContentResolver().call(BADGE, "setAppBadgeCount", null, extras);
    }

    /**
     * Returns the mail app's messagesNumber rows as a list string, so one row holding 7 reads
     * "[7]".
     */
    private static String row() {
        return HomeRows.query("select messagesNumber from table_iteminfos where packageName = ?", "com.example.mail")
                .toString();
    }

    @Test
    public void anAppSetsAndClearsItsOwnBadgeThroughTheBadgeProvider() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.example.notes", "com.example.notes.NotesActivity", "Notes", false);
        LauncherHost.start();
        // The mail app is the caller: the count is for its icon, whatever it asks.
        ContentProvider provider = ShadowContentResolver.getProvider(BADGE);
        // The provider takes the package from the caller, so this shadow setting decides which
        // icon is updated.
        shadowOf(provider).setCallingPackage("com.example.mail");

        assertNotNull(setAppBadgeCount(7));
        // The count reaches the cell asynchronously, so the test waits, with a 10000 limit, before
        // checking the flag and the row.
        LauncherHost.runUntil(() -> HomeRows.cells("com.example.mail").get(0).getItemInfo().messagesNumber == 7, 10000);
        Cell cell = HomeRows.cells("com.example.mail").get(0);
        assertTrue(cell.isShowMessageFlag());
        assertEquals("[7]", row());
        // The notes app must stay at 0, showing the count went only to the caller.
        assertEquals(0, HomeRows.cells("com.example.notes").get(0).getItemInfo().messagesNumber);

        // A negative count is refused and changes nothing.
        assertNull(setAppBadgeCount(-1));
        // Zero is accepted and must bring both the cell and the row back to 0.
        assertNotNull(setAppBadgeCount(0));
        LauncherHost.runUntil(() -> cell.getItemInfo().messagesNumber == 0, 10000);
        assertEquals("[0]", row());
    }
}
