/*
 * Sends a word answer for one card of one section and reports the parsed reply, with the task's
 * state, through an optional callback. The nested AnswerWordsRequest names the body's fields, and
 * its toJson turns an instance into a JSONObject of the kind passed in as request.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class AnswerWordsTask
(context: Context,
 val sectionId: Int,
 val cardId: Int,
 val request: JSONObject,
 val callback: ((state: Int, response: JSONObject?) -> Unit)?)
    : ApiTask(context) {
    // The prefix is assembled through /cards/, e.g. sectionId 3 gives baseUrl +
    // "api/v1/players/<player id>/sections/3/cards/", and buildPath completes it from cardId and
    // "/answer_words/".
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
            // Null or empty replies map to an empty object, and exceptions are returned as JSON
            // rather than thrown.
            if (result!=null && result.isNotEmpty()) return JSONObject(result)
            return JSONObject()
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }

    data class AnswerWordsRequest(
            @SerializedName("is_correct")
            val isCorrect: Boolean,
            @SerializedName("seconds")
            val seconds: Int,
            @SerializedName("module")
            val module: Int,
            @SerializedName("words")
            val words: Array<String>) {

        fun toJson(): JSONObject {
            // Gson output is re-parsed into an org.json object. E.g. AnswerWordsRequest(true, 12, 2,
            // arrayOf("a")) gives {"is_correct":true,"seconds":12,"module":2,"words":["a"]}.
            return JSONObject(Gson().toJson(this, AnswerWordsRequest::class.java))
        }
    }
}
