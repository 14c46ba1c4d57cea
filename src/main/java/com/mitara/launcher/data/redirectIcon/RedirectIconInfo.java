package com.mitara.launcher.data.redirectIcon;

import java.io.Serializable;

/**
 * One row of redirect_icons: the icon chosen for an activity (or a shortcut, whose componentName
 * is "shortcut:" + its item id) in place of its own. ownerId is the _id of the launcher item the
 * icon belongs to, -1 while none is known. drawableName is stored in data1, displayName is only
 * kept in memory.
 */
public class RedirectIconInfo implements Serializable {
    public long ownerId = -1;
    public String packageName;
    public String componentName;
    public boolean useImprovedAppIcon;
    public String lastUpdateTime;
    public String md5;
    public byte[] iconData;
    public String drawableName;
    public String displayName;

    public RedirectIconInfo() {
    }

    /**
     * "package;component", the same key as ItemInfo.id().
     */
    public String getPrimaryId() {
        return packageName + ";" + componentName;
    }

    public boolean isShortcutIcon() {
        return componentName != null && componentName.startsWith("shortcut:");
    }

    @Override
    public String toString() {
        return "ownerId [" + ownerId + "], " + getPrimaryId()
                + ", useImprovedAppIcon [" + useImprovedAppIcon + "], md5 [" + md5
                + "], lastUpdateTime [" + lastUpdateTime + "], drawableName [" + drawableName
                + "], icon size [" + (iconData == null ? 0 : iconData.length) + "]";
    }
}
