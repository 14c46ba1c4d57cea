/*
 * Checks the redirect-icon store through the static RedirectIconDB methods. Each test first opens
 * the database, then writes rows with the icon() builder or the settings setters and reads them
 * back through the query methods. The tests show four things. Rows are keyed by package plus
 * activity name. A second write for the same activity replaces the first. The bulk table read with
 * false returns entries without icon bytes. Removing a package deletes only that package's rows.
 */
package com.mitara.launcher.data.redirectIcon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitara.launcher.data.DatabaseProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RedirectIconDBTest {

    @Before
    public void openDatabase() {
        // Runs before each test so that the static RedirectIconDB calls below find the database
        // provider already set up with the Robolectric application.
        DatabaseProvider.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Every entry gets the same package, so only owner id, activity name, md5 and bytes vary
     * between calls; useImprovedAppIcon is set true so the first test can check the flag survives
     * the write.
     */
    private static RedirectIconInfo icon(long owner, String cmp, String md5, byte[] data) {
        RedirectIconInfo info = new RedirectIconInfo();
        info.ownerId = owner;
        info.packageName = "com.example.mail";
        info.componentName = cmp;
        info.md5 = md5;
        info.iconData = data;
        info.useImprovedAppIcon = true;
        return info;
    }

    @Test
    public void keepsOneRowPerActivityAndFindsItByOwnerOrName() {
        RedirectIconDB.updateIcon(icon(7, "com.example.mail.Inbox", "a", new byte[] { 1 }));
        // Same owner and activity with a new md5 and new bytes: the test expects this to replace
        // the row written above, not add a second one.
        RedirectIconDB.updateIcon(icon(7, "com.example.mail.Inbox", "b", new byte[] { 2, 3 }));

        Map<String, RedirectIconInfo> all = RedirectIconDB.getIconTableData(false);
        assertEquals(1, all.size());
        // The map key joins package and activity with a semicolon.
        RedirectIconInfo stored = all.get("com.example.mail;com.example.mail.Inbox");
        assertEquals("b", stored.md5);
        assertTrue(stored.useImprovedAppIcon);
        // The read with false gives no icon bytes; the bytes are fetched separately with
        // getRedirectIcon below.
        assertNull(stored.iconData);

        // Lookups by owner id 7 and by package plus activity reach the same row and both return
        // the second write's bytes {2, 3}.
        assertArrayEquals(new byte[] { 2, 3 }, RedirectIconDB.getRedirectIcon(7));
        assertArrayEquals(new byte[] { 2, 3 },
                RedirectIconDB.getRedirectIcon("com.example.mail", "com.example.mail.Inbox"));
        // An owner with no row yields null, not an empty array.
        assertNull(RedirectIconDB.getRedirectIcon(8));
    }

    @Test
    public void settingsChoicesAreKeptForActivitiesWithoutARow() {
        // No updateIcon came first, so these setters must create the row themselves, and the
        // second must keep the first one's drawable name, leaving exactly one row.
        RedirectIconDB.updateIconDrawableName("com.example.mail", "com.example.mail.Inbox", "ic_mail_blue");
        RedirectIconDB.updateIconStatus("com.example.mail", "com.example.mail.Inbox", false);

        RedirectIconInfo stored = RedirectIconDB.getRedirectIconInfo("com.example.mail", "com.example.mail.Inbox");
        assertEquals("ic_mail_blue", stored.drawableName);
        assertFalse(stored.useImprovedAppIcon);
        assertEquals(1, RedirectIconDB.listAllInfo().size());
    }

    @Test
    public void removingAPackageDropsOnlyItsRows() {
        RedirectIconDB.updateIcon(icon(7, "com.example.mail.Inbox", "a", new byte[] { 1 }));
        RedirectIconInfo other = icon(9, "com.example.maps.Main", "c", new byte[] { 4 });
        other.packageName = "com.example.maps";
        RedirectIconDB.updateIcon(other);

        RedirectIconDB.cleanIllegalIconByPackageName("com.example.mail");

        // Only the mail row is gone; the maps row, a different package, is still listed.
        assertTrue(RedirectIconDB.list("com.example.mail", true).isEmpty());
        assertEquals(1, RedirectIconDB.list("com.example.maps", true).size());
    }
}
