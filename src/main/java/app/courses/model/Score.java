/*
 * Serializable type label with an id set; Points is not Serializable, so points must be null when
 * serializing.
 */
package app.courses.model;

import java.io.Serializable;

public class Score implements Serializable {

    public String type;
    public Points points;

    public static class Points {
        public int cardId;
        public int courseId;
        public int chapterId;
        public int sectionId;
        public int targetSectionId;
    }
}
