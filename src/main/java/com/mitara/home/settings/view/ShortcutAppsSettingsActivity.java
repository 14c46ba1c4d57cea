/*
 * Lists the launchable apps of the current user, lets the user search them, and adds one of an
 * app's shortcuts to the launcher as a home-screen item. onCreate builds the views and starts a
 * loader thread. On that thread, loadApps fills allApps. completeLoading then runs on the UI
 * thread and calls filter, which copies the matching entries into visibleApps for AppAdapter.
 * Tapping an app calls showShortcuts, which queries LauncherApps and opens a dialog backed by
 * ShortcutAdapter. Choosing a shortcut runs isAdded, then addShortcut. addShortcut pins the
 * shortcut through pinShortcut before it hands a record to DatabaseUpdater.
 */
package com.mitara.home.settings.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.SettingItemTextVertical;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.ItemDB;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own search TextWatcher and app-list click listener, so filtering and
 * shortcut lookup both run on the UI thread.
 */
public class ShortcutAppsSettingsActivity extends BaseActivity
        implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Holds one entry per package, sorted by label. It is replaced only by loadApps on the loader
     * thread, before completeLoading posts, so filter always sees a finished list.
     */
    private final ArrayList<AppEntry> allApps = new ArrayList<AppEntry>();
    /**
     * Holds the subset of allApps that matches the current search text. It is the only data
     * AppAdapter reads, and filter rebuilds it on each text change.
     */
    private final ArrayList<AppEntry> visibleApps = new ArrayList<AppEntry>();

    private AppAdapter adapter;
    private LauncherApps launcherApps;
    private UserManager userManager;
    /**
     * The calling process's user. Both the app list and the shortcut query are limited to this
     * profile.
     */
    private UserHandle user;
    /**
     * Its text is set either to an empty or no-result message by filter, or to a load error
     * message by completeLoading.
     */
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(id("setting_shortcut_apps", "layout"));
        setupBackBtnOnTitle(id("view_title", "id"));

        EditText searchEditText = (EditText) findViewById(id("shortcut_apps_search", "id"));
        ListView listView = (ListView) findViewById(id("shortcut_apps_list", "id"));
        emptyView = (TextView) findViewById(id("shortcut_apps_empty", "id"));
        searchEditText.addTextChangedListener(this);

        adapter = new AppAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list shows emptyView whenever visibleApps is empty, which includes the time before
        // loading finishes.
        listView.setEmptyView(emptyView);

        launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
        userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        user = android.os.Process.myUserHandle();

        // Load the app list off the UI thread, then finish on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadApps returns null on success, or the name of a string resource describing
                // why no apps could be listed. That name is carried over to the UI thread.
                final String hint = loadApps();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoading(hint);
                    }
                });
            }
        }, "ShortcutAppsLoader").start();
    }

    /**
     * Resolves a resource of this package by name and type at runtime. getIdentifier returns 0
     * when no such resource exists.
     */
    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private void filter(String text) {
        // The label is lowercased in the default locale and the package name in Locale.US, so the
        // match does not depend on locale for package names. For example, the input "  Cam "
        // becomes "cam" and matches a label "Camera" or any package containing "cam".
        String filterText = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        visibleApps.clear();
        for (AppEntry app : allApps) {
            if (filterText.length() == 0
                    || app.label.toLowerCase(Locale.getDefault()).contains(filterText)
                    || app.packageName.toLowerCase(Locale.US).contains(filterText)) {
                visibleApps.add(app);
            }
        }
        // Notifying after the rebuild keeps the adapter's count in step with visibleApps.
        adapter.notifyDataSetChanged();
        // An empty query means no apps were found at all, while a non-empty query means the search
        // found nothing, so each case gets its own message.
        emptyView.setText(filterText.length() == 0 ? id("shortcut_apps_empty", "string")
                : id("shortcut_apps_no_search_result", "string"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every keystroke, with the full new text.
        filter(s == null ? "" : s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions that fall outside the current visibleApps.
        if (position < 0 || position >= visibleApps.size()) {
            return;
        }
        showShortcuts(visibleApps.get(position));
    }

    private void showShortcuts(final AppEntry app) {
        // Reading shortcuts needs API 25 and the shortcut host permission, which the system grants
        // only to the default launcher. Without them, a toast is shown and no query is made.
        if (Build.VERSION.SDK_INT < 25 || launcherApps == null
                || !launcherApps.hasShortcutHostPermission()) {
            Toast.makeText(this, id("shortcut_apps_default_launcher_required", "string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Asks for dynamic, manifest and pinned shortcuts of the tapped package.
            final LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                    .setPackage(app.packageName)
                    .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                            | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                            | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            List<ShortcutInfo> result = launcherApps.getShortcuts(query, user);
            final ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
            if (result != null) {
                for (ShortcutInfo shortcut : result) {
                    // Disabled shortcuts and shortcuts without an id are dropped, because stored
                    // items are matched and pinned by id.
                    if (shortcut != null && shortcut.isEnabled()
                            && !TextUtils.isEmpty(shortcut.getId())) {
                        shortcuts.add(shortcut);
                    }
                }
            }
            // Sorts in ascending rank order; for example, ranks 2, 0, 1 are shown as 0, 1, 2.
            Collections.sort(shortcuts, new Comparator<ShortcutInfo>() {
                @Override
                public int compare(ShortcutInfo left, ShortcutInfo right) {
                    return left.getRank() - right.getRank();
                }
            });

            if (shortcuts.isEmpty()) {
                Toast.makeText(this, id("shortcut_apps_none", "string"), Toast.LENGTH_SHORT).show();
                return;
            }

            ShortcutAdapter shortcutAdapter = new ShortcutAdapter(shortcuts);
            // The dialog's which index maps straight onto shortcuts, because the same list backs
            // ShortcutAdapter.
            new AlertDialog.Builder(this)
                    .setTitle(app.label)
                    .setAdapter(shortcutAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShortcutInfo shortcut = shortcuts.get(which);
                            // A shortcut already stored for the same id and user is not added a
                            // second time.
                            if (isAdded(shortcut)) {
                                Toast.makeText(ShortcutAppsSettingsActivity.this,
                                        id("shortcut_apps_already_added", "string"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (addShortcut(shortcut)) {
                                Toast.makeText(ShortcutAppsSettingsActivity.this,
                                        id("shortcut_apps_added", "string"), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(ShortcutAppsSettingsActivity.this,
                                        id("shortcut_apps_add_failed", "string"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Throwable e) {
            // Any failure while querying or building the dialog ends in a single read-failed
            // toast.
            Toast.makeText(this, id("shortcut_apps_read_failed", "string"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Reports true when a stored item of the same package carries this shortcut's id and user
     * serial in its intent extras. A missing serial extra reads as -1. Any error reads as not
     * added.
     */
    private boolean isAdded(ShortcutInfo shortcut) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("packageName", shortcut.getPackage());
            List<com.mitara.launcher.data.ShortcutInfo> infos
                    = ItemDB.listShortcuts(params);
            long userSerial = getUserSerial(shortcut.getUserHandle());
            if (infos != null) {
                for (com.mitara.launcher.data.ShortcutInfo info : infos) {
                    Intent intent = info.intent;
                    if (intent != null
                            && shortcut.getId().equals(
                                    intent.getStringExtra("smartisan.shortcut.id"))
                            && userSerial == intent.getLongExtra(
                                    "smartisan.shortcut.user_serial", -1)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Builds the launcher's own item record, pins the shortcut, and only then queues the database
     * insert. If pinning fails, nothing is stored and false is returned.
     */
    private boolean addShortcut(ShortcutInfo shortcut) {
        try {
            String packageName = shortcut.getPackage();
            String shortcutId = shortcut.getId();
            long userSerial = getUserSerial(shortcut.getUserHandle());
            CharSequence title = shortcut.getShortLabel();
            // The title falls back from the short label to the long label, then to the shortcut
            // id.
            if (TextUtils.isEmpty(title)) {
                title = shortcut.getLongLabel();
            }
            if (TextUtils.isEmpty(title)) {
                title = shortcutId;
            }

            // The stored intent opens this app's ShortcutLaunchActivity instead of the shortcut
            // itself. It carries the package, id and user serial, which isAdded and pinShortcut
            // later read back.
            Intent launchIntent = new Intent();
            launchIntent.setClassName(getPackageName(),
                    "com.mitara.launcher.ShortcutLaunchActivity");
            launchIntent.putExtra("smartisan.shortcut.package", packageName);
            launchIntent.putExtra("smartisan.shortcut.id", shortcutId);
            launchIntent.putExtra("smartisan.shortcut.user_serial", userSerial);

            com.mitara.launcher.data.ShortcutInfo info
                    = new com.mitara.launcher.data.ShortcutInfo();
            info.packageName = packageName;
            info.title = title.toString();
            info.intent = launchIntent;
            if (shortcut.getActivity() != null) {
                info.componentName = shortcut.getActivity().getClassName();
            }
            // When the shortcut has no icon, the app icon is used. getApplicationIcon throws if
            // the package is gone, and the catch below turns that into false.
            Drawable icon = launcherApps.getShortcutIconDrawable(shortcut, 0);
            if (icon == null) {
                icon = getPackageManager().getApplicationIcon(packageName);
            }
            info.icon = Utils.drawableToNormalizedShortcutBitmap(icon);

            // Pinning comes before the insert, so a stored item always refers to a pinned
            // shortcut.
            if (!pinShortcut(shortcut)) {
                return false;
            }

            // The list passes the new item first and this activity second, and DatabaseUpdater
            // receives it in that order.
            ArrayList<Object> pendingItems = new ArrayList<Object>(2);
            pendingItems.add(info);
            pendingItems.add(ShortcutAppsSettingsActivity.this);
            DatabaseUpdater.updateDatabase(
                    DatabaseUpdater.Action.EVENT_INSTALL_SHORTCUT,
                    null,
                    pendingItems);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * LauncherApps.pinShortcuts replaces the caller's pinned set for the package and user, so this
     * method resends every id already stored for that user, plus the new one. For example, if a
     * and b are stored and c is added, it pins [a, b, c]; pinning only c would unpin a and b.
     */
    private boolean pinShortcut(ShortcutInfo shortcut) {
        try {
            ArrayList<String> shortcutIds = new ArrayList<String>();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("packageName", shortcut.getPackage());
            List<com.mitara.launcher.data.ShortcutInfo> infos
                    = ItemDB.listShortcuts(params);
            long userSerial = getUserSerial(shortcut.getUserHandle());
            if (infos != null) {
                for (com.mitara.launcher.data.ShortcutInfo info : infos) {
                    Intent intent = info.intent;
                    if (intent != null
                            && userSerial == intent.getLongExtra(
                                    "smartisan.shortcut.user_serial", -1)) {
                        String id = intent.getStringExtra("smartisan.shortcut.id");
                        // Ids are collected once each, and empty ids are skipped.
                        if (!TextUtils.isEmpty(id) && !shortcutIds.contains(id)) {
                            shortcutIds.add(id);
                        }
                    }
                }
            }
            if (!shortcutIds.contains(shortcut.getId())) {
                shortcutIds.add(shortcut.getId());
            }
            launcherApps.pinShortcuts(shortcut.getPackage(), shortcutIds, shortcut.getUserHandle());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns -1 when no UserManager or handle is available. That is the same default used when
     * reading the serial extra back.
     */
    private long getUserSerial(UserHandle userHandle) {
        if (userManager == null || userHandle == null) {
            return -1;
        }
        return userManager.getSerialNumberForUser(userHandle);
    }

    /**
     * Runs on the UI thread after loadApps. It returns early if the activity is finishing, since
     * loading is asynchronous.
     */
    public void completeLoading(String emptyResId) {
        if (isFinishing()) {
            return;
        }
        // A non-empty name is an error message and leaves the search field as it is. Success
        // enables search and applies any text already typed.
        if (!TextUtils.isEmpty(emptyResId)) {
            emptyView.setText(id(emptyResId, "string"));
        } else {
            EditText searchEditText = (EditText) findViewById(id("shortcut_apps_search", "id"));
            searchEditText.setEnabled(true);
            filter(searchEditText.getText().toString());
        }
        // The loading indicator is hidden in both the error and the success case.
        findViewById(id("shortcut_apps_loading", "id")).setVisibility(View.GONE);
    }

    public String loadApps() {
        // Below API 25, or without LauncherApps, the unsupported message is shown and allApps
        // stays empty.
        if (Build.VERSION.SDK_INT < 25 || launcherApps == null) {
            return "shortcut_apps_unsupported";
        }
        try {
            // A null package asks for every launchable activity of the user.
            List<LauncherActivityInfo> activities = launcherApps.getActivityList(null, user);
            LinkedHashMap<String, AppEntry> apps = new LinkedHashMap<String, AppEntry>();
            if (activities != null) {
                for (LauncherActivityInfo activity : activities) {
                    if (activity == null) {
                        continue;
                    }
                    ComponentName componentName = activity.getComponentName();
                    if (componentName == null) {
                        continue;
                    }
                    String packageName = componentName.getPackageName();
                    // Only the first activity found per package is kept. The LinkedHashMap keeps
                    // discovery order until the sort.
                    if (apps.containsKey(packageName)) {
                        continue;
                    }
                    CharSequence label = activity.getLabel();
                    // An app without a label is listed and sorted under its package name.
                    String appLabel = TextUtils.isEmpty(label)
                            ? packageName : label.toString();
                    Drawable icon = activity.getIcon(0);
                    apps.put(packageName, new AppEntry(appLabel, packageName, icon));
                }
            }
            allApps.clear();
            allApps.addAll(apps.values());
            // The Collator sorts labels by the rules of the default locale rather than by raw
            // character codes.
            final Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(allApps, new Comparator<AppEntry>() {
                @Override
                public int compare(AppEntry left, AppEntry right) {
                    return collator.compare(left.label, right.label);
                }
            });
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return "shortcut_apps_read_failed";
        }
    }

    /**
     * Shows visibleApps as title-and-icon rows with the subtitle hidden and an arrow shown.
     */
    private final class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return visibleApps.size();
        }

        @Override
        public AppEntry getItem(int position) {
            return visibleApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a SettingItemTextVertical; otherwise a new
            // row is inflated.
            SettingItemTextVertical view = convertView instanceof SettingItemTextVertical
                    ? (SettingItemTextVertical) convertView
                    : (SettingItemTextVertical) LayoutInflater.from(
                            ShortcutAppsSettingsActivity.this).inflate(
                                    id("setting_shortcut_app_item", "layout"), parent, false);
            AppEntry app = getItem(position);
            view.setTitle(app.label);
            view.getSubTitle().setVisibility(View.GONE);
            view.setDrawable(app.icon);
            view.setArrowVisible(true);
            return view;
        }
    }

    /**
     * Shows one row per shortcut in the dialog, in the list order chosen by showShortcuts.
     */
    private final class ShortcutAdapter extends BaseAdapter {
        private final List<ShortcutInfo> shortcuts;

        ShortcutAdapter(List<ShortcutInfo> shortcuts) {
            this.shortcuts = shortcuts;
        }

        @Override
        public int getCount() {
            return shortcuts.size();
        }

        @Override
        public ShortcutInfo getItem(int position) {
            return shortcuts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ShortcutAppsSettingsActivity.this).inflate(
                        id("shortcut_choice_item", "layout"), parent, false);
            }
            ShortcutInfo shortcut = getItem(position);
            ImageView icon = (ImageView) view.findViewById(id("shortcut_choice_icon", "id"));
            TextView title = (TextView) view.findViewById(id("shortcut_choice_title", "id"));
            TextView action = (TextView) view.findViewById(id("shortcut_choice_action", "id"));

            CharSequence label = shortcut.getShortLabel();
            if (TextUtils.isEmpty(label)) {
                label = shortcut.getLongLabel();
            }
            // The row title uses the same short, long, then id fallback as addShortcut.
            title.setText(TextUtils.isEmpty(label) ? shortcut.getId() : label);

            Drawable drawable = launcherApps.getShortcutIconDrawable(shortcut, 0);
            // When both the shortcut icon and the app icon are missing, the row is left without an
            // image.
            if (drawable == null) {
                try {
                    drawable = getPackageManager().getApplicationIcon(shortcut.getPackage());
                } catch (Throwable ignored) {
                }
            }
            icon.setImageDrawable(drawable);

            // isAdded queries ItemDB for each row, so shortcuts already on the launcher show the
            // added state with a disabled action.
            boolean added = isAdded(shortcut);
            action.setText(added ? id("shortcut_apps_added_state", "string")
                    : id("shortcut_apps_add_action", "string"));
            action.setEnabled(!added);
            return view;
        }
    }

    /**
     * Holds a fixed label, package and icon for one row. It is created only in loadApps.
     */
    static final class AppEntry {
        final String label;
        final String packageName;
        final Drawable icon;

        AppEntry(String label, String packageName, Drawable icon) {
            this.label = label;
            this.packageName = packageName;
            this.icon = icon;
        }
    }
}
