/*
 * Builds a plain in-code form for seven particle parameters, holds their values in a map keyed by
 * parameter name, and writes them to a text file on external storage. The constructor seeds
 * default values. showView adds one row per parameter (a label followed by one or three text
 * fields) to the root view. Clicking back parses the rows into the map, writes "key = value" lines
 * to the file and removes the form. ConfigReaderCallback can fill the same map from a config
 * reader, and a single static instance is held through setInstance and getInstance.
 */
package com.mitara.launcher.particleconfig;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.launcher.ConfigReader;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class ParticlePropertyView implements View.OnClickListener {

    /**
     * These keys are also the row labels, and readTextData finds each map entry by the label text,
     * so a label must equal its key exactly.
     */
    public static final String low_life = "low_life"; 
    public static final String high_life = "high_life"; 
    public static final String gravity = "gravity"; 
    public static final String velocity_variation = "velocity_variation"; 
    public static final String init_velocity = "init_velocity"; 
    public static final String particle_per_second = "particle_per_second";
    public static final String duration = "duration";

    /**
     * Resolved against the external storage directory when the form is closed.
     */
    public static final String PARTICLE_CONFIG_FILE = "particleFile.txt";
    private static ParticlePropertyView mInstance;
    private Context mContext;
    private ViewGroup mRootView;
    private View mCurrentView;
    /**
     * Values are Float or Vector3f under the keys above; createData also writes Vector4f values.
     */
    private HashMap<String, Object> mDataMap = new HashMap<String, Object>();
    /**
     * Keeps Float items for the five scalar keys and Vector3f items for init_velocity and gravity;
     * blocks, booleans, strings, Vector4f items and other keys are dropped.
     */
    private class ConfigReaderCallback implements ConfigReader.ReadListener {
        public void readBlock(String name) {
        }
        public void readItem(String key, Boolean value) {
        }
        public void readItem(String key, String value) {
        }
        public void readItem(String key, Float value) {
            if (key.equals("low_life") || key.equals("high_life")
                    || key.equals("particle_per_second") || key
                    .equals("velocity_variation") || key.equals("duration")) {
                mDataMap.put(key, value);
            }
        }

        public void readItem(String key, Vector3f v) {
            if (key.equals("init_velocity") || key.equals("gravity")) {
                mDataMap.put(key, v);
            }
        }

        public void readItem(String key, Vector4f v) {
        }
    }

    /**
     * Returns null for a name with no entry; callers cast the result themselves.
     */
    public Object getValue(String name) {
        return mDataMap.get(name);
    }

    public ParticlePropertyView(Context context, ViewGroup rootView) {
        mContext = context;
        mRootView = rootView;
        initData();
    }
    public static void setInstance(ParticlePropertyView mInstance) {
        ParticlePropertyView.mInstance = mInstance;
    }

    public static ParticlePropertyView getInstance() {
        return mInstance;
    }

    private void initData() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

        }
        // The map is always empty at construction, so the seven defaults are loaded each time.
        if (mDataMap.size() == 0) {
            mDataMap.put(gravity, new Vector3f(-200, -100, 0));
            mDataMap.put(low_life, 0.2f);
            mDataMap.put(high_life, 0.6f);
            mDataMap.put(velocity_variation, 0.6f);
            mDataMap.put(init_velocity, new Vector3f(60, 40, 0));
            mDataMap.put(particle_per_second, 500f);
            mDataMap.put(duration, 0.6f);
        }

    }

    /**
     * For vector rows, index 0, 1 or 2 picks x, y or z; scalar rows use the single value and
     * ignore the index.
     */
    private void setTextData(EditText et, String title, int index) {
        Vector3f v3 = null;
        Float v = null;
        if (title.equals(gravity) || title.equals(init_velocity)) {
            v3 = (Vector3f) mDataMap.get(title);
            if (index == 0) {
                et.setText(Float.toString(v3.x));
            } else if (index == 1) {
                et.setText(Float.toString(v3.y));
            } else if (index == 2) {
                et.setText(Float.toString(v3.z));
            }
        } else if (title.equals(low_life) || title.equals(high_life)
                || title.equals(velocity_variation)
                || title.equals(particle_per_second) || title.equals(duration)) {
            v = (Float) mDataMap.get(title);
            et.setText(Float.toString(v));
        }
    }

    /**
     * Row layout is a TextView at child 0, then textViewNum EditTexts of 200 by 100 pixels;
     * readTextData relies on this order.
     */
    private LinearLayout createItem(String title, int textViewNum) {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tlp);

        tv.setText(title);

        ll.addView(tv);

        for (int i = 0; i < textViewNum; ++i) {
            EditText et = new EditText(mContext);
            LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(200,
                    100);
            et.setLayoutParams(elp);

            ll.addView(et);
            setTextData(et, title, i);
        }
        return ll;
    }

    public void showView() {
        LinearLayout lr = new LinearLayout(mContext);
        lr.setOrientation(LinearLayout.VERTICAL);
        lr.setBackgroundColor(Color.BLUE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the form fills the root view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lr.setLayoutParams(lp);

        // The back button is a Button, not a LinearLayout, so readTextData skips it when reading
        // rows.
        Button b = new Button(mContext);
        b.setOnClickListener(this);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, -2);
        b.setLayoutParams(blp);
        b.setText("back");
        lr.addView(b);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout ll = createItem(gravity, 3);
        lr.addView(ll);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);

        ll = createItem(low_life, 1);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);
        lr.addView(ll);

        ll = createItem(high_life, 1);
        lr.addView(ll);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);

        ll = createItem(velocity_variation, 1);
        lr.addView(ll);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);

        ll = createItem(init_velocity, 3);
        lr.addView(ll);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);

        ll = createItem(particle_per_second, 1);
        lr.addView(ll);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);

        ll = createItem(duration, 1);
        lr.addView(ll);
        llp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(llp);
        // A non-null mCurrentView marks an open form; onClick does nothing without it.
        mCurrentView = lr;
        mRootView.addView(lr);
        lr.invalidate();
    }

    /**
     * Writes a header line, then one line per entry in HashMap iteration order, which is
     * unspecified: gravity's default gives "gravity = -200.0 , -100.0 , 0.0".
     */
    private byte[] createData() {
        String str = "#particle config\n";

        Set<String> keySet = mDataMap.keySet();
        for (String key : keySet) {
            Object obj = mDataMap.get(key);
            Vector3f v3 = null;
            Vector4f v4 = null;
            Float v = null;
            if (obj instanceof Float) {
                v = (Float) obj;
                str += key;
                str += " = ";
                str += Float.toString(v);
                str += "\n";

            } else if (obj instanceof Vector3f) {
                v3 = (Vector3f) obj;
                str += key;
                str += " = ";
                str += Float.toString(v3.x) + " , " + Float.toString(v3.y)
                        + " , " + Float.toString(v3.z);
                str += "\n";
            } else if (obj instanceof Vector4f) {
                v4 = (Vector4f) obj;
                str += key;
                str += " = ";
                str += Float.toString(v4.x) + " , " + Float.toString(v4.y)
                        + " , " + Float.toString(v4.z) + " , "
                        + Float.toString(v4.w);
                str += "\n";
            }
        }

        // getBytes uses the platform's default charset.
        return str.getBytes();
    }

    /**
     * Overwrites the file each time; failures to open or write are caught here and never reported
     * to the caller.
     */
    private void writeToSDCard(File file) {
        FileOutputStream os = null;
        byte[] data;
        try {
            os = new FileOutputStream(file);
            data = createData();
            os.write(data, 0, data.length);
            os.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (os != null) {
                try {
                    // Also runs after the close in try; closing a FileOutputStream that is already
                    // closed has no effect.
                    os.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * A row whose fields fail to parse is skipped whole and keeps its old value: "abc" in
     * gravity's y field leaves all three gravity values unchanged.
     */
    private void readTextData(ViewGroup form) {
        for (int i = 0; i < form.getChildCount(); ++i) {
            if (!(form.getChildAt(i) instanceof LinearLayout)) {
                continue;
            }
            LinearLayout ll = (LinearLayout) form.getChildAt(i);
            String title = ((TextView) ll.getChildAt(0)).getText().toString();
            Object value = mDataMap.get(title);
            // One slot per field after the label, so 3 for vector rows and 1 for scalar rows.
            float[] f = new float[ll.getChildCount() - 1];
            try {
                for (int j = 1; j < ll.getChildCount(); ++j) {
                    f[j - 1] = Float.parseFloat(((TextView) ll.getChildAt(j))
                            .getText().toString().trim());
                }
            } catch (NumberFormatException e) {
                continue;
            }
            // A value is stored only when the field count fits the existing type, so a row can
            // never change an entry between Float and Vector3f.
            if (value instanceof Vector3f && f.length == 3) {
                mDataMap.put(title, new Vector3f(f[0], f[1], f[2]));
            } else if (value instanceof Float && f.length == 1) {
                mDataMap.put(title, f[0]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mCurrentView != null) {
            File dir = Environment.getExternalStorageDirectory();
            File filePath = new File(dir, PARTICLE_CONFIG_FILE);
            // The fields are read before the file is written, so the file contains the edits; the
            // form is then hidden, removed and released.
            readTextData((ViewGroup) mCurrentView);
            writeToSDCard(filePath);
            mCurrentView.setVisibility(View.INVISIBLE);
            mRootView.removeView(mCurrentView);
            mCurrentView = null;
        }
    }
}
