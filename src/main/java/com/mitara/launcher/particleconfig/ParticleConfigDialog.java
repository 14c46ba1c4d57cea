/*
 * Shows a floating dialog of seek bars that edits the static test parameters on FlagParticle live,
 * plus buttons to trigger the flag effects. getInstance keeps one dialog per Context and cancels
 * the old one when the Context changes. init binds all views and runs on every onAttachedToWindow
 * and again after a reset. initListener maps each bar's 0–100 progress linearly onto a [min, max]
 * range and hands the value to a small callback that writes the static field. One button marks two
 * launcher cells with a message count and a new-install flag; another dismisses the dialog and
 * plays the flag-dismiss animation through an engine Event.
 */
package com.mitara.launcher.particleconfig;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.R;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.FlagDismissAnimation.FlagParticle;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.Event;

public class ParticleConfigDialog extends Dialog {
    /**
     * Single shared dialog, paired with the Context it was built for in mContext.
     */
    private static ParticleConfigDialog mParticleConfigDialog;
    private static Context mContext;
    View test_content;
    /**
     * Kept as a field so onStopTrackingTouch can tell whether the released bar is the low-life
     * bar.
     */
    SeekBar test_life_l_p;
    /**
     * Receives the value after mapping from bar progress, not the raw 0–100 progress.
     */
    private interface onProgressChanged {
        void onProgressChanged(float progress);
    }
    public static ParticleConfigDialog getInstance(Context context) {
        // Compared by reference; a different Context cancels and drops the old dialog, because its
        // window belongs to the old Context.
        if (context != mContext) {
            mContext = context;
            if (null != mParticleConfigDialog) {
                mParticleConfigDialog.cancel();
                mParticleConfigDialog = null;
            }
        }
        if (null == mParticleConfigDialog) {
            mParticleConfigDialog = new ParticleConfigDialog(context);
        }
        return mParticleConfigDialog;
    }
    public ParticleConfigDialog(Context context) {
        super(context, ResIds.style.ParticleConfigDialogStyle);
        setContentView(ResIds.layout.dialog_partical_config);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, so the
        // launcher can still be used while parameters are tuned.
        getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Running init on each attach makes the bars and labels show the current static values
        // whenever the dialog is shown again.
        init();
    }
    private void init(){
        test_content = findViewById(R.id.test_content);
        test_content.setTranslationX(0);

        TextView test_gravity_x = (TextView) findViewById(R.id.test_gravity_x);
        SeekBar test_gravity_x_p = (SeekBar) findViewById(R.id.test_gravity_x_p);
        initListener("X=", test_gravity_x, test_gravity_x_p, FlagParticle.mTestGravityX, -250, 250, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestGravityX = progress;
            }
        });
        TextView test_gravity_y = (TextView) findViewById(R.id.test_gravity_y);
        SeekBar test_gravity_y_p = (SeekBar) findViewById(R.id.test_gravity_y_p);
        initListener("Y=", test_gravity_y, test_gravity_y_p, FlagParticle.mTestGravityY, -250, 250, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestGravityY = progress;
            }
        });
        TextView test_velocity_x = (TextView) findViewById(R.id.test_velocity_x);
        SeekBar test_velocity_x_p = (SeekBar) findViewById(R.id.test_velocity_x_p);
        initListener("X=", test_velocity_x, test_velocity_x_p, FlagParticle.mTestVelocityX, -250, 250, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestVelocityX = progress;
            }
        });
        TextView test_velocity_y = (TextView) findViewById(R.id.test_velocity_y);
        SeekBar test_velocity_y_p = (SeekBar) findViewById(R.id.test_velocity_y_p);
        initListener("Y=", test_velocity_y, test_velocity_y_p, FlagParticle.mTestVelocityY, -250, 250, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestVelocityY = progress;
            }
        });
        TextView test_velocity_i = (TextView) findViewById(R.id.test_velocity_i);
        SeekBar test_velocity_i_p = (SeekBar) findViewById(R.id.test_velocity_i_p);
        // Range 0..1, so progress 50 gives I=0.5.
        initListener("I=", test_velocity_i, test_velocity_i_p, FlagParticle.mTestVelocityI, 0, 1, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestVelocityI = progress;
            }
        });
        TextView test_life_l = (TextView) findViewById(R.id.test_life_l);
        test_life_l_p = (SeekBar) findViewById(R.id.test_life_l_p);
        // Life is stored in seconds but edited in milliseconds: a stored 0.2 shows L=200.0 and
        // sets progress (200-0)*100/3000 = 6 after int truncation; moving to progress 50 gives
        // 1500, stored as 1.5.
        initListener("L=", test_life_l, test_life_l_p, FlagParticle.mTestLifeL * 1000, 0, 3000, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestLifeL = progress / 1000;
            }
        });
        TextView test_life_h = (TextView) findViewById(R.id.test_life_h);
        SeekBar test_life_h_p = (SeekBar) findViewById(R.id.test_life_h_p);
        initListener("H=", test_life_h, test_life_h_p, FlagParticle.mTestLifeH * 1000, 0, 3000, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestLifeH = progress / 1000;
            }
        });
        TextView test_num = (TextView) findViewById(R.id.test_num);
        SeekBar test_num_p = (SeekBar) findViewById(R.id.test_num_p);
        // Range 1..101, so each progress step adds one particle: progress 0 gives 1 and progress
        // 100 gives 101; the cast truncates any fraction.
        initListener("N=", test_num, test_num_p, FlagParticle.mTestParticleNumPerFrame, 1, 101, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestParticleNumPerFrame = (int) progress;
            }
        });
        TextView test_time = (TextView) findViewById(R.id.test_time);
        SeekBar test_time_p = (SeekBar) findViewById(R.id.test_time_p);
        // Bar range is 0..5, so progress p maps to 0.05·p, which the callback stores divided by
        // 1000.
        initListener("T=", test_time, test_time_p, FlagParticle.mTestAnimTime * 1000, 0, 5, new onProgressChanged() {
            @Override
            public void onProgressChanged(float progress) {
               FlagParticle.mTestAnimTime = progress / 1000;
            }
        });
        Button btn_a = (Button) findViewById(R.id.test_btn_a);
        Button btn_b = (Button) findViewById(R.id.test_btn_b);
        btn_a.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateFlag();
            }
        });
        btn_b.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; the animation then runs inside an Event, and MainView
                // is checked for null because it may be gone by the time the event runs.
                dismiss();
                new Event(100) {

                    @Override
                    public void run() {
                        if (MainView.getInstance() != null) {
                            MainView.getInstance().playCellFlagDismissAnimation();
                        }
                    }
                }.send(0.5f);
            }
        });
        Button reset_btn = (Button) findViewById(R.id.test_btn);
        reset_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores FlagParticle's values, then init re-reads them so every label and bar
                // matches the restored values.
                FlagParticle.reset();
                init();
            }
        });
    }
    private void initListener(final String pre, final TextView textView, final SeekBar seekBar, 
            float value, final float min, final float max, final onProgressChanged listener) {
        textView.setText(pre + value);
        // Inverse of the mapping in onProgressChanged, truncated to int: gravity X of 0 on
        // -250..250 gives (0+250)*100/500 = 50.
        final int progress = (int)((value - min ) * 100 / (max - min));
        // Set before the listener is attached, so showing the starting value does not write back
        // into FlagParticle.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 75 on -250..250 gives -250 + 75*500/100 = 125, which is shown in the
                // label and passed to the callback.
                float value = min + progress * (max - min) / 100;
                textView.setText(pre + value);
                listener.onProgressChanged(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Checked whenever any bar is released, because every bar gets this listener, and
                // only the life pair is compared.
                if (FlagParticle.mTestLifeL >= FlagParticle.mTestLifeH ) {
                    // The released low-life bar goes to its minimum; in the else branch, whichever
                    // bar was released gets that bar's max written to mTestLifeH and is moved to
                    // its top.
                    if (seekBar == test_life_l_p) {
                        FlagParticle.mTestLifeL = min ;
                        seekBar.setProgress(0);
                        // Called directly so the label and the callback are updated for the new
                        // position in the same step.
                        onProgressChanged(seekBar, 0, true);
                    } else {
                        FlagParticle.mTestLifeH = max;
                        seekBar.setProgress(100);
                        onProgressChanged(seekBar, 100, true);
                    }
                    // Shows a long toast telling the user that the low life must be below the high
                    // life.
                    Toast.makeText(getContext(), "粒子生命周期最小值必须小于最大值", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Looks up the rows of two fixed packages in table_iteminfos and applies a test flag to each
     * matching launcher cell.
     */
    private void generateFlag() {
        final String packageName = "com.android.mms";
        // A where clause built by string concatenation from a constant package name, with no bind
        // arguments.
        String whereArgs = "packageName = '" + packageName + "'";
        Cursor cursor = null;
        int itemID = -1;
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseProvider.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query("table_iteminfos", new String[]{"_id"}, whereArgs, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Takes the _id of the first matching row only; -1 stays as the not-found
                    // marker.
                    itemID = (int) cursor.getLong(cursor.getColumnIndex("_id"));
                }
                // Closing and nulling inside try stops the finally block from closing the cursor a
                // second time.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = null;
        if (itemID != -1) {
            final int id = itemID;
            // Cell changes are posted as an Event with send(0) instead of being made here.
            new Event(100) {

                @Override
                public void run() {
                    if (MainView.getInstance() != null) {
                        Cell cell = MainView.getInstance().getCellById(id);
                        if (null != cell) {
                            // Math.random()*1000+1 lies in [1, 1001), so after truncation the
                            // count is 1 to 1000.
                            cell.getItemInfo().messagesNumber = (int)(Math.random() * 1000 + 1);
                            cell.updateFlagMessageNumber(cell.getItemInfo().messagesNumber);
                        }
                    }
                }
            }.send(0);
        }
        // Reset so the second lookup cannot reuse the first package's id.
        itemID = -1;
        final String packageName1 = "com.android.camera2";
        whereArgs = "packageName = '" + packageName1 + "'";
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseProvider.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query("table_iteminfos", new String[]{"_id"}, whereArgs, null, null, null, null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                itemID = (int) cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        if (itemID != -1) {            
            final int id = itemID;
            new Event(100){

                @Override
                public void run() {
                    if (MainView.getInstance() != null) {
                        Cell cell = MainView.getInstance().getCellById(id);
                        if (null != cell) {
                            // Marks the item as newly installed, then builds the new-item flag
                            // rectangle on the cell.
                            cell.getItemInfo().isNewlyInstalled = true;
                            cell.createFlagNewRect();
                        }
                    }
                }
            }.send(0);
        }
    }
}
