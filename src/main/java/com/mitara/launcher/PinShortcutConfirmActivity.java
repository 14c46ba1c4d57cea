/*
 * Handles a system request to pin a shortcut on Android O and later. It reads the shortcut from
 * the launching intent and builds a launcher item whose intent targets ShortcutLaunchActivity,
 * carrying the package, shortcut id and user serial as extras. It then picks an icon, accepts the
 * request, and passes the item and this activity to DatabaseUpdater as an install-shortcut event.
 * The finally block calls finish() on every return and on any exception, so the activity never
 * stays open.
 */
package com.mitara.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.PinItemRequest;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.Utils;

import java.util.ArrayList;

public class PinShortcutConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // PinItemRequest and the LauncherApps shortcut calls exist only from API 26, so older
            // devices just finish.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }

            LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps == null) {
                return;
            }

            PinItemRequest request = launcherApps.getPinItemRequest(getIntent());
            // A request that is no longer valid cannot be accepted, so it is dropped before any
            // work is done.
            if (request == null || !request.isValid()) {
                return;
            }
            // Widget pin requests reach the same entry point, and only shortcut requests are
            // handled.
            if (request.getRequestType() != PinItemRequest.REQUEST_TYPE_SHORTCUT) {
                return;
            }

            ShortcutInfo shortcut = request.getShortcutInfo();
            if (shortcut == null) {
                return;
            }
            final String pkg = shortcut.getPackage();
            final String shortcutId = shortcut.getId();
            if (pkg == null || shortcutId == null) {
                return;
            }

            // The label falls back from the short label to the long label and then to the raw
            // shortcut id, so the title set below is never null.
            CharSequence label = shortcut.getShortLabel();
            if (label == null) {
                label = shortcut.getLongLabel();
            }
            if (label == null) {
                label = shortcutId;
            }

            Intent launchIntent = new Intent();
            // The stored intent points at this app's own trampoline, not at the shortcut itself. A
            // pinned shortcut is started through LauncherApps.startShortcut, using the extras put
            // here.
            launchIntent.setClassName(getPackageName(), ShortcutLaunchActivity.class.getName());
            launchIntent.putExtra(ShortcutLaunchActivity.EXTRA_PACKAGE, pkg);
            launchIntent.putExtra(ShortcutLaunchActivity.EXTRA_ID, shortcutId);
            // A serial of -1 means the user is unknown. ShortcutLaunchActivity and
            // syncPinnedShortcutsAfterRemove then fall back to the current process user.
            long userSerial = -1L;
            UserHandle user = shortcut.getUserHandle();
            UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            if (userManager != null && user != null) {
                userSerial = userManager.getSerialNumberForUser(user);
            }
            launchIntent.putExtra(ShortcutLaunchActivity.EXTRA_USER_SERIAL, userSerial);

            // Icons are tried in order. First comes the contact photo when the shortcut intent has
            // a contacts URI. Next is the system shortcut icon at density 0, then the default
            // shortcut icon, each normalized into a bitmap.
            Bitmap iconBitmap = ShortcutIconHelper.loadContactPhoto(this, shortcut.getIntent());
            if (iconBitmap == null) {
                Drawable iconDrawable = launcherApps.getShortcutIconDrawable(shortcut, 0);
                if (iconDrawable != null) {
                    iconBitmap = Utils.drawableToNormalizedShortcutBitmap(iconDrawable);
                }
            }
            if (iconBitmap == null) {
                iconBitmap = Utils.drawableToNormalizedShortcutBitmap(Utils.getDefaultShortcutIcon());
            }

            com.mitara.launcher.data.ShortcutInfo shortcutInfo = new com.mitara.launcher.data.ShortcutInfo();
            shortcutInfo.packageName = pkg;
            shortcutInfo.title = label.toString();
            shortcutInfo.intent = launchIntent;
            shortcutInfo.icon = iconBitmap;

            // The request is accepted only after the item is fully built, so an exception above
            // leaves it unaccepted. If the system refuses it, nothing is written.
            if (!request.accept()) {
                return;
            }

            // The event data is a positional list: the launcher shortcut item first, then this
            // activity.
            ArrayList<Object> data = new ArrayList<Object>();
            data.add(shortcutInfo);
            data.add(this);
            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_INSTALL_SHORTCUT, null,
                    data);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            finish();
        }
    }
}
