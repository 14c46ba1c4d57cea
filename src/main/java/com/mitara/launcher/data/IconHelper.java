/*
 * Loads icon drawables at the density ActivityManager reports for launcher large icons, and falls
 * back to the system default app icon when a resource is missing. It also builds a default icon
 * bitmap during construction.
 */
package com.mitara.launcher.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mitara.home.Launcher;

public class IconHelper {

    private static final String TAG = "IconHelper";

    private final Launcher mContext;
    private final PackageManager mPackageManager;
    private int mIconDpi;

    private final Bitmap mDefaultIcon;

    public IconHelper(Launcher context) {
        mContext = context;
        mPackageManager = context.getPackageManager();

        // mIconDpi must be set before makeDefaultIcon runs, because the default icon is loaded
        // through getFullResIcon at that density.
        mIconDpi = getIconDpi();
        mDefaultIcon = makeDefaultIcon();
    }

    private int getIconDpi() {
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getLauncherLargeIconDensity();
    }

    private Bitmap makeDefaultIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        return Utils.generateDefaultShadowIcon(Utils.drawableToBitmapWithoutShadow(d), true);
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * A missing resource or a null drawable yields the system default app icon, which is loaded
     * through this same method with the system resources.
     */
    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d = null;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
        }

        return (d != null) ? d : getFullResDefaultActivityIcon();
    }
}
