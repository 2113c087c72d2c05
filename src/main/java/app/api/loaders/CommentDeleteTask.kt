/*
 * Deletes one comment of an action for the stored player in the background. The final status code
 * and parsed reply go to the optional callback on the UI thread.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class CommentDeleteTask(
    con: Context,
    private val actionId: Int,
    private val commentId: Int,
    private val callback: ((Int,JSONObject?)->Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/comments/$commentId/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        val response = sendApiRequestAtDELETE(buildUrl(),null)
        // Empty or null replies map to an empty object instead of a parse failure.
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
