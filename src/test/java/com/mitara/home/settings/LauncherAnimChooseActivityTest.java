/*
 * Starts the launcher, opens settings through its dock cell, then opens the page animation chooser
 * and checks that the grid lists four animations in order. Picking Shutter stores 4 and marks
 * Shutter's cell as checked. The home drag layer must then switch to the louver page scroll
 * animation, with the shared constant set to 4.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.animations.PageScrollAnimationLouver;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.view.DragLayer;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherAnimChooseActivityTest {

    @Test
    public void thePickedPageAnimationIsStoredAndScrollsTheHomePages() {
        LauncherHost.start();
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.tapSettingsCell())
                .setup().get();
        LauncherAnimChooseActivity chooser = FromHome.open(main, R.id.item_page_flip_anims, LauncherAnimChooseActivity.class);

        GridView grid = chooser.findViewById(R.id.grid_view);
        View shutter = null;
        StringBuilder names = new StringBuilder();
        // Counts only children that hold a name view. The list ends each name with a comma, so the
        // check covers both order and count.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                names.append(name.getText()).append(',');
                if ("Shutter".contentEquals(name.getText())) {
                    shutter = grid.getChildAt(i);
                }
            }
        }
        assertEquals("Default,Grid flip,Shutter,Cut card,", names.toString());
        // Asks the grid for the position, since a child index need not equal an adapter position.
        grid.performItemClick(shutter, grid.getPositionForView(shutter), 0);

        assertEquals(4, LauncherSettings.readSetting("launcher_page_animation", 0));
        // Takes the child index once, so the wait keeps reading the checked image of the view
        // found at that index.
        int row = grid.indexOfChild(shutter);
        LauncherHost.runUntil(() -> grid.getChildAt(row).findViewById(R.id.checked_image).isShown(), 2000);
        // Allows up to 10 seconds for the launcher to take up the new animation.
        LauncherHost.runUntil(() -> DragLayer.getInstance().getPageScrollAnimation() instanceof PageScrollAnimationLouver, 10000);
        assertEquals(4, Constants.SCROLL_ANIMATION_TYPE);
    }
}
