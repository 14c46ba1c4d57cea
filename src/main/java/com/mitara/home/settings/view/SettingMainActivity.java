/*
 * Runs the launcher's main settings screen. onCreate binds each row of the setting_main layout to
 * this activity's click handler and the toggle rows to its checked-change handler. onResume reads
 * current values from the settings stores into the rows, and the handlers write changes back.
 * onClick sends a tap to one of three places: a confirmation dialog for switching between the 9-
 * and 16-grid modes, a child settings screen, or an in-place action such as sharing, checking for
 * updates, feedback or the system home-app chooser. The wallpaper row stores a picked image as
 * gaussian_wallpaper.png in private storage. A static field holds the live instance, and onDestroy
 * posts a usage event in the background when the settings summary has changed.
 */
package com.mitara.home.settings.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.moreapps.AppsView;
import com.draberen.updater.UpdateSharedPreference;
import com.draberen.updater.UpdateUtils;
import com.draberen.useragreement.UserAgreementActivity;
import com.mitara.home.R;
import com.mitara.home.settings.AboutUsActivity;
import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.EngineSetActivity;
import com.mitara.home.settings.LauncherAnimChooseActivity;
import com.mitara.home.settings.PreviewSettingItemView;
import com.mitara.home.settings.SettingItemSwitch;
import com.mitara.home.settings.SettingItemTextVertical;
import com.mitara.home.settings.ShareView;
import com.mitara.home.settings.ThemeChooserActivity;
import com.mitara.home.tracker.LauncherAgent;
import com.mitara.home.tracker.TrackerConstants;
import com.mitara.home.widget.sys.TipsView;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.setting.SettingDB;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.quicksearchbox.util.EngineUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SettingMainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Values stored under "launcher_mode". The two grid preview rows choose 9 and 16. For any
     * other value, including ORIGINAL, updateLauncherModeView takes its default branch and leaves
     * both previews and the switch group as they are.
     */
    public static final class LAUNCHER_MODE_VALUE {
        public static final int LAUNCHER_MODE_ORIGINAL = 0;
        public static final int LAUNCHER_MODE_GRIDS_9 = 9;
        public static final int LAUNCHER_MODE_GRIDS_16 = 16;
    }

    private static final LOG log = LOG.getInstance(SettingMainActivity.class);

    public static final String ACTION_MAIN_THEME = "com.mitara.home.actions.MAIN_THEME";
    public static final String CATEGORY_THEME = "com.mitara.home.categories.THEME";
    private static final String RESOURCE_THEMES_IDS = "themes_ids";
    private static final String THEME_THUMBNAIL_PREFIX_DEFAULT = "t/pack1080";
    /**
     * The 16 suffix is used when Constants.SINGLE_PAGE_MODE is 4; the 9 suffix is used for any
     * other page mode.
     */
    private static final String THEME_THUMBNAIL_SUFFIX_16 = "thumbnail_settings_16.png";
    private static final String THEME_THUMBNAIL_SUFFIX_9 = "thumbnail_settings.png";
    private static String DEFAULT_LAUNCHER_THEME_ID = "smartisan_theme_black";

    private SettingItemTextVertical mItemThemes;
    private SettingItemTextVertical mItemIcons;
    private SettingItemTextVertical mItemLauncherWallpaper;
    private SettingItemTextVertical mItemPageFlipAnims;
    private PreviewSettingItemView mLauncher9Grids;
    private PreviewSettingItemView mLauncher16Grids;
    private SettingItemSwitch mMultiBlockFastLaunchAppSwitch;
    private SettingItemSwitch mItemHideLable;
    private SettingItemSwitch mItemUnlockAnim;
    private SettingItemSwitch mEnableCellular;
    private View mDefaultEngineSetter;
    private View mAboutUs;
    private View mViewSwitchers;
    private View mLauncherSingleModeChooserView;
    private TipsView mFastLaunchTips;
    private AlertDialog mLauncherSwitchDialog;
    /**
     * Mode read from storage in onCreate. It is only changed indirectly, because the confirmation
     * dialog saves the new mode and then ends the process.
     */
    private int mOldLauncherMode;
    /**
     * Candidate mode for the current tap. onClick resets it to the old mode first, so only taps on
     * the two grid previews can make it differ.
     */
    private int mNewLauncherMode;
    /**
     * Live instance shared through getInstance(). onDestroy clears it only if it still points to
     * the instance being destroyed, so a newer instance created before the old one is destroyed
     * keeps its reference.
     */
    private static SettingMainActivity myself;
    private RelativeLayout mUpdateCheck = null;
    private RelativeLayout mFeedback = null;
    private RelativeLayout mUserExper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(R.layout.setting_main);
        log.error("A140", "SettingMainActivity create !");

        mItemThemes = findViewById(R.id.item_id_themes);
        mItemThemes.setOnClickListener(this);

        mItemLauncherWallpaper = findViewById(R.id.item_launcher_wallpaper);
        mItemLauncherWallpaper.setOnClickListener(this);

        mItemIcons = findViewById(R.id.item_id_icons);
        mItemIcons.setOnClickListener(this);

        mItemPageFlipAnims = findViewById(R.id.item_page_flip_anims);
        mItemPageFlipAnims.setOnClickListener(this);

        // The grid previews and the toggle group are looked up inside their container views, not
        // directly in the activity layout.
        mLauncherSingleModeChooserView = findViewById(R.id.single_block_viewstub);
        mLauncher9Grids = mLauncherSingleModeChooserView.findViewById(R.id.smartisan_launcher_9_grids);
        mLauncher16Grids = mLauncherSingleModeChooserView.findViewById(R.id.smartisan_launcher_16_grids);
        mDefaultEngineSetter = findViewById(R.id.setting_defaultsearchengine);

        mViewSwitchers = findViewById(R.id.launcher_settings_switcher_viewstub);
        mMultiBlockFastLaunchAppSwitch = mViewSwitchers.findViewById(R.id.multi_block_fast_launch_app);
        mFastLaunchTips = mViewSwitchers.findViewById(R.id.fast_launch_tips);
        // A block mode of 64 is what the confirmation dialog saves for the 16-grid layout, so the
        // fast-launch tip switches to its 64 wording. The default of 36 leaves the layout's own
        // tip text.
        if(LauncherSettings.readSetting("multi_block_mode", 36) == 64) {
            mFastLaunchTips.setText(R.string.launcher_fast_launch_tips_64);
        }
        mEnableCellular = findViewById(R.id.item_id_enable_cellular);

        // With no stored value the screen starts in 9-grid mode. Both fields begin equal, so no
        // switch dialog shows until a different grid is tapped.
        mNewLauncherMode = mOldLauncherMode = getIntFromDB("launcher_mode", 9);
        updateLauncherModeView();

        mItemHideLable = (SettingItemSwitch) findViewById(R.id.item_id_hide_lable);
        mItemUnlockAnim = (SettingItemSwitch) findViewById(R.id.item_launcher_unlock_animation);
        Title settingTitle = (Title) findViewById(R.id.view_title);

        myself = this;
        mDefaultEngineSetter.setOnClickListener(this);
        mLauncher9Grids.setOnClickListener(this);
        mLauncher16Grids.setOnClickListener(this);
        mAboutUs = findViewById(R.id.setting_about_us);

        mShareItem = (TextView) findViewById(R.id.setting_share);
        mUpdateCheck = (RelativeLayout) findViewById(R.id.more_check_upgradation);
        mFeedback = (RelativeLayout) findViewById(R.id.setting_feedback);
        mUserExper = (RelativeLayout) findViewById(R.id.setting_user_experience);

        // The switch-launcher row is found by name at runtime. getIdentifier returns 0 when the
        // layout has no such id, so the row is optional, and onClick repeats the same lookup to
        // recognise it.
        String packageName = getPackageName();
        int resId = getResources().getIdentifier("setting_switch_launcher","id",packageName);
        if (resId != 0) {
            View mSwitchLauncher = findViewById(resId);
            if (mSwitchLauncher != null) {
                mSwitchLauncher.setOnClickListener(this);
            }
        }

        mAboutUs.setOnClickListener(this);
        mShareItem.setOnClickListener(this);
        mUpdateCheck.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mUserExper.setOnClickListener(this);

        mShareView = new ShareView(this);

        // If the package lookup throws, the placeholder "1.0.x" is shown. updateUpdateBadge may
        // later add a badge beside this same text view.
        PackageManager pm = getPackageManager();
        String versionName = "1.0.x";
        try {
            String pkg = getPackageName();
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            versionName = info.versionName;
        } catch (Exception e) {// nameNotFound
        }
        TextView tv = (TextView) findViewById(R.id.more_check_upgradation_text);
        if (tv != null) {
            tv.setText(versionName + "");
        }
    }

    @Override
    protected void onActivityResult(int requsetCode, int resultCode, Intent data){
        super.onActivityResult(requsetCode, resultCode, data);
        // Only a picker result that has a URI is handled. A cancelled pick or another request code
        // leaves the stored wallpaper untouched.
        if(requsetCode == REQUEST_GAUSSIAN_WALLPAPER_PICKER  && resultCode == Activity.RESULT_OK && data != null){
            Uri selectedImage = data.getData();
            if(selectedImage == null) {
                return;
            }
            // The steps run as open, decode, convert with getLockscreenWallpaper, encode and
            // write. A null at any step shows the same failure toast and returns early, and the
            // finally block still closes whichever streams were opened.
            InputStream inputStream = null;
            FileOutputStream out = null;
            try {
                inputStream = getContentResolver().openInputStream(selectedImage);

                if(inputStream == null){
                    Toast.makeText(SettingMainActivity.this, getString(R.string.launcher_toast_custom_wallpaper_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap src = BitmapFactory.decodeStream(inputStream);
                if(src == null){
                    Toast.makeText(SettingMainActivity.this, getString(R.string.launcher_toast_custom_wallpaper_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap target = Utils.getLockscreenWallpaper(null, src);
                if(target == null){
                    Toast.makeText(SettingMainActivity.this, getString(R.string.launcher_toast_custom_wallpaper_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                byte[] srcBytes = Utils.Bitmap2Bytes(target);
                if(srcBytes != null){
                    // MODE_PRIVATE replaces any earlier saved image. The preview row and the live
                    // launcher wallpaper are refreshed only after the bytes are flushed, so both
                    // read the new file.
                    out = openFileOutput("gaussian_wallpaper.png" ,Context.MODE_PRIVATE);
                    out.write(srcBytes);
                    out.flush();
                    updateGaussianWallpaperItemPreview();
                    refreshGaussianWallpaperIfNeeded();
                }else{
                    Toast.makeText(SettingMainActivity.this, getString(R.string.launcher_toast_custom_wallpaper_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(SettingMainActivity.this, getString(R.string.launcher_toast_custom_wallpaper_failed), Toast.LENGTH_SHORT).show();
            }  finally {
                try {
                    if(inputStream != null){
                        inputStream.close();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    if(out != null){
                        out.close();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from onResume, so the label reflects any engine chosen in EngineSetActivity once the
     * user comes back.
     */
    public void changeEngineShowText() {
        TextView currentEngine = (TextView) findViewById(R.id.current_engine);
        currentEngine.setText(EngineUtil.getCurrentEngineText(this));
    }

    /**
     * The stored animation value (default 0) is mapped to an index into the
     * page_flip_anim_preview_upper array. The TypedArray must be recycled after the drawable is
     * taken.
     */
    private void updateLauncherAnimPreview() {
        int anim = LauncherSettings.readSetting("launcher_page_animation", 0);
        int animIndex = Utils.getAnimIndexFromValue(anim);
        log.error("DEBUG", "updateLauncherAnimPreview ==> anim " + anim + ", index" + animIndex);
        TypedArray mThemeIcon = getResources().obtainTypedArray(R.array.page_flip_anim_preview_upper);
        mItemPageFlipAnims.setDrawable(mThemeIcon.getDrawable(animIndex));
        mThemeIcon.recycle();
    }

    /**
     * Attached at the end of onResume, after the switches have been set from storage, so those
     * setChecked calls do not write the same values back.
     */
    private void registerCheckedButton() {
        mMultiBlockFastLaunchAppSwitch.setOnCheckedChangeListener(this);
        mItemHideLable.setOnCheckedChangeListener(this);
        if (mItemUnlockAnim != null) {
            mItemUnlockAnim.setOnCheckedChangeListener(this);
        }
        mEnableCellular.setOnCheckedChangeListener(this);
    }

    /**
     * Returns true if either of the two theme ids in the supported map has status 102. It checks
     * the second id only when the first is missing or has another status, and a null map gives
     * false.
     */
    private boolean hasAvailableGaussianTheme() {
        Map<String, Theme> themeMap = ThemeManager.SUPPORTED_THEME_MAP;
        if(themeMap == null) {
            return false;
        }
        boolean available = false;
        Theme theme = themeMap.get("smartisan_theme_aero");
        if (theme != null && theme.status == 102) {
            available = true;
        } else {
            theme = themeMap.get("smartisan_theme_mist");
            if (theme != null && theme.status == 102) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Only a Gaussian current theme uses the custom image, so other themes skip the redraw.
     * MainView may be absent when the launcher view is not alive.
     */
    private void refreshGaussianWallpaperIfNeeded() {
        Theme currentTheme = ThemeManager.getCurrentTheme(this);
        if(ThemeManager.isGaussianTheme(currentTheme)) {
            MainView mainView = MainView.getInstance();
            if(mainView != null) {
                mainView.changeWallpaper();
            }
        }
    }

    /**
     * Mirrors registerCheckedButton. It is called from onStop so that state restored while the
     * screen is hidden cannot fire the handlers.
     */
    private void unregisterCheckedButton() {
        mMultiBlockFastLaunchAppSwitch.setOnCheckedChangeListener(null);
        mItemHideLable.setOnCheckedChangeListener(null);
        if (mItemUnlockAnim != null) {
            mItemUnlockAnim.setOnCheckedChangeListener(null);
        }
        mEnableCellular.setOnCheckedChangeListener(null);
    }

    /**
     * The positive button opens the image picker. The negative button deletes the saved custom
     * image, so the preview and the wallpaper fall back to the theme's own.
     */
    private void showGaussianWallpaperDialog() {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        new AlertDialog.Builder(cw)
        .setTitle(getString(R.string.launcher_wallpaper_setting_text))
        .setPositiveButton(getString(2131231341), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchGaussianWallpaperPicker();
            }
        })
        .setNegativeButton(getString(2131231343), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCustomGaussianWallpaper();
            }
        }).show();
    }

    /**
     * Grid taps may open the switch dialog, the wallpaper row opens its own dialog, listed rows
     * start child screens, and every other view is matched by id further down.
     */
    @Override
    public void onClick(View v) {
        boolean startActivity = false;
        if (v == null) {
            return;
        }
        // Without this reset, a grid chosen in a cancelled dialog would carry over and trigger the
        // dialog again on an unrelated tap.
        mNewLauncherMode = mOldLauncherMode;

        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (v == mLauncher9Grids) {
            log.error("A140", "onClick mLauncher9Grids !");
            mNewLauncherMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9;
        } else if (v == mLauncher16Grids) {
            log.error("A140", "onClick mLauncher16Grids !");
            mNewLauncherMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16;
        }

        // Tapping the grid that is already active changes nothing. For example, with old mode 9,
        // tapping the 16 preview sets the new mode to 16, which differs, so the dialog appears.
        if (mNewLauncherMode != mOldLauncherMode) {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
            log.error("A140", "onClick mNewLauncherMode [" + mNewLauncherMode +"], mOldLauncherMode [" + mOldLauncherMode + "]!");
            mLauncherSwitchDialog = new AlertDialog.Builder(cw)
            .setTitle(getString(R.string.dlg_switch_launcher_title))
            .setMessage(getMessage(v, mOldLauncherMode))
            .setNegativeButton(getString(R.string.dlg_cancel), null)
            .setPositiveButton(getString(R.string.dlg_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    log.error("A140", "save new base mode value !!!");
                    int mode = mNewLauncherMode;
                    // 9 grids pair with block mode 36 and any other mode with 64. The old mode is
                    // saved as the base mode in shared preferences before the new values overwrite
                    // "launcher_mode".
                    int blockMode = mNewLauncherMode == LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9 ? 36 : 64;
                    LauncherPreferences.setBaseModeToSharedPreferences(SettingMainActivity.myself, mOldLauncherMode);
                    LauncherSettings.updateSetting("launcher_mode", mode);
                    LauncherSettings.updateSetting("multi_block_mode", blockMode);
                    log.error("A140", "current pid ==> " + android.os.Process.myPid());
                    // The static instance may be a different activity from this one, so both are
                    // finished. The process is then killed, so the next launch starts from the
                    // saved values.
                    if (SettingMainActivity.getInstance() != null) {
                        SettingMainActivity.getInstance().finish();
                    }
                    SettingMainActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            }).create();
            mLauncherSwitchDialog.show();
        }

        if (v == mItemThemes) {
            log.error("A140", "click item themes");
            startActivity = true;
            intent.setClass(this, ThemeChooserActivity.class);
        } else if(v == mItemLauncherWallpaper) {
            showGaussianWallpaperDialog();
            return;
        } else if (v == mItemIcons) {
            log.error("A140", "click item icons");
            startActivity = true;
            intent.setClass(this, AppIconsSettingsActivity.class);
        } else if (v == mItemPageFlipAnims) {
            startActivity = true;
            intent.setClass(this, LauncherAnimChooseActivity.class);
        } else if (v == mAboutUs) {
            startActivity = true;
            intent.setClass(this, AboutUsActivity.class);
        } else if (v == mDefaultEngineSetter) {
            startActivity = true;
            intent.setClass(this, EngineSetActivity.class);
        }
        // alreadyClicked blocks a second child screen from a quick double tap. onResume clears it
        // when the user comes back.
        if (startActivity) {
            if (alreadyClicked) {
                log.error("DEBUG", "onClick return by alreadyClicked");
                return;
            }
            alreadyClicked = true;
            // Tells the child screen which title to show on its back button.
            intent.putExtra("back_text_id", R.string.setting_main_title);
            startActivityWithAnim(intent, REQUSET_SCROLL_ANIM);
        } else {
            int id = v.getId();
            if (id == R.id.setting_share) {
                showOrHideShareView();
            } else if (id == R.id.more_check_upgradation || id == R.id.more_check_upgradation_text) {
                // Posting defers the check until the current click has finished. If a download
                // with the stored id is still running, only a toast is shown; otherwise an update
                // check is started.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        Context appContext = SettingMainActivity.this;
                        updateUpdateBadge();
                        if (UpdateUtils.isDownloadProcessing(appContext,
                                UpdateSharedPreference.getInstance(appContext).getDownloadId())) {
                            UpdateUtils.showToast(appContext, R.string.update_downloading_tip);
                        } else {
                            Utils.checkUpdate(appContext, true);
                        }
                    }
                });
            } else if (id == R.id.setting_feedback) {
                startFeedback();
            } else if (id == R.id.setting_user_experience) {
                startUserExpericent();
            } else {
                // This branch handles the optional switch-launcher row. It tries the home-app
                // settings screen first and falls back to the default-apps screen, and if both
                // fail the tap does nothing.
                String packageName = getPackageName();
                if(id == getResources().getIdentifier("setting_switch_launcher","id",packageName)){
                    try {
                        Intent detailIntent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                        startActivity(detailIntent);
                    } catch (Exception e) {
                        try {
                            Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                            startActivity(i);
                        } catch(Exception e1) {

                        }
                    }
                } else {
                    // Any other view that reaches this point closes the share panel if it is open.
                    // This includes the two grid previews, whose taps are not in the list above.
                    if (mShareView.isShowing()) {
                        mShareView.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Preview sources are tried in order: the saved custom image, then the wallpaper of the
     * current Gaussian theme, then a fixed frame drawable.
     */
    private void updateGaussianWallpaperItemPreview(){
        if(mItemLauncherWallpaper == null){
            return;
        }
        Bitmap src = Utils.getCustomGaussianWallpaper(this);
        if(src == null){
            Theme currentTheme = ThemeManager.getCurrentTheme(this);
            if(ThemeManager.isGaussianTheme(currentTheme)) {
                src = Utils.getLockscreenWallpaper(currentTheme);
            }
            // use default preview when current theme doesn't contain a gaussian wallpaper
            if(src == null) {
                mItemLauncherWallpaper.setImageResource(R.drawable.wallpaper_setting_icon_frame);
                return;
            }
        }

       // scaledItemTheme recycles src when it resizes it, so only the returned bitmap is used
       // afterwards.
       src = scaledItemTheme(src);
       mItemLauncherWallpaper.setBitmap(src);
    }

    /**
     * Called from onResume, so the row appears or hides as themes become available.
     */
    private void updateGaussianWallpaperItemVisibility() {
        if(mItemLauncherWallpaper == null) {
            return;
        }
        // configurations belong to gaussian wallpapers will not be displayed
        // if there are no any available gaussian themes or wallpapers
        if(hasAvailableGaussianTheme()) {
            mItemLauncherWallpaper.setVisibility(View.VISIBLE);
            updateGaussianWallpaperItemPreview();
        } else {
            mItemLauncherWallpaper.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the saved image if it exists, then refreshes the preview and wallpaper, which now
     * fall back to the theme's wallpaper or the default frame.
     */
    public void clearCustomGaussianWallpaper(){
        File file = Utils.getCustomGaussianWallpaperFile(this);
        if(file != null && file.exists()) {
            file.delete();
        }
        updateGaussianWallpaperItemPreview();
        refreshGaussianWallpaperIfNeeded();
    }

    /**
     * Requests any openable image. The result comes back to onActivityResult under
     * REQUEST_GAUSSIAN_WALLPAPER_PICKER, and a toast is shown when no app can handle the request.
     */
    public void launchGaussianWallpaperPicker(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_GAUSSIAN_WALLPAPER_PICKER);
        } catch(ActivityNotFoundException e){
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.launcher_toast_custom_wallpaper_unavailabe), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The listener receives the inner CompoundButton, so each row is matched through getSwitch().
     * The unlock-animation toggle also updates the in-memory flag so the new value applies without
     * reading storage again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == mMultiBlockFastLaunchAppSwitch.getSwitch()) {
            log.error("A140", "onCheckedChanged mMultiBlockFastLaunchAppSwitch");
            setMultiBlockLaunchApp(isChecked);
        } else if (buttonView == mItemHideLable.getSwitch()) {
            log.error("A140", "onCheckedChanged mItemHideLable");
            putBoolean("launcher_hide_lable", isChecked);
        } else if (mItemUnlockAnim != null && buttonView == mItemUnlockAnim.getSwitch()) {
            putBoolean("launcher_unlock_animation_enabled", isChecked);
            Constants.ENABLE_UNLOCK_ANIMATION = isChecked;
        } else if (buttonView == mEnableCellular.getSwitch()) {
            log.error("A140","onCheckedChanged mEnableCellular");
            putBoolean("enable_cellular", isChecked);
        }
    }

    /**
     * All rows are refreshed here, not in onCreate, so changes made on child screens show up on
     * return. The handlers are registered last so this refresh does not write anything back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeEngineShowText();
        updateLauncherThemePreview();
        updateLauncherAnimPreview();
        // getBoolean treats a missing key as true, so the hide-label and unlock-animation switches
        // start checked on a fresh install.
        boolean hideLabel = getBoolean("launcher_hide_lable");
        mItemHideLable.setChecked(hideLabel);
        boolean unlockAnim = getBoolean("launcher_unlock_animation_enabled");
        if (mItemUnlockAnim != null) {
            mItemUnlockAnim.setChecked(unlockAnim);
        }
        mMultiBlockFastLaunchAppSwitch.setChecked(isMultiBlockLaunchAppOn());
        mEnableCellular.setChecked(isEnableCellular());
        updateGaussianWallpaperItemVisibility();
        registerCheckedButton();
        alreadyClicked = false;

        updateUpdateBadge();
    }

    /**
     * Dismissing the switch dialog keeps it from outliving the visible screen. Removing the
     * handlers pairs with their registration in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLauncherSwitchDialog != null) {
            mLauncherSwitchDialog.dismiss();
        }
        unregisterCheckedButton();
    }

    /**
     * The usage event is built here, so it reflects the settings as they stand when the screen
     * closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myself == this) {
            myself = null;
        }
        buildEvent(this);
        if (mAppsView != null) {
            mAppsView.onDestroy();
        }
        log.error("DEBUG", "onDestroy");
    }

    private void showOrHideShareView() {
        mShareView.show();
    }

    private void startUserExpericent() {
        UserAgreementActivity.startActivity(this, 0, 0, 0, 0, R.string.setting_user_experience_title_txt,
                R.layout.title_bar_shadow, true);
    }

    /**
     * The back-button text is added only when the resource lookup gives non-empty text. The slide
     * animation is applied right after startActivity, so it covers this transition.
     */
    private void startFeedback() {
        String backText = null;
        Resources resources = getResources();
        if (resources != null) {
            backText = resources.getString(R.string.title_button_text_back);
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), FeedbackActivity.class);
        intent.putExtra("theme_style", "light");
        intent.putExtra("app_name", getString(R.string.app_name));
        intent.putExtra("package_name", getPackageName());
        if (!TextUtils.isEmpty(backText)) {
            intent.putExtra("back_text", backText);
        }
        int[] fromChild = {R.anim.slide_in_from_right, R.anim.slide_out_to_left};
        startActivity(intent);
        overridePendingTransition(fromChild[0], fromChild[1]);
    }

    /**
     * Targets the store app's details page for this package. If that app is missing, it falls back
     * to the web page in startGooglePlayWeb.
     */
    private void startGooglePlayApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
       } catch (ActivityNotFoundException e) {
            startGooglePlayWeb();
        }
        return;
    }

    /**
     * Opens the store's web details page in a new task. If nothing can handle it, the exception is
     * logged and nothing else happens.
     */
    private void startGooglePlayWeb() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Builds the asset path theme_preview/<theme id>/<suffix>. For example, theme id "a" with
     * SINGLE_PAGE_MODE 4 gives theme_preview/a/thumbnail_settings_16.png. An empty stored id falls
     * back to theme_default_id, and a missing asset throws into the catch, leaving the previous
     * preview.
     */
    private void updateLauncherThemePreview() {
        String currentTheme = LauncherSettings.getStringFromDB("launcher_theme", null);
        if (TextUtils.isEmpty(currentTheme)) {
            currentTheme = getResources().getString(R.string.theme_default_id);
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("theme_preview");
        stringBuffer.append("/");

        stringBuffer.append(currentTheme);
        stringBuffer.append("/");
        if (Constants.SINGLE_PAGE_MODE == 4) {
            stringBuffer.append(THEME_THUMBNAIL_SUFFIX_16);
        } else {
            stringBuffer.append(THEME_THUMBNAIL_SUFFIX_9);
        }
        String currentThemePath = stringBuffer.toString();
        log.error("DEBUG", "currentThemePath ==> " + currentThemePath);

        InputStream isp = null;
        Bitmap target = null;
        try {
            isp = getAssets().open(currentThemePath);
            if (isp != null) {
                Bitmap src = BitmapFactory.decodeStream(isp);
                target = scaledItemTheme(src);
                mItemThemes.setBitmap(target);
                isp.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resizes to the theme_thumbnail_setting dimensions and recycles the source. A bitmap that
     * already has those dimensions, or null, is returned as given, so callers must use only the
     * return value.
     */
    private Bitmap scaledItemTheme(Bitmap src) {
        Bitmap target = null;
        int w = getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_setting_w);
        int h = getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_setting_h);
        if (src != null && (src.getWidth() != w || src.getHeight() != h)) {
            target = Bitmap.createScaledBitmap(src, w, h, false);
            src.recycle();
        }
        return target != null ? target : src;
    }

    /**
     * Checks exactly one preview and shows the toggle group. Any value other than 9 or 16 leaves
     * both untouched.
     */
    private void updateLauncherModeView() {
        switch (mNewLauncherMode) {
            case LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9:
                mLauncher9Grids.setChecked(true);
                mLauncher16Grids.setChecked(false);
                mViewSwitchers.setVisibility(View.VISIBLE);
                break;
            case LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16:
                mLauncher9Grids.setChecked(false);
                mLauncher16Grids.setChecked(true);
                mViewSwitchers.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private boolean isMultiBlockLaunchAppOn() {
        return Constants.OPEN_APP_IN_MULTI_PAGE_MODE;
    }

    /**
     * The -1 default from getIntFromDB(key) means a missing key throws. A stored 1 gives true and
     * any other non-negative value gives false.
     */
    private final boolean isUnlockAnimEnabled() {
        boolean animEnabled = false;
        int state = getIntFromDB("launcher_unlock_animation_enabled");
        if (state < 0) {
            throw new IllegalArgumentException("LAUNCHER_UNLOCKANIMATION is -1");
        } else {
            animEnabled = (state == 1);
        }

        return animEnabled;
    }

    /**
     * Reads through SettingDB, while the two-argument overload below reads through
     * LauncherSettings, so the two can see different stores.
     */
    private final int getIntFromDB(String key) {
        return SettingDB.readInt(key, -1);
    }

    /**
     * The 9-grid message is used only when switching from 16 to 9; every other switch gets the
     * general message.
     */
    private String getMessage(View v, int oldLauncherMode) {
        if (v == mLauncher9Grids && oldLauncherMode == LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16) {
            return getString(R.string.dlg_switch_launcher_msg_9_grids);
        } else {
            return getString(R.string.dlg_switch_launcher_msg);
        }
    }

    /**
     * Updates the in-memory flag used by isMultiBlockLaunchAppOn and persists it as 1 or 0.
     */
    private void setMultiBlockLaunchApp(boolean open) {
        Constants.OPEN_APP_IN_MULTI_PAGE_MODE = open;
        LauncherSettings.updateSetting("fast_launch_app_on", open? 1:0);
    }

    /**
     * Booleans are stored as strings. A missing key reads as "true", and parseBoolean turns any
     * other text into false, case aside.
     */
    private final boolean getBoolean(String key) {
        boolean value = false;
        String s = SettingDB.readString(key, Boolean.TRUE.toString());
        value = Boolean.parseBoolean(s);
        return value;
    }

    /**
     * The write goes through updateAndNotice with this activity as context, unlike the plain
     * updateSetting calls used elsewhere.
     */
    private final void putBoolean(String key, boolean value) {
        LauncherSettings.updateAndNotice(key, value, this);
    }

    /**
     * A null key throws before the store is touched; otherwise the given default is returned when
     * the key is absent.
     */
    private final int getIntFromDB(String key, int def) {
        if (key == null) {
            throw new IllegalArgumentException("getInt error by key is null");
        }
        return LauncherSettings.readSetting(key, def);
    }

    private final void putInt(String key, int value) {
        LauncherSettings.updateAndNotice(key, value, this);
    }

    /**
     * May return null once the activity has been destroyed, so callers must check it, as the
     * switch dialog does.
     */
    public static SettingMainActivity getInstance() {
        return myself;
    }

    /**
     * Request codes: 1 is passed to startActivityWithAnim for child screens, and 2 marks the image
     * picker result in onActivityResult.
     */
    public static final int REQUSET_SCROLL_ANIM = 1;
    public static final int REQUEST_GAUSSIAN_WALLPAPER_PICKER = 2;
    private AppsView mAppsView = null;
    private TextView mShareItem = null;
    private ShareView mShareView = null;
    private boolean alreadyClicked = false;

    /**
     * Runs off the main thread. It compares the current summary string with the one saved under
     * SETTING_MAIN_ACTIVITY_INFO and sends event A260002 and saves the new summary only when they
     * differ, so an unchanged setup reports nothing.
     */
    private void buildEvent(final Context context) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String ct = buildSettingInfo(context.getApplicationContext());
                String t = LauncherPreferences.getString(context.getApplicationContext(), "SETTING_MAIN_ACTIVITY_INFO", null);
                if (!TextUtils.equals(ct, t)) {
                    LauncherAgent.event("A260002", buildSettingConfig(context));
                    LauncherPreferences.putString(context.getApplicationContext(), "SETTING_MAIN_ACTIVITY_INFO", buildSettingInfo(context));
                }
                return null;
            }
        };
        task.execute(this);
    }

    /**
     * grid_type is "9" for page mode 1, "16" for page mode 4, and absent for any other mode.
     * Toggles are reported as "1" or "0".
     */
    public TrackerConstants.EventData buildSettingConfig(Context context) {
        TrackerConstants.EventData ev = new TrackerConstants.EventData();
        switch (Constants.SINGLE_PAGE_MODE) {
        case 1:
            ev.put("grid_type", "9");
            break;
        case 4:
            ev.put("grid_type", "16");
        default:
            break;
        }
        ev.put("allow_network", isEnableCellular() ? "1" : "0");
        ev.put("search_engines", String.valueOf(EngineUtil.getCurrentEngineTrackType(context)));
        ev.put("theme_name", ThemeManager.getCurrentTheme(context).mId);

        String[] pageInfo = getPageInfo();
        ev.put("page_num", pageInfo[0]);
        ev.put("hide_page_num", pageInfo[1]);
        ev.put("title_page_num", pageInfo[2]);
        ev.put("change_page", String.valueOf(Utils.getAnimIndexFromValue(Utils.getCurrentScrollAnimType())));
        ev.put("hide_icon_name", !Constants.SHOW_APP_NAME ? "1" : "0");
        ev.put("multi_plate", Constants.OPEN_APP_IN_MULTI_PAGE_MODE ? "1" : "0");

        return ev;
    }

    /**
     * Only non-empty pages are counted. For example, three non-empty pages, where two are visible,
     * one is hidden and one has the title " Work ", give {"2","1","1"}. Without a MainView the
     * result is all zeros.
     */
    private String[] getPageInfo() {
        MainView mainView = MainView.getInstance();
        if (mainView == null) {
            return new String[]{"0", "0", "0"};
        }
        List<Page> pageList = mainView.getPageView().getAllPages();
        int exCount = 0;
        int hiddenCount = 0;
        int folderCount = 0;
        for (Page p : pageList) {
            if (!p.isEmpty()) {
                if (p.isVisiblePage()) {
                    exCount++;
                } else if (p.isPageHidden()) {
                    hiddenCount++;
                }
                String title = p.getTitleForRect().trim();
                if (!title.isEmpty()) {
                    folderCount++;
                }
            }
        }
        return new String[]{String.valueOf(exCount), String.valueOf(hiddenCount), String.valueOf(folderCount)};
    }

    /**
     * Builds a key:value; string from the same sources as buildSettingConfig, for example
     * "grid_type:9;allow_network:1;...". buildEvent compares it as one string to detect any
     * change.
     */
    private String buildSettingInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        switch (Constants.SINGLE_PAGE_MODE) {
        case 1:
            sb.append("grid_type:9");
            sb.append(";");
            break;
        case 4:
            sb.append("grid_type:16");
            sb.append(";");
        default:
            break;
        }
        sb.append("allow_network:").append(isEnableCellular()?"1":"0").append(";");
        sb.append("theme_name:").append(ThemeManager.getCurrentTheme(context).mId).append(";");
        sb.append("search_engines:").append(String.valueOf(EngineUtil.getCurrentEngineTrackType(context))).append(";");

        String[] pageInfo = getPageInfo();
        sb.append("change_page:").append(pageInfo[0]).append(";");
        sb.append("hide_page_num:").append(pageInfo[1]).append(";");
        sb.append("title_page_num:").append(pageInfo[2]).append(";");
        sb.append("change_page:").append(String.valueOf(Utils.getAnimIndexFromValue(Utils.getCurrentScrollAnimType()))).append(";");
        sb.append("hide_icon_name:").append(!Constants.SHOW_APP_NAME ? "1" : "0").append(";");
        sb.append("multi_plate:").append(Constants.OPEN_APP_IN_MULTI_PAGE_MODE? "1" : "0").append(";");
        return sb.toString();
    }

    /**
     * Cellular use is treated as enabled until it is stored as off.
     */
    private boolean isEnableCellular() {
        return SettingDB.readBool("enable_cellular", true);
    }

    /**
     * The saved new-version flag is cleared when the installed version name contains the announced
     * one. For example, installed "2.1.0-rel" contains "2.1.0", so the badge is dropped. Otherwise
     * a 30-pixel oval is drawn to the right of the version text.
     */
    final void updateUpdateBadge() {
        SharedPreferences prefs = getSharedPreferences("launcher_settings", MODE_PRIVATE);
        boolean updateAvailable = prefs.getBoolean("has_new_version", false);
        if (updateAvailable) {
            String newVersionName = prefs.getString("new_version_name", null);
            if (newVersionName != null) {
                String curVersionName = UpdateUtils.getVersionName(this);
                if (curVersionName != null && curVersionName.contains(newVersionName)) {
                    prefs.edit().putBoolean("has_new_version", false).apply();
                    updateAvailable = false;
                }
            }
        }
        TextView tv = (TextView) findViewById(R.id.more_check_upgradation_text);
        if (tv != null) {
            if (updateAvailable) {
                int mUpdateBadgeColor = 0xFFD04242;
                int badgeSize = 30;
                ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                drawable.getPaint().setColor(mUpdateBadgeColor);
                drawable.setBounds(0, 0, badgeSize, badgeSize);
                tv.setCompoundDrawablePadding(8);
                tv.setCompoundDrawables(null, null, drawable, null);
            } else {
                tv.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
