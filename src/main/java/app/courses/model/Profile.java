package app.courses.model;

import java.io.Serializable;

/**
 * Badge and Author are Serializable, so a Profile serializes with its user and badge.
 */
public class Profile implements Serializable {
    public int id;
    public String text;
    public Author user;
    public boolean isImportant;
    public byte type;
    public Badge badge;

    public static String nextCursor;

    public static class Badge implements Serializable {
        public int actionId;
        public int courseId;
    }
}
