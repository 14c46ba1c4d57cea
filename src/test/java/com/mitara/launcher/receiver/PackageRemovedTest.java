package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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
        assertEquals(1, HomeRows.cells("com.example.mail").size());
        String id = HomeRows.cells("com.example.mail").get(0).getItemInfo().id + "";

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.mail");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        LauncherHost.runUntil(() -> HomeRows.cells("com.example.mail").isEmpty()
                && HomeRows.query("select _id from table_iteminfos where packageName = ?", "com.example.mail")
                        .isEmpty(), 10000);

        assertEquals(1, HomeRows.cells("com.example.notes").size());
        assertTrue(HomeRows.query("select _id from table_icons where owner = ?", id).isEmpty());
        assertEquals(1, HomeRows.query("select _id from table_iteminfos where packageName = ?", "com.example.notes")
                .size());
    }
}
