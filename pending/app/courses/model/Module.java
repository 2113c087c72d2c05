package app.courses.model;

import java.io.Serializable;

/**
 * type is a String, and Card.isValid matches it against "50" to "55", so it must hold those exact
 * digits.
 */
public class Module implements Serializable {
    public int id;
    public String type;
    public byte level;
    public String url;
    public String question;
    public String code;
    public String label;
    public String title;
    public byte status;
    public String subtitle;
    public String text;
    public byte format;
    public ModuleItem[] items;
    public String caption;
    public String answers[];
    /**
     * Card.getOptions reads this array from the selected module.
     */
    public String options[];
    public String hints[];
    public boolean enabled;
    public int kind;
    public boolean correct;
    public String scoreText;
    public boolean required;
    public int count;
    public String body;
}
