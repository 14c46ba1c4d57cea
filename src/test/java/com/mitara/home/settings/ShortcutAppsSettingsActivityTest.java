/*
 * Sets up an installed app with one dynamic shortcut through the shadowed LauncherApps, then
 * drives the shortcut-apps settings screen. Its list loads the app, and the search field filters
 * it. Tapping the app is refused with a toast until the launcher holds the shortcut host
 * permission. With the permission, the tap opens a dialog of the app's shortcuts, and choosing the
 * first pins it and puts a cell on the home screen. ShadowDeviceLauncherApps is added as a shadow
 * for the whole class.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.settings.view.ShortcutAppsSettingsActivity;
import host.LauncherHost;
import java.util.List;
import launcherapps.ShadowDeviceLauncherApps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceLauncherApps.class)
public class ShortcutAppsSettingsActivityTest {

    /**
     * Builds a LauncherActivityInfo for a component the package manager already knows, for the
     * shadow's addActivity; ReflectionHelpers reaches its (Context, LauncherActivityInfoInternal)
     * constructor.
     */
    static LauncherActivityInfo launcherActivity(Context context, ComponentName component, String label, UserHandle user) {
        // resolveActivity gives null for an unknown component, so installApp must run before this
        // helper is called.
        ActivityInfo info = context.getPackageManager().resolveActivity(
                new Intent().setComponent(component), 0).activityInfo;
        // Setting nonLocalizedLabel makes the given text the activity's label.
        info.nonLocalizedLabel = label;
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(info,
                new IncrementalStatesInfo(false, 1f, 0), user);
        return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
    }

    @Test
    public void theAppsAreListedAndSearchedAndAPickedShortcutIsPinnedToTheHomeScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.MailActivity");
        LauncherHost.installApp(mail.getPackageName(), mail.getClassName(), "Mail", false);
        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcherActivity(app, mail, "Mail", Process.myUserHandle()));
        // The shortcut is built under the mail package's context so it belongs to that package; it
        // carries a mailto ACTION_SENDTO intent and a 48×48 bitmap icon.
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(app.createPackageContext("com.example.mail", 0),
                "compose").setShortLabel("Compose").setIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
                .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))).build());
        LauncherHost.start();

        ShortcutAppsSettingsActivity screen = Robolectric.buildActivity(ShortcutAppsSettingsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.shortcut_apps_list);
        // The list fills asynchronously; a count of one means the mail app was found.
        LauncherHost.runUntil(() -> list.getAdapter().getCount() == 1, 5000);
        EditText search = screen.findViewById(R.id.shortcut_apps_search);
        // "calc" matches nothing, so the adapter empties and the empty view must show the
        // no-result text.
        search.setText("calc");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.shortcut_apps_no_search_result),
                ((TextView) screen.findViewById(R.id.shortcut_apps_empty)).getText().toString());
        // "mai" matches the app again; idling the looper lets the list lay out its row so
        // getChildAt(0) has a view to click.
        search.setText("mai");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();

        // Without shortcut host permission the tap only shows the toast saying the launcher must
        // be the default home.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(screen.getString(R.string.shortcut_apps_default_launcher_required), ShadowToast.getTextOfLatestToast());

        // As the default home: the app's shortcut is picked, pinned, and put on the home screen.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tap now shows a list dialog of the app's shortcuts; item 0 is the only one, with id
        // compose.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(screen.getString(R.string.shortcut_apps_added), ShadowToast.getTextOfLatestToast());
        // The home description lists the new cell by label and package; the test waits, with a
        // 10000 limit, for it.
        LauncherHost.runUntil(() -> LauncherHost.describeHome().contains("Compose [com.example.mail]"), 10000);
        // The pinned query checks that the pick went through LauncherApps as well as onto the home
        // screen.
        List<ShortcutInfo> pinned = launcherApps.getShortcuts(new LauncherApps.ShortcutQuery().setPackage("com.example.mail")
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), Process.myUserHandle());
        assertEquals(1, pinned.size());
        assertEquals("compose", pinned.get(0).getId());
    }
}
