/*
 * Shared static helpers for the launcher's icons, textures, cells, system queries, window,
 * wallpaper, weather cache and update check. Icon data flows from loadIcon, which picks a
 * drawable, through drawableToBitmapWithoutShadow and drawShadow into PNG bytes from Bitmap2Bytes,
 * which generateIconDataList stores per item together with the icon's major color. The
 * texture-coordinate helpers project world-space rects through the main camera into 0..1 screen
 * UVs. Cell lookups walk the dock and then every page that MainView holds. The update check sends
 * its request on a worker thread and comes back to the main looper to show the result. The shared
 * state is sMsgNumUvMap, written under its own lock, the badge drawables decoded on first use, and
 * a flag that ties a weather tap to the next showWeatherInfoToast.
 */
package com.mitara.launcher.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.draberen.updater.HttpGetData;
import com.draberen.updater.UpdateSharedPreference;
import com.draberen.updater.UpdateUI;
import com.draberen.updater.UpdateUtils;
import com.draberen.updater.UpdaterLoadingUI;
import com.draberen.updater.Version;
import com.draberen.useragreement.UserAgreementUtils;
import com.draberen.weather.lib.bean.Weather;
import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.net.NetStatusUtil;
import com.mitara.home.settings.icons.IconPackManager;
import com.mitara.home.settings.view.IconPackChoiceSupport;
import com.mitara.home.settings.view.PageFlipAnimChooser;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.actions.DownloadEmbeddedApp;
import com.mitara.launcher.actions.WeatherDataChanged;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DownloadView;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.TextView;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the launcher: icons and bitmaps, screen-space texture coordinates,
 * cells by package, system and package queries, the window and status bar, wallpaper, weather and
 * the update check.
 */
public class Utils {
    private static final LOG log = LOG.getInstance(Utils.class);

    /**
     * Badge size {width, height} in pixels per message count, filled by getMessageBitmap. Counts
     * above 999 share the key 1000.
     */
    public static final Map<Integer, int[]> sMsgNumUvMap = new HashMap<Integer, int[]>();

    /**
     * Preferences file read by getServerUrl and written by onUpdateChecked, which stores
     * has_new_version and new_version_name there. A value stored under either of the two URL keys
     * below replaces the matching string resource.
     */
    public static final String SETTINGS_PREFS = "launcher_settings";
    public static final String KEY_UPDATE_RELEASE_URL = "update_release_url";
    public static final String KEY_APP_DOWNLOAD_INFO_URL = "app_download_info_url";

    private static final String WEATHER_CACHE_PREFS = "weather_cache";
    /**
     * Cache keys, in the order WeatherLoadedListener.onLoaded fills them: weatherCode, temp,
     * fahrenheitTemp, then the first forecast's sunrise and sunset value. getWeatherDataFromCache
     * treats the presence of the first key as proof that a cache exists.
     */
    private static final String[] WEATHER_KEYS = {"weatherCode", "temp", "fahrenheitTemp", "_1sunRiseAndSet"};
    private static final String GAUSSIAN_WALLPAPER_FILE = "gaussian_wallpaper.png";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. checkUpdate skips any automatic
     * check that comes sooner than this after the last one.
     */
    private static final long UPDATE_CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * Used for both the connect and the read timeout in httpRequest, so each of the two waits at
     * most five seconds before an IOException ends the request.
     */
    private static final int HTTP_TIMEOUT = 5000;

    /**
     * Set by getAvailableWeatherLaunchIntent when no weather app can be launched, and cleared by
     * showWeatherInfoToast. It is volatile, so a write on one thread is seen by the next read on
     * any other thread.
     */
    private static volatile boolean sWeatherToastPending = false;
    /** message_back, label_bubble and their _base16 forms, decoded once by preLoadImage. */
    private static Drawable[] sBadgeImages;

    // ------------------------------------------------------------------ icons and bitmaps

    /**
     * The icon picked for the activity in the icon settings (redirect_icons.data1: a pack drawable
     * or "__smartisan_improved_icon__"), else the selected icon pack's icon, else the activity's
     * own; "__smartisan_default_icon__" picks its own icon even with a pack selected.
     */
    public static Drawable loadIcon(ResolveInfo info, PackageManager pm) {
        // The application instance can be null here, so the icon-pack step below tests it. The
        // redirect lookup comes first, so a choice made for one activity wins over any selected
        // pack.
        Context context = LauncherApplication.getInstance();
        RedirectIconInfo pick = RedirectIconDB.getRedirectIconInfo(info.activityInfo.packageName,
                info.activityInfo.name);
        String name = pick == null ? null : pick.drawableName;
        // The improved-icon marker means the chosen picture is kept as image bytes in the redirect
        // record and is decoded here. Any other name, null included, is handed to
        // IconPackChoiceSupport to resolve as a pack drawable.
        Drawable picked = "__smartisan_improved_icon__".equals(name) ? iconDataToDrawable(pick.iconData)
                : IconPackChoiceSupport.getDrawable(context, name);
        if (picked != null) {
            return picked;
        }
        // The default-icon marker skips the pack lookup, so the activity's own icon is used even
        // while a pack is selected.
        if (context != null && IconPackManager.hasSelectedIconPack(context)
                && !"__smartisan_default_icon__".equals(name)) {
            Drawable packed = IconPackManager.getPackedIcon(context, info.activityInfo.packageName,
                    info.activityInfo.name);
            if (packed != null) {
                return packed;
            }
        }
        // Last fallback. The package manager loads the icon declared by the activity or its
        // application.
        return info.loadIcon(pm);
    }

    /**
     * One value per item: owner, color_info and the icon with the dark and the light shadow.
     */
    public static void generateIconDataList(Map<ItemInfo, Drawable> drawables, Context context,
            List<ContentValues> out) {
        // A null drawable yields a null bitmap, and that entry is skipped. So out can end up with
        // fewer values than the map has entries, and iteration follows the map's own order.
        for (Map.Entry<ItemInfo, Drawable> entry : drawables.entrySet()) {
            Bitmap icon = drawableToBitmapWithoutShadow(entry.getValue());
            if (icon == null) {
                continue;
            }
            // The major color does two jobs: it is stored as color_info, and it decides whether
            // the icon fills its square enough to need shrinking. A null result stores a null
            // color_info and keeps the icon at full size.
            IconColor.ColorInfo color = IconColor.getMajorColor(icon);
            Bitmap base = icon;
            if (color != null && color.resize) {
                base = resizeIcon(icon);
            }
            ContentValues values = new ContentValues();
            values.put("owner", entry.getKey().id);
            values.put("color_info", color == null ? null : color.toString());
            // Both variants are built from the same base, so switching between the dark and the
            // light icon type needs no new render. Each variant is centred on a canvas grown by
            // the shadow margin.
            values.put("dark_icon", Bitmap2Bytes(generateDefaultShadowIcon(base, true)));
            values.put("light_icon", Bitmap2Bytes(generateDefaultShadowIcon(base, false)));
            out.add(values);
        }
    }

    /**
     * owner and color_info for each item whose icon data decodes.
     */
    public static void generateColorInfo(List<ItemInfo> items, List<ContentValues> out) {
        // Empty icon data gives a null bitmap, which is passed to getMajorColor as it is. An item
        // is dropped only when that call yields no color.
        for (ItemInfo item : items) {
            Bitmap icon = iconDataToBitmap(item.iconData);
            IconColor.ColorInfo color = IconColor.getMajorColor(icon);
            if (color == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("owner", item.id);
            values.put("color_info", color.toString());
            out.add(values);
        }
    }

    /**
     * Only the shadow the package's icon would cast, as PNG bytes. Active icons draw their face
     * live on top of it.
     */
    public static byte[] generateShadowWithoutIcon(Context context, String pkg, Constants.IconType type) {
        // A package that is not installed falls back to the system's default activity icon, so a
        // missing package still yields that icon's shadow.
        Drawable d = null;
        try {
            d = context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            d = getDefaultShortcutIcon();
        }
        Bitmap icon = drawableToBitmapWithoutShadow(d);
        // With withIcon false, only the blurred silhouette layers are drawn. The icon type passed
        // in picks the dark or the light color set.
        Bitmap shadow = drawShadow(icon, type == Constants.IconType.Dark, false);
        return Bitmap2Bytes(shadow);
    }

    /**
     * A shortcut's finished icon: its picture fitted to icon size (the default shortcut icon when
     * it has none) over the shadow of the current icon type.
     */
    public static Bitmap generateShortcutIcon(Context context, Bitmap orig, String pkg) {
        // A shortcut without its own picture gets the system default activity icon.
        Drawable d = orig != null ? new BitmapDrawable(context.getResources(), orig) : getDefaultShortcutIcon();
        // Normalising keeps a non-square picture's aspect ratio before its silhouette is measured
        // for the shadow. The dark or light set follows the global Constants.ICON_TYPE, not a
        // parameter.
        return generateDefaultShadowIcon(drawableToNormalizedShortcutBitmap(d),
                Constants.ICON_TYPE == Constants.IconType.Dark);
    }

    /**
     * The icon centred on a larger canvas over the theme's shadow layers (dark or light set).
     */
    public static Bitmap generateDefaultShadowIcon(Bitmap icon, boolean dark) {
        return drawShadow(icon, dark, true);
    }

    /**
     * {dark shadow, light shadow} versions of the drawable.
     */
    public static Drawable[] generateShadowIconDrawables(Context context, Drawable d) {
        // A null drawable returns null, not an array of nulls, so callers test the array itself.
        Bitmap icon = drawableToBitmapWithoutShadow(d);
        if (icon == null) {
            return null;
        }
        Resources res = context.getResources();
        return new Drawable[]{
                new BitmapDrawable(res, generateDefaultShadowIcon(icon, true)),
                new BitmapDrawable(res, generateDefaultShadowIcon(icon, false))};
    }

    /**
     * The drawable is stretched to a square of iconSize and its own aspect ratio is ignored, so a
     * 100x50 drawable fills the whole square with its content distorted.
     * drawableToNormalizedShortcutBitmap keeps the proportions instead.
     */
    public static Bitmap drawableToBitmapWithoutShadow(Drawable d) {
        if (d == null) {
            return null;
        }
        int size = iconSize(d);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable object itself, so a drawable shared with a view keeps
        // these bounds afterwards.
        d.setBounds(0, 0, size, size);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Fits the drawable into the icon square keeping its aspect ratio, centred.
     */
    public static Bitmap drawableToNormalizedShortcutBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        int size = iconSize(d);
        // A drawable with no intrinsic size, such as a plain color, reports -1 and is treated as
        // already square at icon size.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
        // The smaller of the two factors fits the whole picture inside the square. Example: size
        // 192 and a 96x48 drawable give scale min(2, 4) = 2, a 192x96 picture and bounds (0, 48,
        // 192, 144), centred vertically.
        float scale = Math.min((float) size / w, (float) size / h);
        int dw = Math.round(w * scale);
        int dh = Math.round(h * scale);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds((size - dw) / 2, (size - dh) / 2, (size + dw) / 2, (size + dh) / 2);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Needs the application instance to exist. Every path here that finds no icon ends with this
     * drawable.
     */
    public static Drawable getDefaultShortcutIcon() {
        return LauncherApplication.getInstance().getPackageManager().getDefaultActivityIcon();
    }

    /**
     * The resource at the launcher icon density; the default icon when it is missing.
     */
    public static Drawable getShortcutResIcon(Resources resources, int id) {
        Drawable d = null;
        try {
            ActivityManager am = (ActivityManager) LauncherApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for the density the system uses for launcher icons, which can be higher than
            // the screen's own, so the icon stays sharp when drawn at icon size.
            d = resources.getDrawableForDensity(id, am.getLauncherLargeIconDensity());
        } catch (Resources.NotFoundException e) {
            log.error("getShortcutResIcon not found " + id);
        }
        // A missing resource and one that resolves to null both end at the default icon.
        return d != null ? d : getDefaultShortcutIcon();
    }

    public static Drawable iconDataToDrawable(byte[] data) {
        // Null bytes, empty bytes and bytes that do not decode all give null, not a placeholder
        // drawable.
        Bitmap bitmap = iconDataToBitmap(data);
        return bitmap == null ? null : new BitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
    }

    public static Drawable iconDataToDrawable(byte[] data, String title) {
        Drawable d = iconDataToDrawable(data);
        if (d == null) {
            // The title is used only in the log line; the result is the same as the one-argument
            // form.
            log.error("iconDataToDrawable no icon for [" + title + "]");
        }
        return d;
    }

    public static Bitmap iconDataToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel that the shadowed icons depend on. The quality value 100 has
        // no effect on the lossless PNG format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Box blur of the given radius, repeated `iterations` times (three passes come close to a
     * gaussian). Returns a new bitmap; the source is left as it was.
     */
    public static Bitmap BoxBlurFilter(Bitmap src, int radius, int iterations) {
        int w = src.getWidth();
        int h = src.getHeight();
        // Two full-size int buffers. A 1080x1920 source needs about 8.3 MB for each of them.
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) {
            // The first pass blurs the rows into out, transposed. The second pass blurs those
            // rows, which are the original columns, back into in. After each pair the data in in
            // is upright again and blurred both ways, which is why in is read at the end.
            blurPass(in, out, w, h, radius);
            blurPass(out, in, h, w, radius);
        }
        Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        dst.setPixels(in, 0, w, 0, 0, w, h);
        return dst;
    }

    /**
     * Blurs one direction of a w x h image and writes it transposed, so two calls blur both ways.
     */
    private static void blurPass(int[] in, int[] out, int w, int h, int radius) {
        // Width of the averaging window: radius 2 averages 5 pixels.
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            long a = 0, r = 0, g = 0, b = 0;
            // Seeds the running sum with the window around x = 0. Positions off the left edge
            // repeat the first pixel, so the edges do not fade toward transparent black.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, 0, w - 1)];
                // Alpha uses an unsigned shift, so an opaque pixel, whose top bit is set, adds 255
                // rather than a negative value.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Writes the average at the transposed index x * h + y, then slides the window one
                // step right. It adds the pixel entering at x + radius + 1 and drops the one
                // leaving at x - radius, both clamped, so each pixel costs the same whatever the
                // radius. Example with radius 1 on the row 10, 20, 30: the seed is 10 + 10 + 20 =
                // 40 and the output is 13. Adding 30 and dropping 10 gives 60 and an output of 20.
                out[x * h + y] = (int) (a / div) << 24 | (int) (r / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
                int p1 = in[row + clamp(x + radius + 1, 0, w - 1)];
                int p0 = in[row + clamp(x - radius, 0, w - 1)];
                a += (p1 >>> 24) - (p0 >>> 24);
                r += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
                g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
                b += (p1 & 0xff) - (p0 & 0xff);
            }
        }
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    public static Bitmap blurBitmap(Context context, Bitmap src, float radius) {
        // The radius is halved and rounded, with at least 1. Three box passes then come close to
        // the wider gaussian: radius 25 gives a box radius of 13, because 12.5 rounds to 13.
        return BoxBlurFilter(src, Math.max(1, Math.round(radius / 2f)), 3);
    }

    /**
     * Average luma of a sampled grid below half brightness.
     */
    public static boolean isDarkImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Sampling a grid of about 32 by 32 keeps the cost fixed. A 1080x1920 bitmap steps 33
        // across and 60 down, which reads 33 x 32 = 1056 pixels.
        int stepX = Math.max(1, w / 32);
        int stepY = Math.max(1, h / 32);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int p = bitmap.getPixel(x, y);
                // Integer luma per pixel with the weights 0.299, 0.587 and 0.114. Alpha is
                // ignored, so transparent pixels count by their color channels.
                sum += (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
                count++;
            }
        }
        // count stays 0 only for an image without pixels, and the answer is then false.
        return count > 0 && sum / count < 128;
    }

    /**
     * True when most visible pixels of the package's icon are translucent, so a replacement icon
     * would not match it.
     */
    public static boolean isHalfAlphaIcon(String pkg) {
        Bitmap icon;
        try {
            // The icon is rendered at the same stretched icon size used for stored icons before
            // its pixels are counted. Every pixel is read through getPixel, so the cost grows with
            // the square of the icon size.
            icon = drawableToBitmapWithoutShadow(LauncherApplication.getInstance()
                    .getPackageManager().getApplicationIcon(pkg));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        int visible = 0, translucent = 0;
        for (int y = 0; y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                int alpha = icon.getPixel(x, y) >>> 24;
                if (alpha > 0) {
                    visible++;
                    if (alpha < 0xff) {
                        translucent++;
                    }
                }
            }
        }
        // Fully transparent pixels are left out of both counts. Example: 1000 visible pixels with
        // 501 translucent ones give 1002 > 1000, which is true. Exactly half gives false.
        return visible > 0 && translucent * 2 > visible;
    }

    /**
     * The floating title shown over a dragged item: the label bubble with the text centred.
     */
    public static Bitmap getFloatTitleBitmap(Context context, String text) {
        return bubbleBitmap(context, text, TextView.sFloatAppPaint);
    }

    public static Bitmap getSortIconBubbleBitmap(Context context, String text) {
        // The float paint is copied, so the changed text size does not affect other floating
        // titles.
        Paint paint = new Paint(TextView.sFloatAppPaint);
        paint.setTextSize(Constants.sort_bubble_text_font);
        return bubbleBitmap(context, text, paint);
    }

    private static Bitmap bubbleBitmap(Context context, String text, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textH = (int) Math.ceil(fm.descent - fm.ascent);
        // The left and right padding is half the text height, and the top and bottom padding is a
        // quarter of it. Example: text 40 px high and 100 px wide gives a padding of 20 and a 140
        // x 60 bitmap.
        int padding = textH / 2;
        int w = (int) Math.ceil(paint.measureText(text)) + padding * 2;
        int h = textH + padding;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Index 1 is the label bubble, stretched to cover the whole bitmap.
        Drawable bg = badgeImage(context, 1);
        bg.setBounds(0, 0, w, h);
        bg.draw(canvas);
        // (h - textH) / 2 centres the text box vertically. Subtracting the ascent, which is
        // negative, moves from the top of that box down to the baseline.
        canvas.drawText(text, padding, (h - textH) / 2f - fm.ascent, paint);
        return bitmap;
    }

    /**
     * The message badge for the count ("999+" above 999). Its size is recorded in sMsgNumUvMap.
     */
    public static Bitmap getMessageBitmap(Context context, int number) {
        // Every count above 999 collapses into key 1000 and the text "999+", so all of them share
        // one recorded size.
        int key = number > 999 ? 1000 : number;
        String text = number > 999 ? "999+" : String.valueOf(number);
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        Paint paint = TextView.sBadgePaint;
        int h = Math.max(1, (int) lp.flag_message_height);
        // Width is the layout width or the text width plus one height, whichever is larger, which
        // leaves half a height of margin on each side. Example: layout width 40, height 30 and
        // text 50 px wide give max(40, 80) = 80.
        int w = (int) Math.max(lp.flag_message_width, paint.measureText(text) + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bg = badgeImage(context, 0);
        bg.setBounds(0, 0, w, h);
        bg.draw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centred horizontally and shifted by the layout's x offset. Vertically it uses the same
        // ascent-based centring as the bubble.
        float x = (w - paint.measureText(text)) / 2f + lp.flag_message_text_offsetx;
        float y = (h - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, x, y, paint);
        // Writes hold the map's own monitor, so a reader on another thread has to lock the same
        // object to see a consistent map.
        synchronized (sMsgNumUvMap) {
            sMsgNumUvMap.put(key, new int[]{w, h});
        }
        return bitmap;
    }

    /**
     * Puts the item's icon into the texture manager under `name` and returns it. An existing
     * texture is kept unless `reload` is set.
     */
    public static Texture loadIconToTexture(ItemInfo item, String name, boolean reload) {
        TextureManager tm = World.getInstance().getTextureManager();
        Texture texture = tm.getTexture(name);
        // Without reload, an existing texture is returned as it is, even if the item's icon data
        // has changed since.
        if (texture != null && !reload) {
            return texture;
        }
        // Decoding happens before anything is deleted, so a failed decode returns null and leaves
        // the old texture under the name.
        Bitmap bitmap = iconDataToBitmap(item.iconData);
        if (bitmap == null) {
            log.error("loadIconToTexture no icon data for " + item.id());
            return null;
        }
        if (texture != null) {
            // With reload, the old texture is removed from the manager before the new one takes
            // its name.
            tm.deleteTexture(name);
        }
        texture = new Texture(bitmap);
        texture.setCanRecycle(true);
        texture.setIsUseMipmap(true);
        tm.setTexture(name, texture);
        texture.bind();
        return texture;
    }

    /**
     * Shortcuts to an app in another profile (ProfileAppsSettingsActivity marks their component).
     */
    public static boolean isProfileShortcut(ShortcutInfo info) {
        // A substring test on the stored component name; a null component name is not a profile
        // shortcut.
        return info.componentName != null && info.componentName.contains("#profileSerial=");
    }

    /**
     * Shortcuts, apps the user installed, embedded apps not installed and the weather item can be
     * removed; system apps cannot.
     */
    public static boolean isRemovable(ItemInfo info) {
        if (info == null) {
            return false;
        }
        // The checks run in order. Any shortcut, any item that is not installed, and the weather
        // package are removable before isSystemApp is looked at, so a system weather app is still
        // removable.
        if (info.itemType == ItemInfo.ITEM_TYPE_SHORTCUT || !info.installed
                || SystemPreInstallApps.WEATHER.pkg.equals(info.packageName)) {
            return true;
        }
        return !info.isSystemApp;
    }

    private static int iconSize(Drawable d) {
        try {
            // Icon size of the 3x3 page mode, with at least 1. When that lookup throws
            // IllegalArgumentException, the drawable's own width is used, or 192 when it has none.
            return Math.max(1, (int) Constants.mode(Constants.PAGE_1_3X3_MODE).icon_size_origin);
        } catch (IllegalArgumentException e) {
            return d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 192;
        }
    }

    private static int iconSizeWithShadow(int iconSize) {
        try {
            // Never smaller than the icon. Without layout data, the canvas grows by twice the
            // largest shadow radius: radii {4, 12} on a 192 icon give 216.
            return Math.max(iconSize, (int) Constants.mode(Constants.PAGE_1_3X3_MODE).icon_size_with_shadow);
        } catch (IllegalArgumentException e) {
            int margin = 0;
            if (Constants.ICON_SHADOW_RADIUS != null) {
                for (int r : Constants.ICON_SHADOW_RADIUS) {
                    margin = Math.max(margin, r);
                }
            }
            return iconSize + margin * 2;
        }
    }

    /**
     * Icons that fill their square are drawn smaller, with rounded corners, to match the rest.
     */
    private static Bitmap resizeIcon(Bitmap icon) {
        int size = icon.getWidth();
        int target = size;
        try {
            LayoutProperty lp = Constants.mode(Constants.PAGE_1_3X3_MODE);
            if (lp.icon_size_origin_resize > 0 && lp.icon_size_origin > 0) {
                // Scales by the layout's ratio. Example: size 192, icon_size_origin 192 and
                // icon_size_origin_resize 168 give a target of 168, with a 12 px inset on each
                // side.
                target = Math.round(size * lp.icon_size_origin_resize / lp.icon_size_origin);
            }
        } catch (IllegalArgumentException e) {
            return icon;
        }
        // When the size stays the same and the corners are square, the input bitmap itself is
        // returned, not a copy.
        if (target == size && Constants.icon_resize_radius <= 0) {
            return icon;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float inset = (size - target) / 2f;
        RectF dst = new RectF(inset, inset, size - inset, size - inset);
        if (Constants.icon_resize_radius > 0) {
            Path clip = new Path();
            clip.addRoundRect(dst, Constants.icon_resize_radius, Constants.icon_resize_radius, Path.Direction.CW);
            // The round-rect clip is set before drawing, so the parts of the scaled icon outside
            // it stay transparent.
            canvas.clipPath(clip);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(icon, null, dst, paint);
        return bitmap;
    }

    /**
     * Draws the blurred silhouette of the icon once per ICON_SHADOW_RADIUS entry, in the matching
     * ICON_SHADOW_COLOR of the dark or light set, and the icon itself on top when asked.
     */
    private static Bitmap drawShadow(Bitmap icon, boolean dark, boolean withIcon) {
        if (icon == null) {
            return null;
        }
        // The canvas has the shadow-inclusive size with the icon centred in it. Example: a 192
        // icon on a 216 canvas sits at (12, 12).
        int size = iconSizeWithShadow(icon.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float left = (size - icon.getWidth()) / 2f;
        float top = (size - icon.getHeight()) / 2f;
        int[] radius = Constants.ICON_SHADOW_RADIUS;
        // Takes the dark or the light row of the color table. Layer i pairs radius[i] with
        // colors[i], and the loop stops at the shorter of the two arrays.
        int[] colors = Constants.ICON_SHADOW_COLOR[dark ? Constants.SHADOW_DARK : Constants.SHADOW_LIGHT];
        if (radius != null && colors != null) {
            for (int i = 0; i < radius.length && i < colors.length; i++) {
                Paint blur = new Paint();
                if (radius[i] > 0) {
                    blur.setMaskFilter(new BlurMaskFilter(radius[i], BlurMaskFilter.Blur.NORMAL));
                }
                int[] offset = new int[2];
                // A radius of 0 gives a hard silhouette. With a blur paint, extractAlpha returns a
                // larger mask and fills offset with its displacement, which is added back so the
                // blur stays centred under the icon.
                Bitmap alpha = icon.extractAlpha(blur, offset);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(colors[i]);
                canvas.drawBitmap(alpha, left + offset[0], top + offset[1], paint);
                // One mask is made per layer and recycled as soon as it is drawn.
                alpha.recycle();
            }
        }
        if (withIcon) {
            // The shadow layers come first, in table order, and the icon is drawn last, on top of
            // them.
            canvas.drawBitmap(icon, left, top, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }

    /**
     * Decodes the badge and bubble backgrounds of both page styles before the first cell needs
     * them.
     */
    public static void preLoadImage(Application application) {
        Resources res = application.getResources();
        // The order matters. badgeImage reads 0 and 1 as the plain forms and 2 and 3 as the
        // _base16 forms.
        sBadgeImages = new Drawable[]{
                res.getDrawable(ResIds.drawable.message_back), res.getDrawable(ResIds.drawable.label_bubble),
                res.getDrawable(ResIds.drawable.message_back_base16), res.getDrawable(ResIds.drawable.label_bubble_base16)};
    }

    /**
     * 0 the message badge, 1 the label bubble, in the _base16 form on 4x4 pages.
     */
    private static Drawable badgeImage(Context context, int which) {
        if (sBadgeImages == null) {
            // Decodes the drawables on first use when preLoadImage has not run. The context's
            // application context is cast to Application.
            preLoadImage((Application) context.getApplicationContext());
        }
        // On the 4x4 style the index shifts by 2, so the label bubble, 1, becomes 3, its _base16
        // form.
        return sBadgeImages[which + (Constants.sPageStyle == Constants.PAGE_4X4_STYLE ? 2 : 0)];
    }

    // ------------------------------------------------------------------ texture coordinates

    /**
     * Screen UVs of the four corners (left-bottom, right-bottom, right-top, left-top, the order of
     * the rect mesh) of a w x h rect centred at world (x, y, z), projected with the main camera.
     * flip turns v into 1 - v.
     */
    public static void getUVOnScreen(float x, float y, float z, boolean flip, float w, float h, float[] uv) {
        float hw = w / 2f;
        float hh = h / 2f;
        // World-space corners on the plane z, in the mesh's corner order. uv receives a u, v pair
        // for each corner and needs at least eight entries.
        Vector3f[] corners = {
                new Vector3f(x - hw, y - hh, z), new Vector3f(x + hw, y - hh, z),
                new Vector3f(x + hw, y + hh, z), new Vector3f(x - hw, y + hh, z)};
        projectToScreen(corners, uv);
        if (flip) {
            // The flip is applied after projecting, so v is measured from the opposite screen
            // edge.
            flipRectTextureCoordinate(uv, 8);
        }
    }

    /**
     * Screen UVs of the rect's corners as it stands in the world now. pointPos receives the world
     * left-bottom and right-top corners.
     */
    public static void getUVOnScreen(RectNode rect, float[] pointPos, float[] uv) {
        // Corners 0 and 2 are the left-bottom and right-top points reported in pointPos, which
        // needs six entries. uv needs two entries for each point the rect returns.
        Vector3f[] corners = rect.getWorldPoints();
        pointPos[0] = corners[0].x;
        pointPos[1] = corners[0].y;
        pointPos[2] = corners[0].z;
        pointPos[3] = corners[2].x;
        pointPos[4] = corners[2].y;
        pointPos[5] = corners[2].z;
        projectToScreen(corners, uv);
    }

    /**
     * Like getUVOnScreen, but relative to a pw x ph rect centred on the screen.
     */
    public static void getUVOnRect(int pw, int ph, float x, float y, float z, boolean flip, float w, float h, float[] uv) {
        // Projects without flipping first, because the remap below works on screen v. The flip is
        // applied afterwards to the values relative to the rect.
        getUVOnScreen(x, y, z, false, w, h, uv);
        Camera camera = World.getInstance().getCameraManager().getMainCamera();
        float sw = camera.getWidth();
        float sh = camera.getHeight();
        for (int i = 0; i + 1 < 8 && i + 1 < uv.length; i += 2) {
            // Converts screen fractions into fractions of the centred rect. Example: on a screen
            // 1080 wide, a rect 540 wide starts at x 270. Screen u 0.5 (x 540) becomes (540 - 270)
            // / 540 = 0.5, and u 0.25 (x 270) becomes 0. Points outside the rect fall below 0 or
            // above 1.
            uv[i] = (uv[i] * sw - (sw - pw) / 2f) / pw;
            uv[i + 1] = (uv[i + 1] * sh - (sh - ph) / 2f) / ph;
        }
        if (flip) {
            flipRectTextureCoordinate(uv, 8);
        }
    }

    /**
     * v becomes 1 - v for the first `length` values (u, v pairs), as the mesh does for a Y-inverse
     * texture.
     */
    public static void flipRectTextureCoordinate(float[] uv, int length) {
        // Only the odd indexes hold v. The loop stops at whichever of length and uv.length comes
        // first.
        for (int i = 1; i < length && i < uv.length; i += 2) {
            uv[i] = 1.0f - uv[i];
        }
    }

    private static void projectToScreen(Vector3f[] corners, float[] uv) {
        Camera camera = World.getInstance().getCameraManager().getMainCamera();
        Vector3f screen = new Vector3f();
        for (int i = 0; i < corners.length; i++) {
            camera.getScreenCoordinates(corners[i], screen);
            // Dividing by the camera's size turns screen pixels into 0..1 fractions. Whether v
            // grows upward or downward follows getScreenCoordinates. uv must hold twice as many
            // floats as there are corners.
            uv[i * 2] = screen.x / camera.getWidth();
            uv[i * 2 + 1] = screen.y / camera.getHeight();
        }
    }

    // ------------------------------------------------------------------ cells

    /**
     * Dock cells first, then the cells of every page, visible or not.
     */
    private static List<Cell> getAllCells() {
        List<Cell> cells = new ArrayList<Cell>();
        MainView mainView = MainView.getInstance();
        // Returns an empty list, not null, while the main view does not exist yet.
        if (mainView == null) {
            return cells;
        }
        if (mainView.getDockView() != null) {
            cells.addAll(mainView.getDockView().getAllCellsOnDock());
        }
        if (mainView.getPageView() != null) {
            for (Page page : mainView.getPageView().getAllPages()) {
                cells.addAll(page.getAllNonEmptyCellList());
            }
        }
        // Removes every null entry from the combined list, so the lookups below can call
        // getItemInfo on each cell without a check.
        cells.removeAll(Collections.singleton(null));
        return cells;
    }

    /**
     * Returns the first match in dock-then-page order. pkg and cmp must be non-null, since equals
     * is called on them.
     */
    public static Cell getCellByPackageAndComponentName(String pkg, String cmp) {
        for (Cell cell : getAllCells()) {
            ItemInfo info = cell.getItemInfo();
            if (info != null && pkg.equals(info.packageName) && cmp.equals(info.componentName)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Every cell of the package, in dock-then-page order, so an app placed more than once yields
     * more than one cell.
     */
    public static List<Cell> getCellsByPkg(String pkg) {
        List<Cell> result = new ArrayList<Cell>();
        for (Cell cell : getAllCells()) {
            ItemInfo info = cell.getItemInfo();
            if (info != null && pkg.equals(info.packageName)) {
                result.add(cell);
            }
        }
        return result;
    }

    public static void updateDownloadCellsState(String pkg, DownloadView.DownloadState state) {
        DownloadEmbeddedApp.setCellDownloadStateByPkgName(pkg, state);
    }

    /**
     * Tells the apps behind the packages that their badges were cleared.
     */
    public static void clearMessageByPackageName(Context context, List<String> packages) {
        // Sends one broadcast per package, each carrying that package name as an extra; an empty
        // list sends nothing.
        for (String pkg : packages) {
            Intent intent = new Intent(InterfaceDefine.ACTION_CLEAR_MESSAGE);
            intent.putExtra(InterfaceDefine.EXTRA_PACKAGENAME, pkg);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Reports the apps on the pages that are currently hidden.
     */
    public static void sendInvisiblePageIntent() {
        MainView mainView = MainView.getInstance();
        Launcher launcher = Launcher.getInstance();
        if (mainView == null || mainView.getPageView() == null || launcher == null) {
            return;
        }
        List<Page> invisible = new ArrayList<Page>();
        for (Page page : mainView.getPageView().getAllPages()) {
            // Only pages whose status is INVISIBLE are reported.
            if (page.getPageStatus() == Page.INVISIBLE) {
                invisible.add(page);
            }
        }
        sendInvisiblePageIntent(invisible, launcher);
    }

    /**
     * Broadcasts BROADCAST_INVISIBLE_APPS with the components ("pkg/cls") of the pages' items.
     */
    public static void sendInvisiblePageIntent(List<Page> pages, Activity activity) {
        ArrayList<String> components = new ArrayList<String>();
        for (Page page : pages) {
            for (Cell cell : page.getAllNonEmptyCellList()) {
                ItemInfo info = cell.getItemInfo();
                // Items without a package or component name are left out. flattenToString gives
                // the "pkg/cls" form.
                if (info != null && info.packageName != null && info.componentName != null) {
                    components.add(new ComponentName(info.packageName, info.componentName).flattenToString());
                }
            }
        }
        Intent intent = new Intent(InterfaceDefine.BROADCAST_INVISIBLE_APPS);
        intent.putStringArrayListExtra(InterfaceDefine.EXTRA_COMPONENT_LIST, components);
        // The broadcast is sent even when the list is empty, so a receiver also learns when no app
        // sits on a hidden page.
        activity.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------ system and packages

    public static String getProp(String key) {
        return UserAgreementUtils.getProp(key);
    }

    public static String getBoard() {
        return android.os.Build.BOARD;
    }

    public static String getDeviceColor() {
        return getProp("ro.product.color");
    }

    public static List<ResolveInfo> findActivitiesForPackage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage limits the MAIN plus LAUNCHER query to this one package; a package without
        // launcher activities gives an empty list.
        intent.setPackage(pkg);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean checkPackageExist(Context context, String pkg) {
        // A null package is answered with false without asking the package manager.
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<String> listInstalledPackage(Context context) {
        List<String> result = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            result.add(info.packageName);
        }
        return result;
    }

    public static void uninstallAppBySys(Launcher launcher, String pkg) {
        // ACTION_DELETE on a package: URI opens the system's uninstall confirmation, and NEW_TASK
        // lets it start as its own task.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
    }

    /**
     * Whether the launcher's task is the one in front.
     */
    public static boolean isHome(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is requested, and only its top activity's package is compared with
        // the launcher's own package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    /**
     * Opens the home-app setting when another app is the default home.
     */
    public static void checkDefaultHome(Launcher launcher) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY resolves to the current default home. A package other than the
        // launcher's, including a system chooser when no default is set, leads to the home
        // settings screen.
        ResolveInfo info = launcher.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null
                && !launcher.getPackageName().equals(info.activityInfo.packageName)) {
            try {
                launcher.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
            } catch (Exception e) {
                log.error("checkDefaultHome " + e);
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetStatusUtil.isNetworkConnected();
    }

    public static boolean isWifiConnected() {
        return NetStatusUtil.isWifiConnected();
    }

    /**
     * GET; the body on HTTP 200, null on any failure.
     */
    public static byte[] httpRequest(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            // Any code other than 200, including a redirect that is not followed, returns null
            // without reading the body. The finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // readStream closes the stream, and the finally block below disconnects on every path.
            return readStream(conn.getInputStream());
        } catch (IOException e) {
            log.error("httpRequest " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] readAssetsResource(Context context, String name) {
        try {
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            log.error("readAssetsResource " + name + " failed: " + e);
            return null;
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        // Closes the stream even when a read throws, so callers hand ownership of it to this
        // method.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Midnight at the start of tomorrow.
     */
    public static long getNextDayTriggerTime() {
        Calendar c = Calendar.getInstance();
        // The day is added before the fields are cleared, so on the last day of a month the
        // calendar rolls into the first of the next month. The result is in the default time zone.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A server URL from the launcher_settings preferences, falling back to the string resource.
     */
    private static String getServerUrl(Context context, String key, int defRes) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
        // The resource default is read on every call, even when a stored value exists.
        return prefs.getString(key, context.getString(defRes));
    }

    /**
     * {md5, url} of the package's download (type 1 app, 2 theme) from the download-info server,
     * which answers {"body":{"md5":..,"url":..}}; null when it gives none.
     */
    public static String[] appDownloadInfos(String pkg, int type) {
        Context context = LauncherApplication.getInstance();
        if (pkg == null) {
            return null;
        }
        // The template receives the type first and the encoded package second. Uri.encode escapes
        // characters such as spaces and slashes in the package name.
        String url = String.format(getServerUrl(context, KEY_APP_DOWNLOAD_INFO_URL, R.string.app_download_info_url),
                type, Uri.encode(pkg));
        byte[] response = httpRequest(url);
        if (response == null) {
            return null;
        }
        try {
            // The reply is decoded as UTF-8 JSON. getJSONObject throws when body is missing, which
            // lands in the catch below and returns null.
            JSONObject body = new JSONObject(new String(response, "UTF-8")).getJSONObject("body");
            String downloadUrl = body.optString("url");
            // optString gives "" for a missing url, so an absent url returns null, while a missing
            // md5 only leaves md5 empty.
            if (downloadUrl.length() == 0) {
                return null;
            }
            return new String[]{body.optString("md5"), downloadUrl};
        } catch (Exception e) {
            log.error("appDownloadInfos bad reply for " + pkg + ": " + e);
            return null;
        }
    }

    /**
     * Asks the release server for the newest version, at most once a day unless the user asked.
     * A newer version sets the settings badge and, when the user asked or has not declined, offers
     * the download.
     */
    public static void checkUpdate(final Context context, final boolean userTriggered) {
        final UpdateSharedPreference pref = UpdateSharedPreference.getInstance(context);
        long now = System.currentTimeMillis();
        // An automatic check returns when the last one is less than a day old, so a check at 08:00
        // blocks the next until 08:00 the following day. A check the user started always passes.
        if (!userTriggered && now - pref.getCheckTime() < UPDATE_CHECK_INTERVAL) {
            return;
        }
        // The time is stored before the request, so a failed automatic check also waits a full day
        // before the next try.
        pref.setLastCheckTime(now);
        ProgressDialog dialog = null;
        // Only a user check from an Activity gets a progress dialog. Other checks hand a null
        // dialog to the loading UI.
        if (userTriggered && context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(com.draberen.updater.R.string.updating));
            dialog.setCancelable(false);
        }
        final UpdateUI ui = new UpdaterLoadingUI(dialog);
        ui.checkContinue();
        final String url = getServerUrl(context, KEY_UPDATE_RELEASE_URL, R.string.update_release_url);
        final Handler handler = new Handler(Looper.getMainLooper());
        // The network request and parsing run on a new thread. The result is posted to the main
        // looper, where dialogs and toasts can be shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Version version = null;
                // A null stream or a reply that does not parse leaves version null.
                // onUpdateChecked reports that as a failure only to a check the user started.
                InputStream in = new HttpGetData().executeHttpGetWithRetry(url);
                if (in != null) {
                    try {
                        version = Version.parse(context, new JSONObject(new String(readStream(in), "UTF-8")));
                    } catch (Exception e) {
                        log.error("checkUpdate bad reply: " + e);
                    }
                }
                final Version result = version;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // checkComplete runs before the result is handled, so the loading UI ends
                        // before any toast or dialog appears.
                        ui.checkComplete();
                        onUpdateChecked(context, result, userTriggered);
                    }
                });
            }
        }, "checkUpdate").start();
    }

    private static void onUpdateChecked(final Context context, final Version version, boolean userTriggered) {
        if (version == null) {
            if (userTriggered) {
                UpdateUtils.showToast(context, com.draberen.updater.R.string.check_update_fail);
            }
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
        // A current version clears the settings badge flag. A newer one sets the flag and stores
        // its name for display.
        if (!version.isNeedUpdate()) {
            prefs.edit().putBoolean("has_new_version", false).apply();
            if (userTriggered) {
                UpdateUtils.showToast(context, com.draberen.updater.R.string.no_updated_version);
            }
            return;
        }
        prefs.edit().putBoolean("has_new_version", true).putString("new_version_name", version.getName()).apply();
        final UpdateSharedPreference pref = UpdateSharedPreference.getInstance(context);
        // The dialog needs an Activity. Automatic checks show it only while the updater preference
        // still allows it, and the cancel button turns that off.
        if (!(context instanceof Activity) || (!userTriggered && !pref.needShowDialog())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(com.draberen.updater.R.string.check_update) + " " + version.getName())
                .setMessage(version.getReleaseNotes())
                .setPositiveButton(com.draberen.updater.R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Queues the update URL in the system download manager with the APK MIME
                        // type and a notification when it completes. The returned download id is
                        // stored in the updater preference.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getUpdateUrl()));
                        request.setMimeType("application/vnd.android.package-archive");
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        pref.setDownloadId(dm.enqueue(request));
                    }
                })
                .setNegativeButton(com.draberen.updater.R.string.update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After cancel, automatic checks still update the badge flag but no longer
                        // show the dialog. A check the user starts still shows it.
                        pref.showDialog(false);
                    }
                })
                .show();
    }

    // ------------------------------------------------------------------ settings screens

    public static View inflateListTransparentHeader(Context context) {
        return PageFlipAnimChooser.inflateListTransparentHeader(context);
    }

    /**
     * Two-column grid: top, middle, bottom or single row, left or right cell.
     */
    public static void setBackgroundForGridItemChooser(int position, int count, View view) {
        // Two items per row. Example: 5 items make 3 rows; position 4 is row 2, on the left and in
        // the last row, so it gets bottom-left. For an odd count the last item always lands in a
        // left cell.
        int rows = (count + 1) / 2;
        int row = position / 2;
        boolean left = position % 2 == 0;
        int res;
        if (rows <= 1) {
            res = left ? ResIds.drawable.selector_theme_list_item_single_left : ResIds.drawable.selector_theme_list_item_single_right;
        } else if (row == 0) {
            res = left ? ResIds.drawable.selector_theme_list_item_top_left : ResIds.drawable.selector_theme_list_item_top_right;
        } else if (row == rows - 1) {
            res = left ? ResIds.drawable.selector_theme_list_item_bottom_left : ResIds.drawable.selector_theme_list_item_bottom_right;
        } else {
            res = left ? ResIds.drawable.selector_theme_list_item_mid_left : ResIds.drawable.selector_theme_list_item_mid_right;
        }
        view.setBackgroundResource(res);
    }

    /**
     * List position of a stored page animation value; the inverse of getValueFromPosition.
     */
    public static int getAnimIndexFromValue(int value) {
        // Searches only the first four positions. A value that none of them maps to falls back to
        // position 0.
        for (int position = 0; position < 4; position++) {
            if (getValueFromPosition(position) == value) {
                return position;
            }
        }
        return 0;
    }

    public static int getValueFromPosition(int position) {
        return PageFlipAnimChooser.getValueFromPosition(position);
    }

    public static int getCurrentScrollAnimType() {
        // Returns 0 when the setting was never written.
        return LauncherSettings.readSetting(InterfaceDefine.SETTINGS_KEY_LAUNCHER_SCROLL_ANIMATION, 0);
    }

    // ------------------------------------------------------------------ window and status bar

    public static void applyTransparentStatusBar(Activity activity, Window window) {
        UserAgreementUtils.applyTransparentStatusBar(activity, window);
    }

    public static void setMiuiStatusBarDarkMode(Activity activity, boolean dark) {
        UserAgreementUtils.setMiuiStatusBarDarkMode(activity, dark);
    }

    /**
     * Transparent status and navigation bars with the launcher drawn behind them.
     */
    public static void applyLauncherImmersiveWindow(Activity activity, Window window) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the two color setters to take effect.
        // The layout flags are added to the current ones and let content extend under both bars
        // while keeping the insets stable.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void hideStatusBar(Launcher launcher) {
        // FLAG_FULLSCREEN hides the status bar; showStatusBar clears the same flag.
        launcher.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showStatusBar(Launcher launcher) {
        launcher.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarColor(Theme theme) {
        // An empty suffix leaves the icon color to the theme's shadow setting alone.
        setStatusBarColor(theme, "");
    }

    /**
     * Shows the status bar again with dark icons for light themes (light icon shadow or the
     * "_light" gaussian suffix) and light icons otherwise.
     */
    public static void setStatusBarColor(final Theme theme, final String suffix) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null || theme == null) {
            return;
        }
        // Window and decor changes must run on the UI thread, so the work is posted there with the
        // theme and suffix given at call time.
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A light icon shadow or the light gaussian suffix gives dark icons. Example: a
                // theme with useIconLightShadow false still gets dark icons when the suffix equals
                // GAUSSIAN_LIGHT_SUFFIX.
                boolean darkIcons = theme.useIconLightShadow || Constants.GAUSSIAN_LIGHT_SUFFIX.equals(suffix);
                // This also clears the fullscreen flag, so the call shows the status bar even
                // after hideStatusBar.
                showStatusBar(launcher);
                View decor = launcher.getWindow().getDecorView();
                int flags = decor.getSystemUiVisibility();
                flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(flags);
                // The same choice is sent to the helper's separate dark-mode call as well as the
                // standard light-status-bar flag.
                setMiuiStatusBarDarkMode(launcher, darkIcons);
            }
        });
    }

    // ------------------------------------------------------------------ wallpaper

    /**
     * The gaussian themes' background: the custom wallpaper, else the lockscreen wallpaper, else
     * the theme's own background image; fitted to the screen.
     */
    public static Bitmap getLockscreenWallpaper(Theme theme) {
        Context context = LauncherApplication.getInstance();
        // Sources are tried in order: the custom file, then the wallpaper URI in Constants, then
        // the theme's background image.
        Bitmap src = getCustomGaussianWallpaper(context);
        if (src == null) {
            src = getLockscreenWallpaperByUri(context, Constants.sWallpaperUri);
        }
        if (src == null) {
            Theme t = theme != null ? theme : ThemeManager.getCurrentTheme(context);
            // Assets come from the theme's own resources, or the app's resources when there is no
            // theme or it has none.
            Resources res = t != null && t.mResources != null ? t.mResources : context.getResources();
            try {
                // A missing asset or a decode error is logged and src stays null, so the null
                // reaches fitToScreen and null is returned.
                InputStream in = res.getAssets().open(ResourceValue.path(ResourceValue.BG_IMAGE_NAME));
                src = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                log.error("getLockscreenWallpaper no theme background: " + e);
            }
        }
        return fitToScreen(src);
    }

    /**
     * src fitted to the screen; without src, the background getLockscreenWallpaper(theme) gives.
     */
    public static Bitmap getLockscreenWallpaper(Theme theme, Bitmap src) {
        return src != null ? fitToScreen(src) : getLockscreenWallpaper(theme);
    }

    /**
     * Scaled and centre-cropped to the screen; null for a null source.
     */
    private static Bitmap fitToScreen(Bitmap src) {
        if (src == null) {
            return null;
        }
        int w = Constants.screen_width;
        int h = Constants.screen_height;
        if (w <= 0 || h <= 0) {
            // Falls back to the display metrics while Constants holds no screen size yet.
            DisplayMetrics dm = LauncherApplication.getInstance().getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        // Cover scaling: the larger factor fills both dimensions and the overflow is cropped
        // evenly. Example: a 1000 x 1000 image on a 1080 x 1920 screen scales by 1.92 to 1920 x
        // 1920 and is drawn from x = -420, so 420 px are cut on each side.
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        float dw = src.getWidth() * scale;
        float dh = src.getHeight() * scale;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, null, new RectF((w - dw) / 2f, (h - dh) / 2f, (w + dw) / 2f, (h + dh) / 2f),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    public static Bitmap getLockscreenWallpaperByUri(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        try {
            // Reads through the content resolver, so content:, file: and resource URIs all work.
            // Any exception, permission errors included, gives null.
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (in == null) {
                return null;
            }
            // decodeStream returns null for data it cannot decode, and that null is returned as it
            // is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            log.error("getLockscreenWallpaperByUri " + uri + ": " + e);
            return null;
        }
    }

    public static Bitmap getCustomGaussianWallpaper(Context context) {
        File file = getCustomGaussianWallpaperFile(context);
        // A file that exists but does not decode also gives null.
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static File getCustomGaussianWallpaperFile(Context context) {
        // Kept in the app's private files directory under a fixed name, so writing a new wallpaper
        // replaces the old one.
        return new File(context.getFilesDir(), GAUSSIAN_WALLPAPER_FILE);
    }

    // ------------------------------------------------------------------ weather

    public static void requestSyncWeatherData(Context context) {
        new WeatherForceSyncTask(context).execute();
    }

    /**
     * The last weather data received, as the update intent WeatherView reads; null before any.
     */
    public static Intent getWeatherDataFromCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_CACHE_PREFS, Context.MODE_PRIVATE);
        // putString with a null value removes a key. So a store whose weatherCode was null also
        // makes this return null, as if nothing had ever been cached.
        if (!prefs.contains(WEATHER_KEYS[0])) {
            return null;
        }
        Intent intent = new Intent(InterfaceDefine.ACTION_UPDATE_WEATHER_DATA);
        for (String key : WEATHER_KEYS) {
            // Keys that are missing come through as null extras.
            intent.putExtra(key, prefs.getString(key, null));
        }
        return intent;
    }

    /**
     * Shows the current weather once after a weather item was tapped with no weather app to open.
     */
    public static void showWeatherInfoToast() {
        // The flag is read and then cleared, so one tap gives at most one toast, and a call
        // without a pending tap returns at once.
        if (!sWeatherToastPending) {
            return;
        }
        sWeatherToastPending = false;
        final Context context = LauncherApplication.getInstance();
        Intent data = getWeatherDataFromCache(context);
        String text;
        // With no cache or no temperature, the message that the network is not available is shown
        // instead.
        if (data == null || data.getStringExtra("temp") == null) {
            text = context.getString(R.string.net_is_not_available);
        } else {
            text = data.getStringExtra("temp") + "°";
            try {
                // The description goes before the temperature, as in a description followed by
                // "21°". An unknown code throws NotFoundException, and only the temperature is
                // shown.
                text = Weather.getWeatherDesc(context, data.getStringExtra("weatherCode")) + " " + text;
            } catch (Resources.NotFoundException e) {
                // no text for this code: the temperature alone
            }
        }
        final String message = text;
        // Posted to the main looper, so the toast can be requested from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The weather app's launch intent; null (and a pending info toast) when it is not installed.
     */
    public static Intent getAvailableWeatherLaunchIntent(Launcher launcher) {
        // getLaunchIntentForPackage returns null when the weather package is missing or has no
        // launcher activity. The pending flag then lets the next showWeatherInfoToast show the
        // cached data instead.
        Intent intent = launcher.getPackageManager().getLaunchIntentForPackage(SystemPreInstallApps.WEATHER.pkg);
        if (intent == null) {
            sWeatherToastPending = true;
            return null;
        }
        // NEW_TASK lets the weather app start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Receives synced weather: caches it and hands it to the weather icon.
     */
    public static class WeatherLoadedListener {
        private final Context mContext;

        public WeatherLoadedListener(Context context) {
            mContext = context;
        }

        public void onLoaded(Weather weather) {
            // Null or empty data is dropped, so the cache keeps the last good values.
            if (weather == null || weather.isEmpty()) {
                return;
            }
            String sunRiseAndSet = null;
            if (weather.forecasts != null && !weather.forecasts.isEmpty()) {
                sunRiseAndSet = weather.forecasts.get(0).sunRiseAndSet;
            }
            // Same order as WEATHER_KEYS. The sunrise and sunset value is null when there are no
            // forecasts.
            String[] values = {weather.weatherCode, weather.temp, weather.fahrenheitTemp, sunRiseAndSet};
            Bundle bundle = new Bundle();
            SharedPreferences.Editor editor = mContext.getSharedPreferences(WEATHER_CACHE_PREFS,
                    Context.MODE_PRIVATE).edit();
            for (int i = 0; i < WEATHER_KEYS.length; i++) {
                bundle.putString(WEATHER_KEYS[i], values[i]);
                // A null value removes that key from the cache rather than storing null.
                editor.putString(WEATHER_KEYS[i], values[i]);
            }
            // apply writes to disk in the background, while the in-memory preferences hold the new
            // values at once, so getWeatherDataFromCache sees them right after this call.
            editor.apply();
            // The bundle goes straight to the weather data handler, so the weather icon updates
            // without rereading the cache.
            WeatherDataChanged.handleWeatherDataChange(null, bundle);
        }
    }
}
