package com.mitara.home.settings.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.GridView;

import com.mitara.home.settings.icons.IconPackManager;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import java.util.ArrayList;

/**
 * The icon chooser of the icon settings. A chosen drawable is named "packPackage/drawableName";
 * the improved icon is named "__smartisan_improved_icon__".
 */
public class IconPackChoiceSupport {

    /**
     * The drawable a "packPackage/drawableName" names, or null when it can't be loaded.
     */
    public static Drawable getDrawable(Context context, String drawableName) {
        if (TextUtils.isEmpty(drawableName)) {
            return null;
        }
        int slash = drawableName.indexOf('/');
        if (slash <= 0 || slash == drawableName.length() - 1) {
            return null;
        }
        return IconPackManager.loadDrawable(context, drawableName.substring(0, slash),
                drawableName.substring(slash + 1));
    }

    /**
     * Offers, in this order: the selected pack's icon for the app, the improved icon when there is
     * one, then every icon of the selected pack. Shortcuts get only the pack's icons.
     */
    public static void showRecommendedChooser(AppIconsSettingsActivity activity, RedirectIconInfo info) {
        if (info == null) {
            return;
        }
        ArrayList<String> items = new ArrayList<String>();
        String pack = IconPackManager.getSelectedIconPackPackage(activity);
        if (!info.isShortcutIcon()) {
            String matched = IconPackManager.getPackedIconName(activity, info.packageName, info.componentName);
            if (matched != null) {
                items.add(pack + "/" + matched);
            }
            if (activity.loadUnOfficialIcon(info) != null) {
                items.add("__smartisan_improved_icon__");
            }
        }
        if (!TextUtils.isEmpty(pack)) {
            for (String name : IconPackManager.getPackedIconNames(activity)) {
                String item = pack + "/" + name;
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        }

        ContextThemeWrapper lightContext = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light);
        GridView grid = new GridView(lightContext);
        int cell = (int) (88 * activity.getResources().getDisplayMetrics().density + 0.5f);
        grid.setColumnWidth(cell);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_SPACING);
        grid.setAdapter(activity.new IconPackDrawableAdapter(lightContext, items));
        AlertDialog dialog = new AlertDialog.Builder(lightContext)
                .setTitle("选择图标")
                .setView(grid)
                .create();
        grid.setOnItemClickListener(new IconPackItemClickListener(activity, info, items, dialog));
        dialog.show();
    }
}
