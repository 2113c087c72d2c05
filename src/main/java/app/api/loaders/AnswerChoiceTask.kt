/*
 * Sends a prepared JSON answer for one card of one section and hands the server's reply to an
 * optional callback. The background step builds the URL from baseUrl, the stored player id and the
 * two ids, sends request through requestWithBody and parses the reply; onPostExecute then passes
 * the task's state and that object to callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class AnswerChoiceTask
(context: Context,
 val sectionId: Int,
 val cardId: Int,
 val request: JSONObject,
 val callback: ((state: Int, response: JSONObject?) -> Unit)?)
    : ApiTask(context) {
    fun buildAnswerChoiceUrl(): String {
        val builder = StringBuilder()
        builder.append(baseUrl)
        builder.append("api/v1/players/")
        builder.append(getPlayerId(preferences))
        builder.append("/sections/")
        builder.append(sectionId)
        builder.append("/cards/")
        return StringBuilderFactory.buildPath(builder, cardId, "/answer_choice/")
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val result = requestWithBody(buildAnswerChoiceUrl(), request)
            // A null or empty reply becomes an empty JSONObject instead of reaching the parser.
            if (result!=null && result.isNotEmpty()) return JSONObject(result)
            return JSONObject()
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }

    // Gson writes each field under its SerializedName key, e.g. isCorrect as is_correct.
    data class AnswerChoiceRequest(
            @SerializedName("is_correct")
            val isCorrect: Boolean,
            @SerializedName("seconds")
            val seconds: Int,
            @SerializedName("module")
            val module: Int,
            @SerializedName("options")
            val options: IntArray) {

    }
}
