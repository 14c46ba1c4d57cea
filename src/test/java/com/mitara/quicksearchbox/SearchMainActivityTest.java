/*
 * Checks the search screen against item rows written straight into table_iteminfos, with the
 * pinyin indexes the launcher computes. One test types pinyin initials, keypad digits, a word of a
 * title and a string that matches nothing, checking the result count and the empty view. It then
 * picks a result and checks the launch and that the screen closes. The other test checks that
 * picking the launcher's own Search entry starts this screen in the launcher's package.
 */
package com.mitara.quicksearchbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mitara.home.R;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;
import com.mitara.quicksearchbox.util.IndexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

    /** Stores an app item (a shortcut when an intent is given) with its search indexes, as the launcher does on install. */
    private static void addApp(String title, String pkg, String cls, int cell, String intent) {
        // The index holds three strings, stored below in this order: the letter index, the keypad
        // digit index and the original title.
        String[] index = IndexUtil.parsePinYinUnit(new PinyinSearchUnit(title));
        ContentValues cv = new ContentValues();
        // Item type 0 is an app, 1 a shortcut carrying the intent; for apps the intent column is
        // null.
        cv.put("itemType", intent == null ? 0 : 1);
        cv.put("intent", intent);
        cv.put("pageIndex", 0);
        cv.put("cellIndex", cell);
        cv.put("title", title);
        cv.put("packageName", pkg);
        cv.put("componentName", cls);
        cv.put("qwerty_index", index[0]);
        cv.put("t9_index", index[1]);
        cv.put("origin_index", index[2]);
        // The provider must be initialised before this insert, so each test calls init first.
        DatabaseProvider.getInstance().getWritableDatabase().insert("table_iteminfos", null, cv);
    }

    private static ListView list(SearchMainActivity a) {
        return (ListView) a.findViewById(R.id.search_main_list);
    }

    @Test
    public void findsByPinyinTitleAndKeypadAndLaunchesThePick() {
        DatabaseProvider.init(RuntimeEnvironment.getApplication());
        addApp("微信", "com.tencent.mm", "com.tencent.mm.ui.LauncherUI", 0, null);
        addApp("Google Maps", "com.google.android.apps.maps", "com.google.android.maps.MapsActivity", 1, null);
        // A work-profile app's shortcut, as the profile apps setting stores it.
        addApp("Work Mail", "com.example.mail", "com.example.mail.MailActivity#profileSerial=10", 2,
                "#Intent;component=com.mitara.home/com.mitara.launcher.StartActivityForSearch;end");
        SearchMainActivity a = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        EditText input = (EditText) a.findViewById(R.id.search_main_input);

        // Each query must find exactly one item: 'wx' by the first title's initials, '9349'
        // through its keypad digit index, 'maps' by a word of the second title and 'wm' by the
        // work app's initials.
        input.setText("wx");
        assertEquals(1, list(a).getAdapter().getCount());
        input.setText("9349");
        assertEquals(1, list(a).getAdapter().getCount());
        input.setText("maps");
        assertEquals(1, list(a).getAdapter().getCount());
        input.setText("wm");
        assertEquals(1, list(a).getAdapter().getCount());
        input.setText("zzz");
        assertEquals(0, list(a).getAdapter().getCount());
        // A query with no match shows the empty view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_main_empty).getVisibility());

        input.setText("weix");
        ListView lv = list(a);
        // Populating lays out the list, so its first child exists to be clicked.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"), started.getComponent());
        // A pick starts the item's component and finishes the search screen.
        assertTrue(a.isFinishing());
    }

    /** The launcher's own Search entry opens this screen, which is in the launcher's package (as the device resolves it). */
    @Test
    public void theSearchEntryOpensTheSearchScreen() {
        DatabaseProvider.init(RuntimeEnvironment.getApplication());
        addApp("Search", "com.mitara.quicksearchbox", "com.mitara.quicksearchbox.SearchMainActivity", 0, null);
        // Started activities must resolve against the manifest, so the launch below fails unless
        // the screen is declared in the launcher's package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SearchMainActivity a = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_main_input)).setText("search");
        ListView lv = list(a);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName(a, SearchMainActivity.class), started.getComponent());
    }
}
