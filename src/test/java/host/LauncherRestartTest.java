package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two starts of the launcher, each in its own process as on a device, on one device storage: the second start
 * shows the layout that the first one left in launcher.db.
 */
public class LauncherRestartTest {
    @Rule public TemporaryFolder device = new TemporaryFolder();

    @Test
    public void aSecondStartShowsTheLayoutTheFirstLeft() throws Exception {
        File apps = device.newFile("apps.txt");
        Files.write(apps.toPath(), List.of(
                "com.android.contacts/com.android.contacts.activities.DialtactsActivity Phone system",
                "com.example.mail/com.example.mail.MailActivity Mail"), StandardCharsets.UTF_8);
        File data = device.newFolder("data");

        String first = start(apps, data);
        assertTrue(first, first.contains("Mail [com.example.mail]"));
        assertEquals(first, start(apps, data));
    }

    /** Runs the README's start in a new JVM and returns what it printed of the home screen. */
    private static String start(File apps, File data) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("--add-opens");
        command.add("java.base/java.io=ALL-UNNAMED");
        for (String property : new String[] {"java.library.path", "robolectric.usePreinstrumentedJars", "maven.repo.local"}) {
            if (System.getProperty(property) != null) {
                command.add("-D" + property + "=" + System.getProperty(property));
            }
        }
        command.add("-Ddevice.apps=" + apps);
        command.add("-Ddevice.data=" + data);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(RunLauncher.class.getName());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder home = new StringBuilder();
        for (String line : new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("page ") || line.startsWith("dock:") || line.startsWith("  ")) {
                home.append(line).append('\n');
            }
        }
        assertEquals(home.toString(), 0, process.waitFor());
        return home.toString();
    }
}
