/*
 * Shows one launcher theme: a large preview, a row of color dots for switching among the supported
 * themes, and a bottom bar whose buttons follow the displayed theme's download, install or apply
 * status. ThemeManager holds each theme's status and progress. The activity refreshes that status
 * in onCreate, onResume and on dot clicks, and updateThemeStatus posts the result to mHandler so
 * the bottom bar is redrawn on the main thread. Two broadcast receivers, registered in onCreate
 * and unregistered in onDestroy, feed package and connectivity changes into the same flow.
 * Applying a theme stores it, marks ChangeThemeHandler, and after a 500 ms delay the handler
 * finishes the activity and starts the home activity.
 */
package com.mitara.launcher.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.HomeConfig;
import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.net.DownloadSupervisor;
import com.mitara.home.net.NetworkHandler;
import com.mitara.launcher.InvisibleApi;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.DownloadReceiver;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.DLRecord;
import com.mitara.launcher.data.handler.DownloadRecordDB;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.widget.StatusIconView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeItemActivity extends Activity {

    private static final LOG log = LOG.getInstance(ThemeItemActivity.class);
    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside that span; volatile so a
     * thread calling getInstance sees the latest write.
     */
    private static volatile ThemeItemActivity self = null;
    /**
     * MIME type given to the install intent built in requestInstallTheme.
     */
    private static final String FILE_TYPE_APK = "application/vnd.android.package-archive";
    /**
     * Static, filled from color resources on every onCreate and read by ViewHolder.setTheme; they
     * stay 0 until the first onCreate has run.
     */
    private static int TEXT_COLOR_NORMAL = 0, TEXT_COLOR_USED = 0, TEXT_COLOR_SELECTED = 0;
    private ImageView mPreviewImgLarge;
    private BottomTitle mTitle;
    private DrawableCache mDrawableCache;

    /**
     * Set once the setup or back button starts leaving the screen; while true, onKeyDown consumes
     * back, menu and home keys.
     */
    private boolean mIsButtonClicked = false;
    /**
     * Set by a back key press in onKeyDown; after that the setup and back button listeners return
     * without acting.
     */
    private boolean mIsBackClicked = false;
    private boolean mNetworkClosed = false;
    /**
     * Theme current when onCreate ran; it is not re-read later, and it is compared by id to decide
     * whether a theme counts as applied.
     */
    private Theme mUsedTheme;
    /**
     * Starts as the theme named by the intent's extra_component_id and is replaced whenever a
     * color dot is clicked.
     */
    private Theme mDisplayedTheme;
    private ResourceLoader mResourceLoader;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mHorizontalLinearLayout;
    /**
     * Launcher mode setting (default 9), passed to Theme.largePreviewAssetsPath to pick the large
     * preview asset.
     */
    private int viewMode;

    public static ThemeItemActivity getInstance() {
        return self;
    }

    /**
     * Handles package added and removed broadcasts and the custom download-finish action, but only
     * for packages with the theme package prefix that match the displayed theme by id or by
     * package.
     */
    private BroadcastReceiver packageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // For a package: URI the scheme-specific part is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                String themeId = intent.getStringExtra("extra_component_id");

                if (packageName != null && packageName.startsWith("com.mitara.launcher.theme") && isDisplayTheme(themeId, packageName)) {
                    // Only the download-finish action refreshes the bottom bar directly; every
                    // matching action is then passed to ThemeManager.updateThemeStatusByAction.
                    if (action.equals("com.mitara.home.THEME_DOWNLOAD_FINISH")) {
                        Theme passTheme = ThemeManager.getThemeById(themeId);
                        mTitle.switchButtonStatus(passTheme);
                    }

                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "ThemeItemActivity onReceive [" + packageName + "], " + action);
                    }
                    ThemeManager.updateThemeStatusByAction(intent, packageName);
                }
            }
        }
    };

    /**
     * Records whether a network is connected and forwards that as a one-element list in
     * MSG_NETWORK_STATUS_CHANGED; the handler acts only on a lost connection.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    boolean networkConnected = Utils.isNetworkConnected(context);
                    if (networkConnected) {
                        mNetworkClosed = false;
                    } else {
                        mNetworkClosed = true;
                    }
                    // update Theme status ui.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_NETWORK_STATUS_CHANGED;
                    List<Object> msgArgs = new ArrayList<>();
                    msgArgs.add(networkConnected);
                    msg.obj = msgArgs;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * After finishing, and only when ChangeThemeHandler exists, disables the launcher animation
     * scale if a theme-change animation is pending and sets the slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        log.error("finish");
        if (ChangeThemeHandler.getInstance() != null) {
            if (ChangeThemeHandler.getInstance().isRequireChangeThemeAnim() && Launcher.getInstance() != null) {
                // Disable animation only after theme has already be changed
                Launcher.getInstance().disableAnimationScale(1);
            }
            overridePendingTransition(ResIds.anim.slide_in_from_left, ResIds.anim.slide_out_to_right);
        }
    }
    /**
     * Groups the bottom bar views with the listeners that switchButtonStatus attaches as buttons
     * appear; initView fills in all listeners before the first status switch.
     */
    private static class BottomTitle {
        public LinearLayout title;
        public StatusIconView statusIconView;
        public TextView backButton;
        public TextView applyButton;
        public LinearLayout downloadButton;
        public View.OnClickListener backBtnListener;
        public View.OnClickListener setupBtnListener;
        public View.OnClickListener downloadBtnListener;
        public View.OnClickListener downloadingBtnListener;
        public View.OnClickListener installBtnListener;

        /**
         * A disabled back button is drawn at alpha 127 of 255, roughly half opacity.
         */
        public void updateBackButtonEnableState(boolean enabled) {
            backButton.setEnabled(enabled);
            backButton.getBackground().setAlpha(enabled ? 255 : 127);
        }

        /**
         * A null view is skipped. The click listener is replaced on every call, so passing null
         * removes the previous one.
         */
        private void setViewVisibility(View view, int visibility, View.OnClickListener clickListener) {
            if (view != null) {
                view.setVisibility(visibility);
                view.setOnClickListener(clickListener);
            }
        }

        /**
         * Switch button status by specified theme passed status field.
         */
        public void switchButtonStatus(Theme passTheme) {
            switchButtonStatus(passTheme, false);
        }

        /**
         * A null theme leaves the bar unchanged.
         */
        public void switchButtonStatus(Theme passTheme, boolean applied) {
            if (passTheme != null) {
                switchButtonStatus(passTheme.status, passTheme.progress, applied);
            }
        }

        /**
         * @param status
         *            the @Theme status value.
         * @param progress
         *            the progress value.
         */
        public void switchButtonStatus(int status, int progress, boolean applied) {

            if (LOG.ENABLE_DEBUG) {
                log.error("switchButtonStatus [" + status + "], [" + progress + "], [" + applied + "]");
            }

            // Each handled case shows exactly one of the apply button, the download button or the
            // status icon, and hides the other two. 101 shows the download button. 102 shows the
            // apply button as setup. 103 and 104 show the status icon with the paused or
            // downloading drawable and the given progress. 105 and 107 show the apply button as
            // install. 106 shows a loading icon with progress -1 and no listener. Any other status
            // leaves the views as they were.
            switch (status) {
            case 101: {
                setViewVisibility(applyButton, View.GONE, null);
                setViewVisibility(statusIconView, View.GONE, null);
                setViewVisibility(downloadButton, View.VISIBLE, downloadBtnListener);
                break;
            }
            case 102: {
                applyButton.setText(R.string.theme_title_bar_btn_setup);
                setViewVisibility(applyButton, View.VISIBLE, setupBtnListener);
                setViewVisibility(statusIconView, View.GONE, null);
                setViewVisibility(downloadButton, View.GONE, null);
                if (applied) {
                    // setViewVisibility has just attached setupBtnListener, so it is removed again
                    // when the displayed theme is already the current one.
                    applyButton.setOnClickListener(null);
                    applyButton.setEnabled(false);
                } else {
                    applyButton.setEnabled(true);
                }
                break;
            }
            case 103: {
                setViewVisibility(applyButton, View.GONE, null);
                setViewVisibility(downloadButton, View.GONE, null);
                setViewVisibility(statusIconView, View.VISIBLE, downloadingBtnListener);
                statusIconView.setStatusImageAndProgress(ResIds.drawable.btn_paused, progress);
                break;
            }
            case 104: {
                setViewVisibility(applyButton, View.GONE, null);
                setViewVisibility(downloadButton, View.GONE, null);
                setViewVisibility(statusIconView, View.VISIBLE, downloadingBtnListener);
                statusIconView.setStatusImageAndProgress(ResIds.drawable.btn_downloading, progress);
                break;
            }
            case 105:
            case 107: {
                applyButton.setText(R.string.theme_title_bar_btn_install);
                applyButton.setEnabled(true);
                setViewVisibility(downloadButton, View.GONE, null);
                setViewVisibility(applyButton, View.VISIBLE, installBtnListener);
                setViewVisibility(statusIconView, View.GONE, null);
                break;
            }
            case 106: {
                setViewVisibility(applyButton, View.GONE, null);
                setViewVisibility(downloadButton, View.GONE, null);
                setViewVisibility(statusIconView, View.VISIBLE, null);
                statusIconView.setStatusImageAndProgress(ResIds.drawable.btn_loading, -1);
                break;
            }
            }
        }
    }

    /**
     * Message codes handled by mHandler.
     */
    public static final int MSG_START_CHANGE_THEME = 1;
    public static final int MSG_THEME_STATUS_CHANGED = 2;
    public static final int MSG_NETWORK_STATUS_CHANGED = 5;

    /**
     * Packs the theme and the applied flag into a two-element list for MSG_THEME_STATUS_CHANGED.
     * mHandler is built with the no-argument Handler constructor while the activity is created on
     * the main thread, so callers on any thread end up updating views on that thread. A null theme
     * sends nothing.
     */
    private void updateBottomTitleByHandler(Theme theme, boolean applied) {
        if (theme != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_THEME_STATUS_CHANGED;
            List<Object> msgArgs = new ArrayList<>();
            msgArgs.add(theme);
            msgArgs.add(applied);
            msg.obj = msgArgs;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The order of steps matters. The text colors must be loaded before initView paints the dots,
     * and the displayed theme must be resolved from the intent before initView reads
     * mDisplayedTheme.mId. This means the intent has to carry an extra_component_id that
     * ThemeManager knows.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = this.getResources();
        TEXT_COLOR_NORMAL = res.getColor(ResIds.color.theme_name_in_dot_normal);
        TEXT_COLOR_USED = res.getColor(ResIds.color.theme_name_in_dot_used);
        TEXT_COLOR_SELECTED = res.getColor(ResIds.color.theme_name_in_dot_selected);

        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);

        viewMode = LauncherSettings.readSetting("launcher_mode", 9);

        mUsedTheme = ThemeManager.getCurrentTheme(this);

        Intent intent = getIntent();
        if (intent != null) {
            String themePackage = intent.getStringExtra("extra_theme_package");
            String themeId = intent.getStringExtra("extra_component_id");
            mDisplayedTheme = ThemeManager.getThemeById(themeId);

            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "themeId [" + themeId + "], themePackage [" + themePackage + "]");
            }
        }

        // Published before the receivers are registered, so code reached from them through
        // getInstance or self finds this instance.
        self = this;

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("com.mitara.home.THEME_DOWNLOAD_FINISH");
        filter.addDataScheme("package");
        // Package added and removed broadcasts carry package: URIs, so the filter needs the
        // package data scheme; the custom download-finish action must also carry such a URI to
        // match.
        registerReceiver(packageStatusReceiver, filter);

        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, connectionFilter);

        setContentView(ResIds.layout.activity_theme_item);
        initView();
        String themeId = mDisplayedTheme.mId;
        String themePackage = mDisplayedTheme.mPackage;
        // getThemeStatus returns the status at index 0 and the progress at index 1; storing them
        // refreshes ThemeManager's record for the displayed theme.
        int[] status = ThemeManager.getThemeStatus(themeId, themePackage, this);
        ThemeManager.updateThemeStatus(themeId, status[0], status[1]);

        mIsButtonClicked = false;
        mIsBackClicked = false;
    }

    /**
     * Cancelling the loader with interruption means its onPostExecute is not called, so it does
     * not redraw dots after teardown. Both receivers registered in onCreate are unregistered, and
     * self is cleared last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        log.error("onDestroy");

        if (mResourceLoader != null) {
            mResourceLoader.cancel(true);
        }

        if (mDrawableCache != null) {
            mDrawableCache.clear();
            mDrawableCache = null;
        }

        unregisterReceiver(packageStatusReceiver);
        unregisterReceiver(connectionReceiver);
        self = null;
    }

    /**
     * Builds the bottom bar, one color dot per theme, and a background load of the dot images,
     * then sets the large preview and the bottom bar state for the displayed theme.
     */
    private void initView() {
        if (mDrawableCache != null) {
            mDrawableCache.clear();
        }

        mPreviewImgLarge = (ImageView) this.findViewById(ResIds.id.theme_preview_img_large);
        mDrawableCache = new DrawableCache();
        mTitle = new BottomTitle();
        mTitle.title = (LinearLayout) this.findViewById(ResIds.id.view_title);
        mTitle.backButton = (TextView) this.findViewById(ResIds.id.btn_back);
        mTitle.applyButton = (TextView) this.findViewById(ResIds.id.btn_ok);
        mTitle.downloadButton = (LinearLayout) this.findViewById(ResIds.id.btn_download);
        mTitle.statusIconView = (StatusIconView) this.findViewById(ResIds.id.status_icon_view);

        mTitle.backBtnListener = backButtonOnClickListener;
        mTitle.setupBtnListener = setupThemeOnClickListener;
        mTitle.downloadBtnListener = downloadThemeOnClickListener;
        mTitle.downloadingBtnListener = this.downloadingOnClickListener;
        mTitle.installBtnListener = this.installOnClickListener;

        mTitle.backButton.setOnClickListener(backButtonOnClickListener);

        final String displayThemeId = mDisplayedTheme.mId;

        // init theme color dot list
        mHorizontalScrollView = (HorizontalScrollView) this.findViewById(ResIds.id.theme_color_dot_list);
        mHorizontalLinearLayout = (LinearLayout) this.findViewById(ResIds.id.horizontal_linear_layout);

        // Works on a copy of SUPPORTED_THEME_ORDER. The two named themes are dropped from the row
        // unless one of them is the theme being displayed.
        ArrayList<String> idsTheme = new ArrayList(ThemeManager.SUPPORTED_THEME_ORDER);

        if (!"smartisan_theme_copper_red".equals(displayThemeId)) {
            idsTheme.remove("smartisan_theme_copper_red");
        }

        if (!"smartisan_theme_gintama".equals(displayThemeId)) {
            idsTheme.remove("smartisan_theme_gintama");
        }

        final int themeAmount = idsTheme.size();

        // Each dot's ViewHolder is stored both as its view tag, which colorDotOnClickListener
        // reads, and in holderMap keyed by theme id, which refreshHorizontalScrollView reads.
        for (int i = 0; i < themeAmount; i++) {
            String themeId = idsTheme.get(i);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.themeId = themeId;

            View view = LayoutInflater.from(this).inflate(ResIds.layout.theme_color_dot_item, null);
            viewHolder.view = view;
            viewHolder.colorDot = (ImageView) view.findViewById(ResIds.id.theme_color_dot);
            viewHolder.colorDotSelected = (ImageView) view.findViewById(ResIds.id.theme_color_dot_selected);
            viewHolder.themeName = (TextView) view.findViewById(ResIds.id.theme_item_dot_name);
            view.setTag(viewHolder);
            view.setSelected(false);
            view.setOnClickListener(colorDotOnClickListener);
            mHorizontalLinearLayout.addView(view);

            holderMap.put(themeId, viewHolder);
        }

        // The background loader has only just been created, so the cache may not hold the images
        // yet; ResourceLoader.onPostExecute runs this refresh again once they are loaded.
        refreshHorizontalScrollView();

        // scroll to center
        int selectedIndex = idsTheme.indexOf(displayThemeId);
        final int queryIndex = selectedIndex;
        // Posted so it runs after layout, when the child's left and width are known. The row
        // scrolls only if the selected dot starts past mid-screen. For example, with a screen
        // width of 1080, left 900 and item width 200, scrollX = 900 + 100 - 540 = 460, which puts
        // the dot's center at 1000 - 460 = 540, the screen middle.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int screenWidth = metric.widthPixels; // screen width(px)

                LinearLayout linearLayout = (LinearLayout) mHorizontalScrollView.getChildAt(0);
                // get childview at position
                View selectedView = linearLayout.getChildAt(queryIndex);
                int left = selectedView.getLeft();
                if (left >= screenWidth / 2) {
                    int itemW = selectedView.getWidth();
                    // To centered view, we need pass parameter of scroll
                    // like this.
                    int scrollX = left + itemW / 2 - screenWidth / 2;
                    mHorizontalScrollView.scrollTo(scrollX, 0);
                }
            }
        });

        // The cache is the loader's only execute parameter, read as cache[0] in doInBackground.
        mResourceLoader = new ResourceLoader(this, idsTheme);
        @SuppressWarnings("unchecked")
        DrawableCache[] params = {mDrawableCache};
        mResourceLoader.execute(params);

        boolean applied = false;
        // Applied means the displayed theme is the one that was current when onCreate ran.
        if (mUsedTheme.mId.equals(mDisplayedTheme.mId)) {
            applied = true;
        }

        updateLargePreviewImg(mDisplayedTheme.mId);
        updateBottomTitleByHandler(mDisplayedTheme, applied);

        adjustPreviewPos();
    }

    /**
     * Vertically centers the preview between the title bar and the dot row: marginTop =
     * (screen_height - title - row - image height) / 2. For example, with a screen height of 1920,
     * title 150, row 250 and image 1000, the content is 1520 and the margin is 260. It reads
     * layout-param heights, so those views need fixed heights rather than match_parent or
     * wrap_content constants.
     */
    private void adjustPreviewPos() {
        FrameLayout previewDetailRoot = (FrameLayout) findViewById(R.id.phone_detail_preview);
        ImageView imageView = (ImageView) findViewById(R.id.theme_preview_bg);
        int titlebar_height = mTitle.title.getLayoutParams().height;
        int bottom_height = mHorizontalScrollView.getLayoutParams().height;
        int content_height = Constants.screen_height - titlebar_height - bottom_height;
        int marginTop = (content_height - imageView.getLayoutParams().height) / 2;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) previewDetailRoot.getLayoutParams();
        param.setMargins(0, marginTop, 0, 0);
    }

    private void refreshHorizontalScrollView() {
        // Walks the holderMap keys, so the order of the dots in the row does not depend on this
        // loop.
        List<String> passedThemeIds = new ArrayList(holderMap.keySet());
        final int themeAmount = passedThemeIds.size();
        for (int i = 0; i < themeAmount; i++) {
            String passedThemeId = passedThemeIds.get(i);
            if (passedThemeId == null) {
                continue;
            }

            ViewHolder holder = holderMap.get(passedThemeId);
            if (holder == null) {
                continue;
            }

            boolean isDisplayed = false;
            boolean applied = false;

            if (passedThemeId.equals(mDisplayedTheme.mId)) {
                isDisplayed = true;
            }

            // A theme can be both displayed and applied; setTheme gives the selected color
            // priority in that case.
            if (passedThemeId.equals(mUsedTheme.mId)) {
                applied = true;
            }

            Theme currentTheme = ThemeManager.getThemeById(passedThemeId);

            holder.setTheme(currentTheme, isDisplayed, applied, this);
        }
    }

    private void updateLargePreviewImg(String themeId) {
        // The asset path depends on viewMode, so each launcher mode can show its own preview.
        String largePreview = Theme.largePreviewAssetsPath(themeId, viewMode);
        Drawable drawable = Theme.readAssetsResource(largePreview, this);
        mPreviewImgLarge.setBackground(drawable);
    }

    /**
     * Called by ThemeManager, on any thread, after a theme's status or progress changed. Only the
     * displayed theme's status is shown, in the bottom title.
     */
    public void updateThemeStatus(String themeId) {
        if (mDisplayedTheme != null && mDisplayedTheme.mId.equals(themeId)) {
            // Compared against mUsedTheme, which was captured in onCreate.
            boolean applied = mUsedTheme != null && mUsedTheme.mId.equals(themeId);
            updateBottomTitleByHandler(ThemeManager.getThemeById(themeId), applied);
        }
    }

    /**
     * Determine download package is Displayed theme.
     */
    private boolean isDisplayTheme(String themeId, String pkg) {
        // A match on either the id or the package counts; a null argument simply does not match.
        return mDisplayedTheme != null && ((themeId != null && themeId.equals(mDisplayedTheme.mId)) || (pkg != null && pkg.equals(mDisplayedTheme.mPackage)));
    }

    /**
     * Remove exist download record by theme id.
     */
    private void removeExistDLRecord(String themeId) {
        // Download records are keyed by task name, which here is the theme id.
        DLRecord dlRecord = DownloadSupervisor.getRecordByTaskName(themeId);
        if (dlRecord != null) {
            DownloadSupervisor.cleanDownloadRecord(dlRecord.dl_id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIsButtonClicked) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsBackClicked = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills width * height pixels with the color and builds an ARGB_8888 bitmap from them; a
     * 1080x1920 screen needs 2,073,600 ints for this.
     */
    private static Bitmap getBitmapByColor(int color, int width, int height) {
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        int newColor = Color.argb(a, r, g, b);
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = newColor;
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * If the displayed theme is already current, this only finishes. Otherwise the theme must be
     * installed and ChangeThemeHandler must exist and be idle. Then the theme is stored as
     * current, the change animation is requested, the id is written to settings, status bar
     * messages are turned off, and MSG_START_CHANGE_THEME is sent 500 ms later.
     */
    private void onClickSettingToChangeTheme() {

        if (mUsedTheme.mId.equals(mDisplayedTheme.mId)) {
            finish();
        } else {
            Theme passedTheme = ThemeManager.getInstalledThemeByPkg(this, mDisplayedTheme.mPackage);
            if (passedTheme != null) {
                // With no handler, or one still animating, the activity closes without applying
                // anything.
                if (ChangeThemeHandler.getInstance() == null || ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                    finish();
                    return;
                }

                // ThemeManager.storeNewThemeToCurrent takes a "package:id" key.
                String key = mDisplayedTheme.mPackage + ":" + mDisplayedTheme.mId;

                boolean isSuccess = ThemeManager.storeNewThemeToCurrent(this, key);
                if (!isSuccess) {
                    log.error("Store new theme to current failed");
                } else {
                    // Make require change theme true here.
                    // Note: Do this before send message to make theme.
                    ChangeThemeHandler.getInstance().requireChangeThemeAnim(ChangeThemeHandler.RequireChangeFrom.SETTING);

                    // Store changed theme id to Launcher provider here
                    LauncherSettings.updateSetting("launcher_theme", mDisplayedTheme.mId);

                    LauncherApplication.getInstance().getProxy().setEnableStatusbarMessage(false);

                    // Send message to make theme
                    mHandler.sendEmptyMessageDelayed(MSG_START_CHANGE_THEME, 500L);

                }
            } else {
                log.error("DEBUG", "theme [" + mDisplayedTheme.mPackage + "] not exist");
            }

        }

    }

    /**
     * Finish self by hand.
     */
    private void finishSelf() {
        // Reports RESULT_CANCELED to the caller before closing with the slide transition.
        setResult(RESULT_CANCELED);
        finish();
        this.overridePendingTransition(ResIds.anim.slide_in_from_left, ResIds.anim.slide_out_to_right);
    }

    /**
     * Holds the views of one theme color dot item.
     */
    private class ViewHolder {
        public View view;
        public String themeId;
        public ImageView colorDot;
        public ImageView colorDotSelected;
        public TextView themeName;

        public void setTheme(Theme passTheme, boolean isDisplayed, boolean applied, Context context) {

            // A theme ThemeManager does not know leaves the dot as inflated.
            if (passTheme == null) {
                log.error("setTheme return by Theme is null");
                return;
            }

            String name = passTheme.mId;
            String themeName = passTheme.mName;

            // Dot images are looked up by theme id in the cache filled by ResourceLoader.
            colorDot.setBackground(mDrawableCache.getImage(name));

            // An applied theme is labeled with the current-theme tag instead of its own name.
            if (applied) {
                themeName = context.getResources().getString(ResIds.string.current_theme_tag);
            }

            if (isDisplayed) {
                colorDotSelected.setVisibility(View.VISIBLE);
            } else {
                colorDotSelected.setVisibility(View.INVISIBLE);
            }

            this.themeName.setText(themeName);
            // Normal color first; displayed overrides it, and otherwise applied does.
            this.themeName.setTextColor(TEXT_COLOR_NORMAL);

            if (isDisplayed) {
                this.themeName.setTextColor(TEXT_COLOR_SELECTED);
            } else if (applied) {
                this.themeName.setTextColor(TEXT_COLOR_USED);
            }

        }

    }

    /**
     * Inner class, so it can refresh the activity's dots when it finishes; doInBackground fills
     * the cache for every listed theme id.
     */
    private class ResourceLoader extends AsyncTask<DrawableCache, Object, Object> {
        private List<String> themeIds = null;
        private Context mContext = null;

        public ResourceLoader(Context context, List<String> themeIds) {
            this.mContext = context;
            this.themeIds = themeIds;
        }

        @Override
        protected Object doInBackground(DrawableCache... cache) {

            final int themeAmount = themeIds.size();
            for (int i = 0; i < themeAmount; i++) {
                try {
                    String themeId = themeIds.get(i);
                    // For theme id "abc" this reads the asset "theme_preview/abc/dot.jpg", falling
                    // back to "theme_preview/abc/dot.png".
                    String themeCoverPath = "theme_preview" + "/" + themeId + "/dot";
                    Drawable coverImg = this.readAssetsResource(themeCoverPath, themeId + "_dot");
                    // Each theme is wrapped in its own try, so one failed image does not stop the
                    // rest from loading.
                    cache[0].putImage(themeId, coverImg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        private Drawable readAssetsResource(String resourcePath, String name) {
            Drawable previewDrawable = null;
            InputStream inputStream = null;
            try {
                Resources resources = mContext.getResources();
                inputStream = this.getImgInputStream(resourcePath, resources);
                // When neither asset exists the stream is null, createFromStream returns null, and
                // that null is what gets cached.
                previewDrawable = Drawable.createFromStream(inputStream, name);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }

            return previewDrawable;
        }

        // Tries the .jpg asset first, then the .png one.
        private InputStream getImgInputStream(String path, Resources resources) {

            // Each failed open is swallowed, so the result is null when neither file exists.
            InputStream input = null;
            AssetManager am = resources.getAssets();
            try {
                input = am.open(path + ".jpg");
            } catch (Exception e) {
            }

            if (input == null) {
                try {
                    input = am.open(path + ".png");
                } catch (Exception e) {
                }
            }
            return input;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after the background load, redrawing every dot with the
            // cached images.
            ThemeItemActivity.this.refreshHorizontalScrollView();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the main thread and handles three message codes: start the theme change, redraw the
     * bottom bar, and react to a network change.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_CHANGE_THEME: {
                // Without a MainView there is nothing to animate, so the pending change is forced
                // complete and the activity closes.
                if (MainView.getInstance() == null) {
                    ChangeThemeHandler.getInstance().forceCompleteChangeTheme();
                    finish();
                    return;
                }
                DisplayMetrics dm = new DisplayMetrics();
                ThemeItemActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // A full-screen black bitmap is given to ChangeThemeHandler as the cover for the
                // theme change.
                Bitmap screenBitmap = getBitmapByColor(Color.BLACK, dm.widthPixels, dm.heightPixels);
                if (screenBitmap != null && !screenBitmap.isRecycled()) {
                    ChangeThemeHandler.getInstance().prepareChangeThemeCover(screenBitmap);
                }

                // After finishing, the home activity in the launcher package is started with a
                // fixed flag set.
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setPackage("com.mitara.home");
                intent.setFlags(52428800);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                break;
            }
            case MSG_THEME_STATUS_CHANGED: {
                try {
                    @SuppressWarnings("unchecked")
                    List<Object> passedMsgArgs = (List<Object>) msg.obj;
                    Theme t = (Theme) passedMsgArgs.get(0);
                    boolean applied = (Boolean) passedMsgArgs.get(1);
                    mTitle.switchButtonStatus(t, applied);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MSG_NETWORK_STATUS_CHANGED: {
                try {
                    @SuppressWarnings("unchecked")
                    List<Object> args = (List<Object>) msg.obj;
                    boolean networkConnected = ((Boolean) args.get(0)).booleanValue();

                    // Only a lost connection while the displayed theme has status 103 is handled:
                    // the current download progress is read and the status is stored as 104 with
                    // that progress, then a toast is shown.
                    if (!networkConnected) {
                        String themeIdPassed = mDisplayedTheme.mId;
                        final int statusPassed = mDisplayedTheme.status;
                        if (statusPassed == 103) {
                            long downloadId = -1;
                            String displayedThemeId = mDisplayedTheme.mId;
                            DLRecord dlRecord = DownloadRecordDB.getRecordByTaskName(displayedThemeId);
                            if (dlRecord != null) {
                                downloadId = dlRecord.dl_id;
                            }
                            int progressPassed = 0;
                            // Progress stays 0 unless a download record with a positive id exists
                            // and its status can be queried.
                            if (downloadId > 0) {
                                DownloadSupervisor.DownloadStatus dlStatus = DownloadSupervisor.queryDownloadStatus(self, downloadId);
                                if (dlStatus != null) {
                                    progressPassed = dlStatus.downloadProgress();
                                }
                            }
                            log.error("MSG_NETWORK_STATUS_CHANGED set to DOWNLOAD_PAUSED");
                            ThemeManager.updateThemeStatus(themeIdPassed, 104, progressPassed);
                            if (self != null) {
                                // The handler already runs on the main thread, so runOnUiThread
                                // runs this toast immediately.
                                self.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LauncherApplication.getInstance(), ResIds.string.can_not_download_theme_by_net, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Applies the displayed theme. It first checks three launcher status flags; if any is set, it
     * sends the launcher home and does nothing more. It also stops after a back press or with no
     * displayed theme, and it needs the theme package to be installed.
     */
    private View.OnClickListener setupThemeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean iconIsSorting = StatusManager.getInstance().getLauncherStatus(1048576);
            boolean iconIsPreview = StatusManager.getInstance().getLauncherStatus(524288);
            boolean unLock = StatusManager.getInstance().getLauncherStatus(262144)
                    || StatusManager.getInstance().getLauncherStatus(131072);

            if (iconIsSorting || iconIsPreview || unLock) {
                log.error("DEBUG", "iconIsSorting=" + iconIsSorting + ", iconIsPreview=" + iconIsPreview + ", unLock=" + unLock);
                Launcher.toHome(Launcher.getInstance());
                return;
            }

            if (mIsBackClicked) {
                log.error("setupThemeOnClickListener return by mIsBackClicked");
                return;
            }

            if (mDisplayedTheme == null) {
                log.error("setupThemeOnClickListener return by mDisplayedTheme is null");
                return;
            }

            String pkg = mDisplayedTheme.mPackage;
            PackageInfo pi = null;
            try {
                // getPackageInfo throws when the package is not installed; the exception is caught
                // and pi stays null.
                pi = self.getPackageManager().getPackageInfo(pkg, 0);
            } catch (Exception e) {
                // null
            }

            if (pi == null) {
                log.error("DEBUG", "setup theme failed. can't find theme by pkg [" + pkg + "]");
            } else {
                // Locks both buttons and the leave keys before the apply starts, so the apply
                // cannot run twice.
                mIsButtonClicked = true;
                mTitle.applyButton.setEnabled(false);
                mTitle.updateBackButtonEnableState(false);
                ThemeItemActivity.this.onClickSettingToChangeTheme();
            }

        }
    };

    /**
     * Guard against re-entry for the downloading icon; it is always reset in the finally block.
     */
    private boolean downloadingButtonClicked = false;

    private View.OnClickListener downloadingOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Toggles the displayed theme's download: a paused download is set to 103 and resumed,
            // a running one is set to 104 and paused.
            if (downloadingButtonClicked) {
                return;
            }

            downloadingButtonClicked = true;
            try {
                String displayedId = mDisplayedTheme.mId;
                DLRecord dlRecord = DownloadRecordDB.getRecordByTaskName(displayedId);
                // Returns early without a record or with a non-positive download id.
                if (dlRecord == null || dlRecord.dl_id <= 0) {
                    return;
                }

                final long downloadId = dlRecord.dl_id;
                DownloadSupervisor.DownloadStatus dlStatus = DownloadSupervisor.queryDownloadStatus(self, downloadId);
                if (dlStatus == null) {
                    return;
                }

                DownloadManager dm = (DownloadManager) self.getSystemService(Context.DOWNLOAD_SERVICE);
                int progress = dlStatus.downloadProgress();
                Theme passTheme = ThemeManager.getThemeById(displayedId);

                if (dlStatus.status == DownloadManager.STATUS_PAUSED) {
                    // paused
                    ThemeManager.updateThemeStatus(displayedId, 103, progress);

                    DownloadSupervisor.resumeDownload(downloadId);
                    // In switchButtonStatus, 103 shows the paused icon and 104 shows the
                    // downloading icon, both with this listener attached.
                    mTitle.switchButtonStatus(passTheme);
                } else if (dlStatus.status == DownloadManager.STATUS_RUNNING || dlStatus.status == DownloadManager.STATUS_PAUSED) {
                    ThemeManager.updateThemeStatus(displayedId, 104, progress);
                    InvisibleApi.pauseDownload(dm, downloadId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                downloadingButtonClicked = false;
            }
        }
    };

    /**
     * Ignored after a back key press. Otherwise it locks both buttons and the leave keys, then
     * closes the activity as cancelled.
     */
    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log.error("backButtonOnClickListener begin !");
            if (mIsBackClicked) {
                log.error("mIsBackClicked true");
                return;
            }

            mIsButtonClicked = true;
            mTitle.applyButton.setEnabled(false);
            mTitle.updateBackButtonEnableState(false);
            ThemeItemActivity.this.finishSelf();
        }
    };

    /**
     * Maps theme id to its dot's ViewHolder; filled in initView.
     */
    private Map<String, ViewHolder> holderMap = new HashMap<String, ViewHolder>();

    /**
     * Kept so that a new no-network toast cancels the one still showing.
     */
    private Toast noNetToast = null;

    private View.OnClickListener downloadThemeOnClickListener = new View.OnClickListener() {

        // Inflates the dialog layout into the activity's dialog container, loads a fixed HTML
        // notice into its WebView as UTF-8, and shows it in an alert with the light device-default
        // theme and a single OK button.
        private void showToastDialog(Context context) {

            LayoutInflater inflater = ThemeItemActivity.this.getLayoutInflater();

            View view = inflater.inflate(R.layout.dlg_context_download_theme_google, (LinearLayout) ThemeItemActivity.this.findViewById(R.id.dialog), true);

            WebView webview = (WebView) view.findViewById(R.id.webView);

            String text =
            "<p>"
                    + "为了遵守 Google Play 的相关规定，示例桌面 v1.5.4 暂时停用了在线下载桌面主题包的功能，将在下个版本重新上线，敬请谅解。<br/><br/>"
                    + "在此期间，如果你想体验更多主题，可以<a href=\"http://www.vendor.example/apps/launcher\"><font color=\"#5079d9\">前往官网</font></a>下载包含完整功能的示例桌面 v1.5.4"
                    + "</p>";
            webview.getSettings().setDefaultTextEncodingName("UTF-8");
            webview.loadData(text, "text/html; charset=UTF-8", null);

            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
            new AlertDialog.Builder(contextThemeWrapper).setTitle(R.string.theme_dialog_title).setCancelable(true)
                    .setPositiveButton(getString(R.string.dlg_ok), null).setView(view)
                    .create()
                    .show();
        }

        @Override
        public void onClick(View view) {
            // On channel 101 the download is replaced by the notice dialog.
            if (HomeConfig.CHANNEL_ID == 101) {
                showToastDialog(ThemeItemActivity.this);
                return;
            }

            if (mDisplayedTheme == null) {
                return;
            }

            // Downloads start only from status 101; any other status is logged and ignored.
            if (mDisplayedTheme.status != 101) {
                log.error("downloadThemeOnClickListener return by status err [" + mDisplayedTheme.status + "]");
                return;
            }

            Context context = ThemeItemActivity.getInstance();
            if (!Utils.isNetworkConnected(context)) {
                ThemeItemActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (noNetToast != null) {
                            noNetToast.cancel();
                            noNetToast = null;
                        }
                        noNetToast = Toast.makeText(LauncherApplication.getInstance(), ResIds.string.can_not_download_theme_by_net, Toast.LENGTH_SHORT);
                        noNetToast.show();
                    }
                });
                return;
            }

            String displayedId = mDisplayedTheme.mId;
            // Any earlier download record for this theme is cleared before a new download info
            // request is posted.
            removeExistDLRecord(displayedId);

            String displayedPkg = mDisplayedTheme.mPackage;
            try {
                List params = new ArrayList<String>();
                params.add(displayedId);
                params.add(displayedPkg);
                NetworkHandler.Task task = new NetworkHandler.Task();
                task.act = NetworkHandler.Action.GET_THEME_DL_INFO;
                task.params = params;

                // prepared task, post to network instantly.
                NetworkHandler.postTask(task);
                // Marked 103 with progress 0 once the task is posted; if building or posting it
                // throws, the status goes back to 101.
                ThemeManager.updateThemeStatus(mDisplayedTheme.mId, 103, 0);
            } catch (Exception e) {
                e.printStackTrace();
                ThemeManager.updateThemeStatus(mDisplayedTheme.mId, 101, 0);
            }
        }
    };

    /**
     * Switches the displayed theme to the clicked dot's theme, then refreshes its status, the
     * large preview, the bottom bar and all dots, in that order.
     */
    private View.OnClickListener colorDotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                log.error("colorDotOnClickListener [" + view.getClass().getName() + "]");
                if (view.getTag() != null && (view.getTag() instanceof ViewHolder)) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    String themeId = viewHolder.themeId;

                    Theme passedTheme = ThemeManager.getThemeById(themeId);
                    if (passedTheme == null) {
                        log.error("onItemClick can't find theme by id [" + themeId + "]");
                        // A dot whose id ThemeManager does not know throws instead of switching.
                        throw new IllegalArgumentException("");
                    }

                    boolean applied = false;
                    if (passedTheme.mId.equals(mUsedTheme.mId)) {
                        applied = true;
                    }

                    mDisplayedTheme = passedTheme;
                    String pkg = mDisplayedTheme.mPackage;
                    int[] status = ThemeManager.getThemeStatus(mDisplayedTheme.mId, mDisplayedTheme.mPackage,
                            ThemeItemActivity.this);
                    ThemeManager.updateThemeStatus(themeId, status[0], status[1]);
                    updateLargePreviewImg(themeId);
                    updateBottomTitleByHandler(mDisplayedTheme, applied);
                    refreshHorizontalScrollView();
                }
            }
        }
    };

    /**
     * Starts installing the downloaded package for the displayed theme.
     */
    private View.OnClickListener installOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            requestInstallTheme(mDisplayedTheme.getId());
        }
    };

    /**
     * Finds the downloaded file through the theme's download record. Without a file, any stale
     * record is cleaned up and the bar returns to the download button (status 101). A null theme
     * id does nothing.
     */
    private void requestInstallTheme(String themeId) {
        if (themeId != null) {
            Uri fileUri = null;
            DLRecord dlRecord = DownloadSupervisor.getRecordByTaskName(themeId);
            long downloadId = -1;
            if (dlRecord != null) {
                downloadId = dlRecord.dl_id;
            }

            if (downloadId > 0) {
                fileUri = DownloadReceiver.getDownloadFileUri(downloadId);
            }
            if (fileUri == null) {
                if (downloadId > 0) {
                    DownloadSupervisor.cleanDownloadRecord(downloadId);
                }
                mTitle.switchButtonStatus(101, -1, false);
                return;
            }

            Intent install_intent = new Intent(Intent.ACTION_VIEW);
            install_intent.setDataAndType(fileUri, FILE_TYPE_APK);
            // Needed because the install intent is started from the application context rather
            // than from an activity.
            install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            LauncherApplication.getInstance().startActivity(install_intent);

        }

    }

    /**
     * Re-reads the displayed theme's status on every resume, for example after returning from the
     * package installer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int[] status;
        if (mDisplayedTheme != null) {
            String themeId = mDisplayedTheme.mId;
            status = ThemeManager.getThemeStatus(themeId, mDisplayedTheme.mPackage, this);
            ThemeManager.updateThemeStatus(themeId, status[0], status[1]);
        }

    }

}
