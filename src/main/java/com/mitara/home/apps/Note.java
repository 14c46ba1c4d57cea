/*
 * Supplies constants for one embedded app. It uses package com.draberen.notes and private name
 * "notes", and toItemInfo marks it installed but not a system app.
 */
package com.mitara.home.apps;

public class Note extends EmbeddedApp {
    public static final String pkg = "com.draberen.notes";
    public static final String cmp = "#";
    public static final String label = "app_name_notes";
    public static final String icon = "app_icon_notes";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "notes";

    public Note() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
