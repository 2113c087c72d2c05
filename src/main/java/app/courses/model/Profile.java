package app.courses.model;

import java.io.Serializable;

/**
 * Badge is Serializable but Link is not, so link must be null to serialize.
 */
public class Profile implements Serializable {
    public int id;
    public String name;
    public Link link;
    public boolean active;
    public byte level;
    public Badge badge;

    public static String defaultLabel;

    public static class Badge implements Serializable {
        public int earned;
        public int total;
    }
}
