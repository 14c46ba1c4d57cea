/*
 * Handles a tap in an icon chooser list: reads the icon name at the tapped position, applies it to
 * the held entry through applyIconPackDrawableChoice, then closes the dialog.
 */
package com.mitara.home.settings.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import java.util.ArrayList;

class IconPackItemClickListener implements AdapterView.OnItemClickListener {
    final AppIconsSettingsActivity activity;
    final RedirectIconInfo info;
    final ArrayList<String> items;
    final AlertDialog dialog;

    IconPackItemClickListener(AppIconsSettingsActivity activity, RedirectIconInfo info,
                              ArrayList<String> items, AlertDialog dialog) {
        this.activity = activity;
        this.info = info;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes items directly, so the list must show items in this order with no
        // header rows.
        String drawableName = items.get(position);
        activity.applyIconPackDrawableChoice(info, drawableName);
        dialog.dismiss();
    }
}
