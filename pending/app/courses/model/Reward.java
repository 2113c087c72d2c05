package app.courses.model;

import java.io.Serializable;

/**
 * The static label is shared across rewards and is not serialized.
 */
public class Reward implements Serializable {
    public Card card;
    public int quantity;
    public int points;
    public int level;

    public static String label;
}
