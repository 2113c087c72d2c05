/*
 * Serializable pairing of one section and one lesson, both null initially.
 */
package app.courses.model;

import java.io.Serializable;

public class Review implements Serializable {
    public Section section;
    public Lesson lesson;
}
