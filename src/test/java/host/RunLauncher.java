package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher under Robolectric on a device with the apps of device-apps.txt (or the file named by the
 * system property device.apps): one line per app, "package/activity label", "system" at the end for a system app.
 * The device's storage (launcher.db and the preferences) is kept in target/device-data (or the folder named by the
 * system property device.data) between starts, so a second start finds the layout the first one left.
 * Prints what the home screen shows. Run: mvn -q test -Dtest=RunLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunLauncher {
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
        java.io.File data = new java.io.File(System.getProperty("device.data", "target/device-data"));
        LauncherHost.restoreData(data);
        LauncherHost.stop(LauncherHost.start());
        LauncherHost.saveData(data);
        System.out.println(LauncherHost.describeHome());
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
