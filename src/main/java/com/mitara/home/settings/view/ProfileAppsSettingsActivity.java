/*
 * Settings screen that lists the launchable activities of every user profile except the first one
 * returned by LauncherApps, each with a switch that adds or removes a launcher shortcut for it.
 * Each row's launch intent targets a launcher activity with a content URI that carries the
 * package, class and profile serial, and that intent is the key for finding, adding and removing
 * the shortcut. The launcher's database classes are reached by reflection, and any failure there
 * becomes false: a shortcut that cannot be checked shows unchecked, and a failed add or remove
 * flips the switch back and shows a toast. Unsupported or empty cases show a centered tip row
 * instead of a list.
 */
package com.mitara.home.settings.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.R;
import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.SettingItemSwitch;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.data.Utils;
import com.mitara.quicksearchbox.pinyinsearch.model.PinyinSearchUnit;
import com.mitara.quicksearchbox.util.IndexUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileAppsSettingsActivity extends BaseActivity {
    private LauncherApps launcherApps;
    private UserManager userManager;
    private LinearLayout list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);

        // Services are requested by literal name; a null result is handled in loadProfileApps with
        // an unsupported tip.
        launcherApps = (LauncherApps) getSystemService("launcherapps");
        userManager = (UserManager) getSystemService("user");

        // buildLayout must run first because loadProfileApps writes rows into the list view that
        // buildLayout finds.
        buildLayout();
        loadProfileApps();
    }

    private void buildLayout() {
        setContentView(getResId("setting_profile_apps", "layout"));
        // Ids and strings are resolved by name at run time through getResId.
        setupBackBtnOnTitle(getResId("view_title", "id"));

        Title title = getTitleView();
        // The title view may be absent, so the back text is set only when it exists.
        if (title != null) {
            title.setBackButtonText(getResId("activity_title_back", "string"));
        }

        list = (LinearLayout) findViewById(getResId("profile_apps_list", "id"));
    }

    private void loadProfileApps() {
        // Clears earlier rows so that loading again never duplicates entries.
        list.removeAllViews();

        if (launcherApps == null || userManager == null) {
            addTips("当前系统不支持读取分身应用");
            return;
        }

        List<UserHandle> profiles;
        // Any Throwable from getProfiles, not just an Exception, is treated as an unsupported
        // system.
        try {
            profiles = launcherApps.getProfiles();
        } catch (Throwable t) {
            addTips("当前系统不支持读取分身应用");
            return;
        }

        // With fewer than two profiles there is nothing beyond the skipped first one, so the tip
        // is shown without scanning.
        if (profiles == null || profiles.size() < 2) {
            addTips("未发现分身应用");
            return;
        }

        // the first profile is skipped; only the other profiles' apps are listed
        long privateSerial = userManager.getSerialNumberForUser(profiles.get(0));
        // Counts rows added across all profiles; zero after the loop means the tip is shown
        // instead.
        int addedCount = 0;

        for (UserHandle userHandle : profiles) {
            long profileSerial = userManager.getSerialNumberForUser(userHandle);
            // Skips every profile whose serial equals the first profile's serial.
            if (profileSerial == privateSerial) {
                continue;
            }

            List<LauncherActivityInfo> activities;
            try {
                // A null package asks for the activities of all packages in that profile; a
                // failure here skips only this profile.
                activities = launcherApps.getActivityList(null, userHandle);
            } catch (Throwable t) {
                continue;
            }

            if (activities == null) {
                continue;
            }

            for (LauncherActivityInfo info : activities) {
                // Entries without a component cannot produce a launch intent, so they are left
                // out.
                if (info == null || info.getComponentName() == null) {
                    continue;
                }
                addProfileRow(info, profileSerial, addedCount == 0);
                addedCount++;
            }
        }

        if (addedCount == 0) {
            addTips("未发现分身应用");
        }
    }

    private void addTips(String text) {
        // Tip row: centered grey text filling the width in a row 96 dp high.
        TextView tip = new TextView(this);
        tip.setText(text);
        tip.setTextSize(15);
        tip.setTextColor(0xff888888);
        tip.setGravity(android.view.Gravity.CENTER);
        list.addView(tip, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(96)));
    }

    private void addProfileRow(final LauncherActivityInfo info, final long profileSerial,
                               boolean first) {
        ComponentName component = info.getComponentName();
        final Intent launchIntent = buildLaunchIntent(component.getPackageName(),
                component.getClassName(), profileSerial);

        // The switch starts checked only if the launcher already holds a shortcut with this exact
        // intent.
        boolean exists = hasShortcut(launchIntent);
        final SettingItemSwitch row = new SettingItemSwitch(this);
        row.setBackgroundResource(getResId("selector_setting_sub_item_bg_single", "drawable"));

        CharSequence label = info.getLabel();
        // Uses the package name as the title when the activity has no label.
        row.setTitle(label == null ? component.getPackageName() : label);
        row.setChecked(exists);
        // The listener is attached after setChecked(exists), so setting the initial state adds or
        // removes nothing.
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean ok;
                if (isChecked) {
                    ok = addShortcut(info, launchIntent);
                } else {
                    ok = removeShortcut(launchIntent);
                }
                if (!ok) {
                    // revert the switch without triggering this listener again
                    row.setOnCheckedChangeListener(null);
                    row.setChecked(!isChecked);
                    // Reattaching "this" restores the same anonymous listener after the silent
                    // revert.
                    row.setOnCheckedChangeListener(this);
                    Toast.makeText(ProfileAppsSettingsActivity.this,
                            isChecked ? "添加失败" : "移除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Uses the dimension resource if it is defined, otherwise 8 dp.
        params.topMargin = getDimen("settings_item_top_bottom_margin", dp(8));
        list.addView(row, params);
    }

    private Intent buildLaunchIntent(String packageName, String className, long profileSerial) {
        Uri uri = new Uri.Builder()
                .scheme("content")
                .encodedAuthority("com.mitara.launcher.data.SearchProvider")
                .appendEncodedPath(packageName)
                .appendEncodedPath(className)
                .appendEncodedPath(Long.toString(profileSerial))
                .build();

        Intent intent = new Intent();
        // Targets a fixed component by package and class name, which receives the URI as the
        // intent data.
        intent.setClassName("com.mitara.home", "com.mitara.launcher.StartActivityForSearch");
        intent.setData(uri);
        return intent;
    }

    /**
     * Looks up shortcuts by the intent's URI string; any non-empty List means one exists, and any
     * reflection or lookup failure reads as absent.
     */
    private boolean hasShortcut(Intent intent) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("intent", intent.toUri(0));
            Object result = Class.forName("com.mitara.launcher.data.handler.ItemDB")
                    .getMethod("listShortcuts", Map.class)
                    .invoke(null, params);
            return result instanceof List && !((List) result).isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean addShortcut(LauncherActivityInfo info, Intent launchIntent) {
        try {
            // Created reflectively through its no-argument constructor; setField then fills the
            // fields by name.
            Object shortcut = Class.forName("com.mitara.launcher.data.ShortcutInfo").newInstance();
            ComponentName component = info.getComponentName();
            setField(shortcut, "packageName", component.getPackageName());
            // Appends the profile serial from URI path segment 2 to the class name, for example
            // "a.b.Main#profileSerial=10".
            setField(shortcut, "componentName",
                    component.getClassName() + "#profileSerial=" + launchIntent.getData().getPathSegments().get(2));

            CharSequence label = info.getLabel();
            String title = label == null ? component.getPackageName() : label.toString();
            setField(shortcut, "title", title);

            // Derives search index strings from the title: slot 2 becomes originIndex, slot 0
            // qwertyIndex and slot 1 t9Index.
            PinyinSearchUnit pinyinSearchUnit = new PinyinSearchUnit(title);
            String[] indexs = IndexUtil.parsePinYinUnit(pinyinSearchUnit);
            setField(shortcut, "originIndex", indexs[2]);
            setField(shortcut, "qwertyIndex", indexs[0]);
            setField(shortcut, "t9Index", indexs[1]);
            setField(shortcut, "intent", launchIntent);

            // The list holds the shortcut followed by this activity, and updateDatabase passes it
            // on unchanged.
            ArrayList<Object> items = new ArrayList<Object>();
            items.add(shortcut);
            items.add(this);
            updateDatabase("EVENT_INSTALL_SHORTCUT", items);
            // True only means the update call returned without throwing.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean removeShortcut(Intent launchIntent) {
        try {
            // Only the intent is set, so removal is keyed by the launch intent alone, and unlike
            // the install call the list carries no activity.
            Object shortcut = Class.forName("com.mitara.launcher.data.ShortcutInfo").newInstance();
            setField(shortcut, "intent", launchIntent);
            ArrayList<Object> items = new ArrayList<Object>();
            items.add(shortcut);
            updateDatabase("EVENT_UNINSTALL_SHORTCUT", items);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private void updateDatabase(String actionName, ArrayList<Object> items) throws Exception {
        // Reads the named constant from the nested Action type, then calls the static
        // updateDatabase(Action, List, ArrayList) with null as the List argument.
        Class<?> actionClass = Class.forName("com.mitara.launcher.data.DatabaseUpdater$Action");
        Object action = actionClass.getField(actionName).get(null);
        Class.forName("com.mitara.launcher.data.DatabaseUpdater")
                .getMethod("updateDatabase", actionClass, List.class, ArrayList.class)
                .invoke(null, action, null, items);
    }

    // Sets a public field, searching up the class hierarchy; does nothing if none is found.
    private void setField(Object target, String name, Object value) throws Exception {
        // getField already includes inherited public fields; an IllegalAccessException or a wrong
        // value type from set is not caught here and reaches the caller's catch.
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getField(name);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
                clazz = clazz.getSuperclass();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private int getResId(String name, String type) {
        // Returns 0 when no resource has that name and type.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private int getDimen(String name, int fallback) {
        int resId = getResId(name, "dimen");
        // Resource id 0 means the dimension is not defined, so the fallback is used.
        return resId != 0 ? getResources().getDimensionPixelSize(resId) : fallback;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.33, dp(96) is (int)(127.68 + 0.5) = 128.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
