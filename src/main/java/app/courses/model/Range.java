package app.courses.model;

/**
 * Fields start at 0; the constructor sets nothing.
 */
public class Range {
    public int commentId;
    public int remainingCount;
    public int sinceId;

    public Range() {}
}
