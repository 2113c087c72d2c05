package app.courses.model;

import java.io.Serializable;

/**
 * Link is not Serializable, so serializing a Schedule needs link to be null.
 */
public class Schedule implements Serializable {
    public int id;
    public Link link;
    public String begin;
    public String end;
    public String location;
    public int capacity;
    public boolean open;
    public int priority;
}
