package app.courses.model;

import java.io.Serializable;

/**
 * Static fields are not serialized, so baseUrl is shared by all lessons and not carried in a
 * serialized Lesson.
 */
public class Lesson implements Serializable {
    public int id;
    public String title;
    public String tag;
    public String label;
    public int rank;
    public BadgeNeo details;
    public int level;
    public int status;
    public Challenge summary;
    public Section section;
    public Card card;
    public Quiz quiz;
    public String footer;
    public Schedule schedule;

    /**
     * Challenge and Quiz do not implement Serializable, so serializing a Lesson needs summary and
     * quiz to be null.
     */
    public static class Challenge {
        public int id;
        public int level;
        public String name;
        public Link link;
        public String description;
        public boolean completed;
        public Bundle2 bundle;
    }

    public static class Quiz {
        public String text;
        public int count;
        public Answer[] answers;

        public static class Answer {
            public String text;
            public int score;
        }
    }

    public static String baseUrl;
}
