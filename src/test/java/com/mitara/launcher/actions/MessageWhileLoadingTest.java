/*
 * Sends a new-message broadcast for the mail app before LauncherHost.start, then waits for the
 * mail cell to show 4 and checks the same count in table_iteminfos.
 */
package com.mitara.launcher.actions;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageWhileLoadingTest {

    @Test
    public void aCountSentBeforeTheHomeScreenIsLoadedShowsOnceItIs() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        // The message comes while the launcher is still starting: it is kept until the loading is complete.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mitara.launcher.new_message")
                .putExtra("extra_packagename", "com.example.mail").putExtra("extra_message_count", 4));
        // Starting only after the broadcast is what makes the message arrive ahead of the loading.
        LauncherHost.start();

        LauncherHost.runUntil(() -> HomeRows.cells("com.example.mail").get(0).getItemInfo().messagesNumber == 4, 10000);
        // HomeRows.query returns the rows as a list, so one row holding 4 reads "[4]".
        assertEquals("[4]", HomeRows.query("select messagesNumber from table_iteminfos where packageName = ?",
                "com.example.mail").toString());
    }
}
