package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.view.DragLayer;
import com.mitara.smengine.TVelocityAndGestureTracker;
import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import themepkg.ThemePackage;

@RunWith(RobolectricTestRunner.class)
public class FourFingerSlideTest {

    @Test
    public void aFourFingerSlideToTheRightSwitchesToTheNextInstalledThemeWithTheCubeAnimation() {
        Application app = RuntimeEnvironment.getApplication();
        ThemePackage.install("com.mitara.launcher.theme.red", "Red", true);
        LauncherHost.start();
        assertEquals(ThemeManager.THEME_ID_BLACK, ThemeManager.getCurrentTheme(app).mId);

        // the DragLayer's gesture tracker reports a four-finger slide to the right
        Launcher launcher = Launcher.getInstance();
        TVelocityAndGestureTracker.GestureListener gestures =
                ReflectionHelpers.getField(DragLayer.getInstance().getVelocityTracker(), "mGestureListener");
        gestures.onFourFingerHorizontallySlide(true);

        ChangeThemeHandler handler = ChangeThemeHandler.getInstance();
        LauncherHost.runUntil(() -> handler.mThemeCubeAnim != null, 10000);
        assertEquals(ChangeThemeHandler.RequireChangeFrom.FOUR_FINGER_RIGHT, handler.getRequireChangeFrom());
        LauncherHost.runUntil(() -> !handler.isChangeThemeAnimating(), 20000);
        assertEquals(ThemeManager.THEME_ID_RED, ThemeManager.getCurrentTheme(app).mId);
        assertEquals(ThemeManager.THEME_ID_RED, LauncherSettings.readSetting("launcher_theme", null));
        assertTrue((launcher.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
