/*
 * Shows a first-run setup screen where the user picks a 9- or 16-cell single-page layout and turns
 * app-icon syncing on or off. Clicks and switch changes only update mSingleMode and
 * mEnableSyncIcon, and updateLauncherModeView mirrors the mode onto the two preview items. When
 * the finishing activity stops, handleQuickSettingFinish normalizes the mode and derives the
 * matching multi-block mode. It writes these through SysConfig and LauncherPreferences and clears
 * the first-entry flag, then either ends the process (16 cells) or opens Launcher (9 cells).
 */
package com.mitara.home.settings.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.PreviewSettingItemView;
import com.mitara.home.settings.SettingItemSwitch;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.SysConfig;

/**
 * Quick-start settings screen that picks the 9- or 16-grid single-page mode and the app-icon sync
 * option. Choices are only held in fields until the closed activity stops.
 */
public class QuickSettingActivity extends BaseActivity
             implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private static final LOG log = LOG.getInstance(QuickSettingActivity.class);
    private View mSingleModeChooserView;
    private SettingItemSwitch mSwitchItemUseImprovedAppIcon;
    /**
     * Mode currently chosen; it starts at 9, and this class only ever assigns 9 or 16 to it.
     */
    private int mSingleMode;
    private PreviewSettingItemView mLauncher9Grids;
    private PreviewSettingItemView mLauncher16Grids;
    /**
     * Mode held before the latest click, so onClick can skip the redraw when the same item is
     * tapped again.
     */
    private int mOldSingleMode;
    /**
     * Defaults to true and sets the switch's starting state in onCreate.
     */
    private boolean mEnableSyncIcon = true;

    /**
     * Single-page mode codes; each grid value equals the cell count in its name.
     */
    public static final class LAUNCHER_MODE_VALUE {
        public static final int LAUNCHER_MODE_ORIGINAL = 0;  // 原始模式
        public static final int LAUNCHER_MODE_GRIDS_9 = 9;   // 九宫格模式
        public static final int LAUNCHER_MODE_GRIDS_16 = 16;  // 十六宫格模式
    }

    /**
     * Multi-block mode codes stored next to the single-page mode; handleQuickSettingFinish pairs 9
     * with 36 and 16 with 64.
     */
    public static final class LAUNCHER_MULTI_BLOCK_MODE_VALUE {
        public static final int LAUNCHER_MULTI_BLOCK_MODE_ORIGINAL = 0;
        public static final int LAUNCHER_MULTI_BLOCK_MODE_GRIDS_36 = 36;
        public static final int LAUNCHER_MULTI_BLOCK_MODE_GRIDS_64 = 64;
        public static final int LAUNCHER_MULTI_BLOCK_MODE_GRIDS_81 = 81;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quick_start_setting);

        mSwitchItemUseImprovedAppIcon = (SettingItemSwitch) findViewById(R.id.switch_item_use_improved_app_icon);
        mSwitchItemUseImprovedAppIcon.setOnCheckedChangeListener(this);
        mSwitchItemUseImprovedAppIcon.setChecked(mEnableSyncIcon);

        mSingleModeChooserView = (View) findViewById(R.id.single_page_mode_chooser_viewstub);


        mLauncher9Grids = (PreviewSettingItemView) mSingleModeChooserView.findViewById(R.id.smartisan_launcher_9_grids);
        mLauncher9Grids.setOnClickListener(this);

        mLauncher16Grids = (PreviewSettingItemView) mSingleModeChooserView.findViewById(R.id.smartisan_launcher_16_grids);
        mLauncher16Grids.setOnClickListener(this);

        // Both fields start at 9, so the screen opens with the 9-cell preview checked and no
        // pending change.
        mOldSingleMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9;

        mSingleMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9;

        updateLauncherModeView();

        Title title = (Title) findViewById(R.id.view_title);
        // OK only finishes the activity; saving follows in onStop once isFinishing() is true.
        title.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a screen that is closed (OK or Back) saves the choices and starts the launcher;
        // Home, a call or another screen on top leave them unsaved.
        if (isFinishing()) {
            handleQuickSettingFinish();
        }
    }

    private void handleQuickSettingFinish() {
        log.error("DEBUG", "QuickSettingActivity handleQuickSettingFinish ! mSingleMode = " + mSingleMode);
        // The sync choice goes both to the stored setting and to the static Constants flag, so the
        // persisted value and the in-memory flag agree.
        setBoolean("enable_sync_app_icon", mEnableSyncIcon);
        Constants.ENABLE_SYNC_APP_ICON = mEnableSyncIcon;

        int mNewMultiBlockMode;

        // Any other mode, such as 0, falls back to 9 before anything is stored.
        if (mSingleMode != LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9 && mSingleMode != LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16) {
            mSingleMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9;
        }

        // Derive the multi-block mode: 9 gives 36, and 16 gives 64.
        if (mSingleMode == LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9) {
            mNewMultiBlockMode = LAUNCHER_MULTI_BLOCK_MODE_VALUE.LAUNCHER_MULTI_BLOCK_MODE_GRIDS_36;
        } else {

            mNewMultiBlockMode = LAUNCHER_MULTI_BLOCK_MODE_VALUE.LAUNCHER_MULTI_BLOCK_MODE_GRIDS_64;
        }

        setInt("launcher_mode", mSingleMode);
        setInt("multi_block_mode", mNewMultiBlockMode);

        LauncherPreferences.setBaseModeToSharedPreferences(this, mSingleMode);
        // These run after all the writes above, so SysConfig is re-initialized with the
        // first-entry flag already cleared.
        SysConfig.updateSetting("prefs_key_first_enter", false);
        SysConfig.getInstance().init(this);
        // For 16 cells the process ends here, so the Launcher intent below is only sent for the
        // 9-cell mode.
        if (mSingleMode == LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        Intent startLauncherIntent = new Intent();
        startLauncherIntent.setAction(Intent.ACTION_MAIN);
        // SINGLE_TOP reuses a Launcher already on top of the task instead of stacking another one.
        startLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startLauncherIntent.setClass(this, Launcher.class);
        this.startActivity(startLauncherIntent);
    }

    private void updateLauncherModeView() {
        log.error("A140", "updateLauncherModeView ! mNewLauncherMode " + mSingleMode);

        // Values other than 9 or 16 match no case and leave both previews as they were.
        switch(mSingleMode){
        case LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9:
            mLauncher9Grids.setChecked(true);
            mLauncher16Grids.setChecked(false);
            break;
        case LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16:
            mLauncher9Grids.setChecked(false);
            mLauncher16Grids.setChecked(true);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on any other view leaves mSingleMode unchanged, so no redraw follows.
        mOldSingleMode = mSingleMode;
        if (v == mLauncher9Grids) {
            log.error("DEBUG", "mLauncher9Grids was clicked");
            mSingleMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_9;
        } else if (v == mLauncher16Grids) {
            log.error("DEBUG", "mLauncher16Grids was clicked");
            mSingleMode = LAUNCHER_MODE_VALUE.LAUNCHER_MODE_GRIDS_16;
        }

        if (mOldSingleMode != mSingleMode) {
            updateLauncherModeView();
        }
    }

    /**
     * Thin wrappers that pass this activity as the context; the value's type selects the
     * updateAndNotice overload.
     */
    private void setInt(String key, int value) {
        SysConfig.updateAndNotice(key, value, this);
    }

    private void setBoolean(String key, boolean value) {
        SysConfig.updateAndNotice(key, value, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        log.error("DEBUG", "onCheckedChanged isChecked = " + isChecked);
        // The value is only recorded here and is stored once the finishing activity stops.
        mEnableSyncIcon = isChecked;
    }
}
