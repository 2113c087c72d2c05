package app.courses.model;

import java.io.Serializable;

/**
 * A user (name, id, image URL), or a course with its achievement rate.
 */
public class Author implements Serializable {
    public String name;
    public int id;
    public String imageUrl;
    public int achievementRate;
}
