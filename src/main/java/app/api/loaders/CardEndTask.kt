/*
 * Tells the server that a card of a section has ended by calling sendPost on its /end/ path with
 * no body, then gives the parsed reply and the task's state to an optional callback. The class is
 * open, so subclasses can reuse the URL building and reply handling.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

open class CardEndTask
(context: Context,
 val sectionId: Int,
 val cardId: Int,
 val callback: ((state: Int, response: JSONObject?) -> Unit)?)
    : ApiTask(context) {
    fun buildCardEndUrl(): String {
        val builder = StringBuilder()
        builder.append(baseUrl)
        builder.append("api/v1/players/")
        builder.append(getPlayerId(preferences))
        builder.append("/sections/")
        builder.append(sectionId)
        builder.append("/cards/")
        return StringBuilderFactory.buildPath(builder, cardId, "/end/")
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val result = sendPost(buildCardEndUrl())
            // A null or empty reply gives an empty object.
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
