/*
 * Trampoline activity launched by pinned-shortcut items. It reads the package, shortcut id and
 * user serial from its intent and maps the serial back to a UserHandle. It then starts the
 * shortcut through LauncherApps, and the finally block always finishes it.
 */
package com.mitara.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

public class ShortcutLaunchActivity extends Activity {
    /**
     * These extra keys are shared with PinShortcutConfirmActivity and ShortcutIconHelper. Changing
     * them breaks items already stored with the old keys.
     */
    public static final String EXTRA_PACKAGE = "smartisan.shortcut.package";
    public static final String EXTRA_ID = "smartisan.shortcut.id";
    public static final String EXTRA_USER_SERIAL = "smartisan.shortcut.user_serial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String pkg = getIntent().getStringExtra(EXTRA_PACKAGE);
            String id = getIntent().getStringExtra(EXTRA_ID);
            long serial = getIntent().getLongExtra(EXTRA_USER_SERIAL, -1);
            if (pkg == null || id == null) {
                return;
            }

            UserHandle user = null;
            UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            // A negative serial, or one whose user no longer exists, falls back to the current
            // process user.
            if (userManager != null && serial >= 0) {
                user = userManager.getUserForSerialNumber(serial);
            }
            if (user == null) {
                user = android.os.Process.myUserHandle();
            }

            LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps == null) {
                return;
            }
            // No source bounds and no start options are passed.
            launcherApps.startShortcut(pkg, id, null, null, user);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            finish();
        }
    }
}
