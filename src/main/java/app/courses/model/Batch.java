/*
 * Holds a card list alongside one section and one lesson, each Serializable.
 */
package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Batch implements Serializable {
    public ArrayList<Card> cards;
    public Section section;
    public Lesson lesson;
}
