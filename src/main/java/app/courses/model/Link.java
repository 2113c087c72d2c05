package app.courses.model;

import java.net.URL;

/**
 * The no-argument constructor leaves iconUrl null and id 0.
 */
public class Link {
    public int id;
    public String name;
    public URL iconUrl;

    public Link() {}
}
