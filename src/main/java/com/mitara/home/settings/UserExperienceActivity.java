/*
 * Settings screen with a switch for the user experience plan and an entry that opens the plan
 * content screen. The switch reads and writes the prefs_key_user_experience_plan_state setting
 * through SysConfig, the same key the agreement dialog updates on confirmation. onResume reads
 * that key again, so a change made elsewhere shows when the screen returns. The title bar back
 * button shows an optional back_text extra and finishes the activity, and finish plays a
 * right-sliding exit animation.
 */
package com.mitara.home.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.home.R;
import com.mitara.launcher.data.SysConfig;

import mitara.widget.SwitchEx;

public class UserExperienceActivity extends Activity {
    
    private SwitchEx mSwitchBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);
        
        updateTitleBar();
        // Opens the content screen without the IS_FROM_DIALOG extra, sliding it in from the right.
        RelativeLayout content_item = (RelativeLayout) findViewById(R.id.user_experience_content);
        content_item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(UserExperienceActivity.this, ExperiencePlanContentActivity.class);
                startActivity(intent);
                int[] animResId = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left};
                UserExperienceActivity.this.overridePendingTransition(animResId[0],animResId[1]);
                
            }
        });
        mSwitchBtn = (SwitchEx) findViewById(R.id.user_experience_switch);
        // The stored state is applied before the listener is attached, so creating the screen does
        // not write the value back.
        boolean isChecked = SysConfig.readSetting("prefs_key_user_experience_plan_state", false);
        mSwitchBtn.setChecked(isChecked);
        mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, and nothing further is saved in onPause.
                setExperienceState(isChecked);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        updateExperienceState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void updateTitleBar() {
        Intent receiveIntent = getIntent();
        Resources res = getResources();
        // back_text is optional; without it the button keeps the text from its layout.
        String backBtnText = receiveIntent.getStringExtra("back_text") ;
        Button backBtn = (Button) findViewById(R.id.setting_titlebar_back);
        if (backBtnText != null) {
            backBtn.setText(backBtnText);
        } 
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView titleBtn = (TextView) findViewById(R.id.setting_titlebar_title);
        String titleStr =  res.getString(R.string.user_experience_title_txt);
        titleBtn.setText(titleStr);
    }
    
    private void setExperienceState(boolean isChecked) {
        SysConfig.updateSetting("prefs_key_user_experience_plan_state", isChecked);
    }
    
    /**
     * Brings the switch back in line with the stored value, for example after the setting changed
     * while this screen was in the background.
     */
    private void updateExperienceState() {
        boolean isChecked = SysConfig.readSetting("prefs_key_user_experience_plan_state", false);
        if (mSwitchBtn != null) {
            mSwitchBtn.setChecked(isChecked);
        }
    }
    
    /**
     * The title bar back button also ends here, so that exit slides in from the left and out to
     * the right as well.
     */
    @Override
    public void finish() {
        super.finish();
        int slide_in_from_left = R.anim.slide_in_from_left;
        int slide_out_to_right = R.anim.slide_out_to_right;
        overridePendingTransition(slide_in_from_left, slide_out_to_right);
    }
}
