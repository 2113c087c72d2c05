/*
 * Sends the given request object to an action's comments endpoint for the stored player through
 * sendApiRequestAtPOST. The status and parsed reply go to the optional callback once the request
 * is done.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class CommentPostTask(
    con: Context,
    private val actionId: Int,
    private val request: JSONObject,
    private val callback: ((Int,JSONObject?)->Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/comments/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        val response = sendApiRequestAtPOST(buildUrl(),request)
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }

    /**
     * If callback is null the result is dropped; state is read here, after the request has
     * finished.
     */
    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
