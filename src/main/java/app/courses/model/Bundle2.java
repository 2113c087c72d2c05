package app.courses.model;

/**
 * schedules stays null until assigned.
 */
public class Bundle2 {
    public int id;
    public int version;
    public Schedule[] schedules;

    public Bundle2(){}
}
