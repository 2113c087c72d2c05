/*
 * Serializable lesson tying together section, card, quiz, schedule and summary data; the nested
 * Challenge and Quiz types carry a user post with its bundle and a list of scored answers.
 */
package app.courses.model;

import java.io.Serializable;

public class Lesson implements Serializable {
    public int id;
    public String title;
    public String chapter;
    public String label;
    public int rank;
    public BadgeNeo details;
    public int courseId;
    public int status;
    public Challenge summary;
    public Section section;
    public Card card;
    public Quiz quiz;
    public String footer;
    public Schedule schedule;

    /**
     * Challenge does not implement Serializable, so serializing a Lesson needs summary to be null.
     */
    public static class Challenge {
        public int actionId;
        public int likeCount;
        public String dateText;
        public Author user;
        public String text;
        public boolean liked;
        public Bundle2 bundle;
    }

    /**
     * Quiz and Answer do not implement Serializable either, so quiz must be null when a Lesson is
     * serialized.
     */
    public static class Quiz {
        public String title;
        public int points;
        public Answer[] answers;
        public int index;

        public static class Answer {
            public String reason;
            public int point;
        }
    }

    /**
     * Static, so it is shared by all lessons and left out of serialization.
     */
    public static String baseUrl;
}
