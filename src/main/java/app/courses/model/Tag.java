package app.courses.model;

import java.io.Serializable;

/**
 * Holds a name and its description as plain strings.
 */
public class Tag implements Serializable {
    public String name;
    public String description;
}
