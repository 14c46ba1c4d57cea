/*
 * Describes one launcher theme: its id, the package it came from, that package's resources, an
 * install or download status, and its preview image paths. updateFromPackage fills the package
 * fields only after the package passes a prefix check and its name, description and author strings
 * all resolve. The static preview-path helpers build asset paths without an extension.
 * readAssetsResource resolves those paths through getImgInputStream, which tries image extensions
 * in turn against the caller's own assets. Themes sort by the composed package:id string.
 */
package com.mitara.launcher.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mitara.launcher.LOG;

import java.io.InputStream;

public class Theme implements Comparable<Theme>{

    private static final LOG log = LOG.getInstance(Theme.class);

    /**
     * Status codes stored in status. That field starts at -1, which matches none of them, until a
     * caller assigns one.
     */
    public static final int NOT_EXIST = 101;
    public static final int INSTALLED = 102;
    public static final int DOWNLOADING = 103;
    public static final int DOWNLOAD_PAUSED = 104;
    public static final int DOWNLOAD_COMPLETE = 105;
    public static final int INSTALLING = 106;
    public static final int NEED_INSTALL = 107;
    /**
     * Lists the seven status codes in declaration order.
     */
    public static final int[] THEME_STATUS_ARR = {
            NOT_EXIST, INSTALLED, DOWNLOADING, DOWNLOAD_PAUSED, DOWNLOAD_COMPLETE, INSTALLING, NEED_INSTALL
    };

    public String displayNameRes;

    public String mPackage;

    public String mId;

    public String mName;

    /**
     * Starts empty and is reset to empty whenever a package is loaded.
     */
    public String mPath = "";

    public Resources mResources;

    /**
     * Stays false unless the theme package defines a readable icon_light_shadow bool.
     */
    public boolean useIconLightShadow = false;

    /**
     * Both start at -1, outside every status code.
     */
    public int status = -1;
    public int progress = -1;

    public static final String THEME_PREVIEW_IMGS = "theme_preview";
    private static final String THEME_PREVIEW = "preview_";

    private static final String RESOURCE_KEY_THEME_ID = "theme_id";
    private static final String RESOURCE_KEY_THEME_NAME = "theme_name";
    private static final String RESOURCE_KEY_THEME_DESC = "theme_desc";
    private static final String RESOURCE_KEY_THEME_AUTHOR = "theme_author";


    private static final String PREVIEW_LARGE_16 = "preview_16_L";
    private static final String PREVIEW_LARGE_9 = "preview_9_L";
    private static final String PREVIEW_SMALL_16 = "preview_16_S";
    private static final String PREVIEW_SMALL_9 = "preview_9_S";

    public static final String IMG_JPG = ".jpg";
    public static final String IMG_PNG = ".png";


    public static final String RESOURCE_KEY_ICON_LIGHT_SHADOW = "icon_light_shadow";

    public Theme(String id) {
        mId = id;
    }

    /**
     * Fills package, name, resources and path from an installed package. On null info, or a
     * package outside the theme prefix, it returns early. On a lookup failure it swallows the
     * exception, so mId and the earlier field values stay as they were.
     */
    public void updateFromPackage(PackageInfo pkgInfo, PackageManager pm) {
        if (pkgInfo == null) {
            return;
        }

        String pkg = pkgInfo.packageName;
        if (pkg == null || !pkg.startsWith("com.mitara.launcher.theme")) {
            return;
        }
        try {
            Resources themeResources = pm.getResourcesForApplication(pkg);
            if (themeResources == null) return;
            // getIdentifier returns 0 for a missing resource, and getString(0) then throws; the
            // outer catch absorbs that before any field is assigned.
            int resourceId = themeResources.getIdentifier(RESOURCE_KEY_THEME_NAME, "string", pkg);
            String name = themeResources.getString(resourceId);
            resourceId = themeResources.getIdentifier(RESOURCE_KEY_THEME_DESC, "string", pkg);
            // The description and author values are discarded. Reading them only makes a theme
            // that lacks them fail the same way as one without a name.
            themeResources.getString(resourceId);
            resourceId = themeResources.getIdentifier(RESOURCE_KEY_THEME_AUTHOR, "string", pkg);
            themeResources.getString(resourceId);
            Resources res = pm.getResourcesForApplication(pkg);
            // Fields are assigned only after all three strings resolved, so a partly read package
            // never changes this theme.
            mPackage = pkg;
            mName = name;
            mResources = res;
            mPath = "";

            // A separate try lets a theme without the bool still load, and useIconLightShadow then
            // keeps its prior value.
            try {
                resourceId = res.getIdentifier(RESOURCE_KEY_ICON_LIGHT_SHADOW, "bool", pkg);
                useIconLightShadow = res.getBoolean(resourceId);
            } catch (Exception e) {
                log.error("DEBUG", "get icon_light_shadow error, packageName = " + pkg);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins package and id with a colon: package p and id 7 give "p:7", and a null part appears as
     * "null".
     */
    public String getComposedId() {
        return String.format("%s:%s", mPackage, mId);
    }

    public String getPackage() {
        return mPackage;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Theme [Package=" + mPackage + ", Id=" + mId + ", Name="
                + mName;
    }

    /**
     * Orders lexicographically by composed id; a null argument throws.
     */
    @Override
    public int compareTo(Theme another) {
        String thisId = this.getComposedId();
        String anotherId = another.getComposedId();
        return thisId.compareTo(anotherId);
    }

    public String largePreviewAssetsPath(int screenRatio) {
        return mId == null? null : largePreviewAssetsPath(mId, screenRatio);
    }

    /**
     * Builds theme_preview/<id>/preview_9_L when screenRatio is 9 and preview_16_L for any other
     * value. For id abc and ratio 9 that is theme_preview/abc/preview_9_L; the extension is added
     * later when the asset is opened.
     */
    public static String largePreviewAssetsPath(String themeId, int screenRatio) {
        if (themeId == null) {
            return null;
        } else {
            String name = (screenRatio == 9)? PREVIEW_LARGE_9: PREVIEW_LARGE_16;
            return THEME_PREVIEW_IMGS + "/" + themeId + "/" + name;
        }
    }

    public String smallPreviewAssetsPath(int screenRatio) {
        return mId == null? null : smallPreviewAssetsPath(mId, screenRatio);
    }

    /**
     * Same layout as the large path but with the _S names, so id abc and ratio 16 give
     * theme_preview/abc/preview_16_S.
     */
    public static String smallPreviewAssetsPath(String themeId, int screenRatio) {
        if (themeId == null) {
            return null;
        } else {
            String name = (screenRatio == 9)? PREVIEW_SMALL_9: PREVIEW_SMALL_16;
            return THEME_PREVIEW_IMGS + "/" + themeId + "/" + name;
        }
    }

    /**
     * Decodes the image at an extensionless asset path from the given context's own assets.
     * Returns null when no matching file opens or when decoding throws, and closes any opened
     * stream in either case.
     */
    public static Drawable readAssetsResource(String path, Context context) {
        Drawable result = null;
        try {
            Resources localRes = context.getResources();
            InputStream is = getImgInputStream(path, localRes);
            if (is != null) {
                try {
                    result = new BitmapDrawable(localRes, is);
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends an extension to the path, tries AssetManager.open, and returns the first stream that
     * opens, or null. Each failed open is ignored so the next extension gets its turn.
     */
    private static InputStream getImgInputStream(String path, Resources resources) {
        InputStream in = null;
        AssetManager am = resources.getAssets();
        // previews of the mist theme are looked up as png first
        boolean isPreview = path.contains("smartisan_theme_mist/preview_");
        if (isPreview) {
            try {
                in = am.open(path + IMG_PNG);
            } catch (Exception e) {
            }
        }
        // Every path gets a .jpg attempt; for the marked previews it is the fallback after .png.
        if (in == null) {
            try {
                in = am.open(path + IMG_JPG);
            } catch (Exception e) {
            }
        }
        // Other paths fall back to .png here; the marked previews already tried it, so it is
        // skipped for them.
        if (in == null && !isPreview) {
            try {
                in = am.open(path + IMG_PNG);
            } catch (Exception e) {
            }
        }
        return in;
    }

}
