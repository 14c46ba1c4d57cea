/*
 * Adds a managed work profile with user id 10 whose launcher apps include a Mail activity labelled
 * Work Mail, then starts the launcher. The first switch on the profile apps screen starts off.
 * Turning it on must add Work Mail to the home screen description. Turning it off must remove it
 * again while the row stays visible.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.ViewGroup;
import com.mitara.home.R;
import com.mitara.home.settings.view.ProfileAppsSettingsActivity;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUserManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileAppsSettingsActivityTest {

    @Test
    public void anAppOfTheOtherProfileIsAddedToTheHomeScreenAndRemovedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.MailActivity");
        LauncherHost.installApp(mail.getPackageName(), mail.getClassName(), "Mail", false);
        UserHandle work = UserHandle.of(10);
        // The profile is registered both as a profile of user 0 and as a user profile handle.
        shadowOf(app.getSystemService(UserManager.class)).addProfile(0, 10, "Work", ShadowUserManager.FLAG_MANAGED_PROFILE);
        shadowOf(app.getSystemService(UserManager.class)).addUserProfile(work);
        // The activity comes from a helper in the shortcut apps test and is listed under the work
        // handle with its own label.
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(work,
                ShortcutAppsSettingsActivityTest.launcherActivity(app, mail, "Work Mail", work));
        LauncherHost.start();

        ProfileAppsSettingsActivity screen = Robolectric.buildActivity(ProfileAppsSettingsActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.profile_apps_list);
        SettingItemSwitch row = (SettingItemSwitch) list.getChildAt(0);
        assertFalse(row.getSwitch().isChecked());
        row.getSwitch().setChecked(true);
        // The description pairs each label with its package in brackets, so "Work Mail" tells the
        // work copy apart from the personal Mail of the same package.
        LauncherHost.runUntil(() -> LauncherHost.describeHome().contains("Work Mail [com.example.mail]"), 10000);

        row.getSwitch().setChecked(false);
        LauncherHost.runUntil(() -> !LauncherHost.describeHome().contains("Work Mail [com.example.mail]"), 10000);
        // The row must stay on screen after the removal, so the switch can be turned on again.
        assertTrue(row.isShown());
    }
}
