package app.courses.model;

/**
 * Fields start at 0; the constructor sets no bounds.
 */
public class Range {
    public int min;
    public int max;
    public int step;

    public Range() {}
}
