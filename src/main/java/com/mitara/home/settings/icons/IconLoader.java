/*
 * Loads app icons on a background thread for the icon settings screen and reports the outcome back
 * on the UI thread. For token LOAD_APP_ICON it walks a private copy of the RedirectIconInfo list.
 * For each entry it asks the context, cast to AppIconsSettingsActivity, for an official and an
 * unofficial drawable, and fills two caller-supplied maps keyed by primary id. Entries without an
 * official drawable are sent one by one through the Handler. setIconList and setHandler must be
 * called before execute, and execute must receive two maps.
 */
package com.mitara.home.settings.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mitara.home.settings.view.AppIconsSettingsActivity;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The map varargs are filled in place rather than returned; the Integer result is only a
 * LOAD_SUCCESS or LOAD_FAILED code, and no progress values are published.
 */
public class IconLoader extends AsyncTask<HashMap<String, Drawable>, Object, Integer> {

    public static final int LOAD_APP_ICON = 0;
    public static final int APPEND_APP_ICON = 1;
    /**
     * Bundle key under which an entry with no official icon is placed in the Handler message.
     */
    public static final String EXTRA_INVALID_ASSET = "extra_invalid_asset";

    private static final LOG log = LOG.getInstance(IconLoader.class);

    private static final int LOAD_FAILED = 0;
    private static final int LOAD_SUCCESS = 1;

    /**
     * The activity context which is used to load the icons.
     */
    private Context mContext;
    /**
     * A copy of the list passed to setIconList, so later changes to the caller's list do not
     * affect the background walk.
     */
    private ArrayList<RedirectIconInfo> mIconInfoList;
    private Callback mCallback;
    /**
     * Selects which branch doInBackground runs.
     */
    private int mToken;
    private Handler mHandler;

    public IconLoader(Context context, int token, Callback callback) {
        mContext = context;
        mToken = token;
        mCallback = callback;
    }

    public void setIconList(List<RedirectIconInfo> iconInfoList) {
        mIconInfoList = new ArrayList<RedirectIconInfo>();
        mIconInfoList.addAll(iconInfoList);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected Integer doInBackground(HashMap<String, Drawable>... params) {
        int result = LOAD_FAILED;
        switch (mToken) {
            case LOAD_APP_ICON:
                loadAppIconList(params);
                // Success is judged only by the official-icon map, so a single loaded icon is
                // enough to call onLoadFinished.
                if (params[0].size() > 0) {
                    result = LOAD_SUCCESS;
                }
                break;
            // Does no loading and leaves result at LOAD_FAILED, so the callback receives
            // onLoadFailed.
            case APPEND_APP_ICON:
                break;
            default:
                result = LOAD_FAILED;
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread; with no callback the result is simply dropped.
        if (mCallback != null) {
            if (result == LOAD_SUCCESS) {
                mCallback.onLoadFinished();
            } else {
                mCallback.onLoadFailed();
            }
        }
        super.onPostExecute(result);
    }

    @SuppressWarnings("unchecked")
    private void loadAppIconList(HashMap<String, Drawable>... params) {
        Iterator<RedirectIconInfo> it = mIconInfoList.iterator();
        if (it != null) {
            while (it.hasNext()) {
                RedirectIconInfo assetInfo = it.next();
                String primaryId = assetInfo.getPrimaryId();
                // Called on the worker thread.
                Drawable drawable = ((AppIconsSettingsActivity) mContext).loadOfficialIcon(assetInfo);
                if (drawable != null) {
                    params[0].put(primaryId, drawable);
                    // The unofficial icon is only requested when an official one exists, so both
                    // maps end up with the same keys, though this value may be null.
                    Drawable unofficialDrawable = ((AppIconsSettingsActivity) mContext).loadUnOfficialIcon(assetInfo);
                    params[1].put(primaryId, unofficialDrawable);
                } else {
                    // The message sets no what code; the receiver reads the entry from the Bundle.
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_INVALID_ASSET, assetInfo);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    public interface Callback {
        public void onLoadFinished();

        public void onLoadFailed();

    }
}
