/*
 * Full-screen settings list that lets the user pick the launcher's page-flip animation. onCreate
 * loads a preview-icon array and a name array from resources, reads the current animation value
 * and binds AnimChooserAdapter. Each row of that adapter shows one icon and one name, and the row
 * matching the current value is checked. A tap maps the row back to an animation value through
 * getValueFromPosition, stores it with LauncherSettings.updateAndNotice under
 * "launcher_page_animation", and closes the screen. The icon TypedArray is shared by onCreate, the
 * adapter and onDestroy, which recycles it.
 */
package com.mitara.home.settings.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitara.home.R;
import com.mitara.home.settings.BaseActivity;
import com.mitara.home.settings.SettingItemCheck;
import com.mitara.home.settings.SettingsAdapter;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;

public class PageFlipAnimChooser extends BaseActivity {
    /**
     * Preview drawables, one per row; getCount takes the row count from its length, and onDestroy
     * recycles it, so no row may be bound after that.
     */
    private TypedArray mAnimIcon;
    /**
     * Row titles indexed by the same position as mAnimIcon, so this array needs at least as many
     * entries as the icon array.
     */
    private String[] mAnimArray;
    private ListView mListView;
    private AnimChooserAdapter mAdapter;
    /**
     * Animation value read once in onCreate; each row compares it with its own position through
     * Utils.getAnimIndexFromValue to decide whether it is checked.
     */
    private int mCurrentAnim;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(R.layout.page_flip_anim_chooser_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Resources res = getResources();
        mAnimIcon = res.obtainTypedArray(R.array.page_flip_anim_preview);
        mAnimArray = res.getStringArray(R.array.page_flip_anim_name);
        int currentAnim = Utils.getCurrentScrollAnimType();
        mCurrentAnim = currentAnim;

        mListView = (ListView) findViewById(android.R.id.list);

        // Header and footer are added before setAdapter, so the list wraps the adapter with them
        // and adapter row 0 appears at list position 1.
        addHeaderFooter();

        mAdapter = new AnimChooserAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemSelected);

        Title title = (Title) findViewById(R.id.page_flip_anim_chooser_title);
        title.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle(getString(R.string.page_flip_anim_chooser_title_text));
        title.setBackButtonTextByIntent(getIntent());
    }

    /**
     * Every exit, whether by the title back button or by a row tap, plays the slide-in-from-left
     * and slide-out-to-right transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimIcon != null) {
            mAnimIcon.recycle();
        }
    }

    /**
     * List position 0 is the header and the last position is the footer; the wrapping header
     * adapter reports id -1 for both, so taps on them are ignored.
     */
    private final AdapterView.OnItemClickListener mItemSelected = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (id == -1) {
                return;
            }
            // Subtracting one removes the header offset; a tap on list position 2 passes 1, which
            // getValueFromPosition maps to 3.
            int animType = getValueFromPosition(position-1);
            LauncherSettings.updateAndNotice("launcher_page_animation", animType, PageFlipAnimChooser.this);
            finish();
        }
    };

    /**
     * Maps an adapter row index to a stored animation value: 1 gives 3, 2 gives 4, 3 gives 6, and
     * every other index, including 0 and any out-of-range value, gives 0.
     */
    public static int getValueFromPosition(int position) {
        int animType;
        switch (position) {
            case 1:
                animType = 3;
                break;
            case 2:
                animType = 4;
                break;
            case 3:
                animType = 6;
                break;
            default:
                animType = 0;
                break;
        }
        return animType;
    }

    /**
     * Row views cached on each SettingItemCheck through setTag, so a recycled row skips the icon
     * and title lookups.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView selected;
    }

    /**
     * Supplies one row per preview icon; getItem and getItemId both return the row index itself.
     */
    class AnimChooserAdapter extends SettingsAdapter {
        private Context mContext;

        public AnimChooserAdapter(Activity context) {
            mContext = context;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mAnimIcon.length();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder item;
            // A new row is built only when the list offers no recycled view; its height comes from
            // a dimension resource, and the holder is stored as the tag for later reuse.
            if (row == null) {
                item = new ViewHolder();
                row = new SettingItemCheck(PageFlipAnimChooser.this);
                AbsListView.LayoutParams itemLayoutParams =
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) mContext.getResources()
                                .getDimension(R.dimen.page_flip_anim_item_height));
                row.setLayoutParams(itemLayoutParams);
                item.icon = ((SettingItemCheck) row).getIcon();
                item.name = ((SettingItemCheck) row).getTitleView();
                item.icon.setVisibility(View.VISIBLE);
                row.setTag(item);
            } else {
                item = (ViewHolder) row.getTag();
            }
            // The checked state is set in both branches because a recycled row may still carry the
            // previous row's state.
            if (Utils.getAnimIndexFromValue(mCurrentAnim) == position) {
                ((SettingItemCheck) row).setChecked(true);
            } else {
                ((SettingItemCheck) row).setChecked(false);
            }
            item.name.setText(mAnimArray[position]);
            item.icon.setImageDrawable(mAnimIcon.getDrawable(position));
            // The background resource is chosen from the total row count and this row's position.
            row.setBackgroundResource(getBackgroundRes(
                    mAnimIcon.length(), position));
            return row;
        }
    }

    /**
     * The header-count check keeps repeated calls from stacking extra views; the header and footer
     * are inflated separately because one view instance can have only one parent.
     */
    private void addHeaderFooter() {
        if (mListView.getHeaderViewsCount() == 0) {
            View transparentHeaderView = inflateListTransparentHeader(this);
            mListView.addHeaderView(transparentHeaderView);

            View footerView = inflateListTransparentHeader(this);
            mListView.addFooterView(footerView);
        }
    }

    /**
     * Inflated with no parent, so the list assigns the view its own layout params when adding it.
     */
    public static View inflateListTransparentHeader(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.settings_list_header_footer_view, null);
    }
}
