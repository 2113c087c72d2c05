/*
 * Loads a section's test result for the stored player from the v2 API with a GET. It returns the
 * parsed object, or errorJson's object on failure.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import org.json.JSONObject

class TestResultLoader(context: Context, private val sectionId: Int) : BaseLoader(context) {
    /**
     * Built once at construction from the section id and the player id then in preferences.
     */
    val url = baseUrl + "api/v2/players/${getPlayerId(preferences)}/sections/${sectionId}/test_result"

    override fun loadInBackground(): JSONObject? =
        try {
            val r = sendGet(url)
            JSONObject(r)
        } catch (e: Exception) {
            e.errorJson()
        }
}
