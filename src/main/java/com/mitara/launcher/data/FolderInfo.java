package com.mitara.launcher.data;

import java.util.ArrayList;

/**
 * Folder item (itemType 2) holding its items, ordered by their pageIndex inside the folder.
 */
public class FolderInfo extends ItemInfo {
    public ArrayList<ItemInfo> contents = new ArrayList<ItemInfo>();

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }
}
