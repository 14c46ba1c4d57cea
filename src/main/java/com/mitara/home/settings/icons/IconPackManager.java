/*
 * Finds installed icon packs by querying activities for a fixed set of intent actions and
 * categories, remembers which pack was picked, and maps a launcher activity to a drawable in that
 * pack. The selection and a refresh-pending flag live in a private SharedPreferences file. The
 * pack list and one pack's parsed appfilter live in static fields guarded by the class lock.
 * getPackedIconName, getPackedIcon and getPackedIconNames all read through getAppFilter, which
 * parses again only when the selected pack differs from the cached one. setSelectedIconPackPackage
 * and resetCache drop that cache, so the next lookup reads afresh.
 */
package com.mitara.home.settings.icons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import com.mitara.launcher.LOG;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Third-party icon packs: the installed packs (apps that answer the usual icon-pack intents), the
 * pack the user selected, and its appfilter, which maps "package/activity" to a drawable name in
 * the pack. The selection and the "launcher must refresh its icons" flag are kept in
 * SharedPreferences; the pack list and the selected pack's appfilter are cached until resetCache.
 */
public class IconPackManager {
    private static final LOG log = LOG.getInstance(IconPackManager.class);
    /**
     * Within this class the refresh flag is only set, read and cleared through the three refresh
     * methods below, so it stays true until some caller clears it.
     */
    private static final String PREFS_NAME = "icon_pack";
    private static final String KEY_SELECTED_PACK = "selected_icon_pack";
    private static final String KEY_REFRESH_PENDING = "launcher_refresh_pending";

    /**
     * Each action becomes a bare Intent query, while each entry of PACK_CATEGORIES is paired with
     * ACTION_MAIN instead, so a string placed in the wrong array is queried differently.
     */
    private static final String[] PACK_ACTIONS = {
            "org.adw.launcher.THEMES", "com.gau.go.launcherex.theme"
    };
    private static final String[] PACK_CATEGORIES = {
            "com.anddoes.launcher.THEME", "com.teslacoilsw.launcher.THEME", "com.fede.launcher.THEME_ICONPACK"
    };

    /**
     * Null means not computed yet; it is read and written only under the class lock, in
     * getIconPackPackages and resetCache.
     */
    private static ArrayList<String> sPackPackages;
    /**
     * Names the pack that sAppFilter was parsed from; getAppFilter compares the two so that
     * switching packs forces a new parse, and both are cleared together.
     */
    private static String sAppFilterPackage;
    private static Map<String, String> sAppFilter;

    /**
     * Loads the pack list on a worker thread, so the chooser finds it cached.
     */
    public static void warmUpIconPackList(final Context context) {
        // The thread only fills the cache and discards the returned copy; because
        // getIconPackPackages is synchronized, a chooser asking while this runs waits for it
        // rather than querying a second time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getIconPackPackages(context);
            }
        }).start();
    }

    /**
     * Preferences are not touched, so the selected pack survives; the next calls query
     * PackageManager and parse the appfilter again.
     */
    public static synchronized void resetCache() {
        sPackPackages = null;
        sAppFilterPackage = null;
        sAppFilter = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void markLauncherRefreshPending(Context context) {
        // apply() writes to disk in the background but updates the in-memory values at once, so an
        // immediate isLauncherRefreshPending already sees true.
        prefs(context).edit().putBoolean(KEY_REFRESH_PENDING, true).apply();
    }

    public static boolean isLauncherRefreshPending(Context context) {
        return prefs(context).getBoolean(KEY_REFRESH_PENDING, false);
    }

    public static void clearLauncherRefreshPending(Context context) {
        prefs(context).edit().putBoolean(KEY_REFRESH_PENDING, false).apply();
    }

    /**
     * Packages of the installed icon packs, each once, in the order the queries find them.
     */
    public static synchronized ArrayList<String> getIconPackPackages(Context context) {
        // Computed once per cache lifetime; an icon pack installed later shows up only after
        // resetCache.
        if (sPackPackages == null) {
            PackageManager pm = context.getPackageManager();
            List<Intent> intents = new ArrayList<Intent>();
            for (String action : PACK_ACTIONS) {
                intents.add(new Intent(action));
            }
            for (String category : PACK_CATEGORIES) {
                intents.add(new Intent(Intent.ACTION_MAIN).addCategory(category));
            }
            ArrayList<String> packages = new ArrayList<String>();
            for (Intent intent : intents) {
                // A null result from a query is skipped so one query cannot end the whole scan.
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                if (infos == null) {
                    continue;
                }
                for (ResolveInfo info : infos) {
                    String pkg = info.activityInfo.packageName;
                    // The contains check keeps first-seen order and drops packs that answer
                    // several queries; the launcher's own package is left out even when it answers
                    // one of these intents.
                    if (!packages.contains(pkg) && !pkg.equals(context.getPackageName())) {
                        packages.add(pkg);
                    }
                }
            }
            sPackPackages = packages;
        }
        // A copy is returned so callers may sort or edit it without changing the cache.
        return new ArrayList<String>(sPackPackages);
    }

    /**
     * "" when the default icons are used.
     */
    public static String getSelectedIconPackPackage(Context context) {
        return prefs(context).getString(KEY_SELECTED_PACK, "");
    }

    public static synchronized void setSelectedIconPackPackage(Context context, String packageName) {
        // Null is stored as "", which hasSelectedIconPack treats as no pack; clearing the
        // appfilter fields means selecting the same pack again also parses its appfilter anew.
        prefs(context).edit().putString(KEY_SELECTED_PACK, packageName == null ? "" : packageName).apply();
        sAppFilterPackage = null;
        sAppFilter = null;
    }

    public static boolean hasSelectedIconPack(Context context) {
        return !TextUtils.isEmpty(getSelectedIconPackPackage(context));
    }

    public static boolean hasPackedIcon(Context context, String packageName, String activityClass) {
        return getPackedIconName(context, packageName, activityClass) != null;
    }

    public static Drawable getPackedIcon(Context context, String packageName, String activityClass) {
        String name = getPackedIconName(context, packageName, activityClass);
        // loadDrawable gives null when the pack has no drawable of that name, so a matched name
        // can still yield no icon.
        return name == null ? null : loadDrawable(context, getSelectedIconPackPackage(context), name);
    }

    /**
     * The selected pack's drawable name for the activity, or null when the pack has none.
     */
    public static String getPackedIconName(Context context, String packageName, String activityClass) {
        // The key is built as "pkg/cls", the form readAppFilter produces after expanding relative
        // class names; package "a.b" with activity "a.b.Main" looks up "a.b/a.b.Main".
        if (packageName == null || activityClass == null) {
            return null;
        }
        return getAppFilter(context).get(packageName + "/" + activityClass);
    }

    /**
     * Every drawable name the selected pack's appfilter names, each once, in file order.
     */
    public static ArrayList<String> getPackedIconNames(Context context) {
        // The map keeps appfilter file order and the LinkedHashSet keeps each name's first place,
        // so several components sharing one drawable give a single entry.
        return new ArrayList<String>(new LinkedHashSet<String>(getAppFilter(context).values()));
    }

    /**
     * A drawable of the pack by name, or null when the pack or the drawable is missing.
     */
    public static Drawable loadDrawable(Context context, String packPackage, String drawableName) {
        try {
            // A package that is not installed throws and lands in the catch; getIdentifier returns
            // 0 for an unknown name, which is checked before getDrawable.
            Resources res = context.getPackageManager().getResourcesForApplication(packPackage);
            int id = res.getIdentifier(drawableName, "drawable", packPackage);
            return id == 0 ? null : res.getDrawable(id, null);
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized Map<String, String> getAppFilter(Context context) {
        String pack = getSelectedIconPackPackage(context);
        // With no selection a fresh empty map is returned and nothing is cached, so lookups give
        // null and the name list is empty.
        if (TextUtils.isEmpty(pack)) {
            return new HashMap<String, String>();
        }
        // A failed parse still caches its partial or empty map for that pack, so it is not retried
        // until the selection changes or the cache is reset.
        if (sAppFilter == null || !pack.equals(sAppFilterPackage)) {
            sAppFilter = readAppFilter(context, pack);
            sAppFilterPackage = pack;
        }
        return sAppFilter;
    }

    /**
     * Reads the pack's appfilter (res/xml/appfilter.xml, else assets/appfilter.xml). Each
     * &lt;item component="ComponentInfo{pkg/cls}" drawable="name"/&gt; gives "pkg/cls" → name; a
     * class written as ".Cls" is relative to pkg. The first entry for a component wins.
     */
    private static Map<String, String> readAppFilter(Context context, String pack) {
        // Insertion order is file order, which getPackedIconNames depends on.
        Map<String, String> map = new LinkedHashMap<String, String>();
        InputStream in = null;
        XmlResourceParser xml = null;
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pack);
            XmlPullParser parser;
            // The compiled XML resource is preferred; only when it is missing is the assets file
            // opened, and the null encoding given to setInput lets the pull parser detect it.
            int id = res.getIdentifier("appfilter", "xml", pack);
            if (id != 0) {
                parser = xml = res.getXml(id);
            } else {
                in = res.getAssets().open("appfilter.xml");
                parser = Xml.newPullParser();
                parser.setInput(in, null);
            }
            // Every parser event is visited; only START_TAG events named item are used, so nesting
            // and other tags do not matter.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                String component = parser.getAttributeValue(null, "component");
                String drawable = parser.getAttributeValue(null, "drawable");
                if (component == null || TextUtils.isEmpty(drawable)
                        || !component.startsWith("ComponentInfo{") || !component.endsWith("}")) {
                    continue;
                }
                // "ComponentInfo{com.x/.Main}" gives flat "com.x/.Main".
                String flat = component.substring("ComponentInfo{".length(), component.length() - 1);
                int slash = flat.indexOf('/');
                // A slash at index 0 means an empty package and -1 means no slash; both are
                // skipped, while a trailing slash leaves an empty class that is kept.
                if (slash <= 0) {
                    continue;
                }
                String pkg = flat.substring(0, slash);
                String cls = flat.substring(slash + 1);
                // ".Main" under "com.x" becomes "com.x.Main", so the key is "com.x/com.x.Main".
                if (cls.startsWith(".")) {
                    cls = pkg + cls;
                }
                String key = pkg + "/" + cls;
                if (!map.containsKey(key)) {
                    map.put(key, drawable);
                }
            }
        } catch (Exception e) {
            // Any failure, including a pack with neither appfilter, is logged and the entries read
            // so far are returned.
            log.error("read appfilter of " + pack + " failed: " + e);
        } finally {
            // Closing in finally releases the parser or the stream even after an exception; a
            // failing stream close is ignored.
            if (xml != null) {
                xml.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return map;
    }
}
