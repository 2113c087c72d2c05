/*
 * Posts a survey answer for one card in one section of the stored player and hands the parsed
 * reply, with the task's state, to an optional callback. The URL is rebuilt from preferences each
 * time it is read. A null or empty reply becomes an empty JSON object, and any exception becomes
 * errorJson's object.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class AnswerSurveyTask(context: Context,
                       private val sectionId: Int,
                       private val cardId: Int,
                       private val body: JSONObject,
                       private val callback: ((Int, JSONObject?) -> Unit)?) : ApiTask(context) {

    /**
     * Describes one chosen answer by module and option ids. toString is overridden so the options
     * print as their contents rather than as an array reference.
     */
    data class AnswerSurveyChoice(
        @SerializedName("module") val module: Int,
        @SerializedName("options") val options: IntArray) {

        override fun toString() = "Request(module=$module, options=${options.contentToString()})"
    }

    private val url: String
        get() = baseUrl + "api/v1/players/${getPlayerId(preferences)}/sections/${sectionId}/cards/${cardId}/answer_survey_choice/"

    override fun doInBackground(vararg params: Uri.Builder) =
        try {
            val r = requestWithBody(url, body)
            if (!r.isNullOrEmpty()) JSONObject(r) else JSONObject()
        } catch (e: Exception) {
            e.errorJson()
        }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
