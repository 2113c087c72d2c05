package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Member is Serializable, so both member lists serialize with the roster.
 */
public class Roster implements Serializable {
    public int capacity;
    public int count;
    public ArrayList<Member> members;
    public ArrayList<Member> waitlist;
    public boolean open;

    public static final class Member implements Serializable {
        public int id;
        public String name;
        public int role;
    }
}
