package app.courses.model;

/**
 * Not Serializable; link may be null.
 */
public class Note {
    public int id;
    public int position;
    public Link link;
    public boolean pinned;
}
