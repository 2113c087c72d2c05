package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The courseProgresses list starts null until assigned.
 */
public class Progress implements Serializable {
    public ArrayList<Author> courseProgresses;
    public Roster roster;
    public Rating totalHours;
}
