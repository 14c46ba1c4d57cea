/*
 * Items are loaded once in onCreate. Each text change runs search, which empties mRows, refills it
 * by testing every loaded item with matches and adding rows through addRows, then tells the
 * adapter. The adapter draws mRows by position, and taps, long presses and the keyboard's Go
 * action all call the listener of the row at that position. Because search changes mRows only just
 * before notifyDataSetChanged, list positions and rows stay in step.
 */
package com.mitara.quicksearchbox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.R;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.ShortcutInfo;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.quicksearchbox.ibase.BaseItemOnClikcListener;
import com.mitara.quicksearchbox.repository.app.bean.AppSearchBean;
import com.mitara.quicksearchbox.repository.app.bean.ProfileAppSearchBean;
import com.mitara.quicksearchbox.repository.app.helper.ProfileAppItemClickListener;
import com.mitara.quicksearchbox.repository.app.helper.ProfileAppSearchHelper;
import com.mitara.quicksearchbox.util.IndexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search screen: the launcher's apps and shortcuts whose title, pinyin (qwerty index) or
 * keypad digits (T9 index) contain the typed text, each followed by its copies in other user
 * profiles; a tap launches the pick and closes the screen. The keypad opens in digit mode while
 * the setting search_default_t9_keyboard is on.
 */
public class SearchMainActivity extends Activity {
    /**
     * These two packages get special intents: the settings item starts SettingMainActivity inside
     * this app's own package, and the search item reopens this activity.
     */
    private static final String SETTINGS_PACKAGE = "com.mitara.home.settings";
    private static final String SEARCH_PACKAGE = "com.mitara.quicksearchbox";

    /**
     * All application and shortcut items, read in onCreate. Searches filter this list and do not
     * query the database again.
     */
    private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
    /**
     * The current results in display order. The adapter and the click handlers index it directly,
     * so it is changed only inside search, right before the adapter is notified.
     */
    private final List<Row> mRows = new ArrayList<Row>();
    private ProfileAppSearchHelper mProfileHelper;
    private EditText mInput;
    private TextView mEmpty;
    private RowAdapter mAdapter;

    /**
     * One list entry. Its listener decides what a tap does: AppItemClickListener for a launcher
     * item, ProfileAppItemClickListener for its copy in another profile.
     */
    private static class Row {
        final CharSequence title;
        final Drawable icon;
        final BaseItemOnClikcListener listener;

        Row(CharSequence title, Drawable icon, BaseItemOnClikcListener listener) {
            this.title = title;
            this.icon = icon;
            this.listener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);
        mProfileHelper = new ProfileAppSearchHelper(this);
        mInput = (EditText) findViewById(R.id.search_main_input);
        mEmpty = (TextView) findViewById(R.id.search_main_empty);
        ListView list = (ListView) findViewById(R.id.search_main_list);
        mAdapter = new RowAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns rows in mRows order, so the clicked position is the row's
                // index.
                mRows.get(position).listener.onClick();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return mRows.get(position).listener.longClick();
            }
        });
        // The default is true, so with no stored value the keypad opens in phone mode. Digit-only
        // input then makes matches use the T9 index.
        if (LauncherSettings.readSetting("search_default_t9_keyboard", true)) {
            mInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the whole result list from the full text; nothing is
                // filtered step by step.
                search(s.toString());
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go launches the first result.
                if (actionId == EditorInfo.IME_ACTION_GO && !mRows.isEmpty()) {
                    mRows.get(0).listener.onClick();
                    return true;
                }
                return false;
            }
        });
        // The list is read only here. onNewIntent reuses the activity without reading it again.
        mItems.addAll(ItemDB.listItem(false, null, "itemType IN (?,?)",
                new String[] {String.valueOf(ItemInfo.ITEM_TYPE_APPLICATION),
                        String.valueOf(ItemInfo.ITEM_TYPE_SHORTCUT)}, null));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so that getIntent returns the new one.
        setIntent(intent);
        // Clearing the text fires afterTextChanged, so search("") empties the rows and hides the
        // empty message.
        mInput.setText("");
    }

    /** True when the title, a qwerty part or (for digits) a T9 part contains the text. */
    static boolean matches(ItemInfo item, String text) {
        // The text is already lower-cased by search, so this is a case-blind match; for example
        // "map" matches the title "Google Maps".
        if (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(text)) {
            return true;
        }
        // All-digit text is looked up in the T9 index, anything else in the qwerty index. For
        // example, "99" on the T9 index "934946,99" splits into "934946" and "99", and the second
        // part matches. Since each part is tested alone, text spanning the separator, such as
        // "6,9", never matches.
        String index = text.matches("[0-9]+") ? item.t9Index : item.qwertyIndex;
        if (index != null) {
            for (String part : index.split(IndexUtil.SEPARATOR)) {
                if (part.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    void search(String query) {
        mRows.clear();
        // After trimming, whitespace-only input becomes empty, so it gives no rows and no empty
        // message.
        String text = query.trim().toLowerCase(Locale.ROOT);
        if (text.length() > 0) {
            for (ItemInfo item : mItems) {
                if (matches(item, text)) {
                    addRows(item);
                }
            }
        }
        // The empty message shows only when there is a query that found nothing. An empty query
        // shows neither rows nor the message.
        mEmpty.setVisibility(text.length() > 0 && mRows.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void addRows(ItemInfo item) {
        final Intent intent;
        if (item instanceof ShortcutInfo) {
            intent = ((ShortcutInfo) item).intent;
            // A shortcut without a stored intent cannot be started, so it gets no row.
            if (intent == null) {
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (SETTINGS_PACKAGE.equals(item.packageName)) {
                intent.setClassName(getPackageName(), "com.mitara.home.settings.view.SettingMainActivity");
            } else if (SEARCH_PACKAGE.equals(item.packageName)) {
                intent.setClass(this, SearchMainActivity.class);
            } else {
                // Other apps start the stored activity by its explicit package and class.
                intent.setComponent(new ComponentName(item.packageName, item.componentName));
            }
        }
        // Every result, shortcut or app, starts as a new task, which is reset if it is already
        // running.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        AppSearchBean bean = new AppSearchBean(item.title, item.packageName, item.componentName, intent);
        // loadIcon may return null; the row then shows no icon.
        mRows.add(new Row(bean.getTitle(), loadIcon(intent), new AppItemClickListener(bean)));
        // Copies in other profiles exist only for apps, not shortcuts, and are listed right after
        // the item they belong to.
        if (!(item instanceof ShortcutInfo)) {
            for (ProfileAppSearchBean profileBean : mProfileHelper.findProfileApps(bean)) {
                mRows.add(new Row(profileBean.getTitle(), profileBean.getIcon(),
                        new ProfileAppItemClickListener(this, mProfileHelper, profileBean)));
            }
        }
    }

    private Drawable loadIcon(Intent intent) {
        try {
            // Any failure to resolve the intent's icon, such as an uninstalled package, yields
            // null instead of an exception.
            return getPackageManager().getActivityIcon(intent);
        } catch (Exception e) {
            return null;
        }
    }

    private class AppItemClickListener implements BaseItemOnClikcListener {
        private final AppSearchBean mBean;

        AppItemClickListener(AppSearchBean bean) {
            mBean = bean;
        }

        @Override
        public void onClick() {
            try {
                startActivity(mBean.getIntent());
                // The screen closes only after the start succeeds. On failure the toast is shown
                // and the results stay.
                finish();
            } catch (Exception e) {
                Toast.makeText(SearchMainActivity.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean longClick() {
            // Returning false leaves a long press on an app row unhandled.
            return false;
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row uses the same single-TextView layout, so any recycled view can be reused.
            TextView view = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.search_main_item, parent, false));
            Row row = mRows.get(position);
            view.setText(row.title);
            Drawable icon = row.icon;
            if (icon != null) {
                // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are
                // set to the system app icon size first.
                int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
                icon.setBounds(0, 0, size, size);
            }
            // A null icon also clears any drawable left on a recycled view.
            view.setCompoundDrawablesRelative(icon, null, null, null);
            return view;
        }
    }
}
