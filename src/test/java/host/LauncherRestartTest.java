package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Two starts of the launcher, each in its own process as on a device, on one device storage: the second start
 * shows the layout that the first one left in launcher.db, here with two icons swapped there in between (this JVM's
 * Robolectric only gives the device's SQLite to swap them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
        String weather = "Weather [com.mitara.weather]";
        String mail = "Mail [com.example.mail]";
        assertTrue(first, first.contains("(0,0) " + weather) && first.contains("(0,2) " + mail));
        // the user swaps the two icons: the launcher keeps each icon's cell in launcher.db
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(data, "databases/launcher.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        for (Object[] move : new Object[][] {{0, "com.example.mail"}, {2, "com.mitara.weather"}}) {
            db.execSQL("UPDATE table_iteminfos SET cellIndex = ? WHERE packageName = ?", move);
        }
        db.close();
        assertEquals(first.replace("(0,0) " + weather, "(0,0) " + mail).replace("(0,2) " + mail, "(0,2) " + weather),
                start(apps, data));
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
