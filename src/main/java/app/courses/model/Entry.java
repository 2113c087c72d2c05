package app.courses.model;

public class Entry {
    public int id;
    public Link link;
    public String begin;
    public String location;
    public int capacity;
    public boolean open;
    public int index;

    /**
     * Copies the schedule's fields and keeps its Link reference. A null schedule throws; slotIndex
     * is stored as given.
     */
    public Entry(Schedule schedule, int slotIndex) {
        this.id = schedule.id;
        this.link = schedule.link;
        this.begin = schedule.begin;
        String end = schedule.end;
        this.location = schedule.location;
        this.capacity = schedule.capacity;
        this.open = schedule.open;
        this.index = slotIndex;
    }
}
