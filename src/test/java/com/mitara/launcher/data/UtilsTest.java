package com.mitara.launcher.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.draberen.updater.UpdateSharedPreference;
import com.draberen.weather.lib.bean.Forecast;
import com.draberen.weather.lib.bean.Weather;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.smengine.Camera;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static final int W = 1080;
    private static final int H = 1920;
    private static final float Z = 1000;
    private static final float EPS = 1e-3f;

    private HttpServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** The settings screens store getValueFromPosition and mark getAnimIndexFromValue's row. */
    @Test
    public void pageAnimationValueAndPositionMappingsAgree() {
        for (int position = 0; position < 4; position++) {
            assertEquals(position, Utils.getAnimIndexFromValue(Utils.getValueFromPosition(position)));
        }
        assertEquals(0, Utils.getAnimIndexFromValue(5));
    }

    /** The main camera as MainView.createCamera sets it: the z = 0 plane is one unit per pixel. */
    private static void mainCamera() {
        World.getInstance();
        Camera camera = new Camera(W, H);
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
        Utils.getUVOnScreen(0, 0, 0, false, W, H, uv);
        assertArrayEquals(new float[]{0, 0, 1, 0, 1, 1, 0, 1}, uv, EPS);

        // 108 x 192 in the top-right corner, on the z = 0 plane.
        Utils.getUVOnScreen(486, 864, 0, false, 108, 192, uv);
        assertArrayEquals(new float[]{0.9f, 0.9f, 1, 0.9f, 1, 1, 0.9f, 1}, uv, EPS);

        // Halfway to the camera a rect looks twice as large.
        Utils.getUVOnScreen(0, 0, Z / 2, false, W / 2f, H / 2f, uv);
        assertArrayEquals(new float[]{0, 0, 1, 0, 1, 1, 0, 1}, uv, EPS);

        Utils.getUVOnScreen(486, 864, 0, true, 108, 192, uv);
        assertArrayEquals(new float[]{0.9f, 0.1f, 1, 0.1f, 1, 0, 0.9f, 0}, uv, EPS);
    }

    @Test
    public void uvOnRectIsRelativeToTheCentredRect() {
        mainCamera();
        float[] uv = new float[8];
        Utils.getUVOnRect(540, 960, 0, 0, 0, false, 540, 960, uv);
        assertArrayEquals(new float[]{0, 0, 1, 0, 1, 1, 0, 1}, uv, EPS);
        Utils.getUVOnRect(540, 960, -135, 0, 0, true, 270, 960, uv);
        assertArrayEquals(new float[]{0, 1, 0.5f, 1, 0.5f, 0, 0, 0}, uv, EPS);
    }

    @Test
    public void onlySystemAppsAreNotRemovable() {
        ItemInfo app = new ItemInfo();
        app.packageName = "com.example.app";
        assertTrue(Utils.isRemovable(app));

        app.isSystemApp = true;
        assertFalse(Utils.isRemovable(app));

        ItemInfo shortcut = new ItemInfo();
        shortcut.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        shortcut.isSystemApp = true;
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
        Utils.generateIconDataList(drawables, RuntimeEnvironment.getApplication(), out);

        assertEquals(1, out.size());
        ContentValues values = out.get(0);
        assertEquals(Long.valueOf(42), values.getAsLong("owner"));
        assertNotNull(IconColor.ColorInfo.toColorInfo(values.getAsString("color_info")));
        assertNotNull(Utils.iconDataToBitmap(values.getAsByteArray("dark_icon")));
        assertNotNull(Utils.iconDataToBitmap(values.getAsByteArray("light_icon")));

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
        Bitmap blurred = Utils.BoxBlurFilter(src, 1, 1);
        assertNotSame(src, blurred);
        assertEquals(0xffffffff, src.getPixel(4, 4));
        int centre = blurred.getPixel(4, 4) >>> 24;
        assertTrue(centre > 0 && centre < 0xff);
        assertEquals(centre, blurred.getPixel(5, 5) >>> 24);
        assertEquals(0, blurred.getPixel(6, 4) >>> 24);
    }

    /** WeatherForceSyncTask hands the synced weather over; WeatherView starts from the cache. */
    @Test
    public void syncedWeatherIsCachedForTheWeatherIcon() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Utils.getWeatherDataFromCache(context));

        Weather empty = new Weather();
        new Utils.WeatherLoadedListener(context).onLoaded(empty);
        assertNull(Utils.getWeatherDataFromCache(context));

        Weather weather = new Weather();
        weather.pubdate = "2026-12-17 08:00";
        weather.weatherCode = "01";
        weather.temp = "20";
        weather.fahrenheitTemp = "68";
        Forecast today = new Forecast();
        today.sunRiseAndSet = "07:01|16:55";
        weather.forecasts = new ArrayList<Forecast>();
        weather.forecasts.add(today);
        new Utils.WeatherLoadedListener(context).onLoaded(weather);

        Intent cached = Utils.getWeatherDataFromCache(context);
        assertEquals(InterfaceDefine.ACTION_UPDATE_WEATHER_DATA, cached.getAction());
        assertEquals("01", cached.getStringExtra("weatherCode"));
        assertEquals("20", cached.getStringExtra("temp"));
        assertEquals("68", cached.getStringExtra("fahrenheitTemp"));
        assertEquals("07:01|16:55", cached.getStringExtra("_1sunRiseAndSet"));
    }

    private String serve(final int status, final String body, final AtomicInteger hits) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        mServer.start();
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    @Test
    public void httpRequestGivesTheBodyOnlyOnSuccess() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        String base = serve(200, "{\"body\":{\"id\":\"7\"}}", hits);
        assertEquals("{\"body\":{\"id\":\"7\"}}", new String(Utils.httpRequest(base + "x"), "UTF-8"));
        mServer.stop(0);
        base = serve(404, "missing", hits);
        assertNull(Utils.httpRequest(base + "x"));
    }

    /** NetworkHandler downloads an embedded app or theme from the {md5, url} this gives. */
    @Test
    public void appDownloadInfosAsksTheServerNamedBySetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> paths = new ArrayList<String>();
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = (exchange.getRequestURI().getPath().startsWith("/1/")
                    ? "{\"body\":{\"md5\":\"abc\",\"url\":\"http://localhost/a.apk\"}}"
                    : "{\"body\":{}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        mServer.start();
        context.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Utils.KEY_APP_DOWNLOAD_INFO_URL,
                        "http://localhost:" + mServer.getAddress().getPort() + "/%1$d/%2$s").commit();

        assertArrayEquals(new String[]{"abc", "http://localhost/a.apk"}, Utils.appDownloadInfos("com.example.app", 1));
        assertNull(Utils.appDownloadInfos("com.example.theme", 2));
        assertEquals("/1/com.example.app", paths.get(0));
        assertEquals("/2/com.example.theme", paths.get(1));
    }

    /**
     * An automatic check asks the release server named by the setting once a day and marks the
     * newer version for the settings badge.
     */
    @Test
    public void updateCheckMarksANewerRelease() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger hits = new AtomicInteger();
        String url = serve(200, "{\"tag_name\":\"v99.0.0\",\"body\":\"notes\",\"assets\":[{\"name\":\"home.apk\","
                + "\"browser_download_url\":\"http://localhost/home.apk\",\"size\":10}]}", hits);
        context.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Utils.KEY_UPDATE_RELEASE_URL, url + "releases/latest").commit();
        UpdateSharedPreference.getInstance(context).setLastCheckTime(0);

        Utils.checkUpdate(context, false);
        long end = System.currentTimeMillis() + 10000;
        while (!context.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE)
                .getBoolean("has_new_version", false) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("99.0.0", context.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE)
                .getString("new_version_name", null));

        Utils.checkUpdate(context, false);
        assertEquals(1, hits.get());
    }
}
