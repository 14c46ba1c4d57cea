/*
 * Supplies constants for one embedded app. Its private name "cloudservices" and package
 * com.draberen.cloudsync both differ from the class name, and it is installed but not a system
 * app.
 */
package com.mitara.home.apps;

public class SmileCloud extends EmbeddedApp {

    public static final String pkg = "com.draberen.cloudsync";
    public static final String cmp = "#";
    public static final String label = "app_name_smile_cloud";
    public static final String icon = "app_icon_smile_cloud";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "cloudservices";

    public SmileCloud() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }

}
