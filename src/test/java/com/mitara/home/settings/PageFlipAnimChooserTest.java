/*
 * Starts the list-based page animation chooser with 4 already stored, reads the titles of its
 * check rows, and taps Cut card. The tap must store 6 and finish the chooser. Stored values are
 * not row positions: Cut card is the fourth row but stores 6.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.mitara.home.settings.view.PageFlipAnimChooser;
import com.mitara.launcher.data.LauncherSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageFlipAnimChooserTest {

    @Test
    public void theTappedRowStoresItsAnimationAndCloses() {
        // Storing 4 first makes the stored 6 a real change rather than a leftover value.
        LauncherSettings.updateSetting("launcher_page_animation", 4);
        PageFlipAnimChooser chooser = Robolectric.buildActivity(PageFlipAnimChooser.class).setup().get();
        ListView list = chooser.findViewById(android.R.id.list);
        View cutCard = null;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children that are not check rows are neither named nor counted.
            if (row instanceof SettingItemCheck) {
                String name = ((SettingItemCheck) row).getTitleView().getText().toString();
                names.append(name).append(',');
                if (name.equals("Cut card")) {
                    cutCard = row;
                }
            }
        }
        assertEquals("Default,Grid flip,Shutter,Cut card,", names.toString());

        // Passes the adapter's own id for that position, so any listener reading the id gets the
        // real one.
        list.performItemClick(cutCard, list.getPositionForView(cutCard), list.getItemIdAtPosition(list.getPositionForView(cutCard)));
        assertEquals(6, LauncherSettings.readSetting("launcher_page_animation", 0));
        assertTrue(chooser.isFinishing());
    }
}
