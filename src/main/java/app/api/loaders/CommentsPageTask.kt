/*
 * Fetches one page of an action's comments for the stored player, optionally with a since_id query
 * parameter. The status and parsed reply go to the optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import java.util.Collections
import org.json.JSONObject

open class CommentsPageTask(
    con: Context,
    private val actionId: Int,
    private val sinceId: Int,
    private val callback: ((Int, JSONObject?) -> Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/comments/page/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        var params: Map<String,String>? = null
        // A zero or negative sinceId sends no parameters: 0 gives the bare page URL, while 42 adds
        // since_id=42.
        if (sinceId > 0) {
            params = Collections.singletonMap("since_id",sinceId.toString())
        }
        val response = sendApiRequestAtGET(buildUrl(),params)
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
