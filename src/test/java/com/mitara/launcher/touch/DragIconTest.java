package com.mitara.launcher.touch;


import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.mitara.launcher.view.MainView;
import host.Finger;
import host.HomeRows;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragIconTest {

    @Test
    public void draggedIconIsSavedAtItsNewPlace() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.start();
        Finger.frames(3000);

        // onto the first cell of the page: the icons there move up one place
        new Finger().drag(Finger.screenPoint(Finger.cell("com.example.mail")), Finger.screenPoint(Finger.cell("com.mitara.weather")));
        Finger.framesUntil(() -> row("com.example.mail").equals("page 0 cell 0") && row("com.mitara.weather").equals("page 0 cell 1"), 5000);

        // into the dock, beside the settings icon, and out again onto the page
        float[] settings = Finger.screenPoint(Finger.cell("com.mitara.home.settings"));
        new Finger().drag(Finger.screenPoint(Finger.cell("com.example.mail")), new float[] {settings[0] + 270, settings[1]});
        Finger.framesUntil(() -> row("com.example.mail").startsWith("page -2 "), 5000);
        new Finger().drag(Finger.screenPoint(Finger.cell("com.example.mail")), Finger.screenPoint(Finger.cell("com.mitara.quicksearchbox")));
        Finger.framesUntil(() -> row("com.example.mail").startsWith("page 0 "), 5000);

        // held at the right edge, the pages scroll on: dropped on the page made for it past the last one
        Finger finger = new Finger();
        float[] from = Finger.screenPoint(Finger.cell("com.example.mail"));
        finger.longPress(from);
        finger.moveTo(from, new float[] {1075, 900}, 10, 2500);
        finger.up(1075, 900);
        Finger.frames(1500);
        Finger.framesUntil(() -> row("com.example.mail").startsWith("page 1 "), 5000);
        Finger.framesUntil(() -> pages().equals("[0, 1]"), 5000);

        // held at the left edge, back onto the first page: the page it leaves empty goes
        finger = new Finger();
        from = Finger.screenPoint(Finger.cell("com.example.mail"));
        finger.longPress(from);
        finger.moveTo(from, new float[] {5, 900}, 10, 2500);
        finger.up(5, 900);
        Finger.frames(1500);
        Finger.framesUntil(() -> row("com.example.mail").startsWith("page 0 ") && pages().equals("[0]"), 5000);
        assertEquals(1, MainView.getInstance().getPageView().getAllPages().size());
    }

    /** The pages launcher.db keeps (unused page rows have pageIndex -1). */
    private static String pages() {
        return HomeRows.query("SELECT pageIndex FROM table_pageinfos WHERE pageIndex >= 0 ORDER BY pageIndex").toString();
    }

    private static String row(String pkg) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT pageIndex, cellIndex FROM table_iteminfos WHERE packageName = ?", new String[] {pkg})) {
            return c.moveToFirst() ? "page " + c.getInt(0) + " cell " + c.getInt(1) : "none";
        } finally {
            db.close();
        }
    }
}
