/*
 * Reads push notification preferences from JSON into PushSettings, defaulting absent flags to
 * false.
 */
package app.parser;

import app.courses.model.PushSettings;

import org.json.JSONObject;

public class PushSettingsParser {

    /**
     * Null input returns null; an absent device token or remind time stays null.
     */
    public static PushSettings parseSettings(JSONObject data) {
        PushSettings pushSettings = null;
        if (data != null) {
            pushSettings = new PushSettings();

            pushSettings.deviceToken = data.optString("device_token", null);
            data.optInt("device_type", -1);
            // Language falls back to "ja" when the key is absent.
            pushSettings.lang = data.optString("lang", "ja");
            pushSettings.allowPush = data.optBoolean("push_is_allow_push", false);
            pushSettings.allowComment = data.optBoolean("push_is_allow_comment", false);
            pushSettings.allowReview = data.optBoolean("push_is_allow_review", false);
            pushSettings.allowStudyRemind = data.optBoolean("push_is_allow_study_remind", false);
            pushSettings.studyRemindTime = data.optString("study_remind_push_time", null);
        }
        return pushSettings;
    }
}
