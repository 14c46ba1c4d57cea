/*
 * Supplies the package, the "#" component, resource names and private name "bbs". appId() yields
 * "com.draberen.bbs;#", and toItemInfo marks it installed but not a system app.
 */
package com.mitara.home.apps;

public class BBS extends EmbeddedApp {

    public static final String pkg = "com.draberen.bbs";
    public static final String cmp = "#";
    public static final String label = "app_name_bbs";
    public static final String icon = "app_icon_bbs";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "bbs";

    public BBS() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }

}
