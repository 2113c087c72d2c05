/*
 * Sends the report JSON through requestWithBody to the card's submit_report endpoint, then passes
 * the task's state to the callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

class ReportSubmitTask(context: Context, private val sectionId: Int, private val cardId: Int, private val request: JSONObject, private val post: (Int, JSONObject) -> Unit) : ApiTask(context) {
    /**
     * Built during construction, so the player id is read from preferences once.
     */
    private val reportUrl: String = "${baseUrl}api/v1/players/${getPlayerId(this.preferences)}/sections/$sectionId/cards/$cardId/submit_report/"

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        return try {
            // The reply is discarded; both success and failure pass an empty JSONObject on.
            requestWithBody(reportUrl, request)
            JSONObject()
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject) {
        post(this.state, result)
    }
}
