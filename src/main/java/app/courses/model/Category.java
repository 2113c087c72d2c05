package app.courses.model;

/**
 * links stays null until assigned.
 */
public class Category {
    public int id;
    public String name;
    public int order;
    public Link[] links;

    public Category(){}
}
