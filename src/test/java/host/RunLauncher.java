package host;

import com.mitara.launcher.LauncherApplication;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the launcher under Robolectric on a device with the apps of device-apps.txt (or the file named by the
 * system property device.apps): one line per app, "package/activity label", "system" at the end for a system app.
 * The device's storage (launcher.db, the preferences, the files) is kept in target/device-data (or the folder named
 * by the system property device.data) between starts and put back before the application is created, so a second
 * start finds what the first one left. Prints what the home screen shows.
 * Run: mvn -q test -Dtest=RunLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RunLauncher.DeviceApplication.class)
public class RunLauncher {
    private static final File DATA = new File(System.getProperty("device.data", "target/device-data"));

    /** The launcher's application, created on the storage that the previous start left, as on a device. */
    public static class DeviceApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            try {
                LauncherHost.restoreData(this, DATA);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void run() throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("device.apps", "device-apps.txt")),
                StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            boolean system = line.endsWith(" system");
            if (system) {
                line = line.substring(0, line.length() - " system".length());
            }
            String component = line.split(" ", 2)[0];
            String label = line.contains(" ") ? line.split(" ", 2)[1] : component;
            String[] parts = component.split("/", 2);
            LauncherHost.installApp(parts[0], parts[1], label, system);
        }
        LauncherHost.stop(LauncherHost.start());
        LauncherHost.saveData(DATA);
        System.out.println(LauncherHost.describeHome());
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
