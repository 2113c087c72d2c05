/*
 * Serializable chapter holding an optional image URL, a status byte and its sections array.
 */
package app.courses.model;

import java.io.Serializable;
import java.net.URL;

public class Chapter implements Serializable {
    public int id;
    public String name;
    public String description;
    public URL imageUrl;
    public byte status;
    public Section[] sections;
}
