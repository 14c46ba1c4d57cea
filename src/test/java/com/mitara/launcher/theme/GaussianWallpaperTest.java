/*
 * Drives the launcher from applying a downloaded theme through to picking a wallpaper in settings,
 * and checks both the stored image and what the home screen renders. A theme package is installed
 * and announced by a package-added broadcast, then applied from its theme screen, and the test
 * waits out the cube animation of the theme change. Next, the wallpaper item in settings is
 * confirmed in its dialog and the GET_CONTENT request it starts is answered with a generated PNG.
 * The test then checks the scaled copy written to app files and the swap of the home background
 * texture. Before each other activity is built, the launcher controller is paused and stopped.
 * Afterwards it is restarted with the intent that was started, so the lifecycle order matches a
 * real device.
 */
package com.mitara.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.ResourceValue;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import host.LauncherHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import themepkg.ThemePackage;

@RunWith(RobolectricTestRunner.class)
public class GaussianWallpaperTest {

    @Test
    public void aPickedWallpaperIsFittedStoredAndBlurredBehindTheMistTheme() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String mistPkg = "com.mitara.launcher.theme.mist";
        ThemePackage.install(mistPkg, "Mist", false);
        ActivityController<Launcher> launcher = LauncherHost.start();
        // The broadcast goes out only after the launcher has started, so the launcher is running
        // to hear it. The theme's status changes later, which is why the next step polls for
        // INSTALLED.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + mistPkg)));
        Theme mist = ThemeManager.getThemeById(ThemeManager.THEME_ID_MIST);
        LauncherHost.runUntil(() -> mist.status == Theme.INSTALLED, 5000);

        // apply the mist theme from its theme screen
        launcher.pause().stop();
        Intent itemIntent = new Intent(app, ThemeItemActivity.class).putExtra("extra_theme_package", mistPkg)
                .putExtra("extra_component_id", mist.mId).putExtra("extra_theme_installed", true);
        ThemeItemActivity item = Robolectric.buildActivity(ThemeItemActivity.class, itemIntent).setup().get();
        LauncherHost.runUntil(() -> true, 100);
        item.findViewById(R.id.btn_ok).performClick();
        LauncherHost.runUntil(item::isFinishing, 5000);
        // Delivers the intent that the Apply click started to the launcher as it comes back to the
        // front, the way a home press would.
        launcher.restart().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        ChangeThemeHandler handler = ChangeThemeHandler.getInstance();
        // The wait first needs the animation object to exist. Checking only isChangeThemeAnimating
        // before the animation has begun would pass at once.
        LauncherHost.runUntil(() -> handler.mThemeCubeAnim != null, 10000);
        LauncherHost.runUntil(() -> !handler.isChangeThemeAnimating(), 20000);
        assertEquals(ThemeManager.THEME_ID_MIST, ThemeManager.getCurrentTheme(app).mId);
        TextureManager tm = World.getInstance().getTextureManager();
        // This reference is kept so a new background can later be detected by identity, not by
        // content.
        Texture before = tm.getTexture(ResourceValue.path("background.png"));

        // settings: wallpaper -> "pick" -> the picker's image
        launcher.pause().stop();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        View wallpaperItem = settings.findViewById(R.id.item_launcher_wallpaper);
        assertEquals(View.VISIBLE, wallpaperItem.getVisibility());
        // Clears the intents left over from the theme step, so they are not taken for the one the
        // wallpaper dialog starts.
        shadowOf(app).clearNextStartedActivities();
        wallpaperItem.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted to the main looper, so the picker request has been
        // started before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 270x480 image has the same 9:16 shape as 1080x1920, so fitting scales it exactly 4
        // times on each side. Because it is a single solid colour, the centre pixel (540, 960)
        // must keep that colour whatever filtering the scaling uses.
        Bitmap image = Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless and ignores the quality argument, so the decoded pixels equal the
            // erased colour.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stored file is checked right after this call without any wait. That means the result
        // handler must write it before this call returns.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File stored = new File(app.getFilesDir(), "gaussian_wallpaper.png");
        assertTrue(stored.exists());
        Bitmap fitted = BitmapFactory.decodeFile(stored.getPath());
        assertEquals(1080, fitted.getWidth());
        assertEquals(1920, fitted.getHeight());
        assertEquals(Color.rgb(200, 80, 40), fitted.getPixel(540, 960));

        // the home screen's background is the new wallpaper, drawn through the blur pass
        LauncherHost.runUntil(() -> tm.getTexture(ResourceValue.path("background.png")) != before, 5000);
        Texture background = tm.getTexture(ResourceValue.path("background.png"));
        // Float comparison with a zero tolerance: the texture must be exactly as wide as the
        // fitted bitmap.
        assertEquals(1080f, background.getWidth(), 0f);
        assertNotNull(tm.getTexture("t_blur_background"));
        assertNotSame(before, background);
    }
}
