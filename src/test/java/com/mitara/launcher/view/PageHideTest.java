/*
 * Checks that the eye icon on a page title in the overview's edit mode toggles the page between
 * hidden and shown. Each tap is checked three ways: the page's status row in table_pageinfos, the
 * page's in-memory status, and the component list in the latest hidden apps broadcast. The
 * captured broadcasts are cleared before each tap, so the broadcast found afterwards comes from
 * that tap.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.InterfaceDefine;
import host.Finger;
import host.LauncherHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageHideTest {

    /**
     * Scans the captured broadcasts from newest to oldest and returns the first one with the
     * hidden apps action, so a later broadcast wins over an earlier one; returns null when there
     * is none.
     */
    private static Intent lastInvisibleAppsBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (InterfaceDefine.BROADCAST_INVISIBLE_APPS.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** In the overview's edit mode a tap on a title's eye hides the page (status row, hidden apps broadcast); a second tap shows it. */
    @Test
    public void theEyeHidesAndShowsAPage() throws Exception {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        HomeSteps.toMultiPageMode();
        HomeSteps.tapSettingButton(true);
        Page page = MainView.getInstance().getPageView().getAllPages().get(0);
        String statusRow = "SELECT status FROM table_pageinfos WHERE pageIndex = " + page.pageIndex;
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        new Finger().tap(HomeSteps.titleIconPoint(page.getTitleView(), "mEyeIconRect"));
        HomeSteps.until(() -> "1\n".equals(HomeSteps.rows(statusRow)), 3000);
        assertEquals(Page.INVISIBLE, page.getPageStatus());
        List<String> hidden = lastInvisibleAppsBroadcast().getStringArrayListExtra(InterfaceDefine.EXTRA_COMPONENT_LIST);
        // Entries are flattened as package/class; the failure message shows the whole list when
        // the app is missing.
        assertTrue(String.valueOf(hidden), hidden.contains("com.example.mail/com.example.mail.MailActivity"));

        // Lets frames run between the two taps, and the broadcasts are cleared again so that only
        // the second tap's broadcast is read.
        Finger.frames(1000);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        new Finger().tap(HomeSteps.titleIconPoint(page.getTitleView(), "mEyeIconRect"));
        HomeSteps.until(() -> "0\n".equals(HomeSteps.rows(statusRow)), 3000);
        assertEquals(Page.VISIBLE, page.getPageStatus());
        // Showing the page again still sends the broadcast, with an empty list.
        assertTrue(lastInvisibleAppsBroadcast().getStringArrayListExtra(InterfaceDefine.EXTRA_COMPONENT_LIST).isEmpty());

        LauncherHost.stop(controller);
    }
}
