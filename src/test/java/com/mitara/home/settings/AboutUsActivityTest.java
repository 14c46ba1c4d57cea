/*
 * Opens the about screen through the about row of the settings main screen and checks its two
 * follow rows. Tapping the Weibo row shows a dialog. The first item in that dialog's list copies
 * the account, with "@" in front, to the clipboard and shows a toast. The website row starts a
 * view intent. The test finds the dialog's list by walking the dialog window's view tree with the
 * recursive list helper.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Searches depth first and returns the first ListView found, checking the view itself before
     * its children in index order. It returns null when the tree holds no ListView.
     */
    private static ListView list(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWeiboRowCopiesTheAccountAndTheWebsiteRowOpensTheBrowser() {
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent())
                .setup().get();
        AboutUsActivity about = FromHome.open(main, R.id.setting_about_us, AboutUsActivity.class);

        about.findViewById(R.id.setting_follow_weibo).performClick();
        // The shadow keeps the most recently shown dialog, so this is the menu that the Weibo
        // row's click just opened.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView rows = list(menu.getWindow().getDecorView());
        // Clicks adapter position 0 with id 0. The test never checks the id.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@" + about.getString(R.string.follow_weibo_content),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.follow_dialog_coyp_toast_text), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.setting_follow_website).performClick();
        // Robolectric records started intents instead of launching them, so the website row's
        // intent is read back from the shadow.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(about).getNextStartedActivity().getAction());
    }
}
