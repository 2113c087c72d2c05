package app.courses.model;

public class Entry {
    public int id;
    public Author user;
    public String dateText;
    public String text;
    public String course;
    public int likeCount;
    public boolean liked;
    public int commentId;

    /**
     * Copies the schedule's fields and keeps its user reference. A null schedule throws; slotIndex
     * is stored as given as the comment id.
     */
    public Entry(Schedule schedule, int slotIndex) {
        this.id = schedule.id;
        this.user = schedule.user;
        this.dateText = schedule.dateText;
        this.text = schedule.text;
        this.course = schedule.course;
        this.likeCount = schedule.likeCount;
        this.liked = schedule.liked;
        this.commentId = slotIndex;
    }
}
