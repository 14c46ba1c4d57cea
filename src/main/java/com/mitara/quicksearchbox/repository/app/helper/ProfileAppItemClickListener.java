/*
 * Handles taps on a profile-app search result by asking ProfileAppSearchHelper to start the stored
 * bean in its profile. When there is no helper or the launch reports failure, a short
 * activity-not-found toast is shown instead, and long clicks are left unhandled.
 */
package com.mitara.quicksearchbox.repository.app.helper;

import android.content.Context;
import android.widget.Toast;

import com.mitara.home.R;
import com.mitara.quicksearchbox.ibase.BaseItemOnClikcListener;
import com.mitara.quicksearchbox.repository.app.bean.ProfileAppSearchBean;

public class ProfileAppItemClickListener implements BaseItemOnClikcListener {

    private final Context mContext;
    private final ProfileAppSearchHelper mProfileAppSearchHelper;
    private final ProfileAppSearchBean mProfileAppSearchBean;

    public ProfileAppItemClickListener(Context context, ProfileAppSearchHelper profileAppSearchHelper, ProfileAppSearchBean profileAppSearchBean) {
        this.mContext = context;
        this.mProfileAppSearchHelper = profileAppSearchHelper;
        this.mProfileAppSearchBean = profileAppSearchBean;
    }

    @Override
    public void onClick() {
        // A null helper short-circuits so launch is never called, while a null context only
        // suppresses the toast.
        if (mProfileAppSearchHelper == null || !mProfileAppSearchHelper.launch(mProfileAppSearchBean)) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getText(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean longClick() {
        // Returning false reports the long click as not consumed.
        return false;
    }
}
