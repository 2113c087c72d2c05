package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The items list starts null until assigned.
 */
public class Progress implements Serializable {
    public ArrayList<Author> items;
    public Roster roster;
    public Rating rating;
}
