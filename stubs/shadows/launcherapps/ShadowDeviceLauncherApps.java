/* Stand-in for the device's shortcut service behind LauncherApps, for the tests. */
package launcherapps;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's shortcut service behind LauncherApps (a Robolectric shadow of LauncherApps, registered per
 * test with @Config(shadows=...)). Robolectric's own ShadowLauncherApps keeps only dynamic shortcuts, refuses queries
 * for manifest or pinned ones, drops the shortcuts pinShortcuts names and can't start a shortcut; its activity list and
 * its host-permission switch (setHasShortcutHostPermission: this launcher is the default home) are kept.
 * Here the device's shortcuts are kept per user and package, each dynamic, declared in the manifest and/or pinned:
 * getShortcuts answers by the query's kinds, package, ids and activity; pinShortcuts makes the given ids the pinned
 * set of the package (a shortcut that is then neither pinned, dynamic nor in the manifest is gone); startShortcut
 * starts the shortcut's intents in a new task. As on a device, these need the shortcut-host permission.
 * requestPinShortcut is the system's side of ShortcutManager.requestPinShortcut: the Intent it starts the home's
 * confirm activity with, whose PinItemRequest pins the shortcut once accepted.
 */
@Implements(LauncherApps.class)
public class ShadowDeviceLauncherApps extends ShadowLauncherApps {
    @RealObject private LauncherApps launcherApps;

    /** Each shortcut by user, package and id; its flags say dynamic, manifest, pinned. */
    private static final Map<String, ShortcutInfo> shortcuts = new LinkedHashMap<String, ShortcutInfo>();
    private static Object device;

    /** A new test is a new device (Robolectric calls no @Resetter of a shadow given in @Config). */
    private static Map<String, ShortcutInfo> shortcuts() {
        if (device != RuntimeEnvironment.getApplication()) {
            device = RuntimeEnvironment.getApplication();
            shortcuts.clear();
        }
        return shortcuts;
    }

    private static String key(int userId, String packageName, String id) {
        return userId + "/" + packageName + "/" + id;
    }

    private static void put(ShortcutInfo shortcut, int flag) {
        String key = key(shortcut.getUserId(), shortcut.getPackage(), shortcut.getId());
        ShortcutInfo old = shortcuts().get(key);
        if (old != null) {
            shortcut.addFlags(old.getFlags() & (ShortcutInfo.FLAG_DYNAMIC | ShortcutInfo.FLAG_MANIFEST
                    | ShortcutInfo.FLAG_PINNED));
        }
        shortcut.addFlags(flag);
        shortcuts().put(key, shortcut);
    }

    private void checkHost() {
        if (!hasShortcutHostPermission()) {
            throw new SecurityException("Caller can't access shortcut information");
        }
    }

    /** The app publishes (or updates) a dynamic shortcut. */
    @Override
    public void addDynamicShortcut(ShortcutInfo shortcut) {
        put(shortcut, ShortcutInfo.FLAG_DYNAMIC);
    }

    @Implementation
    @Override
    protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
        checkHost();
        int flags = ReflectionHelpers.getField(query, "mQueryFlags");
        String packageName = ReflectionHelpers.getField(query, "mPackage");
        List<String> ids = ReflectionHelpers.getField(query, "mShortcutIds");
        ComponentName activity = ReflectionHelpers.getField(query, "mActivity");
        if (ids != null && packageName == null) {
            throw new IllegalArgumentException("To query by shortcut ID, package name must also be set");
        }
        List<ShortcutInfo> result = new ArrayList<ShortcutInfo>();
        for (ShortcutInfo shortcut : shortcuts().values()) {
            boolean kind = ((flags & LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC) != 0 && shortcut.isDynamic())
                    || ((flags & LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST) != 0 && shortcut.isDeclaredInManifest())
                    || ((flags & LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED) != 0 && shortcut.isPinned());
            if (kind && shortcut.getUserId() == user.getIdentifier()
                    && (packageName == null || packageName.equals(shortcut.getPackage()))
                    && (ids == null || ids.contains(shortcut.getId()))
                    && (activity == null || activity.equals(shortcut.getActivity()))) {
                result.add(shortcut);
            }
        }
        return result;
    }

    @Implementation
    @Override
    protected void pinShortcuts(String packageName, List<String> shortcutIds, UserHandle user) {
        checkHost();
        for (Iterator<ShortcutInfo> it = shortcuts().values().iterator(); it.hasNext(); ) {
            ShortcutInfo shortcut = it.next();
            if (shortcut.getUserId() != user.getIdentifier() || !shortcut.getPackage().equals(packageName)) {
                continue;
            }
            if (shortcutIds.contains(shortcut.getId()) && shortcut.isEnabled()) {
                shortcut.addFlags(ShortcutInfo.FLAG_PINNED);
            } else {
                shortcut.clearFlags(ShortcutInfo.FLAG_PINNED);
                if (!shortcut.isDynamic() && !shortcut.isDeclaredInManifest()) {
                    it.remove();
                }
            }
        }
    }

    @Implementation
    @Override
    protected void startShortcut(String packageName, String shortcutId, Rect sourceBounds, Bundle startActivityOptions,
            UserHandle user) {
        checkHost();
        ShortcutInfo shortcut = shortcuts().get(key(user.getIdentifier(), packageName, shortcutId));
        if (shortcut == null || !shortcut.isEnabled()) {
            throw new ActivityNotFoundException("Shortcut could not be started");
        }
        Intent[] intents = shortcut.getIntents();
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intents[0].setSourceBounds(sourceBounds);
        Context context = ReflectionHelpers.getField(launcherApps, "mContext");
        context.startActivities(intents, startActivityOptions);
    }

    /** What the system starts the default home with when an app asks to pin this shortcut. */
    public static Intent requestPinShortcut(ShortcutInfo shortcut) {
        return new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(new PinShortcutRequest(shortcut),
                        LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));
    }

    /** The system's pin request: valid until answered; accepting it pins the shortcut. */
    private static final class PinShortcutRequest extends IPinItemRequest.Stub {
        private final ShortcutInfo shortcut;
        private boolean answered;

        PinShortcutRequest(ShortcutInfo shortcut) {
            this.shortcut = shortcut;
        }

        @Override
        public boolean isValid() {
            return !answered;
        }

        @Override
        public boolean accept(Bundle options) {
            if (answered) {
                throw new IllegalStateException("accept() called already");
            }
            answered = true;
            put(shortcut, ShortcutInfo.FLAG_PINNED);
            return true;
        }

        @Override
        public ShortcutInfo getShortcutInfo() {
            return shortcut;
        }

        @Override
        public android.appwidget.AppWidgetProviderInfo getAppWidgetProviderInfo() {
            return null;
        }

        @Override
        public Bundle getExtras() {
            return null;
        }
    }
}
