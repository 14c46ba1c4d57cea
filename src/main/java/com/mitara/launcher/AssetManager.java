/*
 * Opens a theme asset stream, first from the engine's asset manager under the theme path prefix,
 * and otherwise from the application's own assets using the bare path. Each failure becomes an
 * IOException naming the path, and the caller must close the returned stream.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.Constants;
import com.mitara.smengine.World;

import java.io.IOException;
import java.io.InputStream;

public class AssetManager{
    public static InputStream open(String path) throws IOException {
        InputStream is = null;
        try {
            is = World.getInstance().getAssetManager().open(Constants.THEME_PATH + path);
        } catch (IOException ie) {
            // The fallback needs the application singleton, which is only set inside
            // LauncherApplication.onCreate, so calls made before then fail here.
            if (LauncherApplication.getInstance() == null) {
                throw new IOException("LauncherApplication instance null, path:" + path);
            }
            try {
                is = LauncherApplication.getInstance().getAssets().open(path);
            } catch (Exception e) {
                throw new IOException("AssetManager load failed :" + path);
            }
        }
        return is;
    }
}
