/*
 * Defines one embedded app by constants handed to EmbeddedApp. Because of its com.draberen
 * package, toItemInfo marks it installed but not a system app, and dockApp keeps it off the dock.
 */
package com.mitara.home.apps;

/**
 * "#" stands in the component slot, so appId() gives "com.draberen.appstore;#".
 */
public class AppStore extends EmbeddedApp {
    public static final String pkg = "com.draberen.appstore";
    public static final String cmp = "#";
    public static final String label = "app_name_app_store";
    public static final String icon = "app_icon_app_store";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "appstore";

    public AppStore() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
