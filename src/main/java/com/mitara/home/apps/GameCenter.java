/*
 * Supplies constants for one embedded app. Its private name "gamestore" differs from the class
 * name, appId() gives "com.draberen.gamestore;#", and it is never docked.
 */
package com.mitara.home.apps;

public class GameCenter extends EmbeddedApp {
    public static final String pkg = "com.draberen.gamestore";
    public static final String cmp = "#";
    public static final String label = "app_name_game_center";
    public static final String icon = "app_icon_game_center";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "gamestore";

    public GameCenter() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }
}
