package app.courses.model;

/**
 * Not Serializable, unlike Schedule, which it holds.
 */
public class Slot {
    public Schedule start;
    public Schedule end;
    public int count;
    public Schedule[] items;
}
