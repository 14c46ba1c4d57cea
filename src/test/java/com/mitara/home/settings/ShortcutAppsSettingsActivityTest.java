package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.settings.view.ShortcutAppsSettingsActivity;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAppsSettingsActivityTest {

    static LauncherActivityInfo launcherActivity(Context context, ComponentName component, String label, UserHandle user) {
        ActivityInfo info = context.getPackageManager().resolveActivity(
                new Intent().setComponent(component), 0).activityInfo;
        info.nonLocalizedLabel = label;
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(info,
                new IncrementalStatesInfo(false, 1f, 0), user);
        return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
    }

    @Test
    public void theAppsAreListedAndSearchedAndShortcutsNeedTheDefaultHome() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.MailActivity");
        LauncherHost.installApp(mail.getPackageName(), mail.getClassName(), "Mail", false);
        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcherActivity(app, mail, "Mail", Process.myUserHandle()));

        ShortcutAppsSettingsActivity screen = Robolectric.buildActivity(ShortcutAppsSettingsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.shortcut_apps_list);
        LauncherHost.runUntil(() -> list.getAdapter().getCount() == 1, 5000);
        EditText search = screen.findViewById(R.id.shortcut_apps_search);
        search.setText("calc");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.shortcut_apps_no_search_result),
                ((TextView) screen.findViewById(R.id.shortcut_apps_empty)).getText().toString());
        search.setText("mai");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(screen.getString(R.string.shortcut_apps_default_launcher_required), ShadowToast.getTextOfLatestToast());
    }
}
