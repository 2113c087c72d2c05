/*
 * Marks a section complete for the stored player by sending a POST with no body and parsing the
 * reply into a JSONObject. Any exception becomes errorJson's object. The class is open and defines
 * no onPostExecute here.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

open class CompleteSectionTask(context: Context, val sectionId: Int) : ApiTask(context) {

    private val url: String
        get() = baseUrl + "api/v1/players/${getPlayerId(preferences)}/sections/$sectionId/complete/"

    override fun doInBackground(vararg params: Uri.Builder) =
        try {
            val r = sendPost(url)
            JSONObject(r)
        } catch (e: Exception) {
            e.errorJson()
        }
}
