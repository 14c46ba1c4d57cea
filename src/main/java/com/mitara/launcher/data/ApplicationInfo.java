/*
 * Item record for one application entry: it sets item type 0, takes its icon texture index from an
 * id, and builds a fingerprint from its package and component names.
 */
package com.mitara.launcher.data;

public class ApplicationInfo extends ItemInfo{

    public ApplicationInfo() {
        itemType = 0;
    }

    public ApplicationInfo(int id, String title) {
        this();
        iconTextureIndex = id;
        this.title = title;
    }

    public ApplicationInfo(ItemInfo info) {
        super(info);
        // The copied item's id is narrowed to int to serve as the icon texture index.
        iconTextureIndex = (int) info.id;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    public String getFingerprint() {
        // The names are joined with no separator, so the pairs "ab" plus "c" and "a" plus "bc"
        // give the same fingerprint, and a null name adds the text "null".
        return packageName + componentName;
    }

    @Override
    public String toString() {
        String itemInfoStr = super.toString();
        String title = "         title: " + this.title;
        String packageNameStr = "  package name: " + this.packageName;
        String componentNameStr = "component name: " + this.componentName;
        return itemInfoStr + "\n" + title + "\n" + packageNameStr + "\n" + componentNameStr;
    }
}
