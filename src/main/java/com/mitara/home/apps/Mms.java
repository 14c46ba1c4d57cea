/*
 * Supplies constants for one embedded app that is docked. Under its com.draberen package,
 * toItemInfo marks it installed but not a system app, with private name "mms".
 */
package com.mitara.home.apps;

public class Mms extends EmbeddedApp {
    public static final String pkg = "com.draberen.mms";
    public static final String cmp = "#";
    public static final String label = "app_name_mms";
    public static final String icon = "app_icon_mms";
    public static final boolean dockApp = true;
    public static final String PRIVATE_APP_NAME = "mms";

    public Mms() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
