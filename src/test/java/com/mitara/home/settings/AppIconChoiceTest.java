/*
 * Starts the launcher with one installed Mail app, then opens the icon settings from the main
 * settings screen. It applies a drawable from the home package to Mail's row and waits until the
 * home cell's icon bytes differ from the starting bytes. Then it taps the row's stock icon and
 * waits until the bytes match the starting ones again. The cell's ItemInfo is held through both
 * steps, so each wait reads its iconData field as it changes.
 */
package com.mitara.home.settings;

import android.view.View;
import com.mitara.home.R;
import com.mitara.home.settings.view.AppIconsSettingsActivity;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import host.HomeRows;
import host.LauncherHost;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIconChoiceTest {

    /** An icon picked for an app in the icon settings, then its stock icon, each reaches its home cell. */
    @Test
    public void aPickedIconAndTheStockIconReachTheHomeCell() {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        LauncherHost.start();
        ItemInfo mail = HomeRows.cells("com.example.mail").get(0).getItemInfo();
        // own refers to the same array object, so both waits depend on iconData being replaced
        // with a new array rather than written into.
        byte[] own = mail.iconData;

        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent())
                .setup().get();
        AppIconsSettingsActivity screen = FromHome.open(main, R.id.item_id_icons, AppIconsSettingsActivity.class);
        LauncherHost.runUntil(() -> AppIconsSettingsActivityTest.row(screen, "Mail") != null, 5000);
        // The title's grandparent is the whole row, which holds the stock icon layout and its tag.
        View row = (View) AppIconsSettingsActivityTest.row(screen, "Mail").getParent().getParent();
        View stock = row.findViewById(R.id.official_icon_layout);

        // What the chooser's cell does with a drawable it names ("package/drawable").
        screen.applyIconPackDrawableChoice((RedirectIconInfo) stock.getTag(), "com.mitara.home/app_icon_calendar");
        // Allows up to 10 seconds for the choice to reach the home cell's icon.
        LauncherHost.runUntil(() -> !Arrays.equals(own, mail.iconData), 10000);

        stock.performClick();
        LauncherHost.runUntil(() -> Arrays.equals(own, mail.iconData), 10000);
    }
}
