/*
 * Supplies constants for one docked embedded app. Its package com.draberen.contacts and private
 * name "contacts" differ from the class name. It is installed but not a system app.
 */
package com.mitara.home.apps;

public class Phone extends EmbeddedApp {
    public static final String pkg = "com.draberen.contacts";
    public static final String cmp = "#";
    public static final String label = "app_name_phone";
    public static final String icon = "app_icon_phone";
    public static final boolean dockApp = true;
    public static final String PRIVATE_APP_NAME = "contacts";

    public Phone() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
