package app.courses.model;

/**
 * links and nextCursor stay null until assigned.
 */
public class Category {
    public int id;
    public String name;
    public int moreCount;
    public Link[] links;
    public String nextCursor;
    public int sinceId;

    public Category(){}
}
