/*
 * Swaps the first two overview pages by dragging the first page's title onto the second's, and
 * checks the swap in the database. Afterwards page 0 must list the apps page 1 had, and page 1 the
 * apps page 0 had.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

import com.mitara.home.Launcher;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageReorderTest {

    /**
     * Returns a page's package names sorted by name, so the comparison ignores cell order within
     * the page.
     */
    private static String pageApps(int pageIndex) {
        return HomeSteps.rows("SELECT packageName FROM table_iteminfos WHERE pageIndex = ? ORDER BY packageName",
                String.valueOf(pageIndex));
    }

    /** In the overview a page's title is long-pressed and dragged onto the next page's (SwitchPageNode): the page order is saved. */
    @Test
    public void draggingATitleOntoTheNextPageSwapsThePages() {
        // Installs thirteen apps, app00 to app12 with titles T0 to T12, to fill the pages compared
        // below.
        for (int i = 0; i < 13; i++) {
            String app = String.format("app%02d", i);
            LauncherHost.installApp("com.example." + app, "com.example." + app + ".Main", "T" + i, false);
        }
        ActivityController<Launcher> controller = LauncherHost.start();
        HomeSteps.toMultiPageMode();
        String before = pageApps(0);
        String secondBefore = pageApps(1);
        Page first = MainView.getInstance().getPageView().getAllPages().get(0);
        Page second = MainView.getInstance().getPageView().getAllPages().get(1);

        new Finger().drag(Finger.screenPoint(first.getTitleView()), Finger.screenPoint(second.getTitleView()));
        HomeSteps.until(() -> secondBefore.equals(pageApps(0)), 5000);
        assertEquals(before, pageApps(1));

        LauncherHost.stop(controller);
    }
}
