package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.mitara.home.Launcher;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of a start, as a device does it: the device reports OpenGL ES 2.0, the apps installed on it are
 * given to the package manager, the Launcher activity and its application are created and resumed, and the main
 * looper runs until the launcher's loading is complete. describeHome() tells what the home screen then shows.
 */
public final class LauncherHost {
    private LauncherHost() {
    }

    /** Installs an app with one launcher activity; system apps can't be uninstalled by the user. */
    public static void installApp(String pkg, String activity, String label, boolean system) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        appInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        appInfo.sourceDir = (system ? "/system/app/" : "/data/app/") + pkg + "/base.apk";
        appInfo.enabled = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        packageInfo.firstInstallTime = System.currentTimeMillis();
        pm.installPackage(packageInfo);
        ActivityInfo activityInfo = pm.addActivityIfNotPresent(new ComponentName(pkg, activity));
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        pm.addOrUpdateActivity(activityInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
    }

    /** Starts the launcher as the device's home and runs until its loading is complete. */
    public static ActivityController<Launcher> start() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        runUntil(() -> loaded(app), 30000);
        return controller;
    }

    /**
     * The device's storage that outlives a process: the app's databases, shared preferences and files (the weather
     * database, the wallpaper picked for the blurred themes).
     */
    private static java.io.File[] appDataDirs(Application app) {
        return new java.io.File[] {app.getDatabasePath("launcher.db").getParentFile(),
                new java.io.File(app.getDataDir(), "shared_prefs"), app.getFilesDir()};
    }

    /** Puts back the app's storage that an earlier start saved in dir (if any), before the app reads it. */
    public static void restoreData(Application app, java.io.File dir) throws java.io.IOException {
        for (java.io.File target : appDataDirs(app)) {
            copyDir(new java.io.File(dir, target.getName()), target);
        }
    }

    /** Saves the app's storage in dir, for the next start. */
    public static void saveData(java.io.File dir) throws java.io.IOException {
        for (java.io.File source : appDataDirs(RuntimeEnvironment.getApplication())) {
            copyDir(source, new java.io.File(dir, source.getName()));
        }
    }

    private static void copyDir(java.io.File from, java.io.File to) throws java.io.IOException {
        java.io.File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        // a file the copied state no longer has (a preferences backup, a database journal) must not come back with it
        for (java.io.File old : to.listFiles()) {
            old.delete();
        }
        for (java.io.File file : files) {
            if (file.isFile()) {
                java.nio.file.Files.copy(file.toPath(), new java.io.File(to, file.getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Closes the launcher as the system does when it goes away: pause, stop, destroy. */
    public static void stop(ActivityController<Launcher> controller) {
        controller.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loaded(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.mitara.launcher.ready".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper (the UI and the GL thread) a 16 ms frame of device time at a time until the condition holds;
     * the launcher's worker threads run meanwhile.
     */
    public static void runUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the launcher did not get there in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each page with the titles and positions (row, column) of its cells, then the dock. */
    public static String describeHome() {
        StringBuilder out = new StringBuilder();
        MainView mainView = MainView.getInstance();
        List<Page> pages = mainView.getPageView().getAllPages();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            out.append("page ").append(i + 1).append(" \"").append(page.getTitleForDB()).append("\":\n");
            for (Cell cell : page.getAllNonEmptyCellList()) {
                out.append("  (").append(cell.getRowIndex()).append(',').append(cell.getColIndex()).append(") ")
                        .append(title(cell)).append('\n');
            }
        }
        out.append("dock:\n");
        for (Cell cell : mainView.getDockView().getAllCellsOnDock()) {
            out.append("  ").append(cell.getCellIndex()).append(' ').append(title(cell)).append('\n');
        }
        return out.toString();
    }

    private static String title(Cell cell) {
        ItemInfo info = cell.getItemInfo();
        return info == null ? "?" : info.title + " [" + info.packageName + "]";
    }
}
