/*
 * Supplies constants for one embedded app. name() returns null if no string resource called
 * app_name_calendar exists, and toItemInfo marks it installed but not a system app.
 */
package com.mitara.home.apps;

public class Calendar extends EmbeddedApp {

    public static final String pkg = "com.draberen.calendar";
    public static final String cmp = "#";
    public static final String label = "app_name_calendar";
    public static final String icon = "app_icon_calendar";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "calendar";

    public Calendar() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }

}
