/*
 * A background task that loads a preview thumbnail for each theme into the ThemeCache passed to
 * execute, then calls the Callback once it has finished on the main thread. The image name is
 * "thumbnail_9" when Constants.SINGLE_PAGE_MODE is 1 and "thumbnail_16" otherwise. Asset-read
 * themes try a .jpg and then a .png under theme/theme_previews/<id>/. Other themes use the
 * drawable of that name from their own Resources. Themes with a null id, or with no image found,
 * are left out of the cache.
 */
package com.mitara.launcher.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;

import java.io.InputStream;
import java.util.List;

public class SimpleImageLoader extends AsyncTask<ThemeCache,Object,Object> {

    private static final String THEME_POSTFIX_16 = "thumbnail_16";
    private static final String THEME_POSTFIX_9 = "thumbnail_9";
    private static final String IMG_PNG_SUFFIX = ".png";
    private static final String IMG_JPG_SUFFIX = ".jpg";

    private List<Theme> mThemeList;
    private static final LOG log = LOG.getInstance(SimpleImageLoader.class);
    private Context mContext;
    private Callback mCallback;

    public SimpleImageLoader(List<Theme> themeList, Context context,Callback callback){
        mThemeList = themeList;
        mCallback = callback;
        mContext = context;
    }

    /**
     * Expects the cache as params[0]; it is read only when a drawable was actually loaded.
     */
    @Override
    protected Object doInBackground(ThemeCache... params) {
        String img = THEME_POSTFIX_16;
        if(Constants.SINGLE_PAGE_MODE == 1){
            img = THEME_POSTFIX_9;
        }
        for(Theme theme:mThemeList){
            Drawable drawable = null;
            String id = theme.mId;
            if(id != null){
                boolean assetMode = false;
                // The black theme and every uninstalled theme are read from the launcher's asset
                // previews. Installed themes are read from a drawable in their own package.
                if("smartisan_theme_black".equals(id)){
                    assetMode = true;
                }else if (ThemeManager.getInstalledThemeByPkg(mContext, theme.mPackage) == null){
                    assetMode = true;
                }
                if(assetMode){
                    String base = "theme/theme_previews/"+theme.mId+"/"+img;
                    InputStream is = null;
                    try {
                        is = mContext.getAssets().open(base+IMG_JPG_SUFFIX);
                    } catch (Exception e) {
                        // The .png is tried only when opening the .jpg throws, for example when
                        // the asset is missing.
                        try {
                            is = mContext.getAssets().open(base+IMG_PNG_SUFFIX);
                        } catch (Exception e1) {
                        }
                    }
                    // When neither asset opens, the path without a suffix is logged and nothing is
                    // cached for this theme.
                    if(is != null){
                        try {
                            Bitmap bmp = BitmapFactory.decodeStream(is);
                            drawable = new BitmapDrawable(null,bmp);
                        } finally {
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                    }else{
                        LOG.e("lose preview img ==> "+base);
                    }
                }else{
                    try {
                        Resources res = theme.mResources;
                        // getIdentifier returns 0 when the name is unknown, and getDrawable(0)
                        // then throws. The catch below absorbs that, leaving drawable null.
                        int resId = res.getIdentifier(img,"drawable",theme.mPackage);
                        drawable = res.getDrawable(resId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(drawable != null){
                    // Entries are keyed by theme id, the same key ThemeItemView uses when it reads
                    // the cache.
                    params[0].putImage(theme.mId, drawable);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (mCallback != null) {
            mCallback.onLoadFinished();
        }
        super.onPostExecute(o);
    }

    interface Callback {
        public void onLoadFinished();
    }
}
