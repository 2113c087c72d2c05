package app.courses.model;

import java.io.Serializable;

public class Score implements Serializable {

    public String name;
    public Points points;

    /**
     * Points is not Serializable, so serializing a Score needs points to be null.
     */
    public static class Points {
        public int multiplier;
        public int base;
        public int penalty;
        public int total;
        public int bonus;
    }
}
