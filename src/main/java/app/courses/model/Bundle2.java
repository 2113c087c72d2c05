package app.courses.model;

/**
 * results stays null until assigned.
 */
public class Bundle2 {
    public int nextSinceId;
    public int remainingCount;
    public Schedule[] results;

    public Bundle2(){}
}
