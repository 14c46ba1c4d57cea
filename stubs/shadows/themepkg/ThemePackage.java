/* Stand-in for an installed theme package (another APK), for the tests. */
package themepkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for a theme package installed on the device (another APK, whose resources Robolectric's package manager
 * can't load). The package is given to the package manager, and its resources are the launcher's own assets and
 * resources (each name the launcher looks up under the theme package answers with the launcher's resource of that name)
 * plus what a theme package declares of its own: the strings theme_name, theme_desc, theme_author and the bool
 * icon_light_shadow (Theme.updateFromPackage). So the theme's textures and colours are the launcher's own.
 */
public final class ThemePackage {
    private ThemePackage() {
    }

    public static void install(String pkg, String name, boolean iconLightShadow) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(pkg, new PackageResources(app.getResources(), pkg,
                new Object[] {"theme_name", name, "theme_desc", name, "theme_author", "Mitara",
                        "icon_light_shadow", iconLightShadow}));
    }

    /** The launcher's resources, with the theme package's own values numbered after its package id 0x7e. */
    private static final class PackageResources extends Resources {
        private static final int FIRST_ID = 0x7e0b0000;
        private final String pkg;
        private final List<String> names = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        PackageResources(Resources base, String pkg, Object[] strings) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.pkg = pkg;
            for (int i = 0; i < strings.length; i += 2) {
                names.add((String) strings[i]);
                values.add(strings[i + 1]);
            }
        }

        @Override
        public int getIdentifier(String name, String defType, String defPackage) {
            int index = names.indexOf(name);
            if (!pkg.equals(defPackage)) {
                return super.getIdentifier(name, defType, defPackage);
            }
            boolean own = index >= 0 && ("string".equals(defType) ? values.get(index) instanceof String
                    : "bool".equals(defType) && values.get(index) instanceof Boolean);
            return own ? FIRST_ID + index : super.getIdentifier(name, defType, "com.mitara.home");
        }

        @Override
        public CharSequence getText(int id) {
            int index = id - FIRST_ID;
            return index >= 0 && index < values.size() ? (String) values.get(index) : super.getText(id);
        }

        @Override
        public boolean getBoolean(int id) {
            int index = id - FIRST_ID;
            return index >= 0 && index < values.size() ? (Boolean) values.get(index) : super.getBoolean(id);
        }

        @Override
        public String getString(int id) {
            return getText(id).toString();
        }
    }
}
