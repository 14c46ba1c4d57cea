/*
 * Supplies a package and full component for one embedded app. Its package matches neither the
 * exact names nor the com.draberen prefix, so toItemInfo sets installed to false.
 */
package com.mitara.home.apps;

public class Search extends EmbeddedApp {
    public static final String pkg = "com.mitara.quicksearchbox";
    public static final String cmp = "com.mitara.quicksearchbox.SearchMainActivity";
    public static final String label = "app_name_quicksearchbox";
    public static final String icon = "app_icon_search";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "search";

    public Search() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
