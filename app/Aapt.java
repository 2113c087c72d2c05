import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Runs Debian's aapt over the app's resources and those of the unpacked AARs (listed by
 * libs/Unpack.java): it writes R.java for the app's package and for each AAR's package, the
 * resource package that Robolectric reads, and com/android/tools/test_config.properties, which
 * tells Robolectric where both are.
 * Arguments: the project folder, the libs module's target folder, this module's target folder.
 */
public class Aapt {
    static final String PACKAGE = "mn.bagshiintuslah800.bagshiin_tuslah";

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]).toAbsolutePath().normalize();
        Path libs = Paths.get(args[1]).toAbsolutePath().normalize();
        Path target = Paths.get(args[2]).toAbsolutePath().normalize();
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(gen);
        Files.createDirectories(config.getParent());
        Path manifest = project.resolve("src/main/AndroidManifest.xml");

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", project.resolve("src/main/res").toString()));
        Set<String> packages = new LinkedHashSet<>();
        for (String line : Files.readAllLines(libs.resolve("aar/aapt-inputs.txt"))) {
            String[] parts = line.split("\t", -1);
            if (parts[0].isEmpty() || parts[0].equals(PACKAGE)) continue;
            packages.add(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) {
                cmd.add("-S");
                cmd.add(parts[1]);
            }
        }
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", PACKAGE);
        try (Writer w = Files.newBufferedWriter(config)) {
            props.store(w, "Written by app/Aapt.java");
        }
    }
}
