/*
 * Turns legacy launcher INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts into database events.
 * Both handlers check the action string, read the launch intent from EXTRA_SHORTCUT_INTENT, and
 * build a ShortcutInfo through getShortcutInfo. That method normalizes the launch intent and then
 * has infoFromShortcutIntent pick the icon and title. Installs are forwarded only when the launch
 * intent names a package listed in SUPPORTED_APPS, while uninstalls are forwarded for any package.
 * All members are static and keep no state beyond the logger.
 */
package com.mitara.launcher.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;

import java.util.ArrayList;

public class ShortcutAction {
    private static final LOG log = LOG.getInstance(ShortcutAction.class);

    public static final String WECHAT = "com.tencent.mm";

    /**
     * Package names whose shortcuts handleInstallShortcut accepts; isSupported compares against
     * these by exact string equality.
     */
    public static final String[] SUPPORTED_APPS = {
        WECHAT,
        SystemPreInstallApps.PHONE.pkg,
    };

    /**
     * Returns false for null; otherwise returns true only on an exact, case-sensitive match with
     * an entry of SUPPORTED_APPS.
     */
    public static boolean isSupported(String pkg) {
        if (pkg != null) {
            for (String supportedPkg : SUPPORTED_APPS) {
                if (supportedPkg.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void handleInstallShortcut(Context context, Intent data) {
        String action = data.getAction();
        // Any other action is ignored without logging.
        if("com.android.launcher.action.INSTALL_SHORTCUT".equals(action)) {
            Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (intent == null) {
                log.error("INSTALL_SHORTCUT failed, lose EXTRA_SHORTCUT_INTENT !");
            } else {
                // This resolved name is used only in the log lines below; the title stored on the
                // ShortcutInfo is resolved again inside getShortcutInfo.
                String shortcutName = ensureValidName(context, intent, data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)).toString();
                log.error("handleInstallShortcut [" + shortcutName + "]");
                log.error("lunch intent [" + intent.toUri(0) + "]");
                ShortcutInfo shortcutInfo = getShortcutInfo(context, data, intent);
                if(shortcutInfo == null) {
                    log.error("handleInstallShortcut failed by shortcutInfo is null");
                } else {
                    // Taken from launchIntent.getPackage(), which is null when the shortcut intent
                    // names only a component and never had a package set, so such shortcuts stop
                    // at the check below.
                    String pkg = shortcutInfo.packageName;
                    if (pkg == null) {
                        log.error("handleInstallShortcut return by pkg is null");
                    } else {
                        if (isSupported(pkg)) {
                            // The install event receives its arguments by position: the shortcut
                            // first, then the context.
                            ArrayList<Object> params = new ArrayList<Object>();
                            params.add(shortcutInfo);
                            params.add(context);
                            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_INSTALL_SHORTCUT, null, params);
                        } else {
                            log.error("don't support shortcut [" + pkg + "]");
                        }
                    }
                }
            }
        }
    }

    public static void handleUninstallShortcut(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(action)) {
            Intent launchIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            // Both the name and the launch intent must be present; a missing name rejects the
            // request even though the name is not otherwise read here.
            if (name == null || launchIntent == null) {
                log.error("handleUninstallShortcut return by [" + name + "] [" + launchIntent + "]");
            } else {
                // DatabaseHandler removes every shortcut stored with this intent, taken as the install
                // stored it (a MAIN/LAUNCHER intent with its launch flags).
                ShortcutInfo info = getShortcutInfo(context, intent, launchIntent);
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(info);
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UNINSTALL_SHORTCUT, null, params);
            }
        }
    }

    /**
     * A non-null name is returned as given, even if empty. For null, the label of the activity
     * named by the intent's component is loaded; if the package manager has no such activity, the
     * result is the empty string.
     */
    private static CharSequence ensureValidName(Context context, Intent intent, CharSequence name) {
        if (name == null) {
            name = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = intent.getComponent();
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                name = activityInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // keep the empty name
            }
        }
        return name;
    }

    /**
     * Mutates launchIntent in place before reading from it. An intent with no action becomes
     * ACTION_VIEW, and a MAIN intent carrying CATEGORY_LAUNCHER gains NEW_TASK and
     * RESET_TASK_IF_NEEDED so it opens like an app icon tap. Returns null only when
     * infoFromShortcutIntent does.
     */
    private static ShortcutInfo getShortcutInfo(Context context, Intent data, Intent launchIntent) {
        if (launchIntent.getAction() == null) {
            launchIntent.setAction(Intent.ACTION_VIEW);
        } else if (launchIntent.getAction().equals(Intent.ACTION_MAIN) && launchIntent.getCategories() != null
                && launchIntent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        ShortcutInfo info = infoFromShortcutIntent(context, data);
        if (info == null) {
            return null;
        }
        String packageName = launchIntent.getPackage();
        info.packageName = packageName;
        CharSequence title = info.title;
        // infoFromShortcutIntent leaves title null when the broadcast had no EXTRA_SHORTCUT_NAME;
        // here it falls back to the target activity's label or the empty string.
        title = ensureValidName(context, launchIntent, title);
        info.title = title.toString();
        return info;
    }

    public static boolean isValidShortcutLaunchIntent(Intent intent) {
        return intent == null
                || !Intent.ACTION_MAIN.equals(intent.getAction())
                || intent.getComponent() == null
                || intent.getCategories() == null
                || intent.getCategories().size() != 1
                || !intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                || intent.getExtras() != null
                || !TextUtils.isEmpty(intent.getDataString());
    }

    /**
     * Builds the ShortcutInfo from the broadcast extras without touching the database. The icon is
     * chosen in order: an EXTRA_SHORTCUT_ICON that is a Bitmap, then an
     * EXTRA_SHORTCUT_ICON_RESOURCE loaded from the owning package's resources, then the default
     * shortcut icon, so the returned info always has an icon.
     */
    private static ShortcutInfo infoFromShortcutIntent(Context context, Intent data) {
        Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

        if (intent == null) {
            log.error("Can't construct ShorcutInfo with null intent");
            return null;
        }

        Bitmap icon = null;
        Resources resources = null;
        if (bitmap != null && bitmap instanceof Bitmap) {
            icon = (Bitmap) bitmap;
        } else {
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                try {
                    Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
                    PackageManager packageManager = context.getPackageManager();

                    resources = packageManager.getResourcesForApplication(iconResource.packageName);
                    // With null type and package, getIdentifier expects a fully qualified name of
                    // the form package:type/entry; an unresolved name returns 0.
                    final int id = resources.getIdentifier(iconResource.resourceName, null, null);

                    Drawable drawableIcon = Utils.getShortcutResIcon(resources, id);
                    icon = Utils.drawableToBitmapWithoutShadow(drawableIcon);
                } catch (Exception e) {
                    log.error("Could not load shortcut icon: " + extra);
                }
            }
        }
        ShortcutInfo itemInfo = new ShortcutInfo();
        if (icon == null) {
            Drawable drawableIcon = Utils.getDefaultShortcutIcon();
            icon = Utils.drawableToBitmapWithoutShadow(drawableIcon);
        }
        itemInfo.icon = icon;
        itemInfo.title = title;
        itemInfo.intent = intent;
        return itemInfo;
    }
}
