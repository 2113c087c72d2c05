package app.courses.model;

import java.io.Serializable;

/**
 * The static fields are shared by every instance and are not serialized.
 */
public class Config implements Serializable {
    public int id;
    public int size;
    public int retries;
    public Card card;

    public static int version;
    public static String token;
    public static String label;
}
