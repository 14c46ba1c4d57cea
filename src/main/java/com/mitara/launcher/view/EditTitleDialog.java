/*
 * Shows one modal dialog for renaming a page. The text field starts with the page's stored title,
 * and tapping a preset in the grid fills the field. OK hands the typed text to an engine Event,
 * which renames the page and writes the change to the database. The mEditPageTitleDialog field
 * also serves as an is-open flag: show() does nothing while it is set. The OK, Cancel, cancel and
 * dismiss listeners all go through dismiss(), which clears the field so the next show() builds a
 * fresh dialog.
 */
package com.mitara.launcher.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.smengine.Event;

import java.util.ArrayList;

public class EditTitleDialog {
    private static LOG log = LOG.getInstance(EditTitleDialog.class);
    Dialog mEditPageTitleDialog;
    Context mContext;

    public EditTitleDialog(Context context) {
        mContext = context;
    }

    public void show(final Page page) {
        if (mEditPageTitleDialog != null) {
            if (LOG.ENABLE_DEBUG) log.info("A140", "showEditPageTitleDialog is not null");
            return;
        } else {
            final String currentTitle = page.getTitleForDB();
            // Inflating through a Light device-default theme wrapper gives the layout and the
            // AlertDialog light styling, whatever theme mContext carries.
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light);
            LayoutInflater inflater = LayoutInflater.from(themeWrapper);
            View layout = inflater.inflate(ResIds.layout.pre_title_layout, null);
            final EditText editText = (EditText) layout.findViewById(ResIds.id.pre_title_edittext);
            editText.setText(currentTitle);
            editText.setSelection(currentTitle.length());
            // The whole current title ends up selected, so the first keystroke replaces it rather
            // than appending to it.
            editText.selectAll();
            GridView gridView = (GridView) layout.findViewById(ResIds.id.pre_title_gridview);
            TitleAdapter adapter = new TitleAdapter(mContext);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    TextView v = (TextView) view;
                    String title = v.getText().toString();
                    // A tapped preset replaces the field text outright and the caret moves to its
                    // end, so further typing extends the preset.
                    editText.setText(title);
                    editText.setSelection(title.length());
                }
            });
            mEditPageTitleDialog = new AlertDialog.Builder(themeWrapper)
            .setTitle(ResIds.string.enter_page_title)
            .setView(layout)
            .setPositiveButton(ResIds.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    final String input = editText.getText().toString();
                    new Event(100) {

                        @Override
                        public void run() {
                            page.updatePageTitleName(input);
                            ContentValues cv = new ContentValues();
                            cv.put("pageIndex", page.pageIndex);
                            // The stored value is read back from the page after
                            // updatePageTitleName, so the database gets the page's own form of the
                            // title rather than the raw input; the one-row list is keyed by
                            // pageIndex.
                            cv.put("pageTitle", page.getTitleForDB());
                            ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
                            dataList.add(cv);
                            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_PAGE, dataList);
                        }

                    }.send(0);
                    dismiss();
                    }
                }
            )
            .setNegativeButton(ResIds.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismiss();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dismiss();
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss();
                }
            })
            .create();
            // Asks for the soft keyboard to be visible whenever the dialog window has focus, so
            // typing can start at once.
            mEditPageTitleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mEditPageTitleDialog.show();
        }
    }

    /**
     * Several listeners route here, so this can run more than once for one dialog; the null check
     * and the final reset mean later calls only clear the field again.
     */
    public void dismiss() {
        if (mEditPageTitleDialog != null) {
            mEditPageTitleDialog.dismiss();
        }
        mEditPageTitleDialog = null;
    }

}
