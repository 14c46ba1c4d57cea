import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Unpacks the classes of each Android library archive (AAR) in a folder into a class folder, since Maven puts no AAR on a
 * class path: the AAR's classes.jar and libs/*.jar, without META-INF. A marker per AAR skips it on the next build.
 * Usage: java build/AarClasses.java AAR_FOLDER CLASS_FOLDER
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]), classDir = Paths.get(args[1]).toAbsolutePath().normalize();
        if (!Files.isDirectory(aarDir)) return;
        Files.createDirectories(classDir);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(aarDir, "*.aar")) {
            for (Path aar : aars) {
                Path marker = classDir.resolve(".aar-" + aar.getFileName());
                if (Files.exists(marker)) continue;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        String name = entry.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(entry)) {
                                unpackJar(in, classDir);
                            }
                        }
                    }
                }
                Files.createFile(marker);
            }
        }
    }

    private static void unpackJar(InputStream jar, Path classDir) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
            Path target = classDir.resolve(entry.getName()).normalize();
            if (!target.startsWith(classDir)) continue;
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
