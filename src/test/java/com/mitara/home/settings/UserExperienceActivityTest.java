/*
 * Drives UserExperienceActivity. Checking its switch must store true under
 * prefs_key_user_experience_plan_state in SysConfig, and the content row must start
 * ExperiencePlanContentActivity. The captured intent then builds that activity, whose WebView must
 * load the plan page from the assets.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import com.mitara.home.R;
import com.mitara.launcher.data.SysConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityTest {

    @Test
    public void theSwitchJoinsThePlanAndTheContentRowShowsThePlanText() {
        UserExperienceActivity screen = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        CompoundButton plan = screen.findViewById(R.id.user_experience_switch);
        plan.setChecked(true);
        // The default of false means the assertion only passes when the switch wrote true.
        assertTrue(SysConfig.readSetting("prefs_key_user_experience_plan_state", false));

        screen.findViewById(R.id.user_experience_content).performClick();
        Intent content = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExperiencePlanContentActivity.class.getName(), content.getComponent().getClassName());
        // Building with the captured intent runs the content screen exactly as the row started it,
        // extras included.
        ExperiencePlanContentActivity text = Robolectric.buildActivity(ExperiencePlanContentActivity.class, content)
                .setup().get();
        WebView page = text.findViewById(R.id.experience_plan_info);
        assertEquals("file:///android_asset/html/smartisan_experience_plan_content_us.html",
                shadowOf(page).getLastLoadedUrl());
    }
}
