/*
 * Sends a prepared JSON answer for one card of one section to the answer_words path, the same path
 * AnswerWordsTask builds, and hands the parsed reply and the task's state to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

class AnswerWordsSubmitTask
(context: Context,
 val sectionId: Int,
 val cardId: Int,
 val request: JSONObject,
 val callback: ((state: Int, response: JSONObject?) -> Unit)?)
    : ApiTask(context) {
    fun buildAnswerWordsUrl(): String {
        val builder = StringBuilder()
        builder.append(baseUrl)
        builder.append("api/v1/players/")
        builder.append(getPlayerId(preferences))
        builder.append("/sections/")
        builder.append(sectionId)
        builder.append("/cards/")
        return StringBuilderFactory.buildPath(builder, cardId, "/answer_words/")
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val result = requestWithBody(buildAnswerWordsUrl(), request)
            // A null or empty reply yields an empty JSONObject, and any exception while sending or
            // parsing is returned as toJSONObject's object, so callback still gets a result.
            if (result!=null && result.isNotEmpty()) return JSONObject(result)
            return JSONObject()
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
