package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Member is Serializable, so the member lists serialize with the roster.
 */
public class Roster implements Serializable {
    public int currentValue;
    public int maxCardCount;
    public ArrayList<Member> members;
    public ArrayList<Member> range;
    public boolean error;
    public ArrayList<Member> forecast;

    public static final class Member implements Serializable {
        public int status;
        public String date;
        public int count;
    }
}
