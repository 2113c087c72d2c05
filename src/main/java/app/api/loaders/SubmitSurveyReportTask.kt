/*
 * Submits a survey report for one card in one section of the stored player and calls back with the
 * task's state and a JSON object.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

class SubmitSurveyReportTask(context: Context,
                             private val sectionId: Int,
                             private val cardId: Int,
                             private val request: JSONObject,
                             private val callback: (Int, JSONObject?) -> Unit) : ApiTask(context) {
    /**
     * Computed once when the task is built, so it uses the player id that preferences hold at that
     * moment.
     */
    private val url: String =
        baseUrl + "api/v1/players/${getPlayerId(preferences)}/sections/${sectionId}/cards/${cardId}/submit_survey_report/"

    override fun doInBackground(vararg params: Uri.Builder) =
        try {
            requestWithBody(url, request)
            // The reply body is ignored, so an empty object means the request completed without
            // throwing.
            JSONObject()
        } catch (e: java.lang.Exception) {
            e.errorJson()
        }

    override fun onPostExecute(result: JSONObject) = callback(state, result)
}
