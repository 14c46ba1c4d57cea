/*
 * Serves the app icon settings screen from two sources: launchable activities read from
 * DatabaseHandler at construction, and redirect entries with icon data in RedirectIconDB.
 * Activities are kept in a map keyed "package;component". The same key is rebuilt for every lookup
 * and is used to merge the two sources in getIconRedirectedApplications. Icon lookups return
 * either the stored redirect icon or the activity's own icon redrawn as a shadowless bitmap.
 * notifyIconUpdate writes changed choices to the database and broadcasts them as one JSON array.
 */
package com.mitara.home.settings.icons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconManager {
    public static final String EXTRA_PACKAGENAME = "extra_packagename";
    private static final LOG log = LOG.getInstance(IconManager.class);

    private Context mContext;
    /**
     * Keys are packageName + ";" + componentName, e.g. "a.b;a.b.Main"; appendResolveInfo can add
     * entries after construction.
     */
    private Map<String, ResolveInfo> resolveInfoMap;

    public IconManager(Context context) {
        mContext = context;
        resolveInfoMap = DatabaseHandler.getResolveInfos(mContext);
    }

    /**
     * A null argument is ignored, and an existing entry with the same key is replaced.
     */
    public void appendResolveInfo(ResolveInfo resolveInfo) {
        if (resolveInfo != null) {
            String packageName = resolveInfo.activityInfo.packageName;
            String componentName = resolveInfo.activityInfo.name;
            String key = packageName + ";" + componentName;
            resolveInfoMap.put(key, resolveInfo);
        }
    }

    public ResolveInfo getResolveInfo(String packageName, String componentName) {
        ResolveInfo resolveInfo = null;
        // A null part returns null instead of looking up a key such as "null;Main".
        if (packageName == null || componentName == null) {
            resolveInfo = null;
        } else {
            String key = packageName + ";" + componentName;
            resolveInfo = resolveInfoMap.get(key);
        }
        return resolveInfo;
    }

    public List<RedirectIconInfo> getIconRedirectedApplications() {
        // The result lists every database entry first, in the map's key order.
        Map<String, RedirectIconInfo> dataList = RedirectIconDB.getIconTableData(false);
        List<String> keys = new ArrayList<String>(dataList.keySet());
        List<RedirectIconInfo> result = new ArrayList<RedirectIconInfo>();
        for (String key : keys) {
            result.add(dataList.get(key));
        }

        //Make sure all the Application would be drawed,
        //we put the Application which do not have their own improved icon here.
        for (String key : resolveInfoMap.keySet()) {
            // An activity is skipped only when the database map holds exactly the same
            // "package;component" string; otherwise it is added with useImprovedAppIcon false.
            if (!dataList.containsKey(key)) {
                // Key "a.b;a.b.Main" yields package "a.b" and component "a.b.Main"; parts after a
                // second ";" are ignored.
                String[] str = key.split(";");
                RedirectIconInfo redirectIconInfo = new RedirectIconInfo();
                redirectIconInfo.packageName = str[0];
                redirectIconInfo.componentName = str[1];
                redirectIconInfo.useImprovedAppIcon = false;
                result.add(redirectIconInfo);
            }
        }
        return result;
    }

    public Drawable getRedirectedIcon(String packageName, String componentName) {
        byte[] iconData = RedirectIconDB.getRedirectIcon(packageName, componentName);
        // Returns null when the database holds no icon bytes for the pair.
        return iconData == null ? null : Utils.iconDataToDrawable(iconData);
    }

    public String getLableForPackage(String packageName, String componentName) {
        String key = packageName + ";" + componentName;
        ResolveInfo resolveInfo = resolveInfoMap.get(key);
        // The label comes from PackageManager and assumes the pair is present in the map.
        return resolveInfo.loadLabel(mContext.getPackageManager()).toString();
    }

    public Drawable getOfficialIcon(RedirectIconInfo redirectIconInfo) {
        Drawable icon = null;
        String packageName = redirectIconInfo.packageName;
        String componentName = redirectIconInfo.componentName;
        PackageManager packageManager = mContext.getPackageManager();
        String key = packageName + ";" + componentName;
        ResolveInfo resolveInfo = resolveInfoMap.get(key);
        // Activities not in the map get no official icon.
        if (resolveInfo == null) {
            icon = null;
        } else {
            Drawable sourceIcon = resolveInfo.loadIcon(packageManager);
            // The source icon is drawn into a new bitmap without shadow and wrapped with the
            // application's resources.
            icon = new BitmapDrawable(LauncherApplication.getInstance().getResources(), Utils.drawableToBitmapWithoutShadow(sourceIcon));
        }
        return icon;
    }

    public void notifyIconUpdate(Map<String, RedirectIconInfo> data) {
        // Null or empty input leads to no database writes and no broadcast.
        if (data == null || data.size() == 0) return;
        JSONArray iconUpdateList = new JSONArray();
        List<String> addedPackageList = new ArrayList<String>(data.keySet());
        for (String key : addedPackageList) {
            RedirectIconInfo redirectIconInfo = data.get(key);
            // Null values are skipped: they are neither stored nor broadcast.
            if (redirectIconInfo != null) {
                String packageName = redirectIconInfo.packageName;
                String componentName = redirectIconInfo.componentName;
                boolean useRedirectIcon = redirectIconInfo.useImprovedAppIcon;
                // The database is updated before the JSON entry is built, so a JSONException only
                // drops that entry from the broadcast and the stored change remains.
                RedirectIconDB.updateIconStatus(packageName, componentName, useRedirectIcon);

                JSONObject app = new JSONObject();
                try {
                    app.put("package", packageName);
                    app.put("component", componentName);
                    app.put("use" , useRedirectIcon);
                    iconUpdateList.put(app);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The payload looks like [{"package":"a.b","component":"a.b.Main","use":true}] and is sent
        // as a string under EXTRA_PACKAGENAME.
        Intent mIntent = new Intent("com.mitara.launcher.update_icon");
        mIntent.putExtra(EXTRA_PACKAGENAME, iconUpdateList.toString());
        mContext.sendBroadcast(mIntent);
    }
}
