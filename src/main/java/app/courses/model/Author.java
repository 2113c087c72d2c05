package app.courses.model;

import java.io.Serializable;

/**
 * Holds only a name and an id.
 */
public class Author implements Serializable {
    public String name;
    public int id;
}
