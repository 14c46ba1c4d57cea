/*
 * Renames the first overview page through its title's edit dialog. The edit icon is tapped, the
 * second preset in the dialog's grid is picked and confirmed. The test then waits for that preset
 * to be both the page's stored title in table_pageinfos and the title the page gives for the
 * database.
 */
package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.mitara.home.Launcher;
import host.Finger;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageTitleRenameTest {

    /** In the overview a tap on a title's edit icon opens EditTitleDialog; a preset picked and OK save it (EVENT_UPDATE_PAGE). */
    @Test
    public void aPresetPickedInTheDialogBecomesThePageTitle() throws Exception {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        HomeSteps.toMultiPageMode();
        Page page = MainView.getInstance().getPageView().getAllPages().get(0);

        new Finger().tap(HomeSteps.titleIconPoint(page.getTitleView(), "mEditIconRect"));
        HomeSteps.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 2000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView presets = dialog.findViewById(com.mitara.home.R.id.pre_title_gridview);
        // Builds the grid's item at position 1 without a recycled view; its text is the title
        // expected after the pick.
        View second = presets.getAdapter().getView(1, null, presets);
        String preset = ((TextView) second).getText().toString();
        // The click goes through the grid with the same view, position and item id that a tap on
        // the item would give.
        presets.performItemClick(second, 1, presets.getAdapter().getItemId(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Rows come back with each row ended by a newline, hence the one appended to the preset.
        HomeSteps.until(() -> (preset + "\n").equals(HomeSteps.rows(
                "SELECT pageTitle FROM table_pageinfos WHERE pageIndex = ?", String.valueOf(page.pageIndex))), 3000);
        assertEquals(preset, page.getTitleForDB());

        LauncherHost.stop(controller);
    }
}
