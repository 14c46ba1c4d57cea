/*
 * Locks the page at index 4 in the overview's edit mode by marking it as waiting and delivering an
 * OK result for the lock-password request, then runs and confirms the install-time sort.
 * Afterwards the page at index 4 must keep the same app list and stay locked, both in the scene
 * and as status 2 in table_pageinfos.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockedPageSortTest {

    private static String firstPageApps() {
        return MainView.getInstance().getPageView().getAllPages().get(1).getAppsPackageNameList().toString();
    }

    /** A page locked beyond the overview's first screen (index 4) keeps its apps and its lock through a confirmed sort. */
    @Test
    public void aLockedPageBeyondTheFirstScreenStaysLockedAfterASort() throws Exception {
        for (int i = 0; i < 40; i++) {
            String app = String.format("com.example.app%02d", i);
            // Since gcd(7, 40) is 1, the forty titles are all different: app01 gets T7 and app06
            // gets T2. The 3 ms sleep keeps the install times apart.
            LauncherHost.installApp(app, app + ".Main", "T" + (i * 7 % 40), false);
            Thread.sleep(3);
        }
        ActivityController<Launcher> controller = LauncherHost.start();
        HomeSteps.toMultiPageMode();
        HomeSteps.tapSettingButton(true);
        Page locked = MainView.getInstance().getPageView().getAllPages().get(4);
        String apps = locked.getAppsPackageNameList().toString();
        String status = "SELECT status FROM table_pageinfos WHERE pageIndex = 4";
        MainView.getInstance().getPageView().setWaitingToLockPage(locked);
        controller.get().onActivityResult(Launcher.REQUEST_CODE_LOCK_PASSWORD, Activity.RESULT_OK, new Intent());
        // HomeSteps.rows ends each row with a newline, so a single status of 2 reads as "2\n".
        HomeSteps.until(() -> "2\n".equals(HomeSteps.rows(status)), 3000);

        String first = firstPageApps();
        DockView dock = MainView.getInstance().getDockView();
        HomeSteps.tap(dock.mApplyInstallTimeSortButton);
        // A change in page 1's app list shows that the sort has reached the scene before the
        // confirm button is tapped.
        HomeSteps.until(() -> !first.equals(firstPageApps()) && !StatusManager.getInstance().getLauncherStatus(1048576), 5000);
        HomeSteps.tap(dock.mSortConfirmButton);
        HomeSteps.until(() -> !StatusManager.getInstance().getLauncherStatus(524288), 3000);

        Page page = MainView.getInstance().getPageView().getAllPages().get(4);
        assertEquals(apps, page.getAppsPackageNameList().toString());
        assertTrue(page.isPageLock());
        HomeSteps.until(() -> "2\n".equals(HomeSteps.rows(status)), 3000);

        LauncherHost.stop(controller);
    }
}
