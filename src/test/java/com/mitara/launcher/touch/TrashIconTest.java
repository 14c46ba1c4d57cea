/*
 * Drags icons onto the dock's trash and checks three outcomes. A system app shows a toast and
 * keeps its cell, and a removable app starts a delete intent whose data is the package URI. The
 * weather app starts no activity; instead a dialog opens whose positive button removes both its
 * cell and its launcher.db row. Every drag goes through toTrash, which long-presses, moves,
 * releases and runs 1.5 s of frames.
 */
package com.mitara.launcher.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import com.mitara.launcher.view.MainView;
import host.Finger;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrashIconTest {

    @Test
    public void iconsDroppedOnTheTrashAreUninstalled() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.android.camera2", "com.android.camera.CameraLauncher", "Camera", true);
        LauncherHost.start();
        Finger.frames(3000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Draining the queue here makes the delete intent read later the first one started by a
        // drag.
        while (app.getNextStartedActivity() != null) {
            // what the start left (the permission request)
        }

        // a system app can't be removed: a toast, and it stays
        toTrash("com.android.camera2");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(Finger.cell("com.android.camera2"));

        // a removable app goes to the system's uninstaller
        toTrash("com.example.mail");
        Intent delete = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.fromParts("package", "com.example.mail", null), delete.getData());

        // an embedded app (the weather app) goes through the launcher's own dialog, whose OK removes it
        toTrash("com.mitara.weather");
        assertNull(app.getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for up to 10000 ms of frames and checks both the scene cell and the launcher.db
        // row, so the test passes only when the removal has reached both the view and the
        // database.
        Finger.framesUntil(() -> Finger.cell("com.mitara.weather") == null
                && HomeRows.query("SELECT title FROM table_iteminfos WHERE packageName = ?", "com.mitara.weather").isEmpty(), 10000);
    }

    private static void toTrash(String pkg) {
        Finger finger = new Finger();
        float[] from = Finger.screenPoint(Finger.cell(pkg));
        // The long press picks the icon up, and the move then carries it from its own point to the
        // trash's point before the finger is released over the trash.
        finger.longPress(from);
        float[] trash = Finger.screenPoint(MainView.getInstance().getDockView().getTrashView());
        finger.moveTo(from, trash, 10, 800);
        finger.up(trash[0], trash[1]);
        Finger.frames(1500);
    }
}
