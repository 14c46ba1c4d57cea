/*
 * Search engine picker with four rows, each with a check mark. Tapping a row stores that row's
 * engine code through EngineUtil.setSearchEngine and shows only that row's mark. On creation all
 * marks start hidden, EngineUtil.initEngineSetting runs, and the stored code is read back to mark
 * the current row. The code pairing is the same in initCurrentEngine and the setters: 1101 baidu,
 * 1102 google, 1103 bing, 1104 sm.
 */
package com.mitara.home.settings;

import android.os.Bundle;
import android.view.View;

import com.mitara.home.R;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.data.Utils;
import com.mitara.quicksearchbox.util.EngineUtil;

public class EngineSetActivity extends BaseActivity implements View.OnClickListener{
    private View mBaidu;
    private View mGoogle;
    private View mBing;
    private View mSm;

    private View mBaiduSelect;
    private View mGoogleSelect;
    private View mBingSelect;
    private View mSmSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(R.layout.setting_engineset);
        Title title = (Title) findViewById(R.id.view_title);
        title.setTitle(getResources().getString(R.string.setting_engine_set));
        title.setBackButtonText(R.string.title_button_text_back);
        title.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EngineSetActivity.this.finish();
            }
        });
        // Called after setContentView because init looks up the rows in this layout.
        init();
    }

    private void init() {
        mBaidu = findViewById(R.id.engine_baidu);
        mBaidu.setOnClickListener(this);
        mBing = findViewById(R.id.engine_bing);
        mBing.setOnClickListener(this);
        mSm = findViewById(R.id.engine_sm);
        mSm.setOnClickListener(this);
        mGoogle = findViewById(R.id.engine_google);
        mGoogle.setOnClickListener(this);

        mBaiduSelect = findViewById(R.id.engine_baidu_select);
        // Marks start hidden so that a stored code matching none of the cases leaves every row
        // unmarked.
        mBaiduSelect.setVisibility(View.GONE);
        mGoogleSelect = findViewById(R.id.engine_google_select);
        mGoogleSelect.setVisibility(View.GONE);
        mBingSelect = findViewById(R.id.engine_bing_select);
        mBingSelect.setVisibility(View.GONE);
        mSmSelect = findViewById(R.id.engine_sm_select);
        mSmSelect.setVisibility(View.GONE);

        // Runs before getCurrentEngine reads the stored engine code.
        EngineUtil.initEngineSetting(this);

        initCurrentEngine();
    }

    /**
     * Marking the current row goes through the same setter, so the stored code is written back
     * once more with its existing value.
     */
    private void initCurrentEngine() {
        final int engine = EngineUtil.getCurrentEngine(this);
        switch (engine) {
            case 1101:
                setSelectEngineToBaidu();
                break;
            case 1102:
                setSelectEngineToGoogle();
                break;
            case 1103:
                setSelectEngineToBing();
                break;
            case 1104:
                setSelectEngineToSm();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing all four marks first keeps at most one mark visible.
     */
    private void clearSelected() {
        mBaiduSelect.setVisibility(View.GONE);
        mGoogleSelect.setVisibility(View.GONE);
        mBingSelect.setVisibility(View.GONE);
        mSmSelect.setVisibility(View.GONE);
    }

    private void setSelectEngineToBaidu() {
        // The mark moves only after the store succeeds; if setSearchEngine throws, the exception
        // is printed and the previous mark stays.
        try {
            EngineUtil.setSearchEngine(this, 1101);
            clearSelected();
            mBaiduSelect.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelectEngineToBing() {
        try {
            EngineUtil.setSearchEngine(this, 1103);
            clearSelected();
            mBingSelect.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelectEngineToSm() {
        try {
            EngineUtil.setSearchEngine(this, 1104);
            clearSelected();
            mSmSelect.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelectEngineToGoogle() {
        try {
            EngineUtil.setSearchEngine(this, 1102);
            clearSelected();
            mGoogleSelect.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Compares view references saved in init, so only these four rows react.
        if (v == mBaidu) {
            setSelectEngineToBaidu();
        } else if (v == mBing) {
            setSelectEngineToBing();
        } else if (v == mSm) {
            setSelectEngineToSm();
        } else if (v == mGoogle) {
            setSelectEngineToGoogle();
        }
    }
}
