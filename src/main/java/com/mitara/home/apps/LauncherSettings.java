/*
 * The one entry here with a real component, and it sets no private name, so appPrivateName stays
 * null. It is docked, and toItemInfo matches its exact package to mark it installed and a system
 * app.
 */
package com.mitara.home.apps;

public class LauncherSettings extends EmbeddedApp {

    public static final String pkg = "com.mitara.home.settings";
    public static final String cmp = "com.mitara.home.settings.view.SettingMainActivity";
    public static final String label = "launcher_setting_name";
    public static final String icon = "launcher_settings";
    public static final boolean dockApp = true;

    public LauncherSettings() {
        super(pkg, cmp, label, icon, dockApp);
    }
}
