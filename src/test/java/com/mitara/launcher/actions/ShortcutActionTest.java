package com.mitara.launcher.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.HandlerThread;

import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.handler.ItemDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActionTest {
    private Context context;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        DatabaseProvider.init(context);
    }

    /** Waits until the "DatabaseHandler" thread has handled what was posted to it. */
    private static void waitForDatabaseThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "DatabaseHandler".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    private static List<ShortcutInfo> shortcuts(Intent launch) {
        Map<String, String> where = new HashMap<String, String>();
        where.put("intent", launch.toUri(0));
        return ItemDB.listShortcuts(where);
    }

    private static int iconRows(long owner) {
        Cursor c = DatabaseProvider.getInstance().query("table_icons", new String[] { "light_icon" },
                "owner=?", new String[] { String.valueOf(owner) }, null);
        int count = 0;
        while (c.moveToNext()) {
            assertNotNull(c.getBlob(0));
            count++;
        }
        c.close();
        return count;
    }

    private void install(Intent launch, String name) {
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        ShortcutAction.handleInstallShortcut(context, new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
        waitForDatabaseThread();
    }

    @Test
    public void anInstalledShortcutIsStoredOnceWithItsIconAndAnUninstalledOneIsRemoved() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://chat/1")).setPackage("com.tencent.mm");
        install(launch, "Chat");
        // The same intent again only renames the stored shortcut.
        install(launch, "Chat with Ann");

        List<ShortcutInfo> stored = shortcuts(launch);
        assertEquals(1, stored.size());
        ShortcutInfo shortcut = stored.get(0);
        assertEquals(ItemInfo.ITEM_TYPE_SHORTCUT, shortcut.itemType);
        assertEquals("Chat with Ann", shortcut.title);
        assertEquals("com.tencent.mm", shortcut.packageName);
        assertEquals(1, iconRows(shortcut.id));

        ShortcutAction.handleUninstallShortcut(context, new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Chat"));
        waitForDatabaseThread();

        assertTrue(shortcuts(launch).isEmpty());
        assertEquals(0, iconRows(shortcut.id));
    }
}
