/*
 * Checks Utils: projecting a rect to UV fractions of the screen or of another rect, which items
 * count as removable, icon data and colour generation, the box blur, and the daily update check.
 * mainCamera must run before the UV calls, because the projection uses the camera registered as
 * mainCamera in World. The update check runs against a local StandInServer, whose URL goes into
 * the settings preferences and whose request log shows whether a second check went out.
 */
package com.mitara.launcher.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.draberen.updater.UpdateSharedPreference;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.smengine.Camera;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * With the camera at distance Z from the origin and a vertical view angle of 2*atan((H/2)/Z),
     * H units on the z = 0 plane span the full screen height.
     */
    private static final int W = 1080;
    private static final int H = 1920;
    private static final float Z = 1000;
    private static final float EPS = 1e-3f;

    /** The main camera as MainView.createCamera sets it: the z = 0 plane is one unit per pixel. */
    private static void mainCamera() {
        World.getInstance();
        Camera camera = new Camera(W, H);
        // Half the vertical view angle, converted from radians to degrees by the factor 57.295776.
        // The frustum takes twice this angle.
        float theta = 57.295776f * FastMath.atan2(H / 2.0f, Z);
        camera.setFrustumPerspective(theta * 2.0f, (float) W / H, 10, 5000);
        camera.setLocation(new Vector3f(0, 0, Z));
        camera.lookAt(new Vector3f(0, 0, 0), Vector3f.UNIT_Y);
        World.getInstance().getCameraManager().setCamera("mainCamera", camera);
    }

    @Test
    public void uvOnScreenIsTheProjectedRectInScreenFractions() {
        mainCamera();
        float[] uv = new float[8];
        // A W x H rect centred at the origin fills the screen, so its corners map to (0,0), (1,0),
        // (1,1) and (0,1).
        Utils.getUVOnScreen(0, 0, 0, false, W, H, uv);
        assertArrayEquals(new float[]{0, 0, 1, 0, 1, 1, 0, 1}, uv, EPS);

        // 108 x 192 in the top-right corner, on the z = 0 plane.
        Utils.getUVOnScreen(486, 864, 0, false, 108, 192, uv);
        // Trace: x 486 ± 54 spans 432 to 540 against the half-width 540, so u = (432+540)/1080 =
        // 0.9 to 1. Likewise y 864 ± 96 spans 768 to 960, so v = 0.9 to 1.
        assertArrayEquals(new float[]{0.9f, 0.9f, 1, 0.9f, 1, 1, 0.9f, 1}, uv, EPS);

        // Halfway to the camera a rect looks twice as large.
        Utils.getUVOnScreen(0, 0, Z / 2, false, W / 2f, H / 2f, uv);
        // At z = Z/2 the rect is half as far from the camera, so a W/2 x H/2 rect covers the whole
        // screen.
        assertArrayEquals(new float[]{0, 0, 1, 0, 1, 1, 0, 1}, uv, EPS);

        // With the flip flag set, each v becomes 1 − v: 0.9 turns into 0.1, and 1 turns into 0.
        Utils.getUVOnScreen(486, 864, 0, true, 108, 192, uv);
        assertArrayEquals(new float[]{0.9f, 0.1f, 1, 0.1f, 1, 0, 0.9f, 0}, uv, EPS);
    }

    @Test
    public void uvOnRectIsRelativeToTheCentredRect() {
        mainCamera();
        float[] uv = new float[8];
        // UVs are measured against a 540 x 960 rect centred at the origin, so an equal rect there
        // spans it from 0 to 1.
        Utils.getUVOnRect(540, 960, 0, 0, 0, false, 540, 960, uv);
        assertArrayEquals(new float[]{0, 0, 1, 0, 1, 1, 0, 1}, uv, EPS);
        // A 270-wide rect centred at x = −135 spans −270 to 0 of the reference's −270 to 270, so u
        // runs from 0 to 0.5. Flipping makes v start at 1.
        Utils.getUVOnRect(540, 960, -135, 0, 0, true, 270, 960, uv);
        assertArrayEquals(new float[]{0, 1, 0.5f, 1, 0.5f, 0, 0, 0}, uv, EPS);
    }

    @Test
    public void onlySystemAppsAreNotRemovable() {
        ItemInfo app = new ItemInfo();
        app.packageName = "com.example.app";
        // A plain app item with default fields is removable. Marking it as a system app makes it
        // not removable.
        assertTrue(Utils.isRemovable(app));

        app.isSystemApp = true;
        assertFalse(Utils.isRemovable(app));

        ItemInfo shortcut = new ItemInfo();
        shortcut.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        shortcut.isSystemApp = true;
        // Shortcuts, items not installed and the weather package stay removable even when flagged
        // as system apps, while a null item is not removable.
        assertTrue(Utils.isRemovable(shortcut));

        ItemInfo notDownloaded = new ItemInfo();
        notDownloaded.isSystemApp = true;
        notDownloaded.installed = false;
        assertTrue(Utils.isRemovable(notDownloaded));

        // The weather item is a system item the trash still takes (CellStatusForDock removes it
        // inside the launcher).
        ItemInfo weather = new ItemInfo();
        weather.packageName = SystemPreInstallApps.WEATHER.pkg;
        weather.isSystemApp = true;
        assertTrue(Utils.isRemovable(weather));

        assertFalse(Utils.isRemovable(null));
    }

    /**
     * IconDB stores each value and parses color_info back with ColorInfo.toColorInfo (a null
     * result is dereferenced there).
     */
    @Test
    public void generatedIconDataHoldsOwnerColourAndBothShadowedIcons() {
        ItemInfo item = new ItemInfo();
        item.id = 42;
        Map<ItemInfo, Drawable> drawables = new HashMap<ItemInfo, Drawable>();
        drawables.put(item, new ColorDrawable(Color.RED));
        List<ContentValues> out = new ArrayList<ContentValues>();
        // One ColorDrawable, keyed by an item with id 42, must give exactly one row of values.
        Utils.generateIconDataList(drawables, RuntimeEnvironment.getApplication(), out);

        assertEquals(1, out.size());
        ContentValues values = out.get(0);
        assertEquals(Long.valueOf(42), values.getAsLong("owner"));
        // color_info must parse back, and both the dark and light icon bytes must decode as
        // bitmaps.
        assertNotNull(IconColor.ColorInfo.toColorInfo(values.getAsString("color_info")));
        assertNotNull(Utils.iconDataToBitmap(values.getAsByteArray("dark_icon")));
        assertNotNull(Utils.iconDataToBitmap(values.getAsByteArray("light_icon")));

        // Feeding the stored dark icon through generateColorInfo must reproduce the same
        // color_info string.
        item.iconData = values.getAsByteArray("dark_icon");
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(item);
        out.clear();
        Utils.generateColorInfo(items, out);
        assertEquals(values.getAsString("color_info"), out.get(0).getAsString("color_info"));
    }

    /** ChangeThemeHandler recycles the source right after, so the result must be another bitmap. */
    @Test
    public void boxBlurSpreadsAPixelIntoANewBitmap() {
        Bitmap src = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        src.setPixel(4, 4, 0xffffffff);
        // A single white pixel sits at the centre of a 9x9 bitmap. After the blur its alpha is
        // spread out: the centre falls below full, the diagonal neighbour gets the same alpha, and
        // a pixel two columns away stays transparent. The source keeps its pixel unchanged.
        Bitmap blurred = Utils.BoxBlurFilter(src, 1, 1);
        assertNotSame(src, blurred);
        assertEquals(0xffffffff, src.getPixel(4, 4));
        int centre = blurred.getPixel(4, 4) >>> 24;
        assertTrue(centre > 0 && centre < 0xff);
        assertEquals(centre, blurred.getPixel(5, 5) >>> 24);
        assertEquals(0, blurred.getPixel(6, 4) >>> 24);
    }

    /**
     * An automatic check asks the release server named by the setting once a day and marks the
     * newer version for the settings badge.
     */
    @Test
    public void updateCheckMarksANewerRelease() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer().serve("/releases/latest", 200, "{\"tag_name\":\"v99.0.0\","
                + "\"body\":\"notes\",\"assets\":[{\"name\":\"home.apk\",\"browser_download_url\":\"http://localhost/home.apk\","
                + "\"size\":10}]}");
        // The check reads the release URL from the settings preferences, so storing the server's
        // URL sends the check there.
        SharedPreferences prefs = context.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(Utils.KEY_UPDATE_RELEASE_URL, server.url("/releases/latest")).commit();
        // A last-check time of 0 makes the first automatic check due.
        UpdateSharedPreference.getInstance(context).setLastCheckTime(0);

        // The automatic check runs asynchronously, so the poll waits for the has_new_version flag
        // it sets.
        Utils.checkUpdate(context, false);
        LauncherHost.runUntil(() -> prefs.getBoolean("has_new_version", false), 10000);
        // The tag v99.0.0 is stored as the version name without its leading v.
        assertEquals("99.0.0", prefs.getString("new_version_name", null));
        assertNotNull(server.nextRequest(0));

        // The check just made counts for today, so a second automatic call sends no request while
        // the server waits.
        Utils.checkUpdate(context, false);
        assertNull(server.nextRequest(1000));
        server.stop();
    }
}
