/*
 * Installs a red theme package, starts the launcher on the black theme, and marks the launcher as
 * the front task through the ActivityManager shadow. It then sends the colour-theme broadcast with
 * colour 0 and follows the switch. During the cube animation ChangeThemeHandler reports
 * PHONE_BACK_COLOR and the window is fullscreen. When the animation ends, the window leaves
 * fullscreen and the status bar turns light. The red theme is current and saved under
 * launcher_theme, icons are Light, the background texture is a new object, and no change message
 * is left pending.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import com.mitara.home.Launcher;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.actions.ColorThemeChanged;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import host.LauncherHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import themepkg.ThemePackage;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeChangeTest {

    /** The phone's back colour changed (colour 0 = red): the installed red theme is applied on the home screen. */
    @Test
    public void colorThemeChangedBroadcastAppliesTheThemeOfThatColourOnTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ThemePackage.install("com.mitara.launcher.theme.red", "Red", true);
        Launcher launcher = LauncherHost.start().get();
        View decor = launcher.getWindow().getDecorView();
        // Black is the starting theme, so a red id later can only come from the broadcast.
        assertEquals(ThemeManager.THEME_ID_BLACK, ThemeManager.getCurrentTheme(app).mId);
        // the device's task list: the launcher is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Launcher.class);
        // The shadow's task list becomes this single task with the launcher on top.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));

        TextureManager textures = World.getInstance().getTextureManager();
        // The texture object is kept so its identity can be compared after the switch.
        Texture background = textures.getTexture(ResourceValue.path("background.png"));

        app.sendBroadcast(new Intent("com.mitara.COLOR_THEME_CHANGED").putExtra("color", 0));
        ChangeThemeHandler handler = ChangeThemeHandler.getInstance();
        // mThemeCubeAnim turns non-null once the change has begun; polled with a limit of 10000.
        LauncherHost.runUntil(() -> handler.mThemeCubeAnim != null, 10000);
        assertEquals(ChangeThemeHandler.RequireChangeFrom.PHONE_BACK_COLOR, handler.getRequireChangeFrom());
        // FLAG_FULLSCREEN is set while the animation runs; the same bit must be clear at the end.
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        LauncherHost.runUntil(() -> !handler.isChangeThemeAnimating(), 20000);
        // The light status bar is awaited separately after the animation, with its own limit of
        // 5000.
        LauncherHost.runUntil(() -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0, 5000);

        assertEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ThemeManager.THEME_ID_RED, ThemeManager.getCurrentTheme(app).mId);
        assertEquals(ThemeManager.THEME_ID_RED, LauncherSettings.readSetting("launcher_theme", null));
        assertEquals(Constants.IconType.Light, Constants.ICON_TYPE);
        // assertNotSame compares references, so it passes for any newly loaded texture object.
        assertNotSame(background, textures.getTexture(ResourceValue.path("background.png")));
        assertEquals(null, ColorThemeChanged.changeThemeMessage);
    }
}
