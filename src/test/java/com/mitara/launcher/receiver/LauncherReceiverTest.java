/*
 * Sends broadcasts to a started launcher and checks what each changes in the database. update_icon
 * with a JSON list rebuilds a deleted icon row. A malformed list leaves the home description as it
 * was. DOWNLOAD_COMPLETE for an id the download manager does not know removes the launcher's own
 * record. iconRows counts icon rows per item id, and the test polls it because the effects are
 * awaited, not immediate.
 */
package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the system and other apps send the launcher's receiver. */
@RunWith(RobolectricTestRunner.class)
public class LauncherReceiverTest {

    /**
     * Counts the table_icons rows whose owner column equals the given item id, closing the cursor
     * before it returns.
     */
    private static int iconRows(long owner) {
        Cursor c = DatabaseProvider.getInstance().query("table_icons", null, "owner=?",
                new String[] {String.valueOf(owner)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void broadcastsReachTheRunningLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before start so that mail has a cell and an item id once the launcher has
        // loaded.
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> launcher = LauncherHost.start();

        // update_icon: the app's icon is made again from its activity and stored.
        long mail = Utils.getCellByPackageAndComponentName("com.example.mail", "com.example.mail.MailActivity")
                .getItemInfo().id;
        // Deletes mail's stored icon first, so a count of 1 afterwards can only come from the
        // broadcast.
        DatabaseProvider.getInstance().getWritableDatabase().delete("table_icons", "owner=?",
                new String[] {String.valueOf(mail)});
        // The extra is a JSON array of objects with package, component and use keys; here it names
        // the one mail activity.
        app.sendBroadcast(new Intent("com.mitara.launcher.update_icon").putExtra("extra_packagename",
                "[{\"package\":\"com.example.mail\",\"component\":\"com.example.mail.MailActivity\",\"use\":false}]"));
        LauncherHost.runUntil(() -> iconRows(mail) == 1, 5000);
        // A bad update_icon list changes nothing.
        String home = LauncherHost.describeHome();
        app.sendBroadcast(new Intent("com.mitara.launcher.update_icon").putExtra("extra_packagename", "not a list"));
        LauncherHost.runUntil(() -> true, 0);
        // The home description must be identical text before and after the bad list.
        assertEquals(home, LauncherHost.describeHome());

        // DOWNLOAD_COMPLETE of a download the launcher recorded, which the download manager no longer has:
        // the record goes.
        DLRecord record = new DLRecord();
        // The record is written straight into the launcher's table; nothing is enqueued with the
        // DownloadManager.
        record.dl_id = 501;
        record.taskName = "com.example.game";
        DownloadRecordDB.addRecord(record);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 501L));
        LauncherHost.runUntil(() -> DownloadRecordDB.getRecordByDL_ID(501) == null, 5000);

        LauncherHost.stop(launcher);
    }
}
