/*
 * Fills the home screen with twenty extra apps and, in the overview's edit mode, drags every app
 * of the second page onto the blank page after the last. It then leaves the overview, installs one
 * more app, and compares the scene's layout with launcher.db. screen() and the SQL query build the
 * same page|cell|package strings and both lists are sorted, so row order does not matter. The
 * final check on page indices shows that the emptied page is gone.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import host.Finger;
import host.HomeRows;
import host.LauncherHost;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmptiedPageSaveTest {

    /** What the pages show: page|cell|package for each icon, in page and cell order. */
    private static List<String> screen() {
        List<String> rows = new ArrayList<>();
        List<Page> pages = MainView.getInstance().getPageView().getAllPages();
        for (int i = 0; i < pages.size(); i++) {
            for (Cell cell : pages.get(i).getAllNonEmptyCellList()) {
                // Cells are numbered row by row with three columns, so row 2, column 1 gives cell
                // 7, the form the cellIndex column is compared against.
                rows.add(i + "|" + (cell.getRowIndex() * 3 + cell.getColIndex()) + "|" + cell.getItemInfo().packageName);
            }
        }
        rows.sort(null);
        return rows;
    }

    /**
     * In the overview's edit mode the 9 apps of the second page are moved onto the blank page after the last; leaving
     * the overview removes the emptied page (PageViewAnimation SHOW_SINGLE_PAGE), and launcher.db follows, so a new
     * app installed afterwards gets a free cell of its own.
     */
    @Test
    public void leavingTheOverviewAfterEmptyingAPageSavesTheLayout() {
        for (int i = 0; i < 20; i++) {
            String app = String.format("com.example.app%02d", i);
            LauncherHost.installApp(app, app + ".Main", "T" + i, false);
        }
        ActivityController<Launcher> controller = LauncherHost.start();
        PageView pageView = MainView.getInstance().getPageView();
        HomeSteps.toMultiPageMode();
        HomeSteps.tapSettingButton(true);
        // Each non-empty cell of page 1 is tapped to select it, and the first one is then dragged;
        // the wait below expects all nine apps to arrive on page 3.
        List<Cell> moved = pageView.getAllPages().get(1).getAllNonEmptyCellList();
        for (Cell cell : moved) {
            HomeSteps.tap(cell);
        }
        Finger finger = new Finger();
        float[] from = Finger.screenPoint(moved.get(0));
        finger.longPress(from);
        float[] to = Finger.screenPoint(pageView.getAllPages().get(3));
        finger.moveTo(from, to, 10, 800);
        finger.up(to[0], to[1]);
        // Nine rows with pageIndex 3 show that the dropped selection has been written to
        // launcher.db.
        HomeSteps.until(() -> HomeRows.query("SELECT _id FROM table_iteminfos WHERE pageIndex = 3").size() == 9, 3000);
        HomeSteps.tapSettingButton(false);
        pageView.switchPageMode(null);
        HomeSteps.until(() -> Constants.sPageMode == Constants.SINGLE_PAGE_MODE
                && StatusManager.getInstance().canSWitchPage(), 5000);

        LauncherHost.installApp("com.example.chess", "com.example.chess.ChessActivity", "Chess", false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        String chess = "SELECT _id FROM table_iteminfos WHERE packageName = 'com.example.chess'";
        HomeSteps.until(() -> !HomeRows.cells("com.example.chess").isEmpty()
                && HomeRows.query(chess).size() == 1, 5000);
        Finger.frames(500);
        List<String> rows = HomeRows.query("SELECT pageIndex || '|' || cellIndex || '|' || packageName"
                + " FROM table_iteminfos WHERE pageIndex >= 0");
        rows.sort(null);
        assertEquals(screen(), rows);
        // Only indices 0 to 2 remain in table_pageinfos, so the emptied page was removed and the
        // pages after it closed the gap.
        assertEquals("[0, 1, 2]", HomeRows.query("SELECT pageIndex FROM table_pageinfos WHERE pageIndex >= 0"
                + " ORDER BY pageIndex").toString());

        LauncherHost.stop(controller);
    }
}
