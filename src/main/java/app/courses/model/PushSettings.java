/*
 * Serializable push notification preferences; studyRemindTime is kept as a string, and each allow
 * flag is false until set.
 */
package app.courses.model;

import java.io.Serializable;

public class PushSettings implements Serializable {

    public String deviceToken;
    public String lang;
    public boolean allowPush;
    public boolean allowComment;
    public boolean allowReview;
    public boolean allowStudyRemind;
    public String studyRemindTime;

}
