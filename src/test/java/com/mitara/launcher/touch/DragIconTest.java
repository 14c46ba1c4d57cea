package com.mitara.launcher.touch;


import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import host.Finger;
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
        System.out.println(LauncherHost.describeHome());

        // onto the first cell of the page: the icons there move up one place
        new Finger().drag(Finger.screenPoint(Finger.cell("com.example.mail")), Finger.screenPoint(Finger.cell("com.mitara.weather")));
        System.out.println(LauncherHost.describeHome());
        Finger.framesUntil(() -> row("com.example.mail").equals("page 0 cell 0") && row("com.mitara.weather").equals("page 0 cell 1"), 5000);

        // into the dock, beside the settings icon, and out again onto the page
        float[] settings = Finger.screenPoint(Finger.cell("com.mitara.home.settings"));
        new Finger().drag(Finger.screenPoint(Finger.cell("com.example.mail")), new float[] {settings[0] + 270, settings[1]});
        System.out.println(LauncherHost.describeHome());
        Finger.framesUntil(() -> row("com.example.mail").startsWith("page -2 "), 5000);
        new Finger().drag(Finger.screenPoint(Finger.cell("com.example.mail")), Finger.screenPoint(Finger.cell("com.mitara.quicksearchbox")));
        System.out.println(LauncherHost.describeHome());
        Finger.framesUntil(() -> row("com.example.mail").startsWith("page 0 "), 5000);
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
