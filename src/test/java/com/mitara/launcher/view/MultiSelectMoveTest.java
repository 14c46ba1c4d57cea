package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import host.Finger;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectMoveTest {

    /**
     * In the overview's edit mode taps select icons (Cell.setCellSelected); a long press on one of them carries the whole
     * selection (DragLayer.startDragMutiIcon, MultiSelectNode), and releasing it over another page drops them all there,
     * saved in launcher.db (EVENT_REFRESH).
     */
    @Test
    public void selectedIconsMoveTogetherToAnotherPage() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.example.notes", "com.example.notes.NotesActivity", "Notes", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        HomeSteps.toMultiPageMode();
        HomeSteps.tapSettingButton(true);
        HomeSteps.tap(Finger.cell("com.example.mail"));
        HomeSteps.tap(Finger.cell("com.example.notes"));

        Finger finger = new Finger();
        float[] from = Finger.screenPoint(Finger.cell("com.example.mail"));
        finger.longPress(from);
        float[] to = Finger.screenPoint(MainView.getInstance().getPageView().getAllPages().get(1));
        finger.moveTo(from, to, 10, 800);
        finger.up(to[0], to[1]);
        String onPage = "SELECT title FROM table_iteminfos WHERE pageIndex = ? ORDER BY cellIndex";
        HomeSteps.until(() -> HomeRows.query(onPage, "1").toString().equals("[Notes, Mail]")
                && HomeRows.query(onPage, "0").toString().equals("[Weather, Search]"), 3000);

        LauncherHost.stop(controller);
    }
}
