/*
 * Callback for the settings request. On a 200 response it parses an OtherFunctions, stores its
 * admin email, subject and site, help, terms, FAQ and privacy URLs in SharedPreferences, and opens
 * the share intent with that subject. Any other code instead builds a subject from string
 * resources. Both branches message the DismissHandler before starting the activity.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Message
import app.courses.model.OtherFunctions
import app.prefs.setAdminEmail
import app.prefs.setAdminEmailSubject
import app.prefs.setFaqUrl
import app.prefs.setHelpUrl
import app.prefs.setPrivacyPolicyUrl
import app.prefs.setTermsUrl
import app.prefs.setWebsiteUrl
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONObject

class SettingsSyncCallback(
    private val preferences: SharedPreferences,
    private val handler: DismissHandler,
    private val shareIntent: Intent,
    private val activity: Activity) : Function2<Int, JSONObject?, Unit> {

    override fun invoke(responseCode: Int, responseBody: JSONObject?) {

        if (responseCode == 200) {

            // The body is turned back into a string before parsing, and a null body passes null to
            // fromJson.
            val otherFunctions = OtherFunctions.fromJson(responseBody?.toString())

            preferences.setAdminEmail(otherFunctions.adminEmail)
            preferences.setAdminEmailSubject(otherFunctions.adminEmailSubject)
            preferences.setWebsiteUrl(otherFunctions.websiteUrl)
            preferences.setHelpUrl(otherFunctions.helpUrl)
            preferences.setTermsUrl(otherFunctions.termsUrl)
            preferences.setFaqUrl(otherFunctions.faqUrl)
            preferences.setPrivacyPolicyUrl(otherFunctions.privacyPolicyUrl)

            handler.sendMessage(Message.obtain())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, otherFunctions.adminEmailSubject)
            activity.startActivity(shareIntent)
        } else {
            handler.sendMessage(Message.obtain())

            val title = activity.getString(R.string.mailSubject)
            val title2 = activity.getString(R.string.mailSubjectAppName)
            // When mailSubject equals the fixed literal, the app name goes first with no space;
            // otherwise "Contact" and "App" give "Contact App".
            val subject = if (title == "お問い合わせ") title2 + title else "$title $title2"

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            activity.startActivity(shareIntent)
        }
    }
}
