/*
 * Fetches one page of replies to a comment on an action for the stored player. It adds since_id
 * only when sinceId is positive, then passes the status and parsed reply to the optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import java.util.Collections
import org.json.JSONObject

open class ReplyPageTask(
    con: Context,
    private val actionId: Int,
    private val commentId: Int,
    private val sinceId: Int,
    private val callback: ((Int, JSONObject?) -> Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/comments/$commentId/replies/page/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        var params: Map<String,String>? = null
        // A sinceId of 0 or -1 requests the plain page, while 7 sends since_id=7 as the only
        // parameter.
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
