/*
 * Supplies constants for one embedded app with the "#" component. toItemInfo marks it installed
 * but not a system app, and dockApp keeps it off the dock.
 */
package com.mitara.home.apps;

public class Reader extends EmbeddedApp {

    public static final String pkg = "com.draberen.reader";
    public static final String cmp = "#";
    public static final String label = "app_name_reader";
    public static final String icon = "app_icon_reader";
    public static final boolean dockApp = false;

    public static final String PRIVATE_APP_NAME = "reader";

    public Reader() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
