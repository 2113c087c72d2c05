package app.courses.model;

import java.io.Serializable;

/**
 * Author is Serializable, so a Schedule serializes with its user.
 */
public class Schedule implements Serializable {
    public int id;
    public Author user;
    public String dateText;
    public String text;
    public String course;
    public int likeCount;
    public boolean liked;
    public int replyCount;
}
