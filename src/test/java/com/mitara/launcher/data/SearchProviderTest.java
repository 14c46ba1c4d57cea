/*
 * Follows a page title through search to an opened app. The test titles the page holding Mail,
 * saves the title through DatabaseUpdater's refresh, and queries search_suggest_query with a word
 * from the title. It expects one suggestion per app on that page, in page order. It then refreshes
 * one suggestion by its shortcut id and checks the cases that return nothing. Finally,
 * StartActivityForSearch is built with a suggestion's data Uri and must start the named launcher
 * activity and finish.
 */
package com.mitara.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mitara.home.Launcher;
import com.mitara.launcher.StartActivityForSearch;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;

import host.LauncherHost;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Global search finds the apps of a page by the page's title, and the chosen result opens the app. */
@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {
    private static final String AUTHORITY = "content://" + SearchProvider.AUTHORITY + "/";

    /**
     * Reads the stored title for a page index straight from table_pageinfos. It returns null while
     * no row exists, which lets the poll below wait for the save.
     */
    private static String savedTitle(int pageIndex) {
        SQLiteDatabase db = DatabaseProvider.getInstance().getReadableDatabase();
        Cursor c = db.query("table_pageinfos", new String[] {"pageTitle"}, "pageIndex=?",
                new String[] {String.valueOf(pageIndex)}, null, null, null);
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    @Test
    public void suggestsTheAppsOfAPageByItsTitleAndOpensTheChosenOne() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.installApp("com.example.notes", "com.example.notes.NotesActivity", "Notes", false);
        ActivityController<Launcher> launcher = LauncherHost.start();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The user names the page holding Mail; the launcher's refresh saves the name.
        Cell mail = Utils.getCellByPackageAndComponentName("com.example.mail", "com.example.mail.MailActivity");
        Page page = null;
        // Finds the page whose non-empty cells contain Mail. If none does, page stays null and the
        // title update throws.
        for (Page p : MainView.getInstance().getPageView().getAllPages()) {
            if (p.getAllNonEmptyCellList().contains(mail)) {
                page = p;
            }
        }
        page.updatePageTitleName("Work tools");
        // The new title is only in memory until this refresh writes it. The refresh runs
        // asynchronously, hence the poll on the stored value.
        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);
        final int pageIndex = page.pageIndex;
        LauncherHost.runUntil(() -> "Work tools".equals(savedTitle(pageIndex)), 10000);
        List<String> onPage = new ArrayList<String>();
        for (Cell cell : page.getAllNonEmptyCellList()) {
            onPage.add(cell.getItemInfo().title);
        }

        // The search word goes in selectionArgs[0]. "work" has to find the title "Work tools",
        // which differs in case.
        Cursor c = resolver.query(Uri.parse(AUTHORITY + "search_suggest_query"), null, null, new String[] {"work"}, null);
        List<String> found = new ArrayList<String>();
        Uri mailData = null;
        long mailId = -1;
        while (c.moveToNext()) {
            found.add(c.getString(c.getColumnIndex("suggest_text_1")));
            // Every row carries the matching page's title as its second text line.
            assertEquals("Work tools", c.getString(c.getColumnIndex("suggest_text_2")));
            if ("Mail".equals(c.getString(c.getColumnIndex("suggest_text_1")))) {
                mailData = Uri.parse(c.getString(c.getColumnIndex("suggest_intent_data")));
                mailId = c.getLong(c.getColumnIndex("suggest_shortcut_id"));
            }
        }
        c.close();
        // The results must be exactly the page's app titles, in the order getAllNonEmptyCellList
        // gives them.
        assertEquals(onPage, found);
        // A shortcut refresh answers the one item.
        c = resolver.query(Uri.parse(AUTHORITY + "search_suggest_shortcut/" + mailId), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Mail", c.getString(c.getColumnIndex("suggest_text_1")));
        assertEquals(1, c.getCount());
        c.close();
        // Words no page title holds, a blank query and an unknown path: no cursor.
        assertNull(resolver.query(Uri.parse(AUTHORITY + "search_suggest_query"), null, null, new String[] {"holiday"}, null));
        assertNull(resolver.query(Uri.parse(AUTHORITY + "search_suggest_query"), null, null, new String[] {" "}, null));
        assertNull(resolver.query(Uri.parse(AUTHORITY + "suggestions"), null, null, new String[] {"work"}, null));

        // The chosen result opens the app it names; a result naming no launcher activity opens nothing.
        StartActivityForSearch search = Robolectric.buildActivity(StartActivityForSearch.class,
                new Intent(Intent.ACTION_VIEW, mailData)).create().get();
        // The suggestion's data Uri names Mail's package and activity, and the activity started
        // from it carries the launcher category.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals("com.example.mail.MailActivity", started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(search.isFinishing());
        // Cleared so the next check cannot see the Mail start left over from above.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // This Uri names an activity that was never installed as a launcher activity, so nothing
        // is started.
        search = Robolectric.buildActivity(StartActivityForSearch.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(AUTHORITY + "com.example.mail/com.example.mail.Hidden"))).create().get();
        assertNull(shadowOf(search).getNextStartedActivity());

        LauncherHost.stop(launcher);
    }
}
