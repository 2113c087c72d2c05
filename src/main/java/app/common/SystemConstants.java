/*
 * Caches the platform line separator, read once when the class loads.
 */
package app.common;

public class SystemConstants {
    public static final String lineSeparator = System.getProperty("line.separator");
}
