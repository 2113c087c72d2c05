/*
 * Sends the request object to the replies endpoint of one comment on an action via
 * sendApiRequestAtPOST, in the background. The final status and parsed reply go to the optional
 * callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class ReplyPostTask(
    con: Context,
    private val actionId: Int,
    private val commentId: Int,
    private val request: JSONObject,
    private val callback: ((Int,JSONObject?)->Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/comments/$commentId/replies/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        val response = sendApiRequestAtPOST(buildUrl(),request)
        // An empty or null reply becomes an empty object, so the callback gets {} instead of
        // ErrorJson's result.
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
