/*
 * Opens the user-experience row from the settings screen with FromHome.open, which returns the
 * started UserAgreementActivity, and checks three things: its WebView loads the plan page from the
 * app's assets, its title bar shows the user-experience title, and its back button finishes it.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.draberen.useragreement.UserAgreementActivity;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Test
    public void theUserExperienceRowShowsThePlanUnderItsTitleAndBackCloses() {
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent())
                .setup().get();
        UserAgreementActivity agreement = FromHome.open(main, R.id.setting_user_experience, UserAgreementActivity.class);
        WebView page = agreement.findViewById(R.id.experience_plan_info);
        assertEquals("file:///android_asset/html/smartisan_experience_plan_content_us.html",
                shadowOf(page).getLastLoadedUrl());
        mitara.widget.Title title = agreement.findViewById(R.id.useragree_titlebar);
        // The title text is a child view of the mitara.widget.Title bar, found by that library's
        // own id.
        TextView titleText = title.findViewById(mitara.widget.R.id.tv_title);
        assertEquals(main.getString(R.string.setting_user_experience_title_txt), titleText.getText().toString());
        title.getBackButton().performClick();
        // The back button must finish the agreement screen itself.
        assertTrue(agreement.isFinishing());
    }
}
