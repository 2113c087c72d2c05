/*
 * Not Serializable; holds first and latest comments plus an omitted count.
 */
package app.courses.model;

public class Slot {
    public Schedule firstComment;
    public Schedule latestComment;
    public int omissionCount;
    public Schedule[] comments;
}
