package h.c.b.a;

/**
 * The app's null-or-empty check, under the name the minifier gave it. The name places it where
 * Guava's Strings.isNullOrEmpty would sit (com.google.common.base); Guava is not a dependency of
 * the app, so the one method is written here.
 */
public class a {

    /** True for null or "". */
    public static boolean a(String string) {
        return string == null || string.isEmpty();
    }
}
