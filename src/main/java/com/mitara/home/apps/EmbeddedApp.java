/*
 * Base class for apps built into the launcher. Each subclass passes a fixed package, component,
 * label and icon resource name, which are stored unchanged. name and icon resolve those resource
 * names in the caller's package. toItemInfo turns the entry into an ApplicationInfo with install
 * flags and pinyin search indexes. A subclass may also set the public appPrivateName after
 * construction.
 */
package com.mitara.home.apps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.ApplicationInfo;
import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;
import com.mitara.quicksearchbox.util.IndexUtil;

public abstract class EmbeddedApp {
    private static final LOG log = LOG.getInstance(EmbeddedApp.class);

    private String mPkg;
    private String mCmp;
    private String mLabel;
    private String mIcon;
    private boolean isDockApp;
    /**
     * Stays null unless a subclass calls setAppPrivateName.
     */
    public String appPrivateName;

    public EmbeddedApp(String pkg, String cmp, String label, String icon, boolean dockApp) {
        mPkg = pkg;
        mCmp = cmp;
        mLabel = label;
        mIcon = icon;
        isDockApp = dockApp;
    }

    public void setAppPrivateName(String appName) {
        appPrivateName = appName;
    }

    /**
     * Example:
     * "com.mitara.home.settings;com.mitara.home.settings.view.SettingMainActivity".
     */
    public String appId() {
        return mPkg + ";" + mCmp;
    }

    public String pkg() {
        return mPkg;
    }

    public String cmp() {
        return mCmp;
    }

    public String taskName() {
        return mPkg;
    }

    public String name(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no string resource has that name, and that case maps to
        // null.
        int id = res.getIdentifier(mLabel, "string", context.getPackageName());
        if (id != 0) {
            return res.getString(id);
        } else {
            return null;
        }
    }

    public Drawable icon(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier(mIcon, "drawable", context.getPackageName());
        if (id != 0) {
            return res.getDrawable(id);
        } else {
            return null;
        }
    }

    public ApplicationInfo toItemInfo() {
        ApplicationInfo item = new ApplicationInfo();
        // Uses the application instance, so the title does not depend on a caller's context; it is
        // null if the label resource is absent.
        item.title = name(LauncherApplication.getInstance());
        // The exact matches must stay before the prefix check, because each of these three
        // packages also starts with "com.draberen".
        if (mPkg.equals("com.mitara.home.settings")) {
            item.installed = true;
            item.isSystemApp = true;
        } else if (mPkg.equals("com.draberen.setup.wizard")) {
            item.installed = true;
            item.isSystemApp = true;
        } else if (mPkg.equals("com.mitara.weather")) {
            item.installed = true;
            item.isSystemApp = true;
        } else if (mPkg.startsWith("com.draberen")) {
            item.installed = true;
        } else {
            item.installed = false;
        }
        item.packageName = mPkg;
        item.componentName = mCmp;
        item.itemType = 0;
        item.messagesNumber = 0;
        item.iconDrawableName = mIcon;
        // The index fields come from fixed array positions: 0 for qwerty, 1 for T9 and 2 for the
        // original text.
        String[] keys = IndexUtil.parsePinYinUnit(new PinyinSearchUnit(item.title));
        item.originIndex = keys[2];
        item.qwertyIndex = keys[0];
        item.t9Index = keys[1];
        return item;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isDockApp() {
        return isDockApp;
    }
}
