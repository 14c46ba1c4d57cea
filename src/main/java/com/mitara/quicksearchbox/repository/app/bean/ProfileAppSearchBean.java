/*
 * Holds one launchable activity of an app found in another user profile: its display title,
 * package, activity class name, owning user and icon, all set once by the constructor and read
 * only through getters.
 */
package com.mitara.quicksearchbox.repository.app.bean;

import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public class ProfileAppSearchBean {

    private final String title;

    private final String packageName;
    /**
     * Only the activity class name, not a flattened component; launching pairs it with packageName
     * to build the ComponentName.
     */
    private final String componentName;

    private final UserHandle user;

    private final Drawable icon;

    public ProfileAppSearchBean(String title, String packageName, String componentName, UserHandle user, Drawable icon) {
        this.title = title;
        this.packageName = packageName;
        this.componentName = componentName;
        this.user = user;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponentName() {
        return componentName;
    }

    public UserHandle getUser() {
        return user;
    }

    public Drawable getIcon() {
        return icon;
    }
}
