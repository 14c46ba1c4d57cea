/*
 * Applies a redirected icon to a shortcut item. It loads the owning item from ItemDB and gets icon
 * bytes from the redirect info, from RedirectIconDB, or by rendering a named icon-pack drawable.
 * It stores the bytes in IconDB, updates the item, preferring the live copy from LauncherModel,
 * and appends it to the caller's list.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.mitara.home.settings.view.IconPackChoiceSupport;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.launcher.data.handler.IconDB;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;

import java.util.ArrayList;
import java.util.List;

public class ShortcutIconHelper {
    /**
     * Returns false only when the info is null or is not a shortcut icon. Every other path returns
     * true, even when no item, bytes or drawable was found.
     */
    public static boolean tryUpdateShortcutIcon(Context context, RedirectIconInfo redirectIconInfo,
            ArrayList itemInfoList) {
        if (redirectIconInfo == null || !redirectIconInfo.isShortcutIcon()) {
            return false;
        }
        long id = redirectIconInfo.ownerId;
        List<ItemInfo> items = ItemDB.listItem("_id=" + id);
        if (items != null && items.size() > 0) {
            ItemInfo item = items.get(0);
            String packageName = redirectIconInfo.packageName;
            String iconRes = redirectIconInfo.drawableName;
            byte[] iconData;
            String colorInfoStr = null;
            // Both sentinel names and an empty name mean there is no drawable to resolve. The raw
            // bytes are used instead and saved as both the dark and the light icon.
            if ("__smartisan_default_icon__".equals(iconRes)
                    || TextUtils.isEmpty(iconRes)
                    || "__smartisan_improved_icon__".equals(iconRes)) {
                iconData = redirectIconInfo.iconData;
                // When the info carries no bytes, the copy stored in RedirectIconDB under the
                // owner id is used.
                if (iconData == null || iconData.length <= 0) {
                    iconData = RedirectIconDB.getRedirectIcon(id);
                    if (iconData == null) {
                        return true;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("owner", Long.valueOf(id));
                values.put("dark_icon", iconData);
                values.put("light_icon", iconData);
                IconDB.saveIconData(values);
            } else {
                Drawable dr = IconPackChoiceSupport.getDrawable(context, iconRes);
                if (dr == null) {
                    return true;
                }
                // Here the values are built by LauncherModel and may hold color_info. The item
                // keeps only the byte variant for the current ICON_TYPE.
                ContentValues values = LauncherModel.getIconDataContentValues(
                        id, packageName, dr);
                if (values == null) {
                    return true;
                }
                IconDB.saveIconData(values);
                String key = "light_icon";
                if (Constants.ICON_TYPE == Constants.IconType.Dark) {
                    key = "dark_icon";
                }
                iconData = values.getAsByteArray(key);
                colorInfoStr = values.getAsString("color_info");
            }
            // The in-memory item is preferred so the change reaches the object the launcher
            // already holds. Otherwise the ItemDB row is used.
            ItemInfo itemInfo = LauncherModel.getItemInfo(id);
            if (itemInfo != null) {
                item = itemInfo;
            }
            item.id = id;
            item.iconData = iconData;
            item.packageName = packageName;
            // colorInfoStr is still null in the raw-bytes branch.
            IconColor.ColorInfo colorInfo = IconColor.ColorInfo.toColorInfo(colorInfoStr);
            if(colorInfo != null){
                colorInfo.setOwner(item);
                item.color = colorInfo;
            }
            if (itemInfoList != null) {
                itemInfoList.add(item);
            }
            return true;
        }
        return true;
    }
}
