/*
 * Supplies constants for one embedded app. Its package matches an exact check in toItemInfo before
 * the prefix test, so it is marked installed and a system app.
 */
package com.mitara.home.apps;

public class SetupWizard extends EmbeddedApp {

    public static final String pkg = "com.draberen.setup.wizard";
    public static final String cmp = "#";
    public static final String label = "app_name_setup_wizard";
    public static final String icon = "app_icon_setup_wizard";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "setup_wizard";

    public SetupWizard() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }

}
