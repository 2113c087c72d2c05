/*
 * Reacts to a refreshed messaging token by reading the stored language and push preferences from
 * the default shared preferences. It packs them with the token into a JSON body that is handed to
 * DeviceNoticeSettingsTask. Nothing is sent unless a positive player id and a non-empty API token
 * are stored.
 */
package obrirex.castalia.com.obrirex

import android.preference.PreferenceManager

import com.google.firebase.messaging.FirebaseMessagingService

import app.api.loaders.DeviceNoticeSettingsTask
import app.prefs.getApiToken

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

open class FCMInstanceIDListenerService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Send the new token with the stored push settings when a user is logged in
        val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A missing player_id reads as -1, so zero or negative ids also skip sending, and both
        // checks must pass.
        if (settings.getInt("player_id", -1) > 0) {
            if (!com.google.common.base.Strings.isNullOrEmpty(settings.getApiToken())) {
                // Defaults apply only when a key was never stored: language falls back to the
                // device locale, the study reminder defaults to off at 6:00, and the other push
                // kinds default to on.
                val lang = settings.getString("lang", Locale.getDefault().toString())
                val isAllowPush = settings.getBoolean("push_is_allow_push", true)
                val isAllowComment = settings.getBoolean("push_is_allow_comment", true)
                val isAllowReview = settings.getBoolean("push_is_allow_review", true)
                val isAllowStudyRemind = settings.getBoolean("push_is_allow_study_remind", false)
                val studyRemindTime = settings.getString("study_remind_push_time", "6:00")

                val body = JSONObject()
                try {
                    body.put("device_token", token)
                    body.put("device_type", 2)
                    body.put("lang", lang)
                    body.put("push_is_allow_push", isAllowPush)
                    body.put("push_is_allow_comment", isAllowComment)
                    body.put("push_is_allow_review", isAllowReview)
                    body.put("push_is_allow_study_remind", isAllowStudyRemind)
                    body.put("study_remind_push_time", studyRemindTime)

                    DeviceNoticeSettingsTask(applicationContext, true, body, null).execute()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
    }
}
