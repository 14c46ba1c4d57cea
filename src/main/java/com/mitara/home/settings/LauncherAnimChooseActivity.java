/*
 * Chooser for the launcher's page-turn animation, shown as a two-column grid. Thumbnails and names
 * come from two parallel resource arrays indexed by grid position. The item count is taken from
 * the thumbnail array, so the name array needs at least as many entries. A tap converts the
 * position to an animation value, stores it under launcher_page_animation, and moves the check
 * mark. onResume reads the current animation back into mCurrentIndex, which decides which cell
 * shows the mark.
 */
package com.mitara.home.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.home.R;
import com.mitara.home.widget.sys.GridViewWithHeaderAndFooter;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;

public class LauncherAnimChooseActivity extends BaseActivity {
    private TypedArray mThemeIcon;
    private String[] mThemeName;
    /**
     * Grid position of the checked item; set from the stored setting in onResume and from taps.
     */
    private int mCurrentIndex;
    private GridViewWithHeaderAndFooter mGridView;
    private ThemeChooserAdapter mAdapter;

    private final AdapterView.OnItemClickListener mItemSelected = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Positions outside the adapter's range are ignored, so nothing is stored for them.
            if( position >= 0 && position < mAdapter.getCount()) {
                // Utils maps positions to stored values, and onResume uses the inverse mapping,
                // Utils.getAnimIndexFromValue, so the two mappings must agree.
                final int currentAnimValue = Utils.getValueFromPosition(position);
                LauncherSettings.updateAndNotice("launcher_page_animation", currentAnimValue,
                        LauncherAnimChooseActivity.this);
                mCurrentIndex = position;
                // Redraws the cells so the check mark moves to the tapped position.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(R.layout.launcher_anim_chooser_layout);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final Resources res = getResources();
        // This TypedArray holds resources until recycled, which onDestroy does.
        mThemeIcon = res.obtainTypedArray(R.array.launcher_anim_thumbnail_preview );
        mThemeName = res.getStringArray(R.array.launcher_anim_name);
        mGridView = (GridViewWithHeaderAndFooter)findViewById(R.id.grid_view);
        mGridView.setNumColumns(2);
        mGridView.setSelector(R.drawable.transparent_drawable);
        addHeaderFooter();
        mGridView.setOnItemClickListener(mItemSelected);

        mAdapter = new ThemeChooserAdapter(this);
        mGridView.setAdapter(mAdapter);
        Title title = (Title) findViewById(R.id.view_title);
        title.setTitle(getResources().getString(R.string.flip_anim_title));
        title.setBackButtonText(R.string.title_button_text_back);
        title.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherAnimChooseActivity.this.finish();
            }
        });
    }

    /**
     * Re-reads the stored animation on every resume, so a change made elsewhere shows here, and
     * the first real index is set before the grid is drawn.
     */
    @Override
    protected void onResume(){
        super.onResume();
        final int animValue = Utils.getCurrentScrollAnimType();
        mCurrentIndex = Utils.getAnimIndexFromValue(animValue);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the thumbnail array obtained in onCreate; it must not be read after this.
        mThemeIcon.recycle();
    }

    private void addHeaderFooter(){
        final View transparentHeaderView = Utils.inflateListTransparentHeader(this);
        // The footer uses the same transparent header layout, giving equal spacing at the top and
        // bottom.
        final View transparentFooterView = Utils.inflateListTransparentHeader(this);
        mGridView.addHeaderView(transparentHeaderView);
        mGridView.addFooterView(transparentFooterView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    class ThemeChooserAdapter extends SettingsAdapter {
        private LayoutInflater mInflater;

        public ThemeChooserAdapter(Activity context ) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The item is the position itself, boxed as an Integer.
         */
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public int getCount() {
            return mThemeIcon.length();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a holder tag is treated like a new one and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gridview_chooser_item_layout, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.current = (TextView) convertView.findViewById(R.id.current);
                viewHolder.checked = (ImageView) convertView.findViewById(R.id.checked_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The background depends on the cell's position and the total count.
            Utils.setBackgroundForGridItemChooser(position,getCount(), convertView);
            viewHolder.name.setText(mThemeName[position]);
            viewHolder.icon.setImageDrawable(mThemeIcon.getDrawable(position));
            // Exactly one cell shows the mark when mCurrentIndex is within range, and none
            // otherwise.
            viewHolder.checked.setVisibility(position == mCurrentIndex ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Caches a cell's child views so getView does not look them up again on each reuse.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView name ;
        public TextView current;
        public ImageView checked;
    }
}
