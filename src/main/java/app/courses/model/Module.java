/*
 * Serializable content block whose string type drives Card.isValid and whose options array is what
 * Card.getOptions returns; serializing also needs items to be null or its Option elements
 * Serializable.
 */
package app.courses.model;

import java.io.Serializable;

public class Module implements Serializable {
    public int id;
    public String type;
    public int limit;
    public String url;
    public String blankText;
    public String bodyHtml;
    public String pastAnswer;
    public String title;
    public String bodyPlain;
    public byte bodyType;
    public Option[] items;
    public String mWordsCorrect[];
    public String options[];
    public String mWordsOption[];
    public boolean hasLimit;
    public int kind;
    public boolean isCorrected;
    public String correctorComment;
    public boolean isVerified;
    public int points;
}
