/*
 * Settings screen that ties a set of layout switches to launcher setting keys and lets the user
 * pick an icon label size through a dialog. onCreate looks up each view by resource name and
 * leaves a field null when the layout lacks that item, then registers this activity as the
 * listener for every switch it found. onResume reads each key from LauncherSettings into its
 * switch, so the screen shows values changed elsewhere; toggling a switch writes the matching key
 * back through updateAndNotice. The label size is stored as a percent, and every read goes through
 * normalizeIconLabelSizePercent, so legacy level values and out-of-range numbers become a usable
 * percent.
 */
package com.mitara.home.settings.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitara.home.R;
import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.SettingItemSwitch;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;

public class AdditionalFeaturesActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Each switch field is null when the layout has no view with that id or the view is not a
     * SettingItemSwitch, so every use checks for null first.
     */
    private SettingItemSwitch mHideNavigationBarSwitch;
    private SettingItemSwitch mHideDockLabelSwitch;
    /**
     * Plain clickable row, not a switch; its summary shows the current label size, and a click
     * opens the size dialog.
     */
    private View mIconLabelSizeItem;
    private SettingItemSwitch mTransparentThemeGridLinesSwitch;
    private SettingItemSwitch mDockSlideReverseSwitch;
    private SettingItemSwitch mUnlockAnimationCompatSwitch;
    private SettingItemSwitch mSwipeUpSearchSwitch;
    private SettingItemSwitch mSearchDefaultT9KeyboardSwitch;
    private SettingItemSwitch mSearchUsageSortSwitch;
    private SettingItemSwitch mSearchRecentAppsSwitch;
    private SettingItemSwitch mSearchContactsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyTransparentStatusBar(this, this.getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        // The layout and the item ids are resolved by name at run time instead of through R, so
        // these lookups depend on those names existing in the packaged resources.
        setContentView(getResources().getIdentifier("setting_additional_features", "layout", getPackageName()));

        setupBackBtnOnTitle(R.id.view_title);
        getTitleView().setBackButtonText(R.string.title_button_text_back);

        mHideNavigationBarSwitch = findSwitch("item_id_hide_navigation_bar");
        mTransparentThemeGridLinesSwitch = findSwitch("item_id_transparent_theme_grid_lines");
        mDockSlideReverseSwitch = findSwitch("item_id_dock_slide_reverse");
        mIconLabelSizeItem = findTextItem("item_id_icon_label_size");
        // The size row reuses a layout whose text views carry search-engine ids: searchengine_text
        // holds the title and current_engine holds the summary.
        if (mIconLabelSizeItem != null) {
            TextView texttv = (TextView)mIconLabelSizeItem.findViewById(R.id.searchengine_text);
            // Uses the literal fallback text when no string resource of that name exists.
            texttv.setText(getStringByName("icon_label_size_label", "图标名称字体大小"));
            mIconLabelSizeItem.setOnClickListener(this);
        }
        mHideDockLabelSwitch = findSwitch("item_id_hide_dock_label");
        mUnlockAnimationCompatSwitch = findSwitch("item_id_unlock_animation_compat");
        mSwipeUpSearchSwitch = findSwitch("item_id_swipe_up_search");
        mSearchDefaultT9KeyboardSwitch = findSwitch("item_id_search_default_t9_keyboard");
        mSearchUsageSortSwitch = findSwitch("item_id_search_usage_sort");
        mSearchRecentAppsSwitch = findSwitch("item_id_search_recent_apps");
        mSearchContactsSwitch = findSwitch("item_id_search_contacts");

        // Listeners are attached once here; onResume later sets each switch's state from storage.
        registerCheckedButton();
        // Fills the size summary at creation; onResume refreshes it again each time the screen
        // returns.
        updateIconLabelSizeSummary();
    }

    /**
     * Returns the view only if it is a SettingItemSwitch, so a view that is missing or of another
     * type gives null.
     */
    private SettingItemSwitch findSwitch(String idName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        View item = findViewById(id);
        return item instanceof SettingItemSwitch ? (SettingItemSwitch)item : null;
    }

    /**
     * Unlike findSwitch, returns whatever view carries the id, of any type, or null.
     */
    private View findTextItem(String idName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        return findViewById(id);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-in-from-left and slide-out-to-right transition when leaving the
        // screen.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every key is re-read on each resume; the third argument is the value shown when the key
        // was never stored, so navigation bar hiding starts off while grid lines and most search
        // options start on.
        syncSwitch(mHideNavigationBarSwitch, "launcher_hide_navigation_bar", false);
        syncSwitch(mHideDockLabelSwitch, "launcher_hide_dock_label", false);
        updateIconLabelSizeSummary();

        syncSwitch(mTransparentThemeGridLinesSwitch, "transparent_theme_grid_lines_enabled", true);
        syncSwitch(mDockSlideReverseSwitch, "dock_slide_reverse_enabled", false);
        syncSwitch(mUnlockAnimationCompatSwitch, "unlock_animation_compat_mode", false);
        syncSwitch(mSwipeUpSearchSwitch, "swipe_up_search_enabled", true);
        syncSwitch(mSearchDefaultT9KeyboardSwitch, "search_default_t9_keyboard", true);
        syncSwitch(mSearchUsageSortSwitch, "search_usage_sort_enabled", true);
        syncSwitch(mSearchRecentAppsSwitch, "search_recent_apps_enabled", true);
        syncSwitch(mSearchContactsSwitch, "search_contacts_enabled", false);
    }

    /**
     * Skips items missing from the layout, so readSetting is never called for a switch that does
     * not exist.
     */
    private void syncSwitch(SettingItemSwitch item, String key, boolean defaultValue) {
        if (item != null) {
            item.setChecked(LauncherSettings.readSetting(key, defaultValue));
        }
    }

    private void registerCheckedButton() {
        // Only switches found in the layout get this activity as their listener, and all of them
        // share onCheckedChanged.
        if (mHideNavigationBarSwitch != null) {
            mHideNavigationBarSwitch.setOnCheckedChangeListener(this);
        }
        if (mHideDockLabelSwitch != null) {
            mHideDockLabelSwitch.setOnCheckedChangeListener(this);
        }
        if (mTransparentThemeGridLinesSwitch != null) {
            mTransparentThemeGridLinesSwitch.setOnCheckedChangeListener(this);
        }
        if (mDockSlideReverseSwitch != null) {
            mDockSlideReverseSwitch.setOnCheckedChangeListener(this);
        }
        if (mUnlockAnimationCompatSwitch != null) {
            mUnlockAnimationCompatSwitch.setOnCheckedChangeListener(this);
        }
        if (mSwipeUpSearchSwitch != null) {
            mSwipeUpSearchSwitch.setOnCheckedChangeListener(this);
        }
        if (mSearchDefaultT9KeyboardSwitch != null) {
            mSearchDefaultT9KeyboardSwitch.setOnCheckedChangeListener(this);
        }
        if (mSearchUsageSortSwitch != null) {
            mSearchUsageSortSwitch.setOnCheckedChangeListener(this);
        }
        if (mSearchRecentAppsSwitch != null) {
            mSearchRecentAppsSwitch.setOnCheckedChangeListener(this);
        }
        if (mSearchContactsSwitch != null) {
            mSearchContactsSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Tries each switch in turn and stops at the first one that owns the changed button; these
        // key strings must match the ones in onResume, or a toggle would write a different setting
        // from the one it displays.
        if (handleSwitchChanged(buttonView, mHideNavigationBarSwitch, "launcher_hide_navigation_bar", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mHideDockLabelSwitch, "launcher_hide_dock_label", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mTransparentThemeGridLinesSwitch,
                "transparent_theme_grid_lines_enabled", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mDockSlideReverseSwitch, "dock_slide_reverse_enabled", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mUnlockAnimationCompatSwitch, "unlock_animation_compat_mode", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mSwipeUpSearchSwitch, "swipe_up_search_enabled", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mSearchDefaultT9KeyboardSwitch, "search_default_t9_keyboard", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mSearchUsageSortSwitch, "search_usage_sort_enabled", isChecked)) {
            return;
        }
        if (handleSwitchChanged(buttonView, mSearchRecentAppsSwitch, "search_recent_apps_enabled", isChecked)) {
            return;
        }
        // Last candidate, so its result is not needed.
        handleSwitchChanged(buttonView, mSearchContactsSwitch, "search_contacts_enabled", isChecked);
    }

    /**
     * Matches by identity against the inner button from getSwitch, since the listener receives
     * that CompoundButton rather than the row; a null item or a different button returns false, so
     * the caller tries the next candidate.
     */
    private boolean handleSwitchChanged(CompoundButton buttonView, SettingItemSwitch item, String key,
            boolean isChecked) {
        if (item == null || buttonView != item.getSwitch()) {
            return false;
        }
        // Stores the new state and passes this activity as the context for the change notice.
        LauncherSettings.updateAndNotice(key, isChecked, this);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The label size row is the only view registered with this click listener.
        if (v == mIconLabelSizeItem) {
            showIconLabelSizeDialogInternal();
        }
    }

    /**
     * Takes a View but ignores it, and opens the same dialog as a click on the size row.
     */
    public void showIconLabelSizeDialog(View view) {
        showIconLabelSizeDialogInternal();
    }

    /**
     * Builds the size dialog: seek position p maps to percent p*10+50, so positions 0..15 cover
     * 50..200; the stored value is normalized first so the starting position falls inside that
     * range.
     */
    private void showIconLabelSizeDialogInternal() {
        // Wraps this activity in the device default light theme, so the dialog uses that theme
        // whatever the activity's own theme is.
        final ContextThemeWrapper context = new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Light);
        // Normalized before use, so a stored legacy level such as 3 becomes 130 before it is
        // turned into a seek position.
        final int currentValue = normalizeIconLabelSizePercent(
                LauncherSettings.readSetting("launcher_icon_label_size", 100));
        View contentView = getLayoutInflater().inflate(
                getResources().getIdentifier("icon_label_size_dialog", "layout", getPackageName()), null);
        final TextView labelText = (TextView) contentView.findViewById(R.id.icon_label_size_preview);
        labelText.setText(getIconLabelSizeName(currentValue));
        final SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.icon_label_size_seekbar);
        // progress steps of 10% from 50% to 200%
        seekBar.setMax(15);
        // Integer division rounds down to a step: 130 gives (130-50)/10 = 8, and 135 would also
        // give 8.
        seekBar.setProgress((currentValue - 50) / 10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates only the preview text; nothing is stored until OK is pressed, so
                // dismissing the dialog leaves the setting unchanged.
                labelText.setText(getIconLabelSizeName(progress * 10 + 50));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new android.app.AlertDialog.Builder(context)
                .setTitle(getStringByName("icon_label_size_label", "图标名称字体大小"))
                .setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same mapping as the preview, so position 8 gives 130.
                        int percent = seekBar.getProgress() * 10 + 50;
                        // Skips the write when the chosen percent equals the normalized starting
                        // value, so no notice is sent; a stored legacy level such as 2 equals 100
                        // here and stays stored as 2.
                        if (percent == currentValue) {
                            return;
                        }
                        setIconLabelSize(percent);
                    }
                }).show();
    }

    /**
     * Stores the normalized percent, so an out-of-range argument such as 300 is saved as 100, then
     * refreshes the row summary.
     */
    public void setIconLabelSize(int percent) {
        LauncherSettings.updateAndNotice("launcher_icon_label_size",
                normalizeIconLabelSizePercent(percent), AdditionalFeaturesActivity.this);
        updateIconLabelSizeSummary();
    }

    /**
     * Formats the normalized value, so 4 becomes "150%" and 300 becomes "100%".
     */
    public String getIconLabelSizeName(int percent) {
        return normalizeIconLabelSizePercent(percent) + "%";
    }

    private void updateIconLabelSizeSummary() {
        // Does nothing when the layout lacks the size row.
        if (mIconLabelSizeItem != null) {
            int percent = normalizeIconLabelSizePercent(
                    LauncherSettings.readSetting("launcher_icon_label_size", 100));
            TextView summary = (TextView) mIconLabelSizeItem.findViewById(R.id.current_engine);
            summary.setText(getIconLabelSizeName(percent));
        }
    }

    // Values 0..4 are legacy size levels; otherwise a percent in 50..200.
    private int normalizeIconLabelSizePercent(int value) {
        // The legacy levels are checked before the range test because they lie below 50 and would
        // otherwise fall back to 100.
        if (value == 0) {
            return 80;
        }
        if (value == 1) {
            return 90;
        }
        if (value == 2) {
            return 100;
        }
        if (value == 3) {
            return 130;
        }
        if (value == 4) {
            return 150;
        }
        if (value >= 50 && value <= 200) {
            return value;
        }
        // Anything else, such as a negative value, 5..49 or a value above 200, becomes 100, the
        // same as the default read value.
        return 100;
    }

    private String getStringByName(String idName, String defaultValue) {
        int id = getResources().getIdentifier(idName, "string", getPackageName());
        // getIdentifier returns 0 for an unknown name, which selects the supplied default text.
        return id > 0 ? getString(id) : defaultValue;
    }
}
