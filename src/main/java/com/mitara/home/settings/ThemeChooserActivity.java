package com.mitara.home.settings;

import android.os.Bundle;

/**
 * The theme chooser started from the settings. While it is open, getInstance returns it.
 */
public class ThemeChooserActivity extends com.mitara.launcher.theme.ThemeChooserActivity {
    private static ThemeChooserActivity sInstance;

    public static ThemeChooserActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
