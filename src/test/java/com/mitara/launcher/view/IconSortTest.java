/*
 * Tests the dock's install-time sort in the overview's edit mode, cancelling it once and
 * confirming it once. screenOrder and dbOrder list the example apps on pages from index 1 on, read
 * from the scene and from launcher.db, in page and cell order. installOrder gives the expected
 * sorted form. After each tap the test waits for launcher status flags to clear, then checks that
 * the cancel restores both screen and database and that the confirm saves the sorted order.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IconSortTest {
    private static final int APPS = 13;

    /** The example apps on the pages after the first (the sort keeps the first page), page by page, cell by cell. */
    private static String screenOrder() {
        StringBuilder out = new StringBuilder();
        java.util.List<Page> pages = MainView.getInstance().getPageView().getAllPages();
        for (Page page : pages.subList(1, pages.size())) {
            java.util.List<Cell> cells = new java.util.ArrayList<>(page.getAllNonEmptyCellList());
            cells.sort(java.util.Comparator.comparingInt(Cell::getCellIndex));
            for (Cell cell : cells) {
                if (cell.getItemInfo() != null && cell.getItemInfo().packageName.startsWith("com.example.")) {
                    // substring(12) drops the twelve characters of "com.example.", which matches
                    // the SQL substr(packageName, 13) because SQL positions start at 1.
                    out.append(cell.getItemInfo().packageName.substring(12)).append(' ');
                }
            }
        }
        return out.toString().trim();
    }

    private static String dbOrder() {
        return HomeSteps.rows("SELECT substr(packageName, 13) FROM table_iteminfos WHERE packageName LIKE 'com.example.%'"
                + " AND pageIndex >= 1 ORDER BY pageIndex, cellIndex").replace('\n', ' ').trim();
    }

    /** The same apps in the order they were installed. */
    private static String installOrder(String apps) {
        java.util.List<String> list = new java.util.ArrayList<>(java.util.Arrays.asList(apps.split(" ")));
        // The zero-padded names make a plain string sort equal the install order, so app02 comes
        // before app10.
        java.util.Collections.sort(list);
        return String.join(" ", list);
    }


    /** Dock sort buttons in the overview's edit mode (their touch listener): a sort by install time cancelled (order restored), then one confirmed (saved). */
    @Test
    public void aSortByInstallTimeIsCancelledThenOneIsConfirmed() throws Exception {
        // installed in the order app00, app01, ... under titles that don't follow it
        for (int i = 0; i < APPS; i++) {
            String app = String.format("app%02d", i);
            // Because 7 and 13 share no factor, i * 7 % 13 gives each app a different title: app01
            // gets T7 and app02 gets T1, so the titles do not follow install order. The 3 ms sleep
            // keeps the install times apart.
            LauncherHost.installApp("com.example." + app, "com.example." + app + ".Main", "T" + (i * 7 % APPS), false);
            Thread.sleep(3);
        }
        ActivityController<Launcher> controller = LauncherHost.start();
        String before = screenOrder();
        String sorted = installOrder(before);
        // This is a precondition: if the starting layout were already in install order, the sort
        // would change nothing and the test would prove nothing.
        assertNotEquals(sorted, before);
        HomeSteps.toMultiPageMode();
        HomeSteps.tapSettingButton(true);
        DockView dock = MainView.getInstance().getDockView();

        HomeSteps.tap(dock.mApplyInstallTimeSortButton);
        HomeSteps.until(() -> sorted.equals(screenOrder()) && !StatusManager.getInstance().getLauncherStatus(1048576), 5000);
        HomeSteps.tap(dock.mSortCancelButton);
        HomeSteps.until(() -> before.equals(screenOrder()) && !StatusManager.getInstance().getLauncherStatus(1048576), 5000);
        Finger.frames(1000);
        // After the cancel, launcher.db must still hold the order from before the sort.
        assertEquals(before, dbOrder());

        HomeSteps.tap(dock.mApplyInstallTimeSortButton);
        HomeSteps.until(() -> sorted.equals(screenOrder()) && !StatusManager.getInstance().getLauncherStatus(1048576), 5000);
        HomeSteps.tap(dock.mSortConfirmButton);
        HomeSteps.until(() -> !StatusManager.getInstance().getLauncherStatus(524288) && sorted.equals(dbOrder()), 3000);
        assertEquals(sorted, screenOrder());

        LauncherHost.stop(controller);
    }
}
