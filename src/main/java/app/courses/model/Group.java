package app.courses.model;

import java.util.ArrayList;

/**
 * Not Serializable. itemCount is stored apart from mItemList.size().
 */
public class Group {
    public ArrayList<BadgeNeo> mItemList;
    public int itemCount;

    /**
     * GroupItem has no members.
     */
    public static class GroupItem {

    }
}
