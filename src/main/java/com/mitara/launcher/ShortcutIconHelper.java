/*
 * Two static helpers for pinned shortcuts. loadContactPhoto turns an intent's contacts URI into a
 * bitmap for use as a shortcut icon. syncPinnedShortcutsAfterRemove runs after a launcher item is
 * removed. It collects the shortcut ids still on the launcher for the same package and user serial
 * and re-pins exactly that set through LauncherApps. It reads the package, id and serial extras
 * that PinShortcutConfirmActivity writes. Both methods catch any Throwable and then return null or
 * nothing.
 */
package com.mitara.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.ContactsContract;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.handler.ItemDB;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShortcutIconHelper {

    private ShortcutIconHelper() {
    }

    /**
     * Returns null unless the intent has a data URI whose authority contains "contacts". The true
     * flag asks for the high-resolution photo when there is one.
     */
    public static Bitmap loadContactPhoto(Context context, Intent targetIntent) {
        if (context == null || targetIntent == null) {
            return null;
        }
        Uri uri = targetIntent.getData();
        if (uri == null) {
            return null;
        }
        final String authority = uri.getAuthority();
        if (authority == null || authority.indexOf("contacts") < 0) {
            return null;
        }
        InputStream input = null;
        try {
            input = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(),
                    uri,
                    true);
            if (input == null) {
                return null;
            }
            // decodeStream returns null for data it cannot decode, and callers treat that the same
            // as having no photo.
            return BitmapFactory.decodeStream(input);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and close errors are swallowed so they cannot
            // replace the returned bitmap.
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * pinShortcuts replaces a package's pinned set rather than adding to it. Passing only the ids
     * still on the launcher therefore unpins the removed one. Items without the package and id
     * extras are never included.
     */
    public static void syncPinnedShortcutsAfterRemove(Context context, ShortcutInfo removedInfo) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            if (removedInfo == null) {
                return;
            }
            if (context == null) {
                // With no context given, the running Launcher instance is used.
                context = Launcher.getInstance();
            }
            if (context == null) {
                return;
            }
            Intent intent = removedInfo.intent;
            if (intent == null) {
                return;
            }

            final String pkg = intent.getStringExtra(ShortcutLaunchActivity.EXTRA_PACKAGE);
            final String id = intent.getStringExtra(ShortcutLaunchActivity.EXTRA_ID);
            if (pkg == null || id == null) {
                return;
            }
            // The serial is -1 when absent. It is compared as-is in the loop, so items with -1
            // group only with other -1 items.
            final long serial = intent.getLongExtra(ShortcutLaunchActivity.EXTRA_USER_SERIAL, -1);

            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps == null) {
                return;
            }
            UserHandle user = null;
            // A negative serial, or one that no longer maps to a user, falls back to the current
            // process user, the same way ShortcutLaunchActivity does.
            if (serial >= 0) {
                UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (userManager != null) {
                    user = userManager.getUserForSerialNumber(serial);
                }
            }
            if (user == null) {
                user = android.os.Process.myUserHandle();
            }

            // Keep pinned only the other shortcuts of this package and user still present on the launcher
            Map<String, String> ownerWhere = new HashMap<String, String>();
            ownerWhere.put("packageName", pkg);
            List<ShortcutInfo> shortcuts =
                    ItemDB.listShortcuts(ownerWhere);
            ArrayList<String> remaining = new ArrayList<String>();
            if (shortcuts != null) {
                for (ShortcutInfo shortcut : shortcuts) {
                    Intent shortcutIntent = shortcut.intent;
                    if (shortcutIntent == null) {
                        continue;
                    }
                    String itemPkg = shortcutIntent.getStringExtra(ShortcutLaunchActivity.EXTRA_PACKAGE);
                    String itemId = shortcutIntent.getStringExtra(ShortcutLaunchActivity.EXTRA_ID);
                    if (itemId == null) {
                        continue;
                    }
                    if (!pkg.equals(itemPkg)) {
                        continue;
                    }
                    // This skips the removed item's own database row, in case it is still listed
                    // when this runs.
                    if (shortcut.id == removedInfo.id) {
                        continue;
                    }
                    // Only items saved for the same user serial count, because the pin set is per
                    // package and per user.
                    long itemSerial = shortcutIntent.getLongExtra(
                            ShortcutLaunchActivity.EXTRA_USER_SERIAL, -1);
                    if (serial != itemSerial) {
                        continue;
                    }
                    // Several launcher items for the same shortcut give a single id. For example,
                    // ids [a, a, b] become [a, b].
                    if (!remaining.contains(itemId)) {
                        remaining.add(itemId);
                    }
                }
            }

            // An empty list unpins every shortcut of this package for this user, for example when
            // the removed item was the last one.
            launcherApps.pinShortcuts(pkg, remaining, user);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
