/*
 * Drives shortcut placement end to end: the legacy INSTALL_SHORTCUT and UNINSTALL_SHORTCUT
 * broadcasts, and a LauncherApps pin request. Each step is checked against the home-screen text
 * from LauncherHost.describeHome, the shortcut rows ItemDB lists, and the icon rows in
 * table_icons. The helpers split the work: broadcast sends a launch intent with a name and a
 * bitmap icon, shortcuts finds rows by the intent's URI string, and iconRows counts icons by owner
 * id. The steps must keep their order, because the uninstall checks reuse the row id read after
 * the install, and the launcher controller is stopped at the end.
 */
package com.mitara.launcher.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Process;

import com.mitara.home.Launcher;
import com.mitara.launcher.PinShortcutConfirmActivity;
import com.mitara.launcher.ShortcutLaunchActivity;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.handler.ItemDB;

import host.LauncherHost;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import launcherapps.ShadowDeviceLauncherApps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Other apps put shortcuts on the home screen: the legacy broadcasts and the system's pin request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceLauncherApps.class)
public class ShortcutActionTest {

    /**
     * Matches rows on the intent's toUri(0) string, so a lookup must use the same intent the
     * broadcast carried.
     */
    private static List<ShortcutInfo> shortcuts(Intent launch) {
        Map<String, String> where = new HashMap<String, String>();
        where.put("intent", launch.toUri(0));
        return ItemDB.listShortcuts(where);
    }

    /**
     * Counts the table_icons rows whose owner is the given item id, closing the cursor before
     * returning.
     */
    private static int iconRows(long owner) {
        Cursor c = DatabaseProvider.getInstance().query("table_icons", new String[] {"light_icon"},
                "owner=?", new String[] {String.valueOf(owner)}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static void broadcast(String action, Intent launch, String name) {
        // A solid green 48x48 bitmap fills the icon extra. It becomes the single icon row counted
        // after the install.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
    }

    /**
     * A MAIN/LAUNCHER intent naming the supported app's launcher activity and package. It checks
     * shortcuts that point at an app's main entry.
     */
    private static Intent main() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI").setPackage("com.tencent.mm");
    }

    /**
     * Entries match as substrings of the home description, so a check such as "Chat [pkg]" would
     * also pass on a longer title ending the same way.
     */
    private static boolean onHome(String entry) {
        return LauncherHost.describeHome().contains(entry);
    }

    @Test
    public void shortcutsOfSupportedAppsAndPinnedOnesReachTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost.installApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "WeChat", false);
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> launcher = LauncherHost.start();

        // INSTALL_SHORTCUT from a supported app: a shortcut cell with its icon; the same intent again renames it.
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://chat/1")).setPackage("com.tencent.mm");
        broadcast("com.android.launcher.action.INSTALL_SHORTCUT", chat, "Chat");
        LauncherHost.runUntil(() -> onHome(") Chat [com.tencent.mm]"), 10000); // not "WeChat [com.tencent.mm]"
        broadcast("com.android.launcher.action.INSTALL_SHORTCUT", chat, "Chat with Ann");
        LauncherHost.runUntil(() -> onHome("Chat with Ann [com.tencent.mm]"), 10000);
        // After two installs with the same intent there is only one row, of shortcut type, with
        // one icon row. The second broadcast renamed that row rather than adding another.
        List<ShortcutInfo> stored = shortcuts(chat);
        assertEquals(1, stored.size());
        assertEquals(ItemInfo.ITEM_TYPE_SHORTCUT, stored.get(0).itemType);
        assertEquals(1, iconRows(stored.get(0).id));
        // Another app's shortcut is not taken.
        Intent compose = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:ann@example.com")).setPackage("com.example.mail");
        // No wait follows this send. The absence of this shortcut is asserted only after the next
        // uninstall has shown on screen, which gives it the same time to appear.
        broadcast("com.android.launcher.action.INSTALL_SHORTCUT", compose, "Write to Ann");

        // UNINSTALL_SHORTCUT removes the cell, its row and its icon.
        broadcast("com.android.launcher.action.UNINSTALL_SHORTCUT", chat, "Chat with Ann");
        LauncherHost.runUntil(() -> !onHome("Chat with Ann"), 10000);
        assertTrue(shortcuts(chat).isEmpty());
        // stored still holds the row read before the uninstall, so its id looks up the icon rows
        // that were just deleted.
        assertEquals(0, iconRows(stored.get(0).id));
        assertFalse(LauncherHost.describeHome().contains("Write to Ann"));
        assertTrue(shortcuts(compose).isEmpty());
        // A MAIN/LAUNCHER shortcut is stored with launch flags; the app's UNINSTALL_SHORTCUT with its own intent removes it.
        broadcast("com.android.launcher.action.INSTALL_SHORTCUT", main(), "WeChat home");
        LauncherHost.runUntil(() -> onHome("WeChat home [com.tencent.mm]"), 10000);
        broadcast("com.android.launcher.action.UNINSTALL_SHORTCUT", main(), "WeChat home");
        LauncherHost.runUntil(() -> !onHome("WeChat home"), 10000);

        // A pinned shortcut (LauncherApps pin request): accepted, placed, and named to ShortcutLaunchActivity.
        Context mail = app.createPackageContext("com.example.mail", 0);
        Bitmap blue = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        android.content.pm.ShortcutInfo pinned = new android.content.pm.ShortcutInfo.Builder(mail, "compose")
                .setShortLabel("Compose").setIcon(Icon.createWithBitmap(blue))
                .setIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))).build();
        // The shadow returns the confirm intent for the pin request. Building
        // PinShortcutConfirmActivity with it accepts the pin, and the activity finishes at once.
        Intent confirm = ShadowDeviceLauncherApps.requestPinShortcut(pinned);
        PinShortcutConfirmActivity activity = Robolectric.buildActivity(PinShortcutConfirmActivity.class, confirm).create().get();
        assertTrue(activity.isFinishing());
        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        // getShortcuts needs the host permission. The pinned-only query then proves the shortcut
        // was accepted under its id, "compose".
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        assertEquals("compose", launcherApps.getShortcuts(new LauncherApps.ShortcutQuery().setPackage("com.example.mail")
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), Process.myUserHandle()).get(0).getId());
        LauncherHost.runUntil(() -> onHome("Compose [com.example.mail]"), 10000);
        Map<String, String> where = new HashMap<String, String>();
        where.put("packageName", "com.example.mail");
        ShortcutInfo saved = null;
        // Keeps the last shortcut row of the mail package. The earlier mail broadcast stored no
        // row, so this one comes from the pin.
        for (ShortcutInfo info : ItemDB.listShortcuts(where)) {
            saved = info;
        }
        assertNotNull(saved);
        // A pinned shortcut is stored with an intent to ShortcutLaunchActivity, whose extras carry
        // the shortcut id and package, not the shortcut's own intent.
        assertEquals(ShortcutLaunchActivity.class.getName(), saved.intent.getComponent().getClassName());
        assertEquals("compose", saved.intent.getStringExtra(ShortcutLaunchActivity.EXTRA_ID));
        assertEquals("com.example.mail", saved.intent.getStringExtra(ShortcutLaunchActivity.EXTRA_PACKAGE));

        LauncherHost.stop(launcher);
    }
}
