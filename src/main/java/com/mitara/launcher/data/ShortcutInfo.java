package com.mitara.launcher.data;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shortcut item (itemType 1): launched through its intent, stored as intent.toUri(0). icon is the
 * picture the shortcut came with, before DatabaseHandler turns it into icon data.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public Bitmap icon;

    public ShortcutInfo() {
        itemType = ITEM_TYPE_SHORTCUT;
    }
}
