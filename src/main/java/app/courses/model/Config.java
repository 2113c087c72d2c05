/*
 * Instance ids and card serialize; the static totalCount, nextUrl and label are shared and never
 * serialized.
 */
package app.courses.model;

import java.io.Serializable;

public class Config implements Serializable {
    public int clipId;
    public int sectionId;
    public int courseId;
    public Card card;

    public static int totalCount;
    public static String nextUrl;
    public static String label;
}
