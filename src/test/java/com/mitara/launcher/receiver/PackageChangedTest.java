/*
 * Gives one package two launcher activities, so the started launcher shows two cells: Docs through
 * installApp, and Sheets added to the shadow package manager with a MAIN/LAUNCHER filter. After
 * Sheets is removed and PACKAGE_CHANGED is sent, the test waits until both the cells on screen and
 * the item rows for the package drop to one. It then checks that the one left is Docs.
 */
package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageChangedTest {

    @Test
    public void anActivityTheAppNoLongerShowsLeavesTheHomeScreen() {
        LauncherHost.installApp("com.example.office", "com.example.office.Docs", "Docs", false);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName sheets = new ComponentName("com.example.office", "com.example.office.Sheets");
        // addActivityIfNotPresent only creates the entry; its label and exported flag are set
        // afterwards and written back with addOrUpdateActivity.
        ActivityInfo info = pm.addActivityIfNotPresent(sheets);
        info.nonLocalizedLabel = "Sheets";
        info.exported = true;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // This MAIN/LAUNCHER filter gives the package its second launcher entry, which the count
        // of 2 below depends on.
        pm.addIntentFilterForActivity(sheets, filter);
        LauncherHost.start();
        assertEquals(2, HomeRows.cells("com.example.office").size());

        // The app drops its second launcher activity.
        pm.removeActivity(sheets);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.office")));
        // Screen and database are checked in one condition, as either may be updated before the
        // other.
        LauncherHost.runUntil(() -> HomeRows.cells("com.example.office").size() == 1
                && HomeRows.query("select componentName from table_iteminfos where packageName = ?",
                        "com.example.office").size() == 1, 10000);

        assertEquals("Docs", HomeRows.cells("com.example.office").get(0).getItemInfo().title);
        // Only Docs' component is left in the item table.
        assertEquals("[com.example.office.Docs]", HomeRows.query(
                "select componentName from table_iteminfos where packageName = ?", "com.example.office").toString());
    }
}
