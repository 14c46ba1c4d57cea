package com.mitara.launcher.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import host.Finger;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ShortcutCellTest {

    /**
     * A shortcut that an app put on the home screen (INSTALL_SHORTCUT) opens its own intent when tapped; dropped on the
     * trash it goes through the launcher's uninstall dialog (UninstallApp), whose OK removes the shortcut's row and cell
     * only; the system's uninstaller is not asked to remove the app the shortcut belongs to.
     */
    @Test
    public void aShortcutCellStartsItsIntentAndLeavesByTheTrash() {
        LauncherHost.installApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "WeChat", false);
        ActivityController<Launcher> launcher = LauncherHost.start();
        Finger.frames(3000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://chat/1")).setPackage("com.tencent.mm");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, chat).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Chat")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        Finger.framesUntil(() -> shortcut() != null, 10000);
        Finger.frames(1000);
        while (app.getNextStartedActivity() != null) {
            // what the start left (the permission request)
        }

        // a tap starts the shortcut's own intent
        new Finger().tap(Finger.screenPoint(shortcut()));
        Finger.frames(600);
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("weixin://chat/1"), started.getData());
        launcher.pause().resume();
        Finger.frames(600);

        // onto the trash: the launcher asks, and OK removes the shortcut, not the app
        Finger finger = new Finger();
        float[] from = Finger.screenPoint(shortcut());
        finger.longPress(from);
        float[] trash = Finger.screenPoint(MainView.getInstance().getDockView().getTrashView());
        finger.moveTo(from, trash, 10, 800);
        finger.up(trash[0], trash[1]);
        Finger.frames(1500);
        assertNull(app.getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Finger.framesUntil(() -> shortcut() == null
                && HomeRows.query("SELECT title FROM table_iteminfos WHERE itemType = 1").isEmpty(), 10000);
        assertNotNull(Finger.cell("com.tencent.mm"));
        LauncherHost.stop(launcher);
    }

    /** The shortcut's cell on the pages, or null. */
    private static Cell shortcut() {
        for (Page page : MainView.getInstance().getPageView().getAllPages()) {
            for (Cell cell : page.getAllNonEmptyCellList()) {
                ItemInfo info = cell.getItemInfo();
                if (info != null && info.itemType == ItemInfo.ITEM_TYPE_SHORTCUT) {
                    return cell;
                }
            }
        }
        return null;
    }
}
