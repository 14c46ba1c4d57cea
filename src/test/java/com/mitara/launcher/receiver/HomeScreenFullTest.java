/*
 * Fills every home page before start, then installs one more app and announces it by broadcast,
 * expecting the launcher to refuse it with the over-page-limit toast and to keep the page count
 * unchanged.
 */
package com.mitara.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.mitara.home.R;
import com.mitara.launcher.view.MainView;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenFullTest {

    @Test
    public void anAppInstalledOnAFullHomeScreenGetsNoCellButTheToast() {
        // 36 pages of 9 cells: the weather and search items and 322 apps fill them all.
        for (int i = 0; i < 322; i++) {
            String pkg = String.format("com.example.app%03d", i);
            LauncherHost.installApp(pkg, pkg + ".Main", "App " + i, false);
        }
        LauncherHost.start();
        // 36 pages of 9 cells are 324 cells: the 322 apps plus the weather and search items fill
        // them exactly.
        assertEquals(36, MainView.getInstance().getPageView().getAllPages().size());

        LauncherHost.installApp("com.example.chess", "com.example.chess.ChessActivity", "Chess", false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        String full = RuntimeEnvironment.getApplication().getString(R.string.over_page_limit);
        // The toast text is matched against the string resource, and the test waits with a limit
        // of 20000 for it to be the latest one shown.
        LauncherHost.runUntil(() -> full.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // No cell for chess and still 36 pages: no page is added past the limit.
        assertTrue(HomeRows.cells("com.example.chess").isEmpty());
        assertEquals(36, MainView.getInstance().getPageView().getAllPages().size());
    }
}
