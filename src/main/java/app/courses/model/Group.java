package app.courses.model;

import java.util.ArrayList;

/**
 * Not Serializable. totalPoints is stored apart from badgeList.size().
 */
public class Group {
    public ArrayList<BadgeNeo> badgeList;
    public int totalPoints;

    /**
     * PointEntry has no members.
     */
    public static class PointEntry {

    }
}
