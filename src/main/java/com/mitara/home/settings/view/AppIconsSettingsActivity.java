/*
 * Lets the user choose, for each launcher activity and each home-screen shortcut, which icon the
 * launcher shows, and sets global icon options: size, icon pack, improved icons and the list
 * filter. onCreate builds a header of setting rows, then a background thread fills
 * mAllIconInfoList from the PackageManager, RedirectIconDB and the launcher's shortcuts. Back on
 * the UI thread, applyIconFilter copies the matching entries into mIconInfoList, which
 * IconSettingsAdapter shows and an IconLoader fills through two shared drawable caches. Each
 * choice is written to RedirectIconDB and pushed to the launcher through
 * LauncherModel.updateAppIcon or IconManager.notifyIconUpdate. A broadcast receiver rebuilds the
 * list when icons are fetched or packages change.
 */
package com.mitara.home.settings.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.HomeConfig;
import com.mitara.home.R;
import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.SettingItemSwitch;
import com.mitara.home.settings.icons.IconLoader;
import com.mitara.home.settings.icons.IconManager;
import com.mitara.home.settings.icons.IconPackManager;
import com.mitara.home.widget.sys.TipsView;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.InterfaceDefine;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for header rows and per-row icon taps (View.OnClickListener),
 * the icon-pack dialog (DialogInterface.OnClickListener), list row taps, the improved-icon switch
 * and the IconLoader callbacks.
 */
public class AppIconsSettingsActivity extends BaseActivity implements View.OnClickListener, IconLoader.Callback,
        CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
    private static final LOG log = LOG.getInstance(AppIconsSettingsActivity.class);
    /**
     * Entries currently shown by IconSettingsAdapter, rebuilt from mAllIconInfoList by
     * applyIconFilter; the adapter reads this list directly, so it should change only on the UI
     * thread.
     */
    private ArrayList<RedirectIconInfo> mIconInfoList = new ArrayList<RedirectIconInfo>();
    /**
     * Every app and shortcut entry regardless of filter, in order: launcher activities sorted by
     * label, then shortcuts. mIconInfoList holds references to these same objects, so edits made
     * through the UI change them here too.
     */
    private ArrayList<RedirectIconInfo> mAllIconInfoList = new ArrayList<RedirectIconInfo>();

    /**
     * Drawables keyed by RedirectIconInfo.getPrimaryId(): mCacheOfficial holds the left-hand icon
     * of each row and mCacheUnOfficial the improved icon. Both are handed to IconLoader and
     * cleared whenever the whole list must be redrawn.
     */
    private HashMap<String, Drawable> mCacheOfficial = new HashMap<String, Drawable>();
    private HashMap<String, Drawable> mCacheUnOfficial = new HashMap<String, Drawable>();
    /**
     * Per-entry changes waiting to be sent to IconManager.notifyIconUpdate in onPause; emptied
     * after each send.
     */
    private Map<String, RedirectIconInfo> mChangedPackages = new HashMap<String, RedirectIconInfo>();

    private IconLoader mImageLoader;

    private IconManager mIconManager;

    /**
     * Set in onDestroy and checked by the loader thread, the handler and the loader callbacks, so
     * nothing touches views or opens dialogs after the activity is gone.
     */
    private boolean mDestroyed;

    private View mLoadingFooterView;
    private LinearLayout mAppIconSettingView;
    private View mIconPackSettingView;
    private View mRefreshLauncherSettingView;
    private View mIconSizeSettingView;
    private View mIconFilterSettingView;
    private TextView mIconPackSummaryView;
    private TextView mIconSizeSummaryView;
    private TextView mIconFilterSummaryView;
    private TextView mRuleSummaryView;
    private LinearLayout mChangeIconDemoView;
    private ListView listView;
    private IconSettingsAdapter mIconSettingsAdapter;
    private SettingItemSwitch mItemUseImprovedAppIcon;
    private ProgressDialog mImprovedIconLoadingDialog;
    /**
     * Package names parallel to the items of the last icon-pack dialog: index 0 is the default
     * entry with an empty name and index i+1 is the i-th pack. onClick(DialogInterface, int) reads
     * it.
     */
    private String[] mIconPackDialogPackages;
    /**
     * Current list filter, 0 to 5: 0 shows all, 5 shows only shortcuts, and 1 to 4 match the
     * source mode returned by getIconSourceMode. The same number is the item index in
     * showIconFilterChooser and the key of getIconFilterLabel.
     */
    private int mIconFilterMode;

    /**
     * Receives the messages that IconLoader sends through setHandler; a message carrying an entry
     * under "extra_invalid_asset" drops that entry from the visible list.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // onDestroy removes queued messages, but a message already being dispatched still
            // arrives here, so the flag is checked first.
            if (mDestroyed) {
                return;
            }
            // Only mIconInfoList loses the entry; mAllIconInfoList keeps it, so the next
            // applyIconFilter shows it again.
            RedirectIconInfo invalidAsset = (RedirectIconInfo) msg.getData().getSerializable(
                    "extra_invalid_asset");
            if (invalidAsset != null) {
                mIconInfoList.remove(invalidAsset);
                if (mIconSettingsAdapter != null) {
                    mIconSettingsAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDestroyed = false;
        super.onCreate(savedInstanceState);
        // Called before any view work; IconPackManager is queried again below by the header
        // summary and by row binding.
        IconPackManager.warmUpIconPackList(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(R.layout.app_icon_settings_layout);
        setupBackBtnOnTitle(R.id.view_title);
        // The header block is one vertical LinearLayout added as a list header. In order it holds
        // the size row, icon pack row, filter row, apply-to-launcher row, the improved-icon switch
        // and the rule tips text. All four rows reuse one row layout, with searchengine_text as
        // the title and current_engine as the summary.
        mAppIconSettingView = new LinearLayout(this);
        mAppIconSettingView.setOrientation(LinearLayout.VERTICAL);
        mIconPackSettingView = getLayoutInflater().inflate(
                R.layout.setting_single_defaultsearchengine_text, null);
        ((TextView) mIconPackSettingView.findViewById(R.id.searchengine_text)).setText("图标包");
        mIconPackSummaryView = (TextView) mIconPackSettingView.findViewById(R.id.current_engine);
        mIconPackSettingView.setOnClickListener(this);
        mIconPackSettingView.setBackgroundResource(R.drawable.selector_setting_sub_item_bg_middle);
        mRefreshLauncherSettingView = getLayoutInflater().inflate(
                R.layout.setting_single_defaultsearchengine_text, null);
        ((TextView) mRefreshLauncherSettingView.findViewById(R.id.searchengine_text)).setText("应用图标包到桌面");
        ((TextView) mRefreshLauncherSettingView.findViewById(R.id.current_engine)).setText("切换图标包后点击生效");
        mRefreshLauncherSettingView.setOnClickListener(this);
        mRefreshLauncherSettingView.setBackgroundResource(R.drawable.selector_setting_sub_item_bg_middle);
        mIconFilterSettingView = getLayoutInflater().inflate(
                R.layout.setting_single_defaultsearchengine_text, null);
        ((TextView) mIconFilterSettingView.findViewById(R.id.searchengine_text)).setText("筛选应用");
        mIconFilterSummaryView = (TextView) mIconFilterSettingView.findViewById(R.id.current_engine);
        mIconFilterSettingView.setOnClickListener(this);
        mIconFilterSettingView.setBackgroundResource(R.drawable.selector_setting_sub_item_bg_middle);
        mIconSizeSettingView = getLayoutInflater().inflate(
                R.layout.setting_single_defaultsearchengine_text, null);
        ((TextView) mIconSizeSettingView.findViewById(R.id.searchengine_text)).setText(R.string.icon_size_settings);
        mIconSizeSummaryView = (TextView) mIconSizeSettingView.findViewById(R.id.current_engine);
        mIconSizeSettingView.setOnClickListener(this);
        // The size row is first in the block, so it alone gets the top background; the other rows
        // use the middle one.
        mIconSizeSettingView.setBackgroundResource(R.drawable.selector_setting_sub_item_bg_top);
        mItemUseImprovedAppIcon = new SettingItemSwitch(this);
        // Keeps the default left, right and top margins and sets only a bottom gap that separates
        // the switch from the rows below it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int l = layoutParams.leftMargin;
        int r = layoutParams.rightMargin;
        int t = layoutParams.topMargin;
        int b = getResources().getDimensionPixelSize(
                R.dimen.space_between_use_improved_icon_and_icons);
        layoutParams.setMargins(l, t, r, b);
        mItemUseImprovedAppIcon.setLayoutParams(layoutParams);
        mItemUseImprovedAppIcon.setBackgroundResource(R.drawable.sub_item_back_ground_middle);
        mItemUseImprovedAppIcon.setTitle("优先使用改进版图标");
        // The initial state mirrors the global flag; the change listener is attached only in
        // onResume.
        mItemUseImprovedAppIcon.setChecked(Constants.ENABLE_SYNC_APP_ICON);
        mAppIconSettingView.addView(mIconSizeSettingView);
        mAppIconSettingView.addView(mIconPackSettingView);
        mAppIconSettingView.addView(mIconFilterSettingView);
        mAppIconSettingView.addView(mRefreshLauncherSettingView);
        mAppIconSettingView.addView(mItemUseImprovedAppIcon);
        mRuleSummaryView = new TipsView(this);
        mRuleSummaryView.setTextColor(getResources().getColor(R.color.setting_item_tips_color));
        mRuleSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.settings_item_tips_text_size));
        int paddingLeftAndRight = getResources().getDimensionPixelSize(R.dimen.settings_item_title_left_margin);
        mRuleSummaryView.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.settings_item_top_bottom_margin);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.bottomMargin = marginBottom;
        mRuleSummaryView.setLayoutParams(tipsParams);
        mAppIconSettingView.addView(mRuleSummaryView);
        mAppIconSettingView.setTop(getResources().getDimensionPixelSize(R.dimen.item_block_gap));
        mIconManager = new IconManager(this);

        // Header views are added before setAdapter. The list ends up with two headers, a spacer
        // and the settings block, which onItemClick subtracts from the tapped position.
        listView = (ListView) findViewById(R.id.icons_list_view);
        listView.addHeaderView(inflateListTransparentHeader(this, listView, false));
        listView.addHeaderView(mAppIconSettingView);
        listView.addFooterView(inflateListTransparentHeader(this, listView, false));
        // 默认有一个footer view，布局是loading
        ListView lv = listView;

        // The loading footer stays visible until IconLoader reports onLoadFinished or
        // onLoadFailed.
        mLoadingFooterView = LayoutInflater.from(this).inflate(R.layout.conversation_list_footer_view, listView,
                false);
        final View loading = mLoadingFooterView.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        lv.addFooterView(mLoadingFooterView);
        mIconSettingsAdapter = new IconSettingsAdapter(this);
        listView.setAdapter(mIconSettingsAdapter);
        listView.setOnItemClickListener(this);
        updateHeaderState();
        updateEmptyView();
        // Building the list queries the PackageManager and RedirectIconDB, so it runs off the UI
        // thread; applyIconFilter, the loader start and the adapter refresh then run on the UI
        // thread through runOnUiThread. mDestroyed is checked both before posting and when the
        // runnable runs, because the activity can be destroyed in between.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initApplicationList();

                // check again
                if (mDestroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }

                        applyIconFilter();
                        initImageLoaderAndStartLoad();

                        if (mIconSettingsAdapter != null) {
                            mIconSettingsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        }).start();

        // Registered here and unregistered in onDestroy, so broadcasts reach the list for the
        // whole life of the activity, including while it is stopped.
        registerReceiver();

        Title mTitle = (Title) findViewById(R.id.view_title);
        mTitle.setTitle(getResources().getString(R.string.icon_setting_text));
        mTitle.setBackButtonText(R.string.title_button_text_back);
        mTitle.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Set first so that handler messages and loader callbacks arriving during teardown return
        // early; the loader is cancelled and pending messages are dropped before super.onDestroy.
        mDestroyed = true;
        dismissImprovedIconLoadingDialog();
        if (mImageLoader != null) {
            mImageLoader.cancel(true);
            mImageLoader = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the switch with Constants.ENABLE_SYNC_APP_ICON before re-attaching the listener
        // that onStop removes, so no listener is in place while the value is set.
        mItemUseImprovedAppIcon.setChecked(Constants.ENABLE_SYNC_APP_ICON);
        mItemUseImprovedAppIcon.setOnCheckedChangeListener(this);
        // Header summaries are refreshed on every resume, so the pack, size and rule texts reflect
        // current settings.
        updateHeaderState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mItemUseImprovedAppIcon.setOnCheckedChangeListener(null);
    }

    /**
     * Starts a full load of mIconInfoList. Any running loader is cancelled so that only one writes
     * to the caches, the loading footer is shown, and a new IconLoader runs with both caches.
     * Results come back through onLoadFinished or onLoadFailed and through mHandler.
     */
    private void initImageLoaderAndStartLoad() {
        if (mLoadingFooterView != null) {
            mLoadingFooterView.setVisibility(View.VISIBLE);
        }
        if (mImageLoader != null) {
            mImageLoader.cancel(true);
        }
        mImageLoader = new IconLoader(this, 0, this);
        mImageLoader.setIconList(mIconInfoList);
        mImageLoader.setHandler(mHandler);
        mImageLoader.execute(mCacheOfficial, mCacheUnOfficial);
    }

    private void appendIcons(RedirectIconInfo appInfo) {
        IconLoader appendImageLoader = new IconLoader(this, 1, this);
        appendImageLoader.setHandler(mHandler);
        @SuppressWarnings("unchecked")
        HashMap<String, Drawable>[] types = new HashMap[0];
        appendImageLoader.execute(types);
    }

    /**
     * Sends the batched per-entry changes to IconManager once, when the user leaves the screen,
     * then empties the batch so they are not sent again.
     */
    protected void onPause() {
        super.onPause();
        if (!mChangedPackages.isEmpty()) {
            mIconManager.notifyIconUpdate(mChangedPackages);
            mChangedPackages.clear();
        }
    }

    /**
     * Handles three cases, chosen by extras. "fetch_done" resets the pack cache, marks a launcher
     * refresh as pending and rebuilds the whole list. "launcher_icon_refresh_done" only closes the
     * progress dialog. Otherwise, an "action" extra equal to package added or removed with an
     * empty "cmp" also rebuilds the list, while a non-empty "cmp" is ignored.
     */
    private BroadcastReceiver refreshIconListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("fetch_done", false)) {
                dismissImprovedIconLoadingDialog();
                IconPackManager.resetCache();
                IconPackManager.markLauncherRefreshPending(context);
                // Receivers registered without a handler run on the main thread, so here the list
                // rebuild and the adapter refresh both happen on the UI thread.
                initApplicationList();
                refreshAllIcons();
                if (mIconSettingsAdapter != null) {
                    mIconSettingsAdapter.notifyDataSetChanged();
                }
            } else if (intent.getBooleanExtra("launcher_icon_refresh_done", false)) {
                dismissImprovedIconLoadingDialog();
            } else {
                String action = intent.getStringExtra("action");
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                String packageName = intent.getStringExtra("cmp");
                if (TextUtils.isEmpty(packageName)) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                            || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        IconPackManager.resetCache();
                        initApplicationList();
                        refreshAllIcons();
                        if (mIconSettingsAdapter != null) {
                            mIconSettingsAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    return;
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this one action is listened for; every event kind arrives as extras on it.
        filter.addAction("com.mitara.home.ACTION_REQUEST_REFRESH_ICON_LIST");
        registerReceiver(refreshIconListReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(refreshIconListReceiver);
    }

    @Override
    public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the flag both in LauncherSettings and in Constants, then resets every app entry
        // that follows the automatic choice.
        if (buttonView == mItemUseImprovedAppIcon.getSwitch()) {
            LOG.e("DEBUG", "onCheckedChanged mItemUseImprovedAppIcon changed to " + isChecked);
            setBoolean(InterfaceDefine.ENABLE_SYNC_APP_ICON, isChecked);
            Constants.ENABLE_SYNC_APP_ICON = isChecked;
            IconPackManager.markLauncherRefreshPending(this);
            // For each entry: shortcuts are skipped. Entries whose drawable name is anything other
            // than the improved-icon marker are kept as they are; these are pack icons and the
            // default marker set by applyDefaultIconChoice. An improved-icon marker is cleared.
            // The remaining entries get the new flag in memory and, when both package and
            // component are set, in RedirectIconDB with the drawable name blanked. Example: an
            // entry holding the improved marker, with the switch turned off, ends with an empty
            // name and useImprovedAppIcon false.
            for (RedirectIconInfo info : mAllIconInfoList) {
                if (info.isShortcutIcon()) {
                    continue;
                }
                String drawableName = info.drawableName;
                if (!TextUtils.isEmpty(drawableName)) {
                    // keep user-picked icons, only clear improved-icon choices
                    if (!"__smartisan_improved_icon__".equals(drawableName)) {
                        continue;
                    }
                    info.drawableName = "";
                }
                info.useImprovedAppIcon = isChecked;
                String packageName = info.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                String componentName = info.componentName;
                if (TextUtils.isEmpty(componentName)) {
                    continue;
                }
                RedirectIconDB.updateIconDrawableName(packageName, componentName, "");
                RedirectIconDB.updateIconStatus(packageName, componentName, isChecked);
            }
            // Cached drawables reflect the old setting, so both caches are emptied; the adapter
            // reloads icons on demand while binding.
            mCacheOfficial.clear();
            mCacheUnOfficial.clear();
            updateHeaderState();
            applyIconFilter();
            mIconSettingsAdapter.notifyDataSetChanged();
            // Pushes every entry to the launcher; only when the switch is turned on does it also
            // ask DatabaseUpdater to fetch icons.
            refreshLauncherIcons();
            if (isChecked) {
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REQUEST_FETCH_ICON);
            }
        }
    }

    /**
     * Writes the given value under key through LauncherSettings.updateAndNotice.
     */
    private void setBoolean(String key, boolean defValue) {
        LauncherSettings.updateAndNotice(key, defValue, this /*ctx*/);
    }

    /**
     * Improved icon for the entry, as IconManager returns it by package and component; every
     * caller treats null as none available.
     */
    public Drawable loadUnOfficialIcon(RedirectIconInfo info) {
        return mIconManager.getRedirectedIcon(info.packageName, info.componentName);
    }

    /**
     * IconLoader callback: unless the activity is already destroyed, hides the loading footer and
     * redraws the rows from the filled caches.
     */
    @Override
    public void onLoadFinished() {
        if (!mDestroyed) {
            if (mLoadingFooterView != null) {
                mLoadingFooterView.setVisibility(View.GONE);
            }
            if (mIconSettingsAdapter != null) {
                mIconSettingsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A failure only hides the footer; rows still load their icons lazily in getView.
     */
    @Override
    public void onLoadFailed() {
        if (!mDestroyed) {
            if (mLoadingFooterView != null) {
                mLoadingFooterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the blank spacer placed above and below the list; attachToRoot is false because
     * ListView adds it itself as a header or footer.
     */
    static public View inflateListTransparentHeader(Context context, ViewGroup parent,
                                                    boolean hasBackground) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.settings_list_header_footer_view, parent, false);
    }

    /**
     * Every finish plays the slide-out transition, including the title back button and
     * restartLauncherForIconSizeChange.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Appends one entry per home-screen shortcut after the app entries. Items come from
     * LauncherModel's in-memory map, or from ItemDB when that map is null. Items that are not
     * shortcuts, profile shortcuts, items with an id of 0 or less and items without a package are
     * skipped.
     */
    @SuppressWarnings("unchecked")
    private void appendShortcutIconItems(Map iconDataMap) {
        HashMap<Long,ItemInfo> items = LauncherModel.getItemMap();
        Collection itemList;
        if (items != null) itemList = items.values();
        else itemList = ItemDB.listShortcuts(null);
        if (itemList == null) {
            return;
        }
        for(Object info : itemList) {
            if (!(info instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo item = (ShortcutInfo) info;
            if (Utils.isProfileShortcut(item)) {
                continue;
            }
            long ownerId = item.id;
            if (ownerId <= 0) {
                continue;
            }
            String packageName = item.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            // Shortcuts have no activity, so the component is built from the item id. For id 42 in
            // package com.example this gives "shortcut:42" and the iconDataMap key
            // "com.example;shortcut:42", which is used when RedirectIconDB has no row for that
            // owner id.
            String shortcutComponent = "shortcut:" + ownerId;
            RedirectIconInfo iconInfo = RedirectIconDB.getRedirectIconInfo(ownerId);
            if (iconInfo == null) {
                if (iconDataMap != null) {
                    iconInfo = (RedirectIconInfo) iconDataMap.get(packageName + ";" + shortcutComponent);
                }
                if (iconInfo == null) {
                    iconInfo = new RedirectIconInfo();
                }
            }
            // Identity fields are always rewritten from the launcher item, whatever the source of
            // the entry. Improved icons never apply to shortcuts, and a stored icon image wins
            // over the item's own iconData.
            iconInfo.ownerId = ownerId;
            iconInfo.packageName = packageName;
            iconInfo.componentName = shortcutComponent;
            iconInfo.displayName = item.title;
            iconInfo.useImprovedAppIcon = false;
            if (iconInfo.iconData == null || iconInfo.iconData.length <= 0) {
                iconInfo.iconData = item.iconData;
            }
            mAllIconInfoList.add(iconInfo);
        }
    }

    /**
     * Rebuilds the visible list in mAllIconInfoList order for the current mode; getIconSourceMode
     * may load improved icons into mCacheUnOfficial along the way. Like initApplicationList it
     * holds the activity's monitor, so it never reads a half-built full list.
     */
    private synchronized void applyIconFilter() {
        mIconInfoList.clear();
        for (RedirectIconInfo info : mAllIconInfoList) {
            if (shouldShowIconForFilter(info, mIconFilterMode)) {
                mIconInfoList.add(info);
            }
        }
    }

    /**
     * Picks one of four tip texts from two settings: whether improved icons are on and whether an
     * icon pack is selected.
     */
    private String buildRuleSummary() {
        if (Constants.ENABLE_SYNC_APP_ICON) {
            if (IconPackManager.hasSelectedIconPack(this)) {
                return "优先级：自定义 > 改进版图标 > 图标包 > 未匹配\n图标包切换后需手动应用到桌面\n改进版图标开启后自动下载并应用\n单个图标会自动生效";
            }
            return "优先级：自定义 > 改进版图标 > 未匹配\n改进版图标开启后自动下载并应用\n单个图标会自动生效";
        }
        if (IconPackManager.hasSelectedIconPack(this)) {
            return "优先级：自定义 > 图标包 > 未匹配\n图标包切换后需手动应用到桌面\n单个图标会自动生效";
        }
        return "优先级：自定义 > 未匹配\n单个图标会自动生效";
    }

    /**
     * Dropping the reference lets showLauncherIconRefreshLoadingDialog create a new dialog next
     * time.
     */
    private void dismissImprovedIconLoadingDialog() {
        if (mImprovedIconLoadingDialog != null) {
            if (mImprovedIconLoadingDialog.isShowing()) {
                mImprovedIconLoadingDialog.dismiss();
            }
            mImprovedIconLoadingDialog = null;
        }
    }

    private int dpToPx(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Labels match the items of showIconFilterChooser by index; any mode outside 1 to 5 gets the
     * label of mode 0.
     */
    private String getIconFilterLabel(int filterMode) {
        switch (filterMode) {
            case 1:
                return "自定义";
            case 2:
                return "改进版图标";
            case 3:
                return "图标包";
            case 4:
                return "未匹配";
            case 5:
                return "快捷方式";
            default:
                return "全部应用";
        }
    }

    /**
     * Values 0, 1 and 2 are steps above 100 percent, and anything else is already a percent: 0
     * gives "100%", 1 gives "110%" and 130 gives "130%". Unlike normalizeIconSizePercent, values
     * outside 50 to 150 are shown unchanged.
     */
    private String getIconSizeLabel(int value) {
        int percent = value;
        if (value == 0 || value == 1 || value == 2) {
            percent = 100 + value * 10;
        }
        return String.format("%d%%", percent);
    }

    /**
     * Classifies an entry for the filter. It returns 1 for any non-empty drawableName, including
     * both marker names. It returns 2 when there is no name, improved icons are on for the entry
     * and one exists, and 3 when a non-shortcut app has an icon in the selected pack. Otherwise,
     * and for null, it returns 4. The improved-icon check fills mCacheUnOfficial as a side effect.
     */
    private int getIconSourceMode(RedirectIconInfo appInfo) {
        if (appInfo == null) {
            return 4;
        }
        String drawableName = appInfo.drawableName;
        if ("__smartisan_default_icon__".equals(drawableName)) {
            return 1;
        }
        if ("__smartisan_improved_icon__".equals(drawableName)) {
            return 1;
        }
        if (TextUtils.isEmpty(drawableName)) {
            if (appInfo.useImprovedAppIcon) {
                String primaryId = appInfo.getPrimaryId();
                Drawable improvedIcon = mCacheUnOfficial.get(primaryId);
                if (improvedIcon != null) {
                    return 2;
                }
                improvedIcon = loadUnOfficialIcon(appInfo);
                if (improvedIcon != null) {
                    mCacheUnOfficial.put(primaryId, improvedIcon);
                    return 2;
                }
            }
            if (!appInfo.isShortcutIcon() && IconPackManager.hasSelectedIconPack(this)
                    && IconPackManager.hasPackedIcon(this, appInfo.packageName, appInfo.componentName)) {
                return 3;
            }
            return 4;
        }
        return 1;
    }

    /**
     * Label of the selected pack for the header. The fallback text is used when no pack is
     * selected, when the label is null, or when the lookup throws, for instance because the pack
     * is no longer installed.
     */
    private String getSelectedIconPackSummary() {
        String packageName = IconPackManager.getSelectedIconPackPackage(this);
        if (TextUtils.isEmpty(packageName)) {
            return "默认图标";
        }
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(appInfo);
            return label == null ? "默认图标" : label.toString();
        } catch (Exception e) {
            return "默认图标";
        }
    }

    /**
     * Rebuilds the full list from scratch: launcher activities sorted by label, minus the excluded
     * packages, then shortcuts. The visible list is the adapter's, so callers filter it on the UI
     * thread (applyIconFilter).
     */
    private synchronized void initApplicationList() {
        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity a launcher shows; sorting by display name gives the list its alphabetical
        // order.
        List<ResolveInfo> pResList = pm.queryIntentActivities(mainIntent, 0);

        Collections.sort(pResList, new ResolveInfo.DisplayNameComparator(pm));
        List<String> disableList = new ArrayList<String>();
        // Packages in HomeConfig.DISABLE_LIST_IN_SWITCH_ICON_VIEW never get an entry.
        for (String str : HomeConfig.DISABLE_LIST_IN_SWITCH_ICON_VIEW) {
            disableList.add(str);
        }
        // Stored rows are keyed "package;activity". The full list is cleared only after the
        // PackageManager query, and the activity's monitor is held throughout.
        Map<String, RedirectIconInfo> iconDataMap = RedirectIconDB.getIconTableData(false);
        mAllIconInfoList.clear();
        for (ResolveInfo ri : pResList) {
            String packageName = ri.activityInfo.packageName;
            if (!disableList.contains(packageName)) {
                mIconManager.appendResolveInfo(ri);
                RedirectIconInfo appInfo = iconDataMap.get(packageName + ";" + ri.activityInfo.name);
                // Apps without a stored row get a fresh entry that follows the global
                // improved-icon flag.
                if (appInfo == null) {
                    appInfo = new RedirectIconInfo();
                    appInfo.packageName = packageName;
                    appInfo.componentName = ri.activityInfo.name;
                    appInfo.useImprovedAppIcon = Constants.ENABLE_SYNC_APP_ICON;
                }
                mAllIconInfoList.add(appInfo);
            }
        }
        appendShortcutIconItems(iconDataMap);
    }

    /**
     * Maps 0, 1 and 2 to 100, 110 and 120, and clamps everything else into 50 to 150: 30 gives 50,
     * 200 gives 150 and 85 stays 85.
     */
    private int normalizeIconSizePercent(int value) {
        if (value == 0 || value == 1 || value == 2) {
            return 100 + value * 10;
        }
        if (value < 50) {
            return 50;
        }
        if (value > 150) {
            return 150;
        }
        return value;
    }

    /**
     * Shortcuts carrying their own image are saved as a whole row through updateIcon, with md5
     * filled from the primary id when it is empty. Every other entry only gets its drawable name
     * updated, by package and component.
     */
    private void persistIconChoice(RedirectIconInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String packageName = appInfo.packageName;
        String componentName = appInfo.componentName;
        String drawableName = appInfo.drawableName;
        if (appInfo.isShortcutIcon() && appInfo.iconData != null && appInfo.iconData.length > 0) {
            if (TextUtils.isEmpty(appInfo.md5)) {
                appInfo.md5 = appInfo.getPrimaryId();
            }
            RedirectIconDB.updateIcon(appInfo);
            return;
        }
        RedirectIconDB.updateIconDrawableName(packageName, componentName, drawableName);
    }

    /**
     * Used after the pack changes or the list is rebuilt. It clears both caches so that no stale
     * drawable survives, then refreshes the header texts, reapplies the filter and starts a new
     * full load.
     */
    private void refreshAllIcons() {
        mCacheOfficial.clear();
        mCacheUnOfficial.clear();
        updateHeaderState();
        applyIconFilter();
        initImageLoaderAndStartLoad();
        if (mIconSettingsAdapter != null) {
            mIconSettingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends all entries, not only the visible ones, to LauncherModel.updateAppIcon as one array;
     * an empty list sends nothing.
     */
    private synchronized void refreshLauncherIcons() {
        if (mAllIconInfoList == null) {
            return;
        }
        int size = mAllIconInfoList.size();
        if (size > 0) {
            RedirectIconInfo[] updateList = new RedirectIconInfo[size];
            for (int i = 0; i < size; i++) {
                updateList[i] = mAllIconInfoList.get(i);
            }
            LauncherModel.updateAppIcon(updateList);
        }
    }

    @SuppressWarnings("unused")
    private void removePackageInDataList(String intentPackageName) {
        if (intentPackageName == null || mAllIconInfoList == null || mIconInfoList == null) {
            return;
        }
        Iterator<RedirectIconInfo> it = mAllIconInfoList.iterator();
        while (it.hasNext()) {
            RedirectIconInfo appInfo = it.next();
            String packageName = appInfo.packageName;
            if (intentPackageName.equals(packageName)) {
                it.remove();
            }
        }
        applyIconFilter();
    }

    /**
     * Finishes, starts the home activity of the launcher package in a new task, then kills this
     * process. The start request is made before the kill, so the system already holds it.
     */
    private void restartLauncherForIconSizeChange() {
        updateHeaderState();
        finish();
        Intent selector = new Intent(Intent.ACTION_MAIN, null);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setPackage("com.mitara.home");
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(selector);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Mode 0 passes everything and mode 5 passes only shortcuts, so a null entry fails it; modes 1
     * to 4 are compared with getIconSourceMode.
     */
    private boolean shouldShowIconForFilter(RedirectIconInfo appInfo, int filterMode) {
        if (filterMode == 0) {
            return true;
        }
        if (filterMode == 5) {
            return appInfo != null && appInfo.isShortcutIcon();
        }
        return getIconSourceMode(appInfo) == filterMode;
    }

    private void showIconFilterChooser() {
        String[] items = new String[] {
                "全部应用",
                "自定义",
                "改进版图标",
                "图标包",
                "未匹配",
                "快捷方式"
        };
        // The light device theme wrapper gives the dialog a light look independent of the activity
        // theme; the item index equals the filter mode, and the current mode is preselected.
        ContextThemeWrapper lightContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        new AlertDialog.Builder(lightContext)
                .setTitle("筛选应用")
                .setSingleChoiceItems(items, mIconFilterMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setIconFilterMode(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showIconPackChooser() {
        // Resets the pack cache first so that packs installed since the last scan are listed. Item
        // 0 is the default choice with an empty package name. Each pack shows its app label, or
        // its package name when the label is null or the lookup fails. The activity itself handles
        // the tap in onClick(DialogInterface, int).
        IconPackManager.resetCache();
        ArrayList<String> iconPackPackages = IconPackManager.getIconPackPackages(this);
        CharSequence[] items = new CharSequence[iconPackPackages.size() + 1];
        String[] packages = new String[items.length];
        items[0] = "默认图标";
        packages[0] = "";
        PackageManager pm = getPackageManager();
        for (int i = 0; i < iconPackPackages.size(); i++) {
            String packageName = iconPackPackages.get(i);
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                CharSequence label = pm.getApplicationLabel(appInfo);
                items[i + 1] = label == null ? packageName : label;
            } catch (Exception e) {
                items[i + 1] = packageName;
            }
            packages[i + 1] = packageName;
        }
        mIconPackDialogPackages = packages;
        ContextThemeWrapper lightContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        new AlertDialog.Builder(lightContext)
                .setTitle("选择图标包")
                .setItems(items, this)
                .show();
    }

    private void showIconSizeDialog() {
        ContextThemeWrapper lightContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        // The stored size is normalized, with 100 as the default when nothing is stored.
        int currentSize = normalizeIconSizePercent(
                LauncherSettings.readSetting("launcher_icon_size", 100));
        View dialogLayout = getLayoutInflater().inflate(R.layout.icon_size_review_layout, null);
        final TextView percentText = (TextView) dialogLayout.findViewById(R.id.percentage_text);
        // Rounds the size to the nearest step of 10 above 50 and uses the step count as the seek
        // bar progress. For example, 115 gives (115 - 45) / 10 = 7, shown as 120%, and 100 gives
        // 5; 50 and 150 give 0 and 10.
        int progress = (currentSize - 50 + 5) / 10;
        final int selectedSize = 50 + progress * 10;
        percentText.setText(getIconSizeLabel(selectedSize));
        final SeekBar seekBar = (SeekBar) dialogLayout.findViewById(R.id.icon_size_seekbar);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates only the live label; nothing is saved until OK is pressed.
                percentText.setText(getIconSizeLabel(50 + progress * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(lightContext)
                .setTitle(getString(R.string.icon_size_settings))
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is saved when the chosen size equals the one shown on opening;
                        // otherwise the new percent is stored and the launcher is restarted.
                        int newSize = 50 + seekBar.getProgress() * 10;
                        if (newSize == selectedSize) {
                            return;
                        }
                        LauncherSettings.updateSetting("launcher_icon_size", newSize);
                        restartLauncherForIconSizeChange();
                    }
                })
               .show();
    }

    private void showIconSourceChooser(final RedirectIconInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        ContextThemeWrapper lightContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        String[] items = IconPackManager.hasSelectedIconPack(this)
                ? new String[] { "使用当前图标包", "使用改进版图标", "选择图标" }
                : new String[] { "使用当前图标包", "使用改进版图标", "选择图标" };
        int selectedItem = 0;
        String drawableName = appInfo.drawableName;
        if ("__smartisan_default_icon__".equals(drawableName)) {
            selectedItem = 0;
        } else if (!TextUtils.isEmpty(drawableName)) {
            selectedItem = 2;
        } else if (appInfo.useImprovedAppIcon) {
            selectedItem = 1;
        } else {
            selectedItem = 0;
        }
        new AlertDialog.Builder(lightContext)
                .setTitle("选择应用图标")
                .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 2) {
                            dialog.dismiss();
                            showIconPackDrawableChooser(appInfo);
                            return;
                        }
                        boolean useImprovedIcon = which == 1;
                        applyIconSourceChoice(appInfo, useImprovedIcon);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLauncherIconRefreshLoadingDialog() {
        // Does nothing when the activity is destroyed or the dialog is already visible. The user
        // cannot cancel the dialog; it is closed by dismissImprovedIconLoadingDialog, which the
        // refresh receiver and onDestroy call.
        if (mDestroyed) {
            return;
        }
        if (mImprovedIconLoadingDialog != null && mImprovedIconLoadingDialog.isShowing()) {
            return;
        }
        ContextThemeWrapper lightContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        ProgressDialog dialog = new ProgressDialog(lightContext);
        dialog.setMessage("正在刷新桌面图标");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        mImprovedIconLoadingDialog = dialog;
        dialog.show();
        // The progress view only exists after show(), so the indeterminate animation is started
        // afterwards, and only when its drawable is Animatable.
        View progressBar = dialog.findViewById(android.R.id.progress);
        if (progressBar instanceof ProgressBar) {
            Drawable drawable = ((ProgressBar) progressBar).getIndeterminateDrawable();
            if (drawable != null && drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    private void updateEmptyView() {
    }

    private void updateHeaderState() {
        if (mIconPackSummaryView != null) {
            mIconPackSummaryView.setText(getSelectedIconPackSummary());
        }
        if (mIconSizeSummaryView != null) {
            // With the default of 0, the summary reads "100%" when no size is stored.
            int currentSize = LauncherSettings.readSetting("launcher_icon_size", 0);
            mIconSizeSummaryView.setText(getIconSizeLabel(currentSize));
        }
        if (mRuleSummaryView != null) {
            mRuleSummaryView.setText(buildRuleSummary());
        }
        updateIconFilterSummary();
    }

    private void updateIconFilterSummary() {
        if (mIconFilterSummaryView != null) {
            mIconFilterSummaryView.setText(getIconFilterLabel(mIconFilterMode));
        }
    }

    private void updateIconSizePreview(ImageView preview_phone, ImageView preview_message, ImageView preview_communication, int customSize) {
        int cellCount = LauncherSettings.readSetting("launcher_mode", 9);
        int standardIconSize = getResources().getInteger(R.integer.icon_size_origin_9);
        if (cellCount == 16) {
            standardIconSize = getResources().getInteger(R.integer.icon_size_origin_16);
        }
        float scale = ((float)standardIconSize / (float)getResources().getInteger(R.integer.icon_size_origin_9))
                      * ((float)customSize / 100);

        preview_phone.setScaleX(scale);
        preview_phone.setScaleY(scale);
        preview_message.setScaleX(scale);
        preview_message.setScaleY(scale);
        preview_communication.setScaleX(scale);
        preview_communication.setScaleY(scale);
    }

    /**
     * Resets the entry to the automatic choice, using improved icons exactly when they are
     * globally on.
     */
    public void applyAutoIconChoice(RedirectIconInfo appInfo) {
        applyIconSourceChoice(appInfo, Constants.ENABLE_SYNC_APP_ICON);
    }

    /**
     * Pins the entry to its official icon under the default marker name and turns off improved
     * icons. It then saves the entry, reloads its official drawable into the cache, refilters, and
     * pushes this one entry to the launcher. Entries missing a package or component are left
     * untouched.
     */
    public void applyDefaultIconChoice(RedirectIconInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String packageName = appInfo.packageName;
        String componentName = appInfo.componentName;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(componentName)) {
            return;
        }
        appInfo.drawableName = "__smartisan_default_icon__";
        appInfo.useImprovedAppIcon = false;
        persistIconChoice(appInfo);
        String primaryId = appInfo.getPrimaryId();
        mCacheOfficial.remove(primaryId);
        Drawable iconDrawable = loadOfficialIcon(appInfo);
        if (iconDrawable != null) {
            mCacheOfficial.put(primaryId, iconDrawable);
        }
        applyIconFilter();
        if (mIconSettingsAdapter != null) {
            mIconSettingsAdapter.notifyDataSetChanged();
        }
        LauncherModel.updateAppIcon(new RedirectIconInfo[] { appInfo });
    }

    /**
     * Accepts either the improved-icon marker, resolved through loadUnOfficialIcon, or an icon
     * name resolved through IconPackChoiceSupport; if neither resolves, a toast is shown and
     * nothing is saved. For pack names, getView resolves the name again on each bind.
     */
    public void applyIconPackDrawableChoice(RedirectIconInfo appInfo, String drawableName) {
        if (appInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(drawableName)) {
            return;
        }
        Drawable drawable = "__smartisan_improved_icon__".equals(drawableName)
                ? loadUnOfficialIcon(appInfo)
                : IconPackChoiceSupport.getDrawable(this, drawableName);
        if (drawable == null) {
            Toast.makeText(this, "图标资源不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String packageName = appInfo.packageName;
        String componentName = appInfo.componentName;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(componentName)) {
            return;
        }
        appInfo.drawableName = drawableName;
        appInfo.useImprovedAppIcon = false;
        persistIconChoice(appInfo);
        String primaryId = appInfo.getPrimaryId();
        // Only the official cache entry is dropped; mCacheUnOfficial keeps any improved icon.
        mCacheOfficial.remove(primaryId);
        applyIconFilter();
        if (mIconSettingsAdapter != null) {
            mIconSettingsAdapter.notifyDataSetChanged();
        }
        LauncherModel.updateAppIcon(new RedirectIconInfo[] { appInfo });
    }

    /**
     * Clears a pinned choice and selects between improved and automatic icons, both in memory and
     * in RedirectIconDB. Shortcuts are handed to applyDefaultIconChoice instead, so they are
     * pinned to their official icon.
     */
    public void applyIconSourceChoice(RedirectIconInfo appInfo, boolean useImprovedIcon) {
        if (appInfo == null) {
            return;
        }
        String packageName = appInfo.packageName;
        String componentName = appInfo.componentName;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(componentName)) {
            return;
        }
        if (appInfo.isShortcutIcon()) {
            applyDefaultIconChoice(appInfo);
            return;
        }
        appInfo.drawableName = "";
        appInfo.useImprovedAppIcon = useImprovedIcon;
        RedirectIconDB.updateIconDrawableName(packageName, componentName, "");
        RedirectIconDB.updateIconStatus(packageName, componentName, useImprovedIcon);
        String primaryId = appInfo.getPrimaryId();
        mCacheOfficial.remove(primaryId);
        Drawable iconDrawable = loadOfficialIcon(appInfo);
        if (iconDrawable != null) {
            mCacheOfficial.put(primaryId, iconDrawable);
        }
        if (mIconManager != null) {
            // This change goes to IconManager right away as a one-entry map, rather than being
            // batched in mChangedPackages for onPause.
            HashMap<String, RedirectIconInfo> updateList = new HashMap<String, RedirectIconInfo>();
            updateList.put(appInfo.getPrimaryId(), appInfo);
            mIconManager.notifyIconUpdate(updateList);
        }
        applyIconFilter();
        if (mIconSettingsAdapter != null) {
            mIconSettingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shortcuts with a stored image show that image decoded; everything else asks IconManager for
     * the official icon.
     */
    public Drawable loadOfficialIcon(RedirectIconInfo info) {
        if (info != null && info.isShortcutIcon()
                && info.iconData != null && info.iconData.length > 0) {
            return Utils.iconDataToDrawable(info.iconData);
        }
        return mIconManager.getOfficialIcon(info);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checks bounds against the last dialog's package array. Picking the already selected pack
        // does nothing; otherwise the choice is stored and all icons are reloaded, and the apply
        // row pushes them to the launcher.
        if (mIconPackDialogPackages == null || which < 0 || which >= mIconPackDialogPackages.length) {
            return;
        }
        String packageName = mIconPackDialogPackages[which];
        if (packageName.equals(IconPackManager.getSelectedIconPackPackage(this))) {
            return;
        }
        IconPackManager.setSelectedIconPackPackage(this, packageName);
        refreshAllIcons();
    }

    @Override
    public void onClick(View v) {
        if (v == mIconPackSettingView) {
            showIconPackChooser();
            return;
        }
        if (v == mRefreshLauncherSettingView) {
            // Clears the pending flag and pushes every entry to the launcher; the progress dialog
            // is shown only when there is something to push.
            IconPackManager.clearLauncherRefreshPending(this);
            if (!mAllIconInfoList.isEmpty()) {
                showLauncherIconRefreshLoadingDialog();
            }
            refreshLauncherIcons();
            return;
        }
        if (v == mIconSizeSettingView) {
            showIconSizeDialog();
        }
        if (v == mIconFilterSettingView) {
            showIconFilterChooser();
            return;
        }
        // Row icon taps carry their entry as the view tag, set in getView: the left icon pins the
        // official icon and the right one opens the icon chooser.
        int id = v.getId();
        if (id == R.id.official_icon_layout
                || id == R.id.unofficial_icon_layout) {
            Object tag = v.getTag();
            if (tag instanceof RedirectIconInfo) {
                RedirectIconInfo info = (RedirectIconInfo) tag;
                if (id == R.id.official_icon_layout) {
                    applyDefaultIconChoice(info);
                } else {
                    showIconPackDrawableChooser(info);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long itemId) {
        // ListView positions include the two header views, so the first app row arrives as
        // position 2 and maps to index 0; footer positions fall past the end and are ignored.
        int realPos = pos - listView.getHeaderViewsCount();
        if (realPos < 0 || realPos >= mIconInfoList.size()) {
            return;
        }
        RedirectIconInfo info = mIconInfoList.get(realPos);
        showIconPackDrawableChooser(info);
    }

    public void setIconFilterMode(int mode) {
        // Out-of-range modes fall back to 0, and after refiltering the list is scrolled back to
        // the top.
        mIconFilterMode = mode < 0 || mode > 5 ? 0 : mode;
        applyIconFilter();
        updateIconFilterSummary();
        if (mIconSettingsAdapter != null) {
            mIconSettingsAdapter.notifyDataSetChanged();
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Binds rows straight from mIconInfoList. Each row shows the official icon on the left and the
     * resolved choice on the right, marks the active one with a frame, and labels its source.
     */
    class IconSettingsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public IconSettingsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return AppIconsSettingsActivity.this.mIconInfoList.size();
        }

        public Object getItem(int position) {
            return AppIconsSettingsActivity.this.mIconInfoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a holder tag is replaced by a fresh inflate, just as when
            // convertView is null.
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null) {
                    viewHolder = (ViewHolder) tag;
                } else {
                    convertView = mInflater
                            .inflate(R.layout.app_icon_settings_item_layout, null);
                    viewHolder = new ViewHolder();
                    viewHolder.layout = (RelativeLayout) convertView
                            .findViewById(R.id.icon_chooser_layout);
                    viewHolder.officialIconLayout = (FrameLayout) convertView
                            .findViewById(R.id.official_icon_layout);
                    viewHolder.officialIcon = (ImageView) convertView
                            .findViewById(R.id.official_icon);
                    viewHolder.officialIconSelectedFrame = (ImageView) convertView.findViewById(R.id.official_icon_frame);
                    viewHolder.officialIconBg = (ImageView) convertView.findViewById(R.id.official_icon_bg);
                    viewHolder.unofficialIconLayout = (FrameLayout) convertView
                            .findViewById(R.id.unofficial_icon_layout);
                    viewHolder.unofficialIcon = (ImageView) convertView
                            .findViewById(R.id.unofficial_icon);
                    viewHolder.unofficialIconSelectedFrame = (ImageView) convertView.findViewById(R.id.unofficial_icon_frame);
                    viewHolder.unofficialIconBg = (ImageView) convertView.findViewById(R.id.unofficial_icon_bg);
                    viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name);
                    viewHolder.authorName = (TextView) convertView.findViewById(R.id.icon_author_name);
                    convertView.setTag(viewHolder);
                }
            } else {
                convertView = mInflater
                        .inflate(R.layout.app_icon_settings_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.icon_chooser_layout);
                viewHolder.officialIconLayout = (FrameLayout) convertView
                        .findViewById(R.id.official_icon_layout);
                viewHolder.officialIcon = (ImageView) convertView
                        .findViewById(R.id.official_icon);
                viewHolder.officialIconSelectedFrame = (ImageView) convertView.findViewById(R.id.official_icon_frame);
                viewHolder.officialIconBg = (ImageView) convertView.findViewById(R.id.official_icon_bg);
                viewHolder.unofficialIconLayout = (FrameLayout) convertView
                        .findViewById(R.id.unofficial_icon_layout);
                viewHolder.unofficialIcon = (ImageView) convertView
                        .findViewById(R.id.unofficial_icon);
                viewHolder.unofficialIconSelectedFrame = (ImageView) convertView.findViewById(R.id.unofficial_icon_frame);
                viewHolder.unofficialIconBg = (ImageView) convertView.findViewById(R.id.unofficial_icon_bg);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name);
                viewHolder.authorName = (TextView) convertView.findViewById(R.id.icon_author_name);
                convertView.setTag(viewHolder);
            }
            // The background follows the position: single for a one-row list, otherwise top,
            // bottom or middle. With three rows, positions 0, 1 and 2 get top, middle and bottom.
            int last = getCount() - 1;
            int item_bg = last == 0 ? R.drawable.sub_item_back_ground_single
                    : position == 0 ? R.drawable.sub_item_back_ground_top
                    : position == last ? R.drawable.sub_item_back_ground_bottom
                    : R.drawable.sub_item_back_ground_middle;
            viewHolder.layout.setBackgroundResource(item_bg);
            final RedirectIconInfo info = (RedirectIconInfo) getItem(position);
            final String primaryId = info.getPrimaryId();

            // Both icon areas carry the entry as their tag and route taps to the activity's
            // onClick(View).
            viewHolder.officialIconLayout.setTag(info);
            viewHolder.officialIconLayout.setOnClickListener(AppIconsSettingsActivity.this);
            viewHolder.unofficialIconLayout.setTag(info);
            viewHolder.unofficialIconLayout.setOnClickListener(AppIconsSettingsActivity.this);
            Drawable drawable = mCacheOfficial.get(primaryId);
            if (drawable == null) {
                drawable = loadOfficialIcon(info);
                if (drawable != null) {
                    mCacheOfficial.put(primaryId, drawable);
                }
            }
            viewHolder.officialIcon.setImageDrawable(drawable);
            // The right-side icon is resolved in order, and the first match wins. The default
            // marker shows the add placeholder, the improved marker shows the improved icon, and
            // any other name shows that pack icon. Next, if improved icons are on, the improved
            // icon is used, then the pack icon for apps with a selected pack; otherwise the
            // placeholder appears. Improved icons loaded here are added to mCacheUnOfficial.
            drawable = mCacheUnOfficial.get(primaryId);
            boolean showUnofficial = false;
            String authorName = "未匹配";
            String drawableName = info.drawableName;
            if ("__smartisan_default_icon__".equals(drawableName)) {
                authorName = "自定义";
                viewHolder.unofficialIcon.setImageResource(R.drawable.feedback_add);
            } else {
                Drawable unofficialDrawable = null;
                if ("__smartisan_improved_icon__".equals(drawableName)) {
                    if (drawable == null) {
                        drawable = loadUnOfficialIcon(info);
                        if (drawable != null) {
                            mCacheUnOfficial.put(primaryId, drawable);
                        }
                    }
                    if (drawable != null) {
                        unofficialDrawable = drawable;
                        authorName = "自定义";
                    }
                } else {
                    if (!TextUtils.isEmpty(drawableName)) {
                        Drawable choiceDrawable = IconPackChoiceSupport.getDrawable(
                                AppIconsSettingsActivity.this, drawableName);
                        if (choiceDrawable != null) {
                            unofficialDrawable = choiceDrawable;
                            authorName = "自定义";
                        }
                    }
                    if (unofficialDrawable == null && info.useImprovedAppIcon) {
                        if (drawable == null) {
                            drawable = loadUnOfficialIcon(info);
                            if (drawable != null) {
                                mCacheUnOfficial.put(primaryId, drawable);
                            }
                        }
                        if (drawable != null) {
                            unofficialDrawable = drawable;
                            authorName = "改进版图标";
                        }
                    }
                }
                // fall back to the selected icon pack when nothing else matched
                if (unofficialDrawable == null && !info.isShortcutIcon()
                        && IconPackManager.hasSelectedIconPack(AppIconsSettingsActivity.this)) {
                    unofficialDrawable = IconPackManager.getPackedIcon(
                            AppIconsSettingsActivity.this, info.packageName, info.componentName);
                    if (unofficialDrawable != null) {
                        authorName = "图标包";
                    }
                }
                if (unofficialDrawable != null) {
                    showUnofficial = true;
                    viewHolder.unofficialIcon.setImageDrawable(unofficialDrawable);
                } else {
                    viewHolder.unofficialIcon.setImageResource(R.drawable.feedback_add);
                }
            }

            // The default marker always puts the selection frame on the official icon.
            if ("__smartisan_default_icon__".equals(info.drawableName)) {
                authorName = "自定义";
                showUnofficial = false;
            }

            View choiceLayout = viewHolder.unofficialIconLayout;
            choiceLayout.setVisibility(View.VISIBLE);
            if (showUnofficial) {
                viewHolder.officialIconSelectedFrame.setVisibility(View.GONE);
                viewHolder.unofficialIconSelectedFrame.setVisibility(View.VISIBLE);
            } else {
                viewHolder.officialIconSelectedFrame.setVisibility(View.VISIBLE);
                viewHolder.unofficialIconSelectedFrame.setVisibility(View.GONE);
            }
            viewHolder.authorName.setText(authorName);

            // Shortcut entries carry a display name; app entries fall back to the label from
            // IconManager.
            String appName = info.displayName;
            if (TextUtils.isEmpty(appName)) {
                appName = mIconManager.getLableForPackage(info.packageName, info.componentName);
            }
            viewHolder.appName.setText(appName);
            return convertView;
        }

        /**
         * Row views are looked up once per inflate and reused whenever a row is recycled.
         */
        class ViewHolder {
            RelativeLayout layout;
            FrameLayout officialIconLayout;
            ImageView officialIcon;
            ImageView officialIconSelectedFrame;
            ImageView officialIconBg;
            FrameLayout unofficialIconLayout;
            ImageView unofficialIcon;
            ImageView unofficialIconSelectedFrame;
            ImageView unofficialIconBg;
            TextView appName;
            TextView authorName;
        }
    }

    /**
     * Opens the shared chooser from IconPackChoiceSupport; both list row taps and right-icon taps
     * end up here.
     */
    public void showIconPackDrawableChooser(RedirectIconInfo info) {
        IconPackChoiceSupport.showRecommendedChooser(this, info);
    }

    /**
     * Shows icon names as fixed square cells. Each cell is a FrameLayout holding one centered
     * ImageView, kept as the container's tag for reuse. Sizes are converted from dp to pixels: at
     * density 3.0 the cell is 264 px, the padding 18 px and the image area 228 px.
     */
    class IconPackDrawableAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> mItems;
        private int mSize;
        private int mPadding;

        IconPackDrawableAdapter(Context context, ArrayList<String> items) {
            mContext = context;
            mItems = items;
            mSize = dpToPx(88);
            mPadding = dpToPx(6);
        }

        /**
         * Adding 0.5 before the int cast rounds to the nearest pixel; for 6 dp at density 3.0 the
         * sum is 18.5, which truncates to 18.
         */
        private int dpToPx(int value) {
            return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView icon;
            if (convertView != null) {
                icon = (ImageView) convertView.getTag();
            } else {
                FrameLayout container = new FrameLayout(mContext);
                container.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
                icon = new ImageView(mContext);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        mSize - mPadding * 2, mSize - mPadding * 2, Gravity.CENTER);
                icon.setPadding(mPadding, mPadding, mPadding, mPadding);
                container.addView(icon, params);
                container.setTag(icon);
                convertView = container;
            }
            String item = mItems.get(position);
            // Drawables are resolved again on every bind; nothing is cached.
            icon.setImageDrawable(IconPackChoiceSupport.getDrawable(AppIconsSettingsActivity.this, item));
            return convertView;
        }

    }
}
