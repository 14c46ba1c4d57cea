/*
 * Checks that the new-message broadcast puts an unread count on an app's home-screen cell, stores
 * it in table_iteminfos, and clears it again with a count of zero, without touching other apps.
 * The helper builds the broadcast. The test installs two apps, starts the host, and then waits on
 * the cell's item info, since the launcher handles the broadcast asynchronously.
 */
package com.mitara.launcher.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.mitara.launcher.view.Cell;
import com.mitara.smengine.World;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewMessageBroadcastTest {

    /**
     * Sends the broadcast through the Robolectric application. The three extras carry the package,
     * the component and the count, and the component may be null.
     */
    private static void newMessage(String pkg, String cmp, int count) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mitara.launcher.new_message")
                .putExtra("extra_packagename", pkg).putExtra("extra_componentname", cmp)
                .putExtra("extra_message_count", count));
    }

    @Test
    public void theNewMessageBroadcastPutsTheCountOnTheAppsIconAndClearsIt() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.example.notes", "com.example.notes.NotesActivity", "Notes", false);
        LauncherHost.start();
        Cell mail = HomeRows.cells("com.example.mail").get(0);

        newMessage("com.example.mail", "com.example.mail.MailActivity", 12);
        // Polls until the cell's item info holds 12, so the assertions after it see the broadcast
        // already handled.
        LauncherHost.runUntil(() -> mail.getItemInfo().messagesNumber == 12, 10000);
        assertTrue(mail.isShowMessageFlag());
        assertNotNull(World.getInstance().getTextureManager().getTexture("flag_message12"));
        assertEquals("[12]", HomeRows.query("select messagesNumber from table_iteminfos where packageName = ?",
                "com.example.mail").toString());
        // A null component with a count of 0 still clears Mail's count, so the clear here matches
        // by package alone.
        newMessage("com.example.mail", null, 0);
        LauncherHost.runUntil(() -> mail.getItemInfo().messagesNumber == 0, 10000);
        assertEquals("[0]", HomeRows.query("select messagesNumber from table_iteminfos where packageName = ?",
                "com.example.mail").toString());
        // Notes never got a broadcast, so its count is still 0.
        assertEquals(0, HomeRows.cells("com.example.notes").get(0).getItemInfo().messagesNumber);
    }
}
