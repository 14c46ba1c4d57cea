/*
 * Supplies constants for one embedded app. Its package com.mitara.weather is matched exactly in
 * toItemInfo, so it is marked installed and a system app despite the "#" component.
 */
package com.mitara.home.apps;

public class Weather extends EmbeddedApp {

    public static final String pkg = "com.mitara.weather";
    public static final String cmp = "#";
    public static final String label = "app_name_weather";
    public static final String icon = "app_icon_weather";
    public static final boolean dockApp = false;
    public static final String PRIVATE_APP_NAME = "weather";

    public Weather() {
        super(pkg, cmp, label, icon, dockApp);
        setAppPrivateName(PRIVATE_APP_NAME);
    }

}
