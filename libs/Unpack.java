/*
 * Unpacks every *.aar of target/aars and target/test-aars in sorted name order. Each AAR is
 * extracted whole into its own folder, and then its jars are extracted into a shared classes
 * folder. Only the main AARs' lines reach aapt-inputs.txt, which app/Aapt.java reads, splitting
 * each line at the tab into a package and a res folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks the AARs that maven-dependency-plugin copied into target/aars (and target/test-aars):
 * the classes of each one's classes.jar (and libs/*.jar) go into target/classes (test ones into
 * target/test-classes-aar), its res/ and AndroidManifest.xml into target/aar/NAME/. It writes
 * target/aar/aapt-inputs.txt, one line per AAR: its package, a tab, its res folder (or nothing).
 */
public class Unpack {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        StringBuilder inputs = new StringBuilder();
        inputs.append(unpackAll(target.resolve("aars"), target.resolve("classes"), target.resolve("aar")));
        // The test AARs' lines are discarded, so their packages never reach aapt.
        unpackAll(target.resolve("test-aars"), target.resolve("test-classes-aar"), target.resolve("test-aar"));
        // unpackAll creates nothing when target/aars is missing, so the folder is made here, and
        // the file is then written empty.
        Files.createDirectories(target.resolve("aar"));
        Files.writeString(target.resolve("aar/aapt-inputs.txt"), inputs.toString());
    }

    static String unpackAll(Path aars, Path classes, Path out) throws IOException {
        StringBuilder inputs = new StringBuilder();
        if (!Files.isDirectory(aars)) return "";
        Files.createDirectories(classes);
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) { ds.forEach(files::add); }
        // Sorting fixes both the line order and the overwrite order: all jars extract into one
        // classes folder with REPLACE_EXISTING, so a class found in two AARs ends up from the
        // later one.
        Collections.sort(files);
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : files) {
            // For example, foo-1.0.aar unpacks into out/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve(name);
            unzip(Files.readAllBytes(aar), dir, n -> true);
            // META-INF/MANIFEST.MF is dropped, while anything under META-INF/services/ is kept.
            for (Path jar : jars(dir)) unzip(Files.readAllBytes(jar), classes, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            // An AAR with no manifest or no package attribute adds no line, though its classes
            // were already copied.
            if (!Files.exists(manifest)) continue;
            Matcher m = pkg.matcher(Files.readString(manifest));
            if (!m.find()) continue;
            Path res = dir.resolve("res");
            inputs.append(m.group(1)).append('\t').append(Files.isDirectory(res) ? res.toAbsolutePath().toString() : "").append('\n');
        }
        return inputs.toString();
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> list = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) list.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) { ds.forEach(list::add); }
        }
        return list;
    }

    interface Filter { boolean keep(String name); }

    static void unzip(byte[] zip, Path dir, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                Path p = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as ../x, is skipped.
                if (!p.startsWith(dir)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
