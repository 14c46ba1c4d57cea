/*
 * Exercises the sync path for the number-flag white list. A finish broadcast names a config, and
 * the launcher queries the data sync app's provider for it. It stores the name, md5 and data in
 * sync_configuration, updates NumFlagWhiteList.WHITE_ARR, and answers with a feedback broadcast
 * carrying the md5. SyncDatas answers that query and is registered under com.mitara.datasync
 * before the broadcast is sent, so the launcher finds it when it handles the broadcast.
 */
package com.mitara.launcher.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import host.HomeRows;
import host.LauncherHost;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class NumFlagWhiteListTest {

    /** The data sync app's provider: the synced data of each name, with its md5. */
    public static class SyncDatas extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"name", "md5", "data"});
            if ("launcher_number_flag_white_list".equals(args[0])) {
                cursor.addRow(new Object[] {args[0], "md5-1",
                        "[\"com.example.mail\"]".getBytes(StandardCharsets.UTF_8)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aSyncedWhiteListIsStoredAndAcknowledged() {
        LauncherHost.start();
        ShadowContentResolver.registerProviderInternal("com.mitara.datasync", new SyncDatas());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.providers.downloads.ACTION_SYNC_DATA_FINISH")
                        .putExtra("name", "launcher_number_flag_white_list"));
        // Waits until a row with an md5 exists, because the query and the store run after the
        // broadcast is handled asynchronously.
        LauncherHost.runUntil(() -> !HomeRows.query("select md5 from sync_configuration").isEmpty(), 10000);

        // cast(data as text) turns the stored blob back into its JSON text, so the whole row
        // compares as one string.
        assertEquals("[launcher_number_flag_white_list|md5-1|[\"com.example.mail\"]]",
                HomeRows.query("select name, md5, cast(data as text) from sync_configuration").toString());
        assertTrue(Arrays.asList(NumFlagWhiteList.WHITE_ARR).contains("com.example.mail"));
        // An entry that the synced data did not carry is also present in the array after the sync.
        assertTrue(Arrays.asList(NumFlagWhiteList.WHITE_ARR).contains("com.tencent.mm"));
        Intent feedback = null;
        // Keeps the last feedback broadcast among all sent ones. If none was sent, feedback stays
        // null and the md5 assertion below fails with a NullPointerException.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.providers.downloads.ACTION_SYNC_DATA_FINISH_FEEDBACK".equals(sent.getAction())) {
                feedback = sent;
            }
        }
        assertEquals("md5-1", feedback.getStringExtra("md5"));
    }
}
