/*
 * A screen listing the available themes. onCreate merges the preview themes with the installed
 * ones, shows them through ThemeChooserAdapter, and starts a SimpleImageLoader that fills
 * mThemeCache and then calls onLoadFinished to rebind the rows. ThemeItemView reads that cache
 * through getCache. Tapping a row opens ThemeItemActivity for a result, and a RESULT_OK reply
 * closes this screen with RESULT_OK as well.
 */
package com.mitara.launcher.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.net.DownloadSupervisor;
import com.mitara.home.widget.sys.TitleBar;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.handler.DLRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeChooserActivity extends Activity implements SimpleImageLoader.Callback {
    /**
     * Matched in onActivityResult to recognise the reply from ThemeItemActivity.
     */
    public static final int REQUEST_CODE_THEME_ITEM = 1;
    private static LOG log = LOG.getInstance(ThemeChooserActivity.class);

    protected ListView mList;
    private TitleBar mTitleBar;
    private ThemeChooserAdapter mAdapter;
    private SimpleImageLoader mImageLoader;
    private ThemeCache mThemeCache;
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The header and footer spacers are plain ImageViews, so this check ignores taps on
            // them. getItemAtPosition already accounts for the header offset.
            if (v instanceof ThemeItemView) {
                Theme theme = (Theme)parent.getItemAtPosition(position);
                if (theme != null) {
                    String tid = theme.mId;
                    boolean installed = ThemeManager.getInstalledThemeByPkg(ThemeChooserActivity.this, theme.mPackage) != null;
                    // if the theme is installed, clean up its download record before
                    // opening the theme detail activity
                    if (installed) {
                        DLRecord dlRecord = DownloadSupervisor.getRecordByTaskName(tid);
                        // A missing record maps to -1, and only positive download ids are cleaned.
                        long downloadId = dlRecord == null ? -1 :(long)dlRecord.dl_id;
                        if (downloadId > 0) {
                        	DownloadSupervisor.cleanDownloadRecord(downloadId);
                        }
                    }

                    Intent intent = new Intent(ThemeChooserActivity.this, ThemeItemActivity.class);
                    intent.putExtra("extra_theme_package", theme.mPackage);
                    intent.putExtra("extra_component_id", theme.mId);
                    intent.putExtra("extra_theme_name", theme.mName);
                    intent.putExtra("extra_theme_installed", installed);
                    startActivityForResult(intent, REQUEST_CODE_THEME_ITEM);
                    // The slide direction is the reverse of the one used in finish.
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_chooser);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // init listView and register on item click listener
        initListView();

        List<Theme> themeList = null;
        // query all preview themes
        List<Theme> previewThemes = ThemeManager.getSupportedThemeByList();
        // query all available themes of resolved.
        Map<String, Theme> resolvedT = new HashMap<String, Theme>();
        for (Theme installedTheme : ThemeManager.getInstalledThemes(this)) {
            resolvedT.put(installedTheme.mId, installedTheme);
        }
        if (resolvedT == null) {
            resolvedT = new HashMap<String, Theme>();
        }
        log.error("DEBUG", "existThemeMap size "+resolvedT.size());

        // add resolved theme either it is in preview list or not.
        themeList = new ArrayList<Theme>();
        int size = previewThemes.size();
        // Preview order is kept, but an installed theme with the same id replaces the preview
        // entry. Example: previews [A, B] and installed {B, C} give [A, installed B, C].
        for (int i = 0; i < size; i++) {
            Theme ptheme = previewThemes.get(i);
            if (ptheme != null) {
                String id = ptheme.mId;
                // Removing the matched entry leaves only installed themes that have no preview,
                // and the pass below appends those.
                Theme theme_ = resolvedT.remove(id);
                if (theme_ == null) {
                    theme_ = ptheme;
                }
                themeList.add(theme_);
            }
        }
        // after remove the resolved themes, add the rest resolved themes to the theme
        // list
        if (resolvedT.size() > 0) {
            // The keys are copied first because removing from the map while iterating its keySet
            // would throw ConcurrentModificationException. These leftover themes follow HashMap
            // order, which is not defined.
            List<String> lkeys = new ArrayList<String>(resolvedT.keySet());
            for (String key : lkeys) {
                Theme theme_ = resolvedT.remove(key);
                if (theme_ != null) {
                    themeList.add(theme_);
                }
            }
        }
        mAdapter = new ThemeChooserAdapter(this, themeList);
        mList.setAdapter(mAdapter);

        mThemeCache = new ThemeCache();
        // The loader walks the same themeList the adapter shows. This activity serves as both the
        // Context used for the installed-theme check and the Callback.
        mImageLoader = new SimpleImageLoader(themeList,this,this);
        mImageLoader.execute(mThemeCache);

        mTitleBar = (TitleBar) findViewById(R.id.view_title);
        mTitleBar.setTitle(getResources().getString(R.string.theme_title_bar_text));
        mTitleBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String backStr = null;
        // The back button label comes from the "back_text" extra and falls back to the settings
        // title.
        if (getIntent() != null) {
        	backStr = getIntent().getStringExtra("back_text");
        }
        if (backStr == null) {
            backStr = getString(R.string.setting_main_title);
        }
        mTitleBar.setBackButtonText(backStr);
    }

    @Override
    protected void onResume() {
        // Rebinding on resume lets each row re-check the current theme, so the tag follows a
        // switch made on another screen.
        mAdapter.notifyDataSetChanged();
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().restoreAnimationScale(1);
        }
        super.onResume();
    }

    private void doSwitchThemeFinishSelf(){
        // Passes RESULT_OK on to whoever started this screen, then closes it.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_THEME_ITEM) {
            switch (resultCode) {
                case RESULT_OK:
                	doSwitchThemeFinishSelf();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * This method must run after setContentView, because it finds the list and the empty view by
     * id.
     */
    public void initListView() {
        View emptyView = findViewById(R.id.empty);
        mList = (ListView)findViewById(R.id.list_theme);
        if (mList != null) {

        } else {

        }
        if (emptyView != null) {
            // The empty view shows when the adapter has no themes.
            mList.setEmptyView(emptyView);
        }
        mList.setOnItemClickListener(mOnClickListener);
        // add transparent header and footer
        View topTransparentHeaderView = initListTransparentHeaderView();
        // Header and footer are two spacer views of height settings_item_top_bottom_margin; one
        // view can't be attached twice.
        mList.addHeaderView(topTransparentHeaderView);
        mList.addFooterView(initListTransparentHeaderView());
    }

    /**
     * Each call returns a new spacer, which lets the header and the footer be separate views.
     */
    private View initListTransparentHeaderView() {
        ImageView header = new ImageView(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.settings_item_top_bottom_margin)));
        header.setBackgroundColor(Color.TRANSPARENT);
        return header;
    }

    public ThemeCache getCache(){
        return mThemeCache;
    }

    @Override
    public void onLoadFinished() {
        // Called from onPostExecute on the main thread; rebinding makes each row fetch its
        // now-cached thumbnail.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing transition slides back the way the screen
        // came in.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
