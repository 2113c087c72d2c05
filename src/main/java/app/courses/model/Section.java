/*
 * Serializable section whose cards list starts empty rather than null; testSet must be null or
 * Serializable when serializing.
 */
package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    public int id;
    public String resultText;
    public String title;
    public boolean isTestSet;
    public TestSet testSet;
    public int score;
    public ArrayList<Card> cards = new ArrayList<>();
    public int total;
    public boolean postAllowed;
}
