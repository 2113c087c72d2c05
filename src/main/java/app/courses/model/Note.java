package app.courses.model;

/**
 * Not Serializable; user may be null.
 */
public class Note {
    public int points;
    public int rank;
    public Author user;
    public boolean isMine;
}
