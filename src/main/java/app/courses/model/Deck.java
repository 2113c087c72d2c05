/*
 * Serializable wrapper around a single list of cards, null until assigned.
 */
package app.courses.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Deck implements Serializable {
    public ArrayList<Card> cards;
}
