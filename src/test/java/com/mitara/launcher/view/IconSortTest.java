package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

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
    private static final String[] INSTALL_ORDER = {"delta", "alpha", "charlie", "bravo"};

    /** The example apps in the order the pages show them (page by page, cell by cell), from the scene or launcher.db. */
    private static String screenOrder() {
        StringBuilder out = new StringBuilder();
        for (String line : LauncherHost.describeHome().split("\n")) {
            if (line.startsWith("dock:")) {
                break;
            }
            int at = line.indexOf("[com.example.");
            if (at > 0) {
                out.append(line, at + "[com.example.".length(), line.indexOf(']', at)).append(' ');
            }
        }
        return out.toString().trim();
    }

    private static String dbOrder() {
        return HomeSteps.rows("SELECT substr(packageName, 13) FROM table_iteminfos WHERE packageName LIKE 'com.example.%'"
                + " AND pageIndex >= 0 ORDER BY pageIndex, cellIndex").replace('\n', ' ').trim();
    }

    private static void tap(com.mitara.smengine.SceneNode button) {
        HomeSteps.tapNode(button);
    }

    /** Dock sort buttons in the overview's edit mode: sort by install time and confirm (saved), then sort by colour and cancel (restored). */
    @Test
    public void sortByInstallTimeIsConfirmedAndASortByColourIsCancelled() throws Exception {
        for (String app : INSTALL_ORDER) {
            LauncherHost.installApp("com.example." + app, "com.example." + app + ".Main",
                    Character.toUpperCase(app.charAt(0)) + app.substring(1), false);
            Thread.sleep(5);
        }
        ActivityController<Launcher> controller = LauncherHost.start();
        String before = screenOrder();
        HomeSteps.toMultiPageMode();
        HomeSteps.tapSettingButton(true);
        DockView dock = MainView.getInstance().getDockView();

        tap(dock.mApplyInstallTimeSortButton);
        Finger.frames(3000);
        tap(dock.mSortConfirmButton);
        HomeSteps.until(() -> !StatusManager.getInstance().getLauncherStatus(524288)
                && String.join(" ", INSTALL_ORDER).equals(dbOrder()), 5000);
        assertEquals(before + " -> " + LauncherHost.describeHome(), String.join(" ", INSTALL_ORDER), screenOrder());

        tap(dock.mApplyColorSortButton);
        Finger.frames(3000);
        tap(dock.mSortCancelButton);
        Finger.frames(3000);
        assertEquals(String.join(" ", INSTALL_ORDER), screenOrder());
        assertEquals(String.join(" ", INSTALL_ORDER), dbOrder());

        LauncherHost.stop(controller);
    }
}
