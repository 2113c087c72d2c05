package app.courses.model;

import java.io.Serializable;

/**
 * The static nextPage is shared across rewards and is not serialized.
 */
public class Reward implements Serializable {
    public Card card;
    public int id;
    public int courseId;
    public int sectionId;

    public static String nextPage;
}
